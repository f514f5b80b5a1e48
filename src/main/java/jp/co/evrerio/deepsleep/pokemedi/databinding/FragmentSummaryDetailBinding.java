/*
 * Wraps the view tree inflated from the fragment_summary_detail layout and gives calling code
 * typed, final references to its views, so the code that fills in the summary does no lookups of
 * its own. Both inflate overloads create the tree from the layout resource and pass its root to
 * bind. bind searches for every required ID under that root, stops at the first one that is
 * absent, and throws with that ID's resource name. If all are present, bind hands every view to
 * the private constructor. The constructor is private and only bind calls it, so an instance
 * either has every field set or is never created, and its root is always a FrameLayout. The object
 * holds only references; the views stay owned by their view tree and parent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Implements ViewBinding so that generic code can reach the top view through getRoot. The
 * constructor is private and only bind calls it, so the static inflate and bind methods are the
 * only ways to obtain an instance.
 */
public final class FragmentSummaryDetailBinding implements ViewBinding {
  /**
   * Top view that bind received, already cast to FrameLayout. It is kept private and exposed only
   * through getRoot; the public root field points to this same object.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Info icons are bound for sections 1 and 3 through 7. No section 2 icon field exists, so code
   * that wires taps per section by number finds nothing for section 2.
   */
  @NonNull
  public final ImageView btnSection1Info;

  @NonNull
  public final ImageView btnSection3Info;

  @NonNull
  public final ImageView btnSection4Info;

  @NonNull
  public final ImageView btnSection5Info;

  @NonNull
  public final ImageView btnSection6Info;

  @NonNull
  public final ImageView btnSection7Info;

  /**
   * Three LinearLayouts found by the IDs layoutMax, layoutMid and layoutSmall. Like every field
   * here, each is final and set once in the constructor, so it keeps pointing at the same view for
   * the object's lifetime.
   */
  @NonNull
  public final LinearLayout layoutMax;

  @NonNull
  public final LinearLayout layoutMid;

  @NonNull
  public final LinearLayout layoutSmall;

  /**
   * Progress overlay views: a FrameLayout container, a LottieAnimationView from the Lottie
   * library, and the LinearLayout around it. bind requires all three, so a layout variant without
   * this overlay cannot be bound by this class.
   */
  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final LottieAnimationView progressLottie;

  @NonNull
  public final LinearLayout progressLottieLayout;

  /**
   * Same object as rootView. bind sets it by casting the view it was given, not by an ID lookup,
   * so root == getRoot() holds for every instance.
   */
  @NonNull
  public final FrameLayout root;

  /**
   * The ScrollView and the LinearLayout found by the ID scrollViewContent. Scroll position is not
   * touched here and stays whatever the view tree holds.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout scrollViewContent;

  /**
   * Fields are declared in name order, not screen order, so their position in this class says
   * nothing about where a view sits in the layout. The section 1 group is mostly TextViews, plus
   * three LinearLayouts named section1Layout1, section1Layout2 and section1Layout4.
   */
  @NonNull
  public final TextView section1AfterAlarmTime;

  @NonNull
  public final TextView section1AlarmTime;

  @NonNull
  public final TextView section1ArousalCount;

  @NonNull
  public final TextView section1ArousalTime;

  @NonNull
  public final TextView section1AvgVolume;

  @NonNull
  public final TextView section1BedTime;

  @NonNull
  public final TextView section1BodyMovement;

  @NonNull
  public final TextView section1FallASleepTime;

  @NonNull
  public final TextView section1InBedTime;

  /**
   * A lookup of a layout such as this returns only the layout itself. The text views nested inside
   * it are found separately by their own IDs, because each lookup searches the whole tree under
   * the root.
   */
  @NonNull
  public final LinearLayout section1Layout1;

  @NonNull
  public final LinearLayout section1Layout2;

  @NonNull
  public final LinearLayout section1Layout4;

  @NonNull
  public final TextView section1MaxVolume;

  @NonNull
  public final TextView section1Month;

  @NonNull
  public final TextView section1SleepEfficiency;

  @NonNull
  public final TextView section1SleepOnsetLatency;

  @NonNull
  public final TextView section1SleepTime;

  @NonNull
  public final TextView section1SnoozeCount;

  @NonNull
  public final TextView section1SnoreRate;

  @NonNull
  public final TextView section1SnoreTime;

  @NonNull
  public final TextView section1WakeUpTime;

  /**
   * Section 2 holds four groups of seven AppCompatTextView fields: SelfRate0 through SelfRate5
   * plus a total, for BedTime, Count, InBed and WakeUp. The declared type is AppCompatTextView, so
   * the layout must provide that class or a subclass at each of these IDs, or the typed assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView section2BedTimeSelfRate0;

  @NonNull
  public final AppCompatTextView section2BedTimeSelfRate1;

  @NonNull
  public final AppCompatTextView section2BedTimeSelfRate2;

  @NonNull
  public final AppCompatTextView section2BedTimeSelfRate3;

  @NonNull
  public final AppCompatTextView section2BedTimeSelfRate4;

  @NonNull
  public final AppCompatTextView section2BedTimeSelfRate5;

  /**
   * Totals do not share one naming pattern: BedTimeTotal, CountTotal, InBedTimeTotal and
   * WakeUpTimeTotal. Code that builds names or loops per group must handle each group's total by
   * hand.
   */
  @NonNull
  public final AppCompatTextView section2BedTimeTotal;

  @NonNull
  public final AppCompatTextView section2CountSelfRate0;

  @NonNull
  public final AppCompatTextView section2CountSelfRate1;

  @NonNull
  public final AppCompatTextView section2CountSelfRate2;

  @NonNull
  public final AppCompatTextView section2CountSelfRate3;

  @NonNull
  public final AppCompatTextView section2CountSelfRate4;

  @NonNull
  public final AppCompatTextView section2CountSelfRate5;

  @NonNull
  public final AppCompatTextView section2CountTotal;

  @NonNull
  public final AppCompatTextView section2InBedSelfRate0;

  @NonNull
  public final AppCompatTextView section2InBedSelfRate1;

  @NonNull
  public final AppCompatTextView section2InBedSelfRate2;

  @NonNull
  public final AppCompatTextView section2InBedSelfRate3;

  @NonNull
  public final AppCompatTextView section2InBedSelfRate4;

  @NonNull
  public final AppCompatTextView section2InBedSelfRate5;

  @NonNull
  public final AppCompatTextView section2InBedTimeTotal;

  /**
   * Declared as a plain TextView, unlike the other section 2 fields, so any TextView subclass at
   * this ID is accepted.
   */
  @NonNull
  public final TextView section2Title;

  @NonNull
  public final AppCompatTextView section2WakeUpSelfRate0;

  @NonNull
  public final AppCompatTextView section2WakeUpSelfRate1;

  @NonNull
  public final AppCompatTextView section2WakeUpSelfRate2;

  @NonNull
  public final AppCompatTextView section2WakeUpSelfRate3;

  @NonNull
  public final AppCompatTextView section2WakeUpSelfRate4;

  @NonNull
  public final AppCompatTextView section2WakeUpSelfRate5;

  @NonNull
  public final AppCompatTextView section2WakeUpTimeTotal;

  /**
   * Section 3 pairs three value TextViews and a title with a CombinedChart from the
   * com.github.mikephil.charting library. bind only finds the chart and configures nothing on it,
   * so all data and axis setup is left to the code that uses this binding.
   */
  @NonNull
  public final TextView section3BedTime;

  @NonNull
  public final CombinedChart section3GraphBase;

  @NonNull
  public final TextView section3SleepEfficiency;

  @NonNull
  public final TextView section3SleepTime;

  @NonNull
  public final TextView section3Title;

  /**
   * Section 4 has two TextViews and a CombinedChart. The chart is held as its concrete class, so
   * chart-specific methods need no cast.
   */
  @NonNull
  public final TextView section4ArousalCount;

  @NonNull
  public final TextView section4ArousalTime;

  @NonNull
  public final CombinedChart section4GraphBase;

  /**
   * Section 5 has a CombinedChart, six TextViews for values and messages, and a title TextView.
   */
  @NonNull
  public final CombinedChart section5GraphBase;

  @NonNull
  public final TextView section5SnoreAvg;

  @NonNull
  public final TextView section5SnoreAvgMsg;

  @NonNull
  public final TextView section5SnoreMax;

  @NonNull
  public final TextView section5SnoreMaxMsg;

  @NonNull
  public final TextView section5SnoreRate;

  @NonNull
  public final TextView section5SnoreTime;

  @NonNull
  public final TextView section5Title;

  /**
   * Section 6 has two CombinedCharts, one for end time and one for start time, each with two
   * message TextViews. The four messages are separate fields, so nothing here keeps their contents
   * in step.
   */
  @NonNull
  public final CombinedChart section6EndTimeGraphBase;

  @NonNull
  public final TextView section6EndTimeMsg1;

  @NonNull
  public final TextView section6EndTimeMsg2;

  @NonNull
  public final CombinedChart section6StartTimeGraphBase;

  @NonNull
  public final TextView section6StartTimeMsg1;

  @NonNull
  public final TextView section6StartTimeMsg2;

  /**
   * Declared as a LineChart, unlike the CombinedChart of sections 3 to 6. Code that treats all
   * section charts alike must use a type the two classes share.
   */
  @NonNull
  public final LineChart section7GraphBase;

  @NonNull
  public final TextView section7SleepOnsetLatency;

  /**
   * A single TextView found by the ID tvTrial.
   */
  @NonNull
  public final TextView tvTrial;

  /**
   * A ConstraintLayout and a LinearLayout found by the IDs veil and veilButton. bind requires
   * both, like every other view listed here.
   */
  @NonNull
  public final ConstraintLayout veil;

  @NonNull
  public final LinearLayout veilButton;

  private FragmentSummaryDetailBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnSection1Info, @NonNull ImageView btnSection3Info,
      @NonNull ImageView btnSection4Info, @NonNull ImageView btnSection5Info,
      @NonNull ImageView btnSection6Info, @NonNull ImageView btnSection7Info,
      @NonNull LinearLayout layoutMax, @NonNull LinearLayout layoutMid,
      @NonNull LinearLayout layoutSmall, @NonNull FrameLayout progressLayout,
      @NonNull LottieAnimationView progressLottie, @NonNull LinearLayout progressLottieLayout,
      @NonNull FrameLayout root, @NonNull ScrollView scrollView,
      @NonNull LinearLayout scrollViewContent, @NonNull TextView section1AfterAlarmTime,
      @NonNull TextView section1AlarmTime, @NonNull TextView section1ArousalCount,
      @NonNull TextView section1ArousalTime, @NonNull TextView section1AvgVolume,
      @NonNull TextView section1BedTime, @NonNull TextView section1BodyMovement,
      @NonNull TextView section1FallASleepTime, @NonNull TextView section1InBedTime,
      @NonNull LinearLayout section1Layout1, @NonNull LinearLayout section1Layout2,
      @NonNull LinearLayout section1Layout4, @NonNull TextView section1MaxVolume,
      @NonNull TextView section1Month, @NonNull TextView section1SleepEfficiency,
      @NonNull TextView section1SleepOnsetLatency, @NonNull TextView section1SleepTime,
      @NonNull TextView section1SnoozeCount, @NonNull TextView section1SnoreRate,
      @NonNull TextView section1SnoreTime, @NonNull TextView section1WakeUpTime,
      @NonNull AppCompatTextView section2BedTimeSelfRate0,
      @NonNull AppCompatTextView section2BedTimeSelfRate1,
      @NonNull AppCompatTextView section2BedTimeSelfRate2,
      @NonNull AppCompatTextView section2BedTimeSelfRate3,
      @NonNull AppCompatTextView section2BedTimeSelfRate4,
      @NonNull AppCompatTextView section2BedTimeSelfRate5,
      @NonNull AppCompatTextView section2BedTimeTotal,
      @NonNull AppCompatTextView section2CountSelfRate0,
      @NonNull AppCompatTextView section2CountSelfRate1,
      @NonNull AppCompatTextView section2CountSelfRate2,
      @NonNull AppCompatTextView section2CountSelfRate3,
      @NonNull AppCompatTextView section2CountSelfRate4,
      @NonNull AppCompatTextView section2CountSelfRate5,
      @NonNull AppCompatTextView section2CountTotal,
      @NonNull AppCompatTextView section2InBedSelfRate0,
      @NonNull AppCompatTextView section2InBedSelfRate1,
      @NonNull AppCompatTextView section2InBedSelfRate2,
      @NonNull AppCompatTextView section2InBedSelfRate3,
      @NonNull AppCompatTextView section2InBedSelfRate4,
      @NonNull AppCompatTextView section2InBedSelfRate5,
      @NonNull AppCompatTextView section2InBedTimeTotal, @NonNull TextView section2Title,
      @NonNull AppCompatTextView section2WakeUpSelfRate0,
      @NonNull AppCompatTextView section2WakeUpSelfRate1,
      @NonNull AppCompatTextView section2WakeUpSelfRate2,
      @NonNull AppCompatTextView section2WakeUpSelfRate3,
      @NonNull AppCompatTextView section2WakeUpSelfRate4,
      @NonNull AppCompatTextView section2WakeUpSelfRate5,
      @NonNull AppCompatTextView section2WakeUpTimeTotal, @NonNull TextView section3BedTime,
      @NonNull CombinedChart section3GraphBase, @NonNull TextView section3SleepEfficiency,
      @NonNull TextView section3SleepTime, @NonNull TextView section3Title,
      @NonNull TextView section4ArousalCount, @NonNull TextView section4ArousalTime,
      @NonNull CombinedChart section4GraphBase, @NonNull CombinedChart section5GraphBase,
      @NonNull TextView section5SnoreAvg, @NonNull TextView section5SnoreAvgMsg,
      @NonNull TextView section5SnoreMax, @NonNull TextView section5SnoreMaxMsg,
      @NonNull TextView section5SnoreRate, @NonNull TextView section5SnoreTime,
      @NonNull TextView section5Title, @NonNull CombinedChart section6EndTimeGraphBase,
      @NonNull TextView section6EndTimeMsg1, @NonNull TextView section6EndTimeMsg2,
      @NonNull CombinedChart section6StartTimeGraphBase,
      @NonNull TextView section6StartTimeMsg1, @NonNull TextView section6StartTimeMsg2,
      @NonNull LineChart section7GraphBase, @NonNull TextView section7SleepOnsetLatency,
      @NonNull TextView tvTrial, @NonNull ConstraintLayout veil,
      @NonNull LinearLayout veilButton) {
    // Receives the same FrameLayout as root: once as the private value behind getRoot, and once as
    // a public field.
    this.rootView = rootView;
    this.btnSection1Info = btnSection1Info;
    this.btnSection3Info = btnSection3Info;
    this.btnSection4Info = btnSection4Info;
    this.btnSection5Info = btnSection5Info;
    this.btnSection6Info = btnSection6Info;
    this.btnSection7Info = btnSection7Info;
    this.layoutMax = layoutMax;
    this.layoutMid = layoutMid;
    this.layoutSmall = layoutSmall;
    this.progressLayout = progressLayout;
    this.progressLottie = progressLottie;
    this.progressLottieLayout = progressLottieLayout;
    this.root = root;
    this.scrollView = scrollView;
    this.scrollViewContent = scrollViewContent;
    this.section1AfterAlarmTime = section1AfterAlarmTime;
    this.section1AlarmTime = section1AlarmTime;
    this.section1ArousalCount = section1ArousalCount;
    this.section1ArousalTime = section1ArousalTime;
    this.section1AvgVolume = section1AvgVolume;
    this.section1BedTime = section1BedTime;
    this.section1BodyMovement = section1BodyMovement;
    this.section1FallASleepTime = section1FallASleepTime;
    this.section1InBedTime = section1InBedTime;
    this.section1Layout1 = section1Layout1;
    this.section1Layout2 = section1Layout2;
    this.section1Layout4 = section1Layout4;
    this.section1MaxVolume = section1MaxVolume;
    this.section1Month = section1Month;
    this.section1SleepEfficiency = section1SleepEfficiency;
    this.section1SleepOnsetLatency = section1SleepOnsetLatency;
    this.section1SleepTime = section1SleepTime;
    this.section1SnoozeCount = section1SnoozeCount;
    this.section1SnoreRate = section1SnoreRate;
    this.section1SnoreTime = section1SnoreTime;
    this.section1WakeUpTime = section1WakeUpTime;
    // Section 2 assignments follow the group order BedTime, Count, InBed, then WakeUp, each as 0
    // through 5 and then its total, matching the parameter list.
    this.section2BedTimeSelfRate0 = section2BedTimeSelfRate0;
    this.section2BedTimeSelfRate1 = section2BedTimeSelfRate1;
    this.section2BedTimeSelfRate2 = section2BedTimeSelfRate2;
    this.section2BedTimeSelfRate3 = section2BedTimeSelfRate3;
    this.section2BedTimeSelfRate4 = section2BedTimeSelfRate4;
    this.section2BedTimeSelfRate5 = section2BedTimeSelfRate5;
    this.section2BedTimeTotal = section2BedTimeTotal;
    this.section2CountSelfRate0 = section2CountSelfRate0;
    this.section2CountSelfRate1 = section2CountSelfRate1;
    this.section2CountSelfRate2 = section2CountSelfRate2;
    this.section2CountSelfRate3 = section2CountSelfRate3;
    this.section2CountSelfRate4 = section2CountSelfRate4;
    this.section2CountSelfRate5 = section2CountSelfRate5;
    this.section2CountTotal = section2CountTotal;
    this.section2InBedSelfRate0 = section2InBedSelfRate0;
    this.section2InBedSelfRate1 = section2InBedSelfRate1;
    this.section2InBedSelfRate2 = section2InBedSelfRate2;
    this.section2InBedSelfRate3 = section2InBedSelfRate3;
    this.section2InBedSelfRate4 = section2InBedSelfRate4;
    this.section2InBedSelfRate5 = section2InBedSelfRate5;
    this.section2InBedTimeTotal = section2InBedTimeTotal;
    this.section2Title = section2Title;
    this.section2WakeUpSelfRate0 = section2WakeUpSelfRate0;
    this.section2WakeUpSelfRate1 = section2WakeUpSelfRate1;
    this.section2WakeUpSelfRate2 = section2WakeUpSelfRate2;
    this.section2WakeUpSelfRate3 = section2WakeUpSelfRate3;
    this.section2WakeUpSelfRate4 = section2WakeUpSelfRate4;
    this.section2WakeUpSelfRate5 = section2WakeUpSelfRate5;
    this.section2WakeUpTimeTotal = section2WakeUpTimeTotal;
    // The chart fields are stored as the concrete chart classes bind found, with no wrapping or
    // setup.
    this.section3BedTime = section3BedTime;
    this.section3GraphBase = section3GraphBase;
    this.section3SleepEfficiency = section3SleepEfficiency;
    this.section3SleepTime = section3SleepTime;
    this.section3Title = section3Title;
    this.section4ArousalCount = section4ArousalCount;
    this.section4ArousalTime = section4ArousalTime;
    this.section4GraphBase = section4GraphBase;
    this.section5GraphBase = section5GraphBase;
    this.section5SnoreAvg = section5SnoreAvg;
    this.section5SnoreAvgMsg = section5SnoreAvgMsg;
    this.section5SnoreMax = section5SnoreMax;
    this.section5SnoreMaxMsg = section5SnoreMaxMsg;
    this.section5SnoreRate = section5SnoreRate;
    this.section5SnoreTime = section5SnoreTime;
    this.section5Title = section5Title;
    this.section6EndTimeGraphBase = section6EndTimeGraphBase;
    this.section6EndTimeMsg1 = section6EndTimeMsg1;
    this.section6EndTimeMsg2 = section6EndTimeMsg2;
    this.section6StartTimeGraphBase = section6StartTimeGraphBase;
    this.section6StartTimeMsg1 = section6StartTimeMsg1;
    this.section6StartTimeMsg2 = section6StartTimeMsg2;
    this.section7GraphBase = section7GraphBase;
    this.section7SleepOnsetLatency = section7SleepOnsetLatency;
    this.tvTrial = tvTrial;
    this.veil = veil;
    this.veilButton = veilButton;
  }

  /**
   * Returns the FrameLayout passed to bind. The return type narrows ViewBinding's View to
   * FrameLayout, so callers can use FrameLayout methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false). With no parent, LayoutInflater has no container
   * to build layout params from, so the root's layout_ attributes in the XML are not applied until
   * the view is added to a parent.
   */
  @NonNull
  public static FragmentSummaryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, then binds it. parent may be null only when
   * attachToParent is false; with true and a null parent, parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentSummaryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false for attaching. This lets LayoutInflater build layout params
    // from parent while keeping the returned value equal to the layout's own root. With true here,
    // LayoutInflater would return parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_summary_detail, parent, false);
    // The view is added before bind runs. If bind then throws for a missing ID, the inflated tree
    // has already been added to parent's hierarchy.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each required view by ID in the order written below and returns a full binding only if
   * every one is found. id is updated before each lookup, so when a lookup returns null, the break
   * leaves the labeled block with id still holding the failed ID. Example: if btnSection1Info and
   * btnSection3Info are found but btnSection4Info is not, id equals R.id.btnSection4Info at the
   * break, and the exception names that entry. Only the first absent ID is reported, even when
   * several are absent.
   */
  @NonNull
  public static FragmentSummaryDetailBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last value is still readable after a break.
    int id;
    // Each break here jumps past the return to the error code after the block. This keeps every
    // check at the same level instead of nesting one if inside another for each view.
    missingId: {
      id = R.id.btnSection1Info;
      // ViewBindings.findChildViewById searches the views under rootView, and its generic result
      // is cast to the variable's declared type. A view at this ID that is not an ImageView
      // therefore throws ClassCastException here rather than yielding null.
      ImageView btnSection1Info = ViewBindings.findChildViewById(rootView, id);
      if (btnSection1Info == null) {
        break missingId;
      }

      id = R.id.btnSection3Info;
      ImageView btnSection3Info = ViewBindings.findChildViewById(rootView, id);
      if (btnSection3Info == null) {
        break missingId;
      }

      id = R.id.btnSection4Info;
      ImageView btnSection4Info = ViewBindings.findChildViewById(rootView, id);
      if (btnSection4Info == null) {
        break missingId;
      }

      id = R.id.btnSection5Info;
      ImageView btnSection5Info = ViewBindings.findChildViewById(rootView, id);
      if (btnSection5Info == null) {
        break missingId;
      }

      id = R.id.btnSection6Info;
      ImageView btnSection6Info = ViewBindings.findChildViewById(rootView, id);
      if (btnSection6Info == null) {
        break missingId;
      }

      id = R.id.btnSection7Info;
      ImageView btnSection7Info = ViewBindings.findChildViewById(rootView, id);
      if (btnSection7Info == null) {
        break missingId;
      }

      // If the layout uses an ID more than once, the lookup returns the first match in tree order,
      // and the other view with that ID stays unbound.
      id = R.id.layoutMax;
      LinearLayout layoutMax = ViewBindings.findChildViewById(rootView, id);
      if (layoutMax == null) {
        break missingId;
      }

      id = R.id.layoutMid;
      LinearLayout layoutMid = ViewBindings.findChildViewById(rootView, id);
      if (layoutMid == null) {
        break missingId;
      }

      id = R.id.layoutSmall;
      LinearLayout layoutSmall = ViewBindings.findChildViewById(rootView, id);
      if (layoutSmall == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // Declared as LottieAnimationView, so the view at this ID must be that class or a subclass.
      id = R.id.progressLottie;
      LottieAnimationView progressLottie = ViewBindings.findChildViewById(rootView, id);
      if (progressLottie == null) {
        break missingId;
      }

      id = R.id.progressLottieLayout;
      LinearLayout progressLottieLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLottieLayout == null) {
        break missingId;
      }

      // root is not found by ID: it is rootView itself, cast to FrameLayout. The cast runs only
      // after the lookups above have succeeded. A non-FrameLayout root therefore throws
      // ClassCastException here, unless an earlier ID was missing, in which case the break skips
      // this line and the NullPointerException path runs instead.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.scrollViewContent;
      LinearLayout scrollViewContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContent == null) {
        break missingId;
      }

      // Lookups search the whole subtree, not only rootView's direct children, so views nested
      // deep inside the scroll content are found directly from rootView.
      id = R.id.section1AfterAlarmTime;
      TextView section1AfterAlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (section1AfterAlarmTime == null) {
        break missingId;
      }

      id = R.id.section1AlarmTime;
      TextView section1AlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (section1AlarmTime == null) {
        break missingId;
      }

      id = R.id.section1ArousalCount;
      TextView section1ArousalCount = ViewBindings.findChildViewById(rootView, id);
      if (section1ArousalCount == null) {
        break missingId;
      }

      id = R.id.section1ArousalTime;
      TextView section1ArousalTime = ViewBindings.findChildViewById(rootView, id);
      if (section1ArousalTime == null) {
        break missingId;
      }

      id = R.id.section1AvgVolume;
      TextView section1AvgVolume = ViewBindings.findChildViewById(rootView, id);
      if (section1AvgVolume == null) {
        break missingId;
      }

      id = R.id.section1BedTime;
      TextView section1BedTime = ViewBindings.findChildViewById(rootView, id);
      if (section1BedTime == null) {
        break missingId;
      }

      id = R.id.section1BodyMovement;
      TextView section1BodyMovement = ViewBindings.findChildViewById(rootView, id);
      if (section1BodyMovement == null) {
        break missingId;
      }

      id = R.id.section1FallASleepTime;
      TextView section1FallASleepTime = ViewBindings.findChildViewById(rootView, id);
      if (section1FallASleepTime == null) {
        break missingId;
      }

      id = R.id.section1InBedTime;
      TextView section1InBedTime = ViewBindings.findChildViewById(rootView, id);
      if (section1InBedTime == null) {
        break missingId;
      }

      // The section 1 layouts are found like the text views. Finding a layout does not bind its
      // children; each child needs its own lookup.
      id = R.id.section1Layout1;
      LinearLayout section1Layout1 = ViewBindings.findChildViewById(rootView, id);
      if (section1Layout1 == null) {
        break missingId;
      }

      id = R.id.section1Layout2;
      LinearLayout section1Layout2 = ViewBindings.findChildViewById(rootView, id);
      if (section1Layout2 == null) {
        break missingId;
      }

      id = R.id.section1Layout4;
      LinearLayout section1Layout4 = ViewBindings.findChildViewById(rootView, id);
      if (section1Layout4 == null) {
        break missingId;
      }

      id = R.id.section1MaxVolume;
      TextView section1MaxVolume = ViewBindings.findChildViewById(rootView, id);
      if (section1MaxVolume == null) {
        break missingId;
      }

      id = R.id.section1Month;
      TextView section1Month = ViewBindings.findChildViewById(rootView, id);
      if (section1Month == null) {
        break missingId;
      }

      id = R.id.section1SleepEfficiency;
      TextView section1SleepEfficiency = ViewBindings.findChildViewById(rootView, id);
      if (section1SleepEfficiency == null) {
        break missingId;
      }

      id = R.id.section1SleepOnsetLatency;
      TextView section1SleepOnsetLatency = ViewBindings.findChildViewById(rootView, id);
      if (section1SleepOnsetLatency == null) {
        break missingId;
      }

      id = R.id.section1SleepTime;
      TextView section1SleepTime = ViewBindings.findChildViewById(rootView, id);
      if (section1SleepTime == null) {
        break missingId;
      }

      id = R.id.section1SnoozeCount;
      TextView section1SnoozeCount = ViewBindings.findChildViewById(rootView, id);
      if (section1SnoozeCount == null) {
        break missingId;
      }

      id = R.id.section1SnoreRate;
      TextView section1SnoreRate = ViewBindings.findChildViewById(rootView, id);
      if (section1SnoreRate == null) {
        break missingId;
      }

      id = R.id.section1SnoreTime;
      TextView section1SnoreTime = ViewBindings.findChildViewById(rootView, id);
      if (section1SnoreTime == null) {
        break missingId;
      }

      id = R.id.section1WakeUpTime;
      TextView section1WakeUpTime = ViewBindings.findChildViewById(rootView, id);
      if (section1WakeUpTime == null) {
        break missingId;
      }

      // From here the section 2 lookups assign to AppCompatTextView variables. A plain TextView in
      // the layout at one of these IDs fails the cast, while a subclass of AppCompatTextView
      // passes.
      id = R.id.section2BedTimeSelfRate0;
      AppCompatTextView section2BedTimeSelfRate0 = ViewBindings.findChildViewById(rootView, id);
      if (section2BedTimeSelfRate0 == null) {
        break missingId;
      }

      id = R.id.section2BedTimeSelfRate1;
      AppCompatTextView section2BedTimeSelfRate1 = ViewBindings.findChildViewById(rootView, id);
      if (section2BedTimeSelfRate1 == null) {
        break missingId;
      }

      id = R.id.section2BedTimeSelfRate2;
      AppCompatTextView section2BedTimeSelfRate2 = ViewBindings.findChildViewById(rootView, id);
      if (section2BedTimeSelfRate2 == null) {
        break missingId;
      }

      id = R.id.section2BedTimeSelfRate3;
      AppCompatTextView section2BedTimeSelfRate3 = ViewBindings.findChildViewById(rootView, id);
      if (section2BedTimeSelfRate3 == null) {
        break missingId;
      }

      id = R.id.section2BedTimeSelfRate4;
      AppCompatTextView section2BedTimeSelfRate4 = ViewBindings.findChildViewById(rootView, id);
      if (section2BedTimeSelfRate4 == null) {
        break missingId;
      }

      id = R.id.section2BedTimeSelfRate5;
      AppCompatTextView section2BedTimeSelfRate5 = ViewBindings.findChildViewById(rootView, id);
      if (section2BedTimeSelfRate5 == null) {
        break missingId;
      }

      id = R.id.section2BedTimeTotal;
      AppCompatTextView section2BedTimeTotal = ViewBindings.findChildViewById(rootView, id);
      if (section2BedTimeTotal == null) {
        break missingId;
      }

      // The Count group follows the same pattern: six rates, then the total. Each must be present,
      // or the break reports its ID.
      id = R.id.section2CountSelfRate0;
      AppCompatTextView section2CountSelfRate0 = ViewBindings.findChildViewById(rootView, id);
      if (section2CountSelfRate0 == null) {
        break missingId;
      }

      id = R.id.section2CountSelfRate1;
      AppCompatTextView section2CountSelfRate1 = ViewBindings.findChildViewById(rootView, id);
      if (section2CountSelfRate1 == null) {
        break missingId;
      }

      id = R.id.section2CountSelfRate2;
      AppCompatTextView section2CountSelfRate2 = ViewBindings.findChildViewById(rootView, id);
      if (section2CountSelfRate2 == null) {
        break missingId;
      }

      id = R.id.section2CountSelfRate3;
      AppCompatTextView section2CountSelfRate3 = ViewBindings.findChildViewById(rootView, id);
      if (section2CountSelfRate3 == null) {
        break missingId;
      }

      id = R.id.section2CountSelfRate4;
      AppCompatTextView section2CountSelfRate4 = ViewBindings.findChildViewById(rootView, id);
      if (section2CountSelfRate4 == null) {
        break missingId;
      }

      id = R.id.section2CountSelfRate5;
      AppCompatTextView section2CountSelfRate5 = ViewBindings.findChildViewById(rootView, id);
      if (section2CountSelfRate5 == null) {
        break missingId;
      }

      id = R.id.section2CountTotal;
      AppCompatTextView section2CountTotal = ViewBindings.findChildViewById(rootView, id);
      if (section2CountTotal == null) {
        break missingId;
      }

      // In the InBed group, the total is looked up under the ID section2InBedTimeTotal, not
      // section2InBedTotal, so renaming the layout entry means changing this line and the field
      // together.
      id = R.id.section2InBedSelfRate0;
      AppCompatTextView section2InBedSelfRate0 = ViewBindings.findChildViewById(rootView, id);
      if (section2InBedSelfRate0 == null) {
        break missingId;
      }

      id = R.id.section2InBedSelfRate1;
      AppCompatTextView section2InBedSelfRate1 = ViewBindings.findChildViewById(rootView, id);
      if (section2InBedSelfRate1 == null) {
        break missingId;
      }

      id = R.id.section2InBedSelfRate2;
      AppCompatTextView section2InBedSelfRate2 = ViewBindings.findChildViewById(rootView, id);
      if (section2InBedSelfRate2 == null) {
        break missingId;
      }

      id = R.id.section2InBedSelfRate3;
      AppCompatTextView section2InBedSelfRate3 = ViewBindings.findChildViewById(rootView, id);
      if (section2InBedSelfRate3 == null) {
        break missingId;
      }

      id = R.id.section2InBedSelfRate4;
      AppCompatTextView section2InBedSelfRate4 = ViewBindings.findChildViewById(rootView, id);
      if (section2InBedSelfRate4 == null) {
        break missingId;
      }

      id = R.id.section2InBedSelfRate5;
      AppCompatTextView section2InBedSelfRate5 = ViewBindings.findChildViewById(rootView, id);
      if (section2InBedSelfRate5 == null) {
        break missingId;
      }

      id = R.id.section2InBedTimeTotal;
      AppCompatTextView section2InBedTimeTotal = ViewBindings.findChildViewById(rootView, id);
      if (section2InBedTimeTotal == null) {
        break missingId;
      }

      // section2Title comes between the InBed and WakeUp groups because the lookups follow name
      // order. Its TextView type accepts any TextView subclass.
      id = R.id.section2Title;
      TextView section2Title = ViewBindings.findChildViewById(rootView, id);
      if (section2Title == null) {
        break missingId;
      }

      id = R.id.section2WakeUpSelfRate0;
      AppCompatTextView section2WakeUpSelfRate0 = ViewBindings.findChildViewById(rootView, id);
      if (section2WakeUpSelfRate0 == null) {
        break missingId;
      }

      id = R.id.section2WakeUpSelfRate1;
      AppCompatTextView section2WakeUpSelfRate1 = ViewBindings.findChildViewById(rootView, id);
      if (section2WakeUpSelfRate1 == null) {
        break missingId;
      }

      id = R.id.section2WakeUpSelfRate2;
      AppCompatTextView section2WakeUpSelfRate2 = ViewBindings.findChildViewById(rootView, id);
      if (section2WakeUpSelfRate2 == null) {
        break missingId;
      }

      id = R.id.section2WakeUpSelfRate3;
      AppCompatTextView section2WakeUpSelfRate3 = ViewBindings.findChildViewById(rootView, id);
      if (section2WakeUpSelfRate3 == null) {
        break missingId;
      }

      id = R.id.section2WakeUpSelfRate4;
      AppCompatTextView section2WakeUpSelfRate4 = ViewBindings.findChildViewById(rootView, id);
      if (section2WakeUpSelfRate4 == null) {
        break missingId;
      }

      id = R.id.section2WakeUpSelfRate5;
      AppCompatTextView section2WakeUpSelfRate5 = ViewBindings.findChildViewById(rootView, id);
      if (section2WakeUpSelfRate5 == null) {
        break missingId;
      }

      // Last of the section 2 lookups. Reaching the next line means every section 2 view was found
      // with the right type.
      id = R.id.section2WakeUpTimeTotal;
      AppCompatTextView section2WakeUpTimeTotal = ViewBindings.findChildViewById(rootView, id);
      if (section2WakeUpTimeTotal == null) {
        break missingId;
      }

      id = R.id.section3BedTime;
      TextView section3BedTime = ViewBindings.findChildViewById(rootView, id);
      if (section3BedTime == null) {
        break missingId;
      }

      // Found like any other view. No chart property is set during binding, so the chart keeps the
      // state it had after inflation.
      id = R.id.section3GraphBase;
      CombinedChart section3GraphBase = ViewBindings.findChildViewById(rootView, id);
      if (section3GraphBase == null) {
        break missingId;
      }

      id = R.id.section3SleepEfficiency;
      TextView section3SleepEfficiency = ViewBindings.findChildViewById(rootView, id);
      if (section3SleepEfficiency == null) {
        break missingId;
      }

      id = R.id.section3SleepTime;
      TextView section3SleepTime = ViewBindings.findChildViewById(rootView, id);
      if (section3SleepTime == null) {
        break missingId;
      }

      id = R.id.section3Title;
      TextView section3Title = ViewBindings.findChildViewById(rootView, id);
      if (section3Title == null) {
        break missingId;
      }

      // Section 4 lookups come after all of section 3. Which ID gets reported depends on this
      // order when several are absent.
      id = R.id.section4ArousalCount;
      TextView section4ArousalCount = ViewBindings.findChildViewById(rootView, id);
      if (section4ArousalCount == null) {
        break missingId;
      }

      id = R.id.section4ArousalTime;
      TextView section4ArousalTime = ViewBindings.findChildViewById(rootView, id);
      if (section4ArousalTime == null) {
        break missingId;
      }

      id = R.id.section4GraphBase;
      CombinedChart section4GraphBase = ViewBindings.findChildViewById(rootView, id);
      if (section4GraphBase == null) {
        break missingId;
      }

      id = R.id.section5GraphBase;
      CombinedChart section5GraphBase = ViewBindings.findChildViewById(rootView, id);
      if (section5GraphBase == null) {
        break missingId;
      }

      id = R.id.section5SnoreAvg;
      TextView section5SnoreAvg = ViewBindings.findChildViewById(rootView, id);
      if (section5SnoreAvg == null) {
        break missingId;
      }

      id = R.id.section5SnoreAvgMsg;
      TextView section5SnoreAvgMsg = ViewBindings.findChildViewById(rootView, id);
      if (section5SnoreAvgMsg == null) {
        break missingId;
      }

      id = R.id.section5SnoreMax;
      TextView section5SnoreMax = ViewBindings.findChildViewById(rootView, id);
      if (section5SnoreMax == null) {
        break missingId;
      }

      id = R.id.section5SnoreMaxMsg;
      TextView section5SnoreMaxMsg = ViewBindings.findChildViewById(rootView, id);
      if (section5SnoreMaxMsg == null) {
        break missingId;
      }

      id = R.id.section5SnoreRate;
      TextView section5SnoreRate = ViewBindings.findChildViewById(rootView, id);
      if (section5SnoreRate == null) {
        break missingId;
      }

      id = R.id.section5SnoreTime;
      TextView section5SnoreTime = ViewBindings.findChildViewById(rootView, id);
      if (section5SnoreTime == null) {
        break missingId;
      }

      id = R.id.section5Title;
      TextView section5Title = ViewBindings.findChildViewById(rootView, id);
      if (section5Title == null) {
        break missingId;
      }

      // The end-time chart is looked up before the start-time chart because of name order, not
      // screen order.
      id = R.id.section6EndTimeGraphBase;
      CombinedChart section6EndTimeGraphBase = ViewBindings.findChildViewById(rootView, id);
      if (section6EndTimeGraphBase == null) {
        break missingId;
      }

      id = R.id.section6EndTimeMsg1;
      TextView section6EndTimeMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (section6EndTimeMsg1 == null) {
        break missingId;
      }

      id = R.id.section6EndTimeMsg2;
      TextView section6EndTimeMsg2 = ViewBindings.findChildViewById(rootView, id);
      if (section6EndTimeMsg2 == null) {
        break missingId;
      }

      id = R.id.section6StartTimeGraphBase;
      CombinedChart section6StartTimeGraphBase = ViewBindings.findChildViewById(rootView, id);
      if (section6StartTimeGraphBase == null) {
        break missingId;
      }

      id = R.id.section6StartTimeMsg1;
      TextView section6StartTimeMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (section6StartTimeMsg1 == null) {
        break missingId;
      }

      id = R.id.section6StartTimeMsg2;
      TextView section6StartTimeMsg2 = ViewBindings.findChildViewById(rootView, id);
      if (section6StartTimeMsg2 == null) {
        break missingId;
      }

      // Assigned to a LineChart variable. A CombinedChart placed at this ID in the layout would
      // throw ClassCastException here.
      id = R.id.section7GraphBase;
      LineChart section7GraphBase = ViewBindings.findChildViewById(rootView, id);
      if (section7GraphBase == null) {
        break missingId;
      }

      id = R.id.section7SleepOnsetLatency;
      TextView section7SleepOnsetLatency = ViewBindings.findChildViewById(rootView, id);
      if (section7SleepOnsetLatency == null) {
        break missingId;
      }

      // A missing tvTrial is handled like any other required view: it ends the lookups and leads
      // to the exception below.
      id = R.id.tvTrial;
      TextView tvTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvTrial == null) {
        break missingId;
      }

      // veil must be a ConstraintLayout or a subclass, because the assignment casts to that type.
      id = R.id.veil;
      ConstraintLayout veil = ViewBindings.findChildViewById(rootView, id);
      if (veil == null) {
        break missingId;
      }

      // Last lookup. Getting past this check means every required ID was found with the expected
      // type.
      id = R.id.veilButton;
      LinearLayout veilButton = ViewBindings.findChildViewById(rootView, id);
      if (veilButton == null) {
        break missingId;
      }

      // This cast repeats the one made for root and cannot fail here, because that cast already
      // succeeded. The argument order must match the constructor's parameter list one for one.
      return new FragmentSummaryDetailBinding((FrameLayout) rootView, btnSection1Info,
          btnSection3Info, btnSection4Info, btnSection5Info, btnSection6Info, btnSection7Info,
          layoutMax, layoutMid, layoutSmall, progressLayout, progressLottie, progressLottieLayout,
          root, scrollView, scrollViewContent, section1AfterAlarmTime, section1AlarmTime,
          section1ArousalCount, section1ArousalTime, section1AvgVolume, section1BedTime,
          section1BodyMovement, section1FallASleepTime, section1InBedTime, section1Layout1,
          section1Layout2, section1Layout4, section1MaxVolume, section1Month,
          section1SleepEfficiency, section1SleepOnsetLatency, section1SleepTime, section1SnoozeCount,
          section1SnoreRate, section1SnoreTime, section1WakeUpTime, section2BedTimeSelfRate0,
          section2BedTimeSelfRate1, section2BedTimeSelfRate2, section2BedTimeSelfRate3,
          section2BedTimeSelfRate4, section2BedTimeSelfRate5, section2BedTimeTotal,
          section2CountSelfRate0, section2CountSelfRate1, section2CountSelfRate2,
          section2CountSelfRate3, section2CountSelfRate4, section2CountSelfRate5,
          section2CountTotal, section2InBedSelfRate0, section2InBedSelfRate1,
          section2InBedSelfRate2, section2InBedSelfRate3, section2InBedSelfRate4,
          section2InBedSelfRate5, section2InBedTimeTotal, section2Title, section2WakeUpSelfRate0,
          section2WakeUpSelfRate1, section2WakeUpSelfRate2, section2WakeUpSelfRate3,
          section2WakeUpSelfRate4, section2WakeUpSelfRate5, section2WakeUpTimeTotal,
          section3BedTime, section3GraphBase, section3SleepEfficiency, section3SleepTime,
          section3Title, section4ArousalCount, section4ArousalTime, section4GraphBase,
          section5GraphBase, section5SnoreAvg, section5SnoreAvgMsg, section5SnoreMax,
          section5SnoreMaxMsg, section5SnoreRate, section5SnoreTime, section5Title,
          section6EndTimeGraphBase, section6EndTimeMsg1, section6EndTimeMsg2,
          section6StartTimeGraphBase, section6StartTimeMsg1, section6StartTimeMsg2,
          section7GraphBase, section7SleepOnsetLatency, tvTrial, veil, veilButton);
    }
    // Reached only through a break, with id holding the first ID that was not found.
    // getResourceName turns the number into its full package:type/entry name, so the message shows
    // a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so inflate and other callers pass it on without declaring it. No
    // binding object is created on this path, so no partly filled instance can escape.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
