/*
 * Holds the views of the sleep_inducing_sound_vol layout: a LinearLayout root with a seek bar and
 * a text view. Both inflate overloads build the root and hand it to bind. bind looks up each child
 * in turn and either returns the filled holder or throws, naming the first child it could not
 * find.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SleepInducingSoundVolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar soundVolSeek;

  @NonNull
  public final TextView textView1;

  private SleepInducingSoundVolBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar soundVolSeek, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.soundVolSeek = soundVolSeek;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepInducingSoundVolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepInducingSoundVolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params. Adding the view afterwards keeps the
    // returned view the layout's own root, so bind and its LinearLayout cast see the inflated
    // layout rather than the parent.
    View root = inflater.inflate(R.layout.sleep_inducing_sound_vol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepInducingSoundVolBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.sound_vol_seek;
      SeekBar soundVolSeek = ViewBindings.findChildViewById(rootView, id);
      if (soundVolSeek == null) {
        break missingId;
      }

      // Reached only when the seek bar was found. If this lookup fails, id still holds
      // R.id.textView1, so the error names textView1.
      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      return new SleepInducingSoundVolBinding((LinearLayout) rootView, soundVolSeek, textView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
