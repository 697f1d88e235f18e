/*
 * Binds four views of the back_lightsensor_aftersale_calibration layout under a RelativeLayout
 * root: the back_cali_offset_btn Button and three TextViews for golden value data, golden value
 * tip and test result. inflate creates the layout and hands its root to bind. bind looks up the
 * four ids in order and returns a binding with no null fields, or throws naming the first id that
 * is absent.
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

public final class BackLightsensorAftersaleCalibrationBinding implements ViewBinding {
  /**
   * Root returned by getRoot; its RelativeLayout type is enforced by the cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only Button in this binding; a view of another type at back_cali_offset_btn makes bind
   * throw ClassCastException at the assignment.
   */
  @NonNull
  public final Button backCaliOffsetBtn;

  @NonNull
  public final TextView backGoldenValueDataTv;

  @NonNull
  public final TextView backGoldenValueTipTv;

  @NonNull
  public final TextView backTestReslutTv;

  /**
   * Private, so bind is the only way to create an instance and every field is known to be
   * non-null.
   */
  private BackLightsensorAftersaleCalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button backCaliOffsetBtn, @NonNull TextView backGoldenValueDataTv,
      @NonNull TextView backGoldenValueTipTv, @NonNull TextView backTestReslutTv) {
    this.rootView = rootView;
    this.backCaliOffsetBtn = backCaliOffsetBtn;
    this.backGoldenValueDataTv = backGoldenValueDataTv;
    this.backGoldenValueTipTv = backGoldenValueTipTv;
    this.backTestReslutTv = backTestReslutTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackLightsensorAftersaleCalibrationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackLightsensorAftersaleCalibrationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns this layout's own root, which bind needs as its lookup
    // root, while parent, if present, still supplies layout params.
    View root = inflater.inflate(R.layout.back_lightsensor_aftersale_calibration, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackLightsensorAftersaleCalibrationBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it identifies the view that was not found;
    // later ids are never checked.
    int id;
    missingId: {
      id = R.id.back_cali_offset_btn;
      Button backCaliOffsetBtn = ViewBindings.findChildViewById(rootView, id);
      if (backCaliOffsetBtn == null) {
        break missingId;
      }

      id = R.id.back_golden_value_data_tv;
      TextView backGoldenValueDataTv = ViewBindings.findChildViewById(rootView, id);
      if (backGoldenValueDataTv == null) {
        break missingId;
      }

      id = R.id.back_golden_value_tip_tv;
      TextView backGoldenValueTipTv = ViewBindings.findChildViewById(rootView, id);
      if (backGoldenValueTipTv == null) {
        break missingId;
      }

      id = R.id.back_test_reslut_tv;
      TextView backTestReslutTv = ViewBindings.findChildViewById(rootView, id);
      if (backTestReslutTv == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, only after all four
      // children were found.
      return new BackLightsensorAftersaleCalibrationBinding((RelativeLayout) rootView,
          backCaliOffsetBtn, backGoldenValueDataTv, backGoldenValueTipTv, backTestReslutTv);
    }
    // Reached only when a lookup broke out of the block; the message carries the id's resource
    // name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
