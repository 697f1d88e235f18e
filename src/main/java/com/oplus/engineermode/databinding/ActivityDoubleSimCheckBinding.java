/*
 * Binds the activity_double_sim_check layout, whose LinearLayout root is exposed twice: once
 * through getRoot and once as the doubleSimCheck field. inflate builds the tree and passes it to
 * bind. bind checks the two text views, for the result and for the SIM detection line, and throws
 * a NullPointerException naming the first absent one.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivityDoubleSimCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, so changes made through either field affect the same
   * view.
   */
  @NonNull
  public final LinearLayout doubleSimCheck;

  @NonNull
  public final TextView doubleSimCheckResult;

  @NonNull
  public final TextView simDetectCheck;

  private ActivityDoubleSimCheckBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout doubleSimCheck, @NonNull TextView doubleSimCheckResult,
      @NonNull TextView simDetectCheck) {
    this.rootView = rootView;
    this.doubleSimCheck = doubleSimCheck;
    this.doubleSimCheckResult = doubleSimCheckResult;
    this.simDetectCheck = simDetectCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDoubleSimCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDoubleSimCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_double_sim_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDoubleSimCheckBinding bind(@NonNull View rootView) {
    // The root layout itself is the doubleSimCheck view.
    LinearLayout doubleSimCheck = (LinearLayout) rootView;

    // The cast above runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even if both text views exist.
    int id;
    missingId: {
      id = R.id.double_sim_check_result;
      TextView doubleSimCheckResult = ViewBindings.findChildViewById(rootView, id);
      if (doubleSimCheckResult == null) {
        break missingId;
      }

      // Checked second. If both text views are missing, the message names double_sim_check_result,
      // because the first failure ends the block.
      id = R.id.sim_detect_check;
      TextView simDetectCheck = ViewBindings.findChildViewById(rootView, id);
      if (simDetectCheck == null) {
        break missingId;
      }

      return new ActivityDoubleSimCheckBinding((LinearLayout) rootView, doubleSimCheck,
          doubleSimCheckResult, simDetectCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
