/*
 * Chooses, for each ad format the Google Mobile Ads mediation layer requests, which of two loader
 * families serves it. Each load method passes its configuration's server parameters to
 * isAdManagerUnit, which checks whether the configured unit id starts with a slash. The method
 * then builds a new GAM or AdMob loader for that format, hands it the same configuration and
 * callback, and calls loadAd. Requests share no state; each call makes its own loader and keeps no
 * reference to it.
 */
package com.bririlor.anymanagermediation;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import org.json.JSONObject;

/**
 * Entry class of the AnyManager custom event: the ad SDK creates it by the class name that the
 * AdMob/Ad Manager console gives and asks it for each format. The "parameter" server value names
 * the unit ({"adID": ...}); an Ad Manager unit path begins with "/", so it goes to the GAM loader,
 * any other id to the AdMob loader.
 */
public class AnyManagerAdMobCustomEvent extends Adapter {

    /**
     * A null, empty or "null" (any case) id counts as missing.
     */
    public static boolean isEmptyString(String value) {
        // The null test runs first, so the two string calls never receive null. "NULL" and "Null"
        // also count as missing, but a string of spaces does not.
        return value == null || value.equalsIgnoreCase("null") || value.length() == 0;
    }

    /**
     * Every failure returns false, so doubtful input goes to the AdMob loader. That covers an
     * empty or non-JSON parameter, a missing adID and a null bundle.
     */
    private static boolean isAdManagerUnit(Bundle serverParameters) {
        try {
            // Example: parameter {"adID":"/12/unit"} yields "/12/unit", which starts with "/", so
            // the result is true. {"adID":"unit"} yields false. A missing parameter becomes "",
            // which makes the JSONObject constructor throw.
            return new JSONObject(serverParameters.getString("parameter", "")).optString("adID", "").startsWith("/");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The same test-then-dispatch shape repeats for interstitial, rewarded and native below; only
     * the loader classes differ.
     */
    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration,
            MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        if (isAdManagerUnit(configuration.getServerParameters())) {
            new AnyManagerGAMCustomBanner(configuration, callback).loadAd();
        } else {
            new AnyManagerAdMobCustomBanner(configuration, callback).loadAd();
        }
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        if (isAdManagerUnit(configuration.getServerParameters())) {
            new AnyManagerGAMCustomInterstitial(configuration, callback).loadAd();
        } else {
            new AnyManagerAdMobCustomInterstitial(configuration, callback).loadAd();
        }
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        if (isAdManagerUnit(configuration.getServerParameters())) {
            new AnyManagerGAMCustomRewarded(configuration, callback).loadAd();
        } else {
            new AnyManagerAdMobCustomRewarded(configuration, callback).loadAd();
        }
    }

    /**
     * Unlike the other three formats, the native callback is typed on UnifiedNativeAdMapper, and
     * both native loaders receive it unchanged.
     */
    @Override
    public void loadNativeAd(MediationNativeAdConfiguration configuration,
            MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        if (isAdManagerUnit(configuration.getServerParameters())) {
            new AnyManagerGAMCustomNative(configuration, callback).loadAd();
        } else {
            new AnyManagerAdMobCustomNative(configuration, callback).loadAd();
        }
    }
}
