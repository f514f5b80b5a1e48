/*
 * Binds the custom dialog title layout, a LinearLayout with a help text, a help image button, a
 * title text and an inner title layout. The inflate overloads inflate R.layout.custom_dialog_title
 * and pass the root to bind. bind resolves the four children in order and throws on the first one
 * absent, so a returned instance never holds a null field.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class CustomDialogTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertHelp;

  /**
   * Looked up by R.id.alertTitlHelpButton; the field and the id share this exact name, so renaming
   * one without the other breaks the lookup.
   */
  @NonNull
  public final ImageButton alertTitlHelpButton;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final LinearLayout titleLayout;

  private CustomDialogTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView alertHelp,
      @NonNull ImageButton alertTitlHelpButton, @NonNull TextView alertTitle,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.alertHelp = alertHelp;
    this.alertTitlHelpButton = alertTitlHelpButton;
    this.alertTitle = alertTitle;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only; a true attachToParent adds the view
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_dialog_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogTitleBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.alertHelp;
      TextView alertHelp = ViewBindings.findChildViewById(rootView, id);
      if (alertHelp == null) {
        break missingId;
      }

      id = R.id.alertTitlHelpButton;
      ImageButton alertTitlHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (alertTitlHelpButton == null) {
        break missingId;
      }

      id = R.id.alertTitle;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      // The id is title_layout while the field is titleLayout. CustomNotesDialogTitleBinding uses
      // the same id, but each binding searches only under its own root.
      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated root is not a LinearLayout, even
      // though every child was found.
      return new CustomDialogTitleBinding((LinearLayout) rootView, alertHelp, alertTitlHelpButton,
          alertTitle, titleLayout);
    }
    // The id still holding the last attempted lookup names the missing view in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
