/*
 * Binds the views of the login_top_layout layout under a RelativeLayout root, including a
 * CustomViewPager with a CirclePageIndicator, three Buttons and two FrameLayouts. Inflating always
 * goes through bind. bind looks up all thirteen children in a fixed order and either returns an
 * instance with every field set or throws on the first missing one, giving its resource name.
 * Callers then read the public fields directly; the root is reachable only through getRoot.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.pageindicator.CirclePageIndicator;
import jp.co.evrerio.sleep.util.CustomViewPager;

public final class LoginTopLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The capitalised field names match the resource ids R.id.LinearLayout1 and R.id.LoginLayout
   * exactly as they stand.
   */
  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final FrameLayout LoginLayout;

  @NonNull
  public final Button dontUseLoginButton;

  @NonNull
  public final ImageView imageView3;

  /**
   * This and pager use the app's own view classes; the typed assignment in bind throws
   * ClassCastException if the layout holds another type at these ids.
   */
  @NonNull
  public final CirclePageIndicator indicator;

  /**
   * This is a FrameLayout, not a Button, so code handling it must treat it as a container; bind
   * fails if the layout gives this id a different view type.
   */
  @NonNull
  public final FrameLayout loginButton;

  @NonNull
  public final CustomViewPager pager;

  @NonNull
  public final Button registButton;

  @NonNull
  public final Button termsOfService;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView19;

  /**
   * The constructor is private so that only bind creates instances, after it has confirmed each of
   * the thirteen children exists.
   */
  private LoginTopLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull FrameLayout LoginLayout,
      @NonNull Button dontUseLoginButton, @NonNull ImageView imageView3,
      @NonNull CirclePageIndicator indicator, @NonNull FrameLayout loginButton,
      @NonNull CustomViewPager pager, @NonNull Button registButton,
      @NonNull Button termsOfService, @NonNull TextView textView14, @NonNull TextView textView16,
      @NonNull TextView textView17, @NonNull TextView textView19) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.LoginLayout = LoginLayout;
    this.dontUseLoginButton = dontUseLoginButton;
    this.imageView3 = imageView3;
    this.indicator = indicator;
    this.loginButton = loginButton;
    this.pager = pager;
    this.registButton = registButton;
    this.termsOfService = termsOfService;
    this.textView14 = textView14;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.textView19 = textView19;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginTopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes no parent and false, so the returned root has no container layout params and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginTopLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent; bind needs the layout's own
    // RelativeLayout root to search beneath.
    View root = inflater.inflate(R.layout.login_top_layout, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here, before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginTopLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id still set, for the error message below.
    int id;
    missingId: {
      // The lookups stop at the first failure, so if both pager and textView19 are absent only
      // pager's id is reported.
      id = R.id.LinearLayout1;
      // findChildViewById searches only below rootView, so an id that sits on the root itself
      // would not be found.
      LinearLayout LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.LoginLayout;
      FrameLayout LoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (LoginLayout == null) {
        break missingId;
      }

      id = R.id.dontUseLoginButton;
      Button dontUseLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (dontUseLoginButton == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.loginButton;
      FrameLayout loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.pager;
      CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.registButton;
      Button registButton = ViewBindings.findChildViewById(rootView, id);
      if (registButton == null) {
        break missingId;
      }

      id = R.id.termsOfService;
      Button termsOfService = ViewBindings.findChildViewById(rootView, id);
      if (termsOfService == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a RelativeLayout throws
      // ClassCastException here, after all thirteen lookups have passed.
      return new LoginTopLayoutBinding((RelativeLayout) rootView, LinearLayout1, LoginLayout,
          dontUseLoginButton, imageView3, indicator, loginButton, pager, registButton, termsOfService,
          textView14, textView16, textView17, textView19);
    }
    // This runs only after a break, while id still holds the failed lookup; getResourceName turns
    // it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception makes a missing child fail at bind time with its name, so no instance ever
    // carries a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
