package jp.co.evrerio.sleep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Banners and interstitials are requested, and with no ad to fill them they stay empty and nothing is shown. */
@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> noFills() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void alarmSettingBannerIsRequestedAndLeftEmptyOnNoFill() {
        AdView view = AdUtil.getAdmobBannerView(activity, false, "rectangle-unit", "config");

        assertEquals(List.of("Ad failed to load : 3 (rectangle-unit)"), noFills());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void homeAndAlarmBannerIsRequestedAfterPrebidAndLeftEmptyOnNoFill() {
        AdView view = AdUtil.getPrebdBannerView(activity, true, "top-unit", "config");

        assertEquals(List.of("Ad failed to load : 3 (top-unit)"), noFills());
        assertEquals(0, view.getChildCount());
        AdSize adaptive = AdUtil.getAdSize(activity);
        assertEquals(320, adaptive.getWidth());
        assertEquals(50, adaptive.getHeight());
    }

    @Test
    public void interstitialIsRequestedAndSkippedOnNoFill() {
        AdUtil.setAdmobInterstitialAd(activity, "interstitial-unit", "config");

        assertEquals(List.of("Ad failed to load : 3 (interstitial-unit)"), noFills());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
