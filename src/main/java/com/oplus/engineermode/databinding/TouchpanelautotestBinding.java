/*
 * Exposes the three TextViews of the touchpanelautotest layout (fail info, result and version)
 * plus its RelativeLayout root. Inflation and binding are split: inflate produces the tree,
 * optionally adds it to a parent and calls bind. bind fails with NullPointerException if any of
 * the three IDs is absent.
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

public final class TouchpanelautotestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView failInfo;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final TextView versionTv;

  private TouchpanelautotestBinding(@NonNull RelativeLayout rootView, @NonNull TextView failInfo,
      @NonNull TextView resultTv, @NonNull TextView versionTv) {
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
  public static TouchpanelautotestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchpanelautotestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.touchpanelautotest, parent, false);
    // addView runs only after inflating unattached, so the child is added exactly once. parent
    // must be non-null here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchpanelautotestBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is fail_info, result_tv, version_tv. The first null ends the block with id
    // still set to that view's ID.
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

      return new TouchpanelautotestBinding((RelativeLayout) rootView, failInfo, resultTv,
          versionTv);
    }
    // getResourceName converts the int ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
