/*
 * Loads an interstitial through InterstitialAd.load for a mediation request and shows it later
 * when asked. loadAd reads the JSON server parameter for the ad unit id and a debug flag; if the
 * id is missing it fails at once, otherwise it starts an asynchronous load. On success the
 * anonymous load callback stores the ad and gets the interstitial callback from onSuccess. It then
 * attaches a full-screen content callback that forwards click, impression, show, dismiss and
 * show-failure events to that callback. showAd comes after a successful load: it shows the stored
 * ad only for an Activity context. Otherwise it either logs or reports a show failure.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import org.json.JSONObject;

public class AnyManagerAdMobCustomInterstitial implements MediationInterstitialAd {

    private final String TAG = AnyManagerAdMobCustomInterstitial.class.getSimpleName();
    /**
     * Starts false, and loadAd changes it only when the JSON has a DBG key ("1" turns it on,
     * anything else turns it off). The anonymous callbacks read it when each event fires, not when
     * they are created.
     */
    public boolean debug = false;

    /**
     * Set when a load succeeds and cleared when one fails; showAd shows it only when it is
     * non-null.
     */
    private InterstitialAd mInterstitialAd;
    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Assigned from onSuccess inside onAdLoaded. The full-screen callbacks and the non-Activity
     * branch of showAd report through it.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;


    public AnyManagerAdMobCustomInterstitial(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public void loadAd() {

        Bundle serverParams = mediationInterstitialAdConfiguration.getServerParameters();

        // The server parameter is a JSON object holding the ad unit id and an optional debug flag
        String serverParameter = serverParams.getString("parameter","");

        String adId = "";

        // Malformed JSON is only logged, so adId stays empty and the check below fails the
        // request. Example: {"adID":"x","DBG":"1"} gives adId "x" and debug true.
        if(!AnyManagerAdMobCustomEvent.isEmptyString(serverParameter) ){
            try {
                JSONObject jsonObject = new JSONObject(serverParameter);

                adId = jsonObject.optString("adID", "");

                if (jsonObject.has("DBG")) {

                    if (jsonObject.optString("DBG", "").equals("1")) {
                        debug = true;
                    }else {
                        debug = false;
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "Could not parse malformed JSON: " + serverParameter, e);
            }
        }


        // An empty parameter, or JSON without adID, ends here with the invalid-request error code,
        // and no load is started.
        if (AnyManagerAdMobCustomEvent.isEmptyString(adId)) {
            Log.e(TAG, "Missing adId.");
            mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,"Missing adId.",""));
            return;
        }


        AdRequest adRequest = new AdRequest.Builder().build();

        // loadAd returns before any result; success or failure arrives later through the anonymous
        // InterstitialAdLoadCallback.
        InterstitialAd.load(mediationInterstitialAdConfiguration.getContext(), adId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        if (debug) {
                            Log.i(TAG, "onAdLoaded");
                        }

                        try {
                            // The ad is stored before onSuccess is called, so it is kept even if
                            // onSuccess throws.
                            mInterstitialAd = interstitialAd;

                            // The qualified this is needed because a plain this here would refer
                            // to the anonymous InterstitialAdLoadCallback.
                            interstitialAdCallback = mediationAdLoadCallback.onSuccess(AnyManagerAdMobCustomInterstitial.this);
                        } catch (Throwable t) {
                            if (debug) {
                                Log.e(TAG, "onAdLoaded GAM listener failed", t);
                            }
                        }

                        // This call sits outside the try block, so the content callback is
                        // attached even if onSuccess threw. Each of its handlers uses whatever
                        // interstitialAdCallback holds when its event fires.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                if (debug) {
                                    Log.i(TAG, "onAdClicked");
                                }
                                try {
                                    interstitialAdCallback.reportAdClicked();
                                } catch (Throwable t) {
                                    if (debug) {
                                        Log.e(TAG, "onAdClicked GAM listener failed", t);
                                    }
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (debug) {
                                    Log.i(TAG, "onAdDismissedFullScreenContent");
                                }
                                try {
                                    // Dismissal of the full-screen ad is reported to mediation as
                                    // onAdClosed.
                                    interstitialAdCallback.onAdClosed();
                                } catch (Throwable t) {
                                    // This handler and the show-failure, impression and shown
                                    // handlers log listener failures even when debug is off; the
                                    // click handler logs them only with debug.
                                    Log.e(TAG, "onAdDismissedFullScreenContent GAM listener failed", t);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (debug) {
                                    Log.i(TAG, "onAdFailedToShow with error: "+adError);
                                }
                                try {
                                    interstitialAdCallback.onAdFailedToShow(adError);
                                } catch (Throwable t) {
                                    Log.e(TAG, "onAdFailedToShowFullScreenContent GAM listener failed", t);
                                }

                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                if (debug) {
                                    Log.i(TAG, "onAdImpression");
                                }
                                try {
                                    interstitialAdCallback.reportAdImpression();
                                } catch (Throwable t) {
                                    Log.e(TAG, "onAdImpression GAM listener failed", t);
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                if (debug) {
                                    Log.i(TAG, "onAdShowedFullScreenContent");
                                }
                                try {
                                    // The ad appearing on screen is reported to mediation as
                                    // onAdOpened.
                                    interstitialAdCallback.onAdOpened();
                                } catch (Throwable t) {
                                    Log.e(TAG, "onAdShowedFullScreenContent GAM listener failed", t);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        if (debug) {
                            Log.e(TAG,"Ad failed to load with error: "+loadAdError);
                        }

                        try {
                            // Clearing the stored ad keeps showAd from showing an ad left over
                            // from an earlier successful load.
                            mInterstitialAd = null;
                            mediationAdLoadCallback.onFailure(loadAdError);
                        } catch (Throwable t) {
                            if (debug) {
                                Log.e(TAG, "onAdFailedToLoad GAM listener failed", t);
                            }
                        }
                    }

                });

    }

    @Override
    public void showAd(@NonNull Context context) {
        // Only an Activity can host the full-screen ad. Any other context is reported to mediation
        // as code 1 "No Activity Context".
        if (context instanceof Activity) {
            // With an Activity but no loaded ad, nothing is reported to mediation; only a debug
            // log is written.
            if (mInterstitialAd != null) {

                try {
                    // Any error from show is caught and logged only in debug mode. "Ad will show
                    // now" is logged after show returns without throwing.
                    mInterstitialAd.show((Activity) context);

                    if (debug) {
                        Log.i(TAG, "Ad will show now");
                    }
                } catch (Throwable t) {
                    if (debug) {
                        Log.e(TAG, "Could not show Interstitial Ad", t);
                    }
                }

            } else {
                if (debug) {
                    Log.d(TAG, "The interstitial ad wasn't ready yet.");
                }
            }

        } else {
            interstitialAdCallback.onAdFailedToShow(new AdError(1,"No Activity Context",""));

        }
    }

}
