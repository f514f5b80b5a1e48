/*
 * Feeds a night of Sleep API classify events into the app database and runs
 * SleepClassifyEventEntity's getReport over their window, then checks that exactly one
 * auto-recorded night was stored with the span of the asleep events, and that one notification was
 * posted. Auto sleep recording is first switched on in device-protected preferences, and suspend
 * calls are driven from Java with runBlocking.
 */
package jp.co.evrerio.sleep.sleepapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.sleepapi.db.SleepClassifyEventEntity;
import jp.co.evrerio.sleep.tracking.TrackingData;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Sleep API's classify events of a night (stored by SleepReceiver) become an automatically recorded night. */
@RunWith(RobolectricTestRunner.class)
public class SleepReportTest {

    @Test
    public void aNightOfSleepEventsIsRecordedAutomatically() throws Exception {
        AppStart.freshInstall();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The switch lives in device-protected storage under "alarm_common_preference"; commit()
        // writes synchronously, so the setting is in place before getReport reads it.
        app.createDeviceProtectedStorageContext().getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.setting_common_allow_auto_sleep_record_key), true).commit();
        // The window runs from 10 hours ago to 1 hour ago, 9 hours in all.
        long start = System.currentTimeMillis() - 10 * 3600000L;
        long end = start + 9 * 3600000L;
        // one event every 10 minutes: awake for an hour, asleep (confident, moving a little) for six, awake again
        List<SleepClassifyEventEntity> events = new ArrayList<>();
        // t runs from start up to but not including end in 10-minute steps, giving 54 events;
        // those from start + 1 h up to and including start + 7 h are asleep, which is 37 events.
        for (long t = start; t < end; t += 600000L) {
            boolean asleep = t >= start + 3600000L && t <= start + 7 * 3600000L;
            events.add(new SleepClassifyEventEntity(t, asleep ? 80 : 5, asleep ? 2 : 6, 1));
        }
        // runBlocking lets the suspending DAO insert be called from Java; the lambda hands its
        // continuation on as the last argument.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> app.database.sleepClassifyEventDao().insertAll(events, cont));

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> SleepClassifyEventEntity.Companion.getReport(app, start, end, cont));

        // Range 0 to Long.MAX_VALUE reads back every stored night.
        List<TrackingData> nights = new SleepDataDatabase(app).getTrackingDataListRenge(0, Long.MAX_VALUE, true, false);
        assertEquals(1, nights.size());
        assertTrue(nights.get(0).auto_record);
        // Start and end are the first and last asleep events, start + 1 h and start + 7 h; the end
        // counts because the asleep test uses <=.
        assertEquals(start + 3600000L, nights.get(0).getStartDate());
        assertEquals(start + 7 * 3600000L, nights.get(0).getEndDate());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
