/*
 * Runs a Google sign-in and hands the user's id, display name and photo URL back to the calling
 * activity as an Account extra. onCreate shows a progress dialog, builds an auto-managed
 * GoogleApiClient with the sign-in API, and on a fresh start launches the sign-in intent under
 * RC_SIGN_IN. onActivityResult sends that result to handleSignInResult. A connection failure, an
 * unsuccessful sign-in and an unknown request code all show an error toast and finish with
 * RESULT_OK but no extra, so a caller can tell success only by whether "account" is present.
 */
package jp.co.evrerio.sleep.top;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class GoogleAuthActivity extends BaseActivity {

    private static final String TAG = GoogleAuthActivity.class.getName();
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    static final int REQUEST_AUTHORIZATION = 1;
    static final int REQUEST_ACCOUNT_PICKER = 2;

    private static final int RC_SIGN_IN = 99;
	
	private AsyncTask<Void, Void, Boolean> mGetAccessTokenTask;

    public static final int REQUEST_GOOGLE_PLAY_SERVICES_AVAILABLE = 3;

    private int type;

    private GoogleSignInAccount mGoogleSignInAccount;

    private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Falls back to 1 when the starting intent carries no "type" extra.
        type = getIntent().getIntExtra("type", 1);
        // Showing the dialog only on first creation keeps a recreated activity, for example after
        // rotation, from adding a second one.
        if (savedInstanceState == null) {
		    DialogUtil.ProgressDialogFragment.showDialog(this, getString(R.string.progress_dialog_message));
        }


        // Only the account id and basic profile are requested; the id becomes openid_uid and the
        // profile supplies the name and photo.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .build();

        // enableAutoManage connects and disconnects the client along with this activity's
        // lifecycle, so no manual connect or disconnect calls are needed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */,
                        new GoogleApiClient.OnConnectionFailedListener() {

                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                // A failed connection ends the flow here, so the dialog is
                                // dismissed before the activity finishes.
                                DialogUtil.ProgressDialogFragment.dissmisDialog(GoogleAuthActivity.this);
                                ToastUtil.showToast(GoogleAuthActivity.this, R.string.google_login_error);
                                setResult(RESULT_OK);
                                GoogleAuthActivity.this.finish();
                            }
                        } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // After recreation the sign-in screen is already running and its result still arrives in
        // onActivityResult, so launching again would open it twice.
        if (savedInstanceState == null) {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests started by fragments go to super; any other request code is treated
        // as a failed sign-in.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if ((requestCode & 0xffff0000) != 0) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            ToastUtil.showToast(this, R.string.google_login_error);
            setResult(RESULT_OK);
            GoogleAuthActivity.this.finish();
        }
	}

    private void handleSignInResult(GoogleSignInResult result) {


        if (result.isSuccess()) {
            DialogUtil.ProgressDialogFragment.dissmisDialog(GoogleAuthActivity.this);

            mGoogleSignInAccount = result.getSignInAccount();

            Account account = new Account();
            // getId is the account's stable identifier, which the caller receives as openid_uid.
            account.openid_uid = mGoogleSignInAccount.getId();
            account.user_name = mGoogleSignInAccount.getDisplayName();
            // getPhotoUrl is null when the account has no profile photo, in which case picture_url
            // is left unset.
            if (mGoogleSignInAccount.getPhotoUrl() != null) {
                account.picture_url = mGoogleSignInAccount.getPhotoUrl().toString();
            }

            Intent intent = new Intent();
            intent.putExtra("account", account);
            // Success is the only path that attaches the "account" extra.
            setResult(RESULT_OK, intent);
            GoogleAuthActivity.this.finish();
        } else {
            ToastUtil.showToast(this, R.string.google_login_error);
            // Failure also reports RESULT_OK, but with no intent, so the missing "account" extra
            // is what marks it.
            setResult(RESULT_OK);
            GoogleAuthActivity.this.finish();
            return;
        }
    }

}
