package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The night's tracking started from the home screen, its summary ticker and the server's messages. */
@RunWith(RobolectricTestRunner.class)
public class BaseTopActivityTest {

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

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

    @Test
    public void theStartedHomeScreenShowsASummaryItem() throws Exception {
        AppStart.install(RuntimeEnvironment.getApplication());
        TopActivity activity = AppStart.startAndAgree();
        TextView summary = activity.findViewById(R.id.summaryTextView);
        List<String> names = new ArrayList<>();
        for (Field f : R.string.class.getFields()) {
            if (f.getName().startsWith("top_summary_")) names.add(activity.getString(f.getInt(null)) + " ");
        }
        AppStart.idleFor(() -> names.stream().anyMatch(summary.getText().toString()::startsWith), 10000);

        assertTrue(summary.getText().toString(), names.stream().anyMatch(summary.getText().toString()::startsWith));
        assertEquals(activity.getString(R.string.top_summary_category_title_statistics),
                ((TextView) activity.findViewById(R.id.categoryTextView)).getText().toString());
    }

    @Test
    public void theStartStoresTheServersGrowthHackMessages() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        AppStart.startAndAgree();
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(app);
        AppStart.idleFor(() -> pref.getLong("growth_hack_message_last_modified_date_key", 0) > 0, 10000);

        assertTrue(pref.getLong("growth_hack_message_last_modified_date_key", 0) > 0);
        assertEquals("キャンペーン実施中", new GrowthHackDatabase(app).getMessage(GrowthHackDatabase.MessageType.CAMPAIGN));
    }
}
