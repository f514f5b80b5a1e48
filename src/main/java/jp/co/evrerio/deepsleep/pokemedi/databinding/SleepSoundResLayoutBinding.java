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

/**
 * A view binding for {@code R.layout.sleep_sound_res_layout} view XML.
 *
 * <p>
 * Java usage example:
 * <pre>{@code
 * Activity rootActivity = ...;
 * SleepSoundResLayoutBinding binding = SleepSoundResLayoutBinding.inflate(rootActivity.getLayoutInflater());
 * }</pre>
 *
 * <p>
 * Kotlin usage example:
 * <pre>{@code
 * val rootActivity: Activity = ...
 * val binding = SleepSoundResLayoutBinding.inflate(rootActivity.layoutInflater)
 * }</pre>
 */
public final class SleepSoundResLayoutBinding implements ViewBinding {

  /** The root view of this View Binding. */
  private final FrameLayout rootView;

  /** Binding field for the view with {@code @+id/adBanner}. */
  @NonNull
  public final LinearLayout adBanner;

  /** Binding field for the view with {@code @+id/backgroundImage5}. */
  @NonNull
  public final ImageView backgroundImage5;

  /** Binding field for the view with {@code @+id/btn_back}. */
  @NonNull
  public final ImageButton btnBack;

  /** Binding field for the view with {@code @+id/sound_default}. */
  @NonNull
  public final Button soundDefault;

  /** Binding field for the view with {@code @+id/sound_download}. */
  @NonNull
  public final Button soundDownload;

  /** Binding field for the view with {@code @+id/sound_original}. */
  @NonNull
  public final Button soundOriginal;

  /** Binding field for the view with {@code @+id/sound_play_list}. */
  @NonNull
  public final Button soundPlayList;

  /** Binding field for the view with {@code @+id/sound_res_header_title}. */
  @NonNull
  public final TextView soundResHeaderTitle;

  /** Binding field for the view with {@code @+id/soundResLayoutRoot}. */
  @NonNull
  public final LinearLayout soundResLayoutRoot;

  /** Binding field for the view with {@code @+id/sound_res_select_art}. */
  @NonNull
  public final ImageView soundResSelectArt;

  /** Binding field for the view with {@code @+id/sound_res_select_artist}. */
  @NonNull
  public final TextView soundResSelectArtist;

  /** Binding field for the view with {@code @+id/sound_res_select_layout}. */
  @NonNull
  public final LinearLayout soundResSelectLayout;

  /** Binding field for the view with {@code @+id/sound_res_select_play}. */
  @NonNull
  public final ImageButton soundResSelectPlay;

  /** Binding field for the view with {@code @+id/sound_res_select_title}. */
  @NonNull
  public final TextView soundResSelectTitle;

  /** Binding field for the view with {@code @+id/sound_res_type_tab}. */
  @NonNull
  public final FrameLayout soundResTypeTab;

  /** Binding field for the view with {@code @+id/sound_user}. */
  @NonNull
  public final Button soundUser;

  /**
   * Only bind calls this, and only after every one of the sixteen lookups has found its view, so
   * each public field is non-null and stays fixed for the life of the binding.
   */
  private SleepSoundResLayoutBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout adBanner,
      @NonNull ImageView backgroundImage5, @NonNull ImageButton btnBack,
      @NonNull Button soundDefault, @NonNull Button soundDownload, @NonNull Button soundOriginal,
      @NonNull Button soundPlayList, @NonNull TextView soundResHeaderTitle,
      @NonNull LinearLayout soundResLayoutRoot, @NonNull ImageView soundResSelectArt,
      @NonNull TextView soundResSelectArtist, @NonNull LinearLayout soundResSelectLayout,
      @NonNull ImageButton soundResSelectPlay, @NonNull TextView soundResSelectTitle,
      @NonNull FrameLayout soundResTypeTab, @NonNull Button soundUser) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.backgroundImage5 = backgroundImage5;
    this.btnBack = btnBack;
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

  /**
   * This is the FrameLayout handed to bind, the outer container of the layout, not one of the
   * child views held in the fields.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepSoundResLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes in the XML have no parent to build
    // LayoutParams from, so they are not applied until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepSoundResLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so attaching stays in this method's hands; a non-null
    // parent still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.sleep_sound_res_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException. The view is added before bind runs, so if bind throws, the view
      // stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepSoundResLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this block with id still holding that lookup's ID. Only
    // when all sixteen are found does control reach the return below.
    missingId: {
      id = R.id.adBanner;
      // The result is cast to the declared type. A view that has this ID but another class throws
      // ClassCastException here instead of taking the missing-ID path.
      LinearLayout adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.backgroundImage5;
      ImageView backgroundImage5 = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage5 == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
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

      // rootView must itself be a FrameLayout, or this cast throws ClassCastException even though
      // all children were found. Arguments follow the constructor's order, and five of them are
      // Buttons and three are TextViews. Swapping two of the same type still compiles but binds
      // the wrong views.
      return new SleepSoundResLayoutBinding((FrameLayout) rootView, adBanner, backgroundImage5,
          btnBack, soundDefault, soundDownload, soundOriginal, soundPlayList, soundResHeaderTitle,
          soundResLayoutRoot, soundResSelectArt, soundResSelectArtist, soundResSelectLayout,
          soundResSelectPlay, soundResSelectTitle, soundResTypeTab, soundUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in an exception, not a null return, so a caller never receives a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
