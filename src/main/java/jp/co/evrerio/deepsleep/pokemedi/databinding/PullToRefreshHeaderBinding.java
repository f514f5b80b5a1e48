/*
 * Binds the pull_to_refresh_header layout. Its FrameLayout root is exposed as pullToRefreshHeader,
 * and it contains a ProgressBar and a TextView. bind takes the header field directly from the root
 * and looks up the other two by id in order, throwing if either is absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class PullToRefreshHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout pullToRefreshHeader;

  @NonNull
  public final ProgressBar pullToRefreshHeaderProgress;

  @NonNull
  public final TextView pullToRefreshText;

  private PullToRefreshHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout pullToRefreshHeader,
      @NonNull ProgressBar pullToRefreshHeaderProgress, @NonNull TextView pullToRefreshText) {
    this.rootView = rootView;
    this.pullToRefreshHeader = pullToRefreshHeader;
    this.pullToRefreshHeaderProgress = pullToRefreshHeaderProgress;
    this.pullToRefreshText = pullToRefreshText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PullToRefreshHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PullToRefreshHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pull_to_refresh_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PullToRefreshHeaderBinding bind(@NonNull View rootView) {
    // The header field is the root itself, so it needs no lookup and cannot be reported as
    // missing; a root of another class fails this cast with ClassCastException.
    FrameLayout pullToRefreshHeader = (FrameLayout) rootView;

    int id;
    missingId: {
      // The progress bar is checked first, so when both children are absent the message names
      // pull_to_refresh_header_progress.
      id = R.id.pull_to_refresh_header_progress;
      ProgressBar pullToRefreshHeaderProgress = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshHeaderProgress == null) {
        break missingId;
      }

      id = R.id.pull_to_refresh_text;
      TextView pullToRefreshText = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshText == null) {
        break missingId;
      }

      // pullToRefreshHeader and rootView end up as the same FrameLayout instance.
      return new PullToRefreshHeaderBinding((FrameLayout) rootView, pullToRefreshHeader,
          pullToRefreshHeaderProgress, pullToRefreshText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
