/*
 * Binds the first_alarm_set_after_messagelayout layout, a FrameLayout root holding a close button,
 * a message text view and a BubbleLayout frame. Both inflate overloads inflate the layout and hand
 * it to bind. bind resolves the three children by ID and returns the binding, or throws with the
 * first ID it could not find. The root is stored twice, as rootView and as container, so both
 * fields refer to the same FrameLayout.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.bubblelayout.BubbleLayout;

public final class FirstAlarmSetAfterMessagelayoutBinding implements ViewBinding {
@NonNull
private final FrameLayout rootView;

@NonNull
public final Button closeButton;

/**
 * Not looked up by ID in bind; it is the root view cast again, so it is the same object getRoot
 * returns.
 */
@NonNull
public final FrameLayout container;

@NonNull
public final TextView receiveMessage;

@NonNull
public final BubbleLayout receiveMessageFrame;

private FirstAlarmSetAfterMessagelayoutBinding(@NonNull FrameLayout rootView, @NonNull Button closeButton,
                                               @NonNull FrameLayout container, @NonNull TextView receiveMessage,
                                               @NonNull BubbleLayout receiveMessageFrame) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.receiveMessage = receiveMessage;
    this.receiveMessageFrame = receiveMessageFrame;
}

@NonNull
@Override
public FrameLayout getRoot() {
    return rootView;
}

@NonNull
public static FirstAlarmSetAfterMessagelayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent, so the view is created detached.
    return inflate(inflater, null, false);
}

@NonNull
public static FirstAlarmSetAfterMessagelayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent is used here only for layout parameters; attaching happens below.
    // attachToParent set to true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.first_alarm_set_after_messagelayout, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static FirstAlarmSetAfterMessagelayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its ID.
    int id;
    missingId: {
        // ViewBindings.findChildViewById searches only the root's descendants, which is why
        // container is taken from the root instead of being in this chain.
        id = R.id.closeButton;
        Button closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            break missingId;
        }

        id = R.id.receiveMessage;
        TextView receiveMessage = ViewBindings.findChildViewById(rootView, id);
        if (receiveMessage == null) {
            break missingId;
        }

        id = R.id.receiveMessageFrame;
        BubbleLayout receiveMessageFrame = ViewBindings.findChildViewById(rootView, id);
        if (receiveMessageFrame == null) {
            break missingId;
        }

        // Both the rootView and container arguments come from the same cast, which requires the
        // root to be a FrameLayout.
        return new FirstAlarmSetAfterMessagelayoutBinding((FrameLayout) rootView, closeButton,
                (FrameLayout) rootView, receiveMessage, receiveMessageFrame);
    }
    // getResourceName turns the numeric ID left in id into its resource name, so the message names
    // the absent view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
