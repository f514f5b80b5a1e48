/*
 * Stand-in (stubs/) for the Prebid Mobile SDK class of the same name (org.prebid:prebid-mobile-sdk, not served);
 * not rebuilt: a plain stand-in whose demand fetches find no bids.
 */
package org.prebid.mobile.api.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.admob.AdMobMediationBannerUtils;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.mediation.listeners.OnFetchCompleteListener;

/** A Prebid banner unit: its demand fetch finds no bids and says so on the main thread. */
public final class MediationBannerAdUnit {
    private int refreshInterval;

    public MediationBannerAdUnit(Context context, String configId, AdSize size, AdMobMediationBannerUtils mediationUtils) {
    }

    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    /** Stops the unit's refresh; with no bids there is nothing else to release. */
    public void destroy() {
    }

    public void fetchDemand(OnFetchCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(FetchDemandResult.NO_BIDS));
    }
}
