/*
 * Shows an analysis of a "best" sleep window (start minute, end minute and duration) taken either
 * from the three app-computed values passed in an int array or from user-edited values kept in
 * shared preferences. createDisplay reads the last 30 days of tracking records from the database
 * under a shared lock. From them it builds a running sleep debt, counts alarm wake-ups that land
 * inside the window, and sorts the window's midpoint into a type, filling several comment texts
 * along the way. The window itself is drawn as one synthetic record in a list served by the inner
 * adapter, whose rows all share one horizontal scroll offset. Tapping edit opens another screen
 * for a result; on OK the preferences are read again and createDisplay runs again.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.ActivitySleepAnalysisBestBinding;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.ReportTopGraphScrollView;
import jp.co.evrerio.sleep.report.ReportTopGraphTimeView;
import jp.co.evrerio.sleep.report.ViewAllScrollViewListener;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DateTimeUtil;
import jp.co.evrerio.sleep.util.SleepAnalysisUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class SleepAnalysisBestActivity extends BaseActivity {
    /**
     * Request code for the edit screen; onActivityResult redraws only when this code comes back
     * with RESULT_OK.
     */
    private final int RC_BEST_EDIT = 1;
    /**
     * Best window in use, as minutes of the day, chosen in onCreate and again in onActivityResult
     * from the app or edited values; getTrackingListForGraph also accepts values of 24:00 or more
     * by taking one day off.
     */
    private int bestStartMin;
    private int bestEndMin;
    /**
     * Length of the chosen window in minutes, wrapped past midnight, so an end before the start
     * still gives a positive duration.
     */
    private int bestSleepMin;
    /**
     * Exactly three entries: app start minute, app end minute and app sleep minutes; start or end
     * of -1 means the app has no value.
     */
    private int[] bests;
    /**
     * Read from preferences with a default of true; it picks the app values over the edited ones
     * and also controls the caution icon and comment texts A and B.
     */
    private boolean isUseAppValue;
    private int appStartMin;
    private int appEndMin;
    private int appSleepMin;
    /**
     * Edited start and end minutes from preferences, -1 when the user has never set them.
     */
    private int editStartMin;
    private int editEndMin;
    /**
     * Caution flag from the launching intent; the icon is shown only when this is set and app
     * values are in use.
     */
    private boolean isCaution;
    private SleepGraphListAdapter sleepGraphListAdapter;
    /**
     * Filled by createDisplay and read later by the adapter's getView for the wake-up view, so it
     * must be set before the list is built.
     */
    private List<TrackingData> trackingDataListLast30Days;
    private ActivitySleepAnalysisBestBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySleepAnalysisBestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // With no intent, state comes from the saved bundle under the same keys that
        // onSaveInstanceState writes; with neither source the screen closes.
        Intent intent = getIntent();
        if (intent == null) {
            if (savedInstanceState == null) {
                finish();
                return;
            }
            bests = savedInstanceState.getIntArray("ARG_KEY_INT_ARRAY");
            isCaution = savedInstanceState.getBoolean("ARG_KEY_BOOLEAN");
        } else {
            bests = intent.getIntArrayExtra("ARG_KEY_INT_ARRAY");
            isCaution = intent.getBooleanExtra("ARG_KEY_BOOLEAN", false);
        }
        // Any other length would make bests[0..2] below fail, so the screen closes instead.
        if (bests == null || bests.length != 3) {
            finish();
            return;
        }

        // Non-premium users see the trial notice with the days left; its dialog's purchase button
        // sets the application's analyticsBillingRoteType to 24 before opening the premium screen.
        if (!CommonUtil.isBillingPremium(this)) {
            binding.tvTrial.setVisibility(View.VISIBLE);
            binding.tvTrial.setText(String.format(getString(R.string.statistics_trial_msg), StatisticsUtil.getTrialLeftDays(this)));
            binding.tvTrial.setOnClickListener(v -> new AlertDialog.Builder(SleepAnalysisBestActivity.this)
                    .setMessage(R.string.sleep_memo_trial_dialog_msg)
                    .setPositiveButton(R.string.label_purchase, (dialog, which) -> {
                        ((BaseApplication)getApplication()).analyticsBillingRoteType = 24;
                        startActivity(new Intent(SleepAnalysisBestActivity.this, PremiumIntroductionActivity.class));
                    })
                    .setNegativeButton(R.string.label_close, null).show());
        } else {
            binding.tvTrial.setVisibility(View.GONE);
        }

        appStartMin = bests[0];
        appEndMin = bests[1];
        appSleepMin = bests[2];

        SharedPreferences settings = CommonUtil.getDefaultSharedPreferences(this);
        // App values are the default when the flag was never stored; missing edited values read as
        // -1.
        isUseAppValue = settings.getBoolean("sleep_analysis_best_use_app_key", true);
        editStartMin = settings.getInt("sleep_analysis_best_start_key", -1);
        editEndMin = settings.getInt("sleep_analysis_best_end_key", -1);

        // App values win only when the flag is on and both app times are set; otherwise edited
        // values are used. Example for edited 23:00 (1380) to 7:00 (420): 420 - 1380 = -960, plus
        // 1440 gives 480 minutes.
        if (isUseAppValue && appStartMin != -1 && appEndMin != -1) {
            bestSleepMin = appSleepMin;
            bestStartMin = appStartMin;
            bestEndMin = appEndMin;
        } else if (editStartMin != -1 && editEndMin != -1) {
            bestSleepMin = editEndMin - editStartMin;
            if (bestSleepMin < 0) {
                bestSleepMin += 24 * 60;
            }
            bestStartMin = editStartMin;
            bestEndMin = editEndMin;
        } else {
            // With no usable pair from either source, the exception is thrown and caught on the
            // spot just to print its stack trace, and the screen closes before any display is
            // built.
            try {
                throw new SleepAnalysisUtil.SleepAnalysisException();
            } catch (SleepAnalysisUtil.SleepAnalysisException e) {
                e.printStackTrace();
                finish();
                return;
            }
        }

        binding.ivCaution.setOnClickListener(v -> new AlertDialog.Builder(SleepAnalysisBestActivity.this)
                .setMessage(R.string.sleep_analysis_best_caution)
                .setPositiveButton(R.string.label_close, (dialog, which) -> {
                }).show());

        // The tap is ignored when CommonUtil.oneClickEvent() returns false; the edit screen gets
        // the same app values array, and its result lands in onActivityResult.
        binding.btnEditBest.setOnClickListener(v -> {
            if (!CommonUtil.oneClickEvent()) return;

            Intent editIntent = new Intent(SleepAnalysisBestActivity.this, SleepAnalysisEditActivity.class);
            editIntent.putExtra("ARG_KEY_INT_ARRAY", bests);
            startActivityForResult(editIntent, RC_BEST_EDIT);
        });

        binding.btnBack.setOnClickListener(v -> finish());

        // Runs last because it reads every best and edit field set above.
        createDisplay();
    }

    @Override
    protected void setBackgroundEdge() {
        // Only on API 34 and above: the window goes edge to edge and a stretched background image
        // is inserted at index 0 of the decor view so it draws behind all other content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(getWindow());
            ViewGroup decorView = (ViewGroup)this.getWindow().getDecorView();
            ImageView backgroundImage = new ImageView(this);
            backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundImage.setImageResource(R.drawable.background);
            decorView.addView(backgroundImage, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same keys as the intent extras, so onCreate's restore path can read them back when the
        // intent is missing.
        outState.putIntArray("ARG_KEY_INT_ARRAY", bests);
        outState.putBoolean("ARG_KEY_BOOLEAN", isCaution);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the current window and display untouched.
        if (requestCode == RC_BEST_EDIT && resultCode == Activity.RESULT_OK) {
            SharedPreferences settings = CommonUtil.getDefaultSharedPreferences(this);
            isUseAppValue = settings.getBoolean("sleep_analysis_best_use_app_key", true);
            editStartMin = settings.getInt("sleep_analysis_best_start_key", -1);
            editEndMin = settings.getInt("sleep_analysis_best_end_key", -1);
            // After editing, the choice follows the stored flag with the same -1 checks made in
            // onCreate, and the current values stay when neither source is set.
            if (isUseAppValue && appStartMin != -1 && appEndMin != -1) {
                bestStartMin = appStartMin;
                bestEndMin = appEndMin;
                bestSleepMin = appSleepMin;
            } else if (editStartMin != -1 && editEndMin != -1) {
                bestStartMin = editStartMin;
                bestEndMin = editEndMin;
                bestSleepMin = editEndMin - editStartMin;
                if (bestSleepMin < 0) {
                    bestSleepMin += 24 * 60;
                }
            }
            // Redraws everything, including a new graph adapter, with the updated window.
            createDisplay();
        }
    }

    private void createDisplay() {

        // The caution icon applies only to the app-computed window.
        if (isCaution && isUseAppValue) {
            binding.ivCaution.setVisibility(View.VISIBLE);
        } else {
            binding.ivCaution.setVisibility(View.GONE);
        }

        // Entry 0 is used for the app window and entry 1 for the edited one.
        String[] best_comment = getResources().getStringArray(R.array.sleep_analysis_best_comment_a);
        if (isUseAppValue) {
            binding.tvCommentA.setText(best_comment[0]);
        } else {
            binding.tvCommentA.setText(best_comment[1]);
        }

        List<TrackingData> trackingDataListLast;
        // SleepDataDatabase.lock_obj serializes database access; a new helper is created for each
        // read.
        synchronized (SleepDataDatabase.lock_obj) {
            trackingDataListLast = new SleepDataDatabase(this.getApplicationContext()).getTrackingDataLast();
        }
        // With no records only the time labels are filled; comments B to D, the count and the
        // graph are left as they were.
        if (null == trackingDataListLast || 0 == trackingDataListLast.size()) {
            setBestTimes();
            return;
        }
        // The end time of the first returned record anchors the 30-day range.
        long lastMills = trackingDataListLast.get(0).getEndDate();
        DateTime last = new DateTime(lastMills);

        //1時スタートの為、range-1
        DateTime from = last.minusDays(29).withMillisOfDay(0);

        // The range runs from midnight 29 days before the anchor's day up to one millisecond past
        // the anchor's end, so a record ending on day D gives days D-29 through D.
        synchronized (SleepDataDatabase.lock_obj) {
            trackingDataListLast30Days = new SleepDataDatabase(this.getApplicationContext()).getTrackingDataListRangeActiveOnly(from.getMillis(), lastMills + 1, true, false);
        }

        // One entry per run of records that share an end day, each carrying that run's summed
        // sleep and the best duration.
        List<SleepDebt> sleepDebtList = new ArrayList<>();
        long sum_time = 0; //合計時間(単位：ミリ秒)
        // -1 in both means no day has been started yet.
        int pre_year = -1, pre_day_of_year = -1;

        // Records are grouped by the calendar day (year and day of year) of their end time; only
        // consecutive records on the same day are merged, so the grouping depends on the order the
        // database returns.
        for (int i = 0; i < trackingDataListLast30Days.size(); i++) {
            TrackingData trackingData = trackingDataListLast30Days.get(i);
            DateTime endDate = new DateTime(trackingData.getEndDate());
            endDate = endDate.withMillisOfDay(0);

            if (pre_year == -1 && pre_day_of_year == -1) {
                //最初のデータ
                sum_time = trackingData.getEndDate() - trackingData.getStartDate();
                pre_year = endDate.getYear();
                pre_day_of_year = endDate.getDayOfYear();

            } else if (pre_year == endDate.getYear() && pre_day_of_year == endDate.getDayOfYear()) {
                sum_time += trackingData.getEndDate() - trackingData.getStartDate();
            } else {
                // When the day changes, the total so far is pushed as one entry and counting
                // restarts with the current record.
                sleepDebtList.add(new SleepDebt(endDate, (int) sum_time, bestSleepMin));
                sum_time = trackingData.getEndDate() - trackingData.getStartDate();
                pre_year = endDate.getYear();
                pre_day_of_year = endDate.getDayOfYear();
            }

            // The last record always flushes the running total, whether it opened a new day or
            // joined the current one.
            if (i == trackingDataListLast30Days.size() - 1) {
                //最後のリスト
                sleepDebtList.add(new SleepDebt(endDate, (int) sum_time, bestSleepMin));
            }
        }

        // Running debt in milliseconds: each entry adds the best duration minus its sleepMillis,
        // and the sum is clamped at zero after every step, so extra sleep can only pay off debt
        // and never builds a credit. Example with a best of 480 minutes (28,800,000 ms): 6 h slept
        // gives 7,200,000, then 9 h gives 3,600,000, then 10 h would go negative and becomes 0.
        int sleepDebtSum = 0;
        for (int j = 0; j < sleepDebtList.size(); j++) {
            SleepDebt sleepDebt = sleepDebtList.get(j);

            sleepDebtSum += bestSleepMin * 60000 - sleepDebt.sleepMillis;
            if (sleepDebtSum < 0) {
                sleepDebtSum = 0;
            }
        }

        String[] best_comment_B = getResources().getStringArray(R.array.sleep_analysis_best_comment_b);
        String ans_text = "";

        // Comment B holds up to three paragraphs separated by blank lines: a debt of at least one
        // hour (app window only) formatted with the best hours and minutes, for example 450
        // minutes as "7" and "30"; a best under 6 h; and a best of 9 h or more.
        if (isUseAppValue) {
            if (sleepDebtSum >= DateUtils.HOUR_IN_MILLIS) {
                int bess_h = bestSleepMin / 60;
                int best_m = bestSleepMin % 60;
                ans_text = String.format(best_comment_B[0], bess_h + "", best_m + "");
            }
        }
        if (bestSleepMin < 6 * 60) {
            if (ans_text.isEmpty()) {
                ans_text = best_comment_B[1];
            } else {
                ans_text += "\n\n" + best_comment_B[1];
            }
        }
        if (bestSleepMin >= 9 * 60) {
            if (ans_text.isEmpty()) {
                ans_text = best_comment_B[2];
            } else {
                ans_text += "\n\n" + best_comment_B[2];
            }
        }
        // The view is hidden when none of the three cases apply.
        if (ans_text.isEmpty()) {
            binding.tvCommentB.setVisibility(View.GONE);
        } else {
            binding.tvCommentB.setVisibility(View.VISIBLE);
            binding.tvCommentB.setText(ans_text);
        }

        binding.sleepGraphList.setScrollingCacheEnabled(false);

        //グラデーション
        binding.sleepGraphList.setVerticalFadingEdgeEnabled(true);
        binding.sleepGraphList.setCacheColorHint(Color.parseColor("#023e66"));
        // Fading edge length is in pixels.
        binding.sleepGraphList.setFadingEdgeLength(6);

        // Built after the 30-day list is set, because the adapter's rows read that list.
        setGraphListView();

        // Counts alarm-ended records whose end minute of the day lies between the best start and
        // 30 minutes before the best end; records that did not end by alarm are skipped.
        int awakeningCount = 0;
        for (TrackingData trackingData : trackingDataListLast30Days) {
            if (!trackingData.wake_by_alarm) {
                continue;
            }
            DateTime dateTime = new DateTime(trackingData.getEndDate());
            int endTime = dateTime.get(DateTimeFieldType.minuteOfDay());
            int bestEndTime = bestEndMin;
            int bestStartTime = bestStartMin;
            // Window crosses midnight: end times before noon move into the next day so both sides
            // compare on one scale. Example with a best of 23:00 to 7:00: the end becomes 1860,
            // and the limit after the 30-minute cut is 1830. A wake at 6:20 (380 becomes 1820) is
            // counted, a wake at 6:40 (1840) is not, and a wake at 23:30 (1410) is counted.
            if (bestEndTime - bestStartTime < 0) {
                //Best各時刻が0:00をまたぐ場合
                if (bestEndTime / 60 < 12) {
                    //Best終了時刻が12:00前か後かどうかを判定
                    bestEndTime += 24 * 60;
                }
                if (endTime / 60 < 12) {
                    //この場合、ちょうど0:00は目覚ましの設定可能な時刻より、12:00後の数値(ex:bestEndTime:8:00)で考えないと矛盾する
                    endTime += 24 * 60;
                }
                if (endTime < bestStartTime) {
                    continue;
                }
                //終了時刻からBestの終了時刻を30分マイナス
                bestEndTime -= 30;
                if (endTime > bestEndTime) {
                    continue;
                }
            } else {
                // Same-day window, for example best 1:00 to 9:00: the limit becomes 510, so a wake
                // at 8:15 (495) is counted.
                if (endTime < bestStartTime) {
                    continue;
                }
                //終了時刻からBestの終了時刻を30分マイナス
                bestEndTime -= 30;
                if (endTime > bestEndTime) {
                    continue;
                }
            }
            awakeningCount++;
        }
        binding.tvBestAwakening.setText(getString(R.string.number_count, String.valueOf(awakeningCount)));

        String[] bestComment = getResources().getStringArray(R.array.sleep_analysis_best_comment_c);
        String ansText = String.format(bestComment[0], awakeningCount + "");
        // Percentage of all records in the 30-day list, not only alarm ones, truncated; 3 of 20
        // gives 15. An empty list gives 0/0.0f = NaN, which the int cast turns into 0.
        int parcent = (int) ((awakeningCount / (float) trackingDataListLast30Days.size()) * 100);

        // Badge colour follows the percentage (0, under 50, 50 or more); mutate() gives this view
        // its own drawable state so the colour change does not reach other users of the same
        // background. The background must be a GradientDrawable for the cast to succeed.
        if (parcent == 0) {
            ansText += bestComment[1];
            ((GradientDrawable) binding.tvBestAwakening.getBackground().mutate()).setColor(ContextCompat.getColor(this, R.color.sleep_analysis_blue));
        } else if (parcent < 50) {
            ansText += String.format(bestComment[2], parcent + "%");
            ((GradientDrawable) binding.tvBestAwakening.getBackground().mutate()).setColor(ContextCompat.getColor(this, R.color.sleep_analysis_light_orange));
        } else {
            ansText += String.format(bestComment[3], parcent + "%");

            ((GradientDrawable) binding.tvBestAwakening.getBackground().mutate()).setColor(ContextCompat.getColor(this, R.color.sleep_analysis_dark_orange));
        }

        binding.tvCommentC.setText(ansText);

        String[] best_type = getResources().getStringArray(R.array.sleep_analysis_best_type);
        String[] comment_d = getResources().getStringArray(R.array.sleep_analysis_best_comment_d);
        // Midpoint of the window, normalised into the 12:00 to next-day 11:59 span counted from
        // the previous midnight (720 to 2159 for an end within the day). Example for 23:00 to 7:00
        // lasting 480 minutes: 420 - 240 = 180, which is under 720 and so becomes 1620, landing in
        // type index 2 with comment index 0.
        int harf_time = bestEndMin - (bestSleepMin / 2);
        if (harf_time < 0) {
            harf_time += 1440;
        }
        if (harf_time < 720) {
            harf_time += 1440;
        }
        // Buckets: 22:00 to 2:00 is type 0; then hourly types 1 to 5 up to 7:00; 7:00 to 10:00 is
        // type 6; anything else is type 7. Comments D 0 to 3 cover groups of these types.
        if (harf_time >= 1320 && harf_time < 1560) {
            binding.tvBestType.setText(best_type[0]);
            binding.tvCommentD.setText(comment_d[0]);
        } else if (harf_time >= 1560 && harf_time < 1620) {
            binding.tvBestType.setText(best_type[1]);
            binding.tvCommentD.setText(comment_d[0]);
        } else if (harf_time >= 1620 && harf_time < 1680) {
            binding.tvBestType.setText(best_type[2]);
            binding.tvCommentD.setText(comment_d[0]);
        } else if (harf_time >= 1680 && harf_time < 1740) {
            binding.tvBestType.setText(best_type[3]);
            binding.tvCommentD.setText(comment_d[1]);
        } else if (harf_time >= 1740 && harf_time < 1800) {
            binding.tvBestType.setText(best_type[4]);
            binding.tvCommentD.setText(comment_d[2]);
        } else if (harf_time >= 1800 && harf_time < 1860) {
            binding.tvBestType.setText(best_type[5]);
            binding.tvCommentD.setText(comment_d[2]);
        } else if (harf_time >= 1860 && harf_time < 2040) {
            binding.tvBestType.setText(best_type[6]);
            binding.tvCommentD.setText(comment_d[2]);
        } else {
            binding.tvBestType.setText(best_type[7]);
            binding.tvCommentD.setText(comment_d[3]);
        }

        // Time labels are written on both the early-return path and the full path.
        setBestTimes();
    }

    /**
     * Writes the window and its duration using the same source rule as onCreate, reading the app
     * or edited fields directly; when neither pair is set, both labels keep their old text.
     * Example for 22:30 (1350) to 6:00 (360): 360 - 1350 + 1440 = 450 minutes.
     */
    private void setBestTimes() {
        if (isUseAppValue && appStartMin != -1 && appEndMin != -1) {
            String ans_str = DateTimeUtil.getTimeStringForMinute(appStartMin, this);
            ans_str += "-";
            ans_str += DateTimeUtil.getTimeStringForMinute(appEndMin, this);
            binding.tvBestStartEnd.setText(ans_str);

            int sleep_min = appEndMin - appStartMin;
            if (sleep_min < 0) {
                sleep_min += 1440;
            }

            SpannableString hmin_ss = DateTimeUtil.minToHMinSpannableString(this, sleep_min, true, true);
            binding.tvBestSleep.setText(hmin_ss);
        } else if (editStartMin != -1 && editEndMin != -1) {
            String ans_str = DateTimeUtil.getTimeStringForMinute(editStartMin, this);
            ans_str += "-";
            ans_str += DateTimeUtil.getTimeStringForMinute(editEndMin, this);

            binding.tvBestStartEnd.setText(ans_str);

            int sleep_min = editEndMin - editStartMin;
            if (sleep_min < 0) {
                sleep_min += 1440;
            }
            SpannableString hmin_ss = DateTimeUtil.minToHMinSpannableString(this, sleep_min, true, true);
            binding.tvBestSleep.setText(hmin_ss);
        }
    }

    /**
     * The old adapter is cleared before a new one replaces it, so a redraw after editing starts
     * from fresh rows.
     */
    private void setGraphListView() {
        List<TrackingData> trackingDataList = getTrackingListForGraph();
        if (0 == trackingDataList.size()) {
            finish();
            return;
        }

        if (null != sleepGraphListAdapter) {
            sleepGraphListAdapter.clear();
        }

        sleepGraphListAdapter = new SleepGraphListAdapter(this, trackingDataList);
        binding.sleepGraphList.setAdapter(sleepGraphListAdapter);
    }

    /**
     * Builds one record spanning the best window on today's date, moving the end to tomorrow when
     * the start is later. Example for 23:00 and 7:00: today 23:00 to tomorrow 7:00, eight hours.
     */
    private List<TrackingData> getTrackingListForGraph() {
        List<TrackingData> trackingDataList = new ArrayList<>();

        TrackingData trackingData = new TrackingData();
        int adjust_start_min = bestStartMin;
        // A value of 24:00 or more loses one day so that withHourOfDay gets 0 to 23; for example
        // 1500 becomes 60, which is 1:00.
        if ((adjust_start_min / 60) >= 24) {
            adjust_start_min = adjust_start_min - 24 * 60;
        }
        int adjust_end_min = bestEndMin;
        if ((adjust_end_min / 60) >= 24) {
            adjust_end_min = adjust_end_min - 24 * 60;
        }
        DateTime start = new DateTime().withHourOfDay(adjust_start_min / 60).withMinuteOfHour(adjust_start_min % 60).withSecondOfMinute(0).withMillisOfSecond(0);
        DateTime end = new DateTime().withHourOfDay(adjust_end_min / 60).withMinuteOfHour(adjust_end_min % 60).withSecondOfMinute(0).withMillisOfSecond(0);
        if (start.isAfter(end)) {
            end = end.plusDays(1);
        }
        trackingData.setStartDate(start.getMillis());
        trackingData.setEndDate(end.getMillis());

        trackingDataList.add(trackingData);
        return trackingDataList;
    }

    /**
     * Lays out each row as a strip 49 hour-columns wide and keeps every visible row scrolled to
     * one shared horizontal offset.
     */
    public class SleepGraphListAdapter extends ArrayAdapter<TrackingData> {

        private final ViewGroup.LayoutParams mGraphLp;
        /**
         * Pixel width of one hour on the graph; every bar position and size below scales from it.
         */
        private final int one_hour_width;
        private final LayoutInflater inflater;
        /**
         * Shared scroll offset in pixels, handed to new rows and updated when any row scrolls.
         */
        private int cur_horizontal_position = 0;

        /**
         * Measures a dummy row from another layout to find the width of its clock column, then
         * divides the remaining screen width among 49 hour slots when that beats the default
         * dimension. Example: a 1080 px screen, a 200 px column and a default of 16 give 784 <
         * 880, so each hour is 880 / 49 = 17 px.
         */
        SleepGraphListAdapter(Activity context, List<TrackingData> objects) {
            super(context, 0, objects);

            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dummy_list_item = inflater.inflate(R.layout.social_jet_lag_list_itme, null, false);

            LinearLayout dummy_list_item_clock_layout = dummy_list_item.findViewById(R.id.report_top_list_item_root);

            measureView(dummy_list_item_clock_layout);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screen_width;
            // API 30 and above subtract the system bar insets from the window bounds; older
            // versions use the display width as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                screen_width = windowMetrics.getBounds().width() - insets.left - insets.right;
            } else {
                DisplayMetrics size = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(size);
                screen_width = size.widthPixels;
            }
            int dummy_width = screen_width - dummy_list_item_clock_layout.getMeasuredWidth();
            int default_width = context.getResources().getDimensionPixelSize(R.dimen.daily_time_grahp_space);
            if (default_width * 49 < dummy_width) {
                one_hour_width = dummy_width / 49;
            } else {
                one_hour_width = default_width;
            }
            LinearLayout.LayoutParams hourLp = new LinearLayout.LayoutParams(one_hour_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            hourLp.gravity = android.view.Gravity.CENTER_VERTICAL;
            mGraphLp = new FrameLayout.LayoutParams(one_hour_width * 49, dummy_list_item_clock_layout.getMeasuredHeight());
            // Initial offset is the best end hour plus 15 hour-columns; an end at 7:00 starts at
            // 22 columns.
            cur_horizontal_position = (bestEndMin / 60 + 15) * one_hour_width;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * MATCH_PARENT is negative, so the width spec is UNSPECIFIED, and the height spec from
         * WRAP_CONTENT under a zero parent spec is also unconstrained; the view therefore reports
         * its natural size.
         */
        private void measureView(View view) {
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int childHeightSpec = ViewGroup.getChildMeasureSpec(0,
                    0, p.height);
            int childWidthSpec;
            if (p.width > 0) {
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            view.measure(childWidthSpec, childHeightSpec);
        }

        /**
         * Recycles rows through a ViewHolder kept in the row's tag. A new row gets the fixed graph
         * width, a scroll listener and a 49-hour time axis; every row is then reset to the shared
         * offset and has its bar redrawn.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // holder pattern
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sleep_analysis_best_list_itme, parent, false);
                holder = new ViewHolder();
                holder.graph_click_layout = convertView.findViewById(R.id.report_top_sleep_list_item_click_layout);
                holder.graph_click_layout.setLayoutParams(mGraphLp);
                holder.graph_layout = convertView.findViewById(R.id.report_top_sleep_graph_layout);
                holder.wakeUpGraph = convertView.findViewById(R.id.report_top_sleep_wake_layout);
                holder.scrollView = convertView.findViewById(R.id.reportTopGraphScrollView1);
                holder.scrollView.setAllScrollViewListener(new ViewAllScrollViewListener() {

                    @Override
                    public void allScrollerStartScroll(int startX,
                                                       int startY, int dx, int dy) {
                        // Each scroll event is replayed on every visible row of the parent, read
                        // through the ViewHolder tag set below, so all rows move together; every
                        // child must carry that tag.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ViewHolder scrollViewHolder = (ViewHolder) parent
                                    .getChildAt(i).getTag();
                            scrollViewHolder.scrollView.ScrollerStartScroll(
                                    startX, startY, dx, dy);
                        }
                    }

                    @Override
                    public void allScrollerAbortAnimation() {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ViewHolder scrollViewHolder = (ViewHolder) parent
                                    .getChildAt(i).getTag();
                            scrollViewHolder.scrollView
                                    .ScrollerAbortAnimation();
                        }
                    }

                    @Override
                    public void allScrollBy(int dx, int dy) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ViewHolder scrollViewHolder = (ViewHolder) parent
                                    .getChildAt(i).getTag();
                            scrollViewHolder.scrollView.scrollBy(dx, dy);
                        }
                    }

                    @Override
                    public void allFiling(int velocityX, int velocityY) {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ViewHolder scrollViewHolder = (ViewHolder) parent
                                    .getChildAt(i).getTag();
                            scrollViewHolder.scrollView.fling(velocityX,
                                    velocityY);
                        }
                    }

                    @Override
                    public void allComputeScroll() {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            ViewHolder scrollViewHolder = (ViewHolder) parent
                                    .getChildAt(i).getTag();
                            scrollViewHolder.scrollView.thisComputeScroll();
                        }
                    }

                    // New rows start at the shared offset, and any scroll by a row records the new
                    // offset for later rows.
                    @Override
                    public int onInitScroll() {
                        return cur_horizontal_position;
                    }

                    @Override
                    public void onScrollChanged(int x) {
                        cur_horizontal_position = x;
                    }

                });
                //時間軸
                ReportTopGraphTimeView reportTopGraphTimeView = convertView.findViewById(R.id.report_top_sleep_hour_layout);
                // The time axis gets the same 49-hour width as the graph area so that hour marks
                // line up with the bars.
                ViewGroup.LayoutParams lp = reportTopGraphTimeView.getLayoutParams();
                ((LinearLayout.LayoutParams) lp).width = 49 * one_hour_width;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TrackingData tracking = getItem(position);
            holder.graph_click_layout.setTag(tracking);
            // Recycled rows keep old views, so both graph containers are emptied before drawing.
            holder.scrollView.scrollTo(cur_horizontal_position, 0);
            holder.graph_layout.removeAllViews();
            holder.wakeUpGraph.removeAllViews();

            // A bar is drawn only for a record whose id is not -1 and whose start time is set.
            if (tracking.getId() != -1 && tracking.getStartDate() != 0) {
                SleepAnalysisBestGraphView graphView = new SleepAnalysisBestGraphView(this.getContext(), tracking, ResourcesCompat.getColor(getResources(), R.color.sleep_analysis_green, null));

                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(tracking.getStartDate());
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(tracking.getEndDate());

                //24時前は正の値にする為
                Calendar startCalMinusDay = (Calendar) endCal.clone();
                startCalMinusDay.set(Calendar.HOUR_OF_DAY, 0);
                startCalMinusDay.set(Calendar.MINUTE, 0);
                startCalMinusDay.set(Calendar.SECOND, 0);
                startCalMinusDay.set(Calendar.MILLISECOND, 0);
                startCalMinusDay.add(Calendar.DATE, -1);
                if (startCal.before(startCalMinusDay)) {
                    startCal = startCalMinusDay;
                }

                // Left margin is 24 columns when start and end fall on the same date, plus the
                // start hour and minute fraction, plus half a column. Example with 20 px per hour:
                // 23:00 to 7:00 gives 460 + 10 = 470, and 1:00 to 7:00 gives 480 + 20 + 10 = 510.
                int startMargin = 0;
                if (startCal.get(Calendar.DATE) == endCal.get(Calendar.DATE)) {
                    //先頭が1時間軸前（位置を戻す）
                    startMargin += one_hour_width * 24;
                }
                startMargin += (startCal.get(Calendar.HOUR_OF_DAY) * one_hour_width);
                startMargin += startCal.get(Calendar.MINUTE) * one_hour_width / 60;

                startMargin += one_hour_width / 2;

                // Width follows the duration in whole hours plus minutes, with a floor of a
                // quarter column; eight hours at 20 px is 160 px, and the floor is 5 px.
                long hourLong = endCal.getTimeInMillis() - startCal.getTimeInMillis();
                int sleepHour = (int) (hourLong / DateUtils.HOUR_IN_MILLIS);
                int sleepMinute = (int) (hourLong % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);

                int width = sleepHour * one_hour_width + (sleepMinute * one_hour_width / 60);
                if (width < (one_hour_width / 4)) {
                    width = one_hour_width / 4;
                }
                FrameLayout.LayoutParams graphLp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                graphLp.leftMargin = startMargin;
                graphLp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                graphView.setLayoutParams(graphLp);

                holder.graph_layout.addView(graphView);

                // The wake-up view gets the whole 30-day list, not only this row's record.
                SleepAnalysisBestGraphWakeView wakeGraphView = new SleepAnalysisBestGraphWakeView(this.getContext(), trackingDataListLast30Days);
                holder.wakeUpGraph.addView(wakeGraphView);
            }
            // Rows are display-only; the record stored in the tag is not acted on by clicks here.
            holder.graph_click_layout.setLongClickable(false);
            holder.graph_click_layout.setClickable(false);

            return convertView;
        }

        class ViewHolder {
            ViewGroup graph_click_layout;
            ViewGroup graph_layout;
            ViewGroup wakeUpGraph;
            ReportTopGraphScrollView scrollView;
        }
    }
}
