/*
 * Binds the fake_proximity_aftersale_calibration_layout layout, exposing calibrateBtn, a result
 * TextView and two offset TextViews beside its LinearLayout root. An instance comes only from
 * bind, which is reached directly with an inflated view or through the inflate overloads. bind
 * checks the four views in declaration order, from calibrate_btn to proximity_level_two_offset_tv,
 * and throws on the first one that is absent.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class FakeProximityAftersaleCalibrationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button calibrateBtn;

  @NonNull
  public final TextView calibrateResultTv;

  @NonNull
  public final TextView proximityLevelOneOffsetTv;

  @NonNull
  public final TextView proximityLevelTwoOffsetTv;

  private FakeProximityAftersaleCalibrationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button calibrateBtn, @NonNull TextView calibrateResultTv,
      @NonNull TextView proximityLevelOneOffsetTv, @NonNull TextView proximityLevelTwoOffsetTv) {
    this.rootView = rootView;
    this.calibrateBtn = calibrateBtn;
    this.calibrateResultTv = calibrateResultTv;
    this.proximityLevelOneOffsetTv = proximityLevelOneOffsetTv;
    this.proximityLevelTwoOffsetTv = proximityLevelTwoOffsetTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FakeProximityAftersaleCalibrationLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root gets no layout params from a parent and
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FakeProximityAftersaleCalibrationLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attachToParent false so its layout params apply. The actual attach
    // comes from the addView below, which fails if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fake_proximity_aftersale_calibration_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FakeProximityAftersaleCalibrationLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of missingId with the id of the first view not found.
    int id;
    missingId: {
      id = R.id.calibrate_btn;
      Button calibrateBtn = ViewBindings.findChildViewById(rootView, id);
      if (calibrateBtn == null) {
        break missingId;
      }

      id = R.id.calibrate_result_tv;
      TextView calibrateResultTv = ViewBindings.findChildViewById(rootView, id);
      if (calibrateResultTv == null) {
        break missingId;
      }

      id = R.id.proximity_level_one_offset_tv;
      // Both offset TextViews are required. A layout with only proximity_level_one_offset_tv still
      // fails at the next lookup, reporting proximity_level_two_offset_tv.
      TextView proximityLevelOneOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (proximityLevelOneOffsetTv == null) {
        break missingId;
      }

      id = R.id.proximity_level_two_offset_tv;
      TextView proximityLevelTwoOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (proximityLevelTwoOffsetTv == null) {
        break missingId;
      }

      // The missingId block does not cover the root cast. A root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view exception.
      return new FakeProximityAftersaleCalibrationLayoutBinding((LinearLayout) rootView, calibrateBtn,
          calibrateResultTv, proximityLevelOneOffsetTv, proximityLevelTwoOffsetTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
