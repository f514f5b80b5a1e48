/*
 * Wraps the home_widget layout, whose root is a LinearLayout, and holds typed references to its
 * nine named child views. The inflate overloads create the tree and pass its root to bind. bind
 * checks every ID in turn and returns a binding only when all of them resolve, otherwise it throws
 * a NullPointerException naming the first absent ID.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class HomeWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout FrameLayout1;

  @NonNull
  public final TextView alarmTime;

  @NonNull
  public final TextView alarmTimer;

  @NonNull
  public final TextView alarmWeek;

  @NonNull
  public final TextView homeWidgetSaveText;

  @NonNull
  public final Button tracking;

  @NonNull
  public final ImageView widgetAlarmActiveButton;

  @NonNull
  public final LinearLayout widgetAlarmLayout;

  @NonNull
  public final ImageView widgetAppName;

  /**
   * Private: bind is the only path to an instance, and it passes only views that were found.
   */
  private HomeWidgetBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout FrameLayout1,
      @NonNull TextView alarmTime, @NonNull TextView alarmTimer, @NonNull TextView alarmWeek,
      @NonNull TextView homeWidgetSaveText, @NonNull Button tracking,
      @NonNull ImageView widgetAlarmActiveButton, @NonNull LinearLayout widgetAlarmLayout,
      @NonNull ImageView widgetAppName) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.alarmTime = alarmTime;
    this.alarmTimer = alarmTimer;
    this.alarmWeek = alarmWeek;
    this.homeWidgetSaveText = homeWidgetSaveText;
    this.tracking = tracking;
    this.widgetAlarmActiveButton = widgetAlarmActiveButton;
    this.widgetAlarmLayout = widgetAlarmLayout;
    this.widgetAppName = widgetAppName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; the manual addView below
    // does the attaching when it is requested.
    View root = inflater.inflate(R.layout.home_widget, parent, false);
    // This branch dereferences parent, so attachToParent must be false when parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this label to the error path, with id left holding the ID
    // that was not found.
    missingId: {
      // The lookup order decides which ID is reported. If both FrameLayout1 and alarm_time are
      // missing, FrameLayout1 is checked first, so it is the one named.
      id = R.id.FrameLayout1;
      FrameLayout FrameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayout1 == null) {
        break missingId;
      }

      id = R.id.alarm_time;
      TextView alarmTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmTime == null) {
        break missingId;
      }

      id = R.id.alarm_timer;
      TextView alarmTimer = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimer == null) {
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

      id = R.id.tracking;
      Button tracking = ViewBindings.findChildViewById(rootView, id);
      if (tracking == null) {
        break missingId;
      }

      id = R.id.widget_alarm_active_button;
      ImageView widgetAlarmActiveButton = ViewBindings.findChildViewById(rootView, id);
      if (widgetAlarmActiveButton == null) {
        break missingId;
      }

      id = R.id.widget_alarm_layout;
      LinearLayout widgetAlarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (widgetAlarmLayout == null) {
        break missingId;
      }

      id = R.id.widgetAppName;
      // Stored as ImageView, so a view of an unrelated class under widgetAppName causes a
      // ClassCastException rather than the missing-view error.
      ImageView widgetAppName = ViewBindings.findChildViewById(rootView, id);
      if (widgetAppName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even though every
      // child was found.
      return new HomeWidgetBinding((LinearLayout) rootView, FrameLayout1, alarmTime, alarmTimer,
          alarmWeek, homeWidgetSaveText, tracking, widgetAlarmActiveButton, widgetAlarmLayout,
          widgetAppName);
    }
    // getResourceName gives the package:type/entry form, so a missing alarm_timer yields a message
    // ending in ":id/alarm_timer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
