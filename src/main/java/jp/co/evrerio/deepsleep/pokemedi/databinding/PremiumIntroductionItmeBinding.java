/*
 * Binds one premium_introduction_itme item, an image, a message and a title, to typed fields under
 * a LinearLayout root. The inflate overloads inflate the layout and pass its root to bind, whose
 * three lookups must all succeed before the private constructor runs.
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

public final class PremiumIntroductionItmeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView introductionItemImage;

  @NonNull
  public final TextView introductionItemMsg;

  @NonNull
  public final TextView introductionItemTitle;

  /**
   * Private, so instances exist only once bind has found all three views.
   */
  private PremiumIntroductionItmeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView introductionItemImage, @NonNull TextView introductionItemMsg,
      @NonNull TextView introductionItemTitle) {
    this.rootView = rootView;
    this.introductionItemImage = introductionItemImage;
    this.introductionItemMsg = introductionItemMsg;
    this.introductionItemTitle = introductionItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumIntroductionItmeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so nothing is attached and no container LayoutParams are
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumIntroductionItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always attaching by hand gives the root LayoutParams suited to parent
    // and keeps that root as the binding's own.
    View root = inflater.inflate(R.layout.premium_introduction_itme, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumIntroductionItmeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run image, message, title in that order; the first null result breaks out with id
    // still holding that view's ID.
    missingId: {
      id = R.id.introduction_item_image;
      ImageView introductionItemImage = ViewBindings.findChildViewById(rootView, id);
      if (introductionItemImage == null) {
        break missingId;
      }

      id = R.id.introduction_item_msg;
      TextView introductionItemMsg = ViewBindings.findChildViewById(rootView, id);
      if (introductionItemMsg == null) {
        break missingId;
      }

      id = R.id.introduction_item_title;
      TextView introductionItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (introductionItemTitle == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout and throws ClassCastException otherwise.
      return new PremiumIntroductionItmeBinding((LinearLayout) rootView, introductionItemImage,
          introductionItemMsg, introductionItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so the message always names the view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
