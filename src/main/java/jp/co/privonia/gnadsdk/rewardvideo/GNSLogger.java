/*
 * Logger for the reward video package, using the shared GNAdLogger instance. getInstance fills the
 * static GNAdLogger.instance field from GNAdLogger.getInstance under a lock and returns it.
 * setManifestMetaData applies the base manifest settings first, then lets a package-specific
 * manifest key override the log priority.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

/**
 * GNSRewardVideoAd専用ログ
 */
@Deprecated
public class GNSLogger extends GNAdLogger {
    private GNSLogger(){
    }

    // インスタンス取得
    public static synchronized GNAdLogger getInstance() {
        // Synchronized on the class so that concurrent first calls store a single instance.
        if (GNAdLogger.instance == null) {
            GNAdLogger.instance = GNAdLogger.getInstance();
        }
        return GNAdLogger.instance;
    }

    /**
     * マニフェストのメタデータから設定情報を設定する。
     */
    @Override
    public void setManifestMetaData(Context context) {
        super.setManifestMetaData(context);
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {

                    // ログレベル設定
                    if (appInfo.metaData.get("jp.co.privonia.gnadsdk.rewardvideo.gnslogger.priority") != null) {
                        String priority = appInfo.metaData.getString("jp.co.privonia.gnadsdk.rewardvideo.gnslogger.priority");
                        if (priority.equals("VERBOSE")) {
                            setPriority(Log.VERBOSE);
                        } else if (priority.equals("DEBUG")) {
                            setPriority(Log.DEBUG);
                        } else if (priority.equals("INFO")) {
                            setPriority(Log.INFO);
                        } else if (priority.equals("WARN")) {
                            setPriority(Log.WARN);
                        } else if (priority.equals("ERROR")) {
                            setPriority(Log.ERROR);
                        } else if (priority.equals("NONE")) {
                            // NONE uses Integer.MAX_VALUE, which is above every android.util.Log
                            // level, so no message passes the threshold.
                            setPriority(Integer.MAX_VALUE);
                        }

                        // 設定された優先度を出力
                        debug("GNAdSDK", "jp.co.privonia.gnadsdk.rewardvideo.gnslogger.priority=" + getPriority());
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is only printed, leaving the settings applied by the base call
                // in place.
                e.printStackTrace();
            }
        }
    }
}
