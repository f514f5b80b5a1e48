package jp.co.privonia.gnadsdk.internal.logreporter;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;

/**
 * Internal class for sending crash reports. Not intended for use by applications.
 * <p/>
 * On instance creation, if there are failed reports, a thread is created and will attempt to send them
 * every 5 seconds, until there are no more failed reports to send, 5 attempts have failed,
 * or the server responds with 500.
 * <p/>
 * Sends crash logs to the server and saves JSON logs via GNSPreference if sending failed.
 */
class GNSConnectionManager {

    /**
     * Process-wide singleton. Only the first Context passed is used, and the retry thread starts
     * at most once per process.
     */
    private static GNSConnectionManager instance;

    private GNSPreference preference;
    private GNSEnv env;

    private GNSConnectionManager(Context context) {
        env = GNSEnv.getInstance();
        env.applyManifestMetaData(context);
        preference = GNSPreference.getInstance(context);
        // Resends reports saved by an earlier failed send, but only when logging is enabled.
        if (preference.getLogCount() > 0 && env.isLogEnabled()) {
            new Thread(retryRunnable).start();
        }
    }

    synchronized static GNSConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new GNSConnectionManager(context);
        }

        return instance;
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            long interval = 5000;
            final int threshold = 5;
            int count = 0;

            // Waits 5 s before each attempt. Stops when the queue is empty, after 5 non-200
            // responses, or at once on 500. A popped log that fails is saved again by postReport,
            // so it stays queued.
            while (preference.getLogCount() > 0 && count < threshold) {

                try {
                    TimeUnit.MILLISECONDS.sleep(interval);
                } catch (InterruptedException e) {
                    // ignore
                }

                String log = preference.popLog();
                int statusCode = postReport(log);

                if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    break;
                }

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    count++;
                }
            }
        }
    };

    int postReport(String log) {
        int statusCode = -1;
        AsyncTask<Void, Void, Integer> asyncTask = null;

        try {
            GNSConnectionTask connectionTask = new GNSConnectionTask();
            connectionTask.setBody(log);

            if (env.isLogTestMode()) {
                connectionTask.setUrl("https://sdklog-test.adsdk.example/androidCrashReport"); // テスト用
            } else {
                connectionTask.setUrl("https://sdklog.adsdk.example/androidCrashReport"); // 本番用
            }

            asyncTask = connectionTask.execute();
            // Blocks the calling thread for up to 5 s. A timeout cancels the task and leaves
            // statusCode at -1.
            statusCode = asyncTask.get(5000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        }

        // A 400 response drops the log. Any other non-200 result, including -1, keeps it for
        // retry.
        if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_BAD_REQUEST) {
            preference.saveLog(log);
        }

        return statusCode;
    }

}
