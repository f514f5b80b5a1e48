/*
 * Wraps the home_widget2 layout and holds a typed reference to each of its nineteen named child
 * views, so callers can reach them without their own ID lookups. Both inflate overloads create the
 * view tree and pass its root to bind, and a caller that already has a root can call bind
 * directly. bind looks up each ID in a fixed order and builds the instance only when all of them
 * are found. The first absent ID ends the call with a NullPointerException that names it. All
 * fields are final and set once in the private constructor.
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

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class HomeWidget2Binding implements ViewBinding {
  /**
   * The layout's top-level view, typed as RelativeLayout because bind casts the root to that type;
   * it is reachable only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout alarmAlertLayout;

  @NonNull
  public final Button alarmAlertResume;

  @NonNull
  public final TextView alarmAlertTime;

  @NonNull
  public final Button alarmAlertTracking;

  @NonNull
  public final TextView alarmSmart;

  @NonNull
  public final TextView alarmTime;

  @NonNull
  public final TextView alarmWeek;

  @NonNull
  public final TextView homeWidgetSaveText;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final Button tracking;

  @NonNull
  public final TextView trackingMessage;

  @NonNull
  public final TextView trackingTime;

  @NonNull
  public final TextView trackingTimeOff;

  @NonNull
  public final ImageView widgetAlarmActiveButton;

  @NonNull
  public final LinearLayout widgetAlarmAlertLayout;

  @NonNull
  public final LinearLayout widgetAlarmLayout;

  @NonNull
  public final ImageView widgetBackground;

  @NonNull
  public final ImageView widgetTrackingActiveButton;

  @NonNull
  public final FrameLayout widgetTrackingLayout;

  /**
   * Private, so an instance can only come from bind, which has already checked every argument for
   * null.
   */
  private HomeWidget2Binding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alarmAlertLayout, @NonNull Button alarmAlertResume,
      @NonNull TextView alarmAlertTime, @NonNull Button alarmAlertTracking,
      @NonNull TextView alarmSmart, @NonNull TextView alarmTime, @NonNull TextView alarmWeek,
      @NonNull TextView homeWidgetSaveText, @NonNull LinearLayout mainLayout,
      @NonNull Button tracking, @NonNull TextView trackingMessage, @NonNull TextView trackingTime,
      @NonNull TextView trackingTimeOff, @NonNull ImageView widgetAlarmActiveButton,
      @NonNull LinearLayout widgetAlarmAlertLayout, @NonNull LinearLayout widgetAlarmLayout,
      @NonNull ImageView widgetBackground, @NonNull ImageView widgetTrackingActiveButton,
      @NonNull FrameLayout widgetTrackingLayout) {
    this.rootView = rootView;
    this.alarmAlertLayout = alarmAlertLayout;
    this.alarmAlertResume = alarmAlertResume;
    this.alarmAlertTime = alarmAlertTime;
    this.alarmAlertTracking = alarmAlertTracking;
    this.alarmSmart = alarmSmart;
    this.alarmTime = alarmTime;
    this.alarmWeek = alarmWeek;
    this.homeWidgetSaveText = homeWidgetSaveText;
    this.mainLayout = mainLayout;
    this.tracking = tracking;
    this.trackingMessage = trackingMessage;
    this.trackingTime = trackingTime;
    this.trackingTimeOff = trackingTimeOff;
    this.widgetAlarmActiveButton = widgetAlarmActiveButton;
    this.widgetAlarmAlertLayout = widgetAlarmAlertLayout;
    this.widgetAlarmLayout = widgetAlarmLayout;
    this.widgetBackground = widgetBackground;
    this.widgetTrackingActiveButton = widgetTrackingActiveButton;
    this.widgetTrackingLayout = widgetTrackingLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view that bind received, which is what a caller shows on screen or
    // adds to a parent.
    return rootView;
  }

  @NonNull
  public static HomeWidget2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated tree is left detached, and the caller must add getRoot()
    // wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWidget2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that LayoutInflater returns the layout's own root rather
    // than parent. When parent is given it still supplies layout params for that root, and
    // attaching is then done by hand below.
    View root = inflater.inflate(R.layout.home_widget2, parent, false);
    // A true attachToParent relies on parent being non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding wraps exactly the root inflated above, whether or not it was added to parent.
    return bind(root);
  }

  /**
   * Looks up every required child below rootView by ID and returns a binding that holds all of
   * them; rootView must be the root of a home_widget2 layout.
   */
  @NonNull
  public static HomeWidget2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this labeled block straight to the error path after it.
    // Reaching the return at its end means all nineteen views were found. id is reassigned before
    // each lookup, so after a break it still holds the ID that failed.
    missingId: {
      id = R.id.alarm_alert_layout;
      // Each lookup assigns to a variable of the expected widget class, so a view of another class
      // under this ID throws ClassCastException instead of returning null.
      LinearLayout alarmAlertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmAlertLayout == null) {
        break missingId;
      }

      id = R.id.alarm_alert_resume;
      Button alarmAlertResume = ViewBindings.findChildViewById(rootView, id);
      if (alarmAlertResume == null) {
        break missingId;
      }

      id = R.id.alarm_alert_time;
      TextView alarmAlertTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmAlertTime == null) {
        break missingId;
      }

      id = R.id.alarm_alert_tracking;
      Button alarmAlertTracking = ViewBindings.findChildViewById(rootView, id);
      if (alarmAlertTracking == null) {
        break missingId;
      }

      id = R.id.alarm_smart;
      TextView alarmSmart = ViewBindings.findChildViewById(rootView, id);
      if (alarmSmart == null) {
        break missingId;
      }

      id = R.id.alarm_time;
      TextView alarmTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmTime == null) {
        break missingId;
      }

      id = R.id.alarm_week;
      TextView alarmWeek = ViewBindings.findChildViewById(rootView, id);
      if (alarmWeek == null) {
        break missingId;
      }

      id = R.id.home_widget_save_text;
      TextView homeWidgetSaveText = ViewBindings.findChildViewById(rootView, id);
      if (homeWidgetSaveText == null) {
        break missingId;
      }

      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The order of these lookups decides which ID gets reported. If both tracking and
      // widget_background are absent, the break happens here and the message names tracking.
      id = R.id.tracking;
      Button tracking = ViewBindings.findChildViewById(rootView, id);
      if (tracking == null) {
        break missingId;
      }

      id = R.id.tracking_message;
      TextView trackingMessage = ViewBindings.findChildViewById(rootView, id);
      if (trackingMessage == null) {
        break missingId;
      }

      id = R.id.tracking_time;
      TextView trackingTime = ViewBindings.findChildViewById(rootView, id);
      if (trackingTime == null) {
        break missingId;
      }

      id = R.id.tracking_time_off;
      TextView trackingTimeOff = ViewBindings.findChildViewById(rootView, id);
      if (trackingTimeOff == null) {
        break missingId;
      }

      id = R.id.widget_alarm_active_button;
      ImageView widgetAlarmActiveButton = ViewBindings.findChildViewById(rootView, id);
      if (widgetAlarmActiveButton == null) {
        break missingId;
      }

      id = R.id.widget_alarm_alert_layout;
      LinearLayout widgetAlarmAlertLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetAlarmAlertLayout == null) {
        break missingId;
      }

      id = R.id.widget_alarm_layout;
      LinearLayout widgetAlarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetAlarmLayout == null) {
        break missingId;
      }

      id = R.id.widget_background;
      ImageView widgetBackground = ViewBindings.findChildViewById(rootView, id);
      if (widgetBackground == null) {
        break missingId;
      }

      id = R.id.widget_tracking_active_button;
      ImageView widgetTrackingActiveButton = ViewBindings.findChildViewById(rootView, id);
      if (widgetTrackingActiveButton == null) {
        break missingId;
      }

      id = R.id.widget_tracking_layout;
      FrameLayout widgetTrackingLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetTrackingLayout == null) {
        break missingId;
      }

      // The cast requires rootView to be a RelativeLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new HomeWidget2Binding((RelativeLayout) rootView, alarmAlertLayout, alarmAlertResume,
          alarmAlertTime, alarmAlertTracking, alarmSmart, alarmTime, alarmWeek, homeWidgetSaveText,
          mainLayout, tracking, trackingMessage, trackingTime, trackingTimeOff,
          widgetAlarmActiveButton, widgetAlarmAlertLayout, widgetAlarmLayout, widgetBackground,
          widgetTrackingActiveButton, widgetTrackingLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, so a missing alarm_smart view produces a message that ends with
    // ":id/alarm_smart".
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned: callers get either a fully populated instance or this
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
