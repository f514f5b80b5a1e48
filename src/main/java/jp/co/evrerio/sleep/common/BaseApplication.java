/*
 * Process-wide setup and shared state for the app. onCreate sets a crash handler and Firebase,
 * counts started activities to know when the app enters or leaves the foreground, fixes the stored
 * language, creates notification channels and a bitmap cache, and listens for user unlock. Work
 * that needs unlocked storage, like the database, ad SDKs, Adjust and temp-file cleanup, runs in
 * unlockedInit, either at once or when the unlock broadcast arrives. The started counter and
 * alarm-screen flag are guarded by this instance's monitor, and startSyncService, the lifecycle
 * callbacks and isForground all read them under it. Static accessors reach the single instance
 * that the constructor records.
 */
package jp.co.evrerio.sleep.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.LocaleList;
import android.webkit.WebView;

import androidx.collection.LruCache;
import androidx.core.os.UserManagerCompat;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.sleepapi.db.SleepDatabase;
import jp.co.evrerio.sleep.top.SelectLoginMethodFragment;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.MyUncaughtExceptionHandler;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.widget.TrackingWidgetProvider;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.Period;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;

public class BaseApplication extends MultiDexApplication {
    public static final String CHANNEL_STATUS = "channel_status4";
    /**
     * Set in the constructor, so it is non-null from before onCreate onward in the process.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Runs the deferred unlocked setup when the user unlocks after onCreate found storage still
     * locked.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if(Intent.ACTION_USER_UNLOCKED.equals(action)){

                unlockedInit();

            }
        }
    };

    public int analyticsBillingRoteType;
    public SleepDatabase database;
    private LruCache<String, Bitmap> lruCache;
    private Picasso mPicasso;
    /**
     * Records this object as the instance before any lifecycle method runs.
     */
    public BaseApplication() {
        instance = this;
    }
    private static BillingClientManager mBillingClientManager;
    @Override
    public void onCreate() {
        super.onCreate();
        // A crash writes its trace for the next start's crash-log dialog, then goes on as before.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));

        mPicasso = new Picasso.Builder(this).build();
        // Firebase setup runs off the main thread, and any failure is dropped so startup goes on.
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseApp.initializeApp(getApplicationContext());
                } catch (Exception e) {
                }
            }
        }.start();

        try {
            JodaTimeAndroid.init(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


        // When the device is still locked (direct boot), setup is left to mReceiver instead.
        if (UserManagerCompat.isUserUnlocked(this)) {
            unlockedInit();
        }
        // The started counter below goes up on each activity start and down on each stop, so zero
        // means no activity is visible.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int resumed;
            private int paused;
            private int stopped;
            @Override
            public void onActivityResumed(Activity activity) {
                ++resumed;
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                --resumed;
                Adjust.onPause();
            }


            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (BaseApplication.this) {
                    // The move from zero started activities to one marks the app returning to the
                    // foreground, where a running sync service is switched back from its
                    // background mode.
                    if (started == 0) {
                        try {
                            if (CommonUtil.isServiceRunning(getApplicationContext(), SyncService.class)) {
                                CommonUtil.startSyncFromBackground(getApplicationContext());
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    ++started;
                    // Tells the running alarm sound service that the full-screen alarm screen
                    // changed visibility; the same broadcast is sent again on stop.
                    if(activity instanceof AlarmAlertFullScreen) {
                        if (CommonUtil.isServiceRunning(getApplicationContext(), AlarmKlaxon.class)) {
                            sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.FOREGROUND_STATE_ACTION"));
                        }
                        isAlarmAlertShow = true;
                    }
                }
            }
            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (BaseApplication.this) {
                    --started;
                    // When the last visible activity stops, a running sync keeps going in
                    // foreground-only mode only for a member with the sync notification enabled
                    // and no tracking service running; otherwise it is stopped.
                    if (started == 0) {
                        if(CommonUtil.isServiceRunning(getApplicationContext(), SyncService.class)) {
                            if (CommonUtil.isMember(activity) && CommonUtil.isSyncNotificationShow(activity) && !CommonUtil.isServiceRunning(getApplicationContext(), TrackingService.class)) {
                                CommonUtil.startSyncForegroundOnlyChange(getApplicationContext());
                            } else {
                                CommonUtil.forceStopSync(activity);
                            }
                        }
                    }
                    if(activity instanceof AlarmAlertFullScreen) {
                        if (CommonUtil.isServiceRunning(getApplicationContext(), AlarmKlaxon.class)) {
                            sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.FOREGROUND_STATE_ACTION"));
                        }
                        isAlarmAlertShow = false;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}});
        // Only the GooglePlay flavor keeps a language choice: the first launch stores "0" if the
        // system language is Japanese and "1" otherwise.
        if(BuildConfig.FLAVOR.equals("GooglePlay")) {
            SharedPreferences pref = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
            if (!pref.contains(getString(R.string.setting_common_language_key))) {
                if (getResources().getConfiguration().getLocales().get(0).getLanguage().equals(Locale.JAPAN.getLanguage())) {
                    pref.edit().putString(getString(R.string.setting_common_language_key), "0").commit();
                } else {
                    pref.edit().putString(getString(R.string.setting_common_language_key), "1").commit();
                }
            } else {
                String langKey = pref.getString(getString(R.string.setting_common_language_key), "1");
                // Any stored value other than "0" or "1" is reset to "1"; the old value still goes
                // to setLocale below, which treats it as English.
                if (!langKey.equals("0") && !langKey.equals("1")) {
                    pref.edit().putString(getString(R.string.setting_common_language_key), "1").apply();
                }
                setLocale(langKey);
            }
        }

        // Channels are created before any notification can be posted and the cache before
        // getCacheBitmap or setCacheBitmap is called.
        createNotificationChannel();
        setCash();

        setReceiver();
    }

    public Picasso getPicasso() {
        return mPicasso;
    }
    /**
     * Created lazily on the first call from the recorded application instance, then reused.
     */
    public static BillingClientManager getBillingClientManagerInstance() {
        if(mBillingClientManager == null) {
            mBillingClientManager = new BillingClientManager(BaseApplication.getInstance());
        }
        return mBillingClientManager;

    }

    private void setReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_UNLOCKED);
        // Registered as not exported, so only system broadcasts such as the unlock action reach
        // this receiver.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called from onCreate or from mReceiver once credential-protected storage is available, and
     * opens the database before anything below uses it.
     */
    private void unlockedInit() {
        database = SleepDatabase.Companion.getDatabase(getApplicationContext());

        try {
            // each process needs its own WebView data directory
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }

            // The WebView data directory suffix above must be set before any of these SDKs creates
            // a WebView in this process.
            initPrebid();

            initAppLovin();

            initPangleSdk();

            initAPSSdk();
        } catch (IllegalStateException e){
            e.printStackTrace();
        } catch (Error | Exception e) {
            //続行
        }

        // These steps run on a worker thread: the security provider update can block, and Adjust
        // starts after it; the tmp folder under files is deleted last.
        new Thread(){
            @Override
            public void run() {
                try {
                    try {
                        ProviderInstaller.installIfNeeded(getApplicationContext());

                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }

                    initAjdust();

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                CommonUtil.dirDelete(new File(getFilesDir(), "tmp"));
            }
        }.start();

        // Restores a saved login state: level 0 logs in again with the previous user id, any other
        // stored level takes the login-success path.
        loginSuccessLevelCheck();
        TrackingWidgetProvider.reloadWidget(getApplicationContext());
    }

    /**
     * Configures Adjust for the production environment with verbose logging, then starts the SDK.
     */
    private void initAjdust() {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(getApplicationContext(), appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);

        // Returning true lets Adjust open a deep link received after install without handling it
        // here.
        config.setOnDeferredDeeplinkResponseListener(
                new OnDeferredDeeplinkResponseListener() {
                    public boolean launchReceivedDeeplink(Uri deeplink) {
                        // let the Adjust SDK launch the deferred deep link
                        return true;
                    }
                });
        Adjust.initSdk(config);
    }

    /**
     * Prints the absolute path of every file under the given path, descending into folders; any
     * exception, such as from a folder that cannot be listed, ends the walk with no output.
     */
    public static void dirPrint(File file) {
        try {
            if (file.exists()) {
                if (file.isFile()) {
                    System.out.println(file.getAbsolutePath());
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        dirPrint(files[i]);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    public String premiumPrice = null;
    public String premiumCampaignPrice = null;
    public String premiumMonthlyPrice = null;
    public Period freeTrialPeriod = null;
    public Period freeTrialPeriodCampaign = null;
    public Period discountPeriod = null;
    public String premiumPrice_H = null;

    /**
     * Index "0" means Japanese and any other value means US English; the current locale counts as
     * Japanese only if its language is Japanese, otherwise it is taken as US.
     */
    public void setLocale(String index) {

        Locale now = getResources().getConfiguration().getLocales().get(0);
        if(!now.getLanguage().equals(Locale.JAPAN.getLanguage()) || !now.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            now = Locale.US;
        }
        Locale sel = Locale.US;
        if(index.equals("0")) {
            sel = Locale.JAPAN;
        }
        // Nothing changes when the wanted language already matches, so repeated calls from
        // onConfigurationChanged do no extra work.
        if(!now.getLanguage().equals(sel.getLanguage())) {

            Locale.setDefault(sel);

            Configuration configuration = new Configuration();
            configuration.setLocale(sel);
            LocaleList localeList = new LocaleList(sel);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            // Updates the application's resources so that later getString calls on the application
            // context use the chosen language.
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

            // The widget is redrawn so its text follows the new language.
            TrackingWidgetProvider.reloadWidget(getApplicationContext());
        }

    }

    /**
     * A system configuration change can restore the system locale, so the stored choice is applied
     * again each time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        SharedPreferences pref = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
        setLocale(pref.getString(getString(R.string.setting_common_language_key), "1"));
    }

    /**
     * Sizes the bitmap cache in kilobytes at one sixteenth of the heap limit; with a 256 MB limit
     * that is 262144 / 16 = 16384 KB.
     */
    private void setCash() {
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memClass / 16;


        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry weighs its pixel bytes in KB, for example a 1000 by 1000 bitmap at 4
                // bytes a pixel is 4000 * 1000 / 1024 = 3906 KB, so about four fit in 16384 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

    }
    /**
     * Both cache accessors depend on setCash having run in onCreate.
     */
    public static Bitmap getCacheBitmap(String key) {
        return BaseApplication.getInstance().lruCache.get(key);
    }
    public static void setCacheBitmap(String key, Bitmap bitmap) {
        BaseApplication.getInstance().lruCache.put(key, bitmap);
    }

    /**
     * In the background, a member with the sync notification enabled gets a foreground sync unless
     * tracking is running; in the foreground a plain sync starts; otherwise nothing is started.
     */
    public void startSyncService() {
        synchronized (this) {
            if(started == 0 && CommonUtil.isMember(getApplicationContext()) && CommonUtil.isSyncNotificationShow(getApplicationContext())) {
                if (!CommonUtil.isServiceRunning(getApplicationContext(), TrackingService.class)) {
                    CommonUtil.startSyncForeground(getApplicationContext());
                }
            }else{
                if(this.started != 0) {
                    CommonUtil.startSync(getApplicationContext());
                }
            }
        }
    }

    /**
     * Count of started but not stopped activities, changed only under this instance's lock.
     */
    private int started;
    public synchronized boolean isForground() {
        return started != 0;
    }

    /**
     * True while the full-screen alarm activity is started; combined with the counter to tell
     * whether that screen is visible.
     */
    private boolean isAlarmAlertShow;
    public synchronized boolean isAlarmAlertForground() {
        return started > 0 && isAlarmAlertShow;
    }

    private void loginSuccessLevelCheck() {
        if(CommonUtil.getDefaultSharedPreferences(BaseApplication.this).contains("login_success_level_key")) {
            if(CommonUtil.getDefaultSharedPreferences(BaseApplication.this).getInt("login_success_level_key", 0) == 0) {
                CommonUtil.setLogin(this, CommonUtil.getPrevUserId(this), CommonUtil.getPrevUserId(this), false);
            }else {
                SelectLoginMethodFragment.loginSuccess(this);
            }
        }

    }

    public static final String CHANNEL_ALARM = "channel_alarm_2";
    public static final String CHANNEL_ALARM_2 = "channel_alarm2_2";
    public static final String CHANNEL_INFO = "channel_info";
    /**
     * Deletes the older channel IDs and creates the current ones with each setting applied first,
     * since the app cannot change sound or importance of a channel after it is created.
     */
    private void createNotificationChannel() {
        NotificationChannel statusChannel = new NotificationChannel(BaseApplication.CHANNEL_STATUS, getString(R.string.notification_channel_status), NotificationManager.IMPORTANCE_DEFAULT);
        statusChannel.setSound(null, null);
        statusChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationChannel messageChannel = new NotificationChannel("channel_2", getString(R.string.notification_channel_message), NotificationManager.IMPORTANCE_DEFAULT);
        messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationChannel alarmChannel = new NotificationChannel(CHANNEL_ALARM, getString(R.string.notification_channel_alarm), NotificationManager.IMPORTANCE_HIGH);
        alarmChannel.setSound(null, null);
        NotificationChannel alarmChannel2 = new NotificationChannel(CHANNEL_ALARM_2, getString(R.string.notification_channel_alarm2), NotificationManager.IMPORTANCE_DEFAULT);
        alarmChannel2.setSound(null, null);

        alarmChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        alarmChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationChannel infoChannel = new NotificationChannel(CHANNEL_INFO, getString(R.string.notification_channel_info), NotificationManager.IMPORTANCE_HIGH);
        infoChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        infoChannel.enableVibration(true);
        messageChannel.enableVibration(true);
        messageChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.deleteNotificationChannel("channel_1");
        manager.deleteNotificationChannel("channel_status2");
        manager.deleteNotificationChannel("channel_alarm");
        manager.deleteNotificationChannel("channel_alarm2");
        manager.deleteNotificationChannel("channel_status3");

        manager.createNotificationChannel(statusChannel);
        manager.createNotificationChannel(messageChannel);
        manager.createNotificationChannel(alarmChannel);
        manager.createNotificationChannel(alarmChannel2);
        manager.createNotificationChannel(infoChannel);
    }

    /**
     * The ad-free state is read from default preferences each call; setIsBilling writes it
     * synchronously with commit.
     */
    public boolean isBilling() {
        return CommonUtil.getDefaultSharedPreferences(this).getBoolean("ad_exclude_key", false);
    }
    private boolean isBilling;
    public void setIsBilling(boolean bool) {
        CommonUtil.getDefaultSharedPreferences(this).edit().putBoolean("ad_exclude_key", bool).commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initPangleSdk() {
        PAGConfig pAGConfig = new PAGConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .appIcon(R.mipmap.icon)
                .debugLog(false)
                .supportMultiProcess(false)
                .build();
        PAGSdk.init(getApplicationContext(), pAGConfig, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int i, String s) {
            }
        });

    }
    private void initAPSSdk() {
        // 第一引数のAPP_KEYにはAPSダッシュボードのconfig_idが入ります。
        AdRegistration.getInstance("YOUR_APS_APP_KEY", getApplicationContext());
        // Registers AdMob as the mediating network for the APS ads.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));

        // Lists MRAID versions 1.0 to 3.0 as supported, with the custom MRAID policy.
        AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

    }
    private void initPrebid() {
        PrebidMobile.setPrebidServerAccountId("YOUR_PREBID_ACCOUNT_ID");
        PrebidMobile.setPrebidServerHost(Host.RUBICON); // For production
        PrebidMobile.initializeSdk(this, status -> {
        });
    }
    /**
     * Tells AppLovin not to set its own WebView data directory suffix, as unlockedInit already
     * sets one for secondary processes.
     */
    private void initAppLovin() {
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(this).getSettings();
        settings.setExtraParameter("disable_set_data_dir_suffix", "true");
    }
}
