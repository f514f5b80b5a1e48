/*
 * Checks whether the info page on the server changed by reading only its Last-Modified header. It
 * yields that time in milliseconds when it is newer than "info_last_modified_date_key", and 0
 * otherwise. The loader caches its last result, and onStartLoading only redelivers that result
 * without starting a load. onReset and getData share one lock over isCancel and mObjGet, so a
 * reset either stops the request before it is created or aborts it while it is in flight.
 */
package jp.co.evrerio.sleep.pokemedi.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.text.ParseException;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class InfomationCheckLoader extends AsyncTaskLoader<Long> {
	protected static final String TAG = "InfomationCheckLoader";

	private HttpGet mObjGet;
	private Context mContext;
	/**
	 * Read and written only inside synchronized(this). Once set, getData returns null without
	 * connecting.
	 */
	private boolean isCancel;
	private Long mResult;
	private SharedPreferences mPrefernces;

	public InfomationCheckLoader(final Context context) {
		super(context.getApplicationContext());
		mContext = context.getApplicationContext();
		mPrefernces = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		}
	}

	@Override
	protected void onStopLoading() {
	}

	@Override
	public void deliverResult(final Long data) {
		// Cached even when the loader is stopped, so onStartLoading can deliver it later.
		mResult = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		synchronized (this) {
			isCancel = true;
			if (mObjGet != null) {
				mObjGet.abort();
				mObjGet = null;
			}
		}
	}

	@Override
	public Long loadInBackground() {
		final String response = getData(mContext.getString(R.string.webview_info));
		long result = 0;
		//ヘッダーが取れて無かったら0を返して終了
		if (response != null) {
			try {
				// For example, a server time newer than the stored one is returned. An equal or
				// older time, a missing header, or a parse failure gives 0. This class never
				// writes the preference.
				long lastModifed = CommonConsts.DATEFORMAT.parse(response).getTime();
				if (mPrefernces.getLong("info_last_modified_date_key",
						0) < lastModifed) {
					result = lastModifed;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	public String getData(final String url) {
		String result = null;
		HttpClient httpClient = null;
		try {
			final HttpGet request;
			synchronized (this) {
				if (isCancel)
					return null;

				// HttpClient
				httpClient = new DefaultHttpClient();
				// タイムアウトの設定
				final HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				mObjGet = new HttpGet(url);
				request = mObjGet;
			}

			// Runs outside the lock so onReset can abort it. The abort surfaces as an IOException,
			// which leaves result null.
			final HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Last-modifiedがnullの場合は終了
				final Header header = response.getFirstHeader("Last-Modified");
				if (header != null)
					result = header.getValue();
			}
		} catch (IOException e) {
			// タイムアウトと通信エラーの例外はここに入る。
		} finally {
			synchronized (this) {
				// Cleared so a later reset does not abort a request that has already finished.
				mObjGet = null;
			}
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
