/*
 * Shows the downloadable sound library for one sound type as a list, and lets the user preview,
 * download, delete, buy or unlock sounds for free by sharing on a social network. On resume a
 * loader fetches the catalogue together with the billing helper and inventory. getDownloadLibrary
 * then merges that catalogue with downloads recorded in SleepDataDatabase and files on external
 * storage, setting each item's downloaded, checked, present and purchased flags. Item clicks lead
 * to the purchase flow, the share-or-buy dialog or the download dialog, and a confirmed download
 * runs SoundDownloadTask, which saves the file, records it and updates the host. The list, adapter
 * and mDownloadTargetSoundData are shared across these callbacks.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;
import jp.co.evrerio.sleep.pokemedi.billing.util.IabHelper;
import jp.co.evrerio.sleep.pokemedi.billing.util.IabResult;
import jp.co.evrerio.sleep.pokemedi.billing.util.Inventory;
import jp.co.evrerio.sleep.pokemedi.billing.util.Purchase;
import jp.co.evrerio.sleep.pokemedi.db.FaceBookShare;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.GrowthHackDatabase.MessageType;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.growthhack.TweetActivity;
import jp.co.evrerio.sleep.pokemedi.setting.SoundResource;
import jp.co.evrerio.sleep.pokemedi.setting.sound.OriginalSoundData.SoundType;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Works with or without a SoundResourceActivity host: with one, downloaded items can be selected
 * as the current sound; without one, a click on a downloaded item offers deletion and download
 * results only update the list.
 */
public class SleepDownloadLibraryFragment extends Fragment implements
		SoundFragmentReloadInterface {

	private static final String TAG = "DownloadLibraryActivity";
	/**
	 * Catalogue items from the loader, merged with local downloads; null until the first load
	 * finishes, which is why onActivityResult checks it and defers through resumePresent.
	 */
	private List<OriginalSoundData> m_download_o_list;
	private SleepDownloadLibraryListAdapter adapter;
	private SoundDownloadTask downloadTask;
	/**
	 * Dim-screen wake lock taken in onPreExecute and released in onPostExecute or onCancelled, so
	 * the device stays awake while a file transfers.
	 */
	private PowerManager.WakeLock lock;
	private Handler mHandler;

	private ListView m_downloadListView;

	private ProgressDialog waitDialog;
	private ProgressDialog downloadProgressDialog;

	private static final int BUFFERSIZE = 1024;

	/**
	 * Base folder for downloads; a sound's full path is this plus its type's sub-path plus its
	 * file name, and that same string is compared with play list entries and the current alarm
	 * path.
	 */
	final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/" + "DeepSleepAlarm/";

	/**
	 * Set once a load has succeeded; it stops onLoadFinished from rebuilding the list and decides
	 * whether onResume loads or only reloads check marks.
	 */
	private boolean list_download_complate = false;
	private OriginalSoundData.SoundType mSoundType;

	private AudioManager mAudioManager;

	private List<String> mPlayListPathList;

	private LoaderManager mLoaderManager;

	private SoundResourceActivity mActivity;

	/**
	 * アプリ内課金ヘルパー
	 */
	private IabHelper mHelper;

	/**
	 * File names of sounds unlocked for free by sharing, read from GrowthHackDatabase in onCreate
	 * for this sound type.
	 */
	private List<String> mPresentList;
	/**
	 * Sound chosen before the share-or-buy dialog; saved in onSaveInstanceState so a share result
	 * arriving after recreation can still be credited to it.
	 */
	OriginalSoundData mDownloadTargetSoundData;

	/**
	 * Purchases known to the billing helper; null until the loader delivers it, and startPurchase
	 * refuses to start before then.
	 */
	private Inventory mInventory;
	/**
	 * Set when a share succeeded before the list was loaded, so onLoadFinished applies the unlock
	 * once the list exists.
	 */
	private boolean resumePresent;

	/**
	 * Called in onCreate after mHandler is created, since the dialog is given that handler; it is
	 * not cancelable, so the back key can't close it while the purchase flow is open.
	 */
	private void setBillingProgressDialog() {
		mBillingProgressDialog = new DialogUtil.ProcessWaitDialog(getActivity(),
				mHandler, true);
		mBillingProgressDialog.setCancelable(false);
	}

	private DialogUtil.ProcessWaitDialog mBillingProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores dialog fragments; any download or delete
		// dialog is removed so it doesn't reappear, and the sound awaiting a share result is read
		// back.
		if (savedInstanceState != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment) fragmentManager
					.findFragmentByTag(DownloadDialogFragment.class.getName());
			DeleteDialogFragment deleteDialogFragment = (DeleteDialogFragment) fragmentManager
					.findFragmentByTag(DeleteDialogFragment.class.getName());

			if (downloadDialogFragment != null) {
				fragmentTransaction.remove(downloadDialogFragment);
			}
			if (deleteDialogFragment != null) {
				fragmentTransaction.remove(deleteDialogFragment);
			}
			fragmentTransaction.commit();

			mDownloadTargetSoundData = (OriginalSoundData) savedInstanceState
					.getSerializable("download_target_data");
		}

		mAudioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		Bundle args = getArguments();
		// Type of sounds this fragment lists, taken from the int argument sound_type through
		// SoundType.valueOf.
		mSoundType = SoundType.valueOf(args.getInt("sound_type", 0));
		// mActivity stays null under any other activity, which switches the click and
		// download-complete paths to their list-only forms.
		if (getActivity() instanceof SoundResourceActivity) {
			mActivity = (SoundResourceActivity) getActivity();
		}

		PowerManager pm = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);
		lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		mHandler = new Handler();

		GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
		mPresentList = db.getPresentList(mSoundType);
		setBillingProgressDialog();
		createProgressDialog();

		mLoaderManager = getLoaderManager();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Written only while a share or purchase choice is pending; onCreate reads it back under
		// the same key.
		if (mDownloadTargetSoundData != null) {
			outState.putSerializable("download_target_data",
					mDownloadTargetSoundData);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.sound_res_list, container, false);

		TextView soundTypeTextView = (TextView) view
				.findViewById(R.id.sound_type_text);
		soundTypeTextView.setText(R.string.sound_res_label_download);

		m_downloadListView = (ListView) view.findViewById(R.id.sound_list);
		m_downloadListView.setScrollingCacheEnabled(false);

		// Downloaded items are selected, or offered for deletion when there is no host; items not
		// yet downloaded open MusicPlayerActivity for preview with the current music volume and
		// the host's default volume.
		m_downloadListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter_view, View view,
					int position, long id) {

				OriginalSoundData data = (OriginalSoundData) adapter_view
						.getItemAtPosition(position);

				if (data.isDownload()) {
					if (mActivity == null) {
						showDeleteDialog(data);
					} else {
						// Selecting needs external storage because the resource is a path on it.
						if (!CommonUtil.canUseExternalStorage()) {
							DialogUtil
									.showDownloadLibraryNotFundStorageErrorDialog(
											getActivity());
						} else {
							// A paid sound neither unlocked nor bought: a billing check error
							// blocks it, an active subscription lets it be selected at once, and
							// otherwise download() starts the buy-or-share choice.
							if (!data.isPresent() && data.isPaid()
									&& !data.isPurchased()) {

								// 課金チェックエラー
								if (AppsBillingCheck
										.isPurchaseCheckError(getActivity())) {

									String billingCheckErrorFragmentTag = DialogUtil.SimpleDialogFragment.class.getName()
											+ ".SOUND_BILLING_CHECK_ERROR1";
									
									DialogUtil
											.showErrorSimpleFragmentDialog(
													getActivity(),
													billingCheckErrorFragmentTag,
													R.string.billing_not_check_title,
													R.string.billing_not_check_message);
								}
								// 課金チェック済（サブスクリプション有効）
								else if (AppsBillingCheck
										.isSubscriptionPurchased(getActivity())) {
									// Builds the stored path of the downloaded sound for the
									// SoundResource handed to the host.
									String resPath = CommonUtil
											.getExternalStorageMountedPath()
											.getPath()
											+ "/"
											+ "DeepSleepAlarm/"
											+ data.getType().getPath()
											+ data.getFileName();

									SoundResource soundResource = new SoundResource(
											data.getSongName(),
											SoundResource.SoundResouceType.ORIGINAL,
											resPath, data.getDescription(),
											null);

									mActivity.selectResource(soundResource,
											true);
									// Only one alarm sound is current, so check marks are
									// recomputed after a selection.
									if (mSoundType == SoundType.ALARM) {
										listReload();
									}
								}
								// 課金チェック済（サブスクリプション無効）
								else {
									download(data);
								}
							} else {

								String resPath = CommonUtil
										.getExternalStorageMountedPath()
										.getPath()
										+ "/"
										+ "DeepSleepAlarm/"
										+ data.getType().getPath()
										+ data.getFileName();

								SoundResource soundResource = new SoundResource(
										data.getSongName(),
										SoundResource.SoundResouceType.ORIGINAL, resPath,
										data.getDescription(), null);

								mActivity.selectResource(soundResource, true);
								if (mSoundType == SoundType.ALARM) {
									listReload();
								}
							}
						}
					}
				} else {

					Intent intent = new Intent(getActivity(),
							MusicPlayerActivity.class);

					intent.putExtra("sound", data);
					intent.putExtra("sound_vol",
							SoundUtil.getStreamMusicVolum(mAudioManager));
					// Without a host activity the default volume falls back to the current music
					// volume.
					intent.putExtra("default_sound_vol",
							(mActivity == null) ? SoundUtil
									.getStreamMusicVolum(mAudioManager)
									: mActivity.getDefualt_vol());
					startActivity(intent);
				}
			}
		});

		// Long press offers deletion only for downloaded items and returns true only when it
		// handled the press.
		m_downloadListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapter_view,
							View view, int position, long id) {

						boolean return_flag = false;

						OriginalSoundData data = (OriginalSoundData) adapter_view
								.getItemAtPosition(position);

						if (data.isDownload()) {
							showDeleteDialog(data);
							return_flag = true;
						}

						return return_flag;
					}
				});

		// When the view is recreated after a completed load, the existing adapter is reattached
		// instead of loading again.
		if (list_download_complate) {
			m_downloadListView.setAdapter(adapter);
		}

		return view;
	}

	/**
	 * Free, bought, unlocked or subscription-covered sounds go straight to the confirmation
	 * dialog. Otherwise the last successful share date, stored as a midnight by onActivityResult,
	 * decides. Example: a share yesterday stored yesterday 00:00, which is before today 00:00, so
	 * the share option is offered again; a share today stored today 00:00, which is not before, so
	 * the purchase starts directly.
	 */
	public void download(OriginalSoundData data) {
		if (!data.isPaid() || data.isPurchased() || data.isPresent()
				|| AppsBillingCheck.isSubscriptionPurchased(getActivity())) {
			showDownloadDialog(data);
		} else {
			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			Calendar todayCal = Calendar.getInstance();

			todayCal.setTimeInMillis(System.currentTimeMillis());
			todayCal.set(Calendar.HOUR_OF_DAY, 0);
			todayCal.set(Calendar.MINUTE, 0);
			todayCal.set(Calendar.SECOND, 0);
			todayCal.set(Calendar.MILLISECOND, 0);

			Calendar lastDateCal = Calendar.getInstance();
			// The default 0 is the epoch, which is before any today, so a user who has never
			// shared gets the choice.
			lastDateCal.setTimeInMillis(preference.getLong(
					"sns_present_date_key", 0L));

			if (lastDateCal.before(todayCal)) {
				// Remembered so a share result can be credited to this sound.
				mDownloadTargetSoundData = data;
				SoundGetMethodSelectFragmentDialog.showDialog(this);
			} else {
				startPurchase(data);
			}
		}
	}

	/**
	 * Uses the file name as the product SKU, the same key the purchase listener and
	 * getDownloadLibrary look up in the inventory. The wait dialog stays up until the purchase
	 * listener dismisses it.
	 */
	final void startPurchase(OriginalSoundData data) {
		if (!billingCheckComplete()) {
			DialogUtil.showBillingStartErrorDialog(getActivity());
		} else if (mHelper == null) {
			DialogUtil.showBillingSupportErrorDialog(getActivity());
		} else {
			mBillingProgressDialog.show();
			mHelper.launchPurchaseFlow(getActivity(), data.getFileName(), 0,
					mPurchaseFinishedListener);
		}
	}

	/**
	 * 課金チェックの完了判定
	 * 
	 * @return インベントリー取得済みかつ課金チェックエラーでなければtrue
	 */
	private boolean billingCheckComplete() {
		return mInventory != null
				&& !AppsBillingCheck.isPurchaseCheckError(getActivity());
	}

	/**
	 * Runs when the billing flow ends. It returns early if the helper is gone or the result
	 * failed. On success the purchase joins the inventory, the item whose file name equals the SKU
	 * is marked bought, and its download is offered if the file is not on the device yet;
	 * otherwise only the list is refreshed.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			mBillingProgressDialog.dismiss();
			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// purchase orderをインベントリーに追加
			mInventory.addPurchase(purchase);

			for (OriginalSoundData item : m_download_o_list) {
				if (item.getFileName().equals(purchase.getSku())) {
					item.setPurchased(true);
					if (!item.isDownload()) {
						showDownloadDialog(item);
					} else {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 102 and 103 come from the two share activities started by the share-or-buy dialog;
		// any other code is offered to the billing helper.
		if (requestCode == 102 || requestCode == 103) {
			if (resultCode == Activity.RESULT_OK) {
				// A successful share stores today's midnight, which suppresses the free offer in
				// download() for the rest of the day, records the unlock in GrowthHackDatabase and
				// marks the matching item as present.
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				Calendar todayCal = Calendar.getInstance();
				todayCal.setTimeInMillis(System.currentTimeMillis());
				todayCal.set(Calendar.HOUR_OF_DAY, 0);
				todayCal.set(Calendar.MINUTE, 0);
				todayCal.set(Calendar.SECOND, 0);
				todayCal.set(Calendar.MILLISECOND, 0);

				preference
						.edit()
						.putLong("sns_present_date_key",
								todayCal.getTimeInMillis()).commit();

				// Without a remembered sound, a share only stores the date.
				if (mDownloadTargetSoundData != null) {
					GrowthHackDatabase db = new GrowthHackDatabase(
							getActivity());
					db.insertPresent(mDownloadTargetSoundData.getFileName(),
							mDownloadTargetSoundData.getType());
					if (m_download_o_list != null) {
						for (OriginalSoundData item : m_download_o_list) {
							if (item.getFileName().equals(
									mDownloadTargetSoundData.getFileName())) {
								item.setPresent(true);

								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								// Offers the download at once when the unlocked sound is not on
								// the device yet.
								if (!item.isDownload()) {
									showDownloadDialog(mDownloadTargetSoundData);
								}
								break;
							}
						}
					} else {
						// The list isn't loaded yet, so onLoadFinished applies the unlock later.
						resumePresent = true;
					}
				}
			}
		} else if (mHelper != null
				&& !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!CommonUtil.canUseExternalStorage()) {
			getLoaderManager().destroyLoader(0);

			list_download_complate = false;
			adapter = new SleepDownloadLibraryListAdapter(getActivity(), this,
					new ArrayList<OriginalSoundData>(), mSoundType);
			m_downloadListView.setAdapter(adapter);

			DialogUtil
					.showDownloadLibraryNotFundStorageErrorDialog(getActivity());
		} else {
			if (!list_download_complate) {
				// インジケータ表示

				View progressLayout = getView().findViewById(
						R.id.progressLayout);
				progressLayout.setVisibility(View.VISIBLE);

				mLoaderManager.initLoader(0, null, initLoaderCallbacks);
			} else if (mActivity != null) {
				listReload();
			}
		}
	}

	/**
	 * Callbacks for loader 0; InitSoundLoader supplies the catalogue, the billing helper and the
	 * inventory together.
	 */
	LoaderManager.LoaderCallbacks<Long> initLoaderCallbacks = new LoaderManager.LoaderCallbacks<Long>() {
		public Loader<Long> onCreateLoader(int id, Bundle args) {
			Loader<Long> loader = new InitSoundLoader(getActivity(),
					mSoundType);
			loader.forceLoad();

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Long> finishedLoader, Long value) {
			// A redelivered result after a successful load is ignored, keeping the merged list and
			// its flags.
			if (!list_download_complate) {

				InitSoundLoader loader = (InitSoundLoader) finishedLoader;

				mInventory = loader.getInventory();
				mHelper = loader.getIabHelper();
				m_download_o_list = loader.getSoundList();

				// Runs after mInventory and the list are set, since it reads both; a false result
				// means the loader returned no list.
				boolean result = getDownloadLibrary();
				adapter = new SleepDownloadLibraryListAdapter(getActivity(),
						SleepDownloadLibraryFragment.this, m_download_o_list,
						mSoundType);
				m_downloadListView.setAdapter(adapter);
				if (result) {
					list_download_complate = true;
					// A successful load with no items shows a toast rather than a silent empty
					// list.
					if (m_download_o_list.size() == 0) {
						ToastUtil
								.showToast(
										getActivity(),
										R.string.dialog_download_library_error_msg3);
					}
				} else {
					// On failure the loader is reset and list_download_complate stays false, so
					// the next onResume goes through loading again.
					loader.reset();
					ToastUtil.showToast(getActivity(),
							R.string.dialog_download_library_error_msg2);
				}

				View progressLayout = getView().findViewById(
						R.id.progressLayout);
				progressLayout.setVisibility(View.GONE);

				// Applies a share that finished before the list existed, then clears the target so
				// it is not applied twice.
				if (resumePresent && mDownloadTargetSoundData != null) {
					resumePresent = false;

					for (OriginalSoundData item : m_download_o_list) {
						if (item.getFileName().equals(
								mDownloadTargetSoundData.getFileName())) {
							item.setPresent(true);

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if (!item.isDownload()) {
								showDownloadDialog(item);
							}
							break;
						}
					}
					mDownloadTargetSoundData = null;
				}

			}
		}

		@Override
		public void onLoaderReset(Loader<Long> loader) {
		}
	};

	/**
	 * Builds both dialogs once in onCreate; the download dialog is reused for every download, with
	 * its title and progress reset in onPreExecute. Cancelling it asks the running task to stop
	 * between reads without interrupting its thread.
	 */
	private void createProgressDialog() {
		waitDialog = new ProgressDialog(getActivity());
		waitDialog.setTitle(R.string.wait_library_dialog_title);
		waitDialog.setMessage(getResources().getString(
				R.string.wait_library_dialog_msg));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		downloadProgressDialog = new ProgressDialog(getActivity());
		downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgressDialog.setMessage(getString(R.string.download_sound_dialog_msg));
		downloadProgressDialog.setMax(100);
		downloadProgressDialog.setCancelable(true);
        downloadProgressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel(false);
                }
                Toast.makeText(getActivity(), R.string.you_have_canceled, Toast.LENGTH_LONG).show();
            }
        });
	}

	/**
	 * Returns false only when the loader gave no list, replacing it with an empty one. A sound
	 * recorded in the database counts as downloaded only if its file exists; it marks the
	 * catalogue entry with the same song id, or is appended when the catalogue lacks it. If the
	 * catalogue is empty the method returns true at once, so no local files are merged and no
	 * flags are set.
	 */
	private boolean getDownloadLibrary() {
		boolean return_flag = true;
		List<OriginalSoundData> o_list;
		// Database reads run under SleepDataDatabase.lock_obj, the lock every database use in this
		// class holds.
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(getActivity());
			o_list = db.getDownloadSoundDataList(mSoundType);

			mPlayListPathList = db.getPlayList();
			db.close();
		}

		if (m_download_o_list == null) {
			m_download_o_list = new ArrayList<OriginalSoundData>();
			return_flag = false;
		} else if (m_download_o_list.size() == 0) {
			return return_flag;
		}

		m_download_o_list = Collections.synchronizedList(m_download_o_list);
		for (OriginalSoundData l_data : o_list) {
			String fileName = l_data.getFileName();

			File file = new File(DOWNLOAD_FILE_PATH
					+ l_data.getType().getPath(), fileName);

			if (file.exists()) {
				int i = 0;

				for (i = 0; i < m_download_o_list.size(); i++) {
					OriginalSoundData d_data = m_download_o_list.get(i);
					if (l_data.getSongId().equals(d_data.getSongId())) {
						d_data.setDownload(true);
						break;
					}
				}

				// The index equals the size only when no catalogue entry matched the song id.
				if (i == m_download_o_list.size()) {
					l_data.setDownload(true);
					m_download_o_list.add(l_data);
				}
			}
		}

		for (OriginalSoundData data : m_download_o_list) {

			// Non-alarm sounds are checked when their full path is in the play list; an alarm
			// sound is checked when its path equals the host's current resource path.
			if (mSoundType != SoundType.ALARM) {
				for (String path : mPlayListPathList) {
					if (path.equals(DOWNLOAD_FILE_PATH
							+ data.getType().getPath() + data.getFileName())) {
						data.setChecked(true);
						break;
					}
				}
			} else if ((DOWNLOAD_FILE_PATH + data.getType().getPath() + data
					.getFileName()).equals(mActivity.getCurResPath())) {
				data.setChecked(true);
			}

			if (mPresentList.contains(data.getFileName())) {
				data.setPresent(true);
			}

			// Purchase state comes from the inventory by file name, the same key startPurchase
			// uses as SKU.
			if (mInventory != null
					&& mInventory.getPurchase(data.getFileName()) != null) {
				data.setPurchased(true);
			}
		}

		return return_flag;
	}

	/**
	 * Called by the download dialog; the task is kept in a field so the progress dialog's cancel
	 * listener can stop it.
	 */
	public void startDownloadTask(OriginalSoundData data) {
		downloadTask = new SoundDownloadTask(data);
		downloadTask.execute();
	}

	/**
	 * Replaces any dialog under the same tag within one transaction, so only one download dialog
	 * is shown. commitAllowingStateLoss lets this run from onActivityResult or the billing
	 * callback, which may arrive after the state was saved.
	 */
	public void showDownloadDialog(OriginalSoundData data) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment) fragmentManager
				.findFragmentByTag(DownloadDialogFragment.class.getName());

		if (downloadDialogFragment != null) {
			fragmentTransaction.remove(downloadDialogFragment);
		}

		downloadDialogFragment = new DownloadDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("sound_data", data);

		downloadDialogFragment.setArguments(args);
		downloadDialogFragment.setTargetFragment(this, 0);
		fragmentTransaction.add(downloadDialogFragment,
				DownloadDialogFragment.class.getName());

		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Confirmation dialog for one sound passed as the serialized sound_data argument. Alarm sounds
	 * get the plain confirmation message and other types the download-and-add one; OK checks
	 * storage again before calling startDownloadTask on the target fragment.
	 */
	public static class DownloadDialogFragment extends DialogFragment {

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final OriginalSoundData data = (OriginalSoundData) getArguments()
					.getSerializable("sound_data");

			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(data.getSongName())
					.setMessage(
							(data.getType() == SoundType.ALARM) ? R.string.confirm_sound_download
									: R.string.confirm_sound_download_and_add)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (!CommonUtil.canUseExternalStorage()) {
										DialogUtil
												.showDownloadLibraryNotFundStorageErrorDialog(getActivity());
									} else {
										SleepDownloadLibraryFragment fragment = (SleepDownloadLibraryFragment) getTargetFragment();
										fragment.startDownloadTask(data);
									}
								}
							}).setNegativeButton(R.string.label_cancel, null).create();
			return dialog;
		}
	}

	/**
	 * Removes a downloaded sound in order: the database record, plus its play list entry for
	 * SLEEP_INC, then the file, then the downloaded flag of the item with the same file name. The
	 * host, if any, is given the deleted path through reloadResource.
	 */
	public void soundDelete(OriginalSoundData data) {
		String downloadFileDirectoryPath = DOWNLOAD_FILE_PATH
				+ data.getType().getPath();

		// db削除
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(getActivity());

			db.deleteDownloadSound(data);

			if (mSoundType == SoundType.SLEEP_INC) {
				db.deletePlayList(downloadFileDirectoryPath
						+ data.getFileName());
			}

			db.close();
		}

		// データファイル削除
		File file = new File(downloadFileDirectoryPath, data.getFileName());

		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// リスト更新
		for (OriginalSoundData os : m_download_o_list) {
			if (os.getFileName().equals(data.getFileName())) {
				os.setDownload(false);
				break;
			}
		}

		adapter.notifyDataSetChanged();

		if (mActivity != null) {
			mActivity.reloadResource(DOWNLOAD_FILE_PATH + data.getType().getPath()
					+ data.getFileName());
		}

		Toast.makeText(
				getActivity(),
				data.getSongName() + getString(R.string.you_have_deleted),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Same pattern as the download dialog, ending in soundDelete on the target fragment.
	 */
	public static class DeleteDialogFragment extends DialogFragment {
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final OriginalSoundData data = (OriginalSoundData) getArguments()
					.getSerializable("sound_data");

			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(data.getSongName())
					.setMessage(R.string.confirm_sound_delete)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (!CommonUtil.canUseExternalStorage()) {
										DialogUtil
												.showDownloadLibraryNotFundStorageErrorDialog(getActivity());
									} else {
										SleepDownloadLibraryFragment fragment = (SleepDownloadLibraryFragment) getTargetFragment();
										fragment.soundDelete(data);
									}
								}
							}).setNegativeButton(R.string.label_cancel, null)
					.create();
			return dialog;
		}
	}

	/**
	 * Same replace-then-add transaction as showDownloadDialog, under the delete dialog's own tag.
	 */
	private void showDeleteDialog(OriginalSoundData data) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		DeleteDialogFragment deleteDialogFragment = (DeleteDialogFragment) fragmentManager
				.findFragmentByTag(DeleteDialogFragment.class.getName());

		if (deleteDialogFragment != null) {
			fragmentTransaction.remove(deleteDialogFragment);
		}

		deleteDialogFragment = new DeleteDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("sound_data", data);

		deleteDialogFragment.setArguments(args);
		deleteDialogFragment.setTargetFragment(this, 0);
		fragmentTransaction.add(deleteDialogFragment,
				DeleteDialogFragment.class.getName());

		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * チェック状態を、アラームは現在のリソースに、それ以外はプレイリストに合わせて更新する.
	 */
	public void listReload() {
		// The alarm branch reads the host's current path, so it needs a host activity; both
		// branches need the list loaded.
		if (mSoundType == SoundType.ALARM) {
			for (OriginalSoundData os : m_download_o_list) {
				if ((DOWNLOAD_FILE_PATH + os.getType().getPath() + os
						.getFileName()).equals(mActivity.getCurResPath())) {
					os.setChecked(true);
				} else {
					os.setChecked(false);
				}
			}
		} else {
			// Re-reads the play list into the existing mPlayListPathList rather than a new list.
			synchronized (SleepDataDatabase.lock_obj) {
				SleepDataDatabase db = new SleepDataDatabase(getActivity());
				mPlayListPathList.clear();
				mPlayListPathList.addAll(db.getPlayList());

				db.close();
			}

			int i = 0;
			for (OriginalSoundData os : m_download_o_list) {
				for (i = 0; i < mPlayListPathList.size(); i++) {
					String path = mPlayListPathList.get(i);
					if (path.equals(DOWNLOAD_FILE_PATH + os.getType().getPath()
							+ os.getFileName())) {
						os.setChecked(true);
						break;
					}
				}

				// The inner loop reaching the size means no play list entry matched, so the item
				// is unchecked.
				if (i == mPlayListPathList.size()) {
					os.setChecked(false);
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Downloads one sound on a background thread while the wake lock and progress dialog are held;
	 * the result is applied on the main thread in onPostExecute, and onCancelled only cleans up.
	 */
	private class SoundDownloadTask extends AsyncTask<String, Integer, Boolean> {
		private OriginalSoundData mData;
		/**
		 * Full path of the saved file, set in doInBackground and later used as the play list entry
		 * and the alarm resource path.
		 */
		String mFullName;

		private static final String TAG = "DownloadTask";
		private String mDownloadFileDirectoryPath;

		public SoundDownloadTask(OriginalSoundData data) {
			this.mData = data;
			// Starts at the base folder; doInBackground appends the type's sub-path after creating
			// the base, so both levels exist.
			mDownloadFileDirectoryPath = DOWNLOAD_FILE_PATH;
		}

		@Override
		protected void onPreExecute() {
			// Acquired here and released in onPostExecute or onCancelled.
			lock.acquire();

			downloadProgressDialog.setTitle(mData.getSongName());
			downloadProgressDialog.setProgress(0);
			downloadProgressDialog.setIndeterminate(true);
			downloadProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			int countDownloadSize = 0;
			HttpPost hPost = null;
			HttpClient hClient = null;
			InputStream is = null;
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			File file = null;

			try {
				// The URL is the api_url resource plus alarm/ or sound/ by type, plus the file
				// name; it is sent as a POST with no body.
				URI url = new URI(getResources().getString(R.string.api_url)
						+ ((mData.getType() == SoundType.ALARM) ? "alarm/"
								: "sound/") + mData.getFileName());
				hClient = new DefaultHttpClient();
				hPost = new HttpPost();
				hPost.setURI(url);

				HttpResponse hResp = hClient.execute(hPost);
				int responseCode = hResp.getStatusLine().getStatusCode();

				if (responseCode == HttpStatus.SC_OK) {
					CommonUtil.checkDirectory(mDownloadFileDirectoryPath);

					mDownloadFileDirectoryPath = mDownloadFileDirectoryPath
							+ mData.getType().getPath();

					CommonUtil.checkDirectory(mDownloadFileDirectoryPath);

					file = new File(mDownloadFileDirectoryPath,
							mData.getFileName());
					mFullName = file.getPath();

					// The server's reported size; HttpEntity gives a negative value when the
					// length is unknown.
					long dlFileSize = hResp.getEntity().getContentLength();

					// Stops before writing anything when the reported size exceeds free space.
					if (CommonUtil.getExteranlStorageAvailableSize() < dlFileSize) {
						Log.d(TAG, "-- available");
						return false;
					}
					is = hResp.getEntity().getContent();
					bis = new BufferedInputStream(is, BUFFERSIZE);
					bos = new BufferedOutputStream(new FileOutputStream(file,
							false), BUFFERSIZE);
					byte buf[] = new byte[BUFFERSIZE];
					int size;
					while ((size = bis.read(buf)) != -1) {
						// Cancellation is checked before each chunk; a cancelled download deletes
						// the partial file and returns false.
						if (isCancelled()) {
							if (file.exists()) {
								file.delete();
							}
							return false;
						}
						countDownloadSize += size;
						// Progress is the percentage of reported bytes read: 512,000 of 1,024,000
						// bytes gives 0.5 × 100 = 50. With an unknown length no progress is
						// published and the dialog stays indeterminate.
						if (dlFileSize > 0) {
							publishProgress((int) ((countDownloadSize / (float) dlFileSize) * 100));
						}
						bos.write(buf, 0, size);
					}

					// The database is updated only after the full copy; for SLEEP_INC with a host
					// the file is also added to the play list unless already there.
					synchronized (SleepDataDatabase.lock_obj) {
						SleepDataDatabase db = new SleepDataDatabase(
								getActivity());

						db.insertDownloadSound(mData);

						if (mActivity != null
								&& mSoundType == SoundType.SLEEP_INC
								&& !db.isAddPlayList(mFullName)) {
							db.insertPlayList(mFullName);
						}

						db.close();
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG,
						e.getClass().getName() + " message: " + e.getMessage());

				if (file != null && file.exists()) {
					file.delete();
				}
				return false;
			} finally {
				try {
					if (bos != null) {
						bos.flush();
						bos.close();
					}

					if (bis != null) {
						bis.close();
					}

					if (is != null) {
						is.close();
					}

					if (hPost != null) {
						hPost.abort();
					}

					if (hClient != null) {
						hClient.getConnectionManager().shutdown();
					}
				} catch (IOException ioe) {
					Log.e(TAG, ioe.getClass().getName() + " message: "
							+ ioe.getMessage());

					if (file != null && file.exists()) {
						file.delete();
					}

					return false;
				}
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... i) {
			// The first update switches the dialog from indeterminate to the 0–100 bar set up in
			// createProgressDialog.
			downloadProgressDialog.setIndeterminate(false);
			downloadProgressDialog.setProgress(i[0]);
		}

		@Override
		protected void onPostExecute(Boolean status) {
			// isDetached and getActivity belong to the outer fragment; when its screen is gone
			// only the dialog and wake lock are cleaned up.
			if (isCancelled() || isDetached() || getActivity() == null) {
				if (downloadProgressDialog.isShowing()) {
					downloadProgressDialog.dismiss();
				}
				lock.release();
				return;
			}

			if (downloadProgressDialog.isShowing()) {
				downloadProgressDialog.dismiss();
			}

			if (status) {
				mData.setDownload(true);

				// Without a host, success only refreshes the list. An alarm download becomes the
				// selected sound and moves the check mark through listReload. Any other type is
				// just marked checked, matching the play list entry doInBackground adds for
				// SLEEP_INC.
				if (mActivity == null) {
					adapter.notifyDataSetChanged();
					ToastUtil.showToast(getActivity(),
							R.string.you_have_downloaded);
				} else {
					if (mSoundType == SoundType.ALARM) {
						SoundResource soundResource = new SoundResource(
								mData.getSongName(),
								SoundResource.SoundResouceType.ORIGINAL, mFullName,
								mData.getDescription(), null);

						mActivity.selectResource(soundResource, true);
						listReload();
						ToastUtil.showToast(getActivity(),
								R.string.you_have_downloaded);
					} else {
						mData.setChecked(true);
						adapter.notifyDataSetChanged();
						ToastUtil
								.showToast(
										getActivity(),
										mData.getSongName()
												+ getString(R.string.play_list_item_add_complete));
					}
				}
			} else {
				ToastUtil.showToast(getActivity(),
						R.string.dialog_download_library_error_msg2);
			}
			lock.release();
		}

		@Override
		protected void onCancelled() {
			if (downloadProgressDialog.isShowing()) {
				downloadProgressDialog.dismiss();
			}
			lock.release();
		}
	}

	/**
	 * Offers a paid purchase or a free unlock by sharing for the target fragment's
	 * mDownloadTargetSoundData. The share buttons start their activities from that fragment with
	 * codes 102 and 103, so the results reach its onActivityResult.
	 */
	public static class SoundGetMethodSelectFragmentDialog extends
			DialogFragment {

		public static void showDialog(Fragment fragment) {
			// Uses the given fragment's child fragment manager and replaces any earlier instance
			// under the same tag before showing.
			FragmentManager fragmentManager = fragment
					.getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			SoundGetMethodSelectFragmentDialog soundGetMethodSelectFragmentDialog = (SoundGetMethodSelectFragmentDialog) fragmentManager
					.findFragmentByTag(SoundGetMethodSelectFragmentDialog.class
							.getName());

			if (soundGetMethodSelectFragmentDialog != null) {
				fragmentTransaction.remove(soundGetMethodSelectFragmentDialog);
			}

			soundGetMethodSelectFragmentDialog = new SoundGetMethodSelectFragmentDialog();
			soundGetMethodSelectFragmentDialog.setTargetFragment(fragment, 0);
			soundGetMethodSelectFragmentDialog
					.show(fragmentTransaction,
							SoundGetMethodSelectFragmentDialog.class.getName());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final SleepDownloadLibraryFragment fragment = (SleepDownloadLibraryFragment) getTargetFragment();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.sns_present_title)
					.setMessage(R.string.sns_present_msg)
					.setPositiveButton(R.string.paid_purchase,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									fragment.startPurchase(fragment.mDownloadTargetSoundData);
								}
							})
					.setNeutralButton(getString(R.string.label_free) + "\nTwitter",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									GrowthHackDatabase db = new GrowthHackDatabase(
											getActivity());
									// The share text comes from GrowthHackDatabase, falling back
									// to a default string when none is stored, and is followed by
									// the sns_url resource.
									String message = db
											.getMessage(MessageType.SNS);

									if (message == null) {
										message = getString(R.string.default_sns_message);
									}

									Intent intent = new Intent(getActivity(),
											TweetActivity.class);
									intent.putExtra(Intent.EXTRA_TEXT, message
											+ " " + getString(R.string.sns_url));
									fragment.startActivityForResult(
											intent,
											102);
								}
							})
					.setNegativeButton(getString(R.string.label_free) + "\nFaceBook",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(getActivity(),
											FaceBookShare.class);
									GrowthHackDatabase db = new GrowthHackDatabase(
											getActivity());
									String message = db
											.getMessage(MessageType.SNS);

									if (message == null) {
										message = getString(R.string.default_sns_message);
									}

									intent.putExtra("content", message);
									intent.putExtra("url",
											getString(R.string.sns_url));
									fragment.startActivityForResult(
											intent,
											103);
								}
							});
			return builder.create();
		}
	}

	/**
	 * Orders items by numeric song id ascending: ids 3 and 12 give 3 − 12 = −9, so 3 comes first,
	 * unlike string order; a non-numeric id makes parseInt throw NumberFormatException.
	 */
	public Comparator<OriginalSoundData> soundDataComparator = new Comparator<OriginalSoundData>() {
		@Override
		public int compare(OriginalSoundData data1, OriginalSoundData data2) {
			int order = Integer.parseInt(data1.getSongId())
					- Integer.parseInt(data2.getSongId());
			return order;
		}
	};
}
