/*
 * Checks TrackingData in two ways: that a Gson round trip through JSON text keeps the report's
 * fields, and how sleep time and sleep efficiency are derived once the time taken to fall asleep
 * is known. Each test builds its own object, so the tests share no state.
 */
package jp.co.evrerio.sleep.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;

public class TrackingDataTest {

    /** SyncService sends and reads reports as JSON (Gson) in this shape. */
    @Test
    public void gsonCopyKeepsTheReport() {
        TrackingData data = new TrackingData();
        data.setId(3);
        data.setStartDate(1000L);
        data.setEndDate(9000L);
        data.report_id = "r-9";
        data.sleep_memo = Arrays.asList("coffee");
        data.setAccelerometerValuesList(Arrays.asList((short) 1, (short) 2));

        // The copy passes through JSON text and back, so only fields Gson writes survive it;
        // alarm_time is never set and so stays null.
        TrackingData copy = new Gson().fromJson(new Gson().toJson(data), TrackingData.class);

        assertEquals(9000L, copy.getEndDate());
        assertEquals("r-9", copy.report_id);
        assertEquals(Arrays.asList("coffee"), copy.sleep_memo);
        assertEquals(Arrays.asList((short) 1, (short) 2), copy.getAccelerometerValuesList());
        assertNull(copy.alarm_time);
    }

    @Test
    public void sleepTimeStartsWhenFallingAsleepIsKnown() {
        TrackingData data = new TrackingData();
        data.setStartDate(0L);
        data.setEndDate(8 * 3600000L);
        // With no falling-asleep duration set, the sleep time is -1 and the efficiency 0, even
        // though the 8-h span is known.
        assertEquals(-1L, data.getSleepTime());
        assertEquals(0f, data.getSleepEfficiency(), 0f);

        data.fallingAsleepDuration = 3600000L;
        data.realArousalCount = 60;
        // The 8-h span minus the 1 h taken to fall asleep leaves 7 h.
        assertEquals(7 * 3600000L, data.getSleepTime());
        assertEquals(75f, data.getSleepEfficiency(), 0.01f);
    }
}
