/*
 * Base for backup screens that use a Google API client. onCreate builds a non-cancelable spinner
 * fragment and then asks the subclass to show its confirmation right away. onDestroy disconnects
 * the client if a subclass created one, and showToast lets background code post short messages.
 */
package jp.co.evrerio.sleep.setting;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import jp.co.evrerio.deepsleep.pokemedi.R;

abstract public class AbstractGoogleDriveCooperationActivity extends
        AbstractBackupRestoreActivity {
    // **************************************************************************************************************
    // MEMBER
    // **************************************************************************************************************

    protected static final int REQUEST_CODE_RESOLUTION = 1;

    protected static final String ROOT_FOLDER_NAME = "熟睡アラーム";
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Created in onCreate but not shown there; subclasses decide when to show and dismiss it.
     */
    ProgressDialogFragment2 mProgressDialog;

    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION = 2;
    static final int REQUEST_GOOGLE_PLAY_SERVICES_AVAILABLE = 3;

    abstract protected void showDialogConfirm();

    // **************************************************************************************************************
    // LIFE CYCLE
    // **************************************************************************************************************

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be built before showDialogConfirm, because a subclass may need the spinner as soon
        // as the confirmation is answered.
        mProgressDialog = ProgressDialogFragment2.getInstance(getString(R.string.progress_drive_cooperation_title));

        // Runs after super.onCreate, so the wake lock and download path are already set.
        showDialogConfirm();
    }

    public void showToast(final String toast) {
        // Toasts must be made on the main thread. runOnUiThread runs at once when already on it
        // and posts otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toast,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Left null when the subclass never built a client, so the check avoids a
        // NullPointerException.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }


}
