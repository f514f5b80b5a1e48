/*
 * Binds the first_alarm_set_layout screen, a FrameLayout root holding a time picker, a list view,
 * next and skip buttons, text views, an image and a LinearLayout named mainRootLayout. Both
 * inflate overloads inflate the layout and pass the view to bind. bind performs nine ID lookups in
 * a fixed order and builds the binding only if all succeed. Otherwise it throws with the first
 * missing ID. The container field is not looked up; it is the root itself, so container and
 * getRoot return the same FrameLayout.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FirstAlarmSetLayoutBinding implements ViewBinding {
/**
 * Private root exposed through getRoot; the public container field refers to the same object.
 */
@NonNull
private final FrameLayout rootView;

@NonNull
public final TimePicker alarmTimePicker;

/**
 * Set from the root cast in bind rather than from an ID lookup, because the child search never
 * examines the root itself.
 */
@NonNull
public final FrameLayout container;

@NonNull
public final TextView firstAlarmSetMessage;

@NonNull
public final ImageView imageView7;

@NonNull
public final LinearLayout mainRootLayout;

@NonNull
public final Button nextButton;

@NonNull
public final ListView repeatListView;

@NonNull
public final TextView settingTitle2;

@NonNull
public final Button skipButton;

/**
 * Typed as plain View, so any widget that carries R.id.view6 satisfies the lookup.
 */
@NonNull
public final View view6;

/**
 * Eleven parameters, but only nine were looked up; rootView and container receive the same root.
 */
private FirstAlarmSetLayoutBinding(@NonNull FrameLayout rootView, @NonNull TimePicker alarmTimePicker,
                                   @NonNull FrameLayout container, @NonNull TextView firstAlarmSetMessage,
                                   @NonNull ImageView imageView7, @NonNull LinearLayout mainRootLayout,
                                   @NonNull Button nextButton, @NonNull ListView repeatListView,
                                   @NonNull TextView settingTitle2, @NonNull Button skipButton,
                                   @NonNull View view6) {
    this.rootView = rootView;
    this.alarmTimePicker = alarmTimePicker;
    this.container = container;
    this.firstAlarmSetMessage = firstAlarmSetMessage;
    this.imageView7 = imageView7;
    this.mainRootLayout = mainRootLayout;
    this.nextButton = nextButton;
    this.repeatListView = repeatListView;
    this.settingTitle2 = settingTitle2;
    this.skipButton = skipButton;
    this.view6 = view6;
}

@NonNull
@Override
public FrameLayout getRoot() {
    return rootView;
}

@NonNull
public static FirstAlarmSetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view detached from any parent, with no container layout parameters.
    return inflate(inflater, null, false);
}

@NonNull
public static FirstAlarmSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; the block below adds the view only when attachToParent
    // is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.first_alarm_set_layout, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static FirstAlarmSetLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    missingId: {
        // Example: a layout lacking only skip_button passes the first seven lookups and fails on
        // the eighth. view6 is never searched, and the exception names skip_button.
        id = R.id.alarmTimePicker;
        // findChildViewById is generic, so the assignment casts the result. A view with this ID
        // but another type throws ClassCastException, not the missing-view exception.
        TimePicker alarmTimePicker = ViewBindings.findChildViewById(rootView, id);
        if (alarmTimePicker == null) {
            break missingId;
        }

        id = R.id.firstAlarmSetMessage;
        TextView firstAlarmSetMessage = ViewBindings.findChildViewById(rootView, id);
        if (firstAlarmSetMessage == null) {
            break missingId;
        }

        id = R.id.imageView7;
        ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
        if (imageView7 == null) {
            break missingId;
        }

        id = R.id.mainRootLayout;
        LinearLayout mainRootLayout = ViewBindings.findChildViewById(rootView, id);
        if (mainRootLayout == null) {
            break missingId;
        }

        id = R.id.next_button;
        Button nextButton = ViewBindings.findChildViewById(rootView, id);
        if (nextButton == null) {
            break missingId;
        }

        id = R.id.repeatListView;
        ListView repeatListView = ViewBindings.findChildViewById(rootView, id);
        if (repeatListView == null) {
            break missingId;
        }

        id = R.id.setting_title2;
        TextView settingTitle2 = ViewBindings.findChildViewById(rootView, id);
        if (settingTitle2 == null) {
            break missingId;
        }

        id = R.id.skip_button;
        Button skipButton = ViewBindings.findChildViewById(rootView, id);
        if (skipButton == null) {
            break missingId;
        }

        id = R.id.view6;
        View view6 = ViewBindings.findChildViewById(rootView, id);
        if (view6 == null) {
            break missingId;
        }

        // Both the rootView and container arguments need the root to be a FrameLayout; otherwise
        // the cast throws ClassCastException.
        return new FirstAlarmSetLayoutBinding((FrameLayout) rootView, alarmTimePicker,
                (FrameLayout) rootView, firstAlarmSetMessage, imageView7, mainRootLayout, nextButton,
                repeatListView, settingTitle2, skipButton, view6);
    }
    // Reached only by a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
