/*
 * Checks the automatic sleep recording settings screen: its on/off switch, the start time picked
 * in a dialog, and the limit on how long the recording range may be. setUp resets the app, grants
 * ACTIVITY_RECOGNITION before the screen starts and builds it through setup(). Stored values are
 * read from the "alarm_common_preference" store through common().
 */
package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AutoRecordSettingsActivityTest {

    private Application context;
    private AutoRecordSettingsActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        shadowOf(context).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        activity = Robolectric.buildActivity(AutoRecordSettingsActivity.class).setup().get();
    }

    private SharedPreferences common() {
        return CommonUtil.getSharedPreferences(context, "alarm_common_preference");
    }

    /** Switching automatic recording off is stored at once; the switch waits for the sleep service's answer. */
    @Test
    public void switchOffIsStoredAndWaitsForTheSleepService() {
        android.widget.CompoundButton toggle = activity.findViewById(R.id.autoRecordSwitch);
        // The switch is expected on at start, with the permission granted in setUp.
        assertTrue(toggle.isChecked());

        // Waits past the tap guard, so the switch change below is not dropped as a repeated tap.
        afterTapPause();
        toggle.setChecked(false);

        // The default is true, so only a stored false passes; a missing key fails.
        assertFalse(common().getBoolean(context.getString(R.string.setting_common_allow_auto_sleep_record_key), true));
        // no second request while the first is pending
        assertFalse(toggle.isEnabled());
    }

    /** The start picked in its dialog becomes the stored start of the range. */
    @Test
    public void startTimePickedIsStored() {
        activity.findViewById(R.id.autoSleepStartDateLayout).performClick();
        // Idling runs the fragment transaction, so the dialog can be found by its simple class
        // name as tag.
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AutoRecordSettingsActivity.TimePickerDialogFragment.class.getSimpleName());
        android.widget.TimePicker time = picker.getDialog().findViewById(R.id.timePicker);
        time.setHour(23);
        time.setMinute(30);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again lets the positive button's handler finish before the stored value and label
        // are read.
        ShadowLooper.idleMainLooper();

        // Stored zero-padded as hours:minutes, so 23 and 30 give "23:30", the same text the row
        // shows.
        assertEquals("23:30", common().getString("auto_sleep_time_range_start_time_key", null));
        assertEquals("23:30", ((TextView) activity.findViewById(R.id.startDateValue)).getText().toString());
    }

    /** A range over 10 hours is refused; a start after the end counts from the day before. */
    @Test
    public void rangeLongerThanTenHoursIsRefused() {
        // Slot 0 is the start, as the key read shows; 20:00 is refused, so the stored start stays
        // "00:00", which is also the default if none is stored.
        activity.setTime(0, "20:00");
        assertEquals("00:00", common().getString("auto_sleep_time_range_start_time_key", "00:00"));

        // 22:00 is accepted while 20:00 was not, so with the 10-hour limit the stored end lies
        // after 06:00 and no later than 08:00 of the next day.
        activity.setTime(0, "22:00");
        assertEquals("22:00", common().getString("auto_sleep_time_range_start_time_key", null));
    }

    /** Taps closer than 300 ms apart count once (CommonUtil.oneClickEvent, on the wall clock). */
    private static void afterTapPause() {
        ShadowLooper.idleMainLooper();
        try {
            // A real sleep is needed because the tap guard reads the wall clock, which idling the
            // paused looper does not move; 310 ms clears 300 ms with a margin.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test rather than letting the next tap arrive too
            // early.
            throw new AssertionError(e);
        }
    }
}
