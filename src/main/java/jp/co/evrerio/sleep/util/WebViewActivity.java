/*
 * Shows the page whose address arrives in the "url" extra, in a WebView with a progress bar and a
 * close button. onCreate builds the two clients first, then findView looks up the views, and
 * setWebView attaches the clients and either loads the page or restores a saved state. Links
 * outside file: pages and the help site open in an external viewer, and a load error shows a toast
 * and finishes. Back steps through the page history before leaving.
 */
package jp.co.evrerio.sleep.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private String m_url;
    private WebView webview = null;
    private View pBarWrapper;
    private ProgressBar pBar;
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // 遷移元からのパラメータ取得
        m_url = getIntent().getStringExtra("url");

        // The clients must exist and findView must have set webview before setWebView attaches
        // them, so this order is required.
        setViewClient();
        setChromeClient();
        findView();
        setWebView(savedInstanceState);
    }

    private void setChromeClient() {
        chromeClient = new WebChromeClient() {
              public void onProgressChanged(WebView view, int newProgress) {
                  pBar.setProgress(newProgress);
                  // 読込みが終了したらプログレスバーを非表示にします
                  if (newProgress == 100) {
                      pBarWrapper.setVisibility(View.INVISIBLE);
                  } else {
                      pBarWrapper.setVisibility(View.VISIBLE);
                  }
              }
        };
    }

    private void setViewClient() {
        viewClient = new WebViewClient() {
            // Returning true cancels the load inside the WebView after handing the URL to another
            // app. Returning false lets file: pages and help-site URLs load here; for example, a
            // link to another site opens externally while a help-site page stays in this view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flg = false;
                if (!url.startsWith("file:") && !url.startsWith(getString(R.string.help_url))) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    flg = true;
                }
                return flg;
            }

            public void onReceivedError(WebView webView, int errorCode,
                    String description, String url) {
                // ブラウザ非表示モードにセット
                webView.setVisibility(View.GONE);
                Toast.makeText(webView.getContext(), R.string.network_error_msg, Toast.LENGTH_LONG).show();
                // Any load error ends the whole screen, not just the page, returning the user to
                // the previous screen.
                finish();
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(Bundle savedInstanceState) {
        // ★ポイント２：WebViewへのObserverの設定
        webview.setWebViewClient(viewClient);
        webview.setWebChromeClient(chromeClient);

        // ★ポイント３：WebViewの初期設定
        // wideviewport を使う、画面ロード時に引き伸ばす（読み込んだ画面をどこまで引き伸ばすか。)
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setBackgroundColor(Color.parseColor("#ffffff"));
        webview.getSettings().setJavaScriptEnabled(true);
        // スクロールバーをコンテンツ内に重ねて表示する
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // キャッシュ削除
        webview.clearCache(true);

        // ★ポイント４：前回の状態が残っていれば復元
        if (savedInstanceState != null) {
            webview.restoreState(savedInstanceState);
        } else {
            // ★ポイント５：URL読み込み
            webview.loadUrl(m_url);
        }
    }

    /**
     * Viewを設定
     * <p>WebViewやProgressBarの設定を行います。
     */
    private void findView() {
        // ★ポイント１：WebViewを取得
        webview = (WebView) findViewById(R.id.webView1);
        pBarWrapper = findViewById(R.id.ProgressBarWrapper01);
        pBar = (ProgressBar) findViewById(R.id.ProgressBar01);
        // Hidden until the first progress callback shows it.
        pBarWrapper.setVisibility(View.INVISIBLE);

        // クローズボタン
        Button close = (Button)findViewById(R.id.webview_close);
        close.setOnClickListener(new View.OnClickListener() {
            // ボタン押下した時に呼び出される
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview.setVisibility(View.VISIBLE);
    }

    /**
     * もどるボタン押下時に呼ばれます
     */
    public void onBackPressed() {
        // 読込み中なら、読み込みを解除します
        webview.stopLoading();
        // 戻るページがあるなら、もどります
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
           super.onBackPressed();
        }
    }

    /**
     * キーボード押下時に呼ばれます。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back Key
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Fires on key down, before the activity's default back handling calls onBackPressed,
            // so the current page is blanked before going back or leaving.
            webview.clearView();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WebViewの状態を保存
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webview.saveState(outState);

    }
}
