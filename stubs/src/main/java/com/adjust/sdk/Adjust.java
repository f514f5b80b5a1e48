/*
 * Stand-in (stubs/) for the Adjust SDK class of the same name (com.adjust.sdk:adjust-android is served, but it
 * needs com.adjust.signature:adjust-android-signature, which is not); not rebuilt: a plain stand-in that logs.
 */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static AdjustConfig config;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** Nothing is sent: the event is only logged. */
    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "event " + event.eventToken + (event.currency == null ? "" : " " + event.revenue + " " + event.currency));
    }
}
