/*
 * Binds the campaign list web view layout, a LinearLayout root holding a progress bar and its
 * FrameLayout wrapper, a toolbar, a WebView and a close button. Either inflate overload ends in
 * bind, which finds the five children by id in declaration order and throws a NullPointerException
 * naming the first absent one. A view declared under one of these ids as a different class fails
 * with ClassCastException at its assignment, not with the missing-view message.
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

public final class CampaignListWebviewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar ProgressBar01;

  @NonNull
  public final FrameLayout ProgressBarWrapper01;

  /**
   * The androidx appcompat Toolbar, not the platform one, so the layout must declare that class
   * under this id.
   */
  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final WebView webView1;

  @NonNull
  public final Button webviewClose;

  private CampaignListWebviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar ProgressBar01, @NonNull FrameLayout ProgressBarWrapper01,
      @NonNull Toolbar toolBar, @NonNull WebView webView1, @NonNull Button webviewClose) {
    this.rootView = rootView;
    this.ProgressBar01 = ProgressBar01;
    this.ProgressBarWrapper01 = ProgressBarWrapper01;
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
  public static CampaignListWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CampaignListWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent only shapes layout parameters; when true, addView below
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.campaign_list_webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CampaignListWebviewLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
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

      // The id resource is tool_bar while the field is toolBar, and webview_close maps to
      // webviewClose the same way, so searching the layout for the field name will not find these.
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

      // Reaching here means all five lookups succeeded; the root cast still throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new CampaignListWebviewLayoutBinding((LinearLayout) rootView, ProgressBar01,
          ProgressBarWrapper01, toolBar, webView1, webviewClose);
    }
    // The id left over from the last assignment identifies which view was missing, rendered as
    // package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
