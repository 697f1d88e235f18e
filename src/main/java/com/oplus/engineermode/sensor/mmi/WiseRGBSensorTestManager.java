/*
 * Runs factory MMI calibration for the wise RGB, under-screen RGB and main left/right wise RGB
 * light sensors. handleCommand maps each command code to a start, result or exit step, and every
 * branch ends at one sendResponse unless it has already sent and returned. The 3000K, 6000K and
 * clock calibrations run in a SensorCalibrateAsyncTask whose finish sets mResult, which a later
 * result command reads, so the start command must come first. The leak calibration shows a
 * full-screen overlay and registers mSensorEventListener on a dedicated handler thread. That
 * listener steps mCalibrationStage through black, red, green, blue and white views at the maximum,
 * minimum and middle backlight levels, averaging raw R/G/B/C counts and saving them to the sensor,
 * and mWiseRGBSensorResult keeps the values until a leak result command reports them.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.core.sdk.utils.OplusResourceManagerHelper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.sdk.constants.BacklightManager;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.UnderScreenRGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.util.DisplayStatusHelper;
import com.oplus.engineermode.util.OplusFeatureConfigManager;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test manager of wise RGB sensor calibration(3000K/6000K/leak/clock).
 */

public class WiseRGBSensorTestManager extends CommandExcutor {
    private static final String TAG = "WiseRGBSensorTestManager";
    /**
     * Each TAG_SUBn is the log tag of one command family, picked by command code in handleCommand
     * and in the register and unregister helpers. For example, 0x1621 (start) and 0x1622 (result)
     * both log under TAG_SUB1, while 0x1602, 0x1603 and 0x1604 all log under TAG_SUB10.
     */
    private static final String TAG_SUB1 = "WiseRGBSensorMMI_3000K_Cali_MainRightWiseRGB";
    private static final String TAG_SUB2 = "WiseRGBSensorMMI_6000K_Cali_MainRightWiseRGB";
    private static final String TAG_SUB3 = "WiseRGBSensorMMI_3000K_Cali_MainLeftWiseRGB";
    private static final String TAG_SUB4 = "WiseRGBSensorMMI_6000K_Cali_MainLeftWiseRGB";
    private static final String TAG_SUB5 = "WiseRGBSensorMMI_5000K_Test_MainRightWiseRGB";
    private static final String TAG_SUB6 = "WiseRGBSensorMMI_5000K_Test_MainLeftWiseRGB";
    private static final String TAG_SUB7 = "WiseRGBSensorMMI_Clock_Cali_WiseRGB";
    private static final String TAG_SUB8 = "WiseRGBSensorMMI_Clock_Cali_MainRightWiseRGB";
    private static final String TAG_SUB9 = "WiseRGBSensorMMI_Clock_Cali_MainLeftWiseRGB";
    private static final String TAG_SUB10 = "WiseRGBSensorMMI_Leak_Cali_WiseRGB";
    private static final String TAG_SUB11 = "WiseRGBSensorMMI_Leak_Cali_MainRightWiseRGB";
    private static final String TAG_SUB12 = "WiseRGBSensorMMI_Leak_Cali_MainLeftWiseRGB";
    /**
     * Slot of each view in the accumulator arrays: the R, G, B and W views take slots 0 to 3. The
     * 30NIT constants also index the maximum-brightness arrays, and the 50NIT set has the same
     * values, so the choice of constant only picks the array family.
     */
    private static final int RED_VIEW_CALI_INDEX_30NIT = 0;
    private static final int GREEN_VIEW_CALI_INDEX_30NIT = 1;
    private static final int BLUE_VIEW_CALI_INDEX_30NIT = 2;
    private static final int WHITE_VIEW_CALI_INDEX_30NIT = 3;
    private static final int RED_VIEW_CALI_INDEX_50NIT = 0;
    private static final int GREEN_VIEW_CALI_INDEX_50NIT = 1;
    private static final int BLUE_VIEW_CALI_INDEX_50NIT = 2;
    private static final int WHITE_VIEW_CALI_INDEX_50NIT = 3;
    private static final int RED_VIEW_CALI_INDEX_500NIT = 0;
    private static final int GREEN_VIEW_CALI_INDEX_500NIT = 1;
    private static final int BLUE_VIEW_CALI_INDEX_500NIT = 2;
    private static final int WHITE_VIEW_CALI_INDEX_500NIT = 3;
    /**
     * The MAX_NIT values (1 to 4), MIN_NIT values (5 to 8), MID_NIT values (9 to 12) and
     * SAVE_3_BRI_CALI_DATA_INDEX (13) equal the mCalibrationStage numbers at which the listener
     * samples each view or saves the middle-brightness block.
     */
    private static final int MIN_NIT_RED_VIEW_CALI_INDEX = 5;
    private static final int MIN_NIT_GREEN_VIEW_CALI_INDEX = 6;
    private static final int MIN_NIT_BLUE_VIEW_CALI_INDEX = 7;
    private static final int MIN_NIT_WHITE_VIEW_CALI_INDEX = 8;
    private static final int MID_NIT_RED_VIEW_CALI_INDEX = 9;
    private static final int MID_NIT_GREEN_VIEW_CALI_INDEX = 10;
    private static final int MID_NIT_BLUE_VIEW_CALI_INDEX = 11;
    private static final int MID_NIT_WHITE_VIEW_CALI_INDEX = 12;
    private static final int MAX_NIT_RED_VIEW_CALI_INDEX = 1;
    private static final int MAX_NIT_GREEN_VIEW_CALI_INDEX = 2;
    private static final int MAX_NIT_BLUE_VIEW_CALI_INDEX = 3;
    private static final int MAX_NIT_WHITE_VIEW_CALI_INDEX = 4;
    private static final int SAVE_3_BRI_CALI_DATA_INDEX = 13;
    /**
     * Samples per view. The first event counted in a stage is not added to the sums, and samples 2
     * to 6 are, so every average divides by CALIBRATION_DATA_SAMPLE_AMOUNT - 1 = 5.
     */
    private static final int CALIBRATION_DATA_SAMPLE_AMOUNT = 6;
    /**
     * Lux ceiling for the stage-0 black check: three qualifying readings in a row below 10 move on
     * to the red view, and any qualifying reading of 10 or more restarts the count.
     */
    private static final int WISE_RGB_RAW_LUX_MAX = 10;
    private static final int LUX_THD_MATCH_INDEX = 0;
    /**
     * Views per brightness level (R, G, B, W). With four channels each, every saved block and
     * every mParameter section holds 4 * 4 = 16 values.
     */
    private static final int WISE_RGB_CALI_VIEW_NUM = 4;
    /**
     * Lifetime of the overlay: addView starts a 35000 ms CountDownTimer that ticks every 1000 ms,
     * and its finish calls removeView, ending a leak run that no exit command has ended by then.
     */
    private static final int WSIE_RGB_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 35000;
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * SEED value written to the panel while calibration display mode is on. The previous value is
     * kept in mDisplaySeedValue and written back when the mode is turned off.
     */
    private static final int HIGHT_SPEED_PWM_RGB_LEAK_CALI_DISPLAY_SEED_VALUE = 102;
    /**
     * Feature key checked in setDisplyWiseRGBCaliMode before asking SurfaceFlinger for colour mode
     * 1.
     */
    private static final String OPLUS_DISPLAY_WCG_V2_FEATRUE = "oplus.software.display.wcg_2.0_support";
    /**
     * PWM_OPEN (1) and PWM_CLOSE (0) are written to the PWM turbo feature and, with the roles
     * swapped, to the CWB post-process feature. Enabling calibration mode sets turbo to 1 and
     * post-process to 0, and disabling sets them back to 0 and 1.
     */
    private static final int PWM_OPEN = 1;
    private static final int PWM_CLOSE = 0;
    private static final int PWM_RGB_CLOSE_STATE = 1;
    private static final int PWM_RGB_OPEN_STATE = 0;
    /**
     * Pause taken at the start of each leak start command, before the overlay is added.
     */
    private static final int SLEEP_200_MS = 200;
    /**
     * Created by the 0x1602 leak start and used by bindSn to read the panel serial and the stored
     * calibration serial and to save a new one.
     */
    private ScreenSn mScreenSn;
    /**
     * Position of the leak state machine. A start command sets it to -1 while it sets up, and no
     * listener branch matches -1, so events then only update the on-screen text. It is 0 to 13
     * during a run, and it stays at 13 after the last save.
     */
    private int mCalibrationStage;
    /**
     * Counts matching events inside the current stage. It is reset to 0 when a view's average is
     * taken, when the black check sees a bright reading, and by each leak start command.
     */
    private int mSampleCount;
    /**
     * Main-thread handler. Text updates and colour switches are posted here because leak-run
     * sensor events are delivered on the mSubHandler thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Sensor under calibration. The constructor and each start command replace it with the sensor
     * for their side, and later result and exit commands act on whatever the last start left here.
     */
    private WiseRGBSensor mWiseRGBSensor;
    /**
     * Second sensor used in leak runs when the wise sensor reports isRgbInService, on under-screen
     * devices, and in the main-right run. Its events supply the colour and brightness that the
     * stages match on.
     */
    private EngineerSensor mLightSensor;
    private UnderScreenRGBSensor mUnderScreenRGBSensor;
    /**
     * Sensor whose clock calibration was last started. The clock result commands read its "clock"
     * value and unregister the listener from it.
     */
    private EngineerSensor mRGBClockCaliSensor;
    /**
     * ADFR factory mode as it was before a 60 Hz clock calibration turned factory mode on. The
     * matching clock result command puts this value back.
     */
    private boolean mLastADFRFactoryMode;
    private DisplayStatusHelper mDisplayStatusHelper;
    /**
     * Screen colour as reported in sensor events, not the colour requested by switchColorSet. A
     * stage samples only when mColor equals its view colour, so the state machine waits for the
     * sensor to report the switch.
     */
    private int mRedValue;
    private int mGreenValue;
    private int mBlueValue;
    private int mColor;
    /**
     * Lux from the latest wise sensor event. Stage 0 compares it with WISE_RGB_RAW_LUX_MAX.
     */
    private int mCurrentLux;
    /**
     * Backlight level reported by the latest event. Most stages sample only while it equals
     * mTargetBrightness.
     */
    private int mCurrentBrightness;
    /**
     * Level the current stage waits for: mMaxBrightness from a leak start, mMinBrightness from
     * stage 5 and mMidBrightness from stage 9. It is also shown on the overlay text.
     */
    private int mTargetBrightness;
    private int mMaxBrightness;
    private int mHalfBrightness;
    /**
     * Full-screen overlay whose background is the view being measured. It is null whenever no
     * overlay is shown, and addView and removeView use that as their shown or not-shown flag.
     */
    private FloatRelativeLayout mFloatWindowView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Text view on the overlay showing lux, current and target brightness, reported colour and the
     * raw channel values of each wise sensor event.
     */
    private TextView mRawLuxTv;
    private BacklightManager mBacklightManager;
    private CountDownTimer mCountDownTimer;

    private LightsManager mLightsManager;

    /**
     * Running sums, then averages, for the minimum-brightness views. There is one array per sensor
     * channel and one slot per view, and only slots 0 to 3 are used.
     */
    private int[] mRCalibrationData30Nit;
    private int[] mGCalibrationData30Nit;
    private int[] mBCalibrationData30Nit;
    private int[] mCCalibrationData30Nit;
    /**
     * Running sums, then averages, for the middle-brightness views, with the same layout as the
     * minimum-brightness arrays.
     */
    private int[] mRCalibrationData50Nit;
    private int[] mGCalibrationData50Nit;
    private int[] mBCalibrationData50Nit;
    private int[] mCCalibrationData50Nit;
    /**
     * Maximum-brightness sums and averages, one array per channel (R, G, B, C) and one slot per
     * view. The arrays have 8 slots, but only 0 to 3 are written.
     */
    private int[] mRCalibrationData;
    private int[] mGCalibrationData;
    private int[] mBCalibrationData;
    private int[] mCCalibrationData;
    /**
     * Packed blocks handed to saveCalibrationData. Each holds 16 ints laid out as 4 * view +
     * channel, and they are saved with type 0 (max), 1 (min) and 2 (mid).
     */
    private int[] mCalibrationData;
    private int[] mCalibrationData30Nit;
    private int[] mCalibrationData50Nit;
    /**
     * Leak run results. mParameter takes the max block at 0 to 15, the min block at 16 to 31 and
     * the mid block at 32 to 47, and mResult tells the leak result commands whether the final save
     * succeeded.
     */
    private WiseRGBSensorResult mWiseRGBSensorResult;
    /**
     * Response for the command being handled. It is rebuilt from each request and sent once, at
     * the end of handleCommand or from an early-return branch.
     */
    private MMIResponse mMMiResponse;

    /**
     * Outcome of the last SensorCalibrateAsyncTask. It is cleared when a task starts, set from its
     * return code (0 means pass) when it finishes, and read by the 3000K, 6000K and clock result
     * commands.
     */
    private boolean mResult = false;
    /**
     * Screen serial binding state; bindSn sets it and logs the result.
     */
    private boolean mNeedCaliSn = false;
    private boolean mBindSnResult;
    /**
     * Calibration type passed to SensorCalibrateAsyncTask: 0 for 3000K and 1 for 6000K. Clock
     * calibration passes 2 directly.
     */
    private int mCaliType;
    /**
     * Held state of the two volume keys while the overlay has focus. Both held at once remove the
     * overlay, and removeView clears both flags.
     */
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;

    /**
     * Set by the main-right leak start and cleared by its exit command. While it is set,
     * registration adds mLightSensor and turns shot-all-time on, and the listener stops taking
     * colour and brightness from wise sensor events. The left and right exit commands also leave
     * calibration display mode only while it is set.
     */
    private boolean mIsMainWiseRightLeakCali = false;
    /**
     * Backlight levels for the minimum and middle brightness passes. They are read in the
     * constructor and again by the leak start commands, where a -1 from the generic getter falls
     * back to a panel-specific level.
     */
    private int mMinBrightness;
    private int mMidBrightness;

    /**
     * SEED value saved when calibration display mode is turned on, and written back when it is
     * turned off.
     */
    private int mDisplaySeedValue;

    /**
     * Handler on the max-priority wise_RGB_Sensor thread. Leak-run sensor registrations pass it,
     * so their events are delivered on that thread.
     */
    private Handler mSubHandler;

    /**
     * Sets up the sensor thread, sets the backlight modes, reads the brightness range and picks
     * the sensors. The leak start commands repeat the sensor lookup and the level read later.
     */
    public WiseRGBSensorTestManager(Context context) {
        super(context);
        // mSurfaceFlinger is static, so the SurfaceFlinger binder is looked up at most once and
        // then shared by later instances; setColorMode uses it.
        if (null == mSurfaceFlinger) {
            mSurfaceFlinger = ServiceManager.getService(SURFACE_FLINGER);
        }
        // The thread is started before getLooper() is called because a HandlerThread returns no
        // looper until it runs. The looper then backs mSubHandler for this object.
        HandlerThread mThread = new HandlerThread("wise_RGB_Sensor");
        mThread.setPriority(Thread.MAX_PRIORITY);

        mThread.start();
        mSubHandler = new Handler(mThread.getLooper());

        mLightsManager = new LightsManager(context);
        // Sets LCD brightness mode to 0 and, if global high brightness mode reads 1, turns it off,
        // so a calibration starts with both at 0.
        LightsManager.setLcdBrightnessMode(mContext, 0);
        int ghbm = LightsManager.getGlobalHighBrightnessMode(context);
        Log.i(TAG, "ghbm = " + ghbm);
        if (ghbm == 1) {
            LightsManager.setGlobalHighBrightnessMode(context, 0);
        }
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        // (max + 1) / 2 rounds half up: a maximum level of 2047 gives 1024, and 255 gives 128.
        mHalfBrightness = (mMaxBrightness + 1) / 2;
        Log.i(TAG, "mMaxBrightness = " + mMaxBrightness + ", mHalfBrightness = " + mHalfBrightness);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Wise sensor support is checked before under-screen support. With the wise sensor,
        // mLightSensor is fetched only when it reports isRgbInService. The under-screen variant
        // fetches the same sensor type into both mWiseRGBSensor and mUnderScreenRGBSensor, plus
        // mLightSensor.
        if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
            mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.WiseRGBSensor, true);
            if (mWiseRGBSensor != null && mWiseRGBSensor.isRgbInService()) {
                mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.LightSensor, true);
                Log.d(TAG, "sensorType=LightSensor");
            }
        } else if (SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
            mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.UnderScreenRGBSensor, true);

            mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.LightSensor, true);
            mUnderScreenRGBSensor = (UnderScreenRGBSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.UnderScreenRGBSensor, true);
            Log.d(TAG, "sensorType=UnderScreenRGBSensor");
        } else {
            Log.d(TAG, "not support WiseRGBSensor");
        }
        // Loads the main display's current settings so that the leak start can reset them and the
        // overlay's detach callback can restore them later.
        mDisplayStatusHelper = new DisplayStatusHelper(mContext);
        mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);

        // The accumulator and packed arrays are allocated once and reused by every run.
        // clearCalibrationAccumulators zeroes the used slots before each leak start.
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
        // On the SEE architecture the levels come from the wise sensor, otherwise from the
        // under-screen sensor if present. The leak start commands read them again.
        if ((null != mWiseRGBSensor && mWiseRGBSensor.isSupportMultiBrightness())
                || (null != mUnderScreenRGBSensor && mUnderScreenRGBSensor.isSupportMultiBrightness())) {
            // With multi-brightness support but no SEE architecture and no under-screen sensor,
            // neither branch runs and both levels stay 0 until a leak start command reads them.
            if (null != mWiseRGBSensor && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();
            } else if (null != mUnderScreenRGBSensor) {
                mMinBrightness = mUnderScreenRGBSensor.getLeakCaliMinBrightnessLevel();
                mMidBrightness = mUnderScreenRGBSensor.getLeakCaliMidBrightnessLevel();
            }
            Log.i(TAG, String.format(Locale.US, "mMinBrightness = %d, mMidBrightness = %d",
                    mMinBrightness, mMidBrightness));
        }
    }

    /**
     * One listener serves every registration and tells sources apart only by sensor type. The
     * light sensor and the wise sensor therefore need different types for the colour and the raw
     * data to be routed correctly.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        // Updates the shared colour, brightness and lux fields from each event, shows them on the
        // overlay, then advances the leak state machine by at most one step.
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));

            // Light sensor events carry brightness at index 6 and the displayed R, G and B at 7 to
            // 9. They only update the values used for stage matching and never add to the raw
            // channel sums.
            if (mLightSensor != null && event.sensor.getType() == mLightSensor.getSensorType()) {
                //  color:R,G,B,C
                mRedValue = (int) event.values[7];
                mGreenValue = (int) event.values[8];
                mBlueValue = (int) event.values[9];
                // Color.rgb packs the three values into an opaque ARGB int, so the colour checks
                // match only exact primaries. For example, reported 255, 0, 0 gives 0xFFFF0000,
                // which equals Color.RED.
                mColor = Color.rgb(mRedValue, mGreenValue, mBlueValue);

                Log.i(TAG, String.format(Locale.US, "LightSensor color=%x", mColor));

                mCurrentBrightness = (int) event.values[6];//Brightness
            } else if (null != mWiseRGBSensor && event.sensor.getType() == mWiseRGBSensor.getSensorType()) {
                int rawLuxR;
                int rawLuxG;
                int rawLuxB;
                int rawLuxC;
                // The two sensor families use different layouts. The wise sensor has lux at 1 and
                // raw R, G, B, C at 2 to 5, and the under-screen sensor has lux at 0 and raw
                // values at 4 to 7.
                if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    //  RGB:values[2,3,4,5]
                    mCurrentLux = (int) event.values[1];//Lux
                    rawLuxR = (int) event.values[2];//RawLuxR
                    rawLuxG = (int) event.values[3];//RawLuxG
                    rawLuxB = (int) event.values[4];//RawLuxB
                    rawLuxC = (int) event.values[5];//RawLuxC
                    // When colour and brightness come from mLightSensor (isRgbInService or the
                    // main-right run), indices 7 to 10 of this event are skipped, so the two
                    // sources never overwrite each other's values.
                    if (!(mWiseRGBSensor.isRgbInService() || mIsMainWiseRightLeakCali)) {
                        mCurrentBrightness = (int) event.values[7];//Brightness
                        mRedValue = (int) event.values[8];
                        mGreenValue = (int) event.values[9];
                        mBlueValue = (int) event.values[10];
                        mColor = Color.rgb(mRedValue, mGreenValue, mBlueValue);

                        Log.i(TAG, String.format(Locale.US, "color=%x", mColor));
                        Log.i(TAG, String.format(Locale.US, "red is =%x", Color.RED));
                        Log.i(TAG, String.format(Locale.US, "green is =%x", Color.GREEN));
                        Log.i(TAG, String.format(Locale.US, "blue is =%x", Color.BLUE));
                    }
                } else {
                    mCurrentLux = (int) event.values[0];//Lux
                    rawLuxR = (int) event.values[4];//RawLuxR
                    rawLuxG = (int) event.values[5];//RawLuxG
                    rawLuxB = (int) event.values[6];//RawLuxB
                    rawLuxC = (int) event.values[7];//RawLuxC
                }

                // Final copies for the posted Runnable. The text also reads the lux, brightness
                // and colour fields when it runs on the main thread, so those may already show a
                // newer event than the raw values.
                final int rawLuxRData = rawLuxR;
                final int rawLuxGData = rawLuxG;
                final int rawLuxBData = rawLuxB;
                final int rawLuxCData = rawLuxC;

                // The text is set on the main thread because views must be changed there. If no
                // overlay text view exists when the runnable runs, nothing is drawn.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mRawLuxTv) {
                            mRawLuxTv.setText(String.format(Locale.US,
                                    "%d\n%d/%d\n%d,%d,%d\n%d,%d,%d,%d",
                                    mCurrentLux, mCurrentBrightness, mTargetBrightness,
                                    mRedValue, mGreenValue, mBlueValue,
                                    rawLuxRData, rawLuxGData, rawLuxBData, rawLuxCData));
                        }
                    }
                });
                // mCalibrationStage 0: black view check, 1-4: max brightness R/G/B/W views,
                // 5-8: min brightness views, 9-12: mid brightness views, 13: save mid brightness data
                if (Color.BLACK == mColor && 0 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set black
                    //check that the black view gives a low lux
                    if (mCurrentLux < WISE_RGB_RAW_LUX_MAX) {
                        // Needs three qualifying readings in a row. For example, lux 3, 4, 12, 2,
                        // 5, 1 counts 1, 2, reset to 0, 1, 2, 3, and only the sixth reading moves
                        // on to stage 1 and the red view.
                        mSampleCount++;
                        if (mSampleCount == 3) {
                            mSampleCount = 0;
                            mCalibrationStage++;
                            switchColorSet(Color.RED, Color.GREEN);
                        }
                    } else {
                        mSampleCount = 0;
                    }
                } else if (Color.RED == mColor && 1 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set red
                    // The first event counted in this stage is not added to the sums; samples 2 to
                    // 6 are. Events at another colour or brightness are ignored and do not change
                    // the count.
                    mSampleCount++;
                    if (mRCalibrationData != null && mGCalibrationData != null && mBCalibrationData
                            != null && mCCalibrationData != null && mSampleCount > 1) {
                        mRCalibrationData[RED_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                        mGCalibrationData[RED_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                        mBCalibrationData[RED_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                        mCCalibrationData[RED_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData != null) {
                            // Integer division by 5 truncates. Sums of 500 and 504 both give 100,
                            // and 505 gives 101.
                            mRCalibrationData[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        // The stage advances before the colour changes, and the change is only
                        // posted. Red events arriving before the overlay turns green match no
                        // branch and are dropped.
                        mCalibrationStage++;
                        switchColorSet(Color.GREEN, Color.BLUE);
                    }
                } else if (Color.GREEN == mColor && 2 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set green
                    mSampleCount++;
                    if (mRCalibrationData != null && mGCalibrationData != null && mBCalibrationData
                            != null && mCCalibrationData != null && mSampleCount > 1) {
                        mRCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                        mGCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                        mBCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                        mCCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData != null) {
                            mRCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        mCalibrationStage++;
                        switchColorSet(Color.BLUE, Color.RED);
                    }
                } else if (Color.BLUE == mColor && 3 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set blue
                    mSampleCount++;
                    if (mRCalibrationData != null && mGCalibrationData != null && mBCalibrationData
                            != null && mCCalibrationData != null && mSampleCount > 1) {
                        mRCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                        mGCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                        mBCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                        mCCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData != null) {
                            mRCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        mCalibrationStage++;
                        // After the last maximum-brightness view the overlay goes black with white
                        // text. It stays black unless multi-brightness support switches it to red
                        // below.
                        switchColorSet(Color.WHITE, Color.BLACK);
                    }
                } else if (Color.WHITE == mColor && 4 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set white
                    mSampleCount++;
                    if (mRCalibrationData != null && mGCalibrationData != null && mBCalibrationData
                            != null && mCCalibrationData != null && mSampleCount > 1) {
                        mRCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                        mGCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                        mBCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                        mCCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData != null) {
                            mRCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        // From here the flow splits on multi-brightness support: either stage 5
                        // runs the minimum-brightness red view, or it saves the maximum block and
                        // ends the run.
                        mCalibrationStage++;

                        // Without multi-brightness support there is no colour switch here. The
                        // next event of any colour takes stage 5's save-only branch.
                        if ((null != mWiseRGBSensor && mWiseRGBSensor.isSupportMultiBrightness())
                                || (null != mUnderScreenRGBSensor && mUnderScreenRGBSensor.isSupportMultiBrightness())) { //mCalibrationStage = 5
                            switchColorSet(Color.RED, Color.GREEN);
                        }
                    }
                } else if (5 == mCalibrationStage) {
                    // Multi-brightness path. Each stage-5 event first asks the sensor to drive the
                    // panel to mMinBrightness through saveCalibrationData commands 1000 or 1001,
                    // and it samples red only once the reported level matches.
                    if ((null != mWiseRGBSensor && mWiseRGBSensor.isSupportMultiBrightness())
                            || (null != mUnderScreenRGBSensor && mUnderScreenRGBSensor.isSupportMultiBrightness())) {
                        int[] min30NitBri = new int[1];
                        boolean setBrightnessResult;
                        // command 1000/1001 sets the hw brightness level
                        if (!(SensorFeatureOptions.isQCOMSensorSeeArchitecture())) {
                            // Outside SEE the level is written as mMinBrightness + 1 and then as
                            // mMinBrightness, and only the second write's result counts. On SEE,
                            // dual-panel devices use command 1001 and others use 1000.
                            min30NitBri[0] = mMinBrightness + 1;
                            mWiseRGBSensor.saveCalibrationData(min30NitBri, 1000);
                            min30NitBri[0] = mMinBrightness;
                            setBrightnessResult = mWiseRGBSensor.saveCalibrationData(min30NitBri, 1000);
                        } else {
                            min30NitBri[0] = mMinBrightness;
                            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                                setBrightnessResult = mWiseRGBSensor.saveCalibrationData(min30NitBri, 1001);
                            } else {
                                setBrightnessResult = mWiseRGBSensor.saveCalibrationData(min30NitBri, 1000);
                            }
                        }
                        // A failed write or a negative level, such as the -1 left when no level
                        // was found at leak start, returns without sampling. The stage stays 5, so
                        // the next event tries the write again.
                        if (!setBrightnessResult || min30NitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to 30 nit,min30NitBri[0] is: "
                                    + min30NitBri[0]);
                            return;
                        }
                        // The target is set before the match check, so the overlay shows the level
                        // being waited for even while the reported brightness still differs.
                        mTargetBrightness = mMinBrightness;
                        // Returns until the reported backlight equals the level just written, so
                        // no red sample is taken during the brightness change.
                        if (min30NitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "min30NitBri[0] is: " + min30NitBri[0] + " ,report brightness level is: " + mCurrentBrightness);
                            return;
                        }
                        // The colour is checked inside the branch, so stage 5 still writes the
                        // brightness on events of any colour, including black ones that arrive
                        // before the red switch lands.
                        if (Color.RED == mColor) {
                            mSampleCount++;
                            if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null && mBCalibrationData30Nit
                                    != null && mCCalibrationData30Nit != null && mSampleCount > 1) {
                                mRCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                                mGCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                                mBCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                                mCCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                            }
                            if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                                mSampleCount = 0;
                                // Calculate the average to remove noise
                                if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null
                                        && mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                    mRCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                                    mGCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                                    mBCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                                    mCCalibrationData30Nit[RED_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                                }

                                // Packs the maximum-brightness averages view by view. For example,
                                // the green view (i = 1) fills indices 4 to 7 with its R, G, B, C
                                // values, and the same numbers go to mParameter[4..7] for the
                                // result command.
                                for (int i = 0; i < WISE_RGB_CALI_VIEW_NUM; i++) {
                                    mCalibrationData[i * 4] = mRCalibrationData[i];
                                    mCalibrationData[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationData[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationData[i * 4 + 3] = mCCalibrationData[i];

                                    mWiseRGBSensorResult.mParameter[i * 4] = mRCalibrationData[i];
                                    mWiseRGBSensorResult.mParameter[i * 4 + 1] = mGCalibrationData[i];
                                    mWiseRGBSensorResult.mParameter[i * 4 + 2] = mBCalibrationData[i];
                                    mWiseRGBSensorResult.mParameter[i * 4 + 3] = mCCalibrationData[i];
                                }
                                // Type 0 saves the maximum block. On failure the method returns
                                // with the stage still 5, so red sampling and the brightness write
                                // keep running and the save is retried after another six events.
                                boolean res = mWiseRGBSensor.saveCalibrationData(mCalibrationData, 0);
                                if (!res) {
                                    Log.i(TAG, String.format(Locale.US, "save calibrationData fail,data is : %s", Arrays.toString(mCalibrationData)));
                                    return;
                                }
                                mCalibrationStage++; //6
                                switchColorSet(Color.GREEN, Color.BLUE);//min brightness green view
                            }
                        }
                    } else {
                        // Single-brightness path: saves only the maximum block (type 0), and its
                        // success alone decides mWiseRGBSensorResult.mResult, which the leak
                        // result commands test.
                        if (mRCalibrationData != null && mGCalibrationData != null && mBCalibrationData != null &&
                                mCCalibrationData != null && mWiseRGBSensorResult != null) {
                            for (int i = 0; i < WISE_RGB_CALI_VIEW_NUM; i++) {
                                mCalibrationData[i * 4] = mRCalibrationData[i];
                                mCalibrationData[i * 4 + 1] = mGCalibrationData[i];
                                mCalibrationData[i * 4 + 2] = mBCalibrationData[i];
                                mCalibrationData[i * 4 + 3] = mCCalibrationData[i];

                                mWiseRGBSensorResult.mParameter[i * 4] = mRCalibrationData[i];
                                mWiseRGBSensorResult.mParameter[i * 4 + 1] = mGCalibrationData[i];
                                mWiseRGBSensorResult.mParameter[i * 4 + 2] = mBCalibrationData[i];
                                mWiseRGBSensorResult.mParameter[i * 4 + 3] = mCCalibrationData[i];
                            }
                            boolean res = mWiseRGBSensor.saveCalibrationData(mCalibrationData, 0);
                            if (res) {
                                mWiseRGBSensorResult.mResult = true;
                            } else {
                                mWiseRGBSensorResult.mResult = false;
                            }
                            Log.i(TAG, String.format(Locale.US, "mWiseRGBSensorResult = %s", Boolean.toString(mWiseRGBSensorResult.mResult)));
                        }

                        // The stage is not advanced, so every later event repeats the save and the
                        // switch to black until an exit or a new start command changes the state.
                        switchColorSet(Color.BLACK, Color.WHITE);
                    }
                } else if (Color.GREEN == mColor && 6 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set green
                    mSampleCount++;
                    if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null && mBCalibrationData30Nit
                            != null && mCCalibrationData30Nit != null && mSampleCount > 1) {
                        mRCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                        mGCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                        mBCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                        mCCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null
                                && mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                            mRCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData30Nit[GREEN_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        // Middle stages repeat the maximum-stage pattern at the minimum level,
                        // adding into the 30Nit arrays. Each matched colour advances one stage and
                        // posts the next view.
                        mCalibrationStage++; //7
                        switchColorSet(Color.BLUE, Color.RED);//min brightness blue view
                    }
                } else if (Color.BLUE == mColor && 7 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set blue
                    mSampleCount++;
                    if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null && mBCalibrationData30Nit
                            != null && mCCalibrationData30Nit != null && mSampleCount > 1) {
                        mRCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                        mGCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                        mBCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                        mCCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null
                                && mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                            mRCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData30Nit[BLUE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        mCalibrationStage++; //8
                        switchColorSet(Color.WHITE, Color.BLACK);//min brightness white view
                    }
                } else if (Color.WHITE == mColor && 8 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set white
                    mSampleCount++;
                    if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null && mBCalibrationData30Nit
                            != null && mCCalibrationData30Nit != null && mSampleCount > 1) {
                        mRCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxRData;
                        mGCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxG;
                        mBCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxB;
                        mCCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null
                                && mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                            mRCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData30Nit[WHITE_VIEW_CALI_INDEX_30NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        // Packs the minimum-brightness averages as 4 * view + channel and mirrors
                        // them into mParameter from offset 16. For example, the white view's C
                        // value lands at 16 + 4 * 3 + 3 = mParameter[31].
                        for (int i = 0; i < WISE_RGB_CALI_VIEW_NUM; i++) {
                            mCalibrationData30Nit[4 * i + 0] = mRCalibrationData30Nit[i];
                            mCalibrationData30Nit[4 * i + 1] = mGCalibrationData30Nit[i];
                            mCalibrationData30Nit[4 * i + 2] = mBCalibrationData30Nit[i];
                            mCalibrationData30Nit[4 * i + 3] = mCCalibrationData30Nit[i];

                            mWiseRGBSensorResult.mParameter[16 + 4 * i + 0] = mRCalibrationData30Nit[i];
                            mWiseRGBSensorResult.mParameter[16 + 4 * i + 1] = mGCalibrationData30Nit[i];
                            mWiseRGBSensorResult.mParameter[16 + 4 * i + 2] = mBCalibrationData30Nit[i];
                            mWiseRGBSensorResult.mParameter[16 + 4 * i + 3] = mCCalibrationData30Nit[i];
                        }
                        // Type 1 saves the minimum block. On failure the stage stays 8, so white
                        // events keep being sampled and the save is retried after another six.
                        boolean res = mWiseRGBSensor.saveCalibrationData(mCalibrationData30Nit, 1);
                        if (!res) {
                            Log.i(TAG, String.format(Locale.US, "save calibrationData30Nit fail,data is : %s", Arrays.toString(mCalibrationData30Nit)));
                            return;
                        }

                        mCalibrationStage++; //9
                        switchColorSet(Color.RED, Color.GREEN);//mid brightness red view
                    }
                } else if (9 == mCalibrationStage) {//mid brightness red view
                    // Stage 9 drives the panel to mMidBrightness with a single write on every
                    // architecture, then samples red into the 50Nit arrays once the reported level
                    // matches.
                    int[] mid30NitBri = new int[1];
                    boolean setBrightnessResult;
                    // command 1000/1001 sets the hw brightness level
                    if (!(SensorFeatureOptions.isQCOMSensorSeeArchitecture())) {
                        // Outside SEE the write uses command 1000 with no preceding +1 write. On
                        // SEE, dual-panel devices use 1001.
                        mid30NitBri[0] = mMidBrightness;
                        setBrightnessResult = mWiseRGBSensor.saveCalibrationData(mid30NitBri, 1000);
                    } else {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            mid30NitBri[0] = mMidBrightness;
                            setBrightnessResult = mWiseRGBSensor.saveCalibrationData(mid30NitBri, 1001);
                        } else {
                            mid30NitBri[0] = mMidBrightness;
                            setBrightnessResult = mWiseRGBSensor.saveCalibrationData(mid30NitBri, 1000);
                        }
                    }
                    // As in stage 5, a failed write or a negative level, such as a -1 left by the
                    // start command, returns and is retried on the next event.
                    if (!setBrightnessResult || mid30NitBri[0] < 0) {
                        Log.d("WiseRGBSensorTestManager", "fail to set hw brightness level to 50 nit,min50NitBri[0] is: "
                                + mid30NitBri[0]);
                        return;
                    }
                    // The target becomes the middle level, so stages 10 to 12 sample only while
                    // the panel reports it.
                    mTargetBrightness = mMidBrightness;
                    if (mid30NitBri[0] != mCurrentBrightness) {
                        Log.d(TAG, "min50NitBri[0] is: " + mid30NitBri[0] + " ,report brightness level is: "
                                        + mCurrentBrightness);
                        return;
                    }
                    // Only red events are sampled here. Other colours still pass through the
                    // brightness write above on each event.
                    if (Color.RED == mColor) {
                        mSampleCount++;
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null && mBCalibrationData50Nit
                                != null && mCCalibrationData50Nit != null && mSampleCount > 1) {
                            mRCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] += rawLuxRData;
                            mGCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] += rawLuxG;
                            mBCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] += rawLuxB;
                            mCCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] += rawLuxC;
                        }
                        if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                            mSampleCount = 0;
                            // Calculate the average to remove noise
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null
                                    && mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                mRCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                                mGCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                                mBCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                                mCCalibrationData50Nit[RED_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            }
                            mCalibrationStage++; //10
                            switchColorSet(Color.GREEN, Color.BLUE);//mid brightness green view
                        }
                    }
                } else if (Color.GREEN == mColor && 10 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set green
                    mSampleCount++;
                    if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null && mBCalibrationData50Nit
                            != null && mCCalibrationData50Nit != null && mSampleCount > 1) {
                        mRCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] += rawLuxRData;
                        mGCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] += rawLuxG;
                        mBCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] += rawLuxB;
                        mCCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null
                                && mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                            mRCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData50Nit[GREEN_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        mCalibrationStage++; //11
                        switchColorSet(Color.BLUE, Color.RED);//mid brightness blue view
                    }
                } else if (Color.BLUE == mColor && 11 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set blue
                    mSampleCount++;
                    if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null && mBCalibrationData50Nit
                            != null && mCCalibrationData50Nit != null && mSampleCount > 1) {
                        mRCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] += rawLuxRData;
                        mGCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] += rawLuxG;
                        mBCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] += rawLuxB;
                        mCCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null
                                && mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                            mRCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData50Nit[BLUE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        mCalibrationStage++; //12
                        switchColorSet(Color.WHITE, Color.BLACK);//mid brightness white view
                    }
                } else if (Color.WHITE == mColor && 12 == mCalibrationStage
                        && mCurrentBrightness == mTargetBrightness) {//wiseRGBSensor set white
                    mSampleCount++;
                    if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null && mBCalibrationData50Nit
                            != null && mCCalibrationData50Nit != null && mSampleCount > 1) {
                        mRCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] += rawLuxRData;
                        mGCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] += rawLuxG;
                        mBCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] += rawLuxB;
                        mCCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] += rawLuxC;
                    }
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        // Calculate the average to remove noise
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null
                                && mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                            mRCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mGCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mBCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                            mCCalibrationData50Nit[WHITE_VIEW_CALI_INDEX_50NIT] /= (CALIBRATION_DATA_SAMPLE_AMOUNT - 1);
                        }
                        // The middle white view ends with no colour switch. The save runs on the
                        // next event in stage 13, whatever colour that event reports.
                        mCalibrationStage++; //13
                    }
                }else if (13 == mCalibrationStage) {//save mid brightness data
                    if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null && mBCalibrationData50Nit
                            != null && mCCalibrationData50Nit != null && mWiseRGBSensorResult != null) {
                        // Packs the middle-brightness averages from offset 32. For example, the
                        // red view's R value goes to mParameter[32], and the white view's C value
                        // goes to mParameter[47].
                        for (int i = 0; i < WISE_RGB_CALI_VIEW_NUM; i++) {
                            mCalibrationData50Nit[4 * i + 0] = mRCalibrationData50Nit[i];
                            mCalibrationData50Nit[4 * i + 1] = mGCalibrationData50Nit[i];
                            mCalibrationData50Nit[4 * i + 2] = mBCalibrationData50Nit[i];
                            mCalibrationData50Nit[4 * i + 3] = mCCalibrationData50Nit[i];

                            mWiseRGBSensorResult.mParameter[32 + 4 * i + 0] = mRCalibrationData50Nit[i];
                            mWiseRGBSensorResult.mParameter[32 + 4 * i + 1] = mGCalibrationData50Nit[i];
                            mWiseRGBSensorResult.mParameter[32 + 4 * i + 2] = mBCalibrationData50Nit[i];
                            mWiseRGBSensorResult.mParameter[32 + 4 * i + 3] = mCCalibrationData50Nit[i];
                        }
                        // Type 2 saves the middle block. On multi-brightness devices this result
                        // alone sets mWiseRGBSensorResult.mResult, because the type 0 and type 1
                        // saves only return early on failure.
                        boolean res = mWiseRGBSensor.saveCalibrationData(mCalibrationData50Nit, 2);
                        if (res) {
                            mWiseRGBSensorResult.mResult = true;
                        } else {
                            mWiseRGBSensorResult.mResult = false;
                        }
                        Log.i(TAG, String.format(Locale.US, "mWiseRGBSensorResult = %s", Boolean.toString(mWiseRGBSensorResult.mResult)));
                    }

                    // The stage stays at 13, so each later event repeats the save and the switch
                    // to black until an exit or a new start command.
                    switchColorSet(Color.BLACK, Color.WHITE);
                }
            }
        }

        // Accuracy changes are ignored; every decision is based on the values in each event.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Dispatches on the MMI command code. Most branches fill mMMiResponse and break to the shared
     * sendResponse at the end, while branches that fail early send it themselves and return, so
     * each command gets exactly one response.
     */
    @Override
    public void handleCommand(MMIRequest request) {
        // A new response is built from each request, so values set by a previous command never
        // carry over.
        mMMiResponse = MMIResponse.fromMMIRequest(request);
        final int cmd = request.getMMICmd();
        switch (cmd) {
            case 0x1621: { // 3000K cali start, main right
                final String cmdTag = TAG_SUB1;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "MainWiseRGBSensorRight 3000K Cali Start");
                // Type 0 selects the 3000K run in SensorCalibrateAsyncTask. Result command 0x1622
                // reads the outcome later.
                mCaliType = 0;
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                // On the SEE architecture no listener is registered. Elsewhere it is registered
                // here and unregistered in onPostExecute when the task ends.
                if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                    registerWiseRGBSensor(cmd);
                }

                // The task runs in the background. onPreExecute clears mResult, so a result
                // command that arrives before the task finishes reports failure, and onPostExecute
                // sets mResult from the return code, where 0 means pass.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mResult = false;
                    }

                    @Override
                    protected void onPostExecute(Integer ret) {
                        super.onPostExecute(ret);
                        if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                            unregisterWiseRGBSensor(cmd);
                        }
                        Log.i(cmdTag,"calResut = "+ret);
                        String resultMessage;
                        if(ret == 0){
                            resultMessage = "Cali is Pass";
                            mResult = true;
                        }else{
                            resultMessage = "Cali is Fail";
                            mResult = false;
                        }
                        Log.i(cmdTag, resultMessage);
                    }
                }.execute(mWiseRGBSensor, mCaliType);

                // PASS here only means the run was started. The calibration outcome is reported by
                // the matching result command.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            }
            case 0x1625: { // 6000K cali start, main right
                final String cmdTag = TAG_SUB2;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "MainWiseRGBSensorRight 6000K Cali Start");
                // Type 1 selects the 6000K run, and result command 0x1626 reads its outcome.
                mCaliType = 1;
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                    registerWiseRGBSensor(cmd);
                }

                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mResult = false;
                    }

                    @Override
                    protected void onPostExecute(Integer ret) {
                        super.onPostExecute(ret);
                        String resultMessage;
                        if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                            unregisterWiseRGBSensor(cmd);
                        }
                        Log.i(cmdTag,"calResut = "+ret);
                        if(ret == 0){
                            resultMessage = "Cali is Pass";
                            mResult = true;
                        }else{
                            resultMessage = "Cali is Fail";
                            mResult = false;
                        }
                        Log.i(cmdTag, resultMessage);
                    }
                }.execute(mWiseRGBSensor, mCaliType);

                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            }
            case 0x1619: { // 3000K cali start, main left
                final String cmdTag = TAG_SUB3;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "MainWiseRGBSensorLeft 3000K Cali Start");
                // Left-side 3000K start. Apart from the sensor type and log tag it matches 0x1621,
                // and 0x1620 reads its outcome.
                mCaliType = 0;
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
                if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                    registerWiseRGBSensor(cmd);
                }

                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mResult = false;
                    }

                    @Override
                    protected void onPostExecute(Integer ret) {
                        super.onPostExecute(ret);
                        if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                            unregisterWiseRGBSensor(cmd);
                        }
                        Log.i(cmdTag,"calResut = "+ret);
                        String resultMessage;
                        if(ret == 0){
                            resultMessage = "Cali is Pass";
                            mResult = true;
                        }else{
                            resultMessage = "Cali is Fail";
                            mResult = false;
                        }
                        Log.i(cmdTag, resultMessage);
                    }
                }.execute(mWiseRGBSensor, mCaliType);
                // Start acknowledged before the calibration finishes. The outcome waits in mResult
                // for 0x1620.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            }
            case 0x1623: { // 6000K cali start, main left
                final String cmdTag = TAG_SUB4;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "MainWiseRGBSensorLeft 6000K Cali Start");
                // Left-side 6000K start, read back by 0x1624.
                mCaliType = 1;
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
                if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                    registerWiseRGBSensor(cmd);
                }

                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mResult = false;
                    }

                    @Override
                    protected void onPostExecute(Integer ret) {
                        super.onPostExecute(ret);
                        String resultMessage;
                        if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()){
                            unregisterWiseRGBSensor(cmd);
                        }
                        Log.i(cmdTag,"calResut = "+ret);
                        if(ret == 0){
                            resultMessage = "Cali is Pass";
                            mResult = true;
                        }else{
                            resultMessage = "Cali is Fail";
                            mResult = false;
                        }
                        Log.i(cmdTag, resultMessage);
                    }
                }.execute(mWiseRGBSensor, mCaliType);
                // Start acknowledged before the calibration finishes. The outcome waits in mResult
                // for 0x1624.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            }
            case 0x1620: // 3000K cali result, main left
            case 0x1622: // 3000K cali result, main right
            case 0x1624: // 6000K cali result, main left
            case 0x1626: { // 6000K cali result, main right
                String cmdTag;
                String resultTitle;
                // Picks the log tag and title by command. 0x1626 falls to the default branch.
                switch (cmd) {
                    case 0x1620:
                        cmdTag = TAG_SUB3;
                        resultTitle = "MainWiseRGBSensorLeft 3000k Cali Result";
                        break;
                    case 0x1622:
                        cmdTag = TAG_SUB1;
                        resultTitle = "MainWiseRGBSensorRight 3000k Cali Result";
                        break;
                    case 0x1624:
                        cmdTag = TAG_SUB4;
                        resultTitle = "MainWiseRGBSensorLeft 6000k Cali Result";
                        break;
                    default:
                        cmdTag = TAG_SUB2;
                        resultTitle = "MainWiseRGBSensorRight 6000k Cali Result";
                        break;
                }
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, resultTitle);
                // Six slots in key order R, G, B, C, W, F. A missing key throws at that key and
                // leaves it and every later slot 0; for example, without B_cali the data is [R, G,
                // 0, 0, 0, 0].
                int[] resultData = new int[6];
                String resultMessage;
                // Needs both a selected sensor and a passed task. Calibration data from the sensor
                // is read only in that case.
                if (mWiseRGBSensor != null && mResult) {
                    JSONObject sensorCalibrationData = mWiseRGBSensor.getSensorCalibrationData();
                    if (sensorCalibrationData != null) {
                        try {
                            resultData[0] = sensorCalibrationData.getInt("R_cali");
                            resultData[1] = sensorCalibrationData.getInt("G_cali");
                            resultData[2] = sensorCalibrationData.getInt("B_cali");
                            resultData[3] = sensorCalibrationData.getInt("C_cali");
                            resultData[4] = sensorCalibrationData.getInt("W_cali");
                            resultData[5] = sensorCalibrationData.getInt("F_cali");
                        } catch (JSONException e) {
                            Log.i(TAG, e.getMessage());
                        }
                        resultMessage = "resultData = " + Arrays.toString(resultData);
                        // The data goes out twice: as bytes for the compatible response and as
                        // text under cali_data.
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(resultData));
                        mMMiResponse.appendParameter("cali_data", Arrays.toString(resultData));
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.setCompatibleResponseResult(true);
                    } else {
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG, "cali Date is null");
                        resultMessage = "cali Date is null";
                    }
                } else {
                    Log.i(TAG, "mResult is false or mWiseRGBSensor is null");
                    resultMessage = "Cali Result is Fail";
                }
                Log.i(cmdTag, resultMessage);
                break;
            }
            case 0x1600: { // clock cali start, wise rgb
                final String cmdTag = TAG_SUB7;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                // Wise RGB devices calibrate the wise sensor itself, and other devices fall back
                // to the plain RGB sensor.
                if(SensorFeatureOptions.isWiseRGBSensorSupport()){
                    Log.i(cmdTag, "Wise RGB Clock Cali Start");
                    mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.WiseRGBSensor, true);
                    // For sensors needing 60 Hz clock calibration, the current ADFR factory mode
                    // is saved, factory mode is turned on and the LCM frequency set, and a 100 ms
                    // pause follows. Result command 0x1601 restores the saved mode.
                    if(mWiseRGBSensor.isNeedClockCali60HZ()){
                        mLastADFRFactoryMode = LcdRefreshRateManager.isInADFRFactoryMode(mContext);
                        LcdRefreshRateManager.switchADFRFactoryMode(mContext, true);
                        LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
                        SystemClock.sleep(100);
                    }
                    // mRGBClockCaliSensor is what the clock result commands read from and
                    // unregister.
                    mRGBClockCaliSensor = mWiseRGBSensor;
                    // A sensor without clock calibration fails at once. The response is sent here
                    // because return skips the shared send at the end.
                    if(mWiseRGBSensor.isNoClockCali()){
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        sendResponse(mMMiResponse);
                        Log.i(cmdTag, "Wise RGB Clock Cali isNoClockCali");
                        return;
                    }
                }else{
                    // Without wise sensor support the plain RGB sensor is used, and only if it
                    // reports that it needs clock calibration; otherwise mRGBClockCaliSensor is
                    // cleared.
                    Log.i(cmdTag, "RGB Clock Cali Start");
                    RGBSensor rgbSensor = (RGBSensor) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.RGBSensor, true);
                        if (null != rgbSensor) {
                            if (rgbSensor.isNeedClockCaliRGBSensor()) {
                                mRGBClockCaliSensor = rgbSensor;
                            }else{
                                mRGBClockCaliSensor = null;
                            }
                        }
                }
                // With no clock sensor the command answers FAIL, and break still reaches the
                // shared send.
                if(mRGBClockCaliSensor == null){
                    Log.i(TAG_SUB7,"RGB Clock Cali Sensor is null");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    break;
                }else{
                    // Outside SEE the listener is registered at the fastest rate and without
                    // mSubHandler. The clock result commands unregister it.
                    if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                       if(null != mRGBClockCaliSensor){
                            // Picks the log tag by command. The same block appears in all three
                            // clock start branches.
                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, "registerListener");
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, "registerListener");
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, "registerListener");
                                    break;
                                default:
                                    break;
                            }
                            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                                    mRGBClockCaliSensor, SensorManager.SENSOR_DELAY_FASTEST);
                        }
                    }

                    // Type 2 is the clock calibration. The task's return code sets mResult for
                    // 0x1601, 0x1612 or 0x1614.
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mResult = false;
                        }

                        @Override
                        protected void onPostExecute(Integer ret) {
                            super.onPostExecute(ret);

                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, "calResut = "+ret);
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, "calResut = "+ret);
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, "calResut = "+ret);
                                    break;
                                default:
                                    Log.i(TAG, "calResut = "+ret);
                                    break;
                            }
                            String resultMessage;
                            if(ret == 0){
                                resultMessage = "Cali is Pass";
                                mResult = true;
                            }else{
                                resultMessage = "Cali is Fail";
                                mResult = false;
                            }
                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, resultMessage);
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, resultMessage);
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, resultMessage);
                                    break;
                                default:
                                    Log.i(TAG, resultMessage);
                                    break;
                            }
                        }
                    }.execute(mRGBClockCaliSensor, 2);
                    // PASS only acknowledges the start. The clock result command reports the
                    // outcome.
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseResult(true);
                }
                break;
            }
            case 0x1611: { // clock cali start, main left
                final String cmdTag = TAG_SUB9;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "Main Wise RGB Clock Cali Left Start");
                // Main-left clock start. It has no 60 Hz ADFR step but otherwise follows 0x1600.
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
                mRGBClockCaliSensor = mWiseRGBSensor;
                // A null sensor passes this check and fails at the null check below instead.
                if(mWiseRGBSensor != null && mWiseRGBSensor.isNoClockCali()){
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    sendResponse(mMMiResponse);
                    Log.i(cmdTag, "Main Wise RGB Clock Cali Left isNoClockCali");
                    return;
                }
                // mRGBClockCaliSensor was just copied from mWiseRGBSensor, so this catches a
                // missing left sensor.
                if(null == mRGBClockCaliSensor){
                    Log.i(TAG_SUB7,"RGB Clock Cali Sensor is null");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    break;
                }else{
                    if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        if(null != mRGBClockCaliSensor){
                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, "registerListener");
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, "registerListener");
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, "registerListener");
                                    break;
                                default:
                                    break;
                            }
                            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                                    mRGBClockCaliSensor, SensorManager.SENSOR_DELAY_FASTEST);
                        }
                    }

                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mResult = false;
                        }

                        @Override
                        protected void onPostExecute(Integer ret) {
                            super.onPostExecute(ret);

                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, "calResut = "+ret);
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, "calResut = "+ret);
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, "calResut = "+ret);
                                    break;
                                default:
                                    Log.i(TAG, "calResut = "+ret);
                                    break;
                            }
                            String resultMessage;
                            if(ret == 0){
                                resultMessage = "Cali is Pass";
                                mResult = true;
                            }else{
                                resultMessage = "Cali is Fail";
                                mResult = false;
                            }
                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, resultMessage);
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, resultMessage);
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, resultMessage);
                                    break;
                                default:
                                    Log.i(TAG, resultMessage);
                                    break;
                            }
                        }
                    }.execute(mRGBClockCaliSensor, 2);
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseResult(true);
                }
                break;
            }
            case 0x1613: { // clock cali start, main right
                final String cmdTag = TAG_SUB8;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "Main Wise RGB Clock Cali Right Start");
                // Main-right clock start. It adds the 60 Hz ADFR step, decided on a separately
                // fetched MainWiseRGBSensorRight.
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                mRGBClockCaliSensor = mWiseRGBSensor;
                MainWiseRGBSensorRight mainWiseRGBSensorRight = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                // Saves the current ADFR factory mode before turning it on; 0x1614 puts it back
                // afterwards.
                if(mainWiseRGBSensorRight != null && mainWiseRGBSensorRight.isNeedClockCali60HZ()){
                    mLastADFRFactoryMode = LcdRefreshRateManager.isInADFRFactoryMode(mContext);
                    LcdRefreshRateManager.switchADFRFactoryMode(mContext, true);
                    LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
                    SystemClock.sleep(100);
                    Log.d(TAG, "MainWiseLightSensorRight loadDisplaySetting adfr factory mode = " + mLastADFRFactoryMode);
                }
                // As in the other clock starts, the early failure sends its own response because
                // return skips the shared send.
                if(mWiseRGBSensor != null && mWiseRGBSensor.isNoClockCali()){
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    sendResponse(mMMiResponse);
                    Log.i(cmdTag, "Main Wise RGB Clock Cali Right isNoClockCali");
                    return;
                }
                if(null == mRGBClockCaliSensor){
                    Log.i(TAG_SUB7,"RGB Clock Cali Sensor is null");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    break;
                }else{
                    if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        if(null != mRGBClockCaliSensor){
                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, "registerListener");
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, "registerListener");
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, "registerListener");
                                    break;
                                default:
                                    break;
                            }
                            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                                    mRGBClockCaliSensor, SensorManager.SENSOR_DELAY_FASTEST);
                        }
                    }

                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mResult = false;
                        }

                        @Override
                        protected void onPostExecute(Integer ret) {
                            super.onPostExecute(ret);

                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, "calResut = "+ret);
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, "calResut = "+ret);
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, "calResut = "+ret);
                                    break;
                                default:
                                    Log.i(TAG, "calResut = "+ret);
                                    break;
                            }
                            String resultMessage;
                            if(ret == 0){
                                resultMessage = "Cali is Pass";
                                mResult = true;
                            }else{
                                resultMessage = "Cali is Fail";
                                mResult = false;
                            }
                            switch (cmd) {
                                case 0x1600:
                                    Log.i(TAG_SUB7, resultMessage);
                                    break;
                                case 0x1611:
                                    Log.i(TAG_SUB9, resultMessage);
                                    break;
                                case 0x1613:
                                    Log.i(TAG_SUB8, resultMessage);
                                    break;
                                default:
                                    Log.i(TAG, resultMessage);
                                    break;
                            }
                        }
                    }.execute(mRGBClockCaliSensor, 2);
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseResult(true);
                }
                break;
            }
            case 0x1601: // clock cali result, wise rgb
            case 0x1612: // clock cali result, main left
            case 0x1614: { // clock cali result, main right
                // Clock value from the "clock" key. It stays 0 if the key is missing or no clock
                // sensor was started.
                int[] clockCaliData = new int[1];
                if (mRGBClockCaliSensor != null) {
                    JSONObject sensorCalibrationData = mRGBClockCaliSensor.getSensorCalibrationData();
                    try {
                        clockCaliData[0] = sensorCalibrationData.getInt("clock");
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
                // Unregisters before the per-command checks, so the listener is removed even when
                // a check below fails and returns.
                if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mRGBClockCaliSensor != null) {
                    EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
                }
                switch (cmd) {
                    case 0x1601: {
                        Log.i(TAG_SUB7, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                        Log.i(TAG_SUB7, "Wise RGB Clock Cali Result");
                        Log.i(TAG_SUB7, "Result Data = " + Arrays.toString(clockCaliData));
                        if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                            if (mWiseRGBSensor != null) {
                                // Restores the ADFR mode saved by 0x1600 for sensors that needed
                                // 60 Hz.
                                if (mWiseRGBSensor.isNeedClockCali60HZ()) {
                                    LcdRefreshRateManager.switchADFRFactoryMode(mContext, mLastADFRFactoryMode);
                                }
                                if (mWiseRGBSensor.isNoClockCali()) {
                                    mMMiResponse.setResult(MMICommandResult.FAIL);
                                    mMMiResponse.setCompatibleResponseResult(false);
                                    sendResponse(mMMiResponse);
                                    return;
                                }
                            }
                        } else {
                            // Plain RGB sensors that do not need clock calibration answer FAIL and
                            // send their response here.
                            RGBSensor rgbSensor = (RGBSensor) mRGBClockCaliSensor;
                            if (rgbSensor != null && !rgbSensor.isNeedClockCaliRGBSensor()) {
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                                sendResponse(mMMiResponse);
                                return;
                            }
                        }
                        break;
                    }
                    case 0x1612: {
                        Log.i(TAG_SUB9, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                        Log.i(TAG_SUB9, "Main Wise RGB Clock Cali Left Result");
                        Log.i(TAG_SUB9, "Result Data = " + Arrays.toString(clockCaliData));
                        if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                            // Left result: only the no-clock-calibration check applies, because
                            // 0x1611 changes no refresh-rate state.
                            if (mWiseRGBSensor != null && mWiseRGBSensor.isNoClockCali()) {
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                                sendResponse(mMMiResponse);
                                return;
                            }
                        } else {
                            RGBSensor rgbSensor = (RGBSensor) mRGBClockCaliSensor;
                            if (rgbSensor != null && !rgbSensor.isNeedClockCaliRGBSensor()) {
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                                sendResponse(mMMiResponse);
                                return;
                            }
                        }
                        break;
                    }
                    case 0x1614: {
                        Log.i(TAG_SUB8, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                        Log.i(TAG_SUB8, "Main Wise RGB Clock Cali Right Result");
                        Log.i(TAG_SUB8, "Result Data = " + Arrays.toString(clockCaliData));
                        if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                            if (mWiseRGBSensor != null && mWiseRGBSensor.isNoClockCali()) {
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                                sendResponse(mMMiResponse);
                                return;
                            }
                        } else {
                            RGBSensor rgbSensor = (RGBSensor) mRGBClockCaliSensor;
                            if (rgbSensor != null && !rgbSensor.isNeedClockCaliRGBSensor()) {
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                                sendResponse(mMMiResponse);
                                return;
                            }
                        }
                        // Restores the ADFR mode saved by 0x1613 when the right sensor needed 60
                        // Hz.
                        MainWiseRGBSensorRight mainWiseRGBSensorRight = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                                .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                        if (mainWiseRGBSensorRight != null && mainWiseRGBSensorRight.isNeedClockCali60HZ()) {
                            LcdRefreshRateManager.switchADFRFactoryMode(mContext, mLastADFRFactoryMode);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The final result is whatever the calibration task left in mResult. For example,
                // a result command sent while the task is still running reports FAIL with clock
                // value 0 or the sensor's current value.
                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(clockCaliData));
                mMMiResponse.appendParameter("cali_data", Arrays.toString(clockCaliData));
                mMMiResponse.setResult(mResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                mMMiResponse.setCompatibleResponseResult(mResult);
                break;
            }
            case 0x1602: { // leak cali start, wise rgb
                final String cmdTag = TAG_SUB10;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "WiseRGBSensor Leak Cali Start");
                // Leak start for the wise RGB or under-screen sensor. It shows the overlay,
                // registers sensors, prepares the display and serial binding, reads the brightness
                // levels, then opens stage 0.
                SystemClock.sleep(SLEEP_200_MS);
                // Stage -1 stops the listener from sampling while the setup below runs, since
                // events can arrive as soon as registration happens.
                mCalibrationStage = -1;
                // The maximum level is the target for stages 0 to 4.
                mTargetBrightness = mMaxBrightness;
                //Set UI to black
                Log.i(cmdTag, "addView");
                // The overlay goes up black with white text for the stage-0 dark check. If one is
                // already shown it is kept as it is.
                addView(Color.BLACK, Color.WHITE);
                // Repeats the constructor's sensor lookup so that a sensor replaced by an earlier
                // left, right or clock command is selected again.
                if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                    mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.WiseRGBSensor, true);
                    Log.d(TAG, "sensorType=WiseRGBSensor");
                    if (mWiseRGBSensor != null && mWiseRGBSensor.isRgbInService()) {
                        mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                                .getEngineerSensor(EngineerSensorType.LightSensor, true);
                        Log.d(TAG, "sensorType=LightSensor");
                    }
                } else if (SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.UnderScreenRGBSensor, true);
                    mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.LightSensor, true);
                    Log.d(TAG, "sensorType=UnderScreenRGBSensor");
                } else {
                    Log.d(TAG, "not support WiseRGBSensor");
                }
                // Registration comes after the sensor lookup because registerWiseRGBSensor
                // registers whatever mWiseRGBSensor and mLightSensor hold at that moment.
                registerWiseRGBSensor(cmd);
                mScreenSn = new ScreenSn(null);
                if (mWiseRGBSensor != null) {
                    if (SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                        // open long integration
                        boolean ifOpenResult = OplusSensorFeatureHelper.doSensorCalibrate(
                                mWiseRGBSensor.getSensorType(), 0);
                        Log.i(TAG, "open long integration results = " + ifOpenResult);
                    }

                    // High-speed PWM sensors get calibration display mode on the sub display for
                    // dual-panel devices and on the main display otherwise. Other sensors get the
                    // main display settings reset instead.
                    if (mWiseRGBSensor.isHightSpeedPwmRGBSensor()) {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            setDisplyWiseRGBCaliMode(true, DisplayID.SUB_DISPLAY_ID);
                            Log.i(TAG, "setDisplyWiseRGBCaliMode SUB_DISPLAY_ID");
                        } else {
                            setDisplyWiseRGBCaliMode(true, DisplayID.MAIN_DISPLAY_ID);
                            Log.i(TAG, "setDisplyWiseRGBCaliMode MAIN_DISPLAY_ID");
                        }
                    } else {
                        mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
                        Log.i(TAG, "resetDisplaySetting run!");
                    }
                } else {
                    Log.i(TAG, "mWiseRGBSensor is null!");
                }
                // Serial binding runs only with screen SN support. On dual-panel devices it binds
                // whichever display is on, checking the main display first, and skips binding if
                // neither is on.
                if (null != mScreenSn && SensorFeatureOptions.isScreenSnSupport()) {
                    if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                        DisplayState displayState = null;
                        if (EngineerDisplayManager.isDefaultDisplayOn(mContext)) {
                            displayState = DisplayState.MAIN_DISPLAY_ON;
                        } else if (EngineerDisplayManager.isSubDisplayOn(mContext)) {
                            displayState = DisplayState.SUB_DISPLAY_ON;
                        }
                        if (displayState != null) {
                            bindSn(displayState);
                        }
                        Log.d(TAG, "displayState = " + displayState);
                    } else {
                        bindSn(DisplayState.MAIN_DISPLAY_ON);
                    }
                } else {
                    Log.d(TAG, "mScreen is null");
                }
                // Re-reads the minimum and middle levels for multi-brightness devices. If either
                // is -1 on SEE, the pair comes from panel-specific getters, chosen by separate
                // panel checks for dual-panel sub screens and for single panels.
                if ((null != mWiseRGBSensor && mWiseRGBSensor.isSupportMultiBrightness())
                        || (null != mUnderScreenRGBSensor && mUnderScreenRGBSensor.isSupportMultiBrightness())) {
                    if (null != mWiseRGBSensor && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                        mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();
                        // If no panel check matches, -1 stays, and stages 5 and 9 then return on
                        // every event without sampling.
                        if (mMinBrightness == -1 || mMidBrightness == -1) {
                            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                                if (mWiseRGBSensor.isSupportBoeSubLcdScreen()) {
                                    mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                                    mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                                } else if (mWiseRGBSensor.isSupportSamsungSubLcdScreen()) {
                                    mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                                    mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                                } else if (mWiseRGBSensor.isSupportTmaSubLcdScreen()) {
                                    mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                                    mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                                }
                            } else {
                                if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                                    mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                                    mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                                } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                                    mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                                    mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                                } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                                    mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                                    mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                                }
                            }
                        }
                    } else if (null != mWiseRGBSensor && null != mUnderScreenRGBSensor
                            && mUnderScreenRGBSensor.isSupportMultiBrightness()) {
                        // Non-SEE under-screen path: uses mWiseRGBSensor's generic getters with
                        // the same -1 fallback, without the dual-panel split.
                        mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                        mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();
                        if (mMinBrightness == -1 || mMidBrightness == -1) {
                            if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                            }
                        }
                    }
                    Log.i(TAG, String.format(Locale.US, "mMinBrightness = %d, mMidBrightness = %d",
                            mMinBrightness, mMidBrightness));
                }
                // Devices with neither sensor answer NOT_SUPPORT and the stage stays -1, so the
                // listener never samples.
                if (!SensorFeatureOptions.isWiseRGBSensorSupport() && !SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    mMMiResponse.setCompatibleResponseResult(false);
                    mMMiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    Log.i(cmdTag, "WiseRGBSensor is not support");
                } else {
                    if (mLayoutParams != null && mWindowManager != null && mFloatWindowView != null) {
                        // The target is the maximum here, so the ratio is 1.0f; for example, 2047
                        // / 2047.
                        mLayoutParams.screenBrightness = 1.0f * mTargetBrightness / mMaxBrightness;
                        mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                    }
                    // A fresh result object makes an earlier run's mResult invalid for the coming
                    // result command.
                    mWiseRGBSensorResult = new WiseRGBSensorResult();
                    mSampleCount = 0;
                    // The accumulators are cleared here as well as by the exit commands, because
                    // the stages add into them with +=.
                    clearCalibrationAccumulators();
                    // Stage 0 is set last, so sampling opens only after the result, counter and
                    // accumulators have been reset.
                    mCalibrationStage = 0;
                    mMMiResponse.setCompatibleResponseResult(true);
                    mMMiResponse.setResult(MMICommandResult.PASS);
                }
                break;
            }
            case 0x1603: { // leak cali result, wise rgb
                final String cmdTag = TAG_SUB10;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                if (!SensorFeatureOptions.isWiseRGBSensorSupport() && !SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    Log.i(cmdTag, "WiseRGBSensor is not support");
                    mMMiResponse.setCompatibleResponseResult(false);
                    mMMiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    break;
                }
                Log.i(cmdTag, "WiseRGBSensor Leak Cali Result");
                // Pass needs the run's final save to have succeeded: stage 13 on multi-brightness
                // devices, stage 5 otherwise.
                if(mWiseRGBSensorResult != null && mWiseRGBSensorResult.mResult){
                    Log.i(cmdTag, "mWiseRGBSensorResult = " + Arrays.toString(mWiseRGBSensorResult.mParameter));

                    // Names give view then channel, following 4 * view + channel. For example,
                    // G_VIEW_B_MAX is mParameter[4 * 1 + 2] = mParameter[6].
                    mMMiResponse.appendParameter("R_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[0]);
                    mMMiResponse.appendParameter("R_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[1]);
                    mMMiResponse.appendParameter("R_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[2]);
                    mMMiResponse.appendParameter("R_VIEW_C_MAX", mWiseRGBSensorResult.mParameter[3]);

                    mMMiResponse.appendParameter("G_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[4]);
                    mMMiResponse.appendParameter("G_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[5]);
                    mMMiResponse.appendParameter("G_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[6]);
                    mMMiResponse.appendParameter("G_VIEW_C_MAX", mWiseRGBSensorResult.mParameter[7]);

                    mMMiResponse.appendParameter("B_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[8]);
                    mMMiResponse.appendParameter("B_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[9]);
                    mMMiResponse.appendParameter("B_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[10]);
                    mMMiResponse.appendParameter("B_VIEW_C_MAX", mWiseRGBSensorResult.mParameter[11]);

                    mMMiResponse.appendParameter("W_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[12]);
                    mMMiResponse.appendParameter("W_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[13]);
                    mMMiResponse.appendParameter("W_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[14]);
                    mMMiResponse.appendParameter("W_VIEW_C_MAX", mWiseRGBSensorResult.mParameter[15]);

                    // Names ending in _L carry the minimum block (16 to 31) and names ending in _M
                    // the middle block (32 to 47), sent only on multi-brightness devices.
                    if ((null != mWiseRGBSensor && mWiseRGBSensor.isSupportMultiBrightness())
                            || (null != mUnderScreenRGBSensor && mUnderScreenRGBSensor.isSupportMultiBrightness())) {
                        mMMiResponse.appendParameter("R_VIEW_R_MAX_L", mWiseRGBSensorResult.mParameter[16]);
                        mMMiResponse.appendParameter("R_VIEW_G_MAX_L", mWiseRGBSensorResult.mParameter[17]);
                        mMMiResponse.appendParameter("R_VIEW_B_MAX_L", mWiseRGBSensorResult.mParameter[18]);
                        mMMiResponse.appendParameter("R_VIEW_C_MAX_L", mWiseRGBSensorResult.mParameter[19]);
                        mMMiResponse.appendParameter("G_VIEW_R_MAX_L", mWiseRGBSensorResult.mParameter[20]);
                        mMMiResponse.appendParameter("G_VIEW_G_MAX_L", mWiseRGBSensorResult.mParameter[21]);
                        mMMiResponse.appendParameter("G_VIEW_B_MAX_L", mWiseRGBSensorResult.mParameter[22]);
                        mMMiResponse.appendParameter("G_VIEW_C_MAX_L", mWiseRGBSensorResult.mParameter[23]);
                        mMMiResponse.appendParameter("B_VIEW_R_MAX_L", mWiseRGBSensorResult.mParameter[24]);
                        mMMiResponse.appendParameter("B_VIEW_G_MAX_L", mWiseRGBSensorResult.mParameter[25]);
                        mMMiResponse.appendParameter("B_VIEW_B_MAX_L", mWiseRGBSensorResult.mParameter[26]);
                        mMMiResponse.appendParameter("B_VIEW_C_MAX_L", mWiseRGBSensorResult.mParameter[27]);
                        mMMiResponse.appendParameter("W_VIEW_R_MAX_L", mWiseRGBSensorResult.mParameter[28]);
                        mMMiResponse.appendParameter("W_VIEW_G_MAX_L", mWiseRGBSensorResult.mParameter[29]);
                        mMMiResponse.appendParameter("W_VIEW_B_MAX_L", mWiseRGBSensorResult.mParameter[30]);
                        mMMiResponse.appendParameter("W_VIEW_C_MAX_L", mWiseRGBSensorResult.mParameter[31]);

                        mMMiResponse.appendParameter("R_VIEW_R_MAX_M", mWiseRGBSensorResult.mParameter[32]);
                        mMMiResponse.appendParameter("R_VIEW_G_MAX_M", mWiseRGBSensorResult.mParameter[33]);
                        mMMiResponse.appendParameter("R_VIEW_B_MAX_M", mWiseRGBSensorResult.mParameter[34]);
                        mMMiResponse.appendParameter("R_VIEW_C_MAX_M", mWiseRGBSensorResult.mParameter[35]);
                        mMMiResponse.appendParameter("G_VIEW_R_MAX_M", mWiseRGBSensorResult.mParameter[36]);
                        mMMiResponse.appendParameter("G_VIEW_G_MAX_M", mWiseRGBSensorResult.mParameter[37]);
                        mMMiResponse.appendParameter("G_VIEW_B_MAX_M", mWiseRGBSensorResult.mParameter[38]);
                        mMMiResponse.appendParameter("G_VIEW_C_MAX_M", mWiseRGBSensorResult.mParameter[39]);
                        mMMiResponse.appendParameter("B_VIEW_R_MAX_M", mWiseRGBSensorResult.mParameter[40]);
                        mMMiResponse.appendParameter("B_VIEW_G_MAX_M", mWiseRGBSensorResult.mParameter[41]);
                        mMMiResponse.appendParameter("B_VIEW_B_MAX_M", mWiseRGBSensorResult.mParameter[42]);
                        mMMiResponse.appendParameter("B_VIEW_C_MAX_M", mWiseRGBSensorResult.mParameter[43]);
                        mMMiResponse.appendParameter("W_VIEW_R_MAX_M", mWiseRGBSensorResult.mParameter[44]);
                        mMMiResponse.appendParameter("W_VIEW_G_MAX_M", mWiseRGBSensorResult.mParameter[45]);
                        mMMiResponse.appendParameter("W_VIEW_B_MAX_M", mWiseRGBSensorResult.mParameter[46]);
                        mMMiResponse.appendParameter("W_VIEW_C_MAX_M", mWiseRGBSensorResult.mParameter[47]);
                    }

                    mMMiResponse.setResult(MMICommandResult.PASS);
                    // The compatible bytes come from WiseRGBSensorResult.toByteArray. On failure
                    // they encode Boolean.FALSE instead.
                    mMMiResponse.setCompatibleResponseData(mWiseRGBSensorResult.toByteArray());
                }else {
                    Log.i(cmdTag, "WiseRGBSensor Leak Cali is Fail");
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(Boolean.FALSE));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                }
                // The compatible result is true for both pass and fail, so only setResult tells
                // them apart.
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            }
            case 0x1605: { // leak cali start, main left
                final String cmdTag = TAG_SUB12;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "MainWiseRGBSensorLeft Leak Cali Start");
                // Main-left leak start. It has the same overlay, stage and reset steps as 0x1602
                // but no light sensor, long integration, serial binding or level re-read.
                SystemClock.sleep(SLEEP_200_MS);
                mCalibrationStage = -1;
                mTargetBrightness = mMaxBrightness;
                //Set UI to black
                Log.i(cmdTag, "addView");
                addView(Color.BLACK, Color.WHITE);
                // Registration follows the lookup so that the left sensor is the one registered.
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
                registerWiseRGBSensor(cmd);
                if (mWiseRGBSensor != null) {
                    // High-speed PWM sensors always use the main display here.
                    if (mWiseRGBSensor.isHightSpeedPwmRGBSensor()) {
                        setDisplyWiseRGBCaliMode(true, DisplayID.MAIN_DISPLAY_ID);
                        Log.i(TAG, "setDisplyWiseRGBCaliMode run!");
                    } else {
                        mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
                        Log.i(TAG, "resetDisplaySetting run!");
                    }
                } else {
                    Log.i(TAG, "mWiseRGBSensor is null!");
                }
                // The support check comes after setup. An unsupported device leaves the stage at
                // -1, so nothing is sampled.
                if (!SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
                    mMMiResponse.setCompatibleResponseResult(false);
                    mMMiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    Log.i(cmdTag, "MainWiseRGBSensorLeft is not support");
                } else {
                    if (null != mLayoutParams && null != mWindowManager && null != mFloatWindowView) {
                        mLayoutParams.screenBrightness = 1.0f * mTargetBrightness / mMaxBrightness;
                        mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                    }
                    mWiseRGBSensorResult = new WiseRGBSensorResult();
                    mSampleCount = 0;
                    clearCalibrationAccumulators();
                    mCalibrationStage = 0;
                    mMMiResponse.setCompatibleResponseResult(true);
                    mMMiResponse.setResult(MMICommandResult.PASS);
                }
                break;
            }
            case 0x1608: { // leak cali start, main right
                final String cmdTag = TAG_SUB11;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(cmdTag, "MainWiseRGBSensorRight Leak CaliStart");
                SystemClock.sleep(SLEEP_200_MS);
                // The flag is set before registration so that registerWiseRGBSensor adds the light
                // sensor and turns shot-all-time on, and so that colour and brightness come from
                // the light sensor from the first event.
                mIsMainWiseRightLeakCali = true;
                mCalibrationStage = -1;
                mTargetBrightness = mMaxBrightness;
                //Set UI to black
                addView(Color.BLACK, Color.WHITE);
                // The right sensor replaces any earlier sensor before registration.
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                registerWiseRGBSensor(cmd);
                if (mWiseRGBSensor != null) {
                    // The flag was set above, so calibration display mode is always turned on for
                    // the main display here.
                    if (mIsMainWiseRightLeakCali) {
                        setDisplyWiseRGBCaliMode(true, DisplayID.MAIN_DISPLAY_ID);
                        Log.i(TAG, "setDisplyWiseRGBCaliMode run!");
                    } else {
                        mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
                        Log.i(TAG, "resetDisplaySetting run!");
                    }
                } else {
                    Log.i(TAG, "mWiseRGBSensor is null!");
                }
                // On SEE the levels are read from the right sensor. On non-SEE builds the levels
                // from the constructor or an earlier start are kept.
                if ((null != mWiseRGBSensor && mWiseRGBSensor.isSupportMultiBrightness())
                        || (null != mUnderScreenRGBSensor && mUnderScreenRGBSensor.isSupportMultiBrightness())) {
                    if (null != mWiseRGBSensor && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                        mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();

                        // The -1 fallback fetches MainWiseRGBSensorRight again and uses its
                        // panel-specific getters. If no panel check matches, -1 stays and stages 5
                        // and 9 do not sample.
                        if (mMinBrightness == -1 || mMidBrightness == -1) {
                            MainWiseRGBSensorRight mainWiseRGBSensorRight = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                                    .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                            if (mainWiseRGBSensorRight.isSupportBoeLcdScreen()) {
                                mMinBrightness = mainWiseRGBSensorRight.getLeakCaliBoeScreenMinBrightnessLevel();
                                mMidBrightness = mainWiseRGBSensorRight.getLeakCaliBoeScreenMidBrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                                mMinBrightness = mainWiseRGBSensorRight.getLeakCaliSamsungScreenMinBrightnessLevel();
                                mMidBrightness = mainWiseRGBSensorRight.getLeakCaliSamsungScreenMidBrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                                mMinBrightness = mainWiseRGBSensorRight.getLeakCaliTmaScreenMinBrightnessLevel();
                                mMidBrightness = mainWiseRGBSensorRight.getLeakCaliTmaScreenMidBrightnessLevel();
                            }
                        }
                    }
                    Log.i(TAG, String.format(Locale.US, "right screen mMinBrightness = %d, mMidBrightness = %d",
                            mMinBrightness, mMidBrightness));
                }
                // The support check comes after setup. An unsupported device leaves the stage at
                // -1.
                if (!SensorFeatureOptions.isMainWiseRGBSensorRightSupport()) {
                    mMMiResponse.setCompatibleResponseResult(false);
                    mMMiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    Log.i(cmdTag, "MainWiseRGBSensorRight is not support");
                } else {
                    if (null != mLayoutParams && null != mWindowManager && null != mFloatWindowView) {
                        mLayoutParams.screenBrightness = 1.0f * mTargetBrightness / mMaxBrightness;
                        mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                    }
                    mWiseRGBSensorResult = new WiseRGBSensorResult();
                    mSampleCount = 0;
                    clearCalibrationAccumulators();
                    mCalibrationStage = 0;
                    mMMiResponse.setCompatibleResponseResult(true);
                    mMMiResponse.setResult(MMICommandResult.PASS);
                }
                break;
            }
            case 0x1609: { // leak cali result, main right
                final String cmdTag = TAG_SUB11;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                if (!SensorFeatureOptions.isMainWiseRGBSensorRightSupport()) {
                    mMMiResponse.setCompatibleResponseResult(false);
                    mMMiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    Log.i(cmdTag, "MainWiseRGBSensorRight is not support");
                    break;
                }
                Log.i(cmdTag, "MainWiseRGBSensorRight Leak Cali Result");
                // Only the maximum block is reported for the right side, even on multi-brightness
                // devices. The fourth channel is named W and the fourth view C here.
                if(mWiseRGBSensorResult != null && mWiseRGBSensorResult.mResult){
                    Log.i(TAG, String.format(Locale.US, "mWiseRGBSensorResult.mParameter = %s",
                            Arrays.toString(mWiseRGBSensorResult.mParameter)));

                    // Names give view then channel, following 4 * view + channel. For example,
                    // B_VIEW_G_MAX is mParameter[4 * 2 + 1] = mParameter[9].
                    mMMiResponse.appendParameter("R_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[0]);
                    mMMiResponse.appendParameter("R_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[1]);
                    mMMiResponse.appendParameter("R_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[2]);
                    mMMiResponse.appendParameter("R_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[3]);

                    mMMiResponse.appendParameter("G_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[4]);
                    mMMiResponse.appendParameter("G_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[5]);
                    mMMiResponse.appendParameter("G_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[6]);
                    mMMiResponse.appendParameter("G_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[7]);

                    mMMiResponse.appendParameter("B_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[8]);
                    mMMiResponse.appendParameter("B_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[9]);
                    mMMiResponse.appendParameter("B_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[10]);
                    mMMiResponse.appendParameter("B_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[11]);

                    mMMiResponse.appendParameter("C_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[12]);
                    mMMiResponse.appendParameter("C_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[13]);
                    mMMiResponse.appendParameter("C_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[14]);
                    mMMiResponse.appendParameter("C_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[15]);

                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseData(mWiseRGBSensorResult.toByteArray());
                }else {
                    Log.i(cmdTag, "MainWiseRGBSensorRight Leak Cali is Fail");
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(Boolean.FALSE));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                }
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            }
            case 0x1606: { // leak cali result, main left
                final String cmdTag = TAG_SUB12;
                Log.i(cmdTag, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                // Left results use the same 16 names and layout as the right side. The support
                // check wraps the whole branch instead of breaking early.
                if(SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
                    Log.i(cmdTag, "MainWiseRGBSensorLeft Leak Cali Result");
                    if(mWiseRGBSensorResult != null && mWiseRGBSensorResult.mResult) {

                        Log.i(TAG, String.format(Locale.US, "mWiseRGBSensorResult = %s",
                                Arrays.toString(mWiseRGBSensorResult.mParameter)));

                        mMMiResponse.appendParameter("R_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[0]);
                        mMMiResponse.appendParameter("R_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[1]);
                        mMMiResponse.appendParameter("R_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[2]);
                        mMMiResponse.appendParameter("R_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[3]);

                        mMMiResponse.appendParameter("G_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[4]);
                        mMMiResponse.appendParameter("G_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[5]);
                        mMMiResponse.appendParameter("G_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[6]);
                        mMMiResponse.appendParameter("G_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[7]);

                        mMMiResponse.appendParameter("B_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[8]);
                        mMMiResponse.appendParameter("B_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[9]);
                        mMMiResponse.appendParameter("B_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[10]);
                        mMMiResponse.appendParameter("B_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[11]);

                        mMMiResponse.appendParameter("C_VIEW_R_MAX", mWiseRGBSensorResult.mParameter[12]);
                        mMMiResponse.appendParameter("C_VIEW_G_MAX", mWiseRGBSensorResult.mParameter[13]);
                        mMMiResponse.appendParameter("C_VIEW_B_MAX", mWiseRGBSensorResult.mParameter[14]);
                        mMMiResponse.appendParameter("C_VIEW_W_MAX", mWiseRGBSensorResult.mParameter[15]);

                        mMMiResponse.setResult(MMICommandResult.PASS);

                        mMMiResponse.setCompatibleResponseData(mWiseRGBSensorResult.toByteArray());
                    }else {
                        Log.i(cmdTag, "MainWiseRGBSensorLeft Leak Cali is Fail");
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(Boolean.FALSE));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                    }
                    // As with the other leak results, the compatible result is true whether the
                    // run passed or failed.
                    mMMiResponse.setCompatibleResponseResult(true);
                }else {
                    mMMiResponse.setCompatibleResponseResult(false);
                    mMMiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    Log.i(cmdTag, "MainWiseRGBSensorLeft is not support");
                }
                break;
            }
            case 0x1604: // leak cali exit, wise rgb
            case 0x1607: // leak cali exit, main left
            case 0x1610: { // leak cali exit, main right
                // Wise RGB exit closes long integration on under-screen devices. It then leaves
                // calibration display mode on the display 0x1602 chose, which also writes back the
                // SEED value saved at enable.
                if (cmd == 0x1604) {
                    if (SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                        if (mWiseRGBSensor != null) {
                            boolean ifCloseResult = OplusSensorFeatureHelper.doSensorCalibrate(mWiseRGBSensor.getSensorType(), 1);
                            Log.i(TAG, "close long integration results = " + ifCloseResult);
                        }
                    }
                    if (mWiseRGBSensor != null && mWiseRGBSensor.isHightSpeedPwmRGBSensor()) {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            setDisplyWiseRGBCaliMode(false, DisplayID.SUB_DISPLAY_ID);
                            Log.i(TAG, "setDisplyWiseRGBCaliMode SUB_DISPLAY_ID");
                        } else {
                            setDisplyWiseRGBCaliMode(false, DisplayID.MAIN_DISPLAY_ID);
                            Log.i(TAG, "setDisplyWiseRGBCaliMode MAIN_DISPLAY_ID");
                        }
                    } else {
                        Log.i(TAG, "mWiseRGBSensor is null or is not HightSpeedPwmRGBSensor!");
                    }
                } else if (mWiseRGBSensor != null && mIsMainWiseRightLeakCali) {
                    setDisplyWiseRGBCaliMode(false, DisplayID.MAIN_DISPLAY_ID);
                } else {
                    Log.i(TAG, "mWiseRGBSensor is null or is not HightSpeedPwmRGBSensor!");
                }
                if (cmd == 0x1604) {
                    Log.i(TAG_SUB10, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                    Log.i(TAG_SUB10, "WiseRGBSensor Leak Cali Exit");
                } else if (cmd == 0x1607) {
                    Log.i(TAG_SUB12, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                    Log.i(TAG_SUB12, "MainWiseRGBSensorLeft Leak Cali Exit");
                } else {
                    // The flag is cleared only after its last use above, and before removeView, so
                    // the detach callback sees it cleared.
                    mIsMainWiseRightLeakCali = false;
                    Log.i(TAG_SUB11, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                    Log.i(TAG_SUB11, "MainWiseRGBSensorRight Leak Cali Exit");
                }
                // removeView lowers the backlight to 50 nit and detaches the overlay, whose detach
                // callback also unregisters the listener and turns shot-all-time off. The
                // unregister below runs whether or not an overlay was shown.
                removeView();
                unregisterWiseRGBSensor(cmd);
                // Only indices 0 to 3 of each array are used, so this clears every summed value.
                // The stages rely on these zeros because they add with +=.
                clearCalibrationAccumulators();
                // Exit always answers PASS. The stored results stay in mWiseRGBSensorResult until
                // the next leak start replaces them.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            }
            default:
                break;
        }
        sendResponse(mMMiResponse);
    }

    /**
     * Registers mSensorEventListener for a run. Depending on the command it first adds
     * mLightSensor, then turns fusion-light shot-all-time on when colour data comes through that
     * path, and finally registers the wise sensor. Every registration here passes mSubHandler, so
     * events arrive on the wise_RGB_Sensor thread.
     */
    private void registerWiseRGBSensor(int cmd) {
        switch (cmd) {
            // Non-under-screen devices add the light sensor only when the wise sensor reports
            // isRgbInService. Under-screen devices always add it.
            case 0x1602: // leak cali start, wise rgb
                if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    if (null != mWiseRGBSensor && mWiseRGBSensor.isRgbInService()) {
                        EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mLightSensor,
                                100000,mSubHandler);
                        Log.d(TAG_SUB10, "LightSensor registerListener!");
                    }
                } else {
                    // Under-screen devices take colour and brightness from the light sensor, so it
                    // is always registered at the same 100 ms period.
                    EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mLightSensor,
                            100000,mSubHandler);
                    Log.d(TAG_SUB10, "LightSensor registerListener!");
                }
                Log.i(TAG_SUB10, "registerListener");
                break;
            case 0x1605: // leak cali start, main left
                Log.i(TAG_SUB12, "registerListener");
                break;
            case 0x1619: // 3K, main left
                Log.i(TAG_SUB3, "registerListener");
                break;
            case 0x1623: // 6K, main left
                Log.i(TAG_SUB4, "registerListener");
                break;
            case 0x1621: // 3K, main right
                Log.i(TAG_SUB1, "registerListener");
                break;
            case 0x1625: // 6K, main right
                Log.i(TAG_SUB2, "registerListener");
                break;
            case 0x1608: // leak cali start, main right
                // 0x1608 sets mIsMainWiseRightLeakCali before calling here, so the right-side run
                // adds the light sensor.
                if (mIsMainWiseRightLeakCali) {
                    EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mLightSensor,
                            100000,mSubHandler);
                    Log.d(TAG_SUB10, "LightSensor registerListener!");
                }
                Log.i(TAG_SUB11, "registerListener");
                break;
            default:
                Log.i(TAG, "registerListener");
                break;
        }
        // Shot-all-time is turned on under the same conditions that decide whether the light
        // sensor supplies colour data.
        if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
            // Evaluated as (sensor present and in service) or right-side run.
            if (null != mWiseRGBSensor && mWiseRGBSensor.isRgbInService() || mIsMainWiseRightLeakCali) {
                setFusionLightScreenShotAllTime(mContext, true);
            }
        } else {
            setFusionLightScreenShotAllTime(mContext, true);
        }
        // sampling period of 100 ms
        EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mWiseRGBSensor,
                100000,mSubHandler);
    }

    /**
     * Turns fusion-light screenshot-all-time on or off by passing fusionlight_shotalltime and 1 or
     * 0 to the sensorservice dumpsys.
     */
    private void setFusionLightScreenShotAllTime(Context context, boolean enabled){
        DumpsysHelper.dumpsysImpl(context, "sensorservice",
                new String[]{"fusionlight_shotalltime", String.format(Locale.US, "%d", enabled ? 1 : 0)});
    }

    /**
     * Zeroes indices 0 to 3 of every accumulator array before a new leak run.
     */
    private void clearCalibrationAccumulators() {
        for (int i = 0; i < 4; i++) {
            mRCalibrationData[i] = 0;
            mGCalibrationData[i] = 0;
            mBCalibrationData[i] = 0;
            mCCalibrationData[i] = 0;
            mRCalibrationData30Nit[i] = 0;
            mGCalibrationData30Nit[i] = 0;
            mBCalibrationData30Nit[i] = 0;
            mCCalibrationData30Nit[i] = 0;
            mRCalibrationData50Nit[i] = 0;
            mGCalibrationData50Nit[i] = 0;
            mBCalibrationData50Nit[i] = 0;
            mCCalibrationData50Nit[i] = 0;
        }
    }

    /**
     * Teardown run when the overlay detaches. It turns shot-all-time off under the same condition
     * registerWiseRGBSensor used to turn it on, then drops every registration of the listener.
     */
    private void unregisterWiseRGBSensor() {
        Log.i(TAG, "unregisterListener");
        // The condition is read again at detach time. A flag or sensor changed in between decides
        // the outcome here, as 0x1610 clearing the flag before removeView does.
        if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
            if (null != mWiseRGBSensor && mWiseRGBSensor.isRgbInService() || mIsMainWiseRightLeakCali) {
                setFusionLightScreenShotAllTime(mContext, false);
            }
        } else {
            setFusionLightScreenShotAllTime(mContext, false);
        }
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    /**
     * Command-specific teardown: logs under the command's tag and unregisters the listener from
     * all sensors. Shot-all-time is not touched here.
     */
    private void unregisterWiseRGBSensor(int cmd) {
        switch (cmd) {
            case 0x1604: { // leak cali exit, wise rgb
                Log.i(TAG_SUB10, "unregisterListener");
                break;
            }
            case 0x1607: { // leak cali exit, main left
                Log.i(TAG_SUB12, "unregisterListener");
                break;
            }
            case 0x1619: {
                Log.i(TAG_SUB3, "unregisterListener");
                break;
            }
            case 0x1623: {
                Log.i(TAG_SUB4, "unregisterListener");
                break;
            }
            case 0x1621: {
                Log.i(TAG_SUB1, "unregisterListener");
                break;
            }
            case 0x1625: {
                Log.i(TAG_SUB2, "unregisterListener");
                break;
            }
            case 0x1610:{ // leak cali exit, main right
                Log.i(TAG_SUB11, "unregisterListener");
                break;
            }
            default:
                Log.i(TAG, "unregisterListener");
                break;
        }
        // Removes the listener from every sensor it was registered on, including the light sensor.
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    /**
     * Posts a colour change to the main thread, so it lands after the current event; the caller
     * has already advanced the stage. Only an attached overlay is recoloured, and with no overlay
     * the post only runs the performance boost.
     */
    private void switchColorSet(final int backgroundColor, final int textColor) {
        Log.i(TAG, String.format(Locale.US, "call switchColorSet backgroundColor=%s", Integer.toHexString(backgroundColor)));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Boost performance
                OplusResourceManagerHelper.setSceneAction(LightSensorTestManager.class,
                        "ORMS_ACTION_OIFACE_GAME_BOOST_L3", 2000);
                Log.i(TAG, "in switchColorSet");
                // Skips recolouring when the overlay is gone or not yet attached, so a switch
                // posted after removeView has no visible effect.
                if (null != mFloatWindowView && mFloatWindowView.isAttachedToWindow()) {
                    mFloatWindowView.setBackgroundColor(backgroundColor);

                    if (null != mRawLuxTv) {
                        mRawLuxTv.setBackgroundColor(backgroundColor);
                        mRawLuxTv.setTextColor(textColor);
                    }
                }
                Log.i(TAG, "out switchColorSet");
            }
        });
    }

    /**
     * Builds and shows the overlay only when none exists; otherwise it returns without changing
     * colours. A failed addView leaves mFloatWindowView null, so a later call can try again.
     */
    private void addView(int backgroundColor, int textColor) {
        Log.i(TAG, "addView");
        // Creating the view, the listeners and the layout params once per overlay keeps
        // mLayoutParams non-null whenever mFloatWindowView is.
        if (null == mFloatWindowView) {
            mFloatWindowView = new FloatRelativeLayout(mContext);
            mRawLuxTv = new TextView(mContext);
            mRawLuxTv.setTextColor(textColor);
            mRawLuxTv.setBackgroundColor(backgroundColor);
            mRawLuxTv.setTextSize(30);
            // The text is pinned bottom-left with 50 px margins and size-30 text, leaving the rest
            // of the screen as the solid measured colour.
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int[] rules = params.getRules();
            rules[RelativeLayout.ALIGN_PARENT_LEFT] = 1;
            rules[RelativeLayout.ALIGN_PARENT_BOTTOM] = 1;
            params.leftMargin = 50;
            params.bottomMargin = 50;
            mFloatWindowView.addView(mRawLuxTv, params);
            mFloatWindowView.setBackgroundColor(backgroundColor);
            mFloatWindowView.setGravity(Gravity.START | Gravity.BOTTOM);
            // Holding volume down and up together removes the overlay. Every key event is consumed
            // and logged.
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
                    // Checked after every key event, so the order of the two presses does not
                    // matter.
                    if (mVolumeKeyDown && mVolumeKeyUp) {
                        removeView();
                    }
                    return true;
                }
            });
            // Attach hides the status bar elements and raises the LCM frequency for the run.
            // Detach unregisters the listener and undoes the frequency and display changes.
            mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    //hide the status bar elements again once the view is attached
                    SystemUiVisibilityManager.getInstance().
                            hideStatusBarElement(v.getWindowInsetsController(), v, false);
                    //switch the LCM frequency during wise rgb sensor cali
                    if (SensorFeatureOptions.isWiseRGBSensorSupport()
                            || SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                        // Uses the same frequency argument (2) as the 60 Hz clock step. Detach
                        // calls it with false to restore.
                        LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    // Detach, whatever its cause (exit command, timer or key pair), unregisters
                    // the listener and turns shot-all-time off through the no-argument teardown.
                    unregisterWiseRGBSensor();
                    //restore the LCM frequency
                    if (SensorFeatureOptions.isWiseRGBSensorSupport()
                            || SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                        LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
                        // Display settings are restored unless the right-side flag is still set
                        // and the sensor is null or high-speed PWM. 0x1610 clears the flag before
                        // removeView, so its exit does restore them.
                        if ((null != mWiseRGBSensor && !mWiseRGBSensor.isHightSpeedPwmRGBSensor())
                                || !mIsMainWiseRightLeakCali) {
                            mDisplayStatusHelper.restoreDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
                        }
                    }
                }
            });
            // Window settings for a full-screen overlay: shown over the lock screen, screen kept
            // on, full screen, transparent format, full brightness and fixed orientation.
            mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.setTitle("WISE_RGB_SENSOR_CALIBRATION_VIEW");
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mLayoutParams.format = PixelFormat.TRANSPARENT;
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // system overlay window type 2021
            mLayoutParams.type = 2021;
            // The window starts at full brightness; leak starts set it again from
            // mTargetBrightness, and removeView lowers it to 50 nit.
            mLayoutParams.screenBrightness = 1.0f;
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            // System UI is hidden before the view is added. Any failure while adding is logged and
            // leaves mFloatWindowView null.
            try {
                SystemUiVisibilityManager.getInstance()
                        .hideSystemUiElement(mFloatWindowView.getWindowInsetsController(), mFloatWindowView,
                                mContext.getContentResolver());
                mWindowManager.addView(mFloatWindowView, mLayoutParams);
                // The timeout is created only after the window was added, so a failed add never
                // schedules a removal.
                mCountDownTimer = new CountDownTimer(WSIE_RGB_SENSOR_CALIBRATE_TIMEOUT_MILLIS,
                        ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Log.i(TAG, "time's up, auto remove");
                        removeView();
                    }
                };
                mCountDownTimer.start();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                // Clearing the view marks the overlay as not shown, so removeView does nothing and
                // the next addView builds a new one.
                mFloatWindowView = null;
            }
        }
    }

    /**
     * Tears the overlay down once. It lowers the brightness, cancels the timeout, removes the view
     * if attached, and in finally resets system UI and clears the view and key flags. Exit
     * commands, the timer and the key pair all call it, and a second call finds null and does
     * nothing.
     */
    private void removeView() {
        Log.i(TAG, "removeView");
        if (null != mFloatWindowView) {
            // Brightness is changed while the view is still in the window manager, because
            // set50NitBrightness updates that view's layout.
            set50NitBrightness();
            try {
                if (null != mCountDownTimer) {
                    mCountDownTimer.cancel();
                }
                if (mFloatWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // Runs even if removal threw, so the system UI is reset and the next addView
                // always starts from a null view.
                SystemUiVisibilityManager.getInstance().resetSystemUiElement(mContext.getContentResolver());
                mFloatWindowView = null;
                mVolumeKeyDown = false;
                mVolumeKeyUp = false;
            }
        }
    }

    /**
     * Converts 50 nit into a brightness ratio for the sub display on dual-panel devices, or the
     * main display otherwise, and applies it as the overlay window's brightness.
     */
    private void set50NitBrightness() {
        mBacklightManager = new BacklightManager(mContext);
        float backlightRatio;
        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            backlightRatio = mBacklightManager.getBrightnessRatioByNit(DisplayID.SUB_DISPLAY_ID, 50);
        } else {
            backlightRatio = mBacklightManager.getBrightnessRatioByNit(DisplayID.MAIN_DISPLAY_ID, 50);
        }
        Log.i(TAG, "brightnessRatioByNit = " + backlightRatio);
        // The ratio replaces the overlay's brightness, which mostly stood at 1.0f
        // (mTargetBrightness / mMaxBrightness) while the leak run was active.
        mLayoutParams.screenBrightness = backlightRatio;
        mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
    }

    /**
     * Compares the panel serial with the one stored by calibration: "0" means none stored, equal
     * means bound, and different means the panel changed. In the first and last cases it stores
     * the current serial (argument 1 for the main display, 0 for the sub display) and records
     * success in mBindSnResult.
     */
    private void bindSn(DisplayState displayState) {
        Log.d(TAG, "bindSn");
        if (displayState.equals(DisplayState.MAIN_DISPLAY_ON) || displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
            String serialNum = mScreenSn.getSerialNum(displayState);
            String calSerialNum = mScreenSn.getCaliSn(displayState);
            if (serialNum != null && calSerialNum != null) {
                // An unbound panel is marked for saving and sets the shared
                // ScreenSn.sensorCalibrationStatus true.
                if (calSerialNum.equals("0")) {
                    Log.i(TAG, "screen_sn is not aleadly bind");
                    mNeedCaliSn = true;
                    ScreenSn.sensorCalibrationStatus = true;
                } else if (calSerialNum.equals(serialNum)) {
                    Log.i(TAG, "screen_sn is bind");
                    mBindSnResult = true;
                    mNeedCaliSn = false;
                    ScreenSn.sensorCalibrationStatus = true;
                } else if (!calSerialNum.equals(serialNum)) {
                    Log.i(TAG, "screen_sn is bind but screen_sn is change");
                    mNeedCaliSn = true;
                    ScreenSn.sensorCalibrationStatus = false;
                }
            } else {
                mBindSnResult = false;
                mNeedCaliSn = false;
            }
            // Saves only when one of the two cases above asked for it. If either serial was null,
            // both flags are false and nothing is written.
            if (mNeedCaliSn) {
                Log.i(TAG, "mNeedCaliSn");
                if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
                    mBindSnResult = mScreenSn.saveCalibrationData(serialNum, 1);
                } else if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                    mBindSnResult = mScreenSn.saveCalibrationData(serialNum, 0);
                }
            }
            Log.i(TAG, "BindSnResult = " + mBindSnResult);
        } else {
            Log.i(TAG, "displayState is not support");
        }
    }
    /**
     * Transaction code and service name used by setColorMode and the constructor's binder lookup.
     */
    private static final int SURFACE_FLINGER_TRANSACTION_SET_COLOR_MODE = 1023;
    private static final String SURFACE_FLINGER = "SurfaceFlinger";
    /**
     * Static and filled by the first constructor, so all instances share one SurfaceFlinger
     * binder.
     */
    private static IBinder mSurfaceFlinger = null;

    /**
     * Sends a raw Binder transaction (code 1023) to SurfaceFlinger carrying the composer interface
     * token and the mode. No reply is read, a RemoteException is only logged, and the parcel is
     * always recycled.
     */
    private void setColorMode(int colorMode) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        data.writeInt(colorMode);
        Log.d("WiseRGBSensorTestManager", "setColorMode " + colorMode);
        try {
            // Passing null as the reply parcel means only the request is sent and nothing comes
            // back to parse.
            mSurfaceFlinger.transact(SURFACE_FLINGER_TRANSACTION_SET_COLOR_MODE, data, null, 0);
        } catch (RemoteException ec) {
            Log.e("WiseRGBSensorTestManager", "Failed to set color mode", ec);
        } finally {
            data.recycle();
        }
    }

    /**
     * Turns calibration display mode on or off for one display, and does nothing when
     * mWiseRGBSensor is null. Enable must come before disable, because disable writes back the
     * SEED value saved by enable, which is 0 if no enable ran.
     */
    private void setDisplyWiseRGBCaliMode(boolean enable, DisplayID displayID) {
        if (null != mWiseRGBSensor) {
            if (enable) {
                // The current SEED is saved before it is overwritten with the fixed calibration
                // value below.
                mDisplaySeedValue = OplusDisplayPanelFeature.getDisplaySEEDValue(displayID);
                // Colour mode 1 is requested only on devices with the WCG 2.0 feature.
                if (OplusFeatureConfigManager.hasFeature(OPLUS_DISPLAY_WCG_V2_FEATRUE)) {
                    setColorMode(1);
                }
                // PWM turbo is turned on only if it reads off, and is otherwise left as found.
                if (OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId()) == PWM_CLOSE) {
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId(), PWM_OPEN);
                    Log.d(TAG, "set OplusDisplayPanelFeature pwmState on ");
                } else {
                    Log.d(TAG, "OplusDisplayPanelFeature pwmState already on ");
                }
                // CWB post-processing is turned off and the fixed SEED value 102 applied for the
                // duration of the run.
                OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(), PWM_CLOSE);
                OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, HIGHT_SPEED_PWM_RGB_LEAK_CALI_DISPLAY_SEED_VALUE);
            } else {
                // Disabling reverses enable: PWM turbo off if on, CWB post-processing on, then the
                // saved SEED written back.
                if (OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId()) == PWM_OPEN) {
                    OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId(), PWM_CLOSE);
                    Log.d(TAG, "set OplusDisplayPanelFeature pwmState off ");
                }
                OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_CWB_POST_PROCESS.getId(), PWM_OPEN);
                // Restores the value captured by the last enable, whatever display it was read
                // from.
                OplusDisplayPanelFeature.setDisplaySEEDValue(displayID, mDisplaySeedValue);
            }
        }
    }
}
