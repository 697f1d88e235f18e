/*
 * Wraps the light_sensor_calibration resource, keeping typed references to its RelativeLayout
 * root, two buttons and four text views. The inflate overloads inflate the layout and pass its
 * root to bind. bind looks the six children up by id in a fixed order and builds the binding only
 * when all six are found; otherwise it throws, naming the first absent one.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class LightSensorCalibrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button caliLeakBtn;

  @NonNull
  public final Button caliOffsetBtn;

  @NonNull
  public final TextView calibrationDataTv;

  @NonNull
  public final TextView lightScreenSn;

  @NonNull
  public final TextView offsetCalibrationTipTv;

  @NonNull
  public final TextView spareLightScreenSn;

  private LightSensorCalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button caliLeakBtn, @NonNull Button caliOffsetBtn,
      @NonNull TextView calibrationDataTv, @NonNull TextView lightScreenSn,
      @NonNull TextView offsetCalibrationTipTv, @NonNull TextView spareLightScreenSn) {
    this.rootView = rootView;
    this.caliLeakBtn = caliLeakBtn;
    this.caliOffsetBtn = caliOffsetBtn;
    this.calibrationDataTv = calibrationDataTv;
    this.lightScreenSn = lightScreenSn;
    this.offsetCalibrationTipTv = offsetCalibrationTipTv;
    this.spareLightScreenSn = spareLightScreenSn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightSensorCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightSensorCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand below means the root is added at most once.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.light_sensor_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightSensorCalibrationBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the error names the one that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent only the first is reported,
      // starting with cali_leak_btn.
      id = R.id.cali_leak_btn;
      Button caliLeakBtn = ViewBindings.findChildViewById(rootView, id);
      if (caliLeakBtn == null) {
        break missingId;
      }

      id = R.id.cali_offset_btn;
      Button caliOffsetBtn = ViewBindings.findChildViewById(rootView, id);
      if (caliOffsetBtn == null) {
        break missingId;
      }

      id = R.id.calibration_data_tv;
      TextView calibrationDataTv = ViewBindings.findChildViewById(rootView, id);
      if (calibrationDataTv == null) {
        break missingId;
      }

      id = R.id.light_screen_sn;
      TextView lightScreenSn = ViewBindings.findChildViewById(rootView, id);
      if (lightScreenSn == null) {
        break missingId;
      }

      id = R.id.offset_calibration_tip_tv;
      TextView offsetCalibrationTipTv = ViewBindings.findChildViewById(rootView, id);
      if (offsetCalibrationTipTv == null) {
        break missingId;
      }

      id = R.id.spare_light_screen_sn;
      TextView spareLightScreenSn = ViewBindings.findChildViewById(rootView, id);
      if (spareLightScreenSn == null) {
        break missingId;
      }

      // Every local here is non-null by the checks above. The cast needs the layout root to be a
      // RelativeLayout, or it throws ClassCastException.
      return new LightSensorCalibrationBinding((RelativeLayout) rootView, caliLeakBtn, caliOffsetBtn,
          calibrationDataTv, lightScreenSn, offsetCalibrationTipTv, spareLightScreenSn);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // package:type/name string rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
