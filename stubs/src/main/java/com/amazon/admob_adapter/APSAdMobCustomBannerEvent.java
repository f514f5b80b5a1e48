/*
 * Stand-in (stubs/) for the Amazon Publisher Services AdMob adapter class of the same name
 * (com.amazon.android:aps-admob-adapter, not served); the app names it only as the key of its custom-event extras.
 */
package com.amazon.admob_adapter;

public final class APSAdMobCustomBannerEvent {
}
