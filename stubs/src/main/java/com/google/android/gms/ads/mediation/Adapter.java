/*
 * Stand-in (stubs/) for the Google Mobile Ads SDK mediation API type of the same name
 * (com.google.android.gms:play-services-ads), which custom-event adapters implement; not rebuilt: a plain stand-in.
 */
package com.google.android.gms.ads.mediation;


/**
 * The entry class of a custom event: the SDK creates it by the class name the console gives and asks it
 * for an ad of each format.
 */
public abstract class Adapter {
    public abstract void loadBannerAd(MediationBannerAdConfiguration configuration,
            MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration configuration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);

    public abstract void loadNativeAd(MediationNativeAdConfiguration configuration,
            MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback);
}
