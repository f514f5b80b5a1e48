/*
 * Round-trips one fully populated Alarm through Parcel bytes and through Gson JSON, then compares
 * every copied property field by field. It also checks how stop-action codes map back to the enum,
 * and how DaysOfWeek counts the days to the next set weekday. sample() builds a new alarm on each
 * call, so the expected alarm and the written alarm are always separate objects. As a result, a
 * passing test proves the serialization, not object identity.
 */
package jp.co.evrerio.sleep.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Sets every property that assertSame compares, so a property that the Parcel or JSON form
     * drops fails the comparison.
     */
    private static Alarm sample() {
        Alarm alarm = new Alarm(7);
        alarm.setActive(true);
        alarm.setTitle("wake");
        alarm.setTimeOfHour(6);
        alarm.setTimeOfMinute(45);
        alarm.setTime(123456789L);
        alarm.setType(Alarm.AlarmType.NAP);
        alarm.setActionType(Alarm.AlarmStopActionType.RANDOM);
        alarm.setDaysOfWeek(new Alarm.DaysOfWeek(0x15));
        alarm.setSoundResourceUri("random:");
        alarm.setSpeechClock(true);
        alarm.setHoliday(true);
        return alarm;
    }

    /**
     * This helper is not JUnit's reference check, which is not imported here. It compares getter
     * by getter, because a copy is a different object by design.
     */
    private static void assertSame(Alarm expected, Alarm actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.isActive(), actual.isActive());
        assertEquals(expected.getTitle(), actual.getTitle());
        assertEquals(expected.getTimeOfHour(), actual.getTimeOfHour());
        assertEquals(expected.getTimeOfMinute(), actual.getTimeOfMinute());
        assertEquals(expected.getTime(), actual.getTime());
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getActionType(), actual.getActionType());
        // DaysOfWeek is compared through its coded int, since the two DaysOfWeek objects are
        // distinct instances.
        assertEquals(expected.getDaysOfWeek().getCoded(), actual.getDaysOfWeek().getCoded());
        assertEquals(expected.getSoundResourceUri(), actual.getSoundResourceUri());
        assertEquals(expected.isSpeechClock(), actual.isSpeechClock());
        assertEquals(expected.isHoliday(), actual.isHoliday());
    }

    /** SleepAlarmManager sends the alarm as raw parcel bytes; TrackingService and AlarmReceiver read them back. */
    @Test
    public void rawParcelBytesGiveTheSameAlarm() {
        Parcel out = Parcel.obtain();
        sample().writeToParcel(out, 0);
        // marshall() flattens the parcel to the bytes that get passed between components.
        // Unmarshalling a second parcel proves that nothing depends on the first parcel's
        // in-memory state.
        byte[] raw = out.marshall();

        Parcel in = Parcel.obtain();
        in.unmarshall(raw, 0, raw.length);
        // The read position is rewound so that CREATOR reads from the first byte, not from where
        // unmarshall left it.
        in.setDataPosition(0);
        assertSame(sample(), Alarm.CREATOR.createFromParcel(in));
    }

    /** Backups and sync carry alarms as JSON; BackupUtil rebuilds the enums from the int mirrors. */
    @Test
    public void gsonCopyRebuildsTheEnumsFromTheIntFields() {
        // Gson copies plain fields only. The lines below rebuild the enum and DaysOfWeek
        // properties from their int mirrors before comparing.
        Alarm copy = new Gson().fromJson(new Gson().toJson(sample()), Alarm.class);
        copy.setType(Alarm.AlarmType.valueOf(copy.type));
        // Takes actionType2 unless it holds -2; in that case it falls back to the older actionType
        // field.
        copy.setActionType(Alarm.AlarmStopActionType.valueOf(copy.actionType2 == -2 ? copy.actionType : copy.actionType2));
        copy.setDaysOfWeek(new Alarm.DaysOfWeek(copy.repeatAtWeek));
        assertSame(sample(), copy);
    }

    /** The settings list sends -1 for its last entry (random); the database stores ordinal(). */
    @Test
    public void stopActionComesBackFromBothCodes() {
        // valueOf must accept two codes for RANDOM: the list's -1 and RANDOM's own ordinal.
        assertEquals(Alarm.AlarmStopActionType.RANDOM, Alarm.AlarmStopActionType.valueOf(-1));
        assertEquals(Alarm.AlarmStopActionType.RANDOM,
                Alarm.AlarmStopActionType.valueOf(Alarm.AlarmStopActionType.RANDOM.ordinal()));
        assertEquals(Alarm.AlarmStopActionType.CALC, Alarm.AlarmStopActionType.valueOf(2));
    }

    @Test
    public void nextAlarmDayCountsFromTheGivenDay() {
        // Starts with no day set, then marks only index 0, which the test names Monday.
        Alarm.DaysOfWeek mondayOnly = new Alarm.DaysOfWeek(0);
        mondayOnly.set(0, true);
        Calendar wednesday = Calendar.getInstance();
        // Calendar.set keeps the current time of day, so only the weekday matters to getNextAlarm.
        wednesday.set(2026, Calendar.DECEMBER, 16);
        // Counting forward from a Wednesday: Thursday, Friday, Saturday, Sunday, Monday gives 5.
        assertEquals(5, mondayOnly.getNextAlarm(wednesday));
        Calendar monday = Calendar.getInstance();
        monday.set(2026, Calendar.DECEMBER, 14);
        // A set day equal to the given day counts as 0, not 7.
        assertEquals(0, mondayOnly.getNextAlarm(monday));
        // With no day set, -1 is returned instead of a count.
        assertEquals(-1, new Alarm.DaysOfWeek(0).getNextAlarm(monday));
        assertTrue(mondayOnly.getBooleanArray()[0]);
    }
}
