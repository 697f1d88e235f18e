/*
 * Holds typed references to the views of the model_nfc_test layout: a RelativeLayout root with
 * seven check boxes, three buttons, five linear layouts, two text views and a scroll view. inflate
 * builds the tree and hands its root to bind. bind finds each of the eighteen ids in a fixed
 * alphabetical order, from current_cb to test_log_tv, and only then calls the private constructor.
 * Callers use the public final fields and getRoot. No field changes after construction, and a
 * missing id stops bind with an error before a binding exists.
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

public final class ModelNfcTestBinding implements ViewBinding {
  /**
   * The inflated layout root, returned by getRoot. bind casts it, so a layout whose root is not a
   * RelativeLayout fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox currentCb;

  @NonNull
  public final Button embeddedSeBtn;

  @NonNull
  public final CheckBox embeddedSeCb;

  /**
   * Container views such as this one are bound by their own id. bind does not check which children
   * they hold, so a check box moved out of its layout still binds.
   */
  @NonNull
  public final LinearLayout embeddedSeLayout;

  @NonNull
  public final CheckBox frequencyCb;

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
  public final CheckBox spcFelicaCb;

  /**
   * The scroll view and the log text view are separate lookups; nothing here requires the text
   * view to sit inside the scroll view.
   */
  @NonNull
  public final ScrollView testLogSv;

  @NonNull
  public final TextView testLogTv;

  /**
   * Called only from bind, once all eighteen lookups have returned non-null views, so no field is
   * null. It just stores the references.
   */
  private ModelNfcTestBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox currentCb,
      @NonNull Button embeddedSeBtn, @NonNull CheckBox embeddedSeCb,
      @NonNull LinearLayout embeddedSeLayout, @NonNull CheckBox frequencyCb,
      @NonNull LinearLayout maintestLayout, @NonNull LinearLayout pcbshowLayout,
      @NonNull TextView pcbshowTv, @NonNull CheckBox readtagCb, @NonNull Button simulationSim1Btn,
      @NonNull CheckBox simulationSim1Cb, @NonNull LinearLayout simulationSim1Layout,
      @NonNull Button simulationSim2Btn, @NonNull CheckBox simulationSim2Cb,
      @NonNull LinearLayout simulationSim2Layout, @NonNull CheckBox spcFelicaCb,
      @NonNull ScrollView testLogSv, @NonNull TextView testLogTv) {
    this.rootView = rootView;
    this.currentCb = currentCb;
    this.embeddedSeBtn = embeddedSeBtn;
    this.embeddedSeCb = embeddedSeCb;
    this.embeddedSeLayout = embeddedSeLayout;
    this.frequencyCb = frequencyCb;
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
    this.spcFelicaCb = spcFelicaCb;
    this.testLogSv = testLogSv;
    this.testLogTv = testLogTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModelNfcTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout parameters, and the root is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModelNfcTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a non-null parent only supplies layout parameters; attaching is
    // done below on request.
    View root = inflater.inflate(R.layout.model_nfc_test, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModelNfcTestBinding bind(@NonNull View rootView) {
    // Tracks the id of each lookup so the first missing view can be reported by name.
    int id;
    // A break jumps past the constructor with id holding the lookup that failed. If
    // simulation_sim1_cb is absent, the ten lookups before it pass and id holds
    // R.id.simulation_sim1_cb. Later ids are not checked, so when two views are missing only the
    // first in this order is named.
    missingId: {
      id = R.id.current_cb;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when no view has the id. A view of another class under this id fails the assignment with
      // ClassCastException.
      CheckBox currentCb = ViewBindings.findChildViewById(rootView, id);
      if (currentCb == null) {
        break missingId;
      }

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

      id = R.id.frequency_cb;
      CheckBox frequencyCb = ViewBindings.findChildViewById(rootView, id);
      if (frequencyCb == null) {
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

      id = R.id.spc_felica_cb;
      CheckBox spcFelicaCb = ViewBindings.findChildViewById(rootView, id);
      if (spcFelicaCb == null) {
        break missingId;
      }

      id = R.id.test_log_sv;
      ScrollView testLogSv = ViewBindings.findChildViewById(rootView, id);
      if (testLogSv == null) {
        break missingId;
      }

      // Last of the eighteen lookups; reaching the return means every view was found, and the root
      // cast is the one remaining check.
      id = R.id.test_log_tv;
      TextView testLogTv = ViewBindings.findChildViewById(rootView, id);
      if (testLogTv == null) {
        break missingId;
      }

      return new ModelNfcTestBinding((RelativeLayout) rootView, currentCb, embeddedSeBtn,
          embeddedSeCb, embeddedSeLayout, frequencyCb, maintestLayout, pcbshowLayout, pcbshowTv,
          readtagCb, simulationSim1Btn, simulationSim1Cb, simulationSim1Layout, simulationSim2Btn,
          simulationSim2Cb, simulationSim2Layout, spcFelicaCb, testLogSv, testLogTv);
    }
    // getResourceName gives the package:type/entry form, so the message names the missing id
    // instead of showing its number. This line runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
