/*
 * Stand-in (stubs/) for the Adjust SDK class of the same name (com.adjust.sdk:adjust-android is served, but it
 * needs com.adjust.signature:adjust-android-signature, which is not); not rebuilt: a plain stand-in that logs.
 */
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
