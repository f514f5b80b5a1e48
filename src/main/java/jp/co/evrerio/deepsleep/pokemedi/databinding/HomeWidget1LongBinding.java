/*
 * Gives typed access to the views of the home_widget1_long layout, using the same nineteen ids and
 * view types as the shorter widget binding. inflate creates the tree from
 * R.layout.home_widget1_long, attaches it to a parent only when asked, and forwards the root to
 * bind. bind resolves each child in a fixed order, stopping at the first absent id with a
 * NullPointerException that names it, and otherwise builds an instance whose final fields are all
 * non-null.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class HomeWidget1LongBinding implements ViewBinding {
  /**
   * Root of the bound tree, typed as RelativeLayout because bind casts its argument to that class.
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
  public final LinearLayout widgetTrackingLayout;

  /**
   * Private, so instances are created only by bind after every required child view has been found.
   */
  private HomeWidget1LongBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alarmAlertLayout, @NonNull Button alarmAlertResume,
      @NonNull TextView alarmAlertTime, @NonNull Button alarmAlertTracking,
      @NonNull TextView alarmSmart, @NonNull TextView alarmTime, @NonNull TextView alarmWeek,
      @NonNull TextView homeWidgetSaveText, @NonNull LinearLayout mainLayout,
      @NonNull Button tracking, @NonNull TextView trackingMessage, @NonNull TextView trackingTime,
      @NonNull TextView trackingTimeOff, @NonNull ImageView widgetAlarmActiveButton,
      @NonNull LinearLayout widgetAlarmAlertLayout, @NonNull LinearLayout widgetAlarmLayout,
      @NonNull ImageView widgetBackground, @NonNull ImageView widgetTrackingActiveButton,
      @NonNull LinearLayout widgetTrackingLayout) {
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
    return rootView;
  }

  @NonNull
  public static HomeWidget1LongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWidget1LongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root rather than the parent
    // view.
    View root = inflater.inflate(R.layout.home_widget1_long, parent, false);
    if (attachToParent) {
      // Manual attach after inflation means bind always receives the layout root, whether or not
      // it was added to parent.
      parent.addView(root);
    }
    // bind runs after the optional attach, so the binding wraps a view already placed in parent.
    return bind(root);
  }

  @NonNull
  public static HomeWidget1LongBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    // A break from anywhere in this block skips the return and lands on the throw, with id still
    // set to the lookup that failed.
    missingId: {
      id = R.id.alarm_alert_layout;
      // A null result means no view under rootView has this id, so control jumps straight to the
      // error path.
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

      // The sequence is fixed: when the first four views exist but alarm_smart does not, the break
      // leaves id as R.id.alarm_smart and later ids are never checked.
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
      LinearLayout widgetTrackingLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetTrackingLayout == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view, so the constructor never receives null for
      // any field.
      return new HomeWidget1LongBinding((RelativeLayout) rootView, alarmAlertLayout,
          alarmAlertResume, alarmAlertTime, alarmAlertTracking, alarmSmart, alarmTime, alarmWeek,
          homeWidgetSaveText, mainLayout, tracking, trackingMessage, trackingTime, trackingTimeOff,
          widgetAlarmActiveButton, widgetAlarmAlertLayout, widgetAlarmLayout, widgetBackground,
          widgetTrackingActiveButton, widgetTrackingLayout);
    }
    // Converts the failing id into its "package:type/entry" resource name, making the exception
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
