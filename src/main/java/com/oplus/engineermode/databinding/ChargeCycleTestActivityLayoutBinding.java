/*
 * Keeps references to the ten child views and the RelativeLayout root of the
 * charge_cycle_test_activity_layout resource. The inflate overloads build the tree and pass its
 * root to bind. bind finds each required id in turn, then either constructs the binding with all
 * of them or throws, naming the first id that is absent.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ChargeCycleTestActivityLayoutBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. Its RelativeLayout type relies on the cast made in bind after
   * all lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Public fields are final and non-null once bind returns. Each is assigned once by the
   * constructor, in declaration order.
   */
  @NonNull
  public final LinearLayout batteryCurrentLo;

  @NonNull
  public final TextView batteryCurrentTv;

  @NonNull
  public final LinearLayout currentCapacityLo;

  @NonNull
  public final TextView currentCapacityTv;

  @NonNull
  public final LinearLayout currentStatusLo;

  @NonNull
  public final TextView currentStatusTv;

  @NonNull
  public final Button operatorBtn;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final EditText targetCapacityEt;

  @NonNull
  public final LinearLayout targetCapacityLo;

  private ChargeCycleTestActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout batteryCurrentLo, @NonNull TextView batteryCurrentTv,
      @NonNull LinearLayout currentCapacityLo, @NonNull TextView currentCapacityTv,
      @NonNull LinearLayout currentStatusLo, @NonNull TextView currentStatusTv,
      @NonNull Button operatorBtn, @NonNull TextView resultTv, @NonNull EditText targetCapacityEt,
      @NonNull LinearLayout targetCapacityLo) {
    this.rootView = rootView;
    this.batteryCurrentLo = batteryCurrentLo;
    this.batteryCurrentTv = batteryCurrentTv;
    this.currentCapacityLo = currentCapacityLo;
    this.currentCapacityTv = currentCapacityTv;
    this.currentStatusLo = currentStatusLo;
    this.currentStatusTv = currentStatusTv;
    this.operatorBtn = operatorBtn;
    this.resultTv = resultTv;
    this.targetCapacityEt = targetCapacityEt;
    this.targetCapacityLo = targetCapacityLo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChargeCycleTestActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChargeCycleTestActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the bound view is the inflated root and not the parent. The
    // parent still shapes the root's layout params. attachToParent true with a null parent makes
    // addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.charge_cycle_test_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChargeCycleTestActivityLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the first missing view can be named in the exception.
    int id;
    // Any failed lookup breaks here past the return to the exception. As in the ordering below,
    // the first missing id alphabetically is the one reported.
    missingId: {
      id = R.id.battery_current_lo;
      // A view found with this id but of an incompatible class throws ClassCastException on
      // assignment instead of being treated as missing.
      LinearLayout batteryCurrentLo = ViewBindings.findChildViewById(rootView, id);
      if (batteryCurrentLo == null) {
        break missingId;
      }

      id = R.id.battery_current_tv;
      TextView batteryCurrentTv = ViewBindings.findChildViewById(rootView, id);
      if (batteryCurrentTv == null) {
        break missingId;
      }

      id = R.id.current_capacity_lo;
      LinearLayout currentCapacityLo = ViewBindings.findChildViewById(rootView, id);
      if (currentCapacityLo == null) {
        break missingId;
      }

      id = R.id.current_capacity_tv;
      TextView currentCapacityTv = ViewBindings.findChildViewById(rootView, id);
      if (currentCapacityTv == null) {
        break missingId;
      }

      id = R.id.current_status_lo;
      LinearLayout currentStatusLo = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusLo == null) {
        break missingId;
      }

      id = R.id.current_status_tv;
      TextView currentStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusTv == null) {
        break missingId;
      }

      // The operator_btn and result_tv ids also appear in the aging layout's binding. Each bind
      // searches only the root it is given, so the shared names do not clash.
      id = R.id.operator_btn;
      Button operatorBtn = ViewBindings.findChildViewById(rootView, id);
      if (operatorBtn == null) {
        break missingId;
      }

      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.target_capacity_et;
      EditText targetCapacityEt = ViewBindings.findChildViewById(rootView, id);
      if (targetCapacityEt == null) {
        break missingId;
      }

      id = R.id.target_capacity_lo;
      LinearLayout targetCapacityLo = ViewBindings.findChildViewById(rootView, id);
      if (targetCapacityLo == null) {
        break missingId;
      }

      // Runs only after all ten lookups succeed. The root cast comes last, so a missing child is
      // reported before a wrong root class.
      return new ChargeCycleTestActivityLayoutBinding((RelativeLayout) rootView, batteryCurrentLo,
          batteryCurrentTv, currentCapacityLo, currentCapacityTv, currentStatusLo, currentStatusTv,
          operatorBtn, resultTv, targetCapacityEt, targetCapacityLo);
    }
    // id still holds the value from the failed lookup. The message carries its full
    // package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
