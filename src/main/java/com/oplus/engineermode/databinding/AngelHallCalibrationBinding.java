/*
 * Binds the nine child views of the angel_hall_calibration layout to final fields under a
 * RelativeLayout root: a message text, four parameter buttons, three cali_ texts and
 * current_angel_tv. inflate builds the layout and passes its root to bind. bind looks up each id
 * in turn and returns an instance only when every view exists; otherwise it throws with the name
 * of the first missing id. The fields are set once at construction, so the binding always refers
 * to the tree it was built from.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class AngelHallCalibrationBinding implements ViewBinding {
  /**
   * Top-level view returned by getRoot; bind casts whatever root it is given to RelativeLayout
   * when it builds the instance.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView angelHallCaliMessageTv;

  /**
   * The four parameter buttons are separate fields bound from param1 through param4 ids, and bind
   * checks them in that numeric order.
   */
  @NonNull
  public final Button angelHallCaliParam1Btn;

  @NonNull
  public final Button angelHallCaliParam2Btn;

  @NonNull
  public final Button angelHallCaliParam3Btn;

  @NonNull
  public final Button angelHallCaliParam4Btn;

  @NonNull
  public final TextView caliParaTitleTv;

  @NonNull
  public final TextView caliParaTv;

  @NonNull
  public final TextView caliResultTv;

  @NonNull
  public final TextView currentAngelTv;

  /**
   * Only bind calls this, after confirming that every argument is non-null; no further checks
   * happen here.
   */
  private AngelHallCalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView angelHallCaliMessageTv, @NonNull Button angelHallCaliParam1Btn,
      @NonNull Button angelHallCaliParam2Btn, @NonNull Button angelHallCaliParam3Btn,
      @NonNull Button angelHallCaliParam4Btn, @NonNull TextView caliParaTitleTv,
      @NonNull TextView caliParaTv, @NonNull TextView caliResultTv,
      @NonNull TextView currentAngelTv) {
    this.rootView = rootView;
    this.angelHallCaliMessageTv = angelHallCaliMessageTv;
    this.angelHallCaliParam1Btn = angelHallCaliParam1Btn;
    this.angelHallCaliParam2Btn = angelHallCaliParam2Btn;
    this.angelHallCaliParam3Btn = angelHallCaliParam3Btn;
    this.angelHallCaliParam4Btn = angelHallCaliParam4Btn;
    this.caliParaTitleTv = caliParaTitleTv;
    this.caliParaTv = caliParaTv;
    this.caliResultTv = caliResultTv;
    this.currentAngelTv = currentAngelTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached layout; with no parent the root's own layout_ attributes are not resolved
   * until it is added to a container.
   */
  @NonNull
  public static AngelHallCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AngelHallCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return this layout's root instead of
    // parent, which bind needs as its lookup root; attaching, when requested, happens on the next
    // lines.
    View root = inflater.inflate(R.layout.angel_hall_calibration, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AngelHallCalibrationBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.angel_hall_cali_message_tv;
      // A view at this id that is not a TextView fails the assignment with ClassCastException,
      // because findChildViewById returns an unchecked generic type.
      TextView angelHallCaliMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (angelHallCaliMessageTv == null) {
        break missingId;
      }

      id = R.id.angel_hall_cali_param1_btn;
      Button angelHallCaliParam1Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallCaliParam1Btn == null) {
        break missingId;
      }

      id = R.id.angel_hall_cali_param2_btn;
      Button angelHallCaliParam2Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallCaliParam2Btn == null) {
        break missingId;
      }

      id = R.id.angel_hall_cali_param3_btn;
      Button angelHallCaliParam3Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallCaliParam3Btn == null) {
        break missingId;
      }

      id = R.id.angel_hall_cali_param4_btn;
      Button angelHallCaliParam4Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallCaliParam4Btn == null) {
        break missingId;
      }

      id = R.id.cali_para_title_tv;
      TextView caliParaTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (caliParaTitleTv == null) {
        break missingId;
      }

      id = R.id.cali_para_tv;
      TextView caliParaTv = ViewBindings.findChildViewById(rootView, id);
      if (caliParaTv == null) {
        break missingId;
      }

      id = R.id.cali_result_tv;
      TextView caliResultTv = ViewBindings.findChildViewById(rootView, id);
      if (caliResultTv == null) {
        break missingId;
      }

      id = R.id.current_angel_tv;
      TextView currentAngelTv = ViewBindings.findChildViewById(rootView, id);
      if (currentAngelTv == null) {
        break missingId;
      }

      // The RelativeLayout cast is the last check: a root of another type throws
      // ClassCastException here even when all nine children were found.
      return new AngelHallCalibrationBinding((RelativeLayout) rootView, angelHallCaliMessageTv,
          angelHallCaliParam1Btn, angelHallCaliParam2Btn, angelHallCaliParam3Btn,
          angelHallCaliParam4Btn, caliParaTitleTv, caliParaTv, caliResultTv, currentAngelTv);
    }
    // Only reached when a lookup broke out of the block. The numeric id is turned into its
    // package:id/entry resource name for the exception message, and only the first missing view in
    // lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
