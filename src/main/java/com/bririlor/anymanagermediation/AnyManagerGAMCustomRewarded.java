/*
 * Wraps an Ad Manager rewarded ad so the Google Mobile Ads mediation layer can load and show it as
 * a custom rewarded ad. loadAd reads a JSON string from the "parameter" server parameter, takes
 * the ad unit from "adID" and the debug flag from "DBG", then requests the ad. On success it hands
 * itself to the mediation load callback and keeps the callback that call returns, which the
 * full-screen listener and showAd use to pass on open, close, impression, click, reward and
 * failure events. showAd relies on that state, so it is meant to run after a successful load. Most
 * forwarded calls sit in try blocks, so an exception from a listener is only logged, and only when
 * debug is on.
 */
package com.bririlor.anymanagermediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

public class AnyManagerGAMCustomRewarded implements MediationRewardedAd{
    /**
     * Receives the load outcome: onFailure for a missing ad unit or a failed load, onSuccess once
     * the ad arrives.
     */
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Returned by onSuccess and null until a load succeeds; every event forwarder and showAd call
     * through it.
     */
    private MediationRewardedAdCallback rewardedAdCallback;
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    /**
     * The loaded ad, cleared to null after dismissal or a failed show, so a later showAd reports
     * "No Ad was Available" with code 3.
     */
    private RewardedAd mAdManagerRewardedAd;
    private final String TAG = "AnyManagerGAMCustomRewarded";
    /**
     * Set from the "DBG" server key and checked before almost every log call.
     */
    public boolean debug = false;

    public AnyManagerGAMCustomRewarded(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    /**
     * The literal text "null" counts as missing in any letter case, so "NULL" fails the same way
     * as null or "".
     */
    private static boolean isEmptyAdId(@Nullable String adID) {
        return adID == null || adID.equalsIgnoreCase("null") || adID.length() == 0;
    }

    public void loadAd() {
        Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
        // Starts empty so that a missing or unparseable parameter ends in the missing-adId failure
        // below, not in a load request.
        String adID  = "";
        String rawServerParameter = serverParameters.getString("parameter", "");
        if (rawServerParameter != null) {
            try {

                // Expects a JSON object such as {"adID":"...","DBG":"1"}; if parsing throws, the
                // error is logged and adID stays empty.
                JSONObject jsonObject = new JSONObject(rawServerParameter);
                adID = jsonObject.optString("adID", "");
                //(optional) For debug
                if(jsonObject.has("DBG")) {
                    // Only the exact string "1" enables debug; any other value disables it, and an
                    // absent key leaves the current value.
                    if (jsonObject.optString("DBG", "").equals("1")) {
                        debug = true;
                    } else {
                        debug = false;
                    }
                }
            }catch (Throwable error) {
                android.util.Log.e(TAG, "Could not parse malformed JSON: " + rawServerParameter, error);
            }
        }
        if (isEmptyAdId(adID)) {
            Log.e(TAG, "Missing adId.");
            // Reports the missing ad unit as an invalid request and stops without contacting the
            // ad server.
            mediationAdLoadCallback.onFailure(new com.google.android.gms.ads.AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adId." , ""));
            return;
        }
        RewardedAdLoadCallback adLoadCallback =
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                       if(debug){android.util.Log.i(TAG,"AdManager Ad was loaded.");}
                        try {
                            // onSuccess returns the callback that the full-screen listener below
                            // needs; the ad is stored after it.
                            rewardedAdCallback = mediationAdLoadCallback.onSuccess((AnyManagerGAMCustomRewarded.this));
                            mAdManagerRewardedAd = rewardedAd;
                        }catch (Throwable error) {
                            if(debug){android.util.Log.e(TAG,"onAdLoaded AdMob listener failed", error);}
                        }
                        // The listener is attached as soon as the ad loads, so events from its
                        // later show are passed on.
                        mAdManagerRewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if(debug){android.util.Log.i(TAG,"Ad dismissed fullscreen content.");}
                                        try {
                                            // The ad is cleared before notifying, so it cannot be
                                            // shown a second time.
                                            mAdManagerRewardedAd = null;
                                            rewardedAdCallback.onAdClosed();
                                        }catch (Throwable error) {
                                            if(debug){android.util.Log.e(TAG,"onAdDismissedFullScreenContent AdMob listener failed", error);}
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        if(debug){android.util.Log.e(TAG,  "Ad failed to show fullscreen content with error: "+adError);}
                                        try {
                                            mAdManagerRewardedAd = null;
                                            // Passes the SDK's show error on unchanged.
                                            rewardedAdCallback.onAdFailedToShow(adError);
                                        }catch (Throwable error) {
                                            if(debug){android.util.Log.e(TAG,"onAdFailedToShowFullScreenContent AdMob listener failed", error);}
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        if(debug){android.util.Log.i(TAG,  "Ad showed fullscreen content.");}
                                        try {
                                            rewardedAdCallback.onAdOpened();
                                        }catch (Throwable error) {
                                            if(debug){android.util.Log.e(TAG,"onAdOpened AdMob listener failed", error);}
                                        }
                                        // Opened and video start are in separate try blocks, so a
                                        // throw from the first still lets video start be reported.
                                        try {
                                            rewardedAdCallback.onVideoStart();
                                        }catch (Throwable error) {
                                            if(debug){android.util.Log.e(TAG,"onVideoStart AdMob listener failed", error);}
                                        }
                                    }
                                    @Override
                                    public void onAdImpression() {
                                        if(debug){android.util.Log.i(TAG,  "Ad recorded an impression.");}
                                        try {
                                            rewardedAdCallback.reportAdImpression();
                                        }catch (Throwable error) {
                                            if(debug){android.util.Log.e(TAG,"onAdImpression AdMob listener failed", error);}
                                        }
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        if(debug){android.util.Log.i(TAG,  "Ad was clicked.");}
                                        try {
                                            rewardedAdCallback.reportAdClicked();
                                        }catch (Throwable error) {
                                            if(debug){android.util.Log.e(TAG,"onAdClicked AdMob listener failed", error);}
                                        }
                                    }
                                });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if(debug){android.util.Log.e(TAG,"Ad failed to load with error: "+loadAdError);}
                        try {
                            // A failed load leaves no ad, and the SDK's load error goes to the
                            // mediation callback as is.
                            mAdManagerRewardedAd = null;
                            mediationAdLoadCallback.onFailure(loadAdError);
                        }catch (Throwable error) {
                            if(debug){android.util.Log.e(TAG,"onAdFailedToLoad AdMob listener failed", error);}
                        }
                    }
                };
        // A plain request with no targeting or extras.
        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(mediationRewardedAdConfiguration.getContext(), adID,
                request, adLoadCallback);
    }

    @Override
    public void showAd(@NonNull Context context) {
        // Showing needs an Activity; any other context is reported as failure code 1 and nothing
        // is shown.
        if (!(context instanceof Activity)) {
            rewardedAdCallback.onAdFailedToShow(
                    new com.google.android.gms.ads.AdError(1, "No Activity Context", ""));
            return;
        }
        if (mAdManagerRewardedAd != null) {
            try {
                mAdManagerRewardedAd.show(
                        (Activity) context,
                        item -> {
                            // Unlike most logs here, this one is written whether or not debug is
                            // set.
                            android.util.Log.d(TAG, "The user earned the reward.");
                            int rewardAmount = item.getAmount();
                            String rewardType = item.getType();
                            rewardedAdCallback.onUserEarnedReward(item);
                        });
            }catch (Throwable error) {
                // An exception from show is only logged; no failure callback is sent for it.
                if(debug){android.util.Log.e(TAG,"Could not show Rewarded Ad", error);}
            }
        } else {
            if(debug){android.util.Log.d(TAG, "The rewarded ad wasn\'t ready yet.");}
            rewardedAdCallback.onAdFailedToShow(
                    new com.google.android.gms.ads.AdError(3, "No Ad was Available", ""));
        }
    }
}
