/*
 * Wraps the turnonoffbacklight layout, a LinearLayout root with one TextView, tvBacklightInfoShow.
 * Inflate builds the tree and calls bind. bind requires that TextView and otherwise throws
 * NullPointerException with its resource name.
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

public final class TurnonoffbacklightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBacklightInfoShow;

  private TurnonoffbacklightBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvBacklightInfoShow) {
    this.rootView = rootView;
    this.tvBacklightInfoShow = tvBacklightInfoShow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TurnonoffbacklightBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TurnonoffbacklightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.turnonoffbacklight, parent, false);
    // A true flag needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TurnonoffbacklightBinding bind(@NonNull View rootView) {
    int id;
    // The only exit from this block is a missing tv_backlight_info_show, so id always names that
    // view when the exception is built.
    missingId: {
      id = R.id.tv_backlight_info_show;
      TextView tvBacklightInfoShow = ViewBindings.findChildViewById(rootView, id);
      if (tvBacklightInfoShow == null) {
        break missingId;
      }

      return new TurnonoffbacklightBinding((LinearLayout) rootView, tvBacklightInfoShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
