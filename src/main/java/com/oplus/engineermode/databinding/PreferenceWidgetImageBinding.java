/*
 * Binds the preference_widget_image layout, whose whole tree is a single ImageView. Inflation
 * passes that view to bind, which does no child lookup and wraps it directly.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oplus.engineermode.R;

public final class PreferenceWidgetImageBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView prefCurrentImg;

  private PreferenceWidgetImageBinding(@NonNull ImageView rootView,
      @NonNull ImageView prefCurrentImg) {
    this.rootView = rootView;
    this.prefCurrentImg = prefCurrentImg;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceWidgetImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceWidgetImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_widget_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceWidgetImageBinding bind(@NonNull View rootView) {
    // Casting null would succeed in Java, so this check is what keeps a null root from being
    // wrapped.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the bound view, so getRoot and prefCurrentImg return the same ImageView
    // object. A root of any other type throws ClassCastException here.
    ImageView prefCurrentImg = (ImageView) rootView;

    return new PreferenceWidgetImageBinding((ImageView) rootView, prefCurrentImg);
  }
}
