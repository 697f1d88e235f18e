/*
 * Binds the diagnostic_gsensor_test layout to four required TextView fields under a RelativeLayout
 * root: one for an angle and one each for X, Y and Z, going by their IDs. inflate creates the tree
 * and passes it to bind. bind finds the four children in order and throws on the first one that is
 * absent. Otherwise it builds an instance whose final fields are never null and stay tied to that
 * single view tree.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class DiagnosticGsensorTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView autoAgingGSensorAngle;

  @NonNull
  public final TextView autoAgingGSensorX;

  @NonNull
  public final TextView autoAgingGSensorY;

  @NonNull
  public final TextView autoAgingGSensorZ;

  /**
   * Private, so bind is the only caller; the four TextView parameters share one type, so their
   * order must match the call in bind or the angle and axis fields would be swapped silently.
   */
  private DiagnosticGsensorTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView autoAgingGSensorAngle, @NonNull TextView autoAgingGSensorX,
      @NonNull TextView autoAgingGSensorY, @NonNull TextView autoAgingGSensorZ) {
    this.rootView = rootView;
    this.autoAgingGSensorAngle = autoAgingGSensorAngle;
    this.autoAgingGSensorX = autoAgingGSensorX;
    this.autoAgingGSensorY = autoAgingGSensorY;
    this.autoAgingGSensorZ = autoAgingGSensorZ;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticGsensorTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticGsensorTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout root as the returned view so bind searches and casts the right tree;
    // attaching, when requested, is done afterwards with addView.
    final View root = inflater.inflate(R.layout.diagnostic_gsensor_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return DiagnosticGsensorTestBinding.bind(root);
  }

  @NonNull
  public static DiagnosticGsensorTestBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out and is reported by its ID.
    int id;
    // The angle view is looked up first, then X, Y and Z. If only the Z view is missing, three
    // lookups succeed and the block breaks with id equal to R.id.autoAgingGSensorZ.
    missingId: {
      id = R.id.autoAgingGSensorAngle;
      TextView autoAgingGSensorAngle = ViewBindings.findChildViewById(rootView, id);
      if (autoAgingGSensorAngle == null) {
        break missingId;
      }

      id = R.id.autoAgingGSensorX;
      TextView autoAgingGSensorX = ViewBindings.findChildViewById(rootView, id);
      if (autoAgingGSensorX == null) {
        break missingId;
      }

      id = R.id.autoAgingGSensorY;
      TextView autoAgingGSensorY = ViewBindings.findChildViewById(rootView, id);
      if (autoAgingGSensorY == null) {
        break missingId;
      }

      id = R.id.autoAgingGSensorZ;
      TextView autoAgingGSensorZ = ViewBindings.findChildViewById(rootView, id);
      if (autoAgingGSensorZ == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // here.
      return new DiagnosticGsensorTestBinding((RelativeLayout) rootView, autoAgingGSensorAngle,
          autoAgingGSensorX, autoAgingGSensorY, autoAgingGSensorZ);
    }
    // These IDs keep their camel case, so a missing Z view gives "Missing required view with ID:
    // com.oplus.engineermode:id/autoAgingGSensorZ".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
