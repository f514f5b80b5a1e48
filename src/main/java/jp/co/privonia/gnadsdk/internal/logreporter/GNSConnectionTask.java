/*
 * Runs one JSON POST on AsyncTask's background thread and returns the HTTP status, or -1 when the
 * URL or body is empty or any step throws; the caller must set both fields before execute.
 */
package jp.co.privonia.gnadsdk.internal.logreporter;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * httUrlConnectionを非同期にするためのクラス
 */
class GNSConnectionTask extends AsyncTask<Void, Void, Integer> {

    private String url;
    private String body;

    void setUrl(String url) {
        this.url = url;
    }

    void setBody(String body) {
        this.body = body;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int responseCode = -1;
        // An empty URL or body skips the network and reports -1.
        if (url.equals("") || body.equals("")) {
            return responseCode;
        }
        HttpURLConnection connection = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream os = connection.getOutputStream();
            PrintStream ps = new PrintStream(os);
            ps.print(body);
            ps.close();

            // Reading the response code completes the request; an exception here or earlier leaves
            // -1.
            responseCode = connection.getResponseCode();

            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseCode;
    }

}
