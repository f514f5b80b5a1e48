/*
 * Binds the explanatory_video_dialog_next_disp_check_layout layout, whose LinearLayout root must
 * contain one CheckBox with id nextTimeDispCheck. inflate passes the inflated view to bind, which
 * returns the binding only once that check box is found and otherwise throws with its resource
 * name.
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

public final class ExplanatoryVideoDialogNextDispCheckLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox nextTimeDispCheck;

  private ExplanatoryVideoDialogNextDispCheckLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox nextTimeDispCheck) {
    this.rootView = rootView;
    this.nextTimeDispCheck = nextTimeDispCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExplanatoryVideoDialogNextDispCheckLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and attaches by hand only when asked; with attachToParent true the parent
   * must be non-null, or addView fails before bind runs.
   */
  @NonNull
  public static ExplanatoryVideoDialogNextDispCheckLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.explanatory_video_dialog_next_disp_check_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExplanatoryVideoDialogNextDispCheckLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    missingId: {
      // This is the only lookup, so nextTimeDispCheck is the only id the error can report; it is
      // set before the search so the failure path can read it.
      id = R.id.nextTimeDispCheck;
      CheckBox nextTimeDispCheck = ViewBindings.findChildViewById(rootView, id);
      if (nextTimeDispCheck == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails in this cast with ClassCastException even though
      // the check box was found.
      return new ExplanatoryVideoDialogNextDispCheckLayoutBinding((LinearLayout) rootView,
          nextTimeDispCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
