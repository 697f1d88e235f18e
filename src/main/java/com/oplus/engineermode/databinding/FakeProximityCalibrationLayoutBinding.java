/*
 * Binds the fake_proximity_calibration_layout layout, whose RelativeLayout root holds ten required
 * views. These are two calibrate Buttons, two offset TextViews, two calibrate result TextViews,
 * two proximity_dis TextViews, a tips TextView and an offset result TextView. inflate leads to
 * bind, and bind is the only caller of the private constructor, so a returned binding has all ten
 * fields set. Lookups run in declaration order and stop at the first absent id, whose name becomes
 * the exception message.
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

public final class FakeProximityCalibrationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView calibrateResultOneTv;

  @NonNull
  public final TextView calibrateResultTwoTv;

  @NonNull
  public final TextView calibrationTipsTv;

  @NonNull
  public final TextView offsetCalibrateResultTv;

  /**
   * Holds the TextView found under proximity_dis_one_id; despite the Id suffix it is a view, not a
   * numeric id.
   */
  @NonNull
  public final TextView proximityDisOneId;

  @NonNull
  public final TextView proximityDisTwoId;

  @NonNull
  public final Button proximityLevelOneCalibrateBtn;

  @NonNull
  public final TextView proximityLevelOneOffsetTv;

  @NonNull
  public final Button proximityLevelTwoCalibrateBtn;

  @NonNull
  public final TextView proximityLevelTwoOffsetTv;

  /**
   * Parameters follow the alphabetical order of the layout ids, the same order bind looks them up
   * in. Most parameters are TextViews, so swapping two of the same type would compile and bind the
   * wrong view.
   */
  private FakeProximityCalibrationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView calibrateResultOneTv, @NonNull TextView calibrateResultTwoTv,
      @NonNull TextView calibrationTipsTv, @NonNull TextView offsetCalibrateResultTv,
      @NonNull TextView proximityDisOneId, @NonNull TextView proximityDisTwoId,
      @NonNull Button proximityLevelOneCalibrateBtn, @NonNull TextView proximityLevelOneOffsetTv,
      @NonNull Button proximityLevelTwoCalibrateBtn, @NonNull TextView proximityLevelTwoOffsetTv) {
    this.rootView = rootView;
    this.calibrateResultOneTv = calibrateResultOneTv;
    this.calibrateResultTwoTv = calibrateResultTwoTv;
    this.calibrationTipsTv = calibrationTipsTv;
    this.offsetCalibrateResultTv = offsetCalibrateResultTv;
    this.proximityDisOneId = proximityDisOneId;
    this.proximityDisTwoId = proximityDisTwoId;
    this.proximityLevelOneCalibrateBtn = proximityLevelOneCalibrateBtn;
    this.proximityLevelOneOffsetTv = proximityLevelOneOffsetTv;
    this.proximityLevelTwoCalibrateBtn = proximityLevelTwoCalibrateBtn;
    this.proximityLevelTwoOffsetTv = proximityLevelTwoOffsetTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FakeProximityCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root receives no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FakeProximityCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. It only decides whether addView runs below,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fake_proximity_calibration_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FakeProximityCalibrationLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of missingId with the id of the first view not found.
    int id;
    missingId: {
      // Ten lookups follow in a fixed order. If both calibrate_result_one_tv and
      // calibration_tips_tv are missing, only calibrate_result_one_tv is reported.
      id = R.id.calibrate_result_one_tv;
      TextView calibrateResultOneTv = ViewBindings.findChildViewById(rootView, id);
      if (calibrateResultOneTv == null) {
        break missingId;
      }

      id = R.id.calibrate_result_two_tv;
      TextView calibrateResultTwoTv = ViewBindings.findChildViewById(rootView, id);
      if (calibrateResultTwoTv == null) {
        break missingId;
      }

      id = R.id.calibration_tips_tv;
      TextView calibrationTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (calibrationTipsTv == null) {
        break missingId;
      }

      id = R.id.offset_calibrate_result_tv;
      TextView offsetCalibrateResultTv = ViewBindings.findChildViewById(rootView, id);
      if (offsetCalibrateResultTv == null) {
        break missingId;
      }

      id = R.id.proximity_dis_one_id;
      TextView proximityDisOneId = ViewBindings.findChildViewById(rootView, id);
      if (proximityDisOneId == null) {
        break missingId;
      }

      id = R.id.proximity_dis_two_id;
      TextView proximityDisTwoId = ViewBindings.findChildViewById(rootView, id);
      if (proximityDisTwoId == null) {
        break missingId;
      }

      id = R.id.proximity_level_one_calibrate_btn;
      // A view with this id that is a plain TextView rather than a Button throws
      // ClassCastException here instead of being reported as a missing id.
      Button proximityLevelOneCalibrateBtn = ViewBindings.findChildViewById(rootView, id);
      if (proximityLevelOneCalibrateBtn == null) {
        break missingId;
      }

      id = R.id.proximity_level_one_offset_tv;
      TextView proximityLevelOneOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (proximityLevelOneOffsetTv == null) {
        break missingId;
      }

      id = R.id.proximity_level_two_calibrate_btn;
      Button proximityLevelTwoCalibrateBtn = ViewBindings.findChildViewById(rootView, id);
      if (proximityLevelTwoCalibrateBtn == null) {
        break missingId;
      }

      id = R.id.proximity_level_two_offset_tv;
      TextView proximityLevelTwoOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (proximityLevelTwoOffsetTv == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. A root of another class throws ClassCastException, and
      // only after every child lookup has passed.
      return new FakeProximityCalibrationLayoutBinding((RelativeLayout) rootView,
          calibrateResultOneTv, calibrateResultTwoTv, calibrationTipsTv, offsetCalibrateResultTv,
          proximityDisOneId, proximityDisTwoId, proximityLevelOneCalibrateBtn,
          proximityLevelOneOffsetTv, proximityLevelTwoCalibrateBtn, proximityLevelTwoOffsetTv);
    }
    // The reported name is the full resource name of the first missing id, for example one ending
    // in "id/proximity_dis_two_id" when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
