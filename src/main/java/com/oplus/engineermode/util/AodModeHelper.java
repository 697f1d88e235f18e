/*
 * Saves the user's always-on display settings from Settings.Secure, forces a fixed test setup, and
 * later writes the saved values back. enableAod copies each key into its field only while that
 * field holds -1, then overwrites the keys with test values. restoreAod writes back each field
 * that is not -1, sets it to -1 again and turns the test-mode key off. The snapshot lives in the
 * one shared instance, so callers must get it through getInstance and pair each enableAod with a
 * restoreAod. A key that did not exist reads as -1, so restoreAod leaves it at its forced value.
 */
package com.oplus.engineermode.util;

import android.content.ContentResolver;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;

/**
 * This class is for Aod backup and restore
 */
public class AodModeHelper {

    private static final String TAG = "AodModeHelper";

    /**
     * Created lazily by getInstance and kept for the process, so a snapshot taken by one caller
     * can be restored by another.
     */
    private static AodModeHelper sAodModeHelper = null;

    /**
     * Each of these fields holds the value saved by enableAod, and -1 means nothing is saved.
     * restoreAod writes it back and then clears it.
     */
    private int mAodEnable = INVALID_AOD_SETTING_PARAMETER;
    private int mAodSwitchEnable = INVALID_AOD_SETTING_PARAMETER;
    private int mAodUserSetTime = INVALID_AOD_SETTING_PARAMETER;
    private int mAodEnableImmediate = INVALID_AOD_SETTING_PARAMETER;
    private int mAodUserEnergySavingSet = INVALID_AOD_SETTING_PARAMETER;
    private int mAodSetTimeBeginHour = INVALID_AOD_SETTING_PARAMETER;
    private int mAodSetTimeBeginMin = INVALID_AOD_SETTING_PARAMETER;
    private int mAodSetTimeEndHour = INVALID_AOD_SETTING_PARAMETER;
    private int mAodSetTimeEndMin = INVALID_AOD_SETTING_PARAMETER;

    /**
     * Also the default passed to getInt, so a missing key and "not saved" look the same to
     * enableAod and restoreAod.
     */
    private static final int INVALID_AOD_SETTING_PARAMETER = -1;

    /**
     * Values written to the Secure keys.
     */
    public static final int OFF = 0;
    public static final int ON = 1;

    private static final String AOD_TEST_MODE_SWITCH = "Setting_AodSecureEnable_For_Test";
    private static final String AOD_ENABLE = "Setting_AodEnable";
    private static final String AOD_SWITCH_ENABLE = "Setting_AodSwitchEnable";
    private static final String AOD_USER_SET_TIME = "Setting_AodUserSetTime";
    private static final String AOD_ENABLE_IMMEDIATE = "Setting_AodEnableImmediate";
    private static final String AOD_USER_ENERGY_SAVING_SET = "Setting_AodUserEnergySavingSet";
    private static final String AOD_SET_TIME_BEGIN_HOUR = "Setting_AodSetTimeBeginHour";
    private static final String AOD_SET_TIME_BEGIN_MIN = "Setting_AodSetTimeBeginMin";
    private static final String AOD_SET_TIME_END_HOUR = "Setting_AodSetTimeEndHour";
    private static final String AOD_SET_TIME_END_MIN = "Setting_AodSetTimeEndMin";

    private AodModeHelper() {
    }

    /**
     * get AodModeHelper instance
     * @return AodModeHelper
     */
    public static synchronized AodModeHelper getInstance() {
        // The method is synchronized, so two threads cannot each create an instance with its own
        // separate snapshot.
        if (sAodModeHelper == null) {
            sAodModeHelper = new AodModeHelper();
        }
        return sAodModeHelper;
    }

    /**
     * use Settings provider to get AOD status
     * @param contentResolver ContentResolver
     * @return aod enable
     */
    public int queryAodEnableSetting(ContentResolver contentResolver) {
        // Returns -1 when the key has never been written.
        return Settings.Secure.getInt(contentResolver, AOD_ENABLE, INVALID_AOD_SETTING_PARAMETER);
    }

    /**
     * use Settings provider to get AOD switch status
     * @param contentResolver ContentResolver
     * @return aod switch enable
     */
    public int queryAodSwitchEnableSetting(ContentResolver contentResolver) {
        return Settings.Secure.getInt(contentResolver, AOD_SWITCH_ENABLE,
                INVALID_AOD_SETTING_PARAMETER);
    }

    /**
     * use Settings provider to set AOD status
     * @param contentResolver ContentResolver
     * @param value AOD status
     */
    public void updateAodEnableSetting(ContentResolver contentResolver, int value) {
        Settings.Secure.putInt(contentResolver, AOD_ENABLE, value);
    }

    /**
     * use Settings provider to set AOD switch status
     * @param contentResolver ContentResolver
     * @param value AOD switch status
     */
    public void updateAodSwitchEnableSetting(ContentResolver contentResolver, int value) {
        Settings.Secure.putInt(contentResolver, AOD_SWITCH_ENABLE, value);
    }

    /**
     * use Settings provider to set AOD test mode status
     * @param contentResolver ContentResolver
     * @param value AOD test status
     */
    public void updateAodTestModeSetting(ContentResolver contentResolver, int value) {
        Settings.Secure.putInt(contentResolver, AOD_TEST_MODE_SWITCH, value);
    }

    /**
     * store the current AOD status and then switch it on
     * @param contentResolver ContentResolver
     */
    public void enableAod(ContentResolver contentResolver) {
        Log.i(TAG, "enableAod");
        // The setting is queried only when nothing is saved yet. If enableAod is called twice
        // without restoreAod, the first snapshot of the user's values stays, instead of the ON/OFF
        // values written below.
        if (mAodEnable == -1) {
            mAodEnable = queryAodEnableSetting(contentResolver);
        }
        if (mAodSwitchEnable == -1) {
            mAodSwitchEnable = queryAodSwitchEnableSetting(contentResolver);
        }
        if (mAodUserSetTime == -1) {
            // The same save-once rule applies to the time and power-saving keys below.
            mAodUserSetTime = Settings.Secure.getInt(contentResolver, AOD_USER_SET_TIME,
                    INVALID_AOD_SETTING_PARAMETER);
        }
        if (mAodEnableImmediate == -1) {
            mAodEnableImmediate = Settings.Secure.getInt(contentResolver, AOD_ENABLE_IMMEDIATE,
                    INVALID_AOD_SETTING_PARAMETER);
        }
        if (mAodUserEnergySavingSet == -1) {
            mAodUserEnergySavingSet = Settings.Secure.getInt(contentResolver,
                    AOD_USER_ENERGY_SAVING_SET, INVALID_AOD_SETTING_PARAMETER);
        }
        if (mAodSetTimeBeginHour == -1) {
            mAodSetTimeBeginHour = Settings.Secure.getInt(contentResolver, AOD_SET_TIME_BEGIN_HOUR,
                    INVALID_AOD_SETTING_PARAMETER);
        }
        if (mAodSetTimeBeginMin == -1) {
            mAodSetTimeBeginMin = Settings.Secure.getInt(contentResolver, AOD_SET_TIME_BEGIN_MIN,
                    INVALID_AOD_SETTING_PARAMETER);
        }
        if (mAodSetTimeEndHour == -1) {
            mAodSetTimeEndHour = Settings.Secure.getInt(contentResolver, AOD_SET_TIME_END_HOUR,
                    INVALID_AOD_SETTING_PARAMETER);
        }
        if (mAodSetTimeEndMin == -1) {
            mAodSetTimeEndMin = Settings.Secure.getInt(contentResolver, AOD_SET_TIME_END_MIN,
                    INVALID_AOD_SETTING_PARAMETER);
        }

        // The forced values are written only after every key has been saved, so the snapshot holds
        // the values from before the test. Test mode, AOD and its switch are turned on, and the
        // user-set-time and energy-saving keys are turned off.
        updateAodTestModeSetting(contentResolver, ON);
        updateAodEnableSetting(contentResolver, ON);
        updateAodSwitchEnableSetting(contentResolver, ON);
        Settings.Secure.putInt(contentResolver, AOD_USER_SET_TIME, OFF);
        Settings.Secure.putInt(contentResolver, AOD_ENABLE_IMMEDIATE, ON);
        Settings.Secure.putInt(contentResolver, AOD_USER_ENERGY_SAVING_SET, OFF);
        // The begin and end of the schedule both become hour 0, minute 0.
        Settings.Secure.putInt(contentResolver, AOD_SET_TIME_BEGIN_HOUR, OFF);
        Settings.Secure.putInt(contentResolver, AOD_SET_TIME_BEGIN_MIN, OFF);
        Settings.Secure.putInt(contentResolver, AOD_SET_TIME_END_HOUR, OFF);
        Settings.Secure.putInt(contentResolver, AOD_SET_TIME_END_MIN, OFF);
    }

    /**
     * recover AOD status that users have selected
     * @param contentResolver ContentResolver
     */
    public void restoreAod(ContentResolver contentResolver) {
        Log.i(TAG, "restoreAod");
        // A key is written back only if a value was saved. Calling restoreAod without an earlier
        // enableAod changes nothing here and only turns test mode off below.
        if (mAodEnable != INVALID_AOD_SETTING_PARAMETER) {
            updateAodEnableSetting(contentResolver, mAodEnable);
            // Resetting to -1 lets the next enableAod take a fresh snapshot instead of reusing
            // this one.
            mAodEnable = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodSwitchEnable != INVALID_AOD_SETTING_PARAMETER) {
            updateAodSwitchEnableSetting(contentResolver, mAodSwitchEnable);
            mAodSwitchEnable = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodUserSetTime != INVALID_AOD_SETTING_PARAMETER) {
            Settings.Secure.putInt(contentResolver, AOD_USER_SET_TIME, mAodUserSetTime);
            mAodUserSetTime = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodEnableImmediate != INVALID_AOD_SETTING_PARAMETER) {
            Settings.Secure.putInt(contentResolver, AOD_ENABLE_IMMEDIATE, mAodEnableImmediate);
            mAodEnableImmediate = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodUserEnergySavingSet != INVALID_AOD_SETTING_PARAMETER) {
            Settings.Secure.putInt(contentResolver, AOD_USER_ENERGY_SAVING_SET,
                    mAodUserEnergySavingSet);
            mAodUserEnergySavingSet = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodSetTimeBeginHour != INVALID_AOD_SETTING_PARAMETER) {
            Settings.Secure.putInt(contentResolver, AOD_SET_TIME_BEGIN_HOUR, mAodSetTimeBeginHour);
            mAodSetTimeBeginHour = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodSetTimeBeginMin != INVALID_AOD_SETTING_PARAMETER) {
            Settings.Secure.putInt(contentResolver, AOD_SET_TIME_BEGIN_MIN, mAodSetTimeBeginMin);
            mAodSetTimeBeginMin = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodSetTimeEndHour != INVALID_AOD_SETTING_PARAMETER) {
            Settings.Secure.putInt(contentResolver, AOD_SET_TIME_END_HOUR, mAodSetTimeEndHour);
            mAodSetTimeEndHour = INVALID_AOD_SETTING_PARAMETER;
        }
        if (mAodSetTimeEndMin != INVALID_AOD_SETTING_PARAMETER) {
            Settings.Secure.putInt(contentResolver, AOD_SET_TIME_END_MIN, mAodSetTimeEndMin);
            mAodSetTimeEndMin = INVALID_AOD_SETTING_PARAMETER;
        }
        // The test-mode key is never saved, so it is always set to OFF rather than to its earlier
        // value.
        updateAodTestModeSetting(contentResolver, OFF);
    }
}
