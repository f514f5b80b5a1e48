/*
 * Holds typed references to the views of the fragment_sound_library_preset layout, so callers
 * reach them without their own ID lookups. Both inflate methods end in bind, and bind can also be
 * called directly on a view that already holds this layout. bind searches for each required child
 * by ID in a fixed order and hands them all to the private constructor, or throws
 * NullPointerException naming the first one it could not find. The root LinearLayout is exposed
 * twice, through getRoot and through rootFragment, and no other state is kept.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.soundlibrary.ListenSoundControllerView;

/**
 * The constructor is private, so bind is the only way to get an instance, and every field is final
 * and set once.
 */
public final class FragmentSoundLibraryPresetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final RadioButton radio0;

  @NonNull
  public final RadioButton radio1;

  @NonNull
  public final RadioButton radio2;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * Not found by ID: bind casts the root view itself into this field, so it is the same object
   * getRoot() returns.
   */
  @NonNull
  public final LinearLayout rootFragment;

  @NonNull
  public final ListenSoundControllerView soundController;

  private FragmentSoundLibraryPresetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull View divider, @NonNull RelativeLayout header,
      @NonNull AppCompatTextView headerText, @NonNull ListView listView,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout progressLayout,
      @NonNull RadioButton radio0, @NonNull RadioButton radio1, @NonNull RadioButton radio2,
      @NonNull RadioGroup radioGroup, @NonNull LinearLayout rootFragment,
      @NonNull ListenSoundControllerView soundController) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.divider = divider;
    this.header = header;
    this.headerText = headerText;
    this.listView = listView;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.radio0 = radio0;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radioGroup = radioGroup;
    this.rootFragment = rootFragment;
    this.soundController = soundController;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundLibraryPresetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so layout parameters declared on the layout's root are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundLibraryPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root instead of parent;
    // parent is still passed so the root gets layout parameters suited to it.
    View root = inflater.inflate(R.layout.fragment_sound_library_preset, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if it throws, the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSoundLibraryPresetBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each step stores its ID in id before the search, so a break leaves id naming exactly the
    // absent view; for example, if btnBack is found but divider is not, the second break fires and
    // id holds R.id.divider.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerText;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.radio0;
      RadioButton radio0 = ViewBindings.findChildViewById(rootView, id);
      if (radio0 == null) {
        break missingId;
      }

      id = R.id.radio1;
      RadioButton radio1 = ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      id = R.id.radio2;
      RadioButton radio2 = ViewBindings.findChildViewById(rootView, id);
      if (radio2 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // The root is cast, not searched for, because findChildViewById looks only below rootView; a
      // root that is not a LinearLayout fails here with ClassCastException before soundController
      // is checked.
      LinearLayout rootFragment = (LinearLayout) rootView;

      // When several views are missing, only the first one in this lookup order is reported.
      id = R.id.soundController;
      ListenSoundControllerView soundController = ViewBindings.findChildViewById(rootView, id);
      if (soundController == null) {
        break missingId;
      }

      return new FragmentSoundLibraryPresetBinding((LinearLayout) rootView, btnBack, divider,
          header, headerText, listView, progressBar, progressLayout, radio0, radio1, radio2,
          radioGroup, rootFragment, soundController);
    }
    // Turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
