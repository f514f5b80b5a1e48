/*
 * Shows saved sleep-tracking records one per page in a ViewPager. The shared state is
 * allTrackingIdList, a list of record IDs, and currentPosition, the index of the page on screen.
 * onCreateView picks the starting record from the fragment arguments, or falls back to today, then
 * builds the pager, header and arrows. onViewCreated wires the sleep-memo filter and the calendar
 * picker through an activity-scoped SleepMemoSharedViewModel. Page changes, reload, deleteReport
 * and the calendar observer all rebuild the ID list and position, then refresh the header and
 * arrows, while two broadcast receivers refresh the sleep-debt indicator.
 */
package jp.co.evrerio.sleep.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.record.RecordSelectCalendarFragment;
import jp.co.evrerio.sleep.report.record.ReportRecordTopFragment;
import jp.co.evrerio.sleep.sleepanalysis.SleepAnalysisActivity;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSelectFragment;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSharedViewModel;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.AdUtil;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.SleepAnalysisUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;

import org.joda.time.DateTime;

public class ReportReocrdFragment extends Fragment {

    /**
     * Bundle keys for the arguments of each page fragment built in getItem: the page's tracking
     * ID, and the move type that only one page receives.
     */
    public final static String TRACKINGDATA_ID_KEY = "TRACKINGDATA_ID_KEY";
    public final static String MOVE_TYPE_KEY = "MOVE_TYPE_KEY";

    public CustomPagerAdapter mAdapter;
    private ViewPager viewPager;
    /**
     * Ordered tracking IDs backing the pager; the adapter's page count and every position lookup
     * read this list, so it must be replaced together with currentPosition.
     */
    private List<Integer> allTrackingIdList;
    private TextView headerDateTextView;
    private TextView headerWeekDayTextView;
    private TextView headerDateNoTextView;

    /**
     * Record to centre the list on when the view is next built; onCreateView and the calendar
     * observer set it back to null after use, and clearData fills it so a rebuilt view returns to
     * the same record.
     */
    private TrackingData lastestTrackingData;
    private View prevButton;
    private View nextButton;
    private View btnSleepAnalysis;
    private SharedPreferences mDefaultPreferences;
    /**
     * One-element out parameter that the database list queries fill with the index of the anchor
     * record inside the list they return.
     */
    private int[] pageIndexes = new int[1];
    /**
     * Index into allTrackingIdList of the page on screen; the arrow buttons, header, receivers,
     * reload and deleteReport all read it.
     */
    private int currentPosition;
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    private View emptyView;
    private View contentsView;
    /**
     * One-time move type from the arguments; getItem hands it to the page at currentPosition and
     * then resets it to -1 so later pages don't get it.
     */
    public int moveType = -1;
    public boolean isSleepAdvicetutorial = false;
    /**
     * Set only when the fragment was opened with record_tracking_id; while it is non-null,
     * onCreateView may schedule an interstitial ad.
     */
    public Integer trackingEndId;
    /**
     * Reacts to sync broadcasts, but only while the last page (the newest record) is showing, and
     * refreshes the sleep-analysis indicator when the synced month is relevant.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When currentPosition is not the last index, the broadcast is ignored.
            if (action != null && currentPosition == allTrackingIdList.size() - 1) {
                if (action.equals("jp.co.evrerio.deepsleep.pokemedi_ACTION_SYNC")) {
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(intent.getLongExtra("date", 0));

                    // Reads the latest record to compare its end month with the month carried by
                    // the broadcast's "date" extra.
                    SleepDataDatabase database = new SleepDataDatabase(getActivity());
                    List<TrackingData> trackingDataList = database.getTrackingDataLast();

                    if (trackingDataList == null || trackingDataList.size() <= 0) {
                        updateSleepAnalysisButton();
                    } else {
                        TrackingData trackingData = trackingDataList.get(0);
                        Calendar last = Calendar.getInstance();
                        last.setTimeInMillis(trackingData.end_date);
                        // Clone so the one-month shift doesn't alter last; Calendar.add handles
                        // year rollover, so a January record yields December of the previous year.
                        Calendar lastMonth = (Calendar) last.clone();
                        lastMonth.add(Calendar.MONTH, -1);
                        // Refreshes only when the synced date falls in the latest record's end
                        // month or the month before; for a record ending in March, dates in March
                        // or February qualify, while January does not.
                        if ((date.get(Calendar.YEAR) == last.get(Calendar.YEAR) && date.get(Calendar.MONTH) == last.get(Calendar.MONTH))
                                || (date.get(Calendar.YEAR) == lastMonth.get(Calendar.YEAR) && date.get(Calendar.MONTH) == lastMonth.get(Calendar.MONTH))) {
                            updateSleepAnalysisButton();
                        }
                    }
                }
            }
        }
    };
    /**
     * Refreshes the indicator, the parent calendar and the memo date list when the sleep debt is
     * recalculated.
     */
    private final BroadcastReceiver sleepDebtUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (context != null && action != null && action.equals("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE")) {
                // Skips all UI work once the fragment is leaving its activity or the activity is
                // finishing.
                if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                    return;
                }
                updateSleepAnalysisButton();

                // カレンダーの更新
                long currentDate = intent.getLongExtra("endDate", -1);
                // The endDate extra defaults to -1, and the parent calendar is reloaded only when
                // a real date was sent and a ReportTopFragment is found by its class-name tag.
                ReportTopFragment reportTopFragment = (ReportTopFragment) getParentFragmentManager().findFragmentByTag(ReportTopFragment.class.getName());
                if (reportTopFragment != null && currentDate != -1) {
                    reportTopFragment.reloadDate(currentDate);
                }
                // Reloads the calendar date list with the current filter state, so the calendar
                // stays in step with the filter button.
                sleepMemoSharedViewModel.loadReportDateList(context, isSleepMemoFiltering, sleepMemoSharedViewModel.getFilterMemoId());
            }
        }
    };
    // 選択されている日付
    private long currentEndDate;
    private boolean isOnCreate;

    /**
     * Activity-scoped ViewModel; fragments that obtain it from the same activity share the filter
     * memo ID, the selected calendar ID and the update flags.
     */
    private SleepMemoSharedViewModel sleepMemoSharedViewModel;
    /**
     * True while the pager lists only records tagged with the chosen sleep memo; reload and the
     * calendar observer branch on it.
     */
    private boolean isSleepMemoFiltering = false;
    private ImageView btnMemo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDefaultPreferences = CommonUtil.getDefaultSharedPreferences(getActivity());
        isOnCreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing view if one is still attached instead of inflating a new layout.
        View ret = getView();
        if (ret == null) {
            ret = inflater.inflate(R.layout.report_record, container, false);
        }

        // The background bitmap is decoded once and cached in BaseApplication under "background",
        // so later views reuse the same bitmap.
        Bitmap bmpBg = BaseApplication.getCacheBitmap("background");
        if (bmpBg == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 2 halves both dimensions, so the decoded bitmap holds a quarter of
            // the pixels of the resource.
            options.inSampleSize = 2;
            bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.background, options);
            BaseApplication.setCacheBitmap("background", bmpBg);
        }
        ImageView mImg = (ImageView) ret.findViewById(R.id.imageView7);
        mImg.setImageBitmap(bmpBg);

        SleepDataDatabase db = new SleepDataDatabase(getActivity());

        // Each argument is removed after being read, so rebuilding the view with the same
        // arguments does not jump back to the record that was first requested.
        Bundle args = getArguments();
        if (args != null) {
            TrackingData trackingData = (TrackingData) args.getSerializable("key");
            if (trackingData != null) {
                lastestTrackingData = trackingData;
            }
            args.remove("key");

            // tracking_id takes priority over record_tracking_id, and either one overrides the
            // serialized "key" record read just above.
            int tracking_id = args.getInt("tracking_id", -1);
            args.remove("tracking_id");
            if (tracking_id != -1) {
                lastestTrackingData = db.getTrackingData(tracking_id);
                trackingEndId = null;
            } else {
                // Only this path sets trackingEndId, which later enables the interstitial-ad
                // check.
                int record_tracking_id = args.getInt("record_tracking_id", -1);
                args.remove("record_tracking_id");
                if (record_tracking_id != -1) {
                    lastestTrackingData = db.getTrackingData(record_tracking_id);
                    trackingEndId = record_tracking_id;
                } else {
                    trackingEndId = null;
                }
            }

            // Kept until getItem passes it to the starting page.
            moveType = args.getInt("moveType", -1);
            args.remove("moveType");
        } else {
            trackingEndId = null;
        }

        viewPager = ret.findViewById(R.id.viewPager);

        // Every database read in this class runs under SleepDataDatabase.lock_obj.
        synchronized (SleepDataDatabase.lock_obj) {
            if (lastestTrackingData != null) {
                allTrackingIdList = db.getTrackingDataNext(lastestTrackingData, pageIndexes);
                currentPosition = pageIndexes[0];
                // Ad check when opened from a finished record: an ad is scheduled only if the
                // neighbouring earlier record has no self rating and the
                // sleep_advice_tutorial_show preference is true.
                if (trackingEndId != null) {
                    boolean isSleepAdviceTutorial = true;
                    // Index currentPosition - 1 is the neighbouring earlier record; at index 0
                    // there is none, so the check is left true.
                    if (currentPosition - 1 >= 0) {
                        TrackingData nextTrackingData = db.getTrackingData(allTrackingIdList.get(currentPosition - 1));

                        if (nextTrackingData != null) {
                            if (nextTrackingData.self_rate != 0) {
                                isSleepAdviceTutorial = false;
                            }
                        }
                    }
                    SharedPreferences mPreference = CommonUtil.getSharedPreferences(getContext(), "sleep_advice");
                    if (isSleepAdviceTutorial && mPreference.getBoolean("sleep_advice_tutorial_show", false)) {
                        setInterstitialAd();
                    }
                }
                // Cleared so a later rebuild does not reanchor on this record.
                lastestTrackingData = null;
            } else if (allTrackingIdList == null || allTrackingIdList.size() == 0) {
                DateTime now = DateTime.now();
                allTrackingIdList = db.getTrackingData(
                        now.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
                                .getMillis(), pageIndexes);
                currentPosition = pageIndexes[0];
            }
            db.close();
        }

        emptyView = ret.findViewById(R.id.report_record_empty);
        contentsView = ret.findViewById(R.id.report_record_layout);
        // With no records, only the empty view is shown; the buttons, adapter and receivers are
        // not set up on this path.
        if (allTrackingIdList == null || allTrackingIdList.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentsView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentsView.setVisibility(View.VISIBLE);
            mAdapter = new CustomPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(mAdapter);

            headerDateTextView = ret.findViewById(R.id.report_record_pager_date);
            headerWeekDayTextView = ret.findViewById(R.id.report_record_pager_weekday);
            headerDateNoTextView = ret.findViewById(R.id.report_record_pager_date_no);
            prevButton = ret.findViewById(R.id.report_record_prev);
            prevButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Moves one page back with animation; the page-change listener then updates
                    // currentPosition and the header.
                    if (currentPosition > 0) {
                        viewPager.setCurrentItem(currentPosition - 1, true);
                    }
                }
            });
            nextButton = ret.findViewById(R.id.report_record_next);
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bound is the last index, so the newest record has no next page.
                    if (currentPosition < allTrackingIdList.size() - 1) {
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    }
                }
            });
            btnSleepAnalysis = ret.findViewById(R.id.btnSleepAnalysis);
            btnSleepAnalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // oneClickEvent filters out repeated taps.
                    if (!CommonUtil.oneClickEvent()) {
                        return;
                    }
                    Intent intent = new Intent(requireContext(), SleepAnalysisActivity.class);
                    startActivity(intent);
                }
            });
            setDateArrow(currentPosition);
            setHeaderDate(currentPosition);

            // The pager can only jump to currentPosition after layout, so the first pre-draw does
            // the jump without animation and only then attaches mPageChangeListener; the header
            // set just above therefore isn't redrawn for this first jump.
            mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                private boolean mFirstDraw = true;

                @Override
                public boolean onPreDraw() {
                    if (mFirstDraw) {
                        mFirstDraw = false;
                        // mFirstDraw keeps later draws from forcing the pager back to this
                        // position.
                        viewPager.setCurrentItem(currentPosition, false);
                        viewPager.addOnPageChangeListener(mPageChangeListener);
                    }
                    return true;
                }
            };

            // Stays registered until onDestroyView removes it; returning true lets every draw go
            // ahead.
            viewPager.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);

            updateSleepAnalysisButton();

            // Both receivers use RECEIVER_NOT_EXPORTED, so only broadcasts from within this app
            // reach them; onDestroyView unregisters them.
            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.evrerio.deepsleep.pokemedi_ACTION_SYNC");
            requireActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            IntentFilter mSleepDebtFilter = new IntentFilter();
            mSleepDebtFilter.addAction("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE");
            requireActivity().registerReceiver(sleepDebtUpdateReceiver, mSleepDebtFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity so that the memo selector and the calendar fragment opened below
        // see the same state.
        sleepMemoSharedViewModel = new ViewModelProvider(requireActivity()).get(SleepMemoSharedViewModel.class);

        btnMemo = view.findViewById(R.id.btnMemoFilter);
        // Each new view starts unfiltered, whatever filter was active before.
        isSleepMemoFiltering = false;
        btnMemo.setImageResource(R.drawable.filter_off);
        btnMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }

                // billingチェック
                if (!StatisticsUtil.isStatisticsAvailable(requireContext())) {
                    // No Billing fragmentの表示
                    ((BaseApplication) getActivity().getApplicationContext()).analyticsBillingRoteType = 19;
                    // Premium users get no dialog; see showNoBillingDialog.
                    showNoBillingDialog();
                    return;
                }

                // The button toggles: tapping while filtered switches filtering off and reloads
                // the full list, and tapping while unfiltered opens the memo selector.
                if (isSleepMemoFiltering) {
                    isSleepMemoFiltering = false;
                    btnMemo.setImageResource(R.drawable.filter_off);
                    reload();
                } else {
                    FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                    FragmentTransaction supportFragmentTransaction = supportFragmentManager.beginTransaction();
                    Fragment f = supportFragmentManager.findFragmentByTag(SleepMemoSelectFragment.class.getName());
                    if (f != null) {
                        supportFragmentTransaction.remove(f);
                    }
                    supportFragmentTransaction.setCustomAnimations(
                            R.anim.slide_in_bottom,
                            R.anim.slide_out_top,
                            R.anim.slide_in_bottom,
                            R.anim.slide_out_top);
                    f = new SleepMemoSelectFragment();

                    // Records this fragment's name in the shared ViewModel before the selector
                    // opens.
                    sleepMemoSharedViewModel.setFrom("ReportReocrdFragment");
                    supportFragmentTransaction.addToBackStack(SleepMemoSelectFragment.class.getName());
                    // Replaces the activity's R.id.root container and adds the change to the back
                    // stack, so Back returns to this screen.
                    supportFragmentTransaction.replace(R.id.root, f, SleepMemoSelectFragment.class.getName());
                    supportFragmentTransaction.commit();
                }
            }
        });
        // The selector signals a chosen memo through this flag; it is reset to false first so the
        // same event is not handled again when the observer fires later, and a null memo ID leaves
        // the filter off.
        sleepMemoSharedViewModel.isUpdateUpdateMemoFilter().observe(getViewLifecycleOwner(), isUpdateUpdateMemoFilter -> {
            if (isUpdateUpdateMemoFilter && sleepMemoSharedViewModel.getFilterMemoId() != null) {
                sleepMemoSharedViewModel.updateMemoFilter(false);
                isSleepMemoFiltering = true;
                btnMemo.setImageResource(R.drawable.filter_on);
                reload(); // フィルタ実行
            }
        });

        // A second listener, added at once rather than after the first draw, that asks the
        // selected page to show its auto-recovery UI.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(final int position) {
                ((BaseActivity) getActivity()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            ReportRecordTopFragment f = (ReportRecordTopFragment) mAdapter.instantiateItem(viewPager, position);
                            if (f != null && !f.isDetached()) {
                                f.showAutoRecovery();
                            }
                        }
                    }
                });
            }
        });

        // 睡眠メモのリストを読み込み
        sleepMemoSharedViewModel.loadReportDateList(requireContext(), isSleepMemoFiltering, sleepMemoSharedViewModel.getFilterMemoId());
        // カレンダーの表示
        View btnCalendar = view.findViewById(R.id.report_record_pager_date_layout);
        btnCalendar.setOnClickListener(v -> {
            if (!CommonUtil.oneClickEvent()) {
                return;
            }
            // The calendar opens only after the date list has loaded and holds at least one date.
            if (sleepMemoSharedViewModel.isReportDateListLoaded() && !sleepMemoSharedViewModel.getReportDateList().isEmpty()) {
                FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                Fragment f = supportFragmentManager.findFragmentByTag(RecordSelectCalendarFragment.class.getName());
                if (f != null) {
                    transaction.remove(f);
                }
                transaction.setCustomAnimations(
                        R.anim.slide_in_top,
                        R.anim.slide_out_bottom,
                        R.anim.slide_in_top,
                        R.anim.slide_out_bottom);
                f = new RecordSelectCalendarFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("keyDateList", sleepMemoSharedViewModel.getReportDateList());
                // currentEndDate is the end time of the record on screen, set by setHeaderDate.
                bundle.putLong("keySelectedDate", currentEndDate);
                f.setArguments(bundle);
                transaction.addToBackStack(RecordSelectCalendarFragment.class.getName());
                transaction.replace(R.id.root, f, RecordSelectCalendarFragment.class.getName());
                transaction.commit();
            }
        });
        // Applies a date picked in the calendar: loads that record, rebuilds the list around it
        // and jumps to it without animation.
        sleepMemoSharedViewModel.isUpdateRecordSelectCalendar().observe(getViewLifecycleOwner(), isUpdateUpdateCalendar -> {
            if (!isUpdateUpdateCalendar) {
                return;
            }
            SleepDataDatabase db = new SleepDataDatabase(requireContext());
            lastestTrackingData = db.getTrackingData(sleepMemoSharedViewModel.getSelectCalendarId());
            // Does nothing when the record is missing or no adapter was ever set, which is the
            // case when the view was built empty.
            if (lastestTrackingData != null && viewPager.getAdapter() != null) {
                // フィルタ中の場合
                if (isSleepMemoFiltering && sleepMemoSharedViewModel.getFilterMemoId() != null) {
                    allTrackingIdList = db.getTrackingDataIdListBySleepMemo(sleepMemoSharedViewModel.getFilterMemoId());
                    // While filtering, the list holds only records with the memo; if the picked
                    // record is not among them, the last (newest) page is used.
                    int i = allTrackingIdList.indexOf(sleepMemoSharedViewModel.getSelectCalendarId());
                    // 該当しない場合最新に倒す
                    currentPosition = i == -1 ? allTrackingIdList.size() - 1 : i;
                } else {
                    allTrackingIdList = db.getTrackingDataNext(lastestTrackingData, pageIndexes);
                    currentPosition = pageIndexes[0];
                }
                setDateArrow(currentPosition);
                setHeaderDate(currentPosition);
                // getItemPosition returns POSITION_NONE, so this notification recreates every page
                // with the new IDs.
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition, false);
            }
            // Cleared in every case so onCreateView doesn't reuse this record as an anchor.
            lastestTrackingData = null;
        });
    }


    /**
     * Empties the pager but first stores the current record in lastestTrackingData, so the next
     * onCreateView rebuilds the list around that record instead of today.
     */
    public void clearData() {

        if (mAdapter != null && allTrackingIdList != null && allTrackingIdList.size() > 0) {
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            lastestTrackingData = db.getTrackingData(allTrackingIdList.get(currentPosition));
            allTrackingIdList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assumes currentPosition indexes the list and the record still exists, because getEndDate is
     * called on the result without a null check.
     */
    private void setHeaderDate(int currentPosition) {
        Calendar cal = Calendar.getInstance();
        int id = allTrackingIdList.get(currentPosition);
        TrackingData trackingData;
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            trackingData = db.getTrackingData(id);
            db.close();
        }

        // Kept for the calendar picker, which opens on this date.
        currentEndDate = trackingData.getEndDate();

        cal.setTimeInMillis(trackingData.getEndDate());

        String dateStr = DateUtils.formatDateTime(getActivity(), trackingData.getEndDate(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        headerDateTextView.setText(dateStr);

        // Locale-formatted short weekday in parentheses; Saturday and Sunday get their own
        // colours.
        String weekDayStr = (String) DateFormat.format("(E)", cal);
        headerWeekDayTextView.setText(weekDayStr);

        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            headerWeekDayTextView.setTextColor(getResources().getColor(R.color.report_day_saturday));
        } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            headerWeekDayTextView.setTextColor(getResources().getColor(R.color.report_day_sunday));
        } else {
            headerWeekDayTextView.setTextColor(getResources().getColor(R.color.report_base_text));
        }

        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            // Number of this record among records on the same day; 0 hides the label, and 2 shows
            // "#2".
            int dateNo = db.getTrackingDataSameDayNo(trackingData);

            if (dateNo == 0) {
                headerDateNoTextView.setVisibility(View.GONE);
            } else {
                headerDateNoTextView.setText("#" + dateNo);
                headerDateNoTextView.setVisibility(View.VISIBLE);
            }
            db.close();
        }
    }

    /**
     * Loads an interstitial ad unless tracking is running; the Five SDK is initialised only the
     * first time it is needed.
     */
    private void loadPublisherInterstitialAd() {
        if (CommonUtil.isServiceRunning(getActivity(), TrackingService.class)) {
            return;
        }

        if (!FiveAd.isInitialized()) {
            FiveAdConfig config = new FiveAdConfig("YOUR_FIVE_APP_ID");
            FiveAd.initialize(getActivity().getApplicationContext(), config);
        }

        AdUtil.setAdmobInterstitialAd(getActivity(), "ca-app-pub-0000000000000000/0000000000", "YOUR_FIVE_SLOT_ID");
    }

    /**
     * Counts eligible visits in the wake_interstitial_count_key preference and loads an ad when
     * the count is 0. Nothing happens when ads are excluded, the user is premium, the after_record
     * rate is 0 or the alarm is ringing.
     */
    private void setInterstitialAd() {
        if (mDefaultPreferences.getBoolean("ad_exclude_key", false) || CommonUtil.isBillingPremium(getActivity())) {
            return;
        }

        int rate = 0;

        if (CommonUtil.getAdRate(getActivity()).interstitial.after_record == 0) {
            return;
        }

        if (CommonUtil.isServiceRunning(getActivity(), AlarmKlaxon.class)) {
            return;
        }

        // rate is 0 here, so a missing preference starts the counter at 0 and the first eligible
        // visit loads an ad.
        int currentCount = mDefaultPreferences.getInt("wake_interstitial_count_key", rate);

        if (currentCount == 0) {
            loadPublisherInterstitialAd();
        }

        // The count wraps back to 0 on reaching after_record; with after_record = 3 it runs 0
        // (load) → 1 → 2 → 0, so every third eligible visit loads an ad.
        currentCount = currentCount + 1;
        if (currentCount >= CommonUtil.getAdRate(getActivity()).interstitial.after_record) {
            currentCount = 0;
        }

        // commit writes the counter synchronously, before the method returns.
        mDefaultPreferences.edit().putInt("wake_interstitial_count_key", currentCount).commit();
    }

    /**
     * Shows the arrows that lead somewhere and shows the sleep-analysis button only on the last
     * page; a single record shows no arrows and does show the button.
     */
    private void setDateArrow(int position) {
        if (allTrackingIdList == null || allTrackingIdList.size() < 1) {
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            // Positions past the end are clamped to the last index.
            if (position >= allTrackingIdList.size()) {
                position = allTrackingIdList.size() - 1;
            }
            // At index 0 there is no previous page; whether a next page exists depends on the list
            // holding more than one record.
            if (position == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                if (allTrackingIdList.size() > 1) {
                    nextButton.setVisibility(View.VISIBLE);
                    // View.findViewById returns the view itself when its own ID matches, so this
                    // targets btnSleepAnalysis directly.
                    btnSleepAnalysis.findViewById(R.id.btnSleepAnalysis).setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                    btnSleepAnalysis.findViewById(R.id.btnSleepAnalysis).setVisibility(View.VISIBLE);
                }
            } else if (position >= allTrackingIdList.size() - 1) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                btnSleepAnalysis.findViewById(R.id.btnSleepAnalysis).setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                btnSleepAnalysis.findViewById(R.id.btnSleepAnalysis).setVisibility(View.GONE);
            }
        }
    }

    public void delete(TrackingData trackingData) {
    }

    /**
     * Asks for confirmation, then deletes the record on screen, rebuilds the list around it,
     * resets the filter and triggers a sync.
     */
    public void deleteReport() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.dialog_tracking_data_delete_title))
                .setMessage(R.string.dialog_tracking_data_delete_msg)
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] tmpPos = new int[1];
                        synchronized (SleepDataDatabase.lock_obj) {
                            SleepDataDatabase db = new SleepDataDatabase(getActivity());
                            // Reads the ID at currentPosition, so the list must still hold at
                            // least currentPosition + 1 entries when OK is pressed.
                            Integer trackingDataId = allTrackingIdList.get(currentPosition);
                            TrackingData trackingData = db.getTrackingData(trackingDataId);
                            // If the record is already gone, the list is reloaded around today
                            // instead.
                            if (trackingData == null) {
                                DateTime now = DateTime.now();
                                allTrackingIdList = db.getTrackingData(
                                        now.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0)
                                                .withMillisOfSecond(0).getMillis(), tmpPos);
                                currentPosition = tmpPos[0];
                            } else {
                                // The deleted record is then used as the anchor, so the list is
                                // rebuilt with the position where that record stood.
                                db.deleteTrackingData(trackingDataId.intValue());

                                allTrackingIdList = db.getTrackingDataNext(trackingData, tmpPos);
                                currentPosition = tmpPos[0];
                                ReportTopFragment reportTopFragment = (ReportTopFragment) getFragmentManager().findFragmentByTag(ReportTopFragment.class.getName());
                                if (reportTopFragment != null) {
                                    reportTopFragment.reloadDeleteId(trackingData.getId());
                                }
                                CommonUtil.setTrackingEventLog(getContext(), new Integer(trackingDataId), 2001);
                            }
                            db.close();
                        }
                        // The position is clamped to the last index, and a fresh adapter replaces
                        // the old one so no page for the deleted ID survives.
                        if (allTrackingIdList.size() > 0) {
                            if (currentPosition >= allTrackingIdList.size() - 1) {
                                currentPosition = allTrackingIdList.size() - 1;
                            }
                            mAdapter = new CustomPagerAdapter(getChildFragmentManager());
                            viewPager.setAdapter(mAdapter);
                            viewPager.setCurrentItem(currentPosition, false);
                            setDateArrow(currentPosition);
                            setHeaderDate(currentPosition);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            contentsView.setVisibility(View.GONE);

                            mAdapter = new CustomPagerAdapter(getChildFragmentManager());
                            viewPager.setAdapter(mAdapter);
                        }
                        // Sync and the indicator refresh run whether or not any records remain.
                        CommonUtil.startSync(getActivity());

                        updateSleepAnalysisButton();

                        // 現在のカレンダーの更新
                        isSleepMemoFiltering = false;
                        // ボタンを非フィルター状態に変更
                        if (null != btnMemo) {
                            btnMemo.setImageResource(R.drawable.filter_off);
                        }
                        // The rebuilt list above is unfiltered, so the filter flag and icon are
                        // reset to match before the date list reloads.
                        sleepMemoSharedViewModel.loadReportDateList(requireContext(), isSleepMemoFiltering, sleepMemoSharedViewModel.getFilterMemoId());
                    }
                }).setNegativeButton(R.string.label_cancel, null).create().show();
    }

    /**
     * Tells the parent ReportTopFragment about the record on screen by passing its ID to
     * reloadDeleteId; returns early when the list is empty or the record no longer exists.
     */
    public void reloadCalender() {
        synchronized (SleepDataDatabase.lock_obj) {
            if (allTrackingIdList.isEmpty()) {
                return;
            }
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            TrackingData trackingData = db.getTrackingData(allTrackingIdList.get(currentPosition));
            db.close();
            if (trackingData == null) {
                return;
            }
            ReportTopFragment reportTopFragment = (ReportTopFragment) getFragmentManager().findFragmentByTag(ReportTopFragment.class.getName());
            if (reportTopFragment != null) {
                reportTopFragment.reloadDeleteId(trackingData.getId());
            }
        }
    }

    /**
     * Rebuilds the list around the record on screen, filtered by memo when filtering is on, then
     * replaces the adapter and refreshes the header and arrows.
     */
    public void reload() {

        int[] tmpPos = new int[1];
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            TrackingData trackingData = null;
            // A position past the end leaves trackingData null, which selects the fallback below.
            if (allTrackingIdList.size() > currentPosition) {
                trackingData = db.getTrackingData(allTrackingIdList.get(currentPosition));
            }

            // フィルタ状態の場合
            if (isSleepMemoFiltering && sleepMemoSharedViewModel.getFilterMemoId() != null) {
                // Filtered path: for a memo list [12, 30, 45], a current record 30 gives position
                // 1, while a current record 17 is not found and gives position 2, the last entry.
                allTrackingIdList = db.getTrackingDataIdListBySleepMemo(sleepMemoSharedViewModel.getFilterMemoId());

                if (trackingData == null) {
                    currentPosition = allTrackingIdList.size() - 1;
                } else {
                    int i = allTrackingIdList.indexOf(trackingData.getId());
                    //見つからない場合最後に倒す
                    currentPosition = i == -1 ? (allTrackingIdList.size() - 1) : i;
                }
            } else {

                // Unfiltered path: with no current record the list is anchored at today's
                // midnight; otherwise it is rebuilt around the current record.
                if (trackingData == null) {
                    DateTime now = DateTime.now();
                    allTrackingIdList = db.getTrackingData(
                            now.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
                                    .getMillis(), tmpPos);
                    currentPosition = tmpPos[0];
                } else {
                    allTrackingIdList = db.getTrackingDataNext(trackingData, tmpPos);
                    currentPosition = tmpPos[0];
                }
            }
            db.close();
        }


        // A new adapter is set instead of notifying the old one, so every page is rebuilt for the
        // new list.
        if (allTrackingIdList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            contentsView.setVisibility(View.VISIBLE);
            if (currentPosition >= allTrackingIdList.size() - 1) {
                currentPosition = allTrackingIdList.size() - 1;
            }
            mAdapter = new CustomPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(mAdapter);
            viewPager.setCurrentItem(currentPosition, false);
            setDateArrow(currentPosition);
            setHeaderDate(currentPosition);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            contentsView.setVisibility(View.GONE);
            mAdapter = new CustomPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(mAdapter);
        }

        sleepMemoSharedViewModel.loadReportDateList(requireContext(), isSleepMemoFiltering, sleepMemoSharedViewModel.getFilterMemoId());
    }

    /**
     * Shows the premium promotion dialog; showNow adds it at once rather than queueing the
     * transaction.
     */
    private void showNoBillingDialog() {
        if (CommonUtil.isBillingPremium(requireContext())) {
            return;
        }
        DialogUtil.LockPremiumPromotionFragment dialog = new DialogUtil.LockPremiumPromotionFragment();
        dialog.showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Destroys every page fragment and detaches the adapter; mAdapter becomes null, which the
     * page-selection runnable checks before use.
     */
    public void destroyAllItems() {

        if (mAdapter != null) {
            // See destroyAllItem: every position is instantiated, then destroyed.
            mAdapter.destroyAllItem(viewPager);
            viewPager.setAdapter(null);
            mAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the ImageView's reference to the shared cached background bitmap.
        if (this.getView() != null && this.getView().findViewById(R.id.imageView7) != null) {
            ImageView mImg = (ImageView) getView().findViewById(R.id.imageView7);
            mImg.setImageDrawable(null);
        }

        if (viewPager != null) {
            // Removes both listeners added in onCreateView so the pager no longer calls into this
            // fragment.
            viewPager.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
            viewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // unregisterReceiver throws when a receiver was never registered, as happens after an
        // empty onCreateView; the catch absorbs that.
        try {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.unregisterReceiver(sleepDebtUpdateReceiver);
                activity.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            // 特に処理なし
        }
    }

    /**
     * Builds one ReportRecordTopFragment per tracking ID in allTrackingIdList; a page's state is
     * dropped when it leaves the pager's retained range.
     */
    private class CustomPagerAdapter extends FragmentStatePagerAdapter {
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment adapter = new ReportRecordTopFragment();
            // With an empty or null list, the page gets no arguments.
            if (allTrackingIdList != null && allTrackingIdList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(ReportReocrdFragment.TRACKINGDATA_ID_KEY, allTrackingIdList.get(position));
                // Only the page at currentPosition receives moveType, and only once, because the
                // field is reset right after.
                if (currentPosition == position && moveType != -1) {
                    bundle.putInt(ReportReocrdFragment.MOVE_TYPE_KEY, moveType);
                    moveType = -1;
                }
                adapter.setArguments(bundle);
            }

            return adapter;
        }

        @Override
        public int getCount() {
            if (allTrackingIdList == null) {
                return 0;
            }
            return allTrackingIdList.size();
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged recreate all pages; this is needed
         * because the same position can hold a different ID after a rebuild.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * instantiateItem returns the held fragment for each position, creating one if none
         * exists, and then each is destroyed.
         */
        public void destroyAllItem(ViewPager pager) {
            int c = getCount();
            for (int i = 0; i < c; i++) {
                // A failure on one position is swallowed so that the remaining positions are still
                // destroyed.
                try {
                    Object f = instantiateItem(pager, i);
                    if (f != null) {
                        destroyItem(pager, i, f);
                    }
                } catch (Exception e) {
                    // スルーします
                }

            }
        }
    }

    /**
     * Attached only after the first pre-draw; keeps currentPosition in step with swipes and arrow
     * taps, then refreshes the arrows and header.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            currentPosition = position;

            setDateArrow(position);
            setHeaderDate(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Computes the sleep debt off the main thread, then shows it with a colour-coded Lottie
     * animation on the main thread.
     */
    public void updateSleepAnalysisButton() {
        Handler sleepDebtHandler = new Handler(Looper.getMainLooper());
        // A new single-thread executor is made on each call; shutdown right after execute lets its
        // thread end once the task has finished.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // The value is capped at 999 for display; -1 survives the cap, so 999 → 999, 1200 →
            // 999 and -1 → -1.
            int sleepDebt = Math.min(SleepAnalysisUtil.getSleepDebt(context), 999);
            sleepDebtHandler.post(() -> {
                // The view may be gone or hidden by the time this runs, and in that case the
                // result is dropped.
                if (getView() == null || !isVisible() || isRemoving()) {
                    return;
                }
                TextView tvSleepDebt = getView().findViewById(R.id.tvSleepDebt);
                LottieAnimationView lottieAnimationView = getView().findViewById(R.id.lottie);
                if (tvSleepDebt != null && lottieAnimationView != null) {
                    // -1 is shown as "??" with the white animation.
                    if (sleepDebt == -1) {
                        tvSleepDebt.setText("??");
                        lottieAnimationView.setAnimation(R.raw.log_white);
                    } else {
                        tvSleepDebt.setText(String.valueOf(sleepDebt));
                        // Thresholds: below 60 green, below 150 yellow, below 300 orange, anything
                        // else red; 120 shows yellow.
                        if (sleepDebt < 60) {
                            lottieAnimationView.setAnimation(R.raw.log_green);
                        } else if (sleepDebt < 150) {
                            lottieAnimationView.setAnimation(R.raw.log_yellow);
                        } else if (sleepDebt < 300) {
                            lottieAnimationView.setAnimation(R.raw.log_orange);
                        } else {
                            lottieAnimationView.setAnimation(R.raw.log_red);
                        }
                    }
                    lottieAnimationView.playAnimation();
                }
            });
        });
        executor.shutdown();
    }
}
