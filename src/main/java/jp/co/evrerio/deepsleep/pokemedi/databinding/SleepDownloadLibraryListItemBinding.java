/*
 * Binds a list-item layout whose root is a LinearLayout with five required children: two image
 * views and three text views. inflate builds the tree and calls bind. bind treats the root itself
 * as the LinearLayout1 field, looks up the five children, throws on the first absent one, and
 * otherwise builds the binding.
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

public final class SleepDownloadLibraryListItemBinding implements ViewBinding {
  /**
   * The root returned by getRoot; the LinearLayout1 field holds this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  /**
   * Typed as ImageView, so the lookup's cast fails with ClassCastException if a Button or another
   * class sits under this id.
   */
  @NonNull
  public final ImageView downloadButton;

  @NonNull
  public final TextView downloadLibraryAlreadyDownload;

  @NonNull
  public final TextView downloadLibraryDescription;

  @NonNull
  public final TextView downloadLibraryTitle;

  @NonNull
  public final ImageView soundOriginalLockIcon;

  private SleepDownloadLibraryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull ImageView downloadButton,
      @NonNull TextView downloadLibraryAlreadyDownload,
      @NonNull TextView downloadLibraryDescription, @NonNull TextView downloadLibraryTitle,
      @NonNull ImageView soundOriginalLockIcon) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.downloadButton = downloadButton;
    this.downloadLibraryAlreadyDownload = downloadLibraryAlreadyDownload;
    this.downloadLibraryDescription = downloadLibraryDescription;
    this.downloadLibraryTitle = downloadLibraryTitle;
    this.soundOriginalLockIcon = soundOriginalLockIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepDownloadLibraryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller attaches getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepDownloadLibraryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, and attaching is done below on request. A true
    // attachToParent therefore needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.sleep_download_library_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepDownloadLibraryListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Taken by casting the root, not by lookup, so LinearLayout1 and rootView are the same
      // object. A root that is not a LinearLayout throws ClassCastException here, before any
      // lookup.
      LinearLayout LinearLayout1 = (LinearLayout) rootView;

      // From here each lookup sets id first, so a break reaches the throw with the name of the
      // view that was missing.
      id = R.id.download_button;
      ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.download_library_already_download;
      TextView downloadLibraryAlreadyDownload = ViewBindings.findChildViewById(rootView, id);
      if (downloadLibraryAlreadyDownload == null) {
        break missingId;
      }

      id = R.id.download_library_description;
      TextView downloadLibraryDescription = ViewBindings.findChildViewById(rootView, id);
      if (downloadLibraryDescription == null) {
        break missingId;
      }

      id = R.id.download_library_title;
      TextView downloadLibraryTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadLibraryTitle == null) {
        break missingId;
      }

      id = R.id.sound_original_lock_icon;
      ImageView soundOriginalLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (soundOriginalLockIcon == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so both fields receive the same
      // instance.
      return new SleepDownloadLibraryListItemBinding((LinearLayout) rootView, LinearLayout1,
          downloadButton, downloadLibraryAlreadyDownload, downloadLibraryDescription,
          downloadLibraryTitle, soundOriginalLockIcon);
    }
    // For example, a missing lock icon leaves id at R.id.sound_original_lock_icon after four
    // successful lookups, and the message ends with id/sound_original_lock_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
