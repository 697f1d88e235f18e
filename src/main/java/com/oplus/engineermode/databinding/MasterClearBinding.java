/*
 * Wraps the master_clear resource, keeping typed references to its LinearLayout root, a button and
 * a text view. The inflate overloads inflate the layout and pass the root to bind, which finds
 * both children by id and builds the binding only when both are present.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class MasterClearBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button executeMasterClear;

  @NonNull
  public final TextView masterInfo;

  private MasterClearBinding(@NonNull LinearLayout rootView,
      @NonNull Button executeMasterClear, @NonNull TextView masterInfo) {
    this.rootView = rootView;
    this.executeMasterClear = executeMasterClear;
    this.masterInfo = masterInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MasterClearBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a null parent with no attach, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterClearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. The add below runs once on request and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.master_clear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MasterClearBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the error names the one that is missing.
    int id;
    missingId: {
      id = R.id.execute_master_clear;
      Button executeMasterClear = ViewBindings.findChildViewById(rootView, id);
      if (executeMasterClear == null) {
        break missingId;
      }

      id = R.id.master_info;
      TextView masterInfo = ViewBindings.findChildViewById(rootView, id);
      if (masterInfo == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout.
      return new MasterClearBinding((LinearLayout) rootView, executeMasterClear, masterInfo);
    }
    // id is the lookup that returned null. So if execute_master_clear is found but master_info is
    // missing, the message names master_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
