/*
 * Writes formatted messages to Logcat under one fixed tag, at the level each public entry point
 * picks. All entry points go through log. Messages use {} placeholders, and a trailing Throwable
 * argument is removed from the format arguments and its stack trace appended. debugEntire splits
 * long messages into pieces of at most 4000 characters, breaking at line ends where possible, so
 * long text is not cut off by Logcat's per-entry limit.
 */
package jp.co.evrerio.sleep.util;

import android.util.Log;

import java.util.Arrays;

/**
 * ログ出力ユーティリティ
 *
 * ご利用の際には必ずプロジェクト名を ログのタグとして設定してください
 */
public class Logger {

    private static final String LOG_TAG = "Sample";
    private static final int ENTRY_MAX_LEN = 4000;

    @SuppressWarnings({ "UnusedDeclaration" })
    public static void d(String text, Object... args) {
        log(Log.DEBUG, false, text, args);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public static void debugEntire(String text, Object... args) {
        log(Log.DEBUG, true, text, args);
    }

    @SuppressWarnings({"UnusedDeclaration" })
    public static void i(String text, Object... args) {
        log(Log.INFO, false, text, args);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public static void w(String text, Object... args) {
        log(Log.WARN, false, text, args);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public static void e(String text, Object... args) {
        log(Log.ERROR, false, text, args);
    }
    private static void log(int priority, boolean debugEntire, String text, Object... args) {
        final String msg;
        // Example: e("failed {}", 42, ex) formats "failed 42" from the first argument, then adds
        // ex's stack trace on a new line.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            Object[] temp = Arrays.copyOf(args, args.length - 1);
            Throwable throwable = (Throwable) args[args.length - 1];
            msg = formatMessage(text, temp) + "\n" + Log.getStackTraceString(throwable);
        } else {
            msg = formatMessage(text, args);
        }
        if (debugEntire) {
            String remainder = msg;
            while (!remainder.isEmpty()) {
                // lastIndexOf with fromIndex 4000 finds the last newline at or before index 4000.
                // The piece ends there and the newline itself is skipped; with no newline, a hard
                // cut is made at 4000. Example: 9000 characters with no newlines are logged as
                // 4000, 4000 and 1000.
                int line = remainder.lastIndexOf('\n', ENTRY_MAX_LEN);
                int lastIndex = line != - 1 ? line : Math.min(ENTRY_MAX_LEN, remainder.length());
                Log.println(priority, LOG_TAG, remainder.substring(0, lastIndex));
                if (line != - 1) {
                    remainder = remainder.substring(lastIndex + 1);
                } else {
                    remainder = remainder.substring(lastIndex);
                }
            }
        } else {
            Log.println(priority, LOG_TAG, msg);
        }
    }

    // {} を %s に置き換えて整形する。失敗した場合は引数をそのまま連結する
    private static String formatMessage(String text, Object... args) {
        String msg;
        try {
            // Example: "id={} name={}" with 7 and "a" gives "id=7 name=a". A bad format such as
            // "100%" with argument 5 throws and falls back to "100%[5]".
            msg = String.format(text.replaceAll("\\{\\}", "%s"), args);
        } catch (Exception e) {
            msg = text + Arrays.toString(args);
        }
        return msg;
    }
}
