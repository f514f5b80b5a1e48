package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Backup to the app's external files folder and restore from it. */
@RunWith(RobolectricTestRunner.class)
public class StorageBackupRestoreTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Starts the screen and answers yes to its confirmation (yes runs doExecute; Robolectric's
     * managed dialogs build only through onCreateDialog(int), so the dialog itself is not shown here).
     */
    private Activity confirmed(Class<? extends AbstractBackupRestoreActivity> screen) {
        AbstractBackupRestoreActivity activity = Robolectric.buildActivity(screen).setup().get();
        activity.doExecute();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Alarm alarmAt(int hour) {
        Alarm alarm = new Alarm(-1);
        alarm.setActive(true);
        alarm.setTimeOfHour(hour);
        alarm.setTimeOfMinute(15);
        SleepAlarmManager.setAlarm(context, alarm);
        return alarm;
    }

    /** Backup writes full_backup.data and reports success. */
    @Test
    public void backupWritesTheFullBackup() {
        alarmAt(5);
        Activity activity = confirmed(StorageExportActivity.class);

        assertTrue(new File(context.getExternalFilesDir(null), "full_backup.data").length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Restore brings back the alarms the backup held. */
    @Test
    public void restoreBringsBackTheBackedUpAlarm() {
        Alarm alarm = alarmAt(5);
        confirmed(StorageExportActivity.class);
        SleepAlarmManager.deleteAlarm(context, alarm.getId());
        assertNull(SleepAlarmManager.getAlarm(context, alarm.getId()));

        Activity activity = confirmed(StorageImportActivity.class);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // restored alarms are stored anew, under new ids
        assertTrue(new SleepDataDatabase(context).getAlarmList().stream()
                .anyMatch(a -> a.isActive() && a.getTimeOfHour() == 5 && a.getTimeOfMinute() == 15));
    }

    /** A backup without its tracking data restores nothing, and the alarms stay on. */
    @Test
    public void aFailedRestoreLeavesTheAlarmsOn() throws Exception {
        Alarm alarm = alarmAt(5);
        new ZipOutputStream(new FileOutputStream(new File(context.getExternalFilesDir(null), "full_backup.data"))).close();

        confirmed(StorageImportActivity.class);

        assertTrue(SleepAlarmManager.getAlarm(context, alarm.getId()).isActive());
    }
}
