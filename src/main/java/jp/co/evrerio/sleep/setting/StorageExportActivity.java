/*
 * Backs up sleep data to external storage. On the first start after creation, it checks that
 * storage is usable and shows either an error or confirmation dialog 2. taskExecute starts
 * BackUpTask, which holds lock and shows a progress dialog that BackupUtil feeds through the
 * mTaskProgress bridge. The task writes a temporary file and then renames it over
 * full_backup.data. On success the activity returns RESULT_OK and finishes; on failure it shows an
 * error dialog, and on cancellation it shows a toast.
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

public class StorageExportActivity extends AbstractBackupRestoreActivity {
	/**
	 * True only between onCreate and the first onStart that reaches the confirmation dialog, so
	 * returning to the activity does not prompt again. The storage-error path returns before
	 * clearing it, so the check repeats on the next start.
	 */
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
						R.string.setting_common_alarm_backup_title,
						getString(R.string.setting_common_alarm_backup_summay_error_msg)));
				return;
			}
			Bundle args = new Bundle();
			args.putString("dialog_title", getResources().getString(R.string.setting_common_alarm_backup_title));
			args.putString("dialog_message", getResources().getString(R.string.dialog_backup_msg));
			showDialog(2, args);
			onCreateFlag = false;
		}
	}

	@Override
	protected void taskExecute() {
		mTask = new BackUpTask();
		mTask.execute();
	}

	/**
	 * 把睡眠数据备份为SD卡内数据档
	 */
	private class BackUpTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialogFragment1 mProgressDialog;

		@Override
		protected void onPreExecute() {
			// Held for the whole task and released in either onPostExecute or onCancelled.
			lock.acquire();
			mProgressDialog = ProgressDialogFragment1.getInstance(R.string.progress_backup_title);
			showDialog(mProgressDialog);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// New data goes to full_tmp.data first, so an existing full_backup.data is deleted
			// only once a temporary file exists. A false from backupToSD, or a missing temp file,
			// yields false.
			if (BackupUtil.backupToSD(StorageExportActivity.this, mDownloadFileDirectoryPath, mTaskProgress)) {
				File tmpFile = new File(mDownloadFileDirectoryPath, "full_tmp.data");
				File actualFile = new File(mDownloadFileDirectoryPath, "full_backup.data");
				if (tmpFile.exists()) {
					if (actualFile.exists()) {
						actualFile.delete();
					}
					return tmpFile.renameTo(actualFile);
				}
			}
			return false;
		}

		/**
		 * Lets BackupUtil report progress and poll for cancellation through this task's protected
		 * AsyncTask methods.
		 */
		private BackupUtil.IAsyncTaskPublishProgress mTaskProgress = new BackupUtil.IAsyncTaskPublishProgress() {

			@Override
			public void publishProgress(int progress) {
				BackUpTask.this.publishProgress(progress);
			}

			@Override
			public boolean isCancelled() {
				return BackUpTask.this.isCancelled();
			}
		};

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			dismissDialog(mProgressDialog);

			if (result) {

				Toast.makeText(StorageExportActivity.this, R.string.you_have_backup, Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showDialog(ErrorDialogFragment.getInstance(
						R.string.dialog_backup_error_title,
						getString(R.string.you_have_failed_to_backup)));
			}
			lock.release();
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(StorageExportActivity.this, R.string.you_have_backup_canceled, Toast.LENGTH_LONG).show();
			lock.release();
		}
	}
}
