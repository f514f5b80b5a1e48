/*
 * Binds the support_chat layout and exposes its image-select and send buttons, message field,
 * custom list view and toolbar as typed fields. bind looks up the child IDs in order and takes
 * mainRootLayout from the root itself. It builds the binding only if every lookup succeeds. The
 * inflate overloads create the tree and delegate to bind.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.CustomListView;

public final class SupportChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton imageSelectButton;

  @NonNull
  public final CustomListView listView1;

  /**
   * Refers to the same object as the private rootView, because bind passes the root for both.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final EditText messageEditText;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final Toolbar toolBar;

  /**
   * Private; only bind calls it, after each required view is found.
   */
  private SupportChatBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton imageSelectButton, @NonNull CustomListView listView1,
      @NonNull RelativeLayout mainRootLayout, @NonNull EditText messageEditText,
      @NonNull ImageButton sendButton, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.imageSelectButton = imageSelectButton;
    this.listView1 = listView1;
    this.mainRootLayout = mainRootLayout;
    this.messageEditText = messageEditText;
    this.sendButton = sendButton;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the result is the layout root; if the caller asks to attach,
    // addView does it.
    View root = inflater.inflate(R.layout.support_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportChatBinding bind(@NonNull View rootView) {
    int id;
    // The first failed lookup breaks out here with id holding its ID, and later lookups are
    // skipped.
    missingId: {
      id = R.id.imageSelectButton;
      ImageButton imageSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (imageSelectButton == null) {
        break missingId;
      }

      id = R.id.listView1;
      // The list is the app's CustomListView type. A layout that declares a plain ListView under
      // this ID would fail the assignment with ClassCastException.
      CustomListView listView1 = ViewBindings.findChildViewById(rootView, id);
      if (listView1 == null) {
        break missingId;
      }

      // The root view itself is mainRootLayout.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      // mainRootLayout cannot be missing because it is the root, but each remaining view is
      // required and can trigger the exception below.
      id = R.id.messageEditText;
      EditText messageEditText = ViewBindings.findChildViewById(rootView, id);
      if (messageEditText == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // This cast and the earlier one both fail with ClassCastException if the root is not a
      // RelativeLayout. The earlier cast is hit first, right after the listView1 lookup.
      return new SupportChatBinding((RelativeLayout) rootView, imageSelectButton, listView1,
          mainRootLayout, messageEditText, sendButton, toolBar);
    }
    // Puts the name of the missing view into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
