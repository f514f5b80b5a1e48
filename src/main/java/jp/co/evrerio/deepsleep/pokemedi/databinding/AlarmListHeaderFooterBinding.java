/*
 * Binds a layout whose root is a single FrameLayout and also exposes it as pullToRefreshHeader.
 * There are no child lookups, so bind can fail only on a null or non-FrameLayout root.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class AlarmListHeaderFooterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, coming from the one cast in bind.
   */
  @NonNull
  public final FrameLayout pullToRefreshHeader;

  private AlarmListHeaderFooterBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout pullToRefreshHeader) {
    this.rootView = rootView;
    this.pullToRefreshHeader = pullToRefreshHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmListHeaderFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmListHeaderFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because the new root is added to it here
    // by addView rather than by the inflater.
    View root = inflater.inflate(R.layout.alarm_list_header_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmListHeaderFooterBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java; without this check a binding with null fields
    // would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout pullToRefreshHeader = (FrameLayout) rootView;

    return new AlarmListHeaderFooterBinding((FrameLayout) rootView, pullToRefreshHeader);
  }
}
