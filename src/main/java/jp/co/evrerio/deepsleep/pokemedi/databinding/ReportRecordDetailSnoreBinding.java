/*
 * Binds the views of the report_record_detail_snore layout to typed final fields, so that callers
 * reach each view without looking it up again. An instance comes either from inflate, which builds
 * the layout and passes its root on, or from bind, called directly on a view that is already
 * inflated. bind looks up each id in a fixed order and stops at the first one it cannot find,
 * throwing a NullPointerException that names that resource. When every id is found, bind casts the
 * root to RelativeLayout and hands all the views to the private constructor. The binding holds no
 * state other than these references, which are set once and never reassigned.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ringdroid.WaveformView;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.record.LineBarVisualizer;

/**
 * Holds one reference per view looked up in bind, plus the root. Its only constructor is private,
 * so inflate and bind are the ways to obtain an instance, and both pass through the null checks in
 * bind.
 */
public final class ReportRecordDetailSnoreBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot. It is typed as RelativeLayout
   * because bind casts the inflated root to that class before construction.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as a plain View, so the lookup for R.id.divider accepts a view of any class and only
   * rejects a missing one.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final TextView reportRecordDetailGraphSnoreEnd;

  @NonNull
  public final RelativeLayout reportRecordDetailGraphSnoreHeader;

  @NonNull
  public final TextView reportRecordDetailGraphSnoreStart;

  @NonNull
  public final TextView reportRecordDetailGraphSnoreTime;

  @NonNull
  public final TextView reportRecordDetailSnoreAverage;

  @NonNull
  public final ImageButton reportRecordDetailSnoreBack;

  @NonNull
  public final FrameLayout reportRecordDetailSnoreController;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerExport;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerFastForward;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerFastRewind;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerPlay;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerSkipNext;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerSkipPrev;

  @NonNull
  public final ImageView reportRecordDetailSnoreControllerStar;

  @NonNull
  public final TextView reportRecordDetailSnoreDataMessage;

  @NonNull
  public final TextView reportRecordDetailSnoreDate;

  @NonNull
  public final TextView reportRecordDetailSnoreDateNo;

  @NonNull
  public final FrameLayout reportRecordDetailSnoreGraphBase;

  @NonNull
  public final LinearLayout reportRecordDetailSnoreLoud;

  @NonNull
  public final TextView reportRecordDetailSnoreLoudText;

  @NonNull
  public final LinearLayout reportRecordDetailSnoreMedium;

  @NonNull
  public final TextView reportRecordDetailSnoreMediumText;

  @NonNull
  public final TextView reportRecordDetailSnorePeak;

  @NonNull
  public final SeekBar reportRecordDetailSnoreSeekbar;

  @NonNull
  public final TextView reportRecordDetailSnoreSelectAudioDate;

  @NonNull
  public final LinearLayout reportRecordDetailSnoreSmall;

  @NonNull
  public final TextView reportRecordDetailSnoreSmallText;

  /**
   * Filled from the id report_record_detail_snore_switcing; the field name carries the same
   * spelling, and references to it must use that spelling as it stands.
   */
  @NonNull
  public final LinearLayout reportRecordDetailSnoreSwitcing;

  @NonNull
  public final TextView reportRecordDetailSnoreTotal;

  @NonNull
  public final TextView reportRecordDetailSnoreWeekday;

  @NonNull
  public final RelativeLayout reportRecordTopLayoutSnore2;

  /**
   * Unlike most fields here, this name and its id, reportrecord_detail_snore_zoom_in, run
   * "reportrecord" together; the zoom-out field below does the same.
   */
  @NonNull
  public final ImageView reportrecordDetailSnoreZoomIn;

  @NonNull
  public final ImageView reportrecordDetailSnoreZoomOut;

  /**
   * Looked up with the camel-case id R.id.tapArea rather than an underscore id like most of the
   * other fields.
   */
  @NonNull
  public final FrameLayout tapArea;

  /**
   * A view class from this program's record package, found by the lookup on R.id.visualizer. The
   * layout must declare that class or a subclass for the typed assignment in bind to hold.
   */
  @NonNull
  public final LineBarVisualizer visualizer;

  /**
   * A WaveformView from the com.ringdroid package, found by the lookup on R.id.waveform.
   */
  @NonNull
  public final WaveformView waveform;

  private ReportRecordDetailSnoreBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull ImageView imageView7, @NonNull TextView reportRecordDetailGraphSnoreEnd,
      @NonNull RelativeLayout reportRecordDetailGraphSnoreHeader,
      @NonNull TextView reportRecordDetailGraphSnoreStart,
      @NonNull TextView reportRecordDetailGraphSnoreTime,
      @NonNull TextView reportRecordDetailSnoreAverage, @NonNull ImageButton reportRecordDetailSnoreBack,
      @NonNull FrameLayout reportRecordDetailSnoreController,
      @NonNull ImageView reportRecordDetailSnoreControllerExport,
      @NonNull ImageView reportRecordDetailSnoreControllerFastForward,
      @NonNull ImageView reportRecordDetailSnoreControllerFastRewind,
      @NonNull ImageView reportRecordDetailSnoreControllerPlay,
      @NonNull ImageView reportRecordDetailSnoreControllerSkipNext,
      @NonNull ImageView reportRecordDetailSnoreControllerSkipPrev,
      @NonNull ImageView reportRecordDetailSnoreControllerStar,
      @NonNull TextView reportRecordDetailSnoreDataMessage,
      @NonNull TextView reportRecordDetailSnoreDate, @NonNull TextView reportRecordDetailSnoreDateNo,
      @NonNull FrameLayout reportRecordDetailSnoreGraphBase,
      @NonNull LinearLayout reportRecordDetailSnoreLoud,
      @NonNull TextView reportRecordDetailSnoreLoudText,
      @NonNull LinearLayout reportRecordDetailSnoreMedium,
      @NonNull TextView reportRecordDetailSnoreMediumText,
      @NonNull TextView reportRecordDetailSnorePeak, @NonNull SeekBar reportRecordDetailSnoreSeekbar,
      @NonNull TextView reportRecordDetailSnoreSelectAudioDate,
      @NonNull LinearLayout reportRecordDetailSnoreSmall,
      @NonNull TextView reportRecordDetailSnoreSmallText,
      @NonNull LinearLayout reportRecordDetailSnoreSwitcing,
      @NonNull TextView reportRecordDetailSnoreTotal, @NonNull TextView reportRecordDetailSnoreWeekday,
      @NonNull RelativeLayout reportRecordTopLayoutSnore2, @NonNull ImageView reportrecordDetailSnoreZoomIn,
      @NonNull ImageView reportrecordDetailSnoreZoomOut, @NonNull FrameLayout tapArea,
      @NonNull LineBarVisualizer visualizer, @NonNull WaveformView waveform) {
    this.rootView = rootView;
    this.divider = divider;
    this.imageView7 = imageView7;
    this.reportRecordDetailGraphSnoreEnd = reportRecordDetailGraphSnoreEnd;
    this.reportRecordDetailGraphSnoreHeader = reportRecordDetailGraphSnoreHeader;
    this.reportRecordDetailGraphSnoreStart = reportRecordDetailGraphSnoreStart;
    this.reportRecordDetailGraphSnoreTime = reportRecordDetailGraphSnoreTime;
    this.reportRecordDetailSnoreAverage = reportRecordDetailSnoreAverage;
    this.reportRecordDetailSnoreBack = reportRecordDetailSnoreBack;
    this.reportRecordDetailSnoreController = reportRecordDetailSnoreController;
    this.reportRecordDetailSnoreControllerExport = reportRecordDetailSnoreControllerExport;
    this.reportRecordDetailSnoreControllerFastForward = reportRecordDetailSnoreControllerFastForward;
    this.reportRecordDetailSnoreControllerFastRewind = reportRecordDetailSnoreControllerFastRewind;
    this.reportRecordDetailSnoreControllerPlay = reportRecordDetailSnoreControllerPlay;
    this.reportRecordDetailSnoreControllerSkipNext = reportRecordDetailSnoreControllerSkipNext;
    this.reportRecordDetailSnoreControllerSkipPrev = reportRecordDetailSnoreControllerSkipPrev;
    this.reportRecordDetailSnoreControllerStar = reportRecordDetailSnoreControllerStar;
    this.reportRecordDetailSnoreDataMessage = reportRecordDetailSnoreDataMessage;
    this.reportRecordDetailSnoreDate = reportRecordDetailSnoreDate;
    this.reportRecordDetailSnoreDateNo = reportRecordDetailSnoreDateNo;
    this.reportRecordDetailSnoreGraphBase = reportRecordDetailSnoreGraphBase;
    this.reportRecordDetailSnoreLoud = reportRecordDetailSnoreLoud;
    this.reportRecordDetailSnoreLoudText = reportRecordDetailSnoreLoudText;
    this.reportRecordDetailSnoreMedium = reportRecordDetailSnoreMedium;
    this.reportRecordDetailSnoreMediumText = reportRecordDetailSnoreMediumText;
    this.reportRecordDetailSnorePeak = reportRecordDetailSnorePeak;
    this.reportRecordDetailSnoreSeekbar = reportRecordDetailSnoreSeekbar;
    this.reportRecordDetailSnoreSelectAudioDate = reportRecordDetailSnoreSelectAudioDate;
    this.reportRecordDetailSnoreSmall = reportRecordDetailSnoreSmall;
    this.reportRecordDetailSnoreSmallText = reportRecordDetailSnoreSmallText;
    this.reportRecordDetailSnoreSwitcing = reportRecordDetailSnoreSwitcing;
    this.reportRecordDetailSnoreTotal = reportRecordDetailSnoreTotal;
    this.reportRecordDetailSnoreWeekday = reportRecordDetailSnoreWeekday;
    this.reportRecordTopLayoutSnore2 = reportRecordTopLayoutSnore2;
    this.reportrecordDetailSnoreZoomIn = reportrecordDetailSnoreZoomIn;
    this.reportrecordDetailSnoreZoomOut = reportrecordDetailSnoreZoomOut;
    this.tapArea = tapArea;
    this.visualizer = visualizer;
    this.waveform = waveform;
  }

  /**
   * Narrows the View return type of the ViewBinding interface to RelativeLayout, so callers get
   * the concrete root class without casting. Each call returns the same object that bind received.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attachment. A null parent means LayoutInflater
   * builds no layout params from a container, so the caller must attach the root before it is laid
   * out.
   */
  @NonNull
  public static ReportRecordDetailSnoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one step. When attachToParent is true, parent must be
   * non-null, because the root is then added to it directly.
   */
  @NonNull
  public static ReportRecordDetailSnoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested. With true,
    // LayoutInflater would return parent instead of the layout root, and bind would then search
    // and cast the wrong view. Passing parent still lets the inflater build layout params suited
    // to that container.
    View root = inflater.inflate(R.layout.report_record_detail_snore, parent, false);
    // Attaching happens by hand after inflation, so the returned root stays the layout's own
    // RelativeLayout. A null parent combined with attachToParent = true fails here with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view is reported only once the root is already in
    // parent.
    return bind(root);
  }

  /**
   * Searches rootView and its descendants for every id listed below. It either returns a complete
   * binding or throws; it never returns a binding with a null field. rootView must be the layout's
   * root RelativeLayout, as produced by inflate, or the cast before construction fails.
   */
  @NonNull
  public static ReportRecordDetailSnoreBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labelled block ends normally only through the return at its bottom. A break jumps past
    // it to the throw, and id still holds the value of the lookup that failed.
    missingId: {
      // The lookup order fixes which id is reported when several are missing. For example, if
      // divider and imageView7 are found but report_record_detail_graph_snore_end is not, the
      // break leaves id at that third value, and the message names it even if later ids are absent
      // too.
      id = R.id.divider;
      // findChildViewById returns a generic type, inferred here from the variable. A view with
      // this id but an incompatible class would surface as a ClassCastException at assignment, not
      // as a null that reaches the break.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_snore_end;
      TextView reportRecordDetailGraphSnoreEnd = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSnoreEnd == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_snore_header;
      RelativeLayout reportRecordDetailGraphSnoreHeader = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSnoreHeader == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_snore_start;
      TextView reportRecordDetailGraphSnoreStart = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSnoreStart == null) {
        break missingId;
      }

      id = R.id.report_record_detail_graph_snore_time;
      TextView reportRecordDetailGraphSnoreTime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGraphSnoreTime == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_average;
      TextView reportRecordDetailSnoreAverage = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreAverage == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_back;
      ImageButton reportRecordDetailSnoreBack = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreBack == null) {
        break missingId;
      }

      // This FrameLayout and the seven ImageViews after it are looked up one by one, each failing
      // on its own id. The order of these lookups only affects which missing id is named first.
      id = R.id.report_record_detail_snore_controller;
      FrameLayout reportRecordDetailSnoreController = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreController == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_export;
      ImageView reportRecordDetailSnoreControllerExport = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerExport == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_fast_forward;
      ImageView reportRecordDetailSnoreControllerFastForward = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerFastForward == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_fast_rewind;
      ImageView reportRecordDetailSnoreControllerFastRewind = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerFastRewind == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_play;
      ImageView reportRecordDetailSnoreControllerPlay = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerPlay == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_skip_next;
      ImageView reportRecordDetailSnoreControllerSkipNext = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerSkipNext == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_skip_prev;
      ImageView reportRecordDetailSnoreControllerSkipPrev = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerSkipPrev == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_controller_star;
      ImageView reportRecordDetailSnoreControllerStar = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreControllerStar == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_data_message;
      TextView reportRecordDetailSnoreDataMessage = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreDataMessage == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_date;
      TextView reportRecordDetailSnoreDate = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreDate == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_date_no;
      TextView reportRecordDetailSnoreDateNo = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreDateNo == null) {
        break missingId;
      }

      // The graph base container is found separately from the visualizer and waveform views looked
      // up later, so each can fail on its own id.
      id = R.id.report_record_detail_snore_graph_base;
      FrameLayout reportRecordDetailSnoreGraphBase = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreGraphBase == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_loud;
      LinearLayout reportRecordDetailSnoreLoud = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreLoud == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_loud_text;
      TextView reportRecordDetailSnoreLoudText = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreLoudText == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_medium;
      LinearLayout reportRecordDetailSnoreMedium = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreMedium == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_medium_text;
      TextView reportRecordDetailSnoreMediumText = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreMediumText == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_peak;
      TextView reportRecordDetailSnorePeak = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnorePeak == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_seekbar;
      SeekBar reportRecordDetailSnoreSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreSeekbar == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_select_audio_date;
      TextView reportRecordDetailSnoreSelectAudioDate = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreSelectAudioDate == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_small;
      LinearLayout reportRecordDetailSnoreSmall = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreSmall == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_small_text;
      TextView reportRecordDetailSnoreSmallText = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreSmallText == null) {
        break missingId;
      }

      // As with the field, the id here keeps the switcing spelling, and the layout must declare
      // exactly this id for the lookup to succeed.
      id = R.id.report_record_detail_snore_switcing;
      LinearLayout reportRecordDetailSnoreSwitcing = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreSwitcing == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_total;
      TextView reportRecordDetailSnoreTotal = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreTotal == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snore_weekday;
      TextView reportRecordDetailSnoreWeekday = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnoreWeekday == null) {
        break missingId;
      }

      id = R.id.report_record_top_layout_snore2;
      RelativeLayout reportRecordTopLayoutSnore2 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopLayoutSnore2 == null) {
        break missingId;
      }

      id = R.id.reportrecord_detail_snore_zoom_in;
      ImageView reportrecordDetailSnoreZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (reportrecordDetailSnoreZoomIn == null) {
        break missingId;
      }

      id = R.id.reportrecord_detail_snore_zoom_out;
      ImageView reportrecordDetailSnoreZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (reportrecordDetailSnoreZoomOut == null) {
        break missingId;
      }

      id = R.id.tapArea;
      FrameLayout tapArea = ViewBindings.findChildViewById(rootView, id);
      if (tapArea == null) {
        break missingId;
      }

      // Both custom views at the end of the chain are checked last, so a layout missing one of
      // them is reported only after every standard view above was found.
      id = R.id.visualizer;
      LineBarVisualizer visualizer = ViewBindings.findChildViewById(rootView, id);
      if (visualizer == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local used by the constructor is non-null.
      id = R.id.waveform;
      WaveformView waveform = ViewBindings.findChildViewById(rootView, id);
      if (waveform == null) {
        break missingId;
      }

      // The cast to RelativeLayout is applied only after all lookups pass, so a root of another
      // class raises a ClassCastException rather than the missing-view error. Arguments follow the
      // constructor's parameter order one for one.
      return new ReportRecordDetailSnoreBinding((RelativeLayout) rootView, divider, imageView7,
          reportRecordDetailGraphSnoreEnd, reportRecordDetailGraphSnoreHeader,
          reportRecordDetailGraphSnoreStart, reportRecordDetailGraphSnoreTime,
          reportRecordDetailSnoreAverage, reportRecordDetailSnoreBack,
          reportRecordDetailSnoreController, reportRecordDetailSnoreControllerExport,
          reportRecordDetailSnoreControllerFastForward, reportRecordDetailSnoreControllerFastRewind,
          reportRecordDetailSnoreControllerPlay, reportRecordDetailSnoreControllerSkipNext,
          reportRecordDetailSnoreControllerSkipPrev, reportRecordDetailSnoreControllerStar,
          reportRecordDetailSnoreDataMessage, reportRecordDetailSnoreDate,
          reportRecordDetailSnoreDateNo, reportRecordDetailSnoreGraphBase,
          reportRecordDetailSnoreLoud, reportRecordDetailSnoreLoudText,
          reportRecordDetailSnoreMedium, reportRecordDetailSnoreMediumText,
          reportRecordDetailSnorePeak, reportRecordDetailSnoreSeekbar,
          reportRecordDetailSnoreSelectAudioDate, reportRecordDetailSnoreSmall,
          reportRecordDetailSnoreSmallText, reportRecordDetailSnoreSwitcing,
          reportRecordDetailSnoreTotal, reportRecordDetailSnoreWeekday, reportRecordTopLayoutSnore2,
          reportrecordDetailSnoreZoomIn, reportrecordDetailSnoreZoomOut, tapArea, visualizer,
          waveform);
    }
    // Only reached through a break, with id set to the first view not found. getResourceName
    // returns the full package:type/entry form, so the message identifies the exact resource, not
    // just a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so neither bind nor inflate declares it, and a
    // layout that lacks a required view fails at binding time, not later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
