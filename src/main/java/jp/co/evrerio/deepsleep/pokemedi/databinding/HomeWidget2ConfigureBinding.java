/*
 * Wraps the home_widget2_configure layout, whose root is a LinearLayout, and keeps typed
 * references to its ten named child views. Both inflate overloads end in bind. bind resolves each
 * ID in turn and creates the instance only when all of them exist, otherwise it throws a
 * NullPointerException that names the first missing ID.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class HomeWidget2ConfigureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final RelativeLayout widgetBlack;

  @NonNull
  public final ImageView widgetIvBlack;

  @NonNull
  public final ImageView widgetIvNormal;

  @NonNull
  public final ImageView widgetIvWhite;

  @NonNull
  public final RelativeLayout widgetNormal;

  @NonNull
  public final TextView widgetTvBlack;

  @NonNull
  public final TextView widgetTvNormal;

  @NonNull
  public final TextView widgetTvWhite;

  @NonNull
  public final RelativeLayout widgetWhite;

  /**
   * Only bind calls this, after it has null-checked every view.
   */
  private HomeWidget2ConfigureBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull RelativeLayout widgetBlack, @NonNull ImageView widgetIvBlack,
      @NonNull ImageView widgetIvNormal, @NonNull ImageView widgetIvWhite,
      @NonNull RelativeLayout widgetNormal, @NonNull TextView widgetTvBlack,
      @NonNull TextView widgetTvNormal, @NonNull TextView widgetTvWhite,
      @NonNull RelativeLayout widgetWhite) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.widgetBlack = widgetBlack;
    this.widgetIvBlack = widgetIvBlack;
    this.widgetIvNormal = widgetIvNormal;
    this.widgetIvWhite = widgetIvWhite;
    this.widgetNormal = widgetNormal;
    this.widgetTvBlack = widgetTvBlack;
    this.widgetTvNormal = widgetTvNormal;
    this.widgetTvWhite = widgetTvWhite;
    this.widgetWhite = widgetWhite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWidget2ConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWidget2ConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the call return the layout root instead of parent, while
    // parent can still supply the root's layout params.
    View root = inflater.inflate(R.layout.home_widget2_configure, parent, false);
    // parent has to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWidget2ConfigureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this label skips the return and goes to the error path; id then holds the ID
    // whose lookup failed.
    missingId: {
      id = R.id.btn_back;
      // Assigning to ImageButton means a view of a different class under btn_back fails with
      // ClassCastException, not with the missing-view error.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.widget_black;
      RelativeLayout widgetBlack = ViewBindings.findChildViewById(rootView, id);
      if (widgetBlack == null) {
        break missingId;
      }

      id = R.id.widget_iv_black;
      ImageView widgetIvBlack = ViewBindings.findChildViewById(rootView, id);
      if (widgetIvBlack == null) {
        break missingId;
      }

      id = R.id.widget_iv_normal;
      ImageView widgetIvNormal = ViewBindings.findChildViewById(rootView, id);
      if (widgetIvNormal == null) {
        break missingId;
      }

      id = R.id.widget_iv_white;
      ImageView widgetIvWhite = ViewBindings.findChildViewById(rootView, id);
      if (widgetIvWhite == null) {
        break missingId;
      }

      id = R.id.widget_normal;
      RelativeLayout widgetNormal = ViewBindings.findChildViewById(rootView, id);
      if (widgetNormal == null) {
        break missingId;
      }

      // IDs are checked in this order, so if widget_tv_black and widget_white are both absent the
      // message names widget_tv_black.
      id = R.id.widget_tv_black;
      TextView widgetTvBlack = ViewBindings.findChildViewById(rootView, id);
      if (widgetTvBlack == null) {
        break missingId;
      }

      id = R.id.widget_tv_normal;
      TextView widgetTvNormal = ViewBindings.findChildViewById(rootView, id);
      if (widgetTvNormal == null) {
        break missingId;
      }

      id = R.id.widget_tv_white;
      TextView widgetTvWhite = ViewBindings.findChildViewById(rootView, id);
      if (widgetTvWhite == null) {
        break missingId;
      }

      id = R.id.widget_white;
      RelativeLayout widgetWhite = ViewBindings.findChildViewById(rootView, id);
      if (widgetWhite == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all ten lookups
      // have succeeded.
      return new HomeWidget2ConfigureBinding((LinearLayout) rootView, btnBack, widgetBlack,
          widgetIvBlack, widgetIvNormal, widgetIvWhite, widgetNormal, widgetTvBlack, widgetTvNormal,
          widgetTvWhite, widgetWhite);
    }
    // Converts the failed numeric id into its full resource name, for example ending in
    // ":id/widget_normal", for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
