/*
 * Room database holding the sleep classify and sleep segment event tables, each reached through
 * its DAO. getDatabase builds a new instance on every call. Any change to either entity's columns
 * needs a higher version.
 */
package jp.co.evrerio.sleep.sleepapi.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(version = 1, entities = [SleepClassifyEventEntity::class, SleepSegmentEventEntity::class])
abstract class SleepDatabase : RoomDatabase() {
    companion object {
        fun getDatabase(context: Context): SleepDatabase {
            return Room.databaseBuilder(context, SleepDatabase::class.java, DATABASE_NAME).build()
        }
    }

    abstract fun sleepClassifyEventDao(): SleepClassifyEventDao
    abstract fun sleepSegmentEventDao(): SleepSegmentEventDao

}

private const val DATABASE_NAME = "sleep_segments_database"
