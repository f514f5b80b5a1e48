/*
 * Holds direct references to the views of the report_top_sleep_list_itme layout, so callers can
 * reach them without repeated lookups. Either inflate method builds the view tree from that layout
 * and passes its root to bind. bind finds nine required descendants by id, wraps the included date
 * layout in a ReportTopDateListItmeBinding and hands everything to the private constructor. Every
 * field is final and set only there, and bind throws rather than return an instance with a
 * required view absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.ReportTopGraphScrollView;
import jp.co.evrerio.sleep.report.ReportTopGraphTimeView;

@SuppressWarnings("unused")
public final class ReportTopSleepListItmeBinding implements ViewBinding {
  /**
   * The view given to bind, returned by getRoot; bind casts it to LinearLayout, so the layout's
   * top element must be one or the cast throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout FrameLayout1;

  @NonNull
  public final TextView noData;

  @NonNull
  public final ReportTopGraphScrollView reportTopGraphScrollView1;

  /**
   * Unlike the other fields this is a nested binding, not a view; bind builds it from the view
   * found under the id report_top_list_item_date_layout.
   */
  @NonNull
  public final ReportTopDateListItmeBinding reportTopListItemDateLayout;

  @NonNull
  public final LinearLayout reportTopListItemRoot;

  @NonNull
  public final FrameLayout reportTopSleepGraphLayout;

  @NonNull
  public final ReportTopGraphTimeView reportTopSleepHourLayout;

  @NonNull
  public final FrameLayout reportTopSleepListItemClickLayout;

  @NonNull
  public final View view1111;

  /**
   * Private, so instances come only from bind once every lookup has returned a view; the arguments
   * are stored as given.
   */
  private ReportTopSleepListItmeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout FrameLayout1, @NonNull TextView noData,
      @NonNull ReportTopGraphScrollView reportTopGraphScrollView1,
      @NonNull ReportTopDateListItmeBinding reportTopListItemDateLayout,
      @NonNull LinearLayout reportTopListItemRoot, @NonNull FrameLayout reportTopSleepGraphLayout,
      @NonNull ReportTopGraphTimeView reportTopSleepHourLayout,
      @NonNull FrameLayout reportTopSleepListItemClickLayout, @NonNull View view1111) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.noData = noData;
    this.reportTopGraphScrollView1 = reportTopGraphScrollView1;
    this.reportTopListItemDateLayout = reportTopListItemDateLayout;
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
  public static ReportTopSleepListItmeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached anywhere and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportTopSleepListItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so root stays the
    // layout's own top view; the parent only supplies layout params, and attaching is left to
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.report_top_sleep_list_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportTopSleepListItmeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break out of this labeled block leaves id
    // naming the first required view that was not found.
    missingId: {
      id = R.id.FrameLayout1;
      FrameLayout FrameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayout1 == null) {
        break missingId;
      }

      id = R.id.noData;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.reportTopGraphScrollView1;
      ReportTopGraphScrollView reportTopGraphScrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopGraphScrollView1 == null) {
        break missingId;
      }

      id = R.id.report_top_list_item_date_layout;
      // Kept as a plain View because the constructor takes the binding built from it on the next
      // line, not the view itself.
      View reportTopListItemDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportTopListItemDateLayout == null) {
        break missingId;
      }
      ReportTopDateListItmeBinding binding_reportTopListItemDateLayout = ReportTopDateListItmeBinding.bind(reportTopListItemDateLayout);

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

      // Reached only when all nine lookups returned non-null views.
      return new ReportTopSleepListItmeBinding((LinearLayout) rootView, FrameLayout1, noData,
          reportTopGraphScrollView1, binding_reportTopListItemDateLayout, (LinearLayout) reportTopListItemRoot,
          reportTopSleepGraphLayout, reportTopSleepHourLayout, reportTopSleepListItemClickLayout,
          view1111);
    }
    // Example: if noData is absent, the first lookup succeeds, the second breaks with id equal to
    // R.id.noData, and that resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
