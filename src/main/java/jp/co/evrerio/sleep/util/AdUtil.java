/*
 * Builds AdMob ads for an activity and starts loading them, adding Amazon APS request bundles and,
 * for one banner path, Prebid mediation demand. setAdmobInterstitialAd loads an interstitial and
 * shows it as soon as it loads. It keeps that ad in a shared static field until the ad is
 * dismissed or fails to show, so a load that finishes while an ad is still held is dropped.
 * getAdmobBannerView returns a fixed-size banner that begins loading at once. getPrebdBannerView
 * returns a banner whose AdMob load waits for Prebid's fetchDemand, and whose ad unit is destroyed
 * with its activity. getAdSize supplies the anchored adaptive size for the collapsible Prebid
 * banner.
 */
package jp.co.evrerio.sleep.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.example.yourapp.MediationPrivacyManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.prebid.mobile.admob.AdMobMediationBannerUtils;
import org.prebid.mobile.admob.PrebidBannerAdapter;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.mediation.MediationBannerAdUnit;
import org.prebid.mobile.api.mediation.listeners.OnFetchCompleteListener;

public class AdUtil {
    /**
     * The one slot for the interstitial on screen. It is set when a loaded ad is shown and cleared
     * by the dismiss or show-failure callback. While it is set, newly loaded interstitials are not
     * shown.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Nothing is returned to the caller, and the only outcome is that the ad may appear. A failed
     * load produces no signal.
     */
    public static void setAdmobInterstitialAd(Activity activity, String adUnitID, String configID) {
        Bundle bundle = DTBAdUtil.createAdMobInterstitialRequestBundle("7c06347b-5268-475a-b9de-ec6a27eb0b32");

        // The APS interstitial bundle goes through MediationPrivacyManager.createAdRequest rather
        // than a plain AdRequest.Builder, so whatever that helper adds to requests applies to this
        // load.
        InterstitialAd.load(activity, adUnitID, MediationPrivacyManager.Companion.createAdRequest(activity, bundle), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                if(mInterstitialAd == null){
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.show(activity);

                    // The dismiss and show-failure callbacks both reset the static slot so the
                    // next loaded interstitial can be shown. Impression and shown events need no
                    // state change.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            //  Called when fullscreen content is dismissed.
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            //  Called when fullscreen content failed to show.
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            //  Called when an impression is recorded for an ad.

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            //  Called when fullscreen content is shown.
                        }
                    });
                }
            }

            // A failed load leaves mInterstitialAd as it was, so an ad still on screen keeps
            // blocking new ones.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            }
        });
    }

    /**
     * When collapsible, the view uses the 320x50 BANNER size with the 320x50 APS bundle; otherwise
     * it uses the 300x250 MEDIUM_RECTANGLE with the 300x250 bundle. The AdMob size and the APS
     * size therefore match in both cases. loadAd runs before the view is returned, so the caller
     * only has to attach the view to a layout.
     */
    public static AdView getAdmobBannerView(Activity activity, boolean collapsible, String adUnitID, String configID) {
        final AdView admobView = new AdView(activity);
        admobView.setAdSize(collapsible ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
        admobView.setAdUnitId(adUnitID);

        Bundle amazonAdmobBundle = collapsible ?
                DTBAdUtil.createAdMobBannerRequestBundle("328c40c5-91a6-486d-a1a3-3e939c6db4d8", 320, 50) :
                DTBAdUtil.createAdMobBannerRequestBundle("5b071dd4-0ed2-4c5f-a5f7-785449653ad6", 300, 250);

        // Create the AdMob ad request.
        AdRequest admobAdRequest = MediationPrivacyManager.Companion.createAdRequest(activity,amazonAdmobBundle);
        admobView.loadAd(admobAdRequest);
        return admobView;
    }

    /**
     * The AdMob load is deferred here: the returned view stays empty until Prebid's fetchDemand
     * completes. Only the completion listener calls loadAd, using a request that carries the
     * Prebid extras bundle.
     */
    public static AdView getPrebdBannerView(Activity activity, boolean collapsible, String adUnitID, String configID){
        final AdView admobView = new AdView(activity);
        // The adaptive size is computed in every case but used only when collapsible. It also sets
        // the width and height of the APS bundle and of the Prebid ad unit, so all three sizes
        // agree.
        AdSize adaptiveSize = getAdSize(activity);
        admobView.setAdSize(collapsible ? adaptiveSize : AdSize.MEDIUM_RECTANGLE);
        admobView.setAdUnitId(adUnitID);

        Bundle amazonAdmobBundle = collapsible ?
                DTBAdUtil.createAdMobBannerRequestBundle("328c40c5-91a6-486d-a1a3-3e939c6db4d8", adaptiveSize.getWidth(), adaptiveSize.getHeight()) :
                DTBAdUtil.createAdMobBannerRequestBundle("5b071dd4-0ed2-4c5f-a5f7-785449653ad6", 300, 250);

        // This starts as an empty bundle. It is registered on the request as PrebidBannerAdapter
        // extras and also handed to AdMobMediationBannerUtils, which writes fetched demand into
        // this same instance. That is why the request is built here but loaded only after
        // fetchDemand.
        final Bundle prebidMediationBannerBundle = new Bundle();
        final Bundle bundle = amazonAdmobBundle;
        // Built directly with AdRequest.Builder, unlike the other two loaders. The APS extras are
        // keyed to the APS custom banner event class, and the Prebid extras to
        // PrebidBannerAdapter.
        final AdRequest adRequest = new AdRequest.Builder()
                .addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class,amazonAdmobBundle)
                .addNetworkExtrasBundle(PrebidBannerAdapter.class, prebidMediationBannerBundle)
                .build();

        final AdMobMediationBannerUtils mediationUtils = new AdMobMediationBannerUtils(
                prebidMediationBannerBundle,
                admobView);

        // The Prebid size is the adaptive width and height when collapsible, and a fixed 320x250
        // otherwise.
        MediationBannerAdUnit mediationBannerAdUnit = new MediationBannerAdUnit(
                activity,
                configID,
                !collapsible ?
                        new org.prebid.mobile.AdSize(320, 250) :
                        new org.prebid.mobile.AdSize(adaptiveSize.getWidth(), adaptiveSize.getHeight()), mediationUtils);
        // Prebid refreshes this ad unit's demand every 60 seconds for as long as the unit is
        // alive.
        mediationBannerAdUnit.setRefreshInterval(60);
        // The ad unit is destroyed together with the activity that shows it.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(@NonNull Activity destroyed) {
                // Lifecycle callbacks are application-wide, so every destroyed activity arrives
                // here. Only the activity that owns this banner destroys the ad unit. The callback
                // then unregisters itself, so it runs once and stops holding the activity.
                if (destroyed == activity) {
                    mediationBannerAdUnit.destroy();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity a) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
            }
        });

        // loadAd runs whatever the FetchDemandResult is, so a failed demand fetch still sends a
        // plain AdMob request.
        mediationBannerAdUnit.fetchDemand(new OnFetchCompleteListener() {
            @Override
            public void onComplete(FetchDemandResult fetchDemandResult) {
                Log.d("", "FetchDemandResult " + fetchDemandResult);
                prebidMediationBannerBundle.keySet().stream().forEach(key -> {
                    Object value = bundle.get(key);
                    Log.d("Bundle Content", "Key: " + key + ", Value: " + value);
                });
                admobView.loadAd(adRequest);
            }
        });
        return admobView;
    }

    /**
     * Converts the window width from pixels to dp by dividing by density, then asks AdMob for an
     * anchored adaptive size in the current orientation. Example: 1080 px at density 2.625 gives
     * 411 dp.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // On API 30 and later, the current window bounds replace the full display width, so a
        // split-screen window sizes the banner to its own width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adWidthPixels = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (adWidthPixels / density));

    }
}
