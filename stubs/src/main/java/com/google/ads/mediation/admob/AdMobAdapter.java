/*
 * Stand-in (stubs/) for the AdMob network adapter class of the Google Mobile Ads SDK
 * (com.google.android.gms:play-services-ads); the app names it only as the key of its network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
