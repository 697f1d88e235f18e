/*
 * Binds the fingerprint_aging_layout layout: two TextViews (agingCounts, agingResult),
 * switchAgingBtn and a Chronometer under a RelativeLayout root. inflate always ends in bind, which
 * resolves the four views in that order. bind either builds the binding or throws with the first
 * missing id, so callers can use every field without null checks.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class FingerprintAgingLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView agingCounts;

  @NonNull
  public final TextView agingResult;

  @NonNull
  public final Button switchAgingBtn;

  /**
   * Chronometer is a TextView subclass that displays elapsed time. This binding only stores it and
   * never starts or stops it.
   */
  @NonNull
  public final Chronometer timerChronometer;

  private FingerprintAgingLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView agingCounts, @NonNull TextView agingResult,
      @NonNull Button switchAgingBtn, @NonNull Chronometer timerChronometer) {
    this.rootView = rootView;
    this.agingCounts = agingCounts;
    this.agingResult = agingResult;
    this.switchAgingBtn = switchAgingBtn;
    this.timerChronometer = timerChronometer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintAgingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintAgingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached but with the parent's layout params. The addView below
    // attaches it when requested and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fingerprint_aging_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintAgingLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of missingId with the id of the first view not found.
    int id;
    missingId: {
      id = R.id.aging_counts;
      TextView agingCounts = ViewBindings.findChildViewById(rootView, id);
      if (agingCounts == null) {
        break missingId;
      }

      id = R.id.aging_result;
      TextView agingResult = ViewBindings.findChildViewById(rootView, id);
      if (agingResult == null) {
        break missingId;
      }

      id = R.id.switch_aging_btn;
      Button switchAgingBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchAgingBtn == null) {
        break missingId;
      }

      id = R.id.timer_chronometer;
      // A view with id timer_chronometer that is not a Chronometer throws ClassCastException here
      // rather than taking the missing-id path.
      Chronometer timerChronometer = ViewBindings.findChildViewById(rootView, id);
      if (timerChronometer == null) {
        break missingId;
      }

      return new FingerprintAgingLayoutBinding((RelativeLayout) rootView, agingCounts, agingResult,
          switchAgingBtn, timerChronometer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
