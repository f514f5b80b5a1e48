/*
 * Gives typed access to the views of the tutorial_layout resource, whose root is a FrameLayout.
 * inflate builds the tree from the layout and passes its root to bind. bind takes container
 * straight from the root, then looks up the remaining required views by ID in a fixed order and
 * throws naming the first absent one. As a result container and getRoot hand back one and the same
 * view object.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.pageindicator.CirclePageIndicator;
import jp.co.evrerio.sleep.util.CustomViewPager;

public final class TutorialLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * bind never null-checks this field, because it comes from the cast root rather than from a
   * lookup.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final CustomViewPager introductionPager;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button prevButton;

  @NonNull
  public final Button skipButton;

  /**
   * Private; bind is the only caller, and it passes only views that were found.
   */
  private TutorialLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull ImageView imageView7, @NonNull CirclePageIndicator indicator,
      @NonNull CustomViewPager introductionPager, @NonNull Button nextButton,
      @NonNull Button prevButton, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.container = container;
    this.imageView7 = imageView7;
    this.indicator = indicator;
    this.introductionPager = introductionPager;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through inflate would return the parent instead of the layout root, so the root is
    // added separately. That addView call requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.tutorial_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The root view itself is the container.
      FrameLayout container = (FrameLayout) rootView;

      // The cast of the root runs before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before a missing view could be reported.
      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.indicator;
      // The declared class must match the layout's view; a different class under this ID throws
      // ClassCastException on assignment instead of taking the missing-view path.
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.introduction_pager;
      CustomViewPager introductionPager = ViewBindings.findChildViewById(rootView, id);
      if (introductionPager == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // Order matters for the error only: if prev_button and skip_button were both absent, the
      // exception names prev_button.
      id = R.id.prev_button;
      Button prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as container, so both fields refer to
      // the same view.
      return new TutorialLayoutBinding((FrameLayout) rootView, container, imageView7, indicator,
          introductionPager, nextButton, prevButton, skipButton);
    }
    // Reached only after a break, when id holds the ID of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
