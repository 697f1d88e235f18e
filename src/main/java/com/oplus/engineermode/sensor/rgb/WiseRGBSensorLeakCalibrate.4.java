package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oplus.engineermode.display.sdk.EyeProtect;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.util.DisplayStatusHelper;
import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import java.util.Locale;

/**
 * Leak-calibration screen: it neutralizes the system colour settings while visible, shows a
 * full-screen overlay window of a chosen colour, and puts the panel into its calibration mode for
 * the RGB sensor.
 */
public class WiseRGBSensorLeakCalibrate extends Activity implements View.OnClickListener {

    private static final String TAG = "WiseRGBSensorLeakCalibrate";

    /**
     * Upper bound in milliseconds (30 s) for the overlay; the timer removes it after this even if
     * no volume-key chord is pressed.
     */
    private static final long CALIBRATION_TIME = 30000;//max time

    /**
     * Value forced into the eye-protect level while calibrating. It is also the read default, so
     * an unset setting reads as this value and is neither written nor restored.
     */
    private static final float LEVEL_SKIP_CRUX = 0.17f;

    /**
     * Same role as LEVEL_SKIP_CRUX, for the display colour-temperature level.
     */
    private static final float TEMPERATURE_SKIP_CRUX = 0.17f;

    private static final String SETTING_COLOR_TEMPERATURE_REGULATION = "setting_enable_color_temperature_regulation";

    private static final String SYSTEM_COLOR_TEMPERATURE_LEVEL = "oplus_customize_eye_protect_changing_level";

    private static final String SYSTEM_COLOR_TEMPERATURE = "oplus_customize_display_level";

    private DisplayStatusHelper mDisplayStatusHelper;
    private WiseRGBSensor mWiseRGBSensor;
    private Button mLeakCalibrationBtn;
    private WindowManager mWindowManager;
    private FloatLinearLayout mFloatWindowView;
    private TextView mRawLuxTv;
    private CountDownTimer mCountDownTimer;
    private HandlerThread mHandlerThread;
    private final Object mLock = new Object();
    /**
     * Both flags track whether each volume key is currently held; the overlay closes only while
     * both are down together.
     */
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;
    private boolean mIsMainWiseLeft = false;
    private boolean mIsMainWiseRight = false;
    private boolean mIsMainWiseRightLeakCali = false;
    private float mLastColorTemperature;
    private int mLastSystemRGBValue;
    private float mLastEyeProtectLevel;
    private boolean mLastEyeProtectSwitch;

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        setSystemSetting();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                getWindow().getInsetsController(), getWindow().getDecorView(), getContentResolver());
        // The display chosen here must match the one chosen in onPause, so calibration mode is
        // turned off on the same panel it was turned on.
        if (mWiseRGBSensor != null) {
            if (mWiseRGBSensor.isHightSpeedPwmRGBSensor() || mIsMainWiseRightLeakCali) {
                // Single-panel devices, and either main-wise flag, use the main display; otherwise
                // the sub display is used.
                if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()
                        || mIsMainWiseLeft || mIsMainWiseRight) {
                    setDisplyWiseRGBCaliMode(true, DisplayID.MAIN_DISPLAY_ID);
                    Log.i(TAG, "setDisplyWiseRGBCaliMode MAIN_DISPLAY_ID");
                }
                else {
                    setDisplyWiseRGBCaliMode(true, DisplayID.SUB_DISPLAY_ID);
                    Log.i(TAG, "setDisplyWiseRGBCaliMode SUB_DISPLAY_ID");
                }
            } else {
                mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
            }
        } else {
            Log.i(TAG, "mWiseRGBSensor is null!");
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Settings are restored on every pause, paired with setSystemSetting in onResume, so
        // leaving the screen never keeps the forced values.
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
        resetSystemSetting();
        if (mWiseRGBSensor != null) {
            if (mWiseRGBSensor.isHightSpeedPwmRGBSensor() || mIsMainWiseRightLeakCali) {
                if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()
                        || mIsMainWiseLeft || mIsMainWiseRight) {
                    setDisplyWiseRGBCaliMode(false, DisplayID.MAIN_DISPLAY_ID);
                    Log.i(TAG, "setDisplyWiseRGBCaliMode MAIN_DISPLAY_ID");
                }
                else {
                    setDisplyWiseRGBCaliMode(false, DisplayID.SUB_DISPLAY_ID);
                    Log.i(TAG, "setDisplyWiseRGBCaliMode SUB_DISPLAY_ID");
                }
            } else {
                mDisplayStatusHelper.restoreDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
            }
        } else {
            Log.i(TAG, "mWiseRGBSensor is null!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the checks below, so the PWM branch here depends only on
        // isHightSpeedPwmRGBSensor.
        mIsMainWiseRightLeakCali = false;
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        if (null != mWiseRGBSensor) {
            if (SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                // Argument 1 ends the long integration, per the log below.
                int stop = OplusSensorFeatureHelper.doSensorCalibrate(mWiseRGBSensor.getSensorType(), 1);
                Log.i(TAG, "close long integration results = " + stop);
            }
            if (mWiseRGBSensor.isHightSpeedPwmRGBSensor() || mIsMainWiseRightLeakCali) {
                int pwm_state = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId());
                // PWM turbo is switched off only if it is on; CWB post-processing is turned back
                // on together with it.
                if (pwm_state == 1) {
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId(), 0);
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(), 1);
                    Log.d(TAG, "set OplusDisplayPanelFeature pwmState off ");
                }
            }
        }
    }

    /**
     * Saves each colour-related setting, then forces a neutral value. A setting is written only if
     * it differs, and resetSystemSetting restores only those.
     */
    private void setSystemSetting() {
        if (OplusDisplayFeature.isDisplayColorTemperatureSupport()) {
            // Defaults to -1 when absent; any non-zero value, including -1, is forced to 0 here
            // and later written back as 1.
            mLastSystemRGBValue = Settings.System.getInt(getContentResolver(), SETTING_COLOR_TEMPERATURE_REGULATION, -1);
            Log.d(TAG, "resetDisplaySetting rgb mode = " + mLastSystemRGBValue);
            if (mLastSystemRGBValue != 0) {
                Settings.System.putInt(getContentResolver(), SETTING_COLOR_TEMPERATURE_REGULATION, 0);
            }
        }
        mLastEyeProtectLevel = Settings.System.getFloat(getContentResolver(), SYSTEM_COLOR_TEMPERATURE_LEVEL, LEVEL_SKIP_CRUX);
        Log.d(TAG, "mLastEyeProtectLevel  = " + mLastEyeProtectLevel);
        if (mLastEyeProtectLevel != LEVEL_SKIP_CRUX) {
            Settings.System.putFloat(getContentResolver(), SYSTEM_COLOR_TEMPERATURE_LEVEL, LEVEL_SKIP_CRUX);
        }
        // The switch is saved before disabling, so resetSystemSetting re-enables it only if it was
        // on.
        mLastEyeProtectSwitch = EyeProtect.isEyeProtectEnabled(getContentResolver());
        Log.d(TAG, "mLastEyeProtectSwitch  = " + mLastEyeProtectSwitch);
        if (mLastEyeProtectSwitch) {
            EyeProtect.setEyeProtectEnable(getContentResolver(), false);
        }
        // Read and written for the current user, unlike the other settings here.
        mLastColorTemperature = Settings.System.getFloatForUser(getContentResolver(),
                SYSTEM_COLOR_TEMPERATURE, TEMPERATURE_SKIP_CRUX, UserHandle.USER_CURRENT);
        Log.d(TAG, "mLastColorTemperature  = " + mLastColorTemperature);
        if (mLastColorTemperature != TEMPERATURE_SKIP_CRUX) {
            Settings.System.putFloatForUser(getContentResolver(), SYSTEM_COLOR_TEMPERATURE,
                    TEMPERATURE_SKIP_CRUX, UserHandle.USER_CURRENT);
        }
    }

    /**
     * Undoes setSystemSetting using the values it saved; it assumes setSystemSetting ran first in
     * this resume cycle.
     */
    private void resetSystemSetting() {
        if (OplusDisplayFeature.isDisplayColorTemperatureSupport()
                && (mLastSystemRGBValue != 0)) {
            Settings.System.putInt(getContentResolver(), SETTING_COLOR_TEMPERATURE_REGULATION, 1);
        }
        if (mLastEyeProtectLevel != LEVEL_SKIP_CRUX) {
            Settings.System.putFloat(getContentResolver(), SYSTEM_COLOR_TEMPERATURE_LEVEL, mLastEyeProtectLevel);
        }
        if (mLastEyeProtectSwitch) {
            EyeProtect.setEyeProtectEnable(getContentResolver(), true);
        }
        if (mLastColorTemperature != TEMPERATURE_SKIP_CRUX) {
            Settings.System.putFloatForUser(getContentResolver(), SYSTEM_COLOR_TEMPERATURE, mLastColorTemperature,
                    UserHandle.USER_CURRENT);
        }
    }

    private void switchColorSet(int backgroundColor, int textColor) {
        // May be called off the UI thread; views are touched only on the UI thread and only while
        // the overlay is attached.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "switchColorSet = " + Integer.toHexString(backgroundColor));
                if (mFloatWindowView != null && mFloatWindowView.isAttachedToWindow()) {
                    mFloatWindowView.setBackgroundColor(backgroundColor);
                    if (mRawLuxTv != null) {
                        mRawLuxTv.setBackgroundColor(backgroundColor);
                        mRawLuxTv.setTextColor(textColor);
                    }
                }
            }
        });
    }

    private void setFusionLightScreenShotAllTime(Context context, boolean on) {
        final int enable = on ? 1 : 0;
        // Locale.US keeps the flag as the ASCII digit "1" or "0".
        String[] args = new String[]{"fusionlight_shotalltime", String.format(Locale.US, "%d", enable)};
        DumpsysHelper.dumpsysImpl(context, "sensorservice", args);
    }

    private void addView(int backgroundColor, int textColor) {
        Log.i(TAG, "addView");
        // Does nothing while an overlay exists, so repeated calls never stack windows; removeView
        // sets the field to null so a later call builds a new one.
        if (mFloatWindowView == null) {
            mFloatWindowView = new FloatLinearLayout(WiseRGBSensorLeakCalibrate.this);
            mRawLuxTv = new TextView(WiseRGBSensorLeakCalibrate.this);
            mRawLuxTv.setTextColor(textColor);
            mRawLuxTv.setBackgroundColor(backgroundColor);
            mRawLuxTv.setTextSize(30.0f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.START;
            lp.leftMargin = 50;
            lp.bottomMargin = 50;
            mFloatWindowView.setGravity(Gravity.START | Gravity.BOTTOM);
            mFloatWindowView.addView(mRawLuxTv, lp);
            mFloatWindowView.setOrientation(LinearLayout.VERTICAL);
            mFloatWindowView.setBackgroundColor(backgroundColor);
            mFloatWindowView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i(TAG, event.toString());
                    // Down and up events keep the held state per key; any other key only logs.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeKeyDown = true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            mVolumeKeyUp = true;
                        }
                        Log.i(TAG, "onKey [" + keyCode + "]");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeKeyDown = false;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            mVolumeKeyUp = false;
                        }
                    }
                    if (mVolumeKeyDown && mVolumeKeyUp) {
                        removeView();
                    }
                    // Every key is consumed while the overlay has focus.
                    return true;
                }
            });
            mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                        LcdRefreshRateManager.setLCMFrequency(WiseRGBSensorLeakCalibrate.this, true, 2);
                    }
                    // Wakes a thread waiting on mLock for the overlay to be attached.
                    synchronized (mLock) {
                        mLock.notify();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    // Detaching by any route (removeView or the system) unregisters the sensor,
                    // restores the LCM frequency and re-enables the button.
                    unregisterWiseRGBSensor();
                    LcdRefreshRateManager.setLCMFrequency(WiseRGBSensorLeakCalibrate.this, false, 2);
                    // The button is left alone once the activity is finishing.
                    if (!isFinishing()) {
                        mLeakCalibrationBtn.setEnabled(true);
                    }
                }
            });
            WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
            windowLayoutParams.setTitle("LIGHT_SENSOR_CALIBRATION_VIEW");
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            windowLayoutParams.format = PixelFormat.TRANSLUCENT;
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.type = 2021;
            windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            windowLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            // The timer starts only after addView succeeds. On failure the field is cleared so the
            // next call can try again.
            try {
                mWindowManager.addView(mFloatWindowView, windowLayoutParams);
                mCountDownTimer = new CountDownTimer(CALIBRATION_TIME, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        Log.i(TAG, "time's up, auto remove");
                        removeView();
                    }
                }.start();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                mFloatWindowView = null;
            }
        }
    }

    private void removeView() {
        Log.i(TAG, "removeView");
        // The detach callback repeats these steps when the window is actually removed.
        unregisterWiseRGBSensor();
        if (!isFinishing()) {
            mLeakCalibrationBtn.setEnabled(true);
        }
        if (mFloatWindowView != null) {
            try {
                // The timer is cancelled first, so it cannot call removeView again after the view
                // is gone.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Avoids removing a view the window manager no longer holds.
                if (mFloatWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // Cleared even if removal throws, so addView can create a new overlay.
                mFloatWindowView = null;
            }
        }
    }
}
