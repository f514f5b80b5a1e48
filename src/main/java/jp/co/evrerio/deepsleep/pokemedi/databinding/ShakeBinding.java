/*
 * Binds the shake layout, a ConstraintLayout holding a main LinearLayout and two text views for a
 * counter and a target count. inflate builds the tree and passes it to bind, which finds the three
 * children by ID in a fixed order and stores them in final fields. A missing child stops binding
 * at once with a NullPointerException naming its resource, and a non-ConstraintLayout root throws
 * ClassCastException after the lookups.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ShakeBinding implements ViewBinding {
  /**
   * Declared as ConstraintLayout so getRoot returns that type without a cast at the call site.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView shakeCounterText;

  @NonNull
  public final TextView shakeTargetCountText;

  private ShakeBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout mainLayout,
      @NonNull TextView shakeCounterText, @NonNull TextView shakeTargetCountText) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.shakeCounterText = shakeCounterText;
    this.shakeTargetCountText = shakeTargetCountText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent is used only for layout parameters, and addView below
    // does the attaching when requested.
    View root = inflater.inflate(R.layout.shake, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShakeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it on the failed view, for example
    // shake_target_count_text if only the first two exist.
    missingId: {
      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // Resource IDs are snake_case while fields are camelCase, so shake_counter_text becomes
      // shakeCounterText.
      id = R.id.shake_counter_text;
      TextView shakeCounterText = ViewBindings.findChildViewById(rootView, id);
      if (shakeCounterText == null) {
        break missingId;
      }

      id = R.id.shake_target_count_text;
      TextView shakeTargetCountText = ViewBindings.findChildViewById(rootView, id);
      if (shakeTargetCountText == null) {
        break missingId;
      }

      // The root is cast only here, after every child has been found.
      return new ShakeBinding((ConstraintLayout) rootView, mainLayout, shakeCounterText,
          shakeTargetCountText);
    }
    // Only a break reaches this point, and it reports one ID even if several views are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
