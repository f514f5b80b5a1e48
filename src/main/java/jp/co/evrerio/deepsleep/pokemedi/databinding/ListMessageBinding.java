/*
 * Takes the view tree of the list_message layout and keeps each of its named views in a typed
 * final field, so that a message row can reach its views without searching for them again. Both
 * inflate overloads build the tree from R.layout.list_message and pass the root to bind. bind
 * finds seventeen ids in a fixed order, then passes all of them to the private constructor. If any
 * id is absent, bind throws instead of returning a half-filled object, so every public field of an
 * existing instance is non-null. The root view must be a LinearLayout, or the cast in bind fails.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.bubblelayout.BubbleLayout;

/**
 * The fields form a receive group, a send group and the shared c2Icon and date views. The binding
 * only stores these references and never sets text, visibility or listeners itself.
 */
public final class ListMessageBinding implements ViewBinding {
  /**
   * This field is private and reached through getRoot. It is typed LinearLayout because bind casts
   * the inflated root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView c2Icon;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView receiveDate;

  @NonNull
  public final ImageButton receiveImage;

  @NonNull
  public final ProgressBar receiveImageProgressBar;

  @NonNull
  public final LinearLayout receiveLayout;

  @NonNull
  public final TextView receiveMessage;

  @NonNull
  public final BubbleLayout receiveMessageFrame;

  @NonNull
  public final LinearLayout receiveMessageLayout;

  @NonNull
  public final TextView sendDate;

  @NonNull
  public final ImageButton sendImage;

  @NonNull
  public final ProgressBar sendImageProgressBar;

  @NonNull
  public final LinearLayout sendLayout;

  @NonNull
  public final TextView sendMessage;

  @NonNull
  public final BubbleLayout sendMessageFrame;

  /**
   * This field is a FrameLayout, while receiveMessageLayout is a LinearLayout. Code that handles
   * both sides the same way cannot cast them to one container type.
   */
  @NonNull
  public final FrameLayout sendMessageLayout;

  @NonNull
  public final Space sendSpace;

  /**
   * The constructor is private, so bind is the only path that creates an instance, and bind calls
   * it only after every lookup has succeeded.
   */
  private ListMessageBinding(@NonNull LinearLayout rootView, @NonNull ImageView c2Icon,
      @NonNull TextView date, @NonNull TextView receiveDate, @NonNull ImageButton receiveImage,
      @NonNull ProgressBar receiveImageProgressBar, @NonNull LinearLayout receiveLayout,
      @NonNull TextView receiveMessage, @NonNull BubbleLayout receiveMessageFrame,
      @NonNull LinearLayout receiveMessageLayout, @NonNull TextView sendDate,
      @NonNull ImageButton sendImage, @NonNull ProgressBar sendImageProgressBar,
      @NonNull LinearLayout sendLayout, @NonNull TextView sendMessage,
      @NonNull BubbleLayout sendMessageFrame, @NonNull FrameLayout sendMessageLayout,
      @NonNull Space sendSpace) {
    this.rootView = rootView;
    this.c2Icon = c2Icon;
    this.date = date;
    this.receiveDate = receiveDate;
    this.receiveImage = receiveImage;
    this.receiveImageProgressBar = receiveImageProgressBar;
    this.receiveLayout = receiveLayout;
    this.receiveMessage = receiveMessage;
    this.receiveMessageFrame = receiveMessageFrame;
    this.receiveMessageLayout = receiveMessageLayout;
    this.sendDate = sendDate;
    this.sendImage = sendImage;
    this.sendImageProgressBar = sendImageProgressBar;
    this.sendLayout = sendLayout;
    this.sendMessage = sendMessage;
    this.sendMessageFrame = sendMessageFrame;
    this.sendMessageLayout = sendMessageLayout;
    this.sendSpace = sendSpace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build LayoutParams for. The layout_
   * attributes on the layout's root are therefore not applied until some parent later adds the
   * view.
   */
  @NonNull
  public static ListMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attachToRoot is false. The inflater then makes LayoutParams
    // suited to that parent, yet still returns the item's own root. With attachToRoot true it
    // would return the parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.list_message, parent, false);
    // addView is called on parent here, so a caller that passes true must also pass a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below. At that moment id
    // still holds the id being searched. For example, if c2Icon and date are found but receiveDate
    // is not, the message names R.id.receiveDate.
    missingId: {
      id = R.id.c2Icon;
      // findChildViewById searches the root's descendants for the id and yields null when none
      // matches, which sends control to the break.
      ImageView c2Icon = ViewBindings.findChildViewById(rootView, id);
      if (c2Icon == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.receiveDate;
      TextView receiveDate = ViewBindings.findChildViewById(rootView, id);
      if (receiveDate == null) {
        break missingId;
      }

      id = R.id.receiveImage;
      ImageButton receiveImage = ViewBindings.findChildViewById(rootView, id);
      if (receiveImage == null) {
        break missingId;
      }

      id = R.id.receiveImageProgressBar;
      ProgressBar receiveImageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (receiveImageProgressBar == null) {
        break missingId;
      }

      id = R.id.receiveLayout;
      LinearLayout receiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (receiveLayout == null) {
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

      id = R.id.receiveMessageLayout;
      LinearLayout receiveMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (receiveMessageLayout == null) {
        break missingId;
      }

      id = R.id.sendDate;
      TextView sendDate = ViewBindings.findChildViewById(rootView, id);
      if (sendDate == null) {
        break missingId;
      }

      id = R.id.sendImage;
      ImageButton sendImage = ViewBindings.findChildViewById(rootView, id);
      if (sendImage == null) {
        break missingId;
      }

      id = R.id.sendImageProgressBar;
      ProgressBar sendImageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (sendImageProgressBar == null) {
        break missingId;
      }

      id = R.id.sendLayout;
      LinearLayout sendLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendLayout == null) {
        break missingId;
      }

      id = R.id.sendMessage;
      TextView sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      id = R.id.sendMessageFrame;
      BubbleLayout sendMessageFrame = ViewBindings.findChildViewById(rootView, id);
      if (sendMessageFrame == null) {
        break missingId;
      }

      id = R.id.sendMessageLayout;
      FrameLayout sendMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendMessageLayout == null) {
        break missingId;
      }

      id = R.id.sendSpace;
      Space sendSpace = ViewBindings.findChildViewById(rootView, id);
      if (sendSpace == null) {
        break missingId;
      }

      // This line is reached only when all seventeen lookups are non-null. The cast throws
      // ClassCastException if the layout's root is not a LinearLayout.
      return new ListMessageBinding((LinearLayout) rootView, c2Icon, date, receiveDate,
          receiveImage, receiveImageProgressBar, receiveLayout, receiveMessage, receiveMessageFrame,
          receiveMessageLayout, sendDate, sendImage, sendImageProgressBar, sendLayout, sendMessage,
          sendMessageFrame, sendMessageLayout, sendSpace);
    }
    // getResourceName turns the numeric id into its full resource name for the message. It would
    // itself throw if the id were unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
