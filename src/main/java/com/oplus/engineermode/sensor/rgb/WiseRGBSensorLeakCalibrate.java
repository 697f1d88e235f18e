/*
 * Runs a leak calibration of a screen RGB light sensor: a full-screen overlay window shows black
 * and then a series of colors while the sensor samples each one at one or more backlight levels.
 * The averaged readings are written back through saveCalibrationData. onCreate picks the sensor
 * from the intent extras and feature flags and loads the brightness levels. The button click
 * allocates fresh buffers, adds the overlay and registers the listener; from then on, sensor
 * events on the Sensor_MMI handler thread drive every step. The listener is a state machine keyed
 * on mCalibrationStage and mSampleCount: each step changes the background through switchColorSet
 * or changes the hardware brightness, then waits for events that report the matching color and
 * level. removeView, both volume keys or the thirty-second timer end a run and restore the
 * captured brightness, while onResume and onPause apply and undo the color, eye-protect and panel
 * settings around the visible screen.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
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
import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.EyeProtect;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.UnderScreenRGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.util.DisplayStatusHelper;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import java.util.Arrays;
import java.util.Locale;

public class WiseRGBSensorLeakCalibrate extends Activity implements View.OnClickListener {
    private static final String TAG = "WiseRGBSensorLeakCalibrate";
    private static final String SURFACE_FLINGER = "SurfaceFlinger";
    /**
     * Transaction code that setColorMode sends to the SurfaceFlinger binder, after the
     * ISurfaceComposer interface token and before the mode int.
     */
    private static final int SURFACE_FLINGER_TRANSACTION_SET_COLOR_MODE = 1023;
    /**
     * SurfaceFlinger binder handle, shared by every instance because it is static. onCreate looks
     * it up only while it is still null, so after the first lookup it is reused for the rest of
     * the process's life.
     */
    private static IBinder mSurfaceFlinger;

    private static final String MAIN_WISE_LEFT = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT = "MAIN_WISE_RIGHT";

    /**
     * Backlight level that sensor events must report before the listener counts a sample.
     * registerWiseRGBSensor sets it to the first level of a run, and the steps that change
     * brightness move it forward. It is written on the UI thread and on the sensor handler thread.
     */
    private int mSettingBrightness;
    /**
     * Latest backlight level reported by an event. It comes from index 6 of a light sensor event,
     * or from index 7 of a wise sensor event when that event also carries the color.
     */
    private int mCurrentBrightness;
    private int mDefaultBrightness;
    /**
     * Levels for the three-level path: stage 5 requests mMinBrightness and stage 9 requests
     * mMidBrightness. Both stay 0 on the nine-level path, and a getter that returns -1 leaves the
     * level unset.
     */
    private int mMinBrightness;
    private int mMidBrightness;
    /**
     * Starts as the panel maximum that LightsManager reports in onCreate. It is replaced by a
     * sensor-supplied maximum when the sensor reports isContainMaxBrightnessLevel. On the non-nine
     * paths, registerWiseRGBSensor uses it as the first level of every run.
     */
    private int mMaxBrightness;

    private static final int ONE_SECOND_IN_MILLIS = 1000;
    private static final int WSIE_RGB_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 30 * ONE_SECOND_IN_MILLIS;

    /**
     * Reads and writes the backlight level, the brightness mode and global high brightness mode.
     * It is created in onCreate before any of these are used.
     */
    private LightsManager mLightsManager;
    private static final String OPLUS_RGB_MODE = "setting_enable_color_temperature_regulation";
    private static final String OPLUS_DISPLAY_LEVEL = "oplus_customize_display_level";
    private static final String OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL =
            "oplus_customize_eye_protect_changing_level";

    private static final float DEFAULT_DISPLAY_LEVEL = 0.17f;
    private static final int RGB_MODE_OPEN = 1;
    private static final int RGB_MODE_DEFAULT = 0;
    private static final int INVALID_RGB_MODE = -1;

    /**
     * SEED value that setDisplyWiseRGBCaliMode writes to the panel while calibration display mode
     * is on. The previous value is kept in mDisplaySeedValue and written back on exit.
     */
    private static final int HIGHT_SPEED_PWM_RGB_LEAK_CALI_DISPLAY_SEED_VALUE = 102;

    private int mDisplaySeedValue;
    /**
     * True from entering calibration display mode until leaving it. Both onResume and the button
     * enter the mode, and this flag makes the second entry skip the SEED read, so the value
     * written for calibration is never saved as the one to restore.
     */
    private boolean mIsDisplayCaliModeOn;
    /**
     * Guards registration, so the listener is added once per run and the fusionlight dumpsys flag
     * is turned on and off in pairs.
     */
    private boolean mIsSensorEventListenerRegistered;
    /**
     * Per-channel sums, later averages, with one slot per screen color: 0 red, 1 green, 2 blue, 3
     * white. The single- and three-level paths fill slots 0 to 3 at the first level. The
     * nine-level path reuses slot 3 for each level in turn. The button click allocates them fresh
     * for every run.
     */
    private int[] mCCalibrationData;
    private int[] mRCalibrationData;
    private int[] mGCalibrationData;
    private int[] mBCalibrationData;

    /**
     * Same slot layout as the arrays above, for the level in mMinBrightness, filled by stages 5 to
     * 8 of the three-level path.
     */
    private int[] mCCalibrationData30Nit;
    private int[] mRCalibrationData30Nit;
    private int[] mGCalibrationData30Nit;
    private int[] mBCalibrationData30Nit;

    /**
     * Same slot layout, for the level in mMidBrightness, filled by stages 9 to 12 of the
     * three-level path.
     */
    private int[] mCCalibrationData50Nit;
    private int[] mRCalibrationData50Nit;
    private int[] mGCalibrationData50Nit;
    private int[] mBCalibrationData50Nit;

    /**
     * Monitor that onViewAttachedToWindow notifies each time the overlay attaches to its window.
     */
    private final Object mLock = new Object();

    /**
     * Screen color carried by the last event that reported one, built with Color.rgb so its alpha
     * is always 0xFF. A step compares mColor with a Color constant, so events still reporting the
     * previous background after a switchColorSet match no branch and are ignored.
     */
    private int mRedValue;
    private int mGreenValue;
    private int mBlueValue;
    private int mColor;
    /**
     * Extra level accepted by the brightness gate when the sensor reports
     * isContainMaxBrightnessLevel. With that flag, an event reporting 8191 passes whatever
     * mSettingBrightness holds.
     */
    private static final int BRIGHTNESS_MAX = 8191;

    /**
     * Outcome of the last bindSn call. When false, bindSn shows an error line under the serial
     * numbers.
     */
    private boolean mBindSnResult;
    /**
     * Held state of volume down and volume up as the overlay sees them. When both are true at
     * once, removeView ends the run.
     */
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;
    /**
     * Thread whose looper receives every sensor callback. The stage logic therefore runs off the
     * UI thread and hands all view work to runOnUiThread.
     */
    private HandlerThread mHandlerThread;
    private Handler mSubHandler;
    private static final int BLUE_VIEW_CALI_INDEX_50NIT = 2;
    private static final int BLUE_VIEW_CALI_INDEX_30NIT = 2;
    private static final int BLUE_VIEW_CALI_INDEX_500NIT = 2;

    private static final int GREEN_VIEW_CALI_INDEX_50NIT = 1;
    private static final int GREEN_VIEW_CALI_INDEX_30NIT = 1;
    private static final int GREEN_VIEW_CALI_INDEX_500NIT = 1;

    private static final int RED_VIEW_CALI_INDEX_50NIT = 0;
    private static final int RED_VIEW_CALI_INDEX_30NIT = 0;
    private static final int RED_VIEW_CALI_INDEX_500NIT = 0;

    private static final int WHITE_VIEW_CALI_INDEX_50NIT = 3;
    private static final int WHITE_VIEW_CALI_INDEX_30NIT = 3;
    private static final int WHITE_VIEW_CALI_INDEX_500NIT = 3;
    private static final int LUX_THD_MATCH_INDEX = 0;
    private static final int MIN_NIT_RED_VIEW_CALI_INDEX = 5;
    private static final int MIN_NIT_GREEN_VIEW_CALI_INDEX = 6;
    private static final int MIN_NIT_BLUE_VIEW_CALI_INDEX = 7;
    private static final int MIN_NIT_WHITE_VIEW_CALI_INDEX = 8;

    private static final int MAX_NIT_RED_VIEW_CALI_INDEX = 1;
    private static final int MAX_NIT_GREEN_VIEW_CALI_INDEX = 2;
    private static final int MAX_NIT_BLUE_VIEW_CALI_INDEX = 3;
    private static final int MAX_NIT_WHITE_VIEW_CALI_INDEX = 4;

    private static final int MID_NIT_RED_VIEW_CALI_INDEX = 9;
    private static final int MID_NIT_GREEN_VIEW_CALI_INDEX = 10;
    private static final int MID_NIT_BLUE_VIEW_CALI_INDEX = 11;
    private static final int MID_NIT_WHITE_VIEW_CALI_INDEX = 12;
    private static final int SAVE_3_BRI_CALI_DATA_INDEX = 13;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_1 = 1;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_2 = 2;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_3 = 3;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_4 = 4;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_5 = 5;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_6 = 6;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_7 = 7;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_8 = 8;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_9 = 9;

    /**
     * Raw lux must stay below this value while the screen is black for the baseline step to count
     * an event. Any reading of 10 or more starts the count again.
     */
    private static final int WISE_RGB_RAW_LUX_MAX = 10;

    /**
     * Set from the MAIN_WISE_LEFT and MAIN_WISE_RIGHT intent extras. They choose the sensor and
     * the title, and they force calibration display mode onto the main display.
     */
    private boolean mIsMainWiseLeft = false;
    private boolean mIsMainWiseRight = false;
    /**
     * True when the right sensor needs leak calibration. The light sensor then supplies color and
     * brightness, and display calibration mode is used as for a high-speed PWM sensor. onDestroy
     * clears it.
     */
    private boolean mIsMainWiseRightLeakCali = false;

    /**
     * Set by bindSn when the stored calibration serial is unset or differs from the current screen
     * serial. When it is set, bindSn writes the current serial.
     */
    private boolean mNeedCaliSn  = false;

    /**
     * Values that setSystemSetting reads before replacing them with neutral ones, and that
     * resetSystemSetting writes back on pause.
     */
    private boolean mLastEyeProtectSwitch;
    private float mLastEyeProtectLevel;
    private float mLastColorTemperature;
    private int mLastSystemRGBValue;

    private ScreenSn mScreenSn;
    /**
     * Text of the most recent PASS or FAIL result shown in mCalibrationDataTv.
     */
    private String mCalibrateResult;
    private static final String OPLUS_DISPLAY_WCG_V2_FEATRUE =
            "oplus.software.display.wcg_2.0_support";

    private DisplayStatusHelper mDisplayStatusHelper;
    private static final int PWM_OPEN = 1;
    private static final int PWM_CLOSE = 0;

    private static final int INVALID_SETTING_PARAMETER = -1;
    private static final int PWM_RGB_OPEN_STATE = 0;
    private static final int PWM_RGB_CLOSE_STATE = 1;

    /**
     * Readout on the overlay, refreshed on every wise sensor event. It shows raw lux,
     * reported/expected brightness, the reported color triple and the raw R, G, B and C channels.
     */
    private TextView mRawLuxTv;
    private TextView mScreenSnTv;
    private TextView mSpareScreenSnTv;
    /**
     * Full-screen overlay that shows the test colors. It is null whenever no run is active;
     * addView creates it only from null, and removeView always sets it back to null.
     */
    private FloatLinearLayout mFloatWindowView;
    private WindowManager mWindowManager;

    private static final int WISE_RGB_CALI_VIEW_NUM = 4;
    /**
     * Events counted per color and level. The first is counted but not summed, so five readings go
     * into each average.
     */
    private static final int CALIBRATION_DATA_SAMPLE_AMOUNT = 6;
    private TextView mLeakCalibrationTipTv;
    private Button mLeakCalibrationBtn;
    /**
     * Light sensor registered beside the wise sensor when color and brightness come from it rather
     * than from wise sensor events.
     */
    private EngineerSensor mLightSensor;
    /**
     * Non-null only for the under-screen sensor. It is fetched by the same sensor type as
     * mWiseRGBSensor, so both fields then refer to that one sensor.
     */
    private UnderScreenRGBSensor mUnderScreenRGBSensor;
    private WiseRGBSensor mWiseRGBSensor;
    private int mCurrentLux;

    /**
     * Current step of the listener's state machine. Step 0 waits for a dark baseline. Nine-level
     * runs go through 1 to 9 and stop at 10, three-level runs go through 1 to 13 and stop at 14,
     * and single-level runs stop at 6. A number past the last step matches no branch, so later
     * events only refresh the readout.
     */
    private int mCalibrationStage = 0;

    private TextView mCalibrationDataTv;

    /**
     * Packed block for the first level: four groups of R, G, B, C in screen-color order, saved
     * with index 0.
     */
    private int mCalibrationData[];

    /**
     * Packed block for the min level, saved with index 1 at the end of stage 8.
     */
    private int mCalibrationData30Nit[];

    /**
     * Packed block for the mid level, saved with index 2 in stage 13.
     */
    private int mCalibrationData50Nit[];

    /**
     * Packed blocks for the nine-level path, saved with indexes 0 to 8. Those stages write only
     * the white group, slots 12 to 15; the other slots stay 0 from allocation.
     */
    private int mCalibrationDataNit0[];
    private int mCalibrationDataNit1[];
    private int mCalibrationDataNit2[];
    private int mCalibrationDataNit3[];
    private int mCalibrationDataNit4[];
    private int mCalibrationDataNit5[];
    private int mCalibrationDataNit6[];
    private int mCalibrationDataNit7[];
    private int mCalibrationDataNit8[];
    /**
     * Events counted in the current step. Every step resets it to 0 when it finishes, and the
     * button click resets it at the start of a run.
     */
    private int mSampleCount;

    /**
     * Nine backlight levels for the nine-level path, taken from the sensor or from a
     * panel-specific fallback. A getter returning -1 means the level is not configured.
     */
    private int mBrightness0;
    private int mBrightness1;
    private int mBrightness2;
    private int mBrightness3;
    private int mBrightness4;
    private int mBrightness5;
    private int mBrightness6;
    private int mBrightness7;
    private int mBrightness8;

    /**
     * Brightness state captured by restoreBrightness before a run changes it. -1 means nothing is
     * held, and resetLcdBrightness writes each value back once and then returns the slot to -1.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mOldGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;

    /**
     * Timer started by addView that removes the overlay after CALIBRATION_TIME. removeView cancels
     * it.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * The same int as Color.BLACK, 0xFF000000, so it equals an mColor built with Color.rgb(0, 0,
     * 0).
     */
    private static final int BLACK = -16777216;

    /**
     * Must equal the number of summed samples per level, which is 6 events minus the one skipped.
     * Changing CALIBRATION_DATA_SAMPLE_AMOUNT or the > 1 test without this value skews every
     * stored average.
     */
    private static final int BRIGHTNESS_SAMPLE_COUNT = 5;

    /**
     * One listener serves the wise sensor and, when registered, the light sensor. Callbacks run on
     * mSubHandler's thread. Light sensor events only update the color and the brightness;
     * sampling, saving and stage changes happen only on wise sensor events.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", sensorEvent.sensor.getName(),
                    Arrays.toString(sensorEvent.values)));
            // Raw channel readings of this event. They stay 0 for light sensor events, which never
            // reach the code that uses them.
            int currentR = 0;
            int currentG = 0;
            int currentB = 0;
            int currentC = 0;
            Log.d(TAG, "mSampleCount is " + mSampleCount);
            // A light sensor event carries brightness at index 6 and the color at indexes 7 to 9.
            // The wise sensor branch reuses these values when its own events do not carry them.
            if (mLightSensor != null && sensorEvent.sensor.getType() == mLightSensor.getSensorType()) {
                mRedValue = (int) sensorEvent.values[7];
                mGreenValue = (int) sensorEvent.values[8];
                mBlueValue = (int) sensorEvent.values[9];
                mColor = Color.rgb(mRedValue, mGreenValue, mBlueValue);
                Log.i(TAG, String.format(Locale.US, "LightSensor color=%x", mColor));

                //current brightness level reported by the light sensor
                mCurrentBrightness = (int) sensorEvent.values[6];
            }  else if (mWiseRGBSensor != null && sensorEvent.sensor.getType() == mWiseRGBSensor.getSensorType()) {
                // Index layout depends on the sensor kind. The wise sensor puts lux at index 1 and
                // R, G, B, C at indexes 2 to 5. The under-screen sensor puts lux at index 0 and R,
                // G, B, C at indexes 4 to 7, and its events never carry a color.
                if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    mCurrentLux = (int) sensorEvent.values[1];
                    currentR = (int) sensorEvent.values[2];
                    currentG = (int) sensorEvent.values[3];
                    currentB = (int) sensorEvent.values[4];
                    currentC = (int) sensorEvent.values[5];
                    // This event sets color and brightness only when neither rgbInService nor
                    // right leak calibration routes them through the light sensor. Otherwise the
                    // last light sensor values stand.
                    if (!mWiseRGBSensor.isRgbInService() && !mIsMainWiseRightLeakCali) {
                        mCurrentBrightness = (int) sensorEvent.values[7];
                        mRedValue = (int) sensorEvent.values[8];
                        mGreenValue = (int) sensorEvent.values[9];
                        mBlueValue = (int) sensorEvent.values[10];
                        mColor = Color.rgb(mRedValue, mGreenValue, mBlueValue);
                        Log.i(TAG, String.format(Locale.US, "color=%x", mColor));
                    }
                } else {
                    mCurrentLux = (int) sensorEvent.values[0];
                    currentR = (int) sensorEvent.values[4];
                    currentG = (int) sensorEvent.values[5];
                    currentB = (int) sensorEvent.values[6];
                    currentC = (int) sensorEvent.values[7];
                }
                // Effectively final copies for the runnable below. The runnable reads lux,
                // brightness and color from fields when it runs, so those may already be newer
                // than this event.
                int finalCurrentR = currentR;
                int finalCurrentG = currentG;
                int finalCurrentB = currentB;
                int finalCurrentC = currentC;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRawLuxTv != null) {
                            mRawLuxTv.setText(String.format(Locale.US,
                                    "%d\n%d/%d\n%d,%d,%d\n%d,%d,%d,%d",
                                    mCurrentLux, mCurrentBrightness,
                                    mSettingBrightness, mRedValue, mGreenValue,
                                    mBlueValue, finalCurrentR, finalCurrentG,
                                    finalCurrentB, finalCurrentC));
                        }
                    }
                });
                Log.d(TAG, "mCurrentBrightness is " + mCurrentBrightness +
                        ", mSettingBrightness is "+ mSettingBrightness);

                // Gate: samples count only once the display reports the level the current step
                // asked for. Example: with mSettingBrightness at 2047, a report of 1800 returns
                // here; a report of 8191 passes only when the sensor reports
                // isContainMaxBrightnessLevel.
                if (mWiseRGBSensor != null && mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                    if (mCurrentBrightness != mSettingBrightness && mCurrentBrightness != BRIGHTNESS_MAX) {
                        return;
                    }
                } else if (mCurrentBrightness != mSettingBrightness) {
                    return;
                }

                Log.d(TAG, "mCalibrationStage is " + mCalibrationStage + ", mCurrentLux is " + mCurrentLux);
                Log.d(TAG, "Color.BLACK == mColor result is " + (BLACK == mColor));
                // Baseline step: the overlay must be attached and black. Three consecutive events
                // under WISE_RGB_RAW_LUX_MAX move to stage 1, and a brighter event starts the
                // count again. Example: lux 3, 4, 12, 2, 1, 5 gives counts 1, 2, 0, 1, 2, 3, so
                // the sixth event advances. Returning keeps baseline events out of the later
                // branches.
                if (BLACK == mColor && mCalibrationStage == 0 && mFloatWindowView != null &&
                        mFloatWindowView.isAttachedToWindow()){
                    if (mCurrentLux < WISE_RGB_RAW_LUX_MAX) {
                        //key1.1 start rgb lux pre-process
                        mSampleCount++;
                        if (mSampleCount == 3) {
                            mSampleCount = 0;
                            mCalibrationStage++;
                            // Nine-level runs sample white only. Other runs start with red and the
                            // readout text in green.
                            if (mWiseRGBSensor.isSupportNineBrightness()) {
                                switchColorSet(Color.WHITE, Color.BLACK);
                            }else {
                                switchColorSet(Color.RED, Color.GREEN);
                            }
                        }
                    } else {
                        mSampleCount = 0;
                    }
                    return;
                }

                // Nine-level path: every step shows white, so the brightness match, not the color,
                // separates one level's samples from the previous level's. Step n, for n from 1 to
                // 9, samples level mBrightness(n-1), stores it in mCalibrationDataNit(n-1) and
                // saves it with index n-1.
                if (mWiseRGBSensor.isSupportNineBrightness()) {
                    // Stage 1 needs no brightness request, because registerWiseRGBSensor already
                    // set mBrightness0 both on the hardware and in mSettingBrightness.
                    if (Color.WHITE == mColor && mCalibrationStage == 1) {
                        mSampleCount++;
                        // Six events make one level: the first raises the count but is left out of
                        // the sum, and the next five are added into slot 3.
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                // Average of the five summed readings, truncated by integer
                                // division. Example: white readings 100, 200, 210, 190, 205, 195
                                // skip the 100, sum to 1000 and give 200.
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                // Packs the four color groups: slot 4i+k holds channel k (R, G, B,
                                // C) under screen color i. Only i = 3 is nonzero on this path, so
                                // the averages land in slots 12 to 15.
                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit0[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit0[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit0[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit0[i * 4 + 3] = mCCalibrationData[i];
                                }
                                // Zeroing slot 3 after the copy lets the next level's sums start
                                // from 0 instead of adding to this average.
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit0, 0);
                            // A failed save leaves the stage unchanged. The count is already 0 and
                            // slot 3 cleared, so the next six matching events sample this level
                            // again.
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData1 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit0)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 2) {
                        // Requests mBrightness1 through saveCalibrationData with index 1000, or
                        // 1001 on dual-panel devices, which is how the code sets the hardware
                        // level. The request is repeated on every event that reaches this step.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness1;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc= mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc= mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        // A failed request or a negative level ends this event; the request is
                        // tried again on the next one.
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness2 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        // Moving mSettingBrightness makes the gate above drop events that still
                        // report mBrightness0.
                        mSettingBrightness = mBrightness1;
                        // Even when the gate passes, the event is used only if its report equals
                        // the level just requested. The first event of the step always stops here
                        // because it still reports the old level.
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: "
                                    + mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null){
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit1[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit1[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit1[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit1[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit1, 1);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData2 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit1)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 3) {
                        // Stage 3 repeats stage 2 for mBrightness2 and saves with index 2. Trace:
                        // the first event reports mBrightness1, passes the gate set by stage 2,
                        // sends the request, moves mSettingBrightness and returns here. Later
                        // events pass only once they report mBrightness2.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness2;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness2 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness2;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit2[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit2[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit2[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit2[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit2, 2);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData3 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit2)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 4) {
                        // Stage 4 samples mBrightness3 and saves mCalibrationDataNit3 with index
                        // 3. Each of the levels that follow asks for its level on every event of
                        // the step and waits for the report to match before counting.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness3;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness4 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness3;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit3[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit3[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit3[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit3[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit3, 3);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData4 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit3)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 5) {
                        // Stage 5 samples mBrightness4 and saves mCalibrationDataNit4 with index
                        // 4. Six events reporting mBrightness4 are needed after the level change,
                        // the first left out of the average.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness4;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness5 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness4;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null
                                    && mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit4[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit4[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit4[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit4[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit4, 4);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData5 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit4)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 6) {
                        // Stage 6 samples mBrightness5 and saves mCalibrationDataNit5 with index
                        // 5, with the same request, gate and averaging as the steps before it.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness5;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness6 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness5;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null
                                    && mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit5[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit5[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit5[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit5[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit5, 5);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData6 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit5)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 7) {
                        // Stage 7 samples mBrightness6 and saves mCalibrationDataNit6 with index
                        // 6. On a failed save the stage stays at 7 and the level is sampled again
                        // from zero.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness6;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness7 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness6;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit6[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit6[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit6[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit6[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit6, 6);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData7 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit6)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 8) {
                        // Stage 8 samples mBrightness7 and saves mCalibrationDataNit7 with index
                        // 7; success moves to the last level.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness7;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness8 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness7;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit7[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit7[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit7[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit7[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit7, 7);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData8 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit7)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    }else if (Color.WHITE == mColor && mCalibrationStage == 9) {
                        // Stage 9 samples mBrightness8 and saves mCalibrationDataNit8 with index
                        // 8. Unlike the earlier levels, a failed save does not return: the step
                        // still reports the result and advances.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness8;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness9 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness8;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit8[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit8[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit8[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit8[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit8, 8);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData9 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit8)));
                            }

                            //last level: show the result whether the save succeeded or not
                            boolean finalIsSaveDataSuc = isSaveDataSuc;
                            // The result is built on the UI thread. When the activity is already
                            // finishing, only the overlay is removed. PASS lists each level's
                            // brightness with its white group, slots 12 to 15 of each packed
                            // block, and FAIL reflects only the last save.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        removeView();
                                        return;
                                    }
                                    mCalibrationDataTv.setVisibility(View.VISIBLE);
                                    if (finalIsSaveDataSuc) {
                                        mCalibrationDataTv.setTextColor(Color.GREEN);
                                        mCalibrateResult = String.format(Locale.US,
                                                "PASS%n nit1 is: %d: " +
                                                        "%s%n nit2 is: %d: %s%n nit3 is: %d: %s%n nit4 " +
                                                        "is: %d: %s%n nit5 is: %d: %s%n nit6 is: %d: %s%n nit7 is: %d: %s%n " +
                                                        "nit8 is: %d: %s%n nit9 is: %d: %s",
                                                mBrightness0,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit0, 12, 16)),
                                                mBrightness1,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit1, 12, 16)),
                                                mBrightness2,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit2, 12, 16)),
                                                mBrightness3,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit3, 12, 16)),
                                                mBrightness4,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit4, 12, 16)),
                                                mBrightness5,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit5, 12, 16)),
                                                mBrightness6,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit6, 12, 16)),
                                                mBrightness7,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit7, 12, 16)),
                                                mBrightness8,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit8, 12, 16)));
                                        // Unregistering here also restores the brightness captured
                                        // at the start of the run.
                                        unregisterWiseRGBSensor();
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit0 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit0)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit1 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit1)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit2 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit2)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit3 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit3)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit4 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit4)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit5 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit5)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit6 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit6)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit7 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit7)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit8 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit8)));
                                    } else {
                                        mCalibrationDataTv.setTextColor(Color.RED);
                                        mCalibrateResult = "FAIL\nSave Cali Data Failed";
                                    }
                                    mCalibrationDataTv.setText(mCalibrateResult);
                                    // Removing the overlay ends the run and enables the button
                                    // again.
                                    removeView();
                                }
                            });
                            // Stage 10 matches no branch, so events that arrive before removeView
                            // runs only refresh the readout.
                            mCalibrationStage += 1;
                        }
                    }
                } else {
                    // Single- and three-level path: stages 1 to 4 sample red, green, blue and
                    // white at the first level (mMaxBrightness), each into its own slot. The color
                    // test skips events that still report the previous background after
                    // switchColorSet.
                    if (Color.RED == mColor && mCalibrationStage == 1) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[0] = mRCalibrationData[0] + finalCurrentR;
                            mGCalibrationData[0] = mGCalibrationData[0] + finalCurrentG;
                            mBCalibrationData[0] = mBCalibrationData[0] + finalCurrentB;
                            mCCalibrationData[0] = mCCalibrationData[0] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            // Only mRCalibrationData is checked for null here; the button click
                            // allocates all four together.
                            if (mRCalibrationData != null) {
                                mRCalibrationData[0] = mRCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[0] = mGCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[0] = mBCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[0] = mCCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            // Each finished color paints the next one, red then green, green then
                            // blue, blue then white. The second argument becomes the readout's
                            // text color.
                            switchColorSet(Color.GREEN, Color.BLUE);
                        }
                    } else if (Color.GREEN == mColor && mCalibrationStage == 2) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[1] = mRCalibrationData[1] + finalCurrentR;
                            mGCalibrationData[1] = mGCalibrationData[1] + finalCurrentG;
                            mBCalibrationData[1] = mBCalibrationData[1] + finalCurrentB;
                            mCCalibrationData[1] = mCCalibrationData[1] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null) {
                                mRCalibrationData[1] = mRCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[1] = mGCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[1] = mBCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[1] = mCCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            switchColorSet(Color.BLUE, Color.RED);
                        }
                    } else if (Color.BLUE == mColor && mCalibrationStage == 3) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[2] = mRCalibrationData[2] + finalCurrentR;
                            mGCalibrationData[2] = mGCalibrationData[2] + finalCurrentG;
                            mBCalibrationData[2] = mBCalibrationData[2] + finalCurrentB;
                            mCCalibrationData[2] = mCCalibrationData[2] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null) {
                                mRCalibrationData[2] = mRCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[2] = mGCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[2] = mBCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[2] = mCCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            // White goes with black readout text. When stage 4 finishes, the next
                            // step either moves on to the min level or saves the single level.
                            switchColorSet(Color.WHITE, BLACK);
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 4) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            // Only a multi-brightness sensor moves on to red for the min level.
                            // Otherwise the screen stays white, and the next event at stage 5
                            // saves the single-level block.
                            if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportMultiBrightness() ||
                                    mUnderScreenRGBSensor != null && mUnderScreenRGBSensor.isSupportMultiBrightness()) {
                                switchColorSet(Color.RED, Color.GREEN);
                            }
                        }
                    } else if (mCalibrationStage == 5) {
                        // Stage 5 with multi-brightness: asks for the min level and then samples
                        // red there into slot 0 of the 30Nit arrays.
                        if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportMultiBrightness() ||
                                mUnderScreenRGBSensor != null && mUnderScreenRGBSensor.isSupportMultiBrightness()) {
                            int[] nitBri = new int[1];
                            boolean isSuc;
                            // When the architecture check in SensorFeatureOptions is false, two
                            // requests are sent, first mMinBrightness + 1 and then mMinBrightness,
                            // and only the second result is kept. Otherwise one request is sent,
                            // with index 1001 on dual-panel devices.
                            if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                                nitBri[0] = mMinBrightness + 1;
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                                nitBri[0] = mMinBrightness;
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                            } else {
                                nitBri[0] = mMinBrightness;
                                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                                    isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                                } else {
                                    isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                                }
                            }
                            if (!isSuc || nitBri[0] < 0) {
                                Log.d(TAG, "fail to set hw brightness level to 30 nit,min30NitBri[0] is: " + nitBri[0]);
                                return;
                            }

                            // From here on the gate admits only events reporting mMinBrightness,
                            // plus 8191 when the sensor has the max-level flag.
                            mSettingBrightness = mMinBrightness;
                            if (nitBri[0] != mCurrentBrightness) {
                                Log.d(TAG, "min30NitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                        mCurrentBrightness);
                                return;
                            }
                            //key1 min brightness level mapped with 30 cd/m2 to caliate
                            //30 red
                            if (Color.RED == mColor) {
                                // An event at the min level that reports a color other than red
                                // only repeats the brightness request and is not counted.
                                mSampleCount++;
                                if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                        mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                        && mSampleCount > 1) {
                                    mRCalibrationData30Nit[0] = mRCalibrationData30Nit[0] + finalCurrentR;
                                    mGCalibrationData30Nit[0] = mGCalibrationData30Nit[0] + finalCurrentG;
                                    mBCalibrationData30Nit[0] = mBCalibrationData30Nit[0] + finalCurrentB;
                                    mCCalibrationData30Nit[0] = mCCalibrationData30Nit[0] + finalCurrentC;
                                }
                                if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                                    mSampleCount = 0;
                                if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                        mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                        mRCalibrationData30Nit[0] = mRCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                        mGCalibrationData30Nit[0] = mGCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                        mBCalibrationData30Nit[0] = mBCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                        mCCalibrationData30Nit[0] = mCCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    }

                                    // With min-level red finished, the four first-level colors
                                    // from stages 1 to 4 are packed and saved with index 0 before
                                    // the min-level sequence goes on.
                                    for(int i = 0; i < 4; i++) {
                                        mCalibrationData[i * 4] = mRCalibrationData[i];
                                        mCalibrationData[i * 4 + 1] = mGCalibrationData[i];
                                        mCalibrationData[i * 4 + 2] = mBCalibrationData[i];
                                        mCalibrationData[i * 4 + 3] = mCCalibrationData[i];
                                    }

                                    //set calibration parameter
                                    boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData, 0);
                                    if (!isSaveDataSuc) {
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData fail,data is : %s",
                                                Arrays.toString(mCalibrationData)));
                                        // On failure the stage stays 5 and the count is 0, so red
                                        // is sampled again at the min level.
                                        return;
                                    }

                                    //all be ok,switch to next stage
                                    mCalibrationStage += 1;
                                    // Green is painted next. Stage 6 then requires green events,
                                    // which also pass the min-level gate.
                                    switchColorSet(Color.GREEN, Color.BLUE);
                                }
                            }
                        } else {
                            // Without multi-brightness, stage 5 ends the run. The stage 1..4 means
                            // are packed, saved with index 0 on the UI thread, and PASS or FAIL is
                            // shown. The stage is advanced at once, so later events do not post
                            // the save again.
                            mCalibrationStage += 1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With any array null, nothing is saved and no result is
                                    // shown, but the overlay is still removed.
                                    if (mRCalibrationData != null && mGCalibrationData != null && mBCalibrationData != null && mCCalibrationData != null){
                                        for(int i = 0; i < 4; i++) {
                                            mCalibrationData[i * 4] = mRCalibrationData[i];
                                            mCalibrationData[i * 4 + 1] = mGCalibrationData[i];
                                            mCalibrationData[i * 4 + 2] = mBCalibrationData[i];
                                            mCalibrationData[i * 4 + 3] = mCCalibrationData[i];
                                        }
                                        // The save runs before the finishing check, so it happens
                                        // even when the screen is closing.
                                        boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData, 0);
                                        if (isFinishing()) {
                                            removeView();
                                            return;
                                        }
                                        mCalibrationDataTv.setVisibility(View.VISIBLE);
                                        if (isSaveDataSuc) {
                                            mCalibrationDataTv.setTextColor(Color.GREEN);
                                            mCalibrateResult = String.format(Locale.US,
                                                    "PASS\n%s", Arrays.toString(mCalibrationData));
                                            // This unregister, register, unregister sequence sets
                                            // the run's first level once more, captures and then
                                            // restores the brightness, and toggles the fusionlight
                                            // flag on and off. The listener ends up unregistered.
                                            unregisterWiseRGBSensor();
                                            registerWiseRGBSensor(mWiseRGBSensor, 100000);
                                            unregisterWiseRGBSensor();
                                            Log.i(TAG, String.format(Locale.US, "save calibrationData is : %s",
                                                    Arrays.toString(mCalibrationData)));
                                        } else {
                                            mCalibrationDataTv.setTextColor(Color.RED);
                                            mCalibrateResult = "FAIL\nSave Cali Data Failed";
                                        }
                                        mCalibrationDataTv.setText(mCalibrateResult);
                                    }
                                    removeView();
                                }
                            });
                        }
                    } else if (Color.GREEN == mColor && mCalibrationStage == 6) {
                        // Stage 6 samples green at the min level into slot 1 of the 30Nit arrays,
                        // then paints blue.
                        mSampleCount++;
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData30Nit[1] = mRCalibrationData30Nit[1] + finalCurrentR;
                            mGCalibrationData30Nit[1] = mGCalibrationData30Nit[1] + finalCurrentG;
                            mBCalibrationData30Nit[1] = mBCalibrationData30Nit[1] + finalCurrentB;
                            mCCalibrationData30Nit[1] = mCCalibrationData30Nit[1] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                    mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                mRCalibrationData30Nit[1] = mRCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData30Nit[1] = mGCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData30Nit[1] = mBCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData30Nit[1] = mCCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                            }

                            mCalibrationStage += 1;
                            switchColorSet(Color.BLUE, Color.RED);
                        }
                    } else if (Color.BLUE == mColor && mCalibrationStage == 7) {
                        // Stage 7 samples blue at the min level into slot 2, then paints white
                        // with black text.
                        mSampleCount++;
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData30Nit[2] = mRCalibrationData30Nit[2] + finalCurrentR;
                            mGCalibrationData30Nit[2] = mGCalibrationData30Nit[2] + finalCurrentG;
                            mBCalibrationData30Nit[2] = mBCalibrationData30Nit[2] + finalCurrentB;
                            mCCalibrationData30Nit[2] = mCCalibrationData30Nit[2] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                    mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                mRCalibrationData30Nit[2] = mRCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData30Nit[2] = mGCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData30Nit[2] = mBCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData30Nit[2] = mCCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                            }

                            mCalibrationStage += 1;
                            switchColorSet(Color.WHITE, BLACK);
                        }
                    } else if(Color.WHITE == mColor && mCalibrationStage == 8) {
                        // Stage 8 samples white at the min level into slot 3, then packs and saves
                        // the whole min-level block.
                        mSampleCount++;
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData30Nit[3] = mRCalibrationData30Nit[3] + finalCurrentR;
                            mGCalibrationData30Nit[3] = mGCalibrationData30Nit[3] + finalCurrentG;
                            mBCalibrationData30Nit[3] = mBCalibrationData30Nit[3] + finalCurrentB;
                            mCCalibrationData30Nit[3] = mCCalibrationData30Nit[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                    mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                mRCalibrationData30Nit[3] = mRCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData30Nit[3] = mGCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData30Nit[3] = mBCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData30Nit[3] = mCCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                            }

                            // Slot 4i+k holds channel k under color i. Example: white averages R
                            // 80, G 95, B 60, C 240 fill slots 12, 13, 14 and 15.
                            for(int i = 0; i < 4; i++) {
                                mCalibrationData30Nit[i * 4] = mRCalibrationData30Nit[i];
                                mCalibrationData30Nit[i * 4 + 1] = mGCalibrationData30Nit[i];
                                mCalibrationData30Nit[i * 4 + 2] = mBCalibrationData30Nit[i];
                                mCalibrationData30Nit[i * 4 + 3] = mCCalibrationData30Nit[i];
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData30Nit, 1);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData30Nit fail,data is : %s",
                                        Arrays.toString(mCalibrationData30Nit)));
                                // A failed save keeps stage 8, and white is sampled again at the
                                // min level.
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                            //key2 mid brightness level mapped with 50cd/m2
                            switchColorSet(Color.RED, Color.GREEN);
                        }
                    } else if(mCalibrationStage == 9) {
                        // Stage 9 asks for the mid level, then samples red there. Unlike stage 5,
                        // a single request is sent when the architecture check is false.
                        int[] nitBri = new int[1];
                        nitBri[0] = mMidBrightness;
                        boolean isSuc;
                        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        } else {
                            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                            } else {
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                            }
                        }

                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to 50 nit,min50NitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        // The gate now admits only events reporting mMidBrightness, plus 8191 when
                        // the sensor has the max-level flag.
                        mSettingBrightness = mMidBrightness;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "min50NitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        //50 red
                        if (Color.RED == mColor) {
                            // Red at the mid level goes into slot 0 of the 50Nit arrays; events of
                            // other colors only repeat the request.
                            mSampleCount++;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                    && mSampleCount > 1) {
                                mRCalibrationData50Nit[0] = mRCalibrationData50Nit[0] + finalCurrentR;
                                mGCalibrationData50Nit[0] = mGCalibrationData50Nit[0] + finalCurrentG;
                                mBCalibrationData50Nit[0] = mBCalibrationData50Nit[0] + finalCurrentB;
                                mCCalibrationData50Nit[0] = mCCalibrationData50Nit[0] + finalCurrentC;
                            }
                            if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                                mSampleCount = 0;
                                if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                        mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                    mRCalibrationData50Nit[0] = mRCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    mGCalibrationData50Nit[0] = mGCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    mBCalibrationData50Nit[0] = mBCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    mCCalibrationData50Nit[0] = mCCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                }
                                mCalibrationStage += 1;
                                switchColorSet(Color.GREEN, Color.BLUE);
                            }
                        }
                    } else if(Color.GREEN == mColor && mCalibrationStage == 10) {
                        // Stage 10 samples green at the mid level into slot 1, then paints blue.
                        mSampleCount++;
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData50Nit[1] = mRCalibrationData50Nit[1] + finalCurrentR;
                            mGCalibrationData50Nit[1] = mGCalibrationData50Nit[1] + finalCurrentG;
                            mBCalibrationData50Nit[1] = mBCalibrationData50Nit[1] + finalCurrentB;
                            mCCalibrationData50Nit[1] = mCCalibrationData50Nit[1] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                mRCalibrationData50Nit[1] = mRCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData50Nit[1] = mGCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData50Nit[1] = mBCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData50Nit[1] = mCCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            switchColorSet(Color.BLUE, Color.RED);
                        }
                    } else if(Color.BLUE == mColor && mCalibrationStage == 11) {
                        // Stage 11 samples blue at the mid level into slot 2, then paints white
                        // with black text.
                        mSampleCount++;
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData50Nit[2] = mRCalibrationData50Nit[2] + finalCurrentR;
                            mGCalibrationData50Nit[2] = mGCalibrationData50Nit[2] + finalCurrentG;
                            mBCalibrationData50Nit[2] = mBCalibrationData50Nit[2] + finalCurrentB;
                            mCCalibrationData50Nit[2] = mCCalibrationData50Nit[2] + finalCurrentC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                mRCalibrationData50Nit[2] = mRCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData50Nit[2] = mGCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData50Nit[2] = mBCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData50Nit[2] = mCCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            switchColorSet(Color.WHITE, BLACK);
                        }
                    } else if(Color.WHITE == mColor && mCalibrationStage == 12) {
                        // Stage 12 samples white at the mid level into slot 3. Packing and saving
                        // wait for the next event, in stage 13.
                        mSampleCount ++;
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData50Nit[3] = mRCalibrationData50Nit[3] + finalCurrentR;
                            mGCalibrationData50Nit[3] = mGCalibrationData50Nit[3] + finalCurrentG;
                            mBCalibrationData50Nit[3] = mBCalibrationData50Nit[3] + finalCurrentB;
                            mCCalibrationData50Nit[3] = mCCalibrationData50Nit[3] + finalCurrentC;
                        }

                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                mRCalibrationData50Nit[3] = mRCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData50Nit[3] = mGCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData50Nit[3] = mBCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData50Nit[3] = mCCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            // Stage 13 has no color condition, so the next event at the mid level
                            // triggers the save.
                            mCalibrationStage += 1;
                        }
                    } else if(mCalibrationStage == 13) {
                        // Advanced at once, so later events do not post the save again.
                        mCalibrationStage += 1;
                        //key3 3 brightness level(max,mid,min) calibrate done,record all the display rgb
                        // calibration parameter
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The mid-level block is packed on the UI thread from the 50Nit
                                // arrays and saved with index 2. The PASS text shows all three
                                // packed blocks with their levels.
                                if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                        mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                    for(int i = 0; i < 4; i++) {
                                        mCalibrationData50Nit[i * 4] = mRCalibrationData50Nit[i];
                                        mCalibrationData50Nit[i * 4 + 1] = mGCalibrationData50Nit[i];
                                        mCalibrationData50Nit[i * 4 + 2] = mBCalibrationData50Nit[i];
                                        mCalibrationData50Nit[i * 4 + 3] = mCCalibrationData50Nit[i];
                                    }

                                    //set calibration parameter
                                    boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData50Nit,
                                            2);
                                    // As in the other result paths, the save has already run
                                    // before the finishing check.
                                    if (isFinishing()) {
                                        removeView();
                                        return;
                                    }
                                    mCalibrationDataTv.setVisibility(View.VISIBLE);
                                    if (isSaveDataSuc) {
                                        mCalibrationDataTv.setTextColor(Color.GREEN);
                                        mCalibrateResult = String.format(Locale.US,
                                                "PASS\nMax nit is: %d: " +
                                                        "%s\nMid nit is: %d: %s\nMin nit is: %d: %s",
                                                mMaxBrightness, Arrays.toString(mCalibrationData),
                                                mMidBrightness, Arrays.toString(mCalibrationData50Nit),
                                                mMinBrightness, Arrays.toString(mCalibrationData30Nit));
                                        // Same register and unregister sequence as in the
                                        // single-level result: it ends with the listener removed
                                        // and the captured brightness written back.
                                        unregisterWiseRGBSensor();
                                        registerWiseRGBSensor(mWiseRGBSensor, 100000);
                                        unregisterWiseRGBSensor();
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData is : %s",
                                                Arrays.toString(mCalibrationData)));
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData30nit is : %s",
                                                Arrays.toString(mCalibrationData30Nit)));
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData50nit is : %s",
                                                Arrays.toString(mCalibrationData50Nit)));
                                    } else {
                                        mCalibrationDataTv.setTextColor(Color.RED);
                                        mCalibrateResult = "FAIL\nSave Cali Data Failed";
                                    }
                                    mCalibrationDataTv.setText(mCalibrateResult);
                                }
                                // The overlay is removed whether the save passed, failed or was
                                // skipped.
                                removeView();
                            }
                        });
                    }
                }
            }
        }

        // Accuracy changes are not used.
        @Override
        public void onAccuracyChanged(Sensor sensor,int i){
        }
    };

    /**
     * Zeroes the white slot of the four channel arrays. The nine-level stages call it after each
     * level is packed, so the next level's sums start from zero. The arrays must already be
     * allocated, which the button click does.
     */
    private void clearCalibrationData() {
        mRCalibrationData[3] = 0;
        mGCalibrationData[3] = 0;
        mBCalibrationData[3] = 0;
        mCCalibrationData[3] = 0;
    }

    /**
     * Chooses the sensor: the left or right main sensor when the matching extra is set, otherwise
     * the wise RGB sensor, or the under-screen sensor as a second choice. A light sensor is added
     * when color and brightness come from it. It then loads the levels the sensor's path needs,
     * starts the Sensor_MMI handler thread and wires the button that starts a run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_temperature_wise_leak_cali);

        // Left is tested before right, so with both extras set the left sensor is used.
        mIsMainWiseLeft = getIntent().getBooleanExtra("MAIN_WISE_LEFT",false);
        mIsMainWiseRight = getIntent().getBooleanExtra("MAIN_WISE_RIGHT",false);
        if(mIsMainWiseLeft) {
            setTitle(R.string.main_screen_light_sensor_leak_left_calibration);
            if(SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor
                (EngineerSensorType.MainWiseRGBSensorLeft,true);
                Log.d("WiseRGBSensorLeakCalibrate", "MainWiseRGBSensorLeft");
            } else {
                Log.d("WiseRGBSensorLeakCalibrate", "not support MainWiseRGBSensorLeft");
            }
        } else if(mIsMainWiseRight) {
            setTitle(R.string.main_screen_light_sensor_leak_right_calibration);
            if(SensorFeatureOptions.isMainWiseRGBSensorRightSupport()) {
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor
                (EngineerSensorType.MainWiseRGBSensorRight,true);
                MainWiseRGBSensorRight wiseRGBSensorRight = (MainWiseRGBSensorRight)EngineerSensorManager
                    .getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight,true);
                // register the light sensor only when this sensor needs leak calibration
                if (wiseRGBSensorRight != null && !wiseRGBSensorRight.isNoLeakCali()) {
                    mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                             EngineerSensorType.LightSensor,true);
                    mIsMainWiseRightLeakCali = true;
                    Log.d("WiseRGBSensorLeakCalibrate", "regiester lightSensor!");
                }
                Log.d("WiseRGBSensorLeakCalibrate", "MainWiseRGBSensorRight");
            } else {
                Log.d("WiseRGBSensorLeakCalibrate", "not support MainWiseRGBSensorRight");
            }

        } else {
            setTitle(R.string.screen_light_sensor_leak_calibration);
            if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.WiseRGBSensor,true);
                Log.d("WiseRGBSensorLeakCalibrate", "sensorType=WiseRGBSensor");

                // With rgbInService the light sensor supplies color and brightness, so it is
                // fetched here and later registered beside the wise sensor.
                if (mWiseRGBSensor != null && mWiseRGBSensor.isRgbInService()) {
                    mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.LightSensor,true);
                    Log.d("WiseRGBSensorLeakCalibrate", "regiester lightSensor!");
                }
            } else if(SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                // The under-screen sensor is fetched twice by the same type, once into
                // mWiseRGBSensor and once into mUnderScreenRGBSensor, and the light sensor is
                // always added for it.
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.UnderScreenRGBSensor,true);
                mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.LightSensor,true);
                mUnderScreenRGBSensor = (UnderScreenRGBSensor)EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.UnderScreenRGBSensor,true);
                // set long integration
                Log.i("WiseRGBSensorLeakCalibrate", "open long integration results = "
                        + OplusSensorFeatureHelper.doSensorCalibrate(mWiseRGBSensor.getSensorType(), 0));
                // The doSensorCalibrate call with 0 is paired with the same call with 1 in
                // onDestroy.
                Log.d("WiseRGBSensorLeakCalibrate", "sensorType=UnderScreenRGBSensor");
            } else {
                Log.d("WiseRGBSensorLeakCalibrate", "not support WiseRGBSensor");
            }
        }

        // The static binder is looked up only once per process.
        if (mSurfaceFlinger == null) {
            mSurfaceFlinger = ServiceManager.getService("SurfaceFlinger");
        }
        mLeakCalibrationTipTv = (TextView) findViewById(R.id.wise_rgb_leak_calibration_tip_tv);
        mCalibrationDataTv = (TextView) findViewById(R.id.wise_rgb_leak_calibration_data_tv);
        mLeakCalibrationBtn = (Button) findViewById(R.id.wise_rgb_cali_leak_btn);
        mScreenSnTv = (TextView) findViewById(R.id.rgb_screen_sn);
        mSpareScreenSnTv = (TextView) findViewById(R.id.spare_rgb_screen_sn);
        mWindowManager = (WindowManager) getSystemService(
                android.content.Context.WINDOW_SERVICE);
        mDisplayStatusHelper = new DisplayStatusHelper(this);
        // Without a sensor the button is hidden and the tip shows SENSOR NULL, so no run can
        // start.
        if ((mWiseRGBSensor != null ? mWiseRGBSensor.getSensor() : null) == null) {
            mLeakCalibrationTipTv.setText("SENSOR NULL");
            mLeakCalibrationTipTv.setTextColor(0xffff0000);
            mLeakCalibrationBtn.setVisibility(View.GONE);
        }
        mScreenSn = new ScreenSn(null);
        mLightsManager = new LightsManager(this);
        // mMaxBrightness starts as the panel maximum; the branches below may replace it with a
        // sensor value.
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mDefaultBrightness = mLightsManager.getLcdBacklightDefaultBrightnessLevel();
        Log.i("WiseRGBSensorLeakCalibrate", "mMaxBrightness = " + mMaxBrightness + ", mDefaultBrightness = " + mDefaultBrightness);
        // Levels are loaded only for multi-level or nine-level sensors. A single-level run uses
        // mMaxBrightness alone.
        if ((mWiseRGBSensor!= null && mWiseRGBSensor.isSupportMultiBrightness())
                || (mUnderScreenRGBSensor != null && mUnderScreenRGBSensor.isSupportMultiBrightness())
                || (mWiseRGBSensor!= null && mWiseRGBSensor.isSupportNineBrightness())) {
            if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportNineBrightness()) {
                mBrightness0 = mWiseRGBSensor.getLeakCali0BrightnessLevel();
                mBrightness1 = mWiseRGBSensor.getLeakCali1BrightnessLevel();
                mBrightness2 = mWiseRGBSensor.getLeakCali2BrightnessLevel();
                mBrightness3 = mWiseRGBSensor.getLeakCali3BrightnessLevel();
                mBrightness4 = mWiseRGBSensor.getLeakCali4BrightnessLevel();
                mBrightness5 = mWiseRGBSensor.getLeakCali5BrightnessLevel();
                mBrightness6 = mWiseRGBSensor.getLeakCali6BrightnessLevel();
                mBrightness7 = mWiseRGBSensor.getLeakCali7BrightnessLevel();
                mBrightness8 = mWiseRGBSensor.getLeakCali8BrightnessLevel();

                // If any generic level is -1, all nine are read again from the first panel type
                // the sensor reports support for. With no match they keep the generic values, -1
                // included.
                if (mBrightness0 == -1 || mBrightness1 == -1 || mBrightness2 == -1 ||
                    mBrightness3 == -1 || mBrightness4 == -1 || mBrightness5 == -1 ||
                    mBrightness6 == -1 || mBrightness7 == -1 || mBrightness8 == -1) {
                    // The right sensor has its own panel-specific getters.
                    if (mIsMainWiseRight) {
                        MainWiseRGBSensorRight wiseRGBSensorRight = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                                .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                        if (wiseRGBSensorRight.isSupportBoeLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliBoeScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliBoeScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliBoeScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliBoeScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliBoeScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliBoeScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliBoeScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliBoeScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliBoeScreen8BrightnessLevel();
                        } else if (wiseRGBSensorRight.isSupportSamsungLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliSamsungScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliSamsungScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliSamsungScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliSamsungScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliSamsungScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliSamsungScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliSamsungScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliSamsungScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliSamsungScreen8BrightnessLevel();
                        } else if (wiseRGBSensorRight.isSupportTmaLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliTmaScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliTmaScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliTmaScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliTmaScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliTmaScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliTmaScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliTmaScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliTmaScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliTmaScreen8BrightnessLevel();
                        } else if (wiseRGBSensorRight.isSupportVsnLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliVsnScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliVsnScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliVsnScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliVsnScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliVsnScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliVsnScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliVsnScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliVsnScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliVsnScreen8BrightnessLevel();
                        }
                    } else {
                        // Dual-panel devices test the sub-panel flags but read the same getters as
                        // single-panel devices.
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            if (mWiseRGBSensor.isSupportBoeSubLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliBoeScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliBoeScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliBoeScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliBoeScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliBoeScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliBoeScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliBoeScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliBoeScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliBoeScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportSamsungSubLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliSamsungScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliSamsungScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliSamsungScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliSamsungScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliSamsungScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliSamsungScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliSamsungScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliSamsungScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliSamsungScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportTmaSubLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliTmaScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliTmaScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliTmaScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliTmaScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliTmaScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliTmaScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliTmaScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliTmaScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliTmaScreen8BrightnessLevel();
                            }
                        } else {
                            if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliBoeScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliBoeScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliBoeScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliBoeScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliBoeScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliBoeScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliBoeScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliBoeScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliBoeScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliSamsungScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliSamsungScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliSamsungScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliSamsungScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliSamsungScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliSamsungScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliSamsungScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliSamsungScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliSamsungScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliTmaScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliTmaScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliTmaScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliTmaScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliTmaScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliTmaScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliTmaScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliTmaScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliTmaScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliVsnScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliVsnScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliVsnScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliVsnScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliVsnScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliVsnScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliVsnScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliVsnScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliVsnScreen8BrightnessLevel();
                            }
                        }
                    }
                }
            } else if (mWiseRGBSensor != null && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                // Three-level path when the architecture check is true: min and mid come from the
                // sensor, and max only when the sensor reports isContainMaxBrightnessLevel.
                mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();
                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                    mMaxBrightness = mWiseRGBSensor.getLeakCaliMaxBrightnessLevel();
                }

                // Fallback when min or mid is -1: the levels come from the first panel type that
                // matches. If none matches, the -1 values remain.
                if (mMinBrightness == -1 || mMidBrightness == -1) {
                    if (mIsMainWiseRight) {
                        MainWiseRGBSensorRight wiseRGBSensorRight = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                                .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                        if (wiseRGBSensorRight.isSupportBoeLcdScreen()) {
                            mMinBrightness = wiseRGBSensorRight.getLeakCaliBoeScreenMinBrightnessLevel();
                            mMidBrightness = wiseRGBSensorRight.getLeakCaliBoeScreenMidBrightnessLevel();
                            if (wiseRGBSensorRight.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = wiseRGBSensorRight.getLeakCaliBoeScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                            mMinBrightness = wiseRGBSensorRight.getLeakCaliSamsungScreenMinBrightnessLevel();
                            mMidBrightness = wiseRGBSensorRight.getLeakCaliSamsungScreenMidBrightnessLevel();
                            if (wiseRGBSensorRight.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = wiseRGBSensorRight.getLeakCaliSamsungScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                            mMinBrightness = wiseRGBSensorRight.getLeakCaliTmaScreenMinBrightnessLevel();
                            mMidBrightness = wiseRGBSensorRight.getLeakCaliTmaScreenMidBrightnessLevel();
                            if (wiseRGBSensorRight.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = wiseRGBSensorRight.getLeakCaliTmaScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMaxBrightnessLevel();
                            }
                        }
                    } else {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            if (mWiseRGBSensor.isSupportBoeSubLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportSamsungSubLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportTmaSubLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMaxBrightnessLevel();
                                }
                            }
                        } else {
                            if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMaxBrightnessLevel();
                                }
                            }
                        }
                    }
                }

            }  else {
                // When the architecture check is false, a wise sensor, or an under-screen sensor
                // with multi-brightness, reads min and mid from the generic getters with a panel
                // fallback. An under-screen sensor without it reads min and mid from its own
                // getters.
                if (mUnderScreenRGBSensor == null || mUnderScreenRGBSensor.isSupportMultiBrightness()) {
                    mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                    mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();
                    if (mUnderScreenRGBSensor != null && mUnderScreenRGBSensor.isContainMaxBrightnessLevel()) {
                        mMaxBrightness = mUnderScreenRGBSensor.getLeakCaliMaxBrightnessLevel();
                    }

                    if (mMinBrightness == -1 || mMidBrightness == -1) {
                        if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMaxBrightnessLevel();
                            }
                        }
                    }
                } else {
                    mMinBrightness = mUnderScreenRGBSensor.getLeakCaliMinBrightnessLevel();
                    mMidBrightness = mUnderScreenRGBSensor.getLeakCaliMidBrightnessLevel();
                }
            }
            Log.i("WiseRGBSensorLeakCalibrate", "mMinBrightness = " + mMinBrightness + ", mMidBrightness = " + mMidBrightness
                    + ", mMaxBrightness = " + mMaxBrightness);
            Log.i("WiseRGBSensorLeakCalibrate", "mBrightness0 = " + mBrightness0 + ", mBrightness1 = " + mBrightness1
                    + ", mBrightness2 = " + mBrightness2 + ", mBrightness3 = " + mBrightness3
                    + ", mBrightness4 = " + mBrightness4 + ", mBrightness5 = " + mBrightness5
                    + ", mBrightness6 = " + mBrightness6 + ", mBrightness7 = " + mBrightness7
                    + ", mBrightness8 = " + mBrightness8);
        }

        mDisplayStatusHelper = new DisplayStatusHelper(this);
        mHandlerThread = new HandlerThread("Sensor_MMI");
        mHandlerThread.start();
        // Every sensor callback of this activity is delivered on this looper.
        mSubHandler = new Handler(mHandlerThread.getLooper());
        mCalibrationDataTv.setVisibility(View.GONE);
        mLeakCalibrationTipTv.setText(R.string.light_sensor_leak_calibration_tip);
        // The main display's settings are loaded here, before onResume resets them or the button
        // verifies them.
        mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);

        mLeakCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("WiseRGBSensorLeakCalibrate", "leak calibration btn onClick");
                // The button stays disabled for the whole run. removeView, the overlay's detach
                // and a failed display check enable it again.
                mLeakCalibrationBtn.setEnabled(false);
                if(mWiseRGBSensor != null){
                    // High-speed PWM sensors and right leak calibration enter calibration display
                    // mode, on the sub display only for the default sensor on a dual-panel device.
                    // Other sensors must find the main display in manual brightness mode, or the
                    // run is refused.
                    if (mWiseRGBSensor.isHightSpeedPwmRGBSensor() || mIsMainWiseRightLeakCali) {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()
                                && !mIsMainWiseLeft && !mIsMainWiseRight) {
                            setDisplyWiseRGBCaliMode(true, DisplayID.SUB_DISPLAY_ID);
                            Log.i("WiseRGBSensorLeakCalibrate", "setDisplyWiseRGBCaliMode SUB_DISPLAY_ID");
                        } else {
                            setDisplyWiseRGBCaliMode(true, DisplayID.MAIN_DISPLAY_ID);
                            Log.i("WiseRGBSensorLeakCalibrate", "setDisplyWiseRGBCaliMode MAIN_DISPLAY_ID");
                        }
                    } else if (!mDisplayStatusHelper.verifyDisplaySetting(DisplayID.MAIN_DISPLAY_ID,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)) {
                        Log.e("WiseRGBSensorLeakCalibrate", "display status error, quit calibration");
                        mLeakCalibrationBtn.setEnabled(true);
                        return;
                    }

                    // Fresh zeroed buffers for every run, so sums and packed blocks never carry
                    // over from an earlier run.
                    mRCalibrationData = new int[8];
                    mGCalibrationData = new int[8];
                    mBCalibrationData = new int[8];
                    mCCalibrationData = new int[8];

                    mRCalibrationData30Nit = new int[4];
                    mGCalibrationData30Nit = new int[4];
                    mBCalibrationData30Nit = new int[4];
                    mCCalibrationData30Nit = new int[4];

                    mRCalibrationData50Nit = new int[4];
                    mGCalibrationData50Nit = new int[4];
                    mBCalibrationData50Nit = new int[4];
                    mCCalibrationData50Nit = new int[4];


                    mCalibrationData = new int[16];
                    mCalibrationData50Nit = new int[16];
                    mCalibrationData30Nit = new int[16];

                    mCalibrationDataNit0 = new int[16];
                    mCalibrationDataNit1 = new int[16];
                    mCalibrationDataNit2 = new int[16];
                    mCalibrationDataNit3 = new int[16];
                    mCalibrationDataNit4 = new int[16];
                    mCalibrationDataNit5 = new int[16];
                    mCalibrationDataNit6 = new int[16];
                    mCalibrationDataNit7 = new int[16];
                    mCalibrationDataNit8 = new int[16];

                    mCalibrationDataTv.setVisibility(View.GONE);
                    mSampleCount = 0;
                    mCalibrationStage = 0;
                    // set background to black
                    addView(Color.BLACK, WindowManager.LayoutParams.MATCH_PARENT);
                    // Sets the first level and starts events. Events that arrive before the
                    // overlay attaches fail the baseline test and only update the readout.
                    registerWiseRGBSensor(mWiseRGBSensor, 100000);

                    // Serial binding runs only when the feature is on. On dual-panel devices the
                    // state comes from whichever display is on, main first, and nothing is bound
                    // when neither is on.
                    if (mScreenSn != null && SensorFeatureOptions.isScreenSnSupport()) {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            DisplayState displayState = null;
                            if (EngineerDisplayManager.isDefaultDisplayOn(WiseRGBSensorLeakCalibrate.this)) {
                                displayState = DisplayState.MAIN_DISPLAY_ON;
                            } else if (EngineerDisplayManager.isSubDisplayOn(WiseRGBSensorLeakCalibrate.this)) {
                                displayState = DisplayState.SUB_DISPLAY_ON;
                            }
                            if (displayState != null) {
                                bindSn(displayState);
                            }
                            Log.d("WiseRGBSensorLeakCalibrate", String.format(Locale.US, "displayState = %s", displayState));
                        } else {
                            bindSn(DisplayState.MAIN_DISPLAY_ON);
                        }
                    } else {
                        Log.d("WiseRGBSensorLeakCalibrate", "mScreen is null");
                    }
                } else {
                    Log.i("WiseRGBSensorLeakCalibrate", "mWiseRGBSensor is null!");
                }
            }
        });
    }

    /**
     * Lifetime of the overlay: the countdown started in addView removes it after 30000 ms even if
     * the run has not finished.
     */
    private static final long CALIBRATION_TIME = 30000;//max time

    /**
     * Default and neutral value for the eye-protect level. A stored value equal to it is neither
     * replaced nor restored; any other value is replaced by it for the test.
     */
    private static final float LEVEL_SKIP_CRUX = 0.17f;

    /**
     * Default and neutral value for the display color temperature, with the same skip rule as the
     * eye-protect level.
     */
    private static final float TEMPERATURE_SKIP_CRUX = 0.17f;

    private static final String SETTING_COLOR_TEMPERATURE_REGULATION = "setting_enable_color_temperature_regulation";

    private static final String SYSTEM_COLOR_TEMPERATURE_LEVEL = "oplus_customize_eye_protect_changing_level";

    private static final String SYSTEM_COLOR_TEMPERATURE = "oplus_customize_display_level";

    /**
     * Applied on every resume and undone on every pause, so the display changes last only while
     * the screen is visible. High-speed PWM and right leak calibration sensors enter calibration
     * display mode; other sensors get resetDisplaySetting on the main display.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        setSystemSetting();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                getWindow().getInsetsController(), getWindow().getDecorView(), getContentResolver());
        if (mWiseRGBSensor != null) {
            if (mWiseRGBSensor.isHightSpeedPwmRGBSensor() || mIsMainWiseRightLeakCali) {
                // The sub display is chosen only on a dual-panel device when neither the left nor
                // the right extra is set, matching the button's choice.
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

    /**
     * Undoes onResume: restores system UI, the color and eye-protect settings, and either leaves
     * calibration display mode or restores the main display setting.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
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

    /**
     * Removes the overlay, which also unregisters and restores brightness, and stops the handler
     * thread. For under-screen sensors it ends long integration. If PWM turbo is still on, it
     * turns turbo off and CWB post-processing back on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsMainWiseRightLeakCali = false;
        removeView();
        if (mHandlerThread != null) {
            // quitSafely lets sensor callbacks already queued finish before the looper stops.
            mHandlerThread.quitSafely();
        }
        if (null != mWiseRGBSensor) {
            if (SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                boolean stop = OplusSensorFeatureHelper.doSensorCalibrate(mWiseRGBSensor.getSensorType(), 1);
                Log.i(TAG, "close long integration results = " + stop);
            }
            if (mWiseRGBSensor.isHightSpeedPwmRGBSensor() || mIsMainWiseRightLeakCali) {
                int pwm_state = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId());
                if (pwm_state == 1) {
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId(), 0);
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(), 1);
                    Log.d(TAG, "set OplusDisplayPanelFeature pwmState off ");
                }
            }
        }
    }

    /**
     * Saves, then neutralizes, color temperature regulation, the eye-protect level, the
     * eye-protect switch and the display color temperature, so the sensor sees the panel without
     * these adjustments.
     */
    private void setSystemSetting() {
        if (OplusDisplayFeature.isDisplayColorTemperatureSupport()) {
            mLastSystemRGBValue = Settings.System.getInt(getContentResolver(), SETTING_COLOR_TEMPERATURE_REGULATION, -1);
            Log.d(TAG, "resetDisplaySetting rgb mode = " + mLastSystemRGBValue);
            // Regulation is written as 0 whenever it is not already 0, including the -1 that
            // stands for a missing key.
            if (mLastSystemRGBValue != 0) {
                Settings.System.putInt(getContentResolver(), SETTING_COLOR_TEMPERATURE_REGULATION, 0);
            }
        }
        mLastEyeProtectLevel = Settings.System.getFloat(getContentResolver(), SYSTEM_COLOR_TEMPERATURE_LEVEL, LEVEL_SKIP_CRUX);
        Log.d(TAG, "mLastEyeProtectLevel  = " + mLastEyeProtectLevel);
        if (mLastEyeProtectLevel != LEVEL_SKIP_CRUX) {
            Settings.System.putFloat(getContentResolver(), SYSTEM_COLOR_TEMPERATURE_LEVEL, LEVEL_SKIP_CRUX);
        }
        mLastEyeProtectSwitch = EyeProtect.isEyeProtectEnabled(getContentResolver());
        Log.d(TAG, "mLastEyeProtectSwitch  = " + mLastEyeProtectSwitch);
        if (mLastEyeProtectSwitch) {
            EyeProtect.setEyeProtectEnable(getContentResolver(), false);
        }
        // Read and written for the current user, unlike the other keys.
        mLastColorTemperature = Settings.System.getFloatForUser(getContentResolver(),
                SYSTEM_COLOR_TEMPERATURE, TEMPERATURE_SKIP_CRUX, UserHandle.USER_CURRENT);
        Log.d(TAG, "mLastColorTemperature  = " + mLastColorTemperature);
        if (mLastColorTemperature != TEMPERATURE_SKIP_CRUX) {
            Settings.System.putFloatForUser(getContentResolver(), SYSTEM_COLOR_TEMPERATURE,
                    TEMPERATURE_SKIP_CRUX, UserHandle.USER_CURRENT);
        }
    }

    /**
     * Writes regulation back as 1 whenever the saved value was not 0, including -1 from a missing
     * key. The float settings are written back only when they differed from the neutral 0.17.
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

    /**
     * Callers run on the sensor thread, so the change is posted to the UI thread. When the overlay
     * is missing or detached by then, the change is dropped.
     */
    private void switchColorSet(int backgroundColor, int textColor) {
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

    /**
     * Sends dumpsys sensorservice fusionlight_shotalltime with 1 or 0. Registration turns it on
     * and unregistration turns it off, always in pairs.
     */
    private void setFusionLightScreenShotAllTime(Context context, boolean on) {
        final int enable = on ? 1 : 0;
        String[] args = new String[]{"fusionlight_shotalltime", String.format(Locale.US, "%d", enable)};
        DumpsysHelper.dumpsysImpl(context, "sensorservice", args);
    }

    /**
     * Creates and shows the overlay only when none exists. Both volume keys or the 30 s timer end
     * the run. If WindowManager refuses the window, the field is reset to null and no timer
     * starts.
     */
    private void addView(int backgroundColor, int textColor) {
        Log.i(TAG, "addView");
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
            // Volume down and up are tracked separately on key down and key up; holding both at
            // once removes the overlay.
            mFloatWindowView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i(TAG, event.toString());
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
                    // Returning true consumes every key event the overlay receives.
                    return true;
                }
            });
            mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    // Attach sets the LCM frequency with true and 2 only when WiseRGBSensor
                    // support is on. Detach always calls it with false and 2.
                    if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                        LcdRefreshRateManager.setLCMFrequency(WiseRGBSensorLeakCalibrate.this, true, 2);
                    }
                    synchronized (mLock) {
                        mLock.notify();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    // Detach covers every way the overlay disappears: it unregisters, restores
                    // brightness and enables the button unless finishing.
                    unregisterWiseRGBSensor();
                    LcdRefreshRateManager.setLCMFrequency(WiseRGBSensorLeakCalibrate.this, false, 2);
                    if (!isFinishing()) {
                        mLeakCalibrationBtn.setEnabled(true);
                    }
                }
            });
            WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
            windowLayoutParams.setTitle("LIGHT_SENSOR_CALIBRATION_VIEW");
            // Keeps the screen on, full screen and shown over the lock screen for the whole run.
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            windowLayoutParams.format = PixelFormat.TRANSLUCENT;
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.type = 2021;
            windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            // No per-window brightness override, so the level set through LightsManager or the
            // sensor request stays in effect.
            windowLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            try {
                mWindowManager.addView(mFloatWindowView, windowLayoutParams);
                // The countdown ticks once per second but only acts when it finishes, removing the
                // overlay.
                mCountDownTimer = new CountDownTimer(CALIBRATION_TIME, ONE_SECOND_IN_MILLIS) {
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

    /**
     * Ends a run: unregisters and restores brightness, enables the button unless finishing,
     * cancels the timer and removes the overlay. Calling it again only enables the button once
     * more, because every other step is guarded by a flag, a sentinel or a null check.
     */
    private void removeView() {
        Log.i(TAG, "removeView");
        unregisterWiseRGBSensor();
        if (!isFinishing()) {
            mLeakCalibrationBtn.setEnabled(true);
        }
        if (mFloatWindowView != null) {
            try {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                if (mFloatWindowView.isAttachedToWindow()) {
                    // Removing the window fires onViewDetachedFromWindow, which calls
                    // unregisterWiseRGBSensor again; that call finds nothing registered and
                    // nothing captured.
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // The finally block runs even if removal throws, so the field returns to null and
                // addView can build a new overlay for the next run.
                mFloatWindowView = null;
                mVolumeKeyDown = false;
                mVolumeKeyUp = false;
            }
        }
    }

    /**
     * Register wise RGB sensor
     */
    private void registerWiseRGBSensor(EngineerSensor engineerSensor, int rate) {
        // Captures the current brightness state, then sets the first level (mBrightness0 on the
        // nine-level path, otherwise mMaxBrightness) and mSettingBrightness to match. After that
        // it registers the listener on mSubHandler once per run. The brightness part runs on every
        // call, even when the listener is already registered.
        Log.i("WiseRGBSensorLeakCalibrate", "registerLightSensor");

        // Capture must come before the level change, or the value restored later would be the
        // calibration level.
        restoreBrightness();
        if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportNineBrightness()) {
            setLcdBackLightBrightness(mBrightness0);
            mSettingBrightness = mBrightness0;
        } else {
            setLcdBackLightBrightness(mMaxBrightness);
            mSettingBrightness = mMaxBrightness;
        }
        if (!mIsSensorEventListenerRegistered) {
            setFusionLightScreenShotAllTime(this, true);
            EngineerSensorManager.getInstance()
                    .registerListener(mSensorEventListener, engineerSensor, rate, mSubHandler);
            // The light sensor joins when it supplies color or brightness: always for the
            // under-screen sensor, for rgbInService otherwise, and for the right sensor when it
            // needs leak calibration.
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

            // Setting the flag last means only this call's registrations are counted.
            mIsSensorEventListenerRegistered = true;
        }
    }

    /**
     * Removes the listener from every sensor it was registered on and turns the fusionlight flag
     * off. It then always writes back any captured brightness.
     */
    private void unregisterWiseRGBSensor() {
        Log.i("WiseRGBSensorLeakCalibrate", "unregisterLightSensor");

        if (mIsSensorEventListenerRegistered) {
            setFusionLightScreenShotAllTime(this, false);
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
        resetLcdBrightness();
    }

    /**
     * Records rather than restores. Each of level, mode and high-brightness mode is read only
     * while its slot holds -1, so a second call before resetLcdBrightness keeps the first values.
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

    /**
     * Writes each captured value back and returns its slot to -1, so later calls do nothing until
     * restoreBrightness captures again.
     */
    private void resetLcdBrightness() {
        Log.i("WiseRGBSensorLeakCalibrate", "resetLcdBrightness");
        if (mOldBrightness != -1) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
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

    /**
     * Forces manual brightness mode and turns global high brightness mode off; after a mode switch
     * it sleeps 600 ms on the calling thread. The level then goes through saveCalibrationData for
     * nine-level and max-level sensors, and through LightsManager for all others.
     */
    private void setLcdBackLightBrightness(int brightness) {
        Log.i("WiseRGBSensorLeakCalibrate", "setLcdBackLightBrightness " + brightness);
        if (LightsManager.getLcdBrightnessMode(this)
                != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            LightsManager.setLcdBrightnessMode(this,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            SystemClock.sleep(600);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this)
                != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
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
            // Max-level sensors use index 1000 when the architecture check is false, and 1001 or
            // 1000 by panel count when it is true. Nothing is sent when mWiseRGBSensor is null.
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

    /**
     * Present because the activity implements View.OnClickListener; the button has its own
     * listener, so this does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Compares the screen's serial with the one stored at calibration. When the stored serial is
     * "0" or differs, it writes the current serial, with index 1 for the main display and 0 for
     * the sub display. ScreenSn.sensorCalibrationStatus becomes true when the serial is bound or
     * newly bound, and false when the serial changed or could not be read.
     */
    private void bindSn(DisplayState displayState) {
        Log.d("WiseRGBSensorLeakCalibrate", "bindSn");
        // Only main-on and sub-on states can be bound.
        if (!displayState.equals(DisplayState.MAIN_DISPLAY_ON)
                && !displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
            Log.i("WiseRGBSensorLeakCalibrate", "displayState is not support");
            return;
        }
        String screenSn = mScreenSn.getSerialNum(displayState);
        String caliSn = mScreenSn.getCaliSn(displayState);
        // With either serial unreadable, nothing is written and the error line is shown.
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
                mBindSnResult = mScreenSn.saveCalibrationData(screenSn, 1);
            } else if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                mBindSnResult = mScreenSn.saveCalibrationData(screenSn, 0);
            }
        }
        Log.i("WiseRGBSensorLeakCalibrate", String.format(Locale.US, "BindSnResult = %s", mBindSnResult));
        // Shows the error line for an unreadable serial, a failed write, or a bind that failed.
        if (!mBindSnResult) {
            mSpareScreenSnTv.setText("bindSn is error");
            mSpareScreenSnTv.setVisibility(View.VISIBLE);
            mSpareScreenSnTv.setTextColor(Color.RED);
        }

    }

    /**
     * Sends one int to SurfaceFlinger through a raw binder transaction after the ISurfaceComposer
     * token. No reply parcel is requested, a RemoteException is only logged, and the parcel is
     * recycled in every case.
     */
    private void setColorMode(int mode) {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        data.writeInt(mode);

        Log.d("WiseRGBSensorLeakCalibrate", "setColorMode " + mode);
        try {
            mSurfaceFlinger.transact(SURFACE_FLINGER_TRANSACTION_SET_COLOR_MODE, data, null, 0);
        } catch (RemoteException ex) {
            Log.e("WiseRGBSensorLeakCalibrate", "Failed to set color mode", ex);
        } finally {
            data.recycle();
        }
    }

    /**
     * @param displayWhiteCaliMode true to enter the calibration display mode, false to restore it
     */
    private void setDisplyWiseRGBCaliMode(boolean displayWhiteCaliMode, DisplayID displayId) {
        // Entering saves the SEED value once, sets color mode 1 when the wcg 2.0 feature is
        // present, turns PWM turbo on if it is off, turns CWB post-processing off and writes the
        // calibration SEED value. Leaving turns PWM turbo off if it is on, turns CWB back on and
        // writes the saved SEED value. Nothing happens without a sensor.
        if (mWiseRGBSensor != null) {
            if (displayWhiteCaliMode) {
                // enter calibration display mode
                if (!mIsDisplayCaliModeOn) {
                    mDisplaySeedValue = OplusDisplayPanelFeature.getDisplaySEEDValue(displayId);
                    mIsDisplayCaliModeOn = true;
                }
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
                OplusDisplayPanelFeature.setDisplaySEEDValue(displayId, HIGHT_SPEED_PWM_RGB_LEAK_CALI_DISPLAY_SEED_VALUE);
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
                // Writes back the value saved on entry and clears the flag, so the next entry
                // reads the SEED value again.
                OplusDisplayPanelFeature.setDisplaySEEDValue(displayId, mDisplaySeedValue);
                mIsDisplayCaliModeOn = false;
            }
        }
    }
}
