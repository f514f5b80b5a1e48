/*
 * Holds typed references to the views of the premium_introduction_layout resource, whose root is a
 * FrameLayout containing a CustomViewPager, a CirclePageIndicator, image views, text views, a
 * Button, and several LinearLayout and FrameLayout children. Callers obtain an instance by calling
 * inflate, which builds the view tree from the layout and passes its root to bind, or by calling
 * bind directly on a tree they already have. bind looks up 25 child views by id in a fixed order.
 * It either returns a binding with every field set or throws, naming the first id that has no
 * matching view. After that, callers read the public final fields directly, and getRoot gives them
 * the FrameLayout to show.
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
import jp.co.evrerio.sleep.lib.pageindicator.CirclePageIndicator;
import jp.co.evrerio.sleep.util.CustomViewPager;

/**
 * The constructor is private, so bind is the only way to create an instance, and every instance
 * refers to views inside the one tree that was passed to bind.
 */
public final class PremiumIntroductionLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as FrameLayout to match
   * the ViewBinding contract.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage5;

  @NonNull
  public final TextView campaignCationLabel;

  @NonNull
  public final ImageView campaignFlag;

  @NonNull
  public final TextView campaignPrice;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView imageView2;

  /**
   * indicator and introductionPager use the app's own view classes, so the layout must declare
   * those exact classes for the lookups in bind to succeed.
   */
  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final CustomViewPager introductionPager;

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
  public final LinearLayout premiumCampaignBuyJpButton;

  @NonNull
  public final FrameLayout premiumCampaignBuyJpButtonLayout;

  @NonNull
  public final TextView premiumCampaignBuyText;

  @NonNull
  public final LinearLayout premiumMonthlyBuyButton;

  @NonNull
  public final LinearLayout premiumMonthlyBuyJpButton;

  @NonNull
  public final TextView yearlyCampaignMonthPriceJaLabel;

  @NonNull
  public final TextView yearlyMonthPriceJaLabel;

  @NonNull
  public final TextView yearlyPrice;

  @NonNull
  public final TextView yearlyPriceDiffJaLabel;

  @NonNull
  public final TextView yearlyPriceJaLabel;

  /**
   * The constructor only stores the references and performs no checks; non-null values are
   * guaranteed because bind calls it only after every lookup has succeeded.
   */
  private PremiumIntroductionLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage5, @NonNull TextView campaignCationLabel,
      @NonNull ImageView campaignFlag, @NonNull TextView campaignPrice, @NonNull Button closeButton,
      @NonNull TextView descriptionText, @NonNull ImageView imageView2,
      @NonNull CirclePageIndicator indicator, @NonNull CustomViewPager introductionPager,
      @NonNull TextView monthlyPrice, @NonNull TextView monthlyPriceJaLabel,
      @NonNull LinearLayout premiumBuyButton, @NonNull LinearLayout premiumBuyJpButton,
      @NonNull FrameLayout premiumBuyJpButtonLayout, @NonNull TextView premiumBuyText,
      @NonNull LinearLayout premiumCampaignBuyJpButton,
      @NonNull FrameLayout premiumCampaignBuyJpButtonLayout,
      @NonNull TextView premiumCampaignBuyText, @NonNull LinearLayout premiumMonthlyBuyButton,
      @NonNull LinearLayout premiumMonthlyBuyJpButton,
      @NonNull TextView yearlyCampaignMonthPriceJaLabel, @NonNull TextView yearlyMonthPriceJaLabel,
      @NonNull TextView yearlyPrice, @NonNull TextView yearlyPriceDiffJaLabel,
      @NonNull TextView yearlyPriceJaLabel) {
    this.rootView = rootView;
    this.backgroundImage5 = backgroundImage5;
    this.campaignCationLabel = campaignCationLabel;
    this.campaignFlag = campaignFlag;
    this.campaignPrice = campaignPrice;
    this.closeButton = closeButton;
    this.descriptionText = descriptionText;
    this.imageView2 = imageView2;
    this.indicator = indicator;
    this.introductionPager = introductionPager;
    this.monthlyPrice = monthlyPrice;
    this.monthlyPriceJaLabel = monthlyPriceJaLabel;
    this.premiumBuyButton = premiumBuyButton;
    this.premiumBuyJpButton = premiumBuyJpButton;
    this.premiumBuyJpButtonLayout = premiumBuyJpButtonLayout;
    this.premiumBuyText = premiumBuyText;
    this.premiumCampaignBuyJpButton = premiumCampaignBuyJpButton;
    this.premiumCampaignBuyJpButtonLayout = premiumCampaignBuyJpButtonLayout;
    this.premiumCampaignBuyText = premiumCampaignBuyText;
    this.premiumMonthlyBuyButton = premiumMonthlyBuyButton;
    this.premiumMonthlyBuyJpButton = premiumMonthlyBuyJpButton;
    this.yearlyCampaignMonthPriceJaLabel = yearlyCampaignMonthPriceJaLabel;
    this.yearlyMonthPriceJaLabel = yearlyMonthPriceJaLabel;
    this.yearlyPrice = yearlyPrice;
    this.yearlyPriceDiffJaLabel = yearlyPriceDiffJaLabel;
    this.yearlyPriceJaLabel = yearlyPriceJaLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // This is the same object that bind received, cast to FrameLayout.
    return rootView;
  }

  @NonNull
  public static PremiumIntroductionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumIntroductionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root receives layout params suited to it. Attaching here
    // with true would make inflate return the parent instead of the layout root, and bind would
    // then search the wrong view. For that reason, attaching is done separately below.
    View root = inflater.inflate(R.layout.premium_introduction_layout, parent, false);
    // Passing true for attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumIntroductionLayoutBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so that after a break it still names the
    // view that was missing.
    int id;
    // Any break out of this labeled block skips the return and lands on the throw after the block.
    missingId: {
      // Lookups run in field order and stop at the first missing view. For example, if both
      // campaignFlag and yearlyPrice are absent, only campaignFlag is reported.
      id = R.id.backgroundImage5;
      // findChildViewById searches the root's descendants and returns null when none has the id.
      // The result is cast to the variable's type, so a view with the right id but a different
      // class fails with ClassCastException.
      ImageView backgroundImage5 = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage5 == null) {
        break missingId;
      }

      id = R.id.campaignCationLabel;
      TextView campaignCationLabel = ViewBindings.findChildViewById(rootView, id);
      if (campaignCationLabel == null) {
        break missingId;
      }

      id = R.id.campaignFlag;
      ImageView campaignFlag = ViewBindings.findChildViewById(rootView, id);
      if (campaignFlag == null) {
        break missingId;
      }

      id = R.id.campaignPrice;
      TextView campaignPrice = ViewBindings.findChildViewById(rootView, id);
      if (campaignPrice == null) {
        break missingId;
      }

      // Resource ids with underscores, such as close_button, map to camelCase field names; the
      // lookup uses the resource id.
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

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.introduction_pager;
      CustomViewPager introductionPager = ViewBindings.findChildViewById(rootView, id);
      if (introductionPager == null) {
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

      // These views are bound as LinearLayout, not Button, so any click handling is set on the
      // container by the caller.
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

      // The two FrameLayout children here are separate views from the LinearLayouts with similar
      // ids.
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

      id = R.id.premium_campaign_buy_jp_button;
      LinearLayout premiumCampaignBuyJpButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumCampaignBuyJpButton == null) {
        break missingId;
      }

      id = R.id.premium_campaign_buy_jp_button_layout;
      FrameLayout premiumCampaignBuyJpButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (premiumCampaignBuyJpButtonLayout == null) {
        break missingId;
      }

      id = R.id.premium_campaign_buy_text;
      TextView premiumCampaignBuyText = ViewBindings.findChildViewById(rootView, id);
      if (premiumCampaignBuyText == null) {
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

      id = R.id.yearlyCampaignMonthPriceJaLabel;
      TextView yearlyCampaignMonthPriceJaLabel = ViewBindings.findChildViewById(rootView, id);
      if (yearlyCampaignMonthPriceJaLabel == null) {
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

      // This is the last lookup. Only when it succeeds does control reach the constructor call.
      id = R.id.yearlyPriceJaLabel;
      TextView yearlyPriceJaLabel = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPriceJaLabel == null) {
        break missingId;
      }

      // Casting the root to FrameLayout fails with ClassCastException if bind is given a root of
      // another class, even when all children are present.
      return new PremiumIntroductionLayoutBinding((FrameLayout) rootView, backgroundImage5,
          campaignCationLabel, campaignFlag, campaignPrice, closeButton, descriptionText, imageView2,
          indicator, introductionPager, monthlyPrice, monthlyPriceJaLabel, premiumBuyButton,
          premiumBuyJpButton, premiumBuyJpButtonLayout, premiumBuyText, premiumCampaignBuyJpButton,
          premiumCampaignBuyJpButtonLayout, premiumCampaignBuyText, premiumMonthlyBuyButton,
          premiumMonthlyBuyJpButton, yearlyCampaignMonthPriceJaLabel, yearlyMonthPriceJaLabel,
          yearlyPrice, yearlyPriceDiffJaLabel, yearlyPriceJaLabel);
    }
    // getResourceName produces the form package:id/entry. For example, a missing close_button view
    // produces a message ending in id/close_button.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, keeps the @NonNull promise on bind's return value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
