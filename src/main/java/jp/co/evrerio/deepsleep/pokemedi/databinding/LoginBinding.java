/*
 * Holds typed references to the views of the login layout so callers can reach each one without
 * repeated lookups. A caller either inflates the layout through one of the two inflate methods,
 * both of which end in bind, or passes an already inflated view straight to bind. bind checks
 * every required child before building the object, so a returned instance has every public field
 * set. A missing child stops construction with an exception naming its resource id. The root
 * RelativeLayout is held twice: as rootView, which getRoot returns, and as the public
 * mainRootLayout.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.top.CustomAutoFillEditText;

/**
 * All fields are final, and only bind calls the private constructor, so the set of views is fixed
 * once an instance exists.
 */
public final class LoginBinding implements ViewBinding {
  /**
   * This is the same object as mainRootLayout; bind casts the inflated view once and passes it
   * into both slots.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView acountTie;

  @NonNull
  public final TextView afterLogin;

  /**
   * This is one of six LinearLayout fields ending in Button, each paired by name with a TextView
   * ending in TyingStates; bind requires all twelve to be present.
   */
  @NonNull
  public final LinearLayout appleButton;

  @NonNull
  public final TextView appleTyingStates;

  @NonNull
  public final EditText currentPasswordEditText;

  @NonNull
  public final LinearLayout currentPasswordLayout;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final LinearLayout facebookButton;

  @NonNull
  public final TextView facebookTyingStates;

  @NonNull
  public final FrameLayout fragmentLayout;

  @NonNull
  public final LinearLayout googleButton;

  @NonNull
  public final TextView googleTyingStates;

  @NonNull
  public final EditText idEditText;

  /**
   * This is typed as the app's own CustomAutoFillEditText, so bind throws ClassCastException at
   * its lookup, rather than the missing-view message, if the layout puts another view type at this
   * id.
   */
  @NonNull
  public final CustomAutoFillEditText idEditTextDisable;

  @NonNull
  public final LinearLayout idInputLayout;

  @NonNull
  public final Button idLoginButton;

  @NonNull
  public final TextView jukusuiIdLable;

  @NonNull
  public final LinearLayout jukusuiIdLayout;

  @NonNull
  public final LinearLayout lineButton;

  @NonNull
  public final TextView lineTyingStates;

  @NonNull
  public final ImageView mainBackgroundImageView4;

  /**
   * This is not a child lookup: bind fills it from the root view itself, so it is always the same
   * object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final TextView newPasswordLable;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final LinearLayout ssaButton;

  @NonNull
  public final LinearLayout ssaLayout;

  @NonNull
  public final TextView ssaLinkMessage;

  @NonNull
  public final TextView ssaTyingStates;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final LinearLayout twitterButton;

  @NonNull
  public final TextView twitterTyingStates;

  /**
   * This is declared as a plain View, so any widget type placed at this id satisfies bind.
   */
  @NonNull
  public final View view7;

  /**
   * The constructor is private so that bind is the only way in; it stores its arguments without
   * checks because bind has already stopped on any null lookup.
   */
  private LoginBinding(@NonNull RelativeLayout rootView, @NonNull TextView acountTie,
      @NonNull TextView afterLogin, @NonNull LinearLayout appleButton,
      @NonNull TextView appleTyingStates, @NonNull EditText currentPasswordEditText,
      @NonNull LinearLayout currentPasswordLayout, @NonNull TextView errorTextView,
      @NonNull LinearLayout facebookButton, @NonNull TextView facebookTyingStates,
      @NonNull FrameLayout fragmentLayout, @NonNull LinearLayout googleButton,
      @NonNull TextView googleTyingStates, @NonNull EditText idEditText,
      @NonNull CustomAutoFillEditText idEditTextDisable, @NonNull LinearLayout idInputLayout,
      @NonNull Button idLoginButton, @NonNull TextView jukusuiIdLable,
      @NonNull LinearLayout jukusuiIdLayout, @NonNull LinearLayout lineButton,
      @NonNull TextView lineTyingStates, @NonNull ImageView mainBackgroundImageView4,
      @NonNull RelativeLayout mainRootLayout, @NonNull TextView newPasswordLable,
      @NonNull EditText passwordEditText, @NonNull LinearLayout passwordLayout,
      @NonNull LinearLayout ssaButton, @NonNull LinearLayout ssaLayout,
      @NonNull TextView ssaLinkMessage, @NonNull TextView ssaTyingStates,
      @NonNull TextView textView10, @NonNull TextView textView11, @NonNull TextView textView20,
      @NonNull Toolbar toolBar, @NonNull LinearLayout twitterButton,
      @NonNull TextView twitterTyingStates, @NonNull View view7) {
    this.rootView = rootView;
    this.acountTie = acountTie;
    this.afterLogin = afterLogin;
    this.appleButton = appleButton;
    this.appleTyingStates = appleTyingStates;
    this.currentPasswordEditText = currentPasswordEditText;
    this.currentPasswordLayout = currentPasswordLayout;
    this.errorTextView = errorTextView;
    this.facebookButton = facebookButton;
    this.facebookTyingStates = facebookTyingStates;
    this.fragmentLayout = fragmentLayout;
    this.googleButton = googleButton;
    this.googleTyingStates = googleTyingStates;
    this.idEditText = idEditText;
    this.idEditTextDisable = idEditTextDisable;
    this.idInputLayout = idInputLayout;
    this.idLoginButton = idLoginButton;
    this.jukusuiIdLable = jukusuiIdLable;
    this.jukusuiIdLayout = jukusuiIdLayout;
    this.lineButton = lineButton;
    this.lineTyingStates = lineTyingStates;
    this.mainBackgroundImageView4 = mainBackgroundImageView4;
    this.mainRootLayout = mainRootLayout;
    this.newPasswordLable = newPasswordLable;
    this.passwordEditText = passwordEditText;
    this.passwordLayout = passwordLayout;
    this.ssaButton = ssaButton;
    this.ssaLayout = ssaLayout;
    this.ssaLinkMessage = ssaLinkMessage;
    this.ssaTyingStates = ssaTyingStates;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView20 = textView20;
    this.toolBar = toolBar;
    this.twitterButton = twitterButton;
    this.twitterTyingStates = twitterTyingStates;
    this.view7 = view7;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // This returns the same RelativeLayout that is exposed as mainRootLayout.
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates with no parent, so the root gets no layout params from a container and stays
    // unattached; the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // This always passes false to the inflater. A non-null parent still supplies layout params,
    // and attaching happens separately below, so bind receives the layout's own root rather than
    // the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; with null, this call throws
      // NullPointerException before any binding takes place.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id still set, for the error message below.
    int id;
    missingId: {
      // The lookups run in a fixed order, so when several children are missing only the first in
      // this sequence is reported; for example, a layout lacking both afterLogin and view7 reports
      // afterLogin.
      id = R.id.acount_tie;
      // findChildViewById searches only below rootView and returns null when no view has the id,
      // and that null is the signal for the break.
      TextView acountTie = ViewBindings.findChildViewById(rootView, id);
      if (acountTie == null) {
        break missingId;
      }

      id = R.id.afterLogin;
      TextView afterLogin = ViewBindings.findChildViewById(rootView, id);
      if (afterLogin == null) {
        break missingId;
      }

      id = R.id.appleButton;
      LinearLayout appleButton = ViewBindings.findChildViewById(rootView, id);
      if (appleButton == null) {
        break missingId;
      }

      id = R.id.appleTyingStates;
      TextView appleTyingStates = ViewBindings.findChildViewById(rootView, id);
      if (appleTyingStates == null) {
        break missingId;
      }

      id = R.id.currentPasswordEditText;
      EditText currentPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordEditText == null) {
        break missingId;
      }

      id = R.id.currentPasswordLayout;
      LinearLayout currentPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordLayout == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.facebookButton;
      LinearLayout facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = R.id.facebookTyingStates;
      TextView facebookTyingStates = ViewBindings.findChildViewById(rootView, id);
      if (facebookTyingStates == null) {
        break missingId;
      }

      id = R.id.fragmentLayout;
      FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      id = R.id.googleButton;
      LinearLayout googleButton = ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
        break missingId;
      }

      id = R.id.googleTyingStates;
      TextView googleTyingStates = ViewBindings.findChildViewById(rootView, id);
      if (googleTyingStates == null) {
        break missingId;
      }

      id = R.id.idEditText;
      EditText idEditText = ViewBindings.findChildViewById(rootView, id);
      if (idEditText == null) {
        break missingId;
      }

      id = R.id.idEditTextDisable;
      CustomAutoFillEditText idEditTextDisable = ViewBindings.findChildViewById(rootView, id);
      if (idEditTextDisable == null) {
        break missingId;
      }

      id = R.id.idInputLayout;
      LinearLayout idInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (idInputLayout == null) {
        break missingId;
      }

      id = R.id.idLoginButton;
      Button idLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (idLoginButton == null) {
        break missingId;
      }

      id = R.id.jukusuiIdLable;
      TextView jukusuiIdLable = ViewBindings.findChildViewById(rootView, id);
      if (jukusuiIdLable == null) {
        break missingId;
      }

      id = R.id.jukusuiIdLayout;
      LinearLayout jukusuiIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (jukusuiIdLayout == null) {
        break missingId;
      }

      id = R.id.lineButton;
      LinearLayout lineButton = ViewBindings.findChildViewById(rootView, id);
      if (lineButton == null) {
        break missingId;
      }

      id = R.id.lineTyingStates;
      TextView lineTyingStates = ViewBindings.findChildViewById(rootView, id);
      if (lineTyingStates == null) {
        break missingId;
      }

      id = R.id.mainBackgroundImageView4;
      ImageView mainBackgroundImageView4 = ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImageView4 == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because findChildViewById looks only among
      // descendants and would never return the root. A root that is not a RelativeLayout throws
      // ClassCastException here, after the 21 earlier lookups have passed.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      id = R.id.newPasswordLable;
      TextView newPasswordLable = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLable == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      LinearLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.ssaButton;
      LinearLayout ssaButton = ViewBindings.findChildViewById(rootView, id);
      if (ssaButton == null) {
        break missingId;
      }

      id = R.id.ssaLayout;
      LinearLayout ssaLayout = ViewBindings.findChildViewById(rootView, id);
      if (ssaLayout == null) {
        break missingId;
      }

      id = R.id.ssaLinkMessage;
      TextView ssaLinkMessage = ViewBindings.findChildViewById(rootView, id);
      if (ssaLinkMessage == null) {
        break missingId;
      }

      id = R.id.ssaTyingStates;
      TextView ssaTyingStates = ViewBindings.findChildViewById(rootView, id);
      if (ssaTyingStates == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      // The resource is named tool_bar while the field is toolBar; the lookup goes by the resource
      // id, so renaming only the field leaves bind unchanged.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.twitterButton;
      LinearLayout twitterButton = ViewBindings.findChildViewById(rootView, id);
      if (twitterButton == null) {
        break missingId;
      }

      id = R.id.twitterTyingStates;
      TextView twitterTyingStates = ViewBindings.findChildViewById(rootView, id);
      if (twitterTyingStates == null) {
        break missingId;
      }

      id = R.id.view7;
      View view7 = ViewBindings.findChildViewById(rootView, id);
      if (view7 == null) {
        break missingId;
      }

      // This is reached only after every lookup has succeeded; the same root appears as the first
      // argument and again as mainRootLayout.
      return new LoginBinding((RelativeLayout) rootView, acountTie, afterLogin, appleButton,
          appleTyingStates, currentPasswordEditText, currentPasswordLayout, errorTextView,
          facebookButton, facebookTyingStates, fragmentLayout, googleButton, googleTyingStates,
          idEditText, idEditTextDisable, idInputLayout, idLoginButton, jukusuiIdLable,
          jukusuiIdLayout, lineButton, lineTyingStates, mainBackgroundImageView4, mainRootLayout,
          newPasswordLable, passwordEditText, passwordLayout, ssaButton, ssaLayout, ssaLinkMessage,
          ssaTyingStates, textView10, textView11, textView20, toolBar, twitterButton,
          twitterTyingStates, view7);
    }
    // This runs only after a break. id still holds the failed lookup's value, and getResourceName
    // turns it into a package:type/entry name, for instance one ending in id/afterLogin.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing NullPointerException here makes a layout that drops or renames a required child
    // fail at bind time, naming the offending id, instead of leaving a null field to surface
    // later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
