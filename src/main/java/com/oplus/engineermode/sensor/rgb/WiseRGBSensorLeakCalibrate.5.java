package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.UnderScreenRGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import java.util.Locale;

/*
 * Leak calibration activity for the wise RGB sensor: registers and unregisters sensor
 * listeners, saves and restores the LCD brightness settings, binds the screen serial number
 * and switches the display calibration modes.
 */
public class WiseRGBSensorLeakCalibrate extends Activity implements View.OnClickListener {
    /**
     * Obtained outside the shown methods; it must be non-null before setColorMode runs, or the
     * transact call throws.
     */
    private static IBinder mSurfaceFlinger;

    private Handler mSubHandler;

    private WiseRGBSensor mWiseRGBSensor;
    private UnderScreenRGBSensor mUnderScreenRGBSensor;
    private EngineerSensor mLightSensor;

    private boolean mIsSensorEventListenerRegistered;

    /**
     * -1 means "not captured". These three fields hold the user's settings from before calibration
     * and are set back to -1 once restored.
     */
    private int mOldBrightness = -1;
    private int mOldBrightnessMode = -1;
    private int mOldGlobalHighBrightnessMode = -1;
    /**
     * The backlight level applied for calibration: mBrightness0 on nine-brightness sensors,
     * otherwise mMaxBrightness.
     */
    private int mSettingBrightness;

    private LightsManager mLightsManager;

    private int mDisplaySeedValue;

    private boolean mBindSnResult;
    private ScreenSn mScreenSn;

    private int mMaxBrightness;
    private int mBrightness0;

    private TextView mScreenSnTv;
    private TextView mSpareScreenSnTv;

    private boolean mIsMainWiseRight = false;
    private boolean mNeedCaliSn = false;

    /**
     * Register wise RGB sensor
     */
    private void registerWiseRGBSensor(EngineerSensor engineerSensor, int rate) {
        Log.i("WiseRGBSensorLeakCalibrate", "registerLightSensor");

        // Captures the user's settings before they are overwritten. It only captures fields still
        // at -1, so calling register again keeps the first saved values rather than the
        // calibration level.
        restoreBrightness();
        if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportNineBrightness()) {
            setLcdBackLightBrightness(mBrightness0);
            mSettingBrightness = mBrightness0;
        } else {
            setLcdBackLightBrightness(mMaxBrightness);
            mSettingBrightness = mMaxBrightness;
        }
        // This flag stops a second registration from adding the listener again. The brightness
        // above is still reapplied on every call.
        if (!mIsSensorEventListenerRegistered) {
            setFusionLightScreenShotAllTime(this, true);
            EngineerSensorManager.getInstance()
                    .registerListener(mSensorEventListener, engineerSensor, rate, mSubHandler);
            // Without under-screen support, the light sensor is only listened to when the RGB
            // sensor reports it is in service.
            if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                if ((mWiseRGBSensor != null) && (mWiseRGBSensor.isRgbInService())) {
                    EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                            mLightSensor, rate, mSubHandler);
                    Log.d("WiseRGBSensorLeakCalibrate", "LightSensor registerListener!");
                }
            } else {
                EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                        mLightSensor, rate, mSubHandler);
                Log.d("WiseRGBSensorLeakCalibrate", "LightSensor registerListener!");
            }

            if (mIsMainWiseRight) {
                MainWiseRGBSensorRight mainWiseRGBSensorRight = (MainWiseRGBSensorRight)
                        EngineerSensorManager.getInstance().getEngineerSensor(
                                EngineerSensorType.MainWiseRGBSensorRight, true);
                if (mainWiseRGBSensorRight != null && !mainWiseRGBSensorRight.isNoLeakCali()) {
                    EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                            mLightSensor, rate, mSubHandler);
                    Log.d("WiseRGBSensorLeakCalibrate", "LightSensor registerListener!");
                }
            }

            // Set once, after every conditional registration, so unregister removes them all
            // through the single listener.
            mIsSensorEventListenerRegistered = true;
        }
    }

    private void unregisterWiseRGBSensor() {
        Log.i("WiseRGBSensorLeakCalibrate", "unregisterLightSensor");

        if (mIsSensorEventListenerRegistered) {
            setFusionLightScreenShotAllTime(this, false);
            // One call drops every sensor that this listener was registered on.
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
        // Runs even when nothing was registered. With all fields at -1 it changes nothing.
        resetLcdBrightness();
    }

    /**
     * Despite the name, this only reads and saves the current values; resetLcdBrightness writes
     * them back.
     */
    private void restoreBrightness() {
        Log.i("WiseRGBSensorLeakCalibrate", "restoreBrightness");
        if (mOldBrightness == -1) {
            mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
            Log.i("WiseRGBSensorLeakCalibrate", "mOldBrightness = " + mOldBrightness);
        }
        if (mOldBrightnessMode == -1) {
            mOldBrightnessMode = LightsManager.getLcdBrightnessMode(this);
            Log.i("WiseRGBSensorLeakCalibrate", "mOldBrightnessMode = " + mOldBrightnessMode);
        }
        if (mOldGlobalHighBrightnessMode == -1) {
            mOldGlobalHighBrightnessMode = LightsManager.getGlobalHighBrightnessMode(this);
            Log.i("WiseRGBSensorLeakCalibrate", "mOldGlobalHighBrightnessMode = " + mOldGlobalHighBrightnessMode);
        }
    }

    private void resetLcdBrightness() {
        Log.i("WiseRGBSensorLeakCalibrate", "resetLcdBrightness");
        if (mOldBrightness != -1) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
            // Cleared after writing, so the next register captures fresh values instead of
            // reapplying stale ones.
            mOldBrightness = -1;
        }
        if (mOldBrightnessMode != -1) {
            LightsManager.setLcdBrightnessMode(this, mOldBrightnessMode);
            mOldBrightnessMode = -1;
        }
        if (mOldGlobalHighBrightnessMode != -1) {
            LightsManager.setGlobalHighBrightnessMode(this, mOldGlobalHighBrightnessMode);
            mOldGlobalHighBrightnessMode = -1;
        }
    }

    private void setLcdBackLightBrightness(int brightness) {
        Log.i("WiseRGBSensorLeakCalibrate", "setLcdBackLightBrightness " + brightness);
        // Auto mode would override the fixed level. The 600 ms sleep blocks the calling thread
        // after switching, before the level is written.
        if (LightsManager.getLcdBrightnessMode(this)
                != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            LightsManager.setLcdBrightnessMode(this,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            SystemClock.sleep(600);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this)
                != 0) {
            // High brightness mode is forced to 0 and only restored by resetLcdBrightness.
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
        // These sensors take the level through saveCalibrationData instead of LightsManager. The
        // code is 1001 on dual-panel devices and 1000 otherwise.
        if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportNineBrightness()) {
            int[] brightValue = {brightness};
            boolean resultSetBri;
            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                resultSetBri = mWiseRGBSensor.saveCalibrationData(brightValue, 1001);
            } else {
                resultSetBri = mWiseRGBSensor.saveCalibrationData(brightValue, 1000);
            }
            Log.i("WiseRGBSensorLeakCalibrate", "resultSetBri = " + resultSetBri);
        } else if ((mWiseRGBSensor != null && mWiseRGBSensor.isContainMaxBrightnessLevel())
                || (mUnderScreenRGBSensor != null
                && mUnderScreenRGBSensor.isContainMaxBrightnessLevel())) {
            int[] brightValue = {brightness};
            boolean resultSetMaxBri = false;
            // Non-QCOM-SEE builds always use 1000. Only the QCOM SEE path picks 1001 for dual
            // panels.
            if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                if (mWiseRGBSensor != null) {
                    resultSetMaxBri = mWiseRGBSensor.saveCalibrationData(brightValue, 1000);
                }
            } else {
                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                    if (mWiseRGBSensor != null) {
                        resultSetMaxBri = mWiseRGBSensor.saveCalibrationData(brightValue, 1001);
                    }
                } else {
                    if (mWiseRGBSensor != null) {
                        resultSetMaxBri = mWiseRGBSensor.saveCalibrationData(brightValue, 1000);
                    }
                }
            }
            Log.i("WiseRGBSensorLeakCalibrate", "resultSetMaxBri = " + resultSetMaxBri);
        } else {
            mLightsManager.setLcdBackLightBrightness(this, brightness);
        }
    }

    @Override
    public void onClick(View view) {
    }

    private void bindSn(DisplayState displayState) {
        Log.d("WiseRGBSensorLeakCalibrate", "bindSn");
        // Only the main or sub display has an SN; any other state returns without touching the
        // fields or views.
        if (!displayState.equals(DisplayState.MAIN_DISPLAY_ON)
                && !displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
            Log.i("WiseRGBSensorLeakCalibrate", "displayState is not support");
            return;
        }
        String screenSn = mScreenSn.getSerialNum(displayState);
        String caliSn = mScreenSn.getCaliSn(displayState);
        // A null from either read counts as a failed bind and clears the shared static calibration
        // status.
        if (screenSn == null || caliSn == null) {
            mBindSnResult = false;
            mNeedCaliSn = false;
            ScreenSn.sensorCalibrationStatus = false;
        } else if (caliSn.equals("0")) {
            Log.i("WiseRGBSensorLeakCalibrate", "screen_sn is not aleadly bind");
            mScreenSnTv.setText("当前屏幕SN: " + screenSn);
            mScreenSnTv.setTextColor(Color.GREEN);
            mSpareScreenSnTv.setVisibility(View.GONE);
            mNeedCaliSn = true;
            ScreenSn.sensorCalibrationStatus = true;
        } else if (caliSn.equals(screenSn)) {
            Log.i("WiseRGBSensorLeakCalibrate", "screen_sn is bind");
            mScreenSnTv.setText("当前屏幕SN: " + screenSn);
            mScreenSnTv.setTextColor(Color.GREEN);
            mSpareScreenSnTv.setVisibility(View.GONE);
            mBindSnResult = true;
            mNeedCaliSn = false;
            ScreenSn.sensorCalibrationStatus = true;
        } else {
            // The screen was swapped since the last bind. Both SNs are shown, and the status stays
            // false until a new calibration.
            if (!caliSn.equals(screenSn)) {
                Log.i("WiseRGBSensorLeakCalibrate", "screen_sn is bind but screen_sn is change");
                mScreenSnTv.setText("上次屏幕SN: " + caliSn);
                mScreenSnTv.setTextColor(Color.WHITE);
                mSpareScreenSnTv.setText("当前屏幕SN: " + screenSn);
                mSpareScreenSnTv.setVisibility(View.VISIBLE);
                mSpareScreenSnTv.setTextColor(Color.GREEN);
                mNeedCaliSn = true;
                ScreenSn.sensorCalibrationStatus = false;
            }
        }

        if (mNeedCaliSn) {
            Log.i("WiseRGBSensorLeakCalibrate", "mNeedCaliSn");
            if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
                // Slot 1 is the main display and slot 0 the sub display.
                mBindSnResult = mScreenSn.saveCalibrationData(screenSn, 1);
            } else if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                mBindSnResult = mScreenSn.saveCalibrationData(screenSn, 0);
            }
        }
        Log.i("WiseRGBSensorLeakCalibrate", String.format(Locale.US, "BindSnResult = %s", mBindSnResult));
        // A failed bind replaces any SN text in the spare view with the error.
        if (!mBindSnResult) {
            mSpareScreenSnTv.setText("bindSn is error");
            mSpareScreenSnTv.setVisibility(View.VISIBLE);
            mSpareScreenSnTv.setTextColor(Color.RED);
        }

    }

    private void setColorMode(int mode) {
        final Parcel data = Parcel.obtain();
        // SurfaceFlinger rejects a transaction unless this interface token comes first.
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        data.writeInt(mode);

        Log.d("WiseRGBSensorLeakCalibrate", "setColorMode " + mode);
        try {
            mSurfaceFlinger.transact(1023, data, null, 0);
        } catch (RemoteException ex) {
            Log.e("WiseRGBSensorLeakCalibrate", "Failed to set color mode", ex);
        } finally {
            // Recycled on both success and RemoteException, so the pooled Parcel is always
            // returned.
            data.recycle();
        }
    }

    /**
     * @param displayWhiteCaliMode true to enter the calibration display mode, false to restore it
     */
    private void setDisplyWiseRGBCaliMode(boolean displayWhiteCaliMode, DisplayID displayId) {
        if (mWiseRGBSensor != null) {
            if (displayWhiteCaliMode) {
                // enter calibration display mode
                mDisplaySeedValue = OplusDisplayPanelFeature.getDisplaySEEDValue(displayId);
                if (OplusFeatureConfigManager.hasFeature(
                        "oplus.software.display.wcg_2.0_support")) {
                    setColorMode(1);
                }
                if (OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                        DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId()) == 0) {
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                            DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId(), 1);
                    Log.d("WiseRGBSensorLeakCalibrate", "set OplusDisplayPanelFeature pwmState on ");
                } else {
                    Log.d("WiseRGBSensorLeakCalibrate", "OplusDisplayPanelFeature pwmState already on ");
                }

                OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                        DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(),
                        0);
                OplusDisplayPanelFeature.setDisplaySEEDValue(displayId, 102);
            } else {
                // exit calibration display mode
                if (OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                        DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId()) == 1) {
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                            DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId(), 0);
                    Log.d("WiseRGBSensorLeakCalibrate", "set OplusDisplayPanelFeature pwmState off ");
                }

                OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                        DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(),
                        1);
                // Relies on an earlier entry having saved the value; otherwise mDisplaySeedValue
                // is still its default 0.
                OplusDisplayPanelFeature.setDisplaySEEDValue(displayId, mDisplaySeedValue);
            }
        }
    }
}
