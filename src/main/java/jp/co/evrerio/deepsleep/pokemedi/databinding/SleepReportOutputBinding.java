/*
 * Binds the sleep_report_output layout, a FrameLayout root with twenty-two named children. They
 * include several date and label texts, a name EditText, a sex text view, several FrameLayout rows
 * and an output button. Both inflate overloads inflate the layout without attaching it during
 * inflation, then pass the root to bind. bind looks up the children one by one in a fixed order,
 * recording each ID before its lookup. It either builds the holder from all of them or throws a
 * NullPointerException naming the first absent ID. The class only stores references and has no
 * methods that read or change the views.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SleepReportOutputBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScrollView alarmSettingRootScrollView;

  @NonNull
  public final ImageView backgroundImage5;

  @NonNull
  public final TextView birthDate;

  @NonNull
  public final TextView birthLabel;

  @NonNull
  public final FrameLayout birthdayLayout;

  @NonNull
  public final FrameLayout dummyDivider;

  @NonNull
  public final TextView fromDate;

  @NonNull
  public final FrameLayout fromDateLayout;

  @NonNull
  public final TextView fromLabel;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final FrameLayout nameLayout;

  @NonNull
  public final Button outputButton;

  @NonNull
  public final TextView settingTitle;

  @NonNull
  public final TextView sexLabel;

  @NonNull
  public final FrameLayout sexLayout;

  @NonNull
  public final TextView sexTextView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView12;

  /**
   * Bound from R.id.toDatLayout: the field name follows the ID as written, so renaming the ID in
   * the layout also changes the R.id reference used in bind.
   */
  @NonNull
  public final FrameLayout toDatLayout;

  @NonNull
  public final TextView toDate;

  @NonNull
  public final TextView toLabel;

  /**
   * Only bind calls this, after every lookup has returned non-null, so each final field holds a
   * view from the same inflated tree.
   */
  private SleepReportOutputBinding(@NonNull FrameLayout rootView,
      @NonNull ScrollView alarmSettingRootScrollView, @NonNull ImageView backgroundImage5,
      @NonNull TextView birthDate, @NonNull TextView birthLabel, @NonNull FrameLayout birthdayLayout,
      @NonNull FrameLayout dummyDivider, @NonNull TextView fromDate,
      @NonNull FrameLayout fromDateLayout, @NonNull TextView fromLabel,
      @NonNull EditText nameEditText, @NonNull TextView nameLabel, @NonNull FrameLayout nameLayout,
      @NonNull Button outputButton, @NonNull TextView settingTitle, @NonNull TextView sexLabel,
      @NonNull FrameLayout sexLayout, @NonNull TextView sexTextView, @NonNull TextView textView,
      @NonNull TextView textView12, @NonNull FrameLayout toDatLayout, @NonNull TextView toDate,
      @NonNull TextView toLabel) {
    this.rootView = rootView;
    this.alarmSettingRootScrollView = alarmSettingRootScrollView;
    this.backgroundImage5 = backgroundImage5;
    this.birthDate = birthDate;
    this.birthLabel = birthLabel;
    this.birthdayLayout = birthdayLayout;
    this.dummyDivider = dummyDivider;
    this.fromDate = fromDate;
    this.fromDateLayout = fromDateLayout;
    this.fromLabel = fromLabel;
    this.nameEditText = nameEditText;
    this.nameLabel = nameLabel;
    this.nameLayout = nameLayout;
    this.outputButton = outputButton;
    this.settingTitle = settingTitle;
    this.sexLabel = sexLabel;
    this.sexLayout = sexLayout;
    this.sexTextView = sexTextView;
    this.textView = textView;
    this.textView12 = textView12;
    this.toDatLayout = toDatLayout;
    this.toDate = toDate;
    this.toLabel = toLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same root that was cast in bind, typed as FrameLayout rather than the plain View
    // that the ViewBinding interface declares.
    return rootView;
  }

  @NonNull
  public static SleepReportOutputBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is neither attached nor given layout params
    // derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepReportOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater returns the layout root itself.
    // If attachToParent is true, the root is then added to the parent, which must be non-null.
    View root = inflater.inflate(R.layout.sleep_report_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from inflate or one the caller already has. The same checks and the same
   * FrameLayout cast apply either way.
   */
  @NonNull
  public static SleepReportOutputBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      // First of twenty-two lookups. The order here only decides which ID is reported when several
      // are missing, since the first null ends the block.
      id = R.id.alarmSettingRootScrollView;
      ScrollView alarmSettingRootScrollView = ViewBindings.findChildViewById(rootView, id);
      if (alarmSettingRootScrollView == null) {
        break missingId;
      }

      id = R.id.backgroundImage5;
      ImageView backgroundImage5 = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage5 == null) {
        break missingId;
      }

      id = R.id.birthDate;
      TextView birthDate = ViewBindings.findChildViewById(rootView, id);
      if (birthDate == null) {
        break missingId;
      }

      id = R.id.birthLabel;
      TextView birthLabel = ViewBindings.findChildViewById(rootView, id);
      if (birthLabel == null) {
        break missingId;
      }

      id = R.id.birthdayLayout;
      FrameLayout birthdayLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthdayLayout == null) {
        break missingId;
      }

      // Required like every other child: a layout without this ID makes bind throw.
      id = R.id.dummyDivider;
      FrameLayout dummyDivider = ViewBindings.findChildViewById(rootView, id);
      if (dummyDivider == null) {
        break missingId;
      }

      id = R.id.fromDate;
      TextView fromDate = ViewBindings.findChildViewById(rootView, id);
      if (fromDate == null) {
        break missingId;
      }

      id = R.id.fromDateLayout;
      FrameLayout fromDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromDateLayout == null) {
        break missingId;
      }

      id = R.id.fromLabel;
      TextView fromLabel = ViewBindings.findChildViewById(rootView, id);
      if (fromLabel == null) {
        break missingId;
      }

      // Typed as EditText. If the view at this ID is a plain TextView, the generic lookup's result
      // fails the implicit cast with ClassCastException rather than being reported as a missing
      // view.
      id = R.id.nameEditText;
      EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      FrameLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.outputButton;
      Button outputButton = ViewBindings.findChildViewById(rootView, id);
      if (outputButton == null) {
        break missingId;
      }

      // The field is settingTitle but the ID is setting_title. The R.id name, not the field name,
      // is what appears in the error.
      id = R.id.setting_title;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      id = R.id.sexLabel;
      TextView sexLabel = ViewBindings.findChildViewById(rootView, id);
      if (sexLabel == null) {
        break missingId;
      }

      id = R.id.sexLayout;
      FrameLayout sexLayout = ViewBindings.findChildViewById(rootView, id);
      if (sexLayout == null) {
        break missingId;
      }

      id = R.id.sexTextView;
      TextView sexTextView = ViewBindings.findChildViewById(rootView, id);
      if (sexTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.toDatLayout;
      FrameLayout toDatLayout = ViewBindings.findChildViewById(rootView, id);
      if (toDatLayout == null) {
        break missingId;
      }

      id = R.id.toDate;
      TextView toDate = ViewBindings.findChildViewById(rootView, id);
      if (toDate == null) {
        break missingId;
      }

      id = R.id.toLabel;
      TextView toLabel = ViewBindings.findChildViewById(rootView, id);
      if (toLabel == null) {
        break missingId;
      }

      // All twenty-two children were found. The root is cast to FrameLayout last, so a root of
      // another type fails only after every lookup.
      return new SleepReportOutputBinding((FrameLayout) rootView, alarmSettingRootScrollView,
          backgroundImage5, birthDate, birthLabel, birthdayLayout, dummyDivider, fromDate,
          fromDateLayout, fromLabel, nameEditText, nameLabel, nameLayout, outputButton,
          settingTitle, sexLabel, sexLayout, sexTextView, textView, textView12, toDatLayout, toDate,
          toLabel);
    }
    // For example, if only toLabel is missing, every earlier lookup succeeds and id ends as
    // R.id.toLabel. getResourceName then turns it into the package:id/toLabel form used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
