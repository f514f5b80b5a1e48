/*
 * When the wait dialog appears, it locks the activity's orientation and then, depending on mDim,
 * either hides the bar and schedules ShowBarRunnable or acquires the wake lock.
 */
package jp.co.evrerio.sleep.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

class ProcessWaitShowListener implements DialogInterface.OnShowListener {
    final DialogUtil.ProcessWaitDialog dialog;

    ProcessWaitShowListener(DialogUtil.ProcessWaitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        DialogUtil.setFixOrientation((Activity) this.dialog.mContext, true);
        if (!this.dialog.mDim) {
            this.dialog.mBar.setVisibility(View.INVISIBLE);
            // The bar stays hidden for 300 ms, so a wait dismissed sooner never shows it.
            this.dialog.mHandler.postDelayed(this.dialog.showRunnable, 300);

        } else {
            this.dialog.mDimWakeLock.acquire();
        }
    }
}
