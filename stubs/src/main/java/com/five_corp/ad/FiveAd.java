/*
 * Stand-in (stubs/) for the Five ad SDK class of the same name (com.five_corp.ad, not served);
 * not rebuilt: a plain stand-in whose ad loads find no ad.
 */
package com.five_corp.ad;

import android.content.Context;

public final class FiveAd {
    private static boolean initialized;

    private FiveAd() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, FiveAdConfig config) {
        initialized = true;
    }
}
