/*
 * Base screen shown over the lock screen when an alarm rings, which closes itself once the alarm
 * is stopped here or elsewhere. onCreate reads the alarm from the launching intent unless in
 * preview mode, and registers a receiver for the alarm-killed broadcast, which onDestroy
 * unregisters. dismiss broadcasts the dismissal and, only while AlarmKlaxon is running, cancels
 * the notification, stops the alert and any tracking, and resets snooze state before finishing.
 */
package jp.co.evrerio.sleep.pokemedi.alarm.stopaction;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import jp.co.evrerio.sleep.pokemedi.alarm.Alarm;
import jp.co.evrerio.sleep.pokemedi.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.pokemedi.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.pokemedi.common.BaseActivity;
import jp.co.evrerio.sleep.pokemedi.tracking.TrackingService;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;

public class StopActionActivity extends BaseActivity {
	
	protected Alarm m_alarm;
	/**
	 * Read from the "preview" extra, defaulting to false; when true, m_alarm stays null and
	 * dismiss only finishes.
	 */
	protected boolean preview;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		preview = getIntent().getBooleanExtra("preview", false);
		if(!preview) {
			m_alarm = getIntent().getParcelableExtra("intent.extra.alarm");
		}
		
		// アラームが消されたときの処理
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_KILLED");
		
		registerReceiver(mReceiver, filter);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// アラームが強制的にキルされるとき
			if ("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_KILLED".equals(action) && !preview) {
				Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
				// ID同じ場合にのみ処理する。
				if(alarm!=null &&
						(m_alarm.getId() == alarm.getId())) {
					dismiss();
				}
			}
			
		}
	};
	
	protected void dismiss() {
		if(!preview) {
			sendAlarmDismissBroadcast(m_alarm);
			// アラームのサービスが実行されている場合のみ処理する。
			if(CommonUtil.isServiceRunning(this, AlarmKlaxon.class)) {
				// ノティフィケーションを削除する
				NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(m_alarm.getId());	
				
				startService(new Intent("jp.co.evrerio.sleep.pokemedi.alarm.STOP_ALERT"));
				if(CommonUtil.isServiceRunning(this, TrackingService.class)) {
					Intent intent = new Intent("jp.co.evrerio.sleep.pokemedi.tracking.STOP_TRACKING");
					intent.putExtra("save", true);
					startService(intent);
				}
				// 簡単アラームの場合にはアラームを削除
				if(m_alarm.isQuickAlarm()) {
					// Quick alarms are deleted from storage once stopped.
					SleepAlarmManager.deleteAlarm(this,m_alarm.getId());
				}
				
				SleepAlarmManager.saveSnoozeAlert(this, -1, -1L);
				
				SharedPreferences pref = getSharedPreferences("AlarmClock", MODE_PRIVATE);
				// commit writes the flag synchronously, before finish runs.
				pref.edit().putBoolean("last_alarm_end", true).commit();
			}			
		}
		
		finish();
	}
	
	private void sendAlarmDismissBroadcast(Alarm alarm) {
		Intent alarm_killed = new Intent("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_DISMISS");
		alarm_killed.putExtra("intent.extra.alarm", alarm);
		sendBroadcast(alarm_killed);
	}

	
	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen ends it without calling dismiss, so this path does not stop the
		// alarm.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Outside preview, Back does nothing, so the alarm can only be closed through dismiss or
		// onPause.
		if(preview) { //プレビューの場合はBackを有効にする。
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}
	
}
