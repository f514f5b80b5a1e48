/*
 * Drives the alarm settings screen under Robolectric and checks what it stores and schedules.
 * Before each test, setUp runs AppStart.freshInstall, reports exact alarms as allowed, mounts
 * external storage and deletes every alarm listed in the database. That way the only alarms
 * present are the ones a test makes. Each test opens the screen through open, with the alarm id in
 * the "alarm_id" extra: -1 for a new alarm, or the id of one saved by storedAlarm. It then leaves
 * with onBackPressed and reads the result from SleepDataDatabase, SleepAlarmManager, the shadow
 * AlarmManager, the shadow AudioManager or ShadowMediaPlayer.
 */
package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        // The schedule check in newAlarmIsSavedAndScheduledOnBack reads the alarm from the shadow
        // AlarmManager, so exact alarms are reported as permitted, as on a device where that
        // permission is granted.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Alarms left after the fresh install are removed one by one through SleepAlarmManager, so
        // getAlarmList().get(0) in the first test can only be the alarm that test created.
        for (Alarm seeded : new SleepDataDatabase(context).getAlarmList()) {
            SleepAlarmManager.deleteAlarm(context, seeded.getId());
        }
    }

    /**
     * setup() takes the screen through create, start and resume, so its views exist when the
     * caller looks them up.
     */
    private AlarmSettingActivity open(int alarmId) {
        Intent intent = new Intent(context, AlarmSettingActivity.class).putExtra("alarm_id", alarmId);
        return Robolectric.buildActivity(AlarmSettingActivity.class, intent).setup().get();
    }

    /**
     * Saves an active 7:00 alarm with sound assets:alarm/a001.mp4; the callers then use
     * alarm.getId() as its stored id when opening the screen and reading the alarm back.
     */
    private Alarm storedAlarm() {
        Alarm alarm = new Alarm(-1);
        alarm.setActive(true);
        alarm.setTimeOfHour(7);
        alarm.setTimeOfMinute(0);
        alarm.setSoundResourceUri("assets:alarm/a001.mp4");
        SleepAlarmManager.setAlarm(context, alarm);
        return alarm;
    }

    /** A new alarm set to 6:45 is stored, on and scheduled when the screen is left with back. */
    @Test
    public void newAlarmIsSavedAndScheduledOnBack() {
        // Hour and minute are set on the picker itself, the same values a user would reach by
        // turning its wheels.
        AlarmSettingActivity activity = open(-1);
        TimePicker picker = activity.findViewById(R.id.timePicker);
        picker.setHour(6);
        picker.setMinute(45);

        activity.onBackPressed();

        // get(0) is safe here only because setUp emptied the list; with other alarms still stored,
        // the order of rows would decide which one is checked.
        Alarm saved = new SleepDataDatabase(context).getAlarmList().get(0);
        assertTrue(saved.isActive());
        assertEquals(6, saved.getTimeOfHour());
        assertEquals(45, saved.getTimeOfMinute());
        Calendar at = Calendar.getInstance();
        // The next trigger time is turned back into a local Calendar and only hour and minute are
        // compared, so the day does not matter: run at 10:00, the 6:45 alarm lands on the next day
        // and still gives 6 and 45.
        at.setTimeInMillis(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // isFinishing shows that back also closed the screen after saving.
        assertTrue(activity.isFinishing());
    }

    /** The sound row opens the library for this alarm; the sound picked there is saved with the alarm. */
    @Test
    public void soundPickedInTheLibraryIsSaved() {
        Alarm alarm = storedAlarm();
        AlarmSettingActivity activity = open(alarm.getId());

        activity.findViewById(R.id.alarmSettingSoundResLayout).performClick();
        // getNextStartedActivity takes the intent the row's tap queued on the shadow activity.
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("AlarmSettingActivity", library.getStringExtra("from"));
        // The default -2 makes a missing extra fail the check, rather than reading as the -1 of a
        // new alarm.
        assertEquals(alarm.getId(), library.getIntExtra("alarm_id", -2));
        // The current sound, a001 from storedAlarm, is handed to the library as "sound_res_path".
        assertEquals("assets:alarm/a001.mp4", library.getStringExtra("sound_res_path"));

        // Returns a result as the library would after a pick, with a002 as the new path;
        // receiveResult pairs it with the request made by the intent above.
        shadowOf(activity).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("sound_res_path", "assets:alarm/a002.mp4"));
        activity.onBackPressed();

        // The value is read from the store rather than the screen, so it checks what was saved.
        assertEquals("assets:alarm/a002.mp4", SleepAlarmManager.getAlarm(context, alarm.getId()).getSoundResourceUri());
    }

    /** The stop action picked by its name in the list is the one the alarm keeps. */
    @Test
    public void calculationPickedIsTheStopActionSaved() {
        Alarm alarm = storedAlarm();
        AlarmSettingActivity activity = open(alarm.getId());

        activity.findViewById(R.id.alarmSettingStopActionButton).performClick();
        // Idling the main looper lets the stop action dialog show before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items are matched by their shown label, so the position of Calculation in the list does
        // not matter; if no item carries that label, nothing is clicked and the assertion below
        // fails.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Calculation".equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        activity.onBackPressed();

        assertEquals(Alarm.AlarmStopActionType.CALC, SleepAlarmManager.getAlarm(context, alarm.getId()).getActionType());
    }

    /** Preview plays the alarm's sound at its volume on the alarm stream, and stop puts the user's volume back. */
    @Test
    public void previewPlaysAtTheAlarmVolumeAndRestoresTheStream() throws Exception {
        // An empty file is enough: addMediaInfo gives this path a 1000 ms duration and no
        // preparation delay, so the shadow player can prepare and start without real audio.
        File sound = new File(context.getFilesDir(), "alarm/preview.mp3");
        sound.getParentFile().mkdirs();
        new FileOutputStream(sound).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Alarm alarm = storedAlarm();
        alarm.setSoundResourceUri(sound.getAbsolutePath());
        // Volume 5 on the alarm's own scale, which the assertion below divides into tenths of the
        // stream maximum.
        alarm.setSoundVolume(5);
        SleepAlarmManager.setAlarm(context, alarm);
        AudioManager audio = context.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The user's alarm stream is set to 1 first, so a restored volume can be told apart from
        // the preview level.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The one-element array lets the lambda hand back the shadow of the player the screen
        // creates.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        AlarmSettingActivity activity = open(alarm.getId());

        activity.findViewById(R.id.alarmSettingSoundPlay).performClick();
        // Expected level is round(max / 10 * 5); with a stream maximum of 7 that is round(3.5) =
        // 4.
        assertEquals(Math.round(max / 10f * 5), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        // A second tap on the same button stops the preview, and the stream must be back at the 1
        // set above.
        activity.findViewById(R.id.alarmSettingSoundPlay).performClick();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    /** A player error during a preview leaves the next preview playing. */
    @Test
    public void previewPlaysAgainAfterAPlayerError() throws Exception {
        File sound = new File(context.getFilesDir(), "alarm/preview.mp3");
        sound.getParentFile().mkdirs();
        new FileOutputStream(sound).close();
        // Every data source gets the same 1000 ms info here, not just one path as with
        // addMediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Alarm alarm = storedAlarm();
        alarm.setSoundResourceUri(sound.getAbsolutePath());
        SleepAlarmManager.setAlarm(context, alarm);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // a call in a state the real player refuses throws, as on a device
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            player[0] = shadow;
        });
        AlarmSettingActivity activity = open(alarm.getId());

        activity.findViewById(R.id.alarmSettingSoundPlay).performClick();
        // Raises MEDIA_ERROR_UNKNOWN, with extra 0, on the running player, as a failing device
        // player would.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        activity.findViewById(R.id.alarmSettingSoundPlay).performClick();

        // player[0] holds the last player created, so if the screen made a new player after the
        // error, that is the one checked; with ASSERT behaviour, starting a player left in the
        // error state would throw instead of reaching STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }
}
