/*
 * Binds a DrawerLayout root and two RelativeLayout children, drawer_right and rootLayout, both
 * required in the layout. Inflation passes the new tree to bind. bind looks the children up in a
 * fixed order, stops at the first one absent, and reports that id by name in a
 * NullPointerException.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class AlarmLayoutBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final RelativeLayout drawerRight;

  /**
   * Same object as rootView, exposed again under the name layoutDrawer.
   */
  @NonNull
  public final DrawerLayout layoutDrawer;

  @NonNull
  public final RelativeLayout rootLayout;

  private AlarmLayoutBinding(@NonNull DrawerLayout rootView, @NonNull RelativeLayout drawerRight,
      @NonNull DrawerLayout layoutDrawer, @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.drawerRight = drawerRight;
    this.layoutDrawer = layoutDrawer;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alarm_layout, parent, false);
    // A true attachToParent requires a non-null parent; the inflater got parent only to build
    // layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmLayoutBinding bind(@NonNull View rootView) {
    // id of the view being looked up, reported if it is missing
    int id;
    // Lookups run in the order drawer_right, then rootLayout. If both are missing, only
    // drawer_right is reported, because the block is left at the first failure.
    missingId: {
      id = R.id.drawer_right;
      RelativeLayout drawerRight = ViewBindings.findChildViewById(rootView, id);
      if (drawerRight == null) {
        break missingId;
      }

      // The cast happens after the first lookup. A root that is not a DrawerLayout therefore fails
      // with ClassCastException only once drawer_right has been found.
      DrawerLayout layoutDrawer = (DrawerLayout) rootView;

      id = R.id.rootLayout;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      return new AlarmLayoutBinding((DrawerLayout) rootView, drawerRight, layoutDrawer, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
