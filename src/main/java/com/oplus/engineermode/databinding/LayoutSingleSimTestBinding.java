/*
 * Binds the layout_single_sim_test layout: a LinearLayout root with buttonExport, buttonShow and
 * the textViewExport text. The inflate overloads create the tree and delegate to bind. bind
 * requires all three children and throws naming the first one missing.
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

public final class LayoutSingleSimTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonExport;

  @NonNull
  public final Button buttonShow;

  @NonNull
  public final TextView textViewExport;

  private LayoutSingleSimTestBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonExport, @NonNull Button buttonShow, @NonNull TextView textViewExport) {
    this.rootView = rootView;
    this.buttonExport = buttonExport;
    this.buttonShow = buttonShow;
    this.textViewExport = textViewExport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSingleSimTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent, so the root gets no layout parameters from a parent and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSingleSimTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false at this call, so a given parent only supplies layout
    // parameters. The addView below attaches the root, and with the flag true the parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_single_sim_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSingleSimTestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Checks buttonExport, buttonShow, then textViewExport. With buttonShow absent, the block
    // exits at the second check, leaving id set to buttonShow.
    missingId: {
      id = R.id.buttonExport;
      Button buttonExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExport == null) {
        break missingId;
      }

      id = R.id.buttonShow;
      Button buttonShow = ViewBindings.findChildViewById(rootView, id);
      if (buttonShow == null) {
        break missingId;
      }

      id = R.id.textViewExport;
      TextView textViewExport = ViewBindings.findChildViewById(rootView, id);
      if (textViewExport == null) {
        break missingId;
      }

      // All three children were found at this point. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new LayoutSingleSimTestBinding((LinearLayout) rootView, buttonExport, buttonShow,
          textViewExport);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
