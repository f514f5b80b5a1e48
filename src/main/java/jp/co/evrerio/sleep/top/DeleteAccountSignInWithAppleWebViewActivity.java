package jp.co.evrerio.sleep.top;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class DeleteAccountSignInWithAppleWebViewActivity extends BaseActivity {

	private WebView webview;
	private View pBarWrapper;
	private ProgressBar pBar;
	private WebViewClient viewClient;
	private WebChromeClient chromeClient;
	private String m_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sign_in_with_apple_webview_layout);

		setViewClient();
		setChromeClient();
		findView();
		setWebView(savedInstanceState);
	}

	private void setChromeClient() {
		chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				pBar.setProgress(progress);
				// At 100 the wrapper is hidden; any lower value shows it again.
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
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Nothing happens when a page finishes; progress display is left to chromeClient.
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return overrideUrl(request.getUrl().toString());
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			private boolean overrideUrl(String url) {
				if (url.startsWith("file:") || url.startsWith("https://appleid")) {
					return false;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
				if (request.isForMainFrame()) {
					webView.setVisibility(WebView.GONE);
					// A main-frame failure hides the view, shows the generic network error without
					// the URL and finishes with no result set.
					ToastUtil.showToast(webView.getContext(),R.string.network_error_msg);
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
		// Exposes the bridge to page scripts as window.support_apps, which is how the page reaches
		// getResponseCode.
		webview.addJavascriptInterface(new SupportAppsWebViewInterface(this), "support_apps");
		webview.clearCache(true);


		// After recreation, the saved history is restored instead of repeating the POST.
		if (savedInstanceState != null) {
			webview.restoreState(savedInstanceState);
		} else {
			// Form-encoded body, for example os_type=1&user_key=U&serial_id=S, sent as bytes
			// through postUrl.
			String param = "os_type=1&user_key=" + CommonUtil.getUserId(this) + "&serial_id=" + CommonUtil.getSerialKey(this);
			webview.postUrl("https://account.example/auth/iosrevokesignin", param.getBytes());
		}

	}

	protected void showDialog(DialogFragment dialogFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The dialog is tagged with its class name; allowing state loss lets the commit run after
		// onSaveInstanceState.
		ft.add(dialogFragment, dialogFragment.getClass().getName());
		ft.commitAllowingStateLoss();
	}

	protected void dismissDialog(DialogFragment df) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The dialog is removed by instance, so the caller must keep the fragment it passed to
		// showDialog.
		ft.remove(df);
		ft.commitAllowingStateLoss();
	}

	private void findView() {
		Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
		// The toolbar is hidden on this screen.
		toolbar.setVisibility(View.GONE);
		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// A false result from CommonUtil.oneClickEvent ignores the tap.
				if (!CommonUtil.oneClickEvent()) {
					return;
				}
				setResult(RESULT_CANCELED);
				finish();
            }
        });

       toolbar.setTitle(R.string.acount_tying_apple);

        webview = findViewById(R.id.webView1);
        pBarWrapper = findViewById(R.id.ProgressBarWrapper01);
        pBar = findViewById(R.id.ProgressBar01);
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
		// Stops the current load. Back then walks the WebView history first and leaves the
		// activity only when none is left.
		webview.stopLoading();
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the history that setWebView restores when savedInstanceState is non-null.
		webview.saveState(outState);
	}

	/**
	 * Bridge object that the page calls through the name support_apps.
	 */
	public class SupportAppsWebViewInterface {
		public SupportAppsWebViewInterface(Context context) {

		}

		@JavascriptInterface
		public void getResponseCode(String code) {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
