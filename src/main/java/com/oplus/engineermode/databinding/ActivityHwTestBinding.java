/*
 * Binds the activity_hw_test layout, whose root is a ConstraintLayout, to twenty typed fields: one
 * button, one image view, one LinearLayout and seventeen text views. Views enter only through
 * bind, which both inflate overloads call after loading the layout. bind checks the twenty ids one
 * after another and builds the binding only when none is missing. Because construction is
 * all-or-nothing, code holding an instance can use every field without null checks, and a layout
 * that lacks any of these ids fails on the first bind call.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivityHwTestBinding implements ViewBinding {
  /**
   * getRoot returns this typed as ConstraintLayout, which matches the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final TextView chLabels;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageView ndtLogo;

  @NonNull
  public final TextView noisePeak;

  @NonNull
  public final TextView noiseStd;

  @NonNull
  public final TextView offset;

  @NonNull
  public final TextView textAfe;

  @NonNull
  public final TextView textAppVersion;

  @NonNull
  public final TextView textClock;

  @NonNull
  public final TextView textCoeff;

  @NonNull
  public final TextView textCoeffDefault;

  @NonNull
  public final TextView textFwVersion;

  @NonNull
  public final TextView textI2c;

  @NonNull
  public final TextView textModuleStatus;

  @NonNull
  public final TextView textTCoeff;

  @NonNull
  public final TextView textTemperature;

  @NonNull
  public final TextView textTemperatureBattery;

  @NonNull
  public final TextView textTimer;

  @NonNull
  public final TextView textTitleCalibrate;

  /**
   * Takes the views in the same order bind finds them. It is called only from bind, so no argument
   * is ever null.
   */
  private ActivityHwTestBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnRefresh,
      @NonNull TextView chLabels, @NonNull LinearLayout linearLayout, @NonNull ImageView ndtLogo,
      @NonNull TextView noisePeak, @NonNull TextView noiseStd, @NonNull TextView offset,
      @NonNull TextView textAfe, @NonNull TextView textAppVersion, @NonNull TextView textClock,
      @NonNull TextView textCoeff, @NonNull TextView textCoeffDefault,
      @NonNull TextView textFwVersion, @NonNull TextView textI2c,
      @NonNull TextView textModuleStatus, @NonNull TextView textTCoeff,
      @NonNull TextView textTemperature, @NonNull TextView textTemperatureBattery,
      @NonNull TextView textTimer, @NonNull TextView textTitleCalibrate) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.chLabels = chLabels;
    this.linearLayout = linearLayout;
    this.ndtLogo = ndtLogo;
    this.noisePeak = noisePeak;
    this.noiseStd = noiseStd;
    this.offset = offset;
    this.textAfe = textAfe;
    this.textAppVersion = textAppVersion;
    this.textClock = textClock;
    this.textCoeff = textCoeff;
    this.textCoeffDefault = textCoeffDefault;
    this.textFwVersion = textFwVersion;
    this.textI2c = textI2c;
    this.textModuleStatus = textModuleStatus;
    this.textTCoeff = textTCoeff;
    this.textTemperature = textTemperature;
    this.textTemperatureBattery = textTemperatureBattery;
    this.textTimer = textTimer;
    this.textTitleCalibrate = textTitleCalibrate;
  }

  /**
   * Returns the same root view that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHwTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument form with no parent and no attach, so the returned root has
    // no parent yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHwTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root. With true it would return
    // parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_hw_test, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHwTestBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // The twenty lookups follow field order, and the first null exits the block with id still set
    // to that view's id. For example, if text_clock is absent, the nine lookups before it have
    // succeeded, id equals R.id.text_clock, and the remaining ten ids are never tried.
    missingId: {
      id = R.id.btn_refresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.ch_labels;
      TextView chLabels = ViewBindings.findChildViewById(rootView, id);
      if (chLabels == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.ndt_logo;
      ImageView ndtLogo = ViewBindings.findChildViewById(rootView, id);
      if (ndtLogo == null) {
        break missingId;
      }

      id = R.id.noise_peak;
      TextView noisePeak = ViewBindings.findChildViewById(rootView, id);
      if (noisePeak == null) {
        break missingId;
      }

      id = R.id.noise_std;
      TextView noiseStd = ViewBindings.findChildViewById(rootView, id);
      if (noiseStd == null) {
        break missingId;
      }

      id = R.id.offset;
      TextView offset = ViewBindings.findChildViewById(rootView, id);
      if (offset == null) {
        break missingId;
      }

      id = R.id.text_afe;
      TextView textAfe = ViewBindings.findChildViewById(rootView, id);
      if (textAfe == null) {
        break missingId;
      }

      // Id names mix underscores and camel case, as in text_appVersion, and each must match the
      // layout's id exactly.
      id = R.id.text_appVersion;
      TextView textAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (textAppVersion == null) {
        break missingId;
      }

      id = R.id.text_clock;
      TextView textClock = ViewBindings.findChildViewById(rootView, id);
      if (textClock == null) {
        break missingId;
      }

      id = R.id.text_coeff;
      TextView textCoeff = ViewBindings.findChildViewById(rootView, id);
      if (textCoeff == null) {
        break missingId;
      }

      id = R.id.text_coeff_default;
      TextView textCoeffDefault = ViewBindings.findChildViewById(rootView, id);
      if (textCoeffDefault == null) {
        break missingId;
      }

      id = R.id.text_fwVersion;
      TextView textFwVersion = ViewBindings.findChildViewById(rootView, id);
      if (textFwVersion == null) {
        break missingId;
      }

      id = R.id.text_i2c;
      TextView textI2c = ViewBindings.findChildViewById(rootView, id);
      if (textI2c == null) {
        break missingId;
      }

      id = R.id.text_moduleStatus;
      TextView textModuleStatus = ViewBindings.findChildViewById(rootView, id);
      if (textModuleStatus == null) {
        break missingId;
      }

      id = R.id.text_tCoeff;
      TextView textTCoeff = ViewBindings.findChildViewById(rootView, id);
      if (textTCoeff == null) {
        break missingId;
      }

      id = R.id.text_temperature;
      TextView textTemperature = ViewBindings.findChildViewById(rootView, id);
      if (textTemperature == null) {
        break missingId;
      }

      id = R.id.text_temperature_battery;
      TextView textTemperatureBattery = ViewBindings.findChildViewById(rootView, id);
      if (textTemperatureBattery == null) {
        break missingId;
      }

      id = R.id.text_timer;
      TextView textTimer = ViewBindings.findChildViewById(rootView, id);
      if (textTimer == null) {
        break missingId;
      }

      id = R.id.text_title_calibrate;
      TextView textTitleCalibrate = ViewBindings.findChildViewById(rootView, id);
      if (textTitleCalibrate == null) {
        break missingId;
      }

      // Reachable only after all twenty checks pass. The cast throws ClassCastException if the
      // root is not a ConstraintLayout, for example when bind is given the root of another layout.
      return new ActivityHwTestBinding((ConstraintLayout) rootView, btnRefresh, chLabels,
          linearLayout, ndtLogo, noisePeak, noiseStd, offset, textAfe, textAppVersion, textClock,
          textCoeff, textCoeffDefault, textFwVersion, textI2c, textModuleStatus, textTCoeff,
          textTemperature, textTemperatureBattery, textTimer, textTitleCalibrate);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows which entry is missing rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
