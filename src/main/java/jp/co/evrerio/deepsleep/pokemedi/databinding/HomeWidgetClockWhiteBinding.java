/*
 * Wraps the views of the home_widget_clock_white layout so callers reach its clock, alarm and
 * button views through typed final fields instead of repeated id lookups. Both inflate overloads
 * create the layout and hand its root to bind. bind resolves every child view once and throws as
 * soon as one is absent, so a binding only exists with all fields set. getRoot returns the outer
 * RelativeLayout, which a caller adds to its own hierarchy when inflate did not attach it.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class HomeWidgetClockWhiteBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, whose RelativeLayout return type matches the
     * cast made in bind.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button alarmAlertResume;

    @NonNull
    public final TextView alarmTime;

    @NonNull
    public final TextView alarmWeek;

    /**
     * clockDate and clockTime are TextClock views, which refresh their own text from the system
     * clock while attached; the binding only holds the references.
     */
    @NonNull
    public final TextClock clockDate;

    @NonNull
    public final LinearLayout clockLayout;

    @NonNull
    public final TextClock clockTime;

    @NonNull
    public final TextView homeWidgetSaveText;

    @NonNull
    public final LinearLayout mainLayout;

    @NonNull
    public final Button tracking;

    @NonNull
    public final ImageView widgetAlarmActiveButton;

    @NonNull
    public final LinearLayout widgetAlarmLayout;

    /**
     * Private so instances come only from bind, which has already found every argument; the
     * arguments are stored as given.
     */
    private HomeWidgetClockWhiteBinding(@NonNull RelativeLayout rootView,
            @NonNull Button alarmAlertResume, @NonNull TextView alarmTime,
            @NonNull TextView alarmWeek, @NonNull TextClock clockDate,
            @NonNull LinearLayout clockLayout, @NonNull TextClock clockTime,
            @NonNull TextView homeWidgetSaveText, @NonNull LinearLayout mainLayout,
            @NonNull Button tracking, @NonNull ImageView widgetAlarmActiveButton,
            @NonNull LinearLayout widgetAlarmLayout) {
        this.rootView = rootView;
        this.alarmAlertResume = alarmAlertResume;
        this.alarmTime = alarmTime;
        this.alarmWeek = alarmWeek;
        this.clockDate = clockDate;
        this.clockLayout = clockLayout;
        this.clockTime = clockTime;
        this.homeWidgetSaveText = homeWidgetSaveText;
        this.mainLayout = mainLayout;
        this.tracking = tracking;
        this.widgetAlarmActiveButton = widgetAlarmActiveButton;
        this.widgetAlarmLayout = widgetAlarmLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are not resolved against any
     * container, and the caller must attach getRoot itself.
     */
    @NonNull
    public static HomeWidgetClockWhiteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeWidgetClockWhiteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false so the inflater returns the layout root rather than the parent;
        // attaching is done by hand below, which keeps root pointing at the view that bind
        // expects.
        View root = inflater.inflate(R.layout.home_widget_clock_white, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeWidgetClockWhiteBinding bind(@NonNull View rootView) {
        // The last looked-up id is kept so a missing view can be reported by name.
        int id;
        // Every lookup sets id before searching, and views are checked in the order below, so only
        // the first missing one is reported; e.g. if alarm_alert_resume is found but alarm_time is
        // not, the block exits with id equal to R.id.alarm_time and later views are never looked
        // up.
        missingId: {
            id = R.id.alarm_alert_resume;
            Button alarmAlertResume = ViewBindings.findChildViewById(rootView, id);
            if (alarmAlertResume == null) {
                break missingId;
            }

            id = R.id.alarm_time;
            TextView alarmTime = ViewBindings.findChildViewById(rootView, id);
            if (alarmTime == null) {
                break missingId;
            }

            id = R.id.alarm_week;
            TextView alarmWeek = ViewBindings.findChildViewById(rootView, id);
            if (alarmWeek == null) {
                break missingId;
            }

            id = R.id.clock_date;
            TextClock clockDate = ViewBindings.findChildViewById(rootView, id);
            if (clockDate == null) {
                break missingId;
            }

            id = R.id.clock_layout;
            LinearLayout clockLayout = ViewBindings.findChildViewById(rootView, id);
            if (clockLayout == null) {
                break missingId;
            }

            id = R.id.clock_time;
            TextClock clockTime = ViewBindings.findChildViewById(rootView, id);
            if (clockTime == null) {
                break missingId;
            }

            id = R.id.home_widget_save_text;
            TextView homeWidgetSaveText = ViewBindings.findChildViewById(rootView, id);
            if (homeWidgetSaveText == null) {
                break missingId;
            }

            id = R.id.main_layout;
            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.tracking;
            Button tracking = ViewBindings.findChildViewById(rootView, id);
            if (tracking == null) {
                break missingId;
            }

            id = R.id.widget_alarm_active_button;
            ImageView widgetAlarmActiveButton = ViewBindings.findChildViewById(rootView, id);
            if (widgetAlarmActiveButton == null) {
                break missingId;
            }

            id = R.id.widget_alarm_layout;
            LinearLayout widgetAlarmLayout = ViewBindings.findChildViewById(rootView, id);
            if (widgetAlarmLayout == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded; the cast throws ClassCastException
            // if rootView is not a RelativeLayout.
            return new HomeWidgetClockWhiteBinding((RelativeLayout) rootView, alarmAlertResume,
                    alarmTime, alarmWeek, clockDate, clockLayout, clockTime, homeWidgetSaveText,
                    mainLayout, tracking, widgetAlarmActiveButton, widgetAlarmLayout);
        }
        // getResourceName turns the numeric id into its full name of the form package:id/entry, so
        // the example above reports id/alarm_time rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces here as an exception instead of a null field, which keeps every
        // public field non-null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
