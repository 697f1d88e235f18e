/*
 * Runs the fold hall sensor test and calibration steps of the MMI command protocol, turning each
 * numeric request code into a PASS or FAIL response. A listener registered with HallSensorListener
 * keeps the latest hinge angle and fold state in fields, and handleCommand reads those fields when
 * it answers. The test commands need a start before a state query, and the calibration commands
 * need a start so the FoldHall sensor exists before calibrating. Plain commands send their
 * response when the switch ends. The three calibration commands instead start a
 * SensorCalibrateAsyncTask that fills in and sends the response itself when it finishes.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.SensorEvent;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.Constants.HallLogString;
import com.oplus.engineermode.sensornew.Constants.SensorType;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FoldHall;
import com.oplus.engineermode.sensornew.sensor.LogSensor;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fold Hall Sensor mmi Test
 */
public class FoldHallSensorTestManager extends CommandExcutor {
    /**
     * TAG_SUB1 tags the log lines of the test commands and TAG_SUB2 those of the calibration
     * commands, so the two flows can be filtered apart.
     */
    private static final String TAG_SUB1 = "FoldHallSensorMMI_Test_FoldHall";
    private static final String TAG_SUB2 = "FoldHallSensorMMI_Cali_FoldHall";
    private static final String TAG = "FoldHallSensorTestManager";

    /**
     * Created lazily by commands 5749 or 5712 and then reused; while it is still null, the
     * calibration commands 5713 to 5715 answer FAIL.
     */
    private FoldHall mFoldHall;
    /**
     * Fetched only when SensorFeatureOptions reports log sensor support; the listener uses its
     * sensor type to tell log sensor events apart from plain angle events.
     */
    private LogSensor mLogSensor;
    /**
     * Latest angle written by the listener; it stays 0 until a matching event with at least eight
     * values arrives.
     */
    private int mCurrentAngel;
    /**
     * Latest fold state; only log sensor hinge raw-data events update it, so it stays 0 on devices
     * without a log sensor.
     */
    private int mFoldHallState;
    /**
     * One shared response per handled command; the async calibration callbacks fill in and send
     * the response of the command that started them when they finish.
     */
    private MMIResponse mMMiResponse;
    /**
     * Set by 5749 and cleared by 5785; only the state query 5750 checks it.
     */
    private boolean mFoldHallTestStart = false;
    // There is special handle for send response after executing async task
    private boolean mNeedCurrentSendMMI = true;
    /**
     * Kept for EngineerDisplayManager.switchDisplayState calls in the exit and calibration start
     * commands.
     */
    private Context mContext;

    /**
     * Hooks the angle listener into HallSensorListener at construction, but events reach it only
     * after a start command calls registerSensorListener.
     */
    public FoldHallSensorTestManager(Context context) {
        super(context);

        mContext = context;
        HallSensorListener.getInstance().setSensorFoldCaliDataListener(mSensorCaliData);
        // The log sensor may also be fetched later by 5749 if it is still null then.
        if(SensorFeatureOptions.isLogSensorSupport()) {
            mLogSensor = (LogSensor) EngineerSensorManager.getInstance().
                    getEngineerSensor(EngineerSensorType.LogSensor, true);
        }
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // A new response replaces the shared field for every request, so any async task must
        // capture its own response before the next command arrives.
        mMMiResponse = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();

        String commandLog = String.format(Locale.US, "handleCommand cmd = 0x%s",
                Integer.toHexString(cmd));
        // A case that sets no result still falls through to the send step below, carrying whatever
        // fromMMIRequest produced.
        switch (cmd) {
            // Test start: makes sure both sensors exist, registers the listener so angle and state
            // updates begin, and marks the test as started.
            case 5749:
                Log.i(TAG_SUB1, commandLog);
                Log.i(TAG_SUB1, "Fold Hall Test Start");
                if( mFoldHall == null ) {
                    mFoldHall = (FoldHall) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.FoldHall,true);
                }
                if(SensorFeatureOptions.isLogSensorSupport() && mLogSensor == null){
                    mLogSensor = (LogSensor) EngineerSensorManager.getInstance().
                            getEngineerSensor(EngineerSensorType.LogSensor, true);
                }
                HallSensorListener.getInstance().registerSensorListener();
                mFoldHallTestStart = true;
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;

            case 5750:
                Log.i(TAG_SUB1, commandLog);
                Log.i(TAG_SUB1, "Fold Hall Test Get State");
                // Without a prior 5749 the query fails even if the listener already holds a state
                // from calibration.
                if (mFoldHallTestStart) {
                    // The state goes out twice, as the named parameter foldHallStat and as packed
                    // compatible byte data for older readers.
                    int[] tmpData = {mFoldHallState};
                    Log.i(TAG_SUB1, "Fold Hall Test is Pass");
                    mMMiResponse.appendParameter("foldHallStat", mFoldHallState);
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseResult(true);
                } else {
                    Log.i(TAG_SUB1, "Fold Hall Test Not Start");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                }
                break;

            // Test exit resets the display and clears the started flag; the listener stays
            // registered.
            case 5785:
                Log.i(TAG_SUB1, commandLog);
                Log.i(TAG_SUB1, "Fold Hall Test Exit");
                EngineerDisplayManager.switchDisplayState(mContext, DisplayState.RESET_DISPLAY_STATE);
                mFoldHallTestStart = false;
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;

            // Calibration start creates the sensor, begins angle updates and switches to the main
            // display, so later 5713 to 5715 calls have an angle to check.
            case 5712:
                Log.i(TAG_SUB2, commandLog);
                Log.i(TAG_SUB2, "Fold Hall Cali Start");
                if( mFoldHall == null ) {
                    mFoldHall = (FoldHall) EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.FoldHall,true);
                }
                HallSensorListener.getInstance().registerSensorListener();
                EngineerDisplayManager.switchDisplayState(mContext, DisplayState.MAIN_DISPLAY_ON);
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;

            // Calibration of parameter 1 (task index 0), first checked against the current angle
            // so an out-of-position device fails at once without calibrating.
            case 5713:
                Log.i(TAG_SUB2, commandLog);
                Log.i(TAG_SUB2, "Fold Hall Cali Param1");
                if(mFoldHall == null) {
                    Log.i(TAG_SUB2, "mFoldHall is null");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    mNeedCurrentSendMMI = true;
                    break;
                }

                // The default target and allowed deviation come from the sensor; for example
                // target 90 and range 2 reject angle 93, because 3 is greater than 2, and accept
                // 92.
                final int param1Default = mFoldHall.getCaliParam1(); //Get Default Param1 value
                final int caliRangeParam1 = mFoldHall.getCaliRange();
                if(Math.abs(mCurrentAngel - param1Default) > caliRangeParam1) {
                    // On rejection the current angle is returned so the tester can see how far off
                    // the hinge is.
                    int[] tmpData = {mCurrentAngel};
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    mNeedCurrentSendMMI = true;
                    Log.i(TAG_SUB2, String.format(Locale.US, "Angel is not in range more than %d, CurrentAngel Value = %d", 2, mCurrentAngel));
                    break;
                }

                // The task's onPostExecute grades and sends the response, so the synchronous path
                // below must skip its own send.
                SensorCalibrateAsyncTask sensorAngelParam1 = new SensorCalibrateAsyncTask() {
                    // Shadows the outer field with the response of this command, so a later
                    // request replacing the outer field cannot redirect this result.
                    private final MMIResponse mMMiResponse = FoldHallSensorTestManager.this.mMMiResponse;

                    @Override
                    protected void onPostExecute(Integer caliResult) {
                        super.onPostExecute(caliResult);
                        Log.i(TAG_SUB2, "caliResult = " + caliResult);
                        // A result of 0 counts as calibration success; the angle is then checked
                        // again against getCaliParam1, read fresh after calibration, using the
                        // current listener angle at completion time.
                        if (0 == caliResult) {//Check calibrate success or fail
                            // Check the current angle is within the calibration range
                            if (Math.abs(mCurrentAngel - mFoldHall.getCaliParam1()) > mFoldHall.getCaliRange()) {
                                int[] tmpData = {mCurrentAngel};
                                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                                Log.i(TAG_SUB2, String.format(Locale.US, "Angel is not in range more than %d, CurrentAngel Value = %d", 2, mCurrentAngel));
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                            } else {
                                Log.i(TAG_SUB2, "Cali is Pass");
                                mMMiResponse.setResult(MMICommandResult.PASS);
                                mMMiResponse.setCompatibleResponseResult(true);
                            }
                        } else {
                            Log.i(TAG_SUB2, "Cali is Fail");
                            mMMiResponse.setResult(MMICommandResult.FAIL);
                            mMMiResponse.setCompatibleResponseResult(false);
                        }

                        try {
                            // Calibration data is attached whether the grade was PASS or FAIL, as
                            // long as the JSON holds cali_para1.
                            JSONObject caliDate = mFoldHall.getSensorCalibrationData(); //Get Calibrate data for the Param1
                            if (caliDate != null && caliDate.has("cali_para1")) {
                                // The double value is truncated toward zero by the int cast, so
                                // 91.7 becomes 91; the compatible data pairs it with the current
                                // angle.
                                int[] tmpData = {(int) caliDate.getDouble("cali_para1"), mCurrentAngel};
                                mMMiResponse.appendParameter("param1CaliData", (int) caliDate.getDouble("cali_para1"));
                                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                            } else {
                                Log.i(TAG_SUB2, "caliDate is null or caliDate not have Cali Param1");
                            }
                        } catch (JSONException jsonException) {
                            // A JSON error only logs, and the graded response is still sent below.
                            Log.i(TAG_SUB2,jsonException.getMessage());
                        }

                        // This is the only send for this command, because the synchronous path
                        // skipped its own.
                        sendResponse(mMMiResponse);
                    }
                };

                // Cleared before execute so the check after the switch skips the synchronous send;
                // that check then restores the flag to true.
                mNeedCurrentSendMMI = false;
                // The second argument selects which parameter is calibrated: 0 here, 1 for 5714
                // and 2 for 5715.
                sensorAngelParam1.execute(mFoldHall, 0);
                break;

            // Same flow as 5713 for parameter 2, checked against getCaliParam2 and using task
            // index 1.
            case 5714:
                Log.i(TAG_SUB2, commandLog);
                Log.i(TAG_SUB2, "Fold Hall Cali Param2");
                if(mFoldHall == null) {
                    Log.i(TAG_SUB2, "mFoldHall is null");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    mNeedCurrentSendMMI = true;
                    break;
                }

                final int param2Default = mFoldHall.getCaliParam2();  //Get Default Param2 value
                final int caliRangeParam2 = mFoldHall.getCaliRange();
                // Uses the same deviation test as parameter 1, with the parameter 2 default as the
                // target.
                if(Math.abs(mCurrentAngel - param2Default) > caliRangeParam2) {
                    int[] tmpData = {mCurrentAngel};
                    Log.i(TAG_SUB2, String.format(Locale.US, "Angel is not in range more than %d, CurrentAngel Value = %d", 2, mCurrentAngel));
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    mNeedCurrentSendMMI = true;
                    break;
                }

                SensorCalibrateAsyncTask sensorAngelParam2 = new SensorCalibrateAsyncTask() {
                    // Captures this command's response for the same reason as in the parameter 1
                    // task.
                    private final MMIResponse mMMiResponse = FoldHallSensorTestManager.this.mMMiResponse;

                    @Override
                    protected void onPostExecute(Integer caliResult) {
                        super.onPostExecute(caliResult);
                        Log.i(TAG_SUB2, "caliResult = " + caliResult);
                        // On success, an angle outside the range still grades FAIL; in this branch
                        // only the result is set and no angle data is added.
                        if (0 == caliResult) {//Check calibrate success or fail
                            // Check the current angle is within the calibration range
                            if (Math.abs(mCurrentAngel - mFoldHall.getCaliParam2()) > mFoldHall.getCaliRange()) {
                                Log.i(TAG_SUB2, String.format(Locale.US, "Angel is not in range more than %d, CurrentAngel Value = %d", 2, mCurrentAngel));
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                            } else {
                                Log.i(TAG_SUB2, "Cali is Pass");
                                mMMiResponse.setResult(MMICommandResult.PASS);
                                mMMiResponse.setCompatibleResponseResult(true);
                            }
                        } else {
                            Log.i(TAG_SUB2, "Cali is Fail");
                            mMMiResponse.setResult(MMICommandResult.FAIL);
                            mMMiResponse.setCompatibleResponseResult(false);
                        }

                        try {
                            //Get Calibrate data for the Param2
                            JSONObject caliDate = mFoldHall.getSensorCalibrationData();
                            // Attaches cali_para2 and the current angle only when the JSON holds
                            // that key; otherwise only a log line is written.
                            if (caliDate != null && caliDate.has("cali_para2")) {//check the Param2 for data
                                int[] tmpData = {(int) caliDate.getDouble("cali_para2"), mCurrentAngel};
                                mMMiResponse.appendParameter("param2CaliData", (int) caliDate.getDouble("cali_para2"));
                                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                            } else {
                                Log.i(TAG_SUB2, "caliDate is null or caliDate not have cali param2");
                            }
                        } catch (JSONException jsonException) {
                            Log.i(TAG_SUB2, jsonException.getMessage());
                        }

                        sendResponse(mMMiResponse);
                    }
                };
                mNeedCurrentSendMMI = false;
                // Index 1 selects parameter 2 for the calibration task.
                sensorAngelParam2.execute(mFoldHall, 1);
                break;

            // Same flow for parameter 3, checked against getCaliParam3 and using task index 2.
            case 5715:
                Log.i(TAG_SUB2, commandLog);
                Log.i(TAG_SUB2, "Fold Hall Cali Param3");
                if(mFoldHall == null) {
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    mNeedCurrentSendMMI = true;
                    break;
                }

                final int param3Default = mFoldHall.getCaliParam3(); //Get Default Param3 value
                final int caliRangeParam3 = mFoldHall.getCaliRange();
                if (Math.abs(mCurrentAngel - param3Default) > caliRangeParam3) {
                    int[] tmpData = {mCurrentAngel};
                    Log.i(TAG_SUB2, String.format(Locale.US, "Angel is not in range more than %d, CurrentAngel Value = %d", 2, mCurrentAngel));
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    mNeedCurrentSendMMI = true;
                    break;
                }

                SensorCalibrateAsyncTask sensorAngelParam3 = new SensorCalibrateAsyncTask() {
                    // Captures this command's response for the same reason as in the parameter 1
                    // task.
                    private final MMIResponse mMMiResponse = FoldHallSensorTestManager.this.mMMiResponse;

                    @Override
                    protected void onPostExecute(Integer caliResult) {
                        super.onPostExecute(caliResult);
                        Log.i(TAG_SUB2, "caliResult = " + caliResult);
                        if (0 == caliResult) {//Check calibrate success or fail
                            // Check the current angle is within the calibration range
                            if (Math.abs(mCurrentAngel - mFoldHall.getCaliParam3()) > mFoldHall.getCaliRange()) {
                                Log.i(TAG_SUB2, String.format(Locale.US, "Angel is not in range more than %d, CurrentAngel Value = %d", 2, mCurrentAngel));
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                            } else {
                                Log.i(TAG_SUB2, "Cali is Pass");
                                mMMiResponse.setResult(MMICommandResult.PASS);
                                mMMiResponse.setCompatibleResponseResult(true);
                            }
                        } else {
                            mMMiResponse.setResult(MMICommandResult.FAIL);
                            mMMiResponse.setCompatibleResponseResult(false);
                            Log.i(TAG_SUB2, "Cali is Fail");
                        }

                        try {
                            //Get Calibrate data for the Param3
                            JSONObject caliDate = mFoldHall.getSensorCalibrationData();
                            // Attaches cali_para3 and the current angle when present, after the
                            // PASS or FAIL result has been set.
                            if (caliDate != null && caliDate.has("cali_para3")) {//check the Param3 for data
                                int[] tmpData = {(int) caliDate.getDouble("cali_para3"), mCurrentAngel};
                                mMMiResponse.appendParameter("param3CaliData", (int) caliDate.getDouble("cali_para3"));
                                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(tmpData));
                            } else {
                                Log.i(TAG_SUB2, "caliDate is null or caliDate not have cali param3");
                            }
                        } catch (JSONException jsonException) {
                            Log.i(TAG_SUB2, jsonException.getMessage());
                        }

                        sendResponse(mMMiResponse);
                    }
                };
                mNeedCurrentSendMMI = false;
                // Index 2 selects parameter 3 for the calibration task.
                sensorAngelParam3.execute(mFoldHall, 2);
                break;

            // Calibration exit only reports PASS; it does not change the display or the listener.
            case 5748:
                Log.i(TAG_SUB2, commandLog);
                Log.i(TAG_SUB2, "Fold Hall Cali Exit");
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;

            // Unknown codes set no result but still get their response sent by the step below.
            default:
                break;
        }
        // Every command except a started calibration task is answered here; after a task start the
        // flag is reset so the next command sends normally again.
        if (mNeedCurrentSendMMI) {
            sendResponse(mMMiResponse);
        } else {
            mNeedCurrentSendMMI = true;
        }
    }
    /**
     * Receives hall sensor events from HallSensorListener and keeps the angle and state fields
     * current for handleCommand and the calibration tasks.
     */
    private HallSensorListener.SensorCaliData mSensorCaliData = new HallSensorListener.SensorCaliData() {
        @Override
        public void setListerData(SensorEvent event) {
            // Events with fewer than eight values are ignored entirely, which keeps the index
            // reads up to values[6] in bounds.
            if( event.values.length >= 8 ){
                // Any event not from the log sensor, or every event when no log sensor exists, is
                // read as a plain angle in values[0].
                if (mLogSensor==null
                        || mLogSensor.getSensorType()!=event.sensor.getType()){
                    mCurrentAngel=(int)event.values[0];
                } else if ((int)event.values[0]==(SensorType.SENSOR_TYPE_HINGE_DETECT.getType())) {
                    if ((int)event.values[1]==(HallLogString.LOG_HINGE_DETECT_RAWDATA_GET.getType())){
                        // In a raw-data entry the angle sits at index 6 and the fold state at
                        // index 3; for example values[6] = 88.0 sets the angle to 88.
                        mCurrentAngel = (int)event.values[6];
                    }
                    if ((int)event.values[1]==(HallLogString.LOG_HINGE_DETECT_RAWDATA_GET.getType())){
                        mFoldHallState=(int)event.values[3];
                        Log.i(TAG, "mFoldHallState = " + mFoldHallState);
                    }
                }
                // Logged for every event with at least eight values, even when a log sensor event
                // left the angle unchanged.
                Log.i(TAG, "mCurrentAngel = " + mCurrentAngel);
            }
        }
    };
}
