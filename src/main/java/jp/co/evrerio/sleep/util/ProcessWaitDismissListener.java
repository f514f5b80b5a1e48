/*
 * Undoes ProcessWaitShowListener on dismissal: it unlocks the orientation and then either cancels
 * the delayed bar display or releases the wake lock, depending on mDim.
 */
package jp.co.evrerio.sleep.util;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessWaitDismissListener implements DialogInterface.OnDismissListener {
    final DialogUtil.ProcessWaitDialog dialog;

    ProcessWaitDismissListener(DialogUtil.ProcessWaitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogUtil.setFixOrientation((Activity) this.dialog.mContext, false);
        if (!this.dialog.mDim) {
            // Without this, a dialog dismissed within 300 ms would still run ShowBarRunnable
            // afterwards.
            this.dialog.mHandler.removeCallbacks(this.dialog.showRunnable);
        } else {
            this.dialog.mDimWakeLock.release();
        }
    }
}
