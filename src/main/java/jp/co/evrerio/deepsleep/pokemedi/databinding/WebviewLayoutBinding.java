/*
 * Gives typed access to the views of the webview_layout resource, whose root is a LinearLayout.
 * inflate builds the tree from that layout and passes its root to bind. bind looks up six required
 * views by ID in a fixed order, throws naming the first absent one, and otherwise returns a
 * binding whose getRoot yields that root.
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

public final class WebviewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar ProgressBar01;

  @NonNull
  public final FrameLayout ProgressBarWrapper01;

  /**
   * Declared as LinearLayout; bind's assignment throws ClassCastException if the layout puts a
   * different class under this ID.
   */
  @NonNull
  public final LinearLayout frameLayout3;

  /**
   * This is the AppCompat Toolbar, not android.widget.Toolbar. The layout must use the same class,
   * or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final WebView webView1;

  @NonNull
  public final Button webviewClose;

  /**
   * Private, so bind is the only path to an instance, and only after each lookup succeeded.
   */
  private WebviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar ProgressBar01, @NonNull FrameLayout ProgressBarWrapper01,
      @NonNull LinearLayout frameLayout3, @NonNull Toolbar toolBar, @NonNull WebView webView1,
      @NonNull Button webviewClose) {
    this.rootView = rootView;
    this.ProgressBar01 = ProgressBar01;
    this.ProgressBarWrapper01 = ProgressBarWrapper01;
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
  public static WebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the layout root rather than the parent. When
    // attachToParent is true, addView attaches it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each step records its ID before searching, so a break leaves id on the failing view. With
    // both tool_bar and webview_close missing, the error names tool_bar.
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

      id = R.id.frameLayout3;
      LinearLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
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

      // The root cast happens only after all six views are found; a root that is not a
      // LinearLayout throws ClassCastException here.
      return new WebviewLayoutBinding((LinearLayout) rootView, ProgressBar01, ProgressBarWrapper01,
          frameLayout3, toolBar, webView1, webviewClose);
    }
    // Reached only through a break; the resource name tells which required view the inflated tree
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
