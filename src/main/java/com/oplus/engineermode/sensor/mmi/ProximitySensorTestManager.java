/*
 * Runs factory MMI proximity-sensor commands: each MMIRequest reaching handleCommand is dispatched
 * by command ID to start, poll or stop a near/far test, run a TP proximity test, or launch a
 * calibration or parameter-switch task, and an MMIResponse goes back through sendResponse. A START
 * picks a sensor by feature flags, loads thresholds in setStandardForDevice and registers
 * mProximitySensorListener. Sensor events and a 200 ms self-rescheduling UPDATE_ADC message on a
 * main-looper handler latch mNearPass and mFarPass, which GET_DATA turns into a one-byte state.
 * Calibration commands share the mInCalibrating flag so only one runs at a time, and their
 * responses are sent from the task's onPostExecute. Listener registration is tracked by
 * mProximitySensorEnabled, so repeated register or unregister calls do nothing.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.Constants.AlsPsLogString;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FakeProximitySensor;
import com.oplus.engineermode.sensornew.sensor.LogSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-test state lives in fields shared by the sensor listener, the main-looper handler and the
 * task callbacks. A START resets only the pass flags and threshold state, so values such as
 * mProximityMean and the thresholds carry over from earlier runs until they are overwritten.
 */
public class ProximitySensorTestManager extends CommandExcutor {

    private static final String TAG = "ProximitySensorTestManager";
    /**
     * Separate log tags split output per path: SUB1 to SUB4 for the standard, fake, rear and
     * infrared tests, and SUB5 to SUB7 for the standard, rear and fake calibrations; handleCommand
     * picks one from the command ID.
     */
    private static final String TAG_SUB1 = "ProxSensorMMI_Test_Prox";
    private static final String TAG_SUB2 = "ProxSensorMMI_Test_FakerProx";
    private static final String TAG_SUB3 = "ProxSensorMMI_Test_RearProx";
    private static final String TAG_SUB4 = "ProxSensorMMI_Test_InfraredProx";
    private static final String TAG_SUB5 = "ProxSensorMMI_Cali_Prox";
    private static final String TAG_SUB6 = "ProxSensorMMI_Cali_RearProx";
    private static final String TAG_SUB7 = "ProxSensorMMI_Cali_FakerProx";

    /**
     * Passed as the last argument of sensorRawDataEnableDisable on MTK 2.0 devices, in the
     * constructor, START and EXIT.
     */
    private static final int DISABLE_SENSOR = 0;
    private static final int ENABLE_SENSOR = 1;

    /**
     * Event value that counts as near: getCurrentProximityData reports POSITIVE_PASS only while
     * the latest values[0] equals 0.0, whereas far is detected by equality with
     * mProximityMaximumRange.
     */
    private static final float PROXIMITY_POSITIVE = 0.0f;
    private static final int SLEEP_200_MS = 200;
    /**
     * Message code of the polling message on mHandler; handleMessage acts on no other code.
     */
    private static final int UPDATE_ADC = 99998;
    /**
     * Byte codes returned by getCurrentProximityData and sent as the GET_DATA payload: -2 when
     * thresholds were never set up, -1 when neither pass condition holds, 0 for a confirmed far
     * and 1 for a confirmed near reading.
     */
    private static final byte PROXIMITY_TYPE_INVALID = -2;

    private static final byte PROXIMITY_STATE_UNKNOWN = -1;

    private static final byte PROXIMITY_NEGATIVE_PASS = 0;

    private static final byte PROXIMITY_POSITIVE_PASS = 1;

    /**
     * Milliseconds between re-posts of UPDATE_ADC while a test runs, so readings are re-evaluated
     * even when no new sensor event arrives.
     */
    private static final int PROXIMITY_SAMPLE_DELAY = 200;

    /**
     * Result of the TP test, 0 or 1, written by mTpProximitySensorEventListener and read back by
     * TP_PROX_GET_DATA; TP_PROX_START resets it to 0.
     */
    private int mTpProximityState;
    /**
     * Sensor under test or calibration. START, the offset and fake calibrations and the
     * switch-parameter commands overwrite it, and the distance calibration reuses whatever the
     * last of these left here.
     */
    private EngineerSensor mProximitySensor;
    /**
     * Last mean reading, taken from values[1] of proximity events, values[1] of light events or
     * values[4] of matching log-sensor events; the UPDATE_ADC handler starts from it unless an MTK
     * path replaces its local copy.
     */
    private int mProximityMean;
    /**
     * Latest proximity values[0]; compared by exact float equality with mProximityMaximumRange for
     * far and with PROXIMITY_POSITIVE for near.
     */
    private float mProximityStatus = 0.0f;
    private boolean mProximitySensorEnabled;
    /**
     * Latched once each condition is seen and cleared only by the next START. On the single-sensor
     * and ignore-mean paths far can latch only after near, so a test must go near first, then far.
     */
    private boolean mNearPass;
    private boolean mFarPass;
    /**
     * Mean window from getProximityTestMeanRange: a far mean must be at least 0 and below the far
     * threshold, and a near mean must be above the near threshold; both are -1 until loaded.
     */
    private int mProximityFarThreshold = -1;
    private int mProximityNearThreshold = -1;
    /**
     * Exclusive upper bound for a near mean. It is 0 until loaded, and with the near threshold at
     * -1 no int mean can satisfy mean < 0 and mean > -1, so near never latches through the mean
     * check before thresholds load.
     */
    private int mProximityErrorMean;
    /**
     * Per-sensor states for dual-proximity devices, split by ProximitySensor.getProximityDistance.
     * -1 means no reading, and the dual branch of the UPDATE_ADC handler runs only once
     * mProximityDistanceOne holds another value.
     */
    private int mProximityDistanceOne = -1;
    private int mProximityDistanceTwo = -1;
    /**
     * Starts true so no polling runs before the first START; START clears it and EXIT sets it
     * again, which stops handleMessage from re-posting UPDATE_ADC.
     */
    private boolean mProximityTestExit = true;
    /**
     * Handler on the Sensor_MMI thread, passed to every listener registration made here.
     */
    private final Handler mSubHandler;
    /**
     * Sampling argument for registering mProximitySensorListener. START sets 100000 for the D
     * start and 50000 for the fake start on fake, native-with-fake or infrared devices; every
     * other case keeps the earlier value, 2 at first.
     */
    private int mFakeProximitySamplingPeriodUs = 2;
    /**
     * Value of values[0] that means far: -1.0 until a START finds a Sensor, then the sensor's
     * maximum range, or 5 for a rear start on rear-capable devices.
     */
    private float mProximityMaximumRange = -1.0f;
    /**
     * Cleared by START and set by setStandardForDevice; while it is false, GET_DATA answers
     * NOT_INIT.
     */
    private boolean mThresholdInited;
    /**
     * When set, the listener latches pass flags straight from event values, and the mean, the log
     * sensor and UPDATE_ADC are not used.
     */
    private boolean mProximityTestIgnoreMean;
    /**
     * Busy flag for calibration commands: set before a task starts and cleared in its
     * onPostExecute, so a calibration arriving in between gets FAIL at once. The switch-parameter
     * commands neither check nor set it.
     */
    private boolean mInCalibrating = false;
    /**
     * Fetched once in the constructor; on QCOM SEE devices its events are registered to supply
     * mProximityMean.
     */
    private final LogSensor mLogSensor;

    /**
     * Main-looper handler running the polling loop: each UPDATE_ADC works out a mean, updates the
     * pass flags and re-posts itself while the test is active.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage : " + msg.what);
            if (msg.what == UPDATE_ADC) {
                // Local copies are used so the MTK overrides below replace only the local mean and
                // leave mProximityMean untouched.
                float status = mProximityStatus;
                int mean = mProximityMean;
                if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                    // On MTK 2.0 the mean comes from the helper's raw proximity data rounded to an
                    // int, for example 152.6 becomes 153, replacing the event-derived value.
                    float rawData = OplusSensorFeatureHelper.getSensorRawData(Sensor.TYPE_PROXIMITY);
                    mean = Math.round(rawData);
                    Log.i(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT rawData: " + rawData + ", mean: "
                            + mean);
                } else if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()) {
                    // On MTK 1.0 the mean is read from getProximitySensorPs instead.
                    mean = OplusSensorFeatureHelper.getProximitySensorPs();
                }
                if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()
                        && SensorFeatureOptions.isDualProximitySensor()) {
                    // Only MTK 1.0 dual devices refresh the packed dual state here. Elsewhere
                    // mProximityDistanceOne stays -1, so those devices use the single-sensor
                    // checks below.
                    mProximityDistanceOne = OplusSensorFeatureHelper.getProximitySensorPsState();
                }
                Log.i(TAG, "mean = " + mean + "status = " + status);
                Log.i(TAG, "mProximityDistanceOneALL = " + mProximityDistanceOne);

                if (SensorFeatureOptions.isDualProximitySensor()
                        && mProximityDistanceOne != -1) {
                    // Index 0 of the split result is the second sensor and index 1 the first, and
                    // mProximityDistanceOne is overwritten with its own decoded part. Near needs
                    // both parts equal to 1 and far both equal to 0, and unlike the single path,
                    // far does not wait for near.
                    int[] distance = ProximitySensor.getProximityDistance(mProximityDistanceOne);
                    mProximityDistanceTwo = distance[0];
                    mProximityDistanceOne = distance[1];

                    if (mProximityDistanceOne == 1 && mProximityDistanceTwo == 1) {
                        Log.d(TAG, "mNearPass");
                        mNearPass = true;
                    }
                    if (mProximityDistanceOne == 0 && mProximityDistanceTwo == 0) {
                        Log.d(TAG, "mFarPass");
                        mFarPass = true;
                    }
                } else {
                    // Single-sensor path. A max-range status counts as far only after near has
                    // passed and with a mean in [0, far threshold); any other status counts as
                    // near when the mean lies strictly inside (near threshold, error mean). With
                    // thresholds near 100, far 50 and error 1000, a mean of 300 latches near, then
                    // a max-range event with a mean of 20 latches far; a mean of 1000 would not
                    // count as near.
                    if (status == mProximityMaximumRange) {
                        if (mNearPass && !mFarPass && ((mean < mProximityFarThreshold) && (mean >= 0))) {
                            Log.d(TAG, "mFarPass : " + mean);
                            mFarPass = true;
                        }
                    } else {
                        if (!mNearPass && ((mean < mProximityErrorMean) && (mean > mProximityNearThreshold))) {
                            Log.d(TAG, "mNearPass : " + mean);
                            mNearPass = true;
                        }
                    }
                }
                // Dropping any pending UPDATE_ADC first keeps a single message queued, so the
                // immediate posts from sensor events don't multiply the 200 ms loop.
                mHandler.removeMessages(UPDATE_ADC);
                if (!mProximityTestExit) {
                    mHandler.sendEmptyMessageDelayed(UPDATE_ADC, PROXIMITY_SAMPLE_DELAY);
                }
            }
        }
    };

    /**
     * Receives events for the test sensor, the light sensor and the log sensor, told apart by
     * sensor type; the test sensor's type is checked first and only when mProximitySensor is set.
     */
    private final SensorEventListener mProximitySensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mProximitySensor != null
                    && mProximitySensor.getSensorType() == event.sensor.getType()) {
                Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s",
                        event.sensor.getName(), Arrays.toString(event.values)));
                // values[0] is stored for every test-sensor event before either branch runs.
                mProximityStatus = event.values[0];
                // Ignore-mean mode: any value other than the maximum range latches near, and the
                // maximum range latches far only once near is set.
                if (mProximityTestIgnoreMean) {
                    if (mProximityStatus == mProximityMaximumRange) {
                        if (mNearPass && !mFarPass) {
                            Log.d(TAG, "mFarPass");
                            mFarPass = true;
                        }
                    } else {
                        if (!mNearPass) {
                            Log.d(TAG, "mNearPass");
                            mNearPass = true;
                        }
                    }
                } else {
                    // values[1] is taken as the mean only when the event carries it; otherwise the
                    // previous mean stays. The handler is then triggered at once rather than on
                    // the next 200 ms tick.
                    if (event.values.length >= 2) {
                        mProximityMean = (int) event.values[1];
                    }
                    mHandler.sendEmptyMessage(UPDATE_ADC);
                }
            } else if (Sensor.TYPE_LIGHT == event.sensor.getType()) {
                // Light events supply the mean from their second value.
                Log.i(TAG, "mean from light = " + event.values[1]);
                mProximityMean = (int) event.values[1];
            } else if (mLogSensor != null && event.sensor.getType() == mLogSensor.getSensorType()) {
                // Log-sensor events count only when they carry at least five values and values[1]
                // equals the ALSPS_LOG_ALGO_GET type; the mean then comes from values[4].
                if (event.values.length > 4 && AlsPsLogString.ALSPS_LOG_ALGO_GET.getType() ==
                        (int) event.values[1]) {
                    mProximityMean = (int) event.values[4];
                    Log.d(TAG, "mProximityMean from log sensor : " + mProximityMean);
                }
            }
        }

        // Accuracy changes do not affect the test.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * MMI command IDs dispatched by handleCommand; the start, get-data and exit IDs for the D,
     * fake and rear tests each share one case body.
     */
    private static final int PROXIMITY_CMD_D_START = 0x0c9;
    private static final int PROXIMITY_CMD_D_GET_DATA = 0x0ca;
    private static final int PROXIMITY_CMD_D_EXIT = 0x0cb;
    private static final int PROXIMITY_CMD_TP_PROX_START = 0x0ac0;
    private static final int PROXIMITY_CMD_TP_PROX_GET_DATA = 0x0ac1;
    private static final int PROXIMITY_CMD_TP_PROX_EXIT = 0x0ac2;
    private static final int PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_1 = 0x0ac3;
    private static final int PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_2 = 0x0ac4;
    private static final int PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE = 0x0ac9;
    private static final int PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE = 0x0aca;
    private static final int PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_OFFSET = 0x0acb;
    private static final int PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_START = 0x0acc;
    private static final int PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_GET_DATA = 0x0acd;
    private static final int PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_EXIT = 0x0ace;
    private static final int PROXIMITY_CMD_D_SWITCH_PARAM_1 = 0x1325;
    private static final int PROXIMITY_CMD_D_SWITCH_PARAM_2 = 0x1326;
    private static final int PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE = 0x1850;
    private static final int PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE = 0x1851;
    private static final int PROXIMITY_CMD_REAR_PROX_START = 0x1852;
    private static final int PROXIMITY_CMD_REAR_PROX_GET_DATA = 0x1853;
    private static final int PROXIMITY_CMD_REAR_PROX_EXIT = 0x1854;

    /**
     * Starts the Sensor_MMI thread at maximum priority and builds mSubHandler on its looper, so
     * all registrations made here share that thread. On MTK 2.0 it also enables proximity raw data
     * as soon as the object is built, and it fetches the log sensor once for later QCOM SEE
     * registrations.
     */
    public ProximitySensorTestManager(Context context) {
        super(context);
        HandlerThread subThread = new HandlerThread("Sensor_MMI");
        subThread.setPriority(Thread.MAX_PRIORITY);
        subThread.start();
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            Log.i(TAG, "sensorRawDataEnableDisable ENABLE_SENSOR is OK ? " +
                    OplusSensorFeatureHelper.sensorRawDataEnableDisable(Sensor.TYPE_PROXIMITY,
                            ENABLE_SENSOR));
        }
        // HandlerThread.getLooper waits until the started thread has its looper, so start() has to
        // run before this line.
        mSubHandler = new Handler(subThread.getLooper());
        mLogSensor = ((LogSensor)EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.LogSensor,true));
    }

    /**
     * TP Distance test
     */
    private final SensorEventListener mTpProximitySensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Maps the raw TP value to the stored state: values[0] of 0 stores 1, and any other
            // value stores 0. TP_PROX_GET_DATA labels 0 as STATE_NEAR and 1 as STATE_FAR, so a raw
            // 0 is reported as STATE_FAR.
            int state = (int) event.values[0];
            Log.i(TAG, "onSensorChanged state=" + state);
            if (state == 0) {
                mTpProximityState = 1;
            } else {
                mTpProximityState = 0;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Builds the response from the request and switches on the command ID. Synchronous cases break
     * and share the sendResponse at the end; asynchronous and unsupported cases send their own
     * response and return, so each path sends a single response. An unknown ID reaches default and
     * is answered with the response as built, with no result set.
     */
    @Override
    public void handleCommand(MMIRequest request) {

        MMIResponse response = MMIResponse.fromMMIRequest(request);

        int cmdID = request.getMMICmd();
        String cmdIDHex = Integer.toHexString(cmdID);
        String cmdLog = String.format(Locale.US, "handleCommand cmd = 0x%s", cmdIDHex);

        switch (cmdID) {
            case PROXIMITY_CMD_D_START:
            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_START:
            case PROXIMITY_CMD_REAR_PROX_START:
                if (cmdID == PROXIMITY_CMD_D_START) {
                    Log.i(TAG_SUB1, cmdLog);
                    Log.i(TAG_SUB1, "D Prox Sensor Start");
                } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_START) {
                    Log.i(TAG_SUB2, cmdLog);
                    Log.i(TAG_SUB2, "Fake Prox Sensor Start");
                } else if (cmdID == PROXIMITY_CMD_REAR_PROX_START) {
                    Log.i(TAG_SUB3, cmdLog);
                    Log.i(TAG_SUB3, "Rear Prox Sensor Start");
                }
                // Clears the pass flags and threshold state before a sensor is chosen, so an
                // earlier session's results can't carry over; the mean and threshold values
                // themselves are not reset.
                mFarPass = false;
                mNearPass = false;
                mThresholdInited = false;
                mProximityTestIgnoreMean = false;
                // Sensor choice by priority: fake, then infrared, then rear only for the rear
                // start ID, then the standard sensor. On a fake-capable device every start ID,
                // rear included, tests the fake sensor.
                if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
                    mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.FakeProximitySensor, true);
                    Log.i(TAG_SUB2, "FakeProximitySensorSupport");
                } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
                    mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.InfraredProximitySensor, true);
                    Log.i(TAG_SUB4, "InfraredProximitySensorSupport");
                } else if (SensorFeatureOptions.isRearProximitySensorSupport()
                        && cmdID == PROXIMITY_CMD_REAR_PROX_START) {
                    mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.RearProximitySensor, true);
                    Log.i(TAG_SUB3, "RearProximitySensorSupport");
                } else {
                    mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.ProximitySensor, true);
                    Log.i(TAG_SUB1, "ProximitySensor");
                }
                // Only the D start and the fake start change the sampling argument; a rear start
                // keeps the previous value.
                if (SensorFeatureOptions.isFakeProximitySensorSupport()
                        || SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                    if (cmdID == PROXIMITY_CMD_D_START) {
                        mFakeProximitySamplingPeriodUs = 100000;
                    } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_START) {
                        mFakeProximitySamplingPeriodUs = 50000;
                    }
                } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
                    if (cmdID == PROXIMITY_CMD_D_START) {
                        mFakeProximitySamplingPeriodUs = 100000;
                    } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_START) {
                        mFakeProximitySamplingPeriodUs = 50000;
                    }
                }
                if (mProximitySensor != null) {
                    Sensor sensor = mProximitySensor.getSensor();
                    if (sensor != null) {
                        // Rear starts on rear-capable devices use a fixed far value of 5 instead
                        // of the reported maximum range. With no Sensor available, the previous
                        // mProximityMaximumRange stays.
                        if (SensorFeatureOptions.isRearProximitySensorSupport()
                                && cmdID == PROXIMITY_CMD_REAR_PROX_START) {
                            mProximityMaximumRange = 5f;
                        } else {
                            mProximityMaximumRange = sensor.getMaximumRange();
                        }
                        Log.e(TAG_SUB3, "mProximityMaximumRange = " + mProximityMaximumRange);
                    } else {
                        Log.e(TAG, "get proximity sensor failed");
                    }
                }
                // Thresholds are loaded before the exit flag is cleared and listening starts, so
                // the first event is judged against this session's settings.
                setStandardForDevice();
                // Clearing the exit flag before registering lets the first event's UPDATE_ADC
                // begin the self-rescheduling loop. If a listener is still registered from an
                // earlier START with no EXIT, registration is skipped and the earlier sensor stays
                // attached.
                mProximityTestExit = false;
                startListeningProximitySensor(cmdID);
                // On MTK 2.0, raw data is enabled for the rear sensor's own type on a rear start
                // and for TYPE_PROXIMITY otherwise. The outcome is only logged, and START still
                // answers PASS.
                if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                    boolean isSensorEnable = false;
                    if (mProximitySensor != null && cmdID == PROXIMITY_CMD_REAR_PROX_START) {
                        isSensorEnable = OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                                mProximitySensor.getSensorType(), ENABLE_SENSOR);

                    } else {
                        isSensorEnable = OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                                Sensor.TYPE_PROXIMITY, ENABLE_SENSOR);
                    }
                    Log.i(TAG_SUB3, "sensorRawDataEnableDisable ENABLE_SENSOR is OK ? " +
                            isSensorEnable);
                }
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;

            case PROXIMITY_CMD_D_GET_DATA:
            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_GET_DATA:
            case PROXIMITY_CMD_REAR_PROX_GET_DATA:
                // The byte from getCurrentProximityData decides the result: 0 and 1 pass, while -1
                // and -2 fail. It is always returned as one byte of compatible data. The default
                // case is never reached because only those four values are produced.
                response.setCompatibleResponseResult(true);
                byte state = getCurrentProximityData();
                switch (state) {
                    case PROXIMITY_NEGATIVE_PASS:
                        response.appendParameter("state", "NEGATIVE_PASS");
                        response.setResult(MMICommandResult.PASS);
                        break;
                    case PROXIMITY_POSITIVE_PASS:
                        response.appendParameter("state", "POSITIVE_PASS");
                        response.setResult(MMICommandResult.PASS);
                        break;
                    case PROXIMITY_STATE_UNKNOWN:
                        response.appendParameter("state", "STATE_UNKNOWN");
                        response.setResult(MMICommandResult.FAIL);
                        break;
                    case PROXIMITY_TYPE_INVALID:
                        response.appendParameter("state", "NOT_INIT");
                        response.setResult(MMICommandResult.FAIL);
                        break;
                    default:
                        break;
                }
                if (cmdID == PROXIMITY_CMD_D_GET_DATA) {
                    Log.i(TAG_SUB1, cmdLog);
                    Log.i(TAG_SUB1, "D Prox Get Data");
                    Log.i(TAG_SUB1, "Result State = " + state);
                } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_GET_DATA) {
                    Log.i(TAG_SUB2, cmdLog);
                    Log.i(TAG_SUB2, "Fake Prox Sensor Get Data");
                    Log.i(TAG_SUB2, "Result State = " + state);
                } else if (cmdID == PROXIMITY_CMD_REAR_PROX_GET_DATA) {
                    Log.i(TAG_SUB3, cmdLog);
                    Log.i(TAG_SUB3, "Rear Prox Sensor Get Result");
                    Log.i(TAG_SUB3, "Result State = " + state);
                }
                response.setCompatibleResponseData(Utils.toByteArray(Byte.valueOf(state)));
                break;

            case PROXIMITY_CMD_D_EXIT:
            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_EXIT:
            case PROXIMITY_CMD_REAR_PROX_EXIT:
                if (cmdID == PROXIMITY_CMD_D_EXIT) {
                    Log.i(TAG_SUB1, cmdLog);
                    Log.i(TAG_SUB1, "D Prox Sensor Exit");
                } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_EXIT) {
                    Log.i(TAG_SUB2, cmdLog);
                    Log.i(TAG_SUB2, "D Prox Sensor Exit");
                } else if (cmdID == PROXIMITY_CMD_REAR_PROX_EXIT) {
                    Log.i(TAG_SUB3, cmdLog);
                    Log.i(TAG_SUB3, "D Prox Sensor Exit");
                }
                // Unregisters first, then sets the exit flag so the next UPDATE_ADC run stops
                // re-posting itself. mProximitySensor and the pass flags are kept until the next
                // START.
                stopListeningProximitySensor(cmdID);
                mProximityTestExit = true;
                // MTK 2.0 disables raw data for the same type START enabled: the rear sensor's
                // type for a rear exit and TYPE_PROXIMITY otherwise. EXIT answers PASS either way.
                if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                    boolean isSensorDisable = false;
                    if (mProximitySensor != null && cmdID == PROXIMITY_CMD_REAR_PROX_EXIT) {
                        isSensorDisable = OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                                mProximitySensor.getSensorType(), DISABLE_SENSOR);

                    } else {
                        isSensorDisable = OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                                Sensor.TYPE_PROXIMITY, DISABLE_SENSOR);
                    }
                    Log.i(TAG_SUB1, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " +
                            isSensorDisable);
                    Log.i(TAG_SUB2, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " +
                            isSensorDisable);
                    Log.i(TAG_SUB3, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " +
                            isSensorDisable);
                }
                response.setCompatibleResponseResult(true);
                response.setResult(MMICommandResult.PASS);
                break;

            case PROXIMITY_CMD_TP_PROX_START:
                Log.i(TAG_SUB1, cmdLog);
                // The TP commands depend only on isTpProximitySensorSupport, and without it each
                // answers NOT_SUPPORT. START resets the state to 0 and registers the TP listener
                // on the standard proximity sensor.
                if (SensorFeatureOptions.isTpProximitySensorSupport()) {
                    Log.i(TAG_SUB1, "TP Prox Sensor Test Start");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                    mTpProximityState = 0;
                    startTpProximitySensorTest();
                } else {
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    Log.i(TAG_SUB1, "TP Prox Sensor Test Not Support");
                }
                break;

            case PROXIMITY_CMD_TP_PROX_GET_DATA:
                Log.i(TAG_SUB1, cmdLog);
                if (SensorFeatureOptions.isTpProximitySensorSupport()) {
                    Log.i(TAG_SUB1, "TP Prox Sensor Test Get Result");
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                    // Returns the state both as compatible data bytes and as a labelled parameter:
                    // 0 is labelled STATE_NEAR and anything else STATE_FAR.
                    response.setCompatibleResponseData(Utils.toByteArray(Integer.valueOf(mTpProximityState)));
                    response.appendParameter("state", mTpProximityState == 0 ? "STATE_NEAR" : "STATE_FAR");
                } else {
                    Log.i(TAG_SUB1, "TP Prox Sensor Test Not Support");
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                }
                break;

            case PROXIMITY_CMD_TP_PROX_EXIT:
                Log.i(TAG_SUB1, cmdLog);
                if (SensorFeatureOptions.isTpProximitySensorSupport()) {
                    Log.i(TAG_SUB1, "TP Prox Sensor Test Exit");
                    stopTpProximitySensorTest();
                    response.setCompatibleResponseResult(true);
                    response.setResult(MMICommandResult.PASS);
                } else {
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                }
                break;

            case PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE:
            case PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE:
                if (cmdID == PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE) {
                    Log.i(TAG_SUB5, cmdLog);
                    Log.i(TAG_SUB5, "Prox Sensor Offset Cali");
                } else if (cmdID == PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE) {
                    Log.i(TAG_SUB6, cmdLog);
                    Log.i(TAG_SUB6, "RearProx Sensor Unobstructed Cali");
                }
                // Either micro-gap or rear support enables both offset IDs; the command answers
                // NOT_SUPPORT only when both flags are off.
                if (!SensorFeatureOptions.isMicroGapProximity() &&
                        !SensorFeatureOptions.isRearProximitySensorSupport()) {
                    if (cmdID == PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE) {
                        Log.i(TAG_SUB5, "Not Support MicroGapProx");
                    } else if (cmdID == PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE) {
                        Log.i(TAG_SUB6, "Not Support RearProx");
                    }
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    sendResponse(response);
                    return;
                }

                // A calibration that is already running makes this one fail immediately instead of
                // queueing.
                if (mInCalibrating) {
                    if (cmdID == PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE) {
                        Log.e(TAG_SUB5, "other command in calibrating, just ignore this command");
                    } else if (cmdID == PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE) {
                        Log.e(TAG_SUB6, "other command in calibrating, just ignore this command");
                    }
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.FAIL);
                    sendResponse(response);
                    return;
                }
                mInCalibrating = true;
                // The D ID calibrates the standard sensor and the rear ID the rear sensor,
                // whichever sensor the last START chose.
                if (cmdID == PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE) {
                    mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.ProximitySensor, true);
                } else {
                    mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.RearProximitySensor, true);
                }
                // On MTK devices the sensor is also listened to during calibration. The
                // registration stays after the task ends, until a later unregister such as EXIT or
                // a distance calibration removes it.
                if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()
                        || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                    startListeningProximitySensor(cmdID);
                }
                // The task runs with the sensor and no mode argument, and a result of 0 means
                // pass.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (cmdID == PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE) {
                            Log.i(TAG_SUB5, "Cali Result = " + result);
                        } else if (cmdID == PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE) {
                            Log.i(TAG_SUB6, "Cali Result = " + result);
                        }
                        if (result == 0) {
                            if (cmdID == PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE) {
                                Log.i(TAG_SUB5, "Cali is Pass");
                            } else if (cmdID == PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE) {
                                Log.i(TAG_SUB6, "Cali is Pass");
                            }
                            // Reads calibration values from getTargetSensor's JSON, and a missing
                            // key or null JSON leaves -1. A single sensor sends {offset, cal} and
                            // a dual sensor {offset, cal, offset2, cal2}; for example, offset 12
                            // and cal 340 give the array {12, 340}, which Utils.toByteArray turns
                            // into bytes.
                            EngineerSensor sensor = getTargetSensor();
                            if (sensor != null) {
                                JSONObject value = sensor.getSensorCalibrationData();
                                int offsetOne = -1;
                                int calOne = -1;
                                int offsetTwo = -1;
                                int calTwo = -1;
                                if (value != null) {
                                    offsetOne = value.optInt("ps0_offset", -1);
                                    calOne = value.optInt("ps0_value", -1);
                                    if (SensorFeatureOptions.isDualProximitySensor()) {
                                        offsetTwo = value.optInt("ps1_offset", -1);
                                        calTwo = value.optInt("ps1_value", -1);
                                    }
                                }
                                int[] data;
                                if (!SensorFeatureOptions.isDualProximitySensor()) {
                                    data = new int[]{offsetOne, calOne};
                                    response.appendParameter("offset", offsetOne);
                                    response.appendParameter("cal", calOne);
                                } else {
                                    data = new int[]{offsetOne, calOne, offsetTwo, calTwo};
                                    response.appendParameter("offset", offsetOne);
                                    response.appendParameter("cal", calOne);
                                    response.appendParameter("offset2", offsetTwo);
                                    response.appendParameter("cal2", calTwo);
                                }
                                byte[] valueSign = Utils.toByteArray(data);
                                response.setCompatibleResponseData(valueSign);
                                response.setCompatibleResponseResult(true);
                                response.setResult(MMICommandResult.PASS);
                            }
                        } else {
                            if (cmdID == PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE) {
                                Log.i(TAG_SUB5, "Cali is Fail");
                            } else if (cmdID == PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE) {
                                Log.i(TAG_SUB6, "Cali is Fail");
                            }
                            response.setCompatibleResponseResult(false);
                            response.setResult(MMICommandResult.FAIL);
                        }
                        // The busy flag is cleared before the response is sent, on both pass and
                        // fail.
                        mInCalibrating = false;
                        sendResponse(response);
                    }
                }.execute(mProximitySensor);
                return;

            case PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE:
            case PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE:
                if (cmdID == PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE) {
                    Log.i(TAG_SUB5, cmdLog);
                    Log.i(TAG_SUB5, "Prox Sensor Distance Cali");
                } else if (cmdID == PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE) {
                    Log.i(TAG_SUB6, cmdLog);
                    Log.i(TAG_SUB6, "RearProx Sensor Distance Cali");
                }
                // Same support rule as the offset calibration: micro-gap or rear support enables
                // both distance IDs.
                if (!SensorFeatureOptions.isMicroGapProximity() &&
                        !SensorFeatureOptions.isRearProximitySensorSupport()) {
                    if (cmdID == PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE) {
                        Log.i(TAG_SUB5, "Not Support MicroGapProx");
                    } else if (cmdID == PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE) {
                        Log.i(TAG_SUB6, "Not Support RearProx");
                    }
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    sendResponse(response);
                    return;
                }

                if (mInCalibrating) {
                    if (cmdID == PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE) {
                        Log.e(TAG_SUB5, "other command in calibrating, just ignore this command");
                    } else if (cmdID == PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE) {
                        Log.e(TAG_SUB6, "other command in calibrating, just ignore this command");
                    }
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.FAIL);
                    sendResponse(response);
                    return;
                }
                mInCalibrating = true;
                // Unlike the offset calibration, no sensor is chosen here: the task gets the
                // current mProximitySensor and mode 3.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (cmdID == PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE) {
                            Log.i(TAG_SUB5, "Cali Result = " + result);
                        } else if (cmdID == PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE) {
                            Log.i(TAG_SUB6, "Cali Result = " + result);
                        }
                        if (result == 0) {
                            if (cmdID == PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE) {
                                Log.i(TAG_SUB5, "Cali is Pass");
                            } else if (cmdID == PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE) {
                                Log.i(TAG_SUB6, "Cali is Pass");
                            }
                            // On pass, ps0_distance_delta, plus ps1_distance_delta for dual
                            // sensors, are read with -1 defaults and sent as one or two ints.
                            EngineerSensor sensor = getTargetSensor();
                            if (sensor != null) {
                                JSONObject value = sensor.getSensorCalibrationData();
                                int dataOne = -1;
                                int dataTwo = -1;
                                if (value != null) {
                                    dataOne = value.optInt("ps0_distance_delta", -1);
                                    if (SensorFeatureOptions.isDualProximitySensor()) {
                                        dataTwo = value.optInt("ps1_distance_delta", -1);
                                    }
                                }
                                int[] data;
                                if (!SensorFeatureOptions.isDualProximitySensor()) {
                                    data = new int[]{dataOne};
                                    response.appendParameter("delta", dataOne);
                                } else {
                                    data = new int[]{dataOne, dataTwo};
                                    response.appendParameter("delta", dataOne);
                                    response.appendParameter("delta2", dataTwo);
                                }
                                byte[] valueSign = Utils.toByteArray(data);
                                response.setCompatibleResponseData(valueSign);
                                response.setCompatibleResponseResult(true);
                                response.setResult(MMICommandResult.PASS);
                            }
                        } else {
                            if (cmdID == PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE) {
                                Log.i(TAG_SUB5, "Cali is Fail");
                            } else if (cmdID == PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE) {
                                Log.i(TAG_SUB6, "Cali is Fail");
                            }
                            response.setCompatibleResponseResult(false);
                            response.setResult(MMICommandResult.FAIL);
                        }
                        // Stops listening whether calibration passed or failed, which also removes
                        // a registration left by an earlier offset calibration or START.
                        stopListeningProximitySensor(cmdID);
                        mInCalibrating = false;
                        sendResponse(response);
                    }
                }.execute(mProximitySensor, 3);
                return;

            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_1:
            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_2:
            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_OFFSET:
                Log.i(TAG_SUB7, cmdLog);
                Log.i(TAG_SUB7, "Fake Prox Sensor Cali");
                // The fake calibrations need either a fake sensor or native proximity with fake
                // support; otherwise they answer NOT_SUPPORT.
                if (!SensorFeatureOptions.isFakeProximitySensorSupport() &&
                        !SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                    Log.e(TAG_SUB7, "not support FM_AT_FAKE_PROXIMITY CALIBRATE");
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    sendResponse(response);
                    return;
                }

                if (mInCalibrating) {
                    Log.e(TAG_SUB7, "other command in calibrating, just ignore this command");
                    response.setCompatibleResponseResult(false);
                    response.setResult(MMICommandResult.FAIL);
                    sendResponse(response);
                    return;
                }
                mInCalibrating = true;
                // The fake sensor is calibrated when present, otherwise the standard sensor.
                if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
                    mProximitySensor = (FakeProximitySensor) EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.FakeProximitySensor, true);
                } else {
                    mProximitySensor = (ProximitySensor) EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.ProximitySensor, true);
                }
                // calibration mode handed to SensorCalibrateAsyncTask
                int mode = 8;
                // Mode table. On QCOM SEE, THRESHOLD_1 gives 0, THRESHOLD_2 gives 3 with
                // native-with-fake or 1 otherwise, and OFFSET gives 2. Elsewhere, THRESHOLD_1
                // gives 7 or 1, OFFSET gives 6 or 0, and THRESHOLD_2 gives 2 without
                // native-with-fake; with it the initial 8 is kept, the only case where 8 reaches
                // the task.
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_1) {
                        mode = 0;
                    } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_2) {
                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                            mode = 3;
                        } else {
                            mode = 1;
                        }
                    } else {
                        mode = 2;
                    }
                } else {
                    if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_1) {
                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                            mode = 7;
                        } else {
                            mode = 1;
                        }
                    } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_2) {
                        if (!SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                            mode = 2;
                        }
                    } else {
                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                            mode = 6;
                        } else {
                            mode = 0;
                        }
                    }
                }
                final int  finalMode = mode;
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Non-QCOM devices register the test listener before the task runs; the
                        // 200 ms sleep happens on every architecture.
                        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                            registerProximitySensorListener();
                        }
                        SystemClock.sleep(SLEEP_200_MS);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        // Non-QCOM devices drop the listener registered in onPreExecute before
                        // results are read.
                        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                            unregisterProximitySensorListener();
                        }
                        Log.i(TAG_SUB7, "Cali Result = " + result);
                        if (result == 0) {
                            if (mProximitySensor != null) {
                                Log.i(TAG_SUB7, "Cali is Pass");
                                JSONObject json =  mProximitySensor.getSensorCalibrationData();
                                try {
                                    // offset_1 starts at 1 and offset_2 at 0. Paths that read only
                                    // one key keep offset_1 at 1, so a threshold_1 of 45 is sent
                                    // as {1, 45}; native-with-fake devices read two keys and send
                                    // both.
                                    int offset_1 = 1;
                                    int offset_2 = 0;
                                    int[] data;
                                    if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_1) {
                                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                                            offset_1 = json.getInt("ps0_offset_lp");
                                            offset_2 = json.getInt("ps0_distance_1cm_delta");
                                            response.appendParameter("ps0_offset_lp ", offset_1);
                                            response.appendParameter("ps0_distance_1cm_delta", offset_2);
                                        } else {
                                            offset_2 = json.getInt("threshold_1");
                                            response.appendParameter("threshold_1", offset_2);
                                        }
                                    } else if (cmdID == PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_CALIBRATE_THRESHOLD_2) {
                                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                                            offset_1 = json.getInt("ps0_offset");
                                            offset_2 = json.getInt("ps0_distance_delta");
                                            response.appendParameter("ps0_offset ", offset_1);
                                            response.appendParameter("ps0_distance_delta", offset_2);
                                        } else {
                                            offset_2 = json.getInt("threshold_2");
                                            response.appendParameter("threshold_2", offset_2);
                                        }
                                    } else {
                                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                                            offset_1 = json.getInt("ps0_offset");
                                            offset_2 = json.getInt("ps0_offset_lp");
                                            response.appendParameter("ps0_offset ", offset_1);
                                            response.appendParameter("ps0_offset_lp", offset_2);
                                        } else {
                                            offset_1 = json.getInt("offset_1");
                                            offset_2 = json.getInt("offset_2");
                                            response.appendParameter("offset_1", offset_1);
                                            response.appendParameter("offset_2", offset_2);
                                        }
                                    }
                                    data = new int[]{offset_1, offset_2};
                                    byte[] valueSign = Utils.toByteArray(data);
                                    response.setCompatibleResponseData(valueSign);
                                    response.setCompatibleResponseResult(true);
                                    response.setResult(MMICommandResult.PASS);
                                } catch (JSONException e) {
                                    Log.i(TAG_SUB7, e.getMessage());
                                    response.setCompatibleResponseResult(false);
                                    response.setResult(MMICommandResult.FAIL);
                                }
                            } else {
                                Log.i(TAG_SUB7, "mProximitySensor is null");
                                response.setCompatibleResponseResult(false);
                                response.setResult(MMICommandResult.FAIL);
                            }
                        } else {
                            Log.i(TAG_SUB7, "Cali is Fail");
                            response.setCompatibleResponseResult(false);
                            response.setResult(MMICommandResult.FAIL);
                        }
                        mInCalibrating = false;
                        sendResponse(response);
                    }
                }.execute(mProximitySensor, finalMode);
                return;

            // Runs the task on the standard sensor with mode 0 and reports PASS when it returns 0.
            case PROXIMITY_CMD_D_SWITCH_PARAM_1:
                Log.i(TAG_SUB1, cmdLog);
                Log.i(TAG_SUB1, "Prox Sensor Switch Param1");

                mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.ProximitySensor,true);
                new SensorCalibrateAsyncTask(){
                     @Override
                     protected void onPostExecute(Integer result) {
                         Log.i(TAG_SUB1, "Cali Result = " + result);
                         if(result == 0) {
                             Log.i(TAG_SUB1, "Cali is Pass");
                             response.setCompatibleResponseResult(true);
                             response.setResult(MMICommandResult.PASS);
                         }else{
                             Log.i(TAG_SUB1, "Cali is Fail");
                             response.setCompatibleResponseResult(false);
                             response.setResult(MMICommandResult.FAIL);
                         }
                         sendResponse(response);
                     }
                }.execute(mProximitySensor, 0);
                return;

            // Same as SWITCH_PARAM_1 but with mode 1.
            case PROXIMITY_CMD_D_SWITCH_PARAM_2:
                Log.i(TAG_SUB1, cmdLog);
                Log.i(TAG_SUB1, "Prox Sensor Switch Param2");

                mProximitySensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.ProximitySensor,true);
                new SensorCalibrateAsyncTask(){
                      @Override
                      protected void onPostExecute(Integer result) {
                          Log.i(TAG_SUB1, "Cali Result = " + result);
                          if(result == 0) {
                              Log.i(TAG_SUB1, "Cali is Pass");
                              response.setCompatibleResponseResult(true);
                              response.setResult(MMICommandResult.PASS);
                          }else{
                              Log.i(TAG_SUB1, "Cali is Fail");
                              response.setCompatibleResponseResult(false);
                              response.setResult(MMICommandResult.FAIL);
                          }
                          sendResponse(response);
                      }
                }.execute(mProximitySensor, 1);
                return;

            default:
                break;
        }
        sendResponse(response);
    }

    /**
     * return 0 : PROXIMITY_STATE_FAR 1 : PROXIMITY_STATE_NEAR
     */
    private byte getCurrentProximityData() {
        byte pro_result;

        // Answers -2 until thresholds are set up, whatever the pass flags say.
        if (!mThresholdInited) {
            pro_result = PROXIMITY_TYPE_INVALID;
        } else {
            int distance1 = 0;
            int distance2 = 0;
            // Dual devices read the live packed state on each call, with index 1 for the first
            // sensor and index 0 for the second; on single devices both stay 0.
            if (SensorFeatureOptions.isDualProximitySensor()) {
                int distance = OplusSensorFeatureHelper.getProximitySensorPsState();
                int[] proximityDistance = ProximitySensor.getProximityDistance(distance);
                distance1 = proximityDistance[1];
                distance2 = proximityDistance[0];
                Log.i(TAG_SUB1, "distance1 = " + distance1 + ", distance2 = " + distance2);
                Log.i(TAG_SUB2, "distance1 = " + distance1 + ", distance2 = " + distance2);
                Log.i(TAG_SUB3, "distance1 = " + distance1 + ", distance2 = " + distance2);
            }
            // NEGATIVE_PASS needs the latest value to equal the maximum range and far to have
            // latched, and dual devices also need both distances at 0. POSITIVE_PASS needs a
            // latest value of 0.0, near latched and, on dual devices, both distances above 0. Once
            // both flags are latched, a current max-range reading gives 0 and a 0.0 reading gives
            // 1.
            if (mProximityStatus == mProximityMaximumRange && mFarPass) {
                if (!SensorFeatureOptions.isDualProximitySensor()
                        || (distance2 == 0 && distance1 == 0)) {
                    pro_result = PROXIMITY_NEGATIVE_PASS;
                } else {
                    pro_result = PROXIMITY_STATE_UNKNOWN;
                }
            } else if (mProximityStatus == PROXIMITY_POSITIVE && mNearPass
                    && (!SensorFeatureOptions.isDualProximitySensor()
                    || (distance2 > 0 && distance1 > 0))) {
                pro_result = PROXIMITY_POSITIVE_PASS;
            } else {
                pro_result = PROXIMITY_STATE_UNKNOWN;
            }
        }
        Log.d(TAG_SUB1, "getCurrentProximityData mThresHoldInited=," + mThresholdInited + ",pro_result:" + pro_result);
        Log.d(TAG_SUB2, "getCurrentProximityData mThresHoldInited=," + mThresholdInited + ",pro_result:" + pro_result);
        Log.d(TAG_SUB3, "getCurrentProximityData mThresHoldInited=," + mThresholdInited + ",pro_result:" + pro_result);
        return pro_result;
    }

    private void registerProximitySensorListener() {
        // The flag is set before registering, so repeated calls do nothing until
        // unregisterProximitySensorListener clears it.
        if (!mProximitySensorEnabled) {
            Log.d(TAG, "registerProximitySensorListener");
            mProximitySensorEnabled = true;
            EngineerSensorManager.getInstance().registerListener(mProximitySensorListener,
                    mProximitySensor, mFakeProximitySamplingPeriodUs, mSubHandler);
            // With fake support, any pending timeout is cancelled and a new one posted, so the
            // listener is dropped 10000 ms after the latest registration unless it was
            // unregistered earlier.
            if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
                mHandler.removeCallbacks(mTimeOutDisableFakeProximity);
                mHandler.postDelayed(mTimeOutDisableFakeProximity, 10000);
            }
            // On QCOM SEE the log sensor is added to the same listener to supply means, except in
            // ignore-mean mode, where means are unused.
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                if (!mProximityTestIgnoreMean) {
                    EngineerSensorManager.getInstance().registerListener(mProximitySensorListener,
                            mLogSensor, 2, mSubHandler);
                }
            }
        }
    }

    /**
     * Ignore-mean devices are ready without thresholds. A ProximitySensor supplies {near, far,
     * error} from getProximityTestMeanRange, for example {100, 50, 1000}, and a null range leaves
     * the test uninitialised. A null sensor, or one that is not a ProximitySensor, leaves
     * mThresholdInited as the caller set it, which is false after START.
     */
    private void setStandardForDevice() {
        if (mProximitySensor != null) {
            if (SensorFeatureOptions.isProximityTestIgnoreMean()) {
                mThresholdInited = true;
                mProximityTestIgnoreMean = true;
                Log.i(TAG_SUB1, "ignore mean");
            } else if (mProximitySensor instanceof ProximitySensor) {
                int[] proximityThresholds =
                        ((ProximitySensor) mProximitySensor).getProximityTestMeanRange();
                if (proximityThresholds != null) {
                    Log.d(TAG_SUB1,
                            "proximityThresholds = " + Arrays.toString(proximityThresholds));
                    mThresholdInited = true;
                    mProximityTestIgnoreMean = false;
                    mProximityNearThreshold = proximityThresholds[0];
                    mProximityFarThreshold = proximityThresholds[1];
                    mProximityErrorMean = proximityThresholds[2];
                    Log.i(TAG_SUB1, String.format(Locale.US, "%d,%d,%d", mProximityFarThreshold,
                            mProximityNearThreshold, mProximityErrorMean));
                } else {
                    Log.d(TAG_SUB1, "setStandardForDevice invalid device");
                    mThresholdInited = false;
                }
            }
        }
    }

    private void startListeningProximitySensor(int cmdID) {
        // The switch only picks the log tag; every command ID ends in the same registration.
        switch (cmdID) {
            case PROXIMITY_CMD_D_PROX_OFFSET_CALIBRATE:
                Log.d(TAG_SUB5, "startListeningProximitySensor");
                break;

            case PROXIMITY_CMD_REAR_PROX_OFFSET_CALIBRATE:
                Log.d(TAG_SUB6, "startListeningProximitySensor");
                break;

            case PROXIMITY_CMD_D_START:
                Log.d(TAG, "startListeningProximitySensor");
                break;

            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_START:
                Log.d(TAG_SUB2, "startListeningProximitySensor");
                break;

            case PROXIMITY_CMD_REAR_PROX_START:
                Log.d(TAG_SUB3, "startListeningProximitySensor");
                break;

            default:
                break;
        }
        registerProximitySensorListener();
    }

    private void stopListeningProximitySensor(int cmdID) {
        // IDs not listed use the default tag; every path unregisters.
        switch (cmdID) {
            case PROXIMITY_CMD_D_PROX_DISTANCE_CALIBRATE:
                Log.i(TAG_SUB5, "stopListeningProximitySensor");
                break;

            case PROXIMITY_CMD_REAR_PROX_DISTANCE_CALIBRATE:
                Log.i(TAG_SUB6, "stopListeningProximitySensor");
                break;

            case PROXIMITY_CMD_D_EXIT:
                Log.i(TAG_SUB1, "stopListeningProximitySensor");
                break;

            case PROXIMITY_CMD_FM_AT_FAKE_PROXIMITY_EXIT:
                Log.i(TAG_SUB2, "stopListeningProximitySensor");
                break;

            case PROXIMITY_CMD_REAR_PROX_EXIT:
                Log.i(TAG_SUB3, "stopListeningProximitySensor");
                break;

            default:
                Log.i(TAG, "stopListeningProximitySensor");
                break;
        }
        unregisterProximitySensorListener();
    }

    private void unregisterProximitySensorListener() {
        // Only unregisters when registered, so a late call such as the fake timeout after EXIT
        // does nothing.
        if (mProximitySensorEnabled) {
            Log.d(TAG, "unregisterProximitySensorListener");
            EngineerSensorManager.getInstance().unregisterListener(mProximitySensorListener);
            mProximitySensorEnabled = false;
        }
    }

    private void startTpProximitySensorTest() {
        Log.i(TAG_SUB1, "registerListener");
        // Registers the TP listener on the standard proximity sensor with argument 2 and
        // mSubHandler. This listener is separate from mProximitySensorListener and is not tracked
        // by mProximitySensorEnabled.
        ProximitySensor proximitySensor = ((ProximitySensor)EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.ProximitySensor, true));
        EngineerSensorManager.getInstance().registerListener(mTpProximitySensorEventListener,
            proximitySensor, 2, mSubHandler);
    }

    private void stopTpProximitySensorTest() {
        Log.i(TAG_SUB1, "unregisterListener");
        // Removes only the TP listener and leaves the main test listener untouched.
        EngineerSensorManager.getInstance().unregisterListener(mTpProximitySensorEventListener);
    }

    /**
     * Posted on mHandler by registerProximitySensorListener on fake-capable devices to end
     * listening automatically. It goes through the guarded unregister, so the enabled flag is
     * cleared as well.
     */
    private final Runnable mTimeOutDisableFakeProximity = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "time's up, auto disable fake proximity");
            unregisterProximitySensorListener();
        }
    };
}
