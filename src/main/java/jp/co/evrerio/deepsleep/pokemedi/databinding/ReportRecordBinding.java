/*
 * Builds and holds typed references to the views of the report_record layout, whose root must be a
 * RelativeLayout. Both inflate methods create the view tree from R.layout.report_record and pass
 * its root to bind; bind can also be called directly on a tree inflated elsewhere. bind looks up
 * fourteen children by id in a fixed order and stops at the first one that is absent, throwing
 * with that id's resource name. When all are found it hands them to the private constructor, so a
 * returned holder never has an unset field. The public root field and getRoot both refer to the
 * top view of the tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ReportRecordBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot; bind casts it to RelativeLayout, so a layout
   * whose top element is another class fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnMemoFilter;

  @NonNull
  public final RelativeLayout btnSleepAnalysis;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final LottieAnimationView lottie;

  @NonNull
  public final TextView reportRecordEmpty;

  @NonNull
  public final LinearLayout reportRecordLayout;

  @NonNull
  public final ImageButton reportRecordNext;

  @NonNull
  public final TextView reportRecordPagerDate;

  @NonNull
  public final LinearLayout reportRecordPagerDateLayout;

  @NonNull
  public final TextView reportRecordPagerDateNo;

  @NonNull
  public final TextView reportRecordPagerWeekday;

  @NonNull
  public final ImageButton reportRecordPrev;

  /**
   * Same object as rootView: bind fills it by casting rootView instead of by an id lookup, so it
   * is public access to the root rather than to a child.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView tvSleepDebt;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private so instances come only from bind, which has already checked every reference; the
   * constructor itself just stores them.
   */
  private ReportRecordBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnMemoFilter,
      @NonNull RelativeLayout btnSleepAnalysis, @NonNull ImageView imageView7,
      @NonNull LottieAnimationView lottie, @NonNull TextView reportRecordEmpty,
      @NonNull LinearLayout reportRecordLayout, @NonNull ImageButton reportRecordNext,
      @NonNull TextView reportRecordPagerDate, @NonNull LinearLayout reportRecordPagerDateLayout,
      @NonNull TextView reportRecordPagerDateNo, @NonNull TextView reportRecordPagerWeekday,
      @NonNull ImageButton reportRecordPrev, @NonNull RelativeLayout root,
      @NonNull TextView tvSleepDebt, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.btnMemoFilter = btnMemoFilter;
    this.btnSleepAnalysis = btnSleepAnalysis;
    this.imageView7 = imageView7;
    this.lottie = lottie;
    this.reportRecordEmpty = reportRecordEmpty;
    this.reportRecordLayout = reportRecordLayout;
    this.reportRecordNext = reportRecordNext;
    this.reportRecordPagerDate = reportRecordPagerDate;
    this.reportRecordPagerDateLayout = reportRecordPagerDateLayout;
    this.reportRecordPagerDateNo = reportRecordPagerDateNo;
    this.reportRecordPagerWeekday = reportRecordPagerWeekday;
    this.reportRecordPrev = reportRecordPrev;
    this.root = root;
    this.tvSleepDebt = tvSleepDebt;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root gets no layout params from a container and the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so LayoutInflater returns the inflated root instead of the
    // parent, while a non-null parent still supplies layout params; attachment is then done by
    // hand below.
    View root = inflater.inflate(R.layout.report_record, parent, false);
    if (attachToParent) {
      // Needs a non-null parent: with attachToParent true and parent null this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ReportRecordBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    // id is set before each lookup, so after a break it still names the view that failed; with the
    // fixed order, if both btnMemoFilter and viewPager are absent, only btnMemoFilter is reported.
    missingId: {
      id = R.id.btnMemoFilter;
      ImageView btnMemoFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnMemoFilter == null) {
        break missingId;
      }

      id = R.id.btnSleepAnalysis;
      RelativeLayout btnSleepAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (btnSleepAnalysis == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.lottie;
      LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, id);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.report_record_empty;
      TextView reportRecordEmpty = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordEmpty == null) {
        break missingId;
      }

      id = R.id.report_record_layout;
      LinearLayout reportRecordLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordLayout == null) {
        break missingId;
      }

      id = R.id.report_record_next;
      ImageButton reportRecordNext = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordNext == null) {
        break missingId;
      }

      id = R.id.report_record_pager_date;
      TextView reportRecordPagerDate = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordPagerDate == null) {
        break missingId;
      }

      id = R.id.report_record_pager_date_layout;
      LinearLayout reportRecordPagerDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordPagerDateLayout == null) {
        break missingId;
      }

      id = R.id.report_record_pager_date_no;
      TextView reportRecordPagerDateNo = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordPagerDateNo == null) {
        break missingId;
      }

      id = R.id.report_record_pager_weekday;
      TextView reportRecordPagerWeekday = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordPagerWeekday == null) {
        break missingId;
      }

      id = R.id.report_record_prev;
      ImageButton reportRecordPrev = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordPrev == null) {
        break missingId;
      }

      // The root needs no lookup and does not change id; a non-RelativeLayout root throws
      // ClassCastException here, before the last two lookups run.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.tvSleepDebt;
      TextView tvSleepDebt = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepDebt == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ReportRecordBinding((RelativeLayout) rootView, btnMemoFilter, btnSleepAnalysis,
          imageView7, lottie, reportRecordEmpty, reportRecordLayout, reportRecordNext,
          reportRecordPagerDate, reportRecordPagerDateLayout, reportRecordPagerDateNo,
          reportRecordPagerWeekday, reportRecordPrev, root, tvSleepDebt, viewPager);
    }
    // Reached only by break; getResourceName turns the numeric id into the package:type/entry form
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps bind's @NonNull result, so callers never receive a
    // partly filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
