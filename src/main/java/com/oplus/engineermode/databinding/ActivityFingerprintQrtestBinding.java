/*
 * Wraps the activity_fingerprint_qrtest layout, a RelativeLayout root with a text view and an
 * image view, in typed fields. inflate loads the layout and forwards its root to bind, which
 * resolves both children and throws if either is absent.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivityFingerprintQrtestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView fingerprintInfo;

  @NonNull
  public final ImageView fingerprintQrcode;

  /**
   * Instances come only from bind, so both fields are non-null.
   */
  private ActivityFingerprintQrtestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fingerprintInfo, @NonNull ImageView fingerprintQrcode) {
    this.rootView = rootView;
    this.fingerprintInfo = fingerprintInfo;
    this.fingerprintQrcode = fingerprintQrcode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFingerprintQrtestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFingerprintQrtestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_fingerprint_qrtest, parent, false);
    // parent must be non-null here. The view is added with the layout parameters that inflation
    // built from it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFingerprintQrtestBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // fingerprint_info is checked first, so if both children are missing the exception names
    // fingerprint_info, not fingerprint_qrcode.
    missingId: {
      id = R.id.fingerprint_info;
      TextView fingerprintInfo = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintInfo == null) {
        break missingId;
      }

      id = R.id.fingerprint_qrcode;
      ImageView fingerprintQrcode = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintQrcode == null) {
        break missingId;
      }

      return new ActivityFingerprintQrtestBinding((RelativeLayout) rootView, fingerprintInfo,
          fingerprintQrcode);
    }
    // Reached only through a break, and id still holds the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
