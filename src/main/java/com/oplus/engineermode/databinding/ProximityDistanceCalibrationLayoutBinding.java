/*
 * Gives typed access to the proximity_distance_calibration_layout: a RelativeLayout root holding
 * two LinearLayouts, four Buttons and seven TextViews. Both inflate overloads build the tree and
 * pass it to bind, which resolves the thirteen children in a fixed order and constructs the
 * binding only when every lookup succeeds. bind can also wrap a tree inflated by other code,
 * provided it has the same root type and child ids. All references are final, so the binding stays
 * fixed to one tree.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ProximityDistanceCalibrationLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is set from a cast in bind, which fails with ClassCastException unless
   * the layout root is a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout calibrateLayout;

  @NonNull
  public final TextView calibrateResultTv;

  @NonNull
  public final Button distanceCalibrateBtn;

  @NonNull
  public final Button distanceCalibrateParam1Btn;

  @NonNull
  public final Button distanceCalibrateParam2Btn;

  @NonNull
  public final LinearLayout meanLayout;

  @NonNull
  public final Button offsetCalibrateBtn;

  @NonNull
  public final TextView proxCalMean;

  @NonNull
  public final TextView proxDistanceDistanceSumarryTv;

  @NonNull
  public final TextView proxMeanCurrent;

  @NonNull
  public final TextView proxMeanDelta;

  @NonNull
  public final TextView proxNearMean;

  @NonNull
  public final TextView proxOffsetTv;

  private ProximityDistanceCalibrationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout calibrateLayout, @NonNull TextView calibrateResultTv,
      @NonNull Button distanceCalibrateBtn, @NonNull Button distanceCalibrateParam1Btn,
      @NonNull Button distanceCalibrateParam2Btn, @NonNull LinearLayout meanLayout,
      @NonNull Button offsetCalibrateBtn, @NonNull TextView proxCalMean,
      @NonNull TextView proxDistanceDistanceSumarryTv, @NonNull TextView proxMeanCurrent,
      @NonNull TextView proxMeanDelta, @NonNull TextView proxNearMean,
      @NonNull TextView proxOffsetTv) {
    this.rootView = rootView;
    this.calibrateLayout = calibrateLayout;
    this.calibrateResultTv = calibrateResultTv;
    this.distanceCalibrateBtn = distanceCalibrateBtn;
    this.distanceCalibrateParam1Btn = distanceCalibrateParam1Btn;
    this.distanceCalibrateParam2Btn = distanceCalibrateParam2Btn;
    this.meanLayout = meanLayout;
    this.offsetCalibrateBtn = offsetCalibrateBtn;
    this.proxCalMean = proxCalMean;
    this.proxDistanceDistanceSumarryTv = proxDistanceDistanceSumarryTv;
    this.proxMeanCurrent = proxMeanCurrent;
    this.proxMeanDelta = proxMeanDelta;
    this.proxNearMean = proxNearMean;
    this.proxOffsetTv = proxOffsetTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProximityDistanceCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root carries no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProximityDistanceCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value as the layout root rather than the parent;
    // the parent, if any, still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.proximity_distance_calibration_layout, parent, false);
    // Attaching after inflation puts the root under parent; this step needs parent to be non-null
    // whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProximityDistanceCalibrationLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Thirteen lookups share one id variable and run in alphabetical order of resource name.
    // Whichever fails first breaks out with id still holding its identifier, and later lookups
    // never run.
    missingId: {
      id = R.id.calibrate_layout;
      LinearLayout calibrateLayout = ViewBindings.findChildViewById(rootView, id);
      if (calibrateLayout == null) {
        break missingId;
      }

      id = R.id.calibrate_result_tv;
      TextView calibrateResultTv = ViewBindings.findChildViewById(rootView, id);
      if (calibrateResultTv == null) {
        break missingId;
      }

      id = R.id.distance_calibrate_btn;
      Button distanceCalibrateBtn = ViewBindings.findChildViewById(rootView, id);
      if (distanceCalibrateBtn == null) {
        break missingId;
      }

      id = R.id.distance_calibrate_param1_btn;
      Button distanceCalibrateParam1Btn = ViewBindings.findChildViewById(rootView, id);
      if (distanceCalibrateParam1Btn == null) {
        break missingId;
      }

      id = R.id.distance_calibrate_param2_btn;
      Button distanceCalibrateParam2Btn = ViewBindings.findChildViewById(rootView, id);
      if (distanceCalibrateParam2Btn == null) {
        break missingId;
      }

      // mean_layout also appears in proximity_component_test_layout; the search covers only this
      // root's tree, so the other layout's view is never matched.
      id = R.id.mean_layout;
      LinearLayout meanLayout = ViewBindings.findChildViewById(rootView, id);
      if (meanLayout == null) {
        break missingId;
      }

      id = R.id.offset_calibrate_btn;
      Button offsetCalibrateBtn = ViewBindings.findChildViewById(rootView, id);
      if (offsetCalibrateBtn == null) {
        break missingId;
      }

      id = R.id.prox_cal_mean;
      TextView proxCalMean = ViewBindings.findChildViewById(rootView, id);
      if (proxCalMean == null) {
        break missingId;
      }

      id = R.id.prox_distance_distance_sumarry_tv;
      TextView proxDistanceDistanceSumarryTv = ViewBindings.findChildViewById(rootView, id);
      if (proxDistanceDistanceSumarryTv == null) {
        break missingId;
      }

      id = R.id.prox_mean_current;
      TextView proxMeanCurrent = ViewBindings.findChildViewById(rootView, id);
      if (proxMeanCurrent == null) {
        break missingId;
      }

      id = R.id.prox_mean_delta;
      TextView proxMeanDelta = ViewBindings.findChildViewById(rootView, id);
      if (proxMeanDelta == null) {
        break missingId;
      }

      id = R.id.prox_near_mean;
      TextView proxNearMean = ViewBindings.findChildViewById(rootView, id);
      if (proxNearMean == null) {
        break missingId;
      }

      // This is the last lookup; passing it means every child exists and the constructor below can
      // be called.
      id = R.id.prox_offset_tv;
      TextView proxOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (proxOffsetTv == null) {
        break missingId;
      }

      // Arguments follow the field order, which matches the lookup order above.
      return new ProximityDistanceCalibrationLayoutBinding((RelativeLayout) rootView,
          calibrateLayout, calibrateResultTv, distanceCalibrateBtn, distanceCalibrateParam1Btn,
          distanceCalibrateParam2Btn, meanLayout, offsetCalibrateBtn, proxCalMean,
          proxDistanceDistanceSumarryTv, proxMeanCurrent, proxMeanDelta, proxNearMean, proxOffsetTv);
    }
    // Example: if distance_calibrate_param2_btn is missing, the four lookups before it pass, the
    // break leaves that id in place, and the message shows its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
