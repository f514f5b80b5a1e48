/*
 * Records sleep motion from the accelerometer while running as a foreground service, optionally
 * plays a playlist of sleep sounds, and can fire a smart alarm before its set time. onStartCommand
 * starts or ends a session; a session exists while "tracking_start_date" in the
 * tracking_data_preference store is nonzero. init runs once per service instance to post the
 * ongoing notification, switch airplane and ringer mode, and schedule the sound auto-stop and
 * offset broadcasts before registering the sensor. onSensorChanged removes gravity, keeps the peak
 * magnitude of each 10-second window and hands it to TrackingDataValueSaveThread, which writes it
 * to the database at the index kept in preferences. stopTracking turns those records into one
 * saved TrackingData row, and onDestroy reverts flagged device changes and clears the session
 * store and the raw record table.
 */
package jp.co.evrerio.sleep.pokemedi.tracking;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.pokemedi.report.ReportDairyActivity;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetService;
import jp.co.evrerio.sleep.tracking.TrackingData;

public class TrackingService extends Service implements SensorEventListener {
	public static final String TRACKING_STOP = "jp.co.evrerio.sleep.pokemedi.tracking.STOP_TRACKING";
	public static final String TRACKING_START = "jp.co.evrerio.sleep.pokemedi.tracking.TRACKING_STASRT";
	public static final String TRACKING_SAVE_START = "jp.co.evrerio.sleep.pokemedi.tracking.TRACKING_SAVE_START";
	public static final String TRACKING_SAVE_COMPLITE = "jp.co.evrerio.sleep.pokemedi.tracking.TRACKING_SAVE_COMPLITE";
	public static final String SLEEP_ACTIVITY_BACK = "jp.co.evrerio.sleep.pokemedi.tracking.SLEEP_ACTIVITY_BACK";
	/**
	 * Private action, used only for the sound auto-stop alarm that init schedules and onDestroy
	 * cancels, each with request code 1.
	 */
	private static final String SLEEP_INDUCING_SOUND_STOP = "jp.co.evrerio.sleep.pokemedi.tracking.SLEEP_INDUCING_SOUND_STOP";
	public static final String OFFSET_TRACKING_START = "jp.co.evrerio.sleep.pokemedi.tracking.OFFSET_TRACKING_START";
	public static final String AUTO_TRACKING_START = "jp.co.evrerio.sleep.pokemedi.tracking.AUTO_TRACKING_START";
	public static final String CANCEL_SMART_ALARM = "jp.co.evrerio.sleep.pokemedi.tracking.CANCEL_SMART_ALARM";

	/**
	 * Set true in onStartCommand once a stop request is taken; while true, further start commands
	 * are ignored and the delayed SleepActivity launch does nothing. It is static, so onCreate and
	 * onDestroy reset it for each new instance.
	 */
	public static boolean lock = false;

	/**
	 * Monitor that guards lock together with sensor unregistering and the delayed SleepActivity
	 * launch, so a stop and a launch never interleave.
	 */
	public static Object lockobj = new Object();

	/**
	 * accelerometerValues receives each reading with gravity removed; currentOrientationValues
	 * holds the running low-pass gravity estimate, which starts at zero and is settled by the
	 * warm-up in onSensorChanged.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] currentOrientationValues = {0.0f, 0.0f, 0.0f};

	/**
	 * Length of one stored sample window (10 s); it is also the sensor warm-up length and the
	 * delay before SleepActivity is relaunched.
	 */
	public static final long ADD_VALUW_TIME = 10000L;

	/**
	 * Minimum gap between two smart-alarm checks, 1 s.
	 */
	public static final long SMART_CHECK_TIME = 1000L;

	private int soundId_;
	private SoundPool soundPool_;

	/**
	 * Handles the broadcasts registered in onCreate. A sound stop ends a lock session only when no
	 * smart alarm is armed; an offset start restarts the session clock and registers the sensor;
	 * an alarm alert or smart-alarm cancel clears the smart alarm and may end auto or lock
	 * sessions; screen off and SLEEP_ACTIVITY_BACK bring SleepActivity back to the front.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (SLEEP_INDUCING_SOUND_STOP.equals(action)) {
				stop();
				if(mTrackingDataPreference.getBoolean("tracking_lock", false) && !mTrackingDataPreference.getBoolean("smart_alarm", false)){
					stopSelf();
				}
			} else if (OFFSET_TRACKING_START.equals(action)) {
				// The session start is moved to the moment the offset ends, so stored data and the
				// reported duration begin after the delay rather than at the button press.
				mTrackingDataPreferenceEditor.putLong("tracking_start_date", System.currentTimeMillis());
				mTrackingDataPreferenceEditor.commit();
				setSensor();
			} else if ("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_ALERT".equals(action)) {
				stop();
				// Synchronized on the service, like SmartCheckThread, so that mSmartAlarm and the
				// "smart_alarm" flag always change together.
				synchronized (TrackingService.this) {
					mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
					mTrackingDataPreferenceEditor.commit();
					mSmartAlarm = null;
				}

				if(mTrackingDataPreference.getBoolean("auto_tracking", false) ||
						mTrackingDataPreference.getBoolean("tracking_lock", false)){
					stopSelf();
				}
			} else if(CANCEL_SMART_ALARM.equals(action)){
				synchronized (TrackingService.this) {
					mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
					mTrackingDataPreferenceEditor.commit();
					mSmartAlarm = null;
				}

				if(mTrackingDataPreference.getBoolean("auto_tracking", false) ||
						(!mPlaying && mTrackingDataPreference.getBoolean("tracking_lock", false)) ){
					stopSelf();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Screen off relaunches SleepActivity during normal tracking, and in a lock
				// session only when a smart alarm is armed.
				if(!mTrackingDataPreference.getBoolean("tracking_lock", false) ||
						mTrackingDataPreference.getBoolean("smart_alarm", false)){
					KeyguardManager km = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);

					handleScreenOff(km);
				}
			} else if (SLEEP_ACTIVITY_BACK.equals(action)) {
				scheduleStartSleepActivity();
			}
		}
	};
	
	/**
	 * Until this time (1.2 s after a sensor delay change) the too-fast check in onSensorChanged is
	 * skipped, so events queued at the old rate cannot trigger a second step.
	 */
	private long mSensorDelayChangeTime;

	/**
	 * Time of the first event after registration; the ADD_VALUW_TIME warm-up is counted from it.
	 */
	private long mSensorStartTime;

	/**
	 * Start of the current run of events spaced 3 ms or less apart; 0 when no run is in progress.
	 */
	private long mDelayZeroTime;

	/**
	 * True once init has run for this instance, so repeated start commands do not post the
	 * notification or register the sensor again.
	 */
	private boolean init_flag;

	/**
	 * Non-null while a smart check is running. onSensorChanged starts a new check only when it is
	 * null, and every exit path of SmartCheckThread sets it back to null.
	 */
	private Thread mSmartCheckThread;

	/**
	 * Largest magnitude seen in the current 10 s window, reset to 0 each time a window is flushed.
	 */
	private short sum_value = 0;
	/**
	 * Start of the current window. It is 0 until the first event after warm-up, and is then seeded
	 * from "tracking_date_last_save_value_time" so windows keep the same 10 s grid across
	 * restarts.
	 */
	private long start_add_value_time;
	private long start_smart_check_time;

	private SleepDataDatabase mDb;

	private AlarmManager mAlarmManager;
	private SensorManager mSensorManager;
	private TelephonyManager mTelephonyManager;
	private PowerManager.WakeLock dimWakeLock;

	/**
	 * User settings store "alarm_common_preference"; it is read here and never cleared by this
	 * service.
	 */
	private SharedPreferences mTrackingSettingPreference;

	/**
	 * Music-stream volume captured before the first play, and -1 until then; stop restores it.
	 */
	private int m_defualt_vol = -1;

	/**
	 * Values 0 to 3 map to the FASTEST, GAME, UI and NORMAL sensor delays in setSensor;
	 * onSensorChanged raises it by one when events arrive too fast.
	 */
	private int sensor_sensitivity;

	/**
	 * Per-session state store, cleared completely in onDestroy. Keys used include
	 * "tracking_start_date" (0 means no session), "tracking_data_index", "tracking_lock",
	 * "auto_tracking", "smart_alarm", "smart_alarm_id", "airplane" and "silent".
	 */
	private SharedPreferences mTrackingDataPreference;
	private SharedPreferences.Editor mTrackingDataPreferenceEditor;

	/**
	 * False during the warm-up after each sensor registration; events are dropped until it turns
	 * true.
	 */
	private boolean first_sensor_change = false;

	/**
	 * Wall-clock time when recording begins: the session start plus the offset setting in seconds.
	 */
	private long mOffsetTime;

	/**
	 * Alarm that may fire early on high motion; null when no smart alarm is armed.
	 */
	private Alarm mSmartAlarm;

	/**
	 * Set when the first window is flushed; smart checks wait for it, so no check runs on a
	 * partial first window.
	 */
	private boolean ori_first_flag;
	
	/**
	 * Time the previous event was processed, used to measure how closely events arrive.
	 */
	private long mSensorDistance;
	
	/**
	 * Whether the listener is registered; setSensor checks it so the accelerometer is registered
	 * at most once at a time.
	 */
	private boolean mIsAccSensor;

	public TrackingService() {
	}

	private static final int MAX_KEYGUARD_CHECKS = 10;

	/**
	 * Runs on the thread that created the service. It retries handleScreenOff after a delay, and
	 * stopTracking uses it to show its toast from a background thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleScreenOff((KeyguardManager) msg.obj);
		}
	};

	private int mKeyguardRetryCount;
	/**
	 * Compares the old count and then increments, so it returns true for the first ten calls.
	 */
	private boolean checkRetryCount() {
		return mKeyguardRetryCount++ < MAX_KEYGUARD_CHECKS;
	}

	/**
	 * Ducks a playing sleep sound to IN_CALL_VOLUME while a call is active and restores full
	 * volume at idle. Idle also schedules the SleepActivity relaunch, while a ringing or active
	 * call cancels any pending one. Repeats of the last seen state are ignored because
	 * mInitialCallState is updated after the check.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String ignored) {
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
								soundPool_.play(soundId_, IN_CALL_VOLUME, IN_CALL_VOLUME, 0, -1, 1.0F);
							} else {
								soundPool_.stop(soundId_);
								soundPool_.play(soundId_, 1.0F, 1.0F, 0, -1, 1.0F);
							}
						}
					}

					if (state == TelephonyManager.CALL_STATE_IDLE) {
						scheduleStartSleepActivity();
					}else{
						if(future != null){
							future.cancel(false);
						}
					}
				}
			}
			mInitialCallState = state;
		}
	};

	/**
	 * Does nothing when the setting_common_alarm_sleep_onoff_key setting is on. While the keyguard
	 * is not yet shown, it retries through mHandler every 500 ms; once the keyguard shows or the
	 * retry budget runs out, it wakes the screen and opens SleepActivity, or the launch intent if
	 * AlarmKlaxon is running.
	 */
	private void handleScreenOff(KeyguardManager km) {
		if(mTrackingSettingPreference.getBoolean(getString(R.string.setting_common_alarm_sleep_onoff_key), false))return;
		
		// Each retry uses two counts of the budget. From count 0 the retries post at counts 2, 4,
		// 6, 8 and 10, and at count 10 the else branch runs, so the launch comes after at most 5
		// retries, about 2.5 s.
		if (!km.inKeyguardRestrictedInputMode() &&  checkRetryCount()) {
			if (checkRetryCount()) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(0, km), 500);
			}
		} else {
			PowerManager pm = (PowerManager)
					getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at a dim level and ON_AFTER_RELEASE keeps
			// it on briefly, so the lock is held only around startActivity.
			dimWakeLock = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP |
					PowerManager.ON_AFTER_RELEASE |
					PowerManager.SCREEN_DIM_WAKE_LOCK, 
					getClass().getName());

			dimWakeLock.acquire();
			Intent wake_intent = null;
			if(!CommonUtil.isServiceRunning(this, AlarmKlaxon.class)) {
				wake_intent = new Intent(this, SleepActivity.class);
				wake_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}else{
				wake_intent  = CommonUtil.getLaunchIntent(this);
			}
			startActivity(wake_intent);
			dimWakeLock.release();
			// The launch is repeated 10 s later through the scheduler, in case the first activity
			// start is covered by the lock screen or another app.
			scheduleStartSleepActivity();
		}
	}

	/**
	 * A "tracking_data_index" of 0 means no window was ever stored, so the session is too short
	 * and is dropped with an error toast. Otherwise a background thread builds a TrackingData row
	 * from the raw records, inserts it, counts the day, schedules reuse notifications, opens the
	 * report and stops the service. onDestroy deletes the raw records, so they must be read before
	 * stopSelf.
	 */
	public void stopTracking() {
		final long index = mTrackingDataPreference.getLong("tracking_data_index", 0);
		if (index == 0) {
			Toast toast = Toast.makeText(this, R.string.tracking_short_error_msg, Toast.LENGTH_LONG);
			ToastUtil.setToast(toast);
			toast.show();
			stopSelf();
		} else {
			new Thread() {
				@Override
				public void run() {
					List<Short> list = new ArrayList<Short>();
					long start_date = mTrackingDataPreference.getLong("tracking_start_date", 0);
					int snooze_cnt= mTrackingDataPreference.getInt("snooze_count", 0);

					TrackingData tracking_data = new TrackingData();
					tracking_data.setStartDate(start_date);
					tracking_data.setEndDate(System.currentTimeMillis());
					
					int rem_slepp_sensitivity = Integer.parseInt(mTrackingSettingPreference.
							getString(getString(R.string.setting_tracking_rem_sleep_sensitivity_key) , "2"));
					tracking_data.setTrackingStartDate( start_date );
					tracking_data.setTrackingEndDate( System.currentTimeMillis() );
					tracking_data.setAccelerometerValuesList( mDb.getRecordTrackingDataList((int)index) );
					tracking_data.setSnooze_cnt( snooze_cnt );
					tracking_data.setRem_slepp_sensitivity(rem_slepp_sensitivity);
					// Deep sleep time is computed from the raw records with the same REM
					// sensitivity that is stored on the row.
					tracking_data.setDeep_sleep_time(CommonUtil.calcDeepSleepTime(tracking_data,rem_slepp_sensitivity));

					int id;
					// A separate database handle is opened and closed inside
					// SleepDataDatabase.lock_obj so the insert does not overlap other users of
					// that monitor, such as play.
					synchronized (SleepDataDatabase.lock_obj) {
						SleepDataDatabase db = new SleepDataDatabase(TrackingService.this);
						id = db.insertTrackingData(tracking_data);
						db.close();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(TrackingService.this, R.string.tracking_save_complete_msg, Toast.LENGTH_LONG);
							ToastUtil.setToast(toast);
							toast.show();
						}
					});
					SharedPreferences default_shared_preferences = PreferenceManager.getDefaultSharedPreferences(TrackingService.this);
					// Today's local midnight, used to count at most one saved session per calendar
					// day.
					Calendar today_cal = Calendar.getInstance();
					today_cal.setTimeInMillis(System.currentTimeMillis());
					today_cal.set(Calendar.HOUR_OF_DAY, 0);
					today_cal.set(Calendar.MINUTE, 0);
					today_cal.set(Calendar.SECOND, 0);
					today_cal.set(Calendar.MILLISECOND, 0);

					Calendar last_date_cal = Calendar.getInstance();
					last_date_cal.setTimeInMillis(default_shared_preferences.getLong("last_tracking_data_record_date_key", 0));
					// The stored last date is always a midnight. For example, a session saved
					// yesterday stored yesterday's midnight, so today's first save is counted; a
					// second save today finds a date equal to today's midnight, which is not
					// before it, and is skipped.
					if(last_date_cal.before(today_cal)){
						int cnt = default_shared_preferences.getInt("tracking_data_count_key", 0) + 1;
						default_shared_preferences.edit().putInt("tracking_data_count_key", cnt).commit();
						default_shared_preferences.edit().putLong("last_tracking_data_record_date_key", today_cal.getTimeInMillis()).commit();

						SharedPreferences common_setting_preference = getSharedPreferences(
								"alarm_common_preference", 0);
						if(common_setting_preference.getBoolean(getString(R.string.setting_common_alarm_notification_on_off_key), true)){
							NotificationReceiver.schedule3DaysReuseNotification(TrackingService.this, true);
							NotificationReceiver.scheduleWeekReuseNotification(TrackingService.this, true);
							
							// The tips notification is scheduled only while
							// "tips_reuse_notification_date_key" is still 0.
							if(default_shared_preferences.getLong("tips_reuse_notification_date_key", 0 ) == 0){
								NotificationReceiver.scheduleTipsReuseNotification(TrackingService.this, true);
							}
						}
					}
					// An id of -1 from insertTrackingData means no row was stored, so no report is
					// opened.
					if (id != -1) {
						Intent report_intent = new Intent(TrackingService.this, ReportDairyActivity.class);
						report_intent.putExtra("tracking_id", id);
						report_intent.putExtra("tracking_save_comp", true);
						report_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(report_intent);
					}
					// Zeroing the start date makes any late TrackingDataValueSaveThread or
					// SmartCheckThread return without acting before onDestroy clears the store.
					mTrackingDataPreferenceEditor.putLong("tracking_start_date", 0L).commit();
					
					stopSelf();
				};
			}.start();

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * Sets up the scheduler, call listener, preference stores, CPU wake lock, broadcast receiver
	 * and sensor manager. The sensor itself is registered later, by init or by the offset
	 * broadcast.
	 */
	@Override
	public void onCreate(){
		super.onCreate();

		// Clears a lock left set by an earlier instance, so start commands to this one are not
		// ignored.
		lock = false;
		
		// A single-thread scheduler used only for the delayed SleepActivity launch; onDestroy
		// shuts it down.
		service = Executors
				.newSingleThreadScheduledExecutor();
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mTrackingDataPreference = getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE);
		mTrackingDataPreferenceEditor = mTrackingDataPreference.edit();

		// Keeps the CPU running with the screen off so sensor events keep arriving; it is released
		// in onDestroy.
		WakeLockUtil.acquireCpuWakeLock(this);
		

		mTrackingSettingPreference = getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(SLEEP_INDUCING_SOUND_STOP);
		filter.addAction("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_ALERT");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		
		filter.addAction(SLEEP_ACTIVITY_BACK);
		filter.addAction(TrackingService.OFFSET_TRACKING_START);
		filter.addAction(TrackingService.CANCEL_SMART_ALARM);
		registerReceiver(mReceiver, filter);


		// The default "1" selects SENSOR_DELAY_GAME in setSensor.
		sensor_sensitivity = Integer.parseInt(mTrackingSettingPreference.
				getString(getString(R.string.setting_common_alarm_tracking_sensitivity_key) , "1"));
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mDb = new SleepDataDatabase(this);
	}

	/**
	 * The pending SleepActivity launch. Each schedule cancels the previous one, so at most one
	 * launch is pending.
	 */
	private ScheduledFuture<?> future;

	/**
	 * After 10 s, wakes the screen and brings SleepActivity to the front unless a stop is in
	 * progress, AlarmKlaxon is ringing or a call is active. It is skipped entirely when the
	 * setting_common_alarm_sleep_onoff_key setting is on. It synchronizes on the scheduler like
	 * onDestroy and checks isShutdown, so nothing is scheduled after shutdown.
	 */
	private void scheduleStartSleepActivity() {
		if(mTrackingSettingPreference.getBoolean(getString(R.string.setting_common_alarm_sleep_onoff_key), false)) return;
		
		synchronized (service) {
			if(future != null ){
				future.cancel(false);
			}

			if(!service.isShutdown()){
				future = service.schedule(new Runnable() {
					public void run() {
						synchronized (lockobj) {
							int call_state = mTelephonyManager.getCallState();
							if (TrackingService.lock
									|| CommonUtil.isServiceRunning(TrackingService.this, AlarmKlaxon.class)
									|| call_state != TelephonyManager.CALL_STATE_IDLE) {
								return;
							}

							PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
							PowerManager.WakeLock dimlock = pm.newWakeLock(
									PowerManager.ACQUIRE_CAUSES_WAKEUP |
									PowerManager.ON_AFTER_RELEASE |
									PowerManager.SCREEN_DIM_WAKE_LOCK, 
									"android.sample.graphtest.dim");
							dimlock.acquire();
							Intent intent = new Intent(TrackingService.this, SleepActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							dimlock.release();
						}
					}
				},ADD_VALUW_TIME, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Runs once per instance after a session exists. It posts the foreground notification
	 * (auto-tracking text first, then lock, then normal) and applies the airplane and mute
	 * settings. It reloads a persisted smart alarm, then either starts the sleep sound and offset
	 * timer or registers the sensor at once for auto sessions.
	 */
	private void init() {
		init_flag = true;
		
		mInitialCallState = mTelephonyManager.getCallState();

		long start_tracking_time = mTrackingDataPreference
				.getLong("tracking_start_date", 0);
		
		boolean tracking_lock = mTrackingDataPreference.getBoolean("tracking_lock", false);
		boolean auto_tracking = mTrackingDataPreference.getBoolean("auto_tracking", false);
		
		Intent launchIntent = CommonUtil.getLaunchIntent(this);
		PendingIntent pendingNotify = PendingIntent.getActivity(this, 0, launchIntent, 0);

		int ticker_id,title_id;
		if(auto_tracking){
			ticker_id = R.string.notification_auto_tracking_start_ticker;
			title_id = R.string.notification_auto_tracking_title;
		}else if(tracking_lock){
			ticker_id = R.string.notification_sleep_inducing_sound_ticker;
			title_id = R.string.notification_sleep_inducing_sound_title;
		}else{
			ticker_id = R.string.notification_tracking_ticker;
			title_id = R.string.notification_tracking_title;
		}
		
		Notification n = new Notification(R.drawable.moon_small,
				getString(ticker_id),
				start_tracking_time);
		n.setLatestEventInfo(this, getString(title_id),
				getString(R.string.notification_tracking_msg),
				pendingNotify);
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		// The ongoing foreground notification keeps the service running for the whole night;
		// stopForeground in onDestroy removes it.
		startForeground(Integer.MAX_VALUE - 1, n);

		Intent widget_intent = new Intent(this, TrackingWidgetService.class);
		// Starts TrackingWidgetService so the widget shows the running state; onDestroy starts it
		// again to show the stopped state.
		startService(widget_intent);



		// Airplane mode is switched on only when it is off, and "airplane" is set so onDestroy
		// switches back only what this service changed. A refused write shows an error toast and
		// tracking continues.
		if(mTrackingSettingPreference.getString(getString(R.string.setting_common_alarm_auto_airplane_mode_key), "0").equals("1")){
			try {
				if (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON) == 0) {
					Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					intent.putExtra("state",true);
					sendBroadcast(intent);
					mTrackingDataPreferenceEditor.putBoolean("airplane", true);
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				ToastUtil.showToast(this, R.string.auto_airplane_mode_error_msg);
			} catch (SecurityException e) {
				e.printStackTrace();
				ToastUtil.showToast(this, R.string.auto_airplane_mode_error_msg);
			}
		}
		if(mTrackingSettingPreference.getString(getString(R.string.setting_common_alarm_auto_mute_key), "0").equals("1")){
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Only a normal ringer is changed to vibrate; "silent" records that so onDestroy sets
			// it back to normal.
			if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				mTrackingDataPreferenceEditor.putBoolean("silent", true);
			}
		}

		// Commits the "airplane" and "silent" flags set above in one write.
		mTrackingDataPreferenceEditor.commit();
		
		// mSmartAlarm is lost when the process restarts, but "smart_alarm_id" is kept in the
		// store, so the alarm is reloaded from SleepAlarmManager by id.
		if (mTrackingDataPreference.getBoolean("smart_alarm", false)) {
			if(mSmartAlarm == null){
				int id = mTrackingDataPreference.getInt("smart_alarm_id", -1);
				if(id != -1){
					Alarm alarm = SleepAlarmManager.getAlarm(this, id);
					if(alarm != null){
						mSmartAlarm = alarm;
					}
				}
			}
		}

		if(mTrackingDataPreference.getBoolean("auto_tracking", false) == false){

			// The auto-stop is counted in minutes from the session start, 120 by default. For
			// example, a start at 23:00 gives 01:00; the sound plays only if that is still more
			// than 1 s away, and the stop broadcast fires at 01:00.
			int auto_stop_time = Integer.parseInt(mTrackingSettingPreference.
					getString(getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key) , "120"));

			Calendar cur_cal = Calendar.getInstance();
			cur_cal.add(Calendar.SECOND, 1);

			Calendar start_cal = Calendar.getInstance();
			start_cal.setTimeInMillis(start_tracking_time);
			start_cal.add(Calendar.MINUTE, auto_stop_time);

			if(start_cal.after(cur_cal)){
				if (mTrackingSettingPreference.getBoolean(
						getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false)) {
					play();
					Intent tintent = new Intent(SLEEP_INDUCING_SOUND_STOP);
					tintent.putExtra("start_time", start_tracking_time);
					PendingIntent pintent = PendingIntent.getBroadcast(this, 1, tintent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					// The type values 0 here and 2 below equal AlarmManager.RTC_WAKEUP and
					// ELAPSED_REALTIME_WAKEUP, matching a wall-clock trigger here and an
					// elapsed-time trigger below.
					CommonUtil.setAlarm(mAlarmManager, 0, start_cal.getTimeInMillis(), pintent);
				}
			}
			// A lock session only plays the sleep sound; no sensor is registered.
			if(tracking_lock) return;
			
			// The offset is in seconds from the session start. For example, a start at 23:00:00
			// with 900 gives 23:15:00; if that is still ahead, the remaining wall-clock gap is
			// added to elapsedRealtime so the alarm is unaffected by clock changes.
			int offset_time = Integer.parseInt(mTrackingSettingPreference.
					getString(getString(R.string.setting_tracking_offset_key), "0"));

			Calendar offset_cal = Calendar.getInstance();
			offset_cal.setTimeInMillis(start_tracking_time);
			offset_cal.add(Calendar.SECOND, offset_time);
			mOffsetTime = offset_cal.getTimeInMillis();

			if(offset_time != 0 && mOffsetTime > System.currentTimeMillis()) {
				Intent tintent = new Intent(OFFSET_TRACKING_START);

				PendingIntent pintent = PendingIntent.getBroadcast(this, 8, tintent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				long elapsed_time = SystemClock.elapsedRealtime();
				CommonUtil.setAlarm(mAlarmManager, 2, elapsed_time + (mOffsetTime - System.currentTimeMillis()), pintent);
			} else {
				// With no offset, or when the offset has already passed (as after a restart),
				// recording starts at once.
				setSensor();
			}
		} else {

			setSensor();
		}
		
		scheduleStartSleepActivity();
	}

	/**
	 * Registers the listener on the first accelerometer in the sensor list, at the delay chosen by
	 * sensor_sensitivity; values outside 0 to 3 keep SENSOR_DELAY_GAME. With no accelerometer
	 * nothing is registered and mIsAccSensor stays false.
	 */
	private void setSensor(){
		synchronized (this) {
			if(!mIsAccSensor){
				List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
				for (Sensor sensor : sensors) {
					if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) continue;


					int sensitivity = SensorManager.SENSOR_DELAY_GAME;
					switch (sensor_sensitivity) {
					case 0:
						sensitivity = SensorManager.SENSOR_DELAY_FASTEST;
						break;
					case 1:
						sensitivity = SensorManager.SENSOR_DELAY_GAME;
						break;
					case 2:
						sensitivity = SensorManager.SENSOR_DELAY_UI;
						break;
					case 3:
						sensitivity = SensorManager.SENSOR_DELAY_NORMAL;
						break;
					}

					mSensorManager.registerListener(this, sensor, sensitivity);
					mIsAccSensor = true;
					break;
				}
				
			}
		}
	}

	private ScheduledExecutorService service;

	/**
	 * Every start request while lock is set is ignored. A system restart with a null intent
	 * continues an existing session or ends the service. TRACKING_STOP ends the session,
	 * AUTO_TRACKING_START begins one, and any other start requires the caller to have written
	 * "tracking_start_date" first. START_REDELIVER_INTENT asks the system to restart the service
	 * with the last intent if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(lock){
			return START_NOT_STICKY;
		}
		
		long start_tracking_time = mTrackingDataPreference
				.getLong("tracking_start_date", 0);

		String intent_action = null;
		if(intent == null){
			if(start_tracking_time == 0){
				stopSelf();
				return START_NOT_STICKY;
			}
		}else{
			intent_action = intent.getAction();
		}

		if (intent_action != null &&
				intent_action.equals(TRACKING_STOP)) {
			// A stop with no session running simply ends the service.
			if (start_tracking_time == 0) {
				stopSelf();
				return START_NOT_STICKY;
			}

			// Only the first stop request gets past this check. Unregistering the sensor stops new
			// windows from being saved, and the pending SleepActivity launch is cancelled.
			synchronized (lockobj) {
				if (lock) {
					return START_NOT_STICKY;
				} else {
					lock = true;
				}
				if(mIsAccSensor){
					mSensorManager.unregisterListener(this);
					mIsAccSensor = false;
				}
				
				if(future != null ){
					future.cancel(false);
				}
				stop();
			}

			Intent tracking_save_start_intent = new Intent(TRACKING_SAVE_START);
			// TRACKING_SAVE_START is sent before saving; TRACKING_SAVE_COMPLITE follows from
			// onDestroy once the service is gone.
			sendBroadcast(tracking_save_start_intent);

			// With "save", auto and lock sessions still just end, and only a manual session is
			// stored through stopTracking, which calls stopSelf itself. Without "save", the
			// records are discarded when onDestroy clears the table.
			if (intent.getBooleanExtra("save", false)) {
				if(mTrackingDataPreference.getBoolean("auto_tracking", false) ||
						mTrackingDataPreference.getBoolean("tracking_lock", false) ){
					stopSelf();
				}else{
					stopTracking();
				}
				return START_NOT_STICKY;
			} else {
				stopSelf();
				return START_NOT_STICKY;
			}
		} else if(intent_action != null &&
				intent_action.equals(TrackingService.AUTO_TRACKING_START)){


			// While a session is already initialized, a repeated auto start only renews the
			// SleepActivity launch for lock sessions. Otherwise a new auto session begins now and
			// TRACKING_START is broadcast.
			if(start_tracking_time != 0 && init_flag){
				if(mTrackingDataPreference.getBoolean("tracking_lock", false)){
					scheduleStartSleepActivity();
				}
			}else{
					start_tracking_time = System.currentTimeMillis();

					mTrackingDataPreferenceEditor.putLong("tracking_start_date", start_tracking_time);
					mTrackingDataPreferenceEditor.putBoolean("auto_tracking", true);
					mTrackingDataPreferenceEditor.commit();
					
					Intent start_intent = new Intent(TRACKING_START);
					sendBroadcast(start_intent);
					
					Toast toast = Toast.makeText(TrackingService.this,getString(R.string.toast_auto_tracking_start_msg), Toast.LENGTH_LONG);
					ToastUtil.setToast(toast);
					toast.show();
			
			}
			// The alarm arrives as a marshalled Parcel in "intent.extra.alarm_raw". Its id is
			// saved with "smart_alarm" so init can reload it after a process restart.
			synchronized (this) {
				mSmartAlarm = null;
				byte[] raw = intent.getByteArrayExtra("intent.extra.alarm_raw");
				if (raw != null) {
					Parcel in = Parcel.obtain();
					in.unmarshall(raw, 0, raw.length);
					in.setDataPosition(0);
					mSmartAlarm = Alarm.CREATOR.createFromParcel(in);
				}
				if (mSmartAlarm != null) {
					mTrackingDataPreferenceEditor.putBoolean("smart_alarm", true);
					mTrackingDataPreferenceEditor.putInt("smart_alarm_id", mSmartAlarm.getId());
					mTrackingDataPreferenceEditor.commit();
				}
				
				setSensor();
			}
		} 

		// Any path that reaches here without a session start time ends the service.
		if (start_tracking_time == 0) {
			stopSelf();
			return START_NOT_STICKY;
		}

		if(!init_flag){
			init();
		}
		return START_REDELIVER_INTENT;
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * accuracyNGCount counts consecutive low-accuracy events; accuracyNGFlag is set once 20 have
	 * arrived.
	 */
	private boolean accuracyNGFlag = false;
	private int accuracyNGCount = 0;
	
	/**
	 * diff is measured against the previous processed event before mSensorDistance is updated at
	 * the end. Each accepted event updates the gravity estimate, may step the sensor delay, feeds
	 * the 10 s window peak and may start a smart check.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {	
		
		long cur_time = System.currentTimeMillis();
		long diff = cur_time - mSensorDistance;
		// Low-accuracy events are skipped until 20 of them arrive in a row
		if(event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE ||
		   event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW){
			if(!accuracyNGFlag){
				accuracyNGCount++;
				if(accuracyNGCount < 20){
					return;
				}else{
					// Once the flag is set, every later low-accuracy event is processed until a
					// good event clears both flag and count.
					accuracyNGFlag = true;
				}
			}
		}else{
			accuracyNGFlag = false;
			accuracyNGCount = 0;
		}
		
		if(mIsAccSensor){
			final int tYpe = event.sensor.getType();
			switch (tYpe) {
			case Sensor.TYPE_ACCELEROMETER:
				// The clone only marks the event as an accelerometer reading; its contents are
				// overwritten with the gravity-removed values just below.
				accelerometerValues = event.values.clone();
				break;
			default:
				accelerometerValues = null;
				break;
			}

			if (accelerometerValues != null) {
				// Low-pass filter estimates gravity, which is then subtracted
				currentOrientationValues[0] = event.values[0] * 0.1f + currentOrientationValues[0] * 0.9f;
				currentOrientationValues[1] = event.values[1] * 0.1f + currentOrientationValues[1] * 0.9f;
				currentOrientationValues[2] = event.values[2] * 0.1f + currentOrientationValues[2] * 0.9f;
				accelerometerValues[0] = event.values[0] - currentOrientationValues[0];
				accelerometerValues[1] = event.values[1] - currentOrientationValues[1];
				accelerometerValues[2] = event.values[2] - currentOrientationValues[2];

				
				// The warm-up drops ADD_VALUW_TIME of events after each registration. The gravity
				// estimate starts at zero, so a phone at rest reading 9.8 on z first shows 8.82 of
				// motion, and the warm-up lets that bias decay before anything is stored.
				if(!first_sensor_change){
					if(mSensorStartTime == 0){
						mSensorStartTime = System.currentTimeMillis();
					}
					
					long curr_time = System.currentTimeMillis();
					if(curr_time - mSensorStartTime < ADD_VALUW_TIME){
						return;
					}else{
						first_sensor_change = true;
						mSensorDistance = cur_time;
					}
				}
				
				// Events arriving too fast: switch to a slower sensor delay
				if( diff <= 3 && cur_time > mSensorDelayChangeTime && sensor_sensitivity < 3){
					// Spacing of 3 ms or less must last a full second, measured from
					// mDelayZeroTime, before the delay steps from FASTEST toward NORMAL. The
					// sensor is then re-registered, the warm-up restarts and checks pause for 1.2
					// s; any wider gap resets the run.
					if(mDelayZeroTime == 0){
						mDelayZeroTime = cur_time;
					}
					if(cur_time >= mDelayZeroTime + 1000){
						mDelayZeroTime = 0;
						synchronized (TrackingService.lockobj) {
							if (!TrackingService.lock && mIsAccSensor) {
								mSensorManager.unregisterListener(this);
								mIsAccSensor = false;
								sensor_sensitivity += 1;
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

				// Magnitude of the gravity-removed vector in m/s², times 1000 and capped at
				// Short.MAX_VALUE. For example, (0.05, 0, 0.12) has length 0.13 and is stored as
				// 130.
				double tmp_value = Math.pow(accelerometerValues[0], 2.0);
				tmp_value += Math.pow(accelerometerValues[1], 2.0);
				tmp_value += Math.pow(accelerometerValues[2], 2.0);
				float x = FloatMath.sqrt((float)tmp_value);
				int tmp_s = Math.round(1000f * x);
				if(tmp_s > Short.MAX_VALUE) {
					tmp_s = Short.MAX_VALUE;
				}
				final short s = (short)tmp_s;

				// Continues from the last saved window time so windows stay on the same grid after
				// a restart; with none saved, the first window starts now.
				if(start_add_value_time == 0){
					long last_save_value_time = mTrackingDataPreference.getLong("tracking_date_last_save_value_time", 0);
					if(last_save_value_time <= 0){
						last_save_value_time = System.currentTimeMillis();
					}
					start_add_value_time = last_save_value_time;
					sum_value = 0;
				}

				long curr_time = System.currentTimeMillis();
				long diff_time = curr_time - start_add_value_time;
				
				// count is the number of whole windows elapsed. For example, 35 s after the window
				// start gives count 3: the start advances 20 s and then 10 s, and the peak is
				// written at index offset 2, leaving two unwritten slots for the windows that had
				// no events.
				if(diff_time >= ADD_VALUW_TIME){
					int count = (int)(diff_time / ADD_VALUW_TIME);
					if(count > 1) {
						start_add_value_time += ADD_VALUW_TIME * (count - 1);
						ori_first_flag = true;
					}else{
						count = 1;
					}
					
					start_add_value_time += ADD_VALUW_TIME;
					// The saved peak belongs to the window just closed; the current event's value
					// then starts the new window below.
					new TrackingDataValueSaveThread(sum_value, (count -1)).start();
					ori_first_flag = true;
					sum_value = 0;
				}

				if ( sum_value < s  )
					sum_value = s;
				
				// A check runs at most once per second and only when no check thread is active,
				// judging the peak of the current window so far.
				if ( mSmartAlarm != null && ori_first_flag) {
					if(curr_time - start_smart_check_time >= SMART_CHECK_TIME){
						start_smart_check_time = curr_time;
						if( mSmartCheckThread == null ){
							mSmartCheckThread = new SmartCheckThread(sum_value);
							mSmartCheckThread.start();
						}
					}
				}
			}
			mSensorDistance = System.currentTimeMillis();
		}
	}

	/**
	 * The pending intents are rebuilt with the same actions and request codes used when they were
	 * set (1 for sound stop, 3 for this service, 8 for offset start) so the cancels match them.
	 * Preferences and the raw table are cleared under the service monitor so no save thread writes
	 * in between. The static lock is released last, before the completion broadcast.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceiver);

		long tracking_start_time = mTrackingDataPreference.getLong("tracking_start_date", 0);
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(SLEEP_INDUCING_SOUND_STOP);
		intent.putExtra("start_time", tracking_start_time);

		PendingIntent sender = PendingIntent.getBroadcast(TrackingService.this,
				1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
		
		PendingIntent serviceSender = PendingIntent.getService(TrackingService.this,
				3, new Intent(TrackingService.this, TrackingService.class),PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(serviceSender);

		Intent tintent = new Intent(OFFSET_TRACKING_START);
		PendingIntent pintent = PendingIntent.getBroadcast(this, 8, tintent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pintent);
		
		if(mIsAccSensor){
			mSensorManager.unregisterListener(this);
			mIsAccSensor = false;
		}
		
		// Synchronized with scheduleStartSleepActivity so no launch can be scheduled after
		// shutdown.
		synchronized (service) {
			if(future != null ){
				future.cancel(false);
			}
			service.shutdown();
		}
		
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		stop();

		// Airplane mode is turned off only if init turned it on and it is still on.
		if (mTrackingDataPreference.getBoolean("airplane", false)) {
			int value;
			try {
				value = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
				if(value == 1){
					Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
					try {
						Intent airplane_intent = new Intent();
						airplane_intent.setAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
						airplane_intent.putExtra("state", false);
						sendBroadcast(airplane_intent);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (mTrackingDataPreference.getBoolean("silent", false)) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		synchronized (this) {
			mTrackingDataPreferenceEditor.clear();
			mTrackingDataPreferenceEditor.commit();

			// Raw window records are deleted here, so a session ended without stopTracking loses
			// them.
			mDb.deleteRecordTrackingDataTable();
		}
		
		stopForeground(true);
		
		WakeLockUtil.releaseCpuLock();

		Intent widgetintent = new Intent(this, TrackingWidgetService.class);
		startService(widgetintent);


		init_flag = false;
		synchronized(lockobj){
			if(TrackingService.lock){
				TrackingService.lock = false;
			}
		}
		
		Intent trackig_save_complit_intent = new Intent(TRACKING_SAVE_COMPLITE);
		sendBroadcast(trackig_save_complit_intent);
	}

	/**
	 * mPlayListErrorArrays marks tracks that failed to play; mPlayListTrackNo is the current
	 * track; mPlaying stays true from play until stop; mInitialCallState is the last call state
	 * seen by the listener.
	 */
	private List<String> mPlayListPathList;
	private MediaPlayer mMediaPlayer;
	private boolean[] mPlayListErrorArrays;
	private int mPlayListTrackNo;
	private boolean mPlaying;
	private int mInitialCallState;
	private static final float IN_CALL_VOLUME = 0.125f;
	
	/**
	 * Loads the playlist from the database. An empty list takes the old single-sound setting,
	 * stores it as the only track and removes the setting, so later runs read only the playlist.
	 * With no tracks at all nothing plays.
	 */
	private void play() {
		stop();
		
		mPlayListPathList = null; 
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(TrackingService.this);
			mPlayListPathList = db.getPlayList();
			if (mPlayListPathList.size() == 0) {
				String sound_resource_path = mTrackingSettingPreference.
						getString(getString(R.string.setting_tracking_sleep_inducing_sound_key) , "");
				if(sound_resource_path != null && sound_resource_path.length() != 0){
					db.insertPlayList(sound_resource_path);
					mPlayListPathList.add(sound_resource_path);

					SharedPreferences.Editor editer = mTrackingSettingPreference.edit();
					editer.remove(getString(R.string.setting_tracking_sleep_inducing_sound_key));
					editer.commit();
				}
			}
			db.close();
		}
		if (mPlayListPathList.size() == 0) {
			return;
		}

		mPlayListTrackNo = 0;
		mPlayListErrorArrays = new boolean[mPlayListPathList.size()];

		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(m_defualt_vol==-1){
			m_defualt_vol = SoundUtil.getStreamMusicVolum(audioManager);
		}

		String value_str = mTrackingSettingPreference.
				getString(getString(R.string.setting_tracking_sleep_inducing_sound_volume_key) , 
						getString(R.string.setting_tracking_sleep_inducing_sound_volume_default));
		int value = Integer.parseInt(value_str);
		int max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The volume setting is in tenths of the stream maximum. For example, a maximum of 15 and
		// a setting of 5 gives 1.5 × 5 = 7.5, rounded to 8.
		float max_one_level_vol = ((float)max_vol / 10);
		int set_vol = Math.round(value * max_one_level_vol);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set_vol,0);

		synchronized (TrackingService.this) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					synchronized (TrackingService.this) {
						mPlayListErrorArrays[mPlayListTrackNo] = true;
						nextPlayListPlay(mp);
						return true;
					}
				};
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					synchronized (TrackingService.this) {
						nextPlayListPlay(mp);
					}
				}
			});

			if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
			}

			// Set to -1 so the first nextPlayListPlay advances to track 0.
			mPlayListTrackNo = -1;
			mPlaying = true;
			nextPlayListPlay(mMediaPlayer);
		}
	}

	/**
	 * Moves to the next track that has not failed, wrapping to the start, and marks a track failed
	 * if it cannot be prepared. Because completion calls it again, the list repeats until stop.
	 * When every track has failed, the player is released and playback ends. Callers hold the
	 * service monitor.
	 */
	public void nextPlayListPlay(MediaPlayer mp) {
		while (mPlaying) {
			mp.reset();

			int err_cnt = 0;
			for (int i = 0; i < mPlayListErrorArrays.length; i++) {
				if(mPlayListErrorArrays[i]) err_cnt++;
			}
			// play returns early on an empty list, so the array here has at least one entry.
			if(err_cnt == mPlayListErrorArrays.length) {
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}

			mPlayListTrackNo++;
			if(mPlayListTrackNo == mPlayListErrorArrays.length){
				mPlayListTrackNo = 0;
			}

			// This loop ends because the check above guarantees at least one unfailed track.
			while(mPlayListErrorArrays[mPlayListTrackNo]){
				mPlayListTrackNo++;
				if(mPlayListTrackNo == mPlayListErrorArrays.length){
					mPlayListTrackNo = 0;
				}
			}

			String path = mPlayListPathList.get(mPlayListTrackNo);
			try {
				// A path starting with "assets:" names a file bundled in the app and is opened
				// through an AssetFileDescriptor with its offset and length; any other path goes
				// to setDataSource as a string.
				if (path.startsWith("assets:")) {
					path = path.replace("assets:", "");
					AssetFileDescriptor afd = getAssets().openFd(path);
					try {
						mMediaPlayer.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
					} finally {
						afd.close();
					}
				} else {
					mMediaPlayer.setDataSource(path);
				}

				mMediaPlayer.prepare();
				mMediaPlayer.start();
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				mPlayListErrorArrays[mPlayListTrackNo] = true;
			}
		}
	}

	/**
	 * Acts only while mPlaying is true, so repeated calls from the receiver, stop requests and
	 * onDestroy are harmless. It releases the player and restores the volume captured before the
	 * first play.
	 */
	public void stop() {
		synchronized (TrackingService.this) {
			if (mPlaying) {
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
				
				if(m_defualt_vol != -1){
					AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_defualt_vol,0);
				}
			}
		}
	}

	/**
	 * Writes one window peak at the stored index plus the gap offset, then moves
	 * "tracking_data_index" past it. It runs under the service monitor and writes nothing once the
	 * session start time is 0.
	 */
	class TrackingDataValueSaveThread extends Thread {

		private short mValue;
		private long mIndex;

		public TrackingDataValueSaveThread(short value,long index) {
			mValue = value;
			mIndex = index;
		}

		@Override
		public void run() {
			synchronized (TrackingService.this) {
				long start_tracking_time = mTrackingDataPreference
						.getLong("tracking_start_date", 0);

				if (start_tracking_time == 0) {
					return;
				}
				
				short val = mValue;
				long index = mTrackingDataPreference.getLong("tracking_data_index", 0) + mIndex;
				
				mDb.insertRecordTrackingData(index, val);

				mTrackingDataPreferenceEditor.putLong("tracking_data_index", index + 1);
				// Saves the start of the window after the one just written, so a restarted service
				// seeds start_add_value_time from it.
				mTrackingDataPreferenceEditor.putLong(
						"tracking_date_last_save_value_time", 
						start_add_value_time);
				mTrackingDataPreferenceEditor.commit();
			}
		}
	}

	/**
	 * Decides whether to fire the smart alarm early. It stops quietly if the session or smart flag
	 * is gone, and clears the alarm once its set time has passed. Below the motion threshold it
	 * waits for the next check; otherwise it broadcasts an alarm alert. Each exit clears
	 * mSmartCheckThread so a new check can start.
	 */
	class SmartCheckThread extends Thread {

		private short mValue;

		public SmartCheckThread(short value) {
			mValue = value;
		}

		@Override
		public void run() {

			synchronized (TrackingService.this) {
				long start_tracking_time = mTrackingDataPreference
						.getLong("tracking_start_date", 0);

				if (start_tracking_time == 0) {
					mSmartCheckThread = null;
					return;
				}

				if(!mTrackingDataPreference.getBoolean("smart_alarm", false)){
					mSmartCheckThread = null;
					return;
				}
				
				if (mSmartAlarm != null) {
					long now = System.currentTimeMillis();
					// After the set time the normal alarm takes over, so the smart alarm is
					// dropped, and an auto session ends.
					if (mSmartAlarm.getTime() <= now) {
						mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
						mTrackingDataPreferenceEditor.commit();
						
						mSmartAlarm = null;
						
						if(mTrackingDataPreference.getBoolean("auto_tracking", false)){
							stopSelf();
						}
						mSmartCheckThread = null;
						return;
					}

					int rem_slepp_sensitivity = Integer.parseInt(mTrackingSettingPreference.
							getString(getString(R.string.setting_tracking_rem_sleep_sensitivity_key) , "2"));
					
					// The threshold comes from CommonConsts.SMART_DEEP_SLEEP_VALUE indexed by the
					// REM sensitivity setting, "2" by default; a peak below it returns and waits
					// for the next check.
					if (mValue < CommonConsts.SMART_DEEP_SLEEP_VALUE[rem_slepp_sensitivity]) {
						mSmartCheckThread = null;
						return;
					}
					
					// Stores the id and set time of the alarm being fired in the "AlarmClock"
					// store before the alert is sent.
					SharedPreferences prefs = getSharedPreferences(
							"AlarmClock", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putInt("smart_alarm_id", mSmartAlarm.getId());
					ed.putLong("smart_alarm_time", mSmartAlarm.getTime());
					ed.commit();

					Intent intent;

					// This service's receiver also handles this action, so the broadcast stops the
					// sleep sound and clears the smart alarm there too.
					intent = new Intent("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_ALERT");

					Parcel out = Parcel.obtain();
					mSmartAlarm.writeToParcel(out, 0);
					out.setDataPosition(0);
					intent.putExtra("intent.extra.alarm_raw", out.marshall());

					sendBroadcast(intent);
				}
				
				// Clearing the flag and alarm makes the smart alarm fire at most once per session.
				mTrackingDataPreferenceEditor.putBoolean("smart_alarm", false);
				mTrackingDataPreferenceEditor.commit();
				mSmartAlarm = null;
				
				if(mTrackingDataPreference.getBoolean("auto_tracking", false)){
					stopSelf();
				}
				
				mSmartCheckThread = null;
			}
		}
	}
}
