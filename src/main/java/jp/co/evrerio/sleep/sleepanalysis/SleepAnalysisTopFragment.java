/*
 * Builds the sleep analysis top screen from a stored ideal-sleep setting and tracking history,
 * then counts visits to decide when to load an interstitial ad. onViewCreated calls updateDisplay,
 * which picks one of three outcomes: real statistics in a child SleepAnalysisIndexFragment for
 * premium or trial users with data, a caution panel with edit and back buttons when data is
 * missing, or randomized sample values for everyone else. The best-time fields computed there are
 * read again by the edit button's click handler, and a successful return from the edit screen runs
 * updateDisplay again.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;

import java.util.List;
import java.util.Random;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSleepAnalysisTopBinding;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.AdUtil;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SleepAnalysisUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;

/**
 * トップ画面
 */
public class SleepAnalysisTopFragment extends Fragment {
    private FragmentSleepAnalysisTopBinding binding;
    /**
     * Averaged best start, end and sleep values from the latest updateDisplay run, or -1 when no
     * best-sleep records exist.
     */
    private int bestStartTimeApp, bestEndTimeApp, bestSleepTimeApp;
    /**
     * Spreads of the start and end times; 30 or more in either one turns on the boolean argument
     * passed to the index and edit screens.
     */
    private double bestStartSd, bestEndSd;
    /**
     * Request code matched in onActivityResult to refresh the display after the edit screen
     * closes.
     */
    private final int RC_BEST_EDIT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSleepAnalysisTopBinding.inflate(inflater,container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateDisplay();

        // publisher広告ロード
        setInterstitialAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the fragment does not keep the destroyed view hierarchy alive between
        // onDestroyView and the next onCreateView.
        binding = null;
    }

    /**
     * 表示更新
     */
    private void updateDisplay() {
        View view = getView();
        Context context = getContext();
        // Without a context or view nothing can be shown, so the host activity is closed instead.
        if (context == null || view == null) {
            Activity activity = getActivity();
            if(activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return;
        }

        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
        // -1 is returned when no best time has been stored in preferences.
        int bestStartTime = pref.getInt("sleep_analysis_best_start_key", -1);
        int bestEndTime = pref.getInt("sleep_analysis_best_end_key", -1);
        List<TrackingData> trackingListLoopBest = SleepAnalysisUtil.getTrackingDataForBest(context);

        if (trackingListLoopBest.isEmpty()) {
            bestStartTimeApp = -1;
            bestEndTimeApp = -1;
            bestSleepTimeApp = -1;
            bestStartSd = -1;
            bestEndSd = -1;
        } else {
            // Indices 0 to 2 hold the best start, end and sleep values and 3 and 4 the start and
            // end deviations; the int casts drop fractions, so 412.8 becomes 412.
            List<Double> sd = SleepAnalysisUtil.getStandardDeviation(trackingListLoopBest);
            bestStartTimeApp = (int)(double)sd.get(0);
            bestEndTimeApp = (int)(double)sd.get(1);
            bestSleepTimeApp = (int)(double)sd.get(2);
            bestStartSd = sd.get(3);
            bestEndSd = sd.get(4);
        }

        Bundle args = new Bundle();
        // Only a count of zero or more counts as an active trial in the check below.
        int trialLeftDays = StatisticsUtil.getTrialLeftDays(requireContext());
        // プレミアムまたは無料体験期間中は実データ、それ以外はデフォルトデータを表示する
        if (CommonUtil.isBillingPremium(context) || trialLeftDays >= 0) {
            int[] data = {bestStartTimeApp, bestEndTimeApp, bestSleepTimeApp};
            args.putIntArray("ARG_KEY_INT_ARRAY", data);
            args.putBoolean("ARG_KEY_BOOLEAN", bestStartSd >= 30 || bestEndSd >= 30);
            List<TrackingData> trackingDataList;
            // Serializes this database read with any other code that locks
            // SleepDataDatabase.lock_obj.
            synchronized(SleepDataDatabase.lock_obj) {
                SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(context);
                trackingDataList = sleepDataDatabase.getTrackingDataLast();
            }
            // The caution panel is shown when there is no latest tracking data, or when no
            // best-sleep records exist and either stored best time is still -1; for example, an
            // empty best list with a stored start but an end of -1 lands here.
            if (trackingDataList == null || trackingDataList.size() == 0 || (trackingListLoopBest.isEmpty() && (bestStartTime == -1 || bestEndTime == -1))) {
                // 睡眠データがない
                binding.layoutCaution.setVisibility(View.VISIBLE);
                // The lambda reads the fields at click time, so it passes whatever the latest
                // updateDisplay computed.
                binding.btnEditBest.setOnClickListener(v -> {
                    // A false result from oneClickEvent drops the click.
                    if (!CommonUtil.oneClickEvent()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), SleepAnalysisEditActivity.class);
                    int[] data1 = {bestStartTimeApp, bestEndTimeApp, bestSleepTimeApp};
                    intent.putExtra("ARG_KEY_INT_ARRAY", data1);
                    intent.putExtra("ARG_KEY_BOOLEAN", bestStartSd >= 30 || bestEndSd >= 30);
                    // The result comes back through onActivityResult, where RESULT_OK redraws the
                    // screen.
                    startActivityForResult(intent, RC_BEST_EDIT);
                });
                binding.btnBack.setOnClickListener(v -> {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                });
            } else {
                binding.layoutCaution.setVisibility(View.GONE);
                SleepAnalysisIndexFragment sleepAnalysisIndexFragment = new SleepAnalysisIndexFragment();
                sleepAnalysisIndexFragment.setArguments(args);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, sleepAnalysisIndexFragment, "SleepAnalysisIndexFragment")
                        .commit();
                // Returning here skips the trial banner, so the banner appears only together with
                // the caution panel.
                return;
            }

            if (CommonUtil.isBillingPremium(context)) {
                binding.tvTrial.setVisibility(View.GONE);
            } else {
                binding.tvTrial.setVisibility(View.VISIBLE);
                // trialLeftDays is inserted into the format string for the banner text.
                String trialMsg = String.format(getString(R.string.statistics_trial_msg), trialLeftDays);
                binding.tvTrial.setText(trialMsg);
                // Tapping the banner opens a dialog whose purchase button stores a route value on
                // BaseApplication before opening PremiumIntroductionActivity.
                binding.tvTrial.setOnClickListener(v -> new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.sleep_memo_trial_dialog_msg)
                        .setPositiveButton(R.string.label_purchase, (dialog, which) -> {
                            // 課金画面表示
                            ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 24;
                            startActivity(new Intent(getActivity(), PremiumIntroductionActivity.class));
                        })
                        .setNegativeButton(R.string.label_close, null)
                        .show());
            }
        } else {
            // Sample values: element 0 is a random 0 to 29, element 1 is 480 plus a random 0 to
            // 29, and element 2 is element 1 minus element 0; with draws 10 and 5 the array is
            // {10, 485, 475}, and the deviation flag is always false.
            int[] defaultTime = new int[3];
            Random random = new Random();
            defaultTime[0] = random.nextInt(30);
            int defaultBedTime = 480 + random.nextInt(30);
            int defaultWakeTime = defaultBedTime;
            defaultTime[1] = defaultWakeTime;
            defaultTime[2] = defaultWakeTime - defaultTime[0];
            args.putIntArray("ARG_KEY_INT_ARRAY", defaultTime);
            args.putBoolean("ARG_KEY_BOOLEAN", false);
            binding.layoutCaution.setVisibility(View.GONE);
            SleepAnalysisIndexFragment sleepAnalysisIndexFragment = new SleepAnalysisIndexFragment();
            sleepAnalysisIndexFragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, sleepAnalysisIndexFragment, "SleepAnalysisIndexFragment")
                    .commit();
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the edit screen reloads; any other result keeps the current display.
        if (requestCode == RC_BEST_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // ロード開始
                updateDisplay();
            }
        }
    }

    private void loadPublisherInterstitialAd() {
        // アラーム起動中(トラッキングサービス起動中)は広告ロードしない
        if (CommonUtil.isServiceRunning(getActivity(), TrackingService.class)) {
            return;
        }
        // FiveAd is initialized only when it is not already initialized; otherwise the method goes
        // straight to requesting the ad.
        if(!FiveAd.isInitialized()) {
            FiveAdConfig config = new FiveAdConfig("YOUR_FIVE_APP_ID");
            FiveAd.initialize(getActivity().getApplicationContext(), config);
        }
        // Hands both an AdMob unit ID and a FiveAd slot ID to AdUtil.setAdmobInterstitialAd.
        AdUtil.setAdmobInterstitialAd(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                "YOUR_FIVE_SLOT_ID");
    }

    /**
     * Ad loading is skipped when the user set ad exclusion, has premium billing, while this
     * screen's interstitial rate is 0, or while AlarmKlaxon is running.
     */
    private void setInterstitialAd() {
        if(!"GooglePlay".equals("GooglePlay")) {
            return;
        }
        // publisherインタースティシャル
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(getActivity());
        // 広告除外
        boolean ad_exclude = pref.getBoolean("ad_exclude_key", false);
        boolean billing_premium = CommonUtil.isBillingPremium(getActivity());
        if (ad_exclude || billing_premium) {
            return;
        }
        if(CommonUtil.getAdRate(getActivity()).interstitial.sleep_analysis == 0) {
            return;
        }
        if (CommonUtil.isServiceRunning(getActivity(), AlarmKlaxon.class)) {
            return;
        }

        // An ad loads only when the stored count is 0, and the count wraps back to 0 when it
        // reaches the rate; with rate 3 the counts go 0 (load), 1, 2, then 0 again, so every third
        // visit loads an ad.
        int interstitial_count = pref.getInt("sleep_analysis_interstitial_count_key", 0);
        if (interstitial_count == 0) {
            loadPublisherInterstitialAd();
        }
        interstitial_count++;
        if (interstitial_count >= CommonUtil.getAdRate(getActivity()).interstitial.sleep_analysis) {
            interstitial_count = 0;
        }
        // commit writes synchronously, so the next visit reads the updated count.
        pref.edit().putInt("sleep_analysis_interstitial_count_key", interstitial_count).commit();
    }
}
