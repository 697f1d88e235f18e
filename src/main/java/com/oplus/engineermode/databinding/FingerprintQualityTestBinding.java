/*
 * Inflates fingerprint_quality_test, or wraps a view already built from it, and holds the
 * RelativeLayout root, two text views and a start button as final fields. Both inflate overloads
 * delegate to bind. bind resolves fingerprint_calibration, iamgequality and start_capture in that
 * order and calls the private constructor only after every lookup succeeds, so callers never see a
 * partly filled binding.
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

public final class FingerprintQualityTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView fingerprintCalibration;

  @NonNull
  public final TextView iamgequality;

  @NonNull
  public final Button startCapture;

  private FingerprintQualityTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fingerprintCalibration, @NonNull TextView iamgequality,
      @NonNull Button startCapture) {
    this.rootView = rootView;
    this.fingerprintCalibration = fingerprintCalibration;
    this.iamgequality = iamgequality;
    this.startCapture = startCapture;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintQualityTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintQualityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below rather than the inflater, so a null parent is fine
    // unless attachToParent is true.
    View root = inflater.inflate(R.layout.fingerprint_quality_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintQualityTestBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookup order decides what is reported: if both iamgequality and start_capture are
    // absent, the block breaks at iamgequality and only that name reaches the exception.
    missingId: {
      id = R.id.fingerprint_calibration;
      TextView fingerprintCalibration = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintCalibration == null) {
        break missingId;
      }

      id = R.id.iamgequality;
      TextView iamgequality = ViewBindings.findChildViewById(rootView, id);
      if (iamgequality == null) {
        break missingId;
      }

      id = R.id.start_capture;
      Button startCapture = ViewBindings.findChildViewById(rootView, id);
      if (startCapture == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new FingerprintQualityTestBinding((RelativeLayout) rootView, fingerprintCalibration,
          iamgequality, startCapture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
