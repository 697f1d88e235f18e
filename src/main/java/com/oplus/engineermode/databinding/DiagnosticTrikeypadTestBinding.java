/*
 * Binds the three keypad LinearLayouts of the diagnostic_trikeypad_test layout under a
 * RelativeLayout root. inflate creates the view tree from the resource and passes its root to
 * bind. bind looks up keypad_first, keypad_second and keypad_third in that order and builds the
 * binding only when all are found; the first missing one raises a NullPointerException naming it.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class DiagnosticTrikeypadTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout keypadFirst;

  @NonNull
  public final LinearLayout keypadSecond;

  @NonNull
  public final LinearLayout keypadThird;

  /**
   * Private; bind is the only caller, so all three fields are non-null.
   */
  private DiagnosticTrikeypadTestBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout keypadFirst, @NonNull LinearLayout keypadSecond,
      @NonNull LinearLayout keypadThird) {
    this.rootView = rootView;
    this.keypadFirst = keypadFirst;
    this.keypadSecond = keypadSecond;
    this.keypadThird = keypadThird;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticTrikeypadTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticTrikeypadTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so bind receives the layout root; attaching, which needs a
    // non-null parent, follows.
    View root = inflater.inflate(R.layout.diagnostic_trikeypad_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticTrikeypadTestBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be named in the error.
    int id;
    // If keypad_second is absent, lookups stop after two and the message names keypad_second.
    missingId: {
      id = R.id.keypad_first;
      LinearLayout keypadFirst = ViewBindings.findChildViewById(rootView, id);
      if (keypadFirst == null) {
        break missingId;
      }

      id = R.id.keypad_second;
      LinearLayout keypadSecond = ViewBindings.findChildViewById(rootView, id);
      if (keypadSecond == null) {
        break missingId;
      }

      id = R.id.keypad_third;
      LinearLayout keypadThird = ViewBindings.findChildViewById(rootView, id);
      if (keypadThird == null) {
        break missingId;
      }

      // A root other than a RelativeLayout fails this cast with ClassCastException.
      return new DiagnosticTrikeypadTestBinding((RelativeLayout) rootView, keypadFirst, keypadSecond,
          keypadThird);
    }
    // Converts the failed ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
