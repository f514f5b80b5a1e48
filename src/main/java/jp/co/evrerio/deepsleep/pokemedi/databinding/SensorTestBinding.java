/*
 * Binds the sensor_test screen. inflate builds a RelativeLayout tree, and bind looks up eight
 * children: three image views, a back image button, a chart FrameLayout, a sensitivity Spinner and
 * two text views. The views are handed to the private constructor, which sets every final field
 * exactly once. bind fails fast on the first missing ID, in the order the lookups are written, and
 * a root that is not a RelativeLayout throws ClassCastException after all eight lookups succeed.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class SensorTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ImageView01;

  @NonNull
  public final ImageView ImageView02;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageView imageView14;

  /**
   * Empty container as far as this class goes; nothing here adds children to it.
   */
  @NonNull
  public final FrameLayout testFullTrackingGraphChartLayout;

  @NonNull
  public final Spinner testTrackingSensitivitySpinner1;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView13;

  private SensorTestBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ImageView01,
      @NonNull ImageView ImageView02, @NonNull ImageButton btnBack,
      @NonNull ImageView imageView14, @NonNull FrameLayout testFullTrackingGraphChartLayout,
      @NonNull Spinner testTrackingSensitivitySpinner1, @NonNull TextView textView1,
      @NonNull TextView textView13) {
    this.rootView = rootView;
    this.ImageView01 = ImageView01;
    this.ImageView02 = ImageView02;
    this.btnBack = btnBack;
    this.imageView14 = imageView14;
    this.testFullTrackingGraphChartLayout = testFullTrackingGraphChartLayout;
    this.testTrackingSensitivitySpinner1 = testTrackingSensitivitySpinner1;
    this.textView1 = textView1;
    this.textView13 = textView13;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false so the inflater never attaches; attachment happens only
    // through the addView call below.
    View root = inflater.inflate(R.layout.sensor_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorTestBinding bind(@NonNull View rootView) {
    int id;
    // Each of the eight steps assigns id before searching, so breaking out leaves id on the
    // failing view. Later views are never looked up once one is missing.
    missingId: {
      id = R.id.ImageView01;
      ImageView ImageView01 = ViewBindings.findChildViewById(rootView, id);
      if (ImageView01 == null) {
        break missingId;
      }

      id = R.id.ImageView02;
      ImageView ImageView02 = ViewBindings.findChildViewById(rootView, id);
      if (ImageView02 == null) {
        break missingId;
      }

      // Resource names are snake_case, such as btn_back, while fields are camelCase, such as
      // btnBack; error messages show the resource form.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.imageView14;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.test_full_tracking_graph_chart_layout;
      FrameLayout testFullTrackingGraphChartLayout = ViewBindings.findChildViewById(rootView, id);
      if (testFullTrackingGraphChartLayout == null) {
        break missingId;
      }

      id = R.id.test_tracking_sensitivity_spinner1;
      Spinner testTrackingSensitivitySpinner1 = ViewBindings.findChildViewById(rootView, id);
      if (testTrackingSensitivitySpinner1 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      // The root cast happens only after all eight lookups succeed, so a wrong root type with
      // missing children still reports the missing ID first.
      return new SensorTestBinding((RelativeLayout) rootView, ImageView01, ImageView02, btnBack,
          imageView14, testFullTrackingGraphChartLayout, testTrackingSensitivitySpinner1, textView1,
          textView13);
    }
    // If imageView14 is absent, id still holds R.id.imageView14, because the four steps after it
    // never ran, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
