/*
 * Takes a row layout that holds a title and a credit text, a shuffle checkbox, select and
 * unplayable images, remove and trash controls and an add-sound area, and keeps each view in a
 * typed final field. inflate builds R.layout.list_select_alarm_sound_item and passes the root to
 * bind. bind finds twelve ids in a fixed order and stops at the first one that is missing,
 * throwing with its name. An instance is created only when every view is found and the root is a
 * LinearLayout.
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

import com.google.android.material.checkbox.MaterialCheckBox;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Every field is final and set once in the constructor, so a binding describes a single inflated
 * row for its whole life.
 */
public final class ListSelectAlarmSoundItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView btnAddSound;

  @NonNull
  public final FrameLayout btnRemove;

  @NonNull
  public final ImageView btnSelect;

  @NonNull
  public final TextView btnTrash;

  @NonNull
  public final ImageView btnUnplayable;

  @NonNull
  public final MaterialCheckBox checkBoxShuffle;

  /**
   * This field is declared as plain View, so the layout may use any view class for this id without
   * the lookup's generic cast failing.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout layoutAddSound;

  @NonNull
  public final FrameLayout layoutButtons;

  /**
   * main is found through findChildViewById, which looks among the root's descendants. It is
   * therefore a nested LinearLayout and not the object that getRoot returns.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final AppCompatTextView tvCredit;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * The constructor is private and only stores its arguments. Bind supplies all of them after
   * checking that none is null.
   */
  private ListSelectAlarmSoundItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView btnAddSound, @NonNull FrameLayout btnRemove,
      @NonNull ImageView btnSelect, @NonNull TextView btnTrash, @NonNull ImageView btnUnplayable,
      @NonNull MaterialCheckBox checkBoxShuffle, @NonNull View divider,
      @NonNull RelativeLayout layoutAddSound, @NonNull FrameLayout layoutButtons,
      @NonNull LinearLayout main, @NonNull AppCompatTextView tvCredit,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnAddSound = btnAddSound;
    this.btnRemove = btnRemove;
    this.btnSelect = btnSelect;
    this.btnTrash = btnTrash;
    this.btnUnplayable = btnUnplayable;
    this.checkBoxShuffle = checkBoxShuffle;
    this.divider = divider;
    this.layoutAddSound = layoutAddSound;
    this.layoutButtons = layoutButtons;
    this.main = main;
    this.tvCredit = tvCredit;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSelectAlarmSoundItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The overload with no parent delegates here with null and false, so addView is reached only
   * when a caller asks for attachment.
   */
  @NonNull
  public static ListSelectAlarmSoundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the row's own root. A non-null parent
    // still gives the root matching LayoutParams.
    View root = inflater.inflate(R.layout.list_select_alarm_sound_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSelectAlarmSoundItemBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id set to the lookup that failed. The throw below uses it, so the error
    // names the first missing view in this order, for example R.id.btnSelect if only btnAddSound
    // and btnRemove are found.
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

      id = R.id.btnSelect;
      ImageView btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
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

      id = R.id.checkBoxShuffle;
      // Declaring the field as MaterialCheckBox makes the layout's view for checkBoxShuffle cast
      // to that class. A plain CheckBox in the XML would fail here.
      MaterialCheckBox checkBoxShuffle = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxShuffle == null) {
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

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast of rootView requires the layout's root to be a LinearLayout. Otherwise
      // ClassCastException is thrown even though all twelve lookups succeeded.
      return new ListSelectAlarmSoundItemBinding((LinearLayout) rootView, btnAddSound, btnRemove,
          btnSelect, btnTrash, btnUnplayable, checkBoxShuffle, divider, layoutAddSound,
          layoutButtons, main, tvCredit, tvTitle);
    }
    // The numeric id is turned into its resource name, so the exception text identifies the view
    // that the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
