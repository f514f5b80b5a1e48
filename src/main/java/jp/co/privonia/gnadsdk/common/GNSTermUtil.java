/*
 * Static helpers that read device and app facts from an Android Context: a URL-encoded app name,
 * the SIM operator, the physical display size and the lower-cased package name. getEncodedAppName
 * uses getLowerPackageName as its fallback source for the name.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * 端末関連ユーティル
 */
public class GNSTermUtil {
    public static String getEncodedAppName(Context context) {
        String rt = "";
        String packageName = GNSTermUtil.getLowerPackageName(context);

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        String appName = "";

        // A lookup failure is swallowed, which leaves ai null so the package-name fallback below
        // runs.
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (ai != null) {
            // ApplicationManagerから取得
            appName = pm.getApplicationLabel(ai).toString();
        } else {
            // 取得できなければpackageNameから(xx.yy.zzz)->zzz
            if (packageName != null && packageName.length() > 0) {
                // Keeps the text after the last dot, so "com.example.myapp" gives "myapp". A name
                // with no dot is kept whole because lastIndexOf returns -1.
                appName = packageName.substring(packageName.lastIndexOf(".") + 1);
            }
        }
        // URLエンコード
        String encodeAppName = "";
        try {
            // URLEncoder turns spaces into '+', so a label "My App" becomes "My+App". The method
            // returns "" when neither source yields a name.
            encodeAppName = URLEncoder.encode(appName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            encodeAppName = "";
        }
        // 取り出したアプリ名をエンコード
        if (encodeAppName != null && encodeAppName.length() > 0) {
            rt = encodeAppName;
        }
        return rt;
    }

    /**
     * SIMオペレータ取得
     */
    public static String getSimOperator2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    /**
     * 実際の画像サイズを取得する
     */
    public static Point getRealDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();

        // getRealSize is reached by reflection. If the lookup or the call fails, the stack trace
        // is printed and the returned Point keeps its initial (0, 0).
        try {
            Class cls = Display.class;
            // リフレクションでgetRealSizeを呼び出す
            Method method = cls.getMethod("getRealSize", Point.class);
            method.invoke(disp, size );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * パッケージ名を小文字にして返す
     */
    public static String getLowerPackageName(Context context) {
        String packageName = context.getPackageName();
        return packageName.toLowerCase();
    }

}
