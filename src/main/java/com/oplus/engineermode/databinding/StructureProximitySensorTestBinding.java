/*
 * Binds the structure_proximity_sensor_test layout to typed fields: a check-distance Button, a
 * LinearLayout and two TextViews under a RelativeLayout root. Callers either inflate through the
 * static overloads or pass an existing view to bind; every path ends in bind. bind resolves each
 * child by ID in a fixed order and throws NullPointerException with the resource name of the first
 * one missing.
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

public final class StructureProximitySensorTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button checkDistanceBtn;

  @NonNull
  public final LinearLayout rawDataLayout;

  @NonNull
  public final TextView structureProximitySensorRawDataTv;

  @NonNull
  public final TextView sucess;

  private StructureProximitySensorTestBinding(@NonNull RelativeLayout rootView,
      @NonNull Button checkDistanceBtn, @NonNull LinearLayout rawDataLayout,
      @NonNull TextView structureProximitySensorRawDataTv, @NonNull TextView sucess) {
    this.rootView = rootView;
    this.checkDistanceBtn = checkDistanceBtn;
    this.rawDataLayout = rawDataLayout;
    this.structureProximitySensorRawDataTv = structureProximitySensorRawDataTv;
    this.sucess = sucess;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StructureProximitySensorTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StructureProximitySensorTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the inflated top view itself, which is what bind needs to cast.
    // With true, it would return parent instead.
    View root = inflater.inflate(R.layout.structure_proximity_sensor_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StructureProximitySensorTestBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run check_distance_btn, raw_data_layout, structure_proximity_sensor_raw_data_tv,
    // then sucess. Whichever is absent first is left in id for the message after the block.
    missingId: {
      id = R.id.check_distance_btn;
      Button checkDistanceBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkDistanceBtn == null) {
        break missingId;
      }

      id = R.id.raw_data_layout;
      LinearLayout rawDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (rawDataLayout == null) {
        break missingId;
      }

      id = R.id.structure_proximity_sensor_raw_data_tv;
      TextView structureProximitySensorRawDataTv = ViewBindings.findChildViewById(rootView, id);
      if (structureProximitySensorRawDataTv == null) {
        break missingId;
      }

      id = R.id.sucess;
      TextView sucess = ViewBindings.findChildViewById(rootView, id);
      if (sucess == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast demands a RelativeLayout root; any
      // other type throws ClassCastException.
      return new StructureProximitySensorTestBinding((RelativeLayout) rootView, checkDistanceBtn,
          rawDataLayout, structureProximitySensorRawDataTv, sucess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
