/*
 * Drives the account screen in one of three modes picked from the "type" argument: creating a
 * password account, logging in with an ID and password or a social sign-in, or editing an existing
 * account's password and social links. The button handlers check the input or start an outside
 * sign-in: an Apple web view, a Google activity, the LINE SDK, or Twitter OAuth 2.0 with PKCE in a
 * browser. Each of these logins and sign-ins ends in getUserKey, which asks the server for the
 * user key and then, by mode and result code, finishes the login, carries on with registration, or
 * links the social account. The link state is kept in tyingflags and tyingCount, which
 * setSnsState, getAcountTying and the link and unlink calls keep in step. The dialogs are added
 * through getChildFragmentManager, so their getParentFragment() casts reach back into this
 * fragment.
 */
package jp.co.evrerio.sleep.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.pkce.PKCE;
import com.github.scribejava.core.pkce.PKCECodeChallengeMethod;
import com.google.gson.Gson;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.twitter.clientlib.ApiCallback;
import com.twitter.clientlib.ApiException;
import com.twitter.clientlib.TwitterCredentialsOAuth2;
import com.twitter.clientlib.api.TwitterApi;
import com.twitter.clientlib.auth.TwitterOAuth20Service;
import com.twitter.clientlib.model.Get2UsersMeResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.AppleName;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.IdPass;
import jp.co.evrerio.sleep.util.jsonbean.OpneIdLink;
import jp.co.evrerio.sleep.util.jsonbean.RequestUserKey;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Needs a "type" int and, for edit mode, an "account" Serializable in its arguments before
 * onCreate. The account field holds the request being built by the latest action, while pAccount
 * is the account passed in and is only read.
 */
public class SelectLoginMethodFragment extends Fragment {
    private Account account;
    private Toolbar toolbar;
    private TextView acountTie;
    private CustomAutoFillEditText jukusuiId;
    private View idInputLayout;
    private View currentPasswordLayout;
    private EditText idEditText;
    private TextView newPasswordLable;
    private EditText passEdittext;
    private EditText currentPasswordEditText;
    private Button passLoginButton;
    private TextView afterLogin;
    private View ssaLinkLayout;
    private TextView ssaLinkMessage;
    private TextView ssaTyingStates;
    private View ssaLinkTapLayout;
    private boolean isLoginCheck;
    private LoginActivity.SelectInputType inputType;
    private Account pAccount;
    private TextView facebookTyingStates;
    private TextView twitterTyingStates;
    private TextView googleTyingStates;
    private TextView lineTyingStates;
    private TextView appleTyingStates;
    private SharedPreferences mDefaultPreferences;
    private Thread mLoginThread;

    private Object mThreadObject = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDefaultPreferences =  CommonUtil.getDefaultSharedPreferences(getActivity());

        // The mode is fixed for the fragment's life. It is read once here and compared in almost
        // every handler, so a fragment cannot switch between register, login and edit after
        // creation.
        inputType = LoginActivity.SelectInputType.valueOf(getArguments().getInt("type"));
        // pAccount may be null outside edit mode, yet the Apple, Twitter, Google and LINE handlers
        // read pAccount.has_pass only when in edit mode with a link set. The always-hidden
        // Facebook button reads it with no mode check.
        pAccount = (Account) getArguments().getSerializable("account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so any layout params on the root of login.xml are not applied
        // against the container.
        View view = inflater.inflate(R.layout.login, null, false);
        view.setBackgroundResource(R.drawable.background);
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back, null));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CommonUtil.oneClickEvent returns false the tap is dropped. The same guard
                // opens every click handler here, so a quick second tap cannot start a second
                // request or pop the stack twice.
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                // Hides the soft keyboard before popping so it is not left open over the screen
                // below.
                clearFocus();
                getFragmentManager().popBackStack();
            }
        });
        acountTie = (TextView) view.findViewById(R.id.acount_tie);
        jukusuiId = (CustomAutoFillEditText) view.findViewById(R.id.idEditTextDisable);
        idInputLayout = view.findViewById(R.id.idInputLayout);
        currentPasswordLayout = view.findViewById(R.id.currentPasswordLayout);
        idEditText = (EditText) view.findViewById(R.id.idEditText);
        newPasswordLable = (TextView) view.findViewById(R.id.newPasswordLable);
        passEdittext = (EditText) view.findViewById(R.id.passwordEditText);
        currentPasswordEditText = (EditText) view.findViewById(R.id.currentPasswordEditText);
        afterLogin = (TextView) view.findViewById(R.id.afterLogin);
        // Consumes every editor action on the password field, whatever the key, and only hides the
        // keyboard and moves focus. The IME action never submits the form; the user must tap the
        // login button.
        passEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                clearFocus();
                return true;
            }
        });

        // Turning off state saving on the ID and both password fields keeps their text out of the
        // saved instance state, so the fields come back empty after the activity is recreated.
        idEditText.setSaveFromParentEnabled(false);
        idEditText.setSaveEnabled(false);
        currentPasswordEditText.setSaveFromParentEnabled(false);
        currentPasswordEditText.setSaveEnabled(false);
        passEdittext.setSaveFromParentEnabled(false);
        passEdittext.setSaveEnabled(false);

        ssaLinkLayout = view.findViewById(R.id.ssaLayout);
        ssaLinkMessage = (TextView) view.findViewById(R.id.ssaLinkMessage);
        ssaTyingStates = (TextView) view.findViewById(R.id.ssaTyingStates);
        ssaLinkTapLayout = view.findViewById(R.id.ssaButton);

        // The buttons and tying-status views must be bound before the mode-specific init below,
        // because registViewInit, loginViewInit and editViewInit all change passLoginButton and
        // the five tying TextViews.
        setSns(view);
        setRegistLoginButton(view);

        // Only registration fetches a device serial key on open. Login asks for the ID by hand,
        // and edit shows the key already stored.
        if(inputType == LoginActivity.SelectInputType.REGIST)
        {
            registViewInit(view);
            getSerialKey();
        }
        else if(inputType == LoginActivity.SelectInputType.LOGIN)
            loginViewInit(view);
        else
            editViewInit(view);


        return view;
    }

    /**
     * Binds the main button. Its handler branches on inputType: register moves on to the attribute
     * form, login asks for a user key, and edit sends a password change straight to the server.
     */
    private void setRegistLoginButton(View view)
    {
        passLoginButton = (Button) view.findViewById(R.id.idLoginButton);
        passLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }

                String error = null;
                clearFocus();
                if(inputType == LoginActivity.SelectInputType.REGIST)
                {
                    // Password length must be from 8 to 64 characters inclusive. A 7-character
                    // password fails and 64 passes. The same bounds are checked again in the login
                    // and edit branches below.
                    if(passEdittext.getText().toString().length() < 8
                            || passEdittext.getText().toString().length() > 64)
                    {
                        DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "error", R.string.title_error, R.string.user_attribute08_error2);

                    }else {
                        account = new Account();
                        // Password-only accounts are tagged with openid_type 100 when NONE is the
                        // first enum constant (ordinal 0). Otherwise NONE's own ordinal is used.
                        // getUserKey and editViewInit use the same 100 mapping.
                        account.openid_type = CommonConsts.LoginType.NONE.ordinal() == 0 ? 100 : CommonConsts.LoginType.NONE.ordinal();
                        account.openid_uid = "";
                        account.user_name = "";
                        account.pass_list = new IdPass();
                        // For registration the login ID is the serial key that getSerialKey
                        // stored, not something the user types; the ID field is hidden in this
                        // mode.
                        account.pass_list.id = CommonUtil.getSerialKey(getActivity());
                        account.pass_list.pass = passEdittext.getText().toString();

                        // No server call is made yet. The partly filled account is handed to
                        // InputUserAttributeFragment, added as a child with a back-stack entry so
                        // Back returns to the password form.
                        Fragment child = new InputUserAttributeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("account", account);
                        child.setArguments(bundle);
                        getChildFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                                R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                                .add(R.id.fragmentLayout, child, InputUserAttributeFragment.class.getName())
                                .commit();
                    }
                }
                else if(inputType == LoginActivity.SelectInputType.LOGIN)
                {
                    // The checks add up instead of stopping at the first failure. With an empty ID
                    // and a 5-character password, both messages end up in one string split by
                    // "\n", shown inline and in a dialog.
                    if(idEditText.getText().toString().length() == 0)
                    {
                        error = getString(R.string.jukusui_id_input_error);
                    }
                    if(passEdittext.getText().toString().length() < 8
                            || passEdittext.getText().toString().length() > 64)
                    {
                        error = (error == null ? "" : error + "\n") + getString(R.string.user_attribute08_error2);
                    }

                    // The inline error view is looked up on each tap, not kept in a field. It is
                    // hidden again once the input passes, so a stale message does not stay after a
                    // fix.
                    TextView errorTextView = (TextView) getView().findViewById(R.id.errorTextView);

                    if (error != null) {
                        errorTextView.setText(error);
                        errorTextView.setVisibility(View.VISIBLE);
                        DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "error", getString(R.string.title_error), error);
                    } else {
                        errorTextView.setVisibility(View.GONE);

                        // openid_type and user_key are left unset here because getUserKey fills
                        // both in before the request is built.
                        account = new Account();
                        account.openid_uid = "";
                        account.user_name = "";
                        account.pass_list = new IdPass();
                        account.pass_list.id =  idEditText.getText().toString();
                        account.pass_list.pass = passEdittext.getText().toString();

                        // NONE makes getUserKey send the password pair, since it maps to type 100,
                        // and choose the password-specific error message on a failed login.
                        getUserKey(CommonConsts.LoginType.NONE, account);
                    }
                }
                else
                {
                    TextView errorTextView = (TextView) getView().findViewById(R.id.errorTextView);

                    // The edit branch checks only the new password. An empty current-password
                    // field is sent as it is and left for the server to reject.
                    if(passEdittext.getText().toString().length() < 8
                            || passEdittext.getText().toString().length() > 64)
                    {
                        error = getString(R.string.user_attribute08_error2);
                        errorTextView.setText(error);

                        errorTextView.setVisibility(View.VISIBLE);

                        DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "error", R.string.title_error, R.string.user_attribute08_error2);

                    }
                    else {
                        errorTextView.setVisibility(View.GONE);

                        // The change request carries the stored user key, the serial-key ID, the
                        // new password in pass, and the typed current password in old_pass.
                        account = new Account();
                        account.user_key = CommonUtil.getUserId(getActivity());
                        account.openid_type = CommonConsts.LoginType.NONE.ordinal() == 0 ? 100 : CommonConsts.LoginType.NONE.ordinal();
                        account.openid_uid = "";
                        account.pass_list = new IdPass();
                        account.pass_list.id = CommonUtil.getSerialKey(getActivity());
                        account.pass_list.pass = passEdittext.getText().toString();
                        account.pass_list.old_pass = currentPasswordEditText.getText().toString();

                        // has_pass is taken from the account passed in so the server request
                        // reflects whether a password already exists.
                        account.has_pass = pAccount.has_pass;

                        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));

                        // The response is a map whose "json_param" entry holds the result. An HTTP
                        // success with result_code "0" means the password was saved. A non-success
                        // response has its error body parsed for an error code.
                        ApiManager.getInstance().editAccount(getActivity(), account, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
                            @Override
                            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                                // The progress dialog is dismissed first on every response path so
                                // no branch below can leave it showing.
                                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                                if (response.isSuccessful()) {

                                    BaseHttpResponse body = response.body().get("json_param");

                                    // A missing body or result code is shown as a network error
                                    // rather than a server error.
                                    if (body==null || body.result_code == null) {
                                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
                                        return;
                                    }

                                    // Any result code other than "0" on a successful HTTP response
                                    // ends silently with no message.
                                    if (body.result_code.equals("0")) {

                                        // When this screen is nested in
                                        // InputUserAttributeFragment, setEidt is called on it so
                                        // the parent notes the change.
                                        Fragment parent = getParentFragment();
                                        if (parent != null && parent instanceof InputUserAttributeFragment) {
                                            InputUserAttributeFragment parentFragment = (InputUserAttributeFragment) parent;
                                            parentFragment.setEidt();
                                        }
                                        ((BaseActivity)getActivity()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Fragment child = new CompleteRegistFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("account", account);
                                                bundle.putInt("type", LoginActivity.SelectInputType.EDIT.ordinal());
                                                child.setArguments(bundle);
                                                getChildFragmentManager().executePendingTransactions();
                                                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                                                        R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                                                        .add(R.id.fragmentLayout, child, CompleteRegistFragment.class.getName())
                                                        .commit();
                                            }
                                        });
                                    }
                                } else {

                                    if (response.errorBody() != null) {
                                        ResponseBody body = response.errorBody();
                                        // Retrofit does not convert error bodies, so a Gson
                                        // converter for UserKeyWrapper is built here by hand to
                                        // read error_code from the raw body.
                                        Converter<ResponseBody, ?> errConverter =
                                                GsonConverterFactory.create().responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null);
                                        try {
                                            UserKeyWrapper errorResponse = (UserKeyWrapper) errConverter.convert(body);

                                            if (errorResponse == null || errorResponse.json_param == null || errorResponse.json_param.error_code == null) {
                                                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);

                                                return;
                                            }

                                            if (errorResponse.json_param.result_code.equals("1")) {
                                                // Error code 20001 shows the current-password row
                                                // and relabels the new-password field, so the user
                                                // can fill in the old password and retry. Other
                                                // codes show a general server error.
                                                if (errorResponse.json_param.error_code.equals("20001")) {

                                                    newPasswordLable.setText(R.string.new_password);
                                                    currentPasswordLayout.setVisibility(View.VISIBLE);
                                                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                                            android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.current_password_error);
                                                }
                                                else
                                                {
                                                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                                            android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                                                }
                                            }


                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                                    android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                                        }
                                    }
                                }
                            }

                            // Called when the request itself fails rather than returning an HTTP
                            // status, so the message is the no-network one.
                            @Override
                            public void onFailure() {
                                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Binds the five social buttons. In edit mode a button whose service is already linked offers
     * unlinking; otherwise it starts that service's sign-in, and the result comes back through
     * onActivityResult or getTwiterUserData.
     */
    private void setSns(View view)
    {
        view.findViewById(R.id.appleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                clearFocus();

                // tyingflags is read at index type minus one, so Apple is slot 4 and the dialog
                // gets type 5, matching the TextView order in setSnsState.
                if(inputType == LoginActivity.SelectInputType.EDIT && tyingflags[4] == true) {
                    // Unlinking is offered only when the account has a password (has_pass 1).
                    // Without one, the linked services may be the only way to sign in, so an error
                    // is shown instead.
                    if (pAccount.has_pass == 1) {
                        DeleteTyingConfrimDialogFragment.showDialog(SelectLoginMethodFragment.this, 5);
                    }
                    else
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.acount_release_sns_error);

                } else {
                    // This progress dialog stays up during the web sign-in. The cancel and error
                    // branches of onActivityResult dismiss it, and on success getUserKey's
                    // response does.
                    DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));

                    Intent intent = new Intent(getActivity(), SignInWithAppleWebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/html/signinwithapple.html");
                    // The request code is APPLE's ordinal, which onActivityResult uses to route
                    // the result to the Apple branch.
                    startActivityForResult(intent, CommonConsts.LoginType.APPLE.ordinal());
                }
            }
        });

        appleTyingStates = (TextView) view.findViewById(R.id.appleTyingStates);

        // The Facebook button can only unlink; it never starts a sign-in. It stays hidden unless
        // getAcountTying finds a Facebook link.
        View facebookButton = view.findViewById(R.id.facebookButton);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                clearFocus();

                // This check runs in every mode, so it relies on pAccount being set whenever the
                // button can be seen.
                if (pAccount.has_pass == 1) {
                    DeleteTyingConfrimDialogFragment.showDialog(SelectLoginMethodFragment.this, CommonConsts.LoginType.FACEBOOK.ordinal());
                }
                else
                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                            android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.acount_release_sns_error);
            }
        });
        facebookButton.setVisibility(View.GONE);

        facebookTyingStates = (TextView) view.findViewById(R.id.facebookTyingStates);

        view.findViewById(R.id.twitterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                clearFocus();

                if(inputType == LoginActivity.SelectInputType.EDIT && tyingflags[1] == true) {

                    if (pAccount.has_pass == 1) {
                        DeleteTyingConfrimDialogFragment.showDialog(SelectLoginMethodFragment.this, CommonConsts.LoginType.TWITTER.ordinal());
                    }
                    else
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.acount_release_sns_error);

                } else {
                    // The "AppPass" build flavor first shows a confirmation dialog whose positive
                    // button calls twitterV2Login. Other flavors start the OAuth flow at once.
                    if (BuildConfig.FLAVOR.equals("AppPass"))
                        TwitterLoginDialogFragment.showDialog(SelectLoginMethodFragment.this);
                    else
                        twitterV2Login();
                }
            }
        });

        twitterTyingStates =(TextView) view.findViewById(R.id.twitterTyingStates);

        view.findViewById(R.id.googleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                clearFocus();

                if(inputType == LoginActivity.SelectInputType.EDIT && tyingflags[2] == true) {
                    if (pAccount.has_pass == 1) {
                        DeleteTyingConfrimDialogFragment.showDialog(SelectLoginMethodFragment.this, CommonConsts.LoginType.GOOGLE.ordinal());
                    }
                    else
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.acount_release_sns_error);

                } else {
                    // The extra "type" 1 is passed to GoogleAuthActivity, and the request code 1
                    // is matched literally in onActivityResult instead of using the GOOGLE
                    // ordinal.
                    Intent intent = new Intent(getActivity(), GoogleAuthActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                }
            }
        });

        googleTyingStates = (TextView) view.findViewById(R.id.googleTyingStates);

        view.findViewById(R.id.lineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                clearFocus();

                if(inputType == LoginActivity.SelectInputType.EDIT && tyingflags[3] == true) {
                    if (pAccount.has_pass == 1) {
                        DeleteTyingConfrimDialogFragment.showDialog(SelectLoginMethodFragment.this, CommonConsts.LoginType.LINE.ordinal());
                    }
                    else
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.acount_release_sns_error);

                } else {

                    // The LINE SDK builds the login intent from the channel ID string resource,
                    // asking for profile and OpenID Connect scopes. The result is read in
                    // onActivityResult using the LINE ordinal as request code.
                    Intent loginIntent = LineLoginApi.getLoginIntent(
                            v.getContext(),
                            getString(R.string.LINE_Channel_ID),
                            new LineAuthenticationParams.Builder()
                                    .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT)) // openId Connect ID Token needs 'openid' scope.
                                    .nonce("")
                                    .build());
                    startActivityForResult(loginIntent, CommonConsts.LoginType.LINE.ordinal());
                }
            }
        });

        lineTyingStates = (TextView) view.findViewById(R.id.lineTyingStates);
    }
    /**
     * credentials, service and pkce are set by twitterV2Login and read again later in
     * getTwiterUserData, so that call must come after a login that built them.
     */
    private TwitterCredentialsOAuth2 credentials;
    private TwitterOAuth20Service service;
    private PKCE pkce ;

    final String CALLBACK_URL = "jp.co.evrerio.deepsleep.pokemedi.twitterv2.callback://";
    /**
     * offline.access asks Twitter for a refresh token in addition to the access token, and
     * getTwiterUserData stores both on the credentials.
     */
    final String SCOPE = "offline.access tweet.read users.read bookmark.read";

    /**
     * The same state value goes into each authorization URL.
     */
    final String SECRET_STATE = "state";

    /**
     * Neither value is used as written: each goes through CommonUtil.encryptOrDecrypt in
     * DECRYPT_MODE, keyed with CommonUtil.getSignatureHash, before it is handed to the OAuth
     * client.
     */
    final String TWITTER_OAUTH2_CLIENT_ID = "aafca0f4b95e644ef76f93da8752e933874563f4be19ed144a23b964d42e3f1a0890cfd9e772e03e";
    final String TWITTER_OAUTH2_CLIENT_SECRET = "ec834769dbab90e394a3cbcac309f133dcc5d3000a3d59cc32569d4ab8bfd844bd8aed4e12500120145a63d29dc3a99019b61f71582add29";

    /**
     * Starts Twitter OAuth 2.0: decrypts the client credentials, builds the OAuth service with the
     * callback and scopes, makes a fresh PKCE pair, then opens the authorization page.
     */
    private void twitterV2Login()
    {
        try {
            credentials = new TwitterCredentialsOAuth2(
                    CommonUtil.encryptOrDecrypt(Cipher.DECRYPT_MODE, CommonUtil.getSignatureHash(requireContext()), TWITTER_OAUTH2_CLIENT_ID),
                    CommonUtil.encryptOrDecrypt(Cipher.DECRYPT_MODE, CommonUtil.getSignatureHash(requireContext()), TWITTER_OAUTH2_CLIENT_SECRET),
                    "",
                    ""
            );
        }catch (Throwable e)
        {
            // If decryption throws, the login quietly does nothing. The progress dialog is not
            // shown yet at this point, so nothing is left on screen.
            return;
        }

        service = new TwitterOAuth20Service(
                credentials.getTwitterOauth2ClientId(),
                credentials.getTwitterOAuth2ClientSecret(),
                CALLBACK_URL,
                SCOPE);

        // Fresh random code verifier for each authorization attempt
        byte[] verifierBytes = new byte[32];
        // 32 random bytes encoded as URL-safe Base64 with no padding and no line wrap give a
        // 43-character verifier: 30 bytes make 40 characters and the last 2 bytes make 3 more.
        new SecureRandom().nextBytes(verifierBytes);
        String codeVerifier = Base64.encodeToString(verifierBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        pkce = new PKCE();
        pkce.setCodeChallenge(codeVerifier);
        // With the PLAIN method the challenge is the verifier itself, which is why both setters
        // get the same string. The same pkce object must be passed back when the code is
        // exchanged.
        pkce.setCodeChallengeMethod(PKCECodeChallengeMethod.PLAIN);
        pkce.setCodeVerifier(codeVerifier);

        // Shown before leaving the app. It is dismissed on the return path by getTwiterUserData or
        // getUserKey.
        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));
        openTwitterOAuthURL();
    }

    /**
     * Opens the authorization URL outside the app. When some app is the default handler for
     * twitter.com links, the intent is pinned to the default handler of plain https links so that
     * the page opens there.
     */
    private void openTwitterOAuthURL() {
        String authUrl = service.getAuthorizationUrl(pkce, SECRET_STATE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));

        // These two probe intents are only resolved, never started. They find which package
        // handles generic https links and whether any default handler exists for twitter.com.
        Intent httpsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        Intent httpsTwitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"));
        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(httpsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo resolveTwitterInfo = getActivity().getPackageManager().resolveActivity(httpsTwitterIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // If a twitter.com handler exists but no default https handler is found, nothing is
        // started and the progress dialog shown before stays up.
        if (resolveTwitterInfo != null) {
            if (resolveInfo != null) {
                try {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    // NEW_TASK starts the browser in its own task rather than on top of this
                    // activity's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    // ignored
                }
            }
        } else {
            // When nothing claims twitter.com by default, the intent is started unrestricted and
            // the system chooses the handler. A failure to start is swallowed.
            try {
                startActivity(intent);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Completes the Twitter login with the authorization code from the callback. A null code means
     * the flow failed or was cancelled, so the progress dialog is closed and an error shown.
     */
    public void getTwiterUserData(String code)
    {
            if(code == null)
            {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.twitter_login_error);
            }else {
                // Exchanging the code for a token is a blocking network call, so it runs on a new
                // thread. The user lookup after it uses the client's own async call.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The exchange needs the same pkce whose verifier went into the
                            // authorization URL; a pkce rebuilt in between would not match.
                            OAuth2AccessToken oauth2AccessToken = service.getAccessToken(pkce, code);
                            credentials.setTwitterOauth2AccessToken(oauth2AccessToken.getAccessToken());
                            credentials.setTwitterOauth2RefreshToken(oauth2AccessToken.getRefreshToken());

                            TwitterApi apiInstance = new TwitterApi(credentials);

                            // findMyUser returns the signed-in user's ID and username, which
                            // become the account's openid_uid and user_name.
                            apiInstance.users().findMyUser().executeAsync(new ApiCallback<Get2UsersMeResponse>() {
                                @Override
                                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                                    DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                            android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.twitter_login_error);
                                }

                                @Override
                                public void onSuccess(Get2UsersMeResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                                    Get2UsersMeResponse user = (Get2UsersMeResponse) result;
                                    account = new Account();
                                    account.openid_uid = user.getData().getId();
                                    account.user_name = user.getData().getUsername();

                                    // From here the flow is the same as every other social login:
                                    // getUserKey decides between login, registration and linking.
                                    getUserKey(CommonConsts.LoginType.TWITTER, account);
                                }

                                @Override
                                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

                                }

                                @Override
                                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {

                                }
                            });

                        } catch (ApiException | IOException | ExecutionException | InterruptedException e) {
                            // Checked failures from the exchange or request are rethrown unchecked
                            // on the worker thread; no dialog is shown for them.
                            throw new RuntimeException(e);
                        }

                    }
                }.start();
            }
    }

    /**
     * Hides the keyboard for whichever view has focus and then gives focus to the ID label, so no
     * edit text stays focused after a button tap.
     */
    private void clearFocus()
    {
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        ((TextView) getView().findViewById(R.id.jukusuiIdLable)).requestFocus();
    }

    /**
     * Makes sure a device serial key exists. A key already stored is simply shown; otherwise the
     * server is asked for one, and any failure opens a retry dialog that cannot be cancelled.
     */
    private void getSerialKey()
    {
        // getSerialKey is called twice on the cached path and returns early, so no progress dialog
        // or network call happens once a key exists.
        if(CommonUtil.getSerialKey(getActivity()).equals("") == false) {
            jukusuiId.setText(CommonUtil.getSerialKey(getActivity()));
            return;
        }

        // 端末ID取得
        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));


        ApiManager.getInstance().getSerialKey(getActivity(), new ApiManager.ResponseCallback<UserKeyWrapper>() {
            @Override
            public void onResponse(Call<UserKeyWrapper> call, Response<UserKeyWrapper> response) {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                if(response.isSuccessful())
                {
                    UserKeyWrapper.UserKey resultjson = response.body().json_param;

                    if(resultjson != null && resultjson.result_code != null && resultjson.result_code.equals("0")) {
                        // The new key is saved with the user key and ID from the response, with
                        // the last setLogin argument false. first_boot_login_flag_key is set as
                        // well.
                        CommonUtil.setLogin(getActivity(), resultjson.user_key, resultjson.id, false);
                        CommonUtil.getDefaultSharedPreferences(getActivity()).edit().putBoolean("first_boot_login_flag_key", true).apply();

                        jukusuiId.setText(CommonUtil.getSerialKey(getActivity()));
                        return;
                    }
                }
                ((BaseActivity)getActivity()).post(new Runnable() {
                    @Override
                    public void run() {
                        NetworkErrorRetryFragment dialog = new NetworkErrorRetryFragment();
                        // Not cancellable, so the user must choose either retry or leave. Without
                        // a serial key the registration form cannot build the account ID.
                        dialog.setCancelable(false);
                        dialog.show(getChildFragmentManager(), NetworkErrorRetryFragment.class.getName());
                    }
                });

            }

            // A transport failure takes the same retry path as a bad or unsuccessful response.
            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                ((BaseActivity)getActivity()).post(new Runnable() {
                    @Override
                    public void run() {
                        NetworkErrorRetryFragment dialog = new NetworkErrorRetryFragment();
                        dialog.setCancelable(false);
                        dialog.show(getChildFragmentManager(), NetworkErrorRetryFragment.class.getName());
                    }
                });
            }
        });

    }

    /**
     * Register mode: hides the ID input, the SSA section, the current-password row and all
     * link-status labels, and shows the serial key in jukusuiId with autofill turned off.
     */
    private void registViewInit(View view)
    {
        toolbar.setTitle(R.string.regist_button);
        acountTie.setText(R.string.jukusui_acount_create);

        idInputLayout.setVisibility(View.GONE);
        passLoginButton.setText(R.string.user_attribute_regist);

        ssaLinkLayout.setVisibility(View.GONE);
        currentPasswordLayout.setVisibility(View.GONE);

        // Autofill is turned off on the serial key display so a password manager does not offer
        // saved IDs in that field.
        jukusuiId.setAutoFill(false);

        facebookTyingStates.setVisibility(View.GONE);
        twitterTyingStates.setVisibility(View.GONE);
        googleTyingStates.setVisibility(View.GONE);
        lineTyingStates.setVisibility(View.GONE);
        appleTyingStates.setVisibility(View.GONE);
    }

    /**
     * Login mode: hides the serial key display, the SSA section, the current-password row and
     * every link-status label, and leaves the ID input visible for typing.
     */
    private void loginViewInit(View view)
    {
        toolbar.setTitle(R.string.login_button);
        acountTie.setText(R.string.jukusui_acount);

        jukusuiId.setVisibility(View.GONE);

        passLoginButton.setText(R.string.login_button);
        ssaLinkLayout.setVisibility(View.GONE);
        currentPasswordLayout.setVisibility(View.GONE);

        facebookTyingStates.setVisibility(View.GONE);
        twitterTyingStates.setVisibility(View.GONE);
        googleTyingStates.setVisibility(View.GONE);
        lineTyingStates.setVisibility(View.GONE);
        appleTyingStates.setVisibility(View.GONE);
    }

    /**
     * Edit mode: shows the stored serial key, sets up the password fields by whether a password
     * exists, shows the SSA link if eligible, and fills the five link statuses either locally or
     * from the server.
     */
    private void editViewInit(View view)
    {
        toolbar.setTitle(R.string.login_info_edit);
        acountTie.setText(R.string.jukusui_acount_edit_pass);
        jukusuiId.setText(CommonUtil.getSerialKey(getActivity()));

        idInputLayout.setVisibility(View.GONE);
        afterLogin.setVisibility(View.GONE);
        passLoginButton.setText(R.string.user_attribute_ok);

        // With a password already set, the current-password row stays visible and the field is
        // relabelled as the new password. Otherwise there is no old password to check and the row
        // is hidden.
        if(pAccount.has_pass == 1) {
            newPasswordLable.setText(R.string.new_password);
        }
        else
            currentPasswordLayout.setVisibility(View.GONE);

        // The SSA section is shown only on a Japanese-language device and never in the AppPass
        // flavor.
        if(CommonUtil.isJa(getActivity()) == false || BuildConfig.FLAVOR.equals("AppPass")) {
            ssaLinkLayout.setVisibility(View.GONE);
        }

        setSsaState();
        ssaLinkTapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.oneClickEvent() == false) {
                    return;
                }
                clearFocus();

                // The SSA screen gets the original pAccount and goes on as a child with a
                // back-stack entry over this screen.
                Fragment child = new SsaLinkFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", pAccount);
                child.setArguments(bundle);
                getChildFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                        R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                        .add(R.id.fragmentLayout, child, SsaLinkFragment.class.getName())
                        .commit();
            }
        });

        // Password-only accounts (null type, the NONE ordinal, or 100) have no social links, so
        // every status is set to unlinked locally and no request is made. tyingCount then stays 0,
        // which later makes getUserKey change the account's own login type instead of adding a
        // link.
        if (pAccount.openid_type == null || pAccount.openid_type == CommonConsts.LoginType.NONE.ordinal() || pAccount.openid_type == 100)
        {
            setSnsState(CommonConsts.LoginType.FACEBOOK.ordinal(), false);
            setSnsState(CommonConsts.LoginType.TWITTER.ordinal(), false);
            setSnsState(CommonConsts.LoginType.GOOGLE.ordinal(), false);
            setSnsState(CommonConsts.LoginType.LINE.ordinal(), false);
            setSnsState(CommonConsts.LoginType.APPLE.ordinal(), false);

            view.findViewById(R.id.facebookButton).setVisibility(View.GONE);

        }
        else
        {
            // Otherwise the server is asked, and getAcountTying sets each status and counts the
            // links.
            getAcountTying();
        }
    }

    /**
     * tyingCount is the number of linked services. getAcountTying sets it, a link adds one and an
     * unlink takes one away. In edit mode getUserKey reads it to choose between postSNSUpdate
     * (zero) and postAcountTying.
     */
    private int tyingCount;
    /**
     * One flag per service in the order Facebook, Twitter, Google, LINE, Apple, indexed by
     * login-type ordinal minus one.
     */
    private boolean[] tyingflags = {false, false ,false ,false ,false};

    /**
     * Sets one service's status text and colour and its entry in tyingflags. The type is a
     * LoginType ordinal from 1 to 5: for example, 2 updates twitterTyingStates and tyingflags[1].
     * An ordinal of 0 would index -1 and throw.
     */
    private void setSnsState(int type, boolean flag)
    {
        TextView[] views = {facebookTyingStates, twitterTyingStates, googleTyingStates, lineTyingStates, appleTyingStates};

        views[type -1].setText(flag ? R.string.acount_tying : R.string.acount_not_tying);
        views[type -1].setTextColor(flag ? Color.parseColor("#00bfff") : Color.LTGRAY);

        tyingflags[type -1] = flag;
    }

    public void setSsaState()
    {
        // The first entry of corp_user_id, when the list has one, decides the label, the
        // linked/unlinked text and the colour together. An empty or null list shows the input
        // prompt and a grey unlinked status.
        ssaLinkMessage.setText((pAccount.corp_user_id != null && pAccount.corp_user_id.size() != 0) ? pAccount.corp_user_id.get(0) : getString(R.string.ssa_input_message));
        ssaTyingStates.setText((pAccount.corp_user_id != null && pAccount.corp_user_id.size() != 0) ? R.string.acount_tying : R.string.acount_not_tying);
        ssaTyingStates.setTextColor((pAccount.corp_user_id != null && pAccount.corp_user_id.size() != 0) ? Color.parseColor("#00bfff") : Color.LTGRAY);
    }



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the account's social links from the server and sets each status, counting the links
     * into tyingCount.
     */
    public void getAcountTying() {

        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));

        ApiManager.getInstance().getLink(getActivity(), new ApiManager.ResponseCallback<Map<String, OpneIdLink>>() {
            @Override
            public void onResponse(Call<Map<String, OpneIdLink>> call, Response<Map<String, OpneIdLink>> response) {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                if(response.isSuccessful()){

                    OpneIdLink body = response.body().get("json_param");

                    // A missing body or result code is reported as a network error and leaves the
                    // current statuses as they were.
                    if(body == null || body.result_code == null)
                    {
                        DialogUtil.BaseErrorDialogFragment.showDialog(getActivity(), R.string.title_error, R.string.dialog_no_network);
                        return;
                    }

                    OpneIdLink.OpenIdInfo info = body.link_info;

                    // tyingCount is reset only on result "0". Any other result code leaves both
                    // the count and the statuses as they were.
                    if (body.result_code.equals("0"))
                    {
                        tyingCount = 0;

                        if (info.link_facebook == 1)
                        {
                            setSnsState(CommonConsts.LoginType.FACEBOOK.ordinal(), true);
                            tyingCount++;
                            // The Facebook button is shown only for an account that already has a
                            // Facebook link, since the button can only unlink.
                            getView().findViewById(R.id.facebookButton).setVisibility(View.VISIBLE);
                        }
                        else {
                            setSnsState(CommonConsts.LoginType.FACEBOOK.ordinal(), false);

                            getView().findViewById(R.id.facebookButton).setVisibility(View.GONE);

                        }

                        if (info.link_twitter == 1) {
                            setSnsState(CommonConsts.LoginType.TWITTER.ordinal(), true);
                            tyingCount++;
                        }
                        else
                            setSnsState(CommonConsts.LoginType.TWITTER.ordinal(), false);

                        if (info.link_google == 1) {
                            setSnsState(CommonConsts.LoginType.GOOGLE.ordinal(), true);
                            tyingCount++;
                        }
                        else
                            setSnsState(CommonConsts.LoginType.GOOGLE.ordinal(), false);

                        if (info.link_line == 1) {
                            setSnsState(CommonConsts.LoginType.LINE.ordinal(), true);
                            tyingCount++;
                        }
                        else
                            setSnsState(CommonConsts.LoginType.LINE.ordinal(), false);

                        if (info.link_apple == 1) {
                            setSnsState(CommonConsts.LoginType.APPLE.ordinal(), true);
                            tyingCount++;
                        }
                        else
                            setSnsState(CommonConsts.LoginType.APPLE.ordinal(), false);
                    }

                }
                else
                {
                    // An HTTP failure closes the edit screen after a toast, whereas a transport
                    // failure only shows a dialog and stays.
                    ToastUtil.showToast(getActivity(), R.string.dialog_server_error);
                    getFragmentManager().popBackStack();
                }

            }

            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                DialogUtil.BaseErrorDialogFragment.showDialog(getActivity(), R.string.title_error, R.string.dialog_no_network);
            }
        });

    }

    /**
     * Links one social account to the current user. On success it adds one to tyingCount, marks
     * the service linked, shows a per-service toast and tells a parent InputUserAttributeFragment.
     */
    public void postAcountTying(final CommonConsts.LoginType type, final String openid_uid, final String user_name, final String picture_url)
    {
        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));


        ApiManager.getInstance().setLink(getActivity(), type, openid_uid, user_name, picture_url, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
            @Override
            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                if(response.isSuccessful())
                {
                    BaseHttpResponse body = response.body().get("json_param");

                    if(body==null || body.result_code == null) {
                        DialogUtil.BaseErrorDialogFragment.showDialog(getActivity(), R.string.title_error, R.string.dialog_no_network);
                        return;
                    }

                    if (body.result_code.equals("0"))
                    {
                        tyingCount++;
                        setSnsState(type.ordinal(), true);

                        // The toast text is picked per service. A type not listed leaves resId at
                        // 0.
                        int resId = 0;
                        if(type == CommonConsts.LoginType.FACEBOOK) {
                            resId = R.string.acount_tying_facebook_complete;
                        }
                        else if(type == CommonConsts.LoginType.TWITTER) {
                            resId = R.string.acount_tying_twitter_complete;
                        }
                        else if(type == CommonConsts.LoginType.GOOGLE)
                        {
                            resId = R.string.acount_tying_google_complete;
                        }
                        else if(type == CommonConsts.LoginType.LINE)
                        {
                            resId = R.string.acount_tying_line_complete;
                        }
                        else if(type == CommonConsts.LoginType.APPLE)
                        {
                            resId = R.string.acount_tying_apple_complete;
                        }

                        ToastUtil.showToast(getActivity(), resId);

                        // The parent is told only when it is an InputUserAttributeFragment, so the
                        // same fragment also works when added elsewhere.
                        Fragment parent = getParentFragment();
                        if(parent != null && parent instanceof InputUserAttributeFragment) {
                            InputUserAttributeFragment parentFragment = (InputUserAttributeFragment) parent;
                            parentFragment.setEidt();
                        }

                    }
                }
                else
                {
                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                            android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                    return;
                }
            }

            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);

            }
        });
    }

    /**
     * Unlinks one social account once DeleteTyingConfrimDialogFragment is confirmed. On success it
     * takes one off tyingCount, marks the service unlinked and shows a per-service toast.
     */
    private void postAcountTyingRelease(final CommonConsts.LoginType type)
    {
        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));

        ApiManager.getInstance().deleteLink(getActivity(), type, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
            @Override
            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                if(response.isSuccessful())
                {

                    BaseHttpResponse body = response.body().get("json_param");

                    if(body==null || body.result_code == null) {
                        DialogUtil.BaseErrorDialogFragment.showDialog(getActivity(), R.string.title_error, R.string.dialog_no_network);
                        return;
                    }

                    if (body.result_code.equals("0"))
                    {
                        tyingCount--;
                        setSnsState(type.ordinal(), false);

                        int resId = 0;
                        if(type == CommonConsts.LoginType.FACEBOOK) {
                            resId = R.string.acount_release_facebook_complete;

                            // Once Facebook is unlinked its button is hidden again, as no action
                            // is left for it.
                            getView().findViewById(R.id.facebookButton).setVisibility(View.GONE);

                        }
                        else if(type == CommonConsts.LoginType.TWITTER) {
                            resId = R.string.acount_release_twitter_complete;
                        }
                        else if(type == CommonConsts.LoginType.GOOGLE)
                        {
                            resId = R.string.acount_release_google_complete;
                        }
                        else if(type == CommonConsts.LoginType.LINE)
                        {
                            resId = R.string.acount_release_line_complete;
                        }
                        else if(type == CommonConsts.LoginType.APPLE)
                        {
                            resId = R.string.acount_release_apple_complete;
                        }

                        ToastUtil.showToast(getActivity(), resId);

                        // Same parent notice as after linking, so the parent sees unlinks too.
                        Fragment parent = getParentFragment();
                        if(parent != null && parent instanceof InputUserAttributeFragment) {
                            InputUserAttributeFragment parentFragment = (InputUserAttributeFragment) parent;
                            parentFragment.setEidt();
                        }
                    }
                }
                else
                {
                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                            android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);

                }
            }

            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
            }
        });
    }

    /**
     * Asks the server for the user key of a password or social identity. The result code chooses
     * what follows: a login completes, a registration continues, or in edit mode the identity is
     * linked or becomes the account's login type.
     */
    public void getUserKey(final CommonConsts.LoginType type, final Account p_account)
    {
        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));

        // A NONE login with ordinal 0 is sent as openid_type 100, matching the tag used when
        // password accounts are created. Every other type keeps its ordinal.
        final int mType = type.ordinal() == 0 ? 100 : type.ordinal();
        p_account.openid_type = mType;
        p_account.user_key = CommonUtil.getUserId(getActivity());

        RequestUserKey userKey = new RequestUserKey();
        // The request carries device details from CommonUtil, a fixed device_type and
        // platform_type of 1, and a language code of "ja" or "en" by device language.
        userKey.device_id = CommonUtil.getGUID(getActivity());
        userKey.device_token = CommonUtil.getDeviceToken(getActivity());
        userKey.device_type = 1;
        userKey.openid_type = p_account.openid_type;
        userKey.openid_uid = p_account.openid_uid;
        Locale locale = CommonUtil.isJa(getActivity()) ? Locale.JAPAN : Locale.US;
        userKey.lang = locale.getLanguage();
        // The password pair goes out only for type 100. It is copied from the account field set by
        // the login button, not from p_account.
        if (userKey.openid_type == 100) {
            userKey.pass_list = account.pass_list;
        }
        userKey.platform_type = 1;

        ApiManager.getInstance().getKey(getActivity(), userKey, new ApiManager.ResponseCallback<UserKeyWrapper>() {
            @Override
            public void onResponse(Call<UserKeyWrapper> call, Response<UserKeyWrapper> response) {
                // In this response the progress dialog is dismissed branch by branch, not at the
                // top, because some error branches start another request that shows its own
                // dialog.
                if(response.isSuccessful())
                {
                    DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                    UserKeyWrapper value = response.body();

                    if(value == null || value.json_param == null || value.json_param.result_code == null)
                    {
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
                        return;
                    }

                    // An HTTP success is a login only in login mode. In register or edit mode the
                    // same success shows sns_regist_error and nothing is saved.
                    if(inputType == LoginActivity.SelectInputType.LOGIN) {
                        // The device-token-sent flag is set only when the token is a real one, not
                        // the literal "dummy".
                        if(userKey.device_token.equals("dummy") == false)
                            CommonUtil.setDeviceTokenSend(getActivity(), true);

                        try {
                            // The steps that finish the login run once SyncService is bound, so
                            // the running sync service can be shut down before the stored login is
                            // replaced.
                            serviceConnection = new ServiceConnection() {

                                private SyncService mBindService = null;

                                @Override
                                public void onServiceConnected(ComponentName className, IBinder service) {
                                    mBindService = ((SyncService.LocalBinder) service).getService();

                                    // The service is told to stop and is then unbound at once; the
                                    // binding exists only to reach forceDestroy.
                                    mBindService.forceDestroy();

                                    getActivity().unbindService(serviceConnection);

                                    // login_success_level_key records progress: 0 before setLogin,
                                    // 1 after it. loginSuccess removes it at the end, so a value
                                    // left in preferences shows how far an interrupted login got.
                                    CommonUtil.setPrevKey(getActivity());

                                    /** ログイン失敗段階として0をセットしておく */
                                    CommonUtil.getDefaultSharedPreferences(getActivity()).edit().putInt("login_success_level_key", 0).apply();
                                    CommonUtil.setLogin(getActivity(), value.json_param.user_key, value.json_param.id, true);
                                    /** ログイン段階として1(ログイン完了)をセット */
                                    CommonUtil.getDefaultSharedPreferences(getActivity()).edit().putInt("login_success_level_key", 1).apply();

                                    // Sound-gift counts are synced in the background with no wait
                                    // and no error handling, so the login does not depend on it.
                                    checkSoundGift(getActivity());

                                    // loginSuccess must come before finishLogin because it resets
                                    // the sync and tracking state that the next screen starts
                                    // from.
                                    SelectLoginMethodFragment.loginSuccess(getActivity());

                                    ((LoginActivity)getActivity()).finishLogin();

                                }

                                @Override
                                public void onServiceDisconnected(ComponentName className) {
                                    mBindService = null;
                                }
                            };
                            Intent intent = new Intent(getActivity(), SyncService.class);
                            // BIND_AUTO_CREATE creates the service if it is not running, so
                            // onServiceConnected is reached either way.
                            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                        }catch (Throwable e)
                        {
                            e.printStackTrace();
                        }

                    }
                    else {
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.sns_regist_error);
                    }
                    return;
                }
                else if(response.errorBody() != null)
                {

                    // Error bodies are decoded by hand with Gson, as in the password edit, to
                    // reach result_code and error_code.
                    ResponseBody body = response.errorBody();
                    Converter<ResponseBody, ?> errConverter =
                            GsonConverterFactory.create().responseBodyConverter(UserKeyWrapper.class, new Annotation[0],  null);
                    UserKeyWrapper errorResponse = null;
                    try {
                        errorResponse = (UserKeyWrapper) errConverter.convert(body);

                        // Without an error code the reply is treated as a server error and the
                        // flow stops here.
                        if(errorResponse == null || errorResponse.json_param == null || errorResponse.json_param.error_code == null)
                        {
                            DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                            DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                    android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                            return;
                        }

                        // result_code "1" with an error code is read here as an identity with no
                        // matching user key, and what follows depends on mode. Any other code
                        // falls through to the general server error at the end.
                        if (errorResponse.json_param.result_code.equals("1")) {

                            // In login mode there is no account to sign in to. Password and social
                            // logins each get their own message.
                            if(inputType == LoginActivity.SelectInputType.LOGIN )
                            {
                                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                                if(type == CommonConsts.LoginType.NONE)
                                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.password_login_error);
                                else
                                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.sns_login_error);

                            }
                            else {
                                // Registration continues to the attribute form with the social
                                // identity; the server call that creates the account happens
                                // there.
                                if (inputType == LoginActivity.SelectInputType.REGIST) {
                                    successGetOpenId(p_account);
                                } else {

                                    // In edit mode, an account with no links yet (tyingCount 0)
                                    // has its own login type changed through postSNSUpdate.
                                    // Otherwise the identity is added as another link.
                                    if (tyingCount == 0) {
                                        postSNSUpdate(p_account);

                                    } else {
                                        postAcountTying(type, p_account.openid_uid, p_account.user_name, p_account.picture_url);
                                    }
                                }
                            }
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // An IOException while decoding, a missing error body or an unknown result code
                // all end here with a server error.
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);

            }

            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);

            }
        });


    }

    private ServiceConnection serviceConnection;

    /**
     * Clears state left from a previous login once a new one succeeds. The database step is done
     * under SleepDataDatabase.lock_obj so it does not run at the same time as other holders of
     * that lock.
     */
    public static void loginSuccess(Context context)
    {
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(context);
            db.updateRemoveReportIdTrackingData();
        }

        // Resets the device-token-sent flag, so it reads false after a login whatever getUserKey
        // set before.
        CommonUtil.setDeviceTokenSend(context, false);

        //初回同期flagのremove
        CommonUtil.getDefaultSharedPreferences(context).edit().remove("first_setting_sync_key").apply();

        //初回同期完了時間のremove
        CommonUtil.getDefaultSharedPreferences(context).edit().remove("first_sync_time").apply();
        // The two first-sync keys are removed, then clearFirstSync runs, so the next sync for the
        // new account is treated as a first sync.
        CommonUtil.clearFirstSync(context);

        // The login-progress key is removed last, once every step above has run.
        CommonUtil.getDefaultSharedPreferences(context).edit().putBoolean("first_boot_login_flag_key", true).apply();

        /** 監視していたログインフラグを削除 */
        CommonUtil.getDefaultSharedPreferences(context).edit().remove("login_success_level_key").apply();
    }

    /**
     * Hands a social identity over to the registration form. The form is added to the host
     * activity's LoginLayout through getFragmentManager, not as a child of this fragment as in the
     * password registration path.
     */
    private void successGetOpenId(final Account p_account)
    {
        // The keyboard is hidden using the fragment's root view token, not the focused view's, so
        // it works even when nothing has focus.
        InputMethodManager inputMethodManager= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        ((TextView) getView().findViewById(R.id.jukusuiIdLable)).requestFocus();


        ((BaseActivity)getActivity()).post(new Runnable() {
            // Added inside a posted Runnable, so the transaction runs after the current callback
            // returns.
            @Override
            public void run() {
                Fragment child = new InputUserAttributeFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", p_account);
                child.setArguments(bundle);

                getFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                        R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                        .add(R.id.LoginLayout, child, InputUserAttributeFragment.class.getName())
                        .commit();
            }
        });

        // The progress dialog from getUserKey is dismissed here and not by the caller, since this
        // branch returns without dismissing it.
        DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
    }


    /**
     * Edits the account to use the social identity in p_account as its login type. It is used in
     * edit mode when the account has no links yet. On success it shows the link toast, tells the
     * parent, and closes this screen.
     */
    private void postSNSUpdate(final Account p_account)
    {
        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));

        ApiManager.getInstance().editAccount(getActivity(), p_account, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
            @Override
            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                if(response.isSuccessful()){

                    BaseHttpResponse body = response.body().get("json_param");

                    if(body==null || body.result_code == null) {
                        DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                                android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
                        return;
                    }

                    DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                    if (body.result_code.equals("0")) {
                        int resId = 0;

                        // The toast is chosen from the openid_type that getUserKey stored on
                        // p_account, turned back into a LoginType.
                        CommonConsts.LoginType type = CommonConsts.LoginType.valueOf(p_account.openid_type);

                        switch (type)
                        {
                            case FACEBOOK:
                                resId = R.string.acount_tying_facebook_complete;
                                break;
                            case TWITTER:
                                resId = R.string.acount_tying_twitter_complete;
                                break;
                            case GOOGLE:
                                resId = R.string.acount_tying_google_complete;
                                break;
                            case LINE:
                                resId = R.string.acount_tying_line_complete;
                                break;
                            case APPLE:
                                resId = R.string.acount_tying_apple_complete;
                                break;
                            // A type outside the five services gives resId 0 for the toast.
                            default:
                                resId = 0;
                                break;
                        }

                        ToastUtil.showToast(getActivity(), resId);

                        Fragment parent = getParentFragment();
                        if (parent != null && parent instanceof InputUserAttributeFragment) {
                            InputUserAttributeFragment parentFragment = (InputUserAttributeFragment) parent;
                            parentFragment.setEidt();
                        }

                        ((BaseActivity)getActivity()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Popping is put off through post so it runs after this response
                                // callback finishes rather than during it.
                                getFragmentManager().popBackStack();
                            }
                        });
                    }
                }
                else
                {
                    DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                            android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                    return;
                }
            }

            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());

                DialogUtil.showSimpleFragmentDialog(getActivity(), "error",
                        android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
            }
        });

    }

    /**
     * Sends back results from the Google (code 1), LINE and Apple sign-ins. Each one builds an
     * Account with openid_uid and user_name and hands it to getUserKey with the matching type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google is matched by the literal 1 used in startActivityForResult. A cancelled or empty
        // result ends silently.
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK && data != null)
            {
                // GoogleAuthActivity returns a ready-made Account in the "account" extra.
                Account account = (Account) data.getSerializableExtra("account");

                getUserKey(CommonConsts.LoginType.GOOGLE, account);

                return;
            }

        }
        else if(requestCode == CommonConsts.LoginType.LINE.ordinal()) {
            // The LINE SDK reads its own result from the intent and reports success, cancel or
            // another error.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            switch (result.getResponseCode()) {

                case SUCCESS:

                    // Login successful
                    Account account = new Account();
                    account.openid_uid = result.getLineProfile().getUserId();
                    account.user_name =  result.getLineProfile().getDisplayName();
                    // The picture URL is optional on a LINE profile. It is copied only when
                    // present, and postAcountTying passes it along when linking.
                    if(result.getLineProfile().getPictureUrl() != null)
                    {
                        account.picture_url = result.getLineProfile().getPictureUrl().toString();
                    }

                    getUserKey(CommonConsts.LoginType.LINE, account);
                    break;

                // Cancel and other errors only toast. The LINE button shows no progress dialog, so
                // there is none to close.
                case CANCEL:
                    // Login canceled by user
                    ToastUtil.showToast(getActivity(), R.string.login_cancel);
                    return;
                default:
                    // Login canceled due to other error
                    ToastUtil.showToast(getActivity(), R.string.line_login_error);
            }
        }
        else if(requestCode == CommonConsts.LoginType.APPLE.ordinal()){
            // Apple returns the subject ID in "sub", a name JSON in "name" and an email in "email"
            // as string extras.
            if(resultCode == Activity.RESULT_OK) {
                Account account = new Account();
                account.openid_uid = data.getStringExtra("sub");

                String json = data.getStringExtra("name");

                if(json != null){
                    // The name JSON gives the first name, or the last name when the first is
                    // missing.
                    AppleName appleName = new Gson().fromJson(json, AppleName.class);
                    if(appleName != null){
                        account.user_name = appleName.getName().getFirstName();
                        if(account.user_name == null){
                            account.user_name = appleName.getName().getLastName();
                        }
                    }

                    // With no usable name, the email is used, cut to the characters before its
                    // first @. An email with no @ is kept whole.
                    if(account.user_name == null){
                        //先頭から@までの値
                        account.user_name = data.getStringExtra("email");

                        if(account.user_name != null) {
                            if(account.user_name.contains("@")) {
                                account.user_name = account.user_name.substring(0, account.user_name.indexOf("@"));
                            }
                        }
                    }

                    if(account.user_name == null){
                        account.user_name = data.getStringExtra("");
                    }
                }
                // All the name fallbacks run only when a "name" extra is present. Without it
                // user_name stays unset and the request goes on with just the subject ID.
                getUserKey(CommonConsts.LoginType.APPLE, account);

            } else if(resultCode == Activity.RESULT_CANCELED) {
                // The progress dialog from the Apple button is dismissed here on the cancel and
                // error paths, since getUserKey is not called to dismiss it.
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                ToastUtil.showToast(getActivity(), R.string.login_cancel);
            } else {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                ToastUtil.showToast(getActivity(), R.string.line_login_error);
            }
        }
    }

    /**
     * Fetches sound-gift progress and received counts and hands them to SoundLibraryUtil. The
     * request uses requireContext(), while the sync call uses the context passed in.
     */
    private void checkSoundGift(Context context) {
        ApiManager.getInstance().getUnreadChat(requireContext(), new ApiManager.ResponseCallback<Map<String, Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Map<String, Map<String, Object>>> call, Response<Map<String, Map<String, Object>>> response) {
                if (response.isSuccessful()) {
                    Map<String,Object> map = response.body().get("json_param");

                    // All three keys must be present before any is read, so a partial reply
                    // changes nothing.
                    if (map != null && map.get("result_code") != null && map.get("sound_gift_progress") != null && map.get("sound_gift_received") != null) {
                        // Gson turns JSON numbers in an untyped Map into Double, which is why
                        // every value is cast to Double and the counts are cut down with
                        // intValue().
                        if ((Double) map.get("result_code") == 0) {

                            int soundGiftProgress = ((Double) map.get("sound_gift_progress")).intValue();
                            int soundGiftReceived = ((Double) map.get("sound_gift_received")).intValue();
                            SoundLibraryUtil.Companion.syncSoundGiftCount(context, soundGiftProgress, soundGiftReceived);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // ignore
            }
        });
    }

    /**
     * Returns false for every call, so a caller can never treat the result as handled here.
     */
    public boolean twitterCallbackOnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Confirmation dialog for Twitter sign-in, used only in the AppPass flavor. It must be shown
     * through showDialog so that its parent fragment is the SelectLoginMethodFragment it calls
     * back into.
     */
    public static class TwitterLoginDialogFragment extends DialogFragment {
        static public void showDialog(Fragment parant) {
            FragmentManager fragmentManager = parant.getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            String tag = TwitterLoginDialogFragment.class.getName();
            TwitterLoginDialogFragment dialog = (TwitterLoginDialogFragment) fragmentManager.findFragmentByTag(tag);
            // Removing an existing dialog with the same tag in the same transaction keeps repeated
            // taps from stacking copies.
            if (dialog != null) {
                transaction.remove(dialog);
            }

            TwitterLoginDialogFragment newFragment = new TwitterLoginDialogFragment();
            transaction.add(newFragment, tag);
            // commitAllowingStateLoss lets the dialog be added even after the host's state has
            // been saved, at the cost of the dialog not being kept if the host is recreated.
            transaction.commitAllowingStateLoss();

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.twitter_login_dialog_title)
                    .setMessage(R.string.twitter_login_dialog_message)
                    .setPositiveButton(R.string.twitter_login_dialog_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // If the dialog is detached, the tap is ignored and the cast to the
                            // parent fragment is not made.
                            if(isDetached())
                                return;
                            ((SelectLoginMethodFragment)getParentFragment()).twitterV2Login();

                        }
                    })
                    .setNegativeButton(R.string.twitter_login_dialog_negative, null);

            Dialog dialog = builder.create();
            // Requests a window with no separate title bar, even though the builder sets a title.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }
    }

    /**
     * Network-failure dialog for getSerialKey. Retry calls getSerialKey on the parent again and
     * back closes the activity, so registration cannot go on without a serial key.
     */
    public static class NetworkErrorRetryFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_no_network)
                    .setPositiveButton(R.string.dialog_no_network_retry, new DialogInterface.OnClickListener() {
                        // The cast works only because getSerialKey shows this dialog through this
                        // fragment's child manager.
                        public void onClick(DialogInterface dialog, int id) {
                            ((SelectLoginMethodFragment)getParentFragment()).getSerialKey();
                        }
                    })
                    .setNegativeButton(R.string.dialog_no_network_back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Finishes the whole host activity, not just this fragment.
                            getActivity().finish();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Asks the user to confirm unlinking one social service. The service is carried as a LoginType
     * ordinal in the "type" argument.
     */
    public static class DeleteTyingConfrimDialogFragment extends DialogFragment {

        /**
         * Uses the same replace-by-tag and state-loss-tolerant commit as the Twitter dialog, so
         * only one confirmation shows at a time.
         */
        static public void showDialog(Fragment parent, int type) {
            FragmentManager fragmentManager = parent.getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            String tag = DeleteTyingConfrimDialogFragment.class.getName();
            DeleteTyingConfrimDialogFragment dialog = (DeleteTyingConfrimDialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dialog != null) {
                transaction.remove(dialog);
            }
            DeleteTyingConfrimDialogFragment newFragment = new DeleteTyingConfrimDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            newFragment.setArguments(bundle);

            transaction.add(newFragment, tag);
            transaction.commitAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int type = getArguments().getInt("type");

            String message = "";

            int[] values = {R.string.acount_release_facebook, R.string.acount_release_twitter, R.string.acount_release_google, R.string.acount_release_line, R.string.acount_release_apple};

            // The message array follows the same order as setSnsState, indexed by ordinal minus
            // one: type 5 picks the Apple release text.
            message = getString(values[type-1]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming turns the ordinal back into a LoginType and starts
                            // postAcountTyingRelease on the parent. Cancel does nothing.
                            if(isDetached())
                                return;
                            ((SelectLoginMethodFragment)getParentFragment()).postAcountTyingRelease(CommonConsts.LoginType.valueOf(type));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);

            return builder.create();
        }
    }
}
