/*
 * Binds the lcd_color_test layout: a LinearLayout root whose one required child is an LCDTestView.
 * inflate builds the tree, and bind returns a binding holding the root and that view, or throws
 * naming display_lcdtestview when it is absent.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.lcd.base.LCDTestView;

public final class LcdColorTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LCDTestView displayLcdtestview;

  private LcdColorTestBinding(@NonNull LinearLayout rootView,
      @NonNull LCDTestView displayLcdtestview) {
    this.rootView = rootView;
    this.displayLcdtestview = displayLcdtestview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LcdColorTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LcdColorTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lcd_color_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LcdColorTestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.display_lcdtestview;
      // The generic result is cast to LCDTestView on assignment, so a different view type under
      // this id throws ClassCastException instead of the missing-view error.
      LCDTestView displayLcdtestview = ViewBindings.findChildViewById(rootView, id);
      if (displayLcdtestview == null) {
        break missingId;
      }

      // Both the child and the cast root are stored, and the root must be a LinearLayout.
      return new LcdColorTestBinding((LinearLayout) rootView, displayLcdtestview);
    }
    // With a single lookup, id can only be display_lcdtestview when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
