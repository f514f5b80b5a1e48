/*
 * Robolectric test of the full-screen alarm while the klaxon runs on a locked screen. A saved
 * alarm with the CALC stop action opens AlarmAlertFullScreen, which shows CalcActionFragment in a
 * right-side drawer that is locked open. The test reads the formula, clicks the button showing the
 * answer, and then expects the fragment to be gone and the drawer unlocked. Closing the drawer
 * must then send STOP_ALERT, record the alarm's end in device-protected preferences and finish the
 * screen.
 */
package jp.co.evrerio.sleep.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Collections;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.alarm.stopaction.CalcActionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The alarm screen: its stop-action puzzle keeps the drawer open until solved; closing the drawer stops the alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAlertFullScreenTest {

    @Test
    public void puzzleThenSwipeStopsTheAlarm() {
        AppStart.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        // the klaxon is ringing
        ActivityManager.RunningServiceInfo klaxon = new ActivityManager.RunningServiceInfo();
        klaxon.service = new ComponentName(app, AlarmKlaxon.class);
        // The shadow ActivityManager now lists AlarmKlaxon as a running service, so the screen
        // sees the klaxon as ringing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(klaxon));

        // at night, on the lock screen
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        Alarm alarm = new Alarm(-1);
        alarm.setActionType(Alarm.AlarmStopActionType.CALC);
        // The alarm is saved before the screen starts, and the same alarm travels in the intent
        // extra.
        SleepAlarmManager.saveAlarm(alarm, app);
        Intent intent = new Intent(app, AlarmAlertFullScreen.class).putExtra(SleepAlarmManager.ALARM_INTENT_EXTRA, alarm);
        ActivityController<AlarmAlertFullScreen> controller = Robolectric.buildActivity(AlarmAlertFullScreen.class, intent).setup();
        AlarmAlertFullScreen screen = controller.get();
        // Runs the work the screen posted during setup, so the fragment and the drawer state are
        // in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = screen.findViewById(R.id.layout_drawer);

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof CalcActionFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(Gravity.RIGHT));

        // The formula has the form a×b＋c, split on × or the full-width plus; for example "3×4＋5"
        // gives 3*4+5 = 17.
        String[] sum = ((TextView) screen.findViewById(R.id.formulas_text)).getText().toString().split("[×＋]");
        int answer = Integer.parseInt(sum[0]) * Integer.parseInt(sum[1]) + Integer.parseInt(sum[2]);
        // Clicks only the answer button whose label equals the computed answer; the other three
        // are left alone.
        for (int id : new int[] {R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4}) {
            Button b = screen.findViewById(id);
            if (Integer.parseInt(b.getText().toString()) == answer) {
                b.performClick();
            }
        }
        // Lets the click's posted work run before checking that the fragment was removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.RIGHT));

        // Closing without animation takes effect immediately, and the following idle delivers the
        // drawer-closed handling.
        drawer.closeDrawer(Gravity.RIGHT, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jp.co.evrerio.deepsleep.pokemedi.alarm.STOP_ALERT", shadowOf(app).getNextStartedService().getAction());
        // The end flag lives in the device-protected "AlarmClock" preferences, which can be read
        // while the device is locked.
        assertTrue(app.createDeviceProtectedStorageContext().getSharedPreferences("AlarmClock", Context.MODE_PRIVATE)
                .getBoolean(SleepAlarmManager.PREF_LAST_ALARM_END, false));
        assertTrue(screen.isFinishing());
    }
}
