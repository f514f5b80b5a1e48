/*
 * Downloads a video file into the disk cache on a background thread and reports the outcome to a
 * listener through the handler. The content length decides the path. Above 31457280 bytes the
 * download fails with a size error, and above the cache size the listener is told the file will
 * not be preloaded. Otherwise the body is streamed into GNSCacheService with the URL as key.
 * Failures are posted from the background thread; success is posted from onPostExecute only when
 * doInBackground returns true.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.cache.GNSCacheService;

/**
 * 動画ダウンロードアクセス
 *
 */
class GNSMediaDownloader extends AsyncTask<Void, Long, Boolean> {

    /* logTag */
    private String logTag = "GNSMediaDownloader";
    /* url */
    private String url = "";
    /* logger */
    private GNAdLogger logger;
    /* handler */
    private Handler handler;
    /* GNSMediaDownloaderリスナー */
    private GNSMediaDownloaderListener listener;

    /**
     * コンストラクタ
     */
    public GNSMediaDownloader(Context context) {
        super();

        this.logger = GNAdLogger.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(GNSMediaDownloaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // A null URL is only logged; execution carries on into the URL constructor below.
        if (this.url == null) {
            this.logger.debug_e(this.logTag, "doInBackground mUrl is NULL");
        }

        InputStream input = null;

        try {
            URL androidUrl = new URL(this.url);
            // This stream uses a separate connection from conn below and is only closed in the
            // finally block.
            input = androidUrl.openStream();

            HttpURLConnection conn = (HttpURLConnection) androidUrl.openConnection();
            // getContentLength returns -1 when the length is unknown. That value passes both size
            // checks below, so the download goes ahead.
            int fileLength = conn.getContentLength();
            this.logger.debug_i(this.logTag, String.format("videosize= (%d bytes).", fileLength));

            // 取得した動画容量が、動画サイズ最大値よりも大きい場合は動画ダウンロード処理を行わない
            if (fileLength > 31457280) {

                this.logger.debug_e(this.logTag, String.format("MediaDownloader encountered video larger than maxVideoSize. (%d bytes / %d maximum).", fileLength, 31457280));

                this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // RewardVideo取得失敗
                        if ( listener != null ) {
                            GNSException exception = new GNSException(GNSException.ERR_MEDIA_FILE_MAX_SIZE);
                            listener.onDownloadFailed(exception);
                        }
                    }
                });

                return false;
            }

            // CacheService cacheSize
            long cacheSize = GNSCacheService.getCacheSize();
            this.logger.debug_i(this.logTag, String.format("cachesize= (%d bytes).", cacheSize));

            // 動画ファイルサイズがcacheSizeを超えた場合は、DLしない
            if (fileLength > cacheSize) {

                this.logger.debug_e(this.logTag, String.format("MediaDownloader encountered video larger than cacheSize. (%d bytes / %d maximum).", fileLength, cacheSize));

                this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // プリロードしないことを通知
                        if ( listener != null ) {
                            listener.onNotPreload();
                        }
                    }
                });

                return false;
            }

            // 動画ダウンロード
            if (conn != null) {
                BufferedInputStream bufferedInput = new BufferedInputStream(conn.getInputStream());
                // The URL string is the cache key, so a later lookup must use exactly the same
                // string.
                boolean diskPutResult = GNSCacheService.diskPut(this.url, bufferedInput);
                this.logger.debug_i(this.logTag, "doInBackground diskPutResult=" + diskPutResult);
                // A failed write takes the IOException path below, which reports the download as failed.
                if (!diskPutResult) {
                    throw new IOException("diskPut failed");
                }
            }
        } catch (MalformedURLException mue) {
            // エラー発生
            this.logException(mue);

            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if ( listener != null ) {
                        GNSException exception = new GNSException(GNSException.ERR_MEDIA_FILE_REQUEST);
                        listener.onDownloadFailed(exception);
                    }
                }
            });
            return false;
        } catch (IOException ioe) {
            // エラー発生
            this.logException(ioe);

            // Both request errors and cache write failures end up here and are reported as
            // ERR_MEDIA_FILE_REQUEST.
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    // RewardVideoが取得できなかった場合はDownloadError戻す
                    GNSException exception = new GNSException(GNSException.ERR_MEDIA_FILE_REQUEST);

                    if ( listener != null ) {
                        listener.onDownloadFailed(exception);
                    }
                }
            });
            return false;
        } finally {

            // A return inside finally replaces any value returned from try or catch. A close
            // failure therefore turns even a completed download into false and posts a failure.
            if( input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    // エラー発生
                    this.logException(ioe);

                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ( listener != null ) {
                                // RewardVideoが取得できなかった場合はDownloadError戻す
                                GNSException exception = new GNSException(GNSException.ERR_MEDIA_FILE_REQUEST);
                                listener.onDownloadFailed(exception);
                            }
                        }
                    });
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Long... values) {

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        // Failures were already posted from doInBackground, so only success is reported here.
        if (result) {
            this.logger.debug_i(logTag, "downloadSuccess");

            this.handler.post(new Runnable() {

                @Override
                public void run() {

                    if ( listener != null ) {
                        listener.onDownloadSuccess();
                    }
                }
            });
        }
    }

    /**
     * エラーログ出力
     */
    private void logException(Exception e) {

        // The cause, the message and each stack frame are logged as separate lines.
        if (e.getCause() != null) {
            this.logger.debug_e(this.logTag, "Error Causee: " + e.getCause());
        }

        if (e.getMessage() != null) {
            this.logger.debug_e(this.logTag, "Error Msg: " + e.getMessage());
        }

        StackTraceElement [] elms = e.getStackTrace();

        for (StackTraceElement elm : elms) {
            this.logger.debug_e(this.logTag, elm.toString());
        }
    }
}
