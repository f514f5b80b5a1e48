/*
 * Backs up the app's data to Google Drive. taskExecute starts BackUpTask, which first writes a
 * local zip through BackupUtil. The task then finds or creates a top-level Drive folder with a
 * fixed title, makes a subfolder named by the current timestamp, and uploads the zip into it as
 * full_backup.data. The task holds the inherited lock from onPreExecute until onPostExecute or
 * onCancelled releases it. A progress value of -1 swaps the backup dialog for the upload dialog.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.util.BackupUtil;

public class GoogleDriveExportActivity extends AbstractGoogleDriveCooperationActivity {

	
	/**
	 * Creates a Drive folder called title and returns the server's copy, whose id callers use as a
	 * parent reference; with a null parentFolder no parent list is set, otherwise parentFolder
	 * becomes its only parent.
	 */
	private File createFolder(File parentFolder,String title) throws IOException{
		File folder = new File();
		folder.setTitle(title);
		if(parentFolder != null){
			ParentReference p = new ParentReference();
			p.setId(parentFolder.getId());
			List<ParentReference> list = new ArrayList<ParentReference>();
			list.add(p);
			folder.setParents(list);
		}
		folder.setMimeType("application/vnd.google-apps.folder");
		File currFolder = service.files().insert(folder).execute();
		return currFolder;
	}
	
	@Override
	protected void showDialogConfirm() {
		Bundle b = new Bundle();
		b.putString("dialog_title", getResources().getString(R.string.msg_drive_export));
		b.putString("dialog_message", getResources().getString(R.string.msg_drive_alert));
		showDialog(2, b);
	}
	
	@Override
	protected void taskExecute() {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		mTask = new BackUpTask();
		mTask.execute();
	}
	
	private class BackUpTask extends AsyncTask<String, Integer, Boolean> {
		
		private ProgressDialogFragment1 mProgressDialog;
		private ProgressDialogFragment2 mProgressDialog2;

		/**
		 * BackupUtil用のタスク・インターフェイス
		 */
		private BackupUtil.IAsyncTaskPublishProgress mTaskProgress = 
				new BackupUtil.IAsyncTaskPublishProgress() {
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
		protected void onPreExecute() {
			// The lock stays held until onPostExecute or onCancelled releases it.
			lock.acquire();
			mProgressDialog = ProgressDialogFragment1.getInstance(R.string.progress_backup_title);
			showDialog(mProgressDialog);
			// The upload dialog is only built here; onProgressUpdate shows it when the -1 value
			// arrives.
			mProgressDialog2 = ProgressDialogFragment2.getInstance(getString(R.string.progress_drive_upload_title));
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			if (BackupUtil.backupToSD(GoogleDriveExportActivity.this, 
					mDownloadFileDirectoryPath, mTaskProgress)) {
				// The -1 value tells onProgressUpdate that the local backup is done and the upload
				// is starting.
				publishProgress(-1);
				java.io.File zipFile = new java.io.File(mDownloadFileDirectoryPath, "full_tmp.data");
				if (!isCancelled()) {
					if (zipFile.exists()) {
						// Locale.US keeps the timestamp in ASCII digits, giving 14 characters that
						// run from year to second.
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
						String dateString =  df.format(new Date());
						File g_Folder = null;
						try{
							FileList list =  service.files().list().execute();
							for(File f:list.getItems()){
								Log.i("file name", f.getTitle()+":"+f.getExplicitlyTrashed());
								// Takes the first folder with the fixed title that is not trashed;
								// a null trashed flag counts as not trashed.
								if("application/vnd.google-apps.folder".equals(f.getMimeType())
										&&(f.getExplicitlyTrashed()==null||!f.getExplicitlyTrashed())&&"\u719f\u7761\u30a2\u30e9\u30fc\u30e0".equals(f.getTitle())){
									if(f.getExplicitlyTrashed()==null||!f.getExplicitlyTrashed()){
										g_Folder = f;
										break;
									}
								}
							}
							// If no such folder exists, it is created with no parent.
							if(g_Folder == null){
								g_Folder = createFolder(null, "\u719f\u7761\u30a2\u30e9\u30fc\u30e0");
							}
							// Fails if a folder with this same timestamp already sits directly
							// under the backup folder, so two exports within the same second
							// cannot both upload.
							for(File f:list.getItems()){
								if("application/vnd.google-apps.folder".equals(f.getMimeType())&&(f.getExplicitlyTrashed()==null||!f.getExplicitlyTrashed())){
									List<ParentReference> pList = f.getParents();
									if(pList !=null && pList.size() ==1 && pList.get(0) !=null && pList.get(0).getId().equals(g_Folder.getId())&&dateString.equals(f.getTitle())){
										return false;
									}
								}
							}
							// Each backup gets its own timestamped subfolder holding one file
							// named full_backup.data.
							File currFolder = createFolder(g_Folder, dateString);
							File body = new File();
							body.setTitle("full_backup.data");
							body.setMimeType("application/zip");
							ParentReference parent = new ParentReference();
							parent.setId(currFolder.getId());
							List<ParentReference> parents = new ArrayList<ParentReference>();
							parents.add(parent);
							body.setParents(parents);
							FileContent mediaContent = new FileContent("application/zip", zipFile);
							GoogleDriveExportActivity.this.service.files().insert(body, mediaContent).execute();
						}catch (UserRecoverableAuthIOException e) {
				            startActivityForResult(e.getIntent(), 2);
				            return false;
				        } catch (IOException e) {
							e.printStackTrace();
							return false;
						}
						// The result becomes true only after the upload returns without an
						// exception.
						result = true;
					}
				}else{
					// The temporary zip is deleted here on cancellation because onPostExecute does
					// not run for a cancelled task.
					if(zipFile.exists()){
						zipFile.delete();
					}
				}
			}
			return result;
		}
		/**
		 * 進捗発行
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Any value other than -1 is passed straight to the backup dialog's progress.
			if(values[0]!=-1){
				mProgressDialog.setProgress(values[0]);
			}else{
				showDialog(mProgressDialog2);
				dismissDialog(mProgressDialog);
			}
		}
		
		/**
		 * 完了時
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// The temporary zip is removed whether the upload succeeded or failed.
			java.io.File zipFile = new java.io.File(mDownloadFileDirectoryPath, "full_tmp.data");
			if (zipFile.exists()) {
				zipFile.delete();
			}
			dismissDialog(mProgressDialog);
			dismissDialog(mProgressDialog2);
			lock.release();
			// Success shows a toast and closes the activity. Any failure, including a same-second
			// duplicate or an IO error, shows an error dialog instead.
			if (result) {
				Toast.makeText(GoogleDriveExportActivity.this,
						R.string.you_have_backup, Toast.LENGTH_LONG).show();
				finish();
			} else {
				showDialog(ErrorDialogFragment.getInstance(R.string.title_error,
						getString(R.string.you_have_failed_to_backup)));
			}
		}
		
		/**
		 * キャンセル
		 */
		@Override
		protected void onCancelled() {
			Toast.makeText(GoogleDriveExportActivity.this,
					R.string.you_have_backup_canceled, Toast.LENGTH_LONG).show();
			// The lock is released here because onPostExecute is skipped after cancellation.
			lock.release();
		}
		
	}
}
