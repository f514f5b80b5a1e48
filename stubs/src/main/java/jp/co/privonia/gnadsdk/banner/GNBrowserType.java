/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in with only what the built SDK files and the app call.
 */
package jp.co.privonia.gnadsdk.banner;

/** Where a banner's click opens: the id the ad server sends (0 external browser, 1 in-app browser). */
public enum GNBrowserType {
    EXTERNAL, INTERNAL;

    public static GNBrowserType fromId(int id) {
        return id == 1 ? INTERNAL : EXTERNAL;
    }
}
