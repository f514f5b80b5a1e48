/*
 * Checks claiming a sound gift: gift progress is set to 7 before TopActivity starts, and pressing
 * dlButton must record a006.mp4 as an ALARM present. It must also move the received count to 1,
 * reset the progress to 0, and start SoundLibraryActivity with extras naming the gift. That
 * library is then built from the intent, and its list fragment must hold the gift flagged as a
 * present. The server rule from AppStart wraps the class.
 */
package jp.co.evrerio.sleep.soundlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gift sounds: after seven steps the next gift can be claimed. */
@RunWith(RobolectricTestRunner.class)
public class SoundGiftInfoFragmentTest {

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    /** The start offers the ready gift; claiming gives it, starts the next seven steps and opens the library at it. */
    @Test
    public void claimedGiftIsGivenAndShownInTheLibrary() {
        Application context = RuntimeEnvironment.getApplication();
        // Fresh install, app setup and guides marked seen all happen before start, so no guide
        // covers the top screen when dlButton is pressed.
        AppStart.freshInstall();
        AppStart.install(context);
        AppStart.guidesSeen(context);
        // A progress of 7 means the seven steps are done, so the start screen offers the gift at
        // once.
        SoundLibraryUtil.Companion.setSoundGiftProgressCount(context, 7);
        TopActivity top = AppStart.startAndAgree();

        top.findViewById(R.id.dlButton).performClick();

        assertTrue(new GrowthHackDatabase(context).getPresentList(OriginalSoundData.SoundType.ALARM).contains("a006.mp4"));
        assertEquals(1, SoundLibraryUtil.Companion.getSoundGiftReceivedCount(context));
        assertEquals(0, SoundLibraryUtil.Companion.getSoundGiftProgressCount(context));
        Intent library = shadowOf(top).getNextStartedActivity();
        // Started intents are read in order and skipped until the one for SoundLibraryActivity.
        while (!SoundLibraryActivity.class.getName().equals(library.getComponent().getClassName())) {
            library = shadowOf(top).getNextStartedActivity();
        }
        assertEquals("SoundGiftInfoFragment", library.getStringExtra("from"));
        assertEquals("a006.mp4", library.getStringExtra("file"));
        assertEquals("ALARM", library.getStringExtra("type"));
        // the library's list of the gift's category holds it, as a gift
        SoundLibraryActivity shown = Robolectric.buildActivity(SoundLibraryActivity.class, library).setup().get();
        AppStart.idleFor(() -> shown.getSupportFragmentManager().findFragmentByTag(SoundLibraryListFragment.class.getSimpleName()) != null, 10000);
        Fragment list = shown.getSupportFragmentManager().findFragmentByTag(SoundLibraryListFragment.class.getSimpleName());
        ListView rows = list.requireView().findViewById(R.id.listView);
        boolean listed = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            OriginalSoundData sound = (OriginalSoundData) rows.getAdapter().getItem(i);
            // The row's song id is "a006", without the extension the "file" extra carries; |=
            // keeps any match found, and null items are skipped.
            listed |= sound != null && "a006".equals(sound.getSongId()) && sound.isPresent();
        }
        assertTrue(listed);
    }
}
