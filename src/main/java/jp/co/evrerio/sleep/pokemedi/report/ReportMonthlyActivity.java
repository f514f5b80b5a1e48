/*
 * Shows one month of sleep-tracking reports on four pages in a swipeable pager, kept in step with
 * a row of tabs, and lets the user move between months with previous and next arrows or a
 * month-picker dialog. The shown month lives in mCurrentDate. It survives rotation through the
 * retained non-configuration instance and saved state, and it is returned to the caller as the
 * "date" extra on exit. Every month change goes through setReportTop, which clears the list,
 * refreshes the header and restarts loader 1. The loader builds a per-day list and then tells the
 * adapter to rebuild its pages. The fourth page can be captured as a JPEG and shared to Twitter,
 * Facebook or LINE. On the last day of a month, leaving the screen may first show a sharing
 * prompt, at most once per day.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.growthhack.FaceBookShare2;
import jp.co.evrerio.sleep.pokemedi.growthhack.TweetActivity;
import jp.co.evrerio.sleep.pokemedi.top.ProgressDialogFragment;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.pokemedi.util.CustomViewPager;
import jp.co.evrerio.sleep.util.ToastUtil;

import net.simonvt.datepicker.DatePicker;

/**
 * Acts as the tab host's change listener, to move the pager, and as the pager's swipe controller,
 * answering isSwipe for touches on specific inner views.
 */
public class ReportMonthlyActivity extends ReportBaseActivity implements TabHost.OnTabChangeListener,
        CustomViewPager.ISwipeController {

    private TabHost tabHost;

    /**
     * Holds only the "date" long. In the shown code it is passed as arguments only to the fragment
     * that initFragment creates.
     */
    private Bundle mBundle;

    /**
     * Four fixed pages. Their positions 0 to 3 match the indexes of tab_string and the tab order.
     */
    private MonthlyTabFragmentPagerAdapter pager;

    private CustomViewPager mViewPager;

    private View mPrevMonth;

    private View mNextMonth;

    private TextView mSelectMonth;

    /**
     * Dialog id shared by showDialog, removeDialog and onCreateDialog for the month picker.
     */
    private static final int DIALOG_SELECT_MONTH = 0;

    /**
     * Tag of the current tab. It is written by onTabChanged, onRestoreInstanceState and
     * initFragment.
     */
    private String tag;

    // "自己評価" "睡眠時間" "就床・起床時間" 睡眠評価
    private String[] tab_string = {ReportMonthlySelfRateFragment.class.getName(),
            ReportMonthlySleepTimeFragment.class.getName(),
            ReportMonthlyBedTimeWakeUpTimeFragment.class.getName(),
            ReportMonthlySleepRatingFragment.class.getName()};

    /**
     * Titles loaded from resources. Their count decides how many tabs setTab adds, and title i is
     * paired with tab_string[i].
     */
    private String[] tab_title_arrays;

    /**
     * Id of the one frame that every tab spec uses as its content, and the container initFragment
     * looks in.
     */
    private int tab_id = R.id.tab1;

    /**
     * The month being shown. Prev, next and the picker change this one instance in place, and
     * loaders receive the same reference.
     */
    private Calendar mCurrentDate;

    /**
     * Null while a load for the current month is pending. Once loaded it holds one or more entries
     * per day of the month.
     */
    private List<TrackingData> mTrackingDataList;

    /**
     * Visible only while page 3 is selected, because getSnsImagePath captures that page.
     */
    private ImageButton mShareButton;

    public ReportMonthlyActivity() {
    }

    /**
     * Resolves the month in priority order: retained value from a configuration change, then saved
     * state, then the intent's "date" extra, then the current time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_monthly_tab);
        long mDate;

        // Filled from onRetainCustomNonConfigurationInstance when the activity is recreated after
        // a configuration change.
        Long dateTime = (Long)getLastCustomNonConfigurationInstance();
        if (dateTime == null) {
            if (savedInstanceState == null) {
                mDate = getIntent().getLongExtra("date", System.currentTimeMillis());
            } else {
                mDate = savedInstanceState.getLong("date");
            }
        } else {
            mDate = dateTime;
        }

        mBundle = new Bundle();
        mBundle.putLong("date", mDate);
        tab_title_arrays = getResources().getStringArray(R.array.report_monthly_tab_title_set);

        // Keeps the full timestamp, including the day and time. Only the month picker resets the
        // day to 1.
        mCurrentDate = Calendar.getInstance();
        mCurrentDate.setTimeInMillis(mDate);

        // Must run after tab_title_arrays is loaded, because its loop reads that array's length.
        setTab();
        tag = tab_string[0];

        mViewPager = (CustomViewPager)findViewById(R.id.pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Detaches the tab listener while selecting the tab, so onTabChanged does not call
                // back into the pager for the page that was just selected.
                tabHost.setOnTabChangedListener(null);
                tabHost.setCurrentTabByTag(tab_string[position]);
                tabHost.setOnTabChangedListener(ReportMonthlyActivity.this);

                // Position 3 is the sleep-rating page, the only page the share capture uses.
                if (position == 3) {
                    // シェアボタン表示
                    mShareButton.setVisibility(View.VISIBLE);
                } else {
                    // シェアボタン非表示
                    mShareButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Runs before any page can be selected, so mShareButton is set when onPageSelected first
        // uses it.
        setShareButton();

        setBackButton();

        // On this first call the fields are null, so each setter also looks up its view and
        // attaches its click listener. Later calls from setReportTop only refresh the text and
        // visibility.
        setSelectMothButton();

        setPrevMothButton();

        setNextMothButton();

        EasyTracker.getInstance().setContext(this);
        pager = new MonthlyTabFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pager);
        // Lets the custom pager ask isSwipe about each touch event.
        mViewPager.setSwipeController(this);

        // Non-cancelable progress dialog, shown until onLoadFinished dismisses it.
        final DialogFragment dialog = ProgressDialogFragment.showDialog(this);
        dialog.setCancelable(false);

        // If loader 1 already exists, as after a rotation, the LoaderManager reuses it and does
        // not call onCreateLoader. Its cached result is then redelivered to these callbacks.
        Loader<Long> loader = getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<Long>() {

            @Override
            public Loader<Long> onCreateLoader(int id, Bundle args) {
                // forceLoad is required because MonthlyDataLoader.onStartLoading only redelivers a
                // cached result and never starts a load itself.
                Loader<Long> loader = new MonthlyDataLoader(ReportMonthlyActivity.this, getCurrentDate());
                loader.forceLoad();
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Long> loader, Long result) {

                // Skips the copy when the lines after initLoader already took the list from a
                // reused loader that had finished. This avoids a second rebuild of the pages.
                if (mTrackingDataList == null) {
                    MonthlyDataLoader monthlyDataLoader = (MonthlyDataLoader)loader;
                    mTrackingDataList = monthlyDataLoader.getListData();
                    pager.notifyDataSetChanged();
                }

                ProgressDialogFragment.dismissDialog(ReportMonthlyActivity.this);
            }

            @Override
            public void onLoaderReset(Loader<Long> loader) {
            }

        });

        // For a freshly created loader this list is still null because the background load has not
        // finished. For a reused loader it is the list that was already loaded.
        MonthlyDataLoader monthlyDataLoader = (MonthlyDataLoader)loader;
        mTrackingDataList = monthlyDataLoader.getListData();

    }

    /**
     * Restores the tag from the tab host's restored selection, so the field matches the visible
     * tab.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tag = tabHost.getCurrentTabTag();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when there is no retained instance.
        outState.putLong("date", mCurrentDate.getTimeInMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * シェアボタンを設定する
     */
    private void setShareButton() {

        mShareButton = (ImageButton)findViewById(R.id.report_monthly_share_button);

        // The pressed state shows a fixed image. Every other enabled state shows the looping share
        // animation.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{
            android.R.attr.state_pressed
        }, getResources().getDrawable(R.drawable.share00_on));
        AnimationDrawable anime = (AnimationDrawable)getResources().getDrawable(R.drawable.anim_share_button);
        stateListDrawable.addState(new int[]{
            android.R.attr.state_enabled
        }, anime);
        mShareButton.setImageDrawable(stateListDrawable);
        // Starts the animation after the view is attached. getCurrent returns the animation only
        // while the button is not pressed, which the cast relies on.
        mShareButton.post(new Runnable() {
            @Override
            public void run() {
                StateListDrawable drawable = (StateListDrawable)mShareButton.getDrawable();
                AnimationDrawable anime = (AnimationDrawable)drawable.getCurrent();
                anime.start();
            }
        });
        // Starts hidden. onPageSelected shows the button when page 3 is selected.
        mShareButton.setVisibility(View.INVISIBLE);

        mShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the SNS chooser, whose items call getSnsImagePath on this activity.
                SelectSnsFragmentDialog dialog = new SelectSnsFragmentDialog();
                dialog.show(getSupportFragmentManager(), SelectSnsFragmentDialog.class.getName());
            }

        });
    }

    /**
     * バックボタン処理
     */
    private void setBackButton() {
        // Does the same as onBackPressed. If the month-end prompt is shown, the screen stays open.
        // Otherwise the current month goes back to the caller as RESULT_OK.
        View button = findViewById(R.id.back);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // SNS 月末ダイアログ表示
                if (showMonthEndDialog()) {
                    return;
                }

                Intent data = new Intent();
                data.putExtra("date", mCurrentDate.getTimeInMillis());
                setResult(Activity.RESULT_OK, data);

                finish();
            }
        });
    }

    /**
     * Reloads everything for the month now in mCurrentDate. Callers change mCurrentDate first and
     * then call this method.
     */
    private void setReportTop() {

        // Marks the data as pending, so getTrackingDataList returns null until the new month is
        // loaded.
        mTrackingDataList = null;

        // Refreshes the header label and the visibility of both arrows for the new month before
        // the data arrives.
        setSelectMothButton();
        setPrevMothButton();
        setNextMothButton();

        // Unlike initLoader, this discards any existing loader 1 and always calls onCreateLoader.
        // That is why the progress dialog is shown here.
        getSupportLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<Long>() {

            @Override
            public Loader<Long> onCreateLoader(int id, Bundle args) {

                final DialogFragment dialog = ProgressDialogFragment.showDialog(ReportMonthlyActivity.this);
                dialog.setCancelable(false);

                // Receives the same Calendar instance as the activity, so the loader reads
                // whatever month is set when it runs.
                Loader<Long> loader = new MonthlyDataLoader(ReportMonthlyActivity.this, getCurrentDate());
                loader.forceLoad();
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Long> loader, Long result) {

                MonthlyDataLoader monthlyDataLoader = (MonthlyDataLoader)loader;
                mTrackingDataList = monthlyDataLoader.getListData();
                // With POSITION_NONE in the adapter, this makes the pager re-add every page so
                // they are rebuilt for the new month.
                pager.notifyDataSetChanged();

                // Removes the finished loader, so the next restartLoader or initLoader starts from
                // a new loader.
                getSupportLoaderManager().destroyLoader(1);

                ProgressDialogFragment.dismissDialog(ReportMonthlyActivity.this);

            }

            @Override
            public void onLoaderReset(Loader<Long> loader) {

            }

        });
    }

    private void setSelectMothButton() {

        if (mSelectMonth == null) {
            mSelectMonth = (TextView)findViewById(R.id.report_monthly_date_text);
            mSelectMonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing first forces onCreateDialog to build a fresh dialog. A cached
                    // dialog would still show the month from its first opening.
                    removeDialog(DIALOG_SELECT_MONTH);
                    showDialog(DIALOG_SELECT_MONTH);
                }

            });
        }

        // Formatted with the ym_date_format resource pattern. This line runs on every refresh, not
        // only on first binding.
        mSelectMonth.setText(DateFormat.format(getString(R.string.ym_date_format), mCurrentDate));
    }

    private void setPrevMothButton() {

        // 先月ボタン作成
        if (mPrevMonth == null) {
            mPrevMonth = findViewById(R.id.report_monthly_prev);
            mPrevMonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Calendar keeps the date valid by clamping the day. For example, the 31st
                    // minus one month becomes the last day of the shorter month, 28, 29 or 30.
                    mCurrentDate.add(Calendar.MONTH, -1);
                    setReportTop();
                }
            });
        }

        // January 1970, the epoch month, is the lower limit. At that month the previous arrow is
        // hidden.
        if (mCurrentDate.get(Calendar.YEAR) == 1970 && mCurrentDate.get(Calendar.MONTH) == 0) {
            // 1970年1月は先月操作不可
            mPrevMonth.setVisibility(View.INVISIBLE);
        } else {
            mPrevMonth.setVisibility(View.VISIBLE);
        }
    }

    private void setNextMothButton() {

        // 来月ボタン作成
        if (mNextMonth == null) {
            mNextMonth = findViewById(R.id.report_monthly_next);
            mNextMonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // As with the previous arrow, setReportTop reloads the data and refreshes both
                    // arrows for the new month.
                    mCurrentDate.add(Calendar.MONTH, 1);
                    setReportTop();
                }
            });
        }

        Calendar cur_cal = Calendar.getInstance();
        cur_cal.setTimeInMillis(System.currentTimeMillis());
        // Compares year and month separately against now. Viewing the current month makes both
        // comparisons true, so the arrow is hidden. Viewing an earlier month of the same year
        // fails the month test, so the arrow shows.
        if (mCurrentDate.get(Calendar.YEAR) >= cur_cal.get(Calendar.YEAR)
                && mCurrentDate.get(Calendar.MONTH) >= cur_cal.get(Calendar.MONTH)) {
            // 未来は操作不可
            mNextMonth.setVisibility(View.INVISIBLE);
        } else {
            mNextMonth.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = super.onCreateDialog(id, args);
        if (id == DIALOG_SELECT_MONTH) {
            // Builds a format such as a four-digit year followed by the year label and a two-digit
            // month followed by the month label. The labels come from string resources.
            final String TIME_FORMAT = "%4d" + getString(R.string.label_year) + "%2d" + getString(R.string.label_month);

            View view = getLayoutInflater().inflate(R.layout.date_picker_dialog2, null);

            int year = mCurrentDate.get(Calendar.YEAR);
            int month = mCurrentDate.get(Calendar.MONTH);

            final TextView time = (TextView)view.findViewById(R.id.time);
            // Calendar.MONTH is zero-based, so month + 1 turns 0 into 1 for display.
            time.setText(String.format(TIME_FORMAT, year, month + 1));

            final DatePicker dPicker = (DatePicker)view.findViewById(R.id.datepicker);
            // 日にち選択非表示
            dPicker.findViewById(R.id.day).setVisibility(View.GONE);

            // Only the year and month matter here. The day is fixed at 1 because the day spinner
            // is hidden.
            dPicker.updateDate(year, month, 1);

            Calendar cur_cal = Calendar.getInstance();
            cur_cal.setTimeInMillis(System.currentTimeMillis());
            // Stops the picker from choosing months after the current moment.
            dPicker.setMaxDate(cur_cal.getTimeInMillis());

            // フォーカスを受けたらソフトキーボードを閉じる
            View dummy = view.findViewById(R.id.dummyFoucus);
            // The dummy view takes focus so the soft keyboard, which could open from the picker's
            // text fields, is hidden.
            dummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean flag) {
                    if (flag) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }

            });

            // 月選択ダイアログ
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_tracking_data_month_select_title))
                    .setView(view)
                    .setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets the year, month and day 1. The time-of-day fields keep their
                            // previous values.
                            mCurrentDate.set(dPicker.getYear(), dPicker.getMonth(), 1);
                            setReportTop();

                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
        return dialog;
    }

    /**
     * Returns null while a load is pending, so callers must handle null.
     */
    public List<TrackingData> getTrackingDataList() {
        return mTrackingDataList;
    }

    public void setTrackingDataList(List<TrackingData> list) {
        mTrackingDataList = list;
    }

    /**
     * Returns the live Calendar, not a copy. Changing it changes the month the activity and its
     * loaders use.
     */
    public Calendar getCurrentDate() {
        return mCurrentDate;
    }

    /**
     * Expands a month's records into a day-by-day list. Each day with no record gets a placeholder
     * with id -1 and that day as its end date. Each day with records gets all of them in input
     * order. The input must be sorted by end date within currCal's month, because it is consumed
     * strictly in order. For a 30-day month with records on day 3 and day 5, the result is 30
     * entries. With two records on day 3 instead, it is 31 entries.
     */
    public static List<TrackingData> getDateMargeTrackingList(List<TrackingData> trackingDataList, Calendar currCal) {

        // Length of the month, from 28 to 31. It sets how many days the loop covers.
        int maxDate = currCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int tracking_cnt = 0;
        List<TrackingData> dm_tracking_list = new ArrayList<TrackingData>();
        for (int i = 0; i < maxDate; i++) {
            TrackingData dummy_data = new TrackingData();
            dummy_data.setId(-1); // データの無い日のダミー
            // Clones the calendar so currCal stays unchanged. The placeholder keeps currCal's time
            // of day on the given day.
            Calendar dummy_cal = (Calendar)currCal.clone();
            dummy_cal.set(Calendar.DAY_OF_MONTH, i + 1);
            dummy_data.setEndDate(dummy_cal.getTimeInMillis());

            // Once every record has been used, all remaining days get placeholders.
            if (trackingDataList.size() <= tracking_cnt) {
                dm_tracking_list.add(dummy_data);
                continue;
            }

            TrackingData data = trackingDataList.get(tracking_cnt);
            Calendar end_tracking_cal = Calendar.getInstance();
            end_tracking_cal.setTimeInMillis(data.getEndDate());

            // A record is matched by day of month only. A record that is out of order never
            // matches again and holds back every record after it.
            if (end_tracking_cal.get(Calendar.DAY_OF_MONTH) == i + 1) {
                dm_tracking_list.add(data);
                tracking_cnt++;
            } else {
                dm_tracking_list.add(dummy_data);
                continue;
            }

            // Takes further records that end on the same day. tracking_cnt moves past them, so the
            // outer loop continues with the next unused record.
            for (int j = tracking_cnt; j < trackingDataList.size(); j++) {
                TrackingData same_day_data = trackingDataList.get(j);
                end_tracking_cal = Calendar.getInstance();
                end_tracking_cal.setTimeInMillis(same_day_data.getEndDate());
                if (end_tracking_cal.get(Calendar.DAY_OF_MONTH) == i + 1) {
                    dm_tracking_list.add(same_day_data);
                    tracking_cnt++;
                } else {
                    break;
                }
            }
        }

        return dm_tracking_list;
    }

    private void setTab() {

        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // Required before addTab when the TabHost is not owned by a TabActivity.
        tabHost.setup();

        int layout = R.layout.report_monthly_tab_item;
        for (int i = 0; i < tab_title_arrays.length; i++) {
            String title = tab_title_arrays[i];
            // Each tab's tag is a fragment class name from tab_string. onTabChanged and
            // onPageSelected use it to map between tabs and pager positions.
            tabHost.addTab(createTabSpec(tabHost, title, layout, tab_string[i]));
        }
        // Every tab shares this one frame as content. The visible pages come from the pager, and
        // the tabs act as headers.
        FrameLayout fl = (FrameLayout)findViewById(R.id.tab1);
        fl.setVisibility(View.VISIBLE);

        tabHost.setOnTabChangedListener(this);
    }

    /**
     * If the container already holds a fragment, as after recreation, its tag is adopted and its
     * tab selected. Otherwise the self-rate fragment is added with mBundle and tagged with
     * tab_string[0].
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(tab_id);

        if (fragment == null) {
            fragment = new ReportMonthlySelfRateFragment();
            fragment.setArguments(mBundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(tab_id, fragment, tab_string[0]);
            ft.commit();
            tag = tab_string[0];
        } else {
            tag = fragment.getTag();
            tabHost.setCurrentTabByTag(tag);
        }
    }

    /**
     * Inflates a custom indicator with the title text. Every spec points at the shared R.id.tab1
     * frame.
     */
    private TabHost.TabSpec createTabSpec(TabHost host, String text, int layout, String tab_tag) {
        View v = getLayoutInflater().inflate(layout, null);
        TextView tv = (TextView)v.findViewById(R.id.tab_item_text);
        tv.setText(text);
        TabHost.TabSpec spec = host.newTabSpec(tab_tag);
        spec.setIndicator(v);
        spec.setContent(R.id.tab1);
        return spec;
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        // Maps the tag's index in tab_string to the same pager position. A tag not in tab_string
        // leaves the pager unchanged.
        tag = tabId;

        if (tabId.equals(tab_string[0])) {
            mViewPager.setCurrentItem(0);
        } else if (tabId.equals(tab_string[1])) {
            mViewPager.setCurrentItem(1);
        } else if (tabId.equals(tab_string[2])) {
            mViewPager.setCurrentItem(2);
        } else if (tabId.equals(tab_string[3])) {
            mViewPager.setCurrentItem(3);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        Configuration config = getResources().getConfiguration();
        // Picks the window background for the orientation. Any other orientation value leaves the
        // background as it is.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setBackgroundDrawableResource(R.drawable.background_l);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setBackgroundDrawableResource(R.drawable.background);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the window background when stopped. onStart sets it again.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Boxed into a Long and read back through getLastCustomNonConfigurationInstance in
        // onCreate.
        return mCurrentDate.getTimeInMillis();
    }

    /**
     * Loads one month in the background. Its Long result is only a completion signal, always 0,
     * and the day-by-day list is read afterwards through getListData.
     */
    public static class MonthlyDataLoader extends AsyncTaskLoader<Long> {

        protected final static String TAG = "MonthlyDataLoader";

        private Context mContext;

        private Calendar mCal;

        private List<TrackingData> mList;

        private Long mResult;

        public MonthlyDataLoader(Context context, Calendar cal) {
            // Gives both the base loader and mContext the application context, so the loader keeps
            // no reference to the activity through its context.
            super(context.getApplicationContext());
            mContext = context.getApplicationContext();
            mCal = cal;
        }

        @Override
        protected void onStartLoading() {
            // Only redelivers a cached result and never starts a load itself, which is why callers
            // use forceLoad.
            if (mResult != null) {
                deliverResult(mResult);
            }
        }

        @Override
        public void deliverResult(Long data) {
            // Caches the result so onStartLoading can redeliver it. It is passed on only while the
            // loader is started.
            mResult = data;

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        public Long loadInBackground() {

            // Reads mCal when the load runs, then pads the records into one or more entries per
            // day. mList is written here on the worker thread and read on the main thread after
            // delivery.
            List<TrackingData> list = SleepDataDatabase.getSTrackingDataList(mContext, mCal);
            mList = getDateMargeTrackingList(list, mCal);

            return 0L;
        }

        public List<TrackingData> getListData() {
            return mList;
        }

    }

    /**
     * Returns four fixed fragments in the same order as tab_string.
     */
    public class MonthlyTabFragmentPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager _fm;

        private FragmentTransaction _ft;

        public MonthlyTabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            _fm = fm;
        }

        @Override
        public Fragment getItem(int position) {

            // Stays null for any position outside 0 to 3. getCount keeps the pager within that
            // range.
            Fragment fragment = null;

            if (position == 0) {
                fragment = new ReportMonthlySelfRateFragment();
            } else if (position == 1) {
                fragment = new ReportMonthlySleepTimeFragment();
            } else if (position == 2) {
                fragment = new ReportMonthlyBedTimeWakeUpTimeFragment();
            } else if (position == 3) {
                fragment = new ReportMonthlySleepRatingFragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // 4 つのフラグメントを ViewPager に追加
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed, so on each notifyDataSetChanged the pager removes and
            // re-adds all pages instead of keeping them.
            return POSITION_NONE;
        }

        public Fragment findFragmentByPosition(ViewPager viewPager, int position) {
            // instantiateItem returns the fragment the adapter already holds for the position,
            // found by its tag, or creates one through getItem.
            return (Fragment)instantiateItem(viewPager, position);
        }
    }

    @Override
    public void onBackPressed() {
        // SNS 月末ダイアログ表示
        if (showMonthEndDialog()) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("date", mCurrentDate.getTimeInMillis());
        setResult(Activity.RESULT_OK, data);

        super.onBackPressed();
    }

    /**
     * Returns true only when the raw screen point of the touch lies inside the on-screen bounds of
     * the page 1 sleep graph, or of the inner pager on page 3. On every other page it returns
     * false.
     */
    @Override
    public boolean isSwipe(MotionEvent event) {
        boolean swiped = false;

        if (mViewPager.getCurrentItem() == 1) {

            Fragment fragment = pager.findFragmentByPosition(mViewPager, 1);
            if (fragment != null) {
                if (fragment.getView() != null) {
                    // Matches global visible bounds against raw screen coordinates, so both are in
                    // screen space.
                    View targetView = fragment.getView().findViewById(R.id.report_monthly_sleep_graph_layout);
                    Rect rect = new Rect();
                    targetView.getGlobalVisibleRect(rect);
                    if (rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        swiped = true;
                    }
                }
            }

        } else if (mViewPager.getCurrentItem() == 3) {
            Fragment fragment = pager.findFragmentByPosition(mViewPager, 3);
            if (fragment != null) {
                if (fragment.getView() != null) {
                    // This R.id.pager is looked up inside page 3's own view, not the activity's
                    // pager.
                    View targetView = fragment.getView().findViewById(R.id.pager);
                    Rect rect = new Rect();
                    targetView.getGlobalVisibleRect(rect);
                    if (rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        swiped = true;
                    }
                }
            }

        }

        return swiped;
    }

    private boolean showMonthEndDialog() {

        // Returns true only when it shows the month-end prompt. Callers then stop their own exit.
        boolean result = true;
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());
        // Truncates to local midnight, so today can be compared exactly with the computed last
        // day.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        Calendar lastMonthDay = (Calendar)todayCal.clone();
        // Goes to day 1, then adds one month and subtracts one day to reach the last day of this
        // month. In a 30-day month this gives day 30 at midnight.
        lastMonthDay.set(Calendar.DAY_OF_MONTH, 1);
        lastMonthDay.add(Calendar.MONTH, 1);
        lastMonthDay.add(Calendar.DAY_OF_MONTH, -1);

        Calendar lastDateCal = Calendar.getInstance();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value the default 0 means the epoch, which is before today, so the first
        // qualifying day shows the prompt.
        lastDateCal.setTimeInMillis(preference.getLong("promotion_month_end_sns_date_key", 0));

        if (lastDateCal.before(todayCal) && todayCal.equals(lastMonthDay)) {
            // Records today before showing the dialog, so the prompt does not return that day even
            // if it is dismissed.
            preference.edit().putLong("promotion_month_end_sns_date_key", todayCal.getTimeInMillis()).commit();
            SnsMonthEndFragment dialog = new SnsMonthEndFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, SnsMonthEndFragment.class.getName());
            // Allows the dialog to be added even after the activity's state has been saved.
            ft.commitAllowingStateLoss();
        } else {
            result = false;
        }
        return result;

    }

    /**
     * Captures page 3 for sharing. It shows the powered-by label, snapshots the whole window, and
     * crops the band covered by shareLayout. It saves the crop as JPEG to the private file
     * "share.jpg" and returns that file. On IOException it shows a toast and returns null. In both
     * cases the label is hidden again.
     */
    public File getSnsImagePath() {

        String file_path = "share.jpg";
        View view = this.getWindow().getDecorView();
        FileOutputStream out = null;

        TextView powerdByTestView = null;
        try {

            // Always uses page 3. snsSelectDialogShow switches to it first, and the share button
            // is shown only there.
            Fragment fragment = pager.findFragmentByPosition(mViewPager, 3);
            ViewGroup shareLayout = (ViewGroup)fragment.getView().findViewById(R.id.shareLayout);

            // パワード・バイ文字列表示
            powerdByTestView = (TextView)shareLayout.findViewById(R.id.powerdByTextView);
            powerdByTestView.setVisibility(View.VISIBLE);

            view.setDrawingCacheEnabled(true);
            // Copies the drawing cache before the cache is disabled.
            Bitmap itemBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // 画像をJPEGに変換
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            Rect rect = new Rect();
            shareLayout.getGlobalVisibleRect(rect);

            // Has the size of shareLayout. RGB_565 has no alpha channel, which JPEG does not keep
            // anyway.
            Bitmap layoutBitmap = Bitmap.createBitmap(shareLayout.getWidth(), shareLayout.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(layoutBitmap);
            // Shifts the window image up by the layout's top edge. If the layout starts 200 px
            // down, window row 200 lands at row 0. The horizontal offset is 0.
            canvas.drawBitmap(itemBitmap, 0, -rect.top, null);

            layoutBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();

            byte[] bytes = os.toByteArray();
            os.close();

            // Written in the app's private files directory, so the file returned at the end is
            // getFilesDir()/share.jpg. The Twitter and Facebook intents pass only the bare name.
            out = openFileOutput(file_path, MODE_PRIVATE);
            out.write(bytes, 0, bytes.length);
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.share_image_error, Toast.LENGTH_LONG).show();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            if (powerdByTestView != null) {
                // Hides the label again on success and on failure, so it appears only in the
                // captured image.
                powerdByTestView.setVisibility(View.GONE);
            }

        }

        return new File(getFilesDir(), file_path);
    }

    public void snsCancel() {
        // Returns the current month to the caller, as the back paths do, and closes the screen.
        Intent data = new Intent();
        data.putExtra("date", mCurrentDate.getTimeInMillis());
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    public void snsSelectDialogShow() {
        // Switches to page 3 before the chooser opens, so getSnsImagePath captures the page it
        // expects.
        mViewPager.setCurrentItem(3);
        SelectSnsFragmentDialog dialog = new SelectSnsFragmentDialog();
        dialog.show(getSupportFragmentManager(), SelectSnsFragmentDialog.class.getName());
    }

    /**
     * Month-end sharing prompt. Cancelling it or choosing the negative button closes the activity
     * through snsCancel. The positive button opens the SNS chooser.
     */
    public static class SnsMonthEndFragment extends DialogFragment {

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            ReportMonthlyActivity activity = (ReportMonthlyActivity)getActivity();
            activity.snsCancel();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.promotion_sns_title)
                    .setMessage(R.string.promotion_sns_month_end_msg)
                    .setPositiveButton(R.string.promotion_sns_post, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReportMonthlyActivity activity = (ReportMonthlyActivity)getActivity();
                            activity.snsSelectDialogShow();
                        }
                    })
                    .setNegativeButton(R.string.promotion_sns_another_time, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReportMonthlyActivity activity = (ReportMonthlyActivity)getActivity();
                            activity.snsCancel();
                        }
                    });
            return builder.create();
        }

    }

    /**
     * SNS chooser. The item index selects the target: 0 Twitter, 1 Facebook, 2 LINE. Each choice
     * first captures the share image and does nothing further if the capture fails.
     */
    public static class SelectSnsFragmentDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String[] snsStringArray;
            // Twitter,FaceBook,LINE選択ダイアログ
            snsStringArray = new String[3];
            snsStringArray[0] = "Twitter";
            snsStringArray[1] = "FaceBook";
            snsStringArray[2] = "LINE";

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.promotion_sns_title)
                    .setItems(snsStringArray, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                ReportMonthlyActivity activity = (ReportMonthlyActivity)getActivity();
                                FragmentManager fragmentManager = getFragmentManager();
                                File imageFile = activity.getSnsImagePath();
                                // The Uri is used only to check whether the capture succeeded.
                                Uri uri = imageFile != null ? Uri.fromFile(imageFile) : null;

                                if (uri != null) {
                                    GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
                                    // Uses the SNS message stored in the database, or the default
                                    // string resource when that lookup returns null.
                                    String message = db.getMessage(GrowthHackDatabase.MessageType.SNS);
                                    if (message == null) {
                                        message = getString(R.string.default_sns_message);
                                    }

                                    Intent intent = new Intent(getActivity(), TweetActivity.class);
                                    // The tweet text is the message, one space, and the share URL.
                                    intent.putExtra(Intent.EXTRA_TEXT, message + " " + getString(R.string.sns_url));
                                    intent.putExtra("imagePath", "share.jpg");

                                    startActivity(intent);
                                }

                            } else if (which == 1) {
                                ReportMonthlyActivity activity = (ReportMonthlyActivity)getActivity();

                                File imageFile = activity.getSnsImagePath();
                                Uri uri = imageFile != null ? Uri.fromFile(imageFile) : null;

                                if (uri != null) {
                                    Intent intent = new Intent(getActivity(), FaceBookShare2.class);

                                    GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
                                    String message = db.getMessage(GrowthHackDatabase.MessageType.SNS);
                                    if (message == null) {
                                        message = getString(R.string.default_sns_message);
                                    }

                                    // Unlike Twitter, the message and URL are passed as separate
                                    // extras.
                                    intent.putExtra("content", message);
                                    intent.putExtra("url", getString(R.string.sns_url));
                                    intent.putExtra("imagePath", "share.jpg");

                                    startActivity(intent);
                                }
                            } else if (which == 2) {
                                ReportMonthlyActivity activity = (ReportMonthlyActivity)getActivity();
                                File file = activity.getSnsImagePath();
                                if (file == null) {
                                    return;
                                }

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Builds a LINE deep link that carries the absolute path of the
                                // saved image.
                                intent.setData(Uri.parse("line://msg/image/" + file.getPath()));

                                // Checks whether any installed app can handle the link, and shows
                                // a toast instead of starting the intent when none can.
                                List<ResolveInfo> activityList = getActivity().getPackageManager()
                                        .queryIntentActivities(intent, 0);
                                if (activityList == null || activityList.size() == 0) {
                                    ToastUtil.showToast(getActivity(), R.string.sns_app_not_found);
                                } else {
                                    startActivity(intent);
                                }

                            }
                        }

                    })
                    .setNegativeButton(R.string.label_cancel, null);
            return builder.create();
        }

    }

}
