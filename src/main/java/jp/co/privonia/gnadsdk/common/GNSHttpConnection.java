/*
 * Sends a GET request to one configured URL and keeps the status code and body of the latest
 * attempt on the instance for the caller to read. Callers chain the setters, starting with setUrl
 * because it also fetches the logger that error logging needs, and then call sendWithRetries.
 * sendWithRetries runs execute up to maxRetries + 1 times and stops at the first HTTP 200. Any I/O
 * or other failure is logged frame by frame and rethrown as a network-error GNSException.
 */
package jp.co.privonia.gnadsdk.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/** {@hide}
 * HTTP通信
 * サーバー通信するためのユーティルクラス
 */
public class GNSHttpConnection {
    private String url;                             //!<サーバーURL
    private String contentType = "application/json; charset=UTF-8";     //!<コネクションのContentType
    /**
     * Defaults used unless the setters are called: 5000 ms to connect and 2000 ms to wait for
     * data, both passed straight to HttpURLConnection.
     */
    private int connectTimeout = 5000;              //!<コネクションタイムアウト(ms)
    private int readTimeout = 2000;                 //!<レスポンスタイムアウト(ms)
    /**
     * These start at 0 and "". A non-200 attempt updates responseCode but leaves the body from any
     * earlier successful read.
     */
    private int responseCode = 0;                   //!<レスポンスコード
    private String responseBody = "";                //!<レスポンスボディ
    /**
     * Counts extra attempts after the first: 0 means one try, and 2 means up to three.
     */
    private int maxRetries = 0;                     //!<最大リトライ数
    private GNAdLogger logger;                      //!<ログ出力クラス


    /**
     * URL設定
     * URLを設定する
     * @param url URL
     */
    public GNSHttpConnection setUrl(String url) {
        this.url = url;
        // The logger is assigned only here, so logException can run only after setUrl has been
        // called.
        this.logger = GNAdLogger.getInstance();

        return this;
    }

    /**
     * コネクションタイムアウト設定
     * コネクションタイムアウトを設定する
     * @param connectTimeout コネクションタイムアウト(ms)
     */
    public GNSHttpConnection setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * レスポンスタイムアウト設定
     * レスポンスタイムアウトを設定する
     * @param readTimeout レスポンスタイムアウト
     */
    public GNSHttpConnection setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * 最大リトライ数設定
     * 最大リトライ数を設定する
     * @param maxRetries 最大リトライ数
     */
    public GNSHttpConnection setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * UserAgent設定
     * UserAgentを設定する
     * @param userAgent UserAgent
     */
    public GNSHttpConnection setUserAgent(String userAgent) {
        // Sets the http.agent system property instead of a field, so the value is process-wide
        // rather than per instance and stays set after this object is gone.
        System.setProperty("http.agent", userAgent);
        return this;
    }


    /**
     * サーバーにリクエストを送信する
     * リトライを行う場合は各コールをリトライによって還すこと
     */
    private boolean execute() throws GNSException {
        HttpURLConnection httpUrlConnection = null;
        InputStream outputInputStream;
        BufferedReader in = null;
        String outputLine;

        try {
            //URLオブジェクト生成
            URL mUrl = new URL(url);

            //接続オブジェクト生成
            httpUrlConnection = (HttpURLConnection) mUrl.openConnection();
            httpUrlConnection.addRequestProperty("Content-Type", contentType);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.setReadTimeout(readTimeout);

            //接続
            httpUrlConnection.connect();

            // Any status other than 200, including other 2xx codes such as 204, counts as failure.
            // The code is stored but the body is not read, and the finally block still
            // disconnects.
            if ((responseCode = httpUrlConnection.getResponseCode())
                    != HttpURLConnection.HTTP_OK) {
                return false;
            }

            outputInputStream = httpUrlConnection.getInputStream();
            in = new BufferedReader(new InputStreamReader(outputInputStream));
            StringBuilder builder = new StringBuilder();
            // readLine strips line terminators and the lines are appended with nothing between
            // them, so a body of "a\nb" is stored as "ab".
            while (true) {
                outputLine = in.readLine();
                if(outputLine == null) {
                    break;
                }

                builder.append(outputLine);
            }
            responseBody = builder.toString();
            in.close();

            if(httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }

        } catch (SocketTimeoutException ex) {

            // Each catch branch ends in the same ERR_NETWORK_ERROR, timeouts included; the
            // branches differ only in the exception type they match.
            logException(ex);
            throw new GNSException(GNSException.ERR_NETWORK_ERROR);

        } catch(IOException ex) {

            logException(ex);
            throw new GNSException(GNSException.ERR_NETWORK_ERROR);

        } catch (Exception ex) {
            logException(ex);
            throw new GNSException(GNSException.ERR_NETWORK_ERROR);

        } finally {

            // Runs on every exit, including the early false return, so the connection is released
            // even when the body was never read. A failure while closing is also reported as
            // ERR_NETWORK_ERROR.
            try {
                if (in != null) {
                    in.close();
                }
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            } catch (IOException ex) {
                logException(ex);
                throw new GNSException(GNSException.ERR_NETWORK_ERROR);

            } catch(Exception ex) {
                logException(ex);
                throw new GNSException(GNSException.ERR_NETWORK_ERROR);
            }
        }

        return true;
    }

    /**
     * リクエストを送信する（リトライ込）
     */
    public boolean sendWithRetries() throws GNSException {
        boolean result = false;
        GNSException lastException = null;
        // i runs from 0 to maxRetries inclusive, so maxRetries 2 gives up to three calls to
        // execute. A false result from a non-200 reply and a thrown exception both lead to another
        // attempt.
        for( int i=0; i <= this.maxRetries; i++ ) {

            try {
                result = this.execute();
                if (result == true) {
                    return result;
                }
            } catch (GNSException e) {
                lastException = e;
            }
        }
        // If any attempt threw and none returned true, the last exception is thrown, even when
        // later attempts only got non-200 replies. false is returned only when every attempt
        // finished without throwing.
        if (lastException != null) {
            throw lastException;
        }
        return result;
    }
    /**
     * レスポンスコードを返す
     */
    public int getResponseCode() {
        return responseCode;
    }
    /**
     * レスポンスボディを返す
     */
    public String getResponseBody() {
        return responseBody;
    }
    /**
     * Writes the cause, the message and every stack frame at debug-error level under one tag,
     * using the logger that setUrl assigned.
     */
    private void logException(Exception ex) {
        ex.getStackTrace();
        if (ex.getCause() != null) {
            logger.debug_e("GNSHttpConnection", "Error Causee: " + ex.getCause());
        }
        if (ex.getMessage() != null) {
            logger.debug_e("GNSHttpConnection", "Error Msg: " + ex.getMessage());
        }
        StackTraceElement[] el = ex.getStackTrace();
        for(StackTraceElement e : el) {
            logger.debug_e("GNSHttpConnection", e.toString());
        }
    }
}
