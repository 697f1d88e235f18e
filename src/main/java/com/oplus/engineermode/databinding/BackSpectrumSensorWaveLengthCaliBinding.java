/*
 * Binds two Buttons, after_sale_wave_length_cali_btn and wave_length_cali_btn, and the
 * test_reslut_tv TextView from the back_spectrum_sensor_wave_length_cali layout under a
 * RelativeLayout root. inflate builds the layout and passes its root to bind. bind looks up the
 * three ids in order and returns a complete binding, or throws naming the first id it could not
 * find.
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

public final class BackSpectrumSensorWaveLengthCaliBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The two Buttons are separate fields, and bind looks up after_sale_wave_length_cali_btn first
   * and wave_length_cali_btn last.
   */
  @NonNull
  public final Button afterSaleWaveLengthCaliBtn;

  @NonNull
  public final TextView testReslutTv;

  @NonNull
  public final Button waveLengthCaliBtn;

  private BackSpectrumSensorWaveLengthCaliBinding(@NonNull RelativeLayout rootView,
      @NonNull Button afterSaleWaveLengthCaliBtn, @NonNull TextView testReslutTv,
      @NonNull Button waveLengthCaliBtn) {
    this.rootView = rootView;
    this.afterSaleWaveLengthCaliBtn = afterSaleWaveLengthCaliBtn;
    this.testReslutTv = testReslutTv;
    this.waveLengthCaliBtn = waveLengthCaliBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackSpectrumSensorWaveLengthCaliBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackSpectrumSensorWaveLengthCaliBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as this layout's root for bind; attaching is done
    // separately when requested.
    View root = inflater.inflate(R.layout.back_spectrum_sensor_wave_length_cali, parent, false);
    // Passing true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackSpectrumSensorWaveLengthCaliBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup so the error path can report the first missing view;
    // lookups stop at that point.
    int id;
    missingId: {
      id = R.id.after_sale_wave_length_cali_btn;
      Button afterSaleWaveLengthCaliBtn = ViewBindings.findChildViewById(rootView, id);
      if (afterSaleWaveLengthCaliBtn == null) {
        break missingId;
      }

      id = R.id.test_reslut_tv;
      TextView testReslutTv = ViewBindings.findChildViewById(rootView, id);
      if (testReslutTv == null) {
        break missingId;
      }

      id = R.id.wave_length_cali_btn;
      Button waveLengthCaliBtn = ViewBindings.findChildViewById(rootView, id);
      if (waveLengthCaliBtn == null) {
        break missingId;
      }

      // The RelativeLayout cast runs last, so a differently typed root throws ClassCastException
      // even when all three children exist.
      return new BackSpectrumSensorWaveLengthCaliBinding((RelativeLayout) rootView,
          afterSaleWaveLengthCaliBtn, testReslutTv, waveLengthCaliBtn);
    }
    // The numeric id becomes its package:id/entry resource name so the exception message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
