/*
 * Stand-in (stubs/) for the User Messaging Platform (consent) SDK class of the same name
 * (com.google.android.ump:user-messaging-platform, not served); not rebuilt: a plain stand-in where consent is
 * not required and ads may be requested; privacy options are not required unless a test's own call says so, and
 * the privacy options form logs that it is shown and is dismissed at once.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class UserMessagingPlatform {
    private static ConsentInformation.PrivacyOptionsRequirementStatus sPrivacyOptionsStatus =
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
            successListener.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return sPrivacyOptionsStatus;
        }
    };

    private UserMessagingPlatform() {
    }

    /** For tests only: the privacy options requirement the consent information then reports. */
    public static void setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus status) {
        sPrivacyOptionsStatus = status;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /** No consent form is required, so none is shown: the listener hears at once that it is dismissed. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** The form is logged as shown and the listener hears at once that it is dismissed. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.d("UMP", "privacy options form shown");
        listener.onConsentFormDismissed(null);
    }
}
