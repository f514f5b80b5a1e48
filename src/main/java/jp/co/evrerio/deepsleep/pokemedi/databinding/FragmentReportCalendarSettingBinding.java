/*
 * Binds the fragment_report_calendar_setting layout, a LinearLayout root holding a cancel text
 * view, a list view, a plain view named lv0 and two RelativeLayouts named lv1 and lv21. Both
 * inflate overloads inflate the layout and pass it to bind. bind looks up five children by ID in
 * order and throws with the first one that is missing. rootLayout is not looked up; it is the root
 * cast again, so rootLayout, rootView and getRoot share one object.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FragmentReportCalendarSettingBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final TextView btnCancel;

@NonNull
public final ListView listView;

/**
 * Declared as plain View, so any widget type with R.id.lv0 matches.
 */
@NonNull
public final View lv0;

@NonNull
public final RelativeLayout lv1;

@NonNull
public final RelativeLayout lv21;

/**
 * Not looked up by ID; filled from the root in bind, because the child search never checks the
 * root itself.
 */
@NonNull
public final LinearLayout rootLayout;

private FragmentReportCalendarSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
                                             @NonNull ListView listView, @NonNull View lv0,
                                             @NonNull RelativeLayout lv1, @NonNull RelativeLayout lv21,
                                             @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.listView = listView;
    this.lv0 = lv0;
    this.lv1 = lv1;
    this.lv21 = lv21;
    this.rootLayout = rootLayout;
}

@NonNull
@Override
public LinearLayout getRoot() {
    return rootView;
}

@NonNull
public static FragmentReportCalendarSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout parameters.
    return inflate(inflater, null, false);
}

@NonNull
public static FragmentReportCalendarSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off here and done below only on request; a true flag with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.fragment_report_calendar_setting, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static FragmentReportCalendarSettingBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    missingId: {
        id = R.id.btnCancel;
        // Example: with btnCancel and listView found but lv0 absent, the block exits at the third
        // lookup. lv1 and lv21 are never searched, and the message names lv0.
        TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
        if (btnCancel == null) {
            break missingId;
        }

        id = R.id.listView;
        ListView listView = ViewBindings.findChildViewById(rootView, id);
        if (listView == null) {
            break missingId;
        }

        id = R.id.lv0;
        View lv0 = ViewBindings.findChildViewById(rootView, id);
        if (lv0 == null) {
            break missingId;
        }

        id = R.id.lv1;
        RelativeLayout lv1 = ViewBindings.findChildViewById(rootView, id);
        if (lv1 == null) {
            break missingId;
        }

        id = R.id.lv21;
        RelativeLayout lv21 = ViewBindings.findChildViewById(rootView, id);
        if (lv21 == null) {
            break missingId;
        }

        // A non-LinearLayout root throws ClassCastException here before the binding is built.
        LinearLayout rootLayout = (LinearLayout) rootView;

        return new FragmentReportCalendarSettingBinding((LinearLayout) rootView, btnCancel, listView,
                lv0, lv1, lv21, rootLayout);
    }
    // Reached only by a break; id then holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
