/*
 * Binds the select_user_attribute_list screen into one immutable holder. inflate creates the
 * RelativeLayout tree, and bind resolves the toolbar, the title and description texts, the
 * ListView and a LinearLayout by ID. mainRootLayout is the root itself, so it and getRoot return
 * the same object. bind checks the IDs in a fixed order and reports only the first one it cannot
 * find, so a layout missing several views shows one error at a time.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SelectUserAttributeListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final ListView list;

  /**
   * Same object as rootView, taken by cast in bind instead of being looked up.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final TextView selectDescription;

  @NonNull
  public final TextView selectTitle;

  @NonNull
  public final Toolbar toolBar;

  private SelectUserAttributeListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull ListView list,
      @NonNull RelativeLayout mainRootLayout, @NonNull TextView selectDescription,
      @NonNull TextView selectTitle, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.list = list;
    this.mainRootLayout = mainRootLayout;
    this.selectDescription = selectDescription;
    this.selectTitle = selectTitle;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectUserAttributeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectUserAttributeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always deferred to the explicit addView below, so the inflater uses parent only
    // for layout parameters.
    View root = inflater.inflate(R.layout.select_user_attribute_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectUserAttributeListBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it still names the view that failed,
    // which the message after the block reports.
    missingId: {
      id = R.id.LinearLayout1;
      LinearLayout LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root carries this ID itself, so it is cast rather than searched for, and id is left
      // unchanged because the step cannot fail by lookup.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      id = R.id.selectDescription;
      TextView selectDescription = ViewBindings.findChildViewById(rootView, id);
      if (selectDescription == null) {
        break missingId;
      }

      id = R.id.selectTitle;
      TextView selectTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectTitle == null) {
        break missingId;
      }

      // The resource name is snake_case (tool_bar) while the field is camelCase (toolBar); the
      // error message uses the resource name.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      return new SelectUserAttributeListBinding((RelativeLayout) rootView, LinearLayout1, list,
          mainRootLayout, selectDescription, selectTitle, toolBar);
    }
    // getResourceName converts the numeric ID into its full package:type/entry name, so a missing
    // list gives a message ending in id/list rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
