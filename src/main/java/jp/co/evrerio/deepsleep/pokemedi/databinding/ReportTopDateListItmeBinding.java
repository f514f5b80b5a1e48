/*
 * Wraps the report_top_date_list_itme layout: a LinearLayout root holding a day TextView, a week
 * TextView, an arrow ImageView and three numbered sets of FrameLayout, ImageView and
 * AppCompatTextView. The inflate overloads build the tree and pass it to bind. bind takes the root
 * itself for one field, then finds the other twelve children by id in a fixed order. It either
 * returns a filled holder or throws, naming the first missing id.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ReportTopDateListItmeBinding implements ViewBinding {
  /**
   * Same object as reportTopDateList; both come from the single root passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by id like the other fields but set to the root view itself, so it is not a separate
   * child.
   */
  @NonNull
  public final LinearLayout reportTopDateList;

  @NonNull
  public final TextView reportTopDateListItmeDay;

  @NonNull
  public final ImageView reportTopDateListItmeImageView1;

  @NonNull
  public final ImageView reportTopDateListItmeImageView2;

  @NonNull
  public final ImageView reportTopDateListItmeImageView3;

  @NonNull
  public final FrameLayout reportTopDateListItmeSection1;

  @NonNull
  public final FrameLayout reportTopDateListItmeSection2;

  @NonNull
  public final FrameLayout reportTopDateListItmeSection3;

  /**
   * AppCompatTextView is narrower than the plain TextView fields, so the view with this id must be
   * that class or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView reportTopDateListItmeTextView1;

  @NonNull
  public final AppCompatTextView reportTopDateListItmeTextView2;

  @NonNull
  public final AppCompatTextView reportTopDateListItmeTextView3;

  @NonNull
  public final TextView reportTopDateListItmeWeek;

  @NonNull
  public final ImageView reportTopTodayArrow;

  /**
   * Private, so an instance exists only after bind has found every child; rootView and all
   * thirteen view arguments are then non-null.
   */
  private ReportTopDateListItmeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout reportTopDateList, @NonNull TextView reportTopDateListItmeDay,
      @NonNull ImageView reportTopDateListItmeImageView1,
      @NonNull ImageView reportTopDateListItmeImageView2,
      @NonNull ImageView reportTopDateListItmeImageView3,
      @NonNull FrameLayout reportTopDateListItmeSection1,
      @NonNull FrameLayout reportTopDateListItmeSection2,
      @NonNull FrameLayout reportTopDateListItmeSection3,
      @NonNull AppCompatTextView reportTopDateListItmeTextView1,
      @NonNull AppCompatTextView reportTopDateListItmeTextView2,
      @NonNull AppCompatTextView reportTopDateListItmeTextView3,
      @NonNull TextView reportTopDateListItmeWeek, @NonNull ImageView reportTopTodayArrow) {
    this.rootView = rootView;
    this.reportTopDateList = reportTopDateList;
    this.reportTopDateListItmeDay = reportTopDateListItmeDay;
    this.reportTopDateListItmeImageView1 = reportTopDateListItmeImageView1;
    this.reportTopDateListItmeImageView2 = reportTopDateListItmeImageView2;
    this.reportTopDateListItmeImageView3 = reportTopDateListItmeImageView3;
    this.reportTopDateListItmeSection1 = reportTopDateListItmeSection1;
    this.reportTopDateListItmeSection2 = reportTopDateListItmeSection2;
    this.reportTopDateListItmeSection3 = reportTopDateListItmeSection3;
    this.reportTopDateListItmeTextView1 = reportTopDateListItmeTextView1;
    this.reportTopDateListItmeTextView2 = reportTopDateListItmeTextView2;
    this.reportTopDateListItmeTextView3 = reportTopDateListItmeTextView3;
    this.reportTopDateListItmeWeek = reportTopDateListItmeWeek;
    this.reportTopTodayArrow = reportTopTodayArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the inflated root gets no layout params from a container and stays unattached;
   * callers needing params from a container use the three-argument form.
   */
  @NonNull
  public static ReportTopDateListItmeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportTopDateListItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching is done separately below, so the same
    // root is both added and bound.
    View root = inflater.inflate(R.layout.report_top_date_list_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportTopDateListItmeBinding bind(@NonNull View rootView) {
    // Assigned just before each lookup so that after a break out of missingId it still holds the
    // id that was not found.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException at
      // once rather than a missing-view error.
      LinearLayout reportTopDateList = (LinearLayout) rootView;

      // findChildViewById searches only beneath the root, never the root itself, so the root could
      // not be found this way; it is taken directly above instead.
      id = R.id.report_top_date_list_itme_day;
      TextView reportTopDateListItmeDay = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeDay == null) {
        break missingId;
      }

      // The R.id constant must match the layout's id exactly; any mismatch makes the lookup return
      // null and sends bind to the exception below.
      id = R.id.reportTopDateListItmeImageView1;
      ImageView reportTopDateListItmeImageView1 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeImageView1 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeImageView2;
      ImageView reportTopDateListItmeImageView2 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeImageView2 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeImageView3;
      ImageView reportTopDateListItmeImageView3 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeImageView3 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeSection1;
      FrameLayout reportTopDateListItmeSection1 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeSection1 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeSection2;
      FrameLayout reportTopDateListItmeSection2 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeSection2 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeSection3;
      FrameLayout reportTopDateListItmeSection3 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeSection3 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeTextView1;
      AppCompatTextView reportTopDateListItmeTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeTextView1 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeTextView2;
      AppCompatTextView reportTopDateListItmeTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeTextView2 == null) {
        break missingId;
      }

      id = R.id.reportTopDateListItmeTextView3;
      AppCompatTextView reportTopDateListItmeTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeTextView3 == null) {
        break missingId;
      }

      id = R.id.report_top_date_list_itme_week;
      TextView reportTopDateListItmeWeek = ViewBindings.findChildViewById(rootView, id);
      if (reportTopDateListItmeWeek == null) {
        break missingId;
      }

      // Last check. If only this arrow is missing, every earlier lookup succeeds and the exception
      // names an id ending in id/reportTopTodayArrow.
      id = R.id.reportTopTodayArrow;
      ImageView reportTopTodayArrow = ViewBindings.findChildViewById(rootView, id);
      if (reportTopTodayArrow == null) {
        break missingId;
      }

      // rootView is cast again here; it is the same object as reportTopDateList, so getRoot and
      // that field return one view.
      return new ReportTopDateListItmeBinding((LinearLayout) rootView, reportTopDateList,
          reportTopDateListItmeDay, reportTopDateListItmeImageView1,
          reportTopDateListItmeImageView2, reportTopDateListItmeImageView3,
          reportTopDateListItmeSection1, reportTopDateListItmeSection2,
          reportTopDateListItmeSection3, reportTopDateListItmeTextView1,
          reportTopDateListItmeTextView2, reportTopDateListItmeTextView3,
          reportTopDateListItmeWeek, reportTopTodayArrow);
    }
    // Runs only after a break. getResourceName maps id to package:type/entry form, for example
    // ending in id/report_top_date_list_itme_week if the week view is absent, and that name ends
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
