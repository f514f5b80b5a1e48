/*
 * Binds time_picker_dialog2, a LinearLayout holding a TimePicker, a TextView named time and a
 * plain View named dummyFoucus. bind checks those three IDs in that order and builds the binding
 * only if all are present; otherwise it throws an exception naming the first absent one.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class TimePickerDialog2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so any view class under this ID satisfies the lookup.
   */
  @NonNull
  public final View dummyFoucus;

  @NonNull
  public final TextView time;

  @NonNull
  public final TimePicker timePicker;

  /**
   * Private; only bind constructs instances.
   */
  private TimePickerDialog2Binding(@NonNull LinearLayout rootView, @NonNull View dummyFoucus,
      @NonNull TextView time, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.dummyFoucus = dummyFoucus;
    this.time = time;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimePickerDialog2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimePickerDialog2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root is returned; addView attaches it if requested.
    View root = inflater.inflate(R.layout.time_picker_dialog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimePickerDialog2Binding bind(@NonNull View rootView) {
    int id;
    // A null lookup leaves the block with id set to the failing ID, and the rest are skipped.
    missingId: {
      id = R.id.dummyFoucus;
      View dummyFoucus = ViewBindings.findChildViewById(rootView, id);
      if (dummyFoucus == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException here.
      return new TimePickerDialog2Binding((LinearLayout) rootView, dummyFoucus, time, timePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
