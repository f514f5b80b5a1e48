/*
 * Runs a full backup to external storage on a background AsyncTask, with a confirmation dialog
 * before it and a progress dialog while it runs. onCreate raises a flag so that onStart checks
 * storage and asks for confirmation once per creation, and taskExecute builds and starts a
 * BackUpTask. The task holds the inherited lock from onPreExecute until onPostExecute or
 * onCancelled. Data is written to full_tmp.data first, and that file replaces full_backup.data
 * only after BackupUtil reports success.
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
 * アラームバックアップ
 * 
 */
public class StorageExportActivity extends AbstractBackupRestoreActivity {
	/**
	 * Set in onCreate and cleared once the confirmation is shown, so a later onStart (for example,
	 * after returning from another screen) does not ask again.
	 */
	private boolean onCreateFlag;

	/**
	 * タスク処理
	 */
	private class BackUpTask extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialogFragment1 mProgressDialog;
		private BackupUtil.IAsyncTaskPublishProgress mTaskProgress;

		public BackUpTask() {
			// Adapter that hands the task's protected publishProgress and isCancelled to
			// BackupUtil, so it can report a percentage and stop early.
			this.mTaskProgress = new BackupUtil.IAsyncTaskPublishProgress() {

				@Override
				public void publishProgress(int percent) {
					BackUpTask.this.publishProgress(percent);
				}

				@Override
				public boolean isCancelled() {
					return BackUpTask.this.isCancelled();
				}
			};
		}

		@Override
		protected void onPreExecute() {
			lock.acquire();

			this.mProgressDialog = ProgressDialogFragment1.getInstance(R.string.progress_backup_title);
			StorageExportActivity.this.showDialog(this.mProgressDialog);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			// Success needs three things: backupToSD returns true, the temporary file exists, and
			// the rename succeeds.
			if (BackupUtil.backupToSD(StorageExportActivity.this, mDownloadFileDirectoryPath, this.mTaskProgress)) {
				File backupFileW = new File(mDownloadFileDirectoryPath, "full_tmp.data");
				File backupFileR = new File(mDownloadFileDirectoryPath, "full_backup.data");
				if (backupFileW.exists()) {
					// 完了した場合は、ファイル名を入れ替える(すでに存在している場合は、ファイルを削除)
					if (backupFileR.exists()) {
						// The old backup is removed first so the rename has no existing target in
						// its way.
						backupFileR.delete();
					}
					result = backupFileW.renameTo(backupFileR);
				} else {
					result = false;
				}

			} else {
				result = false;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			// Only the first value is read, since each publishProgress call from the adapter
			// carries one percentage.
			this.mProgressDialog.setProgress(value[0].intValue());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			StorageExportActivity.this.dismissDialog(this.mProgressDialog);
			if (result) {
				Toast.makeText(StorageExportActivity.this, R.string.you_have_backup, Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				StorageExportActivity.this.setResult(RESULT_OK, intent);
				StorageExportActivity.this.finish();
			} else {
				StorageExportActivity.this.showDialog(ErrorDialogFragment.getInstance(R.string.dialog_backup_error_title,
						getString(R.string.you_have_failed_to_backup)));
			}
			// Released after the outcome is shown, on both the success and the failure path.
			lock.release();
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(StorageExportActivity.this, R.string.you_have_backup_canceled, Toast.LENGTH_LONG).show();
			// AsyncTask calls onCancelled instead of onPostExecute, so the lock must also be
			// released here.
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
			// When storage is unusable, the flag stays set, so the error dialog appears again on
			// every onStart.
			if (!CommonUtil.canUseExternalStorage()) {
				// 外部領域が使用できないエラー
				showDialog(ErrorDialogFragment.getInstance(R.string.setting_common_alarm_backup_title, getString(R.string.setting_common_alarm_backup_summay_error_msg)));
			} else {

				// 確認ダイアログの表示
				Bundle bundle = new Bundle();
				bundle.putString("dialog_message", getResources().getString(R.string.dialog_backup_msg));
				bundle.putString("dialog_title", getResources().getString(R.string.setting_common_alarm_backup_title));
				showDialog(2, bundle);
				onCreateFlag = false;
			}
		}
	}

	@Override
	protected void taskExecute() {
		// タスクの実行
		this.mTask = new BackUpTask();
		// An empty argument array is passed because doInBackground ignores its parameters.
		this.mTask.execute(new String[0]);

	}
}
