/*
 * Reflects WebView loading progress in a progress bar inside the information dialog's layout,
 * showing its wrapper while a page loads and hiding it when loading completes.
 */
package jp.co.evrerio.sleep.util;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * お知らせダイアログのWebChromeClient
 */
class InfomationWebChromeClient extends WebChromeClient {
    private final View view;

    final DialogUtil.InfomationDialogFragment fragment;

    InfomationWebChromeClient(DialogUtil.InfomationDialogFragment fragment, View view) {
        super();
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView v,int newProgress) {
        // Both views are looked up again on every callback, from the layout given to the
        // constructor.
        View pBarWrapper = view.findViewById(R.id.ProgressBarWrapper01);
        ProgressBar pBar = (ProgressBar) view.findViewById(R.id.ProgressBar01);
        pBar.setProgress(newProgress);
        // Only exactly 100 hides the wrapper; a later value below 100, as when a new page starts
        // loading, shows it again.
        if (newProgress == 100) {
            pBarWrapper.setVisibility(View.GONE);
        } else {
            pBarWrapper.setVisibility(View.VISIBLE);
        }
    }
}
