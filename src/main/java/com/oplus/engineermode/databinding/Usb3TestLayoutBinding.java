/*
 * Binds the usb_3_test_layout views: a Chronometer and three TextViews for result detail, status
 * and tip, under a RelativeLayout root. Inflate creates the tree and calls bind. bind checks each
 * ID in turn and returns a binding only when all four views exist; a missing one raises
 * NullPointerException naming its resource.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class Usb3TestLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind assigns the generic lookup result to a Chronometer, so a view of another class under
   * countdown_chronometer fails there with ClassCastException.
   */
  @NonNull
  public final Chronometer countdownChronometer;

  @NonNull
  public final TextView usbTestResultDetailTv;

  @NonNull
  public final TextView usbTestStatusTv;

  @NonNull
  public final TextView usbTestTipTv;

  private Usb3TestLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Chronometer countdownChronometer, @NonNull TextView usbTestResultDetailTv,
      @NonNull TextView usbTestStatusTv, @NonNull TextView usbTestTipTv) {
    this.rootView = rootView;
    this.countdownChronometer = countdownChronometer;
    this.usbTestResultDetailTv = usbTestResultDetailTv;
    this.usbTestStatusTv = usbTestStatusTv;
    this.usbTestTipTv = usbTestTipTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Usb3TestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Usb3TestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself; attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.usb_3_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Usb3TestLayoutBinding bind(@NonNull View rootView) {
    int id;
    // For example, a layout with every view except usb_test_tip_tv passes three checks and breaks
    // at the fourth. The message then names usb_test_tip_tv.
    missingId: {
      id = R.id.countdown_chronometer;
      Chronometer countdownChronometer = ViewBindings.findChildViewById(rootView, id);
      if (countdownChronometer == null) {
        break missingId;
      }

      id = R.id.usb_test_result_detail_tv;
      TextView usbTestResultDetailTv = ViewBindings.findChildViewById(rootView, id);
      if (usbTestResultDetailTv == null) {
        break missingId;
      }

      id = R.id.usb_test_status_tv;
      TextView usbTestStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (usbTestStatusTv == null) {
        break missingId;
      }

      id = R.id.usb_test_tip_tv;
      TextView usbTestTipTv = ViewBindings.findChildViewById(rootView, id);
      if (usbTestTipTv == null) {
        break missingId;
      }

      return new Usb3TestLayoutBinding((RelativeLayout) rootView, countdownChronometer,
          usbTestResultDetailTv, usbTestStatusTv, usbTestTipTv);
    }
    // Converts the ID to its resource name so the error identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
