/*
 * Runs one sleep-tracking session as a foreground service, recording movement from the
 * accelerometer, optionally playing sleep-inducing sounds and firing a smart alarm. onStartCommand
 * treats a session as active when "tracking_start_date" in the "tracking_data_preference" file is
 * non-zero, and calls init once to start notification, snore recording, sound and sensor.
 * onSensorChanged keeps the peak filtered motion for each 10-second window and hands it to a
 * thread that appends it to the database. TRACKING_STOP leads to stopTracking, which saves a
 * TrackingData record before stopSelf. onDestroy undoes every registration and then clears the
 * preference file and the per-window table.
 */
package jp.co.evrerio.sleep.tracking;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.UserManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.SoundResource;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.top.daiwa.DaiwaCollabManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.CommonUtilKt;
import jp.co.evrerio.sleep.util.SleepMemoUtil;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;
import jp.co.evrerio.sleep.widget.TrackingWidgetProvider;

import org.joda.time.DateTime;

/**
 * The service is itself the accelerometer listener, so registerListener(this) and
 * unregisterListener(this) in setSensor, onSensorChanged, the stop branch and onDestroy all refer
 * to this instance.
 */
public class TrackingService extends Service implements SensorEventListener {

    final private int MAX_KEYGUARD_CHECKS = 10;
    private static final int MATRIX_SIZE = 16;

    private float[] accelerometerValues = new float[3]; // 加速度

    /**
     * Low-accuracy tolerance for onSensorChanged: the first 19 unreliable or low-accuracy events
     * in a row are dropped. The 20th sets the flag, and from then on low-accuracy events are
     * processed like good ones until a good reading clears both the flag and the count.
     */
    private boolean accuracyNGFlag;  // フラグ
    private int accuracyNGCount;    // 精度低の回数
    /**
     * Each fade step lowers the volume by 1 / (60000 / 500) = 1/120, about 0.0083, so the volume
     * reaches zero after about 120 steps, roughly 60 seconds.
     */
    private static final long FADE_OUT_DURATION_MS = 60 * 1000L; // フェードアウト時間: 60秒
    private static final long FADE_OUT_INTERVAL_MS = 500L;       // ステップ間隔: 500ms
    /**
     * Volatile because stop() clears it before taking the monitor, while the fade runnable reads
     * it inside the monitor to decide whether to keep going.
     */
    private volatile boolean mFadingOut = false;                 // フェードアウト中フラグ
    private final Handler mFadeOutHandler = new Handler();       // フェードアウト用Handler
    /**
     * Reset to 1.0 each time a fade begins; it is a MediaPlayer gain factor, not the system stream
     * volume.
     */
    private float mFadeCurrentVolume = 1.0f;                     // フェードアウト中の現在ボリューム
    /**
     * Set by init and cleared near the end of onDestroy. It makes init run at most once per
     * instance, and each early exit uses it to decide whether startForeground must still be called
     * before stopSelf.
     */
    private boolean init_flag;
    private SensorManager mSensorManager;
    private boolean mIsAccSensor;
    private AlarmManager mAlarmManager;
    private ServiceConnection mConnection;
    /**
     * Time of the previous processed sensor event. onSensorChanged subtracts it from the current
     * time to detect event intervals of 3 ms or less.
     */
    private long mSensorDistance;
    private SensorEventListener mMagneticFieldListener;
    private boolean mIsMagSensor;

    private Button view;

    /**
     * Low-pass state holding the gravity estimate for each axis. Subtracting it from the raw
     * sample leaves the motion part.
     */
    private float[] currentOrientationValues = {0.0f, 0.0f, 0.0f};
    private float[] inRotationMatrix = new float[MATRIX_SIZE];
    private float[] outR = new float[MATRIX_SIZE];
    private float[] rotationMatrix = new float[MATRIX_SIZE];
    private float[] orientationValues = new float[3];
    private float[] magneticValues = new float[3];
    private float[] accelerometerValues2 = new float[3];
    private boolean first_sensor_change;
    /**
     * Loaded from "tracking_start_date" in init and zero before that. This is why the threads,
     * stopTracking and onDestroy fall back to the preference when it is zero. The
     * OFFSET_TRACKING_START branch updates only the preference, not this field.
     */
    private long mStartTrackingTime; // 計測開始した時間
    private Alarm mSmartAlarm;
    /**
     * Row id returned by insertTrackingData in stopTracking. onDestroy adds it as "tracking_id" to
     * the TRACKING_SAVE_COMPLITE intent only when it is not -1, that is, only when a record was
     * saved.
     */
    private int saveTrackingId = -1;


    private SharedPreferences mTrackingSettingPreference;
    private SharedPreferences mTrackingDataPreference;
    /**
     * One editor shared by the receiver, the save and smart-check threads, and stopTracking. Most
     * writes use commit, so each value is on disk before the next step reads the preference back.
     */
    private SharedPreferences.Editor mTrackingDataPreferenceEditor;

    private PowerManager.WakeLock wl;
    private PowerManager.WakeLock dimWakeLock;

    /**
     * Index 0 to 3 into the sensor-delay table in setSensor, read from settings with default "1".
     * onSensorChanged raises it by one each time events arrive too fast, so it only moves toward
     * slower delays.
     */
    private int sensor_sensitivity;
    /**
     * MediaPlayer and SoundPool gain used while a call is active. stopWithFadeOut also uses it as
     * a ceiling.
     */
    private static final float IN_CALL_VOLUME = 0.125f;

    private TelephonyManager mTelephonyManager;
    TelephonyCallbackListener mTelephonyCallbackListener;
    /**
     * Last call state seen. Both call-state listeners act only when a new state differs from it,
     * and they store every state they receive.
     */
    private int mInitialCallState;
    private int mKeyguardRetryCount;
    private long mOffsetTime;
    /**
     * Call-state listener used below API 31, where onCreate registers it with
     * TelephonyManager.listen. TelephonyCallbackListener does the same work on API 31 and above.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // Comparing with the stored state avoids re-applying volumes when the same state is
            // reported twice. The volume is changed only while a sound is playing.
            if (state != mInitialCallState) {
                synchronized (TrackingService.this) {
                    if (mPlaying) {
                        if (mMediaPlayer != null) {
                            if (state != TelephonyManager.CALL_STATE_IDLE) {
                                mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                            } else {
                                mMediaPlayer.setVolume(1, 1);
                            }
                        }
                        if (soundPool_ != null) {
                            if (state != TelephonyManager.CALL_STATE_IDLE) {
                                soundPool_.stop(soundId_);
                                soundPool_.play(soundId_, IN_CALL_VOLUME, IN_CALL_VOLUME, 0, -1, 1f);
                            } else {
                                soundPool_.stop(soundId_);
                                soundPool_.play(soundId_, 1f, 1f, 0, -1, 1f);
                            }
                        }
                    }
                }
            }
            // Stored even when nothing is playing, so a later change is measured against the real
            // current state.
            mInitialCallState = state;
        }
    };

    /**
     * Static, so every instance of this class and its subclasses shares them. lock becomes true
     * once a TRACKING_STOP is being handled, and while it is true onStartCommand refuses work and
     * later TRACKING_STOP broadcasts return early. onCreate and onDestroy reset it. lockobj also
     * serializes onSensorChanged with the sensor unregistration in the stop branch.
     */
    public static Object lockobj = new Object();
    public static boolean lock = false;

    private final IBinder mBinder = new TrackingServiceBinder();
    private SleepDataDatabase mDb;
    private Thread stopThread;
    /**
     * Despite its name, this holds the largest short motion value seen in the current 10-second
     * window. It is saved and reset to 0 when the window closes.
     */
    private short sum_value = 0;
    /**
     * Music stream volume captured by the first play() before it changes the volume, with -1
     * meaning not captured yet. stop() restores it. It is never reset to -1, so the volume from
     * the first play stays the restore target.
     */
    private int m_defualt_vol = -1;

    private long start_turn_over_check_time;
    /**
     * Becomes true once the first window has been closed. Smart-alarm checks in onSensorChanged
     * wait for it, so they never run on a partial first window.
     */
    private boolean ori_first_flag;
    /**
     * mSensorDelayChangeTime is a 1200 ms cooldown after a sensor-delay change. mDelayZeroTime
     * marks the start of an unbroken run of intervals of 3 ms or less, and is 0 when no run is
     * active.
     */
    private long mSensorDelayChangeTime = 0;
    private long mDelayZeroTime = 0;
    /**
     * Set only once, at the first event. After a delay change clears first_sensor_change, more
     * than 5 s have already passed since this time, so the warm-up check passes on the next event.
     */
    private long mSensorStartTime = 0;
    /**
     * Non-null while a SmartCheckThread is pending or running. onSensorChanged starts a new one
     * only when this is null, and the thread sets it back to null on each of its exits.
     */
    private Thread mSmartCheckThread;
    private long start_smart_check_time;

    private SnoreRecordManager snoreRecordManager;

    private SoundPool soundPool_;
    private int soundId_;
    private boolean mPlaying;
    private MediaPlayer mMediaPlayer;

    /**
     * The playlist is mutable and shared with the MediaPlayer callbacks. Failing tracks are
     * removed from it, and the track number is moved back so that the next increment lands on the
     * same slot.
     */
    private List<String> mPlayListPathList;
    private int mPlayListTrackNo;
    private boolean[] mPlayListErrorArrays;
    private List<Short> mTrackingValueList;
    /**
     * Weak reference to the bound alarm activity, set by the binder's getService and cleared in
     * onUnbind, so the service does not keep the activity alive.
     */
    private WeakReference<AlarmAlertFullScreen> mWeakActivity;
    private boolean mDim;
    /**
     * True when this start came from a restore action (TRACKING_HACK or TRACKING_BOOT_HACK). It
     * keeps snore recording paused in init and stop, and is saved as auto_recovery on the record.
     */
    private boolean isHack;

    /**
     * Length of one motion window in milliseconds. stopTracking multiplies the stored window count
     * by it to get the minimum time the data covers.
     */
    public static final long ADD_VALUW_TIME = 10000L;
    /**
     * Minimum recording length in minutes, shown in the too-short message. The check in
     * stopTracking uses the same 10 minutes written out as 10 * 60 * 1000.
     */
    public static final int MAX_SLEEP_RECORD_TIME = 10; //分
    /**
     * At least one second must pass between smart-alarm checks started from onSensorChanged.
     */
    public static final long SMART_CHECK_TIME = 1000L;

    /**
     * Action strings for this app's broadcasts. Those sent from this class use setPackage, and the
     * receiver is registered as not exported.
     */
    public static final String TRACKING_START = "jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_STASRT";
    public static final String TRACKING_SAVE_START = "jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_SAVE_START";
    public static final String TRACKING_SAVE_COMPLITE = "jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_SAVE_COMPLITE";

    public static final String TRACKING_STOP = "jp.co.evrerio.deepsleep.pokemedi.tracking.STOP_TRACKING";
    public static final String TRACKING_BOOT_HACK = "jp.co.evrerio.deepsleep.pokemedi.tracking.BOOT_HACK_TRACKING";
    public static final String TRACKING_HACK = "jp.co.evrerio.deepsleep.pokemedi.tracking.HACK_TRACKING";
    public static final String TRACKING_PRE_HACK = "jp.co.evrerio.deepsleep.pokemedi.tracking.PRE_HACK_TRACKING";
    public static final String TRACKING_HACK_FINISH = "jp.co.evrerio.deepsleep.pokemedi.tracking.FINISH_HACK_TRACKING";
    public static final String SLEEP_ACTIVITY_BACK = "jp.co.evrerio.deepsleep.pokemedi.tracking.SLEEP_ACTIVITY_BACK";

    private static final String SLEEP_INDUCING_SOUND_STOP = "jp.co.evrerio.deepsleep.pokemedi.tracking.SLEEP_INDUCING_SOUND_STOP";
    public static final String OFFSET_TRACKING_START = "jp.co.evrerio.deepsleep.pokemedi.tracking.OFFSET_TRACKING_START";
    public static final String PRE_AUTO_TRACKING_START = "jp.co.evrerio.deepsleep.pokemedi.tracking.PRE_AUTO_TRACKING_START";
    public static final String AUTO_TRACKING_START = "jp.co.evrerio.deepsleep.pokemedi.tracking.AUTO_TRACKING_START";
    public static final String CANCEL_SMART_ALARM = "jp.co.evrerio.deepsleep.pokemedi.tracking.CANCEL_SMART_ALARM";

    /**
     * Start time of the current motion window. On first use it is restored from
     * "tracking_date_last_save_value_time", so windows keep their 10 s grid across a service
     * restart.
     */
    private long start_add_value_time;
    /**
     * Registered in onCreate for the actions listed there and unregistered in onDestroy. It runs
     * on the main thread, so its long save work is handed to stopTracking's thread.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //アラーム開始
                if (SLEEP_INDUCING_SOUND_STOP.equals(action)) {
                    // Lowers the sound gradually instead of cutting it off; see stopWithFadeOut.
                    stopWithFadeOut(); //  スムースにフェードアウト
                } else if (OFFSET_TRACKING_START.equals(action)) {
                    // Restarts the recorded start time at now and registers the accelerometer.
                    // setSensor will not register it a second time if it is already registered.
                    mTrackingDataPreferenceEditor.putLong("tracking_start_date", System.currentTimeMillis());
                    mTrackingDataPreferenceEditor.commit();
                    setSensor();
                } else if ("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_ALERT".equals(action)) {
                    stop();
                    synchronized (this) {
                        if (snoreRecordManager != null) {
                            snoreRecordManager.pauseRecord();
                        }
                    }
                    synchronized (TrackingService.this) {
                        mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
                        mTrackingDataPreferenceEditor.commit();
                        mSmartAlarm = null;
                    }
                    if (mTrackingDataPreference.getBoolean("auto_tracking", false)) {
                        stopSelf();
                    }
                } else if ("jp.co.evrerio.deepsleep.pokemedi.ALRM_SERVICE_STOP_ACTION".equals(action)) {
                synchronized (this) {
                    if (snoreRecordManager != null) {
                        snoreRecordManager.resumuRecord();
                    }
                }
            } else if (CANCEL_SMART_ALARM.equals(action)) {
                synchronized (TrackingService.this) {
                    mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
                    mTrackingDataPreferenceEditor.commit();
                    mSmartAlarm = null;
                }
                if (mTrackingDataPreference.getBoolean("auto_tracking", false)) {
                    stopSelf();
                }
            } else if (action != null && action.equals(TRACKING_STOP)) {

                // init never ran, so there is no session to save. startForeground is called before
                // stopSelf, as at every other early exit where init has not run.
                if (!init_flag) {
                    setStartForeground();
                    stopSelf();
                    return;
                }
                // init ran but no start date was stored, so the snore record is closed and the
                // service stops without saving.
                if (mStartTrackingTime == 0) {
                    if (snoreRecordManager != null) {
                        snoreRecordManager.endSleepDataRecord();
                    }
                    stopSelf();
                    return;
                }

                // Only the first TRACKING_STOP passes this guard. Sensors are unregistered while
                // holding lockobj, the same monitor onSensorChanged holds, so no sample is
                // half-processed when saving begins.
                synchronized (lockobj) {
                    if (lock) {
                        return;
                    }
                    lock = true;
                    if (mIsAccSensor) {
                        mSensorManager.unregisterListener(TrackingService.this);
                        mIsAccSensor = false;
                    }
                    if (mIsMagSensor && mMagneticFieldListener != null) {
                        mSensorManager.unregisterListener(mMagneticFieldListener);
                        mMagneticFieldListener = null;
                        mIsMagSensor = false;
                    }

                    stop();
                }
                // Tells the app that saving has begun before the save thread starts.
                Intent alarmIntent = new Intent(TRACKING_SAVE_START);
                alarmIntent.setPackage(getPackageName());
                sendBroadcast(alarmIntent);

                // Auto-tracking sessions are not saved as records; the service just stops, and
                // onDestroy clears the session data.
                if (!mTrackingDataPreference.getBoolean("auto_tracking", false)) {
                    stopTracking();
                } else {
                    stopSelf();
                }
            } else if (action.equals(AUTO_TRACKING_START)) {
                CommonUtil.firebaseAnalyticsLogByPreimum(TrackingService.this, "SmartAlarm");
                synchronized (TrackingService.this) {
                    mSmartAlarm = null;
                    // The Alarm arrives as marshalled Parcel bytes. After unmarshall the position
                    // is at the end of the data, so it must be reset to 0 before createFromParcel
                    // reads it. The Parcel is recycled once the Alarm is built.
                    byte[] alarmRaw = intent.getByteArrayExtra("intent.extra.alarm_raw");
                    if (alarmRaw != null) {
                        Parcel in = Parcel.obtain();
                        in.unmarshall(alarmRaw, 0, alarmRaw.length);
                        in.setDataPosition(0);
                        mSmartAlarm = Alarm.CREATOR.createFromParcel(in);
                        in.recycle();
                    }
                    // Persisting the flag and id lets init rebuild mSmartAlarm from
                    // SleepAlarmManager if the service is recreated.
                    if (mSmartAlarm != null) {
                        mTrackingDataPreferenceEditor.putBoolean("smart_alarm", true);
                        mTrackingDataPreferenceEditor.putInt("smart_alarm_id", mSmartAlarm.getId());
                        mTrackingDataPreferenceEditor.commit();
                    }

                    setSensor();
                }
            }
        }
    };

    /**
     * Saves the session on a background thread, then always ends in stopSelf. The record is saved
     * only when at least one window exists, the session lasted 10 minutes or more, and fewer than
     * 10 records already fall on the end date's day. Other outcomes show an error dialog, except
     * auto tracking, which stops silently.
     */
    public void stopTracking() {
        // The window count, which is also the next free row index, is read on the caller's thread
        // before the save thread starts.
        final long index = mTrackingDataPreference.getLong("tracking_data_index", 0);
        stopThread = new Thread() {
            @Override
            public void run() {
                SharedPreferences preferences = CommonUtil.getSharedPreferences(TrackingService.this, "AlarmClock");
                int snooze_id = preferences.getInt("snooze_id", -1);
                // A pending snooze is cleared by saving -1, -1 through SleepAlarmManager.
                if (snooze_id != -1) {
                    SleepAlarmManager.saveSnoozeAlert(TrackingService.this, -1, -1);
                }

                if (mTrackingDataPreference.getBoolean("auto_tracking", false)) {
                    if (snoreRecordManager != null) {
                        snoreRecordManager.endSleepDataRecord();
                    }
                    stopSelf();
                    return;
                }

                List<TrackingData> aList = new ArrayList<>();
                long start_date = mStartTrackingTime;
                if (start_date == 0) {
                    start_date = mTrackingDataPreference.getLong("tracking_start_date", 0);
                }
                int snooze_cnt = mTrackingDataPreference.getInt("snooze_count", 0);

                long alarm_time = mTrackingDataPreference.getLong("alarm_time", Long.MIN_VALUE);
                boolean wake_by_alarm = mTrackingDataPreference.getBoolean("wake_by_alarm", false);

                final long end_date = System.currentTimeMillis();
                final boolean sensorErrorFlag;
                if ((index != 0) && (end_date - start_date) >= 10 * 60 * 1000) {
                    CommonUtil.setTrackingEventLog(TrackingService.this, 1002);
                    long final_date = 0;

                    // Sessions are cut to 24 hours. For example, a start at 22:00 and a stop at
                    // 23:30 the next day is 25.5 h, so final_date becomes 22:00 the next day.
                    if ((end_date - start_date) > (24 * 60 * 60 * 1000)) {
                        final_date = start_date + (24 * 60 * 60 * 1000);
                        CommonUtil.DLog(TrackingService.this, "trackingService", "時間制限");
                    } else {
                        final_date = end_date;
                    }

                    // The saved windows must fit between start and end. Example: 400 windows need
                    // 400 × 10 s = 66 min 40 s. If only 60 minutes of wall time passed, start_date
                    // is moved back to final_date minus 4,000,000 ms.
                    if ((final_date > start_date) && (final_date - start_date >= index * ADD_VALUW_TIME)) {
                        CommonUtil.DLog(TrackingService.this, "trackingService", "トラッキング時刻正常");
                    } else {
                        start_date = final_date - (index * ADD_VALUW_TIME);
                        CommonUtil.DLog(TrackingService.this, "trackingService", "トラッキング時刻不正");
                    }

                    synchronized (SleepDataDatabase.lock_obj) {
                        SleepDataDatabase database = new SleepDataDatabase(TrackingService.this);
                        // Counts the records already stored for the local day containing
                        // final_date, from midnight to the next midnight.
                        final DateTime dateTime_start = new DateTime(final_date).withTimeAtStartOfDay();
                        List<TrackingData> list = database.getTrackingDataListRenge(dateTime_start.getMillis(), dateTime_start.plusDays(1).getMillis(), true, false);

                        int count = list.size();
                        database.close();
                        // With 10 or more records on that day, a limit message is posted and
                        // nothing is saved. The snore record is still closed.
                        if (count >= 10) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(getString(R.string.dialog_add_log_error4_msg));
                                }
                            });
                            if (snoreRecordManager != null) {
                                snoreRecordManager.endSleepDataRecord();
                            }
                            stopSelf();
                            return;
                        }
                    }

                    TrackingData trackingData = new TrackingData();
                    trackingData.setStartDate(start_date);
                    trackingData.setEndDate(final_date);

                    // endSleepDataRecord is called on every path; only here is its result kept, as
                    // the record's snore data.
                    if (snoreRecordManager != null) {
                        trackingData.snore = snoreRecordManager.endSleepDataRecord();
                    }

                    // The REM sensitivity is stored as a string with default "2". SmartCheckThread
                    // uses the same value as an index into CommonConsts.SMART_DEEP_SLEEP_VALUE.
                    int rem_sensitivitu = Integer.parseInt(mTrackingSettingPreference.getString(getString(R.string.setting_tracking_rem_sleep_sensitivity_key), "2"));
                    trackingData.setTrackingStartDate(start_date);
                    trackingData.setTrackingEndDate(final_date);
                    // Reads the per-window rows written by TrackingDataValueSaveThread, truncating
                    // the count to int.
                    trackingData.setAccelerometerValuesList(mDb.getRecordTrackingDataList((int) index));
                    trackingData.setSnooze_cnt(snooze_cnt);
                    trackingData.wake_by_alarm = wake_by_alarm;
                    trackingData.alarm_time = alarm_time == Long.MIN_VALUE ? null : alarm_time;
                    trackingData.setRem_slepp_sensitivity(rem_sensitivitu);

                    // Computed last because calcDeepSleepTime reads the record that the lines
                    // above have filled in.
                    trackingData.setDeep_sleep_time(CommonUtil.calcDeepSleepTime(trackingData, rem_sensitivitu));

                    SleepMemoUtil.Companion companion = SleepMemoUtil.Companion;
                    Set<String> set = companion.getSelectMemosForLogging(TrackingService.this);
                    if (set != null && set.size() > 0) {
                        trackingData.sleep_memo = new ArrayList<>(set);
                    }

                    trackingData.auto_recovery = isHack;

                    companion.clearSelectMemosForLogging(TrackingService.this);

                    // The flag was set in init when the stored auth expiry had not passed. The
                    // record is tagged with company_id "1" and the expiry is extended through
                    // extendAuthExpireDate.
                    if (mTrackingDataPreference.getBoolean(
                            "start_record_with_portal_launch_key",
                            false)) {
                        trackingData.company_id = "1";
                        DaiwaCollabManager.Companion.extendAuthExpireDate(TrackingService.this);
                    }

                    // The insert, the snore-file cleanup and the sync start all run under the
                    // database lock. saveTrackingId is read later by onDestroy.
                    synchronized (SleepDataDatabase.lock_obj) {
                        SleepDataDatabase database = new SleepDataDatabase(TrackingService.this);
                        saveTrackingId = database.insertTrackingData(trackingData);
                        database.close();
                        deleteOverKeepTermSnoreRecordData();

                        ((BaseApplication) getApplication()).startSyncService();
                    }

                    // Dialogs need the main thread, so they are posted through mHandler. Members
                    // get the message that also mentions background sync.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(
                                    getString(
                                            CommonUtil.isMember(TrackingService.this) ?
                                                    R.string.tracking_save_complete_and_background_sync_msg :
                                                    R.string.tracking_save_complete_msg
                                    )
                            );
                        }
                    });
                    // Counts at most one saved session per calendar day. nowCal is today's local
                    // midnight and the stored value is the midnight of the last counted day. Last
                    // counted yesterday: stored midnight is before today's, so the count goes up
                    // and today's midnight is stored. A second save the same day finds them equal
                    // and is not counted.
                    SharedPreferences shared = CommonUtil.getDefaultSharedPreferences(TrackingService.this);
                    Calendar nowCal = Calendar.getInstance();
                    nowCal.setTimeInMillis(System.currentTimeMillis());
                    nowCal.set(Calendar.HOUR_OF_DAY, 0);
                    nowCal.set(Calendar.MINUTE, 0);
                    nowCal.set(Calendar.SECOND, 0);
                    nowCal.set(Calendar.MILLISECOND, 0);
                    Calendar pastCal = Calendar.getInstance();
                    pastCal.setTimeInMillis(shared.getLong("last_tracking_data_record_date_key", 0));
                    if (pastCal.before(nowCal)) {
                        int count = shared.getInt("tracking_data_count_key", 0) + 1;
                        shared.edit().putInt("tracking_data_count_key", count).commit();
                        shared.edit().putLong("last_tracking_data_record_date_key", nowCal.getTimeInMillis()).commit();

                        // For users who are not premium, each counted day also moves the
                        // sound-gift progress forward, up to 7.
                        if (!CommonUtil.isBillingPremium(TrackingService.this)) {
                            int progressCount = SoundLibraryUtil.Companion.getSoundGiftProgressCount(TrackingService.this);
                            if (progressCount < 7) {
                                SoundLibraryUtil.Companion.setSoundGiftProgressCount(TrackingService.this, progressCount + 1);
                            }
                        }
                    }
                    mTrackingDataPreferenceEditor.putLong("tracking_start_date", 0).commit();
                    stopSelf();
                    return;
                }
                // Reached when the session is too short or has no windows. sensorErrorFlag picks
                // the message: 10 minutes or more with zero windows means the sensor recorded
                // nothing; anything else is reported as too short.
                CommonUtil.setTrackingEventLog(TrackingService.this, 1005);
                if (index == 0 && (end_date - start_date) >= 10 * 60 * 1000) {
                    sensorErrorFlag = true;
                } else {
                    sensorErrorFlag = false;
                }


                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(sensorErrorFlag ? getString(R.string.tracking_sensor_error_msg) : getString(R.string.tracking_short_error_msg, MAX_SLEEP_RECORD_TIME));
                    }
                });
                if (snoreRecordManager != null) {
                    snoreRecordManager.endSleepDataRecord();
                }
                stopSelf();
            }
        };
        stopThread.start();
    }

    /**
     * Each bind moves the service to the foreground. The ServiceConnection created here has empty
     * callbacks; onDestroy passes it to unbindService inside a try that catches
     * IllegalArgumentException.
     */
    @Override
    public IBinder onBind(Intent intent) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, final IBinder boundService) {
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        setStartForeground();
        return mBinder;
    }

    /**
     * Created with the no-argument constructor while the service is built on the main thread, so
     * runnables posted from the save thread, such as showDialog, run on the main looper.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * One short-lived thread per closed window, writing a single row. mIndex is the number of
     * windows skipped before it. With 12 windows stored and mIndex 2, the row goes to index 14 and
     * 15 is stored as the new count, leaving 12 and 13 without rows.
     */
    class TrackingDataValueSaveThread extends Thread {
        private short mValue;
        private long mIndex;

        public TrackingDataValueSaveThread(short value, long index) {
            mValue = value;
            mIndex = index;
        }

        @Override
        public void run() {

            // Holding the service monitor makes the read, insert and increment of
            // "tracking_data_index" atomic across these threads.
            synchronized (TrackingService.this) {
                long start_date = mStartTrackingTime;
                if (start_date == 0) {
                    start_date = mTrackingDataPreference.getLong("tracking_start_date", 0);
                }

                // With no start date anywhere, the window is dropped and the count is left
                // unchanged.
                if (start_date == 0) {
                    return;
                }
                final short value = mValue;
                long index = mTrackingDataPreference.getLong("tracking_data_index", 0) + mIndex;
                CommonUtil.DLog(TrackingService.this, "aaabbb", "tracking index:" + index);
                mDb.insertRecordTrackingData(index, value);
                index++;
                mTrackingDataPreferenceEditor.putLong("tracking_data_index", index);
                // Stores the window start so onSensorChanged can continue the same 10 s grid after
                // a restart.
                mTrackingDataPreferenceEditor.putLong("tracking_date_last_save_value_time", start_add_value_time);
                mTrackingDataPreferenceEditor.commit();
            }
        }
    }

    /**
     * Decides whether the smart alarm should ring now, based on the peak motion passed in. Each
     * exit clears mSmartCheckThread under the service monitor so a new check can start.
     */
    class SmartCheckThread extends Thread {
        private short mValue;

        public SmartCheckThread(short value) {
            mValue = value;
        }

        @Override
        public void run() {
            synchronized (TrackingService.this) {
                long start_date = mStartTrackingTime;
                if (start_date == 0) {
                    start_date = mTrackingDataPreference.getLong("tracking_start_date", 0);
                }

                if (start_date == 0) {
                    mSmartCheckThread = null;
                    return;
                }
                boolean isSmart = mTrackingDataPreference.getBoolean("smart_alarm", false);
                if (!isSmart) {
                    mSmartCheckThread = null;
                    return;
                }
                if (mSmartAlarm != null) {
                    long now_date = System.currentTimeMillis();
                    // The alarm time has passed without a trigger, so the smart alarm is disarmed.
                    if (mSmartAlarm.getTime() <= now_date) {
                        mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
                        mTrackingDataPreferenceEditor.commit();
                        mSmartAlarm = null;
                        if (mTrackingDataPreference.getBoolean("auto_tracking", false)) {
                            stopSelf();
                        }
                        mSmartCheckThread = null;
                        return;
                    }
                    int rem_sensitivitu = Integer.parseInt(mTrackingSettingPreference.getString(getString(R.string.setting_tracking_rem_sleep_sensitivity_key), "2"));
                    // Motion below the sensitivity threshold means keep waiting; the alarm stays
                    // armed for the next check.
                    if (mValue < CommonConsts.SMART_DEEP_SLEEP_VALUE[rem_sensitivitu]) {
                        mSmartCheckThread = null;
                        return;
                    }
                    // Stores the alarm id and time in the "AlarmClock" preferences before the
                    // alert broadcast is sent.
                    SharedPreferences pref = CommonUtil.getSharedPreferences(TrackingService.this, "AlarmClock");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("smart_alarm_id", mSmartAlarm.getId());
                    editor.putLong("smart_alarm_time", mSmartAlarm.getTime());
                    editor.commit();
                    Intent alarmIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_ALERT");
                    alarmIntent.setPackage(getPackageName());
                    Parcel out = Parcel.obtain();
                    mSmartAlarm.writeToParcel(out, 0);
                    out.setDataPosition(0);
                    alarmIntent.putExtra("intent.extra.alarm_raw", out.marshall());
                    out.recycle();
                    sendBroadcast(alarmIntent);
                }
                // After a trigger, the alarm is disarmed so it can fire only once.
                mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
                mTrackingDataPreferenceEditor.commit();
                mSmartAlarm = null;

                if (mTrackingDataPreference.getBoolean("auto_tracking", false)) {
                    stopSelf();
                }
                mSmartCheckThread = null;
            }
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        if (mWeakActivity != null) {
            mWeakActivity.clear();
            mWeakActivity = null;
        }
        return super.onUnbind(intent);
    }

    public class TrackingServiceBinder extends Binder {
        /**
         * Remembers the calling activity weakly before returning this service to it.
         */
        public TrackingService getService(AlarmAlertFullScreen activity) {
            mWeakActivity = new WeakReference<AlarmAlertFullScreen>(activity);
            return TrackingService.this;
        }
    }

    public boolean isAutoSleep() {
        return mTrackingDataPreference.getBoolean("auto_tracking", false);
    }

    /**
     * Below API 31 this always returns true. From 31 on it checks the runtime READ_PHONE_STATE
     * permission, which guards each getCallState call and the telephony callback registration.
     */
    private boolean isReadPhoneStateGranted() {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }

        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Sets up everything needed before any start command: it clears the static lock for the new
     * instance, registers the call-state listener for the API level, acquires the CPU wake lock,
     * registers the receiver, and opens the database. The accelerometer is registered later, by
     * init or the receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        lock = false;

        service
                = Executors.newSingleThreadScheduledExecutor();
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mTelephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= 31) {
            if (isReadPhoneStateGranted()) {
                mTelephonyCallbackListener = new TelephonyCallbackListener();
                mTelephonyManager.registerTelephonyCallback(this.getMainExecutor(), mTelephonyCallbackListener);
            }
        } else {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        mTrackingDataPreference = CommonUtil.getSharedPreferences(this, "tracking_data_preference");
        mTrackingDataPreferenceEditor = mTrackingDataPreference.edit();
        WakeLockUtil.acquireCpuWakeLock(this);

        mTrackingSettingPreference = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
        IntentFilter filter = new IntentFilter();
        filter.addAction(SLEEP_INDUCING_SOUND_STOP);
        filter.addAction("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_ALERT");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(SLEEP_ACTIVITY_BACK);
        filter.addAction(OFFSET_TRACKING_START);
        filter.addAction(CANCEL_SMART_ALARM);
        filter.addAction("jp.co.evrerio.deepsleep.pokemedi.ALRM_SERVICE_STOP_ACTION");
        filter.addAction(TRACKING_STOP);
        filter.addAction(AUTO_TRACKING_START);
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app, which this class targets with
        // setPackage, reach mReceiver.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The sensitivity is stored as a string with default "1", which gives SENSOR_DELAY_GAME in
        // setSensor.
        sensor_sensitivity = Integer.parseInt(mTrackingSettingPreference.getString(getString(R.string.setting_common_alarm_tracking_sensitivity_key), "1"));

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mDb = new SleepDataDatabase(this);


    }

    /**
     * Begins the session once per instance: foreground notification and widget refresh, a hold on
     * the next alarm broadcast, optional silent mode, smart-alarm restore, snore recording and
     * timed sleep sound for manual sessions, and then the accelerometer.
     */
    private void init() {
        init_flag = true;
        mTrackingValueList = (List<Short>) Collections.synchronizedList(new ArrayList<Short>());
        if (isReadPhoneStateGranted()) {
            mInitialCallState = mTelephonyManager.getCallState();
        }
        mStartTrackingTime = mTrackingDataPreference.getLong("tracking_start_date", 0);




        setStartForeground();
        TrackingWidgetProvider.reloadWidget(this);


        SleepAlarmManager.cancelNextAlarmSetBoradCaset(TrackingService.this);

        // サイレントモード
        if (mTrackingSettingPreference.getString(getString(R.string.setting_common_alarm_auto_mute_key), "0").equals("1")) {
            // Auto mute switches a normal ringer to vibrate only with notification-policy access.
            // "silent" is recorded either way, and onDestroy restores the normal ringer only when
            // that access is present.
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
                mTrackingDataPreferenceEditor.putBoolean("silent", true);
            }
        }
        mTrackingDataPreferenceEditor.commit();

        // After a service restart, only the alarm id survives in preferences, so the Alarm object
        // is reloaded from SleepAlarmManager.
        if (mTrackingDataPreference.getBoolean("smart_alarm", false)) {
            if (mSmartAlarm == null) {
                int alarmid = mTrackingDataPreference.getInt("smart_alarm_id", -1);
                if (alarmid != -1) {
                    Alarm alarm = SleepAlarmManager.getAlarm(this, alarmid);
                    if (alarm != null) {
                        mSmartAlarm = alarm;
                    }
                }
            }
        }

        if (!mTrackingDataPreference.getBoolean("auto_tracking", false)) {
            // 自動計測以外


            snoreRecordManager = new SnoreRecordManager(this);
            // Recording starts from the session's start time, and a restored session pauses it at
            // once.
            snoreRecordManager.startRecord(mStartTrackingTime);
            if (isHack) {
                snoreRecordManager.pauseRecord();
            }

            // ポータルアプリから起動 認証期限内
            SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(TrackingService.this);
            long authExpireDate = pref.getLong("preference_auth_expire_date_key", 0);
            if (authExpireDate != 0 && authExpireDate >= CommonUtil.getCurrentTimeMillisDefaultSystemTime(TrackingService.this)) {
                mTrackingDataPreferenceEditor.putBoolean("start_record_with_portal_launch_key", true).apply();
            }

            // The sleep sound plays only while inside its auto-stop window. Example: start 23:00
            // with the default 30 minutes gives an end of 23:30. At 23:10 the stop is scheduled 20
            // minutes out and play starts. After a restore at 23:40, no sound plays.
            int limit = Integer.parseInt(mTrackingSettingPreference.getString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), "30"));

            Calendar now = Calendar.getInstance();
            now.add(Calendar.SECOND, 1);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(mStartTrackingTime);
            end.add(Calendar.MINUTE, limit);

            if (end.after(now)) {
                if (mTrackingSettingPreference.getBoolean(getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false)) {
                    // Sound is started only after the user has unlocked the device.
                    if (UserManagerCompat.isUserUnlocked(this)) {
                        CommonUtil.firebaseAnalyticsLogByPreimum(this, "SleepSound");

                        soundStopfuture = service.schedule(new Runnable() {
                            @Override
                            public void run() {
                                stopWithFadeOut(); // スムースにフェードアウト
                            }
                        }, end.getTimeInMillis() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                        play();
                    }
                }
            }
            setSensor();
        } else {
            setSensor();
        }


        // Requests a garbage collection five seconds after startup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        }, 5000);

    }

    /**
     * Handle for the scheduled auto-stop of the sleep sound. onDestroy cancels it before shutting
     * the executor down.
     */
    private ScheduledFuture<?> soundStopfuture;
    private ScheduledExecutorService service;

    /**
     * Called at init, bind and every early exit. The fixed notification id means repeated calls
     * replace one notification. From API 34 a service type must be passed: media playback for
     * SmartAlarmTrackingService, microphone otherwise.
     */
    private void setStartForeground() {
        final boolean autoTracking = mTrackingDataPreference.getBoolean("auto_tracking", false);

        PendingIntent pending = CommonUtil.getLaunchPendingIntent(this, 0);

        int tickerTextId = autoTracking ? R.string.notification_auto_tracking_start_ticker : R.string.notification_tracking_ticker;
        int titleId = autoTracking ? R.string.notification_auto_tracking_title : R.string.notification_tracking_title;

        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(2147483446,
                    CommonUtil.getNotification(getApplicationContext(), pending, "channel_status4", R.drawable.moon_small,
                            getString(titleId), getString(R.string.notification_tracking_msg), getString(tickerTextId), 0, false, true),
                    this instanceof SmartAlarmTrackingService ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK : ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(2147483446,
                    CommonUtil.getNotification(getApplicationContext(), pending, "channel_status4", R.drawable.moon_small,
                            getString(titleId), getString(R.string.notification_tracking_msg), getString(tickerTextId), 0, false, true));

        }
    }

    /**
     * Maps sensor_sensitivity to a sampling delay: 0 FASTEST, 1 GAME, 2 UI, 3 NORMAL, any other
     * GAME. It registers only the first accelerometer found, and mIsAccSensor keeps repeated calls
     * from registering twice.
     */
    private void setSensor() {
        synchronized (this) {
            List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

            int sensitivitu = SensorManager.SENSOR_DELAY_FASTEST;
            switch (sensor_sensitivity) {
                case 0:
                    // ユーザ低
                    sensitivitu = SensorManager.SENSOR_DELAY_FASTEST;
                    break;
                case 1:
                    // ユーザ中
                    sensitivitu = SensorManager.SENSOR_DELAY_GAME;
                    break;
                case 2:
                    // ユーザ高
                    sensitivitu = SensorManager.SENSOR_DELAY_UI;
                    break;
                case 3:
                    // ユーザ高
                    sensitivitu = SensorManager.SENSOR_DELAY_NORMAL;
                    break;
                default:
                    sensitivitu = SensorManager.SENSOR_DELAY_GAME;
                    break;
            }
            for (Sensor deviceSensor : deviceSensors) {
                switch (deviceSensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        if (!mIsAccSensor) {
                            mSensorManager.registerListener(this, deviceSensor, sensitivitu);
                            mIsAccSensor = true;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Every path returns START_NOT_STICKY. A set lock means a save is running, so the command is
     * refused.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lock) {
            if (!init_flag) {
                setStartForeground();
            }
            return START_NOT_STICKY;
        }
        long start_tracking_time = mStartTrackingTime;

        CommonUtil.DLog(this, "aaabbb", "tracking service: " + (this instanceof SmartAlarmTrackingService ? "SmartAlarmTrackingService" : "TrackingService"));
        // The field is still zero before init, so this block runs on a fresh instance.
        if (start_tracking_time == 0) {
            String action = intent.getAction();
            // Restore after the process was killed: the restore count grows on each attempt. The
            // 50th attempt on an instance that was not yet started gives up and stops.
            if (action != null && (action.equals(TRACKING_HACK) || action.equals(TRACKING_BOOT_HACK))) {
                int count = mTrackingDataPreference.getInt("tracking_restore", 0) + 1;
                CommonUtil.DLog(TrackingService.this, "aaabbb", "restoreCount: " + count);
                mTrackingDataPreference.edit().putInt("tracking_restore", count).apply();
                if (!init_flag && count == 50) {
                    CommonUtil.setTrackingEventLog(this, 1006);
                    setStartForeground();
                    stopSelf();
                    return START_NOT_STICKY;
                }
                isHack = true;

                final TrackingData.TrackingReturnLog trackingReturnLog = new TrackingData.TrackingReturnLog();
                // The gap to log runs from the last recorded window, or the start date if none, to
                // now.
                trackingReturnLog.start_date = mTrackingDataPreference.getLong("tracking_last_value_record_date", 0);
                if (trackingReturnLog.start_date == 0) {
                    trackingReturnLog.start_date = mTrackingDataPreference.getLong("tracking_start_date", 0);
                }
                trackingReturnLog.end_date = System.currentTimeMillis();
                CommonUtil.setTrackingEventLog(this, trackingReturnLog.start_date, 1003);
                CommonUtil.setTrackingEventLog(this, trackingReturnLog.end_date, 1004);
                Intent newintent = null;
                // Once the user is unlocked, the main activity named by the "launchtag" meta-data
                // is launched and the full-screen alarm activity is placed above it. Otherwise
                // only the alarm activity starts.
                if (UserManagerCompat.isUserUnlocked(this)) {
                    String launchTag = (String) CommonUtil.getMetaData(getApplicationContext(), "launchtag");
                    newintent = new Intent();
                    newintent.putExtra("hack", true);
                    newintent.setClassName(getPackageName(), launchTag);
                    newintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                Intent alarmIntent = new Intent(this, AlarmAlertFullScreen.class);
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
                alarmIntent.putExtra("hack", true);


                try {
                    if (newintent != null) {
                        Intent[] intentList = {newintent, alarmIntent};
                        startActivities(intentList);
                    } else {
                        startActivity(alarmIntent);
                    }
                } catch (NullPointerException e) {
                }

            }
            start_tracking_time =
                    mTrackingDataPreference.getLong("tracking_start_date", 0);
        }

        // A null intent, as on a system restart, continues only when a session start date exists.
        String action;
        if (intent == null) {
            if (start_tracking_time == 0) {
                if (!init_flag) {
                    setStartForeground();
                }
                stopSelf();
                return START_NOT_STICKY;
            }
            action = null;
        } else {
            action = intent.getAction();
        }
        // Starts an auto-tracking session tied to a smart alarm.
        if (action != null && action.equals("jp.co.evrerio.deepsleep.pokemedi.tracking.AUTO_TRACKING_ONLY_START")) {
            CommonUtil.firebaseAnalyticsLogByPreimum(this, "SmartAlarm");

            // A new auto session starts when there is no start date or this instance has not run
            // init yet. In that case the start date is reset to now, auto_tracking is set, and
            // TRACKING_START is broadcast.
            if ((start_tracking_time == 0) || (!init_flag)) {
                start_tracking_time = System.currentTimeMillis();
                mTrackingDataPreferenceEditor.putLong("tracking_start_date", start_tracking_time);
                mTrackingDataPreferenceEditor.putBoolean("auto_tracking", true);
                mTrackingDataPreferenceEditor.commit();
                Intent alarmIntent = new Intent(TRACKING_START);
                alarmIntent.setPackage(getPackageName());
                sendBroadcast(alarmIntent);

                ToastUtil.showToast(TrackingService.this, R.string.toast_auto_tracking_start_msg);
            }

            synchronized (this) {
                mSmartAlarm = null;
                byte[] alarmRaw = intent.getByteArrayExtra("intent.extra.alarm_raw");
                if (alarmRaw != null) {
                    Parcel in = Parcel.obtain();
                    in.unmarshall(alarmRaw, 0, alarmRaw.length);
                    in.setDataPosition(0);
                    mSmartAlarm = Alarm.CREATOR.createFromParcel(in);
                    in.recycle();
                }
                if (mSmartAlarm != null) {
                    mTrackingDataPreferenceEditor.putBoolean("smart_alarm", true);
                    mTrackingDataPreferenceEditor.putInt("smart_alarm_id", mSmartAlarm.getId());
                    mTrackingDataPreferenceEditor.commit();
                }

                setSensor();
            }
        }
        // Still no start date: nothing to track, so stop.
        if (start_tracking_time == 0) {
            //既に計測してない場合落ちる
            if (!init_flag) {
                setStartForeground();
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!init_flag) {
            init();
        }


        // Each accepted command pushes the restore alarm 90 s into the future, so it fires only if
        // the service stops receiving commands.
        setRestartTrackingAlarm(this, mAlarmManager);
        return START_NOT_STICKY;
    }

    /**
     * Arms a one-shot exact alarm that broadcasts TRACKING_PRE_HACK after 1.5 × 60 × 1000 = 90,000
     * ms, even in idle mode. Request code 33 matches the cancel in onDestroy. Cancelling first
     * means at most one pending restore exists.
     */
    public static void setRestartTrackingAlarm(Context context, AlarmManager am) {
        CommonUtil.DLog(context, "TrackingService", "setRestartTrackingAlarm");
        Intent newintent = new Intent(TRACKING_PRE_HACK);
        newintent.setPackage(context.getPackageName());
        long restoreTime = System.currentTimeMillis() + (int) (1.5 * 60 * 1000);
        PendingIntent sender = PendingIntent.getBroadcast(context, 33, newintent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);
        CommonUtil.setExactAndAllowWhileIdleAlarm(am, AlarmManager.RTC_WAKEUP, restoreTime, sender);
    }

    private void createOverLayLayout() {
        if (!Settings.canDrawOverlays(this)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        float density = getResources().getDisplayMetrics().density;
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = 0;
        params.y = 0;

        params.width = 10;
        params.height = 10;
        view = new Button(this);
        view.setBackgroundColor(Color.parseColor("#10000000"));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        wm.addView(view, params);
    }


    /**
     * Floors the degree value, so 1.0 rad (57.3°) gives 57 and -0.5 rad (-28.6°) gives -29.
     */
    int radianToDegree(float rad) {
        return (int) Math.floor(Math.toDegrees(rad));
    }


    /**
     * Accuracy is read from each event in onSensorChanged instead.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Turns raw samples into one peak value per 10 s window, and drops to a slower sensor delay
     * when events come too fast.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Holds the same monitor as the TRACKING_STOP branch, so unregistration and sample
        // processing never overlap.
        synchronized (lockobj) {
            long now = System.currentTimeMillis();
            // Measured before mSensorDistance is updated, so this is the gap since the previous
            // processed event.
            long distance = now - mSensorDistance;

            if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                if (!accuracyNGFlag) {
                    accuracyNGCount++;
                    if (accuracyNGCount < 20) {
                        return;
                    }
                    accuracyNGFlag = true;
                }
            } else {
                accuracyNGFlag = false;
                accuracyNGCount = 0;
            }

            // Drops events still queued after the listener was marked unregistered.
            if (!mIsAccSensor) {
                return;
            }

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // The clone keeps a private copy of the event's array, which is then
                    // overwritten with the filtered motion.
                    accelerometerValues = event.values.clone();
                    break;
                default:
                    accelerometerValues = null;
                    break;
            }

            if (accelerometerValues == null) {
                mSensorDistance = System.currentTimeMillis();
                return;
            }

            // ローパスフィルタで重力成分を求め、その差分を動きとする
            currentOrientationValues[0] = (event.values[0] * 0.1f + currentOrientationValues[0] * 0.9f);
            currentOrientationValues[1] = (event.values[1] * 0.1f + currentOrientationValues[1] * 0.9f);
            currentOrientationValues[2] = (event.values[2] * 0.1f + currentOrientationValues[2] * 0.9f);

            accelerometerValues[0] = event.values[0] - currentOrientationValues[0];
            accelerometerValues[1] = event.values[1] - currentOrientationValues[1];
            accelerometerValues[2] = event.values[2] - currentOrientationValues[2];


            // The first 5 s after the first event are discarded while the filter settles.
            if (!first_sensor_change) {
                if (mSensorStartTime == 0) {
                    mSensorStartTime = System.currentTimeMillis();
                    start_turn_over_check_time = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - mSensorStartTime < 5000) {
                    return;
                }
                first_sensor_change = true;
                mSensorDistance = now;
            }


            // If events keep arriving 3 ms or less apart for a full second, the sensor is
            // re-registered one delay step slower, up to NORMAL (3). Example: FASTEST at about 1
            // ms for one second switches to GAME. The 1200 ms cooldown lets the new rate take
            // effect before the next check.
            if (distance <= 3 && now > mSensorDelayChangeTime && sensor_sensitivity < 3) {
                if (mDelayZeroTime == 0) {
                    mDelayZeroTime = now;
                }
                if (now >= (mDelayZeroTime + 1000)) {
                    mDelayZeroTime = 0;
                    synchronized (lockobj) {
                        if (!lock && mIsAccSensor) {
                            mSensorManager.unregisterListener(this);
                            mIsAccSensor = false;
                            ++sensor_sensitivity;
                            setSensor();
                            first_sensor_change = false;
                            mSensorDistance = System.currentTimeMillis();
                            mSensorDelayChangeTime = mSensorDistance + 1200;
                            return;
                        }
                    }
                }
            } else {
                mDelayZeroTime = 0;
            }


            // Motion size is the vector length × 1000. Example: 0.05 gives 50. With a calibration
            // of 3000 it becomes 50 × 1500 / 3000 = 25. The value is clamped to 32767 so the cast
            // to short cannot wrap.
            double accel_vector_size = Math.sqrt((float) ((Math.pow(accelerometerValues[0], 2.0)) + (Math.pow(accelerometerValues[1], 2.0)) + (Math.pow(accelerometerValues[2], 2.0))));

            int value = Math.round((float) accel_vector_size * 1000);

            int calibration_value = mTrackingSettingPreference.getInt("calibration_value_key", -1);
            if (calibration_value != -1) {
                value = (int) (((float) (value * 1500)) / ((float) calibration_value));
            }
            if (value > 32767) {
                value = 32767;
            }
            short short_value = (short) value;


            // Resumes from the last saved window start, or starts a new grid now if there is none.
            if (start_add_value_time == 0) {
                long start_date = mTrackingDataPreference.getLong("tracking_date_last_save_value_time", 0);
                start_add_value_time = (start_date <= 0) ? System.currentTimeMillis() : start_date;
            }
            long currntTime = System.currentTimeMillis();
            long time = currntTime - start_add_value_time;
            // Closes the finished window. Example: 35 s since its start gives count 3, so the
            // start moves forward 20 s plus 10 s to the current window, and the peak is saved with
            // offset 2, leaving two empty slots. Exactly one window (10–19 s) moves it 10 s and
            // saves with offset 0.
            if (time >= ADD_VALUW_TIME) {
                long count = (long) (time / ADD_VALUW_TIME);
                if (count > 1) {
                    start_add_value_time += (ADD_VALUW_TIME * (count - 1));
                    ori_first_flag = true;
                    CommonUtil.DLog(TrackingService.this, "aaabbb", "tracking count:" + count);
                } else {
                    count = 1;
                }

                start_add_value_time += ADD_VALUW_TIME;

                // Windows starting more than 24 h after the session start are no longer saved,
                // matching the 24 h cap in stopTracking.
                boolean full_time = (start_add_value_time - mStartTrackingTime) > (24 * 60 * 60 * 1000);
                if (!full_time) {
                    new TrackingDataValueSaveThread(sum_value, count - 1).start();
                }
                ori_first_flag = true;

                // The restore path in onStartCommand uses this time as the start of the gap.
                mTrackingDataPreferenceEditor.putLong("tracking_last_value_record_date", currntTime).apply();
                sum_value = 0;
            }

            // The current sample joins the new window only after the old one was saved and reset.
            if (sum_value < short_value) {
                sum_value = short_value;
            }


            // Once per second at most, and only with no check already running, the running peak of
            // the current window is passed to a SmartCheckThread.
            if (mSmartAlarm != null && ori_first_flag) {
                long now_time = currntTime;
                if ((now_time - start_smart_check_time) >= SMART_CHECK_TIME) {
                    start_smart_check_time = now_time;
                    if (mSmartCheckThread == null) {
                        mSmartCheckThread = new SmartCheckThread(sum_value);
                        mSmartCheckThread.start();
                    }
                }
            }
            mSensorDistance = System.currentTimeMillis();
        }
    }


    /**
     * Removes temporary files, then deletes snore recordings older than the kept number of days
     * (default "5"; -1 keeps everything). The database returns the rows it dropped, their files
     * are deleted from the "snoer" directory, and any subdirectory left empty is removed.
     */
    private void deleteOverKeepTermSnoreRecordData() {
        File file;
        int days = Integer.parseInt(mTrackingSettingPreference.getString("record_data_save_term_key", String.valueOf(5)));

        file = new File(getFilesDir(), "tmp");
        CommonUtil.dirDelete(file);

        if (days != -1) {
            List<SnoreData> deleteFileRecord = new SleepDataDatabase(this).deleteSnoreFileRecordOverKeepTerm(days);

            file = new File(getFilesDir(), "snoer");
            if (!file.exists()) {
                file.mkdir();
            }

            for (SnoreData d : deleteFileRecord) {
                File tmpFile = new File(file, d.path);
                if (tmpFile.exists()) {
                    if (tmpFile.delete()) {
                        CommonUtil.DLog(this, "", "complete delete file " + tmpFile);
                    } else {
                        CommonUtil.DLog(this, "", "faild delete file " + tmpFile);
                    }
                } else {
                    CommonUtil.DLog(this, "", "delete file not Exist");
                }
            }

            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    CommonUtil.DLog(this, "AlarmCommonSettingPreferenceFragment", "file:" + f);

                    if (f.isDirectory()) {
                        boolean delete = false;

                        File[] listFiles = f.listFiles();

                        if (listFiles == null || listFiles.length == 0) {
                            delete = f.delete();

                            CommonUtil.DLog(this, "AlarmCommonSettingPreferenceFragment", "delete directory:" + f + (delete ? "true" : "false"));
                        }
                    }

                }

            }
        }
    }

    /**
     * Tears the session down in order: unbind, receiver, call listener, pending alarms, sensors,
     * sound executor, playback, then airplane and ringer restore. It then erases all session data
     * and launches the app's main activity with the saved record id. Saving must finish before
     * this runs, because the preference file and the per-window table are cleared here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mConnection != null) {
            try {
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (view != null) {
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(view);
        }
        unregisterReceiver(mReceiver);

        if (Build.VERSION.SDK_INT >= 31) {
            if (isReadPhoneStateGranted()) {
                if (mTelephonyCallbackListener != null) {
                    mTelephonyManager.unregisterTelephonyCallback(mTelephonyCallbackListener);
                }
            }
        } else {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        long start_date = mStartTrackingTime;
        if (start_date == 0) {
            start_date = mTrackingDataPreference.getLong("tracking_start_date", 0);
        }

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(SLEEP_INDUCING_SOUND_STOP);
        alarmIntent.putExtra("start_time", start_date);
        PendingIntent sender = PendingIntent.getBroadcast(this, 51, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);

        alarmIntent = new Intent(TRACKING_PRE_HACK);
        alarmIntent.setPackage(getPackageName());
        sender = PendingIntent.getBroadcast(this, 33, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);

        alarmIntent = new Intent(OFFSET_TRACKING_START);
        sender = PendingIntent.getBroadcast(this, 8, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);

        if (mIsAccSensor) {
            mSensorManager.unregisterListener(this);
            mIsAccSensor = false;
        }
        if (mIsMagSensor && mMagneticFieldListener != null) {
            mSensorManager.unregisterListener(mMagneticFieldListener);
            mMagneticFieldListener = null;
            mIsMagSensor = false;
        }

        // The auto-stop task is cancelled without interrupting it, and the executor accepts no new
        // tasks afterward.
        synchronized (service) {
            if (soundStopfuture != null) {
                soundStopfuture.cancel(false);
            }
            service.shutdown();
        }

        // Stops playback and restores the music volume captured by play.
        stop();
        // When "airplane" was recorded and airplane mode is on, this tries to turn it off and
        // announce the change. A SecurityException from the broadcast is caught and printed.
        if (mTrackingDataPreference.getBoolean("airplane", false)) {
            try {
                int state = Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
                if (state == 1) {
                    Settings.System.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.AIRPLANE_MODE");
                        intent.putExtra("state", false);
                        sendBroadcast(intent);

                    } catch (SecurityException e) {
                        e.printStackTrace(); // 端末/システムによっては状態を変更できないので、セキュリティExceptionが発生します。
                    }
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Undoes init's vibrate switch only with notification-policy access, the same condition
        // init needed to make it.
        if (mTrackingDataPreference.getBoolean("silent", false)) {
            AudioManager am2 = (AudioManager) getSystemService(AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                am2.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        }

        // Clears the whole session preference file and the per-window table under the service
        // monitor, the same lock the save threads use.
        synchronized (this) {
            mTrackingDataPreferenceEditor.clear();
            mTrackingDataPreferenceEditor.commit();
            mDb.deleteRecordTrackingDataTable();
        }
        stopForeground(true);
        WakeLockUtil.releaseCpuLock();

        TrackingWidgetProvider.reloadWidget(this);

        init_flag = false;
        // Releases the static stop guard so a later session can be stopped.
        synchronized (lockobj) {
            if (lock) {
                lock = false;
            }
        }

        SleepAlarmManager.setNextAlarmSetBoradCaset(TrackingService.this);

        // Opens the main activity with TRACKING_SAVE_COMPLITE only after the user has unlocked the
        // device.
        if (UserManagerCompat.isUserUnlocked(this)) {
            String launchTag = (String) CommonUtil.getMetaData(getApplicationContext(), "launchtag");
            Intent intent = new Intent();
            intent.setAction(TRACKING_SAVE_COMPLITE);
            intent.setClassName(getPackageName(), launchTag);
            if (saveTrackingId != -1) {
                intent.putExtra("tracking_id", saveTrackingId);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * 音楽の再生を始める
     */
    private void play() {
        // 今までのインスタンスを開放しておく。
        stop();
        // Builds the playlist from the database. An empty list takes the single sound from the
        // older setting, which is then removed; if that setting is empty too, the sleep-sound
        // switch is turned off.
        mPlayListPathList = null;

        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(TrackingService.this);
            mPlayListPathList = db.getPlayList();

            if (mPlayListPathList.size() == 0) {
                String soundPath =
                        mTrackingSettingPreference.getString(getString(R.string.setting_tracking_sleep_inducing_sound_key), "");
                if (soundPath == null || soundPath.length() == 0) {
                    mTrackingSettingPreference
                            .edit()
                            .putBoolean(getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false)
                            .apply();
                } else {
                    db.insertPlayList(soundPath);
                    mPlayListPathList.add(soundPath);

                    SharedPreferences.Editor editor = mTrackingSettingPreference.edit();
                    editor.remove(getString(R.string.setting_tracking_sleep_inducing_sound_key));
                    editor.commit();
                }
            }
            db.close();
        }

        //all lock check
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(TrackingService.this);
        Set<String> purchased_set = pref.getStringSet("purchase_sound_key", null);
        if (purchased_set == null) {
            purchased_set = new HashSet<>();
        }

        // Without premium, the all-sounds purchase or a smart pass, downloaded sleep sounds are
        // filtered. Those no longer in the database are dropped, as are paid ones not gifted or
        // purchased under either their mp4 or mp3 name. Built-in and system sounds outside those
        // folders are kept.
        if (!CommonUtil.isBillingPremium(TrackingService.this) && !purchased_set.contains("jp.co.evrerio.deepsleep.pokemedi.lull_sound_all") && !CommonUtil.isSmartPass(this)) {
            GrowthHackDatabase growthHackDatabase = new GrowthHackDatabase(TrackingService.this);
            List<String> play_lull_sound_restore_list = growthHackDatabase.getPresentList(OriginalSoundData.SoundType.SLEEP_INC);

            SleepDataDatabase db = new SleepDataDatabase(TrackingService.this);

            for (Iterator<String> it = mPlayListPathList.iterator(); it.hasNext(); ) {
                String val = it.next();

                if (!(val.startsWith(Environment.getExternalStorageDirectory().getPath() + "/DeepSleepAlarm/" + OriginalSoundData.SoundType.SLEEP_INC.getPath()) ||
                        val.startsWith(getFilesDir().getAbsolutePath() + "/" + OriginalSoundData.SoundType.SLEEP_INC.getPath()))) {
                    //default and systemは対象外
                    continue;
                }

                String dbName;
                if (val.startsWith(getFilesDir().getAbsolutePath() + "/" + OriginalSoundData.SoundType.SLEEP_INC.getPath())) {
                    dbName = val.replace(getFilesDir().getAbsolutePath() + "/" + OriginalSoundData.SoundType.SLEEP_INC.getPath(), "");
                } else {
                    dbName = val.replace(Environment.getExternalStorageDirectory().getPath() + "/DeepSleepAlarm/" + OriginalSoundData.SoundType.SLEEP_INC.getPath(), "");
                }

                SoundResource downloadResource = db.getDownloadSoundResouce(dbName, OriginalSoundData.SoundType.SLEEP_INC);

                if (downloadResource == null) {
                    //音源消された
                    it.remove();
                } else if ((downloadResource.isPaid() && !play_lull_sound_restore_list.contains(dbName) &&
                        !play_lull_sound_restore_list.contains(CommonUtilKt.Companion.changeExtensionMp4AndMp3(dbName)) &&
                        !purchased_set.contains(dbName) && !purchased_set.contains(CommonUtilKt.Companion.changeExtensionMp4AndMp3(dbName)))) {
                    it.remove();
                }
            }
        }

        // If nothing is left to play, playback does not start and snore recording keeps running.
        if (mPlayListPathList.size() == 0) {
            return;
        }

        // Snore recording is paused while the sound plays; stop() resumes it.
        if (snoreRecordManager != null) {
            snoreRecordManager.pauseRecord();
        }


        mPlayListTrackNo = 0;
        mPlayListErrorArrays = new boolean[mPlayListPathList.size()];

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 前の音量を取得
        if (m_defualt_vol == -1) {
            m_defualt_vol = SoundUtil.getStreamMusicVolum(this, am);
        }

        // ボリュームを変更
        int volume = Integer.parseInt(mTrackingSettingPreference.getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), getString(R.string.setting_tracking_sleep_inducing_sound_volume_default)));
        // The setting is in tenths of the stream maximum. With a maximum of 15 and a setting of 6:
        // 15 / 10 × 6 = 9.0, rounded to 9.
        float popVolume = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10 * volume;
        int m_vol = Math.round(popVolume);
        SoundUtil.setStreamVolume(this, am, AudioManager.STREAM_MUSIC, m_vol, 0);

        synchronized (this) {
            mMediaPlayer = new MediaPlayer();
            // A track that fails while playing is removed and the track number stepped back, so
            // nextPlayListPlay moves to the track now in that slot.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    synchronized (TrackingService.this) {
                        if (mPlayListTrackNo >= 0) {
                            mPlayListPathList.remove(mPlayListTrackNo);
                            mPlayListTrackNo--;
                        }
                        nextPlayListPlay(mp);
                    }
                    return true;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (TrackingService.this) {
                        nextPlayListPlay(mp);// 再生が終わったら次の曲をプレイリストから読み込む
                    }
                }
            });
            if (isReadPhoneStateGranted() && mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
            }

            // Starting at -1 makes the first increment in nextPlayListPlay select track 0.
            mPlayListTrackNo = -1;
            mPlaying = true;
            if (mPlayListPathList.size() > 1 && mTrackingSettingPreference.getBoolean("sleep_sound_shuffle_key", false)) {
                Collections.shuffle(mPlayListPathList);
            }

            nextPlayListPlay(mMediaPlayer);
        }
    }

    /**
     * Loops until a track starts, the list is empty, or playback has stopped. A track that fails
     * to load is removed and the next one is tried in the same call.
     */
    public void nextPlayListPlay(MediaPlayer mp) {
        while (mPlaying) {
            // 今までのインスタンスを開放しておく。
            mp.reset();

            if (mPlayListPathList.size() == 0) {
                // 再生すべき音楽がなくなった
                break;
            }

            // Past the end, the list wraps to the start. When shuffling, it is reshuffled so the
            // track just played is not first. Example: after A, B, C ends on C, a shuffle to C, A,
            // B becomes A, B, C.
            mPlayListTrackNo++;
            if (mPlayListTrackNo == mPlayListPathList.size()) {
                mPlayListTrackNo = 0;

                if (mPlayListPathList.size() > 1 && mTrackingSettingPreference.getBoolean("sleep_sound_shuffle_key", false)) {
                    String nl = mPlayListPathList.get(mPlayListPathList.size() - 1);

                    Collections.shuffle(mPlayListPathList);

                    if (mPlayListPathList.get(0).equals(nl)) {
                        //重複してたら最後に
                        mPlayListPathList.remove(0);
                        mPlayListPathList.add(nl);
                    }
                }
            }
            String path = mPlayListPathList.get(mPlayListTrackNo);
            try {

                // The data source depends on the path prefix: app assets, files under the external
                // or internal app folders, content URIs, or a URI looked up from the path.
                if (path.startsWith("assets:")) {
                    path = path.replace("assets:", "");
                    AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd(path);
                    mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                } else if (((CommonUtil.canUseExternalStorage() && path.startsWith
                        (CommonUtil.getExternalStorageMountedPath().getPath() + "/DeepSleepAlarm/"))) || path.startsWith(getFilesDir().getAbsolutePath())) {
                    mMediaPlayer.setDataSource(path);

                    String id = new File(path).getName();
                    if (id.lastIndexOf('.') != -1) {
                        id = id.substring(0, id.lastIndexOf('.'));
                    }
                    // Files other than "s001" are logged to Firebase Analytics by name without
                    // extension.
                    if (!id.equals("s001")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        FirebaseAnalytics.getInstance(this).logEvent("play_lull_sound_resource", bundle);
                    }
                } else if (path.startsWith("content://")) {
                    Uri mediaUri = Uri.parse(path);
                    mMediaPlayer.setDataSource(this, mediaUri);
                } else {
                    Uri mediaUri;

                    // パスからURIに変換
                    mediaUri = SoundUtil.getSoundUriForPath(this, path);

                    if (mediaUri == null) {
                        mMediaPlayer.setDataSource(path);
                    } else {
                        mMediaPlayer.setDataSource(this, mediaUri);
                    }
                }
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                break;
            } catch (Exception ex) {
                ex.printStackTrace();

                // The removal steps the index back, so the next pass increments to the track that
                // moved into this slot.
                if (mPlayListTrackNo >= 0) {
                    mPlayListPathList.remove(mPlayListTrackNo);
                    mPlayListTrackNo--;
                } else {
                    break;
                }
            }
        }
    }


    /**
     * 音楽の再生をフェードアウトして停止する
     */
    private void stopWithFadeOut() {
        // Starts at most one fade and does nothing if no sound is playing.
        synchronized (this) {
            if (!mPlaying) return;           // 既にstop済み
            if (mFadingOut) return;          // 既にフェード中
            mFadingOut = true;
            mFadeCurrentVolume = 1.0f;
        }

        // Each step runs under the monitor and reposts itself 500 ms later after releasing it. It
        // returns without reposting once the volume reaches zero, playback has stopped, or stop()
        // has cleared mFadingOut.
        mFadeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (TrackingService.this) {
                    if (!mFadingOut) return;  // stop()が外部から呼ばれた場合

                    float step = 1.0f / ((float) FADE_OUT_DURATION_MS / (float) FADE_OUT_INTERVAL_MS);
                    mFadeCurrentVolume -= step;

                    // 完全にゼロ以下になったら終了
                    if (mFadeCurrentVolume <= 0f || !mPlaying) {
                        mFadingOut = false;
                        stop();
                        return;
                    }

                    // 着信中は IN_CALL_VOLUME を上限にする
                    float volume = mFadeCurrentVolume;
                    // During a call the fade never goes above the in-call level.
                    if (isReadPhoneStateGranted() && mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                        volume = Math.min(volume, IN_CALL_VOLUME);
                    }

                    if (mMediaPlayer != null) {
                        mMediaPlayer.setVolume(volume, volume);
                    }
                    if (soundPool_ != null) {
                        soundPool_.stop(soundId_);
                        soundPool_.play(soundId_, volume, volume, 0, -1, 1f);
                    }
                }
                // 次ステップをスケジュール
                mFadeOutHandler.postDelayed(this, FADE_OUT_INTERVAL_MS);
            }
        }, FADE_OUT_INTERVAL_MS);
    }

    /**
     * Cancels any fade first, even when nothing is playing. Snore recording resumes unless this is
     * a restored session. Players are released and the music volume restored only when something
     * was playing.
     */
    public void stop() {
        // フェードアウト中なら即時停止に切り替える
        mFadingOut = false;
        mFadeOutHandler.removeCallbacksAndMessages(null);

        synchronized (this) {
            if (snoreRecordManager != null && !isHack) {
                snoreRecordManager.resumuRecord();
            }

            if (!mPlaying) {
                // 音を鳴らしていないので関係なし
                return;
            }

            mPlaying = false;
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (soundPool_ != null) {
                soundPool_.release();
                soundPool_ = null;
            }

            if (m_defualt_vol != -1) {
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                SoundUtil.setStreamVolume(this, am, AudioManager.STREAM_MUSIC, m_defualt_vol, 0);
            }
        }
    }


    /**
     * Shows nothing without overlay permission. The overlay window type lets the dialog appear
     * from a service, and callers post it to the main thread through mHandler.
     */
    private void showDialog(String msg) {
        if (!Settings.canDrawOverlays(this)) {
            return;
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.TrackingAlertDialogTheme);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        layoutParams.windowAnimations = androidx.appcompat.R.style.Animation_AppCompat_Dialog;
        dialog.show();
    }

    /**
     * The API 31 and later version of mPhoneStateListener. It is registered with the main
     * executor, so it runs on the main thread like the older listener.
     */
    private class TelephonyCallbackListener extends TelephonyCallback
            implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            if (state != mInitialCallState) {
                synchronized (TrackingService.this) {
                    if (mPlaying) {
                        if (mMediaPlayer != null) {
                            if (state != TelephonyManager.CALL_STATE_IDLE) {
                                mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                            } else {
                                mMediaPlayer.setVolume(1, 1);
                            }
                        }
                        if (soundPool_ != null) {
                            if (state != TelephonyManager.CALL_STATE_IDLE) {
                                soundPool_.stop(soundId_);
                                soundPool_.play(soundId_, IN_CALL_VOLUME, IN_CALL_VOLUME, 0, -1, 1f);
                            } else {
                                soundPool_.stop(soundId_);
                                soundPool_.play(soundId_, 1f, 1f, 0, -1, 1f);
                            }
                        }
                    }
                }
            }
            mInitialCallState = state;
        }
    }
}
