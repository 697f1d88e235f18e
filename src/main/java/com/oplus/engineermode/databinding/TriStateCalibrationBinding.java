/*
 * Provides typed references to the tri_state_calibration layout: a startCalibration Button and
 * nine TextViews, from calResShow through resultUpShow plus hint, all under a RelativeLayout root.
 * Inflate creates the tree, optionally adds it to a parent and delegates to bind. bind checks
 * every child by ID in a fixed order and only then calls the private constructor. Because the
 * first absent ID throws NullPointerException, a caller never receives a partially filled binding.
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

public final class TriStateCalibrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView calResShow;

  @NonNull
  public final TextView failReasonShow;

  @NonNull
  public final TextView failShow;

  @NonNull
  public final TextView hallDataShow;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView resultDownMidShow;

  @NonNull
  public final TextView resultDownShow;

  @NonNull
  public final TextView resultUpMidShow;

  @NonNull
  public final TextView resultUpShow;

  @NonNull
  public final Button startCalibration;

  /**
   * The ten child views are passed positionally. Their order must match the arguments in bind's
   * constructor call, since nine share the TextView type and a swap would still compile.
   */
  private TriStateCalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView calResShow, @NonNull TextView failReasonShow, @NonNull TextView failShow,
      @NonNull TextView hallDataShow, @NonNull TextView hint, @NonNull TextView resultDownMidShow,
      @NonNull TextView resultDownShow, @NonNull TextView resultUpMidShow,
      @NonNull TextView resultUpShow, @NonNull Button startCalibration) {
    this.rootView = rootView;
    this.calResShow = calResShow;
    this.failReasonShow = failReasonShow;
    this.failShow = failShow;
    this.hallDataShow = hallDataShow;
    this.hint = hint;
    this.resultDownMidShow = resultDownMidShow;
    this.resultDownShow = resultDownShow;
    this.resultUpMidShow = resultUpMidShow;
    this.resultUpShow = resultUpShow;
    this.startCalibration = startCalibration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriStateCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root carries no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriStateCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root, which bind casts. Attaching, when
    // requested, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.tri_state_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriStateCalibrationBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups run from cal_res_show to start_calibration, and id is overwritten before
    // each. A layout lacking result_up_mid_show therefore yields a message naming
    // result_up_mid_show, even if result_up_show and start_calibration are also missing, because
    // the block exits at the first failure.
    missingId: {
      id = R.id.cal_res_show;
      TextView calResShow = ViewBindings.findChildViewById(rootView, id);
      if (calResShow == null) {
        break missingId;
      }

      id = R.id.fail_reason_show;
      TextView failReasonShow = ViewBindings.findChildViewById(rootView, id);
      if (failReasonShow == null) {
        break missingId;
      }

      id = R.id.fail_show;
      TextView failShow = ViewBindings.findChildViewById(rootView, id);
      if (failShow == null) {
        break missingId;
      }

      id = R.id.hall_data_show;
      TextView hallDataShow = ViewBindings.findChildViewById(rootView, id);
      if (hallDataShow == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.result_down_mid_show;
      TextView resultDownMidShow = ViewBindings.findChildViewById(rootView, id);
      if (resultDownMidShow == null) {
        break missingId;
      }

      id = R.id.result_down_show;
      TextView resultDownShow = ViewBindings.findChildViewById(rootView, id);
      if (resultDownShow == null) {
        break missingId;
      }

      id = R.id.result_up_mid_show;
      TextView resultUpMidShow = ViewBindings.findChildViewById(rootView, id);
      if (resultUpMidShow == null) {
        break missingId;
      }

      id = R.id.result_up_show;
      TextView resultUpShow = ViewBindings.findChildViewById(rootView, id);
      if (resultUpShow == null) {
        break missingId;
      }

      id = R.id.start_calibration;
      Button startCalibration = ViewBindings.findChildViewById(rootView, id);
      if (startCalibration == null) {
        break missingId;
      }

      // Constructed only after all ten checks pass; the root cast requires a RelativeLayout.
      return new TriStateCalibrationBinding((RelativeLayout) rootView, calResShow, failReasonShow,
          failShow, hallDataShow, hint, resultDownMidShow, resultDownShow, resultUpMidShow,
          resultUpShow, startCalibration);
    }
    // Turns the int ID left by the failed check into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
