/*
 * Runs the entry screen for signing up, logging in or going on without an account. When started
 * with an "account" extra it only shows InputUserAttributeFragment in EDIT mode and wires no
 * buttons. Otherwise the sign-up and login buttons first fetch an API key if none is stored, then
 * push SelectLoginMethodFragment onto the back stack. Login redirects arriving through onNewIntent
 * or onActivityResult go to that fragment, found either at top level or nested in
 * InputUserAttributeFragment. Once the back stack is empty and the user is a member, finishLogin
 * returns RESULT_OK.
 */
package jp.co.evrerio.sleep.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.WebViewActivity;
import jp.co.evrerio.sleep.util.jsonbean.ApiKey;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "jp.co.evrerio.sleep.top.LoginActivity";

	private AsyncTask mGetAccessTokenTask;

	private SelectLoginMethodFragment selectOpenIDTypeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		setContentView(R.layout.login_top_layout);
		findViewById(R.id.LoginLayout).setVisibility(View.VISIBLE);
		//更新用処理
		Account account = (Account) getIntent().getSerializableExtra("account");
		// Edit path: the early return below leaves every button on the top screen without a
		// listener.
		if(account != null){
			Fragment fragment = new InputUserAttributeFragment();
			Bundle args = new Bundle();
			args.putSerializable("account", account);
			// The type travels as an ordinal, so reordering SelectInputType constants changes what
			// the receiver sees.
			args.putInt("type", SelectInputType.EDIT.ordinal());
			fragment.setArguments(args);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.LoginLayout, fragment, InputUserAttributeFragment.class.getName())
					.commit();
			return;
		}
		//新規会員登録ボタン
		findViewById(R.id.registButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops repeated taps; the same guard opens every click handler below.
				if(!CommonUtil.oneClickEvent())return;
				// An empty stored key means none was fetched yet. retry=true means a failed fetch
				// shows the retry dialog instead of moving on, so the callback runs only after a
				// successful fetch.
				if(CommonUtil.getApiKey(LoginActivity.this).equals("")) {
					DialogUtil.ProgressDialogFragment.showDialog(LoginActivity.this, getString(R.string.progress_dialog_message));
					getApiKey(new Runnable() {
						@Override
						public void run() {
							moveSelectOpenIDType(SelectInputType.REGIST);
						}
					}, true);
					return;
				}
				moveSelectOpenIDType(SelectInputType.REGIST);
			}
		});

		//ログインボタン
		findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtil.oneClickEvent())return;
				if(CommonUtil.getApiKey(LoginActivity.this).equals("")){
					DialogUtil.ProgressDialogFragment.showDialog(LoginActivity.this, getString(R.string.progress_dialog_message));
					getApiKey(new Runnable() {
						@Override
						public void run() {
							moveSelectOpenIDType(SelectInputType.LOGIN);
						}
					}, true);
					return;
				}
				moveSelectOpenIDType(SelectInputType.LOGIN);
			}
		});

		((Button) findViewById(R.id.dontUseLoginButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtil.oneClickEvent())return;
				// An empty user id means no account exists yet, so one is created through
				// getSerialKey. If there is an id, the activity just finishes without RESULT_OK.
				if (CommonUtil.getUserId(LoginActivity.this).equals("")) {
					if (CommonUtil.getApiKey(LoginActivity.this).equals("")) {
						DialogUtil.ProgressDialogFragment.showDialog(LoginActivity.this, getString(R.string.progress_dialog_message));
						// retry=false makes the callback run even when the key fetch fails, so
						// getSerialKey always runs and finishes the activity itself on any error.
						getApiKey(new Runnable() {
							@Override
							public void run() {
								getSerialKey();
							}
						}, false);
						return;
					}
					getSerialKey();
					return;
				}
				finish();
			}
		});

		((Button) findViewById(R.id.termsOfService)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtil.oneClickEvent())return;
				Intent i = new Intent(LoginActivity.this, WebViewActivity.class);
				i.putExtra("url", getString(R.string.terms_of_service_url));
				startActivity(i);
			}
		});

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Fires once every pushed fragment is popped. The "account" check stops the edit
				// flow from finishing as a login.
				if(getSupportFragmentManager().getBackStackEntryCount() == 0){
					if(CommonUtil.isMember(LoginActivity.this) && getIntent().getSerializableExtra("account") == null){
						finishLogin();
					}
				}
			};
		});
	}

	/**
	 * Adds the fragment on top of the top screen instead of replacing it, and records the step on
	 * the back stack so back returns to the buttons.
	 */
	private void moveSelectOpenIDType(SelectInputType type){
	        SelectLoginMethodFragment fragment = new SelectLoginMethodFragment();
	        Bundle args = new Bundle();
	        args.putInt("type", type.ordinal());
	        fragment.setArguments(args);

	        getSupportFragmentManager()
	        		.beginTransaction()
	        		.setCustomAnimations(
            		R.anim.nav_zoom_enter_anim,
            		R.anim.nav_zoom_exit_anim,
            		R.anim.nav_zoom_pop_enter_anim,
            		R.anim.nav_zoom_pop_exit_anim)
	        		.addToBackStack(null)
	        		.add(R.id.LoginLayout, fragment, SelectLoginMethodFragment.class.getName())
	        		.commit();
	}

	@Override
	protected void setEdge() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			WindowCompat.enableEdgeToEdge(getWindow());
			final View content = findViewById(android.R.id.content);
			ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
				Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
				v.setPadding(inset.left, inset.top, inset.right, navInsets.bottom);
				return insets;
			});
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
	}

	@Override
	protected void setBackgroundEdge() {}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setBackgroundDrawableResource(R.drawable.background);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the back-stack listener's check on each resume, so a member reaching this screen
		// with nothing pushed finishes at once.
		if(getSupportFragmentManager().getBackStackEntryCount() == 0){
			if(CommonUtil.isMember(this) && getIntent().getSerializableExtra("account") == null){
				finishLogin();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// CallBackを受け取る
		Uri uri = intent.getData();
		String requestToken = null;

		if (uri != null) {
			// requestToken stays null when the intent has no data or no "code" parameter, and is
			// passed on as null.
			requestToken = uri.getQueryParameter("code");
		}

		//直接起動されるとnullになる
		SelectLoginMethodFragment f = (SelectLoginMethodFragment) getSupportFragmentManager().findFragmentByTag(SelectLoginMethodFragment.class.getName());
		// First looks for the fragment at top level (sign-up/login flow), then among
		// InputUserAttributeFragment's children (edit flow). If neither exists, nothing is done.
		if (f != null) {
			f.getTwiterUserData(requestToken);
		}else{
			InputUserAttributeFragment parent = (InputUserAttributeFragment) getSupportFragmentManager().findFragmentByTag(InputUserAttributeFragment.class.getName());
			f = parent != null ? (SelectLoginMethodFragment) parent.getChildFragmentManager().findFragmentByTag(SelectLoginMethodFragment.class.getName()) : null;
			if (f != null) {
				f.getTwiterUserData(requestToken);
			}
		}
	}

	/**
	 * Success requires a body entry "json_param" whose result_code is "0". The key is then stored
	 * and callback is posted. On any other response or a failure, retry decides between the
	 * non-cancelable retry dialog and posting callback anyway.
	 */
	protected void getApiKey(final Runnable callback, final boolean retry){
		ApiManager.getInstance().getApiKey(new ApiManager.ResponseCallback<Map<String, ApiKey>>() {
			@Override
			public void onResponse(Call<Map<String, ApiKey>> call,
					Response<Map<String, ApiKey>> response) {
				if(response.isSuccessful()){
					ApiKey key = response.body().get("json_param");
					if (key != null && key.result_code != null && key.result_code.equals("0")) {
						CommonUtil.setApiKey(LoginActivity.this, key.api_key);
						post(callback);
						return;
					}
				}
				if(retry){
					LoginActivity.this.post(new Runnable() {
						@Override
						public void run() {
							NetworkErrorRetryFragment f = new NetworkErrorRetryFragment();
							f.setCancelable(false);
							f.show(getSupportFragmentManager(), NetworkErrorRetryFragment.class.getName());
						}
					});
				}else{
					post(callback);
				}
			}

			@Override
			public void onFailure() {
				if (retry) {
					LoginActivity.this.post(new Runnable() {
						@Override
						public void run() {
							NetworkErrorRetryFragment f = new NetworkErrorRetryFragment();
							f.setCancelable(false);
							f.show(getSupportFragmentManager(), NetworkErrorRetryFragment.class.getName());
						}
					});
				} else {
					post(callback);
				}
			}
		});
	}

	/**
	 * Its only button is negative and finishes the hosting activity. Callers make it
	 * non-cancelable, so that button is the only way out.
	 */
	public static class NetworkErrorRetryFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.dialog_no_network)
					.setNegativeButton(R.string.dialog_no_network_finish_app, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
			return builder.create();
		}
	}

	/**
	 * Only a response with result_code "0" stores the user key and id, starts settings sync and
	 * calls finishLogin. Every other outcome, including a non-zero code, an error body or a
	 * transport failure, ends in finish() without RESULT_OK.
	 */
	private void getSerialKey() {
		DialogUtil.ProgressDialogFragment.showDialog(this, getString(R.string.progress_dialog_message));
		ApiManager.getInstance().getSerialKey(this, new ApiManager.ResponseCallback<UserKeyWrapper>() {
			@Override
			public void onResponse(Call<UserKeyWrapper> call, Response<UserKeyWrapper> response) {
				// Dismissed before branching so every response path clears the progress dialog.
				DialogUtil.ProgressDialogFragment.dissmisDialog(LoginActivity.this);
				if (response.isSuccessful()) {
					UserKeyWrapper.UserKey userKey = response.body().json_param;
					if (userKey != null && userKey.result_code != null) {
						if (userKey.result_code.equals("0")) {
							CommonUtil.DLog(LoginActivity.this, "getSerialKey Succsess", "onResponse: " + userKey.id);
							CommonUtil.setLogin(LoginActivity.this, userKey.user_key, userKey.id, false);
							CommonUtil.startSettingSync(LoginActivity.this);
							finishLogin();
							return;
						}
					}
				} else {
					try {
						// Reading the error body can throw IOException, so it is caught here and
						// execution falls through to finish().
						CommonUtil.DLog(LoginActivity.this, "getSerialKey ApiError", "onResponse: " + response.errorBody().string());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				finish();
			}

			@Override
			public void onFailure() {
				finish();
			}
		});
	}

	/**
	 * Marks the first-boot login flag, starts sync and reports RESULT_OK to the caller before
	 * closing.
	 */
	public void finishLogin(){
		CommonUtil.getDefaultSharedPreferences(this).edit().putBoolean("first_boot_login_flag_key", true).apply();
		CommonUtil.startSync(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SelectLoginMethodFragment fragment = (SelectLoginMethodFragment) getSupportFragmentManager().findFragmentByTag(SelectLoginMethodFragment.class.getName());
		// The login fragment gets first refusal; if its Twitter handler consumes the result,
		// nothing else runs.
		if (fragment != null) {
			if (fragment.twitterCallbackOnActivityResult(requestCode, resultCode, data))
				return;
		} else {
			fragment = (SelectLoginMethodFragment) ((InputUserAttributeFragment) getSupportFragmentManager().findFragmentByTag(InputUserAttributeFragment.class.getName())).getChildFragmentManager().findFragmentByTag(SelectLoginMethodFragment.class.getName());
			if (fragment != null) {
				if (fragment.twitterCallbackOnActivityResult(requestCode, resultCode, data))
					return;
			}
		}
		// Request codes handled by InputUserAttributeFragment
		if(requestCode == 3 || requestCode == 12){
			// findFragmentById returns the fragment most recently added to the container, so the
			// result is forwarded only while InputUserAttributeFragment is on top and still
			// attached.
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.LoginLayout);
			if(f != null && f instanceof InputUserAttributeFragment && !f.isDetached()){
				((InputUserAttributeFragment)f).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(!CommonUtil.oneClickEvent())return;//ボタン連打対策
		// Nested child back stacks are unwound before the activity's own back handling runs.
		if (popBackStack(getSupportFragmentManager())) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Walks visible fragments in order and stops at the first one that handles back. A visible
	 * CompleteRegistFragment is closed. A fragment with a child back stack recurses deeper, and if
	 * nothing deeper popped, its own child stack is popped. For example, visible A whose child
	 * manager holds one entry and whose children have no stacks: the inner call returns false, A's
	 * child stack pops, and true is returned. A false result lets the activity handle back
	 * normally.
	 */
	public boolean popBackStack(FragmentManager fm) {
		boolean popSuccess = false;

		for (Fragment childFrag : fm.getFragments()) {
			if (!childFrag.isVisible()) {
				continue;
			}
			if (childFrag instanceof CompleteRegistFragment) {
				((CompleteRegistFragment) childFrag).close();
				return true;
			}
			FragmentManager childFm = childFrag.getChildFragmentManager();
			if (childFm.getBackStackEntryCount() > 0) {
				if (!popBackStack(childFm)) {
					childFm.popBackStack();
				}
				popSuccess = true;
				break;
			}
			// The child has fragments but no back stack, so the result depends only on what lies
			// deeper.
			if (childFm.getFragments().size() != 0) {
				popSuccess = popBackStack(childFm);
				break;
			}
		}
		return popSuccess;
	}

	/**
	 * Pages one ImageView per drawable id in the given array, so the page count equals the array
	 * length.
	 */
	static class IntroductionPagerAdapter extends PagerAdapter {

		int mImageArray[];
		private Context mContext;
		private LayoutInflater mInflater;;
		public IntroductionPagerAdapter(Context context, int imageArray[]) {
			this.mContext = context;
			this.mImageArray = imageArray;
			mInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		}

		@Override
		public int getCount() {
			return mImageArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mInflater.inflate(R.layout.login_top_itme, null);
			ImageView image = (ImageView)view.findViewById(R.id.introduction_item_image);
			image.setImageResource(mImageArray[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			return POSITION_NONE;
		}

	}

	/**
	 * 会員登録するか、ログインするか
	 */
	public static enum SelectInputType{
		/**
		 * Order matters because values travel as ordinals in fragment arguments.
		 */
		REGIST,LOGIN,EDIT;

		/**
		 * Out-of-range positions fall back to REGIST: 2 gives EDIT, but -1 or 5 gives REGIST.
		 */
		public static SelectInputType valueOf(int position){
			SelectInputType[] values = values();
			if(position >= 0 && position < values.length){
				return values[position];
			}
			return REGIST;
		}

	}
}
