/*
 * Gives typed access to the fourteen children of the report_record_detail_list layout, whose root
 * is a ScrollView. The inflate methods turn R.layout.report_record_detail_list into a view tree
 * and pass its root to bind, and bind may also be called on a tree from another source. bind
 * searches for thirteen TextViews and one ImageButton, in declaration order, and the first one not
 * found aborts with a NullPointerException naming its id. After all lookups succeed the root is
 * cast to ScrollView and everything is stored in final fields through the private constructor.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class ReportRecordDetailListBinding implements ViewBinding {
  /**
   * The ScrollView root that getRoot returns; bind casts its input to ScrollView only after all
   * fourteen lookups, so a root of another class fails with ClassCastException at that point.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView reportRecordDetailAlarm;

  @NonNull
  public final TextView reportRecordDetailArousalcount;

  @NonNull
  public final TextView reportRecordDetailArousaltime;

  @NonNull
  public final TextView reportRecordDetailBodymovement;

  @NonNull
  public final TextView reportRecordDetailGetuptime;

  @NonNull
  public final TextView reportRecordDetailInbedtime;

  @NonNull
  public final TextView reportRecordDetailInsleeplatency;

  @NonNull
  public final TextView reportRecordDetailInsleeptime;

  @NonNull
  public final TextView reportRecordDetailSleepefficiency;

  @NonNull
  public final TextView reportRecordDetailSleeptime1;

  @NonNull
  public final TextView reportRecordDetailSleeptime2;

  @NonNull
  public final TextView reportRecordDetailSnooze;

  @NonNull
  public final TextView reportRecordDetailWakeup;

  /**
   * The one child that is not a TextView; the view with id timeEditButton must be an ImageButton
   * or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final ImageButton timeEditButton;

  /**
   * Private so holders come only from bind, which checks every child before calling it; it stores
   * the references and adds no checks of its own.
   */
  private ReportRecordDetailListBinding(@NonNull ScrollView rootView,
      @NonNull TextView reportRecordDetailAlarm, @NonNull TextView reportRecordDetailArousalcount,
      @NonNull TextView reportRecordDetailArousaltime,
      @NonNull TextView reportRecordDetailBodymovement, @NonNull TextView reportRecordDetailGetuptime,
      @NonNull TextView reportRecordDetailInbedtime,
      @NonNull TextView reportRecordDetailInsleeplatency,
      @NonNull TextView reportRecordDetailInsleeptime,
      @NonNull TextView reportRecordDetailSleepefficiency,
      @NonNull TextView reportRecordDetailSleeptime1,
      @NonNull TextView reportRecordDetailSleeptime2, @NonNull TextView reportRecordDetailSnooze,
      @NonNull TextView reportRecordDetailWakeup, @NonNull ImageButton timeEditButton) {
    this.rootView = rootView;
    this.reportRecordDetailAlarm = reportRecordDetailAlarm;
    this.reportRecordDetailArousalcount = reportRecordDetailArousalcount;
    this.reportRecordDetailArousaltime = reportRecordDetailArousaltime;
    this.reportRecordDetailBodymovement = reportRecordDetailBodymovement;
    this.reportRecordDetailGetuptime = reportRecordDetailGetuptime;
    this.reportRecordDetailInbedtime = reportRecordDetailInbedtime;
    this.reportRecordDetailInsleeplatency = reportRecordDetailInsleeplatency;
    this.reportRecordDetailInsleeptime = reportRecordDetailInsleeptime;
    this.reportRecordDetailSleepefficiency = reportRecordDetailSleepefficiency;
    this.reportRecordDetailSleeptime1 = reportRecordDetailSleeptime1;
    this.reportRecordDetailSleeptime2 = reportRecordDetailSleeptime2;
    this.reportRecordDetailSnooze = reportRecordDetailSnooze;
    this.reportRecordDetailWakeup = reportRecordDetailWakeup;
    this.timeEditButton = timeEditButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView that bind received, not a copy, so changes made through the holder's
    // fields show in that tree.
    return rootView;
  }

  @NonNull
  public static ReportRecordDetailListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment; the caller adds getRoot() to a hierarchy and gives it
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportRecordDetailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the call returns this layout's root; a given parent only
    // supplies layout params, and attaching is done manually below.
    View root = inflater.inflate(R.layout.report_record_detail_list, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, since a null parent makes this call
      // throw NullPointerException.
      parent.addView(root);
    }
    // Called after any addView, so a bind failure leaves the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ReportRecordDetailListBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error message.
    int id;
    // id is updated before every lookup, so the value left after a break always matches the failed
    // lookup, and only the first missing view in this order is reported.
    missingId: {
      id = R.id.report_record_detail_alarm;
      TextView reportRecordDetailAlarm = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailAlarm == null) {
        break missingId;
      }

      id = R.id.report_record_detail_arousalcount;
      TextView reportRecordDetailArousalcount = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailArousalcount == null) {
        break missingId;
      }

      id = R.id.report_record_detail_arousaltime;
      TextView reportRecordDetailArousaltime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailArousaltime == null) {
        break missingId;
      }

      id = R.id.report_record_detail_bodymovement;
      TextView reportRecordDetailBodymovement = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailBodymovement == null) {
        break missingId;
      }

      id = R.id.report_record_detail_getuptime;
      TextView reportRecordDetailGetuptime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailGetuptime == null) {
        break missingId;
      }

      id = R.id.report_record_detail_inbedtime;
      TextView reportRecordDetailInbedtime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailInbedtime == null) {
        break missingId;
      }

      id = R.id.report_record_detail_insleeplatency;
      TextView reportRecordDetailInsleeplatency = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailInsleeplatency == null) {
        break missingId;
      }

      id = R.id.report_record_detail_insleeptime;
      TextView reportRecordDetailInsleeptime = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailInsleeptime == null) {
        break missingId;
      }

      id = R.id.report_record_detail_sleepefficiency;
      TextView reportRecordDetailSleepefficiency = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSleepefficiency == null) {
        break missingId;
      }

      id = R.id.report_record_detail_sleeptime1;
      TextView reportRecordDetailSleeptime1 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSleeptime1 == null) {
        break missingId;
      }

      id = R.id.report_record_detail_sleeptime2;
      TextView reportRecordDetailSleeptime2 = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSleeptime2 == null) {
        break missingId;
      }

      id = R.id.report_record_detail_snooze;
      TextView reportRecordDetailSnooze = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailSnooze == null) {
        break missingId;
      }

      id = R.id.report_record_detail_wakeup;
      TextView reportRecordDetailWakeup = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordDetailWakeup == null) {
        break missingId;
      }

      // Last lookup, so it is reported only when all thirteen TextViews above were found; if
      // report_record_detail_alarm and timeEditButton are both absent, the message names
      // report_record_detail_alarm.
      id = R.id.timeEditButton;
      ImageButton timeEditButton = ViewBindings.findChildViewById(rootView, id);
      if (timeEditButton == null) {
        break missingId;
      }

      // Reached only after every lookup returned non-null; this cast is the only check of the
      // root's class and throws ClassCastException for a non-ScrollView root.
      return new ReportRecordDetailListBinding((ScrollView) rootView, reportRecordDetailAlarm,
          reportRecordDetailArousalcount, reportRecordDetailArousaltime,
          reportRecordDetailBodymovement, reportRecordDetailGetuptime, reportRecordDetailInbedtime,
          reportRecordDetailInsleeplatency, reportRecordDetailInsleeptime,
          reportRecordDetailSleepefficiency, reportRecordDetailSleeptime1,
          reportRecordDetailSleeptime2, reportRecordDetailSnooze, reportRecordDetailWakeup,
          timeEditButton);
    }
    // Only the break path gets here; getResourceName converts the stored numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so bind's @NonNull result holds and no holder is ever
    // built with a gap.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
