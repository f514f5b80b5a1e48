package jp.co.evrerio.sleep.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** CommonUtil.LAUNCH (the tap on a push message or the sync notification): opens the app. */
public class LaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(CommonUtil.getLaunchIntent(context));
    }
}
