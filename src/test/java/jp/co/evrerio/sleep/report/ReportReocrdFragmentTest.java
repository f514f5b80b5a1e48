/*
 * Tests the Record tab, which pages through stored nights one at a time. Three nights are stored,
 * the first tagged with the memo "coffee", before TopActivity is built and main tab 2 is selected.
 * Each test works the arrows, the trash button, the memo filter or the date calendar. It then
 * checks the pager's page count and current page, and the header text against date(), which
 * formats a night's end date.
 */
package jp.co.evrerio.sleep.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.record.RecordSelectCalendarFragment;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoMaster;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSelectFragment;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Record tab: one page a night, paged with the arrows, filtered by a sleep memo, picked from a calendar. */
@RunWith(RobolectricTestRunner.class)
public class ReportReocrdFragmentTest {

    private SleepDataDatabase db;
    private TopActivity activity;
    private TrackingData first;
    private TrackingData second;
    private TrackingData last;

    @Before
    public void setUp() throws Exception {
        db = Nights.freshDatabase();
        // The memo must exist as a master entry so that the filter list offers it and the first
        // night can carry it.
        db.insertSleepMemoMaster("coffee");
        first = Nights.store(db, Nights.night(1, 3, "coffee"));
        second = Nights.store(db, Nights.night(1, 4));
        last = Nights.store(db, Nights.night(1, 5));
        // The activity is built after all three nights are stored, so the pager is filled from
        // them.
        activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTab)).getTabAt(2).select();
        Nights.settle();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewPager);
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.report_record_pager_date)).getText().toString();
    }

    private String date(TrackingData night) {
        // The header is compared against this exact formatting (date shown, everything
        // abbreviated). Other flags would break every header check.
        return DateUtils.formatDateTime(activity, night.getEndDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    @Test
    public void theArrowsPageThroughTheNights() throws Exception {
        assertEquals(3, pager().getAdapter().getCount());
        // The pager opens on index 2, the last of the three stored nights.
        assertEquals(2, pager().getCurrentItem());
        assertEquals(date(last), header());

        Nights.click(activity.findViewById(R.id.report_record_prev));
        Nights.settle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(date(second), header());

        Nights.click(activity.findViewById(R.id.report_record_next));
        Nights.settle();
        assertEquals(date(last), header());
    }

    @Test
    public void deletingANightShowsTheNextOne() throws Exception {
        Nights.click(activity.findViewById(R.id.report_record_prev));
        Nights.settle();
        Fragment record = activity.getSupportFragmentManager().findFragmentByTag(ReportReocrdFragment.class.getName());
        // The pager's pages are child fragments of the record fragment. The first one whose view
        // has a trash button is clicked, and break stops after that single delete.
        for (Fragment f : record.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.btnTrash) != null) {
                Nights.click(f.getView().findViewById(R.id.btnTrash));
                break;
            }
        }
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Nights.settle();

        assertEquals(null, db.getTrackingData(second.getId()));
        assertEquals(2, pager().getAdapter().getCount());
        // After the delete the pager has two pages, and the header shows the night that followed
        // the deleted one.
        assertEquals(date(last), header());
    }

    @Test
    public void theNightsAreFilteredByAMemo() throws Exception {
        Nights.click(activity.findViewById(R.id.btnMemoFilter));
        Nights.settle();
        Fragment select = activity.getSupportFragmentManager().findFragmentByTag(SleepMemoSelectFragment.class.getName());
        assertNotNull(select);
        ListView memos = select.requireView().findViewById(R.id.listView);
        // Item 0 of the memo list must be the one memo master stored in setup.
        assertEquals("coffee", ((SleepMemoMaster) memos.getAdapter().getItem(0)).getId());
        // The memo view is laid out first so the tapped row has bounds.
        Nights.layOut(select.requireView());
        Nights.tap(select.requireView(), memos.getChildAt(0));
        Nights.settle();

        // Only the first night carries the memo, so the filtered pager has a single page.
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(date(first), header());
    }

    @Test
    public void aNightIsPickedFromTheCalendar() throws Exception {
        Nights.click(activity.findViewById(R.id.report_record_pager_date_layout));
        Nights.settle();
        Fragment calendar = activity.getSupportFragmentManager().findFragmentByTag(RecordSelectCalendarFragment.class.getName());
        android.view.View view = calendar.requireView();
        // The calendar is laid out, settled and laid out again, so the tap uses the bounds the
        // calendar has after its pending work has run.
        Nights.layOut(view);
        Nights.settle();
        Nights.layOut(view);
        Nights.tap(view, findDay(view, String.valueOf(dayOfMonth(second))));
        Nights.settle();
        assertEquals(date(second), header());
    }

    private static int dayOfMonth(TrackingData night) {
        // The day number is taken from the night's end date, the same date that header() and
        // date() use.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(night.getEndDate());
        return cal.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The calendar's day label with this text that belongs to the shown month (bold: it has a night). */
    private static android.view.View findDay(android.view.View root, String text) {
        // The search is depth-first and keeps only a tvDay label with the exact text and the
        // DEFAULT_BOLD typeface, compared by identity. A same-numbered label that is not bold is
        // passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getId() == R.id.tvDay && ((TextView) root).getTypeface() == android.graphics.Typeface.DEFAULT_BOLD) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = findDay(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null means no bold day label with that text exists anywhere under the root.
        return null;
    }
}
