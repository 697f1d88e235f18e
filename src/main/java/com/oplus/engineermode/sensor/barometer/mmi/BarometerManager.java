/*
 * Handles MMI requests for barometer calibration and testing. Start commands launch a
 * BarometerCalibrateAsyncTask, and read commands answer from the fields that the task's
 * onPostExecute fills. Calibration first reads a reference pressure from a file. The test run
 * reuses whatever mStandardPressure holds, which is -1 until a calibration request has read a
 * value. Every request, including an unknown command code, leaves through one sendResponse call at
 * the end.
 */
package com.oplus.engineermode.sensor.barometer.mmi;

import android.content.Context;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensor.barometer.base.BarometerCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.PressureSensor;

/**
 * Serves the barometer MMI commands. 288 starts calibration, 289 reads the offset, 290 starts a
 * test run and 291 reads the average and diff. Results arrive asynchronously, so a read fails
 * until its task has finished. Each flow has its own flag: 288 clears the offset's, 290 the test's.
 */
public class BarometerManager extends CommandExcutor {
    private static final String TAG = "BarometerManager";
    /**
     * File holding the reference pressure as an integer. A read that returns -1, the default
     * passed to readIntFromFile, skips calibration.
     */
    private static final String STANDARD_VALUE_PATH = "/sdcard/engineermode/barometer_value";
    /**
     * Passed as the task's third argument. onPostExecute accepts one field for mode 1 and two
     * colon-separated fields for mode 2.
     */
    private static final int BAROMETER_CALI_MODE = 1;
    private static final int BAROMETER_TEST_MODE = 2;

    /**
     * Set only by the calibration task's onPostExecute once an offset is parsed. It is cleared at
     * each 288, so 289 fails until that run finishes.
     */
    private boolean mHasCaliOrTestDone;
    private boolean mHasTestDone;
    private int mCaliData;
    /**
     * -1 means no reference pressure was read. The 290 test passes this field to its task
     * unchanged.
     */
    private int mStandardPressure = -1;
    /**
     * Average and diff strings from the last finished test run, returned by 291.
     */
    private String[] mCaliValueAndDiff = new String[2];
    private PressureSensor mPressureSensor;

    public BarometerManager(Context context) {
        super(context);
        mPressureSensor = (PressureSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.PressureSensor, true);
    }

    @Override
    public void handleCommand(MMIRequest oplusMMIRequest) {
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(oplusMMIRequest);
        switch (oplusMMIRequest.getMMICmd()) {
            case 288:
                mHasCaliOrTestDone = false;
                mStandardPressure = FileOperationHelper.readIntFromFile(TAG,
                        STANDARD_VALUE_PATH, -1);
                Log.i(TAG, "mStandardPressure \uff1a" + mStandardPressure);
                // Without a file value no task runs and the flag stays false. The request still
                // answers PASS, so only the next 289 shows the failure.
                if (mStandardPressure != -1) {
                    new BarometerCalibrateAsyncTask() {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            Log.i(TAG, "onPostExecute offset: " + result);
                            // A result such as "12" gives one field and becomes the offset. Any
                            // other field count leaves the flag false, and parseInt throws if the
                            // single field is not an integer.
                            String[] sensorValues = result.split(":");
                            if (sensorValues.length == 1) {
                                Log.i(TAG, "cali mode, set offset value");
                                mCaliData = Integer.parseInt(sensorValues[0]);
                                mHasCaliOrTestDone = true;
                            }
                        }
                    }.execute(mStandardPressure, mPressureSensor, BAROMETER_CALI_MODE);
                }
                // PASS only acknowledges the start. The offset is collected later with 289.
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case 289:
                if (mHasCaliOrTestDone) {
                    // The offset is sent twice: as raw bytes for the compatible response and as
                    // the named parameter cali_data.
                    mmiResponse.setCompatibleResponseData(Utils.toByteArray(mCaliData));
                    mmiResponse.appendParameter("cali_data",
                            mCaliData);
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            case 290:
                // Cleared before the new task starts, so 291 cannot return values from an earlier
                // run.
                mHasTestDone = false;
                new BarometerCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        Log.i(TAG, "onPostExecute avg and diff: " + result);
                        // For example, "1013:2" stores average "1013" and diff "2". Any field
                        // count other than two leaves mHasTestDone false.
                        String[] sensorValues = result.split(":");
                        if (sensorValues.length == 2) {
                            Log.d(TAG, "AverageValue : " + sensorValues[0]
                                    + ", Diff : " + sensorValues[1]);
                            mCaliValueAndDiff[0] = sensorValues[0];
                            mCaliValueAndDiff[1] = sensorValues[1];
                            mHasTestDone = true;
                        }
                    }
                }.execute(mStandardPressure, mPressureSensor, BAROMETER_TEST_MODE);
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case 291:
                if (mHasTestDone) {
                    // Both strings go out as one byte array for compatible clients and again as
                    // the separate parameters cali_value and diff.
                    mmiResponse.setCompatibleResponseData(Utils.toByteArray(mCaliValueAndDiff));
                    mmiResponse.appendParameter("cali_value",
                            mCaliValueAndDiff[0]);
                    mmiResponse.appendParameter("diff",
                            mCaliValueAndDiff[1]);
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.setCompatibleResponseResult(true);
                } else {
                    mmiResponse.setResult(MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            default:
                break;
        }
        // Reached for every command code. The default case sends the response with no result set.
        sendResponse(mmiResponse);
    }
}
