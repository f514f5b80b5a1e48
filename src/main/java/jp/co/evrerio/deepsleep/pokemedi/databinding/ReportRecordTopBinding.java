/*
 * Collects typed references to the views in the report_record_top layout that its fields name, so
 * callers can reach them without doing their own lookups. The static inflate overloads build the
 * view tree from R.layout.report_record_top and pass its root to bind. bind finds each required
 * child by its R.id, stops at the first one that is absent, and otherwise hands every view to the
 * private constructor. After that, the instance only holds final fields and never looks anything
 * up again, so the references stay tied to the one tree that was bound. getRoot returns the
 * ScrollView at the top of that tree.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.lujun.androidtagview.TagContainerLayout;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.CustomImageButton;
import jp.co.evrerio.sleep.report.DeepRadioGroup;
import jp.co.evrerio.sleep.report.record.ArcView;

/**
 * Final, and implements ViewBinding, whose contract is getRoot. Because the constructor is
 * private, an instance can only come from bind or from one of the inflate overloads that end in
 * bind.
 */
public final class ReportRecordTopBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. The same object is also exposed publicly as
   * rootScrollView, because bind passes the root in both places.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Named exactly like R.id.ExplanatoryVideoButton, capital letter included. That is the id bind
   * looks up for this field, just as ExplanatoryVideoLayout below matches
   * R.id.ExplanatoryVideoLayout.
   */
  @NonNull
  public final Button ExplanatoryVideoButton;

  @NonNull
  public final ConstraintLayout ExplanatoryVideoLayout;

  @NonNull
  public final ProgressBar adviceProgressBar;

  /**
   * A LottieAnimationView from the Lottie library. This class only holds the reference and never
   * starts, stops or configures playback.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Button autoRecordButton;

  @NonNull
  public final RelativeLayout btnActive;

  @NonNull
  public final TextView btnEditSleepMemo;

  @NonNull
  public final TextView btnTrash;

  /**
   * Typed as plain View, so any kind of view carrying R.id.dividerSnore passes bind without a type
   * error. Code that needs a subclass's methods has to cast it.
   */
  @NonNull
  public final View dividerSnore;

  @NonNull
  public final ImageView imageView16;

  @NonNull
  public final ImageView memoHelp;

  /**
   * radio0 through radio4 are each looked up separately by their own ids. Nothing in this class
   * ties them to reportRecordTopRadioGroup; any grouping comes from how the layout nests them.
   */
  @NonNull
  public final RadioButton radio0;

  @NonNull
  public final RadioButton radio1;

  @NonNull
  public final RadioButton radio2;

  @NonNull
  public final RadioButton radio3;

  @NonNull
  public final RadioButton radio4;

  /**
   * Snake-case ids map to camel-case fields. For example, R.id.report_record_top_arc_sleep becomes
   * reportRecordTopArcSleep, and report_record_top_arc_snore becomes reportRecordTopArcSnore. When
   * searching the layout for a field, convert its name back this way.
   */
  @NonNull
  public final ArcView reportRecordTopArcSleep;

  @NonNull
  public final ArcView reportRecordTopArcSnore;

  @NonNull
  public final TextView reportRecordTopGraphSleepEnd;

  @NonNull
  public final RelativeLayout reportRecordTopGraphSleepHeader;

  @NonNull
  public final TextView reportRecordTopGraphSleepStart;

  @NonNull
  public final TextView reportRecordTopGraphSleepTime;

  @NonNull
  public final TextView reportRecordTopGraphSnoreEnd;

  @NonNull
  public final RelativeLayout reportRecordTopGraphSnoreHeader;

  @NonNull
  public final TextView reportRecordTopGraphSnoreStart;

  @NonNull
  public final TextView reportRecordTopGraphSnoreTime;

  @NonNull
  public final RelativeLayout reportRecordTopLayoutSleep;

  @NonNull
  public final RelativeLayout reportRecordTopLayoutSleepHeader;

  @NonNull
  public final RelativeLayout reportRecordTopLayoutSleepInner;

  @NonNull
  public final RelativeLayout reportRecordTopLayoutSnore;

  @NonNull
  public final RelativeLayout reportRecordTopLayoutSnoreHeader;

  /**
   * Found through R.id.report_record_top_radioGroup, an id that already mixes cases. Only the
   * underscored parts were converted to form this field name.
   */
  @NonNull
  public final DeepRadioGroup reportRecordTopRadioGroup;

  /**
   * Two separate share buttons with ids report_record_top_share_button and
   * report_record_top_share_button2. bind requires both, so the layout must always contain both
   * even if only one is shown.
   */
  @NonNull
  public final CustomImageButton reportRecordTopShareButton;

  @NonNull
  public final CustomImageButton reportRecordTopShareButton2;

  @NonNull
  public final FrameLayout reportRecordTopSleepGraphBase;

  @NonNull
  public final TextView reportRecordTopSleepPowerdBy;

  @NonNull
  public final TextView reportRecordTopSleepRate;

  @NonNull
  public final TextView reportRecordTopSleepTitle1;

  @NonNull
  public final TextView reportRecordTopSleepTitle2;

  @NonNull
  public final RelativeLayout reportRecordTopSleepUnderGraph;

  @NonNull
  public final TextView reportRecordTopSleepValue1;

  @NonNull
  public final TextView reportRecordTopSleepValue2;

  @NonNull
  public final FrameLayout reportRecordTopSnoreGraphBase;

  @NonNull
  public final TextView reportRecordTopSnorePowerdBy;

  @NonNull
  public final TextView reportRecordTopSnoreRate;

  @NonNull
  public final TextView reportRecordTopSnoreTitle1;

  @NonNull
  public final TextView reportRecordTopSnoreTitle2;

  @NonNull
  public final RelativeLayout reportRecordTopSnoreUnderGraph;

  @NonNull
  public final TextView reportRecordTopSnoreValue1;

  @NonNull
  public final TextView reportRecordTopSnoreValue2;

  /**
   * Not found by id. It is the root view itself cast to ScrollView, so rootScrollView and
   * getRoot() are the same object. Changing one's properties changes what the other sees.
   */
  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final ConstraintLayout sleepAdviceLayout;

  @NonNull
  public final TextView sleepAdviceTextView;

  @NonNull
  public final TextView sleepTitle;

  @NonNull
  public final TextView snoreTitle;

  /**
   * A TagContainerLayout from the co.lujun.androidtagview library, stored here as found. This
   * class adds no tags and sets no listeners on it.
   */
  @NonNull
  public final TagContainerLayout tagContainerLayout;

  @NonNull
  public final TextView tvActive;

  @NonNull
  public final TextView tvTrial;

  /**
   * Does no null or type checks of its own and relies on bind for both. The parameter order must
   * match the argument order in bind's call. Many neighbours share a type, such as the runs of
   * TextView and RelativeLayout, so swapping two of them would still compile but would point
   * fields at the wrong views.
   */
  private ReportRecordTopBinding(@NonNull ScrollView rootView,
      @NonNull Button ExplanatoryVideoButton, @NonNull ConstraintLayout ExplanatoryVideoLayout,
      @NonNull ProgressBar adviceProgressBar, @NonNull LottieAnimationView animationView,
      @NonNull Button autoRecordButton, @NonNull RelativeLayout btnActive,
      @NonNull TextView btnEditSleepMemo, @NonNull TextView btnTrash, @NonNull View dividerSnore,
      @NonNull ImageView imageView16, @NonNull ImageView memoHelp, @NonNull RadioButton radio0,
      @NonNull RadioButton radio1, @NonNull RadioButton radio2, @NonNull RadioButton radio3,
      @NonNull RadioButton radio4, @NonNull ArcView reportRecordTopArcSleep,
      @NonNull ArcView reportRecordTopArcSnore, @NonNull TextView reportRecordTopGraphSleepEnd,
      @NonNull RelativeLayout reportRecordTopGraphSleepHeader,
      @NonNull TextView reportRecordTopGraphSleepStart,
      @NonNull TextView reportRecordTopGraphSleepTime,
      @NonNull TextView reportRecordTopGraphSnoreEnd,
      @NonNull RelativeLayout reportRecordTopGraphSnoreHeader,
      @NonNull TextView reportRecordTopGraphSnoreStart,
      @NonNull TextView reportRecordTopGraphSnoreTime,
      @NonNull RelativeLayout reportRecordTopLayoutSleep,
      @NonNull RelativeLayout reportRecordTopLayoutSleepHeader,
      @NonNull RelativeLayout reportRecordTopLayoutSleepInner,
      @NonNull RelativeLayout reportRecordTopLayoutSnore,
      @NonNull RelativeLayout reportRecordTopLayoutSnoreHeader,
      @NonNull DeepRadioGroup reportRecordTopRadioGroup,
      @NonNull CustomImageButton reportRecordTopShareButton,
      @NonNull CustomImageButton reportRecordTopShareButton2,
      @NonNull FrameLayout reportRecordTopSleepGraphBase,
      @NonNull TextView reportRecordTopSleepPowerdBy, @NonNull TextView reportRecordTopSleepRate,
      @NonNull TextView reportRecordTopSleepTitle1, @NonNull TextView reportRecordTopSleepTitle2,
      @NonNull RelativeLayout reportRecordTopSleepUnderGraph,
      @NonNull TextView reportRecordTopSleepValue1, @NonNull TextView reportRecordTopSleepValue2,
      @NonNull FrameLayout reportRecordTopSnoreGraphBase,
      @NonNull TextView reportRecordTopSnorePowerdBy, @NonNull TextView reportRecordTopSnoreRate,
      @NonNull TextView reportRecordTopSnoreTitle1, @NonNull TextView reportRecordTopSnoreTitle2,
      @NonNull RelativeLayout reportRecordTopSnoreUnderGraph,
      @NonNull TextView reportRecordTopSnoreValue1, @NonNull TextView reportRecordTopSnoreValue2,
      @NonNull ScrollView rootScrollView, @NonNull ConstraintLayout sleepAdviceLayout,
      @NonNull TextView sleepAdviceTextView, @NonNull TextView sleepTitle,
      @NonNull TextView snoreTitle, @NonNull TagContainerLayout tagContainerLayout,
      @NonNull TextView tvActive, @NonNull TextView tvTrial) {
    // Each assignment stores the reference unchanged. Because every field is final, a binding can
    // never be repointed at a different tree; inflating again produces a new binding.
    this.rootView = rootView;
    this.ExplanatoryVideoButton = ExplanatoryVideoButton;
    this.ExplanatoryVideoLayout = ExplanatoryVideoLayout;
    this.adviceProgressBar = adviceProgressBar;
    this.animationView = animationView;
    this.autoRecordButton = autoRecordButton;
    this.btnActive = btnActive;
    this.btnEditSleepMemo = btnEditSleepMemo;
    this.btnTrash = btnTrash;
    this.dividerSnore = dividerSnore;
    this.imageView16 = imageView16;
    this.memoHelp = memoHelp;
    this.radio0 = radio0;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radio3 = radio3;
    this.radio4 = radio4;
    this.reportRecordTopArcSleep = reportRecordTopArcSleep;
    this.reportRecordTopArcSnore = reportRecordTopArcSnore;
    this.reportRecordTopGraphSleepEnd = reportRecordTopGraphSleepEnd;
    this.reportRecordTopGraphSleepHeader = reportRecordTopGraphSleepHeader;
    this.reportRecordTopGraphSleepStart = reportRecordTopGraphSleepStart;
    this.reportRecordTopGraphSleepTime = reportRecordTopGraphSleepTime;
    this.reportRecordTopGraphSnoreEnd = reportRecordTopGraphSnoreEnd;
    this.reportRecordTopGraphSnoreHeader = reportRecordTopGraphSnoreHeader;
    this.reportRecordTopGraphSnoreStart = reportRecordTopGraphSnoreStart;
    this.reportRecordTopGraphSnoreTime = reportRecordTopGraphSnoreTime;
    this.reportRecordTopLayoutSleep = reportRecordTopLayoutSleep;
    this.reportRecordTopLayoutSleepHeader = reportRecordTopLayoutSleepHeader;
    this.reportRecordTopLayoutSleepInner = reportRecordTopLayoutSleepInner;
    this.reportRecordTopLayoutSnore = reportRecordTopLayoutSnore;
    this.reportRecordTopLayoutSnoreHeader = reportRecordTopLayoutSnoreHeader;
    this.reportRecordTopRadioGroup = reportRecordTopRadioGroup;
    this.reportRecordTopShareButton = reportRecordTopShareButton;
    this.reportRecordTopShareButton2 = reportRecordTopShareButton2;
    this.reportRecordTopSleepGraphBase = reportRecordTopSleepGraphBase;
    this.reportRecordTopSleepPowerdBy = reportRecordTopSleepPowerdBy;
    this.reportRecordTopSleepRate = reportRecordTopSleepRate;
    this.reportRecordTopSleepTitle1 = reportRecordTopSleepTitle1;
    this.reportRecordTopSleepTitle2 = reportRecordTopSleepTitle2;
    this.reportRecordTopSleepUnderGraph = reportRecordTopSleepUnderGraph;
    this.reportRecordTopSleepValue1 = reportRecordTopSleepValue1;
    this.reportRecordTopSleepValue2 = reportRecordTopSleepValue2;
    this.reportRecordTopSnoreGraphBase = reportRecordTopSnoreGraphBase;
    this.reportRecordTopSnorePowerdBy = reportRecordTopSnorePowerdBy;
    this.reportRecordTopSnoreRate = reportRecordTopSnoreRate;
    this.reportRecordTopSnoreTitle1 = reportRecordTopSnoreTitle1;
    this.reportRecordTopSnoreTitle2 = reportRecordTopSnoreTitle2;
    this.reportRecordTopSnoreUnderGraph = reportRecordTopSnoreUnderGraph;
    this.reportRecordTopSnoreValue1 = reportRecordTopSnoreValue1;
    this.reportRecordTopSnoreValue2 = reportRecordTopSnoreValue2;
    // Receives the same object as rootView, because bind passes the cast root for both parameters.
    this.rootScrollView = rootScrollView;
    this.sleepAdviceLayout = sleepAdviceLayout;
    this.sleepAdviceTextView = sleepAdviceTextView;
    this.sleepTitle = sleepTitle;
    this.snoreTitle = snoreTitle;
    this.tagContainerLayout = tagContainerLayout;
    this.tvActive = tvActive;
    this.tvTrial = tvTrial;
  }

  /**
   * Narrows ViewBinding's View return type to ScrollView, so callers get the root's scrolling
   * methods without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The root therefore gets no layout params from a
   * parent, and whoever adds it to a container later decides its layout.
   */
  @NonNull
  public static ReportRecordTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false. This is the one combination of the
    // three-argument form that cannot reach parent.addView with a null parent.
    return inflate(inflater, null, false);
  }

  /**
   * Lets the caller supply a parent so the inflater can build layout params matching that parent's
   * type. attachToParent decides whether the root is also added to it.
   */
  @NonNull
  public static ReportRecordTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so LayoutInflater returns the inflated root itself rather
    // than the parent. That is the view bind needs. Parent is still used for layout params when it
    // is non-null.
    View root = inflater.inflate(R.layout.report_record_top, parent, false);
    // Attaches manually after inflating, which gives the same result as attachToRoot true while
    // keeping a handle on the root. This requires a non-null parent: passing null with true fails
    // with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same checks as a direct bind call. An inflated layout missing any required id
    // therefore throws from inflate, after the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree, not only one built by inflate, as long as the root is a
   * ScrollView and every required id is present among its children. Ids are checked in the order
   * written, and the first one absent aborts the whole bind, so no partly filled binding is ever
   * returned.
   */
  @NonNull
  public static ReportRecordTopBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id of the
    // lookup that failed. The error message at the end is built from it.
    int id;
    // A labelled block used as an early exit. Every break missingId skips the return at the end of
    // the block and falls through to the error path. The code after the block is reached only when
    // some lookup returned null.
    missingId: {
      // Set before each lookup rather than passed as a constant, so a failure leaves the failing
      // id in the variable.
      id = R.id.ExplanatoryVideoButton;
      // findChildViewById is generic and infers its return type from this variable. If the view
      // with this id is a different class, for example a TextView, a ClassCastException is thrown
      // at this assignment, not the missing-view NullPointerException.
      Button ExplanatoryVideoButton = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view under the root carries this id in the inflated tree. For
      // example, a layout variant that leaves it out ends the bind here.
      if (ExplanatoryVideoButton == null) {
        break missingId;
      }

      id = R.id.ExplanatoryVideoLayout;
      ConstraintLayout ExplanatoryVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (ExplanatoryVideoLayout == null) {
        break missingId;
      }

      id = R.id.adviceProgressBar;
      ProgressBar adviceProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (adviceProgressBar == null) {
        break missingId;
      }

      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.autoRecordButton;
      Button autoRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (autoRecordButton == null) {
        break missingId;
      }

      id = R.id.btnActive;
      RelativeLayout btnActive = ViewBindings.findChildViewById(rootView, id);
      if (btnActive == null) {
        break missingId;
      }

      id = R.id.btnEditSleepMemo;
      TextView btnEditSleepMemo = ViewBindings.findChildViewById(rootView, id);
      if (btnEditSleepMemo == null) {
        break missingId;
      }

      id = R.id.btnTrash;
      TextView btnTrash = ViewBindings.findChildViewById(rootView, id);
      if (btnTrash == null) {
        break missingId;
      }

      id = R.id.dividerSnore;
      View dividerSnore = ViewBindings.findChildViewById(rootView, id);
      if (dividerSnore == null) {
        break missingId;
      }

      id = R.id.imageView16;
      ImageView imageView16 = ViewBindings.findChildViewById(rootView, id);
      if (imageView16 == null) {
        break missingId;
      }

      id = R.id.memoHelp;
      ImageView memoHelp = ViewBindings.findChildViewById(rootView, id);
      if (memoHelp == null) {
        break missingId;
      }

      // The five radio ids are checked one after another, so a layout missing both radio2 and
      // radio4 reports radio2, the earlier check.
      id = R.id.radio0;
      RadioButton radio0 = ViewBindings.findChildViewById(rootView, id);
      if (radio0 == null) {
        break missingId;
      }

      id = R.id.radio1;
      RadioButton radio1 = ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      id = R.id.radio2;
      RadioButton radio2 = ViewBindings.findChildViewById(rootView, id);
      if (radio2 == null) {
        break missingId;
      }

      id = R.id.radio3;
      RadioButton radio3 = ViewBindings.findChildViewById(rootView, id);
      if (radio3 == null) {
        break missingId;
      }

      id = R.id.radio4;
      RadioButton radio4 = ViewBindings.findChildViewById(rootView, id);
      if (radio4 == null) {
        break missingId;
      }

      // The check order roughly follows the field order. Inserting a new required view anywhere
      // changes which id is reported when several are missing, but not whether bind succeeds.
      id = R.id.report_record_top_arc_sleep;
      ArcView reportRecordTopArcSleep = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopArcSleep == null) {
        break missingId;
      }

      id = R.id.report_record_top_arc_snore;
      ArcView reportRecordTopArcSnore = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopArcSnore == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_sleep_end;
      TextView reportRecordTopGraphSleepEnd = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSleepEnd == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_sleep_header;
      RelativeLayout reportRecordTopGraphSleepHeader = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSleepHeader == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_sleep_start;
      TextView reportRecordTopGraphSleepStart = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSleepStart == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_sleep_time;
      TextView reportRecordTopGraphSleepTime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSleepTime == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_snore_end;
      TextView reportRecordTopGraphSnoreEnd = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSnoreEnd == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_snore_header;
      RelativeLayout reportRecordTopGraphSnoreHeader = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSnoreHeader == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_snore_start;
      TextView reportRecordTopGraphSnoreStart = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSnoreStart == null) {
        break missingId;
      }

      id = R.id.report_record_top_graph_snore_time;
      TextView reportRecordTopGraphSnoreTime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopGraphSnoreTime == null) {
        break missingId;
      }

      id = R.id.report_record_top_layout_sleep;
      RelativeLayout reportRecordTopLayoutSleep = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopLayoutSleep == null) {
        break missingId;
      }

      id = R.id.report_record_top_layout_sleep_header;
      RelativeLayout reportRecordTopLayoutSleepHeader = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopLayoutSleepHeader == null) {
        break missingId;
      }

      id = R.id.report_record_top_layout_sleep_inner;
      RelativeLayout reportRecordTopLayoutSleepInner = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopLayoutSleepInner == null) {
        break missingId;
      }

      id = R.id.report_record_top_layout_snore;
      RelativeLayout reportRecordTopLayoutSnore = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopLayoutSnore == null) {
        break missingId;
      }

      id = R.id.report_record_top_layout_snore_header;
      RelativeLayout reportRecordTopLayoutSnoreHeader = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopLayoutSnoreHeader == null) {
        break missingId;
      }

      // The id here is report_record_top_radioGroup, with a capital G in the middle. Renaming it
      // in the layout breaks R.id compilation here rather than failing at runtime.
      id = R.id.report_record_top_radioGroup;
      DeepRadioGroup reportRecordTopRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopRadioGroup == null) {
        break missingId;
      }

      id = R.id.report_record_top_share_button;
      CustomImageButton reportRecordTopShareButton = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopShareButton == null) {
        break missingId;
      }

      id = R.id.report_record_top_share_button2;
      CustomImageButton reportRecordTopShareButton2 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopShareButton2 == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_graph_base;
      FrameLayout reportRecordTopSleepGraphBase = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepGraphBase == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_powerd_by;
      TextView reportRecordTopSleepPowerdBy = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepPowerdBy == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_rate;
      TextView reportRecordTopSleepRate = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepRate == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_title1;
      TextView reportRecordTopSleepTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepTitle1 == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_title2;
      TextView reportRecordTopSleepTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepTitle2 == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_under_graph;
      RelativeLayout reportRecordTopSleepUnderGraph = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepUnderGraph == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_value1;
      TextView reportRecordTopSleepValue1 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepValue1 == null) {
        break missingId;
      }

      id = R.id.report_record_top_sleep_value2;
      TextView reportRecordTopSleepValue2 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSleepValue2 == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_graph_base;
      FrameLayout reportRecordTopSnoreGraphBase = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnoreGraphBase == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_powerd_by;
      TextView reportRecordTopSnorePowerdBy = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnorePowerdBy == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_rate;
      TextView reportRecordTopSnoreRate = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnoreRate == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_title1;
      TextView reportRecordTopSnoreTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnoreTitle1 == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_title2;
      TextView reportRecordTopSnoreTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnoreTitle2 == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_under_graph;
      RelativeLayout reportRecordTopSnoreUnderGraph = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnoreUnderGraph == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_value1;
      TextView reportRecordTopSnoreValue1 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnoreValue1 == null) {
        break missingId;
      }

      id = R.id.report_record_top_snore_value2;
      TextView reportRecordTopSnoreValue2 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopSnoreValue2 == null) {
        break missingId;
      }

      // The root is used as it is rather than searched for by id. If the root of the passed tree
      // is not a ScrollView, this cast throws a ClassCastException before the remaining ids are
      // checked.
      ScrollView rootScrollView = (ScrollView) rootView;

      // Lookups resume after the root cast. A tree with a non-ScrollView root therefore never
      // reaches these checks, even if these views are missing too.
      id = R.id.sleepAdviceLayout;
      ConstraintLayout sleepAdviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (sleepAdviceLayout == null) {
        break missingId;
      }

      id = R.id.sleepAdviceTextView;
      TextView sleepAdviceTextView = ViewBindings.findChildViewById(rootView, id);
      if (sleepAdviceTextView == null) {
        break missingId;
      }

      id = R.id.sleepTitle;
      TextView sleepTitle = ViewBindings.findChildViewById(rootView, id);
      if (sleepTitle == null) {
        break missingId;
      }

      id = R.id.snoreTitle;
      TextView snoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (snoreTitle == null) {
        break missingId;
      }

      id = R.id.tagContainerLayout;
      TagContainerLayout tagContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagContainerLayout == null) {
        break missingId;
      }

      id = R.id.tvActive;
      TextView tvActive = ViewBindings.findChildViewById(rootView, id);
      if (tvActive == null) {
        break missingId;
      }

      // The last required id. Passing this check means all earlier lookups returned non-null
      // views, which makes the constructor call below valid.
      id = R.id.tvTrial;
      TextView tvTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvTrial == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so every @NonNull field is really non-null.
      // rootView is cast again here, and it is the same object already held in rootScrollView.
      return new ReportRecordTopBinding((ScrollView) rootView, ExplanatoryVideoButton,
          ExplanatoryVideoLayout, adviceProgressBar, animationView, autoRecordButton, btnActive,
          btnEditSleepMemo, btnTrash, dividerSnore, imageView16, memoHelp, radio0, radio1, radio2,
          radio3, radio4, reportRecordTopArcSleep, reportRecordTopArcSnore,
          reportRecordTopGraphSleepEnd, reportRecordTopGraphSleepHeader,
          reportRecordTopGraphSleepStart, reportRecordTopGraphSleepTime,
          reportRecordTopGraphSnoreEnd, reportRecordTopGraphSnoreHeader,
          reportRecordTopGraphSnoreStart, reportRecordTopGraphSnoreTime,
          reportRecordTopLayoutSleep, reportRecordTopLayoutSleepHeader,
          reportRecordTopLayoutSleepInner, reportRecordTopLayoutSnore,
          reportRecordTopLayoutSnoreHeader, reportRecordTopRadioGroup, reportRecordTopShareButton,
          reportRecordTopShareButton2, reportRecordTopSleepGraphBase, reportRecordTopSleepPowerdBy,
          reportRecordTopSleepRate, reportRecordTopSleepTitle1, reportRecordTopSleepTitle2,
          reportRecordTopSleepUnderGraph, reportRecordTopSleepValue1, reportRecordTopSleepValue2,
          reportRecordTopSnoreGraphBase, reportRecordTopSnorePowerdBy, reportRecordTopSnoreRate,
          reportRecordTopSnoreTitle1, reportRecordTopSnoreTitle2, reportRecordTopSnoreUnderGraph,
          reportRecordTopSnoreValue1, reportRecordTopSnoreValue2, rootScrollView, sleepAdviceLayout,
          sleepAdviceTextView, sleepTitle, snoreTitle, tagContainerLayout, tvActive, tvTrial);
    }
    // getResourceName returns the full "package:type/entry" form. If tvTrial were the first
    // missing view, missingId would read as the app's package followed by ":id/tvTrial".
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing view. Fixing that one and running again shows the next, if
    // any. For example, with tvActive and tvTrial both absent, the message names tvActive because
    // it is checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
