/*
 * Binds a LinearLayout row holding one TextView msg, seven ImageViews progress1 to progress7 and
 * an ImageView treasureBox. inflate creates the tree from its layout and passes it to bind, which
 * casts the root and then looks up the nine children one at a time in declared order. The first
 * lookup that returns null ends the search and is reported by resource name in a
 * NullPointerException. A successful bind therefore guarantees that every field is non-null.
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

public final class AlarmListGiftProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, not a child; bind reuses the cast root for it.
   */
  @NonNull
  public final LinearLayout alarmHeaderRoot;

  @NonNull
  public final TextView msg;

  @NonNull
  public final ImageView progress1;

  @NonNull
  public final ImageView progress2;

  @NonNull
  public final ImageView progress3;

  @NonNull
  public final ImageView progress4;

  @NonNull
  public final ImageView progress5;

  @NonNull
  public final ImageView progress6;

  @NonNull
  public final ImageView progress7;

  @NonNull
  public final ImageView treasureBox;

  private AlarmListGiftProgressBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alarmHeaderRoot, @NonNull TextView msg, @NonNull ImageView progress1,
      @NonNull ImageView progress2, @NonNull ImageView progress3, @NonNull ImageView progress4,
      @NonNull ImageView progress5, @NonNull ImageView progress6, @NonNull ImageView progress7,
      @NonNull ImageView treasureBox) {
    this.rootView = rootView;
    this.alarmHeaderRoot = alarmHeaderRoot;
    this.msg = msg;
    this.progress1 = progress1;
    this.progress2 = progress2;
    this.progress3 = progress3;
    this.progress4 = progress4;
    this.progress5 = progress5;
    this.progress6 = progress6;
    this.progress7 = progress7;
    this.treasureBox = treasureBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmListGiftProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmListGiftProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for layout params. When attachToParent is true, parent
    // must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.alarm_list_gift_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmListGiftProgressBinding bind(@NonNull View rootView) {
    // id of the view being looked up, reported if it is missing
    int id;
    // Each step stores the id before the lookup, so on a break id names exactly the failing view.
    // Example: with msg, progress1 and progress2 present but progress3 absent, the checks stop at
    // progress3 and the message names progress3; later views such as treasureBox are never
    // examined.
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when all children exist.
      LinearLayout alarmHeaderRoot = (LinearLayout) rootView;

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.progress1;
      ImageView progress1 = ViewBindings.findChildViewById(rootView, id);
      if (progress1 == null) {
        break missingId;
      }

      id = R.id.progress2;
      ImageView progress2 = ViewBindings.findChildViewById(rootView, id);
      if (progress2 == null) {
        break missingId;
      }

      id = R.id.progress3;
      ImageView progress3 = ViewBindings.findChildViewById(rootView, id);
      if (progress3 == null) {
        break missingId;
      }

      id = R.id.progress4;
      ImageView progress4 = ViewBindings.findChildViewById(rootView, id);
      if (progress4 == null) {
        break missingId;
      }

      id = R.id.progress5;
      ImageView progress5 = ViewBindings.findChildViewById(rootView, id);
      if (progress5 == null) {
        break missingId;
      }

      id = R.id.progress6;
      ImageView progress6 = ViewBindings.findChildViewById(rootView, id);
      if (progress6 == null) {
        break missingId;
      }

      id = R.id.progress7;
      ImageView progress7 = ViewBindings.findChildViewById(rootView, id);
      if (progress7 == null) {
        break missingId;
      }

      id = R.id.treasureBox;
      ImageView treasureBox = ViewBindings.findChildViewById(rootView, id);
      if (treasureBox == null) {
        break missingId;
      }

      return new AlarmListGiftProgressBinding((LinearLayout) rootView, alarmHeaderRoot, msg,
          progress1, progress2, progress3, progress4, progress5, progress6, progress7, treasureBox);
    }
    // getResourceName yields the package:type/entry form, e.g. ending in id/treasureBox when that
    // last view is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
