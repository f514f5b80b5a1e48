/*
 * Stand-in (stubs/) for the DT Exchange (Fyber) SDK class of the same name (com.fyber:marketplace-sdk is
 * served, but its om-sdk dependency is not); not rebuilt: a plain stand-in that logs the privacy value it is given.
 */
package com.fyber.inneractive.sdk.external;

import android.util.Log;

public final class InneractiveAdManager {
    private InneractiveAdManager() {
    }

    public static void setUSPrivacyString(String usPrivacyString) {
        Log.d("DTExchange", "US privacy=" + usPrivacyString);
    }
}
