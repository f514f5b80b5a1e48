/*
 * Fetches a two-column Shift_JIS CSV of messages from the configured API path on its own thread
 * and stores it through GrowthHackDatabase. The server's Last-Modified time is compared with a
 * saved preference, so the body is read only when the server copy is newer. Rows are grouped by
 * their first column, and each group whose key matches a MessageType is inserted. The timestamp is
 * saved only after the inserts. cancel() sets a flag that is checked between steps, so work stops
 * at the next check rather than at once.
 */
package jp.co.evrerio.sleep.pokemedi.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GrowthHackMessageCheckThread extends Thread {

	private static final String TAG = "GrowthHackMessageCheckThread";
	private Context mContext;
	/**
	 * Volatile so that a write from cancel() on another thread is seen by the checks in
	 * getGrowthHackMessage.
	 */
	private volatile boolean cancel;
	private SharedPreferences mDefaultPreferences;

	public GrowthHackMessageCheckThread(Context context) {
		super();
		this.mContext = context;
		mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public void run() {
		getGrowthHackMessage();
	}

	public void cancel() {
		cancel = true;
	}

	private void getGrowthHackMessage() {
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		CSVReader reader = null;

		try {
			httpClient = new DefaultHttpClient();

			final HttpParams httpParameters = httpClient.getParams();
			// Connect and read timeouts are 3 seconds each, and a timeout arrives as an
			// IOException caught below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);

			StringBuilder sb = new StringBuilder();
			sb.append(mContext.getString(R.string.api_url))
					.append(mContext.getString(R.string.growth_hack_message_text_web_path));

			httpGet = new HttpGet(sb.toString());
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Last-modifiedがnullの場合は終了
				Header header = httpResponse.getFirstHeader("Last-Modified");
				if (header != null) {
					if (cancel) return;
					// A header that does not match DATEFORMAT throws ParseException, which is
					// caught below, so nothing is stored.
					long lastModifiedTime = CommonConsts.DATEFORMAT.parse(header.getValue()).getTime();
					// With no saved value the default of 0 lets any positive server time through.
					// An equal time counts as already loaded and is skipped.
					if (mDefaultPreferences.getLong("growth_hack_message_last_modified_date_key", 0) >= lastModifiedTime)
						return;

					is = httpResponse.getEntity().getContent();
					bis = new BufferedInputStream(is, 1024);

					// テキストファイルを読み込む
					reader = new CSVReader(new InputStreamReader(bis, "sjis"));
					String[] line = null;
					Map<String, List<String>> map = new HashMap<>();
					while ((line = reader.readNext()) != null) {
						if (cancel) return;
						// A row without exactly two columns ends reading, but rows before it are
						// still stored. For example, rows "a,x", "a,y", "b,z" give a→[x, y] and
						// b→[z].
						if (line.length != 2) break;
						List<String> list = map.get(line[0]);
						if (list == null) {
							list = new ArrayList<>();
							list.add(line[1]);
							map.put(line[0], list);
						} else {
							list.add(line[1]);
						}
					}
					// 読み込み完了後はリクエストを中断しない
					httpGet = null;

					if (cancel) return;
					GrowthHackDatabase db = new GrowthHackDatabase(mContext);
					for (GrowthHackDatabase.MessageType type : GrowthHackDatabase.MessageType.values()) {
						List<String> list = map.get(type.getType());
						// Keys that match no MessageType are ignored.
						if (list != null) db.insertMessage(list,type);
					}

					// This is written last, so a cancel or failure earlier leaves the old time and
					// the file is fetched again on the next run. commit() writes synchronously on
					// this thread.
					mDefaultPreferences.edit().putLong("growth_hack_message_last_modified_date_key",lastModifiedTime).commit();

				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
				if (bis != null) bis.close();
				if (is != null) is.close();
				if (httpGet != null) httpGet.abort();
				if (httpClient != null) httpClient.getConnectionManager().shutdown();

			} catch (IOException e) {
				Log.e(TAG, e.getClass().getName() + " message: " + e.getMessage());
			}
		}
	}

}
