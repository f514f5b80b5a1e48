/*
 * Binds the sound_res_layout view tree. Its root is a FrameLayout, and sixteen descendants are
 * held in final fields: buttons, image buttons, images, text labels and nested layouts. The two
 * inflate overloads create the tree from the layout resource and delegate to bind. bind finds each
 * descendant by ID in a fixed order and stops at the first one that is absent. The class holds no
 * other state, so a binding stays tied to the one view tree it was built from.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundResLayoutBinding implements ViewBinding {
  /**
   * Outermost view of the tree, returned by getRoot; it is a different view from the
   * soundResLayoutRoot field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout adBanner;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final Button soundDefault;

  @NonNull
  public final Button soundDownload;

  @NonNull
  public final Button soundOriginal;

  @NonNull
  public final Button soundPlayList;

  @NonNull
  public final TextView soundResHeaderTitle;

  /**
   * A LinearLayout found by ID beneath the root, separate from the FrameLayout in rootView even
   * though its name suggests a root.
   */
  @NonNull
  public final LinearLayout soundResLayoutRoot;

  @NonNull
  public final ImageView soundResSelectArt;

  @NonNull
  public final TextView soundResSelectArtist;

  @NonNull
  public final LinearLayout soundResSelectLayout;

  @NonNull
  public final ImageButton soundResSelectPlay;

  @NonNull
  public final TextView soundResSelectTitle;

  @NonNull
  public final FrameLayout soundResTypeTab;

  @NonNull
  public final Button soundUser;

  /**
   * Private, so bind is the only place that builds an instance, and it passes a non-null view for
   * every argument.
   */
  private SoundResLayoutBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout adBanner,
      @NonNull ImageButton btnBack, @NonNull ImageView imageView15, @NonNull Button soundDefault,
      @NonNull Button soundDownload, @NonNull Button soundOriginal, @NonNull Button soundPlayList,
      @NonNull TextView soundResHeaderTitle, @NonNull LinearLayout soundResLayoutRoot,
      @NonNull ImageView soundResSelectArt, @NonNull TextView soundResSelectArtist,
      @NonNull LinearLayout soundResSelectLayout, @NonNull ImageButton soundResSelectPlay,
      @NonNull TextView soundResSelectTitle, @NonNull FrameLayout soundResTypeTab,
      @NonNull Button soundUser) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.btnBack = btnBack;
    this.imageView15 = imageView15;
    this.soundDefault = soundDefault;
    this.soundDownload = soundDownload;
    this.soundOriginal = soundOriginal;
    this.soundPlayList = soundPlayList;
    this.soundResHeaderTitle = soundResHeaderTitle;
    this.soundResLayoutRoot = soundResLayoutRoot;
    this.soundResSelectArt = soundResSelectArt;
    this.soundResSelectArtist = soundResSelectArtist;
    this.soundResSelectLayout = soundResSelectLayout;
    this.soundResSelectPlay = soundResSelectPlay;
    this.soundResSelectTitle = soundResSelectTitle;
    this.soundResTypeTab = soundResTypeTab;
    this.soundUser = soundUser;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundResLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give an unattached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundResLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is attached by hand afterwards,
    // which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sound_res_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundResLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Sixteen lookups follow. Each assigns id first, so whichever check breaks out leaves id on
    // the view that was not found.
    missingId: {
      // adBanner is the first check. If the tree lacks it, no other lookup runs and the exception
      // names adBanner.
      id = R.id.adBanner;
      LinearLayout adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.sound_default;
      Button soundDefault = ViewBindings.findChildViewById(rootView, id);
      if (soundDefault == null) {
        break missingId;
      }

      id = R.id.sound_download;
      Button soundDownload = ViewBindings.findChildViewById(rootView, id);
      if (soundDownload == null) {
        break missingId;
      }

      id = R.id.sound_original;
      Button soundOriginal = ViewBindings.findChildViewById(rootView, id);
      if (soundOriginal == null) {
        break missingId;
      }

      id = R.id.sound_play_list;
      Button soundPlayList = ViewBindings.findChildViewById(rootView, id);
      if (soundPlayList == null) {
        break missingId;
      }

      id = R.id.sound_res_header_title;
      TextView soundResHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundResHeaderTitle == null) {
        break missingId;
      }

      // Looked up like any other child. If the layout had given this ID only to the root itself,
      // the search beneath the root would not match it and bind would throw.
      id = R.id.soundResLayoutRoot;
      LinearLayout soundResLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (soundResLayoutRoot == null) {
        break missingId;
      }

      id = R.id.sound_res_select_art;
      ImageView soundResSelectArt = ViewBindings.findChildViewById(rootView, id);
      if (soundResSelectArt == null) {
        break missingId;
      }

      id = R.id.sound_res_select_artist;
      TextView soundResSelectArtist = ViewBindings.findChildViewById(rootView, id);
      if (soundResSelectArtist == null) {
        break missingId;
      }

      id = R.id.sound_res_select_layout;
      LinearLayout soundResSelectLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundResSelectLayout == null) {
        break missingId;
      }

      id = R.id.sound_res_select_play;
      ImageButton soundResSelectPlay = ViewBindings.findChildViewById(rootView, id);
      if (soundResSelectPlay == null) {
        break missingId;
      }

      id = R.id.sound_res_select_title;
      TextView soundResSelectTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundResSelectTitle == null) {
        break missingId;
      }

      id = R.id.sound_res_type_tab;
      FrameLayout soundResTypeTab = ViewBindings.findChildViewById(rootView, id);
      if (soundResTypeTab == null) {
        break missingId;
      }

      id = R.id.sound_user;
      Button soundUser = ViewBindings.findChildViewById(rootView, id);
      if (soundUser == null) {
        break missingId;
      }

      // All sixteen views have been found by now. The root is cast to FrameLayout only at this
      // point, so a root of another type throws ClassCastException instead of the missing-view
      // error.
      return new SoundResLayoutBinding((FrameLayout) rootView, adBanner, btnBack, imageView15,
          soundDefault, soundDownload, soundOriginal, soundPlayList, soundResHeaderTitle,
          soundResLayoutRoot, soundResSelectArt, soundResSelectArtist, soundResSelectLayout,
          soundResSelectPlay, soundResSelectTitle, soundResTypeTab, soundUser);
    }
    // For example, if every view up to sound_res_select_art exists but sound_res_select_artist
    // does not, id holds R.id.sound_res_select_artist. The message then ends with that resource's
    // full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
