/*
 * Estimates, stores and applies the daily time window used for automatic sleep recording.
 * setFirstSleepTimeRange averages the start and end times of recent tracking records and writes
 * them as HH:mm strings through setDefaultSleepTimeRange. When there are no records or their times
 * spread too widely, it writes the 00:00 to 07:00 defaults instead. getEvalTargetRange reads the
 * two strings back from "alarm_common_preference", falling back to the same defaults, and widens
 * the window by a margin. It then shifts the window onto concrete dates ending no later than now.
 */
package jp.co.evrerio.sleep.sleepapi

import android.content.Context
import android.text.format.DateFormat
import androidx.core.content.edit
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.util.CommonUtil
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.pow
import kotlin.math.sqrt

class SleepAPIUtils {
    companion object {
        /**
         * The two time-range keys are written by setDefaultSleepTimeRange and read by
         * getEvalTargetRange.
         */
        const val AUTO_SLEEP_TIME_RANGE_START_TIME_KEY = "auto_sleep_time_range_start_time_key"
        const val AUTO_SLEEP_TIME_RANGE_END_TIME_KEY = "auto_sleep_time_range_end_time_key"
        const val AUTO_SLEEP_LAST_RECORD_DATE_KEY = "auto_sleep_last_record_date_key"

        const val SLEEP_API_AUTO_RECORD_ACTION = "jp.co.evrerio.deepsleep.pokemedi.SLEEP_API_AUTO_RECORD_ACTION"

        fun setFirstSleepTimeRange(context: Context) {
            val pref = CommonUtil.getSharedPreferences(context, "alarm_common_preference")
            val sleepDataDB = SleepDataDatabase(context)
            // 7件の睡眠データを取得して逆順にする
            val trackingDataList = sleepDataDB.getTrackingDataListUntilLimit7().reversed()
            if (trackingDataList.isEmpty()) {
                setDefaultSleepTimeRange(context)
                return
            }
            
            // 初回の設定時に過去のデータから何時から何時を計測対象にすればいいかを推定する処理です。
            
            // メタデータを取得
            val metaDataList = trackingDataList.map { startEndData ->
                val calendar = Calendar.getInstance()

                calendar.timeInMillis = startEndData.startDate
                var start_hour = calendar.get(Calendar.HOUR_OF_DAY)
                // Starts before noon are moved past midnight, so a night crossing midnight
                // averages correctly. For example, 23:30 becomes 1410 and 00:30 becomes 1470,
                // giving a mean of 1440 instead of about 720.
                if (start_hour < 12) {
                    start_hour += 24
                }
                val start_min = calendar.get(Calendar.MINUTE)

                calendar.timeInMillis = startEndData.endDate
                // End times keep 0 to 23 hours, so each end is below 1440 minutes.
                val end_hour = calendar.get(Calendar.HOUR_OF_DAY)
                val end_min = calendar.get(Calendar.MINUTE)

                mapOf(
                    "start" to (start_hour * 60 + start_min),
                    "end" to (end_hour * 60 + end_min)
                )
            }
            
            // 開始時刻と終了時刻を分単位の数値として取得
            val starts = metaDataList.map { it["start"]!!.toLong() }
            val ends = metaDataList.map { it["end"]!!.toLong() }
            
            // 標準偏差を計算（分単位）
            val startsStd = sqrt(starts.map { (it - starts.average()).pow(2) }.average())
            val endsStd = sqrt(ends.map { (it - ends.average()).pow(2) }.average())
            
            // 開始時刻の標準偏差が1時間を超える場合はデフォルトを設定
            if (startsStd > 60) {
                setDefaultSleepTimeRange(context)
                return
            }

            // 終了時刻の標準偏差が1時間を超える場合はデフォルトを設定
            if (endsStd > 60) {
                setDefaultSleepTimeRange(context)
                return
            }
            val start = starts.average()
            val finish = ends.average()
            
            // 開始時刻と終了時刻を調整
            var startMinutes: Int = start.toInt()
            // startMinutes holds minutes of the day. Starts of 1440 or more go back to 0 to 23 hours
            // so that withHourOfDay accepts them.
            if (start / 60 >= 24){
                // For example, a mean of 1470.5 truncates to 1470 and becomes 30, which is 00:30.
                startMinutes -= 1440           // 24時間分の表記を取り除く
            }
            val finishMinutes: Int = finish.toInt()

            // Both times are built on today's date; only their hour and minute matter from here
            // on.
            var starttime = DateTime().withTimeAtStartOfDay().withHourOfDay(startMinutes / 60).withMinuteOfHour(startMinutes % 60)
            val finishTime = DateTime().withTimeAtStartOfDay().withHourOfDay(finishMinutes / 60).withMinuteOfHour(finishMinutes % 60)

            // For example, a start of 23:00 and finish of 07:00 puts the start at yesterday 23:00,
            // an 8 hour gap.
            if (starttime.isAfter(finishTime) || starttime.isEqual(finishTime)) {
                // 開始時刻が終了時刻より後の場合、開始時刻を1日前に設定
                starttime = starttime.minusDays(1)
            }
            
            // 開始時刻と終了時刻のギャップが10時間を超える場合は開始時刻を終了時刻の10時間前に調整
            val gapMillis = finishTime.millis - starttime.millis
            val maxGapMillis = 10 * 60 * 60 * 1000L // 10時間
            // Caps the window at 10 hours. For example, 19:00 to 07:00 is a 12 hour gap, so the
            // start becomes 21:00.
            val adjustedStartTime = if (gapMillis > maxGapMillis) {
                finishTime.minusHours(10)
            } else {
                starttime
            }
            
            val timeFormat = "HH:mm"
            // Only the time of day is stored, so the previous-day shift is lost and
            // getEvalTargetRange redoes it.
            val startTimeStr = DateFormat.format(timeFormat, adjustedStartTime.millis)
            val finishTimeStr = DateFormat.format(timeFormat, finishTime.millis)
            
            // 自動計算された睡眠時間範囲をデフォルトとして設定
            setDefaultSleepTimeRange(context, startTimeStr.toString(), finishTimeStr.toString())
        }

        /**
         * Both keys are written together in one edit block.
         */
        fun setDefaultSleepTimeRange(
            context: Context,
            startTime: String = "00:00",
            endTime: String = "07:00"
        ) {
            val pref = CommonUtil.getSharedPreferences(context, "alarm_common_preference")
            val timeStart = startTime // デフォルトの開始時刻
            val timeEnd = endTime // デフォルトの終了時刻

            // 初期値を設定
            pref.edit {
                putString(AUTO_SLEEP_TIME_RANGE_START_TIME_KEY, timeStart)
                putString(
                    AUTO_SLEEP_TIME_RANGE_END_TIME_KEY,
                    timeEnd
                )
            }
        }

        fun getEvalTargetRange(context: Context): StartEndDate {
            val pref = CommonUtil.getSharedPreferences(context, "alarm_common_preference")
            // These fallbacks match the defaults of setDefaultSleepTimeRange.
            val timeStartStr = pref.getString(AUTO_SLEEP_TIME_RANGE_START_TIME_KEY, "00:00")
            val timeEndStr = pref.getString(AUTO_SLEEP_TIME_RANGE_END_TIME_KEY, "07:00")
            val now = DateTime()
            val simpleDateFormat = SimpleDateFormat("HH:mm")
            // A string that fails to parse falls back to the current time, and only its hour and
            // minute are used below.
            var start = runCatching { simpleDateFormat.parse(timeStartStr) }.getOrElse { Date() }.time.let {
                DateTime(it)
            }
            var finish = runCatching { simpleDateFormat.parse(timeEndStr) }.getOrElse { Date() }.time.let {
                DateTime(it)
            }
            var starttime = DateTime().withTimeAtStartOfDay().withHourOfDay(start.hourOfDay).withMinuteOfHour(start.minuteOfHour)
            var finishTime = DateTime().withTimeAtStartOfDay().withHourOfDay(finish.hourOfDay).withMinuteOfHour(finish.minuteOfHour)
            // Same previous-day shift as in setFirstSleepTimeRange, so the finish is always after
            // the start.
            if (starttime.isAfter(finishTime) || starttime.isEqual(finishTime)) {
                // 開始時刻が終了時刻より後の場合、開始時刻を1日前に設定
                starttime = starttime.minusDays(1)
            }
            
            // 開始・終了時刻のギャップを計算
            val gapMillis = finishTime.millis - starttime.millis
            val maxGapMillis = 8 * 60 * 60 * 1000L // 8時間
            
            // ギャップが8時間以内の場合はデフォルトの2時間マージン、8時間より大きい場合は(12時間 - ギャップ)の半分
            val marginMillis = if (gapMillis > maxGapMillis) {
                val twelveHoursMillis = 12 * 60 * 60 * 1000L // 12時間
                (twelveHoursMillis - gapMillis) / 2
            } else {
                2 * 60 * 60 * 1000L // 2時間のマージン（デフォルト）
            }
            
            var startEvalTime = starttime.minus(marginMillis)
            var finishEvalTime = finishTime.plus(marginMillis)
            
            // For example, at 06:00 a 07:00 finish plus 2 hours ends at 09:00, which is later than
            // now, so the whole window moves to the previous night.
            if (finishEvalTime.isAfter(now)) {
                startEvalTime = startEvalTime.minusDays(1)
                finishEvalTime = finishEvalTime.minusDays(1)
            }

            // Returns epoch milliseconds for the start and end of the evaluation window.
            return StartEndDate(
                startEvalTime.millis,
                finishEvalTime.millis
            )
        }
    }
}
