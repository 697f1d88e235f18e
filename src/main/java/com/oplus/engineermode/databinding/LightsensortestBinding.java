/*
 * Wraps the lightsensortest resource, keeping typed references to its RelativeLayout root and
 * thirteen children: eight text views, three linear layouts, a table layout and a button. The
 * inflate overloads inflate the layout and pass the root to bind. bind looks up each child by id
 * in a fixed order and builds the binding only once all thirteen are found. A missing child stops
 * the lookups at once and raises an exception naming it, so callers never receive a partly filled
 * binding.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class LightsensortestBinding implements ViewBinding {
  /**
   * Root returned by getRoot: the same view passed to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bMaxTv;

  @NonNull
  public final TextView gMaxTv;

  @NonNull
  public final Button lBtnExitTest;

  @NonNull
  public final TextView rMaxTv;

  @NonNull
  public final TextView rowCoeTv;

  @NonNull
  public final TableLayout screenLightSensorInfo;

  @NonNull
  public final LinearLayout tvLightAfterLayout;

  @NonNull
  public final TextView tvLightAfterShow;

  @NonNull
  public final LinearLayout tvLightBasicLayout;

  @NonNull
  public final TextView tvLightBasicShow;

  @NonNull
  public final LinearLayout tvLightCalibrateLayout;

  @NonNull
  public final TextView tvLightCalibrateShow;

  @NonNull
  public final TextView wMaxTv;

  private LightsensortestBinding(@NonNull RelativeLayout rootView, @NonNull TextView bMaxTv,
      @NonNull TextView gMaxTv, @NonNull Button lBtnExitTest, @NonNull TextView rMaxTv,
      @NonNull TextView rowCoeTv, @NonNull TableLayout screenLightSensorInfo,
      @NonNull LinearLayout tvLightAfterLayout, @NonNull TextView tvLightAfterShow,
      @NonNull LinearLayout tvLightBasicLayout, @NonNull TextView tvLightBasicShow,
      @NonNull LinearLayout tvLightCalibrateLayout, @NonNull TextView tvLightCalibrateShow,
      @NonNull TextView wMaxTv) {
    this.rootView = rootView;
    this.bMaxTv = bMaxTv;
    this.gMaxTv = gMaxTv;
    this.lBtnExitTest = lBtnExitTest;
    this.rMaxTv = rMaxTv;
    this.rowCoeTv = rowCoeTv;
    this.screenLightSensorInfo = screenLightSensorInfo;
    this.tvLightAfterLayout = tvLightAfterLayout;
    this.tvLightAfterShow = tvLightAfterShow;
    this.tvLightBasicLayout = tvLightBasicLayout;
    this.tvLightBasicShow = tvLightBasicShow;
    this.tvLightCalibrateLayout = tvLightCalibrateLayout;
    this.tvLightCalibrateShow = tvLightCalibrateShow;
    this.wMaxTv = wMaxTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightsensortestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false, so the returned
    // root is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightsensortestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root its layout params without adding it. The
    // explicit addView below then attaches it at most once and needs a non-null parent.
    View root = inflater.inflate(R.layout.lightsensortest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightsensortestBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the error names the one that is missing.
    int id;
    missingId: {
      // The thirteen lookups follow this fixed order. When several views are absent, only the
      // earliest in this order is reported.
      id = R.id.b_max_tv;
      TextView bMaxTv = ViewBindings.findChildViewById(rootView, id);
      if (bMaxTv == null) {
        break missingId;
      }

      id = R.id.g_max_tv;
      TextView gMaxTv = ViewBindings.findChildViewById(rootView, id);
      if (gMaxTv == null) {
        break missingId;
      }

      id = R.id.l_btn_exit_test;
      Button lBtnExitTest = ViewBindings.findChildViewById(rootView, id);
      if (lBtnExitTest == null) {
        break missingId;
      }

      id = R.id.r_max_tv;
      TextView rMaxTv = ViewBindings.findChildViewById(rootView, id);
      if (rMaxTv == null) {
        break missingId;
      }

      id = R.id.row_coe_tv;
      TextView rowCoeTv = ViewBindings.findChildViewById(rootView, id);
      if (rowCoeTv == null) {
        break missingId;
      }

      id = R.id.screen_light_sensor_info;
      // findChildViewById returns the type of the receiving variable. A view with this id that is
      // not a TableLayout therefore fails here with ClassCastException, rather than at the null
      // check below.
      TableLayout screenLightSensorInfo = ViewBindings.findChildViewById(rootView, id);
      if (screenLightSensorInfo == null) {
        break missingId;
      }

      id = R.id.tv_light_after_layout;
      LinearLayout tvLightAfterLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvLightAfterLayout == null) {
        break missingId;
      }

      id = R.id.tv_light_after_show;
      TextView tvLightAfterShow = ViewBindings.findChildViewById(rootView, id);
      if (tvLightAfterShow == null) {
        break missingId;
      }

      id = R.id.tv_light_basic_layout;
      LinearLayout tvLightBasicLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvLightBasicLayout == null) {
        break missingId;
      }

      id = R.id.tv_light_basic_show;
      TextView tvLightBasicShow = ViewBindings.findChildViewById(rootView, id);
      if (tvLightBasicShow == null) {
        break missingId;
      }

      id = R.id.tv_light_calibrate_layout;
      LinearLayout tvLightCalibrateLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvLightCalibrateLayout == null) {
        break missingId;
      }

      id = R.id.tv_light_calibrate_show;
      TextView tvLightCalibrateShow = ViewBindings.findChildViewById(rootView, id);
      if (tvLightCalibrateShow == null) {
        break missingId;
      }

      // w_max_tv is checked last, so its absence is reported only when the twelve earlier views
      // are all present.
      id = R.id.w_max_tv;
      TextView wMaxTv = ViewBindings.findChildViewById(rootView, id);
      if (wMaxTv == null) {
        break missingId;
      }

      // Reached only after all thirteen null checks pass. The root must be a RelativeLayout for
      // the cast.
      return new LightsensortestBinding((RelativeLayout) rootView, bMaxTv, gMaxTv, lBtnExitTest,
          rMaxTv, rowCoeTv, screenLightSensorInfo, tvLightAfterLayout, tvLightAfterShow,
          tvLightBasicLayout, tvLightBasicShow, tvLightCalibrateLayout, tvLightCalibrateShow,
          wMaxTv);
    }
    // For example, if b_max_tv and g_max_tv are found but l_btn_exit_test is absent, id holds
    // l_btn_exit_test and the exception message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
