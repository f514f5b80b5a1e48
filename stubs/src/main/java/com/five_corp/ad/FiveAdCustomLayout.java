/*
 * Stand-in (stubs/) for the Five ad SDK class of the same name (com.five_corp.ad, not served);
 * not rebuilt: a plain stand-in whose ad loads find no ad.
 */
package com.five_corp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An ad slot as a view: an empty frame whose load finds no ad and tells its listener so. */
public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {
    private FiveAdLoadListener loadListener;
    private boolean soundEnabled = true;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
    }

    public void enableSound(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setLoadListener(FiveAdLoadListener listener) {
        loadListener = listener;
    }

    public void loadAdAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadListener != null) {
                loadListener.onFiveAdLoadError(this, FiveAdErrorCode.NO_AD);
            }
        });
    }
}
