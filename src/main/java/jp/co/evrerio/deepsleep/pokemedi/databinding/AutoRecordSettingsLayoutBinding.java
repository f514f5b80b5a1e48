/*
 * Gives typed access to seven child views and the LinearLayout root of
 * auto_record_settings_layout. inflate creates the tree and hands it to bind. bind resolves the
 * views one by one in declaration order and throws NullPointerException naming the first missing
 * id; otherwise it builds the binding. The fields are final and fixed at construction.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Binds auto_record_settings_layout: the switch for automatic sleep recording and its daily time range.
 */
public final class AutoRecordSettingsLayoutBinding implements ViewBinding {
  /**
   * Set from the view given to bind by a cast, not found by id.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Checked first in bind, so it is the id reported when the root has no matching children at all,
   * for example when the root is not a ViewGroup.
   */
  @NonNull
  public final ImageButton btnBack2;

  @NonNull
  public final Switch autoRecordSwitch;

  @NonNull
  public final LinearLayout autoSleepRangeLayout;

  @NonNull
  public final LinearLayout autoSleepStartDateLayout;

  @NonNull
  public final LinearLayout autoSleepEndDateLayout;

  @NonNull
  public final TextView startDateValue;

  @NonNull
  public final TextView endDateValue;

  /**
   * Parameter order matches the field order and the call in bind; the three LinearLayouts and two
   * TextViews could be swapped without a compile error.
   */
  private AutoRecordSettingsLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack2, @NonNull Switch autoRecordSwitch, @NonNull LinearLayout autoSleepRangeLayout, @NonNull LinearLayout autoSleepStartDateLayout, @NonNull LinearLayout autoSleepEndDateLayout, @NonNull TextView startDateValue, @NonNull TextView endDateValue) {
    this.rootView = rootView;
    this.btnBack2 = btnBack2;
    this.autoRecordSwitch = autoRecordSwitch;
    this.autoSleepRangeLayout = autoSleepRangeLayout;
    this.autoSleepStartDateLayout = autoSleepStartDateLayout;
    this.autoSleepEndDateLayout = autoSleepEndDateLayout;
    this.startDateValue = startDateValue;
    this.endDateValue = endDateValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoRecordSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and then attaches by hand, so the returned root is always the
   * layout's own root view rather than the parent.
   */
  @NonNull
  public static AutoRecordSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.auto_record_settings_layout, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoRecordSettingsLayoutBinding bind(@NonNull View rootView) {
    // The id left at the break names the first view not found.
    int id;
    // The order follows the field declarations rather than the alphabet, so btnBack2 is checked
    // before autoRecordSwitch.
    missingId: {
      id = R.id.btnBack2;
      ImageButton btnBack2 = ViewBindings.findChildViewById(rootView, id);
      if (btnBack2 == null) {
        break missingId;
      }

      // Must be an android.widget.Switch or a subclass; another view class under this id throws
      // ClassCastException instead of the missing-view error.
      id = R.id.autoRecordSwitch;
      Switch autoRecordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoRecordSwitch == null) {
        break missingId;
      }

      id = R.id.autoSleepRangeLayout;
      LinearLayout autoSleepRangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoSleepRangeLayout == null) {
        break missingId;
      }

      id = R.id.autoSleepStartDateLayout;
      LinearLayout autoSleepStartDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoSleepStartDateLayout == null) {
        break missingId;
      }

      id = R.id.autoSleepEndDateLayout;
      LinearLayout autoSleepEndDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoSleepEndDateLayout == null) {
        break missingId;
      }

      id = R.id.startDateValue;
      TextView startDateValue = ViewBindings.findChildViewById(rootView, id);
      if (startDateValue == null) {
        break missingId;
      }

      id = R.id.endDateValue;
      TextView endDateValue = ViewBindings.findChildViewById(rootView, id);
      if (endDateValue == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast fails with ClassCastException if
      // the layout root is not a LinearLayout.
      return new AutoRecordSettingsLayoutBinding((LinearLayout) rootView, btnBack2, autoRecordSwitch, autoSleepRangeLayout, autoSleepStartDateLayout, autoSleepEndDateLayout, startDateValue, endDateValue);
    }
    // getResourceName gives the package:id/name form of the id left at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
