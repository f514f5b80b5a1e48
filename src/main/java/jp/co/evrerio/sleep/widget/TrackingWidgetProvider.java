/*
 * Draws the sleep app's home-screen widgets and routes taps on them. The widgets show the next
 * alarm, its smart-alarm window or snooze, whether sleep tracking is running, and an alert panel
 * while an alarm rings. System callbacks and this app's own broadcasts all lead to setWidget, once
 * per widget of this provider. setWidget then builds RemoteViews on a new thread from per-widget
 * preferences and live alarm and service state, and attaches pending intents that broadcast back
 * to the same provider class. Settings are stored per widget under a key prefix plus the widget
 * id, and the isCheckd flag makes sure one tap broadcast starts at most one action.
 */
package jp.co.evrerio.sleep.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.os.UserManagerCompat;

import java.util.Calendar;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.top.PermissionCheckListFragment;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;

public class TrackingWidgetProvider extends AppWidgetProvider {

    public static String ACTION_TRACKING_TOUCH = "jp.co.evrerio.sleep.pokemedi.widget.ACTION_TRACKING_TOUCH";
    public static String ACTION_WIDGET_TOUCH = "jp.co.evrerio.sleep.pokemedi.widget.ACTION_WIDGET_TOUCH";
    public static String ACTION_RELOAD = "jp.co.evrerio.sleep.pokemedi.widget.ACTION_RELOAD";

    public static final String PREF_WIDGET_COLOR = "PREF_WIDGET_COLOR";
    public static final int WIDGET_COLOR_NORMAL = 0;
    public static final int WIDGET_COLOR_BLACK = 1;
    public static final int WIDGET_COLOR_WHITE = 2;

    public static final String PREF_WIDGET_WIDTH = "PREF_WIDGET_WIDTH";

    /**
     * Asks every widget to redraw by sending ACTION_RELOAD to this package only; onReceive treats
     * any broadcast it gets as a reason to redraw all widgets. The call is skipped before the user
     * first unlocks the device, because drawing reads default shared preferences, which are kept
     * in credential-protected storage that cannot be read until then.
     */
    public static void reloadWidget(Context context) {

        if (!UserManagerCompat.isUserUnlocked(context)) {
            return;
        }

        Intent intent = new Intent(ACTION_RELOAD);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            setWidget(context, null, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, getWidgetProvider()));

        // setWidget tests and sets this flag before starting its thread so that one broadcast's
        // touch action is handled once, not once per widget. It is cleared before the loop, and
        // again after it, so that each broadcast starts unclaimed.
        isCheckd = false;
        for (int appWidgetId : appWidgetIds) {
            setWidget(context, intent, appWidgetId);
        }
        isCheckd = false;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

        SharedPreferences preferences = CommonUtil.getDefaultSharedPreferences(context);
        preferences.edit().putInt(PREF_WIDGET_WIDTH + appWidgetId, width).apply();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            CommonUtil.getDefaultSharedPreferences(context).edit().remove(PREF_WIDGET_COLOR + appWidgetId).apply();
            CommonUtil.getDefaultSharedPreferences(context).edit().remove(PREF_WIDGET_WIDTH + appWidgetId).apply();
        }
    }

    /**
     * Subclasses can return their own class here. The widget lookup and all tap intents then
     * target that subclass, so taps come back to the same provider that drew the widget.
     */
    protected Class getWidgetProvider() {
        return TrackingWidgetProvider.class;
    }

    /**
     * Read and written only in onReceive and in setWidget before its thread starts. The worker
     * threads see just their own captured copy, claimedTouch.
     */
    private boolean isCheckd;

    /**
     * Draws one widget and, when intent is a tap, acts on it. Everything after the claim runs on a
     * new thread, and each exit path ends with updateAppWidget, so the widget is redrawn on every
     * path.
     */
    private void setWidget(final Context context, final Intent intent, final int widgetId) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, getWidgetProvider()));
        // No widgets of this provider exist, so there is nothing to draw. The touch flag is also
        // left unclaimed.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        // The first widget of a broadcast claims the touch here, on the calling thread.
        final boolean claimedTouch = !isCheckd;
        isCheckd = true;

        new Thread() {

            public void run() {

                RemoteViews views = null;

                SharedPreferences preferences = CommonUtil.getDefaultSharedPreferences(context);
                // An unset width reads as 0 and falls into the narrowest case. As a worked case, a
                // width of 200 picks home_widget1 with 20 sp button text; 260 picks the long
                // layout; 150 keeps home_widget1 with 10 sp text.
                int w = preferences.getInt(PREF_WIDGET_WIDTH + widgetId, 0);
                if (w > 250) {
                    views = new RemoteViews(context.getPackageName(), R.layout.home_widget1_long);
                    views.setFloat(R.id.tracking, "setTextSize", 20);
                } else if (w > 180) {
                    views = new RemoteViews(context.getPackageName(), R.layout.home_widget1);
                    views.setFloat(R.id.tracking, "setTextSize", 20);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.home_widget1);
                    views.setFloat(R.id.tracking, "setTextSize", 10);
                }

                // 背景色
                int color = CommonUtil.getDefaultSharedPreferences(context).getInt(PREF_WIDGET_COLOR + widgetId, WIDGET_COLOR_NORMAL);
                // Unknown stored values fall through to the normal style. The black and white
                // styles hide the drawn background and recolor every text, button and icon, so the
                // widget sits directly on the wallpaper.
                switch (color) {
                    default:
                    case WIDGET_COLOR_NORMAL:
                        // 何もしない。
                        break;
                    case WIDGET_COLOR_BLACK:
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

                        setIconColor(context, views, color, R.id.widget_tracking_active_button);
                        break;
                    case WIDGET_COLOR_WHITE:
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

                        setIconColor(context, views, color, R.id.widget_tracking_active_button);
                        break;
                }

                Intent launchIntent = new Intent(context, TrackingWidgetProvider.this.getWidgetProvider());
                launchIntent.setAction(ACTION_TRACKING_TOUCH);
                launchIntent.setPackage(context.getPackageName());
                // Request codes are offset per widget and per button (for widget 5: 2005, 2105,
                // 2205, 2305). This keeps each widget's pending intents separate, so one widget's
                // buttons never replace another's.
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId + 2000, launchIntent, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.tracking, pendingIntent);


                launchIntent = new Intent(context, TrackingWidgetProvider.this.getWidgetProvider());
                launchIntent.setAction(ACTION_WIDGET_TOUCH);
                launchIntent.setPackage(context.getPackageName());
                final PendingIntent touchPendingIntent = PendingIntent.getBroadcast(context, widgetId + 2100, launchIntent, PendingIntent.FLAG_IMMUTABLE);
                // Taps on the alarm, alert or tracking area open the main screen through
                // ACTION_WIDGET_TOUCH. Only the tracking button gets its own action.
                views.setOnClickPendingIntent(R.id.widget_alarm_layout, touchPendingIntent);
                views.setOnClickPendingIntent(R.id.widget_alarm_alert_layout, touchPendingIntent);
                views.setOnClickPendingIntent(R.id.widget_tracking_layout, touchPendingIntent);

                //アラーム停止ボタン
                Intent alarmStopIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP");
                alarmStopIntent.putExtra("alarm_stop", true);
                alarmStopIntent.setPackage(context.getPackageName());
                // Stop and resume share one action and differ only in the alarm_stop extra. Extras
                // do not count when the platform matches pending intents, so each needs its own
                // request code. FLAG_CANCEL_CURRENT makes the newly built extras replace any
                // earlier ones.
                final PendingIntent alarmStopPendingIntent = PendingIntent.getBroadcast(context, widgetId + 2200, alarmStopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.alarm_alert_tracking, alarmStopPendingIntent);

                //アラーム再開ボタン
                Intent alarmResumeIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP");
                alarmResumeIntent.putExtra("alarm_stop", false);
                alarmResumeIntent.setPackage(context.getPackageName());
                final PendingIntent alarmResumePendingIntent = PendingIntent.getBroadcast(context, widgetId + 2300, alarmResumeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.alarm_alert_resume, alarmResumePendingIntent);

                //アラーム
                boolean is_snooze = false;
                int snooze_id = -1;
                // The next alarm decides the top half of the widget. If it is the alarm now
                // snoozed (its id equals the stored snooze_id), the widget shows the snooze icon
                // and the snooze time. Otherwise it shows the alarm's days and time. With no
                // alarm, the widget shows "off" and the tracking icon.
                Alarm nextAlarm = SleepAlarmManager.getNextAlert(context);
                LocaleList locales = context.getResources().getConfiguration().getLocales();
                Locale locale = locales.get(0);
                if (nextAlarm != null) {
                    SharedPreferences snoozePref = CommonUtil.getSharedPreferences(context, "AlarmClock");
                    snooze_id = snoozePref.getInt("snooze_id", -1);
                    if (nextAlarm.getId() == snooze_id) {
                        views.setViewVisibility(R.id.alarm_time, View.VISIBLE);
                        views.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_snooze);
                        // The snooze icon is drawn in its own colors whatever the widget style, so
                        // the tint is cleared, not set.
                        clearIconColor(views, R.id.widget_alarm_active_button);
                        views.setTextViewText(R.id.alarm_week, context.getString(R.string.label_snooze));
                        views.setTextViewText(R.id.alarm_time, DateFormat.format("kk:mm", snoozePref.getLong("snooze_time", 0)));
                        views.setTextViewText(R.id.tracking_time, DateFormat.format("kk:mm", snoozePref.getLong("snooze_time", 0)));
                        is_snooze = true;
                    } else {
                        views.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_on);
                        setIconColor(context, views, color, R.id.widget_alarm_active_button);
                        //通常鳴る予定のアラーム
                        nextAlarm.setType(Alarm.AlarmType.NORMAL);
                        views.setViewVisibility(R.id.alarm_time, View.VISIBLE);

                        // For a device language other than Japanese, the day list is shown as
                        // returned. Otherwise, commas become spaces and a holiday label is
                        // appended when the alarm is set for holidays.
                        if ("GooglePlay".equals("GooglePlay") && !Locale.JAPAN.getLanguage().equals(locale.getLanguage())) {
                            String week = nextAlarm.getDaysOfWeek().toString(context);
                            views.setTextViewText(R.id.alarm_week, week);
                        } else {
                            String week = nextAlarm.getDaysOfWeek().toString(context);
                            String weekString = week.replace(",", " ");

                            if (nextAlarm.holiday) {
                                weekString = weekString + " " + context.getString(R.string.widget_label_week_holiday);
                            }
                            views.setTextViewText(R.id.alarm_week, weekString);
                        }

                        views.setTextViewText(R.id.alarm_time, nextAlarm.getTimeAsString(context));
                        if (nextAlarm.isSmartAlarm()) {
                            // The smart window starts smartTime minutes before the alarm. The
                            // setting is stored as a string, and it defaults to "30" when unset.
                            // For example, an alarm at 07:00 with "30" shows "06:30-07:00". A
                            // stored value that is not a number makes parseInt throw on this
                            // worker thread.
                            int smartTime = Integer.parseInt(CommonUtil.getSharedPreferences(context, "alarm_common_preference")
                                    .getString(context.getString(R.string.setting_common_alarm_smart_setting_key), "30"));
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(nextAlarm.getTime());
                            calendar.add(Calendar.MINUTE, smartTime * -1);
                            String to = nextAlarm.getTimeAsString(context);
                            String from = DateFormat.format("kk:mm", calendar.getTimeInMillis()).toString();
                            views.setTextViewText(R.id.tracking_time, from + "-" + to);
                        } else {
                            views.setTextViewText(R.id.tracking_time, nextAlarm.getTimeAsString(context));
                        }

                    }
                    views.setTextViewText(R.id.tracking_message, context.getString(R.string.widget_tracking_medssage));
                    views.setViewVisibility(R.id.alarm_smart, View.VISIBLE);
                    if (nextAlarm.isSmartAlarm()) {
                        views.setTextViewText(R.id.alarm_smart, context.getString(R.string.label_smart_alarm_en) + " " + context.getString(R.string.label_on_e) + " ");
                        // When the smart alarm is on, the label follows the widget style: black or
                        // white in those styles, the app's on color otherwise. The off branch
                        // below grays it in both plain styles.
                        switch (color) {
                            case WIDGET_COLOR_BLACK:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(android.R.color.black));
                                break;
                            case WIDGET_COLOR_WHITE:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(android.R.color.white));
                                break;
                            default:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(R.color.top_smart_text_on));
                                break;
                        }
                    } else {
                        views.setTextViewText(R.id.alarm_smart, context.getString(R.string.label_smart_alarm_en) + " " + context.getString(R.string.label_off_e));
                        switch (color) {
                            case WIDGET_COLOR_BLACK:
                            case WIDGET_COLOR_WHITE:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(android.R.color.darker_gray));
                                break;
                            default:
                                views.setTextColor(R.id.alarm_smart, context.getResources().getColor(R.color.top_smart_text_off));
                                break;
                        }
                    }

                    // With an alarm set, the tracking row shows the wake time instead of the
                    // tracking icon and the "off" text.
                    views.setViewVisibility(R.id.widget_tracking_active_button, View.GONE);
                    views.setViewVisibility(R.id.tracking_time, View.VISIBLE);
                    views.setViewVisibility(R.id.tracking_time_off, View.GONE);


                } else {
                    views.setViewVisibility(R.id.alarm_time, View.VISIBLE);
                    views.setImageViewResource(R.id.widget_alarm_active_button, R.drawable.top_off);
                    setIconColor(context, views, color, R.id.widget_alarm_active_button);

                    views.setTextViewText(R.id.alarm_time, context.getString(R.string.label_off_e));
                    views.setTextViewText(R.id.alarm_week, "");
                    views.setViewVisibility(R.id.alarm_smart, View.GONE);


                    // With no alarm, the tracking row shows the "off" text and the tracking icon
                    // in place of a wake time.
                    views.setViewVisibility(R.id.alarm_alert_time, View.VISIBLE);
                    views.setTextViewText(R.id.tracking_time, context.getString(R.string.label_off_e));
                    views.setTextViewText(R.id.tracking_message, "");

                    views.setViewVisibility(R.id.widget_tracking_active_button, View.VISIBLE);
                    views.setViewVisibility(R.id.tracking_time, View.GONE);
                    views.setViewVisibility(R.id.tracking_time_off, View.VISIBLE);

                }

                boolean alarm_flag = CommonUtil.isServiceRunning(context, AlarmKlaxon.class);
                boolean tracking_flag = false;
                // The running check and the lock test are done under TrackingService.lockobj so
                // they are seen together. While the lock is held and tracking still runs, the
                // widget shows the saving text in place of the button. If the lock is held but the
                // service has stopped, the lock is cleared here and the button comes back.
                synchronized (TrackingService.lockobj) {
                    tracking_flag = CommonUtil.isServiceRunning(context, TrackingService.class);

                    if (TrackingService.lock) {
                        if (tracking_flag) {
                            views.setViewVisibility(R.id.tracking, View.INVISIBLE);
                            views.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);
                        } else {
                            TrackingService.lock = false;
                            views.setViewVisibility(R.id.tracking, View.VISIBLE);
                            views.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
                        }

                    } else {
                        views.setViewVisibility(R.id.tracking, View.VISIBLE);
                        views.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
                    }
                }

                CommonUtil.getSharedPreferences(context, "tracking_data_preference");
                // A running tracking service turns the button into Stop and shows only the
                // tracking panel. Otherwise a snoozed alarm turns it into a cancel-snooze button.
                // Failing both, it shows the goodnight label that starts tracking.
                if (tracking_flag) {
                    views.setTextViewText(R.id.tracking, context.getString(R.string.button_alarm_layout_stop_label));
                    views.setViewVisibility(R.id.widget_alarm_layout, View.GONE);
                    views.setViewVisibility(R.id.widget_tracking_layout, View.VISIBLE);
                } else {
                    if (is_snooze) {
                        views.setViewVisibility(R.id.widget_alarm_layout, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_tracking_layout, View.GONE);
                        //?? アラームトラッキング中だったらどうするのがよしなのか。。。
                        Intent stopIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.CANCEL_SNOOZE");
                        stopIntent.putExtra("intent.extra.alarm", nextAlarm);
                        stopIntent.setPackage(context.getPackageName());
                        // This reuses the tracking button's request code with a different action.
                        // The button now sends CANCEL_SNOOZE with the alarm attached, in place of
                        // ACTION_TRACKING_TOUCH.
                        final PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, widgetId + 2000, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.tracking, snoozePendingIntent);
                        views.setTextViewText(R.id.tracking, context.getString(R.string.widget_stop_snooze));
                        views.setFloat(R.id.tracking, "setTextSize", 10);
                    } else {
                        views.setTextViewText(R.id.tracking, context.getString(R.string.label_goodnight));
                        views.setViewVisibility(R.id.widget_alarm_layout, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_tracking_layout, View.GONE);
                    }
                }

                // A ringing alarm (AlarmKlaxon running) overrides the layouts chosen above. The
                // main panel is hidden and the alert panel shows the current time plus stop and
                // snooze buttons.
                if (alarm_flag) {

                    views.setViewVisibility(R.id.tracking, View.VISIBLE);
                    views.setTextViewText(R.id.tracking, context.getString(R.string.label_wake));
                    views.setViewVisibility(R.id.main_layout, View.INVISIBLE);
                    views.setViewVisibility(R.id.alarm_alert_layout, View.VISIBLE);

                    final Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    final int hours = c.get(Calendar.HOUR_OF_DAY);
                    final int minutes = c.get(Calendar.MINUTE);

                    String nighttimeStr = "";
                    // Pads hours and minutes to two digits, so 7:05 becomes "07:05".
                    if (hours < 10) {
                        nighttimeStr += "0";
                    }
                    nighttimeStr += hours + ":";
                    if (minutes < 10) {
                        nighttimeStr += "0";
                    }
                    nighttimeStr += minutes;
                    views.setTextViewText(R.id.alarm_alert_time, nighttimeStr);

                    SharedPreferences alarmpref = CommonUtil.getSharedPreferences(context, "AlarmClock");
                    int alarm_id = alarmpref.getInt("current_alart_alarm_id", -1);
                    Alarm alarm = null;
                    if (alarm_id != -1) {
                        alarm = SleepAlarmManager.getAlarm(context, alarm_id);
                    }
                    // The snooze button is shown only when the ringing alarm's id was stored and
                    // that alarm still allows snoozing. A missing id (-1) or an unknown alarm
                    // hides it.
                    if (alarm != null && SleepAlarmManager.isEnabaleSnooze(context, alarm)) {
                        views.setViewVisibility(R.id.alarm_alert_resume, View.VISIBLE);
                    } else {
                        views.setViewVisibility(R.id.alarm_alert_resume, View.GONE);
                    }
                } else {
                    views.setViewVisibility(R.id.main_layout, View.VISIBLE);
                    views.setViewVisibility(R.id.alarm_alert_layout, View.INVISIBLE);
                }

                // Only the normal style draws a background. Its drawable follows the state, with a
                // ringing alarm ahead of tracking and tracking ahead of idle.
                if (color == WIDGET_COLOR_NORMAL) {
                    views.setViewVisibility(R.id.widget_background, View.VISIBLE);
                    if (alarm_flag) {
                        views.setImageViewResource(R.id.widget_background, R.drawable.shape_widget2_background_alart);
                    } else if (tracking_flag) {
                        views.setImageViewResource(R.id.widget_background, R.drawable.shape_widget2_background_logging);
                    } else {
                        views.setImageViewResource(R.id.widget_background, R.drawable.shape_widget2_background);
                    }
                } else {
                    views.setViewVisibility(R.id.widget_background, View.GONE);
                }

                views.setTextViewText(R.id.home_widget_save_text, context.getString(R.string.label_saving));
                views.setTextViewText(R.id.alarm_alert_tracking, context.getString(R.string.button_alarm_layout_stop_label));
                views.setTextViewText(R.id.alarm_alert_resume, context.getString(R.string.label_snooze));

                // A null intent means a plain update from onUpdate, so the widget is drawn with no
                // tap handling.
                if (intent == null) {
                    manager.updateAppWidget(widgetId, views);
                    return;
                }

                // Only the widget that claimed the tap acts on it (starting an activity or
                // tracking). Other widgets' threads for the same broadcast only redraw.
                if (claimedTouch) {

                    if (ACTION_TRACKING_TOUCH.equals(intent.getAction())) {
                        //メイン画面を起動
                        if (!PermissionCheckListFragment.isMustPermmissionAllow(context)) {
                            Intent permmIntent = CommonUtil.getLaunchIntent(context);
                            permmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(permmIntent);
                            manager.updateAppWidget(widgetId, views);
                            return;
                        }

                        if (CommonUtil.isServiceRunning(context, AlarmKlaxon.class)) {
                            //メイン画面を起動
                            context.startActivity(CommonUtil.getLaunchIntent(context));
                            manager.updateAppWidget(widgetId, views);
                            return;
                        }

                        boolean is_alarm = true;
                        if (nextAlarm != null) {
                            // is_alarm ends up true exactly when a next alarm exists; onClick uses
                            // it to choose which dialog the start screen opens.
                            is_alarm = true;
                        } else {
                            is_alarm = false;
                        }
                        onClick(context, views, tracking_flag, is_alarm);
                    } else if (ACTION_WIDGET_TOUCH.equals(intent.getAction())) {
                        //メイン画面を起動
                        Intent mainIntent = CommonUtil.getLaunchIntent(context);
                        context.startActivity(mainIntent);
                    }
                }

                // onClick may have changed the visibility of the button and the saving text, so
                // this final update shows that change at once.
                manager.updateAppWidget(widgetId, views);
            }
        }.start();
    }

    /**
     * Tints an icon black or white to match the widget style. Any other style value sets filter
     * color 0, which shows the icon untinted.
     */
    static void setIconColor(Context context, RemoteViews views, int color, int id) {
        if (color == WIDGET_COLOR_BLACK) {
            views.setInt(id, "setColorFilter", context.getResources().getColor(android.R.color.black));
        } else if (color == WIDGET_COLOR_WHITE) {
            views.setInt(id, "setColorFilter", context.getResources().getColor(android.R.color.white));
        } else {
            views.setInt(id, "setColorFilter", 0);
        }
    }

    static void clearIconColor(RemoteViews views, int id) {
        views.setInt(id, "setColorFilter", 0);
    }

    /**
     * Acts on a tracking-button tap and adjusts the views being built to match. A running session
     * is stopped with save=true, and then the activity named by the "launchtag" meta-data is
     * opened. Otherwise the widget start screen opens, with kick_dialog set to "tracking_start" or
     * "no_alarm_set".
     */
    private void onClick(Context context, RemoteViews views, boolean tracking_flag, boolean alarm) {

        if (tracking_flag) {
            views.setViewVisibility(R.id.tracking, View.INVISIBLE);
            // The saving text stays up until a later redraw finds the service stopped and, under
            // the lock logic above, shows the button again.
            views.setViewVisibility(R.id.home_widget_save_text, View.VISIBLE);
            //トラッキング停止
            Intent stopIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi.tracking.STOP_TRACKING");
            stopIntent.putExtra("save", true);
            stopIntent.setPackage(context.getPackageName());
            context.sendBroadcast(stopIntent);

            String intentName = (String) CommonUtil.getMetaData(context, "launchtag");
            Intent launchIntent = new Intent();
            launchIntent.setClassName(context.getPackageName(), intentName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);

        } else {
            views.setViewVisibility(R.id.tracking, View.VISIBLE);
            views.setViewVisibility(R.id.home_widget_save_text, View.INVISIBLE);
            //アイコンタップだったら　トラッキングスタート

            Intent intent = new Intent(context, TrackingStartFromWidgetActivity.class);
            // A new-task flag is needed to start an activity from a broadcast receiver's context,
            // which has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (alarm) {
                intent.putExtra("kick_dialog", "tracking_start");
            } else {
                intent.putExtra("kick_dialog", "no_alarm_set");
            }

            context.startActivity(intent);
        }
    }
}
