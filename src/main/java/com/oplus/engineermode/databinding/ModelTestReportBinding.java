/*
 * Binds the model_test_report layout, whose root is a LinearLayout rather than a RelativeLayout.
 * It holds the allTestPassed text view and the failedRecords list view. bind looks up
 * all_test_passed and then failed_records, and constructs the binding only when both are found.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ModelTestReportBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so getRoot returns that type, and bind's cast fails with
   * ClassCastException for any other root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allTestPassed;

  @NonNull
  public final ListView failedRecords;

  private ModelTestReportBinding(@NonNull LinearLayout rootView, @NonNull TextView allTestPassed,
      @NonNull ListView failedRecords) {
    this.rootView = rootView;
    this.allTestPassed = allTestPassed;
    this.failedRecords = failedRecords;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModelTestReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModelTestReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a non-null parent only lends layout parameters; attaching happens
    // below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.model_test_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModelTestReportBinding bind(@NonNull View rootView) {
    // Tracks the id of each lookup so the first missing view can be reported by name.
    int id;
    // If all_test_passed is missing, id keeps its value and failed_records is never searched. If
    // only failed_records is missing, the first lookup passes and id names the second.
    missingId: {
      id = R.id.all_test_passed;
      TextView allTestPassed = ViewBindings.findChildViewById(rootView, id);
      if (allTestPassed == null) {
        break missingId;
      }

      id = R.id.failed_records;
      ListView failedRecords = ViewBindings.findChildViewById(rootView, id);
      if (failedRecords == null) {
        break missingId;
      }

      return new ModelTestReportBinding((LinearLayout) rootView, allTestPassed, failedRecords);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
