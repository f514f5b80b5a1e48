/*
 * Runs the home screen and its start-up sequence. onCreate builds the tab bar, side menu, tracking
 * button and summary ticker. init starts the init loader with the callbacks setInitLoader may
 * assign and downloads the remote JSON settings. showConsentDialog then ends the wait: once
 * consent is stored or given, finishStart runs once, starting the message thread, loadAccount,
 * handleLaunchExtras and promotion. mInitFinished gates the launch extras in onNewIntent and the
 * guides in promotion. showTab swaps one fragment into tabFragmentLayout per tab, and mRecordArgs
 * carries a record id to the record tab once. setInitLoader, setPublisherAd, pausePublisherAd and
 * showLazyOpenAd are empty here and can be overridden.
 */
package jp.co.evrerio.sleep.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.AlarmListItemBinding;
import jp.co.evrerio.deepsleep.pokemedi.databinding.AlarmListLayoutBinding;
import jp.co.evrerio.deepsleep.pokemedi.databinding.MainBinding;
import jp.co.evrerio.sleep.PremiumCampaignFragment;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.ReportReocrdFragment;
import jp.co.evrerio.sleep.report.ReportTopFragment;
import jp.co.evrerio.sleep.setting.AlarmCommonSettingPreferenceFragment;
import jp.co.evrerio.sleep.setting.AlarmSettingActivity;
import jp.co.evrerio.sleep.setting.FirstAlarmSetFragment;
import jp.co.evrerio.sleep.setting.MessageChatActivity;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSelectFragment;
import jp.co.evrerio.sleep.soundlibrary.SoundGiftInfoFragment;
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryActivity;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.MyUncaughtExceptionHandler;
import jp.co.evrerio.sleep.util.SoundLibraryUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.ApiKey;
import jp.co.evrerio.sleep.util.jsonbean.MailSettings;
import jp.co.evrerio.sleep.util.jsonbean.PremiumCampaign;

import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Home screen (R.layout.main): the tab bar Alarm / Calendar / Record / Settings, the side menu,
 * the start-up steps after the init loader (API key, consent, account, first-run guides) and the
 * launch-intent extras. TopActivity adds billing and ads.
 */
public class BaseTopActivity extends BaseActivity implements TermsPrivacyDialog.TermsPrivacyDialogListener {

    /**
     * Tab indexes: showTab receives tab.getPosition() and compares it with these, so they must
     * follow the order of the tabs in main_tab.
     */
    private static final int TAB_ALARM = 0;
    private static final int TAB_CALENDAR = 1;
    private static final int TAB_RECORD = 2;
    private static final int TAB_SETTINGS = 3;
    /**
     * Request code for LoginActivity, started from menuAction; onActivityResult reloads the
     * account only on RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 10002;

    /**
     * Dismissed by showConsentDialog if it is still showing; it may be null.
     */
    protected Dialog mLicenseCheckProgressDialog;
    /**
     * Passed to initLoader in init after setInitLoader has had its chance to assign it.
     */
    protected LoaderManager.LoaderCallbacks<Long> mInitLoaderCallbacks;
    protected BillingClientManager mBillingManager;
    protected SharedPreferences mDefaultPreferences;
    /** The account of users/getdetail, set by checkBilling. */
    protected Account account = new Account();
    /**
     * Set by showPresentCampaign so the campaign dialog opens at most once per activity instance.
     */
    public boolean isShowPremiumCampaignDialog;
    protected boolean isIntroduction_disp;
    /**
     * Read once in onCreate from CommonUtil.isJa.
     */
    protected boolean mIsJa;
    /** True until the end of the first onResume. */
    protected boolean onCreateFlag;
    /** Cleared during onResume when a guide dialog was shown, so no update dialog follows it. */
    protected boolean versionCheck;
    /** The step mail / e-zine addresses, set by StepMailRegistDialogFragment. */
    public MailSettings mailSettings;
    /**
     * The alarm tab's fragment while that tab is shown, null for the other tabs; after re-creation
     * it is found again by its class-name tag.
     */
    public AlarmListFragment mAlarmListFragment;

    private MainBinding binding;
    /**
     * Rebuilt in place by setMenuList; getMenuList hands out this same list object, so holders see
     * each rebuild.
     */
    private final List<String> mMenuList = new ArrayList<String>();
    /** Set once the consent is given; the guides and launch extras wait for it. */
    private boolean mInitFinished;
    /**
     * One-shot arguments for the next record fragment; showTab hands them over and clears them.
     */
    private Bundle mRecordArgs;
    private TopSummaryManager mSummaryManager;
    /**
     * Cancelled in onDestroy when it was started.
     */
    private GrowthHackMessageCheckThread mGrowthHackMessageCheckThread;
    /**
     * Keeps the sound gift panel in promotion to once per activity instance.
     */
    private boolean mSoundGiftShowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mDefaultPreferences = CommonUtil.getDefaultSharedPreferences(this);
        mIsJa = CommonUtil.isJa(this);
        // Cleared again at the end of the first onResume.
        onCreateFlag = true;

        // Fires for user taps and for tab.select() from changeRecordTab; reselecting a selected
        // tab calls only the empty onTabReselected.
        binding.mainTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On a fresh start the alarm tab is shown; on restore the FragmentManager brings back the
        // tab fragment itself, so only the field is re-linked through the tag showTab used.
        if (savedInstanceState == null) {
            showTab(TAB_ALARM);
        } else {
            mAlarmListFragment = (AlarmListFragment) getSupportFragmentManager().findFragmentByTag(AlarmListFragment.class.getName());
        }
        binding.alarmAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) return;
                startActivity(new Intent(BaseTopActivity.this, AlarmSettingActivity.class));
            }
        });
        binding.tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) return;
                // With sleep memo logging on, the night's memos are picked first: their Done sends
                // START_LOGGING_WITH_SLEEP_MEMO, which mStartTrackingReceiver turns into the start.
                if (CommonUtil.getSharedPreferences(BaseTopActivity.this, "alarm_common_preference")
                        .getBoolean(getString(R.string.setting_common_sleep_memo_logging_on_off_key), false)
                        && StatisticsUtil.isStatisticsAvailable(BaseTopActivity.this)) {
                    showSleepMemoSelect();
                } else {
                    startTracking();
                }
            }
        });
        // Registered as not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters it.
        registerReceiver(mStartTrackingReceiver, new IntentFilter("jp.co.evrerio.deepsleep.pokemedi_START_LOGGING_WITH_SLEEP_MEMO"),
                Context.RECEIVER_NOT_EXPORTED);
        ((ListView) findViewById(R.id.menuListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes first; the row's text then goes to menuAction, which matches
                // it against the same strings setMenuList added.
                menuTogggle();
                menuAction((String) parent.getItemAtPosition(position));
            }
        });
        setMenuButton();
        setMenuList();
        // The summary ticker: one statistics item after another on the summary views.
        mSummaryManager = new TopSummaryManager(this);
        // The observer follows the activity's lifecycle; each item replaces both texts, with name
        // and value joined by one space, so name "Average" and value "7h" show as "Average 7h".
        mSummaryManager.getSummaryData().observe(this, data -> {
            binding.categoryTextView.setText(R.string.top_summary_category_title_statistics);
            binding.summaryTextView.setText(data.getName() + " " + data.getValue());
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns this intent; if start-up has not finished, its extras wait
        // there until finishStart reads it.
        setIntent(intent);
        if (mInitFinished) {
            handleLaunchExtras(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStartTrackingReceiver);
        // The ticker is released together with the activity.
        mSummaryManager.destroy();
        if (mGrowthHackMessageCheckThread != null) {
            mGrowthHackMessageCheckThread.cancel();
        }
    }

    /**
     * Receives the broadcast sent when the sleep memo selection is done and starts tracking the
     * same way as the button.
     */
    private final BroadcastReceiver mStartTrackingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startTracking();
        }
    };

    /** The memos of the night to come (SleepMemoSelectFragment from BaseTopActivity). */
    private void showSleepMemoSelect() {
        Fragment f = new SleepMemoSelectFragment();
        Bundle args = new Bundle();
        // The "from" argument carries this activity's simple class name.
        args.putString("from", BaseTopActivity.class.getSimpleName());
        f.setArguments(args);
        // Replaces the content of R.id.root and goes on the back stack so Back returns to the home
        // screen; commitAllowingStateLoss lets the commit run even after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root, f, SleepMemoSelectFragment.class.getName())
                .addToBackStack(SleepMemoSelectFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Starts the night's tracking as the widget does: the temporary records and the tracking
     * state are cleared, TrackingService starts and the tracking screen opens.
     */
    protected void startTracking() {
        // Previous temporary tracking rows are removed before a new night begins.
        new SleepDataDatabase(this).deleteRecordTrackingDataTable();
        SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(this, "tracking_data_preference").edit();
        // The preferences are emptied first; the next commit leaves tracking_start_date as the
        // only key, holding the current time in milliseconds.
        editor.clear().commit();
        editor.putLong("tracking_start_date", System.currentTimeMillis()).commit();
        CommonUtil.setTrackingEventLog(this, 1001);
        ToastUtil.showToast(this, getString(R.string.toast_tracking_start_msg));
        // Android requires a service started this way to call startForeground shortly after
        // starting.
        startForegroundService(new Intent(getApplicationContext(), TrackingService.class));
        Intent intent = new Intent(this, AlarmAlertFullScreen.class);
        // NO_USER_ACTION keeps this launch from counting as a user-initiated leave, so
        // onUserLeaveHint is not called for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Reset before super.onResume so that a guide shown during this resume can clear it for
        // this resume only.
        versionCheck = true;
        super.onResume();
        // The sync bar is refreshed on each return to the screen.
        setSyncProgressLayout();
        // The ticker restarts here and stops in onPause.
        mSummaryManager.initSummaryItems();
        onCreateFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSummaryManager.stopDispSummary();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login or edit reloads the account; a cancelled LoginActivity changes
        // nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loadAccount();
        }
    }

    /**
     * Starts the init loader and the download of the remote JSON settings (step mail, premium
     * campaign, new sounds, explanatory videos, Smart Pass and campaign notifications).
     */
    protected void init() {
        // setInitLoader runs first so the callbacks exist; for an existing loader with id 0,
        // initLoader reuses it instead of starting another.
        setInitLoader();
        LoaderManager.getInstance(this).initLoader(0, null, mInitLoaderCallbacks);
        // These downloads run alongside the loader; setMenuList, promotion and showPresentCampaign
        // read the default preferences under the JsonFile preference names.
        JsonLoadManager.getStepMailSettings(this);
        JsonLoadManager.getPremiumCampaignSettings(this);
        JsonLoadManager.getSoundPublishDateJson(this);
        JsonLoadManager.getExplanatoryVideoSettings(this);
        JsonLoadManager.getSmartPassSettings(this);
        JsonLoadManager.getCampaignSettings(this, new JsonLoadManager.IGetCampaignCallback() {
            @Override
            public void complete(Map<String, Object> map) {
                // The campaign's notification comes at its start; setFcm schedules it while
                // notifications are on (NotificationReceiver.scheduleCampaignNotification).
                mDefaultPreferences.edit()
                        .putLong("campaign_local_notification_date_key",
                                DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").parseMillis((String) map.get("startDate")))
                        .putString("campaign_local_notification_json_key", new Gson().toJson(map))
                        .apply();
                // apply updates the in-memory preferences at once, so setFcm already sees the new
                // values.
                setFcm();
            }
        });
    }

    /**
     * Hook for assigning mInitLoaderCallbacks; empty here.
     */
    protected void setInitLoader() {
    }

    /**
     * Fetches the API key (app/getkey) when none is stored; the callback runs in every case.
     */
    protected void getApiKey(final Runnable callback) {
        // With a stored key no request is made; the callback is still handed to post so callers
        // get it the same way in every branch.
        if (!CommonUtil.getApiKey(this).equals("")) {
            post(callback);
            return;
        }
        ApiManager.getInstance().getApiKey(new ApiManager.ResponseCallback<Map<String, ApiKey>>() {
            @Override
            public void onResponse(Call<Map<String, ApiKey>> call, Response<Map<String, ApiKey>> response) {
                // The key is stored only when json_param is present with result_code "0";
                // otherwise nothing is stored and the next call asks again.
                if (response.isSuccessful() && response.body() != null) {
                    ApiKey key = response.body().get("json_param");
                    if (key != null && "0".equals(key.result_code)) {
                        CommonUtil.setApiKey(BaseTopActivity.this, key.api_key);
                    }
                }
                post(callback);
            }

            @Override
            public void onFailure() {
                // A failed request still continues the start through the callback.
                post(callback);
            }
        });
    }

    /** Subscribes the push topics when notifications are on. */
    protected void setFcm() {
        SharedPreferences pref = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
        // When the switch was never set, R.bool.notification_default_allow decides.
        CommonUtil.setFcm(this, pref.getBoolean(getString(R.string.setting_common_alarm_notification_on_off_key),
                getResources().getBoolean(R.bool.notification_default_allow)));
    }

    /**
     * Ends the start-up wait. Until the terms and privacy policy are agreed to, the consent
     * dialog is shown; the rest of the start waits for onAgree.
     */
    protected void showConsentDialog() {
        // The start-up progress dialog ends here whichever path follows.
        if (mLicenseCheckProgressDialog != null && mLicenseCheckProgressDialog.isShowing()) {
            mLicenseCheckProgressDialog.dismiss();
        }
        // Consent already stored: the rest of the start runs directly.
        if (mDefaultPreferences.getBoolean("consent_dialog_show_key", false)) {
            finishStart();
            return;
        }
        // The tag check stops a second consent dialog, for example when the FragmentManager has
        // restored one after re-creation.
        if (getSupportFragmentManager().findFragmentByTag(TermsPrivacyDialog.class.getName()) == null) {
            new TermsPrivacyDialog().show(getSupportFragmentManager(), TermsPrivacyDialog.class.getName());
        }
    }

    /** The dialog stores consent_dialog_show_key itself. */
    @Override
    public void onAgree() {
        finishStart();
    }

    @Override
    public void onDisagree() {
        // Without consent the activity closes and finishStart never runs.
        finish();
    }

    private void finishStart() {
        // Both showConsentDialog and onAgree can reach this; the flag makes the rest run once, and
        // later intents go through onNewIntent instead.
        if (mInitFinished) {
            return;
        }
        mInitFinished = true;
        // The server's notification messages, now that it has answered.
        mGrowthHackMessageCheckThread = new GrowthHackMessageCheckThread(this);
        mGrowthHackMessageCheckThread.start();
        loadAccount();
        // getIntent is the latest intent because onNewIntent calls setIntent.
        handleLaunchExtras(getIntent());
        // promotion shows at most one guide per call.
        promotion();
    }

    /**
     * Reads the account (users/getdetail) and reconciles premium with it. Without a user id, or
     * when the server does not answer, only the menu and the premium button are refreshed.
     */
    protected void loadAccount() {
        // No user id means no account request; only the menu and sync bar refresh.
        if (CommonUtil.getUserId(this).equals("")) {
            dispMenuPremiumButton();
            return;
        }
        ApiManager.getInstance().getAccount(this, new ApiManager.ResponseCallback<Map<String, Account>>() {
            @Override
            public void onResponse(Call<Map<String, Account>> call, Response<Map<String, Account>> response) {
                // The account is read on the callback thread; the UI work is then handed to post.
                final Account a = response.isSuccessful() && response.body() != null ? response.body().get("json_param") : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Only result_code "0" counts as an account; any other answer refreshes
                        // the menu only.
                        if (a != null && "0".equals(a.result_code)) {
                            checkBilling(a);
                        } else {
                            dispMenuPremiumButton();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispMenuPremiumButton();
                    }
                });
            }
        });
    }

    /**
     * Only stores the account here; menuAction passes it to LoginActivity and the step mail
     * dialog.
     */
    public synchronized void checkBilling(Account account) {
        this.account = account;
    }

    /**
     * Rebuilds the menu list, whose login label and premium entry depend on membership and
     * billing, and refreshes the sync bar.
     */
    public synchronized void dispMenuPremiumButton() {
        setMenuList();
        setSyncProgressLayout();
    }

    /**
     * Opens what a launch intent asks for: a saved record (tracking_id), the campaign list, the
     * support chat, premium, Smart Pass, the portal authorization (daiwa) or a campaign banner;
     * a widget's tracking start with sleep memos first picks the memos.
     */
    protected void handleLaunchExtras(Intent intent) {
        // Each extra is removed once used, so another pass over the same intent does not open it
        // twice.
        if (intent.getBooleanExtra("TrackingStartWithSleepMemoFromWidget", false)) {
            intent.removeExtra("TrackingStartWithSleepMemoFromWidget");
            showSleepMemoSelect();
        }
        // -1 stands for no record id.
        int trackingId = intent.getIntExtra("tracking_id", -1);
        if (trackingId != -1) {
            intent.removeExtra("tracking_id");
            changeRecordTab(trackingId);
        }
        // The rest are exclusive: only the first match in this order opens, and the others stay on
        // the intent; with both "chat" and "premium" present only the chat opens and "premium"
        // remains.
        if (intent.getStringExtra("campaign_list") != null) {
            intent.removeExtra("campaign_list");
            startActivity(new Intent(this, CampaignListWebViewActivity.class));
        } else if (intent.getStringExtra("chat") != null) {
            intent.removeExtra("chat");
            startActivity(new Intent(this, MessageChatActivity.class));
        } else if (intent.getBooleanExtra("premium", false)) {
            intent.removeExtra("premium");
            startActivity(new Intent(this, PremiumIntroductionActivity.class));
        } else if (intent.getBooleanExtra("smartpass", false) || intent.getStringExtra("notification_smartpass") != null) {
            intent.removeExtra("smartpass");
            intent.removeExtra("notification_smartpass");
            startActivity(new Intent(this, SmartPassDescriptionActivity.class));
        } else if (intent.getBooleanExtra("daiwa", false)) {
            intent.removeExtra("daiwa");
            // Only the flag is removed; the realm id extra stays on the intent.
            registPortal(intent.getStringExtra("daiwa_realm_id"));
        } else if (intent.getStringExtra("campaign") != null) {
            // The campaign id is read before the extra is removed.
            CampaignBannerDialogFragment.Companion.showDialog(this, intent.getStringExtra("campaign"));
            intent.removeExtra("campaign");
        }
    }

    /**
     * Registers the portal user (collabcompany/regist); the server's auth_expire_date becomes the
     * portal authorization, and the account is read again.
     */
    private void registPortal(String realmId) {
        // Needs both a realm id and a user id; otherwise nothing is sent.
        if (realmId == null || CommonUtil.getUserId(this).equals("")) {
            return;
        }
        ApiManager.getInstance().registCollabCompany(this, "1", realmId, new ApiManager.ResponseCallback<Map<String, Map<String, Object>>>() {
            @Override
            public void onResponse(Call<Map<String, Map<String, Object>>> call, Response<Map<String, Map<String, Object>>> response) {
                Map<String, Object> param = response.isSuccessful() && response.body() != null ? response.body().get("json_param") : null;
                // Any numeric type is accepted and longValue truncates it, so 12345.0 is stored as
                // 12345; a missing or non-numeric value stores nothing.
                if (param != null && "0".equals(param.get("result_code")) && param.get("auth_expire_date") instanceof Number) {
                    mDefaultPreferences.edit().putLong("preference_auth_expire_date_key", ((Number) param.get("auth_expire_date")).longValue()).apply();
                    // The account is read again on the post path so the UI work follows it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadAccount();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Shows the next first-run guide: step mail, permissions, first alarm, the sound gift (its
     * introduction, then a gift's progress) and the new sounds, then the premium campaign.
     * Returns true when one was shown.
     */
    public boolean promotion() {
        // Before consent no guide shows.
        if (!mInitFinished) {
            return false;
        }
        // Step mail needs the first-time flag unset, a user id and non-empty step mail JSON; true
        // is returned even when the dialog is already open, so the later guides wait.
        if (!mDefaultPreferences.getBoolean("first_step_mail_key", false)
                && !CommonUtil.getUserId(this).equals("")
                && !mDefaultPreferences.getString(JsonLoadManager.JsonFile.STEP_MAIL.getPreferenceName(), "").isEmpty()) {
            if (getSupportFragmentManager().findFragmentByTag(StepMailRegistDialogFragment.class.getName()) == null) {
                new StepMailRegistDialogFragment().show(getSupportFragmentManager(), StepMailRegistDialogFragment.class.getName());
            }
            return true;
        }
        // permissionCheck stores its own shown flag, so this step passes on the next call.
        if (permissionCheck()) {
            return true;
        }
        if (showFirstAlarmSet()) {
            return true;
        }
        // The sound gift introduction comes first, marked by init=true.
        if (!SoundLibraryUtil.Companion.isSoundGiftInitShowed(this)) {
            Bundle args = new Bundle();
            args.putBoolean("init", true);
            showSoundGiftInfo(args);
            return true;
        }
        // A gift on its way or ready to claim: its progress or claim panel, once an activity.
        if (!mSoundGiftShowed && SoundLibraryUtil.Companion.getSoundGiftProgressCount(this) > 0
                && SoundLibraryUtil.Companion.getSoundGiftReceivedCount(this) < SoundLibraryUtil.Companion.readSoundGiftList(this).getList().length) {
            mSoundGiftShowed = true;
            showSoundGiftInfo(null);
            return true;
        }
        // Last step: new sounds, or else the premium campaign.
        return showIntroductionNewSound();
    }

    /**
     * Shows the permission list once, while a required permission is missing. Returns true when
     * it was shown; its positive button continues with showFirstAlarmSet.
     */
    public boolean permissionCheck() {
        // Skipped once shown or when the required permissions are already granted.
        if (mDefaultPreferences.getBoolean("permission_check_showed_key", false)
                || PermissionCheckListFragment.isMustPermmissionAllow(this)) {
            return false;
        }
        // The flag is stored before showing, so the list appears once even if it is dismissed.
        mDefaultPreferences.edit().putBoolean("permission_check_showed_key", true).apply();
        new PermissionCheckListFragment().show(getSupportFragmentManager(), PermissionCheckListFragment.class.getName());
        return true;
    }

    /** Shows the first alarm setup once. Returns true when it was shown. */
    public boolean showFirstAlarmSet() {
        if (mDefaultPreferences.getBoolean("first_alarm_set_showed_key", false)) {
            return false;
        }
        // Stored before showing, so the setup appears once even if it is dismissed.
        mDefaultPreferences.edit().putBoolean("first_alarm_set_showed_key", true).apply();
        new FirstAlarmSetFragment().show(getSupportFragmentManager(), FirstAlarmSetFragment.class.getName());
        return true;
    }

    /** Shows the newly published sounds once after they were announced, else the premium campaign. */
    public boolean showIntroductionNewSound() {
        // Without the flag the new-sound panel is skipped and the campaign is tried.
        if (!mDefaultPreferences.getBoolean("introduction_new_sound_show", false)) {
            return showPresentCampaign();
        }
        Bundle args = new Bundle();
        args.putBoolean("newSounds", true);
        showSoundGiftInfo(args);
        return true;
    }

    /**
     * Added over fragmentRootLayout rather than replacing it and put on the back stack; null
     * arguments select the gift progress panel.
     */
    private void showSoundGiftInfo(Bundle args) {
        Fragment f = new SoundGiftInfoFragment();
        f.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentRootLayout, f, SoundGiftInfoFragment.class.getName())
                .addToBackStack(SoundGiftInfoFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Offers the premium campaign of premium_campaign.json while its window is open, once per
     * activity and until "don't show again" is ticked. Returns true when it was shown.
     */
    public boolean showPresentCampaign() {
        // No campaign once it was shown in this activity, for premium users, or while the
        // application's premiumPrice_H is null.
        if (isShowPremiumCampaignDialog || CommonUtil.isBillingPremium(this)
                || ((BaseApplication) getApplication()).premiumPrice_H == null) {
            return false;
        }
        String json = mDefaultPreferences.getString(JsonLoadManager.JsonFile.PREMIUM_CAMPAIGN.getPreferenceName(), null);
        long registerTime = CommonUtil.getAccountCreateDate(this);
        // A missing or empty campaign JSON, or an account creation date of 0, means no offer.
        if (json == null || json.isEmpty() || registerTime == 0) {
            return false;
        }
        PremiumCampaign.CampaignOffer offer = null;
        try {
            PremiumCampaign campaign = new Gson().fromJson(json, PremiumCampaign.class);
            Date now = new Date(CommonUtil.getCurrentTimeMillisDefaultSystemTime(this));
            PremiumCampaign.CampaignOffer first = campaign.getFirstTime();
            Calendar firstStart = Calendar.getInstance();
            firstStart.setTimeInMillis(registerTime);
            // The first offer's window counts days from registration: startDay 3 and endDay 10
            // open it from 3 to 10 days after registration, with both ends excluded by after and
            // before.
            firstStart.add(Calendar.DAY_OF_YEAR, first.getStartDay());
            Calendar firstEnd = Calendar.getInstance();
            firstEnd.setTimeInMillis(registerTime);
            firstEnd.add(Calendar.DAY_OF_YEAR, first.getEndDay());
            PremiumCampaign.CampaignOffer second = campaign.getSecondTime();
            if (first.isActive() && now.after(firstStart.getTime()) && now.before(firstEnd.getTime())) {
                first.setStartDateDate(firstStart.getTime());
                first.setEndDateDate(firstEnd.getTime());
                offer = first;
            } else if (second != null && second.isActive() && now.after(firstStart.getTime())) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                second.setStartDateDate(format.parse(second.getStartDate()));
                second.setEndDateDate(format.parse(second.getEndDate()));
                if (now.after(second.getStartDateDate()) && now.before(second.getEndDateDate())) {
                    offer = second;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "don't show again" key includes the offer's start time in milliseconds, so each new
        // window asks again.
        if (offer == null || mDefaultPreferences.getBoolean("premium_discount_offer_dialog_show_date_key" + offer.getStartDateDate().getTime(), false)) {
            return false;
        }
        // Set before showing so promotion does not offer it again in this activity.
        isShowPremiumCampaignDialog = true;
        PremiumCampaignFragment.newInstance(offer).show(getSupportFragmentManager(), PremiumCampaignFragment.class.getName());
        return true;
    }

    /** Opens the record tab on the given record. */
    public void changeRecordTab(int trackingId) {
        // Kept until showTab creates the record fragment.
        mRecordArgs = new Bundle();
        mRecordArgs.putInt("tracking_id", trackingId);
        TabLayout.Tab tab = binding.mainTab.getTabAt(TAB_RECORD);
        // Selecting the tab that is already selected fires no onTabSelected, so showTab is called
        // directly to load the record.
        if (tab.isSelected()) {
            showTab(TAB_RECORD);
        } else {
            tab.select();
        }
    }

    private void showTab(int position) {
        Fragment f;
        // Each call creates a new fragment; none is reused.
        if (position == TAB_CALENDAR) {
            f = new ReportTopFragment();
        } else if (position == TAB_RECORD) {
            f = new ReportReocrdFragment();
            // mRecordArgs is null when the tab was picked by hand, and then the fragment gets no
            // arguments.
            f.setArguments(mRecordArgs);
            mRecordArgs = null;
        } else if (position == TAB_SETTINGS) {
            f = new AlarmCommonSettingPreferenceFragment();
        } else {
            f = mAlarmListFragment = new AlarmListFragment();
        }
        if (position != TAB_ALARM) {
            mAlarmListFragment = null;
        }
        // The add button belongs to the alarm tab only.
        binding.alarmAddButton.setVisibility(position == TAB_ALARM ? View.VISIBLE : View.GONE);
        // The class name is the tag onCreate uses to find AlarmListFragment again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tabFragmentLayout, f, f.getClass().getName())
                .commitAllowingStateLoss();
    }

    protected void setMenuButton() {
        binding.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuTogggle();
            }
        });
    }

    public void menuTogggle() {
        if (binding.layoutDrawer.isDrawerOpen(GravityCompat.START)) {
            binding.layoutDrawer.closeDrawer(GravityCompat.START);
        } else {
            binding.layoutDrawer.openDrawer(GravityCompat.START);
        }
    }

    /** The side menu: its last entry stays last (TopActivity inserts before it). */
    protected void setMenuList() {
        // Rebuilt from scratch each call; menuAction matches rows by these same strings.
        mMenuList.clear();
        // Members get the edit label, others the login label; both open LoginActivity.
        mMenuList.add(getString(CommonUtil.isMember(this) ? R.string.login_info_edit : R.string.login_button));
        mMenuList.add(getString(R.string.sound_library_title));
        // The step mail entry appears only when step mail JSON is stored and non-empty.
        if (!mDefaultPreferences.getString(JsonLoadManager.JsonFile.STEP_MAIL.getPreferenceName(), "").isEmpty()) {
            mMenuList.add(getString(R.string.step_mail_regist_button));
        }
        mMenuList.add(getString(R.string.menu_title_permission));
        // The premium entry is hidden for premium users.
        if (!CommonUtil.isBillingPremium(this)) {
            mMenuList.add(getString(R.string.menu_title_premium_update));
        }
        mMenuList.add(getString(R.string.menu_title_info_support));
        mMenuList.add(getString(R.string.menu_title_infomation));
    }

    public List<String> getMenuList() {
        return mMenuList;
    }

    protected void menuAction(String item) {
        // The account is passed only to members; the result returns under REQUEST_LOGIN.
        if (item.equals(getString(R.string.login_info_edit)) || item.equals(getString(R.string.login_button))) {
            Intent intent = new Intent(this, LoginActivity.class);
            if (CommonUtil.isMember(this)) {
                intent.putExtra("account", account);
            }
            startActivityForResult(intent, REQUEST_LOGIN);
        } else if (item.equals(getString(R.string.sound_library_title))) {
            startActivity(new Intent(this, SoundLibraryActivity.class));
        } else if (item.equals(getString(R.string.step_mail_regist_button))) {
            StepMailRegistDialogFragment f = new StepMailRegistDialogFragment();
            Bundle args = new Bundle();
            // Passes whatever mailSettings and account hold at the time of the tap.
            args.putSerializable("mailSettings", mailSettings);
            args.putSerializable("account", account);
            f.setArguments(args);
            f.show(getSupportFragmentManager(), StepMailRegistDialogFragment.class.getName());
        } else if (item.equals(getString(R.string.menu_title_permission))) {
            PermissionCheckListFragment f = new PermissionCheckListFragment();
            Bundle args = new Bundle();
            // "menu" and "top" tell the permission list it was opened from this side menu.
            args.putBoolean("menu", true);
            args.putBoolean("top", true);
            f.setArguments(args);
            f.show(getSupportFragmentManager(), PermissionCheckListFragment.class.getName());
        } else if (item.equals(getString(R.string.menu_title_info_support))) {
            startActivity(new Intent(this, MessageChatActivity.class));
        } else if (item.equals(getString(R.string.menu_title_infomation))) {
            InfomationDialogFragment.showDialog(this);
        }
    }

    /** Shows the sync bar while SyncService runs. */
    protected void setSyncProgressLayout() {
        // Checked each time it is called; onResume calls it on every return.
        binding.syncProgressLayout.setVisibility(CommonUtil.isServiceRunning(this, SyncService.class) ? View.VISIBLE : View.GONE);
    }

    protected void setPublisherAd() {
    }

    protected void pausePublisherAd() {
    }

    public void showLazyOpenAd() {
    }

    /**
     * The crash log of the last run: send it to the bug report server or drop it. Either way the
     * log is deleted.
     */
    public static class ErrorReportDialogFragment extends DialogFragment {

        /**
         * The tag check keeps a second report dialog from stacking.
         */
        public static void showDialog(FragmentActivity activity) {
            if (activity.getSupportFragmentManager().findFragmentByTag(ErrorReportDialogFragment.class.getName()) != null) {
                return;
            }
            new ErrorReportDialogFragment().show(activity.getSupportFragmentManager(), ErrorReportDialogFragment.class.getName());
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The application context is captured so the background work does not hold the
            // activity.
            final Context context = requireActivity().getApplicationContext();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.error_report_title)
                    .setMessage(R.string.error_report_message)
                    .setPositiveButton(R.string.error_report_send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Send and delete run on a new thread in that order, so the log is
                            // deleted only after postBugReport returns.
                            new Thread() {
                                public void run() {
                                    MyUncaughtExceptionHandler.postBugReport(context);
                                    MyUncaughtExceptionHandler.logDelete(context);
                                }
                            }.start();
                        }
                    })
                    .setNegativeButton(R.string.error_report_not_send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining deletes the log without sending it.
                            MyUncaughtExceptionHandler.logDelete(context);
                        }
                    })
                    .create();
        }
    }

    /** The side menu's rows (R.layout.menu_list_item). */
    public static class BaseMenuListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final String[] mText;

        /**
         * The array is kept as given, not copied.
         */
        public BaseMenuListAdapter(Context context, String[] text) {
            mInflater = LayoutInflater.from(context);
            mText = text;
        }

        @Override
        public int getCount() {
            return mText.length;
        }

        @Override
        public Object getItem(int position) {
            return mText[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; otherwise a new one is inflated without attaching it
            // to the parent.
            View view = convertView != null ? convertView : mInflater.inflate(R.layout.menu_list_item, parent, false);
            ((TextView) view.findViewById(R.id.menuTitle)).setText(mText[position]);
            return view;
        }
    }

    /** The microphone permission explanation, as the permission list shows it. */
    public static class RecordPermissionAllowFragment extends PermissionCheckListFragment.RecordPermissionAllowFragment {
    }

    /**
     * The home tab: the alarms (AlarmListLayoutBinding, rows AlarmListItemBinding). A row opens
     * AlarmSettingActivity; its button switches the alarm on or off.
     */
    public static class AlarmListFragment extends Fragment {
        /**
         * Null between onDestroyView and the next onCreateView; setAlarmList checks for that.
         */
        private AlarmListLayoutBinding binding;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            binding = AlarmListLayoutBinding.inflate(inflater, container, false);
            binding.alarmListPull.setLayoutManager(new LinearLayoutManager(getActivity()));
            return binding.getRoot();
        }

        @Override
        public void onResume() {
            super.onResume();
            // The list is reloaded on every resume, so changes made in AlarmSettingActivity show
            // on return.
            setAlarmList();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            binding = null;
        }

        public void setAlarmList() {
            // Does nothing without a view or once detached from the activity.
            if (binding == null || getActivity() == null) {
                return;
            }
            // A new adapter is built from a fresh read of the alarms each time.
            binding.alarmListPull.setAdapter(new AlarmAdapter(SleepAlarmManager.getAlarms(getActivity())));
        }

        private class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.Holder> {
            private final List<Alarm> mAlarms;

            AlarmAdapter(List<Alarm> alarms) {
                mAlarms = alarms;
            }

            class Holder extends RecyclerView.ViewHolder {
                final AlarmListItemBinding item;

                Holder(AlarmListItemBinding item) {
                    super(item.getRoot());
                    this.item = item;
                }
            }

            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new Holder(AlarmListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                final Alarm alarm = mAlarms.get(position);
                // Hour 7 and minute 5 show as "07:05"; Locale.US keeps ASCII digits.
                holder.item.alarmTime.setText(String.format(Locale.US, "%02d:%02d", alarm.getTimeOfHour(), alarm.getTimeOfMinute()));
                holder.item.alarmTitle.setText(alarm.getTitle());
                holder.item.alarmWeek.setText(alarm.m_repeatAtWeek.toString(getActivity()));
                holder.item.alarmSmart.setVisibility(alarm.isSmartAlarm() ? View.VISIBLE : View.GONE);
                // The smart alarm switch and the sort handle are hidden in this list.
                holder.item.smartAlarmOnoff.setVisibility(View.GONE);
                holder.item.sortLayout.setVisibility(View.GONE);
                // The selected state mirrors whether the alarm is active.
                holder.item.alarmActiveButton.setSelected(alarm.isActive());
                holder.item.alarmActiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the alarm's state, starts a settings sync and rebuilds the list so
                        // the rows show the stored state.
                        SleepAlarmManager.enableAlarm(getActivity(), alarm, !alarm.isActive());
                        CommonUtil.startSettingSync(getActivity());
                        setAlarmList();
                    }
                });
                holder.item.alarmListRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtil.oneClickEvent()) return;
                        Intent intent = new Intent(getActivity(), AlarmSettingActivity.class);
                        // The alarm id tells AlarmSettingActivity to edit this alarm rather than
                        // add a new one.
                        intent.putExtra("alarm_id", alarm.getId());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mAlarms.size();
            }
        }
    }
}
