/*
 * Loads a Google Ad Manager native ad for the Google Mobile Ads mediation layer. It reads the ad
 * unit id and the "DBG" switch from the JSON "parameter" server value in the same way as the
 * interstitial adapter. An AdLoader is built with both a native-ad listener and an AdListener. A
 * loaded ad without video content is wrapped in an AnyManagerUnifiedNativeAdMapper and passed to
 * onSuccess, and the callback that onSuccess returns later receives clicks, impressions, opens and
 * closes from the AdListener; ads with video are destroyed and reported as a load failure.
 */
package com.bririlor.anymanagermediation;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class AnyManagerGAMCustomNative {
    private final MediationNativeAdConfiguration mediationNativeAdConfiguration;
    private final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    /**
     * Null until onSuccess returns; each AdListener event handler calls into it.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;

    /**
     * Set only when an ad without video is accepted, together with the wrapper below.
     */
    private NativeAd mNativeAd;
    private AnyManagerUnifiedNativeAdMapper mapper;

    private final String TAG = "AnyManagerGAMCustomNative";
    public boolean debug = false;
    /**
     * Constructor
     * @param mediationNativeAdConfiguration - Config
     * @param mediationAdLoadCallback - Callback
     */
    public AnyManagerGAMCustomNative(MediationNativeAdConfiguration mediationNativeAdConfiguration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        this.mediationNativeAdConfiguration = mediationNativeAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    /**
     * Checks whether the ad id is missing, empty or the text "null".
     */
    private static boolean isEmptyAdId(String adId) {
        return adId == null || adId.equalsIgnoreCase("null") || adId.length() == 0;
    }


    /**
     * Load Native Ad
     */
    public void loadAd() {
        //Get Server Parameters from AnyManager
        String adId = "";
        Bundle serverParameters = mediationNativeAdConfiguration.getServerParameters();
        // With the key absent this is "", which fails JSON parsing, leaving adId "" so the
        // missing-id failure below is reported.
        String anyMangerParameters = serverParameters.getString("parameter", "");
        if (anyMangerParameters != null) {
            try {
                JSONObject jsonData = new JSONObject(anyMangerParameters);
                adId = jsonData.optString("adID", "");
                // "1" turns debug on and any other value turns it off; without the key, debug
                // keeps its earlier value.
                if (jsonData.has("DBG")) {
                    if (jsonData.optString("DBG", "").equals("1")) {
                        debug = true;
                    } else {
                        debug = false;
                    }
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "Could not parse malformed JSON: " + anyMangerParameters, throwable);
            }
        }

        // Fails with ERROR_CODE_INVALID_REQUEST and returns before any AdLoader is built.
        if (isEmptyAdId(adId)) {
            AdError adError = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adId.", "");
            Log.e(TAG, "Missing adId.");
            mediationAdLoadCallback.onFailure(adError);
            return;
        }


        AdLoader.Builder builder = new AdLoader.Builder(mediationNativeAdConfiguration.getContext(), adId);
        // The loader also receives the NativeAdOptions from the mediation configuration, and the
        // request it sends at the end carries no targeting.
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                try {
                    if (debug) Log.d(TAG, "AdManager NativeAd was loaded.");
                    // Video native ads are not supported
                    if (nativeAd.getMediaContent() == null || !nativeAd.getMediaContent().hasVideoContent()) {
                        // Reached when the media content is null or holds no video, as with an
                        // image-only ad; onSuccess gets the wrapper, not the raw NativeAd.
                        mNativeAd = nativeAd;
                        mapper = new AnyManagerUnifiedNativeAdMapper(mNativeAd);
                        mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(mapper);
                        return;
                    }
                    // The video ad is destroyed before the failure is reported, and it is never
                    // stored in mNativeAd.
                    AdError adError = new AdError(1, "Can not play Video Native Ads", "");
                    nativeAd.destroy();
                    mediationAdLoadCallback.onFailure(adError);
                    if (debug) Log.e(TAG, "AdManager NativeAd failed to load with error: " + adError);
                } catch (Throwable throwable) {
                    if (debug) {
                        Log.e(TAG, "onAdLoaded AdMob listener failed", throwable);
                    }
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (debug) Log.e(TAG, "AdManager NativeAd failed to load with error: " + loadAdError);
                try {
                    // No fields are reset here, since mNativeAd and mapper are assigned only on
                    // success.
                    mediationAdLoadCallback.onFailure(loadAdError);
                } catch (Throwable throwable) {
                    if (debug) {
                        Log.e(TAG, "onAdFailedToLoad AdMob listener failed", throwable);
                    }
                }
            }
            // These AdListener events are forwarded only through mediationNativeAdCallback. Its
            // exceptions are swallowed and logged in debug mode, and the success log runs after
            // the call either way.
            @Override
            public void onAdClicked() {
                try {
                    mediationNativeAdCallback.reportAdClicked();
                } catch (Throwable throwable) {
                    if (debug) {
                        Log.e(TAG, "onAdClicked AdMob listener failed", throwable);
                    }
                }
                if (debug) Log.i(TAG, "onAdClicked");
            }
            @Override
            public void onAdImpression() {
                try {
                    mediationNativeAdCallback.reportAdImpression();
                } catch (Throwable throwable) {
                    if (debug) {
                        Log.e(TAG, "onAdImpression AdMob listener failed", throwable);
                    }
                }
                if (debug) Log.i(TAG, "onAdImpression");
            }
            @Override
            public void onAdOpened() {
                try {
                    mediationNativeAdCallback.onAdOpened();
                } catch (Throwable throwable) {
                    if (debug) {
                        Log.e(TAG, "onAdOpened AdMob listener failed", throwable);
                    }
                }
                if (debug) Log.i(TAG, "onAdOpened");
            }
            @Override
            public void onAdClosed() {
                try {
                    mediationNativeAdCallback.onAdClosed();
                } catch (Throwable throwable) {
                    if (debug) {
                        Log.e(TAG, "onAdClosed AdMob listener failed", throwable);
                    }
                }
                if (debug) Log.i(TAG, "onAdClosed");
            }
        }).withNativeAdOptions(mediationNativeAdConfiguration.getNativeAdOptions());

        // Start loading the ad now.
        builder.build().loadAd(new AdManagerAdRequest.Builder().build());
    }
}
