/*
 * Binds release_premium_promotion_layout, a FrameLayout root with nine required children: an
 * ImageView, four TextViews, three LinearLayouts and a Button. bind looks them up in a fixed order
 * and either builds the binding with all nine or throws. The inflate overloads only inflate the
 * layout, optionally attach it, and pass the root to bind.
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

public final class ReleasePremiumPromotionLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage6;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout mainRootLayout;

  @NonNull
  public final TextView monthlyPrice;

  /**
   * premiumBuyButton and premiumMonthlyBuyButton are typed as LinearLayout rather than Button, so
   * code using them gets View and ViewGroup methods, not Button ones.
   */
  @NonNull
  public final LinearLayout premiumBuyButton;

  @NonNull
  public final LinearLayout premiumMonthlyBuyButton;

  @NonNull
  public final TextView premiumText;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView yearlyPrice;

  private ReleasePremiumPromotionLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage6, @NonNull TextView descriptionText,
      @NonNull LinearLayout mainRootLayout, @NonNull TextView monthlyPrice,
      @NonNull LinearLayout premiumBuyButton, @NonNull LinearLayout premiumMonthlyBuyButton,
      @NonNull TextView premiumText, @NonNull Button skipButton, @NonNull TextView yearlyPrice) {
    this.rootView = rootView;
    this.backgroundImage6 = backgroundImage6;
    this.descriptionText = descriptionText;
    this.mainRootLayout = mainRootLayout;
    this.monthlyPrice = monthlyPrice;
    this.premiumBuyButton = premiumBuyButton;
    this.premiumMonthlyBuyButton = premiumMonthlyBuyButton;
    this.premiumText = premiumText;
    this.skipButton = skipButton;
    this.yearlyPrice = yearlyPrice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReleasePremiumPromotionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReleasePremiumPromotionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own FrameLayout root,
    // which bind casts; parent is used only to supply layout params.
    View root = inflater.inflate(R.layout.release_premium_promotion_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReleasePremiumPromotionLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Lookup order follows the field order, so when several views are absent only the earliest one
    // in this order is reported. For example, if monthlyPrice and skipButton are both missing, the
    // message names monthlyPrice.
    missingId: {
      id = R.id.backgroundImage6;
      ImageView backgroundImage6 = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage6 == null) {
        break missingId;
      }

      // Several IDs are snake_case (description_text, premium_buy_button, skip_button) while the
      // fields are camelCase, so the name in an error message can differ from the field name.
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.mainRootLayout;
      LinearLayout mainRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainRootLayout == null) {
        break missingId;
      }

      id = R.id.monthlyPrice;
      TextView monthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPrice == null) {
        break missingId;
      }

      id = R.id.premium_buy_button;
      LinearLayout premiumBuyButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumBuyButton == null) {
        break missingId;
      }

      id = R.id.premium_monthly_buy_button;
      LinearLayout premiumMonthlyBuyButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumMonthlyBuyButton == null) {
        break missingId;
      }

      id = R.id.premium_text;
      TextView premiumText = ViewBindings.findChildViewById(rootView, id);
      if (premiumText == null) {
        break missingId;
      }

      id = R.id.skip_button;
      // If the view with this ID exists but is not a Button, the generic return of
      // findChildViewById makes this assignment throw ClassCastException instead of taking the
      // missing-view path.
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.yearlyPrice;
      TextView yearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPrice == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after all nine lookups succeed; it throws
      // ClassCastException if the layout root is another type.
      return new ReleasePremiumPromotionLayoutBinding((FrameLayout) rootView, backgroundImage6,
          descriptionText, mainRootLayout, monthlyPrice, premiumBuyButton, premiumMonthlyBuyButton,
          premiumText, skipButton, yearlyPrice);
    }
    // getResourceName turns the integer ID into its full resource name, so the message shows the
    // name declared in the layout rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
