/*
 * Maps the nine widgets of the sar_sensor_channel_info_layout resource onto final fields of one
 * binding object. Either inflate call builds the tree and passes its root to bind, which finds
 * each child by id in a fixed order. Only when every lookup succeeds does bind build the object
 * through the private constructor. A missing child ends the search and raises a
 * NullPointerException naming that child's resource, so a returned binding has all nine fields
 * set.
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

public final class SarSensorChannelInfoLayoutBinding implements ViewBinding {
  /**
   * getRoot returns this view; since bind casts its argument to RelativeLayout, a layout whose top
   * element is another type throws ClassCastException, and only after all nine lookups have
   * succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView sarDiffTv;

  @NonNull
  public final TextView sarDistanceTv;

  @NonNull
  public final TextView sarFarThresholdTv;

  @NonNull
  public final TextView sarNearThresholdTv;

  @NonNull
  public final TextView sarOffsetTv;

  @NonNull
  public final TextView sarSensorChannelTv;

  @NonNull
  public final LinearLayout sarSensorDetailLayout;

  @NonNull
  public final LinearLayout sarSensorFarThresholdLo;

  @NonNull
  public final LinearLayout sarSensorNearThresholdLo;

  private SarSensorChannelInfoLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView sarDiffTv, @NonNull TextView sarDistanceTv,
      @NonNull TextView sarFarThresholdTv, @NonNull TextView sarNearThresholdTv,
      @NonNull TextView sarOffsetTv, @NonNull TextView sarSensorChannelTv,
      @NonNull LinearLayout sarSensorDetailLayout, @NonNull LinearLayout sarSensorFarThresholdLo,
      @NonNull LinearLayout sarSensorNearThresholdLo) {
    this.rootView = rootView;
    this.sarDiffTv = sarDiffTv;
    this.sarDistanceTv = sarDistanceTv;
    this.sarFarThresholdTv = sarFarThresholdTv;
    this.sarNearThresholdTv = sarNearThresholdTv;
    this.sarOffsetTv = sarOffsetTv;
    this.sarSensorChannelTv = sarSensorChannelTv;
    this.sarSensorDetailLayout = sarSensorDetailLayout;
    this.sarSensorFarThresholdLo = sarSensorFarThresholdLo;
    this.sarSensorNearThresholdLo = sarSensorNearThresholdLo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SarSensorChannelInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach, leaving the caller to add getRoot() to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SarSensorChannelInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here whatever the caller asks, because LayoutInflater returns the parent
    // when attaching and bind needs the inflated root itself; the parent still shapes the root's
    // layout params.
    View root = inflater.inflate(R.layout.sar_sensor_channel_info_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SarSensorChannelInfoLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the order of the constructor's parameters; with sar_distance_tv and
      // sar_offset_tv both absent, the first break leaves id at sar_distance_tv and only that name
      // is reported.
      id = R.id.sar_diff_tv;
      TextView sarDiffTv = ViewBindings.findChildViewById(rootView, id);
      if (sarDiffTv == null) {
        break missingId;
      }

      id = R.id.sar_distance_tv;
      TextView sarDistanceTv = ViewBindings.findChildViewById(rootView, id);
      if (sarDistanceTv == null) {
        break missingId;
      }

      id = R.id.sar_far_threshold_tv;
      TextView sarFarThresholdTv = ViewBindings.findChildViewById(rootView, id);
      if (sarFarThresholdTv == null) {
        break missingId;
      }

      id = R.id.sar_near_threshold_tv;
      TextView sarNearThresholdTv = ViewBindings.findChildViewById(rootView, id);
      if (sarNearThresholdTv == null) {
        break missingId;
      }

      id = R.id.sar_offset_tv;
      TextView sarOffsetTv = ViewBindings.findChildViewById(rootView, id);
      if (sarOffsetTv == null) {
        break missingId;
      }

      id = R.id.sar_sensor_channel_tv;
      TextView sarSensorChannelTv = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorChannelTv == null) {
        break missingId;
      }

      id = R.id.sar_sensor_detail_layout;
      LinearLayout sarSensorDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorDetailLayout == null) {
        break missingId;
      }

      id = R.id.sar_sensor_far_threshold_lo;
      LinearLayout sarSensorFarThresholdLo = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorFarThresholdLo == null) {
        break missingId;
      }

      id = R.id.sar_sensor_near_threshold_lo;
      LinearLayout sarSensorNearThresholdLo = ViewBindings.findChildViewById(rootView, id);
      if (sarSensorNearThresholdLo == null) {
        break missingId;
      }

      // Every local is non-null here, matching the @NonNull parameters of the constructor.
      return new SarSensorChannelInfoLayoutBinding((RelativeLayout) rootView, sarDiffTv,
          sarDistanceTv, sarFarThresholdTv, sarNearThresholdTv, sarOffsetTv, sarSensorChannelTv,
          sarSensorDetailLayout, sarSensorFarThresholdLo, sarSensorNearThresholdLo);
    }
    // id still holds the value from the failed lookup, because each step assigns id before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
