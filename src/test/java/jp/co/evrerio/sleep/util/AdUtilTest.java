/*
 * Opens the home, ringing-alarm, alarm-setting and report screens against AppStart's server, and
 * checks each ad request by the "Ads" log lines it leaves. Every request ends with a failure code
 * 3 and its unit id, its container stays empty, and no ad screen opens. noFills idles the main
 * looper so that queued load callbacks run, then returns the lines and clears the log. Each
 * assertion therefore sees only the requests made since the previous call.
 */
package jp.co.evrerio.sleep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.report.record.ReportRecordDetailActivity;
import jp.co.evrerio.sleep.setting.AlarmSettingActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;

/** The screens' banners and interstitials are requested, and with no ad to fill them they stay empty and nothing is shown. */
@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    /**
     * One server is shared by all the tests of the class, and it is started before the first test
     * and stopped after the last.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    private static List<String> noFills() {
        // The load callbacks are posted to the main looper, so they must run before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = AppStart.logs("Ads");
        // Clearing the log keeps one screen's request out of the next check.
        ShadowLog.clear();
        return messages;
    }

    /**
     * The area must hold exactly one AdView. The method returns that view's own child count, which
     * stays 0 when nothing was filled.
     */
    private static int emptyBanner(ViewGroup area) {
        assertEquals(1, area.getChildCount());
        return ((AdView) area.getChildAt(0)).getChildCount();
    }

    @Test
    public void homeAndAlarmScreenBannersAreRequestedAndLeftEmptyOnNoFill() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        TopActivity top = AppStart.startAndAgree();
        // the menu and ad refresh that follows each account and premium check
        top.dispMenuPremiumButton();
        ViewGroup home = top.findViewById(R.id.adNativeLayout);

        assertEquals(List.of("Ad failed to load : 3 (YOUR_ADMOB_TOP_BANNER_ID)"), noFills());
        assertEquals(0, emptyBanner(home));
        // the ad area is as high as the adaptive banner: 50 dp
        assertEquals((int) (50 * app.getResources().getDisplayMetrics().density), home.getLayoutParams().height);

        // the alarm rings on the lock screen
        ActivityManager.RunningServiceInfo klaxon = new ActivityManager.RunningServiceInfo();
        klaxon.service = new ComponentName(app, AlarmKlaxon.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(klaxon));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // The alarm with id -1 is saved, so both the ringing screen and the setting screen can
        // load it.
        Alarm alarm = new Alarm(-1);
        SleepAlarmManager.saveAlarm(alarm, app);
        AlarmAlertFullScreen ringing = Robolectric.buildActivity(AlarmAlertFullScreen.class,
                new Intent(app, AlarmAlertFullScreen.class).putExtra(SleepAlarmManager.ALARM_INTENT_EXTRA, alarm)).setup().get();

        assertEquals(List.of("Ad failed to load : 3 (YOUR_ADMOB_ALERT_BANNER_UNIT_ID)"), noFills());
        assertEquals(0, emptyBanner(ringing.findViewById(R.id.adBanner)));

        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class,
                new Intent(app, AlarmSettingActivity.class).putExtra("alarm_id", -1)).setup().get();

        assertEquals(List.of("Ad failed to load : 3 (YOUR_ADMOB_BANNER_UNIT_ID)"), noFills());
        assertEquals(0, emptyBanner(setting.findViewById(R.id.adNativeView1)));
    }

    @Test
    public void homeRectangleIsRequestedOncePerVisitAndLeftEmptyOnNoFill() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        // Guides are marked as seen, so the home screen does not open a guide first.
        AppStart.guidesSeen(app);
        // interstitials start a month after the account was made
        CommonUtil.setAccountCreateDate(app, 1000L);
        TopActivity top = AppStart.startAndAgree();

        // The rectangle is a dialog fragment, found by its class name as its tag.
        DialogFragment rectangle = (DialogFragment) top.getSupportFragmentManager()
                .findFragmentByTag(DialogUtil.RectangleBannerDialogFragment.class.getName());
        // contains rather than equality, because the same visit may also log other requests, such
        // as the home banner's.
        assertTrue(noFills().contains("Ad failed to load : 3 (YOUR_ADMOB_TOP_RECTANGLE_ID)"));
        assertEquals(0, emptyBanner(rectangle.getDialog().findViewById(R.id.rectangleInner)));
        // the visit counts once: the next rectangle comes with the fourth visit
        assertEquals(1, CommonUtil.getDefaultSharedPreferences(app).getInt("top_interstitial_count_key", 0));
    }

    @Test
    public void interstitialOnOpeningAReportIsRequestedAndSkippedOnNoFill() throws Exception {
        // One stored night gives the detail screen a real id to open.
        TrackingData night = Nights.store(Nights.freshDatabase(), Nights.night(0, 1));
        // interstitials start a month after the account was made
        CommonUtil.setAccountCreateDate(RuntimeEnvironment.getApplication(), 1000L);
        // The log is cleared so that only the detail screen's requests are counted.
        ShadowLog.clear();
        ReportRecordDetailActivity detail = Robolectric.buildActivity(ReportRecordDetailActivity.class,
                new Intent().putExtra(ReportRecordDetailActivity.TRACKINGDATA_ID_KEY, night.getId())).setup().get();

        assertEquals(List.of("Ad failed to load : 3 (ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX)"), noFills());
        // With no fill, the interstitial is skipped and no activity is started.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
