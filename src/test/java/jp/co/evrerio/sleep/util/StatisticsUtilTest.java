/*
 * Stores nights in a fresh database, reads them back through the monthly list for the month one
 * month back, and checks the averages and per-day lists that the statistics computation derives.
 * Both tests build their nights with one helper that shifts a night's end and then sets its start
 * relative to that new end. The first test covers the averages; the second compares per-day values
 * of two days that should match.
 */
package jp.co.evrerio.sleep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.report.statistics.StatisticsData;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The month's averages: per day for the time in bed, across midnight for bedtimes, without left-out nights. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilTest {

    /**
     * Moves the end endHoursAfter hours later, then sets the start startHoursBefore hours before
     * that new end, so the second number is the night's length in hours. For example, (11, 1, 7)
     * gives 13:00 to 14:00 on top of a 7:00 end.
     */
    private static TrackingData stored(SleepDataDatabase db, int day, long startHoursBefore, long endHoursAfter) {
        TrackingData night = Nights.night(1, day);
        night.setEndDate(night.getEndDate() + endHoursAfter * Nights.HOUR);
        night.setStartDate(night.getEndDate() - startHoursBefore * Nights.HOUR);
        return Nights.store(db, night);
    }

    @Test
    public void aMonthIsAveragedPerDayAcrossMidnightWithoutLeftOutNights() throws Exception {
        SleepDataDatabase db = Nights.freshDatabase();
        stored(db, 10, 8, 0);                         // 23:00 - 7:00
        stored(db, 11, 6, 0);                         // 1:00 - 7:00
        stored(db, 11, 1, 7);                         // 13:00 - 14:00, same day as the night before
        TrackingData inactive = stored(db, 12, 2, 0); // 5:00 - 7:00, left out
        // Once inactive, this night must add nothing to any of the averages asserted below.
        db.activeTrackingData(inactive.getId(), false);
        TrackingData noSleep = Nights.night(1, 13);
        noSleep.setStartDate(0);                      // a day marked as not slept
        Nights.store(db, noSleep);

        java.util.Calendar month = java.util.Calendar.getInstance();
        month.add(java.util.Calendar.MONTH, -1);
        StatisticsData data = StatisticsUtil.getStatisticsData(RuntimeEnvironment.getApplication(),
                db.getMonthlyTrackingDataList(month, false), 0);

        // Time in bed per day: 8 h, then 6 h + 1 h on the 11th.
        assertEquals(7 * 60 + 30, data.bedTime);
        // Bedtimes 23:00, 1:00 and 13:00 average to (1380 + 1500 + 780) / 3 = 20:20.
        assertEquals(20 * 60 + 20, data.startTime);
        // Wake times of 7:00, 7:00 and 14:00 average to (420 + 420 + 840) / 3 = 560 minutes, which
        // is 9:20; neither the inactive night nor the not-slept day is counted.
        assertEquals((7 * 60 + 7 * 60 + 14 * 60) / 3, data.endTime);
        // Nothing in this test stores snore data, so the flag must stay false.
        assertFalse(data.isExistSnoreData);
    }

    @Test
    public void aDaysValuesComeOnlyFromItsRecordsThatHaveThem() throws Exception {
        SleepDataDatabase db = Nights.freshDatabase();
        stored(db, 10, 8, 0);                         // 23:00 - 7:00
        TrackingData log = Nights.night(1, 10);       // 13:00 - 14:00 added by hand: nothing measured
        log.setEndDate(log.getEndDate() + 7 * Nights.HOUR);
        log.setStartDate(log.getEndDate() - Nights.HOUR);
        // Zeroed tracking times and an empty accelerometer list leave this record with no measured
        // values, so day 10 must take its latency and efficiency from the 23:00 night alone.
        log.setTrackingStartDate(0);
        log.setTrackingEndDate(0);
        log.setAccelerometerValuesList(new java.util.ArrayList<>());
        Nights.store(db, log);
        stored(db, 12, 8, 0);                         // the same night alone

        java.util.Calendar month = java.util.Calendar.getInstance();
        month.add(java.util.Calendar.MONTH, -1);
        StatisticsData data = StatisticsUtil.getStatisticsData(RuntimeEnvironment.getApplication(),
                db.getMonthlyTrackingDataList(month, false), month.getTimeInMillis());

        // Index 9 holds day 10 and index 11 holds day 12; equal values show that the hand-added
        // log did not change day 10.
        assertEquals(data.sleepOnsetLatencyList.get(11), data.sleepOnsetLatencyList.get(9));
        assertEquals(data.sleepEfficiencyThisMonthList.get(11), data.sleepEfficiencyThisMonthList.get(9));
    }
}
