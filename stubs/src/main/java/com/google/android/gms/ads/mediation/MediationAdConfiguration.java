/*
 * Stand-in (stubs/) for the Google Mobile Ads SDK mediation API type of the same name
 * (com.google.android.gms:play-services-ads), which custom-event adapters implement; not rebuilt: a plain stand-in.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What the SDK hands an adapter for one request: the context and the server parameters of its console entry. */
public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
