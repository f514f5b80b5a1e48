/*
 * Holds typed references to the views of the activity_sleep_analysis_best layout, whose root is a
 * LinearLayout. inflate builds the view tree and passes it to bind. bind looks up each of thirteen
 * required children by id in a fixed order, stops at the first one missing and throws with its
 * resource name. Only when all are found does it build the binding through the private
 * constructor. The fields are final and set once, so a view added to the tree later is never
 * picked up.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Direct references to the views of activity_sleep_analysis_best.
 */
public final class ActivitySleepAnalysisBestBinding implements ViewBinding {
  /**
   * The inflated root itself; bind does not look it up by id but casts it from the view it
   * receives.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnEditBest;

  @NonNull
  public final ImageView ivCaution;

  @NonNull
  public final ListView sleepGraphList;

  @NonNull
  public final TextView tvBestAwakening;

  @NonNull
  public final TextView tvBestSleep;

  @NonNull
  public final TextView tvBestStartEnd;

  @NonNull
  public final TextView tvBestType;

  @NonNull
  public final TextView tvCommentA;

  @NonNull
  public final TextView tvCommentB;

  @NonNull
  public final TextView tvCommentC;

  @NonNull
  public final TextView tvCommentD;

  @NonNull
  public final TextView tvTrial;

  /**
   * Private, so instances come only from bind, after every view has been checked non-null.
   */
  private ActivitySleepAnalysisBestBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull Button btnEditBest, @NonNull ImageView ivCaution, @NonNull ListView sleepGraphList, @NonNull TextView tvBestAwakening, @NonNull TextView tvBestSleep, @NonNull TextView tvBestStartEnd, @NonNull TextView tvBestType, @NonNull TextView tvCommentA, @NonNull TextView tvCommentB, @NonNull TextView tvCommentC, @NonNull TextView tvCommentD, @NonNull TextView tvTrial) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEditBest = btnEditBest;
    this.ivCaution = ivCaution;
    this.sleepGraphList = sleepGraphList;
    this.tvBestAwakening = tvBestAwakening;
    this.tvBestSleep = tvBestSleep;
    this.tvBestStartEnd = tvBestStartEnd;
    this.tvBestType = tvBestType;
    this.tvCommentA = tvCommentA;
    this.tvCommentB = tvCommentB;
    this.tvCommentC = tvCommentC;
    this.tvCommentD = tvCommentD;
    this.tvTrial = tvTrial;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater cannot build layout params for the root from a parent's type.
   */
  @NonNull
  public static ActivitySleepAnalysisBestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySleepAnalysisBestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create the root's layout params. Attaching is
    // always left false here and done by addView below, so bind sees the same tree either way.
    View root = inflater.inflate(R.layout.activity_sleep_analysis_best, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws a NullPointerException before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySleepAnalysisBestBinding bind(@NonNull View rootView) {
    // findChildViewById searches below the root, not the root itself, and returns null for every
    // id when the root is not a ViewGroup, so such a root fails at btnBack. A view whose class is
    // not the declared type fails with a ClassCastException rather than the missing-view error.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEditBest;
      Button btnEditBest = ViewBindings.findChildViewById(rootView, id);
      if (btnEditBest == null) {
        break missingId;
      }

      id = R.id.ivCaution;
      ImageView ivCaution = ViewBindings.findChildViewById(rootView, id);
      if (ivCaution == null) {
        break missingId;
      }

      id = R.id.sleepGraphList;
      ListView sleepGraphList = ViewBindings.findChildViewById(rootView, id);
      if (sleepGraphList == null) {
        break missingId;
      }

      id = R.id.tvBestAwakening;
      TextView tvBestAwakening = ViewBindings.findChildViewById(rootView, id);
      if (tvBestAwakening == null) {
        break missingId;
      }

      id = R.id.tvBestSleep;
      TextView tvBestSleep = ViewBindings.findChildViewById(rootView, id);
      if (tvBestSleep == null) {
        break missingId;
      }

      id = R.id.tvBestStartEnd;
      TextView tvBestStartEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvBestStartEnd == null) {
        break missingId;
      }

      id = R.id.tvBestType;
      TextView tvBestType = ViewBindings.findChildViewById(rootView, id);
      if (tvBestType == null) {
        break missingId;
      }

      id = R.id.tvCommentA;
      TextView tvCommentA = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentA == null) {
        break missingId;
      }

      id = R.id.tvCommentB;
      TextView tvCommentB = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentB == null) {
        break missingId;
      }

      id = R.id.tvCommentC;
      TextView tvCommentC = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentC == null) {
        break missingId;
      }

      id = R.id.tvCommentD;
      TextView tvCommentD = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentD == null) {
        break missingId;
      }

      id = R.id.tvTrial;
      TextView tvTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvTrial == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout, even though all children were found.
      return new ActivitySleepAnalysisBestBinding((LinearLayout) rootView, btnBack, btnEditBest, ivCaution, sleepGraphList, tvBestAwakening, tvBestSleep, tvBestStartEnd, tvBestType, tvCommentA, tvCommentB, tvCommentC, tvCommentD, tvTrial);
    }
    // id still holds the first id not found. getResourceName turns it into the package:id/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
