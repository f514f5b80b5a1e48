package jp.co.evrerio.sleep.soundlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Gift sounds: after seven steps the next gift can be claimed. */
@RunWith(RobolectricTestRunner.class)
public class SoundGiftInfoFragmentTest {

    /** Claiming gives the first gift, starts the next seven steps and opens the library at it. */
    @Test
    public void claimedGiftIsGivenAndShownInTheLibrary() {
        Application context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        SoundLibraryUtil.Companion.setSoundGiftProgressCount(context, 7);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.alarm_setting);
        AppCompatActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SoundGiftInfoFragment()).commitNow();

        host.findViewById(R.id.dlButton).performClick();

        assertTrue(new GrowthHackDatabase(context).getPresentList(OriginalSoundData.SoundType.ALARM).contains("a006.mp4"));
        assertEquals(1, SoundLibraryUtil.Companion.getSoundGiftReceivedCount(context));
        assertEquals(0, SoundLibraryUtil.Companion.getSoundGiftProgressCount(context));
        Intent library = shadowOf(host).getNextStartedActivity();
        assertEquals(SoundLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("SoundGiftInfoFragment", library.getStringExtra("from"));
        assertEquals("a006.mp4", library.getStringExtra("file"));
        assertEquals("ALARM", library.getStringExtra("type"));
    }
}
