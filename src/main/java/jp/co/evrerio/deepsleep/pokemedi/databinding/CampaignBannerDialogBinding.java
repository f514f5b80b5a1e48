/*
 * Binds the campaign banner dialog layout and exposes its banner and close image buttons, a
 * CardView, an inner RelativeLayout and the root RelativeLayout. The inflate overloads inflate
 * R.layout.campaign_banner_dialog and forward the root to bind. bind resolves four children by id
 * and throws on the first missing one. rectangleRoot and getRoot both return the root itself.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class CampaignBannerDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton bannerButton;

  @NonNull
  public final ImageButton bannerCloseButton;

  @NonNull
  public final CardView icon;

  @NonNull
  public final RelativeLayout rectangleInner;

  /**
   * Holds the root view, not a child; bind assigns it by casting rootView.
   */
  @NonNull
  public final RelativeLayout rectangleRoot;

  private CampaignBannerDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton bannerButton, @NonNull ImageButton bannerCloseButton,
      @NonNull CardView icon, @NonNull RelativeLayout rectangleInner,
      @NonNull RelativeLayout rectangleRoot) {
    this.rootView = rootView;
    this.bannerButton = bannerButton;
    this.bannerCloseButton = bannerCloseButton;
    this.icon = icon;
    this.rectangleInner = rectangleInner;
    this.rectangleRoot = rectangleRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CampaignBannerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CampaignBannerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is a separate addView call, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.campaign_banner_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CampaignBannerDialogBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in the order bannerButton, bannerCloseButton, icon, rectangleInner, and the
      // first null jumps to the throw below.
      id = R.id.bannerButton;
      ImageButton bannerButton = ViewBindings.findChildViewById(rootView, id);
      if (bannerButton == null) {
        break missingId;
      }

      id = R.id.bannerCloseButton;
      ImageButton bannerCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (bannerCloseButton == null) {
        break missingId;
      }

      id = R.id.icon;
      CardView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.rectangleInner;
      RelativeLayout rectangleInner = ViewBindings.findChildViewById(rootView, id);
      if (rectangleInner == null) {
        break missingId;
      }

      // The root is cast only after the four child lookups. A missing child is therefore reported
      // before a root of the wrong type would surface as a ClassCastException.
      RelativeLayout rectangleRoot = (RelativeLayout) rootView;

      return new CampaignBannerDialogBinding((RelativeLayout) rootView, bannerButton,
          bannerCloseButton, icon, rectangleInner, rectangleRoot);
    }
    // Converts the failing id to its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
