/*
 * Robolectric tests of LoginActivity in three modes: started with no extras, it offers login
 * methods; started with an "account" extra, it edits the profile; and it receives X callback
 * intents. Before each test the app is installed, and SyncService's binder is registered with the
 * shadow application, because the login binds that service. Server calls from the test itself go
 * through AppStart.call, which hands back a callback's result, so the account data is in place
 * before any screen acts on it.
 */
package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.util.jsonbean.IdPass;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

/** The login screen: continue without login, log in with the Jukusui ID and password, edit the profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        // the login binds SyncService to stop a running sync first
        SyncService sync = Robolectric.setupService(SyncService.class);
        // Without this registration a bindService for SyncService would never connect in
        // Robolectric, and the login would wait on it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.onBind(new Intent(app, SyncService.class)));
    }

    @Test
    public void continuingWithoutLoginCreatesTheAnonymousUser() {
        // No extras, so the screen offers the login methods.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.dontUseLoginButton).performClick();
        AppStart.idleFor(login::isFinishing, 10000);

        assertTrue(login.isFinishing());
        // The anonymous user has an id but is not a member.
        assertFalse(CommonUtil.getUserId(app).isEmpty());
        assertFalse(CommonUtil.isMember(app));
    }

    @Test
    public void loggingInWithIdAndPasswordMakesTheUserAMember() {
        AppStart.startAndAgree();
        // The device's current serial key becomes the login id, and the final check expects it to
        // remain the serial key after login.
        String id = CommonUtil.getSerialKey(app);
        Account member = new Account();
        member.user_key = CommonUtil.getUserId(app);
        member.openid_type = 100;
        member.openid_uid = "";
        member.user_name = "";
        member.pass_list = new IdPass();
        member.pass_list.id = id;
        member.pass_list.pass = "password1";
        // The id and password are registered on the server first, while the device user is still
        // not a member, as the next line checks.
        AppStart.call((ApiManager.ResponseCallback<UserKeyWrapper> cb) -> ApiManager.getInstance().registAccount(app, member, cb));
        assertFalse(CommonUtil.isMember(app));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The condition never holds, so this idles for the full 400 and lets posted work and
        // animations finish before the tap.
        AppStart.idleFor(() -> false, 400);
        AppStart.tap(login.findViewById(R.id.loginButton));
        // Waits until the id and password form has replaced the method list.
        AppStart.idleFor(() -> login.findViewById(R.id.idLoginButton) != null, 2000);
        ((EditText) login.findViewById(R.id.idEditText)).setText(id);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("password1");
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.idLoginButton).performClick();
        AppStart.idleFor(login::isFinishing, 10000);

        assertTrue(CommonUtil.isMember(app));
        assertEquals(id, CommonUtil.getSerialKey(app));
        // A successful login finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void editingTheProfileSavesAreaAttributesBirthdayAndSexToTheServer() {
        AppStart.startAndAgree();
        Account account = new Account();
        account.user_key = CommonUtil.getUserId(app);
        // An "account" extra opens the screen in profile edit mode.
        LoginActivity edit = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("account", account)).setup().get();
        AppStart.idleFor(() -> edit.findViewById(R.id.joBLayout) != null, 5000);

        // Location denied: the app offers the country list in place of the map.
        AppStart.idleFor(() -> false, 400);
        AppStart.tap(edit.findViewById(R.id.locationLayout));
        AppStart.idleFor(() -> false, 400);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // Both results are -1, which is PackageManager.PERMISSION_DENIED, so the location request
        // counts as refused.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        AppStart.idleFor(() -> false, 400);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idleFor(() -> false, 400);
        ((ListView) edit.findViewById(R.id.list)).performItemClick(null, 3, 3);
        AppStart.idleFor(() -> false, 400);
        AppStart.tap(edit.findViewById(R.id.joBLayout));
        AppStart.idleFor(() -> false, 400);
        ((ListView) edit.findViewById(R.id.list)).performItemClick(null, 2, 2);
        AppStart.idleFor(() -> false, 400);
        AppStart.tap(edit.findViewById(R.id.lifeStrengthLayout));
        AppStart.idleFor(() -> false, 400);
        // The intensity is confirmed with the preselected value, which is saved as 1.
        edit.findViewById(R.id.chooseButton).performClick();
        AppStart.idleFor(() -> false, 400);
        AppStart.tap(edit.findViewById(R.id.sexLayout));
        AppStart.idleFor(() -> false, 400);
        // Sex row 1 is picked and saved as gender 2.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        AppStart.idleFor(() -> false, 400);
        AppStart.tap(edit.findViewById(R.id.birthLayout));
        AppStart.idleFor(() -> false, 400);
        // The birthday picker is confirmed with its default, which the assertions below expect to
        // be twenty years before today.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idleFor(() -> false, 400);

        edit.findViewById(R.id.okButton).performClick();
        AppStart.idleFor(edit::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The account is read back from the server; the map's "json_param" entry holds the
        // profile.
        Account saved = AppStart.<Map<String, Account>>call(cb -> ApiManager.getInstance().getAccount(app, cb)).get("json_param");
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -20);
        assertEquals("ca", saved.area1);
        assertEquals(3, (int) saved.job);
        assertEquals(1, (int) saved.intensity1);
        assertEquals(2, (int) saved.gender);
        assertEquals(birth.get(Calendar.YEAR), (int) saved.birth_y);
        // Calendar.MONTH counts from 0, while the saved month counts from 1, hence the +1.
        assertEquals(birth.get(Calendar.MONTH) + 1, (int) saved.birth_m);
    }

    @Test
    public void anXCallbackWithoutTheLoginMethodScreenIsIgnored() {
        // The same callback with a code parameter goes to both modes through newIntent; neither
        // screen has opened an X login, so neither may react by finishing.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("jp.co.evrerio.deepsleep.pokemedi.twitterv2.callback://x?code=c"));
        ActivityController<LoginActivity> top = Robolectric.buildActivity(LoginActivity.class).setup();
        top.newIntent(callback);
        ActivityController<LoginActivity> edit = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("account", new Account())).setup();
        edit.newIntent(callback);

        assertFalse(top.get().isFinishing());
        assertFalse(edit.get().isFinishing());
    }
}
