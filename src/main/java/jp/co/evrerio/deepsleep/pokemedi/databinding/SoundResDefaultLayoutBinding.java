/*
 * Wraps the view tree of the sound_res_default_layout resource in an object whose final fields
 * point at the root LinearLayout and five required descendants. Either inflate overload builds the
 * tree and hands its root to bind. bind looks up every child by ID once, so callers then reach the
 * views through fields without further searches.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SoundResDefaultLayoutBinding implements ViewBinding {
  /**
   * Same view that bind received; getRoot returns it so a caller can place the whole tree in a
   * window or parent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button soundDefaultAlarm;

  @NonNull
  public final Button soundDefaultNotification;

  @NonNull
  public final Button soundDefaultRington;

  @NonNull
  public final FrameLayout soundResDefaultGroupTab;

  @NonNull
  public final LinearLayout soundUserButtonLayout;

  private SoundResDefaultLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button soundDefaultAlarm, @NonNull Button soundDefaultNotification,
      @NonNull Button soundDefaultRington, @NonNull FrameLayout soundResDefaultGroupTab,
      @NonNull LinearLayout soundUserButtonLayout) {
    this.rootView = rootView;
    this.soundDefaultAlarm = soundDefaultAlarm;
    this.soundDefaultNotification = soundDefaultNotification;
    this.soundDefaultRington = soundDefaultRington;
    this.soundResDefaultGroupTab = soundResDefaultGroupTab;
    this.soundUserButtonLayout = soundUserButtonLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundResDefaultLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root takes no layout params from a container and comes back
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundResDefaultLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed but attaching is left to the next lines, so parent still sets the root's
    // layout params; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.sound_res_default_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundResDefaultLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first view,
    // in this order, that the tree lacks.
    missingId: {
      id = R.id.sound_default_alarm;
      Button soundDefaultAlarm = ViewBindings.findChildViewById(rootView, id);
      if (soundDefaultAlarm == null) {
        break missingId;
      }

      id = R.id.sound_default_notification;
      Button soundDefaultNotification = ViewBindings.findChildViewById(rootView, id);
      if (soundDefaultNotification == null) {
        break missingId;
      }

      id = R.id.sound_default_rington;
      Button soundDefaultRington = ViewBindings.findChildViewById(rootView, id);
      if (soundDefaultRington == null) {
        break missingId;
      }

      id = R.id.sound_res_default_group_tab;
      FrameLayout soundResDefaultGroupTab = ViewBindings.findChildViewById(rootView, id);
      if (soundResDefaultGroupTab == null) {
        break missingId;
      }

      id = R.id.sound_user_button_layout;
      LinearLayout soundUserButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundUserButtonLayout == null) {
        break missingId;
      }

      // The root is cast only after all five children are found; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new SoundResDefaultLayoutBinding((LinearLayout) rootView, soundDefaultAlarm,
          soundDefaultNotification, soundDefaultRington, soundResDefaultGroupTab,
          soundUserButtonLayout);
    }
    // For example, if sound_default_alarm is found but sound_default_notification is not, id still
    // holds R.id.sound_default_notification and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
