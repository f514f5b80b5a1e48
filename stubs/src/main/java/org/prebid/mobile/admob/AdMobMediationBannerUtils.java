/*
 * Stand-in (stubs/) for the Prebid Mobile SDK class of the same name (org.prebid:prebid-mobile-sdk, not served);
 * not rebuilt: a plain stand-in whose demand fetches find no bids.
 */
package org.prebid.mobile.admob;

import android.os.Bundle;

import com.google.android.gms.ads.AdView;

/** Ties a Prebid unit to the AdMob banner and the extras bundle that would carry its bids. */
public final class AdMobMediationBannerUtils {
    private final Bundle extras;
    private final AdView adView;

    public AdMobMediationBannerUtils(Bundle extras, AdView adView) {
        this.extras = extras;
        this.adView = adView;
    }
}
