/*
 * Inflates or wraps the downloadstatus layout and exposes its three TextViews, info, otaInfo and
 * status, as final fields beside the LinearLayout root. Both inflate overloads end in bind, and
 * bind is the only place a binding is constructed. So every instance has all three views resolved,
 * and callers can use the fields without null checks.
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

public final class DownloadstatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView otaInfo;

  @NonNull
  public final TextView status;

  private DownloadstatusBinding(@NonNull LinearLayout rootView, @NonNull TextView info,
      @NonNull TextView otaInfo, @NonNull TextView status) {
    this.rootView = rootView;
    this.info = info;
    this.otaInfo = otaInfo;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadstatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadstatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with false so the inflater applies the parent's layout params without
    // attaching the view. The addView below attaches it only when asked, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.downloadstatus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadstatusBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of missingId with the id of the first view not found.
    int id;
    missingId: {
      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.ota_info;
      TextView otaInfo = ViewBindings.findChildViewById(rootView, id);
      if (otaInfo == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root type fails here
      // with ClassCastException, not with the missing-view exception.
      return new DownloadstatusBinding((LinearLayout) rootView, info, otaInfo, status);
    }
    // getResourceName gives the full package:type/entry name, so a missing ota_info is reported
    // with a message ending in "id/ota_info".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
