/*
 * Robolectric tests that start the home screen (TopActivity, built on BaseTopActivity) against a
 * stub server that is shared by the whole class, then check what that start leaves behind. Each
 * test prepares the app through AppStart or Nights helpers and starts the screen, often through
 * AppStart.startAndAgree. It then polls with AppStart.idleFor until background work shows up in
 * shared preferences, a database, the shadow alarm or notification managers, or the server's store
 * file. The same condition is asserted again afterwards, so a timeout still fails with a message.
 * Tests that change process-wide state, such as a system property or Joda's clock, restore it in a
 * finally block.
 */
package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.MyUncaughtExceptionHandler;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/**
 * The night's tracking started from the home screen, its summary ticker, the server's messages and remote settings,
 * and the crash log of the last run.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTopActivityTest {

    /**
     * A JUnit class rule runs its before and after steps once around all tests of the class, so
     * every test talks to the same server built by AppStart.server().
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Test
    public void theTrackingButtonStartsTrackingAndShowsTheTrackingScreen() throws Exception {
        Nights.freshDatabase();
        Application app = RuntimeEnvironment.getApplication();
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        // The time is taken before the click so the stored tracking start can be checked as not
        // earlier; a missing key reads as 0 and fails the check.
        long before = System.currentTimeMillis();

        Nights.click(activity.findViewById(R.id.tracking));

        // The shadow application records started services in order, and this returns the first one
        // recorded.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
        // The start time is read from device-protected storage, so the check depends on the
        // service writing it there rather than to the default storage.
        assertTrue(app.createDeviceProtectedStorageContext().getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE)
                .getLong("tracking_start_date", 0) >= before);
        // Other activities may be started before the tracking screen, so the queue is drained
        // until AlarmAlertFullScreen turns up; an empty queue gives null and fails assertNotNull.
        Intent screen = shadowOf(app).getNextStartedActivity();
        while (screen != null && !AlarmAlertFullScreen.class.getName().equals(screen.getComponent().getClassName())) {
            screen = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(screen);
    }

    @Test
    public void theStartedHomeScreenShowsASummaryItem() throws Exception {
        AppStart.install(RuntimeEnvironment.getApplication());
        TopActivity activity = AppStart.startAndAgree();
        TextView summary = activity.findViewById(R.id.summaryTextView);
        List<String> names = new ArrayList<>();
        // Reflection over R.string collects every resource whose name starts with top_summary_,
        // and f.getInt(null) reads its static id. A space is appended so that a title only matches
        // when the ticker text goes on after it, not when it is just a prefix of a longer word.
        for (Field f : R.string.class.getFields()) {
            if (f.getName().startsWith("top_summary_")) names.add(activity.getString(f.getInt(null)) + " ");
        }
        // Polls with a limit of 10000 until the ticker starts with any collected title; the
        // assertion below repeats the check and reports the text actually shown.
        AppStart.idleFor(() -> names.stream().anyMatch(summary.getText().toString()::startsWith), 10000);

        assertTrue(summary.getText().toString(), names.stream().anyMatch(summary.getText().toString()::startsWith));
        assertEquals(activity.getString(R.string.top_summary_category_title_statistics),
                ((TextView) activity.findViewById(R.id.categoryTextView)).getText().toString());
    }

    @Test
    public void theStartStoresTheServersGrowthHackMessages() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        AppStart.startAndAgree();
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(app);
        // The last-modified key is written when the messages are stored, so any value above the
        // default 0 means the fetch has finished.
        AppStart.idleFor(() -> pref.getLong("growth_hack_message_last_modified_date_key", 0) > 0, 10000);

        assertTrue(pref.getLong("growth_hack_message_last_modified_date_key", 0) > 0);
        assertEquals("Campaign now on", new GrowthHackDatabase(app).getMessage(GrowthHackDatabase.MessageType.CAMPAIGN));
    }

    @Test
    public void aCrashIsLoggedAndTheNextStartSendsItsReportToTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        // A fresh temporary directory is handed to the server through a system property, and the
        // server is restarted so that its store.json is written there.
        File data = Files.createTempDirectory("stubserver").toFile();
        System.setProperty("stubserver.data", data.getPath());
        StubServer.stop();
        StubServer.start();
        try {
            // The exception is thrown on its own thread so that it reaches the default
            // uncaught-exception handler without failing the test; join waits until the handler
            // has written the log.
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crashed on purpose");
            });
            crash.start();
            crash.join();

            TopActivity activity = AppStart.startAndAgree();
            // The start finds the log and shows the report dialog, tagged with its class name; the
            // positive button sends the report.
            DialogFragment report = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(BaseTopActivity.ErrorReportDialogFragment.class.getName());
            ((AlertDialog) report.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Sending deletes the log, so its absence marks the end of the upload.
            AppStart.idleFor(() -> !MyUncaughtExceptionHandler.isExistErrorLog(activity), 10000);

            assertFalse(MyUncaughtExceptionHandler.isExistErrorLog(activity));
            String store = new String(Files.readAllBytes(new File(data, "store.json").toPath()), StandardCharsets.UTF_8);
            // The stored request must contain the exception as Throwable.toString prints it, which
            // is the class name, a colon, and the message.
            assertTrue(store, store.contains("java.lang.IllegalStateException: crashed on purpose"));
        } finally {
            // Cleared even on failure so that later tests do not pick up this temporary directory.
            System.clearProperty("stubserver.data");
        }
    }

    @Test
    @Config(qualifiers = "ja")
    public void theStartFetchesTheExplanatoryVideosAndTheCampaignWhoseNotificationComesAtItsStart() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        // the day before the campaign of the server stand-in starts
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 11, 30, 12, 0).getMillis());
        // The try block pairs with the finally block that returns Joda to the system clock;
        // otherwise later tests would run on the fixed time.
        try {
            AppStart.startAndAgree();
            SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(app);
            String videos = JsonLoadManager.JsonFile.EXPLANATORY_VIDEO.getPreferenceName();
            // Both the video JSON and the campaign notification JSON are fetched in the
            // background, so the wait holds until both keys exist.
            AppStart.idleFor(() -> pref.contains(videos) && pref.contains("campaign_local_notification_json_key"), 10000);

            assertTrue(pref.getString(videos, "").contains("record_url"));
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            // The campaign alarm is the one due at midnight at the start of the day after the
            // fixed clock. findFirst().get() throws if no alarm matches.
            ShadowAlarmManager.ScheduledAlarm campaign = alarms.getScheduledAlarms().stream()
                    .filter(a -> a.getTriggerAtMs() == new DateTime(2026, 12, 1, 0, 0).getMillis()).findFirst().get();
            // Firing the alarm only queues its broadcast; idling the main looper runs the receiver
            // that posts the notification.
            alarms.fireAlarm(campaign);
            shadowOf(Looper.getMainLooper()).idle();
            // The notification is found by tag and id, and the id is the CAMPAIGN ordinal plus
            // one, so an ordinal of 0 would give id 1.
            Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(
                    NotificationReceiver.REUSE_NOTIFICATION_ACTION, GrowthHackDatabase.MessageType.CAMPAIGN.ordinal() + 1);
            assertEquals("Campaign now on", notice.extras.getString(Notification.EXTRA_TITLE));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
