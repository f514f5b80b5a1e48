/*
 * Tests the monthly report on the Calendar tab (main tab 1). Each test stores any nights it needs
 * and then opens the tab through openCalendarTab. It checks which child fragments are attached,
 * the saved report_top_selected preference and the month label's text. It also checks whether the
 * premium introduction was started when the user tries to go back more than one month.
 */
package jp.co.evrerio.sleep.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Calendar tab's monthly report: its summary, sleep and snore views and the change of month. */
@RunWith(RobolectricTestRunner.class)
public class ReportTopFragmentTest {

    private SleepDataDatabase db;
    private TopActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only the database is reset here. Each test builds the activity later, after storing its
        // nights, through openCalendarTab.
        db = Nights.freshDatabase();
    }

    private Fragment openCalendarTab() throws Exception {
        // The activity is created and the tab selected inside this helper, so nights stored before
        // the call are seen.
        activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTab)).getTabAt(1).select();
        Nights.settle();
        return activity.getSupportFragmentManager().findFragmentByTag(ReportTopFragment.class.getName());
    }

    @Test
    public void summarySleepAndSnoreViewsAreShownAndRemembered() throws Exception {
        Nights.store(db, Nights.night(0, 1));
        Fragment top = openCalendarTab();
        // With data present, the summary child fragment is shown first.
        assertNotNull(top.getChildFragmentManager().findFragmentByTag("SummaryDetailFragment"));

        Nights.click(activity.findViewById(R.id.sleep_text));
        Fragment calendar = top.getChildFragmentManager().findFragmentByTag("ReportCalendarFragment");
        assertNotNull(calendar);
        // The sleep view's fragment must be both added and attached, and the choice is saved as
        // "SLEEP".
        assertTrue(calendar.isAdded() && !calendar.isDetached());
        assertEquals("SLEEP", CommonUtil.getDefaultSharedPreferences(activity).getString("report_top_selected", null));

        Nights.click(activity.findViewById(R.id.snore_text));
        assertEquals("SNORE", CommonUtil.getDefaultSharedPreferences(activity).getString("report_top_selected", null));
        // The snore view saves "SNORE". The summary fragment is detached, not removed, so it can
        // still be found by its tag.
        assertTrue(top.getChildFragmentManager().findFragmentByTag("SummaryDetailFragment").isDetached());
    }

    @Test
    public void previousMonthOpensAndWithoutPremiumOnlyTheLastTwoMonths() throws Exception {
        Nights.store(db, Nights.night(1, 10));
        openCalendarTab();
        TextView month = activity.findViewById(R.id.report_top_month_select);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);

        Nights.click(activity.findViewById(R.id.report_top_prev));
        Nights.settle();
        // One step back shows last month in the ym_date_format pattern and starts no other
        // activity.
        assertEquals(DateFormat.format(activity.getString(R.string.ym_date_format), last).toString(), month.getText().toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        Nights.click(activity.findViewById(R.id.report_top_prev));
        Nights.settle();
        // A second step back, two months before now, starts PremiumIntroductionActivity, and the
        // label still shows last month.
        Intent premium = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumIntroductionActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(DateFormat.format(activity.getString(R.string.ym_date_format), last).toString(), month.getText().toString());
    }

    @Test
    public void theMonthPickerKeepsTheTwoMonthLimitWithoutPremium() throws Exception {
        openCalendarTab();
        TextView month = activity.findViewById(R.id.report_top_month_select);
        String shown = month.getText().toString();
        Calendar target = Calendar.getInstance();
        target.add(Calendar.MONTH, -2);

        Nights.click(month);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Nights.settle();
        // Picking two months back opens the premium introduction and leaves the label at its
        // earlier text.
        assertEquals(PremiumIntroductionActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(shown, month.getText().toString());

        // Moving the target forward one month gives last month, which is allowed. No activity
        // starts, and the label shows that month.
        target.add(Calendar.MONTH, 1);
        Nights.click(month);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Nights.settle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(DateFormat.format(activity.getString(R.string.ym_date_format), target).toString(), month.getText().toString());
    }
}
