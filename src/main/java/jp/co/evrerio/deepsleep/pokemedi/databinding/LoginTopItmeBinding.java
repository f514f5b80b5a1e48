/*
 * Binds the three children of the login_top_itme layout, an ImageView, a TextView and a
 * ScrollView, under a LinearLayout root. Both inflate methods end in bind, which looks up each
 * child in order and either returns a fully populated instance or throws, naming the first missing
 * id.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class LoginTopItmeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView introductionItemImage;

  @NonNull
  public final TextView introductionItemMsg;

  @NonNull
  public final ScrollView scrollView1;

  private LoginTopItmeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView introductionItemImage, @NonNull TextView introductionItemMsg,
      @NonNull ScrollView scrollView1) {
    this.rootView = rootView;
    this.introductionItemImage = introductionItemImage;
    this.introductionItemMsg = introductionItemMsg;
    this.scrollView1 = scrollView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginTopItmeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginTopItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that bind receives its own LinearLayout root; attaching,
    // when requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.login_top_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginTopItmeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id still set, for the error message below.
    int id;
    missingId: {
      // If this image is missing, the error names introduction_item_image even when the other two
      // children are also absent, because the lookups stop at the first failure.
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

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a LinearLayout throws
      // ClassCastException here, after all three lookups have passed.
      return new LoginTopItmeBinding((LinearLayout) rootView, introductionItemImage,
          introductionItemMsg, scrollView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
