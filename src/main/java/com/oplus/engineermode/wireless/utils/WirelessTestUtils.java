package com.oplus.engineermode.wireless.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiScanner;
import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wireless.WirelessConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WirelessTestUtils {
    private static final String TAG = "WirelessTestUtils";
    private static final int INVALID_SIGNAL_LEVEL = -100;
    /**
     * transfer ip to string.
     *
     * @param ip int ip value
     * @return String ipAddress
     */
    public static String transferToIpAddress(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d",
                (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    /**
     * check the value exit or not in list
     *
     * @param channelSpecList List
     * @param wifiFrequency Integer
     * @return true, the value exit in list
     */
    public static boolean isContainChannelFreqMHz(
            List<WifiScanner.ChannelSpec> channelSpecList, int wifiFrequency) {

        // A null list is treated as empty, so the result is false.
        if (channelSpecList != null) {
            for (WifiScanner.ChannelSpec channelSpec : channelSpecList) {
                if (channelSpec.frequency == wifiFrequency) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get freq list by channel list.
     *
     * @param wifiChannelNumList for convert to freq list
     * @return freq list
     */
    public static List<WifiScanner.ChannelSpec> getWifiChannelList(List<Integer> wifiChannelNumList) {

        List<WifiScanner.ChannelSpec> wifiChannelList = new ArrayList<>();
        if (wifiChannelNumList != null) {
            for (int i : wifiChannelNumList) {
                // A channel outside the supported ranges is still added, with frequency -1.
                try {
                    int wifiFreqInMHz = WifiChannelInfo.getChannelFrequency(i);
                    wifiChannelList.add(new WifiScanner.ChannelSpec(wifiFreqInMHz));
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return wifiChannelList;
    }


    /**
     * get linear jump intent by user's config.
     *
     * @param context --
     * @param tmpWirelessConfig --
     * @return Intent to perform the jump
     */
    public static Intent getJumpToTargetIntent(Context context, WirelessConfig tmpWirelessConfig) {
        // Returns null when there is no context, no config or no jump target.
        if (context == null
                || tmpWirelessConfig == null
                || TextUtils.isEmpty(tmpWirelessConfig.mTargetNextToJump)) {
            return null;
        } else {
            // The trimmed target is wrapped as a dial order, e.g. " abc " becomes "*#abc#", and
            // sent as the "order" extra.
            String intent = String.format(Locale.US, "*#%s#", tmpWirelessConfig.mTargetNextToJump.trim());
            Log.i(TAG, "next intent order : " + intent);
            Intent tmpIntent = new Intent("com.oplus.engineermode.EngineerModeMain");
            // The package restriction keeps delivery inside this application.
            tmpIntent.setPackage(context.getPackageName());
            tmpIntent.putExtra("order", intent);
            return tmpIntent;
        }
    }

    /**
     * check the rssi is valid.
     *
     * @param rssi rssi value
     * @return true, valid.
     */
    public static boolean isSignalLevelValid(int rssi) {
        // The bound is exclusive: -100 counts as invalid and -99 as valid.
        return rssi > INVALID_SIGNAL_LEVEL;
    }
}
