/*
 * Stores sleep classification samples as a Room entity keyed by timestamp, and scans a
 * time-ordered list of them to find at most one automatic sleep record. getReport reads the
 * samples for a window from the database, while getReportTest runs the same scan over a fixed
 * in-memory list. Both finish through saveTrackingData, which inserts a tracking record, posts a
 * notification and starts a sync. The scan walks runs of samples with confidence 20 or more and
 * accepts runs whose average motion is at least 1.5. It picks the longest accepted run spanning
 * two hours or more and saves it only when it is shorter than eleven hours. Both report methods
 * lock on the passed context and use the auto_sleep_last_record_date_key preference, which
 * getReport checks to skip windows it has already handled.
 */
package jp.co.evrerio.sleep.sleepapi.db

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.location.SleepClassifyEvent
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.sleepapi.SleepAPIUtils
import jp.co.evrerio.sleep.top.PermissionCheckListFragment
import jp.co.evrerio.sleep.tracking.TrackingData
import jp.co.evrerio.sleep.util.CommonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Room row for one sleep classification sample. The primary key column is named start and holds
 * timestampSeconds, so two samples with equal timestamps share one key. from() fills
 * timestampSeconds with the event's timestampMillis, and the span checks below compare differences
 * against millisecond constants. confidence, motion and light are carried as plain integers.
 */
@Entity(tableName = "sleep_classify_event_entities")
data class SleepClassifyEventEntity(
    @PrimaryKey
    @ColumnInfo(name = "start")
    val timestampSeconds: Long,
    val confidence: Int,
    val motion: Int,
    val light: Int
) {
    /**
     * Holds every conversion, scanning, saving and notification helper; it declares no fields, so
     * no state carries over between calls.
     */
    companion object {
        /**
         * Copies the four values straight from the Play services event, with no range check or
         * unit conversion.
         */
        fun from(sleepClassifyEvent: SleepClassifyEvent) = SleepClassifyEventEntity(
            sleepClassifyEvent.timestampMillis,
            sleepClassifyEvent.confidence,
            sleepClassifyEvent.motion,
            sleepClassifyEvent.light
        )

        /**
         * Returns at once after starting getReportTest in a new MainScope; the work itself moves
         * to the IO dispatcher inside getReportTest.
         */
        fun getReportTestCoroutine(context: Context) {
            MainScope().launch {
                getReportTest(context)
            }
        }

        /**
         * Runs the detection scan over a fixed sample list instead of database rows. It takes its
         * window from SleepAPIUtils.getEvalTargetRange and uses that window only for logging, the
         * disabled-setting write and the density check. Unlike getReport, it never reads the
         * last-record key and does not write it on the enabled path.
         */
        suspend fun getReportTest(context: Context) = withContext(Dispatchers.IO) {
            // Each time string is parsed by toDate with a fixed year, and the !! throws if a
            // string does not parse. The entries are in ascending time order, which the
            // index-based span arithmetic below depends on.
            val list = listOf(
                SleepClassifyEventEntity("09/15 00:03:26".toDate()!!.time, 83, 4, 1),
                SleepClassifyEventEntity("09/15 00:08:32".toDate()!!.time, 83, 4, 1),
                SleepClassifyEventEntity("09/15 00:44:12".toDate()!!.time, 83, 4, 1),
                SleepClassifyEventEntity("09/15 00:49:10".toDate()!!.time, 33, 6, 1),
                SleepClassifyEventEntity("09/15 00:54:24".toDate()!!.time, 41, 6, 1),
                SleepClassifyEventEntity("09/15 01:04:21".toDate()!!.time, 47, 5, 1),
                SleepClassifyEventEntity("09/15 01:10:20".toDate()!!.time, 73, 4, 1),
                SleepClassifyEventEntity("09/15 01:16:19".toDate()!!.time, 88, 2, 1),
                SleepClassifyEventEntity("09/15 01:22:18".toDate()!!.time, 63, 5, 1),
                SleepClassifyEventEntity("09/15 01:28:16".toDate()!!.time, 88, 2, 1),
                SleepClassifyEventEntity("09/15 01:34:15".toDate()!!.time, 87, 2, 1),
                SleepClassifyEventEntity("09/15 01:40:14".toDate()!!.time, 94, 2, 1),
                SleepClassifyEventEntity("09/15 01:46:13".toDate()!!.time, 93, 1, 1),
                SleepClassifyEventEntity("09/15 01:52:11".toDate()!!.time, 94, 1, 1),
                SleepClassifyEventEntity("09/15 01:58:10".toDate()!!.time, 95, 1, 1),
                SleepClassifyEventEntity("09/15 02:04:09".toDate()!!.time, 66, 5, 1),
                SleepClassifyEventEntity("09/15 02:10:09".toDate()!!.time, 82, 2, 1),
                SleepClassifyEventEntity("09/15 02:16:08".toDate()!!.time, 88, 1, 1),
                SleepClassifyEventEntity("09/15 02:22:07".toDate()!!.time, 94, 1, 1),
                SleepClassifyEventEntity("09/15 02:28:06".toDate()!!.time, 95, 1, 1),
                SleepClassifyEventEntity("09/15 02:34:04".toDate()!!.time, 95, 1, 1),
                SleepClassifyEventEntity("09/15 02:40:04".toDate()!!.time, 95, 1, 1),
                SleepClassifyEventEntity("09/15 02:46:03".toDate()!!.time, 83, 4, 1),
                SleepClassifyEventEntity("09/15 02:52:02".toDate()!!.time, 71, 5, 1),
                SleepClassifyEventEntity("09/15 02:58:02".toDate()!!.time, 53, 5, 1),
                SleepClassifyEventEntity("09/15 03:04:01".toDate()!!.time, 82, 3, 1),
                SleepClassifyEventEntity("09/15 03:10:01".toDate()!!.time, 84, 3, 1),
                SleepClassifyEventEntity("09/15 03:16:00".toDate()!!.time, 90, 3, 1),
                SleepClassifyEventEntity("09/15 03:21:59".toDate()!!.time, 83, 4, 1),
                SleepClassifyEventEntity("09/15 03:27:57".toDate()!!.time, 80, 4, 1),
                SleepClassifyEventEntity("09/15 03:33:56".toDate()!!.time, 55, 5, 1),
                SleepClassifyEventEntity("09/15 03:39:55".toDate()!!.time, 53, 5, 1),
                SleepClassifyEventEntity("09/15 03:45:54".toDate()!!.time, 43, 5, 1),
                SleepClassifyEventEntity("09/15 03:51:53".toDate()!!.time, 67, 4, 1),
                SleepClassifyEventEntity("09/15 03:57:51".toDate()!!.time, 47, 5, 1),
                SleepClassifyEventEntity("09/15 04:03:50".toDate()!!.time, 73, 4, 1),
                SleepClassifyEventEntity("09/15 04:09:50".toDate()!!.time, 88, 2, 1),
                SleepClassifyEventEntity("09/15 04:15:49".toDate()!!.time, 91, 1, 1),
                SleepClassifyEventEntity("09/15 04:21:48".toDate()!!.time, 94, 2, 1),
                SleepClassifyEventEntity("09/15 04:27:47".toDate()!!.time, 95, 2, 1),
                SleepClassifyEventEntity("09/15 04:33:46".toDate()!!.time, 93, 3, 1),
                SleepClassifyEventEntity("09/15 04:39:46".toDate()!!.time, 92, 1, 1),
                SleepClassifyEventEntity("09/15 04:45:45".toDate()!!.time, 65, 5, 1),
                SleepClassifyEventEntity("09/15 04:51:44".toDate()!!.time, 75, 1, 1),
                SleepClassifyEventEntity("09/15 04:57:43".toDate()!!.time, 81, 3, 1),
                SleepClassifyEventEntity("09/15 05:03:42".toDate()!!.time, 89, 4, 1),
                SleepClassifyEventEntity("09/15 05:09:41".toDate()!!.time, 91, 3, 1),
                SleepClassifyEventEntity("09/15 05:15:40".toDate()!!.time, 89, 1, 1),
                SleepClassifyEventEntity("09/15 05:21:38".toDate()!!.time, 93, 1, 1),
                SleepClassifyEventEntity("09/15 05:27:42".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 05:33:41".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 05:39:41".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 05:45:40".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 05:51:39".toDate()!!.time, 86, 4, 1),
                SleepClassifyEventEntity("09/15 05:57:39".toDate()!!.time, 91, 2, 1),
                SleepClassifyEventEntity("09/15 06:03:38".toDate()!!.time, 91, 1, 1),
                SleepClassifyEventEntity("09/15 06:09:37".toDate()!!.time, 95, 1, 1),
                SleepClassifyEventEntity("09/15 06:15:36".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 06:21:34".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 06:27:34".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 06:33:33".toDate()!!.time, 86, 4, 1),
                SleepClassifyEventEntity("09/15 06:39:32".toDate()!!.time, 88, 4, 1),
                SleepClassifyEventEntity("09/15 06:45:04".toDate()!!.time, 59, 5, 1),
                SleepClassifyEventEntity("09/15 06:51:03".toDate()!!.time, 53, 5, 1),
                SleepClassifyEventEntity("09/15 06:57:03".toDate()!!.time, 40, 5, 1),
                SleepClassifyEventEntity("09/15 07:03:02".toDate()!!.time, 80, 2, 1),
                SleepClassifyEventEntity("09/15 07:09:01".toDate()!!.time, 87, 2, 1),
                SleepClassifyEventEntity("09/15 07:15:04".toDate()!!.time, 95, 1, 1),
                SleepClassifyEventEntity("09/15 07:21:03".toDate()!!.time, 95, 1, 1),
                SleepClassifyEventEntity("09/15 07:27:03".toDate()!!.time, 86, 4, 1),
                SleepClassifyEventEntity("09/15 07:33:02".toDate()!!.time, 91, 3, 1),
                SleepClassifyEventEntity("09/15 07:39:02".toDate()!!.time, 81, 4, 1),
                SleepClassifyEventEntity("09/15 07:45:01".toDate()!!.time, 84, 4, 1),
                SleepClassifyEventEntity("09/15 07:51:00".toDate()!!.time, 88, 3, 1),
                SleepClassifyEventEntity("09/15 07:57:00".toDate()!!.time, 89, 1, 1),
                SleepClassifyEventEntity("09/15 08:02:59".toDate()!!.time, 94, 2, 1),
                SleepClassifyEventEntity("09/15 08:08:59".toDate()!!.time, 96, 2, 1),
                SleepClassifyEventEntity("09/15 08:14:58".toDate()!!.time, 89, 4, 1),
                SleepClassifyEventEntity("09/15 08:20:57".toDate()!!.time, 92, 3, 1),
                SleepClassifyEventEntity("09/15 08:26:55".toDate()!!.time, 89, 1, 1),
                SleepClassifyEventEntity("09/15 08:32:54".toDate()!!.time, 93, 1, 1),
                SleepClassifyEventEntity("09/15 08:38:53".toDate()!!.time, 97, 1, 1),
                SleepClassifyEventEntity("09/15 08:44:52".toDate()!!.time, 96, 2, 1),
                SleepClassifyEventEntity("09/15 08:50:50".toDate()!!.time, 96, 2, 1),
                SleepClassifyEventEntity("09/15 08:56:51".toDate()!!.time, 73, 5, 1),
                SleepClassifyEventEntity("09/15 09:02:49".toDate()!!.time, 3, 6, 1),
                SleepClassifyEventEntity("09/15 09:08:17".toDate()!!.time, 5, 5, 1),
                SleepClassifyEventEntity("09/15 09:13:26".toDate()!!.time, 1, 6, 6),
                SleepClassifyEventEntity("09/15 09:24:30".toDate()!!.time, 1, 6, 1),
                SleepClassifyEventEntity("09/15 09:29:32".toDate()!!.time, 0, 6, 6),
                SleepClassifyEventEntity("09/15 09:34:59".toDate()!!.time, 2, 6, 3),
                SleepClassifyEventEntity("09/15 09:44:18".toDate()!!.time, 8, 2, 3),
                SleepClassifyEventEntity("09/15 09:50:18".toDate()!!.time, 22, 2, 3),
                SleepClassifyEventEntity("09/15 09:56:18".toDate()!!.time, 77, 1, 3)
            )

            // Locking on the context object keeps this scan and getReport from interleaving when
            // both get the same instance; two different Context instances do not exclude each
            // other.
            synchronized(context) {
                val evalTargetRange = SleepAPIUtils.getEvalTargetRange(context)
                val startTime = evalTargetRange.startTime
                val endTime = evalTargetRange.endTime

                Log.d(
                    "sleepAPI", "EvalTargetRange: ${
                        DateFormat.format(
                            "yyyy-MM-dd HH:mm",
                            startTime
                        )
                    } ${DateFormat.format("yyyy-MM-dd HH:mm", endTime)}"
                )
                // first() and last() throw on an empty list; the literal above always has entries.
                val start = list.first().timestampSeconds
                val end = list.last().timestampSeconds
                Log.d(
                    "sleepAPI", "sleepRange: ${
                        DateFormat.format(
                            "yyyy-MM-dd HH:mm",
                            start
                        )
                    } ${DateFormat.format("yyyy-MM-dd HH:mm", end)}"
                )

                // This is the same preference file that getReport reads, so a last-record time
                // written here is what getReport later compares against.
                val sharedPreference =
                    CommonUtil.getSharedPreferences(context, "alarm_common_preference")
                // When the auto-record key is absent, the permission check supplies the default.
                // With the setting off, the window end is stored as handled and no scan runs.
                if (!sharedPreference.getBoolean(
                        context.getString(R.string.setting_common_allow_auto_sleep_record_key),
                        PermissionCheckListFragment.isSleepApiPermmissionAllow(context)
                    )
                ) {
                    sharedPreference.edit().putLong(
                        "auto_sleep_last_record_date_key",
                        endTime
                    ).apply()
                } else {

                    // autoSleepTmpStartIndex and autoSleepTmpEndCandidateIndex bound the run
                    // currently open, and autoSleepMotionSum totals its motion.
                    // autoSleepStartIndex and autoSleepTmpEndIndex mark an accepted run.
                    // autoSleepMaxStartDate and autoSleepMaxEndDate hold the longest kept span,
                    // and Long.MIN_VALUE in them means none yet.
                    var autoSleepStartIndex = -1
                    var autoSleepTmpEndIndex = -1
                    // 信頼度20以上が連続している区間内かどうか
                    var mutex = false
                    // 睡眠区間の候補が続いているかどうか
                    var sleepCandidate = false
                    var autoSleepMaxStartDate = Long.MIN_VALUE
                    var autoSleepMaxEndDate = Long.MIN_VALUE
                    var autoSleepMotionSum = 0
                    var autoSleepTmpStartIndex = -1
                    var autoSleepTmpEndCandidateIndex = -1

                    // A sample below confidence 20 closes and judges any open run, and a sample at
                    // 20 or above opens or extends one. Further low samples in a row do nothing,
                    // because the motion sum is already 0 and sleepCandidate is already false.
                    list.forEachIndexed { index, event: SleepClassifyEventEntity ->
                        if (event.confidence < 20) {
                            val startDateString =
                                DateFormat.format(
                                    "yyyy-MM-dd HH:mm",
                                    event.timestampSeconds
                                )

                            // A positive sum means a run has just ended. mutex is always true
                            // here, because the sum only grows in the branch that sets mutex. A
                            // run whose motion values are all 0 keeps a sum of 0 and is never
                            // judged.
                            if (autoSleepMotionSum > 0) {
                                // The average is the motion sum divided by the number of samples
                                // in the run. Motions 1, 1, 2 give 4 / 3 ≈ 1.33, below 1.5, so
                                // that run is dropped. Motions 4, 4, 1 give 9 / 3 = 3.0, so that
                                // run is accepted.
                                if (mutex && autoSleepMotionSum.toFloat() / (autoSleepTmpEndCandidateIndex - autoSleepTmpStartIndex + 1) < 1.5f) {
                                    if (autoSleepStartIndex == -1) {
                                        sleepCandidate = false
                                    }
                                } else {
                                    // autoSleepStartIndex is always -1 on entry here, because the
                                    // block below consumes and resets it while handling the same
                                    // sample. Each run is therefore measured on its own and never
                                    // merged with an earlier one.
                                    if (autoSleepStartIndex == -1) {
                                        autoSleepStartIndex = autoSleepTmpStartIndex
                                    }
                                    autoSleepTmpEndIndex = autoSleepTmpEndCandidateIndex
                                }
                            }
                            // Clearing mutex makes the next confident sample record a fresh start
                            // index and restart the motion sum.
                            autoSleepMotionSum = 0
                            mutex = false
                            // The span runs from the first to the last confident sample of the
                            // accepted run; the closing low sample is not counted. In the fixed
                            // list, the first run holds 85 samples from 00:03:26 to 08:56:51 with
                            // a motion sum of 235, an average of about 2.76. It is accepted when
                            // the confidence-3 sample at 09:02:49 arrives, and its span of 8 h 53
                            // min 25 s passes the check below.
                            if (sleepCandidate && autoSleepStartIndex != -1) {
                                val endDate = list[autoSleepTmpEndIndex].timestampSeconds
                                val startDate = list[autoSleepStartIndex].timestampSeconds

                                // 連続2時間以上スリープ判定できた場合
                                val term = endDate - startDate

                                // A span is kept only if it is at least 7,200,000 ms (two hours)
                                // and strictly longer than the best so far, so on a tie the
                                // earlier run stays.
                                if (term >= 2 * 60 * 60 * 1000 && (autoSleepMaxStartDate == Long.MIN_VALUE || autoSleepMaxEndDate - autoSleepMaxStartDate < term)) {
                                    autoSleepMaxStartDate = startDate
                                    autoSleepMaxEndDate = endDate
                                }
                                autoSleepStartIndex = -1
                                sleepCandidate = false
                            }
                        } else {
                            // The first confident sample after a gap opens a run; later ones only
                            // move the end candidate and add motion.
                            if (!mutex) {
                                mutex = true
                                autoSleepTmpStartIndex = index
                                autoSleepMotionSum = 0
                            }
                            autoSleepTmpEndCandidateIndex = index
                            autoSleepMotionSum += event.motion
                            sleepCandidate = true
                        }
                    }

                    // This is samples per minute over the evaluation window: 60 samples over 600
                    // minutes give 0.1, which passes. The minute count comes from Long division,
                    // so a window under one minute divides by zero and gives Infinity or NaN,
                    // neither of which is below 0.1.
                    val allCount = list.size.toFloat() / ((endTime - startTime) / 60000)
                    // Fewer than one sample per ten minutes ends the call, which also throws away
                    // any span the loop has already kept.
                    if (allCount < 0.1f) {
                        return@withContext
                    }

                    // A run still open when the list ends is judged here the same way as in the
                    // loop. In the fixed list, the last two samples (confidence 22 and 77, motions
                    // 2 and 1) form such a run. Their average is 3 / 2 = 1.5, which is not below
                    // 1.5, so the run is accepted, but it spans only six minutes and fails the
                    // two-hour check.
                    if (sleepCandidate) {
                        if (autoSleepMotionSum > 0) {
                            if (mutex && autoSleepMotionSum.toFloat() / (autoSleepTmpEndCandidateIndex - autoSleepTmpStartIndex + 1) < 1.5f) {
                                if (autoSleepStartIndex == -1) {
                                    sleepCandidate = false
                                }
                            } else {
                                if (autoSleepStartIndex == -1) {
                                    autoSleepStartIndex = autoSleepTmpStartIndex
                                }
                                autoSleepTmpEndIndex = autoSleepTmpEndCandidateIndex
                            }
                        }
                        if (sleepCandidate && autoSleepStartIndex != -1) {
                            val endDate = list[autoSleepTmpEndIndex].timestampSeconds
                            val startDate = list[autoSleepStartIndex].timestampSeconds

                            // 連続2時間以上スリープ判定できた場合
                            val term = endDate - startDate

                            if (term >= 2 * 60 * 60 * 1000 && (autoSleepMaxStartDate == Long.MIN_VALUE || autoSleepMaxEndDate - autoSleepMaxStartDate < term)) {
                                autoSleepMaxStartDate = startDate
                                autoSleepMaxEndDate = endDate
                            }
                        }
                    }

                    // Only a best span below 39,600,000 ms (eleven hours) is saved. A longer best
                    // span is dropped, and no shorter candidate takes its place, since only the
                    // longest one was kept.
                    if (autoSleepMaxStartDate != Long.MIN_VALUE) {
                        if (autoSleepMaxEndDate - autoSleepMaxStartDate < 11 * 60 * 60 * 1000) {
                            saveTrackingData(
                                context,
                                autoSleepMaxStartDate,
                                autoSleepMaxEndDate
                            )
                        }
                    }
                }
            }
        }

        /**
         * Scans the stored samples between startDate and endDate, saves at most one automatic
         * sleep record, then stores endDate as handled. The scan from the loop to the save repeats
         * the one in getReportTest step for step, so both give the same span for the same list.
         */
        suspend fun getReport(context: Context, startDate: Long, endDate: Long) =
            withContext(Dispatchers.IO) {
                // Locks on the same context object as getReportTest, so calls sharing one instance
                // run one at a time.
                synchronized(context) {
                    val sharedPreference =
                        CommonUtil.getSharedPreferences(context, "alarm_common_preference")
                    val lastSyncDate =
                        sharedPreference.getLong("auto_sleep_last_record_date_key", 0)
                    // A window ending at or before the stored time was already handled or skipped.
                    // The default 0 lets the first call through.
                    if (lastSyncDate >= endDate) return@withContext


                    // With the setting off, the window is marked handled without a scan, so
                    // turning the setting on later does not revisit it.
                    if (!sharedPreference.getBoolean(
                            context.getString(R.string.setting_common_allow_auto_sleep_record_key),
                            PermissionCheckListFragment.isSleepApiPermmissionAllow(context)
                        )
                    ) {
                        sharedPreference.edit().putLong(
                            "auto_sleep_last_record_date_key",
                            endDate
                        ).apply()
                    } else {
                        // The cast requires the application object to be a BaseApplication. The
                        // span arithmetic treats later indices as later times, so these rows must
                        // arrive in ascending timestamp order.
                        val list =
                            (context.applicationContext as BaseApplication).database.sleepClassifyEventDao()
                                .getAllByStartAndEndDate(startDate, endDate)

                        var autoSleepStartIndex = -1
                        var autoSleepTmpEndIndex = -1
                        // 信頼度20以上が連続している区間内かどうか
                        var mutex = false
                        // 睡眠区間の候補が続いているかどうか
                        var sleepCandidate = false
                        var autoSleepMaxStartDate = Long.MIN_VALUE
                        var autoSleepMaxEndDate = Long.MIN_VALUE
                        var autoSleepMotionSum = 0
                        var autoSleepTmpStartIndex = -1
                        var autoSleepTmpEndCandidateIndex = -1

                        list.forEachIndexed { index, event: SleepClassifyEventEntity ->
                            if (event.confidence < 20) {
                                if (autoSleepMotionSum > 0) {
                                    if (mutex && autoSleepMotionSum.toFloat() / (autoSleepTmpEndCandidateIndex - autoSleepTmpStartIndex + 1) < 1.5f) {
                                        if (autoSleepStartIndex == -1) {
                                            sleepCandidate = false
                                        }
                                    } else {
                                        if (autoSleepStartIndex == -1) {
                                            autoSleepStartIndex = autoSleepTmpStartIndex
                                        }
                                        autoSleepTmpEndIndex = autoSleepTmpEndCandidateIndex
                                    }
                                }
                                autoSleepMotionSum = 0
                                mutex = false
                                if (sleepCandidate && autoSleepStartIndex != -1) {
                                    // These locals shadow the method's startDate and endDate only
                                    // inside this block; the density check and the final
                                    // preference write still use the parameters.
                                    val endDate = list[autoSleepTmpEndIndex].timestampSeconds
                                    val startDate = list[autoSleepStartIndex].timestampSeconds

                                    // 連続2時間以上スリープ判定できた場合
                                    val term = endDate - startDate

                                    if (term >= 2 * 60 * 60 * 1000 && (autoSleepMaxStartDate == Long.MIN_VALUE || autoSleepMaxEndDate - autoSleepMaxStartDate < term)) {
                                        autoSleepMaxStartDate = startDate
                                        autoSleepMaxEndDate = endDate
                                    }
                                    autoSleepStartIndex = -1
                                    sleepCandidate = false
                                }
                            } else {
                                if (!mutex) {
                                    mutex = true
                                    autoSleepTmpStartIndex = index
                                    autoSleepMotionSum = 0
                                }
                                autoSleepTmpEndCandidateIndex = index
                                autoSleepMotionSum += event.motion
                                sleepCandidate = true
                            }
                        }

                        // Uses the parameters, so the divisor is the whole requested window in
                        // minutes.
                        val allCount = list.size.toFloat() / ((endDate - startDate) / 60000)
                        // 10分に1回未満しかセンサー値がない場合
                        if (allCount < 0.1f) {
                            // Returning here also skips the last-record write at the end, so the
                            // next call with the same window scans it again.
                            return@withContext
                        }

                        // Judges a run that is still open at the end of the list, exactly as the
                        // loop does for a run closed by a low sample.
                        if (sleepCandidate) {
                            if (autoSleepMotionSum > 0) {
                                if (mutex && autoSleepMotionSum.toFloat() / (autoSleepTmpEndCandidateIndex - autoSleepTmpStartIndex + 1) < 1.5f) {
                                    if (autoSleepStartIndex == -1) {
                                        sleepCandidate = false
                                    }
                                } else {
                                    if (autoSleepStartIndex == -1) {
                                        autoSleepStartIndex = autoSleepTmpStartIndex
                                    }
                                    autoSleepTmpEndIndex = autoSleepTmpEndCandidateIndex
                                }
                            }
                            if (sleepCandidate && autoSleepStartIndex != -1) {
                                val endDate = list[autoSleepTmpEndIndex].timestampSeconds
                                val startDate = list[autoSleepStartIndex].timestampSeconds

                                // 連続2時間以上スリープ判定できた場合
                                val term = endDate - startDate

                                if (term >= 2 * 60 * 60 * 1000 && (autoSleepMaxStartDate == Long.MIN_VALUE || autoSleepMaxEndDate - autoSleepMaxStartDate < term)) {
                                    autoSleepMaxStartDate = startDate
                                    autoSleepMaxEndDate = endDate
                                }
                            }
                        }

                        // A best span of eleven hours or more is discarded, yet the window is
                        // still marked handled just after.
                        if (autoSleepMaxStartDate != Long.MIN_VALUE) {
                            if (autoSleepMaxEndDate - autoSleepMaxStartDate < 11 * 60 * 60 * 1000) {
                                saveTrackingData(
                                    context,
                                    autoSleepMaxStartDate,
                                    autoSleepMaxEndDate
                                )
                            }
                        }

                        // 最終同期記録
                        sharedPreference.edit().putLong(
                            "auto_sleep_last_record_date_key",
                            endDate
                        ).apply()
                    }
                }
            }

        /**
         * Turns a detected span into a tracking record. The Calendar round trip hands back the
         * same millisecond values, and the record is flagged as automatic. If SleepDataDatabase
         * reports the record as already present, the method returns with no insert, notification
         * or sync. Otherwise it inserts the record, posts a notification with the returned id and
         * starts a sync, in that order.
         */
        fun saveTrackingData(
            context: Context,
            startDate: Long,
            endDate: Long
        ) {
            val sCalendar = Calendar.getInstance()
            sCalendar.timeInMillis = startDate
            val eCalendar = Calendar.getInstance()
            eCalendar.timeInMillis = endDate

            val data = TrackingData()
            data.startDate = sCalendar.timeInMillis
            data.endDate = eCalendar.timeInMillis
            data.auto_record = true

            val sleepDataDatabase = SleepDataDatabase(context)

            if (sleepDataDatabase.isExistTrackingData(data)) {
                return
            }

            // The accelerometer list is set only after the existence check, and an automatic
            // record carries no samples.
            data.accelerometerValuesList = mutableListOf()

            val id =
                sleepDataDatabase.insertTrackingData(data)

            showNotification(context, data.startDate, data.endDate, id)
            CommonUtil.startSync(context)
        }

        /**
         * Puts a fixed year and a slash in front of the string so that month/day time text matches
         * the default pattern. Returns null when the pattern is rejected or the text does not
         * parse, and the !! at the call sites turns that null into an exception. SimpleDateFormat
         * uses the device's default locale and time zone.
         */
        private fun String.toDate(pattern: String = "yyyy/MM/dd HH:mm:ss"): Date? {
            var date: Date? = null
            val parser = try {
                SimpleDateFormat(pattern)
            } catch (e: IllegalArgumentException) {
                null
            }
            if (parser != null) {
                try {
                    date = parser.parse("2021/$this")
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            return date
        }

        /**
         * Builds a notification that opens the activity class named in the launchtag meta-data,
         * passing a custom action and the new record's id.
         */
        private fun showNotification(base: Context, startDate: Long, endDate: Long, id: Int) {

            val manager = base.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The cast throws if the meta-data entry is missing or is not a string.
            val clazz = CommonUtil.getMetaData(base.applicationContext, "launchtag") as String

            val intent = Intent()
            intent.action = "jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_SAVE_COMPLITE"
            intent.setClassName(base.packageName, clazz)
            // -1 is treated as "no id", so no tracking_id extra is attached in that case.
            if (id != -1) {
                intent.putExtra("tracking_id", id)
            }
            // CLEAR_TOP with SINGLE_TOP hands the intent to an existing instance of the activity
            // instead of stacking a new one. NEW_TASK is needed because the start comes from a
            // non-activity context.
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    or Intent.FLAG_ACTIVITY_NEW_TASK)
            // The record id doubles as the request code, and FLAG_UPDATE_CURRENT replaces the
            // extras of any pending intent already registered under that code.
            val pendingIntent = PendingIntent.getActivity(
                base, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder =
                NotificationCompat.Builder(base, "channel_alarm_2")
            builder.setContentIntent(pendingIntent)
            builder.setTicker(base.getString(R.string.sleep_api_notification_title))
            builder.setSmallIcon(R.drawable.reuse_notification_icon)
            builder.setContentTitle(base.getString(R.string.sleep_api_notification_title))
            builder.setContentText(
                base.getString(
                    R.string.sleep_api_notification_message,
                    DateFormat.format("HH:mm", startDate),
                    DateFormat.format("HH:mm", endDate)
                )
            )
            // Zero turns off the builder's default sound, vibration and lights.
            builder.setDefaults(0)
            builder.setAutoCancel(true)
            // Maximum priority together with the alarm category asks the system to show the
            // notification prominently.
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)

            // A fixed tag and id 1 mean each new automatic record replaces the previous
            // notification instead of adding another.
            manager.notify("auto_record", 1, builder.build())
        }
    }
}
