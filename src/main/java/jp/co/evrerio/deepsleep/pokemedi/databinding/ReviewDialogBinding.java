/*
 * Binds the views of the review_dialog layout: a toolbar, three buttons, a check box, two text
 * views and a frame layout under a LinearLayout root. inflate builds the tree from that layout and
 * calls bind. bind looks up all eight views by id in a fixed order and passes them to the private
 * constructor. The first absent view stops binding with an exception that names its id.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

@SuppressWarnings("unused")
public final class ReviewDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it is given to LinearLayout only after all lookups,
   * so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final Button naturalButton;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final CheckBox nextTimeDispCheck;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView textView36;

  @NonNull
  public final TextView textView37;

  @NonNull
  public final Toolbar toolbar;

  private ReviewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameLayout3, @NonNull Button naturalButton,
      @NonNull Button negativeButton, @NonNull CheckBox nextTimeDispCheck,
      @NonNull Button positiveButton, @NonNull TextView textView36, @NonNull TextView textView37,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.frameLayout3 = frameLayout3;
    this.naturalButton = naturalButton;
    this.negativeButton = negativeButton;
    this.nextTimeDispCheck = nextTimeDispCheck;
    this.positiveButton = positiveButton;
    this.textView36 = textView36;
    this.textView37 = textView37;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and without layout params derived from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; a true attachToParent then adds
    // root through addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.review_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewDialogBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so breaking out of this labeled block
    // reports exactly the view that was missing.
    missingId: {
      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.naturalButton;
      Button naturalButton = ViewBindings.findChildViewById(rootView, id);
      if (naturalButton == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.nextTimeDispCheck;
      CheckBox nextTimeDispCheck = ViewBindings.findChildViewById(rootView, id);
      if (nextTimeDispCheck == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.textView36;
      TextView textView36 = ViewBindings.findChildViewById(rootView, id);
      if (textView36 == null) {
        break missingId;
      }

      id = R.id.textView37;
      TextView textView37 = ViewBindings.findChildViewById(rootView, id);
      if (textView37 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every required view was found, so the constructor receives only non-null references,
      // matching the NonNull fields.
      return new ReviewDialogBinding((LinearLayout) rootView, frameLayout3, naturalButton,
          negativeButton, nextTimeDispCheck, positiveButton, textView36, textView37, toolbar);
    }
    // Example: if nextTimeDispCheck is missing, the three earlier lookups succeed, the fourth
    // breaks with id set to R.id.nextTimeDispCheck, and its resource name ends the message of the
    // thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
