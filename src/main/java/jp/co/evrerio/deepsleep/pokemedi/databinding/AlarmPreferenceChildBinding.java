/*
 * Binds a LinearLayout root with a FrameLayout footer_divider found by an app id, plus icon,
 * summary, title and widget_frame found by android package ids. inflate creates the tree and
 * passes it to bind, which looks the five children up in that order. bind throws a
 * NullPointerException naming the first id it cannot find, so a returned binding has every field
 * set.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class AlarmPreferenceChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only field found by an app-defined id; the other four children use android package ids.
   */
  @NonNull
  public final FrameLayout footerDivider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout widgetFrame;

  private AlarmPreferenceChildBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout footerDivider, @NonNull ImageView icon, @NonNull TextView summary,
      @NonNull TextView title, @NonNull LinearLayout widgetFrame) {
    this.rootView = rootView;
    this.footerDivider = footerDivider;
    this.icon = icon;
    this.summary = summary;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmPreferenceChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmPreferenceChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. With attachToParent true it must not be null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.alarm_preference_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmPreferenceChildBinding bind(@NonNull View rootView) {
    // id of the view being looked up, reported if it is missing
    int id;
    // footer_divider is looked up first. A layout missing it is therefore reported under the app's
    // package, even if views with platform ids are also missing.
    missingId: {
      id = R.id.footer_divider;
      FrameLayout footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      LinearLayout widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // The root cast follows the lookups, so a root that is not a LinearLayout throws
      // ClassCastException only once all five children exist.
      return new AlarmPreferenceChildBinding((LinearLayout) rootView, footerDivider, icon, summary,
          title, widgetFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
