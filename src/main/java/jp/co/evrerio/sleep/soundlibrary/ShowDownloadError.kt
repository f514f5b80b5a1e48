/*
 * Reports a failed download with a toast, skipped when there is no context, then clears the window
 * flag and closes any showing progress dialog.
 */
package jp.co.evrerio.sleep.soundlibrary

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.util.ToastUtil

fun SoundLibraryListFragment.showDownloadError() {
    context?.let { ToastUtil.showToast(it, R.string.dialog_download_library_error_msg2) }
    if (activity != null) {
        clearWindowFlag()
    }
    if (downloadProgressDialog != null && downloadProgressDialog!!.isShowing) {
        downloadProgressDialog?.dismiss()
    }
}
