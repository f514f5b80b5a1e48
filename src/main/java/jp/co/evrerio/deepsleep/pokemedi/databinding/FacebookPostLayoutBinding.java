/*
 * Binds the facebook_post_layout layout: a FrameLayout root with an image button, a FrameLayout
 * for an enlarged image, a message EditText, a post button, a ScrollView, two name text views and
 * a plain view. inflate passes the inflated view to bind, which looks up all eight children in
 * field order and returns the binding only when every one is present; otherwise it throws, naming
 * the first absent id. Callers reach the views through the public final fields, and the binding
 * holds no other state.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FacebookPostLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton image;

  @NonNull
  public final FrameLayout imageScaleUpLayout;

  @NonNull
  public final EditText message;

  @NonNull
  public final Button postButton;

  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TextView twitterScreenName;

  @NonNull
  public final TextView twitterUserName;

  /**
   * Typed as plain View, so any view class with id view1111 passes the lookup, and only View
   * methods are available without a cast.
   */
  @NonNull
  public final View view1111;

  private FacebookPostLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageButton image,
      @NonNull FrameLayout imageScaleUpLayout, @NonNull EditText message,
      @NonNull Button postButton, @NonNull ScrollView scrollView1,
      @NonNull TextView twitterScreenName, @NonNull TextView twitterUserName,
      @NonNull View view1111) {
    this.rootView = rootView;
    this.image = image;
    this.imageScaleUpLayout = imageScaleUpLayout;
    this.message = message;
    this.postButton = postButton;
    this.scrollView1 = scrollView1;
    this.twitterScreenName = twitterScreenName;
    this.twitterUserName = twitterUserName;
    this.view1111 = view1111;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FacebookPostLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attachToRoot false, so it lends layout parameters only;
   * addView then attaches when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static FacebookPostLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.facebook_post_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacebookPostLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    missingId: {
      id = R.id.image;
      ImageButton image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageScaleUpLayout;
      FrameLayout imageScaleUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageScaleUpLayout == null) {
        break missingId;
      }

      id = R.id.message;
      EditText message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The layout id post_button maps to the field postButton; the error message shows the id
      // name, not the field name, ending in "id/post_button".
      id = R.id.post_button;
      Button postButton = ViewBindings.findChildViewById(rootView, id);
      if (postButton == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      id = R.id.twitterScreenName;
      TextView twitterScreenName = ViewBindings.findChildViewById(rootView, id);
      if (twitterScreenName == null) {
        break missingId;
      }

      id = R.id.twitterUserName;
      TextView twitterUserName = ViewBindings.findChildViewById(rootView, id);
      if (twitterUserName == null) {
        break missingId;
      }

      // The last check: with every earlier view present but view1111 absent, id still holds
      // R.id.view1111 when the block exits, so the message ends in "id/view1111".
      id = R.id.view1111;
      View view1111 = ViewBindings.findChildViewById(rootView, id);
      if (view1111 == null) {
        break missingId;
      }

      return new FacebookPostLayoutBinding((FrameLayout) rootView, image, imageScaleUpLayout,
          message, postButton, scrollView1, twitterScreenName, twitterUserName, view1111);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
