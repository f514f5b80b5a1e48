package jp.co.evrerio.sleep.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * Restarts the app after a language change: it clears the task, starts the launcher screen again
 * (which reads the new language) and closes itself.
 */
public class RestartActivity extends Activity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RestartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = CommonUtil.getLaunchIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
