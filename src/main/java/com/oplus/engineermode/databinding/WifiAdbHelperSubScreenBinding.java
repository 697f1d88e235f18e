/*
 * Binds the wifi_adb_helper_sub_screen layout, whose only required child is an ImageView, using
 * the same inflate-then-bind path: inflate builds the view, and bind checks for the child before
 * constructing.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class WifiAdbHelperSubScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView wifiAdbQrCode;

  private WifiAdbHelperSubScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView wifiAdbQrCode) {
    this.rootView = rootView;
    this.wifiAdbQrCode = wifiAdbQrCode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiAdbHelperSubScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiAdbHelperSubScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the new root, not parent, reaches bind; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.wifi_adb_helper_sub_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiAdbHelperSubScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.wifi_adb_qr_code;
      ImageView wifiAdbQrCode = ViewBindings.findChildViewById(rootView, id);
      if (wifiAdbQrCode == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after the ImageView is found, so a missing image
      // is reported by name before any ClassCastException.
      return new WifiAdbHelperSubScreenBinding((RelativeLayout) rootView, wifiAdbQrCode);
    }
    // With a single lookup, the name in this message can only be wifi_adb_qr_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
