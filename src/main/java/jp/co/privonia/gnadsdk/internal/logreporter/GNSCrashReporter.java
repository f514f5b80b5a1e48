/*
 * Installs a process-wide uncaught-exception handler. For crashes whose stack trace names the SDK
 * package and not Unity, it builds a JSON crash log and posts it synchronously through
 * GNSConnectionManager. It then passes the crash on to the handler that was the default when this
 * singleton was built. The constructor starts loaders that fill the advertising ID on a background
 * thread and the user agent on the main thread, so a crash before they finish sends those fields
 * empty. Calling install again reuses the same instance and handler.
 */
package jp.co.privonia.gnadsdk.internal.logreporter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSTermUtil;
import jp.co.privonia.gnadsdk.common.GNUtil;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GNSCrashReporter {

    private static GNSCrashReporter instance;

    private GNSConnectionManager connectionManager;
    private GNAdLogger logger;
    private GNSEnv env;
    private ExceptionReportingHandler exceptionHandler;
    private WeakReference<Context> contextRef;
    private String aaid = "";
    private String userAgent = "";

    private GNSCrashReporter(Context context) {
        // Held weakly so the static singleton does not by itself keep the Context from being
        // collected.
        contextRef = new WeakReference<>(context); 
        logger = GNAdLogger.getInstance();
        logger.setManifestMetaData(context);
        env = GNSEnv.getInstance();
        env.applyManifestMetaData(context);
        exceptionHandler = new ExceptionReportingHandler();
        connectionManager = GNSConnectionManager.getInstance(context);

        // The advertising ID is loaded off the main thread, while the user agent is fetched on the
        // main looper below.
        new Thread(aaidLoader).start();

        // UserAgentはメインスレッドで取得する
        new Handler(contextRef.get().getMainLooper())
                .post(new Runnable() {
                          @Override
                          public void run() {
                              if (contextRef != null) {
                                  userAgent = GNUtil.getUserAgent(contextRef.get());
                              }
                          }
                      }
                );
    }

    private Runnable aaidLoader = new Runnable() {
        @Override
        public void run() {
            if (contextRef != null) {
                // With limited ad tracking the ID stays empty, and buildCrashLog then leaves out
                // the aaid key.
                if(GNSPrefUtil.isLimitAdTrackingEnabled(contextRef.get())) {
                    aaid = "";
                } else {
                    aaid = GNSPrefUtil.getAdvertisingId(contextRef.get());
                }
            }
        }
    };

    /**
     * 異常終了時のクラッシュログ生成･送信処理インスタンスを能動的に生成する。
     * <p/>
     * onCreate時などの適切なタイミングで呼び出す。
     * <p/>
     * GNSCrashReporterは現在のDefaultUncaughtExceptionHandlerを置き換える。
     *
     * @param context Context インスタンス
     */
    public static void install(Context context) {
        GNSCrashReporter.getInstance(context).installHandler();
    }

    public static synchronized GNSCrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new GNSCrashReporter(context);
        }
        return instance;
    }

    private void installHandler() {
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    private String buildCrashLog(Throwable ex) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String stackTrace = sw.toString();

        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        String nowString = sdf.format(now);

        try {
            Context ctx = contextRef.get();
            JSONObject json = new JSONObject();
            // crash_name holds the exception's cause, or JSON null when there is none;
            // crash_detail holds the message, and log holds the full stack trace.
            json.put("api_ver", "1.0.1")
                    .put("os", "Android")
                    .put("sdk_ver", "7.0.1")
                    .put("crash_name", ex.getCause() == null ? JSONObject.NULL : ex.getCause())
                    .put("crash_detail", ex.getMessage())
                    .put("log", stackTrace)
                    .put("app_name", GNSTermUtil.getAppName(ctx))
                    .put("package_name", GNSTermUtil.getPackageName(ctx))
                    .put("user_agent", userAgent)
                    .put("model", Build.DEVICE + " " + Build.MODEL)
                    .put("crash_time", nowString);

            if (!aaid.equals("")) {
                json.put("aaid", aaid);
            }

            String log = json.toString();
            logger.debug("GNSCrashReporter", "Created crash log:\n" + json.toString(4));
            return log;
        } catch (JSONException e) {
            // A null result makes uncaughtException skip sending and go straight to the previous
            // handler.
            return null;
        }
    }

    private class ExceptionReportingHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler defaultHandler;
        /**
         * Set on the first crash and never cleared, so any later exception, including one thrown
         * while the first is being handled, goes straight to the previous handler.
         */
        private boolean handlingCrash;

        ExceptionReportingHandler() {
            this.handlingCrash = false;
            // Captured when the singleton is built, before installHandler replaces the default, so
            // this is the handler that was in place at that moment.
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            if (handlingCrash) {
                logger.debug("GNSCrashReporter", "crash caused by handler, ignoring");
                defaultHandler.uncaughtException(thread, ex);
                return;
            }

            logger.debug("GNSCrashReporter", "crash detected.");

            handlingCrash = true;

            if (!env.isLogEnabled()) {
                defaultHandler.uncaughtException(thread, ex);
                return;
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String stackTrace = sw.toString();

            // Only crashes whose trace names the SDK package and contains neither spelling of
            // Unity are reported; all others are forwarded unchanged.
            if (!stackTrace.contains("jp.co.privonia") || stackTrace.contains("Unity") || stackTrace.contains("unity")) {
                logger.debug("GNSCrashReporter", "Crash suspected not to be caused by GNAdSDK, ignoring crash");
                defaultHandler.uncaughtException(thread, ex);
                return;
            }

            String log = buildCrashLog(ex);

            if (log == null) {
                logger.debug("GNSCrashReporter", "Error while generating log, calling default exception handler");
                defaultHandler.uncaughtException(thread, ex);
                return;
            }

            // Blocks the crashing thread for up to five seconds; postReport stores the log for a
            // later retry when the status is neither 200 nor 400.
            int response = connectionManager.postReport(log);
            logger.debug("GNSCrashReporter", "server response :" + response);

            logger.debug("GNSCrashReporter", "Calling default uncaught exception handler");
            // The previous handler runs last on every path through this method.
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
