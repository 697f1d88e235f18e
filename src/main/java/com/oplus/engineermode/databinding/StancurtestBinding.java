/*
 * Binds the stancurtest resource, whose root is a LinearLayout, to two Buttons and two TextViews
 * held in final fields. inflate creates the tree and hands its root to bind, which looks up the
 * four children by id and returns a binding only when all of them exist. Otherwise bind throws a
 * NullPointerException naming the first missing one.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class StancurtestBinding implements ViewBinding {
  /**
   * bind casts its argument to LinearLayout, so the layout's top element must be one; getRoot
   * returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentTestDecide;

  @NonNull
  public final Button currentTestExit;

  @NonNull
  public final TextView currentTestResult;

  @NonNull
  public final Button currentTestStart;

  private StancurtestBinding(@NonNull LinearLayout rootView, @NonNull TextView currentTestDecide,
      @NonNull Button currentTestExit, @NonNull TextView currentTestResult,
      @NonNull Button currentTestStart) {
    this.rootView = rootView;
    this.currentTestDecide = currentTestDecide;
    this.currentTestExit = currentTestExit;
    this.currentTestResult = currentTestResult;
    this.currentTestStart = currentTestStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StancurtestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StancurtestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflated root, not parent, comes back for bind; parent must be
    // non-null when attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.stancurtest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StancurtestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Order of checks matters only for the error: with current_test_exit and current_test_start
      // both missing, id is left at current_test_exit.
      id = R.id.current_test_decide;
      TextView currentTestDecide = ViewBindings.findChildViewById(rootView, id);
      if (currentTestDecide == null) {
        break missingId;
      }

      id = R.id.current_test_exit;
      Button currentTestExit = ViewBindings.findChildViewById(rootView, id);
      if (currentTestExit == null) {
        break missingId;
      }

      id = R.id.current_test_result;
      TextView currentTestResult = ViewBindings.findChildViewById(rootView, id);
      if (currentTestResult == null) {
        break missingId;
      }

      id = R.id.current_test_start;
      Button currentTestStart = ViewBindings.findChildViewById(rootView, id);
      if (currentTestStart == null) {
        break missingId;
      }

      return new StancurtestBinding((LinearLayout) rootView, currentTestDecide, currentTestExit,
          currentTestResult, currentTestStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
