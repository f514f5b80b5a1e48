/*
 * Binds the premium_upgrade_dialog layout: a LinearLayout root containing a CheckBox, an
 * ImageButton and a Button. inflate builds the tree and hands its root to bind, which finds the
 * three children by id in order. bind returns a binding holding all of them or throws, naming the
 * first missing one.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class PremiumUpgradeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox nextTimeDispCheck;

  @NonNull
  public final ImageButton premiumBannerButton;

  @NonNull
  public final Button premiumSwitchButton;

  private PremiumUpgradeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox nextTimeDispCheck, @NonNull ImageButton premiumBannerButton,
      @NonNull Button premiumSwitchButton) {
    this.rootView = rootView;
    this.nextTimeDispCheck = nextTimeDispCheck;
    this.premiumBannerButton = premiumBannerButton;
    this.premiumSwitchButton = premiumSwitchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumUpgradeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumUpgradeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the returned view the layout root rather than the parent;
    // attaching, when requested, happens in the next step and requires a non-null parent.
    View root = inflater.inflate(R.layout.premium_upgrade_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumUpgradeDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If nextTimeDispCheck is absent, the search stops here and the other two ids are not
      // checked.
      id = R.id.nextTimeDispCheck;
      CheckBox nextTimeDispCheck = ViewBindings.findChildViewById(rootView, id);
      if (nextTimeDispCheck == null) {
        break missingId;
      }

      id = R.id.premiumBannerButton;
      ImageButton premiumBannerButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumBannerButton == null) {
        break missingId;
      }

      id = R.id.premiumSwitchButton;
      Button premiumSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumSwitchButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PremiumUpgradeDialogBinding((LinearLayout) rootView, nextTimeDispCheck,
          premiumBannerButton, premiumSwitchButton);
    }
    // id still holds the value set just before the failed lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
