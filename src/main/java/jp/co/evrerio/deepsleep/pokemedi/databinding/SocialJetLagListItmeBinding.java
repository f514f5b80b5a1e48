/*
 * Binds the social_jet_lag_list_itme layout into typed fields: a LinearLayout root holding another
 * LinearLayout, three FrameLayouts, a plain View, and two graph views from the sleep report
 * package, ReportTopGraphScrollView and ReportTopGraphTimeView. Either inflate overload builds the
 * tree and passes it to bind. bind resolves the seven children in a fixed order and builds the
 * instance only when none is missing.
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

public final class SocialJetLagListItmeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout FrameLayout1;

  @NonNull
  public final ReportTopGraphScrollView reportTopGraphScrollView1;

  /**
   * Looked up by id under rootView; getRoot returns rootView, not this field.
   */
  @NonNull
  public final LinearLayout reportTopListItemRoot;

  @NonNull
  public final FrameLayout reportTopSleepGraphLayout;

  /**
   * Typed as ReportTopGraphTimeView; a view of another class under this id fails its assignment in
   * bind with ClassCastException.
   */
  @NonNull
  public final ReportTopGraphTimeView reportTopSleepHourLayout;

  @NonNull
  public final FrameLayout reportTopSleepListItemClickLayout;

  /**
   * Typed as plain View, so a view of any class carrying the view1111 id satisfies this lookup.
   */
  @NonNull
  public final View view1111;

  private SocialJetLagListItmeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout FrameLayout1,
      @NonNull ReportTopGraphScrollView reportTopGraphScrollView1,
      @NonNull LinearLayout reportTopListItemRoot,
      @NonNull FrameLayout reportTopSleepGraphLayout,
      @NonNull ReportTopGraphTimeView reportTopSleepHourLayout,
      @NonNull FrameLayout reportTopSleepListItemClickLayout, @NonNull View view1111) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.reportTopGraphScrollView1 = reportTopGraphScrollView1;
    this.reportTopListItemRoot = reportTopListItemRoot;
    this.reportTopSleepGraphLayout = reportTopSleepGraphLayout;
    this.reportTopSleepHourLayout = reportTopSleepHourLayout;
    this.reportTopSleepListItemClickLayout = reportTopSleepListItemClickLayout;
    this.view1111 = view1111;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialJetLagListItmeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialJetLagListItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root, which bind requires; a
    // true attachToParent then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.social_jet_lag_list_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialJetLagListItmeBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id that was looked up last.
    int id;
    // Example: with report_top_sleep_hour_layout absent, the break skips the click-layout and
    // view1111 lookups and the constructor, and the throw names report_top_sleep_hour_layout.
    missingId: {
      id = R.id.FrameLayout1;
      FrameLayout FrameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayout1 == null) {
        break missingId;
      }

      id = R.id.reportTopGraphScrollView1;
      // findChildViewById is generic, so the cast to ReportTopGraphScrollView happens at this
      // assignment; a view of another class under this id throws ClassCastException here rather
      // than the missing-view error.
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

      id = R.id.view1111;
      View view1111 = ViewBindings.findChildViewById(rootView, id);
      if (view1111 == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; the root cast to LinearLayout can
      // still throw ClassCastException.
      return new SocialJetLagListItmeBinding((LinearLayout) rootView, FrameLayout1,
          reportTopGraphScrollView1, reportTopListItemRoot, reportTopSleepGraphLayout,
          reportTopSleepHourLayout, reportTopSleepListItemClickLayout, view1111);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
