/*
 * Gives typed access to the views of the tracking_layout resource, so callers can skip repeated ID
 * lookups. Both inflate overloads build the view tree from that layout and pass its root to bind.
 * bind can also be called directly on a tree inflated elsewhere. It looks up fourteen required
 * views by ID and throws on the first one absent. The instance holds only final references, and
 * getRoot returns the RelativeLayout that every lookup started from.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class TrackingLayoutBinding implements ViewBinding {
  /**
   * Top of the bound tree; each public field below is a descendant of it that bind found by ID.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout SwipLayout;

  @NonNull
  public final LinearLayout adBanner;

  @NonNull
  public final RelativeLayout alarmLayout;

  @NonNull
  public final Button alarmLayoutSnooze;

  @NonNull
  public final TextView alarmLayoutTime;

  @NonNull
  public final TextView alarmTitle;

  @NonNull
  public final LottieAnimationView animationView2;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final FrameLayout fragmentLayout;

  @NonNull
  public final ImageView hitsuzi;

  @NonNull
  public final TextView messageLabel;

  @NonNull
  public final TextView scheduledAlarmTime;

  @NonNull
  public final TextView swipLabel;

  /**
   * bind finds this among the descendants of rootView, so it is never the same object as rootView
   * even though both are RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout trackingRootLayout;

  private TrackingLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout SwipLayout, @NonNull LinearLayout adBanner,
      @NonNull RelativeLayout alarmLayout, @NonNull Button alarmLayoutSnooze,
      @NonNull TextView alarmLayoutTime, @NonNull TextView alarmTitle,
      @NonNull LottieAnimationView animationView2, @NonNull ImageView backgroundImage,
      @NonNull FrameLayout fragmentLayout, @NonNull ImageView hitsuzi,
      @NonNull TextView messageLabel, @NonNull TextView scheduledAlarmTime,
      @NonNull TextView swipLabel, @NonNull RelativeLayout trackingRootLayout) {
    this.rootView = rootView;
    this.SwipLayout = SwipLayout;
    this.adBanner = adBanner;
    this.alarmLayout = alarmLayout;
    this.alarmLayoutSnooze = alarmLayoutSnooze;
    this.alarmLayoutTime = alarmLayoutTime;
    this.alarmTitle = alarmTitle;
    this.animationView2 = animationView2;
    this.backgroundImage = backgroundImage;
    this.fragmentLayout = fragmentLayout;
    this.hitsuzi = hitsuzi;
    this.messageLabel = messageLabel;
    this.scheduledAlarmTime = scheduledAlarmTime;
    this.swipLabel = swipLabel;
    this.trackingRootLayout = trackingRootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root receives no LayoutParams from a container and is attached nowhere.
   */
  @NonNull
  public static TrackingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching: LayoutInflater returns the parent rather than the new root
    // when it attaches, and bind needs the root. A non-null parent still supplies the root's
    // layout parameters.
    View root = inflater.inflate(R.layout.tracking_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackingLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each lookup writes its ID into id before searching, so a break leaves id naming the view
    // that failed. Because lookups run in this order, a tree lacking both adBanner and alarmTitle
    // reports adBanner.
    missingId: {
      id = R.id.SwipLayout;
      // Returns null when no descendant carries the ID. A view of a different class under that ID
      // instead throws ClassCastException at this assignment.
      LinearLayout SwipLayout = ViewBindings.findChildViewById(rootView, id);
      if (SwipLayout == null) {
        break missingId;
      }

      id = R.id.adBanner;
      LinearLayout adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.alarmLayout;
      RelativeLayout alarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmLayout == null) {
        break missingId;
      }

      id = R.id.alarm_layout_snooze;
      Button alarmLayoutSnooze = ViewBindings.findChildViewById(rootView, id);
      if (alarmLayoutSnooze == null) {
        break missingId;
      }

      id = R.id.alarm_layout_time;
      TextView alarmLayoutTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmLayoutTime == null) {
        break missingId;
      }

      id = R.id.alarm_title;
      TextView alarmTitle = ViewBindings.findChildViewById(rootView, id);
      if (alarmTitle == null) {
        break missingId;
      }

      id = R.id.animationView2;
      LottieAnimationView animationView2 = ViewBindings.findChildViewById(rootView, id);
      if (animationView2 == null) {
        break missingId;
      }

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.fragmentLayout;
      FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      id = R.id.hitsuzi;
      ImageView hitsuzi = ViewBindings.findChildViewById(rootView, id);
      if (hitsuzi == null) {
        break missingId;
      }

      id = R.id.messageLabel;
      TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
      if (messageLabel == null) {
        break missingId;
      }

      id = R.id.scheduledAlarmTime;
      TextView scheduledAlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (scheduledAlarmTime == null) {
        break missingId;
      }

      id = R.id.swipLabel;
      TextView swipLabel = ViewBindings.findChildViewById(rootView, id);
      if (swipLabel == null) {
        break missingId;
      }

      id = R.id.trackingRootLayout;
      RelativeLayout trackingRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackingRootLayout == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds; a root that is not a RelativeLayout
      // throws ClassCastException here, not the missing-view error.
      return new TrackingLayoutBinding((RelativeLayout) rootView, SwipLayout, adBanner, alarmLayout,
          alarmLayoutSnooze, alarmLayoutTime, alarmTitle, animationView2, backgroundImage,
          fragmentLayout, hitsuzi, messageLabel, scheduledAlarmTime, swipLabel, trackingRootLayout);
    }
    // Reached only through a break; resolves the numeric ID to its full resource name so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
