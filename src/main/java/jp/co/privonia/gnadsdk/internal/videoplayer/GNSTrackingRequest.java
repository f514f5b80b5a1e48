/*
 * Sends tracking requests for one named event to each URL passed to execute, in order, on a
 * background thread. Each URL goes through GNSHttpConnection with the stored user agent, a read
 * timeout of 2000 and up to 5 retries. Every 200 response posts a success to the listener, so
 * several URLs produce several success calls. The first non-200 status or exception stops the loop
 * and posts a single failure. All reporting goes through the handler, so the returned string is
 * always empty and onPostExecute does nothing.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.net.HttpURLConnection;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSHttpConnection;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

/**
 * トラッキング信号処理
 *
 */
public class GNSTrackingRequest extends AsyncTask<String, Void, String> {

    /* Context */
    private Context context;
    /* eventName */
    private String eventName;
    /* handler */
    private Handler handler;
    /* GNAdLogger */
    private final GNAdLogger logger;
    /* userAgent */
    private String userAgent;
    /* GNSTrackingRequestリスナー */
    private GNSTrackingRequestListener listener;

    /**
     * コンストラクタ
     */
    public GNSTrackingRequest(Context context) {
        super();

        this.context = context;
        this.logger = GNAdLogger.getInstance();
        // The user agent is read once, when the task is built, not when the request runs.
        this.userAgent = GNSPrefUtil.getUserAgent(this.context);
    }

    /**
     * Event名セット
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(GNSTrackingRequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urlArray) {

        try {

            this.logger.debug_i("GNSTrackingRequest", "tracking-event [" + this.eventName + "] UserAgent=" + this.userAgent);

            // URLs are sent one after another; a failure leaves the remaining URLs unsent.
            for (String urlStr : urlArray) {

                this.logger.debug_i("GNSTrackingRequest", "tracking-event [" + this.eventName + "] url=" + urlStr);

                // GNSHttpConnectionにURL等をセットする。
                GNSHttpConnection conn = new GNSHttpConnection();
                conn.setUrl(urlStr);
                conn.setReadTimeout(2000);
                conn.setMaxRetries(5);

                // The header is set only when a user agent was stored.
                if(userAgent != null) {
                    conn.setUserAgent(userAgent);
                }

                conn.sendWithRetries();

                // レスポンスステータスによって、処理を分岐
                switch (conn.getResponseCode()) {

                    case HttpURLConnection.HTTP_OK:
                        this.logger.debug_i("GNSTrackingRequest", "tracking-event [" + this.eventName + "] response ok url=" + urlStr);
                        // The handler must be set before execute, or this post throws.
                        this.handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if ( listener != null ) {
                                    listener.onLoadSuccess();
                                }
                            }
                        });

                        break;

                    default:
                        this.logger.debug_e("GNSTrackingRequest", "tracking-event [" + this.eventName + "] url=" + urlStr + " status_code="+conn.getResponseCode());
                        // Thrown so that the catch below reports it; the status code itself only
                        // reaches the log.
                        throw new GNSException(GNSException.ERR_STATUS_CODE_IS_NOT_OK);
                }

            }

        } catch (GNSException e) {  // 例外処理

            this.logger.debug_e("GNSTrackingRequest", "execUrl GNSException occurred. Err:" + e.getCode() + " " + e.getMessage());

            // Whatever code the caught exception carries, the listener always receives
            // ERR_VAST_TRACKING_REQUEST.
            this.handler.post(new Runnable() {

                @Override
                public void run() {

                    if ( listener != null ) {
                        GNSException exception = new GNSException(GNSException.ERR_VAST_TRACKING_REQUEST);
                        listener.onLoadFailed(exception);
                    }
                }
            });
        } catch (Exception e) {  // 例外処理
            // Any other exception is reported the same way as a non-200 status.
            this.logger.debug_e("GNSTrackingRequest", "execUrl exception occurred. :" + e.getMessage());

            this.handler.post(new Runnable() {

                @Override
                public void run() {

                    if ( listener != null ) {
                        GNSException exception = new GNSException(GNSException.ERR_VAST_TRACKING_REQUEST);
                        listener.onLoadFailed(exception);
                    }
                }
            });
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {

    }
}
