/*
 * Stand-in (stubs/) for the Firebase class of the same name (com.google.firebase:firebase-common / firebase-messaging,
 * com.google.android.gms:play-services-measurement-api). Those are served but need a tree of unserved-here AARs
 * and a google-services configuration; analytics and push are not rebuilt: events go to the log, the token is its own.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Writes each event and user property to the log (tag FirebaseAnalytics). */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
