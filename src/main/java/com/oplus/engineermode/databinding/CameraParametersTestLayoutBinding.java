/*
 * Gives typed access to the two TextViews of the camera_parameters_test_layout tree, whose root is
 * a RelativeLayout. The inflate methods build the tree and hand its root to bind. bind finds
 * camera_parameters_suggestion_tv and then camera_parameters_tv, and either builds the instance or
 * throws, naming the first absent ID.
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

public final class CameraParametersTestLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cameraParametersSuggestionTv;

  @NonNull
  public final TextView cameraParametersTv;

  /**
   * Private; bind calls it only after both lookups have returned non-null views.
   */
  private CameraParametersTestLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cameraParametersSuggestionTv, @NonNull TextView cameraParametersTv) {
    this.rootView = rootView;
    this.cameraParametersSuggestionTv = cameraParametersSuggestionTv;
    this.cameraParametersTv = cameraParametersTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraParametersTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraParametersTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the new RelativeLayout, not parent; parent
    // must be non-null whenever attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.camera_parameters_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraParametersTestLayoutBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.camera_parameters_suggestion_tv;
      TextView cameraParametersSuggestionTv = ViewBindings.findChildViewById(rootView, id);
      if (cameraParametersSuggestionTv == null) {
        break missingId;
      }

      id = R.id.camera_parameters_tv;
      TextView cameraParametersTv = ViewBindings.findChildViewById(rootView, id);
      if (cameraParametersTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a RelativeLayout, and it is
      // reached only after both children are found.
      return new CameraParametersTestLayoutBinding((RelativeLayout) rootView,
          cameraParametersSuggestionTv, cameraParametersTv);
    }
    // If both IDs are missing, id still holds camera_parameters_suggestion_tv, the first one
    // checked, so that is the name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
