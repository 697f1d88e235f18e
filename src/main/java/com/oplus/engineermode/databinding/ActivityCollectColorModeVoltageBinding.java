/*
 * Gives typed access to the views of the activity_collect_color_mode_voltage layout, whose root is
 * a RelativeLayout holding several info text fields, their LinearLayout containers and a start
 * button. inflate builds the tree from the resource and passes the root to bind; bind can also be
 * called directly on a tree inflated elsewhere. bind resolves every field before constructing the
 * object, so an instance never holds a null view. The constructor is private, so bind is the only
 * way to get one.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivityCollectColorModeVoltageBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot with the narrower RelativeLayout type, which is also
   * what bind casts the root to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView miscColorVoltageInfo;

  /**
   * Each ...Lo field is typed as a LinearLayout, so bind fails with ClassCastException if the
   * layout declares that ID on a view of another class.
   */
  @NonNull
  public final LinearLayout miscColorVoltageInfoLo;

  @NonNull
  public final TextView miscCountInfo;

  @NonNull
  public final LinearLayout miscCountInfoLo;

  @NonNull
  public final TextView miscResultInfo;

  @NonNull
  public final Button miscStartSampleBtn;

  @NonNull
  public final TextView miscStateInfo;

  @NonNull
  public final LinearLayout miscStateInfoLo;

  @NonNull
  public final TextView miscVoltageInfo;

  @NonNull
  public final LinearLayout miscVoltageInfoLo;

  private ActivityCollectColorModeVoltageBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView miscColorVoltageInfo, @NonNull LinearLayout miscColorVoltageInfoLo,
      @NonNull TextView miscCountInfo, @NonNull LinearLayout miscCountInfoLo,
      @NonNull TextView miscResultInfo, @NonNull Button miscStartSampleBtn,
      @NonNull TextView miscStateInfo, @NonNull LinearLayout miscStateInfoLo,
      @NonNull TextView miscVoltageInfo, @NonNull LinearLayout miscVoltageInfoLo) {
    this.rootView = rootView;
    this.miscColorVoltageInfo = miscColorVoltageInfo;
    this.miscColorVoltageInfoLo = miscColorVoltageInfoLo;
    this.miscCountInfo = miscCountInfo;
    this.miscCountInfoLo = miscCountInfoLo;
    this.miscResultInfo = miscResultInfo;
    this.miscStartSampleBtn = miscStartSampleBtn;
    this.miscStateInfo = miscStateInfo;
    this.miscStateInfoLo = miscStateInfoLo;
    this.miscVoltageInfo = miscVoltageInfo;
    this.miscVoltageInfoLo = miscVoltageInfoLo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCollectColorModeVoltageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollectColorModeVoltageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_collect_color_mode_voltage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollectColorModeVoltageBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and stop at the first missing ID. id still holds that ID when
    // the block is left, which is how the message names the right view. Example: if
    // misc_count_info_lo is absent, the first three lookups succeed, id ends as
    // R.id.misc_count_info_lo, and the exception text ends in id/misc_count_info_lo.
    missingId: {
      id = R.id.misc_color_voltage_info;
      TextView miscColorVoltageInfo = ViewBindings.findChildViewById(rootView, id);
      if (miscColorVoltageInfo == null) {
        break missingId;
      }

      id = R.id.misc_color_voltage_info_lo;
      LinearLayout miscColorVoltageInfoLo = ViewBindings.findChildViewById(rootView, id);
      if (miscColorVoltageInfoLo == null) {
        break missingId;
      }

      id = R.id.misc_count_info;
      TextView miscCountInfo = ViewBindings.findChildViewById(rootView, id);
      if (miscCountInfo == null) {
        break missingId;
      }

      id = R.id.misc_count_info_lo;
      LinearLayout miscCountInfoLo = ViewBindings.findChildViewById(rootView, id);
      if (miscCountInfoLo == null) {
        break missingId;
      }

      id = R.id.misc_result_info;
      TextView miscResultInfo = ViewBindings.findChildViewById(rootView, id);
      if (miscResultInfo == null) {
        break missingId;
      }

      id = R.id.misc_start_sample_btn;
      Button miscStartSampleBtn = ViewBindings.findChildViewById(rootView, id);
      if (miscStartSampleBtn == null) {
        break missingId;
      }

      id = R.id.misc_state_info;
      TextView miscStateInfo = ViewBindings.findChildViewById(rootView, id);
      if (miscStateInfo == null) {
        break missingId;
      }

      id = R.id.misc_state_info_lo;
      LinearLayout miscStateInfoLo = ViewBindings.findChildViewById(rootView, id);
      if (miscStateInfoLo == null) {
        break missingId;
      }

      id = R.id.misc_voltage_info;
      TextView miscVoltageInfo = ViewBindings.findChildViewById(rootView, id);
      if (miscVoltageInfo == null) {
        break missingId;
      }

      id = R.id.misc_voltage_info_lo;
      LinearLayout miscVoltageInfoLo = ViewBindings.findChildViewById(rootView, id);
      if (miscVoltageInfoLo == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The RelativeLayout cast happens last, so a
      // root of another class raises ClassCastException only when every child is present.
      return new ActivityCollectColorModeVoltageBinding((RelativeLayout) rootView,
          miscColorVoltageInfo, miscColorVoltageInfoLo, miscCountInfo, miscCountInfoLo,
          miscResultInfo, miscStartSampleBtn, miscStateInfo, miscStateInfoLo, miscVoltageInfo,
          miscVoltageInfoLo);
    }
    // getResourceName gives a package:type/entry string, so the message identifies the view by its
    // XML name rather than its integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
