/*
 * Binds the sound_album_item layout, a LinearLayout root with an ImageView and two TextViews, into
 * typed fields. inflate builds the tree and passes the root to bind. bind takes the root itself as
 * LinearLayout1, then looks up the three children by id and throws, naming the first missing one.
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

public final class SoundAlbumItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind passes the cast root for both, so getRoot and this field return
   * one view.
   */
  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final ImageView soundAlbumItemArt;

  @NonNull
  public final TextView soundAlbumItemNumber;

  @NonNull
  public final TextView soundAlbumItemTitle;

  private SoundAlbumItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull ImageView soundAlbumItemArt,
      @NonNull TextView soundAlbumItemNumber, @NonNull TextView soundAlbumItemTitle) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.soundAlbumItemArt = soundAlbumItemArt;
    this.soundAlbumItemNumber = soundAlbumItemNumber;
    this.soundAlbumItemTitle = soundAlbumItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundAlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sound_album_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundAlbumItemBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id that was looked up last.
    int id;
    missingId: {
      // No id lookup for the root; this cast runs before any search, so a root that is not a
      // LinearLayout throws ClassCastException before a missing child could be reported.
      LinearLayout linearLayout1 = (LinearLayout) rootView;

      // With the art view absent, id stays R.id.sound_album_item_art, the number and title lookups
      // are skipped, and the message names the art id.
      id = R.id.sound_album_item_art;
      ImageView soundAlbumItemArt = ViewBindings.findChildViewById(rootView, id);
      if (soundAlbumItemArt == null) {
        break missingId;
      }

      id = R.id.sound_album_item_number;
      TextView soundAlbumItemNumber = ViewBindings.findChildViewById(rootView, id);
      if (soundAlbumItemNumber == null) {
        break missingId;
      }

      id = R.id.sound_album_item_title;
      TextView soundAlbumItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundAlbumItemTitle == null) {
        break missingId;
      }

      // rootView is cast a second time here; both casts yield the same reference.
      return new SoundAlbumItemBinding((LinearLayout) rootView, linearLayout1, soundAlbumItemArt,
          soundAlbumItemNumber, soundAlbumItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
