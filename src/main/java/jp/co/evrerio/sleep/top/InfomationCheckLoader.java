/*
 * Loader that fetches a news JSON from a URL held in resources and returns its publish time and
 * link as InfoNewData. loadInBackground calls getData, parses the body into a map, reads the date
 * string under a configured key, and reads the URL under that key plus "_url". deliverResult
 * caches the result so that onStartLoading can redeliver it to a restarted observer without
 * fetching again. onReset sets isCancel so that later getData calls return null, and any network,
 * HTTP or parse failure also gives null.
 */
package jp.co.evrerio.sleep.top;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 新着情報JSONから公開日時とURLを取得
 */
public class InfomationCheckLoader extends AsyncTaskLoader<InfomationCheckLoader.InfoNewData> {

    protected static final String TAG = "InfomationCheckLoader";

    /** スレッドキャンセルフラグ */
    private boolean isCancel;

    private InfoNewData mResult;
    private Context mContext;
    private SharedPreferences mPrefernces;

    /**
     * Constructor
     *
     * @param context
     */
    public InfomationCheckLoader(Context context) {
        super(context.getApplicationContext());

        mContext = context.getApplicationContext();
        mPrefernces = CommonUtil.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
    }

    @Override
    public void deliverResult(InfoNewData data) {
        // The result is cached even while stopped, so onStartLoading can deliver it once the
        // loader starts again.
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        isCancel = true;
    }

    @Override
    protected void onStopLoading() {
    }

    @Override
    public InfoNewData loadInBackground() {
        String dataStr = getData(getContext().getString(R.string.info_new_json));

        if(dataStr != null) {
            try {
                //jsonからマップに変換
                Map<String, Object> map = new Gson().fromJson(dataStr, new TypeToken<Map<String, Object>>(){}.getType());
                String dateStr = (String) map.get(getContext().getString(R.string.info_new_json_column_name));
                //yyyy/MM/dd HH:mm:ss形式をlongに変換
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault());

                // Parsed in the device's default time zone, so the same string gives different
                // epoch milliseconds in different zones; a missing key makes parse throw, which is
                // caught.
                long date = sdf.parse(dateStr).getTime();

                InfoNewData result = new InfoNewData();
                result.date = date;
                // For a configured key "k" the link is read from "k_url"; if that is absent, url
                // is null while date is still set.
                result.url = (String) map.get(getContext().getString(R.string.info_new_json_column_name) + "_url");

                return result;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getData(String sUrl) {
		try {
	    	if(isCancel) {
	    		return null;
	    	}
            Request request = new Request.Builder()
                    .url(sUrl)
                    .build();

            // A new client is built for each call with short timeouts, so an unreachable server
            // fails within seconds through the IOException path.
            Response response = new OkHttpClient.Builder()
                    .readTimeout(4, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(4, TimeUnit.SECONDS)
                    .build().newCall(request).execute();
            if(response.isSuccessful()) {
                // string() reads the whole body and closes it, so no separate close is needed on
                // this path.
                return response.body().string();
            }
            response.close();

		} catch (IOException e) {
		}

		return null;
    }

    /**
     * result data
     */
    public class InfoNewData {
        public long date;
        public String url;
    }

}
