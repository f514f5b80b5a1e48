/*
 * Implements callback f for one MBTempContainer, forwarding each a() call to that container
 * through access$65300.
 */
package com.mbridge.msdk.video.bt.module;

import com.mbridge.msdk.video.dynview.e.f;

final class MBTempContainer$5 implements f {
    final MBTempContainer container;

    MBTempContainer$5(MBTempContainer container) {
        this.container = container;
    }

    @Override // com.mbridge.msdk.video.dynview.e.f
    public final void a() {
        MBTempContainer.access$65300(this.container);
    }
}
