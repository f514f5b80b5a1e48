/*
 * Checks that the report output screen writes the sleep report as a PDF file and shares it. The
 * test resets the app, mounts external storage and starts the screen, then taps the output button
 * once. The started chooser must wrap an ACTION_SEND of application/pdf that grants read access to
 * the shared URI. The file in the cache is then read and checked for the PDF header, a DCTDecode
 * image stream and the end marker.
 */
package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

// The report is drawn with real font metrics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SleepReportOutputActivityTest {

    /** Output makes the report and shares it as the PDF it wrote to cache/share_image/report.pdf. */
    @Test
    public void outputSharesTheReportItWrote() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SleepReportOutputActivity activity = Robolectric.buildActivity(SleepReportOutputActivity.class).setup().get();

        activity.findViewById(R.id.outputButton).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The read grant lets the receiving app open the content URI of the file.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must end in report.pdf, the same name read from the cache below.
        assertEquals("report.pdf", shared.getLastPathSegment());
        File report = new File(new File(context.getCacheDir(), "share_image"), "report.pdf");
        byte[] pdf = java.nio.file.Files.readAllBytes(report.toPath());
        String text = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        // DCTDecode is the PDF filter for JPEG data, so the page image is embedded as a JPEG.
        assertTrue(text.contains("/Filter /DCTDecode"));
        // the JPEG of the report (its start-of-image marker) is inside
        assertTrue(text.contains("stream\n\u00ff\u00d8"));
        // trim drops the whitespace after %%EOF, so a trailing newline still passes.
        assertTrue(text.trim().endsWith("%%EOF"));
    }
}
