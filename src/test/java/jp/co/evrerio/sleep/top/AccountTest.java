/*
 * Robolectric tests of the account flows of LoginActivity and its sign-in activities, run against
 * the server AppStart provides for the class. Each test installs the app and binds a SyncService
 * built by Robolectric, and most then accept the start screens with AppStart.startAndAgree. A test
 * opens the login screen, or the edit screen by way of an Account extra. Members and links are
 * seeded through ApiManager, and results are checked on the device through CommonUtil and on the
 * server through serverLogin or getLink. AppStart.idleFor polls a condition up to a limit; calls
 * whose condition is always false just wait out the limit between taps.
 */
package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.linecorp.linesdk.auth.LineAuthenticationActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.IdPass;
import jp.co.evrerio.sleep.util.jsonbean.OpneIdLink;
import jp.co.evrerio.sleep.util.jsonbean.RequestUserKey;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

/** Account jobs of the login screens: register, sign-in answers, password, links, deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reset by install before each test; passed to CommonUtil and ApiManager calls and used for
     * string resources.
     */
    private Application app;

    /**
     * As a ClassRule it runs once around the whole class, so all tests talk to the same server.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        SyncService sync = Robolectric.setupService(SyncService.class);
        // Any bindService call the app makes for SyncService is answered with this service's
        // binder, so the binding connects in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.onBind(new Intent(app, SyncService.class)));
    }

    @Test
    public void registeringWithIdAndPasswordMakesTheUserAMember() {
        AppStart.startAndAgree();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.registButton).performClick();
        AppStart.idleFor(() -> login.findViewById(R.id.idLoginButton) != null, 2000);
        AppStart.idleFor(() -> false, 400);
        // The password field is still empty at this tap, and the test expects the dialog with the
        // length rule checked below, not a registration.
        login.findViewById(R.id.idLoginButton).performClick();
        AppStart.idleFor(() -> false, 400);
        assertEquals("Enter a password of 8 to 64 characters.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("password1");
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.idLoginButton).performClick();
        AppStart.idleFor(() -> login.findViewById(R.id.bottomOKButton) != null, 2000);
        // The attribute form is found as a child of SelectLoginMethodFragment, each tagged with
        // its class's full name.
        InputUserAttributeFragment form = (InputUserAttributeFragment) child(login, SelectLoginMethodFragment.class,
                InputUserAttributeFragment.class);
        // Three selections are set directly on the form, and sex and birth are then chosen through
        // their dialogs; after all five, bottomOKButton is expected to be enabled.
        form.setSelectItem(2, 0);
        form.setSelectItem(0, 2);
        form.setSelectItem(1, 0);
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.sexLayout).performClick();
        AppStart.idleFor(() -> false, 400);
        // Picks the first entry of the sex list dialog.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.birthLayout).performClick();
        AppStart.idleFor(() -> false, 400);
        // Accepts the birth date dialog with the date it shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idleFor(() -> false, 200);
        assertTrue(login.findViewById(R.id.bottomOKButton).isEnabled());

        login.findViewById(R.id.bottomOKButton).performClick();
        // Registration goes to the server asynchronously, so the member flag is polled for up to
        // 5000.
        AppStart.idleFor(() -> CommonUtil.isMember(app), 5000);

        assertTrue(CommonUtil.isMember(app));
        // The serial key stored on the device must now be an id the server accepts with password1.
        assertTrue(serverLogin(CommonUtil.getSerialKey(app), "password1"));
    }

    @Test
    public void googleSignInStartsAndItsCancelledAnswerReturnsNoAccount() {
        AppStart.startAndAgree();
        LoginActivity login = openLogin();
        login.findViewById(R.id.googleButton).performClick();
        // The started activity is only recorded; the test then builds GoogleAuthActivity by hand
        // from the recorded intent.
        Intent google = shadowOf(login).getNextStartedActivity();
        assertEquals(GoogleAuthActivity.class.getName(), google.getComponent().getClassName());

        ActivityController<GoogleAuthActivity> auth = Robolectric.buildActivity(GoogleAuthActivity.class, google).setup();
        // The sign-in intent GoogleAuthActivity starts for a result. Answering it with
        // RESULT_CANCELED should finish that activity with no result intent and show the
        // google_login_error toast.
        Intent signIn = shadowOf(auth.get()).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        shadowOf(auth.get()).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());

        assertTrue(auth.get().isFinishing());
        assertNull(shadowOf(auth.get()).getResultIntent());
        assertEquals(app.getString(R.string.google_login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineSignInAnswersCancelled() {
        AppStart.startAndAgree();
        LoginActivity login = openLogin();
        login.findViewById(R.id.lineButton).performClick();
        Intent line = shadowOf(login).getNextStartedActivity();
        // LineAuthenticationActivity is only recorded, never run; the cancelled result with a null
        // intent is handed straight back to LoginActivity.
        assertEquals(LineAuthenticationActivity.class.getName(), line.getComponent().getClassName());

        shadowOf(login).receiveResult(line, Activity.RESULT_CANCELED, null);
        AppStart.idleFor(() -> false, 200);

        assertEquals(app.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.isMember(app));
    }

    @Test
    public void xSignInAnswerWithoutCodeShowsTheLoginError() {
        AppStart.startAndAgree();
        // The controller is kept so the callback URI can later be delivered with newIntent to the
        // running activity.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.loginButton).performClick();
        AppStart.idleFor(() -> login.findViewById(R.id.twitterButton) != null, 2000);
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.twitterButton).performClick();

        // A callback that carries an error and no code; the app should show a fragment tagged
        // "error" and leave the user a non-member.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("jp.co.evrerio.deepsleep.pokemedi.twitterv2.callback://?error=access_denied")));
        AppStart.idleFor(() -> login.getSupportFragmentManager().findFragmentByTag("error") != null, 2000);

        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("error"));
        assertFalse(CommonUtil.isMember(app));
    }

    @Test
    public void appleSignInThroughThePageBridgeLogsInTheLinkedMember() {
        AppStart.startAndAgree();
        String id = registerMember("password1");
        // Links the member just registered to the Apple subject "apple-sub-1" on the server, so
        // the later sign-in with that subject resolves to this member's id.
        AppStart.<Map<String, BaseHttpResponse>>call(cb -> ApiManager.getInstance().setLink(app,
                CommonConsts.LoginType.APPLE, "apple-sub-1", "Sleeper", null, cb));
        LoginActivity login = openLogin();
        login.findViewById(R.id.appleButton).performClick();
        Intent apple = shadowOf(login).getNextStartedActivity();

        SignInWithAppleWebViewActivity page = Robolectric.buildActivity(SignInWithAppleWebViewActivity.class, apple).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        // The page loads a bundled asset, and the test calls the JavaScript interface registered
        // as support_apps directly instead of running the page's script.
        assertEquals("file:///android_asset/html/signinwithapple.html", shadowOf(web).getLastLoadedUrl());
        ((SignInWithAppleWebViewActivity.SupportAppsWebViewInterface) shadowOf(web).getJavascriptInterface("support_apps"))
                .getId("apple-sub-1", "sleeper@example.com", "{\"name\":{\"firstName\":\"Sleeper\"}}");
        // getId finishes the page right away with a result code and intent, which are then passed
        // on.
        assertTrue(page.isFinishing());
        // The page's own result code and intent are delivered to LoginActivity, which should log
        // the linked member in and finish, within up to 10000 for the server round trips.
        shadowOf(login).receiveResult(apple, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppStart.idleFor(login::isFinishing, 10000);

        assertTrue(CommonUtil.isMember(app));
        assertEquals(id, CommonUtil.getSerialKey(app));
    }

    @Test
    public void changingThePasswordAsksTheCurrentOneAndTheNewOneWorks() {
        AppStart.startAndAgree();
        String id = registerMember("password1");
        LoginActivity edit = openEdit();
        edit.findViewById(R.id.editButton).performClick();
        AppStart.idleFor(() -> edit.findViewById(R.id.currentPasswordEditText) != null, 2000);
        AppStart.idleFor(() -> false, 400);
        ((EditText) edit.findViewById(R.id.currentPasswordEditText)).setText("password1");
        ((EditText) edit.findViewById(R.id.passwordEditText)).setText("password2");
        // Sends the current and the new password from the edit form.
        edit.findViewById(R.id.idLoginButton).performClick();
        // On the edit screen the nesting is the reverse of registration: SelectLoginMethodFragment
        // sits inside InputUserAttributeFragment, and CompleteRegistFragment inside that.
        AppStart.idleFor(() -> child(edit, InputUserAttributeFragment.class, SelectLoginMethodFragment.class)
                .getChildFragmentManager().findFragmentByTag(CompleteRegistFragment.class.getName()) != null, 5000);

        assertNotNull(child(edit, InputUserAttributeFragment.class, SelectLoginMethodFragment.class)
                .getChildFragmentManager().findFragmentByTag(CompleteRegistFragment.class.getName()));
        // Checked on the server: the new password opens the account and the old one no longer
        // does.
        assertTrue(serverLogin(id, "password2"));
        assertFalse(serverLogin(id, "password1"));
    }

    @Test
    public void aGoogleAnswerOnTheEditScreenLinksGoogleToTheAccount() {
        AppStart.startAndAgree();
        registerMember("password1");
        LoginActivity edit = openEdit();
        edit.findViewById(R.id.editButton).performClick();
        AppStart.idleFor(() -> edit.findViewById(R.id.googleButton) != null, 2000);
        AppStart.idleFor(() -> false, 400);
        edit.findViewById(R.id.googleButton).performClick();
        Intent google = shadowOf(edit).getNextStartedActivity();
        // Takes the place of GoogleAuthActivity's answer: an Account extra with only openid_uid
        // and user_name set.
        Account signedIn = new Account();
        signedIn.openid_uid = "google-uid-1";
        signedIn.user_name = "Sleeper";

        shadowOf(edit).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("account", signedIn));
        // The completion toast is awaited before the server's link state is read, which should
        // then show link_google as 1.
        AppStart.idleFor(() -> app.getString(R.string.acount_tying_google_complete).equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertEquals(app.getString(R.string.acount_tying_google_complete), ShadowToast.getTextOfLatestToast());
        OpneIdLink link = AppStart.<Map<String, OpneIdLink>>call(cb -> ApiManager.getInstance().getLink(app, cb)).get("json_param");
        assertEquals(1, (int) link.link_info.link_google);
    }

    @Test
    public void aGoogleMemberWithAPasswordUnlinksGoogleOnTheEditScreen() {
        AppStart.startAndAgree();
        Account member = new Account();
        member.user_key = CommonUtil.getUserId(app);
        member.openid_type = CommonConsts.LoginType.GOOGLE.ordinal();
        member.openid_uid = "google-uid-2";
        member.user_name = "Sleeper";
        // Registers the user as a Google member first. The same Account then gets an id and
        // password through editAccount, giving it a second way to sign in besides Google.
        AppStart.call((ApiManager.ResponseCallback<UserKeyWrapper> cb) -> ApiManager.getInstance().registAccount(app, member, cb));
        member.pass_list = new IdPass();
        member.pass_list.id = CommonUtil.getSerialKey(app);
        member.pass_list.pass = "password1";
        AppStart.call((ApiManager.ResponseCallback<Map<String, BaseHttpResponse>> cb) -> ApiManager.getInstance().editAccount(app, member, cb));
        LoginActivity edit = openEdit();
        edit.findViewById(R.id.editButton).performClick();
        // Waits until the Google row shows the acount_tying state before tapping it, which should
        // lead to unlinking.
        AppStart.idleFor(() -> edit.findViewById(R.id.googleTyingStates) != null && app.getString(R.string.acount_tying)
                .equals(((TextView) edit.findViewById(R.id.googleTyingStates)).getText().toString()), 5000);
        AppStart.idleFor(() -> false, 400);
        edit.findViewById(R.id.googleButton).performClick();
        AppStart.idleFor(() -> false, 400);
        // The positive button confirms the unlink.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idleFor(() -> app.getString(R.string.acount_release_google_complete).equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertEquals(app.getString(R.string.acount_release_google_complete), ShadowToast.getTextOfLatestToast());
        OpneIdLink link = AppStart.<Map<String, OpneIdLink>>call(cb -> ApiManager.getInstance().getLink(app, cb)).get("json_param");
        assertEquals(0, (int) link.link_info.link_google);
    }

    @Test
    public void deletingTheAccountRemovesItFromTheServerAndStartsAFreshUser() {
        AppStart.startAndAgree();
        String id = registerMember("password1");
        LoginActivity edit = openEdit();
        edit.findViewById(R.id.deleteAccountButton).performClick();
        // Deletion needs the confirm check box ticked before deleteButton, and then the dialog's
        // positive button.
        AppStart.idleFor(() -> edit.findViewById(R.id.deleteConfrimCheck) != null, 2000);
        ((CheckBox) edit.findViewById(R.id.deleteConfrimCheck)).setChecked(true);
        AppStart.idleFor(() -> false, 400);
        edit.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done when the device holds a non-empty serial key different from the deleted id,
        // allowing up to 10000 for the deletion and the new user.
        AppStart.idleFor(() -> !id.equals(CommonUtil.getSerialKey(app)) && !CommonUtil.getSerialKey(app).isEmpty(), 10000);

        assertNotEquals(id, CommonUtil.getSerialKey(app));
        assertFalse(CommonUtil.getSerialKey(app).isEmpty());
        // The deleted id must no longer log in on the server.
        assertFalse(serverLogin(id, "password1"));
    }

    /**
     * Opens LoginActivity with no extras and taps loginButton to reach the id/password form,
     * waiting up to 2000 for idLoginButton.
     */
    private LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.loginButton).performClick();
        AppStart.idleFor(() -> login.findViewById(R.id.idLoginButton) != null, 2000);
        AppStart.idleFor(() -> false, 400);
        return login;
    }

    private LoginActivity openEdit() {
        // An Account extra with only user_key set is expected to open LoginActivity as the edit
        // screen, shown by editButton appearing.
        Account account = new Account();
        account.user_key = CommonUtil.getUserId(app);
        LoginActivity edit = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("account", account)).setup().get();
        AppStart.idleFor(() -> edit.findViewById(R.id.editButton) != null, 5000);
        AppStart.idleFor(() -> false, 400);
        return edit;
    }

    /**
     * Finds a fragment one level down: the child-tagged fragment in the child manager of the
     * parent-tagged fragment, both tagged by full class name. Throws NullPointerException if the
     * parent is not attached.
     */
    private static Fragment child(LoginActivity activity, Class<?> parent, Class<?> child) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.findFragmentByTag(parent.getName()).getChildFragmentManager().findFragmentByTag(child.getName());
    }

    /** Gives the current (anonymous) user a password on the server, as the registration does. */
    private String registerMember(String pass) {
        Account member = new Account();
        member.user_key = CommonUtil.getUserId(app);
        // 100 is the same openid_type that serverLogin sends for id/password logins.
        member.openid_type = 100;
        member.openid_uid = "";
        member.user_name = "";
        member.pass_list = new IdPass();
        // The id is the device's current serial key, so the method returns the id this member now
        // logs in with.
        member.pass_list.id = CommonUtil.getSerialKey(app);
        member.pass_list.pass = pass;
        AppStart.call((ApiManager.ResponseCallback<UserKeyWrapper> cb) -> ApiManager.getInstance().registAccount(app, member, cb));
        return member.pass_list.id;
    }

    /**
     * Requests a user key for this id and password the way a device login does, and returns true
     * when the response is not null.
     */
    private boolean serverLogin(String id, String pass) {
        RequestUserKey key = new RequestUserKey();
        // Uses the device's GUID as device_id, the same value for every call within a test.
        key.device_id = CommonUtil.getGUID(app);
        key.device_token = "dummy";
        key.device_type = 1;
        key.openid_type = 100;
        key.pass_list = new IdPass();
        key.pass_list.id = id;
        key.pass_list.pass = pass;
        // The false assertions in the tests rely on a rejected login coming back from
        // AppStart.call as null.
        return AppStart.call((ApiManager.ResponseCallback<UserKeyWrapper> cb) -> ApiManager.getInstance().getKey(app, key, cb)) != null;
    }
}
