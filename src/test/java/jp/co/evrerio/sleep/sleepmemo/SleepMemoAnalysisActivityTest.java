/*
 * Compares the nights carrying the memo "coffee" with the nights without it on
 * SleepMemoAnalysisActivity, opened with the memo's id as the "memoId" extra. The store helper
 * saves nights of a chosen length with optional memos into a fresh database. A second test opens
 * the sample-count dialog, confirms it without a change, and checks that the count stays at 5.
 */
package jp.co.evrerio.sleep.sleepmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.SleepMemoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The memo analysis: the nights with a memo against the nights without one. */
@RunWith(RobolectricTestRunner.class)
public class SleepMemoAnalysisActivityTest {

    /**
     * Saves the night for the given day with the memos passed; its start is taken back from its
     * end by hours, with the tracking start and the movement samples matched to that length.
     */
    private static void store(SleepDataDatabase db, int day, long hours, String... memos) {
        TrackingData night = Nights.night(0, day, memos);
        night.setStartDate(night.getEndDate() - hours * Nights.HOUR);
        night.setTrackingStartDate(night.getStartDate());
        night.setAccelerometerValuesList(Nights.movements(hours));
        Nights.store(db, night);
    }

    @Test
    public void theNightsWithAMemoAreComparedWithTheNightsWithout() throws Exception {
        SleepDataDatabase db = Nights.freshDatabase();
        db.insertSleepMemoMaster("coffee");
        // Two 4-hour nights with the memo and two 8-hour nights without it, so both groups have
        // data and their values differ.
        store(db, 1, 4, "coffee");
        store(db, 2, 4, "coffee");
        store(db, 3, 8);
        store(db, 4, 8);

        SleepMemoAnalysisActivity activity = Robolectric.buildActivity(SleepMemoAnalysisActivity.class,
                new Intent().putExtra("memoId", "coffee")).setup().get();
        Nights.settle();
        assertEquals("coffee", ((TextView) activity.findViewById(R.id.tvAnalysisMemo)).getText().toString());
        // An axis label shows this no-data text when its group is empty, so neither label may
        // equal it, and the two groups must not equal each other.
        String noData = activity.getString(R.string.report_top_no_data_label);
        String withMemo = ((TextView) activity.findViewById(R.id.tvYAxis1a)).getText().toString();
        String without = ((TextView) activity.findViewById(R.id.tvYAxis1b)).getText().toString();
        assertNotEquals(noData, withMemo);
        assertNotEquals(noData, without);
        assertNotEquals(withMemo, without);
    }

    /** The count dialog confirmed as it opens keeps the count it shows. */
    @Test
    public void theSampleCountStaysWhenItsDialogIsConfirmedUnchanged() throws Exception {
        SleepDataDatabase db = Nights.freshDatabase();
        db.insertSleepMemoMaster("coffee");
        store(db, 1, 4, "coffee");
        SleepMemoAnalysisActivity activity = Robolectric.buildActivity(SleepMemoAnalysisActivity.class,
                new Intent().putExtra("memoId", "coffee")).setup().get();
        Nights.settle();
        Nights.click(activity.findViewById(R.id.tvSampleCount));
        // Stays null if no AlertDialog was shown, and the click below then throws
        // NullPointerException.
        AlertDialog counts = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // another screen's late dialog may come after it
            counts = shown instanceof AlertDialog ? (AlertDialog) shown : counts;
        }
        counts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Nights.settle();
        // 5 is the count the dialog opens on, stored again unchanged by the positive button and
        // shown as "Latest 5 records".
        assertEquals(5, SleepMemoUtil.Companion.getSleepMemoAnalysisLastSampleCount(activity));
        assertEquals("Latest 5 records", ((TextView) activity.findViewById(R.id.tvSampleCount)).getText().toString());
    }
}
