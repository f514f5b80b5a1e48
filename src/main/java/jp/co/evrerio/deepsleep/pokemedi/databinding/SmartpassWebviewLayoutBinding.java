/*
 * Binds the smartpass_webview_layout views into typed final fields: a LinearLayout root holding a
 * WebView, a ProgressBar in a wrapping FrameLayout, another FrameLayout, a Toolbar and two
 * Buttons. Both inflate overloads build the tree and pass its root to bind. bind looks up each
 * child id in a fixed order and calls the private constructor only when all were found, so a
 * returned instance has no null field.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SmartpassWebviewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar ProgressBar01;

  @NonNull
  public final FrameLayout ProgressBarWrapper01;

  /**
   * Comes from R.id.closeButton and is a separate view from webviewClose, which comes from
   * R.id.webview_close.
   */
  @NonNull
  public final Button closeButton;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final WebView webView1;

  @NonNull
  public final Button webviewClose;

  private SmartpassWebviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar ProgressBar01, @NonNull FrameLayout ProgressBarWrapper01,
      @NonNull Button closeButton, @NonNull FrameLayout frameLayout3, @NonNull Toolbar toolBar,
      @NonNull WebView webView1, @NonNull Button webviewClose) {
    this.rootView = rootView;
    this.ProgressBar01 = ProgressBar01;
    this.ProgressBarWrapper01 = ProgressBarWrapper01;
    this.closeButton = closeButton;
    this.frameLayout3 = frameLayout3;
    this.toolBar = toolBar;
    this.webView1 = webView1;
    this.webviewClose = webviewClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartpassWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartpassWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent, which is what bind needs; parent, when given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.smartpass_webview_layout, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException at this call, so
      // callers that attach must pass a container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartpassWebviewLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds the id that was looked up last.
    int id;
    // A break jumps past the constructor to the throw below: if webView1 is not found, id holds
    // R.id.webView1, the webview_close lookup never runs, and the message names webView1.
    missingId: {
      id = R.id.ProgressBar01;
      ProgressBar ProgressBar01 = ViewBindings.findChildViewById(rootView, id);
      if (ProgressBar01 == null) {
        break missingId;
      }

      id = R.id.ProgressBarWrapper01;
      FrameLayout ProgressBarWrapper01 = ViewBindings.findChildViewById(rootView, id);
      if (ProgressBarWrapper01 == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.webView1;
      WebView webView1 = ViewBindings.findChildViewById(rootView, id);
      if (webView1 == null) {
        break missingId;
      }

      id = R.id.webview_close;
      Button webviewClose = ViewBindings.findChildViewById(rootView, id);
      if (webviewClose == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all seven lookups succeed; a root of another type
      // throws ClassCastException here instead of the missing-view error.
      return new SmartpassWebviewLayoutBinding((LinearLayout) rootView, ProgressBar01,
          ProgressBarWrapper01, closeButton, frameLayout3, toolBar, webView1, webviewClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
