/*
 * Keeps a phone's sleep reports, snore recordings, device settings and sleep-memo master list in
 * step with a server from a background Android Service, using ApiManager for the HTTP calls and
 * SleepDataDatabase for the local queues. A round starts in startSyncThread with an issync
 * request, and its reply marks which reports must be uploaded or downloaded. The reply then starts
 * up to four chains (send, sync, sendSnore and syncSnore) plus one memo transfer, and each chain
 * handles one queued item and calls itself again from its response callback until its queue is
 * empty. Boolean flags record which chains are active, and checkFlag stops the service once no
 * chain, issync request, settings task or memo transfer is active and the network was not lost.
 * Callbacks and delayed retries take the static lockObj, database work takes
 * SleepDataDatabase.lock_obj, and one shared retryCount stops the whole service on its fifth
 * counted failure.
 */
package jp.co.evrerio.sleep.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Base64;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoMaster;
import jp.co.evrerio.sleep.top.daiwa.DaiwaCollabManager;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.SettingData;
import jp.co.evrerio.sleep.util.jsonbean.SleepMemoSendResponse;
import jp.co.evrerio.sleep.util.jsonbean.SleepMemoSyncResponse;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class SyncService extends Service {
    /**
     * Action of the broadcast that retrySync schedules through AlarmManager fifteen minutes ahead
     * and that cancelRetry cancels. mReceiver does not register for it, so this class never reacts
     * to the alarm itself. startSyncThread cancels the alarm at the start of each round so that a
     * stale retry does not fire on top of a live round.
     */
    static public final String RETRY_SYNC = "jp.co.evrerio.deepsleep.pokemedi.sync.RETRY_SYNC";
    /**
     * Broadcast action handled by mReceiver, which calls forceStopSelf. Pending callbacks then
     * turn into no-ops, and the service is torn down without restarting.
     */
    static public final String STOP_SYNC = "jp.co.evrerio.deepsleep.pokemedi.sync.STOP_SYNC";
    /**
     * Broadcast action handled by mReceiver, which sets isRestart before forceStopSelf. onDestroy
     * sees the flag and starts the service again through BaseApplication, which gives a fresh
     * instance with cleared flags and counters.
     */
    static public final String RESTART_SYNC = "jp.co.evrerio.deepsleep.pokemedi.sync.RESTART_SYNC";
    /**
     * Failure counter shared by the report and snore chains, the settings upload and the memo
     * transfers. A null body, an unreadable error or a failed download adds one, and a successful
     * reply resets it to 0. The check is an equality with 5, so the fifth failure in a row stops
     * the service. Example: send fails twice (count 2), then sync fails three times (3, 4, 5), and
     * forceStopSelf runs even though neither chain failed five times on its own. postPedingSync
     * also reads it.
     */
    private int retryCount;
    /**
     * True while the send() chain is uploading queued local reports. Callers set it before calling
     * send() so that a second issync reply or a finished download cannot start a parallel upload
     * chain. send() clears it when its queue is empty, when an unknown error code ends the chain,
     * or when the network is lost.
     */
    private boolean sendFlag;
    /**
     * True while the sync() chain is downloading the reports the server listed. It is set only
     * when isSync() allows downloads, and cleared when the queue is empty or the chain gives up.
     */
    private boolean syncFlag;
    /**
     * True while sendSnore() is uploading queued snore records. The chain is started from send()
     * once the report queue is empty, or from syncSnore() after a 40004 reply.
     */
    private boolean sendSnoreFlag;
    /**
     * True while syncSnore() is downloading favorited snore records. The chain is started from
     * sync() when the report download queue is empty, or from sendSnore() after a 10003 reply when
     * no report download is running.
     */
    private boolean syncSnoreFlag;
    /**
     * True while sendSleepMemoMaster or syncSleepMemoMaster is in flight. An issync reply starts
     * at most one of them, chosen by comparing memo timestamps.
     */
    private boolean sleepMemoFlag;
    /**
     * Set when the scheduled settings task actually runs, not when it is scheduled, and cleared
     * when the upload finishes or is abandoned. startSyncThread does not schedule another upload
     * while it is set. setSendSettings uses it to decide whether a change must wait.
     */
    private boolean settingFlag;
    /**
     * Marks that settings changed while an upload was running. On the next successful reply,
     * sendSettings is scheduled once more instead of finishing, so the server ends up with the
     * latest values.
     */
    private boolean waitSettingSendFlag;
    private SleepDataDatabase mDb;
    /**
     * Single-thread scheduler for the 10-second delayed settings upload. onDestroy shuts it down,
     * after which sendSettings returns early instead of scheduling, because a shut-down executor
     * rejects new tasks.
     */
    private ScheduledExecutorService service;
    /**
     * Set by forceDestroy, forceStopSelf and onDestroy, and never set back to false within an
     * instance. Response callbacks and delayed retries check it, directly or through
     * startSyncThread, and return, so work that finishes after a stop request changes nothing.
     */
    private boolean isDestroy;
    /**
     * Set through waitNetworkConnection when a request fails while the device is offline. While it
     * is set, checkFlag broadcasts the pending count instead of stopping, which keeps the service
     * alive so mReceiver can restart the round on the next connectivity broadcast. mReceiver and
     * startSyncThread clear it.
     */
    private boolean isNetworkDisconnecting;
    /**
     * Handles to in-flight calls. Each is set when its request is made and cleared when its reply
     * arrives, and onDestroy cancels sendCall if it is still set.
     */
    private Call<Map<String, ApiManager.ReportIdResponse>> sendCall;
    private Call<ResponseBody> syncCall;
    private Call<Map<String, BaseHttpResponse>> settingCall;
    /**
     * Pending or running settings-upload task. A non-null value keeps checkFlag from stopping the
     * service, so each path that ends the upload cancels the task and sets it back to null before
     * calling checkFlag.
     */
    private ScheduledFuture<?> future;
    private ScheduledFuture<?> retryFuture;
    /**
     * Static monitor shared by the response callbacks, delayed runnables, the broadcast receiver
     * and setNeedFavorite. The flags and counters above are read and written under this one lock
     * across threads.
     */
    public static final Object lockObj = new Object();
    /**
     * True while an issync request started by startSyncThread is awaiting its reply, including the
     * 60-second wait before a retry after an empty body. checkFlag will not stop the service while
     * it is set.
     */
    private boolean isSyncFlag;
    private int mPreStartId;
    /**
     * Holds the id of the latest start command. checkFlag passes it to stopSelf(int), which the
     * platform ignores when a newer start command has arrived, so an older round ending does not
     * cut off a fresh request.
     */
    private int mStartId;
    /**
     * Analytics handle used to log send and sync errors together with the server's error text and
     * the affected id.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    //wakelock
    private PowerManager.WakeLock sCpuWakeLock;

    //IPC
    private final IBinder mBinder = new LocalBinder();
    /**
     * Runs each delayed retry on the background HandlerThread below: 10 s after a network failure
     * and 60 s after a bad reply. Retries therefore do not run on the main thread. onDestroy calls
     * quitSafely on this thread, which drops retries that are not yet due.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Set when any start command asks for foreground, and never cleared. onDestroy uses it to post
     * the sync notification once more before stopping.
     */
    boolean foregroundFlag;
    boolean startForeGround;
    /**
     * The favorite_id of the first snore record the server rejected with 40001 or 99001 since the
     * last successful snore upload. When that same record is rejected again after the others have
     * been tried, sendSnore stops the service instead of cycling on.
     */
    private String favoriteLimitCheckId;
    /**
     * Set by the RESTART_SYNC broadcast. onDestroy starts a new instance when it is true and then
     * clears it.
     */
    private boolean isRestart;
    /**
     * Set by the first init call of this instance, so the one-time clearing of send flags in the
     * database runs only once even if several start commands arrive. onStartCommand also uses it
     * to treat later foreground requests as status checks.
     */
    private boolean init_flag;

    /**
     * Binder handed to bound clients. getService returns the live instance so clients in the same
     * process can call its public methods, such as startSyncThread or setSendSettings, directly.
     */
    public class LocalBinder extends Binder {
        public SyncService getService() {
            // Return this instance so clients can call public methods
            return SyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called once every bound client has unbound. stopSelf() without a start id stops the service
     * even if start commands are still being handled. Returning false means onRebind will not be
     * called for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        stopSelf();
        return false;
    }

    /**
     * Listens for connectivity changes and for the app's own STOP_SYNC and RESTART_SYNC actions.
     * Each branch takes lockObj because it changes the same flags as the response callbacks.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                synchronized (lockObj) {
                    // Resumes only if some request earlier gave up for lack of network and the
                    // device is back online. The flag is cleared before startSyncThread, so later
                    // connectivity broadcasts, which can arrive several times per change, do not
                    // start duplicate rounds.
                    if (!isDestroy && isNetworkDisconnecting && CommonUtil.isNetworkConnecting(SyncService.this)) {
                        isNetworkDisconnecting = false;
                        Bundle params = new Bundle();
                        params.putString("run_point","CONNECTIVITY_CHANGE");
                        params.putString("run_class", "SyncService");
                        FirebaseAnalytics.getInstance(SyncService.this).logEvent("startSync",params);
                        startSyncThread();
                    }
                }
            } else if (action.equals(STOP_SYNC)) {
                synchronized (lockObj) {
                    forceStopSelf();
                }
            } else if (action.equals(RESTART_SYNC)) {
                synchronized (lockObj) {
                    // isRestart has to be set before stopping, because onDestroy reads it to
                    // decide whether to start a new instance.
                    isRestart = true;
                    forceStopSelf();
                }
            }
        }
    };

    /**
     * Builds the per-instance resources the rest of the class relies on: the settings scheduler,
     * the database handle, the receiver, the handler thread for delayed retries and a CPU wake
     * lock. Each of these is released or shut down in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        service = Executors.newSingleThreadScheduledExecutor();
        mDb = new SleepDataDatabase(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(STOP_SYNC);
        filter.addAction(RESTART_SYNC);
        // From API 33 on, a dynamically registered receiver must declare whether other apps may
        // send to it. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, while protected
        // system broadcasts such as the connectivity action are still delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        mHandlerThread = new HandlerThread("other");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the screen is off, so chained requests
        // and delayed retries still run. It is acquired without a timeout and held until onDestroy
        // releases it.
        sCpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SyncService:Sync");
        sCpuWakeLock.acquire();
    }

    /**
     * Marks the instance as destroyed without calling stopSelf. Callbacks and pending retries
     * become no-ops, but the service itself stays until something else stops it.
     */
    public void forceDestroy() {
        synchronized (lockObj) {
            isDestroy = true;
            CommonUtil.DLog(SyncService.this, "SyncService", "forceDestroy stopService");
        }
    }

    /**
     * Sets isDestroy before stopSelf, so any callback or retry that runs between now and onDestroy
     * returns at once. Used whenever retryCount reaches 5 and for the STOP and RESTART broadcasts.
     */
    public void forceStopSelf() {
        synchronized (lockObj) {
            isDestroy = true;
            stopSelf();
        }
    }

    /**
     * Persists the need-favorite flag and starts the service through the application. The next
     * issync request then carries favorite=true, and a successful reply clears the flag. The
     * method is static so it can be called without a bound instance.
     */
    public static void setNeedFavorite(Context context) {
        synchronized (lockObj) {
            CommonUtil.setNeedFavorite(context, true);
            BaseApplication application = (BaseApplication) context.getApplicationContext();
            application.startSyncService();
        }
    }

    /**
     * Decides whether downloads are allowed. It returns true for a current member and also for
     * anyone whose stored auth expiry is non-zero. Example: a non-member with an expiry value
     * stored still gets true. A non-member who never had one reads 0 and gets false, so the report
     * download chain and the memo download are not started and postSyncDataCount sends nothing.
     */
    private boolean isSync() {
        final SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(this);
        long prevAuth = pref.getLong("preference_auth_expire_date_key", 0);
        boolean isPrevMember = prevAuth != 0;
        return (CommonUtil.isMember(this) || isPrevMember);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPreStartId = startId;
        mStartId = startId;
        // A null intent gets no sync round. The service only enters the foreground with the sync
        // notification and returns START_NOT_STICKY.
        if (intent == null) {
            Notification notification = CommonUtil.getNotification(getApplicationContext(), null, "channel_status4", R.drawable.reuse_notification_icon, this.getString(R.string.sync_message),
                    this.getString(R.string.sync_message), null, 0, false, true);
            startForeground(2147483645, notification);
            return START_NOT_STICKY;
        }
        mPreStartId = startId;
        // Start options read from the intent: setting uploads settings instead of running a full
        // round, foreground shows the notification, fromBackground drops it, and change_only only
        // updates the foreground state.
        boolean setting = intent.getBooleanExtra("setting", false);
        boolean foreground = intent.getBooleanExtra("foreground", false);
        boolean fromBackground = intent.getBooleanExtra("fromBackground", false);
        boolean change_only = intent.getBooleanExtra("change_only", false);
        // fromBackground implies change_only, although the fromBackground branch below already
        // returns before change_only is tested.
        if (fromBackground) {
            change_only = true;
        }
        if (foreground) {
            this.foregroundFlag = true;
        }
        mStartId = startId;
        synchronized (lockObj) {
            CommonUtil.DLog(SyncService.this, "SyncService", "onStartCommand: ");
            // Tapping the notification opens the launch intent. A service that is already
            // initialised only re-checks its flags, which may stop it if it is idle, instead of
            // starting a second round on top of the running one.
            if (foreground) {
                // 通知をサービス開始時に表示
                PendingIntent pendingIntent = CommonUtil.getLaunchPendingIntent(SyncService.this, 0);
                Notification notification = CommonUtil.getNotification(getApplicationContext(), pendingIntent, "channel_status4", R.drawable.reuse_notification_icon, this.getString(R.string.app_name),
                        this.getString(R.string.sync_message), null, 0, false, true);
                startForeground(2147483645, notification);
                if (init_flag) {
                    checkFlag();
                    return START_NOT_STICKY;
                }
            }
            // Leaving the foreground removes the notification, and checkFlag then stops the
            // service if no chain is active.
            if (fromBackground) {
                stopForeground(true);
                checkFlag();
                return START_NOT_STICKY;
            }
            if (change_only) {
                return START_NOT_STICKY;
            }
            // Any remaining start command begins work: a settings upload when "setting" is true,
            // otherwise a full sync round.
            init(setting);
            return START_NOT_STICKY;
        }
    }

    /**
     * Stops at once when there is no user id, since every request needs it. The first call for
     * this instance clears the send flags in the database, under the database lock, before any
     * chain reads the queues.
     */
    private void init(boolean setting) {
        String user_id = CommonUtil.getUserId(this);
        if (user_id.equals("")) {
            stopSelf();
            return;
        }
        if(!init_flag){
            init_flag = true;
            synchronized (SleepDataDatabase.lock_obj) {
                //起動前の値は送信済みへ
                mDb.clearSendFlag();
                mDb.clearSendSnoreFlag();
            }
        }
        if (setting) {
            setSendSettings();
        } else {
            startSyncThread();
        }
    }

    /**
     * Starts one sync round. It cancels the alarm retry, may schedule a pending settings upload,
     * and broadcasts the count of reports still to sync. It then sends the issync request, whose
     * reply drives the other chains. Called from init, from mReceiver on reconnect and from its
     * own retries, and returns at once after a stop request.
     */
    public void startSyncThread() {
        cancelRetry();
        if (isDestroy) {
            return;
        }
        isNetworkDisconnecting = false;
        // A settings change left unsent, with the preference still marked, is resent here unless
        // an upload is already running. This is how uploads dropped while offline get retried.
        if (CommonUtil.isSettingSync(SyncService.this)) {
            if (!settingFlag) {
                sendSettings();
            }
        }
        postSyncDataCount();
        isSyncFlag = true;
        CommonUtil.DLog(SyncService.this, "SyncService", "startSyncThread: ");
        String user_id = CommonUtil.getUserId(SyncService.this);
        String dev_id = null;
        final boolean favorite = CommonUtil.isNeedFavorite(SyncService.this);
        // The request carries the device GUID and the stored last-sync time only when
        // CommonUtil.isFirstSync returns true. Otherwise it sends null and 0.
        if (CommonUtil.isFirstSync(SyncService.this)) {
            dev_id = CommonUtil.getGUID(SyncService.this);
        }
        long timestamp = 0;
        if (CommonUtil.isFirstSync(SyncService.this)) {
            timestamp = CommonUtil.getLastSyncTime(SyncService.this);
        }
        ApiManager.getInstance().issync(SyncService.this, user_id, dev_id, favorite, timestamp, new ApiManager.ResponseCallback<Map<String, ApiManager.ReportIdListResponse>>() {
            @Override
            public void onResponse(Call<Map<String, ApiManager.ReportIdListResponse>> call, Response<Map<String, ApiManager.ReportIdListResponse>> response) {
                synchronized (lockObj) {
                    if (isDestroy) {
                        isSyncFlag = false;
                        return;
                    }
                    // An HTTP error clears the in-flight flag and lets checkFlag stop an idle
                    // service. It also schedules the alarm retry fifteen minutes later instead of
                    // retrying right away.
                    if (response == null || !response.isSuccessful()) {
                        isSyncFlag = false;
                        CommonUtil.DLog(SyncService.this, "issync ApiError", "onResponse: NG");
                        checkFlag();
                        retrySync();
                        return;
                    }
                    // The reply wraps its payload under the "json_param" key.
                    final ApiManager.ReportIdListResponse body = response.body().get("json_param");
                    if (body == null || body.result_code == null) {
                        CommonUtil.DLog(SyncService.this, "issync ApiError", "onResponse: succsess body null");
                        // A success with no usable body counts as a failure. The fifth one in a
                        // row stops the service; otherwise the request is repeated after 60
                        // seconds. isSyncFlag stays true during the wait, so checkFlag cannot stop
                        // the service in between.
                        retryCount++;
                        if (retryCount == 5) {
                            forceStopSelf();
                        } else {
                            //再度送信
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lockObj) {
                                        isSyncFlag = false;
                                        startSyncThread();
                                    }
                                }
                            }, 60000L);
                        }
                        return;
                    }
                    isSyncFlag = false;
                    retryCount = 0;
                    // Only result code "0" is acted on. Any other code leaves every chain
                    // unstarted and does not call checkFlag.
                    if (body.result_code.equals("0")) {
                        CommonUtil.DLog(SyncService.this, "issync Success", "onResponse: ");
                        // When CommonUtil.isFirstSync is false, every local report is marked as
                        // sent and the server's timestamp is stored as the first sync time.
                        if (!CommonUtil.isFirstSync(SyncService.this)) {
                            mDb.setAllSendReportId();
                            CommonUtil.setFirstSyncTime(SyncService.this, body.timestamp);
                        }
                        //お気に入りをセットする
                        if (body.favorite_list != null && CommonUtil.isBillingPremium(SyncService.this)) {
                            // Favorites from the server are applied only under premium billing.
                            // The second argument is true when isFirstSync is false or when a
                            // favorite refresh was requested.
                            mDb.setAllSendSyncSnoreId(body.favorite_list, (!CommonUtil.isFirstSync(SyncService.this) || favorite));
                        }
                        if (favorite) {
                            CommonUtil.setNeedFavorite(SyncService.this, false);
                        }
                        // report_id_list names the reports on the server that this device must
                        // download. They go into the download queue under the database lock.
                        if (body.report_id_list != null) {
                            synchronized (SleepDataDatabase.lock_obj) {
                                for (String report_id : body.report_id_list) {
                                    CommonUtil.DLog(SyncService.this, "sync report id", "onResponse: " + report_id);
                                }
                                mDb.setAllSyncReportId(body.report_id_list);
                            }
                            CommonUtil.DLog(SyncService.this, "issync Success", "onResponse: member");
                        } else {
                            CommonUtil.DLog(SyncService.this, "issync Success", "onResponse: no member");
                        }
                        //リターンデータ欄のタイムスタンプ格納データ
                        CommonUtil.setLastSyncTime(SyncService.this, body.timestamp);
                        // The first-sync mark is set after the reply's timestamp is stored. The
                        // next request sends that timestamp only while CommonUtil.isFirstSync
                        // returns true.
                        CommonUtil.setFirstSync(SyncService.this);
                        mDb.showSendSnoreIdList();
                        boolean send = false;
                        boolean sync = false;
                        boolean sendMaster = false;
                        boolean syncMaster = false;
                        // Each chain starts only if it is not already running, and all flags are
                        // set before any chain is started. The order matters: send() may find its
                        // queue empty and call checkFlag at once, and with the other flags already
                        // set that check cannot stop the service before sync or the memo transfer
                        // begins.
                        if (!sendFlag) {
                            sendFlag = true;
                            send = true;
                        }
                        if (!syncFlag && isSync()) {
                            syncFlag = true;
                            sync = true;
                        }
                        CommonUtil.DLog(SyncService.this, "debug!", "issync Success onResponse memo_timestamp:" + body.memo_timestamp + " : " + SleepMemoUtil.Companion.getSleepMemoMasterTimestamp(SyncService.this));
                        // Compares the server's memo timestamp with the local one. Example: local
                        // 200 and server 100 means the local list is newer, so it is uploaded.
                        // Server 300 and local 200 means the server is newer, so the list is
                        // downloaded, but only when isSync() is true. Equal values start nothing.
                        if (!sleepMemoFlag) {
                            if (body.memo_timestamp < SleepMemoUtil.Companion.getSleepMemoMasterTimestamp(SyncService.this)) {
                                sleepMemoFlag = true;
                                sendMaster = true;
                            } else if (body.memo_timestamp > SleepMemoUtil.Companion.getSleepMemoMasterTimestamp(SyncService.this) && isSync()) {
                                sleepMemoFlag = true;
                                syncMaster = true;
                            }
                        }
                        if (send) {
                            send();
                        }
                        if (sync) {
                            sync();
                        }
                        if (sendMaster) {
                            sendSleepMemoMaster();
                        }
                        if (syncMaster) {
                            syncSleepMemoMaster(body.memo_timestamp);
                        }
                    }
                }
            }

            // A transport failure is retried after 10 seconds while the network is up. When
            // offline, the round waits for mReceiver to see the network return.
            @Override
            public void onFailure() {
                synchronized (lockObj) {
                    CommonUtil.DLog(SyncService.this, "issync ApiError", "onFailure: ");
                    if (isDestroy) {
                        isSyncFlag = false;
                        return;
                    }
                    //リトライ
                    if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lockObj) {
                                    isSyncFlag = false;
                                    Bundle params = new Bundle();
                                    params.putString("run_point","issync onFailure");
                                    params.putString("run_class", "SyncService");
                                    FirebaseAnalytics.getInstance(SyncService.this).logEvent("startSync",params);
                                    startSyncThread();
                                }
                            }
                        }, 10000L);
                    } else {
                        isSyncFlag = false;
                        waitNetworkConnection();
                    }
                }
            }
        });
    }

    /**
     * Only sets the flag. mReceiver's connectivity branch restarts the round, and checkFlag keeps
     * the service alive in the meantime.
     */
    private void waitNetworkConnection() {
        isNetworkDisconnecting = true;
    }

    /**
     * Stops the service only when no issync request, chain, settings task or memo transfer is
     * active. If a request gave up because the network was down, the service keeps running and
     * broadcasts the pending count instead, so the round can resume on reconnect.
     */
    private void checkFlag() {
        if (!isSyncFlag && !sendFlag && !syncFlag && !sendSnoreFlag && !syncSnoreFlag && future == null && !sleepMemoFlag) {
            if (!isNetworkDisconnecting) {
                stopSelf(mStartId);
                CommonUtil.DLog(this, "stopself", "checkFlag: ");
            } else {
                postPedingSync();
            }
        }
    }

    /**
     * Broadcasts the number of reports still waiting to sync, limited by setPackage so only this
     * app receives it. Users for whom isSync() is false get no broadcast. It opens its own
     * database handle but takes the shared database lock.
     */
    private void postSyncDataCount() {
        if (!isSync()) {
            return;
        }
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(this);
            int count = db.getSendSyncReportDataCount();
            Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_SYNC_DATA_COUNT");
            intent.putExtra("count", count);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts -1 when reports are still waiting or retryCount is exactly 5, and 0 when the
     * queue is empty. Example: 3 reports waiting gives -1. None waiting with retryCount 2 gives 0.
     * None waiting with retryCount 5 gives -1.
     */
    private void postPedingSync() {
        if (!isSync()) {
            return;
        }
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(this);
            int count = db.getSendSyncReportDataCount();
            if (count > 0 || retryCount == 5) {
                Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_SYNC_DATA_COUNT");
                intent.putExtra("count", -1);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else if (count == 0) {
                Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_SYNC_DATA_COUNT");
                intent.putExtra("count", 0);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Schedules one wake-up alarm fifteen minutes from now that fires the RETRY_SYNC broadcast.
     * The matching PendingIntent (request code 1000) is cancelled first, so at most one retry
     * alarm is pending however many chains give up.
     */
    private void retrySync() {
        Intent intent = new Intent(RETRY_SYNC);
        intent.setPackage(this.getPackageName());
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 15);
        CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Rebuilds the PendingIntent with the same action, package, request code and flags, so it
     * matches the one retrySync registered and AlarmManager can find and cancel it.
     */
    private void cancelRetry() {
        Intent intent = new Intent(RETRY_SYNC);
        intent.setPackage(this.getPackageName());
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Accepts a settings change only when CommonUtil.isFirstSettingSync is true or isSync() is
     * false. The first change marks the settings preference and schedules an upload. While that
     * preference is marked and an upload is running, later changes set waitSettingSendFlag so one
     * more upload follows.
     */
    public void setSendSettings() {
        if (isDestroy) {
            return;
        }
        if (CommonUtil.isFirstSettingSync(this) || !isSync()) {
            if (!CommonUtil.isSettingSync(SyncService.this)) {
                CommonUtil.setSettingSync(SyncService.this, true);
                sendSettings();
            } else {
                if (settingFlag) {
                    waitSettingSendFlag = true;
                }
            }
        }
    }

    /**
     * Debounces the upload: a task still waiting is cancelled and a new one is scheduled 10
     * seconds out. Example: calls at 0 s and 4 s leave only the second task, which runs at 14 s.
     * The method synchronizes on this instance, a different monitor from lockObj, which the task
     * itself takes when it runs.
     */
    private synchronized void sendSettings() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
        // After onDestroy has shut the scheduler down, schedule would throw, so nothing is
        // scheduled.
        if (service.isShutdown()) {
            return;
        }
        future = service.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (lockObj) {
                    settingFlag = true;
                    SettingData data = new SettingData();
                    data.user_key = CommonUtil.getUserId(SyncService.this);
                    data.common_settings = CommonUtil.getCommonSttings(SyncService.this);
                    data.device_id = CommonUtil.getGUID(SyncService.this);
                    // The payload carries at most 100 alarms from the database, together with the
                    // user key, common settings and device GUID.
                    data.alarm_list = mDb.getAlarmListLimit(100);
                    PackageInfo packageInfo = null;
                    try {
                        Application application = getApplication();
                        packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String DEVICE = "\ndevice:" + Build.DEVICE;
                    String MODEL = "\nmodel :" + Build.MODEL;
                    String SDK_INT = "\nSDK   :" + Build.VERSION.SDK_INT;
                    String VERSION_NAME = "\nAPPVER:" + packageInfo.versionName;
                    data.app_version = packageInfo.versionName;
                    data.device_name = Build.DEVICE;
                    data.model_name = Build.MODEL;
                    data.os_version = Build.VERSION.SDK_INT + "";
                    data.os_type = 1;
                    // platform type of the store this build targets
                    switch ("GooglePlay") {
                        // The switch expression is a fixed literal, so only this case runs and
                        // platform_type is always 1.
                        case "GooglePlay":
                            data.platform_type = 1;
                            break;
                        case "AppPass":
                            data.platform_type = 3;
                            break;
                        case "au":
                            data.platform_type = 2;
                            break;
                        case "entag":
                            data.platform_type = 4;
                            break;
                    }

                    // Renumbers the alarms in the payload in descending order before the upload.
                    // Example: three alarms get ids 2, 1 and 0 in list order. An empty list leaves
                    // i at -1 and the loop does nothing.
                    int i = data.alarm_list.size() - 1;
                    for (Alarm alarm : data.alarm_list) {
                        alarm.setId(i);
                        i--;
                    }

                    settingCall = ApiManager.getInstance().setSettings(SyncService.this, data, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
                        @Override
                        public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                            synchronized (lockObj) {
                                if (isDestroy) {
                                    return;
                                }
                                settingCall = null;
                                // The reply is unwrapped from "json_param". A success without a
                                // result code counts as a failure, and the upload is repeated
                                // after 60 seconds, up to the shared limit of five.
                                if (response.isSuccessful()) {
                                    final BaseHttpResponse body = response.body().get("json_param");
                                    if (body == null || body.result_code == null) {
                                        CommonUtil.DLog(SyncService.this, "sendSettings", "onResponse: success:body null");
                                        retryCount++;
                                        if (retryCount == 5) {
                                            forceStopSelf();
                                        } else {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (lockObj) {
                                                        if (isDestroy) {
                                                            return;
                                                        }
                                                        sendSettings();
                                                    }
                                                }
                                            }, 60000L);
                                        }
                                        return;
                                    }
                                    retryCount = 0;
                                    CommonUtil.DLog(SyncService.this, "sendSettings", "onResponse: success:");
                                    // If settings changed during this upload, another upload is
                                    // scheduled and settingFlag stays set. Otherwise the
                                    // preference mark is cleared and the task handle dropped, so
                                    // checkFlag can stop the service.
                                    if (waitSettingSendFlag) {
                                        waitSettingSendFlag = false;
                                        sendSettings();
                                    } else {
                                        settingFlag = false;
                                        CommonUtil.setSettingSync(SyncService.this, false);
                                        if (future != null) {
                                            future.cancel(false);
                                            future = null;
                                        }
                                        checkFlag();
                                    }
                                } else {
                                    // An HTTP error abandons this upload. The flags and task are
                                    // reset, the service may stop, and the alarm retry is set for
                                    // fifteen minutes later. The settings preference stays marked,
                                    // so the next round resends.
                                    try {
                                        CommonUtil.DLog(SyncService.this, "sendSettings ApiError", "onResponse: " + response.errorBody().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    settingFlag = false;
                                    waitSettingSendFlag = false;
                                    if (future != null) {
                                        future.cancel(false);
                                        future = null;
                                    }
                                    checkFlag();
                                    if (future != null) {
                                        future.cancel(false);
                                        future = null;
                                    }
                                    retrySync();
                                }
                            }
                        }

                        // A transport failure while online retries after 10 seconds. When offline,
                        // the upload is dropped and its flags and task cleared, but the settings
                        // preference stays marked, so startSyncThread resends once mReceiver sees
                        // the network return.
                        @Override
                        public void onFailure() {
                            synchronized (lockObj) {
                                if (isDestroy) {
                                    return;
                                }
                                settingCall = null;
                                //リトライ
                                if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (lockObj) {
                                                if (isDestroy) {
                                                    return;
                                                }
                                                sendSettings();
                                            }
                                        }
                                    }, 10000L);
                                } else {
                                    waitNetworkConnection();
                                    settingFlag = false;
                                    waitSettingSendFlag = false;
                                    if (future != null) {
                                        future.cancel(false);
                                        future = null;
                                    }
                                    checkFlag();
                                }
                            }
                        }
                    });
                }
            }
        }, 10000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Uploads the oldest queued local report, one per call, and each successful reply calls send()
     * again for the next one. An empty queue hands over to the snore upload chain. That chain is
     * started before sendFlag is cleared, so a checkFlag call inside sendSnore cannot stop the
     * service first.
     */
    private void send() {
        synchronized (SleepDataDatabase.lock_obj) {
            postSyncDataCount();
            final TrackingData data = mDb.getFirtSendReportData();
            if (data == null) {
                CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "not data");
                if (!sendSnoreFlag) {
                    sendSnoreFlag = true;
                    sendSnore();
                }
                sendFlag = false;
                checkFlag();
                return;
            }
            // Each upload carries the current user key, common settings, device GUID and up to 100
            // alarms, read at send time rather than when the report was queued.
            data.user_id = data.user_key = CommonUtil.getUserId(SyncService.this);
            data.common_settings = CommonUtil.getCommonSttings(SyncService.this);
            data.device_id = CommonUtil.getGUID(SyncService.this);
            data.alarm_list = mDb.getAlarmListLimit(100);
            // Reports with company_id "1" go through the companion collaboration calls before the
            // normal upload. Without a company_pds_id, a live report needs an authorization check
            // and, if authorized, an insert whose returned id is stored, while a deleted one is
            // uploaded directly. With a company_pds_id, a deleted report is deleted on the partner
            // side first and a live one updated first. Each partner failure counts toward
            // retryCount and repeats send() after 60 seconds.
            if (data.company_id != null && data.company_id.equals("1")) {
                if (data.company_pds_id == null) {
                    if (!data.delete_flag) {
                        DaiwaCollabManager.Companion.checkAuthorizationInformation(SyncService.this, isAuth -> {
                            if (isAuth) {
                                // The returned id is written to the database before the upload, so
                                // a later pass over the same report takes the update or delete
                                // path instead of inserting again.
                                DaiwaCollabManager.Companion.insertReportData(SyncService.this, data, pds_id -> {
                                    data.company_pds_id = pds_id;
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        mDb.setCompanyPdsId(data);
                                    }
                                    sendReportData(data);
                                    return null;
                                }, () -> {
                                    retryCount++;
                                    if (retryCount == 5) {
                                        forceStopSelf();
                                    } else {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (lockObj) {
                                                    if (isDestroy) {
                                                        return;
                                                    }
                                                    SyncService.this.send();
                                                }
                                            }
                                        }, 60000L);
                                    }
                                    return null;
                                });
                            } else {
                                sendReportData(data);
                            }
                            return null;
                        }, () -> {
                            sendReportData(data);
                            return null;
                        });
                    } else {
                        sendReportData(data);
                    }
                } else {
                    if (data.delete_flag) {
                        DaiwaCollabManager.Companion.deleteReportData(SyncService.this, data, () -> {
                            sendReportData(data);
                            return null;
                        }, () -> {
                            retryCount++;
                            if (retryCount == 5) {
                                forceStopSelf();
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            send();
                                        }
                                    }
                                }, 60000L);
                            }
                            return null;
                        });
                    } else {
                        DaiwaCollabManager.Companion.updateReportData(SyncService.this, data, () -> {
                            sendReportData(data);
                            return null;
                        }, () -> {
                            retryCount++;
                            if (retryCount == 5) {
                                forceStopSelf();
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            send();
                                        }
                                    }
                                }, 60000L);
                            }
                            return null;
                        });
                    }
                }
            } else {
                sendReportData(data);
            }
        }
    }

    /**
     * Uploads one report and routes on the reply. Success removes the report from the queue using
     * the server's report_id and moves on to the next one. Known error codes adjust the local row
     * and continue, while unknown codes end the chain and schedule the alarm retry. Bad bodies and
     * parse failures retry after 60 seconds.
     */
    private void sendReportData(TrackingData data) {
        sendCall = ApiManager.getInstance().sendReportData(SyncService.this, data, new ApiManager.ResponseCallback<Map<String, ApiManager.ReportIdResponse>>() {
            @Override
            public void onResponse(Call<Map<String, ApiManager.ReportIdResponse>> call, Response<Map<String, ApiManager.ReportIdResponse>> response) {
                synchronized (lockObj) {
                    if (isDestroy) {
                        return;
                    }
                    sendCall = null;
                    if (response.isSuccessful()) {
                        final ApiManager.ReportIdResponse body = response.body().get("json_param");
                        if (body == null || body.result_code == null) {
                            CommonUtil.DLog(SyncService.this, "sendReportData", "onResponse: success:body null");
                            retryCount++;
                            if (retryCount == 5) {
                                forceStopSelf();
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            send();
                                        }
                                    }
                                }, 60000L);
                            }
                            return;
                        }
                        retryCount = 0;
                        CommonUtil.DLog(SyncService.this, "sendReportData", "onResponse: success:" + body.report_id);
                        synchronized (SleepDataDatabase.lock_obj) {
                            // popSendReportId receives the server's report_id together with the
                            // local row as the report leaves the upload queue.
                            mDb.popSendReportId(data, body.report_id);
                        }
                        send();
                    } else {
                        // Error bodies are parsed into UserKeyWrapper with a newly built Gson
                        // converter to read json_param.error_code. Handled codes fall through to
                        // an immediate send() after the branch below, which takes the head of the
                        // queue again. Example: for 10002 the row keeps its own report_id, and the
                        // next send() carries on with the queue.
                        if (response.errorBody() != null) {
                            ResponseBody errorBody = response.errorBody();
                            try {
                                Converter<ResponseBody, ?> converter =
                                        GsonConverterFactory.create()
                                                .responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null);
                                UserKeyWrapper wrapper = (UserKeyWrapper) converter.convert(errorBody);
                                // An error body without a readable error code is logged to
                                // analytics, and the upload is retried after 60 seconds.
                                if (wrapper == null || wrapper.json_param == null || wrapper.json_param.error_code == null) {
                                    try {
                                        CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "onResponse: " + errorBody.string());
                                        Bundle params = new Bundle();
                                        params.putString("error_string",response.errorBody().string());
                                        params.putString("report_id", data.report_id);
                                        mFirebaseAnalytics.logEvent("send_error", params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    retryCount++;
                                    if (retryCount == 5) {
                                        forceStopSelf();
                                    } else {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (lockObj) {
                                                    if (isDestroy) {
                                                        return;
                                                    }
                                                    send();
                                                }
                                            }
                                        }, 60000L);
                                    }
                                    return;
                                }
                                // 10001 only counts toward the retry limit. Below five, it falls
                                // through to an immediate send() with no delay.
                                if (wrapper.json_param.error_code.equals("10001")) {
                                    CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "10001:リトライ");
                                    retryCount++;
                                    if (retryCount == 5) {
                                        forceStopSelf();
                                        return;
                                    }
                                } else if (wrapper.json_param.error_code.equals("10002")) {
                                    CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "10002:ID重複");
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        mDb.setReportId(data.getId(), data.report_id);
                                    }
                                } else if (wrapper.json_param.error_code.equals("10003")) {
                                    CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "10003:タイムスタンプが古い");
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        mDb.popSendReportId(data, data.report_id);
                                        if (data.report_id != null && isSync()) {
                                            List<String> list = new ArrayList<>();
                                            list.add(data.report_id);
                                            mDb.setAllSyncReportId(list);
                                            if (!syncFlag) {
                                                syncFlag = true;
                                                sync();
                                            }
                                        }
                                    }
                                } else if (wrapper.json_param.error_code.equals("99001")) {
                                    CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "99001:まだサーバにない");
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        mDb.setReportId(data.getId(), null);
                                    }
                                } else if (wrapper.json_param.error_code.equals("99002")) {
                                    CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "99002:すでに削除済み");
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        mDb.popSendReportIdAndDelete(data);
                                    }
                                } else if (wrapper.json_param.error_code.equals("99003")) {
                                    CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "99003:無効なレポートID");
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        mDb.setReportId(data.getId(), null);
                                    }
                                } else {
                                    try {
                                        CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "onResponse: " + response.errorBody().string());
                                        Bundle params = new Bundle();
                                        params.putString("error_string",response.errorBody().string());
                                        params.putString("report_id", data.report_id);
                                        mFirebaseAnalytics.logEvent("send_error", params);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    sendFlag = false;
                                    checkFlag();
                                    retrySync();
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(() -> {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            send();
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            send();
                        } else {
                            // An unsuccessful reply without an error body also counts and retries
                            // after 60 seconds.
                            retryCount++;
                            if (retryCount == 5) {
                                forceStopSelf();
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            send();
                                        }
                                    }
                                }, 60000L);
                            }
                        }
                    }
                }
            }

            // A transport failure retries after 10 seconds while online. When offline, the chain
            // stops with sendFlag and sendCall cleared, and checkFlag keeps the service waiting
            // for the network.
            @Override
            public void onFailure() {
                synchronized (lockObj) {
                    if (isDestroy) {
                        return;
                    }
                    //リトライ
                    if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lockObj) {
                                    if (isDestroy) {
                                        return;
                                    }
                                    send();
                                }
                            }
                        }, 10000L);
                    } else {
                        waitNetworkConnection();
                        sendFlag = false;
                        sendCall = null;
                        checkFlag();
                    }
                }
            }
        });
    }

    /**
     * Downloads the next report queued by the issync reply, one per call, and each stored report
     * leads to another sync() call. An empty queue starts the snore download chain before syncFlag
     * is cleared, for the same reason as in send(). The request's flag argument is the negation of
     * isNotDeletedTrackingData for that id.
     */
    private void sync() {
        synchronized (SleepDataDatabase.lock_obj) {
            postSyncDataCount();
            final String report_id = mDb.getFirtSyncReportData();
            if (report_id == null) {
                CommonUtil.DLog(SyncService.this, "syncReportData ApiError", "not data");
                if (!syncSnoreFlag) {
                    syncSnoreFlag = true;
                    syncSnore();
                }
                syncFlag = false;
                checkFlag();
                return;
            }
            syncCall = ApiManager.getInstance().syncReportData(SyncService.this, CommonUtil.getUserId(SyncService.this), !mDb.isNotDeletedTrackingData(report_id), report_id, new ApiManager.ResponseCallback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        syncCall = null;
                        if (response.isSuccessful()) {
                            // A successful reply without a body counts toward the limit and
                            // retries the same id after 60 seconds.
                            if (response.body() == null) {
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (lockObj) {
                                                if (isDestroy) {
                                                    return;
                                                }
                                                sync();
                                            }
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            CommonUtil.DLog(SyncService.this, "syncReportData success", "onResponse: ");

                            // The zip is read on a new thread because reading the body stream is
                            // blocking network I/O. lockObj is taken only after parsing, so other
                            // callbacks are not held up while the data arrives. isDestroy is
                            // checked both before reading and after taking the lock.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    if (isDestroy) {
                                        return;
                                    }
                                    InputStream inputStream = response.body().byteStream();
                                    final TrackingData data = inputSyncData(inputStream);
                                    synchronized (lockObj) {
                                        if (isDestroy) {
                                            return;
                                        }
                                        //何かの問題でサーバーから値が返ってこなかったら抜ける
                                        if (data == null) {
                                            retryCount++;
                                            if (retryCount == 5) {
                                                forceStopSelf();
                                            } else {
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        synchronized (lockObj) {
                                                            if (isDestroy) {
                                                                return;
                                                            }
                                                            sync();
                                                        }
                                                    }
                                                }, 60000L);
                                            }
                                            return;
                                        }
                                        // A parsed report resets the retry count. The merge and
                                        // the broadcast then run under the database lock nested
                                        // inside lockObj.
                                        retryCount = 0;
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            CommonUtil.DLog(SyncService.this, "syncReportData success", "syncReportData");
                                            // The downloaded report is merged into the database.
                                            // If the upload chain is idle and the merge left
                                            // reports queued for upload, send() is started from
                                            // here.
                                            mDb.syncReportData(data);
                                            if (!sendFlag) {
                                                if (mDb.isExistSendReportData()) {
                                                    sendFlag = true;
                                                    send();
                                                }
                                            }
                                            // Broadcasts the merged report's end date under the
                                            // ACTION_SYNC action. sync() then continues with the
                                            // next id from this worker thread.
                                            Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_ACTION_SYNC");
                                            intent.putExtra("date", data.getEndDate());
                                            sendBroadcast(intent);
                                        }
                                        sync();
                                    }
                                }
                            };
                            thread.start();
                        } else {
                            // An HTTP error is logged to analytics with the report id, and the
                            // download is retried after 60 seconds, counting toward the shared
                            // limit.
                            try {
                                CommonUtil.DLog(SyncService.this, "syncReportData ApiError", "onResponse: " + response.errorBody().string());
                                Bundle params = new Bundle();
                                params.putString("error_string",response.errorBody().string());
                                params.putString("report_id", report_id);
                                mFirebaseAnalytics.logEvent("sync_error", params);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            retryCount++;
                            if (retryCount == 5) {
                                forceStopSelf();
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            sync();
                                        }
                                    }
                                }, 60000L);
                            }
                        }
                    }
                }

                // Handles a transport failure the same way as send(): retry after 10 seconds while
                // online, otherwise clear syncFlag and syncCall and wait for the network.
                @Override
                public void onFailure() {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        //リトライ
                        if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lockObj) {
                                        if (isDestroy) {
                                            return;
                                        }
                                        sync();
                                    }
                                }
                            }, 10000L);
                        } else {
                            waitNetworkConnection();
                            syncFlag = false;
                            syncCall = null;
                            checkFlag();
                        }
                    }
                }
            });
        }
    }

    /**
     * Unpacks a downloaded report zip. An entry named tracking.dat holds accelerometer samples as
     * little-endian 16-bit values, and any other entry is parsed as TrackingData JSON, with the
     * last one winning. The samples are attached only if a JSON entry was read, so a zip with
     * samples but no JSON yields null, which the caller retries. Exceptions are printed, and
     * whatever was parsed before them is returned.
     */
    private TrackingData inputSyncData(InputStream inputStream) {
        ArrayList<Short> accelerometerValuesList = new ArrayList<>();
        ZipInputStream zis = null;
        ByteArrayOutputStream baos = null;
        TrackingData data = null;
        try {
            // ファイルを開き、ストリームを取得
            zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry entry = null;
            byte[] buf = new byte[1024];

            // ZipEntryを取得していく
            while ((entry = zis.getNextEntry()) != null) {
                // Each entry is read in 1 KB chunks into its own buffer until the stream reports
                // the end of that entry.
                int len = 0;
                baos = new ByteArrayOutputStream();
                // ZipEntryの内容をByteArrayOutputStreamに書き込む
                while ((len = zis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }

                zis.closeEntry();

                if (entry.getName().equals("tracking.dat")) {
                    byte[] bytes = baos.toByteArray();
                    // Two bytes make one sample, and an odd trailing byte is dropped. Example: 5
                    // bytes give 2 samples, and the bytes 0x34 0x12 in little-endian order give
                    // 0x1234, which is 4660.
                    int shortCount = (bytes.length / 2);
                    short[] shorts = new short[shortCount];
                    // バッファを用意し、リトルエンディアンに指定
                    ByteBuffer bb = ByteBuffer.wrap(bytes);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    bb.asShortBuffer().get(shorts);
                    for (int i = 0; i < shortCount; i++) {
                        accelerometerValuesList.add(shorts[i]);
                    }
                } else {
                    // Converts the bytes with the platform default charset, which is UTF-8 on
                    // Android.
                    String jsonText = baos.toString();
                    Gson gson = new Gson();
                    data = gson.fromJson(jsonText, TrackingData.class);
                }
                baos.close();
            }
        } catch (FileNotFoundException e) {
            System.out.println(e);
        } catch (IOException e) {
            System.out.println(e);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        if (data != null) {
            data.setAccelerometerValuesList(accelerometerValuesList);
        }
        return data;
    }

    /**
     * Uploads the next queued snore record. Records with favorite_flag 1 carry their audio, read
     * whole from the "snoer" directory under the app's files dir and Base64-encoded URL-safe
     * without line breaks. A failed read counts toward the limit and retries after 60 seconds.
     */
    private void sendSnore() {
        synchronized (SleepDataDatabase.lock_obj) {
            postSyncDataCount();
            final SnoreData data = mDb.getFirtSendSnoreData();
            if (data == null) {
                CommonUtil.DLog(SyncService.this, "sendSnore ApiError", "not data");
                sendSnoreFlag = false;
                checkFlag();
                return;
            }
            if (data.favorite_flag == 1) {
                File dir = new File(this.getFilesDir(), "snoer");
                File file = new File(dir, data.path);
                byte[] bytes = null;
                try {
                    bytes = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    retryCount++;
                    if (retryCount == 5) {
                        forceStopSelf();
                    } else {
                        mHandler.postDelayed(() -> {
                            synchronized (lockObj) {
                                if (isDestroy) {
                                    return;
                                }
                                sendSnore();
                            }
                        }, 60000L);
                    }
                    return;
                }
                // Base64 turns every 3 bytes into 4 characters, so a 300 KB recording adds about
                // 400 KB to the request body.
                data.audio_data = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
            }
            ApiManager.getInstance().sendSnoreData(SyncService.this, data, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
                @Override
                public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            final BaseHttpResponse body = response.body().get("json_param");
                            if (body == null || body.result_code == null) {
                                CommonUtil.DLog(SyncService.this, "sendSnore", "onResponse: success:body null");
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (lockObj) {
                                                if (isDestroy) {
                                                    return;
                                                }
                                                sendSnore();
                                            }
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            // Success clears the retry count and the favorite-limit marker,
                            // removes the record from the upload queue and moves on to the next
                            // one.
                            retryCount = 0;
                            favoriteLimitCheckId = null;
                            CommonUtil.DLog(SyncService.this, "sendSnore", "onResponse: success:");
                            synchronized (SleepDataDatabase.lock_obj) {
                                mDb.popSendSnoreId();
                            }
                            sendSnore();
                        } else {
                            if (response.errorBody() != null) {
                                ResponseBody errorBody = response.errorBody();
                                try {
                                    Converter<ResponseBody, ?> converter =
                                            GsonConverterFactory.create()
                                                    .responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null);
                                    UserKeyWrapper wrapper = (UserKeyWrapper) converter.convert(errorBody);
                                    if (wrapper == null || wrapper.json_param == null || wrapper.json_param.error_code == null) {
                                        try {
                                            CommonUtil.DLog(SyncService.this, "sendSnore ApiError", "onResponse: " + errorBody.string());
                                            Bundle params = new Bundle();
                                            params.putString("error_string",response.errorBody().string());
                                            params.putString("report_id", data.report_id);
                                            mFirebaseAnalytics.logEvent("send_error", params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        retryCount++;
                                        if (retryCount == 5) {
                                            forceStopSelf();
                                        } else {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (lockObj) {
                                                        if (isDestroy) {
                                                            return;
                                                        }
                                                        sendSnore();
                                                    }
                                                }
                                            }, 60000L);
                                        }
                                        return;
                                    }
                                    // 10001 only counts toward the limit. Below five, it falls
                                    // through to an immediate sendSnore() with no delay.
                                    if (wrapper.json_param.error_code.equals("10001")) {
                                        CommonUtil.DLog(SyncService.this, "sendSnore ApiError", "10001:リトライ");
                                        retryCount++;
                                        if (retryCount == 5) {
                                            forceStopSelf();
                                            return;
                                        }
                                    } else if (wrapper.json_param.error_code.equals("40002")) {
                                        CommonUtil.DLog(SyncService.this, "sendSnore ApiError", "40002:既にお気に入りになっている");
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            //すでにあります。送信済みに
                                            mDb.popSendSnoreId();
                                        }
                                    } else if (wrapper.json_param.error_code.equals("10003")) {
                                        CommonUtil.DLog(SyncService.this, "sendSnore ApiError", "10003:タイムスタンプが古い");
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            mDb.popSendSnoreId();
                                            mDb.pushSyncSnoreId(data.favorite_id);
                                            if (!syncFlag) {
                                                if (!syncSnoreFlag) {
                                                    syncSnoreFlag = true;
                                                    syncSnore();
                                                }
                                            }
                                        }
                                    } else if (wrapper.json_param.error_code.equals("40003")) {
                                        CommonUtil.DLog(SyncService.this, "sendReportData ApiError", "40003:存在しない");
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            //すでにありません。送信済みに
                                            mDb.popSendSnoreId();
                                        }
                                    } else if (wrapper.json_param.error_code.equals("40001") || wrapper.json_param.error_code.equals("99001")) {
                                        CommonUtil.DLog(SyncService.this, "sendSnoreData ApiError", "40001  99001:お気に入り上限または、レポートがまだない");
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            //2週目を入れる
                                            mDb.secondTrunSendSnoreId(data);
                                            if (favoriteLimitCheckId != null) {
                                                if (favoriteLimitCheckId.equals(data.favorite_id)) {
                                                    favoriteLimitCheckId = null;
                                                    forceStopSelf();
                                                    return;
                                                }
                                            } else {
                                                favoriteLimitCheckId = data.favorite_id;
                                            }
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (lockObj) {
                                                        if (isDestroy) {
                                                            return;
                                                        }
                                                        sendSnore();
                                                    }
                                                }
                                            }, 60000L);
                                            return;
                                        }
                                    } else if (wrapper.json_param.error_code.equals("99002")) {
                                        CommonUtil.DLog(SyncService.this, "sendSnore ApiError", "99002:お気に入りからすでにはずれている");
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            mDb.popSendSnoreId();
                                        }
                                    } else {
                                        try {
                                            CommonUtil.DLog(SyncService.this, "sendSnore ApiError", "onResponse: " + response.errorBody().string());
                                            Bundle params = new Bundle();
                                            params.putString("error_string",response.errorBody().string());
                                            params.putString("report_id", data.report_id);
                                            mFirebaseAnalytics.logEvent("send_error", params);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        sendSnoreFlag = false;
                                        checkFlag();
                                        retrySync();
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    retryCount++;
                                    if (retryCount == 5) {
                                        forceStopSelf();
                                    } else {
                                        mHandler.postDelayed(() -> {
                                            synchronized (lockObj) {
                                                if (isDestroy) {
                                                    return;
                                                }
                                                sendSnore();
                                            }
                                        }, 60000L);
                                    }
                                    return;
                                }
                                sendSnore();
                            } else {
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (lockObj) {
                                                if (isDestroy) {
                                                    return;
                                                }
                                                sendSnore();
                                            }
                                        }
                                    }, 60000L);
                                }
                            }
                        }
                    }
                }

                // A transport failure retries after 10 seconds while online. When offline,
                // sendSnoreFlag is cleared and the service waits for the network.
                @Override
                public void onFailure() {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        //リトライ
                        if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lockObj) {
                                        if (isDestroy) {
                                            return;
                                        }
                                        sendSnore();
                                    }
                                }
                            }, 10000L);
                        } else {
                            waitNetworkConnection();
                            sendSnoreFlag = false;
                            checkFlag();
                        }
                    }
                }
            });
        }
    }

    /**
     * Downloads the next favorited snore record queued for this device. Parsing runs on a worker
     * thread through inputSyncSnoreData, which also writes the audio and the database row. A
     * non-null result only means the record was handled and the chain moves on; null means a retry
     * after 60 seconds.
     */
    private void syncSnore() {
        synchronized (SleepDataDatabase.lock_obj) {
            postSyncDataCount();
            final String favorite_id = mDb.getFirtSyncSnoreData();
            if (favorite_id == null) {
                CommonUtil.DLog(SyncService.this, "syncSnore ApiError", "not data");
                syncSnoreFlag = false;
                checkFlag();
                return;
            }
            ApiManager.getInstance().syncSnoreData(SyncService.this, CommonUtil.getUserId(SyncService.this), favorite_id, new ApiManager.ResponseCallback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (lockObj) {
                                                if (isDestroy) {
                                                    return;
                                                }
                                                syncSnore();
                                            }
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            CommonUtil.DLog(SyncService.this, "syncSnoreData success", "onResponse: ");

                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    if (isDestroy) {
                                        return;
                                    }
                                    InputStream inputStream = response.body().byteStream();
                                    final SnoreData data = inputSyncSnoreData(inputStream);
                                    synchronized (lockObj) {
                                        if (isDestroy) {
                                            return;
                                        }
                                        //何かの問題でサーバーから値が返ってこなかったら抜ける
                                        if (data == null) {
                                            CommonUtil.DLog(SyncService.this, "syncSnoreData success", "onResponse: null body");
                                            retryCount++;
                                            if (retryCount == 5) {
                                                forceStopSelf();
                                            } else {
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        synchronized (lockObj) {
                                                            if (isDestroy) {
                                                                return;
                                                            }
                                                            syncSnore();
                                                        }
                                                    }
                                                }, 60000L);
                                            }
                                            return;
                                        }
                                        // A handled record resets the retry count, and the chain
                                        // moves to the next favorite id from this worker thread.
                                        retryCount = 0;

                                        syncSnore();
                                    }
                                }
                            };
                            thread.start();
                        } else {
                            if (response.errorBody() != null) {
                                ResponseBody errorBody = response.errorBody();
                                try {
                                    Converter<ResponseBody, ?> converter =
                                            GsonConverterFactory.create()
                                                    .responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null);
                                    UserKeyWrapper wrapper = (UserKeyWrapper) converter.convert(errorBody);
                                    if (wrapper == null || wrapper.json_param == null || wrapper.json_param.error_code == null) {
                                        retryCount++;
                                        if (retryCount == 5) {
                                            forceStopSelf();
                                        } else {
                                            mHandler.postDelayed(() -> {
                                                synchronized (lockObj) {
                                                    if (isDestroy) {
                                                        return;
                                                    }
                                                    syncSnore();
                                                }
                                            }, 60000L);
                                        }
                                        return;
                                    }
                                    // 40004 removes the record from the local favorites and from
                                    // the download queue and resets the retry count. It starts the
                                    // snore upload chain if neither upload chain is running, then
                                    // continues with the next id.
                                    if (wrapper.json_param.error_code.equals("40004")) {
                                        CommonUtil.DLog(SyncService.this, "syncSnoreData ApiError", "40004 すでにお気に入りが解除されている");
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            mDb.removeSnoreDataFromFavorite(favorite_id);
                                            mDb.popSyncSnoreData(favorite_id);
                                            retryCount = 0;
                                            if (!sendFlag && !sendSnoreFlag) {
                                                sendSnoreFlag = true;
                                                sendSnore();
                                            }
                                            syncSnore();
                                        }
                                        return;
                                    }
                                    // Any other readable code ends the snore download chain and
                                    // schedules the alarm retry fifteen minutes later.
                                    try {
                                        CommonUtil.DLog(SyncService.this, "syncSnoreData ApiError", "onResponse: " + response.errorBody().string());
                                        Bundle params = new Bundle();
                                        params.putString("error_string",response.errorBody().string());
                                        params.putString("favorite_id", favorite_id);
                                        mFirebaseAnalytics.logEvent("sync_snore_error", params);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    syncSnoreFlag = false;
                                    checkFlag();
                                    retrySync();
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached when there is no error body or reading it threw. The error
                            // is logged, and the download is retried after 60 seconds.
                            try {
                                CommonUtil.DLog(SyncService.this, "syncReportData ApiError", "onResponse: " + response.errorBody().string());
                                Bundle params = new Bundle();
                                params.putString("error_string",response.errorBody().string());
                                params.putString("favorite_id", favorite_id);
                                mFirebaseAnalytics.logEvent("sync_error", params);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            retryCount++;
                            if (retryCount == 5) {
                                forceStopSelf();
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            syncSnore();
                                        }
                                    }
                                }, 60000L);
                            }
                        }
                    }
                }

                // A transport failure retries after 10 seconds while online. Otherwise
                // syncSnoreFlag is cleared and the service waits for the network.
                @Override
                public void onFailure() {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        //リトライ
                        if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lockObj) {
                                        if (isDestroy) {
                                            return;
                                        }
                                        syncSnore();
                                    }
                                }
                            }, 10000L);
                        } else {
                            waitNetworkConnection();
                            syncSnoreFlag = false;
                            checkFlag();
                        }
                    }
                }
            });
        }
    }

    /**
     * Unpacks and stores a downloaded snore zip: audio.dat stays raw bytes, and any other entry is
     * parsed as SnoreData JSON. With both present, it works under the database lock. An existing
     * record is left alone. If the linked report is missing locally, it asks the server whether
     * that report still exists and returns null to retry later if it does; otherwise it sends the
     * record back with favorite_flag 0 and drops it from the queue. If the report is present, the
     * audio is saved and the record stored. Its network calls block.
     */
    private SnoreData inputSyncSnoreData(InputStream inputStream) {
        ZipInputStream zis = null;
        ByteArrayOutputStream baos = null;
        SnoreData data = null;
        try {
            // ファイルを開き、ストリームを取得
            zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry entry;
            byte[] buf = new byte[1024];
            byte[] audio_data = null;
            // ZipEntryを取得していく
            while ((entry = zis.getNextEntry()) != null) {
                int len;
                baos = new ByteArrayOutputStream();
                // ZipEntryの内容をByteArrayOutputStreamに書き込む
                while ((len = zis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }

                zis.closeEntry();

                if (entry.getName().equals("audio.dat")) {
                    audio_data = baos.toByteArray();
                } else {
                    String jsonText = baos.toString();
                    Gson gson = new Gson();
                    data = gson.fromJson(jsonText, SnoreData.class);
                }
                baos.close();
            }
            // If the audio or the JSON is missing, whatever was parsed is returned without storing
            // anything, and the caller treats a non-null result as done.
            if (audio_data == null || data == null) {
                return data;
            }
            synchronized (SleepDataDatabase.lock_obj) {
                // 二重登録の可能性をチェック
                if (mDb.isExistSnoreData(data, true)) {
                    return data;
                }
                TrackingData trackingData = mDb.getTrackingDataFromReportId(data.report_id);
                if (trackingData == null) {
                    if (isExistTrackingData(data.report_id)) {
                        return null;
                    }
                    // The unfavorite update is sent synchronously and its result ignored. The
                    // record is then dropped from the download queue either way.
                    data.favorite_flag = 0;
                    data.timestamp = CommonUtil.getCurrentTimeMillis(this);
                    try {
                        ApiManager.getInstance().getSendSnoreData(SyncService.this, data).execute();
                    } catch (IOException e) {
                        // the result of this request is not needed
                    }
                    mDb.popSyncSnoreData(data.favorite_id);
                    return data;
                } else {
                    saveSoundData(data, trackingData, audio_data);
                    CommonUtil.DLog(SyncService.this, "syncSnoretData success", "syncSnoretData");
                    mDb.syncSnoreData(data);
                    return data;
                }
            }
        } catch (FileNotFoundException e) {
            System.out.println(e);
        } catch (IOException e) {
            System.out.println(e);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        return data;
    }

    /**
     * Blocking check of whether the server still has a live report. It returns false only when the
     * download succeeds and the report is unreadable or marked deleted. An HTTP error, an empty
     * body or an IOException all return true. Example: an HTTP 500 returns true, so
     * inputSyncSnoreData returns null and the record is retried later rather than unfavorited.
     */
    private boolean isExistTrackingData(String report_id) {
        try {
            retrofit2.Response<ResponseBody> response = ApiManager.getInstance().getSyncReportData(SyncService.this, CommonUtil.getUserId(SyncService.this), false, report_id).execute();
            if (response.isSuccessful() && response.body() != null) {
                TrackingData trackingData = inputSyncData(response.body().byteStream());
                if (trackingData == null || trackingData.delete_flag) {
                    return false;
                }
                return true;
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the audio bytes to the path chosen by getURL, which also sets snoreData.path. Write
     * errors are printed, not rethrown, so the record is still stored with that path. Closing the
     * buffered stream also closes the file stream beneath it.
     */
    private void saveSoundData(SnoreData snoreData, TrackingData trackingData, byte[] audio_data) {

        File file = getURL(snoreData, trackingData.start_date);
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(audio_data);
            bufferedOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                } else if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses a new location for a downloaded recording under "snoer". The directory is named from
     * the report's start time plus a random UUID, so repeated downloads get separate directories,
     * and the file inside is named from the snore's start time plus ".m4a". snoreData.path is set
     * to the directory-relative part, which is how sendSnore rebuilds the file. Shape: "<report
     * start>_<uuid>/<snore start>.m4a", with times formatted as yyyy-MM-dd_HHmmssSSS.
     */
    private File getURL(SnoreData snoreData, long startDate) {
        File dir = new File(this.getFilesDir(), "snoer");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Times are formatted in the device's default time zone; the locale only fixes the digits
        // and symbols.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmssSSS", Locale.JAPAN);
        String dirName = sdf.format(startDate) + "_" + UUID.randomUUID().toString();
        File recordDir = new File(dir, dirName);
        if (!recordDir.exists()) {
            recordDir.mkdir();
        }
        String fileName = sdf.format(snoreData.start_date) + ".m4a";
        File recordFile = new File(recordDir, fileName);
        snoreData.path = new File(dirName, fileName).getPath();
        return recordFile;
    }

    /*睡眠メモ送信*/
    private void sendSleepMemoMaster() {
        // Uploads the whole local sleep-memo master list in one request. A valid reply needs a
        // result code and a non-zero memo_timestamp. The local timestamp is then raised to the
        // server's but never lowered: local 200 and server 250 gives 250, while server 150 keeps
        // 200. 10001 retries at once without delay, and unknown codes end with the alarm retry. An
        // IOException while reading the error body ends the transfer without any retry.
        CommonUtil.DLog(this, "debug!", "sendSleepMemoMaster start");
        String user_id = CommonUtil.getUserId(this);
        synchronized (SleepDataDatabase.lock_obj) {
            ArrayList<SleepMemoMaster> masterList = mDb.getSleepMemoMaster();
            ApiManager.getInstance().sendSleepMemoMaster(this, user_id, masterList, new ApiManager.ResponseCallback<Map<String, SleepMemoSendResponse>>() {
                @Override
                public void onResponse(Call<Map<String, SleepMemoSendResponse>> call, Response<Map<String, SleepMemoSendResponse>> response) {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster", "onResponse: success:body null");
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(() -> {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            sendSleepMemoMaster();
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            final SleepMemoSendResponse body = response.body().get("json_param");
                            // A zero memo_timestamp is treated as an invalid reply, just like a
                            // missing body or result code, and retried after 60 seconds.
                            if (body == null || body.result_code == null || body.memo_timestamp == 0) {
                                CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster", "onResponse: success:param error");
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(() -> {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            sendSleepMemoMaster();
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            retryCount = 0;
                            if (body.memo_timestamp > SleepMemoUtil.Companion.getSleepMemoMasterTimestamp(SyncService.this)) {
                                SleepMemoUtil.Companion.setSleepMemoMasterTimestamp(SyncService.this, body.memo_timestamp);
                            }
                            sleepMemoFlag = false;
                            checkFlag();
                        } else {
                            CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster", "onResponse:response.isSuccessful():false");
                            if (response.errorBody() != null) {
                                ResponseBody errorBody = response.errorBody();
                                try {
                                    Converter<ResponseBody, ?> converter = GsonConverterFactory.create().responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null);
                                    UserKeyWrapper wrapper = (UserKeyWrapper) converter.convert(errorBody);
                                    if (wrapper == null || wrapper.json_param == null || wrapper.json_param.error_code == null) {
                                        try {
                                            CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster ApiError", "onResponse: " + errorBody.string());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("error_string", response.errorBody().string());
                                            mFirebaseAnalytics.logEvent("sleep_memo_send_error", bundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        retryCount++;
                                        if (retryCount == 5) {
                                            forceStopSelf();
                                        } else {
                                            mHandler.postDelayed(() -> {
                                                synchronized (lockObj) {
                                                    if (isDestroy) {
                                                        return;
                                                    }
                                                    sendSleepMemoMaster();
                                                }
                                            }, 60000L);
                                        }
                                    } else if (wrapper.json_param.error_code.equals("10001")) {
                                        CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster ApiError", "10001:リトライ");
                                        retryCount++;
                                        if (retryCount == 5) {
                                            forceStopSelf();
                                        } else {
                                            sendSleepMemoMaster();
                                        }
                                        return;
                                    } else {
                                        try {
                                            CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster ApiError", "onResponse: " + response.errorBody().string());
                                            Bundle params = new Bundle();
                                            params.putString("error_string", response.errorBody().string());
                                            mFirebaseAnalytics.logEvent("sleep_memo_sync_error", params);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        sleepMemoFlag = false;
                                        checkFlag();
                                        retrySync();
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    sleepMemoFlag = false;
                                    checkFlag();
                                    return;
                                }
                            } else {
                                CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster", "onResponse: response failed errorBody():null");
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(() -> {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            sendSleepMemoMaster();
                                        }
                                    }, 60000L);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    CommonUtil.DLog(SyncService.this, "sendSleepMemoMaster", "onFailure");
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                            mHandler.postDelayed(() -> {
                                synchronized (lockObj) {
                                    if (isDestroy) {
                                        return;
                                    }
                                    sendSleepMemoMaster();
                                }
                            }, 10000L);
                        } else {
                            waitNetworkConnection();
                            sleepMemoFlag = false;
                            checkFlag();
                        }
                    }
                }
            });
        }
    }

    /**
     * Downloads the server's sleep-memo master list and replaces the local one. It then stores the
     * memo_timestamp from the issync reply that triggered it, not one from this response. Every
     * retry carries that same value, so a late retry still records the timestamp the download was
     * started for.
     */
    private void syncSleepMemoMaster(long memo_timestamp) {
        CommonUtil.DLog(SyncService.this, "debug!", "syncSleepMemoMaster start");
        synchronized (SleepDataDatabase.lock_obj) {
            ApiManager.getInstance().syncSleepMemoMaster(SyncService.this, CommonUtil.getUserId(SyncService.this), new ApiManager.ResponseCallback<Map<String, SleepMemoSyncResponse>>() {
                @Override
                public void onResponse(Call<Map<String, SleepMemoSyncResponse>> call, final Response<Map<String, SleepMemoSyncResponse>> response) {
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(() -> {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            syncSleepMemoMaster(memo_timestamp);
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            CommonUtil.DLog(SyncService.this, "syncSleepMemoMaster success", "onResponse:");
                            if (isDestroy) {
                                return;
                            }
                            SleepMemoSyncResponse responseData = response.body().get("json_param");
                            // A success without json_param counts toward the limit and retries
                            // after 60 seconds.
                            if (responseData == null) {
                                retryCount++;
                                if (retryCount == 5) {
                                    forceStopSelf();
                                } else {
                                    mHandler.postDelayed(() -> {
                                        synchronized (lockObj) {
                                            if (isDestroy) {
                                                return;
                                            }
                                            syncSleepMemoMaster(memo_timestamp);
                                        }
                                    }, 60000L);
                                }
                                return;
                            }
                            retryCount = 0;
                            synchronized (SleepDataDatabase.lock_obj) {
                                CommonUtil.DLog(SyncService.this, "syncSleepMemoMaster success", "syncSleepMemoMaster");
                                mDb.syncSleepMemoMaster(responseData.sleep_memo_master_list);
                                SleepMemoUtil.Companion.setSleepMemoMasterTimestamp(SyncService.this, memo_timestamp);
                            }
                            sleepMemoFlag = false;
                            checkFlag();
                        } else {
                            // An HTTP error is logged locally, and the download is retried after
                            // 60 seconds.
                            CommonUtil.DLog(SyncService.this, "syncSleepMemoMaster", "onResponse:response.isSuccessful():false");
                            try {
                                if (response.errorBody() != null) {
                                    CommonUtil.DLog(SyncService.this, "syncSleepMemoMaster ApiError", "onResponse: " + response.errorBody().string());
                                    Bundle params = new Bundle();
                                    params.putString("error_string", response.errorBody().string());
                                } else {
                                    CommonUtil.DLog(SyncService.this, "syncSleepMemoMaster", "onResponse:response.errorBody():null");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            retryCount++;
                            if (retryCount == 5) {
                                forceStopSelf();
                            } else {
                                mHandler.postDelayed(() -> {
                                    synchronized (lockObj) {
                                        if (isDestroy) {
                                            return;
                                        }
                                        syncSleepMemoMaster(memo_timestamp);
                                    }
                                }, 60000L);
                            }
                        }
                    }
                }

                // A transport failure retries after 10 seconds while online. Otherwise
                // sleepMemoFlag is cleared and the service waits for the network.
                @Override
                public void onFailure() {
                    CommonUtil.DLog(SyncService.this, "syncSleepMemoMaster", "onFailure");
                    synchronized (lockObj) {
                        if (isDestroy) {
                            return;
                        }
                        if (CommonUtil.isNetworkConnecting(SyncService.this)) {
                            mHandler.postDelayed(() -> {
                                synchronized (lockObj) {
                                    if (isDestroy) {
                                        return;
                                    }
                                    syncSleepMemoMaster(memo_timestamp);
                                }
                            }, 10000L);
                        } else {
                            waitNetworkConnection();
                            sleepMemoFlag = false;
                            checkFlag();
                        }
                    }
                }
            });
        }
    }

    /**
     * Tears down what onCreate set up, under lockObj so no callback runs partway through. It marks
     * the instance destroyed, stops the retry thread, unregisters the receiver, cancels the
     * settings task and shuts the scheduler down. It then cancels an in-flight report upload,
     * leaves the foreground and releases the wake lock. Finally it broadcasts the pending count
     * and, when a restart was requested, starts a new instance.
     */
    @Override
    public void onDestroy() {
        // When a start command asked for foreground, the sync notification is posted again under
        // the same id before teardown.
        if (foregroundFlag && !startForeGround) {
            Notification notification = CommonUtil.getNotification(getApplicationContext(), null, "channel_status4", R.drawable.reuse_notification_icon, this.getString(R.string.sync_message),
                    this.getString(R.string.sync_message), null, 0, false, true);
            startForeground(2147483645, notification);
        }

        synchronized (lockObj) {
            CommonUtil.DLog(SyncService.this, "SyncService", "onDestroy: ");
            isDestroy = true;
            // quitSafely lets messages that are already due finish but drops delayed ones, so the
            // 10- and 60-second retries do not fire after this point. Runnables already running
            // return because isDestroy is set.
            mHandlerThread.quitSafely();
            super.onDestroy();
            unregisterReceiver(mReceiver);
            // cancel(false) does not interrupt a settings task that is already running. shutdown
            // then makes later sendSettings calls return early.
            synchronized (service) {
                if (future != null) {
                    future.cancel(false);
                }
                if (retryFuture != null) {
                    retryFuture.cancel(false);
                }
                service.shutdown();
            }
            // Only the report upload is cancelled here. Replies to other requests still arrive but
            // return at once because isDestroy is set.
            if (sendCall != null) {
                sendCall.cancel();
            }
            stopForeground(true);
            if (sCpuWakeLock != null) {
                sCpuWakeLock.release();
                sCpuWakeLock = null;
            }
            // The last broadcast tells the app whether data was left unsent: -1 for pending items
            // or a reached retry limit, 0 for none.
            postPedingSync();
            // The restart goes through BaseApplication, so the new instance begins with fresh
            // flags, counters and wake lock.
            if (isRestart) {
                BaseApplication application = (BaseApplication) getApplication();
                application.startSyncService();
                isRestart = false;
            }
        }
    }
}
