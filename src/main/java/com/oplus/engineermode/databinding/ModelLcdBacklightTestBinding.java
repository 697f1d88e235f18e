/*
 * Holds typed references to the views of the model_lcd_backlight_test layout: a RelativeLayout
 * root, ten buttons, a brightness SeekBar and three text views. inflate builds the view tree and
 * hands its root to bind. bind looks up each child by id in a fixed order and then calls the
 * private constructor. Callers reach the views through the public final fields and the tree
 * through getRoot. No field changes after construction, and a missing id makes bind throw before
 * any binding exists.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ModelLcdBacklightTestBinding implements ViewBinding {
  /**
   * The inflated layout root, exposed only through getRoot. bind casts it, so the layout root must
   * be a RelativeLayout or bind throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCloseApollo;

  @NonNull
  public final Button btnGetApolloState;

  @NonNull
  public final Button btnGetReg51;

  @NonNull
  public final Button btnLcdBrightSetDefault;

  @NonNull
  public final Button btnLcdBrightSetOk;

  @NonNull
  public final Button btnLess;

  @NonNull
  public final Button btnMore;

  @NonNull
  public final Button btnOpenApollo;

  @NonNull
  public final Button btnTenLess;

  @NonNull
  public final Button btnTenMore;

  @NonNull
  public final SeekBar sbSetBrightness;

  @NonNull
  public final TextView textApolloState;

  @NonNull
  public final TextView textReg51Value;

  @NonNull
  public final TextView textviewLcdBrightness;

  /**
   * Called only from bind, after all fourteen lookups have succeeded, so every field is non-null.
   * It only stores the references.
   */
  private ModelLcdBacklightTestBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCloseApollo, @NonNull Button btnGetApolloState,
      @NonNull Button btnGetReg51, @NonNull Button btnLcdBrightSetDefault,
      @NonNull Button btnLcdBrightSetOk, @NonNull Button btnLess, @NonNull Button btnMore,
      @NonNull Button btnOpenApollo, @NonNull Button btnTenLess, @NonNull Button btnTenMore,
      @NonNull SeekBar sbSetBrightness, @NonNull TextView textApolloState,
      @NonNull TextView textReg51Value, @NonNull TextView textviewLcdBrightness) {
    this.rootView = rootView;
    this.btnCloseApollo = btnCloseApollo;
    this.btnGetApolloState = btnGetApolloState;
    this.btnGetReg51 = btnGetReg51;
    this.btnLcdBrightSetDefault = btnLcdBrightSetDefault;
    this.btnLcdBrightSetOk = btnLcdBrightSetOk;
    this.btnLess = btnLess;
    this.btnMore = btnMore;
    this.btnOpenApollo = btnOpenApollo;
    this.btnTenLess = btnTenLess;
    this.btnTenMore = btnTenMore;
    this.sbSetBrightness = sbSetBrightness;
    this.textApolloState = textApolloState;
    this.textReg51Value = textReg51Value;
    this.textviewLcdBrightness = textviewLcdBrightness;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModelLcdBacklightTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent layout parameters and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModelLcdBacklightTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a parent only lends layout parameters; attaching happens below,
    // and only when asked.
    View root = inflater.inflate(R.layout.model_lcd_backlight_test, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModelLcdBacklightTestBinding bind(@NonNull View rootView) {
    // Tracks the id of each lookup so the first missing view can be reported by name.
    int id;
    // Any break leaves this block early, skips the constructor and lands on the error path with id
    // still set to the lookup that failed. For example, if btn_get_reg51 is absent, the first two
    // lookups pass, id holds R.id.btn_get_reg51, and the message ends in that resource's name.
    missingId: {
      id = R.id.btn_close_apollo;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when no view has the id. A view of another class under this id fails the assignment with
      // ClassCastException.
      Button btnCloseApollo = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseApollo == null) {
        break missingId;
      }

      id = R.id.btn_get_apollo_state;
      Button btnGetApolloState = ViewBindings.findChildViewById(rootView, id);
      if (btnGetApolloState == null) {
        break missingId;
      }

      id = R.id.btn_get_reg51;
      Button btnGetReg51 = ViewBindings.findChildViewById(rootView, id);
      if (btnGetReg51 == null) {
        break missingId;
      }

      id = R.id.btn_lcd_bright_set_default;
      Button btnLcdBrightSetDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnLcdBrightSetDefault == null) {
        break missingId;
      }

      id = R.id.btn_lcd_bright_set_ok;
      Button btnLcdBrightSetOk = ViewBindings.findChildViewById(rootView, id);
      if (btnLcdBrightSetOk == null) {
        break missingId;
      }

      id = R.id.btn_less;
      Button btnLess = ViewBindings.findChildViewById(rootView, id);
      if (btnLess == null) {
        break missingId;
      }

      id = R.id.btn_more;
      Button btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_open_apollo;
      Button btnOpenApollo = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenApollo == null) {
        break missingId;
      }

      id = R.id.btn_ten_less;
      Button btnTenLess = ViewBindings.findChildViewById(rootView, id);
      if (btnTenLess == null) {
        break missingId;
      }

      id = R.id.btn_ten_more;
      Button btnTenMore = ViewBindings.findChildViewById(rootView, id);
      if (btnTenMore == null) {
        break missingId;
      }

      id = R.id.sb_set_brightness;
      SeekBar sbSetBrightness = ViewBindings.findChildViewById(rootView, id);
      if (sbSetBrightness == null) {
        break missingId;
      }

      id = R.id.text_apollo_state;
      TextView textApolloState = ViewBindings.findChildViewById(rootView, id);
      if (textApolloState == null) {
        break missingId;
      }

      id = R.id.text_reg51_value;
      TextView textReg51Value = ViewBindings.findChildViewById(rootView, id);
      if (textReg51Value == null) {
        break missingId;
      }

      // Last of the fourteen lookups; reaching the return below means every view was found.
      id = R.id.textview_lcd_brightness;
      TextView textviewLcdBrightness = ViewBindings.findChildViewById(rootView, id);
      if (textviewLcdBrightness == null) {
        break missingId;
      }

      return new ModelLcdBacklightTestBinding((RelativeLayout) rootView, btnCloseApollo,
          btnGetApolloState, btnGetReg51, btnLcdBrightSetDefault, btnLcdBrightSetOk, btnLess,
          btnMore, btnOpenApollo, btnTenLess, btnTenMore, sbSetBrightness, textApolloState,
          textReg51Value, textviewLcdBrightness);
    }
    // getResourceName returns the full package:type/entry name, so the message identifies the id
    // by name rather than by number. This line runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
