package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * A view binding for {@code R.layout.smart_alarm_info_dialog} view XML.
 *
 * <p>
 * Java usage example:
 * <pre>{@code
 * Activity rootActivity = ...;
 * SmartAlarmInfoDialogBinding binding = SmartAlarmInfoDialogBinding.inflate(rootActivity.getLayoutInflater());
 * }</pre>
 *
 * <p>
 * Kotlin usage example:
 * <pre>{@code
 * val rootActivity: Activity = ...
 * val binding = SmartAlarmInfoDialogBinding.inflate(rootActivity.layoutInflater)
 * }</pre>
 */
public final class SmartAlarmInfoDialogBinding implements ViewBinding {

  /** The root view of this View Binding. */
  private final LinearLayout rootView;

  /** Binding field for the view with {@code @+id/smartAlarmInfoMessage}. */
  @NonNull
  public final TextView smartAlarmInfoMessage;

  /** Binding field for the view with {@code @+id/smartAlarmInfoNextTimeDispCheck}. */
  @NonNull
  public final CheckBox smartAlarmInfoNextTimeDispCheck;

  /** Binding field for the view with {@code @+id/smartAlarmStartTime}. */
  @NonNull
  public final TextView smartAlarmStartTime;

  /** Binding field for the view with {@code @+id/textView5}. */
  @NonNull
  public final TextView textView5;

  /**
   * Reached only from bind once all four views exist, so no field is ever null.
   */
  private SmartAlarmInfoDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView smartAlarmInfoMessage,
      @NonNull CheckBox smartAlarmInfoNextTimeDispCheck, @NonNull TextView smartAlarmStartTime,
      @NonNull TextView textView5) {
    this.rootView = rootView;
    this.smartAlarmInfoMessage = smartAlarmInfoMessage;
    this.smartAlarmInfoNextTimeDispCheck = smartAlarmInfoNextTimeDispCheck;
    this.smartAlarmStartTime = smartAlarmStartTime;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartAlarmInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartAlarmInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the lines below; a given parent only supplies LayoutParams
    // for the root.
    View root = inflater.inflate(R.layout.smart_alarm_info_dialog, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null. The view is
      // attached before bind, so a bind failure leaves it inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartAlarmInfoDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // The first lookup that returns null breaks out with id naming that view, and the later
    // lookups are skipped.
    missingId: {
      id = R.id.smartAlarmInfoMessage;
      TextView smartAlarmInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (smartAlarmInfoMessage == null) {
        break missingId;
      }

      id = R.id.smartAlarmInfoNextTimeDispCheck;
      CheckBox smartAlarmInfoNextTimeDispCheck = ViewBindings.findChildViewById(rootView, id);
      if (smartAlarmInfoNextTimeDispCheck == null) {
        break missingId;
      }

      id = R.id.smartAlarmStartTime;
      TextView smartAlarmStartTime = ViewBindings.findChildViewById(rootView, id);
      if (smartAlarmStartTime == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws. Three arguments are TextViews, so
      // their order must match the constructor exactly or the fields end up pointing at the wrong
      // views.
      return new SmartAlarmInfoDialogBinding((LinearLayout) rootView, smartAlarmInfoMessage,
          smartAlarmInfoNextTimeDispCheck, smartAlarmStartTime, textView5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
