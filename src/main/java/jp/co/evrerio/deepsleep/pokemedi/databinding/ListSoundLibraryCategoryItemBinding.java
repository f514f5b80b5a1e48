/*
 * Wraps the list_sound_library_category_item layout in a holder of its root LinearLayout and nine
 * required children, covering both the category tile views and the footer views. inflate creates
 * the root and passes it to bind. bind fetches each child in declaration order and builds the
 * holder only when none is null. Because every id is required, a row layout that leaves out the
 * footer or the tile cannot be bound and makes bind throw.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Binds list_sound_library_category_item: a category row (main) or the footer with the preset and user sound buttons.
 */
public final class ListSoundLibraryCategoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as FrameLayout here, while the list item binding types its main as LinearLayout; each
   * binding returns the layout's own class, so callers need no cast.
   */
  @NonNull
  public final FrameLayout main;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final Button btnPreset;

  @NonNull
  public final Button btnUser;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvFreeCount;

  @NonNull
  public final TextView tvNew;

  /**
   * Reached only from bind after all lookups succeed, so no argument is null.
   */
  private ListSoundLibraryCategoryItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout main, @NonNull LinearLayout footer, @NonNull TextView tvMsg, @NonNull Button btnPreset, @NonNull Button btnUser, @NonNull ImageView ivBackground, @NonNull TextView tvCategory, @NonNull TextView tvFreeCount, @NonNull TextView tvNew) {
    this.rootView = rootView;
    this.main = main;
    this.footer = footer;
    this.tvMsg = tvMsg;
    this.btnPreset = btnPreset;
    this.btnUser = btnUser;
    this.ivBackground = ivBackground;
    this.tvCategory = tvCategory;
    this.tvFreeCount = tvFreeCount;
    this.tvNew = tvNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): a detached root with no parent layout params.
   */
  @NonNull
  public static ListSoundLibraryCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSoundLibraryCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied afterwards with addView, so true with a null parent fails there;
    // the returned binding always wraps the inflated root itself.
    View root = inflater.inflate(R.layout.list_sound_library_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in the order main, footer, tvMsg, btnPreset, btnUser, ivBackground,
   * tvCategory, tvFreeCount, tvNew; if main is missing, the error names main whatever else is
   * absent.
   */
  @NonNull
  public static ListSoundLibraryCategoryItemBinding bind(@NonNull View rootView) {
    // The id left at the break names the first view not found.
    int id;
    missingId: {
      id = R.id.main;
      FrameLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.tvMsg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.btnPreset;
      Button btnPreset = ViewBindings.findChildViewById(rootView, id);
      if (btnPreset == null) {
        break missingId;
      }

      id = R.id.btnUser;
      Button btnUser = ViewBindings.findChildViewById(rootView, id);
      if (btnUser == null) {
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

      id = R.id.tvFreeCount;
      TextView tvFreeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeCount == null) {
        break missingId;
      }

      id = R.id.tvNew;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout's root is another
      // type, and this comes only after all lookups have passed.
      return new ListSoundLibraryCategoryItemBinding((LinearLayout) rootView, main, footer, tvMsg, btnPreset, btnUser, ivBackground, tvCategory, tvFreeCount, tvNew);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, not as a resource exception, with the
    // resolved name appended.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
