/*
 * Holds a snapshot of nine integer system settings and converts it to and from a JSON object. Each
 * field is -1 until a value is captured. fromJson reads each key with optInt, so a missing key, or
 * a value that cannot be read as a number, becomes -1. toJson writes only the fields that are not
 * -1, so a round trip keeps uncaptured settings absent. The instance isValid tells whether the
 * first seven fields are all still -1, and the static isValid checks a single value.
 */
package com.oplus.engineermode.aging.record;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingCache {
    private static final String TAG = "SystemSettingCache";
    /**
     * These names are the JSON keys used by both fromJson and toJson, so renaming one makes older
     * stored records read back as -1 for that setting.
     */
    private static final String SCREEN_REFRESH_RATE_KEY = "oplus_customize_screen_refresh_rate";
    private static final String SCREEN_BRIGHTNESS = "screen_brightness";
    private static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
    private static final String AOD_TEST_MODE_SWITCH = "Setting_AodSecureEnable_For_Test";
    private static final String AOD_ENABLE = "Setting_AodEnable";
    private static final String AOD_SWITCH_ENABLE = "Setting_AodSwitchEnable";
    private static final String VOICE_AGING_MODE = "voice_aging_mode";
    private static final String ACCESSORY_DISCOVERY_DIALOG_ENABLE = "accessory_discovery_dialog";
    private static final String NFC_SWITCH = "nfc_switch";
    /**
     * Sentinel for "not captured". A real setting whose value is -1 cannot be told apart from a
     * missing one, and it is neither written by toJson nor restored.
     */
    private static final int INVALID_SETTING_VALUE = -1;

    /**
     * Every field starts at the sentinel, so a freshly constructed cache holds no captured values.
     */
    private int mDisplayRefreshRateSetting = -1;
    private int mScreenBrightness = -1;
    private int mScreenBrightnessMode = -1;
    private int mAodTestModeSwitch = -1;
    private int mAodEnable = -1;
    private int mAodSwitchEnable = -1;
    private int mVoiceAgingEnable = -1;
    private int mDiscoveryDialogEnable = -1;
    private int mNfcSwitch = -1;

    /**
     * A null argument yields a cache with every field at -1. For example,
     * {"screen_brightness":128} gives brightness 128 and -1 for the other eight fields.
     */
    public static SystemSettingCache fromJson(JSONObject value) {
        SystemSettingCache systemSetting = new SystemSettingCache();
        if (value != null) {
            systemSetting.setDisplayRefreshRateSetting(
                    value.optInt(SCREEN_REFRESH_RATE_KEY, INVALID_SETTING_VALUE));
            systemSetting.setScreenBrightness(
                    value.optInt(SCREEN_BRIGHTNESS, INVALID_SETTING_VALUE));
            systemSetting.setScreenBrightnessMode(
                    value.optInt(SCREEN_BRIGHTNESS_MODE, INVALID_SETTING_VALUE));
            systemSetting.setAodTestModeSwitch(
                    value.optInt(AOD_TEST_MODE_SWITCH, INVALID_SETTING_VALUE));
            systemSetting.setAodEnable(
                    value.optInt(AOD_ENABLE, INVALID_SETTING_VALUE));
            systemSetting.setAodSwitchEnable(
                    value.optInt(AOD_SWITCH_ENABLE, INVALID_SETTING_VALUE));
            systemSetting.setVoiceAgingEnable(
                    value.optInt(VOICE_AGING_MODE, INVALID_SETTING_VALUE));
            systemSetting.setDiscoveryDialogEnable(
                    value.optInt(ACCESSORY_DISCOVERY_DIALOG_ENABLE, INVALID_SETTING_VALUE));
            systemSetting.setNfcSwitch(
                    value.optInt(NFC_SWITCH, INVALID_SETTING_VALUE));
        }

        return systemSetting;
    }

    /**
     * Returns true only when all seven of the first fields equal -1, which is what a brand-new
     * cache looks like. The discovery-dialog and NFC fields are not consulted, so a cache holding
     * only those two still returns true. For example, with brightness 128 set, the second
     * comparison fails and the result is false.
     */
    public boolean isValid() {
        return ((mDisplayRefreshRateSetting == INVALID_SETTING_VALUE)
                && (mScreenBrightness == INVALID_SETTING_VALUE)
                && (mScreenBrightnessMode == INVALID_SETTING_VALUE)
                && (mAodTestModeSwitch == INVALID_SETTING_VALUE)
                && (mAodEnable == INVALID_SETTING_VALUE)
                && (mAodSwitchEnable == INVALID_SETTING_VALUE)
                && (mVoiceAgingEnable == INVALID_SETTING_VALUE));
    }

    /**
     * With brightness 128 and every other field -1, the result is {"screen_brightness":128}.
     */
    public JSONObject toJson() {
        JSONObject value = new JSONObject();
        try {
            if (mDisplayRefreshRateSetting != INVALID_SETTING_VALUE) {
                value.put(SCREEN_REFRESH_RATE_KEY, mDisplayRefreshRateSetting);
            }
            if (mScreenBrightness != INVALID_SETTING_VALUE) {
                value.put(SCREEN_BRIGHTNESS, mScreenBrightness);
            }
            if (mScreenBrightnessMode != INVALID_SETTING_VALUE) {
                value.put(SCREEN_BRIGHTNESS_MODE, mScreenBrightnessMode);
            }
            if (mAodTestModeSwitch != INVALID_SETTING_VALUE) {
                value.put(AOD_TEST_MODE_SWITCH, mAodTestModeSwitch);
            }
            if (mAodEnable != INVALID_SETTING_VALUE) {
                value.put(AOD_ENABLE, mAodEnable);
            }
            if (mAodSwitchEnable != INVALID_SETTING_VALUE) {
                value.put(AOD_SWITCH_ENABLE, mAodSwitchEnable);
            }
            if (mVoiceAgingEnable != INVALID_SETTING_VALUE) {
                value.put(VOICE_AGING_MODE, mVoiceAgingEnable);
            }
            if (mDiscoveryDialogEnable != INVALID_SETTING_VALUE) {
                value.put(ACCESSORY_DISCOVERY_DIALOG_ENABLE, mDiscoveryDialogEnable);
            }
            if (mNfcSwitch != INVALID_SETTING_VALUE) {
                value.put(NFC_SWITCH, mNfcSwitch);
            }
        } catch (JSONException e) {
            // On an exception, the object built up to that point is still returned.
            Log.i(TAG, e.getMessage());
        }

        return value;
    }

    public int getDisplayRefreshRateSetting() {
        return mDisplayRefreshRateSetting;
    }

    public void setDisplayRefreshRateSetting(int settingValue) {
        mDisplayRefreshRateSetting = settingValue;
    }

    public int getScreenBrightness() {
        return mScreenBrightness;
    }

    public void setScreenBrightness(int settingValue) {
        mScreenBrightness = settingValue;
    }

    public int getScreenBrightnessMode() {
        return mScreenBrightnessMode;
    }

    public void setScreenBrightnessMode(int settingValue) {
        mScreenBrightnessMode = settingValue;
    }

    public int getAodTestModeSwitch() {
        return mAodTestModeSwitch;
    }

    public void setAodTestModeSwitch(int settingValue) {
        mAodTestModeSwitch = settingValue;
    }

    public int getAodEnable() {
        return mAodEnable;
    }

    public void setAodEnable(int settingValue) {
        mAodEnable = settingValue;
    }

    public int getAodSwitchEnable() {
        return mAodSwitchEnable;
    }

    public void setAodSwitchEnable(int settingValue) {
        mAodSwitchEnable = settingValue;
    }

    public  int getVoiceAgingEnable() {
        return mVoiceAgingEnable;
    }

    public void setVoiceAgingEnable(int settingValue) {
        mVoiceAgingEnable = settingValue;
    }

    public int getDiscoveryDialogEnable() {
        return mDiscoveryDialogEnable;
    }

    public void setDiscoveryDialogEnable(int settingValue) {
        mDiscoveryDialogEnable = settingValue;
    }

    public int getNfcSwitch() {
        return mNfcSwitch;
    }

    public void setNfcSwitch(int settingValue) {
        mNfcSwitch = settingValue;
    }

    /**
     * True for any value except -1, including 0. This lets the manager restore a setting that was
     * captured as "off".
     */
    public static boolean isValid(int value) {
        return value != INVALID_SETTING_VALUE;
    }
}
