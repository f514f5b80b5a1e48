/*
 * Drives TrackingService and SmartAlarmTrackingService under Robolectric. Accelerometer events go
 * in through the shadow SensorManager, and the tests wait in real time for the services' own
 * threads. The results are read back from device-protected SharedPreferences, the
 * SleepDataDatabase, and the broadcasts and starts the shadow application records. setUp gives
 * each test a fresh install and one registered accelerometer. startTracking seeds the start time
 * before the service is created, and stopTracking sends the stop broadcast, joins the service's
 * stop thread and destroys it. Several tests backdate "tracking_date_last_save_value_time" so that
 * a 10-s window closes within the test's wait.
 */
package jp.co.evrerio.sleep.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.alarm.AlarmInitReceiver;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSelectFragment;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.widget.TrackingStartFromWidgetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Night tracking from the accelerometer (ShadowSensorManager), the smart alarm in it, its save. */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    /**
     * The Robolectric application; its shadow records the broadcasts, started services and
     * activities the assertions read.
     */
    private Application app;
    /**
     * The one shadow accelerometer each shake addresses; events sent for any other sensor would
     * not reach the service's listener.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        // Lets exact alarms be scheduled, so alarms such as the restore alarm peeked at later are
        // actually set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Added to the shadow SensorManager before any service is created in a test, so the
        // services find an accelerometer when they start.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    /**
     * Opens the named preferences in device-protected storage, the same files the tests seed and
     * read for tracking state; the default context would open different files.
     */
    private SharedPreferences prefs(String name) {
        return app.createDeviceProtectedStorageContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Sends one reading with the given x and gravity 9.8 on z, and stamps it with the current
     * nanoTime.
     */
    private void shake(float x) throws InterruptedException {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0f, 9.8f})
                        .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(System.nanoTime()).build());
        // The 20 ms pause paces readings at about 50 per second of wall-clock time, so the loops
        // around shake are timed by the real clock.
        Thread.sleep(20);
    }

    /** A still phone for the service's 5 s warm-up, so its gravity filter has settled. */
    private void lieStill() throws InterruptedException {
        // The 5.2 s cover the 5 s warm-up with 200 ms to spare.
        long end = System.currentTimeMillis() + 5200;
        while (System.currentTimeMillis() < end) {
            shake(0f);
        }
    }

    /**
     * Marshals the alarm to raw Parcel bytes, the form the services take in the
     * "intent.extra.alarm_raw" extra.
     */
    private static byte[] raw(Alarm alarm) {
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        return bytes;
    }

    /**
     * Polls the shadow application's recorded broadcasts every 20 ms until waitMs has passed. It
     * returns the first one with the action, or null on timeout. Because the shadow keeps every
     * broadcast sent so far, a broadcast sent before the call is found on the first pass.
     */
    private Intent broadcast(String action, long waitMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(i.getAction())) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * The smart alarm's own tracking (AUTO_TRACKING_ONLY_START, 20 min before the alarm): movement
     * inside the window rings the alarm at once; still sleep does not.
     */
    @Test
    public void smartAlarmRingsEarlyInsideItsWindowWhenLightSleepIsSeen() throws Exception {
        // The alarm is set 20 min ahead, so the test runs just inside the 20-min smart window that
        // precedes it.
        Alarm alarm = new Alarm(7);
        alarm.setSmartAlarm(true);
        alarm.setTime(System.currentTimeMillis() + 20 * 60000L);
        Intent start = new Intent(app, SmartAlarmTrackingService.class)
                .setAction("jp.co.evrerio.deepsleep.pokemedi.tracking.AUTO_TRACKING_ONLY_START")
                .putExtra("intent.extra.alarm_raw", raw(alarm));
        ServiceController<SmartAlarmTrackingService> service =
                Robolectric.buildService(SmartAlarmTrackingService.class, start).create().startCommand(0, 1);
        // The auto-tracking start marks the tracking as automatic in the shared tracking
        // preferences.
        assertTrue(prefs("tracking_data_preference").getBoolean("auto_tracking", false));

        // the 10-s window grid of the night is half way to its next boundary
        prefs("tracking_data_preference").edit().putLong("tracking_date_last_save_value_time", System.currentTimeMillis() - 5000).commit();
        lieStill();
        // Still readings are not light sleep, so no alarm broadcast arrives within 300 ms.
        assertNull(broadcast("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_ALERT", 300));

        Thread.sleep(1000);
        // A single reading of 3 on x after the still stretch is the movement that counts as light
        // sleep.
        shake(3f);
        Intent ring = broadcast("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_ALERT", 2000);
        assertNotNull(ring);
        // The extra holds raw Parcel bytes, so it is read back by unmarshalling it into a Parcel.
        Parcel in = Parcel.obtain();
        byte[] bytes = ring.getByteArrayExtra("intent.extra.alarm_raw");
        in.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data; without this rewind,
        // createFromParcel would read nothing valid.
        in.setDataPosition(0);
        assertEquals(7, Alarm.CREATOR.createFromParcel(in).getId());
        // The alarm that rang early is remembered by id in the alarm clock preferences.
        assertEquals(7, prefs("AlarmClock").getInt("smart_alarm_id", -1));
        // Runs what the service posted to the main looper, including its stopSelf, before the
        // shadow is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private List<TrackingData> savedNights() {
        // The range runs from 0 to Long.MAX_VALUE, so every stored night is returned.
        return new SleepDataDatabase(app).getTrackingDataListRenge(0, Long.MAX_VALUE, true, true);
    }

    private String shownMessage() {
        // Idles the main looper first, so a dialog posted by the service is shown before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * clear() wipes any earlier tracking's state, so two calls in one test start fresh. startedAgo
     * backdates the start, so the night seems long without waiting.
     */
    private ServiceController<TrackingService> startTracking(long startedAgo) {
        // what the start from the home screen or a widget leaves before it starts the service
        prefs("tracking_data_preference").edit().clear()
                .putLong("tracking_start_date", System.currentTimeMillis() - startedAgo).commit();
        return Robolectric.buildService(TrackingService.class, new Intent(app, TrackingService.class)).create().startCommand(0, 1);
    }

    private void stopTracking(ServiceController<TrackingService> service) throws InterruptedException {
        // The broadcast is delivered when the main looper is idled. The service then finishes on
        // its stopThread, which is joined for up to 30 s. A second idle runs whatever that thread
        // posted back to the main thread.
        app.sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi.tracking.STOP_TRACKING").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Thread worker = ReflectionHelpers.getField(service.get(), "stopThread");
        worker.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        // it has stopped itself; Android then destroys it
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** A night: the movement of each 10-s window is recorded, and stopping saves the night. */
    @Test
    public void trackingANightSavesItsMovementAsTheNightsRecord() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServiceController<TrackingService> service = startTracking(7 * 3600000L);
        // A foreground notification shows the service went to the foreground as it started.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        lieStill();
        // After the still warm-up, 10 s of readings at 2 on x fill one whole window with movement.
        long moveUntil = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < moveUntil) {    // the first 10-s window: turning over
            shake(2f);
        }
        shake(0f);
        stopTracking(service);

        List<TrackingData> nights = savedNights();
        assertEquals(1, nights.size());
        TrackingData night = nights.get(0);
        // The saved span covers at least the 7 h the start was backdated.
        assertTrue(night.getEndDate() - night.getStartDate() >= 7 * 3600000L);
        List<Short> values = night.getAccelerometerValuesList();
        // Only the first window closed before the stop, so exactly one value was saved, and the
        // shaking puts it above 1000.
        assertEquals(1, values.size());
        assertTrue(values.get(0) > 1000);
    }

    /**
     * With sleep memo logging on, "Good night" on a widget first opens the memo pick on the home
     * screen; its Done starts the tracking, and the picked memo is attached to the night it saves.
     */
    @Test
    public void memosPickedBeforeTrackingAreAttachedToTheSavedNight() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Two memos exist to pick from, and memo logging is switched on, so the widget start goes
        // through the memo pick.
        new SleepDataDatabase(app).insertSleepMemoMaster("coffee");
        new SleepDataDatabase(app).insertSleepMemoMaster("beer");
        prefs("alarm_common_preference").edit().putBoolean(app.getString(R.string.setting_common_sleep_memo_logging_on_off_key), true).commit();
        CommonUtil.getDefaultSharedPreferences(app).edit().putBoolean("consent_dialog_show_key", true).commit();
        Robolectric.buildActivity(TrackingStartFromWidgetActivity.class,
                new Intent(app, TrackingStartFromWidgetActivity.class).putExtra("kick_dialog", "tracking_start")).setup();
        // The widget activity only starts the home screen; that started intent is taken from the
        // shadow and built into TopActivity.
        TopActivity home = Robolectric.buildActivity(TopActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Fragment select = null;
        // The memo pick is added asynchronously, so the loop settles and looks it up by its tag up
        // to 200 times.
        for (int i = 0; i < 200 && select == null; i++) {
            Nights.settle();
            select = home.getSupportFragmentManager().findFragmentByTag(SleepMemoSelectFragment.class.getName());
        }
        Nights.settle();
        Thread.sleep(310);
        ((ListView) select.requireView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        Nights.click(select.requireView().findViewById(R.id.btnDone));
        shadowOf(Looper.getMainLooper()).idle();

        // Done only asks for the service to start; the test builds TrackingService itself from
        // that recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), start.getComponent().getClassName());
        // The start is backdated by 7 h after Done has run, so the night is long enough to be
        // saved.
        prefs("tracking_data_preference").edit().putLong("tracking_start_date", System.currentTimeMillis() - 7 * 3600000L).commit();
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        // Backdated by 5 s so that the first 10-s window closes about 5 s in.
        prefs("tracking_data_preference").edit().putLong("tracking_date_last_save_value_time", System.currentTimeMillis() - 5000).commit();
        lieStill();
        // Waits until a window value has been recorded, that is, until "tracking_data_index"
        // leaves 0. The wait is at most 600 readings, at least 12 s.
        for (int i = 0; i < 600 && prefs("tracking_data_preference").getLong("tracking_data_index", 0) == 0; i++) {
            shake(0f);
        }
        stopTracking(service);

        assertEquals(Arrays.asList("beer"), savedNights().get(0).sleep_memo);
    }

    /** Stopping before ten minutes, or after ten minutes without one sensor value, saves nothing. */
    @Test
    public void tooShortOrSensorlessTrackingIsRefused() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);    // a start requires the overlay access its dialogs use
        // 5 min is below the 10-min minimum, so nothing is saved and the short-tracking message is
        // shown.
        stopTracking(startTracking(5 * 60000L));
        assertEquals(0, savedNights().size());
        // The message is formatted with 10, the minimum in minutes.
        assertEquals(app.getString(R.string.tracking_short_error_msg, 10), shownMessage());

        // 30 min is long enough, but no reading was ever sent, so the sensor error is shown
        // instead.
        stopTracking(startTracking(30 * 60000L));
        assertEquals(0, savedNights().size());
        assertEquals(app.getString(R.string.tracking_sensor_error_msg), shownMessage());
    }

    /**
     * A tracking whose process was killed: its restore alarm (TRACKING_PRE_HACK, every 90 s) goes
     * to AlarmInitReceiver, which restarts it (TRACKING_HACK); the tracking counts the restore and
     * opens the tracking screen again.
     */
    @Test
    public void interruptedTrackingIsRestoredByItsRestoreAlarm() throws Exception {
        ServiceController<TrackingService> first = startTracking(3600000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Starting the tracking schedules its restore alarm, which is the next alarm the shadow
        // AlarmManager holds.
        ShadowAlarmManager.ScheduledAlarm restore = alarms.peekNextScheduledAlarm();
        Intent preHack = shadowOf(restore.operation).getSavedIntent();
        assertEquals(TrackingService.TRACKING_PRE_HACK, preHack.getAction());
        // The trigger lies more than 80 s ahead, in line with the 90-s restore interval.
        assertTrue(restore.getTriggerAtMs() > System.currentTimeMillis() + 80000L);

        // the process dies; the alarm still comes
        new AlarmInitReceiver().onReceive(app, preHack);
        // The receiver restarts the service with the restore action, and the test builds that
        // restarted service itself.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.TRACKING_HACK, restart.getAction());
        ServiceController<TrackingService> restored = Robolectric.buildService(TrackingService.class, restart).create().startCommand(0, 1);

        // The restored tracking counts one restore.
        assertEquals(1, prefs("tracking_data_preference").getInt("tracking_restore", 0));
        Intent screen = shadowOf(app).getNextStartedActivity();
        // Skips the other activities started, until it reaches the full-screen tracking screen.
        while (screen != null && !AlarmAlertFullScreen.class.getName().equals(screen.getComponent().getClassName())) {
            screen = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(screen);
        // The screen and the service both carry the restore flag.
        assertTrue(screen.getBooleanExtra("hack", false));
        assertTrue(ReflectionHelpers.getField(restored.get(), "isHack"));

        // with no tracking left, the alarm restarts nothing
        restored.destroy();
        new AlarmInitReceiver().onReceive(app, preHack);
        // Once the tracking has ended, the same restore alarm starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The lull sound plays from the playlist at its volume while falling asleep and fades out over a minute when stopped. */
    @Test
    public void lullSoundPlaysAndFadesOut() throws Exception {
        // Every media source reports a length of 600000 ms (10 min), so the sound is still playing
        // throughout the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        prefs("alarm_common_preference").edit()
                .putBoolean(app.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), true)
                .putString(app.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), "5").commit();
        new SleepDataDatabase(app).insertPlayList("assets:alarm/a001.mp4");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The user's music volume of 2 before the night, which must be restored at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

        ServiceController<TrackingService> service = startTracking(60000L);
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        // The expected value is the maximum divided by 10, times 5, rounded: with a maximum of 15,
        // that is 7.5, which rounds to 8.
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10f * 5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        app.sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi.tracking.SLEEP_INDUCING_SOUND_STOP").setPackage(app.getPackageName()));
        // Halfway through the one-minute fade, the player's volume is near 0.5 and it still plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        float half = shadowOf(player).getLeftVolume();
        assertTrue(half > 0.4f && half < 0.6f);
        assertTrue(player.isPlaying());
        // 31 s more passes the end of the minute; playback has stopped and the music volume is
        // back at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(ReflectionHelpers.getField(service.get(), "mPlaying"));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        service.destroy();
    }

    /** With auto-mute on, the phone is switched to vibrate for the night and back when the tracking ends. */
    @Test
    public void autoMuteSilencesThePhoneDuringTracking() {
        // Auto-mute is on when the setting's value is "1".
        prefs("alarm_common_preference").edit().putString(app.getString(R.string.setting_common_alarm_auto_mute_key), "1").commit();
        // Notification policy access is granted, so the service may change the ringer mode.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        ServiceController<TrackingService> service = startTracking(60000L);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        service.destroy();
        // Destroying the service puts the ringer mode back to normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /** The smart window ends at the alarm's time: light sleep after it rings nothing early (the alarm itself rings). */
    @Test
    public void smartWindowClosesAtTheAlarmTime() throws Exception {
        Alarm alarm = new Alarm(8);
        alarm.setSmartAlarm(true);
        // The alarm is 5 s away, so the 5.2-s still warm-up outlasts it and the later shake falls
        // after the window has closed.
        alarm.setTime(System.currentTimeMillis() + 5000L);
        Intent start = new Intent(app, SmartAlarmTrackingService.class)
                .setAction("jp.co.evrerio.deepsleep.pokemedi.tracking.AUTO_TRACKING_ONLY_START")
                .putExtra("intent.extra.alarm_raw", raw(alarm));
        ServiceController<SmartAlarmTrackingService> service =
                Robolectric.buildService(SmartAlarmTrackingService.class, start).create().startCommand(0, 1);
        prefs("tracking_data_preference").edit().putLong("tracking_date_last_save_value_time", System.currentTimeMillis() - 5000).commit();
        lieStill();
        shake(3f);

        // Waits up to about 2 s for the tracking to clear its "smart_alarm" flag once the alarm
        // time has passed.
        for (int i = 0; i < 100 && prefs("tracking_data_preference").getBoolean("smart_alarm", false); i++) {
            Thread.sleep(20);
        }
        assertFalse(prefs("tracking_data_preference").getBoolean("smart_alarm", true));
        // Movement after the window does not ring the alarm early.
        assertNull(broadcast("jp.co.evrerio.deepsleep.pokemedi.alarm.ALARM_ALERT", 300));
        service.destroy();
    }
}
