/*
 * Declares a broadcast receiver whose onReceive reads neither its context nor its intent and
 * leaves them unhandled.
 */
package jp.co.evrerio.pocketmedicaapps.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBillingStatsReceiver extends BroadcastReceiver{

	private static final String TAG = "PushBillingStatsReceiver";	

	@Override
	public void onReceive( Context content, Intent intent) {
	}
}
