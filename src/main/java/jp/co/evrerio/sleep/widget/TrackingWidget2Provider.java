/*
 * Draws the second tracking widget layout and reacts to taps on it. setWidget starts one
 * background thread per widget id. Each thread reads the widget's color setting, the next alarm or
 * pending snooze, and whether the tracking and alarm-sound services are running, then pushes the
 * resulting RemoteViews. onUpdate redraws without an intent, while onReceive redraws every
 * instance with the received intent. The isCheckd flag lets only the first of those threads act on
 * a tap, either by opening the app or by starting or stopping tracking through onClick. onDeleted
 * drops the color settings of removed widgets.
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

import java.util.Calendar;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.top.PermissionCheckListFragment;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;

public class TrackingWidget2Provider extends AppWidgetProvider {
    /**
     * Action of the main tracking button's broadcast, which is sent to getWidgetProvider() and
     * acted on inside setWidget's thread. Both action strings are public, non-final statics.
     */
    public static String ACTION_TRACKING_TOUCH = "jp.co.evrerio.sleep.pokemedi.widget.ACTION_TRACKING_TOUCH2";
    public static String ACTION_WIDGET_TOUCH = "jp.co.evrerio.sleep.pokemedi.widget.ACTION_WIDGET_TOUCH2";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Each requested id is redrawn with no intent, so no tap handling runs on this path.
        for (int id : appWidgetIds) {
            setWidget(context, null, id);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches standard widget broadcasts to onUpdate and onDeleted. An update
        // broadcast is therefore drawn twice: once there without an intent, and once in the loop
        // below with it.
        super.onReceive(context, intent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName appWidgetComponentName = new ComponentName(context, getWidgetProvider());

        // Every placed instance of this provider is redrawn, not just the tapped one, because the
        // click intents carry no widget id.
        int[] ids = appWidgetManager.getAppWidgetIds(appWidgetComponentName);
        // 複数出ている場合に対応する。

        isCheckd = false;
        // Each instance gets its own thread. The first instance, which claims isCheckd here before
        // its thread starts, handles the touch action.
        for (int id : ids) {
            setWidget(context, intent, id);
        }
        // Reset so that a later broadcast starts unclaimed. Each thread copied its claim before
        // starting, so this reset does not change who handles the current touch.
        isCheckd = false;
        return;

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int id : appWidgetIds) {
            // The key is the prefix plus the widget id. For example, id 42 removes
            // "PREF_WIDGET_COLOR42", the same key setWidget reads.
            SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
            pref.edit().remove("PREF_WIDGET_COLOR" + id).apply();
        }

    }

    /**
     * Single source for the provider class used in the ComponentName lookups and as the target of
     * the click broadcasts. Overriding it retargets all of them.
     */
    protected Class getWidgetProvider() {
        return TrackingWidget2Provider.class;
    }

    /**
     * Touch-claim flag shared by the setWidget calls made on one provider instance. onReceive
     * clears it both before and after its loop.
     */
    private boolean isCheckd;

    /**
     * Rebuilds one widget. A null intent means redraw only; otherwise the instance holding the
     * claim acts on the intent's action. The method returns at once, and the real work runs on the
     * new thread.
     */
    private void setWidget(final Context context, final Intent intent, final int id) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName appWidgetComponentName = new ComponentName(context, getWidgetProvider());

        int[] ids = appWidgetManager.getAppWidgetIds(appWidgetComponentName);
        // 複数出ている場合に対応する。

        if (ids == null || ids.length == 0) {
            return;
        }

        // The touch is claimed on the calling thread, so only one instance can act on it.
        final boolean claimedTouch = !isCheckd;
        isCheckd = true;

        // The work runs off the calling thread because it reads preferences and alarms and queries
        // running services. updateAppWidget is called from this thread once the views are built.
        new Thread() {
            @Override
            public void run() {
                boolean alarm = false;

                final RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.home_widget2);

                // Default button text size; the snooze-stop case below shrinks it to 14.
                views.setFloat(R.id.tracking, "setTextSize", 20);

                SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);


                // Theme values: 0 keeps the background image chosen near the end; 1 hides it and
                // uses black text and buttons; 2 hides it and uses white. Any other value gets the
                // default colors, but no background image is chosen for it.
                int color = pref.getInt("PREF_WIDGET_COLOR" + id, 0);
                switch (color) {
                    case 1:

                        views.setViewVisibility(R.id.widget_background, View.GONE);
                        views.setTextColor(R.id.alarm_time, context.getResources().getColor(android.R.color.black));
                        views.setTextColor(R.id.alarm_week, context.getResources().getColor(android.R.color.black));
                        views.setTextColor(R.id.tracking_time, context.getResources().getColor(android.R.color.black));
                        views.setTextColor(R.id.tracking_message, context.getResources().getColor(android.R.color.black));
                        views.setTextColor(R.id.tracking, context.getResources().getColor(android.R.color.black));
                        views.setInt(R.id.tracking, "setBackgroundResource", R.drawable.selector_widget2_button_black);

                        views.setTextColor(R.id.home_widget_save_text, context.getResources().getColor(android.R.color.black));

                        views.setTextColor(R.id.alarm_alert_time, context.getResources().getColor(android.R.color.black));
                        views.setTextColor(R.id.alarm_alert_resume, context.getResources().getColor(android.R.color.black));
                        views.setInt(R.id.alarm_alert_resume, "setBackgroundResource", R.drawable.selector_widget2_button_black_transparent);
                        views.setTextColor(R.id.alarm_alert_tracking, context.getResources().getColor(android.R.color.black));
                        views.setInt(R.id.alarm_alert_tracking, "setBackgroundResource", R.drawable.selector_widget2_button_black);

                        // The tint of the tracking icon follows the same theme value.
                        TrackingWidgetProvider.setIconColor(context, views, color, R.id.widget_tracking_active_button);

                        break;
                    case 2:
                        views.setViewVisibility(R.id.widget_background, View.GONE);
                        views.setTextColor(R.id.alarm_time, context.getResources().getColor(android.R.color.white));
                        views.setTextColor(R.id.alarm_week, context.getResources().getColor(android.R.color.white));
                        views.setTextColor(R.id.tracking_time, context.getResources().getColor(android.R.color.white));
                        views.setTextColor(R.id.tracking_message, context.getResources().getColor(android.R.color.white));
                        views.setTextColor(R.id.tracking, context.getResources().getColor(android.R.color.white));
                        views.setInt(R.id.tracking, "setBackgroundResource", R.drawable.selector_widget2_button_white);

                        views.setTextColor(R.id.home_widget_save_text, context.getResources().getColor(android.R.color.white));

                        views.setTextColor(R.id.alarm_alert_time, context.getResources().getColor(android.R.color.white));
                        views.setTextColor(R.id.alarm_alert_resume, context.getResources().getColor(android.R.color.white));
                        views.setInt(R.id.alarm_alert_resume, "setBackgroundResource", R.drawable.selector_widget2_button_white_transparent);
                        views.setTextColor(R.id.alarm_alert_tracking, context.getResources().getColor(android.R.color.white));
                        views.setInt(R.id.alarm_alert_tracking, "setBackgroundResource", R.drawable.selector_widget2_button_white);

                        TrackingWidgetProvider.setIconColor(context, views, color, R.id.widget_tracking_active_button);
                        break;
                    default:
                        break;
                }


                //
                // ウィジットタッチ処理
                //
                Intent tracking_intent = new Intent(context, getWidgetProvider());
                tracking_intent.setAction(ACTION_TRACKING_TOUCH);
                tracking_intent.setPackage(context.getPackageName());
                // Request codes offset by the widget id keep each widget's PendingIntents apart.
                // For example, id 7 uses 3007 here, 3107 for the areas, 3207 for stop and 3307 for
                // snooze.
                PendingIntent tracking_pending = PendingIntent.getBroadcast(context, id + 3000, tracking_intent,
                        PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.tracking,
                        tracking_pending);

                //
                // 各エリアタッチ処理
                //

                Intent area_touch_intent = new Intent(context, getWidgetProvider());
                area_touch_intent.setAction(ACTION_WIDGET_TOUCH);
                area_touch_intent.setPackage(context.getPackageName());
                PendingIntent area_touch_pending = PendingIntent.getBroadcast(context, id + 3100, area_touch_intent,
                        PendingIntent.FLAG_IMMUTABLE);

                // The three areas share one PendingIntent, so tapping any of them sends
                // ACTION_WIDGET_TOUCH.
                views.setOnClickPendingIntent(R.id.widget_alarm_layout, area_touch_pending);
                views.setOnClickPendingIntent(R.id.widget_alarm_alert_layout, area_touch_pending);
                views.setOnClickPendingIntent(R.id.widget_tracking_layout, area_touch_pending);


                //
                // 停止ボタンタッチ処理
                //
                Intent wake_intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP");
                wake_intent.putExtra("alarm_stop", true);
                wake_intent.setPackage(context.getPackageName());
                // Stop and snooze share one action and differ only in the "alarm_stop" extra.
                // Extras do not tell PendingIntents apart, so the separate request codes keep them
                // distinct. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with one
                // holding the current extra.
                PendingIntent wake_pendingIntent = PendingIntent.getBroadcast(
                        context, id + 3200, wake_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

                views.setOnClickPendingIntent(R.id.alarm_alert_tracking, wake_pendingIntent);

                Intent snooze_intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP");
                snooze_intent.putExtra("alarm_stop", false);
                snooze_intent.setPackage(context.getPackageName());
                PendingIntent snooze_pendingIntent = PendingIntent.getBroadcast(
                        context, id + 3300, snooze_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

                views.setOnClickPendingIntent(R.id.alarm_alert_resume, snooze_pendingIntent);

                //アラーム取得
                Alarm next_alarm = SleepAlarmManager.getNextAlert(context);

                // First configured locale; its language picks the weekday format below.
                Locale locale = context.getResources().getConfiguration().getLocales().get(0);

                if (next_alarm != null) {
                    SharedPreferences alarm_clock_preference = CommonUtil.getSharedPreferences(context, "AlarmClock");

                    // -1 when no snooze is stored. A match with the next alarm's id means that
                    // alarm is currently snoozed.
                    int snooze_id = alarm_clock_preference.getInt("snooze_id", -1);
                    if (next_alarm.getId() == snooze_id) {
                        alarm = true;
                        //スヌーズがセットされている場合は特殊表示
                        views.setViewVisibility(R.id.alarm_time, View.VISIBLE);
                        views.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_snooze);
                        TrackingWidgetProvider.clearIconColor(views, R.id.widget_alarm_active_button);
                        views.setTextViewText(R.id.alarm_week, context.getString(R.string.label_snooze));
                        // Both time fields show the stored snooze time in 24-hour kk:mm form, such
                        // as 07:15. A missing value falls back to 0 ms.
                        views.setTextViewText(R.id.alarm_time, DateFormat.format("kk:mm", alarm_clock_preference.getLong("snooze_time", 0)));
                        views.setTextViewText(R.id.tracking_time, DateFormat.format("kk:mm", alarm_clock_preference.getLong("snooze_time", 0)));
                    } else {
                        alarm = false;
                        views.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_on);
                        TrackingWidgetProvider.setIconColor(context, views, color, R.id.widget_alarm_active_button);

                        next_alarm.setType(Alarm.AlarmType.NORMAL);
                        views.setViewVisibility(R.id.alarm_time, View.VISIBLE);
                        // The first comparison is always true, so only the language decides.
                        // Non-Japanese shows the weekday text as returned; Japanese swaps commas
                        // for spaces and appends the holiday label when the alarm's holiday flag
                        // is set.
                        if ("GooglePlay".equals("GooglePlay")
                                && !Locale.JAPAN.getLanguage().equals(locale.getLanguage())) {
                            views.setTextViewText(R.id.alarm_week, next_alarm.getDaysOfWeek().toString(context));
                        } else {
                            String str = next_alarm.getDaysOfWeek().toString(context).replace(",", " ");

                            if (next_alarm.holiday) {
                                str += " " + context.getString(R.string.widget_label_week_holiday);
                            }
                            views.setTextViewText(R.id.alarm_week, str);

                        }

                        views.setTextViewText(R.id.alarm_time, next_alarm.getTimeAsString(context));

                        if (next_alarm.isSmartAlarm()) {
                            // 早めるのアラーム時刻を取得
                            SharedPreferences alarmCommonPref = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
                            // Smart window length in minutes, stored as a string with a default of
                            // "30". parseInt throws if the stored text is not a number.
                            int minutes = Integer.parseInt(alarmCommonPref.getString(context.getString(R.string.setting_common_alarm_smart_setting_key), "30"));

                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(next_alarm.getTime());

                            // The range starts at the alarm time minus the window. For example, an
                            // alarm at 07:00 with 30 minutes gives "06:30", followed by "-" and
                            // the alarm's own time text.
                            cal.add(Calendar.MINUTE, minutes * -1);
                            String last_text = next_alarm.getTimeAsString(context);
                            String smart_text = DateFormat.format("kk:mm", cal.getTimeInMillis()).toString();
                            views.setTextViewText(R.id.tracking_time, smart_text + "-" + last_text);

                        } else {
                            views.setTextViewText(R.id.tracking_time, next_alarm.getTimeAsString(context));
                        }
                    }
                    views.setTextViewText(R.id.tracking_message, context.getString(R.string.widget_tracking_medssage));

                    // The smart label reads on or off, and its color follows the theme; themes 1
                    // and 2 use gray for off.
                    views.setViewVisibility(R.id.alarm_smart, View.VISIBLE);
                    if (next_alarm.isSmartAlarm()) {
                        views.setTextViewText(R.id.alarm_smart, context.getString(R.string.label_smart_alarm_en) + " " + context.getString(R.string.label_on_e) + " ");

                        switch (color) {
                            case 1:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(android.R.color.black));
                                break;
                            case 2:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(android.R.color.white));
                                break;
                            default:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(R.color.top_smart_text_on));
                                break;
                        }
                    } else {
                        views.setTextViewText(R.id.alarm_smart, context.getString(R.string.label_smart_alarm_en) + " " + context.getString(R.string.label_off_e));

                        switch (color) {
                            case 1:
                            case 2:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(android.R.color.darker_gray));
                                break;
                            default:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(R.color.top_smart_text_off));
                                break;
                        }
                    }

                    // With an alarm set, the time field replaces the tracking icon; the no-alarm
                    // branch below does the reverse.
                    views.setViewVisibility(R.id.widget_tracking_active_button, View.GONE);
                    views.setViewVisibility(R.id.tracking_time, View.VISIBLE);
                    views.setViewVisibility(R.id.tracking_time_off, View.GONE);

                } else {
                    // No alarm: both time fields show the off label, the weekday and message are
                    // emptied, and the smart label is hidden but still takes up space.
                    alarm = false;
                    views.setViewVisibility(R.id.alarm_time, View.VISIBLE);

                    views.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_off);
                    TrackingWidgetProvider.setIconColor(context, views, color, R.id.widget_alarm_active_button);
                    views.setTextViewText(R.id.alarm_time, context.getString(R.string.label_off_e));
                    views.setTextViewText(R.id.alarm_week, "");

                    views.setViewVisibility(R.id.alarm_smart, View.INVISIBLE);

                    views.setViewVisibility(R.id.alarm_alert_time, View.VISIBLE);
                    views.setTextViewText(R.id.tracking_time, context.getString(R.string.label_off_e));
                    views.setTextViewText(R.id.tracking_message, "");

                    views.setViewVisibility(R.id.widget_tracking_active_button, View.VISIBLE);
                    views.setViewVisibility(R.id.tracking_time, View.GONE);
                    views.setViewVisibility(R.id.tracking_time_off, View.VISIBLE);
                }


                // A running AlarmKlaxon counts as a ringing alarm and switches the widget to the
                // alert layout further down.
                boolean service_on = CommonUtil.isServiceRunning(context, AlarmKlaxon.class);


                boolean checkRunning;
                // Reading the running state and TrackingService.lock under lockobj keeps them
                // consistent with other holders of that lock. This thread also clears the lock
                // once the service is gone.
                synchronized (TrackingService.lockobj) {
                    checkRunning = CommonUtil.isServiceRunning(context, TrackingService.class);
                    if (TrackingService.lock) {
                        // couldn't finish stop service in onDestroy completely.
                        // "squiggly line" show until finish service stop.
                        if (checkRunning) {
                            // lock begin
                            views.setViewVisibility(R.id.tracking, View.INVISIBLE);
                            views.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);
                        } else {
                            // lock finish
                            TrackingService.lock = false;
                            views.setViewVisibility(R.id.tracking, View.VISIBLE);
                            views.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
                        }
                    } else {
                        views.setViewVisibility(R.id.tracking, View.VISIBLE);
                        views.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
                    }
                }


                // Copy of the running state for onClick, taken inside the lock above.
                final boolean tracking_flag = checkRunning;

                CommonUtil.getSharedPreferences(context, "tracking_data_preference");

                // Button cases in priority order: tracking running shows stop and the tracking
                // area; a pending snooze turns the button into stop-snooze; otherwise the button
                // reads goodnight.
                if (checkRunning) {
                    views.setTextViewText(R.id.tracking, context.getString(R.string.button_alarm_layout_stop_label));
                    views.setViewVisibility(R.id.widget_alarm_layout, View.GONE);
                    views.setViewVisibility(R.id.widget_tracking_layout, View.VISIBLE);
                } else if (alarm) {

                    // スヌーズ対応
                    views.setViewVisibility(R.id.alarm_week, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_alarm_layout, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_tracking_layout, View.GONE);

                    // スヌーズボタンの表示を行う

                    Intent pending_intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.CANCEL_SNOOZE");
                    pending_intent.putExtra("intent.extra.alarm", next_alarm);
                    pending_intent.setPackage(context.getPackageName());

                    // Uses the same request code as the tracking button but a different action, so
                    // it is a separate PendingIntent. Binding it to the button afterwards takes
                    // the place of the earlier click binding.
                    PendingIntent pending_sender = PendingIntent.getBroadcast(context,
                            id + 3000, pending_intent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    views.setOnClickPendingIntent(R.id.tracking, pending_sender);
                    views.setTextViewText(R.id.tracking, context.getString(R.string.widget_stop_snooze));
                    views.setFloat(R.id.tracking, "setTextSize", 14);
                } else {
                    views.setTextViewText(R.id.tracking, context.getString(R.string.label_goodnight));
                    views.setViewVisibility(R.id.alarm_week, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_alarm_layout, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_tracking_layout, View.GONE);
                }

                // Ringing overrides everything above: the main layout is hidden, and the alert
                // layout shows the current time.
                if (service_on) {
                    views.setViewVisibility(R.id.tracking, View.VISIBLE);
                    views.setTextViewText(R.id.tracking, context.getString(R.string.label_wake));
                    views.setViewVisibility(R.id.main_layout, View.INVISIBLE);
                    views.setViewVisibility(R.id.alarm_alert_layout, View.VISIBLE);

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());

                    int min = cal.get(Calendar.MINUTE);
                    int hour = cal.get(Calendar.HOUR_OF_DAY);

                    // Zero-padded 24-hour time, so 7:05 gives "07:05" and 23:40 gives "23:40".
                    String time = (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min;
                    views.setTextViewText(R.id.alarm_alert_time, time);

                    SharedPreferences clock_pref = CommonUtil.getSharedPreferences(context, "AlarmClock");
                    // -1 means no ringing alarm id is stored. The snooze button then stays hidden,
                    // as it also does when the alarm is not found or snoozing is disabled for it.
                    int currentId = clock_pref.getInt("current_alart_alarm_id", -1);

                    Alarm alarmInfo = null;
                    if (currentId != -1) {

                        alarmInfo = SleepAlarmManager.getAlarm(context, currentId);
                    }

                    if (alarmInfo != null && SleepAlarmManager.isEnabaleSnooze(context, alarmInfo)) {
                        views.setViewVisibility(R.id.alarm_alert_resume, View.VISIBLE);

                    } else {
                        views.setViewVisibility(R.id.alarm_alert_resume, View.GONE);
                    }

                } else {
                    views.setViewVisibility(R.id.main_layout, View.VISIBLE);
                    views.setViewVisibility(R.id.alarm_alert_layout, View.INVISIBLE);
                }

                // Only theme 0 gets a background image, chosen by state: ringing first, then
                // tracking, else idle. Themes 1 and 2 hid the background earlier.
                if (color == 0) {
                    if (service_on) {
                        views.setImageViewResource(R.id.widget_background, R.drawable.shape_widget2_background_alart);
                    } else if (checkRunning) {
                        views.setImageViewResource(R.id.widget_background, R.drawable.shape_widget2_background_logging);
                    } else {
                        views.setImageViewResource(R.id.widget_background, R.drawable.shape_widget2_background);
                    }


                }

                views.setTextViewText(R.id.home_widget_save_text, context.getString(R.string.label_saving));

                views.setTextViewText(R.id.alarm_alert_tracking, context.getString(R.string.button_alarm_layout_stop_label));
                views.setTextViewText(R.id.alarm_alert_resume, context.getString(R.string.label_snooze));


                // Redraw-only path, as from onUpdate: push the views and stop without acting on
                // any action.
                if (intent == null) {
                    appWidgetManager.updateAppWidget(id, views);
                    return;
                }


                // Only the instance that claimed the touch acts on it. The other
                // instances just redraw.
                if (claimedTouch) {

                    // On a tracking tap, the app is opened and the widget redrawn when required
                    // permissions are missing or the alarm is ringing. Otherwise onClick starts or
                    // stops tracking.
                    if (ACTION_TRACKING_TOUCH.equals(intent.getAction())) {
                        if (!PermissionCheckListFragment.isMustPermmissionAllow(context)) {

                            Intent launchIntent = CommonUtil.getLaunchIntent(context);
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);

                            appWidgetManager.updateAppWidget(id, views);

                            return;
                        }
                        // The service is queried again here rather than reusing service_on, so its
                        // state at this moment decides.
                        if (CommonUtil.isServiceRunning(context, AlarmKlaxon.class)) {

                            Intent launchIntent = CommonUtil.getLaunchIntent(context);
                            context.startActivity(launchIntent);

                            appWidgetManager.updateAppWidget(id, views);
                            return;
                        }

                        // Whether an alarm exists decides which dialog the start activity opens.
                        // onClick's view changes reach the widget through the update at the end.
                        onClick(context, views, tracking_flag, next_alarm != null);

                    } else if (ACTION_WIDGET_TOUCH.equals(intent.getAction())) {

                        // Tapping any info area only opens the app.
                        Intent launchIntent = CommonUtil.getLaunchIntent(context);
                        context.startActivity(launchIntent);
                    }

                }

                // Final push, including any changes onClick made to the views.
                appWidgetManager.updateAppWidget(id, views);

            }
        }.start();


    }

    /**
     * トラッキングのサービス等の状態によって処理を変更する
     *
     * @param context
     * @param remoteViews
     */
    private void onClick(Context context, RemoteViews remoteViews, boolean tracking_flag, boolean set_alarm) {
        // While tracking runs: show the saving text, broadcast a stop-and-save request, then open
        // the activity named by the "launchtag" meta-data and clear the activities above it.
        // Otherwise start TrackingStartFromWidgetActivity with kick_dialog set to "tracking_start"
        // when an alarm is set, or "no_alarm_set" when none is.
        if (tracking_flag) {
            remoteViews.setViewVisibility(R.id.tracking, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);

            Intent wake_intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.tracking.STOP_TRACKING");
            wake_intent.putExtra("save", true);
            wake_intent.setPackage(context.getPackageName());
            context.sendBroadcast(wake_intent);

            // The meta-data value is cast to String and used as the class name of the activity to
            // open.
            String launch = (String) CommonUtil.getMetaData(context, "launchtag");
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), launch);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        remoteViews.setViewVisibility(R.id.tracking, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);


        Intent alarmIntent = new Intent(context, TrackingStartFromWidgetActivity.class);
        // NEW_TASK is needed because the context here is not an activity.
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (set_alarm) {
            alarmIntent.putExtra("kick_dialog", "tracking_start");
        } else {
            alarmIntent.putExtra("kick_dialog", "no_alarm_set");
        }

        context.startActivity(alarmIntent);


    }


}
