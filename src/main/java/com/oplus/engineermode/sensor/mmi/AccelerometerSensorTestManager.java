/*
 * Runs accelerometer MMI tests. A start command creates a fresh handler thread and registers a
 * listener on it for the main accelerometer, and also for the sub accelerometer in the double
 * test. Each event is checked per axis. An axis earns a sensor's pass bit when it reads about one
 * gravity while the other two read near zero. When all three axis masks equal the expected mark,
 * the result is latched, listening stops, the looper quits, and any deferred response is sent.
 * Get-data commands report the latched result, exit commands stop listening, and a timeout reports
 * TIMEOUT for a deferred request.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.sensor.AccelerometerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.SubAccelerometerSensor;

import java.util.Arrays;
import java.util.Locale;

public class AccelerometerSensorTestManager extends CommandExcutor {

    private static final String TAG = "AccelerometerSensorTestManager";
    public static final String TAG_SUB1 = "AccSensorMMI_Test_Acc";
    public static final String TAG_SUB2 = "AccSensorMMI_Test_SubAcc";
    // pass bits: main accelerometer and sub accelerometer
    private static final int MARK_POSITION_1 = 1;
    /**
     * Bit 0 marks a pass by the main accelerometer and bit 4 a pass by the sub accelerometer, so a
     * double test needs each axis mask to equal 0x11 (17).
     */
    private static final int MARK_POSITION_2 = 1 << 4;
    private static final int PASS_MARK = MARK_POSITION_1 | MARK_POSITION_2;

    /**
     * A gravity axis must have an absolute value strictly between MAX_A and MAX_B (8 and 12). In
     * normal mode the other two axes must lie strictly between MIN_B and MIN_A (-2 and 2).
     */
    private static final float MIN_A = 2.0f;
    private static final float MAX_A = 8.0f;
    private static final float MIN_B = -2.0f;
    private static final float MAX_B = 12.0f;

    /**
     * Strict mode narrows the bounds for the non-gravity axes to between -1 and 1, both exclusive.
     */
    private static final float STRICT_MIN_A = 1.0f;
    private static final float STRICT_MIN_B = -1.0f;

    /**
     * Per-axis bitmasks of pass bits, ORed across events so that each axis may pass on a different
     * event.
     */
    private int mGSensorXPass = 0;
    private int mGSensorYPass = 0;
    private int mGSensorZPass = 0;
    /**
     * Each axis mask must equal this value for the test to pass. It is MARK_POSITION_1 alone, or
     * PASS_MARK when the sub accelerometer is also tested.
     */
    private int mGSensorPassMark = MARK_POSITION_1;
    private boolean mGSensorResult;
    private boolean mGSensorStrictMode;
    private Handler mSubHandler;
    /**
     * Holds the response for command 4867 until the test passes or times out. It is nulled once
     * sent, so only the first of those two paths answers.
     */
    private MMIResponse mMMIResponse;

    private final AccelerometerSensor mAccelerometerSensor;
    private final SubAccelerometerSensor mSubAccelerometerSensor;

    public AccelerometerSensorTestManager(Context context) {
        super(context);
        mAccelerometerSensor = (AccelerometerSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.AccelerometerSensor, true);
        mSubAccelerometerSensor = (SubAccelerometerSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.SubAccelerometerSensor, true);
    }

    @Override
    protected void onMMIRequestTimeout(MMIRequest mmiRequest) {
        // Posting runs this cleanup on the thread that delivers sensor events, so it cannot
        // interleave with the pass path in onSensorChanged.
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMMIResponse != null) {
                    mMMIResponse.setResult(MMICommandResult.TIMEOUT);
                    sendResponse(mMMIResponse);
                    mMMIResponse = null;
                }
                stopListeningGSensor();
                mSubHandler.removeCallbacksAndMessages(null);
                mSubHandler.getLooper().quitSafely();
            }
        });
    }

    /**
     * Example: 9.8 and -9.8 both match because the absolute value is tested, while exactly 8.0 or
     * 12.0 does not.
     */
    private boolean highlyMatch(float value) {
        return (Math.abs(value) < MAX_B) && (Math.abs(value) > MAX_A);
    }

    /**
     * The sign is kept here. For example, 1.5 matches in normal mode but not in strict mode.
     */
    private boolean lowlyMatch(float value) {
        if (mGSensorStrictMode) {
            return (value < STRICT_MIN_A) && (value > STRICT_MIN_B);
        } else {
            return (value < MIN_A) && (value > MIN_B);
        }
    }

    private final SensorEventListener mGSensorListener = new SensorEventListener() {
        // Returns the event's sensor bit when target is the gravity axis and both other axes are
        // near zero, otherwise 0. Any sensor type other than the main accelerometer's gets
        // MARK_POSITION_2.
        private int getPassMark(float target, float other1, float other2, int sensorType) {
            return highlyMatch(target) && lowlyMatch(other1) && lowlyMatch(other2)
                    ? (sensorType == mAccelerometerSensor.getSensorType() ? MARK_POSITION_1 : MARK_POSITION_2)
                    : 0;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            int sensorType = event.sensor.getType();
            // Values are rounded to one decimal before matching. For example, 9.84 becomes
            // Math.round(98.4) = 98, giving 9.8. A reading of 0.96 becomes 1.0, which fails the
            // strict bound.
            float x = Math.round(event.values[0] * 10) / 10.0f;
            float y = Math.round(event.values[1] * 10) / 10.0f;
            float z = Math.round(event.values[2] * 10) / 10.0f;
            // Each axis is tried as the gravity axis against the other two. Example: a main
            // reading of (0.2, -0.4, 9.8) in strict mode adds bit 1 to the Z mask only, so the
            // device must rest on each axis in turn.
            mGSensorXPass |= getPassMark(x, y, z, sensorType);
            mGSensorYPass |= getPassMark(y, x, z, sensorType);
            mGSensorZPass |= getPassMark(z, x, y, sensorType);
            Log.i(TAG,
                    "mGSensorXPass = " + mGSensorXPass + ", mGSensorYPass = " + mGSensorYPass +
                            ", , mGSensorZPass = " + mGSensorZPass);
            // Because of the exact equality, an axis passed by only one sensor in a double test
            // (mask 1 or 16) does not count.
            if (mGSensorXPass == mGSensorPassMark &&
                    mGSensorYPass == mGSensorPassMark &&
                    mGSensorZPass == mGSensorPassMark) {
                Log.i(TAG, "test pass");
                mGSensorResult = true;
                stopListeningGSensor();
                if (mMMIResponse != null) {
                    Log.i(TAG_SUB1, "test pass");
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    sendResponse(mMMIResponse);
                    mMMIResponse = null;
                }
                // Quitting the looper ends this session's thread. The latched mGSensorResult stays
                // available for a later get-data command.
                mSubHandler.removeCallbacksAndMessages(null);
                mSubHandler.getLooper().quitSafely();
            }
        }
    };

    private void stopListeningGSensor() {
        Log.i(TAG, "unregisterListener");
        EngineerSensorManager.getInstance().unregisterListener(mGSensorListener);
    }

    /**
     * Only the log tag depends on the command: 200 and 4867 log under TAG_SUB1, and 4914 logs
     * under TAG_SUB2.
     */
    private void stopListeningGSensor(int requestMMICmd) {
        String tag;
        switch (requestMMICmd) {
            case 200:
            case 4867:
                tag = TAG_SUB1;
                break;
            case 4914:
                tag = TAG_SUB2;
                break;
            default:
                tag = TAG;
        }
        Log.i(tag, "unregisterListener");
        EngineerSensorManager.getInstance().unregisterListener(mGSensorListener);
    }

    private void startListeningGSensor(int requestMMICmd) {
        String tag;
        switch (requestMMICmd) {
            case 198:
            case 199:
            case 200:
            case 222:
            case 4867:
                tag = TAG_SUB1;
                break;
            case 4912:
            case 4913:
            case 4914:
                tag = TAG_SUB2;
                break;
            default:
                tag = TAG;
        }
        Log.i(tag, "registerListener");
        // The mark is reset on every start so that an earlier double test does not leave PASS_MARK
        // for a single-sensor test. Events arrive on mSubHandler's thread, so mSubHandler must
        // already be the new handler.
        mGSensorPassMark = MARK_POSITION_1;
        EngineerSensorManager.getInstance().registerListener(mGSensorListener,
                mAccelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
        // double G-sensor test also needs the sub accelerometer to pass
        if (requestMMICmd == 4912) {
            // Both sensors share one listener, and getPassMark tells them apart by sensor type.
            mGSensorPassMark = PASS_MARK;
            EngineerSensorManager.getInstance().registerListener(mGSensorListener,
                    mSubAccelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
        }
    }

    @Override
    public void handleCommand(MMIRequest mmiRequest) {
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(mmiRequest);
        int requestMMICmd = mmiRequest.getMMICmd();
        // Example: 4912 is logged as 0x1330.
        String name = String.format(Locale.US, "handleCommand cmd = 0x%s",
                Integer.toHexString(requestMMICmd));
        switch (mmiRequest.getMMICmd()) {
            case 222: // strict G-sensor test start
            case 198: // G-sensor test start
            case 4912: // double G-sensor test start
                // The previous session's listener and thread are torn down first, so a restart
                // does not leave an old thread running with a stale registration.
                if (mSubHandler != null) {
                    stopListeningGSensor();
                    mSubHandler.removeCallbacksAndMessages(null);
                    mSubHandler.getLooper().quitSafely();
                }
                HandlerThread handlerThread = new HandlerThread("Sensor_Accelerometer");
                handlerThread.setPriority(Thread.MAX_PRIORITY);
                handlerThread.start();
                mSubHandler = new Handler(handlerThread.getLooper());
                // Strict mode applies to 222 and 4912. Only 198 switches to the wider normal
                // bounds.
                mGSensorStrictMode = true;
                if (requestMMICmd == 198) {
                    Log.i(TAG_SUB1, name);
                    Log.i(TAG_SUB1, "Gsensor Test Start");
                    mGSensorStrictMode = false;
                } else if (requestMMICmd == 222) {
                    Log.i(TAG_SUB1, name);
                    Log.i(TAG_SUB1, "Strict Gsensor Test");
                } else if (requestMMICmd == 4912) {
                    Log.i(TAG_SUB2, name);
                    Log.i(TAG_SUB2, "Double Gsensor Test Start");
                }
                mGSensorXPass = 0;
                mGSensorYPass = 0;
                mGSensorZPass = 0;
                mGSensorResult = false;
                startListeningGSensor(requestMMICmd);
                // PASS here only acknowledges the start. The test outcome is read later with 199
                // or 4913.
                mmiResponse.setCompatibleResponseResult(true);
                mmiResponse.setResult(MMICommandResult.PASS);

                break;
            case 199: // G-sensor get data
            case 4913: // double G-sensor get data
                if (requestMMICmd == 199) {
                    Log.i(TAG_SUB1, name);
                    Log.i(TAG_SUB1, "Gsensor Get Data");
                    Log.i(TAG_SUB1, "mGSensorResult = " + mGSensorResult);
                } else if (requestMMICmd == 4913) {
                    Log.i(TAG_SUB2, name);
                    Log.i(TAG_SUB2, "Double Gsensor Get Data");
                    Log.i(TAG_SUB2, "mGSensorResult = " + mGSensorResult);
                }
                // Reports what the last listening session latched. The value is false until every
                // axis has matched the mark.
                mmiResponse.setCompatibleResponseData(Utils.toByteArray(Boolean.valueOf(mGSensorResult)));
                mmiResponse.setCompatibleResponseResult(true);
                mmiResponse.setResult(mGSensorResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                break;
            case 4867: // accelerometer sensor test
                Log.i(TAG_SUB1, name);
                Log.i(TAG_SUB1, "Accelerometer Sensor Test");
                if (mSubHandler != null) {
                    stopListeningGSensor();
                    mSubHandler.removeCallbacksAndMessages(null);
                    mSubHandler.getLooper().quitSafely();
                }
                HandlerThread handlerThread1 = new HandlerThread("Sensor_Accelerometer");
                handlerThread1.setPriority(Thread.MAX_PRIORITY);
                handlerThread1.start();
                mSubHandler = new Handler(handlerThread1.getLooper());
                mGSensorStrictMode = true;
                mGSensorXPass = 0;
                mGSensorYPass = 0;
                mGSensorZPass = 0;
                // The answer to this command comes later, from the listener on pass or from the
                // timeout handler, so the method returns before the final sendResponse.
                mMMIResponse = MMIResponse.fromMMIRequest(mmiRequest);
                startListeningGSensor(requestMMICmd);
                // the response is sent when the test passes or times out
                return;
            case 200: // G-sensor exit
            case 4914: // double G-sensor exit
                if (requestMMICmd == 200) {
                    Log.i(TAG_SUB1, name);
                    Log.i(TAG_SUB1, "Gsensor Exit");
                } else if (requestMMICmd == 4914) {
                    Log.i(TAG_SUB2, name);
                    Log.i(TAG_SUB2, "Double Gsensor Exit");
                }
                // Unregistering runs even when no session thread exists, but the looper is quit
                // only if one was created.
                stopListeningGSensor(requestMMICmd);
                if (mSubHandler != null) {
                    mSubHandler.removeCallbacksAndMessages(null);
                    mSubHandler.getLooper().quitSafely();
                }
                mmiResponse.setCompatibleResponseResult(true);
                mmiResponse.setResult(MMICommandResult.PASS);
                break;
            default:
                break;
        }
        // Unknown commands reach this point with a response built from the request, with no result
        // set by this method.
        sendResponse(mmiResponse);
    }
}
