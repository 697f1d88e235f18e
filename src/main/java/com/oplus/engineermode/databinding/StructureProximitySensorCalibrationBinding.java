/*
 * Gives typed access to the structure_proximity_sensor_calibration layout: its RelativeLayout
 * root, a calibrate Button and three TextViews. Both inflate overloads build the view tree and
 * pass it to bind, which looks up each child by ID and then constructs the holder. bind also works
 * on a view that was inflated elsewhere. Any missing child aborts with a NullPointerException, so
 * a returned instance has every field set.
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

public final class StructureProximitySensorCalibrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button calibrateBtn;

  @NonNull
  public final TextView calibrationSummaryTv;

  @NonNull
  public final TextView distanceTv;

  @NonNull
  public final TextView resultTv;

  private StructureProximitySensorCalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button calibrateBtn, @NonNull TextView calibrationSummaryTv,
      @NonNull TextView distanceTv, @NonNull TextView resultTv) {
    this.rootView = rootView;
    this.calibrateBtn = calibrateBtn;
    this.calibrationSummaryTv = calibrationSummaryTv;
    this.distanceTv = distanceTv;
    this.resultTv = resultTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StructureProximitySensorCalibrationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StructureProximitySensorCalibrationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own top view rather than
    // parent. A non-null parent still supplies layout params, and attaching is done by addView
    // below.
    View root = inflater.inflate(R.layout.structure_proximity_sensor_calibration, parent, false);
    // A true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StructureProximitySensorCalibrationBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it on the first missing ID. For
    // example, with calibrate_btn present but calibration_summary_tv absent, the exception names
    // calibration_summary_tv, and distance_tv and result_tv are never searched.
    missingId: {
      id = R.id.calibrate_btn;
      Button calibrateBtn = ViewBindings.findChildViewById(rootView, id);
      if (calibrateBtn == null) {
        break missingId;
      }

      id = R.id.calibration_summary_tv;
      TextView calibrationSummaryTv = ViewBindings.findChildViewById(rootView, id);
      if (calibrationSummaryTv == null) {
        break missingId;
      }

      id = R.id.distance_tv;
      TextView distanceTv = ViewBindings.findChildViewById(rootView, id);
      if (distanceTv == null) {
        break missingId;
      }

      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      return new StructureProximitySensorCalibrationBinding((RelativeLayout) rootView, calibrateBtn,
          calibrationSummaryTv, distanceTv, resultTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
