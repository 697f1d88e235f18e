/*
 * Binds the keyboard_backlight layout: a RelativeLayout root containing three buttons
 * (alwaysOnBtn, backlightClose, backlightOpen), a LinearLayout container, a SeekBar, and two text
 * views, buttonBacklightLevelTv and currentAlsTv. inflate creates the tree, and bind resolves all
 * seven children by id. A binding is produced only when every one exists. Callers then work with
 * the public final fields directly, while getRoot gives the RelativeLayout itself.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class KeyboardBacklightBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button alwaysOnBtn;

  @NonNull
  public final LinearLayout backLightBacakground;

  @NonNull
  public final Button backlightClose;

  @NonNull
  public final Button backlightOpen;

  @NonNull
  public final TextView buttonBacklightLevelTv;

  @NonNull
  public final SeekBar buttonBacklightSeekbar;

  @NonNull
  public final TextView currentAlsTv;

  /**
   * Private, so instances come only from bind after all seven lookups succeed, and no field is
   * ever null. The parameters are in the same alphabetical order as the lookups.
   */
  private KeyboardBacklightBinding(@NonNull RelativeLayout rootView, @NonNull Button alwaysOnBtn,
      @NonNull LinearLayout backLightBacakground, @NonNull Button backlightClose,
      @NonNull Button backlightOpen, @NonNull TextView buttonBacklightLevelTv,
      @NonNull SeekBar buttonBacklightSeekbar, @NonNull TextView currentAlsTv) {
    this.rootView = rootView;
    this.alwaysOnBtn = alwaysOnBtn;
    this.backLightBacakground = backLightBacakground;
    this.backlightClose = backlightClose;
    this.backlightOpen = backlightOpen;
    this.buttonBacklightLevelTv = buttonBacklightLevelTv;
    this.buttonBacklightSeekbar = buttonBacklightSeekbar;
    this.currentAlsTv = currentAlsTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardBacklightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardBacklightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.keyboard_backlight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardBacklightBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The seven lookups run in alphabetical field order, and the first null breaks out with id
    // naming it. For example, a missing seekbar together with a missing currentAlsTv reports
    // button_backlight_seekbar.
    missingId: {
      id = R.id.always_on_btn;
      Button alwaysOnBtn = ViewBindings.findChildViewById(rootView, id);
      if (alwaysOnBtn == null) {
        break missingId;
      }

      id = R.id.back_light_bacakground;
      // findChildViewById's result is cast to the declared type on assignment. A view carrying
      // this id that is not a LinearLayout therefore throws ClassCastException rather than
      // reaching the missing-view message.
      LinearLayout backLightBacakground = ViewBindings.findChildViewById(rootView, id);
      if (backLightBacakground == null) {
        break missingId;
      }

      id = R.id.backlight_close;
      Button backlightClose = ViewBindings.findChildViewById(rootView, id);
      if (backlightClose == null) {
        break missingId;
      }

      id = R.id.backlight_open;
      Button backlightOpen = ViewBindings.findChildViewById(rootView, id);
      if (backlightOpen == null) {
        break missingId;
      }

      id = R.id.button_backlight_level_tv;
      TextView buttonBacklightLevelTv = ViewBindings.findChildViewById(rootView, id);
      if (buttonBacklightLevelTv == null) {
        break missingId;
      }

      id = R.id.button_backlight_seekbar;
      // The same holds for SeekBar: the id must belong to a SeekBar or a subclass of it.
      SeekBar buttonBacklightSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBacklightSeekbar == null) {
        break missingId;
      }

      id = R.id.current_als_tv;
      TextView currentAlsTv = ViewBindings.findChildViewById(rootView, id);
      if (currentAlsTv == null) {
        break missingId;
      }

      // Reached only after all seven children were found. The root is cast, not looked up, so it
      // must be a RelativeLayout.
      return new KeyboardBacklightBinding((RelativeLayout) rootView, alwaysOnBtn,
          backLightBacakground, backlightClose, backlightOpen, buttonBacklightLevelTv,
          buttonBacklightSeekbar, currentAlsTv);
    }
    // The package:type/entry resource name is looked up only here, after a failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
