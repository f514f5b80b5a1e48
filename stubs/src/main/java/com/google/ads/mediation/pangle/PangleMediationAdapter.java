/*
 * Stand-in (stubs/) for the Pangle mediation adapter of Google Mobile Ads (com.google.ads.mediation:pangle,
 * not served); not rebuilt: a plain stand-in that logs the privacy values it is given.
 */
package com.google.ads.mediation.pangle;

import android.util.Log;

public final class PangleMediationAdapter {
    private PangleMediationAdapter() {
    }

    public static void setGDPRConsent(int gdprConsent) {
        Log.d("Pangle", "GDPR consent=" + gdprConsent);
    }

    public static void setDoNotSell(int doNotSell) {
        Log.d("Pangle", "do not sell=" + doNotSell);
    }
}
