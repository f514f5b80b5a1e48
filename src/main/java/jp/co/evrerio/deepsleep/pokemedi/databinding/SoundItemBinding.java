/*
 * Binds the sound_item layout: one LinearLayout row holding an add button image, a radio button
 * inside its own FrameLayout, and artist and title texts. inflate builds the tree and hands it to
 * bind. bind resolves the five children by id in a fixed order and returns a binding only when all
 * of them are present. Otherwise it throws a NullPointerException naming the first missing id.
 * bind can also be called directly on a view that was inflated elsewhere.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final RadioButton radiobutton;

  @NonNull
  public final TextView soundItemArtist;

  @NonNull
  public final TextView soundItemTitle;

  @NonNull
  public final FrameLayout soundItmeRadiobuttonLayout;

  private SoundItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView addButton,
      @NonNull RadioButton radiobutton, @NonNull TextView soundItemArtist,
      @NonNull TextView soundItemTitle, @NonNull FrameLayout soundItmeRadiobuttonLayout) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.radiobutton = radiobutton;
    this.soundItemArtist = soundItemArtist;
    this.soundItemTitle = soundItemTitle;
    this.soundItmeRadiobuttonLayout = soundItmeRadiobuttonLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sound_item, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in this order and stop at the first gap. If addButton and radiobutton
      // exist but sound_item_artist does not, id still holds R.id.sound_item_artist at the break.
      // The message names that resource even if the title is missing too.
      id = R.id.addButton;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.radiobutton;
      RadioButton radiobutton = ViewBindings.findChildViewById(rootView, id);
      if (radiobutton == null) {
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

      id = R.id.sound_itme_radiobutton_layout;
      FrameLayout soundItmeRadiobuttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundItmeRadiobuttonLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException after all lookups succeed.
      return new SoundItemBinding((LinearLayout) rootView, addButton, radiobutton, soundItemArtist,
          soundItemTitle, soundItmeRadiobuttonLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
