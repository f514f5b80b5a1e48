/*
 * Stand-in (stubs/) for the Google Analytics SDK v2 class of the same name (libGoogleAnalyticsV2.jar, no Maven
 * artifact); analytics is not rebuilt: screen views and activity starts go to the log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    Tracker() {
    }

    public void sendView(String appScreen) {
        Log.i(EasyTracker.TAG, "view " + appScreen);
    }
}
