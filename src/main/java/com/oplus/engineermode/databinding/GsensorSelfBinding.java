/*
 * Inflates gsensor_self, or wraps a view already inflated from it, and exposes its RelativeLayout
 * root, a LinearLayout, seven text views and a start button as final fields. Both inflate
 * overloads delegate to bind. bind resolves the nine child ids one after another and hands them to
 * the private constructor only after all are found, so every public field of a returned binding is
 * set. If any lookup fails, id still holds the failing id and the exception names it.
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

public final class GsensorSelfBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout data;

  @NonNull
  public final TextView dataX;

  @NonNull
  public final TextView dataY;

  @NonNull
  public final TextView dataZ;

  @NonNull
  public final Button gsensorBtnStartTest;

  @NonNull
  public final TextView gsensorDataX;

  @NonNull
  public final TextView gsensorDataY;

  @NonNull
  public final TextView gsensorDataZ;

  @NonNull
  public final TextView result;

  private GsensorSelfBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout data,
      @NonNull TextView dataX, @NonNull TextView dataY, @NonNull TextView dataZ,
      @NonNull Button gsensorBtnStartTest, @NonNull TextView gsensorDataX,
      @NonNull TextView gsensorDataY, @NonNull TextView gsensorDataZ, @NonNull TextView result) {
    this.rootView = rootView;
    this.data = data;
    this.dataX = dataX;
    this.dataY = dataY;
    this.dataZ = dataZ;
    this.gsensorBtnStartTest = gsensorBtnStartTest;
    this.gsensorDataX = gsensorDataX;
    this.gsensorDataY = gsensorDataY;
    this.gsensorDataZ = gsensorDataZ;
    this.result = result;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GsensorSelfBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller must add the root to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GsensorSelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied here by addView rather than by the inflater; passing true with a
    // null parent fails at that call.
    View root = inflater.inflate(R.layout.gsensor_self, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GsensorSelfBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in declaration order: data, data_x to data_z, the start button, gsensor_data_x
      // to gsensor_data_z, then result. Example: if data_y and result are both absent, id equals
      // R.id.data_y when the block breaks, so the message names data_y and result is never
      // checked.
      id = R.id.data;
      // findChildViewById returns a generic type, so if the view with this id is not a
      // LinearLayout, the assignment throws ClassCastException instead of breaking out.
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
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

      id = R.id.gsensor_btn_start_test;
      Button gsensorBtnStartTest = ViewBindings.findChildViewById(rootView, id);
      if (gsensorBtnStartTest == null) {
        break missingId;
      }

      id = R.id.gsensor_data_x;
      TextView gsensorDataX = ViewBindings.findChildViewById(rootView, id);
      if (gsensorDataX == null) {
        break missingId;
      }

      id = R.id.gsensor_data_y;
      TextView gsensorDataY = ViewBindings.findChildViewById(rootView, id);
      if (gsensorDataY == null) {
        break missingId;
      }

      id = R.id.gsensor_data_z;
      TextView gsensorDataZ = ViewBindings.findChildViewById(rootView, id);
      if (gsensorDataZ == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; other roots throw
      // ClassCastException.
      return new GsensorSelfBinding((RelativeLayout) rootView, data, dataX, dataY, dataZ,
          gsensorBtnStartTest, gsensorDataX, gsensorDataY, gsensorDataZ, result);
    }
    // getResourceName yields the package:type/entry form, so the message carries a readable id
    // name instead of the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
