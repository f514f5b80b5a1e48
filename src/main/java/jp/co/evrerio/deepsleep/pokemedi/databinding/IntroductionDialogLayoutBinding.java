/*
 * Turns the introduction_dialog_layout tree into an object with final fields for its children and
 * its LinearLayout root. Either inflate method inflates the layout, adds it to a parent when
 * asked, and hands it to bind. bind looks up each id in a fixed order and builds the object only
 * when all are present; otherwise it throws NullPointerException naming the first missing id.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.lib.pageindicator.LinePageIndicator;
import jp.co.evrerio.sleep.util.CustomViewPager;

/**
 * Instances are created only by bind, because the constructor is private; once built, every
 * reference is fixed.
 */
public final class IntroductionDialogLayoutBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts its argument to that class before constructing.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout FrameLayout1;

  @NonNull
  public final LinearLayout LinearLayout1;

  /**
   * Declared as LinePageIndicator, so the view with R.id.indicator must be that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinePageIndicator indicator;

  @NonNull
  public final Button introductionDialogClose;

  /**
   * Field names are camel-case forms of underscored ids, here
   * R.id.introduction_dialog_next_time_disp_check.
   */
  @NonNull
  public final CheckBox introductionDialogNextTimeDispCheck;

  @NonNull
  public final ImageButton introductionPageNext;

  @NonNull
  public final ImageButton introductionPagePrev;

  @NonNull
  public final TextView introductionPageText;

  /**
   * Typed as CustomViewPager; the view found for R.id.introduction_pager must be of that class.
   */
  @NonNull
  public final CustomViewPager introductionPager;

  @NonNull
  public final TextView textView2;

  /**
   * Arguments arrive already checked non-null by bind, in the same order as the call there.
   */
  private IntroductionDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout FrameLayout1, @NonNull LinearLayout LinearLayout1,
      @NonNull LinePageIndicator indicator, @NonNull Button introductionDialogClose,
      @NonNull CheckBox introductionDialogNextTimeDispCheck, @NonNull ImageButton introductionPageNext,
      @NonNull ImageButton introductionPagePrev, @NonNull TextView introductionPageText,
      @NonNull CustomViewPager introductionPager, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.FrameLayout1 = FrameLayout1;
    this.LinearLayout1 = LinearLayout1;
    this.indicator = indicator;
    this.introductionDialogClose = introductionDialogClose;
    this.introductionDialogNextTimeDispCheck = introductionDialogNextTimeDispCheck;
    this.introductionPageNext = introductionPageNext;
    this.introductionPagePrev = introductionPagePrev;
    this.introductionPageText = introductionPageText;
    this.introductionPager = introductionPager;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching; the caller must place the returned root itself.
   */
  @NonNull
  public static IntroductionDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroductionDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while attachToRoot is false lets the inflater derive the root's LayoutParams
    // from parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.introduction_dialog_layout, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks every expected child under rootView and throws instead of returning a partial binding.
   */
  @NonNull
  public static IntroductionDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any break leaves this block and falls through to the throw, with id still holding the last
    // id tried.
    missingId: {
      id = R.id.FrameLayout1;
      FrameLayout FrameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayout1 == null) {
        break missingId;
      }

      id = R.id.LinearLayout1;
      LinearLayout LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.indicator;
      LinePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // Ids are checked in this fixed order, so if several are missing only the earliest appears
      // in the error.
      id = R.id.introduction_dialog_close;
      Button introductionDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (introductionDialogClose == null) {
        break missingId;
      }

      id = R.id.introduction_dialog_next_time_disp_check;
      CheckBox introductionDialogNextTimeDispCheck = ViewBindings.findChildViewById(rootView, id);
      if (introductionDialogNextTimeDispCheck == null) {
        break missingId;
      }

      id = R.id.introduction_page_next;
      ImageButton introductionPageNext = ViewBindings.findChildViewById(rootView, id);
      if (introductionPageNext == null) {
        break missingId;
      }

      id = R.id.introduction_page_prev;
      ImageButton introductionPagePrev = ViewBindings.findChildViewById(rootView, id);
      if (introductionPagePrev == null) {
        break missingId;
      }

      id = R.id.introduction_page_text;
      TextView introductionPageText = ViewBindings.findChildViewById(rootView, id);
      if (introductionPageText == null) {
        break missingId;
      }

      id = R.id.introduction_pager;
      CustomViewPager introductionPager = ViewBindings.findChildViewById(rootView, id);
      if (introductionPager == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast fails with ClassCastException if
      // rootView is not a LinearLayout.
      return new IntroductionDialogLayoutBinding((LinearLayout) rootView, FrameLayout1,
          LinearLayout1, indicator, introductionDialogClose, introductionDialogNextTimeDispCheck,
          introductionPageNext, introductionPagePrev, introductionPageText, introductionPager,
          textView2);
    }
    // For example, a missing close button yields the package name followed by
    // ":id/introduction_dialog_close" after the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
