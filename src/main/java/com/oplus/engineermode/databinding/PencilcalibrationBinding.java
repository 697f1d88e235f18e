/*
 * Gives typed access to the pencilcalibration layout: a RelativeLayout root, one Button and three
 * TextViews. Either inflate overload builds the view tree and passes it to bind, which finds each
 * child once and stores it in a final field. bind can also be called on a tree inflated elsewhere.
 * No field changes after construction, so one instance always describes the single tree it was
 * bound to.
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

public final class PencilcalibrationBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the tree's root to RelativeLayout, so a layout with another
   * root type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView notifyPencilcalibration;

  @NonNull
  public final Button pencilCalibration;

  @NonNull
  public final TextView resultInfo;

  @NonNull
  public final TextView valuePencilcalibration;

  private PencilcalibrationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView notifyPencilcalibration, @NonNull Button pencilCalibration,
      @NonNull TextView resultInfo, @NonNull TextView valuePencilcalibration) {
    this.rootView = rootView;
    this.notifyPencilcalibration = notifyPencilcalibration;
    this.pencilCalibration = pencilCalibration;
    this.resultInfo = resultInfo;
    this.valuePencilcalibration = valuePencilcalibration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PencilcalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root receives no container layout parameters and is attached to
    // nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PencilcalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root, which is
    // what bind needs. The parent only supplies layout parameters, and attaching is left to the
    // explicit addView below.
    View root = inflater.inflate(R.layout.pencilcalibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PencilcalibrationBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // A break skips the return and leaves id set to the identifier that was not found; the
    // constructor runs only when all four lookups return a view.
    missingId: {
      id = R.id.notify_pencilcalibration;
      TextView notifyPencilcalibration = ViewBindings.findChildViewById(rootView, id);
      if (notifyPencilcalibration == null) {
        break missingId;
      }

      id = R.id.pencil_calibration;
      Button pencilCalibration = ViewBindings.findChildViewById(rootView, id);
      if (pencilCalibration == null) {
        break missingId;
      }

      id = R.id.result_info;
      TextView resultInfo = ViewBindings.findChildViewById(rootView, id);
      if (resultInfo == null) {
        break missingId;
      }

      id = R.id.value_pencilcalibration;
      TextView valuePencilcalibration = ViewBindings.findChildViewById(rootView, id);
      if (valuePencilcalibration == null) {
        break missingId;
      }

      return new PencilcalibrationBinding((RelativeLayout) rootView, notifyPencilcalibration,
          pencilCalibration, resultInfo, valuePencilcalibration);
    }
    // Example: with pencil_calibration absent, id is R.id.pencil_calibration at the break, and
    // getResourceName yields its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
