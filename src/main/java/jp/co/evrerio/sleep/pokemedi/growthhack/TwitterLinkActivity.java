/*
 * Links the app to a Twitter account and reports back to TweetActivity. When it is started by a
 * URI with the callback prefix, it exchanges that URI's oauth_verifier for an access token in the
 * background and stores it. Otherwise it calls TwitterUtil.executeOauth if no token is stored yet,
 * or reports success at once if one is. Each report relaunches TweetActivity with
 * FLAG_ACTIVITY_SINGLE_TOP and a "result" extra, so an existing TweetActivity at the top of the
 * task receives it in onNewIntent.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.co.evrerio.sleep.pokemedi.util.TwitterUtil;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterLinkActivity extends FragmentActivity {
	
	private int	mTrackingId;
	private boolean	newIntent;
	private boolean	onCreateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// True means a callback URI was found and the token exchange is already running, so
		// nothing else is done here.
		boolean ret = getAccessTokenTask(getIntent(), false);

		if (!ret) {
			if (TwitterUtil.hasAccessToken(this) == false) {
				TwitterUtil.executeOauth(this);
			} else {
				Intent intent = new Intent(this, TweetActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("result", RESULT_OK);
				startActivity(intent);
				finish();
			}
			onCreateFlag = true;
		}
	}
	
	/**
	 * Twitterのアクセストークンの取得を行い、結果をインテントで投げる。
	 * @return			有効なUriの場合true、無効な場合はfalse
	 */
	private boolean	getAccessTokenTask(Intent intent, boolean isResume) {
		boolean	ret = false;
		
		Uri	url = intent.getData();
		// Only URIs starting with the callback prefix start the exchange; any other data, or none,
		// returns false.
		if (url != null && url.toString().startsWith("jp.co.evrerio.deepsleep.pokemedi.twitter4j.callback")) {
			new TwitterUtil.AsyncTaskWithProgressDialog(this, "wait...") {
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected Boolean doInBackground(Object... params) {
					boolean	ret = false;
					
					Uri url = (Uri)params[0];
					
					String verifier = url.getQueryParameter("oauth_verifier");
					// Both a verifier and TwitterUtil._oauth are needed; if either is missing, the
					// result stays false and Twitter is not called.
					if (verifier != null && TwitterUtil._oauth != null) {
						try {
							AccessToken token = TwitterUtil._oauth.getOAuthAccessToken(TwitterUtil._req, verifier);
							TwitterUtil.storeAccessToken(getActivity(), token);
							ret = true;
						} catch (TwitterException e) {
							e.printStackTrace();
							ret = false;
						}
					}
					return ret;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
					// Both outcomes send TweetActivity a result and finish this activity;
					// RESULT_CANCELED makes TweetActivity show the link error and close.
					if (result == true) {
						Intent intent = new Intent(getActivity(), TweetActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("result", RESULT_OK);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(getActivity(), TweetActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("result", RESULT_CANCELED);
						startActivity(intent);
						finish();
					}
				}
				
			}.execute(url, isResume);

			ret = true;
		}
		
		return ret;
	}


}
