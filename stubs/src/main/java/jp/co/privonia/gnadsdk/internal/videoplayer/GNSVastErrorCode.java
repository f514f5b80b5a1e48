/*
 * Stand-in (stubs/) for a class missing from the bundled privonia ad SDK (jp.co.privonia, no artifact);
 * not rebuilt: a plain stand-in with only what the built SDK files and the app call.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

/** Maps the SDK's video error codes to VAST error codes; codes it does not know become 900 (undefined error). */
public final class GNSVastErrorCode {
    private GNSVastErrorCode() {
    }

    public static int getVastErrorCode(int errorCode) {
        return errorCode >= 100 && errorCode < 1000 ? errorCode : 900;
    }
}
