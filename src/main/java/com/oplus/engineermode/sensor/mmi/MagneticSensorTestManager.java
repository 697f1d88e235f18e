/*
 * Runs the magnetic field sensor test for MMI commands: it listens on a fresh high-priority
 * HandlerThread and passes once every axis has swept more than 10 units between its lowest and
 * highest reading. Command 4869 holds its response until the test passes or the request times out,
 * 192 starts a run and answers at once, 193 reports whether the current run has passed, and 194
 * stops listening. The min and max arrays and the pass flags are updated only on the sensor
 * thread, and each start clears mMSensorInited and mMSensorResult before registering.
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

import java.util.Arrays;
import java.util.Locale;

public class MagneticSensorTestManager extends CommandExcutor {
    private static final String TAG = "MagneticSensor";
    private static final String TAG_SUB1 = "MagneticMMI_Test_Magnetic";
    /**
     * Strictly greater is required: a range of exactly 10 does not pass. TYPE_MAGNETIC_FIELD
     * reports in microtesla.
     */
    private static final float M_SENSOR_PASS = 10.0f;

    /**
     * Per-axis extremes since the first event of the current run, with index 0, 1, 2 for x, y, z.
     */
    private final float[] mMinMSensorData = new float[3];
    private final float[] mMaxMSensorData = new float[3];
    private Handler mSubHandler;
    private boolean mMSensorInited = false;
    private boolean mMSensorXPass = false;
    private boolean mMSensorYPass = false;
    private boolean mMSensorZPass = false;
    private boolean mMSensorResult = false;
    /**
     * Non-null only while a 4869 test is waiting; it is nulled after sending, so a pass and a
     * timeout cannot both send it.
     */
    private MMIResponse mMMIResponse;

    private final SensorEventListener mMSensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s",
                    event.sensor.getName(),
                    Arrays.toString(event.values)));

            // The first event seeds both min and max with the same values, so each range starts at
            // 0 and a single sample can never pass.
            if (!mMSensorInited) {
                mMaxMSensorData[0] = event.values[0];
                mMaxMSensorData[1] = event.values[1];
                mMaxMSensorData[2] = event.values[2];

                mMinMSensorData[0] = event.values[0];
                mMinMSensorData[1] = event.values[1];
                mMinMSensorData[2] = event.values[2];

                mMSensorXPass = false;
                mMSensorYPass = false;
                mMSensorZPass = false;
                mMSensorInited = true;
                return;
            }

            // Example: x readings of 20, 25 and 31 leave min 20 and max 31, a range of 11, so x
            // passes.
            for (int i = 0; i < 3; i++) {
                if (event.values[i] < mMinMSensorData[i]) {
                    mMinMSensorData[i] = event.values[i];
                }
                if (event.values[i] > mMaxMSensorData[i]) {
                    mMaxMSensorData[i] = event.values[i];
                }
            }

            // Each axis flag stays true for the rest of the run once set, so the axes may pass at
            // different times.
            if (!mMSensorXPass) {
                if ((mMaxMSensorData[0] - mMinMSensorData[0]) > M_SENSOR_PASS) {
                    Log.i(TAG, "mXpass");
                    mMSensorXPass = true;
                }
            }
            if (!mMSensorYPass) {
                if ((mMaxMSensorData[1] - mMinMSensorData[1]) > M_SENSOR_PASS) {
                    Log.i(TAG, "mYpass");
                    mMSensorYPass = true;
                }
            }
            if (!mMSensorZPass) {
                if ((mMaxMSensorData[2] - mMinMSensorData[2]) > M_SENSOR_PASS) {
                    Log.i(TAG, "mZpass");
                    mMSensorZPass = true;
                }
            }

            // mMSensorResult is only ever set true here. Each start command clears it, so 193
            // reports the outcome of the current run.
            if ((mMSensorXPass) && (mMSensorYPass) && (mMSensorZPass)) {
                // Reached on every later event too, but the listener is removed just below, so at
                // most one more queued event can arrive.
                mMSensorResult = true;
                if (mMMIResponse != null) {
                    Log.i(TAG_SUB1, "test pass");
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    sendResponse(mMMIResponse);
                    mMMIResponse = null;
                }
                // After a pass the run stops itself; a following 193 then reports pass until the
                // next start clears the result.
                stopListeningMSensor();
                mSubHandler.getLooper().quitSafely();
            }
        }
    };

    /**
     * Relies on the superclass constructor having set mContext, since field initialisers run after
     * super(context).
     */
    private final SensorManager mSensorManager
            = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

    public MagneticSensorTestManager(Context context) {
        super(context);
    }

    @Override
    protected void onMMIRequestTimeout(MMIRequest request) {
        // Posted onto the sensor thread so timeout handling runs in turn with onSensorChanged and
        // cannot interleave with a pass sending the same response.
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMMIResponse != null) {
                    mMMIResponse.setResult(MMICommandResult.TIMEOUT);
                    sendResponse(mMMIResponse);
                    mMMIResponse = null;
                }
                stopListeningMSensor();
                // Drops any queued events or callbacks before the looper quits.
                mSubHandler.removeCallbacksAndMessages(null);
                mSubHandler.getLooper().quitSafely();
            }
        });

    }

    private void stopListeningMSensor() {
        Log.i(TAG_SUB1, "unregisterListener");
        mSensorManager.unregisterListener(mMSensorListener);
    }

    private void startListeningMSensor() {
        Sensor mSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Log.i(TAG_SUB1, "registerListener");
        // Events are delivered on mSubHandler's thread, which is what confines the min/max state
        // to that thread.
        mSensorManager.registerListener(mMSensorListener, mSensor,
                SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // Used by the commands that answer immediately; 4869 builds its own response to keep for
        // later.
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        int mmiCmd = request.getMMICmd();
        int cmd = mmiCmd;
        switch (cmd) {
            case 4869: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(TAG_SUB1, "Magnetic Sensor Test");
                // Any earlier run is torn down first, so only one listener and one sensor thread
                // are live at a time.
                if (mSubHandler != null) {
                    stopListeningMSensor();
                    mSubHandler.getLooper().quitSafely();
                }
                final HandlerThread thread = new HandlerThread("Sensor_Magnetic");
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                mSubHandler = new Handler(thread.getLooper());
                // Makes the next event reseed min and max for this run.
                mMSensorInited = false;
                mMSensorResult = false;
                mMMIResponse = MMIResponse.fromMMIRequest(request);
                startListeningMSensor();
                // the response is sent once the test passes or times out
                return;
            }

            case 192: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(TAG_SUB1, "MSensor Test Start");
                if (mSubHandler != null) {
                    stopListeningMSensor();
                    mSubHandler.getLooper().quitSafely();
                }
                final HandlerThread thread = new HandlerThread("Sensor_Magnetic");
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                mSubHandler = new Handler(thread.getLooper());
                mMSensorInited = false;
                mMSensorResult = false;
                startListeningMSensor();
                // PASS here means the run has started, not that the sensor passed; the outcome is
                // read with 193.
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            }
            case 193: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(TAG_SUB1, "MSensor Test Get Data");
                Log.d(TAG, "result = " + mMSensorResult);
                // The same boolean is sent both as response data and as the PASS or FAIL result.
                response.setCompatibleResponseData(Utils.toByteArray(mMSensorResult));
                response.setResult(mMSensorResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(true);
                break;
            }
            case 194: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                Log.i(TAG_SUB1, "MSensor Test Exit");
                // Unregistering is done even when no run was started; the looper is quit only if a
                // thread exists.
                stopListeningMSensor();
                if (mSubHandler != null) {
                    mSubHandler.removeCallbacksAndMessages(null);
                    mSubHandler.getLooper().quitSafely();
                }
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            }
            // Unknown commands fall through and get the response built from the request, sent
            // unchanged.
            default:
        }

        // Reached by 192, 193, 194 and unknown commands; 4869 returns before this and answers
        // later.
        sendResponse(response);
    }
}
