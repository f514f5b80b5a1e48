/*
 * Opens the in-app browser screen with a help page address built from the app's API and help URL
 * resources, and checks that the screen's web view was asked to load exactly that address.
 */
package jp.co.evrerio.sleep.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import jp.co.evrerio.deepsleep.pokemedi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser the support chat's help links open. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensTheGivenPage() {
        // The address joins the two string resources and then adds detail.html.
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_url)
                + RuntimeEnvironment.getApplication().getString(R.string.help_url) + "detail.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        // The check is made on the view with id webView1, using the address it was last told to
        // load.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
