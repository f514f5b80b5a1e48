/*
 * Binds the select_download_library_list_item layout, whose LinearLayout root holds text views,
 * image views, a radio button and a NativeAdView from the Google Mobile Ads library. inflate
 * creates the tree and passes its root to bind. bind exposes the root itself as LinearLayout1,
 * then looks up fifteen more views by id in a fixed order. It passes those sixteen fields and the
 * root to the private constructor. The first missing id stops binding with an exception naming it,
 * so no field of a returned instance is null.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.NativeAdView;

import jp.co.evrerio.deepsleep.pokemedi.R;

@SuppressWarnings("unused")
public final class SelectDownloadLibraryListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to LinearLayout, so the layout's root must be
   * one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root again under a second name; bind fills it from the cast root instead of a lookup, so
   * this field and getRoot return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout LinearLayout1;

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
   * Typed ImageView, so the element with id download_button must be an ImageView or a subclass;
   * assigning the lookup result to this type fails with ClassCastException otherwise.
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
  public final FrameLayout fiveAdLayout;

  /**
   * The ad-related views are looked up from rootView like every other field, not through this
   * container.
   */
  @NonNull
  public final NativeAdView nativeView;

  @NonNull
  public final RadioButton radiobutton;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final LinearLayout soundItem;

  @NonNull
  public final ImageView soundOriginalLockIcon;

  /**
   * Private, so instances come only from bind after every lookup has returned a view; all
   * seventeen arguments are stored as given.
   */
  private SelectDownloadLibraryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull Button adCallToAction,
      @NonNull TextView adNativeAd, @NonNull ImageView adNativeImage, @NonNull TextView adNativeText,
      @NonNull TextView adNativeTitle, @NonNull ImageView downloadButton,
      @NonNull TextView downloadLibraryAlreadyDownload,
      @NonNull TextView downloadLibraryDescription, @NonNull TextView downloadLibraryTitle,
      @NonNull FrameLayout fiveAdLayout, @NonNull NativeAdView nativeView,
      @NonNull RadioButton radiobutton, @NonNull RelativeLayout relativeLayout,
      @NonNull LinearLayout soundItem, @NonNull ImageView soundOriginalLockIcon) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.adCallToAction = adCallToAction;
    this.adNativeAd = adNativeAd;
    this.adNativeImage = adNativeImage;
    this.adNativeText = adNativeText;
    this.adNativeTitle = adNativeTitle;
    this.downloadButton = downloadButton;
    this.downloadLibraryAlreadyDownload = downloadLibraryAlreadyDownload;
    this.downloadLibraryDescription = downloadLibraryDescription;
    this.downloadLibraryTitle = downloadLibraryTitle;
    this.fiveAdLayout = fiveAdLayout;
    this.nativeView = nativeView;
    this.radiobutton = radiobutton;
    this.relativeLayout = relativeLayout;
    this.soundItem = soundItem;
    this.soundOriginalLockIcon = soundOriginalLockIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectDownloadLibraryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the item root detached and without layout params derived
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectDownloadLibraryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; a true attachToParent adds root through
    // addView, which then needs parent to be non-null.
    View root = inflater.inflate(R.layout.select_download_library_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectDownloadLibraryListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Uses the root directly, so no id is recorded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      LinearLayout LinearLayout1 = (LinearLayout) rootView;

      // Ids mix snake_case and camelCase layout names; each field name is the camelCase form of
      // its id, such as ad_call_to_action giving adCallToAction.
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

      id = R.id.fiveAdLayout;
      FrameLayout fiveAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (fiveAdLayout == null) {
        break missingId;
      }

      // The element with this id must be a NativeAdView or a subclass; any other class fails with
      // ClassCastException at this assignment rather than with the missing-view exception.
      id = R.id.nativeView;
      NativeAdView nativeView = ViewBindings.findChildViewById(rootView, id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.radiobutton;
      RadioButton radiobutton = ViewBindings.findChildViewById(rootView, id);
      if (radiobutton == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.soundItem;
      LinearLayout soundItem = ViewBindings.findChildViewById(rootView, id);
      if (soundItem == null) {
        break missingId;
      }

      id = R.id.sound_original_lock_icon;
      ImageView soundOriginalLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (soundOriginalLockIcon == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed, so every constructor argument is non-null.
      return new SelectDownloadLibraryListItemBinding((LinearLayout) rootView, LinearLayout1,
          adCallToAction, adNativeAd, adNativeImage, adNativeText, adNativeTitle, downloadButton,
          downloadLibraryAlreadyDownload, downloadLibraryDescription, downloadLibraryTitle,
          fiveAdLayout, nativeView, radiobutton, relativeLayout, soundItem, soundOriginalLockIcon);
    }
    // Example: if only fiveAdLayout is absent, nine lookups succeed, the tenth breaks with id set
    // to R.id.fiveAdLayout, and the exception message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
