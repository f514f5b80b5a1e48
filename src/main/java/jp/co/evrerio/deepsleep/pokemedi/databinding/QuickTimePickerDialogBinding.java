/*
 * Holds typed references to the views of the quick_time_picker_dialog layout: a ConstraintLayout
 * root containing dummyFoucus, textView1 and timePicker. Callers either inflate the layout through
 * one of the inflate overloads, which both end in bind, or call bind on a view that is already
 * inflated. bind resolves every child once, and the fields stay fixed afterwards.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class QuickTimePickerDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dummyFoucus;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TimePicker timePicker;

  /**
   * Private so that instances come only from bind, which has already checked that no argument is
   * null.
   */
  private QuickTimePickerDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dummyFoucus, @NonNull TextView textView1, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.dummyFoucus = dummyFoucus;
    this.textView1 = textView1;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickTimePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickTimePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params from parent
    // without adding the view. Attachment happens below, and only when the caller asks for it.
    View root = inflater.inflate(R.layout.quick_time_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickTimePickerDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // id is overwritten before each lookup, so on a break it still holds the ID of the view that
    // failed. For example, if dummyFoucus is found but textView1 is not, the message names
    // textView1 and timePicker is never searched.
    missingId: {
      id = R.id.dummyFoucus;
      View dummyFoucus = ViewBindings.findChildViewById(rootView, id);
      if (dummyFoucus == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, and it
      // runs only after all three children were found.
      return new QuickTimePickerDialogBinding((ConstraintLayout) rootView, dummyFoucus, textView1,
          timePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
