/*
 * Holds typed references to the views of the fragment_sound_library_top layout, including the
 * ViewPager2 pager and the tvConnectError text. Callers get an instance from either inflate
 * method, which both finish in bind, or from bind on an existing view of this layout. bind checks
 * each required child in a fixed order and throws NullPointerException naming the first missing
 * ID, so a returned binding has all of its fields set.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * Only bind creates instances, since the constructor is private.
 */
public final class FragmentSoundLibraryTopBinding implements ViewBinding {
  /**
   * Same object as rootFragment; bind passes the root view for both constructor parameters.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView alarmText;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final LinearLayout layoutSwitch;

  @NonNull
  public final AppCompatTextView lullSoundText;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressLayout;

  /**
   * Filled by casting the root view rather than by an ID lookup, so bind needs no null check for
   * it.
   */
  @NonNull
  public final LinearLayout rootFragment;

  @NonNull
  public final TextView tvConnectError;

  private FragmentSoundLibraryTopBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView alarmText, @NonNull ImageButton btnBack, @NonNull View divider,
      @NonNull RelativeLayout header, @NonNull AppCompatTextView headerText,
      @NonNull LinearLayout layoutSwitch, @NonNull AppCompatTextView lullSoundText,
      @NonNull ViewPager2 pager, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout progressLayout, @NonNull LinearLayout rootFragment,
      @NonNull TextView tvConnectError) {
    this.rootView = rootView;
    this.alarmText = alarmText;
    this.btnBack = btnBack;
    this.divider = divider;
    this.header = header;
    this.headerText = headerText;
    this.layoutSwitch = layoutSwitch;
    this.lullSoundText = lullSoundText;
    this.pager = pager;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.rootFragment = rootFragment;
    this.tvConnectError = tvConnectError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundLibraryTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach; the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundLibraryTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root; attaching, when asked for,
    // is done by addView below.
    View root = inflater.inflate(R.layout.fragment_sound_library_top, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundLibraryTopBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id is overwritten before every lookup, so after a break it holds the ID that failed; if
    // alarmText and pager are both absent, only R.id.alarmText is reported because alarmText is
    // checked first.
    missingId: {
      id = R.id.alarmText;
      AppCompatTextView alarmText = ViewBindings.findChildViewById(rootView, id);
      if (alarmText == null) {
        break missingId;
      }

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

      id = R.id.layoutSwitch;
      LinearLayout layoutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitch == null) {
        break missingId;
      }

      id = R.id.lullSoundText;
      AppCompatTextView lullSoundText = ViewBindings.findChildViewById(rootView, id);
      if (lullSoundText == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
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

      // A root of any other type throws ClassCastException here, before the tvConnectError lookup
      // runs.
      LinearLayout rootFragment = (LinearLayout) rootView;

      id = R.id.tvConnectError;
      TextView tvConnectError = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectError == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned a view.
      return new FragmentSoundLibraryTopBinding((LinearLayout) rootView, alarmText, btnBack, divider,
          header, headerText, layoutSwitch, lullSoundText, pager, progressBar, progressLayout,
          rootFragment, tvConnectError);
    }
    // The resource name gives a readable ID in the message instead of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
