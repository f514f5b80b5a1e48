/*
 * Stores the app's sleep records, alarms, alarm sounds, play list, sleep memos, snore clips and
 * server sync queues in one SQLite file, and converts rows to and from the app's model objects.
 * Every instance shares one static open helper. The helper builds the schema at version 6 on a new
 * install or upgrades an older file step by step. The static helpers open an instance under
 * lock_obj for one-off reads, imports and test data. A finished night enters through
 * insertTrackingData, which replaces a same-day placeholder, moves the night's pending snore clips
 * (tracking id -1) to the new record, stores the serialised sensor values in a side table and
 * queues the record for sending. Edits pass through markChanged, which clears the sync flag and
 * queues the id again; the sync drains the send queues from their heads and fills the fetch
 * queues, which the pop and sync methods empty.
 */
package jp.co.evrerio.sleep.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.setting.SoundResource;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoMaster;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.Snore;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

/**
 * Each instance holds the shared writable database in mDb, so instances are cheap and several can
 * be used at once on the same file.
 */
public class SleepDataDatabase {

    private static final String TAG = "SleepDataDatabase";

	/**
	 * Side table of tracking: one row per record whose value column holds the Java-serialised
	 * accelerometer list, joined through tracking_id.
	 */
	public static final String TRACKING_DATA_TABLE_NAME = "traking_data";
    /**
     * Samples of the night being recorded, one row per sample index, read back in index order by
     * getRecordTrackingDataList.
     */
    public static final String RECORD_TRACKING_DATA_TABLE_NAME = "record_traking_data";
	/**
	 * One row per recorded night. A row with start_date 0 is a placeholder that insertTrackingData
	 * replaces, and the "available" reads (availe true) leave it out.
	 */
	public static final String TRACKING_TABLE_NAME = "tracking";
    public static final String TRACKING_ID_COL = "_id";
    public static final String TRACKING_START_DATE_COL = "start_date";
    public static final String TRACKING_END_DATE_COL = "end_date";
    public static final String TRACKING_TRACKING_START_DATE_COL = "tracking_start_date";
    public static final String TRACKING_TRACKING_END_DATE_COL = "tracking_end_date";
    public static final String TRACKING_SNOOZE_CNT_COL = "snooze_cnt";
    public static final String TRACKING_SELF_RATE_COL = "self_rate";
    public static final String TRACKING_DEEP_SLEEP_TIME_COL = "deep_sleep_time";
    public static final String TRACKING_REM_SLEPP_SENSITIVITY_COL = "rem_slepp_sensitivity";
    public static final String TRACKING_ACTIVE_COL = "active";
    public static final String TRACKING_DATA_TID_COL = "tracking_id";
    public static final String TRACKING_DATA_VALUE_COL = "value";

    public static final String TRACKING_TIMESTAMP_COL = "timestamp";
    public static final String TRACKING_DELETE_FLAG_COL = "delete_flag";
    /**
     * 0 until popSendReportId or syncReportData sets 1; markChanged and
     * updateRemoveReportIdTrackingData set it back to 0.
     */
    public static final String TRACKING_SYNC_FLAG_COL = "sync_flag";
    /**
     * The server's id for the record, set by popSendReportId and used by
     * getTrackingDataFromReportId to match fetched reports to local rows.
     */
    public static final String TRACKING_REPORT_ID_COL = "report_id";
    public static final String TRACKING_COMPANY_ID_COL = "company_id";
    public static final String TRACKING_COMPANY_PDS_ID_COL = "company_pds_id";
    public static final String TRACKING_AUTO_RECORD_COL = "auto_record";
    public static final String TRACKING_AUTO_RECOVERY_COL = "auto_recovery";
    public static final String TRACKING_WAKE_BY_ALARM_COL = "wake_by_alarm";
    public static final String TRACKING_ALARM_TIME_COL = "alarm_time";
    public static final String TRACKING_SLEEP_MEMO_COL = "sleep_memo";
    public static final String TRACKING_SNORE_COL = "snore";
    /** Rows restored over or deleted through sync keep delete_flag 1 until synced; reads skip them. */
    private static final String ALIVE = TRACKING_DELETE_FLAG_COL + " = 0";

    /** Queues of the sync: tracking ids to send, report ids to fetch, snore rows to send, favourites to fetch. */
    public static final String SEND_TABLE_NAME = "send";
    /**
     * The send table's report_id column holds local tracking ids, while sync.report_id holds
     * server report ids; UNIQUE lets a repeated id keep its first place in the queue.
     */
    public static final String SYNC_TABLE_NAME = "sync";
    public static final String SEND_SNORE_TABLE_NAME = "send_snore";
    public static final String SYNC_SNORE_TABLE_NAME = "sync_snore";

    /** Snore clips; tracking_id -1 marks the clips of the night being recorded. */
    public static final String SNORE_TABLE_NAME = "snore_record";
    /**
     * Per-index snore samples of the night being recorded; deleteRecordSnoreDataTable clears both
     * tables together.
     */
    public static final String RECORD_SNORE_AMPLITUDE_TABLE_NAME = "record_snore_amplitude";
    public static final String RECORD_SNORE_COUNT_TABLE_NAME = "record_snore_count";
    public static final String EVENT_LOG_TABLE_NAME = "tracking_event_log";
    public static final String SLEEP_MEMO_MASTER_TABLE_NAME = "sleep_memo_master";
    public static final String AVAILABLE_ALARM_SOUND_TABLE_NAME = "available_alarm_sound";
    /**
     * Pairs of alarm id and sound path; alarm id -1 holds a selection made before its alarm has an
     * id.
     */
    public static final String RANDOM_SOUND_TARGET_TABLE_NAME = "random_sound_target";

    public static final String RECORD_TRACKING_DATA_INDEX_COL = "record_index";
    public static final String RECORD_TRACKING_DATA_VALUE_COL = "record_value";


	public static final String ALARM_TABLE_NAME = "alarm";
	public static final String ALARM_ID_COL = "_id";
	public static final String ALARM_TYPE_COL = "type";
	public static final String ALARM_ACTIVE_COL = "active";
	public static final String ALARM_TITLE_COL = "title";
	public static final String ALARM_HOUR_COL = "hour";
	public static final String ALARM_MINUTE_COL = "minute";
	public static final String ALARM_TIMER_HOUR_COL = "timer_hour";
	public static final String ALARM_TIMER_MINUTE_COL = "timer_minute";
	public static final String ALARM_TIME_COL = "time";
	public static final String ALARM_REPEAT_AT_WEEK_COL = "repeat";
	public static final String ALARM_SOUND_RESOURCE_PATH_COL = "resource_path";
	public static final String ALARM_SOUND_VOLUME_COL = "volume";
	public static final String ALARM_SNOOZE_MINUTES_COL = "snooze";
	public static final String ALARM_VIBRATION_COL = "vibration";
	public static final String ALARM_VIBRATION_START_OFFSET = "vibration_start_offset";
	public static final String ALARM_SOUND_SECONDE_COL = "sound_seconde";
	public static final String ALARM_UNTIL_MAX_VOLUME_COL = "u_max_volume";
	public static final String ALARM_SMART_ALARM_COL = "smart_alarm";
	public static final String ALARM_ACTION_TYPE_COL = "action_type";
	public static final String ALARM_HOLIDAY_COL = "holiday";
	public static final String ALARM_QUICK_ALARM_COL = "quick_alarm";
	public static final String ALARM_LIST_POSITION_COL = "list_position";
	public static final String ALARM_SPEECH_CLOCK_COL = "speech_clock";
	public static final String ALARM_INCLUDE_HOLIDAY_COL = "include_holiday";


	public static final int ALARM_SORT_TYPE_ADD_DESC = 0;
	public static final int ALARM_SORT_TYPE_TITLE = 1;
	public static final int ALARM_SORT_TYPE_TIME = 2;

	/**
	 * The two sound tables share one column layout; the asset table is filled from the bundled
	 * list, the download table by insertDownloadSound.
	 */
	private static final String ASSETS_ORIGINAL_SOUND_TABLE_NAME = "assets_original_sound";
	private static final String DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME = "download_original_sound";
	public static final String ORIGINAL_SOUND_ID_COL = "_id";
	public static final String ORIGINAL_SOUND_TITLE_COL = "title";
	public static final String ORIGINAL_SOUND_FILENAME_COL = "file_name";
	public static final String ORIGINAL_SOUND_DESCRIPTION_COL = "description";
	public static final String ORIGINAL_SOUND_PAID_COL = "paid";
	public static final String ORIGINAL_SOUND_PURCHASED_COL = "purchased";
	public static final String ORIGINAL_SOUND_TYPE_COL = "type";

	public static final String PLAY_LIST_TABLE_NAME = "play_list";
    public static final String PLAY_LIST_SOUND_PATH_COL = "resource_path";
    public static final String PLAY_LIST_SOUND_NO_COL = "_no";

	
	private static final String DATABASE_NAME = "sleep.db";
	/**
	 * Raising this runs onUpgrade on existing files; a new step must follow the "oldVersion <= n"
	 * pattern so a file several versions behind runs every later step in order.
	 */
	private static final int DATABASE_VERSION = 6;

	/** The columns version 6 adds to the tracking table. */
	private static final String[] TRACKING_V6_COLS = {
			TRACKING_TIMESTAMP_COL + " INTEGER DEFAULT 0", TRACKING_DELETE_FLAG_COL + " INTEGER DEFAULT 0",
			TRACKING_SYNC_FLAG_COL + " INTEGER DEFAULT 0", TRACKING_REPORT_ID_COL + " TEXT",
			TRACKING_COMPANY_ID_COL + " TEXT", TRACKING_COMPANY_PDS_ID_COL + " TEXT",
			TRACKING_AUTO_RECORD_COL + " INTEGER DEFAULT 0", TRACKING_AUTO_RECOVERY_COL + " INTEGER DEFAULT 0",
			TRACKING_WAKE_BY_ALARM_COL + " INTEGER DEFAULT 0", TRACKING_ALARM_TIME_COL + " INTEGER",
			TRACKING_SLEEP_MEMO_COL + " TEXT", TRACKING_SNORE_COL + " TEXT"};

	/**
	 * One shared instance writes and reads both the sleep memo lists and the snore JSON; a Gson
	 * instance can be shared between threads.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Static, so it outlives every instance; it is an inner-class object tied to the instance that
	 * first built it.
	 */
	private static DatabaseHelper mDatabaseHelper;
	/**
	 * Every instance gets the helper's cached open database here, so all of them write through one
	 * connection.
	 */
	public SQLiteDatabase mDb;
	/**
	 * The context passed to this instance; its files directory decides where downloaded sounds are
	 * looked up.
	 */
	private Context mContext;
	
	public SleepDataDatabase(Context context) {
		mContext = context;
		// The helper is static and shared by every instance. It is built once from the
		// application's device protected storage (where CommonUtil moves sleep.db), so alarms can
		// read it before the user unlocks and no single caller's context is held. The lock keeps
		// two threads from both building one.
		synchronized (lock_obj) {
			if (mDatabaseHelper == null) {
				mDatabaseHelper = new DatabaseHelper(CommonUtil.createDeviceProtectedStorageContext(context.getApplicationContext()));
			}    	
		}
		// The first call opens the file and may run onCreate or onUpgrade before it returns.
		mDb = mDatabaseHelper.getWritableDatabase();
	}
	
	/**
	 * Leaves the shared database open, because other instances and the static helper keep using
	 * the same connection.
	 */
	public void close() {
	}
	
	/**
	 * A non-static inner class, so its methods reach mDb and mContext of the instance that created
	 * the helper.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables are created before initAlarmTable, which inserts into the alarm table.
			createTrackingDataTable(db);
			createAlarmTable(db);
			createAssetsOriginalSoundTable(db);
			createDownloadOriginalSoundTable(db);
			createPlayListTable(db);
			// A new install gets the version 6 tables here, and an upgraded file gets them in the
			// last onUpgrade step.
			createVersion6Tables(db);
			initAlarmTable(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 files lack the play list table.
            if (oldVersion == 1) {
                createPlayListTable(db);
            }
			// The holiday column is added without a default, so upgraded rows hold NULL, which
			// getAlarmFromCursor reads as 0, meaning false.
			if (oldVersion <= 2) {
			    db.execSQL("ALTER TABLE " + ALARM_TABLE_NAME +
			            " add " + ALARM_HOLIDAY_COL + " INTEGER");
			}
			if (oldVersion <= 3) {
                // An SQL failure in this step is only printed, and the upgrade goes on to the
                // later steps.
                try {
                    db.execSQL("ALTER TABLE " + ALARM_TABLE_NAME + " add " + ALARM_LIST_POSITION_COL + " INTEGER");
                    // Each alarm's position becomes the number of alarms with a smaller id: ids 1,
                    // 4 and 7 become positions 0, 1 and 2.
                    db.execSQL("update alarm set list_position = (select count(b." + ALARM_ID_COL + ")" +
                    " from alarm b where b." + ALARM_ID_COL + " < alarm." + ALARM_ID_COL + ")");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion <= 4) {
                // New installs get this table from createTrackingDataTable; only files older than
                // version 5 need it created here.
                db.execSQL("CREATE TABLE " + RECORD_TRACKING_DATA_TABLE_NAME +
                        "("+RECORD_TRACKING_DATA_INDEX_COL+" INTEGER, " +
                        RECORD_TRACKING_DATA_VALUE_COL+" INTEGER)");
            }
            if (oldVersion <= 5) {
                // SQLite's ALTER TABLE adds one column per statement, hence the loop; existing
                // rows take the column defaults (0) or NULL.
                for (String col : TRACKING_V6_COLS) {
                    db.execSQL("ALTER TABLE " + TRACKING_TABLE_NAME + " add " + col);
                }
                db.execSQL("ALTER TABLE " + ALARM_TABLE_NAME + " add " + ALARM_SPEECH_CLOCK_COL + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + ALARM_TABLE_NAME + " add " + ALARM_INCLUDE_HOLIDAY_COL + " INTEGER DEFAULT 0");
                // Runs last, after the tracking and alarm tables have their version 6 columns.
                createVersion6Tables(db);
            }
		}

		/** The tables of version 6 (sync queues, snore, event log, sleep memos, alarm sounds). */
		private void createVersion6Tables(SQLiteDatabase db) {
			// No key here: pushSendReportId computes _no as the largest plus one and skips ids
			// already queued.
			db.execSQL("CREATE TABLE " + SEND_TABLE_NAME + "(_no INTEGER, report_id INTEGER)");
			db.execSQL("CREATE TABLE " + SYNC_TABLE_NAME + "(_no INTEGER PRIMARY KEY autoincrement, report_id TEXT UNIQUE)");
			// _no grows with each push, so the smallest _no is the head of the favourite send
			// queue.
			db.execSQL("CREATE TABLE " + SEND_SNORE_TABLE_NAME + "(_no INTEGER PRIMARY KEY autoincrement, snore_id INTEGER)");
			db.execSQL("CREATE TABLE " + SYNC_SNORE_TABLE_NAME + "(_no INTEGER PRIMARY KEY autoincrement, favorite_id TEXT UNIQUE)");
			// tracking_id is -1 for clips of the night being recorded, a record id once
			// insertTrackingData adopts them, and -2 for fetched favourites without a local
			// record.
			db.execSQL("CREATE TABLE " + SNORE_TABLE_NAME + "(_id INTEGER PRIMARY KEY autoincrement, tracking_id INTEGER, " +
					"path TEXT, amplitude REAL, snore_count INTEGER, start_date INTEGER, end_date INTEGER, " +
					"favorite_flag INTEGER DEFAULT 0, favorite_id TEXT, timestamp INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE " + RECORD_SNORE_AMPLITUDE_TABLE_NAME + "(record_index INTEGER, record_value REAL)");
			db.execSQL("CREATE TABLE " + RECORD_SNORE_COUNT_TABLE_NAME + "(record_index INTEGER, record_value INTEGER)");
			db.execSQL("CREATE TABLE " + EVENT_LOG_TABLE_NAME + "(_id INTEGER PRIMARY KEY autoincrement, timestamp INTEGER, " +
					"event_id INTEGER, repord_id INTEGER, alarm_index INTEGER, alarm_time TEXT, repeat_at_week INTEGER)");
			// id is the memo text itself; the primary key keeps each memo once.
			db.execSQL("CREATE TABLE " + SLEEP_MEMO_MASTER_TABLE_NAME + "(id TEXT PRIMARY KEY, list_position INTEGER)");
			// The primary key lets insertAvailableAlarmSound ignore a path that is already
			// present.
			db.execSQL("CREATE TABLE " + AVAILABLE_ALARM_SOUND_TABLE_NAME + "(path TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE " + RANDOM_SOUND_TARGET_TABLE_NAME + "(alarm_id INTEGER, path TEXT)");
		}

		private void createTrackingDataTable(SQLiteDatabase db) {
			
			// active defaults to 1, so rows written by insertTrackingData, which never sets it,
			// start out active.
			db.execSQL("CREATE TABLE " + TRACKING_TABLE_NAME +
					"("+TRACKING_ID_COL+" INTEGER PRIMARY KEY autoincrement, " +
					TRACKING_START_DATE_COL +" INTEGER, " +
					TRACKING_END_DATE_COL+" INTEGER, " +
					TRACKING_TRACKING_START_DATE_COL+" INTEGER, " +
					TRACKING_TRACKING_END_DATE_COL+" INTEGER, " +
					TRACKING_SNOOZE_CNT_COL+" INTEGER, " +
					TRACKING_SELF_RATE_COL+" INTEGER, " +
					TRACKING_DEEP_SLEEP_TIME_COL+" INTEGER, " +
					TRACKING_REM_SLEPP_SENSITIVITY_COL+" INTEGER, " +
					TRACKING_ACTIVE_COL+" INTEGER  DEFAULT 1, " +
					android.text.TextUtils.join(", ", TRACKING_V6_COLS) + ")"
					);
                
			db.execSQL("CREATE TABLE " + TRACKING_DATA_TABLE_NAME +
					"("+TRACKING_DATA_TID_COL+" INTEGER, " +
                    TRACKING_DATA_VALUE_COL+" INTEGER)");
            db.execSQL("CREATE TABLE " + RECORD_TRACKING_DATA_TABLE_NAME +
                    "("+RECORD_TRACKING_DATA_INDEX_COL+" INTEGER, " +
                    RECORD_TRACKING_DATA_VALUE_COL+" INTEGER)");
		}
		
		private void createAlarmTable(SQLiteDatabase db) {
			// Matches the schema an upgraded file reaches, including the defaults of speech_clock
			// and include_holiday.
			db.execSQL("CREATE TABLE " + ALARM_TABLE_NAME +
					"(" + ALARM_ID_COL + " INTEGER PRIMARY KEY autoincrement, " +
					ALARM_TYPE_COL + " INTEGER, " +
					ALARM_ACTIVE_COL + " INTEGER, " +
					ALARM_TITLE_COL + " TEXT, " +
					ALARM_HOUR_COL + " INTEGER, " +
					ALARM_MINUTE_COL + " INTEGER, " +
					ALARM_TIMER_HOUR_COL + " INTEGER, " +
					ALARM_TIMER_MINUTE_COL + " INTEGER, " +
					ALARM_TIME_COL + " INTEGER, " +
					ALARM_REPEAT_AT_WEEK_COL + " INTEGER, " +
					ALARM_SOUND_RESOURCE_PATH_COL + " TEXT, " +
					ALARM_SOUND_VOLUME_COL + " INTEGER, " +
					ALARM_UNTIL_MAX_VOLUME_COL + " INTEGER, " +
					ALARM_VIBRATION_COL + " INTEGER, " +
					ALARM_VIBRATION_START_OFFSET + " INTEGER, " +
					ALARM_SOUND_SECONDE_COL + " INTEGER, " +
					ALARM_SNOOZE_MINUTES_COL + " INTEGER, " +
					ALARM_SMART_ALARM_COL + " INTEGER, " +
					ALARM_ACTION_TYPE_COL + " INTEGER, " +
					ALARM_QUICK_ALARM_COL + " INTEGER, " +
					ALARM_HOLIDAY_COL + " INTEGER, " +
					ALARM_LIST_POSITION_COL + " INTEGER, " +
					ALARM_SPEECH_CLOCK_COL + " INTEGER DEFAULT 0, " +
					ALARM_INCLUDE_HOLIDAY_COL + " INTEGER DEFAULT 0)"
					);
		}
		
		private void createAssetsOriginalSoundTable(SQLiteDatabase db) {
			// _id is the text song id, so insertDownloadSound's replace overwrites a sound stored
			// under the same id.
			db.execSQL("CREATE TABLE " + ASSETS_ORIGINAL_SOUND_TABLE_NAME +
					"(" + ORIGINAL_SOUND_ID_COL + " TEXT PRIMARY KEY, " +
					ORIGINAL_SOUND_TITLE_COL + " TEXT, " +
					ORIGINAL_SOUND_FILENAME_COL + " TEXT, " +
					ORIGINAL_SOUND_DESCRIPTION_COL + " TEXT, " +
					ORIGINAL_SOUND_PAID_COL + " INTEGER, "+
					ORIGINAL_SOUND_PURCHASED_COL + " INTEGER, "+
		            ORIGINAL_SOUND_TYPE_COL +" INTEGER)"
					);
		}
		
		private void createDownloadOriginalSoundTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME +
					"(" + ORIGINAL_SOUND_ID_COL + " TEXT PRIMARY KEY, " +
					ORIGINAL_SOUND_TITLE_COL + " TEXT, " +
					ORIGINAL_SOUND_FILENAME_COL + " TEXT, " +
					ORIGINAL_SOUND_DESCRIPTION_COL + " TEXT, "+ 
					ORIGINAL_SOUND_PAID_COL + " INTEGER, "+
					ORIGINAL_SOUND_PURCHASED_COL + " INTEGER, "+
					ORIGINAL_SOUND_TYPE_COL +" INTEGER)"
					);
		}

		private void createPlayListTable(SQLiteDatabase db) {
            // _no is the entry's position, 0 to n-1, with no key; the insert, delete and swap
            // methods keep the numbers contiguous.
            db.execSQL("CREATE TABLE " + PLAY_LIST_TABLE_NAME +
                    "(" + PLAY_LIST_SOUND_NO_COL + " INTEGER, " +
                    PLAY_LIST_SOUND_PATH_COL + " TEXT)"
                    );
        }
		
		private void initAlarmTable(SQLiteDatabase db) {
			// onCreate runs inside getWritableDatabase before the constructor assigns mDb, so the
			// database being created is handed to the outer field for insertAlarm to use.
			mDb = db;
        	
            // Id -1 makes insertAlarm add a row. The four alarms get list positions 0 to 3 in
            // insert order, so getAlarmList, sorted by position descending, shows the 6:00 alarm
            // first.
            Alarm alarm = new Alarm(-1);
            alarm.setTimeOfHour(9);
            alarm.setTimeOfMinute(0);
            
			insertAlarm(alarm);
			
			alarm = new Alarm(-1);
            alarm.setTimeOfHour(8);
            alarm.setTimeOfMinute(0);
            alarm.setSmartAlarm(true);
            
			insertAlarm(alarm);
            
			alarm = new Alarm(-1);
            alarm.setTimeOfHour(7);
            alarm.setTimeOfMinute(0);
            
			insertAlarm(alarm);

			alarm = new Alarm(-1);
            alarm.setTimeOfHour(6);
            alarm.setTimeOfMinute(0);
            alarm.setSmartAlarm(true);
            
            insertAlarm(alarm);
		}
		
		/**
		 * Inserts six sample nights around today and around the month's last day. The same
		 * TrackingData object is reused; insertTrackingData never writes the id column, so each
		 * call adds a new row.
		 */
		public void initTrackingTable(SQLiteDatabase db) {
			mDb = db;
        	
        	// test data: today
        	Calendar cal = Calendar.getInstance();
        	cal.setTimeInMillis(System.currentTimeMillis());
        	 
        	Calendar start_cal = (Calendar)cal.clone();
        	start_cal.set(Calendar.HOUR_OF_DAY, 2);
        	Calendar end_cal = (Calendar)cal.clone();
        	end_cal.set(Calendar.HOUR_OF_DAY, 8);
        	TrackingData trackingData = new TrackingData();
        	trackingData.setStartDate(start_cal.getTimeInMillis());
        	trackingData.setEndDate(end_cal.getTimeInMillis());
        	trackingData.setAccelerometerValuesList(new ArrayList<Short>());
        	insertTrackingData(trackingData);
        	
        	// start_cal and end_cal still fall on today, so this is a nap from 12:00 to 14:00.
        	start_cal.set(Calendar.HOUR_OF_DAY, 12);
        	end_cal.set(Calendar.HOUR_OF_DAY, 14);
        	trackingData.setStartDate(start_cal.getTimeInMillis());
        	trackingData.setEndDate(end_cal.getTimeInMillis());
        	insertTrackingData(trackingData);

        	start_cal.set(Calendar.HOUR_OF_DAY, 23);
        	end_cal.add(Calendar.DAY_OF_MONTH, 1);
        	end_cal.set(Calendar.HOUR_OF_DAY, 7);
        	trackingData.setStartDate(start_cal.getTimeInMillis());
        	trackingData.setEndDate(end_cal.getTimeInMillis());
        	insertTrackingData(trackingData);

        	// end_cal, now 7:00 on the day after today, moves to the 1st of its month. This night
        	// therefore runs from 23:00 on the previous day to 7:00 on the 1st and crosses a month
        	// boundary.
        	end_cal.set(Calendar.DATE, 1);
        	end_cal.set(Calendar.HOUR_OF_DAY, 7);
        	start_cal = (Calendar)end_cal.clone();
        	start_cal.add(Calendar.DATE, -1);
        	start_cal.set(Calendar.HOUR_OF_DAY, 23);
        	trackingData.setStartDate(start_cal.getTimeInMillis());
        	trackingData.setEndDate(end_cal.getTimeInMillis());
        	insertTrackingData(trackingData);

        	// last day of the month
        	start_cal = (Calendar)cal.clone();
        	// Moves to the last day of today's month, using the calendar's actual length of that
        	// month.
        	start_cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DATE));
        	start_cal.set(Calendar.HOUR_OF_DAY, 2);
        	end_cal = (Calendar)start_cal.clone();
        	end_cal.set(Calendar.HOUR_OF_DAY, 10);
        	trackingData.setStartDate(start_cal.getTimeInMillis());
        	trackingData.setEndDate(end_cal.getTimeInMillis());
        	insertTrackingData(trackingData);
        	
        	start_cal.set(Calendar.HOUR_OF_DAY, 23);
        	end_cal.add(Calendar.DAY_OF_MONTH, 1);
        	end_cal.set(Calendar.HOUR_OF_DAY, 7);
        	trackingData.setStartDate(start_cal.getTimeInMillis());
        	trackingData.setEndDate(end_cal.getTimeInMillis());
        	insertTrackingData(trackingData);
		}
		
		public void initAssetsOriginalSoundTable() {
			String sound_list_json_str = DialogUtil.getAssetText(mContext, "list.txt");
			List<OriginalSoundData> o_list = CommonUtil.getSoundListFromJson(sound_list_json_str);
            // All rows share one transaction, so an exception rolls back the whole list instead of
            // leaving part of it.
            mDb.beginTransaction();
            try {
            	SQLiteStatement stmt = mDb.compileStatement("insert into " + ASSETS_ORIGINAL_SOUND_TABLE_NAME + " values (?, ?, ?, ?, ?);");
            	for (OriginalSoundData data: o_list) {
            		stmt.bindString(1, data.getSongId());
            		stmt.bindString(2, data.getSongName());
            		stmt.bindString(3, data.getFileName());
            		stmt.bindString(4, data.getDescription());
            		stmt.bindLong(5, data.getType().ordinal());
            		stmt.executeInsert();
            	}
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }		
		}
	}
	
	/**
	 * Guards helper creation in the constructor and each static helper's use of an instance. Java
	 * monitors are reentrant, so a static helper holding the lock can still build an instance
	 * whose constructor locks it again.
	 */
	public static Object lock_obj = new Object();
	/**
	 * Returns every record of cal's month by end date, placeholders included, with the sensor
	 * values loaded.
	 */
	public static List<TrackingData> getSTrackingDataList(Context context, Calendar cal) {
		synchronized (lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(context);
			List<TrackingData> t_list = db.getMonthlyTrackingDataList(cal, true);
			db.close();
			return t_list;
		}
	}
    
    public void deleteRecordTrackingDataTable() {
        // An empty where deletes every row, clearing the samples of the previous recording.
        mDb.delete(RECORD_TRACKING_DATA_TABLE_NAME, "", null);        
    }

    /**
     * One row per sample; nothing stops a second row with the same index.
     */
    public void insertRecordTrackingData(long mIndex, short value) {
        ContentValues values = new ContentValues();

        values.put(SleepDataDatabase.RECORD_TRACKING_DATA_INDEX_COL, mIndex);
        values.put(SleepDataDatabase.RECORD_TRACKING_DATA_VALUE_COL, value);
        mDb.insert(SleepDataDatabase.RECORD_TRACKING_DATA_TABLE_NAME, null, values);        
    }
    /**
     * Builds a dense list of count values from the sparse rows. Rows (0,5) and (2,7) with count 4
     * give [5, 0, 7, 0]. The walk relies on the query's ascending index order, and rows with an
     * index of count or more are never read.
     */
    public List<Short> getRecordTrackingDataList(int count) {
        List<Short> value_list = new ArrayList<Short>();
        
        Cursor cursor = mDb.query(RECORD_TRACKING_DATA_TABLE_NAME, null, null,
                null, null, null, RECORD_TRACKING_DATA_INDEX_COL);
        int indexCol = cursor.getColumnIndexOrThrow(RECORD_TRACKING_DATA_INDEX_COL);
        int valueCol = cursor.getColumnIndexOrThrow(RECORD_TRACKING_DATA_VALUE_COL);

        short value = 0;
        int index = -1;
        // The first row is read before the loop, so index holds the next stored index to match, or
        // -1 when there are no rows.
        if (cursor.moveToNext()) {
            index = cursor.getInt(indexCol);
            value = cursor.getShort(valueCol);
        }
        
        // indexes without a stored record are filled with 0
        for(int i=0;i<count;i++){
            if(index == i){
                value_list.add(value);
                if(cursor.moveToNext()){
                    index = cursor.getInt(indexCol);
                    value = cursor.getShort(valueCol);                    
                } else {
                    // -1 never equals a loop index, so every remaining position becomes 0.
                    index = -1;
                }
            } else {
                value_list.add((short) 0);
            }
        }
        cursor.close();

        return value_list;
    }
    
    /**
     * Returns the new row id and also sets it on tracking_date. The whole insert, including the
     * snore and values rows, commits or rolls back as one transaction.
     */
    public int insertTrackingData(TrackingData tracking_date) {
    	mDb.beginTransaction();
        try {
        	// 同日の start_date が 0 のデータは削除して上書き
        	Calendar first_day_cal = Calendar.getInstance();
        	first_day_cal.setTimeInMillis(tracking_date.getEndDate());
        	first_day_cal.set(Calendar.HOUR_OF_DAY, 0);
        	first_day_cal.set(Calendar.MINUTE, 0);
        	first_day_cal.set(Calendar.SECOND, 0);
        	first_day_cal.set(Calendar.MILLISECOND, 0);
        	Calendar end_day_cal = (Calendar)first_day_cal.clone();
        	end_day_cal.add(Calendar.DAY_OF_YEAR, 1);
            Cursor cursor = mDb.query(TRACKING_TABLE_NAME, null, 
            		TRACKING_START_DATE_COL+" = 0 and " +
                    TRACKING_END_DATE_COL+" >= ? and " +
                    TRACKING_END_DATE_COL+" < ?",
                    new String[] {"" + first_day_cal.getTimeInMillis(),
                                  "" + end_day_cal.getTimeInMillis()}, 
                    null, null, TRACKING_END_DATE_COL);        	
            // Only the first placeholder, the one with the earliest end, is removed.
            if(cursor.getCount() !=0 ) {
            	cursor.moveToNext();
               	int remove_id = cursor.getInt(cursor.getColumnIndexOrThrow(TRACKING_ID_COL));
            	cursor.close();
            	mDb.delete(SleepDataDatabase.TRACKING_TABLE_NAME, TRACKING_ID_COL+" = ?", new String[] {""+remove_id});
            } else {
            	cursor.close();
            }
            
        	ContentValues values = new ContentValues();
        	values.put(TRACKING_START_DATE_COL, tracking_date.getStartDate());
        	values.put(TRACKING_END_DATE_COL, tracking_date.getEndDate());
        	values.put(TRACKING_TRACKING_START_DATE_COL, tracking_date.getTrackingStartDate());
        	values.put(TRACKING_TRACKING_END_DATE_COL, tracking_date.getTrackingEndDate());
        	values.put(TRACKING_SNOOZE_CNT_COL, tracking_date.getSnooze_cnt());
        	values.put(TRACKING_DEEP_SLEEP_TIME_COL, tracking_date.getDeep_sleep_time());
        	values.put(TRACKING_REM_SLEPP_SENSITIVITY_COL, tracking_date.getRem_slepp_sensitivity());
        	values.put(TRACKING_SELF_RATE_COL, tracking_date.getSelf_rate());
        	// Adds the version 6 fields; the timestamp becomes the current time when the object
        	// carries 0.
        	putVersion6Values(values, tracking_date);
        	// insert returns the rowid, which is the autoincrement _id of the new row.
        	int tracking_id = (int)mDb.insert(SleepDataDatabase.TRACKING_TABLE_NAME, null, values);
        	tracking_date.setId(tracking_id);
        	// The clips recorded this night (tracking_id -1) now belong to the new record.
        	if (tracking_date.snore != null) {
        		tracking_date.snore.id = tracking_id;
        		ContentValues snoreValues = new ContentValues();
        		snoreValues.put("tracking_id", tracking_id);
        		mDb.update(SNORE_TABLE_NAME, snoreValues, "tracking_id = -1", null);
        		snoreValues = new ContentValues();
        		// putVersion6Values wrote the snore JSON before the id was known, so it is written
        		// again now that snore.id holds the new record id.
        		snoreValues.put(TRACKING_SNORE_COL, GSON.toJson(tracking_date.snore));
        		mDb.update(TRACKING_TABLE_NAME, snoreValues, TRACKING_ID_COL + " = ?", new String[] {"" + tracking_id});
        	}
        	// Every new record is queued for the next sync; syncReportData removes the entry again
        	// for records that came from the server.
        	pushSendReportId(tracking_id);
        	ByteArrayOutputStream bos = null;
        	ObjectOutput out = null;
        	// If serialising fails, the blob stays this one-byte array.
        	byte[] bytes = new byte[1];
        	try {
        	  bos = new ByteArrayOutputStream();
        	  out = new ObjectOutputStream(bos);   
        	  // Java serialisation of the whole list; getTrackingDataValue reads it back with
        	  // ObjectInputStream, so the list's class must stay serialisable and compatible.
        	  out.writeObject(tracking_date.getAccelerometerValuesList());
        	  bytes = bos.toByteArray();
        	} catch (IOException e) {
        		e.printStackTrace();
        	} finally {
        		try {
        			out.close();
        			bos.close();
        		} catch (IOException ex) {
        			ex.printStackTrace();
        		}
        	}
        	
        	values = new ContentValues();
        	values.put(TRACKING_DATA_TID_COL, tracking_id);
        	// Written in the same transaction as the record, so a record and its values are
        	// committed together.
        	values.put(TRACKING_DATA_VALUE_COL, bytes);
        	mDb.insert(SleepDataDatabase.TRACKING_DATA_TABLE_NAME, null, values);
            mDb.setTransactionSuccessful();
            return tracking_id;
        } finally {
            mDb.endTransaction();
        } 
    }

    /**
     * Id -1 inserts a new alarm at the top of the list and stores the new id on the object; any
     * other id updates that row and leaves its list_position unchanged, since the column is not
     * written.
     */
    public void insertAlarm(Alarm alarm) {
        ContentValues values = new ContentValues();

        if (alarm.getId() != -1) {
    		values.put(ALARM_ID_COL, alarm.getId());
        } else {
        	int position = 0;
        	// Finds the highest list position, with ties going to the higher id. Positions 0 to 3
        	// give the new alarm 4, and an empty table gives 0.
        	Cursor cursor = mDb.rawQuery("select " + ALARM_LIST_POSITION_COL + " from " + ALARM_TABLE_NAME + " order by " + ALARM_LIST_POSITION_COL + " DESC, " + ALARM_ID_COL + " DESC limit 1", null);
        	if (cursor.moveToFirst()) {
            	position = cursor.getInt(cursor.getColumnIndex(ALARM_LIST_POSITION_COL)) + 1;
        	}
        	cursor.close();
        	values.put(ALARM_LIST_POSITION_COL, position);
        }
        
        // Enums are stored as ordinals, so reordering the constants of Alarm's enums changes the
        // meaning of rows already stored.
        values.put(ALARM_TYPE_COL, alarm.getType().ordinal());
    	values.put(ALARM_ACTIVE_COL, alarm.isActive() ? 1 : 0);
    	values.put(ALARM_TITLE_COL, alarm.getTitle());
    	values.put(ALARM_HOUR_COL, alarm.getTimeOfHour());
    	values.put(ALARM_MINUTE_COL, alarm.getTimeOfMinute());
    	values.put(ALARM_TIMER_HOUR_COL, alarm.getTimerOfHour());
    	values.put(ALARM_TIMER_MINUTE_COL, alarm.getTimerOfMinute());
    	values.put(ALARM_TIME_COL, alarm.getTime());
    	// The weekdays are packed into one coded value that getAlarmFromCursor casts back to a
    	// byte.
    	values.put(ALARM_REPEAT_AT_WEEK_COL, alarm.getDaysOfWeek().getCoded());
    	values.put(ALARM_SOUND_RESOURCE_PATH_COL, alarm.getSoundResourceUri());
    	values.put(ALARM_SOUND_VOLUME_COL, alarm.getSoundVolume());
    	values.put(ALARM_UNTIL_MAX_VOLUME_COL, alarm.getUntilMaxVolumeTime());
    	values.put(ALARM_VIBRATION_COL, alarm.isVibration() ? 1 : 0);
    	values.put(ALARM_VIBRATION_START_OFFSET, alarm.getVibrationStartOffset());
    	values.put(ALARM_SOUND_SECONDE_COL, alarm.getSoundSecond());
    	values.put(ALARM_SNOOZE_MINUTES_COL, alarm.getSnoozeMinutes());
    	values.put(ALARM_SMART_ALARM_COL, alarm.isSmartAlarm() ? 1 : 0);
    	values.put(ALARM_ACTION_TYPE_COL, alarm.getActionType().ordinal());
    	values.put(ALARM_QUICK_ALARM_COL, alarm.isQuickAlarm() ? 1 : 0);
    	values.put(ALARM_HOLIDAY_COL, alarm.isHoliday() ? 1 : 0);
    	values.put(ALARM_SPEECH_CLOCK_COL, alarm.isSpeechClock() ? 1 : 0);
    	values.put(ALARM_INCLUDE_HOLIDAY_COL, alarm.isIncludeHoliday() ? 1 : 0);
    	if (alarm.getId() == -1) {
    		int row_id = (int)mDb.insert(SleepDataDatabase.ALARM_TABLE_NAME, null, values);
    		alarm.setId(row_id);
    	} else {
    		mDb.update(SleepDataDatabase.ALARM_TABLE_NAME, values, 
    				ALARM_ID_COL+" = ?", new String[] {""+alarm.getId()});
    	}
    }

    /**
     * Writes only the active flag, plus the time and timer fields when the alarm is switched on;
     * every other column keeps its stored value.
     */
    public void enableAlarm(Alarm alarm) {
        ContentValues values = new ContentValues();
    	
    	values.put(ALARM_ACTIVE_COL, alarm.isActive() ? 1 : 0);
    	if (alarm.isActive()) {
        	values.put(ALARM_TIME_COL, alarm.getTime());
        	values.put(ALARM_TIMER_HOUR_COL, alarm.getTimerOfHour());
        	values.put(ALARM_TIMER_MINUTE_COL, alarm.getTimerOfMinute());
    	}

		mDb.update(SleepDataDatabase.ALARM_TABLE_NAME, values, 
				ALARM_ID_COL+" = ?", new String[] {""+alarm.getId()});

    }
 
    
    public void insertDownloadSound(OriginalSoundData data) {
    	ContentValues values = new ContentValues();
        values.put(SleepDataDatabase.ORIGINAL_SOUND_ID_COL, data.getSongId());
        values.put(SleepDataDatabase.ORIGINAL_SOUND_TITLE_COL, data.getSongName());
        values.put(SleepDataDatabase.ORIGINAL_SOUND_FILENAME_COL, data.getFileName());
        values.put(SleepDataDatabase.ORIGINAL_SOUND_DESCRIPTION_COL, data.getDescription());
        values.put(SleepDataDatabase.ORIGINAL_SOUND_PAID_COL, (data.isPaid() ) ? 1 : 0);
        values.put(SleepDataDatabase.ORIGINAL_SOUND_PURCHASED_COL, (data.isPurchased() ) ? 1 : 0);
        values.put(SleepDataDatabase.ORIGINAL_SOUND_TYPE_COL, data.getType().ordinal());
        // replace acts on the song id primary key, so downloading a sound again overwrites its row
        // instead of failing.
        mDb.replace(SleepDataDatabase.DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME, null, values);    	
    }

    public void deleteDownloadSound(OriginalSoundData data) {
    	mDb.delete(SleepDataDatabase.DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME, SleepDataDatabase.ORIGINAL_SOUND_ID_COL+" = ?", new String[] {""+data.getSongId()});
    }

    /**
     * Returns null both when no row has this id and when the row carries the delete flag.
     */
    public TrackingData getTrackingData(int id) {
    	Cursor cursor = mDb.query(TRACKING_TABLE_NAME, null, 
                                  TRACKING_ID_COL+" = ? and " + ALIVE, 
                                  new String[] {""+id}, null, null, TRACKING_END_DATE_COL);
    	List<TrackingData> tracking_data_list = getTrackingDataFromCursor(cursor, false);
    	if (tracking_data_list.size() == 0) {
    		return null;
    	} else {
    		return tracking_data_list.get(0);
    	}
    }

	/**
	 * availe true leaves out placeholder rows whose start_date is 0.
	 */
	public List<TrackingData> getAvailableMonthlyTrackingDataList(Calendar cal, boolean value_load) {
		return getMonthlyTrackingDataList(cal, true, value_load);
	}

	public List<TrackingData> getMonthlyTrackingDataList(Calendar cal, boolean value_load) {
		return getMonthlyTrackingDataList(cal, false, value_load);
	}

	/**
	 * Any moment of a month maps to the window from midnight on its 1st up to midnight on the next
	 * month's 1st; records are chosen by end date.
	 */
	public List<TrackingData> getMonthlyTrackingDataList(Calendar cal, boolean availe, boolean value_load) {
		Calendar first_month_day_cal = (Calendar) cal.clone();
		Calendar end_month_day_cal = (Calendar) cal.clone();
		first_month_day_cal.set(Calendar.DAY_OF_MONTH, 1);
		first_month_day_cal.set(Calendar.HOUR_OF_DAY, 0);
		first_month_day_cal.set(Calendar.MINUTE, 0);
		first_month_day_cal.set(Calendar.SECOND, 0);
		first_month_day_cal.set(Calendar.MILLISECOND, 0);
    	
		end_month_day_cal.set(Calendar.DAY_OF_MONTH, 1);
		end_month_day_cal.set(Calendar.HOUR_OF_DAY, 0);
		end_month_day_cal.set(Calendar.MINUTE, 0);
		end_month_day_cal.set(Calendar.SECOND, 0);
		end_month_day_cal.set(Calendar.MILLISECOND, 0);
    	end_month_day_cal.add(Calendar.MONTH, 1);
    	
		return getTrackingDataListRenge(first_month_day_cal.getTimeInMillis(), 
				end_month_day_cal.getTimeInMillis(), availe, value_load);
	}

	/**
	 * Selects records whose end date is at least start_time and before end_time, ordered by end
	 * date and then id. The transaction covers the record query and, with value_load, each
	 * record's value query.
	 */
	public List<TrackingData> getTrackingDataListRenge(long start_time, long end_time,
			boolean availe, boolean value_load) {
    	mDb.beginTransaction();
        try {
        	Cursor cursor = mDb.query(SleepDataDatabase.TRACKING_TABLE_NAME, null,
        			ALIVE + " and " + (availe ? 
        				(SleepDataDatabase.TRACKING_START_DATE_COL + 
        				" != 0 and ") : "" )+
        			SleepDataDatabase.TRACKING_END_DATE_COL+" >= ? and "+
        			SleepDataDatabase.TRACKING_END_DATE_COL+" < ?", 
        			new String[] {""+start_time,""+end_time}, null, null, 
        			SleepDataDatabase.TRACKING_END_DATE_COL+", "+TRACKING_ID_COL);
        	List<TrackingData> tracking_data_list = getTrackingDataFromCursor(cursor, value_load);
        	mDb.setTransactionSuccessful();
        	return tracking_data_list;
        } finally {
            mDb.endTransaction();
        }		
	}

	/**
	 * All available records ending before end_time, without sensor values.
	 */
	public List<TrackingData> getAvailableTrackingDataListUntil(long end_time) {
		
		return getTrackingDataListRenge( 0, end_time, true, false);
	}
	
	/**
	 * Numbers records that end on the same day. Returns 0 when data is the day's only record,
	 * otherwise its 1-based place: with three records that day and data second, the result is 2.
	 * An empty day gives 1, and an id not found gives the day's count plus one.
	 */
	public int getTrackingDataSameDayNo(TrackingData tracking_data) {
		Calendar first_month_day_cal = Calendar.getInstance();
		first_month_day_cal.setTimeInMillis(tracking_data.getEndDate());
		first_month_day_cal.set(Calendar.HOUR_OF_DAY, 0);
		first_month_day_cal.set(Calendar.MINUTE, 0);
		first_month_day_cal.set(Calendar.SECOND, 0);
		first_month_day_cal.set(Calendar.MILLISECOND, 0);
    	
		Calendar end_month_day_cal = (Calendar) first_month_day_cal.clone();
    	end_month_day_cal.add(Calendar.DAY_OF_MONTH, 1);
		Cursor cursor = mDb.query(SleepDataDatabase.TRACKING_TABLE_NAME, new String[] {SleepDataDatabase.TRACKING_ID_COL},
				ALIVE + " and " + SleepDataDatabase.TRACKING_END_DATE_COL + " >= ? and " +
				SleepDataDatabase.TRACKING_END_DATE_COL + " < ?", 
				new String[] {""+first_month_day_cal.getTimeInMillis(),
						      ""+end_month_day_cal.getTimeInMillis()}, null, null,
				SleepDataDatabase.TRACKING_END_DATE_COL+", "+TRACKING_ID_COL);
		try {
			if(cursor.getCount() == 1) {
				return 0;
			} else {
		        int id_col = cursor.getColumnIndexOrThrow(TRACKING_ID_COL);
		        int i = 0;
		        while (cursor.moveToNext()) {
		        	if (cursor.getInt(id_col) != tracking_data.getId()) {
		        		i++;
		        	} else {
		        		break;
		        	}
		        }
		        return i+1;
			}	
		} finally {
			cursor.close();
		}
	}

    /**
     * Matches the tracking start time exactly, delete-flagged rows included. Returns the highest
     * id on duplicates and -1 when no row matches.
     */
    public int getTrackingDataIdFromStartTime(long startTime) {
        Cursor cursor = mDb.query(TRACKING_TABLE_NAME, new String[]{TRACKING_ID_COL},
                TRACKING_TRACKING_START_DATE_COL+ " = ?", new String[] {startTime+""}, null, null, 
                TRACKING_ID_COL + " desc");
        try {
            int col = cursor.getColumnIndexOrThrow(TRACKING_ID_COL);
            if (cursor.moveToFirst()) {
                return cursor.getInt(col);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

	/**
	 * Closes the cursor itself. The cursor must carry every tracking column, which is why callers
	 * query with a null column list. value_load costs one extra query per row.
	 */
	private List<TrackingData> getTrackingDataFromCursor(Cursor cursor, boolean value_load) {
		List<TrackingData> tracking_data_list = new ArrayList<TrackingData>();
		try {
	        int idCol = cursor.getColumnIndexOrThrow(TRACKING_ID_COL);
	        int startDateCol = cursor.getColumnIndexOrThrow(TRACKING_START_DATE_COL);
	        int endDateCol = cursor.getColumnIndexOrThrow(TRACKING_END_DATE_COL);
	        int trackingStartDateCol = cursor.getColumnIndexOrThrow(TRACKING_TRACKING_START_DATE_COL);
	        int trackingEndDateCol = cursor.getColumnIndexOrThrow(TRACKING_TRACKING_END_DATE_COL);
	        int snoozeCol = cursor.getColumnIndexOrThrow(TRACKING_SNOOZE_CNT_COL);
	        int selfrateCol = cursor.getColumnIndexOrThrow(TRACKING_SELF_RATE_COL);
	        int deepsleepCol = cursor.getColumnIndexOrThrow(TRACKING_DEEP_SLEEP_TIME_COL);
	        int remsleepCol = cursor.getColumnIndexOrThrow(TRACKING_REM_SLEPP_SENSITIVITY_COL);
	        int activeCol = cursor.getColumnIndexOrThrow(TRACKING_ACTIVE_COL);
	        int timestampCol = cursor.getColumnIndexOrThrow(TRACKING_TIMESTAMP_COL);
	        int deleteCol = cursor.getColumnIndexOrThrow(TRACKING_DELETE_FLAG_COL);
	        int reportIdCol = cursor.getColumnIndexOrThrow(TRACKING_REPORT_ID_COL);
	        int companyIdCol = cursor.getColumnIndexOrThrow(TRACKING_COMPANY_ID_COL);
	        int companyPdsIdCol = cursor.getColumnIndexOrThrow(TRACKING_COMPANY_PDS_ID_COL);
	        int autoRecordCol = cursor.getColumnIndexOrThrow(TRACKING_AUTO_RECORD_COL);
	        int autoRecoveryCol = cursor.getColumnIndexOrThrow(TRACKING_AUTO_RECOVERY_COL);
	        int wakeByAlarmCol = cursor.getColumnIndexOrThrow(TRACKING_WAKE_BY_ALARM_COL);
	        int alarmTimeCol = cursor.getColumnIndexOrThrow(TRACKING_ALARM_TIME_COL);
	        int sleepMemoCol = cursor.getColumnIndexOrThrow(TRACKING_SLEEP_MEMO_COL);
	        int snoreCol = cursor.getColumnIndexOrThrow(TRACKING_SNORE_COL);
	        while (cursor.moveToNext()) {
	        	TrackingData data = new TrackingData();
	        	data.setId(cursor.getInt(idCol));
	        	data.setStartDate(cursor.getLong(startDateCol));
	        	data.setEndDate(cursor.getLong(endDateCol));
	        	data.setTrackingStartDate(cursor.getLong(trackingStartDateCol));
	        	data.setTrackingEndDate(cursor.getLong(trackingEndDateCol));
	        	data.setSnooze_cnt(cursor.getInt(snoozeCol));
	        	data.setSelf_rate(cursor.getInt(selfrateCol));
	        	data.setDeep_sleep_time(cursor.getLong(deepsleepCol));
	        	data.setRem_slepp_sensitivity(cursor.getInt(remsleepCol));
	        	// Stored flags are 0 or 1; any value other than 1 reads as false.
	        	data.setActive(cursor.getInt(activeCol) == 1);
	        	data.timestamp = cursor.getLong(timestampCol);
	        	data.delete_flag = cursor.getInt(deleteCol) == 1;
	        	data.report_id = cursor.getString(reportIdCol);
	        	data.company_id = cursor.getString(companyIdCol);
	        	data.company_pds_id = cursor.getString(companyPdsIdCol);
	        	data.auto_record = cursor.getInt(autoRecordCol) == 1;
	        	data.auto_recovery = cursor.getInt(autoRecoveryCol) == 1;
	        	data.wake_by_alarm = cursor.getInt(wakeByAlarmCol) == 1;
	        	// A NULL alarm time stays null instead of becoming 0.
	        	data.alarm_time = cursor.isNull(alarmTimeCol) ? null : cursor.getLong(alarmTimeCol);
	        	// Always yields a list, empty when the column is NULL, so filters can call
	        	// contains without a null check.
	        	data.sleep_memo = parseSleepMemo(cursor.getString(sleepMemoCol));
	        	data.snore = cursor.isNull(snoreCol) ? null : GSON.fromJson(cursor.getString(snoreCol), Snore.class);
	        	if (value_load) {
		        	data.setAccelerometerValuesList(getTrackingDataValue(data.getId()));
	        	}
	        	tracking_data_list.add(data);
	        }	
	        return tracking_data_list;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Reads the value blob for one record. If several rows share the id, the last one read wins. A
	 * blob that fails to deserialise is printed and leaves the list read before it, which is empty
	 * when it is the first row.
	 */
	public List<Short> getTrackingDataValue(int tracking_id) {
		List<Short> tracking_data_list = new ArrayList<Short>();
    	mDb.beginTransaction();
        try {
        	Cursor cursor = mDb.query(SleepDataDatabase.TRACKING_DATA_TABLE_NAME, null,
        			SleepDataDatabase.TRACKING_DATA_TID_COL+" = ?", 
        			new String[] {""+tracking_id}, null, null, null);
        	int xValueCol = cursor.getColumnIndexOrThrow(TRACKING_DATA_VALUE_COL);
 	        while (cursor.moveToNext()) {
 	        	byte[] bytes = cursor.getBlob(xValueCol);
 	        	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
 	        	try {
 	        	  ObjectInputStream ois = new ObjectInputStream(bais);  
 	        	  tracking_data_list = (List<Short>) ois.readObject();  

 	        	} catch (StreamCorruptedException e) {
 	        		e.printStackTrace();
 	        	} catch (IOException e) {
 	        		e.printStackTrace();
 	        	} catch (ClassNotFoundException e) {
 	        		e.printStackTrace();
 	        	}
 	        } 
 	        cursor.close();
 	        mDb.setTransactionSuccessful();
 	        return tracking_data_list;
        } finally {
            mDb.endTransaction();
        }		
	}

	/**
	 * This and the next two editors update one column set and then call markChanged, so the edit
	 * is timestamped and queued for sending.
	 */
	public void activeTrackingData(int id, boolean active) {
		ContentValues values = new ContentValues();
    	values.put(TRACKING_ACTIVE_COL, active ? 1 : 0);
		mDb.update(TRACKING_TABLE_NAME, values, 
				TRACKING_ID_COL+" = ?", new String[] {""+id});	
		markChanged(id);
	}

	public void ratingTrackingData(int id, int rate) {
    	ContentValues values = new ContentValues();
    	values.put(TRACKING_SELF_RATE_COL, rate);
		mDb.update(TRACKING_TABLE_NAME, values, 
				TRACKING_ID_COL+" = ?", new String[] {""+id});
		markChanged(id);
	}

	/**
	 * Changes the displayed sleep window only; tracking_start_date and tracking_end_date keep
	 * their values.
	 */
	public void updateTimeTrackingData(int id, long start, long end) {
    	ContentValues values = new ContentValues();
    	values.put(TRACKING_START_DATE_COL, start);
    	values.put(TRACKING_END_DATE_COL, end);
		mDb.update(TRACKING_TABLE_NAME, values, 
				TRACKING_ID_COL+" = ?", new String[] {""+id});
		markChanged(id);
	}

	/**
	 * Returns null when no alarm has this id.
	 */
	public Alarm getAlarm(int p_id) {
		List<Alarm> alarm_list = getAlarmList(p_id);
		if (alarm_list.size() == 0) {
			return null;
		} else {
			return alarm_list.get(0);			
		}
	}

	public List<Alarm> getAlarmList() {
		return getAlarmList(-1L);
	}
	
	/**
	 * -1 selects all alarms. Highest position first, then highest id, so index 0 is the top of the
	 * shown list.
	 */
	private List<Alarm> getAlarmList(long p_id) {
        Cursor cursor = mDb.query(SleepDataDatabase.ALARM_TABLE_NAME, null, 
        		(p_id == -1 ? null : SleepDataDatabase.ALARM_ID_COL+" = ?"), 
        		(p_id == -1 ? null : new String[] {""+p_id}), null, null, SleepDataDatabase.ALARM_LIST_POSITION_COL+ " DESC, " +  SleepDataDatabase.ALARM_ID_COL + " DESC");
        return getAlarmFromCursor(cursor);        
	}

	/**
	 * Saves the shown order by giving the last entry position 0 and the first the highest. For
	 * three alarms, j=2 gets 0, j=1 gets 1 and j=0 gets 2, which getAlarmList then returns in the
	 * same order.
	 */
	public List<Alarm> updateAlarmListPosition(List<Alarm> alarm_list) {
    	mDb.beginTransaction();
        try {
           	SQLiteStatement stmt = mDb.compileStatement("update " + ALARM_TABLE_NAME + " set " + ALARM_LIST_POSITION_COL + " = ? where " + ALARM_ID_COL + " = ?;");
           	int i = 0;
           	for (int j = alarm_list.size()-1; j >= 0; j--, i++) {
           		Alarm alarm = alarm_list.get(j);
           		stmt.bindLong(1, i);
           		stmt.bindLong(2, alarm.getId());
				stmt.executeInsert();
           	}
            mDb.setTransactionSuccessful();
            return alarm_list;
        } finally {
            mDb.endTransaction();
        }
	}
	
	/**
	 * Only switched-on alarms, newest id first rather than list order.
	 */
	public List<Alarm> getAlarmListEnable() {
    	mDb.beginTransaction();
        try {
        	Cursor cursor = mDb.query(SleepDataDatabase.ALARM_TABLE_NAME, null, 
        			SleepDataDatabase.ALARM_ACTIVE_COL+" = 1", null, null, null, SleepDataDatabase.ALARM_ID_COL+" DESC");
        	List<Alarm> alarm_list = getAlarmFromCursor(cursor);
        	mDb.setTransactionSuccessful();
        	return alarm_list;
        } finally {
            mDb.endTransaction();
        }		
	}

	/**
	 * Closes the cursor itself. The enums are rebuilt from their stored ordinals by each enum's
	 * valueOf(int).
	 */
	private List<Alarm> getAlarmFromCursor(Cursor cursor) {
		List<Alarm> alarm_list = new ArrayList<Alarm>();
		try {
	        int idCol = cursor.getColumnIndexOrThrow(ALARM_ID_COL);
	        int typeCol = cursor.getColumnIndexOrThrow(ALARM_TYPE_COL);
	        int activeCol = cursor.getColumnIndexOrThrow(ALARM_ACTIVE_COL);
	        int titleCol = cursor.getColumnIndexOrThrow(ALARM_TITLE_COL);
	        int timeOfHourCol = cursor.getColumnIndexOrThrow(ALARM_HOUR_COL);
	        int timeOfMinuteCol = cursor.getColumnIndexOrThrow(ALARM_MINUTE_COL);
	        int timerOfHourCol = cursor.getColumnIndexOrThrow(ALARM_TIMER_HOUR_COL);
	        int timerOfMinuteCol = cursor.getColumnIndexOrThrow(ALARM_TIMER_MINUTE_COL);
	        int timeCol = cursor.getColumnIndexOrThrow(ALARM_TIME_COL);
	        int repeatAtWeekCol = cursor.getColumnIndexOrThrow(ALARM_REPEAT_AT_WEEK_COL);
	        int soundResourceUriCol = cursor.getColumnIndexOrThrow(ALARM_SOUND_RESOURCE_PATH_COL);
	        int soundVolumeCol = cursor.getColumnIndexOrThrow(ALARM_SOUND_VOLUME_COL);
	        int untilMaxVolumeTimeCol = cursor.getColumnIndexOrThrow(ALARM_UNTIL_MAX_VOLUME_COL);
	        int vibrationCol = cursor.getColumnIndexOrThrow(ALARM_VIBRATION_COL);
	        int vibrationStartOffsetCol = cursor.getColumnIndexOrThrow(ALARM_VIBRATION_START_OFFSET);
	        int soundSecoundCol = cursor.getColumnIndexOrThrow(ALARM_SOUND_SECONDE_COL);
	        int snoozeMinutesCol = cursor.getColumnIndexOrThrow(ALARM_SNOOZE_MINUTES_COL);
	        int smartAlarmCol = cursor.getColumnIndexOrThrow(ALARM_SMART_ALARM_COL);
	        int actionTypeCol = cursor.getColumnIndexOrThrow(ALARM_ACTION_TYPE_COL);
	        int quickAlarmCol = cursor.getColumnIndexOrThrow(ALARM_QUICK_ALARM_COL);
	        int holidayCol = cursor.getColumnIndexOrThrow(ALARM_HOLIDAY_COL);
	        int speechClockCol = cursor.getColumnIndexOrThrow(ALARM_SPEECH_CLOCK_COL);
	        int includeHolidayCol = cursor.getColumnIndexOrThrow(ALARM_INCLUDE_HOLIDAY_COL);
	        
	        while (cursor.moveToNext()) {
	        	int id = cursor.getInt(idCol);
	        	Alarm alarm = new Alarm(id);
	        	
	        	alarm.setType(Alarm.AlarmType.valueOf(cursor.getInt(typeCol)));
	        	alarm.setActive(cursor.getInt(activeCol) == 1);
	        	alarm.setTitle(cursor.getString(titleCol));
	        	alarm.setTimeOfHour(cursor.getInt(timeOfHourCol));
	        	alarm.setTimeOfMinute(cursor.getInt(timeOfMinuteCol));
	        	alarm.setTimerOfHour(cursor.getInt(timerOfHourCol));
	        	alarm.setTimerOfMinute(cursor.getInt(timerOfMinuteCol));
	        	alarm.setTime(cursor.getLong(timeCol));
	        	alarm.setDaysOfWeek(new Alarm.DaysOfWeek((byte) cursor.getInt(repeatAtWeekCol)));
	        	alarm.setSoundResourceUri(cursor.getString(soundResourceUriCol));
	        	alarm.setSoundVolume(cursor.getInt(soundVolumeCol));
	        	alarm.setUntilMaxVolumeTime(cursor.getInt(untilMaxVolumeTimeCol));
	        	alarm.setVibration(cursor.getInt(vibrationCol) == 1);
	        	alarm.setVibrationStartOffset(cursor.getInt(vibrationStartOffsetCol));
	        	alarm.setSoundSecond(cursor.getInt(soundSecoundCol));
	        	alarm.setSnoozeMinutes(cursor.getInt(snoozeMinutesCol));
	        	alarm.setSmartAlarm(cursor.getInt(smartAlarmCol) == 1);
	        	alarm.setActionType(Alarm.AlarmStopActionType.valueOf(cursor.getInt(actionTypeCol)));
	        	alarm.setQuickAlarm(cursor.getInt(quickAlarmCol) == 1);
	        	alarm.setHoliday(cursor.getInt(holidayCol) == 1);
	        	alarm.setSpeechClock(cursor.getInt(speechClockCol) == 1);
	        	alarm.setIncludeHoliday(cursor.getInt(includeHolidayCol) == 1);
	        	
	        	alarm_list.add(alarm);
	        }
	        return alarm_list;	
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Matches path against file_name and type. The returned resource path joins the "assets:"
	 * prefix, type.getPath() and the file name. Returns the first match, or null when none
	 * matches.
	 */
	public SoundResource getAssetsSoundResouce(String path, OriginalSoundData.SoundType type) {
		List<SoundResource> sound_list = getOriginalSoundResouceList(ASSETS_ORIGINAL_SOUND_TABLE_NAME, 
				"assets:", path, type);
		if (sound_list.size() == 0) {
			return null;
		} else {
			return sound_list.get(0);
		}
	}
	
	public List<SoundResource> getAssetsSoundResouceList(OriginalSoundData.SoundType type) {
		return getOriginalSoundResouceList(ASSETS_ORIGINAL_SOUND_TABLE_NAME, 
				"assets:", null, type);
	}
	
	/**
	 * Returns the first match or null. The prefix of the returned path depends on whether the file
	 * exists under the app's files directory at call time.
	 */
	public SoundResource getDownloadSoundResouce(String path, OriginalSoundData.SoundType type) {
		// The library downloads into filesDir; older downloads are in the external DeepSleepAlarm folder.
		boolean inFiles = new File(mContext.getFilesDir(), type.getPath() + path).exists();
		List<SoundResource> sound_list = getOriginalSoundResouceList(DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME, 
				inFiles ? mContext.getFilesDir().getAbsolutePath() + "/" : CommonUtil.getExternalStorageMountedPath().getPath()+"/"+"DeepSleepAlarm/", path, type);
		if (sound_list.size() == 0) {
			return null;
		} else {
			return sound_list.get(0);
		}
	}
	
	/**
	 * Every entry here gets the external-storage prefix, whatever directory the file is actually
	 * in.
	 */
	public List<SoundResource> getDownloadSoundResouceList(OriginalSoundData.SoundType type) {
		return getOriginalSoundResouceList(DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME, 
				CommonUtil.getExternalStorageMountedPath().getPath()+"/"+"DeepSleepAlarm/", null, type);
	}
	
	/**
	 * With a null path only the type is matched; otherwise file name and type must both match.
	 */
	private List<SoundResource> getOriginalSoundResouceList(String table_name, String prefix, String path, OriginalSoundData.SoundType type) {
        Cursor cursor = mDb.query(table_name, null, 
        		(path != null ? ORIGINAL_SOUND_FILENAME_COL+" = ? and "+ORIGINAL_SOUND_TYPE_COL+" = ?" : ORIGINAL_SOUND_TYPE_COL+" = ?"),
        		(path != null ? new String[] {""+path,""+type.ordinal()} : new String[] {""+type.ordinal()}), null, null, null);
        List<SoundResource> sound_list = new ArrayList<SoundResource>();
        try {
        	int titleCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_TITLE_COL);
        	int fileNameCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_FILENAME_COL);
        	int descriptionCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_DESCRIPTION_COL);
        	int paidCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_PAID_COL);
        	int purchasedCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_PURCHASED_COL);
        	
        	while (cursor.moveToNext()) {
        		SoundResource asr = new SoundResource(cursor.getString(titleCol),
        				SoundResource.SoundResouceType.ORIGINAL,
        				prefix+type.getPath()+cursor.getString(fileNameCol),
        				cursor.getString(descriptionCol), null);
        		asr.setPaid(cursor.getInt(paidCol) == 1);
        		asr.setPurchased(cursor.getInt(purchasedCol) == 1);
        		sound_list.add(asr);
        	}
        	
        	return sound_list;	
        } finally {
        	cursor.close();	
        }
	}

	public List<OriginalSoundData> getDownloadSoundDataList() {
		return getDownloadSoundDataList(null, null);
	}
	
	public List<OriginalSoundData> getDownloadSoundDataList(OriginalSoundData.SoundType type) {
		return getDownloadSoundDataList(null, type);
	}
	
	/**
	 * Builds the where from whichever of id and type are given. With both null, the where is empty
	 * and args is null, so every downloaded sound is returned.
	 */
	private List<OriginalSoundData> getDownloadSoundDataList(String id, OriginalSoundData.SoundType type) {

		String sql_where = "";
		sql_where = (id != null ? ORIGINAL_SOUND_ID_COL+" = ?" :  "");
		sql_where += (type != null ? (sql_where.equals("") ? "" : " and ")+ORIGINAL_SOUND_TYPE_COL+" = ?" :  "");
		String[] args = null;
		if (id != null && type != null) {
			args = new String[] {id,""+type.ordinal()};
		} else if (id != null) {
			args = new String[] {id};
		} else if (type != null) {
			args = new String[] {""+type.ordinal()};
		}
        Cursor cursor = mDb.query(DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME, null, sql_where, args, null, null, null);
        List<OriginalSoundData> sound_data_list = new ArrayList<OriginalSoundData>();
        try {
        	int idCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_ID_COL);
        	int titleCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_TITLE_COL);
        	int fileNameCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_FILENAME_COL);
        	int descriptionCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_DESCRIPTION_COL);
        	int typeCol = cursor.getColumnIndexOrThrow(ORIGINAL_SOUND_TYPE_COL);
        	
        	while (cursor.moveToNext()) {
        		OriginalSoundData data = new OriginalSoundData();
        		data.setSongId(cursor.getString(idCol));
        		data.setSongName(cursor.getString(titleCol));
        		data.setFileName(cursor.getString(fileNameCol));
        		data.setDescription(cursor.getString(descriptionCol));
        		data.setType(OriginalSoundData.SoundType.valueOf(cursor.getInt(typeCol)));
        		sound_data_list.add(data);
        	}
        	
        	return sound_data_list;	
        } finally {
        	cursor.close();	
        }
	}

    /**
     * Paths in play order, by ascending _no.
     */
    public List<String> getPlayList() {
        Cursor cursor = mDb.query(PLAY_LIST_TABLE_NAME, null, null, null, null, null, PLAY_LIST_SOUND_NO_COL);
        List<String> sound_list = new ArrayList<String>();
        try{
            int pathCol = cursor.getColumnIndexOrThrow(PLAY_LIST_SOUND_PATH_COL);            
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathCol);
                cursor.getInt(cursor.getColumnIndex(PLAY_LIST_SOUND_NO_COL));
                sound_list.add(path);
            }
            return sound_list;
        } finally {
            cursor.close();    
        }
    }
    
    /**
     * Appends at position largest _no + 1, or 0 when the list is empty. The read and the insert
     * share a transaction. The same path may be added more than once; isAddPlayList checks for it.
     */
    public void insertPlayList(String path) {
        mDb.beginTransaction();
        try {        
            int no = 0;
            Cursor cursor = mDb.rawQuery("select "+PLAY_LIST_SOUND_NO_COL +" from "+PLAY_LIST_TABLE_NAME+
                    " order by "+PLAY_LIST_SOUND_NO_COL +" DESC limit 1", null);
            if(cursor.moveToFirst()){
                no = cursor.getInt(cursor.getColumnIndex(PLAY_LIST_SOUND_NO_COL)) +1;
            }
            cursor.close();        
         
	        ContentValues values = new ContentValues();
	        values.put(PLAY_LIST_SOUND_PATH_COL, path);
	        values.put(PLAY_LIST_SOUND_NO_COL, no);
	        mDb.insert(PLAY_LIST_TABLE_NAME, null, values);
            mDb.setTransactionSuccessful();            
        } finally {
            mDb.endTransaction();
        }        
        
    }
    public boolean isAddPlayList(String path) {
        boolean ret = false;
        Cursor cursor = mDb.query(PLAY_LIST_TABLE_NAME, null, PLAY_LIST_SOUND_PATH_COL+" = ?", new String[] {path},  null, null, null);
        try{
            if(cursor.moveToFirst()){
                ret = true;
            }
        } finally {
            cursor.close();    
        }
        
        return ret;        
    }
    
    /**
     * Removes every entry with this path and closes the gaps. Positions are collected highest
     * first, so shifting later entries down never moves an entry still to be deleted: with the
     * path at 2 and 5 in 0 to 6, deleting 5 moves 6 to 5, then deleting 2 moves 3 to 5 down to 2
     * to 4.
     */
    public void deletePlayList(String path) {
    	List<Integer> no_list = new ArrayList<Integer>();
        mDb.beginTransaction();
        try {
            Cursor cursor = mDb.query(PLAY_LIST_TABLE_NAME, null, PLAY_LIST_SOUND_PATH_COL+" = ?", new String[] {path},  null, null, PLAY_LIST_SOUND_NO_COL + " DESC");
            while (cursor.moveToNext()) {
            	int no = cursor.getInt(cursor.getColumnIndex(PLAY_LIST_SOUND_NO_COL));
            	no_list.add(no);
            } 
            cursor.close();
            
            for (int no: no_list) {
                mDb.delete(PLAY_LIST_TABLE_NAME, PLAY_LIST_SOUND_NO_COL+" = ? and "+PLAY_LIST_SOUND_PATH_COL+" = ?", new String[] {no+"",path});
                mDb.execSQL("update "+PLAY_LIST_TABLE_NAME+" set "+PLAY_LIST_SOUND_NO_COL+" = "+PLAY_LIST_SOUND_NO_COL+" - 1 where "+PLAY_LIST_SOUND_NO_COL+" > ?", new String[] {no+""});            	
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Deletes the entry at no and moves every later entry down by one: deleting 1 from positions 0
     * to 3 leaves 0 to 2.
     */
    public void deletePlayList(int no, String path) {
        mDb.beginTransaction();
        try {            
            mDb.delete(PLAY_LIST_TABLE_NAME, PLAY_LIST_SOUND_NO_COL+" = ? and "+PLAY_LIST_SOUND_PATH_COL+" = ?", new String[] {no+"",path});
            mDb.execSQL("update "+PLAY_LIST_TABLE_NAME+" set "+PLAY_LIST_SOUND_NO_COL+" = "+PLAY_LIST_SOUND_NO_COL+" - 1 where "+PLAY_LIST_SOUND_NO_COL+" > ?", new String[] {no+""});            	
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }        
    }
    
    /**
     * Swaps two positions: from 1 to 3 moves row 1 to -1, row 3 to 1, then row -1 to 3. With from
     * equal to to, the row goes to -1 and straight back, leaving the list unchanged.
     */
    public void replacePlayList(int from , int to) {
        mDb.beginTransaction();
        try {
        	// swap through a temporary number -1
        	ContentValues values = new ContentValues();
        	values.put(PLAY_LIST_SOUND_NO_COL, -1);
        	
        	mDb.update(PLAY_LIST_TABLE_NAME, values, 
                    PLAY_LIST_SOUND_NO_COL+" = ?", new String[] {""+from});
        	values.put(PLAY_LIST_SOUND_NO_COL, from);
        	mDb.update(PLAY_LIST_TABLE_NAME, values, 
                    PLAY_LIST_SOUND_NO_COL+" = ?", new String[] {""+to});        	
        	values.put(PLAY_LIST_SOUND_NO_COL, to);
        	mDb.update(PLAY_LIST_TABLE_NAME, values, 
                    PLAY_LIST_SOUND_NO_COL+" = ?", new String[] {"-1"});
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Rewrites the path at each position 0 to size-1 from the list. Stored positions beyond the
     * list keep their old paths, and list entries beyond the stored rows match no row.
     */
    public void replacePlayList(List<SoundResource> sound_play_list) {
        mDb.beginTransaction();
        try {            	
           	SQLiteStatement stmt = mDb.compileStatement("update " + PLAY_LIST_TABLE_NAME + " set " + PLAY_LIST_SOUND_PATH_COL + " = ? where " + PLAY_LIST_SOUND_NO_COL + " = ?;");

           	for (int i = 0; i < sound_play_list.size(); i++) {
           		stmt.bindString(1, sound_play_list.get(i).getPath());
           		stmt.bindLong(2, i);
           		stmt.executeInsert();
           	}
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }    	
	}

	/**
	 * Deletes the alarm, then sets each remaining position to the number of smaller positions,
	 * closing the gap: positions 0, 1, 3 become 0, 1, 2. Equal positions end up with the same
	 * rank.
	 */
	public void deleteAlarm(int p_id) {
    	mDb.beginTransaction();
        try {
			mDb.delete(SleepDataDatabase.ALARM_TABLE_NAME, 
					SleepDataDatabase.ALARM_ID_COL+" = ?", new String[] {""+p_id});
			mDb.execSQL("update " + ALARM_TABLE_NAME + " set " + ALARM_LIST_POSITION_COL + " = (select count(b." + ALARM_LIST_POSITION_COL + ") from " + ALARM_TABLE_NAME + " b where b." + ALARM_LIST_POSITION_COL + " < " + ALARM_TABLE_NAME + "." + ALARM_LIST_POSITION_COL + ")");
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
	}

	/**
	 * Removes the record and its values outright, instead of setting delete_flag.
	 */
	public void deleteTrackingData(int p_id) {
    	mDb.beginTransaction();
        try {
			mDb.delete(SleepDataDatabase.TRACKING_TABLE_NAME, 
					SleepDataDatabase.TRACKING_ID_COL+" = ?", new String[] {""+p_id});
			mDb.delete(SleepDataDatabase.TRACKING_DATA_TABLE_NAME, 
					SleepDataDatabase.TRACKING_DATA_TID_COL+" = ?", new String[] {""+p_id});
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
	}

	/**
	 * The value rows go first, because their subquery finds the records by start date and would
	 * find nothing once the records are gone. Records are chosen by start_date here, not end_date.
	 */
	public void deleteTrackingData(Calendar start_cal, Calendar end_cal) {
    	mDb.beginTransaction();
        try {
			mDb.execSQL("delete from "+SleepDataDatabase.TRACKING_DATA_TABLE_NAME+" where "+
					SleepDataDatabase.TRACKING_DATA_TID_COL+" in "+
					"(select "+SleepDataDatabase.TRACKING_ID_COL+" from "+SleepDataDatabase.TRACKING_TABLE_NAME+
					" where "+SleepDataDatabase.TRACKING_START_DATE_COL+" >= ? and "+
					SleepDataDatabase.TRACKING_START_DATE_COL+" < ?)",
					new String[] {""+start_cal.getTimeInMillis(), ""+end_cal.getTimeInMillis()});
			mDb.delete(SleepDataDatabase.TRACKING_TABLE_NAME, 
					SleepDataDatabase.TRACKING_START_DATE_COL+" >= ? and "+
                    SleepDataDatabase.TRACKING_START_DATE_COL+" < ?",
					new String[] {""+start_cal.getTimeInMillis(), ""+end_cal.getTimeInMillis()});
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
	}
	
	/**
	 * Replaces the records starting in a fixed span with one generated 7-hour night per day, built
	 * from random values.
	 */
	public static void insetDummyTrackingTable(Context context) {
		synchronized (lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(context);
			Calendar start_cal = Calendar.getInstance();
			start_cal.set(2012, 11, 31, 23, 0);
			Calendar end_cal = (Calendar)start_cal.clone();
			
			end_cal.add(Calendar.HOUR_OF_DAY, 7);
			Calendar end_date_cal = Calendar.getInstance();
			end_date_cal.set(2013, 6, 30, 23, 0);

			db.deleteTrackingData(start_cal, end_date_cal);
			
			TrackingData trackingData = new TrackingData();
			trackingData.setStartDate(start_cal.getTimeInMillis());
			trackingData.setEndDate(end_cal.getTimeInMillis());
			
			
			// 値の生成
			ArrayList<Short> value_list = new ArrayList<Short>();
			Random rnd = new Random(System.currentTimeMillis());
			int size = 2520;
			short value = 0;
			for (int i=0; i < size; i++) {
				// (i % 6) * 10 is 0 exactly when i is a multiple of 6, so a new random value from
				// 0 to 1799 starts every 6 samples: 420 values, each repeated 6 times, fill the
				// 2520 samples.
				if (i % 6 * 10 == 0) {
					value = (short)rnd.nextInt(1800);
				}
				value_list.add(value);	
			}
			
			trackingData.setAccelerometerValuesList(value_list);
			// Computed once with sensitivity 2 and reused for every generated night.
			trackingData.setDeep_sleep_time(CommonUtil.calcDeepSleepTime(trackingData, 2));
			
			// 挿入
			while (start_cal.before(end_date_cal)) {
				trackingData.setStartDate(start_cal.getTimeInMillis());
				trackingData.setEndDate(end_cal.getTimeInMillis());
				trackingData.setTrackingStartDate(start_cal.getTimeInMillis());
				trackingData.setTrackingEndDate(end_cal.getTimeInMillis());
				db.insertTrackingData(trackingData);
				start_cal.add(Calendar.DAY_OF_YEAR, 1);
				end_cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			db.close();
		}
	}

	/**
	 	* 拡張子でフィルタ
	 	* @param extension	拡張子
	 	* @return　FilenameFilter 
	 	*/
	public static FilenameFilter getFileExtensionFilter(String extension) {
		final String _extension = extension;
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Case-sensitive suffix test: ".csv" does not accept "DATA.CSV".
				return filename.endsWith(_extension);
			}
		};

	}
	
	/**
	 * Imports every .csv file of the external folder as one record each. Parsing happens outside
	 * lock_obj; only the insert takes the lock.
	 */
	public static void insetImportTrackingTable(Context context) {
		if (CommonUtil.canUseExternalStorage()) {
			
			SharedPreferences tracking_setting_preference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
			// The sensitivity preference is stored as a string and defaults to "2" when missing.
			int rem_slepp_sensitivity = Integer.parseInt(tracking_setting_preference.getString(
					context.getString(R.string.setting_tracking_rem_sleep_sensitivity_key), "2"));
			
			File file = new File(CommonUtil.getExternalStorageMountedPath().getPath()+"/"+"DeepSleepAlarm/");
			File[] files = file.listFiles(getFileExtensionFilter(".csv"));
			if (files != null) {
				for (File f: files) {
					// Skips directories and entries that are no longer there.
					if (f.exists() && !(f.isDirectory()) && f.isFile()) {
						try {
							CSVReader reader = new CSVReader(new FileReader(f.getPath()));
		
							String[] nextLine;
							int i = 0;
							TrackingData trackingData = new TrackingData();
							ArrayList<Short> value_list = new ArrayList<Short>();
							// first line: start, end, snooze count; following lines: one value each
							while ((nextLine = reader.readNext()) != null) {
					            if (i == 0) {
		
									// The start and end of the first line serve both as the sleep
									// window and as the tracking window.
									trackingData.setStartDate(Long.parseLong(nextLine[0]));
									trackingData.setEndDate(Long.parseLong(nextLine[1]));
									trackingData.setTrackingStartDate(Long.parseLong(nextLine[0]));
									trackingData.setTrackingEndDate(Long.parseLong(nextLine[1]));
									trackingData.setSnooze_cnt(Integer.parseInt(nextLine[2]));
					            } else {
					               value_list.add(Short.parseShort(nextLine[0]));
					            }
								i++;
							}
							
							trackingData.setAccelerometerValuesList(value_list);
							trackingData.setDeep_sleep_time(CommonUtil.calcDeepSleepTime(trackingData, rem_slepp_sensitivity));
		
							synchronized (lock_obj) {
								SleepDataDatabase db = new SleepDataDatabase(context);
								db.insertTrackingData(trackingData);
								db.close();
							}
						} catch (FileNotFoundException e) {
		        		e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Imports each CSV under the asset folder "sample" in the same format as the external import,
	 * giving each record a random self rate from 0 to 5.
	 */
	public static void insetImportSampleTrackingTable(Context context) {
		SharedPreferences tracking_setting_preference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
		int rem_slepp_sensitivity = Integer.parseInt(tracking_setting_preference.getString(
				context.getString(R.string.setting_tracking_rem_sleep_sensitivity_key), "2"));
		
		AssetManager as = context.getResources().getAssets(); 
		try {
			String[] list = as.list("sample");
			for (String child :list) {
				try {
					CSVReader reader = new CSVReader(new BufferedReader (new InputStreamReader(as.open("sample/"+child))));

					String[] nextLine;
					int i = 0;
					TrackingData trackingData = new TrackingData();
					ArrayList<Short> value_list = new ArrayList<Short>();
					while ((nextLine = reader.readNext()) != null) {
						if (i == 0) {
							
							trackingData.setStartDate(Long.parseLong(nextLine[0]));
							trackingData.setEndDate(Long.parseLong(nextLine[1]));
							trackingData.setTrackingStartDate(Long.parseLong(nextLine[0]));
							trackingData.setTrackingEndDate(Long.parseLong(nextLine[1]));
							trackingData.setSnooze_cnt(Integer.parseInt(nextLine[2]));
							// A new Random seeded with the current time for each file; files read
							// within the same millisecond get the same rate.
							Random rnd = new Random(System.currentTimeMillis());
							trackingData.setSelf_rate(rnd.nextInt(6));
						} else {
							value_list.add(Short.parseShort(nextLine[0]));
						}
						i++;
					}
					
					trackingData.setAccelerometerValuesList(value_list);
					trackingData.setDeep_sleep_time(CommonUtil.calcDeepSleepTime(trackingData, rem_slepp_sensitivity));

					synchronized (lock_obj) {
						SleepDataDatabase db = new SleepDataDatabase(context);
						db.insertTrackingData(trackingData);
						db.close();
					}
				} catch (FileNotFoundException e) {
        		e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	// ---- tracking records: version 6 fields, lists and checks ----

	private static void putVersion6Values(ContentValues values, TrackingData data) {
		// A timestamp of 0 means the object was never stamped, so the current time is stored
		// instead.
		values.put(TRACKING_TIMESTAMP_COL, data.timestamp != 0 ? data.timestamp : System.currentTimeMillis());
		values.put(TRACKING_DELETE_FLAG_COL, data.delete_flag ? 1 : 0);
		values.put(TRACKING_REPORT_ID_COL, data.report_id);
		values.put(TRACKING_COMPANY_ID_COL, data.company_id);
		values.put(TRACKING_COMPANY_PDS_ID_COL, data.company_pds_id);
		values.put(TRACKING_AUTO_RECORD_COL, data.auto_record ? 1 : 0);
		values.put(TRACKING_AUTO_RECOVERY_COL, data.auto_recovery ? 1 : 0);
		values.put(TRACKING_WAKE_BY_ALARM_COL, data.wake_by_alarm ? 1 : 0);
		values.put(TRACKING_ALARM_TIME_COL, data.alarm_time);
		// A null memo list is stored as an empty JSON array, so the column holds a list even when
		// nothing was set.
		values.put(TRACKING_SLEEP_MEMO_COL, GSON.toJson(data.sleep_memo != null ? data.sleep_memo : new ArrayList<String>()));
		// A null snore stays SQL NULL, which getTrackingDataFromCursor reads back as null.
		values.put(TRACKING_SNORE_COL, data.snore != null ? GSON.toJson(data.snore) : null);
	}

	private static List<String> parseSleepMemo(String json) {
		// Both a NULL column and the JSON text null give null here, which becomes an empty list
		// below.
		List<String> memo = json == null ? null : GSON.<List<String>>fromJson(json, new TypeToken<List<String>>() {}.getType());
		return memo != null ? memo : new ArrayList<String>();
	}

	/** Alive records matching where (may be null), newest first unless ascending, limit -1 = all. */
	private List<TrackingData> queryTrackingData(String where, String[] args, boolean ascending, int limit, boolean value_load) {
		// Ordered by end date and then id, both reversed for newest first. A negative limit passes
		// null, which means no LIMIT clause.
		Cursor cursor = mDb.query(TRACKING_TABLE_NAME, null, ALIVE + (where != null ? " and " + where : ""), args,
				null, null, TRACKING_END_DATE_COL + (ascending ? "" : " DESC") + ", " + TRACKING_ID_COL + (ascending ? "" : " DESC"),
				limit < 0 ? null : String.valueOf(limit));
		return getTrackingDataFromCursor(cursor, value_load);
	}

	/** A record changed here is sent again by the next sync. */
	private void markChanged(int id) {
		// Stamps the current time and clears sync_flag, then queues the id; pushSendReportId skips
		// ids already queued, so repeated edits queue the record once.
		ContentValues values = new ContentValues();
		values.put(TRACKING_TIMESTAMP_COL, System.currentTimeMillis());
		values.put(TRACKING_SYNC_FLAG_COL, 0);
		mDb.update(TRACKING_TABLE_NAME, values, TRACKING_ID_COL + " = ?", new String[] {"" + id});
		pushSendReportId(id);
	}

	/** Ids of all alive records, oldest first; outIndex[0] = the position of the last one ending before the end of day dayStart. */
	public List<Integer> getTrackingData(long dayStart, int[] outIndex) {
		// With ids [3, 5, 8] by end date, where record 8 ends after the day and record 5 within
		// it, the result index is 1. When no record ends by then it is the last index, and 0 for
		// an empty list.
		List<Integer> ids = getTrackingIdList(null, null);
		List<TrackingData> before = queryTrackingData(TRACKING_END_DATE_COL + " < ?", new String[] {"" + (dayStart + 24L * 60 * 60 * 1000)}, false, 1, false);
		outIndex[0] = before.isEmpty() ? Math.max(0, ids.size() - 1) : Math.max(0, ids.indexOf(before.get(0).getId()));
		return ids;
	}

	/** Ids of all alive records, oldest first; outIndex[0] = the position of data, or once it is gone of the record after it (the newest when none is after). */
	public List<Integer> getTrackingDataNext(TrackingData data, int[] outIndex) {
		List<Integer> ids = getTrackingIdList(null, null);
		// Counts the records ordered before data (earlier end date, or the same end date and a
		// smaller id), which is data's own index when present. With ids [3, 5, 8] and record 5
		// deleted the count is still 1, pointing at 8. The clamp keeps the index within 0 and
		// size-1, so a deleted newest record points at the new newest.
		outIndex[0] = Math.max(0, Math.min(ids.size() - 1, getTrackingIdList("(" + TRACKING_END_DATE_COL + " < ? or (" + TRACKING_END_DATE_COL
				+ " = ? and " + TRACKING_ID_COL + " < ?))", new String[] {"" + data.getEndDate(), "" + data.getEndDate(), "" + data.getId()}).size()));
		return ids;
	}

	/**
	 * Filters in Java over all alive records, oldest first; a record matches when its memo list
	 * holds exactly this text.
	 */
	public List<Integer> getTrackingDataIdListBySleepMemo(String memo) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TrackingData data : queryTrackingData(null, null, true, -1, false)) {
			if (data.sleep_memo.contains(memo)) {
				ids.add(data.getId());
			}
		}
		return ids;
	}

	/**
	 * Ids of the alive records matching where, oldest first.
	 */
	private List<Integer> getTrackingIdList(String where, String[] args) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TrackingData data : queryTrackingData(where, args, true, -1, false)) {
			ids.add(data.getId());
		}
		return ids;
	}

	/** The newest record (with its values) in a list, empty when there is none. */
	public List<TrackingData> getTrackingDataLast() {
		return queryTrackingData(null, null, false, 1, true);
	}

	public List<TrackingData> getTrackingDataListBySleepMemo(String memo, int limit, boolean value_load) {
		return getTrackingDataListBySleepMemo(memo, limit, value_load, false);
	}

	/** Records carrying memo, newest first, at most limit (-1 = all). */
	public List<TrackingData> getTrackingDataListBySleepMemo(String memo, int limit, boolean value_load, boolean activeOnly) {
		return filterBySleepMemo(memo, true, limit, value_load, activeOnly);
	}

	/** Records not carrying memo, newest first. */
	public List<TrackingData> getTrackingDataListOtherThanSleepMemo(String memo, int limit, boolean value_load) {
		return filterBySleepMemo(memo, false, limit, value_load, false);
	}

	/** Records without any sleep memo, newest first. */
	public List<TrackingData> getTrackingDataListWithoutSleepMemo(int limit, boolean value_load) {
		return filterBySleepMemo(null, true, limit, value_load, false);
	}

	/** memo null matches records without memos. */
	private List<TrackingData> filterBySleepMemo(String memo, boolean with, int limit, boolean value_load, boolean activeOnly) {
		List<TrackingData> list = new ArrayList<TrackingData>();
		// Reads every alive record newest first, without values, then filters in Java. value_load
		// then loads values only for the records kept.
		for (TrackingData data : queryTrackingData(activeOnly ? TRACKING_ACTIVE_COL + " = 1" : null, null, false, -1, false)) {
			// A null memo matches records whose memo list is empty; otherwise the list must
			// contain memo exactly.
			boolean match = memo == null ? data.sleep_memo.isEmpty() : data.sleep_memo.contains(memo);
			// with false keeps the records that do not match. Once limit records are kept the loop
			// still runs on but adds nothing more.
			if (match == with && (limit < 0 || list.size() < limit)) {
				if (value_load) {
					data.setAccelerometerValuesList(getTrackingDataValue(data.getId()));
				}
				list.add(data);
			}
		}
		return list;
	}

	public boolean isExistTrackingDataWithSleepMemo() {
		// With memo null and with false, the kept records are those whose memo list is not empty,
		// so any record with a memo makes this true.
		return !getTrackingDataListOtherThanSleepMemo(null, 1, false).isEmpty();
	}

	public boolean isExistTrackingDataWithoutSleepMemo() {
		return !getTrackingDataListWithoutSleepMemo(1, false).isEmpty();
	}

	/**
	 * End dates of all alive records, oldest first.
	 */
	public ArrayList<Long> getTrackingDataEndDateList() {
		ArrayList<Long> dates = new ArrayList<Long>();
		for (TrackingData data : queryTrackingData(null, null, true, -1, false)) {
			dates.add(data.getEndDate());
		}
		return dates;
	}

	public ArrayList<Long> getTrackingDataEndDateListBySleepMemo(String memo) {
		ArrayList<Long> dates = new ArrayList<Long>();
		for (TrackingData data : queryTrackingData(null, null, true, -1, false)) {
			if (data.sleep_memo.contains(memo)) {
				dates.add(data.getEndDate());
			}
		}
		return dates;
	}

	/** Like getTrackingDataListRenge, active records only. */
	public List<TrackingData> getTrackingDataListRangeActiveOnly(long start_time, long end_time, boolean availe, boolean value_load) {
		// Same range and availe rule as getTrackingDataListRenge, but switched-off records are
		// left out and the delete flag is checked by queryTrackingData.
		return queryTrackingData(TRACKING_ACTIVE_COL + " = 1 and " + (availe ? TRACKING_START_DATE_COL + " != 0 and " : "")
				+ TRACKING_END_DATE_COL + " >= ? and " + TRACKING_END_DATE_COL + " < ?",
				new String[] {"" + start_time, "" + end_time}, true, -1, value_load);
	}

	/** Active records rated 4 or 5 that end before startDate, newest first, with values. */
	public List<TrackingData> getTrackingDataListSelfRate4or5(long startDate) {
		return queryTrackingData(TRACKING_ACTIVE_COL + " = 1 and " + TRACKING_SELF_RATE_COL + " in (4, 5) and "
				+ TRACKING_END_DATE_COL + " < ?", new String[] {"" + startDate}, false, -1, true);
	}

	/** The 30 active records before endDate, oldest first, with values. */
	public List<TrackingData> getTrackingDataListUntilLimit30(long endDate) {
		// Takes the 30 newest matching records, then reverses them so the oldest comes first.
		List<TrackingData> list = queryTrackingData(TRACKING_ACTIVE_COL + " = 1 and " + TRACKING_END_DATE_COL + " < ?",
				new String[] {"" + endDate}, false, 30, true);
		java.util.Collections.reverse(list);
		return list;
	}

	/** The 7 newest active records, newest first. */
	public List<TrackingData> getTrackingDataListUntilLimit7() {
		return queryTrackingData(TRACKING_ACTIVE_COL + " = 1", null, false, 7, false);
	}

	public boolean isLastestTrackingData(int id) {
		// True only when id is the newest alive record; an empty table gives false.
		List<TrackingData> last = queryTrackingData(null, null, false, 1, false);
		return !last.isEmpty() && last.get(0).getId() == id;
	}

	/** Whether an alive record overlaps data's time (the automatic record is then not added). */
	public boolean isExistTrackingData(TrackingData data) {
		// Two spans overlap when each starts before the other ends. A stored 23:00-07:00 night and
		// a new 06:00-08:00 span overlap, while spans that only touch (one ends as the other
		// starts) do not.
		return !queryTrackingData(TRACKING_START_DATE_COL + " < ? and " + TRACKING_END_DATE_COL + " > ?",
				new String[] {"" + data.getEndDate(), "" + data.getStartDate()}, true, 1, false).isEmpty();
	}

	/**
	 * Changes only the auto recovery flag, then marks the record for the next sync.
	 */
	public void replaceAutoRecoveryTrackingData(int id, boolean autoRecovery) {
		ContentValues values = new ContentValues();
		values.put(TRACKING_AUTO_RECOVERY_COL, autoRecovery ? 1 : 0);
		mDb.update(TRACKING_TABLE_NAME, values, TRACKING_ID_COL + " = ?", new String[] {"" + id});
		markChanged(id);
	}

	public void updateSleepMemoTrackingData(int id, List<String> sleepMemo) {
		ContentValues values = new ContentValues();
		// A null list is stored as an empty JSON array, as in putVersion6Values.
		values.put(TRACKING_SLEEP_MEMO_COL, GSON.toJson(sleepMemo != null ? sleepMemo : new ArrayList<String>()));
		mDb.update(TRACKING_TABLE_NAME, values, TRACKING_ID_COL + " = ?", new String[] {"" + id});
		markChanged(id);
	}

	/** A record by id, deleted ones included (for the event log). */
	public TrackingData getDeleteTrackingData(int id) {
		Cursor cursor = mDb.query(TRACKING_TABLE_NAME, null, TRACKING_ID_COL + " = ?", new String[] {"" + id}, null, null, null);
		List<TrackingData> list = getTrackingDataFromCursor(cursor, false);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Alive records only; when several share the id, the one with the earliest end date is
	 * returned.
	 */
	public TrackingData getTrackingDataFromReportId(String reportId) {
		List<TrackingData> list = queryTrackingData(TRACKING_REPORT_ID_COL + " = ?", new String[] {reportId}, true, 1, false);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Alarm> getAlarmListLimit(int limit) {
		List<Alarm> list = getAlarmList();
		// Returns the top limit alarms in list order, copied into a new list; shorter lists are
		// returned whole.
		return list.size() > limit ? new ArrayList<Alarm>(list.subList(0, limit)) : list;
	}

	// ---- sync of reports: send queue (tracking ids) and sync queue (report ids) ----

	private void pushSendReportId(int trackingId) {
		// The report_id column holds the local tracking id. _no becomes the largest plus one,
		// starting at 1, and the insert is skipped when the id is already queued, so an id keeps
		// its first place.
		mDb.execSQL("insert into send(_no, report_id) select ifnull((select max(_no) from send), 0) + 1, ? "
				+ "where not exists (select 1 from send where report_id = ?)", new Object[] {trackingId, trackingId});
	}

	/** Tracking ids whose last change is not synced. */
	public List<Integer> getAllSendReportIdList() {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = mDb.query(TRACKING_TABLE_NAME, new String[] {TRACKING_ID_COL}, TRACKING_SYNC_FLAG_COL + " = 0", null, null, null, TRACKING_ID_COL);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	/** Queues every record for sending (first sync of an account). */
	public void setAllSendReportId() {
		Cursor cursor = mDb.query(TRACKING_TABLE_NAME, new String[] {TRACKING_ID_COL}, null, null, null, null, TRACKING_ID_COL);
		try {
			while (cursor.moveToNext()) {
				pushSendReportId(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
	}

	/** Empties the send queue: what was queued before the sync service started counts as sent. */
	public void clearSendFlag() {
		mDb.delete(SEND_TABLE_NAME, null, null);
	}

	public boolean isExistSendReportData() {
		return android.database.DatabaseUtils.queryNumEntries(mDb, SEND_TABLE_NAME) > 0;
	}

	/** Reports still to send plus reports still to fetch. */
	public int getSendSyncReportDataCount() {
		// Entry counts of the send and sync queues added together.
		return (int) (android.database.DatabaseUtils.queryNumEntries(mDb, SEND_TABLE_NAME)
				+ android.database.DatabaseUtils.queryNumEntries(mDb, SYNC_TABLE_NAME));
	}

	/** The head of the send queue with its values, deleted records included; null when empty. */
	public TrackingData getFirtSendReportData() {
		// Takes the queue head. A queued id whose row no longer exists is dropped, and the call
		// repeats on the next head, so the result is always a row that exists, or null.
		Cursor cursor = mDb.rawQuery("select report_id from send order by _no limit 1", null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			int id = cursor.getInt(0);
			TrackingData data = getDeleteTrackingData(id);
			if (data == null) {
				mDb.delete(SEND_TABLE_NAME, "report_id = ?", new String[] {"" + id});
				return getFirtSendReportData();
			}
			data.setAccelerometerValuesList(getTrackingDataValue(id));
			return data;
		} finally {
			cursor.close();
		}
	}

	/** The server took the report: it is synced under reportId and leaves the queue. */
	public void popSendReportId(TrackingData data, String reportId) {
		// Leaves the queue and is marked synced under the server's id.
		mDb.delete(SEND_TABLE_NAME, "report_id = ?", new String[] {"" + data.getId()});
		ContentValues values = new ContentValues();
		values.put(TRACKING_REPORT_ID_COL, reportId);
		values.put(TRACKING_SYNC_FLAG_COL, 1);
		mDb.update(TRACKING_TABLE_NAME, values, TRACKING_ID_COL + " = ?", new String[] {"" + data.getId()});
	}

	/** The server has the report deleted: it leaves the queue and the device. */
	public void popSendReportIdAndDelete(TrackingData data) {
		// deleteTrackingData removes the row and its values outright.
		mDb.delete(SEND_TABLE_NAME, "report_id = ?", new String[] {"" + data.getId()});
		deleteTrackingData(data.getId());
	}

	/**
	 * Neither setter calls markChanged, so they change the row without queueing it for sending.
	 */
	public void setReportId(int id, String reportId) {
		ContentValues values = new ContentValues();
		values.put(TRACKING_REPORT_ID_COL, reportId);
		mDb.update(TRACKING_TABLE_NAME, values, TRACKING_ID_COL + " = ?", new String[] {"" + id});
	}

	public void setCompanyPdsId(TrackingData data) {
		ContentValues values = new ContentValues();
		values.put(TRACKING_COMPANY_PDS_ID_COL, data.company_pds_id);
		mDb.update(TRACKING_TABLE_NAME, values, TRACKING_ID_COL + " = ?", new String[] {"" + data.getId()});
	}

	/** After leaving an account: records are no longer the server's and are sent anew. */
	public void updateRemoveReportIdTrackingData() {
		// Applies to every row, delete-flagged ones included; getAllSendReportIdList then lists
		// them all as unsent.
		ContentValues values = new ContentValues();
		values.putNull(TRACKING_REPORT_ID_COL);
		values.put(TRACKING_SYNC_FLAG_COL, 0);
		mDb.update(TRACKING_TABLE_NAME, values, null, null);
	}

	/** Queues report ids the server has for fetching. */
	public void setAllSyncReportId(List<String> reportIds) {
		// Queue order is the order of reportIds; ids already queued are ignored and keep their
		// place.
		for (String reportId : reportIds) {
			ContentValues values = new ContentValues();
			values.put("report_id", reportId);
			mDb.insertWithOnConflict(SYNC_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * The server report id at the head of the fetch queue, or null when the queue is empty.
	 */
	public String getFirtSyncReportData() {
		Cursor cursor = mDb.rawQuery("select report_id from sync order by _no limit 1", null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * True only when an alive local record carries this report id.
	 */
	public boolean isNotDeletedTrackingData(String reportId) {
		return getTrackingDataFromReportId(reportId) != null;
	}

	/** Stores a report fetched from the server (replacing the local one, or deleting it) and takes it off the sync queue. */
	public void syncReportData(TrackingData data) {
		mDb.beginTransaction();
		try {
			mDb.delete(SYNC_TABLE_NAME, "report_id = ?", new String[] {data.report_id});
			TrackingData local = getTrackingDataFromReportId(data.report_id);
			if (local != null) {
				mDb.delete(TRACKING_TABLE_NAME, TRACKING_ID_COL + " = ?", new String[] {"" + local.getId()});
				mDb.delete(TRACKING_DATA_TABLE_NAME, TRACKING_DATA_TID_COL + " = ?", new String[] {"" + local.getId()});
			}
			if (!data.delete_flag) {
				// insertTrackingData also runs its own steps: it drops a same-day placeholder and
				// queues the new id for sending.
				int id = insertTrackingData(data);
				// The report came from the server, so the send entry insertTrackingData just added
				// is removed again.
				mDb.delete(SEND_TABLE_NAME, "report_id = ?", new String[] {"" + id});
				ContentValues values = new ContentValues();
				values.put(TRACKING_SYNC_FLAG_COL, 1);
				// insertTrackingData never writes active, so the server's value is set here along
				// with the synced flag.
				values.put(TRACKING_ACTIVE_COL, data.isActive() ? 1 : 0);
				mDb.update(TRACKING_TABLE_NAME, values, TRACKING_ID_COL + " = ?", new String[] {"" + id});
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	// ---- event log ----

	public void insertTrackingEventLog(TrackingData.TrackingEventLog log) {
		// Column names are given as literals matching createVersion6Tables, including repord_id.
		ContentValues values = new ContentValues();
		values.put("timestamp", log.timestamp);
		values.put("event_id", log.event_id);
		values.put("repord_id", log.repord_id);
		values.put("alarm_index", log.alarm_index);
		values.put("alarm_time", log.alarm_time);
		values.put("repeat_at_week", log.repeat_at_week);
		mDb.insert(EVENT_LOG_TABLE_NAME, null, values);
	}

	/** The event log, newest first. */
	public List<TrackingData.TrackingEventLog> getTrackingEventLog() {
		List<TrackingData.TrackingEventLog> list = new ArrayList<TrackingData.TrackingEventLog>();
		// Highest _id first, which is insert order reversed.
		Cursor cursor = mDb.query(EVENT_LOG_TABLE_NAME, null, null, null, null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				TrackingData.TrackingEventLog log = new TrackingData.TrackingEventLog();
				log.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
				log.event_id = cursor.getInt(cursor.getColumnIndexOrThrow("event_id"));
				log.repord_id = cursor.getInt(cursor.getColumnIndexOrThrow("repord_id"));
				log.alarm_index = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_index"));
				log.alarm_time = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
				log.repeat_at_week = cursor.getInt(cursor.getColumnIndexOrThrow("repeat_at_week"));
				list.add(log);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ---- sleep memo master ----

	/** The user's sleep memos in list order. */
	public ArrayList<SleepMemoMaster> getSleepMemoMaster() {
		ArrayList<SleepMemoMaster> list = new ArrayList<SleepMemoMaster>();
		Cursor cursor = mDb.query(SLEEP_MEMO_MASTER_TABLE_NAME, null, null, null, null, null, "list_position, id");
		try {
			while (cursor.moveToNext()) {
				SleepMemoMaster master = new SleepMemoMaster();
				// Columns are read by position, relying on the table's order: id, then
				// list_position.
				master.setId(cursor.getString(0));
				master.setList_position(cursor.getInt(1));
				list.add(master);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Adds memo at the end of the list (nothing when it is there already). */
	public void insertSleepMemoMaster(String memo) {
		// Appends at the largest position plus one, or 0 for an empty table (ifnull gives -1). An
		// id already present is ignored and keeps its position.
		mDb.execSQL("insert or ignore into " + SLEEP_MEMO_MASTER_TABLE_NAME + "(id, list_position) "
				+ "select ?, ifnull(max(list_position), -1) + 1 from " + SLEEP_MEMO_MASTER_TABLE_NAME, new Object[] {memo});
	}

	public void deleteFromSleepMemoMaster(String memo) {
		mDb.delete(SLEEP_MEMO_MASTER_TABLE_NAME, "id = ?", new String[] {memo});
	}

	/** Stores the order of list as the list positions. */
	public void updateSleepMemoMasterListPosition(ArrayList<SleepMemoMaster> list) {
		mDb.beginTransaction();
		try {
			// Position i is the list index; memos missing from list keep their old positions.
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("list_position", i);
				mDb.update(SLEEP_MEMO_MASTER_TABLE_NAME, values, "id = ?", new String[] {list.get(i).getId()});
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** Replaces the memo list with the server's. */
	public void syncSleepMemoMaster(List<SleepMemoMaster> list) {
		// A null list leaves the table as it is, while an empty list clears it.
		if (list == null) {
			return;
		}
		mDb.beginTransaction();
		try {
			mDb.delete(SLEEP_MEMO_MASTER_TABLE_NAME, null, null);
			for (SleepMemoMaster master : list) {
				ContentValues values = new ContentValues();
				values.put("id", master.getId());
				values.put("list_position", master.getList_position());
				// Replace on conflict keeps one row per memo when the server list repeats an id.
				mDb.insertWithOnConflict(SLEEP_MEMO_MASTER_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	// ---- alarm sounds ----

	public void deleteDownloadSound(String songId) {
		// Same removal as deleteDownloadSound(OriginalSoundData), taking the song id directly.
		mDb.delete(DOWNLOAD_ORIGINAL_SOUND_TABLE_NAME, ORIGINAL_SOUND_ID_COL + " = ?", new String[] {songId});
	}

	/**
	 * Reads one text column into a list, closing the cursor when done.
	 */
	private List<String> getStringList(String table, String column, String where, String[] args, String order) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = mDb.query(table, new String[] {column}, where, args, null, null, order);
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Imported sounds that alarms may use. */
	public List<String> getAvailableAlarmSoundList() {
		// rowid order is insert order, oldest first.
		return getStringList(AVAILABLE_ALARM_SOUND_TABLE_NAME, "path", null, null, "rowid");
	}

	public boolean isExistAvailableAlarmSound(String path) {
		return !getStringList(AVAILABLE_ALARM_SOUND_TABLE_NAME, "path", "path = ?", new String[] {path}, null).isEmpty();
	}

	public void insertAvailableAlarmSound(String path) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		// The path is the primary key, so a path already present is ignored.
		mDb.insertWithOnConflict(AVAILABLE_ALARM_SOUND_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteAvailableAlarmSound(String path) {
		mDb.delete(AVAILABLE_ALARM_SOUND_TABLE_NAME, "path = ?", new String[] {path});
		// Also removes the path from the random targets of every alarm.
		mDb.delete(RANDOM_SOUND_TARGET_TABLE_NAME, "path = ?", new String[] {path});
	}

	/** The sounds a "random:" alarm picks from; alarm id -1 holds the choice of an alarm not saved yet. */
	public List<String> getRandomSoundTargets(int alarmId) {
		return getStringList(RANDOM_SOUND_TARGET_TABLE_NAME, "path", "alarm_id = ?", new String[] {"" + alarmId}, "rowid");
	}

	/**
	 * Replaces the alarm's whole target set in one transaction, so a failure keeps the old set.
	 */
	public void insertRandomSoundTargets(int alarmId, String[] targets) {
		mDb.beginTransaction();
		try {
			deleteRandomSoundTargetsByAramId(alarmId);
			for (String path : targets) {
				ContentValues values = new ContentValues();
				values.put("alarm_id", alarmId);
				values.put("path", path);
				mDb.insert(RANDOM_SOUND_TARGET_TABLE_NAME, null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	public void deleteRandomSoundTargetsByAramId(int alarmId) {
		mDb.delete(RANDOM_SOUND_TARGET_TABLE_NAME, "alarm_id = ?", new String[] {"" + alarmId});
	}

	/** The targets chosen before the alarm was saved go to its id. */
	public void updateTemporaryRandomSoundTarget(int alarmId) {
		ContentValues values = new ContentValues();
		values.put("alarm_id", alarmId);
		// Moves every row held under id -1 to the saved alarm's id.
		mDb.update(RANDOM_SOUND_TARGET_TABLE_NAME, values, "alarm_id = -1", null);
	}

	// ---- snore: the night being recorded ----

	public void deleteRecordSnoreDataTable() {
		// Clears the per-index amplitude and snore count rows together.
		mDb.delete(RECORD_SNORE_AMPLITUDE_TABLE_NAME, null, null);
		mDb.delete(RECORD_SNORE_COUNT_TABLE_NAME, null, null);
	}

	public void insertRecordSnoreDataAmlitude(int index, double value) {
		ContentValues values = new ContentValues();
		values.put("record_index", index);
		values.put("record_value", value);
		mDb.insert(RECORD_SNORE_AMPLITUDE_TABLE_NAME, null, values);
	}

	public void insertRecordSnoreDataSnoreCount(int index, int count) {
		ContentValues values = new ContentValues();
		values.put("record_index", index);
		values.put("record_value", count);
		mDb.insert(RECORD_SNORE_COUNT_TABLE_NAME, null, values);
	}

	/** Per-second amplitudes 0..count-1, 0.006 (silence) where none was stored. */
	public List<Double> getRecordSnoreDataAmplitudeList(int count) {
		List<Double> list = new ArrayList<Double>();
		for (int i = 0; i < count; i++) {
			list.add(0.006);
		}
		// Columns are read by position, 0 being record_index and 1 record_value, following the
		// table layout. With count 3 and one row (1, 0.2), the result is [0.006, 0.2, 0.006].
		Cursor cursor = mDb.query(RECORD_SNORE_AMPLITUDE_TABLE_NAME, null, "record_index < ?", new String[] {"" + count}, null, null, null);
		try {
			while (cursor.moveToNext()) {
				list.set(cursor.getInt(0), cursor.getDouble(1));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Per-minute snore counts 0..count-1, 0 where none was stored. */
	public List<Short> getRecordSnoreDataSnoreCountList(int count) {
		List<Short> list = new ArrayList<Short>();
		for (int i = 0; i < count; i++) {
			list.add((short) 0);
		}
		// Rows with an index outside 0 to count-1 are skipped by the query.
		Cursor cursor = mDb.query(RECORD_SNORE_COUNT_TABLE_NAME, null, "record_index < ? and record_index >= 0", new String[] {"" + count}, null, null, null);
		try {
			while (cursor.moveToNext()) {
				list.set(cursor.getInt(0), cursor.getShort(1));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// ---- snore clips and favourites ----

	public void insertSnoreRecordSoundTable(SnoreData data, int trackingId) {
		ContentValues values = new ContentValues();
		values.put("tracking_id", trackingId);
		putSnoreValues(values, data);
		// The new row id is stored on data.
		data.id = (int) mDb.insert(SNORE_TABLE_NAME, null, values);
	}

	private static void putSnoreValues(ContentValues values, SnoreData data) {
		values.put("path", data.path);
		values.put("amplitude", data.amplitude);
		values.put("snore_count", data.snoreCount);
		values.put("start_date", data.start_date);
		values.put("end_date", data.end_date);
		values.put("favorite_flag", data.favorite_flag);
		values.put("favorite_id", data.favorite_id);
		values.put("timestamp", data.timestamp);
	}

	private List<SnoreData> querySnoreData(String where, String[] args, String order) {
		List<SnoreData> list = new ArrayList<SnoreData>();
		// Left join, so clips without a matching record still appear with a null report_id.
		// Callers' where and order refer to the clip table as s.
		Cursor cursor = mDb.rawQuery("select s.*, t." + TRACKING_REPORT_ID_COL + " from " + SNORE_TABLE_NAME + " s left join "
				+ TRACKING_TABLE_NAME + " t on s.tracking_id = t." + TRACKING_ID_COL
				+ (where != null ? " where " + where : "") + (order != null ? " order by " + order : ""), args);
		try {
			while (cursor.moveToNext()) {
				SnoreData data = new SnoreData();
				data.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				data.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
				int col = cursor.getColumnIndexOrThrow("amplitude");
				data.amplitude = cursor.isNull(col) ? null : cursor.getDouble(col);
				data.snoreCount = cursor.getInt(cursor.getColumnIndexOrThrow("snore_count"));
				col = cursor.getColumnIndexOrThrow("start_date");
				data.start_date = cursor.isNull(col) ? null : cursor.getLong(col);
				col = cursor.getColumnIndexOrThrow("end_date");
				data.end_date = cursor.isNull(col) ? null : cursor.getLong(col);
				data.favorite_flag = cursor.getInt(cursor.getColumnIndexOrThrow("favorite_flag"));
				data.favorite_id = cursor.getString(cursor.getColumnIndexOrThrow("favorite_id"));
				data.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
				data.report_id = cursor.getString(cursor.getColumnIndexOrThrow(TRACKING_REPORT_ID_COL));
				list.add(data);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The clips of a record (-1: the night being recorded), in time order. */
	public List<SnoreData> getSnoreFileRecordFromId(int trackingId) {
		return querySnoreData("s.tracking_id = ?", new String[] {"" + trackingId}, "s.start_date, s._id");
	}

	public int getSnoreRecordCountFromId(int trackingId) {
		// A plain count of rows with this tracking id, no join.
		return (int) android.database.DatabaseUtils.queryNumEntries(mDb, SNORE_TABLE_NAME, "tracking_id = ?", new String[] {"" + trackingId});
	}

	/** The clip id of the night being recorded, or all of them when id is null. */
	public List<SnoreData> getSnoreFileRecordTmp(Long id) {
		// A null id returns every clip of the night being recorded; otherwise only that clip, and
		// only while it still belongs to that night.
		return id == null ? getSnoreFileRecordFromId(-1)
				: querySnoreData("s.tracking_id = -1 and s._id = ?", new String[] {"" + id}, null);
	}

	public void deleteSnoreSoundFrom(Long id) {
		// Only touches clips of the night being recorded; a null id removes all of them.
		if (id == null) {
			mDb.delete(SNORE_TABLE_NAME, "tracking_id = -1", null);
		} else {
			mDb.delete(SNORE_TABLE_NAME, "tracking_id = -1 and _id = ?", new String[] {"" + id});
		}
	}

	/**
	 * Reads the matching rows, deletes them one by one and returns them so the caller has their
	 * paths.
	 */
	private List<SnoreData> deleteSnoreData(String where, String[] args) {
		List<SnoreData> list = querySnoreData(where, args, null);
		for (SnoreData data : list) {
			mDb.delete(SNORE_TABLE_NAME, "_id = ?", new String[] {"" + data.id});
		}
		return list;
	}

	/**
	 * Keeps the loudest clips of the night being recorded, 10 per recording level (1-10), and
	 * returns the ones deleted.
	 */
	public List<SnoreData> deleteSnoreFileRecordTmpForConditions(int level) {
		// Sorted loudest first, ties by id. Level 3 with 45 clips keeps the first 30 and deletes
		// 15; level 0 deletes every clip.
		List<SnoreData> list = querySnoreData("s.tracking_id = -1", null, "s.amplitude DESC, s._id");
		List<SnoreData> deleted = new ArrayList<SnoreData>();
		for (int i = level * 10; i < list.size(); i++) {
			mDb.delete(SNORE_TABLE_NAME, "_id = ?", new String[] {"" + list.get(i).id});
			deleted.add(list.get(i));
		}
		return deleted;
	}

	/** Deletes every saved clip (not the night being recorded) and returns them. */
	public List<SnoreData> deleteSnoreFileRecord() {
		// Favourites are deleted too.
		return deleteSnoreData("s.tracking_id != -1", null);
	}

	public List<SnoreData> deleteSnoreFileRecordExcludeFavorite() {
		return deleteSnoreData("s.tracking_id != -1 and s.favorite_flag = 0", null);
	}

	/** Keeps the clips of the 5 newest records (and favourites). */
	public List<SnoreData> deleteSnoreFileRecordOld5() {
		// The subquery picks the five rows with the latest end date, delete-flagged ones included.
		// Clips with id -2 belong to no row and are deleted unless they are favourites.
		return deleteSnoreData("s.tracking_id != -1 and s.favorite_flag = 0 and s.tracking_id not in (select "
				+ TRACKING_ID_COL + " from " + TRACKING_TABLE_NAME + " order by " + TRACKING_END_DATE_COL + " DESC limit 5)", null);
	}

	/** Deletes the clips (not favourites) older than days days. */
	public List<SnoreData> deleteSnoreFileRecordOverKeepTerm(int days) {
		// The cut-off is now minus days whole days: 7 days subtracts 604,800,000 ms. The long
		// literal keeps the product from overflowing int for large values of days.
		return deleteSnoreData("s.tracking_id != -1 and s.favorite_flag = 0 and s.start_date < ?",
				new String[] {"" + (System.currentTimeMillis() - days * 24L * 60 * 60 * 1000)});
	}

	/**
	 * An existing favourite_id is kept, so favouriting the same clip again keeps its identity on
	 * the server.
	 */
	public void addSnoreDataToFavorite(SnoreData data) {
		data.favorite_flag = 1;
		if (data.favorite_id == null) {
			data.favorite_id = UUID.randomUUID().toString();
		}
		setFavorite(data);
	}

	public void removeSnoreDataFromFavorite(SnoreData data) {
		data.favorite_flag = 0;
		setFavorite(data);
	}

	private void setFavorite(SnoreData data) {
		// Stamps the change, writes the flag and id, then queues the clip for the favourite sync.
		data.timestamp = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("favorite_flag", data.favorite_flag);
		values.put("favorite_id", data.favorite_id);
		values.put("timestamp", data.timestamp);
		mDb.update(SNORE_TABLE_NAME, values, "_id = ?", new String[] {"" + data.id});
		pushSendSnoreId(data.id);
	}

	/** The server dropped the favourite. */
	public void removeSnoreDataFromFavorite(String favoriteId) {
		// Not queued for sending, since the change came from the server.
		ContentValues values = new ContentValues();
		values.put("favorite_flag", 0);
		mDb.update(SNORE_TABLE_NAME, values, "favorite_id = ?", new String[] {favoriteId});
	}

	public void removeAllFavorite() {
		ContentValues values = new ContentValues();
		values.put("favorite_flag", 0);
		// Clears every favourite flag without queueing anything for the server.
		mDb.update(SNORE_TABLE_NAME, values, "favorite_flag = 1", null);
	}

	/** Favourite clips, newest first. */
	public List<SnoreData> getFavoriteList() {
		return querySnoreData("s.favorite_flag = 1", null, "s.start_date DESC, s._id DESC");
	}

	public int getFavoriteCount() {
		// A plain count of flagged clips.
		return (int) android.database.DatabaseUtils.queryNumEntries(mDb, SNORE_TABLE_NAME, "favorite_flag = 1", null);
	}

	/** Favourites get new ids under a new account, so the server takes them as new. */
	public void updateSnoreIdWithTransaction() {
		// Each favourite gets a fresh random id; the clips are not queued here.
		mDb.beginTransaction();
		try {
			for (SnoreData data : getFavoriteList()) {
				ContentValues values = new ContentValues();
				values.put("favorite_id", UUID.randomUUID().toString());
				mDb.update(SNORE_TABLE_NAME, values, "_id = ?", new String[] {"" + data.id});
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	// ---- sync of favourites: send queue (clip ids) and sync queue (favourite ids) ----

	private void pushSendSnoreId(int snoreId) {
		// _no is autoincrement, so a new entry goes to the end; an id already queued is skipped.
		mDb.execSQL("insert into " + SEND_SNORE_TABLE_NAME + "(snore_id) select ? where not exists (select 1 from "
				+ SEND_SNORE_TABLE_NAME + " where snore_id = ?)", new Object[] {snoreId, snoreId});
	}

	public void clearSendSnoreFlag() {
		mDb.delete(SEND_SNORE_TABLE_NAME, null, null);
	}

	public SnoreData getFirtSendSnoreData() {
		// A queued id whose clip is gone is popped, and the call repeats on the next head.
		Cursor cursor = mDb.rawQuery("select snore_id from " + SEND_SNORE_TABLE_NAME + " order by _no limit 1", null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			List<SnoreData> list = querySnoreData("s._id = ?", new String[] {"" + cursor.getInt(0)}, null);
			if (list.isEmpty()) {
				popSendSnoreId();
				return getFirtSendSnoreData();
			}
			return list.get(0);
		} finally {
			cursor.close();
		}
	}

	public void popSendSnoreId() {
		// Removes the head, the entry with the smallest _no, whatever clip it holds.
		mDb.execSQL("delete from " + SEND_SNORE_TABLE_NAME + " where _no = (select min(_no) from " + SEND_SNORE_TABLE_NAME + ")");
	}

	/** Moves the head of the send queue to its end (tried again later). */
	public void secondTrunSendSnoreId(SnoreData data) {
		popSendSnoreId();
		// After the pop the id is no longer queued, so the push succeeds and gives it a new,
		// larger _no at the end.
		pushSendSnoreId(data.id);
	}

	public void showSendSnoreIdList() {
		// Debug logging of the queued clip ids in queue order.
		Log.d(TAG, "send_snore: " + getStringList(SEND_SNORE_TABLE_NAME, "snore_id", null, null, "_no"));
	}

	/**
	 * Compares the server's favourites with the device's: device favourites the server lacks
	 * (all of them when sendAll) are queued for sending, server ones the device lacks for fetching.
	 */
	public void setAllSendSyncSnoreId(List<SnoreData> serverList, boolean sendAll) {
		Set<String> serverIds = new HashSet<String>();
		for (SnoreData data : serverList) {
			serverIds.add(data.favorite_id);
		}
		Set<String> localIds = new HashSet<String>();
		for (SnoreData data : getFavoriteList()) {
			localIds.add(data.favorite_id);
			// Server {a, b} and device {b, c}: c is queued for sending, or both b and c when
			// sendAll is set.
			if (sendAll || !serverIds.contains(data.favorite_id)) {
				pushSendSnoreId(data.id);
			}
		}
		for (String id : serverIds) {
			// Server ids the device lacks are queued for fetching; a null server id is skipped. In
			// the example above, a is queued.
			if (id != null && !localIds.contains(id)) {
				pushSyncSnoreId(id);
			}
		}
	}

	public void pushSyncSnoreId(String favoriteId) {
		ContentValues values = new ContentValues();
		values.put("favorite_id", favoriteId);
		// favorite_id is UNIQUE there, so a repeated id keeps its first place.
		mDb.insertWithOnConflict(SYNC_SNORE_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public String getFirtSyncSnoreData() {
		Cursor cursor = mDb.rawQuery("select favorite_id from " + SYNC_SNORE_TABLE_NAME + " order by _no limit 1", null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void popSyncSnoreData(String favoriteId) {
		mDb.delete(SYNC_SNORE_TABLE_NAME, "favorite_id = ?", new String[] {favoriteId});
	}

	public boolean isExistSnoreData(SnoreData data, boolean favoriteOnly) {
		// Matches by favourite id; favoriteOnly also requires the flag to be set.
		return !querySnoreData("s.favorite_id = ?" + (favoriteOnly ? " and s.favorite_flag = 1" : ""),
				new String[] {data.favorite_id}, null).isEmpty();
	}

	/** Stores a favourite fetched from the server under its record and takes it off the sync queue. */
	public void syncSnoreData(SnoreData data) {
		TrackingData tracking = getTrackingDataFromReportId(data.report_id);
		ContentValues values = new ContentValues();
		// Without a local record the clip gets -2, which keeps it out of the -1 set of the night
		// being recorded.
		values.put("tracking_id", tracking != null ? tracking.getId() : -2);
		data.favorite_flag = 1;
		putSnoreValues(values, data);
		mDb.insert(SNORE_TABLE_NAME, null, values);
		// The clip leaves the fetch queue once it is stored.
		popSyncSnoreData(data.favorite_id);
	}
}
