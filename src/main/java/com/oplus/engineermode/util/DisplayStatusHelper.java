/*
 * Prepares a display for calibration by capturing the current display-related settings, forcing
 * them to fixed defaults, checking those defaults and then writing the captured values back. The
 * expected sequence is loadDisplaySetting to snapshot values into the instance fields, then
 * resetDisplaySetting to push panel features, system settings, eye protection, power save and
 * brightness modes to their defaults. After that, verifyDisplaySetting confirms each default
 * before measuring, and restoreDisplaySetting replays the snapshot. The scene argument decides
 * which color mode value counts as the default and whether the CWB post-process feature is
 * toggled. All state shared between these calls lives in the fields of one instance, so load and
 * restore have to run on the same object.
 */
package com.oplus.engineermode.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.oplus.engineermode.display.sdk.EyeProtect;
import com.oplus.engineermode.display.sdk.IrisConfigure;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

public class DisplayStatusHelper {

    /**
     * Scene codes for verify, reset and restore. WISE_LIGHT and OPTICAL_FINGERPRINT share one
     * color mode rule. DISPLAY_CALIBRATION, and any other int, falls to the else branch, which
     * expects COLOR_MODE_CALI_DEFAULT whenever color mode calibration is supported.
     */
    public static final int SCENE_WISE_LIGHT_CALIBRATION = 0;
    public static final int SCENE_OPTICAL_FINGERPRINT_CALIBRATION = 1;
    public static final int SCENE_DISPLAY_CALIBRATION = 2;

    /**
     * Checked against DEFAULT_DISPLAY_LEVEL with exact float equality, so any stored value other
     * than 0.17f counts as changed. A change makes reset and restore write all three level keys
     * together.
     */
    private static final String OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI = "oplus_customize_display_level";
    private static final float DEFAULT_DISPLAY_LEVEL = 0.17f;

    /**
     * Written only together with the display level key, never checked on its own.
     */
    private static final String OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL =
            "oplus_customize_eye_protect_changing_level";

    private static final String OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL =
            "oplus_customize_eyeprotect_saved_level";

    /**
     * Read with INVALID_RGB_MODE as the default, so a missing key reads as -1. Reset treats -1 as
     * non-default and writes 0; restore skips writing a captured -1.
     */
    private static final String OPLUS_RGB_MODE =
            "setting_enable_color_temperature_regulation";

    private static final String TAG = "DisplayStatusHelper";

    /**
     * Sentinels meaning "not captured": restore skips the color and RGB writes while these fields
     * still hold -1.
     */
    private static final int INVALID_COLOR_MODE = -1;
    private static final int INVALID_RGB_MODE = -1;

    private static final int COLOR_MODE_DEFAULT = 0;
    /**
     * Color mode value expected when calibration is supported, except in the WISE_LIGHT and
     * OPTICAL_FINGERPRINT scenes on a display that is not PW calibrated, where 0 is expected
     * instead.
     */
    private static final int COLOR_MODE_CALI_DEFAULT = 100;
    private static final int RGB_MODE_DEFAULT = 0;

    /**
     * Kept as a string because the HBM panel feature is read as a string; it is parsed to the int
     * 0 only when writing.
     */
    private static final String HBM_OFF = "0";
    private static final int DISPLAY_BYPASS_SOFTIRIS = 5;
    /**
     * Value that values[0] must hold after irisConfigureGet for isDisplayPWCalibrated to report
     * true.
     */
    private static final int DISPLAY_PW_CALIBRATED = 1;

    private final Context mContext;
    private final PowerManager mPowerManager;

    /**
     * Read once in the constructor and fixed for the life of the object; they gate the color mode
     * and RGB mode steps in every method.
     */
    private final boolean mColorModeSwitchSupport;
    private final boolean mRGBModeSwitchSupport;

    /**
     * Captured by loadDisplaySetting and passed back by restoreDisplaySetting. If load never ran,
     * it stays false and restore switches the factory mode off.
     */
    private boolean mLastADFRFactoryMode;

    /**
     * Starting at "0" makes restore skip the HBM write when load did not capture a value, as on
     * MTK or without optical fingerprint support.
     */
    private String mLastHighLightMode = HBM_OFF;
    private int mLastColorMode = INVALID_COLOR_MODE;
    private int mLastRGBMode = INVALID_RGB_MODE;
    private boolean mLastEyeProtectMode;
    private boolean mLastEyeProtectFixTime;
    private boolean mLastEyeProtectSunsetToSunRise;
    private float mLastEyeProtectLevel = DEFAULT_DISPLAY_LEVEL;
    private float mLastEyeProtectSavedLevel = DEFAULT_DISPLAY_LEVEL;
    private float mLastColorDisplayLevel = DEFAULT_DISPLAY_LEVEL;
    private boolean mIsPowerSaveMode;

    /**
     * -1 means "not captured". Restore clears the LCD and global brightness fields back to -1
     * after writing them, but leaves the pointer and show-taps fields set, so a second restore
     * writes those two again.
     */
    private int mLcdBrightnessMode = -1;
    private int mGlobalHighBrightnessMode = -1;
    private int mPointerLocationMode = -1;
    private int mShowTapsMode = -1;

    private static final int SETTING_VALUE_ON = 1;
    private static final int SETTING_VALUE_OFF = 0;
    private static final int INVALID_SETTING_PARAMETER = -1;

    /**
     * Both feature flags are fetched here. The PowerManager may be null, and every method checks
     * for that before use.
     */
    public DisplayStatusHelper(Context context) {
        mContext = context;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mColorModeSwitchSupport = OplusFeatureConfigManager.isDisplayColorModeSupport();
        mRGBModeSwitchSupport = OplusFeatureConfigManager.isDisplayColorTemperatureSupport();
    }

    /**
     * Returns true only if every check passes, and stops at the first failure, logging which
     * setting is not ready. Nothing is written, and a null content resolver returns false. The
     * checks mirror the defaults that resetDisplaySetting writes for the same scene.
     */
    public boolean verifyDisplaySetting(DisplayID displayID, int scene) {
        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            Log.e(TAG, "content resolver is null");
            return false;
        }

        // Any non-zero LCD brightness mode fails here; reset writes 0 for any non-zero value.
        if (LightsManager.getLcdBrightnessMode(mContext) != SETTING_VALUE_OFF) {
            Log.i(TAG, "lcd brightness mode not ready");
            return false;
        }

        if (LightsManager.getGlobalHighBrightnessMode(mContext) != SETTING_VALUE_OFF) {
            Log.i(TAG, "global high brightness mode not ready");
            return false;
        }

        // Worked case: scene 1 with calibration supported but isDisplayPWCalibrated false requires
        // SEED value 0, not 100. With neither calibration nor mode switching supported, color mode
        // is not checked at all.
        if (scene == SCENE_WISE_LIGHT_CALIBRATION || scene == SCENE_OPTICAL_FINGERPRINT_CALIBRATION) {
            if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
                if (isDisplayPWCalibrated()) {
                    if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID) != COLOR_MODE_CALI_DEFAULT) {
                        Log.i(TAG, "pw cali color mode not ready");
                        return false;
                    }
                } else {
                    if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID) != COLOR_MODE_DEFAULT) {
                        Log.i(TAG, "cali color mode not ready");
                        return false;
                    }
                }
            } else if (mColorModeSwitchSupport) {
                if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID) != COLOR_MODE_DEFAULT) {
                    Log.i(TAG, "color mode not ready");
                    return false;
                }
            }
        } else {
            if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
                if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID) != COLOR_MODE_CALI_DEFAULT) {
                    Log.i(TAG, "cali color mode not ready");
                    return false;
                }
            } else if (mColorModeSwitchSupport) {
                if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID) != COLOR_MODE_DEFAULT) {
                    Log.i(TAG, "color mode not ready");
                    return false;
                }
            }
        }

        if (EyeProtect.isEyeProtectEnabled(cr)) {
            Log.i(TAG, "eye protect mode not ready");
            return false;
        }

        // A missing key reads as 0.17f and passes; any other stored value fails by exact
        // comparison.
        if (Settings.System.getFloat(cr, OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI, DEFAULT_DISPLAY_LEVEL)
                != DEFAULT_DISPLAY_LEVEL) {
            Log.i(TAG, "color display level not ready");
            return false;
        }

        // When the PowerManager is null, the power save check is skipped and does not fail.
        if (null != mPowerManager) {
            if (mPowerManager.isPowerSaveMode()) {
                Log.d(TAG, "power save mode not ready");
                return false;
            }
        }

        // Only on non-MTK devices with optical fingerprint support. A null feature string fails,
        // because HBM_OFF.equals(null) is false.
        if (OplusFeatureConfigManager.isOpticalFingerprintSupport()
                && !ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            if (!HBM_OFF.equals(OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsString(
                    DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId()))) {
                Log.d(TAG, "highlight mode not ready");
                return false;
            }
        }

        // A missing pointer or show-touches setting reads as 0 and passes.
        if (Settings.System.getInt(cr, Settings.System.POINTER_LOCATION,
                    SETTING_VALUE_OFF) != SETTING_VALUE_OFF) {
            Log.d(TAG, "pointer not ready");
            return false;
        }

        if (Settings.System.getInt(cr, Settings.System.SHOW_TOUCHES,
                SETTING_VALUE_OFF) != SETTING_VALUE_OFF) {
            Log.d(TAG, "show touch mode not ready");
            return false;
        }

        return true;
    }

    /**
     * Snapshots the current values into the fields that restoreDisplaySetting replays, without
     * writing anything. A null content resolver returns early and leaves every field as it was. It
     * must run before resetDisplaySetting, or the snapshot holds the defaults instead of the
     * user's values.
     */
    public void loadDisplaySetting(DisplayID displayID) {
        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            Log.e(TAG, "content resolver is null");
            return;
        }

        mLastADFRFactoryMode = LcdRefreshRateManager.isInADFRFactoryMode(mContext);
        Log.i(TAG, "loadDisplaySetting adfr factory mode = " + mLastADFRFactoryMode);

        mLcdBrightnessMode = LightsManager.getLcdBrightnessMode(mContext);
        Log.i(TAG, "loadDisplaySetting lcd brightness mode = " + mLcdBrightnessMode);

        mGlobalHighBrightnessMode = LightsManager.getGlobalHighBrightnessMode(mContext);
        Log.i(TAG, "loadDisplaySetting mGlobalHighBrightnessMode = " + mGlobalHighBrightnessMode);

        // Captured only when a color mode feature is supported; otherwise mLastColorMode keeps its
        // earlier value, initially -1, and restore skips it.
        if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport() || mColorModeSwitchSupport) {
            mLastColorMode = OplusDisplayPanelFeature.getDisplaySEEDValue(displayID);
            Log.d(TAG, "loadDisplaySetting color mode = " + mLastColorMode);
        }

        if (mRGBModeSwitchSupport) {
            // A missing key captures -1, and restore then leaves the RGB setting as reset wrote
            // it.
            mLastRGBMode = Settings.System.getInt(cr, OPLUS_RGB_MODE, INVALID_RGB_MODE);
            Log.d(TAG, "loadDisplaySetting RGB mode = " + mLastRGBMode);
        }

        // Both eye protect levels are captured here, yet restore writes them back only when the
        // captured display level differs from the default.
        mLastEyeProtectMode = EyeProtect.isEyeProtectEnabled(cr);
        mLastEyeProtectFixTime = EyeProtect.isFixedTimeSettingsEnabled(cr);
        mLastEyeProtectSunsetToSunRise = EyeProtect.isSunsetToSunriseSettingsEnabled(cr);
        mLastEyeProtectLevel = Settings.System.getFloat(cr,
                OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL, DEFAULT_DISPLAY_LEVEL);
        mLastEyeProtectSavedLevel = Settings.System.getFloat(cr,
                OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL, DEFAULT_DISPLAY_LEVEL);
        Log.d(TAG, "loadDisplaySetting eye protect mode = " + mLastEyeProtectMode
                + ", mLastEyeProtectFixTime = " + mLastEyeProtectFixTime
                + ", mLastEyeProtectSunsetToSunRise = " + mLastEyeProtectSunsetToSunRise
                + ", mLastEyeProtectLevel = " + mLastEyeProtectLevel
                + ", mLastEyeProtectSavedLevel = " + mLastEyeProtectSavedLevel);

        mLastColorDisplayLevel = Settings.System.getFloat(cr, OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI,
                DEFAULT_DISPLAY_LEVEL);
        Log.d(TAG, "loadDisplaySetting color display level = " + mLastColorDisplayLevel);

        // With a null PowerManager, mIsPowerSaveMode keeps its earlier value, initially false.
        if (null != mPowerManager) {
            mIsPowerSaveMode = mPowerManager.isPowerSaveMode();
            Log.d(TAG, "loadDisplaySetting power save mode = " + mIsPowerSaveMode);
        }

        // Captured only on non-MTK devices with optical fingerprint support, matching the
        // condition restore uses to write it back.
        if (OplusFeatureConfigManager.isOpticalFingerprintSupport()
                && !ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK){
            mLastHighLightMode = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsString(
                    DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId());
            Log.d(TAG, "loadDisplaySetting high light mode = " + mLastHighLightMode);
        }

        // A missing setting captures 0, so restore writes 0 explicitly.
        mPointerLocationMode = Settings.System.getInt(cr, Settings.System.POINTER_LOCATION,
                SETTING_VALUE_OFF);
        Log.d(TAG, "loadDisplaySetting pointer = " + mPointerLocationMode);

        mShowTapsMode = Settings.System.getInt(cr, Settings.System.SHOW_TOUCHES,
                SETTING_VALUE_OFF);
        Log.d(TAG, "loadDisplaySetting show touch mode = " + mShowTapsMode);
    }

    /**
     * Forces every setting checked by verifyDisplaySetting to its default for the scene. Most
     * writes are guarded by a read, so values already at default are not rewritten. A null content
     * resolver returns before anything changes. ADFR factory mode is switched on unconditionally,
     * whatever was captured.
     */
    public void resetDisplaySetting(DisplayID displayID, int scene) {
        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            Log.e(TAG, "content resolver is null");
            return;
        }

        LcdRefreshRateManager.switchADFRFactoryMode(mContext, true);

        // CWB post-process is turned off only in this scene; restore turns it back on in the same
        // scene without checking its earlier state.
        if (scene == SCENE_WISE_LIGHT_CALIBRATION) {
            OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                    DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(), SETTING_VALUE_OFF);
        }

        // Read once and shared by all branches below. The branch structure matches
        // verifyDisplaySetting, so a reset with the same scene produces the value verify expects.
        int colorMode = OplusDisplayPanelFeature.getDisplaySEEDValue(displayID);
        Log.d(TAG, "resetDisplaySetting color mode = " + colorMode);
        if (scene == SCENE_WISE_LIGHT_CALIBRATION || scene == SCENE_OPTICAL_FINGERPRINT_CALIBRATION) {
            if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
                if (isDisplayPWCalibrated()) {
                    if (colorMode != COLOR_MODE_CALI_DEFAULT) {
                        OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_CALI_DEFAULT);
                    }
                } else {
                    if (colorMode != COLOR_MODE_DEFAULT) {
                        OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_DEFAULT);
                    }
                }
            } else if (mColorModeSwitchSupport) {
                if (colorMode != COLOR_MODE_DEFAULT) {
                    OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_DEFAULT);
                }
            }
        } else {
            if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
                if (colorMode != COLOR_MODE_CALI_DEFAULT) {
                    OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_CALI_DEFAULT);
                }
            } else if (mColorModeSwitchSupport) {
                if (colorMode != COLOR_MODE_DEFAULT) {
                    OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_DEFAULT);
                }
            }
        }

        if (mRGBModeSwitchSupport) {
            int rgbMode = Settings.System.getInt(cr, OPLUS_RGB_MODE, INVALID_RGB_MODE);
            Log.d(TAG, "resetDisplaySetting rgb mode = " + rgbMode);
            // A missing key reads -1, which is not the default, so 0 is written.
            if (rgbMode != RGB_MODE_DEFAULT) {
                Settings.System.putInt(cr, OPLUS_RGB_MODE, RGB_MODE_DEFAULT);
            }
        }

        // The eye protect switch and its two schedule flags are each turned off separately when
        // set.
        boolean eyeProtectMode = EyeProtect.isEyeProtectEnabled(cr);
        Log.d(TAG, "resetDisplaySetting eye protect mode = " + eyeProtectMode);
        if (eyeProtectMode) {
            EyeProtect.setEyeProtectEnable(cr, false);
        }
        boolean fixtime = EyeProtect.isFixedTimeSettingsEnabled(cr);
        if (fixtime) {
            EyeProtect.setEyeProtectFixTimeState(cr, false);
        }
        boolean sunset2sunrise = EyeProtect.isSunsetToSunriseSettingsEnabled(cr);
        if (sunset2sunrise) {
            EyeProtect.setEyeProtectSunsetToSunriseState(cr, false);
        }

        // Only when the display level differs from the default are all three level keys reset;
        // differing changing or saved levels alone leave them all untouched.
        float level = Settings.System.getFloat(cr, OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI,
                DEFAULT_DISPLAY_LEVEL);
        if (level != DEFAULT_DISPLAY_LEVEL) {
            Log.d(TAG, "reset color display level");
            Settings.System.putFloat(cr, OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL,
                    DEFAULT_DISPLAY_LEVEL);
            Settings.System.putFloat(cr, OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL,
                    DEFAULT_DISPLAY_LEVEL);
            Settings.System.putFloat(cr, OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI,
                    DEFAULT_DISPLAY_LEVEL);
        }

        if (null != mPowerManager) {
            if (mPowerManager.isPowerSaveMode()) {
                Log.d(TAG, "power save mode");
                mPowerManager.setPowerSaveModeEnabled(false);
            }
        }
        // On MTK the dim layer is changed through controlFPDimLayer(1), and its reply is only
        // logged. Elsewhere the HBM feature is set to 0 whenever its string is not "0", including
        // when it is null.
        if (OplusFeatureConfigManager.isOpticalFingerprintSupport()) {
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                Log.i(TAG, "remove fp dim layer ret = " + controlFPDimLayer(1));
            } else {
                String highlightmode = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsString(
                        DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId());
                Log.d(TAG, "resetDisplaySetting high light mode = " + highlightmode);
                if (!HBM_OFF.equals(highlightmode)) {
                    Log.d(TAG, "high light mode");
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                            DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId(), Integer.parseInt(HBM_OFF));
                }
            }
        }
        // Any non-zero brightness mode is set to 0.
        if (LightsManager.getLcdBrightnessMode(mContext) != SETTING_VALUE_OFF) {
            Log.i(TAG, "resetDisplaySetting lcd brightness mode to manual");
            LightsManager.setLcdBrightnessMode(mContext, SETTING_VALUE_OFF);
        }
        // Only the value 1 is cleared here; other non-zero values are left as they are.
        if (LightsManager.getGlobalHighBrightnessMode(mContext) == SETTING_VALUE_ON) {
            Log.i(TAG, "resetDisplaySetting disable global high brightness mode");
            LightsManager.setGlobalHighBrightnessMode(mContext, SETTING_VALUE_OFF);
        }
        if (Settings.System.getInt(cr, Settings.System.POINTER_LOCATION,
                SETTING_VALUE_OFF) != SETTING_VALUE_OFF) {
            Log.i(TAG, "resetDisplaySetting pointer to off");
            Settings.System.putInt(cr, Settings.System.POINTER_LOCATION, SETTING_VALUE_OFF);
        }
        if (Settings.System.getInt(cr, Settings.System.SHOW_TOUCHES,
                SETTING_VALUE_OFF) != SETTING_VALUE_OFF) {
            Log.i(TAG, "resetDisplaySetting show touch mode to off");
            Settings.System.putInt(cr, Settings.System.SHOW_TOUCHES, SETTING_VALUE_OFF);
        }
    }

    // Asks SurfaceFlinger to change the fingerprint dim layer state and returns its reply.
    private int controlFPDimLayer(int i) {
        Log.i(TAG, "controlFPDimLayer state=" + i);
        // Stays -1 when the service lookup returns null or the transaction throws RemoteException.
        int ret = INVALID_SETTING_PARAMETER;
        try {
            IBinder token = ServiceManagerWrapper.getService("SurfaceFlinger");
            if (token != null) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The interface token is written before the state argument, in the order the
                // receiving side reads them.
                data.writeInterfaceToken("android.ui.ISurfaceComposer");
                data.writeInt(i);
                try {
                    token.transact(20005, data, reply, 0);
                    ret = reply.readInt();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        } catch (RemoteException e) {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }
        return ret;
    }

    /**
     * Replays the snapshot taken by loadDisplaySetting, skipping fields still at their "not
     * captured" values. Most settings are written back unconditionally, but power save, eye
     * protect and its schedules are only switched on when captured as on. They are never switched
     * off here, so they stay as reset left them. A null content resolver returns before anything
     * is restored.
     */
    public void restoreDisplaySetting(DisplayID displayID, int scene) {
        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            Log.e(TAG, "content resolver is null");
            return;
        }

        LcdRefreshRateManager.switchADFRFactoryMode(mContext, mLastADFRFactoryMode);

        if (scene == SCENE_WISE_LIGHT_CALIBRATION) {
            OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                    DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(), SETTING_VALUE_ON);
        }

        // Worked case: a captured "2" is parsed and written as 2. A null or non-numeric string
        // becomes -1 and is skipped, and "0" skips the block, leaving HBM as reset set it.
        if (OplusFeatureConfigManager.isOpticalFingerprintSupport()
                && !ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            if (!HBM_OFF.equals(mLastHighLightMode)) {
                Log.d(TAG, "restore high light mode");
                int value;
                try {
                    value = mLastHighLightMode != null ? Integer.parseInt(mLastHighLightMode) : -1;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "restore high light NumberFormatException" + e.getMessage());
                    value = -1;
                }
                if (value != -1) {
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                            DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId(), value);
                }
            }
        }

        // Only turns power save back on; a captured false leaves it as reset set it.
        if (null != mPowerManager) {
            if (mIsPowerSaveMode) {
                Log.d(TAG, "restore power save mode");
                mPowerManager.setPowerSaveModeEnabled(true);
            }
        }

        // Worked case: a captured level of 0.17f writes nothing. A captured 0.3f writes 0.3f along
        // with the two captured eye protect levels.
        if (mLastColorDisplayLevel != DEFAULT_DISPLAY_LEVEL) {
            Log.d(TAG, "restore color display level");
            Settings.System.putFloat(cr, OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL,
                    mLastEyeProtectLevel);
            Settings.System.putFloat(cr, OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL,
                    mLastEyeProtectSavedLevel);
            Settings.System.putFloat(cr, OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI,
                    mLastColorDisplayLevel);
        }

        if (mLastEyeProtectMode) {
            Log.d(TAG, "restore eye protect mode");
            EyeProtect.setEyeProtectEnable(cr, true);
        }

        if (mLastEyeProtectFixTime) {
            EyeProtect.setEyeProtectFixTimeState(cr, true);
        }

        if (mLastEyeProtectSunsetToSunRise) {
            EyeProtect.setEyeProtectSunsetToSunriseState(cr, true);
        }

        // Writes the captured SEED value whenever it is not -1, even when the current value
        // already matches.
        if (mColorModeSwitchSupport
                || OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
            if (mLastColorMode != INVALID_COLOR_MODE) {
                Log.d(TAG, "restore color mode");
                OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, mLastColorMode);
            }
        }

        if (mRGBModeSwitchSupport) {
            if (mLastRGBMode != INVALID_RGB_MODE) {
                Log.d(TAG, "restore RGB mode");
                Settings.System.putInt(cr, OPLUS_RGB_MODE, mLastRGBMode);
            }
        }

        // The field is cleared after writing, so a later restore without a new load skips this
        // step.
        if (mLcdBrightnessMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore lcd brightness mode");
            LightsManager.setLcdBrightnessMode(mContext, mLcdBrightnessMode);
            mLcdBrightnessMode = INVALID_SETTING_PARAMETER;
        }

        if (mGlobalHighBrightnessMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore global high brightness mode");
            LightsManager.setGlobalHighBrightnessMode(mContext, mGlobalHighBrightnessMode);
            mGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;
        }

        // Pointer and show-touch fields are not cleared, so every restore call writes them again.
        if (mPointerLocationMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore pointer");
            Settings.System.putInt(cr, Settings.System.POINTER_LOCATION, mPointerLocationMode);
        }

        if (mShowTapsMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore show touch mode");
            Settings.System.putInt(cr, Settings.System.SHOW_TOUCHES, mShowTapsMode);
        }
    }

    /**
     * Non-legacy devices always count as calibrated. On legacy devices it reads one value and
     * reports true only when the call returns 0 and that value is 1. Because the array starts at
     * 0, a read that does not fill it reports false.
     */
    private boolean isDisplayPWCalibrated() {
        if (!OplusDisplayPanelFeature.isLegacyDeviceDisplayCaliSupport()) {
            Log.i(TAG, "not legacy device");
            return true;
        }

        int []values = new int [] {0};
        // Reads the iris configuration entry that holds the calibration state.
        int ret = IrisConfigure.irisConfigureGet(515, values, 1);
        Log.i(TAG, "isDisplayPWCalibrated, ret = " + ret + ", value = " + values[0]);
        if (ret != 0 || values[0] !=DISPLAY_PW_CALIBRATED) {
            return false;
        }
        return true;
    }
}
