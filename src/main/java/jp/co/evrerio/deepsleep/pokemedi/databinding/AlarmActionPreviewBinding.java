/*
 * Binds a RelativeLayout root that must contain a FrameLayout with id fragmentLayout, and exposes
 * both as fields. inflate builds the view tree and hands it to bind; bind casts the root, looks up
 * the child, and throws with the id's resource name if the child is absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class AlarmActionPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; the root itself is exposed again under this name.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final FrameLayout fragmentLayout;

  private AlarmActionPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull FrameLayout fragmentLayout) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.fragmentLayout = fragmentLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmActionPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmActionPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. A true attachToParent needs a non-null parent,
    // since addView is then called on it directly.
    View root = inflater.inflate(R.layout.alarm_action_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmActionPreviewBinding bind(@NonNull View rootView) {
    // id of the view being looked up, reported if it is missing
    int id;
    // Breaking out of this block skips the return and reaches the error path, with id still
    // holding the lookup that failed.
    missingId: {
      RelativeLayout relativeLayout = (RelativeLayout) rootView;

      id = R.id.fragmentLayout;
      FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      return new AlarmActionPreviewBinding((RelativeLayout) rootView, relativeLayout,
          fragmentLayout);
    }
    // Turns the numeric id into its package:type/entry name so the message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
