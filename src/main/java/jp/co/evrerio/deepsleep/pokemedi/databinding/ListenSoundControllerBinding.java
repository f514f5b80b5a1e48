/*
 * Gives typed access to the listen_sound_controller layout: a LinearLayout root with seven
 * required children, among them a Lottie animation view and a ProgressBar. inflate builds the root
 * and then calls bind. bind checks each child id in turn, stops at the first absent one and throws
 * with its resource name. A successful bind leaves all seven fields non-null, and only bind calls
 * the private constructor.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Binds listen_sound_controller: the preview player bar.
 */
public final class ListenSoundControllerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final ImageView ivOffline;

  @NonNull
  public final ImageView ivOnline;

  /**
   * LottieAnimationView comes from the Lottie library; bind requires it to be present just like
   * the plain views.
   */
  @NonNull
  public final LottieAnimationView lottie;

  /**
   * The binding only fetches this ProgressBar; it sets no visibility or progress.
   */
  @NonNull
  public final ProgressBar soundLoadProgressBar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments arrive already checked by bind, in field order.
   */
  private ListenSoundControllerBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose, @NonNull ImageView btnPlay, @NonNull ImageView ivOffline, @NonNull ImageView ivOnline, @NonNull LottieAnimationView lottie, @NonNull ProgressBar soundLoadProgressBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnPlay = btnPlay;
    this.ivOffline = ivOffline;
    this.ivOnline = ivOnline;
    this.lottie = lottie;
    this.soundLoadProgressBar = soundLoadProgressBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false).
   */
  @NonNull
  public static ListenSoundControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListenSoundControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only for layout params here. Attaching happens afterwards, so bind always
    // gets the inflated root.
    View root = inflater.inflate(R.layout.listen_sound_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is btnClose, btnPlay, ivOffline, ivOnline, lottie, soundLoadProgressBar, tvTitle;
   * with lottie and tvTitle both missing, the message names lottie.
   */
  @NonNull
  public static ListenSoundControllerBinding bind(@NonNull View rootView) {
    // The id left at the break names the first view not found.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.ivOffline;
      ImageView ivOffline = ViewBindings.findChildViewById(rootView, id);
      if (ivOffline == null) {
        break missingId;
      }

      id = R.id.ivOnline;
      ImageView ivOnline = ViewBindings.findChildViewById(rootView, id);
      if (ivOnline == null) {
        break missingId;
      }

      id = R.id.lottie;
      LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, id);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.soundLoadProgressBar;
      ProgressBar soundLoadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (soundLoadProgressBar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, the cast throws ClassCastException even though every
      // child was found.
      return new ListenSoundControllerBinding((LinearLayout) rootView, btnClose, btnPlay, ivOffline, ivOnline, lottie, soundLoadProgressBar, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
