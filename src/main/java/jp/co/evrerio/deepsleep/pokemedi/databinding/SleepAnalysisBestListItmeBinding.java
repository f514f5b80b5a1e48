/*
 * Binds a list-item layout whose root is a LinearLayout with eight required children: a graph
 * scroll view, a time view, four frames, a nested LinearLayout and a plain View. inflate creates
 * the tree and passes it to bind. bind looks the children up in a fixed order, throws on the first
 * absent one, and otherwise builds the binding through the private constructor. Each binding
 * therefore holds references into exactly one inflated tree.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.ReportTopGraphScrollView;
import jp.co.evrerio.sleep.report.ReportTopGraphTimeView;

public final class SleepAnalysisBestListItmeBinding implements ViewBinding {
  /**
   * The root returned by getRoot; bind casts the view it is given to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout FrameLayout1;

  /**
   * This type and ReportTopGraphTimeView come from another package, and bind casts its lookups to
   * them, so a view of a different class under those ids fails with ClassCastException.
   */
  @NonNull
  public final ReportTopGraphScrollView reportTopGraphScrollView1;

  @NonNull
  public final LinearLayout reportTopListItemRoot;

  @NonNull
  public final FrameLayout reportTopSleepGraphLayout;

  @NonNull
  public final ReportTopGraphTimeView reportTopSleepHourLayout;

  @NonNull
  public final FrameLayout reportTopSleepListItemClickLayout;

  @NonNull
  public final FrameLayout reportTopSleepWakeLayout;

  /**
   * Typed as plain View, so the lookup accepts a view of any class under this id and only its
   * presence is checked.
   */
  @NonNull
  public final View view1111;

  private SleepAnalysisBestListItmeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout FrameLayout1, @NonNull ReportTopGraphScrollView reportTopGraphScrollView1,
      @NonNull LinearLayout reportTopListItemRoot, @NonNull FrameLayout reportTopSleepGraphLayout,
      @NonNull ReportTopGraphTimeView reportTopSleepHourLayout,
      @NonNull FrameLayout reportTopSleepListItemClickLayout,
      @NonNull FrameLayout reportTopSleepWakeLayout, @NonNull View view1111) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.reportTopGraphScrollView1 = reportTopGraphScrollView1;
    this.reportTopListItemRoot = reportTopListItemRoot;
    this.reportTopSleepGraphLayout = reportTopSleepGraphLayout;
    this.reportTopSleepHourLayout = reportTopSleepHourLayout;
    this.reportTopSleepListItemClickLayout = reportTopSleepListItemClickLayout;
    this.reportTopSleepWakeLayout = reportTopSleepWakeLayout;
    this.view1111 = view1111;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepAnalysisBestListItmeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root stays detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepAnalysisBestListItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets its layout parameters apply while attachment stays off. A true
    // attachToParent then needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.sleep_analysis_best_list_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepAnalysisBestListItmeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed check breaks here with id set to the view just looked up; later views are not
    // checked.
    missingId: {
      id = R.id.FrameLayout1;
      FrameLayout FrameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayout1 == null) {
        break missingId;
      }

      id = R.id.reportTopGraphScrollView1;
      ReportTopGraphScrollView reportTopGraphScrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopGraphScrollView1 == null) {
        break missingId;
      }

      id = R.id.report_top_list_item_root;
      LinearLayout reportTopListItemRoot = ViewBindings.findChildViewById(rootView, id);
      if (reportTopListItemRoot == null) {
        break missingId;
      }

      id = R.id.report_top_sleep_graph_layout;
      FrameLayout reportTopSleepGraphLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportTopSleepGraphLayout == null) {
        break missingId;
      }

      id = R.id.report_top_sleep_hour_layout;
      ReportTopGraphTimeView reportTopSleepHourLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportTopSleepHourLayout == null) {
        break missingId;
      }

      id = R.id.report_top_sleep_list_item_click_layout;
      FrameLayout reportTopSleepListItemClickLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportTopSleepListItemClickLayout == null) {
        break missingId;
      }

      id = R.id.report_top_sleep_wake_layout;
      FrameLayout reportTopSleepWakeLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportTopSleepWakeLayout == null) {
        break missingId;
      }

      id = R.id.view1111;
      View view1111 = ViewBindings.findChildViewById(rootView, id);
      if (view1111 == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; the root cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new SleepAnalysisBestListItmeBinding((LinearLayout) rootView, FrameLayout1,
          reportTopGraphScrollView1, reportTopListItemRoot, reportTopSleepGraphLayout,
          reportTopSleepHourLayout, reportTopSleepListItemClickLayout, reportTopSleepWakeLayout,
          view1111);
    }
    // For example, if only view1111 is absent, the seven earlier lookups succeed, id ends as
    // R.id.view1111, and the message ends with id/view1111.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
