/*
 * Binds the three TextViews of the diagnostic_touchpanelautotest layout under its RelativeLayout
 * root. inflate builds the views and calls bind, which finds fail_info, result_tv and version_tv
 * by ID. It returns a binding only if all three exist; otherwise it throws a NullPointerException
 * with the missing ID's name.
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

public final class DiagnosticTouchpanelautotestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView failInfo;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final TextView versionTv;

  private DiagnosticTouchpanelautotestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView failInfo, @NonNull TextView resultTv, @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.failInfo = failInfo;
    this.resultTv = resultTv;
    this.versionTv = versionTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticTouchpanelautotestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticTouchpanelautotestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the root, not parent, comes back for bind. The attach
    // happens next and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.diagnostic_touchpanelautotest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticTouchpanelautotestBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be named in the error.
    int id;
    // With result_tv missing, two lookups run and version_tv is never searched, since the first
    // null jumps out of the block.
    missingId: {
      id = R.id.fail_info;
      TextView failInfo = ViewBindings.findChildViewById(rootView, id);
      if (failInfo == null) {
        break missingId;
      }

      id = R.id.result_tv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.version_tv;
      TextView versionTv = ViewBindings.findChildViewById(rootView, id);
      if (versionTv == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new DiagnosticTouchpanelautotestBinding((RelativeLayout) rootView, failInfo, resultTv,
          versionTv);
    }
    // Only reached through a break, with id holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
