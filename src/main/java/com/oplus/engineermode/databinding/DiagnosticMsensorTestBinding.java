/*
 * Exposes the views of the diagnostic_msensor_test layout as typed fields: six TextViews and five
 * LinearLayouts under a RelativeLayout root. Either inflate overload builds the view tree and
 * passes its root to bind. bind resolves the eleven children by ID in a fixed order and calls the
 * private constructor only when every one is present. The first ID that cannot be found aborts
 * binding with a NullPointerException carrying its resource name, so callers never get a partly
 * bound object.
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

public final class DiagnosticMsensorTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView mAngleDir;

  @NonNull
  public final TextView mAngleShow;

  @NonNull
  public final TextView mAngleX;

  @NonNull
  public final TextView mAngleY;

  @NonNull
  public final TextView mAngleZ;

  @NonNull
  public final TextView mSensitivityShow;

  @NonNull
  public final LinearLayout mensorDir;

  @NonNull
  public final LinearLayout mensorX;

  @NonNull
  public final LinearLayout mensorY;

  @NonNull
  public final LinearLayout mensorZ;

  @NonNull
  public final LinearLayout msensorAngle;

  /**
   * Private, so the only path to an instance is bind, which guarantees all eleven arguments are
   * non-null.
   */
  private DiagnosticMsensorTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView mAngleDir, @NonNull TextView mAngleShow, @NonNull TextView mAngleX,
      @NonNull TextView mAngleY, @NonNull TextView mAngleZ, @NonNull TextView mSensitivityShow,
      @NonNull LinearLayout mensorDir, @NonNull LinearLayout mensorX, @NonNull LinearLayout mensorY,
      @NonNull LinearLayout mensorZ, @NonNull LinearLayout msensorAngle) {
    this.rootView = rootView;
    this.mAngleDir = mAngleDir;
    this.mAngleShow = mAngleShow;
    this.mAngleX = mAngleX;
    this.mAngleY = mAngleY;
    this.mAngleZ = mAngleZ;
    this.mSensitivityShow = mSensitivityShow;
    this.mensorDir = mensorDir;
    this.mensorX = mensorX;
    this.mensorY = mensorY;
    this.mensorZ = mensorZ;
    this.msensorAngle = msensorAngle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticMsensorTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, leaving the root unattached and
    // without layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticMsensorTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind needs; passing
    // parent still lets inflate build matching layout params.
    View root = inflater.inflate(R.layout.diagnostic_msensor_test, parent, false);
    // Attaching is done by hand after inflation; a null parent with this flag set throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticMsensorTestBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be named in the error.
    int id;
    // Every lookup writes id first, so a break leaves id naming the view just searched. With
    // mensor_x missing, eight lookups run and the message names mensor_x, while mensor_y, mensor_z
    // and msensor_angle are never looked up.
    missingId: {
      id = R.id.m_angle_dir;
      TextView mAngleDir = ViewBindings.findChildViewById(rootView, id);
      if (mAngleDir == null) {
        break missingId;
      }

      id = R.id.m_angle_show;
      TextView mAngleShow = ViewBindings.findChildViewById(rootView, id);
      if (mAngleShow == null) {
        break missingId;
      }

      id = R.id.m_angle_x;
      TextView mAngleX = ViewBindings.findChildViewById(rootView, id);
      if (mAngleX == null) {
        break missingId;
      }

      id = R.id.m_angle_y;
      TextView mAngleY = ViewBindings.findChildViewById(rootView, id);
      if (mAngleY == null) {
        break missingId;
      }

      id = R.id.m_angle_z;
      TextView mAngleZ = ViewBindings.findChildViewById(rootView, id);
      if (mAngleZ == null) {
        break missingId;
      }

      id = R.id.m_sensitivity_show;
      TextView mSensitivityShow = ViewBindings.findChildViewById(rootView, id);
      if (mSensitivityShow == null) {
        break missingId;
      }

      id = R.id.mensor_dir;
      LinearLayout mensorDir = ViewBindings.findChildViewById(rootView, id);
      if (mensorDir == null) {
        break missingId;
      }

      id = R.id.mensor_x;
      LinearLayout mensorX = ViewBindings.findChildViewById(rootView, id);
      if (mensorX == null) {
        break missingId;
      }

      id = R.id.mensor_y;
      LinearLayout mensorY = ViewBindings.findChildViewById(rootView, id);
      if (mensorY == null) {
        break missingId;
      }

      id = R.id.mensor_z;
      LinearLayout mensorZ = ViewBindings.findChildViewById(rootView, id);
      if (mensorZ == null) {
        break missingId;
      }

      id = R.id.msensor_angle;
      LinearLayout msensorAngle = ViewBindings.findChildViewById(rootView, id);
      if (msensorAngle == null) {
        break missingId;
      }

      // Runs only once all eleven views are found; the cast needs the root to be a RelativeLayout
      // or it throws ClassCastException.
      return new DiagnosticMsensorTestBinding((RelativeLayout) rootView, mAngleDir, mAngleShow,
          mAngleX, mAngleY, mAngleZ, mSensitivityShow, mensorDir, mensorX, mensorY, mensorZ,
          msensorAngle);
    }
    // Reached solely through a break out of the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
