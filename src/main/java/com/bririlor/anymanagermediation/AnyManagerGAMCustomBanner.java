/*
 * Serves an Ad Manager banner through the mediation banner interface. loadAd parses the same JSON
 * "parameter" server string for the ad unit ID and debug flag. It then creates an AdManagerAdView
 * with the configured size and registers this object as the view's AdListener. The AdListener
 * overrides relay load results to the load callback, and later events to the banner callback
 * obtained from onSuccess. getView hands the created view to the SDK for display.
 */
package com.bririlor.anymanagermediation;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.json.JSONObject;

public class AnyManagerGAMCustomBanner extends AdListener
        implements MediationBannerAd {

    private final String TAG = "AnyManagerGAMCustomBanner";

    /**
     * Set from the "DBG" key in loadAd, "1" meaning on; it gates the logging in the listener
     * overrides.
     */
    public boolean debug = false;

    // The configuration data for the ad request. Includes the server parameter string holding
    // the ad unit ID, the context to use when making the request and the size of the ad to request.
    private final MediationBannerAdConfiguration mediationBannerAdConfiguration;

    /**
     * Created in loadAd only after the adId check passes; getView returns this same field.
     */
    private AdManagerAdView adView;

    // Used to forward call backs to the Google Mobile Ads SDK.
    private MediationBannerAdCallback bannerAdCallback;

    // Used to forward success and failure of loading.
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
            mediationAdLoadCallback;

    public AnyManagerGAMCustomBanner(
            @NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
                    mediationAdLoadCallback) {
        this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    /**
     * Case-insensitive match on the text "null": for example, null, "", "null" and "NULL" all
     * count as empty, while "abc" does not.
     */
    private static boolean isEmptyAdId(String adID) {
        return adID == null || adID.equalsIgnoreCase("null") || adID.length() == 0;
    }

    /**
     * Loads the AnyManager banner ad.
     */
    public void loadAd() {

        Bundle serverParameters = mediationBannerAdConfiguration.getServerParameters();

        String adId = "";

        String parameter = serverParameters.getString("parameter", "");
        // An empty parameter still reaches JSONObject, which throws on empty input; that is caught
        // and logged, and adId stays empty.
        if (parameter != null) {
            try {
                JSONObject json = new JSONObject(parameter);
                adId = json.optString("adID", "");

                if (json.has("DBG")) {
                    if (json.optString("DBG", "").equals("1")) {
                        this.debug = true;
                    } else {
                        this.debug = false;
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "Could not parse malformed JSON: " + parameter, t);
            }
        }

        // For example, {"adID":"null"} fails here as well, because the literal text "null" counts
        // as empty.
        if (isEmptyAdId(adId)) {
            Log.e(TAG, "Missing adId.");
            AdError error = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adId.", "");
            mediationAdLoadCallback.onFailure(error);
            return;
        }

        // Any Throwable during view setup or the load call is reported as one generic failure with
        // code 1.
        try {
            AdSize adSize = mediationBannerAdConfiguration.getAdSize();

            adView = new AdManagerAdView(mediationBannerAdConfiguration.getContext());
            adView.setAdUnitId(adId);
            adView.setAdSizes(adSize);
            // Registering this object is what routes the view's events into the overrides below,
            // including the load result.
            adView.setAdListener(this);

            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Throwable t) {
            AdError error = new AdError(1, "AdSize Error", "");
            mediationAdLoadCallback.onFailure(error);
        }
    }

    @NonNull
    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onAdClicked() {
        // Each override calls super first, then logs, then forwards.
        super.onAdClicked();
        if (debug) {
            Log.i(TAG, "onAdClicked");
        }

        // bannerAdCallback is null before the first successful onAdLoaded; events before then are
        // dropped.
        if (bannerAdCallback != null) {
            try {
                bannerAdCallback.reportAdClicked();
            } catch (Throwable t) {
                if (debug) {
                    Log.e(TAG, "onAdClicked AdMob listener failed", t);
                }
            }
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (debug) {
            Log.i(TAG, "onAdClosed");
        }

        if (bannerAdCallback != null) {
            try {
                bannerAdCallback.onAdClosed();
            } catch (Throwable t) {
                if (debug) {
                    Log.e(TAG, "onAdClose AdMob callback failed", t);
                }
            }
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        // Load failures go to the load callback, since no banner callback exists yet; the SDK
        // error is passed through unchanged.
        super.onAdFailedToLoad(adError);
        if (debug) {
            Log.i(TAG, "Ad Failed to Load with error: " + adError);
        }

        try {
            mediationAdLoadCallback.onFailure(adError);
        } catch (Throwable t) {
            if (debug) {
                Log.e(TAG, "onError AdMob listener failed", t);
            }
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        if (debug) {
            Log.i(TAG, "onAdImpression");
        }

        if (bannerAdCallback != null) {
            try {
                bannerAdCallback.reportAdImpression();
            } catch (Throwable t) {
                if (debug) {
                    Log.e(TAG, "reportAdImpression callback failed", t);
                }
            }
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (debug) {
            Log.i(TAG, "onAdLoaded");
        }

        try {
            // The returned callback enables forwarding in the other overrides; if onSuccess
            // throws, the field keeps its earlier value.
            bannerAdCallback = mediationAdLoadCallback.onSuccess(AnyManagerGAMCustomBanner.this);
        } catch (Throwable t) {
            if (debug) {
                Log.i(TAG,  "Banner Ad Loaded callback failed");
            }
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        if (debug) {
            Log.i(TAG, "onAdOpened");
        }

        // Like the other event relays, this is skipped while no banner callback has been obtained,
        // and listener exceptions are caught here.
        if (bannerAdCallback != null) {
            try {
                bannerAdCallback.onAdOpened();
            } catch (Throwable t) {
                if (debug) {
                    Log.e(TAG, "onAdOpen AdMob listener failed", t);
                }
            }
        }
    }
}
