/*
 * Stand-in (stubs/) for the Mintegral SDK object (com.mbridge.msdk, not served); not rebuilt: a plain stand-in
 * that logs the privacy values it is given.
 */
package com.mbridge.msdk;

import android.content.Context;
import android.util.Log;

public class MBridgeSDK {
    public void setConsentStatus(Context context, int status) {
        Log.d("Mintegral", "consent status=" + status);
    }

    public void setDoNotTrackStatus(Context context, boolean status) {
        Log.d("Mintegral", "do not track status=" + status);
    }
}
