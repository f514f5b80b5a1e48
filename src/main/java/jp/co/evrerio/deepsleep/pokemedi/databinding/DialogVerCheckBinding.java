/*
 * Binds a two-button dialog layout. inflate creates the tree and passes its root to bind, which
 * requires both btn_nega and btn_posi and throws if either is missing.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class DialogVerCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNega;

  @NonNull
  public final Button btnPosi;

  /**
   * Private, so every instance comes from bind with both buttons found.
   */
  private DialogVerCheckBinding(@NonNull LinearLayout rootView, @NonNull Button btnNega,
      @NonNull Button btnPosi) {
    this.rootView = rootView;
    this.btnNega = btnNega;
    this.btnPosi = btnPosi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. The root is added to parent afterwards only when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ver_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerCheckBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; if both buttons are absent, btn_nega is reported because it
    // is checked first.
    int id;
    missingId: {
      id = R.id.btn_nega;
      Button btnNega = ViewBindings.findChildViewById(rootView, id);
      if (btnNega == null) {
        break missingId;
      }

      id = R.id.btn_posi;
      Button btnPosi = ViewBindings.findChildViewById(rootView, id);
      if (btnPosi == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast.
      return new DialogVerCheckBinding((LinearLayout) rootView, btnNega, btnPosi);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
