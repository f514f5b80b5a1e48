/*
 * Binds the explanatory_video_messagelayout layout: a FrameLayout root holding a close button and
 * a text view inside a BubbleLayout frame. inflate passes the inflated view to bind, which looks
 * up the three children, fails on the first one absent and wraps them with the root. The container
 * field is the root itself, so container and getRoot refer to the same FrameLayout.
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

public final class ExplanatoryVideoMessagelayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button closeButton;

  /**
   * Not a child view: bind assigns the cast root here.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView receiveMessage;

  @NonNull
  public final BubbleLayout receiveMessageFrame;

  private ExplanatoryVideoMessagelayoutBinding(@NonNull FrameLayout rootView,
      @NonNull Button closeButton, @NonNull FrameLayout container,
      @NonNull TextView receiveMessage, @NonNull BubbleLayout receiveMessageFrame) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.receiveMessage = receiveMessage;
    this.receiveMessageFrame = receiveMessageFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExplanatoryVideoMessagelayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExplanatoryVideoMessagelayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then calls addView only when attachToParent is true; that path needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.explanatory_video_messagelayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExplanatoryVideoMessagelayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Placed between lookups without touching id, so a later failure still sets its own id
      // before breaking; a root that is not a FrameLayout throws ClassCastException here, after
      // closeButton was already found.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.receiveMessage;
      TextView receiveMessage = ViewBindings.findChildViewById(rootView, id);
      if (receiveMessage == null) {
        break missingId;
      }

      // The generic lookup result is cast to BubbleLayout on assignment, so a view with this id
      // but of another type throws ClassCastException instead of taking the missing-view path.
      id = R.id.receiveMessageFrame;
      BubbleLayout receiveMessageFrame = ViewBindings.findChildViewById(rootView, id);
      if (receiveMessageFrame == null) {
        break missingId;
      }

      return new ExplanatoryVideoMessagelayoutBinding((FrameLayout) rootView, closeButton, container,
          receiveMessage, receiveMessageFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
