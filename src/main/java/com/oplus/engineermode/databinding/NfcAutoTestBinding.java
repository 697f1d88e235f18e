/*
 * Binds the nfc_auto_test layout to typed view references. bind finds fifteen views below the
 * root: three Buttons, four CheckBoxes, five LinearLayouts, one ScrollView and two TextViews. It
 * then builds the binding with the root cast to RelativeLayout. inflate is a thin front end that
 * builds the tree from R.layout.nfc_auto_test and then calls bind. Every field is final and set
 * once, so the binding holds no state of its own beyond references into one view tree.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class NfcAutoTestBinding implements ViewBinding {
  /**
   * Private root of the bound tree, reachable only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button embeddedSeBtn;

  @NonNull
  public final CheckBox embeddedSeCb;

  @NonNull
  public final LinearLayout embeddedSeLayout;

  @NonNull
  public final LinearLayout maintestLayout;

  @NonNull
  public final LinearLayout pcbshowLayout;

  @NonNull
  public final TextView pcbshowTv;

  @NonNull
  public final CheckBox readtagCb;

  @NonNull
  public final Button simulationSim1Btn;

  @NonNull
  public final CheckBox simulationSim1Cb;

  @NonNull
  public final LinearLayout simulationSim1Layout;

  @NonNull
  public final Button simulationSim2Btn;

  @NonNull
  public final CheckBox simulationSim2Cb;

  @NonNull
  public final LinearLayout simulationSim2Layout;

  @NonNull
  public final ScrollView testLogSv;

  @NonNull
  public final TextView testLogTv;

  /**
   * The argument order here must match the call at the end of bind. Several arguments share a
   * class, such as the four CheckBoxes and the five LinearLayouts. Swapping two of them would
   * still compile but bind each field to the wrong view.
   */
  private NfcAutoTestBinding(@NonNull RelativeLayout rootView, @NonNull Button embeddedSeBtn,
      @NonNull CheckBox embeddedSeCb, @NonNull LinearLayout embeddedSeLayout,
      @NonNull LinearLayout maintestLayout, @NonNull LinearLayout pcbshowLayout,
      @NonNull TextView pcbshowTv, @NonNull CheckBox readtagCb, @NonNull Button simulationSim1Btn,
      @NonNull CheckBox simulationSim1Cb, @NonNull LinearLayout simulationSim1Layout,
      @NonNull Button simulationSim2Btn, @NonNull CheckBox simulationSim2Cb,
      @NonNull LinearLayout simulationSim2Layout, @NonNull ScrollView testLogSv,
      @NonNull TextView testLogTv) {
    this.rootView = rootView;
    this.embeddedSeBtn = embeddedSeBtn;
    this.embeddedSeCb = embeddedSeCb;
    this.embeddedSeLayout = embeddedSeLayout;
    this.maintestLayout = maintestLayout;
    this.pcbshowLayout = pcbshowLayout;
    this.pcbshowTv = pcbshowTv;
    this.readtagCb = readtagCb;
    this.simulationSim1Btn = simulationSim1Btn;
    this.simulationSim1Cb = simulationSim1Cb;
    this.simulationSim1Layout = simulationSim1Layout;
    this.simulationSim2Btn = simulationSim2Btn;
    this.simulationSim2Cb = simulationSim2Cb;
    this.simulationSim2Layout = simulationSim2Layout;
    this.testLogSv = testLogSv;
    this.testLogTv = testLogTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NfcAutoTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NfcAutoTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root that bind expects, while
    // a non-null parent still shapes its layout parameters.
    View root = inflater.inflate(R.layout.nfc_auto_test, parent, false);
    // attachToParent true with a null parent ends in a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NfcAutoTestBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // findChildViewById searches below rootView at any depth, so a view is found whichever nested
    // layout holds it. If one id occurs twice below the root, the first match found is the one
    // bound.
    missingId: {
      // The reported id is the first absent one in this order. If both embedded_se_cb and
      // test_log_tv are absent, only embedded_se_cb is named.
      id = R.id.embedded_se_btn;
      Button embeddedSeBtn = ViewBindings.findChildViewById(rootView, id);
      if (embeddedSeBtn == null) {
        break missingId;
      }

      id = R.id.embedded_se_cb;
      CheckBox embeddedSeCb = ViewBindings.findChildViewById(rootView, id);
      if (embeddedSeCb == null) {
        break missingId;
      }

      id = R.id.embedded_se_layout;
      LinearLayout embeddedSeLayout = ViewBindings.findChildViewById(rootView, id);
      if (embeddedSeLayout == null) {
        break missingId;
      }

      id = R.id.maintest_layout;
      LinearLayout maintestLayout = ViewBindings.findChildViewById(rootView, id);
      if (maintestLayout == null) {
        break missingId;
      }

      id = R.id.pcbshow_layout;
      LinearLayout pcbshowLayout = ViewBindings.findChildViewById(rootView, id);
      if (pcbshowLayout == null) {
        break missingId;
      }

      id = R.id.pcbshow_tv;
      TextView pcbshowTv = ViewBindings.findChildViewById(rootView, id);
      if (pcbshowTv == null) {
        break missingId;
      }

      id = R.id.readtag_cb;
      CheckBox readtagCb = ViewBindings.findChildViewById(rootView, id);
      if (readtagCb == null) {
        break missingId;
      }

      id = R.id.simulation_sim1_btn;
      Button simulationSim1Btn = ViewBindings.findChildViewById(rootView, id);
      if (simulationSim1Btn == null) {
        break missingId;
      }

      id = R.id.simulation_sim1_cb;
      CheckBox simulationSim1Cb = ViewBindings.findChildViewById(rootView, id);
      if (simulationSim1Cb == null) {
        break missingId;
      }

      id = R.id.simulation_sim1_layout;
      LinearLayout simulationSim1Layout = ViewBindings.findChildViewById(rootView, id);
      if (simulationSim1Layout == null) {
        break missingId;
      }

      id = R.id.simulation_sim2_btn;
      Button simulationSim2Btn = ViewBindings.findChildViewById(rootView, id);
      if (simulationSim2Btn == null) {
        break missingId;
      }

      id = R.id.simulation_sim2_cb;
      CheckBox simulationSim2Cb = ViewBindings.findChildViewById(rootView, id);
      if (simulationSim2Cb == null) {
        break missingId;
      }

      id = R.id.simulation_sim2_layout;
      LinearLayout simulationSim2Layout = ViewBindings.findChildViewById(rootView, id);
      if (simulationSim2Layout == null) {
        break missingId;
      }

      id = R.id.test_log_sv;
      ScrollView testLogSv = ViewBindings.findChildViewById(rootView, id);
      if (testLogSv == null) {
        break missingId;
      }

      id = R.id.test_log_tv;
      TextView testLogTv = ViewBindings.findChildViewById(rootView, id);
      if (testLogTv == null) {
        break missingId;
      }

      // The root is cast only after all fifteen lookups succeed. A root that is not a
      // RelativeLayout therefore fails here with ClassCastException, not with the missing-view
      // message.
      return new NfcAutoTestBinding((RelativeLayout) rootView, embeddedSeBtn, embeddedSeCb,
          embeddedSeLayout, maintestLayout, pcbshowLayout, pcbshowTv, readtagCb, simulationSim1Btn,
          simulationSim1Cb, simulationSim1Layout, simulationSim2Btn, simulationSim2Cb,
          simulationSim2Layout, testLogSv, testLogTv);
    }
    // Reached only through a break. The name comes back as package:type/entry, for example
    // com.oplus.engineermode:id/readtag_cb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
