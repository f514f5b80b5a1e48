/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in with only what the built SDK files and the app call.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

/** The SDK's banner view: an empty frame; its ad loop requests nothing. */
public class GNAdView extends FrameLayout {
    private String appId;
    private boolean adLoop;

    public GNAdView(Context context, GNAdSize adSize, GNTouchType touchType) {
        super(context);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void startAdLoop() {
        adLoop = true;
    }

    public void stopAdLoop() {
        adLoop = false;
    }

    public void clearAdView() {
        adLoop = false;
        removeAllViews();
    }
}
