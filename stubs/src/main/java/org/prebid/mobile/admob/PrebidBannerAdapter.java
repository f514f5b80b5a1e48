/*
 * Stand-in (stubs/) for the Prebid AdMob adapter class of the same name (org.prebid:prebid-mobile-sdk-admob-adapters,
 * not served); the app names it only as the key of its network extras.
 */
package org.prebid.mobile.admob;

public final class PrebidBannerAdapter {
}
