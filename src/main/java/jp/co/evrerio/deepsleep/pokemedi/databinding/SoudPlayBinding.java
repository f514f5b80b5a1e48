/*
 * Binds the soud_play layout, a LinearLayout root with two Buttons, an ImageView and two
 * TextViews, into typed fields. inflate builds the tree and passes the root to bind. bind finds
 * the five children in order and either returns a full instance or throws NullPointerException
 * naming the first id not found.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoudPlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final ImageView imageView1;

  /**
   * Comes from R.id.soud_play_airtist; the field keeps that spelling with the underscores dropped.
   */
  @NonNull
  public final TextView soudPlayAirtist;

  @NonNull
  public final TextView soudPlayTitle;

  private SoudPlayBinding(@NonNull LinearLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull ImageView imageView1, @NonNull TextView soudPlayAirtist,
      @NonNull TextView soudPlayTitle) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.imageView1 = imageView1;
    this.soudPlayAirtist = soudPlayAirtist;
    this.soudPlayTitle = soudPlayTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoudPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflated root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoudPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root itself; attaching happens below
    // only for a true attachToParent, and then parent must be non-null.
    View root = inflater.inflate(R.layout.soud_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoudPlayBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id that was looked up last.
    int id;
    // button1 is checked first, so a layout missing both buttons reports button1, and nothing
    // after it is searched.
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.soud_play_airtist;
      TextView soudPlayAirtist = ViewBindings.findChildViewById(rootView, id);
      if (soudPlayAirtist == null) {
        break missingId;
      }

      id = R.id.soud_play_title;
      TextView soudPlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (soudPlayTitle == null) {
        break missingId;
      }

      // The LinearLayout cast is the last check: a root of another type throws ClassCastException
      // here.
      return new SoudPlayBinding((LinearLayout) rootView, button1, button2, imageView1,
          soudPlayAirtist, soudPlayTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
