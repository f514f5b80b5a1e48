/*
 * Sets up the import confirmation for the Dropbox cooperation base activity by showing dialog id 2
 * with restore-specific title and message. taskExecute does nothing, and onCreateDialog returns
 * null for every id without calling super.
 */
package jp.co.evrerio.sleep.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class DropboxInportActivity extends AbstractDropboxCooperationActivity {
	private static final String DIALOG_LIST_ITEMS = "dialog_list_items";
	private static final int DIALOG_LIST=3;

	private Handler dropboxHandler = new Handler();

	@Override
	protected void showDialogConfirm() {
		Bundle bundle = new Bundle();
		
		bundle.putString("dialog_title", getResources().getString(R.string.msg_dropBox_import));
		bundle.putString("dialog_message", getResources().getString(R.string.msg_dropbox_alert_restore));

		// Uses the same dialog id and bundle keys as the export screen, so only the strings
		// differ.
		showDialog(2, bundle);
	}

	@Override
	protected void taskExecute() {
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Returning null for every id means this activity creates no managed dialog itself.
		return null;
	}
}
