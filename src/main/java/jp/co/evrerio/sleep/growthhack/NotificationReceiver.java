/*
 * Schedules and shows the app's local reminder notifications. Static schedule methods set
 * AlarmManager alarms that all broadcast REUSE_NOTIFICATION_ACTION back to this package. Each kind
 * of alarm is told apart by its request code and extras, and the chosen fire times are stored in
 * the default shared preferences so later calls can keep, re-arm or move them. When an alarm
 * fires, onReceive reads the message type from the intent and builds the notification, taking its
 * text from a string array, GrowthHackDatabase or the intent itself. The remove methods rebuild
 * the same request codes to cancel alarms, and cancel posted notifications by tag and type-based
 * id.
 */
package jp.co.evrerio.sleep.growthhack;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.GrowthHackDatabase.MessageType;
import jp.co.evrerio.sleep.top.JsonLoadManager;
import jp.co.evrerio.sleep.top.RewardDummyActivity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.jsonbean.SmartPassNotificationSettings;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Handles the alarm broadcasts set by the static schedule methods below. The receiver has no
 * instance fields; all timing state lives in shared preferences.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Used as the action of every alarm intent set here and as the tag of every notification
     * posted here. Notifications use id messageType.ordinal() + 1 under this tag, so cancelling
     * needs the same tag and id pair.
     */
    public static final String REUSE_NOTIFICATION_ACTION = "jp.co.evrerio.deepsleep.pokemedi.growthhack.REUSE_NOTIFICATION_ACTION";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Dispatches on the message_type extra; when MessageType.valueOfFromString yields null,
    	// the broadcast is dropped without posting anything.
    	String action = intent.getAction();
    	SharedPreferences sp = CommonUtil.getDefaultSharedPreferences(context);
		// SMART_PASS and CAMPAIGN post their own notifications; other message types post through
		// setReuseNotification.
		if(action.equals(REUSE_NOTIFICATION_ACTION)) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			MessageType messageType = MessageType.valueOfFromString(intent.getStringExtra("message_type"));
			if(messageType != null) {
				// Only the 3-day alarm puts 3 here and the week alarm puts 7. Tips and 2-week
				// alarms carry no type extra and read the default 3, which only matters for
				// NOTIFICATION.
				int type = intent.getIntExtra("type", 3);
				if(messageType == MessageType.SMART_PASS) {
					// The SmartPass conditions are checked again when the alarm fires. A change
					// after scheduling, such as becoming premium, therefore stops the notification
					// even though the alarm was already set.
					if(CommonUtil.isJa(context)
							&& !CommonUtil.getDefaultSharedPreferences(context).getBoolean("no_smartpass_key", false)
							&& !CommonUtil.isFirstSmartPassAuth(context)
							&& CommonUtil.isShouldShowSmartPassAlert(context)
							&& !CommonUtil.isBillingPremium(context)) {
						String message = intent.getStringExtra("message");
						if(message != null) {
							// スマートパスの通知を表示
							setSmartPassNotification(context, message);
						}
					}
				} else if(messageType == MessageType.CAMPAIGN) {
					if(CommonUtil.isJa(context)) {
						String message = intent.getStringExtra("message");
						if(message != null) {
							setCampaignNotification(context, message);
						}
					}
				} else {
					setReuseNotification(context, messageType);
					// Marking the 3-day reminder as sent makes schedule3DaysReuseNotification
					// return without re-arming, and turns off the four-day spacing rule in
					// scheduleWeekReuseNotification. The week alarm (type 7) never sets this flag.
					if(messageType == MessageType.NOTIFICATION && type == 3) {
						sp.edit().putBoolean("3days_reuse_notification_key", true).commit();
					}
				}
			}
		} else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// アップグレード
		}
    }

	/**
	 * Sets the 3-day reminder (request code 201) for 21:00 local time. With no stored date, or
	 * with force, it targets three days from now and clears the sent flag. Otherwise it does
	 * nothing once sent, replaces a past date with today at 21:00 (or tomorrow if it is already
	 * 21:00 or later), re-arms a future date up to three days away unchanged, and resets a date
	 * further out to three days from now. Example: a call at 22:30 with an unsent past date gives
	 * tomorrow 21:00.
	 */
	public static void schedule3DaysReuseNotification(Context context, boolean force) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i3Days = new Intent(REUSE_NOTIFICATION_ACTION);
		i3Days.setPackage(context.getPackageName());
		i3Days.putExtra("message_type", MessageType.NOTIFICATION.getType());
		i3Days.putExtra("type", 3);
		PendingIntent pi3Days = PendingIntent.getBroadcast(context, 201, i3Days, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		SharedPreferences sp = CommonUtil.getDefaultSharedPreferences(context);
		long date3Days = sp.getLong("3days_reuse_notification_date_key", 0);
		boolean isSent = sp.getBoolean("3days_reuse_notification_key", false);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		if(date3Days != 0 && !force) {
			if(isSent) {
				return;
			} else if(date3Days < System.currentTimeMillis()) {
				if(c.get(Calendar.HOUR_OF_DAY) >= 21)
					c.add(Calendar.DATE, 1);
			} else {
				long diff = date3Days - System.currentTimeMillis();
				if(diff <= AlarmManager.INTERVAL_DAY * 3) { // already set
					CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, date3Days, pi3Days);
					return;
				} else {
					c.add(Calendar.DATE, 3);
				}
			}
		} else {
			c.add(Calendar.DATE, 3);
			sp.edit().putBoolean("3days_reuse_notification_key", false).commit();
		}
		// Every path reaching here snaps the chosen day to 21:00:00.000, so only the day picked
		// above matters. The result is saved before arming so the next call treats it as the
		// stored date.
		c.set(Calendar.HOUR_OF_DAY, 21);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		date3Days = c.getTimeInMillis();
		sp.edit().putLong("3days_reuse_notification_date_key", date3Days).commit();
		CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, date3Days, pi3Days);
	}

	/**
	 * Sets the weekly reminder (request code 202, type 7) using the same stored-date rules as the
	 * 3-day one, but with a 7-day horizon and no sent flag, so it is re-armed even after it has
	 * fired. Unless forced, it is then pushed back to keep at least four whole days after an
	 * unsent 3-day reminder.
	 */
	public static void scheduleWeekReuseNotification(Context context, boolean force) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i7Days = new Intent(REUSE_NOTIFICATION_ACTION);
		i7Days.setPackage(context.getPackageName());
		i7Days.putExtra("message_type", MessageType.NOTIFICATION.getType());
		i7Days.putExtra("type", 7);
		PendingIntent pi7Days = PendingIntent.getBroadcast(context, 202, i7Days, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		SharedPreferences sp = CommonUtil.getDefaultSharedPreferences(context);
		long dateWeek = sp.getLong("week_reuse_notification_date_key", 0);
		boolean isSent3Days = sp.getBoolean("3days_reuse_notification_key", false);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		if(dateWeek != 0 && !force) {
			if(dateWeek < System.currentTimeMillis()) {
				if(c.get(Calendar.HOUR_OF_DAY) >= 21)
					c.add(Calendar.DATE, 1);
			} else {
				long diff = dateWeek - System.currentTimeMillis();
				if(diff <= AlarmManager.INTERVAL_DAY * 7) { // already set
					CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, dateWeek, pi7Days);
					return;
				} else {
					c.add(Calendar.DATE, 7);
				}
			}
		} else {
			c.add(Calendar.DATE, 7);
		}
		
		// 3日後の通知から4日以上空ける
		if(!isSent3Days && !force) {
			long date3Days = sp.getLong("3days_reuse_notification_date_key", 0);
			// Integer division cuts the gap to whole days, rounding toward zero. Example: a 3-day
			// reminder at D+3 21:00 and a past-due week date rescheduled to today D 21:00 give a
			// negative gap, which is under four days, so the week reminder moves to D+7 21:00. A
			// stored 3-day date of 0 gives a huge gap and nothing moves.
			long diff = (c.getTimeInMillis() - date3Days) / (AlarmManager.INTERVAL_DAY) * AlarmManager.INTERVAL_DAY;
			if(diff < AlarmManager.INTERVAL_DAY * 4) {
				c.setTimeInMillis(date3Days);
				c.add(Calendar.DATE, 4);
			}
		}
		
		c.set(Calendar.HOUR_OF_DAY, 21);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dateWeek = c.getTimeInMillis();
		sp.edit().putLong("week_reuse_notification_date_key", dateWeek).commit();
		CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, dateWeek, pi7Days);
	}

	/**
	 * Sets the tips reminder (request code 203, TIPS) for 21:00, but only while the stored count
	 * is below MAX_NOTIFICATION_COUNT; this method reads that count and never writes it. Only a
	 * forced call starts the chain, targeting thirty days from now. Unforced, a missing stored
	 * date sets nothing, a past date becomes today or tomorrow at 21:00, and a date within thirty
	 * days is re-armed unchanged.
	 */
	public static void scheduleTipsReuseNotification(Context context, boolean force) {
		final int MAX_NOTIFICATION_COUNT = 10;

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent iTips = new Intent(REUSE_NOTIFICATION_ACTION);
		iTips.setPackage(context.getPackageName());
		iTips.putExtra("message_type", MessageType.TIPS.getType());
		PendingIntent piTips = PendingIntent.getBroadcast(context, 203, iTips, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		SharedPreferences sp = CommonUtil.getDefaultSharedPreferences(context);
		long dateTips = sp.getLong("tips_reuse_notification_date_key", 0);
		int count = sp.getInt("tips_reuse_notification_count_key", 0);

		if (count < MAX_NOTIFICATION_COUNT) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			if (force) {
				c.add(Calendar.DATE, 30);
			} else {
				if (dateTips == 0) {
					return;
				} else if (dateTips < System.currentTimeMillis()) {
					if (c.get(Calendar.HOUR_OF_DAY) >= 21)
						c.add(Calendar.DATE, 1);
				} else {
					long diff = dateTips - System.currentTimeMillis();
					if (diff <= AlarmManager.INTERVAL_DAY * 30) { // already set
						CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, dateTips, piTips);
						return;
					} else {
						// A stored tips date more than 30 days ahead is replaced by thirty days
						// from now.
						c.add(Calendar.DATE, 30);
					}
				}
			}

			c.set(Calendar.HOUR_OF_DAY, 21);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			dateTips = c.getTimeInMillis();
			sp.edit().putLong("tips_reuse_notification_date_key", dateTips).commit();
			CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, dateTips, piTips);
		}
	}
	
	/**
	 * Sets the long reminder (request code 204, NOTIFICATION_LONG) with the same rules and a
	 * 14-day horizon. A first or forced schedule also resets the 2-week count to 0, which makes
	 * setReuseNotification show the first entry of its message array.
	 */
	public static void schedule2WeeksReuseNotification(Context context, boolean force) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
		i.setPackage(context.getPackageName());
		i.putExtra("message_type", MessageType.NOTIFICATION_LONG.getType());
		PendingIntent pi2Weeks = PendingIntent.getBroadcast(context, 204, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		SharedPreferences sp = CommonUtil.getDefaultSharedPreferences(context);
		long date2Weeks = sp.getLong("2weeks_reuse_notification_date_key", 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		if(date2Weeks != 0 && !force) {
			if(date2Weeks < System.currentTimeMillis()) {
				if(c.get(Calendar.HOUR_OF_DAY) >= 21)
					c.add(Calendar.DATE, 1);
			} else {
				long diff = date2Weeks - System.currentTimeMillis();
				if(diff <= AlarmManager.INTERVAL_DAY * 14) { // already set
					CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, date2Weeks, pi2Weeks);
					return;
				} else {
					c.add(Calendar.DATE, 14);
				}
			}
		} else {
			c.add(Calendar.DATE, 14);
			sp.edit().putInt("2weeks_reuse_notification_count_key", 0).commit();
		}
		c.set(Calendar.HOUR_OF_DAY, 21);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		date2Weeks = c.getTimeInMillis();
		sp.edit().putLong("2weeks_reuse_notification_date_key", date2Weeks).commit();
		CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, date2Weeks, pi2Weeks);
	}

	/**
	 * Re-arms one monthly SmartPass alarm per configured day of month, each with request code
	 * BASE_REQUEST_CODE + day (20501 to 20531). All earlier alarms are cancelled first, so any
	 * early return below leaves no SmartPass alarm set.
	 */
	public static void scheduleSmartPassNotification(Context context) {
		final int BASE_REQUEST_CODE = 20500;

		// 全て消す
		removeSmartPassNotificationAlarm(context);
		SmartPassNotificationSettings settings;

		if(!CommonUtil.isJa(context)) {
			return;
		}
		if(CommonUtil.getDefaultSharedPreferences(context).getBoolean("no_smartpass_key", false)) {
			return;
		}
		if(CommonUtil.isFirstSmartPassAuth(context)) {
			return;
		}
		if(CommonUtil.isBillingPremium(context)) {
			return;
		}

		settings = new SmartPassNotificationSettings();
		settings.message = context.getString(R.string.smartpass_notification);
		// A successful parse replaces the whole settings object, including the resource message,
		// so the stored JSON must carry its own message and time to pass the check below. A parse
		// failure keeps the fresh object.
		if (CommonUtil.getDefaultSharedPreferences(context).contains(JsonLoadManager.JsonFile.SMART_PASS.getPreferenceName())) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<SmartPassNotificationSettings>() {
				}.getType();
				settings = gson.fromJson(CommonUtil.getDefaultSharedPreferences(context).getString(JsonLoadManager.JsonFile.SMART_PASS.getPreferenceName(), ""), type);
			} catch (Exception e) {
				// 異常JSONのだと読めないためデフォルト値でセットだけしておく
			}
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i;
		// 日リスト作成
		List<Integer> daysOfMonthList = new ArrayList<>();
		// Ranges outside 1..31, or with start after end, are skipped. The contains check merges
		// overlapping ranges while keeping first-seen order. Example: ranges 1-3 and 2-5 give days
		// 1, 2, 3, 4 and 5; a range of 5-3 adds nothing.
		if (settings.schedule != null && settings.time != null && !settings.time.isEmpty() && settings.message != null && !settings.message.isEmpty()) {
			for (SmartPassNotificationSettings.StartEndDay startEndDay : settings.schedule) {
				if (startEndDay.start <= startEndDay.end && startEndDay.start >= 1 && startEndDay.start <= 31 && startEndDay.end >= 1 && startEndDay.end <= 31) {
					for (int day = startEndDay.start; day <= startEndDay.end; day++) {
						if (!daysOfMonthList.contains(day)) {
							daysOfMonthList.add(day);
						}
					}
				}
			}
		} else {
			return;
		}
		// 今月と来月まで通知する
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
		// 今日からスケジュール
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 今月の最大日
		int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 来月の最大日
		calendar.add(Calendar.MONTH, 1);
		// Calendar.add clamps the day of month, so starting from the 31st still lands in next
		// month and reads that month's real maximum.
		int maxDayOfNextMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 通知をセットする
		for (Integer day : daysOfMonthList) {
			// 今月にない日の場合、飛ばして次へ
			if (day > maxDayOfMonth) {
				// A day missing from this month is skipped entirely, even if next month has it;
				// for example, day 31 in a 30-day month sets nothing.
				continue;
			}
			i = new Intent(REUSE_NOTIFICATION_ACTION);
			i.setPackage(context.getPackageName());
			i.putExtra("message", settings.message);
			i.putExtra("message_type", MessageType.SMART_PASS.getType());
			// The intents differ only in request code, which keeps the per-day PendingIntents
			// apart. FLAG_UPDATE_CURRENT refreshes the message extra on an existing one.
			PendingIntent piSmartPass = PendingIntent.getBroadcast(context, BASE_REQUEST_CODE + day, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			DateTime todayDateTime = new DateTime(CommonUtil.getCurrentTimeMillisDefaultSystemTime(context));
			DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("HH:mm").withLocale(Locale.US);
			DateTime timeDateTime;
			// The time is parsed as 24-hour HH:mm; an unparsable value falls back to 09:00.
			try {
				timeDateTime = dateTimeFormat.parseDateTime(settings.time);
			} catch (IllegalArgumentException e) {
				// 一応ご予防線
				timeDateTime = DateTime.now().withTime(9, 0, 0, 0);
			}
			int hourOfDay = timeDateTime.getHourOfDay();
			int minuteOfHou = timeDateTime.getMinuteOfHour();
			// デバッグ・デモ版では数分後に通知を設定する
			DateTime notificationTime;
			// Example: day 3 fires 8 minutes from now, so each day still gets its own firing time.
			if (BuildConfig.BUILD_TYPE.equals("debug") || BuildConfig.BUILD_TYPE.startsWith("demo")) {
				notificationTime = todayDateTime.plusMinutes(day + 5);
			} else {
				// Example: today is the 20th at 10:00 and the time is 09:00. Day 25 fires this
				// month on the 25th at 09:00, while days 15 and 20 are already past and move to
				// next month. When the alert should not show now, every day moves to next month.
				notificationTime = todayDateTime.withDayOfMonth(day).withTime(hourOfDay, minuteOfHou, 0, 0);
				// 設定時間を超えている場合
				if (todayDateTime.isAfter(notificationTime)
						// 表示タイミングじゃない場合
						|| !CommonUtil.isShouldShowSmartPassAlert(context)) {
					// 来月に設定する
					notificationTime = notificationTime.plusMonths(1);
					// 来月にも設定した日がなければ飛ばして次へ
					if (day > maxDayOfNextMonth) {
						// Joda's plusMonths clamps to the month's last day, so without this check
						// day 31 would fire on the 30th or 28th of next month.
						continue;
					}
				}
			}
			if (CommonUtil.isSmartPassLimit(context, notificationTime.getMillis())) {
				continue;
			}
			String debugLog = DateFormat.format("MM/dd HH:mm:ss", notificationTime.getMillis()).toString();
			CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, notificationTime.getMillis(), piSmartPass);
		}
	}

	/**
	 * Posts the reminder for a fired NOTIFICATION, NOTIFICATION_LONG or TIPS alarm; tapping it
	 * sends the NOTIFICATION_TAP_ACTION broadcast. NOTIFICATION_LONG text cycles through the
	 * string array by the stored 2-week count: a count of 0 or 1 gives entry 0, and a count of 5
	 * with three entries gives entry 1. Other types take their text from GrowthHackDatabase and
	 * post nothing when it returns null.
	 */
	private static void setReuseNotification(final Context context, MessageType messageType) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i = new Intent("jp.co.evrerio.deepsleep.pokemedi.growthhack.NOTIFICATION_TAP_ACTION");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		String message;
		if(messageType == MessageType.NOTIFICATION_LONG) { // 2weeks
			int count = CommonUtil.getDefaultSharedPreferences(context).getInt("2weeks_reuse_notification_count_key", 1) - 1;
			if(count < 0)
				count = 0;
			String[] messages = context.getResources().getStringArray(R.array.reuse_2week_notification_message);
			message = messages[count % messages.length];
		} else {
			GrowthHackDatabase growthHackDatabase = new GrowthHackDatabase(context);
			message = growthHackDatabase.getMessage(messageType);
			if(message == null)
				return;
		}
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), "channel_info");
		notification.setContentIntent(pi);
		notification.setTicker(context.getString(R.string.app_name) + message);
		notification.setSmallIcon(R.drawable.reuse_notification_icon);
		notification.setContentTitle(context.getString(R.string.app_name));
		notification.setContentText(message);
		notification.setAutoCancel(true);
		notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		// Posting again under the same tag and id replaces the earlier notification of that type
		// instead of adding another.
		nm.notify(REUSE_NOTIFICATION_ACTION, messageType.ordinal() + 1, notification.build());
	}

	private static void setSmartPassNotification(final Context context, final String message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("jukusui://smartpass"));
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), "channel_info");
		notification.setContentIntent(pi);
		notification.setTicker(context.getString(R.string.app_name) + message);
		notification.setSmallIcon(R.drawable.reuse_notification_icon);
		notification.setContentTitle(context.getString(R.string.app_name));
		notification.setContentText(message);
		notification.setAutoCancel(true);
		notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		nm.notify(REUSE_NOTIFICATION_ACTION, MessageType.SMART_PASS.ordinal() + 1, notification.build());
	}

    /**
     * Sets the single campaign alarm (request code 206) at the stored local-notification time,
     * after cancelling any earlier one. Nothing is set when the locale check fails, no time is
     * stored, that time has passed, the stored JSON can't be parsed, it has no endDate, or endDate
     * is not strictly after the notification time. The whole map is re-serialized into the message
     * extra for setCampaignNotification.
     */
    public static void scheduleCampaignNotification(Context context) {
        removeCampaignNotificationAlarm(context);
		SharedPreferences sp = CommonUtil.getDefaultSharedPreferences(context);
		if(!CommonUtil.isJa(context)
				|| !sp.contains("campaign_local_notification_date_key")) {
			return;
		}
		// The "now" default is never used, because the contains check above returns early when the
		// key is missing.
		long millis = sp.getLong("campaign_local_notification_date_key", DateTime.now().getMillis());
		DateTime notificationDateTime = new DateTime(millis);
		// すでに設定時間を過ぎていたら実行しない
		if (notificationDateTime.isBeforeNow()) {
			return;
		}
		// JSONデータがおかしい場合処理しない
		Map<String,String> data;
		try {
			Gson gson = new Gson();
			String json = sp.getString("campaign_local_notification_json_key", "{}");
			Type type = new TypeToken<HashMap<String,String>>() {}.getType();
			data = gson.fromJson(json, type);
		} catch (Exception e) {
			return;
		}
		Date date;
		// endDate is read as yyyy/MM/dd HH:mm:ss in the device's default time zone. Example: an
		// end at 20:00 and a notification at 20:00 on the same day are equal, so no alarm is set.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		try {
			final String dateString = data.get("endDate");
			if (dateString == null) {
				return;
			}
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		DateTime endNotificationDateTime = new DateTime(date);
		// キャンペーン終了時間より通知時間が先の場合は通知しない
		if (endNotificationDateTime.isBefore(notificationDateTime) || endNotificationDateTime.isEqual(notificationDateTime)) {
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i;
		i = new Intent(REUSE_NOTIFICATION_ACTION);
		i.setPackage(context.getPackageName());
		i.putExtra("message", new Gson().toJson(data));
		i.putExtra("message_type", MessageType.CAMPAIGN.getType());
		PendingIntent piCampaign = PendingIntent.getBroadcast(context, 206, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		String debugLog1 = DateFormat.format("MM/dd HH:mm:ss", endNotificationDateTime.getMillis()).toString();
		String debugLog2 = DateFormat.format("MM/dd HH:mm:ss", notificationDateTime.getMillis()).toString();
		CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, notificationDateTime.getMillis(), piCampaign);
	}

    /**
     * Parses the campaign JSON carried by the alarm. Both title and message keys are required; if
     * either is missing, or the JSON is bad, nothing is posted. A tap opens RewardDummyActivity
     * with the raw JSON as the campaign extra, and FLAG_UPDATE_CURRENT refreshes that extra on the
     * reused PendingIntent.
     */
    private static void setCampaignNotification(Context context, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(context, RewardDummyActivity.class);
		i.putExtra("campaign", message);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Map<String, String> data;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String,String>>() {}.getType();
			data = gson.fromJson(message, type);
			if (!data.containsKey("title") || !data.containsKey("message")) {
				return;
			}
		} catch (Exception e) {
			return;
		}
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), "channel_info");
        notification.setContentIntent(pi);
        notification.setTicker(context.getString(R.string.app_name));
        notification.setSmallIcon(R.drawable.reuse_notification_icon);
        notification.setContentTitle(data.get("title"));
        notification.setContentText(data.get("message"));
        notification.setAutoCancel(true);
        notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        nm.notify(REUSE_NOTIFICATION_ACTION, MessageType.CAMPAIGN.ordinal() + 1, notification.build());
    }

	/**
	 * Cancels the 3-day, week, tips, 2-week and campaign alarms. Cancelling matches on action,
	 * package and request code, and Intent.filterEquals ignores extras, so these bare intents
	 * match the ones that were set. Stored dates stay in preferences, so a later unforced schedule
	 * call re-arms from them. SmartPass alarms need removeSmartPassNotificationAlarm.
	 */
	public static void removeNotificationAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i3Days = new Intent(REUSE_NOTIFICATION_ACTION);
		i3Days.setPackage(context.getPackageName());
		am.cancel(PendingIntent.getBroadcast(context, 201, i3Days, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		Intent i7Days = new Intent(REUSE_NOTIFICATION_ACTION);
		i7Days.setPackage(context.getPackageName());
		am.cancel(PendingIntent.getBroadcast(context, 202, i7Days, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		Intent iTips = new Intent(REUSE_NOTIFICATION_ACTION);
		iTips.setPackage(context.getPackageName());
		am.cancel(PendingIntent.getBroadcast(context, 203, iTips, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		Intent i2Weeks = new Intent(REUSE_NOTIFICATION_ACTION);
		i2Weeks.setPackage(context.getPackageName());
		am.cancel(PendingIntent.getBroadcast(context, 204, i2Weeks, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		Intent iCampaign = new Intent(REUSE_NOTIFICATION_ACTION);
		iCampaign.setPackage(context.getPackageName());
		am.cancel(PendingIntent.getBroadcast(context, 206, iCampaign, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Cancels every possible SmartPass request code, 20501 to 20531, matching BASE_REQUEST_CODE +
	 * day in scheduleSmartPassNotification; the two ranges must change together.
	 */
	public static void removeSmartPassNotificationAlarm(Context context) {
		// 全て消す
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
		i.setPackage(context.getPackageName());
		for (int day = 1; day <= 31; day++) {
			am.cancel(PendingIntent.getBroadcast(context, 20500 + day, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * Cancels only the request-code-206 campaign alarm and leaves the stored campaign keys
	 * untouched.
	 */
	public static void removeCampaignNotificationAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(REUSE_NOTIFICATION_ACTION);
		i.setPackage(context.getPackageName());
		am.cancel(PendingIntent.getBroadcast(context, 206, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Cancels all alarms and every posted notification of the five types this receiver posts, each
	 * by the tag and ordinal + 1 id used when posting.
	 */
	public static void removeNotification(Context context) {
		removeNotificationAlarm(context);
		removeSmartPassNotificationAlarm(context);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(REUSE_NOTIFICATION_ACTION, MessageType.NOTIFICATION.ordinal() + 1);
		nm.cancel(REUSE_NOTIFICATION_ACTION, MessageType.NOTIFICATION_LONG.ordinal() + 1);
		nm.cancel(REUSE_NOTIFICATION_ACTION, MessageType.TIPS.ordinal() + 1);
		nm.cancel(REUSE_NOTIFICATION_ACTION, MessageType.SMART_PASS.ordinal() + 1);
		nm.cancel(REUSE_NOTIFICATION_ACTION, MessageType.CAMPAIGN.ordinal() + 1);
	}

    /**
     * Only SMART_PASS and CAMPAIGN also lose their alarms; for any other type the posted
     * notification is removed but its alarm stays set.
     */
    public static void removeNotification(Context context, MessageType messageType) {
    	if(messageType == MessageType.SMART_PASS) {
    		removeSmartPassNotificationAlarm(context);
    	}
    	if(messageType == MessageType.CAMPAIGN) {
    		removeCampaignNotificationAlarm(context);
    	}
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(REUSE_NOTIFICATION_ACTION, messageType.ordinal() + 1);
    }

}
