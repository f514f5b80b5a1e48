/*
 * Binds the select_life_strength layout: a RelativeLayout root with a button, a text view, a
 * CirclePageIndicator, a CustomViewPager and a toolbar. inflate builds the tree and calls bind,
 * which finds these views by id and reuses the root as mainRootLayout before building the object.
 * The first missing view makes bind throw, naming that view's id.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.pageindicator.CirclePageIndicator;
import jp.co.evrerio.sleep.util.CustomViewPager;

@SuppressWarnings("unused")
public final class SelectLifeStrengthBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button chooseButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final CirclePageIndicator indicator;

  /**
   * Same object as rootView; bind takes it from the cast root rather than finding it by id.
   */
  @NonNull
  public final RelativeLayout mainRootLayout;

  @NonNull
  public final CustomViewPager pager;

  @NonNull
  public final Toolbar toolBar;

  private SelectLifeStrengthBinding(@NonNull RelativeLayout rootView,
      @NonNull Button chooseButton, @NonNull TextView description,
      @NonNull CirclePageIndicator indicator, @NonNull RelativeLayout mainRootLayout,
      @NonNull CustomViewPager pager, @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.chooseButton = chooseButton;
    this.description = description;
    this.indicator = indicator;
    this.mainRootLayout = mainRootLayout;
    this.pager = pager;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectLifeStrengthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectLifeStrengthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; a true attachToParent adds root through
    // addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.select_life_strength, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLifeStrengthBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chooseButton;
      Button chooseButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // Sits between lookups but records no id, so a later failure still reports the pager or
      // tool_bar id; the cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout mainRootLayout = (RelativeLayout) rootView;

      id = R.id.pager;
      CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The id is tool_bar while the field is toolBar; the lookup uses the id as declared in the
      // layout.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      return new SelectLifeStrengthBinding((RelativeLayout) rootView, chooseButton, description,
          indicator, mainRootLayout, pager, toolBar);
    }
    // Example: if pager is missing, the first three lookups and the root cast succeed, id holds
    // R.id.pager at the break, and that resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
