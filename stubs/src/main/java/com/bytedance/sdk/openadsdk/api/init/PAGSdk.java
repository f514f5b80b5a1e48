/*
 * Stand-in (stubs/) for the Pangle SDK class of the same name (com.pangle.global:pag-sdk, not served);
 * not rebuilt: a plain stand-in.
 */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public final class PAGSdk {
    private PAGSdk() {
    }

    /** Nothing to start here: the callback hears at once that the SDK is ready. */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        callback.success();
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }
}
