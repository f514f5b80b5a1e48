/*
 * Room row for one sleep segment, keyed by its start time, so a REPLACE insert with an equal start
 * overwrites the earlier row. from copies the event's start, end and status and stores the
 * caller's time as broadcastTimeMillis.
 */
package jp.co.evrerio.sleep.sleepapi.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.location.SleepSegmentEvent

@Entity(tableName = "sleep_segment_event_entities")
data class SleepSegmentEventEntity(
    @PrimaryKey
    val startTimeMillis: Long,
    val endTimeMillis: Long,

    /**
     * 睡眠セグメントのステータス
     */
    val status: Int,

    /**
     * データが登録された時点のtimestamp
     */
    val broadcastTimeMillis: Long,
) {
    companion object {
        fun from(sleepSegmentEvent: SleepSegmentEvent, time: Long): SleepSegmentEventEntity {
            return SleepSegmentEventEntity(
                sleepSegmentEvent.startTimeMillis,
                sleepSegmentEvent.endTimeMillis,
                sleepSegmentEvent.status,
                time

            )
        }
    }
}
