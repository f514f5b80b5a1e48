/*
 * Builds the sleep statistics shown in reports from a list of tracking records. getStatisticsData
 * groups records by the day of month of their end time, loading each record's accelerometer values
 * from SleepDataDatabase and recalculating arousal before totalling bed, sleep, snore, onset,
 * arousal and alarm figures. It averages those totals into a StatisticsData and, when a target
 * time is given, passes that object to getGraphDataThisMonth, which adds one list entry per day of
 * that month. getSampleStatisticsData fills the same object with random demo values, and the trial
 * methods decide whether statistics may be shown.
 */
package jp.co.evrerio.sleep.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.statistics.StatisticsData;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * 統計情報取得
 */
public class StatisticsUtil {
    /**
     * Length of the statistics trial in days, counted from the account creation day by
     * getTrialLeftDays.
     */
    private static final int statisticsTrialperiodDays = 60;

    /**
     * 統計情報取得
     */
    public static StatisticsData getStatisticsData(Context context, List<TrackingData> targetTrackingDataList, long targetMillis) {
        // Returned with default values when the list is null or empty, and also when no record is
        // active; the monthly graph lists are then not built.
        StatisticsData data = new StatisticsData();

        if(targetTrackingDataList == null || targetTrackingDataList.size() == 0) return data;

        //起床・就寝時間
        long bedTime = 0;
        int startTime = 0, endTime = 0;
        int sizeCount = 0;
        int dayCount = 0;

        //計測時間
        long sleepTime = 0;

        // These six-slot arrays are indexed by the record's self rating, so only ratings 0 to 5
        // are counted. Start and end sums are in minutes of day, bed time sums are in
        // milliseconds.
        long[] statisticStartTime = new long[6];
        long[] statisticEndTime = new long[6];
        long[] statisticBedTime = new long[6];
        int[] statisticCountBySelfRate = new int[6];
        // Counts days rather than records for each rating, so a rating given twice on one day adds
        // 1 here but 2 to statisticCountBySelfRate.
        int[] statisticDayCountBySelfRate = new int[6];
        float sleepEfficiency = 0;
        int sleepEfficiencyRecordCount = 0;

        //いびき時間
        long snoreTime = 0;
        int maxSnoreVol = 0;
        float avgSnoreVol = 0;
        int snoreRecordCount = 0;
        float snoreRate = 0;
        int snoreRateRecordCount = 0;

        int arousalCount = 0;
        int awakeTime = 0;
        long bodyMovement = 0;
        int arousalRecordCount = 0;

        int fallingAsleepRecordCount = 0;
        int fallingAsleepTime = 0;
        int fallingAsleepMillis = 0;

        int afterAlarmMillis = 0;
        int alarmRecordCount = 0;
        int alarmTime = 0;
        int snoozeCount = 0;

        // The index i also moves forward inside the inner loop, so each pass of this loop handles
        // one day's group: the record at i plus every following record whose end falls on the same
        // day of month.
        for (int i = 0; i < targetTrackingDataList.size(); i++) {
            TrackingData startD = targetTrackingDataList.get(i);
            // Records with no start time or not active are skipped and count toward neither
            // sizeCount nor dayCount.
            if(startD.getStartDate() == 0 || !startD.isActive()) continue;
            // Accelerometer values are loaded before calcArousal because the arousal fields read
            // below depend on them.
            SleepDataDatabase sdb = new SleepDataDatabase(context);
            startD.setAccelerometerValuesList(sdb.getTrackingDataValue(startD.getId()));
            CommonUtil.calcArousal(startD);

            Calendar startDCal = Calendar.getInstance();
            startDCal.setTimeInMillis(startD.getStartDate());
            Calendar endDCal = Calendar.getInstance();
            endDCal.setTimeInMillis(startD.getEndDate());

            // In-bed time for this record in milliseconds; all records of the day are added into
            // bedTime, which is later divided by the number of days.
            long bedTimeD = endDCal.getTimeInMillis() - startDCal.getTimeInMillis();
            bedTime += bedTimeD;

            long sleepTimeD = startD.getSleepTime();
            // Stays -1 when the record has no snore data, so the snore block below treats it as
            // missing.
            long snoreTimeD = -1;
            if(startD.snore != null){
                snoreTimeD = startD.snore.getTotaSnoreTime();
            }

            //同じ日の記録をまとめて集計する
            long sleepDuration;
            int sleepRecordCount;
            // A sleep time of -1 means not measured; the day's efficiency then only uses later
            // records of the day that have a measured sleep time.
            if(sleepTimeD != -1){
                sleepDuration = endDCal.getTimeInMillis() - startDCal.getTimeInMillis();
                sleepRecordCount = 1;
            }else{
                sleepTimeD = 0;
                sleepDuration = 0;
                sleepRecordCount = 0;
            }

            long snoreDuration;
            // When snore data exists, its record's full in-bed span is the denominator for the
            // snore rate, and its volumes feed the overall maximum and average.
            if(snoreTimeD != -1){
                snoreDuration = endDCal.getTimeInMillis() - startDCal.getTimeInMillis();
                maxSnoreVol = Math.max(maxSnoreVol, startD.snore.max_volume);
                avgSnoreVol += (float) startD.snore.avg_volume;
                snoreRecordCount++;
            }else{
                snoreTimeD = 0;
                snoreDuration = 0;
            }

            int startTimeMinute = startDCal.get(Calendar.HOUR_OF_DAY);
            // Hours before noon are moved to 24 to 35 so that bedtimes across midnight average
            // correctly, e.g. 23:00 is 1380 and 01:30 is 1530, averaging 1455, which later wraps
            // to 15, i.e. 00:15.
            if(startTimeMinute < 12) startTimeMinute += 24;
            startTime += startTimeMinute * 60 + startDCal.get(Calendar.MINUTE);
            endTime += endDCal.get(Calendar.HOUR_OF_DAY) * 60 + endDCal.get(Calendar.MINUTE);

            final int selfRate = startD.getSelf_rate();
            // Bit mask of the ratings already counted for this day, used by the inner loop so each
            // rating adds at most one to the day count.
            int dayRatedMask = (selfRate > -1 && selfRate < 6) ? 1 << selfRate : 0;
            if(selfRate > -1 && selfRate < 6) {
                statisticCountBySelfRate[selfRate]++;
                statisticDayCountBySelfRate[selfRate]++;
                // Uses the noon-shifted hour, so per-rating start sums can exceed 1440 and are
                // wrapped after averaging.
                statisticStartTime[selfRate] += ((long) startTimeMinute * 60) + startDCal.get(Calendar.MINUTE);
                statisticEndTime[selfRate] += ((long) endDCal.get(Calendar.HOUR_OF_DAY)) * 60 + endDCal.get(Calendar.MINUTE);
                statisticBedTime[selfRate] += bedTimeD;
            }

            //寝入時間
            if(startD.getFallingAsleep() != -1
                    && startD.fallingAsleepDuration < 3600000) {
                // Only onset durations under one hour are counted; longer ones are left out of
                // both the latency and the falling-asleep time.
                fallingAsleepMillis += startD.fallingAsleepDuration;

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startD.getFallingAsleep());
                int time = cal.get(Calendar.HOUR_OF_DAY);
                if(time < 12) time += 24;
                fallingAsleepTime += time * 60 + cal.get(Calendar.MINUTE);
                fallingAsleepRecordCount++;
            }

            //覚醒時間
            if(startD.realArousalCount != -1){
                // realArousalCount of -1 marks a record with no arousal result, so it is not
                // counted.
                arousalCount += startD.arousalCount;
                awakeTime += startD.realArousalCount;
                bodyMovement += startD.bodyMovement;
                arousalRecordCount++;
            }

            //アラーム終了までの時間とスヌーズ回数計測
            if(startD.alarm_time != null && startD.alarm_time != 0 && !startD.isEdited()){
                afterAlarmMillis += startD.getEndDate() - startD.alarm_time;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startD.alarm_time);
                alarmTime += cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                snoozeCount += startD.getSnooze_cnt();
                alarmRecordCount++;
            }

            // Merges later records ending on the same day of month into the current day; the list
            // is expected to be ordered so that records of one day are adjacent.
            for (int j = i + 1; j < targetTrackingDataList.size(); j++) {
                TrackingData endD = targetTrackingDataList.get(j);
                Calendar endDCal2 = Calendar.getInstance();
                endDCal2.setTimeInMillis(endD.getStartDate());
                Calendar endDCal3 = Calendar.getInstance();
                endDCal3.setTimeInMillis(endD.getEndDate());
                // Compares only the day of month of the end times, so records from different
                // months with the same day number would be merged.
                if (endDCal.get(Calendar.DAY_OF_MONTH) != endDCal3.get(Calendar.DAY_OF_MONTH)) {
                    break;
                }
                if(endD.getStartDate() == 0 || !endD.isActive()) {
                    // An inactive record of the same day is consumed by advancing i without adding
                    // to any total.
                    i++;
                    continue;
                }
                endD.setAccelerometerValuesList(sdb.getTrackingDataValue(endD.getId()));
                CommonUtil.calcArousal(endD);

                // Same totals as for the first record of the day, using this record's own start
                // and end.
                long dBedTime = endDCal3.getTimeInMillis() - endDCal2.getTimeInMillis();
                bedTime += dBedTime;

                int dStartTime = endDCal2.get(Calendar.HOUR_OF_DAY);
                if(dStartTime < 12) dStartTime += 24;
                startTime += dStartTime * 60 + endDCal2.get(Calendar.MINUTE);
                endTime += endDCal3.get(Calendar.HOUR_OF_DAY) * 60 + endDCal3.get(Calendar.MINUTE);

                long dSleepTimeD = endD.getSleepTime();
                // Sleep time and its span are summed over the day, so the efficiency below is
                // total sleep divided by total in-bed span of the measured records.
                if(dSleepTimeD != -1){
                    sleepTimeD += dSleepTimeD;
                    sleepDuration += endDCal3.getTimeInMillis() - endDCal2.getTimeInMillis();
                    sleepRecordCount++;
                }

                long dSnoreTimeD = -1;
                if(endD.snore != null){
                    dSnoreTimeD = endD.snore.getTotaSnoreTime();
                }

                if(dSnoreTimeD != -1){
                    snoreTimeD += dSnoreTimeD;
                    snoreDuration += endDCal3.getTimeInMillis() - endDCal2.getTimeInMillis();
                    if(endD.snore != null){
                        maxSnoreVol = Math.max(maxSnoreVol, endD.snore.max_volume);
                        avgSnoreVol += (float) endD.snore.avg_volume;
                        snoreRecordCount++;
                    }
                }

                final int dSelfRate = endD.getSelf_rate();
                if(dSelfRate > -1 && dSelfRate < 6) {
                    statisticCountBySelfRate[dSelfRate]++;
                    // Adds to the per-day count only when this rating has not appeared earlier in
                    // the same day.
                    if((dayRatedMask & (1 << dSelfRate)) == 0) statisticDayCountBySelfRate[dSelfRate]++;
                    dayRatedMask |= 1 << dSelfRate;
                    statisticStartTime[dSelfRate] += ((long) dStartTime * 60) + endDCal2.get(Calendar.MINUTE);
                    statisticEndTime[dSelfRate] += (long) (endDCal3.get(Calendar.HOUR_OF_DAY) * 60 + endDCal3.get(Calendar.MINUTE));
                    statisticBedTime[dSelfRate] += dBedTime;
                }

                //寝入時間
                if(endD.getFallingAsleep() != -1
                        && endD.fallingAsleepDuration < 3600000) {
                    fallingAsleepMillis += endD.fallingAsleepDuration;

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(endD.getFallingAsleep());
                    int time = cal.get(Calendar.HOUR_OF_DAY);
                    if(time < 12) time += 24;
                    fallingAsleepTime += time * 60 + cal.get(Calendar.MINUTE);
                    fallingAsleepRecordCount++;
                }

                //覚醒時間
                if(endD.realArousalCount != -1){
                    arousalCount += endD.arousalCount;
                    awakeTime += endD.realArousalCount;
                    bodyMovement += endD.bodyMovement;
                    arousalRecordCount++;
                }

                //アラーム終了までの時間とスヌーズ回数計測
                if(endD.alarm_time != null && endD.alarm_time != 0 && !endD.isEdited()){
                    afterAlarmMillis += endD.getEndDate() - endD.alarm_time;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(endD.alarm_time);
                    alarmTime += cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                    snoozeCount += endD.getSnooze_cnt();
                    alarmRecordCount++;
                }

                // Advancing i here means the outer loop resumes after the last record merged into
                // this day.
                i++;
                sizeCount++;
            }

            // A day contributes one efficiency value only when it has measured sleep with non-zero
            // time and span. Example: 360 minutes sleep over 420 minutes gives 85.714, formatted
            // as 85.71 and rounded to 85.7.
            if (sleepRecordCount != 0 && sleepTimeD != 0 && sleepDuration != 0) {
                sleepEfficiencyRecordCount++;
                sleepTime += sleepTimeD;
                // The value is formatted to two decimals and then rounded to one; Locale.JAPANESE
                // writes a period as decimal separator, which BigDecimal can parse.
                sleepEfficiency += new BigDecimal(String.format(Locale.JAPANESE, "%.2f",(float) sleepTimeD * 100.0f / (float) sleepDuration)).setScale(1, RoundingMode.HALF_UP).floatValue();
            }

            // Days with no snore time are left out of the snore rate and of the average snore
            // time.
            if (snoreTimeD != 0 && snoreDuration != 0) {
                snoreRateRecordCount++;
                snoreTime += snoreTimeD;
                snoreRate += new BigDecimal(String.format(Locale.JAPANESE, "%.2f",(float) snoreTimeD * 100.0f / (float) snoreDuration)).setScale(1, RoundingMode.HALF_UP).floatValue();
            }

            // sizeCount counts active records, dayCount counts day groups.
            sizeCount++;
            dayCount++;
        }

        // No active record was found, so both flags are false and no averages or graph lists are
        // set.
        if(sizeCount == 0) {
            data.isExistSnoreData = false;
            data.isExistSleepData = false;
            return data;
        }

        data.isExistSleepData = true;

        // Bed time is averaged per day, because several records of one day were summed together.
        int count = dayCount;
        bedTime /= count;

        count = sizeCount;
        // Start and end times are averaged per record. A noon-shifted average of 24 hours or more
        // is moved back into 0 to 1439.
        int averageStartTime = startTime/count;
        if(averageStartTime/60 >= 24) averageStartTime-=60*24;

        int averageEndTime = endTime/count;
        // Ratings with no record get -1 in each per-rating array so callers can tell them from
        // real averages.
        for (int i = 0; i < 6; i++) {
            count = statisticCountBySelfRate[i];
            if (count < 1) {
                statisticStartTime[i] = -1;
                statisticEndTime[i] = -1;
                statisticBedTime[i] = -1;
                continue;
            }

            statisticStartTime[i] /= count;
            if (statisticStartTime[i] / 60 >= 24) statisticStartTime[i] -= 60 * 24;
            statisticEndTime[i] /= count;
            // Bed time per rating is averaged over days that had the rating, while start and end
            // use record counts.
            statisticBedTime[i] /= statisticDayCountBySelfRate[i];
        }

        if(sleepEfficiencyRecordCount != 0) {
            count = sleepEfficiencyRecordCount;
            sleepTime/=count;
            // Average sleep time per counted day, converted from milliseconds to minutes.
            data.sleepTime = sleepTime/1000/60;
            // Mean of the daily efficiencies rounded to one decimal and then truncated by
            // intValue, e.g. 85.75 becomes 85.8 and then 85.
            data.sleepEfficiency = new BigDecimal(String.format(Locale.JAPANESE, "%.2f",sleepEfficiency/(float)count)).setScale(1, RoundingMode.HALF_UP).intValue();
        }

        if(snoreRateRecordCount == 0){
            data.isExistSnoreData = false;
        }else{
            data.isExistSnoreData = true;

            count = snoreRateRecordCount;
            snoreTime/=count;
            data.snoreRate = new BigDecimal(String.format(Locale.JAPANESE, "%.2f",snoreRate/(float)count)).setScale(1, RoundingMode.HALF_UP).intValue();
            data.maxSnoreVol = maxSnoreVol;
            // The average volume is divided by the number of records with snore data, not by the
            // number of days with snore.
            data.avgSnoreVol = (int)(avgSnoreVol/(float)snoreRecordCount);
        }

        if(arousalRecordCount != 0) {
            count = arousalRecordCount;
            data.arousalTime = awakeTime / count;
            // Average arousal count per record rounded to two decimals; arousal time and body
            // movement use integer division.
            data.arousalCount = BigDecimal.valueOf((float) arousalCount / (float) count).setScale(2, RoundingMode.HALF_UP).floatValue();
            data.bodyMovement = bodyMovement / count;
        }

        if(fallingAsleepRecordCount != 0) {
            count = fallingAsleepRecordCount;
            // Average onset latency in whole minutes; total milliseconds are truncated to minutes
            // before dividing by the count.
            data.sleepOnsetLatency = fallingAsleepMillis/1000/60/count;
            fallingAsleepTime/=count;
            // Falling-asleep time was summed on the noon-shifted scale, so averages of 1440 or
            // more wrap back past midnight.
            data.fallingASleepTime = fallingAsleepTime / 60 >= 24 ? fallingAsleepTime-60*24 : fallingAsleepTime;
        }

        if(alarmRecordCount != 0) {
            count = alarmRecordCount;
            data.afterAlarmTime = afterAlarmMillis/60000/count;
            // Alarm time is averaged as minutes of day without the noon shift used for start
            // times.
            data.alarmTime = alarmTime/count;
            data.snoozeCount = BigDecimal.valueOf((float)snoozeCount/(float)count).setScale(2, RoundingMode.HALF_UP).floatValue();
        }

        data.bedTime = bedTime / 1000 / 60;
        data.startTime = averageStartTime;
        data.endTime = averageEndTime;
        data.snoreTime = snoreTime/1000/60;

        data.countBySelfRate = statisticCountBySelfRate;
        data.startTimeBySelfRate = statisticStartTime;
        data.endTimeBySelfRate = statisticEndTime;
        data.bedTimeBySelfRate = statisticBedTime;

        // The month lists use data.startTime and data.endTime, so they must be set before this
        // call.
        if(targetMillis > 0) return getGraphDataThisMonth(targetTrackingDataList, targetMillis, data);

        return data;
    }

    /**
     * Fills one entry per day of targetMillis's month in each graph list of d, using d's average
     * start and end times as the reference. Records are grouped by the day of month of their end
     * time, days without records get 0 or -1 placeholders, and the lists match days 1 to N only
     * when the records are ordered by end time and lie in that month.
     */
    private static StatisticsData getGraphDataThisMonth(List<TrackingData> targetTrackingDataList, long targetMillis, StatisticsData d){
        if(d == null) d = new StatisticsData();
        if(targetTrackingDataList == null) return d;

        DateTime dt = new DateTime(targetMillis);

        // Number of days in the month of targetMillis; the lists are padded up to this length
        // after the last record.
        int daysOfThisMonth = dt.dayOfMonth().getMaximumValue();

        // Day number of the next entry to append; each appended entry moves it forward by one.
        int startdDay = 1;

        ArrayList<Long> bedTimeAra = new ArrayList<Long>();
        ArrayList<Long> sleepTimeAra = new ArrayList<Long>();
        ArrayList<Long> snoreTimeAra = new ArrayList<Long>();
        ArrayList<Float> sleepEfficiencyAra = new ArrayList<Float>();
        ArrayList<Long> smallSnoreTimeAra = new ArrayList<Long>();
        ArrayList<Long> middleSnoreTimeAra = new ArrayList<Long>();
        ArrayList<Long> bigSnoreTimeAra = new ArrayList<Long>();
        ArrayList<Integer> maxSnoreVolumeAra = new ArrayList<Integer>();
        ArrayList<Integer> avgSnoreVolumeAra = new ArrayList<Integer>();

        ArrayList<Integer> startTimeDiff = new ArrayList<Integer>();
        ArrayList<Integer> endTimeDiff = new ArrayList<Integer>();

        ArrayList<Double> startTimeSDAra = new ArrayList<Double>();
        ArrayList<Double> endTimeSDAra = new ArrayList<Double>();

        ArrayList<Integer> arousalTimeAra = new ArrayList<Integer>();
        ArrayList<Integer> arousalCountAra = new ArrayList<Integer>();
        ArrayList<Integer> sleepOnsetLatencyAra = new ArrayList<Integer>();

        // Reset to Long.MAX_VALUE at each day change so the first record of a day sets the
        // start-time difference.
        long startTimeBase = Long.MAX_VALUE;
        double startTimeSD = 0, endTimeSD = 0;
        float sleepEfficiency = -1;
        int before = 1;
        int recordCount = 0;
        int minuteCount = 0;
        int startTimeMinuteSum = 0;
        int startTimeDiffD = 0;
        int endTimeMinuteSum = 0;
        int endTimeDiffD = 0;
        int maxSnoreVolume = 0;
        int avgSnoreVolume = 0;
        int arousalTimeD = 0;
        long bedTime = 0;
        long sleepTime = 0;
        long smallSnore = 0;
        long middleSnore = 0;
        long bigSnore = 0;
        int arousalCountD = -1;
        int fallingAsleepMinutes = -1;
        int fallingAsleepCount = 0;
        int sleepEfficiencyCount = 0;
        int snoreCount = 0;
        // Example: with records ending on days 5, 5 and 7, days 1 to 4 get placeholders, day 5 is
        // flushed when the day-7 record arrives, day 6 gets a placeholder, and day 7 is flushed
        // after the last record, followed by padding to month end.
        for(int i =0; i<targetTrackingDataList.size(); i++) {
            TrackingData trackingData = targetTrackingDataList.get(i);
            DateTime dtt = new DateTime (trackingData.getEndDate());
            int today = dtt.getDayOfMonth();
            // For the first record the comparison is with itself, so no flush happens before
            // anything has been accumulated.
            if(today != (i == 0 ? today : before)) {
                minuteCount++;
                startTimeMinuteSum += startTimeDiffD * startTimeDiffD;
                // Running root mean square of the daily start-time differences over the days
                // flushed so far; days without records reuse the last value.
                startTimeSD = Math.sqrt(startTimeMinuteSum/(double)minuteCount);

                endTimeMinuteSum += endTimeDiffD * endTimeDiffD;
                endTimeSD = Math.sqrt(endTimeMinuteSum/(double)minuteCount);

                bedTimeAra.add(bedTime);
                sleepTimeAra.add(sleepTime);
                // Days without measured sleep keep -1 as efficiency because the divisor is at
                // least 1.
                sleepEfficiencyAra.add(sleepEfficiency / Math.max(sleepEfficiencyCount, 1));
                snoreTimeAra.add(smallSnore+middleSnore+bigSnore);
                smallSnoreTimeAra.add(smallSnore);
                middleSnoreTimeAra.add(middleSnore);
                bigSnoreTimeAra.add(bigSnore);
                maxSnoreVolumeAra.add(maxSnoreVolume);
                avgSnoreVolumeAra.add(avgSnoreVolume/Math.max(snoreCount, 1));
                startTimeDiff.add(startTimeDiffD);
                endTimeDiff.add(endTimeDiffD);
                startTimeSDAra.add(startTimeSD);
                endTimeSDAra.add(endTimeSD);
                arousalTimeAra.add(arousalTimeD);
                arousalCountAra.add(arousalCountD);
                // Average onset latency in minutes for the day, or -1 when no record of the day
                // had a usable onset.
                sleepOnsetLatencyAra.add(fallingAsleepMinutes == -1 ? -1 : fallingAsleepMinutes / fallingAsleepCount);
                startdDay++;

                //集計リセット
                startTimeBase = Long.MAX_VALUE;
                sleepEfficiency = -1;
                startTimeDiffD = 0;
                recordCount = 0;
                avgSnoreVolume = 0;
                arousalTimeD = 0;
                maxSnoreVolume = 0;
                bedTime = 0;
                sleepTime = 0;
                smallSnore = 0;
                middleSnore = 0;
                bigSnore = 0;
                arousalCountD = -1;
                fallingAsleepMinutes = -1;
                fallingAsleepCount = 0;
                sleepEfficiencyCount = 0;
                snoreCount = 0;
            }
            before = today;

            // Appends placeholders for days between the last flushed day and this record's day.
            if(before > startdDay){
                while(before > startdDay) {
                    //記録のない日をとばす
                    bedTimeAra.add(0L);
                    sleepTimeAra.add(0L);
                    sleepEfficiencyAra.add(-1f);
                    snoreTimeAra.add(0L);
                    smallSnoreTimeAra.add(0L);
                    middleSnoreTimeAra.add(0L);
                    bigSnoreTimeAra.add(0L);
                    maxSnoreVolumeAra.add(-1);
                    avgSnoreVolumeAra.add(-1);
                    startTimeDiff.add(0);
                    endTimeDiff.add(0);
                    arousalTimeAra.add(-1);
                    arousalCountAra.add(-1);
                    sleepOnsetLatencyAra.add(-1);
                    startTimeSDAra.add(startTimeSD);
                    endTimeSDAra.add(endTimeSD);
                    startdDay++;
                }
            }
            // Bed time is summed for every record, including ones whose sleep time was not
            // measured.
            bedTime += trackingData.getEndDate() - trackingData.getStartDate();
            if(trackingData.getSleepTime() != -1){
                sleepTime += trackingData.getSleepTime();
                if(sleepEfficiency == -1) sleepEfficiency = 0;
                sleepEfficiency += trackingData.getSleepEfficiency();
                sleepEfficiencyCount++;
            }

            if(trackingData.realArousalCount != -1){
                arousalTimeD += trackingData.realArousalCount;
                if(arousalCountD == -1) arousalCountD = 0;
                arousalCountD += trackingData.arousalCount;
            }

            if(trackingData.getFallingAsleep() != -1 &&
                    trackingData.fallingAsleepDuration < 3600000) {
                if(fallingAsleepMinutes == -1) fallingAsleepMinutes = 0;
                fallingAsleepMinutes += trackingData.fallingAsleepDuration/60000;
                fallingAsleepCount++;
            }
            //いびきの計測値を加算
            if(trackingData.snore != null){
                smallSnore += trackingData.snore.small_volume_time;
                middleSnore += trackingData.snore.mid_volume_time;
                bigSnore += trackingData.snore.big_volume_time;
                avgSnoreVolume += trackingData.snore.avg_volume;
                maxSnoreVolume = Math.max(maxSnoreVolume, trackingData.snore.max_volume);
                snoreCount++;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(trackingData.start_date);
            int time = cal.get(Calendar.HOUR_OF_DAY) * 60+cal.get(Calendar.MINUTE);
            // Times before noon are shifted by 1440 so a start after midnight compares correctly
            // with an average bedtime before midnight.
            if(time / 60 < 12) time += 1440;
            int avgTime = d.startTime / 60 < 12 ? d.startTime + 1440 : d.startTime;
            // d.startTime is the same for every record, so only the first record after a reset
            // passes this test and sets the day's start difference.
            if(d.startTime < startTimeBase) {
                startTimeBase = d.startTime; //その日の最初の記録だけ平均との差を取る
                startTimeDiffD = time-avgTime;
            }

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(trackingData.end_date);
            // End difference uses minutes of day without the noon shift and is overwritten by each
            // record, so the day keeps the value from its last record.
            endTimeDiffD = cal2.get(Calendar.HOUR_OF_DAY) * 60+cal2.get(Calendar.MINUTE) - d.endTime;
            recordCount++;

            //一番後ろまで行っちゃったら
            if(i == targetTrackingDataList.size()-1){
                // Flushes the final day, since no later record will trigger a day change.
                minuteCount++;
                startTimeMinuteSum += startTimeDiffD * startTimeDiffD;
                startTimeSD = Math.sqrt(startTimeMinuteSum/(double)minuteCount);

                endTimeMinuteSum += endTimeDiffD * endTimeDiffD;
                endTimeSD = Math.sqrt(endTimeMinuteSum/(double)minuteCount);

                bedTimeAra.add(bedTime);
                sleepTimeAra.add(sleepTime);
                sleepEfficiencyAra.add(sleepEfficiency / Math.max(sleepEfficiencyCount, 1));
                snoreTimeAra.add(smallSnore+middleSnore+bigSnore);
                smallSnoreTimeAra.add(smallSnore);
                middleSnoreTimeAra.add(middleSnore);
                bigSnoreTimeAra.add(bigSnore);
                maxSnoreVolumeAra.add(maxSnoreVolume);
                avgSnoreVolumeAra.add(avgSnoreVolume/Math.max(snoreCount, 1));
                startTimeDiff.add(startTimeDiffD);
                endTimeDiff.add(endTimeDiffD);
                startTimeSDAra.add(startTimeSD);
                endTimeSDAra.add(endTimeSD);
                arousalTimeAra.add(arousalTimeD);
                arousalCountAra.add(arousalCountD);
                sleepOnsetLatencyAra.add(fallingAsleepMinutes == -1 ? -1 : fallingAsleepMinutes / fallingAsleepCount);
                startdDay++;

                //月末まで記録のない日を埋める
                while(startdDay <= daysOfThisMonth) {
                    // Days after the last record are filled until the list length reaches the
                    // number of days in the month.
                    bedTimeAra.add(0L);
                    sleepTimeAra.add(0L);
                    sleepEfficiencyAra.add(-1f);
                    snoreTimeAra.add(0L);
                    smallSnoreTimeAra.add(0L);
                    middleSnoreTimeAra.add(0L);
                    bigSnoreTimeAra.add(0L);
                    maxSnoreVolumeAra.add(-1);
                    avgSnoreVolumeAra.add(-1);
                    startTimeDiff.add(0);
                    endTimeDiff.add(0);
                    startTimeSDAra.add(startTimeSD);
                    endTimeSDAra.add(endTimeSD);
                    arousalTimeAra.add(-1);
                    arousalCountAra.add(-1);
                    sleepOnsetLatencyAra.add(-1);
                    startdDay++;
                }
            }
        }

        // With an empty list the loop above appends nothing, so every day of the month gets a
        // placeholder and both deviations are 0.
        if(targetTrackingDataList.size() == 0){
            int _startdDay = 0;
            while(_startdDay < daysOfThisMonth){
                //記録のない日をとばす
                bedTimeAra.add(0L);
                sleepTimeAra.add(0L);
                sleepEfficiencyAra.add(-1f);
                snoreTimeAra.add(0L);
                smallSnoreTimeAra.add(0L);
                middleSnoreTimeAra.add(0L);
                bigSnoreTimeAra.add(0L);
                maxSnoreVolumeAra.add(-1);
                avgSnoreVolumeAra.add(-1);
                startTimeDiff.add(0);
                endTimeDiff.add(0);
                startTimeSDAra.add(0d);
                endTimeSDAra.add(0d);
                arousalTimeAra.add(-1);
                arousalCountAra.add(-1);
                sleepOnsetLatencyAra.add(-1);
                _startdDay++;
            }
        }

        // The lists replace any lists d already held.
        d.bedTimeThisMonthList = bedTimeAra;
        d.sleepTimeThisMonthList = sleepTimeAra;
        d.sleepEfficiencyThisMonthList = sleepEfficiencyAra;
        d.snoreTimeThisMonthList = snoreTimeAra;
        d.smallSnoreTimeThisMonthList = smallSnoreTimeAra;
        d.midSnoreTimeThisMonthList = middleSnoreTimeAra;
        d.bigSnoreTimeThisMonthList = bigSnoreTimeAra;
        d.maxSnoreVolThisMonthList = maxSnoreVolumeAra;
        d.avgSnoreVolThisMonthList = avgSnoreVolumeAra;
        d.startTimeDifFromAvgList = startTimeDiff;
        d.endTimeDifFromAvgList = endTimeDiff;
        d.startTimeSDList = startTimeSDAra;
        d.endTimeSDList = endTimeSDAra;
        d.arousalTimeList = arousalTimeAra;
        d.arousalCountList = arousalCountAra;
        d.sleepOnsetLatencyList = sleepOnsetLatencyAra;

        return d;
    }

    /**
     * 統計情報サンプルデータ取得
     */
    public static StatisticsData getSampleStatisticsData() {
        // Returns demo statistics made from random values for 30 days, with bed, sleep and snore
        // lists in milliseconds and averages in minutes, so the report can be shown without
        // recorded data.
        StatisticsData data = new StatisticsData();

        data.isExistSleepData = true;
        data.isExistSnoreData = true;


        int dayNum = 30;
        Random random = new Random();
        // Each call uses a new Random, so the sample values differ every time.
        data.bodyMovement = 100000 + random.nextInt(100000);
        data.afterAlarmTime = random.nextInt(20);
        data.alarmTime = 450;
        data.snoozeCount = random.nextInt(2);
        data.avgSnoreVol = 30 + random.nextInt(20);
        data.maxSnoreVol = 50 + random.nextInt(50);
        //観察記録
        data.countBySelfRate = new int[] {
                1,
                2,
                2,
                8,
                10,
                7
        };
        //観察記録
        data.startTimeBySelfRate = new long[] {
                5,
                60 + 8,
                30 + 1,
                10,
                5,
                23 * 60 + 50
        };
        //観察記録
        data.endTimeBySelfRate = new long[] {
                420,
                390 + 1,
                400 + 5,
                420 + 13,
                390 + 60,
                420 + 59
        };
        //観察記録（ミリ秒）
        data.bedTimeBySelfRate = new long[] {
                (data.endTimeBySelfRate[0] - data.startTimeBySelfRate[0]) * 60 * 1000,
                (data.endTimeBySelfRate[1] - data.startTimeBySelfRate[1]) * 60 * 1000,
                (data.endTimeBySelfRate[2] - data.startTimeBySelfRate[2]) * 60 * 1000,
                (data.endTimeBySelfRate[3] - data.startTimeBySelfRate[3]) * 60 * 1000,
                (data.endTimeBySelfRate[4] - data.startTimeBySelfRate[4]) * 60 * 1000,
                (data.endTimeBySelfRate[5] + 1440 - data.startTimeBySelfRate[5]) * 60 * 1000
        };
        long bedTimeSum = 0;
        for (int i = 0; i < dayNum; i++) {
            // Bed time per day between 420 and 479 minutes, stored in milliseconds while the sum
            // is kept in minutes.
            long bedTime = 420 + random.nextInt(60);
            data.bedTimeThisMonthList.add(bedTime * 60 * 1000);
            bedTimeSum += bedTime;
        }
        // Divides by 30, matching dayNum.
        data.bedTime = bedTimeSum / 30;
        // Start minute between 1410 and 1469, so it can pass midnight; e.g. 1450 wraps to 10, i.e.
        // 00:10.
        long startMinute = 23 * 60 + 30 + random.nextInt(60);
        data.startTime = (int) (startMinute >= 1440 ? startMinute - 1440 : startMinute);
        long endMinute = data.startTime + data.bedTime;
        data.endTime = (int) (endMinute >= 1440 ? endMinute - 1440 : endMinute);

        int arousalCountMonthSum = 0;
        long sleepMonthSum = 0;
        int arousalTimeMonthSum = 0;
        for (int i = 0; i < dayNum; i++) {
            int arousalSec = random.nextInt(60);
            arousalTimeMonthSum += arousalSec;
            data.arousalTimeList.add(arousalSec);
            // Sleep time is bed time minus arousalSec minutes in milliseconds, so the onset
            // latency added below for the same day equals arousalSec.
            long sleepTime = data.bedTimeThisMonthList.get(i) - arousalSec * 60 * 1000;
            data.sleepTimeThisMonthList.add(sleepTime);
            sleepMonthSum += sleepTime;
            int arousalCount = random.nextInt(10);
            data.arousalCountList.add(arousalCount);
            arousalCountMonthSum += arousalCount;

            data.sleepOnsetLatencyList.add((int) ((data.bedTimeThisMonthList.get(i) - data.sleepTimeThisMonthList.get(i)) / 1000 / 60));
        }
        data.sleepTime = sleepMonthSum/1000/60/30;

        // Because each day's sleep is bed minus arousalSec minutes, this difference is close to
        // the average of arousalSec, apart from integer truncation.
        data.sleepOnsetLatency = (int) (data.bedTime - data.sleepTime);
        data.fallingASleepTime = data.startTime + data.sleepOnsetLatency;
        if (data.fallingASleepTime >= 1440) {
            data.fallingASleepTime -= 1440;
        }
        data.arousalTime = arousalTimeMonthSum / 30;
        data.arousalCount = BigDecimal.valueOf((float) arousalCountMonthSum / 30f).setScale(2, RoundingMode.HALF_UP).floatValue();
        float snoreRateTotal = 0;
        float efficiencyTotal = 0;
        for (int i = 0; i < dayNum; i++) {
            long bedTime = data.bedTimeThisMonthList.get(i);
            // Efficiency per day as a percentage of bed time, e.g. 450 minutes sleep of 470
            // minutes in bed gives about 95.7.
            float efficiency = (float) data.sleepTimeThisMonthList.get(i)/(float) bedTime * 100f;
            data.sleepEfficiencyThisMonthList.add(efficiency);
            efficiencyTotal += efficiency;
        }
        data.sleepEfficiency = (int) (efficiencyTotal/ 30f);
        long sleepCountAll = 0;
        for (int i = 0; i < dayNum; i++) {
            // Snore time per day is split into three volume bands; their sum, in minutes, feeds
            // the average snore time.
            long smallSnore = random.nextInt(60);
            data.smallSnoreTimeThisMonthList.add(smallSnore * 60 * 1000);
            long middleSnore = random.nextInt(50);
            data.midSnoreTimeThisMonthList.add(middleSnore * 60 * 1000);
            long bigSnore = random.nextInt(10);
            data.bigSnoreTimeThisMonthList.add(bigSnore * 60 * 1000);
            sleepCountAll += (smallSnore + middleSnore + bigSnore);
            data.snoreTimeThisMonthList.add((smallSnore + middleSnore + bigSnore) * 60 * 1000);
        }
        data.snoreTime = sleepCountAll / 30;
        for (int i = 0; i < dayNum; i++) {
            long bedTime = data.bedTimeThisMonthList.get(i);
            long snoreTime = data.smallSnoreTimeThisMonthList.get(i) + data.midSnoreTimeThisMonthList.get(i) + data.bigSnoreTimeThisMonthList.get(i);
            float snoreRate = (float) snoreTime/(float) bedTime * 100f;
            snoreRateTotal += snoreRate;
        }
        data.snoreRate = (int) (snoreRateTotal/ 30f);

        for (int i = 0; i < dayNum; i++) {
            // The average volume is capped at the maximum volume so the sample never shows an
            // average above the peak.
            int maxVol = random.nextInt(100);
            int avgVol = random.nextInt(60);
            avgVol = Math.min(maxVol, avgVol);
            data.maxSnoreVolThisMonthList.add(maxVol);
            data.avgSnoreVolThisMonthList.add(avgVol);
        }

        ArrayList<Integer> startTimeDiff = new ArrayList<Integer>();
        ArrayList<Integer> endTimeDiff = new ArrayList<Integer>();
        ArrayList<Double> sdStart = new ArrayList<Double>();
        ArrayList<Double> sdEnd = new ArrayList<Double>();
        for (int i = 0; i < dayNum; i++) {
            DateTime today = new DateTime();
            // Each sample day starts at the average start minute shifted by a random amount from
            // -20 to +19 minutes, on a date counted back from today.
            DateTime dt = today.minusDays(dayNum+1-i).withMillisOfDay(0).plusMillis(data.startTime * 60 * 1000 + random.nextInt(40) * 60 * 1000 - (20 * 60 * 1000));
            DateTime dateEnd = dt.plusMillis(data.bedTimeThisMonthList.get(i).intValue());
            int startTime = data.startTime >= 60 * 12 ? data.startTime : data.startTime + 1440;
            int alarmTime = dateEnd.getMinuteOfDay();
            int earlyTime = dt.getMinuteOfDay() >= 60 * 12 ? dt.getMinuteOfDay() : dt.getMinuteOfDay() + 1440;
            // The difference is average minus actual on the noon-shifted scale, e.g. an average of
            // 1450 and an actual start of 1440 gives 10.
            int diff = startTime - earlyTime;
            startTimeDiff.add(diff);
            int endDiff = data.endTime -alarmTime;
            endTimeDiff.add(endDiff);
            // Each deviation entry is the absolute value of that day's difference.
            sdStart.add(Math.sqrt(diff*diff));
            sdEnd.add(Math.sqrt(endDiff*endDiff));
        }
        data.startTimeDifFromAvgList = startTimeDiff;
        data.endTimeDifFromAvgList = endTimeDiff;
        data.startTimeSDList = sdStart;
        data.endTimeSDList = sdEnd;

        return data;
    }

    /**
     * Returns the trial days left, which is 60 minus the whole days since the account creation
     * day, or the days until a fixed calendar date in the call when that is larger.
     */
    public static int getTrialLeftDays(Context context){
        long accDate = CommonUtil.getAccountCreateDate(context);
        DateTime today = new DateTime().withMillisOfDay(0);
        DateTime codeStartDate = new DateTime(accDate).withMillisOfDay(0);
        // Positive before the fixed date, 0 on it and negative after it, so after that date only
        // the account-based count matters.
        int buildCodeDiff = Days.daysBetween(today, new DateTime().withDate(2023, 5, 7).withMillisOfDay(0)).getDays();
        // Example: an account created 10 days ago gives 60 - 10 = 50; on day 60 the result is 0,
        // still counted as available.
        return Math.max(buildCodeDiff, statisticsTrialperiodDays - Days.daysBetween(codeStartDate, today).getDays());
    }

    public static boolean isStatisticsAvailable(Context context) {
        // Premium billing allows statistics regardless of the trial; otherwise they stay available
        // while the remaining day count is 0 or more.
        if(CommonUtil.isBillingPremium(context)) return true;
        return getTrialLeftDays(context) >= 0;
    }
}
