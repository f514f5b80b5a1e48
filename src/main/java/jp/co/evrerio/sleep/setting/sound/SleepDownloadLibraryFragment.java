/*
 * Shows the downloadable sound library for one sound type, and lets the user buy, download, select
 * and delete sounds while keeping download, purchase and playlist state in step. On resume a
 * loader fetches the server list; the billing client then loads product details and past purchases
 * into an Inventory, and setSoundList merges in the downloaded records from SleepDataDatabase,
 * marks playlist, present and purchase flags, inserts ad rows and attaches the adapter. A row tap
 * leads to a buy dialog, a download confirmation, a delete confirmation or a player activity, and
 * both confirmation dialogs call back into this fragment through getTargetFragment.
 * SoundDownloadTask streams the chosen file into the app files directory behind a progress dialog
 * and records it in the database when it succeeds. The sound list, the Inventory and the
 * list_download_complate flag are shared by all of these paths, and a billing-complete broadcast
 * clears the flag so that the list is rebuilt.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.SoundBuyDialogFragment;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.billing.util.Inventory;
import jp.co.evrerio.sleep.setting.SoundResource;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.CommonUtilKt;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SoundUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.AdRate;

/**
 * Implements SoundFragmentReloadInterface so that the host activity can call listReload after the
 * current sound or the playlist changes. mActivity is null when the host is not a
 * SoundResourceActivity, and several branches then fall back to showing only toasts and the delete
 * dialog.
 */
public class SleepDownloadLibraryFragment extends Fragment implements SoundFragmentReloadInterface {

    /**
     * Used both as the size of the read buffer and as the size of each buffered stream in
     * SoundDownloadTask.
     */
    private static final int BUFFERSIZE = 1024;

    private static final String TAG = "DownloadLibraryActivity";

    /**
     * Older external download root. getDownloadLibrary and soundDelete look for each file both
     * under this root and under the files directory, but new downloads are written only to the
     * files directory.
     */
    final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DeepSleepAlarm/";

    private static final String ADFURIKUN_APPID = "YOUR_ADFURIKUN_APP_ID";

    private static final String[] PRIVONIA_APPID_ARRAY =
            {"YOUR_PRIVONIA_APP_ID_1", "YOUR_PRIVONIA_APP_ID_2", "YOUR_PRIVONIA_APP_ID_3", "YOUR_PRIVONIA_APP_ID_4", "YOUR_PRIVONIA_APP_ID_5"};

    private static final String[] PRIVONIA_GMA_APPID_ARRAY =
            {"YOUR_PRIVONIA_GMA_UNIT_ID_1", "YOUR_PRIVONIA_GMA_UNIT_ID_2",
                    "YOUR_PRIVONIA_GMA_UNIT_ID_3", "YOUR_PRIVONIA_GMA_UNIT_ID_4",
                    "YOUR_PRIVONIA_GMA_UNIT_ID_5"};

    private static final String[] FIVE_APPID_ARRAY = {"YOUR_FIVE_SLOT_ID_1", "YOUR_FIVE_SLOT_ID_2", "YOUR_FIVE_SLOT_ID_3", "YOUR_FIVE_SLOT_ID_4",
            "YOUR_FIVE_SLOT_ID_5"};

    /**
     * Each entry becomes one ad row in setSoundList, so no more than five ad rows are inserted,
     * one per entry.
     */
    private static final String[] ADMOB_UNITID_ARRAY =
            {"YOUR_ADMOB_UNIT_ID_1",
                    "YOUR_ADMOB_UNIT_ID_2",
                    "YOUR_ADMOB_UNIT_ID_3",
                    "YOUR_ADMOB_UNIT_ID_4",
                    "YOUR_ADMOB_UNIT_ID_5"};

    /**
     * Holds the server list merged with the downloaded records from the database, plus ad rows
     * whose song ids start with "ad_". It stays null until the loader delivers a result, and
     * several handlers return early while it is null.
     */
    private List<OriginalSoundData> m_download_o_list;

    private ListView m_downloadListView;

    private SleepDownloadLibraryListAdapter adapter;

    /**
     * Read from the "sound_type" argument in onCreate. It picks the storage subfolder, the
     * download URL segment, the pack titles and whether the alarm or the playlist rules apply.
     */
    private OriginalSoundData.SoundType mSoundType;

    private ProgressDialog waitDialog;

    private Handler mHandler;

    /**
     * Holds the most recent task so that onDestroy and the progress dialog's cancel listener can
     * cancel it.
     */
    private SoundDownloadTask downloadTask;

    private File newDownLoadDir;

    private ProgressDialog downloadProgressDialog;

    /**
     * Set only when the host activity is a SoundResourceActivity. The ALARM paths in onCreateView
     * and listReload call it without a null check, so the ALARM type expects that host.
     */
    private SoundResourceActivity mActivity;

    private RadioButton mRandomRadio;

    private AudioManager mAudioManager;

    /**
     * True when the configured ad type for sound downloads is FIVE.
     */
    private boolean isAdRate;

    private BillingClientManager mBillingManager;

    /**
     * Pack product data from the loader. Its flag must be set before the pack banner is shown or
     * the pack id is queried.
     */
    private InitSoundLoader.PackData mPackSku;

    private DialogUtil.ProcessWaitDialog mBillingProgressDialog;

    /**
     * Product details and purchases from billing. billingCheckComplete treats a non-null value as
     * meaning billing data is ready, and the click handler refuses to unlock paid sounds while it
     * is null.
     */
    private Inventory mInventory;

    private boolean mIsPrepardWait;

    private SleepDownloadBroadcastReceiver mReceiver;

    /**
     * The sound that a purchase or a present flow is about to unlock. It is kept in the saved
     * state so that soundPresentBySNS can still find it after the fragment is recreated.
     */
    OriginalSoundData mDownloadTargetSoundData;

    /**
     * Set when a present arrives before the list has loaded; setSoundList then applies the present
     * and opens the download dialog.
     */
    private boolean resumePresent;

    private List<String> mPresentList;

    /**
     * Playlist file paths read from the database. listReload clears and refills this same list, so
     * getDownloadLibrary must have created it first.
     */
    private List<String> mPlayListPathList;

    /**
     * True once setSoundList has built the list. While it is true, late loader results are ignored
     * and onResume only refreshes the check marks.
     */
    private boolean list_download_complate = false;

    /**
     * On recreation, download and delete dialogs left by the previous instance are removed first,
     * because their OK buttons call back through getTargetFragment; a leftover billing progress
     * dialog is dismissed as well.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment)fm.findFragmentByTag(DownloadDialogFragment.class.getName());
            DeleteDialogFragment deleteDialogFragment = (DeleteDialogFragment) fm.findFragmentByTag(DeleteDialogFragment.class.getName());
            if (downloadDialogFragment != null) {
                transaction.remove(downloadDialogFragment);
            }
            if (deleteDialogFragment != null) {
                transaction.remove(deleteDialogFragment);
            }
            transaction.commit();
            DialogUtil.BillingProgressDialogFragment.dissmisDialog(this);
            // Restores the pending unlock target written by onSaveInstanceState; the key must
            // match on both sides.
            mDownloadTargetSoundData = (OriginalSoundData) savedInstanceState.getSerializable("download_target_data");
        }

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // A missing argument falls back to the enum value mapped from 0.
        mSoundType = OriginalSoundData.SoundType.valueOf(getArguments().getInt("sound_type", 0));

        if (getActivity() instanceof SoundResourceActivity) {
            mActivity = (SoundResourceActivity) getActivity();
        }

        // The files-directory folder for this sound type, which is the same base path that
        // SoundDownloadTask writes into.
        newDownLoadDir = new File(getActivity().getFilesDir(), mSoundType.getPath());

        mHandler = new Handler();

        createProgressDialog();

        mLoaderManager = getLoaderManager();

        // Both literals are equal, so this block runs each time. It loads the sound names already
        // granted as presents for this type, and getDownloadLibrary calls contains on that list
        // later, so it must be filled here first.
        if ("GooglePlay".equals("GooglePlay")) {
            GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
            mPresentList = db.getPresentList(mSoundType);
            setBillingProgressDialog();
        }

        // The ad-rate settings are read once per fragment creation, so a change to them shows only
        // after the fragment is created again.
        isAdRate = CommonUtil.getAdRate(getActivity()).network_rate.getAdTypeSoundDownload() == AdRate.AdType.FIVE;
    }

    /**
     * Saves the pending target only when one exists, so a restore without the key leaves
     * mDownloadTargetSoundData null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDownloadTargetSoundData != null) {
            outState.putSerializable("download_target_data", mDownloadTargetSoundData);
        }
    }

    /**
     * Keeps the screen on and shows the activity over the lock screen while a download runs;
     * clearWindowFlag undoes it when the task ends or is cancelled.
     */
    private void setWindowFlag() {
        Window w = getActivity().getWindow();
        getActivity().setTurnScreenOn(true);
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Also clears FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, which setWindowFlag never adds, so any such
     * flag set elsewhere on this window is dropped here too.
     */
    private void clearWindowFlag() {
        Window w = getActivity().getWindow();
        getActivity().setTurnScreenOn(false);
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Loader id 0 is restarted from onResume and from the billing-complete receiver. Its result
     * feeds the billing queries, and every path through onLoadFinished ends in setSoundList.
     */
    LoaderManager.LoaderCallbacks<Long> initLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Long>() {
        @Override
        public Loader<Long> onCreateLoader(int id, Bundle args) {
            InitSoundLoader loader = new InitSoundLoader(getActivity(), mSoundType);
            // forceLoad is called here so the loader starts at once instead of waiting for a
            // content change.
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Long> initLoader, Long data) {
            // Once the list has been built, later deliveries, such as a cached result handed back
            // after a configuration change, are ignored so that the merged list and ad rows are
            // not built twice.
            if (list_download_complate) {
                return;
            }

            InitSoundLoader loader = (InitSoundLoader) initLoader;
            mInventory = loader.getInventory();
            mPackSku = loader.getPackSku();
            m_download_o_list = loader.getSoundList();

            // Any receiver from an earlier load is unregistered first, so a restarted loader does
            // not leave two receivers both reacting to one billing broadcast.
            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
            if (mReceiver != null) {
                getActivity().unregisterReceiver(mReceiver);
            }
            mReceiver = new SleepDownloadBroadcastReceiver();
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            // A null list means the request failed and an empty list means the server returned
            // nothing, and each gets its own message. setSoundList still runs, so downloaded
            // sounds from the database are listed even offline.
            if (m_download_o_list == null || m_download_o_list.size() == 0) {
                ToastUtil.showToast(getActivity(), (m_download_o_list == null) ? R.string.network_error_msg: R.string.dialog_server_error);
                setSoundList();
            } else if ("GooglePlay".equals("GooglePlay")) {
                mBillingManager = BaseApplication.getBillingClientManagerInstance();
                mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
                    @Override
                    public void onResponse(Boolean success) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        // The callback may arrive after the fragment has left the screen; it then
                        // returns without touching the view or the list.
                        if (activity == null || isDetached() || !isVisible()) {
                            return;
                        }
                        if (!success) {
                            activity.post(() -> setSoundList());
                            return;
                        }
                        // Both the stored file name and its extension-swapped form are queried, so
                        // a product registered under either mp3 or mp4 is found. For example,
                        // "rain.mp3" queries "rain.mp3" and "rain.mp4".
                        List<String> skuList = new ArrayList<>();
                        if (mPackSku != null && mPackSku.flag) {
                            skuList.add(mPackSku.sku);
                        }
                        for (OriginalSoundData data : m_download_o_list) {
                            skuList.add(data.getFileName());
                            skuList.add(CommonUtilKt.Companion.changeExtensionMp4AndMp3(data.getFileName()));
                        }
                        if (skuList.size() == 0) {
                            activity.post(() -> setSoundList());
                            return;
                        }
                        mBillingManager.getSkuDetail(skuList, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                                List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();
                                if (getActivity() == null) {
                                    return;
                                }
                                // On success a fresh Inventory replaces the one from the loader,
                                // so only products returned by this query count as known.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    mInventory = new Inventory();
                                    for (ProductDetails skuDetails : skuDetailsList) {
                                        mInventory.addSkuDetails(skuDetails);
                                    }
                                    mBillingManager.getPurchasesList(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                                            // The first product id of each owned purchase is
                                            // written to the "purchase_sound_key" preference,
                                            // replacing the stored set rather than merging with
                                            // it.
                                            Set<String> airplaneModeSet = new HashSet<>();
                                            for (Purchase purchase : purchases) {
                                                airplaneModeSet.add(purchase.getProducts().get(0));
                                                mInventory.addPurchase(purchase);
                                            }
                                            CommonUtil.getDefaultSharedPreferences(getActivity()).edit().putStringSet("purchase_sound_key", airplaneModeSet).apply();

                                            BaseActivity activity = (BaseActivity) getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            // The view work is posted because billing callbacks
                                            // may arrive off the UI thread.
                                            activity.post(() -> {
                                                if (mInventory != null && mPackSku != null && mPackSku.flag) {
                                                    int packTitleId = (mSoundType == OriginalSoundData.SoundType.ALARM) ? R.string.alarm_pack_title : R.string.lull_pack_title;
                                                    ProductDetails packDetails = mInventory.getSkuDetails(mPackSku.sku);
                                                    // The pack banner appears only when the pack product
                                                    // is known and not owned; tapping it goes to
                                                    // startPackPurchase.
                                                    if (packDetails != null && mInventory.getPurchase(mPackSku.sku) == null) {
                                                        View soundPackLayout = getView().findViewById(R.id.soundPackLayout);
                                                        soundPackLayout.setVisibility(View.VISIBLE);
                                                        TextView title = getView().findViewById(R.id.pack_title);
                                                        TextView description = getView().findViewById(R.id.pack_description);
                                                        TextView price = getView().findViewById(R.id.pack_price);
                                                        title.setText(packTitleId);
                                                        description.setText(packDetails.getDescription());
                                                        price.setText(packDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());

                                                        soundPackLayout.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                startPackPurchase();
                                                            }
                                                        });
                                                    }
                                                }

                                                setSoundList();
                                            });

                                        }
                                    });
                                } else {
                                    // Clearing the manager makes download and billingPremium show
                                    // a billing-support error instead of trying to buy.
                                    mBillingManager = null;

                                    ((BaseActivity) getActivity()).post(() -> setSoundList());
                                }
                            }
                        });
                    }
                });
            }

            // The loader is destroyed right after its result is handled, while the billing calls
            // above may still be pending, so the next onResume starts a new load through
            // restartLoader.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LoaderManager.getInstance(activity).destroyLoader(initLoader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<Long> loader) {
        }
    };

    private LoaderManager mLoaderManager;

    /**
     * The receiver is tied to the view's lifetime here, and onLoadFinished registers it again on
     * the next load.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (adapter != null) {
            adapter.destroyNativeAd();
        }
    }

    /**
     * A running download is cancelled only when the fragment itself is destroyed, so it keeps
     * going while just the view is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (downloadTask != null && !downloadTask.isCancelled())
        {
            downloadTask.cancel(true);
        }

        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
            downloadProgressDialog.dismiss();
        }

    }

    /**
     * Shows a confirmation after a pack purchase, with wording chosen by sound type.
     */
    public static class PackPurchasedDialogFragment extends DialogFragment {
        /**
         * Any copy already showing under the same tag is removed first, so only one is shown.
         * commitAllowingStateLoss lets this run even after the state has been saved, at the cost
         * of losing the dialog on recreation.
         */
        public static void showDialog(Fragment fragment,OriginalSoundData.SoundType soundType) {
            // DialogFragmentを作成
            FragmentManager fm = fragment.getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            PackPurchasedDialogFragment downloadDialogFragment = (PackPurchasedDialogFragment)fm.findFragmentByTag(PackPurchasedDialogFragment.class.getName());
            if (downloadDialogFragment != null) {
                transaction.remove(downloadDialogFragment);
            }
            downloadDialogFragment = new PackPurchasedDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("type",soundType);
            downloadDialogFragment.setArguments(bundle);
            transaction.add(downloadDialogFragment, PackPurchasedDialogFragment.class.getName());
            transaction.commitAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            OriginalSoundData.SoundType type = (OriginalSoundData.SoundType) getArguments().getSerializable("type");
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.purchase_complete)
                    .setMessage((type == OriginalSoundData.SoundType.ALARM) ? R.string.alarm_pack_purchased_message : R.string.lull_pack_purchased_message)
                    .setPositiveButton("OK", null).create();
        }
    }

    // ダウンロードの確認ダイアログ（DialogFragment）
    public static class DownloadDialogFragment extends DialogFragment {

        /**
         * The message starts with a confirmation line, "download" for ALARM and "download and add"
         * for other types, and can gain a styled trial notice.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            final FragmentActivity activity = getActivity();
            final OriginalSoundData data = (OriginalSoundData)bundle.getSerializable("sound_data");
            TextAppearanceSpan span = new TextAppearanceSpan(activity, R.style.TrialDownloadSoundTextAppearance);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getString((data.getType() == OriginalSoundData.SoundType.ALARM) ? R.string.confirm_sound_download : R.string.confirm_sound_download_and_add));
            boolean currentAppIsJapanese = Locale.JAPAN.getLanguage().equals(getResources().getConfiguration().getLocales().get(0).getLanguage());
            // The trial notice is added only for a sound that is not purchased and not a present,
            // and whose trial sound exists with state 0; the span covers only the appended text.
            if ("GooglePlay".equals("GooglePlay") && !data.isPurchased() && !data.isPresent() && data.getTrialSound() != null && data.getTrialSound().state == 0) {
                int spanStartIndex = builder.length();
                builder.append("\n\n" + getString((data.getType() == OriginalSoundData.SoundType.ALARM) ? R.string.confirm_trial_download_alarm_sound : R.string.confirm_trial_download_lull_sound));
                builder.setSpan(span, spanStartIndex, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // AlertDialogを作成
            return new AlertDialog.Builder(getActivity())
                    .setTitle(data.getSongName())
                    .setMessage(builder)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Returns without acting once the dialog is detached. External storage is
                        // checked before the download starts, and the target fragment must be this
                        // class or the cast fails.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (isDetached()) {
                                return;
                            }
                            if (!CommonUtil.canUseExternalStorage()) {
                                DialogUtil.showDownloadLibraryNotFundStorageErrorDialog(activity);
                                return;
                            }

                            ((SleepDownloadLibraryFragment)getTargetFragment()).startDownloadTask(data);
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();

        }
    }

    // 削除の確認ダイアログ（DialogFragment）
    public static class DeleteDialogFragment extends DialogFragment {

        /**
         * Delete confirmation; OK checks storage and then calls soundDelete on the target fragment
         * set by showDeleteDialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            final OriginalSoundData data = (OriginalSoundData) getArguments().getSerializable("sound_data");

            // AlertDialogを作成
            return new AlertDialog.Builder(getActivity())
                    .setTitle(data.getSongName())
                    .setMessage(R.string.confirm_sound_delete)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (isDetached()) {
                                return;
                            }
                            if (!CommonUtil.canUseExternalStorage()) {
                                DialogUtil.showDownloadLibraryNotFundStorageErrorDialog(activity);
                                return;
                            }
                            ((SleepDownloadLibraryFragment)getTargetFragment()).soundDelete(data);
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
    }

    // 音声のダウンロードタスク（AsyncTask）
    private class SoundDownloadTask extends AsyncTask<String, Integer, Boolean> {

        private static final String TAG = "DownloadTask";

        /**
         * The sound being downloaded; it is also written to the database and, for ALARM, selected
         * on success.
         */
        private OriginalSoundData mData;

        private String mDownloadFileDirectoryPath;

        private SleepDataDatabase mDb;

        /**
         * Shared with onCancelled, which runs on the UI thread and disconnects it to stop a
         * blocked read; both sides use the task's own lock to set it up or tear it down.
         */
        private HttpURLConnection urlConnection;

        /**
         * The absolute path of the written file. onPostExecute uses it as the playlist entry and
         * as the ALARM resource path.
         */
        private String mFullName;

        /**
         * The database is opened at construction and closed in onPostExecute only after a
         * successful result.
         */
        public SoundDownloadTask(OriginalSoundData data) {
            mData = data;
            mDownloadFileDirectoryPath = DOWNLOAD_FILE_PATH;
            mDb = new SleepDataDatabase(getActivity());
        }

        /**
         * The progress dialog starts indeterminate and turns determinate on the first progress
         * update.
         */
        @Override
        protected void onPreExecute() {
            downloadProgressDialog.setTitle(mData.getSongName());
            downloadProgressDialog.setProgress(0);
            downloadProgressDialog.setIndeterminate(true);
            downloadProgressDialog.show();
            setWindowFlag();
        }

        /**
         * Returns true only when the whole body was written and the streams closed without error.
         * A partial file is deleted on cancellation, on an exception and on a close failure.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            File tmpSoundFile = null;

            try {
                urlConnection = null;

                // Holding the lock while the connection is opened means onCancelled cannot
                // disconnect a half-set-up connection, and the cancel check inside it skips
                // connecting when cancel came first.
                synchronized (this) {
                    if (isCancelled()) {
                        return false;
                    }
                    String apiUrl = getContext().getResources().getString(R.string.api_url);
                    // The URL is the api_url resource followed by "alarm/" for ALARM or "sound/"
                    // for other types, then the file name.
                    String downUrl = apiUrl
                            + (mData.getType() == OriginalSoundData.SoundType.ALARM ? "alarm/" : "sound/")
                            + mData.getFileName();
                    URL downloadUrl;
                    downloadUrl = new URL(downUrl);
                    urlConnection = (HttpURLConnection) downloadUrl.openConnection();
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setUseCaches(false);
                    urlConnection.connect();
                }

                if (isCancelled()) {
                    return false;
                }

                // Statuses of 400 and above count as failure; redirects and other statuses under
                // 400 go on to the read.
                int httpStatusCode = urlConnection.getResponseCode();
                if (httpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    Log.e(TAG, "error " + urlConnection.getResponseCode());
                    return false;
                }

                // The target folder is created if needed and any existing file of the same name is
                // overwritten, since the stream opens with append set to false.
                File basePath = new File(getActivity().getFilesDir(),mData.getType().getPath());

                CommonUtil.checkDirectory(basePath.getAbsolutePath());

                tmpSoundFile = new File(basePath, mData.getFileName());

                mFullName = tmpSoundFile.getAbsolutePath();
                // When the server sends no length, getContentLength returns -1. The space check
                // below then passes and no progress is published, so the dialog stays
                // indeterminate. With a length of 1,024,000, reading 512,000 bytes publishes 50.
                long contentLength = urlConnection.getContentLength();

                // An unknown length of -1 always passes this check, so the download then goes
                // ahead without any size limit.
                long avaiableSize = CommonUtil.getExteranlStorageAvailableSize();
                if (avaiableSize < contentLength) {
                    return false;
                }

                // The two streams are closed in the finally block, output first so that its flush
                // happens before the connection is dropped.
                inputStream = new BufferedInputStream(urlConnection.getInputStream(), BUFFERSIZE);
                outputStream = new BufferedOutputStream(new FileOutputStream(tmpSoundFile, false), BUFFERSIZE);
                byte data[] = new byte[BUFFERSIZE];

                int count;
                float percentage;
                int total = 0;
                // Cancellation is checked before each chunk is written, so at most one more chunk
                // lands before the partial file is deleted.
                while ((count = inputStream.read(data)) != -1) {
                    if (isCancelled()) {
                        if (tmpSoundFile.exists()) {
                            tmpSoundFile.delete();
                        }
                        return false;
                    }
                    total += count;
                    percentage = ((float) total / contentLength * 100);
                    if (contentLength > 0) {
                        publishProgress((int) percentage);
                    }
                    outputStream.write(data, 0, count);
                }

                if (isCancelled()) {
                    if (tmpSoundFile.exists()) {
                        tmpSoundFile.delete();
                    }
                    return false;
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, e.getClass().getName() + " message: " + e.getMessage());
                if (tmpSoundFile != null && tmpSoundFile.exists()) {
                    tmpSoundFile.delete();
                }
                return false;
            } finally {
                // The same lock as the setup guards the teardown, so it cannot run alongside
                // onCancelled's disconnect.
                try {
                    synchronized (this) {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                            urlConnection = null;
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getClass().getName() + " message: " + e.getMessage());
                    if (tmpSoundFile != null && tmpSoundFile.exists()) {
                        tmpSoundFile.delete();
                    }
                    // A return inside finally replaces any earlier return value, so a flush or
                    // close failure turns a finished download into a failure and deletes the file.
                    return false;
                }
            }
        }

        /**
         * Each value is a percentage from 0 to 100, which matches the dialog maximum set in
         * createProgressDialog.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            downloadProgressDialog.setIndeterminate(false);
            downloadProgressDialog.setProgress(values[0]);
        }

        /**
         * The database record is written before the detached and missing-activity checks, so a
         * completed download is recorded even when the screen is gone. SLEEP_INC sounds are also
         * added to the playlist once, and only when a SoundResourceActivity hosts this fragment.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                synchronized (SleepDataDatabase.lock_obj) {
                    mDb.insertDownloadSound(mData);
                    if (mActivity != null && (mSoundType == OriginalSoundData.SoundType.SLEEP_INC) && (!mDb.isAddPlayList(mFullName))) {
                        mDb.insertPlayList(mFullName);
                    }
                    mDb.close();
                }
            }

            // The UI part below needs a live activity; without one the window flags and the dialog
            // are left as they are.
            if (isCancelled()) {
                return;
            }

            if (isDetached()) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            clearWindowFlag();

            if (downloadProgressDialog.isShowing()) {
                downloadProgressDialog.dismiss();
            }
            // Without a SoundResourceActivity only the list and a toast change. For ALARM the new
            // file becomes the selected resource; for other types it is marked checked, matching
            // the playlist entry added above.
            if (result) {
                mData.setDownload(true);
                if (mActivity == null) {
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast(getActivity(), R.string.you_have_downloaded);
                } else {
                    if (mSoundType == OriginalSoundData.SoundType.ALARM) {
                        SoundResource soundResource = new SoundResource(mData.getSongName(),
                                SoundResource.SoundResouceType.ORIGINAL,
                                mFullName,
                                mData.getDescription(),
                                null);
                        mActivity.selectResource(soundResource, true);
                        listReload();
                        ToastUtil.showToast(getActivity(), R.string.you_have_downloaded);
                    } else {
                        mData.setChecked(true);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showToast(getActivity(), mData.getSongName() + getString(R.string.play_list_item_add_complete));
                    }
                }
            } else {
                ToastUtil.showToast(getActivity(), R.string.dialog_download_library_error_msg2);
            }

        }

        /**
         * Runs instead of onPostExecute after cancel, so no database record is written for a
         * cancelled task.
         */
        @Override
        protected void onCancelled() {
            if (getActivity() != null) {
                clearWindowFlag();
            }

            // Disconnecting here unblocks a read in doInBackground, which then fails into its
            // catch and deletes the partial file.
            synchronized (this) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }
            if (downloadProgressDialog.isShowing()) {
                downloadProgressDialog.dismiss();
            }
        }
    }

    /**
     * Item clicks, long clicks and the ALARM random row are wired here. If the list was already
     * built, the existing adapter is attached again so the rows reappear without reloading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sound_res_list, container, false);
        TextView text = view.findViewById(R.id.sound_type_text);
        text.setText(R.string.sound_res_label_download);
        m_downloadListView = view.findViewById(R.id.sound_list);
        m_downloadListView.setScrollingCacheEnabled(false);
        m_downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OriginalSoundData item = (OriginalSoundData) parent.getItemAtPosition(position);

                // Rows whose song id starts with these prefixes are ad slots, and taps on them are
                // ignored.
                if (item.getSongId().startsWith("five_") || item.getSongId().startsWith("gam_") || item.getSongId().startsWith("ad_")) {
                    return;
                }

                // どこからも呼ばれない場合（SoundResourceActivityがnullの場合）はリストの選択をしない
                if (item.isDownload()) {
                    // Without a SoundResourceActivity a downloaded sound cannot be selected, so a
                    // tap offers deletion instead.
                    if (mActivity == null) {
                        showDeleteDialog(item);
                        return;
                    }
                    if (!CommonUtil.canUseExternalStorage()) {
                        DialogUtil.showDownloadLibraryNotFundStorageErrorDialog(getActivity());
                        return;
                    }

                    if ("GooglePlay".equals("GooglePlay")) {
                        // A downloaded sound stays locked when the user has no premium or
                        // smart-pass access, does not own the pack, and the sound is paid, neither
                        // a present nor purchased, and has no trial with state 0. A locked tap
                        // needs the Inventory and then goes to download, which opens the buy
                        // dialog.
                        if (!CommonUtil.isBillingPremium(getContext()) && (!item.isPresent() && item.isPaid() && !item.isPurchased()) && (item.getTrialSound() == null || item.getTrialSound().state != 0) && !CommonUtil.isSmartPass(getActivity()) && getPackPurchase() == null) {
                            if (mInventory == null) {
                                String dialogTag = DialogUtil.SimpleDialogFragment.class.getName()+".SOUND_BILLING_CHECK_ERROR1";
                                DialogUtil.showErrorSimpleFragmentDialog(getActivity(), dialogTag, R.string.billing_not_check_title, R.string.billing_not_check_message);
                                return;
                            }
                            download(item);
                            return;
                        }
                    }

                    // The playable path comes from getStorageDirectoryPath, and the trial data is
                    // attached so the selected resource knows it is a trial.
                    SoundResource soundResource = new SoundResource(item.getSongName(),
                            SoundResource.SoundResouceType.ORIGINAL,
                            CommonUtilKt.Companion.getStorageDirectoryPath(mActivity,item),
                            item.getDescription(),
                            null);

                    soundResource.setTrialSound(item.getTrialSound());

                    mActivity.selectResource(soundResource, true);

                    if (mSoundType == OriginalSoundData.SoundType.ALARM) {
                        listReload();
                    }

                } else {
                    // A sound that is not downloaded opens MusicPlayerActivity with the sound and
                    // the current and default volumes; with no SoundResourceActivity the tap does
                    // nothing.
                    if (mActivity != null) {
                        Intent intent = new Intent(mActivity, MusicPlayerActivity.class);
                        intent.putExtra("sound", item);
                        intent.putExtra("sound_vol", SoundUtil.getStreamMusicVolum(mActivity, mAudioManager));
                        intent.putExtra("default_sound_vol", mActivity.getDefualt_vol());
                        startActivity(intent);
                    }
                }

            }
        });

        // Returns true only for downloaded rows, so the long click is consumed there and passed on
        // for all others.
        m_downloadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                OriginalSoundData item = (OriginalSoundData) parent.getItemAtPosition(position);
                if (item.isDownload()) {
                    showDeleteDialog(item);
                    return true;
                }
                return false;
            }
        });

        // The random row appears only for ALARM, and its radio is checked when the current
        // resource path is "random:".
        if (mSoundType == OriginalSoundData.SoundType.ALARM) {
            View rLayout = view.findViewById(R.id.randomLayout);
            rLayout.setVisibility(View.VISIBLE);
            mRandomRadio = (RadioButton) view.findViewById(R.id.randomRadio);
            if (mActivity.getCurResPath().equals("random:")) {
                mRandomRadio.setChecked(true);
            }
            rLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_download_o_list == null) {
                        return;
                    }

                    // Random is allowed only when at least one downloaded sound has no trial. For
                    // example, with two rows, one not downloaded and one downloaded without a
                    // trial, the loop stops at index 1, which is less than imax of 2, so random is
                    // selected.
                    int i;
                    int imax = m_download_o_list.size();
                    for (i = 0; i < imax; i++) {
                        OriginalSoundData item = m_download_o_list.get(i);
                        if (item.isDownload() && (item.getTrialSound() == null)) {
                            break;
                        }
                    }

                    if (i == imax) {
                        return;
                    }

                    SoundResource soundResource = new SoundResource(getString(R.string.sound_random_title),
                            SoundResource.SoundResouceType.ORIGINAL,
                            "random:",
                            getString(R.string.sound_random_description),
                            null);

                    mActivity.selectResource(soundResource, true);

                    if (mSoundType == OriginalSoundData.SoundType.ALARM) {
                        listReload();
                    }
                }
            });
        }

        // 読み込み済みの一覧があればアダプタを再設定
        if (list_download_complate) {
            m_downloadListView.setAdapter(adapter);
        }

        return view;
    }

    /**
     * Returns null until both the Inventory and the pack data are loaded, which makes callers
     * treat the pack as not owned.
     */
    public Purchase getPackPurchase() {
        if (mInventory == null || mPackSku == null) {
            return null;
        }
        return mInventory.getPurchase(mPackSku.sku);
    }

    /**
     * Runs the same lock test as the item click. A locked sound opens the buy dialog once the
     * billing client is ready, and any other sound goes straight to the download confirmation.
     */
    public void download(OriginalSoundData data) {
        if ("GooglePlay".equals("GooglePlay")) {
            if (!CommonUtil.isBillingPremium(getContext()) && getPackPurchase() == null && data.isPaid() && !data.isPurchased() && !data.isPresent() && (data.getTrialSound() == null || data.getTrialSound().state != 0) && !CommonUtil.isSmartPass(getContext())) {
                if (mBillingManager == null || mInventory == null) {
                    DialogUtil.showBillingSupportErrorDialog(getActivity());
                    return;
                }
                // The target is remembered before the buy dialog opens, so a present granted
                // through onActivityResult can still unlock this sound.
                mDownloadTargetSoundData = data;
                mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
                    @Override
                    public void onResponse(Boolean success) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The dialog is shown only if the fragment is still attached, visible and
                        // the client prepared; otherwise the billing-support error is shown.
                        activity.post(() -> {
                            if (!isDetached() && isVisible() && success) {
                                DialogFragment fragment = new SoundBuyDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("sound", data);
                                fragment.setArguments(bundle);
                                fragment.showNow(getChildFragmentManager(), SoundBuyDialogFragment.class.getName());
                            } else {
                                DialogUtil.showBillingSupportErrorDialog(activity);
                            }
                        });
                    }
                });
                return;
            }
        }
        showDownloadDialog(data);
    }

    /**
     * Starts the premium purchase and passes the result on to the caller, then refreshes the rows
     * so that unlocked sounds redraw. The one-argument callback forwards with a null purchase.
     */
    public void billingPremium(BillingClientManager.IParchaseResponse response) {
        if (mBillingManager == null || mInventory == null) {
            DialogUtil.showBillingSupportErrorDialog(getActivity());
            return;
        }
        mBillingManager.billingPremium(getActivity(), new BillingClientManager.IParchaseResponse() {
            @Override
            public void onResponse(int resultCode) {
                onResponse(resultCode, null);
            }

            @Override
            public void onResponse(int resultCode, Purchase purchase) {
                response.onResponse(resultCode, purchase);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseSound(int resultCode, List<Purchase> purchases) {

            }
        });
    }

    /**
     * Buys a single sound. It requires a loaded Inventory and a billing manager, and shows a
     * non-cancelable wait dialog until billing replies.
     */
    public void startPurchase(OriginalSoundData data) {
        if (!billingCheckComplete()) {
            DialogUtil.showBillingStartErrorDialog(getActivity());
            return;
        }

        if (mBillingManager == null) {
            DialogUtil.showBillingSupportErrorDialog(getActivity());
            return;
        }

        mBillingProgressDialog.show();

        mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
            @Override
            public void onResponse(Boolean success) {
                if (mBillingManager == null) {
                    return;
                }
                if (!success) {
                    mBillingProgressDialog.dismiss();
                    ToastUtil.showToast(getActivity(),R.string.billing_faild_message);
                    return;
                }

                // The product is looked up by the stored file name and then by its
                // extension-swapped form, matching how the ids were queried in onLoadFinished.
                ProductDetails soundProduct = mInventory.getSkuDetails(data.getFileName());
                if (soundProduct == null) {
                    soundProduct = mInventory.getSkuDetails(CommonUtilKt.Companion.changeExtensionMp4AndMp3(data.getFileName()));
                }
                if (soundProduct != null) {
                    mBillingManager.billingSound(getActivity(), new BillingClientManager.IParchaseResponse() {
                        @Override
                        public void onResponse(int resultCode) {
                            onResponse(resultCode, null);
                        }

                        @Override
                        public void onResponse(int resultCode, Purchase purchase) {
                            mBillingProgressDialog.dismiss();
                            if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                DialogUtil.showErrorSimpleFragmentDialog(getActivity(),"billing_error", 0,R.string.purchases_cancel);
                            } else {
                                ToastUtil.showToast(getActivity(),R.string.billing_faild_message);
                            }
                        }

                        @Override
                        public void onResponseSound(int resultCode, List<Purchase> purchases) {
                            mBillingProgressDialog.dismiss();
                            // Success needs an OK code, a non-empty list and a first purchase in
                            // the PURCHASED state; every other case ends with a cancel dialog or a
                            // failure toast.
                            if (resultCode == BillingClient.BillingResponseCode.OK && purchases != null) {

                                if (purchases.size() == 0) {
                                    ToastUtil.showToast(getActivity(), R.string.billing_faild_message);
                                    return;
                                }

                                Purchase purchase = purchases.get(0);
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    ToastUtil.showToast(getActivity(), R.string.billing_faild_message);
                                    return;
                                }

                                Log.d(TAG, "Purchase successful.");

                                // A purchase already in the Inventory is not applied a second
                                // time.
                                if (mInventory.hasPurchase(purchase.getProducts().get(0))) {
                                    return;
                                }
                                mInventory.addPurchase(purchase);
                                // A pack purchase hides the pack banner and removes this type's
                                // trial sounds from GrowthHackDatabase.
                                if (mPackSku != null && purchase.getProducts().get(0).equals(mPackSku.sku)) {
                                    View v = getView().findViewById(R.id.soundPackLayout);
                                    v.setVisibility(View.GONE);
                                    GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
                                    db.deleteTrialSound(mSoundType);
                                } else {
                                    // The set returned by getStringSet must not be modified in
                                    // place, so a copy is made before adding the new id and saving
                                    // it.
                                    Set<String> set = CommonUtil.getDefaultSharedPreferences(getActivity()).getStringSet("purchase_sound_key", null);
                                    if (set != null) {
                                        set = new HashSet<>(set);
                                    } else {
                                        set = new HashSet<>();
                                    }
                                    set.add(purchase.getProducts().get(0));
                                    CommonUtil.getDefaultSharedPreferences(getActivity()).edit().putStringSet("purchase_sound_key", set).apply();
                                    // The list item is matched on file name without extension,
                                    // since the product id may carry the other extension; only the
                                    // first match is marked, and it is offered for download if it
                                    // is not downloaded yet.
                                    for (OriginalSoundData faildData : m_download_o_list) {
                                        if (CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(faildData.getFileName(), purchase.getProducts().get(0))) {
                                            faildData.setPurchased(true);
                                            // 購入済み
                                            FragmentActivity activity = getActivity();
                                            if (activity != null) {
                                                GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
                                            }

                                            if (faildData.isDownload() == false) {
                                                showDownloadDialog(faildData);
                                            } else {
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                getActivity();
                            } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "billing_error", 0, R.string.purchases_cancel);
                            } else {
                                ToastUtil.showToast(getActivity(),R.string.billing_faild_message);
                            }
                        }
                    }, soundProduct);
                }
            }
        });
    }

    /**
     * Only checks that billing data is loaded, showing the billing-start error dialog when it is
     * not.
     */
    private void startPackPurchase() {
        if (!billingCheckComplete()) {
            DialogUtil.showBillingStartErrorDialog(getActivity());
            return;
        }
    }

    /**
     * Built once in onCreate and reused by startPurchase; it cannot be cancelled, so it closes
     * only through dismiss.
     */
    private void setBillingProgressDialog() {
        mBillingProgressDialog = new DialogUtil.ProcessWaitDialog(getActivity(), true);
        mBillingProgressDialog.setCancelable(false);
    }

    private boolean billingCheckComplete() {
        return (mInventory != null);
    }

    /**
     * Request codes 102 and 103 both grant the present, and only with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 102:
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    soundPresentBySNS();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records today's date as the present date and grants the pending target as a present. If the
     * list has not loaded yet, the rest is deferred to setSoundList through resumePresent.
     */
    private void soundPresentBySNS() {
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(getActivity());

        // The stored value is local midnight of the current day; for example, any time on one day
        // stores that day's 00:00:00.000 in milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // commit writes synchronously, so the date is saved before the present is recorded.
        pref.edit().putLong("sns_present_date_key", cal.getTimeInMillis()).commit();

        if (mDownloadTargetSoundData != null) {
            GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
            db.insertPresent(mDownloadTargetSoundData.getFileName(), mDownloadTargetSoundData.getType());

            if (m_download_o_list == null) {
                resumePresent = true;
                return;
            }

            for (OriginalSoundData data : m_download_o_list) {
                if (data.getFileName().equals(mDownloadTargetSoundData.getFileName())) {
                    data.setPresent(true);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (data.isDownload() == false) {
                        showDownloadDialog(data);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Checks storage on each resume. If storage is available and the list is not built, it shows a
     * progress dialog and reloads; once built, it only refreshes check marks and the pack banner.
     */
    @Override
    public void onResume() {
        super.onResume();

        // When storage is missing, the loader is stopped, the built flag is cleared and an empty
        // adapter is shown, so the next resume with storage loads everything again.
        if (!CommonUtil.canUseExternalStorage()) {
            getLoaderManager().destroyLoader(0);
            list_download_complate = false;
            adapter = new SleepDownloadLibraryListAdapter(getActivity(), this, new ArrayList<OriginalSoundData>(), mSoundType);
            m_downloadListView.setAdapter(adapter);
            DialogUtil.showDownloadLibraryNotFundStorageErrorDialog(getActivity());
            getView().findViewById(R.id.randomLayout).setVisibility(View.GONE);
            return;
        }

        if (!list_download_complate) {
            DialogUtil.BillingProgressDialogFragment.showDialog(this, getString(R.string.progress_dialog_message));
            mLoaderManager.restartLoader(0, null, initLoaderCallbacks);
        } else {
            if (mActivity != null) {
                listReload();
            }
        }

        if (mSoundType == OriginalSoundData.SoundType.ALARM) {
            getView().findViewById(R.id.randomLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 取得した曲一覧に広告枠を挟んでリストに設定
    private void setSoundList() {
        // The flag is set before the activity check, so a late loader result is ignored even when
        // the activity is already gone.
        list_download_complate = true;
        if (getActivity() == null) {
            return;
        }

        getDownloadLibrary();

        // Ad rows are added only when billing is off. The loop starts at index 4 and steps by 9
        // against the growing list; with 20 sounds, ads go in at 4 and 13, and index 22 stops the
        // loop because the list has only 22 items.
        if (!((BaseApplication) getActivity().getApplication()).isBilling()) {
            int count = m_download_o_list.size();
            int j = 0;
            for (int i = 4; i < m_download_o_list.size(); i = i + 9) {
                if (j >= ADMOB_UNITID_ARRAY.length) {
                    break;
                }
                OriginalSoundData item = new OriginalSoundData();
                item.setSongId("ad_" + ADMOB_UNITID_ARRAY[j]);
                item.setType(mSoundType);
                item.setFileName("");
                item.setDescription("");
                item.setSongName("");
                m_download_o_list.add(i, item);
                j++;
            }
        }
        adapter = new SleepDownloadLibraryListAdapter(getActivity(), this, m_download_o_list, mSoundType);
        m_downloadListView.setAdapter(adapter);

        // Finishes a present that arrived before the list existed by marking the sound, offering
        // its download and then clearing the target.
        if (resumePresent && mDownloadTargetSoundData != null) {
            resumePresent = false;
            for (OriginalSoundData data : m_download_o_list) {
                if (data.getFileName().equals(mDownloadTargetSoundData.getFileName())) {
                    data.setPresent(true);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (data.isDownload() == false) {
                        showDownloadDialog(data);
                    }
                    break;
                }
            }
            mDownloadTargetSoundData = null;
        }
        // The loading dialog is dismissed in a posted runnable, and only when a
        // SoundResourceActivity hosts this fragment.
        if (mActivity != null) {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.BillingProgressDialogFragment.dissmisDialog(SleepDownloadLibraryFragment.this);
                }
            });
        }
    }

    // Dialogの作成
    private void createProgressDialog() {
        // waitDialog uses a spinner. downloadProgressDialog is a horizontal bar from 0 to 100, and
        // SoundDownloadTask reuses it for each download.
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setTitle(R.string.wait_library_dialog_title);
        waitDialog.setMessage(getResources().getString(R.string.wait_library_dialog_msg));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        downloadProgressDialog = new ProgressDialog(getActivity());
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setMessage(getString(R.string.download_sound_dialog_msg));
        downloadProgressDialog.setMax(100);
        downloadProgressDialog.setCancelable(true);
        // Cancelling the dialog cancels the task, which runs onCancelled instead of onPostExecute,
        // and a long toast confirms it.
        downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                Toast.makeText(getActivity(), R.string.you_have_canceled,
                        Toast.LENGTH_LONG).show(); // ダウンロードをキャンセルしたことを表示
            }
        });

    }

    // DBから現在ダウンロードに表示している（ダウンロード済み）曲一覧を取得
    private boolean getDownloadLibrary() {

        // Merges the downloaded records from SleepDataDatabase into the server list and sets the
        // checked, present and purchased flags. It returns false when there was no server list and
        // a new empty list was made.
        List<OriginalSoundData> dowloaded_o_list;
        synchronized (SleepDataDatabase.lock_obj) { // ロック
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            dowloaded_o_list = db.getDownloadSoundDataList(mSoundType);
            mPlayListPathList = db.getPlayList();
            db.close();
        }

        boolean isComplete = true;
        if (m_download_o_list == null) {
            m_download_o_list = new ArrayList<OriginalSoundData>();
            isComplete = false;
        }
        // The list is wrapped so that single list operations are synchronized; iteration in this
        // class still happens without holding its lock.
        m_download_o_list = Collections.synchronizedList(m_download_o_list);
        File basePath = new File(getActivity().getFilesDir(), mSoundType.getPath());

        // Records whose file exists in neither location are skipped. A record matching a server
        // item by song id marks that item downloaded; otherwise it is appended, so it can show
        // even with no server list.
        for (OriginalSoundData data : dowloaded_o_list) {
            String fileName = data.getFileName();
            File file = new File(DOWNLOAD_FILE_PATH + data.getType().getPath(), fileName);
            File filesFile = new File(basePath, fileName);
            if (file.exists() || filesFile.exists()) {
                int i;
                for (i = 0; i < m_download_o_list.size(); i++) {
                    OriginalSoundData item = m_download_o_list.get(i);
                    if (data.getSongId().equals(item.getSongId())) {
                        // 既に追加されている場合
                        item.setDownload(true);
                        break;
                    }
                }
                if (i == m_download_o_list.size()) {
                    // 追加されていない場合
                    data.setDownload(true);
                    m_download_o_list.add(data);
                }
            }
        }

        for (OriginalSoundData data : m_download_o_list) {

            // For non-ALARM types an item is checked when either of its possible paths matches a
            // playlist entry, ignoring the extension.
            if (mSoundType != OriginalSoundData.SoundType.ALARM) {
                int i;
                for (i = 0; i < mPlayListPathList.size(); i++) {
                    String playListPath = mPlayListPathList.get(i);
                    if (CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(DOWNLOAD_FILE_PATH + data.getType().getPath() + data.getFileName(), playListPath)
                    || (CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(new File(basePath, data.getFileName()).getAbsolutePath(), playListPath ))) {
                        data.setChecked(true);
                        break;
                    }
                }
            } else {
                // For ALARM, only the item whose path matches the current resource path, ignoring
                // the extension, is checked.
                if (CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(DOWNLOAD_FILE_PATH + data.getType().getPath() + data.getFileName(), mActivity.getCurResPath())
                || CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(new File(basePath, data.getFileName()).getAbsolutePath(), mActivity.getCurResPath())) {
                    data.setChecked(true);
                }
            }

            if ("GooglePlay".equals("GooglePlay")) {
                GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
                if (mPresentList.contains(data.getFileName()) || mPresentList.contains(CommonUtilKt.Companion.changeExtensionMp4AndMp3(data.getFileName()))) {
                    data.setPresent(true);
                }

                // Purchases are matched on both the file name and its extension-swapped form, just
                // as the product ids were queried.
                if (mInventory != null && (mInventory.getPurchase(data.getFileName()) != null || mInventory.getPurchase(CommonUtilKt.Companion.changeExtensionMp4AndMp3(data.getFileName())) != null)) {
                    data.setPurchased(true);
                }
            }
        }

        return isComplete;
    }

    // サウンドダウンロード開始
    public void startDownloadTask(OriginalSoundData data) {
        // A new task is made for each download; AsyncTask.execute runs it on the default serial
        // executor.
        downloadTask = new SoundDownloadTask(data);
        downloadTask.execute();
    }

    // ダウンロードの確認ダイアログ表示
    public void showDownloadDialog(final OriginalSoundData data) {
        // The transaction is posted to the UI thread so that it can be called from billing
        // callbacks. An older dialog under the same tag is replaced, and the target fragment set
        // here is what the OK button calls.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.post(new Runnable() {

            @Override
            public void run() {
                // DialogFragmentを作成
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment)fm.findFragmentByTag(DownloadDialogFragment.class.getName());
                if (downloadDialogFragment != null) {
                    transaction.remove(downloadDialogFragment);
                }
                downloadDialogFragment = new DownloadDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("sound_data", data);
                downloadDialogFragment.setArguments(bundle);
                downloadDialogFragment.setTargetFragment(SleepDownloadLibraryFragment.this, 0);
                transaction.add(downloadDialogFragment, DownloadDialogFragment.class.getName());
                transaction.commitAllowingStateLoss();
            }
        });
    }

    // 音声削除
    public void soundDelete(OriginalSoundData data) {

        // Deletes the record, any playlist entries and the file in both storage locations, then
        // clears the downloaded flag on the first item whose file name matches.
        String extFilesPath = DOWNLOAD_FILE_PATH + data.getType().getPath();
        String fileFilesPath = new File(getActivity().getFilesDir(), data.getType().getPath()).getAbsolutePath();
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            db.deleteDownloadSound(data);

            // Playlist rows are removed for both the external and the files-directory path, since
            // either may have been stored.
            if (mSoundType == OriginalSoundData.SoundType.SLEEP_INC) {
                db.deletePlayList(extFilesPath + data.getFileName());
                db.deletePlayList(new File(fileFilesPath, data.getFileName()).getAbsolutePath());
            }
            db.close();
        }

        File extFile = new File(extFilesPath, data.getFileName());
        if (extFile.exists()) {
            try {
                extFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File fileFile = new File(fileFilesPath, data.getFileName());
        if (fileFile.exists()) {
            try {
                fileFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (OriginalSoundData item : m_download_o_list) {
            if (item.getFileName().equals(data.getFileName())) {
                item.setDownload(false);
                break;
            }
        }

        // The host is asked to reload using the files-directory path, so a selection that pointed
        // at this file can be updated.
        adapter.notifyDataSetChanged();
        if (mActivity != null) {
            mActivity.reloadResource(new File(fileFilesPath, data.getFileName()).getAbsolutePath());
        }

        // The application context is used for the toast so that it does not depend on this
        // fragment's activity.
        ToastUtil.showToast(getContext().getApplicationContext(), data.getSongName() + getString(R.string.you_have_deleted));

    }

    // 音声削除ダイアログ表示
    private void showDeleteDialog(OriginalSoundData data) {
        // Unlike showDownloadDialog it commits at once instead of posting, so it must be called on
        // the UI thread.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DeleteDialogFragment deleteDialogFragment = (DeleteDialogFragment) fm.findFragmentByTag(DeleteDialogFragment.class.getName());
        if (deleteDialogFragment != null) {
            transaction.remove(deleteDialogFragment);
        }
        deleteDialogFragment = new DeleteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sound_data", data);
        deleteDialogFragment.setArguments(bundle);
        deleteDialogFragment.setTargetFragment(this, 0);
        transaction.add(deleteDialogFragment, DeleteDialogFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Refreshes the pack banner and the check marks from the current resource path for ALARM, or
     * from the playlist in the database for other types; it does nothing until the list exists.
     */
    @Override
    public void listReload() {
        if (m_download_o_list != null) {
            // 未購入のパックがあれば案内を表示
            if (m_download_o_list.size() != 0 && mInventory != null && mPackSku != null && mPackSku.flag) {
                int packTitleId = (mSoundType == OriginalSoundData.SoundType.ALARM) ? R.string.alarm_pack_title : R.string.lull_pack_title;
                ProductDetails packDetails = mInventory.getSkuDetails(mPackSku.sku);
                if (packDetails != null && mInventory.getPurchase(mPackSku.sku) == null) {
                    View soundPackLayout = getView().findViewById(R.id.soundPackLayout);
                    soundPackLayout.setVisibility(View.VISIBLE);
                    TextView title = getView().findViewById(R.id.pack_title);
                    TextView description = getView().findViewById(R.id.pack_description);
                    TextView price = getView().findViewById(R.id.pack_price);
                    title.setText(packTitleId);
                    description.setText(packDetails.getDescription());
                    price.setText(packDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());

                    soundPackLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPackPurchase();
                        }
                    });
                }
            }

            File basePath = new File(getActivity().getFilesDir(), mSoundType.getPath());

            // 該当のフラグ消し
            if (mSoundType == OriginalSoundData.SoundType.ALARM) {
                // アラームサウンドがランダムか確認
                if (mActivity.getCurResPath().equals("random:")) {
                    mRandomRadio.setChecked(true);
                } else {
                    mRandomRadio.setChecked(false);
                }
                // For ALARM at most one item matches the current path, and every other item is
                // cleared.
                for (OriginalSoundData item : m_download_o_list) {
                    if (CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(DOWNLOAD_FILE_PATH + item.getType().getPath() + item.getFileName(), mActivity.getCurResPath())
                    || CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(new File(basePath, item.getFileName()).getAbsolutePath(), mActivity.getCurResPath())) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                }
            } else {
                // The playlist is refilled in the same list object under the database lock, so the
                // non-ALARM branch needs getDownloadLibrary to have created it first.
                synchronized (SleepDataDatabase.lock_obj) {
                    SleepDataDatabase db = new SleepDataDatabase(getActivity());
                    mPlayListPathList.clear();
                    mPlayListPathList.addAll(db.getPlayList());
                    db.close();
                }

                for (OriginalSoundData item : m_download_o_list) {
                    int i;
                    for (i = 0; i < mPlayListPathList.size(); i++) {
                        String playListPath = mPlayListPathList.get(i);

                        if (CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(DOWNLOAD_FILE_PATH + item.getType().getPath() + item.getFileName(), playListPath)
                        || CommonUtilKt.Companion.compareEqualFileNameWithoutExtension(new File(basePath, item.getFileName()).getAbsolutePath(), playListPath)) {
                            item.setChecked(true);
                            break;
                        }
                    }
                    // Reaching the end of the loop without a break means no playlist entry
                    // matched, so the check mark is cleared.
                    if (i == mPlayListPathList.size()) {
                        item.setChecked(false);
                    }
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered in onLoadFinished for the app's billing-complete action and unregistered in
     * onDestroyView.
     */
    private class SleepDownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a completed premium purchase triggers a rebuild: the flag is cleared and the
            // loader restarted, so lock states and ad rows are built afresh.
            if (intent.getAction().equals("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE")) {
                if (CommonUtil.isBillingPremium(getActivity())) {
                    DialogUtil.BillingProgressDialogFragment.showDialog(SleepDownloadLibraryFragment.this, getString(R.string.progress_dialog_message));
                    list_download_complate = false;
                    mLoaderManager.restartLoader(0, null, initLoaderCallbacks);
                }
            }
        }
    }
    /**
     * Orders sounds by song id as a number in ascending order. Ids must be decimal integer
     * strings, since Integer.parseInt throws NumberFormatException otherwise, so ad rows with
     * "ad_" ids cannot be sorted with it.
     */
    public Comparator<OriginalSoundData> soundDataComparator =
            new Comparator<OriginalSoundData>() {
                public int compare(OriginalSoundData data1, OriginalSoundData data2) {
                    return Integer.parseInt(data1.getSongId()) - Integer.parseInt(data2.getSongId());
                }
            };

}
