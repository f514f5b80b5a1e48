/*
 * Robolectric test that the free-trial offer appears at the end of the tutorial only the first
 * time. Skipping the first tutorial shows PremiumFirstTimeFreeFragment, and skipping that fragment
 * sets the "introduction_disp2" preference. A second tutorial then finishes straight away when
 * skipped.
 */
package jp.co.evrerio.sleep;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;

/** The tutorial ends with the first free-trial offer, once. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        AppStart.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFreeTrialIsOfferedAtTheEndOfTheFirstTutorialOnly() {
        AppStart.startAndAgree();
        TutorialActivity first = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        FragmentManager fm = first.getSupportFragmentManager();

        // Skipping jumps to the end of the tutorial, where the offer fragment is added.
        first.findViewById(R.id.skip_button).performClick();
        AppStart.idleFor(() -> fm.findFragmentByTag(PremiumFirstTimeFreeFragment.class.getName()) != null, 5000);
        assertNotNull(fm.findFragmentByTag(PremiumFirstTimeFreeFragment.class.getName()));
        // The condition never holds, so this idles the full 400 ms before tapping the fragment's
        // skip button.
        AppStart.idleFor(() -> false, 400);
        fm.findFragmentByTag(PremiumFirstTimeFreeFragment.class.getName()).getView().findViewById(R.id.skip_button).performClick();
        // This flag records that the offer has been seen.
        assertTrue(CommonUtil.getDefaultSharedPreferences(first).getBoolean("introduction_disp2", false));

        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        AppStart.idleFor(() -> false, 400);
        again.findViewById(R.id.skip_button).performClick();
        // With the flag set, skipping finishes the tutorial without showing the offer again.
        assertTrue(again.isFinishing());
    }
}
