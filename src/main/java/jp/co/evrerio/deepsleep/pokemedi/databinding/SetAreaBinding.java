/*
 * Binds the set_area screen into typed references for the toolbar, a description text, a location
 * value text with its FrameLayout, an OK button, a reload image button and a LinearLayout. inflate
 * creates the RelativeLayout tree and passes it to bind, which resolves the children by ID in
 * declaration order. It treats the root as mainRootLayout. The first missing child aborts binding
 * with a NullPointerException naming its resource.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SetAreaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView description;

  /**
   * Typed as LinearLayout; if the view with this ID is of another type, assigning the lookup
   * result in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout frameLayout3;

  @NonNull
  public final FrameLayout locationLayout;

  @NonNull
  public final TextView locationValue;

  /**
   * Same object as rootView; bind takes it by casting the root.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final Button okButton;

  @NonNull
  public final ImageButton reloadButton;

  @NonNull
  public final Toolbar toolBar;

  private SetAreaBinding(@NonNull RelativeLayout rootView, @NonNull TextView description,
      @NonNull LinearLayout frameLayout3, @NonNull FrameLayout locationLayout,
      @NonNull TextView locationValue, @NonNull RelativeLayout mainRootLayout,
      @NonNull Button okButton, @NonNull ImageButton reloadButton, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.description = description;
    this.frameLayout3 = frameLayout3;
    this.locationLayout = locationLayout;
    this.locationValue = locationValue;
    this.mainRootLayout = mainRootLayout;
    this.okButton = okButton;
    this.reloadButton = reloadButton;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; attaching is left to the explicit addView so the
    // view is not added twice.
    View root = inflater.inflate(R.layout.set_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetAreaBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break reports exactly the first absent view, for
    // example okButton when the four earlier views exist.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      LinearLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      FrameLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.locationValue;
      TextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
        break missingId;
      }

      // The root itself carries this ID, so there is no lookup and no way for this step to break
      // out.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      ImageButton reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // The root is cast twice, once for rootView and once earlier for mainRootLayout; both hold
      // the same view.
      return new SetAreaBinding((RelativeLayout) rootView, description, frameLayout3,
          locationLayout, locationValue, mainRootLayout, okButton, reloadButton, toolBar);
    }
    // Reached only through a break, so id is always assigned here; the full resource name is
    // appended to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
