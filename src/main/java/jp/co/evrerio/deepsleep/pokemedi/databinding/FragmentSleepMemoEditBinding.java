/*
 * Inflates the fragment_sleep_memo_edit layout and binds its views to final, typed fields, among
 * them a RelativeLayout root, a header, a FrameLayout container and a RecyclerView. Either inflate
 * overload funnels into bind, which looks up each ID in order and builds the object only when all
 * are present; otherwise it throws a NullPointerException naming the first missing ID.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FragmentSleepMemoEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final RelativeLayout editRoot;

  @NonNull
  public final RelativeLayout header;

  /**
   * Typed as plain View, so any view class carrying this ID satisfies the lookup, and callers get
   * only View methods without a cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView masterCount;

  @NonNull
  public final RecyclerView sleepMemoListPull;

  private FragmentSleepMemoEditBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull FrameLayout container,
      @NonNull RelativeLayout editRoot, @NonNull RelativeLayout header, @NonNull View line,
      @NonNull TextView masterCount, @NonNull RecyclerView sleepMemoListPull) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.container = container;
    this.editRoot = editRoot;
    this.header = header;
    this.line = line;
    this.masterCount = masterCount;
    this.sleepMemoListPull = sleepMemoListPull;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepMemoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepMemoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the return value is the layout root, not parent;
    // attaching, if asked, happens on the next lines, where a true attachToParent with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_sleep_memo_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepMemoEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // editRoot is the root itself, taken by cast rather than lookup, so it is the same object
      // getRoot() returns; a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout editRoot = (RelativeLayout) rootView;

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.masterCount;
      TextView masterCount = ViewBindings.findChildViewById(rootView, id);
      if (masterCount == null) {
        break missingId;
      }

      id = R.id.sleepMemoListPull;
      RecyclerView sleepMemoListPull = ViewBindings.findChildViewById(rootView, id);
      if (sleepMemoListPull == null) {
        break missingId;
      }

      return new FragmentSleepMemoEditBinding((RelativeLayout) rootView, btnBack, container,
          editRoot, header, line, masterCount, sleepMemoListPull);
    }
    // Reached only through break missingId; id still holds the failed ID, converted here to a
    // package:id/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
