/*
 * Builds the shared alarm settings screen from an XML preference resource stored in the
 * "alarm_common_preference" file, and attaches listeners to the preferences that need more than
 * saving their value. Listeners either show dialogs by id, which the two onCreateDialog overloads
 * build lazily, or launch local, Dropbox and Google Drive backup and restore activities whose
 * results come back to onActivityResult. Every backup and restore entry first refuses to run while
 * the tracking service is running. A successful restore or a language switch finishes this
 * activity and starts it again with the same intent, so the whole screen is rebuilt from the
 * changed data.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.pokemedi.alarm.stopaction.CalcActivity;
import jp.co.evrerio.sleep.pokemedi.alarm.stopaction.OstracizedActivity;
import jp.co.evrerio.sleep.pokemedi.alarm.stopaction.ShakeActivity;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.pokemedi.gcm.GCMAccessor;
import jp.co.evrerio.sleep.pokemedi.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.pokemedi.tracking.TrackingService;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.pokemedi.util.TwitterUtil;
import jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetService;

public class AlarmCommonSettingPreferenceActivity extends PreferenceActivity {

    /**
     * Ids passed to showDialog. onCreateDialog(int) builds most of them, while the stop-action
     * preview id 0 is built by the Bundle overload because it needs the activity class to preview.
     */
    private static final int DIALOG_STOP_ACTION_PREVIEW = 0;
    /**
     * Also used as the request code of the local backup activity, which onActivityResult matches
     * to refresh the backup and restore summaries.
     */
    private static final int DIALOG_BACKUP_ID = 1;
    private static final int DIALOG_BACKUP_ERROR = 2;
    private static final int DIALOG_RESOTRE_ERROR = 3;
    private static final int DIALOG_RESTORE_ID = 4;
    private static final int DIALOG_TRACKING_LOCK_ERROR = 5;
    private static final int DIALOG_BACKUP_STORAGE_ERROR = 6;
    private static final int DIALOG_RESORE_STORAGE_ERROR = 7;
    private static final int DIALOG_RELEASE_TWITTER_LINK = 8;
    private static final int DIALOG_SLEEP_ONOFF = 9;

    private PreferenceScreen mPreferenceScreen;

    /**
     * Twitter unlink entry, kept as a field so releaseTwitterLink can remove it from its category
     * after the token is deleted.
     */
    private Preference mTwitterLinkPreference;
    private Preference ostracizedPreference;
    private Preference backupPreference;
    private Preference restorePreference;
    /**
     * Kept as a field so the confirmation dialog's positive button can tick it.
     */
    private CheckBoxPreference mSleepOnOffCehckBoxPreference;

    /**
     * Holds the complete path of the default backup file, file name included, and is shown inside
     * the backup summary.
     */
    private String mBackpuFileDirectoryPath;
    /**
     * Formats the last backup time with a pattern read from string resources, so the pattern
     * follows the active language resources.
     */
    private SimpleDateFormat df;
    /**
     * Screen-dim wake lock that keeps the screen on briefly after release; created in onCreate
     * with the class name as its tag.
     */
    private PowerManager.WakeLock lock;
    private ProgressDialog mProgressDialog;
    /**
     * Sets up the layout, title, wake lock and progress dialog, binds the preference file, then
     * looks up each preference by its string-resource key and attaches listeners. Each lookup is
     * cast and used without a null check, so every key used here must exist in the XML resource.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_list);

        df = new SimpleDateFormat(this.getResources().getString(R.string.format_date_yyyyMMddHHmm_mb));
        //ここにdefalutファイルパスを設定
        mBackpuFileDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/" + "DeepSleepAlarm/" + "full_backup.data";

        ListView listView = getListView();
        listView.setScrollingCacheEnabled( false );

        TextView tv = (TextView)findViewById(R.id.setting_title);
        tv.setText(R.string.setting_common_alarm_header_title);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                                AlarmCommonSettingPreferenceActivity.class.getName());
        setProgressDialog();
        // The file name has to be set before addPreferencesFromResource, because preferences bind
        // to the manager's storage when they are added. The language listener later reads the same
        // file by name.
        getPreferenceManager().setSharedPreferencesName("alarm_common_preference");
        addPreferencesFromResource(R.xml.common_alarm_setting);

        mSleepOnOffCehckBoxPreference = (CheckBoxPreference)findPreference(getString(R.string.setting_common_alarm_sleep_onoff_key));
        mSleepOnOffCehckBoxPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    // The listener runs before the box flips, so isChecked still reports the old
                    // state. Unticking (old state ticked) is accepted at once. Ticking is refused,
                    // and a confirmation dialog opens instead; its positive button ticks the box
                    // through setChecked. A null new value is refused as well.
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        CheckBoxPreference c = (CheckBoxPreference)preference;
                        if (newValue != null ) {
                            if (c.isChecked()) {
                                return true;
                            } else {
                                showDialog(DIALOG_SLEEP_ONOFF);
                                return false;
                            }
                        }
                        return false;
                    }
                }
        );

        ostracizedPreference = findPreference(getString(R.string.setting_common_alarm_ostracized_key));
        ostracizedPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class", OstracizedActivity.class);
                        // The dialog for this id is cached after it is first created. Removing it
                        // first forces onCreateDialog to rebuild it with this bundle; otherwise
                        // the preview would keep starting whichever activity was chosen first.
                        removeDialog(DIALOG_STOP_ACTION_PREVIEW);
                        showDialog(DIALOG_STOP_ACTION_PREVIEW, bundle);
                        return true;
                    }
                }
        );

        Preference calcPreference = findPreference(getString(R.string.setting_common_alarm_calc_key));
        calcPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class", CalcActivity.class);
                        // Same forced rebuild as the previous preview, here bound to the
                        // calculation stop action.
                        removeDialog(DIALOG_STOP_ACTION_PREVIEW);
                        showDialog(DIALOG_STOP_ACTION_PREVIEW, bundle);
                        return true;
                    }
                }
        );

        Preference shakePreference = findPreference(getString(R.string.setting_common_alarm_shake_key));
        shakePreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class", ShakeActivity.class);
                        // Same forced rebuild, bound to the shake stop action.
                        removeDialog(DIALOG_STOP_ACTION_PREVIEW);
                        showDialog(DIALOG_STOP_ACTION_PREVIEW, bundle);
                        return true;
                    }
                }
        );

        Preference notificationPreference = findPreference(getString(R.string.setting_common_alarm_notification_on_off_key));
        notificationPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The new value of this checkbox preference arrives as a Boolean, so the
                        // cast holds for this key.
                        boolean flag = (Boolean)newValue;
                        if(flag){
                            // Push registration is touched only when Play services are available,
                            // while the local reminder schedules below run either way.
                            if (CommonUtil.checkPlayService(getApplicationContext())) {
                                GCMAccessor.getInstance(getApplicationContext()).registGCM();
                            }
                            NotificationReceiver.schedule3DaysReuseNotification(AlarmCommonSettingPreferenceActivity.this,true);
                            NotificationReceiver.scheduleWeekReuseNotification(AlarmCommonSettingPreferenceActivity.this, true);
                            NotificationReceiver.scheduleTipsReuseNotification(AlarmCommonSettingPreferenceActivity.this,false);
                        }else{
                            if (CommonUtil.checkPlayService(getApplicationContext())) {
                                GCMAccessor.getInstance(getApplicationContext()).unregistGCM();
                            }
                            // Turning notifications off both unregisters push (when Play services
                            // exist) and cancels the local reminders in one step. Returning true
                            // stores the new flag.
                            NotificationReceiver.removeNotification(AlarmCommonSettingPreferenceActivity.this);
                        }
                        return true;
                    }
                }
        );

        PreferenceCategory pc = (PreferenceCategory) findPreference("setting_common_alarm_other_category");
        mTwitterLinkPreference = (Preference)findPreference(getString(R.string.setting_common_alarm_twitter_link_release_key));
        mTwitterLinkPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        showDialog(DIALOG_RELEASE_TWITTER_LINK);
                        return true;
                    }
                }
        );

        // The unlink entry is removed when no access token is stored, so it only shows while an
        // account link exists.
        if (!TwitterUtil.hasAccessToken(this)) {
            pc.removePreference(mTwitterLinkPreference);
        }

        Preference languagePreference = findPreference(getString(R.string.setting_common_language_key));
        languagePreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    // A value of "0" selects Japanese, and any other value selects US English. The
                    // current locale counts as Japanese only when it equals ja_JP exactly;
                    // anything else is treated as US. Example: on a French device the current
                    // value becomes US, so picking "1" changes nothing, while picking "0" differs
                    // and triggers the switch.
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        String index = (String)newValue;

                        Locale defaultlocale = getResources().getConfiguration().locale;
                        if (!defaultlocale.equals(Locale.JAPAN)) {
                            defaultlocale = Locale.US;
                        }

                        Locale locale = getResources().getConfiguration().locale;
                        Locale newLocale;
                        if (index.equals("0")) {
                            newLocale = Locale.JAPAN;
                        } else {
                            newLocale = Locale.US;
                        }

                        if (!defaultlocale.equals(newLocale)) {
                            //保存済の言語設定と異なる場合だけ言語を変更
                            Configuration config = new Configuration();
                            config.locale = newLocale;
                            // Updates the base context resources so the rebuilt screen loads
                            // strings in the new language.
                            getBaseContext().getResources().updateConfiguration(
                                    config, null );

                            SharedPreferences commonSettingPreference = getSharedPreferences("alarm_common_preference",Context.MODE_PRIVATE);
                            // The notification flag defaults to true when never saved. Push
                            // registration then follows the language: Japanese registers and
                            // English unregisters, but only while notifications are on and Play
                            // services exist.
                            boolean on = commonSettingPreference.getBoolean(getString(R.string.setting_common_alarm_notification_on_off_key), true);
                            if(on && CommonUtil.checkPlayService(getApplicationContext())){
                                if(newLocale.equals(Locale.JAPAN)){
                                    GCMAccessor.getInstance(getApplicationContext()).registGCM();
                                }else{
                                    GCMAccessor.getInstance(getApplicationContext()).unregistGCM();
                                }
                            }

                            //growth_hack_message_last_modified_date_keyを消してgrowth_hack_messageをすべて言語に応じて上書きする
                            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(AlarmCommonSettingPreferenceActivity.this);
                            // commit writes before returning, so the removal is stored before the
                            // message table is reinitialised.
                            defaultPreferences.edit().remove("growth_hack_message_last_modified_date_key").commit();
                            GrowthHackDatabase grothHackDB=new GrowthHackDatabase(AlarmCommonSettingPreferenceActivity.this);
                            grothHackDB.initMessageTable();
                            // Stores whether Japanese is now active: true for ja_JP, false for US.
                            defaultPreferences.edit().putBoolean("prev_language_key", newLocale.equals(Locale.JAPAN)).commit();

                            SleepAlarmManager.setNextAlert(AlarmCommonSettingPreferenceActivity.this);

                            Intent intent = new Intent(AlarmCommonSettingPreferenceActivity.this, TrackingWidgetService.class);
                            startService(intent);

                            // Finishing and restarting with the same intent, with both transitions
                            // set to 0, rebuilds the screen in the new language without a visible
                            // animation. Returning true still saves the chosen value.
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(getIntent());
                            overridePendingTransition(0, 0);
                        }

                        return true;
                    }
                }
        );

        backupPreference = (Preference)findPreference(getString(R.string.setting_common_alarm_backup_key));
        if (CommonUtil.canUseExternalStorage()) {
            // The summary joins the directory message, the file path and, when a backup file
            // exists, a newline plus its date. When storage is unusable only an error message is
            // shown, though the click listener below is still attached.
            backupPreference.setSummary(getString(R.string.setting_common_alarm_backup_summay_directory_msg) + mBackpuFileDirectoryPath + getLastBackupDateString());
        } else {
            backupPreference.setSummary(getString(R.string.setting_common_alarm_backup_summay_error_msg));
        }
        backupPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        //トラッキング中の場合、ダイアログを表示
                        if (CommonUtil.isServiceRunning(AlarmCommonSettingPreferenceActivity.this, TrackingService.class) ) {
                            showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        } else {
                            Intent intent = new Intent(AlarmCommonSettingPreferenceActivity.this, StorageExportActivity.class);
                            // Uses DIALOG_BACKUP_ID as the request code, which onActivityResult
                            // matches to rewrite the summaries after a successful export.
                            startActivityForResult(intent, DIALOG_BACKUP_ID);
                        }
                        return true;
                    }
                }
        );

        restorePreference = (Preference)findPreference(getString(R.string.setting_common_alarm_restore_key));
        if ( CommonUtil.canUseExternalStorage()){
            //外部ストレージが使える場合、デフォルトファイルの存在を確認してから、復元手段有効化
            String backpuFileDirectoryPath = Environment.getExternalStorageDirectory().getPath() + "/" + "DeepSleepAlarm/";
            File file = new File(backpuFileDirectoryPath, "full_backup.data");
            File old_file = new File(backpuFileDirectoryPath, "backup.data");
            // The older backup.data name also counts, so restore stays available for either file
            // name.
            if(file.exists() || old_file.exists()) {
                //復元できるファイルが存在する場合
                restorePreference.setSummary(getString(R.string.setting_common_alarm_restore_summay_backup_exist_msg));
            } else {
                //復元ファイルが存在しないのでクリックを無効化
                restorePreference.setEnabled(false);
                restorePreference.setSummary(getString(R.string.setting_common_alarm_restore_summay_backup_none_exist_msg));
            }
        } else {
            //外部ストレージが使えない場合、復元は無効化
            restorePreference.setEnabled(false);
            restorePreference.setSummary(getString(R.string.setting_common_alarm_backup_summay_error_msg));
        }
        restorePreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    // Local restore uses request code 2. onActivityResult restarts this screen on
                    // RESULT_OK, so every value is reloaded from the restored data.
                    public boolean onPreferenceClick(Preference preference) {
                        if (CommonUtil.isServiceRunning(AlarmCommonSettingPreferenceActivity.this, TrackingService.class)) {
                            showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        } else {
                            Intent intent = new Intent(AlarmCommonSettingPreferenceActivity.this, StorageImportActivity.class);
                            startActivityForResult(intent, 2);
                        }
                        return true;
                    }
                }
        );

        Preference dropboxBackupPreference = (Preference)findPreference(getString(R.string.setting_common_alarm_dropbox_backup_key));
        dropboxBackupPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    // Cloud entries check tracking first and storage second, so a running tracking
                    // session always gets the tracking message, even when storage is also
                    // unusable. Exports start without a result, so this screen is not refreshed
                    // afterwards.
                    public boolean onPreferenceClick(Preference preference) {
                        if (CommonUtil.isServiceRunning(AlarmCommonSettingPreferenceActivity.this,
                                TrackingService.class)) {
                            showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        } else if (!CommonUtil.canUseExternalStorage()) {
                            showDialog(DIALOG_BACKUP_STORAGE_ERROR);
                        } else {
                            Intent dexport = new Intent(AlarmCommonSettingPreferenceActivity.this,
                                    DropboxExportActivity.class);
                            startActivity(dexport);
                        }
                        return true;
                    }
                }
        );

        Preference dropboxResotrePreference = (Preference)findPreference(getString(R.string.setting_common_alarm_dropbox_restore_key));
        dropboxResotrePreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    // Dropbox import uses request code 0, shared with the Google Drive import, so
                    // the same restart on RESULT_OK handles both.
                    public boolean onPreferenceClick(Preference preference) {
                        if (CommonUtil.isServiceRunning(AlarmCommonSettingPreferenceActivity.this, TrackingService.class)) {
                            showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        } else if (!CommonUtil.canUseExternalStorage()) {
                            showDialog(DIALOG_RESORE_STORAGE_ERROR);
                        } else {
                            Intent dimport = new Intent(AlarmCommonSettingPreferenceActivity.this,
                                    DropboxInportActivity.class);
                            startActivityForResult(dimport, 0);
                        }
                        return true;
                    }
                }
        );

        Preference driveBackupPreference = (Preference)findPreference(getString(R.string.setting_common_alarm_drive_backup_key));
        driveBackupPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    // Same two checks as the Dropbox backup, launching the Google Drive export
                    // instead.
                    public boolean onPreferenceClick(Preference preference) {
                        if (CommonUtil.isServiceRunning(AlarmCommonSettingPreferenceActivity.this,
                                TrackingService.class)) {
                            showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        } else if (!CommonUtil.canUseExternalStorage()) {
                            showDialog(DIALOG_BACKUP_STORAGE_ERROR);
                        } else {
                            Intent dexport = new Intent(AlarmCommonSettingPreferenceActivity.this,
                                    GoogleDriveExportActivity.class);
                            startActivity(dexport);
                        }
                        return true;
                    }
                }
        );

        Preference driveResotrePreference = (Preference)findPreference(getString(R.string.setting_common_alarm_drive_restore_key));
        driveResotrePreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    // Same checks as the Dropbox restore; request code 0 routes its result to the
                    // shared restart branch.
                    public boolean onPreferenceClick(Preference preference) {
                        if (CommonUtil.isServiceRunning(AlarmCommonSettingPreferenceActivity.this, TrackingService.class)) {
                            showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        } else if (!CommonUtil.canUseExternalStorage()) {
                            showDialog(DIALOG_RESORE_STORAGE_ERROR);
                        } else {
                            Intent dimport = new Intent(AlarmCommonSettingPreferenceActivity.this,
                                    GoogleDriveImportActivity.class);
                            startActivityForResult(dimport, 0);
                        }
                        return true;
                    }
                }
        );

        Preference mPreference = findPreference(getString(R.string.setting_common_alarm_smart_setting_key));
        // Changes to the smart setting go through the shared field listener, which reschedules the
        // next alarm.
        mPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
    }

    /**
     * Deletes the stored token and then removes the unlink entry from its category. It is called
     * from the unlink dialog's positive button.
     */
    public void releaseTwitterLink() {

        PreferenceCategory pc = (PreferenceCategory) findPreference("setting_common_alarm_other_category");
        TwitterUtil.deleteAccessToken(this);
        pc.removePreference(mTwitterLinkPreference);
    }

    /**
     * Starts analytics tracking and picks the window background by orientation: background_l for
     * landscape, background for portrait, and nothing for any other value. onStop clears the
     * background, so it has to be set again on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

        Window window = getWindow();
        Configuration config = getResources().getConfiguration();
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE ) { // 横 画面
            window.setBackgroundDrawableResource(R.drawable.background_l);

        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { // 縦 画面
            window.setBackgroundDrawableResource(R.drawable.background);

        }
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated. It
     * swaps the background with the same orientation rule as onStart.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        Window window = getWindow();
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) { // 横 画面
            window.setBackgroundDrawableResource(R.drawable.background_l);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 縦 画面
            window.setBackgroundDrawableResource(R.drawable.background);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the analytics tracking begun in onStart, then drops the window background while the
     * activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);

        //アクティビティ停止時にバックグランドをクリアする
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Shared change listener, used by the smart setting. It reschedules the next alarm through
     * SleepAlarmManager and returns true so the new value is saved.
     */
    Preference.OnPreferenceChangeListener onPreferenceChangeListener = new  Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference,Object newValue) {

            SleepAlarmManager.setNextAlert(AlarmCommonSettingPreferenceActivity.this);

            return true;
        }
    };


    /**
     * Request codes 0 (Dropbox and Drive import) and 2 (local import) restart the screen on
     * success. Code 1 (local backup) rewrites the backup summary with the new file date and
     * enables restore, since a backup file now exists. Other codes and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            case 0: //Dropbox / Google Drive
            case 2:
                if(resultCode == RESULT_OK){
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                }
                break;
            case DIALOG_BACKUP_ID:
                if(resultCode == RESULT_OK){
                    backupPreference.setSummary(getString(R.string.setting_common_alarm_backup_summay_directory_msg) + mBackpuFileDirectoryPath + getLastBackupDateString());
                    restorePreference.setSummary(getString(R.string.setting_common_alarm_restore_summay_backup_exist_msg));
                    restorePreference.setEnabled(true);
                }
                break;
        }

    }

    /**
     * The second style call replaces the first, so the dialog ends as a horizontal bar from 0 to
     * 100 that the user can cancel.
     */
    private void setProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Returns a newline, the last-backup label and the formatted date, ready to append to the
     * backup summary. It returns an empty string when no backup file is found, so the summary then
     * ends at the path.
     */
    private String getLastBackupDateString() {
        Date lastBackup = getLastBackupDate();
        if (lastBackup != null) {
            return "\n" + getString(R.string.setting_common_alarm_backup_summay_last_backup_date) + df.format(lastBackup);
        }
        return "";
    }

    /**
     * Looks for full_backup.data first and falls back to backup.data in the same folder. The date
     * is that file's last-modified time. Example: when only backup.data exists, its timestamp is
     * returned. Returns null when storage is unusable or neither file exists.
     */
    private Date getLastBackupDate() {
        if (CommonUtil.canUseExternalStorage()) {
            File last = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "DeepSleepAlarm/", "full_backup.data");
            if (!last.exists()) {
                last = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "DeepSleepAlarm/", "backup.data");
                if (!last.exists()) {
                    return null;
                }
            }
            return new Date(last.lastModified());
        }
        return null;
    }

    /**
     * Builds simple alert dialogs for the error ids through DialogUtil, plus two confirmation
     * dialogs: the Twitter one calls releaseTwitterLink on yes, and the sleep one ticks the sleep
     * checkbox. Ids not matched here return whatever the base class gives.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = super.onCreateDialog(id);

        if (id == DIALOG_TRACKING_LOCK_ERROR) {
            dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert, R.string.dialog_tracking_lock_error_title, R.string.dialog_tracking_lock_error_msg);
        } else if (id == DIALOG_BACKUP_ERROR) {
            dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert, R.string.dialog_backup_error_title, R.string.you_have_failed_to_backup );
        } else if (id == DIALOG_RESOTRE_ERROR) {
            dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert, R.string.dialog_restore_error_title, R.string.you_have_failed_to_restore );
        } else if (id == DIALOG_BACKUP_STORAGE_ERROR) {
            // Shared by the Dropbox and Google Drive entries when external storage cannot be used;
            // the storage error summary text is the message.
            dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert, R.string.setting_common_alarm_dropbox_backup_title, R.string.setting_common_alarm_backup_summay_error_msg);
        } else if (id == DIALOG_RESORE_STORAGE_ERROR) {
            dialog = DialogUtil.createSimpleDialog(this, android.R.drawable.ic_dialog_alert, R.string.setting_common_alarm_dropbox_restore_title, R.string.setting_common_alarm_backup_summay_error_msg);
        } else if (id == DIALOG_RELEASE_TWITTER_LINK) {
            // The cancel button passes a null listener, so it only closes the dialog and the token
            // stays stored.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_twitter_link_release_title)
                    .setMessage(R.string.dialog_twitter_link_release_msg)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            releaseTwitterLink();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null);
            dialog = builder.create();
        } else if (id == DIALOG_SLEEP_ONOFF) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.setting_common_alarm_sleep_onoff_dialog_title)
                    .setMessage(R.string.setting_common_alarm_sleep_onoff_dialog_msg)
                    .setPositiveButton(R.string.setting_common_alarm_sleep_onoff_dialog_positive_button_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // setChecked does not call the change listener, so the sleep listener
                            // does not reopen this dialog, and the ticked value is still persisted
                            // to the preference file.
                            mSleepOnOffCehckBoxPreference.setChecked(true);
                        }
                    })
                    .setNegativeButton(R.string.setting_common_alarm_sleep_onoff_dialog_negative_button_label, null);
            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Builds the stop-action preview for id 0. The activity class comes from the bundle's "class"
     * entry, and yes starts that activity with the "preview" extra set to true. Callers remove the
     * cached dialog before showing it, so the bundle is read fresh each time.
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog = super.onCreateDialog(id, args);
        if (id == 0) {
            // The cast relies on the caller storing a Class under "class", which each of the three
            // stop-action listeners does.
            final Class<?> cls = (Class<?>)args.getSerializable("class");

            dialog = (new AlertDialog.Builder(this))
                    .setTitle( getString(R.string.dialog_stop_action_preview_title) )
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){
                            Intent intent = new Intent(AlarmCommonSettingPreferenceActivity.this,cls);
                            intent.putExtra("preview",true);
                            startActivity(intent);
                        }
                    }
                    )
                    .setNegativeButton(R.string.label_cancel,null)
                    .create()
            ;
        }
        return dialog;
    }
}
