/*
 * Holds typed references to the views of the activity_electrochromic_test layout, which has a
 * RelativeLayout root with five buttons, three text views and a LinearLayout. Callers either
 * inflate the layout through one of the two inflate methods, which both end in bind, or pass an
 * already inflated root straight to bind. bind resolves all nine children by id in a fixed order
 * and builds an instance only when all nine are found, so every public field of a returned object
 * is non-null.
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

public final class ActivityElectrochromicTestBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It stays private and is exposed only through getRoot, which
   * returns it already typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button miscBleached;

  @NonNull
  public final Button miscColoured;

  @NonNull
  public final TextView miscElectrochromicInfo;

  @NonNull
  public final TextView miscElectrochromicState;

  @NonNull
  public final TextView miscElectrochromicVoltage;

  @NonNull
  public final Button miscFail;

  @NonNull
  public final Button miscIntermediate;

  @NonNull
  public final LinearLayout miscJudge;

  @NonNull
  public final Button miscSuccess;

  /**
   * Private, so bind is the only way to get an instance. It just stores the views that bind has
   * already checked for null.
   */
  private ActivityElectrochromicTestBinding(@NonNull RelativeLayout rootView,
      @NonNull Button miscBleached, @NonNull Button miscColoured,
      @NonNull TextView miscElectrochromicInfo, @NonNull TextView miscElectrochromicState,
      @NonNull TextView miscElectrochromicVoltage, @NonNull Button miscFail,
      @NonNull Button miscIntermediate, @NonNull LinearLayout miscJudge,
      @NonNull Button miscSuccess) {
    this.rootView = rootView;
    this.miscBleached = miscBleached;
    this.miscColoured = miscColoured;
    this.miscElectrochromicInfo = miscElectrochromicInfo;
    this.miscElectrochromicState = miscElectrochromicState;
    this.miscElectrochromicVoltage = miscElectrochromicVoltage;
    this.miscFail = miscFail;
    this.miscIntermediate = miscIntermediate;
    this.miscJudge = miscJudge;
    this.miscSuccess = miscSuccess;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityElectrochromicTestBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters are not resolved against any container
    // and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityElectrochromicTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root, which is what bind needs. When
    // parent is given, it only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_electrochromic_test, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityElectrochromicTestBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Each step stores the id before its lookup, so after a break id holds the first missing one.
    // For example, if misc_bleached is found but misc_coloured is not, the block exits with id
    // equal to R.id.misc_coloured, and the seven later ids are never looked up.
    missingId: {
      id = R.id.misc_bleached;
      Button miscBleached = ViewBindings.findChildViewById(rootView, id);
      if (miscBleached == null) {
        break missingId;
      }

      id = R.id.misc_coloured;
      Button miscColoured = ViewBindings.findChildViewById(rootView, id);
      if (miscColoured == null) {
        break missingId;
      }

      id = R.id.misc_electrochromic_info;
      TextView miscElectrochromicInfo = ViewBindings.findChildViewById(rootView, id);
      if (miscElectrochromicInfo == null) {
        break missingId;
      }

      id = R.id.misc_electrochromic_state;
      TextView miscElectrochromicState = ViewBindings.findChildViewById(rootView, id);
      if (miscElectrochromicState == null) {
        break missingId;
      }

      id = R.id.misc_electrochromic_voltage;
      TextView miscElectrochromicVoltage = ViewBindings.findChildViewById(rootView, id);
      if (miscElectrochromicVoltage == null) {
        break missingId;
      }

      id = R.id.misc_fail;
      Button miscFail = ViewBindings.findChildViewById(rootView, id);
      if (miscFail == null) {
        break missingId;
      }

      id = R.id.misc_intermediate;
      Button miscIntermediate = ViewBindings.findChildViewById(rootView, id);
      if (miscIntermediate == null) {
        break missingId;
      }

      id = R.id.misc_judge;
      LinearLayout miscJudge = ViewBindings.findChildViewById(rootView, id);
      if (miscJudge == null) {
        break missingId;
      }

      id = R.id.misc_success;
      Button miscSuccess = ViewBindings.findChildViewById(rootView, id);
      if (miscSuccess == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new ActivityElectrochromicTestBinding((RelativeLayout) rootView, miscBleached,
          miscColoured, miscElectrochromicInfo, miscElectrochromicState, miscElectrochromicVoltage,
          miscFail, miscIntermediate, miscJudge, miscSuccess);
    }
    // getResourceName gives the full package:type/entry name of the id, so the message names the
    // exact view absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
