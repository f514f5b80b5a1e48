/*
 * Checks that MediationPrivacyManager.applyPrivacySettings turns the IAB values stored in the
 * default preferences into each ad network's privacy calls, read back from the messages each
 * network logs (AppStart.logs). It also checks that Companion.createAdRequest puts the consent
 * extras on an AdMob request only when GDPR applies, and that it attaches the APS bundle it is
 * handed. setUp clears the log first, so the networks' own setup at application start does not mix
 * into the checks.
 */
package com.example.yourapp;

import static jp.co.evrerio.sleep.AppStart.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The consent answer (IAB values in the default preferences) reaches every network and each ad request. */
@RunWith(RobolectricTestRunner.class)
public class MediationPrivacyManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the application's start already set up the networks: only what the calls below log counts
        ShadowLog.clear();
    }

    /**
     * The values are committed synchronously, so they are stored before applyPrivacySettings reads
     * them.
     */
    @Test
    public void gdprAndUsPrivacyAnswersAreAppliedToEachNetwork() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA")
                .putString("IABTCF_PurposeConsents", "10")
                .putString("IABUSPrivacy_String", "1YYN")
                .commit();

        new MediationPrivacyManager(context).applyPrivacySettings();

        // AppLovin receives both answers and is muted as well.
        assertEquals(List.of("has user consent=true", "do not sell=true"), logs("AppLovin"));
        assertTrue(AppLovinSdk.getInstance(context).getSettings().isMuted());
        // The US answer reaches Unity as privacy.consent=false and Vungle as CCPA status=false,
        // while AppLovin and Pangle log it as do not sell.
        assertEquals(List.of("metadata {gdpr.consent=true}", "metadata {privacy.consent=false}"), logs("UnityAds"));
        assertEquals(List.of("GDPR consent=1", "do not sell=1"), logs("Pangle"));
        assertEquals(List.of("GDPR status=true message version=1.0.0", "CCPA status=false"), logs("Vungle"));
        // purpose 2 (index 1) has no consent, so APS may not use the location
        assertEquals(List.of("use geo location=false", "MRAID policy=CUSTOM"), logs("APS"));
        assertEquals(List.of("US privacy=1YYN"), logs("DTExchange"));
        assertEquals(List.of("privacy hasUserConsent=true isAgeRestrictedUser=false isDoNotSell=true"), logs("Moloco"));
        assertEquals(List.of("consent status=1", "do not track status=true"), logs("Mintegral"));

        // Bundle does not override equals, so the last assert checks that this very bundle is
        // attached, not a copy.
        Bundle aps = new Bundle();
        AdRequest request = MediationPrivacyManager.Companion.createAdRequest(context, aps);
        // The AdMob extras carry gdpr 1 and the stored TC and US privacy strings unchanged.
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals(1, extras.getInt("gdpr"));
        assertEquals("CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA", extras.getString("consent_string"));
        assertEquals("1YYN", extras.getString("us_privacy"));
        assertEquals(aps, request.getCustomEventExtrasBundle(APSAdMobCustomInterstitialEvent.class));
    }

    /**
     * Robolectric gives each test a new application, so no IAB values are stored here.
     */
    @Test
    public void withoutRegulationOnlyDefaultsAreSetAndRequestsCarryNoPrivacyExtras() {
        new MediationPrivacyManager(context).applyPrivacySettings();

        // With nothing stored, AppLovin, Unity and Vungle get no privacy calls at all.
        assertEquals(List.of(), logs("AppLovin"));
        assertEquals(List.of(), logs("UnityAds"));
        assertEquals(List.of(), logs("Vungle"));
        // APS and Moloco are still set up, with location allowed and do not sell false.
        assertEquals(List.of("use geo location=true", "MRAID policy=CUSTOM"), logs("APS"));
        assertEquals(List.of("privacy hasUserConsent=true isAgeRestrictedUser=false isDoNotSell=false"), logs("Moloco"));
        // A null APS bundle is accepted, and the request carries no AdMob privacy extras.
        assertNull(MediationPrivacyManager.Companion.createAdRequest(context, null).getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
