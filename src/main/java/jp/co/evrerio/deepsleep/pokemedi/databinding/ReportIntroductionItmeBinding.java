/*
 * Binds report_introduction_itme, a FrameLayout root carrying six TextViews, named as title and
 * report pairs for left, center and right. The inflate overloads delegate to bind, which checks
 * all six and either returns the binding or throws with the first missing ID. Once built, the
 * fields always point at the same views.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ReportIntroductionItmeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Fields are declared center, left, right, and bind looks them up in that same order, with the
   * report text before the title text within each position.
   */
  @NonNull
  public final TextView centerReportText;

  @NonNull
  public final TextView centerTitleText;

  @NonNull
  public final TextView leftReportText;

  @NonNull
  public final TextView leftTitleText;

  @NonNull
  public final TextView rightReportText;

  @NonNull
  public final TextView rightTitleText;

  private ReportIntroductionItmeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView centerReportText, @NonNull TextView centerTitleText,
      @NonNull TextView leftReportText, @NonNull TextView leftTitleText,
      @NonNull TextView rightReportText, @NonNull TextView rightTitleText) {
    this.rootView = rootView;
    this.centerReportText = centerReportText;
    this.centerTitleText = centerTitleText;
    this.leftReportText = leftReportText;
    this.leftTitleText = leftTitleText;
    this.rightReportText = rightReportText;
    this.rightTitleText = rightTitleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportIntroductionItmeBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent, so the root's XML layout attributes are not
    // turned into layout params and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportIntroductionItmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the FrameLayout root as the return value, which bind needs for its
    // final cast.
    View root = inflater.inflate(R.layout.report_introduction_itme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportIntroductionItmeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Example: if the center and left views all exist but right_report_text is absent, id equals
      // right_report_text at the break and right_title_text is never searched.
      id = R.id.center_report_text;
      TextView centerReportText = ViewBindings.findChildViewById(rootView, id);
      if (centerReportText == null) {
        break missingId;
      }

      id = R.id.center_title_text;
      TextView centerTitleText = ViewBindings.findChildViewById(rootView, id);
      if (centerTitleText == null) {
        break missingId;
      }

      id = R.id.left_report_text;
      TextView leftReportText = ViewBindings.findChildViewById(rootView, id);
      if (leftReportText == null) {
        break missingId;
      }

      id = R.id.left_title_text;
      TextView leftTitleText = ViewBindings.findChildViewById(rootView, id);
      if (leftTitleText == null) {
        break missingId;
      }

      id = R.id.right_report_text;
      TextView rightReportText = ViewBindings.findChildViewById(rootView, id);
      if (rightReportText == null) {
        break missingId;
      }

      id = R.id.right_title_text;
      TextView rightTitleText = ViewBindings.findChildViewById(rootView, id);
      if (rightTitleText == null) {
        break missingId;
      }

      // All six TextViews are type-checked at assignment, and the cast to FrameLayout is the last
      // check before the binding is built.
      return new ReportIntroductionItmeBinding((FrameLayout) rootView, centerReportText,
          centerTitleText, leftReportText, leftTitleText, rightReportText, rightTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException carrying the resource name, so callers that catch it
    // get the failing ID in the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
