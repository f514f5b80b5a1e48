/*
 * Adds to the backup base class an access key stored in the app-private "prefs" SharedPreferences
 * under "ACCESS_KEY", written by setKeys and read back by getKey. Subclasses must supply
 * showDialogConfirm.
 */
package jp.co.evrerio.sleep.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

abstract public class AbstractDropboxCooperationActivity extends
		AbstractBackupRestoreActivity {

	abstract protected void showDialogConfirm();

	private boolean onCreateFlag;
	private boolean authenticationSuccessfulFlag;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 認証情報などの保存
	 */
	private void setKeys(String key) {
		SharedPreferences prefs = getSharedPreferences("prefs",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ACCESS_KEY", key);
		// apply persists in the background, but the in-memory value is updated at once, so a
		// getKey right after this sees the new key.
		editor.apply();
	}

	/**
	 * アクセストークンの取得
	 * @return token アクセストークン
	 */
	protected String getKey() {
		SharedPreferences prefs = getSharedPreferences("prefs",
				MODE_PRIVATE);
		// Returns null when no key has been stored yet, so callers have to treat null as not
		// authenticated.
		String access_key = prefs.getString("ACCESS_KEY", null);
		// If the key token is already stored then return that.
		if (access_key != null) {
			return access_key;
		}
		return null;
	}
}
