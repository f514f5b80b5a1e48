/*
 * Adapts a Google Ad Manager interstitial to the Google Mobile Ads mediation interface. loadAd
 * reads a JSON string from the "parameter" server value, takes the ad unit id from "adID" and the
 * logging switch from "DBG", and fails at once through the load callback when no usable id is
 * found. On a successful load it stores the SDK interstitial and passes this object to onSuccess.
 * The callback that onSuccess returns then receives the click, impression, open, close and
 * show-failure events forwarded from the full-screen content callback. showAd depends on both the
 * stored ad and that returned callback, so it is meant to run after a successful load.
 */
package com.bririlor.anymanagermediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import org.json.JSONObject;

public class AnyManagerGAMCustomInterstitial implements MediationInterstitialAd {
    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Holds the value returned by onSuccess and stays null until an ad loads; every forwarded
     * full-screen event calls into it, and so does the non-Activity branch of showAd.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;

    /**
     * Set when a load succeeds and set back to null when a load fails; showAd shows the ad only
     * when this is non-null.
     */
    private AdManagerInterstitialAd mAdManagerInterstitialAd;

    private final String TAG = "AnyManagerGAMCustomInterstitial";
    /**
     * Set on each load by the "DBG" key and gating most logging; parse errors, a missing id and
     * errors from the dismiss, show-failure, impression and opened forwarders are logged whether
     * or not it is set.
     */
    public boolean debug = false;
    /**
     * Constructor
     * @param mediationInterstitialAdConfiguration - Config
     * @param mediationAdLoadCallback - Callback
     */
    public AnyManagerGAMCustomInterstitial(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                           MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    /**
     * Checks whether the ad id is missing, empty or the text "null".
     */
    private static boolean isEmptyAdId(String adId) {
        // The null check must come first so the method calls below never run on null;
        // equalsIgnoreCase makes "NULL" or "Null" count as missing too.
        return adId == null || adId.equalsIgnoreCase("null") || adId.length() == 0;
    }


    /**
     * Load Ad
     */
    public void loadAd() {
        //Get Server Parameters from AnyManager
        Bundle serverParameters = mediationInterstitialAdConfiguration.getServerParameters();
        String adId = "";

        // A missing key gives "", which the JSONObject constructor rejects, so adId stays "" and
        // the missing-id failure below is reported.
        String anyMangerParameters = serverParameters.getString("parameter", "");
        if (anyMangerParameters != null) {
            try {
                // Example: {"adID":"x","DBG":"1"} gives adId "x" with debug on. Malformed text is
                // logged, and adId keeps its "" default.
                JSONObject jsonData = new JSONObject(anyMangerParameters);
                adId = jsonData.optString("adID", "");

                // When "DBG" is absent, debug keeps whatever value it already had; any value other
                // than "1", such as "0", turns it off.
                if (jsonData.has("DBG")) {
                    if (jsonData.optString("DBG", "").equals("1")) {
                        debug = true;
                    } else {
                        debug = false;
                    }
                }
            } catch (Throwable error) {
                Log.e(TAG, "Could not parse malformed JSON: " + anyMangerParameters, error);
            }
        }

        // Reports ERROR_CODE_INVALID_REQUEST and returns before any ad request is made, so no SDK
        // callbacks follow.
        if (isEmptyAdId(adId)) {
            AdError adError = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adId.", "");
            Log.e(TAG, "Missing adId.");
            mediationAdLoadCallback.onFailure(adError);
            return;
        }

        AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                .build();

        AdManagerInterstitialAd.load(mediationInterstitialAdConfiguration.getContext(), adId, request,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        if (debug) {
                            Log.e(TAG, "Ad failed to load with error: " + error);
                        }
                        try {
                            // Clearing the reference makes a later showAd only log that the ad was
                            // not ready. Exceptions thrown by the mediation callback are swallowed
                            // and logged only in debug mode.
                            mAdManagerInterstitialAd = null;
                            mediationAdLoadCallback.onFailure(error);
                        } catch (Throwable throwable) {
                            if (debug) {
                                Log.e(TAG, "onAdFailedToLoad AdMob listener failed", throwable);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd adManagerInterstitialAd) {
                        super.onAdLoaded(adManagerInterstitialAd);
                        if (debug) {
                            Log.i(TAG, "onAdLoaded");
                        }
                        try {
                            // Stored before onSuccess, so the content callback below is still
                            // registered on this ad even if onSuccess throws.
                            mAdManagerInterstitialAd = adManagerInterstitialAd;
                            interstitialAdCallback = mediationAdLoadCallback.onSuccess(AnyManagerGAMCustomInterstitial.this);
                        } catch (Throwable throwable) {
                            if (debug) {
                                Log.e(TAG, "onAdLoaded AdMob listener failed", throwable);
                            }
                        }

                        // Registered after onSuccess has run, so interstitialAdCallback is already
                        // set when these events arrive. Each handler calls the superclass,
                        // optionally logs, and forwards one SDK event to the mediation callback
                        // inside its own try block.
                        mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (debug) Log.i(TAG, "onAdClicked");
                                try {
                                    interstitialAdCallback.reportAdClicked();
                                } catch (Throwable throwable) {
                                    if (debug) {
                                        Log.e(TAG, "onAdClicked AdMob listener failed", throwable);
                                    }
                                }
                            }

                            // A dismissal is forwarded as onAdClosed, and
                            // onAdShowedFullScreenContent below is forwarded as onAdOpened.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (debug) Log.i(TAG, "onAdDismissedFullScreenContent");
                                try {
                                    interstitialAdCallback.onAdClosed();
                                } catch (Throwable throwable) {
                                    Log.e(TAG, "onAdDismissedFullScreenContent AdMob listener failed", throwable);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (debug)
                                    Log.i(TAG, "onAdFailedToShow with error: " + adError);
                                try {
                                    interstitialAdCallback.onAdFailedToShow(adError);
                                } catch (Throwable throwable) {
                                    Log.e(TAG, "onAdFailedToShowFullScreenContent AdMob listener failed", throwable);
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                if (debug) Log.i(TAG, "onAdImpression");
                                try {
                                    interstitialAdCallback.reportAdImpression();
                                } catch (Throwable throwable) {
                                    Log.e(TAG, "onAdImpression AdMob listener failed", throwable);
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                if (debug) Log.i(TAG, "onAdShowedFullScreenContent");
                                try {
                                    interstitialAdCallback.onAdOpened();
                                } catch (Throwable throwable) {
                                    Log.e(TAG, "onAdShowedFullScreenContent AdMob listener failed", throwable);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Show interstitial Ad
     */
    @Override
    public void showAd(@NonNull Context context) {
        // The SDK's show needs an Activity. Any other context is reported as error code 1 through
        // the callback that a successful load provided.
        if (!(context instanceof Activity)) {
            interstitialAdCallback.onAdFailedToShow(new AdError(1, "No Activity Context", ""));
            return;
        }

        if (mAdManagerInterstitialAd != null) {
            try {
                // Errors thrown by show are logged only in debug mode. Failures the SDK reports
                // itself arrive through onAdFailedToShowFullScreenContent instead.
                mAdManagerInterstitialAd.show((Activity) context);

                if (debug) Log.i(TAG, "Ad will show now");

            } catch (Throwable e) {
                if (debug) Log.e(TAG, "Could not show Interstitial Ad", e);
            }
        } else {
            // Reached when no load has succeeded yet or the last load failed; only a debug log is
            // written and no mediation callback is called.
            if (debug) {
                Log.d(TAG, "The interstitial ad wasn't ready yet.");
            }
        }
    }
}
