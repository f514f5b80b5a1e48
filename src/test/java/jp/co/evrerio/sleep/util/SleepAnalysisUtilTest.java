/*
 * Stores rated nights over seven days in a fresh database and checks which nights the best-sleep
 * selection returns, and in what order. A helper stores a night of a given length ending on a
 * given day and rates it. The selection is then called once with the application context, and its
 * list is compared by id and by day of month.
 */
package jp.co.evrerio.sleep.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nights the best sleep window is worked out from: the five newest days rated 4 or 5, the longest night a day. */
@RunWith(RobolectricTestRunner.class)
public class SleepAnalysisUtilTest {

    /**
     * Stores a night ending on the given day with its start moved back to make it the given number
     * of hours long, then rates it. It returns the stored record so its id can be compared later.
     */
    private static TrackingData rated(SleepDataDatabase db, int day, long hours, int rate) {
        TrackingData night = Nights.night(1, day);
        night.setStartDate(night.getEndDate() - hours * Nights.HOUR);
        Nights.store(db, night);
        db.ratingTrackingData(night.getId(), rate);
        return night;
    }

    @Test
    public void theFiveNewestWellRatedDaysKeepTheirLongestNight() throws Exception {
        SleepDataDatabase db = Nights.freshDatabase();
        for (int day = 1; day <= 4; day++) {
            rated(db, day, 7, 4);
        }
        rated(db, 5, 6, 5);
        TrackingData longer = rated(db, 6, 8, 5);
        // A second, two-hour night on day 6 ends one hour after the eight-hour one, so it is that
        // day's newer record but the shorter one; only the eight-hour night may be kept.
        TrackingData shorter = Nights.night(1, 6);
        shorter.setEndDate(shorter.getEndDate() + Nights.HOUR);
        shorter.setStartDate(shorter.getEndDate() - 2 * Nights.HOUR);
        db.ratingTrackingData(Nights.store(db, shorter).getId(), 4);
        // Day 7 is the newest day, but its rating of 3 must not let it displace any of days 2 to
        // 6.
        rated(db, 7, 7, 3);

        List<TrackingData> best = SleepAnalysisUtil.getTrackingDataForBest(RuntimeEnvironment.getApplication());
        assertEquals(5, best.size());
        // The list is newest first: day 6's longer night, then days 5, 4, 3 and 2, which leaves
        // day 1 outside the five.
        assertEquals(longer.getId(), best.get(0).getId());
        for (int i = 1; i < 5; i++) {
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.setTimeInMillis(best.get(i).getEndDate());
            // For i = 1 the expected day is 6 - 1 = 5, and for i = 4 it is day 2.
            assertEquals(6 - i, end.get(java.util.Calendar.DAY_OF_MONTH));
        }
    }
}
