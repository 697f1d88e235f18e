/*
 * Handles step counter MMI commands in two ways. Commands 228, 229 and 230 drive an interactive
 * test activity and read its outcome from a system property, while 4870 listens to the step
 * counter directly on a fresh high-priority HandlerThread and passes after three events or answers
 * TIMEOUT when the request times out. Stopping the listener first runs a sensor calibration call
 * chosen by the sensor architecture flags. mMMIResponse is rebuilt for every request, so the 4870
 * test keeps its own response in mStepCounterResponse.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.StepCounterSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.sensornew.utils.SensorCalUtils;

import java.util.Arrays;
import java.util.Locale;

public class StepCounterManager extends CommandExcutor {
    private static final String TAG = "StepCounterManager";
    private static final String TAG_SUB1 = "StepCounterMMI_Test_StepCounter";
    /**
     * Counts step counter events, not steps: the third TYPE_STEP_COUNTER event passes whatever
     * step totals it carries.
     */
    private static final int STEP_COUNTER_TEST_PASS = 3;
    /**
     * 228 resets it to false before launching the activity, and 229 reads it, treating an unset
     * value as false.
     */
    private static final String SYS_STEPCOUNTER_TEST_RESULT
            = "sys.stepcounter.test.result";
    private static final String MANUALTEST_STEP_COUNTER_TEST
            = "com.oplus.engineermode.sensor.sensortest.StepCounterTest";
    private static final String STEPCOUNTER_ACTIVITY_EXIT
            = "com.oplus.autotest.stepcounter.activity.exit";
    private static final String STEP_COUNTER_TEST_DEFAULT_RESULT = "false";
    /**
     * Looked up once when the manager is constructed and reused for every registration and
     * calibration call.
     */
    private final StepCounterSensor mStepCounterSensor
            = (StepCounterSensor) EngineerSensorManager.getInstance()
             .getEngineerSensor(EngineerSensorType.StepCounterSensor, true);
    private Handler mSubHandler;
    /**
     * Events seen since the last 4870 start; reset there before registering.
     */
    private int mStepCountEventCount = 0;
    private MMIResponse mMMIResponse;
    private MMIResponse mStepCounterResponse;
    private final SensorEventListener mStepCounterListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events of any other sensor type are ignored and do not count.
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                Log.i(TAG, "onSensorChanged = " + Arrays.toString(event.values));
                mStepCountEventCount++;
                // mStepCounterResponse is kept for the 4870 request, so other commands arriving
                // during a 4870 test do not change which response is sent here.
                if (mStepCountEventCount >= STEP_COUNTER_TEST_PASS) {
                    mStepCounterResponse.setResult(MMICommandResult.PASS);
                    sendResponse(mStepCounterResponse);
                    // Runs the calibration call and unregisters, then quits this thread's looper,
                    // ending the run.
                    stopListeningStepCounter();
                    mSubHandler.getLooper().quitSafely();
                }
            }
        }
    };

    public StepCounterManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // Overwritten for each request; every branch that answers immediately fills in and sends
        // this object.
        mMMIResponse = MMIResponse.fromMMIRequest(request);
        int mmiCmd = request.getMMICmd();
        int cmd = mmiCmd;
        switch (cmd) {
            case 228: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(cmd)));
                // Only a real, non-virtual step counter gets the interactive activity; otherwise
                // the property is set to true so 229 reports PASS without a test.
                if (SensorFeatureOptions.isStepCounterSensorSupport()
                        && !SensorFeatureOptions.isVirtualStepCounterSensor()) {
                    SystemProperties.setAsSystemServer(SYS_STEPCOUNTER_TEST_RESULT,
                            STEP_COUNTER_TEST_DEFAULT_RESULT);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(mContext.getPackageName(),
                            MANUALTEST_STEP_COUNTER_TEST));
                    // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK
                    // clears any existing task for it first.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                } else {
                    SystemProperties.setAsSystemServer(SYS_STEPCOUNTER_TEST_RESULT,
                            Boolean.toString(true));
                }
                Log.i(TAG_SUB1, "StepCounter Test Start");
                // PASS means the test was launched; the outcome is read with 229.
                mMMIResponse.setResult(MMICommandResult.PASS);
                mMMIResponse.setCompatibleResponseResult(true);
                break;
            }
            case 229: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(cmd)));
                Log.i(TAG_SUB1, "StepCounter Result Check");
                // The same property decides both the result and the compatible response flag.
                mMMIResponse.setResult(SystemProperties.getBoolean(SYS_STEPCOUNTER_TEST_RESULT,
                        false) ? MMICommandResult.PASS : MMICommandResult.FAIL);
                mMMIResponse.setCompatibleResponseResult(
                        SystemProperties.getBoolean(SYS_STEPCOUNTER_TEST_RESULT, false));
                break;
            }
            case 230: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(cmd)));
                // Exit always answers PASS, whether or not an activity is running.
                mMMIResponse.setResult(MMICommandResult.PASS);
                mMMIResponse.setCompatibleResponseResult(true);
                Log.i(TAG_SUB1, "StepCounter Test Exit");
                if (SensorFeatureOptions.isStepCounterSensorSupport()
                        && !SensorFeatureOptions.isVirtualStepCounterSensor()) {
                    Intent autoIntent = new Intent(STEPCOUNTER_ACTIVITY_EXIT);
                    // Delivered only to receivers holding the named permission, and sent only when
                    // 228 would have launched the activity.
                    mContext.sendBroadcast(autoIntent, "oplus.permission.engineermode.COMPONENT_SAFE");
                }
                break;
            }
            case 4870: {
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(cmd)));
                // Any earlier 4870 run is torn down first so only one listener and sensor thread
                // are live.
                if (mSubHandler != null) {
                    EngineerSensorManager.getInstance().unregisterListener(mStepCounterListener);
                    mSubHandler.getLooper().quitSafely();
                }
                mStepCounterResponse = mMMIResponse;
                final HandlerThread thread = new HandlerThread("Sensor_StepCounter");
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                mSubHandler = new Handler(thread.getLooper());
                // Reset so a new run needs three fresh events.
                mStepCountEventCount = 0;
                Log.i(TAG_SUB1, "StepCounter Sensor Test");
                startListeningStepCounter();
                // the response is sent once enough steps are counted or on timeout
                return;
            }
            default:
                // Unknown commands get the response built from the request, sent unchanged.
                break;
        }

        // Reached by every command except 4870, which returns before this and answers later.
        sendResponse(mMMIResponse);
    }

    @Override
    protected void onMMIRequestTimeout(MMIRequest request) {
        // Posted onto the sensor thread so the timeout runs in turn with event handling and cannot
        // interleave with a pass.
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                mStepCounterResponse.setResult(MMICommandResult.TIMEOUT);
                sendResponse(mStepCounterResponse);
                stopListeningStepCounter();
                mSubHandler.removeCallbacksAndMessages(null);
                mSubHandler.getLooper().quitSafely();
            }
        });
    }

    private void stopListeningStepCounter() {
        // The calibration call depends on the sensor architecture flags; when none of them match,
        // the listener is only unregistered.
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            Log.i(TAG_SUB1, "sensorcal result " + SensorCalUtils.calibrateSensor(mStepCounterSensor,
                    2));
        } else if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()
                || SensorFeatureOptions.isMtkSensorArchitecture_1_0()) {
            Log.i(TAG_SUB1, "doSensorCalibrate result = " + OplusSensorFeatureHelper.doSensorCalibrate(
                    mStepCounterSensor.getSensorType(), 6));
        }
        Log.i(TAG_SUB1, "unregisterListener");
        EngineerSensorManager.getInstance().unregisterListener(mStepCounterListener);
    }

    private void startListeningStepCounter() {
        Log.i(TAG_SUB1, "registerListener");
        // Events are delivered on mSubHandler's thread, which the 4870 branch creates before
        // calling this.
        EngineerSensorManager.getInstance().registerListener(mStepCounterListener,
                mStepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
    }
}
