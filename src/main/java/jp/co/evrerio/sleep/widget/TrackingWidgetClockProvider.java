/*
 * Draws a home-screen clock widget that shows the next alarm or snooze, a ringing-alarm state and
 * a sleep-tracking button, and acts on taps on it. onUpdate and onReceive call setWidget once for
 * each installed instance. setWidget starts a background thread that builds RemoteViews from the
 * stored per-widget colour, the next alarm, the snooze preferences and whether the tracking and
 * alarm services run, then pushes the views with updateAppWidget. Only for a broadcast intent does
 * the first instance also act on the tap, guarded by the shared isCheckd flag. A tracking-button
 * tap ends in onClick, which either stops tracking or opens the start screen. onDeleted drops each
 * removed widget's colour preference.
 */
package jp.co.evrerio.sleep.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.top.PermissionCheckListFragment;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * getWidgetProvider is the single place naming the component, so a subclass that overrides it gets
 * its own instance list and click intents aimed at itself.
 */
public class TrackingWidgetClockProvider extends AppWidgetProvider {

    /*アクション　追跡ボタンタッチ*/
    public static String ACTION_TRACKING_TOUCH="jp.co.evrerio.sleep.pokemedi.widget.ACTION_TRACKING_TOUCH_CLOCK";
    /*アクション　ウィジェットタッチ*/
    public static String ACTION_WIDGET_TOUCH="jp.co.evrerio.sleep.pokemedi.widget.ACTION_WIDGET_TOUCH_CLOCK";

    /**
     * Passing a null intent makes setWidget only redraw each instance and never act on a tap.
     */
    @Override
    public void onUpdate(final Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            setWidget(context, null, appWidgetId);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class turns standard widget broadcasts into onUpdate or onDeleted calls, so an
        // update broadcast redraws each instance twice: once from onUpdate and once from the loop
        // below, where its action matches neither touch action.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every instance of this provider is redrawn on any broadcast, not only the one that was
        // tapped.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getWidgetProvider()));
        // setWidget tests and sets this flag before starting its thread, so only the first
        // instance acts on a touch. It is cleared before and after the loop so each new
        // broadcast starts unflagged.
        isCheckd=false;
        for (int appWidgetId : appWidgetIds) {
            setWidget(context, intent, appWidgetId);
        }
        isCheckd=false;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Same key that setWidget reads, so a widget added later with a reused id starts again
            // at the default colour 2.
            CommonUtil.getDefaultSharedPreferences(context).edit().remove("PREF_WIDGET_COLOR" + appWidgetId).apply();
        }
    }

    protected Class getWidgetProvider(){
        return TrackingWidgetClockProvider.class;
    }

    /**
     * Written only on the calling thread, inside setWidget, before each background thread starts;
     * the threads read the copied handleTouch value, never this field.
     */
    private boolean isCheckd;

    private void setWidget(final Context context, final Intent intent, final int id) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getWidgetProvider()));
        // With no installed instance there is nothing to draw, so no thread is started.
        if(appWidgetIds==null || appWidgetIds.length==0){
            return;
        }
        // The first instance of a broadcast claims the touch here, on the calling thread.
        final boolean handleTouch = !isCheckd;
        isCheckd = true;

        // Each call starts its own thread, so when several instances exist their updates run at
        // the same time and may reach updateAppWidget in any order.
        Thread thread=new Thread(){
            public void run() {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.home_widget_clock_white);

                // A value of 1 turns every text and the button background black; any other value,
                // including the default 2, keeps the colours of the white layout.
                int widgetColor = CommonUtil.getDefaultSharedPreferences(context).getInt(
                        "PREF_WIDGET_COLOR" + id,
                        2);
                if(widgetColor == 1) {
                    remoteViews.setTextColor(R.id.clock_time, context.getResources().getColor(android.R.color.black));
                    remoteViews.setTextColor(R.id.clock_date, context.getResources().getColor(android.R.color.black));
                    remoteViews.setTextColor(R.id.alarm_time, context.getResources().getColor(android.R.color.black));
                    remoteViews.setTextColor(R.id.alarm_week, context.getResources().getColor(android.R.color.black));
                    remoteViews.setTextColor(R.id.tracking, context.getResources().getColor(android.R.color.black));
                    // setInt calls the view's setBackgroundResource by name, so the method name
                    // must match exactly.
                    remoteViews.setInt(R.id.tracking, "setBackgroundResource", R.drawable.selector_widget2_button_black);
                    remoteViews.setTextColor(R.id.home_widget_save_text, context.getResources().getColor(android.R.color.black));
                    remoteViews.setTextColor(R.id.alarm_alert_resume, context.getResources().getColor(android.R.color.black));
                }
                //追跡ボタンに設定
                Intent intentTracking = new Intent(context, getWidgetProvider());
                intentTracking.setAction(ACTION_TRACKING_TOUCH);
                intentTracking.setPackage(context.getPackageName());
                // Request codes are offset by the widget id; for widget 12 the tracking button
                // uses 4012, the whole widget 4112 and the alarm-resume button 4312.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, id + 4000, intentTracking, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.tracking, pendingIntent);
                //ウィジェットに設定
                intentTracking = new Intent(context, getWidgetProvider());
                intentTracking.setAction(ACTION_WIDGET_TOUCH);
                intentTracking.setPackage(context.getPackageName());
                pendingIntent = PendingIntent.getBroadcast(
                        context, id + 4100, intentTracking, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.main_layout, pendingIntent);

                //解除ボタン
                Intent alarmStop = new Intent("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP");
                // The resume button sends ALARM_STOP with alarm_stop false, while the tracking
                // button sends it with true when an alarm is ringing.
                alarmStop.putExtra("alarm_stop", false);
                alarmStop.setPackage(context.getPackageName());
                PendingIntent stopPending = PendingIntent.getBroadcast(
                        context, id + 4300, alarmStop, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.alarm_alert_resume, stopPending);

                //次のアラームを取得
                Alarm nextAlert = SleepAlarmManager.getNextAlert(context);

                //表示用フォーマット切り替え漢字
                Locale locale = context.getResources().getConfiguration().getLocales().get(0);
                // A device language other than Japanese gets the day-and-month pattern; Japanese
                // gets the month, day and weekday with the day kanji. Both the 12-hour and 24-hour
                // formats are set so the date reads the same under either clock setting.
                if("GooglePlay".equals("GooglePlay") && !Locale.JAPAN.getLanguage().equals(locale.getLanguage())) {//日本語以外は海外向け表示
                    remoteViews.setCharSequence(R.id.clock_date, "setFormat12Hour", "E, MMM dd");
                    remoteViews.setCharSequence(R.id.clock_date, "setFormat24Hour", "E, MMM dd");
                } else {
                    remoteViews.setCharSequence(R.id.clock_date, "setFormat12Hour", "MMMdd日EEEE");
                    remoteViews.setCharSequence(R.id.clock_date, "setFormat24Hour", "MMMdd日EEEE");
                }

                boolean isSnooze = false;
                if (nextAlert != null) {
                    SharedPreferences pref = CommonUtil.getSharedPreferences(context, "AlarmClock");
                    // When the next alarm's id equals the stored snooze_id, the widget shows
                    // snooze mode: snooze icon, snooze label and the snooze_time value formatted
                    // as kk:mm.
                    int snoozeId = pref.getInt("snooze_id", -1);
                    if(nextAlert.getId()==snoozeId){
                        remoteViews.setViewVisibility(R.id.alarm_time, View.VISIBLE);
                        remoteViews.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_snooze);
                        TrackingWidgetProvider.clearIconColor(remoteViews, R.id.widget_alarm_active_button);
                        remoteViews.setTextViewText(R.id.alarm_week,context.getString(R.string.label_snooze));
                        remoteViews.setTextViewText(R.id.alarm_time, DateFormat.format("kk:mm", pref.getLong("snooze_time", 0L)));
                        isSnooze=true;

                        //スヌーズ停止ボタンに設定
                        intentTracking = new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.CANCEL_SNOOZE");
                        intentTracking.putExtra("intent.extra.alarm", nextAlert);
                        intentTracking.setPackage(context.getPackageName());
                        // Reusing request code id + 4000 with FLAG_CANCEL_CURRENT replaces the
                        // tracking-button intent built above with the cancel-snooze broadcast,
                        // which carries the alarm.
                        pendingIntent = PendingIntent.getBroadcast(
                                context, id + 4000, intentTracking, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        remoteViews.setOnClickPendingIntent(R.id.tracking, pendingIntent);
                        remoteViews.setTextViewText(R.id.tracking, context.getString(R.string.widget_stop_snooze));
                    } else {
                        remoteViews.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_on);
                        TrackingWidgetProvider.setIconColor(context, remoteViews, widgetColor, R.id.widget_alarm_active_button);
                        // The type is changed on this in-memory alarm object only, before its days
                        // and time are formatted.
                        nextAlert.setType(Alarm.AlarmType.NORMAL);
                        remoteViews.setViewVisibility(R.id.alarm_time, View.VISIBLE);
                        if("GooglePlay".equals("GooglePlay") && !Locale.JAPAN.getLanguage().equals(locale.getLanguage())) {//日本語以外は海外向け表示
                            remoteViews.setTextViewText(R.id.alarm_week,nextAlert.getDaysOfWeek().toString(context));
                        } else {
                            // Japanese text wraps the days in parentheses and turns commas into
                            // spaces: a days string of two names joined by a comma becomes both
                            // names in brackets split by a space, with the holiday label added
                            // before the closing bracket when the alarm also covers holidays.
                            String weekStr = "(" + nextAlert.getDaysOfWeek().toString(context);
                            weekStr = weekStr.replace(",", " ");
                            if (nextAlert.holiday) {
                                weekStr += " " + context.getString(R.string.widget_label_week_holiday);
                            }
                            weekStr += ")";
                            remoteViews.setTextViewText(R.id.alarm_week, weekStr);
                        }
                        remoteViews.setTextViewText(R.id.alarm_time,nextAlert.getTimeAsString(context));
                    }

                } else {
                    // With no next alarm, the off icon and the off label are shown and the weekday
                    // text is emptied.
                    remoteViews.setViewVisibility(R.id.alarm_time, View.VISIBLE);
                    remoteViews.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_off);
                    TrackingWidgetProvider.setIconColor(context, remoteViews, widgetColor, R.id.widget_alarm_active_button);
                    remoteViews.setTextViewText(R.id.alarm_time,context.getString(R.string.label_off_e));
                    remoteViews.setTextViewText(R.id.alarm_week, "");
                }

                //アラームが鳴っていたら
                boolean isAlarmKlaxon = CommonUtil.isServiceRunning(context, AlarmKlaxon.class);
                boolean isRunningTracking;

                // Holding TrackingService.lockobj keeps the service check and the read or clear of
                // TrackingService.lock together with any other code that holds the same monitor.
                synchronized (TrackingService.lockobj) {
                    //追跡が開始されているかどうか
                    isRunningTracking = CommonUtil.isServiceRunning(context, TrackingService.class);
                    //lock中で追跡中なら保存中表示、追跡が終わっていればlockを解除して追跡ボタンを表示
                    if (TrackingService.lock) {
                        if (isRunningTracking) {
                            remoteViews.setViewVisibility(R.id.tracking, View.INVISIBLE);
                            remoteViews.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);
                        } else {
                            // The lock is set but the service has stopped, so the lock is cleared
                            // here and the button shows again instead of the saving text.
                            TrackingService.lock = false;
                            remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
                        }
                    } else {
                        remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
                    }
                }

                CommonUtil.getSharedPreferences(context, "tracking_data_preference");

                // While not tracking, the good-night label is set unless snooze mode already put
                // the stop-snooze label on the button; while tracking, the button reads as a stop
                // button.
                if (isRunningTracking != true) {
                    if (!isSnooze) {
                        remoteViews.setTextViewText(R.id.tracking, context.getString(R.string.label_goodnight));
                    }
                } else {
                    remoteViews.setTextViewText(R.id.tracking, context.getString(R.string.button_alarm_layout_stop_label));
                }

                // A sounding alarm overrides the states above: the button is made visible with the
                // stop label even if the saving text was showing.
                if (isAlarmKlaxon) {
                    remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tracking, context.getString(R.string.button_alarm_layout_stop_label));

                    Alarm alarm = null;
                    int alarmId = CommonUtil.getSharedPreferences(context, "AlarmClock").getInt("current_alart_alarm_id", -1);
                    if (alarmId != -1) {
                        alarm = SleepAlarmManager.getAlarm(context, alarmId);
                    }
                    // If the current alarm's id is stored and snooze is allowed for it, the date
                    // and alarm row give way to the resume button; otherwise the normal rows stay.
                    if (alarm != null && SleepAlarmManager.isEnabaleSnooze(context, alarm)) {
                        remoteViews.setViewVisibility(R.id.clock_date, View.GONE);
                        remoteViews.setViewVisibility(R.id.widget_alarm_layout, View.GONE);
                        remoteViews.setViewVisibility(R.id.alarm_alert_resume, View.VISIBLE);
                    } else {
                        remoteViews.setViewVisibility(R.id.clock_date, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.widget_alarm_layout, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.alarm_alert_resume, View.GONE);
                    }

                    //解除ボタン
                    Intent stop = new Intent("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP");
                    stop.putExtra("alarm_stop", true);
                    stop.setPackage(context.getPackageName());
                    // Request code id + 4000 with FLAG_CANCEL_CURRENT again replaces the button's
                    // earlier intent, now with ALARM_STOP and alarm_stop true.
                    PendingIntent stopPend = PendingIntent.getBroadcast(
                            context, id + 4000, stop, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.tracking, stopPend);
                } else {
                    //アラームが鳴っては折らずアラームアクション取り消し
                    remoteViews.setViewVisibility(R.id.clock_date, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.widget_alarm_layout, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.alarm_alert_resume, View.GONE);
                }

                remoteViews.setTextViewText(R.id.home_widget_save_text, context.getString(R.string.label_saving));
                //インテントがnullの場合は時間更新イベントがかかる
                if (intent == null) {
                    appWidgetManager.updateAppWidget(id, remoteViews);
                    return;
                }
                // Only the instance that claimed the broadcast opens activities or starts
                // tracking; the other instances just redraw below.
                if (handleTouch) {
                    if (ACTION_TRACKING_TOUCH.equals(intent.getAction())) {
                        // When this check returns false, the app is opened instead of starting or
                        // stopping tracking.
                        if (PermissionCheckListFragment.isMustPermmissionAllow(context) == false) {
                            //通常起動
                            Intent launchIntent = CommonUtil.getLaunchIntent(context);
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(launchIntent);

                            appWidgetManager.updateAppWidget(id, remoteViews);
                            return;
                        } else if (CommonUtil.isServiceRunning(context, AlarmKlaxon.class)) {
                            //アラームが起動しているので通常起動
                            Intent launchIntent = CommonUtil.getLaunchIntent(context);
                            context.startActivity(launchIntent);
                            appWidgetManager.updateAppWidget(id, remoteViews);
                            return;
                        }
                        // onClick edits these same views, so its visibility changes are part of
                        // the update pushed at the end.
                        onClick(context, remoteViews, isRunningTracking, nextAlert==null ? false : true);
                    } else if (ACTION_WIDGET_TOUCH.equals(intent.getAction())) {
                        // Tapping anywhere else on the widget only opens the app, whatever the
                        // tracking state.
                        Intent launchIntent = CommonUtil.getLaunchIntent(context);
                        context.startActivity(launchIntent);
                    }
                }
                // Every path that reaches here, tapped or not, pushes the built views for this
                // instance.
                appWidgetManager.updateAppWidget(id, remoteViews);
            }
        };
        thread.start();
    }

    /**
     * Starts the action for a tracking-button tap and sets the button or the saving text to match;
     * isSetAlarm is true when a next alarm was found.
     */
    private void onClick(Context context,RemoteViews remoteViews,boolean isRunningTracking , boolean isSetAlarm) {
        if (isRunningTracking) {

            remoteViews.setViewVisibility(R.id.tracking, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);
            // Tracking is stopped by broadcast with save set to true, and the saving text is shown
            // right away in place of the button.
            Intent i = new Intent("jp.co.evrerio.deepsleep.pokemedi.tracking.STOP_TRACKING");
            i.putExtra("save",true);
            i.setPackage(context.getPackageName());
            context.sendBroadcast(i);


            // The activity to open comes from the app's launchtag meta-data, read as a class name
            // within this package.
            String launchTag = (String) CommonUtil.getMetaData(context, "launchtag");
            Intent startIntent = new Intent();
            startIntent.setClassName(context.getPackageName(), launchTag);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startIntent);

        } else {
            remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);

            // Starting an activity from a broadcast context needs FLAG_ACTIVITY_NEW_TASK;
            // kick_dialog tells the activity which dialog to show.
            final Intent startIntent = new Intent(context, TrackingStartFromWidgetActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //アラームセットの有無で起動するダイアログを切り替える
            if (isSetAlarm) {
                startIntent.putExtra("kick_dialog", "tracking_start");
            } else {
                startIntent.putExtra("kick_dialog", "no_alarm_set");
            }
            context.startActivity(startIntent);
        }
    }
}
