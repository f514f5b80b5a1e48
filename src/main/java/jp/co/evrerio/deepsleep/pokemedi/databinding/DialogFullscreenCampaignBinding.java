/*
 * Binds a full-screen dialog layout with a ConstraintLayout root. inflate produces the tree, and
 * bind looks up eleven required views in a fixed order, then stores them in final fields. If any
 * lookup returns null, bind stops and throws an exception naming that id, so callers never receive
 * a binding with missing views. Layout ids written with underscores are exposed as camelCase
 * fields; for example, close_button becomes closeButton and do_not_show_again_checkbox becomes
 * doNotShowAgainCheckbox.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Only bind constructs instances, so each of the eleven view fields is non-null for the life of
 * the binding.
 */
public final class DialogFullscreenCampaignBinding implements ViewBinding {
  /**
   * Root returned by getRoot, distinct from mainRootLayout, which is looked up as a child.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImage3;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView crownImage;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final CheckBox doNotShowAgainCheckbox;

  /**
   * Found by id under the root like the other views, so it is a nested ConstraintLayout rather
   * than the object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainRootLayout;

  @NonNull
  public final TextView periodText;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView termsText;

  @NonNull
  public final TextView titleText;

  private DialogFullscreenCampaignBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImage3, @NonNull ImageButton closeButton,
      @NonNull ImageView crownImage, @NonNull TextView descriptionText,
      @NonNull CheckBox doNotShowAgainCheckbox, @NonNull ConstraintLayout mainRootLayout,
      @NonNull TextView periodText, @NonNull Button registerButton, @NonNull ScrollView scrollView,
      @NonNull TextView termsText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backgroundImage3 = backgroundImage3;
    this.closeButton = closeButton;
    this.crownImage = crownImage;
    this.descriptionText = descriptionText;
    this.doNotShowAgainCheckbox = doNotShowAgainCheckbox;
    this.mainRootLayout = mainRootLayout;
    this.periodText = periodText;
    this.registerButton = registerButton;
    this.scrollView = scrollView;
    this.termsText = termsText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFullscreenCampaignBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached tree. The root's XML layout parameters are not applied, because no
    // parent is given.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullscreenCampaignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root view itself is returned. The explicit addView below
    // handles attaching, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_fullscreen_campaign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullscreenCampaignBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that the error path can name the failing view.
    int id;
    // Checks run in field order. If register_button and title_text were both absent,
    // register_button would be reported, because it is checked first.
    missingId: {
      id = R.id.backgroundImage3;
      ImageView backgroundImage3 = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage3 == null) {
        break missingId;
      }

      // The id uses underscores, while the field is camelCase, so search the layout for
      // close_button, not closeButton.
      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.crown_image;
      ImageView crownImage = ViewBindings.findChildViewById(rootView, id);
      if (crownImage == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.do_not_show_again_checkbox;
      CheckBox doNotShowAgainCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (doNotShowAgainCheckbox == null) {
        break missingId;
      }

      // This inner layout has the same class as the root, but it must exist as a child with this
      // id for binding to succeed.
      id = R.id.mainRootLayout;
      ConstraintLayout mainRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainRootLayout == null) {
        break missingId;
      }

      id = R.id.period_text;
      TextView periodText = ViewBindings.findChildViewById(rootView, id);
      if (periodText == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed. The layout root must be a ConstraintLayout,
      // or this cast throws ClassCastException.
      return new DialogFullscreenCampaignBinding((ConstraintLayout) rootView, backgroundImage3,
          closeButton, crownImage, descriptionText, doNotShowAgainCheckbox, mainRootLayout,
          periodText, registerButton, scrollView, termsText, titleText);
    }
    // Converts the int id to its resource name so the message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
