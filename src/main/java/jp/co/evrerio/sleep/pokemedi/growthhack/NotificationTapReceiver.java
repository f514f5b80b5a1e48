/*
 * Handles a tap on a reminder notification by opening the app through its launch intent and, only
 * when the device locale is exactly Japanese-Japan, also opening a web view on the hint page.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;
import jp.co.evrerio.sleep.pokemedi.util.WebViewActivity;

public class NotificationTapReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION_TAP_ACTION = "jp.co.evrerio.sleep.pokemedi.growthhack.NOTIFICATION_TAP_ACTION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(NOTIFICATION_TAP_ACTION)){
			Intent i = CommonUtil.getLaunchIntent(context);
			context.startActivity(i);
			
			if(Locale.JAPAN.equals(context.getResources().getConfiguration().locale)){
				i = new Intent(context, WebViewActivity.class);
				i.putExtra("url", context.getString(R.string.hint_url));
				// The new-task flag is needed because a broadcast receiver's context has no
				// activity task to start into.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}

}
