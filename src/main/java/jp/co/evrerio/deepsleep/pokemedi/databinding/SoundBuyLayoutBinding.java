/*
 * Binds the sound_buy_layout views, a LinearLayout root with two Buttons, two TextViews and a
 * nested LinearLayout, into typed fields. inflate builds the tree and hands the root to bind. bind
 * resolves all five children in a fixed order and only then constructs the instance; otherwise it
 * throws NullPointerException with the first missing id.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundBuyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Resolved from R.id.close_button, an id distinct from the closeButton id used by the smartpass
   * bindings.
   */
  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView descriptionText;

  /**
   * Typed as LinearLayout, not Button; a view of another class under premium_buy_button throws
   * ClassCastException in bind.
   */
  @NonNull
  public final LinearLayout premiumBuyButton;

  @NonNull
  public final TextView premiumBuyText;

  @NonNull
  public final Button premiumViewButton;

  private SoundBuyLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton,
      @NonNull TextView descriptionText, @NonNull LinearLayout premiumBuyButton,
      @NonNull TextView premiumBuyText, @NonNull Button premiumViewButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.descriptionText = descriptionText;
    this.premiumBuyButton = premiumBuyButton;
    this.premiumBuyText = premiumBuyText;
    this.premiumViewButton = premiumViewButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundBuyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundBuyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root comes back for bind; when attachToParent is true
    // the root is added to parent, which then must not be null.
    View root = inflater.inflate(R.layout.sound_buy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundBuyLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id that was looked up last.
    int id;
    // Order matters for the message: with description_text and premium_view_button both missing,
    // the lookup stops at description_text and names it.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.premium_buy_button;
      LinearLayout premiumBuyButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumBuyButton == null) {
        break missingId;
      }

      id = R.id.premium_buy_text;
      TextView premiumBuyText = ViewBindings.findChildViewById(rootView, id);
      if (premiumBuyText == null) {
        break missingId;
      }

      id = R.id.premium_view_button;
      Button premiumViewButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumViewButton == null) {
        break missingId;
      }

      // Reached only after all five lookups are non-null; the LinearLayout cast of the root can
      // still throw ClassCastException.
      return new SoundBuyLayoutBinding((LinearLayout) rootView, closeButton, descriptionText,
          premiumBuyButton, premiumBuyText, premiumViewButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
