/*
 * Holds references into the sound_res_list view tree, which has a root FrameLayout and twelve
 * descendants. These include text labels, a progress bar with its container, a radio button with
 * its container, a ListView, a pack layout and a download button. The inflate overloads build the
 * tree and pass its root to bind. bind looks up each descendant once, in a fixed order, and either
 * returns a fully populated binding or throws naming the first absent view.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundResListBinding implements ViewBinding {
  /**
   * The tree's root, returned by getRoot; every other field is a descendant of it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView packDescription;

  @NonNull
  public final TextView packPrice;

  @NonNull
  public final TextView packTitle;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Container found separately from progressBar, so a caller can show or hide the whole progress
   * area through this field.
   */
  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final FrameLayout randomLayout;

  @NonNull
  public final RadioButton randomRadio;

  @NonNull
  public final ListView soundList;

  @NonNull
  public final LinearLayout soundPackLayout;

  @NonNull
  public final Button soundResListDownloadButton;

  @NonNull
  public final TextView soundTypeText;

  @NonNull
  public final TextView textView5;

  /**
   * Only bind calls this constructor, after every lookup has returned a non-null view.
   */
  private SoundResListBinding(@NonNull FrameLayout rootView, @NonNull TextView packDescription,
      @NonNull TextView packPrice, @NonNull TextView packTitle, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressLayout, @NonNull FrameLayout randomLayout,
      @NonNull RadioButton randomRadio, @NonNull ListView soundList,
      @NonNull LinearLayout soundPackLayout, @NonNull Button soundResListDownloadButton,
      @NonNull TextView soundTypeText, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.packDescription = packDescription;
    this.packPrice = packPrice;
    this.packTitle = packTitle;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.randomLayout = randomLayout;
    this.randomRadio = randomRadio;
    this.soundList = soundList;
    this.soundPackLayout = soundPackLayout;
    this.soundResListDownloadButton = soundResListDownloadButton;
    this.soundTypeText = soundTypeText;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundResListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent. The root gets default layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundResListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false while still passing parent lets the parent supply layout
    // params. The attachToParent flag is honored by the addView call below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.sound_res_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundResListBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id set to the ID just searched. Views later in
    // the sequence are then never looked up.
    missingId: {
      id = R.id.pack_description;
      TextView packDescription = ViewBindings.findChildViewById(rootView, id);
      if (packDescription == null) {
        break missingId;
      }

      id = R.id.pack_price;
      TextView packPrice = ViewBindings.findChildViewById(rootView, id);
      if (packPrice == null) {
        break missingId;
      }

      id = R.id.pack_title;
      TextView packTitle = ViewBindings.findChildViewById(rootView, id);
      if (packTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.randomLayout;
      FrameLayout randomLayout = ViewBindings.findChildViewById(rootView, id);
      if (randomLayout == null) {
        break missingId;
      }

      id = R.id.randomRadio;
      RadioButton randomRadio = ViewBindings.findChildViewById(rootView, id);
      if (randomRadio == null) {
        break missingId;
      }

      // The ListView is only located here; filling it with rows is left to the caller of this
      // binding.
      id = R.id.sound_list;
      ListView soundList = ViewBindings.findChildViewById(rootView, id);
      if (soundList == null) {
        break missingId;
      }

      id = R.id.soundPackLayout;
      LinearLayout soundPackLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundPackLayout == null) {
        break missingId;
      }

      id = R.id.sound_res_list_download_button;
      Button soundResListDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (soundResListDownloadButton == null) {
        break missingId;
      }

      id = R.id.sound_type_text;
      TextView soundTypeText = ViewBindings.findChildViewById(rootView, id);
      if (soundTypeText == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed. The root is cast last, so a non-FrameLayout
      // root throws ClassCastException here.
      return new SoundResListBinding((FrameLayout) rootView, packDescription, packPrice, packTitle,
          progressBar, progressLayout, randomLayout, randomRadio, soundList, soundPackLayout,
          soundResListDownloadButton, soundTypeText, textView5);
    }
    // For example, a tree lacking only randomRadio leaves id at R.id.randomRadio. The message then
    // ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
