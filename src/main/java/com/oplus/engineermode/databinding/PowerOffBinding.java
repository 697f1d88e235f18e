/*
 * Gives typed access to the power_off layout, a LinearLayout root holding one TextView. The
 * inflate overloads build the tree and hand it to bind, which finds that child and constructs the
 * binding around both views.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class PowerOffBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPowerOffWarning;

  private PowerOffBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPowerOffWarning) {
    this.rootView = rootView;
    this.tvPowerOffWarning = tvPowerOffWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PowerOffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PowerOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.power_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PowerOffBinding bind(@NonNull View rootView) {
    // Looks up the required child; if it is missing, it is reported by its id.
    int id;
    // With a single child the block has one exit: a null lookup breaks out with id still set to
    // tv_power_off_warning.
    missingId: {
      id = R.id.tv_power_off_warning;
      TextView tvPowerOffWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerOffWarning == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new PowerOffBinding((LinearLayout) rootView, tvPowerOffWarning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the child's package:type/entry resource name from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
