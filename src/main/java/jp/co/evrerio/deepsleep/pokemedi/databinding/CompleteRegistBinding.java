/*
 * Binds the complete_regist layout, a RelativeLayout holding clipboard-copy and close buttons,
 * title and message labels, id and pass text views, three LinearLayouts, textView7 and a toolbar.
 * Both inflate overloads inflate R.layout.complete_regist and delegate to bind. bind walks the ids
 * in field order and stops at the first absent view, throwing a NullPointerException that carries
 * its resource name. mainRootLayout is not looked up; it is the root itself, so it and getRoot
 * return the same object.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class CompleteRegistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button clipboardCopy;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView completeMessageLabel;

  @NonNull
  public final TextView completeTitle;

  /**
   * Typed as a LinearLayout despite its name, so the view under the frameLayout3 id must be a
   * LinearLayout or its assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout frameLayout3;

  @NonNull
  public final TextView idTextView;

  @NonNull
  public final LinearLayout jukusuiIdLayout;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Same instance as rootView; bind assigns it from the root instead of searching the children,
   * which cannot match the root.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final TextView passTextView;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final Toolbar toolBar;

  private CompleteRegistBinding(@NonNull RelativeLayout rootView, @NonNull Button clipboardCopy,
      @NonNull Button closeButton, @NonNull TextView completeMessageLabel,
      @NonNull TextView completeTitle, @NonNull LinearLayout frameLayout3,
      @NonNull TextView idTextView, @NonNull LinearLayout jukusuiIdLayout,
      @NonNull LinearLayout linearLayout, @NonNull RelativeLayout mainRootLayout,
      @NonNull TextView passTextView, @NonNull TextView textView7, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.clipboardCopy = clipboardCopy;
    this.closeButton = closeButton;
    this.completeMessageLabel = completeMessageLabel;
    this.completeTitle = completeTitle;
    this.frameLayout3 = frameLayout3;
    this.idTextView = idTextView;
    this.jukusuiIdLayout = jukusuiIdLayout;
    this.linearLayout = linearLayout;
    this.mainRootLayout = mainRootLayout;
    this.passTextView = passTextView;
    this.textView7 = textView7;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the root receives no container layout parameters and is not attached
   * anywhere.
   */
  @NonNull
  public static CompleteRegistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompleteRegistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation; attaching happens through
    // addView below, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.complete_regist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompleteRegistBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      // Eleven lookups follow in field order. For example, if closeButton and passTextView are
      // both absent, only closeButton is reported, because the first miss leaves the block.
      id = R.id.clipboardCopy;
      Button clipboardCopy = ViewBindings.findChildViewById(rootView, id);
      if (clipboardCopy == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.completeMessageLabel;
      TextView completeMessageLabel = ViewBindings.findChildViewById(rootView, id);
      if (completeMessageLabel == null) {
        break missingId;
      }

      id = R.id.completeTitle;
      TextView completeTitle = ViewBindings.findChildViewById(rootView, id);
      if (completeTitle == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      LinearLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.idTextView;
      TextView idTextView = ViewBindings.findChildViewById(rootView, id);
      if (idTextView == null) {
        break missingId;
      }

      id = R.id.jukusuiIdLayout;
      LinearLayout jukusuiIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (jukusuiIdLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The cast sits between the lookups. If an earlier view is missing, that
      // NullPointerException wins. Otherwise, a root of the wrong type throws ClassCastException
      // here, before passTextView, textView7 and tool_bar are checked.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      id = R.id.passTextView;
      TextView passTextView = ViewBindings.findChildViewById(rootView, id);
      if (passTextView == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The field toolBar comes from the id tool_bar, so the two names differ in the layout and in
      // code.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as mainRootLayout, so both fields refer to one
      // RelativeLayout.
      return new CompleteRegistBinding((RelativeLayout) rootView, clipboardCopy, closeButton,
          completeMessageLabel, completeTitle, frameLayout3, idTextView, jukusuiIdLayout,
          linearLayout, mainRootLayout, passTextView, textView7, toolBar);
    }
    // The resource name of the id that stopped the search, in package:type/entry form, is appended
    // to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
