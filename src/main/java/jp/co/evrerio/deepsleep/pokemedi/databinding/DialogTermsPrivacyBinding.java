/*
 * Binds a consent dialog layout with agree and disagree buttons, two text tabs, title and
 * description texts, a progress bar and a WebView. inflate builds the tree and passes its root to
 * bind, which requires all eight views. Each lookup stops the whole bind on failure, and the first
 * missing id is named in an exception. The binding only holds references; it sets no listeners and
 * loads no content.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Instances are created only through bind, so all eight view fields are set and non-null.
 */
public final class DialogTermsPrivacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAgree;

  @NonNull
  public final Button buttonDisagree;

  @NonNull
  public final TextView consentDescription;

  @NonNull
  public final TextView consentTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tabPrivacy;

  @NonNull
  public final TextView tabTerms;

  /**
   * Held as a reference only. Nothing here loads a page into it.
   */
  @NonNull
  public final WebView webviewContent;

  private DialogTermsPrivacyBinding(@NonNull LinearLayout rootView, @NonNull Button buttonAgree,
      @NonNull Button buttonDisagree, @NonNull TextView consentDescription,
      @NonNull TextView consentTitle, @NonNull ProgressBar progressBar,
      @NonNull TextView tabPrivacy, @NonNull TextView tabTerms, @NonNull WebView webviewContent) {
    this.rootView = rootView;
    this.buttonAgree = buttonAgree;
    this.buttonDisagree = buttonDisagree;
    this.consentDescription = consentDescription;
    this.consentTitle = consentTitle;
    this.progressBar = progressBar;
    this.tabPrivacy = tabPrivacy;
    this.tabTerms = tabTerms;
    this.webviewContent = webviewContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTermsPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation. The caller is responsible for adding getRoot() to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTermsPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the dialog's own root is returned rather than parent. The optional
    // attach step follows and throws if parent is null.
    View root = inflater.inflate(R.layout.dialog_terms_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTermsPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order and break out at the first null. For example, a layout lacking
    // both tab_privacy and webview_content reports tab_privacy.
    missingId: {
      // Layout ids use underscores where the fields are camelCase, so button_agree maps to
      // buttonAgree.
      id = R.id.button_agree;
      Button buttonAgree = ViewBindings.findChildViewById(rootView, id);
      if (buttonAgree == null) {
        break missingId;
      }

      id = R.id.button_disagree;
      Button buttonDisagree = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisagree == null) {
        break missingId;
      }

      id = R.id.consentDescription;
      TextView consentDescription = ViewBindings.findChildViewById(rootView, id);
      if (consentDescription == null) {
        break missingId;
      }

      id = R.id.consentTitle;
      TextView consentTitle = ViewBindings.findChildViewById(rootView, id);
      if (consentTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tab_privacy;
      TextView tabPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tabPrivacy == null) {
        break missingId;
      }

      id = R.id.tab_terms;
      TextView tabTerms = ViewBindings.findChildViewById(rootView, id);
      if (tabTerms == null) {
        break missingId;
      }

      id = R.id.webview_content;
      WebView webviewContent = ViewBindings.findChildViewById(rootView, id);
      if (webviewContent == null) {
        break missingId;
      }

      // Runs after all eight lookups succeed. The layout root must be a LinearLayout, or this cast
      // throws ClassCastException.
      return new DialogTermsPrivacyBinding((LinearLayout) rootView, buttonAgree, buttonDisagree,
          consentDescription, consentTitle, progressBar, tabPrivacy, tabTerms, webviewContent);
    }
    // id still holds the id that failed, so its resource name identifies the missing view in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
