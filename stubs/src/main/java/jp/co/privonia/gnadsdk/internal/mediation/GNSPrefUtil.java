/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in over the SDK's own SharedPreferences file, with only what the built files call.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.content.Context;
import android.content.SharedPreferences;

public final class GNSPrefUtil {
    private GNSPrefUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jp.co.privonia.gnadsdk", Context.MODE_PRIVATE);
    }

    /** The agent the SDK's requests name; here the platform's default HTTP agent. */
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
