/*
 * Stand-in for a class missing from the bundled privonia ad SDK (no artifact); it is compiled with the app
 * (stubs/src/app/java) because it names the SDK's own GNSException. Not rebuilt: a plain stand-in.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import jp.co.privonia.gnadsdk.common.GNSException;

public interface GNSTrackingRequestListener {
    void onLoadSuccess();

    void onLoadFailed(GNSException exception);
}
