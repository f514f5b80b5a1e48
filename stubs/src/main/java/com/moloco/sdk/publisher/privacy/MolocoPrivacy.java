/*
 * Stand-in (stubs/) for the Moloco SDK privacy class (com.moloco.sdk:moloco-sdk, not served);
 * not rebuilt: a plain stand-in that logs the privacy values it is given.
 */
package com.moloco.sdk.publisher.privacy;

import android.util.Log;

public final class MolocoPrivacy {
    private MolocoPrivacy() {
    }

    public static void setPrivacy(PrivacySettings privacySettings) {
        Log.d("Moloco", "privacy hasUserConsent=" + privacySettings.isUserConsent
                + " isAgeRestrictedUser=" + privacySettings.isAgeRestrictedUser
                + " isDoNotSell=" + privacySettings.isDoNotSell);
    }

    public static final class PrivacySettings {
        final Boolean isUserConsent;
        final Boolean isAgeRestrictedUser;
        final Boolean isDoNotSell;

        public PrivacySettings(Boolean isUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {
            this.isUserConsent = isUserConsent;
            this.isAgeRestrictedUser = isAgeRestrictedUser;
            this.isDoNotSell = isDoNotSell;
        }
    }
}
