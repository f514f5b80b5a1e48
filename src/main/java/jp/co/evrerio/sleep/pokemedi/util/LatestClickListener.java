/*
 * Mirror of ArchivesClickListener: on click it marks the latest button selected and disabled,
 * re-enables the history button, and loads the latest-information URL into the shared WebView.
 */
package jp.co.evrerio.sleep.pokemedi.util;

import android.view.View;
import android.webkit.WebView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.DialogUtil;

/**
 * 最新のお知らせ用のボタンのクリック動作
 */
class LatestClickListener implements View.OnClickListener {
    private final WebView webView;
    private final View lastest;
    private final View history;

    final DialogUtil.InfomationDialogFragment fragment;

    LatestClickListener(DialogUtil.InfomationDialogFragment fragment, View lastest, View history, WebView webView) {
        this.fragment = fragment;
        this.lastest = lastest;
        this.history = history;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        lastest.setSelected(true);
        history.setSelected(false);
        // Disabling the active button prevents a second click from reloading the same page.
        lastest.setEnabled(false);
        history.setEnabled(true);
        webView.loadUrl(fragment.getActivity().getString(R.string.webview_info));
    }
}
