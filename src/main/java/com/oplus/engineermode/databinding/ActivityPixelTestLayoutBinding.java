/*
 * Maps the activity_pixel_test_layout layout, a RelativeLayout root with a button and two text
 * views, to typed fields. inflate loads the layout and passes its root to bind. bind resolves
 * clickBtn, result and tipTv in that order and either returns a fully populated binding or throws,
 * naming the first missing id.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ActivityPixelTestLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button clickBtn;

  @NonNull
  public final TextView result;

  @NonNull
  public final TextView tipTv;

  /**
   * Reached only from bind, so all three views are non-null.
   */
  private ActivityPixelTestLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button clickBtn, @NonNull TextView result, @NonNull TextView tipTv) {
    this.rootView = rootView;
    this.clickBtn = clickBtn;
    this.result = result;
    this.tipTv = tipTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPixelTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPixelTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false, so the returned view is the layout root that bind expects. If parent is
    // given, it only shapes the layout parameters.
    View root = inflater.inflate(R.layout.activity_pixel_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPixelTestLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // For example, with clickBtn present but result missing, the block exits with id set to
    // R.id.result, and tipTv is never looked up.
    missingId: {
      id = R.id.clickBtn;
      Button clickBtn = ViewBindings.findChildViewById(rootView, id);
      if (clickBtn == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.tipTv;
      TextView tipTv = ViewBindings.findChildViewById(rootView, id);
      if (tipTv == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root.
      return new ActivityPixelTestLayoutBinding((RelativeLayout) rootView, clickBtn, result,
          tipTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
