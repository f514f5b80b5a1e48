/*
 * Binds report_calendar, a LinearLayout root with two LottieAnimationView arrows, a
 * CustomViewPager, a ReportTopListView, a plain View and three ImageViews. bind resolves these
 * eight children by ID and assigns calendarRoot from the root itself, so calendarRoot and
 * getRoot() return the same object. The inflate overloads only create the hierarchy and pass its
 * root to bind, which either returns a complete binding or throws.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.ReportTopListView;
import jp.co.evrerio.sleep.util.CustomViewPager;

public final class ReportCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView arrowLeft;

  @NonNull
  public final LottieAnimationView arrowRight;

  /**
   * Same object as rootView; it is never looked up by ID, so its absence cannot be reported.
   */
  @NonNull
  public final LinearLayout calendarRoot;

  @NonNull
  public final CustomViewPager introductionPager;

  @NonNull
  public final ReportTopListView sleepGraphList;

  @NonNull
  public final View view4;

  @NonNull
  public final ImageView viewSetting0;

  @NonNull
  public final ImageView viewSetting1;

  @NonNull
  public final ImageView viewSetting2;

  private ReportCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView arrowLeft, @NonNull LottieAnimationView arrowRight,
      @NonNull LinearLayout calendarRoot, @NonNull CustomViewPager introductionPager,
      @NonNull ReportTopListView sleepGraphList, @NonNull View view4,
      @NonNull ImageView viewSetting0, @NonNull ImageView viewSetting1,
      @NonNull ImageView viewSetting2) {
    this.rootView = rootView;
    this.arrowLeft = arrowLeft;
    this.arrowRight = arrowRight;
    this.calendarRoot = calendarRoot;
    this.introductionPager = introductionPager;
    this.sleepGraphList = sleepGraphList;
    this.view4 = view4;
    this.viewSetting0 = viewSetting0;
    this.viewSetting1 = viewSetting1;
    this.viewSetting2 = viewSetting2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the LinearLayout root; with
    // attachToRoot true the inflater would return parent and the cast in bind would not hold.
    View root = inflater.inflate(R.layout.report_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportCalendarBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.arrowLeft;
      LottieAnimationView arrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (arrowLeft == null) {
        break missingId;
      }

      id = R.id.arrowRight;
      LottieAnimationView arrowRight = ViewBindings.findChildViewById(rootView, id);
      if (arrowRight == null) {
        break missingId;
      }

      // Assigned between lookups without touching id. A missing arrow is therefore reported before
      // a wrong root type, but a root that is not a LinearLayout throws ClassCastException here
      // before introduction_pager or any later view is checked.
      LinearLayout calendarRoot = (LinearLayout) rootView;

      id = R.id.introduction_pager;
      // findChildViewById returns a generic type, so a view with this ID that is not a
      // CustomViewPager (or subclass) makes this assignment throw ClassCastException rather than
      // break.
      CustomViewPager introductionPager = ViewBindings.findChildViewById(rootView, id);
      if (introductionPager == null) {
        break missingId;
      }

      // ReportTopListView and CustomViewPager come from other packages. The layout must declare
      // these classes or subclasses of them for the assignments to succeed.
      id = R.id.sleep_graph_list;
      ReportTopListView sleepGraphList = ViewBindings.findChildViewById(rootView, id);
      if (sleepGraphList == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      // The three viewSetting lookups run in index order 0, 1, 2. If only viewSetting1 is absent,
      // the message names viewSetting1 and viewSetting2 is never searched.
      id = R.id.viewSetting0;
      ImageView viewSetting0 = ViewBindings.findChildViewById(rootView, id);
      if (viewSetting0 == null) {
        break missingId;
      }

      id = R.id.viewSetting1;
      ImageView viewSetting1 = ViewBindings.findChildViewById(rootView, id);
      if (viewSetting1 == null) {
        break missingId;
      }

      id = R.id.viewSetting2;
      ImageView viewSetting2 = ViewBindings.findChildViewById(rootView, id);
      if (viewSetting2 == null) {
        break missingId;
      }

      // calendarRoot and the first argument are both the cast root, so the constructor receives
      // the same LinearLayout twice.
      return new ReportCalendarBinding((LinearLayout) rootView, arrowLeft, arrowRight,
          calendarRoot, introductionPager, sleepGraphList, view4, viewSetting0, viewSetting1,
          viewSetting2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
