/*
 * Stores two nights, one with its start moved to 6 HOURs before its end and one to 8 HOURs before
 * its end and rated 5. The test then opens the Calendar tab at index 1 and checks the summary's
 * average bed time, average wake time, total count and rate-5 count. If both nights end at 07:00,
 * their starts are 01:00 and 23:00, and the expected 00:00 is their mean taken across midnight
 * rather than 12:00.
 */
package jp.co.evrerio.sleep.report.statistics;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The monthly statistics of the Calendar tab's summary. */
@RunWith(RobolectricTestRunner.class)
public class SummaryDetailFragmentTest {

    @Test
    public void theMonthsNightsAreAveraged() throws Exception {
        SleepDataDatabase db = Nights.freshDatabase();
        TrackingData late = Nights.night(0, 1);
        late.setStartDate(late.getEndDate() - 6 * Nights.HOUR);
        Nights.store(db, late);
        TrackingData early = Nights.night(0, 2);
        early.setStartDate(early.getEndDate() - 8 * Nights.HOUR);
        // Only this night is rated, so the rate-5 count is 1 while the total count is 2.
        db.ratingTrackingData(Nights.store(db, early).getId(), 5);

        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTab)).getTabAt(1).select();
        Nights.settle();
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.section1InBedTime)).getText().toString());
        assertEquals("07:00", ((TextView) activity.findViewById(R.id.section1WakeUpTime)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.section2CountTotal)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.section2CountSelfRate5)).getText().toString());
    }
}
