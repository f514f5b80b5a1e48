/*
 * Gives typed access to the views of the tweet_layout resource under a FrameLayout root. inflate
 * turns the layout into views and passes the root to bind. bind fetches nine required views by ID,
 * stops at the first absent one with an exception naming it, and otherwise returns a binding of
 * final references. Nothing is read from or written to the views here; callers use the fields.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class TweetLayoutBinding implements ViewBinding {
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
  public final ImageView twitterIcon;

  @NonNull
  public final TextView twitterScreenName;

  @NonNull
  public final TextView twitterUserName;

  /**
   * Typed only as View, so any view class under this ID satisfies the lookup without risk of
   * ClassCastException.
   */
  @NonNull
  public final View view1111;

  /**
   * Private; bind calls it only after all nine lookups returned non-null views.
   */
  private TweetLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageButton image,
      @NonNull FrameLayout imageScaleUpLayout, @NonNull EditText message,
      @NonNull Button postButton, @NonNull ScrollView scrollView1, @NonNull ImageView twitterIcon,
      @NonNull TextView twitterScreenName, @NonNull TextView twitterUserName, @NonNull View view1111) {
    this.rootView = rootView;
    this.image = image;
    this.imageScaleUpLayout = imageScaleUpLayout;
    this.message = message;
    this.postButton = postButton;
    this.scrollView1 = scrollView1;
    this.twitterIcon = twitterIcon;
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
  public static TweetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TweetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout's root, which bind needs.
    // When attachToParent is true, addView does the attaching and parent must not be null.
    View root = inflater.inflate(R.layout.tweet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TweetLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookups follow this fixed order and stop at the first null. A tree missing both message and
    // twitterIcon therefore reports message.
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
      // The declared types must match the layout; a view of another class under this ID throws
      // ClassCastException here rather than a missing-view error.
      EditText message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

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

      id = R.id.twitterIcon;
      ImageView twitterIcon = ViewBindings.findChildViewById(rootView, id);
      if (twitterIcon == null) {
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

      id = R.id.view1111;
      View view1111 = ViewBindings.findChildViewById(rootView, id);
      if (view1111 == null) {
        break missingId;
      }

      // The root cast comes last, so a tree with all nine views but a non-FrameLayout root fails
      // here with ClassCastException.
      return new TweetLayoutBinding((FrameLayout) rootView, image, imageScaleUpLayout, message,
          postButton, scrollView1, twitterIcon, twitterScreenName, twitterUserName, view1111);
    }
    // Only reached via a break; the numeric id becomes its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
