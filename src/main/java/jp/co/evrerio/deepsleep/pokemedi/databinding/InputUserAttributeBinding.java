/*
 * Gives typed, ready-checked access to the views of the input_user_attribute layout, so calling
 * code can reach each child without its own id lookups. The path starts in either inflate method,
 * which builds the tree, adds it to a parent if asked, and passes it to bind. bind looks up every
 * expected id in a fixed order and calls the private constructor only once all of them were found.
 * No state is shared between instances, and every field is final, so a binding never changes after
 * bind returns it.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.top.CircleImageView;

/**
 * Holds one final reference per child view plus the root; the only way to get an instance is
 * through bind, directly or via inflate, because the constructor is private.
 */
public final class InputUserAttributeBinding implements ViewBinding {
  /**
   * Typed RelativeLayout because bind casts the view it was given to that class; getRoot hands
   * this same object back.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is final, assigned once in the constructor, and non-null because bind
   * refuses to build the object when any lookup returns null.
   */
  @NonNull
  public final View View02;

  @NonNull
  public final FrameLayout birthLayout;

  /**
   * The field name matches the lookup of R.id.birtthDay in bind, spelling included; if that id
   * disappears from the layout resources, the reference in bind stops compiling.
   */
  @NonNull
  public final TextView birtthDay;

  @NonNull
  public final Button bottomOKButton;

  @NonNull
  public final Button deleteAccountButton;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final FrameLayout fragmentLayout;

  @NonNull
  public final LinearLayout frameLayout3;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final TextView inputType;

  @NonNull
  public final FrameLayout joBLayout;

  @NonNull
  public final TextView jobValue;

  @NonNull
  public final FrameLayout lifeStrengthLayout;

  @NonNull
  public final TextView lifeStrengthValue;

  @NonNull
  public final FrameLayout locationLayout;

  @NonNull
  public final TextView locationValue;

  @NonNull
  public final EditText mailEditText;

  @NonNull
  public final TextView mailErrorTextView;

  @NonNull
  public final FrameLayout mailLayout;

  @NonNull
  public final Button okButton;

  /**
   * Declared as CircleImageView, so the view carrying R.id.photo must be of that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView photo;

  @NonNull
  public final Button privacyPolicy;

  @NonNull
  public final TextView serialId;

  @NonNull
  public final FrameLayout sexLayout;

  @NonNull
  public final TextView sexValue;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView21;

  /**
   * Filled from R.id.tool_bar, so the field name is the camel-case form of the underscored id
   * rather than the id itself.
   */
  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View view;

  @NonNull
  public final View view11;

  @NonNull
  public final View view1111;

  @NonNull
  public final View view3;

  /**
   * Takes every view already checked non-null; the argument order here must match the single call
   * in bind, since many parameters share a type and a swap would still compile.
   */
  private InputUserAttributeBinding(@NonNull RelativeLayout rootView, @NonNull View View02,
      @NonNull FrameLayout birthLayout, @NonNull TextView birtthDay, @NonNull Button bottomOKButton,
      @NonNull Button deleteAccountButton, @NonNull ImageButton editButton,
      @NonNull FrameLayout fragmentLayout, @NonNull LinearLayout frameLayout3,
      @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull ImageView imageView5,
      @NonNull TextView inputType, @NonNull FrameLayout joBLayout, @NonNull TextView jobValue,
      @NonNull FrameLayout lifeStrengthLayout, @NonNull TextView lifeStrengthValue,
      @NonNull FrameLayout locationLayout, @NonNull TextView locationValue,
      @NonNull EditText mailEditText, @NonNull TextView mailErrorTextView,
      @NonNull FrameLayout mailLayout, @NonNull Button okButton, @NonNull CircleImageView photo,
      @NonNull Button privacyPolicy, @NonNull TextView serialId, @NonNull FrameLayout sexLayout,
      @NonNull TextView sexValue, @NonNull TextView textView20, @NonNull TextView textView21,
      @NonNull Toolbar toolBar, @NonNull View view, @NonNull View view11,
      @NonNull View view1111, @NonNull View view3) {
    this.rootView = rootView;
    this.View02 = View02;
    this.birthLayout = birthLayout;
    this.birtthDay = birtthDay;
    this.bottomOKButton = bottomOKButton;
    this.deleteAccountButton = deleteAccountButton;
    this.editButton = editButton;
    this.fragmentLayout = fragmentLayout;
    this.frameLayout3 = frameLayout3;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.imageView5 = imageView5;
    this.inputType = inputType;
    this.joBLayout = joBLayout;
    this.jobValue = jobValue;
    this.lifeStrengthLayout = lifeStrengthLayout;
    this.lifeStrengthValue = lifeStrengthValue;
    this.locationLayout = locationLayout;
    this.locationValue = locationValue;
    this.mailEditText = mailEditText;
    this.mailErrorTextView = mailErrorTextView;
    this.mailLayout = mailLayout;
    this.okButton = okButton;
    this.photo = photo;
    this.privacyPolicy = privacyPolicy;
    this.serialId = serialId;
    this.sexLayout = sexLayout;
    this.sexValue = sexValue;
    this.textView20 = textView20;
    this.textView21 = textView21;
    this.toolBar = toolBar;
    this.view = view;
    this.view11 = view11;
    this.view1111 = view1111;
    this.view3 = view3;
  }

  /**
   * Returns the top of the inflated tree, the view to attach or display; every other field is a
   * descendant found under it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * parameters from a parent and the caller must place it.
   */
  @NonNull
  public static InputUserAttributeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, then binds it; lookup failures from bind
   * propagate out of here.
   */
  @NonNull
  public static InputUserAttributeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater build the root's
    // LayoutParams from parent without adding it yet.
    View root = inflater.inflate(R.layout.input_user_attribute, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding from an existing tree; throws NullPointerException naming the first id that
   * has no view under rootView.
   */
  @NonNull
  public static InputUserAttributeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break anywhere inside this labelled block skips the return and lands on the throw below,
    // so the checks share one failure path.
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id that failed;
      // the checks run in this fixed order and stop at the first miss, leaving later ids
      // unchecked.
      id = R.id.View02;
      View View02 = ViewBindings.findChildViewById(rootView, id);
      if (View02 == null) {
        break missingId;
      }

      id = R.id.birthLayout;
      FrameLayout birthLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthLayout == null) {
        break missingId;
      }

      id = R.id.birtthDay;
      TextView birtthDay = ViewBindings.findChildViewById(rootView, id);
      if (birtthDay == null) {
        break missingId;
      }

      id = R.id.bottomOKButton;
      Button bottomOKButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomOKButton == null) {
        break missingId;
      }

      id = R.id.deleteAccountButton;
      Button deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.fragmentLayout;
      FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      LinearLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.guideline;
      // Guideline views are required like any other; a missing guideline aborts the whole bind.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.inputType;
      TextView inputType = ViewBindings.findChildViewById(rootView, id);
      if (inputType == null) {
        break missingId;
      }

      id = R.id.joBLayout;
      FrameLayout joBLayout = ViewBindings.findChildViewById(rootView, id);
      if (joBLayout == null) {
        break missingId;
      }

      id = R.id.jobValue;
      TextView jobValue = ViewBindings.findChildViewById(rootView, id);
      if (jobValue == null) {
        break missingId;
      }

      id = R.id.lifeStrengthLayout;
      FrameLayout lifeStrengthLayout = ViewBindings.findChildViewById(rootView, id);
      if (lifeStrengthLayout == null) {
        break missingId;
      }

      id = R.id.lifeStrengthValue;
      TextView lifeStrengthValue = ViewBindings.findChildViewById(rootView, id);
      if (lifeStrengthValue == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      FrameLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.locationValue;
      TextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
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

      id = R.id.mailLayout;
      FrameLayout mailLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailLayout == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.photo;
      CircleImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.privacyPolicy;
      Button privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.serialId;
      TextView serialId = ViewBindings.findChildViewById(rootView, id);
      if (serialId == null) {
        break missingId;
      }

      id = R.id.sexLayout;
      FrameLayout sexLayout = ViewBindings.findChildViewById(rootView, id);
      if (sexLayout == null) {
        break missingId;
      }

      id = R.id.sexValue;
      TextView sexValue = ViewBindings.findChildViewById(rootView, id);
      if (sexValue == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.textView21;
      TextView textView21 = ViewBindings.findChildViewById(rootView, id);
      if (textView21 == null) {
        break missingId;
      }

      // The only id here spelled with an underscore; its value is what appears in the error
      // message if it is missing.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view11;
      View view11 = ViewBindings.findChildViewById(rootView, id);
      if (view11 == null) {
        break missingId;
      }

      id = R.id.view1111;
      View view1111 = ViewBindings.findChildViewById(rootView, id);
      if (view1111 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded; the cast throws ClassCastException if bind was
      // called with a root that is not a RelativeLayout.
      return new InputUserAttributeBinding((RelativeLayout) rootView, View02, birthLayout, birtthDay,
          bottomOKButton, deleteAccountButton, editButton, fragmentLayout, frameLayout3,
          guideline, guideline2, imageView5, inputType, joBLayout, jobValue, lifeStrengthLayout,
          lifeStrengthValue, locationLayout, locationValue, mailEditText, mailErrorTextView,
          mailLayout, okButton, photo, privacyPolicy, serialId, sexLayout, sexValue, textView20,
          textView21, toolBar, view, view11, view1111, view3);
    }
    // Reached only through a break; getResourceName gives the full name, for example a missing
    // birthLayout yields the package name followed by ":id/birthLayout".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined with that name; no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
