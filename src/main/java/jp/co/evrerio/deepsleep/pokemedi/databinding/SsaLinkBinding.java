/*
 * Binds the ssa_link view tree, whose root RelativeLayout holds an ID EditText, a link Button, a
 * message TextView and an AppCompat Toolbar. The inflate overloads create the tree and pass its
 * root to bind. bind exposes the root twice, through getRoot and through mainRootLayout, and finds
 * the four children by ID. It throws if any of them is absent.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SsaLinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, because bind passes the root for both arguments.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final EditText ssaIdEditText;

  @NonNull
  public final Button ssaLinkButton;

  @NonNull
  public final TextView ssaLinkMessageLabel;

  @NonNull
  public final Toolbar toolBar;

  private SsaLinkBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout mainRootLayout,
      @NonNull EditText ssaIdEditText, @NonNull Button ssaLinkButton,
      @NonNull TextView ssaLinkMessageLabel, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.mainRootLayout = mainRootLayout;
    this.ssaIdEditText = ssaIdEditText;
    this.ssaLinkButton = ssaLinkButton;
    this.ssaLinkMessageLabel = ssaLinkMessageLabel;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SsaLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no parent-derived layout params and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SsaLinkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only informs the root's layout params here; attaching happens next, and it requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ssa_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SsaLinkBinding bind(@NonNull View rootView) {
    // The root view itself is the main root layout.
    RelativeLayout mainRootLayout = (RelativeLayout) rootView;

    // Only the four children need lookups, since the root is already in hand. id tracks the one
    // being searched, so a failure names it.
    int id;
    missingId: {
      id = R.id.ssaIdEditText;
      EditText ssaIdEditText = ViewBindings.findChildViewById(rootView, id);
      if (ssaIdEditText == null) {
        break missingId;
      }

      id = R.id.ssaLinkButton;
      Button ssaLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (ssaLinkButton == null) {
        break missingId;
      }

      id = R.id.ssaLinkMessageLabel;
      TextView ssaLinkMessageLabel = ViewBindings.findChildViewById(rootView, id);
      if (ssaLinkMessageLabel == null) {
        break missingId;
      }

      // Toolbar here is the AppCompat class, so the view with this ID must be that type or a
      // subclass of it.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // rootView is cast again for the first argument. That is the same object already cast to
      // mainRootLayout before any lookup ran, so a root that is not a RelativeLayout fails with
      // ClassCastException before any child is searched.
      return new SsaLinkBinding((RelativeLayout) rootView, mainRootLayout, ssaIdEditText, ssaLinkButton, ssaLinkMessageLabel, toolBar);
    }
    // For example, if ssaLinkButton is absent, id holds R.id.ssaLinkButton when the block exits,
    // and the exception message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
