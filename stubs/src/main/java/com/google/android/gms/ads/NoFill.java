/*
 * Stand-in (stubs/) for the Google Mobile Ads SDK class of the same name
 * (com.google.android.gms:play-services-ads); not rebuilt: a plain stand-in whose ad requests end in no fill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** The stand-in's answer to every ad request: no ad, told on the main thread as the SDK tells it. */
public final class NoFill {
    private NoFill() {
    }

    public static void deliver(String adUnitId, Consumer<LoadAdError> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
            Log.i("Ads", "Ad failed to load : " + error.getCode() + " (" + adUnitId + ")");
            if (listener != null) {
                listener.accept(error);
            }
        });
    }

    /** java.util.function is API 24+; the stand-in keeps to its own callback type. */
    public interface Consumer<T> {
        void accept(T value);
    }
}
