/*
 * Schedules and delivers the app's repeat reminders through AlarmManager and posts them as
 * notifications. Three alarms exist, told apart by PendingIntent request code: 1 for the three-day
 * reminder, 2 for the weekly one and 3 for tips. The static schedule methods arm them. When one
 * fires, onReceive re-arms the weekly and tips alarms, marks the three-day one as delivered, then
 * posts the database message for that type. Each alarm's target time, the tips count and the
 * delivered flag live in default SharedPreferences, so later calls can keep, move or drop a
 * pending alarm, and removeNotification cancels all three alarms and both notification slots.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.GrowthHackDatabase.MessageType;

public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Action shared by every reminder alarm and also used as the notification tag; request code
	 * and extras tell the kinds apart.
	 */
	public static final String REUSE_NOTIFICATION_ACTION = "jp.co.evrerio.sleep.pokemedi.growthhack.REUSE_NOTIFICATION_ACTION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(action.equals(REUSE_NOTIFICATION_ACTION)){
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			//	再通知
			MessageType type = (MessageType) intent.getSerializableExtra("message_type");
			// Only NOTIFICATION alarms carry this extra, 3 for the three-day alarm and 7 for the
			// weekly one; tips alarms lack it and get the default 3, which their branch ignores.
			int day = intent.getIntExtra("type", 3);
			if(type == MessageType.TIPS){
				int t = sp.getInt("tips_reuse_notification_count_key", 0);
				// Tips repeat at most ten times; once the count reaches 10 the method returns
				// before re-arming or posting anything.
				if(t >= 10){
					return;
				}
				
				t++;
				sp.edit().putInt("tips_reuse_notification_count_key", t).commit();
				Calendar date = Calendar.getInstance();
				date.setTimeInMillis(System.currentTimeMillis());
				// The next tips reminder is three days from now at 21:00 local time, e.g. fired
				// Monday 21:00 gives Thursday 21:00; the date is saved so
				// scheduleTipsReuseNotification can later keep or move it.
				date.add(Calendar.DATE, 3);
				date.set(Calendar.HOUR_OF_DAY, 21);
				date.set(Calendar.MINUTE, 0);
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.MILLISECOND, 0);
				
				long dateInMillis = date.getTimeInMillis();
				sp.edit().putLong("tips_reuse_notification_date_key", dateInMillis).commit();
				
				Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
				i.putExtra("message_type", MessageType.TIPS);
				// Request code 3 with the same action makes this PendingIntent match the one from
				// scheduleTipsReuseNotification, so set replaces that alarm instead of adding a
				// second.
				PendingIntent pintent = PendingIntent.getBroadcast(context, 3, i, PendingIntent.FLAG_CANCEL_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP, dateInMillis, pintent);
			}else if(type == MessageType.NOTIFICATION){
				if(day == 7){
					Calendar date = Calendar.getInstance();
					date.setTimeInMillis(System.currentTimeMillis());
					// The weekly reminder repeats every seven days at 21:00, saved under the key
					// scheduleWeekReuseNotification reads.
					date.add(Calendar.DATE, 7);
					date.set(Calendar.HOUR_OF_DAY, 21);
					date.set(Calendar.MINUTE, 0);
					date.set(Calendar.SECOND, 0);
					date.set(Calendar.MILLISECOND, 0);
					
					long dateInMillis = date.getTimeInMillis();
					sp.edit().putLong("week_reuse_notification_date_key", dateInMillis).commit();
					
					Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
					i.putExtra("message_type", MessageType.NOTIFICATION);
					i.putExtra("type", 7);
					PendingIntent pintent = PendingIntent.getBroadcast(context, 2, i, PendingIntent.FLAG_CANCEL_CURRENT);
					am.set(AlarmManager.RTC_WAKEUP, dateInMillis, pintent);
				}else{
					// The three-day reminder is one-shot: no new alarm is set, and this flag makes
					// schedule3DaysReuseNotification return early and turns off the weekly
					// scheduler's four-day spacing until a forced call resets it.
					sp.edit().putBoolean("3days_reuse_notification_key", true).commit();
				}
			}
			
			//	NotificationManagerに登録
			setReuseNotification(context, type);
		}else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){
		}
	}

	/**
	 * 3日後の再通知をセットする。すでに再通知を行っている場合はセットしない。
	 * 登録済みで未通知の場合は、登録日時を維持するか、必要に応じて再設定する。
	 * @param context
	 * @param isForce true: 強制セット false: 再通知がセットされている場合は上記の通り
	 */
	public static void schedule3DaysReuseNotification(Context context, boolean isForce){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
		i.putExtra("message_type", MessageType.NOTIFICATION);
		i.putExtra("type", 3);
		// Request code 1 identifies the three-day alarm; setting an alarm with an equal
		// PendingIntent replaces any earlier one of this kind.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long date = sp.getLong("3days_reuse_notification_date_key", 0);
		boolean isReuse = sp.getBoolean("3days_reuse_notification_key", false);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		if(date == 0 || isForce){
			//	無い場合もしくは強制起動の際は、登録する
			cal.add(Calendar.DATE, 3);
			//	再通知済みフラグをリセット
			sp.edit().putBoolean("3days_reuse_notification_key", false).commit();
		}else if(isReuse){
			//	すでに再通知を行っている場合
			return;
		}else{
			//	すでに登録されていて、まだ未通知の場合
			if(date < System.currentTimeMillis()){
				//	その日の21時を過ぎている場合は、翌日
				if(cal.get(Calendar.HOUR_OF_DAY) < 21){
				}else{
					// A missed target is moved to today at 21:00 if it is still before 21:00,
					// otherwise tomorrow: at 22:30 on the 10th it becomes the 11th at 21:00.
					cal.add(Calendar.DATE, 1);
				}
			}else{
				// A pending target at most three days away is kept exactly and re-armed without
				// rewriting the saved date; one further out is pulled in to three days from now.
				if(date - System.currentTimeMillis() <= (1000L * 60 * 60 * 24 * 3)){
					//	3日後より近い場合
					am.set(AlarmManager.RTC_WAKEUP, date, pintent);
					return;
				}else{
					//	3日後より遠い場合
					cal.add(Calendar.DATE, 3);
				}
			}
		}
		// Every path reaching here normalises to 21:00:00.000 on the chosen day and saves that
		// time before arming the alarm.
		cal.set(Calendar.HOUR_OF_DAY, 21);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		long d = cal.getTimeInMillis();
		sp.edit().putLong("3days_reuse_notification_date_key", d).commit();
		am.set(AlarmManager.RTC_WAKEUP, d, pintent);
	}
	
	/**
	 * 週１の再通知をセットする。3日後の再通知がまだ行われていない場合は、その通知日から4日以上あける。
	 * @param context
	 * @param isForce true: 強制セット false：再通知がセットされている場合は上記の通り
	 */
	public static void scheduleWeekReuseNotification(Context context, boolean isForce){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
		i.putExtra("message_type", MessageType.NOTIFICATION);
		i.putExtra("type", 7);
		// Request code 2 and type 7 match the alarm onReceive re-arms, so either call replaces the
		// other's alarm.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 2, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long date = sp.getLong("week_reuse_notification_date_key", 0);
		boolean isReuse = sp.getBoolean("3days_reuse_notification_key", false);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		if(date == 0 || isForce){
			//	無い場合もしくは強制起動の際は、登録する
			cal.add(Calendar.DATE, 7);
		}else{
			//	すでに登録されていて、まだ未通知の場合
			if(date < System.currentTimeMillis()){
				//	その日の21時を過ぎている場合は、翌日
				if(cal.get(Calendar.HOUR_OF_DAY) < 21){
				}else{
					cal.add(Calendar.DATE, 1);
				}
			}else{
				// Same keep-or-pull-in rule as the three-day scheduler with a seven-day window;
				// this early return skips the spacing check below.
				if(date - System.currentTimeMillis() <= (1000L * 60 * 60 * 24 * 7)){
					//	7日後より近い場合
					am.set(AlarmManager.RTC_WAKEUP, date, pintent);
					return;
				}else{
					//	7日後より遠い場合
					cal.add(Calendar.DATE, 7);
				}
			}
		}
		
		//	3日後の再通知がまだされていない場合は、その通知と４日間は日間をあける
		if(!isReuse && !isForce){
			long d = sp.getLong("3days_reuse_notification_date_key", 0);
			// Whole days, truncated, between the candidate and the three-day date: three-day alarm
			// on the 3rd at 21:00 and candidate on the 5th gives 2, so the weekly date moves to
			// the 7th at 21:00. A candidate before the three-day date is negative and also moved;
			// with no saved three-day date d is 0, the gap is large and nothing moves.
			long diff = (cal.getTimeInMillis() - d) / (24L * 60 * 60 * 1000);
			if(diff < 4){
				//	間隔が4日未満の場合
				cal.setTimeInMillis(d);
				cal.add(Calendar.DATE, 4);
			}
		}
		cal.set(Calendar.HOUR_OF_DAY, 21);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		long d = cal.getTimeInMillis();
		sp.edit().putLong("week_reuse_notification_date_key", d).commit();
		am.set(AlarmManager.RTC_WAKEUP, d, pintent);
	}
	
	/**
	 * Tips用の1ヶ月再通知をセットする。isForceがfalseの場合は、登録されている場合のみセット。isForceがtrueの場合は、いままでの登録を無視して強制セット。
	 * @param context
	 * @param isForce
	 */
	public static void scheduleTipsReuseNotification(Context context, boolean isForce){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
		i.putExtra("message_type", MessageType.TIPS);
		// Request code 3 is shared with the re-arm in onReceive.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 3, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long date = sp.getLong("tips_reuse_notification_date_key", 0);
		int count = sp.getInt("tips_reuse_notification_count_key", 0);
		// After ten delivered tips nothing is scheduled, forced or not.
		if(count < 10){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			if(isForce){
				//	強制起動の際は、登録する
				cal.add(Calendar.DATE, 30);
			}else{
				//	すでに登録されている場合
				if(date == 0){
					//	登録がされていない場合、しない
					return;
				}else if(date < System.currentTimeMillis()){
					//	その日の21時を過ぎている場合は、翌日
					if(cal.get(Calendar.HOUR_OF_DAY) < 21){
					}else{
						cal.add(Calendar.DATE, 1);
					}
				}else{
					// Within 30 days the saved date is kept; a later one is pulled in to 30 days
					// out, and a past one follows the same today-or-tomorrow 21:00 rule as the
					// other schedulers.
					if(date - System.currentTimeMillis() <= (1000L * 60 * 60 * 24 * 30)){
						//	30日後より近い場合
						am.set(AlarmManager.RTC_WAKEUP, date, pintent);
						return;
					}else{
						//	30日後より遠い場合
						cal.add(Calendar.DATE, 30);
					}
				}
			}
			
			cal.set(Calendar.HOUR_OF_DAY, 21);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			long d = cal.getTimeInMillis();
			sp.edit().putLong("tips_reuse_notification_date_key", d).commit();
			am.set(AlarmManager.RTC_WAKEUP, d, pintent);
		}
	}
	
	/**
	 * Builds and posts the reminder for the given type; tapping it sends NOTIFICATION_TAP_ACTION
	 * to NotificationTapReceiver.
	 */
	private static void setReuseNotification(Context context, MessageType type){
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent action_intent = new Intent(NotificationTapReceiver.NOTIFICATION_TAP_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, action_intent, 0);
		
		GrowthHackDatabase db = new GrowthHackDatabase(context);
		
		// A null message means nothing is posted, though onReceive has already re-armed the alarm
		// by this point.
		String message = db.getMessage(type);
		if(message != null){
			//	まだ再通知が必要な時のみ、再通知をセット
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
			//	タップしたときの設定
			builder.setContentIntent(pi);
			builder.setTicker(context.getString(R.string.app_name) + message);
			builder.setSmallIcon(R.drawable.reuse_notification_icon);
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setContentText(message);
			//	自動削除フラグ
			builder.setAutoCancel(true);
			//	音とバイブのフラグ
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			// Tag plus ordinal + 1 gives one slot per message type, so a new reminder replaces an
			// unread one of the same type, and removeNotification cancels by the same pair.
			mManager.notify(REUSE_NOTIFICATION_ACTION, type.ordinal() + 1, builder.build());
		}
	}
	
	public static void removeNotification(Context context){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// PendingIntent equality ignores extras, so a bare action intent with request codes 1, 2
		// and 3 matches the three-day, weekly and tips alarms.
		Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
		PendingIntent pintent = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pintent);
		
		i = new Intent(REUSE_NOTIFICATION_ACTION);
		pintent = PendingIntent.getBroadcast(context, 2, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pintent);
		
		i = new Intent(REUSE_NOTIFICATION_ACTION);
		pintent = PendingIntent.getBroadcast(context, 3, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pintent);
		
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the posted notifications and alarms are cleared; saved dates, the tips count and
		// the delivered flag stay as they are.
		mManager.cancel(REUSE_NOTIFICATION_ACTION, MessageType.NOTIFICATION.ordinal() + 1);
		mManager.cancel(REUSE_NOTIFICATION_ACTION, MessageType.TIPS.ordinal() + 1);
	}
}
