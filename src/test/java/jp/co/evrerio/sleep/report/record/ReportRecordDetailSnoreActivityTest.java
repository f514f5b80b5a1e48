/*
 * Robolectric tests of the snore-recording screen for one stored night, first as a free user and
 * then with premium bought. setUp writes a one-second WAV clip into the app's files, records it,
 * gives the night a per-minute snore series, stores the night and opens the activity with that
 * night's id. The free-user tests click play, star and export and each expects the premium
 * promotion dialog. The premium tests go through openWithPremium, which fakes the player's media
 * info, buys premium and builds a new activity from the same intent. Purchases are cleared after
 * every test.
 */
package jp.co.evrerio.sleep.report.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;

import com.ringdroid.WaveformView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.Snore;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import jp.co.evrerio.sleep.AppStart;

/** A night's recorded snores: the waveform shows, the player's controls ask for premium, which a purchase opens. */
@RunWith(RobolectricTestRunner.class)
public class ReportRecordDetailSnoreActivityTest {

    private SleepDataDatabase db;
    private TrackingData night;
    private ReportRecordDetailSnoreActivity snore;
    /**
     * Kept so openWithPremium can build the second activity for the same night.
     */
    private Intent intent;

    /**
     * As a ClassRule, the server is started once before the first test and stopped after the last,
     * and all tests share it.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @After
    public void clearStore() {
        // openWithPremium buys premium, so clearing purchases here keeps each free-user test free
        // whatever ran before it.
        BillingClient.clearPurchases();
    }

    /** A one-second 16-bit mono wav of a rising tone, where the app keeps its clips (files/snoer). */
    private static void writeClip(String name) throws Exception {
        // mkdirs does nothing when the folder already exists, so the drive test can call writeClip
        // a second time.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "snoer");
        dir.mkdirs();
        int rate = 8000;
        // 8000 samples at 2 bytes each make 16000 bytes, one second of audio. WAV stores its
        // numbers little-endian.
        ByteBuffer data = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate; i++) {
            // The amplitude grows with i, so the waveform is not flat. The last sample peaks near
            // sin·7999·3 ≈ 23997, which is under Short.MAX_VALUE (32767), so the cast never wraps.
            data.putShort((short) (Math.sin(i / 4.0) * i * 3));
        }
        // This is the canonical 44-byte PCM header: RIFF size 36 + 16000 = 16036, a 16-byte fmt
        // chunk, format 1 (PCM), 1 channel, 8000 Hz, a byte rate of 8000·2 = 16000, block align 2,
        // 16 bits, then the data size of 16000.
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(rate * 2);
        // The header has to come before the samples. try-with-resources closes the file even if a
        // write fails.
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
        // The clip starts one HOUR into the night and lasts 1000, the same duration that
        // openWithPremium later makes the fake player report.
        clip.start_date = night.getStartDate() + Nights.HOUR;
        clip.end_date = clip.start_date + 1000;
        clip.amplitude = 0.5;
        writeClip(clip.path);
        // The clip is written to disk before its row is inserted, so the file exists when the
        // activity loads the record.
        db.insertSnoreRecordSoundTable(clip, -1);
        night.snore = new Snore();
        night.snore.is_recording = 1;
        night.snore.snore_value_array = new ArrayList<>();
        // This builds 420 entries, one per minute over seven hours. Minutes 0, 60, …, 360 are 2000
        // and the rest are 300. Minute 60, where the clip starts, is one of the loud ones, which
        // is why the visualizer test expects the big-volume colour.
        for (int minute = 0; minute < 7 * 60; minute++) {
            night.snore.snore_value_array.add((short) (minute % 60 == 0 ? 2000 : 300));
        }
        Nights.store(db, night);

        intent = new Intent().putExtra(ReportRecordDetailActivity.TRACKINGDATA_ID_KEY, night.getId());
        // setup() takes the activity through create, start and resume. settle then runs the work
        // that was left pending.
        snore = Robolectric.buildActivity(ReportRecordDetailSnoreActivity.class, intent).setup().get();
        Nights.settle();
    }

    private void assertPremiumAsked() {
        // The promotion dialog is looked up in the activity's fragment manager, under its class
        // name as tag.
        assertNotNull(snore.getSupportFragmentManager().findFragmentByTag(DialogUtil.LockPremiumPromotionFragment.class.getName()));
    }

    @Test
    public void theClipsWaveformShowsAndPlayingAsksForPremium() throws Exception {
        // A positive maxPos shows the waveform was read from the clip file even without premium.
        assertTrue(((WaveformView) snore.findViewById(R.id.waveform)).maxPos() > 0);
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_play));
        assertPremiumAsked();
    }

    @Test
    public void aFavouriteClipAsksForPremium() throws Exception {
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_star));
        assertPremiumAsked();
        // The favourite count stays 0 because the star was refused, not merely delayed.
        assertEquals(0, db.getFavoriteCount());
    }

    @Test
    public void theDriveUploadAsksForPremium() throws Exception {
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_export));
        assertPremiumAsked();
        // The upload dialog never opens, so no sign-in can start.
        assertEquals(null, snore.getSupportFragmentManager().findFragmentByTag(
                ReportRecordDetailSnoreActivity.UploadDriveDialogFragment.class.getName()));
    }

    /** Opens the night's snores again once premium is bought. */
    private void openWithPremium() throws Exception {
        // the clip as the device's player reads it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The first activity was built before the purchase, so premium only takes effect in a new
        // activity. The MediaInfo provider above gives every source a duration of 1000 and a
        // preparation delay of 0.
        Nights.buyPremium();
        snore = Robolectric.buildActivity(ReportRecordDetailSnoreActivity.class, intent).setup().get();
        // The seekbar is taken to show that the player is ready. idleFor waits for it, up to the
        // 5000 limit.
        AppStart.idleFor(() -> snore.findViewById(R.id.report_record_detail_snore_seekbar).getVisibility() == View.VISIBLE, 5000);
    }

    /** The capture sizes a device's Visualizer gives, which Robolectric's leaves out; keeps the last one set up. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * This is static because the activity creates the Visualizer itself, so the test reaches
         * the instance only through this field. It holds the shadow that most recently set a
         * listener.
         */
        static DeviceVisualizer last;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The range is a minimum of 128 and a maximum of 1024.
            return new int[]{128, 1024};
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
            last = this;
            // The call is still passed to ShadowVisualizer so that triggerDataCapture reaches the
            // listener.
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void withPremiumTheClipPlaysWithItsWaveformAndVisualizer() throws Exception {
        openWithPremium();
        assertTrue(((WaveformView) snore.findViewById(R.id.waveform)).maxPos() > 0);

        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_play));
        // The condition is never true, so the full 500 is idled, which lets playback advance the
        // seekbar.
        AppStart.idleFor(() -> false, 500);
        // The play button swapping to the pause drawable shows that playback started.
        assertEquals(R.drawable.selector_controller_pause, Shadows.shadowOf(((ImageView) snore.findViewById(
                R.id.report_record_detail_snore_controller_play)).getDrawable()).getCreatedFromResId());
        assertTrue(((SeekBar) snore.findViewById(R.id.report_record_detail_snore_seekbar)).getProgress() > 0);

        // The system's answer to the audio permission sets the visualizer on the player, coloured as the loud minute.
        snore.onRequestPermissionsResult(ReportRecordDetailSnoreActivity.AUDIO_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        LineBarVisualizer visualizer = snore.findViewById(R.id.visualizer);
        assertEquals(snore.getResources().getColor(R.color.report_record_snore_big_volume), visualizer.color);
        // triggerDataCapture delivers a capture to the activity's listener. A non-null bytes value
        // shows the listener passed it on to the view.
        DeviceVisualizer.last.triggerDataCapture();
        assertNotNull(visualizer.bytes);
    }

    @Test
    public void withPremiumAClipIsMarkedFavourite() throws Exception {
        openWithPremium();
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_star));
        assertEquals(1, db.getFavoriteCount());
    }

    @Test
    public void withPremiumTheDriveUploadSignsInAndSavesTheSelectedClip() throws Exception {
        // The second clip is two HOURs in and linked to the night's id. It exists so that
        // skip_next has somewhere to move.
        SnoreData second = new SnoreData();
        second.path = "clip2.wav";
        second.start_date = night.getStartDate() + 2 * Nights.HOUR;
        second.end_date = second.start_date + 1000;
        second.amplitude = 0.5;
        writeClip(second.path);
        db.insertSnoreRecordSoundTable(second, night.getId());
        openWithPremium();
        // Skipping makes the second clip the selected one, which the export below has to pick up.
        Nights.click(snore.findViewById(R.id.report_record_detail_snore_controller_skip_next));

        // A cancelled sign-in ends the upload quietly.
        Shadows.shadowOf(snore).receiveResult(Nights.askToExport(snore, ReportRecordDetailSnoreActivity.UploadDriveDialogFragment.class),
                Activity.RESULT_CANCELED, null);
        // The cancelled sign-in result is delivered to the intent that askToExport returned.
        Nights.settle();
        assertNull(snore.getSupportFragmentManager().findFragmentByTag(""));

        // A second export runs through sign-in to completion. The name and bytes match clip2, not
        // the first clip, which shows the selected clip is the one saved.
        File saved = Nights.signInAndExport(snore, Nights.askToExport(snore, ReportRecordDetailSnoreActivity.UploadDriveDialogFragment.class));
        assertEquals("clip2.wav", saved.getName());
        assertArrayEquals(Files.readAllBytes(new File(snore.getFilesDir(), "snoer/clip2.wav").toPath()), Files.readAllBytes(saved.toPath()));
    }
}
