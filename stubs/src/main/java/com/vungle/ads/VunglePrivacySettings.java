/*
 * Stand-in (stubs/) for the Vungle/Liftoff SDK privacy settings (com.vungle:vungle-ads, not served);
 * not rebuilt: a plain stand-in that logs the privacy values it is given.
 */
package com.vungle.ads;

import android.util.Log;

public final class VunglePrivacySettings {
    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        Log.d("Vungle", "GDPR status=" + optIn + " message version=" + consentMessageVersion);
    }

    public static void setCCPAStatus(boolean optIn) {
        Log.d("Vungle", "CCPA status=" + optIn);
    }
}
