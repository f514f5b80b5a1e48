/*
 * Holds typed references to the twenty-three child views of the activity_sleep_analysis_edit
 * layout and its LinearLayout root. inflate builds the tree and hands it to bind. bind looks up
 * each child by id in field order and breaks out at the first miss to throw an exception naming
 * it; otherwise it casts the root and calls the private constructor. Most views come in sets of
 * three named Start, Sleep and End, each with an App and an Edit variant. The switch is the only
 * control of its kind.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Direct references to the views of activity_sleep_analysis_edit.
 */
public final class ActivitySleepAnalysisEditBinding implements ViewBinding {
  /**
   * The inflated root; bind casts it from its argument and does not look it up by id.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both buttons are plain Buttons; a view of another class under these ids fails with
   * ClassCastException in bind.
   */
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageView ivEndArrow;

  @NonNull
  public final ImageView ivStartArrow;

  /**
   * Six LinearLayout rows follow, an App and an Edit row for each of Start, Sleep and End.
   * Changing any of them to a different layout class in the XML breaks bind with a
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutAppValueEnd;

  @NonNull
  public final LinearLayout layoutAppValueSleep;

  @NonNull
  public final LinearLayout layoutAppValueStart;

  @NonNull
  public final LinearLayout layoutEditValueEnd;

  @NonNull
  public final LinearLayout layoutEditValueSleep;

  @NonNull
  public final LinearLayout layoutEditValueStart;

  /**
   * Must be an android.widget.Switch or a subclass of it; a compound button of another class under
   * this id fails the cast in bind.
   */
  @NonNull
  public final Switch switchUseAppValue;

  /**
   * Twelve TextViews follow: value texts and title texts, each in an App and an Edit set of End,
   * Sleep and Start. All share one type, so bind checks only that each id exists.
   */
  @NonNull
  public final TextView tvAppValueEnd;

  @NonNull
  public final TextView tvAppValueSleep;

  @NonNull
  public final TextView tvAppValueStart;

  @NonNull
  public final TextView tvEditValueEnd;

  @NonNull
  public final TextView tvEditValueSleep;

  @NonNull
  public final TextView tvEditValueStart;

  @NonNull
  public final TextView tvTitleAppValueEnd;

  @NonNull
  public final TextView tvTitleAppValueSleep;

  @NonNull
  public final TextView tvTitleAppValueStart;

  @NonNull
  public final TextView tvTitleEditValueEnd;

  @NonNull
  public final TextView tvTitleEditValueSleep;

  @NonNull
  public final TextView tvTitleEditValueStart;

  /**
   * Arguments follow the same order as the fields and the lookups in bind. With so many views of
   * repeated types, swapping two of them would still compile and silently bind the wrong view, so
   * all three orders must stay in step.
   */
  private ActivitySleepAnalysisEditBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull ImageView ivEndArrow, @NonNull ImageView ivStartArrow, @NonNull LinearLayout layoutAppValueEnd, @NonNull LinearLayout layoutAppValueSleep, @NonNull LinearLayout layoutAppValueStart, @NonNull LinearLayout layoutEditValueEnd, @NonNull LinearLayout layoutEditValueSleep, @NonNull LinearLayout layoutEditValueStart, @NonNull Switch switchUseAppValue, @NonNull TextView tvAppValueEnd, @NonNull TextView tvAppValueSleep, @NonNull TextView tvAppValueStart, @NonNull TextView tvEditValueEnd, @NonNull TextView tvEditValueSleep, @NonNull TextView tvEditValueStart, @NonNull TextView tvTitleAppValueEnd, @NonNull TextView tvTitleAppValueSleep, @NonNull TextView tvTitleAppValueStart, @NonNull TextView tvTitleEditValueEnd, @NonNull TextView tvTitleEditValueSleep, @NonNull TextView tvTitleEditValueStart) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.ivEndArrow = ivEndArrow;
    this.ivStartArrow = ivStartArrow;
    this.layoutAppValueEnd = layoutAppValueEnd;
    this.layoutAppValueSleep = layoutAppValueSleep;
    this.layoutAppValueStart = layoutAppValueStart;
    this.layoutEditValueEnd = layoutEditValueEnd;
    this.layoutEditValueSleep = layoutEditValueSleep;
    this.layoutEditValueStart = layoutEditValueStart;
    this.switchUseAppValue = switchUseAppValue;
    this.tvAppValueEnd = tvAppValueEnd;
    this.tvAppValueSleep = tvAppValueSleep;
    this.tvAppValueStart = tvAppValueStart;
    this.tvEditValueEnd = tvEditValueEnd;
    this.tvEditValueSleep = tvEditValueSleep;
    this.tvEditValueStart = tvEditValueStart;
    this.tvTitleAppValueEnd = tvTitleAppValueEnd;
    this.tvTitleAppValueSleep = tvTitleAppValueSleep;
    this.tvTitleAppValueStart = tvTitleAppValueStart;
    this.tvTitleEditValueEnd = tvTitleEditValueEnd;
    this.tvTitleEditValueSleep = tvTitleEditValueSleep;
    this.tvTitleEditValueStart = tvTitleEditValueStart;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use the root without a
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout params are not generated from a parent.
   */
  @NonNull
  public static ActivitySleepAnalysisEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySleepAnalysisEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to generate layout params; attachToRoot stays false here and
    // attaching is done in the next step.
    View root = inflater.inflate(R.layout.activity_sleep_analysis_edit, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException before any
      // lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySleepAnalysisEditBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here and then breaks out of the labelled block on null.
    // Whatever id is left behind is the one the exception names.
    int id;
    missingId: {
      // Lookups run in declaration order and the first miss wins. Example: if both ivEndArrow and
      // tvEditValueSleep are missing, only ivEndArrow is reported, and fixing it then exposes the
      // next one.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.ivEndArrow;
      ImageView ivEndArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivEndArrow == null) {
        break missingId;
      }

      id = R.id.ivStartArrow;
      ImageView ivStartArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivStartArrow == null) {
        break missingId;
      }

      id = R.id.layoutAppValueEnd;
      LinearLayout layoutAppValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppValueEnd == null) {
        break missingId;
      }

      id = R.id.layoutAppValueSleep;
      LinearLayout layoutAppValueSleep = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppValueSleep == null) {
        break missingId;
      }

      id = R.id.layoutAppValueStart;
      LinearLayout layoutAppValueStart = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppValueStart == null) {
        break missingId;
      }

      id = R.id.layoutEditValueEnd;
      LinearLayout layoutEditValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditValueEnd == null) {
        break missingId;
      }

      id = R.id.layoutEditValueSleep;
      LinearLayout layoutEditValueSleep = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditValueSleep == null) {
        break missingId;
      }

      id = R.id.layoutEditValueStart;
      LinearLayout layoutEditValueStart = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditValueStart == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, and the first child subtree containing a
      // match wins, so a duplicated id binds the earlier view.
      id = R.id.switchUseAppValue;
      Switch switchUseAppValue = ViewBindings.findChildViewById(rootView, id);
      if (switchUseAppValue == null) {
        break missingId;
      }

      id = R.id.tvAppValueEnd;
      TextView tvAppValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvAppValueEnd == null) {
        break missingId;
      }

      id = R.id.tvAppValueSleep;
      TextView tvAppValueSleep = ViewBindings.findChildViewById(rootView, id);
      if (tvAppValueSleep == null) {
        break missingId;
      }

      id = R.id.tvAppValueStart;
      TextView tvAppValueStart = ViewBindings.findChildViewById(rootView, id);
      if (tvAppValueStart == null) {
        break missingId;
      }

      id = R.id.tvEditValueEnd;
      TextView tvEditValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvEditValueEnd == null) {
        break missingId;
      }

      id = R.id.tvEditValueSleep;
      TextView tvEditValueSleep = ViewBindings.findChildViewById(rootView, id);
      if (tvEditValueSleep == null) {
        break missingId;
      }

      id = R.id.tvEditValueStart;
      TextView tvEditValueStart = ViewBindings.findChildViewById(rootView, id);
      if (tvEditValueStart == null) {
        break missingId;
      }

      id = R.id.tvTitleAppValueEnd;
      TextView tvTitleAppValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAppValueEnd == null) {
        break missingId;
      }

      id = R.id.tvTitleAppValueSleep;
      TextView tvTitleAppValueSleep = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAppValueSleep == null) {
        break missingId;
      }

      id = R.id.tvTitleAppValueStart;
      TextView tvTitleAppValueStart = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAppValueStart == null) {
        break missingId;
      }

      id = R.id.tvTitleEditValueEnd;
      TextView tvTitleEditValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleEditValueEnd == null) {
        break missingId;
      }

      id = R.id.tvTitleEditValueSleep;
      TextView tvTitleEditValueSleep = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleEditValueSleep == null) {
        break missingId;
      }

      id = R.id.tvTitleEditValueStart;
      TextView tvTitleEditValueStart = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleEditValueStart == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups succeed. The cast throws ClassCastException if
      // the layout root is not a LinearLayout.
      return new ActivitySleepAnalysisEditBinding((LinearLayout) rootView, btnCancel, btnOk, ivEndArrow, ivStartArrow, layoutAppValueEnd, layoutAppValueSleep, layoutAppValueStart, layoutEditValueEnd, layoutEditValueSleep, layoutEditValueStart, switchUseAppValue, tvAppValueEnd, tvAppValueSleep, tvAppValueStart, tvEditValueEnd, tvEditValueSleep, tvEditValueStart, tvTitleAppValueEnd, tvTitleAppValueSleep, tvTitleAppValueStart, tvTitleEditValueEnd, tvTitleEditValueSleep, tvTitleEditValueStart);
    }
    // getResourceName turns the stored int id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
