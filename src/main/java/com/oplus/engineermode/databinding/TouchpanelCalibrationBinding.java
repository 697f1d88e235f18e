/*
 * Holds the calibrate Button and result TextView of the touchpanel_calibration layout next to its
 * RelativeLayout root. The inflate overloads create the views and defer to bind, which finds both
 * children by ID and raises NullPointerException naming the first one missing.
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

public final class TouchpanelCalibrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button calibrateBtn;

  @NonNull
  public final TextView resultTv;

  private TouchpanelCalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button calibrateBtn, @NonNull TextView resultTv) {
    this.rootView = rootView;
    this.calibrateBtn = calibrateBtn;
    this.resultTv = resultTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TouchpanelCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchpanelCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root that bind casts; with true, inflate
    // would return parent instead.
    View root = inflater.inflate(R.layout.touchpanel_calibration, parent, false);
    // parent must be non-null when the flag is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchpanelCalibrationBinding bind(@NonNull View rootView) {
    int id;
    // If calibrate_btn exists but result_tv does not, the second check breaks out with id equal to
    // R.id.result_tv. getResourceName then turns it into the name shown in the message.
    missingId: {
      id = R.id.calibrate_btn;
      Button calibrateBtn = ViewBindings.findChildViewById(rootView, id);
      if (calibrateBtn == null) {
        break missingId;
      }

      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      return new TouchpanelCalibrationBinding((RelativeLayout) rootView, calibrateBtn, resultTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
