package jp.co.evrerio.sleep.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The linked Twitter account: its OAuth access token is kept in the default preferences. The
 * common settings show "unlink" only while a token is stored, and unlinking deletes it.
 */
public class TwitterUtil {

    private static final String TOKEN = "twitter_access_token";
    private static final String TOKEN_SECRET = "twitter_access_token_secret";

    public static boolean hasAccessToken(Context context) {
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
        return pref.getString(TOKEN, null) != null && pref.getString(TOKEN_SECRET, null) != null;
    }

    public static void deleteAccessToken(Context context) {
        CommonUtil.getDefaultSharedPreferences(context).edit().remove(TOKEN).remove(TOKEN_SECRET).apply();
    }
}
