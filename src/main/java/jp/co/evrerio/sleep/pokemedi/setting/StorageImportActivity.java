/*
 * Restores data from a backup file on external storage, in the same way the export screen runs a
 * backup. onStart checks storage, then picks the confirmation message from whichever backup file
 * exists. taskExecute starts a RestoreTask, which holds the inherited lock from onPreExecute until
 * onPostExecute or onCancelled. BackupUtil reports progress and checks for cancellation through an
 * adapter.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.util.BackupUtil;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;

/**
 * アラームリストア
 * 
 */
public class StorageImportActivity extends AbstractBackupRestoreActivity {
	/**
	 * True from onCreate until the restore confirmation has been shown, so it is shown only once
	 * per creation.
	 */
	private boolean onCreateFlag;

	/**
	 * タスク処理
	 */
	private class RestoreTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialogFragment1 mProgressDialog;
		private BackupUtil.IAsyncTaskPublishProgress mTaskProgress;

		public RestoreTask() {
			// Wraps the task's protected publishProgress and isCancelled so BackupUtil can drive
			// the progress dialog and stop when the task is cancelled.
			this.mTaskProgress = new BackupUtil.IAsyncTaskPublishProgress() {

				@Override
				public void publishProgress(int percent) {
					RestoreTask.this.publishProgress(percent);
				}

				@Override
				public boolean isCancelled() {
					return RestoreTask.this.isCancelled();
				}
			};
		}

		@Override
		protected void onPreExecute() {
			lock.acquire();
			this.mProgressDialog = ProgressDialogFragment1.getInstance(R.string.progress_restore_title);
			StorageImportActivity.this.showDialog(mProgressDialog);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Passes both the current and the older file name, the same two files that onStart
			// looks for. The Boolean result decides which branch onPostExecute takes.
			return BackupUtil.restoreFromSD(StorageImportActivity.this, mDownloadFileDirectoryPath, "full_backup.data", "backup.data", this.mTaskProgress);
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			// The Integer is auto-unboxed; only the first value of each update is used.
			mProgressDialog.setProgress(value[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			StorageImportActivity.this.dismissDialog(this.mProgressDialog);
			if (result) {
				Toast.makeText(StorageImportActivity.this, R.string.you_have_restore, Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				StorageImportActivity.this.setResult(RESULT_OK, intent);
				StorageImportActivity.this.finish();
			} else {
				StorageImportActivity.this.showDialog(ErrorDialogFragment.getInstance(R.string.dialog_restore_error_title,
						StorageImportActivity.this.getString(R.string.you_have_failed_to_restore)));
			}

			// Released whatever the outcome, pairing with the acquire in onPreExecute.
			lock.release();
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(StorageImportActivity.this, R.string.you_have_restore_canceled, Toast.LENGTH_LONG).show();
			// AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the lock is
			// released here too.
			lock.release();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onCreateFlag = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (onCreateFlag) {
			// If storage is unavailable, the flag stays true and this error repeats on each
			// onStart.
			if (!CommonUtil.canUseExternalStorage()) {
				// 外部領域が使用できないエラー
				showDialog(ErrorDialogFragment.getInstance(R.string.setting_common_alarm_restore_title, getString(R.string.setting_common_alarm_restore_summay_backup_none_exist_msg)));
			} else {
				// バックアップファイルの存在判断
				File backupFile = new File(mDownloadFileDirectoryPath, "full_backup.data");
				File backupFileOld = new File(mDownloadFileDirectoryPath, "backup.data");
				int messageId;
				// full_backup.data takes precedence: if both files exist, the normal restore
				// message is chosen. If only backup.data exists, the old-format message is used.
				if (backupFile.exists()) {
					// バックアップファイルが存在する
					messageId = R.string.dialog_restore_msg;
				} else if (backupFileOld.exists()) {
					messageId = R.string.dialog_restore_old_msg;
				} else {
					// バックアップファイルが存在しない
					messageId = R.string.setting_common_alarm_restore_summay_backup_none_exist_msg;
				}

				// 復元ダイアログの表示
				Bundle bundle = new Bundle();
				bundle.putString("dialog_message", getResources().getString(messageId));
				bundle.putString("dialog_title", getResources().getString(R.string.setting_common_alarm_restore_title));
				// The same confirmation dialog is shown even when neither file exists, carrying
				// the no-backup message.
				showDialog(2, bundle);
				onCreateFlag = false;
			}
		}
	}

	@Override
	protected void taskExecute() {
		// タスクの実行
		mTask = new RestoreTask();
		// An empty array is passed because RestoreTask ignores its parameters.
		mTask.execute(new String[0]);
	}
}
