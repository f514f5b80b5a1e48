/*
 * Binds the fragment_sound_library_list layout: a back button, a divider, a header with its text,
 * a list and a sound controller view under a RelativeLayout root. Inflation and direct binding
 * both end in bind, which looks up each child in a fixed order and builds the object only when all
 * of them exist. getRoot and rootFragment give the same root view. The first missing id stops
 * binding with an exception carrying its resource name.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.soundlibrary.ListenSoundControllerView;

public final class FragmentSoundLibraryListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * It is typed as a plain View, so any widget class placed under this id passes the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final ListView listView;

  /**
   * This is the root itself, set by a cast in bind and never found by id, so it is identical to
   * getRoot.
   */
  @NonNull
  public final RelativeLayout rootFragment;

  @NonNull
  public final ListenSoundControllerView soundController;

  private FragmentSoundLibraryListBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull View divider, @NonNull RelativeLayout header,
      @NonNull AppCompatTextView headerText, @NonNull ListView listView,
      @NonNull RelativeLayout rootFragment, @NonNull ListenSoundControllerView soundController) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.divider = divider;
    this.header = header;
    this.headerText = headerText;
    this.listView = listView;
    this.rootFragment = rootFragment;
    this.soundController = soundController;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundLibraryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundLibraryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the new view detached while still using the parent for layout
    // params. A true attachToParent therefore requires a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.fragment_sound_library_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundLibraryListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is recorded before its lookup, so a break reports the earliest missing view. For
    // example, if both header and soundController are absent, the message names header.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerText;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The root is cast here, before soundController is looked up. A non-RelativeLayout root
      // throws ClassCastException even if soundController is also missing.
      RelativeLayout rootFragment = (RelativeLayout) rootView;

      id = R.id.soundController;
      // A view under this id that is not a ListenSoundControllerView throws ClassCastException at
      // this assignment.
      ListenSoundControllerView soundController = ViewBindings.findChildViewById(rootView, id);
      if (soundController == null) {
        break missingId;
      }

      return new FragmentSoundLibraryListBinding((RelativeLayout) rootView, btnBack, divider,
          header, headerText, listView, rootFragment, soundController);
    }
    // The stored id is converted to its resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
