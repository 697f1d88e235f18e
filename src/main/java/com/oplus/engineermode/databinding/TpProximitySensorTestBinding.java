/*
 * Binds the tp_proximity_sensor_test layout: a RelativeLayout root holding the proximityDis
 * TextView, the LinearLayout proximityDisLayout and the sucess TextView. Callers get an instance
 * only through inflate or bind, since the constructor is private. bind guarantees all three fields
 * are non-null by throwing NullPointerException for the first absent ID.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class TpProximitySensorTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView proximityDis;

  @NonNull
  public final LinearLayout proximityDisLayout;

  @NonNull
  public final TextView sucess;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private TpProximitySensorTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView proximityDis, @NonNull LinearLayout proximityDisLayout,
      @NonNull TextView sucess) {
    this.rootView = rootView;
    this.proximityDis = proximityDis;
    this.proximityDisLayout = proximityDisLayout;
    this.sucess = sucess;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TpProximitySensorTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TpProximitySensorTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and attaching afterwards keeps root as the layout's top view for bind's
    // cast.
    View root = inflater.inflate(R.layout.tp_proximity_sensor_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TpProximitySensorTestBinding bind(@NonNull View rootView) {
    int id;
    // For example, if proximity_dis and proximity_dis_layout resolve but sucess does not, id is
    // R.id.sucess when the block exits, and the message names that resource.
    missingId: {
      id = R.id.proximity_dis;
      TextView proximityDis = ViewBindings.findChildViewById(rootView, id);
      if (proximityDis == null) {
        break missingId;
      }

      id = R.id.proximity_dis_layout;
      LinearLayout proximityDisLayout = ViewBindings.findChildViewById(rootView, id);
      if (proximityDisLayout == null) {
        break missingId;
      }

      id = R.id.sucess;
      TextView sucess = ViewBindings.findChildViewById(rootView, id);
      if (sucess == null) {
        break missingId;
      }

      return new TpProximitySensorTestBinding((RelativeLayout) rootView, proximityDis,
          proximityDisLayout, sucess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
