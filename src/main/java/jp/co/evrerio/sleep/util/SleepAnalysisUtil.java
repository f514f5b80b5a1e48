/*
 * Works out a target ("best") sleep length in minutes, turns the last 30 days of tracking records
 * into a running sleep debt, and sorts the movement of that debt over the last 15 days into one of
 * three trends. getSleepDebt and getSleepDebtAndTrend load the latest record and ask
 * getBestSleepMin for the target. getBestSleepMin either averages the bedtimes and wake times of
 * up to five recent days chosen by getTrackingDataForBest, or uses two times stored in
 * preferences. The target is then passed to getSleepDebtList, and getSleepDebtAndTrend also feeds
 * the resulting list to getSleepDebtTrend. Database reads run under the shared
 * SleepDataDatabase.lock_obj. Clock times are minutes of the day and durations are milliseconds.
 */
package jp.co.evrerio.sleep.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.sleepanalysis.SleepDebt;
import jp.co.evrerio.sleep.tracking.TrackingData;

import kotlin.Pair;

import org.joda.time.DateTime;

/**
 * SleepAnalysisUtil.java
 * スリープ情報分析ユーティリティクラス
 */
public class SleepAnalysisUtil {

    private static final String sleepAnalysisBestInavalidValue = "SleepAnalysis:Sleep best is invalid value.";

    public static class SleepAnalysisException extends Exception {
        private static final long serialVersionUID = 1L;

        /**
         * With no argument, the fixed invalid-best message is used.
         */
        public SleepAnalysisException() {
            super(sleepAnalysisBestInavalidValue);
        }

        public SleepAnalysisException(String message) {
            super(message);
        }
    }

    /**
     * ベストの算出に使用するデータ
     * ユニークな日付の計5日分のデータを抽出する（同じ日付の場合はスリープ時間が長いデータを採用）
     */
    public static List<TrackingData> getTrackingDataForBest(Context context) {
        List<TrackingData> resultList = new ArrayList<>();
        DateTime beforeDt = null;
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(context);
            // The query bound starts at the largest long. After each record it moves to that
            // record's end time, so each pass queries again from the last record taken, and only
            // the first record of each result is used.
            long startDate = Long.MAX_VALUE;
            boolean isLoop = true;
            while (isLoop) {
                // ベスト算出のデータが取得できない場合は終了
                List<TrackingData> trackingDataList = db.getTrackingDataListSelfRate4or5(startDate);
                if (trackingDataList == null || trackingDataList.isEmpty()) {
                    isLoop = false;
                    break;
                }

                TrackingData trackingData = trackingDataList.get(0);
                if (resultList.size() > 0) {
                    // Records are compared by the midnight of their end time, so two sessions
                    // ending on the same calendar day compete for one slot.
                    DateTime convertDt = new DateTime(trackingData.getEndDate()).withMillisOfDay(0);
                    if (convertDt.isEqual(beforeDt)) {
                        // 取得したもうデータの日付と算出済みの日付が同じ場合、どちらのトラッキングデータのスリープ時間が長いか判定する
                        // 前者が長い場合、リストを置き換える
                        long beforeTime = trackingData.getEndDate() - trackingData.getStartDate();
                        TrackingData oldTrackingData = resultList.get(resultList.size() - 1);
                        long alreadyTime = oldTrackingData.getEndDate() - oldTrackingData.getStartDate();
                        // On a tie the record already kept stays, and beforeDt is left as it is
                        // because the day has not changed.
                        if (beforeTime > alreadyTime) {
                            resultList.remove(resultList.size() - 1);
                            resultList.add(trackingData);
                        }
                    } else {
                        // 日付が異なる場合は、リストの末尾に追加
                        resultList.add(trackingData);
                        beforeDt = convertDt;
                    }
                } else {
                    // リストが空の場合、先頭のデータをリストに追加
                    resultList.add(trackingData);
                    beforeDt = new DateTime(trackingData.getEndDate()).withMillisOfDay(0);
                }
                startDate = trackingData.getEndDate();
                // Five distinct days are wanted, so the loop runs until a sixth day is appended
                // and then drops it. For example, end days D1, D1, D2, D3, D4, D5, D6 give the
                // longer D1 record, then D2 to D5. With fewer days, the loop ends on an empty
                // query result with fewer than five entries.
                if (resultList.size() < 6) {
                    continue;
                }
                resultList.remove(5);
                isLoop = false;
                break;
            }
        }
        return resultList;
    }

    /**
     * 標準偏差を求める
     *
     * @param trackingDataList トラッキングデータ
     * @return 標準偏差情報 List<Double>
     * List.get(0):就寝時刻平均値
     * List.get(1):起床時刻平均値
     * List.get(2):睡眠時間平均値
     * List.get(3):就寝時刻標準偏差
     * List.get(4):起床時刻標準偏差
     */
    public static List<Double> getStandardDeviation(List<TrackingData> trackingDataList) {

        List<Double> dataList = new ArrayList<Double>();

        Calendar calendarStart;
        Calendar calendarEnd;

        // The averages divide by this count, so the list must not be empty; getBestSleepMin checks
        // this before calling.
        int sizeCount = trackingDataList.size();
        int allStartTimeSec = 0;
        int allEndTimeSec = 0;
        for (TrackingData trackingData : trackingDataList) {
            calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(trackingData.getStartDate());
            calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(trackingData.getEndDate());

            // 合計時間(分)
            int startTime = (calendarStart.get(Calendar.HOUR_OF_DAY) < 12 ?
                    calendarStart.get(Calendar.HOUR_OF_DAY) + 24 : calendarStart.get(Calendar.HOUR_OF_DAY)) * 60
                    + calendarStart.get(Calendar.MINUTE);
            // Start hours before noon are moved to 24–35 so that a bedtime after midnight stays
            // next to evening ones. For example, 23:00 gives 1380 and 01:00 gives 1500, which
            // average to 1440 instead of 720. Wake times are taken as plain minutes of the day.
            allStartTimeSec += startTime;
            allEndTimeSec += calendarEnd.get(Calendar.HOUR_OF_DAY) * 60 + calendarEnd.get(Calendar.MINUTE);
        }

        // 平均時分(分)
        int averageStartTime = allStartTimeSec / sizeCount;
        // 0 時超えの場合1440引いた値を就寝時刻平均値とする
        dataList.add((double) ((averageStartTime / 60) >= 24 ? averageStartTime - 1440 : averageStartTime)); // 就寝時刻平均値

        // Integer division cuts both averages to whole minutes. The start average added above
        // drops 1440 once it reaches 24:00 or later, so 1440 is reported as 0.
        int averageEndTime = allEndTimeSec / sizeCount;
        dataList.add((double) averageEndTime); // 起床時刻平均値

        // Sleep length uses the start average before that wrap, and a negative result wraps by one
        // day. For example, a start of 1380 (23:00) and a wake of 420 (07:00) give 420 - 1380 =
        // -960, plus 1440 = 480 minutes.
        long sleepTime = averageEndTime - averageStartTime;
        if (sleepTime < 0) {
            sleepTime = sleepTime + 1440;
        }
        dataList.add((double) sleepTime); // 平均睡眠時間(分)

        // 偏差平方
        int allStartDeviationSquareSec = 0;
        int allEndDeviationSquareSec = 0;
        for (TrackingData trackingData : trackingDataList) {
            calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(trackingData.getStartDate());

            // 合計時間(分)
            int startTime = (calendarStart.get(Calendar.HOUR_OF_DAY) < 12 ?
                    calendarStart.get(Calendar.HOUR_OF_DAY) + 24 : calendarStart.get(Calendar.HOUR_OF_DAY)) * 60
                    + calendarStart.get(Calendar.MINUTE);
            // Deviations use the same shifted scale as the average, so 01:00 counts as 60 minutes
            // from a 24:00 average, not 1380.
            int startMm = startTime - averageStartTime;
            allStartDeviationSquareSec += startMm * startMm;

            calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(trackingData.getEndDate());
            int endMm = calendarEnd.get(Calendar.HOUR_OF_DAY) * 60 + calendarEnd.get(Calendar.MINUTE) - averageEndTime;
            allEndDeviationSquareSec += endMm * endMm;
        }

        // Dividing by the count rather than count minus one gives the population standard
        // deviation, in minutes.
        double startStDe = Math.sqrt(((double) allStartDeviationSquareSec) / sizeCount);
        double endStDe = Math.sqrt(((double) allEndDeviationSquareSec) / sizeCount);

        dataList.add(startStDe);    // 就寝時刻標準偏差
        dataList.add(endStDe);        // 起床時刻標準偏差

        return dataList;
    }

    /**
     * 睡眠負債を取得
     */
    public static int getSleepDebt(Context context) {
        int ret;

        // ベストを取得する
        List<TrackingData> trackingDataList;
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(context);
            // Only element 0 of this result is used: its end time fixes the last day of the 30-day
            // window.
            trackingDataList = db.getTrackingDataLast();
        }

        int best = getBestSleepMin(context, trackingDataList);
        // -1 means no target length could be found, and it is passed straight back.
        if (best == -1) {
            ret = -1;
            return ret;
        }

        // 睡眠負債を取得する
        List<SleepDebt> list = getSleepDebtList(context, best, trackingDataList.get(0).getEndDate());
        // The debt on the last day in the list is the current debt, and an empty list gives 0; the
        // milliseconds are then cut to whole minutes by integer division.
        ret = list.size() > 0 ? list.get(list.size() - 1).sleepDebtMillis : 0;
        ret /= 60000;

        return ret;
    }

    /**
     * 睡眠負債と蓄積状況を取得
     *
     * @param context コンテキスト
     * @return 睡眠負債(Pair.first)、蓄積状況(Pair.second)
     */
    public static Pair<Integer, Integer> getSleepDebtAndTrend(Context context) {
        int sleepDebt;
        int trend;

        // ベストを取得する
        List<TrackingData> trackingDataList;
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(context);
            trackingDataList = db.getTrackingDataLast();
        }

        int best = getBestSleepMin(context, trackingDataList);
        if (best == -1) {
            return new Pair<Integer, Integer>(-1, -1);
        }
        // The debt list and the trend both use this end time, so their 30-day windows match.
        long nightStartTime = trackingDataList.get(0).getEndDate();
        // 睡眠負債を取得する
        List<SleepDebt> sumList = getSleepDebtList(context, best, nightStartTime);
        sleepDebt = sumList.size() > 0 ? sumList.get(sumList.size() - 1).sleepDebtMillis : 0;
        sleepDebt /= 60000;

        // 蓄積状況を取得する
        trend = getSleepDebtTrend(sumList, best, nightStartTime);

        return new Pair<Integer, Integer>(sleepDebt, trend);
    }

    /**
     * Returns the target sleep length in minutes. It returns -1 when there is no latest record, or
     * when there are neither averages nor both stored times.
     */
    private static int getBestSleepMin(Context context, List<TrackingData> trackingDataList) {
        int best = -1;

        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
        // The flag defaults to true, so averaged times are preferred unless it is turned off; the
        // stored times default to -1, meaning not set.
        boolean bestUseAppKey = pref.getBoolean("sleep_analysis_best_use_app_key", true);
        int keyStartTime = pref.getInt("sleep_analysis_best_start_key", -1);
        int keyEndTime = pref.getInt("sleep_analysis_best_end_key", -1);

        // The averages are computed before the checks below, so this database read happens even
        // when the method then returns -1.
        List<TrackingData> trackingDataForBestList = getTrackingDataForBest(context);

        int averageStartTime = -1;
        int averageEndTime = -1;

        // ベスト算出対象のトラッキングデータが存在する場合は平均値を求める
        if (!trackingDataForBestList.isEmpty()) {
            List<Double> deviationList = getStandardDeviation(trackingDataForBestList);
            averageStartTime = (int) deviationList.get(0).doubleValue();
            averageEndTime = (int) deviationList.get(1).doubleValue();
        }

        // トラッキングデータが存在しない場合はベスト値を算出しない
        if (trackingDataList == null || trackingDataList.size() == 0) {
            return best;
        }

        // ベスト算出対象のトラッキングデータが存在しない、かつキー値が設定されていない場合ベスト値を算出しない
        if (trackingDataForBestList.isEmpty() && (keyStartTime == -1 || keyEndTime == -1)) {
            return best;
        }

        int startTime;
        int endTime;
        // ベスト値 = アプリ算出を使用し平均値がある場合は平均値、それ以外はキー値
        if (bestUseAppKey && averageStartTime != -1 && averageEndTime != -1) {
            startTime = averageStartTime;
            endTime = averageEndTime;
        } else {
            startTime = keyStartTime;
            endTime = keyEndTime;
        }

        if (startTime != -1 && endTime != -1) {
            // The target is wake time minus bedtime in minutes, wrapped by one day. An average
            // bedtime of 30 (00:30) with a wake of 420 gives 390, while 1380 (23:00) with 420
            // gives -960 + 1440 = 480.
            best = endTime - startTime;
            if (best < 0) {
                best = best + 1440;
            }
        }

        return best;
    }

    private static List<SleepDebt> getSleepDebtList(Context context, int best, long nightStartTime) {
        // Midnight 29 days before the night's day, so the window holds 30 calendar days including
        // that day.
        long startTime = new DateTime(nightStartTime).minusDays(29).withMillisOfDay(0).getMillis();

        // 本日を含む30日分のトラッキングデータを取得する
        List<TrackingData> trackingDataList;
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(context);
            trackingDataList = db.getTrackingDataListRangeActiveOnly(startTime, nightStartTime + 1, true, false);
        }

        // ベストとトラッキングデータから睡眠負債と失われた睡眠を算出する
        List<SleepDebt> sumList = new ArrayList<SleepDebt>();
        DateTime currentDateTime = new DateTime();
        int currentYear = -1;
        int currentDayOfYear = -1;
        long sleepMillis = 0;   // 睡眠時間

        // Consecutive records whose end times fall on the same calendar day are summed into one
        // SleepDebt entry for that day. A new day closes the previous entry, and the last record
        // closes the final one.
        for (int i = 0; i < trackingDataList.size(); i++) {
            TrackingData trackingData = trackingDataList.get(i);
            DateTime dateTime = new DateTime(trackingData.getEndDate()).withMillisOfDay(0);

            // -1 in both fields marks that no day has been opened yet.
            if (currentYear == -1 && currentDayOfYear == -1) {
                // 睡眠時間を設定する
                sleepMillis = trackingData.getEndDate() - trackingData.getStartDate();
                currentYear = dateTime.getYear();
                currentDayOfYear = dateTime.getDayOfYear();
                currentDateTime = dateTime;
            } else if (currentYear != dateTime.getYear() || currentDayOfYear != dateTime.getDayOfYear()) {
                // The summed milliseconds are cast to int here, and SleepDebt receives the day,
                // that sum and the target.
                SleepDebt sleepDebt = new SleepDebt(currentDateTime, (int) sleepMillis, best);
                sumList.add(sleepDebt);

                // 睡眠時間を設定する
                sleepMillis = trackingData.getEndDate() - trackingData.getStartDate();
                currentYear = dateTime.getYear();
                currentDayOfYear = dateTime.getDayOfYear();
                currentDateTime = dateTime;
            } else {
                // 同じ日付のトラッキングデータは加算する
                sleepMillis += trackingData.getEndDate() - trackingData.getStartDate();
            }
            if (i == trackingDataList.size() - 1) {
                SleepDebt sleepDebt = new SleepDebt(currentDateTime, (int) sleepMillis, best);
                sumList.add(sleepDebt);
            }
        }

        int beforeDay = 0;
        for (int i = 0; i < sumList.size(); i++) {
            SleepDebt sleepDebt = sumList.get(i);
            // The day's balance is the target in milliseconds minus the sleep cut to whole
            // seconds; a positive value is a shortfall and a negative value is extra sleep.
            int subMillis = (best * 60000) - (sleepDebt.sleepMillis / 1000 * 1000);
            if (subMillis < 0) {
                // Extra sleep repays debt carried from earlier days. When it is larger than that
                // debt, only the carried debt counts as repayment and the whole surplus is
                // recorded as overRepayment. Example with a 480-minute target: 6 h of sleep adds
                // 7,200,000 ms of debt. 9 h the next day repays 3,600,000 in full. 10 h the day
                // after gives -7,200,000 against 3,600,000 carried, so repayment is -3,600,000 and
                // overRepayment is -7,200,000.
                if (beforeDay >= subMillis * -1) {
                    sleepDebt.repayment = subMillis;
                } else {
                    sleepDebt.repayment = beforeDay * -1;
                    sleepDebt.overRepayment = subMillis;
                }
            } else {
                sleepDebt.shortfall = subMillis;
            }

            beforeDay += subMillis;
            // Debt never goes below zero, so surplus sleep is not banked for later days.
            if (beforeDay < 0) {
                beforeDay = 0;
            }
            sleepDebt.sleepDebtMillis = beforeDay;
            sumList.set(i, sleepDebt);
        }

        return sumList;
    }

    private static int getSleepDebtTrend(List<SleepDebt> sumList, int best, long nightStartTime) {
        int trend;

        // The window starts on the same day as in getSleepDebtList, so day i here is the i-th day
        // of that window.
        long startTime = new DateTime(nightStartTime).minusDays(29).withMillisOfDay(0).getMillis();
        DateTime startDateTime = new DateTime(startTime);

        // sumListに欠損がある日付は前日と同じ睡眠負債で補い、30日分のリストを作成する
        List<SleepDebt> sumListForTrend = new ArrayList<SleepDebt>();

        int beforeDebt = 0;
        int containsCnt = 0;
        for (int i = 0; i < 30; i++) {
            DateTime calDt = startDateTime.plusDays(i);
            // sumList is read with one cursor kept in step with the calendar, so its days must be
            // in ascending order. A day with no entry gets a filler holding the previous day's
            // debt, or 0 before the first real day.
            if (containsCnt >= sumList.size()) {
                // 前日と同じ睡眠負債をリストに追加
                SleepDebt sleepDebt = new SleepDebt(calDt, best, best);
                sleepDebt.sleepDebtMillis = beforeDebt;
                sumListForTrend.add(sleepDebt);
            } else {
                SleepDebt sleepDebt = sumList.get(containsCnt);
                if (calDt.getYear() == sleepDebt.year && calDt.getDayOfYear() == sleepDebt.dayOfYear) {
                    sumListForTrend.add(sleepDebt);
                    beforeDebt = sleepDebt.sleepDebtMillis;
                    containsCnt++;
                } else {
                    // 前日と同じ睡眠負債をリストに追加
                    SleepDebt addSleepDebt = new SleepDebt(calDt, best, best);
                    addSleepDebt.sleepDebtMillis = beforeDebt;
                    sumListForTrend.add(addSleepDebt);
                }
            }
        }

        // 最小二乗法1次のパラメータ算出（直近15日分、x = 1～15）
        double SXY = 0;
        double SY = 0;
        double n = 15;
        double x2x = 0;

        // Only the last 15 days (i = 15 to 29) enter the fit, with x = 1 to 15 and y the debt in
        // whole minutes.
        for (int i = 0; i < sumListForTrend.size(); i++) {
            int sleepDebt = sumListForTrend.get(i).sleepDebtMillis / 60000;
            if (i > 14) {
                int x = i - 14;
                SXY += x * sleepDebt;
                SY += sleepDebt;
                x2x += x * x;
            }
        }
        // SY becomes the mean debt. With x = 1 to 15, the sum of x is 120, the mean of x is 8 and
        // the sum of x squared is 1240, so the slope is (sum of xy - 120 times mean y) / (1240 -
        // 15 times 64), that is divided by 280, in minutes of debt per day.
        SY = SY / n;

        // 120.0 = xの合計、8.0 = xの平均
        double b = (SXY - (120.0 * SY)) / (x2x - n * Math.pow(8.0, 2.0));

        // With fewer than two real days the trend is always 1. Otherwise a slope within ±0.17
        // minutes per day gives 1, a larger positive slope (for example debt rising 1 minute a
        // day, b = 1) gives 0, and a larger negative slope gives 2.
        if (sumList.size() >= 2) {
            if ((b < 0.17) && (b > 0.17 * -1)) {
                // 並ぶ
                trend = 1;
            } else {
                if (b > 0) {
                    // 増加する
                    trend = 0;
                } else {
                    // 減少する
                    trend = 2;
                }
            }
        } else {
            trend = 1;
        }

        return trend;
    }

    /**
     * Debugメニュー、スリープ解析のアラーム起床
     */
    public static final String DEBUG_MENU_SLEEP_ANALYSIS_DEBUG_ON = "debug\u5168\u4ef6\u30a2\u30e9\u30fc\u30e0\u8d77\u5e8a:ON";
    public static final String DEBUG_MENU_SLEEP_ANALYSIS_DEBUG_OFF = "debug\u5168\u4ef6\u30a2\u30e9\u30fc\u30e0\u8d77\u5e8a:OFF";
    public static final String DEBUG_SLEEP_ANALYSIS_WAKEUP_WITH_ALARM = "DEBUG_SLEEP_ANALYSIS_WAKEUP_WITH_ALARM";
    public static final String ARG_KEY_INT_ARRAY = "ARG_KEY_INT_ARRAY";
    public static final String ARG_KEY_BOOLEAN = "ARG_KEY_BOOLEAN";
}
