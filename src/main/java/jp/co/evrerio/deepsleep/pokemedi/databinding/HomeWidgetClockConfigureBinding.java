/*
 * Wraps the home_widget_clock_configure layout, a LinearLayout root with seven named child views,
 * and keeps a typed reference to each. The inflate overloads end in bind, which looks up each ID
 * in order and throws a NullPointerException naming the first one absent. The IDs and classes it
 * requires are a subset of those HomeWidget2ConfigureBinding.bind requires, with the same root
 * type, so any root that bind accepts is also accepted here.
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

public final class HomeWidgetClockConfigureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final RelativeLayout widgetBlack;

  @NonNull
  public final ImageView widgetIvBlack;

  @NonNull
  public final ImageView widgetIvWhite;

  @NonNull
  public final TextView widgetTvBlack;

  @NonNull
  public final TextView widgetTvWhite;

  @NonNull
  public final RelativeLayout widgetWhite;

  /**
   * Reached only from bind once all seven views are known to be non-null.
   */
  private HomeWidgetClockConfigureBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull RelativeLayout widgetBlack,
      @NonNull ImageView widgetIvBlack, @NonNull ImageView widgetIvWhite,
      @NonNull TextView widgetTvBlack, @NonNull TextView widgetTvWhite,
      @NonNull RelativeLayout widgetWhite) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.widgetBlack = widgetBlack;
    this.widgetIvBlack = widgetIvBlack;
    this.widgetIvWhite = widgetIvWhite;
    this.widgetTvBlack = widgetTvBlack;
    this.widgetTvWhite = widgetTvWhite;
    this.widgetWhite = widgetWhite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWidgetClockConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWidgetClockConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root itself, and attaching is done separately below if
    // requested.
    View root = inflater.inflate(R.layout.home_widget_clock_configure, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWidgetClockConfigureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from this label leads to the exception below, and id still names the lookup that
    // failed.
    missingId: {
      id = R.id.btn_back;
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

      id = R.id.widget_iv_white;
      ImageView widgetIvWhite = ViewBindings.findChildViewById(rootView, id);
      if (widgetIvWhite == null) {
        break missingId;
      }

      // Checking runs in this fixed order, so when widget_tv_black and widget_white are both
      // absent the reported ID is widget_tv_black.
      id = R.id.widget_tv_black;
      TextView widgetTvBlack = ViewBindings.findChildViewById(rootView, id);
      if (widgetTvBlack == null) {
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

      // The cast throws ClassCastException for a root of any other class, even after every lookup
      // succeeded.
      return new HomeWidgetClockConfigureBinding((LinearLayout) rootView, btnBack, widgetBlack,
          widgetIvBlack, widgetIvWhite, widgetTvBlack, widgetTvWhite, widgetWhite);
    }
    // Converts the failed id into its full resource name, for example ending in ":id/btn_back",
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
