/*
 * Walks the first-run alarm dialog that the top screen opens: a time page, then a weekday page,
 * then a closing message. SERVER is started once for the class. The test resets the app, allows
 * exact alarms, starts BaseTopActivity, sets first_alarm_set_showed_key to false and only then
 * calls showFirstAlarmSet.
 */
package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.top.BaseTopActivity;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;


/** The first-run alarm, shown by the top screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstAlarmSetFragmentTest {

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    /** Time, then weekdays: the alarm is set on for the chosen day and the closing message follows. */
    @Test
    public void firstAlarmIsSetAndTheMessageFollows() {
        Application context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        BaseTopActivity top = Robolectric.buildActivity(BaseTopActivity.class).setup().get();
        // commit writes synchronously, so the flag is in place before showFirstAlarmSet runs.
        CommonUtil.getDefaultSharedPreferences(context).edit().putBoolean("first_alarm_set_showed_key", false).commit();
        top.showFirstAlarmSet();
        // Idling runs the fragment transaction, so the dialog can be found by its class name as
        // tag.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) top.getSupportFragmentManager()
                .findFragmentByTag(FirstAlarmSetFragment.class.getName())).getDialog();

        // The first next keeps the time shown and moves on to the weekdays.
        dialog.findViewById(R.id.next_button).performClick();
        ListView days = dialog.findViewById(R.id.repeatListView);
        // Picks day index 0, the same entry checked below as getBooleanArray()[0].
        days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
        dialog.findViewById(R.id.next_button).performClick();
        // The second next completes the setup; idling lets the closing fragment be added before it
        // is looked up.
        ShadowLooper.idleMainLooper();

        assertTrue(CommonUtil.getDefaultSharedPreferences(context).getBoolean("first_alarm_set_key", false));
        Alarm alarm = SleepAlarmManager.getAlarm(context, 3);
        assertTrue(alarm.isActive());
        assertTrue(alarm.getDaysOfWeek().getBooleanArray()[0]);
        assertNotNull(top.getSupportFragmentManager().findFragmentByTag(FirstAlarmSetAfterFragment.class.getName()));
    }
}
