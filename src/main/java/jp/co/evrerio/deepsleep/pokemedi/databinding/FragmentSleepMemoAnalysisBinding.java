/*
 * Inflates the fragment_sleep_memo_analysis layout and gathers its views into one object of final,
 * typed fields, so callers reach each view without their own ID lookups. Control runs from either
 * inflate overload into bind, which searches the inflated tree for every required ID in a fixed
 * order and only then calls the private constructor, so no instance exists unless every lookup
 * succeeded. The views are grouped by the index suffix 0 to 5: each index has a chart, a title
 * text, a ratio text and an a/b pair of y-axis texts. A failed lookup ends in a
 * NullPointerException that names the missing ID.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FragmentSleepMemoAnalysisBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot(); it is the same object
   * as rootFragment.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatTextView btnSleep;

  @NonNull
  public final AppCompatTextView btnSnore;

  /**
   * chart0 to chart5 pair by suffix with tvGraphTitleN, tvRatioN and tvYAxisNa/tvYAxisNb; the
   * binding stores them as separate fields, so the caller keeps each index consistent.
   */
  @NonNull
  public final HorizontalBarChart chart0;

  @NonNull
  public final HorizontalBarChart chart1;

  @NonNull
  public final HorizontalBarChart chart2;

  @NonNull
  public final HorizontalBarChart chart3;

  @NonNull
  public final HorizontalBarChart chart4;

  @NonNull
  public final HorizontalBarChart chart5;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final LinearLayout layoutExistData;

  /**
   * The only per-index layout bound here; the other indices expose just their individual views.
   */
  @NonNull
  public final RelativeLayout layoutGraph5;

  /**
   * Not looked up by ID: bind casts the root view itself into this field, so it and getRoot()
   * return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout rootFragment;

  @NonNull
  public final ImageView topInfo;

  @NonNull
  public final TextView tvAnalysisMemo;

  @NonNull
  public final TextView tvComparisonMemo;

  @NonNull
  public final TextView tvGraphTitle0;

  @NonNull
  public final TextView tvGraphTitle1;

  @NonNull
  public final TextView tvGraphTitle2;

  @NonNull
  public final TextView tvGraphTitle3;

  @NonNull
  public final TextView tvGraphTitle4;

  @NonNull
  public final TextView tvGraphTitle5;

  @NonNull
  public final TextView tvNodataMsg;

  @NonNull
  public final TextView tvRatio0;

  @NonNull
  public final TextView tvRatio1;

  @NonNull
  public final TextView tvRatio2;

  @NonNull
  public final TextView tvRatio3;

  @NonNull
  public final TextView tvRatio4;

  @NonNull
  public final TextView tvRatio5;

  @NonNull
  public final TextView tvSampleCount;

  @NonNull
  public final TextView tvTrial;

  @NonNull
  public final AppCompatTextView tvYAxis0a;

  @NonNull
  public final AppCompatTextView tvYAxis0b;

  @NonNull
  public final AppCompatTextView tvYAxis1a;

  @NonNull
  public final AppCompatTextView tvYAxis1b;

  @NonNull
  public final AppCompatTextView tvYAxis2a;

  @NonNull
  public final AppCompatTextView tvYAxis2b;

  @NonNull
  public final AppCompatTextView tvYAxis3a;

  @NonNull
  public final AppCompatTextView tvYAxis3b;

  @NonNull
  public final AppCompatTextView tvYAxis4a;

  @NonNull
  public final AppCompatTextView tvYAxis4b;

  @NonNull
  public final AppCompatTextView tvYAxis5a;

  @NonNull
  public final AppCompatTextView tvYAxis5b;

  /**
   * Private so that instances come only from bind, which has already checked every view; arguments
   * are stored as given, in the same order as the field declarations.
   */
  private FragmentSleepMemoAnalysisBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull AppCompatTextView btnSleep,
      @NonNull AppCompatTextView btnSnore, @NonNull HorizontalBarChart chart0,
      @NonNull HorizontalBarChart chart1, @NonNull HorizontalBarChart chart2,
      @NonNull HorizontalBarChart chart3, @NonNull HorizontalBarChart chart4,
      @NonNull HorizontalBarChart chart5, @NonNull AppCompatTextView headerText,
      @NonNull LinearLayout layoutExistData, @NonNull RelativeLayout layoutGraph5,
      @NonNull LinearLayout rootFragment, @NonNull ImageView topInfo,
      @NonNull TextView tvAnalysisMemo, @NonNull TextView tvComparisonMemo,
      @NonNull TextView tvGraphTitle0, @NonNull TextView tvGraphTitle1,
      @NonNull TextView tvGraphTitle2, @NonNull TextView tvGraphTitle3,
      @NonNull TextView tvGraphTitle4, @NonNull TextView tvGraphTitle5,
      @NonNull TextView tvNodataMsg, @NonNull TextView tvRatio0, @NonNull TextView tvRatio1,
      @NonNull TextView tvRatio2, @NonNull TextView tvRatio3, @NonNull TextView tvRatio4,
      @NonNull TextView tvRatio5, @NonNull TextView tvSampleCount, @NonNull TextView tvTrial,
      @NonNull AppCompatTextView tvYAxis0a, @NonNull AppCompatTextView tvYAxis0b,
      @NonNull AppCompatTextView tvYAxis1a, @NonNull AppCompatTextView tvYAxis1b,
      @NonNull AppCompatTextView tvYAxis2a, @NonNull AppCompatTextView tvYAxis2b,
      @NonNull AppCompatTextView tvYAxis3a, @NonNull AppCompatTextView tvYAxis3b,
      @NonNull AppCompatTextView tvYAxis4a, @NonNull AppCompatTextView tvYAxis4b,
      @NonNull AppCompatTextView tvYAxis5a, @NonNull AppCompatTextView tvYAxis5b) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSleep = btnSleep;
    this.btnSnore = btnSnore;
    this.chart0 = chart0;
    this.chart1 = chart1;
    this.chart2 = chart2;
    this.chart3 = chart3;
    this.chart4 = chart4;
    this.chart5 = chart5;
    this.headerText = headerText;
    this.layoutExistData = layoutExistData;
    this.layoutGraph5 = layoutGraph5;
    this.rootFragment = rootFragment;
    this.topInfo = topInfo;
    this.tvAnalysisMemo = tvAnalysisMemo;
    this.tvComparisonMemo = tvComparisonMemo;
    this.tvGraphTitle0 = tvGraphTitle0;
    this.tvGraphTitle1 = tvGraphTitle1;
    this.tvGraphTitle2 = tvGraphTitle2;
    this.tvGraphTitle3 = tvGraphTitle3;
    this.tvGraphTitle4 = tvGraphTitle4;
    this.tvGraphTitle5 = tvGraphTitle5;
    this.tvNodataMsg = tvNodataMsg;
    this.tvRatio0 = tvRatio0;
    this.tvRatio1 = tvRatio1;
    this.tvRatio2 = tvRatio2;
    this.tvRatio3 = tvRatio3;
    this.tvRatio4 = tvRatio4;
    this.tvRatio5 = tvRatio5;
    this.tvSampleCount = tvSampleCount;
    this.tvTrial = tvTrial;
    this.tvYAxis0a = tvYAxis0a;
    this.tvYAxis0b = tvYAxis0b;
    this.tvYAxis1a = tvYAxis1a;
    this.tvYAxis1b = tvYAxis1b;
    this.tvYAxis2a = tvYAxis2a;
    this.tvYAxis2b = tvYAxis2b;
    this.tvYAxis3a = tvYAxis3a;
    this.tvYAxis3b = tvYAxis3b;
    this.tvYAxis4a = tvYAxis4a;
    this.tvYAxis4b = tvYAxis4b;
    this.tvYAxis5a = tvYAxis5a;
    this.tvYAxis5b = tvYAxis5b;
  }

  /**
   * Returns the root that bind received, typed as LinearLayout so callers can use layout methods
   * without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attach; without a parent the inflater builds no
   * layout params from the root's XML layout attributes.
   */
  @NonNull
  public static FragmentSleepMemoAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true, parent.addView
   * runs on it and a null parent throws NullPointerException.
   */
  @NonNull
  public static FragmentSleepMemoAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to parent from the
    // root's XML attributes, while leaving the attach decision to the next lines so the view is
    // added at most once.
    View root = inflater.inflate(R.layout.fragment_sleep_memo_analysis, parent, false);
    // Attaching here instead of through the inflater keeps the returned view the layout root; with
    // attachToRoot true the inflater would return parent instead, and bind needs the root.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so the binding is built from the same view object that is now in
    // the hierarchy.
    return bind(root);
  }

  /**
   * Can be called directly on an already inflated tree; rootView must be a LinearLayout or the
   * casts to that type throw ClassCastException when reached, and every listed ID must exist
   * beneath it.
   */
  @NonNull
  public static FragmentSleepMemoAnalysisBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; on failure it still holds the ID that was not found,
    // which the code after the labeled block turns into the error message.
    int id;
    // Each failed lookup does break missingId, which skips the return at the end of the block and
    // lands on the throw, so only the first missing ID in lookup order is reported.
    missingId: {
      // Lookups run in alphabetical field order; ViewBindings.findChildViewById searches the
      // descendants of rootView for each ID.
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSleep;
      AppCompatTextView btnSleep = ViewBindings.findChildViewById(rootView, id);
      if (btnSleep == null) {
        break missingId;
      }

      id = R.id.btnSnore;
      AppCompatTextView btnSnore = ViewBindings.findChildViewById(rootView, id);
      if (btnSnore == null) {
        break missingId;
      }

      id = R.id.chart0;
      HorizontalBarChart chart0 = ViewBindings.findChildViewById(rootView, id);
      if (chart0 == null) {
        break missingId;
      }

      id = R.id.chart1;
      HorizontalBarChart chart1 = ViewBindings.findChildViewById(rootView, id);
      if (chart1 == null) {
        break missingId;
      }

      id = R.id.chart2;
      HorizontalBarChart chart2 = ViewBindings.findChildViewById(rootView, id);
      if (chart2 == null) {
        break missingId;
      }

      id = R.id.chart3;
      HorizontalBarChart chart3 = ViewBindings.findChildViewById(rootView, id);
      if (chart3 == null) {
        break missingId;
      }

      id = R.id.chart4;
      HorizontalBarChart chart4 = ViewBindings.findChildViewById(rootView, id);
      if (chart4 == null) {
        break missingId;
      }

      id = R.id.chart5;
      HorizontalBarChart chart5 = ViewBindings.findChildViewById(rootView, id);
      if (chart5 == null) {
        break missingId;
      }

      id = R.id.headerText;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.layoutExistData;
      LinearLayout layoutExistData = ViewBindings.findChildViewById(rootView, id);
      if (layoutExistData == null) {
        break missingId;
      }

      id = R.id.layoutGraph5;
      RelativeLayout layoutGraph5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGraph5 == null) {
        break missingId;
      }

      // The root is taken as rootFragment by a plain cast, with no lookup and no null check, so
      // this step can fail only with ClassCastException, never with the missing-ID error.
      LinearLayout rootFragment = (LinearLayout) rootView;

      id = R.id.topInfo;
      ImageView topInfo = ViewBindings.findChildViewById(rootView, id);
      if (topInfo == null) {
        break missingId;
      }

      id = R.id.tvAnalysisMemo;
      TextView tvAnalysisMemo = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalysisMemo == null) {
        break missingId;
      }

      id = R.id.tvComparisonMemo;
      TextView tvComparisonMemo = ViewBindings.findChildViewById(rootView, id);
      if (tvComparisonMemo == null) {
        break missingId;
      }

      id = R.id.tvGraphTitle0;
      TextView tvGraphTitle0 = ViewBindings.findChildViewById(rootView, id);
      if (tvGraphTitle0 == null) {
        break missingId;
      }

      id = R.id.tvGraphTitle1;
      TextView tvGraphTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvGraphTitle1 == null) {
        break missingId;
      }

      id = R.id.tvGraphTitle2;
      TextView tvGraphTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvGraphTitle2 == null) {
        break missingId;
      }

      id = R.id.tvGraphTitle3;
      TextView tvGraphTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (tvGraphTitle3 == null) {
        break missingId;
      }

      id = R.id.tvGraphTitle4;
      TextView tvGraphTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (tvGraphTitle4 == null) {
        break missingId;
      }

      id = R.id.tvGraphTitle5;
      TextView tvGraphTitle5 = ViewBindings.findChildViewById(rootView, id);
      if (tvGraphTitle5 == null) {
        break missingId;
      }

      id = R.id.tvNodataMsg;
      TextView tvNodataMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvNodataMsg == null) {
        break missingId;
      }

      // Example: if tvRatio2 and tvRatio4 are both absent, the block exits at tvRatio2 with id
      // still equal to R.id.tvRatio2, tvRatio4 is never searched, and the message names only
      // tvRatio2.
      id = R.id.tvRatio0;
      TextView tvRatio0 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio0 == null) {
        break missingId;
      }

      id = R.id.tvRatio1;
      TextView tvRatio1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio1 == null) {
        break missingId;
      }

      id = R.id.tvRatio2;
      TextView tvRatio2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio2 == null) {
        break missingId;
      }

      id = R.id.tvRatio3;
      TextView tvRatio3 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio3 == null) {
        break missingId;
      }

      id = R.id.tvRatio4;
      TextView tvRatio4 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio4 == null) {
        break missingId;
      }

      id = R.id.tvRatio5;
      TextView tvRatio5 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio5 == null) {
        break missingId;
      }

      id = R.id.tvSampleCount;
      TextView tvSampleCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSampleCount == null) {
        break missingId;
      }

      id = R.id.tvTrial;
      TextView tvTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvTrial == null) {
        break missingId;
      }

      // Each index has an a and a b y-axis text, looked up a before b, from index 0 through 5.
      id = R.id.tvYAxis0a;
      AppCompatTextView tvYAxis0a = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis0a == null) {
        break missingId;
      }

      id = R.id.tvYAxis0b;
      AppCompatTextView tvYAxis0b = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis0b == null) {
        break missingId;
      }

      id = R.id.tvYAxis1a;
      AppCompatTextView tvYAxis1a = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis1a == null) {
        break missingId;
      }

      id = R.id.tvYAxis1b;
      AppCompatTextView tvYAxis1b = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis1b == null) {
        break missingId;
      }

      id = R.id.tvYAxis2a;
      AppCompatTextView tvYAxis2a = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis2a == null) {
        break missingId;
      }

      id = R.id.tvYAxis2b;
      AppCompatTextView tvYAxis2b = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis2b == null) {
        break missingId;
      }

      id = R.id.tvYAxis3a;
      AppCompatTextView tvYAxis3a = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis3a == null) {
        break missingId;
      }

      id = R.id.tvYAxis3b;
      AppCompatTextView tvYAxis3b = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis3b == null) {
        break missingId;
      }

      id = R.id.tvYAxis4a;
      AppCompatTextView tvYAxis4a = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis4a == null) {
        break missingId;
      }

      id = R.id.tvYAxis4b;
      AppCompatTextView tvYAxis4b = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis4b == null) {
        break missingId;
      }

      id = R.id.tvYAxis5a;
      AppCompatTextView tvYAxis5a = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis5a == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means every required view was found.
      id = R.id.tvYAxis5b;
      AppCompatTextView tvYAxis5b = ViewBindings.findChildViewById(rootView, id);
      if (tvYAxis5b == null) {
        break missingId;
      }

      // The root is cast again here although rootFragment already holds the same object, so the
      // rootView and rootFragment fields end up identical.
      return new FragmentSleepMemoAnalysisBinding((LinearLayout) rootView, btnBack, btnSleep,
          btnSnore, chart0, chart1, chart2, chart3, chart4, chart5, headerText, layoutExistData,
          layoutGraph5, rootFragment, topInfo, tvAnalysisMemo, tvComparisonMemo, tvGraphTitle0,
          tvGraphTitle1, tvGraphTitle2, tvGraphTitle3, tvGraphTitle4, tvGraphTitle5, tvNodataMsg,
          tvRatio0, tvRatio1, tvRatio2, tvRatio3, tvRatio4, tvRatio5, tvSampleCount, tvTrial,
          tvYAxis0a, tvYAxis0b, tvYAxis1a, tvYAxis1b, tvYAxis2a, tvYAxis2b, tvYAxis3a, tvYAxis3b,
          tvYAxis4a, tvYAxis4b, tvYAxis5a, tvYAxis5b);
    }
    // Converts the numeric ID into its resource name, of the form package:id/entry, for example
    // ending in id/tvRatio2; getResourceName throws Resources.NotFoundException if the ID is
    // unknown to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception propagates out of bind and through both inflate overloads, so no partly filled
    // binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
