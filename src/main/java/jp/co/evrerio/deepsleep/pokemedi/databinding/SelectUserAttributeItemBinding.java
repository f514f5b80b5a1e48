/*
 * Binds the select_user_attribute_item layout, whose root is itself a CheckedTextView. That is why
 * bind does no child lookups and exposes the same view twice, through getRoot and as text1.
 * inflate builds the view, optionally attaches it, and then delegates to bind.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SelectUserAttributeItemBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView text1;

  private SelectUserAttributeItemBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectUserAttributeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectUserAttributeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_user_attribute_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectUserAttributeItemBinding bind(@NonNull View rootView) {
    // The explicit check turns a null root into a NullPointerException carrying the parameter
    // name, before the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 is the root itself, not a child; a root of any other type, such as a LinearLayout,
    // throws ClassCastException here.
    CheckedTextView text1 = (CheckedTextView) rootView;

    return new SelectUserAttributeItemBinding((CheckedTextView) rootView, text1);
  }
}
