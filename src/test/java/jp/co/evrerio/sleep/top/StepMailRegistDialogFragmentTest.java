/*
 * A Robolectric test that opens the step-mail dialog from the home screen's side menu, types an
 * address, and presses register. The dialog is found through its class-name tag, and the test
 * waits until the completion toast shows. It then checks that the activity's mailSettings holds
 * the address.
 */
package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;

/** Step mail from the side menu of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StepMailRegistDialogFragmentTest {

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        AppStart.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anAddressEnteredFromTheMenuIsRegisteredForStepMail() {
        TopActivity activity = AppStart.startAndAgree();
        ListView menu = activity.findViewById(R.id.menuListView);
        // Every row whose label is the step-mail entry gets clicked, and the loop does not stop at
        // the first match.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.step_mail_regist_button).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = StepMailRegistDialogFragment.class.getName();
        // The dialog is added through a fragment transaction, so it only shows up by tag after the
        // looper runs.
        AppStart.idleFor(() -> fm.findFragmentByTag(tag) != null, 3000);
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        // A fixed 400 idle lets the dialog's view finish inflating before the text is set.
        AppStart.idleFor(() -> false, 400);
        ((EditText) dialog.getView().findViewById(R.id.mailEditText)).setText("sleeper@example.com");

        dialog.getView().findViewById(R.id.stepMailRegistButton).performClick();
        // The toast is shown when the server call completes, so its text marks that the
        // registration is done.
        AppStart.idleFor(() -> activity.getString(R.string.step_mail_regist_complete).equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertEquals("sleeper@example.com", activity.mailSettings.getExist_step_mail());
        assertEquals(activity.getString(R.string.step_mail_regist_complete), ShadowToast.getTextOfLatestToast());
    }
}
