/*
 * Stand-in (stubs/) for the Google Mobile Ads SDK class of the same name
 * (com.google.android.gms:play-services-ads); not rebuilt: a plain stand-in whose ad requests end in no fill.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.NoFill;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An Ad Manager full-screen ad; load always ends in no fill. */
public abstract class AdManagerInterstitialAd extends InterstitialAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest,
                            AdManagerInterstitialAdLoadCallback loadCallback) {
        NoFill.deliver(adUnitId, loadCallback::onAdFailedToLoad);
    }
}
