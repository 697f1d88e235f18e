/*
 * Inflates fingerprint_module_layout, or wraps a given view, and exposes its RelativeLayout root
 * and two text views through final fields. Both inflate overloads pass through bind. bind finds
 * fp_module_tv and then fp_version_tv, builds the instance only when both exist, and otherwise
 * throws with the name of the first id it could not find.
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

public final class FingerprintModuleLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView fpModuleTv;

  @NonNull
  public final TextView fpVersionTv;

  private FingerprintModuleLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fpModuleTv, @NonNull TextView fpVersionTv) {
    this.rootView = rootView;
    this.fpModuleTv = fpModuleTv;
    this.fpVersionTv = fpVersionTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintModuleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the returned root is detached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintModuleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to create layout params; the addView below needs it to
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fingerprint_module_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintModuleLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fp_module_tv;
      TextView fpModuleTv = ViewBindings.findChildViewById(rootView, id);
      if (fpModuleTv == null) {
        break missingId;
      }

      id = R.id.fp_version_tv;
      TextView fpVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (fpVersionTv == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout, otherwise ClassCastException
      // is thrown.
      return new FingerprintModuleLayoutBinding((RelativeLayout) rootView, fpModuleTv,
          fpVersionTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
