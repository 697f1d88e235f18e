/*
 * Binds the model_sensor_calibration layout: a RelativeLayout root holding a text view and a list
 * view. inflate passes the new tree to bind, which looks up result and then sensor_listview and
 * builds the binding only if both exist.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ModelSensorCalibrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView result;

  @NonNull
  public final ListView sensorListview;

  private ModelSensorCalibrationBinding(@NonNull RelativeLayout rootView, @NonNull TextView result,
      @NonNull ListView sensorListview) {
    this.rootView = rootView;
    this.result = result;
    this.sensorListview = sensorListview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModelSensorCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModelSensorCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a non-null parent only lends layout parameters; the view is added
    // to it below when attachToParent is true.
    View root = inflater.inflate(R.layout.model_sensor_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModelSensorCalibrationBinding bind(@NonNull View rootView) {
    // Tracks the id of each lookup so the first missing view can be reported by name.
    int id;
    // A break carries id out of the block. If result is missing, id names it and sensor_listview
    // is never looked up. If only sensor_listview is missing, the first lookup passes and id names
    // the second.
    missingId: {
      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.sensor_listview;
      ListView sensorListview = ViewBindings.findChildViewById(rootView, id);
      if (sensorListview == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, otherwise it throws
      // ClassCastException.
      return new ModelSensorCalibrationBinding((RelativeLayout) rootView, result, sensorListview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
