/*
 * Holds the sixteen child views of the sleep_log_add layout, the text views, buttons, image and
 * scroll view, together with its FrameLayout root. Either inflate overload inflates the layout and
 * passes its root to bind. bind resolves each child by ID in a fixed order and returns the holder,
 * or stops at the first missing one and throws a NullPointerException naming it. No lookup happens
 * after construction, so the fields refer to the same views for the holder's whole life.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SleepLogAddBinding implements ViewBinding {
  /**
   * Private root, exposed only through getRoot with its FrameLayout type. bind obtains it by
   * casting, so a root of any other type fails only after all sixteen lookups have succeeded.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final TextView addLogBedtime;

  @NonNull
  public final TextView addLogBedtimeDate;

  @NonNull
  public final Button addLogCancel;

  @NonNull
  public final TextView addLogDateText;

  @NonNull
  public final Button addLogSave;

  @NonNull
  public final TextView addLogTypeText;

  @NonNull
  public final TextView addLogWaketime;

  @NonNull
  public final TextView addLogWaketimeDate;

  @NonNull
  public final TextView addLogWeekText;

  @NonNull
  public final TextView dateEditMessage;

  @NonNull
  public final Button dateRestoreButton;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TextView textView2;

  /**
   * Private, so instances come only from bind, which makes sure every argument is non-null before
   * calling it.
   */
  private SleepLogAddBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout LinearLayout1,
      @NonNull TextView TextView01, @NonNull TextView addLogBedtime,
      @NonNull TextView addLogBedtimeDate, @NonNull Button addLogCancel,
      @NonNull TextView addLogDateText, @NonNull Button addLogSave,
      @NonNull TextView addLogTypeText, @NonNull TextView addLogWaketime,
      @NonNull TextView addLogWaketimeDate, @NonNull TextView addLogWeekText,
      @NonNull TextView dateEditMessage, @NonNull Button dateRestoreButton,
      @NonNull ImageView imageView12, @NonNull ScrollView scrollView1, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.TextView01 = TextView01;
    this.addLogBedtime = addLogBedtime;
    this.addLogBedtimeDate = addLogBedtimeDate;
    this.addLogCancel = addLogCancel;
    this.addLogDateText = addLogDateText;
    this.addLogSave = addLogSave;
    this.addLogTypeText = addLogTypeText;
    this.addLogWaketime = addLogWaketime;
    this.addLogWaketimeDate = addLogWaketimeDate;
    this.addLogWeekText = addLogWeekText;
    this.dateEditMessage = dateEditMessage;
    this.dateRestoreButton = dateRestoreButton;
    this.imageView12 = imageView12;
    this.scrollView1 = scrollView1;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepLogAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepLogAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment to the parent is done separately so the inflater returns the layout's own root,
    // which bind requires. An attachToParent of true requires a non-null parent.
    View root = inflater.inflate(R.layout.sleep_log_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepLogAddBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null. The ID of that lookup stays in id
      // for the error message.
      id = R.id.LinearLayout1;
      LinearLayout LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.add_log_bedtime;
      TextView addLogBedtime = ViewBindings.findChildViewById(rootView, id);
      if (addLogBedtime == null) {
        break missingId;
      }

      id = R.id.add_log_bedtime_date;
      TextView addLogBedtimeDate = ViewBindings.findChildViewById(rootView, id);
      if (addLogBedtimeDate == null) {
        break missingId;
      }

      // Buttons are found the same way as text views. findChildViewById returns a view typed by
      // the assignment target, so an element of another class at this ID gives a
      // ClassCastException, not the missing-view error.
      id = R.id.add_log_cancel;
      Button addLogCancel = ViewBindings.findChildViewById(rootView, id);
      if (addLogCancel == null) {
        break missingId;
      }

      id = R.id.add_log_date_text;
      TextView addLogDateText = ViewBindings.findChildViewById(rootView, id);
      if (addLogDateText == null) {
        break missingId;
      }

      id = R.id.add_log_save;
      Button addLogSave = ViewBindings.findChildViewById(rootView, id);
      if (addLogSave == null) {
        break missingId;
      }

      id = R.id.add_log_type_text;
      TextView addLogTypeText = ViewBindings.findChildViewById(rootView, id);
      if (addLogTypeText == null) {
        break missingId;
      }

      id = R.id.add_log_waketime;
      TextView addLogWaketime = ViewBindings.findChildViewById(rootView, id);
      if (addLogWaketime == null) {
        break missingId;
      }

      id = R.id.add_log_waketime_date;
      TextView addLogWaketimeDate = ViewBindings.findChildViewById(rootView, id);
      if (addLogWaketimeDate == null) {
        break missingId;
      }

      id = R.id.add_log_week_text;
      TextView addLogWeekText = ViewBindings.findChildViewById(rootView, id);
      if (addLogWeekText == null) {
        break missingId;
      }

      id = R.id.dateEditMessage;
      TextView dateEditMessage = ViewBindings.findChildViewById(rootView, id);
      if (dateEditMessage == null) {
        break missingId;
      }

      id = R.id.dateRestoreButton;
      Button dateRestoreButton = ViewBindings.findChildViewById(rootView, id);
      if (dateRestoreButton == null) {
        break missingId;
      }

      // imageView12 and scrollView1 are required like the rest. If the layout lacks either one,
      // bind throws even though the texts and buttons before them were found.
      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The cast to FrameLayout is the last check
      // and throws ClassCastException if the root is another type.
      return new SleepLogAddBinding((FrameLayout) rootView, LinearLayout1, TextView01, addLogBedtime,
          addLogBedtimeDate, addLogCancel, addLogDateText, addLogSave, addLogTypeText,
          addLogWaketime, addLogWaketimeDate, addLogWeekText, dateEditMessage, dateRestoreButton,
          imageView12, scrollView1, textView2);
    }
    // Example: if every view through add_log_week_text is present but dateEditMessage is not, id
    // is R.id.dateEditMessage and the message names that resource. The views after it are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
