/*
 * Wraps the report_top layout so callers get typed, non-null references to its fourteen child
 * views and to the root LinearLayout. Both inflate methods create the view tree and hand it to
 * bind. bind looks up each child by id in a fixed order, then either builds the holder through the
 * private constructor or throws, naming the first id it could not find. Once built, an instance
 * only holds references and never searches again, so views added or replaced later are not
 * reflected in its fields.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.ReportTopListView;

public final class ReportTopBinding implements ViewBinding {
  /**
   * The same object bind received, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final TextView TextView02;

  @NonNull
  public final TextView TextView04;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final TextView reportTopBedtimeAvgText;

  @NonNull
  public final TextView reportTopMonthSelect;

  @NonNull
  public final ImageButton reportTopMonthlyReport;

  @NonNull
  public final ImageButton reportTopNext;

  @NonNull
  public final ImageButton reportTopPrev;

  @NonNull
  public final TextView reportTopSleepTimeAvgText;

  @NonNull
  public final TextView reportTopWakeupTimeAvgText;

  /**
   * Typed as the app's ReportTopListView, so the view with this id in the layout must be that
   * class or a subclass.
   */
  @NonNull
  public final ReportTopListView sleepGraphList;

  @NonNull
  public final TextView textView1;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ReportTopBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout1,
      @NonNull RelativeLayout RelativeLayout1, @NonNull TextView TextView02,
      @NonNull TextView TextView04, @NonNull ImageButton back,
      @NonNull TextView reportTopBedtimeAvgText, @NonNull TextView reportTopMonthSelect,
      @NonNull ImageButton reportTopMonthlyReport, @NonNull ImageButton reportTopNext,
      @NonNull ImageButton reportTopPrev, @NonNull TextView reportTopSleepTimeAvgText,
      @NonNull TextView reportTopWakeupTimeAvgText, @NonNull ReportTopListView sleepGraphList,
      @NonNull TextView textView1) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.RelativeLayout1 = RelativeLayout1;
    this.TextView02 = TextView02;
    this.TextView04 = TextView04;
    this.back = back;
    this.reportTopBedtimeAvgText = reportTopBedtimeAvgText;
    this.reportTopMonthSelect = reportTopMonthSelect;
    this.reportTopMonthlyReport = reportTopMonthlyReport;
    this.reportTopNext = reportTopNext;
    this.reportTopPrev = reportTopPrev;
    this.reportTopSleepTimeAvgText = reportTopSleepTimeAvgText;
    this.reportTopWakeupTimeAvgText = reportTopWakeupTimeAvgText;
    this.sleepGraphList = sleepGraphList;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the inflated root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ReportTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent without adding it. Attaching happens below only when asked, so the bound root is
    // exactly the view that was added.
    View root = inflater.inflate(R.layout.report_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportTopBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, when a lookup fails and control breaks out of the labeled
    // block, id still holds the view that was missing.
    int id;
    missingId: {
      id = R.id.LinearLayout1;
      // findChildViewById returns null when rootView is not a ViewGroup, so a wrong root type
      // shows up here as a missing LinearLayout1. Lookups stop at the first miss: if both back and
      // textView1 were absent, only back is reported.
      LinearLayout LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.RelativeLayout1;
      RelativeLayout RelativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (RelativeLayout1 == null) {
        break missingId;
      }

      id = R.id.TextView02;
      TextView TextView02 = ViewBindings.findChildViewById(rootView, id);
      if (TextView02 == null) {
        break missingId;
      }

      id = R.id.TextView04;
      TextView TextView04 = ViewBindings.findChildViewById(rootView, id);
      if (TextView04 == null) {
        break missingId;
      }

      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.report_top_bedtime_avg_text;
      TextView reportTopBedtimeAvgText = ViewBindings.findChildViewById(rootView, id);
      if (reportTopBedtimeAvgText == null) {
        break missingId;
      }

      id = R.id.report_top_month_select;
      TextView reportTopMonthSelect = ViewBindings.findChildViewById(rootView, id);
      if (reportTopMonthSelect == null) {
        break missingId;
      }

      id = R.id.report_top_monthly_report;
      ImageButton reportTopMonthlyReport = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.report_top_sleep_time_avg_text;
      TextView reportTopSleepTimeAvgText = ViewBindings.findChildViewById(rootView, id);
      if (reportTopSleepTimeAvgText == null) {
        break missingId;
      }

      id = R.id.report_top_wakeup_time_avg_text;
      TextView reportTopWakeupTimeAvgText = ViewBindings.findChildViewById(rootView, id);
      if (reportTopWakeupTimeAvgText == null) {
        break missingId;
      }

      id = R.id.sleep_graph_list;
      // findChildViewById casts to the declared variable type, so a view with this id of another
      // class fails here with ClassCastException rather than on the missing-id path.
      ReportTopListView sleepGraphList = ViewBindings.findChildViewById(rootView, id);
      if (sleepGraphList == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // rootView itself is cast to LinearLayout here, so a root of another ViewGroup class throws
      // ClassCastException even when every child was found.
      return new ReportTopBinding((LinearLayout) rootView, LinearLayout1, RelativeLayout1,
          TextView02, TextView04, back, reportTopBedtimeAvgText, reportTopMonthSelect,
          reportTopMonthlyReport, reportTopNext, reportTopPrev, reportTopSleepTimeAvgText,
          reportTopWakeupTimeAvgText, sleepGraphList, textView1);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // package:id/entry, ending in id/back when the back button is absent, and the
    // NullPointerException message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
