/*
 * Binds the calibration layout, whose root is a ScrollView, and exposes its bias rate text, reset
 * and start buttons and three other text views as typed fields. Both inflate overloads inflate
 * R.layout.calibration and pass the root to bind. bind looks up each child by id in a fixed order
 * and throws on the first one that is absent. The root is reachable two ways, through getRoot and
 * through alarmSettingRootScrollView, and both hold the same ScrollView.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class CalibrationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Same object as rootView; bind fills it by casting the root instead of searching among its
   * children.
   */
  @NonNull
  public final ScrollView alarmSettingRootScrollView;

  @NonNull
  public final TextView biasRate;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView title;

  private CalibrationBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView alarmSettingRootScrollView, @NonNull TextView biasRate,
      @NonNull Button resetButton, @NonNull Button startButton, @NonNull TextView textView,
      @NonNull TextView textView12, @NonNull TextView title) {
    this.rootView = rootView;
    this.alarmSettingRootScrollView = alarmSettingRootScrollView;
    this.biasRate = biasRate;
    this.resetButton = resetButton;
    this.startButton = startButton;
    this.textView = textView;
    this.textView12 = textView12;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here, and adding to it is done explicitly
    // afterwards, so a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalibrationBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      // ViewBindings.findChildViewById only searches the root's children, so the root is taken by
      // cast instead. That cast runs before any lookup, so a root that is not a ScrollView fails
      // with ClassCastException even when child views are also missing.
      ScrollView alarmSettingRootScrollView = (ScrollView) rootView;

      id = R.id.biasRate;
      TextView biasRate = ViewBindings.findChildViewById(rootView, id);
      if (biasRate == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      // title is the last lookup; reaching the constructor means all six child views were found,
      // so no field is ever null.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CalibrationBinding((ScrollView) rootView, alarmSettingRootScrollView, biasRate,
          resetButton, startButton, textView, textView12, title);
    }
    // The resource name of the id that stopped the search, of the form package:type/entry, becomes
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
