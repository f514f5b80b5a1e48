/*
 * Gives typed access to the views of the mail dialog layout, whose root is a ScrollView. inflate
 * builds the view tree and passes it to bind. bind finds the two message texts, the dialog
 * container and the mail text by id, and the binding keeps them with the root without changing
 * them afterwards.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class MailDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView baseDialogMsg1;

  @NonNull
  public final TextView baseDialogMsg2;

  @NonNull
  public final LinearLayout layoutDialog;

  @NonNull
  public final TextView mailText;

  private MailDialogLayoutBinding(@NonNull ScrollView rootView, @NonNull TextView baseDialogMsg1,
      @NonNull TextView baseDialogMsg2, @NonNull LinearLayout layoutDialog,
      @NonNull TextView mailText) {
    this.rootView = rootView;
    this.baseDialogMsg1 = baseDialogMsg1;
    this.baseDialogMsg2 = baseDialogMsg2;
    this.layoutDialog = layoutDialog;
    this.mailText = mailText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MailDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets a parent lend layout parameters without being
    // attached yet; the following branch attaches explicitly and needs a non-null parent in that
    // case.
    View root = inflater.inflate(R.layout.mail_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailDialogLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    missingId: {
      id = R.id.base_dialog_msg1;
      TextView baseDialogMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (baseDialogMsg1 == null) {
        break missingId;
      }

      id = R.id.base_dialog_msg2;
      TextView baseDialogMsg2 = ViewBindings.findChildViewById(rootView, id);
      if (baseDialogMsg2 == null) {
        break missingId;
      }

      // The LinearLayout is looked up like the texts, so it must sit below the root rather than be
      // the root itself.
      id = R.id.layout_dialog;
      LinearLayout layoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialog == null) {
        break missingId;
      }

      id = R.id.mail_text;
      TextView mailText = ViewBindings.findChildViewById(rootView, id);
      if (mailText == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ScrollView; any other root type throws
      // ClassCastException here, after all four lookups have succeeded.
      return new MailDialogLayoutBinding((ScrollView) rootView, baseDialogMsg1, baseDialogMsg2,
          layoutDialog, mailText);
    }
    // Because id is reassigned before each lookup, it names the view that was not found when the
    // block is left by break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
