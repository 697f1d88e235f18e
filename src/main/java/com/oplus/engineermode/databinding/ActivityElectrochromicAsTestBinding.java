/*
 * Binds the activity_electrochromic_as_test layout: a RelativeLayout root with result, state and
 * voltage text views, LinearLayout containers for state and voltage, and a start-self-test button.
 * inflate turns the resource into views and hands the root to bind. bind resolves the six children
 * in order and either returns a fully populated binding or throws a NullPointerException naming
 * the first ID it could not find.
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

public final class ActivityElectrochromicAsTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView miscResultInfo;

  /**
   * Typed as Button, so the view declared with misc_start_self_test_btn must be a Button or a
   * subclass; otherwise the lookup in bind throws ClassCastException.
   */
  @NonNull
  public final Button miscStartSelfTestBtn;

  @NonNull
  public final TextView miscStateInfo;

  @NonNull
  public final LinearLayout miscStateInfoLo;

  @NonNull
  public final TextView miscVoltageInfo;

  @NonNull
  public final LinearLayout miscVoltageInfoLo;

  private ActivityElectrochromicAsTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView miscResultInfo, @NonNull Button miscStartSelfTestBtn,
      @NonNull TextView miscStateInfo, @NonNull LinearLayout miscStateInfoLo,
      @NonNull TextView miscVoltageInfo, @NonNull LinearLayout miscVoltageInfoLo) {
    this.rootView = rootView;
    this.miscResultInfo = miscResultInfo;
    this.miscStartSelfTestBtn = miscStartSelfTestBtn;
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
  public static ActivityElectrochromicAsTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root's layout_ attributes get no parent to
    // resolve against, and the caller must add the root to a container if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityElectrochromicAsTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_electrochromic_as_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityElectrochromicAsTestBinding bind(@NonNull View rootView) {
    int id;
    // Example: a layout lacking misc_voltage_info_lo passes the first five lookups and breaks on
    // the sixth, and the message ends in id/misc_voltage_info_lo. id is reassigned before each
    // lookup for this reason.
    missingId: {
      id = R.id.misc_result_info;
      TextView miscResultInfo = ViewBindings.findChildViewById(rootView, id);
      if (miscResultInfo == null) {
        break missingId;
      }

      id = R.id.misc_start_self_test_btn;
      Button miscStartSelfTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (miscStartSelfTestBtn == null) {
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

      return new ActivityElectrochromicAsTestBinding((RelativeLayout) rootView, miscResultInfo,
          miscStartSelfTestBtn, miscStateInfo, miscStateInfoLo, miscVoltageInfo, miscVoltageInfoLo);
    }
    // Only reached through a break, so id is always the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
