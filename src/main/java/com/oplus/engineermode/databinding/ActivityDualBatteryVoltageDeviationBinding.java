/*
 * Gives typed handles to the views of the activity_dual_battery_voltage_deviation layout: a
 * RelativeLayout root containing text views for battery capacity, status, voltages, charger type,
 * voltage deviation and its standard, and the test result, plus LinearLayout containers. inflate
 * creates the tree from the resource and passes the root to bind. bind alone decides whether the
 * tree is usable, resolving thirteen children in a fixed order and stopping with a
 * NullPointerException at the first one missing. A returned binding therefore always has every
 * field set.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivityDualBatteryVoltageDeviationBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot, which returns the same RelativeLayout
   * instance that bind cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout batteryCapacityLo;

  @NonNull
  public final TextView batteryCapacityTv;

  @NonNull
  public final LinearLayout batteryStatusLo;

  @NonNull
  public final TextView batteryStatusTv;

  @NonNull
  public final LinearLayout batteryVoltagesLo;

  @NonNull
  public final TextView batteryVoltagesTv;

  @NonNull
  public final LinearLayout chargerTypeLo;

  @NonNull
  public final TextView chargerTypeTv;

  @NonNull
  public final TextView testResultTv;

  @NonNull
  public final TextView vbatDeviationStandardTv;

  @NonNull
  public final TextView vbatDeviationTv;

  /**
   * voltageStandardLo and voltageValueLo have no text view with the same stem. They are still
   * required, and they are checked last.
   */
  @NonNull
  public final LinearLayout voltageStandardLo;

  @NonNull
  public final LinearLayout voltageValueLo;

  /**
   * Private: instances are built only by bind, after every lookup has returned non-null, so the
   * constructor does no checking of its own.
   */
  private ActivityDualBatteryVoltageDeviationBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout batteryCapacityLo, @NonNull TextView batteryCapacityTv,
      @NonNull LinearLayout batteryStatusLo, @NonNull TextView batteryStatusTv,
      @NonNull LinearLayout batteryVoltagesLo, @NonNull TextView batteryVoltagesTv,
      @NonNull LinearLayout chargerTypeLo, @NonNull TextView chargerTypeTv,
      @NonNull TextView testResultTv, @NonNull TextView vbatDeviationStandardTv,
      @NonNull TextView vbatDeviationTv, @NonNull LinearLayout voltageStandardLo,
      @NonNull LinearLayout voltageValueLo) {
    this.rootView = rootView;
    this.batteryCapacityLo = batteryCapacityLo;
    this.batteryCapacityTv = batteryCapacityTv;
    this.batteryStatusLo = batteryStatusLo;
    this.batteryStatusTv = batteryStatusTv;
    this.batteryVoltagesLo = batteryVoltagesLo;
    this.batteryVoltagesTv = batteryVoltagesTv;
    this.chargerTypeLo = chargerTypeLo;
    this.chargerTypeTv = chargerTypeTv;
    this.testResultTv = testResultTv;
    this.vbatDeviationStandardTv = vbatDeviationStandardTv;
    this.vbatDeviationTv = vbatDeviationTv;
    this.voltageStandardLo = voltageStandardLo;
    this.voltageValueLo = voltageValueLo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDualBatteryVoltageDeviationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDualBatteryVoltageDeviationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, because inflate would otherwise
    // return the parent; the parent is still used for the root's layout parameters. With
    // attachToParent true and a null parent, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_dual_battery_voltage_deviation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDualBatteryVoltageDeviationBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before searching so that, on a break, id names exactly the view that
    // was not found. Example: with all battery and charger views present but test_result_tv
    // missing, eight lookups pass, the ninth breaks, and the message ends in id/test_result_tv.
    missingId: {
      id = R.id.battery_capacity_lo;
      // The generic lookup takes LinearLayout from the assignment, so a view with this ID of
      // another class gives a ClassCastException here rather than a null.
      LinearLayout batteryCapacityLo = ViewBindings.findChildViewById(rootView, id);
      if (batteryCapacityLo == null) {
        break missingId;
      }

      id = R.id.battery_capacity_tv;
      TextView batteryCapacityTv = ViewBindings.findChildViewById(rootView, id);
      if (batteryCapacityTv == null) {
        break missingId;
      }

      id = R.id.battery_status_lo;
      LinearLayout batteryStatusLo = ViewBindings.findChildViewById(rootView, id);
      if (batteryStatusLo == null) {
        break missingId;
      }

      id = R.id.battery_status_tv;
      TextView batteryStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (batteryStatusTv == null) {
        break missingId;
      }

      id = R.id.battery_voltages_lo;
      LinearLayout batteryVoltagesLo = ViewBindings.findChildViewById(rootView, id);
      if (batteryVoltagesLo == null) {
        break missingId;
      }

      id = R.id.battery_voltages_tv;
      TextView batteryVoltagesTv = ViewBindings.findChildViewById(rootView, id);
      if (batteryVoltagesTv == null) {
        break missingId;
      }

      id = R.id.charger_type_lo;
      LinearLayout chargerTypeLo = ViewBindings.findChildViewById(rootView, id);
      if (chargerTypeLo == null) {
        break missingId;
      }

      id = R.id.charger_type_tv;
      TextView chargerTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (chargerTypeTv == null) {
        break missingId;
      }

      id = R.id.test_result_tv;
      TextView testResultTv = ViewBindings.findChildViewById(rootView, id);
      if (testResultTv == null) {
        break missingId;
      }

      id = R.id.vbat_deviation_standard_tv;
      TextView vbatDeviationStandardTv = ViewBindings.findChildViewById(rootView, id);
      if (vbatDeviationStandardTv == null) {
        break missingId;
      }

      id = R.id.vbat_deviation_tv;
      TextView vbatDeviationTv = ViewBindings.findChildViewById(rootView, id);
      if (vbatDeviationTv == null) {
        break missingId;
      }

      id = R.id.voltage_standard_lo;
      LinearLayout voltageStandardLo = ViewBindings.findChildViewById(rootView, id);
      if (voltageStandardLo == null) {
        break missingId;
      }

      id = R.id.voltage_value_lo;
      LinearLayout voltageValueLo = ViewBindings.findChildViewById(rootView, id);
      if (voltageValueLo == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed. The root cast here is the last check, so a
      // wrong root type is reported only for otherwise complete layouts.
      return new ActivityDualBatteryVoltageDeviationBinding((RelativeLayout) rootView,
          batteryCapacityLo, batteryCapacityTv, batteryStatusLo, batteryStatusTv, batteryVoltagesLo,
          batteryVoltagesTv, chargerTypeLo, chargerTypeTv, testResultTv, vbatDeviationStandardTv,
          vbatDeviationTv, voltageStandardLo, voltageValueLo);
    }
    // Converts the failed ID into its package:type/entry name for the message, so the exception is
    // readable without looking up the integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
