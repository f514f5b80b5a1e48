/*
 * Stand-in (stubs/) for the Amazon Publisher Services SDK class of the same name (com.amazon.android:aps-sdk,
 * not served); not rebuilt: a plain stand-in that bids nothing.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public final class AdRegistration {
    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo adNetworkInfo) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.d("APS", "MRAID policy=" + policy);
    }

    public static void useGeoLocation(boolean useGeoLocation) {
        Log.d("APS", "use geo location=" + useGeoLocation);
    }
}
