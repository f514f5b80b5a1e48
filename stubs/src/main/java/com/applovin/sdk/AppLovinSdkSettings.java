/*
 * Stand-in (stubs/) for the AppLovin SDK class of the same name (see AppLovinPrivacySettings for why the
 * served one is not used); not rebuilt: it keeps the settings it is given.
 */
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdkSettings {
    private boolean muted;
    private final Map<String, String> extraParameters = new HashMap<>();

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
