/*
 * Static helpers for the whole app. They cover preference-backed account, premium, sync and
 * smart-pass state; alarm, notification and ad builders; device and storage queries; and the
 * sleep-scoring math that turns a TrackingData accelerometer series into deep-sleep time, arousal
 * flags and 0–5 ratings. Default preferences go through getDefaultSharedPreferences, which
 * switches to device-protected storage only while the user is locked. Named alarm files go through
 * getSharedPreferences, which always uses device-protected storage after a one-time migration.
 * Stored serial and user keys are DES-encrypted with a key derived from the app's signature hash.
 * Time-based checks use a server-corrected clock built from the offset that setLastSyncTime saves.
 */
package jp.co.evrerio.sleep.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.top.PermissionCheckListFragment;
import jp.co.evrerio.sleep.tracking.SmartAlarmTrackingService;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.jsonbean.AdRate;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * Time in ms of the last accepted click. It is static, so it is shared by every caller of
     * oneClickEvent in the process.
     */
    private static long ClickTime = 0;

    /**
     * Debounce that returns false for a click less than 300 ms after the last accepted one.
     * Rejected clicks do not move ClickTime: with an accepted click at 1000 ms, clicks at 1200 and
     * 1290 fail and one at 1300 passes. If the clock went backwards (current < ClickTime), the
     * click is accepted and becomes the new baseline.
     */
    public static boolean oneClickEvent() {
        long currentTime = System.currentTimeMillis();

        if ((currentTime >= ClickTime) && ((currentTime - ClickTime) < 300)) {
            return false;
        } else {
            ClickTime = currentTime;
            return true;
        }
    }


    /**
     * Result of VersionCheck.getVersionCode. NO_UPDATE also covers cancellation, unexpected CSV
     * rows and parse errors. NETWORK_ERROR comes only from an IOException.
     */
    public enum StatsType {
        NO_UPDATE,
        UPDATE,
        NETWORK_ERROR;
    }

    /**
     * HTTP-date pattern for parsing the Last-Modified response header. Locale.ENGLISH lets day and
     * month names parse whatever the device language is.
     */
    static final String HTTPDATEFORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
    static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat(HTTPDATEFORMAT, Locale.ENGLISH);
    static final TimeZone GMTTIMEZONE = TimeZone.getTimeZone("GMT");

    static {
        // HTTP dates are given in GMT, so the shared formatter must parse in GMT rather than the
        // device zone, or stored dates would shift by the zone offset.
        DATEFORMAT.setTimeZone(GMTTIMEZONE);
    }


    /**
     * Blocking update check against a per-package CSV on the API server. getVersionCode runs a
     * synchronous OkHttp call, so it must be called off the main thread. cancel() only takes
     * effect at the two checks made before the body is read.
     */
    public static class VersionCheck {
        private Context mContext;
        private boolean cancel;

        public VersionCheck(Context context) {
            mContext = context;
        }

        public void cancel() {
            cancel = true;
        }

        /**
         * Requests <api_url><version_url><package>.csv and reads the body only when its
         * Last-Modified is newer than the stored one. The first CSV row should be
         * "version,<code>". A higher code than the installed versionCode yields UPDATE without
         * saving the date, so it is reported again on every check. Otherwise the date is saved and
         * later calls skip the body until the file changes. Example: installed 41 and row
         * "version,42" gives UPDATE.
         */
        public StatsType getVersionCode() {
            StatsType ret = StatsType.NO_UPDATE;
            CSVReader csvReader = null;
            Response response = null;
            try {
                // Stays 1 if the package lookup fails, which makes any server version above 1
                // count as an update.
                int verCode = 1;
                try {
                    verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Request request = new Request.Builder()
                        .url(mContext.getString(R.string.api_url) + mContext.getString(R.string.version_url) + mContext.getPackageName() + ".csv")
                        .build();

                response = ApiManager.getInstance().getOkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {

                    String lastModifiedStr = response.header("Last-Modified");
                    if (lastModifiedStr != null) {
                        // Cancelling returns NO_UPDATE, so callers cannot tell a cancelled check
                        // from an up-to-date one.
                        if (cancel) return ret;
                        SharedPreferences prefs = getDefaultSharedPreferences(mContext);
                        long lastModifiedDate = DATEFORMAT.parse(lastModifiedStr).getTime();
                        // A missing key reads as 0, so the first check always parses the body.
                        long last = prefs.getLong("verson_check_last_modified_date_key", 0);
                        if (last < lastModifiedDate) {
                            if (cancel) return ret;
                            csvReader = new CSVReader(response.body().charStream());
                            String[] s = csvReader.readNext();
                            // A row of another shape, or a non-numeric code (caught just below),
                            // leaves NO_UPDATE and does not store the date, so the next call
                            // downloads and parses again.
                            if (s != null && s.length == 2 && s[0].equals("version")) {
                                try {
                                    if (verCode < Integer.parseInt(s[1])) {
                                        ret = StatsType.UPDATE;
                                    } else {
                                        ret = StatsType.NO_UPDATE;
                                        prefs.edit().putLong("verson_check_last_modified_date_key", lastModifiedDate).commit();
                                    }
                                } catch (NumberFormatException ex) {

                                }
                            }
                        }
                    }
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                // Only I/O failures count as network errors. A malformed Last-Modified
                // (ParseException) or any other exception falls through with NO_UPDATE.
                ret = StatsType.NETWORK_ERROR;
            } catch (ParseException pex) {
                pex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including early returns, so the CSV reader and the response
                // body are always released. A failure while closing is only logged.
                try {
                    if (csvReader != null) csvReader.close();
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                } catch (IOException e) {
                    Log.e("error", e.getClass().getName() + " message: " + e.getMessage());

                }
            }
            return ret;
        }

    }

    /**
     * Brings this app's existing task to the front when one is found. Otherwise it starts the
     * launcher intent in a new task.
     */
    public static void moveTaskToFront(Context context) {
        int id = getMyAppId(context);
        if (id > 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME);
        } else {
            context.startActivity(getLaunchIntent(context));
        }
    }

    /**
     * Walks getRunningTasks in order and returns the id of the first task whose base activity is
     * in this package, or -1. The caller treats only ids above 0 as found.
     */
    public static int getMyAppId(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> l;
        l = am.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).baseActivity.getPackageName().equals(context.getPackageName())) {
                return l.get(i).id;
            }
        }
        return -1;
    }

    /**
     * Returns the device-protected context. The first time it is called while the user is
     * unlocked, it moves three preference files and two databases into it, then sets a flag in
     * that context's default preferences so later calls skip the move. While locked, nothing moves
     * and the flag stays unset. A failed move only goes to DLog and still lets the flag be set, so
     * it is not retried.
     */
    public static Context createDeviceProtectedStorageContext(Context context) {
        Context ret = context.createDeviceProtectedStorageContext();

        if(!PreferenceManager.getDefaultSharedPreferences(ret).getBoolean("protectedStrorageMoge", false) && isUserUnlocked(context)) {
            if (!ret.moveSharedPreferencesFrom(context, "alarm_common_preference")) {
                DLog(context, "DeviceProtectedStorage", "alarm_common_preference");
            }
            if (!ret.moveSharedPreferencesFrom(context, "tracking_data_preference")) {
                DLog(context, "DeviceProtectedStorage", "tracking_data_preference");
            }
            if (!ret.moveSharedPreferencesFrom(context, "AlarmClock")) {
                DLog(context, "DeviceProtectedStorage", "AlarmClock");
            }
            if (!ret.moveDatabaseFrom(context, "sleep.db")) {
                DLog(context, "DeviceProtectedStorage", "sleep.db");
            }
            if (!ret.moveDatabaseFrom(context, "growth_hack.db")) {
                DLog(context, "DeviceProtectedStorage", "growth_hack.db");
            }
            PreferenceManager.getDefaultSharedPreferences(ret).edit().putBoolean("protectedStrorageMoge", true).apply();
        }
        return ret;
    }

    /**
     * Named preference files are always opened from device-protected storage. Each call passes
     * through the migration check above, so the first unlocked call moves the files before
     * reading.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        Context target = context;
        target = createDeviceProtectedStorageContext(target);
        return target.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Default preferences come from normal credential storage when the user is unlocked, and from
     * device-protected storage only while locked. The two locations hold separate files, and the
     * migration above does not move the default one.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        Context target = context;
        if(!isUserUnlocked(context)) {
            target = context.createDeviceProtectedStorageContext();
        }
        return PreferenceManager.getDefaultSharedPreferences(target);
    }

    public static boolean isUserUnlocked(Context context) {
        // Looks the service up by class first and falls back to the name-based lookup if that
        // gives null.
        UserManager userManager = context.getSystemService(UserManager.class);
        if(userManager == null) {
            userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        }

        return userManager.isUserUnlocked();
    }

    public static void firebaseAnalyticsLogByPreimum( Context context, String value) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Premium users get a suffixed event name, so "open" is logged as "open_premium".
        firebaseAnalytics.logEvent(value + (isBillingPremium(context) ? "_premium" : ""), null);
    }

    /**
     * Maps a purchase SKU to the stored premium type string. Unknown SKUs fall back to "1", the
     * same as the monthly item.
     */
    public static String skuToPremiumType(String sku) {
        if (sku.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
            return "1";
        } else if (sku.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)) {
            return "5";
        } else if (sku.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID)) {
            return "2";
        } else if (sku.equals("jp.co.evrerio.jukusui.playpass")) {
            return "3";
        }
        return "1";
    }

    /**
     * Builds "PLAYPASS.<serial>.<time>", with the time formatted to the millisecond as
     * yyyy-MM-dd-HH-mm-ss-SSS in the Asia/Tokyo zone. The serial part is empty when no serial key
     * is stored.
     */
    public static String getPlayPassOrderID(Context context, long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return "PLAYPASS." + getSerialKey(context) + "." + sdf.format(date);
    }

    /**
     * Translates a stored premium type into the analytics property value: 1→1, 2→2, 3→4, 4→5, 5→6.
     * Anything else, including an empty type, becomes "3".
     */
    public static String premiumTypeToFirebaseProperty(String type) {

        if (type.equals("1")) {
            return "1";
        } else if (type.equals("5")) {
            return "6";
        } else if (type.equals("2")) {
            return "2";
        } else if (type.equals("3")) {
            return "4";
        } else if (type.equals("4")) {
            return "5";
        } else {
            return "3";
        }
    }

    /**
     * Writes type unchanged as the premium_states user property. Callers convert with
     * premiumTypeToFirebaseProperty first if they want the translated value.
     */
    public static void firebasePropertyByPreimum( Context context, String type) {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        firebaseAnalytics.setUserProperty("premium_states", type);
    }

    /**
     * Recursive byte total of all regular files under the directory. A null directory, or a
     * listing that returns null (not a directory, or unreadable), counts as 0.
     */
    public static long folderSize(File directory) {
        long length = 0;
        if( directory == null || directory.listFiles() == null )return 0;
        for (File file : directory.listFiles()) {
            if (file.isDirectory())
                length += folderSize(file);
            else
                length += file.length();
        }
        return length;
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs. Any
     * exception, including a null listing, is swallowed and silently stops that branch.
     */
    public static void dirDelete(File f){
        try {
            if (!f.exists()) {
                return;
            }

            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    dirDelete(files[i]);
                }
                f.delete();
            }
        }catch( Exception e ){

        }
    }

    /**
     * Free bytes on the data partition, computed in long arithmetic. Example: 4096-byte blocks ×
     * 1,000,000 free blocks = 4,096,000,000 bytes, beyond int range.
     */
    public static long getAvailableSize(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        return availableBlocks * blockSize;
    }

    public static boolean isJa(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);

        if(!"GooglePlay".equals("GooglePlay")) {
            return true;
        }

        // Compares only the language of the first configured locale, so Japanese with any region
        // counts as Japanese.
        return Locale.JAPAN.getLanguage().equals(locale.getLanguage());
    }

    /**
     * Turns push topics and scheduled growth notifications on or off. Enabling schedules the
     * smart-pass and campaign notifications and subscribes to the three topics for the current
     * language, with suffix "_en" for non-Japanese. It also unsubscribes from the other language's
     * variants, so a Japanese device joins "notification" and leaves "notification_en". Disabling
     * removes scheduled notifications and leaves only the current language's topics.
     */
    public static void  setFcm(Context context, boolean active) {

        boolean isJa = isJa(context);
        if (active) {
            NotificationReceiver.scheduleSmartPassNotification(context);
            NotificationReceiver.scheduleCampaignNotification(context);

            // The user property mirrors the setting as "1" for on and "0" for off.
            FirebaseAnalytics.getInstance(context).setUserProperty("notification", "1");

            FirebaseMessaging.getInstance().subscribeToTopic("notification" + ((isJa) ? "" : "_en"));
            FirebaseMessaging.getInstance().subscribeToTopic("notification_GooglePlay" + ((isJa) ? "" : "_en"));
            FirebaseMessaging.getInstance().subscribeToTopic("chat_android" + ((isJa) ? "" : "_en"));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("chat_android" + ((!isJa) ? "" : "_en"));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notification" + ((!isJa) ? "" : "_en"));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notification_GooglePlay" + ((isJa) ? "_en" : ""));
        } else {
            NotificationReceiver.removeNotification(context);

            FirebaseAnalytics.getInstance(context).setUserProperty("notification", "0");

            FirebaseMessaging.getInstance().unsubscribeFromTopic("chat_android" + ((isJa) ? "" : "_en"));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notification" + ((isJa) ? "" : "_en"));
            FirebaseMessaging.getInstance().unsubscribeFromTopic("notification_GooglePlay" + ((!isJa) ? "_en" : ""));

        }
    }

    /**
     * Parses a Japanese-locale currency string to an integer. null input, a null parse result or
     * any parse exception all give null. intValue drops fractions, and values beyond int range
     * wrap.
     */
    public static Integer currencyToNum(String currencyString) {
        if (currencyString == null) return null;
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.JAPAN);
        try {
            Number numFormat = format.parse(currencyString);
            if (numFormat == null) return null;
            return numFormat.intValue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats with the default locale's grouping, e.g. 1234567 becomes "1,234,567" in English
     * locales.
     */
    public static String formatNumber(int num) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        return nf.format(num);
    }

    /**
     * True when at least one activity resolves for an intent restricted to that package, i.e. the
     * package is installed and exposes an activity.
     */
    public static Boolean isExistApp(String mPackageName, PackageManager mManager) {
        Intent i = new Intent().setPackage(mPackageName);
        List<ResolveInfo> mApplications = mManager.queryIntentActivities(i, PackageManager.GET_META_DATA);

        if (mApplications != null && mApplications.size() >= 1)
            return true;
        return false;
    }

    /**
     * Returns the manifest <meta-data> value for key. It returns null when the application has no
     * meta-data bundle or has no entry under that key.
     */
    public static Object getMetaData(Context context, String key) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle aBundle = ai.metaData;
        if (aBundle == null || aBundle.get(key) == null) return null;
        return aBundle.get(key);
    }

    /**
     * Also counts a network that is still connecting. isConnected below requires a completed
     * connection.
     */
    public static boolean isNetworkConnecting(Context context) {
        boolean bConnect = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            bConnect = true;
        }
        return bConnect;
    }

    /**
     * Builds a simple notification on the given channel, timestamped at build time. A null intent
     * or ticker is left unset, and defaults of 0 skips setDefaults so the builder keeps its own
     * defaults.
     */
    public static Notification getNotification(Context context, PendingIntent intent, String channelId, int small_icon, String content_title, String content_text, String ticker, int defaults, boolean auto_cancel, boolean ongoing) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);


        if (intent != null) {
            notificationBuilder.setContentIntent(intent);
        }

        if (ticker != null) {
            notificationBuilder.setTicker(ticker);
        }

        notificationBuilder.setSmallIcon(small_icon);
        notificationBuilder.setContentTitle(content_title);
        notificationBuilder.setContentText(content_text);
        notificationBuilder.setWhen(System.currentTimeMillis());

        if(defaults != 0) notificationBuilder.setDefaults(defaults);

        notificationBuilder.setAutoCancel(auto_cancel);
        notificationBuilder.setOngoing(ongoing);

        return notificationBuilder.build();
    }

    public static void setDeviceToken(Context context, String device_token) {
        // Token is stored in plain text in default preferences.
        getDefaultSharedPreferences(context).edit().putString("device_token_key", device_token).apply();
    }

    public static String getDeviceToken(Context context) {
        // A missing or empty token reads as the literal "dummy", so callers always receive a
        // non-empty string.
        String ret = getDefaultSharedPreferences(context).getString("device_token_key", "");
        if (ret.equals("")) {
            return "dummy";
        }
        return ret;
    }

    /**
     * Three states: null when the flag was never written (withdraw also removes it), otherwise the
     * stored boolean.
     */
    public static Boolean isDeviceTokenSend(Context context) {
        if (!getDefaultSharedPreferences(context).contains("send_device_token2"))
            return null;
        return getDefaultSharedPreferences(context).getBoolean("send_device_token2", false);
    }

    public static void setDeviceTokenSend(Context context, boolean send) {
        getDefaultSharedPreferences(context).edit().putBoolean("send_device_token2", send).apply();
    }


    public static Boolean isNeedFavorite(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("need_favorite_key", false);
    }

    public static void setNeedFavorite(Context context, boolean isNeed) {
        getDefaultSharedPreferences(context).edit().putBoolean("need_favorite_key", isNeed).apply();

    }


    /**
     * Creates the account date lazily. The first read stores the server-corrected current time and
     * starts a settings sync. Later reads return the stored value. A stored 0 counts as unset and
     * would be replaced.
     */
    public static long getAccountCreateDate(Context context) {
        long ts = getDefaultSharedPreferences(context).getLong("account_create_date", 0);
        if (ts == 0) {
            ts = getCurrentTimeMillisDefaultSystemTime(context);
            setAccountCreateDate(context, ts);
            startSettingSync(context);
            return ts;
        }
        return ts;
    }

    public static void setAccountCreateDate(Context context, long init_time) {
        getDefaultSharedPreferences(context).edit().putLong("account_create_date", init_time).apply();
    }

    /**
     * Loads the AdRate JSON stored under "adRate2.0". A missing key, a Gson failure, or a result
     * missing interstitial or network_rate falls back to a new AdRate(). Calling
     * getAccountCreateDate here can create the account date and start a settings sync as a side
     * effect.
     */
    public static AdRate getAdRate(Context context) {
        AdRate adRate = new AdRate();
        if (getDefaultSharedPreferences(context).contains("adRate2.0")) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<AdRate>() {
                }.getType();
                adRate = gson.fromJson(getDefaultSharedPreferences(context).getString("adRate2.0", ""), type);
            } catch (Exception ex) {
            }
        }
        if (adRate.interstitial == null || adRate.network_rate == null) adRate = new AdRate();

        // No interstitial ads during the first month after the account was created.
        if (new DateTime(getAccountCreateDate(context)).plusMonths(1).isAfter(getCurrentTimeMillisDefaultSystemTime(context))) {
            adRate.interstitial.after_alarm = 0;
            adRate.interstitial.after_record = 0;
            adRate.interstitial.after_record_inter = 0;
            adRate.interstitial.report_detail = 0;
            adRate.interstitial.snore_detail = 0;
            adRate.interstitial.top = 0;
            adRate.interstitial.top_open = 0;
            adRate.interstitial.tab_bar = 0;
            adRate.interstitial.sleep_analysis = 0;
            adRate.interstitial.sound_library = 0;
        }

        return adRate;
    }

    /**
     * Returns nothing; instead adds each pair of a JSON string map stored under
     * "ios_custom_target" (default "{}") to the builder as custom targeting. Malformed JSON is
     * logged before any pair is added, so the builder is left unchanged.
     */
    public static void getGeineeCustomTargetValue(Context context, AdManagerAdRequest.Builder adRequestBuilder) {
        String target_json = "{}";


        target_json = getDefaultSharedPreferences(context).getString("ios_custom_target", "{}");

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        try {
            Map<String, String> key_value_map = gson.fromJson(target_json, type);

            Set<String> keys = key_value_map.keySet();
            for (String key : keys) {
                adRequestBuilder.addCustomTargeting(key, key_value_map.get(key));
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initializes the ad SDK on first use, creates a muted custom-layout ad at the given width and
     * starts an asynchronous load. The view is returned at once, before it loads.
     */
    public static FiveAdCustomLayout getFiveAdView(final FragmentActivity context, String slotId, final ViewGroup view, int width, final boolean isinterstitial) {

        if (!FiveAd.isInitialized()) {
            FiveAdConfig config = new FiveAdConfig("YOUR_FIVE_AD_APP_ID");
            FiveAd.initialize(context.getApplicationContext(), config);
        }

        final FiveAdCustomLayout fiveAdView = new FiveAdCustomLayout(context, slotId, width);
        fiveAdView.enableSound(false);
        fiveAdView.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                // On load, any existing children of the container are removed first, so repeated
                // loads into one container show only the newest ad.
                if (view.getChildCount() >= 1) {
                    view.removeAllViews();
                }
                view.addView(fiveAdView);
            }

            @Override
            public void onFiveAdLoadError(FiveAdInterface fiveAdInterface, FiveAdErrorCode fiveAdErrorCode) {
                // On a load error, interstitial screens are closed through onBackPressed. Banners
                // simply stay empty.
                if (isinterstitial) {
                    context.onBackPressed();
                }
            }
        });

        fiveAdView.loadAdAsync();
        return fiveAdView;

    }

    public static Boolean isAdExclude(Context context) {
        // Ad-exclusion flag; defaults to false when never set.
        return getDefaultSharedPreferences(context).getBoolean("ad_exclude_key", false);
    }

    public static void setAdExclude(Context context, boolean isExclude) {
        // commit writes to disk synchronously before returning, unlike most setters here, which
        // use apply.
        getDefaultSharedPreferences(context).edit().putBoolean("ad_exclude_key", isExclude).commit();
    }

    public static Boolean isBillingPremium(Context context) {
        // Premium flag that several checks in this class read: favorite limit, analytics suffix
        // and smart-pass prompts.
        return getDefaultSharedPreferences(context).getBoolean("billing_subscription_key", false);
    }

    public static void setBillingPremium(Context context, boolean premium) {
        getDefaultSharedPreferences(context).edit().putBoolean("billing_subscription_key", premium).apply();
    }

    public static String getPremiumType(Context context) {
        return getDefaultSharedPreferences(context).getString("premium_type_key", "");
    }
    public static void setPremiumType(Context context, String premium_type) {
        getDefaultSharedPreferences(context).edit().putString("premium_type_key", premium_type).apply();
    }

    public static long getPremiumExpireDate(Context context) {
        // Expiry time in ms; 0 when never set.
        return getDefaultSharedPreferences(context).getLong("premiun_expire_date_key", 0L);
    }

    public static void setPremiumExpireDate(Context context, long expire_date) {
        getDefaultSharedPreferences(context).edit().putLong("premiun_expire_date_key", expire_date).apply();
    }

    public static String getPremiumOrderId(Context context) {
        // Checks contains first so callers can tell "never stored" (null) from a stored empty
        // string.
        if (getDefaultSharedPreferences(context).contains("premiun_order_id_key"))
            return getDefaultSharedPreferences(context).getString("premiun_order_id_key", "");
        return null;
    }

    /**
     * A null id removes the key. The following putString with null also removes the key under
     * SharedPreferences rules, so both edits agree.
     */
    public static void setPremiumOrderId(Context context, String premium_order_id) {
        if (premium_order_id == null)
            getDefaultSharedPreferences(context).edit().remove("premiun_order_id_key").apply();
        getDefaultSharedPreferences(context).edit().putString("premiun_order_id_key", premium_order_id).apply();
    }

    /**
     * Premium users may keep 100 favorites; everyone else gets 0.
     */
    public static int getMaxFavoriteCount(Context context) {
        int ret = 0;
        if (!isBillingPremium(context)) {
            ret = 0;
        } else {
            ret = 100;
        }
        return ret;
    }

    /**
     * Generated once and then persisted: a random UUID, then local time as yyyyMMddkkmmss (kk runs
     * 1–24), then three millisecond digits. withdraw removes it, so the next call creates a new
     * one.
     */
    public static String getGUID(Context context) {
        String guid = getDefaultSharedPreferences(context).getString("guid", "");
        if (guid.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("SSS");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            String dateTime = DateFormat.format("yyyyMMddkkmmss", cal).toString();
            guid = UUID.randomUUID().toString() + dateTime + sdf.format(cal.getTime());
            CommonUtil.DLog(context, "CommonUtil", "device ID :" + guid);

            getDefaultSharedPreferences(context).edit().putString("guid", guid).apply();
        }

        return guid;
    }

    /**
     * Joins "<serial>_<guid>_<auto_id>". With no serial stored, the id starts with "_". getGUID
     * may create and save a GUID here.
     */
    public static String createReportId(Context context, long auto_id) {
        StringBuffer report_id = new StringBuffer();

        report_id.append(CommonUtil.getSerialKey(context));
        report_id.append("_");
        report_id.append(CommonUtil.getGUID(context));
        report_id.append("_");
        report_id.append(auto_id);

        return report_id.toString();
    }

    /**
     * Exact alarm. These wrappers keep call sites independent of which AlarmManager method is
     * used.
     */
    public static void setAlarm(AlarmManager am, int type, long ms, PendingIntent pendingIntent) {
            setAlarmFromKitkat(am, type, ms, pendingIntent);
    }

    /**
     * Exact alarm that also fires while the device is idle in Doze.
     */
    public static void setExactAndAllowWhileIdleAlarm(AlarmManager am, int type, long ms, PendingIntent pendingIntent) {
        setAlarmFromM(am, type, ms, pendingIntent);
    }

    /**
     * ms is wall-clock trigger time. show_intent is what the system opens when the user taps the
     * upcoming-alarm info; pendingIntent is what fires.
     */
    public static void setAlarmClock(AlarmManager am, long ms, PendingIntent pendingIntent, PendingIntent show_intent) {
        setAlarmClockFromLollipop(am, ms, pendingIntent, show_intent);

    }

    private static void setAlarmFromKitkat(AlarmManager am, int type, long ms, PendingIntent pendingIntent) {
        am.setExact(type, ms, pendingIntent);
    }

    private static void setAlarmFromM(AlarmManager am, int type, long ms, PendingIntent pendingIntent) {
        am.setExactAndAllowWhileIdle(type, ms, pendingIntent);
    }

    private static void setAlarmClockFromLollipop(AlarmManager am, long ms, PendingIntent pendingIntent, PendingIntent show_intent) {
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(ms, show_intent), pendingIntent);
    }

    /**
     * Returns false for any status other than SUCCESS. It only logs whether the error is
     * user-recoverable and shows no resolution dialog.
     */
    public static boolean checkPlayService(Context c) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);

        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                Log.e("MedicineUtility", "error code >> " + String.valueOf(result));
            } else {
                Log.e("MedicineUtility", "Playサービスがサポートされていない端末");
            }
            return false;
        }

        return true;
    }

    /**
     * Installed versionCode. A missing own package becomes a RuntimeException instead of a default
     * value.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // Inserts U+FEFF after every character.
    public static String appendZWidthSpaceToString(String originStr) {
        char[] chars = originStr.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : chars) {
            builder.append(c);
            builder.append('\ufeff');
        }
        return builder.toString();
    }


    /**
     * Requires an active network that is fully connected. A network still connecting returns
     * false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Parses a JSON array of sound objects whose fields are all strings; "type" holds a decimal
     * int passed to SoundType.valueOf. A JSONException, such as a missing key, stops parsing and
     * keeps the items added so far. A non-string field or a non-numeric type throws out of the
     * method instead.
     */
    public static List<OriginalSoundData> getSoundListFromJson(String json_str) {
        List<OriginalSoundData> ret = new ArrayList<OriginalSoundData>();
        try {
            JSONArray jsonArray = new JSONArray(json_str);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                OriginalSoundData originalSoundData = new OriginalSoundData();
                originalSoundData.setSongId((String) jsonObject.get("songId"));
                originalSoundData.setSongName((String) jsonObject.get("songName"));
                originalSoundData.setDescription((String) jsonObject.get("description"));
                originalSoundData.setFileName((String) jsonObject.get("fileName"));
                originalSoundData.setType(OriginalSoundData.SoundType.valueOf(Integer.parseInt((String) jsonObject.get("type"))));

                ret.add(originalSoundData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ret;
    }


    /**
     * Uses the package's launch intent, or TopActivity if there is none, then adds MAIN/LAUNCHER
     * so it matches the launcher's existing task. setFlags replaces any flags the launch intent
     * carried.
     */
    public static Intent getLaunchIntent(Context c) {
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        if (intent == null) {
            intent = new Intent(c, TopActivity.class);
        }

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;

    }

    /**
     * Action of the broadcast that getLaunchPendingIntent wraps.
     */
    public static final String LAUNCH = "jp.co.evrerio.deepsleep.pokemedi.LAUNCH";

    /**
     * Broadcast limited to this package. id is the request code: different ids give separate
     * PendingIntents, equal ids return the same one.
     */
    public static PendingIntent getLaunchPendingIntent(Context c, int id) {

        Intent intent = new Intent(LAUNCH);
        intent.setPackage(c.getPackageName());

        return PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cuts at the last '.'. pos > 0 keeps names that start with a dot: ".nomedia" is unchanged,
     * "song.mp3" becomes "song" and "a.b.mp3" becomes "a.b".
     */
    public static String removeFileExtension(String file_path) {
        String ret = file_path;
        int pos = file_path.lastIndexOf(".");
        if (pos > 0) {
            ret = file_path.substring(0, pos);
        }

        return ret;
    }

    /**
     * mkdir creates only the last path level. If a parent is missing, the directory is not created
     * and no error is reported.
     */
    public static void checkDirectory(String dest_dir) {
        File dest_dir_f = new File(dest_dir);
        if (!dest_dir_f.exists()) {
            dest_dir_f.mkdir();
        }
    }

    /**
     * True only in MEDIA_MOUNTED state, so read-only media counts as unavailable.
     */
    public static boolean canUseExternalStorage(){
        String state = Environment.getExternalStorageState();

        if(state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        } else {
            return false;
        }
    }

    public static File getExternalStorageMountedPath(){
        File ret = null;

        if(canUseExternalStorage()){
            ret = Environment.getExternalStorageDirectory();
        }


        return ret;
    }

    /**
     * The cast to long before multiplying keeps the deprecated int getters from overflowing.
     * Returns 0 when storage is not mounted.
     */
    public static long getExteranlStorageAvailableSize() {
        long ret = 0;

        if(canUseExternalStorage()){
            File file = getExternalStorageMountedPath();

            if(file != null){
                StatFs stat = new StatFs(file.getPath());
                ret = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            }
        }

        return ret;
    }


    /**
     * Matches running services by package and class name. A query for TrackingService also accepts
     * SmartAlarmTrackingService, so either one counts as tracking in progress.
     */
    public static boolean isServiceRunning(Context c, Class<?> cls) {

        Class<?> alternate = null;
        if (cls == TrackingService.class) {
            alternate = SmartAlarmTrackingService.class;
        }

        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo r : rs) {
            if (r.service.getPackageName().equals(c.getPackageName())) {
                if (cls.getName().equals(r.service.getClassName())) {
                    return true;
                } else if (alternate != null && alternate.getName().equals(r.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Diagnostic hook; its body is empty, so calls have no effect.
     */
    public static void DLog(Context context, String name, String comment) {
    }

    /**
     * Stores local midnight of today shifted by add days: add = 1 gives tomorrow 00:00:00.000, add
     * = -1 gives yesterday. commit writes synchronously.
     */
    public static void stampDate(Context context, String key, int add) {
        Calendar datetime = Calendar.getInstance();
        datetime.setTimeInMillis(System.currentTimeMillis());
        datetime.set(Calendar.HOUR_OF_DAY, 0);
        datetime.set(Calendar.MINUTE, 0);
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);

        datetime.add(Calendar.DAY_OF_MONTH, add);
        CommonUtil.getDefaultSharedPreferences(context).edit().putLong(key, datetime.getTimeInMillis()).commit();
    }


    /**
     * Value the weighted arousal sum in calcArousal must exceed for a minute to be flagged.
     */
    private static final float DEFINE_VALUE = 5.335f;



    /**
     * Returns the deep sleep time in milliseconds, or -1 when there is no data
     * or the tracking lasted less than two hours.
     */
    public static long calcDeepSleepTime(TrackingData tracking_data, int rem_sleep_sensitivity) {
        // Samples are treated as 10 s apart. Blocks of up to 30 samples (5 min) are reduced to
        // their peak, and a block whose peak is below the sensitivity threshold is quiet. Each
        // quiet stretch adds its length minus 10 min. It is measured from the end of its first
        // quiet block to the end of the first active block after it, or to the end of the data.
        long deep_sleep_time = 0;

        List<Short> detect_value = tracking_data.getAccelerometerValuesList();
        if (detect_value == null || detect_value.size() == 0) {
            //ERROR
            deep_sleep_time = -1;
        } else {
            // Uses the tracking start and end times, not the sample count, to reject recordings
            // under two hours.
            if (tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate() < 60 * 60 * 2 * 1000L) {
                //２時間以下の場合ディープスリープは計算しない
                deep_sleep_time = -1;

            } else {
                long stand_by_time = 0;
                long start_time_ms = tracking_data.getTrackingStartDate();

                //値を解析して、ディープスリープ時間を算出する
                int target_index = 0;
                // Example: six quiet blocks then an active one. stand_by_time is set at the end of
                // block 1 and closed at the end of block 7, a 30 min span, adding 20 min
                // (1,200,000 ms).
                while (target_index < detect_value.size()) {
                    long max = 0;
                    int j = 0;
                    for (j = 0; j < 30 && target_index < detect_value.size(); j++, target_index++) {
                        if (max < detect_value.get(target_index))
                            max = detect_value.get(target_index);
                    }
                    // Time advances by the samples actually read, so a final partial block of 12
                    // samples adds 2 min, not 5.
                    start_time_ms += 10000 * j;


                    // rem_sleep_sensitivity indexes DEEP_SLEEP_VALUE directly, so a value outside
                    // the array's range throws.
                    if (max >= CommonConsts.DEEP_SLEEP_VALUE[rem_sleep_sensitivity]) {
                        if (stand_by_time != 0) {
                            long noize_area = start_time_ms - stand_by_time;
                            if (noize_area >= 600000L)
                                deep_sleep_time += noize_area - 600000L;
                            stand_by_time = 0;
                        }
                    } else {
                        if (stand_by_time == 0) {
                            stand_by_time = start_time_ms;
                        }
                    }
                }

                // A stretch still open when the data ends is closed at the end of the last block,
                // with the same 10 min deduction.
                if (stand_by_time != 0) {
                    long noize_area = start_time_ms - stand_by_time;
                    if (noize_area >= 600000L)
                        deep_sleep_time += noize_area - 600000L;
                }
            }
        }
        return deep_sleep_time;
    }



    private static final long STAND_TIME = 30 * 10;

    /**
     * Eleven weights for the window from 5 minutes before to 5 minutes after the target minute;
     * index 0 applies to the earliest. Their sum is 3.311.
     */
    private static final float AROUSAL_VALUES[] = {0.287f, 0.299f, 0.366f, 0.36f, 0.591f, 0.64f, 0.277f, 0.142f, 0.131f, 0.092f, 0.126f};

    /**
     * Computes arousal flags per minute, falling asleep duration and arousal counts.
     * @param tracking_data 分析対象
     */
    public static void calcArousal(TrackingData tracking_data) {
        // Despite its name, this holds the threshold value taken from DEEP_SLEEP_VALUE, not the
        // sensitivity index.
        int rem_sleep_sensitivity = CommonConsts.DEEP_SLEEP_VALUE[ tracking_data.getRem_slepp_sensitivity() ];
        List<Short> detect_value = tracking_data.getAccelerometerValuesList();
        // An empty series gives an empty flag array and leaves duration and counts untouched. A
        // null list would throw here.
        if(detect_value.size() == 0){
            tracking_data.arousalValue = new boolean[0];
            return;
        }

        // Six samples make one minute. The arrays hold one entry per full minute, so 100 samples
        // give 16 minutes and the last 4 samples are not averaged.
        int average_count = 6;
        short[] average = new short[detect_value.size() / average_count];
        boolean[] ret_arousal = new boolean[detect_value.size() / average_count];

        int average_index = 0;
        int fallingAsleepAverageSecond = -1;
        boolean findFallingAsleep = false;

        int target_index = 0;
        while(target_index < detect_value.size()) {
            long max = 0;
            int j = 0;
            for (j = 0; j < average_count && target_index < detect_value.size(); j++, target_index++) {

                // bodyMovement adds every sample, including those of a dropped partial minute, on
                // top of whatever the record already held.
                tracking_data.bodyMovement += detect_value.get(target_index);

                if (max < detect_value.get(target_index))
                    max = detect_value.get(target_index);
            }

            // Skips a partial final group. The index has already reached the end, so the loop then
            // exits.
            if (j != average_count) continue;

            //値の補正
            if(max > 1500L){
                max = 1500L;
            }

            // Onset search: the first minute below threshold starts a candidate, any minute at or
            // above resets it, and 19 minutes after the candidate with all below confirms it. A
            // candidate at minute 12 is confirmed at minute 31. After confirmation the search
            // stops.
            if(!findFallingAsleep){
                if(fallingAsleepAverageSecond == -1){

                    if(rem_sleep_sensitivity > max){
                        fallingAsleepAverageSecond = average_index;
                    }

                } else {
                    if(rem_sleep_sensitivity <= max){
                        fallingAsleepAverageSecond = -1;
                    } else if(average_index - fallingAsleepAverageSecond >= 19){
                        findFallingAsleep = true;
                    }
                }
            }

            average[average_index] = (short) max;
            average_index++;
        }

        boolean waitLessEvent = false;
        boolean foundLessEvent = false;
        int restartEventIndex = -1;
        target_index = 0;
        while(target_index < average.length) {
            //端っこは最大10までぬける
            int front_index = target_index - 5;
            int back_index = target_index + 5;

            // A full 11-minute window is required, so the first and last five minutes are never
            // flagged.
            if (front_index >= 0 && back_index < average.length) {
                int array_index = 0;
                double value = 0;
                while (front_index <= back_index) {
                    // Each minute is scaled to 0–7 and weighted. A steady level L gives 3.311 × 7
                    // × L / 1500, which exceeds 5.335 from L = 346 upward (345 gives about 5.331).
                    value += AROUSAL_VALUES[array_index] * (average[front_index] * 7.0 / 1500.0);
                    array_index++;
                    front_index++;
                }

                if (value - DEFINE_VALUE > 0) {
                    // Only the first flagged minute, and only if it falls before minute 20, arms
                    // the restart detection.
                    if(!foundLessEvent && target_index < 20){
                        waitLessEvent = true;
                        foundLessEvent = true;
                    }
                    ret_arousal[target_index] = true;
                } else {
                    // The first unflagged interior minute after that arming becomes
                    // restartEventIndex.
                    if(waitLessEvent){
                        waitLessEvent = false;
                        restartEventIndex = target_index;
                    }
                }
            }

            target_index++;
        }

        // The restart point takes priority over the quiet-run onset. If minutes 7–9 are flagged
        // and 10 is not, onset is 10 min (600,000 ms) and flags 0–9 are cleared, because arousals
        // before sleep onset are not counted.
        if(restartEventIndex != -1){
            tracking_data.fallingAsleepDuration = restartEventIndex * 60 * 1000L;

            for(int i = 0 ; i < restartEventIndex ; i++) {
                ret_arousal[i] = false;
            }
        } else if(fallingAsleepAverageSecond != -1 && findFallingAsleep){
            // The quiet-run candidate is used only when it was confirmed. Its index counts in
            // minutes like the one above.
            tracking_data.fallingAsleepDuration = fallingAsleepAverageSecond * 60 * 1000L;

            for(int i = 0 ; i < fallingAsleepAverageSecond ; i++) {
                ret_arousal[i] = false;
            }
        } else {
            tracking_data.fallingAsleepDuration = -1;//MEMO:入眠判定が出来なかったものと扱う
        }

        tracking_data.arousalValue = ret_arousal;

        boolean findCompleteArousal = false;
        int clusterCount = 0;
        int arousalCount = 0;

        // Counts runs of consecutive flagged minutes as clusters and all flagged minutes as the
        // real count. Flags T T F T F give 2 clusters and 3 minutes.
        for(int i = 0 ; i < ret_arousal.length ; i++){
            if(ret_arousal[i]) {
                arousalCount++;
                findCompleteArousal = true;
            } else {
                if(findCompleteArousal){
                    clusterCount++;
                }

                findCompleteArousal = false;
            }
        }

        // A run that reaches the last minute has no following false, so it is closed here.
        if(findCompleteArousal) clusterCount += 1;
        tracking_data.arousalCount = clusterCount;

        tracking_data.realArousalCount = arousalCount;

    }

    /**
     * Overload without a history accumulator. setStartEndSleepTimeRate then scans every row before
     * show_row.
     */
    public static List<Integer> calcSleepRate(List<TrackingData> rows_sleep_data, final TrackingData this_sleep_data, int show_row, long ideal_sleep_time) {
        return calcSleepRate(rows_sleep_data, this_sleep_data, show_row, ideal_sleep_time, null);
    }

    /**
     * Returns six ratings in the order listed below. Deep, shallow, start and end can be -1 when
     * they cannot be computed. ideal_sleep_time is in minutes, matching setObesityRate. A non-null
     * accumulator is updated in place for the next call.
     */
    public static List<Integer> calcSleepRate(List<TrackingData> rows_sleep_data, final TrackingData this_sleep_data, int show_row, long ideal_sleep_time, long[] _prev_start_end_sleep_time) {
        //0 : deep_sleep_rate
        //1 : shallow_sleep_rate
        //2 : beauty_rate
        //3 : sleep_start_rate
        //4 : sleep_end_rate
        //5 : obesity rate

        int[] rate = new int[6];
        long start_time = this_sleep_data.getStartDate();
        Calendar start_tracking_cal = Calendar.getInstance();
        start_tracking_cal.setTimeInMillis(start_time);

        long end_time = this_sleep_data.getEndDate();
        Calendar end_tracking_cal = Calendar.getInstance();
        end_tracking_cal.setTimeInMillis(end_time);

        // Fills rate[3] and rate[4], and updates the accumulator when one is given.
        setStartEndSleepTimeRate(rows_sleep_data, show_row, rate, start_tracking_cal, end_tracking_cal, _prev_start_end_sleep_time);

        //肌年齢の算出
        rate[2] = setBeautyRate(this_sleep_data);
        // Uses the record's start/end dates rather than its tracking times, unlike the deep-sleep
        // ratings below.
        rate[5] = setObesityRate(start_tracking_cal, end_tracking_cal, ideal_sleep_time);


        // A deep-sleep time of -1 (no samples or under two hours) makes both the deep and shallow
        // ratings -1.
        if (this_sleep_data.getDeep_sleep_time() == -1) {
            rate[0] = -1;
            rate[1] = -1;
        } else {
            long dtime = this_sleep_data.getDeep_sleep_time();
            long total_deep_time = this_sleep_data.getTrackingEndDate() - this_sleep_data.getTrackingStartDate();
            // Trims the span to whole 10 s samples, e.g. 25,204,321 ms becomes 25,200,000 (420
            // min). With 250 min deep, shallow is 170 min, giving ratings 3 and 5.
            total_deep_time -= total_deep_time % 10000L;
            long stime = total_deep_time - dtime;
            int deep_sleep_min = (int) (dtime / (1000 * 60));
            rate[0] = setDeepSleepTime(deep_sleep_min);
            int shallow_sleep_min = (int) (stime / (1000 * 60));
            rate[1] = setShallowSleepTime(shallow_sleep_min);
        }


        List<Integer> ret = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            ret.add(rate[i]);
        }
        return ret;
    }

    /**
     * Maps |ideal − actual| minutes to a rating: ≤60→5, ≤90→4, ≤120→3, ≤180→2, ≤210→1, otherwise
     * 0. Sleeping too long scores the same as too short: ideal 420 with 330 or 510 actual both
     * give 90 and rating 4.
     */
    private static int setObesityRate(Calendar start_tracking_cal, Calendar end_tracking_cal, long ideal_sleep_time) {
        //起床時間と理想の睡眠時間、就寝時間との差で肥満レベルを算出する。

        int obesity_rate;

        long real_sleep_time = (end_tracking_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis()) / (1000 * 60);
        // real_sleep_time is in whole minutes, since the ms difference is divided by 60,000 before
        // comparing.
        int diff_min = (int)(ideal_sleep_time - real_sleep_time);

        if(diff_min < 0){
            diff_min = -diff_min;
        }

        if (diff_min <= 60) {
            obesity_rate = 5;
        } else if (diff_min <= 90) {
            obesity_rate = 4;
        } else if (diff_min <= 120) {
            obesity_rate = 3;
        } else if (diff_min <= 180) {
            obesity_rate = 2;
        } else if (diff_min <= 210) {
            obesity_rate = 1;
        } else {
            obesity_rate = 0;
        }
        return obesity_rate;
    }

    private static int setBeautyRate(Calendar start_tracking_cal, Calendar end_tracking_cal) {
        // Window from 22:00 on the previous day to 02:00

        Calendar beauty_rate_start_cal = (Calendar) end_tracking_cal.clone();
        beauty_rate_start_cal.add(Calendar.DAY_OF_MONTH, -1);
        beauty_rate_start_cal.set(Calendar.HOUR_OF_DAY, 22);//本日の就寝時間
        beauty_rate_start_cal.set(Calendar.MINUTE, 0);
        beauty_rate_start_cal.set(Calendar.SECOND, 0);
        beauty_rate_start_cal.set(Calendar.MILLISECOND, 0);

        Calendar beauty_rate_end_cal = (Calendar) beauty_rate_start_cal.clone();
        beauty_rate_end_cal.add(Calendar.HOUR_OF_DAY, 4);

        //起床が限界を超えた場合は一日ごとスライドさせる
        if (start_tracking_cal.compareTo(beauty_rate_end_cal) >= 0) {
            beauty_rate_start_cal.add(Calendar.DAY_OF_MONTH, 1);
            beauty_rate_end_cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        //intervalとなる部分をmillisでいれる
        long total_time = beauty_rate_end_cal.getTimeInMillis() - beauty_rate_start_cal.getTimeInMillis();
        long left_time = 0;
        long right_time = 0;

        if (beauty_rate_start_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis() > 0) {
            left_time = beauty_rate_start_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis();
        }

        if (beauty_rate_end_cal.getTimeInMillis() - end_tracking_cal.getTimeInMillis() > 0) {
            right_time = beauty_rate_end_cal.getTimeInMillis() - end_tracking_cal.getTimeInMillis();
        }
        long sleep_time = beauty_rate_end_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis() - left_time - right_time;

        //% of sleep_time
        int percent_of_sleep_time = (int) ((sleep_time * 100) / total_time);
        if (percent_of_sleep_time > 80) {
            return 5;
        } else if (percent_of_sleep_time > 60 && percent_of_sleep_time <= 80) {
            return 4;
        } else if (percent_of_sleep_time > 40 && percent_of_sleep_time <= 60) {
            return 3;
        } else if (percent_of_sleep_time > 20 && percent_of_sleep_time <= 40) {
            return 2;
        } else if (percent_of_sleep_time > 0 && percent_of_sleep_time <= 20) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Looks at the first 1080 samples (3 h at 10 s) in 5-min blocks, with the same quiet-stretch
     * rule as calcDeepSleepTime. Positions past the end of the data take the threshold value
     * itself, so they count as active and close any open stretch. The result is a percentage of 3
     * h: 5,400,000 ms is 50%, giving rating 3.
     */
    public static int setBeautyRate(TrackingData tracking_data) {
        // Rates the deep sleep time within the first 1080 samples (10 s each) of the tracking.
        long beauty_sleep_time = 0;
        int limit = 9 * 120;

        List<Short> detect_value = tracking_data.getAccelerometerValuesList();
        if (detect_value == null || detect_value.size() == 0) {
            return 0;
        } else {
            long stand_by_time = 0;
            long start_time_ms = tracking_data.getTrackingStartDate();
            int target_index = 0;

            //値を解析して、ディープスリープ時間を算出する
            while (target_index < limit) {
                long max = 0;
                int j = 0;
                for (j = 0; j < 30; j++) {
                    if (target_index >= limit) {
                        break;
                    }

                    if (target_index < detect_value.size()) {
                        if (max < detect_value.get(target_index))
                            max = detect_value.get(target_index);
                    } else {
                        // Equal to the threshold passes the >= test below, so padded positions are
                        // always active.
                        max = CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()];
                    }
                    target_index++;
                }
                start_time_ms += 10000 * j;


                if (max >= CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()]) {
                    if (stand_by_time != 0) {
                        long noize_area = start_time_ms - stand_by_time;
                        if (noize_area >= 600000L)
                            beauty_sleep_time += noize_area - 600000L;
                        stand_by_time = 0;
                    }
                } else {
                    if (stand_by_time == 0) {
                        stand_by_time = start_time_ms;
                    }
                }
            }

            if (stand_by_time != 0) {
                long noize_area = start_time_ms - stand_by_time;
                if (noize_area >= 600000L)
                    beauty_sleep_time += noize_area - 600000L;
            }
        }

        // Converts the sample limit to ms: 1080 × 10 s = 10,800,000.
        limit = limit * 10 * 1000;
        int beauty_rate = (int) (beauty_sleep_time * 100 / limit);

        if (beauty_rate >= 70) {
            return 5;
        } else if (beauty_rate >= 60) {
            return 4;
        } else if (beauty_rate >= 50) {
            return 3;
        } else if (beauty_rate >= 40) {
            return 2;
        } else if (beauty_rate >= 30) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Accumulator slots: [0] rows averaged, [1] sum of bedtime minutes, [2] sum of wake minutes,
     * [3] distinct wake days, [4] ms of the last counted wake day. With a given array whose [0] is
     * not -1, only row position-1 is added. Otherwise every qualifying row before position is
     * added. A null array becomes a local one, so nothing reaches the caller. A row qualifies when
     * its id is not -1, its start is not 0 and it is active.
     */
    private static void setStartEndSleepTimeRate(List<TrackingData> rows_sleep_data, int position, int[] rate, Calendar start_tracking_cal, Calendar end_tracking_cal, long[] start_end_sleep_time) {
        //計算パターンとしてrow_index以前の睡眠スケジュールを用いて集計する
        int pattern_count = 0;
        Calendar prev_cal = Calendar.getInstance();
        Calendar end_time_cal = Calendar.getInstance();

        long sleep_time_plot = 0;
        long start_time_plot = 0;
        long end_time_plot = 0;


        if (start_end_sleep_time != null && start_end_sleep_time[0] != -1) {

            if (position - 1 >= 0) {
                TrackingData target_tracking_data = rows_sleep_data.get(position - 1);
                //直近パターン比較率からのデータを集計する
                if (target_tracking_data.getId() != -1
                        && target_tracking_data.getStartDate() != 0
                        && target_tracking_data.isActive()) {
                    prev_cal.setTimeInMillis(target_tracking_data.getStartDate());
                    end_time_cal.setTimeInMillis(target_tracking_data.getEndDate());

                    Calendar prev_end_cal = null;
                    if (start_end_sleep_time[4] > 0) {
                        prev_end_cal = Calendar.getInstance();
                        prev_end_cal.setTimeInMillis(start_end_sleep_time[4]);
                    }

                    // A wake day counts only when its date differs from the last counted one, so
                    // two records ending on the same date add one day.
                    if (prev_end_cal == null || prev_end_cal.get(Calendar.YEAR) != end_time_cal.get(Calendar.YEAR) || prev_end_cal.get(Calendar.MONTH) != end_time_cal.get(Calendar.MONTH) || prev_end_cal.get(Calendar.DAY_OF_MONTH) != end_time_cal.get(Calendar.DAY_OF_MONTH)) {
                        Calendar clone = (Calendar) end_time_cal.clone();

                        start_end_sleep_time[3] += 1;
                        start_end_sleep_time[4] = clone.getTimeInMillis();
                    }

                    int hour_value = prev_cal.get(Calendar.HOUR_OF_DAY);
                    // Hours before noon get 24 added, so a bedtime after midnight averages with
                    // late-evening ones: 01:15 becomes 1515 and 23:00 becomes 1380.
                    if (hour_value < 12) hour_value += 24;
                    sleep_time_plot = hour_value * 60 + prev_cal.get(Calendar.MINUTE);

                    // Despite its name, start_time_plot holds wake-time minutes, and end_time_plot
                    // copies it.
                    start_time_plot = end_time_cal.get(Calendar.HOUR_OF_DAY) * 60 + end_time_cal.get(Calendar.MINUTE);
                    end_time_plot = start_time_plot;
                    pattern_count = 1;
                }
            }

        } else {
            if (start_end_sleep_time == null) {
                // Fresh local accumulator; it is discarded when the method returns.
                start_end_sleep_time = new long[5];
            } else {
                start_end_sleep_time[0] = 0;
            }

            Calendar prev_end_cal = null;
            for (int i = 0; i < position; i++) {
                TrackingData target_tracking_data = rows_sleep_data.get(i);

                prev_cal.setTimeInMillis(target_tracking_data.getStartDate());
                end_time_cal.setTimeInMillis(target_tracking_data.getEndDate());

                // Non-qualifying rows still set the calendars above but add nothing to sums or day
                // count.
                if (target_tracking_data.getId() == -1 || target_tracking_data.getStartDate() == 0 || !target_tracking_data.isActive()) {
                    continue;
                }

                if (prev_end_cal == null || prev_end_cal.get(Calendar.YEAR) != end_time_cal.get(Calendar.YEAR) || prev_end_cal.get(Calendar.MONTH) != end_time_cal.get(Calendar.MONTH) || prev_end_cal.get(Calendar.DAY_OF_MONTH) != end_time_cal.get(Calendar.DAY_OF_MONTH)) {
                    prev_end_cal = (Calendar) end_time_cal.clone();
                    start_end_sleep_time[3] += 1;
                    start_end_sleep_time[4] = prev_end_cal.getTimeInMillis();
                }


                int hour_value = prev_cal.get(Calendar.HOUR_OF_DAY);
                if (hour_value < 12) hour_value += 24;
                sleep_time_plot += hour_value * 60
                        + prev_cal.get(Calendar.MINUTE);
                start_time_plot += end_time_cal.get(Calendar.HOUR_OF_DAY) * 60
                        + end_time_cal.get(Calendar.MINUTE);
                // Copies the running wake-time sum, so after the loop end_time_plot equals the
                // total over all qualifying rows.
                end_time_plot = start_time_plot;
                pattern_count++;
            }
        }

        //条件に合致した場合（position自身を計算に入れる）
        TrackingData target_tracking_data = rows_sleep_data.get(position);
        if (target_tracking_data.getId() != -1
                && target_tracking_data.getStartDate() != 0
                && target_tracking_data.isActive()) {
            //end_rate計算用
            end_time_cal.setTimeInMillis(target_tracking_data.getEndDate());
            Calendar prev_end_cal = null;
            if (start_end_sleep_time[4] > 0) {
                prev_end_cal = Calendar.getInstance();
                prev_end_cal.setTimeInMillis(start_end_sleep_time[4]);
            }

            if (prev_end_cal == null || prev_end_cal.get(Calendar.YEAR) != end_time_cal.get(Calendar.YEAR) || prev_end_cal.get(Calendar.MONTH) != end_time_cal.get(Calendar.MONTH) || prev_end_cal.get(Calendar.DAY_OF_MONTH) != end_time_cal.get(Calendar.DAY_OF_MONTH)) {
                Calendar clone = (Calendar) end_time_cal.clone();

                start_end_sleep_time[3] += 1;
                start_end_sleep_time[4] = clone.getTimeInMillis();
            }

        }

        // Adds this call's totals into the accumulator so that incremental calls build on earlier
        // ones.
        start_end_sleep_time[0] += pattern_count;
        start_end_sleep_time[1] += sleep_time_plot;
        start_end_sleep_time[2] += end_time_plot;

        // Fewer than four distinct wake days gives -1 for both. Otherwise history averages are
        // used, and a bedtime average past 24 h wraps: (1515 + 1380) / 2 = 1447, which becomes 7
        // (00:07).
        if (start_end_sleep_time[3] < 4) {
            rate[3] = -1;
            rate[4] = -1;
        } else {
            long start_avg = start_end_sleep_time[1] / start_end_sleep_time[0];
            if (start_avg / 60 >= 24) {
                start_avg -= 24 * 60;
            }
            long end_avg = start_end_sleep_time[2] / start_end_sleep_time[0];

            rate[4] = calcHourRate(end_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + end_tracking_cal.get(Calendar.MINUTE), end_avg);
            rate[3] = calcHourRate(start_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + start_tracking_cal.get(Calendar.MINUTE), start_avg);
        }
    }

    /**
     * Circular minute distance; the smaller of the direct and the wrapped gap decides. 23:50
     * (1430) against an average of 10 gives direct 1420 and wrapped 20, so rating 5. Bands: ≤30→5,
     * ≤45→4, ≤60→3, ≤75→2, ≤90→1, otherwise 0.
     */
    private static int calcHourRate(long target_time, long avg_time) {
        int diff_min = (int) (avg_time - target_time);
        if (diff_min < 0) {
            diff_min = -diff_min;
        }
        int field_diff_min = 60 * 24 - diff_min;


        int rate = 5;
        if (diff_min > 30 && field_diff_min > 30) {
            rate = 4;
            if (diff_min > 45 && field_diff_min > 45) {
                rate = 3;
                if (diff_min > 60 && field_diff_min > 60) {
                    rate = 2;
                    if (diff_min > 75 && field_diff_min > 75) {
                        rate = 1;
                        if (diff_min > 90 && field_diff_min > 90) {
                            rate = 0;
                        }
                    }
                }
            }
        }

        return rate;

    }

    /**
     * Deep-sleep minutes to rating: ≥290→5, ≥260→4, ≥230→3, ≥200→2, ≥170→1, otherwise 0.
     */
    private static int setDeepSleepTime(int deep_sleep_time) {
        int deep_sleep_rate;
        if (deep_sleep_time >= 290) {
            deep_sleep_rate = 5;
        } else if (deep_sleep_time >= 260 && deep_sleep_time < 290) {
            deep_sleep_rate = 4;
        } else if (deep_sleep_time >= 230 && deep_sleep_time < 260) {
            deep_sleep_rate = 3;
        } else if (deep_sleep_time >= 200 && deep_sleep_time < 230) {
            deep_sleep_rate = 2;
        } else if (deep_sleep_time >= 170 && deep_sleep_time < 200) {
            deep_sleep_rate = 1;
        } else {
            deep_sleep_rate = 0;
        }

        return deep_sleep_rate;
    }

    /**
     * Shallow-sleep minutes to rating in 20-minute steps: ≥100→5, ≥80→4, ≥60→3, ≥40→2, ≥20→1,
     * otherwise 0.
     */
    private static int setShallowSleepTime(int shallow_sleep_time) {
        int shallow_sleep_rate;
        if (shallow_sleep_time >= 100) {
            shallow_sleep_rate = 5;
        } else if (shallow_sleep_time >= 80 && shallow_sleep_time < 100) {
            shallow_sleep_rate = 4;
        } else if (shallow_sleep_time >= 60 && shallow_sleep_time < 80) {
            shallow_sleep_rate = 3;
        } else if (shallow_sleep_time >= 40 && shallow_sleep_time < 60) {
            shallow_sleep_rate = 2;
        } else if (shallow_sleep_time >= 20 && shallow_sleep_time < 40) {
            shallow_sleep_rate = 1;
        } else {
            shallow_sleep_rate = 0;
        }

        return shallow_sleep_rate;
    }

    public static String getApiKey(Context context) {
        // API key is stored and read as plain text, unlike the serial and user keys.
        String ret = getDefaultSharedPreferences(context).getString("api_key", "");
        return ret;
    }

    public static void setApiKey(Context context, String api_key) {
        getDefaultSharedPreferences(context).edit().putString("api_key", api_key).apply();
    }

    /**
     * The stored value is hex DES ciphertext keyed on the signature hash. An empty value stays
     * empty, and any decryption failure returns "", so callers see the same result as logged out.
     */
    public static String getSerialKey(Context context) {
        getDefaultSharedPreferences(context);
        String ret = getDefaultSharedPreferences(context).getString("serial_key", "");
        if (ret.equals("")) {
            return ret;
        } else {
            try {
                ret = encryptOrDecrypt(2, getSignatureHash(context), ret);
            } catch (Throwable e) {
                ret = "";
            }
            return ret;
        }
    }

    /**
     * Same decoding as getSerialKey, for the previous serial saved by setPrevKey.
     */
    public static String getPrevSerialKey(Context context) {
        getDefaultSharedPreferences(context);
        String ret = getDefaultSharedPreferences(context).getString("prev_serial_key", "");
        if (ret.equals("")) {
            return ret;
        } else {
            try {
                ret = encryptOrDecrypt(2, getSignatureHash(context), ret);
            } catch (Throwable e) {
                ret = "";
            }
            return ret;
        }
    }

    /**
     * Encrypts and stores the login and user keys separately. If one encryption fails, that key
     * keeps its old value while the other is still written. The member flag is only ever set to
     * true here, never cleared. apply updates the in-memory values at once, before the snore-id
     * rewrite runs under the database lock.
     */
    public static void setLogin(Context context, String user_key, String login_key, boolean is_memeber) {
        String encoded;
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        try {
            encoded = encryptOrDecrypt(1, getSignatureHash(context), login_key);
            editor.putString("serial_key", encoded);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            encoded = encryptOrDecrypt(1, getSignatureHash(context), user_key);
            editor.putString("user_id_key", encoded);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (is_memeber) editor.putBoolean("is_memeber_key", is_memeber);
        editor.apply();

        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase sleepDb = new SleepDataDatabase(context);
            sleepDb.updateSnoreIdWithTransaction();
        }
    }

    /**
     * Saves the currently decoded serial and user id, re-encrypted, under the prev_ keys. An empty
     * current value is encrypted as an empty string rather than skipped.
     */
    public static void setPrevKey(Context context) {
        String encoded;
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        try {
            encoded = encryptOrDecrypt(1, getSignatureHash(context), getSerialKey(context));
            editor.putString("prev_serial_key", encoded);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            encoded = encryptOrDecrypt(1, getSignatureHash(context), getUserId(context));
            editor.putString("prev_user_id_key", encoded);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        editor.apply();
    }

    /**
     * Removes the login keys, sync flags, prev_ keys, GUID, first-sync time and token-sent flag.
     * api_key, the time offset, last sync time, premium data and account_create_date are kept.
     */
    public static void withdraw(Context context) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        editor.remove("serial_key");
        editor.remove("user_id_key");
        editor.remove("is_memeber_key");
        editor.remove("first_sync");
        editor.remove("first_setting_sync_key");
        editor.remove("setting_sync_key");
        editor.remove("prev_serial_key");
        editor.remove("prev_user_id_key");
        editor.remove("first_boot_login_flag_key");
        editor.remove("guid");
        editor.remove("first_sync_time");
        editor.remove("send_device_token2");
        editor.apply();
    }

    public static boolean isFirstSync(Context context) {
        // Becomes true only through setFirstSync; clearFirstSync and withdraw remove it again.
        return getDefaultSharedPreferences(context).getBoolean("first_sync", false);
    }

    public static void setFirstSync(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean("first_sync", true).apply();
    }


    public static boolean isFirstSettingSync(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("first_setting_sync_key", false);
    }

    public static void setFirstSettingSync(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean("first_setting_sync_key", true).apply();
    }


    public static boolean isSettingSync(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("setting_sync_key", false);
    }

    public static void setSettingSync(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean("setting_sync_key", value).apply();
    }


    public static boolean isMember(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("is_memeber_key", false);
    }

    public static void setMember(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean("is_memeber_key", true).apply();
    }

    public static void clearFirstSync(Context context) {
        getDefaultSharedPreferences(context).edit().remove("first_sync").apply();
    }


    /**
     * Server-corrected clock: local now minus the stored offset (local − server at the last sync).
     * With offset 1000 and local 1,500,000, it returns 1,499,000. Returns 0 when no offset has
     * been stored.
     */
    public static long getCurrentTimeMillis(Context context) {
        if(!isSetDiffTime(context)){
            return 0;
        }
        return System.currentTimeMillis() - getDefaultSharedPreferences(context).getLong("time_diff_key", 0);
    }

    public static long getCurrentTimeMillisDefaultSystemTime(Context context) {
        long ret = getCurrentTimeMillis(context);
        // Falls back to the plain device clock when there is no offset. A corrected time of
        // exactly 0 also falls back.
        if (ret == 0.0) {
            ret = System.currentTimeMillis();
        }
        return ret;

    }

    public static long getLastSyncTime(Context context) {
        return getDefaultSharedPreferences(context).getLong("last_sync_time_key", 0L);
    }

    /**
     * Saves the server's time together with the offset, so getCurrentTimeMillis afterwards
     * approximates the server clock.
     */
    public static void setLastSyncTime(Context context, long server_last_update_time) {
        getDefaultSharedPreferences(context).edit().putLong("last_sync_time_key", server_last_update_time).apply();
        getDefaultSharedPreferences(context).edit().putLong("time_diff_key", System.currentTimeMillis() - server_last_update_time).apply();
    }


    public static void setFirstSyncTime(Context context, long server_time) {
        getDefaultSharedPreferences(context).edit().putLong("first_sync_time", server_time).apply();
    }

    public static long getFirstSyncTime(Context context) {
        return getDefaultSharedPreferences(context).getLong("first_sync_time", 0L);
    }

    public static void setDiffTime(Context context, long time) {
        // Sets the same offset as setLastSyncTime without changing the last sync time.
        getDefaultSharedPreferences(context).edit().putLong("time_diff_key", System.currentTimeMillis() - time).apply();
    }

    public static void clearDiffTime(Context context) {
        getDefaultSharedPreferences(context).edit().remove("time_diff_key").apply();
    }


    public static boolean isSetDiffTime(Context context) {
        return getDefaultSharedPreferences(context).contains("time_diff_key");
    }



    /**
     * Snapshot of settings, counters and permission states keyed by the names the sync payload
     * uses. Many values are stored as strings and read with Integer.parseInt, so a non-numeric
     * stored value throws NumberFormatException out of this method. It also reads the growth-hack
     * database and may create the account date, which starts a settings sync.
     */
    public static Map<String, Object> getCommonSttings(Context context) {
        Map<String, Object> commonSttings = new HashMap<String, Object>();

        SharedPreferences common_pref = getSharedPreferences(context, "alarm_common_preference");

        commonSttings.put("snooze_count_key", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_snooze_count_key), "5")));
        commonSttings.put("stop_button", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_stop_button_key), "0")));
        commonSttings.put("smart_setting", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_smart_setting_key), "30")));
        commonSttings.put("tracking_sensitivity", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_tracking_sensitivity_key), "1")));
        commonSttings.put("tracking_offset", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_tracking_offset_key), "0")));
        commonSttings.put("auto_airplane_mode", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_auto_airplane_mode_key), "0")));
        commonSttings.put("auto_mute", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_auto_mute_key), "0")));
        commonSttings.put("ostracized", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_ostracized_key), "0")));
        commonSttings.put("calc", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_calc_key), "0")));
        commonSttings.put("shake", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_alarm_shake_key), "20")));
        commonSttings.put("sleep_inducing_sound_onoff", common_pref.getBoolean(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false));
        commonSttings.put("sleep_inducing_sound", common_pref.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_key), ""));
        // The volume default comes from a string resource, so it must parse as an int like the
        // other numeric settings.
        commonSttings.put("sleep_inducing_sound_volume", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_default))));
        commonSttings.put("sleep_inducing_sound_auto_stop", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "30")));
        commonSttings.put("alarm_sound_stream_alarm", common_pref.getBoolean(context.getString(R.string.setting_common_alarm_sound_stream_alarm_key), true));
        commonSttings.put("notification_on_off", common_pref.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true));

            SharedPreferences pref = getDefaultSharedPreferences(context);
            //プリファレンスファイルのデータ取得
            commonSttings.put("present_campaign_msg", pref.getBoolean("present_campaign_msg_key", false));
            commonSttings.put("tracking_data_count", pref.getInt("tracking_data_count_key", 0));
            commonSttings.put("tracking_data_present_count", pref.getInt("tracking_data_present_count_key", 0));
            commonSttings.put("tracking_data_current_count", pref.getInt("tracking_data_current_count_key", 0));
            commonSttings.put("promotion_month_end_date", pref.getLong("promotion_month_end_date_key", 0));
            commonSttings.put("promotion_month_end_sns_date", pref.getLong("promotion_month_end_sns_date_key", 0));

            if ("GooglePlay".equals("au")) {
                commonSttings.put("review", pref.getBoolean("review2_key", false));
                commonSttings.put("review_date", pref.getLong("review2_date_key", 0));
            } else {
                commonSttings.put("review", pref.getBoolean("review_key", false));
                commonSttings.put("review_date", pref.getLong("review_date_key", 0));
            }


            commonSttings.put("promotion_sns_3days_post", pref.getBoolean("promotion_sns_3days_post_key", false));
            commonSttings.put("promotion_sns_3days_no_thank_you", pref.getBoolean("promotion_sns_3days_no_thank_you_key", false));
            commonSttings.put("promotion_sns_3days_date", pref.getLong("promotion_sns_3days_date_key", 0l));
            commonSttings.put("promotion_sns_10days_no_thank_you", pref.getBoolean("promotion_sns_10days_no_thank_you_key", false));
            commonSttings.put("promotion_sns_10days_date", pref.getLong("promotion_sns_10days_date_key", 0l));


            commonSttings.put("sns_post_last_date", pref.getLong("sns_post_last_date_key", 0));
            commonSttings.put("last_tracking_data_record_date", pref.getLong("last_tracking_data_record_date_key", 0));
            commonSttings.put("sns_present_date", pref.getLong("sns_present_date_key", 0));
            commonSttings.put("3days_reuse_notification", pref.getBoolean("3days_reuse_notification_key", false));
            commonSttings.put("3days_reuse_notification_date", pref.getLong("3days_reuse_notification_date_key", 0));
            commonSttings.put("week_reuse_notification_date", pref.getLong("week_reuse_notification_date_key", 0));
            commonSttings.put("tips_reuse_notification_date", pref.getLong("tips_reuse_notification_date_key", 0));
            commonSttings.put("tips_reuse_notification_count", pref.getInt("tips_reuse_notification_count_key", 0));
            commonSttings.put("top_tutorial", pref.getBoolean("top_tutorial_key", false));
            commonSttings.put("alarm_setting_tutorial", pref.getBoolean("alarm_setting_tutorial_key", false));
            commonSttings.put("report_daily_tutorial", pref.getBoolean("report_daily_tutorial_key", false));
        //シェアードプリファレンスファイルのデータ取得
        commonSttings.put("proximity_sensor_on_off", common_pref.getBoolean(context.getString(R.string.setting_common_alarm_tracking_proximity_sensor_key), true));
        commonSttings.put("reord_snore_audio_quality", Integer.parseInt(common_pref.getString("record_snore_audio_quality_key", String.valueOf(1))));
        commonSttings.put("record_snore_reording_level", Integer.parseInt(common_pref.getString("record_snore_reording_level_key", String.valueOf(2))));
        commonSttings.put("record_data_save_term", Integer.parseInt(common_pref.getString("record_data_save_term_key", String.valueOf(5))));
        commonSttings.put("record_snore_judgment_algorithm", Integer.parseInt(common_pref.getString("record_snore_judgment_algorithm_key", String.valueOf(1))));

        // The three auto-record entries are left out of the map entirely when the switch key was
        // never written.
        if(common_pref.contains(context.getString(R.string.setting_common_allow_auto_sleep_record_key))) {
            commonSttings.put("auto_sleep_record", common_pref.getBoolean(context.getString(R.string.setting_common_allow_auto_sleep_record_key), true));
            commonSttings.put("auto_sleep_record_start_date", common_pref.getString("auto_sleep_time_range_start_time_key", "00:00"));
            commonSttings.put("auto_sleep_record_end_date", common_pref.getString("auto_sleep_time_range_end_time_key", "07:00"));
        }

        commonSttings.put("premium_promotion_first", getDefaultSharedPreferences(context).getBoolean("PremiumPromotionFirstKey", false));
        commonSttings.put("premium_promotion_first_date", getDefaultSharedPreferences(context).getLong("PremiumPromotionFirstDateKey", 0L));
        commonSttings.put("premium_promotion_last_date", getDefaultSharedPreferences(context).getLong("PremiumPromotionLastDateKey", 0L));
        commonSttings.put("premium_promotion_7days_count", getDefaultSharedPreferences(context).getLong("PremiumPromotion7daysCountKey", 0L));
        // Calling getAccountCreateDate can create the date on first use.
        commonSttings.put("account_create_date", getAccountCreateDate(context));

        commonSttings.put("mic_permmission_allow", PermissionCheckListFragment.isMicPermmissionAllow(context));
        commonSttings.put("storage_permission_allow", PermissionCheckListFragment.isStoragePermissionAllow(context));
        commonSttings.put("manner_permission_allow", PermissionCheckListFragment.isMannerPermissionAllow(context));
        commonSttings.put("overlay_permission_allow", PermissionCheckListFragment.isOverlayPermissionAllow(context));
        commonSttings.put("doze_permission_allow", PermissionCheckListFragment.isDozePermissionAllow(context));
        commonSttings.put("sleep_api_permission_allow", PermissionCheckListFragment.isSleepApiPermmissionAllow(context));
        commonSttings.put("phone_permission_allow", PermissionCheckListFragment.isPhonePermissionAllow(context));

        commonSttings.put("sleep_analysis_best_use_app", getDefaultSharedPreferences(context).getBoolean("sleep_analysis_best_use_app_key", true));
        commonSttings.put("sleep_analysis_best_start", getDefaultSharedPreferences(context).getInt("sleep_analysis_best_start_key", -1));
        commonSttings.put("sleep_analysis_best_end", getDefaultSharedPreferences(context).getInt("sleep_analysis_best_end_key", -1));

        // Lists of sounds from the growth-hack database, one per sound type: alarm sounds and
        // sleep-inducing sounds.
        GrowthHackDatabase ghDB = new GrowthHackDatabase(context);
        List<String> alarm_present =  ghDB.getPresentList(OriginalSoundData.SoundType.ALARM);
        List<String> sleep_inc_present =  ghDB.getPresentList(OriginalSoundData.SoundType.SLEEP_INC);
        commonSttings.put("alarm_present", alarm_present);
        commonSttings.put("sleep_sound_present", sleep_inc_present);

        commonSttings.put("sleep_memo_logging_on_off", common_pref.getBoolean(context.getString(R.string.setting_common_sleep_memo_logging_on_off_key), false));
        commonSttings.put("sleep_memo_list_height", Integer.parseInt(common_pref.getString(context.getString(R.string.setting_common_sleep_memo_list_height_key),"5")));

        return commonSttings;
    }

    public static boolean isSyncNotificationShow(Context context){
        // Defaults to true when the switch was never set.
        return getSharedPreferences(context, "alarm_common_preference").getBoolean(context.getString(R.string.setting_common_alarm_sync_notification_on_off_key), true);
    }

    /**
     * Does nothing without a user id. In the foreground it starts the service normally and
     * swallows any exception. In the background only members with the sync notification on get a
     * foreground-service start with the "foreground" extra; other users get no sync.
     */
    public static void startSettingSync(Context context) {
        if (getUserId(context).equals("")) return;
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("setting", true);
        intent.setPackage(context.getPackageName());


        if (((BaseApplication) context.getApplicationContext()).isForground()) {
            try {
                context.startService(intent);
            } catch (Exception e) {
            }
        } else {
            if (isMember(context) && isSyncNotificationShow(context)) {
                intent.putExtra("foreground", true);
                context.startForegroundService(intent);
            }
        }
    }

    public static void startSync(Context context) {
        // Plain service start. Every exception is swallowed, including a refused start from the
        // background.
        try {
            if (getUserId(context).equals("")) return;
            Intent intent = new Intent(context, SyncService.class);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        } catch( Exception e ){

        }
    }

    /**
     * Marks the start with "fromBackground". Unlike startSync, exceptions from startService reach
     * the caller.
     */
    public static void startSyncFromBackground(Context context) {
        if (getUserId(context).equals("")) return;
        Intent intent = new Intent(context, SyncService.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("fromBackground", true);
        context.startService(intent);
    }

    /**
     * Asks, by a broadcast limited to this package, for a running sync to restart. The service is
     * not started directly.
     */
    public static void startSyncForegroundOnlyChange(Context context) {
        if (getUserId(context).equals("")) return;
        Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.sync.RESTART_SYNC");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Foreground start; the started service has to call startForeground shortly afterwards, as
     * Android requires for startForegroundService.
     */
    public static void startSyncForeground(Context context) {
        if (getUserId(context).equals("")) return;
        Intent intent = new Intent(context, SyncService.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("foreground", true);
        context.startForegroundService(intent);
    }

    /**
     * Requests a sync stop by a package-limited broadcast. Without a user id nothing is sent.
     */
    public static void forceStopSync(Context context) {
        if (getUserId(context).equals("")) return;
        Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.sync.STOP_SYNC");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * MD5 of the string's default-charset bytes as 32 lowercase hex digits, high nibble then low
     * nibble per byte, so byte 0xA7 becomes "a7". Returns null only if MD5 is unavailable.
     */
    public static String getHash(String org) {
        MessageDigest md = null;
        byte[] input = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md.reset();
        input = md.digest(org.getBytes());
        StringBuffer sb = new StringBuffer();
        for (byte data : input) {
            sb.append(Integer.toHexString((data >> 4) & 0x0f));
            sb.append(Integer.toHexString(data & 0x0f));
        }
        String hash = sb.toString();
        return hash;
    }

    /**
     * Hash of the first signing certificate's char form. Returns "" when there is no signature or
     * the package lookup fails.
     */
    public static String getSignatureHash(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if(info.signatures.length > 0) {
                return getHash(info.signatures[0].toCharsString());
            }
            return  "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    //暗号化または複合化つかさどる
    public static String encryptOrDecrypt(int cipherMode, String key, String plainText) throws Throwable {
        // DESKeySpec uses the first 8 bytes of the key, here the first 8 hex characters of the
        // hash, and throws if there are fewer. Mode 1 encrypts the default-charset bytes and
        // hex-encodes them; mode 2 hex-decodes and decrypts. Any other mode returns "". "DES" uses
        // the provider's default block mode and padding, so both directions must run on the same
        // provider.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = factory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance("DES");
        if (cipherMode == 1) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] input = plainText.getBytes();
            char[] c = Hex.encodeHex(cipher.doFinal(input));
            return new String(c);
        } else if (cipherMode == 2) {
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Hex.decodeHex(plainText.toCharArray())));

        } else {
            return "";
        }
    }

    /**
     * Same decoding pattern as getSerialKey for the user id. The empty string means no logged-in
     * user, which the sync starters check.
     */
    public static String getUserId(Context context) {
        getDefaultSharedPreferences(context);
        String ret = getDefaultSharedPreferences(context).getString("user_id_key", "");
        if (ret.equals("")) {
            return ret;
        } else {
            try {
                ret = encryptOrDecrypt(2, getSignatureHash(context), ret);
            } catch (Throwable e) {
                ret = "";
            }
            return ret;
        }
    }

    /**
     * Previous user id saved by setPrevKey, decoded the same way.
     */
    public static String getPrevUserId(Context context) {
        getDefaultSharedPreferences(context);
        String ret = getDefaultSharedPreferences(context).getString("prev_user_id_key", "");
        if (ret.equals("")) {
            return ret;
        } else {
            try {
                ret = encryptOrDecrypt(2, getSignatureHash(context), ret);
            } catch (Throwable e) {
                ret = "";
            }
            return ret;
        }
    }

    /**
     * Replaces only the encrypted user id. If encryption fails, the error is logged and the
     * previous value remains.
     */
    public static void setUserKey(Context context, String key) {
        try {
            getDefaultSharedPreferences(context).edit().putString("user_id_key", encryptOrDecrypt(1, getSignatureHash(context), key)).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Request-code bases 12000, 13000 and 14000 give each view its own stop and snooze codes
     * (12001/12002 and so on). Otherwise FLAG_CANCEL_CURRENT would cancel one view's intents when
     * the next view is built.
     */
    public static Notification createCustomContentNotification(Context c, NotificationCompat.Builder builder, Alarm alarm) {
        builder.setCustomContentView(createShortCustomContentView(c, 12000, alarm))
                .setCustomBigContentView(createBigCustomContentView(c, 13000, alarm))
                .setCustomHeadsUpContentView(createBigCustomContentView(c, 14000, alarm));

        return builder.build();
    }

    /**
     * Both buttons broadcast the same action and differ only in the "alarm_stop" extra. Extras do
     * not make PendingIntents distinct, so codes +1 and +2 are what keep stop and snooze apart.
     */
    public static RemoteViews createBigCustomContentView(Context c, int requestCode, Alarm alarm) {

        boolean snooze_flag = SleepAlarmManager.isEnabaleSnooze(c, alarm);
        boolean useStop = false;
        // Any stop action other than NONE hides both buttons and shows openMessage instead. Snooze
        // is hidden as well whenever it is disabled for this alarm.
        if (alarm.getActionType() != Alarm.AlarmStopActionType.NONE) {
            useStop = true;
        }


        RemoteViews v = new RemoteViews("jp.co.evrerio.deepsleep.pokemedi", R.layout.notification_alarm);

        //停止イベントのハンドル
        Intent broadcastIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.notification.ALARM_STOP");
        broadcastIntent.putExtra("alarm_stop", true);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(c, requestCode + 1, broadcastIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        v.setOnClickPendingIntent(R.id.notificationStop, stopPendingIntent);

        //スヌーズイベントのハンドル
        Intent snoozeIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.notification.ALARM_STOP");
        snoozeIntent.putExtra("alarm_stop", false);
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(c, requestCode + 2, snoozeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        v.setOnClickPendingIntent(R.id.notificationSnooze, snoozePendingIntent);

        if (useStop) {
            v.setViewVisibility(R.id.notificationSnooze, View.GONE);
            v.setViewVisibility(R.id.notificationStop, View.GONE);
            v.setViewVisibility(R.id.openMessage, View.VISIBLE);

        } else {
            v.setViewVisibility(R.id.notificationSnooze, View.VISIBLE);
            v.setViewVisibility(R.id.notificationStop, View.VISIBLE);
            v.setViewVisibility(R.id.openMessage, View.GONE);
        }

        if (!snooze_flag) {
            v.setViewVisibility(R.id.notificationSnooze, View.GONE);
        }


        //時間の設定
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);


        // Zero-padded 24-hour time taken when the view is built, e.g. 7:05 shows "07:05". It does
        // not update afterwards.
        String hm = (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min;

        v.setTextViewText(R.id.notificationTime, hm);
        return v;

    }

    /**
     * Same logic as createBigCustomContentView with the short layout; a change to one should be
     * mirrored in the other.
     */
    public static RemoteViews createShortCustomContentView(Context c, int requestCode, Alarm alarm) {

        boolean snooze_flag = SleepAlarmManager.isEnabaleSnooze(c, alarm);
        boolean useStop = false;
        if (alarm.getActionType() != Alarm.AlarmStopActionType.NONE) {
            useStop = true;
        }


        RemoteViews v = new RemoteViews("jp.co.evrerio.deepsleep.pokemedi", R.layout.notification_alarm_short);

        //停止イベントのハンドル
        Intent broadcastIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.notification.ALARM_STOP");
        broadcastIntent.putExtra("alarm_stop", true);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(c, requestCode + 1, broadcastIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        v.setOnClickPendingIntent(R.id.notificationStop, stopPendingIntent);

        //スヌーズイベントのハンドル
        Intent snoozeIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.notification.ALARM_STOP");
        snoozeIntent.putExtra("alarm_stop", false);
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(c, requestCode + 2, snoozeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        v.setOnClickPendingIntent(R.id.notificationSnooze, snoozePendingIntent);

        if (useStop) {
            v.setViewVisibility(R.id.notificationSnooze, View.GONE);
            v.setViewVisibility(R.id.notificationStop, View.GONE);
            v.setViewVisibility(R.id.openMessage, View.VISIBLE);

        } else {
            v.setViewVisibility(R.id.notificationSnooze, View.VISIBLE);
            v.setViewVisibility(R.id.notificationStop, View.VISIBLE);
            v.setViewVisibility(R.id.openMessage, View.GONE);
        }

        if (!snooze_flag) {
            v.setViewVisibility(R.id.notificationSnooze, View.GONE);
        }


        //時間の設定
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);


        String hm = (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min;

        v.setTextViewText(R.id.notificationTime, hm);
        return v;

    }


    //スマートパス認証日をセットする。
    public static void setNextSmartPassDate(Context context) {

        // Starts from the server-corrected time. The release path moves to 00:00 on the first day
        // of the next month in Joda's default zone.
        DateTime dt = new DateTime(getCurrentTimeMillis(context));

        if ("release".equals("debug") || "release".startsWith("demo")) {
            // Debug and demo builds expire five minutes later.
            dt = dt.plusMinutes(5);
        } else {
            dt = dt.plusMonths(1);
            dt = dt.withDayOfMonth(1);
            dt = dt.withTime(0,0,0,0);
        }

        CommonUtil.DLog(context,"CommonUtil", "setNextSmartPassDate: " + DateFormat.format("MM/dd hh:mm:ss", dt.getMillis()).toString() );
        // Storing a new expiry also clears any earlier opt-out flag.
        CommonUtil.getDefaultSharedPreferences(context).edit().putBoolean("no_smartpass_key", false).apply();
        CommonUtil.getDefaultSharedPreferences(context).edit().putLong("smartpass_auth_date_key", dt.getMillis()).apply();
    }

    /**
     * Records the opt-out, sets the analytics property to "-1" and removes scheduled smart-pass
     * notifications.
     */
    public static void setNoSmartPass(Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("smart_pass_auth_count", "-1");
        CommonUtil.getDefaultSharedPreferences(context).edit().putBoolean("no_smartpass_key", true).apply();

        NotificationReceiver.removeNotification(context,GrowthHackDatabase.MessageType.SMART_PASS);
    }

    //有効なスマートパスかどうか確認して返す。
    public static boolean isSmartPass(Context context) {
        // Always false once the cutoff has passed. Long.MIN_VALUE marks "never authenticated".
        // Otherwise the pass stays valid until expiry plus the grace period.
        if (isSmartPassLimit(context)) return false;

        long expairDate = getDefaultSharedPreferences(context).getLong("smartpass_auth_date_key", Long.MIN_VALUE);
        if (expairDate == Long.MIN_VALUE) {
            return false;
        }
        return getCurrentTimeMillisDefaultSystemTime(context) <= expairDate + CommonConsts.SMART_PASS_GRACE_PERIOD_DATE;
    }

    public static boolean isFirstSmartPassAuth(Context context) {
        // True only while no expiry has ever been stored.
        long expairDate = getDefaultSharedPreferences(context).getLong("smartpass_auth_date_key", Long.MIN_VALUE);
        return expairDate == Long.MIN_VALUE;
    }

    public static boolean isNotExpairDateSmartPass(Context context) {
        // Like isSmartPass but without the grace period and without the cutoff check.
        long expairDate = getDefaultSharedPreferences(context).getLong("smartpass_auth_date_key", Long.MIN_VALUE);
        if (expairDate == Long.MIN_VALUE) {
            return false;
        }
        return getCurrentTimeMillisDefaultSystemTime(context) <= expairDate;
    }

    //初回のスマートパス登録メッセージを表示すべきか判定する。
    public static boolean isShouldShowFirstSmartPassMessage(Context context) {
        // Shown only to Japanese-locale users before the cutoff who have never authenticated, are
        // not premium and have not opted out.
        return   isJa(context)
                 && !isSmartPassLimit(context)
                && getDefaultSharedPreferences(context).getLong("smartpass_auth_date_key", Long.MIN_VALUE) == Long.MIN_VALUE
                && !isBillingPremium(context)
                && !getDefaultSharedPreferences(context).getBoolean("no_smartpass_key", false);
    }

    //スマートパスの後5日分の通知表示をする
    public static int smartPassLessCount(Context context) {
        // Returns 5 while still valid and 0 once the grace period has ended. Inside the grace
        // period it returns whole division periods left plus one, so 2.5 periods remaining gives
        // 3.
        long expairDate = getDefaultSharedPreferences(context).getLong("smartpass_auth_date_key", Long.MIN_VALUE);

        long now = getCurrentTimeMillisDefaultSystemTime(context);

        if (now <= expairDate) {
            return 5;
        } else if (expairDate + CommonConsts.SMART_PASS_GRACE_PERIOD_DATE < now) {
            return 0;
        } else {
            int diff_day = (int) ((expairDate + CommonConsts.SMART_PASS_GRACE_PERIOD_DATE - now) / CommonConsts.SMART_PASS_GRACE_PERIOD_DIVISION_DATE);
            if (diff_day < 0) {
                return 0;
            } else {
                return diff_day + 1;//表示上+1
            }
        }
    }

    //スマートパスの切れた後のアラート表示をするか判定する
    public static boolean isShouldShowSmartPassAlert(Context context) {
        // True only after expiry (now at or past it) for Japanese-locale, non-premium users who
        // have not opted out, before the cutoff, and only if an expiry was ever stored.
        if (!isJa(context)) return false;

        if (isSmartPassLimit(context)) return false;

        long expairDate = getDefaultSharedPreferences(context).getLong("smartpass_auth_date_key", Long.MIN_VALUE);
        if (expairDate == Long.MIN_VALUE) return false;


        long now = getCurrentTimeMillisDefaultSystemTime(context);
        if (now < expairDate) return false;
        return !isBillingPremium(context) && !getDefaultSharedPreferences(context).getBoolean("no_smartpass_key", false);
    }

    /**
     * The cutoff is a fixed instant parsed in the device's default zone. Returns false only when
     * now is strictly before it. now equal to or past it, or a parse failure, gives true.
     */
    public static boolean isSmartPassLimit(Context context, long now) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        try {

            DateTime target = new DateTime(sdf.parse("2022/07/01 00:00:00"));
            if (!target.isBefore(new DateTime(now)) && !target.isEqual(new DateTime(now))) {
                return false;
            }
        } catch (ParseException e) {

        }
        return true;
    }

    public static boolean isSmartPassLimit(Context context) {
        long current_time = getCurrentTimeMillisDefaultSystemTime(context);
        return isSmartPassLimit(context, current_time);
    }

    public static void setTrackingEventLog( Context context, int event_id ) {
        // Timestamp defaults to the corrected current time. Each overload chains to the
        // four-argument form.
        setTrackingEventLog(context, CommonUtil.getCurrentTimeMillisDefaultSystemTime(context), event_id);
    }

    public static void setTrackingEventLog( Context context, Integer tracking_data_id, int event_id ) {
        setTrackingEventLog(context, CommonUtil.getCurrentTimeMillisDefaultSystemTime(context), tracking_data_id, event_id);
    }

    public static void setTrackingEventLog(Context context, long timestamp, int event_id) {
        setTrackingEventLog(context, timestamp, null, event_id);
    }

    /**
     * Builds one log row; the report id is set only when one is given. Each call opens a new
     * SleepDataDatabase for the insert.
     */
    public static void setTrackingEventLog( Context context, long timestamp, Integer tracking_data_id, int event_id) {
        TrackingData.TrackingEventLog trackingEventLog = new TrackingData.TrackingEventLog();

        trackingEventLog.timestamp = timestamp;
        trackingEventLog.event_id = event_id;
        if(tracking_data_id != null) trackingEventLog.repord_id = tracking_data_id;

        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertTrackingEventLog( trackingEventLog );
    }

    /**
     * Reads the alarm list under the database lock and logs the alarm's position in that list, not
     * its id. An unknown id logs nothing, and with duplicate ids the last match wins.
     */
    public static void setAlarmEventLog(Context context, int alarm_id, int event_id) {
        List<Alarm> alarmList;
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(context);
            alarmList = db.getAlarmList();
            db.close();
        }

        int alarm_index = -1;
        for(int i = 0 ; i < alarmList.size() ; i++){
            Alarm alarm = alarmList.get(i);
            if(alarm.getId() == alarm_id){
                alarm_index = i;
            }
        }

        if(alarm_index == -1){
            return;
        }

        TrackingData.TrackingEventLog trackingEventLog = new TrackingData.TrackingEventLog();

        trackingEventLog.timestamp = CommonUtil.getCurrentTimeMillisDefaultSystemTime(context);
        trackingEventLog.event_id = event_id;
        trackingEventLog.alarm_index = alarm_index;

        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertTrackingEventLog( trackingEventLog );
    }

    public static void setAlarmTimeEventLog(Context context, int id, int alarm_time) {
        TrackingData.TrackingEventLog trackingEventLog = new TrackingData.TrackingEventLog();

        trackingEventLog.timestamp = CommonUtil.getCurrentTimeMillisDefaultSystemTime(context);
        // Fixed event 4001 with the alarm time rendered by DateTimeUtil. Unlike setAlarmEventLog,
        // alarm_index receives id as passed.
        trackingEventLog.event_id = 4001;
        trackingEventLog.alarm_index = id;
        trackingEventLog.alarm_time = DateTimeUtil.getTimeStringForMinute(alarm_time, context);

        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertTrackingEventLog( trackingEventLog );
    }

    public static void setAlarmOnOffEventLog(Context context, int id, boolean isOn) {
        TrackingData.TrackingEventLog trackingEventLog = new TrackingData.TrackingEventLog();

        trackingEventLog.timestamp = CommonUtil.getCurrentTimeMillisDefaultSystemTime(context);
        // Event 4003 when switched on, 4004 when switched off.
        trackingEventLog.event_id = isOn ? 4003 : 4004;
        trackingEventLog.alarm_index = id;

        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertTrackingEventLog( trackingEventLog );
    }

    public static void setAlarmRepeatEventLog(Context context, int id, int repeat_at_week) {
        TrackingData.TrackingEventLog trackingEventLog = new TrackingData.TrackingEventLog();

        trackingEventLog.timestamp = CommonUtil.getCurrentTimeMillisDefaultSystemTime(context);
        // Event 4002, storing the weekly repeat value as given.
        trackingEventLog.event_id = 4002;
        trackingEventLog.alarm_index = id;
        trackingEventLog.repeat_at_week = repeat_at_week;

        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertTrackingEventLog( trackingEventLog );
    }

    /**
     * Asks for every activity accepting a text/plain share and returns true if any belongs to a
     * package whose name starts with the prefix checked below.
     */
    public static boolean isFacebookAvailable(Context context) {
        List<ResolveInfo> targets;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Test; please ignore");
        share.setType("text/plain");
        PackageManager pm = context.getApplicationContext().getPackageManager();
        targets = pm.queryIntentActivities(share,
                PackageManager.MATCH_DEFAULT_ONLY);

        for (final ResolveInfo app : targets) {
            String packageN = app.activityInfo.packageName;
            if(packageN.startsWith("com.facebook")){
                return true;
            }
        }

        return  false;
    }

    /**
     * Stores the list comma-joined, so [1, 0, 3] becomes "1,0,3". null removes the key, so reads
     * fall back to the default. An empty list stores "", which reads back as an empty list.
     */
    public static void setReportTopViewSettingsSleep(Context context, List<Integer> viewSettings) {
        if(viewSettings == null) {
            getDefaultSharedPreferences(context).edit().putString("calendar_view_settings_sleep", null).apply();
            return;
        }

        StringBuilder valueBuilder = new StringBuilder();

        for(int i = 0 ; i < viewSettings.size();i++){
            if(i != 0){
                valueBuilder.append(",");
            }

            valueBuilder.append(viewSettings.get(i));
        }

        getDefaultSharedPreferences(context).edit().putString("calendar_view_settings_sleep", valueBuilder.toString()).apply();
    }

    public static ArrayList<Integer> getReportTopViewSettingsSleep(Context context) {
        ArrayList<Integer> results = new ArrayList<Integer>();

        // Defaults to [1, 0, 3] when unset. A non-numeric item throws NumberFormatException.
        String valueString = getDefaultSharedPreferences(context).getString("calendar_view_settings_sleep", "1,0,3");

        if(valueString != null && !valueString.isEmpty()) {
            String[] values = valueString.split(",");
            for(String value : values){
                results.add(Integer.parseInt(value));
            }
        }
        return results;
    }




    /**
     * Same encoding as the sleep variant, stored under the snore key.
     */
    public static void setReportTopViewSettingsSnore(Context context, List<Integer> viewSettings) {
        if(viewSettings == null) {
            getDefaultSharedPreferences(context).edit().putString("calendar_view_settings_snore", null).apply();
            return;
        }

        StringBuilder valueBuilder = new StringBuilder();

        for(int i = 0 ; i < viewSettings.size();i++){
            if(i != 0){
                valueBuilder.append(",");
            }

            valueBuilder.append(viewSettings.get(i));
        }

        getDefaultSharedPreferences(context).edit().putString("calendar_view_settings_snore", valueBuilder.toString()).apply();
    }

    public static ArrayList<Integer> getReportTopViewSettingsSnore(Context context) {
        ArrayList<Integer> results = new ArrayList<Integer>();

        // Same default and parsing rules as getReportTopViewSettingsSleep.
        String valueString = getDefaultSharedPreferences(context).getString("calendar_view_settings_snore", "1,0,3");

        if(valueString != null && !valueString.isEmpty()) {
            String[] values = valueString.split(",");
            for(String value : values){
                results.add(Integer.parseInt(value));
            }
        }
        return results;
    }

    /**
     * Path <filesDir>/<ALARM type path>/a001.mp4. The file's existence is not checked.
     */
    public static String getDefaultAlarmSoundStoragePath(Context context){
        String ret = "";
        File dataDir = new File(context.getFilesDir(), OriginalSoundData.SoundType.ALARM.getPath());
        ret = new File(dataDir, "a001.mp4").getAbsolutePath();
        return ret;
    }

    /**
     * Same layout for any sound type and file name: <filesDir>/<type path>/<fileName>, without
     * checking that it exists.
     */
    public static String getSoundStoragePath(Context context, OriginalSoundData.SoundType soundType, String fileName) {
        String ret = "";
        File dataDir = new File(context.getFilesDir(), soundType.getPath());
        ret = new File(dataDir, fileName).getAbsolutePath();
        return ret;
    }
}
