/*
 * Wraps the view tree of premium_first_time_free_layout so callers can reach its price labels, buy
 * buttons, skip button and images through typed final fields instead of repeated ID lookups. Both
 * inflate overloads build the tree from the layout resource and pass its root to bind, which
 * resolves every field by ID before the private constructor stores them. bind can also be called
 * directly on a tree inflated elsewhere. All lookups happen once, so a layout missing any listed
 * ID fails at bind time with that ID named, not later at first use.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Holds the root plus one reference per looked-up view; the fields are final, so a binding always
 * reflects the tree it was bound to, and a new tree needs a new call to bind or inflate.
 */
public final class PremiumFirstTimeFreeLayoutBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; its FrameLayout type rests on the cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage5;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView monthlyPrice;

  @NonNull
  public final TextView monthlyPriceJaLabel;

  @NonNull
  public final LinearLayout premiumBuyButton;

  @NonNull
  public final LinearLayout premiumBuyJpButton;

  @NonNull
  public final FrameLayout premiumBuyJpButtonLayout;

  @NonNull
  public final TextView premiumBuyText;

  @NonNull
  public final LinearLayout premiumMonthlyBuyButton;

  @NonNull
  public final LinearLayout premiumMonthlyBuyJpButton;

  @NonNull
  public final TextView premiumText;

  @NonNull
  public final TextView premiumText2;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView yearlyMonthPriceJaLabel;

  @NonNull
  public final TextView yearlyPrice;

  @NonNull
  public final TextView yearlyPriceDiffJaLabel;

  @NonNull
  public final TextView yearlyPriceJaLabel;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private PremiumFirstTimeFreeLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage5, @NonNull TextView descriptionText,
      @NonNull ImageView imageView2, @NonNull TextView monthlyPrice,
      @NonNull TextView monthlyPriceJaLabel, @NonNull LinearLayout premiumBuyButton,
      @NonNull LinearLayout premiumBuyJpButton, @NonNull FrameLayout premiumBuyJpButtonLayout,
      @NonNull TextView premiumBuyText, @NonNull LinearLayout premiumMonthlyBuyButton,
      @NonNull LinearLayout premiumMonthlyBuyJpButton, @NonNull TextView premiumText,
      @NonNull TextView premiumText2, @NonNull Button skipButton,
      @NonNull TextView yearlyMonthPriceJaLabel, @NonNull TextView yearlyPrice,
      @NonNull TextView yearlyPriceDiffJaLabel, @NonNull TextView yearlyPriceJaLabel) {
    this.rootView = rootView;
    this.backgroundImage5 = backgroundImage5;
    this.descriptionText = descriptionText;
    this.imageView2 = imageView2;
    this.monthlyPrice = monthlyPrice;
    this.monthlyPriceJaLabel = monthlyPriceJaLabel;
    this.premiumBuyButton = premiumBuyButton;
    this.premiumBuyJpButton = premiumBuyJpButton;
    this.premiumBuyJpButtonLayout = premiumBuyJpButtonLayout;
    this.premiumBuyText = premiumBuyText;
    this.premiumMonthlyBuyButton = premiumMonthlyBuyButton;
    this.premiumMonthlyBuyJpButton = premiumMonthlyBuyJpButton;
    this.premiumText = premiumText;
    this.premiumText2 = premiumText2;
    this.skipButton = skipButton;
    this.yearlyMonthPriceJaLabel = yearlyMonthPriceJaLabel;
    this.yearlyPrice = yearlyPrice;
    this.yearlyPriceDiffJaLabel = yearlyPriceDiffJaLabel;
    this.yearlyPriceJaLabel = yearlyPriceJaLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumFirstTimeFreeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no LayoutParams from a container, so the caller
    // supplies them when adding it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumFirstTimeFreeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and attaching is done by hand below, so the root returned is
    // the layout's own root rather than the parent; a non-null parent still lets the inflater
    // build LayoutParams suited to it.
    View root = inflater.inflate(R.layout.premium_first_time_free_layout, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, because a null parent makes this call
      // throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumFirstTimeFreeLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so when a search returns null the break
    // leaves id naming exactly that view. Lookups run in the listed order and stop at the first
    // miss: if description_text is absent, the later IDs are never checked.
    missingId: {
      id = R.id.backgroundImage5;
      // The result of the generic lookup is assigned to ImageView, so a view with this ID but of
      // another class throws ClassCastException instead of returning null.
      ImageView backgroundImage5 = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage5 == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.monthlyPrice;
      TextView monthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPrice == null) {
        break missingId;
      }

      id = R.id.monthlyPriceJaLabel;
      TextView monthlyPriceJaLabel = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPriceJaLabel == null) {
        break missingId;
      }

      id = R.id.premium_buy_button;
      LinearLayout premiumBuyButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumBuyButton == null) {
        break missingId;
      }

      id = R.id.premium_buy_jp_button;
      LinearLayout premiumBuyJpButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumBuyJpButton == null) {
        break missingId;
      }

      id = R.id.premium_buy_jp_button_layout;
      FrameLayout premiumBuyJpButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (premiumBuyJpButtonLayout == null) {
        break missingId;
      }

      id = R.id.premium_buy_text;
      TextView premiumBuyText = ViewBindings.findChildViewById(rootView, id);
      if (premiumBuyText == null) {
        break missingId;
      }

      id = R.id.premium_monthly_buy_button;
      LinearLayout premiumMonthlyBuyButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumMonthlyBuyButton == null) {
        break missingId;
      }

      id = R.id.premium_monthly_buy_jp_button;
      LinearLayout premiumMonthlyBuyJpButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumMonthlyBuyJpButton == null) {
        break missingId;
      }

      id = R.id.premium_text;
      TextView premiumText = ViewBindings.findChildViewById(rootView, id);
      if (premiumText == null) {
        break missingId;
      }

      id = R.id.premium_text2;
      TextView premiumText2 = ViewBindings.findChildViewById(rootView, id);
      if (premiumText2 == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.yearlyMonthPriceJaLabel;
      TextView yearlyMonthPriceJaLabel = ViewBindings.findChildViewById(rootView, id);
      if (yearlyMonthPriceJaLabel == null) {
        break missingId;
      }

      id = R.id.yearlyPrice;
      TextView yearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPrice == null) {
        break missingId;
      }

      id = R.id.yearlyPriceDiffJaLabel;
      TextView yearlyPriceDiffJaLabel = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPriceDiffJaLabel == null) {
        break missingId;
      }

      id = R.id.yearlyPriceJaLabel;
      TextView yearlyPriceJaLabel = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPriceJaLabel == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view; the cast throws ClassCastException if
      // the bound root is not a FrameLayout.
      return new PremiumFirstTimeFreeLayoutBinding((FrameLayout) rootView, backgroundImage5,
          descriptionText, imageView2, monthlyPrice, monthlyPriceJaLabel, premiumBuyButton,
          premiumBuyJpButton, premiumBuyJpButtonLayout, premiumBuyText, premiumMonthlyBuyButton,
          premiumMonthlyBuyJpButton, premiumText, premiumText2, skipButton, yearlyMonthPriceJaLabel,
          yearlyPrice, yearlyPriceDiffJaLabel, yearlyPriceJaLabel);
    }
    // Turns the numeric ID into its package:type/name form, for example
    // "jp.co.evrerio.deepsleep.pokemedi:id/skip_button", so the message names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // This line runs only after a break, so id always holds the one ID whose lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
