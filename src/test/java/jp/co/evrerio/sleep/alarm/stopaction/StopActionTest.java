/*
 * Opens each stop-action puzzle inside StopActionPreviewActivity by passing the puzzle's fragment
 * class as the "class" extra. Each test then reads the puzzle off the screen and answers it the
 * way a user would. activity.isFinishing() is the sign that the puzzle was solved, and each test
 * checks it is still false after a wrong move. The shake test first writes the required shake
 * count into device-protected preferences and registers an accelerometer. It then injects
 * alternating sensor events while idling the main looper, so the fragment can count them.
 */
package jp.co.evrerio.sleep.alarm.stopaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.co.evrerio.deepsleep.pokemedi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Each stop-action puzzle as the settings preview it (StopActionPreviewActivity): solving it ends the preview. */
@RunWith(RobolectricTestRunner.class)
public class StopActionTest {

    /**
     * setup() runs the activity through its creation and resume. Idling the main looper then runs
     * any posted work, so that the fragment's views exist before the test looks them up.
     */
    private static StopActionPreviewActivity preview(Class<?> puzzle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopActionPreviewActivity.class).putExtra("class", puzzle);
        StopActionPreviewActivity activity = Robolectric.buildActivity(StopActionPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** a×b＋c: a wrong answer deals a new sum, the right one solves it. */
    @Test
    public void calcIsSolvedOnlyByTheRightAnswer() {
        StopActionPreviewActivity activity = preview(CalcActionFragment.class);
        int[] buttons = {R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4};
        // The formula reads as a×b＋c with full-width signs, and splitting on those signs leaves
        // three numbers. For example, "3×4＋5" gives 3×4+5 = 17.
        String[] sum = ((TextView) activity.findViewById(R.id.formulas_text)).getText().toString().split("[×＋]");
        int answer = Integer.parseInt(sum[0]) * Integer.parseInt(sum[1]) + Integer.parseInt(sum[2]);

        Button wrong = null;
        Button right = null;
        for (int id : buttons) {
            Button b = activity.findViewById(id);
            if (Integer.parseInt(b.getText().toString()) == answer) {
                // Fails if a second button also shows the answer, which proves exactly one choice
                // is right.
                assertEquals(null, right);
                right = b;
            } else {
                wrong = b;
            }
        }
        // wrong is the last non-matching button. Clicking it shows a toast and deals a new sum,
        // but the puzzle stays open.
        wrong.performClick();
        assertEquals("Wrong answer. Try this one.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The formula is read again because the wrong answer replaced it, so the earlier answer no
        // longer applies.
        String[] next = ((TextView) activity.findViewById(R.id.formulas_text)).getText().toString().split("[×＋]");
        answer = Integer.parseInt(next[0]) * Integer.parseInt(next[1]) + Integer.parseInt(next[2]);
        for (int id : buttons) {
            Button b = activity.findViewById(id);
            if (Integer.parseInt(b.getText().toString()) == answer) {
                b.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    /** Only the one panel with the other character of the look-alike pair solves it. */
    @Test
    public void ostracizedIsSolvedByTheOddPanelOnly() {
        StopActionPreviewActivity activity = preview(OstracizedActionFragment.class);
        TableLayout table = activity.findViewById(R.id.ostracize_table);
        // The board is expected to have four rows of panels.
        assertEquals(4, table.getChildCount());
        TextView odd = null;
        TextView other = null;
        String first = ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString();
        String second = ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString();
        // Exactly one panel differs. If the first two panels match, their text is the common one;
        // otherwise one of them is odd, and the third panel settles which text is common.
        String common = first.equals(second) ? first : ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(2)).getText().toString();
        for (int y = 0; y < table.getChildCount(); y++) {
            ViewGroup row = (ViewGroup) table.getChildAt(y);
            for (int x = 0; x < row.getChildCount(); x++) {
                TextView panel = (TextView) row.getChildAt(x);
                if (panel.getText().toString().equals(common)) {
                    other = panel;
                } else {
                    // Fails if more than one panel differs from the common text.
                    assertEquals(null, odd);
                    odd = panel;
                }
            }
        }
        assertNotEquals(null, odd);
        // Clicking a common panel must leave the puzzle open before the odd panel solves it.
        other.performClick();
        assertFalse(activity.isFinishing());
        odd.performClick();
        assertTrue(activity.isFinishing());
    }

    /** Each hard shake (one per 0.4 s) counts down the shakes the setting asks for. */
    @Test
    public void shakeIsSolvedAfterTheSetNumberOfShakes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the count to 2 before the fragment starts, so it reads that count and shows it on
        // the counter.
        app.createDeviceProtectedStorageContext().getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE)
                .edit().putString(app.getString(R.string.setting_common_alarm_shake_key), "2").commit();
        // Registers an accelerometer with the shadow SensorManager so that the fragment finds a
        // sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        StopActionPreviewActivity activity = preview(ShakeActionFragment.class);
        TextView counter = activity.findViewById(R.id.shake_counter_text);
        assertEquals("2", counter.getText().toString());

        boolean oneLeft = false;
        // Up to 60 events spaced about 50 ms apart give roughly 3 s, so about eight events fit
        // into each 0.4 s gap between counted shakes. The loop stops as soon as the puzzle
        // finishes.
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 40f : -40f, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Records that the counter passed through "1". This proves the shakes were counted
            // down one by one rather than ending the puzzle at once.
            oneLeft |= "1".equals(counter.getText().toString());
        }
        assertTrue(oneLeft);
        assertTrue(activity.isFinishing());
    }
}
