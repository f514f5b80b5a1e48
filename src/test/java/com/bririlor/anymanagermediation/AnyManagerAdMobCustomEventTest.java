/*
 * Checks how AnyManagerAdMobCustomEvent and the banner and rewarded loaders it hands requests to
 * answer the ad SDK under Robolectric. The server parameters reach them as a JSON string under the
 * "parameter" key. A blank adID is refused at once with an invalid-request error, banner clicks
 * still reach the SDK's callback after a close, and a rewarded request is handled by the GAM
 * loader for an "/1234/reward" id and by the AdMob loader for a "ca-app-pub-1/2" id. Each test
 * builds its own callbacks; only the application context is shared.
 */
package com.bririlor.anymanagermediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The ad SDK asks the AnyManager entry class for an ad; its loaders answer with their result. */
@RunWith(RobolectricTestRunner.class)
public class AnyManagerAdMobCustomEventTest {
    /**
     * Robolectric's application, used as the context of every ad configuration built below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what a loader answers the SDK. */
    private static class Answers<A, C> implements MediationAdLoadCallback<A, C> {
        /**
         * Failures in the order the loader reported them, so index 0 is its first answer.
         */
        final List<AdError> failures = new ArrayList<>();

        /**
         * A loaded ad would make this throw, so any success fails the test instead of returning an
         * ad callback.
         */
        @Override
        public C onSuccess(A ad) {
            throw new AssertionError("no ad can load here");
        }

        @Override
        public void onFailure(AdError adError) {
            // Kept rather than asserted here, so a test can check both the count and each error's
            // code and message.
            failures.add(adError);
        }
    }

    /**
     * Wraps the JSON as the server parameters bundle, under the one key the custom event reads its
     * adID from.
     */
    private static Bundle parameter(String json) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", json);
        return serverParameters;
    }

    @Test
    public void loaderAnswersItsFailureWhenTheAdIdIsEmpty() {
        // Only the banner path is driven here; the rewarded path is covered further down.
        Answers<MediationBannerAd, MediationBannerAdCallback> banner = new Answers<>();
        // The adID key is present but its value is blank, which must count as missing.
        new AnyManagerAdMobCustomEvent().loadBannerAd(
                new MediationBannerAdConfiguration(context, parameter("{\"adID\":\"\"}"), AdSize.BANNER), banner);

        // Exactly one answer: the loader reports once and does not go on to load.
        assertEquals(1, banner.failures.size());
        assertEquals(AdRequest.ERROR_CODE_INVALID_REQUEST, banner.failures.get(0).getCode());
        assertEquals("Missing adId.", banner.failures.get(0).getMessage());
    }

    /** A banner stays on screen after its landing page closes, so its later clicks still reach the SDK. */
    @Test
    public void bannerClicksAfterItsLandingPageClosesAreStillReported() {
        // The SDK calls in the order they arrive, so the expected list checks both kind and order.
        List<String> reports = new ArrayList<>();
        // Impressions and opens are ignored, so only clicks and closes show up in reports.
        MediationBannerAdCallback sdk = new MediationBannerAdCallback() {
            public void reportAdClicked() { reports.add("click"); }
            public void reportAdImpression() { }
            public void onAdOpened() { }
            public void onAdClosed() { reports.add("closed"); }
        };
        // Hands the recording callback back on success; the expected list depends on onAdLoaded
        // reaching onSuccess, since otherwise the banner would have no callback to report later
        // events to.
        MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loaded = new MediationAdLoadCallback<>() {
            public MediationBannerAdCallback onSuccess(MediationBannerAd ad) { return sdk; }
            public void onFailure(AdError adError) { }
        };
        // "{}" is enough because the banners are built directly here and no ad is requested.
        MediationBannerAdConfiguration configuration = new MediationBannerAdConfiguration(context, parameter("{}"), AdSize.BANNER);
        // The banner's view tells its listener, the loader itself, of each event.
        for (AdListener banner : new AdListener[] {new AnyManagerAdMobCustomBanner(configuration, loaded),
                new AnyManagerGAMCustomBanner(configuration, loaded)}) {
            // Close comes before click, so a click is only recorded if the banner still reports
            // after its landing page has closed.
            banner.onAdLoaded();
            banner.onAdClosed();
            banner.onAdClicked();
        }
        // Two events per banner: the AdMob banner's pair first, then the GAM banner's, in loop
        // order.
        assertEquals(List.of("closed", "click", "closed", "click"), reports);
    }

    /**
     * Returns null when nothing was logged under the tag, so the startsWith checks below fail the
     * test rather than pass.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }

    @Test
    public void adManagerUnitsGoToTheGamLoaderOthersToTheAdMobLoaderAndBothPassTheNoFillOn() {
        // One recorder per loader, so each loader's failure is checked on its own.
        Answers<MediationRewardedAd, MediationRewardedAdCallback> gam = new Answers<>();
        Answers<MediationRewardedAd, MediationRewardedAdCallback> admob = new Answers<>();
        AnyManagerAdMobCustomEvent event = new AnyManagerAdMobCustomEvent();
        event.loadRewardedAd(new MediationRewardedAdConfiguration(context,
                parameter("{\"adID\":\"/1234/reward\",\"DBG\":\"1\"}")), gam);
        event.loadRewardedAd(new MediationRewardedAdConfiguration(context,
                parameter("{\"adID\":\"ca-app-pub-1/2\",\"DBG\":\"1\"}")), admob);
        // The failures reach the callbacks only after the main looper runs its queued work, so the
        // asserts must come after this.
        shadowOf(Looper.getMainLooper()).idle();

        // Both loaders pass the no-fill code on to the SDK unchanged.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, gam.failures.get(0).getCode());
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, admob.failures.get(0).getCode());
        // The tag shows which loader handled the request: GAM for the "/1234/reward" id, AdMob for
        // the "ca-app-pub-1/2" id.
        assertTrue(lastLog("AnyManagerGAMCustomRewarded").startsWith("Ad failed to load"));
        assertTrue(lastLog("AnyManagerAdMobCustomRewarded").startsWith("Ad failed to load"));
    }
}
