/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in with only what the built SDK files and the app call.
 */
package jp.co.privonia.sdk.ads.nativead;

/** A native ad as the SDK hands it out; the stand-in request never loads one. */
public class GNNativeAd {
    public String title;
    public String description;
    public String icon_url;

    public void onTrackingImpression() {
    }

    public void onTrackingClick() {
    }
}
