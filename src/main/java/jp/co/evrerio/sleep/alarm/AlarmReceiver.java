package jp.co.evrerio.sleep.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import jp.co.evrerio.sleep.tracking.SmartAlarmTrackingService;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * Receives what SleepAlarmManager schedules: the alarm (ALARM_ALERT) starts AlarmKlaxon, whose
 * full-screen notification opens AlarmAlertFullScreen; the smart alarm's early start
 * (PRE_AUTO_TRACKING_START) goes to a running tracking or starts an automatic one; the snooze
 * notification's CANCEL_SNOOZE drops the snooze.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /** An alarm delivered this long after its time (device off, clock changed) does not ring. */
    private static final long STALE_WINDOW = 30 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SleepAlarmManager.ALARM_ALERT_ACTION.equals(action)) {
            Alarm alarm = readRawAlarm(intent);
            if (alarm == null) {
                return;
            }
            long now = System.currentTimeMillis();
            if (alarm.getTime() != 0 && now > alarm.getTime() + STALE_WINDOW) {
                SleepAlarmManager.setNextAlert(context);
                return;
            }
            // A snooze that rings is used up; its count stays for the next snooze.
            SleepAlarmManager.disableSnoozeAlert(context, alarm.getId(), false);
            if (!alarm.getDaysOfWeek().isRepeatSet()) {
                SleepAlarmManager.enableAlarm(context, alarm.getId(), false);
            } else {
                SleepAlarmManager.setNextAlert(context);
            }
            SharedPreferences.Editor ed = CommonUtil.getSharedPreferences(context, SleepAlarmManager.PREFERENCES).edit();
            ed.putInt(SleepAlarmManager.PREF_LAST_ALARM_ID, alarm.getId());
            ed.putLong(SleepAlarmManager.PREF_LAST_ALARM_TIME, now);
            ed.putBoolean(SleepAlarmManager.PREF_LAST_ALARM_END, false);
            ed.apply();

            Intent klaxon = new Intent(context, AlarmKlaxon.class);
            klaxon.putExtra(SleepAlarmManager.ALARM_INTENT_EXTRA, alarm);
            ContextCompat.startForegroundService(context, klaxon);
        } else if (SleepAlarmManager.CANCEL_SNOOZE.equals(action)) {
            Alarm alarm = intent.getParcelableExtra(SleepAlarmManager.ALARM_INTENT_EXTRA);
            if (alarm != null) {
                SleepAlarmManager.disableSnoozeAlert(context, alarm.getId(), true);
            }
            SleepAlarmManager.setNextAlert(context);
        } else if (TrackingService.PRE_AUTO_TRACKING_START.equals(action)) {
            byte[] raw = intent.getByteArrayExtra(SleepAlarmManager.ALARM_RAW_DATA);
            if (CommonUtil.isServiceRunning(context, TrackingService.class)) {
                Intent start = new Intent(TrackingService.AUTO_TRACKING_START);
                start.setPackage(context.getPackageName());
                start.putExtra(SleepAlarmManager.ALARM_RAW_DATA, raw);
                context.sendBroadcast(start);
            } else {
                Intent start = new Intent(context, SmartAlarmTrackingService.class);
                start.setAction("jp.co.evrerio.deepsleep.pokemedi.tracking.AUTO_TRACKING_ONLY_START");
                start.putExtra(SleepAlarmManager.ALARM_RAW_DATA, raw);
                ContextCompat.startForegroundService(context, start);
            }
        }
    }

    /** The alarm SleepAlarmManager wrote as parcel bytes, or a Parcelable extra. */
    static Alarm readRawAlarm(Intent intent) {
        byte[] raw = intent.getByteArrayExtra(SleepAlarmManager.ALARM_RAW_DATA);
        if (raw == null) {
            return intent.getParcelableExtra(SleepAlarmManager.ALARM_INTENT_EXTRA);
        }
        Parcel in = Parcel.obtain();
        try {
            in.unmarshall(raw, 0, raw.length);
            in.setDataPosition(0);
            return Alarm.CREATOR.createFromParcel(in);
        } finally {
            in.recycle();
        }
    }
}
