/*
 * Binds the introduction_itme layout: inflate creates the tree and optionally adds it to a parent,
 * then bind finds the image, message, button and scroll view by id. The object is built only when
 * all of them exist under the LinearLayout root; otherwise the first missing id is reported in a
 * NullPointerException.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * The private constructor means instances come only from bind; all references are final.
 */
public final class IntroductionItmeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView introductionItemImage;

  @NonNull
  public final TextView introductionItemMsg;

  @NonNull
  public final Button quickStartButton;

  /**
   * Looked up last in bind, so a missing scrollView1 is reported only if the three earlier ids
   * were all found.
   */
  @NonNull
  public final ScrollView scrollView1;

  private IntroductionItmeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView introductionItemImage, @NonNull TextView introductionItemMsg,
      @NonNull Button quickStartButton, @NonNull ScrollView scrollView1) {
    this.rootView = rootView;
    this.introductionItemImage = introductionItemImage;
    this.introductionItemMsg = introductionItemMsg;
    this.quickStartButton = quickStartButton;
    this.scrollView1 = scrollView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroductionItmeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroductionItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent only for its LayoutParams; attaching happens in the next
    // step, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.introduction_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroductionItmeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break exits to the throw below; id keeps the failing id so the message names it.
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

      id = R.id.quickStartButton;
      Button quickStartButton = ViewBindings.findChildViewById(rootView, id);
      if (quickStartButton == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout, or ClassCastException is thrown
      // after all lookups passed.
      return new IntroductionItmeBinding((LinearLayout) rootView, introductionItemImage,
          introductionItemMsg, quickStartButton, scrollView1);
    }
    // getResourceName gives the full resource name, e.g. the package followed by
    // ":id/quickStartButton" when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
