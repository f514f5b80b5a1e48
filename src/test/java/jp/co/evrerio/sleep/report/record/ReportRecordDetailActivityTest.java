/*
 * Tests ReportRecordDetailActivity, opened through TRACKINGDATA_ID_KEY for the second of two
 * stored nights. One test reads the list page's times, then switches to the radar page and draws
 * the chart onto a bitmap. The other presses the time edit button and builds ReportLogAddActivity
 * from the intent it started. It moves the bedtime by one hour, checks the saved and edited
 * record, then uses the restore button's confirmation to put back the tracked times.
 */
package jp.co.evrerio.sleep.report.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.report.ReportLogAddActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** A night's sleep detail (list and radar pages) and the edit of its times started from the list. */
@RunWith(RobolectricTestRunner.class)
public class ReportRecordDetailActivityTest {

    private SleepDataDatabase db;
    private TrackingData night;

    @Before
    public void setUp() throws Exception {
        db = Nights.freshDatabase();
        Nights.store(db, Nights.night(0, 1));
        night = Nights.store(db, Nights.night(0, 2));
    }

    private ReportRecordDetailActivity openDetail() throws Exception {
        // The detail activity is given only the night's id and reads the night from the database
        // itself.
        Intent intent = new Intent().putExtra(ReportRecordDetailActivity.TRACKINGDATA_ID_KEY, night.getId());
        ReportRecordDetailActivity detail = Robolectric.buildActivity(ReportRecordDetailActivity.class, intent).setup().get();
        Nights.settle();
        return detail;
    }

    @Test
    public void theDetailListsTheNightAndDrawsItsRadar() throws Exception {
        ReportRecordDetailActivity detail = openDetail();
        // The expected texts are the get-up and in-bed times of the night built by Nights.night(0,
        // 2), in HH:mm form.
        assertEquals("07:00", ((TextView) detail.findViewById(R.id.report_record_detail_getuptime)).getText().toString());
        assertEquals("00:00", ((TextView) detail.findViewById(R.id.report_record_detail_inbedtime)).getText().toString());

        ViewPager pager = detail.findViewById(R.id.report_record_detail_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Without animation the pager changes page at once. Idling the looper then lets the radar
        // page be created.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        android.view.ViewGroup radar = detail.findViewById(R.id.radarChartViweLayout);
        assertTrue(radar.getChildAt(0) instanceof jp.co.evrerio.sleep.report.RadarChartViwe);
        // six axes, each with its label (rate_set, in CommonUtil.calcSleepRate's order)
        radar.getChildAt(0).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 720, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aNightsTimesAreEditedAndTheTrackedTimesRestored() throws Exception {
        ReportRecordDetailActivity detail = openDetail();
        Nights.click(detail.findViewById(R.id.timeEditButton));
        Intent edit = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        // The edit intent carries the night's id as "tracking_id", so ReportLogAddActivity loads
        // that record rather than a new one.
        assertEquals(night.getId(), edit.getIntExtra("tracking_id", -1));

        ReportLogAddActivity log = Robolectric.buildActivity(ReportLogAddActivity.class, edit).setup().get();
        // The bedtime view opens the managed time dialog (Activity.showDialog with a Bundle,
        // which Robolectric's activity does not create): the test creates it the same way.
        Bundle args = new Bundle();
        // true selects the bedtime, unlike false for the wake-up time in the calendar test.
        args.putBoolean("start_end", true);
        Method create = ReportLogAddActivity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        AlertDialog time = (AlertDialog) create.invoke(log, 1, args);
        time.show();
        ((TimePicker) time.findViewById(R.id.timePicker)).setHour(1);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Nights.click(log.findViewById(R.id.add_log_save));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(log).getResultCode());
        TrackingData edited = db.getTrackingData(night.getId());
        assertEquals(night.getStartDate() + Nights.HOUR, edited.getStartDate());
        assertTrue(edited.isEdited());

        // A second ReportLogAddActivity is built from the same intent, so it loads the record as
        // just edited.
        ReportLogAddActivity again = Robolectric.buildActivity(ReportLogAddActivity.class, edit).setup().get();
        // The restore button shows RestoreConfirmFragment. Its positive button puts back the start
        // date as stored before the edit, clears the edited flag and finishes the activity.
        Nights.click(again.findViewById(R.id.dateRestoreButton));
        DialogFragment confirm = (DialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag(ReportLogAddActivity.RestoreConfirmFragment.class.getName());
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TrackingData restored = db.getTrackingData(night.getId());
        assertEquals(night.getStartDate(), restored.getStartDate());
        assertFalse(restored.isEdited());
        assertTrue(again.isFinishing());
    }
}
