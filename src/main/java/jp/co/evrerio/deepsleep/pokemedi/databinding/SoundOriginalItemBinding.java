/*
 * Binds sound_original_item, a LinearLayout row with an add button image, artist and title texts
 * and a lock icon image. Both inflate overloads end in bind, which finds the four children by id
 * in field order. It constructs the binding only when none is missing. The first absent child
 * stops the search, and its resource name goes into a NullPointerException. Unlike the sound_item
 * row there is no radio button, though the add button, artist and title ids are the same ones that
 * layout uses.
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

public final class SoundOriginalItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final TextView soundItemArtist;

  @NonNull
  public final TextView soundItemTitle;

  @NonNull
  public final ImageView soundOriginalLockIcon;

  private SoundOriginalItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView addButton,
      @NonNull TextView soundItemArtist, @NonNull TextView soundItemTitle,
      @NonNull ImageView soundOriginalLockIcon) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.soundItemArtist = soundItemArtist;
    this.soundItemTitle = soundItemTitle;
    this.soundOriginalLockIcon = soundOriginalLockIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundOriginalItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundOriginalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires parent to be non-null. With false, parent may be null and only
    // affects how the root's layout params are resolved.
    View root = inflater.inflate(R.layout.sound_original_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundOriginalItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.addButton;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.sound_item_artist;
      TextView soundItemArtist = ViewBindings.findChildViewById(rootView, id);
      if (soundItemArtist == null) {
        break missingId;
      }

      id = R.id.sound_item_title;
      TextView soundItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundItemTitle == null) {
        break missingId;
      }

      // Last check, so a missing lock icon is reported only when the add button, artist and title
      // were all found.
      id = R.id.sound_original_lock_icon;
      ImageView soundOriginalLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (soundOriginalLockIcon == null) {
        break missingId;
      }

      return new SoundOriginalItemBinding((LinearLayout) rootView, addButton, soundItemArtist,
          soundItemTitle, soundOriginalLockIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
