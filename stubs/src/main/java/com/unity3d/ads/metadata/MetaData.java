/*
 * Stand-in (stubs/) for the Unity Ads SDK metadata class (com.unity3d.ads:unity-ads, not served);
 * not rebuilt: a plain stand-in that keeps the values set and logs them on commit.
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        Log.d("UnityAds", "metadata " + values);
    }
}
