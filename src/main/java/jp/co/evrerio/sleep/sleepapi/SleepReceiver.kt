/*
 * Receives sleep classification broadcasts from Play services and, while the user is unlocked,
 * stores the events in the Room database and, unless TrackingService is running, asks
 * SleepClassifyEventEntity for a report over the range from SleepAPIUtils.
 * createSleepReceiverPendingIntent builds the PendingIntent aimed at this receiver. The database
 * write and the report both run as coroutines on the receiver's MainScope. onReceive keeps the
 * broadcast open with goAsync and finishes it only once those coroutines end.
 */
package jp.co.evrerio.sleep.sleepapi

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.SleepClassifyEvent
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.sleepapi.db.SleepClassifyEventEntity
import jp.co.evrerio.sleep.sleepapi.db.SleepDatabase
import jp.co.evrerio.sleep.tracking.TrackingService
import jp.co.evrerio.sleep.util.CommonUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class SleepReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "SleepReceiver"

        const val AUTO_SLEEP_START_INDEX_KEY = "auto_sleep_start_index_key"
        const val AUTO_SLEEP_SLEEP_INDEX_KEY = "auto_sleep_sleep_index_key"
        const val AUTO_SLEEP_SLEEP_FLAG_KEY = "auto_sleep_sleep_flag_key"

        /**
         * Request code 0 with FLAG_CANCEL_CURRENT means each call cancels any earlier matching
         * PendingIntent and returns a new one. On Android 12 and above a mutability flag must be
         * given, and a mutable intent lets the sender add the event extras.
         */
        fun createSleepReceiverPendingIntent(context: Context): PendingIntent {

            // 12.0以上:PendingIntent.FLAG_MUTABLE
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }

            return PendingIntent.getBroadcast(
                context,
                0,
                Intent(
                    context,
                    SleepReceiver::class.java
                ),
                flag
            )
        }
    }

    /**
     * Every coroutine this receiver launches runs in this scope, so onReceive can find them as
     * children of its job.
     */
    private val scope = MainScope()

    override fun onReceive(context: Context, intent: Intent) {
        // ユーザがアンロック状態の時のみ処理する
        if (CommonUtil.isUserUnlocked(context)) {

            if (SleepClassifyEvent.hasEvents(intent)) {
                // The work below runs past onReceive, so the broadcast is kept pending, and the
                // process alive, until that work has ended.
                val pending = goAsync()
                val sleepClassifyEvents = SleepClassifyEvent.extractEvents(intent)

                val application = context.applicationContext as BaseApplication
                // With no database the events are dropped, but the report below can still run.
                if(application.database != null) {
                    val database = (context.applicationContext as BaseApplication).database
                    addSleepClassifyEventsToDatabase(database, sleepClassifyEvents)
                }

                // トラッキング中は分析しない
                if (!CommonUtil.isServiceRunning(context, TrackingService::class.java)) {

                    val startEndDate = SleepAPIUtils.getEvalTargetRange(context)
                    scope.launch {
                        SleepClassifyEventEntity.getReport(context, startEndDate.startTime, startEndDate.endTime)
                    }
                }

                // The children are listed before the joining coroutine is launched, so it never
                // waits on itself. With events and no tracking, two jobs are joined; if none were
                // launched, finish is called at once.
                val work = scope.coroutineContext.job.children.toList()
                scope.launch {
                    try {
                        work.joinAll()
                    } finally {
                        pending.finish()
                    }
                }
            }
        }
    }

    private fun addSleepClassifyEventsToDatabase(
        database: SleepDatabase,
        sleepClassifyEvents: List<SleepClassifyEvent>
    ) {
        // An empty list launches nothing, so no old rows are deleted either.
        if (sleepClassifyEvents.isNotEmpty()) {
            scope.launch {
                val eventEntities =
                    sleepClassifyEvents.map { sleepClassifyEvent -> SleepClassifyEventEntity.from(sleepClassifyEvent) }

                // 3日より前のデータを削除
                val deleteStartTime = System.currentTimeMillis() - 259200000L

                // earlier than the input time.
                database.sleepClassifyEventDao().deleteByStart(deleteStartTime)

                // 改めて登録
                database.sleepClassifyEventDao().insertAll(eventEntities)
            }
        }
    }
}
