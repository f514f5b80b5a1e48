/*
 * Wraps the calc layout so callers reach its four answer buttons, the formulas text, the main
 * LinearLayout and textView1 through typed fields instead of repeated lookups. Both inflate
 * overloads inflate R.layout.calc and pass the root to bind. bind resolves every child by id and
 * either returns an instance with all fields filled or throws, naming the first id it could not
 * find. Code that already holds an inflated view can call bind directly, but the root must be a
 * ConstraintLayout or the cast in bind fails with ClassCastException.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class CalcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button ans1;

  @NonNull
  public final Button ans2;

  @NonNull
  public final Button ans3;

  @NonNull
  public final Button ans4;

  @NonNull
  public final TextView formulasText;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView textView1;

  private CalcBinding(@NonNull ConstraintLayout rootView, @NonNull Button ans1, @NonNull Button ans2,
      @NonNull Button ans3, @NonNull Button ans4, @NonNull TextView formulasText,
      @NonNull LinearLayout mainLayout, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.ans1 = ans1;
    this.ans2 = ans2;
    this.ans3 = ans3;
    this.ans4 = ans4;
    this.formulasText = formulasText;
    this.mainLayout = mainLayout;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and stays
   * detached until the caller adds it.
   */
  @NonNull
  public static CalcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent with attach set to false lets the inflater build layout parameters
    // for that parent without adding the view. The add happens below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalcBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      // Ids are checked in field order and the first miss ends the search, so if ans2 and ans4 are
      // both absent the error names only ans2.
      id = R.id.ans1;
      Button ans1 = ViewBindings.findChildViewById(rootView, id);
      if (ans1 == null) {
        break missingId;
      }

      id = R.id.ans2;
      Button ans2 = ViewBindings.findChildViewById(rootView, id);
      if (ans2 == null) {
        break missingId;
      }

      id = R.id.ans3;
      Button ans3 = ViewBindings.findChildViewById(rootView, id);
      if (ans3 == null) {
        break missingId;
      }

      id = R.id.ans4;
      Button ans4 = ViewBindings.findChildViewById(rootView, id);
      if (ans4 == null) {
        break missingId;
      }

      id = R.id.formulas_text;
      TextView formulasText = ViewBindings.findChildViewById(rootView, id);
      if (formulasText == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      return new CalcBinding((ConstraintLayout) rootView, ans1, ans2, ans3, ans4, formulasText,
          mainLayout, textView1);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
