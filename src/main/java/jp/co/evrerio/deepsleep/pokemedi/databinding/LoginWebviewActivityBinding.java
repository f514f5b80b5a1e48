/*
 * Gives typed access to the views of the login web view layout. Either inflate method builds the
 * view tree and passes its root to bind. bind finds the progress bar, its wrapper frame and the
 * web view by id and keeps them with the root in one immutable object. mainRootLayout and getRoot
 * both return that same root.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class LoginWebviewActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar ProgressBar01;

  @NonNull
  public final FrameLayout ProgressBarWrapper01;

  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final WebView webview;

  private LoginWebviewActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar ProgressBar01, @NonNull FrameLayout ProgressBarWrapper01,
      @NonNull RelativeLayout mainRootLayout, @NonNull WebView webview) {
    this.rootView = rootView;
    this.ProgressBar01 = ProgressBar01;
    this.ProgressBarWrapper01 = ProgressBarWrapper01;
    this.mainRootLayout = mainRootLayout;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginWebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout gets no parent layout parameters and stays unattached, so the
    // caller must add getRoot() to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginWebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the parent only supplies layout parameters; the
    // next step attaches explicitly and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.login_webview_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginWebviewActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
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

      // The main layout needs no lookup because it is the root itself; a root that is not a
      // RelativeLayout fails this cast with a ClassCastException.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new LoginWebviewActivityBinding((RelativeLayout) rootView, ProgressBar01,
          ProgressBarWrapper01, mainRootLayout, webview);
    }
    // id still holds the last id tried, which is the one that failed, so the message names the
    // missing view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
