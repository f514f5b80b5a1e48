/*
 * Gives typed, non-null references to the views of the fragment_sound_gift_info layout: buttons,
 * list, message texts, several container layouts, a progress bar, seven separate progress images
 * and a sound controller view. Both inflate overloads hand the inflated root to bind, which can
 * also be called directly on a root inflated elsewhere. bind looks up each required child in a
 * fixed order and builds the object only when all are present, through the private constructor.
 * The object keeps those references for its lifetime, and getRoot gives the top RelativeLayout. A
 * missing id ends binding with an exception that names the first absent view.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.soundlibrary.ListenSoundControllerView;

public final class FragmentSoundGiftInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout btnClose;

  /**
   * It is declared as AppCompatTextView, not TextView, so the layout must hold that class or a
   * subclass under btnSoundLibrary, or bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView btnSoundLibrary;

  @NonNull
  public final LinearLayout compLayout;

  @NonNull
  public final LinearLayout dlButton;

  @NonNull
  public final ImageView dlIcon;

  @NonNull
  public final TextView dlMsg;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final LinearLayout initLayout;

  @NonNull
  public final LinearLayout limitLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView msg;

  @NonNull
  public final LinearLayout newSoundsLayout;

  /**
   * progress1 through progress7 are seven distinct ImageViews, and each one is required on its
   * own. Dropping any of them from the layout makes bind throw.
   */
  @NonNull
  public final ImageView progress1;

  @NonNull
  public final ImageView progress2;

  @NonNull
  public final ImageView progress3;

  @NonNull
  public final ImageView progress4;

  @NonNull
  public final ImageView progress5;

  @NonNull
  public final ImageView progress6;

  @NonNull
  public final ImageView progress7;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This is the layout's top view, exposed as a public field; it is identical to what getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout root;

  /**
   * It is a custom view from the soundlibrary package. The layout must declare that exact class,
   * or a subclass, under soundController.
   */
  @NonNull
  public final ListenSoundControllerView soundController;

  @NonNull
  public final TextView soundTitle;

  @NonNull
  public final TextView soundType;

  @NonNull
  public final ImageView treasureBox;

  /**
   * Stores each of its 27 arguments unchanged and does no checks of its own. It is private, so
   * bind is the only caller, and bind has already confirmed that none of the arguments is null.
   */
  private FragmentSoundGiftInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout btnClose, @NonNull AppCompatTextView btnSoundLibrary,
      @NonNull LinearLayout compLayout, @NonNull LinearLayout dlButton, @NonNull ImageView dlIcon,
      @NonNull TextView dlMsg, @NonNull FrameLayout frameLayout, @NonNull LinearLayout infoLayout,
      @NonNull LinearLayout initLayout, @NonNull LinearLayout limitLayout,
      @NonNull ListView listView, @NonNull TextView msg, @NonNull LinearLayout newSoundsLayout,
      @NonNull ImageView progress1, @NonNull ImageView progress2, @NonNull ImageView progress3,
      @NonNull ImageView progress4, @NonNull ImageView progress5, @NonNull ImageView progress6,
      @NonNull ImageView progress7, @NonNull ProgressBar progressBar, @NonNull RelativeLayout root,
      @NonNull ListenSoundControllerView soundController, @NonNull TextView soundTitle,
      @NonNull TextView soundType, @NonNull ImageView treasureBox) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSoundLibrary = btnSoundLibrary;
    this.compLayout = compLayout;
    this.dlButton = dlButton;
    this.dlIcon = dlIcon;
    this.dlMsg = dlMsg;
    this.frameLayout = frameLayout;
    this.infoLayout = infoLayout;
    this.initLayout = initLayout;
    this.limitLayout = limitLayout;
    this.listView = listView;
    this.msg = msg;
    this.newSoundsLayout = newSoundsLayout;
    this.progress1 = progress1;
    this.progress2 = progress2;
    this.progress3 = progress3;
    this.progress4 = progress4;
    this.progress5 = progress5;
    this.progress6 = progress6;
    this.progress7 = progress7;
    this.progressBar = progressBar;
    this.root = root;
    this.soundController = soundController;
    this.soundTitle = soundTitle;
    this.soundType = soundType;
    this.treasureBox = treasureBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundGiftInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundGiftInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given, so the parent only shapes the layout
    // params. The explicit addView below does the attaching, which means attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sound_gift_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundGiftInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and each one records its id first. If, say, msg and treasureBox
    // are both absent, the break happens at msg and the exception names msg.
    missingId: {
      id = R.id.btnClose;
      FrameLayout btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSoundLibrary;
      // The lookup's return type is inferred from the variable, so a view of another class under
      // this id throws ClassCastException here instead of reaching the missing-view path.
      AppCompatTextView btnSoundLibrary = ViewBindings.findChildViewById(rootView, id);
      if (btnSoundLibrary == null) {
        break missingId;
      }

      id = R.id.compLayout;
      LinearLayout compLayout = ViewBindings.findChildViewById(rootView, id);
      if (compLayout == null) {
        break missingId;
      }

      id = R.id.dlButton;
      LinearLayout dlButton = ViewBindings.findChildViewById(rootView, id);
      if (dlButton == null) {
        break missingId;
      }

      id = R.id.dlIcon;
      ImageView dlIcon = ViewBindings.findChildViewById(rootView, id);
      if (dlIcon == null) {
        break missingId;
      }

      id = R.id.dlMsg;
      TextView dlMsg = ViewBindings.findChildViewById(rootView, id);
      if (dlMsg == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.initLayout;
      LinearLayout initLayout = ViewBindings.findChildViewById(rootView, id);
      if (initLayout == null) {
        break missingId;
      }

      id = R.id.limitLayout;
      LinearLayout limitLayout = ViewBindings.findChildViewById(rootView, id);
      if (limitLayout == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.newSoundsLayout;
      LinearLayout newSoundsLayout = ViewBindings.findChildViewById(rootView, id);
      if (newSoundsLayout == null) {
        break missingId;
      }

      id = R.id.progress1;
      ImageView progress1 = ViewBindings.findChildViewById(rootView, id);
      if (progress1 == null) {
        break missingId;
      }

      id = R.id.progress2;
      ImageView progress2 = ViewBindings.findChildViewById(rootView, id);
      if (progress2 == null) {
        break missingId;
      }

      id = R.id.progress3;
      ImageView progress3 = ViewBindings.findChildViewById(rootView, id);
      if (progress3 == null) {
        break missingId;
      }

      id = R.id.progress4;
      ImageView progress4 = ViewBindings.findChildViewById(rootView, id);
      if (progress4 == null) {
        break missingId;
      }

      id = R.id.progress5;
      ImageView progress5 = ViewBindings.findChildViewById(rootView, id);
      if (progress5 == null) {
        break missingId;
      }

      id = R.id.progress6;
      ImageView progress6 = ViewBindings.findChildViewById(rootView, id);
      if (progress6 == null) {
        break missingId;
      }

      id = R.id.progress7;
      ImageView progress7 = ViewBindings.findChildViewById(rootView, id);
      if (progress7 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root fills the root field directly, without a lookup. A root that is not a
      // RelativeLayout throws ClassCastException here, after the earlier children have already
      // been found.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.soundController;
      ListenSoundControllerView soundController = ViewBindings.findChildViewById(rootView, id);
      if (soundController == null) {
        break missingId;
      }

      id = R.id.soundTitle;
      TextView soundTitle = ViewBindings.findChildViewById(rootView, id);
      if (soundTitle == null) {
        break missingId;
      }

      id = R.id.soundType;
      TextView soundType = ViewBindings.findChildViewById(rootView, id);
      if (soundType == null) {
        break missingId;
      }

      id = R.id.treasureBox;
      ImageView treasureBox = ViewBindings.findChildViewById(rootView, id);
      if (treasureBox == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, so rootView and root end up as the same
      // instance.
      return new FragmentSoundGiftInfoBinding((RelativeLayout) rootView, btnClose,
          btnSoundLibrary, compLayout, dlButton, dlIcon, dlMsg, frameLayout, infoLayout, initLayout,
          limitLayout, listView, msg, newSoundsLayout, progress1, progress2, progress3, progress4,
          progress5, progress6, progress7, progressBar, root, soundController, soundTitle,
          soundType, treasureBox);
    }
    // id still holds the failed lookup's value, and it is turned into a resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
