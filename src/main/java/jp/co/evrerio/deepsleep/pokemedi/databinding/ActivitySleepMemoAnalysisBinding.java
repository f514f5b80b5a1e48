/*
 * Binds activity_sleep_memo_analysis, a FrameLayout root holding two FrameLayout children,
 * container and container2. bind checks container first, then container2, and throws a
 * NullPointerException naming the first one missing. Otherwise it casts the root and builds the
 * binding.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Direct references to the views of activity_sleep_memo_analysis.
 */
public final class ActivitySleepMemoAnalysisBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout container2;

  private ActivitySleepMemoAnalysisBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull FrameLayout container2) {
    this.rootView = rootView;
    this.container = container;
    this.container2 = container2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySleepMemoAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySleepMemoAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens in the next step.
    View root = inflater.inflate(R.layout.activity_sleep_memo_analysis, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws before bind.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySleepMemoAnalysisBinding bind(@NonNull View rootView) {
    // Lookups search below the root only, so a root that itself had the container id would not
    // match.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.container2;
      FrameLayout container2 = ViewBindings.findChildViewById(rootView, id);
      if (container2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is some other view class.
      return new ActivitySleepMemoAnalysisBinding((FrameLayout) rootView, container, container2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
