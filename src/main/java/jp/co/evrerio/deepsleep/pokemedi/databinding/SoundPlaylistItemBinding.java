/*
 * Binds sound_playlist_item, a RelativeLayout row with a FrameLayout, a playListNumber text, a
 * sortButton image, artist and title texts and a second lock icon image. Both inflate overloads
 * finish in bind, which looks up six children by id and treats the root itself as RelativeLayout1.
 * The first missing child ends the search with a NullPointerException that carries its resource
 * name. A successful bind guarantees every public field is set.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundPlaylistItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout FrameLayout1;

  /**
   * Same instance as rootView: bind assigns the cast root instead of finding a child, so no
   * R.id.RelativeLayout1 lookup happens.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final TextView playListNumber;

  @NonNull
  public final ImageView sortButton;

  @NonNull
  public final TextView soundItemArtist;

  @NonNull
  public final TextView soundItemTitle;

  @NonNull
  public final ImageView soundOriginalLockIcon2;

  private SoundPlaylistItemBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout FrameLayout1, @NonNull RelativeLayout RelativeLayout1,
      @NonNull TextView playListNumber, @NonNull ImageView sortButton,
      @NonNull TextView soundItemArtist, @NonNull TextView soundItemTitle,
      @NonNull ImageView soundOriginalLockIcon2) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.RelativeLayout1 = RelativeLayout1;
    this.playListNumber = playListNumber;
    this.sortButton = sortButton;
    this.soundItemArtist = soundItemArtist;
    this.soundItemTitle = soundItemTitle;
    this.soundOriginalLockIcon2 = soundOriginalLockIcon2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundPlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate passes parent for layout params but attaches manually, so the returned view stays
    // the row root that bind expects.
    View root = inflater.inflate(R.layout.sound_playlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundPlaylistItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.FrameLayout1;
      FrameLayout FrameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayout1 == null) {
        break missingId;
      }

      // The cast comes before the other lookups. A root that is not a RelativeLayout therefore
      // fails with ClassCastException as soon as FrameLayout1 is found. id still holds
      // R.id.FrameLayout1, though it is never read on that path.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.playListNumber;
      TextView playListNumber = ViewBindings.findChildViewById(rootView, id);
      if (playListNumber == null) {
        break missingId;
      }

      id = R.id.sortButton;
      ImageView sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.sound_item_artist;
      TextView soundItemArtist = ViewBindings.findChildViewById(rootView, id);
      if (soundItemArtist == null) {
        break missingId;
      }

      // Example: playListNumber, sortButton and artist are found, but title and lock icon are both
      // absent. id is R.id.sound_item_title at the break, so only that name appears in the
      // message.
      id = R.id.sound_item_title;
      TextView soundItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundItemTitle == null) {
        break missingId;
      }

      id = R.id.sound_original_lock_icon2;
      ImageView soundOriginalLockIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (soundOriginalLockIcon2 == null) {
        break missingId;
      }

      return new SoundPlaylistItemBinding((RelativeLayout) rootView, FrameLayout1, RelativeLayout1,
          playListNumber, sortButton, soundItemArtist, soundItemTitle, soundOriginalLockIcon2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
