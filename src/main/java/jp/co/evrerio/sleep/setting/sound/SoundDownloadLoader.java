/*
 * Downloads one sound file from the app's API on a loader's background thread, then records it in
 * the local database when the result is delivered. loadInBackground builds the URL from the
 * api_url string, an "alarm/" or "sound/" segment and the file name. It streams the body into a
 * per-type folder under external storage and returns the constructor's OriginalSoundData on
 * success, or null on failure or cancellation. deliverResult stores a new result in the database,
 * adds SLEEP_INC sounds to the playlist, and caches the result so onStartLoading can redeliver it.
 * The urlConnection field is shared with onCancelLoad under synchronized(this), so a cancel can
 * disconnect a running transfer.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.util.CommonUtil;

public class SoundDownloadLoader extends AsyncTaskLoader<OriginalSoundData> {

    /**
     * Root download folder; each sound type's getPath() is appended to form its subfolder, and
     * deliverResult rebuilds the same path to locate the saved file.
     */
    final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DeepSleepAlarm/";
    private static final int BUFFERSIZE = 1024;
    private OriginalSoundData mSoundData;
    private Context mContext;
    private final SleepDataDatabase mDb;
    //リソースを返す
    private OriginalSoundData mResult;
    /**
     * Connection of the running download; it is opened and cleared under synchronized(this) so
     * that onCancelLoad, on another thread, can disconnect it to stop the transfer.
     */
    private HttpURLConnection urlConnection;

    protected static final String TAG = "SoundDownloadLoader";

    public SoundDownloadLoader(Context context, OriginalSoundData soundData) {
        super(context);
        mContext =context;
        mSoundData = soundData;
        mDb = new SleepDataDatabase(mContext.getApplicationContext());
    }


    @Override
    protected void onStartLoading() {
        // Only a result that was already delivered is handed back; nothing here starts a load, so
        // loading begins only when a caller forces it.
        if (mResult != null) {
            deliverResult(mResult);
        }
    }

    //進捗
    private void publishProgress(int progress) {
        if (getContext() == null) {
            return ;
        }
        // Requires mContext to be a SoundResourceActivity, or the cast throws ClassCastException.
        final SleepDownloadLibraryFragment samplelibraryFragment = (SleepDownloadLibraryFragment) ((SoundResourceActivity) mContext).getSupportFragmentManager().findFragmentByTag("download");
        if (samplelibraryFragment == null || samplelibraryFragment.isDetached() || samplelibraryFragment.isRemoving()) {
            return ;
        }
    }


    @Override
    public void deliverResult(OriginalSoundData data) {
        //変更されているために新しいデータの場合
        if (data != null && mResult != data) {
            // Inserts only a non-null result that differs from the cached one, so re-delivering
            // the same object from onStartLoading adds no duplicate rows. Database writes are
            // serialized on the shared lock.
            synchronized (SleepDataDatabase.lock_obj) {
                //dbにインサート
                mDb.insertDownloadSound(data);

                // Same folder and file name that downloadSound wrote to, so the playlist entry
                // points at the downloaded file.
                File f = new File(DOWNLOAD_FILE_PATH+data.getType().getPath(), data.getFileName());

                //睡眠用音声はプレイアリストに追加
                if(data.getType() == OriginalSoundData.SoundType.SLEEP_INC){
                    String path = f.getPath();
                    // Checking first keeps a repeated download of the same sleep sound from adding
                    // a second playlist entry.
                    if(!mDb.isAddPlayList(path)){
                        mDb.insertPlayList(path);
                    }
                }

                mDb.close();
            }
        }

        // Cached even when null, so onStartLoading redelivers the latest outcome; the callbacks
        // receive it only while the loader is started.
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }

    }

    @Override
    protected void onStopLoading() {
    }

    @Override
    protected void onReset() {
        super.onReset();
        // cancelLoad leads to onCancelLoad, which disconnects any open connection.
        cancelLoad();
    }

    @Override
    protected boolean onCancelLoad() {
        // If the base class reports nothing to cancel, the connection is left alone.
        if (!super.onCancelLoad()) {
            return false;
        }

        // Uses the same lock as the connect and cleanup blocks in downloadSound, so the connection
        // is never disconnected halfway through being opened or closed.
        synchronized (this) {
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        return true;
    }

    @Override
    public OriginalSoundData loadInBackground() {
        return downloadSound();
    }

    private OriginalSoundData downloadSound() {
        BufferedInputStream urlInputStream = null;
        BufferedOutputStream bufOutStream = null;

        File outputFile = null;

        urlConnection = null;
        try {
            // The cancel check and the connect share the lock with onCancelLoad. A cancel
            // therefore either lands before the connection exists, and this check returns null, or
            // finds the connection set and disconnects it.
            synchronized (this) {
                if (isLoadInBackgroundCanceled()) {
                    return null;
                }
                String urlStr = getContext().getResources().getString(R.string.api_url);
                // ALARM sounds come from alarm/ and every other type from sound/; for example,
                // api_url + "sound/" + file name.
                if (mSoundData.getType() == OriginalSoundData.SoundType.ALARM) {
                    urlStr = urlStr + "alarm/";
                } else {
                    urlStr = urlStr + "sound/";
                }
                urlStr = urlStr + mSoundData.getFileName();

                URL url = new URL(urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setUseCaches(false);
                urlConnection.connect();
            }

            if (isLoadInBackgroundCanceled()) {
                return null;
            }

            // Any 4xx or 5xx status returns null before any folder or file is created.
            if (urlConnection.getResponseCode() >= 400) {
                return null;
            }

            CommonUtil.checkDirectory(DOWNLOAD_FILE_PATH);


            String path = DOWNLOAD_FILE_PATH + mSoundData.getType().getPath();
            CommonUtil.checkDirectory(path);
            outputFile = new File(path, mSoundData.getFileName());

            // getContentLength gives -1 when the server sends no length, so the free-space check
            // then always passes.
            long contentLength = urlConnection.getContentLength();
            long freeSpace = CommonUtil.getExteranlStorageAvailableSize();

            if (freeSpace < contentLength) {
                return null;
            }

            urlInputStream = new BufferedInputStream(urlConnection.getInputStream(), BUFFERSIZE);
            // Passing false truncates an existing file of the same name instead of appending to
            // it.
            bufOutStream = new BufferedOutputStream(new FileOutputStream(outputFile, false), BUFFERSIZE);
            byte[] buffer = new byte[BUFFERSIZE];
            int byteRead;
            int bytesSent = 0;
            int progress = 0;
            while ((byteRead = urlInputStream.read(buffer)) != -1) {
                // A cancel during the transfer deletes the partial file and returns null.
                if (isLoadInBackgroundCanceled()) {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    return null;
                }
                bytesSent += byteRead;
                // Share of bytes read so far; for example, 512000 of 1024000 bytes gives 50.
                progress = (int) (bytesSent * 1.0f / contentLength * 100);
                publishProgress(progress);
                bufOutStream.write(buffer, 0, byteRead);
            }

            synchronized (this) {
                bufOutStream.flush();

                bufOutStream.close();
                urlInputStream.close();

                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }

            //キャンセル時、disconnectはsynchronizedセクションで実行されているので
            //ダウンロードされたファイルを削除すればよい
            if (isLoadInBackgroundCanceled()) {
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                return null;
            }

            // Returns the object given to the constructor; deliverResult treats it as new because
            // it differs from the cached mResult.
            return mSoundData;
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getName() + " message: " + e.getMessage());
            // Any exception removes the partial file, and the method then falls through to return
            // null.
            if ((outputFile != null) && outputFile.exists()) {
                outputFile.delete();
            }
        } finally {
            // Runs on every exit path, including the early returns, releasing whichever streams
            // and connection are still held.
            try {
                synchronized (this) {
                    if (bufOutStream != null) {
                        bufOutStream.flush();
                        bufOutStream.close();
                    }
                    if (urlInputStream != null) {
                        urlInputStream.close();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = null;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e.getClass().getName() + " message: " + e.getMessage());
                if ((outputFile != null) && outputFile.exists()) {
                    outputFile.delete();
                }
            }
        }
        return null;
    }
}
