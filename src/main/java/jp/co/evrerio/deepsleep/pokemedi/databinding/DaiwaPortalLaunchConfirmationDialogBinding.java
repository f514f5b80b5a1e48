/*
 * Binds a dialog layout whose seven required children carry the same ids and types as the
 * duplicate billing binding, but which is inflated from its own layout resource. inflate creates
 * the tree, optionally adds it to a parent, and passes the root to bind. bind fetches each child
 * by id and builds the binding only if every one exists. Otherwise it throws, naming the first id
 * it could not find.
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

/**
 * Only bind can create an instance, so the public view fields are never null once the caller holds
 * a binding.
 */
public final class DaiwaPortalLaunchConfirmationDialogBinding implements ViewBinding {
  /**
   * Stored with its concrete LinearLayout type so that getRoot can return it without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayout3;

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

  private DaiwaPortalLaunchConfirmationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameLayout3, @NonNull Button negativeButton,
      @NonNull CheckBox nextTimeDispCheck, @NonNull Button positiveButton,
      @NonNull TextView textView36, @NonNull TextView textView37, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.frameLayout3 = frameLayout3;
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
  public static DaiwaPortalLaunchConfirmationDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false. The
    // result is a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaiwaPortalLaunchConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here. Adding to parent happens separately, so the root
    // returned is the dialog's own LinearLayout.
    View root = inflater.inflate(R.layout.daiwa_portal_launch_confirmation_dialog, parent, false);
    // A null parent combined with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaiwaPortalLaunchConfirmationDialogBinding bind(@NonNull View rootView) {
    // Each assignment to id comes before its lookup, so the error path reports exactly the id
    // whose lookup returned null.
    int id;
    // Order matters only for the error message. If both negativeButton and toolbar are absent,
    // negativeButton is the one reported, because it is checked first.
    missingId: {
      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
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

      // Runs after all seven views are found. The root must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new DaiwaPortalLaunchConfirmationDialogBinding((LinearLayout) rootView, frameLayout3,
          negativeButton, nextTimeDispCheck, positiveButton, textView36, textView37, toolbar);
    }
    // Resolves the id to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
