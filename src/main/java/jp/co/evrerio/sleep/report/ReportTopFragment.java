/*
 * Runs the report top screen: a three-way tab (summary, sleep, snore) that swaps child fragments,
 * a month navigator, a sleep-debt badge and buttons to the analysis screens. Month state and the
 * loaded records live in ReportTopViewModel, so they outlive view recreation while the binding
 * does not. A month change calls sendPreChangeMonth, moves mCurrentDate, loads statistics, then
 * calls sendChangedMonth, which redraws the month buttons and notifies only the listener for the
 * visible tab. Two broadcast receivers are registered in onViewCreated and unregistered in
 * onDestroyView. The public reload methods let other screens patch or reload the month's data
 * after an edit.
 */
package jp.co.evrerio.sleep.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.ReportTopLayoutBinding;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.statistics.SummaryDetailFragment;
import jp.co.evrerio.sleep.sleepanalysis.SleepAnalysisActivity;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoAnalysisActivity;
import jp.co.evrerio.sleep.top.LoginActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SleepAnalysisUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;

import org.joda.time.DateTime;

/**
 * The binding exists only between onCreateView and onDestroyView, so each posted or background
 * callback checks it for null before touching views.
 */
public class ReportTopFragment extends Fragment {

    /**
     * The selected tab; its name() is stored under "report_top_selected" and read back with
     * valueOf, so renaming a constant makes an already stored value throw IllegalArgumentException
     * on the next start.
     */
    public enum ToggleButtonState {
        SUMMARY,
        SLEEP,
        SNORE,
    }

    /**
     * Listener for the calendar child: changeMonth(forceScroll) after a month's data is loaded
     * while SLEEP or SNORE is shown, and changeToggle when the sleep/snore tab, a calendar setting
     * or a record shown in the calendar changes.
     */
    public interface OnMonthSelectedCalendarListener {
        void changeMonth(boolean forceScroll);

        void changeToggle();
    }

    /**
     * Listener for the summary child: preChangeMonth before a month load starts and changeMonth
     * after it, both sent only while SUMMARY is shown and a SummaryDetailFragment exists.
     */
    public interface OnMonthSelectedListener {
        void changeMonth();

        void preChangeMonth();
    }

    /**
     * Refreshes the sleep-debt badge on the sleep-debt broadcast; it returns early when the
     * activity is finishing or the fragment is leaving, because updateSleepAnalysisButton calls
     * requireContext, which throws once the fragment is detached.
     */
    private final BroadcastReceiver sleepDebtUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (context == null || action == null)
                return;
            if (action.equals("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE")) {
                if (getActivity() == null ||
                        getActivity().isFinishing() ||
                        isRemoving() ||
                        isDetached()) {
                    return;
                }
                updateSleepAnalysisButton();
            }
        }
    };

    /**
     * Sync broadcast handled by mReceiver; its "date" long extra gives the synced day in
     * milliseconds and decides whether the shown month is reloaded.
     */
    public static final String ACTION_SYNC = "jp.co.evrerio.deepsleep.pokemedi_ACTION_SYNC";

    public static final String ADMOB_INTERSTITIAL_MEDIATION_ID =
            "ca-app-pub-0000000000000000/0000000000";

    private ReportTopLayoutBinding binding;
    private ReportTopViewModel viewModel;

    /**
     * Ids for onCreateDialog; only DIALOG_SELECT_MONTH builds a dialog, and any other id gets null
     * back.
     */
    static final int DIALOG_NO_DATA = 0;
    static final int DIALOG_DELETE = 1;
    static final int DIALOG_ACTION_SELECT = 2;
    static final int DIALOG_ACTIVE_SELECT = 3;
    static final int DIALOG_SELECT_MONTH = 4;
    static final int DIALOG_ADD_OR_NO_SLEEP = 5;

    private OnMonthSelectedListener callback;
    private OnMonthSelectedCalendarListener calendarCallback;

    /**
     * False from a prev/next tap until the statistics-completed callback runs, so taps during an
     * async load cannot queue a second month change.
     */
    private boolean isClickableMonthButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles results from the calendar setting screen under "reportCalendarSetting": isSleep
        // picks the sleep or snore list, settingIconNo is the slot and type the new value. With
        // this fragment as lifecycle owner, results are delivered only while it is started.
        getParentFragmentManager().setFragmentResultListener("reportCalendarSetting", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                boolean isSleep = result.getBoolean("isSleep");
                int settingIconNo = result.getInt("settingIconNo");
                int type = result.getInt("type");
                if (isSleep) {
                    // Example: stored list [3, 5]; slot 1 with type 7 gives [3, 7]; slot 2 or any
                    // higher slot with type 7 appends once, giving [3, 5, 7]; type 10 at slot 0
                    // gives [5]; type 10 at slot 4 leaves it unchanged.
                    ArrayList<Integer> viewSettingsList = CommonUtil.getReportTopViewSettingsSleep(requireContext());
                    // 種別10の場合は設定を削除
                    if (type == 10) {
                        if (viewSettingsList.size() > settingIconNo)
                            viewSettingsList.remove(settingIconNo);
                    } else {
                        if (viewSettingsList.size() <= settingIconNo) {
                            viewSettingsList.add(type);
                        } else {
                            viewSettingsList.set(settingIconNo, type);
                        }
                    }
                    CommonUtil.setReportTopViewSettingsSleep(requireContext(), viewSettingsList);
                } else {
                    // Same slot rules as above, applied to the snore list.
                    ArrayList<Integer> viewSettingsList = CommonUtil.getReportTopViewSettingsSnore(requireContext());
                    if (type == 10) {
                        if (viewSettingsList.size() > settingIconNo)
                            viewSettingsList.remove(settingIconNo);
                    } else {
                        if (viewSettingsList.size() <= settingIconNo) {
                            viewSettingsList.add(type);
                        } else {
                            viewSettingsList.set(settingIconNo, type);
                        }
                    }
                    CommonUtil.setReportTopViewSettingsSnore(requireContext(), viewSettingsList);
                }
                // The calendar redraws from the saved list, so the list is stored before this
                // notice.
                if (calendarCallback != null) {
                    calendarCallback.changeToggle();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ReportTopLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {
            // The decoded background is cached on the application under "background", so later
            // view creations reuse it instead of decoding again; inSampleSize 2 halves width and
            // height, a quarter of the full pixel count. onDestroyView only clears the ImageView,
            // not the cache.
            Bitmap bitmap = BaseApplication.getCacheBitmap("background");
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background, options);
                BaseApplication.setCacheBitmap("background", bitmap);
            }
            binding.imageView9.setImageBitmap(bitmap);
        }

        // Viewmodeを生成
        if (viewModel == null) {
            // Scoped to this fragment, so mCurrentDate and the loaded lists survive configuration
            // changes and are still there when the view is recreated.
            viewModel = new ViewModelProvider(this).get(ReportTopViewModel.class);
        }

        // レポート画面トグルボタンの保存済み情報を取得/初期化
        String stateStr = CommonUtil.getDefaultSharedPreferences(requireContext()).getString("report_top_selected", ToggleButtonState.SUMMARY.toString());
        // valueOf throws if the stored string is not one of the three constant names.
        viewModel.mToggleButtonState = ToggleButtonState.valueOf(stateStr);

        // トグルボタン押下時の処理
        binding.sleepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel.mToggleButtonState == ToggleButtonState.SLEEP) {
                    // すでに表示済みの場合は何もしない
                    return;
                }
                viewModel.mToggleButtonState = ToggleButtonState.SLEEP;
                CommonUtil.getDefaultSharedPreferences(requireContext()).edit().putString("report_top_selected", ToggleButtonState.SLEEP.toString()).apply();
                updateDisplay(view, true);
            }
        });
        binding.snoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel.mToggleButtonState == ToggleButtonState.SNORE) {
                    // すでに表示済みの場合は何もしない
                    return;
                }
                viewModel.mToggleButtonState = ToggleButtonState.SNORE;
                CommonUtil.getDefaultSharedPreferences(requireContext()).edit().putString("report_top_selected", ToggleButtonState.SNORE.toString()).apply();
                updateDisplay(view, true);
            }
        });
        binding.statisticsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel.mToggleButtonState == ToggleButtonState.SUMMARY) {
                    // すでに表示済みの場合は何もしない
                    return;
                }
                viewModel.mToggleButtonState = ToggleButtonState.SUMMARY;
                CommonUtil.getDefaultSharedPreferences(requireContext()).edit().putString("report_top_selected", ToggleButtonState.SUMMARY.toString()).apply();
                updateDisplay(view, true);
            }
        });


         // 睡眠メモ分析ボタン押下時の処理
        binding.btnSleepMemoAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without statistics access, route code 21 is stored on the application object
                // before the premium dialog is shown; the activity is not started.
                if (!StatisticsUtil.isStatisticsAvailable(requireContext())) {
                    ((BaseApplication) requireActivity().getApplication()).analyticsBillingRoteType = 21;
                    showNoBillingDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), SleepMemoAnalysisActivity.class);
                startActivity(intent);
            }
        });

        // First day of the current month at 00:00 in the default zone. It is used only when no
        // month is chosen yet or no records are loaded, so a retained view model keeps the month
        // the user had open.
        DateTime dateTime = new DateTime().withDayOfMonth(1).withMillisOfDay(0);
        if (viewModel.mCurrentDate == null || viewModel.trackingDataList == null) {
            // mCurrentDateがnullの場合、今月に設定
            viewModel.mCurrentDate = Calendar.getInstance();
            viewModel.mCurrentDate.setTimeInMillis(dateTime.getMillis());
        }

        // Synchronous load so mCurrentDate's records are ready before the month buttons and the
        // child fragments read them.
        viewModel.setStatisticsData();

        // レポート総合分析へ遷移するボタンの設定
        setSleepAnalysisButton();

        // These setters both attach the click listeners and set the label and arrow visibility for
        // mCurrentDate; sendChangedMonth calls them again after every month change to refresh the
        // label and arrows.
        setSelectMothButton();
        setPrevMothButton();
        setNextMothButton();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SYNC);
        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app; they are
        // registered on the activity and must stay paired with the unregister calls in
        // onDestroyView.
        requireActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter sleepDebtFilter = new IntentFilter();
        sleepDebtFilter.addAction("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE");
        requireActivity().registerReceiver(sleepDebtUpdateReceiver, sleepDebtFilter, Context.RECEIVER_NOT_EXPORTED);

        // isSendMessage false here, so no changeToggle is sent for the first display.
        updateDisplay(view, false);

        // Opens the month buttons only after the first display is built.
        isClickableMonthButton = true;

        // Posting to the main looper keeps the view work on the UI thread whichever thread reports
        // completion; this path finishes every async month load started by the arrow buttons and
        // reopens those buttons.
        viewModel.setOnStatisticsCompletedListener(() -> new Handler(Looper.getMainLooper()).post(() -> {
            // すでに削除されている場合はreturn
            if (binding == null) {
                return;
            }
            // 月変更を通知
            sendChangedMonth(true);
            isClickableMonthButton = true;
        }));
    }

    /**
     * Only one child is visible in child_fragment_root: the other one is detached, which keeps its
     * instance and state, and the needed one is attached or created. commitNow makes the change
     * visible at once to findFragmentByTag, which the notify methods rely on. A switch between
     * SLEEP and SNORE keeps the same calendar and only sends changeToggle when isSendMessage is
     * true.
     */
    private void updateDisplay(@NonNull View view, boolean isSendMessage) {
        FragmentManager mgr = getChildFragmentManager();
        if (viewModel.mToggleButtonState == ToggleButtonState.SUMMARY) {
            // トグルボタンの表示切替
            toggleButton(view);
            Fragment target = mgr.findFragmentByTag("ReportCalendarFragment");
            if (target != null) {
                FragmentTransaction ft = mgr.beginTransaction();
                ft.detach(target);
                ft.commitNow();
            }

            target = mgr.findFragmentByTag("SummaryDetailFragment");
            if (target != null) {
                FragmentTransaction ft = mgr.beginTransaction();
                ft.attach(target);
                ft.commitNow();
            } else {
                Fragment f = new SummaryDetailFragment();
                FragmentTransaction ft = mgr.beginTransaction();
                ft.replace(R.id.child_fragment_root, f, "SummaryDetailFragment");
                ft.commitNow();
            }
        } else {
            // トグルボタンの表示切替
            toggleButton(view);
            Fragment target = mgr.findFragmentByTag("SummaryDetailFragment");
            if (target != null) {
                FragmentTransaction ft = mgr.beginTransaction();
                ft.detach(target);
                ft.commitNow();
            }
            target = mgr.findFragmentByTag("ReportCalendarFragment");
            if (target != null) {
                // A calendar already attached, as in a SLEEP to SNORE switch, is left alone and
                // only gets the toggle notice.
                if (target.isDetached()) {
                    FragmentTransaction ft = mgr.beginTransaction();
                    ft.attach(target);
                    ft.commitNow();
                }
                if (isSendMessage) {
                    sendToggleToCalendar();
                }
            } else {
                Fragment f = new ReportCalendarFragment();
                FragmentTransaction ft = mgr.beginTransaction();
                ft.replace(R.id.child_fragment_root, f, "ReportCalendarFragment");
                ft.commitNow();
            }
        }
    }

    /**
     * レポート画面トグル選択変更
     *
     * @param findViewById rootViewになるview
     */
    private void toggleButton(@NonNull View findViewById) {
        TextView sleepText = findViewById.findViewById(R.id.sleep_text);
        TextView snoreText = findViewById.findViewById(R.id.snore_text);
        TextView statisticsText = findViewById.findViewById(R.id.statistics_text);
        switch (viewModel.mToggleButtonState) {
            case SNORE -> {
                statisticsText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white));
                sleepText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white));
                snoreText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_blue_text));
                statisticsText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_left_transparent_round));
                sleepText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_center_transparent));
                snoreText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_right_white_round));
            }
            case SLEEP -> {
                statisticsText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white));
                sleepText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_blue_text));
                snoreText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white));
                statisticsText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_left_transparent_round));
                sleepText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_center_white));
                snoreText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_right_transparent_round));
            }
            case SUMMARY -> {
                statisticsText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_blue_text));
                sleepText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white));
                snoreText.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white));
                statisticsText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_left_white_round));
                sleepText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_center_transparent));
                snoreText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_right_transparent_round));
            }
        }
    }

    /**
     * Returns early before the view exists; otherwise wires the monthly report button and starts a
     * sleep-debt refresh.
     */
    private void setSleepAnalysisButton() {
        if (getView() == null)
            return;

        // 睡眠分析画面へ遷移するボタン
        View button = getView().findViewById(R.id.report_top_monthly_report);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when CommonUtil.oneClickEvent() returns false, the same guard
                // used on each navigation button here.
                if (!CommonUtil.oneClickEvent())
                    return;

                Intent intent = new Intent(requireContext(), SleepAnalysisActivity.class);
                startActivity(intent);
            }
        });

        updateSleepAnalysisButton();
    }

    /**
     * Builds one entry per day of the shown month, using a placeholder TrackingData with id -1 and
     * that day's end date for days without records, and every record for days that have several.
     * It walks trackingDataList with one index, so the list must be in ascending end-date order.
     * Example: 30-day month, two records on day 2 and one on day 5 gives 31 entries: placeholder,
     * two records, two placeholders, the record, then 25 placeholders.
     */
    private List<TrackingData> getDateMargeTrackingList() {
        // 今日
        Calendar todayDate = Calendar.getInstance();
        todayDate.setTimeInMillis(System.currentTimeMillis());

        // 表示月の日数を取得
        int lastDayOfMonth = viewModel.mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 歯抜け管理のTackingList作成
        List<TrackingData> date_marge_tracking_list = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < lastDayOfMonth; i++) {
            TrackingData addTracking = new TrackingData();
            addTracking.setId(-1);

            // Cloned so mCurrentDate is not moved; the time of day stays that of mCurrentDate.
            Calendar calendar = (Calendar) viewModel.mCurrentDate.clone();
            calendar.set(Calendar.DATE, i + 1);
            addTracking.setEndDate(calendar.getTimeInMillis());

            // All records are used up, so every remaining day gets a placeholder.
            if (viewModel.trackingDataList.size() <= index) {
                date_marge_tracking_list.add(addTracking);
                // init_list_index tracks the last entry whose day-of-month equals today's
                // day-of-month.
                if (calendar.get(Calendar.DATE) == todayDate.get(Calendar.DATE)) {
                    viewModel.init_list_index = date_marge_tracking_list.size() - 1;
                }
                continue;
            }

            TrackingData data = viewModel.trackingDataList.get(index);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(data.getEndDate());

            // The next record is on a different day, so this day gets a placeholder and index
            // stays on that record for a later day.
            if ((short) cal.get(Calendar.DATE) != i + 1) {
                date_marge_tracking_list.add(addTracking);
                if (calendar.get(Calendar.DATE) == todayDate.get(Calendar.DATE)) {
                    viewModel.init_list_index = date_marge_tracking_list.size() - 1;
                }
                continue;
            }
            date_marge_tracking_list.add(data);
            if (cal.get(Calendar.DATE) == todayDate.get(Calendar.DATE)) {
                viewModel.init_list_index = date_marge_tracking_list.size() - 1;
            }

            index++;
            // Collects any further records ending on the same day, advancing index past each one.
            for (int j = index; j < viewModel.trackingDataList.size(); j++) {
                data = viewModel.trackingDataList.get(j);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(data.getEndDate());
                if ((short) cal2.get(Calendar.DATE) != i + 1)
                    break;
                date_marge_tracking_list.add(data);
                // 今日のデータの位置を保持
                if (cal2.get(Calendar.DATE) == todayDate.get(Calendar.DATE)) {
                    viewModel.init_list_index = date_marge_tracking_list.size() - 1;
                }

                index++;
            }
        }

        return date_marge_tracking_list;
    }

    /**
     * The month label opens the picker dialog; its text is mCurrentDate formatted with
     * R.string.ym_date_format.
     */
    private void setSelectMothButton() {
        // 月選択ボタン
        binding.reportTopMonthSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtil.oneClickEvent())
                    return;

                Dialog dialog = onCreateDialog(DIALOG_SELECT_MONTH, null);
                dialog.show();
            }
        });

        binding.reportTopMonthSelect.setText(DateFormat.format(getString(R.string.ym_date_format), viewModel.mCurrentDate));
    }

    /**
     * Prev is refused at January 1970, while a load runs, and for non-premium users past the
     * allowed range.
     */
    private void setPrevMothButton() {
        // 前の月へボタン
        binding.reportTopPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtil.oneClickEvent())
                    return;

                // すでに処理中の場合は処理を追加しない
                if (!isClickableMonthButton)
                    return;

                // January 1970 is the earliest month this screen navigates to.
                if ((short) viewModel.mCurrentDate.get(Calendar.YEAR) == 1970 && (short) viewModel.mCurrentDate.get(Calendar.MONTH) == 0) {
                    // 年月が1970年1月の場合は何もしない
                    return;
                }

                // Limit is today at 00:00 minus two months, and the target is the first of the
                // shown month minus one. Example: today is the 15th of month M; showing M-1 gives
                // target the 1st of M-2, before the 15th of M-2, so it is refused; showing M gives
                // the 1st of M-1, allowed. Non-premium users can therefore reach only the current
                // and previous month.
                Calendar newloadCal = Calendar.getInstance();
                newloadCal.setTimeInMillis(CommonUtil.getCurrentTimeMillisDefaultSystemTime(getActivity()));
                newloadCal.set(Calendar.HOUR_OF_DAY, 0);
                newloadCal.set(Calendar.MINUTE, 0);
                newloadCal.set(Calendar.SECOND, 0);
                newloadCal.set(Calendar.MILLISECOND, 0);
                newloadCal.add(Calendar.MONTH, -2);

                Calendar startMonth = (Calendar) viewModel.mCurrentDate.clone();
                startMonth.set(Calendar.HOUR_OF_DAY, 0);
                startMonth.set(Calendar.MINUTE, 0);
                startMonth.set(Calendar.SECOND, 0);
                startMonth.set(Calendar.MILLISECOND, 0);
                startMonth.add(Calendar.MONTH, -1);

                // ２ヶ月以前のデータは閲覧できない
                if (!CommonUtil.isBillingPremium(getActivity()) && (startMonth.before(newloadCal) || startMonth.equals(newloadCal))) {
                    ((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 16;
                    Intent intent = new Intent(getActivity(), PremiumIntroductionActivity.class);
                    intent.putExtra("page_index", PremiumIntroductionActivity.PremiumFunction.TREND.index);
                    getActivity().startActivity(intent);
                    return;
                }

                // Order matters: the summary is told before the month moves, the buttons are
                // locked, then the async load runs; the completion listener calls
                // sendChangedMonth(true) and unlocks them.
                sendPreChangeMonth();
                isClickableMonthButton = false;
                viewModel.mCurrentDate.add(Calendar.MONTH, -1);

                // 1ヶ月分のSleepListを取得
                viewModel.setStatisticsDataAsync();
            }
        });

        // Matches the early return in the tap handler: no prev arrow at January 1970.
        if ((short) viewModel.mCurrentDate.get(Calendar.YEAR) == 1970 && (short) viewModel.mCurrentDate.get(Calendar.MONTH) == 0) {
            // 年月が1970年1月の場合、前の月へ戻るボタンを非表示
            binding.reportTopPrev.setVisibility(View.INVISIBLE);
        } else {
            binding.reportTopPrev.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Next moves forward only when the shown month is before the current one: an earlier year, or
     * a smaller month index. Example: showing a November of last year in a March, the year is
     * earlier, so it is allowed.
     */
    private void setNextMothButton() {
        // 次の月へボタン
        binding.reportTopNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtil.oneClickEvent())
                    return;

                // すでに処理中の場合は処理を追加しない
                if (!isClickableMonthButton)
                    return;

                Calendar nowCal = Calendar.getInstance();
                nowCal.setTimeInMillis(System.currentTimeMillis());
                if (viewModel.mCurrentDate.get(Calendar.YEAR) < nowCal.get(Calendar.YEAR)
                        || viewModel.mCurrentDate.get(Calendar.MONTH) < nowCal.get(Calendar.MONTH)) {
                    // 当月以前のみを許可
                    sendPreChangeMonth();
                    isClickableMonthButton = false;
                    viewModel.mCurrentDate.add(Calendar.MONTH, 1);

                    // 1ヶ月分のSleepListを取得
                    viewModel.setStatisticsDataAsync();
                }
            }
        });

        // Same test as the tap handler; INVISIBLE instead of GONE keeps the arrow's space so the
        // label does not shift.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        if (viewModel.mCurrentDate.get(Calendar.YEAR) < nowCal.get(Calendar.YEAR)
                || viewModel.mCurrentDate.get(Calendar.MONTH) < nowCal.get(Calendar.MONTH)) {
            // 年月の表示が当月以前
            binding.reportTopNext.setVisibility(View.VISIBLE);
        } else {
            // 年月の表示が当月
            binding.reportTopNext.setVisibility(View.INVISIBLE);
        }
    }

    /* 他のActivityから削除された場合に呼び出される */
    public void reloadDeleteId(int id) {
        if (viewModel == null || viewModel.trackingDataList == null)
            return;

        viewModel.setStatisticsDataAsync();
        for (TrackingData trackData : viewModel.trackingDataList) {
            if (trackData.getId() == id) {
                viewModel.setStatisticsData();
                if (viewModel.date_marge_tracking_list != null) {
                    viewModel.date_marge_tracking_list.clear();
                    viewModel.date_marge_tracking_list.addAll(getDateMargeTrackingList());
                } else {
                    viewModel.date_marge_tracking_list = getDateMargeTrackingList();
                }
            }
        }
    }

    /**
     * Patches the self rate in place without reloading, then asks the calendar to redraw and
     * refreshes the sleep-debt badge; it stops at the first entry with that id.
     */
    public void reloadSelfRate(int id, int selfRate) {
        if (viewModel == null || viewModel.date_marge_tracking_list == null) {
            return;
        }

        for (TrackingData track : viewModel.date_marge_tracking_list) {
            if (track.getId() == id) {
                track.setSelf_rate(selfRate);
                sendToggleToCalendar();
                updateSleepAnalysisButton();
                break;
            }
        }
    }

    /**
     * Replaces the memo list reference on the matching entry, then redraws the calendar; no reload
     * is started.
     */
    public void reloadSleepMemo(int id, List<String> sleepMemoList) {
        if (viewModel == null || viewModel.date_marge_tracking_list == null) {
            return;
        }

        for (TrackingData track : viewModel.date_marge_tracking_list) {
            if (track.getId() == id) {
                track.sleep_memo = sleepMemoList;
                sendToggleToCalendar();
                break;
            }
        }
    }

    /**
     * Starts an async reload and also patches the active flag at once, so the calendar redraw does
     * not wait for the load.
     */
    public void reloadActive(int id, boolean active) {
        if (viewModel == null || viewModel.date_marge_tracking_list == null) {
            return;
        }

        viewModel.setStatisticsDataAsync();

        for (TrackingData track : viewModel.date_marge_tracking_list) {
            if (track.getId() == id) {
                track.active = active;
                sendToggleToCalendar();
                break;
            }
        }
    }

    /**
     * Always starts an async reload; the synchronous reload and the rebuild of the merged list run
     * only when endDate falls in the shown year and month.
     */
    public void reloadDate(long endDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endDate);

        if (viewModel.mCurrentDate == null)
            return;

        viewModel.setStatisticsDataAsync();

        if (viewModel.mCurrentDate.get(Calendar.YEAR) != cal.get(Calendar.YEAR)
                || viewModel.mCurrentDate.get(Calendar.MONTH) != cal.get(Calendar.MONTH))
            return;

        viewModel.setStatisticsData();
        if (viewModel.date_marge_tracking_list != null) {
            viewModel.date_marge_tracking_list.clear();
            viewModel.date_marge_tracking_list.addAll(getDateMargeTrackingList());
        } else {
            viewModel.date_marge_tracking_list = getDateMargeTrackingList();
        }
    }

    /**
     * Clears the activity window's background drawable each time the fragment stops; nothing here
     * sets it back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            getActivity().getWindow().setBackgroundDrawable(null);
        }
    }

    /**
     * Unregisters the receivers registered in onViewCreated; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the two calls must stay
     * paired.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // レシーバーの登録解除
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
            getActivity().unregisterReceiver(sleepDebtUpdateReceiver);
        }

        // cleanup
        if (getView() != null) {
            View bg = getView().findViewById(R.id.imageView9);
            if (bg != null) {
                ImageView bgImageView = (ImageView) bg;
                bgImageView.setImageDrawable(null);
            }
        }
        // The view model outlives the view, so its completion listener is removed here to stop
        // later loads reaching a destroyed view.
        viewModel.removeOnStatisticsCompletedListener();

        // Set to null last; posted callbacks check it and return.
        binding = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Premium users get nothing; others see the lock dialog, shown at once through the child
     * fragment manager with the class name as tag.
     */
    private void showNoBillingDialog() {
        if (CommonUtil.isBillingPremium(requireContext())) {
            // すでに購入している場合は遷移させない
            return;
        }

        DialogFragment f = new DialogUtil.LockPremiumPromotionFragment();
        f.showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
    }

    /**
     * Builds the month picker dialog. The header uses "%4d" and "%2d" with month + 1 because
     * Calendar months start at 0, so MONTH 0 appears as 1. The day, month and year spinners are
     * found by their platform id names, made not to save or restore their own state, and the day
     * spinner is hidden so only year and month can be chosen.
     */
    private Dialog onCreateDialog(int id, Bundle args) {
        if (id == DIALOG_SELECT_MONTH) {
            final String format = "%4d" + getString(R.string.label_year) + "%2d" + getString(R.string.label_month);
            View time = getLayoutInflater().inflate(R.layout.date_picker_dialog2, null);

            final int year = viewModel.mCurrentDate.get(Calendar.YEAR);
            final int month = viewModel.mCurrentDate.get(Calendar.MONTH);

            ((TextView) time.findViewById(R.id.time)).setText(String.format(format, year, month + 1));
            final DatePicker dPicker = time.findViewById(R.id.datepicker);

            {
                NumberPicker picker = dPicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                picker.setSaveFromParentEnabled(false);
                picker.setSaveEnabled(false);
            }
            {
                NumberPicker picker = dPicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                picker.setSaveFromParentEnabled(false);
                picker.setSaveEnabled(false);
                picker.setVerticalScrollBarEnabled(false);
            }
            {
                NumberPicker picker = dPicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                picker.setSaveFromParentEnabled(false);
                picker.setSaveEnabled(false);
                picker.setVerticalScrollBarEnabled(false);
            }
            View day = (View) dPicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            day.setVisibility(View.GONE);

            // 今日までのみ選択可能に
            dPicker.updateDate(year, month, 1);
            Calendar nowDate = Calendar.getInstance();
            nowDate.setTimeInMillis(System.currentTimeMillis());
            dPicker.setMaxDate(nowDate.getTimeInMillis());

            // When the dummy view gains focus the soft keyboard is hidden.
            time.findViewById(R.id.dummyFoucus).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            AlertDialog ret = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.dialog_tracking_data_month_select_title))
                    .setView(time)
                    .setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same limit as the prev arrow: today at 00:00 minus two months.
                            // Example: today is the 10th of M; picking M-2 gives the 1st of M-2,
                            // before the 10th of M-2, refused; picking M-1 is allowed. On the 1st
                            // of M, picking M-2 equals the limit and is refused too. Unlike the
                            // arrow, the premium screen opens with no page index.
                            Calendar limitMonth = Calendar.getInstance();
                            limitMonth.setTimeInMillis(CommonUtil.getCurrentTimeMillisDefaultSystemTime(getActivity()));
                            limitMonth.set(Calendar.HOUR_OF_DAY, 0);
                            limitMonth.set(Calendar.MINUTE, 0);
                            limitMonth.set(Calendar.SECOND, 0);
                            limitMonth.set(Calendar.MILLISECOND, 0);
                            limitMonth.add(Calendar.MONTH, -2);

                            Calendar nextMonth = (Calendar) viewModel.mCurrentDate.clone();
                            nextMonth.set(Calendar.HOUR_OF_DAY, 0);
                            nextMonth.set(Calendar.MINUTE, 0);
                            nextMonth.set(Calendar.SECOND, 0);
                            nextMonth.set(Calendar.MILLISECOND, 0);
                            nextMonth.set(dPicker.getYear(), dPicker.getMonth(), 1);

                            // ２ヶ月以前のデータは閲覧できない
                            if (!CommonUtil.isBillingPremium(getActivity()) && (nextMonth.before(limitMonth) || nextMonth.equals(limitMonth))) {
                                ((BaseApplication) getActivity().getApplication()).analyticsBillingRoteType = 16;
                                // 閲覧権限がない場合はプレミアムパック購入画面を開く
                                getActivity().startActivity(new Intent(getActivity(), PremiumIntroductionActivity.class));
                                return;
                            }

                            // Loads synchronously, unlike the arrows, so isClickableMonthButton is
                            // not touched; sendChangedMonth(true) then lets the calendar scroll.
                            viewModel.mCurrentDate.set(dPicker.getYear(), dPicker.getMonth(), 1);

                            sendPreChangeMonth();
                            viewModel.setStatisticsData();
                            sendChangedMonth(true);
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();

            return ret;
        }

        return null;
    }

    /**
     * On sync, a date in the shown month triggers a synchronous reload and a month notice without
     * forced scroll; a missing "date" reads as 0, the epoch month. The badge then refreshes when
     * there are no records, or when the sync date is in the latest record's month or the month
     * before. Example: latest record in M; a sync dated M-1 refreshes, M-2 does not.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null)
                return;

            if (action.equals(ACTION_SYNC)) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(intent.getLongExtra("date", 0));

                if (viewModel.mCurrentDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && viewModel.mCurrentDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                    sendPreChangeMonth();
                    viewModel.setStatisticsData();
                    sendChangedMonth(false);
                }
                // Reads the latest record on the receiving thread; only element 0 is used.
                SleepDataDatabase dataBase = new SleepDataDatabase(getActivity());
                List<TrackingData> trackingList = dataBase.getTrackingDataLast();
                if (trackingList == null || trackingList.size() <= 0) {
                    updateSleepAnalysisButton();
                    return;
                }

                TrackingData record = trackingList.get(0);
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(record.end_date);

                // 同期日が最新記録の月またはその前月の時
                Calendar nextCal = (Calendar) endCal.clone();
                nextCal.add(Calendar.MONTH, -1);
                if ((cal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)) ||
                        (cal.get(Calendar.YEAR) == nextCal.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == nextCal.get(Calendar.MONTH))) {
                    updateSleepAnalysisButton();
                }
            }
        }
    };

    /**
     * Computes sleep debt on a one-shot single-thread executor; shutdown right after execute still
     * lets the queued task run. The application context keeps the fragment's context out of the
     * background task, but requireContext runs on the caller's thread and throws if detached.
     * Results are capped at 999 minutes.
     */
    private void updateSleepAnalysisButton() {

        Handler handler = new Handler(Looper.getMainLooper());
        final Context appContext = requireContext().getApplicationContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                () -> {
                    int sleepDebt = SleepAnalysisUtil.getSleepDebt(appContext);
                    sleepDebt = Math.min(sleepDebt, 999); // 最大999分にする
                    int finalSleepDebt = sleepDebt;
                    handler.post(
                            () -> {
                                if (binding == null) {
                                    // viewがnullなのでreturn
                                    return;
                                }

                                // -1 shows "??" with the white animation; otherwise 0–59 green,
                                // 60–149 yellow, 150–299 orange, 300 and above red. Example: 120
                                // shows yellow.
                                if (finalSleepDebt == -1) {
                                    binding.tvSleepDebt.setText("??");
                                    binding.lottie.setAnimation(R.raw.log_white);
                                } else {
                                    binding.tvSleepDebt.setText(String.valueOf(finalSleepDebt));
                                    if (finalSleepDebt < 60) {
                                        binding.lottie.setAnimation(R.raw.log_green);
                                    } else if (finalSleepDebt < 150) {
                                        binding.lottie.setAnimation(R.raw.log_yellow);
                                    } else if (finalSleepDebt < 300){
                                        binding.lottie.setAnimation(R.raw.log_orange);
                                    } else {
                                        binding.lottie.setAnimation(R.raw.log_red);
                                    }
                                }
                                binding.lottie.playAnimation();
                            }
                    );
                });
        executor.shutdown();
    }

    /**
     * Only one summary listener is kept; setting replaces the previous one, and
     * removeOnMonthSelectedListener clears it.
     */
    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        callback = listener;
    }

    public void removeOnMonthSelectedListener() {
        callback = null;
    }

    /**
     * Only one calendar listener is kept; setting replaces it, and
     * removeOnMonthSelectedCalendarListener clears it.
     */
    void setOnMonthSelectedCalendarListener(OnMonthSelectedCalendarListener listener) {
        calendarCallback = listener;
    }

    void removeOnMonthSelectedCalendarListener() {
        calendarCallback = null;
    }

    private void sendToggleToCalendar() {
        // 選択されたレポートタイプが統計以外に変更された場合に送信
        FragmentManager mgr = getChildFragmentManager();
        Fragment target = mgr.findFragmentByTag("ReportCalendarFragment");
        // findFragmentByTag also finds a detached calendar, so the tab check keeps it silent while
        // the summary is shown.
        if (target != null && viewModel.mToggleButtonState != ToggleButtonState.SUMMARY) {
            if (calendarCallback != null)
                calendarCallback.changeToggle();
        }
    }

    /**
     * The month label and arrows are refreshed first from the new mCurrentDate, then only the
     * child that matches the current tab is notified.
     */
    private void sendChangedMonth(boolean forceScroll) {
        setSelectMothButton();
        setPrevMothButton();
        setNextMothButton();

        // 統計に配信
        FragmentManager mgr = getChildFragmentManager();
        Fragment target = mgr.findFragmentByTag("SummaryDetailFragment");
        if (target != null && viewModel.mToggleButtonState == ToggleButtonState.SUMMARY) {
            if (callback != null)
                callback.changeMonth();
        }

        // カレンダーに配信
        target = mgr.findFragmentByTag("ReportCalendarFragment");
        if (target != null && viewModel.mToggleButtonState != ToggleButtonState.SUMMARY) {
            if (calendarCallback != null)
                calendarCallback.changeMonth(forceScroll);
        }
    }

    /**
     * Only the summary gets an advance notice; the calendar hears only after the load.
     */
    private void sendPreChangeMonth() {
        // 統計に配信
        FragmentManager mgr = getChildFragmentManager();
        Fragment target = mgr.findFragmentByTag("SummaryDetailFragment");
        if (target != null && viewModel.mToggleButtonState == ToggleButtonState.SUMMARY) {
            if (callback != null)
                callback.preChangeMonth();
        }
    }

    /**
     * Opens ReportCalendarSettingFragment in the activity's R.id.root with args passed unchanged,
     * removing an earlier instance with the same tag and adding it to the back stack.
     * commitAllowingStateLoss does not throw after state is saved, but the transaction can be lost
     * if the activity is restored.
     */
    void showSettingFragment(Bundle args) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(ReportCalendarSettingFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top);

        ReportCalendarSettingFragment f = new ReportCalendarSettingFragment();
        f.setArguments(args);
        // Add the fragment to the root container
        ft.addToBackStack(ReportCalendarSettingFragment.class.getName());
        ft.replace(R.id.root, f, ReportCalendarSettingFragment.class.getName());

        // Commit the transaction
        ft.commitAllowingStateLoss();
    }

    /**
     * Prompt with two buttons: the positive one starts LoginActivity from the host activity with
     * request code 10001, so the activity's onActivityResult receives the result; the negative one
     * only closes the dialog.
     */
    public static class SignInPromotionDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.premium_limit_web_alert_message)
                    .setPositiveButton(R.string.premium_limit_alert_detail, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // The host activity can be gone by the time the button is tapped, so
                            // it is checked before starting the login screen.
                            if (getActivity() == null)
                                return;
                            getActivity().startActivityForResult(intent, 10001);
                        }
                    })
                    .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
