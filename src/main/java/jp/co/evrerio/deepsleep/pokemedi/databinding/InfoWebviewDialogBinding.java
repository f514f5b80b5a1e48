/*
 * Binds the info_webview_dialog layout, which exposes no child views. bind only checks and casts
 * the root, so the binding is just a typed handle on the LinearLayout that getRoot returns.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class InfoWebviewDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private InfoWebviewDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InfoWebviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InfoWebviewDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is attached manually rather than by the inflater, so root is the layout itself
        // and bind receives the LinearLayout.
        View root = inflater.inflate(R.layout.info_webview_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InfoWebviewDialogBinding bind(@NonNull View rootView) {
        // With no child lookups there is no missing id to report, so a null root is rejected here
        // with the parameter name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root view is not a LinearLayout.
        return new InfoWebviewDialogBinding((LinearLayout) rootView);
    }
}
