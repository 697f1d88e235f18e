/*
 * Wraps the activity_device_appearance layout, a RelativeLayout root with one required text view,
 * tv_device_appearance_info. Both inflate overloads route the new tree through bind. bind throws a
 * NullPointerException naming the ID when that text view is absent, and otherwise returns the root
 * and the view together.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivityDeviceAppearanceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvDeviceAppearanceInfo;

  private ActivityDeviceAppearanceBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvDeviceAppearanceInfo) {
    this.rootView = rootView;
    this.tvDeviceAppearanceInfo = tvDeviceAppearanceInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceAppearanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceAppearanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is done separately below, so the
    // view passed to bind is always this layout's own root.
    View root = inflater.inflate(R.layout.activity_device_appearance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceAppearanceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_device_appearance_info;
      TextView tvDeviceAppearanceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAppearanceInfo == null) {
        break missingId;
      }

      // The root cast comes after the child check, so a root that is not a RelativeLayout surfaces
      // as a ClassCastException only once the text view has been found.
      return new ActivityDeviceAppearanceBinding((RelativeLayout) rootView, tvDeviceAppearanceInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
