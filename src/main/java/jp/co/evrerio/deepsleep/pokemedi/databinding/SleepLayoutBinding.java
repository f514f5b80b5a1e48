/*
 * Wraps the sleep_layout screen: a RelativeLayout root holding a banner container, a message
 * container and four text labels. Calling bind, directly or through either inflate overload,
 * checks six children in a fixed order. It stops at the first one absent and throws a
 * NullPointerException with that child's resource name. Otherwise it returns a holder whose final
 * fields keep the same views for its whole lifetime.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SleepLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout adBanner;

  @NonNull
  public final LinearLayout messageLayout;

  /**
   * Refers to the root view itself. bind fills it by casting the root, so it needs no ID lookup
   * and cannot be missing.
   */
  @NonNull
  public final RelativeLayout sleepLayoutRoot;

  @NonNull
  public final TextView sleepMessageLabel1;

  @NonNull
  public final TextView sleepMessageLabel2;

  @NonNull
  public final TextView sleepTitleLabel;

  @NonNull
  public final TextView timeLabel;

  private SleepLayoutBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout adBanner,
      @NonNull LinearLayout messageLayout, @NonNull RelativeLayout sleepLayoutRoot,
      @NonNull TextView sleepMessageLabel1, @NonNull TextView sleepMessageLabel2,
      @NonNull TextView sleepTitleLabel, @NonNull TextView timeLabel) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.messageLayout = messageLayout;
    this.sleepLayoutRoot = sleepLayoutRoot;
    this.sleepMessageLabel1 = sleepMessageLabel1;
    this.sleepMessageLabel2 = sleepMessageLabel2;
    this.sleepTitleLabel = sleepTitleLabel;
    this.timeLabel = timeLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here. Attachment is done by hand below so
    // the call returns the inflated root, and an attachToParent of true needs a non-null parent.
    View root = inflater.inflate(R.layout.sleep_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.adBanner;
      LinearLayout adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.messageLayout;
      LinearLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageLayout == null) {
        break missingId;
      }

      // Cast rather than looked up: the root must be a RelativeLayout, or this throws
      // ClassCastException before any of the remaining labels is checked.
      RelativeLayout sleepLayoutRoot = (RelativeLayout) rootView;

      id = R.id.sleepMessageLabel1;
      TextView sleepMessageLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (sleepMessageLabel1 == null) {
        break missingId;
      }

      id = R.id.sleepMessageLabel2;
      TextView sleepMessageLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (sleepMessageLabel2 == null) {
        break missingId;
      }

      id = R.id.sleepTitleLabel;
      TextView sleepTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (sleepTitleLabel == null) {
        break missingId;
      }

      id = R.id.timeLabel;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      return new SleepLayoutBinding((RelativeLayout) rootView, adBanner, messageLayout,
          sleepLayoutRoot, sleepMessageLabel1, sleepMessageLabel2, sleepTitleLabel, timeLabel);
    }
    // Here id holds the last ID tried, which is the one not found. For example, if timeLabel alone
    // is absent, the message ends with the resource name of R.id.timeLabel in package:id/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
