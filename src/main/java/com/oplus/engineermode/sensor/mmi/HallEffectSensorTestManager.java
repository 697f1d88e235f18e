/*
 * Handles the hall-effect sensor's MMI commands: a 180-degree calibration run asynchronously
 * through SensorCalibrateAsyncTask, a query for its outcome and stored value, and a module test
 * that watches sensor events for both an open and a close state. handleCommand builds mMMiResponse
 * from each request, fills it in the matching case and sends it once at the end, so every command
 * gets exactly one reply, including unknown ones. Fields carry state between commands: mResult
 * links calibration start to calibration result, and the mTestResult bitmask links test start, the
 * listener and test result. When SensorFeatureOptions.isQCOMSensorSeeArchitecture() is true, the
 * test uses events from a log sensor instead of the hall sensor.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.Constants.HallLogString;
import com.oplus.engineermode.sensornew.Constants.SensorType;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HallEffect;
import com.oplus.engineermode.sensornew.sensor.LogSensor;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HallEffectSensorTestManager extends CommandExcutor {

    private static final String TAG = "HallEffectSensorTestManager";
    private static final String TAG_SUB1 = "HallEffectSensorMMI_Cali_180deg_HallEffect";
    /**
     * Bit values for mTestResult: open sets 1 and close sets 2, so 3 means both states were seen
     * and 0 means neither.
     */
    private static final int HALL_EFFECT_TEST_DEFUALT = 0;
    private static final int HALL_EFFECT_TEST_OPEN = 1;
    private static final int HALL_EFFECT_TEST_CLOSE = 2;
    private HallEffect mHallEffect;
    private LogSensor mLogSensor;
    private MMIResponse mMMiResponse;
    /**
     * Calibration outcome; reset to false at calibration start and set in the task's
     * onPostExecute, so a result query sent before the task finishes reads false.
     */
    private boolean mResult = false;
    private int mTestResult = HALL_EFFECT_TEST_DEFUALT;

    public HallEffectSensorTestManager(Context context) {
        super(context);
        mHallEffect = (HallEffect) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.HallEffect, true);
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            mLogSensor = (LogSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.LogSensor, true);
        }
    }

    @Override
    public void handleCommand(MMIRequest request) {
        mMMiResponse = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();
        String cmdHexStr = String.format(Locale.US, "handleCommand cmd = 0x%s",
                Integer.toHexString(cmd));
        switch (cmd) {
            // 180 degree calibration start
            case 5200:
                Log.i(TAG_SUB1, cmdHexStr);
                Log.i(TAG_SUB1, "Hall Effect 180deg Cali Start");
                mResult = false;
                // Fetched again here instead of reusing the instance obtained in the constructor.
                mHallEffect = (HallEffect) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.HallEffect, true);
                final boolean useDACData = SensorFeatureOptions.isQCOMSensorSeeArchitecture();
                // The task's second argument is 1 when SEE architecture is reported and 0
                // otherwise; a task result of 0 counts as success and any other value as failure,
                // and a TestRecord is saved either way.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (result == 0) {
                            mResult = true;
                            TestRecord testRecord =
                                    new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                            testRecord.setTestResult(TestResult.PASS);
                            TestRecordAssistant.saveTestRecord(testRecord);
                            Log.i(TAG_SUB1, "180 degree calibrate pass!");
                        } else {
                            TestRecord testRecord =
                                    new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                            testRecord.setTestResult(TestResult.FAIL);
                            TestRecordAssistant.saveTestRecord(testRecord);
                            mResult = false;
                            Log.i(TAG_SUB1, "180 degree calibrate fail!");
                        }
                    }
                }.execute(mHallEffect, (useDACData ? 1 : 0));
                // Answered PASS before the task completes; this reply only confirms that
                // calibration was started.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            // 180 degree calibration result
            case 5201:
                Log.i(TAG_SUB1, cmdHexStr);
                Log.i(TAG_SUB1, "Hall Effect 180deg Cali Result");
                // Stays 0 when the sensor is null, no calibration JSON is returned, or the
                // "180deg_data" key cannot be read as an int.
                int[] result = new int[1];
                if (mHallEffect != null) {
                    try {
                        JSONObject jsonObject = mHallEffect.getSensorCalibrationData();
                        if (jsonObject != null) {
                            result[0] = jsonObject.getInt("180deg_data");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG_SUB1, e.getMessage());
                    }
                }
                Log.i(TAG_SUB1, "mResult = " + mResult);
                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(result));

                mMMiResponse.setResult(mResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                // Both result fields follow mResult, while the data carries the calibration value
                // even when mResult is false.
                mMMiResponse.setCompatibleResponseResult(mResult);
                break;
            // module test start
            case 5202:
                // Clear the seen states so bits from an earlier run cannot satisfy this one.
                mTestResult = HALL_EFFECT_TEST_DEFUALT;
                registerListener();
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            // module test result, passes once both open and close were seen
            case 5203:
                Log.i(TAG, "hall effect test result value is: " + mTestResult);
                byte[] sensorTypes = new byte[1];
                // 3 requires both the open bit (1) and the close bit (2), for example events
                // reporting open and then close; a single state gives 1 or 2 and fails.
                if (mTestResult == 3) {
                    sensorTypes[0] = 1;
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(sensorTypes));
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseResult(true);
                } else {
                    sensorTypes[0] = 0;
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(sensorTypes));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                }
                break;
            // module test exit
            case 5204:
                // The result bits are left untouched, so a 5203 sent after exit still reports the
                // last run.
                unregisterListener();
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            default:
        }
        // Single send point for every case, including default, which replies with the unmodified
        // response.
        sendResponse(mMMiResponse);
    }

    private void registerListener() {
        // In SEE mode both sensors get the listener, but the listener counts only log-sensor
        // events there; mLogSensor stays null unless SEE mode was reported at construction.
        if (mHallEffect != null) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    mHallEffect, SensorManager.SENSOR_DELAY_UI);
        }
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mLogSensor != null) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    mLogSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterListener() {
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));
            // The mode is checked on every event, and it decides which sensor's events count and
            // how their values map to states.
            if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                if (mHallEffect != null && mHallEffect.getSensorType() == event.sensor.getType()) {
                    // Hall sensor path: a values[0] of 1 marks open, and any other value marks
                    // close.
                    final int value = (int) event.values[0];
                    if (value == HALL_EFFECT_TEST_OPEN) {
                        mTestResult |= HALL_EFFECT_TEST_OPEN;
                    } else {
                        mTestResult |= HALL_EFFECT_TEST_CLOSE;
                    }
                }
            } else {
                // Log sensor path: only entries whose values[0] is the hall-effect sensor type and
                // whose values[1] is the raw-data log code are used.
                if (mLogSensor != null && mLogSensor.getSensorType() == event.sensor.getType()
                        && (int) event.values[0] == SensorType.SENSOR_TYPE_HALL_EFFECT.getType()
                        && (int) event.values[1] == HallLogString.LOG_HALL_RAWDATA_GET.getType()
                    ) {
                    // values[3] maps the opposite way from the hall sensor path: 1 marks close and
                    // any other value marks open.
                    final int value = (int) event.values[3];
                    if (value == HALL_EFFECT_TEST_OPEN) {
                        mTestResult |= HALL_EFFECT_TEST_CLOSE;
                    } else {
                        mTestResult |= HALL_EFFECT_TEST_OPEN;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
