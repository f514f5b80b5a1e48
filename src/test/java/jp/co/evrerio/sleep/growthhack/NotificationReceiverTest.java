/*
 * Sends NotificationReceiver the intents that scheduled reminders carry: a message type as an int,
 * plus an optional message string. Each test then reads back whatever it posted, under the action
 * as tag and the type's ordinal plus one as id. Campaign reminders use their JSON for the title
 * and for the tapped intent. Reminder types that draw on stored messages read them from
 * GrowthHackDatabase, which the tests fill beforehand. A type that posts nothing shows up as a
 * null notification.
 */
package jp.co.evrerio.sleep.growthhack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Arrays;

import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.top.RewardDummyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reminders AlarmManager delivers: a campaign posts its notification, whose tap opens the campaign; the smart pass's have ended. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class NotificationReceiverTest {

    /**
     * Calls onReceive directly, then returns the notification posted under this type's tag and id,
     * or null if none was posted.
     */
    private Notification deliver(Application app, GrowthHackDatabase.MessageType type, String message) {
        Intent alarm = new Intent(NotificationReceiver.REUSE_NOTIFICATION_ACTION)
                .putExtra("message_type", type.getType()).putExtra("message", message);
        new NotificationReceiver().onReceive(app, alarm);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationReceiver.REUSE_NOTIFICATION_ACTION, type.ordinal() + 1);
    }

    @Test
    public void campaignReminderPostsItsNotificationAndSmartPassOnesHaveEnded() {
        Application app = RuntimeEnvironment.getApplication();
        // a smart-pass member whose pass has run out
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("smartpass_auth_date_key", System.currentTimeMillis() - 86400000L).commit();

        // the smart pass ended on 2022/07/01: a reminder still scheduled shows nothing
        assertNull(deliver(app, GrowthHackDatabase.MessageType.SMART_PASS, "renew"));

        // The campaign is sent as JSON text: its title becomes the notification title, and the
        // whole text is passed on unchanged.
        String campaign = "{\"title\":\"Spring\",\"message\":\"Half price\"}";
        Notification notice = deliver(app, GrowthHackDatabase.MessageType.CAMPAIGN, campaign);
        assertEquals("Spring", notice.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent unwraps the PendingIntent that a tap would fire.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(RewardDummyActivity.class.getName(), tap.getComponent().getClassName());
        // The tapped activity receives the campaign JSON exactly as delivered.
        assertEquals(campaign, tap.getStringExtra("campaign"));
    }

    /** The three-day reminder (type 3, the default) shows one of the stored messages and is marked sent. */
    @Test
    public void threeDayReminderPostsAStoredMessageAndIsMarkedSent() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores one message, so the receiver has exactly one text to choose from.
        new GrowthHackDatabase(app).insertMessage(Arrays.asList("Sleep well tonight"), GrowthHackDatabase.MessageType.NOTIFICATION);
        Notification notice = deliver(app, GrowthHackDatabase.MessageType.NOTIFICATION, null);
        assertEquals("Sleep well tonight", notice.extras.getString(Notification.EXTRA_TEXT));
        // The receiver records that the three-day reminder was sent, in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("3days_reuse_notification_key", false));
    }

    /** The tips reminder shows a stored tip, also after the two-week texts were stored. */
    @Test
    public void tipsReminderPostsAStoredTip() {
        Application app = RuntimeEnvironment.getApplication();
        GrowthHackDatabase db = new GrowthHackDatabase(app);
        db.insertMessage(Arrays.asList("Dim the lights before bed"), GrowthHackDatabase.MessageType.TIPS);
        // Storing the two-week texts as well checks that the tips reminder keeps to messages of
        // its own type.
        db.insertMessage(Arrays.asList("Two weeks with us"), GrowthHackDatabase.MessageType.NOTIFICATION_LONG);
        Notification notice = deliver(app, GrowthHackDatabase.MessageType.TIPS, null);
        assertEquals("Dim the lights before bed", notice.extras.getString(Notification.EXTRA_TEXT));
    }
}
