/*
 * Checks the rules ReportLogAddActivity applies when a night is entered by hand. Each test opens
 * the activity with a "time" extra at noon on the 15th of last month. It moves the bedtime's date
 * through the date dialog and presses save. It then reads the error dialog or toast, the
 * activity's result code and how many records fall in a fixed window around that day.
 */
package jp.co.evrerio.sleep.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;

import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The checks on a night added by hand: its order, its length, the nights a day. */
@RunWith(RobolectricTestRunner.class)
public class ReportLogAddActivityTest {

    private SleepDataDatabase db;
    private Calendar day;

    @Before
    public void setUp() throws Exception {
        db = Nights.freshDatabase();
        day = Calendar.getInstance();
        // The day is hour 0 of the 15th of the previous month. All smaller fields are cleared so
        // that windows and durations built on it are exact.
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    private ReportLogAddActivity open() {
        // The "time" extra is noon of the test day, 12 × HOUR past its midnight.
        Intent intent = new Intent().putExtra("time", day.getTimeInMillis() + 12 * Nights.HOUR);
        intent.setClassName("jp.co.evrerio.deepsleep.pokemedi", ReportLogAddActivity.class.getName());
        return Robolectric.buildActivity(ReportLogAddActivity.class, intent).setup().get();
    }

    /** Moves the bedtime's date daysBefore days before the day, through the bedtime date dialog. */
    private static void bedDate(ReportLogAddActivity log, Calendar day, int daysBefore) {
        // The shared day is cloned so that moving the bedtime never shifts the test's own
        // reference date. For example, daysBefore 2 on the 15th gives the 13th.
        Calendar bed = (Calendar) day.clone();
        bed.add(Calendar.DAY_OF_MONTH, -daysBefore);
        log.findViewById(R.id.add_log_bedtime_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(bed.get(Calendar.YEAR), bed.get(Calendar.MONTH), bed.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int stored() {
        // The window runs from 48 hours before the day's midnight to one hour after it. It covers
        // bedtimes moved one or two days back.
        return db.getTrackingDataListRenge(day.getTimeInMillis() - 48 * Nights.HOUR, day.getTimeInMillis() + Nights.HOUR, false, false).size();
    }

    @Test
    public void aNightMustEndAfterItStartsAndLastAtMostADay() throws Exception {
        ReportLogAddActivity log = open();
        // Saving with the untouched times is refused with error1, shown in a dialog, and nothing
        // is stored.
        Nights.click(log.findViewById(R.id.add_log_save));
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(log.getString(R.string.dialog_add_log_error1_msg), message.getText().toString());
        assertEquals(0, stored());

        // With the bedtime two days back, the night lasts more than a day. It is refused with the
        // error3 toast.
        bedDate(log, day, 2);
        Nights.click(log.findViewById(R.id.add_log_save));
        assertEquals(log.getString(R.string.dialog_add_log_error3_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored());

        // One day back gives exactly 24 hours (86,400,000 ms), which is accepted, so the one-day
        // limit includes its end.
        bedDate(log, day, 1);
        Nights.click(log.findViewById(R.id.add_log_save));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(log).getResultCode());
        assertEquals(1, stored());
        assertEquals(24 * Nights.HOUR, db.getTrackingDataLast().get(0).getEndDate() - db.getTrackingDataLast().get(0).getStartDate());
    }

    @Test
    public void aDayTakesAtMostTenNights() throws Exception {
        // Ten naps of 30 minutes are stored, starting hourly from midnight of the 15th:
        // 00:00–00:30, then 01:00–01:30, through 09:00–09:30.
        for (int i = 0; i < 10; i++) {
            jp.co.evrerio.sleep.tracking.TrackingData nap = Nights.night(1, 15);
            nap.setStartDate(day.getTimeInMillis() + i * Nights.HOUR);
            nap.setEndDate(nap.getStartDate() + 30 * 60 * 1000L);
            Nights.store(db, nap);
        }
        ReportLogAddActivity log = open();
        bedDate(log, day, 1);
        Nights.click(log.findViewById(R.id.add_log_save));
        // An eleventh night on that day is refused with error4. The result is not OK, and the save
        // button stays enabled so the user can change the entry and try again.
        assertEquals(log.getString(R.string.dialog_add_log_error4_msg), ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(log).getResultCode());
        assertTrue(log.findViewById(R.id.add_log_save).isEnabled());
    }
}
