package jp.co.evrerio.sleep.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** SyncService.RETRY_SYNC, 15 minutes after a failed sync: starts the sync again. */
public class SyncRetryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtil.startSync(context);
    }
}
