/*
 * Binds a layout whose root is a LinearLayout holding a web view, a toolbar, two buttons and a
 * progress bar inside a frame, and exposes each as a final field. inflate builds the view tree and
 * hands it to bind, or a caller passes an existing tree to bind directly. Both paths end in the
 * private constructor, so a binding exists only once every required child has been found.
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

public final class SignInWithAppleWebviewLayoutBinding implements ViewBinding {
  /**
   * The root returned by getRoot; every public field below is a view found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar ProgressBar01;

  @NonNull
  public final FrameLayout ProgressBarWrapper01;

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

  private SignInWithAppleWebviewLayoutBinding(@NonNull LinearLayout rootView,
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
  public static SignInWithAppleWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInWithAppleWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout parameters apply to the root. Attaching is always
    // false here and is done by hand below, so attachToParent true with a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.sign_in_with_apple_webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInWithAppleWebviewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order and stop at the first miss, so only one missing view is reported.
    // A break leaves this block with id still naming that view.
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

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new SignInWithAppleWebviewLayoutBinding((LinearLayout) rootView, ProgressBar01,
          ProgressBarWrapper01, closeButton, frameLayout3, toolBar, webView1, webviewClose);
    }
    // For example, a missing close button leaves id at R.id.webview_close, so the message ends
    // with id/webview_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
