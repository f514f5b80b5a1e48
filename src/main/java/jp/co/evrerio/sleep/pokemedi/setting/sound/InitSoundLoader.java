/*
 * Loads the data the sound settings screen needs on a background thread. It fetches a sound list
 * as CSV over HTTP and, when the user has no subscription, also queries the in-app item inventory
 * and may re-run a subscription billing check. loadInBackground starts these jobs and waits on a
 * shared monitor. Each job reports through threadEnd, which sets its flag and notifies once all
 * three flags are set. The loader's own result is always 0L, so callers read the sound list,
 * inventory and IabHelper through the getters.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;
import jp.co.evrerio.sleep.pokemedi.billing.util.IabHelper;
import jp.co.evrerio.sleep.pokemedi.billing.util.IabResult;
import jp.co.evrerio.sleep.pokemedi.billing.util.Inventory;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 音源設定画面初期化ローダー.
 * 
 */
public class InitSoundLoader extends AsyncTaskLoader<Long> {
	/**
	 * Log tag used when closing the download streams fails.
	 */
	protected static final String TAG = "InitLoader";

	/** ローダーからのTaskスレッドの種類. */
	public enum ThreadType {
		/** ItemBilling. */
		ITEM_BILLING,
		/** 月額課金. */
		APP_BILLING,
		/** 音源初期化. */
		INIT_SOUND
	}

	private Context mContext;
	private OriginalSoundData.SoundType mSoundType;
	private Handler mHandler;
	private IabHelper mHelper;
	private AppsBillingCheck mAppsBillingCheck;
	private Inventory mInventory;

	/**
	 * Monitor shared by loadInBackground and threadEnd; it guards the three completion flags and
	 * is what loadInBackground waits on.
	 */
	private Object mThreadObjct;

	/** Itemの非同期処理スレッド. */
	private boolean mItemBillingThreadEnd;
	/** アプリ月額課金の非同期処理スレッド. */
	private boolean mAppBillingThreadEnd;
	/** 音源リストの非同期取得スレッド. */
	private boolean mInitSoundThreadEnd;

	// 伴奏音源のリスト
	private List<OriginalSoundData> mSoundList;
	/**
	 * Created in the constructor and started in loadInBackground; a Thread can be started only
	 * once, so loadInBackground can run only once per loader instance.
	 */
	private Thread mInitSoundThread;

	/**
	 * Last delivered result, replayed by onStartLoading when the loader starts again.
	 */
	private Long mResult;

	public InitSoundLoader(Context context, OriginalSoundData.SoundType SoundType) {
		super(context.getApplicationContext());
		mThreadObjct = new Object();
		mHandler = new Handler();

		// The application context is kept rather than the caller's, so the loader holds no
		// reference to the caller's Activity.
		mContext = context.getApplicationContext();
		mSoundType = SoundType;

		mHelper = new IabHelper(context, CommonConsts.base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		mAppsBillingCheck = new AppsBillingCheck(mContext, mHandler);
		mAppsBillingCheck.setOnBillingCheckResultListener(new AppsBillingCheck.OnAppsBillingCheckResultListener() {
			@Override
			public void result(boolean success, boolean retry) {
				// Any outcome, successful or not and with or without retry, counts as the
				// subscription check having finished.
				threadEnd(ThreadType.APP_BILLING);
			}
		});

		mInitSoundThread = new Thread() {
			@Override
			public void run() {
				// The list is null when the download fails; it is stored before threadEnd so it is
				// set by the time the waiting loader wakes.
				mSoundList = downloadDataList();
				threadEnd(ThreadType.INIT_SOUND);
			}
		};
	}

	@Override
	protected void onStartLoading() {

		// Deliver any previously loaded result immediately.
		if (mResult != null) {
			deliverResult(mResult);
		}

	}

	@Override
	protected void onStopLoading() {
	}

	@Override
	public void deliverResult(Long data) {
		mResult = data;
		// While stopped, the value is only cached and is delivered on the next onStartLoading.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();

		mInventory = null;
		if (null != mHelper) {
			try {
				mHelper.dispose();

			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from dispose is printed and swallowed so the billing
				// check shutdown below still runs.
				e.printStackTrace();
			}
		}
		mHelper = null;
		mAppsBillingCheck.shutdown();
	}

	public Inventory getInventory() {
		return mInventory;
	}

	public IabHelper getIabHelper() {
		return mHelper;
	}

	public List<OriginalSoundData> getSoundList() {
		return mSoundList;
	}

	/**
	 * ローダーからのスレッド処理終了を受け取る。非同期処理をAsyncTaskLoaderが
	 * 受け取り、全て完了したら終了する。
	 * 
	 * @param type スレッドのタイプ。
	 */
	private void threadEnd(ThreadType type) {
		synchronized (mThreadObjct) {
			if (type == ThreadType.APP_BILLING) {
				mAppBillingThreadEnd = true;
			} else if (type == ThreadType.ITEM_BILLING) {
				mItemBillingThreadEnd = true;
			} else if (type == ThreadType.INIT_SOUND) {
				mInitSoundThreadEnd = true;
			}

			// Only the last job to finish wakes the loader; earlier calls just set their own flag.
			if (mItemBillingThreadEnd && mAppBillingThreadEnd && mInitSoundThreadEnd) {
				mThreadObjct.notify();
			}
		}
	}

	@Override
	public Long loadInBackground() {
		// The lock is held from here until wait releases it, so no threadEnd call can notify
		// before the loader is waiting, even if a job finishes at once.
		synchronized (mThreadObjct) {
			if (!AppsBillingCheck.isSubscriptionPurchased(mContext)) {
				try {
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (!result.isSuccess()) {
								// Oh noes, there was a problem.
								mHelper = null;
								threadEnd(ThreadType.ITEM_BILLING);
							} else {

								// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
								// mHelperのnullチェック
								if (mHelper == null) {
									threadEnd(ThreadType.ITEM_BILLING);
								} else {
									mHelper.queryInventoryAsync(mGotInventoryListener);
								}
							}
						}
					});
				} catch (Exception e) {
					// startSetup で例外が発生した場合のハンドリング
					mHelper = null;
					// The flag is set directly because this thread already holds the lock, and no
					// notify is needed because the sound job has not started yet.
					mItemBillingThreadEnd = true;
				}
				// The subscription check runs again only when an earlier purchase check ended in
				// error; otherwise that job counts as done.
				if (AppsBillingCheck.isPurchaseCheckError(mContext)) {
					mAppsBillingCheck.startBillingCheck();
				} else {
					mAppBillingThreadEnd = true;
				}
			} else { //有料会員ならAppsBillingは不要
				mAppBillingThreadEnd = true;
				mItemBillingThreadEnd = true;
			}

			// Started after the billing jobs are set up; whichever of the three finishes last
			// triggers the notify.
			mInitSoundThread.start();

			try {
				// wait releases the lock so the jobs' threadEnd calls can enter; an interrupt ends
				// the wait early and the loader returns anyway.
				mThreadObjct.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The value carries no data; results are read through the getters.
		return 0L;
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			try {
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}
				// Is it a failure?
				if (result.isFailure()) {
					return;
				}

				// クエリの結果を保存。UIから参照されることがある
				mInventory = inventory;

			} finally {
				// The finally block marks ITEM_BILLING done even on the early returns; without it
				// the loader would never be notified.
				threadEnd(ThreadType.ITEM_BILLING);
			}
		}
	};

	/**
	 * 伴奏音源の初期化
	 */
	private List<OriginalSoundData> downloadDataList() {
		StringBuilder sb = new StringBuilder();
		// The URL is the api_url string resource followed by alarm_list.csv for ALARM and
		// sound_list.csv for any other type.
		sb.append(mContext.getResources().getString(R.string.api_url))
		.append(mSoundType == OriginalSoundData.SoundType.ALARM ? "alarm_list.csv" : "sound_list.csv");
		String url = sb.toString();

		InputStream in = null;
		BufferedInputStream bi = null;
		CSVReader reader = null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		OriginalSoundData d = null;
		List<OriginalSoundData> o_list = new ArrayList<OriginalSoundData>();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200, such as 404, makes the method return null rather than an
			// empty list.
			if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = httpResponse.getEntity().getContent();
			bi = new BufferedInputStream(in, BUFFERSIZE);
			// The CSV body is decoded as Shift_JIS.
			reader = new CSVReader(new InputStreamReader(bi, "sjis"));
			String[] line;

			while ((line = reader.readNext()) != null) {
				// 1:曲ID, 2:曲名, 3:解説, 4:ファイル名, 5:有料フラグ
				if (line.length >= 5) {
					d = new OriginalSoundData();
					d.setSongId(line[0]);
					d.setSongName(line[1]);
					d.setDescription(line[2]);
					d.setFileName(line[3]);
					// Only the exact text 1 marks a sound as paid; for example 0, an empty field
					// or " 1" all give false.
					d.setPaid(line[4].equals("1") ? true : false);
					d.setType(mSoundType);
					o_list.add(d);
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// On failure the method returns null, which getSoundList then hands to callers.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Readers and streams are closed in the reverse order they were opened, and the
			// connection manager shutdown releases the client's connections.
			try {
				if (reader != null) {
					reader.close();
				}
				if (bi != null) {
					bi.close();
				}
				if (in != null) {
					in.close();
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getClass().getName() + " message: " + e.getMessage());
			}
		}
		return o_list;
	}

	private static final int BUFFERSIZE = 1024;
}
