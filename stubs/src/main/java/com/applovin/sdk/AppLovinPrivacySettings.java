/*
 * Stand-in (stubs/) for the AppLovin SDK class of the same name (com.applovin:applovin-sdk is served, but it
 * asks for play-services-ads-identifier as a jar, which is not served, and carries native libraries);
 * not rebuilt: a plain stand-in that logs the privacy values it is given.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.d("AppLovin", "has user consent=" + hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.d("AppLovin", "do not sell=" + doNotSell);
    }
}
