/*
 * Stand-in (stubs/) for the Prebid Mobile SDK class of the same name (org.prebid:prebid-mobile-sdk, not served);
 * not rebuilt: a plain stand-in whose demand fetches find no bids.
 */
package org.prebid.mobile;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
