/*
 * Binds the fragment_delete_account layout: a LinearLayout root holding a delete button, a
 * CheckBox named deleteConfrimCheck, five numbered text views and an AndroidX Toolbar. Both
 * inflate overloads inflate the layout and delegate to bind. bind checks eight IDs in order and
 * returns a binding only when all are present. If one is absent, bind throws a
 * NullPointerException naming the first missing ID, so callers never see a partly filled binding.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FragmentDeleteAccountBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final Button deleteButton;

@NonNull
public final CheckBox deleteConfrimCheck;

@NonNull
public final TextView textView24;

@NonNull
public final TextView textView25;

@NonNull
public final TextView textView29;

@NonNull
public final TextView textView33;

@NonNull
public final TextView textView34;

/**
 * This is the AndroidX Toolbar. The view found for R.id.toolbar must be of that class, or the
 * typed assignment in bind throws ClassCastException.
 */
@NonNull
public final Toolbar toolbar;

private FragmentDeleteAccountBinding(@NonNull LinearLayout rootView, @NonNull Button deleteButton,
                                     @NonNull CheckBox deleteConfrimCheck, @NonNull TextView textView24,
                                     @NonNull TextView textView25, @NonNull TextView textView29,
                                     @NonNull TextView textView33, @NonNull TextView textView34,
                                     @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.deleteConfrimCheck = deleteConfrimCheck;
    this.textView24 = textView24;
    this.textView25 = textView25;
    this.textView29 = textView29;
    this.textView33 = textView33;
    this.textView34 = textView34;
    this.toolbar = toolbar;
}

@NonNull
@Override
public LinearLayout getRoot() {
    return rootView;
}

@NonNull
public static FragmentDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
}

@NonNull
public static FragmentDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, gives layout parameters only. The view is attached by the explicit
    // addView below, which throws if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_delete_account, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static FragmentDeleteAccountBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    missingId: {
        // Each step sets id before searching, so a break always leaves id pointing at the view
        // that was not found.
        id = R.id.deleteButton;
        Button deleteButton = ViewBindings.findChildViewById(rootView, id);
        if (deleteButton == null) {
            break missingId;
        }

        id = R.id.deleteConfrimCheck;
        CheckBox deleteConfrimCheck = ViewBindings.findChildViewById(rootView, id);
        if (deleteConfrimCheck == null) {
            break missingId;
        }

        id = R.id.textView24;
        // The five text views are checked one by one. If textView24 and textView25 exist but
        // textView29 is missing, the block exits there without looking for textView33, textView34
        // or toolbar.
        TextView textView24 = ViewBindings.findChildViewById(rootView, id);
        if (textView24 == null) {
            break missingId;
        }

        id = R.id.textView25;
        TextView textView25 = ViewBindings.findChildViewById(rootView, id);
        if (textView25 == null) {
            break missingId;
        }

        id = R.id.textView29;
        TextView textView29 = ViewBindings.findChildViewById(rootView, id);
        if (textView29 == null) {
            break missingId;
        }

        id = R.id.textView33;
        TextView textView33 = ViewBindings.findChildViewById(rootView, id);
        if (textView33 == null) {
            break missingId;
        }

        id = R.id.textView34;
        TextView textView34 = ViewBindings.findChildViewById(rootView, id);
        if (textView34 == null) {
            break missingId;
        }

        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            break missingId;
        }

        // The cast requires a LinearLayout root; any other root throws ClassCastException here
        // instead of the missing-view exception.
        return new FragmentDeleteAccountBinding((LinearLayout) rootView, deleteButton,
                deleteConfrimCheck, textView24, textView25, textView29, textView33, textView34, toolbar);
    }
    // getResourceName turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
