/*
 * Binds one row of the download_library_list_item layout: a LinearLayout root plus two buttons,
 * three text views and a delete image, all reachable as public final fields. inflate creates the
 * row and passes it to bind, which checks the six children in a fixed order and throws on the
 * first one not found. The LinearLayout1 field is the root view itself rather than a looked-up
 * child, so it and getRoot return the same object.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class DownloadLibraryListItemBinding implements ViewBinding {
  /**
   * The same object as LinearLayout1, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final TextView downloadLibraryAlreadyDownload;

  @NonNull
  public final ImageView downloadLibraryDelete;

  @NonNull
  public final TextView downloadLibraryDescription;

  @NonNull
  public final TextView downloadLibraryTitle;

  @NonNull
  public final Button downloadTry;

  private DownloadLibraryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull Button downloadButton,
      @NonNull TextView downloadLibraryAlreadyDownload, @NonNull ImageView downloadLibraryDelete,
      @NonNull TextView downloadLibraryDescription, @NonNull TextView downloadLibraryTitle,
      @NonNull Button downloadTry) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.downloadButton = downloadButton;
    this.downloadLibraryAlreadyDownload = downloadLibraryAlreadyDownload;
    this.downloadLibraryDelete = downloadLibraryDelete;
    this.downloadLibraryDescription = downloadLibraryDescription;
    this.downloadLibraryTitle = downloadLibraryTitle;
    this.downloadTry = downloadTry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadLibraryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater and calling addView afterwards sends both paths through bind
   * with the same root; attachToParent true with a null parent fails at addView, before bind runs.
   */
  @NonNull
  public static DownloadLibraryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_library_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadLibraryListItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    missingId: {
      // No lookup and no id assignment happen here: the root itself serves as LinearLayout1, so
      // this step can fail only through the cast, with ClassCastException rather than the
      // missing-view error.
      LinearLayout LinearLayout1 = (LinearLayout) rootView;

      // The order of lookups decides which view the error names: with both download_button and
      // download_try absent, the block breaks at this first check, and the message carries
      // download_button's resource name.
      id = R.id.download_button;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.download_library_already_download;
      TextView downloadLibraryAlreadyDownload = ViewBindings.findChildViewById(rootView, id);
      if (downloadLibraryAlreadyDownload == null) {
        break missingId;
      }

      id = R.id.download_library_delete;
      ImageView downloadLibraryDelete = ViewBindings.findChildViewById(rootView, id);
      if (downloadLibraryDelete == null) {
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

      id = R.id.download_try;
      Button downloadTry = ViewBindings.findChildViewById(rootView, id);
      if (downloadTry == null) {
        break missingId;
      }

      return new DownloadLibraryListItemBinding((LinearLayout) rootView, LinearLayout1,
          downloadButton, downloadLibraryAlreadyDownload, downloadLibraryDelete,
          downloadLibraryDescription, downloadLibraryTitle, downloadTry);
    }
    // Reached only through a break, so id holds the failing lookup's id; a missing download_try
    // gives a message ending in "id/download_try" after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
