/*
 * Restores sleep data from external storage, in the same way the export screen backs it up. On the
 * first start after creation, it checks storage, picks a confirmation message based on which
 * backup file exists, and shows dialog 2. taskExecute starts RestoreTask, which holds lock and
 * shows a progress dialog updated through mTaskProgress. It passes both the current and the older
 * backup file names to BackupUtil.restoreFromSD. Success returns RESULT_OK and finishes, failure
 * shows an error dialog, and cancellation shows a toast.
 */
package jp.co.evrerio.sleep.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.BackupUtil;
import jp.co.evrerio.sleep.util.CommonUtil;

public class StorageImportActivity extends AbstractBackupRestoreActivity {
	private boolean onCreateFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateFlag = true;
	}


	@Override
	protected void onStart() {
		super.onStart();
		if (onCreateFlag) {
			if (!CommonUtil.canUseExternalStorage()) {
				showDialog(ErrorDialogFragment.getInstance(
						R.string.setting_common_alarm_restore_title,
						getString(R.string.setting_common_alarm_restore_summay_backup_none_exist_msg)));
				return;
			}
			// full_backup.data takes precedence over the older backup.data, so if only backup.data
			// exists the message is dialog_restore_old_msg. If neither exists, the dialog still
			// appears with the none-exist message.
			File file = new File(mDownloadFileDirectoryPath, "full_backup.data");
			File oldFile = new File(mDownloadFileDirectoryPath, "backup.data");
			int msgId = R.string.setting_common_alarm_restore_summay_backup_none_exist_msg;
			if (file.exists()) msgId = R.string.dialog_restore_msg;
			else if (oldFile.exists()) msgId = R.string.dialog_restore_old_msg;

			Bundle args = new Bundle();
			args.putString("dialog_title", getResources().getString(R.string.setting_common_alarm_restore_title));
			args.putString("dialog_message", getResources().getString(msgId));
			showDialog(2, args);
			// Cleared only after the dialog is shown, so later onStart calls do not prompt again.
			// The storage-error return above leaves it set, so that check repeats.
			onCreateFlag = false;
		}
	}

	@Override
	protected void taskExecute() {
		mTask = new RestoreTask();
		mTask.execute();
	}

	private class RestoreTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialogFragment1 mProgressDialog;

		@Override
		protected void onPreExecute() {
			// Released in either onPostExecute or onCancelled.
			lock.acquire();
			mProgressDialog = ProgressDialogFragment1.getInstance(R.string.progress_restore_title);
			showDialog(mProgressDialog);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return BackupUtil.restoreFromSD(StorageImportActivity.this,
					mDownloadFileDirectoryPath, "full_backup.data", "backup.data",
					mTaskProgress);
		}

		/**
		 * Bridges BackupUtil's progress and cancellation callbacks to this task's protected
		 * AsyncTask methods.
		 */
		private BackupUtil.IAsyncTaskPublishProgress mTaskProgress = new BackupUtil.IAsyncTaskPublishProgress() {

			@Override
			public void publishProgress(int progress) {
				RestoreTask.this.publishProgress(progress);
			}

			@Override
			public boolean isCancelled() {
				return RestoreTask.this.isCancelled();
			}
		};

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, and values[0] is the single value passed to publishProgress.
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			dismissDialog(mProgressDialog);

			if (result) {

				Toast.makeText(StorageImportActivity.this, R.string.you_have_restore, Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showDialog(ErrorDialogFragment.getInstance(
						R.string.dialog_restore_error_title,
						getString(R.string.you_have_failed_to_restore)));
			}
			lock.release();
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(StorageImportActivity.this, R.string.you_have_restore_canceled, Toast.LENGTH_LONG).show();
			lock.release();
		}
	}
}
