/*
 * Runs two light sensor calibration flows inside one activity, picked by an intent mode extra.
 * Offset mode runs a SensorCalibrateAsyncTask on the chosen sensor and shows the cali_lux and
 * cali_para values it reads back. Leak mode covers the screen with a full-screen float window and
 * raises the backlight to its maximum. It then steps the window through black, red, green, blue
 * and white, averaging lux readings from a listener on a background HandlerThread, and saves the
 * four averages through the screen light sensor. Both flows save the user's brightness settings
 * before changing them and put them back afterwards, and both report results through setResult
 * codes that differ in model-test and diagnostic runs.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.content.Context;
import android.content.Intent;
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
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.display.sdk.constants.DisplayStatusHelper;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.Constants.SensorPosition;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorLeft;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorRight;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class LightSensorCalibration extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "LightSensorCalibration";
    private static final String EXTRA_CALIBRATION_MODE = "CALIBRATION_MODE";
    private static final String DATA_OFFSET_CALIBRATION_MODE = "CALIBRATION_MODE_OFFSET";
    private static final String DATA_LEAK_CALIBRATION_MODE = "CALIBRATION_MODE_LEAK";

    /**
     * Intent extra holding a SensorPosition enum name; it chooses which screen light sensor is
     * used and where the lux readout sits in the float window.
     */
    private static final String SENSOR_POSITION = "SENSOR_POSITION";
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Longest time, in milliseconds, that the offset task's background thread blocks on mLock
     * waiting for the float window to attach.
     */
    private static final int WAIT_FOR_FLOAT_WINDOW_ATTACHED = 1000;
    /**
     * The float window removes itself after 15000 ms and reports a diagnostic timeout if it is
     * still shown then.
     */
    private static final int SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 15 * ONE_SECOND_IN_MILLIS;
    /**
     * Each colour stage counts four samples, discards the first and averages the other three; the
     * black stage instead moves on after three samples in a row that are below the threshold.
     */
    private static final int CALIBRATION_DATA_SAMPLE_AMOUNT = 4;
    /**
     * Lux readings at or above this value during the black stage reset the black sample count, so
     * the screen must read dark three times in a row.
     */
    private static final int BLACK_SCREEN_RAW_LUX_MAX = 10;
    private static final int INVALID_SETTING_PARAMETER = -1;

    private WindowManager mWindowManager;
    private FloatLinearLayout mFloatWindowView;

    private EngineerSensor mLightSensor;
    private WiseLightSensor mScreenLightSensor;
    /**
     * Keeps registerLightSensor and unregisterLightSensor from registering twice or unregistering
     * a listener that is not registered; both can be reached from several paths.
     */
    private boolean mIsSensorEventListenerRegistered = false;
    /**
     * Handler on mHandlerThread; sensor events are delivered on it, so the listener's state
     * updates run off the UI thread and UI work is posted back with runOnUiThread.
     */
    private Handler mSubHandler;
    private HandlerThread mHandlerThread;

    private TextView mOffsetCalibrationTipTv;
    private TextView mCalibrationDataTv;
    private Button mOffsetCalibrationBtn;
    private Button mLeakCalibrationBtn;

    private String mCalibrateMode;
    private CountDownTimer mCountDownTimer;
    private TextView mRawLuxTv;
    private LightsManager mLightsManager;
    private DisplayStatusHelper mDisplayStatusHelper;
    /**
     * Leak calibration results in stage order: red, green, blue and white averages. A new array is
     * created on each leak button press.
     */
    private int[] mCalibrationData;
    private String mCalibrateResult;
    private int mCurrentLux;
    private int mCurrentBrightness;
    private int mMaxBrightness;
    private int mDefaultBrightness;
    /**
     * Leak calibration progress: 0 black, 1 red, 2 green, 3 blue, 4 white, 5 done. A sample only
     * counts when the displayed colour matches the stage.
     */
    private int mCalibrationStage;
    private int mSampleCount;
    /**
     * Monitor shared by the offset task's background wait and the float window's attach callback,
     * which calls notify.
     */
    private final Object mLock = new Object();
    /**
     * These are set while each volume key is held on the float window; when both are held, the
     * window is removed.
     */
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;
    /**
     * Saved brightness, brightness mode and global high brightness mode, with -1 meaning nothing
     * saved. The first save wins, so later saves cannot overwrite the user's original values with
     * calibration values.
     */
    private int mOldBrightness = -1;
    private int mOldBrightnessMode = -1;
    private int mOldGlobalHighBrightnessMode = -1;
    private SensorPosition mSensorPosition;
    private boolean mIsDiagnosticModelTest;

    private ScreenSn mScreenSn;
    private TextView mScreenSnTv;
    private TextView mSpareScreenSnTv;
    /**
     * Set by bindSn when the screen serial number must be written as the calibration SN. Stays
     * false when the stored SN already matches or when either value cannot be read.
     */
    private boolean mNeedCaliSn = false;
    private boolean mBindSnResult;

    /**
     * Leak calibration state machine driven by sensor events. It reads lux from values[1], colour
     * from values[5..7] and brightness from values[9], and runs on mSubHandler's thread.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));
            // In offset mode the listener is still registered on MTK architectures, but its events
            // are only logged here.
            if (!DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
                return;
            }
            // The colour the sensor reports, not the window background, decides the stage. A
            // sample is accepted only after the displayed colour has actually changed.
            final int redValue = (int) event.values[5];
            final int greenValue = (int) event.values[6];
            final int blueValue = (int) event.values[7];
            final int color = Color.rgb(redValue, greenValue, blueValue);
            Log.i(TAG, String.format(Locale.US, "color=%x", color));

            // Lux and brightness are taken only from the sensor that matches mLightSensor's type;
            // events from other sensors do not advance the stages.
            if (null != mLightSensor && event.sensor.getType() == mLightSensor.getSensorType()) {
                mCurrentLux = (int) event.values[1];
                mCurrentBrightness = (int) event.values[9];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mRawLuxTv) {
                            mRawLuxTv.setText(String.format(Locale.US, "%d\n%d/%d\n%d,%d,%d",
                                    mCurrentLux, mCurrentBrightness, mMaxBrightness,
                                    redValue, greenValue, blueValue));
                        }
                    }
                });
                // Samples count only once the reported brightness equals the panel maximum set in
                // registerLightSensor, so readings taken while brightness is still ramping are
                // ignored.
                if (mCurrentBrightness != mMaxBrightness) {
                    return;
                }

                if (Color.BLACK == color && 0 == mCalibrationStage) {
                    // Black samples are ignored until the float window is attached, so the dark
                    // reading comes from the covered screen.
                    if (null == mFloatWindowView || !mFloatWindowView.isAttachedToWindow()) {
                        return;
                    }
                    if (mCurrentLux < BLACK_SCREEN_RAW_LUX_MAX) {
                        mSampleCount++;
                        // With CALIBRATION_DATA_SAMPLE_AMOUNT at 4, three dark samples in a row
                        // (for example lux 2, 3, 1) move to stage 1 and turn the window red.
                        if (CALIBRATION_DATA_SAMPLE_AMOUNT - 1 == mSampleCount) {
                            mSampleCount = 0;
                            mCalibrationStage++;
                            switchColorSet(Color.RED, Color.GREEN);
                        }
                    } else {
                        // One bright reading restarts the black count; for example lux 2, 12, 3
                        // leaves the count at 1.
                        mSampleCount = 0;
                    }
                } else if (Color.RED == color && 1 == mCalibrationStage) {
                    // The first red sample is counted but not summed, so the first reading after
                    // the colour change is discarded.
                    mSampleCount++;
                    if (null != mCalibrationData && (mSampleCount > 1)) {
                        mCalibrationData[0] += mCurrentLux;
                    }
                    // On the fourth sample the sum of samples 2 to 4 is divided by 3; for example
                    // lux 120, 122, 125 sums to 367, and integer division stores 122.
                    if (CALIBRATION_DATA_SAMPLE_AMOUNT == mSampleCount) {
                        mSampleCount = 0;
                        if (null != mCalibrationData) {
                            mCalibrationData[0] /= CALIBRATION_DATA_SAMPLE_AMOUNT - 1;
                        }
                        mCalibrationStage++;
                        // The second argument is the text colour of the readout, chosen to stay
                        // readable on the new background.
                        switchColorSet(Color.GREEN, Color.BLUE);
                    }
                } else if (Color.GREEN == color && 2 == mCalibrationStage) {
                    // Green follows the same pattern as red: discard the first sample, average the
                    // next three into index 1, then move to blue.
                    mSampleCount++;
                    if (null != mCalibrationData && (mSampleCount > 1)) {
                        mCalibrationData[1] += mCurrentLux;
                    }
                    if (CALIBRATION_DATA_SAMPLE_AMOUNT == mSampleCount) {
                        mSampleCount = 0;
                        if (null != mCalibrationData) {
                            mCalibrationData[1] /= CALIBRATION_DATA_SAMPLE_AMOUNT - 1;
                        }
                        mCalibrationStage++;
                        switchColorSet(Color.BLUE, Color.RED);
                    }
                } else if (Color.BLUE == color && 3 == mCalibrationStage) {
                    // Blue average goes to index 2, then the window turns white with black text
                    // for the last stage.
                    mSampleCount++;
                    if (null != mCalibrationData && (mSampleCount > 1)) {
                        mCalibrationData[2] += mCurrentLux;
                    }
                    if (CALIBRATION_DATA_SAMPLE_AMOUNT == mSampleCount) {
                        mSampleCount = 0;
                        if (null != mCalibrationData) {
                            mCalibrationData[2] /= CALIBRATION_DATA_SAMPLE_AMOUNT - 1;
                        }
                        mCalibrationStage++;
                        switchColorSet(Color.WHITE, Color.BLACK);
                    }
                } else if (Color.WHITE == color && 4 == mCalibrationStage) {
                    // White average goes to index 3; reaching stage 5 ends sampling because no
                    // branch matches stage 5.
                    mSampleCount++;
                    if (null != mCalibrationData && (mSampleCount > 1)) {
                        mCalibrationData[3] += mCurrentLux;
                    }
                    if (CALIBRATION_DATA_SAMPLE_AMOUNT == mSampleCount) {
                        mSampleCount = 0;
                        if (null != mCalibrationData) {
                            mCalibrationData[3] /= CALIBRATION_DATA_SAMPLE_AMOUNT - 1;
                        }
                        mCalibrationStage++;
                        // Saving and the views are handled on the UI thread; the stage check
                        // guards against the runnable running after the stage has moved on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (5 == mCalibrationStage) {
                                    boolean saveResult = false;
                                    if (null != mCalibrationData) {
                                        // The screen light sensor stores all four averages; its
                                        // boolean result decides between PASS and FAIL.
                                        saveResult = mScreenLightSensor.saveCalibrationData(mCalibrationData);
                                        if (!isFinishing()) {
                                            mCalibrationDataTv.setVisibility(View.VISIBLE);
                                            if (saveResult) {
                                                mCalibrationDataTv.setTextColor(Color.GREEN);
                                                mCalibrateResult = String.format(Locale.US, "PASS\n%s",
                                                        Arrays.toString(mCalibrationData));
                                                // In extra or diagnostic runs a pass closes the
                                                // activity with result 80001 one second later,
                                                // posted on the sensor thread's handler.
                                                if (isInExtraTest() | mIsDiagnosticModelTest) {
                                                    if (mSubHandler != null) {
                                                        mSubHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setResult(80001);
                                                                finish();
                                                            }
                                                        }, ONE_SECOND_IN_MILLIS);
                                                    }
                                                }
                                            } else {
                                                mCalibrationDataTv.setTextColor(Color.RED);
                                                mCalibrateResult = "FAIL" + "\n" + "Save Cali Data Failed";
                                                // Only acts in diagnostic runs, where it finishes
                                                // with 80002 and the failure text as PHENOMENON.
                                                setDiagnosticResult(80002,
                                                        "Save Cali Data Failed");
                                            }

                                            mCalibrationDataTv.setText(mCalibrateResult);
                                        }
                                    }
                                    // Removing the window also unregisters the listener and
                                    // restores brightness, because the mode is leak.
                                    removeView();
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Posts the colour change to the UI thread because it is called from the sensor thread. It
     * does nothing once the float window has been removed or detached.
     */
    private void switchColorSet(final int color, final int tvColor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "switchColorSet = " + Integer.toHexString(color));
                if (null == mFloatWindowView || !mFloatWindowView.isAttachedToWindow()) {
                    return;
                }
                mFloatWindowView.setBackgroundColor(color);
                if (null != mRawLuxTv) {
                    mRawLuxTv.setBackgroundColor(color);
                    mRawLuxTv.setTextColor(tvColor);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.light_sensor_calibration);

        Intent intent = getIntent();
        String tempPosition = intent.getStringExtra(SENSOR_POSITION);
        // A missing or unknown position leaves mSensorPosition null, and null selects the default
        // wise light sensor and the bottom-start readout placement.
        if (!TextUtils.isEmpty(tempPosition)) {
            try {
                mSensorPosition = SensorPosition.valueOf(tempPosition);
                Log.d(TAG, "mSensorPosition : " + mSensorPosition);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        mOffsetCalibrationTipTv = findViewById(R.id.offset_calibration_tip_tv);
        mCalibrationDataTv = findViewById(R.id.calibration_data_tv);
        mScreenSnTv = findViewById(R.id.light_screen_sn);
        mSpareScreenSnTv = findViewById(R.id.spare_light_screen_sn);
        mOffsetCalibrationBtn = findViewById(R.id.cali_offset_btn);
        mLeakCalibrationBtn = findViewById(R.id.cali_leak_btn);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The plain light sensor is the default target; on devices with wise light sensor support
        // it is replaced below by the screen sensor for the given position.
        mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.LightSensor, true);
        mScreenSn = new ScreenSn(null);
        // RIGHT_TOP picks the right main sensor, LEFT_BOTTOM picks the left one, and any other
        // position, including null, picks the generic wise light sensor.
        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
            if (SensorPosition.RIGHT_TOP.equals(mSensorPosition)) {
                mScreenLightSensor = (MainWiseLightSensorRight) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseLightSensorRight, true);
            } else if (SensorPosition.LEFT_BOTTOM.equals(mSensorPosition)) {
                mScreenLightSensor = (MainWiseLightSensorLeft) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseLightSensorLeft, true);
            } else {
                mScreenLightSensor = (WiseLightSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.WiseLightSensor, true);
            }

            mLightSensor = mScreenLightSensor;
        }
        mIsDiagnosticModelTest = intent.getBooleanExtra("DIAGNOSTIC_MODEL_TEST",
                false);

        Sensor screenLightSensor = mScreenLightSensor != null ? mScreenLightSensor.getSensor() : null;
        final Sensor sensor = mLightSensor != null ? mLightSensor.getSensor() : null;
        // With no sensor both buttons are hidden, so neither calibration can be started; the
        // remaining setup still runs.
        if (null == sensor || (SensorFeatureOptions.isWiseLightSensorSupport() && null == screenLightSensor)) {
            mOffsetCalibrationTipTv.setText("SENSOR NULL");
            mOffsetCalibrationTipTv.setTextColor(Color.RED);
            mOffsetCalibrationBtn.setVisibility(View.GONE);
            mLeakCalibrationBtn.setVisibility(View.GONE);
        }
        mLightsManager = new LightsManager(this);
        // Leak calibration and MTK offset calibration use the maximum level; other offset
        // calibration uses the default level.
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mDefaultBrightness = mLightsManager.getLcdBacklightDefaultBrightnessLevel();
        Log.i(TAG, "mMaxBrightness = " + mMaxBrightness + ", mDefaultBrightness = " + mDefaultBrightness);

        // The pass/reset/fail judgement buttons exist only in model test runs.
        if (!isInModelTest()) {
            RelativeLayout judgetmentLayout = findViewById(R.id.judgetment_layout);
            judgetmentLayout.setVisibility(View.GONE);
        } else {
            initResources();
        }

        mDisplayStatusHelper = new DisplayStatusHelper(this,
                OplusBiometricsFeatureConfig.isOpticalFingerprintSupport());

        // The background thread receives sensor events and delayed finish posts; onDestroy quits
        // it.
        mHandlerThread = new HandlerThread("Sensor_MMI");
        mHandlerThread.start();
        mSubHandler = new Handler(mHandlerThread.getLooper());

        // With no mode extra, neither button gets a listener and the activity stays open; an
        // unrecognised mode finishes at once.
        mCalibrateMode = intent.getStringExtra(EXTRA_CALIBRATION_MODE);
        if (null != mCalibrateMode) {
            if (DATA_OFFSET_CALIBRATION_MODE.equals(mCalibrateMode)) {
                setTitle(R.string.light_sensor_offset_calibration);
                mCalibrationDataTv.setVisibility(View.GONE);
                mLeakCalibrationBtn.setVisibility(View.GONE);
                mOffsetCalibrationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "offset calibration btn onClick");
                        // A sensor on the sub panel can only be calibrated while the sub display
                        // is on; otherwise the press only shows a message.
                        if (SensorPosition.SUB_PANEL_RIGHT_TOP.equals(mSensorPosition)
                                && !EngineerDisplayManager.isSubDisplayOn(LightSensorCalibration.this)) {
                            mCalibrationDataTv.setVisibility(View.VISIBLE);
                            mCalibrationDataTv.setTextColor(Color.RED);
                            mCalibrationDataTv.setText(R.string.switch_to_sub_display_message);
                            Log.e(TAG, "sub display not on");
                            return;
                        }
                        // The button is disabled while the task runs and enabled again in
                        // onPostExecute if the activity is not finishing.
                        mOffsetCalibrationBtn.setEnabled(false);
                        SensorCalibrateAsyncTask mCaliTask = new SensorCalibrateAsyncTask() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // MTK architectures register the listener with a sampling rate of
                                // 2, which also saves brightness and sets it to maximum. Other
                                // platforms only save brightness and set the default level.
                                if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()
                                        || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                    registerLightSensor(mLightSensor, 2);
                                } else {
                                    restoreBrightness();
                                    setLcdBackLightBrightness(mDefaultBrightness);
                                }
                                // The black float window covers the panel during offset
                                // calibration on wise light sensor devices.
                                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                                    addView(Color.BLACK, Color.WHITE);
                                }
                            }

                            @Override
                            protected Integer doInBackground(Object... params) {
                                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                                    // Waits up to one second for onViewAttachedToWindow to notify
                                    // mLock; if the window is already attached, the wait is
                                    // skipped.
                                    if (null == mFloatWindowView || !mFloatWindowView.isAttachedToWindow()) {
                                        Log.i(TAG, "need set calibration view");
                                        synchronized (mLock) {
                                            try {
                                                mLock.wait(WAIT_FOR_FLOAT_WINDOW_ATTACHED);
                                            } catch (InterruptedException e) {
                                                Log.i(TAG, "mLock wait got interrupt exception, " + e.getMessage());
                                            }
                                        }
                                    }
                                    // If the window still is not attached after the wait (for
                                    // example addView threw), -2 is returned and the base
                                    // calibration is skipped.
                                    if (null == mFloatWindowView || !mFloatWindowView.isAttachedToWindow()) {
                                        Log.e(TAG, "float window dismiss");
                                        return -2;
                                    }
                                    // Gives the panel one second on the black window before
                                    // calibration starts.
                                    SystemClock.sleep(ONE_SECOND_IN_MILLIS);
                                }
                                // The actual calibration is done by the base task, using the
                                // sensor passed to execute.
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(Integer errorCode) {
                                super.onPostExecute(errorCode);
                                // Result views are updated only if the activity is still alive;
                                // window removal and brightness restore below run either way.
                                if (!isFinishing()) {
                                    if (errorCode == 0) {
                                        // Missing keys read as -1, so a bad record shows as
                                        // ALS=-1, Para=-1 but still counts as a pass.
                                        JSONObject data = getTargetSensor().getSensorCalibrationData();
                                        int caliLux = data.optInt("cali_lux", -1);
                                        int caliPara = data.optInt("cali_para", -1);
                                        mCalibrationDataTv.setVisibility(View.VISIBLE);
                                        mCalibrationDataTv.setText(String.format(Locale.US, "ALS=%d, Para=%d", caliLux,
                                                caliPara));
                                        // The offset parameter is saved through WiseLightSensor
                                        // even when the plain light sensor was calibrated.
                                        WiseLightSensor.saveScreenLightOffset(caliPara);
                                        mOffsetCalibrationTipTv.setText(R.string.pass);
                                        mOffsetCalibrationTipTv.setTextColor(Color.GREEN);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isInModelTest()) {
                                                    setResult(1);
                                                    finish();
                                                }
                                            }
                                        });
                                    } else {
                                        mOffsetCalibrationTipTv.setText(R.string.fail);
                                        mOffsetCalibrationTipTv.setTextColor(Color.RED);
                                    }
                                    mOffsetCalibrationBtn.setEnabled(true);
                                }
                                // Cleanup matches the onPreExecute branches: remove the window if
                                // one was added, then unregister (MTK) or restore brightness.
                                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                                    removeView();
                                }
                                if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()
                                        || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                    unregisterLightSensor();
                                } else {
                                    resetLcdBrightness();
                                }
                            }
                        };

                        // The executed sensor must match the one doInBackground calibrates, so the
                        // wise sensor is passed when it is supported.
                        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                            mCaliTask.execute(mScreenLightSensor);
                        } else {
                            mCaliTask.execute(mLightSensor);
                        }
                    }
                });
            } else if (DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
                setTitle(R.string.screen_light_sensor_leak_calibration);
                mCalibrationDataTv.setVisibility(View.GONE);
                mOffsetCalibrationTipTv.setText(R.string.light_sensor_leak_calibration_tip);
                mOffsetCalibrationBtn.setVisibility(View.GONE);
                // Records the main display settings now, so onResume and onPause can reset and
                // restore them around the leak run.
                mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);
                mLeakCalibrationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "leak calibration btn onClick");
                        if (SensorPosition.SUB_PANEL_RIGHT_TOP.equals(mSensorPosition)
                                && !EngineerDisplayManager.isSubDisplayOn(LightSensorCalibration.this)) {
                            mCalibrationDataTv.setVisibility(View.VISIBLE);
                            mCalibrationDataTv.setTextColor(Color.RED);
                            mCalibrationDataTv.setText(R.string.switch_to_sub_display_message);
                            Log.e(TAG, "sub display not on");
                            return;
                        }
                        mLeakCalibrationBtn.setEnabled(false);
                        // The run stops if the main display setting check fails.
                        boolean isValid = mDisplayStatusHelper.verifyDisplaySetting(
                                DisplayID.MAIN_DISPLAY_ID, 0);
                        if (!isValid) {
                            Log.e(TAG, "display status error, quit calibration");
                            return;
                        }
                        // Stage, sample count and sums are reset on each press, so a second run
                        // does not add onto the first.
                        mCalibrationData = new int[4];
                        mCalibrationDataTv.setVisibility(View.GONE);
                        mSampleCount = 0;
                        mCalibrationStage = 0;
                        // Stage 0 expects black, so the window starts black with white text.
                        addView(Color.BLACK, Color.WHITE);
                        // The listener is registered with a sampling rate of 100000. Registration
                        // also saves brightness, sets it to maximum and turns on fusion light
                        // screenshots.
                        registerLightSensor(mLightSensor,
                                100 * ONE_SECOND_IN_MILLIS);

                        if (null != mScreenSn && SensorFeatureOptions.isScreenSnSupport()) {
                            // On dual panel devices the SN is bound for whichever display is on,
                            // main checked first; if neither is on, binding is skipped.
                            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                                DisplayState displayState = null;
                                if (EngineerDisplayManager.isDefaultDisplayOn(LightSensorCalibration.this)) {
                                    displayState = DisplayState.MAIN_DISPLAY_ON;
                                } else if (EngineerDisplayManager.isSubDisplayOn(LightSensorCalibration.this)) {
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
                    }
                });
            } else {
                Log.e(TAG, "unknown calibration mode");
                finish();
            }
        }
    }

    /**
     * Sends the fusionlight_shotalltime argument with 1 or 0 to the sensorservice dumpsys; leak
     * mode turns it on when registering and off when unregistering.
     */
    private void setFusionLightScreenShotAllTime(Context context, boolean enable) {
        String[] args = {"fusionlight_shotalltime", String.format(Locale.US, "%d", enable ? 1 : 0)};
        DumpsysHelper.dumpsysImpl(context, "sensorservice", args);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
        // In leak mode the main display settings are reset each time the activity comes to the
        // front and restored in onPause.
        if (DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
            mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
        if (DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
            mDisplayStatusHelper.restoreDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // In diagnostic mode this returns 80002 with a back-pressed phenomenon before super
        // starts finishing.
        setDiagnosticResult(80002,
                getResources().getString(R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages that are already due run, then stops the sensor thread.
        if (null != mHandlerThread) {
            mHandlerThread.quitSafely();
        }
    }

    /**
     * Brightness is saved before it is forced to maximum, and both happen on every call, even when
     * the listener is already registered.
     */
    private void registerLightSensor(EngineerSensor sensor, int samplingRate) {
        Log.i(TAG, "registerLightSensor");
        restoreBrightness();
        setLcdBackLightBrightness(mMaxBrightness);
        // Only the first call registers; events are delivered on mSubHandler, not the UI thread.
        if (!mIsSensorEventListenerRegistered) {
            if (DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
                setFusionLightScreenShotAllTime(LightSensorCalibration.this, true);
            }
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, sensor,
                    samplingRate, mSubHandler);
            mIsSensorEventListenerRegistered = true;
        }
    }

    /**
     * Safe to call repeatedly: the flag stops a second unregister, and resetLcdBrightness does
     * nothing once the saved values are cleared.
     */
    private void unregisterLightSensor() {
        Log.i(TAG, "unregisterLightSensor");
        if (mIsSensorEventListenerRegistered) {
            if (DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
                setFusionLightScreenShotAllTime(LightSensorCalibration.this, false);
            }
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
        resetLcdBrightness();
    }

    /**
     * Builds and attaches the full-screen calibration window with a lux readout, then starts the
     * timeout. It does nothing while a window already exists, so the colours passed are ignored
     * then.
     */
    private void addView(final int backgroundColor, final int textColor) {
        Log.i(TAG, "addView");
        if (null == mFloatWindowView) {
            mFloatWindowView = new FloatLinearLayout(LightSensorCalibration.this);

            mRawLuxTv = new TextView(LightSensorCalibration.this);
            mRawLuxTv.setTextColor(textColor);
            mRawLuxTv.setBackgroundColor(backgroundColor);
            mRawLuxTv.setTextSize(30);

            LinearLayout.LayoutParams param =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // LEFT_BOTTOM places the readout top-end and every other position bottom-start, so the
            // text stays away from the sensor corner being measured.
            if (SensorPosition.LEFT_BOTTOM.equals(mSensorPosition)) {
                param.gravity = Gravity.END;
                param.rightMargin = 50;
                param.topMargin = 50;
                mFloatWindowView.setGravity(Gravity.TOP | Gravity.END);
            } else {
                param.gravity = Gravity.START;
                param.leftMargin = 50;
                param.bottomMargin = 50;
                mFloatWindowView.setGravity(Gravity.BOTTOM | Gravity.START);
            }

            mFloatWindowView.addView(mRawLuxTv, param);

            mFloatWindowView.setOrientation(LinearLayout.VERTICAL);
            mFloatWindowView.setBackgroundColor(backgroundColor);
            // The window takes all key events; holding volume up and volume down together
            // dismisses it.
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
                    return true;
                }
            });

            // Attach wakes the offset task's wait; detach ends a leak run, however the window was
            // removed.
            mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                        LcdRefreshRateManager.setLCMFrequency(LightSensorCalibration.this,
                                true, 2);
                    }
                    // notify wakes the waiting doInBackground, which then rechecks
                    // isAttachedToWindow.
                    synchronized (mLock) {
                        mLock.notify();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    // unregisterLightSensor is idempotent, so this is harmless when removeView has
                    // already unregistered.
                    if (DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
                        unregisterLightSensor();
                        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                            LcdRefreshRateManager.setLCMFrequency(LightSensorCalibration.this,
                                    false, 2);
                        }
                        if (!isFinishing()) {
                            mLeakCalibrationBtn.setEnabled(true);
                        }
                    }
                }
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.setTitle("LIGHT_SENSOR_CALIBRATION_VIEW");
            lp.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            lp.format = PixelFormat.TRANSPARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // boot progress window type
            lp.type = 2021;
            lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            // -1 leaves the window's brightness to the system, so the backlight level set through
            // LightsManager applies.
            lp.screenBrightness = -1;
            try {
                mWindowManager.addView(mFloatWindowView, lp);

                // The 15 second timer is started only after addView succeeds; onTick does nothing.
                mCountDownTimer = new CountDownTimer(SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS,
                        ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        Log.i(TAG, "time's up, auto remove");
                        removeView();
                        setDiagnosticResult(80002,
                                getResources().getString(R.string.diagnostic_test_timeout));
                    }
                }.start();
            } catch (Exception e) {
                // If the window cannot be added, the field is cleared so a later addView call can
                // retry; no timer is started.
                Log.i(TAG, e.getMessage());
                mFloatWindowView = null;
            }
        }
    }

    /**
     * Ends the float window session. Safe to call more than once, because the field is cleared in
     * finally even if removal throws.
     */
    private void removeView() {
        Log.i(TAG, "removeView");
        // In leak mode this stops sampling and restores brightness before the window goes, and
        // re-enables the leak button.
        if (DATA_LEAK_CALIBRATION_MODE.equals(mCalibrateMode)) {
            unregisterLightSensor();
            if (!isFinishing()) {
                mLeakCalibrationBtn.setEnabled(true);
            }
        }
        if (null != mFloatWindowView) {
            try {
                if (null != mCountDownTimer) {
                    mCountDownTimer.cancel();
                }
                // Removal is skipped if the view never attached, which avoids a WindowManager
                // error.
                if (null != mFloatWindowView && mFloatWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // Clearing the volume flags keeps a half-held chord from closing the next window.
                mFloatWindowView = null;
                mVolumeKeyDown = false;
                mVolumeKeyUp = false;
            }
        }
    }

    /**
     * The pass button is hidden, so the judgement row offers only reset and fail.
     */
    private void initResources() {
        Button button = findViewById(R.id.pass);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = findViewById(R.id.reset);
        button.setOnClickListener(this);

        button = findViewById(R.id.fail);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        int id = v.getId();
        // Model test result codes: fail 3, pass 1, reset 2; each finishes the activity.
        switch (id) {
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.pass:
                setResult(1);
                finish();
                break;

            case R.id.reset:
                setResult(2);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing outside diagnostic runs. Otherwise it finishes with 80001 for method 80001,
     * 80002 with a PHENOMENON extra for method 80002, or 80002 with no extra for any other method.
     */
    private void setDiagnosticResult(int method, String phenomenon) {
        if (mIsDiagnosticModelTest) {
            switch (method) {
                case 80001: {
                    setResult(80001);
                    finish();
                    break;
                }
                case 80002: {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("PHENOMENON", phenomenon);
                    setResult(80002, mIntent);
                    finish();
                    break;
                }
                default: {
                    setResult(80002);
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Saves each setting only while its slot is -1, so calling it again before resetLcdBrightness
     * keeps the first, original values.
     */
    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        if (mOldBrightness == -1) {
            mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
            Log.i(TAG, "mOldBrightness = " + mOldBrightness);
        }
        if (mOldBrightnessMode == -1) {
            mOldBrightnessMode = LightsManager.getLcdBrightnessMode(this);
            Log.i(TAG, "mOldBrightnessMode = " + mOldBrightnessMode);
        }
        if (mOldGlobalHighBrightnessMode == -1) {
            mOldGlobalHighBrightnessMode = LightsManager.getGlobalHighBrightnessMode(this);
            Log.i(TAG, "mOldGlobalHighBrightnessMode = " + mOldGlobalHighBrightnessMode);
        }
    }

    /**
     * Writes back only the saved values and sets each slot to -1 again, so a second call does
     * nothing and the next restoreBrightness saves fresh values.
     */
    private void resetLcdBrightness() {
        Log.i(TAG, "resetLcdBrightness");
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
     * Mode 0 is set before the level, with a 500 ms pause after a mode change before the
     * brightness is written; global high brightness mode is also set to 0.
     */
    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this, 0);
            SystemClock.sleep(500);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }

    /**
     * Compares the panel serial number with the stored calibration SN, shows them, and writes the
     * serial number as the calibration SN when needed. It also sets the static
     * ScreenSn.sensorCalibrationStatus.
     */
    private void bindSn(DisplayState displayState) {
        Log.d(TAG, "bindSn");
        String serialNum;
        String caliSn;
        // Only MAIN_DISPLAY_ON and SUB_DISPLAY_ON can be read; any other state returns without
        // changing the views or flags.
        if (displayState.equals(DisplayState.MAIN_DISPLAY_ON) || displayState.equals(
                DisplayState.SUB_DISPLAY_ON)) {
            serialNum = mScreenSn.getSerialNum(displayState);
            caliSn = mScreenSn.getCaliSn(displayState);
        } else {
            Log.i(TAG, "displayState is not support");
            return;
        }
        // If either value is null, nothing is saved, the result stays false and the error text is
        // shown.
        if (serialNum != null && caliSn != null) {
            // A stored SN of "0" means nothing is bound yet: show the current SN and write it.
            if (caliSn.equals("0")) {
                Log.i(TAG, "screen_sn is not aleadly bind");
                mScreenSnTv.setText("当前屏幕SN: " + serialNum);
                mScreenSnTv.setTextColor(Color.GREEN);
                mSpareScreenSnTv.setVisibility(View.GONE);
                mNeedCaliSn = true;
                ScreenSn.sensorCalibrationStatus = true;
            } else if (caliSn.equals(serialNum)) {
                Log.i(TAG, "screen_sn is bind");
                mScreenSnTv.setText("当前屏幕SN: " + serialNum);
                mScreenSnTv.setTextColor(Color.GREEN);
                mSpareScreenSnTv.setVisibility(View.GONE);
                mNeedCaliSn = false;
                mBindSnResult = true;
                ScreenSn.sensorCalibrationStatus = true;
            } else if (!caliSn.equals(serialNum)) {
                Log.i(TAG, "screen_sn is bind but screen_sn is change");
                mScreenSnTv.setText("上次屏幕SN: " + caliSn);
                mScreenSnTv.setTextColor(Color.WHITE);
                mSpareScreenSnTv.setText("当前屏幕SN: " + serialNum);
                mSpareScreenSnTv.setTextColor(Color.GREEN);
                mSpareScreenSnTv.setVisibility(View.VISIBLE);
                mNeedCaliSn = true;
                ScreenSn.sensorCalibrationStatus = false;
            }
        } else {
            mNeedCaliSn = false;
            mBindSnResult = false;
            ScreenSn.sensorCalibrationStatus = false;
        }
        if (mNeedCaliSn) {
            Log.i(TAG, "mNeedCaliSn");
            if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
                // The second argument is 1 for the main display and 0 for the sub display.
                mBindSnResult = mScreenSn.saveCalibrationData(serialNum, 1);
            } else if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                mBindSnResult = mScreenSn.saveCalibrationData(serialNum, 0);
            }
        }
        Log.i(TAG, "BindSnResult = " + mBindSnResult);
        // Any failed or skipped bind shows the error in red in the spare SN view, replacing
        // whatever SN text was there.
        if (!mBindSnResult) {
            mSpareScreenSnTv.setText("bindSn is error");
            mSpareScreenSnTv.setVisibility(View.VISIBLE);
            mSpareScreenSnTv.setTextColor(Color.RED);
        }
    }
}
