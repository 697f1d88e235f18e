/*
 * Binds the msensortest layout to typed view references. inflate builds the tree from
 * R.layout.msensortest and hands its root to bind, which finds six TextViews and five
 * LinearLayouts below it. bind then passes them, with the root cast to RelativeLayout, to the
 * private constructor. The object keeps only these final references, so one instance serves one
 * inflated tree. bind also accepts a tree inflated elsewhere if it has the same ids and view
 * classes.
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

public final class MsensortestBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed only through getRoot, whose return type is narrowed to
   * RelativeLayout from the ViewBinding interface.
   */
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
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private MsensortestBinding(@NonNull RelativeLayout rootView, @NonNull TextView mAngleDir,
      @NonNull TextView mAngleShow, @NonNull TextView mAngleX, @NonNull TextView mAngleY,
      @NonNull TextView mAngleZ, @NonNull TextView mSensitivityShow,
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
  public static MsensortestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsensortestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters from parent
    // and still return the inflated root. With true it would return parent itself, and bind would
    // search the wrong tree.
    View root = inflater.inflate(R.layout.msensortest, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsensortestBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // Each break leaves id holding the failed lookup, so the order below decides which name is
    // reported. If m_angle_show and mensor_x are both absent, the message names m_angle_show. A
    // view found under an id but of another class fails with ClassCastException at its assignment
    // instead.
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

      // Throws ClassCastException if the root is not a RelativeLayout, even after every child was
      // found.
      return new MsensortestBinding((RelativeLayout) rootView, mAngleDir, mAngleShow, mAngleX,
          mAngleY, mAngleZ, mSensitivityShow, mensorDir, mensorX, mensorY, mensorZ, msensorAngle);
    }
    // getResourceName yields package:type/entry, e.g. com.oplus.engineermode:id/m_angle_dir when
    // the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
