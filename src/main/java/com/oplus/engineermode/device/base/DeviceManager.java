/*
 * Reads device description text, either as raw "key: value" lines or as a JSON object from
 * EngineerHidlHelper.queryDeviceInfo() keyed by board name, and pulls out the version and
 * manufacturer fields. The board checks call getDeviceManufacture with one of the public *_EXTRA
 * keys. It goes through processNormalDevice, which queries, parses and fills a DeviceInfo, and
 * falls back to "UNKNOWN". Nothing is cached, so each processNormalDevice call queries again.
 */
package com.oplus.engineermode.device.base;

import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * Keys into the JSON returned by queryDeviceInfo, one per board; SmallBoardCheckHelper passes
     * them to getDeviceManufacture.
     */
    public static final String SUB_MAINBOARD_EXTRA = "sub_mainboard";
    public static final String SPEAKER_MAINBOARD_EXTRA = "speaker_mainboard";
    public static final String AUDIO_MAINBOARD_EXTRA = "audio_mainboard";
    public static final String S_MAINBOARD_EXTRA = "Sboard_verify";
    private static final String TAG = "DeviceManager";
    /**
     * Line prefixes that mark the version and manufacturer entries; each prefix ends in the first
     * colon of its line, so the value is whatever follows that colon.
     */
    private static final String KEY_DEVICE_VERSION             = "Device version:";
    private static final String KEY_DEVICE_MANUFACTURE         = "Device manufacture:";
    private static final int VALUE_TWO                         = 2;

    /**
     * Returns the trimmed text after the first colon of the first line that starts with the
     * manufacture prefix. Returns null when the input is empty, has fewer than two lines, or no
     * such line has a value. Example: "Device version: 2\nDevice manufacture: sub-china" gives
     * "sub-china"; a value holding a further colon keeps only the part before that colon.
     */
    public static String getManufactureFromDeviceInfo(String devInfo) {
        if (!TextUtils.isEmpty(devInfo)) {
            String[] lines = devInfo.split("\n");
            // A single-line input is rejected even when that one line holds the manufacturer.
            if (lines.length >= VALUE_TWO) {
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line) && line.startsWith(KEY_DEVICE_MANUFACTURE)) {
                        String[] parts = line.split(":");
                        if (parts.length >= VALUE_TWO) {
                            return parts[1].trim();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same parsing as getManufactureFromDeviceInfo but for the version prefix, with the same
     * two-line minimum and the same null result.
     */
    public static String getVersionFromDeviceInfo(String devInfo) {
        if (!TextUtils.isEmpty(devInfo)) {
            String[] lines = devInfo.split("\n");
            if (lines.length >= VALUE_TWO) {
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line) && line.startsWith(KEY_DEVICE_VERSION)) {
                        String[] parts = line.split(":");
                        if (parts.length >= VALUE_TWO) {
                            return parts[1].trim();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: a missing board, unparsable JSON or a blank manufacturer all become
     * "UNKNOWN", which the board checks then treat as matching none of their suffixes.
     */
    public static String getDeviceManufacture(String device) {
        Log.i(TAG, "getDeviceManufacture : " + device);
        DeviceInfo deviceInfo = processNormalDevice(device);
        if (deviceInfo != null) {
            String devManufacture = deviceInfo.getDeviceManufacture();
            if (!TextUtils.isEmpty(devManufacture)) {
                return devManufacture;
            }
        }
        return "UNKNOWN";
    }

    /**
     * Returns null when the query result is empty, is not a JSON object, or lacks the device key.
     * Otherwise it returns a DeviceInfo named after the key, with fields set from whichever lines
     * its value holds.
     */
    public static DeviceInfo processNormalDevice(String device) {
        String devInfo = EngineerHidlHelper.queryDeviceInfo();
        Log.i(TAG, "devInfo = " + devInfo);

        DeviceInfo deviceInfo = null;

        try {
            if (TextUtils.isEmpty(devInfo)) {
                return null;
            }

            // A malformed string throws here and is caught below, so deviceInfo stays null.
            JSONObject jsonObject = new JSONObject(devInfo);
            if (jsonObject.has(device)) {
                deviceInfo = new DeviceInfo();
                devInfo = "";
                // Falls back to an empty string, in which case a DeviceInfo carrying only its name
                // is returned.
                devInfo = jsonObject.optString(device, devInfo);
                deviceInfo.setDeviceName(device);
                if (!TextUtils.isEmpty(devInfo)) {
                    String[] devices = devInfo.trim().split("\n");
                    if (devices != null) {
                        for (String deviceItem : devices) {
                            // Uses contains rather than startsWith, unlike the static parsers, so
                            // a key may sit mid-line, and a line holding both keys counts as
                            // version. Lines with neither key go to setDeviceOtherInfo.
                            if (deviceItem.contains(KEY_DEVICE_VERSION)) {
                                String[] itemValue = deviceItem.split(":");
                                if (itemValue.length > 1) {
                                    deviceInfo.setDeviceVersion(itemValue[1].trim());
                                }
                            } else if (deviceItem.contains(KEY_DEVICE_MANUFACTURE)) {
                                String[] itemValue = deviceItem.split(":");
                                if (itemValue.length > 1) {
                                    deviceInfo.setDeviceManufacture(itemValue[1].trim());
                                }
                            } else {
                                deviceInfo.setDeviceOtherInfo(deviceItem);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return deviceInfo;
    }
}
