/*
 * Builds the monthly sleep-rating report screen for the month chosen in the host
 * ReportMonthlyActivity. It averages six rating categories per day and over the month, draws the
 * current month's averages on a radar chart, and pages through per-category differences against
 * the previous month. onCreateView takes the month's records from the activity and calls setView.
 * setView loads earlier history from SleepDataDatabase under its shared lock, appends each month's
 * records to that history and runs getTotalRateList for both months. getTotalRateList walks the
 * days with a forward cursor, rating each record through CommonUtil.calcSleepRate with one state
 * array carried across calls, and ComparePagerAdapter shows one page per category difference.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.lib.pageindicator.CirclePageIndicator;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;

/**
 * Must be hosted by a ReportMonthlyActivity, since onCreateView and setView cast getActivity() to
 * it.
 */
public class ReportMonthlySleepRatingFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; setView finds the chart container, pager and indicator
     * inside it.
     */
    private View mView;

    private List<TrackingData> mTrackingDataList;

    private List<TrackingData> mAllTrackingDataList;

    /** 現在表示している月のトラッキングデータが始まる配列インデックス */
    private int curr_index;

    /** 睡眠の各評価値 */
    private List<String> mSleepRatelabel;

    /** Pager */
    private ViewPager mViewPager;

    private long dateTimeMill;

    /**
     * Current month's records from the host activity; setView reads its first record's end date as
     * the history cut-off, so a non-null list must hold at least one record.
     */
    private List<TrackingData> mCurrTrackingDataList;

    /** Density */
    private float density;

    /** Pagerアダプタ */
    private ComparePagerAdapter pager;

    /**
     * Read once in onCreate and passed unchanged to every calcSleepRate call.
     */
    private int mIdealSleepTime;

    /**
     * Loads settings once per fragment instance: the target sleep time is parsed as an int from a
     * string preference with default "420", so a stored value that is not an integer makes this
     * throw NumberFormatException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 目標睡眠時間 */
        mIdealSleepTime = Integer.parseInt(
                getActivity().getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE)
                        .getString(getString(R.string.setting_common_alarm_ideal_sleep_time_key), "420"));

        // Needs at least six entries, because ComparePagerAdapter reads indices 0 to 5.
        mSleepRatelabel = Arrays.asList(getResources().getStringArray(R.array.rate_set));

        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker gets its context before the screen view is sent to Google Analytics, on
        // every start of the fragment.
        EasyTracker.getInstance().setContext(getActivity());
        EasyTracker.getTracker().sendView("睡眠評価（月次レポート）");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.report_monthly_total_rating, container, false);

        // A null list leaves the inflated layout without chart or pager.
        mCurrTrackingDataList = ((ReportMonthlyActivity) getActivity()).getTrackingDataList();
        if (mCurrTrackingDataList != null) {
            // 表示情報作成
            setView();
        }

        return mView;
    }

    /**
     * 前月との比較を設定、レーダーチャート作成表示
     */
    private void setView() {

        // View
        View view = mView;

        // 該当月のカレンダー
        Calendar mCurrentDate = ((ReportMonthlyActivity) getActivity()).getCurrentDate();

        // 該当月より前のデータを取得（該当月のデータはこの後ろに追加する）
        List<TrackingData> currAllTrackingDataList;
        //マルチスレッドで同時に呼ばれないように排他制御
        synchronized(SleepDataDatabase.lock_obj){
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            // History up to the end date of the month's first record, read while holding
            // SleepDataDatabase.lock_obj so no other holder of that lock uses the database at the
            // same time; the month itself is appended further down.
            currAllTrackingDataList = db.getAvailableTrackingDataListUntil(mCurrTrackingDataList.get(0).getEndDate());
            db.close();
        }
        // 前月
        Calendar prevCol = (Calendar) mCurrentDate.clone();
        // Cloning keeps mCurrentDate unchanged; Calendar.add clamps the day, so March 31 becomes
        // the last day of February.
        prevCol.add(Calendar.MONTH, -1);

        // The previous month's records must also be non-empty, since the next block reads its
        // first element.
        List<TrackingData> prevTrackingDataList = ReportMonthlyActivity.getDateMargeTrackingList(SleepDataDatabase.getSTrackingDataList(getActivity(), prevCol), prevCol);
        List<TrackingData> prevAllTrackingDataList;
        //マルチスレッドで同時に呼ばれないように排他制御
        synchronized(SleepDataDatabase.lock_obj){
            SleepDataDatabase db = new SleepDataDatabase(getActivity());
            prevAllTrackingDataList = db.getAvailableTrackingDataListUntil(prevTrackingDataList.get(0).getEndDate());
            db.close();
        }

        // The list size before appending is the index of the month's first record in the combined
        // list; getTotalRateList adds its cursor to it for calcSleepRate, so with 40 earlier
        // records the month's third record sits at index 42.
        int prevCurrIndex = prevAllTrackingDataList.size();
        prevAllTrackingDataList.addAll(prevTrackingDataList);

        int currIndex = currAllTrackingDataList.size();
        currAllTrackingDataList.addAll(mCurrTrackingDataList);

        // One slot per day of the month, filled by getTotalRateList with a daily score or -1.
        int[] month_sleep_rate_array = new int[mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH)];
        List<Float> currTotalRateList = getTotalRateList(currIndex, mCurrentDate, mCurrTrackingDataList, currAllTrackingDataList, month_sleep_rate_array);

        month_sleep_rate_array = new int[prevCol.getActualMaximum(Calendar.DAY_OF_MONTH)];
        List<Float> prevTotalRateList = getTotalRateList(prevCurrIndex, prevCol, prevTrackingDataList, prevAllTrackingDataList, month_sleep_rate_array);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.weight = 1;

        // Reorders the six category averages as indices 3, 4, 2, 5, 1, 0, the same order
        // ComparePagerAdapter uses for its labels; both orders must change together.
        float[] curTotalRateArray = new float[6];
        curTotalRateArray[0] = currTotalRateList.get(3);
        curTotalRateArray[1] = currTotalRateList.get(4);
        curTotalRateArray[2] = currTotalRateList.get(2);
        curTotalRateArray[3] = currTotalRateList.get(5);
        curTotalRateArray[4] = currTotalRateList.get(1);
        curTotalRateArray[5] = currTotalRateList.get(0);

        float[] prevTotalRateArray = new float[6];
        prevTotalRateArray[0] = prevTotalRateList.get(3);
        prevTotalRateArray[1] = prevTotalRateList.get(4);
        prevTotalRateArray[2] = prevTotalRateList.get(2);
        prevTotalRateArray[3] = prevTotalRateList.get(5);
        prevTotalRateArray[4] = prevTotalRateList.get(1);
        prevTotalRateArray[5] = prevTotalRateList.get(0);

        List<Float> compareRateList = new ArrayList<Float>();
        for (int i = 0; i < curTotalRateArray.length; i++) {
            // -1 marks a category with no rated day; if either month lacks it the entry is null,
            // which the adapter shows as the no-data label.
            if (curTotalRateArray[i] != -1 && prevTotalRateArray[i] != -1) {
                // Both values are rounded half up to one decimal before subtracting, so the
                // difference matches the rounded figures: 3.46 and 3.14 become 3.5 - 3.1, about
                // 0.4 as a float.
                float point1 = new BigDecimal(curTotalRateArray[i]).setScale( 1, BigDecimal.ROUND_HALF_UP).floatValue();
                float point2 = new BigDecimal(prevTotalRateArray[i]).setScale( 1, BigDecimal.ROUND_HALF_UP).floatValue();
                float point =  point1 -point2;
                compareRateList.add(point);

                if (point != 0 ) {
                    if(point > 0) {
                    } else {
                    }
                }

            } else {
                // データないもの
                compareRateList.add(null);
            }
        }

        // グラフ表示

        ViewGroup radarChartViweLayout = (ViewGroup) view.findViewById(R.id.radarChartViweLayout);
        // The chart is added as the container's first child and receives the current month's
        // averages in their original category order, not the reordered array.
        RadarChartViwe radarChart = new RadarChartViwe(getActivity());
        radarChartViweLayout.addView(radarChart, 0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        radarChart.setLayoutParams(lp);

        radarChart.setChartBitmap(currTotalRateList, mSleepRatelabel, 5, true);

        //ビューページャー
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // Create our Adapter
        pager = new ComparePagerAdapter(getActivity(), compareRateList);
        // One page per entry of compareRateList, six in all.
        mViewPager.setAdapter(pager);

        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        mViewPager.setCurrentItem(curr_index, false);
    }

    /**
     * Returns six per-category monthly averages, or -1 for a category with no rated day, and fills
     * month_sleep_rate_array with a score per day. curr_index is where trackingDataList starts
     * inside allTrackingDataList. tracking_cnt is a cursor that only moves forward, so records
     * must be ordered by end date; several records ending on one day are merged into that day.
     */
    private List<Float> getTotalRateList(int curr_index, Calendar currentDate, List<TrackingData> trackingDataList, List<TrackingData> allTrackingDataList, int[] month_sleep_rate_array) {
        // 月の最大日数を取得
        int maxDate = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        float[] rate_array = new float[6];
        int[] rate_array_count = new int[rate_array.length];

        Calendar loop_end_tracking_cal = Calendar.getInstance();
        Calendar nextTdEndDate = Calendar.getInstance();
        // State array shared by every calcSleepRate call for this month, in record order, with
        // element 0 starting at -1; records that are not used for ratings are still passed through
        // calcSleepRate with the result discarded.
        long[] start_end_sleep_time = new long[5];
        start_end_sleep_time[0] = -1;
        int tracking_cnt = 0;

        // 最後の有効なactive日を求める
        int last_active_day = 0;
        // Day of month of the last valid, active record, scanning backwards and stopping at index
        // 1; it stays 0 when none qualifies, so every unmatched day then gets -1.
        for (int i = trackingDataList.size() - 1 ; i > 0 ; i--) {
            TrackingData tracking_data = trackingDataList.get(i);
            loop_end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());
            if (tracking_data.getId() != -1 && tracking_data.getStartDate() != 0 && tracking_data.isActive()) {
                last_active_day = loop_end_tracking_cal.get(Calendar.DATE);
                break;
            }
        }

        // 日ループ
        for (int i = 0; i < maxDate ; i++) {
            // Once the records run out, every remaining day is -1.
            if (trackingDataList.size() <= tracking_cnt) {
                month_sleep_rate_array[i] = -1;
            }
            else {
                TrackingData tracking_data = trackingDataList.get(tracking_cnt);
                loop_end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());
                // trackingdataの属する日とループで使う日と、trackingdataが無効ではないかを比較
                if (loop_end_tracking_cal.get(Calendar.DATE) == i + 1 && tracking_data.getId() != -1 && tracking_data.getStartDate() != 0) {
                    // 該当日のデータの評価値を算出
                    List<Integer> total_avg_rate_list = CommonUtil.calcSleepRate(allTrackingDataList, tracking_data, curr_index + tracking_cnt, mIdealSleepTime, start_end_sleep_time);
                    // 日ごとの評価値の合計と件数
                    int[] one_day_rate_array = new int[6];
                    // Per-category sums and counts for this one day; -1 ratings are skipped and
                    // inactive records add nothing.
                    int[] one_day_rate_array_count = new int[rate_array.length];

                    // 同じ日に複数のデータがある場合は合算する
                    if (tracking_data.isActive()) {
                        for (int idx = 0 ; idx < total_avg_rate_list.size() ; idx++) {
                            int rate = total_avg_rate_list.get(idx);
                            if (rate != -1) {
                                one_day_rate_array[idx] += rate;
                                one_day_rate_array_count[idx]++;
                            }
                        }
                    }
                    // Consumes the following records whose end date falls on the same day of
                    // month; each is still rated, but only active ones add to the day.
                    tracking_cnt++;
                    int j;
                    for (j = tracking_cnt; j < trackingDataList.size(); j++) {
                        TrackingData nextTd = trackingDataList.get(j);
                        nextTdEndDate.setTimeInMillis(nextTd.getEndDate());
                        if (loop_end_tracking_cal.get(Calendar.DATE) != nextTdEndDate.get(Calendar.DATE)) {
                            break;
                        }
                        total_avg_rate_list = CommonUtil.calcSleepRate(allTrackingDataList, nextTd, curr_index + j, mIdealSleepTime, start_end_sleep_time);
                        if (nextTd.isActive()) {
                            for (int idx = 0; idx < total_avg_rate_list.size(); idx++) {
                                int rate = total_avg_rate_list.get(idx);
                                if (rate != -1) {
                                    one_day_rate_array[idx] += rate;
                                    one_day_rate_array_count[idx]++;
                                }
                            }
                            tracking_cnt++;
                        }
                        else {
                            tracking_cnt++;
                        }
                    }

                    // 日別のレポート全体の平均
                    int count = 0;
                    // Each category's daily average joins the month's running sums, and count
                    // records how many categories had data today.
                    for (int idx = 0 ; idx < one_day_rate_array.length ; idx++) {
                        if (one_day_rate_array_count[idx] != 0) {
                            float rate = ((float) one_day_rate_array[idx] / one_day_rate_array_count[idx]);
                            count++;
                            rate_array[idx] += rate;
                            rate_array_count[idx]++;
                        }
                    }

                    // The day score sums the running per-category averages so far, not only
                    // today's, then scales by 100/30 and rounds: running averages of 4, 4, 3, 5, 5
                    // and 3 sum to 24, giving round(2400/30) = 80.
                    if (count != 0) {
                        // 日ごとの評価の平均
                        float one_day_avg = 0;
                        for (int idx = 0; idx < rate_array.length; idx++) {
                            float r = rate_array[idx];
                            if (rate_array_count[idx] != 0) {
                                r = r / rate_array_count[idx];
                                one_day_avg += r;
                            }
                        }
                        // 6つの評価の平均を出す（＝％）
                        month_sleep_rate_array[i] = Math.round((one_day_avg * 100) / 30.0F);
                    }
                    else {
                        // No category was rated, so the day repeats the previous day's score, or 0
                        // on the first day.
                        month_sleep_rate_array[i] = i == 0 ? 0 : month_sleep_rate_array[i - 1];
                    }
                }
                else {
                    // Days after the last active day get -1; earlier days without a matching
                    // record carry the previous score forward, or 0 on the first day.
                    if (last_active_day < i + 1) {
                        month_sleep_rate_array[i] = -1;
                    }
                    else {
                        month_sleep_rate_array[i] = i == 0 ? 0 : month_sleep_rate_array[i - 1];
                    }

                    // 対象がNGデータの場合は空振らないようにインクリメント
                    if (loop_end_tracking_cal.get(Calendar.DATE) == i + 1 ) {
                        // The record ends today but is invalid: it is rated with its result
                        // discarded, then the cursor passes it.
                        CommonUtil.calcSleepRate(allTrackingDataList, tracking_data, curr_index + tracking_cnt, mIdealSleepTime, start_end_sleep_time);
                        tracking_cnt++;
                        // The same day is examined again with the next record, which may end on
                        // this day as well.
                        if (tracking_cnt < trackingDataList.size()) {
                            i--;
                        }
                    }
                }
            }
        }

        // Monthly result per category is the mean of its daily averages, or -1f when no day had
        // data; daily averages 4 and 3.5 give 3.75.
        List<Float> total_rate_list = new ArrayList<Float>();
        for (int i = 0; i < rate_array.length; i++) {
            float r = rate_array[i];
            if (rate_array_count[i] != 0) {
                total_rate_list.add(r / rate_array_count[i]);
            }
            else {
                total_rate_list.add(-1f);
            }
        }
        return total_rate_list;
    }

    /**
     * Pages the six category differences; labels follow the same 3, 4, 2, 5, 1, 0 order as
     * setView's arrays, so label i belongs to rateList element i.
     */
    class ComparePagerAdapter extends PagerAdapter {
        int[] mMsgArray;

        List<Float> mRateList;

        /** Context */
        private Context mContext;

        private LayoutInflater mInflater;

        private String[] rateLabelArrays;

        public ComparePagerAdapter(Context context, List<Float> rateList) {
            mContext = context;
            mRateList = rateList;

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 評価ラベル
            rateLabelArrays = new String[] {
                    mSleepRatelabel.get(3),
                    mSleepRatelabel.get(4),
                    mSleepRatelabel.get(2),
                    mSleepRatelabel.get(5),
                    mSleepRatelabel.get(1),
                    mSleepRatelabel.get(0)
            };
        }

        @Override
        public int getCount() {
            return mRateList.size();
        }

        /**
         * Each page's key object is its own root view, as returned by instantiateItem.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // すべて再描画
            return POSITION_NONE;
        }

        /**
         * Builds one page per category: null shows the no-data label with no icon, 0 shows "Draw"
         * with the same-rate icon, and any other value shows its absolute value with one decimal
         * and an up or down suffix, so -0.4 reads "0.4 down".
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflation
            View view = mInflater.inflate(R.layout.report_monthly_total_rating_compare_item, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.compareIcon);
            TextView textView = (TextView) view.findViewById(R.id.titleLabel);
            TextView vlaueTextView = (TextView) view.findViewById(R.id.value);

            textView.setText(rateLabelArrays[position]);

            if (mRateList.get(position) == null) {
                // Span size is in pixels, 12 scaled by screen density; the color list defines only
                // the not-pressed state, in semi-transparent white.
                TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan("sans-serif",
                        Typeface.BOLD, (int) (12 * density),
                        new ColorStateList(new int[][] {{-android.R.attr.state_pressed}}, new int[] {Color.parseColor("#80ffffff")}),
                        null);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                int start = sb.length();
                sb.append(getString(R.string.report_monthly_slepp_rate_nodata_label));
                sb.setSpan(cyanTextAppearanceSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                vlaueTextView.setText(sb);
                imageView.setImageDrawable(null);
            } else {
                float point = mRateList.get(position);
                if (point == 0.0F) {
                    vlaueTextView.setText("Draw");
                    imageView.setImageResource(R.drawable.rate_same);
                } else {

                    TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan("sans-serif",
                            Typeface.BOLD, (int) (14 * density),
                            new ColorStateList(new int[][] {{-android.R.attr.state_pressed}}, new int[] {Color.parseColor("#ffffff")}),
                            null);

                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    String stats = null;
                    if (point > 0) {
                        stats = " up";
                        imageView.setImageResource(R.drawable.rate_up);
                    } else {
                        stats = " down";
                        // 差分は絶対値で表示する
                        point = -point;
                        imageView.setImageResource(R.drawable.rate_down);
                    }

                    // String.format uses the default locale, so the decimal separator follows the
                    // device setting.
                    sb.append(String.format("%.1f", point));
                    int start = sb.length();
                    sb.append(stats);
                    sb.setSpan(cyanTextAppearanceSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    vlaueTextView.setText(sb);
                }
            }

            // Add the newly created View to the ViewPager
            container.addView(view);
            return view;
        }

        /**
         * Casts the container to ViewPager, so the adapter only works when attached to a
         * ViewPager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the View
            ((ViewPager) container).removeView((View) object);
        }
    }

}
