/*
 * Restores tracking, alarms and reuse notifications from a broadcast. For the tracking pre-hack
 * action or boot, it restarts TrackingService in the foreground when a tracking start time is
 * stored, and names which of the two triggered it; the pre-hack action ends there. A package
 * replacement sets the tutorial flags and restarts tracking only if its start or last save was
 * under 30 seconds ago. It also re-sends the last alarm's alert if that alarm fired within 30
 * seconds and was not ended, then reschedules from that time. Boot and every other action
 * reschedule with setNextAlert(context), and boot first clears the snooze record and expired
 * alarms; both paths schedule the three reuse notifications when the notification setting is on.
 */
package jp.co.evrerio.sleep.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;

public class AlarmInitReceiver extends BroadcastReceiver {
	/**
	 * Resets alarms and reuse notifications on boot, after the package is
	 * replaced, and on the other actions this receiver gets. TRACKING_PRE_HACK, the tracking's
	 * restore alarm, starts the tracking again (TRACKING_HACK) while one is recorded; so does boot
	 * (TRACKING_BOOT_HACK).
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();

		if( action.equals(TrackingService.TRACKING_PRE_HACK) || action.equals(Intent.ACTION_BOOT_COMPLETED) ) {
			SharedPreferences trackingDataPreference = CommonUtil.getSharedPreferences(context, "tracking_data_preference");
			// A stored start time of 0, the default, means no tracking is in progress, so nothing
			// is restarted.
			if( trackingDataPreference.getLong("tracking_start_date", 0) != 0 ) {
				Intent restartIntent = new Intent(context, TrackingService.class);
				// The pre-hack action restarts with TRACKING_HACK and boot with
				// TRACKING_BOOT_HACK, so the service gets a different action for each case.
				restartIntent.setAction(action.equals(TrackingService.TRACKING_PRE_HACK) ? TrackingService.TRACKING_HACK : TrackingService.TRACKING_BOOT_HACK);
				ContextCompat.startForegroundService(context, restartIntent);
			}
			// The pre-hack action only restores tracking; returning here skips the snooze reset
			// and the rescheduling below.
			if( action.equals(TrackingService.TRACKING_PRE_HACK) ) {
				return;
			}
			// Passes -1 for both the id and the time, the same values the alert screen stores when
			// an alarm is stopped.
			SleepAlarmManager.saveSnoozeAlert(context, -1, -1L);
            SleepAlarmManager.disableExpiredAlarms(context);
		} else if( action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) ) {
			// Only sent for this app's own package.
			{
				SharedPreferences preference = CommonUtil.getDefaultSharedPreferences(context);
				// If any one of the three tutorial keys is missing, all three are set to true,
				// overwriting a stored false in the others.
				if( !preference.contains("alarm_setting_tutorial_key")
						|| !preference.contains("top_tutorial_key")
						|| !preference.contains("report_daily_tutorial_key") ) {
					preference.edit().putBoolean("alarm_setting_tutorial_key", true).commit();
					preference.edit().putBoolean("top_tutorial_key", true).commit();
					preference.edit().putBoolean("report_daily_tutorial_key", true).commit();
				}
				SharedPreferences trackingDataPreference = CommonUtil.getSharedPreferences(context, "tracking_data_preference");
				long curr_time = System.currentTimeMillis();
				long start_tracking_time = trackingDataPreference.getLong("tracking_start_date", 0);
				if( start_tracking_time != 0 ) {
					long last_save_value_time = trackingDataPreference.getLong("tracking_date_last_save_value_time", 0);
					// With no saved value yet the start time is the reference, otherwise the last
					// save time is; tracking restarts only within 30,000 ms after it, e.g. start
					// 1,000,000 and now 1,020,000 gives 20,000 and a restart, and unlike the boot
					// path this intent carries no action.
					if( last_save_value_time == 0 ) {
						if( curr_time > start_tracking_time && (curr_time - start_tracking_time) <= 30000L) {
							Intent restartIntent = new Intent(context.getApplicationContext(), TrackingService.class);
							ContextCompat.startForegroundService(context, restartIntent);
						}
					} else {
						if( curr_time > last_save_value_time && (curr_time - last_save_value_time) <= 30000L) {
							Intent restartIntent = new Intent(context.getApplicationContext(), TrackingService.class);
							ContextCompat.startForegroundService(context, restartIntent);
						}
					}
				}

				SharedPreferences prefs = CommonUtil.getSharedPreferences(context, "AlarmClock");
				long last_alarm_time = prefs.getLong("last_alarm_time",0);
				// Adding 1 ms shifts the stored time: stored 1,000,000 becomes 1,000,001, and with
				// now at 1,025,000 it lies between 995,000 and 1,025,000, so the alert is sent
				// again.
				last_alarm_time += 1;
				final long enableInterval = 30 * 1000;
				// Ring the last alarm again if it fired within the last 30 seconds and was not ended
				if( last_alarm_time <= System.currentTimeMillis() && last_alarm_time >= (System.currentTimeMillis() - enableInterval) ) {
					boolean last_alarm_end = prefs.getBoolean("last_alarm_end", false);
					if( !last_alarm_end ) {
						// -1 is the default when no alarm id was recorded; if getAlarm returns
						// null nothing is sent.
						int id = prefs.getInt("last_alarm_id", -1);
						Alarm alarm = SleepAlarmManager.getAlarm(context, id);
						if( alarm != null ) {
				            Intent reStartIntent = new Intent(context, AlarmReceiver.class);
				            reStartIntent.setAction(SleepAlarmManager.ALARM_ALERT_ACTION);
				        	// The alarm travels as raw Parcel bytes under "intent.extra.alarm_raw"
				        	// rather than as a Parcelable extra.
				        	Parcel out = Parcel.obtain();
			    	        alarm.writeToParcel(out, 0);
			    	        out.setDataPosition(0);
			    	        reStartIntent.putExtra("intent.extra.alarm_raw", out.marshall());
			    	        out.recycle();
			    	        context.sendBroadcast(reStartIntent);
						}
					}
				} else {
					// Outside the window, setNextAlert gets a time 30 seconds in the past instead
					// of the stored one.
					last_alarm_time = System.currentTimeMillis() - enableInterval;
				}
				SleepAlarmManager.setNextAlert(context, last_alarm_time);

				SharedPreferences commonSettingPreference =  CommonUtil.getSharedPreferences(context, "alarm_common_preference");
				// The notification setting counts as on when it was never saved.
				if( commonSettingPreference.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true) ) {
					
					NotificationReceiver.schedule3DaysReuseNotification(context, false);
					NotificationReceiver.scheduleWeekReuseNotification(context, false);
					NotificationReceiver.scheduleTipsReuseNotification(context, false);
				}
			}
			// Returning keeps this path from also running the general reschedule that follows.
			return;
		}
				// BOOT_COMPLETED and all other received actions reach this point and reschedule.
						SleepAlarmManager.setNextAlert(context);
						
						// Same notification check and scheduling as the package-replaced path, run
						// here for boot and any other action.
						SharedPreferences commonSettingPreference =  CommonUtil.getSharedPreferences(context, "alarm_common_preference");
						if( commonSettingPreference.getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key), true) ) {
							
							NotificationReceiver.schedule3DaysReuseNotification(context, false);
							NotificationReceiver.scheduleWeekReuseNotification(context, false);
							NotificationReceiver.scheduleTipsReuseNotification(context, false);
						}
	}
}
