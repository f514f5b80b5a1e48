/*
 * Backs up the app's data to Dropbox in two stages: BackupUtil.backupToSD first writes
 * full_tmp.data into mDownloadFileDirectoryPath, then that file is uploaded as full_backup.data
 * inside a new folder named after the current time. showDialogConfirm asks the user, and
 * taskExecute starts a BackUpTask. The task holds the shared lock from onPreExecute until
 * onPostExecute or onCancelled. Progress from the local backup drives the first dialog, and a
 * progress value of -1 swaps it for the upload dialog. The temporary file is deleted after the
 * task whatever the result.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.dropbox.client2.exception.DropboxException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.util.BackupUtil;

/**
 * Dropboxへのバックアップ処理
 */
public class DropboxExportActivity extends AbstractDropboxCooperationActivity {

	/** 確認ダイアログ表示 */
	@Override
	protected void showDialogConfirm() {
		Bundle bundle = new Bundle();
		bundle.putString("dialog_title",
						 getResources().getString(R.string.msg_dropBox_export));
		bundle.putString("dialog_message",
						 getResources().getString(R.string.msg_dropbox_alert));
		// Shows dialog 2 with the title and message carried in the bundle under these two keys.
		showDialog(2,
				   bundle);
	}
	
	/** タスクを実行する */
	@Override
	protected void taskExecute() {
		mTask = new BackUpTask();
		mTask.execute();
	}
	
	/**
	 * Dropboxへのバックアップ
	 *
	 */
	private class BackUpTask extends AsyncTask<String, Integer, Boolean>{

		private AbstractBackupRestoreActivity.ProgressDialogFragment1 mProgressDialog;
		
		private AbstractBackupRestoreActivity.ProgressDialogFragment2 mProgressDialog2;
		
		/**
		 * Adapter handed to BackupUtil so the local backup can report progress through this task
		 * and can stop early once the task is cancelled.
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
		
		/** プログレス表示準備 */
		@Override
		protected void onPreExecute() {
			lock.acquire();
			mProgressDialog = AbstractBackupRestoreActivity.ProgressDialogFragment1.getInstance(R.string.progress_backup_title);
			showDialog(mProgressDialog);
			
			mProgressDialog2 = AbstractBackupRestoreActivity.ProgressDialogFragment2.getInstance(getString(R.string.progress_dropbox_upload_title));
		}
		
		/**
		 * バックアップ処理
		 * @return バックアップ正否
		 */
		@Override
		protected Boolean doInBackground(String... params){
			boolean success = false;
			// The upload runs only if the local backup succeeded; otherwise success stays false
			// and the error dialog follows.
			if(BackupUtil.backupToSD(DropboxExportActivity.this, mDownloadFileDirectoryPath, mTaskProgress)){
				
				// -1 はDropboxアップロード開始の合図
				publishProgress(-1);
				File zipFile = new File(mDownloadFileDirectoryPath, "full_tmp.data");
				// A cancel that arrived during the local backup is honoured here: the partial file
				// is removed and nothing is uploaded.
				if(isCancelled()){
					if(zipFile.exists()){
						zipFile.delete();
					}
					success = false;
				} else if(zipFile.exists()){
					try{
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
						// Yields a folder such as /yyyyMMddHHmmss/, with Locale.US keeping the
						// digits ASCII so the restore side can parse the folder name back with the
						// same pattern.
						String rootFolder = "/" + df.format(new Date()) + "/";
						InputStream in = new BufferedInputStream(new FileInputStream(zipFile));					

						try{
						mApi.putFile(rootFolder + "full_backup.data",
									 in,
									 zipFile.length(),
									 null,
									 null);
						
						}finally{
							try{
								in.close();
							}catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Reached only when putFile returned without a DropboxException; a failure
						// while closing the stream is only logged and does not undo success.
						success = true;
					}catch (DropboxException e) {
						e.printStackTrace();
					}catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			
			return success;
		}
		
		/** プログレスダイアログのprogressを設定*/
		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			// Any value other than -1 is backup progress for the first dialog; -1 shows the upload
			// dialog and dismisses the first one.
			if(progress != -1){
				mProgressDialog.setProgress(progress);
			} else {
				showDialog(mProgressDialog2);
				dismissDialog(mProgressDialog);
			}
		}
	
		/**結果表示と終了処理*/
		@Override
		protected void onPostExecute(Boolean result) {
			// The temporary file is removed on both outcomes, so a failed upload leaves no local
			// copy behind.
			File zipFile = new File(mDownloadFileDirectoryPath, "full_tmp.data");
			if(zipFile.exists()){
				zipFile.delete();
			}
			
			dismissDialog(mProgressDialog);
			dismissDialog(mProgressDialog2);
			lock.release();
			// Success closes the screen; failure keeps it open under an error dialog.
			if(result){
				Toast.makeText(DropboxExportActivity.this, R.string.you_have_backup, Toast.LENGTH_LONG).show();	
				finish();
			}else{
				DialogFragment dialog = AbstractBackupRestoreActivity.ErrorDialogFragment.getInstance(R.string.title_error,
																		getString(R.string.you_have_failed_to_backup));
				showDialog(dialog);
			}
		}
		
		@Override
		protected void onCancelled() {
			Toast.makeText(DropboxExportActivity.this, R.string.you_have_backup_canceled, Toast.LENGTH_LONG).show();	
			lock.release();
		}
	}
}
