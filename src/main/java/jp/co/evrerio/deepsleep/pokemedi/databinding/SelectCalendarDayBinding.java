/*
 * Binds the select_calendar_day layout, whose ConstraintLayout root holds a single TextView. bind
 * takes the root itself as the day layout, looks up tvDay by id and builds the object, throwing if
 * tvDay is absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

@SuppressWarnings("unused")
public final class SelectCalendarDayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills it from the cast root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout itemDayLayout;

  @NonNull
  public final TextView tvDay;

  private SelectCalendarDayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemDayLayout, @NonNull TextView tvDay) {
    this.rootView = rootView;
    this.itemDayLayout = itemDayLayout;
    this.tvDay = tvDay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectCalendarDayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No id is recorded for this step because the root is used directly; the cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      ConstraintLayout itemDayLayout = (ConstraintLayout) rootView;

      id = R.id.tvDay;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      return new SelectCalendarDayBinding((ConstraintLayout) rootView, itemDayLayout, tvDay);
    }
    // Only the tvDay lookup can break out of the block, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
