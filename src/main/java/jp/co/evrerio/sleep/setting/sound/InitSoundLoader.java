/*
 * Loads, on a loader background thread, the sound list for one SoundType and the purchase flag of
 * its sound pack, both from the server named by the api_url string resource. loadInBackground
 * first fetches the pack JSON on its own thread. It then starts a worker that downloads and parses
 * the CSV list, and waits on a shared lock until threadEnd sees both done flags set. The numeric
 * result only signals completion: callers read the list, pack data, inventory and billing client
 * through the getters, and onReset ends the billing connection and clears those references.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.pokemedi.billing.util.Inventory;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData.SoundType;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSoundLoader extends AsyncTaskLoader<Long> {

	private static final int BUFFERSIZE = 1024;
	protected static final String TAG = "InitLoader";
	/**
	 * Names which of the two jobs threadEnd is marking as finished.
	 */
	public enum ThreadType{
		ITEM_BILLING,INIT_SOUND
	}

	private List<OriginalSoundData> mSoundList;
	private BillingClient mBillingClient;
	private Inventory mInventory;
	/**
	 * Lock and wait/notify monitor shared by loadInBackground and threadEnd; the two done flags
	 * are read and written only while holding it.
	 */
	private Object mThreadObjct = new Object();
	private Context mContext;
	private Long mResult;
	private Thread mInitSoundThread;
	private boolean mInitSoundThreadEnd;
	private boolean mItemBillingThreadEnd;
	private SoundType mSoundType;
	private PackData mPackData;

	private Handler mHandler = new Handler();

	/**
	 * Result of downloadPackData: the product id of the all-in-one pack for this sound type, and
	 * whether the server has that pack switched on.
	 */
	public class PackData{
		public boolean flag;
		public String sku;
	}

	public InitSoundLoader(Context context, SoundType type) {
		super(context.getApplicationContext());
		mContext	= context.getApplicationContext();
		mSoundType	= type;

		// Built once here and started by loadInBackground; it stores the downloaded list, which
		// may be empty or null, in mSoundList before signalling completion.
		mInitSoundThread = new Thread(){

			@Override
			public void run() {
				mSoundList 			= downloadDataList();
				threadEnd(ThreadType.INIT_SOUND);
			}
		};
	}

	@Override
	protected void onStartLoading() {
		// Hands a cached result over again when the loader is restarted; when nothing is cached,
		// this method starts no load.
		if (mResult != null) {
			deliverResult(mResult);
		}
	}

	@Override
	protected void onStopLoading() {
	}

	@Override
	public void deliverResult(Long data) {
		// Cached even when the loader is not started, so onStartLoading can deliver it later.
		mResult = data;
        if (isStarted()){
            super.deliverResult(data);
        }
	}

	@Override
	protected void onReset() {
		super.onReset();

		mInventory = null;
		// endConnection is tried only on a ready client; an IllegalArgumentException from it is
		// logged, and the reference is dropped either way.
		if (mBillingClient != null && mBillingClient.isReady()) {
			try {
				mBillingClient.endConnection();
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		mBillingClient = null;
	}
	public Inventory getInventory(){
		return mInventory;
	}
	public BillingClient getBillingClient(){
		return mBillingClient;
	}
	public List<OriginalSoundData> getSoundList(){
		return mSoundList;
	}
	public PackData getPackSku(){
		return mPackData;
	}

	/**
	 * Sets the done flag for the given job and wakes the waiting loader thread once both flags are
	 * true; marking the same job twice changes nothing further.
	 */
	private void threadEnd(ThreadType type){
		synchronized (mThreadObjct) {
			if(type == ThreadType.ITEM_BILLING){
				mItemBillingThreadEnd = true;

			}else if(type == ThreadType.INIT_SOUND){
				mInitSoundThreadEnd = true;
			}
			if(mItemBillingThreadEnd && mInitSoundThreadEnd){
				mThreadObjct.notify();
			}
		}
	}

	@Override
	public Long loadInBackground() {
		// The lock is held while the worker starts, so the worker's threadEnd blocks until wait()
		// releases the lock; this keeps notify from firing before the loader is waiting.
		synchronized (mThreadObjct) {
			if("GooglePlay".equals("GooglePlay")){
				//アイテムの取得
				mPackData = downloadPackData();
				// The pack download runs synchronously on this thread, so its flag is set directly
				// rather than through threadEnd; the sound worker's threadEnd call then triggers
				// the notify.
				mItemBillingThreadEnd = true;
			}else{
				mItemBillingThreadEnd = true;
			}
			//音源
			new Thread(mInitSoundThread).start();

			// Sleeps until threadEnd notifies; an interrupt is only logged, and the method returns
			// as if loading had finished.
			try {
				//待機
				mThreadObjct.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Constant value that only signals completion; the loaded data is read through the
		// getters.
		return 0L;
	}

	/**
	 * Downloads the CSV list for mSoundType and turns each row into an OriginalSoundData. Returns
	 * an empty list on a non-success response or when the reader cannot be opened, and null when
	 * the request or reading throws IOException.
	 */
	private List<OriginalSoundData> downloadDataList(){

		String api = mContext.getResources().getString(R.string.api_url);
		String targetUrl = api;
		// ALARM selects the alarm list and every other type the sound list; each file name is
		// appended to the api_url base.
		if(mSoundType == SoundType.ALARM){

			targetUrl += "alarm_list_v2.0.csv";
		}else{
			targetUrl += "sound_list_v2.0.csv";
		}
		CommonUtil.DLog(mContext, "downloadDataList URL", targetUrl);

		List<OriginalSoundData> dataList = new ArrayList<>();
		CSVReader csvReader = null;
		Response response = null;

		try {
			Request request = new Request.Builder().url(targetUrl).build();
			response = ApiManager.getInstance().getOkHttpClient().newCall(request).execute();
			if (response.isSuccessful()) {
				try {
					// The response body is decoded as Shift_JIS before CSV parsing.
					csvReader = new CSVReader(new InputStreamReader(new BufferedInputStream(response.body().byteStream()), "sjis"));
				} catch (IOException e) {
					e.printStackTrace();
					return dataList;
				}

				String[] lineBuff;

				while ((lineBuff = csvReader.readNext()) != null) {

					// A row needs at least id, name, description, file name and paid flag; shorter
					// rows are skipped.
					if(lineBuff.length < 5) continue;

					OriginalSoundData data = new OriginalSoundData();
					data.setSongId(lineBuff[0]);
					data.setSongName(lineBuff[1]);
					data.setDescription(lineBuff[2]);
					data.setFileName(lineBuff[3]);
					// Only the exact text "1" marks a paid sound; "0", "true" or an empty cell all
					// give false.
					data.setPaid(lineBuff[4].equals("1"));
					// The sixth column is optional; without it the new flag keeps its default of
					// false.
					if (lineBuff.length >= 6) {
						data.setNew(lineBuff[5].equals("1"));
					}
					data.setType(mSoundType);

					dataList.add(data);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the reader and the response body on every path, including the early returns;
			// a close failure is only logged.
			try {
				if (csvReader != null) csvReader.close();
				if (response != null && response.body() != null) {
					response.body().close();
				}
			} catch (IOException e) {
				String reason = e.getClass().getName() + " message: " + e.getMessage();
				Log.e(TAG, reason);
			}
		}
		return dataList;
	}
	/**
	 * Fetches sound_pack.json and reads pack.alarm.flag or pack.lull.flag, depending on
	 * mSoundType. The sku is set before the request, so the returned object always carries it.
	 * flag stays false on a failed request, a non-success status, or missing or malformed JSON
	 * keys.
	 */
	private PackData downloadPackData(){
		String targetUrl = mContext.getResources().getString(R.string.api_url);
		targetUrl += "sound_pack.json";

		PackData packData = new PackData();
		packData.sku = mSoundType == SoundType.ALARM ?
				 		"jp.co.evrerio.deepsleep.pokemedi.alarm_all"
						:"jp.co.evrerio.deepsleep.pokemedi.lull_sound_all";

		Response response = null;

		try {
			Request request = new Request.Builder().url(targetUrl).build();
			response = ApiManager.getInstance().getOkHttpClient().newCall(request).execute();

			if (response.isSuccessful()) {
				try {
					JSONObject json = new JSONObject( response.body().string() );
					JSONObject packJson = json.getJSONObject("pack");
					packJson = packJson.getJSONObject(mSoundType == SoundType.ALARM ? "alarm" : "lull");
					packData.flag = packJson.getBoolean("flag");
				} catch (JSONException ignore) {}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			try {
				if (response != null && response.body() != null) {
					response.body().close();
				}
			} catch (Exception e) {
				String reason = e.getClass().getName() + " message: " + e.getMessage();
				Log.e(TAG, reason);
			}
		}
		return packData;
	}
}
