/*
 * Shared static helpers for the SDK: a cached WebView user-agent string, network checks through
 * ConnectivityManager, dp/px conversion, the current time in whole minutes, a tag-type test,
 * reflective instance creation, and a time-limited GET request. requestWithTimeout hands the
 * request to HttpRunnable on a new thread. HttpRunnable uses GNSHttpConnection and leaves the body
 * in a field that the caller reads after join.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Locale;

/** {@hide}
 * ユーティルクラス
 */
public final class
GNUtil {

    /**
     * Filled on the first call that has a non-null context, then reused. A call with a null
     * context returns it as is, which is null until that first fill.
     */
    private static String cachedUserAgent;


    /**
     * User-Agentの取得
     */
    public static String getUserAgent(Context context){

        if(context == null) {
            return cachedUserAgent;
        }

        if(cachedUserAgent == null) {

            // A throwaway WebView is created only to read its default user-agent string, and it is
            // destroyed right after.
            WebView wv = new WebView(context);
            cachedUserAgent = wv.getSettings().getUserAgentString();
            wv.setWebChromeClient(null);
            wv.setWebViewClient(null);
            wv.destroy();
        }
        return cachedUserAgent;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return false;
    
		NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) return false;
    
        // Only Wi-Fi or cellular transports count. An active network that offers only another
        // transport, such as Ethernet, gives false, and so does having no active network.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
               capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * ネットワーク種別の取得(返值:0=WiFi以外,1=WiFi)
     */
    public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return 0;

		NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
		if (capabilities == null) return 0;
    
        // Returns 1 only for Wi-Fi; cellular, other transports and no network all give 0.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        return 0;
    }

    /**
     * 実際のピクセル数に変換
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero: 10 dp at density 2.625 is 26.25 and returns 26.
        return (int) ((float) dp * density);
    }

    /**
     * dpに変換
     */
    public static int pxToDp(int px, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // This also truncates: 100 px at density 2.625 is about 38.1 and returns 38.
        return (int) ((float) px / density);
    }

    /**
     * 現在の分の取得
     */
    public static long getCurrentMinutes() {
        Date date  = new Date();
        long millis = date.getTime();
        // Gives minutes since the Unix epoch: milliseconds divided by 60000, with the remainder
        // dropped.
        long current = millis / (1000 * 60);
        return current;
    }

    public static final boolean isYdnTagType(String tagType){
        // True when the marker appears anywhere in tagType; a null tagType throws.
        return (tagType.indexOf("privonia_sdk_tagtype_ydn")!=-1);
    }

    /**
     * リクエストをタイムアウト付きで送信する
     * @param url リクエストURL
     * @param timeout スレッド実行タイムアウト値(秒)
     * @return レスポンス
     */
    public static String requestWithTimeout(
            final String url, final int timeout, final String userAgent) {
        try {
            HttpRunnable http = new HttpRunnable(url, timeout, userAgent);
            Thread thread = new Thread(http);
            thread.start();
            // Waits at most timeout seconds, so 3 gives 3000 ms. If the worker is still running,
            // the response read next is whatever it holds, which is null unless the request
            // already finished with 200.
            thread.join(timeout * 1000);

            return http.getResponse();
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, the method returns null instead of passing the
            // interruption on.
            return null;
        }
    }

    /**
     * クラス名からインスタンスを生成する
     */
    public static Object createInstance(
            final String classname) {

        Object instance = null;

        try {
            // Needs a public no-argument constructor. Any failure, from a missing class to a
            // throwing constructor, is logged and yields null.
            Class<?> clazz = Class.forName(classname);
            Constructor<?> constructor = clazz.getConstructor();
            instance = constructor.newInstance();
        } catch (Exception ex) {
            Log.e("GNAdSDK",
                    "[ERROR]GNUtil Can not create class from name=" + classname);
        }

        return instance;
    }

    /**
     * リクエストをタイムアウト付きで送信する実クラス
     */
    private static class HttpRunnable implements Runnable {

        private final String url;
        private final int timeout;
        private final String userAgent;
        /**
         * Set only when the status is 200, so it stays null on any failure or while the request is
         * still running.
         */
        private String response;

        public HttpRunnable(final String url, final int timeout, final String userAgent) {
            this.url = url;
            this.timeout = timeout;
            this.userAgent = userAgent;
        }

        public String getResponse() {
            return this.response;
        }

        @Override
        public void run() {
            try {
                // HTTPリクエストを送信
                GNSHttpConnection connection = new GNSHttpConnection();
                // Connect is fixed at 1000 ms, while the read timeout reuses the same seconds
                // value as the join, so timeout 3 gives 3000 ms of reading.
                connection.setUrl(this.url)
                        .setConnectTimeout(1000)
                        .setReadTimeout(this.timeout * 1000);

                if(userAgent != null) {

                    connection.setUserAgent(userAgent);
                }

                // maxRetries is left at its default of 0, so this makes a single attempt; any
                // GNSException is only logged below.
                connection.sendWithRetries();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    this.response = connection.getResponseBody();
                } else {
                    Log.e("GNUtil", "HTTP STATUS_CODE=" + connection.getResponseCode());
                    // Thrown only to reach the shared logging catch below; response stays null.
                    throw new GNSException(GNSException.ERR_STATUS_CODE_IS_NOT_OK);
                }

            } catch (GNSException ex) {
                Log.e("GNUtil",
                        "GNSException",
                        ex);
            } catch (Exception ex) {
                Log.e("GNUtil",
                        "Exception",
                        ex);
            }
        }
    }
}
