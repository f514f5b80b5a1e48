/*
 * Binds the info_dialog layout, a LinearLayout holding a message TextView and a CheckBox, so
 * callers reach both views directly instead of looking them up. inflate creates the layout and
 * hands its root to bind, and both paths yield a binding only when both views exist.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class InfoDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView message;

    @NonNull
    public final CheckBox nextTimeDispCheck;

    private InfoDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
            @NonNull CheckBox nextTimeDispCheck) {
        this.rootView = rootView;
        this.message = message;
        this.nextTimeDispCheck = nextTimeDispCheck;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself, so root is always the layout's own
        // LinearLayout, even when a parent is given.
        View root = inflater.inflate(R.layout.info_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InfoDialogBinding bind(@NonNull View rootView) {
        // The last looked-up id is kept so a missing view can be reported by name.
        int id;
        // message is checked before nextTimeDispCheck, so when both are absent the exception names
        // message.
        missingId: {
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.nextTimeDispCheck;
            CheckBox nextTimeDispCheck = ViewBindings.findChildViewById(rootView, id);
            if (nextTimeDispCheck == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new InfoDialogBinding((LinearLayout) rootView, message, nextTimeDispCheck);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message ends with the full resource name of the missing id, not its numeric value.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
