/*
 * Runs the sync service against a server started once for the whole class and plays two devices of
 * one member on a single Robolectric application. Between the two phases, the preferences and the
 * database are wiped while the API key and the login are put back. Tests poll with
 * AppStart.idleFor until a condition holds or a time limit passes, then assert. Other tests cover
 * the delayed settings send, the retry alarm after a refused sync, the notification's tap target,
 * and a data push starting the service.
 */
package jp.co.evrerio.sleep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.fcm.SyncFirebaseMessagingService;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoMaster;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.jsonbean.IdPass;
import jp.co.evrerio.sleep.util.jsonbean.SettingData;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

/** Sync with the server stand-in: what one device sends, another device of the same member gets. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private Application app;

    /**
     * As a class rule, one server serves every test in the class instead of being restarted per
     * test.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
    }

    @After
    public void clearStore() {
        // Purchases made through Nights.buyPremium would otherwise carry over into the next test.
        BillingClient.clearPurchases();
    }

    @Test
    public void aReportAndMemoStoredOnOneDeviceComeBackOnTheOtherDevicesSync() throws Exception {
        // device A: a member with a tracked night and a memo of their own
        AppStart.startAndAgree();
        // Registers on the server using this install's user id and serial key; the returned key is
        // what logs device B in as the same member.
        UserKeyWrapper.UserKey member = registerMember("password1");
        SleepDataDatabase db = Nights.freshDatabase();
        TrackingData night = Nights.store(db, Nights.night(0, 1));
        db.insertSleepMemoMaster("Coffee");
        SleepMemoUtil.Companion.setSleepMemoMasterTimestamp(app, System.currentTimeMillis());
        ServiceController<SyncService> a = Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        // A report id on the night means the server accepted the upload; the test waits up to 10 s
        // for it.
        AppStart.idleFor(() -> db.getTrackingData(night.getId()).report_id != null, 10000);
        String reportId = db.getTrackingData(night.getId()).report_id;
        assertNotNull(reportId);
        // A condition that never holds just lets one more second of sync work run before the
        // service is destroyed.
        AppStart.idleFor(() -> false, 1000);
        a.destroy();

        // device B: a fresh install of the same app, logged in as that member
        String apiKey = CommonUtil.getApiKey(app);
        CommonUtil.getDefaultSharedPreferences(app).edit().clear().commit();
        ((SQLiteOpenHelper) ReflectionHelpers.getStaticField(SleepDataDatabase.class, "mDatabaseHelper")).close();
        // The database lives in device-protected storage, so it is deleted through that context.
        assertTrue(app.createDeviceProtectedStorageContext().deleteDatabase("sleep.db"));
        SleepDataDatabase b = Nights.freshDatabase();
        // Because reportIds adds even null ids, an empty set means device B has no records at all
        // before the sync.
        assertTrue(reportIds(b).isEmpty());
        CommonUtil.setApiKey(app, apiKey);
        CommonUtil.setLogin(app, member.user_key, member.id, true);
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        // Waits up to 10 s until both the report and at least one memo have arrived; the checks
        // below then pin their exact contents.
        AppStart.idleFor(() -> reportIds(b).contains(reportId) && !b.getSleepMemoMaster().isEmpty(), 10000);

        assertTrue(reportIds(b).contains(reportId));
        List<SleepMemoMaster> memos = b.getSleepMemoMaster();
        assertEquals(1, memos.size());
        // The memo master's id is its text, so the single memo must be the one added on device A.
        assertEquals("Coffee", memos.get(0).getId());
    }

    @Test
    public void aPremiumMembersFavouriteSnoreClipComesBackOnTheOtherDevicesSync() throws Exception {
        // device A: a premium member (a purchase in the store) with a night and a favourite clip of it
        Nights.buyPremium();
        UserKeyWrapper.UserKey member = registerMember("password1");
        SleepDataDatabase db = Nights.freshDatabase();
        TrackingData night = Nights.store(db, Nights.night(0, 1));
        // The clip is written under the snoer folder of the app's files directory, and the snore
        // record keeps only its file name.
        File clip = new File(new File(app.getFilesDir(), "snoer"), "clip1.wav");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4});
        SnoreData snore = new SnoreData();
        snore.path = clip.getName();
        snore.start_date = night.start_date;
        // The clip covers the first minute of the night.
        snore.end_date = night.start_date + 60000;
        db.insertSnoreRecordSoundTable(snore, night.getId());
        db.addSnoreDataToFavorite(snore);
        ServiceController<SyncService> a = Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        // The test treats a null from getFirtSendSnoreData as the favourite having been sent, so
        // it waits for that as well as for the report id.
        AppStart.idleFor(() -> db.getTrackingData(night.getId()).report_id != null && db.getFirtSendSnoreData() == null, 10000);
        assertNull(db.getFirtSendSnoreData());
        a.destroy();

        // device B: a fresh install, logged in as that member, premium from the same store account
        String apiKey = CommonUtil.getApiKey(app);
        CommonUtil.getDefaultSharedPreferences(app).edit().clear().commit();
        ((SQLiteOpenHelper) ReflectionHelpers.getStaticField(SleepDataDatabase.class, "mDatabaseHelper")).close();
        assertTrue(app.createDeviceProtectedStorageContext().deleteDatabase("sleep.db"));
        SleepDataDatabase b = Nights.freshDatabase();
        CommonUtil.setApiKey(app, apiKey);
        CommonUtil.setLogin(app, member.user_key, member.id, true);
        // Unlike the first test, device B installs and agrees again, then waits for billing to
        // report premium before starting the sync.
        AppStart.install(app);
        AppStart.startAndAgree();
        AppStart.idleFor(() -> CommonUtil.isBillingPremium(app), 10000);
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        AppStart.idleFor(() -> !b.getFavoriteList().isEmpty(), 10000);

        List<SnoreData> favourites = b.getFavoriteList();
        assertEquals(1, favourites.size());
        // The expected favorite_id is read from the SnoreData object after addSnoreDataToFavorite,
        // so that call has to fill it in for the comparison to hold.
        assertEquals(snore.favorite_id, favourites.get(0).favorite_id);
    }

    @Test
    public void aFavouriteWhoseClipIsGoneStaysQueuedWithoutStoppingTheSync() throws Exception {
        Nights.buyPremium();
        SleepDataDatabase db = Nights.freshDatabase();
        TrackingData night = Nights.store(db, Nights.night(0, 1));
        SnoreData snore = new SnoreData();
        // No file named gone.wav is ever written, so the favourite's clip cannot be read.
        snore.path = "gone.wav";
        snore.start_date = night.start_date;
        snore.end_date = night.start_date + 60000;
        db.insertSnoreRecordSoundTable(snore, night.getId());
        db.addSnoreDataToFavorite(snore);
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        AppStart.idleFor(() -> db.getTrackingData(night.getId()).report_id != null, 10000);
        // One more second gives the sync time to reach the favourite after the report is done.
        AppStart.idleFor(() -> false, 1000);

        assertNotNull(db.getTrackingData(night.getId()).report_id);
        // The report got its id, yet the favourite is still the next one queued: the missing clip
        // neither dropped it nor stopped the report upload.
        assertEquals(snore.favorite_id, db.getFirtSendSnoreData().favorite_id);
    }

    @Test
    public void settingsAreSentOnceTheServerTakesThem() {
        AppStart.startAndAgree();
        // The setting extra asks for a settings send, and the pending flag must already be set
        // right after startCommand.
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class).putExtra("setting", true))
                .create().startCommand(0, 1);
        assertTrue(CommonUtil.isSettingSync(app));

        // the send waits 10 s for further changes
        AppStart.idleFor(() -> !CommonUtil.isSettingSync(app), 20000);

        assertFalse(CommonUtil.isSettingSync(app));
        // and come back from the server (settings/get)
        SettingData back = AppStart.<Map<String, SettingData>>call(cb -> ApiManager.getInstance().getSettings(app, cb)).get("json_param");
        assertEquals(CommonUtil.getGUID(app), back.device_id);
        // Only the keys of the common settings are compared, not their values.
        assertEquals(CommonUtil.getCommonSttings(app).keySet(), back.common_settings.keySet());
    }

    @Test
    public void aFailedSyncStartsAgainAtItsRetryAlarm() {
        AppStart.startAndAgree();
        // a member the server does not know: reports/issync is refused
        CommonUtil.setLogin(app, "unknown", "UNKNOWN", true);
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Waits until an alarm whose intent has the RETRY_SYNC action is scheduled.
        AppStart.idleFor(() -> retryAlarm(alarms) != null, 10000);
        // Clearing the started services first means the next one found can only come from the
        // alarm.
        shadowOf(app).clearStartedServices();

        alarms.fireAlarm(retryAlarm(alarms));
        // Idling the main looper runs what the fired alarm's pending intent delivers.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theSyncNotificationOpensTheApp() throws Exception {
        // With the foreground extra the service posts a foreground notification, which is read
        // back below.
        SyncService sync = Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class).putExtra("foreground", true))
                .create().startCommand(0, 1).get();

        // Sending the content intent does what a tap on the notification does.
        shadowOf(sync).getLastForegroundNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals(TopActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Returns the first scheduled alarm whose pending intent carries the RETRY_SYNC action, or
     * null when none is scheduled yet, which is the value the retry test polls on.
     */
    private static ShadowAlarmManager.ScheduledAlarm retryAlarm(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream()
                .filter(a -> SyncService.RETRY_SYNC.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().orElse(null);
    }

    @Test
    public void aDataPushStartsTheSync() {
        AppStart.startAndAgree();
        shadowOf(app).clearStartedServices();
        Bundle push = new Bundle();
        // A data message with sync set to 1 is the trigger under test.
        push.putString("sync", "1");
        SyncFirebaseMessagingService service = Robolectric.setupService(SyncFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage(push));

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Collects the report ids of this month's records; records without an id add null, so the set
     * is empty only when there are no records.
     */
    private static java.util.Set<String> reportIds(SleepDataDatabase db) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (TrackingData data : db.getMonthlyTrackingDataList(Calendar.getInstance(), false)) {
            ids.add(data.report_id);
        }
        return ids;
    }

    /**
     * Builds an account from this install's user id and serial key, with openid_type 100 and empty
     * openid fields, registers it and returns the json_param of the reply. The caller chooses only
     * the password.
     */
    private UserKeyWrapper.UserKey registerMember(String pass) {
        Account member = new Account();
        member.user_key = CommonUtil.getUserId(app);
        member.openid_type = 100;
        member.openid_uid = "";
        member.user_name = "";
        member.pass_list = new IdPass();
        member.pass_list.id = CommonUtil.getSerialKey(app);
        member.pass_list.pass = pass;
        return AppStart.<UserKeyWrapper>call(cb -> ApiManager.getInstance().registAccount(app, member, cb)).json_param;
    }
}
