package jp.co.evrerio.sleep.pokemedi.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.pokemedi.tracking.TrackingService;

public class AlarmInitReceiver extends BroadcastReceiver {
	/**
	 * Resets alarms and reuse notifications on boot, after the package is
	 * replaced, and on the other actions this receiver gets.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();

		if( action.equals("android.intent.action.BOOT_COMPLETED") ) {
			SleepAlarmManager.saveSnoozeAlert(context, -1, -1L);
            SleepAlarmManager.disableExpiredAlarms(context);
            SharedPreferences trackingDataPreference = context.getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE);
            // After boot tracking_start_date reads 0, so a later package replace never restarts
            // tracking from a pre-boot session.
            trackingDataPreference.edit().clear().commit();
		} else if( action.equals("android.intent.action.PACKAGE_REPLACED") ) {
			String schema = intent.getDataString();
			// The data string has the form "package:<name>". Only a replace of this app's own
			// package is handled.
			String packageName = schema.replaceFirst("package:", "");
			if( packageName.equals(context.getPackageName()) ) {
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
				// If any one key is missing, all three are set to true.
				if( !preference.contains("alarm_setting_tutorial_key")
						|| !preference.contains("top_tutorial_key")
						|| !preference.contains("report_daily_tutorial_key") ) {
					preference.edit().putBoolean("alarm_setting_tutorial_key", true).commit();
					preference.edit().putBoolean("top_tutorial_key", true).commit();
					preference.edit().putBoolean("report_daily_tutorial_key", true).commit();
				}
				SharedPreferences trackingDataPreference = context.getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE);
				long curr_time = System.currentTimeMillis();
				long start_tracking_time = trackingDataPreference.getLong("tracking_start_date", 0);
				// Tracking is restarted only if it was last active within 30 s. The last saved
				// value is used if there is one, else the start time. A start at t and a replace
				// at t+20,000 ms restarts it.
				if( start_tracking_time != 0 ) {
					long last_save_value_time = trackingDataPreference.getLong("tracking_date_last_save_value_time", 0);
					if( last_save_value_time == 0 ) {
						if( curr_time > start_tracking_time && (curr_time - start_tracking_time) <= 30000L) {
							Intent restartIntent = new Intent(context.getApplicationContext(), TrackingService.class);
							context.startService(restartIntent);
						}
					} else {
						if( curr_time > last_save_value_time && (curr_time - last_save_value_time) <= 30000L) {
							Intent restartIntent = new Intent(context.getApplicationContext(), TrackingService.class);
							context.startService(restartIntent);
						}
					}
				}

				SharedPreferences prefs = context.getSharedPreferences("AlarmClock",
						Context.MODE_PRIVATE);
				long last_alarm_time = prefs.getLong("last_alarm_time",0);
				// The 1 ms is added before the window check and before the time is passed to
				// setNextAlert.
				last_alarm_time += 1;
				final long enableInterval = 30 * 1000;
				// Ring the last alarm again if it fired within the last 30 seconds and was not ended
				if( last_alarm_time <= System.currentTimeMillis() && last_alarm_time >= (System.currentTimeMillis() - enableInterval) ) {
					boolean last_alarm_end = prefs.getBoolean("last_alarm_end", false);
					if( !last_alarm_end ) {
						int id = prefs.getInt("last_alarm_id", -1);
						Alarm alarm = SleepAlarmManager.getAlarm(context, id);
						if( alarm != null ) {
				            Intent reStartIntent = new Intent("jp.co.evrerio.sleep.pokemedi.alarm.ALARM_ALERT");
				        	// The alarm travels as raw marshalled Parcel bytes under "alarm_raw",
				        	// not as a Parcelable extra.
				        	Parcel out = Parcel.obtain();
			    	        alarm.writeToParcel(out, 0);
			    	        out.setDataPosition(0);
			    	        reStartIntent.putExtra("intent.extra.alarm_raw", out.marshall());
			    	        context.sendBroadcast(reStartIntent);
						}
					}
				} else {
					// Outside the window the base time becomes now minus 30 s, and it is handed to
					// setNextAlert.
					last_alarm_time = System.currentTimeMillis() - enableInterval;
				}
				SleepAlarmManager.setNextAlert(context, last_alarm_time);

				SharedPreferences commonSettingPreference =  context.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
				if( commonSettingPreference.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true) ) {
					
					NotificationReceiver.schedule3DaysReuseNotification(context, false);
					NotificationReceiver.scheduleWeekReuseNotification(context, false);
					NotificationReceiver.scheduleTipsReuseNotification(context, false);
				}
			}
			// The replace path handles its own rescheduling, so it returns before the generic
			// async reschedule below.
			return;
		}
				// BOOT_COMPLETED and all other received actions reach this point and reschedule on
				// AsyncHandler.
				AsyncHandler.post(new Runnable() {
					
					@Override
					public void run() {
						SleepAlarmManager.setNextAlert(context);
						
						SharedPreferences commonSettingPreference =  context.getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
						if( commonSettingPreference.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true) ) {
							
							NotificationReceiver.schedule3DaysReuseNotification(context, false);
							NotificationReceiver.scheduleWeekReuseNotification(context, false);
							NotificationReceiver.scheduleTipsReuseNotification(context, false);
						}
					}
				});
	}
}
