/*
 * Holds typed references to the views of the battery_infoshow layout, so callers reach each text
 * field and container row without their own findViewById calls. Callers get an instance from one
 * of the two inflate methods, which build the tree from R.layout.battery_infoshow and pass its
 * root to bind, or from bind directly for a tree that already exists. bind looks up each child by
 * its R.id in a fixed order. It then either passes all of them to the private constructor or
 * throws at the first one that is absent, so a built instance never has a null field. No other
 * state is kept: the fields are final and point at the live views of the tree, so changes made
 * through them act on the displayed views.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class BatteryInfoshowBinding implements ViewBinding {
  /**
   * The view that bind received, cast to LinearLayout; it is private, read only through getRoot,
   * and is the same object the child lookups searched under.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field from here down is final and is filled from a bind lookup whose resource ID
   * is this name in snake_case, for example batteryCapShow from R.id.battery_cap_show. The
   * TextView or LinearLayout type of each field must match the class of the view with that ID,
   * since a view of another class fails with ClassCastException when the lookup result is assigned
   * in bind.
   */
  @NonNull
  public final TextView batteryCapShow;

  @NonNull
  public final TextView batteryMagic1Content;

  @NonNull
  public final LinearLayout batteryMagic1Layout;

  @NonNull
  public final TextView batteryMagic2Content;

  @NonNull
  public final LinearLayout batteryMagic2Layout;

  @NonNull
  public final LinearLayout batteryMosLayout;

  @NonNull
  public final TextView batteryMosShow;

  @NonNull
  public final LinearLayout batteryTypeLayout;

  @NonNull
  public final TextView batteryTypeShow;

  @NonNull
  public final TextView batteryVolShow;

  @NonNull
  public final TextView chargePass;

  @NonNull
  public final LinearLayout chargeStatusLayout;

  @NonNull
  public final TextView chargerElec;

  @NonNull
  public final TextView chargerElecShow;

  @NonNull
  public final LinearLayout chargerInputCurrentLo;

  @NonNull
  public final TextView chargerOutputCurrentShow;

  @NonNull
  public final TextView chargerRxCurrentId;

  @NonNull
  public final LinearLayout chargerRxCurrentLayout;

  @NonNull
  public final TextView chargerStatusShow;

  @NonNull
  public final LinearLayout chargerTypeLayout;

  @NonNull
  public final TextView chargerTypeShow;

  @NonNull
  public final TextView chargerVolShow;

  @NonNull
  public final TextView chargerVoltage;

  @NonNull
  public final LinearLayout chargingMode;

  @NonNull
  public final TextView chargingModeId;

  @NonNull
  public final TextView deviatedContent;

  @NonNull
  public final LinearLayout deviatedLayout;

  @NonNull
  public final LinearLayout dualCpCurrentDeltaLayout;

  @NonNull
  public final TextView dualCpCurrentDeltaShow;

  @NonNull
  public final LinearLayout dualCpCurrentLayout;

  @NonNull
  public final TextView dualCpCurrentShow;

  @NonNull
  public final LinearLayout fastchargerLayout;

  @NonNull
  public final TextView fastchargerTypeShow;

  @NonNull
  public final LinearLayout power;

  @NonNull
  public final TextView reverseChargeId;

  @NonNull
  public final LinearLayout reverseChargeLayout;

  @NonNull
  public final TextView reverseChargePower;

  @NonNull
  public final LinearLayout rxFirmwareLayout;

  @NonNull
  public final TextView rxFirmwareVersionShow;

  @NonNull
  public final TextView rxTxKText;

  @NonNull
  public final LinearLayout subCurrentLayout;

  @NonNull
  public final TextView subCurrentShow;

  @NonNull
  public final LinearLayout threeCpCurrentDeltaLayout;

  @NonNull
  public final TextView threeCpCurrentDeltaShow;

  @NonNull
  public final LinearLayout threeCpCurrentLayout;

  @NonNull
  public final TextView threeCpCurrentShow;

  @NonNull
  public final LinearLayout txFirmwareLayout;

  @NonNull
  public final TextView txFirmwareVersionShow;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed
   * its null check there. Arguments come in the same order as the field declarations, which is
   * alphabetical by ID; swapping two of the same type would still compile but would bind the wrong
   * views.
   */
  private BatteryInfoshowBinding(@NonNull LinearLayout rootView, @NonNull TextView batteryCapShow,
      @NonNull TextView batteryMagic1Content, @NonNull LinearLayout batteryMagic1Layout,
      @NonNull TextView batteryMagic2Content, @NonNull LinearLayout batteryMagic2Layout,
      @NonNull LinearLayout batteryMosLayout, @NonNull TextView batteryMosShow,
      @NonNull LinearLayout batteryTypeLayout, @NonNull TextView batteryTypeShow,
      @NonNull TextView batteryVolShow, @NonNull TextView chargePass,
      @NonNull LinearLayout chargeStatusLayout, @NonNull TextView chargerElec,
      @NonNull TextView chargerElecShow, @NonNull LinearLayout chargerInputCurrentLo,
      @NonNull TextView chargerOutputCurrentShow, @NonNull TextView chargerRxCurrentId,
      @NonNull LinearLayout chargerRxCurrentLayout, @NonNull TextView chargerStatusShow,
      @NonNull LinearLayout chargerTypeLayout, @NonNull TextView chargerTypeShow,
      @NonNull TextView chargerVolShow, @NonNull TextView chargerVoltage,
      @NonNull LinearLayout chargingMode, @NonNull TextView chargingModeId,
      @NonNull TextView deviatedContent, @NonNull LinearLayout deviatedLayout,
      @NonNull LinearLayout dualCpCurrentDeltaLayout, @NonNull TextView dualCpCurrentDeltaShow,
      @NonNull LinearLayout dualCpCurrentLayout, @NonNull TextView dualCpCurrentShow,
      @NonNull LinearLayout fastchargerLayout, @NonNull TextView fastchargerTypeShow,
      @NonNull LinearLayout power, @NonNull TextView reverseChargeId,
      @NonNull LinearLayout reverseChargeLayout, @NonNull TextView reverseChargePower,
      @NonNull LinearLayout rxFirmwareLayout, @NonNull TextView rxFirmwareVersionShow,
      @NonNull TextView rxTxKText, @NonNull LinearLayout subCurrentLayout,
      @NonNull TextView subCurrentShow, @NonNull LinearLayout threeCpCurrentDeltaLayout,
      @NonNull TextView threeCpCurrentDeltaShow, @NonNull LinearLayout threeCpCurrentLayout,
      @NonNull TextView threeCpCurrentShow, @NonNull LinearLayout txFirmwareLayout,
      @NonNull TextView txFirmwareVersionShow) {
    // Plain reference stores with no checks; the NonNull annotations are not enforced at run time,
    // so the null guarantee rests entirely on bind.
    this.rootView = rootView;
    this.batteryCapShow = batteryCapShow;
    this.batteryMagic1Content = batteryMagic1Content;
    this.batteryMagic1Layout = batteryMagic1Layout;
    this.batteryMagic2Content = batteryMagic2Content;
    this.batteryMagic2Layout = batteryMagic2Layout;
    this.batteryMosLayout = batteryMosLayout;
    this.batteryMosShow = batteryMosShow;
    this.batteryTypeLayout = batteryTypeLayout;
    this.batteryTypeShow = batteryTypeShow;
    this.batteryVolShow = batteryVolShow;
    this.chargePass = chargePass;
    this.chargeStatusLayout = chargeStatusLayout;
    this.chargerElec = chargerElec;
    this.chargerElecShow = chargerElecShow;
    this.chargerInputCurrentLo = chargerInputCurrentLo;
    this.chargerOutputCurrentShow = chargerOutputCurrentShow;
    this.chargerRxCurrentId = chargerRxCurrentId;
    this.chargerRxCurrentLayout = chargerRxCurrentLayout;
    this.chargerStatusShow = chargerStatusShow;
    this.chargerTypeLayout = chargerTypeLayout;
    this.chargerTypeShow = chargerTypeShow;
    this.chargerVolShow = chargerVolShow;
    this.chargerVoltage = chargerVoltage;
    this.chargingMode = chargingMode;
    this.chargingModeId = chargingModeId;
    this.deviatedContent = deviatedContent;
    this.deviatedLayout = deviatedLayout;
    this.dualCpCurrentDeltaLayout = dualCpCurrentDeltaLayout;
    this.dualCpCurrentDeltaShow = dualCpCurrentDeltaShow;
    this.dualCpCurrentLayout = dualCpCurrentLayout;
    this.dualCpCurrentShow = dualCpCurrentShow;
    this.fastchargerLayout = fastchargerLayout;
    this.fastchargerTypeShow = fastchargerTypeShow;
    this.power = power;
    this.reverseChargeId = reverseChargeId;
    this.reverseChargeLayout = reverseChargeLayout;
    this.reverseChargePower = reverseChargePower;
    this.rxFirmwareLayout = rxFirmwareLayout;
    this.rxFirmwareVersionShow = rxFirmwareVersionShow;
    this.rxTxKText = rxTxKText;
    this.subCurrentLayout = subCurrentLayout;
    this.subCurrentShow = subCurrentShow;
    this.threeCpCurrentDeltaLayout = threeCpCurrentDeltaLayout;
    this.threeCpCurrentDeltaShow = threeCpCurrentDeltaShow;
    this.threeCpCurrentLayout = threeCpCurrentLayout;
    this.threeCpCurrentShow = threeCpCurrentShow;
    this.txFirmwareLayout = txFirmwareLayout;
    this.txFirmwareVersionShow = txFirmwareVersionShow;
  }

  /**
   * Returns the top LinearLayout of the tree, the same object on every call, whether it came from
   * inflate or from a view handed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attaching. Without a parent,
   * layout_ attributes on the root element of battery_infoshow have no LayoutParams to go into, so
   * the caller must supply them when adding the root to a container.
   */
  @NonNull
  public static BatteryInfoshowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null together with false keeps this overload away from the addView branch.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.battery_infoshow and binds it; parent may be null only while attachToParent
   * is false, because the true branch calls addView on it.
   */
  @NonNull
  public static BatteryInfoshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return parent instead of
    // the new root, and bind would then search the wrong tree and cast parent to LinearLayout.
    // Passing parent still lets it build LayoutParams for the root from the layout's attributes.
    View root = inflater.inflate(R.layout.battery_infoshow, parent, false);
    if (attachToParent) {
      // Attached by hand after inflating, so the root becomes the last child of parent and keeps
      // the LayoutParams made during inflation.
      parent.addView(root);
    }
    // Any missing child makes bind throw here, before the caller sees an instance; with
    // attachToParent true, the root has already been added to parent by then.
    return bind(root);
  }

  /**
   * Accepts either a freshly inflated root or a tree already on screen; rootView must hold every
   * listed ID somewhere beneath it, because all forty-eight lookups below have to succeed.
   */
  @NonNull
  public static BatteryInfoshowBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // Labelled block: a break jumps past the return straight to the throw below. Because id is set
    // just before each lookup, it still holds the ID that failed, so one shared throw serves every
    // lookup.
    missingId: {
      // Setting id before the search, not after, is what makes the error name correct; a new
      // lookup added here must follow the same assign, find, null-check pattern.
      id = R.id.battery_cap_show;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and returns null when nothing matches.
      TextView batteryCapShow = ViewBindings.findChildViewById(rootView, id);
      // Order matters only for reporting: if battery_cap_show and charge_pass were both absent,
      // this check fires first, and the message names battery_cap_show, never charge_pass.
      if (batteryCapShow == null) {
        break missingId;
      }

      // The same pattern repeats for every ID; the local names match the fields, so the
      // constructor call at the end can pass them in declaration order.
      id = R.id.battery_magic1_content;
      TextView batteryMagic1Content = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic1Content == null) {
        break missingId;
      }

      id = R.id.battery_magic1_layout;
      LinearLayout batteryMagic1Layout = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic1Layout == null) {
        break missingId;
      }

      id = R.id.battery_magic2_content;
      TextView batteryMagic2Content = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic2Content == null) {
        break missingId;
      }

      id = R.id.battery_magic2_layout;
      LinearLayout batteryMagic2Layout = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic2Layout == null) {
        break missingId;
      }

      id = R.id.battery_mos_layout;
      LinearLayout batteryMosLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryMosLayout == null) {
        break missingId;
      }

      id = R.id.battery_mos_show;
      TextView batteryMosShow = ViewBindings.findChildViewById(rootView, id);
      if (batteryMosShow == null) {
        break missingId;
      }

      id = R.id.battery_type_layout;
      LinearLayout batteryTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryTypeLayout == null) {
        break missingId;
      }

      id = R.id.battery_type_show;
      TextView batteryTypeShow = ViewBindings.findChildViewById(rootView, id);
      if (batteryTypeShow == null) {
        break missingId;
      }

      id = R.id.battery_vol_show;
      TextView batteryVolShow = ViewBindings.findChildViewById(rootView, id);
      if (batteryVolShow == null) {
        break missingId;
      }

      id = R.id.charge_pass;
      TextView chargePass = ViewBindings.findChildViewById(rootView, id);
      if (chargePass == null) {
        break missingId;
      }

      id = R.id.charge_status_layout;
      LinearLayout chargeStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (chargeStatusLayout == null) {
        break missingId;
      }

      id = R.id.charger_elec;
      TextView chargerElec = ViewBindings.findChildViewById(rootView, id);
      if (chargerElec == null) {
        break missingId;
      }

      id = R.id.charger_elec_show;
      TextView chargerElecShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerElecShow == null) {
        break missingId;
      }

      id = R.id.charger_input_current_lo;
      LinearLayout chargerInputCurrentLo = ViewBindings.findChildViewById(rootView, id);
      if (chargerInputCurrentLo == null) {
        break missingId;
      }

      id = R.id.charger_output_current_show;
      TextView chargerOutputCurrentShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerOutputCurrentShow == null) {
        break missingId;
      }

      id = R.id.charger_rx_current_id;
      TextView chargerRxCurrentId = ViewBindings.findChildViewById(rootView, id);
      if (chargerRxCurrentId == null) {
        break missingId;
      }

      id = R.id.charger_rx_current_layout;
      LinearLayout chargerRxCurrentLayout = ViewBindings.findChildViewById(rootView, id);
      if (chargerRxCurrentLayout == null) {
        break missingId;
      }

      id = R.id.charger_status_show;
      TextView chargerStatusShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerStatusShow == null) {
        break missingId;
      }

      id = R.id.charger_type_layout;
      LinearLayout chargerTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (chargerTypeLayout == null) {
        break missingId;
      }

      id = R.id.charger_type_show;
      TextView chargerTypeShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerTypeShow == null) {
        break missingId;
      }

      id = R.id.charger_vol_show;
      TextView chargerVolShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerVolShow == null) {
        break missingId;
      }

      id = R.id.charger_voltage;
      TextView chargerVoltage = ViewBindings.findChildViewById(rootView, id);
      if (chargerVoltage == null) {
        break missingId;
      }

      id = R.id.charging_mode;
      LinearLayout chargingMode = ViewBindings.findChildViewById(rootView, id);
      if (chargingMode == null) {
        break missingId;
      }

      id = R.id.charging_mode_id;
      TextView chargingModeId = ViewBindings.findChildViewById(rootView, id);
      if (chargingModeId == null) {
        break missingId;
      }

      id = R.id.deviated_content;
      TextView deviatedContent = ViewBindings.findChildViewById(rootView, id);
      if (deviatedContent == null) {
        break missingId;
      }

      id = R.id.deviated_layout;
      LinearLayout deviatedLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviatedLayout == null) {
        break missingId;
      }

      id = R.id.dual_cp_current_delta_layout;
      LinearLayout dualCpCurrentDeltaLayout = ViewBindings.findChildViewById(rootView, id);
      if (dualCpCurrentDeltaLayout == null) {
        break missingId;
      }

      id = R.id.dual_cp_current_delta_show;
      TextView dualCpCurrentDeltaShow = ViewBindings.findChildViewById(rootView, id);
      if (dualCpCurrentDeltaShow == null) {
        break missingId;
      }

      id = R.id.dual_cp_current_layout;
      LinearLayout dualCpCurrentLayout = ViewBindings.findChildViewById(rootView, id);
      if (dualCpCurrentLayout == null) {
        break missingId;
      }

      id = R.id.dual_cp_current_show;
      TextView dualCpCurrentShow = ViewBindings.findChildViewById(rootView, id);
      if (dualCpCurrentShow == null) {
        break missingId;
      }

      id = R.id.fastcharger_layout;
      LinearLayout fastchargerLayout = ViewBindings.findChildViewById(rootView, id);
      if (fastchargerLayout == null) {
        break missingId;
      }

      id = R.id.fastcharger_type_show;
      TextView fastchargerTypeShow = ViewBindings.findChildViewById(rootView, id);
      if (fastchargerTypeShow == null) {
        break missingId;
      }

      id = R.id.power;
      LinearLayout power = ViewBindings.findChildViewById(rootView, id);
      if (power == null) {
        break missingId;
      }

      id = R.id.reverse_charge_id;
      TextView reverseChargeId = ViewBindings.findChildViewById(rootView, id);
      if (reverseChargeId == null) {
        break missingId;
      }

      id = R.id.reverse_charge_layout;
      LinearLayout reverseChargeLayout = ViewBindings.findChildViewById(rootView, id);
      if (reverseChargeLayout == null) {
        break missingId;
      }

      id = R.id.reverse_charge_power;
      TextView reverseChargePower = ViewBindings.findChildViewById(rootView, id);
      if (reverseChargePower == null) {
        break missingId;
      }

      id = R.id.rx_firmware_layout;
      LinearLayout rxFirmwareLayout = ViewBindings.findChildViewById(rootView, id);
      if (rxFirmwareLayout == null) {
        break missingId;
      }

      id = R.id.rx_firmware_version_show;
      TextView rxFirmwareVersionShow = ViewBindings.findChildViewById(rootView, id);
      if (rxFirmwareVersionShow == null) {
        break missingId;
      }

      id = R.id.rx_tx_k_text;
      TextView rxTxKText = ViewBindings.findChildViewById(rootView, id);
      if (rxTxKText == null) {
        break missingId;
      }

      id = R.id.sub_current_layout;
      LinearLayout subCurrentLayout = ViewBindings.findChildViewById(rootView, id);
      if (subCurrentLayout == null) {
        break missingId;
      }

      id = R.id.sub_current_show;
      TextView subCurrentShow = ViewBindings.findChildViewById(rootView, id);
      if (subCurrentShow == null) {
        break missingId;
      }

      id = R.id.three_cp_current_delta_layout;
      LinearLayout threeCpCurrentDeltaLayout = ViewBindings.findChildViewById(rootView, id);
      if (threeCpCurrentDeltaLayout == null) {
        break missingId;
      }

      id = R.id.three_cp_current_delta_show;
      TextView threeCpCurrentDeltaShow = ViewBindings.findChildViewById(rootView, id);
      if (threeCpCurrentDeltaShow == null) {
        break missingId;
      }

      id = R.id.three_cp_current_layout;
      LinearLayout threeCpCurrentLayout = ViewBindings.findChildViewById(rootView, id);
      if (threeCpCurrentLayout == null) {
        break missingId;
      }

      id = R.id.three_cp_current_show;
      TextView threeCpCurrentShow = ViewBindings.findChildViewById(rootView, id);
      if (threeCpCurrentShow == null) {
        break missingId;
      }

      id = R.id.tx_firmware_layout;
      LinearLayout txFirmwareLayout = ViewBindings.findChildViewById(rootView, id);
      if (txFirmwareLayout == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all forty-eight references are non-null.
      id = R.id.tx_firmware_version_show;
      TextView txFirmwareVersionShow = ViewBindings.findChildViewById(rootView, id);
      if (txFirmwareVersionShow == null) {
        break missingId;
      }

      // The cast is the final check and happens only after every child was found, so a root of
      // another class that does contain all the IDs fails with ClassCastException instead of the
      // missing-view message.
      return new BatteryInfoshowBinding((LinearLayout) rootView, batteryCapShow,
          batteryMagic1Content, batteryMagic1Layout, batteryMagic2Content, batteryMagic2Layout,
          batteryMosLayout, batteryMosShow, batteryTypeLayout, batteryTypeShow, batteryVolShow,
          chargePass, chargeStatusLayout, chargerElec, chargerElecShow, chargerInputCurrentLo,
          chargerOutputCurrentShow, chargerRxCurrentId, chargerRxCurrentLayout, chargerStatusShow,
          chargerTypeLayout, chargerTypeShow, chargerVolShow, chargerVoltage, chargingMode,
          chargingModeId, deviatedContent, deviatedLayout, dualCpCurrentDeltaLayout,
          dualCpCurrentDeltaShow, dualCpCurrentLayout, dualCpCurrentShow, fastchargerLayout,
          fastchargerTypeShow, power, reverseChargeId, reverseChargeLayout, reverseChargePower,
          rxFirmwareLayout, rxFirmwareVersionShow, rxTxKText, subCurrentLayout, subCurrentShow,
          threeCpCurrentDeltaLayout, threeCpCurrentDeltaShow, threeCpCurrentLayout,
          threeCpCurrentShow, txFirmwareLayout, txFirmwareVersionShow);
    }
    // Reached only through a break. getResourceName turns the numeric id into the
    // package:type/entry form, so a missing deviated_layout gives a message ending in
    // id/deviated_layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException rather than returning null, so a layout that lacks a view
    // fails at inflate or bind time, not later at a field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
