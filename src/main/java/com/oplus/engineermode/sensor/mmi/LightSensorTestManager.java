/*
 * Runs the ambient light sensor factory tests behind numbered MMI commands: handleCommand picks a
 * branch by command code, starts or stops sensor listeners, reports the latest lux and answers
 * each request through sendResponse. Listeners are registered with the background mSubHandler and
 * mostly store readings in fields that later commands read, while listener-driven view changes are
 * posted to the main-thread mHandler. Screen-light calibration needs a fixed call order: 195 adds
 * the full-screen overlay and registers the listener with the stage at -1, 2767 resets the stage
 * to 0 so the listener steps the overlay through black, red, green, blue and white, and 2768 reads
 * the averaged result. The leak test pairs 369, which starts recording into a five-entry window,
 * with 370, which averages that window and removes the overlay. The overlay is also removed on
 * 197, when its 60-second timer ends, or when both volume keys are held.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.core.sdk.utils.OplusResourceManagerHelper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.sdk.constants.DisplayStatusHelper;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.BackLightSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 环境光传感器 MMI 测试控制管理
 */
public class LightSensorTestManager extends CommandExcutor {
    private static final String TAG = "LightSensorTestManager";

    /**
     * Pause taken on the command thread in 195, right after the main display setting is reset and
     * before the overlay is added.
     */
    private static final int SLEEP_200_MS = 200;
    /**
     * Stage 0 counts a black-screen reading only while its lux is below this bound: a reading of 9
     * counts, while a reading of 10 resets the count to zero.
     */
    private static final int BLACK_SCREEN_RAW_LUX_MAX = 10;
    /**
     * Lifetime of the overlay: the CountDownTimer started in addView calls removeView when this
     * runs out, whatever stage the calibration has reached.
     */
    private static final int SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 60 * 1000;
    /**
     * Size of the sliding window kept by the leak test; 370 reports a pass only when the window
     * holds exactly this many readings.
     */
    private static final int LIGHT_SENSOR_LEAK_SAMPLE_AMOUNT = 5;
    /**
     * Readings taken per colour in screen-light calibration; the first one is dropped, so each
     * average is taken over this value minus one, that is three readings.
     */
    private static final int CALIBRATION_DATA_SAMPLE_AMOUNT = 4;
    /**
     * Tick interval of the overlay timer; its onTick does nothing, so only the total time matters.
     */
    private static final int ONE_SECOND_IN_MILLIS = 1000;

    /**
     * Log tags, one for each sub-test, so the logs of one command family can be filtered apart
     * from the others.
     */
    private static final String TAG_SUB1 = "LightSensorMMI_Test_Light";
    private static final String TAG_SUB2 = "LightSensorMMI_Test_BackLight";
    private static final String TAG_SUB3 = "LightSensorMMI_Leak_Test_WiseLight";
    private static final String TAG_SUB4 = "LightSensorMMI_Cali_Light";
    private static final String TAG_SUB5 = "LightSensorMMI_Cali_BackLight";
    private static final String TAG_SUB6 = "LightSensorMMI_Cali_ScreenLight";

    /**
     * Main-thread handler; text and colour changes on the overlay views go through it because the
     * sensor callbacks do not run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Handler on the dedicated high-priority thread started in the constructor; it is passed to
     * every listener registration in this class.
     */
    private Handler mSubHandler;

    private WiseLightSensor mWiseLightSensor;

    private LightSensor mLightSensor;

    private BackLightSensor mBackLightSensor;

    /**
     * Calibration factor and row coefficient read afresh by each 196 call on wise-light devices;
     * both are in thousandths and are used only when both are positive.
     */
    private int mWiseLightCalibrateData;
    private int mWiseLightRowCoe;

    /**
     * Gate for leak-test recording, set by 369 after the listener is registered and cleared by 370
     * when it passes.
     */
    private boolean mStartMonitor;
    /**
     * Null until the first 369; each 369 replaces it with a new empty list, so readings from an
     * earlier run are dropped.
     */
    private List<Integer> mLightSensorValueRecord = null;
    /**
     * Guards the leak record between the sensor callback thread, which appends, and the command
     * thread, which copies it in 370.
     */
    private final Object mLightSensorValueLock = new Object();

    /**
     * Last plain light sensor reading, -1 until the first event; 196 reports it on devices without
     * a wise-light sensor.
     */
    private int mLightSensorData = -1;
    private final SensorEventListener2 mLightSensorListener = new SensorEventListener2() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    sensorEvent.sensor.getName(), Arrays.toString(sensorEvent.values)));
            // The float reading is truncated toward zero, so 12.7 lux is stored as 12.
            mLightSensorData = (int) sensorEvent.values[0];
            if (mStartMonitor) {
                if (mLightSensorValueRecord != null) {
                    synchronized (mLightSensorValueLock) {
                        // Keeps only the newest readings: once five are stored, the oldest is
                        // dropped before each append, so the sixth reading pushes out the first.
                        if (mLightSensorValueRecord.size() >= LIGHT_SENSOR_LEAK_SAMPLE_AMOUNT) {
                            mLightSensorValueRecord.remove(0);
                        }

                        Log.i(TAG, "light leak test : lux = " + mLightSensorData);
                        mLightSensorValueRecord.add(mLightSensorData);
                    }

                    // The text view may only be touched on the main thread, so the display update
                    // is posted to mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mRawLuxTv) {
                                mRawLuxTv.setText(String.format(
                                        Locale.US, "%d", mLightSensorData));
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFlushCompleted(Sensor sensor) {
            Log.i(TAG, "onFlushCompleted");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Counts overlapping 4864 requests; it is reset to 0 when the calibration finishes or right
     * away if the device has no back light sensor.
     */
    private int mBackLightCaliDone = 0;

    /**
     * Set when a 207 calibration starts and cleared only in its onPostExecute; a 207 that arrives
     * in between is answered with FAIL at once.
     */
    private boolean mInCalibrating = false;

    private LightsManager mLightsManager;
    /**
     * Brightness level that the screen-light listener requires in the event's brightness field
     * before it counts a sample; 195 sets it to the maximum and 2769 to half.
     */
    private int mTargetBrightness;
    private int mMaxBrightness;
    /**
     * Rounded-up half of the maximum level, for example (255 + 1) / 2 = 128 or (2047 + 1) / 2 =
     * 1024.
     */
    private int mHalfBrightness;

    /**
     * Created in addView; it stays null until the first overlay is built, so the brightness
     * updates in 207, 2769 and 2767 are skipped before that.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    /**
     * Latest lux from the screen-light listener, read by 196 on wise-light devices; the brightness
     * next to it is compared against mTargetBrightness.
     */
    private int mCurrentLux;
    private int mCurrentBrightness;
    private FloatRelativeLayout mFloatWindowView;
    private ImageView mLightLeakTestImageView;
    private TextView mRawLuxTv;

    /**
     * Number of accepted events in the current calibration stage; it is reset to 0 each time the
     * stage advances.
     */
    private int mSampleCount;
    /**
     * Screen-light calibration state: -1 after 195 means idle, 0 to 4 wait for black, red, green,
     * blue and white, and 5 means done; only 2767 moves it back to 0.
     */
    private int mCalibrationStage;
    private CountDownTimer mCountDownTimer;

    /**
     * Press state of the two volume keys on the overlay; holding both at once removes the overlay.
     */
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;

    /**
     * Drives screen-light calibration: each event carries lux, current brightness and the RGB
     * colour seen, and the listener advances the stage once it has enough matching readings.
     */
    private final SensorEventListener mScreenLightSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s", sensorEvent.sensor.getName(), Arrays.toString(sensorEvent.values)));
            if (mLightSensor == null) {
                return;
            }

            // Events from any sensor whose type differs from the light sensor's are ignored, since
            // their value layout is not the one read below.
            if (mLightSensor.getSensorType() != sensorEvent.sensor.getType()) {
                return;
            }
            // Lux is read from index 1, brightness from index 9 and the colour channels from
            // indexes 5 to 7, with each value truncated to int.
            mCurrentLux = (int) sensorEvent.values[1];
            mCurrentBrightness = (int) sensorEvent.values[9];
            final int r = (int) sensorEvent.values[5];
            final int g = (int) sensorEvent.values[6];
            final int b = (int) sensorEvent.values[7];
            // Color.rgb sets alpha to 0xFF, so the comparisons below match only exact channel
            // values, for example 255, 0, 0 for red; any other colour is ignored.
            final int color = Color.rgb(r, g, b);
            Log.i(TAG, String.format(Locale.US, "color=%x", color));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mRawLuxTv) {
                        mRawLuxTv.setText(String.format(Locale.US, "%d\n%d/%d\n%d,%d,%d",
                                mCurrentLux, mCurrentBrightness, mMaxBrightness, r, g, b));
                    }
                }
            });

            // A reading counts only when its colour, the current stage and the target brightness
            // all match; readings left over from the previous colour after a switch fall through.
            if (Color.BLACK == color) {
                // Stage 0 needs three black-screen readings in a row below the dark bound before
                // red is shown; a single brighter reading starts the count over.
                if (mCalibrationStage == 0 && mCurrentBrightness == mTargetBrightness) {
                    if (mCurrentLux < BLACK_SCREEN_RAW_LUX_MAX) {
                        ++mSampleCount;
                        if (mSampleCount == 3) {
                            mSampleCount = 0;
                            ++mCalibrationStage;
                            // The colour switch is posted to the main thread, so a few more black
                            // readings may still arrive; they are ignored because stage 1 accepts
                            // only red.
                            switchColorSet(Color.RED, Color.GREEN);
                        }
                    } else {
                        mSampleCount = 0;
                    }
                }
            } else if (Color.RED == color) {
                if (mCalibrationStage == 1 && mCurrentBrightness == mTargetBrightness) {
                    // The sample count moves on for every accepted reading, but only readings 2 to
                    // 4 are added into the red slot.
                    ++mSampleCount;

                    //First one is not stable
                    if (mScreenLightSensorResult != null && mSampleCount > 1) {
                        mScreenLightSensorResult.mParameter[0] += mCurrentLux;
                    }

                    // Example: readings 500, 300, 303 and 306 add up to 909 in the slot, and 909 /
                    // 3 = 303 is stored; integer division drops any remainder.
                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        if (mScreenLightSensorResult != null) {
                            mScreenLightSensorResult.mParameter[0] = (mScreenLightSensorResult.mParameter[0] / (CALIBRATION_DATA_SAMPLE_AMOUNT - 1));
                        }

                        ++mCalibrationStage;
                        // Green background with blue text is shown next; stage 2 then waits for
                        // green readings.
                        switchColorSet(Color.GREEN, Color.BLUE);
                    }
                }
            } else if (Color.GREEN == color) {
                if (mCalibrationStage == 2 && mCurrentBrightness == mTargetBrightness) {
                    // Same sampling as red: four readings, the first dropped, the other three
                    // averaged into slot 1.
                    ++mSampleCount;

                    //First one is not stable
                    if (mScreenLightSensorResult != null && mSampleCount > 1) {
                        mScreenLightSensorResult.mParameter[1] += mCurrentLux;
                    }

                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        if (mScreenLightSensorResult != null) {
                            mScreenLightSensorResult.mParameter[1] = (mScreenLightSensorResult.mParameter[1] / (CALIBRATION_DATA_SAMPLE_AMOUNT - 1));
                        }

                        ++mCalibrationStage;
                        // Blue background with red text is shown next, for stage 3.
                        switchColorSet(Color.BLUE, Color.RED);
                    }
                }
            } else if (Color.BLUE == color) {
                if (mCalibrationStage == 3 && mCurrentBrightness == mTargetBrightness) {
                    // Blue readings are averaged the same way into slot 2.
                    ++mSampleCount;

                    //First one is not stable
                    if (mScreenLightSensorResult != null && mSampleCount > 1) {
                        mScreenLightSensorResult.mParameter[2] += mCurrentLux;
                    }

                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        if (mScreenLightSensorResult != null) {
                            mScreenLightSensorResult.mParameter[2] = (mScreenLightSensorResult.mParameter[2] / (CALIBRATION_DATA_SAMPLE_AMOUNT - 1));
                        }

                        ++mCalibrationStage;
                        // White background with black text is shown next, for the last stage.
                        switchColorSet(Color.WHITE, Color.BLACK);
                    }
                }
            } else if (Color.WHITE == color) {
                if (mCalibrationStage == 4 && mCurrentBrightness == mTargetBrightness) {
                    // White readings are averaged into slot 3; after this all four slots hold
                    // averages.
                    ++mSampleCount;

                    //First one is not stable
                    if (mScreenLightSensorResult != null && mSampleCount > 1) {
                        mScreenLightSensorResult.mParameter[3] += mCurrentLux;
                    }

                    if (mSampleCount == CALIBRATION_DATA_SAMPLE_AMOUNT) {
                        mSampleCount = 0;
                        if (mScreenLightSensorResult != null) {
                            mScreenLightSensorResult.mParameter[3] = (mScreenLightSensorResult.mParameter[3] / (CALIBRATION_DATA_SAMPLE_AMOUNT - 1));
                        }

                        ++mCalibrationStage;
                        // Stage 5 is reached only here, so the result is set once per calibration
                        // started by 2767.
                        if (mCalibrationStage == 5) {
                            if (mScreenLightSensorResult != null) {
                                // The flag is true after 195 and false after 2769; when it is
                                // false the run is marked as passed without writing anything to
                                // the sensor.
                                if (mNeedSaveCaliData) {
                                    // The four averages, in red, green, blue and white order, are
                                    // handed to the wise-light sensor, and its return value
                                    // becomes the result that 2768 reports.
                                    boolean result = mWiseLightSensor.saveCalibrationData(mScreenLightSensorResult.mParameter);
                                    mScreenLightSensorResult.mResult = result ? Boolean.TRUE : Boolean.FALSE;
                                } else {
                                    mScreenLightSensorResult.mResult = Boolean.TRUE;
                                }
                                Log.i(TAG, String.format(Locale.US, "mScreenLightSensorResult = %s", Boolean.toString(mScreenLightSensorResult.mResult)));
                            }

                            // The overlay goes back to black with white text; with the stage at 5
                            // no colour is accepted any more until 2767 resets it.
                            switchColorSet(Color.BLACK, Color.WHITE);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    /**
     * Holds the four colour averages and the pass flag; 2767 creates a new one for each run and
     * 2768 reads it.
     */
    private ScreenLightSensorResult mScreenLightSensorResult;

    /**
     * Last back light reading, truncated to int, -1 until the first event; 4865 reports it.
     */
    private int mBackLightSensorData = -1;
    private final SensorEventListener mBackLightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.i(TAG_SUB2, String.format(Locale.US, "%s onSensorChanged1 : %s", sensorEvent.sensor.getName(), Arrays.toString(sensorEvent.values)));
            mBackLightSensorData = (int) sensorEvent.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Created only on wise-light devices; the wise-light paths in 195 and the overlay's detach
     * handler call it.
     */
    private DisplayStatusHelper mDisplayStatusHelper;

    private ScreenSn mScreenSn;
    /**
     * Whether the end of screen-light calibration writes the averages to the sensor; 195 sets it
     * and 2769 clears it.
     */
    private boolean mNeedSaveCaliData;
    /**
     * Outcome of the latest serial bind in bindSn; it is logged there but not reported in any
     * response.
     */
    private boolean mBindSnResult;
    private boolean mNeedCaliSn = false;

    public LightSensorTestManager(Context context) {
        super(context);

        // Dedicated thread whose looper backs mSubHandler, so sensor callbacks can run without
        // waiting on the main thread.
        HandlerThread handlerThread = new HandlerThread("Sensor_Light_Sensor");
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        mSubHandler = new Handler(handlerThread.getLooper());

        mLightsManager = new LightsManager(context);
        // Brightness mode is set to 0, and global high brightness mode is turned off if it is on,
        // before the maximum backlight level is read.
        LightsManager.setLcdBrightnessMode(mContext, 0);
        int ghbm = LightsManager.getGlobalHighBrightnessMode(context);
        Log.i(TAG, "ghbm = " + ghbm);
        if (ghbm == 1) {
            LightsManager.setGlobalHighBrightnessMode(context, 0);
        }
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mHalfBrightness = (mMaxBrightness + 1) / 2;

        Log.i(TAG, "mMaxBrightness = " + mMaxBrightness + ", mHalfBrightness = " + mHalfBrightness);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Each sensor is fetched by type and cast to its class; all three are fetched, whichever
        // of them the device supports.
        mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LightSensor, true);
        mWiseLightSensor = (WiseLightSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.WiseLightSensor, true);
        mBackLightSensor = (BackLightSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.BackLightSensor, true);

        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
            mDisplayStatusHelper = new DisplayStatusHelper(mContext, OplusBiometricsFeatureConfig.isOpticalFingerprintSupport());
            mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);
        }
    }

    @Override
    public void handleCommand(MMIRequest mmiRequest) {
        // The response starts as a copy of the request, so every branch only adds its result, data
        // and parameters before sending.
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(mmiRequest);

        int cmd = mmiRequest.getMMICmd();

        // The command is logged in hex, for example 207 is logged as 0xcf.
        String commandLog = String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd));

        switch (cmd) {
            case 207: { // light sensor calibration
                Log.i(TAG_SUB4, commandLog);
                Log.d(TAG_SUB4, "Light Sensor Cali");

                // A calibration is already running, so this request fails at once and the running
                // task keeps the one later response.
                if (mInCalibrating) {
                    if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                        Log.i(TAG_SUB4, "other command in calibrating, just ignore this command");
                    }

                    mmiResponse.setCompatibleResponseResult(false);
                    mmiResponse.setResult(MMICommandResult.FAIL);
                    sendResponse(mmiResponse);
                    return;
                }

                // Set before the task starts and cleared only in onPostExecute, which rejects any
                // overlapping 207 until then.
                mInCalibrating = true;
                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                    Log.i(TAG_SUB4, "WiseLight Cali Start");
                    if (null != mFloatWindowView && mFloatWindowView.isAttachedToWindow()) {
                        Log.i(TAG_SUB4, "invalidate");
                        mFloatWindowView.invalidate();
                    }

                    // The overlay only exists if 195 added it; its brightness is set to target
                    // over maximum, for example 1024 / 2047 gives about 0.5.
                    if (mLayoutParams != null) {
                        Log.i(TAG_SUB4, "updateViewLayout");
                        mLayoutParams.screenBrightness = (float) mTargetBrightness * 1.0f / mMaxBrightness;
                        mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                    }
                } else {
                    Log.i(TAG_SUB4, "Light Cali Start");
                }

                // The task runs on the wise-light sensor when that is supported, otherwise on the
                // plain light sensor; a result of 0 means pass.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer calibrationResult) {
                        super.onPostExecute(calibrationResult);
                        Log.i(TAG_SUB4, "CaliResult = " + calibrationResult);
                        // The light listener is flushed once calibration is over, whatever its
                        // result.
                        EngineerSensorManager.getInstance().flush(mLightSensorListener);
                        LightSensorResult lightSensorResult = new LightSensorResult();
                        if (calibrationResult == 0) {
                            Log.i(TAG_SUB4, "cali is pass");
                            EngineerSensor lightSensor = getTargetSensor();
                            if (lightSensor != null) {
                                lightSensorResult.mResult = 1;
                                // The stored calibration parameter, or -1 if the key is absent, is
                                // reported and also saved as the screen-light offset.
                                lightSensorResult.mParameter = lightSensor.getSensorCalibrationData().optInt("cali_para", -1);
                                WiseLightSensor.saveScreenLightOffset(lightSensorResult.mParameter);
                            }
                        } else {
                            Log.i(TAG_SUB4, "cali is fail");
                            // On failure the parameter keeps whatever value LightSensorResult
                            // starts with.
                            lightSensorResult.mResult = 0;
                        }

                        mInCalibrating = false;

                        // The result is sent twice over: as a named JSON parameter and as the byte
                        // array for older clients.
                        mmiResponse.appendParameter("cali_para", lightSensorResult.mParameter);
                        mmiResponse.setCompatibleResponseData(lightSensorResult.toByteArray());
                        mmiResponse.setResult(lightSensorResult.mResult == 1 ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(true);
                        sendResponse(mmiResponse);
                    }
                }.execute(SensorFeatureOptions.isWiseLightSensorSupport() ? mWiseLightSensor : mLightSensor);
                return;
            }
            case 4864: { // back light sensor calibration
                Log.i(TAG_SUB5, commandLog);
                Log.i(TAG_SUB5, "BackLight Cali Start");
                // Only the call that moves this counter from 0 to 1 starts a calibration. Later
                // calls return without sending any response. The counter goes back to 0 in
                // onPostExecute, or at once on a device without a back light sensor.
                ++mBackLightCaliDone;
                if (mBackLightCaliDone == 1) {
                    // Same flow as 207, except that the result is not saved as a screen-light
                    // offset.
                    SensorCalibrateAsyncTask backLightSensorCali = new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPostExecute(Integer calibrationResult) {
                            super.onPostExecute(calibrationResult);
                            LightSensorResult lightSensorResult = new LightSensorResult();
                            Log.i(TAG_SUB5, "CaliResult = " + calibrationResult);
                            if (calibrationResult == 0) {
                                Log.i(TAG_SUB5, "cali is pass");
                                EngineerSensor lightSensor = getTargetSensor();
                                if (lightSensor != null) {
                                    lightSensorResult.mResult = 1;
                                    lightSensorResult.mParameter = lightSensor.getSensorCalibrationData().optInt("cali_para", -1);
                                }
                            } else {
                                Log.i(TAG_SUB5, "cali is fail");
                                lightSensorResult.mResult = 0;
                            }

                            mBackLightCaliDone = 0;

                            mmiResponse.appendParameter("cali_para", lightSensorResult.mParameter);
                            mmiResponse.setCompatibleResponseData(lightSensorResult.toByteArray());
                            mmiResponse.setResult(lightSensorResult.mResult == 1 ? MMICommandResult.PASS : MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(true);
                            sendResponse(mmiResponse);
                        }
                    };
                    // Without a back light sensor the counter is reset at once so that a later
                    // 4864 can run again, and the host is told the command is not supported.
                    if (SensorFeatureOptions.isBackLightSensorSuport()) {
                        backLightSensorCali.execute(mBackLightSensor);
                    } else {
                        mBackLightCaliDone = 0;
                        mmiResponse.setCompatibleResponseResult(false);
                        mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                        sendResponse(mmiResponse);
                    }
                }
                return;
            }
            case 195: { // light sensor test start
                Log.i(TAG_SUB1, commandLog);

                // Wise-light start: the display setting is reset and the stage is parked at -1, so
                // the listener shows readings but takes no samples until 2767.
                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                    Log.i(TAG_SUB1, "WiseLight Sensor Start");
                    mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
                    SystemClock.sleep(SLEEP_200_MS);

                    mCalibrationStage = -1;
                    mNeedSaveCaliData = true;
                    // Each 195 restores full brightness and saving, undoing an earlier 2769.
                    mTargetBrightness = mMaxBrightness;
                    // addView does nothing if an overlay already exists, so an existing overlay
                    // keeps its colours and timer.
                    addView(Color.BLACK, Color.WHITE, false);
                    registerWiseLightSensor();
                } else {
                    Log.i(TAG_SUB1, "Light Sensor Start");
                    startListeningLightSensor();
                }

                // The back light listener is started on its own, independent of which light sensor
                // path ran above.
                if (SensorFeatureOptions.isBackLightSensorSuport()) {
                    Log.i(TAG_SUB1, "BackLight Sensor Start");
                    registerBackLightSensorListener();
                }
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                return;
            }
            case 196: { // light sensor get data
                Log.i(TAG_SUB1, commandLog);
                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                    Log.i(TAG_SUB1, "WiseLight Sensor Get Data");
                    // If the wise-light sensor is missing, no lux is added but the command still
                    // reports PASS.
                    if (mWiseLightSensor != null) {
                        JSONObject caliData = mWiseLightSensor.getSensorCalibrationData();
                        mWiseLightCalibrateData = caliData.optInt("cali_para", -1);
                        mWiseLightRowCoe = caliData.optInt("row_coe", -1);
                        Log.i(TAG_SUB1, String.format(Locale.US, "caliPara=%d, rowCoe=%d", mWiseLightCalibrateData, mWiseLightRowCoe));

                        if (mWiseLightCalibrateData > 0 && mWiseLightRowCoe > 0) {
                            // Lux is scaled by both factors in thousandths, left to right: with
                            // lux 200, factor 1100 and coefficient 950, 200 * 1100 / 1000 = 220,
                            // then 220 * 950 / 1000 = 209.
                            int result = (mCurrentLux * mWiseLightCalibrateData / 1000 * mWiseLightRowCoe / 1000);
                            mmiResponse.appendParameter("lux", result);
                            mmiResponse.setCompatibleResponseData(Utils.toByteArray(result));
                            Log.d(TAG_SUB1, "sc_result = " + result);
                        } else {
                            mmiResponse.appendParameter("lux", mCurrentLux);
                            mmiResponse.setCompatibleResponseData(Utils.toByteArray(mCurrentLux));
                            Log.d(TAG_SUB1, "sc_result = " + mCurrentLux);
                        }
                    }
                } else {
                    Log.d(TAG_SUB1, "lux = " + mLightSensorData);
                    mmiResponse.appendParameter("lux", mLightSensorData);
                    mmiResponse.setCompatibleResponseData(Utils.toByteArray(mLightSensorData));
                }

                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                return;
            }
            case 197: { // light sensor test stop
                Log.i(TAG_SUB1, commandLog);
                // Removing the overlay also unregisters the screen-light listener through its
                // detach handler; the explicit unregister also covers the case where no overlay is
                // attached.
                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                    Log.i(TAG_SUB1, "WiseLight Sensor Exit");
                    removeView();
                    unregisterScreenLightSensor();
                } else {
                    Log.i(TAG_SUB1, "Light Sensor Exit");
                    stopListeningLightSensor();
                }

                if (SensorFeatureOptions.isBackLightSensorSuport()) {
                    Log.i(TAG_SUB1, "BackLight Sensor Exit");
                    unregisterBackLightSensorListener();
                }
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                return;
            }
            case 369: { // light leak test start
                Log.i(TAG_SUB3, commandLog);
                Log.i(TAG_SUB3, "Leak Test Start");
                // A fresh window is created per run, so only readings taken after this command
                // count.
                mLightSensorValueRecord = new ArrayList<>(LIGHT_SENSOR_LEAK_SAMPLE_AMOUNT);

                // black background, semi-transparent white text
                addView(Color.BLACK, 0x80FFFFFF, true);
                registerLightSensorListener();
                // Set after registering, so a reading that arrives in between is shown nowhere and
                // not recorded.
                mStartMonitor = true;
                mmiResponse.setCompatibleResponseResult(true);
                mmiResponse.setResult(MMICommandResult.PASS);
                sendResponse(mmiResponse);
                return;
            }
            case 370: { // light leak test result
                Log.i(TAG_SUB3, commandLog);
                Log.i(TAG_SUB3, "Get Leak Test Result");
                List<Integer> leakRecord;
                // The window is copied under the lock so the sum below cannot race with the
                // listener adding or dropping entries.
                synchronized (mLightSensorValueLock) {
                    leakRecord = mLightSensorValueRecord == null ? null : new ArrayList<>(mLightSensorValueRecord);
                }
                // The test passes only with exactly five readings; for example, if only three
                // events arrived before 370, it fails.
                if (leakRecord != null && leakRecord.size() == LIGHT_SENSOR_LEAK_SAMPLE_AMOUNT) {
                    Log.i(TAG_SUB3, "Leak Test is Pass");
                    mStartMonitor = false;
                    int leakLightAverage = 0;
                    for (int data : leakRecord) {
                        Log.i(TAG_SUB3, "mLightSensorValueRecord : " + data);
                        leakLightAverage += data;
                    }
                    // Integer average: readings 3, 4, 5, 4 and 5 sum to 21, and 21 / 5 reports 4.
                    leakLightAverage = leakLightAverage / LIGHT_SENSOR_LEAK_SAMPLE_AMOUNT;
                    Log.i(TAG_SUB3, "leakLightAverage = " + leakLightAverage);

                    mmiResponse.appendParameter("leak_lux", leakLightAverage);
                    mmiResponse.setCompatibleResponseData(Utils.toByteArray(leakLightAverage));
                    mmiResponse.setCompatibleResponseResult(true);
                    mmiResponse.setResult(MMICommandResult.PASS);
                } else {
                    Log.i(TAG_SUB3, "Leak Test is Fail");
                    mmiResponse.setCompatibleResponseResult(false);
                    mmiResponse.setResult(MMICommandResult.FAIL);
                }

                // Both outcomes stop the listener and remove the overlay before replying.
                unregisterLightSensorListener();
                removeView();
                sendResponse(mmiResponse);
                return;
            }
            case 2769: { // screen light calibration switch mode
                Log.i(TAG_SUB6, commandLog);
                Log.i(TAG_SUB6, "Switch Mode");

                // Switches the next calibration to half brightness and turns off saving; a running
                // overlay has its brightness changed right away.
                mTargetBrightness = mHalfBrightness;
                if (mLayoutParams != null && mFloatWindowView != null) {
                    mLayoutParams.screenBrightness = (float) mTargetBrightness * 1.0f / mMaxBrightness;
                    mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                }

                mNeedSaveCaliData = false;
                mmiResponse.setCompatibleResponseResult(true);
                mmiResponse.setResult(MMICommandResult.PASS);
                sendResponse(mmiResponse);

                // break leaves the switch just as return does in the other branches.
                break;
            }
            case 2767: { // screen light calibration start
                Log.i(TAG_SUB6, commandLog);
                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                    Log.i(TAG_SUB6, "WiseLight Sensor Cali Start");
                    // The overlay brightness is reapplied so that the events' brightness can match
                    // mTargetBrightness.
                    if (mLayoutParams != null && mFloatWindowView != null) {
                        mLayoutParams.screenBrightness = (float) mTargetBrightness * 1.0f / mMaxBrightness;
                        mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                    }

                    // A new result replaces any previous run, so 2768 reports a pass only once
                    // this run reaches stage 5.
                    mScreenLightSensorResult = new ScreenLightSensorResult();

                    // Starting at stage 0 with no samples makes the listener wait for dark
                    // black-screen readings first.
                    mSampleCount = 0;
                    mCalibrationStage = 0;

                    mScreenSn = new ScreenSn(null);
                    //bind screen_sn
                    DisplayState displayState = null;
                    // On dual-panel devices the serial of whichever panel is on is bound, checking
                    // the main panel first; if neither is on, nothing is bound.
                    if (SensorFeatureOptions.isScreenSnSupport()) {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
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

                    // PASS here only means calibration has started; the stages finish later in the
                    // listener, and the host reads the outcome with 2768.
                    mmiResponse.setCompatibleResponseResult(true);
                    mmiResponse.setResult(MMICommandResult.PASS);
                } else {
                    Log.i(TAG_SUB6, "WiseLight is not support");
                    mmiResponse.setCompatibleResponseResult(false);
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                }
                sendResponse(mmiResponse);
                return;
            }
            case 2768: { // screen light calibration result
                Log.i(TAG_SUB6, commandLog);
                if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                    Log.i(TAG_SUB6, "WiseLight Get Cali Result");
                    // A pass needs the result flag set at stage 5; an unfinished or failed run
                    // takes the FAIL branch.
                    if (mScreenLightSensorResult != null && mScreenLightSensorResult.mResult) {
                        mmiResponse.appendParameter("R_MAX", mScreenLightSensorResult.mParameter[0]);
                        mmiResponse.appendParameter("G_MAX", mScreenLightSensorResult.mParameter[1]);
                        mmiResponse.appendParameter("B_MAX", mScreenLightSensorResult.mParameter[2]);
                        mmiResponse.appendParameter("W_MAX", mScreenLightSensorResult.mParameter[3]);
                        mmiResponse.setResult(MMICommandResult.PASS);
                        mmiResponse.setCompatibleResponseData(mScreenLightSensorResult.toByteArray());
                        Log.i(TAG_SUB6, "mScreenLightSensorResult = " + Arrays.toString(mScreenLightSensorResult.mParameter));
                    } else {
                        Log.i(TAG_SUB6, "WiseLight  Cali Fail");
                        // On failure the compatible data carries a single false value in place of
                        // the four averages.
                        mmiResponse.setCompatibleResponseData(Utils.toByteArray(false));
                        mmiResponse.setResult(MMICommandResult.FAIL);
                    }
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    Log.i(TAG_SUB6, "WiseLight is not support");
                    mmiResponse.setCompatibleResponseResult(false);
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                }
                sendResponse(mmiResponse);
                return;
            }
            case 4865: { // back light sensor get data
                Log.i(TAG_SUB2, commandLog);
                Log.d(TAG_SUB2, "Back Light Sensor Get Data");
                Log.d(TAG_SUB2, "result = " + mBackLightSensorData);
                // Reports the last back light reading as is; it is -1 if the listener has not
                // delivered an event yet.
                mmiResponse.appendParameter("lux", mBackLightSensorData);
                mmiResponse.setCompatibleResponseData(Utils.toByteArray(mBackLightSensorData));
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                return;
            }
            default:
                // Unknown commands are answered with the response copied from the request, with no
                // result set here.
                sendResponse(mmiResponse);
                break;
        }
    }

    /**
     * Recolours the overlay and its text view on the main thread; nothing is changed if the
     * overlay is not attached.
     */
    private void switchColorSet(final int backgroundColor, final int textColor) {
        Log.i(TAG, String.format(Locale.US, "call switchColorSet backgroundColor=%s", Integer.toHexString(backgroundColor)));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Before recolouring, a scene action is requested from the resource manager with a
                // value of 2000.
                OplusResourceManagerHelper.setSceneAction(LightSensorTestManager.class,
                        "ORMS_ACTION_OIFACE_GAME_BOOST_L3", 2000);
                Log.i(TAG, "in switchColorSet");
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
     * Plain light listener at the fastest rate, with callbacks on mSubHandler; used by 195, 369
     * and their stop commands.
     */
    private void registerLightSensorListener() {
        Log.d(TAG_SUB1, "registerListener");
        EngineerSensorManager.getInstance().registerListener(mLightSensorListener, mLightSensor, SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
    }

    private void unregisterLightSensorListener() {
        Log.d(TAG_SUB1, "unregisterListener");
        EngineerSensorManager.getInstance().unregisterListener(mLightSensorListener);
    }

    /**
     * Back light listener at the fastest rate, on the same background handler as the light
     * listener.
     */
    private void registerBackLightSensorListener() {
        Log.d(TAG_SUB1, "registerListener");
        EngineerSensorManager.getInstance().registerListener(mBackLightSensorListener, mBackLightSensor, SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
    }

    private void unregisterBackLightSensorListener() {
        Log.d(TAG_SUB1, "unregisterListener");
        EngineerSensorManager.getInstance().unregisterListener(mBackLightSensorListener);
    }

    /**
     * Thin wrapper used by the non-wise path of 195.
     */
    private void startListeningLightSensor() {
        registerLightSensorListener();
    }

    /**
     * Thin wrapper used by the non-wise path of 197.
     */
    private void stopListeningLightSensor() {
        unregisterLightSensorListener();
    }

    /**
     * Turns on the sensor service's fusion-light shot-all-time option, then registers the
     * screen-light listener on the light sensor with a period value of 100000.
     */
    private void registerWiseLightSensor() {
        Log.i(TAG_SUB1, "registerListener");
        setFusionLightScreenShotAllTime(mContext, true);
        EngineerSensorManager.getInstance().registerListener(mScreenLightSensorEventListener, mLightSensor, 100000, mSubHandler);
    }

    /**
     * Passes the option name and 1 or 0 to the sensorservice dumpsys command.
     */
    private void setFusionLightScreenShotAllTime(Context context, boolean shotAllTime) {
        DumpsysHelper.dumpsysImpl(context, "sensorservice", new String[]{"fusionlight_shotalltime", String.format(Locale.US, "%d", shotAllTime ? 1 : 0)});
    }

    /**
     * Reverses registerWiseLightSensor: the option is switched off first and the listener removed
     * after.
     */
    private void unregisterScreenLightSensor() {
        Log.i(TAG_SUB1, "unregisterScreenLightSensor");
        setFusionLightScreenShotAllTime(mContext, false);
        EngineerSensorManager.getInstance().unregisterListener(mScreenLightSensorEventListener);
    }

    /**
     * Builds and shows the full-screen overlay once; while it exists later calls return at once.
     * showLeakTest adds a white bar 155 pixels high at the top, and the lux text sits bottom left.
     */
    private void addView(int backgroundColor, int textColor, boolean showLeakTest) {
        Log.i(TAG, "addView");
        if (null == mFloatWindowView) {
            mFloatWindowView = new FloatRelativeLayout(mContext);
            if (showLeakTest) {
                mLightLeakTestImageView = new ImageView(mContext);
                mLightLeakTestImageView.setBackgroundColor(Color.WHITE);

                RelativeLayout.LayoutParams leakLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        155);
                leakLayoutParams.getRules()[RelativeLayout.ALIGN_TOP] = 1;
                mFloatWindowView.addView(mLightLeakTestImageView, leakLayoutParams);
            }

            // The lux text view is 30 units in text size, with 50-pixel margins from the left and
            // bottom edges.
            mRawLuxTv = new TextView(mContext);
            mRawLuxTv.setTextColor(textColor);
            mRawLuxTv.setBackgroundColor(backgroundColor);
            mRawLuxTv.setTextSize(30.0f);
            RelativeLayout.LayoutParams luxLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            luxLayoutParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] = 1;
            luxLayoutParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 1;
            luxLayoutParams.leftMargin = 50;
            luxLayoutParams.bottomMargin = 50;
            mFloatWindowView.addView(mRawLuxTv, luxLayoutParams);

            mFloatWindowView.setBackgroundColor(backgroundColor);
            mFloatWindowView.setGravity(Gravity.START | Gravity.BOTTOM);
            // Tracks the press state of both volume keys; holding them together removes the
            // overlay, and every key event is consumed.
            mFloatWindowView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    Log.i(TAG, keyEvent.toString());

                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeKeyDown = true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            mVolumeKeyUp = true;
                        }
                        Log.i(TAG, "onKey [" + keyCode + "]");
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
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

            // Attach and detach hooks apply and undo the display changes made for the overlay's
            // lifetime.
            mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    SystemUiVisibilityManager.getInstance().hideStatusBarElement(view.getWindowInsetsController(), view, false);
                    if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                        LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
                    }
                    // Only the leak-test overlay has the image view, so only it is dimmed to
                    // twenty percent brightness on attach.
                    if (mLayoutParams != null && null != mLightLeakTestImageView) {
                        mLayoutParams.screenBrightness = mLightsManager.getTwentyPercentBrightnessRatio();
                        mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    // Runs for every detach, leak-test overlay included, so the screen-light
                    // listener and the fusion option are always switched off with the overlay.
                    unregisterScreenLightSensor();
                    if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                        LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
                        mDisplayStatusHelper.restoreDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 0);
                    }
                }
            });

            if (showLeakTest) {
                // The leak overlay's brightness is set back to twenty percent each time its window
                // regains focus.
                mFloatWindowView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus) {
                            mLayoutParams.screenBrightness = mLightsManager.getTwentyPercentBrightnessRatio();
                            mWindowManager.updateViewLayout(mFloatWindowView, mLayoutParams);
                        }
                    }
                });
            }

            // Window parameters: full screen, shown over the lock screen, screen kept on, portrait
            // lock free of the sensor, and full brightness until a command changes it.
            mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.setTitle("LIGHT_SENSOR_CALIBRATION_VIEW");
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mLayoutParams.format = PixelFormat.TRANSPARENT;
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // system window type
            mLayoutParams.type = 2021;
            mLayoutParams.screenBrightness = 1.0f;
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

            // If adding the window throws, the view reference is cleared so the next addView
            // builds a new overlay, and no timer is started.
            try {
                SystemUiVisibilityManager.getInstance().hideSystemUiElement(mFloatWindowView.getWindowInsetsController(), mFloatWindowView, mContext.getContentResolver());
                mWindowManager.addView(mFloatWindowView, mLayoutParams);
                // Starts the 60-second lifetime that removes the overlay on its own.
                mCountDownTimer = new CountDownTimer(SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS, ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long l) {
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
                mFloatWindowView = null;
            }
        }
    }

    /**
     * Tears the overlay down: cancels its timer, removes the window if attached, and always resets
     * system UI and the key state; does nothing if no overlay exists.
     */
    private void removeView() {
        Log.i(TAG_SUB1, "removeView");
        if (mFloatWindowView != null) {
            try {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }

                if (mFloatWindowView.isAttachedToWindow()) {
                    if (mLayoutParams != null) {
                        // -1 is WindowManager's value for no brightness override.
                        mLayoutParams.screenBrightness = -1.0f;
                    }
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception e) {
                Log.e(TAG_SUB1, e.getMessage());
            } finally {
                // The finally block runs even if removal throws, so the overlay fields are cleared
                // and a later addView starts from scratch.
                SystemUiVisibilityManager.getInstance().resetSystemUiElement(mContext.getContentResolver());
                mFloatWindowView = null;
                mLightLeakTestImageView = null;
                mVolumeKeyDown = false;
                mVolumeKeyUp = false;
            }
        }
    }

    /**
     * Compares the panel serial with the serial stored for calibration: a stored 0 means unbound
     * and triggers a bind, a match means bound, and a mismatch triggers a rebind and clears the
     * shared calibration status.
     */
    private void bindSn(DisplayState displayState) {
        Log.d(TAG, "bindSn");

        // Only the main and sub panel states are handled; any other state returns without changing
        // the bind fields.
        if (!displayState.equals(DisplayState.MAIN_DISPLAY_ON) && !displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
            Log.i(TAG, "displayState is not support");
            return;
        }

        String screenSn = mScreenSn.getSerialNum(displayState);
        String caliSn = mScreenSn.getCaliSn(displayState);
        // If either serial is missing, the bind is marked failed and no write is attempted.
        if (screenSn == null || caliSn == null) {
            mBindSnResult = false;
            mNeedCaliSn = false;
        } else if (caliSn.equals("0")) {
            Log.i(TAG, "screen_sn is not aleadly bind");
            mNeedCaliSn = true;
            ScreenSn.sensorCalibrationStatus = true;
        } else if (caliSn.equals(screenSn)) {
            Log.i(TAG, "screen_sn is bind");
            mBindSnResult = true;
            mNeedCaliSn = false;
            ScreenSn.sensorCalibrationStatus = true;
        } else if (!caliSn.equals(screenSn)) {
            Log.i(TAG, "screen_sn is bind but screen_sn is change");
            mNeedCaliSn = true;
            ScreenSn.sensorCalibrationStatus = false;
        }

        // The bind writes the panel serial with 1 for the main panel or 0 for the sub panel, and
        // the write's result becomes the bind result.
        if (mNeedCaliSn) {
            Log.i(TAG, "mNeedCaliSn");
            if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
                mBindSnResult = mScreenSn.saveCalibrationData(screenSn, 1);
            } else if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                mBindSnResult = mScreenSn.saveCalibrationData(screenSn, 0);
            }
        }

        Log.i(TAG, "BindSnResult = " + mBindSnResult);
    }
}
