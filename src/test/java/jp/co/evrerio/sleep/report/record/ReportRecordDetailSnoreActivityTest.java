package jp.co.evrerio.sleep.report.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ringdroid.WaveformView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.Snore;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A night's recorded snores without premium: the waveform shows, the player's controls ask for premium. */
@RunWith(RobolectricTestRunner.class)
public class ReportRecordDetailSnoreActivityTest {

    private SleepDataDatabase db;
    private TrackingData night;
    private ReportRecordDetailSnoreActivity snore;

    /** A one-second 16-bit mono wav of a rising tone, where the app keeps its clips (files/snoer). */
    private static void writeClip(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "snoer");
        dir.mkdirs();
        int rate = 8000;
        ByteBuffer data = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate; i++) {
            data.putShort((short) (Math.sin(i / 4.0) * i * 3));
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(rate * 2);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.write(head.array());
            out.write(data.array());
        }
    }

    @Before
    public void setUp() throws Exception {
        db = Nights.freshDatabase();
        night = Nights.night(0, 1);
        SnoreData clip = new SnoreData();
        clip.path = "clip.wav";
        clip.start_date = night.getStartDate() + Nights.HOUR;
        clip.end_date = clip.start_date + 1000;
        clip.amplitude = 0.5;
        writeClip(clip.path);
        db.insertSnoreRecordSoundTable(clip, -1);
        night.snore = new Snore();
        night.snore.is_recording = 1;
        night.snore.snore_value_array = new ArrayList<>();
        for (int minute = 0; minute < 7 * 60; minute++) {
            night.snore.snore_value_array.add((short) (minute % 60 == 0 ? 2000 : 300));
        }
        Nights.store(db, night);

        Intent intent = new Intent().putExtra(ReportRecordDetailActivity.TRACKINGDATA_ID_KEY, night.getId());
        snore = Robolectric.buildActivity(ReportRecordDetailSnoreActivity.class, intent).setup().get();
        Nights.settle();
    }

    private void assertPremiumAsked() {
        assertNotNull(snore.getSupportFragmentManager().findFragmentByTag(DialogUtil.LockPremiumPromotionFragment.class.getName()));
    }

    @Test
    public void theClipsWaveformShowsAndPlayingAsksForPremium() throws Exception {
        assertTrue(((WaveformView) snore.findViewById(R.id.waveform)).maxPos() > 0);
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_play));
        assertPremiumAsked();
    }

    @Test
    public void aFavouriteClipAsksForPremium() throws Exception {
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_star));
        assertPremiumAsked();
        assertEquals(0, db.getFavoriteCount());
    }

    @Test
    public void theDriveUploadAsksForPremium() throws Exception {
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_export));
        assertPremiumAsked();
        assertEquals(null, snore.getSupportFragmentManager().findFragmentByTag(
                ReportRecordDetailSnoreActivity.UploadDriveDialogFragment.class.getName()));
    }
}
