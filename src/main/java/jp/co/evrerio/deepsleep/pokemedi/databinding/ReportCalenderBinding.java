/*
 * Binds report_calender, a RelativeLayout root whose six required children are an ImageView, four
 * Buttons and textView18. The flow matches the other bindings: the inflate overloads produce the
 * root, and bind resolves each child or throws, naming the first one absent. It is a separate
 * class from ReportCalendarBinding, with a different layout and root type, so the two cannot be
 * used in place of each other.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ReportCalenderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView7;

  /**
   * premiumInductionButton and premiumIntroductionButton are distinct views with separate IDs
   * (premium_induction_button and premium_introduction_button), and each is looked up on its own.
   */
  @NonNull
  public final Button premiumInductionButton;

  @NonNull
  public final Button premiumIntroductionButton;

  @NonNull
  public final Button soundBuyButton;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final Button tutorialButton;

  private ReportCalenderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView7,
      @NonNull Button premiumInductionButton, @NonNull Button premiumIntroductionButton,
      @NonNull Button soundBuyButton, @NonNull TextView textView18,
      @NonNull Button tutorialButton) {
    this.rootView = rootView;
    this.imageView7 = imageView7;
    this.premiumInductionButton = premiumInductionButton;
    this.premiumIntroductionButton = premiumIntroductionButton;
    this.soundBuyButton = soundBuyButton;
    this.textView18 = textView18;
    this.tutorialButton = tutorialButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportCalenderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, nothing is attached and the inflater has no parent to turn the root's
    // XML layout attributes into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportCalenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the view is added to parent with addView only after inflation.
    View root = inflater.inflate(R.layout.report_calender, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportCalenderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Example: if imageView7 and premium_induction_button exist but premium_introduction_button
    // does not, id holds premium_introduction_button at the break. The remaining three lookups are
    // skipped and that name appears in the exception.
    missingId: {
      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.premium_induction_button;
      Button premiumInductionButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumInductionButton == null) {
        break missingId;
      }

      id = R.id.premium_introduction_button;
      Button premiumIntroductionButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumIntroductionButton == null) {
        break missingId;
      }

      id = R.id.sound_buy_button;
      Button soundBuyButton = ViewBindings.findChildViewById(rootView, id);
      if (soundBuyButton == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = ViewBindings.findChildViewById(rootView, id);
      if (textView18 == null) {
        break missingId;
      }

      // tutorial_button is checked last, so it is reported only when every earlier view was found.
      id = R.id.tutorial_button;
      Button tutorialButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButton == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all six lookups, so a missing child is
      // reported before a wrong root type.
      return new ReportCalenderBinding((RelativeLayout) rootView, imageView7,
          premiumInductionButton, premiumIntroductionButton, soundBuyButton, textView18,
          tutorialButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
