/*
 * Robolectric tests of the common settings screen, hosted in a plain AppCompatActivity with the
 * setting theme. setUp resets the install, reports exact alarms as allowed and makes AsyncTasks
 * run inline. Each test prepares preferences, files or records before calling open, because open
 * builds the fragment. The helpers act as the user would: choose goes through the change listener,
 * click waits out the double-tap guard, and confirm presses the latest dialog's positive button.
 * Checks then read the common preferences file, started intents, alarms, logs and files.
 */
package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.alarm.stopaction.CalcActionFragment;
import jp.co.evrerio.sleep.alarm.stopaction.StopActionPreviewActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.TwitterUtil;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The common settings screen, hosted the way the settings tab hosts it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCommonSettingPreferenceFragmentTest {

    private Application context;
    private AppCompatActivity activity;
    /**
     * This is the inner preference fragment, the one that actually holds the preferences. The
     * outer fragment only hosts it.
     */
    private AlarmCommonSettingPreferenceFragment.SettingFragment settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        // Code that checks the exact-alarm permission sees it as granted, so the smart-alarm
        // reschedule can go ahead.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // AsyncTasks run in place, their results posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Locale.setDefault is global to the JVM, and the language test sets it to Japan, so it is
        // reset to keep later tests unaffected.
        Locale.setDefault(Locale.US);
    }

    private void open() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme is set after get() and before setup(), because setup runs onCreate and the
        // views must be built with this theme.
        activity.setTheme(R.style.setting);
        controller.setup();
        AlarmCommonSettingPreferenceFragment outer = new AlarmCommonSettingPreferenceFragment();
        // commitNow adds the fragment synchronously. Idling the looper then runs whatever its
        // creation posted, so that getmSettingFragment returns the built inner fragment.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, outer).commitNow();
        ShadowLooper.idleMainLooper();
        settings = outer.getmSettingFragment();
    }

    private Preference pref(int keyRes) {
        // Preference keys are resource strings, so they are looked up through the context rather
        // than hard-coded.
        return settings.findPreference(context.getString(keyRes));
    }

    /** Changes a list value the way its dialog does: stored only when the listener accepts it. */
    private boolean choose(Preference preference, String value) {
        // callChangeListener returns the listener's verdict. The value is stored only when that
        // verdict is true, and the verdict is returned so tests can assert a refusal.
        boolean accepted = preference.callChangeListener(value);
        if (accepted) {
            ((ListPreference) preference).setValue(value);
        }
        ShadowLooper.idleMainLooper();
        return accepted;
    }

    private void click(Preference preference) {
        // Without the pause, a click within 300 ms of the previous one would be dropped as a
        // double tap.
        afterTapPause();
        preference.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be either the AndroidX AlertDialog or the framework one. They are
        // separate classes, so each needs its own cast.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences common() {
        // The common settings live in their own preferences file, not in the default preferences.
        return CommonUtil.getSharedPreferences(context, "alarm_common_preference");
    }

    /** Japanese, confirmed in the restart dialog, switches the locale and restarts the app from its launch screen. */
    @Test
    public void languageChangeRestartsTheAppInTheNewLanguage() {
        open();
        // The value "0" is the one that leads to Locale.JAPAN below.
        assertTrue(choose(pref(R.string.setting_common_language_key), "0"));
        confirm();

        assertEquals(Locale.JAPAN, Locale.getDefault());
        // The restart also leaves prev_language_key set to true in the default preferences.
        assertTrue(CommonUtil.getDefaultSharedPreferences(context).getBoolean("prev_language_key", false));
        Intent restart = shadowOf(context).getNextStartedActivity();
        assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is tested with a mask, so other flags on the intent do not matter.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Only create() runs, which is enough for the activity to start the launch intent and
        // finish.
        RestartActivity restarting = Robolectric.buildActivity(RestartActivity.class, restart).create().get();
        Intent launch = shadowOf(restarting).getNextStartedActivity();
        assertEquals(CommonUtil.getLaunchIntent(context).getComponent(), launch.getComponent());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(restarting.isFinishing());
    }

    /** The stored language is applied to the app's own resources, which the widget and notifications read. */
    @Test
    public void storedLanguageReachesTheAppResources() {
        common().edit().putString(context.getString(R.string.setting_common_language_key), "0").commit();
        // The stored language takes effect only when the Application processes a configuration
        // change, so one is fed in by hand.
        context.onConfigurationChanged(context.getResources().getConfiguration());

        assertEquals("ja", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Picking the language already in use changes nothing and offers no restart. */
    @Test
    public void sameLanguageIsRefused() {
        // The value "1" is stored before open, so the list already holds "1" and picking it again
        // is a no-op.
        common().edit().putString(context.getString(R.string.setting_common_language_key), "1").commit();
        open();
        // Being refused means no restart dialog is shown at all.
        assertFalse(choose(pref(R.string.setting_common_language_key), "1"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Notifications off leaves the push topics. */
    @Test
    public void notificationsOffUnsubscribesThePushTopics() {
        open();
        // The listener is called directly with false and nothing is stored. The only check is the
        // unsubscribe message logged under the FirebaseMessaging tag.
        pref(R.string.setting_common_alarm_notification_on_off_key).callChangeListener(false);

        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(l -> l.msg.startsWith("unsubscribed notification")));
    }

    /** Auto-mute needs notification-policy access: without it the value is refused and the user is sent to grant it; once granted, it is stored. */
    @Test
    public void autoMuteIsStoredOnlyWithNotificationPolicyAccess() {
        open();
        Preference autoMute = pref(R.string.setting_common_alarm_auto_mute_key);
        // Without policy access the value is refused, and the confirm dialog then leads to the
        // system's access settings.
        assertFalse(choose(autoMute, "1"));

        confirm();
        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, grant.getAction());

        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // With access now granted, the fragment's result callback is invoked with request code
        // 100, and it stores the "1" that was refused earlier.
        settings.onActivityResult(100, 0, null);
        assertEquals("1", common().getString(context.getString(R.string.setting_common_alarm_auto_mute_key), null));
    }

    /** A new calculation difficulty offers a try of the calculation stop action. */
    @Test
    public void stopActionChangeOffersToTryIt() {
        open();
        assertTrue(choose(pref(R.string.setting_common_alarm_calc_key), "2"));
        // Confirming the offer starts the preview activity, and its "class" extra names the
        // calculation action.
        confirm();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopActionPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(CalcActionFragment.class, preview.getSerializableExtra("class"));
    }

    /** Changing the smart alarm reschedules the next alarm. */
    @Test
    public void smartAlarmChangeReschedulesTheNextAlarm() {
        Alarm alarm = new Alarm(-1);
        alarm.setActive(true);
        alarm.setTimeOfHour(6);
        alarm.setTimeOfMinute(30);
        SleepAlarmManager.setAlarm(context, alarm);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // The alarm set up above is cancelled, so a scheduled alarm found later can only come from
        // the settings change.
        alarmManager.cancel(shadowOf(alarmManager).peekNextScheduledAlarm().operation);
        open();

        assertTrue(choose(pref(R.string.setting_common_alarm_smart_setting_key), "1"));

        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    /** "Keep favourites" deletes the other recordings, their files and the folders left empty. */
    @Test
    public void deleteRecordingsKeepsFavourites() {
        // The recordings sit under snoer, and the stored paths such as 1/a.m4a are relative to it,
        // hence getParentFile below.
        File snore = new File(context.getFilesDir(), "snoer/1");
        snore.mkdirs();
        SleepDataDatabase db = new SleepDataDatabase(context);
        SnoreData plain = new SnoreData();
        plain.path = "1/a.m4a";
        SnoreData favourite = new SnoreData();
        favourite.path = "1/b.m4a";
        favourite.favorite_flag = 1;
        favourite.favorite_id = "fav";
        // Each record is inserted with 1 as its second argument, and its empty file is created so
        // the delete has something to remove.
        for (SnoreData data : new SnoreData[] {plain, favourite}) {
            db.insertSnoreRecordSoundTable(data, 1);
            try {
                new File(snore.getParentFile(), data.path).createNewFile();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        open();

        click(settings.findPreference("setting_common_snore_record_delete_key"));
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The second item of the list dialog is the keep-favourites choice. Picking it leads to a
        // confirm dialog.
        assertEquals("All but favourites", choice.getListView().getItemAtPosition(1));
        shadowOf(choice.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        confirm();
        ShadowLooper.idleMainLooper();

        assertFalse(new File(snore, "a.m4a").exists());
        // The favourite's file survives, so the folder is not empty and stays as well.
        assertTrue(new File(snore, "b.m4a").exists());
        assertEquals(1, new SleepDataDatabase(context).getFavoriteList().size());
    }

    /** The storage row, scrolled into view, shows the size of the recordings. */
    @Test
    public void storageRowShowsTheRecordingsSize() throws Exception {
        File snore = new File(context.getFilesDir(), "snoer/1");
        snore.mkdirs();
        // The recordings hold 2048 zero bytes, and the expected text uses the same formatter, so
        // units and locale match whatever the app shows.
        java.nio.file.Files.write(new File(snore, "a.m4a").toPath(), new byte[2048]);
        open();
        androidx.recyclerview.widget.RecyclerView list = settings.getListView();
        // The preference list's adapter implements PreferencePositionCallback, which maps a key to
        // its row.
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition("setting_common_snore_size_key");

        // A RecyclerView binds only rows near the viewport. Scrolling first makes
        // findViewHolderForAdapterPosition return a holder instead of null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();

        android.widget.TextView size = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recordSizeText);
        assertEquals(android.text.format.Formatter.formatFileSize(context, 2048), size.getText().toString());
    }

    /** Editing sleep memos is premium after the trial: a free user past it gets the premium offer. */
    @Test
    public void sleepMemoEditIsLockedAfterTheTrial() {
        // The multiplication starts from a long (400L), so 400 days, 34,560,000,000 ms, does not
        // overflow int. An account that old is past the trial.
        CommonUtil.setAccountCreateDate(context, System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000);
        open();

        click(settings.findPreference("setting_common_sleep_memo_edit_key"));

        // The offer is shown in the settings fragment's child manager, not the activity's.
        assertNotNull(settings.getChildFragmentManager().findFragmentByTag(DialogUtil.LockPremiumPromotionFragment.class.getName()));
    }

    /** Favourite recordings open their list. */
    @Test
    public void favouritesOpenTheirList() {
        open();
        click(settings.findPreference("setting_common_snore_record_favorite_key"));

        assertEquals(FavoriteListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** With a linked Twitter account, unlink confirmed deletes its token and the item goes. */
    @Test
    public void unlinkTwitterDeletesTheToken() {
        // The token and secret are stored before open, so the unlink item is built.
        CommonUtil.getDefaultSharedPreferences(context).edit()
                .putString("twitter_access_token", "t").putString("twitter_access_token_secret", "s").commit();
        open();
        Preference link = pref(R.string.setting_common_alarm_twitter_link_release_key);
        assertNotNull(link);

        click(link);
        confirm();

        assertFalse(TwitterUtil.hasAccessToken(context));
        // After the unlink the item is removed from the screen as well as the token from storage.
        assertNull(pref(R.string.setting_common_alarm_twitter_link_release_key));
    }

    /** Without a linked account there is nothing to unlink. */
    @Test
    public void noTwitterItemWithoutAToken() {
        open();
        assertNull(pref(R.string.setting_common_alarm_twitter_link_release_key));
    }

    /** Taps closer than 300 ms apart count once (CommonUtil.oneClickEvent, on the wall clock). */
    private static void afterTapPause() {
        // Idling first runs any pending posts, so the pause begins after the previous action has
        // finished.
        ShadowLooper.idleMainLooper();
        try {
            // oneClickEvent uses the wall clock, which idling the looper does not advance, so real
            // time must pass. 310 ms is just over the 300 ms window.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
