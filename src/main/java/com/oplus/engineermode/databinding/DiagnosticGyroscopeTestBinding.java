/*
 * Gives typed access to the views of the diagnostic_gyroscope_test layout: twelve children plus
 * the root. Both inflate overloads turn the layout resource into a view tree and pass its root to
 * bind. bind looks up each child by ID and builds an instance through the private constructor only
 * when all of them are found. Any missing ID ends in a NullPointerException rather than a binding
 * with null fields.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.gyroscope.WaveView;

public final class DiagnosticGyroscopeTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView colorX;

  @NonNull
  public final ImageView colorY;

  @NonNull
  public final ImageView colorZ;

  @NonNull
  public final TextView dataX;

  @NonNull
  public final TextView dataY;

  @NonNull
  public final TextView dataZ;

  @NonNull
  public final TextView result;

  @NonNull
  public final TextView textX;

  @NonNull
  public final TextView textY;

  @NonNull
  public final TextView textZ;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final WaveView wave;

  /**
   * Private, so every instance comes from bind after each view has passed its null check; it only
   * stores the references.
   */
  private DiagnosticGyroscopeTestBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView colorX, @NonNull ImageView colorY, @NonNull ImageView colorZ,
      @NonNull TextView dataX, @NonNull TextView dataY, @NonNull TextView dataZ,
      @NonNull TextView result, @NonNull TextView textX, @NonNull TextView textY,
      @NonNull TextView textZ, @NonNull LinearLayout top, @NonNull WaveView wave) {
    this.rootView = rootView;
    this.colorX = colorX;
    this.colorY = colorY;
    this.colorZ = colorZ;
    this.dataX = dataX;
    this.dataY = dataY;
    this.dataZ = dataZ;
    this.result = result;
    this.textX = textX;
    this.textY = textY;
    this.textZ = textZ;
    this.top = top;
    this.wave = wave;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticGyroscopeTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root is neither added to a container nor given
    // layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticGyroscopeTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. parent only supplies layout params, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.diagnostic_gyroscope_test, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticGyroscopeTestBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be named in the error.
    int id;
    // Lookups run in this fixed order and the first null breaks out, so only one missing view is
    // named. For example, with data_x and wave both absent, four lookups run (color_x through
    // data_x) and the message names data_x.
    missingId: {
      id = R.id.color_x;
      ImageView colorX = ViewBindings.findChildViewById(rootView, id);
      if (colorX == null) {
        break missingId;
      }

      id = R.id.color_y;
      ImageView colorY = ViewBindings.findChildViewById(rootView, id);
      if (colorY == null) {
        break missingId;
      }

      id = R.id.color_z;
      ImageView colorZ = ViewBindings.findChildViewById(rootView, id);
      if (colorZ == null) {
        break missingId;
      }

      id = R.id.data_x;
      TextView dataX = ViewBindings.findChildViewById(rootView, id);
      if (dataX == null) {
        break missingId;
      }

      id = R.id.data_y;
      TextView dataY = ViewBindings.findChildViewById(rootView, id);
      if (dataY == null) {
        break missingId;
      }

      id = R.id.data_z;
      TextView dataZ = ViewBindings.findChildViewById(rootView, id);
      if (dataZ == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.text_x;
      TextView textX = ViewBindings.findChildViewById(rootView, id);
      if (textX == null) {
        break missingId;
      }

      id = R.id.text_y;
      TextView textY = ViewBindings.findChildViewById(rootView, id);
      if (textY == null) {
        break missingId;
      }

      id = R.id.text_z;
      TextView textZ = ViewBindings.findChildViewById(rootView, id);
      if (textZ == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.wave;
      // The local's type casts the found view, so a view under R.id.wave that is not a WaveView
      // throws ClassCastException.
      WaveView wave = ViewBindings.findChildViewById(rootView, id);
      if (wave == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast requires the layout root to be a
      // RelativeLayout.
      return new DiagnosticGyroscopeTestBinding((RelativeLayout) rootView, colorX, colorY, colorZ,
          dataX, dataY, dataZ, result, textX, textY, textZ, top, wave);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
