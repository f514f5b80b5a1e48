/*
 * Switches the information dialog to its archive page when this button is clicked: the history
 * button becomes selected and disabled, the latest button is re-enabled, and the archive URL from
 * a string resource loads into the shared WebView.
 */
package jp.co.evrerio.sleep.pokemedi.util;

import android.view.View;
import android.webkit.WebView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.DialogUtil;

/**
 * 過去のお知らせ用のボタンのクリック動作
 */
class ArchivesClickListener implements View.OnClickListener {
    private final WebView webView;

    private final View lastest;

    private final View history;

    final DialogUtil.InfomationDialogFragment fragment;

    ArchivesClickListener(DialogUtil.InfomationDialogFragment fragment, View lastest, View history, WebView webView) {
        this.fragment = fragment;
        this.lastest = lastest;
        this.history = history;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        lastest.setSelected(false);
        history.setSelected(true);
        // Disabling the current button stops a repeat click from reloading the page that is
        // already shown.
        lastest.setEnabled(true);
        history.setEnabled(false);
        webView.loadUrl(fragment.getActivity().getString(R.string.webview_archives));
    }
}
