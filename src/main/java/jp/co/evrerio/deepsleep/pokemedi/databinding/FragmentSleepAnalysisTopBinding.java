/*
 * Applies the same pattern to the fragment_sleep_analysis_top layout: inflate or bind produces an
 * instance holding typed references to the root and seven named children, and bind throws on the
 * first required id it cannot find. Unlike the index binding, rootContainer is not looked up by id
 * but is the root view itself, so rootView and rootContainer always refer to the same object.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FragmentSleepAnalysisTopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatTextView btnEditBest;

  @NonNull
  public final View divider;

  /**
   * FrameLayout found by id; this class adds no child to it.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final LinearLayout layoutCaution;

  /**
   * Same object as rootView, set from the cast in bind rather than from an id lookup.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final TextView tvTrial;

  private FragmentSleepAnalysisTopBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull AppCompatTextView btnEditBest,
      @NonNull View divider, @NonNull FrameLayout fragmentContainer,
      @NonNull RelativeLayout header, @NonNull LinearLayout layoutCaution,
      @NonNull RelativeLayout rootContainer, @NonNull TextView tvTrial) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEditBest = btnEditBest;
    this.divider = divider;
    this.fragmentContainer = fragmentContainer;
    this.header = header;
    this.layoutCaution = layoutCaution;
    this.rootContainer = rootContainer;
    this.tvTrial = tvTrial;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepAnalysisTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepAnalysisTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sleep_analysis_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepAnalysisTopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEditBest;
      AppCompatTextView btnEditBest = ViewBindings.findChildViewById(rootView, id);
      if (btnEditBest == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.layoutCaution;
      LinearLayout layoutCaution = ViewBindings.findChildViewById(rootView, id);
      if (layoutCaution == null) {
        break missingId;
      }

      // Taken from rootView directly with no null check, since rootView is the argument itself; if
      // the root is not a RelativeLayout, this cast throws ClassCastException before tvTrial is
      // looked up.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.tvTrial;
      TextView tvTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvTrial == null) {
        break missingId;
      }

      // Both RelativeLayout arguments are the same cast of rootView, so getRoot and rootContainer
      // return one view.
      return new FragmentSleepAnalysisTopBinding((RelativeLayout) rootView, btnBack, btnEditBest,
          divider, fragmentContainer, header, layoutCaution, rootContainer, tvTrial);
    }
    // id still holds the last id tried, the one whose lookup returned null; lookups run from
    // btnBack first to tvTrial last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
