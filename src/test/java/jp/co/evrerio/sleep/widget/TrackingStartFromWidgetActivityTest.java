/*
 * Launches the widget start screen the way a widget tap does, with kick_dialog set to
 * tracking_start. It checks everything that one launch must cause: the tracking service starts,
 * the start time is saved, the start toast shows, the top screen opens and the start screen
 * finishes.
 */
package jp.co.evrerio.sleep.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.tracking.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "Good night" on a widget: the start screen starts the night's tracking and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class TrackingStartFromWidgetActivityTest {

    @Test
    public void goodNightFromAWidgetStartsTracking() {
        AppStart.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        // The microphone permission is granted before the launch, so the start is expected to go
        // through without asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The time is taken before the launch so the saved start time can be bounded on both
        // sides.
        long before = System.currentTimeMillis();

        Intent tap = new Intent(app, TrackingStartFromWidgetActivity.class).putExtra("kick_dialog", "tracking_start");
        TrackingStartFromWidgetActivity start = Robolectric.buildActivity(TrackingStartFromWidgetActivity.class, tap).setup().get();
        // Idling the main looper lets the work the screen posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
        // The start time is read from device-protected storage; a missing value reads as 0 and
        // fails the range check.
        long started = app.createDeviceProtectedStorageContext().getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE)
                .getLong("tracking_start_date", 0);
        assertTrue(started >= before && started <= System.currentTimeMillis());
        assertEquals(app.getString(R.string.toast_tracking_start_msg), ShadowToast.getTextOfLatestToast());
        // The top screen is matched by its class name as a string.
        assertEquals("jp.co.evrerio.sleep.pokemedi.top.TopActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
