/*
 * Binds the smartpass_wifi_off_layout views into typed final fields: a LinearLayout root with a
 * nested LinearLayout, a FrameLayout, three TextViews, a Toolbar and two Buttons. inflate builds
 * the tree and hands its root to bind. bind resolves all eight children in order and constructs an
 * instance only once every one is found; otherwise it throws, naming the first id that was
 * missing.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SmartpassWifiOffLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  /**
   * A LinearLayout found by id below the root, not the root itself; rootView is kept separately.
   */
  @NonNull
  public final LinearLayout firstShowSmartPassLayout;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView textView25;

  @NonNull
  public final TextView textView30;

  /**
   * Resolved from R.id.toolbar, a different id from the tool_bar that
   * SmartpassWebviewLayoutBinding looks up.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button wifiOffNext;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already been
   * checked for null.
   */
  private SmartpassWifiOffLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeButton, @NonNull LinearLayout firstShowSmartPassLayout,
      @NonNull FrameLayout frameLayout3, @NonNull TextView textView24, @NonNull TextView textView25,
      @NonNull TextView textView30, @NonNull Toolbar toolbar, @NonNull Button wifiOffNext) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.firstShowSmartPassLayout = firstShowSmartPassLayout;
    this.frameLayout3 = frameLayout3;
    this.textView24 = textView24;
    this.textView25 = textView25;
    this.textView30 = textView30;
    this.toolbar = toolbar;
    this.wifiOffNext = wifiOffNext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartpassWifiOffLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartpassWifiOffLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the layout root; attaching is done
    // by hand below and needs parent to be non-null.
    View root = inflater.inflate(R.layout.smartpass_wifi_off_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartpassWifiOffLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id that was looked up last.
    int id;
    // Lookups stop at the first null: with textView25 missing, id is R.id.textView25, textView30,
    // toolbar and wifiOffNext are never searched, and the throw names textView25.
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.firstShowSmartPassLayout;
      LinearLayout firstShowSmartPassLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstShowSmartPassLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      id = R.id.textView30;
      TextView textView30 = ViewBindings.findChildViewById(rootView, id);
      if (textView30 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.wifiOffNext;
      Button wifiOffNext = ViewBindings.findChildViewById(rootView, id);
      if (wifiOffNext == null) {
        break missingId;
      }

      return new SmartpassWifiOffLayoutBinding((LinearLayout) rootView, closeButton,
          firstShowSmartPassLayout, frameLayout3, textView24, textView25, textView30, toolbar,
          wifiOffNext);
    }
    // getResourceName maps the int id to its package:id/entry name, so the message reads as an id
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
