/*
 * Binds the share_app_list layout, a RelativeLayout with an image and a name text. It is typically
 * inflated once per list row. inflate creates the tree and bind looks up both children by ID. It
 * wraps them in an immutable holder, or throws a NullPointerException naming the first missing ID.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ShareAppListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appShareImg;

  @NonNull
  public final TextView appShareName;

  private ShareAppListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appShareImg,
      @NonNull TextView appShareName) {
    this.rootView = rootView;
    this.appShareImg = appShareImg;
    this.appShareName = appShareName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareAppListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareAppListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still shapes the layout
    // parameters; attaching happens only in the branch below.
    View root = inflater.inflate(R.layout.share_app_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareAppListBinding bind(@NonNull View rootView) {
    int id;
    // id records the lookup in progress, so breaking out tells the code below which ID to report:
    // app_share_img is checked before app_share_name.
    missingId: {
      id = R.id.app_share_img;
      ImageView appShareImg = ViewBindings.findChildViewById(rootView, id);
      if (appShareImg == null) {
        break missingId;
      }

      id = R.id.app_share_name;
      TextView appShareName = ViewBindings.findChildViewById(rootView, id);
      if (appShareName == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs after both lookups succeed, and throws ClassCastException
      // for any other root type.
      return new ShareAppListBinding((RelativeLayout) rootView, appShareImg, appShareName);
    }
    // The numeric ID is resolved to its full resource name so the message reads as
    // package:id/entry rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
