/*
 * Checks the lull sound settings screen: the on switch needs a non-empty playlist, the volume and
 * auto-stop choice are stored, and the playlist row opens the sound library. Each test resets the
 * app and builds a fresh screen through open. Stored values are read from the
 * "alarm_common_preference" store through common().
 */
package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryActivity;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lull sound settings. */
@RunWith(RobolectricTestRunner.class)
public class InducingSoundSettingActivityTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
    }

    private SharedPreferences common() {
        return CommonUtil.getSharedPreferences(context, "alarm_common_preference");
    }

    private InducingSoundSettingActivity open() {
        return Robolectric.buildActivity(InducingSoundSettingActivity.class).setup().get();
    }

    /** The lull sound can be switched on only with sounds in its playlist. */
    @Test
    public void onNeedsAPlaylist() {
        InducingSoundSettingActivity activity = open();
        CompoundButton onOff = activity.findViewById(R.id.switch_a);

        // With the playlist still empty, switching on is undone at once and a toast shows the
        // error text.
        onOff.setChecked(true);
        assertFalse(onOff.isChecked());
        assertEquals(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_error), ShadowToast.getTextOfLatestToast());

        // A single sound in the playlist is enough for the second attempt to be stored as on.
        new SleepDataDatabase(context).insertPlayList("assets:sleep/s001.mp4");
        onOff.setChecked(true);
        assertTrue(common().getBoolean(context.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false));
    }

    /** The volume and the auto-stop time are stored as they are set. */
    @Test
    public void volumeAndAutoStopAreStored() {
        InducingSoundSettingActivity activity = open();

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(7);
        // After the plus tap the volume must still read "7", stored as text, and the auto-stop key
        // must hold a value from the entry values array.
        activity.findViewById(R.id.plus).performClick();

        assertEquals("7", common().getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_volume_key), null));
        String[] values = context.getResources().getStringArray(R.array.setting_tracking_sleep_inducing_sound_auto_stop_Enty_values_array);
        // Any value in the array passes, and a missing key fails because null is not among them.
        assertTrue(java.util.Arrays.asList(values).contains(
                common().getString(context.getString(R.string.setting_tracking_sleep_inducing_sound_auto_stop_key), null)));
    }

    /** The playlist row opens the library's playlist screen. */
    @Test
    public void playlistOpensTheLibrary() {
        InducingSoundSettingActivity activity = open();
        activity.findViewById(R.id.inducingSoundResLayout).performClick();

        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundLibraryActivity.class.getName(), library.getComponent().getClassName());
        // Only the caller name is checked; the library is told who opened it through "from".
        assertEquals("InducingSoundSettingActivity", library.getStringExtra("from"));
    }
}
