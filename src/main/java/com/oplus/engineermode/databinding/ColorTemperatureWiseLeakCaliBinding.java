/*
 * Binds the color_temperature_wise_leak_cali layout to four text views and one button, all
 * required children of a RelativeLayout root. inflate builds the tree and passes it to bind. bind
 * finds each child by ID, throws on the first one that is absent, and otherwise returns an
 * instance whose five view fields are set once and never null.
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

public final class ColorTemperatureWiseLeakCaliBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView rgbScreenSn;

  @NonNull
  public final TextView spareRgbScreenSn;

  @NonNull
  public final Button wiseRgbCaliLeakBtn;

  @NonNull
  public final TextView wiseRgbLeakCalibrationDataTv;

  @NonNull
  public final TextView wiseRgbLeakCalibrationTipTv;

  /**
   * Private, so instances come only from bind. Four of the parameters are TextViews, so their
   * order must match the call in bind exactly or the fields would point at the wrong views without
   * any compile error.
   */
  private ColorTemperatureWiseLeakCaliBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rgbScreenSn, @NonNull TextView spareRgbScreenSn,
      @NonNull Button wiseRgbCaliLeakBtn, @NonNull TextView wiseRgbLeakCalibrationDataTv,
      @NonNull TextView wiseRgbLeakCalibrationTipTv) {
    this.rootView = rootView;
    this.rgbScreenSn = rgbScreenSn;
    this.spareRgbScreenSn = spareRgbScreenSn;
    this.wiseRgbCaliLeakBtn = wiseRgbCaliLeakBtn;
    this.wiseRgbLeakCalibrationDataTv = wiseRgbLeakCalibrationDataTv;
    this.wiseRgbLeakCalibrationTipTv = wiseRgbLeakCalibrationTipTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorTemperatureWiseLeakCaliBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorTemperatureWiseLeakCaliBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so the inflater returns the layout root and not the
    // parent; any attaching is done separately below.
    final View root = inflater.inflate(R.layout.color_temperature_wise_leak_cali, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ColorTemperatureWiseLeakCaliBinding.bind(root);
  }

  @NonNull
  public static ColorTemperatureWiseLeakCaliBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    // With rgb_screen_sn present but spare_rgb_screen_sn absent, the block breaks with id equal to
    // R.id.spare_rgb_screen_sn, and the three lookups after it never run.
    missingId: {
      id = R.id.rgb_screen_sn;
      TextView rgbScreenSn = ViewBindings.findChildViewById(rootView, id);
      if (rgbScreenSn == null) {
        break missingId;
      }

      id = R.id.spare_rgb_screen_sn;
      TextView spareRgbScreenSn = ViewBindings.findChildViewById(rootView, id);
      if (spareRgbScreenSn == null) {
        break missingId;
      }

      id = R.id.wise_rgb_cali_leak_btn;
      Button wiseRgbCaliLeakBtn = ViewBindings.findChildViewById(rootView, id);
      if (wiseRgbCaliLeakBtn == null) {
        break missingId;
      }

      id = R.id.wise_rgb_leak_calibration_data_tv;
      TextView wiseRgbLeakCalibrationDataTv = ViewBindings.findChildViewById(rootView, id);
      if (wiseRgbLeakCalibrationDataTv == null) {
        break missingId;
      }

      id = R.id.wise_rgb_leak_calibration_tip_tv;
      TextView wiseRgbLeakCalibrationTipTv = ViewBindings.findChildViewById(rootView, id);
      if (wiseRgbLeakCalibrationTipTv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, so a layout with another root
      // type fails here with ClassCastException.
      return new ColorTemperatureWiseLeakCaliBinding((RelativeLayout) rootView, rgbScreenSn,
          spareRgbScreenSn, wiseRgbCaliLeakBtn, wiseRgbLeakCalibrationDataTv,
          wiseRgbLeakCalibrationTipTv);
    }
    // The thrown NullPointerException carries the resource name of the first absent view, for
    // example "com.oplus.engineermode:id/wise_rgb_cali_leak_btn" when the button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
