/*
 * Stand-in for a class missing from the bundled privonia ad SDK (no artifact); it is compiled with the app
 * (stubs/src/app/java) because it names the SDK's own GNSException. Not rebuilt: a plain stand-in whose
 * requests find no ad.
 */
package jp.co.privonia.sdk.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.privonia.gnadsdk.common.GNSException;

public class GNNativeAdRequest {
    private GNNativeAdRequestListener listener;

    public GNNativeAdRequest(Context context, String appId) {
    }

    public void setAdListener(GNNativeAdRequestListener listener) {
        this.listener = listener;
    }

    public void loadAds(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNativeAdsFailedToLoad(new GNSException(GNSException.ERR_BANNER_EMPTY));
            }
        });
    }
}
