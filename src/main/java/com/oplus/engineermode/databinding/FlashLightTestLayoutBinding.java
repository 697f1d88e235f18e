/*
 * Inflates flash_light_test_layout, or wraps an existing view from it, and exposes its
 * RelativeLayout root and a single button. Both inflate overloads route into bind. bind checks for
 * flash_light_btn and either returns a new binding or throws with that id's resource name.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class FlashLightTestLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button flashLightBtn;

  private FlashLightTestLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button flashLightBtn) {
    this.rootView = rootView;
    this.flashLightBtn = flashLightBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlashLightTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root comes back detached, with no layout params taken from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlashLightTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation; addView below runs only when
    // attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.flash_light_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlashLightTestLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.flash_light_btn;
      Button flashLightBtn = ViewBindings.findChildViewById(rootView, id);
      if (flashLightBtn == null) {
        break missingId;
      }

      // Succeeds only if the root view is a RelativeLayout; otherwise the cast throws.
      return new FlashLightTestLayoutBinding((RelativeLayout) rootView, flashLightBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
