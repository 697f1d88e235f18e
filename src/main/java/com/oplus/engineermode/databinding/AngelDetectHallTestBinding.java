/*
 * Holds typed references to the views of the angel_detect_hall_test layout, so callers reach them
 * without their own id lookups. The two inflate overloads build the layout and pass its root to
 * bind; bind can also be called directly on a view tree that is already inflated. bind resolves
 * eighteen child views by id in a fixed order. It either returns an instance with every field
 * filled or throws, naming the first id it could not find, so a constructed binding never holds a
 * null view. The instance keeps no state beyond these final references.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class AngelDetectHallTestBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts the root it receives to
   * RelativeLayout only after all child lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView angelHall0TestTv;

  @NonNull
  public final TextView angelHall180TestTv;

  @NonNull
  public final TextView angelHallTestMessageTv;

  /**
   * Param1 through Param4 each get a Button, a LinearLayout and a TextView field, bound from the
   * matching _btn, _lo and _tv ids, and bind checks them group by group in that numeric order.
   */
  @NonNull
  public final Button angelHallTestParam1Btn;

  @NonNull
  public final LinearLayout angelHallTestParam1Lo;

  @NonNull
  public final TextView angelHallTestParam1Tv;

  @NonNull
  public final Button angelHallTestParam2Btn;

  @NonNull
  public final LinearLayout angelHallTestParam2Lo;

  @NonNull
  public final TextView angelHallTestParam2Tv;

  @NonNull
  public final Button angelHallTestParam3Btn;

  @NonNull
  public final LinearLayout angelHallTestParam3Lo;

  @NonNull
  public final TextView angelHallTestParam3Tv;

  @NonNull
  public final Button angelHallTestParam4Btn;

  @NonNull
  public final LinearLayout angelHallTestParam4Lo;

  @NonNull
  public final TextView angelHallTestParam4Tv;

  @NonNull
  public final TextView currentAngelTv;

  @NonNull
  public final TextView testResultTv;

  @NonNull
  public final TextView testTipsTv;

  /**
   * Private, so instances come only from bind, which has already rejected any null view; the
   * constructor itself stores the references without checking them.
   */
  private AngelDetectHallTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView angelHall0TestTv, @NonNull TextView angelHall180TestTv,
      @NonNull TextView angelHallTestMessageTv, @NonNull Button angelHallTestParam1Btn,
      @NonNull LinearLayout angelHallTestParam1Lo, @NonNull TextView angelHallTestParam1Tv,
      @NonNull Button angelHallTestParam2Btn, @NonNull LinearLayout angelHallTestParam2Lo,
      @NonNull TextView angelHallTestParam2Tv, @NonNull Button angelHallTestParam3Btn,
      @NonNull LinearLayout angelHallTestParam3Lo, @NonNull TextView angelHallTestParam3Tv,
      @NonNull Button angelHallTestParam4Btn, @NonNull LinearLayout angelHallTestParam4Lo,
      @NonNull TextView angelHallTestParam4Tv, @NonNull TextView currentAngelTv,
      @NonNull TextView testResultTv, @NonNull TextView testTipsTv) {
    this.rootView = rootView;
    this.angelHall0TestTv = angelHall0TestTv;
    this.angelHall180TestTv = angelHall180TestTv;
    this.angelHallTestMessageTv = angelHallTestMessageTv;
    this.angelHallTestParam1Btn = angelHallTestParam1Btn;
    this.angelHallTestParam1Lo = angelHallTestParam1Lo;
    this.angelHallTestParam1Tv = angelHallTestParam1Tv;
    this.angelHallTestParam2Btn = angelHallTestParam2Btn;
    this.angelHallTestParam2Lo = angelHallTestParam2Lo;
    this.angelHallTestParam2Tv = angelHallTestParam2Tv;
    this.angelHallTestParam3Btn = angelHallTestParam3Btn;
    this.angelHallTestParam3Lo = angelHallTestParam3Lo;
    this.angelHallTestParam3Tv = angelHallTestParam3Tv;
    this.angelHallTestParam4Btn = angelHallTestParam4Btn;
    this.angelHallTestParam4Lo = angelHallTestParam4Lo;
    this.angelHallTestParam4Tv = angelHallTestParam4Tv;
    this.currentAngelTv = currentAngelTv;
    this.testResultTv = testResultTv;
    this.testTipsTv = testTipsTv;
  }

  /**
   * Narrows the View return type declared by ViewBinding to RelativeLayout, so callers need no
   * cast to use the root's concrete type.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params from, so the root's own
   * layout_ attributes are not applied until the view is added to a container.
   */
  @NonNull
  public static AngelDetectHallTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AngelDetectHallTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, which is what bind needs. Layout params still come from parent when it is
    // non-null, and attaching is done separately by addView.
    View root = inflater.inflate(R.layout.angel_detect_hall_test, parent, false);
    // Passing true for attachToParent with a null parent makes this addView call throw
    // NullPointerException, so a null parent only works with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AngelDetectHallTestBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after any break it still holds the id whose
    // lookup failed; each step assigns id before its lookup for this reason.
    int id;
    // Each missing view breaks out to the error path after the block; reaching the return inside
    // means all eighteen lookups found a view.
    missingId: {
      id = R.id.angel_hall_0_test_tv;
      // The first lookup that returns null ends the search, so only the first missing id in this
      // order is reported. For example, if both angel_hall_180_test_tv and test_tips_tv are
      // absent, the message names only angel_hall_180_test_tv.
      TextView angelHall0TestTv = ViewBindings.findChildViewById(rootView, id);
      if (angelHall0TestTv == null) {
        break missingId;
      }

      id = R.id.angel_hall_180_test_tv;
      TextView angelHall180TestTv = ViewBindings.findChildViewById(rootView, id);
      if (angelHall180TestTv == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_message_tv;
      TextView angelHallTestMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestMessageTv == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param1_btn;
      // findChildViewById returns an unchecked generic type, so if the view at this id is not a
      // Button, the assignment throws ClassCastException rather than producing null.
      Button angelHallTestParam1Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam1Btn == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param1_lo;
      LinearLayout angelHallTestParam1Lo = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam1Lo == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param1_tv;
      TextView angelHallTestParam1Tv = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam1Tv == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param2_btn;
      Button angelHallTestParam2Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam2Btn == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param2_lo;
      LinearLayout angelHallTestParam2Lo = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam2Lo == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param2_tv;
      TextView angelHallTestParam2Tv = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam2Tv == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param3_btn;
      Button angelHallTestParam3Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam3Btn == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param3_lo;
      LinearLayout angelHallTestParam3Lo = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam3Lo == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param3_tv;
      TextView angelHallTestParam3Tv = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam3Tv == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param4_btn;
      Button angelHallTestParam4Btn = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam4Btn == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param4_lo;
      LinearLayout angelHallTestParam4Lo = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam4Lo == null) {
        break missingId;
      }

      id = R.id.angel_hall_test_param4_tv;
      TextView angelHallTestParam4Tv = ViewBindings.findChildViewById(rootView, id);
      if (angelHallTestParam4Tv == null) {
        break missingId;
      }

      id = R.id.current_angel_tv;
      TextView currentAngelTv = ViewBindings.findChildViewById(rootView, id);
      if (currentAngelTv == null) {
        break missingId;
      }

      id = R.id.test_result_tv;
      TextView testResultTv = ViewBindings.findChildViewById(rootView, id);
      if (testResultTv == null) {
        break missingId;
      }

      id = R.id.test_tips_tv;
      TextView testTipsTv = ViewBindings.findChildViewById(rootView, id);
      if (testTipsTv == null) {
        break missingId;
      }

      // A root of another type whose children are all present throws ClassCastException here, not
      // the NullPointerException below, because the cast runs only after every lookup.
      return new AngelDetectHallTestBinding((RelativeLayout) rootView, angelHall0TestTv,
          angelHall180TestTv, angelHallTestMessageTv, angelHallTestParam1Btn, angelHallTestParam1Lo,
          angelHallTestParam1Tv, angelHallTestParam2Btn, angelHallTestParam2Lo,
          angelHallTestParam2Tv, angelHallTestParam3Btn, angelHallTestParam3Lo,
          angelHallTestParam3Tv, angelHallTestParam4Btn, angelHallTestParam4Lo,
          angelHallTestParam4Tv, currentAngelTv, testResultTv, testTipsTv);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:id/entry name, so the message identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, means a layout missing any of these ids never yields a binding
    // whose fields could be null later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
