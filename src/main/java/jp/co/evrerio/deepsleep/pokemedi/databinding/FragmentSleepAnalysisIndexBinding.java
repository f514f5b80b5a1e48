/*
 * Wraps the views of the fragment_sleep_analysis_index layout so callers get typed references
 * instead of repeated id lookups. A caller either inflates the layout through one of the two
 * inflate methods or passes an already inflated tree to bind. Both paths end in bind, which looks
 * up every required child by id and hands all of them to the private constructor. The resulting
 * object only holds references: each view field is final, is set once, and points into the same
 * tree that getRoot returns. If a required id is absent, bind stops at the first gap and throws,
 * so no instance is created with a missing view.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Implements ViewBinding, whose only contract here is getRoot; every other member is either a
 * typed view reference or one of the static factories.
 */
public final class FragmentSleepAnalysisIndexBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot; bind casts the view it
   * receives to RelativeLayout, so the layout's top-level element has to be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * MPAndroidChart bar chart found under the addSubChart id; this class sets no data or styling on
   * it.
   */
  @NonNull
  public final BarChart addSubChart;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatTextView btnBest;

  @NonNull
  public final ImageView btnInfo;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView ivCautionBest;

  @NonNull
  public final LinearLayout layoutRepaymentPlanPeriod;

  /**
   * First of four containers numbered 0 to 3; only indices 1 to 3 have start, sleep and end time
   * text fields below, so container 0 has no text views of its own in this class.
   */
  @NonNull
  public final LinearLayout layoutRepaymentPlanRecommend0;

  @NonNull
  public final LinearLayout layoutRepaymentPlanRecommend1;

  @NonNull
  public final LinearLayout layoutRepaymentPlanRecommend2;

  @NonNull
  public final LinearLayout layoutRepaymentPlanRecommend3;

  @NonNull
  public final LinearLayout layoutRepaymentPlanTime;

  /**
   * Lottie animation view; this class only locates it and does not start or configure it.
   */
  @NonNull
  public final LottieAnimationView lottie;

  /**
   * MPAndroidChart CombinedChart, which can draw several data kinds, such as bars and lines, on
   * shared axes.
   */
  @NonNull
  public final CombinedChart sleepDebtChart;

  @NonNull
  public final AppCompatTextView tvBestSleep;

  @NonNull
  public final AppCompatTextView tvBestStartEnd;

  /**
   * Text fields come in one triple of end, sleep and start time per recommendation index 1, 2 and
   * 3, each named after its index.
   */
  @NonNull
  public final TextView tvRepaymentPlanRecommend1EndTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend1SleepTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend1StartTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend2EndTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend2SleepTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend2StartTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend3EndTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend3SleepTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommend3StartTime;

  @NonNull
  public final TextView tvRepaymentPlanRecommendMessage;

  @NonNull
  public final TextView tvRepaymentPlanRecommendTitle;

  @NonNull
  public final TextView tvRepaymentPlanTitle;

  @NonNull
  public final TextView tvSleepAnalysisRepaymentSum;

  @NonNull
  public final TextView tvSleepAnalysisShortfallSum;

  @NonNull
  public final TextView tvSleepDebtCommentA;

  @NonNull
  public final TextView tvSleepDebtCommentB;

  @NonNull
  public final TextView tvSleepDebtRepaymentPlanPeriod;

  @NonNull
  public final TextView tvSleepDebtRepaymentPlanTime;

  @NonNull
  public final TextView tvSleepDebtTime;

  @NonNull
  public final TextView tvTrial;

  /**
   * veil is a ConstraintLayout and veilButton a LinearLayout; both are plain references, and this
   * class sets no visibility or click handling on them.
   */
  @NonNull
  public final ConstraintLayout veil;

  @NonNull
  public final LinearLayout veilButton;

  /**
   * Private, so the only way to get an instance is through bind, directly or via inflate, which
   * has already checked every argument for null. The parameter order must match the argument order
   * in bind's constructor call exactly: many parameters share a type, so a swap would still
   * compile but would mix up views.
   */
  private FragmentSleepAnalysisIndexBinding(@NonNull RelativeLayout rootView,
      @NonNull BarChart addSubChart, @NonNull ImageButton btnBack,
      @NonNull AppCompatTextView btnBest, @NonNull ImageView btnInfo, @NonNull View divider,
      @NonNull RelativeLayout header, @NonNull ImageView ivCautionBest,
      @NonNull LinearLayout layoutRepaymentPlanPeriod,
      @NonNull LinearLayout layoutRepaymentPlanRecommend0,
      @NonNull LinearLayout layoutRepaymentPlanRecommend1,
      @NonNull LinearLayout layoutRepaymentPlanRecommend2,
      @NonNull LinearLayout layoutRepaymentPlanRecommend3,
      @NonNull LinearLayout layoutRepaymentPlanTime, @NonNull LottieAnimationView lottie,
      @NonNull CombinedChart sleepDebtChart, @NonNull AppCompatTextView tvBestSleep,
      @NonNull AppCompatTextView tvBestStartEnd,
      @NonNull TextView tvRepaymentPlanRecommend1EndTime,
      @NonNull TextView tvRepaymentPlanRecommend1SleepTime,
      @NonNull TextView tvRepaymentPlanRecommend1StartTime,
      @NonNull TextView tvRepaymentPlanRecommend2EndTime,
      @NonNull TextView tvRepaymentPlanRecommend2SleepTime,
      @NonNull TextView tvRepaymentPlanRecommend2StartTime,
      @NonNull TextView tvRepaymentPlanRecommend3EndTime,
      @NonNull TextView tvRepaymentPlanRecommend3SleepTime,
      @NonNull TextView tvRepaymentPlanRecommend3StartTime,
      @NonNull TextView tvRepaymentPlanRecommendMessage,
      @NonNull TextView tvRepaymentPlanRecommendTitle, @NonNull TextView tvRepaymentPlanTitle,
      @NonNull TextView tvSleepAnalysisRepaymentSum,
      @NonNull TextView tvSleepAnalysisShortfallSum, @NonNull TextView tvSleepDebtCommentA,
      @NonNull TextView tvSleepDebtCommentB,
      @NonNull TextView tvSleepDebtRepaymentPlanPeriod,
      @NonNull TextView tvSleepDebtRepaymentPlanTime, @NonNull TextView tvSleepDebtTime,
      @NonNull TextView tvTrial, @NonNull ConstraintLayout veil,
      @NonNull LinearLayout veilButton) {
    this.rootView = rootView;
    this.addSubChart = addSubChart;
    this.btnBack = btnBack;
    this.btnBest = btnBest;
    this.btnInfo = btnInfo;
    this.divider = divider;
    this.header = header;
    this.ivCautionBest = ivCautionBest;
    this.layoutRepaymentPlanPeriod = layoutRepaymentPlanPeriod;
    this.layoutRepaymentPlanRecommend0 = layoutRepaymentPlanRecommend0;
    this.layoutRepaymentPlanRecommend1 = layoutRepaymentPlanRecommend1;
    this.layoutRepaymentPlanRecommend2 = layoutRepaymentPlanRecommend2;
    this.layoutRepaymentPlanRecommend3 = layoutRepaymentPlanRecommend3;
    this.layoutRepaymentPlanTime = layoutRepaymentPlanTime;
    this.lottie = lottie;
    this.sleepDebtChart = sleepDebtChart;
    this.tvBestSleep = tvBestSleep;
    this.tvBestStartEnd = tvBestStartEnd;
    this.tvRepaymentPlanRecommend1EndTime = tvRepaymentPlanRecommend1EndTime;
    this.tvRepaymentPlanRecommend1SleepTime = tvRepaymentPlanRecommend1SleepTime;
    this.tvRepaymentPlanRecommend1StartTime = tvRepaymentPlanRecommend1StartTime;
    this.tvRepaymentPlanRecommend2EndTime = tvRepaymentPlanRecommend2EndTime;
    this.tvRepaymentPlanRecommend2SleepTime = tvRepaymentPlanRecommend2SleepTime;
    this.tvRepaymentPlanRecommend2StartTime = tvRepaymentPlanRecommend2StartTime;
    this.tvRepaymentPlanRecommend3EndTime = tvRepaymentPlanRecommend3EndTime;
    this.tvRepaymentPlanRecommend3SleepTime = tvRepaymentPlanRecommend3SleepTime;
    this.tvRepaymentPlanRecommend3StartTime = tvRepaymentPlanRecommend3StartTime;
    this.tvRepaymentPlanRecommendMessage = tvRepaymentPlanRecommendMessage;
    this.tvRepaymentPlanRecommendTitle = tvRepaymentPlanRecommendTitle;
    this.tvRepaymentPlanTitle = tvRepaymentPlanTitle;
    this.tvSleepAnalysisRepaymentSum = tvSleepAnalysisRepaymentSum;
    this.tvSleepAnalysisShortfallSum = tvSleepAnalysisShortfallSum;
    this.tvSleepDebtCommentA = tvSleepDebtCommentA;
    this.tvSleepDebtCommentB = tvSleepDebtCommentB;
    this.tvSleepDebtRepaymentPlanPeriod = tvSleepDebtRepaymentPlanPeriod;
    this.tvSleepDebtRepaymentPlanTime = tvSleepDebtRepaymentPlanTime;
    this.tvSleepDebtTime = tvSleepDebtTime;
    this.tvTrial = tvTrial;
    this.veil = veil;
    this.veilButton = veilButton;
  }

  /**
   * Returns the same RelativeLayout that bind received, the view to hand to whatever container
   * hosts this layout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; with a null parent, LayoutInflater
   * does not turn the root element's layout_ attributes into layout params.
   */
  @NonNull
  public static FragmentSleepAnalysisIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepAnalysisIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater build layout params from the parent while
    // still returning the inflated root rather than the parent. Attaching is done by hand below,
    // so bind always receives the layout's own root and its RelativeLayout cast holds.
    View root = inflater.inflate(R.layout.fragment_sleep_analysis_index, parent, false);
    // A true attachToParent requires a non-null parent; the single-argument inflate always passes
    // false, so that path never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs the lookups, so an inflated layout that lacks a required id fails here with
    // the exception thrown at the end of bind.
    return bind(root);
  }

  /**
   * Uses a labeled block as an early exit. Each step assigns id before its lookup, and a null
   * result breaks out of the block. Success returns from inside the block, so the code after it
   * runs only on failure, when id names the view that failed.
   */
  @NonNull
  public static FragmentSleepAnalysisIndexBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last value survives the break and can be
    // reported.
    int id;
    // The label shares its name with the String declared after the block; Java keeps labels and
    // variables in separate namespaces, so they do not clash.
    missingId: {
      // ViewBindings.findChildViewById searches below rootView and returns null when no view has
      // the id. The result is cast to the variable's type at assignment, so a view of another
      // class under the same id fails with ClassCastException rather than the missing-view error.
      id = R.id.addSubChart;
      BarChart addSubChart = ViewBindings.findChildViewById(rootView, id);
      // The search stops at the first missing view. For example, if both btnInfo and veil are
      // absent, id holds R.id.btnInfo at the break, and only btnInfo is named in the message.
      if (addSubChart == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBest;
      AppCompatTextView btnBest = ViewBindings.findChildViewById(rootView, id);
      if (btnBest == null) {
        break missingId;
      }

      id = R.id.btnInfo;
      ImageView btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ivCautionBest;
      ImageView ivCautionBest = ViewBindings.findChildViewById(rootView, id);
      if (ivCautionBest == null) {
        break missingId;
      }

      id = R.id.layoutRepaymentPlanPeriod;
      LinearLayout layoutRepaymentPlanPeriod = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepaymentPlanPeriod == null) {
        break missingId;
      }

      id = R.id.layoutRepaymentPlanRecommend0;
      LinearLayout layoutRepaymentPlanRecommend0 = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepaymentPlanRecommend0 == null) {
        break missingId;
      }

      id = R.id.layoutRepaymentPlanRecommend1;
      LinearLayout layoutRepaymentPlanRecommend1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepaymentPlanRecommend1 == null) {
        break missingId;
      }

      id = R.id.layoutRepaymentPlanRecommend2;
      LinearLayout layoutRepaymentPlanRecommend2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepaymentPlanRecommend2 == null) {
        break missingId;
      }

      id = R.id.layoutRepaymentPlanRecommend3;
      LinearLayout layoutRepaymentPlanRecommend3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepaymentPlanRecommend3 == null) {
        break missingId;
      }

      id = R.id.layoutRepaymentPlanTime;
      LinearLayout layoutRepaymentPlanTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepaymentPlanTime == null) {
        break missingId;
      }

      id = R.id.lottie;
      LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, id);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.sleepDebtChart;
      CombinedChart sleepDebtChart = ViewBindings.findChildViewById(rootView, id);
      if (sleepDebtChart == null) {
        break missingId;
      }

      id = R.id.tvBestSleep;
      AppCompatTextView tvBestSleep = ViewBindings.findChildViewById(rootView, id);
      if (tvBestSleep == null) {
        break missingId;
      }

      id = R.id.tvBestStartEnd;
      AppCompatTextView tvBestStartEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvBestStartEnd == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend1EndTime;
      TextView tvRepaymentPlanRecommend1EndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend1EndTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend1SleepTime;
      TextView tvRepaymentPlanRecommend1SleepTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend1SleepTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend1StartTime;
      TextView tvRepaymentPlanRecommend1StartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend1StartTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend2EndTime;
      TextView tvRepaymentPlanRecommend2EndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend2EndTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend2SleepTime;
      TextView tvRepaymentPlanRecommend2SleepTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend2SleepTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend2StartTime;
      TextView tvRepaymentPlanRecommend2StartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend2StartTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend3EndTime;
      TextView tvRepaymentPlanRecommend3EndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend3EndTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend3SleepTime;
      TextView tvRepaymentPlanRecommend3SleepTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend3SleepTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommend3StartTime;
      TextView tvRepaymentPlanRecommend3StartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommend3StartTime == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommendMessage;
      TextView tvRepaymentPlanRecommendMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommendMessage == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanRecommendTitle;
      TextView tvRepaymentPlanRecommendTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanRecommendTitle == null) {
        break missingId;
      }

      id = R.id.tvRepaymentPlanTitle;
      TextView tvRepaymentPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRepaymentPlanTitle == null) {
        break missingId;
      }

      id = R.id.tvSleepAnalysisRepaymentSum;
      TextView tvSleepAnalysisRepaymentSum = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepAnalysisRepaymentSum == null) {
        break missingId;
      }

      id = R.id.tvSleepAnalysisShortfallSum;
      TextView tvSleepAnalysisShortfallSum = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepAnalysisShortfallSum == null) {
        break missingId;
      }

      id = R.id.tvSleepDebtCommentA;
      TextView tvSleepDebtCommentA = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDebtCommentA == null) {
        break missingId;
      }

      id = R.id.tvSleepDebtCommentB;
      TextView tvSleepDebtCommentB = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDebtCommentB == null) {
        break missingId;
      }

      id = R.id.tvSleepDebtRepaymentPlanPeriod;
      TextView tvSleepDebtRepaymentPlanPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDebtRepaymentPlanPeriod == null) {
        break missingId;
      }

      id = R.id.tvSleepDebtRepaymentPlanTime;
      TextView tvSleepDebtRepaymentPlanTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDebtRepaymentPlanTime == null) {
        break missingId;
      }

      id = R.id.tvSleepDebtTime;
      TextView tvSleepDebtTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDebtTime == null) {
        break missingId;
      }

      id = R.id.tvTrial;
      TextView tvTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvTrial == null) {
        break missingId;
      }

      id = R.id.veil;
      ConstraintLayout veil = ViewBindings.findChildViewById(rootView, id);
      if (veil == null) {
        break missingId;
      }

      id = R.id.veilButton;
      LinearLayout veilButton = ViewBindings.findChildViewById(rootView, id);
      if (veilButton == null) {
        break missingId;
      }

      // Reaching this point means every lookup returned non-null. The cast of rootView to
      // RelativeLayout throws ClassCastException if the root is another type, and the argument
      // order mirrors the constructor parameters.
      return new FragmentSleepAnalysisIndexBinding((RelativeLayout) rootView, addSubChart, btnBack,
          btnBest, btnInfo, divider, header, ivCautionBest, layoutRepaymentPlanPeriod,
          layoutRepaymentPlanRecommend0, layoutRepaymentPlanRecommend1, layoutRepaymentPlanRecommend2,
          layoutRepaymentPlanRecommend3, layoutRepaymentPlanTime, lottie, sleepDebtChart,
          tvBestSleep, tvBestStartEnd, tvRepaymentPlanRecommend1EndTime,
          tvRepaymentPlanRecommend1SleepTime, tvRepaymentPlanRecommend1StartTime,
          tvRepaymentPlanRecommend2EndTime, tvRepaymentPlanRecommend2SleepTime,
          tvRepaymentPlanRecommend2StartTime, tvRepaymentPlanRecommend3EndTime,
          tvRepaymentPlanRecommend3SleepTime, tvRepaymentPlanRecommend3StartTime,
          tvRepaymentPlanRecommendMessage, tvRepaymentPlanRecommendTitle, tvRepaymentPlanTitle,
          tvSleepAnalysisRepaymentSum, tvSleepAnalysisShortfallSum, tvSleepDebtCommentA,
          tvSleepDebtCommentB, tvSleepDebtRepaymentPlanPeriod, tvSleepDebtRepaymentPlanTime,
          tvSleepDebtTime, tvTrial, veil, veilButton);
    }
    // getResourceName turns the numeric id into its full name of the form package:type/entry, so
    // the message names the view rather than a number; if the id has no resource name, it throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException reports that a required view lookup came back null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
