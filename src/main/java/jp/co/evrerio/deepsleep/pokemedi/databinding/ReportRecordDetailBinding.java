/*
 * Holds typed references to the fourteen child views of the report_record_detail layout plus its
 * RelativeLayout root. inflate builds the tree from R.layout.report_record_detail and forwards its
 * root to bind, which callers may also use on a tree they inflated themselves. bind searches for
 * each child by id in declaration order, and the first miss ends the search with a
 * NullPointerException that names the missing id. Only a complete set reaches the private
 * constructor, so every public field of a returned holder is filled. No field is ever reassigned
 * after construction.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.pageindicator.CirclePageIndicator;

public final class ReportRecordDetailBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is typed RelativeLayout because bind casts the
   * view it receives to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView7;

  /**
   * Typed as the CirclePageIndicator class from the jp.co.evrerio.sleep.lib.pageindicator package,
   * so the view with id indicator must be that class or a subclass, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final ImageButton reportRecordDetailBack;

  @NonNull
  public final TextView reportRecordDetailDate;

  @NonNull
  public final LinearLayout reportRecordDetailDateLayout;

  @NonNull
  public final TextView reportRecordDetailDateNo;

  @NonNull
  public final Button reportRecordDetailExplanatoryVideoButton;

  @NonNull
  public final TextView reportRecordDetailGraphSleepEnd;

  @NonNull
  public final RelativeLayout reportRecordDetailGraphSleepHeader;

  @NonNull
  public final TextView reportRecordDetailGraphSleepStart;

  @NonNull
  public final TextView reportRecordDetailGraphSleepTime;

  @NonNull
  public final FrameLayout reportRecordDetailSleepGraphBase;

  @NonNull
  public final ViewPager reportRecordDetailViewPager;

  @NonNull
  public final TextView reportRecordDetailWeekday;

  private ReportRecordDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageView7, @NonNull CirclePageIndicator indicator,
      @NonNull ImageButton reportRecordDetailBack, @NonNull TextView reportRecordDetailDate,
      @NonNull LinearLayout reportRecordDetailDateLayout,
      @NonNull TextView reportRecordDetailDateNo,
      @NonNull Button reportRecordDetailExplanatoryVideoButton,
      @NonNull TextView reportRecordDetailGraphSleepEnd,
      @NonNull RelativeLayout reportRecordDetailGraphSleepHeader,
      @NonNull TextView reportRecordDetailGraphSleepStart,
      @NonNull TextView reportRecordDetailGraphSleepTime,
      @NonNull FrameLayout reportRecordDetailSleepGraphBase,
      @NonNull ViewPager reportRecordDetailViewPager,
      @NonNull TextView reportRecordDetailWeekday) {
    this.rootView = rootView;
    this.imageView7 = imageView7;
    this.indicator = indicator;
    this.reportRecordDetailBack = reportRecordDetailBack;
    this.reportRecordDetailDate = reportRecordDetailDate;
    this.reportRecordDetailDateLayout = reportRecordDetailDateLayout;
    this.reportRecordDetailDateNo = reportRecordDetailDateNo;
    this.reportRecordDetailExplanatoryVideoButton = reportRecordDetailExplanatoryVideoButton;
    this.reportRecordDetailGraphSleepEnd = reportRecordDetailGraphSleepEnd;
    this.reportRecordDetailGraphSleepHeader = reportRecordDetailGraphSleepHeader;
    this.reportRecordDetailGraphSleepStart = reportRecordDetailGraphSleepStart;
    this.reportRecordDetailGraphSleepTime = reportRecordDetailGraphSleepTime;
    this.reportRecordDetailSleepGraphBase = reportRecordDetailSleepGraphBase;
    this.reportRecordDetailViewPager = reportRecordDetailViewPager;
    this.reportRecordDetailWeekday = reportRecordDetailWeekday;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Gives the same RelativeLayout on every call, the very view that bind was given, so the
    // holder and any parent share one tree.
    return rootView;
  }

  @NonNull
  public static ReportRecordDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the inflated root has no layout params from a container until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportRecordDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here is fixed, whatever attachToParent says, so inflate returns the layout's own
    // root; the parent argument only shapes layout params at this point.
    View root = inflater.inflate(R.layout.report_record_detail, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException on this call, so
      // attachment needs a real container.
      parent.addView(root);
    }
    // Binding happens after the optional addView, so a missing child is reported only after the
    // root has joined parent.
    return bind(root);
  }

  @NonNull
  public static ReportRecordDetailBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    // Each lookup first stores its id, so a break leaves id naming exactly the view that failed;
    // lookups stop at the first miss, so later gaps are not reported.
    missingId: {
      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.report_record_detail_back;
      ImageButton reportRecordDetailBack = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailBack == null) {
        break missingId;
      }

      id = R.id.report_record_detail_date;
      TextView reportRecordDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailDate == null) {
        break missingId;
      }

      id = R.id.report_record_detail_date_layout;
      LinearLayout reportRecordDetailDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailDateLayout == null) {
        break missingId;
      }

      id = R.id.report_record_detail_date_no;
      TextView reportRecordDetailDateNo = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailDateNo == null) {
        break missingId;
      }

      id = R.id.report_record_detail_explanatory_video_button;
      // findChildViewById is generic and takes its type from this variable, so the layout element
      // for this id must be a Button or a subclass, or a ClassCastException is thrown here.
      Button reportRecordDetailExplanatoryVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailExplanatoryVideoButton == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_sleep_end;
      TextView reportRecordDetailGraphSleepEnd = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSleepEnd == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_sleep_header;
      // This child is itself a RelativeLayout, distinct from the root; it is found by id like the
      // others and is not the view getRoot returns.
      RelativeLayout reportRecordDetailGraphSleepHeader = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSleepHeader == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_sleep_start;
      TextView reportRecordDetailGraphSleepStart = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSleepStart == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_sleep_time;
      TextView reportRecordDetailGraphSleepTime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSleepTime == null) {
        break missingId;
      }

      id = R.id.report_record_detail_sleep_graph_base;
      FrameLayout reportRecordDetailSleepGraphBase = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSleepGraphBase == null) {
        break missingId;
      }

      id = R.id.report_record_detail_viewPager;
      ViewPager reportRecordDetailViewPager = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailViewPager == null) {
        break missingId;
      }

      id = R.id.report_record_detail_weekday;
      TextView reportRecordDetailWeekday = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailWeekday == null) {
        break missingId;
      }

      // Unlike ReportRecordBinding.bind, the root cast happens only here, after all fourteen
      // lookups, so a wrong root class surfaces as ClassCastException only when every child was
      // found.
      return new ReportRecordDetailBinding((RelativeLayout) rootView, imageView7, indicator,
          reportRecordDetailBack, reportRecordDetailDate, reportRecordDetailDateLayout,
          reportRecordDetailDateNo, reportRecordDetailExplanatoryVideoButton,
          reportRecordDetailGraphSleepEnd, reportRecordDetailGraphSleepHeader,
          reportRecordDetailGraphSleepStart, reportRecordDetailGraphSleepTime,
          reportRecordDetailSleepGraphBase, reportRecordDetailViewPager, reportRecordDetailWeekday);
    }
    // Only the break path gets here; the resource name has the form package:type/entry, which
    // tells which layout id was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name; throwing keeps bind from ever
    // returning null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
