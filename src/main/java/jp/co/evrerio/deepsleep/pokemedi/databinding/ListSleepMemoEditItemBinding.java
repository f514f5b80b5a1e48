/*
 * Takes the view tree of an editable memo row and keeps its views in typed final fields. These
 * include a text field, titles, a sort image, remove and trash controls, a footer and two
 * alternative list layouts. inflate builds R.layout.list_sleep_memo_edit_item and passes the root
 * to bind. bind finds nine ids in order and throws with the name of the first one missing. Unlike
 * the other fields, rootLayout is taken from the root itself rather than looked up.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Both rootView and rootLayout end up referring to the same LinearLayout, so getRoot() and
 * rootLayout are interchangeable.
 */
public final class ListSleepMemoEditItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addTitle;

  @NonNull
  public final FrameLayout btnRemove;

  @NonNull
  public final TextView btnTrash;

  /**
   * editText is declared as AppCompatEditText, so the view with that id in the layout must be that
   * class or a subclass for bind to succeed.
   */
  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final FrameLayout footer;

  @NonNull
  public final LinearLayout listAddLayout;

  @NonNull
  public final LinearLayout listStandardLayout;

  @NonNull
  public final TextView memoTitle;

  /**
   * This field is not found by id. bind sets it to the cast root view, so it can never be missing.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView sortButton;

  private ListSleepMemoEditItemBinding(@NonNull LinearLayout rootView, @NonNull TextView addTitle,
      @NonNull FrameLayout btnRemove, @NonNull TextView btnTrash,
      @NonNull AppCompatEditText editText, @NonNull FrameLayout footer,
      @NonNull LinearLayout listAddLayout, @NonNull LinearLayout listStandardLayout,
      @NonNull TextView memoTitle, @NonNull LinearLayout rootLayout, @NonNull ImageView sortButton) {
    this.rootView = rootView;
    this.addTitle = addTitle;
    this.btnRemove = btnRemove;
    this.btnTrash = btnTrash;
    this.editText = editText;
    this.footer = footer;
    this.listAddLayout = listAddLayout;
    this.listStandardLayout = listStandardLayout;
    this.memoTitle = memoTitle;
    this.rootLayout = rootLayout;
    this.sortButton = sortButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSleepMemoEditItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, parent is used only to give the root fitting LayoutParams, and the
   * view is left detached.
   */
  @NonNull
  public static ListSleepMemoEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_sleep_memo_edit_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSleepMemoEditItemBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the lookup that failed, so the throw reports it. For example, a
    // layout lacking footer fails with R.id.footer after addTitle through editText are found.
    missingId: {
      id = R.id.addTitle;
      TextView addTitle = ViewBindings.findChildViewById(rootView, id);
      if (addTitle == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      FrameLayout btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.btnTrash;
      TextView btnTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnTrash == null) {
        break missingId;
      }

      id = R.id.editText;
      AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.footer;
      FrameLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.listAddLayout;
      LinearLayout listAddLayout = ViewBindings.findChildViewById(rootView, id);
      if (listAddLayout == null) {
        break missingId;
      }

      id = R.id.listStandardLayout;
      LinearLayout listStandardLayout = ViewBindings.findChildViewById(rootView, id);
      if (listStandardLayout == null) {
        break missingId;
      }

      id = R.id.memoTitle;
      TextView memoTitle = ViewBindings.findChildViewById(rootView, id);
      if (memoTitle == null) {
        break missingId;
      }

      // The root is reused here rather than searched for, and id is not changed. A missing view
      // cannot arise at this step, and a root that is not a LinearLayout throws ClassCastException
      // right here.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.sortButton;
      ImageView sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      // Only reached when all nine lookups succeed. The root is cast a second time, yielding the
      // same object that was stored in rootLayout.
      return new ListSleepMemoEditItemBinding((LinearLayout) rootView, addTitle, btnRemove,
          btnTrash, editText, footer, listAddLayout, listStandardLayout, memoTitle, rootLayout,
          sortButton);
    }
    // The numeric id of the failed lookup is resolved to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
