/*
 * Tests SleepDataDatabase on a fresh database for each test. It stores tracked nights and reads
 * them back, checks the delete flag and the report send queue, lists the seeded and added alarms,
 * and moves snore clips from the night being recorded to the saved night. night() builds each
 * tracked night from a fixed end time in milliseconds, with the start seven hours earlier and the
 * alarm one hour before the end. Nights that must not overlap are placed whole days apart.
 */
package jp.co.evrerio.sleep.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.jsonbean.Snore;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepDataDatabaseTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    /**
     * A fixed end time in milliseconds, so that results do not depend on the clock.
     */
    private static final long NIGHT = 1_700_000_000_000L;

    private SleepDataDatabase db;

    @Before
    public void setUp() throws Exception {
        // Resets the app's static database helper, so rows stored by one test never reach another.
        db = Nights.freshDatabase();
    }

    private static TrackingData night(long end, String... memos) {
        TrackingData data = new TrackingData();
        data.setStartDate(end - 7 * HOUR);
        data.setEndDate(end);
        data.setTrackingStartDate(end - 7 * HOUR);
        data.setTrackingEndDate(end);
        // Three movement values are enough to check that the value list is stored and read back
        // whole.
        data.setAccelerometerValuesList(new ArrayList<>(Arrays.asList((short) 3, (short) 900, (short) 0)));
        data.sleep_memo = new ArrayList<>(Arrays.asList(memos));
        data.alarm_time = end - HOUR;
        return data;
    }

    @Test
    public void nightIsStoredReadUpdatedAndDeleted() {
        int id = db.insertTrackingData(night(NIGHT, "coffee"));
        // The second night lies three days later, outside the one-day range queried below.
        int other = db.insertTrackingData(night(NIGHT + 3 * DAY));

        TrackingData read = db.getTrackingData(id);
        assertEquals(NIGHT, read.getEndDate());
        assertEquals(Arrays.asList("coffee"), read.sleep_memo);
        assertEquals(Long.valueOf(NIGHT - HOUR), read.alarm_time);
        assertEquals(Arrays.asList((short) 3, (short) 900, (short) 0), db.getTrackingDataValue(id));

        // The range runs from an hour before the first night's end to a day after it. That
        // includes only the first night.
        List<TrackingData> range = db.getTrackingDataListRenge(NIGHT - HOUR, NIGHT + DAY, true, true);
        assertEquals(1, range.size());
        assertEquals(id, range.get(0).getId());
        assertEquals(3, range.get(0).getAccelerometerValuesList().size());

        db.ratingTrackingData(id, 5);
        assertEquals(5, db.getTrackingData(id).getSelf_rate());
        assertEquals(1, db.getTrackingDataListBySleepMemo("coffee", -1, false).size());
        // Listing the nights other than those with "coffee" leaves only the memo-less second
        // night.
        assertEquals(other, db.getTrackingDataListOtherThanSleepMemo("coffee", -1, false).get(0).getId());

        db.deleteTrackingData(id);
        assertNull(db.getTrackingData(id));
        // Deleting a night also removes its movement values, so the value list comes back empty
        // rather than null.
        assertTrue(db.getTrackingDataValue(id).isEmpty());
    }

    /** Rows a restore marks deleted stay for the sync but leave every list. */
    @Test
    public void deletedMarkedRowsAreNotListed() {
        int id = db.insertTrackingData(night(NIGHT));
        ContentValues values = new ContentValues();
        values.put("delete_flag", 1);
        // A null where clause flags every tracking row, much as a restore would mark them.
        db.mDb.update("tracking", values, null, null);

        assertNull(db.getTrackingData(id));
        assertTrue(db.getTrackingDataLast().isEmpty());
        assertTrue(db.getMonthlyTrackingDataList(java.util.Calendar.getInstance(), false).isEmpty());
        // A flagged row is still reachable through the deleted-row lookup that the sync uses.
        assertNotNull(db.getDeleteTrackingData(id));
    }

    /** A new night waits in the send queue until the server gives it a report id. */
    @Test
    public void newNightIsSentOnce() {
        int id = db.insertTrackingData(night(NIGHT));
        // The new night is first in the send queue, with its movement values attached for upload.
        TrackingData queued = db.getFirtSendReportData();
        assertEquals(id, queued.getId());
        assertEquals(3, queued.getAccelerometerValuesList().size());

        // Giving the night its report id takes it off the queue. It then stays findable by that
        // id.
        db.popSendReportId(queued, "r-1");

        assertNull(db.getFirtSendReportData());
        assertEquals(0, db.getSendSyncReportDataCount());
        assertEquals(id, db.getTrackingDataFromReportId("r-1").getId());
    }

    @Test
    public void alarmsAreListedNewestPositionFirst() {
        // onCreate seeds 9:00, 8:00, 7:00, 6:00 (off); the list shows the last added first.
        List<Alarm> seeded = db.getAlarmList();
        // The seeded 6:00 alarm is first and 9:00 is last, so the list runs in reverse order of
        // insertion.
        assertEquals(6, seeded.get(0).getTimeOfHour());
        assertEquals(9, seeded.get(3).getTimeOfHour());
        // All seeded alarms are off, so the enabled list starts empty.
        assertTrue(db.getAlarmListEnable().isEmpty());

        Alarm alarm = new Alarm(-1);
        alarm.setActive(true);
        alarm.setTimeOfHour(5);
        alarm.setSpeechClock(true);
        alarm.setDaysOfWeek(new Alarm.DaysOfWeek(0x7f));
        db.insertAlarm(alarm);

        // The new alarm becomes the first entry and keeps its speech-clock setting and coded days.
        Alarm first = db.getAlarmList().get(0);
        assertEquals(alarm.getId(), first.getId());
        assertTrue(first.isSpeechClock());
        assertEquals(0x7f, first.getDaysOfWeek().getCoded());
        assertEquals(1, db.getAlarmListEnable().size());
    }

    private static SnoreData clip(long start, double amplitude) {
        SnoreData clip = new SnoreData();
        // Each clip's path comes from its start time, which keeps paths unique; each clip lasts
        // one minute.
        clip.path = "night/" + start + ".m4a";
        clip.start_date = start;
        clip.end_date = start + 60000;
        clip.amplitude = amplitude;
        return clip;
    }

    /** The clips of the night being recorded go to the saved night; favourites are counted and queued. */
    @Test
    public void snoreClipsFollowTheNightAndFavourites() {
        // An id of -1 holds the clips of the night still being recorded, before any night row
        // exists.
        db.insertSnoreRecordSoundTable(clip(NIGHT - 2 * HOUR, 0.2), -1);
        db.insertSnoreRecordSoundTable(clip(NIGHT - HOUR, 0.5), -1);
        assertEquals(2, db.getSnoreRecordCountFromId(-1));

        TrackingData data = night(NIGHT);
        data.snore = new Snore();
        // Storing a night that has a Snore object moves the pending clips under the new night's
        // id, which empties the -1 group.
        int id = db.insertTrackingData(data);

        assertEquals(0, db.getSnoreRecordCountFromId(-1));
        assertEquals(id, db.getTrackingData(id).snore.id);
        List<SnoreData> clips = db.getSnoreFileRecordFromId(id);
        assertEquals(2, clips.size());

        // Index 1 is the later clip, as the path asserted below shows.
        db.addSnoreDataToFavorite(clips.get(1));
        assertEquals(1, db.getFavoriteCount());
        SnoreData favourite = db.getFavoriteList().get(0);
        assertEquals("night/" + (NIGHT - HOUR) + ".m4a", favourite.path);
        assertNotNull(favourite.favorite_id);
        // Marking a favourite also queues it first for sending.
        assertEquals(favourite.id, db.getFirtSendSnoreData().id);

        // Clears every clip except the favourite and returns the single removed one. The favourite
        // clip stays on file even after it is taken off the list.
        List<SnoreData> deleted = db.deleteSnoreFileRecordExcludeFavorite();
        assertEquals(1, deleted.size());
        db.removeSnoreDataFromFavorite(favourite);
        assertEquals(0, db.getFavoriteCount());
        assertFalse(db.getSnoreFileRecordFromId(id).isEmpty());
    }
}
