/*
 * Sets up the export confirmation for the Dropbox cooperation base activity by putting the title
 * and message strings in a bundle and showing dialog id 2; taskExecute does nothing here.
 */
package jp.co.evrerio.sleep.setting;

import android.os.Bundle;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class DropboxExportActivity extends AbstractDropboxCooperationActivity {
	@Override
	protected void showDialogConfirm() {
		Bundle bundle = new Bundle();
		bundle.putString("dialog_title", getResources().getString(R.string.msg_dropBox_export));
		bundle.putString("dialog_message", getResources().getString(R.string.msg_dropbox_alert));
		showDialog(2, bundle);
	}
	
	@Override
	protected void taskExecute() {
	}
}
