/*
 * Binds the barometer calibration layout, whose root is a RelativeLayout, to typed references for
 * a calibrate button, result and reading text views, an editable standard-pressure field and four
 * LinearLayout containers. A caller either inflates through one of the inflate overloads or passes
 * an existing view to bind. Either way, bind looks up each required child once, and the returned
 * object keeps those references for as long as the caller holds it. Instances share no state with
 * each other.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class BarometerCalibrationLayoutBinding implements ViewBinding {
  /**
   * rootView stays private, and callers reach it through getRoot, which returns it already typed
   * as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button barometerCaliBtn;

  @NonNull
  public final TextView barometerCalibrateResult;

  @NonNull
  public final LinearLayout barometerDataLayout;

  @NonNull
  public final LinearLayout barometerStandardPressureLayout;

  @NonNull
  public final LinearLayout tvOffsetLayout;

  @NonNull
  public final TextView tvOffsetShow;

  @NonNull
  public final EditText tvStandardPressure;

  @NonNull
  public final LinearLayout tvValueLayout;

  @NonNull
  public final TextView tvValueShow;

  private BarometerCalibrationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button barometerCaliBtn, @NonNull TextView barometerCalibrateResult,
      @NonNull LinearLayout barometerDataLayout,
      @NonNull LinearLayout barometerStandardPressureLayout,
      @NonNull LinearLayout tvOffsetLayout, @NonNull TextView tvOffsetShow,
      @NonNull EditText tvStandardPressure, @NonNull LinearLayout tvValueLayout,
      @NonNull TextView tvValueShow) {
    this.rootView = rootView;
    this.barometerCaliBtn = barometerCaliBtn;
    this.barometerCalibrateResult = barometerCalibrateResult;
    this.barometerDataLayout = barometerDataLayout;
    this.barometerStandardPressureLayout = barometerStandardPressureLayout;
    this.tvOffsetLayout = tvOffsetLayout;
    this.tvOffsetShow = tvOffsetShow;
    this.tvStandardPressure = tvStandardPressure;
    this.tvValueLayout = tvValueLayout;
    this.tvValueShow = tvValueShow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarometerCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no LayoutParams from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarometerCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only supplies LayoutParams here, and attaching
    // is done by the explicit addView below. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.barometer_calibration_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws if any required child is missing from the inflated layout.
    return bind(root);
  }

  @NonNull
  public static BarometerCalibrationLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so breaking out of this labeled block leaves id
    // naming the first child that was not found. For example, if both tv_offset_show and
    // tv_value_show are absent, the exception names tv_offset_show, because checks run in this
    // order and stop at the first null.
    missingId: {
      id = R.id.barometer_cali_btn;
      Button barometerCaliBtn = ViewBindings.findChildViewById(rootView, id);
      if (barometerCaliBtn == null) {
        break missingId;
      }

      id = R.id.barometer_calibrate_result;
      TextView barometerCalibrateResult = ViewBindings.findChildViewById(rootView, id);
      if (barometerCalibrateResult == null) {
        break missingId;
      }

      id = R.id.barometer_data_layout;
      LinearLayout barometerDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (barometerDataLayout == null) {
        break missingId;
      }

      id = R.id.barometer_standard_pressure_layout;
      LinearLayout barometerStandardPressureLayout = ViewBindings.findChildViewById(rootView, id);
      if (barometerStandardPressureLayout == null) {
        break missingId;
      }

      id = R.id.tv_offset_layout;
      LinearLayout tvOffsetLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetLayout == null) {
        break missingId;
      }

      id = R.id.tv_offset_show;
      TextView tvOffsetShow = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetShow == null) {
        break missingId;
      }

      id = R.id.tv_standard_pressure;
      EditText tvStandardPressure = ViewBindings.findChildViewById(rootView, id);
      if (tvStandardPressure == null) {
        break missingId;
      }

      id = R.id.tv_value_layout;
      LinearLayout tvValueLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvValueLayout == null) {
        break missingId;
      }

      id = R.id.tv_value_show;
      TextView tvValueShow = ViewBindings.findChildViewById(rootView, id);
      if (tvValueShow == null) {
        break missingId;
      }

      // The cast assumes the bound view is a RelativeLayout. Any other root type fails here with a
      // ClassCastException, even after all nine lookups have succeeded.
      return new BarometerCalibrationLayoutBinding((RelativeLayout) rootView, barometerCaliBtn,
          barometerCalibrateResult, barometerDataLayout, barometerStandardPressureLayout,
          tvOffsetLayout, tvOffsetShow, tvStandardPressure, tvValueLayout, tvValueShow);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
