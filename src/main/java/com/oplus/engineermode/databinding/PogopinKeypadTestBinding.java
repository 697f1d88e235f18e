/*
 * Gives typed access to the pogopin_keypad_test layout: a LinearLayout root with two Buttons, four
 * TextViews and one ImageView. The inflate overloads build the tree and delegate to bind, which
 * resolves each child by id and passes all seven to the private constructor. bind also accepts a
 * tree inflated by other code. The fields are final, so a binding is tied for life to the tree it
 * was built from.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class PogopinKeypadTestBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is set from a cast in bind, so the layout root must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button failBtn;

  @NonNull
  public final Button passBtn;

  @NonNull
  public final TextView pogoBatteryChargercurr;

  @NonNull
  public final TextView pogoBatteryLevel;

  @NonNull
  public final TextView pogoKeydownText;

  @NonNull
  public final TextView pogoTestNotify;

  @NonNull
  public final ImageView pogoTouchTest;

  private PogopinKeypadTestBinding(@NonNull LinearLayout rootView, @NonNull Button failBtn,
      @NonNull Button passBtn, @NonNull TextView pogoBatteryChargercurr,
      @NonNull TextView pogoBatteryLevel, @NonNull TextView pogoKeydownText,
      @NonNull TextView pogoTestNotify, @NonNull ImageView pogoTouchTest) {
    this.rootView = rootView;
    this.failBtn = failBtn;
    this.passBtn = passBtn;
    this.pogoBatteryChargercurr = pogoBatteryChargercurr;
    this.pogoBatteryLevel = pogoBatteryLevel;
    this.pogoKeydownText = pogoKeydownText;
    this.pogoTestNotify = pogoTestNotify;
    this.pogoTouchTest = pogoTouchTest;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PogopinKeypadTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached tree without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PogopinKeypadTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's root rather than the parent,
    // which bind needs; the parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.pogopin_keypad_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PogopinKeypadTestBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Lookups run in the constructor's argument order, so when several children are absent the
    // first in that order is reported. For example, with failBtn and passBtn both gone, the
    // message names failBtn.
    missingId: {
      id = R.id.failBtn;
      Button failBtn = ViewBindings.findChildViewById(rootView, id);
      if (failBtn == null) {
        break missingId;
      }

      id = R.id.passBtn;
      Button passBtn = ViewBindings.findChildViewById(rootView, id);
      if (passBtn == null) {
        break missingId;
      }

      id = R.id.pogo_battery_chargercurr;
      TextView pogoBatteryChargercurr = ViewBindings.findChildViewById(rootView, id);
      if (pogoBatteryChargercurr == null) {
        break missingId;
      }

      id = R.id.pogo_battery_level;
      TextView pogoBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (pogoBatteryLevel == null) {
        break missingId;
      }

      id = R.id.pogo_keydown_text;
      TextView pogoKeydownText = ViewBindings.findChildViewById(rootView, id);
      if (pogoKeydownText == null) {
        break missingId;
      }

      id = R.id.pogo_test_notify;
      TextView pogoTestNotify = ViewBindings.findChildViewById(rootView, id);
      if (pogoTestNotify == null) {
        break missingId;
      }

      id = R.id.pogo_touch_test;
      ImageView pogoTouchTest = ViewBindings.findChildViewById(rootView, id);
      if (pogoTouchTest == null) {
        break missingId;
      }

      // All seven lookups have succeeded here, so every view passed on is non-null.
      return new PogopinKeypadTestBinding((LinearLayout) rootView, failBtn, passBtn,
          pogoBatteryChargercurr, pogoBatteryLevel, pogoKeydownText, pogoTestNotify,
          pogoTouchTest);
    }
    // Reached only through a break, when id holds the identifier of the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
