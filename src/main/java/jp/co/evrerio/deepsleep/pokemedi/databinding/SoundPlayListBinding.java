/*
 * Binds sound_play_list: a LinearLayout holding a shuffle Switch inside a FrameLayout, plus a
 * TouchListView from the project's draggable list library. inflate produces the tree, and bind
 * resolves the three children by id. If any is missing, bind throws a NullPointerException with
 * the first missing resource name instead of returning a partial binding.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.draggablelistview.TouchListView;

public final class SoundPlayListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout shuffleLayout;

  @NonNull
  public final Switch shuffleSwitch;

  /**
   * Its type comes from jp.co.evrerio.sleep.lib.draggablelistview. A view of another class at the
   * sound_list id makes the typed assignment in bind fail with a ClassCastException.
   */
  @NonNull
  public final TouchListView soundList;

  private SoundPlayListBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout shuffleLayout, @NonNull Switch shuffleSwitch,
      @NonNull TouchListView soundList) {
    this.rootView = rootView;
    this.shuffleLayout = shuffleLayout;
    this.shuffleSwitch = shuffleSwitch;
    this.soundList = soundList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundPlayListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundPlayListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sound_play_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundPlayListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.shuffleLayout;
      FrameLayout shuffleLayout = ViewBindings.findChildViewById(rootView, id);
      if (shuffleLayout == null) {
        break missingId;
      }

      id = R.id.shuffleSwitch;
      Switch shuffleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shuffleSwitch == null) {
        break missingId;
      }

      // Checked last: when shuffleLayout and shuffleSwitch exist but sound_list does not, the
      // message names sound_list.
      id = R.id.sound_list;
      TouchListView soundList = ViewBindings.findChildViewById(rootView, id);
      if (soundList == null) {
        break missingId;
      }

      return new SoundPlayListBinding((LinearLayout) rootView, shuffleLayout, shuffleSwitch,
          soundList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
