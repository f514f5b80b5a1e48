/*
 * Binds the rectangle_banner_dialog layout, whose RelativeLayout root holds a bannerCloseButton
 * and a rectangleInner container. Instances are built only by bind, which is reached directly or
 * through the inflate overloads. The root is exposed twice, as getRoot() and as rectangleRoot, and
 * both refer to the same object.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class RectangleBannerDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton bannerCloseButton;

  @NonNull
  public final RelativeLayout rectangleInner;

  @NonNull
  public final RelativeLayout rectangleRoot;

  private RectangleBannerDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton bannerCloseButton, @NonNull RelativeLayout rectangleInner,
      @NonNull RelativeLayout rectangleRoot) {
    this.rootView = rootView;
    this.bannerCloseButton = bannerCloseButton;
    this.rectangleInner = rectangleInner;
    this.rectangleRoot = rectangleRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RectangleBannerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RectangleBannerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.rectangle_banner_dialog, parent, false);
    // Because the view is attached after inflation, the binding's root is the new layout and not
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RectangleBannerDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bannerCloseButton;
      ImageButton bannerCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (bannerCloseButton == null) {
        break missingId;
      }

      // Only two children are searched, so a failure can only name bannerCloseButton or
      // rectangleInner.
      id = R.id.rectangleInner;
      RelativeLayout rectangleInner = ViewBindings.findChildViewById(rootView, id);
      if (rectangleInner == null) {
        break missingId;
      }

      // rectangleRoot is taken from the root itself rather than searched for, so it can never be
      // missing, and id keeps the value from the last lookup. A root that is not a RelativeLayout
      // throws ClassCastException here.
      RelativeLayout rectangleRoot = (RelativeLayout) rootView;

      // The first argument and rectangleRoot are the same cast of rootView.
      return new RectangleBannerDialogBinding((RelativeLayout) rootView, bannerCloseButton,
          rectangleInner, rectangleRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
