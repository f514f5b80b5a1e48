/*
 * Stand-in (stubs/) for the Firebase class of the same name (com.google.firebase:firebase-common / firebase-messaging,
 * com.google.android.gms:play-services-measurement-api). Those are served but need a tree of unserved-here AARs
 * and a google-services configuration; analytics and push are not rebuilt: events go to the log, the token is its own.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            sDefault = new FirebaseApp();
        }
        return sDefault;
    }
}
