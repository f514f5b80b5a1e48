/*
 * Starts a sleep-tracking session from a widget tap by walking the user through a chain of checks
 * before the tracking service is launched. onCreate registers a receiver that finishes this screen
 * and then calls showConsentDialog. Each step after that either shows a dialog or calls the next
 * step: consent, auto-mute access (selectAction), the kick_dialog intent extra (selectAction2),
 * the sleep-inducing sound notice (selectAction3), then microphone permission and the sleep-memo
 * choice (selectAction4). The nested dialog fragments call back into these steps, so their buttons
 * resume the chain where it paused, while a cancel or negative answer mostly finishes the
 * activity. startTracking resets stored tracking data, starts TrackingService in the foreground
 * and opens the screen named by the launchtag metadata.
 */
package jp.co.evrerio.sleep.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.top.BaseTopActivity;
import jp.co.evrerio.sleep.top.TermsPrivacyDialog;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class BaseTrackingStartFromWidgetActivity extends BaseActivity
        implements TermsPrivacyDialog.TermsPrivacyDialogListener {
    /**
     * Id checked by the legacy onCreateDialog(int) to build the tracking-start confirmation
     * dialog.
     */
    private static final int DIALOG_CHARGING_ALERT = 0;
    private static final int DIALOG_NOTES_ID = 1;

    /**
     * Widget provider class tied to this activity; subclasses can override this protected hook to
     * return a different provider.
     */
    protected Class getWidgetProvider() {
        return TrackingWidgetProvider.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = CommonUtil.getDefaultSharedPreferences(this);

        // The key is written only while it is missing or false, so it flips to true on the first
        // start and later starts leave it untouched.
        boolean first = sharedPreferences.getBoolean("vc214_first_start_key", false);
        if (first == false) {
            sharedPreferences.edit().putBoolean("vc214_first_start_key", true).apply();
        }

        // The receiver stays registered for the whole lifetime of the activity and is removed in
        // onDestroy. RECEIVER_NOT_EXPORTED keeps other apps from delivering the tracking-start
        // action to it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_STASRT");
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Entry into the step chain; every later step is reached only from here or from a dialog
        // callback.
        showConsentDialog();
    }

    @Override
    protected void setEdge() {
        // Edge-to-edge is switched on only from API level 34; older versions keep the default
        // window layout.
        if (Build.VERSION.SDK_INT >= 34) {
            WindowCompat.enableEdgeToEdge(getWindow());
        }
    }

    /**
     * The empty body means the base class implementation does not run for this screen.
     */
    @Override
    protected void setBackgroundEdge() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 自身は終了し、起動し直す
        finish();

        // A second widget tap does not join the running step chain. This instance finishes and a
        // fresh TrackingStartFromWidgetActivity starts with the new intent's extras, so the chain
        // restarts from onCreate with, for example, the new kick_dialog value.
        Intent newIntent = new Intent(getApplicationContext(), TrackingStartFromWidgetActivity.class);
        newIntent.putExtras(intent);
        startActivity(newIntent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than DIALOG_CHARGING_ALERT fall through and return whatever the superclass
        // built.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case DIALOG_CHARGING_ALERT:
                // Yes starts tracking; Cancel, or backing out of the dialog, finishes the activity
                // without tracking.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_alert_tracking_start_title))
                        .setMessage(R.string.dialog_alert_tracking_start_msg)
                        .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startTracking();
                            }
                        })
                        .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).create();

                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * Final step of the chain. It wipes the previous session's data, records the start time,
     * starts the foreground service, opens the main screen and closes this one.
     */
    private void startTracking() {
        // Delete Sleep Data.
        SleepDataDatabase dbh = new SleepDataDatabase(this);
        // Removes every row of the tracking data table so the new session starts from an empty
        // table.
        dbh.deleteRecordTrackingDataTable();

        // Reset Tracking data parameters.
        SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences(this, "tracking_data_preference");
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // clear() is committed on its own first, so after the second commit the start time is the
        // only key this method leaves in tracking_data_preference. commit() writes synchronously,
        // so the value is stored before the service is started below.
        editor.clear();
        editor.commit();

        //Storing tracking start time.
        editor.putLong("tracking_start_date", System.currentTimeMillis());
        editor.commit();

        String tracking_start_msg = getString(R.string.toast_tracking_start_msg);

        CommonUtil.setTrackingEventLog(this, 1001);
        ToastUtil.showToast(this, tracking_start_msg);

        Intent i = new Intent(getApplicationContext(), TrackingService.class);
        // Started as a foreground service; Android requires TrackingService to call
        // startForeground soon afterwards, or the system stops it.
        startForegroundService(i);

        // The class name of the screen to open is read from the launchtag metadata. NEW_TASK
        // together with CLEAR_TOP and SINGLE_TOP brings an existing instance of that screen
        // forward with onNewIntent instead of stacking a new copy.
        String launchTag = (String) CommonUtil.getMetaData(getApplicationContext(), "launchtag");
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), launchTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        Intent backIntent = new Intent(this, AlarmAlertFullScreen.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivities(new Intent[]{intent});
        // Suppresses the transition animation so the hand-off to the main screen shows no
        // animation.
        overridePendingTransition(0, 0);

        CommonUtil.firebaseAnalyticsLogByPreimum(this, "SleepRecordFromWidget");

        // Tracking now continues in the service, so this screen is no longer needed.
        finish();
    }

    /**
     * TermsPrivacyDialog is shown only when CommonUtil.isJa returns true and
     * consent_dialog_show_key is still false; the dialog answers through onAgree or onDisagree. In
     * every other case the chain goes straight to selectAction. This method only reads the key and
     * does not set it.
     */
    public void showConsentDialog() {
        SharedPreferences sharedPreferences = CommonUtil.getDefaultSharedPreferences(this);

        if (CommonUtil.isJa(BaseTrackingStartFromWidgetActivity.this)
                && !sharedPreferences.getBoolean(
                "consent_dialog_show_key", false)) {

            post(new Runnable() {
                @Override
                public void run() {
                    TermsPrivacyDialog dialogFragment = new TermsPrivacyDialog();
                    dialogFragment.show(getSupportFragmentManager(),
                            TermsPrivacyDialog.class.getName());
                }
            });
        } else {
            selectAction();
        }
    }

    @Override
    public void onAgree() {
        // Consent given, so the chain resumes at the auto-mute check.
        selectAction();
    }

    @Override
    public void onDisagree() {
        // Declining consent ends the flow without tracking.
        finish();
    }

    /**
     * AutoMuteDialogFragment appears only when the stored auto-mute setting equals the string 1
     * and notification policy (Do Not Disturb) access is not granted. For example, a setting of 1
     * with access granted, or a setting of 0 either way, goes straight on to selectAction2. A
     * missing setting reads as 0.
     */
    public void selectAction() {
        SharedPreferences mCommonSharedPreferences = CommonUtil.getSharedPreferences(this, "alarm_common_preference");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        boolean unlocked = notificationManager.isNotificationPolicyAccessGranted();

        if (!unlocked && mCommonSharedPreferences.getString(this.getString(R.string.setting_common_alarm_auto_mute_key), "0").equals("1")) {
            AutoMuteDialogFragment.showDialog(this);
        } else {
            selectAction2();
        }
    }

    public void selectAction2() {
        // Routes on the kick_dialog extra of the launching intent. tracking_start goes to
        // selectAction3 and no_alarm_set may show NoAlarmSetDialogFragment. A missing extra
        // finishes the activity, and any other value leaves it open with no further step.
        String kickDialog = getIntent().getStringExtra("kick_dialog");

        if(kickDialog != null) {
            if ( kickDialog.equals("tracking_start")) {
                selectAction3();
            } else if ( kickDialog.equals("no_alarm_set")) {
                //アラームがセットされていないダイアログ
                SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
                // The flag defaults to true, so the no-alarm notice keeps appearing until its
                // checkbox writes false.
                if (sharedPreferences.getBoolean("no_alarm_set_dialog_show_flag_key", true)) {
                    NoAlarmSetDialogFragment.showDialog(this);
                }else{
                    selectAction3();
                }
            }
        } else {
            finish();
        }
    }

    public void selectAction3() {

        SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences( this, "alarm_common_preference");

        // The notice gets a chance only when the sleep-inducing sound setting is on, which
        // defaults to off. LullSoundConfirmDialog.showDialog may itself skip straight to
        // selectAction4.
        if ( sharedPreferences.getBoolean(this.getString(R.string.setting_tracking_sleep_inducing_sound_onoff_key), false) ) {
            post(new Runnable() {
                @Override
                public void run() {
                    LullSoundConfirmDialog.showDialog(BaseTrackingStartFromWidgetActivity.this);
                }
            });
        } else {
            selectAction4();
        }
    }

    public void selectAction4() {
        // A true result means a microphone request was just sent; the chain then resumes in
        // onRequestPermissionsResult rather than here.
        if ( !recordPermissionCheck() ) {
            SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences( getApplicationContext(), "alarm_common_preference");
            // When the sleep memo setting is on and StatisticsUtil reports availability, tracking
            // is not started here. Instead the launchtag screen opens with
            // TrackingStartWithSleepMemoFromWidget set to true, and this activity finishes.
            // Otherwise tracking starts directly.
            if ( sharedPreferences.getBoolean(this.getString(R.string.setting_common_sleep_memo_logging_on_off_key), false)
                    && StatisticsUtil.isStatisticsAvailable(getApplicationContext())) {
                String launchTag = (String) CommonUtil.getMetaData(getApplicationContext(), "launchtag");
                Intent intent = new Intent();
                intent.setClassName(this.getPackageName(), launchTag);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("TrackingStartWithSleepMemoFromWidget", true);
                startActivity(intent);
                finish();
            }else{
                startTracking();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws, so these two calls must stay in matching lifecycle methods.
        unregisterReceiver(mReceiver);
    }

    /**
     * Finishes this screen when the tracking-start action arrives; any other action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if ("jp.co.evrerio.deepsleep.pokemedi.tracking.TRACKING_STASRT".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Returns true when RECORD_AUDIO is missing and a request with code 1 has been sent. Returns
     * false when the permission is already granted. Callers read true as "wait for the permission
     * result".
     */
    protected boolean recordPermissionCheck() {
        //常時録音許可をチェック
        if (ContextCompat.checkSelfPermission(
                this,Manifest.permission.RECORD_AUDIO
        ) !=  PackageManager.PERMISSION_GRANTED ) {
            List<String> requestPermissions = new ArrayList<String>();


            requestPermissions.add ( android.Manifest.permission.RECORD_AUDIO );


            ActivityCompat.requestPermissions( this, requestPermissions.toArray(new String[0]), 1);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Handles request code 1 from recordPermissionCheck. A grant starts tracking directly, without
     * the sleep-memo branch of selectAction4. A denial shows the non-cancelable
     * RecordPermissionAllowFragment. If the request was interrupted, the arrays are empty and
     * nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch ( requestCode ) {
            case 1:

                // i tracks the position in permissions, so grantResults[i] is the matching result.
                // The first RECORD_AUDIO entry decides the outcome and the loop stops there.
                int i = 0;
                for ( String permison : permissions ) {
                    if ( permison.equals(android.Manifest.permission.RECORD_AUDIO) && grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                BaseTopActivity.RecordPermissionAllowFragment f = new BaseTopActivity.RecordPermissionAllowFragment();
                                f.setCancelable(false);
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.add(f, BaseTopActivity.RecordPermissionAllowFragment.class.getName());
                                // commitAllowingStateLoss lets the fragment be added even if the
                                // activity state was already saved when the result arrived.
                                ft.commitAllowingStateLoss();
                            }
                        });
                        break;
                    }else if ( permison.equals(android.Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                        startTracking();
                        break;
                    }
                    i++;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from the notification policy settings screen opened by
        // AutoMuteDialogFragment. The result code is ignored and access is checked again. If
        // access is still not granted, nothing further happens and the screen stays open.
        if ( requestCode == 100 ) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            boolean unlocked = notificationManager.isNotificationPolicyAccessGranted();
            if ( unlocked ) {
                selectAction2();
            }
        }else if ( requestCode == 10010) {
            // For request code 10010, any result other than RESULT_OK ends the flow.
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Asks the user to grant notification policy access while auto-mute is on. The positive button
     * opens the system settings screen with request code 100, which onActivityResult handles. The
     * negative button, or a failure to open settings, stores 0 for auto-mute and continues to
     * selectAction2. After that, selectAction no longer shows this dialog on later starts.
     */
    public static class AutoMuteDialogFragment extends DialogFragment {
        public static void showDialog ( FragmentActivity activity ) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any instance already under this tag is removed in the same transaction before the
            // new one is added, so this call leaves a single copy. commitAllowingStateLoss allows
            // the call after the activity state has been saved.
            AutoMuteDialogFragment f = (AutoMuteDialogFragment) fragmentManager.findFragmentByTag(
                    AutoMuteDialogFragment.class.getName());
            if (f != null) {
                ft.remove(f);
            }

            f = new AutoMuteDialogFragment();
            ft.add(f, AutoMuteDialogFragment.class.getName());
            ft.commitAllowingStateLoss();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Not cancelable, so the user has to pick one of the two buttons.
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
            builder.setMessage(R.string.dialog_setting_common_alarm_auto_mute_message)
                    .setPositiveButton(R.string.dialog_setting_common_alarm_auto_mute_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                // startActivityForResult is called on the host activity, not on
                                // the fragment, so the result reaches the activity's
                                // onActivityResult with code 100.
                                getActivity().startActivityForResult(intent, 100);
                            } catch (Exception e) {
                                CommonUtil.getSharedPreferences( getActivity(), "alarm_common_preference").edit().putString(
                                        getString( R.string.setting_common_alarm_auto_mute_key ), "0").apply();
                                ((BaseTrackingStartFromWidgetActivity) getActivity()).selectAction2();
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_setting_common_alarm_auto_mute_negative,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            CommonUtil.getSharedPreferences( getActivity(), "alarm_common_preference").edit().putString(
                                    getString( R.string.setting_common_alarm_auto_mute_key ), "0").apply();
                            BaseTrackingStartFromWidgetActivity activity = (BaseTrackingStartFromWidgetActivity) AutoMuteDialogFragment.this.getActivity();
                            activity.selectAction2();
                        }
                    }
            );
            Dialog d = builder.create();
            // Hides the dialog window's title area; this works here because the dialog content is
            // not attached until the dialog is shown.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return d;
        }
    }

    /**
     * Shows a notice page from the app's assets in a WebView, together with a checkbox stored
     * under notes_disp. The positive button starts tracking, and Close or cancel finishes the
     * activity.
     */
    public static class NotesFragment extends DialogFragment {

        public static void showDialog ( FragmentActivity activity ) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            NotesFragment f = (NotesFragment) fragmentManager.findFragmentByTag(
                    NotesFragment.class.getName());
            if (f != null) {
                ft.remove(f);
            }

            f = new NotesFragment();
            ft.add(f, NotesFragment.class.getName());
            // commitNow runs the transaction synchronously, so the fragment is added before
            // showDialog returns. Unlike commitAllowingStateLoss, it throws if the activity state
            // has already been saved.
            ft.commitNow();

        }

        public static void dismissDialog(FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            NotesFragment f = (NotesFragment) fragmentManager.findFragmentByTag(
                    NotesFragment.class.getName());
            if (f != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                ft.commitAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater inflater = getActivity().getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.notes_dialog, null);

            final WebView dialogWebView = (WebView) dialogView.findViewById(R.id.webview);
            dialogWebView.setTag(dialogView);

            WebChromeClient webChromeClient = new WebChromeClient();
            dialogWebView.setWebChromeClient(webChromeClient);


            // The asset folder name comes from a string resource, so the page can differ per
            // localized resource set.
            String url = "file:///android_asset/" + getString(R.string.help_html_assets_path) + "/notice.html";
            dialogWebView.loadUrl(url);
            dialogWebView.getSettings().setBuiltInZoomControls(false);
            dialogWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            dialogWebView.clearCache(true);


            CheckBox nextTimeDispCheck = (CheckBox) dialogView.findViewById( R.id.notes_next_time_disp_check );
            SharedPreferences sharedPreferences = CommonUtil.getDefaultSharedPreferences(getActivity());
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            // The checkbox mirrors notes_disp directly: checked stores true and unchecked stores
            // false, each written at once with commit().
            nextTimeDispCheck.setChecked(sharedPreferences.getBoolean("notes_disp", false));

            nextTimeDispCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("notes_disp", isChecked);
                    editor.commit();
                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_alert_tracking_start_title);
            builder
            .setView(dialogView)
                    .setPositiveButton(R.string.noties_tracking_start, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseTrackingStartFromWidgetActivity activity = (BaseTrackingStartFromWidgetActivity)getActivity();
                            // getActivity() returns null once the fragment is detached, so each
                            // button checks it before calling back.
                            if ( activity != null ) {
                                activity.startTracking();
                            }
                        }
                    })
                    .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if ( getActivity() != null ) {
                                getActivity().finish();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if ( getActivity() != null ) {
                                getActivity().finish();
                            }
                        }
                    });
            AlertDialog alertDialog = builder.create();


            return alertDialog;
        }
    }

    //アラームがセットされていないときのダイアログ
    public static class NoAlarmSetDialogFragment extends DialogFragment {


        public static void showDialog ( FragmentActivity activity ) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            NoAlarmSetDialogFragment f = (NoAlarmSetDialogFragment) fragmentManager.findFragmentByTag(
                    NoAlarmSetDialogFragment.class.getName());
            if (f != null) {
                ft.remove(f);
            }

            f = new NoAlarmSetDialogFragment();
            ft.add(f, NoAlarmSetDialogFragment.class.getName());
            // Uses plain commit(), which throws if the activity state has already been saved,
            // unlike the state-loss-tolerant commits in the other showDialog methods.
            ft.commit();

        }

        public static void dismissDialog(FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            NoAlarmSetDialogFragment f = (NoAlarmSetDialogFragment) fragmentManager.findFragmentByTag(
                    NoAlarmSetDialogFragment.class.getName());
            if (f != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                ft.commitAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured once when the dialog is built, and the button handlers
            // below call it through this reference.
            final BaseTrackingStartFromWidgetActivity activity = (BaseTrackingStartFromWidgetActivity) getActivity();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.info_dialog, null);
            TextView messageView = (TextView) dialogView.findViewById( R.id.message );
            CheckBox nextTimeDispCheck = (CheckBox) dialogView.findViewById( R.id.nextTimeDispCheck );

            messageView.setText(R.string.dialog_tracking_none_set_alarm_msg);
            final SharedPreferences sharedPreferences = CommonUtil.getSharedPreferences( activity, "alarm_common_preference");
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // The checkbox means "do not show again", which is the inverse of the stored flag.
            // With the flag at its default of true, the box starts unchecked. Checking it writes
            // false, so selectAction2 skips this dialog next time and goes straight to
            // selectAction3.
            nextTimeDispCheck.setChecked(!sharedPreferences.getBoolean("no_alarm_set_dialog_show_flag_key", true));

            nextTimeDispCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("no_alarm_set_dialog_show_flag_key", !isChecked);
                    editor.commit();
                }
            });


            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_alert_tracking_start_title))
                    .setView(dialogView)
                    .setPositiveButton(getString(R.string.label_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A detached fragment does not continue the chain; otherwise
                                    // Yes moves on to the sleep-inducing sound check.
                                    if (isDetached()) {
                                        return;
                                    }
                                    activity.selectAction3();
                                }
                            })
                    .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .create();
        }


        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Back or an outside touch cancels the dialog and finishes the activity, the same
            // result as No.
            if (!isDetached()) {
                getActivity().finish();
            }
        }
    }

    public static class LullSoundConfirmDialog extends DialogFragment {

        /**
         * When lull_sound_confirm_dialog_show_key is true, no dialog appears and selectAction4
         * runs at once. Otherwise any existing instance under the class-name tag is replaced by a
         * new one.
         */
        public static void showDialog(BaseTrackingStartFromWidgetActivity activity ) {
            SharedPreferences sharedPref = CommonUtil.getDefaultSharedPreferences(activity);

            boolean isShow = sharedPref.getBoolean("lull_sound_confirm_dialog_show_key", false);
            if ( isShow ) {
                activity.selectAction4();
                return;
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            LullSoundConfirmDialog f = (LullSoundConfirmDialog) fragmentManager.findFragmentByTag(
                    LullSoundConfirmDialog.class.getName());

            if (f != null) {
                ft.remove(f);
            }

            f = new LullSoundConfirmDialog();
            ft.add(f, LullSoundConfirmDialog.class.getName());
            ft.commitAllowingStateLoss();

        }

        public static void dismissDialog(FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            LullSoundConfirmDialog f = (LullSoundConfirmDialog) fragmentManager.findFragmentByTag(
                    LullSoundConfirmDialog.class.getName());
            if (f != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                ft.commitAllowingStateLoss();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Not cancelable at the fragment level, and onCreateDialog locks the dialog as well,
            // so Close is the only way out and it continues to selectAction4.
            setCancelable(false);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (!isDetached()) {
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final BaseTrackingStartFromWidgetActivity activity = (BaseTrackingStartFromWidgetActivity) getActivity();

            LayoutInflater inflater = getActivity().getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.info_dialog, null);

            TextView messageView = (TextView) dialogView.findViewById( R.id.message );
            CheckBox nextTimeDispCheck = (CheckBox) dialogView.findViewById( R.id.nextTimeDispCheck );

            messageView.setText(R.string.lull_sound_confirm_message);
            SharedPreferences sharedPreferences = CommonUtil.getDefaultSharedPreferences(activity);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Checked means skip this notice next time. Checking the box stores true immediately,
            // and showDialog reads that value on the next start.
            nextTimeDispCheck.setChecked(sharedPreferences.getBoolean("lull_sound_confirm_dialog_show_key", false));

            nextTimeDispCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("lull_sound_confirm_dialog_show_key", isChecked);
                    editor.commit();
                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView)
                    .setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.selectAction4();
                        }
                    });

            Dialog d = builder.create();
            // Both flags are set on the dialog itself as well as on the fragment, so neither an
            // outside touch nor Back dismisses it.
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            return d;
        }
    }
}
