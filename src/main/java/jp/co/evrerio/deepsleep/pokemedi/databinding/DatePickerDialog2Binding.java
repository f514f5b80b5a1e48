/*
 * Wraps a layout holding a DatePicker, a TextView named time and a plain View with id dummyFoucus.
 * inflate creates the tree and passes its root to bind, which resolves these three by id. bind
 * returns a binding only when all are present and throws otherwise.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class DatePickerDialog2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DatePicker datepicker;

  /**
   * Typed as plain View, so any view class carrying this id is accepted.
   */
  @NonNull
  public final View dummyFoucus;

  @NonNull
  public final TextView time;

  private DatePickerDialog2Binding(@NonNull LinearLayout rootView, @NonNull DatePicker datepicker,
      @NonNull View dummyFoucus, @NonNull TextView time) {
    this.rootView = rootView;
    this.datepicker = datepicker;
    this.dummyFoucus = dummyFoucus;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerDialog2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatePickerDialog2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated against parent for layout parameters but added to parent only in the
    // next step, when attachToParent is true.
    View root = inflater.inflate(R.layout.date_picker_dialog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerDialog2Binding bind(@NonNull View rootView) {
    // Holds the id currently being searched, which is the id named in the exception if the search
    // fails.
    int id;
    missingId: {
      id = R.id.datepicker;
      DatePicker datepicker = ViewBindings.findChildViewById(rootView, id);
      if (datepicker == null) {
        break missingId;
      }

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

      // The root must be a LinearLayout for this cast to succeed.
      return new DatePickerDialog2Binding((LinearLayout) rootView, datepicker, dummyFoucus, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
