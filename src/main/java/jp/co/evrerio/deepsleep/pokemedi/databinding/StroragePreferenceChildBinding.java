/*
 * Gives typed access to the views of the strorage_preference_child layout, whose root is a
 * LinearLayout. The inflate overloads build the tree and pass it to bind. bind checks six IDs in
 * order and constructs the binding only when all are found; otherwise it throws an exception
 * naming the first absent ID.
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

public final class StroragePreferenceChildBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout preferenceRootLayout;

  @NonNull
  public final LinearLayout recordSizeLayout;

  @NonNull
  public final TextView recordSizeText;

  @NonNull
  public final TextView storageSizeText;

  /**
   * Private; reached only from bind after every view has been found.
   */
  private StroragePreferenceChildBinding(@NonNull LinearLayout rootView, @NonNull TextView alertText,
      @NonNull ImageView icon, @NonNull FrameLayout preferenceRootLayout,
      @NonNull LinearLayout recordSizeLayout, @NonNull TextView recordSizeText,
      @NonNull TextView storageSizeText) {
    this.rootView = rootView;
    this.alertText = alertText;
    this.icon = icon;
    this.preferenceRootLayout = preferenceRootLayout;
    this.recordSizeLayout = recordSizeLayout;
    this.recordSizeText = recordSizeText;
    this.storageSizeText = storageSizeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StroragePreferenceChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StroragePreferenceChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned view is the layout root, not the parent;
    // the optional addView then attaches it.
    View root = inflater.inflate(R.layout.strorage_preference_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StroragePreferenceChildBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup the code leaves this block with id still set to the failing ID.
    missingId: {
      id = R.id.alertText;
      TextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      // Uses the platform ID android.R.id.icon rather than an app ID, so the layout must declare
      // this view with the platform ID; an app-defined icon ID is a different number and would not
      // match.
      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.preferenceRootLayout;
      FrameLayout preferenceRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (preferenceRootLayout == null) {
        break missingId;
      }

      id = R.id.recordSizeLayout;
      LinearLayout recordSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordSizeLayout == null) {
        break missingId;
      }

      id = R.id.recordSizeText;
      TextView recordSizeText = ViewBindings.findChildViewById(rootView, id);
      if (recordSizeText == null) {
        break missingId;
      }

      id = R.id.storageSizeText;
      TextView storageSizeText = ViewBindings.findChildViewById(rootView, id);
      if (storageSizeText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another type fails here with
      // ClassCastException.
      return new StroragePreferenceChildBinding((LinearLayout) rootView, alertText, icon,
          preferenceRootLayout, recordSizeLayout, recordSizeText, storageSizeText);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
