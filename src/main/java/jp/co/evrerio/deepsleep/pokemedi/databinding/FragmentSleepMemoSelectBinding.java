/*
 * Gives typed, non-null references to the views of the fragment_sleep_memo_select layout so
 * callers need no findViewById calls of their own. Callers either inflate the layout through one
 * of the two inflate overloads or pass an already inflated root to bind. Both routes end in bind,
 * which looks up every required child by id and only then calls the private constructor. The
 * finished object holds fixed references to those views, and getRoot gives the top LinearLayout to
 * attach or to return from a fragment. A layout without any one of the required ids fails at once
 * with an exception instead of leaving a null field.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FragmentSleepMemoSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final ImageView btnHelp;

  @NonNull
  public final FrameLayout layoutDone;

  @NonNull
  public final ListView listView;

  /**
   * It is typed as a plain View, so a caller that needs a subtype must cast it.
   */
  @NonNull
  public final View lv0;

  @NonNull
  public final RelativeLayout lv1;

  @NonNull
  public final RelativeLayout lv21;

  /**
   * This is not found by id: bind casts the root itself into this field, so it and getRoot refer
   * to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView title;

  private FragmentSleepMemoSelectBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull Button btnDone, @NonNull TextView btnEdit,
      @NonNull ImageView btnHelp, @NonNull FrameLayout layoutDone, @NonNull ListView listView,
      @NonNull View lv0, @NonNull RelativeLayout lv1, @NonNull RelativeLayout lv21,
      @NonNull LinearLayout rootLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.btnEdit = btnEdit;
    this.btnHelp = btnHelp;
    this.layoutDone = layoutDone;
    this.listView = listView;
    this.lv0 = lv0;
    this.lv1 = lv1;
    this.lv21 = lv21;
    this.rootLayout = rootLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepMemoSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepMemoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params that suit the parent's
    // type without attaching. The attach, when asked for, happens through addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sleep_memo_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepMemoSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first absent view
    // in this order. For example, if both btnDone and title are missing, the message names
    // btnDone.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDone;
      // findChildViewById returns whatever type the assignment asks for, so a view of the wrong
      // widget class throws ClassCastException here rather than the missing-view exception.
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnHelp;
      ImageView btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.layoutDone;
      FrameLayout layoutDone = ViewBindings.findChildViewById(rootView, id);
      if (layoutDone == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.lv0;
      View lv0 = ViewBindings.findChildViewById(rootView, id);
      if (lv0 == null) {
        break missingId;
      }

      id = R.id.lv1;
      RelativeLayout lv1 = ViewBindings.findChildViewById(rootView, id);
      if (lv1 == null) {
        break missingId;
      }

      id = R.id.lv21;
      RelativeLayout lv21 = ViewBindings.findChildViewById(rootView, id);
      if (lv21 == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a LinearLayout throws
      // ClassCastException at this point.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentSleepMemoSelectBinding((LinearLayout) rootView, btnCancel, btnDone, btnEdit,
          btnHelp, layoutDone, listView, lv0, lv1, lv21, rootLayout, title);
    }
    // Converts the numeric id into its full resource name, in the form package:type/entry, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
