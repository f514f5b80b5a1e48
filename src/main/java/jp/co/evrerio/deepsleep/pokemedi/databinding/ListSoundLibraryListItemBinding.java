/*
 * Builds a typed holder for list_sound_library_list_item: fifteen required child views under a
 * LinearLayout root. inflate produces the root and defers to bind. bind resolves the children one
 * id at a time and builds the holder only when all fifteen are found. The seven state images (add,
 * check, free, get, gift, lock, premium) are all required, so every bound row holds each of them
 * at once.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Binds list_sound_library_list_item: a sound row of a library category with its state buttons, or the category header.
 */
public final class ListSoundLibraryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final LinearLayout header;

  /**
   * Typed as plain View, so the divider can be any view class in the layout without changing this
   * binding.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView btnAdd;

  @NonNull
  public final ImageView btnCheck;

  @NonNull
  public final ImageView btnFree;

  @NonNull
  public final ImageView btnGet;

  @NonNull
  public final ImageView btnGift;

  @NonNull
  public final ImageView btnLock;

  @NonNull
  public final ImageView btnPremium;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCredit;

  @NonNull
  public final TextView tvNew;

  @NonNull
  public final TextView tvTitle;

  /**
   * Sixteen arguments in field order; bind passes them only after every check has passed.
   */
  private ListSoundLibraryListItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main, @NonNull LinearLayout header, @NonNull View divider, @NonNull ImageView btnAdd, @NonNull ImageView btnCheck, @NonNull ImageView btnFree, @NonNull ImageView btnGet, @NonNull ImageView btnGift, @NonNull ImageView btnLock, @NonNull ImageView btnPremium, @NonNull ImageView ivBackground, @NonNull TextView tvCategory, @NonNull TextView tvCredit, @NonNull TextView tvNew, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.main = main;
    this.header = header;
    this.divider = divider;
    this.btnAdd = btnAdd;
    this.btnCheck = btnCheck;
    this.btnFree = btnFree;
    this.btnGet = btnGet;
    this.btnGift = btnGift;
    this.btnLock = btnLock;
    this.btnPremium = btnPremium;
    this.ivBackground = ivBackground;
    this.tvCategory = tvCategory;
    this.tvCredit = tvCredit;
    this.tvNew = tvNew;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and without attaching.
   */
  @NonNull
  public static ListSoundLibraryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSoundLibraryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the root stays detached. For an item held by a RecyclerView it
    // must stay false, because RecyclerView adds and removes item views itself.
    View root = inflater.inflate(R.layout.list_sound_library_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup follows field order, and the first absent id ends it: for a layout missing both btnGift
   * and tvTitle, the message names btnGift.
   */
  @NonNull
  public static ListSoundLibraryListItemBinding bind(@NonNull View rootView) {
    // The id left at the break names the first view not found.
    int id;
    missingId: {
      id = R.id.main;
      // The search covers only the root's descendants, so main must be a child of the root and
      // cannot be the root itself.
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.divider;
      // The other lookups assign through a generic return type, so a view of the wrong class fails
      // with ClassCastException at the assignment; divider accepts any View.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.btnAdd;
      ImageView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnCheck;
      ImageView btnCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnCheck == null) {
        break missingId;
      }

      id = R.id.btnFree;
      ImageView btnFree = ViewBindings.findChildViewById(rootView, id);
      if (btnFree == null) {
        break missingId;
      }

      id = R.id.btnGet;
      ImageView btnGet = ViewBindings.findChildViewById(rootView, id);
      if (btnGet == null) {
        break missingId;
      }

      id = R.id.btnGift;
      ImageView btnGift = ViewBindings.findChildViewById(rootView, id);
      if (btnGift == null) {
        break missingId;
      }

      id = R.id.btnLock;
      ImageView btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btnPremium;
      ImageView btnPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvCredit;
      TextView tvCredit = ViewBindings.findChildViewById(rootView, id);
      if (tvCredit == null) {
        break missingId;
      }

      id = R.id.tvNew;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast is the last check; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ListSoundLibraryListItemBinding((LinearLayout) rootView, main, header, divider, btnAdd, btnCheck, btnFree, btnGet, btnGift, btnLock, btnPremium, ivBackground, tvCategory, tvCredit, tvNew, tvTitle);
    }
    // Resolves the stored id to its resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
