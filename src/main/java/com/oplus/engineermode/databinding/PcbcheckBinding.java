/*
 * Binds the pcbcheck layout by finding an ImageView and a ListView below its root, which must be a
 * RelativeLayout. inflate builds the tree from R.layout.pcbcheck, optionally attaches it and then
 * calls bind, so either entry point yields the same checked binding.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class PcbcheckBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPcbShow;

  @NonNull
  public final ListView lvPcbShow;

  private PcbcheckBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivPcbShow,
      @NonNull ListView lvPcbShow) {
    this.rootView = rootView;
    this.ivPcbShow = ivPcbShow;
    this.lvPcbShow = lvPcbShow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PcbcheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PcbcheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which is what bind needs,
    // even when a parent is given.
    View root = inflater.inflate(R.layout.pcbcheck, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PcbcheckBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // iv_pcb_show is checked first, so if both views are absent only that id is reported.
    missingId: {
      id = R.id.iv_pcb_show;
      ImageView ivPcbShow = ViewBindings.findChildViewById(rootView, id);
      if (ivPcbShow == null) {
        break missingId;
      }

      id = R.id.lv_pcb_show;
      ListView lvPcbShow = ViewBindings.findChildViewById(rootView, id);
      if (lvPcbShow == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new PcbcheckBinding((RelativeLayout) rootView, ivPcbShow, lvPcbShow);
    }
    // The name returned has the form package:type/entry. An id unknown to these resources makes
    // getResourceName throw NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
