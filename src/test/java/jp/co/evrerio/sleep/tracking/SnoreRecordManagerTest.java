package jp.co.evrerio.sleep.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;

import java.io.File;
import java.util.List;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.util.jsonbean.Snore;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Snore recording from the microphone (ShadowAudioRecord): counts, clips and the night's summary. */
@RunWith(RobolectricTestRunner.class)
public class SnoreRecordManagerTest {

    /** 32 kHz: snores (150 Hz) and the breaths between them (290 Hz), 0.384 s each, without end. */
    private static final class Snoring implements ShadowAudioRecord.AudioRecordSource {
        private long sample;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, sample++) {
                double hz = (sample / 12288) % 2 == 0 ? 150 : 290;
                audioData[offsetInShorts + i] = (short) (1000 * Math.cos(2 * Math.PI * hz * sample / 32000));
            }
            return sizeInShorts;
        }
    }

    /**
     * The night started 35 s ago, so its first minute ends after 25 s of snoring: the minute's
     * snores are counted, its sound is kept as a clip and the summary counts it as loud snoring.
     */
    @Test
    public void aMinuteOfSnoringIsCountedKeptAsAClipAndSummedUp() throws Exception {
        AppStart.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        ShadowAudioRecord.setSource(new Snoring());

        SnoreRecordManager manager = new SnoreRecordManager(app);
        manager.startRecord(System.currentTimeMillis() - 35000);
        AudioRecord mic = null;
        // the periodic notification of each full buffer (4096 samples: 128 ms), set after the recorder
        AudioRecord.OnRecordPositionUpdateListener buffers = null;
        for (int i = 0; i < 200 && buffers == null; i++) {
            Thread.sleep(50);
            mic = ReflectionHelpers.getField(manager, "mAudioRecord");
            buffers = mic == null ? null : ReflectionHelpers.getField(mic, "mPositionListener");
        }
        assertNotNull(buffers);
        long end = System.currentTimeMillis() + 40000;
        while (app.createDeviceProtectedStorageContext().getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE)
                .getInt("tracking_data_snore_start_index", 0) < 60 && System.currentTimeMillis() < end) {
            buffers.onPeriodicNotification(mic);
            Thread.sleep(128);
        }
        Snore snore = manager.endSleepDataRecord();

        assertEquals(1, snore.snore_count_array.size());
        int count = snore.snore_count_array.get(0);
        assertTrue("count " + count, count >= 4);
        assertEquals(60000, snore.big_volume_time);
        assertTrue(snore.existRecordedSnoreData);
        List<SnoreData> clips = new SleepDataDatabase(app).getSnoreFileRecordFromId(-1);
        assertEquals(1, clips.size());
        assertEquals(count, clips.get(0).snoreCount);
        assertTrue(new File(new File(app.getFilesDir(), "snoer"), clips.get(0).path).length() > 0);
    }
}
