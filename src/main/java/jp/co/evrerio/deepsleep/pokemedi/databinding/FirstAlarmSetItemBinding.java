/*
 * Binds the first_alarm_set_item layout, a LinearLayout root with a check mark image, two frame
 * dividers, a RelativeLayout named permmisionItem and a title text view. The inflate overloads
 * inflate the layout and hand it to bind. bind alone decides whether a binding exists: it checks
 * the five IDs in order and stops at the first that is absent. Each public field is final and set
 * once in the private constructor.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FirstAlarmSetItemBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final ImageView checkMark;

@NonNull
public final FrameLayout footerDivider;

@NonNull
public final FrameLayout footerDivider2;

@NonNull
public final RelativeLayout permmisionItem;

@NonNull
public final TextView repeatTitle;

/**
 * Private, so every instance passes through bind's null checks before any field is assigned.
 */
private FirstAlarmSetItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkMark,
                                 @NonNull FrameLayout footerDivider, @NonNull FrameLayout footerDivider2,
                                 @NonNull RelativeLayout permmisionItem, @NonNull TextView repeatTitle) {
    this.rootView = rootView;
    this.checkMark = checkMark;
    this.footerDivider = footerDivider;
    this.footerDivider2 = footerDivider2;
    this.permmisionItem = permmisionItem;
    this.repeatTitle = repeatTitle;
}

@NonNull
@Override
public LinearLayout getRoot() {
    return rootView;
}

@NonNull
public static FirstAlarmSetItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach; the returned root is not in any view hierarchy
    // yet.
    return inflate(inflater, null, false);
}

@NonNull
public static FirstAlarmSetItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself here. The manual addView below is the only attach, and
    // it needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.first_alarm_set_item, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static FirstAlarmSetItemBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    missingId: {
        // Lookups run in a fixed order. For a layout lacking only permmisionItem, three views are
        // found, the fourth search fails, and repeatTitle is never searched.
        id = R.id.checkMark;
        ImageView checkMark = ViewBindings.findChildViewById(rootView, id);
        if (checkMark == null) {
            break missingId;
        }

        id = R.id.footer_divider;
        FrameLayout footerDivider = ViewBindings.findChildViewById(rootView, id);
        if (footerDivider == null) {
            break missingId;
        }

        id = R.id.footer_divider2;
        FrameLayout footerDivider2 = ViewBindings.findChildViewById(rootView, id);
        if (footerDivider2 == null) {
            break missingId;
        }

        id = R.id.permmisionItem;
        RelativeLayout permmisionItem = ViewBindings.findChildViewById(rootView, id);
        if (permmisionItem == null) {
            break missingId;
        }

        id = R.id.repeatTitle;
        TextView repeatTitle = ViewBindings.findChildViewById(rootView, id);
        if (repeatTitle == null) {
            break missingId;
        }

        // The cast assumes a LinearLayout root; a different root type throws ClassCastException
        // rather than the missing-view exception below.
        return new FirstAlarmSetItemBinding((LinearLayout) rootView, checkMark, footerDivider,
                footerDivider2, permmisionItem, repeatTitle);
    }
    // id holds the ID of the failed lookup, since each step assigns it just before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
