/*
 * Inflates the fragment_sleep_memo_preset layout and holds its views in final, typed fields, among
 * them a TextView named btnDone, a ListView and a title. bind checks each ID under the root in a
 * fixed order and only then calls the private constructor; the first absent ID ends the process
 * with a NullPointerException naming it, so no partly filled binding is returned.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FragmentSleepMemoPresetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDone;

  @NonNull
  public final ListView listView;

  /**
   * lv0 is typed as plain View while lv1 and lv21 are RelativeLayouts; a layout change to these
   * IDs must keep the types compatible, or the assignment from findChildViewById fails with
   * ClassCastException.
   */
  @NonNull
  public final View lv0;

  @NonNull
  public final RelativeLayout lv1;

  @NonNull
  public final RelativeLayout lv21;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView title;

  private FragmentSleepMemoPresetBinding(@NonNull LinearLayout rootView, @NonNull TextView btnDone,
      @NonNull ListView listView, @NonNull View lv0, @NonNull RelativeLayout lv1,
      @NonNull RelativeLayout lv21, @NonNull LinearLayout rootLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnDone = btnDone;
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
  public static FragmentSleepMemoPresetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepMemoPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout params; because attachToRoot is false the inflater
    // returns the root itself, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_sleep_memo_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepMemoPresetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnDone;
      TextView btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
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

      // rootLayout is the root view cast, not looked up, so it equals getRoot(); this cast throws
      // ClassCastException for a root that is not a LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentSleepMemoPresetBinding((LinearLayout) rootView, btnDone, listView, lv0, lv1,
          lv21, rootLayout, title);
    }
    // id still names the failed lookup when control arrives here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
