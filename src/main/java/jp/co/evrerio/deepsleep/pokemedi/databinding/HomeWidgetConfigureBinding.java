/*
 * Wraps the views of the home_widget_configure layout: a back button plus three RelativeLayouts,
 * three ImageViews and three TextViews. inflate builds the layout and passes its root to bind.
 * bind resolves all ten child views by id and either returns a fully populated binding or throws,
 * naming the first id it could not find. The root is a LinearLayout, and getRoot returns it with
 * that exact type.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class HomeWidgetConfigureBinding implements ViewBinding {
    /**
     * Private and reachable only through getRoot; bind casts it to LinearLayout, so the declared
     * type here must match the layout's root element.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnBack;

    @NonNull
    public final RelativeLayout widgetBlack;

    @NonNull
    public final ImageView widgetIvBlack;

    @NonNull
    public final ImageView widgetIvNormal;

    @NonNull
    public final ImageView widgetIvWhite;

    @NonNull
    public final RelativeLayout widgetNormal;

    @NonNull
    public final TextView widgetTvBlack;

    @NonNull
    public final TextView widgetTvNormal;

    @NonNull
    public final TextView widgetTvWhite;

    @NonNull
    public final RelativeLayout widgetWhite;

    /**
     * Private so only bind can create an instance, after every view has been found; each argument
     * is stored unchanged in the field of the same name.
     */
    private HomeWidgetConfigureBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
            @NonNull RelativeLayout widgetBlack, @NonNull ImageView widgetIvBlack,
            @NonNull ImageView widgetIvNormal, @NonNull ImageView widgetIvWhite,
            @NonNull RelativeLayout widgetNormal, @NonNull TextView widgetTvBlack,
            @NonNull TextView widgetTvNormal, @NonNull TextView widgetTvWhite,
            @NonNull RelativeLayout widgetWhite) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.widgetBlack = widgetBlack;
        this.widgetIvBlack = widgetIvBlack;
        this.widgetIvNormal = widgetIvNormal;
        this.widgetIvWhite = widgetIvWhite;
        this.widgetNormal = widgetNormal;
        this.widgetTvBlack = widgetTvBlack;
        this.widgetTvNormal = widgetTvNormal;
        this.widgetTvWhite = widgetTvWhite;
        this.widgetWhite = widgetWhite;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root's layout_ attributes are not applied and the caller
     * must add getRoot to a container itself.
     */
    @NonNull
    public static HomeWidgetConfigureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeWidgetConfigureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed so inflate returns the layout root itself; with true it would return the
        // parent, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.home_widget_configure, parent, false);
        // Attaching is done by hand after inflation, so a true attachToParent with a null parent
        // fails on this call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeWidgetConfigureBinding bind(@NonNull View rootView) {
        // The last looked-up id is kept so a missing view can be reported by name.
        int id;
        // Ids are checked in alphabetical order, btn_back first and widget_white last; if both
        // widget_iv_white and widget_tv_black are missing, the exception names widget_iv_white
        // because it is checked first and the search stops there.
        missingId: {
            id = R.id.btn_back;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.widget_black;
            RelativeLayout widgetBlack = ViewBindings.findChildViewById(rootView, id);
            if (widgetBlack == null) {
                break missingId;
            }

            id = R.id.widget_iv_black;
            ImageView widgetIvBlack = ViewBindings.findChildViewById(rootView, id);
            if (widgetIvBlack == null) {
                break missingId;
            }

            id = R.id.widget_iv_normal;
            ImageView widgetIvNormal = ViewBindings.findChildViewById(rootView, id);
            if (widgetIvNormal == null) {
                break missingId;
            }

            id = R.id.widget_iv_white;
            ImageView widgetIvWhite = ViewBindings.findChildViewById(rootView, id);
            if (widgetIvWhite == null) {
                break missingId;
            }

            id = R.id.widget_normal;
            RelativeLayout widgetNormal = ViewBindings.findChildViewById(rootView, id);
            if (widgetNormal == null) {
                break missingId;
            }

            id = R.id.widget_tv_black;
            TextView widgetTvBlack = ViewBindings.findChildViewById(rootView, id);
            if (widgetTvBlack == null) {
                break missingId;
            }

            id = R.id.widget_tv_normal;
            TextView widgetTvNormal = ViewBindings.findChildViewById(rootView, id);
            if (widgetTvNormal == null) {
                break missingId;
            }

            id = R.id.widget_tv_white;
            TextView widgetTvWhite = ViewBindings.findChildViewById(rootView, id);
            if (widgetTvWhite == null) {
                break missingId;
            }

            id = R.id.widget_white;
            RelativeLayout widgetWhite = ViewBindings.findChildViewById(rootView, id);
            if (widgetWhite == null) {
                break missingId;
            }

            // Reached only after all ten lookups returned a view; the cast throws
            // ClassCastException if rootView is not a LinearLayout.
            return new HomeWidgetConfigureBinding((LinearLayout) rootView, btnBack, widgetBlack,
                    widgetIvBlack, widgetIvNormal, widgetIvWhite, widgetNormal, widgetTvBlack,
                    widgetTvNormal, widgetTvWhite, widgetWhite);
        }
        // id still holds the value that failed, and getResourceName turns it into a readable
        // package:id/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
