/*
 * Binds the two CheckBoxes of the holiday_checkbox_layout layout, holidayCheckBox and
 * includeHolidayCheckBox, to final fields, reached through either inflate method or through bind
 * on an existing view.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Only bind constructs instances, and both checkbox fields are non-null once it returns.
 */
public final class HolidayCheckboxLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox holidayCheckBox;

  @NonNull
  public final CheckBox includeHolidayCheckBox;

  private HolidayCheckboxLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox holidayCheckBox, @NonNull CheckBox includeHolidayCheckBox) {
    this.rootView = rootView;
    this.holidayCheckBox = holidayCheckBox;
    this.includeHolidayCheckBox = includeHolidayCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolidayCheckboxLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolidayCheckboxLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; addView attaches it when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.holiday_checkbox_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolidayCheckboxLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // holidayCheckBox is checked first, so if both checkboxes are missing the message names
    // holidayCheckBox.
    missingId: {
      id = R.id.holidayCheckBox;
      CheckBox holidayCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (holidayCheckBox == null) {
        break missingId;
      }

      id = R.id.includeHolidayCheckBox;
      CheckBox includeHolidayCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (includeHolidayCheckBox == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after both lookups succeed.
      return new HolidayCheckboxLayoutBinding((LinearLayout) rootView, holidayCheckBox,
          includeHolidayCheckBox);
    }
    // Converts the failing numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
