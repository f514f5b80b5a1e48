/*
 * Inflates or wraps the download_library layout and exposes its title text, list and image as
 * typed, non-null fields under a LinearLayout root. Both inflate methods end in bind, which looks
 * the three children up by id. It either builds the binding or throws an exception naming the
 * first view not found, so a returned binding never holds a missing child.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class DownloadLibraryBinding implements ViewBinding {
  /**
   * The view passed to bind, handed out through getRoot; bind casts it to LinearLayout, so a root
   * of another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView downloadLibraryTitle;

  @NonNull
  public final ListView downloadList;

  @NonNull
  public final ImageView imageView1;

  private DownloadLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView downloadLibraryTitle, @NonNull ListView downloadList,
      @NonNull ImageView imageView1) {
    this.rootView = rootView;
    this.downloadLibraryTitle = downloadLibraryTitle;
    this.downloadList = downloadList;
    this.imageView1 = imageView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so parent only supplies layout parameters, then adds the view
   * itself when attachToParent is true; that case needs a non-null parent.
   */
  @NonNull
  public static DownloadLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadLibraryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    // Lookups run in field order (title, list, image); if both the list and the image were absent,
    // the error names download_list, because the block exits at the first failure.
    missingId: {
      id = R.id.download_library_title;
      TextView downloadLibraryTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadLibraryTitle == null) {
        break missingId;
      }

      id = R.id.download_list;
      ListView downloadList = ViewBindings.findChildViewById(rootView, id);
      if (downloadList == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      return new DownloadLibraryBinding((LinearLayout) rootView, downloadLibraryTitle, downloadList,
          imageView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
