/*
 * Restores the app's data from a backup folder on Dropbox. After confirmation dialog 2,
 * showDownloadList lists the root folder on a worker thread, turns each timestamp-named folder
 * into a readable label and shows ListDialogFragment. The chosen entry is kept in restoreData,
 * which taskExecute turns into the path of full_backup.data for RestoreTask. RestoreTask disables
 * the enabled alarms, downloads the file to full_tmp.data, hands it to BackupUtil.restoreFromSD
 * and re-enables the alarms on each failure return. entries and restoreData are shared between the
 * listing thread, the dialogs and the task, and list labels line up with entries by index.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.util.BackupUtil;

/**
 * Dropboxからのリストア処理
 */
public class DropboxInportActivity extends AbstractDropboxCooperationActivity {
	
	/** リストの選択ダイアログ表示 */
	private static final int DIALOG_LIST = 3;
	
	/** リストアイテムキー */
	private static final String DIALOG_LIST_ITEMS = "dialog_list_items";
	
	/** ファイルリスト */
	private List<DropboxAPI.Entry> entries; 
	
	/** リストア対象ファイルデータ */
	private DropboxAPI.Entry restoreData; 
	
	/**
	 * Created along with the activity on the UI thread, so runnables posted to it from the listing
	 * thread run where dialogs may be touched.
	 */
	private Handler dropboxHandler = new Handler();
	
	/**
	 * ダイアログ作成要求時
	 * @param id ダイアログ種別
	 * @param args パラメータ
	 * @return ダイアログ
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args){
		Dialog dialog;
		AlertDialog listdg; 
	    // Only id 2 and DIALOG_LIST are built here; any other id yields null.
	    switch (id) {
	    case 2:
	    		// Confirmation dialog: yes starts the Dropbox listing, while cancel or back closes
	    		// the activity.
	    		listdg = new AlertDialog.Builder(this) 
	    			.setTitle(args.getString("dialog_title")) 
	    			.setMessage(args.getString("dialog_message"))
	    			.setPositiveButton(getResources().getString(R.string.label_yes), 
	    					new DialogInterface.OnClickListener() { 
	    						public void onClick(DialogInterface dialog, int which) { 
	    							// OK ボタン押下時の処理
	    							showDownloadList();
	    						} 
	    					}) 
	    			.setNegativeButton(getResources().getString(R.string.label_cancel), 
	    					new DialogInterface.OnClickListener() { 
	    						public void onClick(DialogInterface dialog, int which) { 
	    							finish();
	    						} 
	    					}) 
	    					.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();	
								}
					}).create();
	    		dialog = listdg;
	    		break;
	    case DIALOG_LIST:
	    		// Items come from the bundle, and the last one is checked by default.
	    		CharSequence[] cs=args.getCharSequenceArray(DIALOG_LIST_ITEMS);
	    		listdg=new AlertDialog.Builder(this) 
	    			.setTitle(args.getString("dialog_title")) 
	    			.setMessage(args.getString("dialog_message"))
	    			.setSingleChoiceItems(cs,  cs.length-1,
	    				new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {
	    						//選択されたら、restoreDataにEntryを取得しておく
	    						restoreData = entries.get(which);
	    					}
	    				})
	    			.setPositiveButton(getResources().getString(R.string.label_resotre_start), 
	    					new DialogInterface.OnClickListener() { 
	    						public void onClick(DialogInterface dialog, int which) { 
	    							// OK ボタン押下時の処理
	    							doExecute();
	    						} 
	    					}) 
	    		   	.setNegativeButton(getResources().getString(R.string.label_cancel), 
	    					new DialogInterface.OnClickListener() { 
	    						public void onClick(DialogInterface dialog, int which) { 
	    							finish();
	    						} 
	    					}) 
	    					.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();	
								}
					}).create();
	    		dialog = listdg;
	    		break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}

	/**
	 * 簡易的なスピナー風のダイアログを表示する
	 * @param message メッセージ
	 */
	private ProgressDialog showSimpleProgress(String message) {
		// Not cancelable, so the caller must dismiss it; showDownloadList does so on both the
		// success and the error path.
		final ProgressDialog dialog = new ProgressDialog(DropboxInportActivity.this);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Dropboxファイル一覧の取得とダイアログ表示
	 */
	private void showDownloadList(){
		// Filled on the worker thread and read only after the post to the UI thread, so label i
		// describes entries.get(i).
		final ArrayList<String> backupList = new ArrayList<String>();
		final ProgressDialog progressDialog = showSimpleProgress(getResources().getString(R.string.title_backup_list_loading));
		
		//　一覧取得は別スレッド
		new Thread(new Runnable(){
			@Override
			public void run() {			
			try{
				//ファイル情報取得
				entries = mApi.metadata("/", -1, null, true, null).contents;
				// Each entry's path with its slashes removed must parse as yyyyMMddHHmmss; one
				// that does not raises ParseException and the whole listing ends in the error
				// dialog, which keeps backupList and entries the same length.
				for(DropboxAPI.Entry e : entries){
					// The label pattern comes from a string resource; a missing resource ends in
					// the error path through Resources.NotFoundException.
					SimpleDateFormat sdf = new SimpleDateFormat(
							getResources().getString(R.string.format_date_yyyyMMddHHmm_mb));
					
					SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					backupList.add(sdf.format(folderFormat.parse(e.path.replace("/", ""))));
				}
				
				//UIスレッドで表示
				//ダイアログ生成、表示
				dropboxHandler.post(new Runnable(){
					@Override
					public void run() {
						progressDialog.dismiss();
						// An empty root folder gives no labels and is reported as a not-found
						// error rather than an empty list.
						if(backupList.size() < 1) {
							//バックアップファイルなし
							DialogFragment dialog = AbstractBackupRestoreActivity.ErrorDialogFragment.getInstance(R.string.title_error,
																					getString(R.string.error_restore_data_not_found));
							showDialog(dialog);
						} else {
							//最新のデータを初期選択にする
							restoreData = entries.get(backupList.size() -1);
							//リストアダイアログ表示
							DialogFragment dialog = ListDialogFragment.getInstance(R.string.title_dropbox_restore_list, 
																				   backupList.toArray(new CharSequence[backupList.size()]));
							// The last entry is preselected both in restoreData and as the list's
							// checked item, so pressing start without touching the list restores
							// that entry.
							showDialog(dialog);
						}
					}
				});
			}catch(DropboxException e){
				e.printStackTrace();
				// Failures are reported through showListError, which posts to the UI thread
				// because this code runs on the worker thread.
				showListError(progressDialog);
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
				showListError(progressDialog);
			}catch (ParseException e) {
				e.printStackTrace();
				showListError(progressDialog);
			}
			}
			
		}).start();
	}
	
	/**
	 * 一覧取得失敗時、UIスレッドでスピナーを閉じてエラーを表示する
	 * @param progressDialog スピナー
	 */
	private void showListError(final ProgressDialog progressDialog) {
		dropboxHandler.post(new Runnable(){
			@Override
			public void run() {
				progressDialog.dismiss();
				// Uses the restore failure message, because a failed listing means no restore can
				// start.
				DialogFragment dialog = AbstractBackupRestoreActivity.ErrorDialogFragment.getInstance(R.string.title_error,
																		getString(R.string.you_have_failed_to_restore));
				showDialog(dialog);
			}
		});
	}
	
	/**
	 * リストア確認ダイアログの表示
	 */
	@Override
	protected void showDialogConfirm() {
		Bundle bundle = new Bundle();
		bundle.putString("dialog_title",
						 getResources().getString(R.string.msg_dropBox_import));
		bundle.putString("dialog_message",
						 getResources().getString(R.string.msg_dropbox_alert_restore));
		// Dialog 2 is built by onCreateDialog in this class; its yes button calls
		// showDownloadList.
		showDialog(2,
				   bundle);
	}

	/** リストア実行 */
	@Override
	protected void taskExecute() {
		// Nothing starts until an entry is chosen or preselected; for a folder path /X the task
		// receives /X/full_backup.data, the name the export writes.
		if(restoreData != null){
			mTask = new RestoreTask();
			mTask.execute(restoreData.path + "/" + "full_backup.data");
		}
	}
	
	/** リストアデータの選択 */
	public void getRestoreDate(int which){
		// Called by ListDialogFragment on each selection; which is a list index and is valid in
		// entries because labels and entries share indices.
		restoreData = entries.get(which);
	}
	
	/**
	 * Single-choice list of backup labels; its callbacks cast getActivity to
	 * DropboxInportActivity, so only that activity may host it.
	 */
	public static class ListDialogFragment extends DialogFragment {
		
		/**
		 * The title travels as a resource id and the labels under DIALOG_LIST_ITEMS; no message is
		 * stored.
		 */
		public static ListDialogFragment getInstance(final int title_id, final CharSequence[] list_item) {
			Bundle bundle = new Bundle();
			bundle.putInt("dialog_title",
					title_id);
			bundle.putCharSequenceArray(DIALOG_LIST_ITEMS,
						   list_item);
			ListDialogFragment instance = new ListDialogFragment();
			instance.setArguments(bundle);
			return instance;
		}
		
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final DropboxInportActivity activity = (DropboxInportActivity)getActivity();
			CharSequence[] cs=getArguments().getCharSequenceArray(DropboxInportActivity.DIALOG_LIST_ITEMS);
    		// Checks the last label at first; choosing a label forwards its index to
    		// getRestoreDate, start calls doExecute, and cancel finishes the activity.
    		Dialog listdg =new AlertDialog.Builder(getActivity()) 
    			.setTitle(getArguments().getInt("dialog_title")) 
    			.setMessage(getArguments().getString("dialog_message"))
    			.setSingleChoiceItems(cs,  cs.length-1,
    				new DialogInterface.OnClickListener() {
    					public void onClick(final DialogInterface dialog, final int which) {
    						//選択されたら、restoreDataにEntryを取得しておく
    						activity.getRestoreDate(which);
    					}
    				})
    			.setPositiveButton(getResources().getString(R.string.label_resotre_start), 
    					new DialogInterface.OnClickListener() { 
    						public void onClick(final DialogInterface dialog, final int which) { 
    							// OK ボタン押下時の処理
    							activity.doExecute();
    						} 
    					}) 
    		   	.setNegativeButton(getResources().getString(R.string.label_cancel), 
    					new DialogInterface.OnClickListener() { 
    						public void onClick(final DialogInterface dialog, final int which) { 
    							activity.finish();
    						} 
    					}).create();
    		return listdg;
		}
		
		/**
		 * Dismissing the list by back or by touching outside also finishes the activity.
		 */
		@Override
		public void onCancel(final DialogInterface dialog) {
			super.onCancel(dialog);
			DropboxInportActivity activity = (DropboxInportActivity)getActivity();
			activity.finish();
		}
	}

	
	/**
	 * Dropboxからのリストア
	 *
	 */
	private class RestoreTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * False until the first progress update, which swaps the download spinner for the restore
		 * progress dialog.
		 */
		private boolean isProgress1;
		
		/**
		 * プログレスダイアログ表示
		 */
		private AbstractBackupRestoreActivity.ProgressDialogFragment1 mProgressDialog;
		
		private AbstractBackupRestoreActivity.ProgressDialogFragment2 mProgressDialog2;
		
		/**
		 * Lets BackupUtil.restoreFromSD report progress through this task and check whether it was
		 * cancelled.
		 */
		private BackupUtil.IAsyncTaskPublishProgress mTaskProgress = new BackupUtil.IAsyncTaskPublishProgress() {

			@Override
			public void publishProgress(final int progress) {
				RestoreTask.this.publishProgress(progress);
			}

			@Override
			public boolean isCancelled() {
				return RestoreTask.this.isCancelled();
			}
		};
		
		/**
		 * Declared in the task itself, so full_tmp.data is written and read under <external
		 * storage>/DeepSleepAlarm/ rather than any same-named path of the enclosing activity.
		 */
		private String mDownloadFileDirectoryPath = new StringBuilder(
    			Environment.getExternalStorageDirectory().getPath()).append("/")
    			.append(
    					"DeepSleepAlarm/")
    			.toString();
		
		/**
		 * プログレスダイアログの準備
		 */
		@Override
		protected void onPreExecute() {
			// The lock is held from here until onPostExecute or onCancelled releases it; only the
			// download spinner is shown at first.
			lock.acquire();
			mProgressDialog = AbstractBackupRestoreActivity.ProgressDialogFragment1.getInstance(R.string.progress_restore_title);
			mProgressDialog2 = AbstractBackupRestoreActivity.ProgressDialogFragment2.getInstance(getString(R.string.progress_dropbox_download_title));
			showDialog(mProgressDialog2);
		}
		
		/**
		 * Dropboxからのファイルダウンロードとリストア処理
		 * @param String... リストアファイルパス
		 */
		@Override
		protected Boolean doInBackground(final String... params){

			//アラーム一覧取得
			final SleepDataDatabase db = new SleepDataDatabase(DropboxInportActivity.this);
			// Only enabled alarms are read, and this same list is handed to reenableAlarms on the
			// failure returns.
			final List<Alarm> alarm_list = db.getAlarmListEnable();
			
			//リストア前にアラーム設定を解除する
    		final SharedPreferences prefs =
    			DropboxInportActivity.this.getSharedPreferences("AlarmClock",
    			Context.MODE_PRIVATE);
    		// -1 is the default when no snooze id is stored; any stored id leads to
    		// saveSnoozeAlert being called with -1 and -1L before the restore.
    		final int snoozeAlarmId = prefs.getInt("snooze_id", -1);
    		if (snoozeAlarmId != -1) {
    			SleepAlarmManager.saveSnoozeAlert(DropboxInportActivity.this,
    											  -1,
    											  -1L);
    		};
    		// Each enabled alarm is switched off before the data is replaced; on success they are
    		// not re-enabled here.
    		for(final Alarm alarm : alarm_list) {
    			SleepAlarmManager.enableAlarm(DropboxInportActivity.this,
    										  alarm,
    										  false);
    		}
			
			OutputStream outputStream = null;
			File zipFile = new File(mDownloadFileDirectoryPath, "full_tmp.data");
			try {
				// ダウンロード
				outputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
				mApi.getFile(params[0], null, outputStream, null);
			} catch (final DropboxException e) {
				e.printStackTrace();
				BackupUtil.reenableAlarms(DropboxInportActivity.this, alarm_list);
				return false;
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				BackupUtil.reenableAlarms(DropboxInportActivity.this, alarm_list);
				return false;
			} finally {
				// Runs on the failure returns too, before the method exits; a close failure is
				// only logged and the restore still goes on.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}

			
			//ダウンロードデータをリストア
			publishProgress(0);
			// publishProgress(0) above fires the first onProgressUpdate, which swaps dialogs
			// before restoreFromSD reports further progress.
			if(BackupUtil.restoreFromSD(DropboxInportActivity.this,
										mDownloadFileDirectoryPath,
										"full_tmp.data",
										null,
										mTaskProgress)){
				return true;
			}else{
				// On failure the downloaded copy is removed here, and onPostExecute checks for it
				// again.
				if(zipFile.exists()){
					zipFile.delete();
				}
				BackupUtil.reenableAlarms(DropboxInportActivity.this, alarm_list);
				return false;
			}
		}
		
		/**
		 * プログレスダイアログ表示
		 */
		@Override
		protected void onProgressUpdate(final Integer... values){
			// The switch happens once, on the first value; later values only update
			// mProgressDialog.
			if(!isProgress1) {
				dismissDialog(mProgressDialog2);
				showDialog(mProgressDialog);
				isProgress1 = true;
			}
			
			mProgressDialog.setProgress(values[0]);
		}
		
		/**
		 * 終了時処理
		 * 　プログレス終了
		 * 　ダウンロードファイル削除
		 * 　完了メッセージ表示
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			// Both dialogs are dismissed, whichever one is showing, and the temporary download is
			// deleted on both outcomes.
			dismissDialog(mProgressDialog);
			dismissDialog(mProgressDialog2);
			File zipFile = new File(mDownloadFileDirectoryPath, "full_tmp.data");
			if(zipFile.exists()){
				zipFile.delete();
			}
			if(result){
				Toast.makeText(DropboxInportActivity.this, R.string.you_have_restore, Toast.LENGTH_LONG).show();
				// RESULT_OK with an empty intent tells the calling activity that the data was
				// restored.
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}else{
				DialogFragment dialog = AbstractBackupRestoreActivity.ErrorDialogFragment.getInstance(R.string.title_error,
																		getString(R.string.you_have_failed_to_restore));
				showDialog(dialog);
			}
			// Released last, after the result toast or error dialog.
			lock.release();
		}
		
		@Override
		protected void onCancelled() {
			// Cancellation only shows a toast and releases the lock taken in onPreExecute.
			Toast.makeText(DropboxInportActivity.this, R.string.you_have_restore_canceled, Toast.LENGTH_LONG).show();
			lock.release();
		}
	}
}
