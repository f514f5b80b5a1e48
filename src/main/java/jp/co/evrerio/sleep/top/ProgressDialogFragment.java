/*
 * Shows and removes one non-cancelable progress dialog per activity, tracked by the class name as
 * fragment tag. showDialog replaces any existing instance in the same transaction, and
 * dismissDialog removes it if found. onDismiss then calls the wait dialog's undoShow.
 */
package jp.co.evrerio.sleep.top;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.evrerio.sleep.util.DialogUtil;

public class ProgressDialogFragment extends DialogFragment {
	public static ProgressDialogFragment showDialog(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		ProgressDialogFragment dialog = (ProgressDialogFragment) fm.findFragmentByTag(ProgressDialogFragment.class.getName());
		// Removing the old instance in the same transaction keeps at most one tagged dialog.
		if (dialog != null) tx.remove(dialog);
		dialog = new ProgressDialogFragment();
		dialog.setCancelable(false);
		tx.add(dialog, ProgressDialogFragment.class.getName());
		// commit is asynchronous, so a lookup by tag right after showDialog may not find the new
		// dialog yet.
		tx.commit();
		return dialog;
	}

	public static void dismissDialog(final FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		final ProgressDialogFragment dialog = (ProgressDialogFragment) fm.findFragmentByTag(ProgressDialogFragment.class.getName());
		if (dialog != null) {
			FragmentTransaction tx = fm.beginTransaction();
			tx.remove(dialog);
			tx.commit();
		}
	}

	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogUtil.ProcessWaitDialog dialog = new DialogUtil.ProcessWaitDialog(getActivity(), true);
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The cast holds because onCreateDialog always builds a ProcessWaitDialog.
		super.onDismiss(dialog);
		((DialogUtil.ProcessWaitDialog) dialog).undoShow();
	}
}
