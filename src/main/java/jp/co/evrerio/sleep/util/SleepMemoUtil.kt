/*
 * Keeps sleep-memo choices in shared preferences and turns a list of tracking records into
 * averages for the memo analysis screen. The memo set chosen for logging lives in a separate
 * preference file named "sleep_memos_direct_boot"; every other value goes in the default
 * preferences. getSleepMemoAnalysisData merges neighbouring records whose end dates fall on the
 * same day of the month into one group. It sums each group, averages across groups and converts
 * milliseconds to whole minutes. getLocalizedString reads a resource under a locale chosen by the
 * caller.
 */
package jp.co.evrerio.sleep.util

import android.content.Context
import android.content.res.Configuration
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.Locale
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.sleepmemo.SleepMemoAnalysisData
import jp.co.evrerio.sleep.tracking.TrackingData

class SleepMemoUtil {

    companion object {

        /**
         * Written with apply, so the write is asynchronous; later reads in the same process still
         * see the new set.
         */
        fun setSelectMemosForLogging(context: Context, memos: Set<String>) {
            val pref = CommonUtil.getSharedPreferences(
                context,
                "sleep_memos_direct_boot"
            )
            pref.edit().putStringSet("sleep_memo_select_sleep_memos", memos)
                .apply()
        }

        /**
         * Returns null when nothing was ever stored or after clearSelectMemosForLogging.
         */
        fun getSelectMemosForLogging(context: Context): Set<String?>? {
            val pref = CommonUtil.getSharedPreferences(
                context,
                "sleep_memos_direct_boot"
            )
            val set = pref.getStringSet("sleep_memo_select_sleep_memos", null)
            return set
        }

        fun clearSelectMemosForLogging(context: Context) {
            val pref = CommonUtil.getSharedPreferences(
                context,
                "sleep_memos_direct_boot"
            )
            pref.edit().remove("sleep_memo_select_sleep_memos").apply()
        }

        fun setLastSelectedMemo(context: Context, memoId: String?) {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            // Passing a null memoId acts like removing the key, so getLastSelectedMemo then
            // returns null.
            pref.edit().putString("sleep_memo_last_selected_memo", memoId).apply()
        }

        fun getLastSelectedMemo(context: Context): String? {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            return pref.getString("sleep_memo_last_selected_memo", null)
        }

        fun setSleepMemoAnalysisLastSampleCount(context: Context, count: Int) {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            pref.edit().putInt("sleep_memo_last_sample_count", count).apply()
        }

        fun getSleepMemoAnalysisLastSampleCount(context: Context): Int {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            // Defaults to 5 when no count has been stored.
            return pref.getInt("sleep_memo_last_sample_count", 5)
        }

        fun setSleepMemoAnalysisSelectedGraph(context: Context, index: Int) {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            pref.edit().putInt("sleep_memo_selected_graph", index).apply()
        }

        fun getSleepMemoAnalysisSelectedGraph(context: Context): Int {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            // Defaults to graph index 0.
            return pref.getInt("sleep_memo_selected_graph", 0)
        }

        fun setSleepMemoMasterTimestamp(context: Context, timestamp: Long) {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            pref.edit().putLong("sleep_memo_master_timestamp", timestamp).apply()
        }

        fun getSleepMemoMasterTimestamp(context: Context): Long {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            // A result of 0 means no timestamp has been stored.
            return pref.getLong("sleep_memo_master_timestamp", 0)
        }

        /**
         * グラフ用Listを作るためのデータ作成
         */
        fun getSleepMemoAnalysisData(context: Context, trackingDataList: List<TrackingData>): SleepMemoAnalysisData {
            // Returned as is when there are no records or when every record is skipped, so its
            // fields keep their default values.
            val result = SleepMemoAnalysisData()

            if (trackingDataList.isEmpty()) {
                return result
            }

            // These flags turn true as soon as any single record has the data, even if the group
            // it belongs to adds nothing to the averages.
            var existSnoreData = false
            // いずれかのデータで存在
            var existSleepData = false

            // 在床時間
            var t_in_bed_time_sum: Long = 0
            // Counts groups (days), not records; it is the divisor for the in-bed average.
            var t_count = 0
            var t_sleep_time_sum: Long = 0
            var snore_count = 0
            var t_snore_time_sum: Long = 0
            var t_snore_time_rate_sum = 0f
            var t_snore_small_time_sum: Long = 0
            var t_snore_mid_time_sum: Long = 0
            var t_snore_big_time_sum: Long = 0
            // Counts groups that have non-zero sleep time, and divides both the efficiency sum and
            // the sleep time sum.
            var sleep_efficiency_count = 0
            var sleep_efficiency_sum = 0f

            // Counted per record, unlike snore_count, which is counted per group; these two feed
            // the average peak volume.
            var max_snore_count = 0
            var max_snore_vol = 0

            var arousal_count = 0
            var arousal_sum = 0

            var fallingAsleep_count = 0
            var fallingAsleep_sum = 0


            // An index loop is needed because the inner loop moves i past the records it merges
            // into the current group.
            var i = 0
            while (i < trackingDataList.size) {
                val tracking_data = trackingDataList[i]

                // 開始時間が設定されてない場合は無視 開始述べされていないのは計算不能
                if (tracking_data.startDate == 0L) {
                    // i must be advanced before continue, or the loop would never end.
                    i++
                    continue
                }

                // 有効データでない場合は無視
                if (!tracking_data.isActive) {
                    i++
                    continue
                }

                // Per-group totals, reset for each group that starts at index i.
                var f_in_bed_time: Long = 0
                var f_sleep_time: Long = 0
                var f_sleep_time_rate: Long = 0
                var f_snore_time: Long = 0
                var f_snore_small_time: Long = 0
                var f_snore_mid_time: Long = 0
                var f_snore_big_time: Long = 0
                var f_snore_in_bed_time: Long = 0
                var sleep_efficiency_rate = 0f
                // Counted only after the start-date and isActive checks pass.
                t_count++
                val database = SleepDataDatabase(context)

                // 各種時間取得＝＝＝＝＝＝＝
                CommonUtil.calcArousal(tracking_data)
                // start_date・end_date・in-bed_time
                val start_date = Calendar.getInstance()
                start_date.timeInMillis = tracking_data.startDate
                val end_date = Calendar.getInstance()
                end_date.timeInMillis = tracking_data.endDate
                // In-bed time is the end time minus the start time, with no check that the end
                // comes after the start.
                f_in_bed_time += end_date.timeInMillis - start_date.timeInMillis
                // sleep_time
                if (tracking_data.sleepTime != -1L) {
                    // A sleepTime of -1 means no value. f_sleep_time_rate adds only the in-bed
                    // time of records that have sleep time, so the efficiency ratio uses matching
                    // spans.
                    f_sleep_time += tracking_data.sleepTime
                    f_sleep_time_rate += end_date.timeInMillis - start_date.timeInMillis
                    existSleepData = true
                }
                // snore_time
                if (tracking_data.snore != null && tracking_data.snore.totaSnoreTime != -1L) {
                    // f_snore_in_bed_time likewise adds only the spans of records with snore data,
                    // to serve as the snore-rate divisor.
                    f_snore_time += tracking_data.snore.totaSnoreTime
                    f_snore_small_time += tracking_data.snore.small_volume_time
                    f_snore_mid_time += tracking_data.snore.mid_volume_time
                    f_snore_big_time += tracking_data.snore.big_volume_time
                    f_snore_in_bed_time += end_date.timeInMillis - start_date.timeInMillis
                    // 最大音量平均にも使うためカウントする
                    max_snore_vol += tracking_data.snore.max_volume
                    max_snore_count++
                    existSnoreData = true
                }
                // fallingAsleep
                if (tracking_data.fallingAsleep != -1L && tracking_data.fallingAsleepDuration < 60 * 60 * 1000 ) {
                    // Only latencies under 3,600,000 ms (one hour) count. Each is below Int range,
                    // so toInt keeps the value.
                    fallingAsleep_sum += tracking_data.fallingAsleepDuration.toInt()
                    fallingAsleep_count++
                }
                // realArousalCount
                if (tracking_data.realArousalCount != -1) {
                    // A count of -1 means no value; valid counts are averaged per record, not per
                    // group.
                    arousal_sum += tracking_data.realArousalCount
                    arousal_count++
                }

                // 後続のデータも同日があるか走査
                for (j in i + 1 until trackingDataList.size) {
                    // Only neighbouring records are merged, so the list order decides the groups.
                    val tracking_data_sub = trackingDataList[j]
                    // sub_start_date・sub_end_date・in-bed_time
                    val sub_start_date = Calendar.getInstance()
                    sub_start_date.timeInMillis = tracking_data_sub.startDate
                    val sub_end_date = Calendar.getInstance()
                    sub_end_date.timeInMillis = tracking_data_sub.endDate
                    // 日付がちがうときは走査終了
                    if (end_date[Calendar.DATE] != sub_end_date[Calendar.DATE]) {
                        // The first record on a different day ends the group; since i was not
                        // advanced for it, the outer loop starts the next group with it.
                        break
                    }
                    // 同日のデータは外側のループで再度扱わないよう読み飛ばす
                    i++
                    // 開始時間が設定されてない場合は無視 開始述べされていないのは計算不能
                    if (tracking_data_sub.startDate == 0L) {
                        // A skipped record was already consumed by i++ above, so the outer loop
                        // will not visit it again.
                        continue
                    }
                    // 有効データでない場合は無視
                    if (!tracking_data_sub.isActive) {
                        continue
                    }

                    // 子TrackingDataのアクセラデータを読み込む
                    tracking_data_sub.setAccelerometerValuesList(database.getTrackingDataValue(tracking_data_sub.id))

                    // 在床時間
                    CommonUtil.calcArousal(tracking_data_sub)
                    // Unlike the first record of a group, merged records load their accelerometer
                    // values from the database before calcArousal runs.
                    f_in_bed_time += sub_end_date.timeInMillis - sub_start_date.timeInMillis
                    // sleep_time
                    if (tracking_data_sub.sleepTime != -1L) {
                        f_sleep_time += tracking_data_sub.sleepTime
                        f_sleep_time_rate += sub_end_date.timeInMillis - sub_start_date.timeInMillis
                        existSleepData = true
                    }
                    // snore_time
                    if (tracking_data_sub.snore != null && tracking_data_sub.snore.totaSnoreTime != -1L) {
                        f_snore_time += tracking_data_sub.snore.totaSnoreTime
                        f_snore_small_time += tracking_data_sub.snore.small_volume_time
                        f_snore_mid_time += tracking_data_sub.snore.mid_volume_time
                        f_snore_big_time += tracking_data_sub.snore.big_volume_time
                        f_snore_in_bed_time += sub_end_date.timeInMillis - sub_start_date.timeInMillis
                        // 最大音量平均にも使うためカウントする
                        max_snore_vol += tracking_data_sub.snore.max_volume
                        max_snore_count++
                        existSnoreData = true
                    }
                    // fallingAsleep
                    if (tracking_data_sub.fallingAsleep != -1L && tracking_data_sub.fallingAsleepDuration < 60 * 60 * 1000 ) {
                        fallingAsleep_sum += tracking_data_sub.fallingAsleepDuration.toInt()
                        fallingAsleep_count++
                    }
                    // realArousalCount
                    if (tracking_data_sub.realArousalCount != -1) {
                        arousal_sum += tracking_data_sub.realArousalCount
                        arousal_count++
                    }
                }

                // 睡眠効率
                if (f_sleep_time != 0L && f_sleep_time_rate != 0L) {
                    // Sleep time is summed only for groups with efficiency, so its average uses
                    // the same divisor, sleep_efficiency_count.
                    t_sleep_time_sum += f_sleep_time
                    // For example, 21,600,000 ms of sleep over 28,800,000 ms in bed gives 75.0.
                    sleep_efficiency_rate = (f_sleep_time * 100.0f).toFloat() / f_sleep_time_rate
                    // The rate is formatted to two decimals and then rounded half-up to one, for
                    // example 83.456 → "83.46" → 83.5. Japanese formatting uses a dot, so
                    // toBigDecimal can parse the string.
                    sleep_efficiency_sum +=
                        String.format(Locale.JAPANESE, "%.2f", sleep_efficiency_rate)
                            .toBigDecimal()
                            .setScale(1, RoundingMode.HALF_UP)
                            .toFloat()
                    sleep_efficiency_count++
                }
                // いびき時間・割合・音量
                if (f_snore_time != 0L && f_snore_in_bed_time != 0L) {
                    // A group counts toward snore averages only when it has non-zero snore time.
                    snore_count++
                    t_snore_time_sum += f_snore_time
                    t_snore_small_time_sum += f_snore_small_time
                    t_snore_mid_time_sum += f_snore_mid_time
                    t_snore_big_time_sum += f_snore_big_time
                    // For example, 1,800,000 ms of snoring over 28,800,000 ms in bed gives 6.25,
                    // which becomes "6.25" and then 6.3.
                    val f_snore_time_rate = (f_snore_time * 100.0f).toFloat() / f_snore_in_bed_time
                    t_snore_time_rate_sum +=
                        String.format(Locale.JAPANESE, "%.2f", f_snore_time_rate)
                            .toBigDecimal()
                            .setScale(1, RoundingMode.HALF_UP)
                            .toFloat()
                }
                // 在床時間
                t_in_bed_time_sum += f_in_bed_time
                // Steps past the group's first record; the records the group merged were skipped
                // by the inner loop's increments.
                i++
            }

            // Reached when every record failed the start-date or isActive check.
            if (t_count == 0) {
                return result
            }

            // The in-bed average spans all groups, including those without sleep or snore data.
            t_in_bed_time_sum /= t_count.toLong()
            if (sleep_efficiency_count != 0) {
                t_sleep_time_sum /= sleep_efficiency_count.toLong()
                sleep_efficiency_sum /= sleep_efficiency_count.toFloat()
                // The average is rounded to one decimal and then truncated by toInt, so 83.46 →
                // 83.5 → 83.
                result.sleepEfficiency =
                    String.format(Locale.JAPANESE, "%.2f", sleep_efficiency_sum)
                        .toBigDecimal()
                        .setScale(1, RoundingMode.HALF_UP)
                        .toInt()
            }
            if (snore_count > 0) {
                t_snore_time_sum /= snore_count.toLong()
                t_snore_time_rate_sum /= snore_count.toFloat()
                result.snoreRate = String.format(Locale.JAPANESE, "%.2f", t_snore_time_rate_sum)
                    .toBigDecimal()
                    .setScale(1, RoundingMode.HALF_UP)
                    .toInt()
                // Integer division of the summed peak volumes by the number of contributing
                // records. The divisor is non-zero here, because a counted snore group implies at
                // least one record added a volume.
                result.peakSnoreVol = max_snore_vol / max_snore_count
                t_snore_small_time_sum /= snore_count.toLong()
                t_snore_mid_time_sum /= snore_count.toLong()
                t_snore_big_time_sum /= snore_count.toLong()
            }

            if (arousal_count != 0) {
                // Integer average of arousal counts, truncated; for example 7 over 2 records gives
                // 3.
                result.awakingTime = arousal_sum / arousal_count
            }

            if (fallingAsleep_count != 0) {
                // The sum is cut to whole minutes before dividing, for example 150,000 ms → 2
                // minutes, and 2 / 2 records = 1.
                result.sleepOnsetLatency = (fallingAsleep_sum / 1000 / 60) / fallingAsleep_count
            }

            // Milliseconds become whole minutes, truncated; for example 27,000,000 ms → 450. Sums
            // whose count stayed 0 remain 0 here.
            result.sleepTime = t_sleep_time_sum / 1000 / 60
            result.bedTime = t_in_bed_time_sum / 1000 / 60
            result.snoreTime = t_snore_time_sum / 1000 / 60
            result.snoreSmallTime = t_snore_small_time_sum / 1000 / 60
            result.snoreMidTime = t_snore_mid_time_sum / 1000 / 60
            result.snoreBigTime = t_snore_big_time_sum / 1000 / 60
            result.isExistSleepData = existSleepData
            result.isExistSnoreData = existSnoreData
            return result
        }

        // 指定した言語のstringsから言語設定を変更して取得する
        fun getLocalizedString(context: Context, resourceId: Int, desiredLocale: Locale): String {
            // Copies the configuration so the caller's context keeps its own locale.
            val config = Configuration(context.resources.configuration)
            config.setLocale(desiredLocale)
            // The new context is used only for this lookup; the original context's resources are
            // unchanged.
            return context.createConfigurationContext(config).resources.getString(resourceId)
        }

    }

}
