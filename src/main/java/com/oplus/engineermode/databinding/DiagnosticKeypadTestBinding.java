/*
 * Binds the six keypad LinearLayouts of the diagnostic_keypad_test layout under its RelativeLayout
 * root. inflate creates the view tree from the resource and delegates to bind. bind finds each
 * LinearLayout by ID and constructs the binding only when all six exist; a missing one throws a
 * NullPointerException naming its ID.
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

public final class DiagnosticKeypadTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout keypadFifth;

  @NonNull
  public final LinearLayout keypadFirst;

  @NonNull
  public final LinearLayout keypadFourth;

  @NonNull
  public final LinearLayout keypadSecond;

  @NonNull
  public final LinearLayout keypadSixth;

  @NonNull
  public final LinearLayout keypadThird;

  /**
   * Parameters follow the alphabetical order of the field names (fifth, first, fourth, second,
   * sixth, third), not keypad position, so arguments must be matched by name.
   */
  private DiagnosticKeypadTestBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout keypadFifth, @NonNull LinearLayout keypadFirst,
      @NonNull LinearLayout keypadFourth, @NonNull LinearLayout keypadSecond,
      @NonNull LinearLayout keypadSixth, @NonNull LinearLayout keypadThird) {
    this.rootView = rootView;
    this.keypadFifth = keypadFifth;
    this.keypadFirst = keypadFirst;
    this.keypadFourth = keypadFourth;
    this.keypadSecond = keypadSecond;
    this.keypadSixth = keypadSixth;
    this.keypadThird = keypadThird;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticKeypadTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiagnosticKeypadTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind needs; parent, if
    // given, only shapes its layout params.
    View root = inflater.inflate(R.layout.diagnostic_keypad_test, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticKeypadTestBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be named in the error.
    int id;
    // IDs are checked in the same alphabetical order as the fields. So if keypad_first and
    // keypad_third are both missing, the error names keypad_first, the second lookup.
    missingId: {
      id = R.id.keypad_fifth;
      LinearLayout keypadFifth = ViewBindings.findChildViewById(rootView, id);
      if (keypadFifth == null) {
        break missingId;
      }

      id = R.id.keypad_first;
      LinearLayout keypadFirst = ViewBindings.findChildViewById(rootView, id);
      if (keypadFirst == null) {
        break missingId;
      }

      id = R.id.keypad_fourth;
      LinearLayout keypadFourth = ViewBindings.findChildViewById(rootView, id);
      if (keypadFourth == null) {
        break missingId;
      }

      id = R.id.keypad_second;
      LinearLayout keypadSecond = ViewBindings.findChildViewById(rootView, id);
      if (keypadSecond == null) {
        break missingId;
      }

      id = R.id.keypad_sixth;
      LinearLayout keypadSixth = ViewBindings.findChildViewById(rootView, id);
      if (keypadSixth == null) {
        break missingId;
      }

      id = R.id.keypad_third;
      LinearLayout keypadThird = ViewBindings.findChildViewById(rootView, id);
      if (keypadThird == null) {
        break missingId;
      }

      // A root other than a RelativeLayout makes this cast throw ClassCastException, even when
      // every child is found.
      return new DiagnosticKeypadTestBinding((RelativeLayout) rootView, keypadFifth, keypadFirst,
          keypadFourth, keypadSecond, keypadSixth, keypadThird);
    }
    // getResourceName maps the failing numeric ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
