/*
 * Stand-in (stubs/) for the missing logger class of the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in that writes to android.util.Log above a set priority.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.util.Log;

public class GNAdLogger {
    protected static GNAdLogger instance;
    private int priority = Log.INFO;

    protected GNAdLogger() {
    }

    public static synchronized GNAdLogger getInstance() {
        if (instance == null) {
            instance = new GNAdLogger();
        }
        return instance;
    }

    /** The SDK's own logger keeps its default priority; subclasses read their manifest keys. */
    public void setManifestMetaData(Context context) {
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    private void log(int level, String tag, String message, Throwable t) {
        if (level >= priority) {
            Log.println(level, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
    }

    public void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public void w(String tag, String message, Throwable t) {
        log(Log.WARN, tag, message, t);
    }

    public void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public void debug(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public void debug_i(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public void debug_w(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public void debug_e(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public void debug_e(String tag, Throwable t) {
        log(Log.DEBUG, tag, "", t);
    }
}
