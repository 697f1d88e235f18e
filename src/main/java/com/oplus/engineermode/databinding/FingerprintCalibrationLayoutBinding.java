/*
 * Inflates the fingerprint_calibration_layout resource, or wraps a view that was already inflated
 * from it, and keeps the RelativeLayout root with two text views and two buttons in final fields.
 * Both inflate overloads end in bind. bind looks up every required child by id and calls the
 * private constructor only after all four are found, so a returned instance has no null field. A
 * missing child stops construction with an exception that names its resource id.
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

public final class FingerprintCalibrationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView resultTxt;

  @NonNull
  public final Button spmt1NextBtn;

  @NonNull
  public final Button spmt1TestBtn;

  @NonNull
  public final TextView tipsTxt;

  private FingerprintCalibrationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView resultTxt, @NonNull Button spmt1NextBtn, @NonNull Button spmt1TestBtn,
      @NonNull TextView tipsTxt) {
    this.rootView = rootView;
    this.resultTxt = resultTxt;
    this.spmt1NextBtn = spmt1NextBtn;
    this.spmt1TestBtn = spmt1TestBtn;
    this.tipsTxt = tipsTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no layout params from a parent
    // and is not added to any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintCalibrationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed to the inflater and attaching is done by hand below, so the parent here only
    // supplies layout params; attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fingerprint_calibration_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintCalibrationLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.result_txt;
      TextView resultTxt = ViewBindings.findChildViewById(rootView, id);
      if (resultTxt == null) {
        break missingId;
      }

      id = R.id.spmt1_next_btn;
      Button spmt1NextBtn = ViewBindings.findChildViewById(rootView, id);
      if (spmt1NextBtn == null) {
        break missingId;
      }

      id = R.id.spmt1_test_btn;
      Button spmt1TestBtn = ViewBindings.findChildViewById(rootView, id);
      if (spmt1TestBtn == null) {
        break missingId;
      }

      id = R.id.tips_txt;
      TextView tipsTxt = ViewBindings.findChildViewById(rootView, id);
      if (tipsTxt == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FingerprintCalibrationLayoutBinding((RelativeLayout) rootView, resultTxt,
          spmt1NextBtn, spmt1TestBtn, tipsTxt);
    }
    // getResourceName gives the package:type/entry form, so the message shows a readable name
    // instead of the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
