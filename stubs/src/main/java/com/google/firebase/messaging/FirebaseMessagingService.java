/*
 * Stand-in (stubs/) for the Firebase class of the same name (com.google.firebase:firebase-common / firebase-messaging,
 * com.google.android.gms:play-services-measurement-api). Those are served but need a tree of unserved-here AARs
 * and a google-services configuration; analytics and push are not rebuilt: events go to the log, the token is its own.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service that is handed new tokens and messages; nothing pushes any here. */
public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
