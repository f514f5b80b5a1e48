/*
 * Binds a small dialog layout whose FrameLayout root is also exposed as container, together with a
 * close ImageButton and an image view. inflate creates the tree and passes it to bind. bind looks
 * up the two child views by id and throws if either is absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class DialogSleepAdviceRateChangeMessageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Refers to the same FrameLayout as rootView, so container and getRoot() return one object.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView imageView20;

  private DialogSleepAdviceRateChangeMessageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton closeButton, @NonNull FrameLayout container,
      @NonNull ImageView imageView20) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.imageView20 = imageView20;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSleepAdviceRateChangeMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSleepAdviceRateChangeMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout parameters but not attached. Attaching happens next, if
    // requested, and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_sleep_advice_rate_change_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSleepAdviceRateChangeMessageBinding bind(@NonNull View rootView) {
    // Only closeButton and imageView20 are searched, so these are the only ids that can appear in
    // the exception.
    int id;
    missingId: {
      // This is the first check, so if both children are missing, closeButton is the one reported.
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The container is the root view itself.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.imageView20;
      ImageView imageView20 = ViewBindings.findChildViewById(rootView, id);
      if (imageView20 == null) {
        break missingId;
      }

      // Both the first argument and container are rootView cast to FrameLayout. A root of any
      // other type would already have failed at the earlier cast.
      return new DialogSleepAdviceRateChangeMessageBinding((FrameLayout) rootView, closeButton,
          container, imageView20);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
