/*
 * Wraps the max_backlight_test resource, keeping its FrameLayout root and one child typed only as
 * View. Inflation hands the root to bind, which checks for that single child and either builds the
 * binding or throws.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class MaxBacklightTestBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as View, so a view of any class with this id satisfies bind.
   */
  @NonNull
  public final View imageView;

  private MaxBacklightTestBinding(@NonNull FrameLayout rootView, @NonNull View imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaxBacklightTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaxBacklightTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.max_backlight_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaxBacklightTestBinding bind(@NonNull View rootView) {
    // With just one lookup there is no id to track; the constant itself is used for the error
    // message.
    View imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.imageView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the root to be a FrameLayout.
    return new MaxBacklightTestBinding((FrameLayout) rootView, imageView);
  }
}
