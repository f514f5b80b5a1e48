/*
 * Binds sound_list_native_ad_item_layout, whose root is a NativeAdView from the Google Mobile Ads
 * library. It exposes the call-to-action button, three text views, an image view and a
 * RelativeLayout. inflate builds the tree and passes it to bind, which resolves each child by id.
 * bind returns a binding only when all six lookups succeed; otherwise it throws a
 * NullPointerException that names the first missing id. Callers reach the ad container through
 * getRoot or nativeView, which are the same object.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.NativeAdView;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundListNativeAdItemLayoutBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final Button adCallToAction;

  @NonNull
  public final TextView adNativeAd;

  @NonNull
  public final ImageView adNativeImage;

  @NonNull
  public final TextView adNativeText;

  @NonNull
  public final TextView adNativeTitle;

  /**
   * Not looked up by id: bind assigns the root cast to NativeAdView, so this field and getRoot
   * return the same instance.
   */
  @NonNull
  public final NativeAdView nativeView;

  @NonNull
  public final RelativeLayout relativeLayout;

  private SoundListNativeAdItemLayoutBinding(@NonNull NativeAdView rootView,
      @NonNull Button adCallToAction, @NonNull TextView adNativeAd,
      @NonNull ImageView adNativeImage, @NonNull TextView adNativeText,
      @NonNull TextView adNativeTitle, @NonNull NativeAdView nativeView,
      @NonNull RelativeLayout relativeLayout) {
    this.rootView = rootView;
    this.adCallToAction = adCallToAction;
    this.adNativeAd = adNativeAd;
    this.adNativeImage = adNativeImage;
    this.adNativeText = adNativeText;
    this.adNativeTitle = adNativeTitle;
    this.nativeView = nativeView;
    this.relativeLayout = relativeLayout;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundListNativeAdItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundListNativeAdItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params here. Adding to parent happens afterwards,
    // so bind always receives the ad view itself rather than its container.
    View root = inflater.inflate(R.layout.sound_list_native_ad_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundListNativeAdItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ad_call_to_action;
      Button adCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (adCallToAction == null) {
        break missingId;
      }

      id = R.id.adNativeAd;
      TextView adNativeAd = ViewBindings.findChildViewById(rootView, id);
      if (adNativeAd == null) {
        break missingId;
      }

      id = R.id.adNativeImage;
      ImageView adNativeImage = ViewBindings.findChildViewById(rootView, id);
      if (adNativeImage == null) {
        break missingId;
      }

      id = R.id.adNativeText;
      TextView adNativeText = ViewBindings.findChildViewById(rootView, id);
      if (adNativeText == null) {
        break missingId;
      }

      id = R.id.adNativeTitle;
      TextView adNativeTitle = ViewBindings.findChildViewById(rootView, id);
      if (adNativeTitle == null) {
        break missingId;
      }

      // This cast sits between lookups and changes no id. A root that is not a NativeAdView throws
      // ClassCastException only when the first five children were found; a missing child before it
      // is reported first.
      NativeAdView nativeView = (NativeAdView) rootView;

      // Checked after the root cast: if only relativeLayout is absent, the exception message names
      // the relativeLayout id.
      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      return new SoundListNativeAdItemLayoutBinding((NativeAdView) rootView, adCallToAction,
          adNativeAd, adNativeImage, adNativeText, adNativeTitle, nativeView, relativeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
