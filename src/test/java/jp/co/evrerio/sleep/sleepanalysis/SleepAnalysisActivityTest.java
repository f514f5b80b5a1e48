/*
 * Seeds seven nights through the Nights helpers, then checks SleepAnalysisActivity's best sleep
 * window and sleep debt, and the path from the analysis screen through SleepAnalysisBestActivity
 * to SleepAnalysisEditActivity that stores a window set by hand. setUp gives every test a fresh
 * database: five eight-hour nights rated 5 and two unrated four-hour nights. Started activities
 * are read from the shadow's intents and then built with Robolectric, and Nights.settle runs
 * before any view is read.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SleepAnalysisUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sleep-debt analysis from well rated nights, and the best sleep window seen and set by hand. */
@RunWith(RobolectricTestRunner.class)
public class SleepAnalysisActivityTest {

    private SleepDataDatabase db;

    @Before
    public void setUp() throws Exception {
        // Fresh database per test, so nights from another test never enter the averages.
        db = Nights.freshDatabase();
        // Five nights rated 5 from 23:00 to 7:00, then two short nights from 3:00.
        for (int day = 1; day <= 5; day++) {
            TrackingData night = Nights.night(1, day);
            // The start is derived back from the end that Nights.night gives, 8 hours earlier,
            // with the tracking start and the movement samples matched to the same 8 hours.
            night.setStartDate(night.getEndDate() - 8 * Nights.HOUR);
            night.setTrackingStartDate(night.getStartDate());
            night.setAccelerometerValuesList(Nights.movements(8));
            // store returns the saved night with its id, and the rating is applied by that id;
            // only these five nights get a rating.
            db.ratingTrackingData(Nights.store(db, night).getId(), 5);
        }
        // Days 6 and 7 last 4 hours and are left unrated; these short nights are what make the
        // debt grow.
        for (int day = 6; day <= 7; day++) {
            TrackingData night = Nights.night(1, day);
            night.setStartDate(night.getEndDate() - 4 * Nights.HOUR);
            night.setTrackingStartDate(night.getStartDate());
            night.setAccelerometerValuesList(Nights.movements(4));
            Nights.store(db, night);
        }
    }

    @Test
    public void theSleepDebtIsWorkedOutFromTheBestWindow() throws Exception {
        SleepAnalysisActivity activity = Robolectric.buildActivity(SleepAnalysisActivity.class).setup().get();
        Nights.settle();
        assertEquals("23:00-07:00", ((TextView) activity.findViewById(R.id.tvBestStartEnd)).getText().toString());
        // The debt is parsed as an integer, so any non-numeric text fails the test with
        // NumberFormatException.
        assertTrue(Integer.parseInt(((TextView) activity.findViewById(R.id.tvSleepDebtTime)).getText().toString()) > 0);
        // the two short nights make the debt grow: the comments and the home screen's trend say so
        assertTrue(((TextView) activity.findViewById(R.id.tvSleepDebtCommentA)).getText().toString().endsWith("min. It is growing."));
        assertTrue(((TextView) activity.findViewById(R.id.tvSleepDebtCommentB)).getText().toString().endsWith("missed. It keeps growing: go to bed an hour earlier."));
        // getSecond() of the pair is an index into the trend string array, and index "Increasing"
        // is expected because of the two short nights.
        assertEquals("Increasing", activity.getResources().getStringArray(R.array.sleep_analysis_sleep_debt_trend)[SleepAnalysisUtil.getSleepDebtAndTrend(activity).getSecond()]);
    }

    @Test
    public void theBestWindowIsSeenAndSetByHand() throws Exception {
        SleepAnalysisActivity analysis = Robolectric.buildActivity(SleepAnalysisActivity.class).setup().get();
        Nights.settle();
        Nights.click(analysis.findViewById(R.id.btnBest));
        // Robolectric only records the started intent, so the best activity is built from it by
        // hand.
        Intent best = Shadows.shadowOf(analysis).getNextStartedActivity();
        SleepAnalysisBestActivity bestActivity = Robolectric.buildActivity(SleepAnalysisBestActivity.class, best).setup().get();
        Nights.settle();
        assertEquals("23:00-07:00", ((TextView) bestActivity.findViewById(R.id.tvBestStartEnd)).getText().toString());
        // its midpoint, 3:00, makes a slight morning type
        assertEquals("Slight morning type", ((TextView) bestActivity.findViewById(R.id.tvBestType)).getText().toString());

        Nights.click(bestActivity.findViewById(R.id.btnEditBest));
        // The edit screen is started for a result; only its intent is taken here, and no result is
        // delivered back.
        Intent edit = Shadows.shadowOf(bestActivity).getNextStartedActivityForResult().intent;
        SleepAnalysisEditActivity editActivity = Robolectric.buildActivity(SleepAnalysisEditActivity.class, edit).setup().get();
        // Turning the switch off makes the hand-set times count, as the false preference below
        // shows.
        editActivity.findViewById(R.id.switchUseAppValue).performClick();
        // Times are stored as minutes after midnight: 0:30 becomes 0 * 60 + 30 = 30 and 8:00
        // becomes 8 * 60 = 480.
        pickTime(editActivity.findViewById(R.id.layoutEditValueStart), 0, 30);
        pickTime(editActivity.findViewById(R.id.layoutEditValueEnd), 8, 0);
        editActivity.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();

        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(editActivity);
        // The default passed is true, so reading false proves the edit screen wrote the key.
        assertFalse(pref.getBoolean("sleep_analysis_best_use_app_key", true));
        assertEquals(30, pref.getInt("sleep_analysis_best_start_key", -1));
        assertEquals(8 * 60, pref.getInt("sleep_analysis_best_end_key", -1));
    }

    /**
     * Clicking the field opens a TimePickerDialog, taken as the latest dialog shown; idling the
     * main looper afterwards lets the positive button's listener run before the next step.
     */
    private static void pickTime(android.view.View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
