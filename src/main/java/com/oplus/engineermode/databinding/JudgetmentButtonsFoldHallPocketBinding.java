/*
 * Binds the judgetment_buttons_fold_hall_pocket layout: a RelativeLayout root with fail and reset
 * buttons. bind resolves fail, then reset, and throws naming the first one absent. The
 * judgetmentButtonsFoldHallPocket field is the root itself, so no id lookup guards it.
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

public final class JudgetmentButtonsFoldHallPocketBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button fail;

  /**
   * Refers to the same object as rootView and getRoot; bind assigns it from the cast root.
   */
  @NonNull
  public final RelativeLayout judgetmentButtonsFoldHallPocket;

  @NonNull
  public final Button reset;

  private JudgetmentButtonsFoldHallPocketBinding(@NonNull RelativeLayout rootView,
      @NonNull Button fail, @NonNull RelativeLayout judgetmentButtonsFoldHallPocket,
      @NonNull Button reset) {
    this.rootView = rootView;
    this.fail = fail;
    this.judgetmentButtonsFoldHallPocket = judgetmentButtonsFoldHallPocket;
    this.reset = reset;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JudgetmentButtonsFoldHallPocketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JudgetmentButtonsFoldHallPocketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.judgetment_buttons_fold_hall_pocket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JudgetmentButtonsFoldHallPocketBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.fail;
      Button fail = ViewBindings.findChildViewById(rootView, id);
      if (fail == null) {
        break missingId;
      }

      // Taking the root directly leaves id at fail. This step can only fail by ClassCastException,
      // when the root is not a RelativeLayout.
      RelativeLayout judgetmentButtonsFoldHallPocket = (RelativeLayout) rootView;

      // reset is the last required child. If both fail and reset are absent, only fail is
      // reported, since the first break wins.
      id = R.id.reset;
      Button reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      // Reached only when both buttons were found, so every field passed to the private
      // constructor is non-null.
      return new JudgetmentButtonsFoldHallPocketBinding((RelativeLayout) rootView, fail,
          judgetmentButtonsFoldHallPocket, reset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
