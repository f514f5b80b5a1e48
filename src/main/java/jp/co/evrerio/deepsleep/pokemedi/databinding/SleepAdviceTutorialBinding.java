/*
 * Binds a layout whose root is a ConstraintLayout with twelve required children: five rate
 * buttons, a DeepRadioGroup, an image, a text view and four container layouts. inflate builds the
 * tree and hands it to bind. bind looks up each child by id and throws, naming the first one that
 * is absent; otherwise it passes them all to the private constructor. Every field of a built
 * binding therefore refers to a view found in that one tree, and the final fields are set once.
 */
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.DeepRadioGroup;

public final class SleepAdviceTutorialBinding implements ViewBinding {
  /**
   * Returned by getRoot; its type matches the cast bind applies to the view it is given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout explanatoryVideoSpaceLayout;

  @NonNull
  public final ImageView imageView19;

  /**
   * rate1 through rate5 are separate fields, each looked up on its own. Adding a sixth means a new
   * field, a constructor parameter, a lookup and a constructor argument.
   */
  @NonNull
  public final Button rate1;

  @NonNull
  public final Button rate2;

  @NonNull
  public final Button rate3;

  @NonNull
  public final Button rate4;

  @NonNull
  public final Button rate5;

  /**
   * The assignment in bind casts the lookup result to this type, so a view of another class under
   * that id fails with ClassCastException.
   */
  @NonNull
  public final DeepRadioGroup reportRecordTopRadioGroup;

  @NonNull
  public final TextView textView38;

  @NonNull
  public final LinearLayout topSpaceLayout;

  @NonNull
  public final LinearLayout tutorialLayout;

  @NonNull
  public final LinearLayout tutorialMessageLayout;

  private SleepAdviceTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout explanatoryVideoSpaceLayout, @NonNull ImageView imageView19,
      @NonNull Button rate1, @NonNull Button rate2, @NonNull Button rate3, @NonNull Button rate4,
      @NonNull Button rate5, @NonNull DeepRadioGroup reportRecordTopRadioGroup,
      @NonNull TextView textView38, @NonNull LinearLayout topSpaceLayout,
      @NonNull LinearLayout tutorialLayout, @NonNull LinearLayout tutorialMessageLayout) {
    this.rootView = rootView;
    this.explanatoryVideoSpaceLayout = explanatoryVideoSpaceLayout;
    this.imageView19 = imageView19;
    this.rate1 = rate1;
    this.rate2 = rate2;
    this.rate3 = rate3;
    this.rate4 = rate4;
    this.rate5 = rate5;
    this.reportRecordTopRadioGroup = reportRecordTopRadioGroup;
    this.textView38 = textView38;
    this.topSpaceLayout = topSpaceLayout;
    this.tutorialLayout = tutorialLayout;
    this.tutorialMessageLayout = tutorialMessageLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepAdviceTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepAdviceTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, so the parent's layout parameters apply, and
    // then adds the root only when asked. attachToParent true with a null parent throws in
    // addView.
    View root = inflater.inflate(R.layout.sleep_advice_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepAdviceTutorialBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from any check below skips the constructor call and lands on the throw, with id
    // naming the view that was absent.
    missingId: {
      id = R.id.explanatoryVideoSpaceLayout;
      FrameLayout explanatoryVideoSpaceLayout = ViewBindings.findChildViewById(rootView, id);
      if (explanatoryVideoSpaceLayout == null) {
        break missingId;
      }

      id = R.id.imageView19;
      ImageView imageView19 = ViewBindings.findChildViewById(rootView, id);
      if (imageView19 == null) {
        break missingId;
      }

      id = R.id.rate1;
      Button rate1 = ViewBindings.findChildViewById(rootView, id);
      if (rate1 == null) {
        break missingId;
      }

      id = R.id.rate2;
      Button rate2 = ViewBindings.findChildViewById(rootView, id);
      if (rate2 == null) {
        break missingId;
      }

      id = R.id.rate3;
      Button rate3 = ViewBindings.findChildViewById(rootView, id);
      if (rate3 == null) {
        break missingId;
      }

      id = R.id.rate4;
      Button rate4 = ViewBindings.findChildViewById(rootView, id);
      if (rate4 == null) {
        break missingId;
      }

      id = R.id.rate5;
      Button rate5 = ViewBindings.findChildViewById(rootView, id);
      if (rate5 == null) {
        break missingId;
      }

      id = R.id.report_record_top_radioGroup;
      DeepRadioGroup reportRecordTopRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (reportRecordTopRadioGroup == null) {
        break missingId;
      }

      id = R.id.textView38;
      TextView textView38 = ViewBindings.findChildViewById(rootView, id);
      if (textView38 == null) {
        break missingId;
      }

      id = R.id.topSpaceLayout;
      LinearLayout topSpaceLayout = ViewBindings.findChildViewById(rootView, id);
      if (topSpaceLayout == null) {
        break missingId;
      }

      id = R.id.tutorialLayout;
      LinearLayout tutorialLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLayout == null) {
        break missingId;
      }

      id = R.id.tutorialMessageLayout;
      LinearLayout tutorialMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialMessageLayout == null) {
        break missingId;
      }

      // Reached only after all twelve lookups pass; a root that is not a ConstraintLayout fails
      // here with ClassCastException, after the lookups have run.
      return new SleepAdviceTutorialBinding((ConstraintLayout) rootView, explanatoryVideoSpaceLayout,
          imageView19, rate1, rate2, rate3, rate4, rate5, reportRecordTopRadioGroup, textView38,
          topSpaceLayout, tutorialLayout, tutorialMessageLayout);
    }
    // If rate3 is absent, rate1 and rate2 were already found and id holds R.id.rate3, so the
    // message ends with id/rate3. rate4 onward are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
