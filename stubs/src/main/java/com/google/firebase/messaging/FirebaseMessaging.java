/*
 * Stand-in (stubs/) for the Firebase class of the same name (com.google.firebase:firebase-common / firebase-messaging,
 * com.google.android.gms:play-services-measurement-api). Those are served but need a tree of unserved-here AARs
 * and a google-services configuration; analytics and push are not rebuilt: events go to the log, the token is its own.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** Hands out one token of its own per process; topic changes go to the log. */
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging sInstance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i(TAG, "subscribed " + topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Log.i(TAG, "unsubscribed " + topic);
        return Tasks.forResult(null);
    }
}
