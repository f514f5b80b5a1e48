package jp.co.evrerio.sleep.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast cancels the one still showing.
 */
public class ToastUtil {

    private static Toast sToast;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        setToast(toast);
        toast.show();
    }

    /** Keeps toast as the one to cancel next, cancelling the previous one. */
    public static void setToast(Toast toast) {
        cancelToast();
        sToast = toast;
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
