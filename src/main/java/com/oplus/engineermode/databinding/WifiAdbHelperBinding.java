/*
 * Binds the views of the wifi_adb_helper layout to typed fields, so callers can reach them without
 * repeated id lookups. Callers use one of the two inflate methods, which build the layout and hand
 * its root to bind, or they call bind directly on a root they already have. bind looks up all
 * twenty-seven child views in a fixed order. It stops at the first one it cannot find and throws a
 * NullPointerException naming that resource. When every lookup succeeds it passes the views to the
 * private constructor, so each instance holds a complete set and getRoot returns the root that was
 * bound.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.FloatRelativeLayout;

/**
 * Holds one reference per required view. Instances come only from bind, since the constructor is
 * private. The fields are final, so a binding keeps the views found at creation even if the
 * hierarchy later changes.
 */
public final class WifiAdbHelperBinding implements ViewBinding {
  /**
   * Typed as FloatRelativeLayout because bind casts the given root to that class; a root of any
   * other class makes bind fail with a ClassCastException after all lookups succeed.
   */
  @NonNull
  private final FloatRelativeLayout rootView;

  /**
   * Callers read the public view fields directly; each is non-null because bind refuses to build
   * the binding when any lookup returns null.
   */
  @NonNull
  public final TextView apPassword;

  @NonNull
  public final TextView autoConnectDelayAndSignalLevel;

  @NonNull
  public final Chronometer countdownChronometer;

  @NonNull
  public final LinearLayout fakeBarLo;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView quitTipTv;

  @NonNull
  public final TextView sdCardShow;

  @NonNull
  public final TextView simCard1;

  @NonNull
  public final TextView simCard1Show;

  @NonNull
  public final TextView simCard2;

  @NonNull
  public final TextView simCard2Show;

  @NonNull
  public final TextView tCard;

  @NonNull
  public final TextView targetApRssi;

  @NonNull
  public final TextView targetApSsidAndSignalLevel;

  @NonNull
  public final TextView targetChannel;

  @NonNull
  public final LinearLayout targetChannelLo;

  @NonNull
  public final LinearLayout targetConnectDelayLo;

  @NonNull
  public final LinearLayout targetIpAddressLo;

  @NonNull
  public final LinearLayout targetPasswordLo;

  @NonNull
  public final LinearLayout targetSiteDataLayout;

  @NonNull
  public final TextView targetSiteDataOne;

  @NonNull
  public final TextView targetSiteDataThree;

  @NonNull
  public final TextView targetSiteDataTwo;

  @NonNull
  public final LinearLayout targetSsidLo;

  @NonNull
  public final LinearLayout targetStatusLo;

  @NonNull
  public final TextView wifiIpAddress;

  @NonNull
  public final TextView wifiStatus;

  /**
   * Takes the root, then the views in alphabetical order of field name, matching the argument list
   * in bind. Many neighbouring parameters share a type, so a swapped pair still compiles and
   * silently binds the wrong view.
   */
  private WifiAdbHelperBinding(@NonNull FloatRelativeLayout rootView, @NonNull TextView apPassword,
      @NonNull TextView autoConnectDelayAndSignalLevel, @NonNull Chronometer countdownChronometer,
      @NonNull LinearLayout fakeBarLo, @NonNull LinearLayout llContent,
      @NonNull TextView quitTipTv, @NonNull TextView sdCardShow, @NonNull TextView simCard1,
      @NonNull TextView simCard1Show, @NonNull TextView simCard2, @NonNull TextView simCard2Show,
      @NonNull TextView tCard, @NonNull TextView targetApRssi,
      @NonNull TextView targetApSsidAndSignalLevel, @NonNull TextView targetChannel,
      @NonNull LinearLayout targetChannelLo, @NonNull LinearLayout targetConnectDelayLo,
      @NonNull LinearLayout targetIpAddressLo, @NonNull LinearLayout targetPasswordLo,
      @NonNull LinearLayout targetSiteDataLayout, @NonNull TextView targetSiteDataOne,
      @NonNull TextView targetSiteDataThree, @NonNull TextView targetSiteDataTwo,
      @NonNull LinearLayout targetSsidLo, @NonNull LinearLayout targetStatusLo,
      @NonNull TextView wifiIpAddress, @NonNull TextView wifiStatus) {
    this.rootView = rootView;
    this.apPassword = apPassword;
    this.autoConnectDelayAndSignalLevel = autoConnectDelayAndSignalLevel;
    this.countdownChronometer = countdownChronometer;
    this.fakeBarLo = fakeBarLo;
    this.llContent = llContent;
    this.quitTipTv = quitTipTv;
    this.sdCardShow = sdCardShow;
    this.simCard1 = simCard1;
    this.simCard1Show = simCard1Show;
    this.simCard2 = simCard2;
    this.simCard2Show = simCard2Show;
    this.tCard = tCard;
    this.targetApRssi = targetApRssi;
    this.targetApSsidAndSignalLevel = targetApSsidAndSignalLevel;
    this.targetChannel = targetChannel;
    this.targetChannelLo = targetChannelLo;
    this.targetConnectDelayLo = targetConnectDelayLo;
    this.targetIpAddressLo = targetIpAddressLo;
    this.targetPasswordLo = targetPasswordLo;
    this.targetSiteDataLayout = targetSiteDataLayout;
    this.targetSiteDataOne = targetSiteDataOne;
    this.targetSiteDataThree = targetSiteDataThree;
    this.targetSiteDataTwo = targetSiteDataTwo;
    this.targetSsidLo = targetSsidLo;
    this.targetStatusLo = targetStatusLo;
    this.wifiIpAddress = wifiIpAddress;
    this.wifiStatus = wifiStatus;
  }

  @Override
  @NonNull
  public FloatRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiAdbHelperBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached until the caller adds it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiAdbHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching, because LayoutInflater returns
    // the parent instead of the new view when it attaches, and bind needs the inflated root.
    // Passing parent still lets the inflater build layout parameters that suit it.
    View root = inflater.inflate(R.layout.wifi_adb_helper, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // A layout edit that drops or renames any required id shows up here, at inflation, as the
    // exception from bind.
    return bind(root);
  }

  /**
   * The lookups search only below rootView through ViewBindings.findChildViewById, and rootView
   * itself is only cast, so its own id is never checked.
   */
  @NonNull
  public static WifiAdbHelperBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before searching, so after a break id still holds the resource that was
    // not found. The return inside the block is the only exit that skips the throw below.
    missingId: {
      // Lookups run in this order and the first failure wins: if both ap_password and wifi_status
      // were absent, the message names only ap_password.
      id = R.id.ap_password;
      TextView apPassword = ViewBindings.findChildViewById(rootView, id);
      if (apPassword == null) {
        break missingId;
      }

      id = R.id.auto_connect_delay_and_signal_level;
      TextView autoConnectDelayAndSignalLevel = ViewBindings.findChildViewById(rootView, id);
      if (autoConnectDelayAndSignalLevel == null) {
        break missingId;
      }

      id = R.id.countdown_chronometer;
      Chronometer countdownChronometer = ViewBindings.findChildViewById(rootView, id);
      if (countdownChronometer == null) {
        break missingId;
      }

      id = R.id.fake_bar_lo;
      LinearLayout fakeBarLo = ViewBindings.findChildViewById(rootView, id);
      if (fakeBarLo == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.quit_tip_tv;
      TextView quitTipTv = ViewBindings.findChildViewById(rootView, id);
      if (quitTipTv == null) {
        break missingId;
      }

      id = R.id.sd_card_show;
      TextView sdCardShow = ViewBindings.findChildViewById(rootView, id);
      if (sdCardShow == null) {
        break missingId;
      }

      id = R.id.sim_card_1;
      TextView simCard1 = ViewBindings.findChildViewById(rootView, id);
      if (simCard1 == null) {
        break missingId;
      }

      id = R.id.sim_card_1_show;
      TextView simCard1Show = ViewBindings.findChildViewById(rootView, id);
      if (simCard1Show == null) {
        break missingId;
      }

      id = R.id.sim_card_2;
      TextView simCard2 = ViewBindings.findChildViewById(rootView, id);
      if (simCard2 == null) {
        break missingId;
      }

      id = R.id.sim_card_2_show;
      TextView simCard2Show = ViewBindings.findChildViewById(rootView, id);
      if (simCard2Show == null) {
        break missingId;
      }

      id = R.id.t_card;
      TextView tCard = ViewBindings.findChildViewById(rootView, id);
      if (tCard == null) {
        break missingId;
      }

      id = R.id.target_ap_rssi;
      TextView targetApRssi = ViewBindings.findChildViewById(rootView, id);
      if (targetApRssi == null) {
        break missingId;
      }

      id = R.id.target_ap_ssid_and_signal_level;
      TextView targetApSsidAndSignalLevel = ViewBindings.findChildViewById(rootView, id);
      if (targetApSsidAndSignalLevel == null) {
        break missingId;
      }

      id = R.id.target_channel;
      TextView targetChannel = ViewBindings.findChildViewById(rootView, id);
      if (targetChannel == null) {
        break missingId;
      }

      id = R.id.target_channel_lo;
      LinearLayout targetChannelLo = ViewBindings.findChildViewById(rootView, id);
      if (targetChannelLo == null) {
        break missingId;
      }

      id = R.id.target_connect_delay_lo;
      LinearLayout targetConnectDelayLo = ViewBindings.findChildViewById(rootView, id);
      if (targetConnectDelayLo == null) {
        break missingId;
      }

      id = R.id.target_ip_address_lo;
      LinearLayout targetIpAddressLo = ViewBindings.findChildViewById(rootView, id);
      if (targetIpAddressLo == null) {
        break missingId;
      }

      id = R.id.target_password_lo;
      LinearLayout targetPasswordLo = ViewBindings.findChildViewById(rootView, id);
      if (targetPasswordLo == null) {
        break missingId;
      }

      id = R.id.target_site_data_layout;
      LinearLayout targetSiteDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (targetSiteDataLayout == null) {
        break missingId;
      }

      id = R.id.target_site_data_one;
      TextView targetSiteDataOne = ViewBindings.findChildViewById(rootView, id);
      if (targetSiteDataOne == null) {
        break missingId;
      }

      id = R.id.target_site_data_three;
      TextView targetSiteDataThree = ViewBindings.findChildViewById(rootView, id);
      if (targetSiteDataThree == null) {
        break missingId;
      }

      id = R.id.target_site_data_two;
      TextView targetSiteDataTwo = ViewBindings.findChildViewById(rootView, id);
      if (targetSiteDataTwo == null) {
        break missingId;
      }

      id = R.id.target_ssid_lo;
      LinearLayout targetSsidLo = ViewBindings.findChildViewById(rootView, id);
      if (targetSsidLo == null) {
        break missingId;
      }

      id = R.id.target_status_lo;
      LinearLayout targetStatusLo = ViewBindings.findChildViewById(rootView, id);
      if (targetStatusLo == null) {
        break missingId;
      }

      id = R.id.wifi_ip_address;
      TextView wifiIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (wifiIpAddress == null) {
        break missingId;
      }

      id = R.id.wifi_status;
      TextView wifiStatus = ViewBindings.findChildViewById(rootView, id);
      if (wifiStatus == null) {
        break missingId;
      }

      // Reached only after all twenty-seven lookups return views. The cast to FloatRelativeLayout
      // is the last check, so a correct subtree under a root of another class still fails here.
      return new WifiAdbHelperBinding((FloatRelativeLayout) rootView, apPassword,
          autoConnectDelayAndSignalLevel, countdownChronometer, fakeBarLo, llContent, quitTipTv,
          sdCardShow, simCard1, simCard1Show, simCard2, simCard2Show, tCard, targetApRssi,
          targetApSsidAndSignalLevel, targetChannel, targetChannelLo, targetConnectDelayLo,
          targetIpAddressLo, targetPasswordLo, targetSiteDataLayout, targetSiteDataOne,
          targetSiteDataThree, targetSiteDataTwo, targetSsidLo, targetStatusLo, wifiIpAddress,
          wifiStatus);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the crash message
    // shows a readable resource instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // This is a NullPointerException even though nothing null was dereferenced, so code guarding
    // against layout mismatches must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
