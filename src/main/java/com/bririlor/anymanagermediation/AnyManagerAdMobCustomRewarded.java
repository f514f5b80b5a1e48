/*
 * Adapts a Google Mobile Ads rewarded ad to the mediation rewarded-ad interface. loadAd reads the
 * "parameter" server string as JSON to get an ad unit ID and a debug flag, fails the load callback
 * when no ID results, and otherwise starts RewardedAd.load. When the load succeeds, it reports
 * success, keeps the MediationRewardedAdCallback that onSuccess returns along with the loaded ad,
 * and installs a full-screen callback that relays click, dismiss, show-failure, impression and
 * show events to it. showAd relies on that state from a finished load, needs an Activity, and
 * forwards earned rewards.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

public class AnyManagerAdMobCustomRewarded implements MediationRewardedAd {

    /**
     * Tag for every Log call here, including the ones that are not gated by debug.
     */
    private final String TAG = "AnyManagerAdMobCustomRewarded";

    // A mediation rewarded ad configuration that contains information needed to render
    // the ad.
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    /**
     * Set in onAdLoaded and set back to null on load failure, on dismissal and on show failure, so
     * showAd reports "No Ad was Available" both before a load and after the ad has been used.
     */
    private RewardedAd mRewardedAd;

    // Callback for forwarding load status for the ad.
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
            mediationAdLoadCallback;

    // Callback for forwarding events to the Google Mobile Ads Adapter.
    private MediationRewardedAdCallback rewardedAdCallback;

    /**
     * Set from the "DBG" key in loadAd; while false, most logging is skipped, but the
     * missing-adId, malformed-JSON and reward log lines still print.
     */
    public boolean debug = false;

    /**
     * Only stores the configuration and callback; loadAd must be called afterwards to start the
     * request.
     */
    public AnyManagerAdMobCustomRewarded(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
                    mediationAdLoadCallback) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    /**
     * Loads rewarded ad.
     */
    public void loadAd() {
        Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();

        // Stays empty unless the JSON parse below yields an "adID"; an empty value fails the load
        // further down.
        String adId = "";

        // A missing "parameter" key gives "" rather than null.
        String parameter = serverParameters.getString("parameter", "");
        if (!AnyManagerAdMobCustomEvent.isEmptyString(parameter)) {
            try {
                // For example, {"adID":"abc","DBG":"1"} gives adId "abc" and turns debug on.
                JSONObject json = new JSONObject(parameter);
                adId = json.optString("adID", "");

                // debug changes only when the key is present: "1" turns it on and any other value
                // turns it off; with no key, it keeps its earlier value.
                if (json.has("DBG")) {
                    if (json.optString("DBG", "").equals("1")) {
                        this.debug = true;
                    } else {
                        this.debug = false;
                    }
                }
            } catch (Throwable t) {
                // A parse failure is only logged; adId keeps whatever was assigned before the
                // throw, usually "", so the check below fails the load.
                Log.e(TAG, "Could not parse malformed JSON: " + parameter, t);
            }
        }

        // Fails with ERROR_CODE_INVALID_REQUEST before any ad request is made.
        if (AnyManagerAdMobCustomEvent.isEmptyString(adId)) {
            Log.e(TAG, "Missing adId.");
            AdError error = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adId.", "");
            mediationAdLoadCallback.onFailure(error);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Asynchronous: the result arrives later in exactly one of the two overrides below.
        RewardedAd.load(mediationRewardedAdConfiguration.getContext(), adId, adRequest, new RewardedAdLoadCallback()
                {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if (debug) {
                            Log.e(TAG, "Ad failed to load with error: " + loadAdError);
                        }

                        try {
                            mRewardedAd = null;
                            // The SDK's LoadAdError is passed through unchanged as the mediation
                            // failure.
                            mediationAdLoadCallback.onFailure(loadAdError);
                        } catch (Throwable t) {
                            if (debug) {
                                Log.e(TAG, "onAdFailedToLoad GAM listener failed", t);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        if (debug) {
                            Log.i(TAG, "AdMob Ad was loaded.");
                        }

                        try {
                            // onSuccess returns the callback that all later events go to; if it
                            // throws, the next line is skipped and mRewardedAd stays unset, so
                            // showAd reports no ad.
                            rewardedAdCallback = mediationAdLoadCallback.onSuccess(AnyManagerAdMobCustomRewarded.this);
                            mRewardedAd = rewardedAd;
                        } catch (Throwable t) {
                            if (debug) {
                                Log.e(TAG, "onAdLoaded GAM listener failed", t);
                            }
                        }

                        // Installed even when onSuccess threw, so the relays below can run with
                        // rewardedAdCallback as it was left.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                if (debug) {
                                    Log.i(TAG, "Ad was clicked.");
                                }

                                try {
                                    // Every relay catches Throwable so an exception from the
                                    // mediation listener does not propagate back into the SDK's
                                    // callback.
                                    rewardedAdCallback.reportAdClicked();
                                } catch (Throwable t) {
                                    if (debug) {
                                        Log.e(TAG, "onAdClicked GAM listener failed", t);
                                    }
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                if (debug) {
                                    Log.i(TAG, "Ad dismissed fullscreen content.");
                                }

                                try {
                                    // Cleared before forwarding, so a dismissed ad cannot be shown
                                    // a second time.
                                    mRewardedAd = null;
                                    rewardedAdCallback.onAdClosed();
                                } catch (Throwable t) {
                                    if (debug) {
                                        Log.e(TAG, "onAdDismissedFullScreenContent GAM listener failed", t);
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when ad fails to show.
                                if (debug) {
                                    Log.e(TAG, "Ad failed to show fullscreen content with error: " + adError);
                                }

                                try {
                                    // A failed show also uses up the ad; a new loadAd is needed
                                    // before showing again.
                                    mRewardedAd = null;
                                    rewardedAdCallback.onAdFailedToShow(adError);
                                } catch (Throwable t) {
                                    if (debug) {
                                        Log.e(TAG, "onAdFailedToShowFullScreenContent GAM listener failed", t);
                                    }
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                if (debug) {
                                    Log.i(TAG,"Ad recorded an impression.");
                                }

                                try {
                                    rewardedAdCallback.reportAdImpression();
                                } catch (Throwable t) {
                                    if (debug) {
                                        Log.e(TAG, "onAdImpression GAM listener failed", t);
                                    }
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                if (debug) {
                                    Log.i(TAG,"Ad shown fullscreen content.");
                                }

                                // Opened and video start each have their own try block, so a
                                // throwing listener does not suppress the later report.
                                try {
                                    rewardedAdCallback.onAdOpened();
                                } catch (Throwable t) {
                                    if (debug) {
                                        Log.e(TAG, "onAdOpened GAM listener failed", t);
                                    }
                                }

                                try {
                                    rewardedAdCallback.onVideoStart();
                                } catch (Throwable t) {
                                    if (debug) {
                                        Log.e(TAG, "onVideoStart GAM listener failed", t);
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void showAd(@NonNull Context context) {
        // RewardedAd.show needs an Activity; any other Context is reported as show failure with
        // code 1.
        if (!(context instanceof Activity)) {
            AdError error = new AdError(1, "No Activity Context", "");
            rewardedAdCallback.onAdFailedToShow(error);
            return;
        }

        if (mRewardedAd != null) {
            try {
                // The reward listener runs when the SDK grants the reward, which is separate from
                // the open, close and impression events relayed by the full-screen callback.
                mRewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Forward the reward.
                        Log.d(TAG, "The user earned the reward.");
                        int rewardAmount = rewardItem.getAmount();
                        String rewardType = rewardItem.getType();
                        // The SDK's RewardItem is forwarded as it is, so its amount and type reach
                        // the mediation layer unchanged.
                        rewardedAdCallback.onUserEarnedReward(rewardItem);
                    }
                });
            } catch (Throwable t) {
                // An exception thrown by show is caught and logged only in debug mode; nothing is
                // sent to rewardedAdCallback for it.
                if (debug) {
                    Log.e(TAG, "Could not show Rewarded Ad", t);
                }
            }
        } else {
            if (debug) {
                Log.d(TAG, "The rewarded ad wasn't ready yet.");
            }
            // Covers both never-loaded and already-used ads, reported with code 3.
            AdError error = new AdError(3, "No Ad was Available", "");
            rewardedAdCallback.onAdFailedToShow(error);
        }
    }
}
