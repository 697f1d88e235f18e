/*
 * Gives typed access to the proximity_component_test_layout: a RelativeLayout root holding two
 * LinearLayouts, two Buttons and four TextViews. The inflate overloads produce the tree and pass
 * it to bind. bind resolves the eight children one by one, stops at the first one not found, and
 * otherwise hands them all to the private constructor. Because the fields are final and public,
 * callers use them directly and never search the tree again.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ProximityComponentTestLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is cast from the bound view in bind, so that view must be a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final TextView currentMeanTv;

  @NonNull
  public final LinearLayout meanLayout;

  @NonNull
  public final TextView psDeltaResultTv;

  @NonNull
  public final Button psFarBtn;

  @NonNull
  public final TextView psFarMeanTv;

  @NonNull
  public final Button psNearBtn;

  @NonNull
  public final TextView psNearMeanTv;

  private ProximityComponentTestLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout btnLayout, @NonNull TextView currentMeanTv,
      @NonNull LinearLayout meanLayout, @NonNull TextView psDeltaResultTv, @NonNull Button psFarBtn,
      @NonNull TextView psFarMeanTv, @NonNull Button psNearBtn, @NonNull TextView psNearMeanTv) {
    this.rootView = rootView;
    this.btnLayout = btnLayout;
    this.currentMeanTv = currentMeanTv;
    this.meanLayout = meanLayout;
    this.psDeltaResultTv = psDeltaResultTv;
    this.psFarBtn = psFarBtn;
    this.psFarMeanTv = psFarMeanTv;
    this.psNearBtn = psNearBtn;
    this.psNearMeanTv = psNearMeanTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProximityComponentTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProximityComponentTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; attachToRoot is false so the
    // returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.proximity_component_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProximityComponentTestLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each break exits with id set to the child just searched for, so the exception below names
    // that one.
    missingId: {
      id = R.id.btn_layout;
      // The lookup is generic, so the result is cast to the declared type at this assignment. A
      // view with this id but another type throws ClassCastException instead of being reported
      // missing.
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.current_mean_tv;
      TextView currentMeanTv = ViewBindings.findChildViewById(rootView, id);
      if (currentMeanTv == null) {
        break missingId;
      }

      id = R.id.mean_layout;
      LinearLayout meanLayout = ViewBindings.findChildViewById(rootView, id);
      if (meanLayout == null) {
        break missingId;
      }

      id = R.id.ps_delta_result_tv;
      TextView psDeltaResultTv = ViewBindings.findChildViewById(rootView, id);
      if (psDeltaResultTv == null) {
        break missingId;
      }

      id = R.id.ps_far_btn;
      Button psFarBtn = ViewBindings.findChildViewById(rootView, id);
      if (psFarBtn == null) {
        break missingId;
      }

      id = R.id.ps_far_mean_tv;
      TextView psFarMeanTv = ViewBindings.findChildViewById(rootView, id);
      if (psFarMeanTv == null) {
        break missingId;
      }

      id = R.id.ps_near_btn;
      Button psNearBtn = ViewBindings.findChildViewById(rootView, id);
      if (psNearBtn == null) {
        break missingId;
      }

      id = R.id.ps_near_mean_tv;
      TextView psNearMeanTv = ViewBindings.findChildViewById(rootView, id);
      if (psNearMeanTv == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view.
      return new ProximityComponentTestLayoutBinding((RelativeLayout) rootView, btnLayout,
          currentMeanTv, meanLayout, psDeltaResultTv, psFarBtn, psFarMeanTv, psNearBtn,
          psNearMeanTv);
    }
    // Example: if only ps_near_btn is absent, seven lookups pass, id is R.id.ps_near_btn at the
    // break, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
