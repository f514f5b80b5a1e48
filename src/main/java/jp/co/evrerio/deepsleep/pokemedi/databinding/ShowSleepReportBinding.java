/*
 * Binds the show_sleep_report layout: a RelativeLayout root and a PhotoView from the
 * uk.co.senab.photoview library, which supports zoom and pan. inflate builds the tree and hands it
 * to bind. bind takes the root as RelativeLayout1 and looks up the PhotoView by ID, throwing a
 * NullPointerException naming the ID if it is missing.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

import uk.co.senab.photoview.PhotoView;

public final class ShowSleepReportBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind obtains it by casting the root.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final PhotoView image;

  private ShowSleepReportBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull PhotoView image) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.image = image;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowSleepReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowSleepReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below rather than by the inflater, so the view is
    // attached at most once.
    View root = inflater.inflate(R.layout.show_sleep_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowSleepReportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first and assigns no ID; a wrong root type throws ClassCastException before
      // any lookup.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      // Only this lookup can break out, so the error message always names the image ID.
      id = R.id.image;
      PhotoView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new ShowSleepReportBinding((RelativeLayout) rootView, RelativeLayout1, image);
    }
    // id is definitely assigned here, because the only break follows its assignment on the image
    // step.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
