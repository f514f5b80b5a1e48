/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in with only what the built SDK files and the app call.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

public interface GNAdCustomEventBanner {
    void requestBannerAd(Context appContext, GNAdCustomEventBannerListener listener, String activityPackage,
            String parameter, GNAdSize targetAdSize, Bundle mediationInfo);

    void onDestroy();

    void onPause();

    void onResume();
}
