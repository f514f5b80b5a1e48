/*
 * Robolectric tests of the app start and the home screen against the stub server that is shared by
 * the class. Each test installs the app fresh and usually starts through AppStart.startAndAgree.
 * It then drives views, tabs, the side menu, dialogs or pushes, and checks the results in the
 * shadow activity queue, the fragment manager, notifications or stored settings. Background
 * results are awaited with AppStart.idleFor, or by idling the main looper when only posted UI work
 * has to run.
 */
package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.TutorialActivity;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.fcm.SyncFirebaseMessagingService;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.setting.AlarmCommonSettingPreferenceFragment;
import jp.co.evrerio.sleep.setting.AlarmSettingActivity;
import jp.co.evrerio.sleep.setting.MessageChatActivity;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoEditFragment;
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryActivity;
import jp.co.evrerio.sleep.util.CommonUtil;

/** The app's start and its home screen, with the server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        AppStart.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startCreatesTheAnonymousUserAndAsksForConsentOverTheTabs() {
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Without the agree step the consent dialog stays up, yet the anonymous user and API key
        // are already created under it.
        Dialog consent = AppStart.waitForDialog(activity);

        assertTrue(consent.isShowing());
        assertNotNull(consent.findViewById(R.id.button_agree));
        assertFalse(CommonUtil.getApiKey(activity).isEmpty());
        assertFalse(CommonUtil.getUserId(activity).isEmpty());
        assertFalse(CommonUtil.isMember(activity));
        TabLayout tabs = activity.findViewById(R.id.mainTab);
        // Four tabs, with the first selected and the alarm list fragment attached.
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(activity.mAlarmListFragment.isAdded());
    }

    @Test
    public void homeTabListsTheAlarmsSwitchesOneOffAndOnAndAddsOne() {
        TopActivity activity = AppStart.startAndAgree();
        RecyclerView list = activity.findViewById(R.id.alarm_list_pull);
        // Relies on the installed app having at least one alarm; get(0) throws on an empty list.
        Alarm first = SleepAlarmManager.getAlarms(activity).get(0);
        assertEquals(SleepAlarmManager.getAlarms(activity).size(), list.getAdapter().getItemCount());

        // The switch is pressed twice: first the state must be the opposite of the start, then
        // back to it. A new holder is bound on each pass so the click acts on the stored state.
        for (boolean active : new boolean[]{!first.isActive(), first.isActive()}) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.alarm_active_button).performClick();
            assertEquals(active, SleepAlarmManager.getAlarm(activity, first.getId()).isActive());
        }

        activity.findViewById(R.id.alarmAddButton).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmSettingActivity.class.getName(), add.getComponent().getClassName());
        // No alarm_id extra, read as -1, means a new alarm.
        assertEquals(-1, add.getIntExtra("alarm_id", -1));
    }

    /** In the trial, "Edit sleep memos" on the Settings tab opens the memo editor over the home screen. */
    @Test
    public void sleepMemoEditOpensFromTheSettingsTab() {
        TopActivity activity = AppStart.startAndAgree();
        ((TabLayout) activity.findViewById(R.id.mainTab)).getTabAt(3).select();
        // Tab selection and preference clicks run through fragment transactions, which only take
        // effect once the main looper idles.
        ShadowLooper.idleMainLooper();
        FragmentManager fm = activity.getSupportFragmentManager();
        ((AlarmCommonSettingPreferenceFragment) fm.findFragmentByTag(AlarmCommonSettingPreferenceFragment.class.getName()))
                .getmSettingFragment().findPreference("setting_common_sleep_memo_edit_key").performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(fm.findFragmentById(R.id.fragmentRoot) instanceof SleepMemoEditFragment);
        assertTrue(fm.findFragmentById(R.id.fragmentRoot).requireView().isShown());
    }

    /** A tap on an alarm's row opens that alarm in the editor; deleted there, it is gone. */
    @Test
    public void alarmTappedInTheListOpensInTheEditorAndIsDeleted() {
        TopActivity activity = AppStart.startAndAgree();
        RecyclerView list = activity.findViewById(R.id.alarm_list_pull);
        Alarm first = SleepAlarmManager.getAlarms(activity).get(0);
        // Returns null unless the list has been laid out, so this relies on startAndAgree leaving
        // it laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);

        AppStart.tap(holder.itemView.findViewById(R.id.alarm_time));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmSettingActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the tapped alarm's id through the alarm_id extra.
        assertEquals(first.getId(), edit.getIntExtra("alarm_id", -1));

        AlarmSettingActivity editor = Robolectric.buildActivity(AlarmSettingActivity.class, edit).setup().get();
        editor.findViewById(R.id.deleteButton).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion runs after confirmation and removes the alarm from storage, then finishes the
        // editor.
        ShadowLooper.idleMainLooper();
        assertNull(SleepAlarmManager.getAlarm(activity, first.getId()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void eachSideMenuEntryOpensItsScreen() {
        TopActivity activity = AppStart.startAndAgree();
        // Maps each menu label to the tag of the fragment it shows or the class name of the
        // activity it starts. The premium entry is expected to show a fragment tagged
        // billing_error.
        Map<String, String> screens = new HashMap<>();
        screens.put(activity.getString(R.string.login_button), LoginActivity.class.getName());
        screens.put(activity.getString(R.string.sound_library_title), SoundLibraryActivity.class.getName());
        screens.put(activity.getString(R.string.step_mail_regist_button), StepMailRegistDialogFragment.class.getName());
        screens.put(activity.getString(R.string.menu_title_permission), PermissionCheckListFragment.class.getName());
        screens.put(activity.getString(R.string.menu_title_premium_update), "billing_error");
        screens.put(activity.getString(R.string.menu_title_info_support), MessageChatActivity.class.getName());
        screens.put(activity.getString(R.string.menu_title_infomation), InfomationDialogFragment.class.getName());
        ListView menu = activity.findViewById(R.id.menuListView);
        FragmentManager fm = activity.getSupportFragmentManager();

        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String expected = screens.get((String) menu.getAdapter().getItem(i));
            // A menu row with no entry in the map fails here, with its label as the message.
            assertNotNull((String) menu.getAdapter().getItem(i), expected);
            menu.performItemClick(null, i, i);
            AppStart.idleFor(() -> fm.findFragmentByTag(expected) != null, 3000);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // An entry passes if its fragment is present by tag, or if the next started activity
            // has the expected class; started can be null, which the && handles.
            assertTrue(expected, fm.findFragmentByTag(expected) != null
                    || started != null && expected.equals(started.getComponent().getClassName()));
        }
        // A row of the information menu: "Getting started" opens the tutorial.
        Dialog info = ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag(InfomationDialogFragment.class.getName())).getDialog();
        AppStart.tap(info.findViewById(R.id.menu_layout03));
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashLogOfTheLastRunIsOfferedAndDroppedOnDontSend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The crash log is written before the start, as a crash would leave it; mode 0 is
        // MODE_PRIVATE.
        try (FileOutputStream out = app.openFileOutput("error_log.txt", 0)) {
            out.write("java.lang.IllegalStateException".getBytes());
        }
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The report dialog appears after other start work, hence the longer limit of 20000.
        AppStart.idleFor(() -> fm.findFragmentByTag(BaseTopActivity.ErrorReportDialogFragment.class.getName()) != null, 20000);

        BaseTopActivity.ErrorReportDialogFragment f = (BaseTopActivity.ErrorReportDialogFragment) fm.findFragmentByTag(BaseTopActivity.ErrorReportDialogFragment.class.getName());
        ((android.app.AlertDialog) f.getDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idleFor(() -> false, 200);
        assertFalse(new File(app.getFilesDir(), "error_log.txt").exists());
    }

    @Test
    public void premiumWithoutPurchaseOrPremiumAccountIsReleasedAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Premium, ad exclusion and premium type 2 are set while no purchase exists, so the start
        // has to revoke them.
        CommonUtil.setBillingPremium(app, true);
        CommonUtil.setAdExclude(app, true);
        CommonUtil.setPremiumType(app, "2");
        BillingClient.clearPurchases();

        AppStart.startAndAgree();
        AppStart.idleFor(() -> !CommonUtil.isBillingPremium(app), 10000);

        assertFalse(CommonUtil.isBillingPremium(app));
        // Ad exclusion is released together with premium.
        assertFalse(CommonUtil.getDefaultSharedPreferences(app).getBoolean("ad_exclude_key", false));
    }

    @Test
    public void pocketMedicaLicenceCheckFindsNoLicence() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element-per-value array, because the lambda can only capture effectively final
        // locals: [0] marks that the callback ran, [1] holds isInvalid, and [2] holds isConnected.
        final boolean[] result = new boolean[3];
        AppsBillingCheck check = new AppsBillingCheck(app, new Handler(Looper.getMainLooper()));
        check.setOnBillingCheckResultListener((isInvalid, isConnected) -> {
            result[0] = true;
            result[1] = isInvalid;
            result[2] = isConnected;
        });

        check.startBillingCheck();
        AppStart.idleFor(() -> result[0], 20000);

        assertTrue(result[0]);
        assertTrue(result[1]);
        // The check reports no licence and no connection.
        assertFalse(result[2]);
        assertFalse(AppsBillingCheck.isSubscriptionPurchased(app));
    }

    @Test
    public void anOlderVersionThanTheServerNamesIsAskedToUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // A versionCode of 0 on the shadow package info makes the installed version older than the
        // version named by the server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;

        TopActivity activity = AppStart.startAndAgree();
        FragmentManager fm = activity.getSupportFragmentManager();
        AppStart.idleFor(() -> fm.findFragmentByTag(TopActivity.UpdateFragment.class.getName()) != null, 10000);

        assertNotNull(fm.findFragmentByTag(TopActivity.UpdateFragment.class.getName()));
    }

    @Test
    public void aChatPushOpensTheChatThroughTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        // RemoteMessage reads the notification title and body from these gcm.notification keys.
        push.putString("gcm.notification.title", "Support");
        push.putString("gcm.notification.body", "A reply has arrived");
        // The push carries "1", and the notification's intent carries the chat extra as "true".
        push.putString("chat", "1");
        SyncFirebaseMessagingService service = Robolectric.setupService(SyncFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage(push));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // getSavedIntent returns the Intent held by the notification's PendingIntent, which is
        // then used to start the home screen.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("true", open.getStringExtra("chat"));

        TopActivity activity = Robolectric.buildActivity(TopActivity.class, open).setup().get();
        // The chat opens only after consent is accepted, followed by a short idle.
        AppStart.waitForDialog(activity).findViewById(R.id.button_agree).performClick();
        AppStart.idleFor(() -> false, 500);
        assertEquals(MessageChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCampaignPushAfterAChatPushOpensTheCampaignList() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SyncFirebaseMessagingService service = Robolectric.setupService(SyncFirebaseMessagingService.class);
        // Two pushes with different message ids; the campaign push comes second.
        for (String key : new String[] {"chat", "campaign_list"}) {
            Bundle push = new Bundle();
            push.putString("google.message_id", key);
            push.putString("gcm.notification.body", "News");
            push.putString(key, "1");
            service.onMessageReceived(new RemoteMessage(push));
        }

        // The campaign notification has tag FCM_campaign_list and id 1, and its intent must carry
        // only the campaign flag, with no chat flag taken over from the first push.
        Intent open = shadowOf(shadowOf(nm).getNotification("FCM_campaign_list", 1).contentIntent).getSavedIntent();
        assertEquals("true", open.getStringExtra("campaign_list"));
        assertNull(open.getStringExtra("chat"));
    }
}
