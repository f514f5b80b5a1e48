package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The night's tracking started from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseTopActivityTest {

    @Test
    public void theTrackingButtonStartsTrackingAndShowsTheTrackingScreen() throws Exception {
        Nights.freshDatabase();
        Application app = RuntimeEnvironment.getApplication();
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        long before = System.currentTimeMillis();

        Nights.click(activity.findViewById(R.id.tracking));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
        assertTrue(app.createDeviceProtectedStorageContext().getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE)
                .getLong("tracking_start_date", 0) >= before);
        Intent screen = shadowOf(app).getNextStartedActivity();
        while (screen != null && !AlarmAlertFullScreen.class.getName().equals(screen.getComponent().getClassName())) {
            screen = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(screen);
    }
}
