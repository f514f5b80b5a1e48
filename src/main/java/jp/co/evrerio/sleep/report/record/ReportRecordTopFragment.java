/*
 * Shows one sleep recording as a summary screen: total and sleep time, sleep efficiency and snore
 * rate as animated arcs, sleep and snore charts, a 1 to 5 self rating, an active toggle, sleep
 * memo tags, image sharing and sleep advice text. setLayout loads the record by trackingId into
 * the trackingData field, and every other method reads that shared state, so it must run first.
 * Database reads and writes are wrapped in SleepDataDatabase.lock_obj. User changes are written to
 * the database, copied into trackingData, and mirrored to the list screen (ReportTopFragment,
 * found by tag) and to the parent ReportReocrdFragment. The nested dialog fragments are shown on
 * this fragment's child manager and call back through getParentFragment.
 */
package jp.co.evrerio.sleep.report.record;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.lib.chart.TrackingDataSleepChart;
import jp.co.evrerio.sleep.lib.chart.TrackingDataSnoreChart;
import jp.co.evrerio.sleep.report.DeepRadioGroup;
import jp.co.evrerio.sleep.report.ReportLogAddActivity;
import jp.co.evrerio.sleep.report.ReportReocrdFragment;
import jp.co.evrerio.sleep.report.ReportTopFragment;
import jp.co.evrerio.sleep.setting.AutoRecordSettingsActivity;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoAnalysisActivity;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoMaster;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSelectFragment;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSharedViewModel;
import jp.co.evrerio.sleep.top.JsonLoadManager;
import jp.co.evrerio.sleep.top.PermissionCheckListFragment;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.StatisticsUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.ExplanatoryVideoSettings;

import org.achartengine.GraphicalView;

/**
 * Created either with an argument bundle carrying TRACKINGDATA_ID_KEY and an optional
 * MOVE_TYPE_KEY, or with no arguments. With no arguments the newest recording is shown and its
 * sleep detail screen is opened at once.
 */
public class ReportRecordTopFragment extends Fragment {

    /**
     * Id of the recording on screen. It is 0 when no argument was given and the database holds no
     * recording. Every database read, intent extra and view model comparison in this class keys on
     * this value.
     */
    private int trackingId;
    /**
     * Loaded by setLayout and loaded again after a RESULT_OK for request code 1; null means the id
     * matched no row, and onCreateView and onViewCreated stop wiring the screen at that point. Its
     * self_rate and active flag are also changed in memory by the rating and active handlers, so
     * later reads agree with what was written to the database.
     */
    private TrackingData trackingData;

    private static final String KEY_SNS_IS_SNORE = "KEY_SNS_IS_SNORE";
    /**
     * Built in setLayout only when a percentage is shown, started in onResume and cancelled in
     * onDestroyView; a null value means that card's arc is not animated.
     */
    private AnimationArcView animationSleepArcView;
    private AnimationArcView animationSnoreArcView;
    /**
     * The arc views are kept so onResume can start animations on them and onDestroyView can detach
     * them from their parents.
     */
    private ArcView sleepArcView;
    private ArcView snoreArcView;
    /**
     * Taken from the activity's ViewModelProvider, so it is shared with the memo selection screen.
     * This class writes the origin and tracking id into it before opening that screen, and
     * observes its update flag to redraw the memo tags.
     */
    private SleepMemoSharedViewModel sleepMemoSharedViewModel;

    /**
     * Preference keys for cached advice text, indexed by self_rate 1 to 5. Slot 0 is never read or
     * written through self_rate, because getComment returns before caching when the rating is 0.
     * It is still removed along with the others when the cache is cleared.
     */
    private static final String[] SLEEP_ADVICE_FLODER_PREF_KEY = {
            "dummy",
            "sleep_advice_message01",
            "sleep_advice_message02",
            "sleep_advice_message03",
            "sleep_advice_message04",
            "sleep_advice_message05"
    };

    /**
     * Resolves the id and loads the record through setLayout. It then wires the rating group,
     * advice text and tutorial overlay, the chart taps, both charts, and the share and delete
     * buttons, and may launch a detail screen at once. When the record is missing it returns the
     * inflated layout right after setLayout, with none of this wiring.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle arg = getArguments();
        View view = inflater.inflate(R.layout.report_record_top, container, false);
        // An argument bundle without TRACKINGDATA_ID_KEY yields 0 from getInt, the same value used
        // below when the database has no recording.
        if (arg != null) {
            trackingId = getArguments().getInt("TRACKINGDATA_ID_KEY");
        } else {
            // Without arguments the first entry of getTrackingDataLast is used, so the newest
            // recording is displayed.
            SleepDataDatabase database = new SleepDataDatabase(requireContext());
            List<TrackingData> list = database.getTrackingDataLast();
            if (list != null && list.size() > 0) {
                trackingId = list.get(0).getId();
            } else {
                trackingId = 0;
            }
        }
        // Must run before any use of trackingData below, because it is the only place in
        // onCreateView that loads the field.
        setLayout(view);

        if (trackingData == null) {
            return view;
        }
        DeepRadioGroup group = (DeepRadioGroup) view.findViewById(R.id.report_record_top_radioGroup);
        // The listener is removed before clearCheck and check, so restoring the stored rating is
        // not treated as a user change and written back to the database.
        group.setOnCheckedChangeListener(null);
        group.clearCheck();
        // self_rate 1 to 5 maps to radio0 to radio4; 0 or any other value leaves the group with
        // nothing checked.
        switch (trackingData.getSelf_rate()) {
            case 1:
                group.check(R.id.radio0);
                break;
            case 2:
                group.check(R.id.radio1);
                break;
            case 3:
                group.check(R.id.radio2);
                break;
            case 4:
                group.check(R.id.radio3);
                break;
            case 5:
                group.check(R.id.radio4);
                break;
            default:
                group.check(-1);
                break;
        }

        group.setOnCheckedChangeListener(new DeepRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DeepRadioGroup deepRadioGroup, int i) {
                // Reverse of the mapping above. Any id other than the five buttons keeps rate at
                // 0, and 0 is then written to the database.
                int rate = 0;
                if (i == R.id.radio0) {
                    rate = 1;
                } else if (i == R.id.radio1) {
                    rate = 2;
                } else if (i == R.id.radio2) {
                    rate = 3;
                } else if (i == R.id.radio3) {
                    rate = 4;
                } else if (i == R.id.radio4) {
                    rate = 5;
                }
                //評価の変更が睡眠アドバイスに影響する場合は、アドバイスを最新の状態に変更
                if (isShowSleepAdvice()) {
                    // Changing an existing rating to a different one first shows a notice dialog,
                    // whose close button calls changeAdviceText. A first rating (stored 0) or the
                    // same rating refreshes the advice in place. In both branches self_rate is set
                    // before getComment runs, because getComment picks the cached text by that
                    // value.
                    if (trackingData.getSelf_rate() != 0 && trackingData.getSelf_rate() != rate) {
                        trackingData.setSelf_rate(rate);
                        SleepAdviceRateChangeFragment fragment = new SleepAdviceRateChangeFragment();
                        fragment.show(getChildFragmentManager(), SleepAdviceRateChangeFragment.class.getName());
                    } else {
                        trackingData.setSelf_rate(rate);
                        // The delayed fade needs a live view, so the refresh stops here once the
                        // view is destroyed; returning also skips the database write below.
                        if (getView() == null) {
                            return;
                        }
                        final TextView sleepAdviceTextView = view.findViewById(R.id.sleepAdviceTextView);
                        sleepAdviceTextView.setText(getComment());
                        final View advieceProgressBar = view.findViewById(R.id.adviceProgressBar);
                        advieceProgressBar.setVisibility(View.VISIBLE);
                        sleepAdviceTextView.setAlpha(0.0f);
                        // The progress bar shows for 1000 ms, then the new text fades in over 1500
                        // ms. The text was set before the wait and hidden by alpha 0, so only its
                        // appearance is delayed.
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                advieceProgressBar.setVisibility(View.GONE);
                                sleepAdviceTextView.animate().alpha(1.0f).setDuration(1500).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                            }
                        }, 1000);
                    }
                }
                // The rating is written under the shared database lock and a sync is started. This
                // runs whether or not the advice is shown.
                synchronized (SleepDataDatabase.lock_obj) {
                    SleepDataDatabase database = new SleepDataDatabase(requireActivity());
                    database.ratingTrackingData(trackingData.getId(), rate);
                    CommonUtil.startSync(getActivity());

                }
                //マスター側も書き換え
                ReportTopFragment topFragment = (ReportTopFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(ReportTopFragment.class.getName());
                // The list screen is looked up by its class-name tag in the activity's fragment
                // manager and given the new rating, so its entry matches without a reload; if it
                // is absent, nothing is sent.
                if (topFragment != null) {
                    topFragment.reloadSelfRate(trackingData.getId(), rate);
                }
                //親フラグメントの睡眠分析ボタンを更新
                if (getParentFragment() != null) {
                    // A parent, when present, has to be a ReportReocrdFragment for this cast to
                    // succeed.
                    ReportReocrdFragment reocrdFragment = (ReportReocrdFragment) getParentFragment();
                    reocrdFragment.updateSleepAnalysisButton();
                }
            }
        });
        synchronized (SleepDataDatabase.lock_obj) {
            // Advice is built only for recordings that pass isShowSleepAdvice; otherwise the whole
            // advice section is hidden.
            if (isShowSleepAdvice()) {

                final SharedPreferences sleepAdvicePref = CommonUtil.getSharedPreferences(getContext(), "sleep_advice");
                // The tutorial overlay is offered only when the parent's trackingEndId names this
                // recording and sleep_advice_tutorial_show is still false. endSleepAdviceTutorial
                // sets that flag, so later visits skip the overlay.
                ReportReocrdFragment reportReocrdFragment = (ReportReocrdFragment) getParentFragment();
                //レポート説明と一緒に表示
                if (reportReocrdFragment != null &&
                        reportReocrdFragment.trackingEndId != null
                        && reportReocrdFragment.trackingEndId.intValue() == trackingId
                        //説明を未表示のとき
                        && sleepAdvicePref.getBoolean("sleep_advice_tutorial_show", false) == false
                ) {
                    //説明の表示を開始
                    reportReocrdFragment.isSleepAdvicetutorial = true;
                    LayoutInflater tutorialInflater = LayoutInflater.from(getActivity());
                    // The overlay goes on the activity's decor view rather than this fragment's
                    // layout, so it covers the whole window. endSleepAdviceTutorial therefore
                    // removes it from the same decor view.
                    final ViewGroup rootLinayout = (ViewGroup) getActivity().getWindow().getDecorView();

                    final View tutoriallayout = tutorialInflater.inflate(R.layout.sleep_advice_tutorial, null);
                    SharedPreferences explanatoryVideoPref = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference");
                    View explanatoryVideoSpaceLayout = tutoriallayout.findViewById(R.id.explanatoryVideoSpaceLayout);
                    // The video space follows the same rule as setExplanatoryVideoLayout: a
                    // Japanese locale plus explanatory_video_button_key, which defaults to true
                    // when unset.
                    if (CommonUtil.isJa(getActivity()) && explanatoryVideoPref.getBoolean("explanatory_video_button_key", true)) {
                        explanatoryVideoSpaceLayout.setVisibility(View.VISIBLE);
                    } else {
                        explanatoryVideoSpaceLayout.setVisibility(View.GONE);
                    }
                    // Each overlay button passes the radio id one below its own number, rate1 to
                    // radio0 through rate5 to radio4. Tapping it checks the real group, which
                    // triggers the same rating handler as a direct tap.
                    Button rate0Button = (Button) tutoriallayout.findViewById(R.id.rate1);
                    Button rate1Button = (Button) tutoriallayout.findViewById(R.id.rate2);
                    Button rate2Button = (Button) tutoriallayout.findViewById(R.id.rate3);
                    Button rate3Button = (Button) tutoriallayout.findViewById(R.id.rate4);
                    Button rate4Button = (Button) tutoriallayout.findViewById(R.id.rate5);
                    rate0Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            endSleepAdviceTutorial(R.id.radio0, tutoriallayout);
                        }
                    });
                    rate1Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            endSleepAdviceTutorial(R.id.radio1, tutoriallayout);
                        }
                    });
                    rate2Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            endSleepAdviceTutorial(R.id.radio2, tutoriallayout);
                        }
                    });
                    rate3Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            endSleepAdviceTutorial(R.id.radio3, tutoriallayout);
                        }
                    });
                    rate4Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            endSleepAdviceTutorial(R.id.radio4, tutoriallayout);
                        }
                    });


                    rootLinayout.addView(tutoriallayout);
                    // On API 34 and above the top space takes the system bar insets as padding. On
                    // older versions it is padded by the platform status_bar_height dimension,
                    // looked up by name, and left unpadded when that lookup returns 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        View topSpaceLayout = tutoriallayout.findViewById(R.id.topSpaceLayout);
                        ViewCompat.setOnApplyWindowInsetsListener(topSpaceLayout, (v, windowInsetsCompat) -> {
                            // 14以上の場合はEdge to Edge対応
                            Insets systemBarsInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, 0);
                            return windowInsetsCompat;
                        });
                    } else {
                        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (identifier > 0) {
                            int dimensionPixelSize = getResources().getDimensionPixelSize(identifier);
                            View topSpaceLayout = tutoriallayout.findViewById(R.id.topSpaceLayout);
                            topSpaceLayout.setPadding(0, dimensionPixelSize, 0, 0);
                        }
                    }

                    // The overlay and its message start transparent. The overlay fades in over
                    // 1000 ms, and only when that ends does the message fade in over another 1000
                    // ms.
                    tutoriallayout.setAlpha(0.0f);
                    tutoriallayout.findViewById(R.id.tutorialMessageLayout).setAlpha(0.0f);
                    tutoriallayout.animate().alpha(1.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            tutoriallayout.findViewById(R.id.tutorialMessageLayout).animate().alpha(1.0f).setDuration(1000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
                // getComment can write to the advice preference cache; here it runs inside the
                // database lock block, together with the check above.
                TextView sleepAdviceTextView = view.findViewById(R.id.sleepAdviceTextView);
                sleepAdviceTextView.setText(getComment());
            } else {
                view.findViewById(R.id.sleepAdviceLayout).setVisibility(View.GONE);
            }
        }

        //画面タッチ
        view.findViewById(R.id.report_record_top_layout_sleep_inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getActivity(), ReportRecordDetailActivity.class);
                intent.putExtra("TRACKINGDATA_ID_KEY", trackingId);
                // Request code 1 makes onActivityResult reload the record and the parent when this
                // detail screen returns RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

        //画面タッチ
        view.findViewById(R.id.report_record_top_snore_graph_base).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getActivity(), ReportRecordDetailSnoreActivity.class);
                intent.putExtra("TRACKINGDATA_ID_KEY", trackingId);
                // No request code is used here, so returning from this screen never reaches the
                // reload in onActivityResult.
                startActivity(intent);
            }
        });
        //いびき詳細
        //「いびきを確認」
        view.findViewById(R.id.report_record_top_snore_under_graph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSnoreDetail();
            }
        });
        //グラフ描画
        setSleepGraph(view);
        // A null snore also hides the snore card in setLayout, so no empty snore chart is drawn.
        if (trackingData.snore != null) {
            //いびきがある場合はグラフ描画
            setSnoreGraph(view);
        }

        //睡眠画像共有
        view.findViewById(R.id.report_record_top_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtil.oneClickEvent returns false the tap is dropped; most buttons in
                // this class repeat this guard.
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }

                // false picks the sleep card for the image; the snore button passes true.
                showSNSSelectAlert(false);
            }
        });
        //いびき画像共有
        view.findViewById(R.id.report_record_top_share_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                showSNSSelectAlert(true);
            }
        });

        // 詳細画面に遷移
        if (arg != null) {
            // MOVE_TYPE_KEY defaults to -1, which opens nothing. 0 opens the sleep detail, 1 opens
            // the snore detail only when snore data exists, and any other value opens nothing.
            int moveType = getArguments().getInt("MOVE_TYPE_KEY", -1);
            if (moveType == 0) {
                // moveType = -1 はなにもしない
                // moveType = 0 は　睡眠グラフを表示
                Intent intent = new Intent(getActivity(), ReportRecordDetailActivity.class);
                intent.putExtra("TRACKINGDATA_ID_KEY", trackingData.getId());
                startActivity(intent);
            } else if (moveType == 1) {
                // いびきがある場合はいびきのグラフを表示
                if (trackingData.snore != null) {
                    Intent intent = new Intent(getActivity(), ReportRecordDetailSnoreActivity.class);
                    intent.putExtra("TRACKINGDATA_ID_KEY", trackingData.getId());
                    startActivity(intent);
                }
            }
        } else {
            // 引数がないときは睡眠グラフを表示
            Intent intent = new Intent(getActivity(), ReportRecordDetailActivity.class);
            intent.putExtra("TRACKINGDATA_ID_KEY", trackingData.getId());
            startActivity(intent);

        }
        // Deletion is handed to the parent; without a parent the button does nothing.
        view.findViewById(R.id.btnTrash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.oneClickEvent()) {
                    if (getParentFragment() != null) {
                        ReportReocrdFragment reportCalenderFragment = (ReportReocrdFragment) getParentFragment();
                        reportCalenderFragment.deleteReport();
                    }
                }
            }
        });
        // Also called from onResume, so the button follows preference changes made while this
        // screen was hidden.
        setExplanatoryVideoLayout(view);
        return view;
    }

    /**
     * Called by SleepAdviceRateChangeFragment after the user closes its notice. It repeats the
     * in-place refresh: new text set at alpha 0, progress bar for 1000 ms, then a 1500 ms fade in.
     * The rating handler has already updated self_rate, so getComment returns the text for the new
     * rating.
     */
    public void changeAdviceText() {
        if (getView() == null) {
            return;
        }
        TextView sleepAdviceTextView = getView().findViewById(R.id.sleepAdviceTextView);
        sleepAdviceTextView.setText(getComment());
        final View advieceProgressBar = getView().findViewById(R.id.adviceProgressBar);
        advieceProgressBar.setVisibility(View.VISIBLE);
        sleepAdviceTextView.setAlpha(0.0f);
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                advieceProgressBar.setVisibility(View.GONE);
                sleepAdviceTextView.animate().alpha(1.0f).setDuration(1500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        }, 1000);
    }

    /**
     * Order matters. Checking the radio first runs the rating handler with the chosen rate. The
     * parent's tutorial flag is then cleared and the shown flag saved, so the overlay is not
     * offered again. The overlay is removed only after a 500 ms fade.
     */
    private void endSleepAdviceTutorial(int radioID, final View tutoriallayout) {


        SharedPreferences sleepAdvicePref = CommonUtil.getSharedPreferences(getContext(), "sleep_advice");
        DeepRadioGroup group = (DeepRadioGroup) getView().findViewById(R.id.report_record_top_radioGroup);
        // Fires the group's change listener, which saves the rating exactly as a direct tap would.
        group.check(radioID);

        if (getParentFragment() != null) {
            ((ReportReocrdFragment) getParentFragment()).isSleepAdvicetutorial = false;
        }
        sleepAdvicePref.edit().putBoolean("sleep_advice_tutorial_show", true).apply();
        tutoriallayout.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removal waits until the fade ends and uses the same decor view the overlay was
                // added to.
                ViewGroup rootLinayout = (ViewGroup) getActivity().getWindow().getDecorView();
                rootLinayout.removeView(tutoriallayout);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Builds advice from three recording flags plus the rating, and caches it per rating so
     * reopening the same report shows the same sentence.
     */
    public String getComment() {
        SleepAdviceManager sleepAdviceManager = new SleepAdviceManager(requireContext());

        // Flags for SleepAdviceManager: the recording is shorter than 6 h, falling asleep took 15
        // min or more, and there were 5 or more arousals. A 5 h recording with 20 min to fall
        // asleep and 3 arousals gives true, true, false.
        boolean bedTimeFlag = (trackingData.getEndDate() - trackingData.getStartDate()) < (60 * 60 * 1000L) * 6;
        boolean fallingAsleepFlag = trackingData.fallingAsleepDuration >= (15 * 60 * 1000L);
        boolean arousalFlag = (5 <= trackingData.arousalCount);
        // Under 4 h all three flags are cleared, so a 3 h recording gives false, false, false no
        // matter how long sleep onset took.
        if (trackingData.getEndDate() - trackingData.getStartDate() < (60 * 60 * 1000L) * 4) {
            //睡眠時間4時間未満
            bedTimeFlag = false;
            fallingAsleepFlag = false;
            arousalFlag = false;
        }
        String comment = "";
        // Unrated reports get a fresh text on every call and touch no cache, so the cached report
        // id and texts stay as they were.
        if (trackingData.self_rate == 0) {
            //self_rateが入っていないときは毎回コメントを作成
            comment = sleepAdviceManager.getAdviceText(trackingData.self_rate, bedTimeFlag, fallingAsleepFlag, arousalFlag);
            return comment;
        }
        final SharedPreferences sleepAdvicePref = CommonUtil.getSharedPreferences(getContext(), "sleep_advice");
        // The cache holds texts for one report only, identified by sleep_advice_report_id; -1
        // means nothing has been cached yet.
        int preReportId = sleepAdvicePref.getInt("sleep_advice_report_id", -1);
        // Same report: the text cached for this rating is reused, or an empty string comes back if
        // this rating has not been seen yet for this report.
        if (preReportId == trackingData.getId()) {
            //レポート表示済みの場合は前回のコメントを再表示
            comment = sleepAdvicePref.getString(SLEEP_ADVICE_FLODER_PREF_KEY[trackingData.self_rate],"");
        } else {
            // Different report: its id is recorded and every cached text is dropped, so texts from
            // an earlier report never appear here. Example: rate report 7 as 3, then 4, then 3
            // again, and the third call returns the text stored by the first. Opening report 8
            // clears all five.
            sleepAdvicePref.edit().putInt("sleep_advice_report_id", trackingData.getId()).apply();
            //レポートが変更があったときは各ratingパターンの再表示可能なコメントをクリア
            for (String key : SLEEP_ADVICE_FLODER_PREF_KEY) {
                sleepAdvicePref.edit().remove(key).apply();
            }
        }
        // An empty comment here means either a new report or a rating not yet cached; a text is
        // generated and stored under that rating's key.
        if (comment.isEmpty()) {
            //再表示可能なコメントを保存
            comment = sleepAdviceManager.getAdviceText(trackingData.self_rate, bedTimeFlag, fallingAsleepFlag, arousalFlag);
            sleepAdvicePref.edit().putString(SLEEP_ADVICE_FLODER_PREF_KEY[trackingData.self_rate],comment).apply();
        }

        return comment;
    }

    /**
     * True only for the newest recording that is active, not edited and at least 2 h long; a 1 h
     * 59 min recording returns false. It decides both whether advice is shown and whether a rating
     * change refreshes it.
     */
    private boolean isShowSleepAdvice() {
        SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(getActivity());
        if (sleepDataDatabase.isLastestTrackingData(trackingData.getId())
                && trackingData.isActive()
                && !trackingData.isEdited()
                && 2 * 60 * 60 * 1000L <= trackingData.getEndDate() - trackingData.getStartDate()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts null because onResume passes getView() straight in.
     */
    private void setExplanatoryVideoLayout(View view) {
        if (view == null) {
            return;
        }
        ViewGroup explanatoryVideoLayout = view.findViewById(R.id.ExplanatoryVideoLayout);
        Button explanatoryVideoButton = view.findViewById(R.id.ExplanatoryVideoButton);
        SharedPreferences rootPref = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference");
        // Visible only for a Japanese locale with explanatory_video_button_key true, its default
        // when unset.
        if (CommonUtil.isJa(getActivity()) && rootPref.getBoolean("explanatory_video_button_key", true)) {
            explanatoryVideoLayout.setVisibility(View.VISIBLE);
            explanatoryVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CommonUtil.oneClickEvent()) {
                        return;
                    }
                    showExplanatoryVideoConfirmDialog();
                }
            });
        } else {
            explanatoryVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onCreateView. The trial notice is set up first because it does not depend on the
     * record; the method then returns when trackingData is null. Otherwise it wires the active
     * toggle, the sleep memo editor and help, and the observer that redraws memo tags.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTrialTextView = view.findViewById(R.id.tvTrial);
        int trialLeftDays = StatisticsUtil.getTrialLeftDays(requireContext());
        // Premium hides the notice. Otherwise a trialLeftDays of 0 or more shows it with the
        // count, and a negative value hides it. For example, 3 days left is formatted into the
        // message, while -1 hides it.
        if (CommonUtil.isBillingPremium(requireContext())) {
            //プレミアム有効のときはトライアル期間を出さない
            tvTrialTextView.setVisibility(View.GONE);
        } else if (0 <= trialLeftDays) {
            //0日以上のときはトライアル期間を表示
            tvTrialTextView.setVisibility(View.VISIBLE);
            tvTrialTextView.setText(String.format(getString(R.string.statistics_trial_msg), trialLeftDays));
            tvTrialTextView.setOnClickListener((View v) -> {
                // The purchase button sets analyticsBillingRoteType to 18 before opening the
                // premium screen; the memo tag gate below uses 20 for the same field.
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.sleep_memo_trial_dialog_msg)
                        .setPositiveButton(R.string.label_purchase, (DialogInterface dialog1, int which) -> {
                            ((BaseApplication) (requireActivity().getApplication())).analyticsBillingRoteType = 18;
                            startActivity(new Intent(getActivity(), PremiumIntroductionActivity.class));
                        })
                        .setNegativeButton(R.string.label_close, null)
                        .show();
            });
        } else {
            tvTrialTextView.setVisibility(View.GONE);
        }


        if (trackingData == null) {
            return;
        }
        View btnActive = view.findViewById(R.id.btnActive);
        TextView tvActive = view.findViewById(R.id.tvActive);
        // Text and background both follow isActive; the same pair of choices is repeated after a
        // toggle so the two stay in step.
        tvActive.setText(trackingData.isActive() ? R.string.report_detail_is_active : R.string.report_detail_is_not_active);
        btnActive.setBackgroundResource(trackingData.isActive() ? R.drawable.selector_round_corner_to_detail : R.drawable.selector_round_corner_to_detail2);
        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                // The positive label names the action for the current state. The database gets the
                // negated value first, then the in-memory flag is flipped, so both agree before
                // the views and the list screen are updated.
                Dialog dialog = new android.app.AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.report_detail_active_dialog_message)
                        .setPositiveButton(trackingData.isActive() ? R.string.report_detail_active_dialog_button1 : R.string.report_detail_active_dialog_button2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                synchronized (SleepDataDatabase.lock_obj) {
                                    SleepDataDatabase database = new SleepDataDatabase(requireContext());
                                    database.activeTrackingData(trackingId, !trackingData.isActive());
                                }

                                trackingData.setActive(!trackingData.isActive());
                                tvActive.setText(trackingData.isActive() ? R.string.report_detail_is_active : R.string.report_detail_is_not_active);
                                btnActive.setBackgroundResource(trackingData.isActive() ? R.drawable.selector_round_corner_to_detail : R.drawable.selector_round_corner_to_detail2);
                                //マスター側も書き換え
                                ReportTopFragment topFragment = (ReportTopFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ReportTopFragment.class.getName());
                                if (topFragment != null) {
                                    topFragment.reloadActive(trackingData.getId(), trackingData.isActive());
                                }
                            }
                        }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create();
                dialog.show();

            }
        });

        // Taken from the activity-scoped provider, so the same instance is reachable by the memo
        // selection screen placed in the activity's container.
        sleepMemoSharedViewModel = new ViewModelProvider(requireActivity()).get(SleepMemoSharedViewModel.class);

        view.findViewById(R.id.btnEditSleepMemo).setOnClickListener((View v) -> {
            if (!CommonUtil.oneClickEvent()) {
                return;
            }
            // Any earlier selection screen with the same tag is removed in the same transaction as
            // the replace, so only one is stacked.
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(SleepMemoSelectFragment.class.getName());
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top);
            SleepMemoSelectFragment fragment = new SleepMemoSelectFragment();
            // Origin and tracking id are set before the commit, so they are in place when the
            // selection screen is created.
            sleepMemoSharedViewModel.setFrom("ReportRecordTopFragment");
            sleepMemoSharedViewModel.setTrackingId(trackingId);
            transaction.addToBackStack(SleepMemoSelectFragment.class.getName());
            // Replaces whatever fills R.id.root in the activity; the back stack entry lets Back
            // return to this screen.
            transaction.replace(R.id.root, fragment, SleepMemoSelectFragment.class.getName());
            transaction.commit();

        });
        // 初回の描画
        setSleepMemoTagView(view);
        view.findViewById(R.id.memoHelp).setOnClickListener(((View v) -> {
            new android.app.AlertDialog.Builder(requireContext())
                    .setMessage(R.string.sleep_memo_help_msg)
                    .setPositiveButton(R.string.label_close, (dialog, which) -> {
                    })
                    .setNegativeButton(R.string.show_the_details, ((dialog, which) -> {
                        String url;
                        // The help page depends on the locale: a Japanese locale gets the Japanese
                        // topic, every other locale the English one.
                        if (CommonUtil.isJa(requireContext())) {
                            url = "https://sleep-app.example/topic/3441";
                        } else {
                            url = "https://sleep-app.example/en/topic/1227";
                        }
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }))

                    .show();

        }));
        //レポート更新を監視
        sleepMemoSharedViewModel.isUpdateReport().observe(getViewLifecycleOwner(), (Boolean update) -> {

            // Reacts only to an update for this recording. The flag is reset to false first, so a
            // re-delivered value does not redraw again. Tags are re-read from the database, and
            // the list screen receives the memo ids from a fresh read.
            if (update && sleepMemoSharedViewModel.getTrackingId() == trackingId) {
                sleepMemoSharedViewModel.updateReport(false);
                setSleepMemoTagView(view);
                // The fragment-manager lookup runs only while the activity is neither finishing
                // nor destroyed.
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    //マスター側も書き換え
                    ReportTopFragment topFragment = (ReportTopFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ReportTopFragment.class.getName());
                    if (topFragment != null) {
                        TrackingData td = new SleepDataDatabase(requireContext()).getTrackingData(trackingId);
                        if (td != null) {
                            topFragment.reloadSleepMemo(trackingId, td.sleep_memo);
                        }
                    }
                }
            }


        });


    }

    /**
     * Builds the tag list from the record's sleep_memo ids in the order of the memo master list,
     * keeping only ids found in the master. Example: sleep_memo [b, x, a] with master [a, b, c]
     * gives tags [a, b], and x is dropped. Each tag's text is the id itself.
     */
    private void setSleepMemoTagView(View view) {

        List<String> sleepMemoTag = new ArrayList<>();

        // Only the database reads are under the lock; the view updates below run outside it.
        synchronized (SleepDataDatabase.lock_obj) {
            //DB読み込みだけ同期
            SleepDataDatabase database = new SleepDataDatabase(requireContext());
            TrackingData data = database.getTrackingData(trackingId);
            //masterのIDで紐づけ
            List<SleepMemoMaster> masterList = database.getSleepMemoMaster();
            for (SleepMemoMaster master : masterList) {
                for (String id : data.sleep_memo) {
                    if (id.equals(master.getId())) {
                        sleepMemoTag.add(id);
                        // break ends the inner scan at the first match, so each master id adds at
                        // most one tag even if sleep_memo repeats it.
                        break;
                    }
                }

            }
        }
        TagContainerLayout tagContainerLayout = view.findViewById(R.id.tagContainerLayout);
        tagContainerLayout.setTagMaxLength(256);

        tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                // Both tag click paths check statistics access first. Only the plain click sets
                // analyticsBillingRoteType to 20 before the premium prompt, and that prompt does
                // nothing for premium users.
                if (!StatisticsUtil.isStatisticsAvailable(requireContext())) {
                    //有料チェック
                    ((BaseApplication) (requireActivity().getApplication())).analyticsBillingRoteType = 20;
                    showNoBillingDialog();
                    return;
                }
                // Analysis opens only for active recordings; inactive ones get a message dialog
                // instead.
                if (trackingData.isActive()) {
                    Intent intent = new Intent(requireActivity(), SleepMemoAnalysisActivity.class);
                    intent.putExtra("memoId", text);
                    startActivity(intent);
                } else {
                    Dialog alertDialog1 = new android.app.AlertDialog.Builder(requireContext())
                            .setMessage(R.string.report_detail_not_active_dialog_message)
                            .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                }
            }

            @Override
            public void onTagCrossClick(int position) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                if (!StatisticsUtil.isStatisticsAvailable(requireContext())) {
                    //有料チェック
                    showNoBillingDialog();
                    return;
                }
                if (trackingData.isActive()) {
                    Intent intent = new Intent(requireActivity(), SleepMemoAnalysisActivity.class);
                    // The cross click gets only a position, so the id is taken from sleepMemoTag,
                    // which is in the same order as the tags set below.
                    intent.putExtra("memoId", sleepMemoTag.get(position));
                    startActivity(intent);
                } else {
                    Dialog alertDialog1 = new android.app.AlertDialog.Builder(requireContext())
                            .setMessage(R.string.report_detail_not_active_dialog_message)
                            .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                }

            }

            @Override
            public void onTagLongClick(final int position, String text) {


            }

            @Override
            public void onSelectedTagDrag(int position, String text) {

            }
        });
        tagContainerLayout.setTags(sleepMemoTag);


    }

    /**
     * Shared entry to the snore detail screen, used by the under-graph tap and by the promotion
     * dialog; it keys on trackingId, not on trackingData.
     */
    public void showSnoreDetail() {
        Intent intent = new Intent(getActivity(), ReportRecordDetailSnoreActivity.class);
        intent.putExtra("TRACKINGDATA_ID_KEY", trackingId);
        startActivity(intent);
    }

    /**
     * Loads the record with its accelerometer values and fills both summary cards. When no record
     * exists it returns early and leaves the views untouched, so callers check trackingData for
     * null afterwards. onActivityResult also calls it again on the existing view.
     */
    private void setLayout(View view) {
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase database = new SleepDataDatabase(getActivity());
            trackingData = database.getTrackingData(trackingId);
            if (trackingData == null) {
                database.close();
                return;
            }
            // The values are attached before the database is closed; calcArousal below then works
            // on the loaded object outside the lock.
            trackingData.setAccelerometerValuesList(database.getTrackingDataValue(trackingData.getId()));
            database.close();
        }

        // calcArousal runs on every load, before any text or advice is built from the record.
        CommonUtil.calcArousal(trackingData);

        // Total time is end minus start of the recording. It is shown in both cards, the snore
        // card included.
        long totalTime = trackingData.getEndDate() - trackingData.getStartDate();
        SpannableStringBuilder builder = getSpannableStringTime(totalTime);
        ((TextView) view.findViewById(R.id.report_record_top_sleep_value1)).setText(builder);
        ((TextView) view.findViewById(R.id.report_record_top_snore_value1)).setText(builder);


        // 睡眠
        TextView value2 = (TextView) view.findViewById(R.id.report_record_top_sleep_value2);
        long sleepTime = trackingData.getSleepTime();
        sleepArcView = (ArcView) view.findViewById(R.id.report_record_top_arc_sleep);
        // Arc stroke width is 12 dp converted to pixels and is shared by both arcs.
        int w = ArcView.dp2px(getActivity(), 12);
        sleepArcView.setParams(getResources().getColor(R.color.report_record_sleep), w);
        TextView rateTextView = (TextView) view.findViewById(R.id.report_record_top_sleep_rate);
        // A sleep time of -1 means it is unavailable. Both the duration and the efficiency then
        // show a dash, and no arc animation is made.
        if (sleepTime == -1L) {
            value2.setText("-");
            rateTextView.setText("-");
        } else {
            value2.setText(getSpannableStringTime(sleepTime));
            // The efficiency is truncated to a whole percent and scaled to degrees: 85 gives 85 *
            // 360 / 100 = 306, with integer division dropping any fraction.
            int angle = (int) trackingData.getSleepEfficiency();
            animationSleepArcView = new AnimationArcView(sleepArcView, angle * 360 / 100);
            animationSleepArcView.setDuration(1000);
            rateTextView.setText(String.valueOf(angle));
        }


        // 時間
        Calendar calendar = Calendar.getInstance();
        // Both cards show the same total, start and end times; start and end use the 24-hour kk:mm
        // pattern.
        TextView sleepTimeTextView = view.findViewById(R.id.report_record_top_graph_sleep_time);
        TextView sleepStartTextView = view.findViewById(R.id.report_record_top_graph_sleep_start);
        TextView sleepEndTextView = view.findViewById(R.id.report_record_top_graph_sleep_end);
        TextView snoreTimeTextView = view.findViewById(R.id.report_record_top_graph_snore_time);
        TextView snoreStartTextView = view.findViewById(R.id.report_record_top_graph_snore_start);
        TextView snoreEndTextView = view.findViewById(R.id.report_record_top_graph_snore_end);

        sleepTimeTextView.setText(getHourMinuteString(trackingData.getEndDate() - trackingData.getStartDate()));
        snoreTimeTextView.setText(getHourMinuteString(trackingData.getEndDate() - trackingData.getStartDate()));

        calendar.setTimeInMillis(trackingData.getStartDate());
        sleepStartTextView.setText(DateFormat.format("kk:mm", calendar));
        snoreStartTextView.setText(DateFormat.format("kk:mm", calendar));
        calendar.setTimeInMillis(trackingData.getEndDate());
        sleepEndTextView.setText(DateFormat.format("kk:mm", calendar));
        snoreEndTextView.setText(DateFormat.format("kk:mm", calendar));

        //いびき
        ViewGroup snoreRelativeLayout = (ViewGroup) view.findViewById(R.id.report_record_top_layout_snore);
        TextView snoreTotalTimeText = (TextView) view.findViewById(R.id.report_record_top_snore_value2);
        snoreArcView = (ArcView) view.findViewById(R.id.report_record_top_arc_snore);
        snoreArcView.setParams(getResources().getColor(R.color.report_record_snore_arc), w);
        // Without snore data the whole snore card is hidden and no snore arc animation is built.
        if (trackingData.snore == null) {
            snoreRelativeLayout.setVisibility(View.GONE);
        } else {
            snoreRelativeLayout.setVisibility(View.VISIBLE);
            snoreTotalTimeText.setText(getSpannableStringTime(trackingData.snore.getTotaSnoreTime()));
            // snoreRate gets the total recording length, and its result is truncated to a whole
            // percent for both text and arc. Edited recordings show a dash and get no arc
            // animation, so onResume leaves the snore arc still.
            int angle = (int) trackingData.snore.snoreRate(trackingData.getEndDate() - trackingData.getStartDate());
            TextView angleText = (TextView) view.findViewById(R.id.report_record_top_snore_rate);
            if (trackingData.isEdited()) {
                //手動編集は無効
                angleText.setText(String.valueOf("-"));

            } else {
                angleText.setText(String.valueOf(angle));
                animationSnoreArcView = new AnimationArcView(snoreArcView, angle * 360 / 100);
                animationSnoreArcView.setDuration(1000);
            }
            View animationView = view.findViewById(R.id.animationView);
            // The promotion appears only for non-premium users with at least 10 minutes of
            // big_volume_time; exactly 600000 ms qualifies.
            if (trackingData.snore.big_volume_time >= 10 * 60 * 1000L &&
                    !CommonUtil.isBillingPremium(getActivity())) {
                //10分以上大声いびきがあるときは、プロモーション表示
                animationView.setVisibility(View.VISIBLE);
                animationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // プロモーション表示
                        SnoreGraphPromotionFragment promotionFragment = new SnoreGraphPromotionFragment();
                        promotionFragment.showNow(getChildFragmentManager(), SnoreGraphPromotionFragment.class.getName());
                    }
                });
            } else {
                animationView.setVisibility(View.GONE);
            }
        }
        Button autoRecordButton = view.findViewById(R.id.autoRecordButton);

        // The auto record explanation button shows only for automatically recorded, unedited
        // recordings; its dialog receives trackingId as an argument.
        if (trackingData.auto_record && !trackingData.isEdited()) {
            autoRecordButton.setVisibility(View.VISIBLE);
            autoRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoRecordDialogFragment.showDialog(ReportRecordTopFragment.this, trackingId);
                }
            });
        } else {
            autoRecordButton.setVisibility(View.GONE);

        }
    }


    /**
     * Arc animations prepared in setLayout are started each time the fragment resumes, so they
     * play again after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sleepArcView != null && animationSleepArcView != null) {
            sleepArcView.startAnimation(animationSleepArcView);
        }
        if (snoreArcView != null && animationSnoreArcView != null) {
            snoreArcView.startAnimation(animationSnoreArcView);
        }

        // 動画ボタンの設定は表示のたびに更新
        setExplanatoryVideoLayout(getView());
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);

        // Request code 1 comes from the sleep detail screen and from the auto record dialog, which
        // starts its activity through this fragment. On RESULT_OK the record is reloaded into the
        // current view, and the parent refreshes its calendar and reloads; the cast requires a
        // ReportReocrdFragment parent.
        if (requestcode == 1 && resultcode == Activity.RESULT_OK) {
            //マスター側も書き換え
            setLayout(getView());
            ((ReportReocrdFragment) getParentFragment()).reloadCalender();
            ((ReportReocrdFragment) getParentFragment()).reload();
        }

    }

    // 睡眠グラフをセット
    private void setSleepGraph(View view) {
        // Charts are inserted at positions 0 and 1, ahead of any children already in the layout,
        // and are filled from trackingData only after being attached; onDestroyView empties this
        // container.
        ViewGroup group = (ViewGroup) view.findViewById(R.id.report_record_top_sleep_graph_base);

        TrackingDataSleepChart trackingDataSleepChart = new TrackingDataSleepChart();
        GraphicalView sleepChartView = trackingDataSleepChart.initExecute(getActivity()); // グラフ設定
        GraphicalView arousalChartView = trackingDataSleepChart.initExecuteArousal(getActivity());
        if (sleepChartView != null) {
            group.addView(sleepChartView, 0);
        }
        if (arousalChartView != null) {
            group.addView(arousalChartView, 1);
        }

        trackingDataSleepChart.update(trackingData);
    }

    // いびきグラフ
    private void setSnoreGraph(View view) {
        ViewGroup group = (ViewGroup) view.findViewById(R.id.report_record_top_snore_graph_base);

        TrackingDataSnoreChart trackingDataChart = new TrackingDataSnoreChart();
        // A null view from the chart builder is skipped, leaving the container as laid out.
        GraphicalView snoreChartView = trackingDataChart.initExecute(getActivity(), trackingData, null, -1, null, false); // グラフ設定
        if (snoreChartView != null) {
            group.addView(snoreChartView, 0);
        }
    }

    /**
     * Formats a millisecond duration with enlarged numbers. Hours appear only when nonzero;
     * minutes appear when nonzero or when there are no hours. So 7 h 5 min gives 7, hour label, 5,
     * minute label; exactly 2 h gives only the hour part; 40 s gives 0 and the minute label.
     * Seconds are truncated.
     */
    private SpannableStringBuilder getSpannableStringTime(long time) {
        long timeSec = time / 1000;
        int hour = (int) (timeSec / 3600);
        int minute = (int) ((timeSec % 3600) / 60);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (hour != 0) {
            builder.append(String.valueOf(hour));
            builder.setSpan(new RelativeSizeSpan(1.5f), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(getString(R.string.label_hour_time));
        }
        if (minute != 0 || hour == 0) {
            int pos = builder.length();
            builder.append(String.valueOf(minute));
            builder.setSpan(new RelativeSizeSpan(1.5f), pos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(getString(R.string.label_minitue));
        }

        return builder;
    }

    /**
     * Compact form for the graph labels: 7 h 5 min gives 7h5m, 3 h gives 3h, 45 min gives 45m, and
     * anything under a minute gives 0h. Minutes are not zero padded.
     */
    private String getHourMinuteString(long time) {
        long timeSec = time / 1000;
        int hour = (int) (timeSec / 3600);
        int minute = (int) ((timeSec % 3600) / 60);
        String text = "";

        if (hour > 0 || (hour == 0 && minute == 0)) {
            text = hour + "h";
        }
        if (minute != 0) {
            text = text + minute + "m";
        }

        return text;
    }

    /**
     * Reads the record fresh from the database rather than using trackingData. If auto_recovery is
     * set, the notice is queued and the flag is cleared in the database right after, so later
     * calls find it false and the notice appears once.
     */
    public void showAutoRecovery() {
        if (getActivity() == null) {
            return;
        }
        SleepDataDatabase database = new SleepDataDatabase(getActivity());
        TrackingData data = database.getTrackingData(trackingId);
        if (data == null) {
            database.close();
            return;
        }
        if (data.auto_recovery) {
            data.auto_recovery = false;
            AutoRecoveryDialogFragment.showDialog(this);
            database.replaceAutoRecoveryTrackingData(trackingData.getId(), false);
            database.close();
        }
    }


    /**
     * Shown on this fragment's child manager, so getParentFragment in the button handler is this
     * fragment, which the cast relies on.
     */
    public static class SnoreGraphPromotionFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.promotion_snore_alert_message)
                    .setPositiveButton(R.string.promotion_snore_alert_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReportRecordTopFragment fragment = (ReportRecordTopFragment) getParentFragment();
                            fragment.showSnoreDetail();
                        }
                    }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    public static class AutoRecoveryDialogFragment extends DialogFragment {
        /**
         * Any earlier instance with the same tag is removed in the same transaction that adds the
         * new one, so at most one notice is present. Non-cancelable is set on the fragment, on the
         * dialog and through isCancelable, so only the OK button closes it.
         */
        public static void showDialog(Fragment parentFragment) {
            FragmentManager fm = parentFragment.getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            AutoRecoveryDialogFragment prev = (AutoRecoveryDialogFragment) fm.findFragmentByTag(AutoRecoveryDialogFragment.class.getName());
            if (prev != null) {
                transaction.remove(prev);
            }
            AutoRecoveryDialogFragment fragment = new AutoRecoveryDialogFragment();
            fragment.setCancelable(false);
            transaction.add(fragment, AutoRecoveryDialogFragment.class.getName());
            transaction.commit();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new android.app.AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage(R.string.auto_recovery_dialog_message)
                    .setPositiveButton("OK", null)
                    .create();
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Always false, whatever setCancelable stored.
         */
        @Override
        public boolean isCancelable() {
            return false;
        }
    }

    public static class AutoRecordDialogFragment extends DialogFragment {
        /**
         * trackingId is passed in the arguments bundle, so the click handler can read it even
         * after the dialog is recreated from saved state.
         */
        public static void showDialog(Fragment parentFragment, int trackingId) {
            FragmentManager fm = parentFragment.getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            AutoRecordDialogFragment prev = (AutoRecordDialogFragment) fm.findFragmentByTag(AutoRecordDialogFragment.class.getName());
            if (prev != null) {
                transaction.remove(prev);
            }
            Bundle arg = new Bundle();
            arg.putInt("TRACKINGDATA_ID_KEY", trackingId);

            AutoRecordDialogFragment fragment = new AutoRecordDialogFragment();
            fragment.setArguments(arg);
            transaction.add(fragment, AutoRecordDialogFragment.class.getName());
            transaction.commit();
        }

        /**
         * A public no-argument constructor lets the framework recreate the dialog; the id comes
         * from the arguments instead.
         */
        public AutoRecordDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title bar is removed so only the inflated layout shows.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.auto_record_description_message_layout, null, false);

            View fixButton = viewGroup.findViewById(R.id.fixButton);
            View toSettings = viewGroup.findViewById(R.id.toSettings);
            fixButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int trackingId = getArguments().getInt("TRACKINGDATA_ID_KEY");
                    Intent intent = new Intent(getActivity(), ReportLogAddActivity.class);
                    intent.putExtra("tracking_id", trackingId);

                    // The edit screen is started from the parent fragment with request code 1, so
                    // its RESULT_OK reaches ReportRecordTopFragment.onActivityResult and reloads
                    // the summary; the dialog closes right after.
                    getParentFragment().startActivityForResult(intent, 1);
                    dismiss();

                }
            });
            toSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //パーミッションをもっていなければ、パーミッション確認へ
                    if (!PermissionCheckListFragment.isSleepApiPermmissionAllow(getActivity())) {
                        // Without the sleep API permission, the parent shows the permission list,
                        // which opens settings once permission is granted; with it, settings open
                        // directly. The dialog closes in both cases.
                        ReportRecordTopFragment fragment = (ReportRecordTopFragment) getParentFragment();
                        if (fragment == null) {
                            return;
                        }
                        fragment.showPermissionDialog();
                    } else {
                        Intent intent = new Intent(getActivity(), AutoRecordSettingsActivity.class);
                        getParentFragment().startActivity(intent);
                    }
                    dismiss();
                }
            });

            return viewGroup;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    // 画像を共有
    private void showSNSSelectAlert(boolean isSnore) {
        // Captures the chosen card as share.jpg in the cache, exposes it through a FileProvider
        // content URI, and offers a system chooser for ACTION_SEND with image/jpeg. When no
        // activity can take the intent, a toast is shown instead.
        File file;
        Intent intent;
        Uri uri;
        file = getSnsImagePath(getActivity().getCacheDir(), getActivity().getWindow().getDecorView(),
                getView(), isSnore);
        intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The authority has to match a provider declared for the app; FileProvider throws
        // IllegalArgumentException for an unknown authority or a file outside its configured
        // paths.
        uri = FileProvider.getUriForFile(getActivity(), "jp.co.evrerio.deepsleep.pokemedi.fileprovider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");

        //アプリの起動チェック
        List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        // queryIntentActivities with flags 0 lists every activity that can receive the share; an
        // empty list means a chooser would have nothing to offer.
        if (activities == null || activities.size() == 0) {
            //アプリが無いとき
            ToastUtil.showToast(getActivity(), R.string.sns_app_not_found);
            return;
        }

        startActivity(Intent.createChooser(intent, "share"));
    }

    public void selectSns(int id, boolean isSnore) {
        if (getActivity() == null) {
            return;
        }
        if ("GooglePlay".equals("AppPass")) {
            --id;
        }
        File file;
        Intent intent;
        Uri uri;

        switch (id) {
            case 0:
                Uri uri2 = Uri.fromFile(getSnsImagePath(getActivity().getCacheDir(), getActivity().getWindow().getDecorView(),
                        getView(), isSnore));
                break;
            case 1:
                break;
            // Id 2 writes the image and sends ACTION_SEND to one fixed package, starting the
            // chooser with request code 104. If no activity in that package handles the intent, a
            // toast is shown and nothing starts.
            case 2:
                file = getSnsImagePath(getActivity().getCacheDir(), getActivity().getWindow().getDecorView(),
                        getView(), isSnore);
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                uri = FileProvider.getUriForFile(getActivity(), "jp.co.evrerio.deepsleep.pokemedi.fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage("jp.naver.line.android");
                intent.setType("image/jpeg");

                //アプリの起動チェック
                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (activities == null || activities.size() == 0) {
                    //アプリが無いとき
                    ToastUtil.showToast(getActivity(), R.string.sns_app_not_found);
                    return;
                }

                startActivityForResult(Intent.createChooser(intent, "share"), 104);
                break;
        }
    }

    /**
     * Writes the captured card to share_image/share.jpg under the given directory, replacing the
     * previous image, and returns a new File for that path. Any IOException, including a
     * subdirectory that could not be created, shows a toast and returns null.
     */
    private File getSnsImagePath(File dir, View rootView, View view, boolean isSnore) {

        File file;
        File dirrectory;
        FileOutputStream out;
        Bitmap bitmap;
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
            dirrectory = new File(dir, "share_image");
            if (!dirrectory.exists()) {
                dirrectory.mkdir();
            }
            // A mkdir that leaves no directory is turned into an IOException, so the same error
            // path handles it.
            if (!dirrectory.exists()) {
                throw new IOException();
            }
            file = new File(dirrectory, "share.jpg");
            out = new FileOutputStream(file);
            ViewGroup graphLayout;
            if (isSnore) {
                graphLayout = view.findViewById(R.id.report_record_top_layout_snore);
            } else {
                graphLayout = view.findViewById(R.id.report_record_top_layout_sleep);
            }
            Rect graphRect = new Rect();
            graphLayout.getGlobalVisibleRect(graphRect);

            bitmap = getSnsImage(rootView, view, isSnore);

            // Quality 100 is the highest JPEG setting; the copy made by getSnsImage is recycled
            // once it is written and the stream closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(getActivity(), R.string.share_image_error);
            return null;
        }

        return new File(dirrectory, "share.jpg");
    }

    /**
     * Both branches capture a card the same way, differing only in view ids. The powered-by label
     * is shown and the share button hidden, so the image carries the label but not the button. A
     * background is set and the drawing cache rebuilt, a copy is taken, and the changes are
     * undone. The label ends INVISIBLE and the background null whatever their earlier states were.
     */
    private Bitmap getSnsImage(View rootView, View view, boolean isSnore) {

        Bitmap bitmap;
        if (isSnore) {
            View shareButton = view.findViewById(R.id.report_record_top_share_button2);
            TextView powerd_by = (TextView) view.findViewById(R.id.report_record_top_snore_powerd_by);
            powerd_by.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            //いびきグラフ
            ViewGroup snoreRelativeLayout = (ViewGroup) view.findViewById(R.id.report_record_top_layout_snore);
            snoreRelativeLayout.setBackgroundResource(R.drawable.background);
            snoreRelativeLayout.setDrawingCacheEnabled(true);
            // Destroying the cache before reading it forces a fresh render that includes the
            // label, button and background changes made just above.
            snoreRelativeLayout.destroyDrawingCache();
            Bitmap cache = snoreRelativeLayout.getDrawingCache();
            // The bitmap is copied before the cache is disabled, since disabling it discards the
            // cached bitmap.
            bitmap = Bitmap.createBitmap(cache);
            snoreRelativeLayout.setDrawingCacheEnabled(false);
            shareButton.setVisibility(View.VISIBLE);
            powerd_by.setVisibility(View.INVISIBLE);
            snoreRelativeLayout.setBackground(null);


        } else {

            View shareButton = view.findViewById(R.id.report_record_top_share_button);
            TextView powerd_by = (TextView) view.findViewById(R.id.report_record_top_sleep_powerd_by);
            powerd_by.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            //睡眠グラフ
            ViewGroup snoreRelativeLayout = (ViewGroup) view.findViewById(R.id.report_record_top_layout_sleep);
            snoreRelativeLayout.setBackgroundResource(R.drawable.background);
            snoreRelativeLayout.setDrawingCacheEnabled(true);
            snoreRelativeLayout.destroyDrawingCache();
            Bitmap cache = snoreRelativeLayout.getDrawingCache();
            bitmap = Bitmap.createBitmap(cache);
            snoreRelativeLayout.setDrawingCacheEnabled(false);
            shareButton.setVisibility(View.VISIBLE);
            powerd_by.setVisibility(View.INVISIBLE);
            snoreRelativeLayout.setBackground(null);
        }
        return bitmap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Arcs are detached only when their animation exists, that is, when a percentage was shown
        // for that card.
        if (animationSleepArcView != null) {
            animationSleepArcView.cancel();
            animationSleepArcView = null;
            if (sleepArcView != null) {
                ((ViewGroup) sleepArcView.getParent()).removeView(sleepArcView);
                sleepArcView = null;
            }
        }
        if (animationSnoreArcView != null) {
            animationSnoreArcView.cancel();
            animationSnoreArcView = null;
            if (snoreArcView != null) {
                ((ViewGroup) snoreArcView.getParent()).removeView(snoreArcView);
                snoreArcView = null;
            }
        }
        // Both chart containers are emptied so the chart views added in onCreateView are released
        // with this view.
        if (getView() != null) {
            ViewGroup group;
            group = (ViewGroup) getView().findViewById(R.id.report_record_top_sleep_graph_base);
            group.removeAllViews();
            group = (ViewGroup) getView().findViewById(R.id.report_record_top_snore_graph_base);
            group.removeAllViews();
        }
    }

    /**
     * Does nothing if the permission list is already showing. Otherwise it registers a listener
     * for PermissionPositiveButtonKey on the child manager, bound to the view lifecycle, and shows
     * the list with the menu flag. On that result, settings open only if the permission is now
     * granted. getViewLifecycleOwner needs a live view, so callers must invoke this while the view
     * exists.
     */
    public void showPermissionDialog() {
        FragmentManager fm = getChildFragmentManager();
        PermissionCheckListFragment permissionCheckListFragment = (PermissionCheckListFragment) fm.findFragmentByTag(PermissionCheckListFragment.class.getName());
        if (permissionCheckListFragment != null) {
            return;
        }
        permissionCheckListFragment = new PermissionCheckListFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("menu", true);
        permissionCheckListFragment.setArguments(arg);
        fm.setFragmentResultListener("PermissionPositiveButtonKey", this.getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                if (requestKey.equals("PermissionPositiveButtonKey")) {
                    if (getActivity() != null) {
                        if (PermissionCheckListFragment.isSleepApiPermmissionAllow(getActivity())) {
                            Intent intent = new Intent(getActivity(), AutoRecordSettingsActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        permissionCheckListFragment.show(getChildFragmentManager(), PermissionCheckListFragment.class.getName());

    }

    /**
     * Premium users never see the lock promotion; showNow adds it to the child manager
     * synchronously.
     */
    private void showNoBillingDialog() {

        if (CommonUtil.isBillingPremium(requireContext())) {
            //有料チェック
            return;
        }
        DialogUtil.LockPremiumPromotionFragment fragment = new DialogUtil.LockPremiumPromotionFragment();
        fragment.showNow(getChildFragmentManager(), DialogUtil.LockPremiumPromotionFragment.class.getName());

    }

    /**
     * The video settings JSON is stored in the default preferences under the EXPLANATORY_VIDEO
     * name. An empty value shows an error dialog in place of the confirmation; the URL is parsed
     * only after the user agrees.
     */
    private void showExplanatoryVideoConfirmDialog() {
        SharedPreferences sharedPreferences = CommonUtil.getDefaultSharedPreferences(getActivity());
        String explanatoryVideoList = sharedPreferences.getString(JsonLoadManager.JsonFile.EXPLANATORY_VIDEO.getPreferenceName(), "");
        if (explanatoryVideoList.isEmpty()) {
            //設定なしエラー
            DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "showExplanatoryVideoError", "", getString(R.string.explanatory_video_confim_dialog_error_msg));
            return;
        }
        ExplanatoryVideoConfirmDialogFragment explanatoryVideoConfirmDialogFragment = new ExplanatoryVideoConfirmDialogFragment();
        explanatoryVideoConfirmDialogFragment.show(getChildFragmentManager(), ExplanatoryVideoConfirmDialogFragment.class.getName());
    }

    public static class ExplanatoryVideoConfirmDialogFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.record_explanatory_video_confim_dialog_title)
                    .setMessage(R.string.record_explanatory_video_confim_dialog_message)
                    .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                        SharedPreferences sharedPreferences = CommonUtil.getDefaultSharedPreferences(getActivity());
                        String explanatoryVideoList = sharedPreferences.getString(JsonLoadManager.JsonFile.EXPLANATORY_VIDEO.getPreferenceName(), "");
                        Type type = new TypeToken<ExplanatoryVideoSettings>() {
                        }.getType();
                        // Gson turns the stored JSON into ExplanatoryVideoSettings. The value is
                        // read again at click time, after the empty check made before this dialog
                        // was opened.
                        ExplanatoryVideoSettings explanatoryVideoSettings = new Gson().fromJson(explanatoryVideoList, type);
                        // Any exception while opening record_url, such as no activity to view it,
                        // is swallowed; the analytics event is logged in either case.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(explanatoryVideoSettings.record_url));
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("showExplanatoryVideo_Record", null);
                    })
                    .setNegativeButton(R.string.label_no, (dialog, which) -> {
                    });
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }


    // 評価の変更で睡眠アドバイスが変わることを知らせるダイアログ
    public static class SleepAdviceRateChangeFragment extends DialogFragment {

        /**
         * A plain Dialog with a custom layout and no title. Only its close button calls
         * changeAdviceText, so dismissing it any other way leaves the earlier advice text in
         * place.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sleep_advice_rate_change_message);
            ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then asks the parent to refresh the advice, so the new text
                    // animates in after the notice is gone. The rating handler shows this dialog
                    // on its child manager, which is why the parent is ReportRecordTopFragment.
                    dismiss();

                    if (getParentFragment() != null) {
                        ReportRecordTopFragment fragment = (ReportRecordTopFragment)getParentFragment();
                        fragment.changeAdviceText();
                    }
                }
            });
            return dialog;
        }

        /**
         * Window size and background are set once the dialog exists: full width, wrapped height,
         * and a transparent window background so only the layout's own drawing shows.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Dialog dialog = getDialog();
            // 横幅を最大化
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // 背景を透明にする
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


}
