/*
 * Binds the questionnaire_dialog layout, whose LinearLayout root holds an androidx Toolbar, two
 * TextViews, two Buttons, a CheckBox and a FrameLayout. inflate turns the layout into views and
 * passes the root to bind. bind looks up the seven children by id in field order and builds the
 * binding only when all are present. Otherwise it throws an exception naming the first id without
 * a view. Callers then work with the public fields, and getRoot provides the LinearLayout for
 * display.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class QuestionnaireDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final Button naturalButton;

  @NonNull
  public final CheckBox nextTimeDispCheck;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView questionnaireMessage;

  @NonNull
  public final TextView questionnaireTitle;

  /**
   * This is typed as the androidx Toolbar, so the layout must use that class. A view with this id
   * of another Toolbar class fails the cast in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  private QuestionnaireDialogBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameLayout3, @NonNull Button naturalButton,
      @NonNull CheckBox nextTimeDispCheck, @NonNull Button positiveButton,
      @NonNull TextView questionnaireMessage, @NonNull TextView questionnaireTitle,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.frameLayout3 = frameLayout3;
    this.naturalButton = naturalButton;
    this.nextTimeDispCheck = nextTimeDispCheck;
    this.positiveButton = positiveButton;
    this.questionnaireMessage = questionnaireMessage;
    this.questionnaireTitle = questionnaireTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionnaireDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionnaireDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout's own root, which bind needs.
    // The parent, when given, only shapes the root's layout params, and attaching is left to the
    // next step.
    View root = inflater.inflate(R.layout.questionnaire_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionnaireDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id before searching, so a failed search leaves id pointing at the view that
      // was not found.
      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.naturalButton;
      Button naturalButton = ViewBindings.findChildViewById(rootView, id);
      if (naturalButton == null) {
        break missingId;
      }

      // This lookup and the one in the upgrade dialog use the same id name, but each one searches
      // only within the root passed to this bind.
      id = R.id.nextTimeDispCheck;
      CheckBox nextTimeDispCheck = ViewBindings.findChildViewById(rootView, id);
      if (nextTimeDispCheck == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.questionnaireMessage;
      TextView questionnaireMessage = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireMessage == null) {
        break missingId;
      }

      id = R.id.questionnaireTitle;
      TextView questionnaireTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireTitle == null) {
        break missingId;
      }

      // The toolbar is the last lookup. If it is the only missing view, all six earlier lookups
      // succeed and the message names toolbar.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The LinearLayout cast applies to the root. All seven children are already known to be
      // non-null at this point.
      return new QuestionnaireDialogBinding((LinearLayout) rootView, frameLayout3, naturalButton,
          nextTimeDispCheck, positiveButton, questionnaireMessage, questionnaireTitle, toolbar);
    }
    // The resource name comes from the root's Resources, so the message shows the id name rather
    // than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
