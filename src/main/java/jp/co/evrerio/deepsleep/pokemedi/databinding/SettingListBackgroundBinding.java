/*
 * Binds the setting_list_background layout, whose LinearLayout root holds one required
 * FrameLayout. inflate builds the tree and delegates to bind, which fails with a
 * NullPointerException naming the ID if that child is absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SettingListBackgroundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child this binding exposes; it is spelled as in its resource ID,
   * sound_item_bottm_layout.
   */
  @NonNull
  public final FrameLayout soundItemBottmLayout;

  private SettingListBackgroundBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout soundItemBottmLayout) {
    this.rootView = rootView;
    this.soundItemBottmLayout = soundItemBottmLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingListBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingListBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by hand only when asked, so parent may be null when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.setting_list_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingListBackgroundBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the break can only happen for sound_item_bottm_layout, so the message
    // always names that ID.
    missingId: {
      id = R.id.sound_item_bottm_layout;
      FrameLayout soundItemBottmLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundItemBottmLayout == null) {
        break missingId;
      }

      return new SettingListBackgroundBinding((LinearLayout) rootView, soundItemBottmLayout);
    }
    // getResourceName turns the integer ID into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
