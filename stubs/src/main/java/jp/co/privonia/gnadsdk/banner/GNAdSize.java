/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in with only what the built SDK files and the app call.
 */
package jp.co.privonia.gnadsdk.banner;

public enum GNAdSize {
    W320H50(320, 50);

    public final int w;
    public final int h;

    GNAdSize(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
