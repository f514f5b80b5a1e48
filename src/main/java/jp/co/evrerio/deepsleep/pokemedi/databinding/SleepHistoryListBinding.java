/*
 * Binds the sleep_history_list layout: it inflates the layout or takes an existing root, then
 * resolves the one list view it needs and keeps both in an immutable holder. Both inflate
 * overloads end in bind, the single place where lookups happen. A missing view there ends in a
 * NullPointerException that names its ID.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SleepHistoryListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root: bind fills it by casting the root, not by an ID lookup, so it can
   * never be reported missing.
   */
  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final ListView sleepGraphListview;

  private SleepHistoryListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull ListView sleepGraphListview) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.sleepGraphListview = sleepGraphListview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepHistoryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepHistoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes in with attachToRoot false so the inflater can build layout params from it
    // and still return the inflated root, which bind needs. When attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.sleep_history_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepHistoryListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      LinearLayout LinearLayout1 = (LinearLayout) rootView;

      id = R.id.sleep_graph_listview;
      ListView sleepGraphListview = ViewBindings.findChildViewById(rootView, id);
      // The list view is the only child looked up, so this is the only path to the missing-view
      // error.
      if (sleepGraphListview == null) {
        break missingId;
      }

      return new SleepHistoryListBinding((LinearLayout) rootView, LinearLayout1,
          sleepGraphListview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
