/*
 * Drives a home-screen widget that shows the next alarm and a sleep-tracking button, and acts on
 * taps on that widget. Each intent rebuilds the widget's RemoteViews: it wires two tap actions
 * back to this service, fills in the alarm or snooze line, and sets the button from whether
 * TrackingService is running. A tap on the tracking button then either stops and saves tracking,
 * or begins the start flow. The start flow checks a notes preference and the charging state, which
 * a battery receiver registered in onCreate keeps up to date. All widgets of
 * TrackingWidgetProvider then get the same views.
 */
package jp.co.evrerio.sleep.pokemedi.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.widget.ToastService;
import jp.co.evrerio.sleep.widget.TrackingStartFromWidgetActivity;

public class TrackingWidgetService extends IntentService {

	private static String ACTION_WIDGET_TOUCH = "jp.co.evrerio.sleep.pokemedi.widget.ACTION_WIDGET_TOUCH";
	private static String ACTION_TRACKING_TOUCH ="jp.co.evrerio.sleep.pokemedi.widget.ACTION_TRACKING_TOUCH";
	/**
	 * Written by the battery receiver on the main thread and read during intent handling, hence
	 * volatile.
	 */
	private volatile boolean batteryCharging;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

				// Charging means any status other than NOT_CHARGING or DISCHARGING, so FULL,
				// CHARGING, UNKNOWN and a missing extra (default 0) all count as charging.
				if (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) != BatteryManager.BATTERY_STATUS_NOT_CHARGING &&
					intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) != BatteryManager.BATTERY_STATUS_DISCHARGING) {
						batteryCharging = true;
				} else {
					batteryCharging = false;
				}
			}
		}
	};

	public TrackingWidgetService() {
		super("TrackingWidgetService");

	}

	/**
	 * tracking_flag is the state before the tap: true means tracking runs and the tap means wake
	 * up, false means go to sleep. set_alarm is true when a next alarm exists.
	 */
	private void onClick(RemoteViews remoteViews, boolean tracking_flag, boolean set_alarm){
		if(tracking_flag) {	// 起床ボタン
			remoteViews.setViewVisibility(R.id.tracking, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);
			//スヌーズ取り消し
			SharedPreferences settings = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
			// -1 marks "no snooze stored", so the snooze is only reset when one is pending.
			int snoozeid = settings.getInt("snooze_id", -1);
			if (snoozeid != -1)
				SleepAlarmManager.saveSnoozeAlert(this, -1, -1);

			Intent intent = new Intent("jp.co.evrerio.sleep.pokemedi.tracking.STOP_TRACKING");
			// Asks the tracking service to stop and keep the recorded data rather than discard it.
			intent.putExtra("save",true);
			this.startService(intent);

		} else {	// 就寝ボタン
			remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);

			// Tracking is only started from the widget when an alarm is set. Otherwise a toast
			// explains this and the app's launch screen opens.
			if(set_alarm) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				boolean ts = sp.getBoolean("notes_disp", false);

				// With the notes flag set and the device charging, tracking starts directly.
				// Otherwise the activity opens with a "kick_dialog" naming the check that failed:
				// first notes_disp, then battery_charging.
				if (ts) {
					if (batteryCharging) {
						startTracking(remoteViews, false);
					} else {
						Intent intent = new Intent(getApplicationContext(), TrackingStartFromWidgetActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("kick_dialog", "battery_charging");
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(getApplicationContext(), TrackingStartFromWidgetActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("kick_dialog", "notes_disp");
					startActivity(intent);
				}

			} else {
				ToastService.showToast(getApplicationContext(), R.string.toast_tracking_none_set_alarm_msg, "");
				Intent intent = CommonUtil.getLaunchIntent(this);
				startActivity(intent);
			}
		}
	}

	/**
	 * trial_time_over chooses the lock flag and the toast text. The only caller here passes false.
	 */
	private void startTracking(RemoteViews remoteViews, boolean trial_time_over) {

		remoteViews.setTextViewText(R.id.tracking, getString(R.string.label_wake));

		// 記録データベースを初期化
		SleepDataDatabase db = new SleepDataDatabase(this);
		// Clears rows left by any earlier session so the new recording starts empty.
		db.deleteRecordTrackingDataTable();

		// 開始時間記録
		SharedPreferences sp = getSharedPreferences("tracking_data_preference", MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		// センサ累積データ
		spEdit.clear();
		// The clear is committed on its own, so every previous accumulated sensor value is gone
		// before the new start time is written.
		spEdit.commit();
		// 記録開始時間
		spEdit.putLong("tracking_start_date", System.currentTimeMillis());
		// ロックON/OFF
		if (trial_time_over)
			spEdit.putBoolean("tracking_lock", true);
		spEdit.commit();

		SharedPreferences trackingSettingPreference = getSharedPreferences("alarm_common_preference", MODE_PRIVATE);
		// オフセット時間
		String offset_time_str = trackingSettingPreference.getString(getString(R.string.setting_tracking_offset_key), "0");
		// The offset is stored as a string of seconds, defaulting to "0", which gives the plain
		// start toast.
		int offset_time = Integer.parseInt(offset_time_str);

		// トースト表示
		String msg;
		if(trial_time_over) {
			msg = getString(R.string.toast_start_sleep_inducing_sound_msg);
		}else {
			// Offsets under 60 seconds are shown in seconds, longer ones in whole minutes. For
			// example, 45 gives "45" plus the second label, and 150 gives 150/60 = 2 plus the
			// minute label.
			if (offset_time > 0) {
				msg = getString(R.string.toast_tracking_start_offset_msg,
				                ((offset_time / 60) == 0) ? (offset_time + getString(R.string.label_second)) : ((offset_time / 60) + getString(R.string.label_minitue)));
			} else {
				msg = getString(R.string.toast_tracking_start_msg);
			}
		}
		ToastService.showToast(getApplicationContext(), -1, msg);

		// トラッキング開始
		Intent intent = new Intent(getApplicationContext(), TrackingService.class);
		// The service is started after the start date is committed, so that value is already
		// stored when the service starts.
		startService(intent);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// BroadcastReceiverの登録
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering returns the current state and
		// batteryCharging is set at once instead of waiting for a change.
		Intent sticky = registerReceiver(mReceiver, filter);
		if (sticky != null) {
			mReceiver.onReceive(this, sticky);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if(intent == null) {
			stopSelf();
		} else {

			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			ComponentName cn = new ComponentName(this,
					TrackingWidgetProvider.class);
			int[] id_array = manager.getAppWidgetIds(cn);
			// With no widget placed there is nothing to update, so the service stops without
			// building views.
			if (id_array == null || id_array.length == 0) {
				stopSelf();
				return;
			}

			final TrackingWidgetService service = this;
			// The work runs on the service's worker thread; IntentService stops itself when the
			// queue is empty.
			new Thread() {
				@Override
				public void run() {
					RemoteViews remoteViews = new RemoteViews(
							getPackageName(), R.layout.home_widget);

					Intent touchIntent = new Intent();
					touchIntent.setAction(ACTION_TRACKING_TOUCH);
					// Distinct request codes (20 and 21) and actions keep the two tap
					// PendingIntents apart, so each tap comes back as its own action.
					PendingIntent touchPendingIntent = PendingIntent.getService(service, 20, touchIntent, 0);
					remoteViews.setOnClickPendingIntent(R.id.tracking, touchPendingIntent);

					touchIntent = new Intent();
					touchIntent.setAction(ACTION_WIDGET_TOUCH);
					touchPendingIntent = PendingIntent.getService(service, 21, touchIntent, 0);
					remoteViews.setOnClickPendingIntent(R.id.widget_alarm_layout, touchPendingIntent);

					Alarm alarm =  SleepAlarmManager.getNextAlert(service);

					// 言語によって画像を切替
					Locale locale = service.getResources().getConfiguration().locale;
					// Only an exact ja_JP locale gets the Japanese title image. A bare "ja" or any
					// other locale gets the English one.
					if (locale.equals(Locale.JAPAN)) {
						remoteViews.setImageViewResource(R.id.widgetAppName, R.drawable.alam_layout_title_ja);
					} else {
						remoteViews.setImageViewResource(R.id.widgetAppName, R.drawable.alam_layout_title_en);
					}

					if (alarm != null) {
						SharedPreferences settings = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
						int snoozeid = settings.getInt("snooze_id", -1);
						// If the next alert is the snoozed alarm, the snooze time stored in
						// AlarmClock is shown as a 24-hour clock (kk gives 01–24), with the snooze
						// label in place of the weekdays.
						if (alarm.getId() == snoozeid) {
							remoteViews.setViewVisibility(R.id.alarm_timer, View.GONE);
							remoteViews.setViewVisibility(R.id.alarm_time, View.VISIBLE);
							remoteViews.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_snooze);
							remoteViews.setTextViewText(R.id.alarm_week, getString(R.string.label_snooze));
							remoteViews.setTextViewText(R.id.alarm_time, DateFormat.format("kk:mm", settings.getLong("snooze_time", 0)));
						} else {
							remoteViews.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_on);
							alarm.setType(Alarm.AlarmType.NORMAL);
							remoteViews.setViewVisibility(R.id.alarm_timer, View.GONE);
							remoteViews.setViewVisibility(R.id.alarm_time, View.VISIBLE);
							remoteViews.setTextViewText(R.id.alarm_week,alarm.getDaysOfWeek().toString(service));
							remoteViews.setTextViewText(R.id.alarm_time, alarm.getTimeAsString(service));
						}
					} else {
							remoteViews.setViewVisibility(R.id.alarm_timer, View.GONE);
							remoteViews.setViewVisibility(R.id.alarm_time, View.VISIBLE);
							remoteViews.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_off);
							remoteViews.setTextViewText(R.id.alarm_time, "");
							remoteViews.setTextViewText(R.id.alarm_week, "");
					}
					boolean tracking_flag;
					// Holding TrackingService.lockobj makes the running check and the lock reset
					// atomic with respect to other users of that lock.
					synchronized (TrackingService.lockobj) {
						// 計測中判定
						tracking_flag = CommonUtil.isServiceRunning(service,
								TrackingService.class);
						if (TrackingService.lock) {
							if (tracking_flag) {
								remoteViews.setViewVisibility(R.id.tracking, View.INVISIBLE);
								remoteViews.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);
							} else {
								// If the lock is set but the service is no longer running, the
								// lock is cleared so the widget offers the sleep button again.
								TrackingService.lock = false;
								remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
								remoteViews.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
							}
						} else {
							remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
							remoteViews.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
						}
					}
					// テキスト表示
					remoteViews.setTextViewText(R.id.tracking, getString(
							tracking_flag ? R.string.label_wake
									: R.string.label_goodnight));

					// The click handling runs on the views just built, so its visibility changes
					// go into the same update.
					if (ACTION_TRACKING_TOUCH.equals(intent.getAction())) {
						onClick(remoteViews, tracking_flag, alarm != null);
					} else if (ACTION_WIDGET_TOUCH.equals(intent.getAction())) {
						startActivity(CommonUtil
								.getLaunchIntent(TrackingWidgetService.this));

					}
					// One update covers every widget id of the provider, so all placed widgets
					// show the same state.
					manager.updateAppWidget(cn, remoteViews);
				}
			}.run();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(mReceiver);
	}
}
