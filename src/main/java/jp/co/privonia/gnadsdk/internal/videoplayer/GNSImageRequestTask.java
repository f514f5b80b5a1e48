/*
 * Downloads one image over HTTP on a background thread and, back on the UI thread, puts it into an
 * ImageView. The view is held through a weak reference, so the task does not keep it alive.
 * Callers set the URL, view, handler and listener before executing, and the outcome reaches the
 * listener through the handler. A download counts as failed when the status is not 200, the body
 * does not decode, or any exception occurs.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;

class GNSImageRequestTask extends AsyncTask<Void, Long, Bitmap> {

    /* url */
    private String url = "";
    /* imageView */
    private WeakReference<ImageView> imageViewRef;
    /* logger */
    private GNAdLogger logger;
    /* handler */
    private Handler handler;
    /* logTag */
    private String logTag = "GNSImageRequestTask";
    /* リスナー */
    private GNSImageRequestTaskListener listener;

    /**
     * コンストラクタ
     */
    public GNSImageRequestTask(Context context) {
        super();

        this.logger = GNAdLogger.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 画像のダウンロード
     */
    private Bitmap downloadBitmap(String imgUrl){

        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try{
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();

            // Only HTTP 200 is decoded. Any other status leaves bitmap null and returns without
            // the error log below.
            int statusCode = conn.getResponseCode();

            switch (statusCode){
                case HttpURLConnection.HTTP_OK:
                    // InputStreamを取得してBitmapに変換
                    InputStream inputStream = conn.getInputStream();

                    if (null != inputStream) {
                        // decodeStream returns null for data it cannot decode, and onPostExecute
                        // treats that as a failed download.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        logger.debug_i(logTag, "BitmapFactory.decodeStream url=" + imgUrl);
                    }

                    break;

                default:
                    break;
            }

            // Returning here still runs the finally block, so the connection is disconnected on
            // success and on error alike.
            return bitmap;

        }catch (Exception e){
            logger.debug_e(logTag, "URL_CONNECTION_ERROR " +e.toString());
        }finally{

            if(conn != null){
                // 通信を切断
                conn.disconnect();
            }
        }

        // Reached only after an exception was caught.
        logger.e(logTag, "Error downloading image from " + imgUrl);
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageView(ImageView imageView) {
        // The weak reference lets the view be collected while the download runs; onPostExecute
        // then skips setting the image.
        this.imageViewRef= new WeakReference<ImageView>(imageView);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(GNSImageRequestTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... parms) {

        final Bitmap result;

        if (this.url == null) {
            logger.debug_e(logTag, "doInBackground mUrl is NULL");
            return null;
        }

        // 画像ダウンロード
        result = this.downloadBitmap(this.url);

        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {

        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {

        super.onPostExecute(bitmap);

        // Runs on the UI thread, so the view can be touched here. The listener is still notified
        // even when the view is gone.
        if ( this.imageViewRef != null ) {
            ImageView imageView = this.imageViewRef.get();
            if (imageView != null) {

                if(bitmap != null) {
                    // 画像セット
                    imageView.setImageBitmap(bitmap);
                    logger.debug_i(logTag, "onPostExecute setImageBitmap");

                } else {
                    logger.debug_e(logTag, "onPostExecute bitmap is NULL");
                }
            } else {
                logger.debug_e(logTag, "onPostExecute imageView is NULL");
            }
        } else {
            logger.debug_e(logTag, "onPostExecute imageViewReference is NULL");
        }

        if (bitmap != null) {
            logger.debug_i(logTag, "downloadSuccess");

            // The handler must be set before execute, or this post throws. Listener calls run on
            // the handler's thread.
            handler.post(new Runnable() {

                @Override
                public void run() {

                    if ( listener != null ) {
                        listener.onDownloadSuccess();
                    }
                }
            });
        } else {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    logger.debug_i(logTag, "downloadFailed");
                    if ( listener != null ) {
                        // Every cause of failure is reported as ERR_OTHER; the specific reason
                        // only appears in the log.
                        GNSException exception = new GNSException(GNSException.ERR_OTHER);
                        listener.onDownloadFailed(exception);
                    }
                }
            });
        }
    }
}
