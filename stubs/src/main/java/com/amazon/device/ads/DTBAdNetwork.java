/*
 * Stand-in (stubs/) for the Amazon Publisher Services SDK class of the same name (com.amazon.android:aps-sdk,
 * not served); not rebuilt: a plain stand-in that bids nothing.
 */
package com.amazon.device.ads;

public enum DTBAdNetwork {
    ADMOB
}
