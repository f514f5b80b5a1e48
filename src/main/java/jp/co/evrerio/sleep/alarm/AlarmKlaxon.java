/*
 * Runs a ringing alarm as a foreground service. onStartCommand takes an Alarm from the intent,
 * posts a notification whose full-screen intent opens AlarmAlertFullScreen, and calls play() on a
 * HandlerThread. play() picks a sound source: the alarm's URI, the device default, a bundled
 * asset, or a random pick filtered by whether the file exists and whether it is paid for. It then
 * sets the stream volume from the alarm's level and may ramp the player gain; it also schedules
 * delayed vibration, an auto-stop message and a spoken clock every minute. A receiver registered
 * on first start handles stop, show-screen and foreground-state broadcasts, and call-state
 * listeners lower the gain during calls. stop() is the shared teardown, and onDestroy unregisters
 * listeners, shuts the executors, releases the wake lock and cancels the notification.
 */
package jp.co.evrerio.sleep.alarm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.UserManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.SoundResource;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.CommonUtilKt;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.widget.TrackingWidgetProvider;

/**
 * Bound clients get a MyServiceLocalBinder whose stopAlarm() only silences playback; ending the
 * service is left to stopSelf calls in the receiver, the KILLER message and the STOP_ALERT action.
 */
public class AlarmKlaxon extends Service {

    /**
     * Action caught by this service's own receiver; it relaunches the full-screen alert activity
     * for mCurrentAlarm.
     */
    public static String SHOW_ALMR_SCREEN = "jp.co.evrerio.deepsleep.pokemedi.alarm.SHOW_SCREEN";
    /**
     * Action caught by the receiver; it reposts the notification through startForeground(Alarm),
     * which re-reads whether the alert screen is in the foreground.
     */
    public static final String FOREGROUND_STATE_ACTION = "jp.co.evrerio.deepsleep.pokemedi.alarm.FOREGROUND_STATE_ACTION";


    /**
     * Static, so it is shared across instances; this class only writes it, setting it to zero on
     * every stop() call.
     */
    public static int alarmScreenViewCount = 0;
    /**
     * Chosen again at the start of each play() from a preference. setAlarmVolume, stop() and the
     * text-to-speech audio usage all read it, so they act on the same stream.
     */
    private int mAudioType = AudioManager.STREAM_ALARM;
    private Alarm mCurrentAlarm;
    /**
     * Set when playback starts; sendKillBroadcast measures the elapsed ringing time from it.
     */
    private long mStartTime;
    /**
     * True from the end of play() until stop(). stop() does its teardown only while this is true,
     * and the receiver and the KILLER message check it before sending kill broadcasts.
     */
    private boolean mPlaying = false;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    /**
     * -1 means the user's stream volume has not been captured yet. The first setAlarmVolume call
     * or TTS onStart stores it, and stop() writes it back. Nothing here resets it to -1, so the
     * first captured value is kept for the service's lifetime.
     */
    private int m_defualt_vol = -1;
    /**
     * Runs the volume ramp held in future.
     */
    private ScheduledExecutorService service;
    /**
     * Runs the once-a-minute notification refresh held in timeFuture.
     */
    private ScheduledExecutorService timeService;
    /**
     * Runs the spoken clock held in timeSpeechFuture.
     */
    private ScheduledExecutorService timeSpeechService;
    private ScheduledFuture<?> future, timeFuture, timeSpeechFuture;
    private TelephonyManager mTelephonyManager;
    TelephonyCallbackListener mTelephonyCallbackListener;
    /**
     * Last known call state, starting from the snapshot taken in onStartCommand. The listeners act
     * only when a new state differs from it, and the ramp and speechAlertClock read it to decide
     * between full and in-call volume. The int default 0 equals CALL_STATE_IDLE, so when no
     * snapshot is taken the service behaves as if idle.
     */
    private int mInitialCallState;
    /**
     * A 1x1 overlay button added by createOverLayLayout; onDestroy removes it only when it is
     * non-null.
     */
    private Button view;
    /**
     * Acquired in onCreate without a timeout and released in onDestroy, so the CPU stays awake for
     * the whole life of the service.
     */
    private PowerManager.WakeLock wl;    // Wake Lockインスタンス
    private SoundPool soundPool_;


    /**
     * With repeat index 0, the waveform loops 500 ms off and 500 ms on until the vibrator is
     * cancelled.
     */
    private static final long[] sVibratePattern = new long[] { 500, 500 };
    /**
     * Set once delayed vibration has really started; the screen-off branch restarts vibration only
     * when it is set.
     */
    private boolean vib_flag;

    /**
     * The KILLER and VIBRATE_OFFSET values are message codes for mHandler; disableKiller and
     * disableVibrate remove pending messages by these codes.
     */
    private static final int KILLER = 1000;
    private static final int VIBRATE_OFFSET = 2000;
    /**
     * The player gain from 0 to 1. The ramp raises it step by step, and the older call listener
     * restores it when a call ends.
     */
    private float mCurrVol;

    // Alarm volume while a call is active
    private static final float IN_CALL_VOLUME = 0.125f;

    /**
     * Created once, in the first onStartCommand that carries an alarm, and unregistered in
     * onDestroy; null means it is not registered.
     */
    private BroadcastReceiver mScreenOffReceiver = null;


    /**
     * Main-looper handler for delayed work queued by play(). KILLER arrives after the alarm's
     * sound seconds to end ringing automatically. VIBRATE_OFFSET arrives after the vibration
     * offset to start the vibrator.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KILLER:
                    // Playback may already have been stopped by the user. In that case no kill
                    // broadcast goes out, but event 3004 is still logged and the service still
                    // stops itself.
                    if (mPlaying) {
                        AlarmKlaxon.this.stop();
                        Alarm a = (Alarm) msg.obj;
                        AlarmKlaxon.this.sendKillBroadcast(a, false, false);
                    }
                    AlarmKlaxon.this.stopForeground(true);
                    if (mCurrentAlarm != null) {
                        CommonUtil.setAlarmEventLog(AlarmKlaxon.this, mCurrentAlarm.getId(), 3004);
                    }
                    AlarmKlaxon.this.stopSelf();
                    break;
                case VIBRATE_OFFSET:
                    if (mPlaying) {
                        // Repeat index 0 makes the pattern loop until stop() or a screen-off
                        // restart cancels it.
                        VibrationEffect ve = VibrationEffect.createWaveform(sVibratePattern, 0);
                        mVibrator.vibrate(ve);
                        vib_flag = true;
                    }
                    break;
            }
        }
    };

    /**
     * Call-state listener used below API 31. When the call ends, it restores the current ramp gain
     * mCurrVol instead of full volume, so a ramp in progress continues from where it was.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // Locks the same monitor as stop() and the ramp task, so mMediaPlayer is not released
            // or replaced while its volume is being set here.
            synchronized (AlarmKlaxon.this) {
                if (state != mInitialCallState) {
                    // The user might already be in a call when the alarm fires.
                    // When we register onCallStateChanged, we get the initial
                    // in-call state of the device, but we only want to know when
                    // the call state changes (not on state we already have). Once
                    // we know the call state has changed, we lower our alert volume
                    // so it doesn't disturb the call.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVolume(mCurrVol, mCurrVol);
                            }
                            break;
                        default:
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                            }
                            break;
                    }
                    mInitialCallState = state;
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }
    public class MyServiceLocalBinder extends Binder {
        public void stopAlarm() {
            stop();
        }
    }
    private final IBinder mBinder = new MyServiceLocalBinder();


    @Override
    public void onCreate() {
        // Each pool has 5 threads, although each pool runs at most one periodic task at a time.
        service = Executors.newScheduledThreadPool(5);
        timeService = Executors.newScheduledThreadPool(5);
        timeSpeechService = Executors.newScheduledThreadPool(5);

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // From API 31 the call-state callback needs READ_PHONE_STATE. Without it, no listener is
        // registered, and mInitialCallState keeps the idle default unless onStartCommand can read
        // the state.
        if (Build.VERSION.SDK_INT >= 31) {
            if (isReadPhoneStateGranted()) {
                mTelephonyCallbackListener = new TelephonyCallbackListener();
                mTelephonyManager.registerTelephonyCallback(getMainExecutor(), mTelephonyCallbackListener);
            }
        } else {
            // Below API 31, listening requires no runtime check, so isReadPhoneStateGranted is
            // skipped on this path.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // CPUスリープ復帰のためのWakeLock取得
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, with the screen allowed off, while the alarm
        // sound and timers run.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmKlaxon:show");    // 部分的なWakeLock
        wl.acquire(); // WakeLock取得

    }

    @Override
    public void onDestroy() {

        // The overlay is removed first because the window manager keeps its view attached past the
        // service's life otherwise.
        if (view != null) {
            WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(view);
        }
        
        Log.v("alarm service destroy start");

        // stop() runs before the executors are shut down, so the ramp future it cancels still
        // belongs to a live executor, and the saved stream volume is restored.
        stop();

        if (mScreenOffReceiver != null) {
            unregisterReceiver(mScreenOffReceiver);
            mScreenOffReceiver = null;
        }
        stopForeground(true);

        // Nulling timeFuture also makes a tick that is already running skip its repost, because
        // that tick re-checks the field under the lock.
        if (timeFuture != null) {
            timeFuture.cancel(true);
            timeFuture = null;
        }

        // After shutdown, periodic tasks no longer run and new schedules throw
        // RejectedExecutionException, which setTimeTimer and setAlarmVolume catch.
        service.shutdown();
        timeService.shutdown();

        // Mirrors the registration in onCreate; on API 31+ the callback is removed only when the
        // permission is still granted and a listener was created.
        if (Build.VERSION.SDK_INT >= 31) {
            if (isReadPhoneStateGranted()) {
                if (mTelephonyCallbackListener != null) {
                    mTelephonyManager.unregisterTelephonyCallback(mTelephonyCallbackListener);
                }
            }
        } else {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Clears the id persisted in onStartCommand, then redraws the widget so it no longer shows
        // a ringing alarm.
        SharedPreferences sharedPref = CommonUtil.getSharedPreferences(this, "AlarmClock");
        sharedPref.edit().remove("current_alart_alarm_id").apply();
        TrackingWidgetProvider.reloadWidget(this);

        // onDestroy時にブロードキャストを送信
        sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi.ALRM_SERVICE_STOP_ACTION"));

        // Speech teardown: the schedule is cancelled before the executor shuts down, and any
        // ongoing utterance is stopped before the engine is released.
        if (this.timeSpeechFuture != null) {
            this.timeSpeechFuture.cancel(true);
            this.timeSpeechFuture = null;
        }
        timeSpeechService.shutdown();
        if (this.textToSpeech != null) {
            if (this.textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            textToSpeech.shutdown();
        }

        // Balances the unbounded acquire() in onCreate.
        wl.release();

        // Notificationを削除
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This cancels a notification tagged "AlarmAlert" with the alarm id. The foreground
        // notification uses a different fixed id and is removed by stopForeground.
        if (mCurrentAlarm != null) {
            notificationManager.cancel("AlarmAlert", mCurrentAlarm.getId());
        }
        Log.v("alarm service destroy end");
    }

    /**
     * Null until the first startForeground call. It holds the inverse of the channel flag last
     * used, and startForeground(Alarm) compares it with the app's current alert-screen state.
     */
    private Boolean isForeground;

    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        // With no intent there is no alarm to ring, so the service stops without being restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        // The notification is posted before stopping; mCurrentAlarm may be null here, which yields
        // a notification with no full-screen intent.
        if (action != null && "jp.co.evrerio.deepsleep.pokemedi.alarm.STOP_ALERT".equals(action)) {
            Log.v("alarm service stopSelf start");
            startForeground(mCurrentAlarm, false);
            stop();
            stopSelf();
            Log.v("alarm service stopSelf end");
            return START_NOT_STICKY;
        }

        // The alarm arrives as a Parcelable under the same extra key that the activity intents in
        // this class use.
        final Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");

        if (alarm == null) {
            Log.v("AlarmKlaxon failed to parse the alarm from the intent");
            AlarmKlaxon.this.startForeground(mCurrentAlarm, false);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Guarded, so repeated starts within one service instance register only one receiver.
        if (mScreenOffReceiver == null) {
            mScreenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    synchronized (AlarmKlaxon.this) {
                        // Both stop actions share this path. The "alarm_stop" extra chooses the
                        // outcome. When it is true, event 3003 is logged and saveSnoozeAlert is
                        // called with -1 and -1L. When it is false, event 3002 is logged and
                        // mCurrentAlarm is snoozed. commit() writes last_alarm_end synchronously,
                        // before stopSelf.
                        if (intent.getAction().equals("jp.co.evrerio.deepsleep.pokemedi.notification.ALARM_STOP") || intent.getAction().equals("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP")) {
                            boolean forPremium = intent.getBooleanExtra("alarm_stop", false);
                            if (mPlaying) {
                                stop();
                                AlarmKlaxon.this.sendKillBroadcast(mCurrentAlarm, false, forPremium);
                                CommonUtil.setTrackingEventLog(AlarmKlaxon.this, forPremium ? 3003 : 3002);
                                if (forPremium) {
                                    SleepAlarmManager.saveSnoozeAlert(AlarmKlaxon.this, -1, -1L);
                                } else {
                                    SleepAlarmManager.snooze(AlarmKlaxon.this, mCurrentAlarm);
                                }
                                CommonUtil.getSharedPreferences(AlarmKlaxon.this, "AlarmClock").edit().putBoolean("last_alarm_end", true).commit();
                            }
                            // Runs even when nothing is playing, so a stop broadcast always ends
                            // the service.
                            stopSelf();
                        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                            // Restarts the looping pattern only if the delayed vibration has begun
                            // and the alarm still rings.
                            if (vib_flag && mPlaying) {
                                mVibrator.cancel();
                                mVibrator.vibrate(sVibratePattern, 0);
                                Log.v("alarm klaxon screen off");
                            }
                        } else if (intent.getAction().equals(SHOW_ALMR_SCREEN)) {
                            if (mCurrentAlarm != null) {
                                // SINGLE_TOP reuses an alert activity that is already on top, and
                                // NEW_TASK is needed to start an activity from a service context.
                                Intent alarmIntent = new Intent(AlarmKlaxon.this, AlarmAlertFullScreen.class);
                                alarmIntent.putExtra("intent.extra.alarm", mCurrentAlarm);
                                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(alarmIntent);
                            }
                        } else if (intent.getAction().equals(FOREGROUND_STATE_ACTION)) {
                            if (mCurrentAlarm != null) {
                                // Reposts the notification so its channel matches whether the
                                // alert screen is in the foreground.
                                AlarmKlaxon.this.startForeground(mCurrentAlarm);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(SHOW_ALMR_SCREEN);
            filter.addAction("jp.co.evrerio.deepsleep.pokemedi.notification.ALARM_STOP");
            filter.addAction("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP");
            filter.addAction(FOREGROUND_STATE_ACTION);
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the
            // receiver.
            ContextCompat.registerReceiver(this, mScreenOffReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Event 3001 marks the start of ringing for this alarm id.
        CommonUtil.setAlarmEventLog(this, alarm.getId(), 3001);

        // Below API 31 the permission check always passes, so the snapshot is always taken there.
        if (isReadPhoneStateGranted()) {
            mInitialCallState = mTelephonyManager.getCallState();
        }

        // mCurrentAlarm must be set before the notification is built, because createNotification
        // takes the title and custom content from this field, not from its parameter.
        mCurrentAlarm = alarm;
        AlarmKlaxon.this.startForeground(alarm, false);

        // A dedicated thread keeps play() off the main thread, because play() reads databases and
        // calls the blocking MediaPlayer.prepare(). The local mHandler shadows the field, but
        // play() still queues KILLER and VIBRATE_OFFSET on the main-looper field.
        HandlerThread thread = new HandlerThread("AlarmKlaxon");
        thread.start();
        Handler mHandler = new Handler(thread.getLooper());



        // Runs first on the thread. The minute timer starts only after play() returns, so its
        // first refresh sees the final state.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlarmKlaxon.this.play(alarm);
                setTimeTimer();
            }
        });

        // At 2 s the notification is reposted to match the app's foreground state, and the thread
        // quits. quitSafely lets messages already due finish. If play() takes longer, these
        // delayed runnables simply run after it on the same thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlarmKlaxon.this.startForeground(mCurrentAlarm);
                thread.quitSafely();
            }
        }, 2000);

        // Runs at 500 ms, before the 2 s task. Passing false posts on channel "channel_alarm2_2"
        // and sets isForeground to true.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlarmKlaxon.this.startForeground(mCurrentAlarm, false);
            }
        }, 500);

        // When sleep tracking is running, the first ring time is stored once. Long.MIN_VALUE marks
        // "not stored yet", so a later alarm does not overwrite an earlier time.
        if (CommonUtil.isServiceRunning(this, TrackingService.class)) {
            SharedPreferences preferences = CommonUtil.getSharedPreferences(this, "tracking_data_preference");
            long startTime = preferences.getLong("alarm_time", Long.MIN_VALUE);
            if (startTime == Long.MIN_VALUE) {
                startTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("alarm_time", startTime);
                editor.commit();
            }
        }

        // Logged only after the user has unlocked the device once since boot, since the analytics
        // call needs unlocked storage.
        if (UserManagerCompat.isUserUnlocked(this)) {
            CommonUtil.firebaseAnalyticsLogByPreimum(this,"Alarm");
        }

        // 現在アラートでいているアラームのIDを永続化
        SharedPreferences sharedPref = CommonUtil.getSharedPreferences(this, "AlarmClock");
        sharedPref.edit().putInt("current_alart_alarm_id", alarm.getId()).apply();

        TrackingWidgetProvider.reloadWidget(AlarmKlaxon.this);
        return START_NOT_STICKY;
    }

    private void setTimeTimer() {
        // Waits until the next minute boundary, then repeats every 60 s. For example, if
        // currentTimeMillis % 60000 is 45,000, the delay is 15,000 ms.
        long delay = 60*1000L - System.currentTimeMillis() % (60*1000L);

        // Only one minute timer per service instance. The field stays set after the first
        // schedule, so later plays do not add a second timer.
        if (timeFuture == null) {
            try {
                timeFuture = timeService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checks the field under the lock, because onDestroy nulls it when it
                        // cancels the timer.
                        synchronized(AlarmKlaxon.this) {
                            if (timeFuture != null) {
                                AlarmKlaxon.this.startForeground(mCurrentAlarm);
                            }
                        }
                    }
                }, delay, 1000*60, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
            }
        }
    }

    /**
     * Adds a 1x1 transparent, unfocusable button at the top-end corner as a system overlay. It
     * returns without adding anything when overlay permission is missing. FLAG_NOT_TOUCH_MODAL
     * lets touches outside it reach the windows below, and the listener returns false, so touches
     * on the button are not consumed.
     */
    private void createOverLayLayout() {
        if (!Settings.canDrawOverlays(this)) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final float scale = getResources().getDisplayMetrics().density;

        final WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = 1;
        layoutParams.height = 1;

        view = new Button(this);
        view.setBackground(null);
        view.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        windowManager.addView(view, layoutParams);
    }

    /**
     * Refreshes the foreground notification. When the alert screen's foreground
     * state has changed, the foreground is stopped first so the notification is
     * posted again on the matching channel.
     */
    private void startForeground(Alarm alarm) {
        // On the first call isForeground is null and differs from the app state, so the service
        // leaves the foreground before reposting. For example, with the alert screen in the
        // foreground (true), the notification is built with false and posted on
        // "channel_alarm2_2".
        Boolean isAlarmAlertForeground = ((BaseApplication)this.getApplication()).isAlarmAlertForground();
        if (isForeground != isAlarmAlertForeground) {
            isForeground = isAlarmAlertForeground;
            stopForeground(true);
        }
        // Both overloads post under the same id, so each call replaces the one foreground
        // notification instead of adding another.
        startForeground(2147483546, createNotification(alarm, !isForeground));
    }
    private void startForeground(Alarm alarm, boolean isAlarmAlertForeground) {
        // Stores the inverse of the flag. For example, after this is called with false,
        // isForeground is true. If the alert screen is then not in the foreground, the next
        // startForeground(Alarm) sees a change and reposts on "channel_alarm_2".
        isForeground = !isAlarmAlertForeground;
        startForeground(2147483546, createNotification(alarm, isAlarmAlertForeground));
    }

    private void sendKillBroadcast(Alarm alarm, boolean isTouchStop, boolean forPremium) {
        // Despite its name, minutes holds elapsed seconds: 90,400 ms divided by 1000.0 rounds to
        // 90.
        long millis = System.currentTimeMillis() - mStartTime;
        int minutes = (int) Math.round(millis / 1000.0);
        Intent alarmKilled = new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_KILLED");
        alarmKilled.putExtra("intent.extra.alarm", alarm);
        alarmKilled.putExtra("alarm_killed_timeout", minutes);
        alarmKilled.putExtra("alarm_cancel", isTouchStop);
        alarmKilled.putExtra("alarm_stop", forPremium);
        // setPackage restricts delivery to receivers inside this app.
        alarmKilled.setPackage(getPackageName());
        sendBroadcast(alarmKilled);
    }

    // Build the foreground notification that opens the alarm alert screen.
    private Notification createNotification(Alarm alarm, boolean isAlarmAlertForeground) {

        // Intent to trigger the creation of the AlarmAlert.
        PendingIntent pendingAlert;
        // A null alarm, possible when mCurrentAlarm was never set, gives a notification with no
        // full-screen intent.
        if (alarm != null) {
            Intent alarmAlert = new Intent(this, AlarmAlertFullScreen.class);
            alarmAlert.putExtra("intent.extra.alarm", alarm);
            alarmAlert.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            alarmAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the alarm id as the request code keeps separate alarms' PendingIntents
            // distinct. FLAG_CANCEL_CURRENT replaces an earlier one for the same alarm, so its
            // extra holds the current Alarm.
            pendingAlert = PendingIntent.getActivity(this, alarm.getId(),
                    alarmAlert, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingAlert = null;
        }

        // The flag only selects between the two channel ids; any difference in how they alert
        // comes from the channels' own settings.
        String channelId = "channel_alarm2_2";
        if (isAlarmAlertForeground) {
            channelId = "channel_alarm_2";
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        String title = null;
        if (mCurrentAlarm != null && mCurrentAlarm.getTitle() != null) {
            title = mCurrentAlarm.getTitle();
        }
        builder.setFullScreenIntent(pendingAlert, true);
        builder.setTicker(this.getString(R.string.alarm_notify_text));
        builder.setSmallIcon(R.drawable.clock_small);
        String name = getString(R.string.app_name_short);
        builder.setContentTitle(name + (title != null ? " " + title : ""));
        // No default sound, vibration or lights, because the service plays the sound and runs the
        // vibrator itself.
        builder.setDefaults(0);

        if (mCurrentAlarm != null) {
            CommonUtil.createCustomContentNotification(this, builder, mCurrentAlarm);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setCategory(NotificationCompat.CATEGORY_ALARM);
        return builder.build();
    }

    private boolean isReadPhoneStateGranted() {
        // Below Android S this always returns true without checking the permission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    // Play the alarm alert and vibrate the device.
    private void play(Alarm alarm) {
        // stop() checks to see if we are already playing.
        stop();

        SharedPreferences sharedPrefCommon = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
        // The preference defaults to true, so the alarm stream is used unless the user turns it
        // off.
        boolean isStreamAlarmFlag = sharedPrefCommon.getBoolean(getString(R.string.setting_common_alarm_sound_stream_alarm_key), true);
        if (isStreamAlarmFlag) {
            mAudioType = AudioManager.STREAM_ALARM;
        } else {
            mAudioType = AudioManager.STREAM_MUSIC;
        }

        // Play the sound.

        String uriString = alarm.getSoundResourceUri();
        // The fallback chain runs from the alarm's own URI, to the device default sound, to the
        // bundled asset.
        if (uriString == null || uriString.length() == 0) {
            uriString = SoundUtil.getDeviceDefaultSound(this);
            if (uriString == null || uriString.equals("")) {
                uriString = "assets:alarm/a001.mp4";
            }
        } else if(uriString.equals("random:")) {
            // The purchased-sound keys; a missing set is treated as empty so the contains checks
            // below do not fail.
            Set<String> present = CommonUtil.getDefaultSharedPreferences(this).getStringSet("purchase_sound_key", null);
            if (present == null) {
                present = new HashSet<>();
            }
            GrowthHackDatabase growthHackDatabase = new GrowthHackDatabase(this);
            List<String> presentList = growthHackDatabase.getPresentList(OriginalSoundData.SoundType.ALARM);

            SleepDataDatabase database = new SleepDataDatabase(this);
            Random random = new Random(System.currentTimeMillis());
            String root = Environment.getExternalStorageDirectory().getPath() + "/DeepSleepAlarm/";

            // Sounds configured for this alarm come first. Only when that list is empty is the
            // pick made from all downloaded alarm sounds.
            List<String> soundTargetList = database.getRandomSoundTargets(alarm.getId());

            String filePath;

            if (soundTargetList.size() > 0) {
                while (true) {
                    if(soundTargetList.size() == 0) {
                        filePath = "assets:alarm/a001.mp4";
                        break;
                    }
                    int index = random.nextInt(soundTargetList.size());
                    filePath = soundTargetList.get(index);

                    if (filePath.startsWith("content://")) {
                        break;
                    }

                    File soundFile = new File(filePath);
                    if (!soundFile.exists()) {
                        soundTargetList.remove(index);
                        continue;
                    }
                    // For sounds from the original library, an unknown resource is dropped, and a
                    // paid one is kept only if it is purchased or the user has premium billing.
                    if (SoundLibraryUtil.Companion.isOriginalSoundPath(AlarmKlaxon.this, filePath, OriginalSoundData.SoundType.ALARM)) {
                        SoundResource soundResource = SoundLibraryUtil.Companion.getSoundResourceFromPath(AlarmKlaxon.this, filePath, OriginalSoundData.SoundType.ALARM);
                        if (soundResource == null) {
                            soundTargetList.remove(index);
                            continue;
                        } else if (soundResource.isPaid()) {
                            if (!soundResource.isPurchased() && !CommonUtil.isBillingPremium(this)) {
                                soundTargetList.remove(index);
                                continue;
                            }
                        }
                    }
                    break;
                }
            }
            else {
                List<OriginalSoundData> originalSoundDataList = database.getDownloadSoundDataList(OriginalSoundData.SoundType.ALARM);
                while(true) {
                    if (originalSoundDataList.size() == 0) {
                        filePath = "assets:alarm/a001.mp4";
                        break;
                    }
                    int index = random.nextInt(originalSoundDataList.size());
                    OriginalSoundData originalSoundData = originalSoundDataList.get(index);
                    String fileName = originalSoundData.getFileName();
                    // The same file name is looked up under the external DeepSleepAlarm root and
                    // under the app's internal files dir, both in the sound type's subfolder.
                    File file1 = new File(root + originalSoundData.getType().getPath(), fileName);
                    File file2 = new File(new File(this.getFilesDir(), originalSoundData.getType().getPath()), fileName);
                    // A paid file stays eligible if any of these holds: it is in the present list,
                    // premium billing is active, smart pass is active, the purchase set holds the
                    // name with either extension, or the purchase set holds the all-alarm key.
                    if (file1.exists() || file2.exists()) {
                        // プレミアムコンテンツでプレミアムユーザーではない
                        if (originalSoundData.isPaid() &&
                                !presentList.contains(fileName) &&
                                !presentList.contains(CommonUtilKt.Companion.changeExtensionMp4AndMp3(fileName)) &&
                                !CommonUtil.isBillingPremium(this) &&
                                !CommonUtil.isSmartPass(this) &&
                                !present.contains(fileName) &&
                                !present.contains(CommonUtilKt.Companion.changeExtensionMp4AndMp3(fileName)) &&
                                !present.contains("jp.co.evrerio.deepsleep.pokemedi.alarm_all")) {
                            originalSoundDataList.remove(index);
                            continue;
                        }
                    } else {
                        originalSoundDataList.remove(index);
                        continue;
                    }

                    // When both copies exist, the internal files-dir copy is preferred.
                    if (file2.exists()) {
                        filePath = file2.getAbsolutePath();
                    } else if (file1.exists()) {
                        filePath = file1.getAbsolutePath();
                    } else {
                        filePath = "assets:alarm/a001.mp4";
                    }
                    break;
                }
            }

            uriString = filePath;
        }

        mMediaPlayer = new MediaPlayer();
        // On a playback error the player is released and the field nulled. Returning true marks
        // the error as handled, and later code sees null and skips the player.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Error occurred while playing audio.");
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
                mMediaPlayer = null;
                return true;
            }
        });

        // The stream volume and player gain are set before the source is set, so the first audible
        // sample already plays at the target level.
        setAlarmVolume(alarm);
        try {
            if (uriString.length() ==  0) {
                throw new IllegalStateException("File not found");
            } else if (uriString.startsWith("assets:")) {
                // Assets are opened through a descriptor with offset and length, because the asset
                // lives inside the APK and is not a plain file path.
                uriString = uriString.replace("assets:", "");
                Log.v(uriString);
                AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd(uriString);
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            } else if ((CommonUtil.canUseExternalStorage() && uriString.startsWith(CommonUtil.getExternalStorageMountedPath().getPath() +"/DeepSleepAlarm/")) || uriString.startsWith(this.getFilesDir().getAbsolutePath())) {
                mMediaPlayer.setDataSource(uriString);

                // 外部ファイルでa001以外ならイベントログ
                String soundName = new File(uriString).getName();
                // For example, "b012.mp3" is logged as "b012"; a name with no dot is logged whole.
                if(soundName.lastIndexOf('.') != -1) {
                    soundName = soundName.substring(0, soundName.lastIndexOf('.'));
                }
                if (!soundName.equals("a001")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", soundName);
                    FirebaseAnalytics.getInstance(this).logEvent("play_alarm_sound_resource", bundle);
                }
            } else if (uriString.startsWith("content://")) {
                mMediaPlayer.setDataSource(this, Uri.parse(uriString));
            } else {
                // Any other string is passed to SoundUtil to turn a path into a Uri; if that gives
                // null, the raw string is used as a path.
                Uri pathUri = SoundUtil.getSoundUriForPath(this, uriString);
                if (pathUri == null) {
                    mMediaPlayer.setDataSource(uriString);
                } else {
                    mMediaPlayer.setDataSource(this, pathUri);
                }
            }
            startAlarm(mMediaPlayer, alarm);
        } catch (Exception ex) {
            Log.v("Using the fallback ringtone");
            // The alert may be on the sd card which could be busy right
            // now. Use the fallback ringtone.
            try {
                // Must reset the media player to clear the error state.
                mMediaPlayer.reset();
                setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.default_sound);
                startAlarm(mMediaPlayer, alarm);
            } catch (Exception ex2) {
                // At this point we just don't play anything.
                Log.e("Failed to play fallback ringtone", ex2);
            }
        }

        /* Start the vibrator after everything is ok with the media player */
        mPlaying = true;
        mStartTime = System.currentTimeMillis();
        // A sound time of 0 means ring until the user stops the alarm; otherwise KILLER is queued
        // for that many seconds.
        if (alarm.getSoundSecond() != 0) {
            enableKiller(alarm);
        }
        if (alarm.isVibration()) {
            enableVibrate(alarm);
        } else {
            // When vibration is off, any pending vibration start is removed and an active pattern
            // is cancelled.
            disableVibrate();
            mVibrator.cancel();
        }
        // Runs last, so a spoken clock is set up only after the player and timers are in place.
        setTextToSpeech(alarm);
    }

    private TextToSpeech textToSpeech = null;
    /**
     * Set only in the TTS init callback when a usable voice was found; setTextToSpeech clears it
     * first.
     */
    boolean isEnableSpeech = false;
    /**
     * True while speech has paused the player. restoreMediaPlayerState resumes the player only
     * when it is set, and stop() clears it.
     */
    private boolean isPauseByTts = false;

    private void setAlarmVolume(Alarm alarm) {
        final AudioManager audioManager =
                (AudioManager) getSystemService(AUDIO_SERVICE);
        // Captures the user's stream volume before the first change, so stop() can put it back.
        if (m_defualt_vol == -1) {
            m_defualt_vol = audioManager.getStreamVolume(mAudioType);
        }

        int status = 0;
        int alarmMaxVol = audioManager.getStreamMaxVolume(mAudioType);

        // The alarm level scales the stream's maximum in tenths. For example, with a maximum of 7
        // and level 5, 0.7 × 5 = 3.5, which rounds to 4.
        float volF = alarmMaxVol / 10.0f;
        volF = volF * alarm.getSoundVolume();
        int volInt = Math.round(volF);
        SoundUtil.setStreamVolume(this, audioManager, mAudioType, volInt, status);
        // At level 0 there is no ramp. mCurrVol keeps its earlier value, which is 0 on the first
        // play, so the player stays silent.
        if (volInt == 0) {

            mMediaPlayer.setVolume(mCurrVol, mCurrVol);
            return;
        }
        if (alarm.getUntilMaxVolumeTime() != 0) {
            // Ticks run every 100 ms, so full gain is reached after getUntilMaxVolumeTime()
            // seconds. For example, a value of 3 gives steps of 1/30 and reaches 1.0 after 30
            // ticks, which is 3 s.
            float one_level_vol = 1.0f / (alarm.getUntilMaxVolumeTime() * 10);
            mCurrVol = 0.0f;
            // During a call, the ramp starts at the fixed in-call level instead of silence.
            if (mInitialCallState == TelephonyManager.CALL_STATE_IDLE) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
            }
            try {
                // Cancels a ramp left over from an earlier play, so two ramps never write the gain
                // at once.
                if (future != null) {
                    future.cancel(true);
                    future = null;
                }
                future = service.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        mCurrVol += one_level_vol;
                        if (mCurrVol >= 1.0f) {
                            mCurrVol = 1.0f;
                        }

                        synchronized(AlarmKlaxon.this) {
                            if (mMediaPlayer != null) {
                                if (mInitialCallState == TelephonyManager.CALL_STATE_IDLE) {
                                    mMediaPlayer.setVolume(mCurrVol, mCurrVol);
                                } else {
                                    mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                                }
                            }
                        }
                        // The ramp cancels itself once it reaches full gain.
                        if (mCurrVol >= 1.0f) {
                            future.cancel(true);
                        }
                    }
                }, 100, 100, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException ex) {
                mCurrVol = 1.0f;
                mMediaPlayer.setVolume(mCurrVol, mCurrVol);
            }

        } else {
            // Without a ramp the player starts at full gain, and the stream volume is applied a
            // second time.
            mCurrVol = 1.0f;
            mMediaPlayer.setVolume(mCurrVol, mCurrVol);
            SoundUtil.setStreamVolume(this, audioManager, mAudioType, volInt, status);
        }

        // A call already in progress overrides every branch above with the reduced in-call gain.
        if (mInitialCallState != TelephonyManager.CALL_STATE_IDLE) {
            mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
        }
    }

    // Do the common stuff when starting the alarm.
    private void startAlarm(MediaPlayer player, Alarm alarm) throws IOException, IllegalArgumentException, IllegalStateException {
        // The stream type must be set before prepare(). prepare() blocks until the source is
        // ready, which is why play() runs on the HandlerThread.
        player.setAudioStreamType(mAudioType);
        player.setLooping(true);
        player.prepare();
        player.start();
    }

    /**
     * Synchronized with the listeners, the ramp and the timer tasks. The release thread also takes
     * this lock, so it waits until stop() returns and then releases a player that the field no
     * longer refers to.
     */
    public synchronized void stop() {
        if (mPlaying) {
            mPlaying = false;
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop() ;
                }
                final MediaPlayer player = mMediaPlayer;
                Thread release = new Thread() {
                    @Override
                    public void run() {
                        synchronized(AlarmKlaxon.this) {
                            try {
                                if (player != null) {
                                    player.release();
                                }
                            } catch(Exception e) {
                            }
                        }
                    }
                };
                release.start();
                // The field is nulled at once, so the ramp and listeners find null instead of a
                // player that is being released.
                mMediaPlayer = null;
            }

            if (soundPool_ != null) {
                soundPool_.release();
                soundPool_ = null;
            }

            /* Stop the vibrator also after everything is ok with the media player */
            mVibrator.cancel();

            // Cancels the ramp; setAlarmVolume cancels it again harmlessly before the next ramp.
            if (future != null) {
                future.cancel(true);
            }
            // Puts back the stream volume captured before the alarm changed it.
            if (m_defualt_vol != -1) {
                AudioManager audioManager =
                        (AudioManager) getSystemService(AUDIO_SERVICE);
                SoundUtil.setStreamVolume(this, audioManager, mAudioType, m_defualt_vol, 0);
            }

            isPauseByTts = false;
            if (this.textToSpeech != null && this.textToSpeech.isSpeaking()) {
                this.textToSpeech.stop();
            }
        }

        // These run even when nothing is playing, so stray pending vibration or kill messages
        // never fire after a stop.
        disableVibrate();
        disableKiller();
        AlarmKlaxon.alarmScreenViewCount = 0;
    }

    private void enableKiller(Alarm alarm) {
        // The alarm is attached as msg.obj so the kill broadcast names it; the delay is the sound
        // time in seconds times 1000.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER, alarm), alarm.getSoundSecond() * 1000);
    }

    private void disableKiller() {
        mHandler.removeMessages(KILLER);
    }

    private void enableVibrate(Alarm alarm) {
        // The vibration start offset is given in seconds.
        mHandler.sendEmptyMessageDelayed(VIBRATE_OFFSET, alarm.getVibrationStartOffset() * 1000);
    }

    private void disableVibrate() {
        mHandler.removeMessages(VIBRATE_OFFSET);
    }

    private void setDataSourceFromResource(Resources resources,
                                           MediaPlayer player, int res) throws IOException {
        // When openRawResourceFd gives null, no source is set; the next prepare() then fails into
        // the outer catch, which only logs.
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    private void setTextToSpeech(final Alarm alarm) {
        // Cleared first, so a failed or disabled setup leaves speech marked unusable.
        this.isEnableSpeech = false;
        if (! alarm.isSpeechClock()) {
            return;
        }
        if (this.textToSpeech != null) {
            // Releases the engine from an earlier play before a new one is created.
            this.textToSpeech.shutdown();
        }
        // The listener runs when engine setup finishes, after this method has returned. On
        // failure, a toast is shown only while the alert screen is in the foreground.
        this.textToSpeech = new TextToSpeech(this, (status) -> {
            if (status != TextToSpeech.SUCCESS) {
                if (((BaseApplication) getApplication()).isAlarmAlertForground()) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ToastUtil.showToast(this, "Time reading is not available.");
                    });
                }
                return;
            }

            // On Japanese devices a Japanese voice is preferred, with US English as fallback;
            // other devices use US English only. Values above 0 mean the country, or the country
            // and variant, is available; a language-only match (0) is not accepted.
            if (CommonUtil.isJa(this)) {
                if (this.textToSpeech.isLanguageAvailable(Locale.JAPAN) > 0) {
                    this.textToSpeech.setLanguage(Locale.JAPAN);
                    this.isEnableSpeech = true;
                } else if (this.textToSpeech.isLanguageAvailable(Locale.US) > 0) {
                    this.textToSpeech.setLanguage(Locale.US);
                    this.isEnableSpeech = true;
                }
            } else {
                if (this.textToSpeech.isLanguageAvailable(Locale.US) > 0) {
                    this.textToSpeech.setLanguage(Locale.US);
                    this.isEnableSpeech = true;
                }
            }
            // No usable voice was found: the engine and any speech schedule are dropped, and the
            // user is told by toast on the main thread.
            if (!this.isEnableSpeech) {
                this.textToSpeech.shutdown();
                this.textToSpeech = null;
                if (this.timeSpeechFuture != null) {
                    this.timeSpeechFuture.cancel(true);
                    this.timeSpeechFuture = null;
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    ToastUtil.showToast(this, "Time reading is not available.");
                });
                return;
            }

            // The speech usage follows the alarm's stream choice, so speech is heard on the same
            // volume path as the alarm sound.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(this.mAudioType != AudioManager.STREAM_ALARM ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            this.textToSpeech.setAudioAttributes(audioAttributes);
            this.textToSpeech.setSpeechRate(0.8f);
            this.textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    // Pauses the alarm while speaking and raises the stream one tenth of its
                    // maximum above the alarm level, capped at the maximum. For example, with a
                    // maximum of 15 and level 4, 1.5 + 6 = 7.5 rounds to 8, while the normal level
                    // is 6.
                    if (mMediaPlayer != null && mPlaying && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        isPauseByTts = true;

                        AudioManager audioManager =
                                (AudioManager) getSystemService(AUDIO_SERVICE);
                        if (m_defualt_vol == -1) {
                            m_defualt_vol = audioManager.getStreamVolume(mAudioType);
                        }

                        int alarmMaxVol = audioManager.getStreamMaxVolume(mAudioType);

                        float volF = alarmMaxVol / 10.0f;
                        volF = volF + volF * alarm.getSoundVolume();
                        int volInt = Math.round(volF);
                        if (volInt > alarmMaxVol) {
                            volInt = alarmMaxVol;
                        }
                        SoundUtil.setStreamVolume(getApplicationContext(), audioManager, mAudioType, volInt, 0);
                    }
                }

                @Override
                public void onDone(String s) {
                    restoreMediaPlayerState(alarm);
                }

                @Override
                public void onError(String s) {
                    restoreMediaPlayerState(alarm);
                }
            });

            // Replaces any earlier speech schedule, so only one spoken clock runs at a time.
            if (this.timeSpeechFuture != null) {
                this.timeSpeechFuture.cancel(true);
            }
            try {
                // Fixed delay: each utterance request starts 60 s after the previous run ended,
                // and the first comes 60 s after setup.
                this.timeSpeechFuture = timeSpeechService.scheduleWithFixedDelay(() -> {
                    synchronized (AlarmKlaxon.this) {
                        if (this.timeSpeechFuture != null) {
                            speechAlertClock();
                        }
                    }
                }, 60, 60, TimeUnit.SECONDS);
            } catch (RejectedExecutionException e) {
            }
        });

    }

    private void restoreMediaPlayerState(Alarm alarm) {
        try {
            if (mMediaPlayer != null) {
                // Acts only if speech paused the player. The stream is set back to the normal
                // level, using the same formula as setAlarmVolume, before playback resumes.
                // Exceptions are ignored, because the player may have been released in the
                // meantime.
                if (isPauseByTts) {
                    // 平常音に戻す
                    AudioManager audioManager =
                            (AudioManager) getSystemService(AUDIO_SERVICE);
                    int alarmMaxVol = audioManager.getStreamMaxVolume(mAudioType);
                    float volF = alarmMaxVol / 10.0f;
                    volF = volF * alarm.getSoundVolume();
                    int volInt = Math.round(volF);
                    SoundUtil.setStreamVolume(getApplicationContext(), audioManager, mAudioType, volInt, 0);

                    mMediaPlayer.start();
                    isPauseByTts = false;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void speechAlertClock() {
        // Speaks only while no call is active, judged by the last state the listeners recorded.
        if (this.textToSpeech != null && this.mInitialCallState == TelephonyManager.CALL_STATE_IDLE) {
            String clockString = null;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // The phrase follows the voice actually in use. A Japanese voice gets a 24-hour
            // "HH:mm" phrase; any other voice gets US English "h:mm a", for example "it is now
            // 7:05 AM.".
            if (Locale.JAPAN.equals(this.textToSpeech.getVoice().getLocale())) {
                DateFormat format = new SimpleDateFormat("HH:mm", Locale.JAPAN);
                clockString = "ただいま" + format.format(calendar.getTime()) + "です。";
            } else {
                DateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
                clockString = "it is now " +  format.format(calendar.getTime()) + ".";
            }

            // QUEUE_FLUSH drops any unfinished utterance. The utterance id makes the progress
            // listener pause and resume the alarm around the speech.
            this.textToSpeech.speak(clockString, TextToSpeech.QUEUE_FLUSH, null, "alarmKlaxon");
        }
    }



    /**
     * The API 31+ call listener, registered only when READ_PHONE_STATE is granted. When a call
     * ends it sets the gain to 1.0 rather than the ramp position mCurrVol used by the older
     * listener.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private class TelephonyCallbackListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {

        @Override
        public void onCallStateChanged(int state) {
            if (state != mInitialCallState) {
                // The user might already be in a call when the alarm fires.
                // When we register onCallStateChanged, we get the initial
                // in-call state of the device, but we only want to know when
                // the call state changes (not on state we already have). Once
                // we know the call state has changed, we lower our alert volume
                // so it doesn't disturb the call.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setVolume(1.0f, 1.0f);
                        }
                        break;
                    default:
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                        }
                        break;
                }
                mInitialCallState = state;
            }
        }
    }


}
