/*
 * Stand-in (stubs/) for the Prebid Mobile SDK class of the same name (org.prebid:prebid-mobile-sdk, not served);
 * not rebuilt: a plain stand-in whose demand fetches find no bids.
 */
package org.prebid.mobile.api.mediation.listeners;

import org.prebid.mobile.api.data.FetchDemandResult;

public interface OnFetchCompleteListener {
    void onComplete(FetchDemandResult result);
}
