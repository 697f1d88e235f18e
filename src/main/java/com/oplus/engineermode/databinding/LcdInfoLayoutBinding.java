/*
 * Wraps the lcd_info_layout resource, keeping typed references to its LinearLayout root and its
 * two panel-info text views. Both inflate overloads inflate that layout and pass the root to bind.
 * bind finds each child by id and builds the instance, so a binding exists only when both views
 * are present.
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

public final class LcdInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView displayMainPanelInfoTv;

  @NonNull
  public final TextView displaySubPanelInfoTv;

  private LcdInfoLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView displayMainPanelInfoTv, @NonNull TextView displaySubPanelInfoTv) {
    this.rootView = rootView;
    this.displayMainPanelInfoTv = displayMainPanelInfoTv;
    this.displaySubPanelInfoTv = displaySubPanelInfoTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LcdInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LcdInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and never attaches the root itself. The add
    // below runs only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.lcd_info_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LcdInfoLayoutBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the error names the one that is missing.
    int id;
    missingId: {
      id = R.id.display_main_panel_info_tv;
      TextView displayMainPanelInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (displayMainPanelInfoTv == null) {
        break missingId;
      }

      id = R.id.display_sub_panel_info_tv;
      TextView displaySubPanelInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (displaySubPanelInfoTv == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
      return new LcdInfoLayoutBinding((LinearLayout) rootView, displayMainPanelInfoTv,
          displaySubPanelInfoTv);
    }
    // Reached only by a break. For example, with the main view found and the sub view absent, id
    // still holds display_sub_panel_info_tv and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
