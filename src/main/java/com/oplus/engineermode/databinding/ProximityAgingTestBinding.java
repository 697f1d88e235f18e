/*
 * Gives typed access to the proximity_aging_test layout: a RelativeLayout root with two Buttons,
 * an ImageView, a TextView, two EditTexts and a TableLayout. The inflate overloads build the tree
 * and hand it to bind, which looks up the seven children in a fixed order and builds the binding
 * only if every one is found. References are final and set once, so callers read the views
 * straight from the fields.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class ProximityAgingTestBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to RelativeLayout, so the layout must keep that root
   * type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button exitButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView invalidText;

  @NonNull
  public final EditText lightTime;

  @NonNull
  public final Button settingDone;

  @NonNull
  public final EditText sleepTime;

  @NonNull
  public final TableLayout timeSetting;

  private ProximityAgingTestBinding(@NonNull RelativeLayout rootView, @NonNull Button exitButton,
      @NonNull ImageView imageView, @NonNull TextView invalidText, @NonNull EditText lightTime,
      @NonNull Button settingDone, @NonNull EditText sleepTime, @NonNull TableLayout timeSetting) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.imageView = imageView;
    this.invalidText = invalidText;
    this.lightTime = lightTime;
    this.settingDone = settingDone;
    this.sleepTime = sleepTime;
    this.timeSetting = timeSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProximityAgingTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProximityAgingTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself; the optional
    // addView below does any attaching.
    View root = inflater.inflate(R.layout.proximity_aging_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProximityAgingTestBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Labelled block: any failed lookup breaks to the code below with id naming that child,
    // skipping the constructor.
    missingId: {
      id = R.id.exit_button;
      Button exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.invalid_text;
      TextView invalidText = ViewBindings.findChildViewById(rootView, id);
      if (invalidText == null) {
        break missingId;
      }

      id = R.id.light_time;
      EditText lightTime = ViewBindings.findChildViewById(rootView, id);
      if (lightTime == null) {
        break missingId;
      }

      id = R.id.setting_done;
      Button settingDone = ViewBindings.findChildViewById(rootView, id);
      if (settingDone == null) {
        break missingId;
      }

      id = R.id.sleep_time;
      EditText sleepTime = ViewBindings.findChildViewById(rootView, id);
      if (sleepTime == null) {
        break missingId;
      }

      // This is the last lookup; if time_setting alone is missing, the six earlier views are found
      // and discarded before the exception.
      id = R.id.time_setting;
      TableLayout timeSetting = ViewBindings.findChildViewById(rootView, id);
      if (timeSetting == null) {
        break missingId;
      }

      return new ProximityAgingTestBinding((RelativeLayout) rootView, exitButton, imageView,
          invalidText, lightTime, settingDone, sleepTime, timeSetting);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
