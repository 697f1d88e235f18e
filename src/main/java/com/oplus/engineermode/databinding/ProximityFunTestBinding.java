/*
 * Wraps the proximity_fun_test layout as a typed holder of twenty-four required child views plus
 * its RelativeLayout root. inflate creates the tree from the resource and hands it to bind. bind
 * finds each child by ID, gives up at the first one absent, and otherwise passes them all to the
 * private constructor. The public final fields then give callers direct references to the widgets
 * without further lookups. Binding happens once, so views added or replaced in the tree later are
 * not reflected in the fields.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ProximityFunTestBinding implements ViewBinding {
  /**
   * Root view given to bind; getRoot returns this exact instance.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Container found under calibrate_param_lo. Like every field below, it must exist in the layout
   * or bind throws before any binding is returned.
   */
  @NonNull
  public final LinearLayout calibrateParamLo;

  /**
   * Found under countdown_chronometer. If the layout puts a different widget type under that ID,
   * bind fails with ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public final Chronometer countdownChronometer;

  @NonNull
  public final LinearLayout distanceLoOne;

  @NonNull
  public final LinearLayout distanceLoTwo;

  @NonNull
  public final LinearLayout farThresholdLo;

  @NonNull
  public final LinearLayout meanLoTwo;

  @NonNull
  public final LinearLayout nearThresholdLo;

  /**
   * Field names follow their IDs in camel case, so proximity_dis maps to proximityDis and
   * tv_ps_raw_one_id maps to tvPsRawOneId.
   */
  @NonNull
  public final TextView proximityDis;

  @NonNull
  public final TextView proximityDisOne;

  @NonNull
  public final TextView proximityDisTwo;

  /**
   * Found under proximity_main. It is a LinearLayout like the other container fields and is
   * required in the same way.
   */
  @NonNull
  public final LinearLayout proximityMain;

  @NonNull
  public final TextView proximityProx;

  @NonNull
  public final TextView proximityProxChange;

  @NonNull
  public final TextView proximityProxTwo;

  @NonNull
  public final TextView proximitySensorCalibrateParamNoteTv;

  @NonNull
  public final TextView proximitySensorCalibrateParamTv;

  @NonNull
  public final TextView proximitySensorFarThreshold;

  @NonNull
  public final TextView proximitySensorNearThreshold;

  @NonNull
  public final TextView proximitySensorType;

  @NonNull
  public final LinearLayout rawLoTwo;

  /**
   * Bound to R.id.sucess, with the field name kept exactly as the ID reads.
   */
  @NonNull
  public final TextView sucess;

  @NonNull
  public final TextView tvPsRawOne;

  @NonNull
  public final TextView tvPsRawOneId;

  @NonNull
  public final TextView tvPsRawTwo;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so no field here is
   * ever null.
   */
  private ProximityFunTestBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout calibrateParamLo, @NonNull Chronometer countdownChronometer,
      @NonNull LinearLayout distanceLoOne, @NonNull LinearLayout distanceLoTwo,
      @NonNull LinearLayout farThresholdLo, @NonNull LinearLayout meanLoTwo,
      @NonNull LinearLayout nearThresholdLo, @NonNull TextView proximityDis,
      @NonNull TextView proximityDisOne, @NonNull TextView proximityDisTwo,
      @NonNull LinearLayout proximityMain, @NonNull TextView proximityProx,
      @NonNull TextView proximityProxChange, @NonNull TextView proximityProxTwo,
      @NonNull TextView proximitySensorCalibrateParamNoteTv,
      @NonNull TextView proximitySensorCalibrateParamTv,
      @NonNull TextView proximitySensorFarThreshold,
      @NonNull TextView proximitySensorNearThreshold, @NonNull TextView proximitySensorType,
      @NonNull LinearLayout rawLoTwo, @NonNull TextView sucess, @NonNull TextView tvPsRawOne,
      @NonNull TextView tvPsRawOneId, @NonNull TextView tvPsRawTwo) {
    this.rootView = rootView;
    this.calibrateParamLo = calibrateParamLo;
    this.countdownChronometer = countdownChronometer;
    this.distanceLoOne = distanceLoOne;
    this.distanceLoTwo = distanceLoTwo;
    this.farThresholdLo = farThresholdLo;
    this.meanLoTwo = meanLoTwo;
    this.nearThresholdLo = nearThresholdLo;
    this.proximityDis = proximityDis;
    this.proximityDisOne = proximityDisOne;
    this.proximityDisTwo = proximityDisTwo;
    this.proximityMain = proximityMain;
    this.proximityProx = proximityProx;
    this.proximityProxChange = proximityProxChange;
    this.proximityProxTwo = proximityProxTwo;
    this.proximitySensorCalibrateParamNoteTv = proximitySensorCalibrateParamNoteTv;
    this.proximitySensorCalibrateParamTv = proximitySensorCalibrateParamTv;
    this.proximitySensorFarThreshold = proximitySensorFarThreshold;
    this.proximitySensorNearThreshold = proximitySensorNearThreshold;
    this.proximitySensorType = proximitySensorType;
    this.rawLoTwo = rawLoTwo;
    this.sucess = sucess;
    this.tvPsRawOne = tvPsRawOne;
    this.tvPsRawOneId = tvPsRawOneId;
    this.tvPsRawTwo = tvPsRawTwo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProximityFunTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no parent-derived layout params and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProximityFunTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout params; it is attached below only if asked. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.proximity_fun_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProximityFunTestBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so breaking out of this block leaves it holding the ID
    // that failed. The lookups run in the order written, so if both distance_lo_one and
    // mean_lo_two are absent, only distance_lo_one is reported.
    missingId: {
      id = R.id.calibrate_param_lo;
      LinearLayout calibrateParamLo = ViewBindings.findChildViewById(rootView, id);
      if (calibrateParamLo == null) {
        break missingId;
      }

      id = R.id.countdown_chronometer;
      // The assignment type is what checks the widget class. A TextView found here would cause a
      // ClassCastException rather than the missing-view error.
      Chronometer countdownChronometer = ViewBindings.findChildViewById(rootView, id);
      if (countdownChronometer == null) {
        break missingId;
      }

      id = R.id.distance_lo_one;
      LinearLayout distanceLoOne = ViewBindings.findChildViewById(rootView, id);
      if (distanceLoOne == null) {
        break missingId;
      }

      id = R.id.distance_lo_two;
      LinearLayout distanceLoTwo = ViewBindings.findChildViewById(rootView, id);
      if (distanceLoTwo == null) {
        break missingId;
      }

      id = R.id.far_threshold_lo;
      LinearLayout farThresholdLo = ViewBindings.findChildViewById(rootView, id);
      if (farThresholdLo == null) {
        break missingId;
      }

      id = R.id.mean_lo_two;
      LinearLayout meanLoTwo = ViewBindings.findChildViewById(rootView, id);
      if (meanLoTwo == null) {
        break missingId;
      }

      id = R.id.near_threshold_lo;
      LinearLayout nearThresholdLo = ViewBindings.findChildViewById(rootView, id);
      if (nearThresholdLo == null) {
        break missingId;
      }

      id = R.id.proximity_dis;
      TextView proximityDis = ViewBindings.findChildViewById(rootView, id);
      if (proximityDis == null) {
        break missingId;
      }

      id = R.id.proximity_dis_one;
      TextView proximityDisOne = ViewBindings.findChildViewById(rootView, id);
      if (proximityDisOne == null) {
        break missingId;
      }

      id = R.id.proximity_dis_two;
      TextView proximityDisTwo = ViewBindings.findChildViewById(rootView, id);
      if (proximityDisTwo == null) {
        break missingId;
      }

      id = R.id.proximity_main;
      LinearLayout proximityMain = ViewBindings.findChildViewById(rootView, id);
      if (proximityMain == null) {
        break missingId;
      }

      id = R.id.proximity_prox;
      TextView proximityProx = ViewBindings.findChildViewById(rootView, id);
      if (proximityProx == null) {
        break missingId;
      }

      id = R.id.proximity_prox_change;
      TextView proximityProxChange = ViewBindings.findChildViewById(rootView, id);
      if (proximityProxChange == null) {
        break missingId;
      }

      id = R.id.proximity_prox_two;
      TextView proximityProxTwo = ViewBindings.findChildViewById(rootView, id);
      if (proximityProxTwo == null) {
        break missingId;
      }

      id = R.id.proximity_sensor_calibrate_param_note_tv;
      // The full local name keeps each lookup tied to the constructor parameter of the same name.
      TextView proximitySensorCalibrateParamNoteTv = ViewBindings.findChildViewById(rootView, id);
      if (proximitySensorCalibrateParamNoteTv == null) {
        break missingId;
      }

      id = R.id.proximity_sensor_calibrate_param_tv;
      TextView proximitySensorCalibrateParamTv = ViewBindings.findChildViewById(rootView, id);
      if (proximitySensorCalibrateParamTv == null) {
        break missingId;
      }

      id = R.id.proximity_sensor_far_threshold;
      TextView proximitySensorFarThreshold = ViewBindings.findChildViewById(rootView, id);
      if (proximitySensorFarThreshold == null) {
        break missingId;
      }

      id = R.id.proximity_sensor_near_threshold;
      TextView proximitySensorNearThreshold = ViewBindings.findChildViewById(rootView, id);
      if (proximitySensorNearThreshold == null) {
        break missingId;
      }

      id = R.id.proximity_sensor_type;
      TextView proximitySensorType = ViewBindings.findChildViewById(rootView, id);
      if (proximitySensorType == null) {
        break missingId;
      }

      id = R.id.raw_lo_two;
      LinearLayout rawLoTwo = ViewBindings.findChildViewById(rootView, id);
      if (rawLoTwo == null) {
        break missingId;
      }

      // Lookup order does not affect the result when all views exist; it only decides which absent
      // ID is named first.
      id = R.id.sucess;
      TextView sucess = ViewBindings.findChildViewById(rootView, id);
      if (sucess == null) {
        break missingId;
      }

      id = R.id.tv_ps_raw_one;
      TextView tvPsRawOne = ViewBindings.findChildViewById(rootView, id);
      if (tvPsRawOne == null) {
        break missingId;
      }

      id = R.id.tv_ps_raw_one_id;
      TextView tvPsRawOneId = ViewBindings.findChildViewById(rootView, id);
      if (tvPsRawOneId == null) {
        break missingId;
      }

      id = R.id.tv_ps_raw_two;
      TextView tvPsRawTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvPsRawTwo == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Many neighbouring parameters are
      // TextViews, so swapping two would still compile but bind the wrong views to the fields. The
      // root cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new ProximityFunTestBinding((RelativeLayout) rootView, calibrateParamLo,
          countdownChronometer, distanceLoOne, distanceLoTwo, farThresholdLo, meanLoTwo,
          nearThresholdLo, proximityDis, proximityDisOne, proximityDisTwo, proximityMain,
          proximityProx, proximityProxChange, proximityProxTwo, proximitySensorCalibrateParamNoteTv,
          proximitySensorCalibrateParamTv, proximitySensorFarThreshold,
          proximitySensorNearThreshold, proximitySensorType, rawLoTwo, sucess, tvPsRawOne,
          tvPsRawOneId, tvPsRawTwo);
    }
    // Converts the numeric ID into its package:id/name form for the message, so a missing
    // tv_ps_raw_two is reported with id/tv_ps_raw_two.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
