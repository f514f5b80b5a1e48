/*
 * Robolectric tests of AlarmKlaxon ringing, then stopping or snoozing. ring() starts the service
 * with an alarm extra as AlarmReceiver does and waits for the player thread, with every media
 * source reported as one minute long. The first test checks the sound, vibration, foreground
 * notification and current alarm id, then stops the alarm with STOP_ALERT. The other two save an
 * alarm, ring it and stop it through the notification or widget broadcast. The snooze must
 * schedule a ring five minutes later that AlarmReceiver turns into a new klaxon start, while the
 * widget stop leaves no snooze and records the alarm's end.
 */
package jp.co.evrerio.sleep.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import jp.co.evrerio.sleep.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The alarm rings (AlarmKlaxon, started the way AlarmReceiver starts it), then stops or snoozes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        // the exact-alarm permission the manifest asks for
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // any sound the klaxon opens plays for a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Alarm id 3 vibrates from the start and snoozes for 5 minutes.
     */
    private static Alarm alarm() {
        Alarm alarm = new Alarm(3);
        alarm.setTitle("Wake");
        alarm.vibration = true;
        alarm.vibrationStartOffset = 0;
        alarm.snoozeMinutes = 5;
        return alarm;
    }

    /** Starts the klaxon with the alarm and waits for its player thread to start the sound. */
    static ServiceController<AlarmKlaxon> ring(Alarm alarm) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmKlaxon.class);
        intent.putExtra(SleepAlarmManager.ALARM_INTENT_EXTRA, alarm);
        // Starts the klaxon with start id 1 as the first command.
        ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class, intent).create().startCommand(0, 1);
        // play() ends by setting the minute timer
        for (int i = 0; i < 100 && ReflectionHelpers.getField(klaxon.get(), "timeFuture") == null; i++) {
            Thread.sleep(50);
        }
        // Runs the main-thread work the player thread posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return klaxon;
    }

    @Test
    public void alarmRingsWithSoundVibrationFullScreenAndNotification() throws Exception {
        Alarm alarm = alarm();
        ServiceController<AlarmKlaxon> klaxon = ring(alarm);

        MediaPlayer player = ReflectionHelpers.getField(klaxon.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        Notification n = shadowOf(klaxon.get()).getLastForegroundNotification();
        assertNotNull(n.fullScreenIntent);
        Intent screen = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmAlertFullScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals(3, ((Alarm) screen.getParcelableExtra(SleepAlarmManager.ALARM_INTENT_EXTRA)).getId());
        // The klaxon records the ringing alarm's id in the device-protected "AlarmClock"
        // preferences.
        assertEquals(3, app.createDeviceProtectedStorageContext().getSharedPreferences("AlarmClock", Context.MODE_PRIVATE)
                .getInt("current_alart_alarm_id", -1));

        // the alarm screen's dismiss stops it
        klaxon.withIntent(new Intent("jp.co.evrerio.deepsleep.pokemedi.alarm.STOP_ALERT")).startCommand(0, 3);
        assertFalse((Boolean) ReflectionHelpers.getField(klaxon.get(), "mPlaying"));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());
    }

    /** An alarm in the database (off: only the snooze schedules it). */
    private Alarm stored() {
        Alarm alarm = alarm();
        // The id is set to -1 before saving, as for the other alarms these tests create.
        alarm.setId(-1);
        SleepAlarmManager.saveAlarm(alarm, app);
        return alarm;
    }

    private SharedPreferences alarmClock() {
        return app.createDeviceProtectedStorageContext().getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
    }

    /** The notification's snooze button: the sound stops and the alarm rings again after its snooze minutes. */
    @Test
    public void snoozeFromTheNotificationRingsAgainAfterTheSnoozeTime() throws Exception {
        Alarm alarm = stored();
        ServiceController<AlarmKlaxon> klaxon = ring(alarm);
        // Taken after the ring, so the snooze window below is bounded by times that bracket the
        // snooze request.
        long before = System.currentTimeMillis();

        app.sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi.notification.ALARM_STOP")
                .putExtra("alarm_stop", false).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) ReflectionHelpers.getField(klaxon.get(), "mPlaying"));
        assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());

        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(snooze);
        // The trigger must fall between before plus 300,000 ms and now plus 300,000 ms, that is, 5
        // snooze minutes from the stop.
        assertTrue(snooze.getTriggerAtMs() >= before + 5 * 60000L && snooze.getTriggerAtMs() <= System.currentTimeMillis() + 5 * 60000L);

        // AlarmManager delivers it at that time
        new AlarmReceiver().onReceive(app, shadowOf(snooze.operation).getSavedIntent());
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(AlarmKlaxon.class.getName(), again.getComponent().getClassName());
        assertEquals(alarm.getId(), ((Alarm) again.getParcelableExtra(SleepAlarmManager.ALARM_INTENT_EXTRA)).getId());
    }

    /** The widget's wake button: the sound stops, no snooze is left and the alarm counts as ended. */
    @Test
    public void stopFromTheWidgetEndsTheAlarmWithoutSnooze() throws Exception {
        Alarm alarm = stored();
        ServiceController<AlarmKlaxon> klaxon = ring(alarm);

        app.sendBroadcast(new Intent("jp.co.evrerio.deepsleep.pokemedi.widget.ALARM_STOP")
                .putExtra("alarm_stop", true).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) ReflectionHelpers.getField(klaxon.get(), "mPlaying"));
        // -1 here means no snooze id is stored.
        assertEquals(-1, alarmClock().getInt(SleepAlarmManager.PREF_SNOOZE_ID, -1));
        assertTrue(alarmClock().getBoolean(SleepAlarmManager.PREF_LAST_ALARM_END, false));
        // No alarm is left scheduled, so nothing rings again.
        assertEquals(null, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }
}
