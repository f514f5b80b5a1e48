package jp.co.evrerio.sleep.alarm;

/**
 * Log output of the alarm package, under one tag.
 */
class Log {
    private static final String TAG = "SleepAlarm";

    static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }

    static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }
}
