/*
 * Binds a FrameLayout root with eleven required children: an ImageButton, two LinearLayouts, four
 * TextViews, two FrameLayouts, a Button and an ImageView. inflate builds the tree and passes it to
 * bind. bind looks the children up in the order their fields are declared and returns a binding
 * only if all eleven are found; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class AlarmListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton alarmActiveButton;

  /**
   * A child found by id, not the root itself, despite its name.
   */
  @NonNull
  public final LinearLayout alarmListRootLayout;

  @NonNull
  public final TextView alarmSmart;

  @NonNull
  public final TextView alarmTime;

  @NonNull
  public final TextView alarmTitle;

  @NonNull
  public final TextView alarmWeek;

  @NonNull
  public final FrameLayout footerDivider;

  @NonNull
  public final FrameLayout headerDivider;

  @NonNull
  public final Button smartAlarmOnoff;

  @NonNull
  public final ImageView sortButton;

  @NonNull
  public final LinearLayout sortLayout;

  private AlarmListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton alarmActiveButton, @NonNull LinearLayout alarmListRootLayout,
      @NonNull TextView alarmSmart, @NonNull TextView alarmTime, @NonNull TextView alarmTitle,
      @NonNull TextView alarmWeek, @NonNull FrameLayout footerDivider,
      @NonNull FrameLayout headerDivider, @NonNull Button smartAlarmOnoff,
      @NonNull ImageView sortButton, @NonNull LinearLayout sortLayout) {
    this.rootView = rootView;
    this.alarmActiveButton = alarmActiveButton;
    this.alarmListRootLayout = alarmListRootLayout;
    this.alarmSmart = alarmSmart;
    this.alarmTime = alarmTime;
    this.alarmTitle = alarmTitle;
    this.alarmWeek = alarmWeek;
    this.footerDivider = footerDivider;
    this.headerDivider = headerDivider;
    this.smartAlarmOnoff = smartAlarmOnoff;
    this.sortButton = sortButton;
    this.sortLayout = sortLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while attachment waits. A true attachToParent with a null
    // parent throws when addView is called.
    View root = inflater.inflate(R.layout.alarm_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmListItemBinding bind(@NonNull View rootView) {
    // id of the view being looked up, reported if it is missing
    int id;
    // Eleven lookups run in field order, alarm_active_button first and sortLayout last, and each
    // assigns id before searching, so a break leaves id at the failing view. Example: if the
    // layout defines everything except header_divider and sortButton, the eighth lookup fails and
    // only header_divider is reported; sortButton is never checked.
    missingId: {
      id = R.id.alarm_active_button;
      // findChildViewById returns null rather than throwing when no view has the id, which is why
      // every result is checked.
      ImageButton alarmActiveButton = ViewBindings.findChildViewById(rootView, id);
      if (alarmActiveButton == null) {
        break missingId;
      }

      id = R.id.alarm_list_root_layout;
      LinearLayout alarmListRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmListRootLayout == null) {
        break missingId;
      }

      id = R.id.alarm_smart;
      TextView alarmSmart = ViewBindings.findChildViewById(rootView, id);
      if (alarmSmart == null) {
        break missingId;
      }

      id = R.id.alarm_time;
      TextView alarmTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmTime == null) {
        break missingId;
      }

      id = R.id.alarm_title;
      TextView alarmTitle = ViewBindings.findChildViewById(rootView, id);
      if (alarmTitle == null) {
        break missingId;
      }

      id = R.id.alarm_week;
      TextView alarmWeek = ViewBindings.findChildViewById(rootView, id);
      if (alarmWeek == null) {
        break missingId;
      }

      id = R.id.footer_divider;
      FrameLayout footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.header_divider;
      FrameLayout headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.smart_alarm_onoff;
      Button smartAlarmOnoff = ViewBindings.findChildViewById(rootView, id);
      if (smartAlarmOnoff == null) {
        break missingId;
      }

      id = R.id.sortButton;
      ImageView sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      // sortLayout and sortButton are separate lookups, so sortButton binds wherever it sits under
      // the root, inside sortLayout or not.
      id = R.id.sortLayout;
      LinearLayout sortLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortLayout == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all lookups. A wrong root type therefore
      // surfaces as ClassCastException only when every child exists.
      return new AlarmListItemBinding((FrameLayout) rootView, alarmActiveButton, alarmListRootLayout,
          alarmSmart, alarmTime, alarmTitle, alarmWeek, footerDivider, headerDivider,
          smartAlarmOnoff, sortButton, sortLayout);
    }
    // Converts the failing id, e.g. the one for header_divider, into its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
