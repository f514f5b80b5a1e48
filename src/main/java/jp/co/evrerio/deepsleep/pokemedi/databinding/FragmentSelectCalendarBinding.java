/*
 * Gives typed access to the LinearLayout root of fragment_select_calendar and its six children:
 * back and month navigation controls, a calendar widget, a plain view called outside and a month
 * text. inflate creates the tree and hands it to bind. bind resolves the children in declaration
 * order and throws NullPointerException naming the first one missing. Only a complete set reaches
 * the private constructor.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kizitonwose.calendar.view.CalendarView;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Direct references to the views of fragment_select_calendar.
 */
public final class FragmentSelectCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPrev;

  /**
   * This is the CalendarView of the kizitonwose calendar library, not android.widget.CalendarView.
   * A platform CalendarView under this id fails the cast in bind.
   */
  @NonNull
  public final CalendarView calendarView;

  /**
   * Typed as plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View outside;

  @NonNull
  public final TextView tvMonthYear;

  private FragmentSelectCalendarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton back, @NonNull ImageView btnNext, @NonNull ImageView btnPrev, @NonNull CalendarView calendarView, @NonNull View outside, @NonNull TextView tvMonthYear) {
    this.rootView = rootView;
    this.back = back;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.calendarView = calendarView;
    this.outside = outside;
    this.tvMonthYear = tvMonthYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectCalendarBinding bind(@NonNull View rootView) {
    // Each lookup stores its id before searching, so the break leaves the first missing id here
    // for the message.
    int id;
    missingId: {
      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      ImageView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.calendarView;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.outside;
      View outside = ViewBindings.findChildViewById(rootView, id);
      if (outside == null) {
        break missingId;
      }

      id = R.id.tvMonthYear;
      TextView tvMonthYear = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthYear == null) {
        break missingId;
      }

      // Built only when all six lookups succeed; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new FragmentSelectCalendarBinding((LinearLayout) rootView, back, btnNext, btnPrev, calendarView, outside, tvMonthYear);
    }
    // getResourceName yields the package:id/name form of that first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
