/*
 * Base activity for backup and restore screens. On creation it builds a dim-screen wake lock and
 * points the shared download directory at the app's external files directory. The subclass shows a
 * confirmation dialog through the id DIALOG_CONFIRM, with its title and message passed in a
 * Bundle. Pressing Yes calls doExecute, which runs the subclass's taskExecute only while
 * TrackingService is not running and otherwise shows an error dialog that closes the screen. Three
 * dialog fragments (error, bar progress and spinner progress) are added and removed with
 * showDialog and dismissDialog. Cancelling the bar progress calls progressCancel, which cancels
 * mTask and finishes the activity.
 */
package jp.co.evrerio.sleep.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;

public abstract class AbstractBackupRestoreActivity extends BaseActivity {
    /**
     * Only this id is handled by onCreateDialog and onPrepareDialog; any other id yields no
     * dialog.
     */
    static protected final int DIALOG_CONFIRM = 2;
    /**
     * The activity's confirm dialog reads DIALOG_TITLE as a String, while ErrorDialogFragment and
     * ProgressDialogFragment1 store and read it as an int string-resource id.
     */
    static protected final String DIALOG_MESSAGE = "dialog_message";
    static protected final String DIALOG_TITLE = "dialog_title";

    /**
     * Static, so the value is shared by every subclass instance; onCreate replaces this
     * external-storage default with the app-specific directory.
     */
    static protected String mDownloadFileDirectoryPath = Environment
            .getExternalStorageDirectory().getPath() + "/DeepSleepAlarm/";

    /**
     * Screen-dim wake lock created in onCreate under this class's name as its tag.
     */
    protected android.os.PowerManager.WakeLock lock;

    /**
     * Subclasses store their running task here so progressCancel can cancel it; while it is null,
     * cancelling only finishes the activity.
     */
    protected android.os.AsyncTask<String, Integer, Boolean> mTask;

    /**
     * Starts the actual backup or restore; doExecute calls it only after checking that tracking is
     * not running.
     */
    abstract protected void taskExecute();

    // **************************************************************************************************************
    // LIFE CYCLE
    // **************************************************************************************************************

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, so it stays directly
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays on a
        // little longer after the lock is dropped.
        this.lock = ((android.os.PowerManager) this
                .getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, AbstractBackupRestoreActivity.class
                        .getName());
        // Replaces the static path with the app-specific external files directory plus a trailing
        // slash, so file names can be appended directly.
        this.mDownloadFileDirectoryPath = getExternalFilesDir(null)
                .getAbsolutePath() + "/";
    }

    // **************************************************************************************************************
    // SHOW DIALOG CONFIRM
    // **************************************************************************************************************

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case AbstractBackupRestoreActivity.DIALOG_CONFIRM:
                // args must be non-null because the title and message are read from it; passing
                // null would throw here.
                return new AlertDialog.Builder(this)
                        .setTitle(args.getString(DIALOG_TITLE))
                        .setMessage(args.getString(DIALOG_MESSAGE))
                        .setPositiveButton(
                                getResources().getString(R.string.label_yes),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Yes does not run the task directly; doExecute first
                                        // checks the tracking service.
                                        doExecute();
                                    }
                                })
                        .setNegativeButton(
                                getResources().getString(R.string.label_cancel),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Cancel and the cancel listener below both close the
                                        // whole activity, not just the dialog.
                                        finish();
                                    }
                                })
                        .setOnCancelListener(new OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).create();
            default:
                break;
        }
        return null;
    }

    /**
     * Managed dialogs are cached after first creation, so this refreshes the title and message
     * from the new args on each later show.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case AbstractBackupRestoreActivity.DIALOG_CONFIRM:
                AlertDialog alert = (AlertDialog) dialog;
                alert.setTitle(args.getString(DIALOG_TITLE));
                alert.setMessage(args.getString(DIALOG_MESSAGE));
                break;
            default:
                break;
        }
    }

    /**
     * Tags the fragment with its class name. commitAllowingStateLoss avoids an exception after
     * state has been saved, at the cost that the change can be lost if the activity is recreated.
     */
    protected void showDialog(DialogFragment dialog) {
        // ダイアログのフラグメントトランザクションの作成
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        transaction.add(dialog, dialog.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Counterpart of showDialog; the same fragment instance that was added must be passed in.
     */
    protected void dismissDialog(DialogFragment dialog) {
        // ダイアログのフラグメントトランザクションの作成
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        transaction.remove(dialog);
        transaction.commitAllowingStateLoss();
    }

    public void doExecute() {
        // While sleep tracking runs, backup or restore is blocked. The error dialog's Yes button
        // then finishes this activity.
        if (CommonUtil.isServiceRunning(this, TrackingService.class)) {
            showDialog(ErrorDialogFragment.getInstance(R.string.dialog_tracking_lock_error_title,
                    getString(R.string.dialog_tracking_lock_error_msg)));
        } else {
            taskExecute();
        }
    }

    public void progressCancel() {
        if (mTask != null) {
            // cancel(false) does not interrupt a running background thread, so the task has to
            // check isCancelled to stop early; the activity is finished in either case.
            mTask.cancel(false);
        }
        finish();
    }

    /**
     * エラーメッセージ表示用ダイアログ
     */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * The title is kept as a resource id, resolved later by AlertDialog.Builder, while the
         * message is an already-resolved string.
         */
        public static ErrorDialogFragment getInstance(int title_id, String message) {
            Bundle args = new Bundle();
            args.putInt(DIALOG_TITLE, title_id);
            args.putString(DIALOG_MESSAGE, message);

            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getInt(DIALOG_TITLE))
                    .setMessage(getArguments().getString(DIALOG_MESSAGE))
                    .setPositiveButton(
                            getResources().getString(R.string.label_yes),
                            new OnClickListener() {
                                /**
                                 * onClick
                                 * エラー表示後、画面を閉じる
                                 * @param dialog
                                 * @param whichButton
                                 */
                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    //表示中でないときは処理しない
                                    if (isDetached() || !isResumed()) {
                                        // Ignores clicks once the fragment is detached or not
                                        // resumed, so getActivity() below is not used while the
                                        // host is gone or paused.
                                        return;
                                    }

                                    dialog.dismiss();

                                    // Closing the error also closes the host screen, since the
                                    // operation cannot continue.
                                    getActivity().finish();

                                }
                            }).create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Back press or outside tap also finishes the host, unless the fragment is already
            // detached.
            if (isDetached()) {
                return;
            }
            getActivity().finish();
        }
    }

    /**
     * プログレス表示用ダイアログ(スタイル:STYLE_HORIZONTAL)
     */
    public static class ProgressDialogFragment1 extends DialogFragment {
        /**
         * Kept so setProgress can update the bar; it is null until onCreateDialog has run.
         */
        private ProgressDialog mProgressDialog;

        public static ProgressDialogFragment1 getInstance(int title_id) {
            Bundle args = new Bundle();
            args.putInt(DIALOG_TITLE, title_id);

            ProgressDialogFragment1 fragment = new ProgressDialogFragment1();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is a percentage: setProgress(40) fills 40 of these 100 steps.
            mProgressDialog.setMax(100);
            mProgressDialog.setTitle(args.getInt(DIALOG_TITLE));
            mProgressDialog.setProgress(0);
            // Stays indeterminate until the first setProgress call.
            mProgressDialog.setIndeterminate(true);// 最初は不明なので
            return mProgressDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (isDetached()) {
                return;
            }
            // The cast needs the host to be a subclass of this activity; any other host throws
            // ClassCastException.
            final AbstractBackupRestoreActivity parent = (AbstractBackupRestoreActivity) getActivity();
            parent.progressCancel();
        }

        /**
         * The first call turns the indeterminate bar into a determinate one. Calls made before the
         * dialog exists are silently dropped.
         */
        public void setProgress(int percent) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isIndeterminate()) {
                    mProgressDialog.setIndeterminate(false);
                }
                mProgressDialog.setProgress(percent);
            }
        }
    }

    /**
     * プログレス表示用ダイアログ(スタイル:STYLE_SPINNER)
     */
    public static class ProgressDialogFragment2 extends DialogFragment {
        public static ProgressDialogFragment2 getInstance(String message) {
            Bundle args = new Bundle();
            args.putString(DIALOG_MESSAGE, message);

            ProgressDialogFragment2 fragment = new ProgressDialogFragment2();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Back press and outside taps cannot dismiss this spinner, so the caller has to remove
            // it with dismissDialog.
            setCancelable(false);// キャンセル不可
            Bundle args = getArguments();

            // Kept only as a local variable, so this fragment offers no way to update the dialog
            // after creation.
            ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(args.getString(DIALOG_MESSAGE));
            return mProgressDialog;
        }
    }

}
