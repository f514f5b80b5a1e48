/*
 * Runs the app's start through AppStart.startAndAgree, and reads the log tags for what the start
 * passed on: consent state to AppLovin, Vungle and APS, and a request configuration for MobileAds.
 * The second test sets UMP to require privacy options and clicks the matching side-menu entry.
 * Because that status is static, the @After hook puts it back to NOT_REQUIRED, so each test starts
 * with no options required whatever the order.
 */
package jp.co.evrerio.sleep.util;

import static jp.co.evrerio.sleep.AppStart.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;

/**
 * The app's start gathers consent, pushes the privacy answer to each network and starts the ads SDK; when privacy
 * options are required, the side menu offers them and opens their form.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMobileAdsConsentManagerTest {

    /**
     * One server is shared by both tests, and it is started once for the class.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @After
    public void resetPrivacyOptions() {
        // The status is static on UserMessagingPlatform, so without this reset a REQUIRED status
        // would carry into the next test.
        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.NOT_REQUIRED);
    }

    @Test
    public void startGathersConsentAppliesThePrivacySettingsAndInitializesMobileAds() {
        AppStart.install(RuntimeEnvironment.getApplication());
        // the answer a consent form stores (IAB TCF and US privacy strings)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA")
                .putString("IABTCF_PurposeConsents", "11")
                .putString("IABUSPrivacy_String", "1YNN")
                .commit();
        // The log is cleared so that logs() sees only what the start writes.
        ShadowLog.clear();

        // the start's consent dialog comes after finishInit, which follows MobileAds.initialize when ads may be requested
        TopActivity activity = AppStart.startAndAgree();

        assertTrue(GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds());
        // Each network's lines come in the order the start applies them.
        assertEquals(List.of("has user consent=true", "do not sell=false"), logs("AppLovin"));
        assertEquals(List.of("GDPR status=true message version=1.0.0", "CCPA status=true"), logs("Vungle"));
        assertEquals(List.of("use geo location=true", "MRAID policy=CUSTOM"), logs("APS"));
        // A non-null static requestConfiguration shows the SDK was configured during the start.
        assertNotNull(ReflectionHelpers.getStaticField(MobileAds.class, "requestConfiguration"));
        // the consent stand-in requires no privacy options, so the menu offers none
        ListView menu = activity.findViewById(R.id.menuListView);
        // Every entry is checked, so "Privacy Settings" may appear at no position.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            assertFalse("Privacy Settings".equals(menu.getAdapter().getItem(i)));
        }
    }

    @Test
    public void privacySettingsInTheSideMenuOpensThePrivacyOptionsFormWhenRequired() {
        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.REQUIRED);
        AppStart.install(RuntimeEnvironment.getApplication());
        TopActivity activity = AppStart.startAndAgree();
        ListView menu = activity.findViewById(R.id.menuListView);
        // -1 stays if the entry is missing; if it appeared twice, the loop would keep the last
        // position.
        int entry = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Privacy Settings".equals(menu.getAdapter().getItem(i))) {
                entry = i;
            }
        }
        assertTrue(entry >= 0);

        // Clicking the entry opens the privacy options form, which leaves one "UMP" log line.
        menu.performItemClick(null, entry, entry);

        assertEquals(List.of("privacy options form shown"), logs("UMP"));
    }
}
