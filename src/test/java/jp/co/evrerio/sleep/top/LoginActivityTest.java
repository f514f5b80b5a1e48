package jp.co.evrerio.sleep.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.util.jsonbean.IdPass;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;
import retrofit2.Call;
import retrofit2.Response;
import stubserver.StubServer;

/** The login screen: continue without login, log in with the Jukusui ID and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        // the login binds SyncService to stop a running sync first
        SyncService sync = Robolectric.setupService(SyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.onBind(new Intent(app, SyncService.class)));
    }

    @Test
    public void continuingWithoutLoginCreatesTheAnonymousUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.dontUseLoginButton).performClick();
        AppStart.idleFor(login::isFinishing, 10000);

        assertTrue(login.isFinishing());
        assertFalse(CommonUtil.getUserId(app).isEmpty());
        assertFalse(CommonUtil.isMember(app));
    }

    @Test
    public void loggingInWithIdAndPasswordMakesTheUserAMember() {
        AppStart.startAndAgree();
        String id = CommonUtil.getSerialKey(app);
        Account member = new Account();
        member.user_key = CommonUtil.getUserId(app);
        member.openid_type = 100;
        member.openid_uid = "";
        member.user_name = "";
        member.pass_list = new IdPass();
        member.pass_list.id = id;
        member.pass_list.pass = "password1";
        final boolean[] registered = {false};
        ApiManager.getInstance().registAccount(app, member, new ApiManager.ResponseCallback<UserKeyWrapper>() {
            @Override
            public void onResponse(Call<UserKeyWrapper> call, Response<UserKeyWrapper> response) {
                registered[0] = response.isSuccessful();
            }

            @Override
            public void onFailure() {
            }
        });
        AppStart.idleFor(() -> registered[0], 5000);
        assertFalse(CommonUtil.isMember(app));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.loginButton).performClick();
        AppStart.idleFor(() -> login.findViewById(R.id.idLoginButton) != null, 2000);
        ((EditText) login.findViewById(R.id.idEditText)).setText(id);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("password1");
        AppStart.idleFor(() -> false, 400);
        login.findViewById(R.id.idLoginButton).performClick();
        AppStart.idleFor(login::isFinishing, 10000);

        assertTrue(CommonUtil.isMember(app));
        assertEquals(id, CommonUtil.getSerialKey(app));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void theProfilePickersSetJobAndDailyActivity() {
        AppStart.startAndAgree();
        Account account = new Account();
        account.user_key = CommonUtil.getUserId(app);
        LoginActivity edit = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("account", account)).setup().get();
        AppStart.idleFor(() -> edit.findViewById(R.id.joBLayout) != null, 5000);
        String[] jobs = app.getResources().getStringArray(R.array.user_attribute04_array);
        String[] levels = app.getResources().getStringArray(R.array.user_attribute05_short_array);

        AppStart.idleFor(() -> false, 400);
        edit.findViewById(R.id.joBLayout).performClick();
        AppStart.idleFor(() -> false, 400);
        ListView list = edit.findViewById(R.id.list);
        list.performItemClick(null, 2, 2);
        AppStart.idleFor(() -> false, 400);
        edit.findViewById(R.id.lifeStrengthLayout).performClick();
        AppStart.idleFor(() -> false, 400);
        edit.findViewById(R.id.chooseButton).performClick();
        AppStart.idleFor(() -> false, 400);

        assertEquals(jobs[2], ((TextView) edit.findViewById(R.id.jobValue)).getText().toString());
        assertEquals(levels[0], ((TextView) edit.findViewById(R.id.lifeStrengthValue)).getText().toString());
    }
}
