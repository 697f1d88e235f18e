/*
 * Keeps direct references to the views of the charge_cycle_aging_activity_layout resource, so
 * callers can use them without searching by id each time. Either inflate overload builds the view
 * tree and passes its root to bind. bind looks up each of the 41 required child ids in a fixed
 * order and throws on the first one that is absent. Only when all are found does it call the
 * private constructor, which stores each view in a final field. getRoot then returns the top
 * RelativeLayout, and the binding keeps no state beyond these references.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ChargeCycleAgingActivityLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is exposed only through getRoot and typed as RelativeLayout
   * because bind casts the root to that class before constructing.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is final and set once by the constructor. bind passes only views it
   * has found, so callers may use any field without a null check. Each field's type is the class
   * that the matching lookup in bind assigns to.
   */
  @NonNull
  public final LinearLayout bccAgingExceptionStatusLo;

  @NonNull
  public final TextView bccAgingExceptionStatusTv;

  @NonNull
  public final Switch bccExceptionMonitorSwitch;

  @NonNull
  public final Switch chargeCpCurrentMonitorSwitch;

  @NonNull
  public final LinearLayout chargeCycleAgingOptionModule;

  @NonNull
  public final Switch chargeCycleChargeFullSwitch;

  @NonNull
  public final RadioGroup chargeCycleChargeModeRadioGroup;

  @NonNull
  public final EditText chargeCycleModeCapacityMaxEt;

  @NonNull
  public final EditText chargeCycleModeCapacityMinEt;

  @NonNull
  public final Switch chargeCycleModeChargeLogSwitch;

  @NonNull
  public final EditText chargeCycleModeCoolDownEt;

  @NonNull
  public final EditText chargeCycleModeCycleTimesEt;

  @NonNull
  public final Switch chargeCycleModePlugOutMonitorSwitch;

  @NonNull
  public final TextView chargeCycleModuleChargeStatsTv;

  @NonNull
  public final TextView chargeCycleModuleDischargeStatsTv;

  @NonNull
  public final LinearLayout chargeExceptionCountLo;

  @NonNull
  public final TextView chargeExceptionCountTv;

  @NonNull
  public final Switch chargeExceptionMonitorSwitch;

  @NonNull
  public final Switch chargeInfoMonitorSwitch;

  @NonNull
  public final Switch chargeModeIdentifySwitch;

  @NonNull
  public final LinearLayout chargeModeOption;

  @NonNull
  public final TextView chargeModuleBatteryCurrentTv;

  @NonNull
  public final TextView chargeModuleCurrentCapacityTv;

  @NonNull
  public final TextView chargeModuleCurrentStatusTv;

  @NonNull
  public final TextView chargeModuleCycleDoneTimeTv;

  @NonNull
  public final LinearLayout chargeModuleInfoModule;

  @NonNull
  public final TextView chargeModulePlugTypeTv;

  @NonNull
  public final TextView chargeModuleStartTimeTv;

  @NonNull
  public final TextView chargeModuleTargetCapacityTv;

  @NonNull
  public final TextView chargeModuleTargetStatusTv;

  @NonNull
  public final TextView dischargeFillThreadStatusTv;

  @NonNull
  public final Switch fastChargeTimeoutMonitorSwitch;

  @NonNull
  public final Button operatorBtn;

  /**
   * The seven radio button fields come from their own lookups on the root. The binding does not
   * check how they relate to the radio group field in the tree.
   */
  @NonNull
  public final RadioButton radioNormal;

  @NonNull
  public final RadioButton radioPd;

  @NonNull
  public final RadioButton radioPps;

  @NonNull
  public final RadioButton radioQc;

  @NonNull
  public final RadioButton radioSvooc;

  @NonNull
  public final RadioButton radioUfcs;

  @NonNull
  public final RadioButton radioVooc;

  @NonNull
  public final TextView resultTv;

  /**
   * Private, so an instance can only come from bind after every lookup has succeeded. It only
   * stores the references, taking them in field declaration order.
   */
  private ChargeCycleAgingActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bccAgingExceptionStatusLo, @NonNull TextView bccAgingExceptionStatusTv,
      @NonNull Switch bccExceptionMonitorSwitch, @NonNull Switch chargeCpCurrentMonitorSwitch,
      @NonNull LinearLayout chargeCycleAgingOptionModule,
      @NonNull Switch chargeCycleChargeFullSwitch,
      @NonNull RadioGroup chargeCycleChargeModeRadioGroup,
      @NonNull EditText chargeCycleModeCapacityMaxEt,
      @NonNull EditText chargeCycleModeCapacityMinEt,
      @NonNull Switch chargeCycleModeChargeLogSwitch, @NonNull EditText chargeCycleModeCoolDownEt,
      @NonNull EditText chargeCycleModeCycleTimesEt,
      @NonNull Switch chargeCycleModePlugOutMonitorSwitch,
      @NonNull TextView chargeCycleModuleChargeStatsTv,
      @NonNull TextView chargeCycleModuleDischargeStatsTv,
      @NonNull LinearLayout chargeExceptionCountLo, @NonNull TextView chargeExceptionCountTv,
      @NonNull Switch chargeExceptionMonitorSwitch, @NonNull Switch chargeInfoMonitorSwitch,
      @NonNull Switch chargeModeIdentifySwitch, @NonNull LinearLayout chargeModeOption,
      @NonNull TextView chargeModuleBatteryCurrentTv,
      @NonNull TextView chargeModuleCurrentCapacityTv,
      @NonNull TextView chargeModuleCurrentStatusTv,
      @NonNull TextView chargeModuleCycleDoneTimeTv, @NonNull LinearLayout chargeModuleInfoModule,
      @NonNull TextView chargeModulePlugTypeTv, @NonNull TextView chargeModuleStartTimeTv,
      @NonNull TextView chargeModuleTargetCapacityTv,
      @NonNull TextView chargeModuleTargetStatusTv, @NonNull TextView dischargeFillThreadStatusTv,
      @NonNull Switch fastChargeTimeoutMonitorSwitch, @NonNull Button operatorBtn,
      @NonNull RadioButton radioNormal, @NonNull RadioButton radioPd, @NonNull RadioButton radioPps,
      @NonNull RadioButton radioQc, @NonNull RadioButton radioSvooc,
      @NonNull RadioButton radioUfcs, @NonNull RadioButton radioVooc, @NonNull TextView resultTv) {
    this.rootView = rootView;
    this.bccAgingExceptionStatusLo = bccAgingExceptionStatusLo;
    this.bccAgingExceptionStatusTv = bccAgingExceptionStatusTv;
    this.bccExceptionMonitorSwitch = bccExceptionMonitorSwitch;
    this.chargeCpCurrentMonitorSwitch = chargeCpCurrentMonitorSwitch;
    this.chargeCycleAgingOptionModule = chargeCycleAgingOptionModule;
    this.chargeCycleChargeFullSwitch = chargeCycleChargeFullSwitch;
    this.chargeCycleChargeModeRadioGroup = chargeCycleChargeModeRadioGroup;
    this.chargeCycleModeCapacityMaxEt = chargeCycleModeCapacityMaxEt;
    this.chargeCycleModeCapacityMinEt = chargeCycleModeCapacityMinEt;
    this.chargeCycleModeChargeLogSwitch = chargeCycleModeChargeLogSwitch;
    this.chargeCycleModeCoolDownEt = chargeCycleModeCoolDownEt;
    this.chargeCycleModeCycleTimesEt = chargeCycleModeCycleTimesEt;
    this.chargeCycleModePlugOutMonitorSwitch = chargeCycleModePlugOutMonitorSwitch;
    this.chargeCycleModuleChargeStatsTv = chargeCycleModuleChargeStatsTv;
    this.chargeCycleModuleDischargeStatsTv = chargeCycleModuleDischargeStatsTv;
    this.chargeExceptionCountLo = chargeExceptionCountLo;
    this.chargeExceptionCountTv = chargeExceptionCountTv;
    this.chargeExceptionMonitorSwitch = chargeExceptionMonitorSwitch;
    this.chargeInfoMonitorSwitch = chargeInfoMonitorSwitch;
    this.chargeModeIdentifySwitch = chargeModeIdentifySwitch;
    this.chargeModeOption = chargeModeOption;
    this.chargeModuleBatteryCurrentTv = chargeModuleBatteryCurrentTv;
    this.chargeModuleCurrentCapacityTv = chargeModuleCurrentCapacityTv;
    this.chargeModuleCurrentStatusTv = chargeModuleCurrentStatusTv;
    this.chargeModuleCycleDoneTimeTv = chargeModuleCycleDoneTimeTv;
    this.chargeModuleInfoModule = chargeModuleInfoModule;
    this.chargeModulePlugTypeTv = chargeModulePlugTypeTv;
    this.chargeModuleStartTimeTv = chargeModuleStartTimeTv;
    this.chargeModuleTargetCapacityTv = chargeModuleTargetCapacityTv;
    this.chargeModuleTargetStatusTv = chargeModuleTargetStatusTv;
    this.dischargeFillThreadStatusTv = dischargeFillThreadStatusTv;
    this.fastChargeTimeoutMonitorSwitch = fastChargeTimeoutMonitorSwitch;
    this.operatorBtn = operatorBtn;
    this.radioNormal = radioNormal;
    this.radioPd = radioPd;
    this.radioPps = radioPps;
    this.radioQc = radioQc;
    this.radioSvooc = radioSvooc;
    this.radioUfcs = radioUfcs;
    this.radioVooc = radioVooc;
    this.resultTv = resultTv;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers get the root's own class
   * without casting. Every call returns the same instance held since construction.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout params from a
   * parent. The caller must add it somewhere, for example as activity content through getRoot.
   */
  @NonNull
  public static ChargeCycleAgingActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChargeCycleAgingActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToRoot false. The parent, when given, is still used to build the
    // root's layout params. Attaching is done by hand below, so the inflated root and not the
    // parent is what gets bound.
    View root = inflater.inflate(R.layout.charge_cycle_aging_activity_layout, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and a
    // NullPointerException follows.
    if (attachToParent) {
      parent.addView(root);
    }
    // The returned binding wraps the same root view that was just added to parent, if any.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds every required id with a compatible class. The root itself
   * must be a RelativeLayout, but the cast happens only after all lookups succeed. A missing child
   * is therefore reported before a wrong root class is.
   */
  @NonNull
  public static ChargeCycleAgingActivityLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the first missing view can be named in the exception.
    int id;
    // Labeled block: a failed lookup breaks out of it, which skips the return and falls through to
    // the exception below. The return inside is the only way out without an exception.
    missingId: {
      // Lookups follow the alphabetical order of the id names, so when several views are missing
      // only the first in this order is reported. For example, if both
      // bcc_exception_monitor_switch and result_tv are absent, only bcc_exception_monitor_switch
      // is named.
      id = R.id.bcc_aging_exception_status_lo;
      // findChildViewById returns null when no view with the id is found. Its result type is taken
      // from the variable, so a view with this id but an incompatible class fails here with
      // ClassCastException rather than reaching the missing-id path.
      LinearLayout bccAgingExceptionStatusLo = ViewBindings.findChildViewById(rootView, id);
      if (bccAgingExceptionStatusLo == null) {
        break missingId;
      }

      id = R.id.bcc_aging_exception_status_tv;
      TextView bccAgingExceptionStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (bccAgingExceptionStatusTv == null) {
        break missingId;
      }

      id = R.id.bcc_exception_monitor_switch;
      Switch bccExceptionMonitorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bccExceptionMonitorSwitch == null) {
        break missingId;
      }

      id = R.id.charge_cp_current_monitor_switch;
      Switch chargeCpCurrentMonitorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargeCpCurrentMonitorSwitch == null) {
        break missingId;
      }

      id = R.id.charge_cycle_aging_option_module;
      LinearLayout chargeCycleAgingOptionModule = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleAgingOptionModule == null) {
        break missingId;
      }

      id = R.id.charge_cycle_charge_full_switch;
      Switch chargeCycleChargeFullSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleChargeFullSwitch == null) {
        break missingId;
      }

      id = R.id.charge_cycle_charge_mode_radio_group;
      // The variable type requires the view with this id to be a RadioGroup. A plain LinearLayout
      // with the same id would fail the assignment.
      RadioGroup chargeCycleChargeModeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleChargeModeRadioGroup == null) {
        break missingId;
      }

      id = R.id.charge_cycle_mode_capacity_max_et;
      EditText chargeCycleModeCapacityMaxEt = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModeCapacityMaxEt == null) {
        break missingId;
      }

      id = R.id.charge_cycle_mode_capacity_min_et;
      EditText chargeCycleModeCapacityMinEt = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModeCapacityMinEt == null) {
        break missingId;
      }

      id = R.id.charge_cycle_mode_charge_log_switch;
      Switch chargeCycleModeChargeLogSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModeChargeLogSwitch == null) {
        break missingId;
      }

      id = R.id.charge_cycle_mode_cool_down_et;
      EditText chargeCycleModeCoolDownEt = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModeCoolDownEt == null) {
        break missingId;
      }

      id = R.id.charge_cycle_mode_cycle_times_et;
      EditText chargeCycleModeCycleTimesEt = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModeCycleTimesEt == null) {
        break missingId;
      }

      id = R.id.charge_cycle_mode_plug_out_monitor_switch;
      Switch chargeCycleModePlugOutMonitorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModePlugOutMonitorSwitch == null) {
        break missingId;
      }

      id = R.id.charge_cycle_module_charge_stats_tv;
      TextView chargeCycleModuleChargeStatsTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModuleChargeStatsTv == null) {
        break missingId;
      }

      id = R.id.charge_cycle_module_discharge_stats_tv;
      TextView chargeCycleModuleDischargeStatsTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeCycleModuleDischargeStatsTv == null) {
        break missingId;
      }

      id = R.id.charge_exception_count_lo;
      LinearLayout chargeExceptionCountLo = ViewBindings.findChildViewById(rootView, id);
      if (chargeExceptionCountLo == null) {
        break missingId;
      }

      id = R.id.charge_exception_count_tv;
      TextView chargeExceptionCountTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeExceptionCountTv == null) {
        break missingId;
      }

      id = R.id.charge_exception_monitor_switch;
      Switch chargeExceptionMonitorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargeExceptionMonitorSwitch == null) {
        break missingId;
      }

      id = R.id.charge_info_monitor_switch;
      Switch chargeInfoMonitorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargeInfoMonitorSwitch == null) {
        break missingId;
      }

      id = R.id.charge_mode_identify_switch;
      Switch chargeModeIdentifySwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargeModeIdentifySwitch == null) {
        break missingId;
      }

      id = R.id.charge_mode_option;
      LinearLayout chargeModeOption = ViewBindings.findChildViewById(rootView, id);
      if (chargeModeOption == null) {
        break missingId;
      }

      id = R.id.charge_module_battery_current_tv;
      TextView chargeModuleBatteryCurrentTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleBatteryCurrentTv == null) {
        break missingId;
      }

      id = R.id.charge_module_current_capacity_tv;
      TextView chargeModuleCurrentCapacityTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleCurrentCapacityTv == null) {
        break missingId;
      }

      id = R.id.charge_module_current_status_tv;
      TextView chargeModuleCurrentStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleCurrentStatusTv == null) {
        break missingId;
      }

      id = R.id.charge_module_cycle_done_time_tv;
      TextView chargeModuleCycleDoneTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleCycleDoneTimeTv == null) {
        break missingId;
      }

      id = R.id.charge_module_info_module;
      LinearLayout chargeModuleInfoModule = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleInfoModule == null) {
        break missingId;
      }

      id = R.id.charge_module_plug_type_tv;
      TextView chargeModulePlugTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModulePlugTypeTv == null) {
        break missingId;
      }

      id = R.id.charge_module_start_time_tv;
      TextView chargeModuleStartTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleStartTimeTv == null) {
        break missingId;
      }

      id = R.id.charge_module_target_capacity_tv;
      TextView chargeModuleTargetCapacityTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleTargetCapacityTv == null) {
        break missingId;
      }

      id = R.id.charge_module_target_status_tv;
      TextView chargeModuleTargetStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeModuleTargetStatusTv == null) {
        break missingId;
      }

      id = R.id.discharge_fill_thread_status_tv;
      TextView dischargeFillThreadStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (dischargeFillThreadStatusTv == null) {
        break missingId;
      }

      id = R.id.fast_charge_timeout_monitor_switch;
      Switch fastChargeTimeoutMonitorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fastChargeTimeoutMonitorSwitch == null) {
        break missingId;
      }

      id = R.id.operator_btn;
      Button operatorBtn = ViewBindings.findChildViewById(rootView, id);
      if (operatorBtn == null) {
        break missingId;
      }

      // The radio ids are searched from rootView like every other id, not from inside the radio
      // group found earlier. Their place in the tree is therefore not checked.
      id = R.id.radio_normal;
      RadioButton radioNormal = ViewBindings.findChildViewById(rootView, id);
      if (radioNormal == null) {
        break missingId;
      }

      id = R.id.radio_pd;
      RadioButton radioPd = ViewBindings.findChildViewById(rootView, id);
      if (radioPd == null) {
        break missingId;
      }

      id = R.id.radio_pps;
      RadioButton radioPps = ViewBindings.findChildViewById(rootView, id);
      if (radioPps == null) {
        break missingId;
      }

      id = R.id.radio_qc;
      RadioButton radioQc = ViewBindings.findChildViewById(rootView, id);
      if (radioQc == null) {
        break missingId;
      }

      id = R.id.radio_svooc;
      RadioButton radioSvooc = ViewBindings.findChildViewById(rootView, id);
      if (radioSvooc == null) {
        break missingId;
      }

      id = R.id.radio_ufcs;
      RadioButton radioUfcs = ViewBindings.findChildViewById(rootView, id);
      if (radioUfcs == null) {
        break missingId;
      }

      id = R.id.radio_vooc;
      RadioButton radioVooc = ViewBindings.findChildViewById(rootView, id);
      if (radioVooc == null) {
        break missingId;
      }

      // result_tv is the last lookup. Passing its check means all 41 views were found.
      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      // Reached only with every local non-null. The arguments follow the constructor's parameter
      // order. If the root is not a RelativeLayout, this cast throws ClassCastException, and
      // nothing is built.
      return new ChargeCycleAgingActivityLayoutBinding((RelativeLayout) rootView,
          bccAgingExceptionStatusLo, bccAgingExceptionStatusTv, bccExceptionMonitorSwitch,
          chargeCpCurrentMonitorSwitch, chargeCycleAgingOptionModule, chargeCycleChargeFullSwitch,
          chargeCycleChargeModeRadioGroup, chargeCycleModeCapacityMaxEt,
          chargeCycleModeCapacityMinEt, chargeCycleModeChargeLogSwitch, chargeCycleModeCoolDownEt,
          chargeCycleModeCycleTimesEt, chargeCycleModePlugOutMonitorSwitch,
          chargeCycleModuleChargeStatsTv, chargeCycleModuleDischargeStatsTv,
          chargeExceptionCountLo, chargeExceptionCountTv, chargeExceptionMonitorSwitch,
          chargeInfoMonitorSwitch, chargeModeIdentifySwitch, chargeModeOption,
          chargeModuleBatteryCurrentTv, chargeModuleCurrentCapacityTv, chargeModuleCurrentStatusTv,
          chargeModuleCycleDoneTimeTv, chargeModuleInfoModule, chargeModulePlugTypeTv,
          chargeModuleStartTimeTv, chargeModuleTargetCapacityTv, chargeModuleTargetStatusTv,
          dischargeFillThreadStatusTv, fastChargeTimeoutMonitorSwitch, operatorBtn, radioNormal,
          radioPd, radioPps, radioQc, radioSvooc, radioUfcs, radioVooc, resultTv);
    }
    // Reached only through a break, so id still holds the value from the lookup that failed.
    // getResourceName gives the full name in package:type/entry form, e.g. one ending in
    // id/result_tv if the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, keeping to the @NonNull return type. No partly filled
    // binding ever reaches the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
