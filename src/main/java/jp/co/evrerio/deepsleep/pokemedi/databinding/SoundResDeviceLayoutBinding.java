/*
 * Gives typed access to the sound_res_device_layout view tree: a root LinearLayout, a FrameLayout,
 * three Buttons and a nested LinearLayout. The inflate overloads create the tree and pass its root
 * to bind. bind resolves each required descendant once and stores it in an immutable instance, or
 * throws if the layout lacks one of them.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundResDeviceLayoutBinding implements ViewBinding {
  /**
   * Root of the tree that bind received; getRoot returns it so callers can attach the whole
   * layout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout soundResDeviceGroupTab;

  @NonNull
  public final Button soundUserAlbum;

  @NonNull
  public final Button soundUserArtist;

  @NonNull
  public final LinearLayout soundUserButtonLayout;

  @NonNull
  public final Button soundUserTitle;

  private SoundResDeviceLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout soundResDeviceGroupTab, @NonNull Button soundUserAlbum,
      @NonNull Button soundUserArtist, @NonNull LinearLayout soundUserButtonLayout,
      @NonNull Button soundUserTitle) {
    this.rootView = rootView;
    this.soundResDeviceGroupTab = soundResDeviceGroupTab;
    this.soundUserAlbum = soundUserAlbum;
    this.soundUserArtist = soundUserArtist;
    this.soundUserButtonLayout = soundUserButtonLayout;
    this.soundUserTitle = soundUserTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundResDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets default layout params and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundResDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params at this point; addView below does the
    // attaching, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sound_res_device_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundResDeviceLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The first failed lookup breaks out of this block. id still holds the ID that was being
    // searched for.
    missingId: {
      // The group tab is checked first, so a tree missing several of these views reports the group
      // tab before the user buttons.
      id = R.id.sound_res_device_group_tab;
      FrameLayout soundResDeviceGroupTab = ViewBindings.findChildViewById(rootView, id);
      if (soundResDeviceGroupTab == null) {
        break missingId;
      }

      id = R.id.sound_user_album;
      Button soundUserAlbum = ViewBindings.findChildViewById(rootView, id);
      if (soundUserAlbum == null) {
        break missingId;
      }

      id = R.id.sound_user_artist;
      Button soundUserArtist = ViewBindings.findChildViewById(rootView, id);
      if (soundUserArtist == null) {
        break missingId;
      }

      id = R.id.sound_user_button_layout;
      LinearLayout soundUserButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundUserButtonLayout == null) {
        break missingId;
      }

      id = R.id.sound_user_title;
      Button soundUserTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundUserTitle == null) {
        break missingId;
      }

      // The cast of rootView runs only after every lookup has succeeded; a root of another type
      // fails here with ClassCastException.
      return new SoundResDeviceLayoutBinding((LinearLayout) rootView, soundResDeviceGroupTab,
          soundUserAlbum, soundUserArtist, soundUserButtonLayout, soundUserTitle);
    }
    // Turns the numeric ID into its resource name so the message is readable. For example, a tree
    // without sound_user_artist yields a message ending in that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
