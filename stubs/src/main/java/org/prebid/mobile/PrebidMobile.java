/*
 * Stand-in (stubs/) for the Prebid Mobile SDK class of the same name (org.prebid:prebid-mobile-sdk, not served);
 * not rebuilt: a plain stand-in whose demand fetches find no bids.
 */
package org.prebid.mobile;

import android.content.Context;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;

public final class PrebidMobile {
    private static String accountId;
    private static Host host;

    private PrebidMobile() {
    }

    public static void setPrebidServerAccountId(String prebidServerAccountId) {
        accountId = prebidServerAccountId;
    }

    public static void setPrebidServerHost(Host prebidServerHost) {
        host = prebidServerHost;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onInitializationComplete(InitializationStatus.SUCCEEDED);
    }
}
