/*
 * Robolectric tests that alarms are scheduled again after a boot or a time-zone change. The boot
 * test clears the seeded alarms, saves one alarm two hours ahead and a tracking start time, and
 * then calls AlarmInitReceiver directly. It expects an ALARM_ALERT_ACTION alarm at that exact time
 * and TrackingService started with TRACKING_BOOT_HACK. The zone test schedules a daily 07:05 alarm
 * under Tokyo time, switches the default zone to London and broadcasts the change. It then expects
 * the next trigger at 07:05 local time.
 */
package jp.co.evrerio.sleep.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** After a reboot or a change of the clock the alarms are set again; after a reboot a tracking that was running goes on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmInitReceiverTest {

    @Test
    public void bootSetsTheAlarmsAgainAndResumesTheTracking() {
        AppStart.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        // Lets the shadow AlarmManager accept exact alarms, so the alarms are actually scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Deleting the alarms seeded at install leaves the test's alarm as the only one saved.
        for (Alarm seeded : new SleepDataDatabase(app).getAlarmList()) {
            SleepAlarmManager.deleteAlarm(app, seeded.getId());
        }
        // Two hours from now with seconds and milliseconds zeroed, because the alarm only stores
        // hour and minute; 10:37:22.500 becomes 12:37:00.000. Calendar carries the hour past
        // midnight into the next day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Alarm alarm = new Alarm(-1);
        alarm.setActive(true);
        alarm.setTimeOfHour(at.get(Calendar.HOUR_OF_DAY));
        alarm.setTimeOfMinute(at.get(Calendar.MINUTE));
        SleepAlarmManager.saveAlarm(alarm, app);
        // A tracking start time one hour ago marks a tracking that was running when the device
        // went down.
        app.createDeviceProtectedStorageContext().getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE)
                .edit().putLong("tracking_start_date", System.currentTimeMillis() - 3600000L).commit();

        // the device restarts: AlarmManager has forgotten everything
        new AlarmInitReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        boolean rings = false;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            // Matches on both the action and the exact trigger time, so any other scheduled alarm
            // is ignored.
            rings |= SleepAlarmManager.ALARM_ALERT_ACTION.equals(intent.getAction()) && scheduled.getTriggerAtMs() == at.getTimeInMillis();
        }
        assertTrue(rings);
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), tracking.getComponent().getClassName());
        assertEquals(TrackingService.TRACKING_BOOT_HACK, tracking.getAction());
    }

    /** A daily 07:05 alarm set in Tokyo rings at 07:05 London time once the time zone changes to London. */
    @Test
    public void aTimeZoneChangeSetsTheAlarmsAgain() {
        AppStart.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The default zone is global to the JVM, so it is restored in the finally block for later
        // tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            Alarm alarm = new Alarm(-1);
            alarm.setActive(true);
            alarm.setTimeOfHour(7);
            alarm.setTimeOfMinute(5);
            alarm.setDaysOfWeek(new Alarm.DaysOfWeek(0x7f));
            // Scheduled directly under Tokyo time, without saving the alarm first.
            SleepAlarmManager.setAlarm(app, alarm);

            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            // Delivers the broadcast to the receiver registered for time-zone changes.
            ShadowLooper.idleMainLooper();

            Calendar at = Calendar.getInstance();
            // The trigger instant is read back in the London default zone, so it must fall at
            // 07:05 there.
            at.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(5, at.get(Calendar.MINUTE));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
