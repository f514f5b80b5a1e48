/*
 * Gives typed access to the required views of the tutorial_introduction_itme layout. The inflate
 * overloads build the tree and hand its root to bind. bind locates each view by ID, throws naming
 * the first one absent, and otherwise wraps them with the LinearLayout root that getRoot returns.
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

public final class TutorialIntroductionItmeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView introductionItemImage;

  @NonNull
  public final TextView introductionItemMsg;

  @NonNull
  public final ScrollView scrollView1;

  /**
   * Reachable only from bind, after every argument has passed its null check.
   */
  private TutorialIntroductionItmeBinding(@NonNull LinearLayout rootView,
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
  public static TutorialIntroductionItmeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialIntroductionItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout's own root.
    // Attaching happens afterwards through addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.tutorial_introduction_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialIntroductionItmeBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Checks run image, message, scroll view; when several are missing, only the first in that
    // order appears in the exception.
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

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, and only after all
      // three lookups have succeeded.
      return new TutorialIntroductionItmeBinding((LinearLayout) rootView, introductionItemImage,
          introductionItemMsg, scrollView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
