/*
 * Gives typed access to the views of the webview_dialog resource, whose root is a RelativeLayout.
 * inflate builds the tree and passes its root to bind. bind requires three views by ID, throws
 * naming the first one absent, and otherwise returns a binding that holds them.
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

public final class WebviewDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar ProgressBar01;

  @NonNull
  public final FrameLayout ProgressBarWrapper01;

  @NonNull
  public final WebView webview;

  /**
   * Private; only bind constructs it, after each view was found.
   */
  private WebviewDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar ProgressBar01, @NonNull FrameLayout ProgressBarWrapper01,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.ProgressBar01 = ProgressBar01;
    this.ProgressBarWrapper01 = ProgressBarWrapper01;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root rather than the parent. attachToParent
    // then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.webview_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookup order decides the error: with both the wrapper and webview absent, the exception
    // names ProgressBarWrapper01.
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

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after all three lookups, so a different root type throws
      // ClassCastException here.
      return new WebviewDialogBinding((RelativeLayout) rootView, ProgressBar01, ProgressBarWrapper01,
          webview);
    }
    // id still holds the ID whose lookup broke out, resolved here to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
