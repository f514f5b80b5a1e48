/*
 * Shows a campaign list page in a WebView and keeps navigation inside the view only for URLs under
 * MAIN_DOMAIN or REDIRCT_DOMAIN, handing other links to outside apps. onCreate builds both client
 * objects first, then finds the views, then configures and loads the WebView. That order matters
 * because setWebView installs viewClient and chromeClient, and those clients use pBar and
 * pBarWrapper. Opening the screen also stores campaign_list_read_flag_key as true and sends a
 * broadcast limited to this package. overrideUrl creates the shared progress dialog for in-domain
 * navigation, and onPageFinished removes it.
 */
package jp.co.evrerio.sleep.top;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class CampaignListWebViewActivity extends BaseActivity {

	private WebView webview;
	private View pBarWrapper;
	private ProgressBar pBar;
	private WebViewClient viewClient;
	private WebChromeClient chromeClient;
	/**
	 * The prefix test is a plain startsWith, so the scheme and host must match exactly as written.
	 */
	private String MAIN_DOMAIN ="https://list.example";
	private String REDIRCT_DOMAIN ="https://redirect.example/";
	/**
	 * This is non-null only between an in-domain navigation and the next finished page.
	 */
	private ProgressDialogFragment progress;
	public  static String VIEW_ACTION_NAME ="jp.co.evrerio.jukusui.CAMPAIGN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.smartpass_webview_layout);
		setViewClient();
		setChromeClient();
		findView();
		setWebView(savedInstanceState);

		SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(this);
		// The flag is recorded as read on every open, before the page has loaded.
		pref.edit().putBoolean("campaign_list_read_flag_key",true).apply();
		Intent notifyIntent = new Intent ("jp.co.evrerio.deepsleep.pokemedi_ACTION_CAMPAIGN_LIST");
		// setPackage limits delivery of the broadcast to receivers in this app's own package.
		notifyIntent.setPackage(getApplicationContext().getPackageName());
		sendBroadcast(notifyIntent);
	}

	private void setChromeClient() {
		chromeClient = new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int progress) {

				pBar.setProgress(progress);
				// The bar is hidden only at 100; any lower value, such as the start of a new page,
				// shows it again.
				if (progress == 100) {
					pBarWrapper.setVisibility(View.INVISIBLE);
				} else {
					pBarWrapper.setVisibility(View.VISIBLE);
				}

			}

		};

	}

	private void setViewClient() {
		viewClient = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is dismissed only if it is not already being removed. The field is
				// then nulled so the next in-domain navigation creates a fresh dialog.
				if (progress != null) {
					if (!progress.isRemoving()) {
						progress.dismissAllowingStateLoss();
						progress = null;
					}
				}
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// On API 21 and later, link navigation goes through overrideUrl. The String
				// overload below keeps the default WebView behaviour.
				return overrideUrl(request.getUrl().toString());
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			private boolean overrideUrl(String url) {
				if (url.startsWith(MAIN_DOMAIN) || url.startsWith(REDIRCT_DOMAIN)) {
					if (progress == null) {
						progress = new ProgressDialogFragment();
						// commitNow attaches the dialog immediately. Allowing state loss lets this
						// run even after onSaveInstanceState.
						getSupportFragmentManager().beginTransaction().add(progress, "webview").commitNowAllowingStateLoss();
					}
					return false;
				}else {
					Uri uri = Uri.parse(url);
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					// This returns true even when no app can open the link, so the WebView does
					// not load that URL itself.
					return true;
				}
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
				// Only main-frame failures close the screen, and the toast appends the failing
				// URL; errors in subresources such as images or iframes are ignored.
				if (request.isForMainFrame()) {
					webView.setVisibility(WebView.GONE);
					ToastUtil.showToast(webView.getContext(),getString(R.string.network_error_msg) + " " + request.getUrl());
					finish();
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);
			}

		};
	}

	private void setWebView(Bundle savedInstanceState) {
		webview.setWebViewClient(viewClient);
		webview.setWebChromeClient(chromeClient);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setBackgroundColor(Color.parseColor("#ffffff"));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// LOAD_NO_CACHE together with clearCache makes each visit fetch fresh content.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//キャッシュ
		webview.clearCache(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Third-party cookies are accepted for this WebView in addition to first-party cookies.
		cookieManager.setAcceptThirdPartyCookies(webview,true);


		// After recreation, the saved history is restored instead of reloading the start URL,
		// which pairs with onSaveInstanceState.
		if (savedInstanceState != null) {
			webview.restoreState(savedInstanceState);
		}else {
			String serialKey = CommonUtil.getSerialKey(this);
			String billingType = "0";
			if (CommonUtil.isBillingPremium(this)) {
				String type = CommonUtil.getPremiumType(this);
				// Other premium types are sent as they are
				billingType = type;
				// Premium types 2 and 5 both send bil=2, and type 1 sends bil=1. Non-premium users
				// keep the default 0.
				if (type.equals("2") || type.equals("5")) {
					billingType = "2";
				} else if (type.equals("1")) {
					billingType = "1";
				}
			}
			String url = MAIN_DOMAIN + "?jid=" + serialKey + "&" + "bil=" + billingType + "&os=android";
			webview.loadUrl(url);
		}
	}

	private void findView() {


		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A false result from CommonUtil.oneClickEvent ignores the tap.
				if (!CommonUtil.oneClickEvent()) {
					return;
				}
				// Only this button calls setResult; webview_close below finishes without calling
				// it.
				setResult(RESULT_CANCELED);
				finish();
			}
		});


		webview = findViewById(R.id.webView1);
		pBarWrapper = findViewById(R.id.ProgressBarWrapper01);
		pBar = findViewById(R.id.ProgressBar01);
		// The wrapper starts hidden until onProgressChanged reports a value below 100.
		pBarWrapper.setVisibility(View.INVISIBLE);

		Button webviewclose = (Button) findViewById(R.id.webview_close);
		webviewclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webview.setVisibility(View.VISIBLE);

	}


	@Override
	public void onBackPressed() {
		// Any load in progress is stopped first. Back then walks the WebView history and leaves
		// the activity only when there is no history left.
		webview.stopLoading();
		if (webview.canGoBack()) {
			webview.goBack();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the WebView history into the same bundle that setWebView restores from.
		webview.saveState(outState);
	}
}
