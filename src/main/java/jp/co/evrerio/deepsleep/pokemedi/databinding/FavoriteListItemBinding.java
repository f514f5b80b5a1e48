/*
 * Wraps the inflated favorite_list_item layout and keeps direct references to its five required
 * child views. Both inflate overloads inflate the layout and pass the result to bind. Callers
 * holding an already inflated view can call bind directly. bind looks up each child by ID in a
 * fixed order. It either builds the binding or throws with the first ID it could not find, so a
 * returned binding never holds a null view.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class FavoriteListItemBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final FrameLayout footerDivider;

@NonNull
public final FrameLayout footerDivider2;

@NonNull
public final TextView snoreDate;

@NonNull
public final ImageView star;

@NonNull
public final ImageView starImage;

/**
 * The constructor is private, so bindings come only from bind, which has already checked each
 * argument for null.
 */
private FavoriteListItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout footerDivider,
                                @NonNull FrameLayout footerDivider2, @NonNull TextView snoreDate,
                                @NonNull ImageView star, @NonNull ImageView starImage) {
    this.rootView = rootView;
    this.footerDivider = footerDivider;
    this.footerDivider2 = footerDivider2;
    this.snoreDate = snoreDate;
    this.star = star;
    this.starImage = starImage;
}

@NonNull
@Override
public LinearLayout getRoot() {
    return rootView;
}

@NonNull
public static FavoriteListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
}

@NonNull
public static FavoriteListItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the attach flag forced to false lets a non-null parent supply layout
    // parameters without adding the view. Attaching is done by hand below only when requested. A
    // true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.favorite_list_item, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static FavoriteListItemBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    missingId: {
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

        id = R.id.snoreDate;
        TextView snoreDate = ViewBindings.findChildViewById(rootView, id);
        if (snoreDate == null) {
            break missingId;
        }

        id = R.id.star;
        ImageView star = ViewBindings.findChildViewById(rootView, id);
        if (star == null) {
            break missingId;
        }

        id = R.id.starImage;
        ImageView starImage = ViewBindings.findChildViewById(rootView, id);
        if (starImage == null) {
            break missingId;
        }

        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        return new FavoriteListItemBinding((LinearLayout) rootView, footerDivider, footerDivider2,
                snoreDate, star, starImage);
    }
    // Example: if footer_divider and footer_divider2 are found but snoreDate is not, id still
    // holds R.id.snoreDate when the block is left. The message then names snoreDate, and star and
    // starImage are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
