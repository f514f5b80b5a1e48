/*
 * Binds the custom notes dialog title layout, a LinearLayout with a title text, a close button and
 * an inner title layout. Either inflate overload ends in bind, which looks up the three children
 * by id and throws on the first one missing.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class CustomNotesDialogTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final Button notesDialogClose;

  @NonNull
  public final LinearLayout titleLayout;

  private CustomNotesDialogTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alertTitle, @NonNull Button notesDialogClose,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.alertTitle = alertTitle;
    this.notesDialogClose = notesDialogClose;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNotesDialogTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNotesDialogTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout parameters; attaching is done by the explicit addView,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.custom_notes_dialog_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNotesDialogTitleBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      // Lookups run alertTitle, notes_dialog_close, title_layout; if the first two are both
      // absent, only alertTitle is reported.
      id = R.id.alertTitle;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      // The field notesDialogClose maps to the id notes_dialog_close.
      id = R.id.notes_dialog_close;
      Button notesDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (notesDialogClose == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // All three lookups succeeded, so no field is null; the root cast still throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new CustomNotesDialogTitleBinding((LinearLayout) rootView, alertTitle,
          notesDialogClose, titleLayout);
    }
    // getResourceName renders the failing id as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
