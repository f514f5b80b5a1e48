package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * A view binding for {@code R.layout.smartpass_description_layout} view XML.
 *
 * <p>
 * Java usage example:
 * <pre>{@code
 * Activity rootActivity = ...;
 * SmartpassDescriptionLayoutBinding binding = SmartpassDescriptionLayoutBinding.inflate(rootActivity.getLayoutInflater());
 * }</pre>
 *
 * <p>
 * Kotlin usage example:
 * <pre>{@code
 * val rootActivity: Activity = ...
 * val binding = SmartpassDescriptionLayoutBinding.inflate(rootActivity.layoutInflater)
 * }</pre>
 */
public final class SmartpassDescriptionLayoutBinding implements ViewBinding {

  /** The root view of this View Binding. */
  private final LinearLayout rootView;

  /** Binding field for the view with {@code @+id/alertButton}. */
  @NonNull
  public final Button alertButton;

  /** Binding field for the view with {@code @+id/auIdLogin}. */
  @NonNull
  public final Button auIdLogin;

  /** Binding field for the view with {@code @+id/closeButton}. */
  @NonNull
  public final Button closeButton;

  /** Binding field for the view with {@code @+id/divider2}. */
  @NonNull
  public final View divider2;

  /** Binding field for the view with {@code @+id/divider3}. */
  @NonNull
  public final View divider3;

  /** Binding field for the view with {@code @+id/divider4}. */
  @NonNull
  public final View divider4;

  /** Binding field for the view with {@code @+id/divider5}. */
  @NonNull
  public final View divider5;

  /** Binding field for the view with {@code @+id/divider6}. */
  @NonNull
  public final View divider6;

  /** Binding field for the view with {@code @+id/divider7}. */
  @NonNull
  public final View divider7;

  /** Binding field for the view with {@code @+id/endNoticeLayout}. */
  @NonNull
  public final LinearLayout endNoticeLayout;

  /** Binding field for the view with {@code @+id/firstShowSmartPassLayout}. */
  @NonNull
  public final LinearLayout firstShowSmartPassLayout;

  /** Binding field for the view with {@code @+id/frameLayout3}. */
  @NonNull
  public final FrameLayout frameLayout3;

  /** Binding field for the view with {@code @+id/futureName01}. */
  @NonNull
  public final TextView futureName01;

  /** Binding field for the view with {@code @+id/futureName02}. */
  @NonNull
  public final TextView futureName02;

  /** Binding field for the view with {@code @+id/futureName03}. */
  @NonNull
  public final TextView futureName03;

  /** Binding field for the view with {@code @+id/futureName04}. */
  @NonNull
  public final TextView futureName04;

  /** Binding field for the view with {@code @+id/futureName05}. */
  @NonNull
  public final TextView futureName05;

  /** Binding field for the view with {@code @+id/imageView17}. */
  @NonNull
  public final ImageView imageView17;

  /** Binding field for the view with {@code @+id/imageView18}. */
  @NonNull
  public final ImageView imageView18;

  /** Binding field for the view with {@code @+id/imageView6}. */
  @NonNull
  public final ImageView imageView6;

  /** Binding field for the view with {@code @+id/menuShowSmartPassLayout}. */
  @NonNull
  public final LinearLayout menuShowSmartPassLayout;

  /** Binding field for the view with {@code @+id/noSmartPass}. */
  @NonNull
  public final Button noSmartPass;

  /** Binding field for the view with {@code @+id/showPremium}. */
  @NonNull
  public final Button showPremium;

  /** Binding field for the view with {@code @+id/smartPassDontKnow}. */
  @NonNull
  public final Button smartPassDontKnow;

  /** Binding field for the view with {@code @+id/smartPassNo}. */
  @NonNull
  public final Button smartPassNo;

  /** Binding field for the view with {@code @+id/smartPassYes}. */
  @NonNull
  public final Button smartPassYes;

  /** Binding field for the view with {@code @+id/textView24}. */
  @NonNull
  public final TextView textView24;

  /** Binding field for the view with {@code @+id/textView25}. */
  @NonNull
  public final TextView textView25;

  /** Binding field for the view with {@code @+id/textView26}. */
  @NonNull
  public final TextView textView26;

  /** Binding field for the view with {@code @+id/textView27}. */
  @NonNull
  public final TextView textView27;

  /** Binding field for the view with {@code @+id/textView28}. */
  @NonNull
  public final TextView textView28;

  /** Binding field for the view with {@code @+id/textView29}. */
  @NonNull
  public final TextView textView29;

  /** Binding field for the view with {@code @+id/textView3}. */
  @NonNull
  public final TextView textView3;

  /** Binding field for the view with {@code @+id/textView31}. */
  @NonNull
  public final TextView textView31;

  /** Binding field for the view with {@code @+id/textView35}. */
  @NonNull
  public final TextView textView35;

  /** Binding field for the view with {@code @+id/toolbar}. */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, after all thirty-six lookups succeed. Every public
   * field is therefore non-null.
   */
  private SmartpassDescriptionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button alertButton, @NonNull Button auIdLogin, @NonNull Button closeButton,
      @NonNull View divider2, @NonNull View divider3, @NonNull View divider4,
      @NonNull View divider5, @NonNull View divider6, @NonNull View divider7,
      @NonNull LinearLayout endNoticeLayout, @NonNull LinearLayout firstShowSmartPassLayout,
      @NonNull FrameLayout frameLayout3, @NonNull TextView futureName01,
      @NonNull TextView futureName02, @NonNull TextView futureName03, @NonNull TextView futureName04,
      @NonNull TextView futureName05, @NonNull ImageView imageView17,
      @NonNull ImageView imageView18, @NonNull ImageView imageView6,
      @NonNull LinearLayout menuShowSmartPassLayout, @NonNull Button noSmartPass,
      @NonNull Button showPremium, @NonNull Button smartPassDontKnow, @NonNull Button smartPassNo,
      @NonNull Button smartPassYes, @NonNull TextView textView24, @NonNull TextView textView25,
      @NonNull TextView textView26, @NonNull TextView textView27, @NonNull TextView textView28,
      @NonNull TextView textView29, @NonNull TextView textView3, @NonNull TextView textView31,
      @NonNull TextView textView35, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.alertButton = alertButton;
    this.auIdLogin = auIdLogin;
    this.closeButton = closeButton;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider5 = divider5;
    this.divider6 = divider6;
    this.divider7 = divider7;
    this.endNoticeLayout = endNoticeLayout;
    this.firstShowSmartPassLayout = firstShowSmartPassLayout;
    this.frameLayout3 = frameLayout3;
    this.futureName01 = futureName01;
    this.futureName02 = futureName02;
    this.futureName03 = futureName03;
    this.futureName04 = futureName04;
    this.futureName05 = futureName05;
    this.imageView17 = imageView17;
    this.imageView18 = imageView18;
    this.imageView6 = imageView6;
    this.menuShowSmartPassLayout = menuShowSmartPassLayout;
    this.noSmartPass = noSmartPass;
    this.showPremium = showPremium;
    this.smartPassDontKnow = smartPassDontKnow;
    this.smartPassNo = smartPassNo;
    this.smartPassYes = smartPassYes;
    this.textView24 = textView24;
    this.textView25 = textView25;
    this.textView26 = textView26;
    this.textView27 = textView27;
    this.textView28 = textView28;
    this.textView29 = textView29;
    this.textView3 = textView3;
    this.textView31 = textView31;
    this.textView35 = textView35;
    this.toolbar = toolbar;
  }

  /**
   * Returns the LinearLayout given to bind. The toolbar and every other bound view are descendants
   * of it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartpassDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes have nothing to build LayoutParams from
    // until the caller adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartpassDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; a non-null parent still shapes the root's
    // LayoutParams.
    View root = inflater.inflate(R.layout.smartpass_description_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or this throws NullPointerException. Adding happens before
      // bind, so a missing child view leaves the inflated view already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartpassDescriptionLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks out of this block with id left at that lookup's ID, which the code
    // after the block turns into a name. Control reaches the return only when all thirty-six are
    // found.
    missingId: {
      // Lookups follow the ID names sorted as text. For example, textView3 comes after textView29
      // and before textView31. When several views are absent, this order decides which one is
      // reported.
      id = R.id.alertButton;
      Button alertButton = ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      id = R.id.auIdLogin;
      Button auIdLogin = ViewBindings.findChildViewById(rootView, id);
      if (auIdLogin == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.divider2;
      // The dividers are declared as plain View, so a view of any class with this ID is accepted
      // and no cast can fail for them.
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.divider7;
      View divider7 = ViewBindings.findChildViewById(rootView, id);
      if (divider7 == null) {
        break missingId;
      }

      id = R.id.endNoticeLayout;
      LinearLayout endNoticeLayout = ViewBindings.findChildViewById(rootView, id);
      if (endNoticeLayout == null) {
        break missingId;
      }

      id = R.id.firstShowSmartPassLayout;
      LinearLayout firstShowSmartPassLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstShowSmartPassLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      // Typed lookups like this one cast the found view. A view with this ID but a different class
      // throws ClassCastException rather than being reported missing.
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.futureName01;
      TextView futureName01 = ViewBindings.findChildViewById(rootView, id);
      if (futureName01 == null) {
        break missingId;
      }

      id = R.id.futureName02;
      TextView futureName02 = ViewBindings.findChildViewById(rootView, id);
      if (futureName02 == null) {
        break missingId;
      }

      id = R.id.futureName03;
      TextView futureName03 = ViewBindings.findChildViewById(rootView, id);
      if (futureName03 == null) {
        break missingId;
      }

      id = R.id.futureName04;
      TextView futureName04 = ViewBindings.findChildViewById(rootView, id);
      if (futureName04 == null) {
        break missingId;
      }

      id = R.id.futureName05;
      TextView futureName05 = ViewBindings.findChildViewById(rootView, id);
      if (futureName05 == null) {
        break missingId;
      }

      id = R.id.imageView17;
      ImageView imageView17 = ViewBindings.findChildViewById(rootView, id);
      if (imageView17 == null) {
        break missingId;
      }

      id = R.id.imageView18;
      ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
      if (imageView18 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.menuShowSmartPassLayout;
      LinearLayout menuShowSmartPassLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuShowSmartPassLayout == null) {
        break missingId;
      }

      id = R.id.noSmartPass;
      Button noSmartPass = ViewBindings.findChildViewById(rootView, id);
      if (noSmartPass == null) {
        break missingId;
      }

      id = R.id.showPremium;
      Button showPremium = ViewBindings.findChildViewById(rootView, id);
      if (showPremium == null) {
        break missingId;
      }

      id = R.id.smartPassDontKnow;
      Button smartPassDontKnow = ViewBindings.findChildViewById(rootView, id);
      if (smartPassDontKnow == null) {
        break missingId;
      }

      id = R.id.smartPassNo;
      Button smartPassNo = ViewBindings.findChildViewById(rootView, id);
      if (smartPassNo == null) {
        break missingId;
      }

      id = R.id.smartPassYes;
      Button smartPassYes = ViewBindings.findChildViewById(rootView, id);
      if (smartPassYes == null) {
        break missingId;
      }

      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      id = R.id.textView26;
      TextView textView26 = ViewBindings.findChildViewById(rootView, id);
      if (textView26 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView29;
      TextView textView29 = ViewBindings.findChildViewById(rootView, id);
      if (textView29 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView31;
      TextView textView31 = ViewBindings.findChildViewById(rootView, id);
      if (textView31 == null) {
        break missingId;
      }

      id = R.id.textView35;
      TextView textView35 = ViewBindings.findChildViewById(rootView, id);
      if (textView35 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is androidx.appcompat.widget.Toolbar. A platform android.widget.Toolbar with this ID
      // does not match the type and throws ClassCastException here.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or this cast throws. The arguments must follow the
      // constructor's order exactly. There are fourteen TextViews, eight Buttons, six Views, three
      // ImageViews and three LinearLayouts, so swapping two of the same type compiles but binds a
      // field to the wrong view.
      return new SmartpassDescriptionLayoutBinding((LinearLayout) rootView, alertButton, auIdLogin,
          closeButton, divider2, divider3, divider4, divider5, divider6, divider7, endNoticeLayout,
          firstShowSmartPassLayout, frameLayout3, futureName01, futureName02, futureName03,
          futureName04, futureName05, imageView17, imageView18, imageView6, menuShowSmartPassLayout,
          noSmartPass, showPremium, smartPassDontKnow, smartPassNo, smartPassYes, textView24,
          textView25, textView26, textView27, textView28, textView29, textView3, textView31,
          textView35, toolbar);
    }
    // id is the last value assigned in the block, so the name is that of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported by exception rather than a null return, so no caller ever holds a
    // binding with absent fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
