/*
 * Binds the keypad_test2 layout: a RelativeLayout root holding nine LinearLayouts named
 * keypadFirst through keypadNinth. inflate builds the tree, and bind resolves all nine by id. It
 * returns a binding only when each one is present and throws with the first missing id otherwise.
 * Fields, constructor parameters and lookups all follow the alphabetical order of the names, not
 * their numeric order.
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

public final class KeypadTest2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout keypadEighth;

  @NonNull
  public final LinearLayout keypadFifth;

  @NonNull
  public final LinearLayout keypadFirst;

  @NonNull
  public final LinearLayout keypadFourth;

  @NonNull
  public final LinearLayout keypadNinth;

  @NonNull
  public final LinearLayout keypadSecond;

  @NonNull
  public final LinearLayout keypadSeventh;

  @NonNull
  public final LinearLayout keypadSixth;

  @NonNull
  public final LinearLayout keypadThird;

  /**
   * Arguments run eighth, fifth, first, fourth, ninth, second, seventh, sixth, third. All are
   * LinearLayout, so swapping two would still compile and silently mislabel the containers. Only
   * bind calls this.
   */
  private KeypadTest2Binding(@NonNull RelativeLayout rootView, @NonNull LinearLayout keypadEighth,
      @NonNull LinearLayout keypadFifth, @NonNull LinearLayout keypadFirst,
      @NonNull LinearLayout keypadFourth, @NonNull LinearLayout keypadNinth,
      @NonNull LinearLayout keypadSecond, @NonNull LinearLayout keypadSeventh,
      @NonNull LinearLayout keypadSixth, @NonNull LinearLayout keypadThird) {
    this.rootView = rootView;
    this.keypadEighth = keypadEighth;
    this.keypadFifth = keypadFifth;
    this.keypadFirst = keypadFirst;
    this.keypadFourth = keypadFourth;
    this.keypadNinth = keypadNinth;
    this.keypadSecond = keypadSecond;
    this.keypadSeventh = keypadSeventh;
    this.keypadSixth = keypadSixth;
    this.keypadThird = keypadThird;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypadTest2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeypadTest2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.keypad_test2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypadTest2Binding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Because lookups go alphabetically, the reported id is the first missing one in that order.
    // With keypad_first and keypad_fifth both absent, keypad_fifth is checked earlier and is the
    // one named.
    missingId: {
      id = R.id.keypad_eighth;
      // A view that has this id but is not a LinearLayout fails with ClassCastException on this
      // assignment, before any null check.
      LinearLayout keypadEighth = ViewBindings.findChildViewById(rootView, id);
      if (keypadEighth == null) {
        break missingId;
      }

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

      id = R.id.keypad_ninth;
      LinearLayout keypadNinth = ViewBindings.findChildViewById(rootView, id);
      if (keypadNinth == null) {
        break missingId;
      }

      id = R.id.keypad_second;
      LinearLayout keypadSecond = ViewBindings.findChildViewById(rootView, id);
      if (keypadSecond == null) {
        break missingId;
      }

      id = R.id.keypad_seventh;
      LinearLayout keypadSeventh = ViewBindings.findChildViewById(rootView, id);
      if (keypadSeventh == null) {
        break missingId;
      }

      id = R.id.keypad_sixth;
      LinearLayout keypadSixth = ViewBindings.findChildViewById(rootView, id);
      if (keypadSixth == null) {
        break missingId;
      }

      // keypad_third is checked last, so it is reported only when all eight others were found.
      id = R.id.keypad_third;
      LinearLayout keypadThird = ViewBindings.findChildViewById(rootView, id);
      if (keypadThird == null) {
        break missingId;
      }

      // Every argument here has passed its null check. The root is cast without lookup, so the
      // layout's root must be a RelativeLayout.
      return new KeypadTest2Binding((RelativeLayout) rootView, keypadEighth, keypadFifth,
          keypadFirst, keypadFourth, keypadNinth, keypadSecond, keypadSeventh, keypadSixth,
          keypadThird);
    }
    // getResourceName expands the numeric id into its package:type/entry name for the message. It
    // is called only after a lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
