/*
 * Room DAO for sleep_segment_event_entities with replace-on-conflict inserts and delete calls.
 * getAll returns a Flow that emits the whole table again after each change. The range read blocks
 * and selects rows whose end lies in the half-open range [start, end), oldest end first.
 */
package jp.co.evrerio.sleep.sleepapi.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SleepSegmentEventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(sleepSegmentEventEntities: List<SleepSegmentEventEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(sleepSegmentEventEntity: SleepSegmentEventEntity)

    @Query("DELETE FROM sleep_segment_event_entities")
    suspend fun deleteAll()

    @Delete
    suspend fun delete(sleepSegmentEventEntity: SleepSegmentEventEntity)

    @Query("SELECT * FROM sleep_segment_event_entities")
    fun getAll(): Flow<List<SleepSegmentEventEntity>>

    // スリープBC
    // イベント
    @Query("SELECT * FROM sleep_segment_event_entities WHERE endTimeMillis >= :start AND endTimeMillis < :end ORDER BY endTimeMillis ASC")
    fun getAllByStartAndEndDate(start: Long,end: Long): List<SleepSegmentEventEntity>

}
