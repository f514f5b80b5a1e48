/*
 * Wraps an inflated step_mail_regist layout so callers get typed, non-null references to its
 * twelve child views instead of calling findViewById each time. Callers either inflate the layout
 * through one of the inflate overloads, which pass the new tree to bind, or call bind directly on
 * an existing tree. bind looks up each ID in turn and builds the instance only after all of them
 * are found. Every field is final and set once in the private constructor, so a binding keeps
 * pointing at the view tree it was built from.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class StepMailRegistBinding implements ViewBinding {
  /**
   * Top of the inflated tree, exposed only through getRoot so callers receive it typed as
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CheckBox ezineReceiveCheck;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final EditText mailEditText;

  @NonNull
  public final TextView mailErrorTextView;

  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final TextView messageLabel;

  @NonNull
  public final TextView messageUpdateLabel;

  @NonNull
  public final Button stepMailRegistButton;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView updateEzineMailTitle;

  /**
   * Private, so the only way to get a binding is through bind, which has already found every
   * argument; the constructor only stores references and does no lookup of its own.
   */
  private StepMailRegistBinding(@NonNull RelativeLayout rootView, @NonNull Button cancelButton,
      @NonNull CheckBox ezineReceiveCheck, @NonNull ImageView imageView10,
      @NonNull EditText mailEditText, @NonNull TextView mailErrorTextView,
      @NonNull RelativeLayout mainRootLayout, @NonNull TextView messageLabel,
      @NonNull TextView messageUpdateLabel, @NonNull Button stepMailRegistButton,
      @NonNull TextView titleLabel, @NonNull Toolbar toolBar,
      @NonNull TextView updateEzineMailTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.ezineReceiveCheck = ezineReceiveCheck;
    this.imageView10 = imageView10;
    this.mailEditText = mailEditText;
    this.mailErrorTextView = mailErrorTextView;
    this.mainRootLayout = mainRootLayout;
    this.messageLabel = messageLabel;
    this.messageUpdateLabel = messageUpdateLabel;
    this.stepMailRegistButton = stepMailRegistButton;
    this.titleLabel = titleLabel;
    this.toolBar = toolBar;
    this.updateEzineMailTitle = updateEzineMailTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepMailRegistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params from the XML are not resolved against
    // any container; use the three-argument overload when the view will go into a known parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StepMailRegistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when the caller asked to attach, so the inflater returns the layout
    // root itself rather than the parent. The root is then added by hand, which means bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.step_mail_regist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepMailRegistBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after any break it still holds the ID whose
    // lookup failed, and the error message below can name it.
    int id;
    // Each lookup breaks out of this block on its first null. For example, if mailEditText is
    // absent, id equals R.id.mailEditText, the eight later lookups are skipped and control jumps
    // to the throw.
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.ezineReceiveCheck;
      CheckBox ezineReceiveCheck = ViewBindings.findChildViewById(rootView, id);
      if (ezineReceiveCheck == null) {
        break missingId;
      }

      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = R.id.mailEditText;
      EditText mailEditText = ViewBindings.findChildViewById(rootView, id);
      if (mailEditText == null) {
        break missingId;
      }

      id = R.id.mailErrorTextView;
      TextView mailErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (mailErrorTextView == null) {
        break missingId;
      }

      id = R.id.mainRootLayout;
      RelativeLayout mainRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainRootLayout == null) {
        break missingId;
      }

      id = R.id.messageLabel;
      TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
      if (messageLabel == null) {
        break missingId;
      }

      id = R.id.messageUpdateLabel;
      TextView messageUpdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (messageUpdateLabel == null) {
        break missingId;
      }

      id = R.id.stepMailRegistButton;
      Button stepMailRegistButton = ViewBindings.findChildViewById(rootView, id);
      if (stepMailRegistButton == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // Looks up the layout ID tool_bar, which differs from the field name toolBar. Changing this
      // ID in the layout without changing it here makes every bind throw.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.updateEzineMailTitle;
      TextView updateEzineMailTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateEzineMailTitle == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException if the layout's root element
      // is another type, even when all child lookups succeeded.
      return new StepMailRegistBinding((RelativeLayout) rootView, cancelButton, ezineReceiveCheck,
          imageView10, mailEditText, mailErrorTextView, mainRootLayout, messageLabel,
          messageUpdateLabel, stepMailRegistButton, titleLabel, toolBar, updateEzineMailTitle);
    }
    // Reached only after a break. The resource name of the failing ID goes into the exception so
    // the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
