/*
 * Makes blocking HTTP calls with the Apache HttpClient. Each call builds a new DefaultHttpClient
 * and shuts its connection manager down afterwards, so no connection is kept between calls. The
 * GET path runs from getMessagesJson through the one-argument getJson to the timed getJson, which
 * returns the body as text and reports failures as HttpException. postData sends a UTF-8 form and
 * reports the outcome as a Boolean instead of throwing.
 */
package jp.co.evrerio.sleep.pokemedi.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * JSONを受け取るHTTP通信クラスです。
 */
public class HttpAccessor {
	private static final String TAG = "HttpAccessor";

	/**
	 * リクエストで受け取ったJSON形式のレスポンスを取得します。
	 *
	 * @param req
	 *            リクエストURL
	 * @return JSON文字列
	 * @throws HttpException
	 *             HTTPエラーステータスまたは通信エラーの場合
	 */
	private static String getJson(String req) throws HttpException {
		// Uses a 10-second connect timeout and 0 as the socket timeout, which HttpClient treats as
		// no limit on read waits.
		return getJson(req, 10 * 1000, 0);
	}

	private static String getJson(String req, int connTimeOut, int reqTimeOut)
			throws HttpException {
		Log.i("HttpAccessor", req.toString());
		HttpClient objClient = new DefaultHttpClient();
		HttpParams objParams = objClient.getParams();
		HttpConnectionParams.setConnectionTimeout(objParams, connTimeOut);
		HttpConnectionParams.setSoTimeout(objParams, reqTimeOut);

		String result = "";

		try {
			HttpGet objGet = new HttpGet(req);

			HttpResponse objResponse = objClient.execute(objGet);

			Log.i("HttpAccessor", "HTTP STATUS : "
					+ String.valueOf(objResponse.getStatusLine().getStatusCode()));

			// Status Code を元に本当に正常ステータスなのかを判定
			if (objResponse.getStatusLine().getStatusCode() >= 400) {
				// Any status of 400 or more becomes an HttpException that carries only the code;
				// other statuses go on to the check below.
				throw new HttpException(objResponse.getStatusLine()
						.getStatusCode());
			}

			// Only 200 reads the body, so any other status below 400, such as 204 or 302, returns
			// the empty string. Lines are joined with their line breaks dropped, and the reader
			// decodes with the platform default charset.
			if (objResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream objStream = objResponse.getEntity().getContent();
				InputStreamReader objReader = new InputStreamReader(objStream);
				BufferedReader objBuf = new BufferedReader(objReader);

				StringBuilder json = new StringBuilder();
				String line;

				while ((line = objBuf.readLine()) != null) {
					json.append(line);
				}
				result = json.toString();
				objStream.close();
			}
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			// Runs after success, after an error status and after an IOException, releasing the
			// client built for this call.
			objClient.getConnectionManager().shutdown();
		}
		Log.d("HttpAccessor", "JSON : " + result);

		return result;
	}

	/**
	 * Passes req through a StringBuffer unchanged and fetches it with the default timeouts,
	 * throwing HttpException as getJson does.
	 */
	public static String getMessagesJson(String req) throws HttpException {

		StringBuffer objServerUrl = new StringBuffer(req);

		return getJson(objServerUrl.toString());
	}

	/**
	 * Returns true for any status below 400. It returns false for 400 or more, or when an
	 * IOException occurs, including one from building the form entity. The response body is never
	 * read.
	 */
	public static Boolean postData(String req, List<NameValuePair> postdata,
			int connTimeOut, int reqTimeOut) {
		HttpClient objClient = new DefaultHttpClient();
		HttpParams objParams = objClient.getParams();
		HttpConnectionParams.setConnectionTimeout(objParams, connTimeOut);
		HttpConnectionParams.setSoTimeout(objParams, reqTimeOut);

		try {
			HttpPost objPost = new HttpPost(req);
			objPost.setEntity(new UrlEncodedFormEntity(postdata, "utf-8"));  //日本語の送信

			HttpResponse objResponse = objClient.execute(objPost);
			if (objResponse.getStatusLine().getStatusCode() < 400)
				return true;
		} catch (IOException e) {
			return false;
		} finally {
			objClient.getConnectionManager().shutdown();
		}
		return false;
	}
}
