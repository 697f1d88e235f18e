/*
 * Prepares a display for a calibration scene and undoes the changes afterwards. loadDisplaySetting
 * copies the current display, eye-protect, power-save, brightness and touch-overlay settings into
 * instance fields. resetDisplaySetting forces each one to the value calibration needs, and
 * verifyDisplaySetting checks that those values are in place. restoreDisplaySetting writes the
 * copied values back. The order must be load, then reset or verify, then restore. Restore reads
 * only the fields, so without a prior load it writes back the field initialisers: sentinels are
 * skipped and false flags restore nothing.
 */
package com.oplus.engineermode.display.sdk.constants;

import android.content.ContentResolver;
import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;

import com.oplus.engineermode.display.sdk.EyeProtect;
import com.oplus.engineermode.display.sdk.IrisConfigure;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

/**
 * One instance holds one snapshot, so a second loadDisplaySetting call overwrites the values
 * captured by the first.
 */
public class DisplayStatusHelper {
    private static final String TAG = "DisplayStatusHelper";

    /**
     * Scenes 0 and 1 share the same color-mode rules, and scene 0 also toggles the CWB
     * post-process panel feature. Any other int, including 2, takes the display-calibration branch
     * in verify and reset.
     */
    public static final int SCENE_WISE_LIGHT_CALIBRATION = 0;
    public static final int SCENE_OPTICAL_FINGERPRINT_CALIBRATION = 1;
    public static final int SCENE_DISPLAY_CALIBRATION = 2;

    /**
     * SEED value expected when the panel has no calibrated color mode, or when it has one but is
     * not PW-calibrated in scenes 0 and 1.
     */
    private static final int COLOR_MODE_DEFAULT = 0;
    private static final int RGB_MODE_DEFAULT = 0;

    /**
     * SEED value required on panels with color-mode calibration support, except in scenes 0 and 1
     * when isDisplayPWCalibrated is false.
     */
    private static final int COLOR_MODE_CALI_DEFAULT = 100;

    private static final String OPLUS_RGB_MODE = "setting_enable_color_temperature_regulation";
    private static final String OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI = "oplus_customize_display_level";
    private static final String OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL =
            "oplus_customize_eye_protect_changing_level";
    private static final String OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL =
            "oplus_customize_eyeprotect_saved_level";

    /**
     * Serves both as the fallback when a level key is absent and as the reset target, so an absent
     * key already counts as default. The comparisons against it use exact float equality.
     */
    private static final float DEFAULT_DISPLAY_LEVEL = 0.17f;

    private static final int SETTING_VALUE_OFF = 0;
    private static final int SETTING_VALUE_ON = 1;

    /**
     * These -1 values mark a field as not captured, and restore skips any field that still holds
     * one.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    private static final int INVALID_COLOR_MODE = -1;
    private static final int INVALID_RGB_MODE = -1;

    /**
     * Compared as a string with the panel's HBM feature value, and parsed to int 0 when reset
     * writes it.
     */
    private static final String HBM_OFF = "0";

    /**
     * Value the iris configuration must report for isDisplayPWCalibrated to return true on legacy
     * devices.
     */
    private static final int DISPLAY_PW_CALIBRATED = 1;
    private static final int DISPLAY_BYPASS_SOFTIRIS = 5;

    private final Context mContext;
    private final PowerManager mPowerManager;
    private final boolean mColorModeSwitchSupport;
    private final boolean mRGBModeSwitchSupport;
    /**
     * Set only in the constructor. It gates all HBM and dim-layer handling in the four public
     * methods.
     */
    private boolean mOpticalFingerprintSupport;

    private boolean mLastADFRFactoryMode = false;
    /**
     * Starting at HBM_OFF means restore writes no HBM value unless load captured a non-"0" string.
     */
    private String mLastHighLightMode = HBM_OFF;
    /**
     * Stays at the sentinel unless load runs on a device with color-mode switch or calibrate
     * support.
     */
    private int mLastColorMode = INVALID_COLOR_MODE;
    private int mLastRGBMode = INVALID_RGB_MODE;
    /**
     * These three flags default to false, so restore re-enables nothing for eye protect unless
     * load saw it enabled.
     */
    private boolean mLastEyeProtectMode;
    private boolean mLastEyeProtectFixTime;
    private boolean mLastEyeProtectSunsetToSunRise;
    private float mLastEyeProtectLevel = DEFAULT_DISPLAY_LEVEL;
    private float mLastEyeProtectSavedLevel = DEFAULT_DISPLAY_LEVEL;
    private float mLastColorDisplayLevel = DEFAULT_DISPLAY_LEVEL;
    private boolean mIsPowerSaveMode;
    /**
     * The four touch and brightness fields start as sentinels. Load always replaces them, because
     * their getters fall back to real values rather than -1.
     */
    private int mLcdBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mPointerLocationMode = INVALID_SETTING_PARAMETER;
    private int mShowTapsMode = INVALID_SETTING_PARAMETER;

    /**
     * DisplayStatusHelper.
     *
     * @param context Context
     * @param support Fingerprint support
     */
    public DisplayStatusHelper(Context context, boolean support) {
        this.mContext = context;
        this.mOpticalFingerprintSupport = support;
        // May be null, and every later use checks for that before calling it.
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Both capability flags are read once here and cached. isDisplayColorModeCalibrateSupport,
        // by contrast, is queried again on every call.
        mColorModeSwitchSupport = OplusDisplayFeature.isDisplayColorModeSupport();
        mRGBModeSwitchSupport = OplusDisplayFeature.isDisplayColorTemperatureSupport();
    }

    /**
     * verify display setting.
     *
     * @param displayID DisplayID
     * @param scene     Display scene
     * @return true:verify success false:verify fail
     */
    public boolean verifyDisplaySetting(DisplayID displayID, int scene) {
        // Checks run in a fixed order and the first unmet condition returns false. Only the
        // show-touches check tries to correct the setting itself before giving up.
        ContentResolver contentResolver = this.mContext.getContentResolver();
        if (contentResolver == null) {
            Log.e(TAG, "content resolver is null");
            return false;
        }
        if (BacklightManager.getLcdBrightnessMode(this.mContext)
                != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            Log.i(TAG, "lcd brightness mode not ready");
            return false;
        }
        if (BacklightManager.getGlobalHighBrightnessMode(this.mContext)
                != SETTING_VALUE_OFF) {
            Log.i(TAG, "global high brightness mode not ready");
            return false;
        }
        // Color-mode expectation. In scene 1 on a panel with calibrate support, SEED must be 100
        // when PW-calibrated and 0 when not. In scene 2 on the same panel it must be 100 either
        // way. Without calibrate support it is checked only if color-mode switching is supported,
        // and must then be 0.
        if (scene == SCENE_WISE_LIGHT_CALIBRATION
                || scene == SCENE_OPTICAL_FINGERPRINT_CALIBRATION) {
            if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
                // On non-legacy devices isDisplayPWCalibrated returns true without reading
                // hardware, so those devices always take the 100 branch here.
                if (isDisplayPWCalibrated()) {
                    if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID)
                            != COLOR_MODE_CALI_DEFAULT) {
                        Log.i(TAG, "pw cali color mode not ready");
                        return false;
                    }
                } else {
                    if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID)
                            != COLOR_MODE_DEFAULT) {
                        Log.i(TAG, "cali color mode not ready");
                        return false;
                    }
                }
            } else {
                if (mColorModeSwitchSupport && OplusDisplayPanelFeature
                        .getDisplaySEEDValue(displayID) != COLOR_MODE_DEFAULT) {
                    Log.i(TAG, "color mode not ready");
                    return false;
                }
            }
        } else {
            if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
                if (OplusDisplayPanelFeature.getDisplaySEEDValue(displayID)
                        != COLOR_MODE_CALI_DEFAULT) {
                    Log.i(TAG, "cali color mode not ready");
                    return false;
                }
            } else {
                if (mColorModeSwitchSupport && OplusDisplayPanelFeature
                        .getDisplaySEEDValue(displayID) != COLOR_MODE_DEFAULT) {
                    Log.i(TAG, "color mode not ready");
                    return false;
                }
            }
        }

        // Only the enabled flag is checked. Enabled schedules (fixed time, sunset to sunrise) do
        // not fail verification.
        if (EyeProtect.isEyeProtectEnabled(contentResolver)) {
            Log.i(TAG, "eye protect mode not ready");
            return false;
        }
        // An absent key reads as the default and passes. Any stored value other than exactly 0.17f
        // fails.
        if (Settings.System.getFloat(contentResolver,
                OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI, DEFAULT_DISPLAY_LEVEL)
                != DEFAULT_DISPLAY_LEVEL) {
            Log.i(TAG, "color display level not ready");
            return false;
        }
        // With no PowerManager the power-save condition is not checked at all.
        if (mPowerManager != null && mPowerManager.isPowerSaveMode()) {
            Log.d(TAG, "power save mode not ready");
            return false;
        }
        if (mOpticalFingerprintSupport) {
            // HBM state is verified only on boards where the CURRENT_BOARD_PLATFORM_MTK flag is
            // false. On the other boards reset uses controlFPDimLayer instead, and nothing is
            // checked here.
            if (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                // Calling equals on the constant means a null feature value counts as not ready
                // instead of throwing.
                if (!HBM_OFF.equals(OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsString(
                        DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId()))) {
                    Log.d(TAG, "highlight mode not ready");
                    return false;
                }
            }
        }
        if (Settings.System.getInt(contentResolver, Settings.System.POINTER_LOCATION, SETTING_VALUE_OFF)
                != SETTING_VALUE_OFF) {
            Log.d(TAG, "pointer not ready");
            return false;
        }
        if (Settings.System.getInt(contentResolver, Settings.System.SHOW_TOUCHES, SETTING_VALUE_OFF)
                != SETTING_VALUE_OFF) {
            Log.d(TAG, "show touch mode not ready");
            // Writes "off" and then polls up to 10 times at 100 ms intervals, blocking the calling
            // thread for up to about one second. For example, if the third poll reads 0, the
            // method continues after roughly 300 ms.
            Settings.System.putInt(contentResolver, Settings.System.SHOW_TOUCHES, SETTING_VALUE_OFF);
            boolean showTapsChangeSuccess = false;
            final int sleepCount = 10;
            for (int i = 0; i < sleepCount; i++) {
                SystemClock.sleep(100);
                if (Settings.System.getInt(contentResolver, Settings.System.SHOW_TOUCHES,
                        SETTING_VALUE_OFF) == SETTING_VALUE_OFF) {
                    Log.d(TAG, "reset touch mode success");
                    showTapsChangeSuccess = true;
                    break;
                }
            }
            if (!showTapsChangeSuccess) {
                Log.d(TAG, "show touch mode not ready and reset fail");
                return false;
            }
        }
        return true;
    }

    //CHECKSTYLE:OFF
    /**
     * load display setting.
     * @param displayID DisplayID
     */
    public void loadDisplaySetting(DisplayID displayID) {
        // Snapshot step. It must run before resetDisplaySetting, or it captures the calibration
        // values instead of the user's.
        ContentResolver contentResolver = this.mContext.getContentResolver();
        if (contentResolver == null) {
            Log.e(TAG, "content resolver is null");
            return;
        }
        // Saved so restore can return ADFR factory mode to this value, because reset always forces
        // it on.
        mLastADFRFactoryMode = LcdRefreshRateManager.isInADFRFactoryMode(mContext);
        Log.i(TAG, "loadDisplaySetting adfr factory mode = " + mLastADFRFactoryMode);
        mLcdBrightnessMode = BacklightManager.getLcdBrightnessMode(this.mContext);
        Log.i(TAG, "loadDisplaySetting lcd brightness mode = " + mLcdBrightnessMode);

        mGlobalHighBrightnessMode = BacklightManager.getGlobalHighBrightnessMode(this.mContext);
        Log.i(TAG, "loadDisplaySetting mGlobalHighBrightnessMode = " + mGlobalHighBrightnessMode);

        // Captured only when one of the two color-mode capabilities applies. Otherwise the field
        // stays at the sentinel and restore skips it.
        if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()
                || mColorModeSwitchSupport) {
            mLastColorMode = OplusDisplayPanelFeature.getDisplaySEEDValue(displayID);
            Log.d(TAG, "loadDisplaySetting color mode = " + mLastColorMode);
        }
        if (mRGBModeSwitchSupport) {
            // When the key is absent this reads -1, so restore does not write it back. Reset,
            // however, writes 0 in that case, so the key then holds 0.
            mLastRGBMode = Settings.System.getInt(contentResolver, OPLUS_RGB_MODE, INVALID_RGB_MODE);
            Log.d(TAG, "loadDisplaySetting RGB mode = " + mLastRGBMode);
        }
        mLastEyeProtectMode = EyeProtect.isEyeProtectEnabled(contentResolver);
        mLastEyeProtectFixTime = EyeProtect.isFixedTimeSettingsEnabled(contentResolver);
        mLastEyeProtectSunsetToSunRise = EyeProtect.isSunsetToSunriseSettingsEnabled(contentResolver);
        // Both eye-protect levels are captured here, but restore writes them only when the
        // captured color display level differs from the default.
        mLastEyeProtectLevel = Settings.System.getFloat(contentResolver,
                OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL, DEFAULT_DISPLAY_LEVEL);
        mLastEyeProtectSavedLevel = Settings.System.getFloat(contentResolver,
                OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL, DEFAULT_DISPLAY_LEVEL);
        Log.d(TAG, "loadDisplaySetting eye protect mode = " + mLastEyeProtectMode
                + ", mLastEyeProtectFixTime = " +  mLastEyeProtectFixTime
                + ", mLastEyeProtectSunsetToSunRise = " +  mLastEyeProtectSunsetToSunRise
                + ", mLastEyeProtectLevel = " + mLastEyeProtectLevel
                + ", mLastEyeProtectSavedLevel = " + mLastEyeProtectSavedLevel);
        mLastColorDisplayLevel = Settings.System.getFloat(contentResolver,
                OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI, DEFAULT_DISPLAY_LEVEL);
        Log.d(TAG, "loadDisplaySetting color display level = " + mLastColorDisplayLevel);
        // With no PowerManager, mIsPowerSaveMode keeps its earlier value, which is false on a
        // fresh instance.
        if (mPowerManager != null) {
            mIsPowerSaveMode = mPowerManager.isPowerSaveMode();
            Log.d(TAG, "loadDisplaySetting power save mode = " + mIsPowerSaveMode);
        }
        if (mOpticalFingerprintSupport) {
            if (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                // Stored as the raw string. Restore parses it and ignores null or non-numeric
                // values.
                mLastHighLightMode = OplusDisplayPanelFeature
                        .getDisplayPanelFeatureValueAsString(DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId());
                Log.d(TAG, "loadDisplaySetting high light mode = " + mLastHighLightMode);
            }
        }
        // Absent pointer and show-touches keys read as off, so these fields never hold the
        // sentinel after load.
        mPointerLocationMode = Settings.System.getInt(contentResolver,
                Settings.System.POINTER_LOCATION, SETTING_VALUE_OFF);
        Log.d(TAG, "loadDisplaySetting pointer = " + mPointerLocationMode);
        mShowTapsMode = Settings.System.getInt(contentResolver,
                Settings.System.SHOW_TOUCHES, SETTING_VALUE_OFF);
        Log.d(TAG, "loadDisplaySetting show touch mode = " + mShowTapsMode);
    }

    /**
     * reset display setting.
     * @param displayID DisplayID
     * @param scene Display scene
     */
    public void resetDisplaySetting(DisplayID displayID, int scene) {
        // Forces the calibration defaults. Most settings are written only when their current value
        // differs, and the color-mode rules mirror verifyDisplaySetting so that verify can pass
        // after reset.
        ContentResolver contentResolver = this.mContext.getContentResolver();
        if (contentResolver == null) {
            Log.e(TAG, "content resolver is null");
            return;
        }
        // Factory mode is switched on for every scene, whatever its current state.
        LcdRefreshRateManager.switchADFRFactoryMode(mContext, true);
        // Only scene 0 turns CWB post-processing off. Restore turns it on again for scene 0
        // without checking its earlier state.
        if (scene == SCENE_WISE_LIGHT_CALIBRATION) {
            OplusDisplayPanelFeature
                    .setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(),
                            SETTING_VALUE_OFF);
        }

        // The SEED value is read once here and compared in every branch below, instead of being
        // read again per branch.
        int colorMode = OplusDisplayPanelFeature.getDisplaySEEDValue(displayID);
        Log.d(TAG, "resetDisplaySetting color mode = " + colorMode);
        if (scene == SCENE_WISE_LIGHT_CALIBRATION
                || scene == SCENE_OPTICAL_FINGERPRINT_CALIBRATION) {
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
            } else {
                if (mColorModeSwitchSupport && colorMode != COLOR_MODE_DEFAULT) {
                    OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_DEFAULT);
                }
            }
        } else {
            if (OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport()) {
                if (colorMode != COLOR_MODE_CALI_DEFAULT) {
                    OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_CALI_DEFAULT);
                }
            } else {
                if (mColorModeSwitchSupport && colorMode != COLOR_MODE_DEFAULT) {
                    OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, COLOR_MODE_DEFAULT);
                }
            }
        }
        if (mRGBModeSwitchSupport) {
            int rgbMode = Settings.System.getInt(
                    contentResolver, OPLUS_RGB_MODE, INVALID_RGB_MODE);
            Log.d(TAG, "resetDisplaySetting rgb mode = " + rgbMode);
            // An absent key reads -1, which differs from 0, so it gets written as 0.
            if (rgbMode != RGB_MODE_DEFAULT) {
                Settings.System.putInt(contentResolver, OPLUS_RGB_MODE, RGB_MODE_DEFAULT);
            }

        }
        // Eye protect is disabled first, then the fixed-time and sunset-to-sunrise schedules, each
        // only if currently set.
        boolean isEyeProtectOn = EyeProtect.isEyeProtectEnabled(contentResolver);
        Log.d(TAG, "resetDisplaySetting eye protect mode = " + isEyeProtectOn);
        if (isEyeProtectOn) {
            EyeProtect.setEyeProtectEnable(contentResolver, false);
        }
        if (EyeProtect.isFixedTimeSettingsEnabled(contentResolver)) {
            EyeProtect.setEyeProtectFixTimeState(contentResolver, false);
        }
        if (EyeProtect.isSunsetToSunriseSettingsEnabled(contentResolver)) {
            EyeProtect.setEyeProtectSunsetToSunriseState(contentResolver, false);
        }
        // All three level keys are reset together, and only when the display level is not the
        // default. If only the changing or saved level differs, nothing is written.
        if (Settings.System.getFloat(contentResolver,
                OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI, DEFAULT_DISPLAY_LEVEL)
                != DEFAULT_DISPLAY_LEVEL) {
            Log.d(TAG, "reset color display level");
            Settings.System.putFloat(contentResolver,
                    OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL, DEFAULT_DISPLAY_LEVEL);
            Settings.System.putFloat(contentResolver,
                    OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL, DEFAULT_DISPLAY_LEVEL);
            Settings.System.putFloat(contentResolver,
                    OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI, DEFAULT_DISPLAY_LEVEL);
        }

        // Power save is turned off through IPowerManagerImpl, not through the PowerManager used
        // for the check.
        if (mPowerManager != null && mPowerManager.isPowerSaveMode()) {
            Log.d(TAG, "power save mode");
            IPowerManagerImpl.setPowerSaveModeEnabled(false);
        }
        if (mOpticalFingerprintSupport) {
            // When the CURRENT_BOARD_PLATFORM_MTK flag is true, the dim layer is removed by a
            // direct call whose result is only logged. Otherwise the HBM feature is set to 0 when
            // its string value is not "0".
            if (BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                int ret = controlFPDimLayer(1);
                Log.i(TAG, "remove fp dim layer ret = " + ret);
            } else {
                String highLightMode = OplusDisplayPanelFeature
                        .getDisplayPanelFeatureValueAsString(DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId());
                Log.d(TAG, "resetDisplaySetting high light mode = " + highLightMode);
                if (!HBM_OFF.equals(highLightMode)) {
                    Log.d(TAG, "high light mode");
                    OplusDisplayPanelFeature
                            .setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId(),
                                    Integer.parseInt(HBM_OFF));
                }
            }
        }

        // Brightness mode is switched to manual so verify's first check can pass.
        if (BacklightManager.getLcdBrightnessMode(this.mContext)
                != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            Log.i(TAG, "resetDisplaySetting lcd brightness mode to manual");
            BacklightManager
                    .setLcdBrightnessMode(this.mContext, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // Global high brightness is cleared only when it equals 1. A value other than 0 or 1 is
        // left as it is, and verify still reports not ready for it.
        if (BacklightManager.getGlobalHighBrightnessMode(this.mContext)
                == SETTING_VALUE_ON) {
            Log.i(TAG, "resetDisplaySetting disable global high brightness mode");
            BacklightManager
                    .setGlobalHighBrightnessMode(this.mContext,
                            SETTING_VALUE_OFF);
        }
        // Pointer location and show touches are turned off without the polling verify uses. Verify
        // polls show touches again if the value has not settled.
        if (Settings.System.getInt(contentResolver,
                Settings.System.POINTER_LOCATION, SETTING_VALUE_OFF) != SETTING_VALUE_OFF) {
            Log.i(TAG, "resetDisplaySetting pointer to off");
            Settings.System.putInt(contentResolver, Settings.System.POINTER_LOCATION, SETTING_VALUE_OFF);
        }
        if (Settings.System.getInt(contentResolver,
                Settings.System.SHOW_TOUCHES, SETTING_VALUE_OFF) != SETTING_VALUE_OFF) {
            Log.i(TAG, "resetDisplaySetting show touch mode to off");
            Settings.System.putInt(contentResolver,
                    Settings.System.SHOW_TOUCHES, SETTING_VALUE_OFF);
        }
    }
    //CHECKSTYLE:ON
    private int controlFPDimLayer(int state) {
        // Sends a raw binder transaction to the SurfaceFlinger service with its interface token
        // and the given state. It returns the int read from the reply, or -1 when the service is
        // not found or the call throws RemoteException.
        Log.i(TAG, "controlFPDimLayer state=" + state);
        try {
            IBinder flinger = ServiceManagerWrapper.getService("SurfaceFlinger");
            if (flinger != null) {
                // Transaction code passed unchanged to transact. The receiving service defines its
                // meaning.
                final int semFpEnableCmd = 20005;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The finally block recycles both parcels even when transact throws, and it runs
                // after the reply value has been read for the return.
                try {
                    data.writeInterfaceToken("android.ui.ISurfaceComposer");
                    data.writeInt(state);
                    flinger.transact(semFpEnableCmd, data, reply, 0);
                    return reply.readInt();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        } catch (RemoteException ex) {
            Log.i(TAG, ex.getMessage());
        }
        return -1;
    }

    //CHECKSTYLE:OFF
    /**
     * restore display setting.
     * @param displayID DisplayID
     * @param scene display scene
     */
    public void restoreDisplaySetting(DisplayID displayID, int scene) {
        // Writes the snapshot back in this order: panel features, power save, levels, eye protect,
        // color mode, RGB, brightness, then touch overlays. Only the two brightness fields are
        // reset to sentinels afterwards, so a second restore without a new load repeats everything
        // else.
        ContentResolver contentResolver = this.mContext.getContentResolver();
        if (contentResolver == null) {
            Log.e(TAG, "content resolver is null");
            return;
        }
        // Returns ADFR factory mode to the captured value, which is false if load never ran.
        LcdRefreshRateManager.switchADFRFactoryMode(mContext, mLastADFRFactoryMode);
        if (scene == SCENE_WISE_LIGHT_CALIBRATION) {
            OplusDisplayPanelFeature
                    .setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(),
                            SETTING_VALUE_ON);
        }
        if (mOpticalFingerprintSupport) {
            // A captured "0" needs no write, because reset already set HBM to 0. For example, a
            // captured "1" is parsed and written as 1.
            if (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                    && !HBM_OFF.equals(mLastHighLightMode)) {
                Log.d(TAG, "restore high light mode");
                int highLightLastMode = -1;
                // A null or non-numeric snapshot leaves -1 in place, so no HBM value is written.
                if (mLastHighLightMode != null) {
                    try {
                        highLightLastMode = Integer.parseInt(mLastHighLightMode);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "restore high light NumberFormatException" + e.getMessage());
                    }
                }
                if (highLightLastMode != -1) {
                    OplusDisplayPanelFeature
                            .setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_DIMLAY_HBM.getId(),
                                    highLightLastMode);
                }
            }
        }

        // Power save is re-enabled only if load saw it on. The null check means nothing happens on
        // an instance without a PowerManager.
        if (mPowerManager != null && mIsPowerSaveMode) {
            Log.d(TAG, "restore power save mode");
            IPowerManagerImpl.setPowerSaveModeEnabled(true);
        }
        // Levels are written back only if the captured display level was not exactly the default.
        // The eye-protect levels captured by load are written along with it.
        if (mLastColorDisplayLevel != DEFAULT_DISPLAY_LEVEL) {
            Log.d(TAG, "restore color display level");
            Settings.System.putFloat(contentResolver,
                    OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL, mLastEyeProtectLevel);
            Settings.System.putFloat(contentResolver,
                    OPLUS_CUSTOMIZE_EYEPROTECT_SAVED_LEVEL, mLastEyeProtectSavedLevel);
            Settings.System.putFloat(contentResolver,
                    OPLUS_CUSTOMIZE__DISPLAY_LEVEL_URI, mLastColorDisplayLevel);
        }
        // Each eye-protect flag is turned on only if it was on at load time. Flags that were off
        // are not written.
        if (mLastEyeProtectMode) {
            Log.d(TAG, "restore eye protect mode");
            EyeProtect.setEyeProtectEnable(contentResolver, true);
        }
        if (mLastEyeProtectFixTime) {
            EyeProtect.setEyeProtectFixTimeState(contentResolver, true);
        }
        if (mLastEyeProtectSunsetToSunRise) {
            EyeProtect.setEyeProtectSunsetToSunriseState(contentResolver, true);
        }
        // The captured SEED value is written for every scene, even if it already matches the
        // current value.
        if ((mColorModeSwitchSupport ||
                OplusDisplayPanelFeature.isDisplayColorModeCalibrateSupport())
                && mLastColorMode != INVALID_COLOR_MODE) {
            Log.d(TAG, "restore color mode");
            OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, mLastColorMode);
        }
        if (mRGBModeSwitchSupport) {
            // A -1 snapshot, from an absent key or no capture, leaves whatever value reset wrote.
            if (mLastRGBMode != INVALID_RGB_MODE) {
                Log.d(TAG, "restore RGB mode");
                Settings.System.putInt(contentResolver, OPLUS_RGB_MODE, mLastRGBMode);
            }
        }

        // The brightness fields are cleared after use, so a later restore without a new load
        // leaves brightness untouched.
        if (mLcdBrightnessMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore lcd brightness mode");
            BacklightManager.setLcdBrightnessMode(this.mContext, mLcdBrightnessMode);
            mLcdBrightnessMode = INVALID_SETTING_PARAMETER;
        }
        if (mGlobalHighBrightnessMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore global high brightness mode");
            BacklightManager.setGlobalHighBrightnessMode(this.mContext, mGlobalHighBrightnessMode);
            mGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;
        }

        // Pointer location and show touches are written back unconditionally after any load, since
        // load never leaves them at the sentinel, and they are not cleared afterwards.
        if (mPointerLocationMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore pointer");
            Settings.System.putInt(contentResolver,
                    Settings.System.POINTER_LOCATION, mPointerLocationMode);
        }
        if (mShowTapsMode != INVALID_SETTING_PARAMETER) {
            Log.d(TAG, "restore show touch mode");
            Settings.System.putInt(contentResolver,
                    Settings.System.SHOW_TOUCHES, mShowTapsMode);
        }
    }

    //CHECKSTYLE:ON
    private boolean isDisplayPWCalibrated() {
        // Non-legacy devices count as PW-calibrated without any hardware read.
        if (!OplusDisplayPanelFeature.isLegacyDeviceDisplayCaliSupport()) {
            Log.i(TAG, "not legacy device");
            return true;
        }

        // iris configure id holding the display calibration state
        final int irisDisplayCaliConfig = 515;
        // The one-element buffer starts at 0, so a read that does not fill it cannot match
        // DISPLAY_PW_CALIBRATED.
        int[] value = new int[]{0};
        int ret = IrisConfigure.irisConfigureGet(
                irisDisplayCaliConfig, value, value.length);
        Log.i(TAG, "isDisplayPWCalibrated, ret = " + ret + ", value = " + value[0]);
        // Both conditions must hold. For example, ret 0 with value 1 returns true, ret 0 with
        // value 0 returns false, and any nonzero ret returns false whatever the value.
        if (ret != 0 || value[0] != DISPLAY_PW_CALIBRATED) {
            return false;
        } else {
            return true;
        }
    }
}
