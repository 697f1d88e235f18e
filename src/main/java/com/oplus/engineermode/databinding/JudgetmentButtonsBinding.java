/*
 * Binds the judgetment_buttons layout: a RelativeLayout root holding fail, pass and reset buttons.
 * bind looks up the three buttons in that order and throws on the first absent one.
 * judgetmentLayout is not looked up at all but is the root itself, so it and getRoot return the
 * same object.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class JudgetmentButtonsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button fail;

  /**
   * Same instance as rootView, taken from the cast root in bind rather than found by id.
   */
  @NonNull
  public final RelativeLayout judgetmentLayout;

  @NonNull
  public final Button pass;

  @NonNull
  public final Button reset;

  private JudgetmentButtonsBinding(@NonNull RelativeLayout rootView, @NonNull Button fail,
      @NonNull RelativeLayout judgetmentLayout, @NonNull Button pass, @NonNull Button reset) {
    this.rootView = rootView;
    this.fail = fail;
    this.judgetmentLayout = judgetmentLayout;
    this.pass = pass;
    this.reset = reset;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JudgetmentButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JudgetmentButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.judgetment_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JudgetmentButtonsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.fail;
      Button fail = ViewBindings.findChildViewById(rootView, id);
      if (fail == null) {
        break missingId;
      }

      // No lookup and no change to id here: the root cannot be missing, so only the three buttons
      // can reach the error path, and a missing pass is still reported as pass.
      RelativeLayout judgetmentLayout = (RelativeLayout) rootView;

      id = R.id.pass;
      Button pass = ViewBindings.findChildViewById(rootView, id);
      if (pass == null) {
        break missingId;
      }

      id = R.id.reset;
      Button reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      // Both this cast and the earlier one require the layout's root to be a RelativeLayout;
      // otherwise bind throws ClassCastException instead of the missing-view error.
      return new JudgetmentButtonsBinding((RelativeLayout) rootView, fail, judgetmentLayout, pass,
          reset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
