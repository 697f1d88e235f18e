/*
 * Binds seven widgets of the smart_pa_calibrate resource, three LinearLayouts, a Button and three
 * TextViews, to final fields under a RelativeLayout root. inflate builds the tree and passes the
 * root to bind, which resolves each child by id in turn and constructs the binding only after all
 * seven are found. The first id with no match ends bind with a NullPointerException carrying its
 * resource name, so callers never receive a partly filled binding.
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

public final class SmartPaCalibrateBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which is the view callers place in the hierarchy.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout caliDataLayout;

  @NonNull
  public final LinearLayout caliLayout;

  @NonNull
  public final Button calibrate;

  @NonNull
  public final LinearLayout rangeLayout;

  @NonNull
  public final TextView result;

  @NonNull
  public final TextView smartPaCaliDataTv;

  @NonNull
  public final TextView smartPaCaliRangeTv;

  private SmartPaCalibrateBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout caliDataLayout, @NonNull LinearLayout caliLayout,
      @NonNull Button calibrate, @NonNull LinearLayout rangeLayout, @NonNull TextView result,
      @NonNull TextView smartPaCaliDataTv, @NonNull TextView smartPaCaliRangeTv) {
    this.rootView = rootView;
    this.caliDataLayout = caliDataLayout;
    this.caliLayout = caliLayout;
    this.calibrate = calibrate;
    this.rangeLayout = rangeLayout;
    this.result = result;
    this.smartPaCaliDataTv = smartPaCaliDataTv;
    this.smartPaCaliRangeTv = smartPaCaliRangeTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartPaCalibrateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means layout attributes on the root that depend on a container
    // are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartPaCalibrateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attach is false so the returned view is
    // this layout's root, and addView follows when attachToParent is set, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.smart_pa_calibrate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartPaCalibrateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the failed view; for
      // example, if cali_layout alone is missing, the message names cali_layout and calibrate
      // through smart_pa_cali_range_tv are never looked up.
      id = R.id.cali_data_layout;
      LinearLayout caliDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (caliDataLayout == null) {
        break missingId;
      }

      id = R.id.cali_layout;
      LinearLayout caliLayout = ViewBindings.findChildViewById(rootView, id);
      if (caliLayout == null) {
        break missingId;
      }

      id = R.id.calibrate;
      Button calibrate = ViewBindings.findChildViewById(rootView, id);
      if (calibrate == null) {
        break missingId;
      }

      id = R.id.range_layout;
      LinearLayout rangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rangeLayout == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.smart_pa_cali_data_tv;
      TextView smartPaCaliDataTv = ViewBindings.findChildViewById(rootView, id);
      if (smartPaCaliDataTv == null) {
        break missingId;
      }

      id = R.id.smart_pa_cali_range_tv;
      TextView smartPaCaliRangeTv = ViewBindings.findChildViewById(rootView, id);
      if (smartPaCaliRangeTv == null) {
        break missingId;
      }

      return new SmartPaCalibrateBinding((RelativeLayout) rootView, caliDataLayout, caliLayout,
          calibrate, rangeLayout, result, smartPaCaliDataTv, smartPaCaliRangeTv);
    }
    // Resolves the numeric id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
