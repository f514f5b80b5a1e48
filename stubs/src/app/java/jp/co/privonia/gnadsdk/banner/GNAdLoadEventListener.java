/*
 * Stand-in for a class missing from the bundled privonia ad SDK (no artifact); it is compiled with the app
 * (stubs/src/app/java) because it names the SDK's own GNBanner. Not rebuilt: a plain stand-in.
 */
package jp.co.privonia.gnadsdk.banner;

import java.util.ArrayList;

interface GNAdLoadEventListener {
    void loadFinished(ArrayList<GNBanner> banners);

    void loadFailed();
}
