/*
 * A Robolectric test in which a link with no rdurl value starts an ACTION_VIEW of the ad page,
 * with the user's id, sc, frame and an empty rdurl appended, then finishes the activity.
 */
package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's links: an ad link opens the ad page with the user's id and closes. */
@RunWith(RobolectricTestRunner.class)
public class RewardDummyActivityTest {

    @Test
    public void anAdLinkWithoutAReturnAddressOpensTheAdPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jukusui://ad2?url=https://ads.example/page&frame=3&sc=7"));
        RewardDummyActivity activity = Robolectric.buildActivity(RewardDummyActivity.class, link).setup().get();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The id is followed by sc and frame in the reverse of the link's order, and the empty
        // rdurl closes the query.
        assertTrue(page.getDataString().startsWith("https://ads.example/page?id="));
        assertTrue(page.getDataString().endsWith("&sc=7&frame=3&rdurl="));
        assertTrue(activity.isFinishing());
    }
}
