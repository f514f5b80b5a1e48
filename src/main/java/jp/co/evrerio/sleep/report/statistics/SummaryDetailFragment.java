/*
 * Renders the monthly sleep statistics screen: a block comparing the month with the previous one,
 * per-self-rating breakdowns, and six MPAndroidChart charts, all filled from StatisticsData
 * objects. updateDisplay drives every redraw. It shows a progress overlay and applies the premium
 * veil, then loads the previous month (or sample data once the trial has ended) on a background
 * thread. It then posts back to the main looper to fill every view and build each chart. The
 * current month's data comes from the parent's ReportTopViewModel; the parent's month-change
 * callback and a billing-complete broadcast both rerun updateDisplay. Posted work checks binding
 * for null because onDestroyView clears it.
 */
package jp.co.evrerio.sleep.report.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSummaryDetailBinding;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.ReportTopFragment;
import jp.co.evrerio.sleep.report.ReportTopViewModel;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Child fragment that shares its ReportTopViewModel with its parent. The fields below keep the two
 * months' data, the measured section offsets and the weekday colors between redraws.
 */
public class SummaryDetailFragment extends Fragment {

    /**
     * View binding, set in onCreateView and set to null in onDestroyView. Every deferred path
     * (posted blocks, layout listeners, the broadcast receiver) must check it before touching
     * views.
     */
    private FragmentSummaryDetailBinding binding;

    /**
     * Obtained from the parent fragment's scope. mCurrentDate selects the displayed month and
     * statisticsData holds that month's figures.
     */
    private ReportTopViewModel parentViewModel;

    /**
     * Scroll offsets of the section 2, 3 and 5 titles. They are measured once per redraw by a
     * global-layout listener and used as smoothScrollTo targets by the section 1 rows, and they
     * stay 0 until that listener has run.
     */
    private int posSection2;
    private int posSection3;
    private int posSection5;

    /**
     * Figures for the displayed month, taken from the view model or replaced by sample data for a
     * non-premium user whose trial has ended.
     */
    private StatisticsData statisticsData;
    /**
     * Previous month's figures, used only by the section 1 trend arrows. The field outlives the
     * view, so the first redraw after onViewCreated reuses a value that is already non-null
     * instead of reloading it.
     */
    private StatisticsData statisticsDataLastMonth;

    /**
     * Main-looper handler used only to post and cancel runnableFadeIn.
     */
    private Handler progressHandler;
    /**
     * Fade animations, one for the overlay layer and one for the delayed icon layer.
     */
    private Animation fadeAnim;
    private Animation fadeAnimIcon;

    /**
     * One color per day of the displayed month, with index 0 for day 1. It is cleared and refilled
     * on each redraw and passed by reference to every ColoredLabelXAxisRenderer.
     */
    private ArrayList<Integer> graphXColors;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without attaching to the container; the fragment framework adds the returned
        // root itself.
        binding = FragmentSummaryDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Wires the fragment to its parent and starts the first render. parentViewModel,
     * progressHandler and the animations must exist before updateDisplay(true), because
     * updateDisplay calls showProgress, which uses the handler and fadeAnim.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the parent fragment, so this child and the parent get the same
        // ReportTopViewModel instance.
        parentViewModel = new ViewModelProvider(requireParentFragment()).get(ReportTopViewModel.class);
        statisticsData = parentViewModel.statisticsData;

        // The month picker belongs to the parent. preChangeMonth raises the overlay at once, and
        // changeMonth redraws with isOnViewCreated false, which forces the previous month to be
        // recomputed.
        if (getParentFragment() instanceof ReportTopFragment) {
            ((ReportTopFragment) getParentFragment()).setOnMonthSelectedListener(new ReportTopFragment.OnMonthSelectedListener() {
                @Override
                public void preChangeMonth() {
                    showProgress();
                }

                @Override
                public void changeMonth() {
                    // The field holds the view model's reference, so it is read again here before
                    // redrawing the new month.
                    statisticsData = parentViewModel.statisticsData;
                    updateDisplay(false);
                }
            });
        }

        progressHandler = new Handler(Looper.getMainLooper());
        fadeAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.loading_statistics);
        fadeAnimIcon = AnimationUtils.loadAnimation(requireContext(), R.anim.loading_statistics_icon);

        // First render. It passes true so that a previous-month result kept from an earlier view
        // of this fragment instance is reused.
        updateDisplay(true);

        // プレミアム特典購入完了Intent
        IntentFilter filter = new IntentFilter();
        // Registered as not exported, so broadcasts from other apps are not delivered. It is
        // unregistered in onDestroyView, which ties registration to the view's lifetime.
        filter.addAction("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
        requireActivity().registerReceiver(billingCompleteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so any main-thread block already posted by updateDisplay sees null and
        // returns without touching views.
        binding = null;

        // unregisterReceiver throws when the receiver is not registered; the catch lets the rest
        // of the teardown still run.
        try {
            requireActivity().unregisterReceiver(billingCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Detaches the month listener so the parent no longer calls into this fragment after its
        // view is gone.
        if (getParentFragment() instanceof ReportTopFragment) {
            ((ReportTopFragment) getParentFragment()).removeOnMonthSelectedListener();
        }

        // Cancels a pending icon reveal. runnableFadeIn also checks binding itself, so this only
        // stops a run that would do nothing.
        if (progressHandler != null) {
            try {
                progressHandler.removeCallbacks(runnableFadeIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background executor. For a non-premium user with trialLeft below 0, both months
     * become sample data, the same condition under which checkVeil shows the veil. Otherwise it
     * reads the previous month's tracking records and computes statisticsDataLastMonth, leaving
     * the current month as taken from the view model. It returns without change when the fragment
     * has no context.
     */
    private void setStatisticsData(int trialLeft){
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (!CommonUtil.isBillingPremium(context) && trialLeft < 0) {
            // The two months get separate sample objects, so the section 1 arrows compare sample
            // data with sample data.
            statisticsData = StatisticsUtil.getSampleStatisticsData(); // サンプルデータ
            statisticsDataLastMonth = StatisticsUtil.getSampleStatisticsData();
        } else {
            List<TrackingData> trackingDataList;
            // Cloned so that stepping back one month does not move the shared mCurrentDate; a
            // current month of March yields February.
            Calendar calendar = (Calendar) parentViewModel.mCurrentDate.clone();
            calendar.add(Calendar.MONTH, -1);

            // Holds SleepDataDatabase.lock_obj while opening and querying, so this read cannot
            // overlap other code that synchronizes on that object.
            synchronized (SleepDataDatabase.lock_obj) {
                SleepDataDatabase db = new SleepDataDatabase(context);
                trackingDataList = db.getMonthlyTrackingDataList(calendar, false);
            }

            statisticsDataLastMonth = StatisticsUtil.getStatisticsData(context, trackingDataList, 0L);
        }
    }

    /**
     * Applies the premium veil and the trial banner, then attaches the purchase paths. Premium
     * hides both. A non-premium user with trialLeft of 0 or more sees the banner, with the day
     * count formatted into statistics_trial_msg. Below 0 the veil covers the content, and every
     * info button and section 1 row checks the veil's visibility before acting.
     */
    private void checkVeil(int trialLeft){

        if (CommonUtil.isBillingPremium(requireContext())) {
            binding.veil.setVisibility(View.GONE);
            binding.tvTrial.setVisibility(View.GONE);
        } else {
            if(trialLeft >= 0){
                // 無料期間内の場合
                binding.veil.setVisibility(View.GONE);
                binding.tvTrial.setVisibility(View.VISIBLE);
                binding.tvTrial.setText(String.format(getString(R.string.statistics_trial_msg), trialLeft));
            } else {
                // 無料期間が過ぎた場合
                binding.veil.setVisibility(View.VISIBLE);
                binding.tvTrial.setVisibility(View.GONE);
            }
        }

        // Tapping the veil sets analyticsBillingRoteType to 14 on the application object, then
        // opens the premium promotion dialog.
        binding.veilButton.setOnClickListener(v -> {
            ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 14;
            showNoBillingDialog();
        });

        // The trial banner opens a purchase prompt. Confirming sets analyticsBillingRoteType to 22
        // before starting PremiumIntroductionActivity.
        binding.tvTrial.setOnClickListener(v -> new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.sleep_memo_trial_dialog_msg)
                .setPositiveButton(R.string.label_purchase, (dialog, which) -> {
                    ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 22;
                    startActivity(new Intent(getActivity(), PremiumIntroductionActivity.class));
                }).setNegativeButton(R.string.label_close, null)
                .show());
    }

    /**
     * Redraws the whole screen. On the main thread it raises the overlay, reads the remaining
     * trial days and applies the veil. A new single-thread executor then loads previous-month data
     * and posts the view-filling block to the main looper, which ends with hideProgress. It is
     * called from onViewCreated, the month listener and the billing receiver.
     */
    private void updateDisplay(boolean isOnViewCreated) {

        // Callers such as the billing broadcast can arrive after the view is gone; there is
        // nothing to draw then.
        if (binding == null) return;

        showProgress();

        // Read once and passed to both checkVeil and the background load, so the veil and the
        // choice of sample data use the same value.
        int trialLeft = StatisticsUtil.getTrialLeftDays(requireContext());
        checkVeil(trialLeft);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        // バックグラウンド処理
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            // 初回以外、または前月データ未取得の場合
            if(!isOnViewCreated || statisticsDataLastMonth == null){
                // Skipped only on the first render when a previous-month result already exists.
                // Every other call recomputes it, so a new month or a new billing state is picked
                // up.
                setStatisticsData(trialLeft);
            }

            // UIスレッド(メインスレッド)に切り替えて処理
            mainHandler.post(() -> {
                // The view may have been destroyed while the background load was running.
                if (binding == null) return;

                // First day of the displayed month at midnight, the base for both the month label
                // and the weekday loop.
                DateTime currentDate = new DateTime(parentViewModel.mCurrentDate.getTimeInMillis())
                        .withDayOfMonth(1).withMillisOfDay(0);
                // Month text from ym_date_format, later inserted into statistics_title_average for
                // the section 1 heading.
                String currentDateString = DateFormat.format(getString(R.string.ym_date_format), currentDate.getMillis()).toString();

                //// 曜日表示用の色を設定
                if(graphXColors == null){
                    graphXColors = new ArrayList<>();
                } else {
                    graphXColors.clear();
                }
                // One color per day: a 31-day month yields 31 entries. Joda's getDayOfWeek runs
                // from 1 (Monday) to 7 (Sunday), so only 6 and 7 get weekend colors. For example,
                // if day 1 is a Saturday, index 0 gets the Saturday color and index 1 the Sunday
                // color.
                for(int i = 0; i < currentDate.dayOfMonth().withMaximumValue().getDayOfMonth(); i++){
                    int dayOfWeek = currentDate.plusDays(i).getDayOfWeek(); // 月=1, 火=2, ..., 日=7

                    switch (dayOfWeek){
                        case DateTimeConstants.SATURDAY:
                            // 土曜日
                            graphXColors.add(ContextCompat.getColor(requireContext(), R.color.report_day_saturday));
                            break;
                        case DateTimeConstants.SUNDAY:
                            // 日曜日
                            graphXColors.add(ContextCompat.getColor(requireContext(), R.color.report_day_sunday));
                            break;
                        default:
                            // 他の曜日
                            graphXColors.add(ContextCompat.getColor(requireContext(), android.R.color.white));
                            break;
                    }
                }

                //// セクション1
                // 前月と比較
                binding.btnSection1Info.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;

                    new AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.statistics_summary_section1_info)
                            .setNegativeButton(R.string.label_close, null)
                            .create()
                            .show();
                });
                // Hidden by default and shown only when both months have sleep data, the same
                // condition that enables the trend arrows.
                binding.btnSection1Info.setVisibility(View.GONE);
                binding.section1Month.setText(String.format(getString(R.string.statistics_title_average), currentDateString)); // 月データの平均
                binding.section1BedTime.setText(statisticsData.getBedTimeString(requireContext(), true, true));

                // Trend arrows compare this month with the previous one: the end drawable is up,
                // down or flat by the sign of the difference. It is cleared when either month
                // lacks sleep data. Bed time is compared whenever both months have sleep data.
                if (statisticsData.isExistSleepData && statisticsDataLastMonth.isExistSleepData) {
                    binding.btnSection1Info.setVisibility(View.VISIBLE);
                    if(statisticsData.bedTime > statisticsDataLastMonth.bedTime){
                        binding.section1BedTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_up_24, 0); // 前月に比べて、増加
                    } else if(statisticsData.bedTime < statisticsDataLastMonth.bedTime){
                        binding.section1BedTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_down_24, 0); // 前月に比べて、減少
                    } else {
                        binding.section1BedTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_flat_24, 0); // 前月に比べて、維持
                    }
                } else {
                    binding.section1BedTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                binding.section1InBedTime.setText(statisticsData.getStartTimeString()); // 寝た時間
                binding.section1WakeUpTime.setText(statisticsData.getEndTimeString()); // 起きた時間
                binding.section1SleepTime.setText(statisticsData.getSleepTimeString(requireContext(), true, true));// 睡眠時間

                if (statisticsData.isExistSleepData && statisticsDataLastMonth.isExistSleepData) {
                    // A value of -1 means the metric was not computed; if either month has it, no
                    // arrow is drawn.
                    if (statisticsData.sleepTime != -1 && statisticsDataLastMonth.sleepTime != -1) {
                        if (statisticsData.sleepTime > statisticsDataLastMonth.sleepTime) {
                            binding.section1SleepTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_up_24, 0); // 前月に比べて、増加
                        } else if (statisticsData.sleepTime < statisticsDataLastMonth.sleepTime) {
                            binding.section1SleepTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_down_24, 0); // 前月に比べて、減少
                        } else {
                            binding.section1SleepTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_flat_24, 0); // 前月に比べて、維持
                        }
                    } else {
                        binding.section1SleepTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    binding.section1SleepTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                binding.section1SleepEfficiency.setText(statisticsData.getSleepEfficiencyString()); // 睡眠効率

                if (statisticsData.isExistSleepData && statisticsDataLastMonth.isExistSleepData) {
                    // Same rule as sleep time: both months need sleep data, and neither efficiency
                    // may be -1.
                    if (statisticsData.sleepEfficiency != -1 && statisticsDataLastMonth.sleepEfficiency != -1) {
                        if (statisticsData.sleepEfficiency > statisticsDataLastMonth.sleepEfficiency) {
                            binding.section1SleepEfficiency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_up_24, 0); // 前月に比べて、増加
                        } else if (statisticsData.sleepEfficiency < statisticsDataLastMonth.sleepEfficiency) {
                            binding.section1SleepEfficiency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_down_24, 0); // 前月に比べて、減少
                        } else {
                            binding.section1SleepEfficiency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_flat_24, 0); // 前月に比べて、維持
                        }
                    } else {
                        binding.section1SleepEfficiency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    binding.section1SleepEfficiency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                // いびき時間
                binding.section1SnoreTime.setText(statisticsData.getSnoreTimeString(requireContext(), true, true));

                // Snore trends require snore data in both months rather than sleep data.
                if (statisticsData.isExistSnoreData && statisticsDataLastMonth.isExistSnoreData) {
                    if (statisticsData.snoreTime > statisticsDataLastMonth.snoreTime) {
                        binding.section1SnoreTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_up_24, 0); // 前月に比べて、増加
                    } else if (statisticsData.snoreTime < statisticsDataLastMonth.snoreTime) {
                        binding.section1SnoreTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_down_24, 0); // 前月に比べて、減少
                    } else {
                        binding.section1SnoreTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_flat_24, 0); // 前月に比べて、維持
                    }
                } else {
                    binding.section1SnoreTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                // いびき率
                binding.section1SnoreRate.setText(statisticsData.getSnoreRateString());

                if (statisticsData.isExistSnoreData && statisticsDataLastMonth.isExistSnoreData) {
                    if (statisticsData.snoreRate > statisticsDataLastMonth.snoreRate) {
                        binding.section1SnoreRate.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_up_24, 0); // 前月に比べて、増加
                    } else if (statisticsData.snoreRate < statisticsDataLastMonth.snoreRate) {
                        binding.section1SnoreRate.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_down_24, 0); // 前月に比べて、減少
                    } else {
                        binding.section1SnoreRate.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_flat_24, 0); // 前月に比べて、維持
                    }
                } else {
                    binding.section1SnoreRate.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                // 寝つき時間
                binding.section1FallASleepTime.setText(statisticsData.getFallingASleepTimeString());
                // 入眠潜時
                binding.section1SleepOnsetLatency.setText(statisticsData.getSleepOnsetLatencyString(requireContext()));
                // 途中覚醒時間
                binding.section1ArousalTime.setText(statisticsData.getArousalTimeString(requireContext()));
                // 途中覚醒回数
                binding.section1ArousalCount.setText(statisticsData.getArousalCountString(requireContext()));

                // 体動割合
                binding.section1BodyMovement.setText(statisticsData.getBodyMovementString());

                // アラーム後起床
                binding.section1AfterAlarmTime.setText(statisticsData.getAfterAlarmTimeString(requireContext()));

                // Alarm-to-wake time follows the sleep-time rule: both months need sleep data, and
                // neither value may be -1.
                if (statisticsData.isExistSleepData && statisticsDataLastMonth.isExistSleepData) {
                    if (statisticsData.afterAlarmTime != -1 && statisticsDataLastMonth.afterAlarmTime != -1) {
                        if (statisticsData.afterAlarmTime > statisticsDataLastMonth.afterAlarmTime) {
                            binding.section1AfterAlarmTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_up_24, 0); // 前月に比べて、増加
                        } else if (statisticsData.afterAlarmTime < statisticsDataLastMonth.afterAlarmTime) {
                            binding.section1AfterAlarmTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_down_24, 0); // 前月に比べて、減少
                        } else {
                            binding.section1AfterAlarmTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_trending_flat_24, 0); // 前月に比べて、維持
                        }
                    } else {
                        binding.section1AfterAlarmTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    binding.section1AfterAlarmTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                // アラーム時間
                binding.section1AlarmTime.setText(statisticsData.getAlarmTimeString());
                // スヌーズ回数
                binding.section1SnoozeCount.setText(statisticsData.getSnoozeCountString(requireContext()));
                // 最大音量
                binding.section1MaxVolume.setText(statisticsData.getMaxSnoreVolumeString());
                // 平均音量
                binding.section1AvgVolume.setText(statisticsData.getAvgSnoreVolumeString());

                // セクション2
                binding.scrollViewContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Runs after the newly filled content is laid out, so the section titles are
                    // at their final positions. It removes itself after the first measurement, so
                    // each redraw adds and consumes one listener.
                    @Override
                    public void onGlobalLayout() {
                        if (binding == null) return;

                        int[] loc1 = new int[2];
                        binding.root.getLocationInWindow(loc1); // フラグメントルートのy値
                        int y1 = loc1[1];

                        //// 各セクション位置取得
                        int[] loc2 = new int[2];
                        binding.scrollView.getLocationOnScreen(loc2);
                        int[] loc3 = new int[2];
                        binding.scrollViewContent.getLocationOnScreen(loc3);
                        int[] loc4 = new int[2];
                        binding.section2Title.getLocationOnScreen(loc4);
                        // Title offset below the fragment root plus the current scroll amount
                        // (scroll view top minus content top). This gives a scroll target that
                        // does not depend on how far the list is scrolled. For example, a title
                        // drawn 700 px below the root while the list is scrolled 200 px yields
                        // 900.
                        posSection2 = (loc4[1] - y1) + loc2[1] - loc3[1];
                        binding.section3Title.getLocationOnScreen(loc4);
                        posSection3 = (loc4[1] - y1) + loc2[1] - loc3[1];
                        binding.section5Title.getLocationOnScreen(loc4);
                        posSection5 = (loc4[1] - y1) + loc2[1] - loc3[1];

                        // リスナ削除
                        binding.scrollViewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });


                // Section 1 rows jump to their detail sections. Before the layout listener has
                // run, the targets are 0, which scrolls to the top.
                binding.section1Layout1.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;
                    binding.scrollView.smoothScrollTo(0, posSection2);
                });

                binding.section1Layout2.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;
                    binding.scrollView.smoothScrollTo(0, posSection3);
                });

                binding.section1Layout4.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;
                    binding.scrollView.smoothScrollTo(0, posSection5);
                });

                // Total of the six self-rating buckets, indexes 0 to 5; counts 1, 0, 3, 2, 0 and 4
                // give 10. countBySelfRate must have at least six entries.
                int arrayTotal = 0;
                for (int i = 0; i < 6; i++) {
                    arrayTotal += statisticsData.countBySelfRate[i];
                }
                binding.section2CountTotal.setText(String.valueOf(arrayTotal));
                binding.section2CountSelfRate0.setText(String.valueOf(statisticsData.countBySelfRate[0]));
                binding.section2CountSelfRate1.setText(String.valueOf(statisticsData.countBySelfRate[1]));
                binding.section2CountSelfRate2.setText(String.valueOf(statisticsData.countBySelfRate[2]));
                binding.section2CountSelfRate3.setText(String.valueOf(statisticsData.countBySelfRate[3]));
                binding.section2CountSelfRate4.setText(String.valueOf(statisticsData.countBySelfRate[4]));
                binding.section2CountSelfRate5.setText(String.valueOf(statisticsData.countBySelfRate[5]));

                // Each group shows the overall value first, then the same metric for nights with
                // self-rating 0 through 5.
                binding.section2InBedTimeTotal.setText(statisticsData.getStartTimeString());
                binding.section2InBedSelfRate0.setText(statisticsData.getStartTimeBySelfRateString(0));
                binding.section2InBedSelfRate1.setText(statisticsData.getStartTimeBySelfRateString(1));
                binding.section2InBedSelfRate2.setText(statisticsData.getStartTimeBySelfRateString(2));
                binding.section2InBedSelfRate3.setText(statisticsData.getStartTimeBySelfRateString(3));
                binding.section2InBedSelfRate4.setText(statisticsData.getStartTimeBySelfRateString(4));
                binding.section2InBedSelfRate5.setText(statisticsData.getStartTimeBySelfRateString(5));

                binding.section2WakeUpTimeTotal.setText(statisticsData.getEndTimeString());
                binding.section2WakeUpSelfRate0.setText(statisticsData.getEndTimeBySelfRateString(0));
                binding.section2WakeUpSelfRate1.setText(statisticsData.getEndTimeBySelfRateString(1));
                binding.section2WakeUpSelfRate2.setText(statisticsData.getEndTimeBySelfRateString(2));
                binding.section2WakeUpSelfRate3.setText(statisticsData.getEndTimeBySelfRateString(3));
                binding.section2WakeUpSelfRate4.setText(statisticsData.getEndTimeBySelfRateString(4));
                binding.section2WakeUpSelfRate5.setText(statisticsData.getEndTimeBySelfRateString(5));

                binding.section2BedTimeTotal.setText(statisticsData.getBedTimeString(requireContext(), true, true));
                binding.section2BedTimeSelfRate0.setText(statisticsData.getBedTimeBySelfRateString(requireContext(), 0));
                binding.section2BedTimeSelfRate1.setText(statisticsData.getBedTimeBySelfRateString(requireContext(), 1));
                binding.section2BedTimeSelfRate2.setText(statisticsData.getBedTimeBySelfRateString(requireContext(), 2));
                binding.section2BedTimeSelfRate3.setText(statisticsData.getBedTimeBySelfRateString(requireContext(), 3));
                binding.section2BedTimeSelfRate4.setText(statisticsData.getBedTimeBySelfRateString(requireContext(), 4));
                binding.section2BedTimeSelfRate5.setText(statisticsData.getBedTimeBySelfRateString(requireContext(), 5));

                //// セクション3
                binding.section3SleepTime.setText(statisticsData.getSleepTimeString(requireContext(), true, true));
                binding.section3BedTime.setText(statisticsData.getBedTimeString(requireContext(), true, true));
                binding.section3SleepEfficiency.setText(statisticsData.getSleepEfficiencyString());

                binding.btnSection3Info.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;

                    new AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.statistics_summary_section3_info)
                            .setNegativeButton(R.string.label_close, null)
                            .create()
                            .show();
                });

                // Charts are built only after graphXColors has been refilled for this month,
                // because each chart's renderer receives that list.
                createSection3Graph();
                //// セクション4
                binding.section4ArousalTime.setText(statisticsData.getArousalTimeString(requireContext(), true));
                binding.section4ArousalCount.setText(statisticsData.getArousalCountString(requireContext()));

                binding.btnSection4Info.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;

                    new AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.statistics_summary_section4_info)
                            .setNegativeButton(R.string.label_close, null)
                            .create()
                            .show();
                });

                createSection4Graph();
                //// セクション5
                binding.btnSection5Info.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;

                    new AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.statistics_summary_section5_info)
                            .setNegativeButton(R.string.label_close, null)
                            .create()
                            .show();
                });

                binding.section5SnoreTime.setText(statisticsData.getSnoreTimeString(requireContext(), true, true));
                // The snore-rate line appears only for a positive rate; zero or less clears the
                // text.
                if (statisticsData.snoreRate > 0) {
                    binding.section5SnoreRate.setText(String.format(getString(R.string.statistics_summary_section5_snore_rate), statisticsData.getSnoreRateString()));
                } else {
                    binding.section5SnoreRate.setText(null);
                }

                // Needs at least four messages, one for each volume band below.
                String[] snoreMsgStrings = getResources().getStringArray(R.array.statistics_summary_section5_msg);

                // Volume bands, shared by peak and average: at most 30 dB gives message 0, below
                // 50 message 1, below 80 message 2, otherwise message 3. Exactly 50 dB fails the
                // second test and gets message 2. A value of 0 or less shows "-" with no message.
                if (statisticsData.maxSnoreVol > 0) {
                    binding.section5SnoreMax.setText(statisticsData.maxSnoreVol + "dB");

                    if (statisticsData.maxSnoreVol <= 30) {
                        binding.section5SnoreMaxMsg.setText(snoreMsgStrings[0]);
                    } else if (statisticsData.maxSnoreVol < 50) {
                        binding.section5SnoreMaxMsg.setText(snoreMsgStrings[1]);
                    } else if (statisticsData.maxSnoreVol < 80) {
                        binding.section5SnoreMaxMsg.setText(snoreMsgStrings[2]);
                    } else {
                        binding.section5SnoreMaxMsg.setText(snoreMsgStrings[3]);
                    }

                } else {
                    binding.section5SnoreMax.setText("-");
                    binding.section5SnoreMaxMsg.setText(null);
                }

                if (statisticsData.avgSnoreVol > 0) {
                    binding.section5SnoreAvg.setText(statisticsData.avgSnoreVol + "dB");

                    if (statisticsData.avgSnoreVol <= 30) {
                        binding.section5SnoreAvgMsg.setText(snoreMsgStrings[0]);
                    } else if (statisticsData.avgSnoreVol < 50) {
                        binding.section5SnoreAvgMsg.setText(snoreMsgStrings[1]);
                    } else if (statisticsData.avgSnoreVol < 80) {
                        binding.section5SnoreAvgMsg.setText(snoreMsgStrings[2]);
                    } else {
                        binding.section5SnoreAvgMsg.setText(snoreMsgStrings[3]);
                    }

                } else {
                    binding.section5SnoreAvg.setText("-");
                    binding.section5SnoreAvgMsg.setText(null);
                }

                createSection5Graph();
                //// セクション6
                binding.btnSection6Info.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;

                    new AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.statistics_summary_section6_info)
                            .setNegativeButton(R.string.label_close, null)
                            .create()
                            .show();
                });

                binding.section6StartTimeMsg1.setText(String.format(getString(R.string.statistics_summary_section6_start_msg), statisticsData.getStartTimeString()));

                // Five messages are needed, one for each deviation band, shared by bed and wake
                // times.
                String[] varianceMsgStrings = getResources().getStringArray(R.array.statistics_summary_section6_msg);
                // The band uses only the last deviation in the list: up to 5 gives message 0, up
                // to 10 message 1, up to 20 message 2, up to 30 message 3, and above that message
                // 4. For example, 12 gives message 2. An empty list shows "-".
                if (statisticsData.startTimeSDList.size() == 0) {
                    binding.section6StartTimeMsg2.setText("-");
                } else {
                    double startTimeSdValue = statisticsData.startTimeSDList.get(statisticsData.startTimeSDList.size() - 1);

                    if (startTimeSdValue <= 5) {
                        binding.section6StartTimeMsg2.setText(varianceMsgStrings[0]);
                    } else if (startTimeSdValue <= 10) {
                        binding.section6StartTimeMsg2.setText(varianceMsgStrings[1]);
                    } else if (startTimeSdValue <= 20) {
                        binding.section6StartTimeMsg2.setText(varianceMsgStrings[2]);
                    } else if (startTimeSdValue <= 30) {
                        binding.section6StartTimeMsg2.setText(varianceMsgStrings[3]);
                    } else {
                        binding.section6StartTimeMsg2.setText(varianceMsgStrings[4]);
                    }
                }

                binding.section6EndTimeMsg1.setText(String.format(getString(R.string.statistics_summary_section6_end_msg), statisticsData.getEndTimeString()));
                // Same banding as the start time, applied to the last end-time deviation.
                if (statisticsData.endTimeSDList.size() == 0) {
                    binding.section6EndTimeMsg2.setText("-");
                } else {
                    double endTimeSdValue = statisticsData.endTimeSDList.get(statisticsData.endTimeSDList.size() - 1);

                    if (endTimeSdValue <= 5) {
                        binding.section6EndTimeMsg2.setText(varianceMsgStrings[0]);
                    } else if (endTimeSdValue <= 10) {
                        binding.section6EndTimeMsg2.setText(varianceMsgStrings[1]);
                    } else if (endTimeSdValue <= 20) {
                        binding.section6EndTimeMsg2.setText(varianceMsgStrings[2]);
                    } else if (endTimeSdValue <= 30) {
                        binding.section6EndTimeMsg2.setText(varianceMsgStrings[3]);
                    } else {
                        binding.section6EndTimeMsg2.setText(varianceMsgStrings[4]);
                    }
                }

                // Builds the bedtime chart, then the wake-time chart; the two calls differ only in
                // the target view and the data lists.
                createSection6Graph(true);
                createSection6Graph(false);
                //// セクション7
                binding.btnSection7Info.setOnClickListener(v -> {
                    if (binding.veil.getVisibility() == View.VISIBLE) return;

                    new AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.statistics_summary_section7_info)
                            .setNegativeButton(R.string.label_close, null)
                            .create()
                            .show();
                });

                binding.section7SleepOnsetLatency.setText(statisticsData.getSleepOnsetLatencyString(requireContext(), true));
                createSection7Graph();
                // Hidden only after every view and chart is filled, so the overlay covers the
                // whole redraw.
                hideProgress();
            });
        });
        // shutdown does not cancel the task just queued. That task runs to completion and the
        // executor's thread then ends, so each call leaves no idle thread.
        executor.shutdown();
    }

    /**
     * Posted 200 ms after the overlay appears to reveal the animated icon. hideProgress cancels
     * it, so a load that finishes sooner shows only the overlay layer.
     */
    private final Runnable runnableFadeIn = new Runnable() {
        @Override
        public void run() {
            if (binding != null) {
                binding.progressLottie.startAnimation(fadeAnimIcon);
                binding.progressLottieLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Starts the overlay only when it is not already visible, so a month change followed by
     * updateDisplay does not restart the fade. It relies on progressHandler and fadeAnim from
     * onViewCreated.
     */
    private void showProgress() {
        if (binding != null && binding.progressLayout.getVisibility() != View.VISIBLE) {
            binding.progressLayout.startAnimation(fadeAnim);
            binding.progressLayout.setVisibility(View.VISIBLE);

            binding.progressLottie.playAnimation();
            progressHandler.postDelayed(runnableFadeIn, 200);
        }
    }

    /**
     * Cancels the pending icon reveal first, then hides and stops both overlay layers. It uses
     * binding without a null check, so callers must already have checked it, as the posted block
     * in updateDisplay does.
     */
    private void hideProgress() {
        if (progressHandler != null) {
            try {
                progressHandler.removeCallbacks(runnableFadeIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // clearAnimation ends any fade still running on the layer being hidden.
        binding.progressLayout.setVisibility(View.GONE);
        binding.progressLayout.clearAnimation();

        binding.progressLottieLayout.setVisibility(View.GONE);
        binding.progressLottie.pauseAnimation();
        binding.progressLottie.clearAnimation();
    }

    /**
     * Combined chart of daily time in bed and sleep time as bars on a 0–12 h left axis, with sleep
     * efficiency as a line on a right percentage axis. List index i is plotted at x = i + 1, which
     * matches graphXColors for the day labels.
     */
    private void createSection3Graph() {

        CombinedData comData = new CombinedData();

        ArrayList<BarEntry> barEntries1 = new ArrayList<>();
        for (int i = 0; i < statisticsData.sleepTimeThisMonthList.size(); i++) {
            // Converts milliseconds to hours, capped at 12 to stay inside the left axis;
            // 27,000,000 ms gives 7.5 h and 50,400,000 ms (14 h) gives 12.
            float time = Math.min((float) statisticsData.sleepTimeThisMonthList.get(i) / (1000 * 60 * 60), 12);
            int xVal = i + 1;
            BarEntry saBarEntry = new BarEntry(xVal, time);
            barEntries1.add(saBarEntry);
        }

        BarDataSet barDataSet1 = new BarDataSet(barEntries1, "Bar Sleep");
        barDataSet1.setColor(ResourcesCompat.getColor(getResources(), R.color.statistics_green, null));
        barDataSet1.setDrawValues(false);

        ArrayList<BarEntry> barEntries2 = new ArrayList<>();
        for (int i = 0; i < statisticsData.bedTimeThisMonthList.size(); i++) {
            float time = Math.min((float) statisticsData.bedTimeThisMonthList.get(i) / (1000 * 60 * 60), 12);
            int xVal = i + 1;
            BarEntry saBarEntry = new BarEntry(xVal, time);
            barEntries2.add(saBarEntry);
        }

        BarDataSet barDataSet2 = new BarDataSet(barEntries2, "Bar Bed");
        barDataSet2.setColor(ResourcesCompat.getColor(getResources(), R.color.statistics_dark_green, null));
        barDataSet2.setDrawValues(false);

        // Both bar sets use the same x values; the sleep-time set, listed second, is drawn over
        // the bed-time set.
        BarData barData = new BarData(barDataSet2, barDataSet1);

        ArrayList<Entry> lineEntries = new ArrayList<>();

        float minFloat = 100;
        for (int i = 0; i < statisticsData.sleepEfficiencyThisMonthList.size(); i++) {

            float sleepEfficiency = statisticsData.sleepEfficiencyThisMonthList.get(i);
            // A negative efficiency adds no point for that day; values above 100 are capped.
            if (sleepEfficiency < 0) {
                continue;
            }

            float efficiency = Math.min(sleepEfficiency, 100);
            int xVal = i + 1;
            Entry lineEntry = new Entry(xVal, efficiency);
            lineEntries.add(lineEntry);

            if (efficiency < minFloat) {
                minFloat = efficiency;
            }
        }

        // 右軸最小値
        float axisMinValue;
        // Right-axis floor is the lowest efficiency rounded down to a multiple of 10; 87.5 gives
        // 80, for an 80–100 % axis with 90 in the middle. With no points, or when the floor is 100
        // and the range would be empty, it falls back to 70.
        if (lineEntries.size() > 0) {
            axisMinValue = Math.max(0, (int) (minFloat / 10) * 10);
        } else {
            axisMinValue = 70;
        }

        if (axisMinValue == 100) {
            axisMinValue = 70;
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "line DataSet");
        lineDataSet.setColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(2);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        final LineData lineData = new LineData(lineDataSet);

        comData.setData(barData);
        comData.setData(lineData);

        final int min = (int) axisMinValue;
        // Middle label value; a floor of 70 gives (70 + 100) / 2 = 85.
        final int mid = (int) ((min + 100) / 2f);
        final int max = 100;

        List<String> rightYAxisVals = new ArrayList<>(Arrays.asList(min + "%", mid + "%", max + "%"));

        List<String> leftYAxisVals = new ArrayList<>();
        leftYAxisVals.add("   0h");
        leftYAxisVals.add(12f / 2 + "h");
        leftYAxisVals.add(12f + "h");

        XAxis xAxis = binding.section3GraphBase.getXAxis();

        //  右Y軸の表示位置を再指定
        YAxis rightYAxis = binding.section3GraphBase.getAxisRight();
        rightYAxis.setAxisMaximum(max);
        rightYAxis.setAxisMinimum(axisMinValue);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        rightYAxis.setLabelCount(3, true);

        // setLabelCount(3, true) forces labels at the floor, the midpoint and 100. The formatter
        // maps exact matches to the prepared strings and returns an empty string for anything
        // else.
        rightYAxis.setValueFormatter(new IndexAxisValueFormatter(rightYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {
                if (rawValue == max) {
                    return rightYAxisVals.get(2);
                } else if (rawValue == min) {
                    return rightYAxisVals.get(0);
                } else if (rawValue == mid) {
                    return rightYAxisVals.get(1);
                } else {
                    return "";
                }
            }
        });

        //  Y軸の表示位置を再指定
        YAxis leftYAxis = binding.section3GraphBase.getAxisLeft();
        leftYAxis.setAxisMaximum(12);
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        leftYAxis.setLabelCount(3, true);

        leftYAxis.setValueFormatter(new IndexAxisValueFormatter(leftYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                // The forced labels at 0, 6 and 12 map to indexes 0, 1 and 2, which show "   0h",
                // "6.0h" and "12.0h".
                int index = (int) (2 * (rawValue / 12));
                if (index >= 0 && index < leftYAxisVals.size()) {
                    return leftYAxisVals.get(index);
                }

                return "";
            }
        });

        // 最大値、最小値の表示枠を調整(左右固定幅)
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // The x range runs from 0.5 to n + 0.5 so the bars at 1 and n are not cut in half; 30 days
        // give 0.5 to 30.5.
        xAxis.setAxisMaximum(statisticsData.sleepTimeThisMonthList.size() + 0.5f);
        xAxis.setAxisMinimum(0.5f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(statisticsData.sleepTimeThisMonthList.size());
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        xAxis.setTextSize(8f);
        // Day labels are drawn only when at least one sleep-time or bed-time entry exists.
        xAxis.setDrawLabels(statisticsData.sleepTimeThisMonthList.size() == 0 && statisticsData.bedTimeThisMonthList.size() == 0 ? false : true);

        // Swaps in the coloring renderer so each day label takes its weekday color. It is built
        // with the left-axis transformer, which maps x values to pixels.
        binding.section3GraphBase.setXAxisRenderer(new ColoredLabelXAxisRenderer(
                binding.section3GraphBase.getViewPortHandler(),
                binding.section3GraphBase.getXAxis(),
                binding.section3GraphBase.getTransformer(YAxis.AxisDependency.LEFT), graphXColors));

        Description description = binding.section3GraphBase.getDescription();
        description.setEnabled(false);

        Legend legend = binding.section3GraphBase.getLegend();
        legend.setEnabled(false);

        // タッチ操作を無効
        binding.section3GraphBase.setTouchEnabled(false);

        // グラフ表示
        binding.section3GraphBase.setData(comData);

        binding.section3GraphBase.invalidate();
    }

    /**
     * Night-waking chart: daily waking minutes as bars on the left axis and waking counts as a
     * line on the right axis, each axis with its own maximum derived from the data.
     */
    private void createSection4Graph() {

        CombinedData comData = new CombinedData();

        final float min = 0;
        float max = 0;

        // 時間
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < statisticsData.arousalTimeList.size(); i++) {

            float realTime = statisticsData.arousalTimeList.get(i);
            // Capped at 180 minutes before it is used for both the bar and the maximum.
            float value = Math.min(realTime, 180);
            int xVal = i + 1;
            barEntries.add(new BarEntry(xVal, value));

            if (value > max) {
                max = value;
            }
        }

        // A month with no waking minutes gets a 180-minute axis. Any other maximum is rounded up
        // to the next multiple of 10 (47 gives 50, while 50 stays 50), so the middle label at max
        // / 2 is a whole number.
        if (max == 0) {
            max = 180;
        }

        if (max % 10 > 0) {
            max = ((int) (max / 10)) * 10 + 10;
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setColor(ResourcesCompat.getColor(getResources(), R.color.statistics_light_blue, null));
        barDataSet.setDrawValues(false);

        final BarData barData = new BarData(barDataSet);

        // 回数

        ArrayList<Entry> lineEntries = new ArrayList<>();
        float maxInt = 0;
        for (int i = 0; i < statisticsData.arousalCountList.size(); i++) {

            float countFloat = statisticsData.arousalCountList.get(i);
            if (countFloat < 0) {
                continue;
            }

            float value = Math.min(countFloat, 30f);
            int xVal = i + 1;
            lineEntries.add(new Entry(xVal, value));

            if (value > maxInt) {
                maxInt = value;
            }
        }

        // An odd count maximum is raised to the next even number so the middle label is whole; 7
        // becomes 8, with 4 in the middle.
        if (maxInt % 2 != 0) {
            maxInt += 1;
        }

        // Right-axis top: the even-adjusted count maximum, or 30 when no positive count was found.
        float maxLabel = maxInt != 0 ? maxInt : 30.0f;
        LineDataSet lineDataSet = new LineDataSet(lineEntries, "line DataSet");
        lineDataSet.setColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(2);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        final LineData lineData = new LineData(lineDataSet);

        comData.setData(barData);
        comData.setData(lineData);

        final int floatMin = 0;
        final int floatMax = (int) maxLabel;
        final int floatMid = (int) (maxLabel / 2);
        List<String> rightYAxisVals = new ArrayList<>(Arrays.asList(floatMin + getString(R.string.label_count) + "   ", floatMid + getString(R.string.label_count), floatMax + getString(R.string.label_count)));

        final int timeMin = 0;
        final int timeMax = (int) max;
        final int timeMid = (int) (max / 2);
        List<String> leftYAxisVals = new ArrayList<>(Arrays.asList("   " + timeMin + "min.", timeMid + "min.", timeMax + "min."));

        // 最大値、最小値の表示枠を調整(左右固定幅)
        XAxis xAxis = binding.section4GraphBase.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMaximum(statisticsData.arousalTimeList.size() + 0.5f);
        xAxis.setAxisMinimum(0.5f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(statisticsData.arousalTimeList.size());
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        xAxis.setTextSize(8f);
        xAxis.setDrawLabels(statisticsData.arousalTimeList.size() == 0 ? false : true);

        binding.section4GraphBase.setXAxisRenderer(new ColoredLabelXAxisRenderer(
                binding.section4GraphBase.getViewPortHandler(),
                binding.section4GraphBase.getXAxis(),
                binding.section4GraphBase.getTransformer(YAxis.AxisDependency.LEFT), graphXColors));

        //  右Y軸の表示位置を再指定
        YAxis rightYAxis = binding.section4GraphBase.getAxisRight();
        rightYAxis.setAxisMaximum(maxLabel);
        rightYAxis.setAxisMinimum(0);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        rightYAxis.setLabelCount(3, true);

        rightYAxis.setValueFormatter(new IndexAxisValueFormatter(rightYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                if (rawValue == floatMin) {
                    return rightYAxisVals.get(0);
                } else if (rawValue == floatMid) {
                    return rightYAxisVals.get(1);
                } else if (rawValue == floatMax) {
                    return rightYAxisVals.get(2);
                } else {
                    return "";
                }
            }
        });

        //  Y軸の表示位置を再指定
        YAxis leftYAxis = binding.section4GraphBase.getAxisLeft();
        leftYAxis.setAxisMaximum(max);
        leftYAxis.setAxisMinimum(min);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        leftYAxis.setLabelCount(3, true);
        leftYAxis.setCenterAxisLabels(true);
        leftYAxis.setValueFormatter(new IndexAxisValueFormatter(leftYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                if (rawValue == timeMin) {
                    return leftYAxisVals.get(0);
                } else if (rawValue == timeMid) {
                    return leftYAxisVals.get(1);
                } else if (rawValue == timeMax) {
                    return leftYAxisVals.get(2);
                } else {
                    return "";
                }
            }
        });

        Description description = binding.section4GraphBase.getDescription();
        description.setEnabled(false);

        Legend legend = binding.section4GraphBase.getLegend();
        legend.setEnabled(false);

        // タッチ操作を無効
        binding.section4GraphBase.setTouchEnabled(false);

        // グラフ表示
        binding.section4GraphBase.setData(comData);

        binding.section4GraphBase.invalidate();
    }

    /**
     * Snore chart: stacked bars of small, mid and big snore hours per day on the left axis, with
     * peak and average snore volume lines on a fixed 0–100 dB right axis. Bars and lines are
     * filled only when isExistSnoreData is set. The x range follows the size of
     * avgSnoreVolThisMonthList either way.
     */
    private void createSection5Graph() {

        CombinedData comData = new CombinedData();

        ArrayList<Entry> peakLineEntries = new ArrayList<>();

        if (statisticsData.isExistSnoreData) {
            for (int i = 0; i < statisticsData.maxSnoreVolThisMonthList.size(); i++) {
                float countFloat = statisticsData.maxSnoreVolThisMonthList.get(i);
                // Negative volumes add no point, and values above 100 are capped at the axis top.
                if (countFloat < 0) {
                    continue;
                }

                float value = Math.min(countFloat, 100);
                int xVal = i + 1;
                peakLineEntries.add(new Entry(xVal, value));
            }
        }

        LineDataSet peakLineDataSet = new LineDataSet(peakLineEntries, "Peak snore DataSet");
        peakLineDataSet.setColor(ResourcesCompat.getColor(getResources(), R.color.statistics_peak_line, null));
        peakLineDataSet.setDrawValues(false);
        peakLineDataSet.setDrawCircles(false);
        peakLineDataSet.setLineWidth(2);
        peakLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        ArrayList<Entry> averageLineEntries = new ArrayList<>();

        if (statisticsData.isExistSnoreData) {
            for (int i = 0; i < statisticsData.avgSnoreVolThisMonthList.size(); i++) {
                float countFloat = statisticsData.avgSnoreVolThisMonthList.get(i);
                if (countFloat < 0) {
                    continue;
                }

                float value = Math.min(countFloat, 100);
                int xVal = i + 1;
                averageLineEntries.add(new Entry(xVal, value));
            }
        }

        LineDataSet averageLineDataSet = new LineDataSet(averageLineEntries, "Average snore DataSet");
        averageLineDataSet.setColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        averageLineDataSet.setDrawValues(false);
        averageLineDataSet.setDrawCircles(false);
        averageLineDataSet.setLineWidth(2);
        averageLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        ArrayList<ILineDataSet> lineDataSet = new ArrayList<>();
        lineDataSet.add(peakLineDataSet);
        lineDataSet.add(averageLineDataSet);

        final LineData lineData = new LineData(lineDataSet);

        // 左軸最大値(時)
        float max = statisticsData.snoreTimeThisMonthList != null && statisticsData.snoreTimeThisMonthList.size() > 0 ? Collections.max(statisticsData.snoreTimeThisMonthList) : 1;
        // Left-axis top in whole hours: the longest day's snore time, truncated to hours, plus
        // one, capped at 6. For example, 9,000,000 ms (2.5 h) gives 3, and 30,000,000 ms gives 6.
        // A null or empty list uses 1 ms, which gives 1 h.
        float leftAxisMaximum = Math.min(((int) (max / (1000 * 60 * 60))) + 1, 6);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        if (statisticsData.isExistSnoreData) {
            for (int i = 0; i < statisticsData.smallSnoreTimeThisMonthList.size(); i++) {
                // Each stack segment is capped at the axis top on its own. All three lists are
                // read at the same index, so the mid and big lists must be at least as long as the
                // small one.
                float smallTime = Math.min((float) statisticsData.smallSnoreTimeThisMonthList.get(i) / (1000 * 60 * 60), leftAxisMaximum);
                float midTime = Math.min((float) statisticsData.midSnoreTimeThisMonthList.get(i) / (1000 * 60 * 60), leftAxisMaximum);
                float bigTime = Math.min((float) statisticsData.bigSnoreTimeThisMonthList.get(i) / (1000 * 60 * 60), leftAxisMaximum);
                int xVal = i + 1;
                barEntries.add(new BarEntry(xVal, new float[]{smallTime, midTime, bigTime}));
            }
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setColors(
                ResourcesCompat.getColor(getResources(), R.color.report_record_snore_small_volume, null),
                ResourcesCompat.getColor(getResources(), R.color.report_record_snore_mid_volume, null),
                ResourcesCompat.getColor(getResources(), R.color.report_record_snore_big_volume, null)
        );
        barDataSet.setDrawValues(false);

        final BarData barData = new BarData(barDataSet);

        // The CombinedData holds one LineData and one BarData, so the stacked bars and both volume
        // lines appear in the same chart.
        comData.setData(lineData);
        comData.setData(barData);

        final float leftMin = 0;
        final float leftMax = leftAxisMaximum;
        final float leftMid = leftAxisMaximum / 2;

        final int rightMin = 0;
        final int rightMax = 100;
        final int rightMid = 50;

        List<String> rightYAxisVals = new ArrayList<>(Arrays.asList(rightMin + "dB", rightMid + "dB", rightMax + "dB"));

        List<String> leftYAxisVals = new ArrayList<>();
        // On a 3 h axis the labels read "   0h", "1.5h" and "3.0h", because leftMid and leftMax
        // are floats.
        leftYAxisVals.add("   " + (int) leftMin + "h");
        leftYAxisVals.add(leftMid + "h");
        leftYAxisVals.add(leftMax + "h");

        // 最大値、最小値の表示枠を調整(左右固定幅)
        XAxis xAxis = binding.section5GraphBase.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMaximum(statisticsData.avgSnoreVolThisMonthList.size() + 0.5f);
        xAxis.setAxisMinimum(0.5f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(statisticsData.avgSnoreVolThisMonthList.size());
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        xAxis.setTextSize(8f);
        xAxis.setDrawLabels(statisticsData.avgSnoreVolThisMonthList.size() != 0);

        binding.section5GraphBase.setXAxisRenderer(new ColoredLabelXAxisRenderer(
                binding.section5GraphBase.getViewPortHandler(),
                binding.section5GraphBase.getXAxis(),
                binding.section5GraphBase.getTransformer(YAxis.AxisDependency.LEFT), graphXColors));

        //  右Y軸の表示位置を再指定
        YAxis rightYAxis = binding.section5GraphBase.getAxisRight();
        rightYAxis.setAxisMaximum(rightMax);
        rightYAxis.setAxisMinimum(rightMin);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        rightYAxis.setLabelCount(3, true);
        rightYAxis.setValueFormatter(new IndexAxisValueFormatter(rightYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                // Right labels sit at 0, 50 and 100, so integer division by 50 gives indexes 0, 1
                // and 2.
                int index = (int)rawValue / rightMid;
                if(index >= 0 && index < rightYAxisVals.size()){
                    return rightYAxisVals.get(index);
                }

                return "";
            }
        });

        //  Y軸の表示位置を再指定
        YAxis leftYAxis = binding.section5GraphBase.getAxisLeft();
        leftYAxis.setAxisMaximum(leftMax);
        leftYAxis.setAxisMinimum(leftMin);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        leftYAxis.setLabelCount(3, true);
        leftYAxis.setCenterAxisLabels(true);
        leftYAxis.setValueFormatter(new IndexAxisValueFormatter(leftYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                // Scales the forced label values 0, max / 2 and max to indexes 0, 1 and 2; for
                // example, 1.5 on a 3 h axis gives index 1.
                int index = (int)(rawValue / leftMax * 2f);
                if(index >= 0 && index < leftYAxisVals.size()){
                    return leftYAxisVals.get(index);
                }

                return "";
            }
        });

        Description description = binding.section5GraphBase.getDescription();
        description.setEnabled(false);

        Legend legend = binding.section5GraphBase.getLegend();
        legend.setEnabled(false);

        // タッチ操作を無効
        binding.section5GraphBase.setTouchEnabled(false);

        // グラフ表示
        binding.section5GraphBase.setData(comData);

        binding.section5GraphBase.invalidate();
    }

    /**
     * Regularity chart for bedtime (isStartTime true) or wake time. Each day's difference from the
     * average is drawn as a bar on a ±60 left axis, and the deviation values as a line on a right
     * axis from 0 down to -40. A steadier schedule keeps the line near the top.
     */
    private void createSection6Graph(boolean isStartTime) {

        CombinedChart graphView;
        ArrayList<Double> timeSDList;
        ArrayList<Integer> timeDifFromAvgList;

        if (isStartTime == true) {
            graphView = binding.section6StartTimeGraphBase;
            timeSDList = statisticsData.startTimeSDList;
            timeDifFromAvgList = statisticsData.startTimeDifFromAvgList;

        } else {
            graphView = binding.section6EndTimeGraphBase;
            timeSDList = statisticsData.endTimeSDList;
            timeDifFromAvgList = statisticsData.endTimeDifFromAvgList;
        }

        int color = ResourcesCompat.getColor(getResources(), R.color.statistics_green, null);

        CombinedData comData = new CombinedData();

        ArrayList<Entry> lineEntries = new ArrayList<>();
        for (int i = 0; i < timeSDList.size(); i++) {
            double realValue = timeSDList.get(i);

            // Negated and clamped to the range -40 to 0, so larger deviations plot lower: 12 gives
            // -12, 55 gives -40, and any negative input becomes 0.
            double value = -1 * realValue;
            if (value > 0) {
                value = 0;
            }

            if (value < -40) {
                value = -40;
            }

            int xVal = i + 1;
            lineEntries.add(new Entry(xVal, (float) value));
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "Line DataSet");
        lineDataSet.setColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(2);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        final LineData lineData = new LineData(lineDataSet);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < timeDifFromAvgList.size(); i++) {
            float realValue = timeDifFromAvgList.get(i);

            float value;
            // Clamped to ±60 to fit the left axis: 75 gives 60 and -90 gives -60.
            if (realValue > 60) {
                value = 60;
            } else {
                value = realValue;
            }

            if (value < -60) {
                value = -60;
            }

            int xVal = i + 1;
            barEntries.add(new BarEntry(xVal, value));
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setColor(color);
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);

        comData.setData(lineData);
        comData.setData(barData);

        final float leftMax = 60f;
        final float leftMid = 0f;
        final float leftMin = -1 * leftMax;

        final int rightMax = 0;
        final int rightMin = -40;

        // Only two texts, for the top (0) and the bottom (-40) of the right axis; the forced
        // middle label at -20 stays blank.
        List<String> rightYAxisVals = new ArrayList<>(Arrays.asList(getString(R.string.statistics_summary_section6_stable0), getString(R.string.statistics_summary_section6_unstable40)));

        List<String> leftYAxisVals = new ArrayList<>();
        // Axis values 60, 0 and -60 divided by 60 give "1h", "0h" and "-1h", so the ±60 range is
        // labeled as ±1 hour.
        leftYAxisVals.add((int) (leftMax / 60) + "h");
        leftYAxisVals.add((int) (leftMid / 60) + "h");
        leftYAxisVals.add((int) (leftMin / 60) + "h");

        // 最大値、最小値の表示枠を調整(左右固定幅)
        XAxis xAxis = graphView.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMaximum(timeDifFromAvgList.size() + 0.5f);
        xAxis.setAxisMinimum(0.5f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(timeDifFromAvgList.size());
        xAxis.setDrawLabels(timeDifFromAvgList.size() == 0 ? false : true);
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        xAxis.setTextSize(8f);

        graphView.setXAxisRenderer(new ColoredLabelXAxisRenderer(
                graphView.getViewPortHandler(),
                graphView.getXAxis(),
                graphView.getTransformer(YAxis.AxisDependency.LEFT), graphXColors));

        //  右Y軸の表示位置を再指定
        YAxis rightYAxis = graphView.getAxisRight();
        rightYAxis.setAxisMaximum(rightMax);
        rightYAxis.setAxisMinimum(rightMin);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        rightYAxis.setLabelCount(3, true);

        rightYAxis.setValueFormatter(new IndexAxisValueFormatter(rightYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                if (rawValue == rightMax) {
                    return rightYAxisVals.get(0);
                } else if (rawValue == rightMin) {
                    return rightYAxisVals.get(1);
                } else {
                    return "";
                }
            }
        });

        //  Y軸の表示位置を再指定
        YAxis leftYAxis = graphView.getAxisLeft();
        leftYAxis.setAxisMaximum(leftMax);
        leftYAxis.setAxisMinimum(leftMin);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        leftYAxis.setLabelCount(3, true);
        leftYAxis.setCenterAxisLabels(true);
        leftYAxis.setValueFormatter(new IndexAxisValueFormatter(leftYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                if (rawValue == leftMax) {
                    return leftYAxisVals.get(0);
                } else if (rawValue == leftMin) {
                    return leftYAxisVals.get(2);
                } else if (rawValue == leftMid) {
                    return leftYAxisVals.get(1);
                } else {
                    return "";
                }
            }
        });

        Description description = graphView.getDescription();
        description.setEnabled(false);

        Legend legend = graphView.getLegend();
        legend.setEnabled(false);

        // タッチ操作を無効
        graphView.setTouchEnabled(false);

        // グラフ表示
        graphView.setData(comData);

        graphView.invalidate();
    }

    /**
     * Sleep-onset latency as a single line on the left axis. The right axis is hidden and no bars
     * are used, so LineData is set directly.
     */
    private void createSection7Graph() {

        ArrayList<Entry> lineEntries = new ArrayList<>();

        float maxInt = 0;
        for (int i = 0; i < statisticsData.sleepOnsetLatencyList.size(); i++) {

            float countFloat = statisticsData.sleepOnsetLatencyList.get(i);
            if (countFloat < 0) {
                continue;
            }

            // Capped at 60; negative values are skipped.
            float value = Math.min(countFloat, 60f);
            int xVal = i + 1;
            lineEntries.add(new Entry(xVal, value));

            if (value > maxInt) {
                maxInt = value;
            }
        }

        // With no positive latency the axis is 60 minutes; otherwise the maximum is rounded up to
        // a multiple of 10, so 23 gives 30.
        if (maxInt == 0) {
            maxInt = 60;
        }

        if (maxInt % 10 > 0) {
            maxInt = ((int) (maxInt / 10)) * 10 + 10;
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "Line DataSet");
        lineDataSet.setColor(ResourcesCompat.getColor(getResources(), R.color.statistics_light_blue, null));
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(2);

        final LineData lineData = new LineData(lineDataSet);

        final int leftY1 = 0;
        final int leftY2 = (int) (maxInt / 2);
        final int leftY3 = (int) maxInt;

        List<String> leftYAxisVals = new ArrayList<>(Arrays.asList("   " + leftY1 + "min.", leftY2 + "min.", leftY3 + "min."));

        // 最大値、最小値の表示枠を調整(左右固定幅)
        XAxis xAxis = binding.section7GraphBase.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMaximum(statisticsData.sleepOnsetLatencyList.size() + 0.5f);
        xAxis.setAxisMinimum(0.5f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(statisticsData.sleepOnsetLatencyList.size());
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        xAxis.setTextSize(8f);
        xAxis.setDrawLabels(statisticsData.sleepOnsetLatencyList.size() == 0 ? false : true);

        binding.section7GraphBase.setXAxisRenderer(new ColoredLabelXAxisRenderer(
                binding.section7GraphBase.getViewPortHandler(),
                binding.section7GraphBase.getXAxis(),
                binding.section7GraphBase.getTransformer(YAxis.AxisDependency.LEFT), graphXColors));

        //  右Y軸は非表示
        YAxis rightYAxis = binding.section7GraphBase.getAxisRight();
        // The right axis draws nothing. The line keeps the default left-axis dependency, so it
        // scales against the axis configured below.
        rightYAxis.setDrawLabels(false);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);

        //  Y軸の表示位置を再指定
        YAxis leftYAxis = binding.section7GraphBase.getAxisLeft();
        leftYAxis.setAxisMaximum(maxInt);
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        leftYAxis.setLabelCount(3, true);
        leftYAxis.setCenterAxisLabels(true);
        // Exact-match formatter for 0, max / 2 and max; a 30-minute axis is labeled "   0min.",
        // "15min." and "30min.".
        leftYAxis.setValueFormatter(new IndexAxisValueFormatter(leftYAxisVals) {
            @Override
            public String getFormattedValue(float rawValue) {

                if (rawValue == leftY1) {
                    return leftYAxisVals.get(0);
                } else if (rawValue == leftY2) {
                    return leftYAxisVals.get(1);
                } else if (rawValue == leftY3) {
                    return leftYAxisVals.get(2);
                } else {
                    return "";
                }
            }
        });

        Description description = binding.section7GraphBase.getDescription();
        description.setEnabled(false);

        Legend legend = binding.section7GraphBase.getLegend();
        legend.setEnabled(false);

        // タッチ操作を無効
        binding.section7GraphBase.setTouchEnabled(false);

        // グラフ表示
        binding.section7GraphBase.setData(lineData);

        binding.section7GraphBase.invalidate();

    }

    // グラフ用ラベルカラー設定 Renderer
    private static class ColoredLabelXAxisRenderer extends XAxisRenderer {

        /**
         * Day colors, with index 0 for x = 1. The list is held by reference, so it shows whatever
         * graphXColors contains when the chart is drawn.
         */
        ArrayList<Integer> labelColors;

        ColoredLabelXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, ArrayList<Integer> labelColors) {
            super(viewPortHandler, xAxis, trans);
            this.labelColors = labelColors;
        }

        /**
         * Collects the axis entry x values, converts them to pixels, skips any outside the
         * viewport, optionally adjusts edge labels against clipping, and draws each label. The
         * step that sets the paint color from each label's x value is what makes weekend days
         * stand out.
         */
        @Override
        protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
            final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
            boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

            // Holds (x, y) pairs, but only the x slots are filled, since only horizontal pixel
            // positions are needed.
            float[] positions = new float[mXAxis.mEntryCount * 2];

            for (int i = 0; i < positions.length; i += 2) {
                // only fill x values
                if (centeringEnabled) {
                    positions[i] = mXAxis.mCenteredEntries[i / 2];
                } else {
                    positions[i] = mXAxis.mEntries[i / 2];
                }
            }

            // Converts the chart values to pixel coordinates in place.
            mTrans.pointValuesToPixel(positions);

            for (int i = 0; i < positions.length; i += 2) {

                float x = positions[i];

                if (mViewPortHandler.isInBoundsX(x)) {

                    // Text and color both come from the uncentered entry value, so a label at x =
                    // 5 uses labelColors[4].
                    String label = mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);

                    // 色設定
                    mAxisLabelPaint.setColor(getColorForXValue((int) mXAxis.mEntries[i / 2]));

                    // With clipping avoidance enabled on the axis, the label at i = 0 moves right
                    // by half its width. The other branch moves a label left by half its width
                    // when it is wider than twice the right offset and would pass the chart width.
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                        // avoid clipping of the last
                        if (i == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                            if (width > mViewPortHandler.offsetRight() * 2
                                    && x + width > mViewPortHandler.getChartWidth())
                                x -= width / 2;

                            // avoid clipping of the first
                        } else if (i == 0) {

                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            x += width / 2;
                        }
                    }

                    drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees);
                }
            }
        }

        /**
         * Maps a 1-based day x to its color. x = 0, an x beyond the list, or a null or empty list
         * falls back to the axis text color. With 30 colors, x = 30 gives index 29 and x = 31 the
         * text color.
         */
        private int getColorForXValue(int xValue) {
            if (labelColors != null
                    && labelColors.size() != 0
                    && xValue <= labelColors.size()
                    && xValue > 0) {
                return labelColors.get(xValue - 1);
            } else {
                return mXAxis.getTextColor();
            }
        }
    }

    // プレミアム特典購入完了時に画面を更新
    private final BroadcastReceiver billingCompleteReceiver = new BroadcastReceiver() {
        // Redraws after a completed purchase, but only while the fragment has an activity that is
        // not finishing and is neither removing nor detached. It then sends the sleep-debt update
        // broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (context == null || action == null) return;

            if (action.equals("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE")) {
                if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) return;

                // 画面内容を更新
                updateDisplay(false);

                // 睡眠負債側も更新
                if (getActivity() != null) {
                    // A plain action broadcast with no extras; its receivers are not shown in this
                    // class.
                    Intent sleepDebtUpdateIntent = new Intent("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE");
                    getActivity().sendBroadcast(sleepDebtUpdateIntent);
                }
            }
        }
    };

    /**
     * Shows the premium promotion dialog as a child fragment. showNow commits the transaction
     * immediately, and the call returns without a dialog when the user is already premium.
     */
    private void showNoBillingDialog() {
        if (CommonUtil.isBillingPremium(requireContext())) return;

        new DialogUtil.LockPremiumPromotionFragment()
                .showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
    }
}
