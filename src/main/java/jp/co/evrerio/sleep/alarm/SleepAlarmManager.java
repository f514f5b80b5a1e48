/*
 * Keeps the app's alarms scheduled with the system AlarmManager. Alarms are stored in
 * SleepDataDatabase, and the public changers (setAlarm, enableAlarm, deleteAlarm, saveSnoozeAlert)
 * end in setNextAlert, which arms one alert. A pending snooze, kept in the "AlarmClock"
 * preferences, takes precedence over stored alarms; otherwise calculateNextAlert scans the enabled
 * alarms and returns the earliest. enableAlert arms a broadcast at the alarm time and, for smart
 * alarms, a second earlier one that starts tracking, while disableAlert cancels both by rebuilding
 * matching PendingIntents. calculateAlarm turns an hour and minute into the next firing Calendar,
 * applying repeat days and Japanese holidays, and the format helpers render times and the
 * remaining-time toast.
 */
package jp.co.evrerio.sleep.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.lib.holiday.Holiday;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.widget.TrackingWidgetProvider;

/**
 * Configures and sets alarm
 */
public class SleepAlarmManager {

    /**
     * Broadcast action armed by enableAlert and cancelled by disableAlert; both restrict it to
     * this package, so the two PendingIntents match.
     */
    public final static String ALARM_ALERT_ACTION = "jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_ALERT";
    public final static String STOP_ALERT_ACTION = "jp.co.evrerio.deepsleep.pokemedi.alarm.STOP_ALERT";
    public final static String SET_SNOOZE = "jp.co.evrerio.deepsleep.pokemedi.alarm.SET_SNOOZE";
    public final static String CANCEL_SNOOZE = "jp.co.evrerio.deepsleep.pokemedi.alarm.CANCEL_SNOOZE";
    public static final String CANCEL_SNOOZE_COMPLETE = "jp.co.evrerio.deepsleep.pokemedi.alarm.CANCEL_SNOOZE_COMPLITE";

    public static final String ALARM_KILLED = "jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_KILLED";
    public static final String ALARM_KILLED_TIMEOUT = "alarm_killed_timeout";
    public static final String ALARM_DISMISS = "jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_DISMISS";

    /**
     * Extra key for the alarm written as marshalled Parcel bytes rather than as a Parcelable
     * extra; a receiver must unmarshall them with the same Alarm parcel layout.
     */
    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
    /**
     * Extra key for the Alarm object itself, used by the cancel intent of the snooze notification.
     */
    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

    public static final String ALARM_CANCEL = "alarm_cancel";

    /**
     * PREF_SNOOZE_ID and PREF_SNOOZE_TIME describe the single pending snooze, with id -1 meaning
     * none. PREF_SNOOZE_PREV_ID and PREF_SNOOZE_COUNT outlive a plain snooze clear and track how
     * many snoozes remain for the last snoozed alarm.
     */
    public static final String PREF_SNOOZE_ID = "snooze_id";
    public static final String PREF_SNOOZE_TIME = "snooze_time";
    public static final String PREF_SNOOZE_PREV_ID = "prev_snooze_id";
    public static final String PREF_SNOOZE_COUNT = "snooze_count";
    public static final String PREF_LAST_ALARM_TIME = "last_alarm_time";
    /**
     * Read by calculateAlarm: when this id and time match the occurrence being computed, that
     * occurrence is pushed a day forward. setAlarm and enableAlarm reset the id to -1 when the
     * same alarm is changed.
     */
    public static final String PREF_SMART_ALARM_ID = "smart_alarm_id";
    public static final String PREF_SMART_ALARM_TIME = "smart_alarm_time";
    public static final String PREF_LAST_ALARM_ID = "last_alarm_id";
    public static final String PREF_LAST_ALARM_END = "last_alarm_end";
    /**
     * Holds the formatted next alert written by saveNextAlarm; it is an empty string when nothing
     * is armed.
     */
    public static final String PREF_NEXT_ALARM_FORMATTED = "next_alarm_formatted";
    /**
     * Name of the preference file that holds all the keys above.
     */
    public static final String PREFERENCES = "AlarmClock";

    /** PendingIntent flags for every alarm of this class (immutable, as current Android needs). */
    private static final int PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    /**
     * Base alarm queries
     */
    public static void saveAlarm(Alarm alarm, Context context) {
        // A new database helper is created on each call. enableAlarmInternal also stores alarms it
        // has loaded from the database through this method.
        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertAlarm(alarm);
    }

    /**
     * The result comes straight from the database; enableAlarmInternal and enableSnoozeAlert treat
     * null as no such alarm.
     */
    public static Alarm getAlarm(Context context, int alarm_id) {
        SleepDataDatabase db = new SleepDataDatabase(context);
        return db.getAlarm(alarm_id);
    }

    public static List<Alarm> getAlarms(Context context) {
        SleepDataDatabase db = new SleepDataDatabase(context);
        return db.getAlarmList();
    }

    /**
     * Removes an existing alarm.
     *
     * @param context application context
     * @param alarmId ID of the alarm to delete
     */
    public static void deleteAlarm(Context context, int alarmId) {

        // The snooze is cleared with all=true before the row is deleted, so neither a pending
        // snooze nor a remaining count for this id outlives the alarm.
        disableSnoozeAlert(context, alarmId, true);

        SleepDataDatabase db = new SleepDataDatabase(context);
        db.deleteAlarm(alarmId);

        // Recalculate the next alert if necessary
        setNextAlert(context);
    }

    /**
     * Save alarm
     * Tell the SleepAlarmManager to send the next alarm intent
     */
    public static long setAlarm(Context context, Alarm alarm) {
        // Broadcasts CANCEL_SMART_ALARM to this package before anything is saved or recomputed.
        cancelSmartAlarm(context);
        // タイマーは自動で日をまたがないようにする
        long time = 0L;
        // Only one-shot alarms get a fixed time. Repeating ones keep 0 and calculateNextAlert
        // recomputes them on each pass. For example, a one-shot 7:00 set at 22:00 stores tomorrow
        // 7:00, and once that passes, calculateNextAlert disables it.
        if (!alarm.getDaysOfWeek().isRepeatSet()) {
            time = calculateAlarm(context, alarm.getTimeOfHour(), alarm.getTimeOfMinute(), alarm).getTimeInMillis();
        }
        alarm.setTime(time);

        saveAlarm(alarm, context);
        // Next firing regardless of repetition; it is returned to the caller and compared with the
        // pending snooze below.
        long timeInMillis = calculateAlarm(context, alarm.getTimeOfHour(), alarm.getTimeOfMinute(), alarm).getTimeInMillis();

        // Clear snooze if popup time is earlier than snooze time
        SharedPreferences prefs = CommonUtil.getSharedPreferences(context, SleepAlarmManager.PREFERENCES);
        long snoozeTime = prefs.getLong(SleepAlarmManager.PREF_SNOOZE_TIME, 0);
        int snoozeId = prefs.getInt(SleepAlarmManager.PREF_SNOOZE_ID, -1);

        // 同じ有効アラームで変更だったらスヌーズを初期化
        if (snoozeId == alarm.getId()) {
            SleepAlarmManager.clearAllSnoozePreference(context, prefs);
            snoozeTime = 0;
        }

        if (alarm.isActive()) {
            // setNextAlert arms a pending snooze instead of any stored alarm, so a snooze later
            // than this alarm's new firing is discarded to let the earlier alarm be armed.
            if (timeInMillis < snoozeTime) {
                SleepAlarmManager.clearAllSnoozePreference(context, prefs);
            }

            // A recorded smart alarm for this id is reset to -1, so calculateAlarm no longer skips
            // a day for it.
            int smartAlarmId = prefs.getInt(PREF_SMART_ALARM_ID, -1);
            if (smartAlarmId == alarm.getId()) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt(PREF_SMART_ALARM_ID, -1);
                ed.commit();
            }
        }

        // Set the next alert for the soonest alarm.
        setNextAlert(context);
        return timeInMillis;
    }

    /**
     * Only a broadcast restricted to this package; whatever listens for CANCEL_SMART_ALARM acts on
     * it.
     */
    private static void cancelSmartAlarm(Context context) {
        Intent intent = new Intent(TrackingService.CANCEL_SMART_ALARM);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Turns alarm on and off
     *
     * @param context application context
     * @param id      Alarm ID
     * @param enabled turn alarm on or off
     */
    public static void enableAlarm(final Context context, final int id, boolean enabled) {
        enableAlarmInternal(context, id, enabled);
        setNextAlert(context);
    }

    public static void enableAlarm(final Context context, final Alarm alarm, boolean enabled) {
        enableAlarmInternal(context, alarm, enabled);
        setNextAlert(context);
    }

    /**
     * An unknown id is ignored here, but enableAlarm still calls setNextAlert afterwards.
     */
    private static void enableAlarmInternal(final Context context, final int id, boolean enabled) {
        SleepDataDatabase db = new SleepDataDatabase(context);
        Alarm alarm = db.getAlarm(id);
        if (alarm != null) {
            enableAlarmInternal(context, alarm, enabled);
        }
    }

    /**
     * Disabling only clears the active flag and saves; the stored time is left as it was. Enabling
     * recomputes the firing first.
     */
    private static void enableAlarmInternal(final Context context, final Alarm alarm, boolean enabled) {
        cancelSmartAlarm(context);

        alarm.setActive(enabled);
        if (enabled) {
            // A NAP alarm is a countdown: its timer hours and minutes are added to now, and the
            // sum becomes the alarm's clock time. For example, 13:20:30 plus 0 h 45 m gives
            // 14:05:30, stored as hour 14, minute 5.
            if (alarm.getType() == Alarm.AlarmType.NAP) {
                Calendar c = Calendar.getInstance();

                //現在の時間を基準にタイマーを修正する
                c.setTimeInMillis(System.currentTimeMillis());
                c.add(Calendar.HOUR_OF_DAY, alarm.getTimerOfHour());
                c.add(Calendar.MINUTE, alarm.getTimerOfMinute());

                //分未満が59秒以上なら次の分に繰り上げる
                if (c.getTimeInMillis() % (1000 * 60) >= 59 * 1000) {
                    c.add(Calendar.MINUTE, 1);
                }

                alarm.setTimeOfHour(c.get(Calendar.HOUR_OF_DAY));
                alarm.setTimeOfMinute(c.get(Calendar.MINUTE));
            }

            long time = 0L;
            if (!alarm.getDaysOfWeek().isRepeatSet()) {
                time = calculateAlarm(context, alarm.getTimeOfHour(), alarm.getTimeOfMinute(), alarm).getTimeInMillis();
            }

            // Computed as in setAlarm: the next firing is used for the snooze comparison, while
            // `time` stays 0 for repeating alarms.
            long timeInMillis = calculateAlarm(context, alarm.getTimeOfHour(), alarm.getTimeOfMinute(), alarm).getTimeInMillis();
            // Clear snooze if popup time is earlier than snooze time
            SharedPreferences prefs = CommonUtil.getSharedPreferences(context, PREFERENCES);
            long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, 0);
            // A later pending snooze would win in setNextAlert, so it is cleared to let this alarm
            // be armed.
            if (timeInMillis < snoozeTime) {
                clearAllSnoozePreference(context, prefs);
            }

            // Same reset as in setAlarm, so calculateAlarm does not push this alarm to the next
            // day.
            int smartAlarmId = prefs.getInt(PREF_SMART_ALARM_ID, -1);
            if (smartAlarmId == alarm.getId()) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt(PREF_SMART_ALARM_ID, -1);
                ed.commit();
            }

            // Set only after the snooze checks, and only when enabling; a disabled alarm keeps its
            // old time.
            alarm.setTime(time);
        }

        // Saved in both branches, so the active flag and any new NAP clock time are persisted.
        saveAlarm(alarm, context);
    }

    /**
     * Disables non-repeating alarms that have passed.
     *
     * @param context application context
     * @return the alarm that should go off next or null if none
     */
    public static Alarm calculateNextAlert(final Context context) {
        // Uses the current clock as the reference time.
        return calculateNextAlert(context, System.currentTimeMillis());
    }

    /**
     * Disables non-repeating alarms that have passed.
     *
     * @param context application context
     * @return the alarm that should go off next or null if none
     */
    public static Alarm calculateNextAlert(final Context context, long now) {
        // Starts at Long.MAX_VALUE so the first candidate always wins; with no usable alarm, the
        // result stays null.
        Alarm ret = null;
        long minTime = Long.MAX_VALUE;
        SleepDataDatabase db = new SleepDataDatabase(context);
        // Only enabled alarms are considered.
        List<Alarm> alarm_list = db.getAlarmListEnable();
        for (Alarm a : alarm_list) {
            // A time of 0 marks a repeating alarm. Its next firing is computed from `now` and set
            // only on this in-memory copy, not saved.
            if (a.getTime() == 0L) {
                a.setTime(calculateAlarm(context, a.getTimeOfHour(), a.getTimeOfMinute(), a, now).getTimeInMillis());
            } else if (a.getTime() < now) {
                // Disable
                enableAlarmInternal(context, a, false);
                // A one-shot alarm whose time has passed is switched off and saved. This happens
                // as a side effect of looking up the next alarm, so getNextAlert can disable
                // alarms too.
                continue;
            }
            // The strict comparison keeps the first of equal times in list order.
            if (a.getTime() < minTime) {
                minTime = a.getTime();
                ret = a;
            }
        }
        return ret;
    }

    /**
     * Disables passed one-shot alarms without choosing a next alert and without re-arming
     * anything.
     */
    public static void disableExpiredAlarms(final Context context) {
        long now = System.currentTimeMillis();
        SleepDataDatabase db = new SleepDataDatabase(context);
        List<Alarm> alarm_list = db.getAlarmListEnable();
        for (Alarm a : alarm_list) {
            // Repeating alarms (time 0) never expire here.
            if (a.getTime() == 0L) {
                continue;
            }

            if (a.getTime() < now) {
                enableAlarmInternal(context, a, false);
            }
        }
    }

    /**
     * Activates snooze if set, otherwise loads all alarms
     * and activates next alert.
     *
     * @param context application context
     */
    public synchronized static void setNextAlert(final Context context, long now) {
        // When a snooze is pending, enableSnoozeAlert has already armed it, and stored alarms are
        // not examined at all. Both overloads synchronize on the class, so they cannot interleave.
        Alarm alarm = enableSnoozeAlert(context);
        if (alarm == null) {
            alarm = calculateNextAlert(context, now);
            if (alarm != null) {
                enableAlert(context, alarm, alarm.getTime(), now);
            } else {
                Log.v("disableAlert");
                // With neither a snooze nor an enabled alarm, both pending broadcasts are
                // cancelled and the status is cleared.
                disableAlert(context);
            }
        }
        // The widget is reloaded in every branch, including when a snooze was armed.
        TrackingWidgetProvider.reloadWidget(context);
    }

    /**
     * Activates snooze if set, otherwise loads all alarms
     * and activates next alert.
     *
     * @param context application context
     */
    public synchronized static void setNextAlert(final Context context) {
        // Same flow as the overload above, with the current clock as `now`.
        Alarm alarm = enableSnoozeAlert(context);
        if (alarm == null) {
            alarm = calculateNextAlert(context);
            if (alarm != null) {
                enableAlert(context, alarm, alarm.getTime());
            } else {
                Log.v("disableAlert");
                disableAlert(context);
            }
        }
        TrackingWidgetProvider.reloadWidget(context);
    }

    /**
     * Not a pure query: a pending snooze is re-armed, and passed one-shot alarms are disabled. A
     * regular alarm found here is returned but not armed.
     */
    public static Alarm getNextAlert(final Context context) {
        Alarm alarm = enableSnoozeAlert(context);
        if (alarm == null) {
            alarm = calculateNextAlert(context);
        }
        return alarm;
    }

    /**
     * Sets alert in AlarmManger and StatusBar. This is what will actually launch
     * the alert when the alarm triggers.
     *
     * @param alarm          Alarm.
     * @param atTimeInMillis milliseconds since epoch
     */
    private static void enableAlert(Context context, final Alarm alarm, final long atTimeInMillis) {
        // Delegates with the current clock, which is used to decide whether the smart-alarm lead
        // time is still ahead.
        enableAlert(context, alarm, atTimeInMillis, System.currentTimeMillis());
    }

    private static void enableAlert(Context context, final Alarm alarm, final long atTimeInMillis, long now) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.setPackage(context.getPackageName());

        // Write the alarm to the intent.
        Parcel out = Parcel.obtain();
        // The alarm is sent as raw Parcel bytes, and the Parcel is recycled once its bytes are
        // copied into the extra.
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra(ALARM_RAW_DATA, out.marshall());
        out.recycle();

        // Request code 0 with ALARM_ALERT_ACTION must match disableAlert, or its cancel would not
        // find this PendingIntent. FLAG_UPDATE_CURRENT replaces the earlier extras, so only one
        // alert is ever pending.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PI_FLAGS);

        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);

        SharedPreferences trackingSettingPreference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
        // Lead time of the smart alarm, in minutes, from a string preference with default "30";
        // "30" gives 1,800,000 ms. A value that is not an integer makes parseInt throw.
        long smart_alarm_time = Integer.parseInt(trackingSettingPreference.getString(context.getString(R.string.setting_common_alarm_smart_setting_key), "30")) * 60000L;

        Intent autoTrackingIntent = new Intent(TrackingService.PRE_AUTO_TRACKING_START);
        autoTrackingIntent.setPackage(context.getPackageName());
        out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        autoTrackingIntent.putExtra(ALARM_RAW_DATA, out.marshall());
        out.recycle();
        // Request code 4 with PRE_AUTO_TRACKING_START must match disableAlert for the same reason.
        // AlarmReceiver hands it to a running tracking or starts an automatic one.
        PendingIntent auto_tracking_sender = PendingIntent.getBroadcast(context, 4, autoTrackingIntent, PI_FLAGS);

        // The pre-tracking broadcast is set only if its start is still in the future. For example,
        // with a 7:00 alarm and a 30 min lead, calling at 6:40 puts 6:30 in the past, so the
        // broadcast is cancelled instead. enableSnoozeAlert clears the smart flag, so snoozes
        // never arm it.
        if (alarm.isSmartAlarm() && atTimeInMillis - smart_alarm_time > now) {
            CommonUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, atTimeInMillis - smart_alarm_time, auto_tracking_sender);
            Log.v("smart_time_set");
        } else {
            am.cancel(auto_tracking_sender);
        }

        // Announces alarmSet=true through the ALARM_CHANGED broadcast.
        setStatusBarIcon(context, true);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date(atTimeInMillis));
        // Day and time text such as "Mon 7:00" in 24-hour mode, kept in preferences for display.
        String timeString = formatDayAndTime(context, c);
        saveNextAlarm(context, timeString);
    }

    /**
     * Disables alert in AlarmManger and StatusBar.
     */
    static void disableAlert(Context context) {
        // The PendingIntents are rebuilt with the same request code, action and package as in
        // enableAlert, which is what lets cancel find them.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                new Intent(ALARM_ALERT_ACTION).setPackage(context.getPackageName()), PI_FLAGS);
        am.cancel(sender);

        PendingIntent auto_tracking_sender = PendingIntent.getBroadcast(context, 4,
                new Intent(TrackingService.PRE_AUTO_TRACKING_START).setPackage(context.getPackageName()), PI_FLAGS);
        am.cancel(auto_tracking_sender);

        setStatusBarIcon(context, false);
        // An empty string marks that no alarm is armed.
        saveNextAlarm(context, "");
    }

    /**
     * スヌーズが有効か
     * 0分じゃなければスヌーズは有効 スヌーズ回数が0もしくはマイナスはスヌーズなし
     */
    public static boolean isEnabaleSnooze(Context context, Alarm alarm) {
        // A count of 1 is assumed for any alarm other than the last snoozed one, so its first ring
        // can be snoozed unless snooze minutes are 0. With the count setting at 5, the stored
        // counts run 4, 3, 2, 1, 0 over five snoozes, after which this method returns false.
        SharedPreferences prefs = CommonUtil.getSharedPreferences(context, PREFERENCES);
        int snooze_count = 1;
        int id = prefs.getInt(PREF_SNOOZE_PREV_ID, -1);
        if (id == alarm.getId()) {
            snooze_count = prefs.getInt(PREF_SNOOZE_COUNT, 0);
        }

        Log.v("id;" + alarm.getId() + " second;" + alarm.getSoundSecond() + " alarm_snoozeMinutes:" + alarm.getSnoozeMinutes() + " count:" + snooze_count);

        return (alarm.getSnoozeMinutes() == 0 || snooze_count <= 0 ? false : true);
    }

    /**
     * True while the ringing alarm has not been snoozed yet: the user wakes at its first ring.
     */
    public static boolean beforeSnooze(Context context, Alarm alarm) {
        SharedPreferences prefs = CommonUtil.getSharedPreferences(context, PREFERENCES);
        // The snooze counter belongs to the last snoozed id, so any other id counts as not yet
        // snoozed.
        return prefs.getInt(PREF_SNOOZE_PREV_ID, -1) != alarm.getId();
    }

    /**
     * Withdraws the "alarm set" announcement while a tracking runs; setNextAlarmSetBoradCaset
     * announces the next alarm again when it ends.
     */
    public static void cancelNextAlarmSetBoradCaset(Context context) {
        // Only broadcasts alarmSet=false; the alert already armed in AlarmManager stays set.
        setStatusBarIcon(context, false);
    }

    public static void setNextAlarmSetBoradCaset(Context context) {
        // Re-arming through setNextAlert also re-announces alarmSet=true by way of enableAlert.
        setNextAlert(context);
    }

    //Alarmを止めるときにスヌーズを設定しない
    public static void disableSnoozeAlert(Context context, int id, boolean all) {
        // With all=false, only the pending snooze for this id is removed and its remaining count
        // survives. With all=true, the count is removed too.
        SharedPreferences prefs = CommonUtil.getSharedPreferences(context, PREFERENCES);

        int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
        // No snooze set
        if (snoozeId == -1) {
            // No snooze is pending, but a count may remain from an alarm that was snoozed earlier;
            // all=true clears it only when it belongs to this id.
            int prev_snoozeId = prefs.getInt(PREF_SNOOZE_PREV_ID, -1);
            if (all && prev_snoozeId == id) {
                clearAllSnoozePreference(context, prefs);
            }
        } else if (snoozeId == id) {
            if (all) {
                clearAllSnoozePreference(context, prefs);
            } else {
                clearSnoozePreference(context, prefs);
            }
        }
    }

    // Sets a alarm to go off a specified number of minutes after now.
    public static void snooze(Context context, Alarm alarm) {
        // The snooze is measured from now, not from the ring time; 10 snooze minutes gives now +
        // 600,000 ms.
        long snoozeTime = System.currentTimeMillis() + (1000 * 60 * alarm.getSnoozeMinutes());
        // This stores the snooze and decrements the count, then re-arms through setNextAlert, so
        // the snooze becomes the armed alert.
        saveSnoozeAlert(context, alarm.getId(), snoozeTime);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(snoozeTime);
        String label = alarm.getTitle();
        label = context.getString(R.string.alarm_notify_snooze_label, label);

        // Display the notification that a snooze is set.
        Intent cancelSnooze = new Intent(context, AlarmReceiver.class);
        cancelSnooze.setAction(CANCEL_SNOOZE);
        cancelSnooze.putExtra(ALARM_INTENT_EXTRA, alarm);
        // The alarm id as request code keeps a separate PendingIntent per alarm, and the action
        // sends the tap to AlarmReceiver as CANCEL_SNOOZE.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, alarm.getId(), cancelSnooze, PI_FLAGS);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ongoing keeps the notice until it is cancelled in code. Tapping it sends CANCEL_SNOOZE,
        // and the alarm id as request code keeps one PendingIntent per alarm.
        NotificationCompat.Builder n = new NotificationCompat.Builder(context, BaseApplication.CHANNEL_ALARM_2)
                .setSmallIcon(R.drawable.clock_small)
                .setContentTitle(label)
                .setContentText(context.getString(R.string.alarm_notify_snooze_text, formatTime(context, c)))
                .setContentIntent(broadcast)
                .setAutoCancel(true)
                .setOngoing(true);
        // The notification id is the alarm id; clearSnoozePreference cancels it by reading
        // PREF_SNOOZE_ID.
        nm.notify(alarm.getId(), n.build());

        String displayTime = context.getString(R.string.alarm_alert_snooze_set, alarm.getSnoozeMinutes());
        Log.v(displayTime);
        Toast.makeText(context, displayTime, Toast.LENGTH_LONG).show();

        // Broadcast restricted to this package, sent after the snooze is stored.
        Intent setSnooze = new Intent(SET_SNOOZE);
        setSnooze.setPackage(context.getPackageName());
        context.sendBroadcast(setSnooze);

        //追跡を有効にしてる場合はスヌーズを保存
        if (CommonUtil.isServiceRunning(context, TrackingService.class)) {
            // While TrackingService runs, each snooze is also counted in the separate
            // "tracking_data_preference" file.
            SharedPreferences trackingDataPreference = CommonUtil.getSharedPreferences(context, "tracking_data_preference");
            int snooze_count = trackingDataPreference.getInt("snooze_count", 0);
            snooze_count++;
            SharedPreferences.Editor edit = trackingDataPreference.edit();
            edit.putInt("snooze_count", snooze_count);
            edit.commit();
        }
    }

    /**
     * An id of -1 clears every snooze key; otherwise the single pending snooze is replaced. Both
     * paths end in setNextAlert.
     */
    public static void saveSnoozeAlert(final Context context, final int id, final long time) {
        SharedPreferences prefs = CommonUtil.getSharedPreferences(context, PREFERENCES);
        if (id == -1) {
            clearAllSnoozePreference(context, prefs);
        } else {
            SharedPreferences trackingSettingPreference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
            SharedPreferences.Editor ed = prefs.edit();
            // A first snooze starts from the snooze-count setting (default "5") minus the snooze
            // being set now, giving 4.
            int count = Integer.parseInt(trackingSettingPreference.getString(context.getString(R.string.setting_common_alarm_snooze_count_key), "5")) - 1;

            int prev_snooze_id = prefs.getInt(PREF_SNOOZE_PREV_ID, -1);
            if (prev_snooze_id == id) {
                // A repeated snooze of the same alarm decrements the stored count; a missing count
                // defaults to 1 and becomes 0.
                count = prefs.getInt(PREF_SNOOZE_COUNT, 1) - 1;
            } else {
                ed.putInt(PREF_SNOOZE_PREV_ID, id);
            }

            // The pending snooze id and time are overwritten, so only one snooze exists at a time.
            ed.putInt(PREF_SNOOZE_ID, id);
            ed.putLong(PREF_SNOOZE_TIME, time);
            ed.putInt(PREF_SNOOZE_COUNT, count);
            ed.commit();
        }

        // Set the next alert after updating the snooze.
        setNextAlert(context);
    }

    /**
     * The notification is cancelled before the keys are removed, because its id is read from
     * PREF_SNOOZE_ID. The remaining count is kept.
     */
    private static void clearSnoozePreference(final Context context, final SharedPreferences prefs) {
        final int alarmId = prefs.getInt(PREF_SNOOZE_ID, -1);
        if (alarmId != -1) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(alarmId);
        }

        // Remove the snooze alarm after a snooze.
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(PREF_SNOOZE_ID);
        ed.remove(PREF_SNOOZE_TIME);
        ed.commit();
    }

    /**
     * Same as clearSnoozePreference, but it also drops the previous id and count, so the next
     * snooze of any alarm starts a fresh count.
     */
    private static void clearAllSnoozePreference(final Context context, final SharedPreferences prefs) {
        final int alarmId = prefs.getInt(PREF_SNOOZE_ID, -1);
        if (alarmId != -1) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(alarmId);
        }

        // Remove the snooze alarm after a snooze.
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(PREF_SNOOZE_ID);
        ed.remove(PREF_SNOOZE_TIME);

        // スヌーズの回数も消去
        ed.remove(PREF_SNOOZE_PREV_ID);
        ed.remove(PREF_SNOOZE_COUNT);
        ed.commit();
    }

    /**
     * Resets only the count, leaving a pending snooze in place.
     */
    public static void clearSnoozeCountPreference(final Context context, final SharedPreferences prefs) {
        // Remove the snooze count.
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(PREF_SNOOZE_PREV_ID);
        ed.remove(PREF_SNOOZE_COUNT);
        ed.commit();
    }

    private static Alarm enableSnoozeAlert(final Context context) {
        SharedPreferences prefs = CommonUtil.getSharedPreferences(context, PREFERENCES);
        final int id = prefs.getInt(PREF_SNOOZE_ID, -1);
        if (id == -1) {
            return null;
        }
        // A missing time gives -1, which is passed unchanged to enableAlert.
        final long time = prefs.getLong(PREF_SNOOZE_TIME, -1);

        Alarm alarm = null;
        SleepDataDatabase db = new SleepDataDatabase(context);
        alarm = db.getAlarm(id);
        if (alarm == null) {
            // The snoozed alarm no longer exists, so all snooze state is dropped and null lets
            // setNextAlert fall back to stored alarms.
            SleepAlarmManager.clearAllSnoozePreference(context, prefs);
        } else {
            // The changes to this copy are not saved. With the smart flag off, enableAlert cancels
            // the pre-tracking broadcast instead of arming it.
            alarm.setSmartAlarm(false);
            alarm.setTime(time);
            SleepAlarmManager.enableAlert(context, alarm, time);
        }
        return alarm;
    }

    /**
     * Tells the StatusBar whether the alarm is enabled or disabled
     */
    private static void setStatusBarIcon(Context context, boolean enabled) {
        // System-wide ALARM_CHANGED broadcast with no package restriction; the extra tells
        // listeners whether an alarm is set.
        Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
        alarmChanged.putExtra("alarmSet", enabled);
        context.sendBroadcast(alarmChanged);
    }

    /**
     * Given an alarm in hours and minutes, return a time suitable for
     * setting in AlarmManager.
     */
    static Calendar calculateAlarm(Context context, int hour, int minute, Alarm alarm) {
        return calculateAlarm(context, hour, minute, alarm, System.currentTimeMillis());
    }

    static Calendar calculateAlarm(Context context, int hour, int minute, Alarm alarm, long currentTime) {
        // start with now
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);

        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);

        // alarm time on the current day
        Calendar alarm_cal = (Calendar) c.clone();
        alarm_cal.set(Calendar.HOUR_OF_DAY, hour);
        alarm_cal.set(Calendar.MINUTE, minute);
        alarm_cal.set(Calendar.SECOND, 0);
        alarm_cal.set(Calendar.MILLISECOND, 0);

        SharedPreferences prefs = CommonUtil.getSharedPreferences(context, PREFERENCES);
        int smartAlarmId = prefs.getInt(PREF_SMART_ALARM_ID, -1);
        long smartAlarmTime = prefs.getLong(PREF_SMART_ALARM_TIME, -1);

        // if alarm is behind current time, advance one day
        if (alarm.getType() == Alarm.AlarmType.NAP) {
            // For NAP alarms the current minute stays today, while NORMAL alarms move to tomorrow
            // on an equal minute. At 7:00:30, a NORMAL 7:00 goes to tomorrow, but a NAP 7:00 stays
            // today.
            if (hour < nowHour || (hour == nowHour && minute < nowMinute)) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else if (alarm.getType() == Alarm.AlarmType.NORMAL
                && (hour < nowHour || (hour == nowHour && minute <= nowMinute))
                || (smartAlarmId == alarm.getId() && smartAlarmTime == alarm_cal.getTimeInMillis())
                ) {
            // && binds tighter than ||, so a matching recorded smart alarm moves any non-NAP alarm
            // a day forward even when its time today has not come. For example, with a smart time
            // recorded for today 7:00, the result is tomorrow 7:00.
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The date is advanced first and the clock fields are set afterwards, with seconds and
        // milliseconds zeroed.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // getNextAlarm gives the days still needed to reach a repeat day; 0 or less keeps the
        // current date.
        int addDays = alarm.getDaysOfWeek().getNextAlarm(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }

        //祝日チェック
        if (alarm.isHoliday() && Locale.JAPAN.equals(context.getResources().getConfiguration().locale)) {
            // Holidays are skipped only under the Japanese locale. Each step moves one day, then
            // realigns to the repeat days until the date is not a holiday; with a Mon–Fri repeat
            // and Monday a holiday, the result is Tuesday.
            while (Holiday.queryHoliday(c.getTime()) != null) {
                c.add(Calendar.DAY_OF_WEEK, 1);
                addDays = alarm.getDaysOfWeek().getNextAlarm(c);
                if (addDays > 0) {
                    c.add(Calendar.DAY_OF_WEEK, addDays);
                }
            }
        }

        return c;
    }

    private final static String M12 = "h:mm aa";
    final static String M24 = "kk:mm";
    private final static String DM12 = "E h:mm aa";
    private final static String DM24 = "E k:mm";

    /**
     * A null calendar yields an empty string.
     */
    public static String formatTime(final Context context, final Calendar cal) {
        String format = get24HourMode(context) ? M24 : M12;
        return (cal == null) ? "" : (String) DateFormat.format(format, cal);
    }

    /**
     * Shows day and time
     */
    private static String formatDayAndTime(final Context context, final Calendar cal) {
        // Adds the weekday to the time, as shown in the saved next-alarm text.
        String format = get24HourMode(context) ? DM24 : DM12;
        return (cal == null) ? "" : (String) DateFormat.format(format, cal);
    }

    /**
     * Save time of the next alarm, as a formatted string, into the AlarmClock
     * preferences (apps may no longer write the system setting).
     */
    static void saveNextAlarm(final Context context, String timeString) {
        // apply() writes asynchronously, unlike the commit() calls used for snooze keys.
        CommonUtil.getSharedPreferences(context, PREFERENCES).edit().putString(PREF_NEXT_ALARM_FORMATTED, timeString).apply();
    }

    /**
     * @return true if clock is set to 24-hour mode
     */
    static boolean get24HourMode(final Context context) {
        // Follows the device's 12/24-hour setting.
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Display a toast that tells the user how long until the alarm
     * goes off.
     */
    public static void popAlarmSetToast(Context context, int hour, int minute, Alarm alarm) {
        // The firing is computed with the same rules used for scheduling, so the toast matches the
        // armed time.
        popAlarmSetToast(context, calculateAlarm(context, hour, minute, alarm).getTimeInMillis());
    }

    public static void popAlarmSetToast(Context context, long timeInMillis) {
        String toastText = formatToast(context, timeInMillis);
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        ToastUtil.setToast(toast);
        toast.show();
    }

    /**
     * Format the string to display the time remaining until the alarm.
     *
     * @param alarmTime timestamp of the alarm we are going to set
     */
    static String formatToast(Context context, long alarmTime) {
        // The delta is split by integer division, so seconds are dropped: 5 min 59 s shows as 5
        // minutes.
        long delta = alarmTime - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;

        String daySeq = (days == 0) ? "" : (days == 1) ? context.getString(R.string.day) : context.getString(R.string.days, Long.toString(days));

        String minSeq = (minutes == 0) ? "" : (minutes == 1) ? context.getString(R.string.minute) : context.getString(R.string.minutes, Long.toString(minutes));

        String hourSeq = (hours == 0) ? "" : (hours == 1) ? context.getString(R.string.hour) : context.getString(R.string.hours, Long.toString(hours));

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        // A three-bit index selects one of eight format strings. For 1 day 2 h 5 min it is 1|2|4 =
        // 7; for 45 minutes it is 4; for a delta under one minute or a negative one it is 0.
        int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0) | (dispMinute ? 4 : 0);

        String[] formats = context.getResources().getStringArray(R.array.alarm_set);
        // Each format receives the day, hour and minute pieces in that order, and empty pieces are
        // passed for zero parts.
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }
}
