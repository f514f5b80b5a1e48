/*
 * Shows the common alarm settings screen. An outer fragment draws the background and title, pulls
 * a free user's stored values back into the free range, and then hosts a nested preference
 * fragment bound to the "alarm_common_preference" file. The nested fragment attaches listeners to
 * its preferences. Each listener checks premium or permission state, opens a dialog or activity,
 * or reschedules the next alarm. Every stored change starts CommonUtil.startSettingSync. Most
 * confirmation dialogs are static DialogFragment classes added to the nested fragment's child
 * manager, so their buttons reach back through getParentFragment() to call changeLang, reboot,
 * exequteDeleteTask or releaseTwitterLink. Results from the export, import, permission and system
 * settings screens return to onActivityResult, keyed by request codes 0, 1, 2, 100 and
 * AUTO_RECORD.
 */
package jp.co.evrerio.sleep.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.alarm.stopaction.CalcActionFragment;
import jp.co.evrerio.sleep.alarm.stopaction.OstracizedActionFragment;
import jp.co.evrerio.sleep.alarm.stopaction.ShakeActionFragment;
import jp.co.evrerio.sleep.alarm.stopaction.StopActionPreviewActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoEditFragment;
import jp.co.evrerio.sleep.top.PermissionCheckListFragment;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;
import jp.co.evrerio.sleep.util.TwitterUtil;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;
import jp.co.evrerio.sleep.widget.TrackingWidgetProvider;

/**
 * 共通設定画面
 */
public class AlarmCommonSettingPreferenceFragment extends Fragment {

    /**
     * Dialog identifiers passed to SettingFragment.showDialog, which turns each id it recognises
     * into a dialog fragment; an id it does not match shows nothing.
     */
    private static final int DIALOG_STOP_ACTION_PREVIEW = 0;
    private static final int DIALOG_BACKUP_ID = 1;
    private static final int DIALOG_BACKUP_ERROR = 2;
    private static final int DIALOG_RESOTRE_ERROR = 3;
    private static final int DIALOG_RESTORE_ID = 4;
    private static final int DIALOG_TRACKING_LOCK_ERROR = 5;
    private static final int DIALOG_BACKUP_STORAGE_ERROR = 6;
    private static final int DIALOG_RESORE_STORAGE_ERROR = 7;
    private static final int DIALOG_RELEASE_TWITTER_LINK = 8;
    private static final int DIALOG_SLEEP_ONOFF = 9;

    /**
     * The nested preference fragment, rebuilt on every onActivityCreated of this outer fragment;
     * it is null until the first call and is exposed through getmSettingFragment.
     */
    private SettingFragment mSettingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.preference_list, container, false);
        ImageView mImageView4 = (ImageView) mView.findViewById(R.id.imageView4);
        // The decoded background is kept in BaseApplication's cache under "background", so it is
        // decoded from resources only when the cache has no entry; later views reuse the same
        // Bitmap.
        Bitmap background = BaseApplication.getCacheBitmap("background");
        if (background == null) {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.background);
            BaseApplication.setCacheBitmap("background", background);
        }
        mImageView4.setImageBitmap(background);

        TextView title = (TextView) mView.findViewById(R.id.setting_title);
        title.setText(R.string.setting_common_alarm_header_title);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The free-user limits are enforced here, before the nested preference fragment exists, so
        // that fragment's change listener cannot see these writes; each write therefore calls
        // CommonUtil.startSettingSync itself.
        SharedPreferences pref = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference");
        // 無料ユーザーのとき、いびき録音レベルと保存期間を無料の範囲に戻す。
        int mCurrentRadioButtonIndex = Integer.parseInt(pref.getString("record_snore_reording_level_key", String.valueOf(2)));
        // Free users may keep recording levels "0", "1" and "2". A stored "4", for example, fails
        // all three checks and is written back as "2". A missing key already reads as "2" and is
        // not rewritten.
        if (!CommonUtil.isBillingPremium(getActivity())) {
            if (mCurrentRadioButtonIndex != 0 && mCurrentRadioButtonIndex != 1 && mCurrentRadioButtonIndex != 2) {
                pref.edit().putString("record_snore_reording_level_key", String.valueOf(2)).apply();
                CommonUtil.startSettingSync(getActivity());
            }
            // The save term is forced to "5" for free users: a stored "3" is replaced by "5" and
            // synced, while a missing key already reads "5" and causes no write.
            mCurrentRadioButtonIndex = Integer.parseInt(pref.getString("record_data_save_term_key", String.valueOf(5)));

            if (mCurrentRadioButtonIndex != 5) {
                pref.edit().putString("record_data_save_term_key", String.valueOf(5)).apply();
                CommonUtil.startSettingSync(getActivity());
            }

            // Sleep memo logging is switched off only after the trial has ended, that is when
            // getTrialLeftDays returns a negative count; with 0 days left the stored value stays
            // as it is.
            if (StatisticsUtil.getTrialLeftDays(requireContext()) < 0) {
                // 無料ユーザーのとき、睡眠メモのON/OFFをOFFにする
                boolean isSleepMemoLoggingOnOff = pref.getBoolean(getString(R.string.setting_common_sleep_memo_logging_on_off_key), false);
                if (isSleepMemoLoggingOnOff) {
                    pref.edit().putBoolean(getString(R.string.setting_common_sleep_memo_logging_on_off_key), false).apply();
                    CommonUtil.startSettingSync(getActivity());
                }
            }
        }

        // The child manager puts the preference fragment into R.id.preferenceRoot; an instance
        // from an earlier call is removed in the same transaction before the new one replaces it.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (mSettingFragment != null) {
            transaction.remove(mSettingFragment);
        }
        mSettingFragment = new SettingFragment();
        transaction.replace(R.id.preferenceRoot, mSettingFragment).commit();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the drawable stops this ImageView from holding the shared cached background
        // bitmap once the view is torn down; the null checks cover a view that is already gone or
        // has no such child.
        if (getView() != null && getView().findViewById(R.id.imageView4) != null) {
            ImageView mImageView4 = (ImageView) getView().findViewById(R.id.imageView4);
            mImageView4.setImageDrawable(null);
        }
    }

    /**
     * Returns the nested fragment created by the latest onActivityCreated, or null if that has not
     * run yet.
     */
    public SettingFragment getmSettingFragment() {
        return mSettingFragment;
    }

    public static class SettingFragment extends PreferenceFragmentCompat {

        /**
         * Request code for AutoRecordSettingsActivity; onActivityResult tells it apart from the
         * codes 0, 1, 2 and 100 that it also handles.
         */
        public static final int AUTO_RECORD = 1000;

        /**
         * Assigned by initView and checked in onActivityCreated as the sign that setup and
         * listener registration have already run for this instance.
         */
        private PreferenceScreen mPreferenceScreen;
        /**
         * Formats the last-backup date in the backup summary; the pattern comes from a string
         * resource and, with no Locale passed, the default locale applies.
         */
        private SimpleDateFormat df;
        private ProgressDialog mProgressDialog;
        /**
         * Absolute path of full_backup.data under the internal files dir; this text is appended to
         * the backup summary after the directory label.
         */
        private String mBackpuFileDirectoryPath;
        private Preference backupPreference;
        private Preference restorePreference;
        private Preference autoRecordSettingsPreference;
        /**
         * Holds the most recently started delete task; each exequteDeleteTask call replaces it
         * with a new instance.
         */
        private RecordDataDeleteAsync mDeleteTask;
        private CheckBoxPreference mSleepOnOffCehckBoxPreference;
        /**
         * Kept in a field so onDestroyView unregisters the same listener object that
         * onActivityCreated registered.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;
        private Preference mTwitterLinkPreference;
        private Preference ostracizedPreference;
        private Preference ringerModePreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Device-protected storage and the file name must be set before
            // addPreferencesFromResource. That way the inflated preferences read and write
            // "alarm_common_preference" in device-protected storage, which is readable before the
            // user unlocks the device, rather than the default preference file.
            getPreferenceManager().setStorageDeviceProtected();
            getPreferenceManager().setSharedPreferencesName("alarm_common_preference");
            addPreferencesFromResource(R.xml.common_alarm_setting);
        }
        /**
         * Left empty because the hierarchy is already inflated from R.xml.common_alarm_setting in
         * onCreate.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {

            // Three routes. The sleep memo list height dialog is replaced by the premium promotion
            // while statistics are unavailable. Any other CustomListPreference gets the locking
            // list dialog below. Everything else uses the library's own dialog.
            if (!StatisticsUtil.isStatisticsAvailable(requireContext()) && preference.getKey().equals(getString(R.string.setting_common_sleep_memo_list_height_key))) {
                ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 23;
                DialogFragment fragment = new DialogUtil.LockPremiumPromotionFragment();
                fragment.showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
            } else if (preference instanceof CustomListPreference) {
                CustomListPreferenceDialogFragment.showDialog(this, preference.getKey());
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The null check makes initView and the listener registration run only on the first
            // onActivityCreated of this instance.
            if (mPreferenceScreen == null) {
                initView();

                mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                        // Any change to a key in this preference file starts a settings sync while
                        // the listener is registered, whichever preference or code path wrote it.
                        CommonUtil.startSettingSync(getActivity());

                    }
                };
                getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
            }

        }
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Unregisters only if a listener was ever created, which happens together with
            // initView in onActivityCreated.
            if (mSharedPreferenceChangeListener != null) {
                getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
            }
        }

        private void initView() {

            // The date format and backup path are set first because the backup summary built
            // further down formats the last-backup date with df and appends this path.
            df = new SimpleDateFormat(getResources().getString(R.string.format_date_yyyyMMddHHmm_mb));
            File mBackpuFileDirectory = new File(getActivity().getFilesDir(), "full_backup.data");
            mBackpuFileDirectoryPath = mBackpuFileDirectory.getAbsolutePath();
            setProgressDialog();

            mPreferenceScreen = this.getPreferenceScreen();

            ringerModePreference = findPreference(getString(R.string.setting_common_alarm_auto_mute_key));
            ringerModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Choosing "1" requires notification policy access. Without it, the change is
                    // refused (false keeps the old value) and AutoMuteDialogFragment offers the
                    // system settings; when those return with request code 100, onActivityResult
                    // stores "1" itself. Any other value is accepted as is.
                    String checkValue = (String) newValue;
                    if (checkValue.equals("1")) {
                        NotificationManager manager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager.isNotificationPolicyAccessGranted()) {
                            return true;
                        }
                        AutoMuteDialogFragment.showDialog(SettingFragment.this);
                        return false;
                    }
                    return true;
                }
            });
            ostracizedPreference = findPreference(getString(R.string.setting_common_alarm_ostracized_key));
            // Each of the three stop-action preferences accepts its new value and also offers a
            // preview. The Bundle carries the action fragment's Class under "class", which
            // StopActionPreviewDialogFragment forwards to StopActionPreviewActivity. The same flow
            // follows with CalcActionFragment and ShakeActionFragment.
            ostracizedPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Bundle args = new Bundle();
                    args.putSerializable("class", OstracizedActionFragment.class);
                    showDialog(DIALOG_STOP_ACTION_PREVIEW, args);
                    return true;
                }
            });

            Preference calc = findPreference(getString(R.string.setting_common_alarm_calc_key));
            calc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Bundle args = new Bundle();
                    args.putSerializable("class", CalcActionFragment.class);
                    showDialog(DIALOG_STOP_ACTION_PREVIEW, args);
                    return true;
                }
            });

            Preference shake = findPreference(getString(R.string.setting_common_alarm_shake_key));
            shake.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Bundle args = new Bundle();
                    args.putSerializable("class", ShakeActionFragment.class);
                    showDialog(DIALOG_STOP_ACTION_PREVIEW, args);
                    return true;
                }
            });

            Preference notificationPreference = findPreference(getString(R.string.setting_common_alarm_notification_on_off_key));
            notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The notification toggle passes the new boolean straight to
                    // CommonUtil.setFcm; returning true then lets the preference store it.
                    boolean flag = (boolean) newValue;
                    CommonUtil.setFcm(getActivity(), flag);
                    return true;
                }
            });

            // releaseTwitterLink later looks this category up again by the same key to remove the
            // link entry.
            PreferenceCategory category = (PreferenceCategory) findPreference("setting_common_alarm_other_category");

            mTwitterLinkPreference = findPreference(getString(R.string.setting_common_alarm_twitter_link_release_key));
            mTwitterLinkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showDialog(DIALOG_RELEASE_TWITTER_LINK);
                    return true;
                }
            });

            // With no stored access token, the release entry is taken out of the category, so it
            // only appears while a token exists.
            if(!TwitterUtil.hasAccessToken(getActivity())){
                category.removePreference(mTwitterLinkPreference);
            }

            Preference languagePreference = findPreference(getString(R.string.setting_common_language_key));
            languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Picking the value already stored returns false, so nothing is saved and no
                    // restart dialog appears; an unset key compares as "1". Example: stored "1",
                    // user picks "0", which opens RestartDialogFragment and returns true. The
                    // value is then saved, and that saved value is what changeLang reads when Yes
                    // is tapped.
                    String value = (String) newValue;
                    SharedPreferences pref = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference");
                    String originalValue = pref.getString(getString(R.string.setting_common_language_key), "1");
                    if (value.equals(originalValue)) {
                        return false;
                    } else {
                        RestartDialogFragment.showDialog(SettingFragment.this);
                    }
                    return true;
                }
            });

            Preference favoritePreference = findPreference("setting_common_snore_record_favorite_key");
            favoritePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // FavoriteListActivity opens only when CommonUtil.oneClickEvent() returns
                    // true; otherwise the click is still consumed and nothing starts.
                    if (CommonUtil.oneClickEvent()) {
                        Intent mIntent = new Intent(getActivity(), FavoriteListActivity.class);
                        startActivity(mIntent);
                    }
                    return true;
                }
            });

            Preference recordDeletePreference = findPreference("setting_common_snore_record_delete_key");

            recordDeletePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the delete-option list. The row picked there becomes the switch index
                    // in RecordDataDeleteAsync after a second confirmation dialog.
                    if (!CommonUtil.oneClickEvent())
                        return true;

                    DeleteRecordDataDialogFragment.showDialog(SettingFragment.this);
                    return true;
                }
            });

            Preference sleepMemoEditPreference = findPreference("setting_common_sleep_memo_edit_key");

            sleepMemoEditPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A click rejected by oneClickEvent returns false. While statistics are
                    // unavailable, the premium promotion is shown instead of the editor.
                    if (!CommonUtil.oneClickEvent())
                        return false;

                    if (!StatisticsUtil.isStatisticsAvailable(requireContext())) {
                        ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 23;
                        DialogFragment fragment = new DialogUtil.LockPremiumPromotionFragment();
                        fragment.showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
                        return true;
                    }

                    // The editor goes into the activity's R.id.fragmentRoot, not this fragment's
                    // container. Any previous editor with the same tag is removed first. The
                    // transaction is put on the back stack so Back returns here, and
                    // commitAllowingStateLoss lets it run even after the activity's state was
                    // saved.
                    FragmentManager fm = requireActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment fragment = fm.findFragmentByTag(SleepMemoEditFragment.class.getName());
                    if (fragment != null) {
                        fragmentTransaction.remove(fragment);
                    }

                    fragment = new SleepMemoEditFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("from_common_settings", true);
                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.fragmentRoot, fragment, SleepMemoEditFragment.class.getName());

                    fragmentTransaction.addToBackStack(SleepMemoEditFragment.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                    return true;
                }
            });

            Preference sleepMemoLoggingOnOffPreference = findPreference("sleep_memo_logging_on_off");

            sleepMemoLoggingOnOffPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // While statistics are unavailable the promotion is shown and false is
                    // returned, so the logging toggle keeps its old value.
                    if (!StatisticsUtil.isStatisticsAvailable(requireContext())) {
                        ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 23;
                        DialogFragment fragment = new DialogUtil.LockPremiumPromotionFragment();
                        fragment.showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
                        return false;
                    }
                    return true;
                }
            });

            autoRecordSettingsPreference = findPreference(getString(R.string.setting_common_allow_auto_sleep_record_key));
            SharedPreferences pref = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference");
            // The summary reads valid only when Sleep API permission is granted and the stored
            // flag is true; an unset flag defaults to the permission state. Example: permission
            // granted and the key never written gives true && true, so it reads valid; without
            // permission it reads invalid whatever is stored.
            autoRecordSettingsPreference.setSummary(getString(PermissionCheckListFragment.isSleepApiPermmissionAllow(getActivity()) && pref.getBoolean(
                    getString(R.string.setting_common_allow_auto_sleep_record_key), PermissionCheckListFragment.isSleepApiPermmissionAllow(getActivity())) ?
                    R.string.auto_record_settings_sleep_valid : R.string.auto_record_settings_sleep_invalid));
            autoRecordSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!CommonUtil.oneClickEvent()) return false;

                    // Below Android 10 (Q) the click shows an alert and opens nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.sleep_api_disable_error).setPositiveButton("OK", null).show();
                        return false;
                    }

                    // Without permission, PermissionCheckListFragment is shown as a dialog with
                    // "menu" set to true, unless one is already attached under its tag. When it
                    // delivers "PermissionPositiveButtonKey", permission is checked again and the
                    // summary is refreshed, this time with an unset flag counting as true.
                    // AutoRecordSettingsActivity opens only if permission is now granted.
                    if (!PermissionCheckListFragment.isSleepApiPermmissionAllow(getActivity())) {
                        DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(PermissionCheckListFragment.class.getName());
                        if (fragment != null) return false;
                        fragment = new PermissionCheckListFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("menu", true);
                        fragment.setArguments(args);
                        // The result listener is bound to the view lifecycle owner, so it is
                        // dropped when this fragment's view is destroyed.
                        getChildFragmentManager().setFragmentResultListener("PermissionPositiveButtonKey", getViewLifecycleOwner(), new FragmentResultListener() {
                            @Override
                            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

                                if (requestKey.equals("PermissionPositiveButtonKey")) {
                                    FragmentActivity activity = SettingFragment.this.getActivity();
                                    if (activity != null) {
                                        boolean isSleepApiPermmissionAllow = PermissionCheckListFragment.isSleepApiPermmissionAllow(activity);
                                        SharedPreferences pref = CommonUtil.getSharedPreferences(activity, "alarm_common_preference");
                                        autoRecordSettingsPreference.setSummary(getString(isSleepApiPermmissionAllow && pref.getBoolean(
                                                getString(R.string.setting_common_allow_auto_sleep_record_key), true) ?
                                                R.string.auto_record_settings_sleep_valid : R.string.auto_record_settings_sleep_invalid));

                                        if (isSleepApiPermmissionAllow) {
                                            Intent mIntent = new Intent(activity, AutoRecordSettingsActivity.class);
                                            startActivityForResult(mIntent, AUTO_RECORD);
                                        }
                                    }
                                }
                            }
                        });
                        fragment.show(getChildFragmentManager(), PermissionCheckListFragment.class.getName());
                        return false;
                    } else {
                        // With permission already granted, the settings screen opens at once; its
                        // return under AUTO_RECORD refreshes the summary in onActivityResult.
                        Intent mIntent = new Intent(getActivity(), AutoRecordSettingsActivity.class);
                        startActivityForResult(mIntent, AUTO_RECORD);
                        return true;
                    }
                }
            });

            backupPreference = findPreference(getString(R.string.setting_common_alarm_backup_key));
            // With usable external storage, the summary is the directory label, then the internal
            // full_backup.data path, then the optional last-backup line; otherwise only the
            // storage error message is shown.
            if (CommonUtil.canUseExternalStorage()) {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.setting_common_alarm_backup_summay_directory_msg));
                sb.append(mBackpuFileDirectoryPath);
                sb.append(getLastBackupDateString());
                backupPreference.setSummary(sb.toString());
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.setting_common_alarm_backup_summay_error_msg));
                backupPreference.setSummary(sb.toString());
            }
            backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Backup, restore and both Dropbox actions are refused with
                    // DIALOG_TRACKING_LOCK_ERROR while TrackingService is running.
                    if (CommonUtil.isServiceRunning(getActivity(), TrackingService.class)) {
                        showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        return true;
                    }
                    Intent mIntent = new Intent(getActivity(), StorageExportActivity.class);
                    // Request code 1: a successful export returns to onActivityResult, which
                    // rebuilds the backup and restore summaries.
                    startActivityForResult(mIntent, 1);
                    return true;
                }
            });

            restorePreference = findPreference(getString(R.string.setting_common_alarm_restore_key));
            // Restore is enabled only when full_backup.data or backup.data exists in the external
            // files dir; with neither file, or without usable storage, it is disabled with the
            // matching summary.
            if (CommonUtil.canUseExternalStorage()) {
                StringBuilder sb = new StringBuilder();
                sb.append(getActivity().getExternalFilesDir(null).getAbsolutePath()).append("/");
                final File backupFile = new File(sb.toString(), "full_backup.data");
                final File backupFile4g = new File(sb.toString(), "backup.data");

                if (!backupFile.exists() && !backupFile4g.exists()) {
                    restorePreference.setEnabled(false);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(getString(R.string.setting_common_alarm_restore_summay_backup_none_exist_msg));
                    restorePreference.setSummary(sb2.toString());
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(getString(R.string.setting_common_alarm_restore_summay_backup_exist_msg));
                    restorePreference.setSummary(sb2.toString());
                }
            } else {
                restorePreference.setEnabled(false);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(getString(R.string.setting_common_alarm_backup_summay_error_msg));
                restorePreference.setSummary(sb2.toString());
            }
            restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (CommonUtil.isServiceRunning(getActivity(), TrackingService.class)) {
                        showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        return true;
                    }
                    Intent mIntent = new Intent(getActivity(), StorageImportActivity.class);
                    // Request code 2: a successful import, like Dropbox import's code 0, restarts
                    // the activity in onActivityResult.
                    startActivityForResult(mIntent, 2);
                    return true;
                }
            });

            Preference dropboxBackupPreference = findPreference(getString(R.string.setting_common_alarm_dropbox_backup_key));
            dropboxBackupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (CommonUtil.isServiceRunning(getActivity(), TrackingService.class)) {
                        showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        return true;
                    }
                    // Dropbox actions also need usable external storage; otherwise each shows its
                    // own storage error dialog.
                    if (!CommonUtil.canUseExternalStorage()) {
                        showDialog(DIALOG_BACKUP_STORAGE_ERROR);
                        return true;
                    }
                    Intent intent = new Intent(getActivity(), DropboxExportActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

            Preference dropboxRestorePreference = findPreference(getString(R.string.setting_common_alarm_dropbox_restore_key));
            dropboxRestorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (CommonUtil.isServiceRunning(getActivity(), TrackingService.class)) {
                        showDialog(DIALOG_TRACKING_LOCK_ERROR);
                        return true;
                    }
                    if (!CommonUtil.canUseExternalStorage()) {
                        showDialog(DIALOG_RESORE_STORAGE_ERROR);
                        return true;
                    }
                    Intent intent = new Intent(getActivity(), DropboxInportActivity.class);
                    // Dropbox import uses request code 0 so a successful restore restarts the
                    // activity; Dropbox export starts without expecting a result.
                    startActivityForResult(intent, 0);
                    return true;
                }
            });

            // The smart setting reuses the listener field declared at the end of this class. Field
            // initializers run when the fragment is constructed, so the field is already set when
            // initView runs.
            Preference smartPreference = findPreference(getString(R.string.setting_common_alarm_smart_setting_key));
            smartPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);

            if(!"GooglePlay".equals("GooglePlay")){
                PreferenceCategory backupCategory = (PreferenceCategory) findPreference("setting_common_alarm_backup_category");
                backupCategory.removePreference(dropboxBackupPreference);
                backupCategory.removePreference(dropboxRestorePreference);

                PreferenceCategory otherCategory = (PreferenceCategory) findPreference("setting_common_alarm_other_category");
                otherCategory.removePreference(languagePreference);

            }
            // The explanatory video entry is removed from the other category when CommonUtil.isJa
            // reports a non-Japanese context.
            if (!CommonUtil.isJa(getContext())) {
                Preference explanatoryVideoPreference = findPreference(getString(R.string.setting_common_explanatory_video_button_key));
                PreferenceCategory otherCategory = (PreferenceCategory) findPreference("setting_common_alarm_other_category");
                otherCategory.removePreference(explanatoryVideoPreference);
            }

            // The backup category is removed from the screen after all the listeners above have
            // been attached.
            PreferenceCategory backupCategory = (PreferenceCategory) findPreference("setting_common_alarm_backup_category");
            mPreferenceScreen.removePreference(backupCategory);
        }

        /**
         * Called from ReleaseTwitterLinkDialogFragment's Yes. The stored token is deleted first,
         * then the entry is removed so it no longer appears.
         */
        public void releaseTwitterLink() {
            PreferenceCategory category = (PreferenceCategory) findPreference("setting_common_alarm_other_category");
            TwitterUtil.deleteAccessToken(getActivity());
            category.removePreference(mTwitterLinkPreference);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // back from restore
            if (requestCode == 0 || requestCode == 2) {
                // A successful restore finishes the activity and starts it again with its own
                // Intent; transitions are set to 0 on both sides so the reload shows no animation.
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();

                    getActivity().overridePendingTransition(0, 0);
                    getActivity().startActivity(getActivity().getIntent());
                    getActivity().overridePendingTransition(0, 0);
                }
            }
            // back from local backup
            else if (requestCode == 1) {
                // After a successful export, the backup summary is rebuilt with the new
                // last-modified date, and restore gets the backup-exists summary and is enabled.
                if (resultCode == Activity.RESULT_OK) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.setting_common_alarm_backup_summay_directory_msg));
                    sb.append(mBackpuFileDirectoryPath);
                    sb.append(getLastBackupDateString());
                    backupPreference.setSummary(sb.toString());

                    restorePreference.setSummary(getString(R.string.setting_common_alarm_restore_summay_backup_exist_msg));
                    restorePreference.setEnabled(true);
                }
            }else if(requestCode == AUTO_RECORD){
                // Unlike initView, this summary checks only the stored flag, with the current
                // permission state as the default when the key is unset.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SharedPreferences pref = CommonUtil.getSharedPreferences(activity, "alarm_common_preference");
                    autoRecordSettingsPreference.setSummary(getString(pref.getBoolean(getString(R.string.setting_common_allow_auto_sleep_record_key), PermissionCheckListFragment.isSleepApiPermmissionAllow(getActivity())) ?
                            R.string.auto_record_settings_sleep_valid : R.string.auto_record_settings_sleep_invalid));
                }
            } else if (requestCode == 100) {
                // 通知ポリシーアクセス設定から戻ったとき
                NotificationManager manager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Request code 100 returns from the notification policy settings. When access is
                // now granted, "1" is written directly, since the earlier change returned false
                // and stored nothing, and the preference is then re-initialised through
                // onSetInitialValue(true, "0"). Without access nothing changes.
                boolean isAllow = manager.isNotificationPolicyAccessGranted();
                if (isAllow) {
                    getPreferenceManager().getSharedPreferences().edit().putString(getString(R.string.setting_common_alarm_auto_mute_key), "1").apply();
                    ((CustomListPreference)ringerModePreference).onSetInitialValue(true, "0");
                }
            }
        }

        /**
         * Builds a horizontal, cancelable progress dialog with a maximum of 100.
         */
        private void setProgressDialog() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(0);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(true);
        }

        /**
         * Returns an empty string when no backup file is found. Otherwise it returns a newline,
         * the last-backup label and the date formatted with df, ready to append to the backup
         * summary.
         */
        private String getLastBackupDateString() {
            StringBuilder sb2 = new StringBuilder();
            Date lastBackupDate = getLastBackupDate(getContext());
            if (lastBackupDate != null) {
                sb2.append("\n" + getString(R.string.setting_common_alarm_backup_summay_last_backup_date));
                sb2.append(df.format(lastBackupDate));
            }
            return sb2.toString();
        }

        /**
         * Looks in the external files dir for full_backup.data first, then backup.data, and
         * returns the first found file's last-modified time; returns null when storage is unusable
         * or neither file exists.
         */
        private Date getLastBackupDate(Context context) {
            if (!CommonUtil.canUseExternalStorage()) {
                return null;
            }

            File backupDirectory = context.getExternalFilesDir(null);
            File backupFile = new File(backupDirectory, "full_backup.data");
            if (!backupFile.exists()) {
                backupFile = new File(backupDirectory, "backup.data");
                if (!backupFile.exists()) {
                    return null;
                }
            }

            return new Date(backupFile.lastModified());
        }

        private void showDialog(int id) {
            showDialog(id, null);
        }

        /**
         * Only DIALOG_STOP_ACTION_PREVIEW reads args, and it needs the "class" entry; every other
         * id ignores them, so the one-argument overload passes null.
         */
        private void showDialog(int id, Bundle args) {
            if (id == DIALOG_STOP_ACTION_PREVIEW) {
                StopActionPreviewDialogFragment.showDialog(getActivity(), args);
            } else if (id == DIALOG_TRACKING_LOCK_ERROR) {
                DialogUtil.showSimpleFragmentDialogV14(getActivity(), "DIALOG_TRACKING_LOCK_ERROR", android.R.drawable.ic_dialog_alert,
                        R.string.dialog_tracking_lock_error_title, R.string.dialog_tracking_lock_error_msg);
            } else if (id == DIALOG_BACKUP_ERROR) {
                DialogUtil.showSimpleFragmentDialogV14(getActivity(), "DIALOG_BACKUP_ERROR", android.R.drawable.ic_dialog_alert,
                        R.string.dialog_backup_error_title, R.string.you_have_failed_to_backup);
            } else if (id == DIALOG_RESOTRE_ERROR) {
                DialogUtil.showSimpleFragmentDialogV14(getActivity(), "DIALOG_RESOTRE_ERROR", android.R.drawable.ic_dialog_alert,
                        R.string.dialog_restore_error_title, R.string.you_have_failed_to_restore);
            } else if (id == DIALOG_BACKUP_STORAGE_ERROR) {
                DialogUtil.showSimpleFragmentDialogV14(getActivity(), "DIALOG_BACKUP_STORAGE_ERROR", android.R.drawable.ic_dialog_alert,
                        R.string.setting_common_alarm_dropbox_backup_title, R.string.setting_common_alarm_backup_summay_error_msg);
            } else if (id == DIALOG_RESORE_STORAGE_ERROR) {
                DialogUtil.showSimpleFragmentDialogV14(getActivity(), "DIALOG_RESORE_STORAGE_ERROR", android.R.drawable.ic_dialog_alert,
                        R.string.setting_common_alarm_dropbox_restore_title, R.string.setting_common_alarm_backup_summay_error_msg);
            } else if (id == DIALOG_RELEASE_TWITTER_LINK){
                ReleaseTwitterLinkDialogFragment.showDialog(SettingFragment.this);
            }
        }

        /**
         * Receives the row index chosen in DeleteRecordDataDialogFragment, forwarded by
         * SelectDeleteRecordDataDialogFragment's Yes, and hands it to doInBackground as params[0].
         */
        public void exequteDeleteTask(int id) {
            mDeleteTask = new RecordDataDeleteAsync();
            mDeleteTask.execute(id);
        }

        private class RecordDataDeleteAsync extends AsyncTask<Integer, Integer, Boolean> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The progress dialog shown here is dismissed in onPostExecute once the deletion
                // and cleanup are done.
                DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                List<SnoreData> list;

                // Only the database deletion runs under SleepDataDatabase.lock_obj; the file
                // removal below runs after the lock is released and works from the returned rows.
                synchronized (SleepDataDatabase.lock_obj) {
                    SleepDataDatabase db = new SleepDataDatabase(getContext());
                    // The row order of R.array.setting_common_snore_record_delete_Entries_array
                    // decides which case runs, so reordering that array changes the deletion. An
                    // index outside 0 to 2 deletes no rows and leaves only the directory cleanup.
                    switch (params[0]) {
                        case 0:
                            list = db.deleteSnoreFileRecordOld5();
                            break;
                        case 1:
                            list = db.deleteSnoreFileRecordExcludeFavorite();
                            break;
                        case 2:
                            list = db.deleteSnoreFileRecord();
                            break;
                        default:
                            list = new ArrayList<>();
                            break;
                    }
                }
                File mSnoreDir, mTmpDir;
                // Each returned SnoreData.path is resolved under filesDir/snoer; the directory is
                // created if it does not exist.
                mSnoreDir = new File(getContext().getFilesDir(), "snoer");
                if (!mSnoreDir.exists()) {
                    mSnoreDir.mkdir();
                }
                // A file that no longer exists is skipped. For each deleted file, the log line
                // appends "true" or "false" directly after the path.
                for (SnoreData data : list) {
                    File snoreFile = new File(mSnoreDir, data.path);
                    boolean ret = false;
                    if (snoreFile.exists()) {
                        ret = snoreFile.delete();
                        CommonUtil.DLog(
                                getContext(),
                                AlarmCommonSettingPreferenceFragment.class.getSimpleName(),
                                "delete file:" + snoreFile + (ret ? "true" : "false"));
                    }
                }

                // Next, each direct subdirectory of snoer that is empty, or whose listing returns
                // null, is deleted; plain files at that level and non-empty subdirectories are
                // kept.
                File[] snoreFiles = mSnoreDir.listFiles();
                if (snoreFiles != null) {
                    for (File file : snoreFiles) {
                        CommonUtil.DLog(getContext(), AlarmCommonSettingPreferenceFragment.class.getSimpleName(), "file:" + file);
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            if (files == null || files.length == 0) {
                                boolean ret = file.delete();
                                CommonUtil.DLog(
                                        getContext(),
                                        AlarmCommonSettingPreferenceFragment.class.getSimpleName(),
                                        "delete directory:" + file + (ret ? "true" : "false"));
                            }
                        }
                    }
                }

                // tmp フォルダーが残っていたら削除する。
                mTmpDir = new File(getContext().getFilesDir(), "tmp");
                // The tmp directory under filesDir is deleted if present; the result of delete is
                // not checked.
                if (mTmpDir.exists()) {
                    mTmpDir.delete();
                }

                // Always reports true, so onPostExecute handles every run the same way.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Refreshes the size shown by the StoragePreference under
                // "setting_common_snore_size_key", then closes the progress dialog opened in
                // onPreExecute.
                StoragePreference preference = (StoragePreference) findPreference("setting_common_snore_size_key");
                preference.setStorageSize();
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
            }

        }

        /**
         * Reads the language value already saved by the language listener: "0" selects
         * Locale.JAPAN, and any other value, including the default "1", selects Locale.US.
         */
        public void changeLang() {
            SharedPreferences pref = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference");
            String value = pref.getString(getString(R.string.setting_common_language_key), "1");
            Locale locale;
            if (value.equals("0")) {
                locale = Locale.JAPAN;
            } else {
                locale = Locale.US;
            }
            // When notifications are on, with the default from R.bool.notification_default_allow,
            // FCM is switched off before the locale change and on again after it; with
            // notifications off neither call runs.
            if (pref.getBoolean(getString(R.string.setting_common_alarm_notification_on_off_key), getResources().getBoolean(R.bool.notification_default_allow))) {
                CommonUtil.setFcm(getActivity(), false);
            }
            // Sets the JVM default locale and the activity's resource configuration, then gives
            // BaseApplication.setLocale the raw stored value.
            Locale.setDefault(locale);
            Configuration config = getActivity().getResources().getConfiguration();
            config.setLocale(locale);
            getActivity().createConfigurationContext(config);
            getActivity().getResources().updateConfiguration(config, null);

            ((BaseApplication) this.getActivity().getApplication()).setLocale(value);
            if (pref.getBoolean(getString(R.string.setting_common_alarm_notification_on_off_key), getResources().getBoolean(R.bool.notification_default_allow))) {
                CommonUtil.setFcm(getActivity(), true);
            }

            SharedPreferences defaultPreference = CommonUtil.getDefaultSharedPreferences(getActivity());
            // Removes the growth-hack last-modified key and re-initialises its message table;
            // commit() writes synchronously. prev_language_key then records true for Japanese and
            // false otherwise.
            defaultPreference.edit().remove("growth_hack_message_last_modified_date_key").commit();
            GrowthHackDatabase growthHackDB = new GrowthHackDatabase(getActivity());
            growthHackDB.initMessageTable();
            defaultPreference.edit().putBoolean("prev_language_key",
                    locale.getLanguage().equals(Locale.JAPAN.getLanguage())).commit();

            // Rescheduling the alarm and reloading the widget come last, after the new locale is
            // in place.
            SleepAlarmManager.setNextAlert(getActivity());

            TrackingWidgetProvider.reloadWidget(getActivity());
        }

        /**
         * Builds the RestartActivity intent with the application context and starts it from that
         * context, not from the activity.
         */
        public void reboot() {
            Context context = getActivity().getApplicationContext();
            Intent mIntent = RestartActivity.createIntent(context);
            context.startActivity(mIntent);
        }

        /**
         * Shared change listener: with no activity attached it refuses the change, so nothing is
         * stored; otherwise it reschedules the next alarm through SleepAlarmManager and accepts
         * the value.
         */
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getActivity() == null) return false;
                SleepAlarmManager.setNextAlert(getActivity());
                return true;
            }
        };

    }

    /**
     * Added to the SettingFragment's child manager, replacing any earlier copy under the same tag,
     * so getParentFragment() in the button handlers resolves to that SettingFragment.
     */
    public static class RestartDialogFragment extends DialogFragment {
        public static void showDialog(Fragment fragment) {
            FragmentManager fm = fragment.getChildFragmentManager();
            Fragment df = fm.findFragmentByTag(RestartDialogFragment.class.getName());
            FragmentTransaction ft = fm.beginTransaction();
            if (df != null) {
                ft.remove(df);
            }
            df = new RestartDialogFragment();
            ft.add(df, RestartDialogFragment.class.getName());
            ft.commit();
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.reboot_dialog_title))
                    .setMessage(R.string.reboot_dialog_msg)
                    .setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                        // Yes applies the new locale first and then restarts. Cancel leaves the
                        // language value saved but not applied.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SettingFragment) getParentFragment()).changeLang();
                            ((SettingFragment) getParentFragment()).reboot();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            return builder.create();
        }
    }

    /**
     * Second step of deletion: confirms the row index picked in DeleteRecordDataDialogFragment
     * and, on Yes, passes it to exequteDeleteTask on the parent SettingFragment.
     */
    public static class SelectDeleteRecordDataDialogFragment extends DialogFragment {
        public static void showDialog(Fragment fragment, int index) {
            FragmentManager fm = fragment.getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SelectDeleteRecordDataDialogFragment df = (SelectDeleteRecordDataDialogFragment) fm.findFragmentByTag(SelectDeleteRecordDataDialogFragment.class.getName());
            if (df != null) {
                ft.remove(df);
                // An old copy is removed with commitNow so that showNow below can add the new one
                // under the same tag at once.
                ft.commitNow();
            }
            df = new SelectDeleteRecordDataDialogFragment();
            Bundle args = new Bundle();
            args.putInt("index", index);
            df.setArguments(args);
            // Shown in the SettingFragment's child manager rather than the list dialog's, because
            // the caller passes that dialog's parent; getParentFragment() is therefore the
            // SettingFragment.
            df.showNow(fragment.getChildFragmentManager(), SelectDeleteRecordDataDialogFragment.class.getName());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setMessage(R.string.setting_common_snore_record_delete_confirm)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((SettingFragment) getParentFragment()).exequteDeleteTask(getArguments().getInt("index"));
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
    }

    /**
     * First step of deletion: lists the options from
     * R.array.setting_common_snore_record_delete_Entries_array, with Cancel closing it.
     */
    public static class DeleteRecordDataDialogFragment extends DialogFragment {
        public static void showDialog(Fragment fragment) {
            FragmentManager fm = fragment.getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DeleteRecordDataDialogFragment df = (DeleteRecordDataDialogFragment) fm.findFragmentByTag(DeleteRecordDataDialogFragment.class.getName());
            if (df != null) {
                ft.remove(df);
                ft.commitNow();
            }
            df = new DeleteRecordDataDialogFragment();
            df.showNow(fragment.getChildFragmentManager(), DeleteRecordDataDialogFragment.class.getName());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.setting_common_snore_record_delete)
                    .setNegativeButton(R.string.label_cancel, null);

            // Tapping a row closes this list and opens the confirmation with the row position,
            // which reaches RecordDataDeleteAsync unchanged.
            builder.setItems(getResources().getStringArray(R.array.setting_common_snore_record_delete_Entries_array), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    SelectDeleteRecordDataDialogFragment.showDialog(DeleteRecordDataDialogFragment.this.getParentFragment(), which);
                }
            });
            return builder.create();
        }
    }

    /**
     * Yes calls releaseTwitterLink on the parent SettingFragment; commitAllowingStateLoss lets the
     * dialog be added even after state was saved.
     */
    public static class ReleaseTwitterLinkDialogFragment extends DialogFragment {
        public static void showDialog(Fragment fragment) {
            FragmentManager fm = fragment.getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ReleaseTwitterLinkDialogFragment df = (ReleaseTwitterLinkDialogFragment) fm.findFragmentByTag(ReleaseTwitterLinkDialogFragment.class.getName());
            if (df != null) {
                ft.remove(df);
            }
            df = new ReleaseTwitterLinkDialogFragment();
            ft.add(df, ReleaseTwitterLinkDialogFragment.class.getName());
            ft.commitAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_twitter_link_release_title)
                    .setMessage(R.string.dialog_twitter_link_release_msg)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((SettingFragment) getParentFragment()).releaseTwitterLink();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null).create();
        }
    }

    /**
     * Added to the activity's support fragment manager rather than a child manager, with any
     * earlier copy removed; the Bundle must hold the action fragment's Class under "class".
     */
    public static class StopActionPreviewDialogFragment extends DialogFragment {
        public static void showDialog(FragmentActivity activity, Bundle bundle) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            StopActionPreviewDialogFragment df = (StopActionPreviewDialogFragment) fm.findFragmentByTag(StopActionPreviewDialogFragment.class.getName());
            if (df != null) {
                ft.remove(df);
            }
            df = new StopActionPreviewDialogFragment();
            df.setArguments(bundle);
            ft.add(df, StopActionPreviewDialogFragment.class.getName());
            ft.commitAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Yes starts StopActionPreviewActivity with that Class as the "class" extra; Cancel
            // only closes. The preference value was already accepted before this dialog opened.
            Class<?> cls = (Class<?>) getArguments().getSerializable("class");
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_stop_action_preview_title))
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), StopActionPreviewActivity.class);
                            intent.putExtra("class", cls);
                            getActivity().startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null).create();
        }
    }

    /**
     * Shown when the auto-mute value "1" is chosen without notification policy access, in the
     * SettingFragment's child manager, so getParentFragment() is that fragment.
     */
    public static class AutoMuteDialogFragment extends DialogFragment {
        public static void showDialog(Fragment fragment) {
            FragmentManager fm = fragment.getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            AutoMuteDialogFragment df = (AutoMuteDialogFragment) fm.findFragmentByTag(AutoMuteDialogFragment.class.getName());
            if (df != null) {
                ft.remove(df);
            }
            df = new AutoMuteDialogFragment();
            ft.add(df, AutoMuteDialogFragment.class.getName());
            ft.commitAllowingStateLoss();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // With setCancelable(false), Back and outside taps do not close the dialog; only its
            // two buttons do.
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_setting_common_alarm_auto_mute_message)
                    .setPositiveButton(R.string.dialog_setting_common_alarm_auto_mute_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                // Started through the parent fragment so its onActivityResult
                                // receives request code 100 on return; an exception while starting
                                // the settings screen is ignored, and then nothing else happens.
                                getParentFragment().startActivityForResult(intent, 100);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_setting_common_alarm_auto_mute_negative, null);
            Dialog dialog = builder.create();
            // Drops the window title so only the message and buttons are shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }
    }

    /**
     * List dialog for CustomListPreference that shows a lock icon on some rows for non-premium
     * users; tapping a locked row opens the premium promotion instead of saving.
     */
    public static class CustomListPreferenceDialogFragment extends ListPreferenceDialogFragmentCompat {
        public static void showDialog(Fragment fragment, String key) {
            // Uses the preference fragment's own FragmentManager and sets that fragment as the
            // target; the library dialog base uses the target fragment to find the preference
            // named by ARG_KEY.
            FragmentManager fm = fragment.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ListPreferenceDialogFragmentCompat df = (ListPreferenceDialogFragmentCompat) fm.findFragmentByTag(CustomListPreferenceDialogFragment.class.getName());
            if (df != null) {
                ft.remove(df);
                ft.commitNow();
            }
            df = CustomListPreferenceDialogFragment.newInstance(key);
            df.setTargetFragment(fragment, 0);
            df.showNow(fragment.getFragmentManager(), CustomListPreferenceDialogFragment.class.getName());
        }

        public static CustomListPreferenceDialogFragment newInstance(String key) {
            final CustomListPreferenceDialogFragment df = new CustomListPreferenceDialogFragment();
            final Bundle args = new Bundle(1);
            args.putString(ARG_KEY, key);
            df.setArguments(args);
            return df;
        }

        /**
         * Index of the row to save, or -1 when the current value is not among the entry values;
         * onDialogClosed saves only an index of 0 or more.
         */
        private int mClickedDialogEntryIndex;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        protected void onPrepareDialogBuilder(final androidx.appcompat.app.AlertDialog.Builder builder) {
            final CustomListPreference preference = (CustomListPreference) getPreference();
            // The preference may adjust the builder first; the single-choice items set below then
            // take the place of any list it supplied.
            preference.onPrepareDialogBuilder(builder);
            // row をクリックされたら dialog を dismiss する。
            final String[] entries = new String[preference.getEntries().length];
            // A row is locked only for a non-premium user whose matching lock flag is "1"; premium
            // users, or a null flag array, leave every row unlocked. Example: flags "0", "0", "1"
            // on a free account lock only the third row.
            CharSequence[] lockFlags = preference.getLockFlags();
            final boolean[] lockFlagArray = new boolean[preference.getEntries().length];
            for (int index = 0; index < preference.getEntries().length; index++) {
                entries[index] = preference.getEntries()[index].toString();
                if (!CommonUtil.isBillingPremium(getActivity())) {
                    if (lockFlags != null) {
                        if (lockFlags[index].toString().equals("1")) {
                            lockFlagArray[index] = true;
                        }
                    }
                }
            }
            mClickedDialogEntryIndex = preference.findIndexOfValue(preference.getValue());
            // The row matching the stored value starts checked; with -1 no row is checked.
            builder.setSingleChoiceItems(new LockArrayAdapter(getActivity(), R.layout.preferene_list_item, entries, lockFlagArray),
                    mClickedDialogEntryIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A locked tap closes the list without touching
                            // mClickedDialogEntryIndex, records a promotion source for the two
                            // snore keys only, and shows the premium promotion.
                            if (lockFlagArray != null && lockFlagArray[which]) {
                                dialog.dismiss();

                                // プレミアム案内を表示する。
                                if (preference.getKey().equals("record_snore_reording_level_key")) {
                                    ((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 10;
                                } else if (preference.getKey().equals("record_data_save_term_key")) {
                                    ((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 11;
                                }
                                DialogFragment fragment = new DialogUtil.LockPremiumPromotionFragment();
                                fragment.showNow(getFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
                                return;
                            }
                            // An unlocked tap records the row and reports a positive button click,
                            // so when dismiss follows, the base dialog closes with
                            // onDialogClosed(true).
                            mClickedDialogEntryIndex = which;
                            CustomListPreferenceDialogFragment.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();

                        }
                    });
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            final CustomListPreference preference = (CustomListPreference) getPreference();
            // Saves the chosen entry value only if the change listener accepts it; the ringer mode
            // listener, for example, returns false while notification policy access is missing.
            // The close is then forwarded to the preference in every case.
            if (positiveResult && mClickedDialogEntryIndex >= 0) {
                String value = preference.getEntryValues()[mClickedDialogEntryIndex].toString();
                if (preference.callChangeListener(value)) {
                    preference.setValue(value);
                }
            }
            preference.onDialogClosed(positiveResult);
        }

        /**
         * Fills R.id.radioButton in R.layout.preferene_list_item with each entry and shows
         * R.id.lockImage on rows flagged as locked.
         */
        public static class LockArrayAdapter extends ArrayAdapter<String> {
            boolean[] lockFlag;

            public LockArrayAdapter(Context context, int textViewResourceId, String[] objects, boolean[] lockFlagArray) {
                super(context, textViewResourceId, R.id.radioButton, objects);
                this.lockFlag = lockFlagArray;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ImageView lockImageView = row.findViewById(R.id.lockImage);
                // Both branches set the visibility, so a recycled row never keeps a lock icon from
                // another position; INVISIBLE keeps the icon's space so rows stay aligned.
                lockImageView.setVisibility(((lockFlag != null) && lockFlag[position]) ? View.VISIBLE : View.INVISIBLE);
                return row;
            }
        }

    }

}
