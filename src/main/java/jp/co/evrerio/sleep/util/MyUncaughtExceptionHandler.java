/*
 * Records the stack trace of an uncaught exception in a private app file, then passes the crash on
 * to the handler that was the default before. Static helpers let later code check for the file,
 * read it, upload it and delete it. The crash path writes the file in UTF-8 through saveState, and
 * getFileBody reads it back in UTF-8 so postBugReport can send it as a form field with device and
 * app details. The file name is the only state that links the write at crash time with the
 * separate read, upload and delete calls made later.
 */
package jp.co.evrerio.sleep.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.deepsleep.pokemedi.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 例外エラーのトラッキングに利用
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context mContext;

    /**
     * Holds whatever handler was the default when this object was built, so the object must be
     * constructed before it is installed as the default for this field to hold the earlier
     * handler.
     */
    private Thread.UncaughtExceptionHandler mDefaultUEH;

    private static String ERROR_REPORT_FILE = "error_log.txt";

    public MyUncaughtExceptionHandler(Context context) {
        mContext = context;
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * クラッシュ時処理コールバック
     * @param thread スレッド
     * @param e  例外
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The trace is saved first and a write failure is only logged, so the earlier handler is
        // still reached and the usual crash handling runs.
        try {
            saveState(e);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mDefaultUEH.uncaughtException(thread, e);
    }


    /**
     * クラッシュ時スタックトレースの保持
     * @param e 例外
     * @throws IOException
     */
    private void saveState(Throwable e) throws IOException {
        // MODE_PRIVATE overwrites any existing file, so only the latest crash trace is kept.
        FileOutputStream fos = mContext.openFileOutput(ERROR_REPORT_FILE, Context.MODE_PRIVATE);
        PrintWriter kakikomiyou = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
        e.printStackTrace(kakikomiyou);
        kakikomiyou.close();
    }

    /**
     * Looks for the log name in the app's private file list; any exception while listing is logged
     * and counts as no log.
     */
    public static boolean isExistErrorLog(Activity activity) {
        try {
            String[] fList = activity.getApplicationContext().fileList();
            for (String f : fList) {
                if (f.equals(ERROR_REPORT_FILE)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void logDelete(Context context) {
        context.deleteFile(ERROR_REPORT_FILE);
    }


    /**
     * クラッシュログ送信
     * @param context コンテキスト
     * @return 結果
     */
    public static boolean postBugReport(Context context) {
        PackageInfo packageInfo;
        try {
            // The version name comes from this package info; if the package cannot be found,
            // nothing is sent and false is returned.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Reads the whole log before the form is built; if the file cannot be read, this holds
        // whatever text was gathered, which may be nothing.
        String log = getFileBody(context);

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("date", (String)DateFormat.format("yyyy/MM/dd kk:mm:ss", System.currentTimeMillis()));
        formBuilder.add("app_name", context.getString(R.string.app_name));
        formBuilder.add("package", context.getPackageName());
        formBuilder.add("device", Build.DEVICE);
        formBuilder.add("model", Build.MODEL);
        formBuilder.add("sdk", String.valueOf(Build.VERSION.SDK_INT));
        formBuilder.add("version",  packageInfo.versionName);
        formBuilder.add("log", log);
        RequestBody requestBody = formBuilder.build();

        String url = BuildConfig.BUG_REPORT_URL;
        Request request = new Request.Builder().url(url).post(requestBody).build();
        OkHttpClient client = ApiManager.getInstance().getOkHttpClient();
        try {
            // execute() is synchronous and blocks the calling thread until it gets a response or
            // an IOException. Only a 2xx status counts as success, and the file is not removed
            // here; logDelete does that.
            Response response = client.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    return true;
                }
            } finally {
                // Closing in finally releases the response body on both the success and the
                // failure path.
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * クラッシュ時スタックトレースの取得
     * @param context コンテキスト
     * @return 文字列化されたスタックトレース
     */
    public static  String getFileBody(Context context) {
        // Lines are joined again with the platform separator, so the result also ends with one
        // separator after the last line.
        String lineSep = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // If the file cannot be opened or read, the exception is logged and the text gathered
            // so far is returned.
            FileInputStream fis = context.openFileInput(ERROR_REPORT_FILE);
            reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line;
            while((line = reader.readLine()) != null){
                sb.append(line).append(lineSep);
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
