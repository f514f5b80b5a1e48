/*
 * Handles the notification-tap broadcast. It always launches the app first. Only when the device's
 * first locale is Japanese does it also open a WebView on the hint page.
 */
package jp.co.evrerio.sleep.growthhack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.WebViewActivity;

public class NotificationTapReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION_TAP_ACTION = "jp.co.evrerio.deepsleep.pokemedi.growthhack.NOTIFICATION_TAP_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored; for the tap action both activities are started from the
		// receiver's context.
		if (intent.getAction().equals(NOTIFICATION_TAP_ACTION)) {

			// Starts the app
			context.startActivity(CommonUtil.getLaunchIntent(context));

			// Checks the language
			Locale locale = context.getResources().getConfiguration().getLocales()
					.get(0);
			if ("GooglePlay".equals("GooglePlay")) {
				// Only the language is compared, so Japanese under any region passes; any other
				// language stops here after the app launch.
				if (!Locale.JAPAN.getLanguage().equals(locale.getLanguage())) {
					return;
				}
			}

			// Displays WebView (only JP version)
			Intent webviewIntent = new Intent(context, WebViewActivity.class);
			// The page address is the api_url resource followed by hint_url, handed to
			// WebViewActivity under the "url" extra.
			String url = context.getString(R.string.api_url)
					+ context.getString(R.string.hint_url);
			webviewIntent.putExtra("url", url);
			// NEW_TASK is required because a broadcast receiver's context is not an activity.
			webviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webviewIntent);

		}
	}
}
