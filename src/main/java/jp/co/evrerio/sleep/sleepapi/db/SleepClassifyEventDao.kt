/*
 * Room DAO for sleep_classify_event_entities: range and full reads ordered by start, inserts that
 * replace rows on a key conflict, and deletes of all, one or older rows. The non-suspend reads
 * block, and Room refuses them on the main thread unless the database allows it.
 */
package jp.co.evrerio.sleep.sleepapi.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SleepClassifyEventDao {

    // スリープBC
    // イベント
    @Query("SELECT * FROM sleep_classify_event_entities WHERE start >= :start AND start < :end ORDER BY start ASC")
    fun getAllByStartAndEndDate(start: Long,end: Long): List<SleepClassifyEventEntity>

    @Query("SELECT * FROM sleep_classify_event_entities ORDER BY start ASC")
    fun getAll(): List<SleepClassifyEventEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(sleepClassifyEventEntities: List<SleepClassifyEventEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(sleepClassifyEventEntity: SleepClassifyEventEntity)

    @Query("DELETE FROM sleep_classify_event_entities")
    suspend fun deleteAll()

    @Delete
    suspend fun delete(sleepClassifyEventEntity: SleepClassifyEventEntity)

    /**
     * The check is strict less-than, so a row starting exactly at the cutoff is kept.
     */
    @Query("DELETE FROM sleep_classify_event_entities WHERE start < :start ")
    suspend fun deleteByStart(start: Long)
}
