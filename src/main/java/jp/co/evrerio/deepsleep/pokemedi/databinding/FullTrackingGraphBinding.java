/*
 * Holds typed references to the thirteen child views of the full_tracking_graph layout: two
 * ImageViews, a FrameLayout container and ten TextViews. Either inflate method inflates the layout
 * and passes its root to bind, which can also be called on a view that already holds this layout.
 * bind looks up each child by ID in a fixed order and throws NullPointerException naming the first
 * missing one, so a returned binding never has a null field. Unlike the sound library bindings, no
 * field mirrors the root, which is reached only through getRoot.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Each field name is the camel-case form of its layout ID, e.g. R.id.report_daily_end_date_text
 * becomes reportDailyEndDateText, while IDs already in that form, such as ImageView01, keep their
 * capital first letter.
 */
public final class FullTrackingGraphBinding implements ViewBinding {
  /**
   * Returned by getRoot; no ID lookup produces it, it is the root view cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ImageView01;

  @NonNull
  public final ImageView ImageView02;

  @NonNull
  public final FrameLayout fullTrackingGraphChartLayout;

  @NonNull
  public final TextView fullTrackingGraphDeepSleepRate;

  @NonNull
  public final TextView reportDailyEndDateText;

  @NonNull
  public final TextView reportDailyEndWeekText;

  @NonNull
  public final TextView reportDailyNoText;

  @NonNull
  public final TextView reportDailyStartDateText;

  @NonNull
  public final TextView reportDailyStartWeekText;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView6;

  /**
   * Stores its arguments without checks; bind passes only views it has already found.
   */
  private FullTrackingGraphBinding(@NonNull LinearLayout rootView, @NonNull ImageView ImageView01,
      @NonNull ImageView ImageView02, @NonNull FrameLayout fullTrackingGraphChartLayout,
      @NonNull TextView fullTrackingGraphDeepSleepRate, @NonNull TextView reportDailyEndDateText,
      @NonNull TextView reportDailyEndWeekText, @NonNull TextView reportDailyNoText,
      @NonNull TextView reportDailyStartDateText, @NonNull TextView reportDailyStartWeekText,
      @NonNull TextView textView1, @NonNull TextView textView13, @NonNull TextView textView4,
      @NonNull TextView textView6) {
    this.rootView = rootView;
    this.ImageView01 = ImageView01;
    this.ImageView02 = ImageView02;
    this.fullTrackingGraphChartLayout = fullTrackingGraphChartLayout;
    this.fullTrackingGraphDeepSleepRate = fullTrackingGraphDeepSleepRate;
    this.reportDailyEndDateText = reportDailyEndDateText;
    this.reportDailyEndWeekText = reportDailyEndWeekText;
    this.reportDailyNoText = reportDailyNoText;
    this.reportDailyStartDateText = reportDailyStartDateText;
    this.reportDailyStartWeekText = reportDailyStartWeekText;
    this.textView1 = textView1;
    this.textView13 = textView13;
    this.textView4 = textView4;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullTrackingGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the root is returned detached and its XML layout parameters
    // are not applied against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullTrackingGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root and not parent; parent only
    // supplies layout parameters here.
    View root = inflater.inflate(R.layout.full_tracking_graph, parent, false);
    // Attaching needs a non-null parent; a null one throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullTrackingGraphBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id is set before each search, so a break reports that search's ID; if textView4 and
    // textView6 are both missing, id is R.id.textView4 when the block is left, since textView4 is
    // checked first.
    missingId: {
      id = R.id.ImageView01;
      ImageView ImageView01 = ViewBindings.findChildViewById(rootView, id);
      if (ImageView01 == null) {
        break missingId;
      }

      id = R.id.ImageView02;
      ImageView ImageView02 = ViewBindings.findChildViewById(rootView, id);
      if (ImageView02 == null) {
        break missingId;
      }

      id = R.id.full_tracking_graph_chart_layout;
      FrameLayout fullTrackingGraphChartLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullTrackingGraphChartLayout == null) {
        break missingId;
      }

      id = R.id.full_tracking_graph_deep_sleep_rate;
      TextView fullTrackingGraphDeepSleepRate = ViewBindings.findChildViewById(rootView, id);
      if (fullTrackingGraphDeepSleepRate == null) {
        break missingId;
      }

      id = R.id.report_daily_end_date_text;
      TextView reportDailyEndDateText = ViewBindings.findChildViewById(rootView, id);
      if (reportDailyEndDateText == null) {
        break missingId;
      }

      id = R.id.report_daily_end_week_text;
      TextView reportDailyEndWeekText = ViewBindings.findChildViewById(rootView, id);
      if (reportDailyEndWeekText == null) {
        break missingId;
      }

      id = R.id.report_daily_no_text;
      TextView reportDailyNoText = ViewBindings.findChildViewById(rootView, id);
      if (reportDailyNoText == null) {
        break missingId;
      }

      id = R.id.report_daily_start_date_text;
      TextView reportDailyStartDateText = ViewBindings.findChildViewById(rootView, id);
      if (reportDailyStartDateText == null) {
        break missingId;
      }

      id = R.id.report_daily_start_week_text;
      TextView reportDailyStartWeekText = ViewBindings.findChildViewById(rootView, id);
      if (reportDailyStartWeekText == null) {
        break missingId;
      }

      // The textView lookups run in the order 1, 13, 4, 6, which decides which one is reported
      // when more than one is missing.
      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only here, after every lookup, so a root of another type
      // surfaces as ClassCastException only when all thirteen children exist.
      return new FullTrackingGraphBinding((LinearLayout) rootView, ImageView01, ImageView02,
          fullTrackingGraphChartLayout, fullTrackingGraphDeepSleepRate, reportDailyEndDateText,
          reportDailyEndWeekText, reportDailyNoText, reportDailyStartDateText,
          reportDailyStartWeekText, textView1, textView13, textView4, textView6);
    }
    // getResourceName turns the failing integer ID into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException, not a null return, so callers cannot end up holding a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
