/*
 * Wraps the inflated sound_download_layout tree in an object whose fields hold its header title,
 * its list container and its root LinearLayout. Callers either inflate the layout through one of
 * the two inflate overloads or pass an existing tree to bind. Both paths end in bind, which looks
 * up each child by id and throws with the resource name of the first one it cannot find. Instances
 * are only made through bind, so every field is non-null once a binding exists.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundDownloadLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView soundDownloadHeaderTitle;

  @NonNull
  public final FrameLayout soundDownloadListLayout;

  /**
   * Same object as rootView: bind casts the root instead of searching for a child with this id.
   */
  @NonNull
  public final LinearLayout soundResLayoutRoot;

  private SoundDownloadLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView soundDownloadHeaderTitle, @NonNull FrameLayout soundDownloadListLayout,
      @NonNull LinearLayout soundResLayoutRoot) {
    this.rootView = rootView;
    this.soundDownloadHeaderTitle = soundDownloadHeaderTitle;
    this.soundDownloadListLayout = soundDownloadListLayout;
    this.soundResLayoutRoot = soundResLayoutRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundDownloadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundDownloadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while still returning the inflated root. Attaching inside the inflater would return the
    // parent instead, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.sound_download_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundDownloadLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.sound_download_header_title;
      TextView soundDownloadHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundDownloadHeaderTitle == null) {
        break missingId;
      }

      id = R.id.sound_download_list_layout;
      FrameLayout soundDownloadListLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundDownloadListLayout == null) {
        break missingId;
      }

      LinearLayout soundResLayoutRoot = (LinearLayout) rootView;

      return new SoundDownloadLayoutBinding((LinearLayout) rootView, soundDownloadHeaderTitle,
          soundDownloadListLayout, soundResLayoutRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
