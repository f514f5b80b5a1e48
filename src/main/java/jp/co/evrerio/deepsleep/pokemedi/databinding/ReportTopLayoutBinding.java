/*
 * Wraps the report_top_layout view tree, whose root is a RelativeLayout. It gives typed, non-null
 * references to fourteen children found by id, plus the root itself under the extra field root.
 * inflate builds the tree and hands it to bind, which checks each child in a fixed order and
 * returns a filled holder, or throws naming the first id it could not find. Two children are
 * LottieAnimationView from the Lottie library, and childFragmentRoot is a FrameLayout that this
 * code only exposes.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ReportTopLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the same object as the public field root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout LinearLayout1;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final LottieAnimationView btnSleepMemoAnalysis;

  @NonNull
  public final FrameLayout childFragmentRoot;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final LottieAnimationView lottie;

  @NonNull
  public final TextView reportTopMonthSelect;

  /**
   * A RelativeLayout here, unlike the ImageButton of the same id name in ReportTopBinding, so code
   * shared between the two bindings cannot assume one class.
   */
  @NonNull
  public final RelativeLayout reportTopMonthlyReport;

  @NonNull
  public final ImageButton reportTopNext;

  @NonNull
  public final ImageButton reportTopPrev;

  /**
   * Not a child lookup: bind sets it to rootView, so it and getRoot() return the same
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView sleepText;

  @NonNull
  public final AppCompatTextView snoreText;

  @NonNull
  public final AppCompatTextView statisticsText;

  @NonNull
  public final TextView tvSleepDebt;

  private ReportTopLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout LinearLayout1, @NonNull RelativeLayout RelativeLayout1,
      @NonNull LottieAnimationView btnSleepMemoAnalysis, @NonNull FrameLayout childFragmentRoot,
      @NonNull ImageView imageView9, @NonNull LottieAnimationView lottie,
      @NonNull TextView reportTopMonthSelect, @NonNull RelativeLayout reportTopMonthlyReport,
      @NonNull ImageButton reportTopNext, @NonNull ImageButton reportTopPrev,
      @NonNull RelativeLayout root, @NonNull AppCompatTextView sleepText,
      @NonNull AppCompatTextView snoreText, @NonNull AppCompatTextView statisticsText,
      @NonNull TextView tvSleepDebt) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.RelativeLayout1 = RelativeLayout1;
    this.btnSleepMemoAnalysis = btnSleepMemoAnalysis;
    this.childFragmentRoot = childFragmentRoot;
    this.imageView9 = imageView9;
    this.lottie = lottie;
    this.reportTopMonthSelect = reportTopMonthSelect;
    this.reportTopMonthlyReport = reportTopMonthlyReport;
    this.reportTopNext = reportTopNext;
    this.reportTopPrev = reportTopPrev;
    this.root = root;
    this.sleepText = sleepText;
    this.snoreText = snoreText;
    this.statisticsText = statisticsText;
    this.tvSleepDebt = tvSleepDebt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is neither given layout params from a container nor attached.
   */
  @NonNull
  public static ReportTopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportTopLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when present, only shapes the root's layout params. Adding to parent happens
    // separately, so the bound root is exactly the attached one.
    View root = inflater.inflate(R.layout.report_top_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportTopLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup; after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.LinearLayout1;
      RelativeLayout LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.RelativeLayout1;
      RelativeLayout RelativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (RelativeLayout1 == null) {
        break missingId;
      }

      // Declared as LottieAnimationView, so any other class under this id makes the assignment
      // throw ClassCastException instead of reaching the missing-id path.
      id = R.id.btnSleepMemoAnalysis;
      LottieAnimationView btnSleepMemoAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (btnSleepMemoAnalysis == null) {
        break missingId;
      }

      id = R.id.child_fragment_root;
      FrameLayout childFragmentRoot = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentRoot == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.lottie;
      LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, id);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.report_top_month_select;
      TextView reportTopMonthSelect = ViewBindings.findChildViewById(rootView, id);
      if (reportTopMonthSelect == null) {
        break missingId;
      }

      id = R.id.report_top_monthly_report;
      RelativeLayout reportTopMonthlyReport = ViewBindings.findChildViewById(rootView, id);
      if (reportTopMonthlyReport == null) {
        break missingId;
      }

      id = R.id.report_top_next;
      ImageButton reportTopNext = ViewBindings.findChildViewById(rootView, id);
      if (reportTopNext == null) {
        break missingId;
      }

      id = R.id.report_top_prev;
      ImageButton reportTopPrev = ViewBindings.findChildViewById(rootView, id);
      if (reportTopPrev == null) {
        break missingId;
      }

      // Taken from rootView itself because findChildViewById only searches beneath the root. A
      // non-ViewGroup root already failed the first lookup as a missing LinearLayout1, so this
      // cast throws only for a ViewGroup that is not a RelativeLayout.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.sleep_text;
      AppCompatTextView sleepText = ViewBindings.findChildViewById(rootView, id);
      if (sleepText == null) {
        break missingId;
      }

      id = R.id.snore_text;
      AppCompatTextView snoreText = ViewBindings.findChildViewById(rootView, id);
      if (snoreText == null) {
        break missingId;
      }

      id = R.id.statistics_text;
      AppCompatTextView statisticsText = ViewBindings.findChildViewById(rootView, id);
      if (statisticsText == null) {
        break missingId;
      }

      // Last lookup. If only this view is missing, the thirteen before it succeed and the message
      // ends in id/tvSleepDebt.
      id = R.id.tvSleepDebt;
      TextView tvSleepDebt = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDebt == null) {
        break missingId;
      }

      return new ReportTopLayoutBinding((RelativeLayout) rootView, LinearLayout1, RelativeLayout1,
          btnSleepMemoAnalysis, childFragmentRoot, imageView9, lottie, reportTopMonthSelect,
          reportTopMonthlyReport, reportTopNext, reportTopPrev, root, sleepText, snoreText,
          statisticsText, tvSleepDebt);
    }
    // Reached only by a break; getResourceName gives the package:id/entry name for the failing id,
    // and the NullPointerException message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
