/*
 * Gives typed access to the ultrasound_proximity_sensor_test layout: a RelativeLayout root with
 * proximityDis, proximityDisLayout and sucess. The static inflate overloads create the tree and
 * pass it to bind. bind resolves the three IDs in order and builds the instance only when each was
 * found; the first missing one aborts with NullPointerException.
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

public final class UltrasoundProximitySensorTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView proximityDis;

  @NonNull
  public final LinearLayout proximityDisLayout;

  @NonNull
  public final TextView sucess;

  /**
   * Private, so every instance passes through bind's checks first.
   */
  private UltrasoundProximitySensorTestBinding(@NonNull RelativeLayout rootView,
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
  public static UltrasoundProximitySensorTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UltrasoundProximitySensorTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the inflated root, which bind later casts. At this
    // point parent, if non-null, only contributes layout params.
    View root = inflater.inflate(R.layout.ultrasound_proximity_sensor_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UltrasoundProximitySensorTestBinding bind(@NonNull View rootView) {
    int id;
    // If proximity_dis is missing, the first check breaks out immediately with id on
    // R.id.proximity_dis, and the other two IDs are not searched.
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

      // The cast fails with ClassCastException unless the root is a RelativeLayout.
      return new UltrasoundProximitySensorTestBinding((RelativeLayout) rootView, proximityDis,
          proximityDisLayout, sucess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
