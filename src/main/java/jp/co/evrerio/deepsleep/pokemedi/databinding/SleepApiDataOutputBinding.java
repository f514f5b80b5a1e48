/*
 * Binds a form-like layout whose root is a FrameLayout with thirteen required children: eight text
 * views, save and cancel buttons, an image, a scroll view and a LinearLayout. inflate creates the
 * tree and calls bind. bind resolves every child by id in a fixed order and either builds the
 * binding through the private constructor or throws, naming the first child it could not find.
 * Because the fields are final and set only by that constructor, a binding always points into the
 * single tree it was built from.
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

public final class SleepApiDataOutputBinding implements ViewBinding {
  /**
   * The root returned by getRoot; bind casts the given view to FrameLayout before handing it here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final TextView TextView01;

  /**
   * The bedtime and wake-time fields come in pairs, each a time view plus a separate date view.
   * All four are looked up independently, so a layout must carry all four ids.
   */
  @NonNull
  public final TextView addLogBedtime;

  @NonNull
  public final TextView addLogBedtimeDate;

  /**
   * Both buttons are plain Button fields, and the binding attaches no listeners; callers wire the
   * clicks after bind returns.
   */
  @NonNull
  public final Button addLogCancel;

  @NonNull
  public final TextView addLogDateText;

  @NonNull
  public final Button addLogSave;

  @NonNull
  public final TextView addLogWaketime;

  @NonNull
  public final TextView addLogWaketimeDate;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final TextView outputPathMessage;

  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TextView textView2;

  private SleepApiDataOutputBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull TextView TextView01,
      @NonNull TextView addLogBedtime, @NonNull TextView addLogBedtimeDate,
      @NonNull Button addLogCancel, @NonNull TextView addLogDateText, @NonNull Button addLogSave,
      @NonNull TextView addLogWaketime, @NonNull TextView addLogWaketimeDate,
      @NonNull ImageView imageView12, @NonNull TextView outputPathMessage,
      @NonNull ScrollView scrollView1, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.TextView01 = TextView01;
    this.addLogBedtime = addLogBedtime;
    this.addLogBedtimeDate = addLogBedtimeDate;
    this.addLogCancel = addLogCancel;
    this.addLogDateText = addLogDateText;
    this.addLogSave = addLogSave;
    this.addLogWaketime = addLogWaketime;
    this.addLogWaketimeDate = addLogWaketimeDate;
    this.imageView12 = imageView12;
    this.outputPathMessage = outputPathMessage;
    this.scrollView1 = scrollView1;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepApiDataOutputBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and ignores any container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepApiDataOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attachment is done separately below, and a true
    // attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.sleep_api_data_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepApiDataOutputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any check that fails breaks out here with id still naming the view just sought, so control
    // reaches the throw and skips the constructor.
    missingId: {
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

      // The assignment casts the lookup result, so a view under this id that is not an ImageView
      // throws ClassCastException instead of breaking out.
      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.outputPathMessage;
      TextView outputPathMessage = ViewBindings.findChildViewById(rootView, id);
      if (outputPathMessage == null) {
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

      // Reached only when all thirteen lookups succeeded; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new SleepApiDataOutputBinding((FrameLayout) rootView, LinearLayout1, TextView01,
          addLogBedtime, addLogBedtimeDate, addLogCancel, addLogDateText, addLogSave,
          addLogWaketime, addLogWaketimeDate, imageView12, outputPathMessage, scrollView1, textView2
          );
    }
    // For example, a layout lacking add_log_save passes the first six lookups, leaves id at
    // R.id.add_log_save, and yields a message ending with id/add_log_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
