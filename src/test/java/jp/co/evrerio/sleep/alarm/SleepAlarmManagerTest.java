/*
 * Exercises SleepAlarmManager against Robolectric's shadow AlarmManager. The tests schedule an
 * alarm, read back its trigger time and PendingIntent, and pass the delivered intent to
 * AlarmReceiver as the system would. The same harness checks that a pending snooze outranks the
 * alarm and that the holiday option skips Japanese holidays. setUp grants exact-alarm scheduling
 * and deletes every stored alarm first. That way the shadow's next scheduled alarm and
 * getNextAlert can only refer to the alarm that the test sets.
 */
package jp.co.evrerio.sleep.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import java.util.Calendar;

import jp.co.evrerio.sleep.db.SleepDataDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SleepAlarmManagerTest {

    private Application context;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Allows exact alarms in the shadow so that setAlarm can schedule at the exact time.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The shadow records each scheduled alarm with its trigger time and PendingIntent, for the
        // assertions below.
        alarmManager = shadowOf(context.getSystemService(AlarmManager.class));
        // Only the alarm of the test is on (the database starts with four seeded ones, off).
        for (Alarm seeded : new SleepDataDatabase(context).getAlarmList()) {
            SleepAlarmManager.deleteAlarm(context, seeded.getId());
        }
    }

    /**
     * Two hours from now lands later today or, near midnight, early tomorrow. For that reason only
     * the hour and minute are copied, and the date is left to setAlarm.
     */
    private Alarm oneShotInTwoHours() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // Id -1 marks an alarm not yet stored. After setAlarm, the tests use alarm.getId() to look
        // up the stored alarm.
        Alarm alarm = new Alarm(-1);
        alarm.setActive(true);
        alarm.setTimeOfHour(at.get(Calendar.HOUR_OF_DAY));
        alarm.setTimeOfMinute(at.get(Calendar.MINUTE));
        return alarm;
    }

    /** An alarm set is scheduled at its time, and what AlarmManager then delivers starts the ringing. */
    @Test
    public void setAlarmSchedulesItsTimeAndTheReceiverStartsTheKlaxon() {
        Alarm alarm = oneShotInTwoHours();
        // setAlarm returns the trigger time in milliseconds; the next lines check it against the
        // alarm's hour and minute.
        long time = SleepAlarmManager.setAlarm(context, alarm);

        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(time);
        // Only the hour and minute are compared, because the returned time may fall on today or
        // tomorrow.
        assertEquals(alarm.getTimeOfHour(), expected.get(Calendar.HOUR_OF_DAY));
        assertEquals(alarm.getTimeOfMinute(), expected.get(Calendar.MINUTE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
        assertEquals(time, scheduled.getTriggerAtMs());
        // getSavedIntent unwraps the intent held by the PendingIntent, which is exactly what
        // AlarmManager would deliver.
        Intent delivered = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(SleepAlarmManager.ALARM_ALERT_ACTION, delivered.getAction());
        // The delivered intent is limited to the app's own package.
        assertEquals(context.getPackageName(), delivered.getPackage());

        // onReceive is called directly with the delivered intent, standing in for the system's
        // broadcast.
        new AlarmReceiver().onReceive(context, delivered);

        // The receiver answers by starting the AlarmKlaxon service, with the alarm parcelled in
        // ALARM_INTENT_EXTRA.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlarmKlaxon.class.getName(), started.getComponent().getClassName());
        Alarm ringing = started.getParcelableExtra(SleepAlarmManager.ALARM_INTENT_EXTRA);
        assertEquals(alarm.getId(), ringing.getId());
        // A one-shot alarm is off once it rang.
        assertFalse(SleepAlarmManager.getAlarm(context, alarm.getId()).isActive());
    }

    /** A pending snooze is the next alert even when the alarm itself comes later. */
    @Test
    public void snoozeComesBeforeTheNextAlarm() {
        Alarm alarm = oneShotInTwoHours();
        SleepAlarmManager.setAlarm(context, alarm);
        // Five minutes ahead is well before the alarm two hours away, so the snooze has to become
        // the earliest trigger.
        long snoozeTime = System.currentTimeMillis() + 5 * 60 * 1000L;

        SleepAlarmManager.saveSnoozeAlert(context, alarm.getId(), snoozeTime);

        assertEquals(snoozeTime, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
        Alarm next = SleepAlarmManager.getNextAlert(context);
        assertEquals(alarm.getId(), next.getId());
        // getNextAlert returns the snoozed alarm with its time replaced by the snooze time.
        assertEquals(snoozeTime, next.getTime());
        assertFalse(SleepAlarmManager.beforeSnooze(context, alarm));

        // Stopping clears the snooze: the alarm's own time is next again.
        SleepAlarmManager.saveSnoozeAlert(context, -1, -1L);
        assertEquals(SleepAlarmManager.getAlarm(context, alarm.getId()).getTime(),
                alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /** With "skip holidays" a Japanese holiday (and its substitute Monday) is passed over. */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void holidayAlarmSkipsJapaneseHolidays() {
        // The Japanese locale comes from the test's qualifiers. Only the holiday option is set,
        // and the 7:00 time is passed to calculateAlarm as separate hour and minute arguments.
        Alarm alarm = new Alarm(-1);
        alarm.setHoliday(true);
        Calendar saturday = Calendar.getInstance();
        saturday.clear();
        // clear() zeroes the unset fields, so the base time is exactly 8:00 on a Saturday. That is
        // already past 7:00, so the base day itself cannot be the result.
        saturday.set(2024, Calendar.FEBRUARY, 10, 8, 0);

        // The last argument is the base time that the next alarm is counted from, not the current
        // clock.
        Calendar next = SleepAlarmManager.calculateAlarm(context, 7, 0, alarm, saturday.getTimeInMillis());

        assertNotNull(next);
        // The day is expected three days after the base Saturday, with the substitute Monday among
        // the days skipped.
        assertEquals(13, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
    }
}
