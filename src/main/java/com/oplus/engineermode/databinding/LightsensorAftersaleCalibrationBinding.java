/*
 * Wraps the lightsensor_aftersale_calibration resource, keeping typed references to its
 * RelativeLayout root, one button and three text views. The inflate overloads inflate the layout
 * and hand its root to bind. bind checks the four ids in order and builds the binding only when
 * all are present.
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

public final class LightsensorAftersaleCalibrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button caliOffsetBtn;

  @NonNull
  public final TextView goldenValueDataTv;

  @NonNull
  public final TextView goldenValueTipTv;

  @NonNull
  public final TextView testReslutTv;

  private LightsensorAftersaleCalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button caliOffsetBtn, @NonNull TextView goldenValueDataTv,
      @NonNull TextView goldenValueTipTv, @NonNull TextView testReslutTv) {
    this.rootView = rootView;
    this.caliOffsetBtn = caliOffsetBtn;
    this.goldenValueDataTv = goldenValueDataTv;
    this.goldenValueTipTv = goldenValueTipTv;
    this.testReslutTv = testReslutTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightsensorAftersaleCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightsensorAftersaleCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. When attachToParent is true the root is added once
    // below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.lightsensor_aftersale_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightsensorAftersaleCalibrationBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the error names the one that is missing.
    int id;
    missingId: {
      // If both cali_offset_btn and test_reslut_tv are absent, the break happens here and only
      // cali_offset_btn is named.
      id = R.id.cali_offset_btn;
      Button caliOffsetBtn = ViewBindings.findChildViewById(rootView, id);
      if (caliOffsetBtn == null) {
        break missingId;
      }

      id = R.id.golden_value_data_tv;
      TextView goldenValueDataTv = ViewBindings.findChildViewById(rootView, id);
      if (goldenValueDataTv == null) {
        break missingId;
      }

      id = R.id.golden_value_tip_tv;
      TextView goldenValueTipTv = ViewBindings.findChildViewById(rootView, id);
      if (goldenValueTipTv == null) {
        break missingId;
      }

      id = R.id.test_reslut_tv;
      TextView testReslutTv = ViewBindings.findChildViewById(rootView, id);
      if (testReslutTv == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a RelativeLayout.
      return new LightsensorAftersaleCalibrationBinding((RelativeLayout) rootView, caliOffsetBtn,
          goldenValueDataTv, goldenValueTipTv, testReslutTv);
    }
    // id holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
