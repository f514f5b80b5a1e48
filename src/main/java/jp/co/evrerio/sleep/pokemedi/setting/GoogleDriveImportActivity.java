/*
 * Restores the app's data from a backup kept on Google Drive. A confirmation dialog leads to a
 * background listing of every Drive file. The listing finds a non-trashed folder with a fixed
 * title and collects its child folders whose titles parse as yyyyMMddHHmmss timestamps. The user
 * picks one of them from a single-choice list, which writes the shared restoreData field.
 * taskExecute then runs RestoreTask, which disables alarms, downloads that folder's
 * full_backup.data to a temporary file on external storage and passes it to
 * BackupUtil.restoreFromSD. On failure it turns the alarms back on.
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
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.util.BackupUtil;

/**
 * インポートアクティビティクラス
 */
public class GoogleDriveImportActivity extends AbstractGoogleDriveCooperationActivity {
	/**
	 * リストダイアログ識別コード
	 */
	private static final int DIALOG_LIST = 3;

	/**
	 * リストダイアログ引数キー（リストの文字列配列）
	 */
	private static final String DIALOG_LIST_ITEMS = "dialog_list_items";

	/**
	 * ドロップボックスハンドラ
	 */
	private Handler dropboxHandler = new Handler();

	/**
	 * バックアップリストエントリ
	 */
	private List<File> entries;

	/**
	 * リストアメタデータ
	 */
	private File restoreData;

	/**
	 * ダイアログの生成
	 *
	 * @param id ダイアログのコード
	 * @param args 引数
	 * @return ダイアログ
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Builds the dialogs requested through showDialog(int, Bundle): id 2 is the confirmation
		// from showDialogConfirm and DIALOG_LIST is the backup picker; any other id yields null.
		Dialog dg = null;
		switch(id) {
		// Yes starts the Drive listing; the cancel button and the back key both close the
		// activity.
		case 2:
			dg = new AlertDialog.Builder(this)
			.setTitle(args.getString("dialog_title"))
			.setMessage(args.getString("dialog_message"))
			.setPositiveButton(getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDownloadList();
				}
			})
			.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			})
			.create();
			break;
		case DIALOG_LIST:
			// Position i of this array must describe entries.get(i), because a click stores
			// entries.get(which) as the restore target.
			CharSequence list[] = args.getCharSequenceArray(DIALOG_LIST_ITEMS);
			dg = new AlertDialog.Builder(this)
			.setTitle(args.getString("dialog_title"))
			.setMessage(args.getString("dialog_message"))
			.setSingleChoiceItems(list, list.length-1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					restoreData = entries.get(which);
				}
			})
			.setPositiveButton(getResources().getString(R.string.label_resotre_start), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					doExecute();
				}
			})
			.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			})
			.create();
			break;
		}
		return dg;
	}

	/**
	 * シンプルなプログレス表示
	 *
	 * @param title 処理の説明
	 * @return 生成したプログレスダイアログ
	 */
	private ProgressDialog showSimpleProgress(String title) {
		// The dialog cannot be cancelled by the user, so every path of the caller must dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(title);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * リストア可能なリストを取得しリスト表示する
	 */
	private void showDownloadList() {
		// Drive calls run on a new thread; results return through dropboxHandler, which was
		// created with the activity, so the posted runnables run on the thread that created the
		// activity.
		final ArrayList<String> backupList = new ArrayList<String>();
		final ProgressDialog progressDialog = showSimpleProgress(getResources().getString(R.string.title_backup_list_loading));
		new Thread(new Runnable() {
			public void run() {
				try {
					File g_Folder = null;
					// One full listing serves both the search for the backup folder and the search
					// for its children.
					List<File> list = listAllFiles(service);
					for (File f : list) {
						// A missing trashed flag counts as not trashed; the first folder whose
						// title matches the fixed name is used.
						if ("application/vnd.google-apps.folder".equals(f.getMimeType())
							&&
							(f.getExplicitlyTrashed() == null || !f.getExplicitlyTrashed())
							&&
							"\u719f\u7761\u30a2\u30e9\u30fc\u30e0".equals(f.getTitle())) {
							g_Folder = f;
							break;
						}
					}

					if (g_Folder == null) {
						postListError(progressDialog);
						return;
					}

					// The list is rebuilt on each call, so entries from an earlier listing never
					// remain.
					entries = new ArrayList<File>();
					List<File> fileList = list;
					for (File f : fileList) {
						if ("application/vnd.google-apps.folder".equals(f.getMimeType())
							&&
							(f.getExplicitlyTrashed() == null || !f.getExplicitlyTrashed())) {
							List<ParentReference> pList = f.getParents();
							// Only folders with exactly one parent, that parent being the backup
							// folder, are candidates; a folder with several parents is skipped.
							if (pList != null && pList.size() == 1 && pList.get(0) != null
									&& pList.get(0).getId().equals(g_Folder.getId())) {
								try { // フォルダ名の日時を表示用の書式に変換
									// The entry is added only after its title has been parsed and
									// formatted, so a title that fails to parse is left out of
									// both lists and the two lists stay index-aligned.
									backupList.add(new SimpleDateFormat(getResources().getString(R.string.format_date_yyyyMMddHHmm_mb),
										Locale.getDefault()).format(new SimpleDateFormat("yyyyMMddHHmmss",Locale.US).parse(f.getTitle())));
									entries.add(f);
								} catch(ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Both lists are reversed together to keep the index alignment the dialog
					// depends on.
					Collections.reverse(entries);
					Collections.reverse(backupList);

					dropboxHandler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							if (backupList.size() < 1) {	// エラー表示
								showDialog(AbstractBackupRestoreActivity.ErrorDialogFragment.getInstance(R.string.title_error,
										getString(R.string.error_restore_data_not_found)));
							} else {
								// Preselects the last entry to match the radio button checked at
								// list.length-1, so pressing start without touching the list
								// restores that entry.
								restoreData = entries.get(backupList.size() - 1);
								showDialog(ListDialogFragment.getInstance(R.string.title_dropbox_restore_list,
										backupList.toArray(new CharSequence[backupList.size()])));
							}
						}
					});

				} catch (IOException e) {
					// A failed Drive listing and a missing resource both end in the same not-found
					// error.
					e.printStackTrace();
					postListError(progressDialog);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					postListError(progressDialog);
				}
			}
		}).start();
	}

	/**
	 * プログレスを閉じてエラーを表示する（UIスレッドで実行）
	 *
	 * @param progressDialog 閉じるプログレスダイアログ
	 */
	private void postListError(final ProgressDialog progressDialog) {
		// Hands the dismissal and the error dialog to the handler, because this is called from the
		// worker thread.
		dropboxHandler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				showDialog(AbstractBackupRestoreActivity.ErrorDialogFragment.getInstance(R.string.title_error,
						getString(R.string.error_restore_data_not_found)));
			}
		});
	}

	/**
	 * 全ページのファイル一覧を取得する
	 *
	 * @param service ドライブサービス
	 * @return ファイル一覧
	 * @throws IOException 入出力例外
	 */
	private static List<File> listAllFiles(Drive service) throws IOException {
		// Follows the page tokens until Drive returns none or an empty one; a listing that spans
		// three pages takes three requests. There is no query filter, so every file the service
		// can see is returned.
		List<File> result = new ArrayList<File>();
		Drive.Files.List request = service.files().list();
		do {
			FileList page = request.execute();
			result.addAll(page.getItems());
			request.setPageToken(page.getNextPageToken());
		} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		return result;
	}

	/**
	 * バックアップファイルのダウンロード
	 * @param service ドライブサービス
	 * @param file バックアップフォルダ
	 *
	 * @return バックアップファイルの内容、見つからない場合はnull
	 * @throws IOException 入出力例外
	 */
	private static InputStream downloadFile(Drive service, File file) throws IOException {
		// Lists all files again and looks for full_backup.data with a zip MIME type whose only
		// parent is the chosen folder. It returns null when no such file exists or when the file
		// has no download URL, and the caller owns the returned stream.
		List<File> list = listAllFiles(service);
		File backupFile = null;
		for (File f : list) {
			Log.i("type",f.getMimeType());
			// Files without a MIME type are skipped before the startsWith check below.
			if (f.getMimeType() == null) continue;
			if (("application/zip".equals(f.getMimeType()) ||
					f.getMimeType().startsWith("application/x-zip")
					)
					&& "full_backup.data".equals(f.getTitle())) {
				List<ParentReference> pList = f.getParents();
				if (pList != null && pList.size() == 1 && pList.get(0) != null
						&& pList.get(0).getId().equals(file.getId())) {
					backupFile = f;
					break;
				}
			}
		}
		InputStream is = null;
		if (backupFile != null && backupFile.getDownloadUrl() != null &&
				backupFile.getDownloadUrl().length() > 0) {
            // The GET goes through the Drive client's own request factory, and the response body
            // is returned unread.
            HttpResponse resp = service.getRequestFactory().buildGetRequest(new GenericUrl(backupFile.getDownloadUrl())).execute();
            is = resp.getContent();
        }
		return is;
	}

	/**
	 * ダイアログを表示する
	 */
	@Override
	protected void showDialogConfirm() {
		// These keys match the ones read by case 2 of onCreateDialog.
		Bundle bundle = new Bundle();
		bundle.putString("dialog_title", getResources().getString(R.string.msg_drive_import));
		bundle.putString("dialog_message", getResources().getString(R.string.msg_drive_alert_restore));
		showDialog(2, bundle);
	}

	/**
	 * 処理を実行する
	 */
	@Override
	protected void taskExecute() {
		// Does nothing until a backup has been chosen, either by the default selection or by a
		// click in the list.
		if (restoreData != null) {
			mTask = new RestoreTask();
			mTask.execute(new String[0]);
		}
	}

	/**
	 * 選択したバックアップをリストア対象に設定する
	 *
	 * @param index データの位置
	 */
	public void getRestoreDate(int index) {
		// Called from ListDialogFragment with the clicked position, which must lie within entries.
		restoreData = entries.get(index);
	}

	/**
	 * AsyncTaskを継承したリストアを実行するクラス
	 */
	private class RestoreTask extends AsyncTask<String, Integer, Boolean> {
		/** 復旧処理のダイアログを表示済みかどうか */
		private boolean isProgress1;
		/** 復旧に入るまでの準備処理中のダイアログ */
		private AbstractBackupRestoreActivity.ProgressDialogFragment2 mProgressDialog2;
		/** データ復旧まで処理Progress ダイアログ */
		private AbstractBackupRestoreActivity.ProgressDialogFragment1 mProgressDialog;
		/** 復旧処理の進捗通知用のインターフェイス */
		private BackupUtil.IAsyncTaskPublishProgress mTaskProgress = new BackupUtil.IAsyncTaskPublishProgress() {
			// Lets BackupUtil report progress and poll for cancellation through this task;
			// publishProgress is protected in AsyncTask, so this adapter forwards to it.
			@Override
			public void publishProgress(int progress) {
				RestoreTask.this.publishProgress(progress);
			}

			@Override
			public boolean isCancelled() {
				return RestoreTask.this.isCancelled();
			}
		};

		// ダウンロード先ディレクトリパス
		private String mDownloadFileDirectoryPath = new StringBuilder(
				Environment.getExternalStorageDirectory().getPath()).append(
				"/").
				append("DeepSleepAlarm/").toString();

		public RestoreTask() {
		}

		/**
		 * doInBackgroundを実行する前に行われる UIスレッド.
		 */
		@Override
		protected void onPreExecute() {
			// ロック
			lock.acquire();
			// Progressダイアログ初期化
			mProgressDialog = AbstractBackupRestoreActivity.ProgressDialogFragment1.getInstance(R.string.progress_restore_title);
			// The download dialog is shown first, and the restore dialog replaces it on the first
			// progress update. The lock taken here is released in onPostExecute or onCancelled.
			mProgressDialog2 = AbstractBackupRestoreActivity.ProgressDialogFragment2.getInstance(getString(R.string.progress_dirve_download_title));
			showDialog(mProgressDialog2);
		}

		/**
		 * バックグラウンドで実行する.
		 * @param params 不使用
		 * @return True 正常に復旧された場合
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// 有効なアラームとスヌーズをすべて解除
			SleepDataDatabase db = new SleepDataDatabase(GoogleDriveImportActivity.this);
			// The enabled alarms are captured before being switched off, so the same list can be
			// re-enabled on each failure path.
			List<Alarm> alarm_list = db.getAlarmListEnable();
			SharedPreferences sleep_alarm_prefs = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
			// The saved snooze and every enabled alarm are turned off before the download. This
			// happens on every attempt; when the download or the restore fails, the alarms are
			// switched back on.
			if (sleep_alarm_prefs.getInt("snooze_id", -1) != -1) {
				SleepAlarmManager.saveSnoozeAlert(GoogleDriveImportActivity.this, -1, -1L);
			}
			for (Alarm alarm : alarm_list) {
				SleepAlarmManager.enableAlarm(GoogleDriveImportActivity.this, alarm, false);
			}

			// The temporary file has a fixed name, so each run overwrites it; onPostExecute
			// deletes it whatever the result.
			java.io.File zipFile = new java.io.File(mDownloadFileDirectoryPath,"full_tmp.data");

			OutputStream out = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				// The output file is opened before the download starts, so it exists even when
				// downloadFile returns null.
				fos = new FileOutputStream(zipFile);
				out = new BufferedOutputStream(fos);
				InputStream is = downloadFile(service, restoreData);
				if (is == null) {
					BackupUtil.reenableAlarms(GoogleDriveImportActivity.this, alarm_list);
					return false;
				}
				bis = new BufferedInputStream(is);
				byte[] buff = new byte[1024];
				int batch;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while((batch = bis.read(buff)) >= 0){
				    out.write(buff,0,batch);
				}
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				BackupUtil.reenableAlarms(GoogleDriveImportActivity.this, alarm_list);
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				BackupUtil.reenableAlarms(GoogleDriveImportActivity.this, alarm_list);
				return false;
			} finally {
				// Closing the buffered stream also flushes and closes fos; the later close of fos
				// then has nothing left to do.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Publishing 0 replaces the download dialog with the restore dialog before the restore
			// reports its own progress.
			publishProgress(0);	// 処理変更
			// 復旧処理
			if (BackupUtil.restoreFromSD(GoogleDriveImportActivity.this,
					mDownloadFileDirectoryPath,
					"full_tmp.data",
					null,
					mTaskProgress) == false) {
				// A failed restore re-enables the saved alarms, as the download failures above do.
				BackupUtil.reenableAlarms(GoogleDriveImportActivity.this, alarm_list);
				return false;
			}
			return true;
		}

		/**
		 * バックグラウンドから定期的に呼び出され進捗状況を表示する
		 * @param values 数値
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialogs are swapped only once; later updates only move the progress value.
			if (!isProgress1) {
				dismissDialog(mProgressDialog2);
				showDialog(mProgressDialog);
				isProgress1 = true;
			}
			mProgressDialog.setProgress(values[0]);
		}

		/**
		 * 終了処理後に呼び出される.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Both dialogs are dismissed because either one may still be showing, depending on
			// whether any progress was published.
			dismissDialog(mProgressDialog);
			dismissDialog(mProgressDialog2);
			java.io.File zipFile = new java.io.File(mDownloadFileDirectoryPath,"full_tmp.data");
			if (zipFile.exists()) {
				zipFile.delete();
			}
			// On success the activity shows a toast, returns RESULT_OK and finishes; on failure an
			// error dialog is shown and the activity stays open.
			if (result) {
				Toast.makeText(GoogleDriveImportActivity.this, R.string.you_have_restore, Toast.LENGTH_LONG).show();
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			} else {
				showDialog(AbstractBackupRestoreActivity.ErrorDialogFragment.getInstance(R.string.title_error,
						getString(R.string.you_have_failed_to_restore)));
			}
			// アンロック
			lock.release();
		}

		/**
		 * キャンセルされた際に呼び出される UIスレッド.
		 */
		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancellation, so the lock must also be
			// released here.
			Toast.makeText(GoogleDriveImportActivity.this, R.string.you_have_restore_canceled, Toast.LENGTH_LONG).show();
			// アンロック
			lock.release();
		}
	}

	// FIXME:途中終了時にDownloadしたファイルを削除しない

	/**
	 * リストダイアログのフラグメント
	 */
	public static class ListDialogFragment extends DialogFragment {
		/**
		 * インスタンス
		 *
		 * @param title_id タイトル
		 * @param list_item リストアイテム
		 * @return インスタンス
		 */
		public static ListDialogFragment getInstance(int title_id, CharSequence [] list_item) {
			// The title is stored as a resource id under "dialog_title". No "dialog_message" is
			// put in the bundle, so the dialog is built with a null message.
			Bundle bundle = new Bundle();
			bundle.putInt("dialog_title", title_id);
			bundle.putCharSequenceArray(DIALOG_LIST_ITEMS, list_item);
			ListDialogFragment dialog = new ListDialogFragment();
			dialog.setArguments(bundle);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The fragment assumes it is hosted by GoogleDriveImportActivity and calls that
			// activity's methods directly.
			final GoogleDriveImportActivity activity = (GoogleDriveImportActivity)getActivity();
			CharSequence list[] = getArguments().getCharSequenceArray(DIALOG_LIST_ITEMS);
			Dialog dg = new AlertDialog.Builder(getActivity())
			.setTitle(getArguments().getInt("dialog_title"))
			.setMessage(getArguments().getString("dialog_message"))
			.setSingleChoiceItems(list, list.length-1, new DialogInterface.OnClickListener() {
				// Forwards the clicked position to getRestoreDate, which stores the matching entry
				// as the restore target.
				public void onClick(DialogInterface dialog, int which) {
					activity.getRestoreDate(which);
				}
			})
			.setPositiveButton(getResources().getString(R.string.label_resotre_start), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.doExecute();
				}
			})
			.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.create();
			return dg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Dismissing the dialog with the back key or by touching outside it closes the
			// activity, just as the cancel button does.
			super.onCancel(dialog);
			GoogleDriveImportActivity activity = (GoogleDriveImportActivity)getActivity();
			activity.finish();
		}
	}
}
