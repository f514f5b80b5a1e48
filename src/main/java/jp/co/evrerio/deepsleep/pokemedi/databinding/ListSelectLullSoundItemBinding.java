/*
 * Takes a row layout with title, credit and position texts, sort and unplayable images, remove and
 * trash controls and an add-sound area, and keeps each view in a typed final field. inflate builds
 * R.layout.list_select_lull_sound_item and hands the root to bind. bind finds twelve ids in order
 * and throws with the name of the first one missing. It uses the same lookup flow as the alarm row
 * binding, but it has btnSort and tvPosition in place of btnSelect and checkBoxShuffle, and it has
 * no checkbox.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Instances hold only view references. Filling in text or reacting to btnSort is left to the code
 * that uses the binding.
 */
public final class ListSelectLullSoundItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView btnAddSound;

  @NonNull
  public final FrameLayout btnRemove;

  @NonNull
  public final ImageView btnSort;

  @NonNull
  public final TextView btnTrash;

  @NonNull
  public final ImageView btnUnplayable;

  /**
   * The divider is typed as View, so the lookup accepts any view class the layout uses for this
   * id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout layoutAddSound;

  @NonNull
  public final FrameLayout layoutButtons;

  /**
   * main comes from a search of the root's descendants, so it differs from the root returned by
   * getRoot even though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final AppCompatTextView tvCredit;

  /**
   * tvPosition is an AppCompatTextView like tvTitle and tvCredit. A layout that used a plain
   * TextView for any of these ids would fail at the lookup's cast.
   */
  @NonNull
  public final AppCompatTextView tvPosition;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * The constructor is reachable only through bind, which is what keeps every field non-null.
   */
  private ListSelectLullSoundItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView btnAddSound, @NonNull FrameLayout btnRemove,
      @NonNull ImageView btnSort, @NonNull TextView btnTrash, @NonNull ImageView btnUnplayable,
      @NonNull View divider, @NonNull RelativeLayout layoutAddSound,
      @NonNull FrameLayout layoutButtons, @NonNull LinearLayout main,
      @NonNull AppCompatTextView tvCredit, @NonNull AppCompatTextView tvPosition,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnAddSound = btnAddSound;
    this.btnRemove = btnRemove;
    this.btnSort = btnSort;
    this.btnTrash = btnTrash;
    this.btnUnplayable = btnUnplayable;
    this.divider = divider;
    this.layoutAddSound = layoutAddSound;
    this.layoutButtons = layoutButtons;
    this.main = main;
    this.tvCredit = tvCredit;
    this.tvPosition = tvPosition;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSelectLullSoundItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it below.
   */
  @NonNull
  public static ListSelectLullSoundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the returned view is the row itself and not the parent. That
    // is the tree bind expects to search.
    View root = inflater.inflate(R.layout.list_select_lull_sound_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSelectLullSoundItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw with id still equal to that lookup's id. For example, a
    // layout without tvPosition but with everything before it fails with R.id.tvPosition.
    missingId: {
      id = R.id.btnAddSound;
      AppCompatTextView btnAddSound = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSound == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      FrameLayout btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.btnSort;
      ImageView btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btnTrash;
      TextView btnTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnTrash == null) {
        break missingId;
      }

      id = R.id.btnUnplayable;
      ImageView btnUnplayable = ViewBindings.findChildViewById(rootView, id);
      if (btnUnplayable == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layoutAddSound;
      RelativeLayout layoutAddSound = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddSound == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      FrameLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.main;
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.tvCredit;
      AppCompatTextView tvCredit = ViewBindings.findChildViewById(rootView, id);
      if (tvCredit == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      AppCompatTextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all twelve views are found. The cast then also requires the layout's
      // root element to be a LinearLayout.
      return new ListSelectLullSoundItemBinding((LinearLayout) rootView, btnAddSound, btnRemove,
          btnSort, btnTrash, btnUnplayable, divider, layoutAddSound, layoutButtons, main, tvCredit,
          tvPosition, tvTitle);
    }
    // The int id is converted into its resource name to build the message of the
    // NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
