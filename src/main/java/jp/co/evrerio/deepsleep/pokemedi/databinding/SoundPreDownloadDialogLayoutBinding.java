/*
 * Binds sound_pre_download_dialog_layout: a LinearLayout with four buttons, a shareLayout
 * container, a shareMessage text and textView9. inflate creates the tree and passes it to bind.
 * bind fetches the seven children by id in the order the fields are declared and constructs the
 * binding only when all are present. The first absent id becomes part of a NullPointerException
 * message. The root is not looked up; it is taken as a LinearLayout by a cast in the final
 * constructor call.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundPreDownloadDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button facebookButton;

  @NonNull
  public final Button moviePlayButton;

  @NonNull
  public final Button purchesButton;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final TextView shareMessage;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final Button twitterButton;

  private SoundPreDownloadDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button facebookButton, @NonNull Button moviePlayButton,
      @NonNull Button purchesButton, @NonNull LinearLayout shareLayout,
      @NonNull TextView shareMessage, @NonNull TextView textView9, @NonNull Button twitterButton) {
    this.rootView = rootView;
    this.facebookButton = facebookButton;
    this.moviePlayButton = moviePlayButton;
    this.purchesButton = purchesButton;
    this.shareLayout = shareLayout;
    this.shareMessage = shareMessage;
    this.textView9 = textView9;
    this.twitterButton = twitterButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundPreDownloadDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_* attributes are not turned into layout params, and
    // the result is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundPreDownloadDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null. The view is added after inflation so
    // that bind sees the dialog layout root and not its container.
    View root = inflater.inflate(R.layout.sound_pre_download_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundPreDownloadDialogLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.facebookButton;
      Button facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = R.id.moviePlayButton;
      Button moviePlayButton = ViewBindings.findChildViewById(rootView, id);
      if (moviePlayButton == null) {
        break missingId;
      }

      id = R.id.purchesButton;
      Button purchesButton = ViewBindings.findChildViewById(rootView, id);
      if (purchesButton == null) {
        break missingId;
      }

      id = R.id.shareLayout;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.shareMessage;
      TextView shareMessage = ViewBindings.findChildViewById(rootView, id);
      if (shareMessage == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // Checked last: if both shareMessage and this button are absent, the break at shareMessage
      // comes first and its name is the one reported.
      id = R.id.twitterButton;
      Button twitterButton = ViewBindings.findChildViewById(rootView, id);
      if (twitterButton == null) {
        break missingId;
      }

      return new SoundPreDownloadDialogLayoutBinding((LinearLayout) rootView, facebookButton,
          moviePlayButton, purchesButton, shareLayout, shareMessage, textView9, twitterButton);
    }
    // getResourceName turns the numeric id into package:type/entry form, so the message shows the
    // layout's id name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
