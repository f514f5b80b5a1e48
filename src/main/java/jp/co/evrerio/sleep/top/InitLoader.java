/*
 * Runs one-time app initialisation in a loader whose result is always 0. loadInBackground starts a
 * thread that, on first run, copies a bundled sleep-inducing sound into app storage and registers
 * it in the database and playlist. The method then waits on mThreadObjct until the item-billing
 * and init-sound flags are both set. Both billing flags are marked done at once, on both flavors,
 * so in practice the wait depends on the sound thread. The result is cached in mResult and
 * delivered again on later starts.
 */
package jp.co.evrerio.sleep.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.util.CommonUtil;

public class InitLoader extends AsyncTaskLoader<Long> {
	protected static final String TAG = "InitLoader";
	private Context mContext;
	private Long mResult;
	private BillingClient mBillingClient;
	private Thread mInitSoundThread;
	private boolean mInitSoundThreadEnd;
	private boolean mAppBillingThreadEnd;
	private boolean mItemBillingThreadEnd;
	private boolean first;
	/**
	 * Monitor that guards the completion flags; loadInBackground waits on it and threadEnd
	 * notifies it.
	 */
	private Object mThreadObjct = new Object();
	private String mErrorCode = "";
	private Handler mHandler = new Handler();

	public enum ThreadType {
		ITEM_BILLING,
		APP_BILLING,
		INIT_SOUND,
	}

	public InitLoader(Context context) {
		// Keeps the application context rather than the passed one, so the loader holds no
		// Activity reference.
		super(context.getApplicationContext());
		mContext = context.getApplicationContext();
		"GooglePlay".equals(BuildConfig.FLAVOR);
	}

	@Override
	protected void onStartLoading() {
		// Only a cached result is re-delivered here; because forceLoad is not called, the caller
		// must start the first load itself.
		if (mResult != null) {
			deliverResult(mResult);
		}
	}

	@Override
	protected void onStopLoading() {
	}

	@Override
	public void deliverResult(Long data) {
		// The result is cached even while stopped, so the next onStartLoading can deliver it.
		mResult = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		if (mBillingClient != null && mBillingClient.isReady()) {
			try {
				mBillingClient.endConnection();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		mBillingClient = null;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Sets the matching flag under the lock. APP_BILLING sets nothing. notify fires only when both
	 * item-billing and init-sound are done, whichever of the two finishes last.
	 */
	private void threadEnd(ThreadType type) {

		synchronized (mThreadObjct) {
			if (type == ThreadType.ITEM_BILLING) {
				mItemBillingThreadEnd = true;
			}else if (type == ThreadType.INIT_SOUND) {
				mInitSoundThreadEnd = true;
			}

			if (mItemBillingThreadEnd && mInitSoundThreadEnd) {
				mThreadObjct.notify();
			}
		}
	}

	@Override
	public Long loadInBackground() {

		// The lock is held while the thread starts. The sound thread's threadEnd therefore blocks
		// until wait() releases the monitor, so its notify cannot happen before the wait begins.
		synchronized (mThreadObjct) {

			mInitSoundThread = new Thread() {
				@Override
				public void run() {
					try {
					SharedPreferences defaultPref = CommonUtil.getDefaultSharedPreferences(mContext);
					// 初回のみサウンド初期化
					if (!defaultPref.getBoolean("sleep_sound_priset_key", false)) {

						boolean isCopy = false;

						// 設定からサウンドを選択済みの場合(正常にコピーされているかをチェックする)があるので、アセットからコピーをしない。
						SharedPreferences alarmPref = CommonUtil.getSharedPreferences(mContext, "alarm_common_preference");
						String sountSetting = alarmPref.getString(mContext.getString(R.string.setting_tracking_sleep_inducing_sound_key), "");
						List<String> plist;
						synchronized (SleepDataDatabase.lock_obj) {
							SleepDataDatabase database = new SleepDataDatabase(mContext);
							plist = database.getPlayList();
							database.close();
						}


						// An existing sound setting or a non-empty playlist marks the preset as
						// done without copying. For example, an empty setting with one playlist
						// entry skips the copy.
						if (sountSetting.length() != 0 || plist.size() != 0) {
							SharedPreferences.Editor editor = defaultPref.edit();
							editor.putBoolean("sleep_sound_priset_key", true);
							editor.commit();
							isCopy = false;
						} else {
							isCopy = true;
						}

						if (isCopy) {
							// If external storage is unusable or the copy fails, the key stays
							// false, so the next load tries again.
							if (CommonUtil.canUseExternalStorage()) {
								OriginalSoundData data = new OriginalSoundData();

								data.setSongId("1001");
								data.setSongName("Waves of Hawaii");
								data.setDescription(mContext.getString(R.string.init_sount_title));
								data.setFileName("s001.mp4");
								data.setPaid(false);
								data.setType(OriginalSoundData.SoundType.SLEEP_INC);

								if (copyAssetsSound(data)) {
									// Database writes use the same SleepDataDatabase.lock_obj as
									// the playlist read. The playlist stores the copied file's
									// absolute path.
									synchronized (SleepDataDatabase.lock_obj) {
										SleepDataDatabase database = new SleepDataDatabase(mContext);
										database.insertDownloadSound(data);
										File folder = new File(mContext.getFilesDir(), data.getType().getPath());
										File sourcefile = new File(folder, data.getFileName());
										database.insertPlayList(sourcefile.getAbsolutePath());
										database.close();
									}

									SharedPreferences.Editor editor = defaultPref.edit();
									editor.putBoolean("sleep_sound_priset_key", true);
									editor.commit();
								}
							}
						}
					}
					} finally {
						// Called in finally, so the waiting loader is released even if
						// initialisation throws.
						threadEnd(ThreadType.INIT_SOUND);
					}
				}
			};
			mInitSoundThread.start();

			if ("GooglePlay".equals(BuildConfig.FLAVOR)) {
					threadEnd(ThreadType.APP_BILLING);
					threadEnd(ThreadType.ITEM_BILLING);
			} else {
					threadEnd(ThreadType.APP_BILLING);
					threadEnd(ThreadType.ITEM_BILLING);
			}

			// スレッドが終了するまで待つ。
			try {
				// Waiting releases the monitor; after an interruption the method returns 0 anyway.
				mThreadObjct.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return 0L;
	}

	/**
	 * 催眠導入サウンドをassetsからファイルにコピー
	 *
	 * @param data コピーするサウンド
	 * @return コピーに成功した場合 true
	 */
	public boolean copyAssetsSound(OriginalSoundData data) {
		File fileFolder = new File(mContext.getFilesDir(), data.getType().getPath());
		CommonUtil.checkDirectory(fileFolder.getAbsolutePath());

		AssetManager assetManager = mContext.getAssets();
		OutputStream os = null;
		/**
		 * input用のストリーム
		 */
		InputStream is = null;
		/**
		 * コピー先のファイル
		 */
		File file = null;

		file = new File(fileFolder, data.getFileName());
		if (file.exists()) {
			file.delete();
		}

		try {
			os = new BufferedOutputStream(new FileOutputStream(file, false), 1024);
			is = assetManager.open("sleep/" + data.getFileName());

			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
			os.flush();
		} catch (Exception e) {
			Log.d(TAG, "Exception " + e.getMessage());
			return false;
		} finally {
			// Close failures are only printed and do not change the returned value.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
