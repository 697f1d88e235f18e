/*
 * Binds the color_temperature_cali layout to fourteen typed fields under a RelativeLayout root:
 * four buttons, seven text views, two linear layouts and one table row. Callers either call
 * inflate, which creates the tree and hands it to bind, or call bind on a tree they already hold.
 * bind looks up the children in a fixed order and stops at the first one that is absent, so an
 * instance exists only when all fourteen were found. The fields are final and set once, so a
 * binding stays tied to the single view tree it was built from.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ColorTemperatureCaliBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button asBackRgbCali;

  @NonNull
  public final Button asFrontRgbCali;

  @NonNull
  public final LinearLayout barometerStandardPressureLayout;

  @NonNull
  public final Button colorSensor3000k;

  @NonNull
  public final Button colorSensor6000k;

  @NonNull
  public final TextView colorSensorTip;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final TextView rgbAftersaleLeakBTv;

  @NonNull
  public final TextView rgbAftersaleLeakCTv;

  @NonNull
  public final TextView rgbAftersaleLeakFTv;

  @NonNull
  public final TextView rgbAftersaleLeakGTv;

  @NonNull
  public final TextView rgbAftersaleLeakRTv;

  @NonNull
  public final LinearLayout rgbChannelAverageValueLayout;

  @NonNull
  public final TableRow valueF;

  private ColorTemperatureCaliBinding(@NonNull RelativeLayout rootView, @NonNull Button asBackRgbCali,
      @NonNull Button asFrontRgbCali, @NonNull LinearLayout barometerStandardPressureLayout,
      @NonNull Button colorSensor3000k, @NonNull Button colorSensor6000k,
      @NonNull TextView colorSensorTip, @NonNull TextView resultTv,
      @NonNull TextView rgbAftersaleLeakBTv, @NonNull TextView rgbAftersaleLeakCTv,
      @NonNull TextView rgbAftersaleLeakFTv, @NonNull TextView rgbAftersaleLeakGTv,
      @NonNull TextView rgbAftersaleLeakRTv, @NonNull LinearLayout rgbChannelAverageValueLayout,
      @NonNull TableRow valueF) {
    this.rootView = rootView;
    this.asBackRgbCali = asBackRgbCali;
    this.asFrontRgbCali = asFrontRgbCali;
    this.barometerStandardPressureLayout = barometerStandardPressureLayout;
    this.colorSensor3000k = colorSensor3000k;
    this.colorSensor6000k = colorSensor6000k;
    this.colorSensorTip = colorSensorTip;
    this.resultTv = resultTv;
    this.rgbAftersaleLeakBTv = rgbAftersaleLeakBTv;
    this.rgbAftersaleLeakCTv = rgbAftersaleLeakCTv;
    this.rgbAftersaleLeakFTv = rgbAftersaleLeakFTv;
    this.rgbAftersaleLeakGTv = rgbAftersaleLeakGTv;
    this.rgbAftersaleLeakRTv = rgbAftersaleLeakRTv;
    this.rgbChannelAverageValueLayout = rgbChannelAverageValueLayout;
    this.valueF = valueF;
  }

  /**
   * Returns the root that bind cast to RelativeLayout and stored; the caller places this view on
   * screen when it did not attach it during inflate.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorTemperatureCaliBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root gets no layout parameters from a parent and is not
    // attached, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorTemperatureCaliBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards keeps the returned view as the layout
    // root. Attaching inside inflate would return the parent instead, and bind would then search
    // and cast the wrong view.
    final View root = inflater.inflate(R.layout.color_temperature_cali, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ColorTemperatureCaliBinding.bind(root);
  }

  @NonNull
  public static ColorTemperatureCaliBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    // Lookups run in field order. If both color_sensor_3000k and value_f are absent, the block
    // breaks at color_sensor_3000k, skips the remaining lookups, and only that ID appears in the
    // message.
    missingId: {
      id = R.id.as_back_rgb_cali;
      Button asBackRgbCali = ViewBindings.findChildViewById(rootView, id);
      if (asBackRgbCali == null) {
        break missingId;
      }

      id = R.id.as_front_rgb_cali;
      Button asFrontRgbCali = ViewBindings.findChildViewById(rootView, id);
      if (asFrontRgbCali == null) {
        break missingId;
      }

      id = R.id.barometer_standard_pressure_layout;
      LinearLayout barometerStandardPressureLayout = ViewBindings.findChildViewById(rootView, id);
      if (barometerStandardPressureLayout == null) {
        break missingId;
      }

      id = R.id.color_sensor_3000k;
      Button colorSensor3000k = ViewBindings.findChildViewById(rootView, id);
      if (colorSensor3000k == null) {
        break missingId;
      }

      id = R.id.color_sensor_6000k;
      Button colorSensor6000k = ViewBindings.findChildViewById(rootView, id);
      if (colorSensor6000k == null) {
        break missingId;
      }

      id = R.id.color_sensor_tip;
      TextView colorSensorTip = ViewBindings.findChildViewById(rootView, id);
      if (colorSensorTip == null) {
        break missingId;
      }

      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.rgb_aftersale_leak_B_tv;
      TextView rgbAftersaleLeakBTv = ViewBindings.findChildViewById(rootView, id);
      if (rgbAftersaleLeakBTv == null) {
        break missingId;
      }

      id = R.id.rgb_aftersale_leak_C_tv;
      TextView rgbAftersaleLeakCTv = ViewBindings.findChildViewById(rootView, id);
      if (rgbAftersaleLeakCTv == null) {
        break missingId;
      }

      id = R.id.rgb_aftersale_leak_F_tv;
      TextView rgbAftersaleLeakFTv = ViewBindings.findChildViewById(rootView, id);
      if (rgbAftersaleLeakFTv == null) {
        break missingId;
      }

      id = R.id.rgb_aftersale_leak_G_tv;
      TextView rgbAftersaleLeakGTv = ViewBindings.findChildViewById(rootView, id);
      if (rgbAftersaleLeakGTv == null) {
        break missingId;
      }

      id = R.id.rgb_aftersale_leak_R_tv;
      TextView rgbAftersaleLeakRTv = ViewBindings.findChildViewById(rootView, id);
      if (rgbAftersaleLeakRTv == null) {
        break missingId;
      }

      id = R.id.rgb_channel_average_value_layout;
      LinearLayout rgbChannelAverageValueLayout = ViewBindings.findChildViewById(rootView, id);
      if (rgbChannelAverageValueLayout == null) {
        break missingId;
      }

      id = R.id.value_f;
      TableRow valueF = ViewBindings.findChildViewById(rootView, id);
      if (valueF == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout. A different root type throws
      // ClassCastException here, after all fourteen children have already been found.
      return new ColorTemperatureCaliBinding((RelativeLayout) rootView, asBackRgbCali,
          asFrontRgbCali, barometerStandardPressureLayout, colorSensor3000k, colorSensor6000k,
          colorSensorTip, resultTv, rgbAftersaleLeakBTv, rgbAftersaleLeakCTv, rgbAftersaleLeakFTv,
          rgbAftersaleLeakGTv, rgbAftersaleLeakRTv, rgbChannelAverageValueLayout, valueF);
    }
    // This line is reached only through a break, while id still holds the ID of the failed lookup.
    // getResourceName turns that ID into the package:type/entry form, for example
    // "com.oplus.engineermode:id/value_f".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
