/*
 * Makes the wait dialog's bar visible once ProcessWaitShowListener's 300 ms delay has passed.
 */
package jp.co.evrerio.sleep.util;

import android.view.View;

class ShowBarRunnable implements Runnable {
    final DialogUtil.ProcessWaitDialog dialog;

    ShowBarRunnable(DialogUtil.ProcessWaitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.mBar.setVisibility(View.VISIBLE);
    }
}
