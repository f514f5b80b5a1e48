/*
 * Drives the app's home widget providers through Robolectric's widget manager: each test creates a
 * widget, sends broadcasts to it, waits for the redraw and then reads the drawn views. setUp
 * leaves one active alarm about three hours ahead and keeps its next alert for later comparisons.
 * Redraws run on the app's own threads, so each step goes through settle, which joins those
 * threads and idles the main looper. Whether tracking runs is set by listing TrackingService, or
 * nothing, among the running services.
 */
package jp.co.evrerio.sleep.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;

/** The three home widgets: the next alarm, "Good night" opening the tracking start, the stop while tracking. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class TrackingWidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * The next alert after setUp's alarm; tests compare the widgets against its time text and its
     * id.
     */
    private Alarm next;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // each update draws a new view, as a launcher does (the redraws come from worker threads)
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // what the start asks for first: microphone, sounds, drawing over other apps
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // Alarms seeded by the fresh install are deleted, so the alarm set below is the only one
        // and becomes the next alert.
        for (Alarm seeded : new SleepDataDatabase(app).getAlarmList()) {
            SleepAlarmManager.deleteAlarm(app, seeded.getId());
        }
        Calendar at = Calendar.getInstance();
        // Three hours ahead keeps the alarm in the future at any time of day, rolling past
        // midnight when needed; for example, at 22:45 it is set for 1:45. Only the hour and minute
        // are stored.
        at.add(Calendar.HOUR_OF_DAY, 3);
        Alarm alarm = new Alarm(-1);
        alarm.setActive(true);
        alarm.setTimeOfHour(at.get(Calendar.HOUR_OF_DAY));
        alarm.setTimeOfMinute(at.get(Calendar.MINUTE));
        SleepAlarmManager.setAlarm(app, alarm);
        next = SleepAlarmManager.getNextAlert(app);
    }

    /** Sends the broadcast to the widget's provider and waits for the redraw thread it starts. */
    private TextView redraw(int id, Intent intent, int viewId) throws InterruptedException {
        // Settles before and after the send so that earlier redraws cannot overwrite the one being
        // checked, then looks the view up in the widget's latest drawing.
        settle();
        widgets.getAppWidgetProviderFor(id).onReceive(app, intent);
        settle();
        return widgets.getViewFor(id).findViewById(viewId);
    }

    /** Lets pending broadcasts reach the widgets and waits for their redraw threads, one round at a time. */
    private static void settle() throws InterruptedException {
        // Runs three rounds of joining and then idling; a thread started during the last idle is
        // not joined.
        for (int round = 0; round < 3; round++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Threads are chosen by the package of their class, so only threads whose class is
                // declared in the widget package are joined, not plain Thread objects.
                if (t.getClass().getName().startsWith("jp.co.evrerio.sleep.widget.")) {
                    // Each join waits at most 5 s, so a stuck thread slows the test down instead
                    // of hanging it.
                    t.join(5000);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads the current drawing as it is, without settling first.
     */
    private String text(int id, int viewId) {
        return String.valueOf(((TextView) widgets.getViewFor(id).findViewById(viewId)).getText());
    }

    /**
     * Lists TrackingService as the only running service, or lists no services; the widget under
     * test must show its stop label when the service is listed.
     */
    private void tracking(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TrackingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /**
     * Shared by the three widget tests. With tracking off, the widget shows the alarm time and the
     * goodnight label, and its touch opens the start screen with tracking_start. With tracking on,
     * the label changes to stop and the touch broadcasts TRACKING_STOP.
     */
    private void showsTheAlarmAndStartsAndStopsTracking(Class<? extends AppWidgetProvider> provider, int layout, String touch)
            throws InterruptedException {
        settle();
        int id = widgets.createWidget(provider, layout);
        settle();
        // The reload intent has no component; it is handed straight to the provider's onReceive,
        // so it does not rely on broadcast delivery.
        Intent reload = new Intent(TrackingWidgetProvider.ACTION_RELOAD);
        assertEquals(next.getTimeAsString(app), redraw(id, reload, R.id.alarm_time).getText().toString());
        assertEquals(app.getString(R.string.label_goodnight), text(id, R.id.tracking));

        // The touch intent names the provider class and is handed to onReceive in the same way as
        // the reload.
        redraw(id, new Intent(app, provider).setAction(touch), R.id.tracking);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackingStartFromWidgetActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("tracking_start", start.getStringExtra("kick_dialog"));

        tracking(true);
        assertEquals(app.getString(R.string.button_alarm_layout_stop_label), redraw(id, reload, R.id.tracking).getText().toString());
        redraw(id, new Intent(app, provider).setAction(touch), R.id.tracking);
        boolean stopped = false;
        // Scans every broadcast sent so far, since the stop need not be the last one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            stopped |= TrackingService.TRACKING_STOP.equals(sent.getAction());
        }
        assertTrue(stopped);
    }

    @Test
    public void widgetShowsTheAlarmAndStartsAndStopsTracking() throws Exception {
        // The provider comes from the pokemedi widget package, while the touch action constant
        // comes from this package's TrackingWidgetProvider.
        showsTheAlarmAndStartsAndStopsTracking(jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetProvider.class,
                R.layout.home_widget1, TrackingWidgetProvider.ACTION_TRACKING_TOUCH);
    }

    @Test
    public void widget2ShowsTheAlarmAndStartsAndStopsTracking() throws Exception {
        showsTheAlarmAndStartsAndStopsTracking(TrackingWidget2Provider.class, R.layout.home_widget2, TrackingWidget2Provider.ACTION_TRACKING_TOUCH);
    }

    @Test
    public void clockWidgetShowsTheAlarmAndStartsAndStopsTracking() throws Exception {
        showsTheAlarmAndStartsAndStopsTracking(TrackingWidgetClockProvider.class, R.layout.home_widget_clock_white,
                TrackingWidgetClockProvider.ACTION_TRACKING_TOUCH);
    }

    /** Laid out at the size its provider declares, reported as the host does, the small widget shows the alarm's time whole on one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smallWidgetShowsTheTimeWholeAtItsDeclaredSize() throws Exception {
        XmlResourceParser xml = app.getResources().getXml(R.xml.home_widget_provider);
        // Skips ahead to the root element, whose minWidth and minHeight are read next.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        TypedArray size = app.getResources().obtainAttributes(xml, new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        // A missing attribute reads as 0.
        int width = size.getDimensionPixelSize(0, 0);
        int height = size.getDimensionPixelSize(1, 0);
        int id = widgets.createWidget(jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetProvider.class, R.layout.home_widget1);
        Bundle options = new Bundle();
        // The host reports sizes in dp, so the pixel width is divided by the density; at a density
        // of 2.0, a width of 220 px is reported as 110.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, Math.round(width / app.getResources().getDisplayMetrics().density));
        // The options change is delivered first, so the reload that follows draws for that width.
        redraw(id, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options), R.id.alarm_time);
        TextView time = redraw(id, new Intent(TrackingWidgetProvider.ACTION_RELOAD), R.id.alarm_time);
        View widget = widgets.getViewFor(id);
        // The drawing is measured and laid out at exactly the declared pixel size before its text
        // is checked.
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, width, height);
        assertEquals(next.getTimeAsString(app), time.getText().toString());
        // One line, and text no wider than the view, together show the time is neither wrapped nor
        // cut.
        assertEquals(1, time.getLayout().getLineCount());
        assertTrue(time.getPaint().measureText(time.getText().toString()) <= time.getWidth());
    }

    /** Each widget's configure screen stores the colour whose row is tapped for that widget and has the widgets redrawn. */
    @Test
    public void eachConfigureScreenStoresTheColourOfItsWidget() {
        Class<?>[] screens = {WidgetConfigureActivity.class, Widget2ConfigureActivity.class, WidgetClockConfigureActivity.class};
        // Screen i is tapped on row i, so i is also the colour value expected to be stored: 0 for
        // normal, 1 for black, 2 for white.
        int[] labels = {R.id.widget_tv_normal, R.id.widget_tv_black, R.id.widget_tv_white};
        for (int i = 0; i < screens.length; i++) {
            // Distinct widget ids keep each screen's key separate: PREF_WIDGET_COLOR40, 41 and 42.
            int widgetId = 40 + i;
            Intent configure = new Intent(app, screens[i]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], configure).setup().get();
            AppStart.tap(screen.findViewById(labels[i]));

            // A default of -1 makes a missing key fail the check.
            assertEquals(i, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_WIDGET_COLOR" + widgetId, -1));
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertTrue(screen.isFinishing());
            // Only the latest broadcast is checked, so the reload must be the last thing the
            // screen sends.
            Intent reload = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals(TrackingWidgetProvider.ACTION_RELOAD, reload.getAction());
        }
    }

    /** On the white theme with no alarm set, both widgets tint the tracking icon white, as the black theme tints it black. */
    @Test
    public void whiteThemeTintsTheTrackingIconWhite() throws Exception {
        // With setUp's alarm removed, the widgets draw their no-alarm state.
        SleepAlarmManager.deleteAlarm(app, next.getId());
        Class<?>[] providers = {jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetProvider.class, TrackingWidget2Provider.class};
        int[] layouts = {R.layout.home_widget1, R.layout.home_widget2};
        for (int i = 0; i < providers.length; i++) {
            settle();
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) providers[i], layouts[i]);
            // The colour is stored under the id the manager gave this widget, before the reload
            // that draws it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREF_WIDGET_COLOR" + id, TrackingWidgetProvider.WIDGET_COLOR_WHITE).commit();
            redraw(id, new Intent(TrackingWidgetProvider.ACTION_RELOAD), R.id.tracking);
            ImageView icon = widgets.getViewFor(id).findViewById(R.id.widget_tracking_active_button);
            // PorterDuffColorFilter equality compares colour and mode, so the icon must carry
            // exactly white with SRC_ATOP.
            assertEquals(new PorterDuffColorFilter(app.getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        }
    }

    /** While a snooze is pending the widget's button stops the snooze (CANCEL_SNOOZE): the next alert is the alarm again. */
    @Test
    public void widgetStopsAPendingSnooze() throws Exception {
        // The snooze, five minutes ahead, is saved against the next alarm's id before the widget
        // exists, so the widget's first drawing already sees it.
        SleepAlarmManager.saveSnoozeAlert(app, next.getId(), System.currentTimeMillis() + 5 * 60000L);
        settle();
        int id = widgets.createWidget(jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetProvider.class, R.layout.home_widget1);
        TextView button = redraw(id, new Intent(TrackingWidgetProvider.ACTION_RELOAD), R.id.tracking);
        assertEquals(app.getString(R.string.widget_stop_snooze), button.getText().toString());

        // The click goes through the drawn button, and settle then waits for whatever the click
        // starts.
        button.performClick();
        settle();
        // Reads the snooze id from the AlarmClock preferences in device-protected storage; -1 is
        // both the default and the expected value once the snooze is stopped.
        assertEquals(-1, app.createDeviceProtectedStorageContext().getSharedPreferences("AlarmClock", Context.MODE_PRIVATE)
                .getInt(SleepAlarmManager.PREF_SNOOZE_ID, -1));
        // With the snooze gone, the button shows the goodnight label again.
        assertEquals(app.getString(R.string.label_goodnight), redraw(id, new Intent(TrackingWidgetProvider.ACTION_RELOAD), R.id.tracking).getText().toString());
    }
}
