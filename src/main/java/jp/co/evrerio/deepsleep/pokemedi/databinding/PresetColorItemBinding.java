/*
 * Binds the preset_color_item layout, whose FrameLayout root wraps a single ImageView. bind fills
 * FrameLayout1 from the root itself and finds the ImageView by id, throwing if it is absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class PresetColorItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout FrameLayout1;

  @NonNull
  public final ImageView presetColor;

  private PresetColorItemBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout FrameLayout1, @NonNull ImageView presetColor) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.presetColor = presetColor;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresetColorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresetColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preset_color_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresetColorItemBinding bind(@NonNull View rootView) {
    // FrameLayout1 is the root view itself, taken by cast instead of by lookup, since
    // findChildViewById searches only descendants. It and rootView end up referring to the same
    // object.
    FrameLayout FrameLayout1 = (FrameLayout) rootView;

    int id = R.id.presetColor;
    ImageView presetColor = ViewBindings.findChildViewById(rootView, id);
    // With only one lookup, the failure is thrown directly instead of breaking out of a labeled
    // block.
    if (presetColor == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PresetColorItemBinding((FrameLayout) rootView, FrameLayout1, presetColor);
  }
}
