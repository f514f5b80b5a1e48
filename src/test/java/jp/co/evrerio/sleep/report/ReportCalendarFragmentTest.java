/*
 * Drives the sleep calendar list of the Calendar tab under Robolectric and checks what taps and
 * long presses on its rows change. Each test starts from a fresh database holding one stored
 * night. It opens TopActivity, selects main tab 1, steps back one month and switches to the sleep
 * view, so the list shows that month one row a day. The row helper finds a row by tracking id, or
 * by id -1 plus day of month for an empty day. The choose and ok helpers then work the latest
 * AlertDialog and drain the main looper. Assertions read the database, the next started intent,
 * the saved column settings or the selected tab.
 */
package jp.co.evrerio.sleep.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sleep calendar of last month (one row a day): what a tap or a long press on a row does. */
@RunWith(RobolectricTestRunner.class)
public class ReportCalendarFragmentTest {

    private SleepDataDatabase db;
    private TopActivity activity;
    private TrackingData night;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        db = Nights.freshDatabase();
        // The night is stored before the activity is built, so it is already in the database when
        // the calendar tab first reads its data.
        night = Nights.store(db, Nights.night(1, 10));
        activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTab)).getTabAt(1).select();
        // Every click in this setup is followed by Nights.settle before the next view is looked
        // up, because each view the next step needs is shown by the step before it.
        Nights.settle();
        // report_top_prev moves the report back one month, as ReportTopFragmentTest also checks.
        Nights.click(activity.findViewById(R.id.report_top_prev));
        Nights.settle();
        // sleep_text switches the report to its sleep view, which holds the per-day list looked up
        // next.
        Nights.click(activity.findViewById(R.id.sleep_text));
        Nights.settle();
        list = activity.findViewById(R.id.sleep_graph_list);
    }

    /** The calendar tab as laid out on the screen. */
    private View screen() {
        // The report fragment is found by its class-name tag; requireView throws if its view was
        // never created. Laying out the root gives every child real bounds, which a finger-style
        // tap needs.
        View screen = activity.getSupportFragmentManager().findFragmentByTag(ReportTopFragment.class.getName()).requireView();
        Nights.layOut(screen);
        return screen;
    }

    /**
     * The row of the night with this id, or of the empty day (id -1) with this day of the month, scrolled into
     * sight on the laid-out screen.
     */
    private View row(int id, int day) {
        ListAdapter adapter = list.getAdapter();
        Calendar cal = Calendar.getInstance();
        // Every adapter item is a TrackingData, both for stored nights and for the placeholder
        // rows of empty days.
        for (int i = 0; i < adapter.getCount(); i++) {
            TrackingData data = (TrackingData) adapter.getItem(i);
            cal.setTimeInMillis(data.getEndDate());
            // Empty days all share id -1, so for them the day of the month of the item's end date
            // picks the row. For example, row(-1, 11) skips an empty row ending on the 12th. A
            // stored night matches on its id alone, and its day argument is not checked.
            if (data.getId() == id && (id != -1 || cal.get(Calendar.DAY_OF_MONTH) == day)) {
                // setSelection scrolls the item into view, and screen() lays the list out again.
                // The child index, which is the adapter position minus the first visible position,
                // then points at a row that really exists on screen.
                list.setSelection(i);
                screen();
                // The inner click layout is returned rather than the row root, because it is the
                // view the tests tap and long-press.
                return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.report_top_sleep_list_item_click_layout);
            }
        }
        throw new AssertionError("no row " + id + "/" + day);
    }

    /** Taps the row as a finger would. */
    private void tap(int id, int day) throws InterruptedException {
        // The row is fetched first because row() scrolls and lays out the list. The fresh layout
        // from screen() then gives the tap the row's current bounds.
        View row = row(id, day);
        Nights.tap(screen(), row);
    }

    private void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem picks an entry of the latest list dialog by index. Idling the main looper
        // lets the work posted by that click run before the test reads anything.
        Shadows.shadowOf(dialog).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private void ok() {
        // This presses the positive button of the latest dialog, the confirmation that follows a
        // menu choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aColumnSettingIsChosenAndSaved() throws Exception {
        // viewSetting0 opens the column setting fragment. The test then finds that fragment by its
        // class-name tag.
        Nights.click(activity.findViewById(R.id.viewSetting0));
        Fragment setting = activity.getSupportFragmentManager().findFragmentByTag(ReportCalendarSettingFragment.class.getName());
        assertNotNull(setting);
        ListView choices = setting.requireView().findViewById(R.id.listView);
        Nights.tap(screen(), choices.getChildAt(2));
        // Tapping choice index 2 from the setting opened by viewSetting0 makes the saved list
        // start with 2, giving [2, 0, 3].
        assertEquals(Arrays.asList(2, 0, 3), CommonUtil.getReportTopViewSettingsSleep(activity));
    }

    @Test
    public void aNightIsAddedByHandForAnEmptyDay() throws Exception {
        tap(-1, 11);
        // Item 0 of an empty day's menu starts ReportLogAddActivity for a result, and the test
        // takes that intent to build the activity itself.
        choose(0);
        Intent add = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReportLogAddActivity.class.getName(), add.getComponent().getClassName());

        ReportLogAddActivity log = Robolectric.buildActivity(ReportLogAddActivity.class, add).setup().get();
        // The wake-up time view opens the managed time dialog (Activity.showDialog with a Bundle,
        // which Robolectric's activity does not create): the test creates it the same way.
        android.os.Bundle args = new android.os.Bundle();
        // false selects the wake-up time, and dialog id 1 is the time dialog created through the
        // reflective onCreateDialog call.
        args.putBoolean("start_end", false);
        java.lang.reflect.Method create = ReportLogAddActivity.class.getDeclaredMethod("onCreateDialog", int.class, android.os.Bundle.class);
        create.setAccessible(true);
        AlertDialog time = (AlertDialog) create.invoke(log, 1, args);
        time.show();
        android.widget.TimePicker picker = time.findViewById(R.id.timePicker);
        // A wake-up time of 06:30 is set. The stored end must therefore be the day's start plus 6
        // × HOUR + 1,800,000 ms.
        picker.setHour(6);
        picker.setMinute(30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Nights.click(log.findViewById(R.id.add_log_save));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(log).getResultCode());

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(night.getEndDate());
        // The expected start is hour 0 of the 11th, in the same month as the stored night's end
        // date.
        day.set(Calendar.DAY_OF_MONTH, 11);
        day.set(Calendar.HOUR_OF_DAY, 0);
        // A 24-hour window from that start must hold exactly one record, the night just added.
        List<TrackingData> added = db.getTrackingDataListRenge(day.getTimeInMillis(), day.getTimeInMillis() + 24 * Nights.HOUR, false, false);
        assertEquals(1, added.size());
        assertEquals(day.getTimeInMillis(), added.get(0).getStartDate());
        assertEquals(day.getTimeInMillis() + 6 * Nights.HOUR + 30 * 60 * 1000L, added.get(0).getEndDate());
    }

    @Test
    public void anEmptyDayIsMarkedAsNotSlept() throws Exception {
        tap(-1, 12);
        // Item 1 of an empty day's menu marks the day as not slept, stored as a record found in
        // that day's window.
        choose(1);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(night.getEndDate());
        day.set(Calendar.DAY_OF_MONTH, 12);
        day.set(Calendar.HOUR_OF_DAY, 0);
        List<TrackingData> marked = db.getTrackingDataListRenge(day.getTimeInMillis(), day.getTimeInMillis() + 24 * Nights.HOUR, false, false);
        assertEquals(1, marked.size());
        // The not-slept marker is recognised by a start date of 0.
        assertEquals(0, marked.get(0).getStartDate());
    }

    @Test
    public void aNightIsDeletedFromItsMenu() throws Exception {
        // A long press on a stored night opens its own menu. There, item 2 deletes and ok
        // confirms.
        row(night.getId(), 10).performLongClick();
        choose(2);
        ok();
        assertNull(db.getTrackingData(night.getId()));
    }

    @Test
    public void aNightIsLeftOutOfTheStatistics() throws Exception {
        assertTrue(db.getTrackingData(night.getId()).isActive());
        row(night.getId(), 10).performLongClick();
        // Item 0 of the night's menu opens a second list, and item 1 of that list clears the
        // night's active flag.
        choose(0);
        choose(1);
        assertFalse(db.getTrackingData(night.getId()).isActive());
    }

    @Test
    public void aNightOpensOnTheRecordTab() throws Exception {
        // A second night is stored so that the Record tab's pager has two pages to choose from.
        Nights.store(db, Nights.night(1, 20));
        tap(night.getId(), 10);
        Nights.settle();
        ReportReocrdFragment record = (ReportReocrdFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ReportReocrdFragment.class.getName());
        assertNotNull(record);
        // Tapping a night switches the main tabs to position 2 and opens the Record tab on page 0,
        // the page of the tapped, earlier night.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.mainTab)).getSelectedTabPosition());
        androidx.viewpager.widget.ViewPager pager = record.requireView().findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }
}
