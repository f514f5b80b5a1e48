/*
 * Gives typed access to the views of one dialog layout. inflate builds the view tree and hands its
 * root to bind, which looks up seven required child views by id and stores them in the final
 * fields of a new instance. Code that already has an inflated tree can call bind directly. A tree
 * missing any of the seven ids, or whose root is not a LinearLayout, ends in an exception rather
 * than a partly filled binding.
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
 * The constructor is private, so instances come only from bind, and every public field refers to a
 * view that bind found in the tree.
 */
public final class DaiwaDuplicateBillingDialogBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is reached from outside only through getRoot.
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

  private DaiwaDuplicateBillingDialogBinding(@NonNull LinearLayout rootView,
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
  public static DaiwaDuplicateBillingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaiwaDuplicateBillingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout parameters that suit that container. Attaching is left
    // to the next step so that the inflater returns the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.daiwa_duplicate_billing_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaiwaDuplicateBillingDialogBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it holds the id of the first view that was
    // not found.
    int id;
    // Lookups run in field order and stop at the first null, jumping past the constructor call to
    // the error path.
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

      // This is reached only when all seven lookups succeed. The cast needs the layout root to be
      // a LinearLayout; a FrameLayout root would throw ClassCastException here.
      return new DaiwaDuplicateBillingDialogBinding((LinearLayout) rootView, frameLayout3,
          negativeButton, nextTimeDispCheck, positiveButton, textView36, textView37, toolbar);
    }
    // Turns the numeric id into its resource name, so a layout lacking nextTimeDispCheck reports
    // that name in the message instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
