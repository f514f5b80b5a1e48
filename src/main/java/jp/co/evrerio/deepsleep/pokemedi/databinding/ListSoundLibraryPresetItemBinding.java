/*
 * Binds list_sound_library_preset_item by taking the root LinearLayout as main and looking up
 * three children. Unlike the other bindings, main is not searched for: it is the root itself, so
 * main and getRoot() return the same view. bind throws when any of the three children is absent,
 * naming the first one in order.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Binds list_sound_library_preset_item, whose root LinearLayout is also main.
 */
public final class ListSoundLibraryPresetItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final ImageView btnImport;

  @NonNull
  public final ImageView btnCheck;

  @NonNull
  public final TextView tvTitle;

  private ListSoundLibraryPresetItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main, @NonNull ImageView btnImport, @NonNull ImageView btnCheck, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.main = main;
    this.btnImport = btnImport;
    this.btnCheck = btnCheck;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSoundLibraryPresetItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSoundLibraryPresetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails on addView; the view handed to bind is always
    // the item layout, never the parent.
    View root = inflater.inflate(R.layout.list_sound_library_preset_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is first assigned at btnImport, before any break can happen, and main needs no id because
   * it cannot be missing.
   */
  @NonNull
  public static ListSoundLibraryPresetItemBinding bind(@NonNull View rootView) {
    // The id left at the break names the first view not found.
    int id;
    missingId: {
      // The root is cast rather than looked up, because findChildViewById skips the root. The cast
      // throws ClassCastException before any lookup if the root is not a LinearLayout.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.btnImport;
      ImageView btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnCheck;
      ImageView btnCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnCheck == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Both the first and second arguments are the same object; this cast cannot fail because
      // main has already passed it.
      return new ListSoundLibraryPresetItemBinding((LinearLayout) rootView, main, btnImport, btnCheck, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
