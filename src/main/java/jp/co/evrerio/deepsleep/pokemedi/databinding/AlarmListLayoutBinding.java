/*
 * Binds a LinearLayout root containing a RecyclerView, alarm_list_pull, and a FrameLayout,
 * header_divider. Inflation hands the tree to bind, which requires both children and throws naming
 * the first id it does not find. Callers then use the fields instead of searching the tree.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class AlarmListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nothing here configures the RecyclerView; an adapter and layout manager must be set by the
   * caller.
   */
  @NonNull
  public final RecyclerView alarmListPull;

  @NonNull
  public final FrameLayout headerDivider;

  private AlarmListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView alarmListPull, @NonNull FrameLayout headerDivider) {
    this.rootView = rootView;
    this.alarmListPull = alarmListPull;
    this.headerDivider = headerDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params. If attachToParent is true, parent must
    // be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.alarm_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmListLayoutBinding bind(@NonNull View rootView) {
    // id of the view being looked up, reported if it is missing
    int id;
    // alarm_list_pull is checked first, so when both views are missing the message names
    // alarm_list_pull.
    missingId: {
      id = R.id.alarm_list_pull;
      RecyclerView alarmListPull = ViewBindings.findChildViewById(rootView, id);
      if (alarmListPull == null) {
        break missingId;
      }

      id = R.id.header_divider;
      FrameLayout headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      // The root cast comes last, so a non-LinearLayout root is reported by ClassCastException
      // only after both children are found.
      return new AlarmListLayoutBinding((LinearLayout) rootView, alarmListPull, headerDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
