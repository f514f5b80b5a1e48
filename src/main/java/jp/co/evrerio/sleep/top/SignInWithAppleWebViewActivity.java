package jp.co.evrerio.sleep.top;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class SignInWithAppleWebViewActivity extends BaseActivity {

    private WebView webview;

    /**
     * Shows the progress bar wrapper while loading is below 100 and hides it once the page reports
     * 100.
     */
    private void setChromeClient() {
        chromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pBar.setProgress(newProgress);
                if (newProgress == 100) {
                    pBarWrapper.setVisibility(View.INVISIBLE);
                } else {
                    pBarWrapper.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private WebViewClient viewClient;
    private WebChromeClient chromeClient;

    private void setViewClient() {
        viewClient = new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(request.getUrl().toString());
            }


            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            private boolean overrideUrl(String url) {
                if (url.startsWith("file:") || url.startsWith("https://appleid")) {
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 対応するアプリがない場合は何もしない
                }
                // Returns true even when no app could open the link, so the WebView never loads
                // such a URL itself.
                return true;
            }

            @Override
            public void onReceivedError(final WebView webView, WebResourceRequest request, WebResourceError error) {
                // Failed sub-resources such as images are ignored; only a failed main page closes
                // the activity.
                if (!request.isForMainFrame()) {
                    return;
                }
                webView.setVisibility(View.GONE);
                ToastUtil.showToast(webView.getContext(), R.string.network_error_msg);
                // Finishing without setResult leaves the caller with no sign-in data.
                SignInWithAppleWebViewActivity.this.finish();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }


            public void onPageFinished(WebView view, String url) {
            }
        };
    }

    /**
     * Reads viewClient, chromeClient and webview, so it must run after setViewClient,
     * setChromeClient and findView, as in onCreate.
     */
    private void setWebView(Bundle savedInstanceState) {
        webview.setWebViewClient(viewClient);
        webview.setWebChromeClient(chromeClient);

        WebSettings s = webview.getSettings();
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        webview.setBackgroundColor(Color.parseColor("#ffffff"));     // 背景を白に設定
        s.setJavaScriptEnabled(true);            // Enable Javascript

        // JavaScriptからのアクセスを許可する
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);    // スクロールバー
        // Page script reaches getId through window object name "support_apps", so the page and
        // this string must match.
        webview.addJavascriptInterface(new SupportAppsWebViewInterface(this), "support_apps");

        // Passing true clears disk cache files as well as the memory cache before each start.
        webview.clearCache(true);

        // 保存された状態があれば復元する
        if (savedInstanceState != null) {
            // A recreated activity restores its saved history and page instead of loading m_url
            // again.
            webview.restoreState(savedInstanceState);
        } else {
            webview.loadUrl(m_url);
        }
    }

    protected void showDialog(DialogFragment dlg) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The dialog's class name is its tag, and commitAllowingStateLoss lets the add run even
        // after state has been saved.
        transaction.add(dlg, dlg.getClass().getName());
        transaction.commitAllowingStateLoss();
    }
    protected void dismissDialog(DialogFragment dlg) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(dlg);
        transaction.commitAllowingStateLoss();
    }

    // WebView用のインターフェース
    public class SupportAppsWebViewInterface {
        public SupportAppsWebViewInterface(Context context) {
        }
        @JavascriptInterface
        public void getId(String sub, String email, String fullName) {
            Intent intent = new Intent();
            intent.putExtra("sub", sub);
            intent.putExtra("email", email);
            intent.putExtra("name", fullName);
            SignInWithAppleWebViewActivity.this.setResult(Activity.RESULT_OK, intent);
            SignInWithAppleWebViewActivity.this.finish();
        }
    }

    private String m_url;
    private ProgressBar pBar;
    private View pBarWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.sign_in_with_apple_webview_layout);

        // The launching intent must supply the page address under "url"; it is loaded only on a
        // fresh start.
        m_url = getIntent().getStringExtra("url");

        setViewClient();
        setChromeClient();
        findView();
        setWebView(savedInstanceState);
    }

    private void findView() {
        Toolbar toolbar = findViewById(R.id.tool_bar);

        // 戻るボタンのイベント登録
        Button close = findViewById(R.id.closeButton);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 多重クリック防止
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }

                // An explicit cancel tells the caller the user quit before getId supplied any
                // account data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        toolbar.setTitle(R.string.acount_tying_apple);

        // Webview
        webview = findViewById(R.id.webView1);
        pBarWrapper = findViewById(R.id.ProgressBarWrapper01);
        pBar = findViewById(R.id.ProgressBar01);
        pBarWrapper.setVisibility(View.INVISIBLE);

        // 閉じるボタン
        Button webview_close = findViewById(R.id.webview_close);
        webview_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult itself.
                finish();
            }
        });
        webview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Any page still loading is stopped first, then back steps through WebView history before
        // leaving the activity.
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
        // Writes the WebView's history into the same bundle that setWebView later passes to
        // restoreState.
        webview.saveState(outState);
    }

}
