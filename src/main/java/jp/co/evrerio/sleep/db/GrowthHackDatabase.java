/*
 * Stores and reads the app's growth-hack data in a local SQLite database with three tables:
 * present and trial rows keyed by sound path and sound type, and message texts grouped by message
 * type. Each instance shares one static open helper, created under lock_obj, and keeps a writable
 * database handle in mDb for all calls. Message rows are loaded from a Shift_JIS CSV asset by the
 * helper and replaced one type at a time inside a transaction. Present and trial rows store the
 * SoundType's plain ordinal, while message rows store MessageType.getOrdinal(), so queries must
 * use the same mapping as the writes.
 */
package jp.co.evrerio.sleep.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.util.CommonUtil;

public class GrowthHackDatabase {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, and
     * onUpgrade only acts on versions 1 and lower.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TAG = "GrowthHackDatabase";

    public static final String DATABASE_NAME = "growth_hack.db";

    public static final String MESSAGE_TABLE_NAME = "message";
    public static final String MESSAGE_CONTENT_COL = "content";
    public static final String MESSAGE_TYPE_COL = "type";

    public static final String PRESENT_TABLE_NAME = "present";
    public static final String PRESENT_PATH_COL = "path";
    public static final String PRESENT_TYPE_COL = "type";

    public static final String TRIAL_TABLE_NAME = "trial";
    public static final String TRIAL_PATH_COL = "path";
    public static final String TRIAL_TYPE_COL = "type";
    public static final String TRIAL_STATE_COL = "state";

    public static final int ALARM_SORT_TYPE_ADD_DESC = 0;
    public static final int ALARM_SORT_TYPE_TITLE = 1;
    public static final int ALARM_SORT_TYPE_TIME = 2;

    /**
     * The first constructor call creates it while holding lock_obj, and every later instance
     * reuses it, so all instances get their database from the same helper.
     */
    private static DatabaseHelper mDatabaseHelper; //複数のインスタンスを作らないように

    public SQLiteDatabase mDb;


    public GrowthHackDatabase(Context context) {
        synchronized (lock_obj) {
            if(mDatabaseHelper == null) {
                // The helper is built on a device-protected storage context derived from the given
                // context, so the database file lives in that storage area.
                mDatabaseHelper = new DatabaseHelper(CommonUtil.createDeviceProtectedStorageContext(context));
            };
        }
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Sounds
     **/

    public void insertPresent(String path, OriginalSoundData.SoundType type) {
        // A row that matches both path and type is left as it is, so repeated calls add nothing.
        if (isAlreadyPresent(path, type)) {
            return ;
        }

        ContentValues cv = new ContentValues();
        cv.put(PRESENT_PATH_COL,path);
        cv.put(PRESENT_TYPE_COL, type.ordinal());

        mDb.insert(PRESENT_TABLE_NAME, null, cv);

    }

    public void insertTrial(String path, OriginalSoundData.SoundType type) {
        // An existing trial for the same path and type has its state reset to 0 instead of getting
        // a second row, so this call restarts the trial.
        if (isAlreadyTrial(path, type)) {
            updateTrial(path, type, 0);
            return ;
        }

        ContentValues cv = new ContentValues();
        cv.put(TRIAL_PATH_COL,path);
        cv.put(TRIAL_TYPE_COL, type.ordinal());
        cv.put(TRIAL_STATE_COL, 0);

        mDb.insert(TRIAL_TABLE_NAME, null, cv);
    }

    public boolean isAlreadyPresent(String path, OriginalSoundData.SoundType type) {

        boolean ret = false;

        // A row counts only if both the path and the type's ordinal match; moveToFirst returns
        // false on an empty result.
        Cursor cursor = mDb.query(PRESENT_TABLE_NAME, null, PRESENT_PATH_COL + " = ? and " + PRESENT_TYPE_COL + " = ?", new String[] {path, type.ordinal() + ""}, null, null, null);
        try {
            boolean hasNext = cursor.moveToFirst();
            ret = hasNext;
        } finally {
            cursor.close();
        }

        return ret;
    }

    public boolean isAlreadyTrial(String path, OriginalSoundData.SoundType type) {

        boolean ret = false;

        Cursor cursor = mDb.query(TRIAL_TABLE_NAME, null, TRIAL_PATH_COL + " = ? and " + TRIAL_TYPE_COL + " = ?", new String[] {path, type.ordinal() + ""}, null, null, null);
        try {
            boolean hasNext = cursor.moveToFirst();
            ret = hasNext;
        } finally {
            cursor.close();
        }

        return ret;
    }

    public void updateTrial(String path, OriginalSoundData.SoundType type, int state) {

        ContentValues cv = new ContentValues();
        cv.put(TRIAL_STATE_COL,state);

        // Every row whose path and type both match gets the new state, and nothing changes when no
        // row matches.
        mDb.update(TRIAL_TABLE_NAME, cv, TRIAL_PATH_COL + " = ? and " + TRIAL_TYPE_COL + " = ?", new String[] {path, type.ordinal() + ""});

    }

    public void insertMessage(List<String> list, MessageType type) {
        insertMessage(mDb, list, type);
    }
    /**
     * Replaces every stored message of one type by deleting that type's rows and inserting one row
     * per string, all in one transaction, so a failure part way rolls back and keeps the old set.
     * An empty list simply clears the type.
     */
    public static void insertMessage(SQLiteDatabase db, List<String> list, MessageType type) {
        db.beginTransaction();
        try {
            //書き込む前に古いの削除
            db.delete(MESSAGE_TABLE_NAME, MESSAGE_TYPE_COL + " = ?", new String[] {type.getOrdinal() + ""});

            for (String s : list) {
                ContentValues cv = new ContentValues();
                cv.put(MESSAGE_CONTENT_COL,s);
                cv.put(MESSAGE_TYPE_COL, type.getOrdinal());

                db.insert(MESSAGE_TABLE_NAME, null, cv);
            }
            // Without this mark, endTransaction rolls back both the delete and the inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void initMessageTable() {

        // Clearing all types first means any type missing from the CSV ends up with no rows after
        // the reload.
        deleteMessageTable();
        mDatabaseHelper.initMessageTable(mDb);

    }

    public void deleteMessageTable() {
        mDb.delete(MESSAGE_TABLE_NAME, "" , null);
    }

    public String getMessage(MessageType type){

        // The order-by text has SQLite shuffle the matching rows and keep one, so each call picks
        // a random message of that type; the method returns null when the type has none.
        Cursor cursor = mDb.query(MESSAGE_TABLE_NAME, null, MESSAGE_TYPE_COL + " = ?", new String[] {type.getOrdinal() + ""}, null, null, "RANDOM() limit 1");
        try {
            int index = cursor.getColumnIndexOrThrow(MESSAGE_CONTENT_COL);
            boolean hasNext = cursor.moveToNext();
            if (hasNext) {
                return cursor.getString(index);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public void deletePresentTable(){
        mDb.delete(PRESENT_TABLE_NAME, "" , null);
    }

    public void deleteTrialSound(OriginalSoundData.SoundType type) {
        mDb.delete(TRIAL_TABLE_NAME, TRIAL_TYPE_COL + " = ?", new String[] {type.ordinal() + ""});
    }

    public List<String> getPresentList(OriginalSoundData.SoundType type) {

        // Returns the paths of all presents of the given type in query order, or an empty list
        // when there are none.
        Cursor cursor = mDb.query(PRESENT_TABLE_NAME, null, PRESENT_TYPE_COL + " = ?", new String[] {type.ordinal() + ""}, null, null, null);
        List<String> ret = new ArrayList<>();
        try {
            int index = cursor.getColumnIndexOrThrow(PRESENT_PATH_COL);
            while (cursor.moveToNext()) {
                ret.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    /**
     * Creates the schema and loads message rows from assets; it keeps the context so
     * initMessageTable can reach resources and the asset manager.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPresentTable(db);
            createMessagetTable(db);
            createTrialTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases at version 1 or lower lack the trial table that onCreate builds, so only
            // that table is added here and existing present and message rows are kept.
            if (oldVersion <= 1) {
                createTrialTable(db);
            }
        }

        private void createPresentTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(PRESENT_TABLE_NAME);
            builder.append("(");
            builder.append(PRESENT_PATH_COL);
            // Because path is the primary key, a path can appear only once in this table, whatever
            // its type.
            builder.append(" TEXT PRIMARY KEY, ");
            builder.append(PRESENT_TYPE_COL);
            builder.append(" INTEGER)");

            db.execSQL(builder.toString());
        }

        private void createTrialTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(TRIAL_TABLE_NAME);
            builder.append("(");
            builder.append(TRIAL_PATH_COL);
            builder.append(" TEXT PRIMARY KEY, ");
            builder.append(TRIAL_TYPE_COL);
            builder.append(" INTEGER, ");
            builder.append(TRIAL_STATE_COL);
            builder.append(" INTEGER)");

            db.execSQL(builder.toString());
        }

        private void createMessagetTable(SQLiteDatabase db) {

            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(MESSAGE_TABLE_NAME);
            builder.append("(");
            builder.append(MESSAGE_CONTENT_COL);
            // Message rows have no key, so the same text may be stored more than once.
            builder.append(" TEXT, ");
            builder.append(MESSAGE_TYPE_COL);
            builder.append(" INTEGER");
            builder.append(")");

            db.execSQL(builder.toString());

        }

        /**
         * Reads message.csv from the asset folder named by a string resource, groups the texts by
         * their first column, then writes each known type through insertMessage.
         */
        public void initMessageTable(SQLiteDatabase db) {
            AssetManager data = mContext.getResources().getAssets();
            CSVReader csvReader = null;
            try {
                csvReader = new CSVReader(new BufferedReader(new InputStreamReader(data.open(mContext.getString(R.string.growth_hack_message_text_assets_path) + "/message.csv"), "sjis")));
                Map<String, List<String>> map = new HashMap<String, List<String>>();
                String[] nextLine;
                String key;

                // 2列でない行があればそこで読み込みを終える
                while ((nextLine = csvReader.readNext()) != null && nextLine.length == 2) {
                    // Rows are grouped by their first column; for example, rows tips,A then tips,B
                    // then sns,C give the map tips→[A,B] and sns→[C].
                    key = nextLine[0];
                    List<String> texts = map.get(key);
                    if (texts == null) {
                        List<String> l = new ArrayList<String>();
                        l.add(nextLine[1]);
                        map.put(key, l);
                    } else {
                        texts.add(nextLine[1]);
                    }
                }

                // Only keys equal to a MessageType's type string are written, so other keys in the
                // CSV are ignored.
                for (MessageType type : MessageType.values()) {
                    List<String> l = map.get(type.getType());
                    if (l != null) {
                        insertMessage(db, l, type);
                    }
                }

            } catch (FileNotFoundException e) {
                // Read errors are printed and not rethrown, so a caller can't tell a failed load
                // from a successful one.
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (csvReader != null) {
                    try {
                        csvReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The type string matches the first CSV column, while getOrdinal gives the integer kept in the
     * message table's type column.
     */
    public enum MessageType {
        SNS("sns"),
        NOTIFICATION("notification"),  // 通知タイトル・本文
        NOTIFICATION_LONG("notification_long"), // 通知本文
        TIPS("tips"), // 睡Tips
        SMART_PASS("smart_pass"),
        CAMPAIGN("campaign");

        private String type;
        MessageType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         *
         * stringの値と対応するEnumを返す
         *
         * @param str 判別用文字列
         * @return Enum
         */
        public static MessageType valueOfFromString(String str) {
            // Linear search on the type string; the method returns null for an unknown string or
            // for null input.
            for(MessageType item : MessageType.values()) {
                if(item.getType().equals(str)) {
                    return item;
                }
            }
            return null;
        }

        public int getOrdinal() {

            // The check always holds, so TIPS (ordinal 3) is stored and queried as 2 and
            // NOTIFICATION_LONG (ordinal 2) as 3, keeping their rows apart. Every other type uses
            // its plain ordinal, for example CAMPAIGN as 5.
            if ("GooglePlay".equals("GooglePlay") && this == TIPS) {
                return ordinal() - 1;
            } else if ("GooglePlay".equals("GooglePlay") && this == NOTIFICATION_LONG) {
                return ordinal() + 1;
            } else {
                return ordinal();
            }

        }
    }

    /**
     * This is the monitor that guards creation of the shared helper in the constructor.
     */
    public static Object lock_obj = new Object();
}
