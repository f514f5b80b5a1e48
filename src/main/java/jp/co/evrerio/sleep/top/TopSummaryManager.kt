/*
 * Rotates through a fixed set of sleep summary items, building one label-and-value pair at a time
 * and publishing it through LiveData on a repeating schedule. initSummaryItems shuffles the items.
 * It then runs a coroutine that loads the current month's statistics and the sleep-debt values on
 * the IO dispatcher, and only after both loads finish does it start the repeating task. Each tick
 * runs on the single scheduler thread, takes the next item in the shuffled order, asks that item's
 * ITopSummaryManager for a value computed from the loaded state, and posts a TopSummaryData.
 * stopDispSummary halts loading and rotation and may be followed by another initSummaryItems,
 * while destroy also shuts the scheduler down for good.
 */
package jp.co.evrerio.sleep.top

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.report.statistics.StatisticsData
import jp.co.evrerio.sleep.util.SleepAnalysisUtil
import jp.co.evrerio.sleep.util.StatisticsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

class TopSummaryManager(val context:Context) {

    companion object {
        /**
         * Keys of each item map. getSummaryString casts the value under every key, so each map
         * must hold all four: an Int category, an Int string resource, an ITopSummaryManager and a
         * String.
         */
        private const val SUMMARY_CATEGORY_ID = "summaryCategoryIndex"
        private const val SUMMARY_NAME_ID = "summaryNameId"
        private const val SUMMARY_EXECUTE_METHOD = "summaryExecuteMethod"
        private const val SUMMARY_EVENT_NAME_ID = "summaryEventName"
    }

    /**
     * Seventeen items in categories 0 to 3, never shown in this order because initSummaryItems
     * walks a shuffled copy. Each callback is an anonymous object closing over this manager, so it
     * reads statisticsData, sleepDebtMinutes and sleepDebtTrend as they stand at the moment of the
     * tick.
     */
    private val summaryItem = listOf<Map<String, Any>>(
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_bedtime_rhythm,
            SUMMARY_EVENT_NAME_ID to "bedtime_rhythm",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    val msgArray = context.resources.getStringArray(R.array.statistics_summary_section6_msg)
                    var ret = "-"
                    // "-" is shown when the list is empty; otherwise only its last entry is
                    // graded. Example: a last value of 12 fails the <=5 and <=10 tests and passes
                    // <=20, giving msgArray[2], and anything above 30 gives msgArray[4], so the
                    // resource array needs at least five entries.
                    if (statisticsData.startTimeSDList.isNotEmpty()) {
                        val sd = statisticsData.startTimeSDList.last()
                        ret = when {
                            sd <= 5 -> msgArray[0]
                            sd <= 10 -> msgArray[1]
                            sd <= 20 -> msgArray[2]
                            sd <= 30 -> msgArray[3]
                            else -> msgArray[4]
                        }
                    }
                    return ret
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_wakeup_rhythm,
            SUMMARY_EVENT_NAME_ID to "wakeup_rhythm",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    val msgArray = context.resources.getStringArray(R.array.statistics_summary_section6_msg)
                    var ret = "-"
                    // Same five-step grading as the bedtime item, applied to the last entry of
                    // endTimeSDList; exactly 30 still falls in msgArray[3].
                    if (statisticsData.endTimeSDList.isNotEmpty()) {
                        val sd = statisticsData.endTimeSDList.last()
                        ret = when {
                            sd <= 5 -> msgArray[0]
                            sd <= 10 -> msgArray[1]
                            sd <= 20 -> msgArray[2]
                            sd <= 30 -> msgArray[3]
                            else -> msgArray[4]
                        }
                    }
                    return ret
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_avg_hours_of_wakefulness,
            SUMMARY_EVENT_NAME_ID to "wakefulness",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getArousalTimeString(context, true).toString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_avg_awakenings,
            SUMMARY_EVENT_NAME_ID to "awakenings",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getArousalCountString(context)
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_avg_onset_latency,
            SUMMARY_EVENT_NAME_ID to "onset_latency",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getSleepOnsetLatencyString(context, true).toString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_avg_snore_time,
            SUMMARY_EVENT_NAME_ID to "snore_time",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getSnoreTimeString(context, true, true).toString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_epic_volume,
            SUMMARY_EVENT_NAME_ID to "epic_volume",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    val msgArray = context.resources.getStringArray(R.array.statistics_summary_section5_msg)
                    // A value of zero or below yields "-". The first bound is inclusive and the
                    // others exclusive: 30 maps to msgArray[0], 49 to msgArray[1], 50 to
                    // msgArray[2] and 80 to msgArray[3], so the array needs four entries.
                    return if (statisticsData.maxSnoreVol > 0) {
                        when {
                            statisticsData.maxSnoreVol <= 30 -> msgArray[0]
                            statisticsData.maxSnoreVol < 50 -> msgArray[1]
                            statisticsData.maxSnoreVol < 80 -> msgArray[2]
                            else -> msgArray[3]
                        }
                    }
                    else {
                        "-"
                    }
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 0,
            SUMMARY_NAME_ID to R.string.top_summary_average_volume,
            SUMMARY_EVENT_NAME_ID to "average_volume",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    val msgArray = context.resources.getStringArray(R.array.statistics_summary_section5_msg)
                    // Same grading as the item above, applied to avgSnoreVol instead of
                    // maxSnoreVol.
                    return if (statisticsData.avgSnoreVol > 0) {
                        when {
                            statisticsData.avgSnoreVol <= 30 -> msgArray[0]
                            statisticsData.avgSnoreVol < 50 -> msgArray[1]
                            statisticsData.avgSnoreVol < 80 -> msgArray[2]
                            else -> msgArray[3]
                        }
                    }
                    else {
                        "-"
                    }
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 1,
            SUMMARY_NAME_ID to R.string.top_summary_avg_sleep_debt,
            SUMMARY_EVENT_NAME_ID to "sleep_debt_time",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    // -1 is the value held before setSleepDebt has stored a result, and also what
                    // shows if the loader itself returns -1; either way the item shows "-".
                    return if (sleepDebtMinutes == -1) "-"
                        else context.getString(R.string.top_summary_format_minute, sleepDebtMinutes)
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 1,
            SUMMARY_NAME_ID to R.string.top_summary_avg_sleep_debt_tendency,
            SUMMARY_EVENT_NAME_ID to "sleep_debt_tendency",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    val sleepTendency = context.resources.getStringArray(R.array.sleep_analysis_sleep_debt_trend)
                    // The trend is used directly as an index, so any value other than -1 must lie
                    // within the resource array, or this throws.
                    return if (sleepDebtTrend == -1) "-" else sleepTendency[sleepDebtTrend]
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 2,
            SUMMARY_NAME_ID to R.string.top_summary_avg_sleep_time,
            SUMMARY_EVENT_NAME_ID to "sleep_time",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getSleepTimeString(context, true, true).toString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 2,
            SUMMARY_NAME_ID to R.string.top_summary_avg_bed_time,
            SUMMARY_EVENT_NAME_ID to "bed_time",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getBedTimeString(context, true, true).toString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 2,
            SUMMARY_NAME_ID to R.string.top_summary_avg_sleep_efficiency,
            SUMMARY_EVENT_NAME_ID to "sleep_efficiency",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getSleepEfficiencyString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 2,
            SUMMARY_NAME_ID to R.string.top_summary_avg_inbed_time,
            SUMMARY_EVENT_NAME_ID to "inbed_time",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getStartTimeString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 2,
            SUMMARY_NAME_ID to R.string.top_summary_avg_wakeup_time,
            SUMMARY_EVENT_NAME_ID to "wakeup_time",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getEndTimeString().toString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 3,
            SUMMARY_NAME_ID to R.string.top_summary_avg_snore_time,
            SUMMARY_EVENT_NAME_ID to "snore_time",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getSnoreTimeString(context, true, true).toString()
                }
            }
        ),
        mapOf(
            SUMMARY_CATEGORY_ID to 3,
            SUMMARY_NAME_ID to R.string.top_summary_avg_snore_rate,
            SUMMARY_EVENT_NAME_ID to "snore_rate",
            SUMMARY_EXECUTE_METHOD to object : ITopSummaryManager {
                override fun setSummary(): String {
                    return statisticsData.getSnoreRateString()
                }
            }
        ),
    )
    /**
     * Shuffled copy of summaryItem that the rotation walks; it stays empty until the first
     * initSummaryItems, a case getNextSummay answers with a placeholder.
     */
    private var dispSummaryItems:List<Map<String, Any>> = listOf()

    /**
     * A single thread runs every tick, so two ticks never overlap; once shut down by destroy it
     * accepts no new schedule.
     */
    private val executorService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private val _summaryData = MutableLiveData<TopSummaryData>()
    /**
     * Read-only view; values arrive through postValue from the scheduler thread and reach
     * observers on the main thread.
     */
    val summaryData:LiveData<TopSummaryData>
        get() = _summaryData

    /**
     * Read only when the schedule is created, so a change takes effect at the next
     * startDispSummary.
     */
    private var intervalTime:Int = 7 // 7秒間隔
    private var future:ScheduledFuture<*>? = null
    private var loadJob: Job? = null
    /**
     * -1 marks that no sleep-debt value has been loaded yet; the callbacks test for it, and the
     * same holds for sleepDebtTrend.
     */
    private var sleepDebtMinutes:Int = -1
    private var sleepDebtTrend:Int = -1
    /**
     * Assigned on the IO dispatcher and read by callbacks on the scheduler thread; reading it
     * before the first load completes throws UninitializedPropertyAccessException, which is why
     * scheduling starts only after loading.
     */
    private lateinit var statisticsData:StatisticsData
    /**
     * Position of the next item in dispSummaryItems; wrapping back to zero happens in
     * getNextSummay.
     */
    private var nextIndex = 0
    private lateinit var mCurrentDate: Calendar

    fun initSummaryItems()
    {
        // Cancels any earlier load and schedule first, so two schedules never post at once.
        stopDispSummary()
        nextIndex = 0

        // A new random order on each call; the rotation starts from its first element because
        // nextIndex was just reset.
        dispSummaryItems = summaryItem.shuffled()

        // Fixes the reference time once, so the month query and the month-start value in
        // setStatisticsData use the same instant.
        mCurrentDate = Calendar.getInstance()
        mCurrentDate.timeInMillis = System.currentTimeMillis()

        // The block runs on the main dispatcher and the two loaders switch to IO themselves. The
        // steps are sequential, so startDispSummary sees both statisticsData and the sleep-debt
        // values already set. Cancelling loadJob ends the block at its next suspension point, so a
        // cancelled load does not go on to schedule a rotation.
        loadJob = MainScope().launch {
            setStatisticsData()

            setSleepDebt()

            startDispSummary()
        }
    }

    /**
     * 統計データ取得(サマリーデータ用)
     */
    private suspend fun setStatisticsData() {
        withContext(Dispatchers.IO) {
            // The database read holds SleepDataDatabase.lock_obj, so it does not overlap other
            // code locking that object; the statistics computation below runs after the lock is
            // released.
            val trackingDataList = synchronized(SleepDataDatabase.lock_obj)
            {
                val sleepDataDatabase = SleepDataDatabase(context)
                sleepDataDatabase.getMonthlyTrackingDataList(mCurrentDate, false)
            }
            // Truncates the reference time to midnight on the first day of its month in the
            // default time zone. For example, the 17th at 14:30 becomes the 1st at 00:00 of the
            // same month, and those millis go to the statistics computation.
            val compareDate = DateTime(mCurrentDate.timeInMillis)
                .withDayOfMonth(1)
                .withMillisOfDay(0)
            statisticsData = StatisticsUtil.getStatisticsData(context, trackingDataList, compareDate.millis)
        }
    }

    /**
     * 睡眠負債データ取得
     */
    private suspend fun setSleepDebt() {
        withContext(Dispatchers.IO) {

            // Both values come from one call, the minutes in first and the trend in second.
            val sleepDebtAndTrend = SleepAnalysisUtil.getSleepDebtAndTrend(context)
            sleepDebtMinutes = sleepDebtAndTrend.first
            sleepDebtTrend = sleepDebtAndTrend.second
        }
    }

    private fun startDispSummary()
    {
        try {
            // Cancels a running schedule before creating a new one, interrupting a tick that is in
            // progress.
            future?.cancel(true)
            // The shutdown check and the scheduling call are not atomic. A shutdown in between
            // makes scheduleAtFixedRate throw RejectedExecutionException, which is caught below
            // and leaves no rotation running.
            if(!executorService.isShutdown) {
                // An initial delay of 0 posts the first item at once, then one every intervalTime
                // seconds. A tick that overruns delays the next tick rather than running alongside
                // it, and a tick that throws ends all later ticks of this schedule.
                future = executorService.scheduleAtFixedRate(
                    { _summaryData.postValue(getNextSummay())},
                    0, intervalTime.toLong(), TimeUnit.SECONDS
                )
            }
        }
        catch (ex: RejectedExecutionException)
        {
            // executor was shut down in the meantime
        }
    }

    fun stopDispSummary()
    {
        // Both handles are set to null after cancelling, so a repeated call, or destroy after
        // this, has nothing further to cancel.
        loadJob?.cancel()
        loadJob = null
        future?.cancel(true)
        future = null
    }

    fun destroy()
    {
        stopDispSummary()
        // After shutdown, startDispSummary skips scheduling, so initSummaryItems can still load
        // data but no rotation starts again.
        executorService.shutdown()
    }

    private fun getNextSummay():TopSummaryData {
        // The list can be empty only before the first initSummaryItems; observers then receive
        // category -1 and blank strings.
        if(dispSummaryItems.isEmpty())
            return TopSummaryData(-1,"","", "")

        // Wraps the rotation. With 17 items, after index 16 is shown nextIndex is 17, so the next
        // tick resets it to 0 and repeats the same shuffled order.
        if(nextIndex >= dispSummaryItems.size)
            nextIndex = 0

        // The post-increment returns the current item and advances the position in one step.
        return getSummaryString(dispSummaryItems[nextIndex++])
    }

    private fun getSummaryString(item: Map<String, Any>):TopSummaryData
    {
        // A missing key or a value of another type makes these casts throw, which ends the
        // schedule. The name is resolved from its resource on every tick, and the value is
        // recomputed by the item's callback each time.
        val categoryIndex = item[SUMMARY_CATEGORY_ID] as Int
        val nameString = context.getString(item[SUMMARY_NAME_ID] as Int)
        val summaryString = (item[SUMMARY_EXECUTE_METHOD] as ITopSummaryManager).setSummary()
        val eventName = item[SUMMARY_EVENT_NAME_ID] as String

        return TopSummaryData(categoryIndex, nameString, summaryString, eventName)
    }

    /**
     * Implemented by each item's anonymous object; each shown implementation only reads the loaded
     * state and returns the text to display.
     */
    interface ITopSummaryManager {
        fun setSummary(): String

    }

}
