/*
 * Stand-in (stubs/) for the Adjust SDK class of the same name (com.adjust.sdk:adjust-android is served, but it
 * needs com.adjust.signature:adjust-android-signature, which is not); not rebuilt: a plain stand-in that logs.
 */
package com.adjust.sdk;

import android.content.Context;

public final class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private LogLevel logLevel;
    private OnDeferredDeeplinkResponseListener deferredDeeplinkListener;

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkListener = listener;
    }
}
