/*
 * Binds the battery auto-test layout, whose RelativeLayout root holds TextViews showing battery
 * and charger readings and a pass indicator, plus LinearLayout containers for the magic1, magic2
 * and fast-charger sections. Creation runs either through inflate, which inflates the layout and
 * delegates to bind, or through bind directly on an already inflated view. bind checks fifteen
 * child ids in a fixed order. It either builds the binding from all of them or throws, naming the
 * first missing id.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

public final class BatteryAutoTestBinding implements ViewBinding {
  /**
   * rootView stays private and is exposed only through getRoot, already typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView batteryCapShow;

  @NonNull
  public final TextView batteryMagic1Content;

  /**
   * The magic1 container and its content TextView are separate required children, and bind fails
   * if either one is absent.
   */
  @NonNull
  public final LinearLayout batteryMagic1Layout;

  @NonNull
  public final TextView batteryMagic2Content;

  @NonNull
  public final LinearLayout batteryMagic2Layout;

  @NonNull
  public final TextView batteryTypeShow;

  @NonNull
  public final TextView batteryVolShow;

  @NonNull
  public final TextView chargePass;

  @NonNull
  public final TextView chargerElecShow;

  @NonNull
  public final TextView chargerStatusShow;

  @NonNull
  public final TextView chargerTypeShow;

  @NonNull
  public final TextView chargerVolShow;

  /**
   * The fast-charger container and its two TextViews are all required, even when a caller only
   * needs some of them.
   */
  @NonNull
  public final LinearLayout fastchargerLayout;

  @NonNull
  public final TextView fastchargerTypeInfo;

  @NonNull
  public final TextView fastchargerTypeShow;

  /**
   * Arguments follow the same order as the lookups in bind. Since the constructor is private and
   * called only after every lookup succeeded, no field of an instance is ever null.
   */
  private BatteryAutoTestBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView batteryCapShow, @NonNull TextView batteryMagic1Content,
      @NonNull LinearLayout batteryMagic1Layout, @NonNull TextView batteryMagic2Content,
      @NonNull LinearLayout batteryMagic2Layout, @NonNull TextView batteryTypeShow,
      @NonNull TextView batteryVolShow, @NonNull TextView chargePass,
      @NonNull TextView chargerElecShow, @NonNull TextView chargerStatusShow,
      @NonNull TextView chargerTypeShow, @NonNull TextView chargerVolShow,
      @NonNull LinearLayout fastchargerLayout, @NonNull TextView fastchargerTypeInfo,
      @NonNull TextView fastchargerTypeShow) {
    this.rootView = rootView;
    this.batteryCapShow = batteryCapShow;
    this.batteryMagic1Content = batteryMagic1Content;
    this.batteryMagic1Layout = batteryMagic1Layout;
    this.batteryMagic2Content = batteryMagic2Content;
    this.batteryMagic2Layout = batteryMagic2Layout;
    this.batteryTypeShow = batteryTypeShow;
    this.batteryVolShow = batteryVolShow;
    this.chargePass = chargePass;
    this.chargerElecShow = chargerElecShow;
    this.chargerStatusShow = chargerStatusShow;
    this.chargerTypeShow = chargerTypeShow;
    this.chargerVolShow = chargerVolShow;
    this.fastchargerLayout = fastchargerLayout;
    this.fastchargerTypeInfo = fastchargerTypeInfo;
    this.fastchargerTypeShow = fastchargerTypeShow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatteryAutoTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no container LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatteryAutoTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and parent then serves only to build
    // LayoutParams. Attaching is done by the addView below, which requires parent to be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.battery_auto_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatteryAutoTestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each check assigns id before searching, and a null result breaks out of this block with id
    // still set. For example, if the layout lacked both battery_magic2_layout and
    // fastcharger_layout, the fifth check would break and report battery_magic2_layout, and the
    // ten later ids would never be searched.
    missingId: {
      id = R.id.battery_cap_show;
      TextView batteryCapShow = ViewBindings.findChildViewById(rootView, id);
      if (batteryCapShow == null) {
        break missingId;
      }

      id = R.id.battery_magic1_content;
      TextView batteryMagic1Content = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic1Content == null) {
        break missingId;
      }

      id = R.id.battery_magic1_layout;
      LinearLayout batteryMagic1Layout = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic1Layout == null) {
        break missingId;
      }

      id = R.id.battery_magic2_content;
      TextView batteryMagic2Content = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic2Content == null) {
        break missingId;
      }

      id = R.id.battery_magic2_layout;
      LinearLayout batteryMagic2Layout = ViewBindings.findChildViewById(rootView, id);
      if (batteryMagic2Layout == null) {
        break missingId;
      }

      id = R.id.battery_type_show;
      TextView batteryTypeShow = ViewBindings.findChildViewById(rootView, id);
      if (batteryTypeShow == null) {
        break missingId;
      }

      id = R.id.battery_vol_show;
      TextView batteryVolShow = ViewBindings.findChildViewById(rootView, id);
      if (batteryVolShow == null) {
        break missingId;
      }

      // charge_pass is the eighth of the fifteen checks; a missing view here means the seven
      // before it were found.
      id = R.id.charge_pass;
      TextView chargePass = ViewBindings.findChildViewById(rootView, id);
      if (chargePass == null) {
        break missingId;
      }

      id = R.id.charger_elec_show;
      TextView chargerElecShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerElecShow == null) {
        break missingId;
      }

      id = R.id.charger_status_show;
      TextView chargerStatusShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerStatusShow == null) {
        break missingId;
      }

      id = R.id.charger_type_show;
      TextView chargerTypeShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerTypeShow == null) {
        break missingId;
      }

      id = R.id.charger_vol_show;
      TextView chargerVolShow = ViewBindings.findChildViewById(rootView, id);
      if (chargerVolShow == null) {
        break missingId;
      }

      id = R.id.fastcharger_layout;
      LinearLayout fastchargerLayout = ViewBindings.findChildViewById(rootView, id);
      if (fastchargerLayout == null) {
        break missingId;
      }

      id = R.id.fastcharger_type_info;
      TextView fastchargerTypeInfo = ViewBindings.findChildViewById(rootView, id);
      if (fastchargerTypeInfo == null) {
        break missingId;
      }

      id = R.id.fastcharger_type_show;
      TextView fastchargerTypeShow = ViewBindings.findChildViewById(rootView, id);
      if (fastchargerTypeShow == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all fifteen lookups succeed. A root of any
      // other type then throws ClassCastException instead of the missing-view exception.
      return new BatteryAutoTestBinding((RelativeLayout) rootView, batteryCapShow,
          batteryMagic1Content, batteryMagic1Layout, batteryMagic2Content, batteryMagic2Layout,
          batteryTypeShow, batteryVolShow, chargePass, chargerElecShow, chargerStatusShow,
          chargerTypeShow, chargerVolShow, fastchargerLayout, fastchargerTypeInfo,
          fastchargerTypeShow);
    }
    // getResourceName converts the failing numeric id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported as NullPointerException, with the message ending in the resource
    // name found above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
