/*
 * Binds the five views of premium_induction_layout, two Buttons, two TextViews and a LinearLayout,
 * to typed final fields under a LinearLayout root. The inflate overloads inflate the layout and
 * pass its root to bind, which looks up each ID in order and stops at the first one missing.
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

public final class PremiumInductionLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout premiumBuyButton;

  @NonNull
  public final TextView premiumBuyText;

  @NonNull
  public final Button premiumViewButton;

  /**
   * Private; only bind calls it, after every lookup has succeeded.
   */
  private PremiumInductionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeButton, @NonNull TextView descriptionText,
      @NonNull LinearLayout premiumBuyButton, @NonNull TextView premiumBuyText,
      @NonNull Button premiumViewButton) {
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
  public static PremiumInductionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's LayoutParams are left for the caller to set.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumInductionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand, so the binding's root is this layout's own LinearLayout rather
    // than the parent.
    View root = inflater.inflate(R.layout.premium_induction_layout, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumInductionLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so a break leaves it naming the first view not found, e.g.
    // premium_buy_button if that view is absent, even when later views exist.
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

      // The cast requires the bound root to be a LinearLayout, otherwise ClassCastException is
      // thrown.
      return new PremiumInductionLayoutBinding((LinearLayout) rootView, closeButton,
          descriptionText, premiumBuyButton, premiumBuyText, premiumViewButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws with the resource name of id, not the bare number, so the message names the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
