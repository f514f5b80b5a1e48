/*
 * Wraps the fragment_select_lull_sound layout in a typed holder of its root LinearLayout and nine
 * child views. Callers either inflate the layout, which hands the new root to bind, or call bind
 * on a root they already have. bind looks up each child by id in a fixed order and builds the
 * holder only when all nine exist, so every public field of an instance is non-null. Otherwise it
 * throws, naming the first id it could not find.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.sleep.soundlibrary.ListenSoundControllerView;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Binds fragment_select_lull_sound: the lull sound playlist with its header buttons, shuffle, empty message and preview player.
 */
public final class FragmentSelectLullSoundBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it as the narrower LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final ImageView btnShuffle;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RecyclerView listView;

  /**
   * A view class from the sound library package; bind requires its id in this layout like every
   * other child.
   */
  @NonNull
  public final ListenSoundControllerView soundController;

  @NonNull
  public final TextView tvEmptyMsg;

  @NonNull
  public final TextView tvRandom;

  /**
   * Private so that bind is the only way to build an instance, which is what keeps the fields
   * non-null.
   */
  private FragmentSelectLullSoundBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull Button btnDone, @NonNull Button btnEdit, @NonNull ImageView btnShuffle, @NonNull TextView headerText, @NonNull RecyclerView listView, @NonNull ListenSoundControllerView soundController, @NonNull TextView tvEmptyMsg, @NonNull TextView tvRandom) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDone = btnDone;
    this.btnEdit = btnEdit;
    this.btnShuffle = btnShuffle;
    this.headerText = headerText;
    this.listView = listView;
    this.soundController = soundController;
    this.tvEmptyMsg = tvEmptyMsg;
    this.tvRandom = tvRandom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no layout params from a
   * container.
   */
  @NonNull
  public static FragmentSelectLullSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectLullSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the new root rather than the parent, which
    // is what bind needs, while a given parent still supplies the root's layout params. Because
    // attaching is then done by hand, attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_select_lull_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first gap: if btnDone and tvRandom are both absent,
   * btnBack is found first and the message names btnDone.
   */
  @NonNull
  public static FragmentSelectLullSoundBinding bind(@NonNull View rootView) {
    // The id left at the break names the first view not found.
    int id;
    missingId: {
      id = R.id.btnBack;
      // ViewBindings.findChildViewById searches below rootView but skips rootView itself, so a
      // root that carries one of these ids does not count.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnShuffle;
      ImageView btnShuffle = ViewBindings.findChildViewById(rootView, id);
      if (btnShuffle == null) {
        break missingId;
      }

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.soundController;
      ListenSoundControllerView soundController = ViewBindings.findChildViewById(rootView, id);
      if (soundController == null) {
        break missingId;
      }

      id = R.id.tvEmptyMsg;
      TextView tvEmptyMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMsg == null) {
        break missingId;
      }

      id = R.id.tvRandom;
      TextView tvRandom = ViewBindings.findChildViewById(rootView, id);
      if (tvRandom == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even after every
      // child was found.
      return new FragmentSelectLullSoundBinding((LinearLayout) rootView, btnBack, btnDone, btnEdit, btnShuffle, headerText, listView, soundController, tvEmptyMsg, tvRandom);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
