/*
 * Wraps the proximity_flash_point_layout resource as a typed holder. inflate builds the view tree
 * and passes it to bind, which looks up six required child views by ID. If all are found, bind
 * gives them to the private constructor, which stores them in final fields next to the
 * RelativeLayout root. The lookups happen once, so the fields keep pointing at the views that
 * existed at bind time.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ProximityFlashPointLayoutBinding implements ViewBinding {
  /**
   * Root view handed to bind; getRoot returns this same instance with the narrower RelativeLayout
   * type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView colorValue;

  @NonNull
  public final Button failButton;

  @NonNull
  public final TextView guidInfoText;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout infoLinearLayout;

  @NonNull
  public final Button passButton;

  private ProximityFlashPointLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView colorValue, @NonNull Button failButton, @NonNull TextView guidInfoText,
      @NonNull ImageView imageView, @NonNull LinearLayout infoLinearLayout,
      @NonNull Button passButton) {
    this.rootView = rootView;
    this.colorValue = colorValue;
    this.failButton = failButton;
    this.guidInfoText = guidInfoText;
    this.imageView = imageView;
    this.infoLinearLayout = infoLinearLayout;
    this.passButton = passButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProximityFlashPointLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProximityFlashPointLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, while
    // attaching is done by hand below. With attachToParent true and a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.proximity_flash_point_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProximityFlashPointLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id naming the first view
    // not found. Lookups stop at the first miss, so only one missing ID is ever reported.
    missingId: {
      id = R.id.color_value;
      TextView colorValue = ViewBindings.findChildViewById(rootView, id);
      if (colorValue == null) {
        break missingId;
      }

      id = R.id.fail_button;
      Button failButton = ViewBindings.findChildViewById(rootView, id);
      if (failButton == null) {
        break missingId;
      }

      id = R.id.guid_info_text;
      TextView guidInfoText = ViewBindings.findChildViewById(rootView, id);
      if (guidInfoText == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.info_linear_layout;
      LinearLayout infoLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLinearLayout == null) {
        break missingId;
      }

      id = R.id.pass_button;
      Button passButton = ViewBindings.findChildViewById(rootView, id);
      if (passButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ProximityFlashPointLayoutBinding((RelativeLayout) rootView, colorValue, failButton,
          guidInfoText, imageView, infoLinearLayout, passButton);
    }
    // getResourceName turns the numeric ID into its full resource name, so a missing color_value
    // gives a message ending in id/color_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
