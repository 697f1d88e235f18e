/*
 * Binds the step_counter_test resource, two TextViews under a RelativeLayout root. inflate builds
 * the tree and calls bind, which finds both children by id and returns the binding, or throws a
 * NullPointerException naming the first id not found.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class StepCounterTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView stepcouneerPass;

  @NonNull
  public final TextView stepcouneerShow;

  private StepCounterTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView stepcouneerPass, @NonNull TextView stepcouneerShow) {
    this.rootView = rootView;
    this.stepcouneerPass = stepcouneerPass;
    this.stepcouneerShow = stepcouneerShow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepCounterTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StepCounterTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent without attaching so this call returns it rather than
    // parent; attaching, when asked, goes through addView on a parent that must be non-null.
    View root = inflater.inflate(R.layout.step_counter_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepCounterTestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If stepcouneer_pass is absent, bind stops there and reports it without looking up
      // stepcouneer_show.
      id = R.id.stepcouneer_pass;
      TextView stepcouneerPass = ViewBindings.findChildViewById(rootView, id);
      if (stepcouneerPass == null) {
        break missingId;
      }

      id = R.id.stepcouneer_show;
      TextView stepcouneerShow = ViewBindings.findChildViewById(rootView, id);
      if (stepcouneerShow == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after both lookups succeed, so a wrong root type
      // surfaces as ClassCastException, not as a missing id.
      return new StepCounterTestBinding((RelativeLayout) rootView, stepcouneerPass, stepcouneerShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
