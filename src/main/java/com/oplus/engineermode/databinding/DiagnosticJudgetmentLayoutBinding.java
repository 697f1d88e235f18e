/*
 * Holds typed references to the views of the diagnostic_judgetment_layout resource: a
 * LinearLayout, five Buttons, an ImageView and a TextView under a RelativeLayout root. inflate
 * turns the resource into views and hands the root to bind. bind resolves the eight children by ID
 * and creates the binding only when none is missing; otherwise it throws a NullPointerException
 * that names the ID.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class DiagnosticJudgetmentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout diagnosticJudgeButton;

  @NonNull
  public final Button failInfo1;

  @NonNull
  public final Button failInfo2;

  @NonNull
  public final Button failInfo3;

  @NonNull
  public final Button failInfoNotAbove;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button pass;

  @NonNull
  public final TextView phenomenalSummary;

  /**
   * Only bind calls this, so the public fields are set once and are never null.
   */
  private DiagnosticJudgetmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout diagnosticJudgeButton, @NonNull Button failInfo1,
      @NonNull Button failInfo2, @NonNull Button failInfo3, @NonNull Button failInfoNotAbove,
      @NonNull ImageView imageView, @NonNull Button pass, @NonNull TextView phenomenalSummary) {
    this.rootView = rootView;
    this.diagnosticJudgeButton = diagnosticJudgeButton;
    this.failInfo1 = failInfo1;
    this.failInfo2 = failInfo2;
    this.failInfo3 = failInfo3;
    this.failInfoNotAbove = failInfoNotAbove;
    this.imageView = imageView;
    this.pass = pass;
    this.phenomenalSummary = phenomenalSummary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticJudgetmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching; the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticJudgetmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is asked for, so that bind receives the layout root
    // and not parent. The manual addView below does the attaching.
    View root = inflater.inflate(R.layout.diagnostic_judgetment_layout, parent, false);
    // A null parent combined with attachToParent true fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticJudgetmentLayoutBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be named in the error.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below. With
    // fail_info2 missing, lookups stop at the third ID and fail_info3 onward are never searched.
    missingId: {
      id = R.id.diagnostic_judge_button;
      LinearLayout diagnosticJudgeButton = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticJudgeButton == null) {
        break missingId;
      }

      id = R.id.fail_info1;
      Button failInfo1 = ViewBindings.findChildViewById(rootView, id);
      if (failInfo1 == null) {
        break missingId;
      }

      id = R.id.fail_info2;
      Button failInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (failInfo2 == null) {
        break missingId;
      }

      id = R.id.fail_info3;
      Button failInfo3 = ViewBindings.findChildViewById(rootView, id);
      if (failInfo3 == null) {
        break missingId;
      }

      id = R.id.fail_info_not_above;
      Button failInfoNotAbove = ViewBindings.findChildViewById(rootView, id);
      if (failInfoNotAbove == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.pass;
      Button pass = ViewBindings.findChildViewById(rootView, id);
      if (pass == null) {
        break missingId;
      }

      id = R.id.phenomenal_summary;
      TextView phenomenalSummary = ViewBindings.findChildViewById(rootView, id);
      if (phenomenalSummary == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated or passed root is not a RelativeLayout.
      return new DiagnosticJudgetmentLayoutBinding((RelativeLayout) rootView, diagnosticJudgeButton,
          failInfo1, failInfo2, failInfo3, failInfoNotAbove, imageView, pass, phenomenalSummary);
    }
    // Only runs after a break, with id still holding the ID that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
