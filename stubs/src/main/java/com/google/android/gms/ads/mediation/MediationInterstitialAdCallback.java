/*
 * Stand-in (stubs/) for the Google Mobile Ads SDK mediation API type of the same name
 * (com.google.android.gms:play-services-ads), which custom-event adapters implement; not rebuilt: a plain stand-in.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
}
