/*
 * Inflates the gsensortest layout, or wraps a view already built from it, and holds its
 * LinearLayout root together with five nested LinearLayouts, an exit button and nine text views as
 * final fields. Both inflate overloads end in bind. bind looks up the fifteen child ids in
 * declaration order and calls the private constructor only when none is missing, so a returned
 * binding has all fields non-null. On the first missing id the labeled block is left early and a
 * NullPointerException carrying that id's resource name is thrown.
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

public final class GsensortestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout gBottomBar;

  @NonNull
  public final Button gBtnExitTest;

  @NonNull
  public final LinearLayout gensorX;

  @NonNull
  public final LinearLayout gensorY;

  @NonNull
  public final LinearLayout gensorZ;

  @NonNull
  public final LinearLayout gsensorAngle;

  @NonNull
  public final TextView gsensorX;

  @NonNull
  public final TextView gsensorY;

  @NonNull
  public final TextView gsensorZ;

  @NonNull
  public final TextView result;

  @NonNull
  public final TextView tvAngleShow;

  @NonNull
  public final TextView tvAngleX;

  @NonNull
  public final TextView tvAngleY;

  @NonNull
  public final TextView tvAngleZ;

  @NonNull
  public final TextView tvScreenorientShow;

  private GsensortestBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout gBottomBar,
      @NonNull Button gBtnExitTest, @NonNull LinearLayout gensorX, @NonNull LinearLayout gensorY,
      @NonNull LinearLayout gensorZ, @NonNull LinearLayout gsensorAngle,
      @NonNull TextView gsensorX, @NonNull TextView gsensorY, @NonNull TextView gsensorZ,
      @NonNull TextView result, @NonNull TextView tvAngleShow, @NonNull TextView tvAngleX,
      @NonNull TextView tvAngleY, @NonNull TextView tvAngleZ,
      @NonNull TextView tvScreenorientShow) {
    this.rootView = rootView;
    this.gBottomBar = gBottomBar;
    this.gBtnExitTest = gBtnExitTest;
    this.gensorX = gensorX;
    this.gensorY = gensorY;
    this.gensorZ = gensorZ;
    this.gsensorAngle = gsensorAngle;
    this.gsensorX = gsensorX;
    this.gsensorY = gsensorY;
    this.gsensorZ = gsensorZ;
    this.result = result;
    this.tvAngleShow = tvAngleShow;
    this.tvAngleX = tvAngleX;
    this.tvAngleY = tvAngleY;
    this.tvAngleZ = tvAngleZ;
    this.tvScreenorientShow = tvScreenorientShow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GsensortestBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent layout params; the caller decides where to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GsensortestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and addView below does it instead; when attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.gsensortest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GsensortestBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow field order, g_bottom_bar first and tv_screenorient_show last. Example: if
      // gensor_y and tv_angle_z are both absent, the block breaks at gensor_y, id keeps
      // R.id.gensor_y, and that is the only name in the message.
      id = R.id.g_bottom_bar;
      // findChildViewById is generic, so a view with this id that is not a LinearLayout causes
      // ClassCastException here rather than a break.
      LinearLayout gBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (gBottomBar == null) {
        break missingId;
      }

      id = R.id.g_btn_exit_test;
      Button gBtnExitTest = ViewBindings.findChildViewById(rootView, id);
      if (gBtnExitTest == null) {
        break missingId;
      }

      id = R.id.gensor_x;
      LinearLayout gensorX = ViewBindings.findChildViewById(rootView, id);
      if (gensorX == null) {
        break missingId;
      }

      id = R.id.gensor_y;
      LinearLayout gensorY = ViewBindings.findChildViewById(rootView, id);
      if (gensorY == null) {
        break missingId;
      }

      id = R.id.gensor_z;
      LinearLayout gensorZ = ViewBindings.findChildViewById(rootView, id);
      if (gensorZ == null) {
        break missingId;
      }

      id = R.id.gsensor_angle;
      LinearLayout gsensorAngle = ViewBindings.findChildViewById(rootView, id);
      if (gsensorAngle == null) {
        break missingId;
      }

      id = R.id.gsensor_x;
      TextView gsensorX = ViewBindings.findChildViewById(rootView, id);
      if (gsensorX == null) {
        break missingId;
      }

      id = R.id.gsensor_y;
      TextView gsensorY = ViewBindings.findChildViewById(rootView, id);
      if (gsensorY == null) {
        break missingId;
      }

      id = R.id.gsensor_z;
      TextView gsensorZ = ViewBindings.findChildViewById(rootView, id);
      if (gsensorZ == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.tv_angle_show;
      TextView tvAngleShow = ViewBindings.findChildViewById(rootView, id);
      if (tvAngleShow == null) {
        break missingId;
      }

      id = R.id.tv_angle_x;
      TextView tvAngleX = ViewBindings.findChildViewById(rootView, id);
      if (tvAngleX == null) {
        break missingId;
      }

      id = R.id.tv_angle_y;
      TextView tvAngleY = ViewBindings.findChildViewById(rootView, id);
      if (tvAngleY == null) {
        break missingId;
      }

      id = R.id.tv_angle_z;
      TextView tvAngleZ = ViewBindings.findChildViewById(rootView, id);
      if (tvAngleZ == null) {
        break missingId;
      }

      id = R.id.tv_screenorient_show;
      TextView tvScreenorientShow = ViewBindings.findChildViewById(rootView, id);
      if (tvScreenorientShow == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout for this cast to succeed.
      return new GsensortestBinding((LinearLayout) rootView, gBottomBar, gBtnExitTest, gensorX,
          gensorY, gensorZ, gsensorAngle, gsensorX, gsensorY, gsensorZ, result, tvAngleShow,
          tvAngleX, tvAngleY, tvAngleZ, tvScreenorientShow);
    }
    // getResourceName gives package:type/entry, so the exception shows the missing id's name
    // instead of its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
