/*
 * Shows one month of sleep or snore records as a scrolling per-day list, with a two-page summary
 * pager above it, inside a parent ReportTopFragment. onViewCreated takes the parent's
 * ReportTopViewModel, registers for month and toggle changes, and builds the pager and the list.
 * getDateMargeTrackingList merges the stored records with placeholder entries so every day of the
 * month has at least one row. SleepGraphListAdapter draws each row as a positioned graph bar plus
 * up to three configurable values, and keeps all rows scrolled together. Taps and long presses
 * open dialogs from onCreateDialog; these write to SleepDataDatabase, edit the shared lists in
 * place, recompute statistics, refresh the views and broadcast an update.
 */
package jp.co.evrerio.sleep.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.ReportCalendarBinding;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.top.BaseTopActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DateTimeUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class ReportCalendarFragment extends Fragment {

    /**
     * View model owned by the parent fragment and shared with it. It holds the current month, the
     * toggle state, the raw records, the merged day list and the statistics that every method here
     * reads.
     */
    private ReportTopViewModel parentViewModel;
    private ReportCalendarBinding binding;


    /**
     * Screen density from onCreateView, used to turn the 14dp span text size into pixels; at
     * density 3.0 the spans use 42px.
     */
    private float density;
    private ListView m_sleep_graph_list;
    /**
     * Created once and reused across view recreation. Its backing list is the same object as
     * parentViewModel.date_marge_tracking_list, so that list must be refilled in place and never
     * reassigned after the adapter exists.
     */
    private SleepGraphListAdapter adapter;
    /**
     * Last toast shown by a section tap, kept so the next tap can cancel it before showing its
     * own.
     */
    private Toast toast;

    /**
     * Six mood icons indexed directly by TrackingData.getSelf_rate(), so a self rate must stay
     * within 0 to 5.
     */
    private static final int rate_icon_id_array[] = {
            R.drawable.meza_kibun06_offb,
            R.drawable.meza_kibun01_offb,
            R.drawable.meza_kibun02_offb,
            R.drawable.meza_kibun03_offb,
            R.drawable.meza_kibun04_offb,
            R.drawable.meza_kibun05_offb,
    };

    /**
     * Title resources for the two pager pages, three per page: slots 0–2 belong to page 0 and
     * slots 3–5 to page 1. viewPager rewrites slots 1 and 2 for the current toggle. Because the
     * array is static, the change is seen by every instance.
     */
    private static final int SLEEP_TITLE_ARRAY[] = {
            R.string.report_data_sleep_title1,
            R.string.report_data_sleep_title2,
            R.string.report_data_sleep_title3,
            R.string.report_data_sleep_title4,
            R.string.report_data_sleep_title5,
            R.string.report_data_sleep_title6
    };
    /**
     * Value texts that pair slot by slot with SLEEP_TITLE_ARRAY. setSleepAvgStats overwrites all
     * six before each pager build, so these initial values are never displayed.
     */
    private static final CharSequence[] STRING_ARRAY = {
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * Setting type codes, one per configurable section slot in a row, reloaded from CommonUtil by
     * setConfigurableViewSettingIcon. getView handles codes 0 to 9 and uses each code to index the
     * settings string arrays. A list must hold at most three codes because rows have only three
     * section views.
     */
    private ArrayList<Integer> settingsSleep;
    private ArrayList<Integer> settingsSnore;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.binding = ReportCalendarBinding.inflate(inflater, container, false);

        // Captured here so the span helpers can size text without looking up resources on each
        // call.
        this.density = getResources().getDisplayMetrics().density;

        return this.binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 親のViewModelの取得
        parentViewModel = new ViewModelProvider(requireParentFragment()).get(ReportTopViewModel.class);

        // Only a ReportTopFragment parent delivers month and toggle callbacks. Under any other
        // parent the view is still built but never refreshed by those events.
        if (this.getParentFragment() instanceof ReportTopFragment) {
            ((ReportTopFragment) this.getParentFragment()).setOnMonthSelectedCalendarListener(new ReportTopFragment.OnMonthSelectedCalendarListener() {
                @Override
                public void changeMonth(boolean reload) {
                    // A month change rebuilds the pager and the day list. The flag decides whether
                    // the list also jumps to today or to the top.
                    setReportTop(reload);
                }


                @Override
                public void changeToggle() {
                    // A toggle change needs the rows redrawn in the other mode, the pager titles
                    // and values swapped, and the visible setting icons matched to the other
                    // mode's settings count.
                    adapter.notifyDataSetChanged();
                    viewPager();
                    setConfigurableViewSettingIcon();
                }
            });
        }


        // Must run before the list is built. It calls setSleepAvgStats, which copies
        // statistics.endTime into mAvgWakeUpTime, and a newly created SleepGraphListAdapter reads
        // that value for its initial scroll position.
        viewPager();

        m_sleep_graph_list = binding.sleepGraphList;

        // Turns off the scrolling cache and enables a short vertical fading edge on the day list.
        m_sleep_graph_list.setScrollingCacheEnabled(false);
        m_sleep_graph_list.setVerticalFadingEdgeEnabled(true);
        m_sleep_graph_list.setCacheColorHint(Color.parseColor("#023e66"));
        m_sleep_graph_list.setFadingEdgeLength(6);
        // On first creation the merged list becomes both the view-model field and the adapter's
        // backing list. When the view is recreated, the existing adapter is reattached and the
        // same list object is cleared and refilled, so the adapter keeps seeing the current
        // contents.
        if (adapter == null) {
            parentViewModel.date_marge_tracking_list = getDateMargeTrackingList();
            adapter = new SleepGraphListAdapter(requireContext(), parentViewModel.date_marge_tracking_list);
            m_sleep_graph_list.setAdapter(adapter);
        } else {
            m_sleep_graph_list.setAdapter(adapter);
            parentViewModel.date_marge_tracking_list.clear();
            parentViewModel.date_marge_tracking_list.addAll(getDateMargeTrackingList());
            adapter.notifyDataSetChanged();
        }

        // 表示位置を設定
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Only when the shown month is the current month does the list jump to today's row.
        // init_list_index was set during the merge above.
        if ((cal.get(Calendar.YEAR) == parentViewModel.mCurrentDate.get(Calendar.YEAR)) &&
                (cal.get(Calendar.MONTH) == parentViewModel.mCurrentDate.get(Calendar.MONTH))) {
            m_sleep_graph_list.clearFocus();
            // Posted so the selection is applied after the list has been laid out with the new
            // adapter. The index is moved back three rows, clamped at 0, so a few earlier days
            // show above today. For example, index 14 becomes 11 and index 2 becomes 0. The
            // subtraction is written back into the view model.
            m_sleep_graph_list.post(new Runnable() {
                @Override
                public void run() {
                    if (parentViewModel.init_list_index - 3 >= 0) {
                        parentViewModel.init_list_index -= 3;
                    } else {
                        parentViewModel.init_list_index = 0;
                    }
                    m_sleep_graph_list.setSelection(parentViewModel.init_list_index);
                }
            });
        }

        // The three setting icons pass their slot index, so each opens the setting screen for that
        // slot.
        binding.viewSetting0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConfigurableViewSettingClick(0);
            }
        });
        binding.viewSetting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConfigurableViewSettingClick(1);
            }
        });
        binding.viewSetting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConfigurableViewSettingClick(2);
            }
        });

        // Loads the settings lists that getView reads and hides the icons beyond the configured
        // count.
        this.setConfigurableViewSettingIcon();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the binding and unregisters the month listener, so parent callbacks no longer
        // reach views that are gone.
        this.binding = null;

        if (this.getParentFragment() instanceof ReportTopFragment) {
            ((ReportTopFragment) this.getParentFragment()).removeOnMonthSelectedCalendarListener();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 0 is the one used when this fragment starts ReportLogAddActivity. A
        // successful add recomputes statistics, refreshes the pager and list, and notifies other
        // components.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            parentViewModel.setStatisticsData();
            viewPager();
            setGraphListView();

            sendUpdateParent();
        }
    }


    /**
     * メインのビューおページャー
     */
    private void viewPager() {

        // Slots 1 and 2 differ per mode (sleep titles or snore titles). Slots 0 and 3–5 keep their
        // titles in both modes.
        if(ReportTopFragment.ToggleButtonState.SLEEP == parentViewModel.mToggleButtonState) {
            SLEEP_TITLE_ARRAY[1] = R.string.report_data_sleep_title2;
            SLEEP_TITLE_ARRAY[2] = R.string.report_data_sleep_title3;
        }
        else if(ReportTopFragment.ToggleButtonState.SNORE == parentViewModel.mToggleButtonState) {
            SLEEP_TITLE_ARRAY[1] = R.string.report_data_snore_title1;
            SLEEP_TITLE_ARRAY[2] = R.string.report_data_snore_title2;
        }

        // Refills STRING_ARRAY before the adapter is built, because pages read the arrays when
        // they are instantiated.
        setSleepAvgStats();
        // A new pager adapter is built on each call. It holds references to the static arrays
        // rather than copies.
        IntroductionPagerAdapter adapter = new IntroductionPagerAdapter(requireContext(), SLEEP_TITLE_ARRAY, STRING_ARRAY);
        // With two pages the arrows are exclusive: page 0 shows only the right arrow and page 1
        // shows only the left one.
        binding.introductionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    binding.arrowLeft.setVisibility(View.INVISIBLE);
                    binding.arrowRight.setVisibility(View.VISIBLE);
                }else {
                    binding.arrowLeft.setVisibility(View.VISIBLE);
                    binding.arrowRight.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // After a new adapter is set the arrows are reset to the page-0 state.
        binding.introductionPager.setAdapter(adapter);
        binding.arrowLeft.setVisibility(View.INVISIBLE);
        binding.arrowRight.setVisibility(View.VISIBLE);
        // Each arrow jumps straight to its page with a smooth scroll.
        binding.arrowLeft.setOnClickListener(v -> binding.introductionPager.setCurrentItem(0,true));
        binding.arrowRight.setOnClickListener(v -> binding.introductionPager.setCurrentItem(1,true));
    }


    private void setConfigurableViewSettingIcon() {
        // Re-read on every call so the counts and the values read by getView follow the latest
        // saved settings.
        settingsSleep = CommonUtil.getReportTopViewSettingsSleep(requireContext());
        settingsSnore = CommonUtil.getReportTopViewSettingsSnore(requireContext());
        int size = 0;
        if(ReportTopFragment.ToggleButtonState.SLEEP == parentViewModel.mToggleButtonState) {
            size = settingsSleep.size();
        } else {
            size = settingsSnore.size();
        }

        // Icon 0 stays visible whatever the count. Icon 1 appears once there is at least one
        // setting and icon 2 once there are two or more. For example, a count of 1 shows icons 0
        // and 1 and hides icon 2.
        if (size == 0) {
            binding.viewSetting1.setVisibility(View.GONE);
            binding.viewSetting2.setVisibility(View.GONE);
        } else if (size == 1) {
            binding.viewSetting1.setVisibility(View.VISIBLE);
            binding.viewSetting2.setVisibility(View.GONE);
        } else {
            binding.viewSetting1.setVisibility(View.VISIBLE);
            binding.viewSetting2.setVisibility(View.VISIBLE);
        }
    }

    private void setConfigurableViewSettingClick(int index) {
        // Nothing happens unless CommonUtil.oneClickEvent() returns true.
        if (CommonUtil.oneClickEvent()) {
            boolean isSleep = ReportTopFragment.ToggleButtonState.SLEEP == parentViewModel.mToggleButtonState;

            int type = 10;          // 何もなし
            if (isSleep) {
                // A slot beyond the configured list keeps the default type, and the bundle still
                // carries the slot index and the mode.
                if (settingsSleep!= null && settingsSleep.size() > index)
                    type =  settingsSleep.get(index);
            } else {
                if (settingsSnore!= null && settingsSnore.size() > index)
                    type = settingsSnore.get(index);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("isSleep", isSleep);
            bundle.putInt("settingIconNo", index);
            bundle.putInt("type", type);
            // The bundle is handed to the parent, which shows the setting screen. Without a parent
            // nothing is shown.
            ReportTopFragment fragment = ((ReportTopFragment) getParentFragment());
            if (fragment != null)
                fragment.showSettingFragment(bundle);
        }

    }



    /**
     * Called from the parent's month callback. It refreshes the pager and the day list and, only
     * when reload is set, moves the list selection.
     */
    private void setReportTop(boolean reload) {

        viewPager();
        setGraphListView();

        // Unlike the first display in onViewCreated, this jump uses init_list_index without the
        // three-row offset. Any month other than the current one scrolls to the first day.
        if (reload) {
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(System.currentTimeMillis());

            if ((cal.get(Calendar.YEAR) == parentViewModel.mCurrentDate.get(Calendar.YEAR)) &&
                    (cal.get(Calendar.MONTH) == parentViewModel.mCurrentDate.get(Calendar.MONTH))) {
                m_sleep_graph_list.setSelection(parentViewModel.init_list_index);
            } else {
                m_sleep_graph_list.setSelection(0);
            }
        }
    }


    /**
     * Fills the six STRING_ARRAY slots from parentViewModel.statisticsData. Minute values become
     * millisecond spans for the time helper, and clock times are formatted by DateTimeUtil. A
     * value of -1 means the statistic is absent, and its slot keeps the no-data label.
     */
    private void setSleepAvgStats() {
        // Also feeds the adapter's horizontal start position. Since it is set here, viewPager must
        // run before setGraphListView recomputes that position.
        parentViewModel.mAvgWakeUpTime = parentViewModel.statisticsData.endTime;
        // Every slot is reset first, so values from the other mode or from an earlier month never
        // remain.
        String str = getString(R.string.report_top_no_data_label);
        STRING_ARRAY[0] = str;
        STRING_ARRAY[1] = str;
        STRING_ARRAY[2] = str;
        STRING_ARRAY[3] = str;
        STRING_ARRAY[4] = str;
        STRING_ARRAY[5] = str;
        // Sleep mode with no sleep data returns here, leaving all six slots at the no-data label.
        // Snore mode with no snore data skips only slots 1 and 2 and still fills the shared slots
        // 0 and 3–5.
        if (parentViewModel.mToggleButtonState == ReportTopFragment.ToggleButtonState.SLEEP) {
            if (!parentViewModel.statisticsData.isExistSleepData) {
                return;
            }
            if (parentViewModel.statisticsData.sleepTime != -1) {
                // Minutes are scaled to milliseconds for getAttributedTimeString. For example, 450
                // minutes becomes 27,000,000 ms and is shown as "7h30min".
                STRING_ARRAY[1] = getAttributedTimeString(parentViewModel.statisticsData.sleepTime * 60 * 1000);
            }
            if (parentViewModel.statisticsData.sleepEfficiency != -1) {
                // The rate is rendered as its number followed by a "%" suffix.
                STRING_ARRAY[2] = getAttributedRateString(parentViewModel.statisticsData.sleepEfficiency);
            }
        } else if (parentViewModel.statisticsData.isExistSnoreData) {
            if (parentViewModel.statisticsData.snoreTime != -1) {
                STRING_ARRAY[1] = getAttributedTimeString(parentViewModel.statisticsData.snoreTime * 60 * 1000);
            }
            if (parentViewModel.statisticsData.snoreRate != -1) {
                STRING_ARRAY[2] = getAttributedRateString(parentViewModel.statisticsData.snoreRate);
            }
        }

        // Slot 0 and slot 5 both show bedTime and sit at the same position on the two pages.
        if (parentViewModel.statisticsData.bedTime != -1) {
            STRING_ARRAY[0] = getAttributedTimeString(parentViewModel.statisticsData.bedTime * 60 * 1000);
        }

        // Start and end are minutes passed to DateTimeUtil.getTimeStringForMinute, which formats
        // them for the context's clock.
        if (parentViewModel.statisticsData.startTime != -1) {
            STRING_ARRAY[3] = DateTimeUtil.getTimeStringForMinute(parentViewModel.statisticsData.startTime, getContext());
        }

        if (parentViewModel.statisticsData.endTime != -1) {
            STRING_ARRAY[4] = DateTimeUtil.getTimeStringForMinute(parentViewModel.statisticsData.endTime, getContext());
        }

        if (parentViewModel.statisticsData.bedTime != -1) {
            STRING_ARRAY[5] = getAttributedTimeString(parentViewModel.statisticsData.bedTime * 60 * 1000);
        }
    }


    /**
     * Two pages, each inflated from report_introduction_itme with three title and value pairs.
     * Page n reads array slots 3n to 3n+2, so both arrays need at least six entries.
     */
    static class IntroductionPagerAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;

        /**
         * Referenced, not copied. Later writes to the static arrays show up in any page
         * instantiated afterwards.
         */
        int mTitleArray[];
        CharSequence mStrArray[];

        public IntroductionPagerAdapter(Context context, int title_array[], CharSequence[] str_array) {
            mContext = context;
            mTitleArray = title_array;
            mStrArray = str_array;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * POSITION_NONE makes the pager rebuild every page when its data changes, so pages are
         * never reused with old text.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * For example, index 1 reads title and value slots 3, 4 and 5. The inflated root is added
         * to the container and returned as the page key, which isViewFromObject compares by
         * equality.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            View root = mInflater.inflate(R.layout.report_introduction_itme, null);
            TextView leftTitle = root.findViewById(R.id.left_title_text);
            TextView centerTitle = root.findViewById(R.id.center_title_text);
            TextView rightTitle = root.findViewById(R.id.right_title_text);
            TextView leftComment = root.findViewById(R.id.left_report_text);
            TextView centerComment = root.findViewById(R.id.center_report_text);
            TextView rightComment = root.findViewById(R.id.right_report_text);

            leftTitle.setText(mContext.getString(mTitleArray[index * 3]));
            centerTitle.setText(mContext.getString(mTitleArray[index * 3 + 1]));
            rightTitle.setText(mContext.getString(mTitleArray[index * 3 + 2]));

            leftComment.setText(mStrArray[index * 3]);
            centerComment.setText(mStrArray[index * 3 + 1]);
            rightComment.setText(mStrArray[index * 3 + 2]);
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            container.removeView((View) object);
        }

        /**
         * Fixed at two pages. The arrow logic in viewPager assumes pages 0 and 1 only.
         */
        @Override
        public int getCount() {
            return 2;
        }
    }


    /**
     * パーセント表示を調整する
     *
     * @param val パーセント
     * @return スパン文字列
     */
    private SpannableStringBuilder getAttributedRateString(int val) {

        // The bold 14dp white span covers only the "%" suffix. The number before it keeps the
        // TextView's own style.
        TextAppearanceSpan big_text_span = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(this.density * 14.0F),
                new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}}, new int[]{Color.parseColor("#ffffff")}), null);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // For example, val 85 gives "85%", with the span over the single "%" character.
        spannableStringBuilder.append(String.valueOf(val));
        int end_index = spannableStringBuilder.length();
        spannableStringBuilder.append("%");
        spannableStringBuilder.setSpan(big_text_span, end_index, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }


    /**
     * 時間をスパンにする
     *
     * @param val 時間
     * @return スパン文字列
     */
    private SpannableStringBuilder getAttributedTimeString(long val) {

        // The two spans have identical settings. Each is applied to one unit suffix, so the hour
        // and minute numbers keep the view's default style.
        TextAppearanceSpan big_text_span = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(this.density * 14.0F),
                new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}}, new int[]{Color.parseColor("#ffffff")}), null);

        TextAppearanceSpan small_text_span = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(this.density * 14.0F),
                new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}}, new int[]{Color.parseColor("#ffffff")}), null);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Splits milliseconds into whole hours and the remaining minutes. For example, 27,000,000
        // ms gives hour 7 and min 30.
        int hour = (int) (val / (60 * 60 * 1000));
        int min = (int) ((val % (60 * 60 * 1000)) / (60 * 1000));
        // Hours are shown when non-zero, or when minutes are also zero, so an empty duration still
        // reads "0h". For 45 minutes only "45min" appears, and for exactly 2 hours only "2h"
        // appears.
        if (hour != 0 || min == 0) {
            spannableStringBuilder.append(String.valueOf(hour));
            int end_index = spannableStringBuilder.length();
            spannableStringBuilder.append("h");
            spannableStringBuilder.setSpan(big_text_span, end_index, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } 
        // Minutes follow directly after the hours with no separator. For example, 7 hours 30
        // minutes becomes "7h30min".
        if (min != 0) {
            spannableStringBuilder.append(String.valueOf(min));
            int end_index = spannableStringBuilder.length();
            spannableStringBuilder.append("min");
            spannableStringBuilder.setSpan(small_text_span, end_index, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }


    /**
     * マージデータのリストビューを更新する
     */
    private void setGraphListView() {

        // Called on month changes, deletes and adds. It creates the adapter only if none exists
        // yet; otherwise the shared list is refilled in place.
        if (adapter == null) {
            parentViewModel.date_marge_tracking_list = getDateMargeTrackingList();
            adapter = new SleepGraphListAdapter(getContext(), parentViewModel.date_marge_tracking_list);
            m_sleep_graph_list.setAdapter(adapter);
            return;
        }
        // The horizontal start is recomputed from mAvgWakeUpTime, which viewPager has just
        // refreshed, so the rows scroll to the new month's average wake-up before being redrawn.
        adapter.setGraphViewPosition();
        parentViewModel.date_marge_tracking_list.clear();
        parentViewModel.date_marge_tracking_list.addAll(getDateMargeTrackingList());
        adapter.notifyDataSetChanged();
    }


    /**
     * マージデータのリストを作成する
     *
     * @return 睡眠グラフデータ
     */
    private List<TrackingData> getDateMargeTrackingList() {

        // Only the day of month of "today" is compared during the merge. init_list_index is
        // therefore correct only for the current month, and callers use it only in that case.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());

        // One placeholder is built per calendar day of the displayed month (28 to 31), and real
        // records take its place when they end on that day.
        int month_max = parentViewModel.mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        int cur_tracking_index = 0;
        ArrayList<TrackingData> date_marge_tracking_list = new ArrayList<>();

        // A forward-only merge. cur_tracking_index walks trackingDataList once, so the records
        // must be ordered by end day within the month. A record whose day never matches stays at
        // the cursor, and every later day gets a placeholder.
        for (int i = 0; i < month_max; i++) {
            short day_index = (short) (i + 1);
            TrackingData dummy_data = new TrackingData();
            dummy_data.setId(-1);
            Calendar dummy_cal = (Calendar) parentViewModel.mCurrentDate.clone();
            dummy_cal.set(Calendar.DAY_OF_MONTH, day_index);
            dummy_data.setEndDate(dummy_cal.getTimeInMillis());

            // Once all records are used, each remaining day gets its placeholder.
            if (parentViewModel.trackingDataList.size() <= cur_tracking_index) {
                date_marge_tracking_list.add(dummy_data);
                // Whichever entry falls on today's day is the last one added so far, so its
                // position is recorded for the initial scroll. When a day has several records, the
                // last of them wins.
                if (dummy_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    parentViewModel.init_list_index = date_marge_tracking_list.size() - 1;
                }
                continue;
            }

            // The next unused record. It ends on a later day than day_index whenever the
            // placeholder is chosen below.
            TrackingData tracking_data = parentViewModel.trackingDataList.get(cur_tracking_index);
            Calendar end_cal = Calendar.getInstance();
            end_cal.setTimeInMillis(tracking_data.getEndDate());
            // The record is for a later day, so this day gets its placeholder and the same record
            // is tried again on the next day.
            if ((short) end_cal.get(Calendar.DAY_OF_MONTH) != day_index) {
                date_marge_tracking_list.add(dummy_data);
                if (dummy_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    parentViewModel.init_list_index = date_marge_tracking_list.size() - 1;
                }
                continue;
            }
            // The record replaces the placeholder, and the placeholder is discarded.
            date_marge_tracking_list.add(tracking_data);
            if (end_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                parentViewModel.init_list_index = date_marge_tracking_list.size() - 1;
            }
            cur_tracking_index++;

            // Takes further records ending on the same day, so one day can produce several rows.
            // For example, records on day 2 (two of them) and day 5 in a 30-day month give 31
            // rows. The loop advances cur_tracking_index itself and stops at the first record for
            // another day.
            for (int j = cur_tracking_index; j < parentViewModel.trackingDataList.size(); j++, cur_tracking_index++) {
                tracking_data = parentViewModel.trackingDataList.get(j);
                end_cal = Calendar.getInstance();
                end_cal.setTimeInMillis(tracking_data.getEndDate());
                if ((short) end_cal.get(Calendar.DAY_OF_MONTH) != day_index) {
                    break;
                }
                date_marge_tracking_list.add(tracking_data);
                if (end_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    parentViewModel.init_list_index = date_marge_tracking_list.size() - 1;
                }
            }
        }

        return date_marge_tracking_list;
    }


    /**
     * Inner class so that rows can read the fragment's view model, settings lists and toast, and
     * open its dialogs. Each row is a fixed-width time strip, a graph bar placed by start and end
     * time, and up to three setting-driven values.
     */
    public class SleepGraphListAdapter extends ArrayAdapter<TrackingData> {

        private final LayoutInflater inflater;

        /**
         * Shared layout params that give every row's click layer the full strip width (49 hour
         * slots) and the measured row height.
         */
        private final ViewGroup.LayoutParams mGraphLp;
        private final LinearLayout.LayoutParams mOneHourLp;
        /**
         * Pixel width of one hour slot. The time strip and all bar positions are multiples of it.
         */
        private final int one_hour_width;
        /**
         * Shared horizontal scroll offset of every row. Rows report their scroll changes here and
         * new or recycled rows scroll to it, so all graphs stay aligned.
         */
        private int cur_horizontal_position;

        /**
         * The list passed in is kept as the adapter's backing list, so the fragment's in-place
         * edits to date_marge_tracking_list show after notifyDataSetChanged.
         */
        public SleepGraphListAdapter(Context context, List<TrackingData> list) {
            super(context, 0, list);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // A throwaway row is inflated only to measure the fixed part of a row. The screen
            // width left after it is spread over the time strip.
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.report_top_sleep_list_itme, null)
                    .findViewById(R.id.report_top_list_item_root);

            measureView(linearLayout);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            @SuppressWarnings("deprecation")
            int right_end_x = wm.getDefaultDisplay().getWidth() - linearLayout.getMeasuredWidth();
            int daily_time_grahp_space = context.getResources().getDimensionPixelSize(R.dimen.daily_time_grahp_space);
            // The strip is 49 slots wide. The slot width stretches to fill the free space, but
            // never drops below the daily_time_grahp_space dimension. With 880px free and a 15px
            // dimension, 735 < 880 gives 880/49 = 17px. With a 20px dimension, 980 ≥ 880 keeps
            // 20px, and the strip is then wider than the free space.
            if (daily_time_grahp_space * 49 < right_end_x) {
                one_hour_width = right_end_x / 49;
            } else {
                one_hour_width = daily_time_grahp_space;
            }

            mOneHourLp = new LinearLayout.LayoutParams(one_hour_width, LinearLayout.LayoutParams.WRAP_CONTENT);
            mOneHourLp.gravity = Gravity.CENTER_VERTICAL;

            // The row height comes from the same measurement, so click layers match the inflated
            // row.
            mGraphLp = new FrameLayout.LayoutParams(one_hour_width * 49, linearLayout.getMeasuredHeight());

            // mAvgWakeUpTime is in minutes and is cast to int before being divided into hours. For
            // example, 420 minutes gives (7 + 7 + 8) × 17 = 374px. setGraphViewPosition repeats
            // this formula.
            cur_horizontal_position = (7 + ((int) parentViewModel.mAvgWakeUpTime / 60) + 8) * one_hour_width;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }


        /**
         * Recomputes the start offset after the average wake-up changes. Rows pick it up when
         * getView next scrolls them.
         */
        public void setGraphViewPosition() {
            cur_horizontal_position = (7 + ((int) parentViewModel.mAvgWakeUpTime / 60) + 8) * one_hour_width;
        }


        /**
         * Measures with both dimensions unconstrained. Width is MATCH_PARENT, which is not
         * positive, so it falls to UNSPECIFIED, and height is wrap-content under an unspecified
         * parent. The result is the view's natural size, since it has no parent yet.
         */
        private void measureView(View v) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int hspec = ViewGroup.getChildMeasureSpec(0,
                    0, lp.height);
            int x = lp.width;
            if (x > 0) {
                x = View.MeasureSpec.makeMeasureSpec(
                        lp.width, View.MeasureSpec.EXACTLY
                );
            } else {
                x = View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED
                );
            }
            v.measure(x, hspec);
        }


        /**
         * Cached child views of one row, stored as the row's tag. The scroll listener depends on
         * that tag to reach every visible row's scroll view.
         */
        class ViewHolder {
            TextView dayTextView;
            TextView weekTextView;
            ReportTopGraphScrollView scrollView;
            ImageView todayImageView;
            ViewGroup graph_layout;
            ViewGroup graph_click_layout;
            TextView noDataTextView;
            /**
             * Three slots that match the three configurable settings. A settings index i addresses
             * slot i directly.
             */
            ViewGroup[] sectionLayout = new ViewGroup[3];
            TextView[] sectionTextView = new TextView[3];
            ImageView[] sectionImageView = new ImageView[3];
        }


        /**
         * Binds one merged entry. It sets the date header, scrolls to the shared offset, and draws
         * a bar and setting values for a real record with a start time. Otherwise it shows a text
         * label. Recycled rows are fully reset because every visibility, color and child graph is
         * set again here.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // New rows are inflated and wired once. Recycled rows reuse the holder from their tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.report_top_sleep_list_itme, null);
                holder = new ViewHolder();

                holder.dayTextView = view.findViewById(R.id.report_top_date_list_itme_day);
                holder.weekTextView = view.findViewById(R.id.report_top_date_list_itme_week);
                holder.todayImageView = view.findViewById(R.id.reportTopTodayArrow);
                holder.graph_click_layout = view.findViewById(R.id.report_top_sleep_list_item_click_layout);
                // Every row's click layer shares one params object with the full strip width.
                holder.graph_click_layout.setLayoutParams(mGraphLp);
                holder.noDataTextView = view.findViewById(R.id.noData);

                holder.sectionLayout[0] = view.findViewById(R.id.reportTopDateListItmeSection1);
                holder.sectionTextView[0] = view.findViewById(R.id.reportTopDateListItmeTextView1);
                holder.sectionImageView[0] = view.findViewById(R.id.reportTopDateListItmeImageView1);

                holder.sectionLayout[1] = view.findViewById(R.id.reportTopDateListItmeSection2);
                holder.sectionTextView[1] = view.findViewById(R.id.reportTopDateListItmeTextView2);
                holder.sectionImageView[1] = view.findViewById(R.id.reportTopDateListItmeImageView2);

                holder.sectionLayout[2] = view.findViewById(R.id.reportTopDateListItmeSection3);
                holder.sectionTextView[2] = view.findViewById(R.id.reportTopDateListItmeTextView3);
                holder.sectionImageView[2] = view.findViewById(R.id.reportTopDateListItmeImageView3);

                holder.graph_layout = view.findViewById(R.id.report_top_sleep_graph_layout);

                // Taps and long presses read the bound TrackingData from the click layer's tag,
                // which is refreshed on each bind.
                holder.graph_click_layout.setOnClickListener(graphOnClickListener);
                holder.graph_click_layout.setOnLongClickListener(dataDeleteOnLongClickListener);

                holder.scrollView = view.findViewById(R.id.reportTopGraphScrollView1);
                // Every scroll operation on one row is repeated on each child currently in the
                // ListView, so all graphs move as one. This relies on every child's tag being a
                // ViewHolder.
                holder.scrollView.setAllScrollViewListener(new ViewAllScrollViewListener() {
                    @Override
                    public void allScrollerStartScroll(int startX, int startY, int dx, int dy) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ((ViewHolder) parent.getChildAt(i).getTag()).scrollView.
                                    ScrollerStartScroll(startX, startY, dx, dy);
                        }
                    }

                    @Override
                    public void allScrollerAbortAnimation() {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ((ViewHolder) parent.getChildAt(i).getTag()).scrollView.
                                    ScrollerAbortAnimation();
                        }
                    }

                    @Override
                    public void allScrollBy(int dx, int dy) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ((ViewHolder) parent.getChildAt(i).getTag()).scrollView.scrollBy(dx, dy);
                        }
                    }

                    @Override
                    public void allFiling(int velocityX, int velocityY) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ((ViewHolder) parent.getChildAt(i).getTag()).scrollView.fling(velocityX, velocityY);
                        }
                    }

                    @Override
                    public void allComputeScroll() {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ((ViewHolder) parent.getChildAt(i).getTag()).scrollView.thisComputeScroll();
                        }
                    }

                    // A row's scroll view starts at the shared offset.
                    @Override
                    public int onInitScroll() {
                        return cur_horizontal_position;
                    }

                    // Any row's scroll updates the shared offset, so rows bound later line up with
                    // it.
                    @Override
                    public void onScrollChanged(int xsiroll_position) {
                        cur_horizontal_position = xsiroll_position;
                    }
                });

                // The hour scale above the bars is widened to the same 49-slot width as the click
                // layer.
                ReportTopGraphTimeView rootGraphTimeView = view.findViewById(R.id.report_top_sleep_hour_layout);
                LinearLayout.LayoutParams mGraphTimeLp = (LinearLayout.LayoutParams) rootGraphTimeView.getLayoutParams();
                mGraphTimeLp.width = one_hour_width * 49;

                holder.noDataTextView.setTextColor(Color.parseColor("#33ffffff"));

                // Must be set before any other row's scroll loop runs, because that loop casts
                // each child's tag to ViewHolder.
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Each placeholder carries its day as end date, so the header and the today marker
            // work for rows without data.
            TrackingData tracking_data = getItem(position);
            // Replaced on every bind, so a recycled row's listeners act on the entry now shown.
            holder.graph_click_layout.setTag(tracking_data);


            // 日付の表示
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(tracking_data.getEndDate());
            holder.dayTextView.setText("" + cal.get(Calendar.DAY_OF_MONTH));
            // Short weekday names in English are indexed by Calendar.DAY_OF_WEEK (1 = Sunday) and
            // upper-cased, giving "SUN" to "SAT" whatever the device locale.
            DateFormatSymbols date_format_symbols = new DateFormatSymbols(Locale.ENGLISH);
            String[] shortWeekdays = date_format_symbols.getShortWeekdays();
            holder.weekTextView.setText(shortWeekdays[cal.get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.ENGLISH));

            // 本日のインデックスを表示する
            Calendar cal_today = Calendar.getInstance();
            // The full date is compared, so the same day number in another month gets no marker.
            // The marker is cleared on recycled rows.
            if (cal_today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                    cal_today.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                    cal_today.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
                holder.todayImageView.setImageResource(R.drawable.report_top_today);
            } else {
                holder.todayImageView.setImageDrawable(null);
            }
            // Weekdays are set back to white, so a recycled weekend row does not keep its color.
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                holder.dayTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.report_day_saturday, null));
                holder.weekTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.report_day_saturday, null));
            }else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                holder.dayTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.report_day_sunday, null));
                holder.weekTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.report_day_sunday, null));
            }else {
                holder.dayTextView.setTextColor(Color.WHITE);
                holder.weekTextView.setTextColor(Color.WHITE);
            }

            // グラフのViewの頭位置をセットする
            holder.scrollView.scrollTo(cur_horizontal_position, 0);

            // グラフのViewの作成
            holder.graph_layout.removeAllViews();

            // 睡眠時間とその率を求める必要があれば作成
            if (tracking_data.arousalValue == null) {
                // Accelerometer values are loaded from the database and passed to
                // CommonUtil.calcArousal, but only while arousalValue is null. Once calculated,
                // the results stay on the TrackingData object and later binds skip the database.
                SleepDataDatabase db = new SleepDataDatabase(getContext());
                tracking_data.setAccelerometerValuesList(db.getTrackingDataValue(tracking_data.getId()));
                CommonUtil.calcArousal(tracking_data);
            }

            // An id of -1 marks a day placeholder from the merge. Those rows show the no-data
            // label and get no bar.
            if (tracking_data.getId() != -1) {
                // A real record with start date 0 has no time range. It shows the
                // report_top_all_night_label text instead of a bar.
                if (tracking_data.getStartDate() != 0) {
                    ReportTopGraphView graphView = new ReportTopGraphView(getContext(), tracking_data, parentViewModel.mToggleButtonState);

                    Calendar start_cal = Calendar.getInstance();
                    start_cal.setTimeInMillis(tracking_data.getStartDate());
                    Calendar end_cal = Calendar.getInstance();
                    end_cal.setTimeInMillis(tracking_data.getEndDate());

                    // Midnight at the start of the day before the end day, which is where the
                    // 49-slot strip begins.
                    Calendar proxy_cal = (Calendar) end_cal.clone();
                    proxy_cal.set(Calendar.HOUR_OF_DAY, 0);
                    proxy_cal.set(Calendar.MINUTE, 0);
                    proxy_cal.set(Calendar.SECOND, 0);
                    proxy_cal.set(Calendar.MILLISECOND, 0);
                    proxy_cal.add(Calendar.DAY_OF_MONTH, -1);


                    // A start earlier than that midnight is clamped to it, so the bar never begins
                    // left of the strip. Its width then covers only the clamped span.
                    start_cal = start_cal.before(proxy_cal) ? proxy_cal : start_cal;

                    // A start on the same day as the end is offset by 24 slots. Every start also
                    // gets a half slot. For example, with 20px slots, 23:30 on the previous day
                    // gives 0 + 460 + 10 + 10 = 480px, and 01:00 on the end day gives 480 + 20 + 0
                    // + 10 = 510px.
                    int start_position = (start_cal.get(Calendar.DAY_OF_MONTH) == end_cal.get(Calendar.DAY_OF_MONTH) ? one_hour_width * 24 : 0) +
                            (start_cal.get(Calendar.HOUR_OF_DAY) * one_hour_width) + (start_cal.get(Calendar.MINUTE) * one_hour_width / 60) + (one_hour_width / 2);

                    // Duration after clamping, split into whole hours and leftover minutes.
                    long sub_time = end_cal.getTimeInMillis() - start_cal.getTimeInMillis();
                    int sub_hour = (int) (sub_time / (1000 * 60 * 60));
                    int sub_min = (int) ((sub_time % (1000 * 60 * 60)) / (1000 * 60));

                    // For example, 7h30min with 20px slots gives 140 + 10 = 150px.
                    int end_position = (sub_hour * one_hour_width + sub_min * one_hour_width / 60);

                    FrameLayout.LayoutParams layoutParams;
                    // Very short records still get a bar a quarter slot wide (5px at 20px slots),
                    // so they stay visible and tappable.
                    if (end_position < one_hour_width / 4) {
                        end_position = one_hour_width / 4;
                        layoutParams = new FrameLayout.LayoutParams(end_position, FrameLayout.LayoutParams.MATCH_PARENT);
                    } else {
                        layoutParams = new FrameLayout.LayoutParams(end_position, FrameLayout.LayoutParams.MATCH_PARENT);
                    }
                    // The bar is placed by left margin inside the row's FrameLayout, counted from
                    // the strip's origin.
                    layoutParams.leftMargin = start_position;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                    graphView.setLayoutParams(layoutParams);

                    // Inactive records are drawn at half opacity.
                    graphView.setActive(tracking_data.isActive());
                    if (tracking_data.isActive()) {
                        graphView.setAlpha(1f);
                    } else {
                        graphView.setAlpha(0.5f);
                    }
                    holder.graph_layout.addView(graphView);

                    // Only rows with a bar accept long presses, so the action dialog opens only
                    // for records with a time range.
                    holder.noDataTextView.setVisibility(View.GONE);
                    holder.graph_click_layout.setLongClickable(true);
                    holder.graph_click_layout.setClickable(true);

                    // Both mode branches follow the same pattern. Each configured slot gets a tap
                    // toast naming its setting from the mode's string array, and a value chosen by
                    // its type code. Value texts are capped so they fit the slot.
                    if (ReportTopFragment.ToggleButtonState.SLEEP == parentViewModel.mToggleButtonState) {
                        String[] strings = getContext().getResources().getStringArray(R.array.report_top_settings_sleep);
                        // Iterates the configured count, so the settings list may not exceed the
                        // three section slots.
                        for (int i=0; i<settingsSleep.size(); i++) {
                            final int settingIndex = i;
                            // A tap shows the setting name for that slot, indexed by its type
                            // code. If showing the toast throws, ToastUtil shows the same text
                            // instead.
                            holder.sectionLayout[i].setOnClickListener(v -> {
                                if (!CommonUtil.oneClickEvent())
                                    return;
                                try {
                                    // 前回のToastを取り消す
                                    if (toast != null) {
                                        toast.cancel();
                                    }
                                    // The previous toast is cancelled first, so rapid taps on
                                    // different slots replace each other instead of queueing.
                                    toast = Toast.makeText(requireContext(), strings[settingsSleep.get(settingIndex)], Toast.LENGTH_LONG);
                                    toast.show();
                                }  catch (Exception e) {
                                    ToastUtil.cancelToast();
                                    ToastUtil.showToast(requireContext(), strings[settingsSleep.get(settingIndex)]);
                                }

                            });

                            // Type codes 0 to 9 each choose one value. A code outside that range
                            // leaves the slot's views as they were from an earlier bind.
                            switch (settingsSleep.get(i)) {
                                case 0:
                                    holder.sectionTextView[i].setVisibility(View.GONE);
                                    holder.sectionImageView[i].setVisibility(View.VISIBLE);
                                    // Mood icon from the record's self rate, which must be within
                                    // 0 to 5.
                                    holder.sectionImageView[i].setImageResource(rate_icon_id_array[tracking_data.getSelf_rate()]);
                                    break;
                                case 1:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#ffffff"));

                                    // Bed time in hours from the record's range. It is shown as
                                    // "24" at 24 hours or more, as whole hours from 10 upward
                                    // (10.9 gives "10"), and with one decimal below that (7.5
                                    // gives "7.5").
                                    double bedTime = (double)(tracking_data.getEndDate() - tracking_data.getStartDate()) / (60*60*1000);
                                    String bedTimeStr;
                                    // The same three-tier format is used for sleep time and for
                                    // snore time.
                                    if (bedTime >= 24) {
                                        bedTimeStr = "24";
                                    } else if (bedTime >= 10) {
                                        bedTimeStr = String.valueOf((int)bedTime);
                                    } else {
                                        bedTimeStr = String.format(Locale.US, "%.1f",bedTime);
                                    }
                                    holder.sectionTextView[i].setText(bedTimeStr);

                                    break;
                                case 2:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#00ff00"));

                                    // A sleep time of -1 means it was not calculated. Sleep
                                    // efficiency also checks sleep time to decide whether to show
                                    // "-".
                                    if (tracking_data.getSleepTime() == -1) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        double sleepTime = (double) (tracking_data.getSleepTime()) / (60 * 60 * 1000);
                                        String sleepTimeStr;
                                        if (sleepTime >= 24) {
                                            sleepTimeStr = "24";
                                        } else if (sleepTime >= 10) {
                                            sleepTimeStr = String.valueOf((int) sleepTime);
                                        } else {
                                            sleepTimeStr = String.format(Locale.US, "%.1f", sleepTime);
                                        }
                                        holder.sectionTextView[i].setText(sleepTimeStr);
                                    }
                                    break;
                                case 3:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#00ff00"));

                                    if (tracking_data.getSleepTime() == -1) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        // Efficiency is truncated to an int and capped at 100.
                                        holder.sectionTextView[i].setText((Math.min((int) tracking_data.getSleepEfficiency(), 100) + ""));
                                    }
                                    break;
                                case 4:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#5cc9f9"));

                                    // The falling-asleep duration is in milliseconds and shown in
                                    // whole minutes, capped at 60. A value of -1 shows "?".
                                    if (tracking_data.fallingAsleepDuration == -1) {
                                        holder.sectionTextView[i].setText("?");
                                    }else {
                                        // For example, 754,000 ms gives 12 and 4,200,000 ms gives
                                        // 60.
                                        holder.sectionTextView[i].setText((Math.min((int) (tracking_data.fallingAsleepDuration / 60000),60)) + "");
                                    }
                                    break;
                                case 5:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#5cc9f9"));

                                    // The real arousal count is capped at 999.
                                    if (tracking_data.realArousalCount == -1) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        holder.sectionTextView[i].setText((Math.min(tracking_data.realArousalCount,999)) + "");
                                    }
                                    break;
                                case 6:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#5cc9f9"));

                                    if (tracking_data.realArousalCount == -1) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        // Shows arousalCount, but hides it with "-" whenever
                                        // realArousalCount is -1.
                                        holder.sectionTextView[i].setText(tracking_data.arousalCount + "");
                                    }
                                    break;
                                case 7:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#5cc9f9"));

                                    // Only unedited records with a non-zero alarm time show alarm
                                    // figures.
                                    if (tracking_data.alarm_time == null || tracking_data.alarm_time == 0 || tracking_data.isEdited()) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        // Minutes from the alarm to the recorded end, capped at
                                        // 999. For example, an end 25 minutes after the alarm
                                        // shows 25.
                                        holder.sectionTextView[i].setText((Math.min((tracking_data.getEndDate() - tracking_data.alarm_time) / (60 * 1000), 999)) + "");
                                    }
                                    break;
                                case 8:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#5cc9f9"));

                                    if (tracking_data.alarm_time == null || tracking_data.alarm_time == 0 || tracking_data.isEdited()) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        // The snooze count is capped at 999.
                                        holder.sectionTextView[i].setText(Math.min(tracking_data.snooze_cnt,999) + "");
                                    }
                                    break;
                                case 9:
                                    // Type 9 shows the memo icon when a sleep memo exists and "-"
                                    // when it does not.
                                    if (tracking_data.isExistSleepMemo()) {
                                        holder.sectionTextView[i].setVisibility(View.GONE);
                                        holder.sectionImageView[i].setVisibility(View.VISIBLE);
                                        holder.sectionImageView[i].setImageResource(R.drawable.sleep_memo_icon);
                                    }else {
                                        holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                        holder.sectionImageView[i].setVisibility(View.GONE);
                                        holder.sectionTextView[i].setTextColor(Color.parseColor("#ffffff"));
                                        holder.sectionTextView[i].setText("-");
                                    }
                                    break;
                            }
                        }
                    } else {
                        // Snore mode uses the same slot mechanism with its own string array. Its
                        // snore-based values show "-" whenever the record has no snore object.
                        String[] strings = getContext().getResources().getStringArray(R.array.report_top_settings_snore);
                        for (int i=0; i<settingsSnore.size(); i++) {
                            final int settingIndex = i;
                            holder.sectionLayout[i].setOnClickListener(v -> {
                                if (!CommonUtil.oneClickEvent())
                                    return;
                                try {
                                    // 前回のToastを取り消す
                                    if (toast != null){
                                        toast.cancel();
                                    }
                                    toast = Toast.makeText(requireContext(), strings[settingsSnore.get(settingIndex)], Toast.LENGTH_LONG);
                                    toast.show();
                                }  catch (Exception e) {
                                    ToastUtil.cancelToast();
                                    ToastUtil.showToast(requireContext(), strings[settingsSnore.get(settingIndex)]);
                                }
                            });

                            // Type codes 0, 1 and 9 match sleep mode. Codes 2 to 8 read the
                            // record's snore object.
                            switch (settingsSnore.get(i)) {
                                case 0:
                                    holder.sectionTextView[i].setVisibility(View.GONE);
                                    holder.sectionImageView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setImageResource(rate_icon_id_array[tracking_data.getSelf_rate()]);
                                    break;
                                case 1:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#ffffff"));

                                    double bedTime = (double)(tracking_data.getEndDate() - tracking_data.getStartDate()) / (60*60*1000);
                                    String bedTimeStr;
                                    if (bedTime >= 24) {
                                        bedTimeStr = "24";
                                    } else if (bedTime >= 10) {
                                        bedTimeStr = String.valueOf((int)bedTime);
                                    } else {
                                        bedTimeStr = String.format(Locale.US, "%.1f",bedTime);
                                    }
                                    holder.sectionTextView[i].setText(bedTimeStr);

                                    break;
                                case 2:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#ebcb61"));

                                    String totalSnoreTime;
                                    // With no snore data "-" is shown. Otherwise the total snore
                                    // time in hours gets the three-tier format.
                                    if (tracking_data.snore == null) {
                                        totalSnoreTime = "-";
                                    }else {
                                        // The millisecond total is converted to fractional hours
                                        // before formatting.
                                        double totalSnore = (double)tracking_data.snore.getTotaSnoreTime() / (60*60*1000);
                                        if (totalSnore >= 24) {
                                            totalSnoreTime = "24";
                                        } else if (totalSnore >= 10) {
                                            totalSnoreTime = String.valueOf((int)totalSnore);
                                        } else {
                                            totalSnoreTime = String.format(Locale.US, "%.1f",totalSnore);
                                        }
                                    }
                                    holder.sectionTextView[i].setText(totalSnoreTime);
                                    break;
                                case 3:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#f1a43a"));

                                    if (tracking_data.snore == null) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        // The snore rate is computed over the record's full range,
                                        // truncated and capped at 100.
                                        holder.sectionTextView[i].setText((Math.min((int) tracking_data.snore.snoreRate(tracking_data.getEndDate() - tracking_data.getStartDate()), 100) + ""));
                                    }
                                    break;
                                case 4:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#ed772f"));

                                    if (tracking_data.snore == null) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        // Volume-band times are in milliseconds and shown in whole
                                        // minutes capped at 999. The mid and small bands below use
                                        // the same rule.
                                        holder.sectionTextView[i].setText((Math.min(tracking_data.snore.big_volume_time / 60000,999)) + "");
                                    }
                                    break;
                                case 5:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#f1a43a"));

                                    if (tracking_data.snore == null) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        holder.sectionTextView[i].setText((Math.min(tracking_data.snore.mid_volume_time / 60000,999)) + "");
                                    }
                                    break;
                                case 6:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#95b64a"));

                                    if (tracking_data.snore == null) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        holder.sectionTextView[i].setText((Math.min(tracking_data.snore.small_volume_time / 60000,999)) + "");
                                    }
                                    break;
                                case 7:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#ed772f"));

                                    if (tracking_data.snore == null) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        // Max and average volume are shown as stored, capped at
                                        // 999.
                                        holder.sectionTextView[i].setText(Math.min(tracking_data.snore.max_volume,999) + "");
                                    }
                                    break;
                                case 8:
                                    holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                    holder.sectionImageView[i].setVisibility(View.GONE);
                                    holder.sectionTextView[i].setTextColor(Color.parseColor("#ebcb61"));

                                    if (tracking_data.snore == null) {
                                        holder.sectionTextView[i].setText("-");
                                    }else {
                                        holder.sectionTextView[i].setText(Math.min(tracking_data.snore.avg_volume,999) + "");
                                    }
                                    break;
                                case 9:
                                    if (tracking_data.isExistSleepMemo()) {
                                        holder.sectionTextView[i].setVisibility(View.GONE);
                                        holder.sectionImageView[i].setVisibility(View.VISIBLE);
                                        holder.sectionImageView[i].setImageResource(R.drawable.sleep_memo_icon);
                                    }else {
                                        holder.sectionTextView[i].setVisibility(View.VISIBLE);
                                        holder.sectionImageView[i].setVisibility(View.GONE);
                                        holder.sectionTextView[i].setTextColor(Color.parseColor("#ffffff"));
                                        holder.sectionTextView[i].setText("-");
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    // Records without a time range show only the label. All section views are
                    // hidden, and long press is off while a tap still opens a dialog.
                    holder.noDataTextView.setVisibility(View.VISIBLE);
                    holder.noDataTextView.setText(getContext().getString(R.string.report_top_all_night_label));
                    holder.noDataTextView.setTextColor(Color.parseColor("#00ff00"));

                    for (int i = 0; i < 3; i++) {
                        holder.sectionTextView[i].setVisibility(View.GONE);
                        holder.sectionImageView[i].setVisibility(View.GONE);
                    }
                    // Still clickable, so a tap reaches graphOnClickListener and opens the no-data
                    // dialog for this record.
                    holder.graph_click_layout.setLongClickable(false);
                    holder.graph_click_layout.setClickable(true);
                }
            } else {
                // Placeholders show the no-data label. A tap opens the add-or-no-sleep dialog
                // through graphOnClickListener.
                holder.noDataTextView.setVisibility(View.VISIBLE);
                holder.noDataTextView.setText(getContext().getString(R.string.report_top_no_data_label));
                holder.noDataTextView.setTextColor(Color.parseColor("#80ffffff"));

                for (int i = 0; i < 3; i++) {
                    holder.sectionTextView[i].setVisibility(View.GONE);
                    holder.sectionImageView[i].setVisibility(View.GONE);
                }
                holder.graph_click_layout.setLongClickable(false);
                holder.graph_click_layout.setClickable(true);
            }

            // Section containers are shown or hidden last, by the mode's settings count, whatever
            // branch bound the values.
            if(ReportTopFragment.ToggleButtonState.SLEEP == parentViewModel.mToggleButtonState) {
                for (int i=0; i < 3; i++) {
                    holder.sectionLayout[i].setVisibility(settingsSleep.size() > i ? View.VISIBLE : View.GONE);
                }
            } else {
                for (int i=0; i < 3; i++) {
                    holder.sectionLayout[i].setVisibility(settingsSnore.size() > i ? View.VISIBLE : View.GONE);
                }
            }
            return view;
        }


        View.OnClickListener noDataOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("tracking_data", (TrackingData) v.getTag());
                onCreateDialog(ReportTopFragment.DIALOG_NO_DATA, bundle).show();
            }
        };

        /**
         * A long press on a row with a bar opens the action list (active state, add log, delete)
         * for the bound entry.
         */
        View.OnLongClickListener dataDeleteOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("tracking_data", (TrackingData) v.getTag());
                onCreateDialog(ReportTopFragment.DIALOG_ACTION_SELECT, bundle).show();
                return true;
            }
        };

        /**
         * Chooses what a row tap does from the bound entry's state, which is carried on the click
         * layer's tag.
         */
        View.OnClickListener graphOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingData data = (TrackingData) v.getTag();
                // A placeholder day offers to add a record or mark the day as without sleep.
                if (data.getId() == -1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tracking_data", (TrackingData) v.getTag());
                    onCreateDialog(ReportTopFragment.DIALOG_ADD_OR_NO_SLEEP, bundle).show();
                } else if (data.getStartDate() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tracking_data", (TrackingData) v.getTag());
                    onCreateDialog(ReportTopFragment.DIALOG_NO_DATA, bundle).show();
                } else {
                    // A record with a range opens its detail tab through BaseTopActivity. This is
                    // skipped if the activity is gone or finishing.
                    BaseTopActivity baseTopActivity = (BaseTopActivity) getActivity();
                    if (baseTopActivity != null && !baseTopActivity.isFinishing() && !baseTopActivity.isDestroyed()) {
                        baseTopActivity.changeRecordTab(data.getId());
                    }
                }
            }
        };
    }


    /**
     * Builds, but does not show, the dialog for a ReportTopFragment dialog id. The bundle's
     * "tracking_data" entry identifies the row. Any id not handled here returns null, and every
     * caller calls show() on the result at once.
     */
    private Dialog onCreateDialog(final int id, final Bundle bundle) {

        // The four data dialogs first resolve the entry to edit from the merged list.
        // DIALOG_ACTION_SELECT only passes its bundle on to further dialogs.
        switch (id) {
            case ReportTopFragment.DIALOG_NO_DATA:
            case ReportTopFragment.DIALOG_DELETE:
            case ReportTopFragment.DIALOG_ACTIVE_SELECT:
            case ReportTopFragment.DIALOG_ADD_OR_NO_SLEEP: {
                // The entry that was tapped, as stored in the bundle.
                final TrackingData dummy_data = (TrackingData) bundle.getSerializable("tracking_data");

                // Edits should land on the entry the adapter shows. A record is matched by id; a
                // placeholder is matched to the first placeholder with the same day of month.
                Iterator<TrackingData> iterator = parentViewModel.date_marge_tracking_list.iterator();

                // 一致するデータが無ければ渡されたデータを使う
                TrackingData data = dummy_data;
                while (iterator.hasNext()) {
                    TrackingData candidate = iterator.next();
                    if (dummy_data.getId() != -1) {
                        if (dummy_data.getId() == candidate.getId()) {
                            data = candidate;
                            break;
                        }

                    } else if (candidate.getId() == -1) {

                        // Placeholders have no id, so their day of month is compared instead.
                        // Since the list covers a single month, this identifies the day.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(dummy_data.getEndDate());

                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(candidate.getEndDate());

                        if (cal.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
                            data = candidate;
                            break;
                        }
                    }

                }
                // Final copy so the dialog callbacks below can capture it.
                final TrackingData tracking_data = data;

                switch (id) {
                    // Single choice between a placeholder (item 0) and an empty record (item 1).
                    // The current state is pre-checked, and only a different choice changes
                    // anything.
                    case ReportTopFragment.DIALOG_NO_DATA: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.dialog_tracking_data_no_data_title));


                        // For example, a placeholder pre-checks item 0, so tapping it again only
                        // dismisses the dialog.
                        int selct_item = tracking_data.getId() == -1 ? 0 : 1;
                        final int select_itme = selct_item;
                        builder.setSingleChoiceItems(R.array.no_data_set, selct_item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Either branch writes under SleepDataDatabase.lock_obj, starts a
                                // sync, updates the entry in place, redraws, and broadcasts the
                                // change.
                                if (select_itme != which) {

                                    // Deleting the record turns the entry back into a placeholder.
                                    // Resetting the id to -1 is what makes getView and the tap
                                    // listener treat it as one.
                                    if (which == 0) {
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            SleepDataDatabase db = new SleepDataDatabase(requireContext());
                                            db.deleteTrackingData(tracking_data.getId());
                                            db.close();
                                            CommonUtil.startSync(getContext());
                                        }
                                        // The database row is gone, so the entry's identifiers are
                                        // cleared to placeholder values.
                                        tracking_data.setId(-1);
                                        tracking_data.report_id = null;
                                        tracking_data.timestamp = 0;
                                    } else {
                                        // An empty value list is stored and the new database id
                                        // adopted, so the entry becomes a real record with no time
                                        // range.
                                        tracking_data.setAccelerometerValuesList(new ArrayList<>());
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            SleepDataDatabase db = new SleepDataDatabase(requireContext());
                                            int tracking_id = db.insertTrackingData(tracking_data);
                                            db.close();
                                            CommonUtil.startSync(getContext());
                                            tracking_data.setId(tracking_id);
                                        }
                                    }
                                    // Redraws the rows with the changed entry. Statistics are not
                                    // recomputed on this path.
                                    adapter.notifyDataSetChanged();
                                    sendUpdateParent();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        return builder.create();
                    }

                    // Confirms deletion. On OK it deletes the record, logs the event, tells any
                    // ReportReocrdFragment, then either removes the entry or turns it into a
                    // placeholder so the day keeps a row.
                    case ReportTopFragment.DIALOG_DELETE: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.dialog_tracking_data_delete_title)).
                                setMessage(R.string.dialog_tracking_data_delete_msg).
                                setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The active flag is copied from the bundle's data onto
                                        // the resolved entry before it is deleted.
                                        tracking_data.setActive(dummy_data.isActive());
                                        synchronized (SleepDataDatabase.lock_obj) {
                                            SleepDataDatabase db = new SleepDataDatabase(requireContext());
                                            db.deleteTrackingData(tracking_data.getId());
                                            db.close();
                                            CommonUtil.startSync(getContext());
                                        }

                                        // Records the deletion with the CommonUtil event log,
                                        // using the code 2001.
                                        CommonUtil.setTrackingEventLog(getContext(), tracking_data.getId(), 2001);
                                        // The record fragment, if present under its class-name
                                        // tag, also drops the deleted record.
                                        ReportReocrdFragment recordFragment = (ReportReocrdFragment) getFragmentManager().findFragmentByTag(ReportReocrdFragment.class.getName());
                                        if (recordFragment != null) {
                                            recordFragment.delete(tracking_data);
                                        }
                                        // del_index counts entries skipped until another real
                                        // record on the same day is found. Reaching the list size
                                        // means no such record exists. For example, if day 2 holds
                                        // A and B and A is deleted, B stops the scan early and A
                                        // is removed. If A is alone, every entry is skipped and A
                                        // stays as a placeholder.
                                        int del_index = 0;
                                        for (TrackingData dummy_data:parentViewModel.date_marge_tracking_list) {
                                            if (dummy_data.getId() == -1 || dummy_data.getId() == tracking_data.getId()) {
                                                del_index++;
                                                continue;
                                            }

                                            Calendar cal = Calendar.getInstance();
                                            cal.setTimeInMillis(tracking_data.getEndDate());

                                            Calendar cal2 = Calendar.getInstance();
                                            cal2.setTimeInMillis(dummy_data.getEndDate());
                                            if (cal.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH)) {
                                                del_index++;
                                                continue;
                                            }
                                            break;
                                        }

                                        // The last record of its day becomes a placeholder in
                                        // place, so the day keeps exactly one row.
                                        if (del_index == parentViewModel.date_marge_tracking_list.size()) {
                                            tracking_data.setId(-1);
                                            tracking_data.setStartDate(0);
                                        }else {
                                            // Another record still stands for the day, so this
                                            // entry is removed from both the merged list and the
                                            // raw list.
                                            parentViewModel.date_marge_tracking_list.remove(tracking_data);
                                            parentViewModel.trackingDataList.remove(tracking_data);
                                        }
                                        // Statistics and the pager are refreshed, because the
                                        // deleted record may have counted toward the averages.
                                        parentViewModel.setStatisticsData();

                                        viewPager();

                                        adapter.notifyDataSetChanged();
                                        sendUpdateParent();
                                    }
                                }).
                                setNegativeButton(R.string.label_cancel, null);
                        return builder.create();
                    }

                    // Single choice where item 0 means active. A different choice updates the
                    // record's flag in the database and refreshes statistics, pager and rows.
                    case ReportTopFragment.DIALOG_ACTIVE_SELECT: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.dialog_tracking_data_active_title));


                        // An active record pre-checks item 0.
                        int select_item = tracking_data.isActive() ? 0 : 1;
                        final int select_itme = select_item;
                        builder.setSingleChoiceItems(R.array.tracking_data_active_set, select_item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (select_itme != which) {

                                    // Item 0 sets active and any other item sets inactive. getView
                                    // then draws inactive bars at half opacity.
                                    tracking_data.setActive(which == 0);
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        SleepDataDatabase db = new SleepDataDatabase(requireContext());
                                        db.activeTrackingData(tracking_data.getId(), tracking_data.isActive());
                                        db.close();
                                        CommonUtil.startSync(getContext());
                                    }
                                    // The active state changes which records the statistics
                                    // include, so they are recomputed before the pager is rebuilt.
                                    parentViewModel.setStatisticsData();

                                    viewPager();

                                    adapter.notifyDataSetChanged();
                                    sendUpdateParent();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.label_cancel, null);
                        return builder.create();
                    }

                    // No item is pre-checked, so any choice acts. Item 0 opens the add screen and
                    // any other item stores an empty record for the day.
                    case ReportTopFragment.DIALOG_ADD_OR_NO_SLEEP: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.dialog_tracking_data_no_data_title));

                        // A checked item of -1 leaves every choice unchecked.
                        builder.setSingleChoiceItems(R.array.add_or_no_sleep_set, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only a placeholder can be added to. The day's end date is passed
                                // as "time", and the result returns through onActivityResult with
                                // request code 0.
                                if (which == 0) {
                                    if (tracking_data.getId() == -1) {
                                        Intent intent = new Intent(getContext(), ReportLogAddActivity.class);
                                        intent.putExtra("time", tracking_data.getEndDate());
                                        startActivityForResult(intent, 0);
                                    }
                                } else {
                                    // Same insert as the no-data dialog: an empty value list is
                                    // saved and the database id adopted.
                                    tracking_data.setAccelerometerValuesList(new ArrayList<>());
                                    synchronized (SleepDataDatabase.lock_obj) {
                                        SleepDataDatabase db = new SleepDataDatabase(requireContext());
                                        int tracking_id = db.insertTrackingData(tracking_data);
                                        db.close();
                                        CommonUtil.startSync(getContext());
                                        tracking_data.setId(tracking_id);
                                    }
                                    adapter.notifyDataSetChanged();
                                    sendUpdateParent();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        return builder.create();
                    }
                }
                break;
            }

            // The action list reuses the same bundle for the dialog it opens next. Item 0 opens
            // the active choice, item 1 opens the add screen with the entry's end date, and any
            // other item opens the delete confirmation.
            case ReportTopFragment.DIALOG_ACTION_SELECT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.dialog_tracking_data_action_title)).
                        setItems(R.array.tracking_data_action_set1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The follow-up dialog is built from the same bundle, so it
                                // resolves the same entry.
                                if (which == 0) {
                                    onCreateDialog(ReportTopFragment.DIALOG_ACTIVE_SELECT, bundle).show();
                                } else if (which == 1) {
                                    // The bundle's copy is used directly here, since only its end
                                    // date is needed.
                                    TrackingData tracking_data = (TrackingData) bundle.getSerializable("tracking_data");

                                    Intent intent = new Intent(getContext(), ReportLogAddActivity.class);
                                    intent.putExtra("time", tracking_data.getEndDate());
                                    startActivityForResult(intent, 0);
                                }else {
                                    onCreateDialog(ReportTopFragment.DIALOG_DELETE, bundle).show();
                                }
                                dialog.dismiss();
                            }
                        }).
                        setNegativeButton(R.string.label_cancel, null);
                return builder.create();
            }
        }

        // Reached for ids not listed above. Callers invoke show() on the result, so only the
        // listed ids may be passed in.
        return null;

    }


    /**
     * 親のActivityへ更新のブロードキャストを送る
     */
    private void sendUpdateParent() {
        // Without an attached activity nothing is sent.
        if (getActivity() != null) {
            //Intentインスタンス生成 - 相手の指定
            Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE");
            // An implicit broadcast with the fixed action string. Receivers registered for that
            // action can refresh after any change made here.
            getActivity().sendBroadcast(intent);
        }
    }
}
