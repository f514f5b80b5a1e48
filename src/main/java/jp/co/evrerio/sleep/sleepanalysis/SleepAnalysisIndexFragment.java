/*
 * Builds a sleep-debt analysis screen from the last 30 days of stored sleep records. It derives a
 * daily sleep target, a running sleep-debt balance, a repayment plan and three suggested sleep
 * windows, and draws two MPAndroidChart charts. onViewCreated reads a three-int array and a
 * caution flag from the arguments or saved state, wires the buttons and registers a
 * purchase-complete receiver. onResume then calls createDisplay, which rebuilds the screen's
 * contents on every resume. When the trial has ended without premium, createDisplay shows a veil
 * and fills the screen through createDemo with random nights instead. Both paths group records by
 * day, accumulate the balance, pad it to 30 days and pass that list to the two chart builders
 * before choosing the comment text.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSleepAnalysisIndexBinding;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DateTimeUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SleepAnalysisUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Holds per-view state in fields shared by createDisplay, createDemo and the two chart builders.
 * Several fields are written by one method and read by the next: bestSleepMin, minRepayment and
 * trendDouble. Because of that, the order of calls inside createDisplay matters.
 */
public class SleepAnalysisIndexFragment extends Fragment {

    /**
     * After validation this holds exactly three values. [0] and [1] are start and end times in
     * minutes after midnight, copied into appStartMin and appEndMin. [2] is the sleep length in
     * minutes shown on the label when app data is used.
     */
    private int[] bests;
    /**
     * Computed once in onViewCreated. It is true when the user is not premium and the trial days
     * left are below zero. It blocks the best-settings button and the caution icon's first
     * listener.
     */
    private boolean isTrialEnd;

    /**
     * Set in onCreateView and cleared in onDestroyView. createDisplay checks getView() before it
     * touches any binding field.
     */
    private FragmentSleepAnalysisIndexBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentSleepAnalysisIndexBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    /**
     * Restored together with bests and forwarded to SleepAnalysisBestActivity. On screen it only
     * matters when app-derived data is in use.
     */
    private boolean isCaution;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        isTrialEnd = !CommonUtil.isBillingPremium(requireContext())
                && StatisticsUtil.getTrialLeftDays(requireContext()) < 0;

        // Arguments take priority over saved state. onSaveInstanceState writes the same two keys,
        // so a recreated fragment without arguments still recovers both values.
        if (args != null) {
            bests = args.getIntArray("ARG_KEY_INT_ARRAY");
            isCaution = args.getBoolean("ARG_KEY_BOOLEAN", false);
        } else if (savedInstanceState != null) {
            bests = savedInstanceState.getIntArray("ARG_KEY_INT_ARRAY");
            isCaution = savedInstanceState.getBoolean("ARG_KEY_BOOLEAN", false);
        } else {
            // With neither source, an exception is only created and logged. bests stays null, so
            // the length check below finishes the activity.
            try {
                throw new SleepAnalysisUtil.SleepAnalysisException();
            } catch (SleepAnalysisUtil.SleepAnalysisException e) {
                e.printStackTrace();
            }
        }

        // A missing array, or one that is not exactly three long, ends the screen. createDisplay
        // indexes bests[2], and the window minutes come from bests[0] and bests[1].
        if (bests == null || bests.length != 3) {
            final Activity  activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            // Returning here skips the receiver registration below. onDestroyView's catch then
            // absorbs the failed unregister.
            return;
        }

        appStartMin = bests[0];
        appEndMin = bests[1];

        binding.btnBack.setOnClickListener(v -> requireActivity().finish());
        binding.btnInfo.setOnClickListener(v -> new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.sleep_analysis_top_info)
                .setNegativeButton(R.string.label_close, null)
                .create()
                .show());
        // Taps are dropped when the trial has ended or when CommonUtil.oneClickEvent() returns
        // false. Otherwise the same two extras this fragment received are passed on to
        // SleepAnalysisBestActivity.
        binding.btnBest.setOnClickListener(v -> {
            if (!CommonUtil.oneClickEvent() || isTrialEnd) {
                return;
            }
            Intent intent = new Intent(getActivity(), SleepAnalysisBestActivity.class);
            intent.putExtra("ARG_KEY_INT_ARRAY", bests);
            intent.putExtra("ARG_KEY_BOOLEAN", isCaution);
            startActivity(intent);
        });
        // This listener stays in place only until createDisplay reaches its caution step. That
        // step is reached only when the trial has not ended, and it replaces this listener with
        // one that has no trial check.
        binding.ivCautionBest.setOnClickListener(v -> {
            if (isTrialEnd) {
                return;
            }
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.sleep_analysis_best_caution)
                    .setPositiveButton(R.string.label_close, (dialogInterface, i) -> {
                    }).show();
        });
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The matching unregister is
        // in onDestroyView, so the registration lasts as long as the view, not the fragment.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
        requireActivity().registerReceiver(billingCompleteReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running on every resume refreshes the screen after the user returns from the
        // best-settings or purchase screens. Preferences, billing state and stored records are all
        // re-read each time.
        createDisplay();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The binding is dropped when the view hierarchy is destroyed. The unregister below goes
        // through the activity and does not need it.
        binding = null;

        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // That happens when onViewCreated returned early, and the catch only logs it.
            requireActivity().unregisterReceiver(billingCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("ARG_KEY_INT_ARRAY", bests);
        outState.putBoolean("ARG_KEY_BOOLEAN", isCaution);
    }

    private int appStartMin;        // 睡眠時間帯(アプリから) 開始時 0:00からの 経過時間(分)
    private int appEndMin;          // 睡眠時間帯(アプリから) 終了時 0:00からの 経過時間(分)
    private int editStartMin;       // 睡眠時間帯(手動設定) 開始時 0:00からの 経過時間(分)
    private int editEndMin;         // 睡眠時間帯(手動設定) 終了時 0:00からの 経過時間(分)

    /**
     * Rebuilds the screen from stored data in a fixed order: billing state, target window, daily
     * grouping, debt balance, repayment plan, 30-day padding, charts, then comment text. The
     * comment step reads trendDouble, which only createSleepDebtChart sets, so the charts must be
     * drawn before the comments are chosen.
     */
    private void createDisplay() {
        final Activity  activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Without a view the binding is unusable, so the host activity is closed instead of
        // drawing.
        final View view = getView();
        if (view == null) {
            activity.finish();
            return;
        }

        // There are three cases. Premium hides both the veil and the trial text. A negative day
        // count shows the veil, fills the screen through createDemo and returns early. Any other
        // count shows the days left and continues with stored data, exactly as for premium.
        int trialLeft = StatisticsUtil.getTrialLeftDays(requireContext());
        if (CommonUtil.isBillingPremium(requireContext())){
            binding.veil.setVisibility(View.GONE);
            binding.tvTrial.setVisibility(View.GONE);
        } else if (trialLeft < 0) {

            binding.veil.setVisibility(View.VISIBLE);
            // The veil button sets analyticsBillingRoteType to 24 and then calls
            // showNoBillingDialog. That method overwrites the value with 13 before the dialog
            // appears, so this path ends with 13.
            binding.veilButton.setOnClickListener(view1 -> {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }

                ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 24;

                showNoBillingDialog();
            });
            binding.tvTrial.setVisibility(View.GONE);

            createDemo();

            return;
        } else {
            binding.veil.setVisibility(View.GONE);
            binding.tvTrial.setVisibility(View.VISIBLE);
            binding.tvTrial.setText(String.format(getString(R.string.statistics_trial_msg), trialLeft));
            // The trial dialog's purchase button sets the analytics value to 24 and opens
            // PremiumIntroductionActivity.
            binding.tvTrial.setOnClickListener((v) -> new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.sleep_memo_trial_dialog_msg)
                    .setPositiveButton(R.string.label_purchase, (dialog, which) -> {

                        ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 24;

                        getActivity().startActivity(
                                new Intent(getActivity(), PremiumIntroductionActivity.class));
                    })
                    .setNegativeButton(R.string.label_close, null)
                    .show());
        }

        SharedPreferences preference = CommonUtil.getDefaultSharedPreferences(requireContext());
        // useAppData defaults to true. The manual start and end minutes default to -1, which every
        // check below treats as not set.
        boolean useAppData = preference.getBoolean("sleep_analysis_best_use_app_key", true);
        editStartMin = preference.getInt("sleep_analysis_best_start_key", -1);
        editEndMin = preference.getInt("sleep_analysis_best_end_key", -1);

        final List<TrackingData> trackingDataLast;
        SleepDataDatabase db;
        // Each read creates its own SleepDataDatabase under SleepDataDatabase.lock_obj. This stops
        // it from overlapping with other code that synchronizes on the same object.
        synchronized (SleepDataDatabase.lock_obj) {
            db = new SleepDataDatabase(requireContext());
            trackingDataLast = db.getTrackingDataLast();
        }
        // With no stored record at all, the method logs and returns. The best window, balance and
        // charts then keep whatever the layout or an earlier pass left in them.
        if (trackingDataLast == null || trackingDataLast.size() == 0) {
            try {
                throw new SleepAnalysisUtil.SleepAnalysisException("no data");
            } catch (SleepAnalysisUtil.SleepAnalysisException e) {
                e.printStackTrace();
                return;
            }
        }

        // The icon appears only when isCaution is set and app data is chosen. This listener has no
        // trial check because this point is reached only outside the ended-trial case.
        if (isCaution && useAppData) {
            binding.ivCautionBest.setVisibility(View.VISIBLE);
            binding.ivCautionBest.setOnClickListener(v -> new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.sleep_analysis_best_caution)
                    .setPositiveButton(R.string.label_close, (dialogInterface, i) -> {
                    }).show());
        } else {
            binding.ivCautionBest.setVisibility(View.GONE);
        }

        // This block sets the label text. With app data and both app minutes set, the window comes
        // from bests[0] and bests[1] and the length from bests[2]. Otherwise a complete manual
        // window is shown, with its length wrapped past midnight. Example: 23:30 (1410) to 6:30
        // (390) gives 390 − 1410 = −1020, plus 1440 = 420 minutes.
        if (useAppData && appStartMin != -1 && appEndMin != -1) {
            String startEndString
                    = DateTimeUtil.getTimeStringForMinute(appStartMin, requireContext()) + "-";
            startEndString += DateTimeUtil.getTimeStringForMinute(appEndMin, requireContext());
            binding.tvBestStartEnd.setText(startEndString);
            bestSleepMin = bests[2];
            SpannableString spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                    bestSleepMin,
                    true, true);
            binding.tvBestSleep.setText(spannableString);
        } else if (editStartMin != -1 && editEndMin != -1) {
            String startEndString
                    = DateTimeUtil.getTimeStringForMinute(editStartMin, requireContext()) + "-";
            startEndString += DateTimeUtil.getTimeStringForMinute(editEndMin, requireContext());
            binding.tvBestStartEnd.setText(startEndString);

            bestSleepMin = editEndMin - editStartMin;
            bestSleepMin = bestSleepMin < 0 ? bestSleepMin + 1440 : bestSleepMin;

            SpannableString spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                    bestSleepMin,
                    true, true);
            binding.tvBestSleep.setText(spannableString);
        } else {
            try {
                throw new SleepAnalysisUtil.SleepAnalysisException();
            } catch (SleepAnalysisUtil.SleepAnalysisException e) {
                e.printStackTrace();
            }
        }

        // The values used in the calculations are chosen under the same conditions. Here
        // bestSleepMin is always end minus start, wrapped past midnight, so in the app case it
        // replaces the bests[2] value assigned above for the label. With no complete window the
        // method returns before any debt is computed.
        if (useAppData && appStartMin != -1 && appEndMin != -1) {
            // アプリからデータの場合
            bestSleepMin = appEndMin - appStartMin;
            bestSleepMin = bestSleepMin < 0 ? bestSleepMin + 1440 : bestSleepMin;
            // 最低眠時間と開始時刻
            bestStartMin = appStartMin;
            bestEndMin = appEndMin;
        } else if (editStartMin != -1 && editEndMin != -1) {
            // 自動取得していないデータの場合
            bestSleepMin = editEndMin - editStartMin;
            bestSleepMin = bestSleepMin < 0 ? bestSleepMin + 1440 : bestSleepMin;

            // 最低眠時間と開始時刻
            bestStartMin = editStartMin;
            bestEndMin = editEndMin;
        } else {
            try {
                throw new SleepAnalysisUtil.SleepAnalysisException();
            } catch (SleepAnalysisUtil.SleepAnalysisException e) {
                e.printStackTrace();
                return;
            }
        }

        // The window is anchored on the end time of element 0 from getTrackingDataLast. It runs
        // from local midnight 29 days before that day to one millisecond past that end time, which
        // spans 30 calendar days.
        DateTime d = new DateTime(trackingDataLast.get(0).getEndDate());
        DateTime startDateTime = d.minusDays(29).withMillisOfDay(0); // 起点を日単位で取得するため
        DateTime lastDateTime = d;

        final List<TrackingData> trackingDataList;
        synchronized (SleepDataDatabase.lock_obj) {
            db = new SleepDataDatabase(requireContext());
            trackingDataList = db.getTrackingDataListRangeActiveOnly(
                    startDateTime.getMillis(),
                    lastDateTime.getMillis() + 1,
                    true, false);
        }
        // Sums the durations of records whose end times fall on the same calendar day into one
        // SleepDebt per day. A group closes when the next record ends on a different day, so
        // records of one day merge only if they are adjacent in the list. Example: a 7-hour night
        // and a 1-hour nap ending on the same date give one entry of 28,800,000 ms.
        List<SleepDebt> sleepDebtList = new ArrayList<>();
        DateTime sleepDebtCheckTmp = new DateTime();
        long sumTmp = 0;
        int sumDayYearTmp = -1;
        int sumDayOfYearTmp = -1;
        for (int i = 0; i < trackingDataList.size(); i++) {
            TrackingData data = trackingDataList.get(i);
            // withMillisOfDay(0) keys each record to local midnight of its end day. A night that
            // ends at 7:00 therefore belongs to the date it ends on.
            DateTime dt = new DateTime(data.getEndDate()).withMillisOfDay(0);
            // The pair of -1 values means no group is open yet, so the first record starts one.
            if (sumDayYearTmp == -1 && sumDayOfYearTmp == -1) {
                sumTmp = data.getEndDate() - data.getStartDate();
                sumDayYearTmp = dt.getYear();
                sumDayOfYearTmp = dt.getDayOfYear();
                sleepDebtCheckTmp = dt;
            } else if (sumDayYearTmp == dt.getYear() && sumDayOfYearTmp == dt.getDayOfYear()) {
                sumTmp = sumTmp + (data.getEndDate() - data.getStartDate());
            } else {
                SleepDebt sleepDebt = new SleepDebt(sleepDebtCheckTmp, (int) sumTmp, bestSleepMin);
                sleepDebtList.add(sleepDebt);

                sumTmp = data.getEndDate() - data.getStartDate();
                sumDayYearTmp = dt.getYear();
                sumDayOfYearTmp = dt.getDayOfYear();
                sleepDebtCheckTmp = dt;
            }
            // The last record also flushes its open group, because no following record exists to
            // reach the else branch. An empty list adds nothing.
            if (i == trackingDataList.size() - 1) {
                SleepDebt sleepDebt = new SleepDebt(sleepDebtCheckTmp, (int) sumTmp, bestSleepMin);
                sleepDebtList.add(sleepDebt);
            }
        }

        // This stays the start of the current debt if the balance never returns to zero. In that
        // case it lies 30 days before the anchor.
        DateTime beginDebtDateTime = lastDateTime.minusDays(30).withMillisOfDay(0);
        // debtMillis is the running balance in milliseconds. minRepayment is a field, so it is
        // reset here before createAddSubChart reads it later.
        int debtMillis = 0;
        minRepayment = 0;
        int sleepDebtTotalSubMillis = 0; // 借金総額(負債分)
        int sleepDebtTotalAddMillis = 0; // 借金総額(返済分)
        for (int i = 0; i < sleepDebtList.size(); i++) {
            SleepDebt sleepDebt = sleepDebtList.get(i);

            // diffMillis holds milliseconds: the target minutes times 60000, minus that day's sleep
            // truncated to whole seconds. Example: a 420-minute target is 25,200,000 ms; 6 h 30 m
            // of sleep is 23,400,000 ms, giving 1,800,000, a 30-minute shortfall. A negative value
            // is surplus sleep.
            int diffMillis = bestSleepMin * 60000 - (sleepDebt.sleepMillis / 1000 * 1000);
            if (diffMillis < 0) { // 返済分
                // debtMillis is still the balance before this day. A surplus counts as repayment only up
                // to that balance. When the surplus is larger, repayment is capped at the balance
                // and overRepayment keeps the whole surplus. Example: balance 600,000 and surplus
                // −1,800,000 give repayment −600,000 and overRepayment −1,800,000.
                if (debtMillis >= diffMillis * -1) {
                    sleepDebtTotalAddMillis += (diffMillis * -1);
                    sleepDebt.repayment = diffMillis;
                } else {
                    sleepDebtTotalAddMillis += debtMillis;
                    sleepDebt.repayment = debtMillis * -1;
                    sleepDebt.overRepayment = diffMillis;
                }
                // minRepayment ends as the most negative daily surplus. It tracks the full
                // surplus, not the capped repayment.
                if (diffMillis < minRepayment) minRepayment = diffMillis;
            } else {
                // A day that meets the target exactly also lands here, adding 0 to the shortfall
                // total.
                sleepDebtTotalSubMillis += diffMillis;
                sleepDebt.shortfall = diffMillis;
            }

            // The balance is clamped at zero, so surplus sleep never builds credit for later days.
            // Each time it reaches zero, that day is stored in beginDebtDateTime, so after the
            // loop it holds the last debt-free day. Example with a 420-minute target: 360, 480 and
            // 390 minutes of sleep give balances of 60, 0 and 30 minutes, and beginDebtDateTime is
            // the second day.
            debtMillis = debtMillis + diffMillis;
            if (debtMillis < 0) debtMillis = 0;
            if (debtMillis == 0) {
                beginDebtDateTime = sleepDebt.dateTime;
            }
            // Each day's balance after its own update is kept for the bar chart and for padding
            // the missing days.
            sleepDebt.sleepDebtMillis = debtMillis;
            sleepDebtList.set(i, sleepDebt);
        }

        // Integer division drops leftover milliseconds, so 1,799,999 ms shows as 29 minutes.
        int sleepDebt = debtMillis / 60000;

        binding.tvSleepDebtTime.setText(String.valueOf(sleepDebt));
        // Ring colour thresholds in minutes match the bar colours in createSleepDebtChart. Below
        // 60 is green, below 150 yellow, below 300 orange, and anything higher red.
        if (sleepDebt < 60) {
            binding.lottie.setAnimation(R.raw.ring_green);
        } else if (sleepDebt < 150) {
            binding.lottie.setAnimation(R.raw.ring_yellow);
        } else if (sleepDebt < 300) {
            binding.lottie.setAnimation(R.raw.ring_orange);
        } else {
            binding.lottie.setAnimation(R.raw.ring_red);
        }
        binding.lottie.playAnimation();

        // 返済期間中の1日あたりの推奨睡眠時間(分)
        int repay = 0;
        // With no whole minute of debt there is no plan to show, and repay stays 0.
        if (sleepDebt == 0) {
            binding.tvRepaymentPlanTitle.setVisibility(View.GONE);
            binding.layoutRepaymentPlanTime.setVisibility(View.GONE);
            binding.layoutRepaymentPlanPeriod.setVisibility(View.GONE);
        } else {
            binding.tvRepaymentPlanTitle.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanTime.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanPeriod.setVisibility(View.VISIBLE);
            // diff counts the days from the last debt-free day to the latest grouped day, raised
            // to at least 1. For a debt of 10 minutes or more, recommendDay is sleepDebt / diff
            // clamped to 10–30; below 10 it is the debt itself. recommend = sleepDebt /
            // recommendDay is the day count shown. Example: a debt of 200 and diff of 5 give 40,
            // clamped to 30, so 6 days.
            int diff = Days.daysBetween(beginDebtDateTime, sleepDebtList.get(sleepDebtList.size() - 1).dateTime).getDays();
            diff = diff > 0 ? diff : 1;
            int recommendDay = 1;
            if (sleepDebt >= 10) {
                recommendDay = sleepDebt / diff;
                if (recommendDay < 10) {
                    recommendDay = 10;
                } else {
                    recommendDay = recommendDay > 30 ? 30 : recommendDay;
                }
            } else {
                recommendDay = sleepDebt;
            }
            // recommend is at least 1. recommendDay never exceeds sleepDebt, because diff is at
            // least 1 and the floor of 10 applies only when the debt is 10 or more.
            int recommend = sleepDebt / recommendDay;
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.about_label));
            sb.append(recommend);
            sb.append(getString(R.string.label_day));
            binding.tvSleepDebtRepaymentPlanPeriod.setText(sb.toString());
            repay = sleepDebt / recommend + bestSleepMin;
            SpannableString spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                    repay,
                    true, false);
            binding.tvSleepDebtRepaymentPlanTime.setText(spannableString);
        }

        // 欠落したデータを補完する

        List<SleepDebt> newList = new ArrayList<>();
        // Builds exactly 30 entries, one per calendar day from startDateTime. A day with a grouped
        // entry reuses it; a missing day gets a placeholder carrying the previous balance, or 0
        // before the first entry. listPos advances only on a match, so sleepDebtList must be in
        // ascending day order.
        int listPos = 0;
        int value = 0;
        for (int i = 0; i < 30; i++) {
            DateTime dt = startDateTime.plusDays(i);
            if (listPos < sleepDebtList.size()) {
                SleepDebt data = sleepDebtList.get(listPos);
                if (dt.getYear() == data.year && dt.getDayOfYear() == data.dayOfYear) {
                    newList.add(data);
                    listPos++;
                    value = data.sleepDebtMillis;
                } else {
                    SleepDebt null_data = new SleepDebt(dt, bestSleepMin, bestSleepMin);
                    null_data.sleepDebtMillis = value;
                    newList.add(null_data);
                }
            } else {
                SleepDebt null_data = new SleepDebt(dt, bestSleepMin, bestSleepMin);
                null_data.sleepDebtMillis = value;
                newList.add(null_data);
            }
        }

        // The charts are drawn before the comment text, because createSleepDebtChart sets the
        // trendDouble read below. createAddSubChart uses the minRepayment computed above.
        createSleepDebtChart(newList);
        createAddSubChart(newList);

        // Both totals are truncated to whole minutes before formatting.
        int shortfallSum = sleepDebtTotalSubMillis / 60000;
        SpannableString spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                shortfallSum, true, false);
        binding.tvSleepAnalysisShortfallSum.setText(spannableString);

        int repaymentSum = sleepDebtTotalAddMillis / 60000;
        spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                repaymentSum, true, false);
        binding.tvSleepAnalysisRepaymentSum.setText(spannableString);

        // Entry 0 of the comment array takes the formatted month string and the day of month.
        // Entry 1 also takes the debt split into hours and minutes, so 135 minutes gives 2 and 15.
        // The date is today's DateTime with the year and day of year of the last padded entry,
        // which is the final day of the window.
        String[] commentDebt = getResources().getStringArray(R.array.sleep_analysis_sleep_debt_comment_a);
        SleepDebt lastSleepDebt = newList.get(newList.size() - 1);
        DateTime lastDate = new DateTime().withYear(lastSleepDebt.year).withDayOfYear(lastSleepDebt.dayOfYear);
        String lastDateString = DateFormat.format(getString(R.string.sleep_analysis_month_format), lastDate.getMillis()).toString();
        String text;
        if (sleepDebt <= 0) {
            text = String.format(commentDebt[0], lastDateString, lastDate.getDayOfMonth() + "");
        } else {
            int h = sleepDebt / 60;
            int m = sleepDebt % 60;
            text = String.format(commentDebt[1], lastDateString, lastDate.getDayOfMonth() + "", h + "", m + "");
        }
        if (sleepDebt > 0) {
            // !(t < 0.17) || !(t > -0.17) holds when the 15-day slope is at least 0.17 or at most
            // −0.17 minutes per day. A rising slope appends entry 2 and a falling one entry 4. A
            // flatter slope, or fewer than two grouped days, appends entry 3. None of this runs
            // without debt.
            if (sleepDebtList.size() >= 2 && (!(trendDouble < 0.17) || !(trendDouble > 0 - 0.17))) {
                if (trendDouble > 0) {
                    text += commentDebt[2];
                } else {
                    text += commentDebt[4];
                }
            } else {
                text += commentDebt[3];
            }
        }
        binding.tvSleepDebtCommentA.setText(text);

        String[] commentDebtB = getResources().getStringArray(R.array.sleep_analysis_sleep_debt_comment_b);
        // Entry 0 always comes first. Under 60 minutes of debt, entry 1 follows. Under 150, entry
        // 4, 3 or 2 follows for a slope exactly 0, rising or falling; otherwise entry 7, 6 or 5 by
        // the same rule. A slope of exactly 0 occurs, for example, when the last 15 balances are
        // all equal.
        text = commentDebtB[0];
        if (sleepDebt < 60) {
            text += commentDebtB[1];
        } else if (sleepDebt < 150) {
            if (trendDouble == 0) {
                text += commentDebtB[4];
            } else if (trendDouble > 0) {
                text += commentDebtB[3];
            } else {
                text += commentDebtB[2];
            }
        } else {
            if (trendDouble == 0) {
                text += commentDebtB[7];
            } else if (trendDouble > 0) {
                text += commentDebtB[6];
            } else {
                text += commentDebtB[5];
            }
        }
        binding.tvSleepDebtCommentB.setText(text);

        // repay stays 0 only when there is no debt; otherwise it is at least bestSleepMin + 1. The
        // suggested windows are hidden in that case.
        if (repay == 0) {
            binding.tvRepaymentPlanRecommendTitle.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend0.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend1.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend2.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend3.setVisibility(View.GONE);
            binding.tvRepaymentPlanRecommendMessage.setVisibility(View.GONE);
        } else {
            binding.tvRepaymentPlanRecommendTitle.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend0.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend1.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend2.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend3.setVisibility(View.VISIBLE);
            binding.tvRepaymentPlanRecommendMessage.setVisibility(View.VISIBLE);

            // Three windows of repay minutes each, in minutes after midnight, with values below 0
            // or above 1440 shifted by one day. Window 1 keeps the wake time and starts earlier,
            // window 2 keeps the bedtime and ends later, and window 3 splits the extra minutes
            // with the odd one going to bedtime. Example: best 23:00–7:00 and repay 513 give
            // 22:27–7:00, 23:00–7:33 and 22:43–7:16.
            int start = bestEndMin - repay;
            start = start > 1440 ? start - 1440 : start < 0 ? start + 1440 : start;
            binding.tvRepaymentPlanRecommend1StartTime.setText(DateTimeUtil.getTimeStringForMinute(start, requireContext()));

            int end = bestEndMin;
            end = end > 1440 ? end - 1440 : end < 0 ? end + 1440 : end;
            binding.tvRepaymentPlanRecommend1EndTime.setText(DateTimeUtil.getTimeStringForMinute(end, requireContext()));

            binding.tvRepaymentPlanRecommend1SleepTime.setText(DateTimeUtil.minToHMinSpannableString(requireContext(), repay, true, false, new String[0]));

            end = bestStartMin + repay;
            end = end > 1440 ? end - 1440 : end < 0 ? end + 1440 : end;

            start = bestStartMin;
            start = start > 1440 ? start - 1440 : start < 0 ? start + 1440 : start;
            binding.tvRepaymentPlanRecommend2StartTime.setText(DateTimeUtil.getTimeStringForMinute(start, requireContext()));
            binding.tvRepaymentPlanRecommend2EndTime.setText(DateTimeUtil.getTimeStringForMinute(end, requireContext()));
            binding.tvRepaymentPlanRecommend2SleepTime.setText(DateTimeUtil.minToHMinSpannableString(requireContext(), repay, true, false));

            int extra = repay - bestSleepMin;
            start = bestStartMin - (extra - extra / 2);
            start = start > 1440 ? start - 1440 : start < 0 ? start + 1440 : start;
            end = bestEndMin + extra / 2;
            end = end > 1440 ? end - 1440 : end < 0 ? end + 1440 : end;
            binding.tvRepaymentPlanRecommend3StartTime.setText(DateTimeUtil.getTimeStringForMinute(start, requireContext()));
            binding.tvRepaymentPlanRecommend3EndTime.setText(DateTimeUtil.getTimeStringForMinute(end, requireContext()));
            binding.tvRepaymentPlanRecommend3SleepTime.setText(DateTimeUtil.minToHMinSpannableString(requireContext(), repay, true, false));
        }
    }

    /**
     * Fills the screen behind the veil with 30 random nights instead of stored data, using the app
     * window from bests as the target. It repeats createDisplay's grouping, balance, padding,
     * chart and comment steps. Two steps differ: the order of the balance update and the headline
     * inputs.
     */
    private void createDemo() {
        // Formats the window as zero-padded 24-hour HH:mm from minutes after midnight, so 1380 and
        // 420 give "23:00-07:00".
        String startEndString
                = (appStartMin / 60 < 10 ? "0" : "") + (appStartMin / 60) + ":";
        startEndString += (appStartMin % 60 < 10 ? "0" : "") + (appStartMin % 60);
        startEndString += "-";
        startEndString += (appEndMin / 60 < 10 ? "0" : "") + (appEndMin / 60) + ":";
        startEndString += (appEndMin % 60 < 10 ? "0" : "") + (appEndMin % 60);
        binding.tvBestStartEnd.setText(startEndString);

        bestSleepMin = appEndMin - appStartMin;
        bestSleepMin = bestSleepMin < 0 ? bestSleepMin + 1440 : bestSleepMin;

        SpannableString spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(), bestSleepMin, true, true);
        binding.tvBestSleep.setText(spannableString);

        List <TrackingData> trackingDataList = new ArrayList<> ();

        Random random = new Random();

        // Creates one night for each of the 30 days before today, oldest first. Each starts at
        // 0:00–0:28 and ends at 8:03–8:31 on the same date, so it lasts between 7 h 35 m and 8 h
        // 31 m.
        for (int i=30; i > 0; i--) {
            TrackingData trackingData = new TrackingData();
            trackingData.setStartDate(
                    new DateTime().minusDays(i)
                            .withHourOfDay(0)
                            .withMinuteOfHour(random.nextInt(29))
                            .getMillis());
            trackingData.setEndDate(
                    new DateTime().minusDays(i)
                            .withHourOfDay(8)
                            .withMinuteOfHour(random.nextInt(29) + 3)
                            .getMillis());
            trackingData.wake_by_alarm = true;
            trackingDataList.add(trackingData);
        }

        // Index 29 is yesterday's night, so the 30-day window covers every generated night.
        DateTime d = new DateTime(trackingDataList.get(29).end_date);
        DateTime startDateTime = d.minusDays(29).withMillisOfDay(0); // 起点を日単位で取得するため
        DateTime lastDateTime = d;

        List<SleepDebt> sleepDebtList = new ArrayList<>();
        DateTime sleepDebtCheckTmp = new DateTime();
        long sumTmp = 0;
        int sumDayYearTmp = -1;
        int sumDayOfYearTmp = -1;
        for (int i = 0; i < trackingDataList.size(); i++) {
            TrackingData data = trackingDataList.get(i);
            DateTime dt = new DateTime(data.getEndDate()).withMillisOfDay(0);
            if (sumDayYearTmp == -1 && sumDayOfYearTmp == -1) {
                sumTmp = data.getEndDate() - data.getStartDate();
                sumDayYearTmp = dt.getYear();
                sumDayOfYearTmp = dt.getDayOfYear();
                sleepDebtCheckTmp = dt;
            } else if (sumDayYearTmp == dt.getYear() && sumDayOfYearTmp == dt.getDayOfYear()) {
                sumTmp = sumTmp + (data.getEndDate() - data.getStartDate());
            } else {
                SleepDebt sleepDebt = new SleepDebt(sleepDebtCheckTmp, (int) sumTmp, bestSleepMin);
                sleepDebtList.add(sleepDebt);

                sumTmp = data.getEndDate() - data.getStartDate();
                sumDayYearTmp = dt.getYear();
                sumDayOfYearTmp = dt.getDayOfYear();
                sleepDebtCheckTmp = dt;
            }
            if (i == trackingDataList.size() - 1) {
                SleepDebt sleepDebt = new SleepDebt(sleepDebtCheckTmp, (int) sumTmp, bestSleepMin);
                sleepDebtList.add(sleepDebt);
            }
        }

        DateTime beginDebtDateTime = lastDateTime.minusDays(30).withMillisOfDay(0);
        int debtMillis = 0;
        minRepayment = 0;
        int sleepDebtTotalSubMillis = 0; // 借金総額(負債分)
        int sleepDebtTotalAddMillis = 0; // 借金総額(返済分)
        for (int i = 0; i < sleepDebtList.size(); i++) {
            SleepDebt sleepDebt = sleepDebtList.get(i);

            // Here the balance is updated before the repayment split below, so debtMillis in that split
            // is the balance after this day.
            debtMillis = debtMillis + bestSleepMin * 60000 - sleepDebt.sleepMillis;
            if (debtMillis < 0) debtMillis = 0;
            if (debtMillis == 0) {
                beginDebtDateTime = sleepDebt.dateTime;
            }
            sleepDebt.sleepDebtMillis = debtMillis;
            sleepDebtList.set(i, sleepDebt);

            int diffMillis = bestSleepMin * 60000 - sleepDebt.sleepMillis;
            if (diffMillis < 0) { // 返済分
                // debtMillis already includes this day's surplus and is clamped at zero. A surplus
                // therefore counts in full only when the previous balance was at least twice its
                // size. Example: a previous balance of 2,400,000 and a surplus of −1,800,000 leave
                // 600,000, so repayment is capped at −600,000.
                if (debtMillis >= diffMillis * -1) {
                    sleepDebtTotalAddMillis += (diffMillis * -1);
                    sleepDebt.repayment = diffMillis;
                } else {
                    sleepDebtTotalAddMillis += debtMillis;
                    sleepDebt.repayment = debtMillis * -1;
                    sleepDebt.overRepayment = diffMillis;
                }
                if (diffMillis < minRepayment) minRepayment = diffMillis;
            } else {
                sleepDebtTotalSubMillis += diffMillis;
                sleepDebt.shortfall = diffMillis;
            }
        }

        int sleepDebt = debtMillis / 60000;

        binding.tvSleepDebtTime.setText(String.valueOf(sleepDebt));
        if (sleepDebt < 60) {
            binding.lottie.setAnimation(R.raw.ring_green);
        } else if (sleepDebt < 150) {
            binding.lottie.setAnimation(R.raw.ring_yellow);
        } else if (sleepDebt < 300) {
            binding.lottie.setAnimation(R.raw.ring_orange);
        } else {
            binding.lottie.setAnimation(R.raw.ring_red);
        }
        binding.lottie.playAnimation();

        // 返済期間中の1日あたりの推奨睡眠時間(分)
        int repay = 0;
        if (sleepDebt == 0) {
            binding.tvRepaymentPlanTitle.setVisibility(View.GONE);
            binding.layoutRepaymentPlanTime.setVisibility(View.GONE);
            binding.layoutRepaymentPlanPeriod.setVisibility(View.GONE);
        } else {
            binding.tvRepaymentPlanTitle.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanTime.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanPeriod.setVisibility(View.VISIBLE);
            int diff = Days.daysBetween(beginDebtDateTime, sleepDebtList.get(sleepDebtList.size() - 1).dateTime).getDays();
            // A zero day count is replaced by 1 before it is used as a divisor.
            diff = diff != 0 ? diff : 1;
            int recommendDay = 1;
            if (sleepDebt >= 10) {
                recommendDay = sleepDebt / diff;
                if (recommendDay < 10) {
                    recommendDay = 10;
                } else {
                    recommendDay = recommendDay > 30 ? 30 : recommendDay;
                }
            } else {
                recommendDay = sleepDebt;
            }
            int recommend = sleepDebt / recommendDay;
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.about_label));
            sb.append(recommend);
            sb.append(getString(R.string.label_day));
            binding.tvSleepDebtRepaymentPlanPeriod.setText(sb.toString());
            int repayPlan = bestSleepMin + sleepDebt / recommend;
            spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                    repayPlan,
                    true, false);
            binding.tvSleepDebtRepaymentPlanTime.setText(spannableString);
            repay = sleepDebt / recommend + bestSleepMin;
            spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                    repay,
                    true, false);
            binding.tvSleepDebtRepaymentPlanTime.setText(spannableString);
        }

        // 欠落したデータを補完する

        List<SleepDebt> newList = new ArrayList<>();
        int listPos = 0;
        int value = 0;
        for (int i = 0; i < 30; i++) {
            DateTime dt = startDateTime.plusDays(i);
            if (listPos < sleepDebtList.size()) {
                SleepDebt data = sleepDebtList.get(listPos);
                if (dt.getYear() == data.year && dt.getDayOfYear() == data.dayOfYear) {
                    newList.add(data);
                    listPos++;
                    value = data.sleepDebtMillis;
                } else {
                    SleepDebt null_data = new SleepDebt(dt, bestSleepMin, bestSleepMin);
                    null_data.sleepDebtMillis = value;
                    newList.add(null_data);
                }
            } else {
                SleepDebt null_data = new SleepDebt(dt, bestSleepMin, bestSleepMin);
                null_data.sleepDebtMillis = value;
                newList.add(null_data);
            }
        }

        createSleepDebtChart(newList);
        createAddSubChart(newList);

        int shortfallSum = sleepDebtTotalSubMillis / 60000;
        spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                shortfallSum, true, false);
        binding.tvSleepAnalysisShortfallSum.setText(spannableString);

        int repaymentSum = sleepDebtTotalAddMillis / 60000;
        spannableString = DateTimeUtil.minToHMinSpannableString(requireContext(),
                repaymentSum, true, false);
        binding.tvSleepAnalysisRepaymentSum.setText(spannableString);

        String[] commentDebt = getResources().getStringArray(R.array.sleep_analysis_sleep_debt_comment_a);
        SleepDebt lastSleepDebt = newList.get(newList.size() - 1);
        DateTime lastDate = new DateTime().withYear(lastSleepDebt.year).withDayOfYear(lastSleepDebt.dayOfYear);
        String text;
        // Here the headline uses the last padded entry's balance and the month number, not the
        // formatted month string. sleepDebt is reassigned from that balance before comment B reads
        // it.
        if (lastSleepDebt.sleepDebtMillis <= 0) {
            text = String.format(commentDebt[0], lastDate.getMonthOfYear() + "", lastDate.getDayOfMonth() + "");
        } else {
            sleepDebt = lastSleepDebt.sleepDebtMillis / 60000;
            int h = sleepDebt / 60;
            int m = sleepDebt % 60;
            text = String.format(commentDebt[1], lastDate.getMonthOfYear() + "", lastDate.getDayOfMonth() + "", h + "", m + "");
        }
        // Unlike createDisplay, the trend sentence is appended even when there is no debt.
        if (sleepDebtList.size() >= 2 && (!(trendDouble < 0.17) || !(trendDouble > 0 - 0.17))) {
            if (trendDouble > 0) {
                text += commentDebt[2];
            } else {
                text += commentDebt[4];
            }
        } else {
            text += commentDebt[3];
        }
        binding.tvSleepDebtCommentA.setText(text);

        String[] commentDebtB = getResources().getStringArray(R.array.sleep_analysis_sleep_debt_comment_b);
        text = commentDebtB[0];
        if (sleepDebt < 60) {
            text += commentDebtB[1];
        } else if (sleepDebt < 150) {
            if (trendDouble == 0) {
                text += commentDebtB[4];
            } else if (trendDouble > 0) {
                text += commentDebtB[3];
            } else {
                text += commentDebtB[2];
            }
        } else {
            if (trendDouble == 0) {
                text += commentDebtB[7];
            } else if (trendDouble > 0) {
                text += commentDebtB[6];
            } else {
                text += commentDebtB[5];
            }
        }
        binding.tvSleepDebtCommentB.setText(text);

        if (repay == 0) {
            binding.tvRepaymentPlanRecommendTitle.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend0.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend1.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend2.setVisibility(View.GONE);
            binding.layoutRepaymentPlanRecommend3.setVisibility(View.GONE);
            binding.tvRepaymentPlanRecommendMessage.setVisibility(View.GONE);
        } else {
            binding.tvRepaymentPlanRecommendTitle.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend0.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend1.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend2.setVisibility(View.VISIBLE);
            binding.layoutRepaymentPlanRecommend3.setVisibility(View.VISIBLE);
            binding.tvRepaymentPlanRecommendMessage.setVisibility(View.VISIBLE);

            // The three windows are computed as in createDisplay from the current bestStartMin and
            // bestEndMin fields.
            int start = bestEndMin - repay;
            start = start > 1440 ? start - 1440 : start < 0 ? start + 1440 : start;
            binding.tvRepaymentPlanRecommend1StartTime.setText(DateTimeUtil.getTimeStringForMinute(start, requireContext()));

            int end = bestEndMin;
            end = end > 1440 ? end - 1440 : end < 0 ? end + 1440 : end;
            binding.tvRepaymentPlanRecommend1EndTime.setText(DateTimeUtil.getTimeStringForMinute(end, requireContext()));

            binding.tvRepaymentPlanRecommend1SleepTime.setText(DateTimeUtil.minToHMinSpannableString(requireContext(), repay, true, false, new String[0]));

            end = bestStartMin + repay;
            end = end > 1440 ? end - 1440 : end < 0 ? end + 1440 : end;

            start = bestStartMin;
            start = start > 1440 ? start - 1440 : start < 0 ? start + 1440 : start;
            binding.tvRepaymentPlanRecommend2StartTime.setText(DateTimeUtil.getTimeStringForMinute(start, requireContext()));
            binding.tvRepaymentPlanRecommend2EndTime.setText(DateTimeUtil.getTimeStringForMinute(end, requireContext()));
            binding.tvRepaymentPlanRecommend2SleepTime.setText(DateTimeUtil.minToHMinSpannableString(requireContext(), repay, true, false));

            int extra = repay - bestSleepMin;
            start = bestStartMin - (extra - extra / 2);
            start = start > 1440 ? start - 1440 : start < 0 ? start + 1440 : start;
            end = bestEndMin + extra / 2;
            end = end > 1440 ? end - 1440 : end < 0 ? end + 1440 : end;
            binding.tvRepaymentPlanRecommend3StartTime.setText(DateTimeUtil.getTimeStringForMinute(start, requireContext()));
            binding.tvRepaymentPlanRecommend3EndTime.setText(DateTimeUtil.getTimeStringForMinute(end, requireContext()));
            binding.tvRepaymentPlanRecommend3SleepTime.setText(DateTimeUtil.minToHMinSpannableString(requireContext(), repay, true, false));
        }
    }

    /**
     * Largest balance in whole minutes among the 15 plotted days. It is reset and read only inside
     * createSleepDebtChart.
     */
    private int graphMaxY;

    /**
     * Plots padded days 15–29 as balance bars in minutes at x 0–14, coloured by the ring's
     * 60/150/300-minute thresholds, with a dashed least-squares trend line. It stores the slope in
     * trendDouble for the comment text. It reads index 15 directly, so the list needs at least 16
     * entries; both callers pass 30.
     */
    private void createSleepDebtChart(List<SleepDebt> sleepDebtList) {
        binding.sleepDebtChart.clear();

        CombinedData combinedData = new CombinedData();

        ArrayList<BarEntry> barGreenEntries = new ArrayList<>();
        ArrayList<BarEntry> barYellowEntries = new ArrayList<>();
        ArrayList<BarEntry> barOrangeEntries = new ArrayList<>();
        ArrayList<BarEntry> barRedEntries = new ArrayList<>();
        graphMaxY = 0;
        // n is the number of fitted points. The fit uses x = i − 14, which runs from 1 to 15, so
        // Σx = 120, the mean x is 8 and Σx² = 1240.
        double n = 15;
        double xySum = 0;
        double xSquareSum = 0;
        double ySum = 0;
        for (int i = 0; i < sleepDebtList.size(); i++) {
            SleepDebt debt = sleepDebtList.get(i);
            int value = debt.sleepDebtMillis / 60000;
            if (i > 14) {
                if (value > graphMaxY) graphMaxY = value;
                if (value < 60) {
                    barGreenEntries.add(new BarEntry(i - 15, value));
                } else if (value < 150) {
                    barYellowEntries.add(new BarEntry(i - 15, value));
                } else if (value < 300) {
                    barOrangeEntries.add(new BarEntry(i - 15, value));
                } else {
                    barRedEntries.add(new BarEntry(i - 15, value));
                }
                xySum += (i - 14) * value;
                xSquareSum += (i - 14) * (i - 14);
                ySum += value;
            }
        }
        BarDataSet set1 = new BarDataSet(barGreenEntries, "Green");
        set1.setColor(Color.rgb(0, 255, 0));
        set1.setDrawValues(false);
        BarDataSet set2 = new BarDataSet(barYellowEntries, "Yellow");
        set2.setColor(Color.rgb(255, 255, 0));
        set2.setDrawValues(false);
        BarDataSet set3 = new BarDataSet(barOrangeEntries, "Orange");
        set3.setColor(Color.rgb(255, 127, 0));
        set3.setDrawValues(false);
        BarDataSet set4 = new BarDataSet(barRedEntries, "Red");
        set4.setColor(Color.rgb(255, 0, 0));
        set4.setDrawValues(false);
        BarData barData = new BarData(set1, set2, set3, set4);

        // 直近15日分の回帰直線(傾き h, 切片 b)
        double m = ySum / n;

        // Least-squares slope: (Σxy − Σx·ȳ) / (Σx² − n·x̄²), where n·x̄² = 15·64 = 960, so the
        // denominator is 280. Example: balances of 0, 10, …, 140 minutes give a slope of 10
        // minutes per day. b = ȳ − 8h is the intercept at x = 0.
        double h = (xySum - 120d * m) / (xSquareSum - Math.pow(8d, 2) * 15);
        trendDouble = h;

        double b = m - 8d * h;
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < sleepDebtList.size(); i++) {
            if (i > 14) {
                // Each point is evaluated at x = i − 14 but plotted at i − 15, the same slot as
                // bar i, so it sits on its own day's bar.
                entries.add(new Entry(i - 15, (float) ((i - 14) * h + b)));
            }
        }
        LineDataSet lineDataSet = new LineDataSet(entries, "line DataSet");
        lineDataSet.setColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.enableDashedLine(18f, 6f, 0f);
        LineData lineData = new LineData(lineDataSet);

        combinedData.setData(barData);
        combinedData.setData(lineData);

        binding.sleepDebtChart.setData(combinedData);

        YAxis rightYaxis = binding.sleepDebtChart.getAxisRight();
        rightYaxis.setDrawLabels(false);
        rightYaxis.setDrawAxisLine(false);
        rightYaxis.setDrawGridLines(false);
        YAxis leftYaxis = binding.sleepDebtChart.getAxisLeft();
        // The axis top is the next whole hour above the largest balance: 130 minutes gives 3, an
        // axis to 180 and four labels. Under an hour the axis runs from 0 to 60 with three labels
        // at 0, 30 and 60, shown as half-hours.
        int top = (graphMaxY / 60 + 1);
        leftYaxis.setAxisMaximum(top * 60);
        leftYaxis.setAxisMinimum(0);
        leftYaxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        leftYaxis.setDrawZeroLine(true);
        leftYaxis.setZeroLineColor(Color.LTGRAY);
        leftYaxis.setAxisLineColor(Color.LTGRAY);
        leftYaxis.setGridColor(Color.GRAY);
        YAxisValueFormatter valueFormatter = new YAxisValueFormatter();
        if (top == 1) {
            valueFormatter.halfHour = true;
            leftYaxis.setLabelCount(3, true);
        } else {
            leftYaxis.setLabelCount(top + 1, true);
        }
        leftYaxis.setValueFormatter(valueFormatter);

        XAxis xAxis = binding.sleepDebtChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // The range −0.5 to 14.5 leaves half a slot on each side of the 15 bars. Granularity 14,
        // with the formatter's default lastIndex of 14, labels only the first and last day.
        xAxis.setAxisMaximum(14 + 0.5f);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        xAxis.setGranularity(14f);
        // The date labels start from today's DateTime with the year and day of year replaced from
        // the entries, then formatted as MM/dd.
        DateTime firstDate = new DateTime().withYear(sleepDebtList.get(15).year).withDayOfYear(sleepDebtList.get(15).dayOfYear);
        String firstString = firstDate.toString("MM/dd");
        String lastString = firstDate.withYear(sleepDebtList.get(sleepDebtList.size() - 1).year).withDayOfYear(sleepDebtList.get(sleepDebtList.size() - 1).dayOfYear).toString("MM/dd");
        XAxisValueFormatter xAxisValueFormatter = new XAxisValueFormatter();
        xAxisValueFormatter.labels = new String[]{firstString, lastString};
        xAxis.setValueFormatter(xAxisValueFormatter);

        binding.sleepDebtChart.getDescription().setEnabled(false);
        binding.sleepDebtChart.getLegend().setEnabled(false);
        binding.sleepDebtChart.setTouchEnabled(false);
        binding.sleepDebtChart.invalidate(); // チャートを再描画する
        binding.sleepDebtChart.setBackgroundColor(Color.argb(32, 0, 0, 0));
    }

    /**
     * Most negative daily surplus in milliseconds, or 0 when there is none. createDisplay or
     * createDemo sets it before createAddSubChart uses it for the axis bottom.
     */
    private int minRepayment;


    /**
     * Plots all 30 padded days in whole minutes, truncated. A shortfall is a positive bar, a
     * capped repayment a negative bar, and the full surplus a separate negative bar at the same x.
     */
    private void createAddSubChart(List<SleepDebt> sleepDebtList) {
        binding.addSubChart.clear();

        ArrayList<BarEntry> subGraphEntries = new ArrayList<>();
        ArrayList<BarEntry> addGraphEntries = new ArrayList<>();
        ArrayList<BarEntry> overGraphEntries = new ArrayList<>();
        int graphMaxAddY = 0;
        for (int i = 0; i < sleepDebtList.size(); i++) {
            SleepDebt debt = sleepDebtList.get(i);

            int addValue = 0;
            // Each day gets one value: its repayment when that is negative, otherwise its
            // shortfall.
            if (debt.repayment < 0) {
                addValue = debt.repayment / 60000;
            } else {
                addValue = debt.shortfall / 60000;
            }
            if (addValue > graphMaxAddY) graphMaxAddY = addValue;
            int overValue = debt.overRepayment / 60000;
            // Every x gets an entry in all three sets, with 0 where a set has nothing that day, so
            // the sets stay aligned by index.
            if (addValue >= 0) {
                addGraphEntries.add(new BarEntry(i, addValue));
                subGraphEntries.add(new BarEntry(i, 0));
            } else {
                addGraphEntries.add(new BarEntry(i, 0));
                subGraphEntries.add(new BarEntry(i, addValue));
            }
            overGraphEntries.add(new BarEntry(i, overValue));
        }

        BarDataSet addDataSet = new BarDataSet(addGraphEntries, "plus");
        BarDataSet subDataSet = new BarDataSet(subGraphEntries, "minus");
        BarDataSet overDataSet = new BarDataSet(overGraphEntries, "over");
        addDataSet.setColor(ContextCompat.getColor(requireContext(), R.color.sleep_analysis_graph_yellow));
        subDataSet.setColor(ContextCompat.getColor(requireContext(), R.color.sleep_analysis_graph_sky));
        overDataSet.setColor(ContextCompat.getColor(requireContext(), R.color.sleep_analysis_graph_over));
        // With bar width 1 and no grouping, a day's bars overlap. The sets are drawn in the order
        // listed, so the repayment bar is painted over the surplus bar. On capped days the surplus
        // bar is the longer one and shows beyond the repayment bar.
        BarData barData = new BarData(addDataSet, overDataSet, subDataSet);
        barData.setDrawValues(false);
        barData.setBarWidth(1f);

        binding.addSubChart.setData(barData);

        YAxis rightYaxis = binding.addSubChart.getAxisRight();
        rightYaxis.setDrawLabels(false);
        rightYaxis.setDrawAxisLine(false);
        rightYaxis.setDrawGridLines(false);
        YAxis leftYaxis = binding.addSubChart.getAxisLeft();
        // The top is the next whole hour above the largest shortfall. The bottom is minRepayment
        // truncated toward zero to whole hours, minus one: −5,400,000 ms gives −2, an axis from
        // −120 minutes. Within ±1 hour the axis runs from −60 to 60 with five half-hour labels;
        // otherwise there is one label per hour.
        int top = graphMaxAddY / 60 + 1;
        int bottom = minRepayment / 3600000 - 1;
        leftYaxis.setAxisMaximum(top * 60);
        leftYaxis.setAxisMinimum(bottom * 60);

        leftYaxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        leftYaxis.setDrawZeroLine(true);
        leftYaxis.setZeroLineColor(Color.LTGRAY);
        leftYaxis.setAxisLineColor(Color.LTGRAY);
        leftYaxis.setGridColor(Color.GRAY);
        YAxisValueFormatter valueFormatter = new YAxisValueFormatter();
        if (top <= 1 && bottom >= -1) {
            leftYaxis.setLabelCount(5, true);
            valueFormatter.halfHour = true;
        } else {
            leftYaxis.setLabelCount(top - bottom + 1, true);
        }
        leftYaxis.setValueFormatter(valueFormatter);

        XAxis xAxis = binding.addSubChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // The range and granularity match lastIndex 29, so only the first and last of the 30 days
        // are labelled.
        xAxis.setAxisMaximum(29 + 0.5f);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        xAxis.setGranularity(29f);
        DateTime firstDate = new DateTime().withYear(sleepDebtList.get(0).year).withDayOfYear(sleepDebtList.get(0).dayOfYear);
        String firstString = firstDate.toString("MM/dd");
        String lastString = firstDate.withYear(sleepDebtList.get(sleepDebtList.size() - 1).year).withDayOfYear(sleepDebtList.get(sleepDebtList.size() - 1).dayOfYear).toString("MM/dd");
        XAxisValueFormatter xAxisValueFormatter = new XAxisValueFormatter();
        xAxisValueFormatter.lastIndex = 29;
        xAxisValueFormatter.labels = new String[]{firstString, lastString};
        xAxis.setValueFormatter(xAxisValueFormatter);

        binding.addSubChart.getDescription().setEnabled(false);
        binding.addSubChart.getLegend().setEnabled(false);
        binding.addSubChart.setTouchEnabled(false);
        binding.addSubChart.invalidate(); // チャートを再描画する
        binding.addSubChart.setBackgroundColor(Color.argb(32, 0, 0, 0));
    }


    /**
     * Slope of the 15-day balance trend in minutes per day. createSleepDebtChart writes it and the
     * comment code reads it afterwards.
     */
    private double trendDouble;

    private int bestSleepMin; // 最低眠時間(分)
    private int bestStartMin; // 最低眠時開始時刻(0:00からの 経過時間(分))
    private int bestEndMin; // 最低眠時終了時刻(0:00からの 経過時間(分))

    /**
     * Turns minute values, rounded first, into hour labels. In halfHour mode only −60, −30, 0, 30
     * and 60 get labels. Otherwise only whole hours do, so 180 gives "3h" and 90 gives nothing.
     */
    private static class YAxisValueFormatter extends IndexAxisValueFormatter {
        boolean halfHour = false;

        @Override
        public String getFormattedValue(float value) {
            int value2 = Math.round(value);
            if (halfHour) {
                switch (value2) {
                    case -60:
                        return "-1h";
                    case -30:
                        return "-0.5h";
                    case 0:
                        return "0h";
                    case 30:
                        return "0.5h";
                    case 60:
                        return "1h";
                    default:
                        return "";
                }
            } else {
                if (value2 % 60 == 0) {
                    return value2 / 60 + "h";
                } else {
                    return "";
                }
            }
        }
    }

    /**
     * Labels only x positions 0 and lastIndex, with the first and last date. Any other position,
     * or a labels array whose length is not two, gets an empty label.
     */
    private static class XAxisValueFormatter extends IndexAxisValueFormatter {
        int lastIndex = 14;
        String[] labels = new String[0];

        @Override
        public String getFormattedValue(float value) {
            if (labels.length != 2) return "";

            int value2 = Math.round(value);
            if (value2 == 0) {
                return labels[0];
            } else if (value2 == lastIndex) {
                return labels[1];
            } else {
                return "";
            }
        }
    }

    /**
     * Does nothing for premium users. Otherwise it sets the analytics value to 13 and shows the
     * promotion dialog at once through the child fragment manager.
     */
    private void showNoBillingDialog() {

        final boolean isBillingPremium = CommonUtil.isBillingPremium(requireContext());
        if (isBillingPremium) {
            return;
        }

        ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 13;

        new DialogUtil.LockPremiumPromotionFragment().showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
    }


    /**
     * On the purchase-complete action, it closes the host activity and starts
     * SleepAnalysisActivity again, so the analysis reopens under the new billing state.
     */
    private final BroadcastReceiver billingCompleteReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent serviceIntent) {
            String action = serviceIntent.getAction();

            if (context != null && action != null && action.equals("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE")) {
                // Broadcasts that arrive while the fragment is being removed or detached, or while
                // its activity is missing or finishing, are ignored.
                if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                    return;
                }

                getActivity().finish();
                Intent intent = new Intent(requireContext(), SleepAnalysisActivity.class);
                startActivity(intent);
            }
        }
    };


}
