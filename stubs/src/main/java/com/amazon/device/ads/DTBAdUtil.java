/*
 * Stand-in (stubs/) for the Amazon Publisher Services SDK class of the same name (com.amazon.android:aps-sdk,
 * not served); not rebuilt: a plain stand-in that bids nothing.
 */
package com.amazon.device.ads;

import android.os.Bundle;

/** Builds the custom-event extras an AdMob request carries to the APS adapter: the slot and its size. */
public final class DTBAdUtil {
    private DTBAdUtil() {
    }

    public static Bundle createAdMobBannerRequestBundle(String slotUuid, int width, int height) {
        Bundle bundle = createAdMobInterstitialRequestBundle(slotUuid);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUuid) {
        Bundle bundle = new Bundle();
        bundle.putString("slot_uuid", slotUuid);
        return bundle;
    }
}
