/*
 * Handles engineering-mode MMI commands that calibrate and test the angle hall sensor of a hinged
 * device, and answers each one with a pass or fail MMIResponse. An anonymous listener, set on the
 * shared HallSensorListener in the constructor, keeps the latest hinge angle, hall angle and K and
 * B parameters in fields. The command cases then read those fields. The enter commands register
 * that listener and turn the main display on, and the exit commands reset the display. The
 * calibration cases that pass their precheck start a SensorCalibrateAsyncTask and reply when it
 * finishes. All other paths reply before handleCommand returns, and mNeedCurrentSendMMI decides
 * which of the two sends the response.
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
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.sensornew.sensor.LogSensor;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides handleCommand from CommandExcutor and uses its sendResponse to deliver each result.
 * One instance keeps the sensor readings across the whole sequence of enter, calibrate or test,
 * and exit commands.
 */
public class AngelHallSensorTestManager extends CommandExcutor {
    private static final String TAG = "AngelHallSensorTestManager";
    /**
     * Log tag for the calibration commands. TAG_SUB2 is used by the test and K and B commands, and
     * TAG by the sensor listener.
     */
    private static final String TAG_SUB1 = "AngelHallSensorMMI_Cail_AngelHall";
    private static final String TAG_SUB2 = "AngelHallSensorrMMI_Test_AngelHall";

    /**
     * Set on HallSensorListener in the constructor. Each event it is given updates the angle and
     * parameter fields. The command cases see whatever value arrived last, or 0 if no event has
     * arrived yet.
     */
    private HallSensorListener.SensorCaliData mSensorCaliData = new HallSensorListener.SensorCaliData() {
        @Override
        public void setListerData(SensorEvent event) {
            // Events are told apart by sensor type. LogSensor events carry a type and a sub type
            // in their first two values, while HingeDetect events carry the angles directly. If
            // either sensor reference is null, events of that kind are ignored.
            if (mLogSensor != null && mLogSensor.getSensorType() == event.sensor.getType()) {
                int caliType = (int) event.values[0];
                // Only hinge-detect log entries are used, and any other caliType is dropped.
                if (caliType == SensorType.SENSOR_TYPE_HINGE_DETECT.getType()) {
                    int caliSubType = (int) event.values[1];
                    // For the raw data sub type, the hinge angle is at index 6. It writes the same
                    // field as the HingeDetect branch below, so whichever sensor reported last
                    // wins.
                    if (caliSubType == HallLogString.LOG_HINGE_DETECT_RAWDATA_GET.getType()) {
                        mCurrentHingeDetectAngel = (int) event.values[6];
                        Log.i(TAG, "log_mCurrentHingeDetectAngel = " + mCurrentHingeDetectAngel);
                    } else if (caliSubType == HallLogString.LOG_ANGLE_HALL_PARA_GET.getType()) {
                        // For the parameter sub type, indices 2 to 5 hold K1, B1, K2 and B2 in
                        // that order. Only command 5936 reads them back.
                        mFoldHallK1 = (int) event.values[2];
                        mFoldHallB1 = (int) event.values[3];
                        mFoldHallK2 = (int) event.values[4];
                        mFoldHallB2 = (int) event.values[5];
                        Log.i(TAG, "mFoldHallK1 = " + mFoldHallK1 + ", mFoldHallB1" + mFoldHallB1
                                + ", mFoldHallK2" + mFoldHallK2 + ", mFoldHallB2" + mFoldHallB2);
                    }
                }
            } else if (mHingeDetect != null && mHingeDetect.getSensorType() == event.sensor.getType()) {
                // Events with fewer than 8 values are ignored, and both angle fields keep their
                // earlier values.
                if (event.values.length >= 8) {
                    // The int cast truncates toward zero, so a reading of 89.7 is stored as 89.
                    mCurrentHingeDetectAngel = (int) event.values[0];
                    Log.i(TAG, "mCurrentHingeDetectAngel = " + mCurrentHingeDetectAngel);
                    // The hall angle is at index 14, so it needs at least 15 values. An event with
                    // 8 to 14 values updates only the hinge angle and leaves the hall angle from
                    // an earlier event.
                    if (event.values.length > 14) {
                        mCurrentHallAngel = (int) event.values[14];
                        Log.i(TAG, "mCurrentHallAngel = " + mCurrentHallAngel);
                    }
                }
            }
        }
    };

    /**
     * Latest hinge angle, truncated to int, and 0 until an event arrives. Every calibration and
     * test case compares it against the HingeDetect targets.
     */
    private int mCurrentHingeDetectAngel;
    /**
     * Latest hall angle, written only from HingeDetect events with more than 14 values. The test
     * cases compare it with the hinge angle.
     */
    private int mCurrentHallAngel;
    /**
     * Fetched once in the constructor. It supplies the calibration and test targets, ranges and
     * diffs, runs the calibration and holds the stored calibration data. The calibration and test
     * cases call it without a null check, so they need it to be non-null.
     */
    private HingeDetect mHingeDetect;
    private LogSensor mLogSensor;
    /**
     * Response for the command being handled, replaced at the start of each handleCommand call.
     * Calibration tasks keep their own reference, so replacing this field later does not change
     * what they send.
     */
    private MMIResponse mMMiResponse;
    private Context mContext;
    /**
     * True at the start of every handleCommand call. A calibration case clears it after handing
     * the response to its task, and the block after the switch then skips sending and sets it back
     * to true.
     */
    private boolean mNeedCurrentSendMMI = true;

    /**
     * K and B parameters from the last LogSensor parameter event. All four stay 0 until such an
     * event arrives.
     */
    private int mFoldHallK1;
    private int mFoldHallB1;
    private int mFoldHallK2;
    private int mFoldHallB2;
    /**
     * Message pieces used by the log lines of the failure branches.
     */
    private static final String ANGLE_IS_NOT_LARGE_MORE_THAN = "angel is not in range more than ";
    private static final String ANGLE_TEST_NOT_LARGE_MORE_THAN = "angel test not large more than ";
    private static final String CURRENT_ANGEL_IS = ", mCurrentHallAngel angel is";
    private static final String CURRENT_DETECT_ANGEL_IS = ", mCurrentHingeDetectAngel value is:";

    /**
     * The listener is set before the sensors are fetched. It null-checks both references, so an
     * event that arrives in between is ignored.
     */
    public AngelHallSensorTestManager(Context context) {
        super(context);
        mContext = context;
        HallSensorListener.getInstance().setSensorAngleDataListener(mSensorCaliData);
        mHingeDetect = (HingeDetect) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.HingeDetect, true);
        mLogSensor = (LogSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.LogSensor, true);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        mMMiResponse = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();
        String cmdDescFormat = "handleCommand cmd = 0x%s";
        // Integer.toHexString gives lowercase hex without a prefix, so cmd 5925 is logged as
        // "handleCommand cmd = 0x1725".
        String cmdDesc = String.format(Locale.US, cmdDescFormat, Integer.toHexString(cmd));

        // Commands 5888 to 5891 and 5924 log under TAG_SUB1. Commands 5925 to 5929, 5936 and 5961
        // log under TAG_SUB2.
        switch (cmd) {
            // calibration enter / test enter
            case 5888:
            case 5925: {
                // Both enter commands share this block, and only the log tag and message differ.
                String tagStr = TAG_SUB1;
                String cmdPrefixInfo = "Angel Hall Cail Start";
                if (cmd == 5925) {
                    tagStr = TAG_SUB2;
                    cmdPrefixInfo = "Angel Hall Test Start";
                }
                Log.i(tagStr, cmdDesc);
                Log.i(tagStr, cmdPrefixInfo);
                // Registering starts the flow of events into the angle fields. The test and K and
                // B cases check isRegistered before they use those fields.
                HallSensorListener.getInstance().registerSensorListener();
                EngineerDisplayManager.switchDisplayState(mContext, DisplayState.MAIN_DISPLAY_ON);
                // Enter always reports pass, because nothing in this block reports a failure.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
            }
            break;
            // calibration exit / test exit
            case 5924:
            case 5961: {
                // Both exit commands share this block. Only the test exit unregisters the
                // listener, so it stays registered after a calibration exit.
                String tagStr = TAG_SUB1;
                String cmdPrefixInfo = "Angel Hall Cali Exit";
                if (cmd == 5961) {
                    tagStr = TAG_SUB2;
                    cmdPrefixInfo = "Angel Hall Test Exit";
                }
                Log.i(tagStr, cmdDesc);
                Log.i(tagStr, cmdPrefixInfo);
                if (cmd == 5961) {
                    HallSensorListener.getInstance().unregisterListener();
                }
                // Resets the display state that the enter commands switched to MAIN_DISPLAY_ON.
                EngineerDisplayManager.switchDisplayState(mContext, DisplayState.RESET_DISPLAY_STATE);
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
            }
            break;
            case 5889: {
                // Calibration point 1. A precheck rejects the request without calibrating when the
                // hinge angle is more than getCaliRange1MMI() away from getCaliParam1(). For
                // example, with a target of 90 and a range of 3, an angle of 94 fails at once and
                // the reply carries just [94].
                Log.i(TAG_SUB1, cmdDesc);
                Log.i(TAG_SUB1, "Angel Hall Cail Param1");
                if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getCaliParam1())
                        > mHingeDetect.getCaliRange1MMI()) {
                    Log.i(TAG_SUB1, ANGLE_IS_NOT_LARGE_MORE_THAN
                            + 2 + CURRENT_DETECT_ANGEL_IS
                            + mCurrentHingeDetectAngel);
                    // The precheck failure reply carries only the current angle, packed by
                    // Utils.toByteArray.
                    int[] data = {mCurrentHingeDetectAngel};
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    // This reply is sent by the block after the switch, before handleCommand
                    // returns.
                    mNeedCurrentSendMMI = true;
                } else {
                    // Within range, calibration runs in a SensorCalibrateAsyncTask given the
                    // HingeDetect and index 0. Cases 5890 and 5891 pass 1 and 2.
                    new SensorCalibrateAsyncTask() {
                        // Copies the outer response reference when the task is created and shadows
                        // the outer field. This task therefore answers the request that started it
                        // even if another command replaces mMMiResponse first.
                        private final MMIResponse mMMiResponse = AngelHallSensorTestManager.this.mMMiResponse;

                        @Override
                        protected void onPostExecute(Integer calibrateResult) {
                            super.onPostExecute(calibrateResult);
                            Log.i(TAG_SUB1, "CaliResult = " + calibrateResult);
                            // A calibration result of 0 counts as success. The angle is still
                            // checked again against the same range, because the listener may have
                            // updated it during calibration. Any other result fails without that
                            // check.
                            if (calibrateResult == 0) {
                                if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getCaliParam1())
                                        > mHingeDetect.getCaliRange1MMI()) {
                                    int[] data = {mCurrentHingeDetectAngel};
                                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                                    mMMiResponse.setResult(MMICommandResult.FAIL);
                                    mMMiResponse.setCompatibleResponseResult(false);
                                } else {
                                    mMMiResponse.setResult(MMICommandResult.PASS);
                                    mMMiResponse.setCompatibleResponseResult(true);
                                }
                            } else {
                                Log.i(TAG_SUB1, "cali is fail");
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                            }
                            try {
                                // Runs for both pass and fail. If a stored cali_para1 exists, its
                                // data replaces the single-angle data set in the fail branch
                                // above.
                                JSONObject caliDate = mHingeDetect.getSensorCalibrationData();
                                if (caliDate != null && caliDate.has("cali_para1")) {
                                    // Scales the double by 10000 and rounds to the nearest int. A
                                    // value of 1.23456 becomes 12346, and the packed data becomes
                                    // [12346, current angle].
                                    int caliDataParam1Int = (int) Math.round(
                                            caliDate.getDouble("cali_para1") * 10000);
                                    int[] data = {caliDataParam1Int, mCurrentHingeDetectAngel};
                                    mMMiResponse.appendParameter("param1CaliData",
                                            caliDataParam1Int);
                                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                                } else {
                                    Log.i(TAG_SUB1,
                                            "caliDate is null or caliDate not have cali param1");
                                }
                            } catch (JSONException e) {
                                // A bad value is only logged, and the response is still sent below
                                // with the result already set.
                                Log.i(TAG_SUB1, e.getMessage());
                            }
                            // The task sends its own reply, because handleCommand skipped sending
                            // for this command.
                            sendResponse(mMMiResponse);
                        }
                    }.execute(mHingeDetect, 0);
                    // Cleared after execute so that the block after the switch does not also send
                    // this response before the task fills it.
                    mNeedCurrentSendMMI = false;
                }
            }
            break;
            case 5890: {
                // Same flow as 5889 for point 2. It uses getCaliParam2(), getCaliRange2MMI(),
                // calibration index 1 and the key cali_para2.
                Log.i(TAG_SUB1, cmdDesc);
                Log.i(TAG_SUB1, "Angel Hall Cail Param2");
                if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getCaliParam2())
                        > mHingeDetect.getCaliRange2MMI()) {
                    Log.i(TAG_SUB1, ANGLE_IS_NOT_LARGE_MORE_THAN
                            + 2 + CURRENT_DETECT_ANGEL_IS
                            + mCurrentHingeDetectAngel);
                    int[] data = {mCurrentHingeDetectAngel};
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    mNeedCurrentSendMMI = true;
                } else {
                    new SensorCalibrateAsyncTask() {
                        private final MMIResponse mMMiResponse = AngelHallSensorTestManager.this.mMMiResponse;

                        @Override
                        protected void onPostExecute(Integer calibrateResult) {
                            super.onPostExecute(calibrateResult);
                            Log.i(TAG_SUB1, "CaliResult = " + calibrateResult);
                            if (calibrateResult == 0) {
                                if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getCaliParam2())
                                        > mHingeDetect.getCaliRange2MMI()) {
                                    int[] data = {mCurrentHingeDetectAngel};
                                    Log.i(TAG_SUB1, "CurrentHingeDetectAngel not in range "
                                            + 2
                                            + ", " + "CurrentHingeDetectAngel = "
                                            + mCurrentHingeDetectAngel);
                                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                                    mMMiResponse.setResult(MMICommandResult.FAIL);
                                    mMMiResponse.setCompatibleResponseResult(false);
                                } else {
                                    Log.i(TAG_SUB1, "Cali is Pass");
                                    mMMiResponse.setResult(MMICommandResult.PASS);
                                    mMMiResponse.setCompatibleResponseResult(true);
                                }
                            } else {
                                Log.i(TAG_SUB1, "Cail is Fail");
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                            }
                            try {
                                JSONObject caliDate = mHingeDetect.getSensorCalibrationData();
                                if (caliDate != null && caliDate.has("cali_para2")) {
                                    int caliDataParam2Int = (int) Math.round(
                                            caliDate.getDouble("cali_para2") * 10000);
                                    // Reported both as param2CaliData and as packed [scaled value,
                                    // current angle], for example [12346, 45].
                                    int[] data = {caliDataParam2Int, mCurrentHingeDetectAngel};
                                    mMMiResponse.appendParameter("param2CaliData",
                                            caliDataParam2Int);
                                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                                } else {
                                    Log.i(TAG_SUB1,
                                            "caliDate is null or caliDate not have cali param2");
                                }
                            } catch (JSONException e) {
                                Log.i(TAG_SUB1, e.getMessage());
                            }
                            sendResponse(mMMiResponse);
                        }
                    }.execute(mHingeDetect, 1);
                    mNeedCurrentSendMMI = false;
                }
            }
            break;
            case 5891: {
                // Same flow for point 3, with index 2 and the key cali_para3. Its precheck failure
                // branch leaves mNeedCurrentSendMMI alone, and since the flag is already true on
                // entry, the reply is still sent.
                Log.i(TAG_SUB1, cmdDesc);
                Log.i(TAG_SUB1, "Angel Hall Cail Param3");
                if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getCaliParam3())
                        > mHingeDetect.getCaliRange3MMI()) {
                    Log.i(TAG_SUB1, ANGLE_IS_NOT_LARGE_MORE_THAN
                            + 2 + CURRENT_DETECT_ANGEL_IS
                            + mCurrentHingeDetectAngel);
                    int[] data = {mCurrentHingeDetectAngel};
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                } else {
                    new SensorCalibrateAsyncTask() {
                        private final MMIResponse mMMiResponse = AngelHallSensorTestManager.this.mMMiResponse;

                        @Override
                        protected void onPostExecute(Integer calibrateResult) {
                            super.onPostExecute(calibrateResult);
                            Log.i(TAG_SUB1, "CaliResult = " + calibrateResult);
                            if (calibrateResult == 0) {
                                if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getCaliParam3())
                                        > mHingeDetect.getCaliRange3MMI()) {
                                    int[] data = {mCurrentHingeDetectAngel};
                                    Log.i(TAG_SUB1, "CurrentHingeDetectAngel not in range "
                                            + 2
                                            + ", " + "CurrentHingeDetectAngel = "
                                            + mCurrentHingeDetectAngel);
                                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                                    mMMiResponse.setResult(MMICommandResult.FAIL);
                                    mMMiResponse.setCompatibleResponseResult(false);
                                } else {
                                    Log.i(TAG_SUB1, "Cali is Pass");
                                    mMMiResponse.setResult(MMICommandResult.PASS);
                                    mMMiResponse.setCompatibleResponseResult(true);
                                }
                            } else {
                                Log.i(TAG_SUB1, "Cali is Fail");
                                mMMiResponse.setResult(MMICommandResult.FAIL);
                                mMMiResponse.setCompatibleResponseResult(false);
                            }
                            try {
                                JSONObject caliDate = mHingeDetect.getSensorCalibrationData();
                                if (caliDate != null && caliDate.has("cali_para3")) {
                                    int caliDataParam3Int = (int) Math.round(
                                            caliDate.getDouble("cali_para3") * 10000);
                                    int[] data = {caliDataParam3Int, mCurrentHingeDetectAngel};
                                    mMMiResponse.appendParameter("param3CaliData",
                                            caliDataParam3Int);
                                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                                } else {
                                    Log.i(TAG_SUB1,
                                            "caliDate is null or caliDate not have cali param3");
                                }
                            } catch (JSONException e) {
                                Log.i(TAG_SUB1, e.getMessage());
                            }
                            sendResponse(mMMiResponse);
                        }
                    }.execute(mHingeDetect, 2);
                    mNeedCurrentSendMMI = false;
                }
            }
            break;
            case 5926: {
                Log.i(TAG_SUB2, cmdDesc);
                Log.i(TAG_SUB2, "Angel Hall Test Param1");
                // The angles are only evaluated while HallSensorListener reports the listener
                // registered, which follows an enter command. Otherwise the reply is a fail with
                // no angle data attached.
                if (HallSensorListener.getInstance().isRegistered()) {
                    // There are two checks, and the first failure decides the result. First the
                    // hinge angle must be within getTestRangeNMMI() of the target. Then the hall angle
                    // must be within getDiffNMMI() of the hinge angle. For example, with a target of
                    // 90, a test range of 3 and a diff of 5, a hinge angle of 91 with a hall angle
                    // of 97 fails the second check.
                    if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getTestParam1())
                            > mHingeDetect.getTestRange1MMI()) {
                        // All three outcomes pack [hinge angle, hall angle], so the caller
                        // receives both values even on a pass.
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_TEST_NOT_LARGE_MORE_THAN + mHingeDetect.getTestRange1MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel)
                            > mHingeDetect.getDiff1MMI()) {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_IS_NOT_LARGE_MORE_THAN + mHingeDetect.getDiff1MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_DETECT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        Log.i(TAG_SUB2, " Test Param1 Pass");
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.setCompatibleResponseResult(true);
                    }
                } else {
                    Log.i(TAG_SUB2, "Not RegisterListener Aeardly");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                }
            }
            break;
            case 5927: {
                // Same two checks as 5926, against test target 2, test range 2 and diff 2.
                Log.i(TAG_SUB2, cmdDesc);
                Log.i(TAG_SUB2, "Angel Hall Test Param2");
                if (HallSensorListener.getInstance().isRegistered()) {
                    if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getTestParam2())
                            > mHingeDetect.getTestRange2MMI()) {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_TEST_NOT_LARGE_MORE_THAN + mHingeDetect.getTestRange2MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_DETECT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel)
                            > mHingeDetect.getDiff2MMI()) {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_IS_NOT_LARGE_MORE_THAN + mHingeDetect.getDiff2MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_DETECT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        Log.i(TAG_SUB2, " Test Param2 Pass");
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.setCompatibleResponseResult(true);
                    }
                } else {
                    Log.i(TAG_SUB2, "Not RegisterListener Aeardly");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                }
            }
            break;
            case 5928: {
                // Same two checks against test target 3, test range 3 and diff 3.
                Log.i(TAG_SUB2, cmdDesc);
                Log.i(TAG_SUB2, "Angel Hall Test Param3");
                if (HallSensorListener.getInstance().isRegistered()) {
                    if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getTestParam3())
                            > mHingeDetect.getTestRange3MMI()) {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_TEST_NOT_LARGE_MORE_THAN + mHingeDetect.getTestRange3MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_DETECT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel)
                            > mHingeDetect.getDiff3MMI()) {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_TEST_NOT_LARGE_MORE_THAN + mHingeDetect.getDiff3MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_DETECT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        Log.i(TAG_SUB2, " Test Param3 Pass");
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.setCompatibleResponseResult(true);
                    }
                } else {
                    Log.i(TAG_SUB2, "Not RegisterListener Aeardly");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                }
            }
            break;
            case 5929: {
                // Same two checks against test target 4, test range 4 and diff 4.
                Log.i(TAG_SUB2, cmdDesc);
                Log.i(TAG_SUB2, "Angel Hall Test Param4");
                if (HallSensorListener.getInstance().isRegistered()) {
                    if (Math.abs(mCurrentHingeDetectAngel - mHingeDetect.getTestParam4())
                            > mHingeDetect.getTestRange4MMI()) {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_TEST_NOT_LARGE_MORE_THAN + mHingeDetect.getTestRange4MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_DETECT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel)
                            > mHingeDetect.getDiff4MMI()) {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        mMMiResponse.setResult(MMICommandResult.FAIL);
                        mMMiResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB2, ANGLE_IS_NOT_LARGE_MORE_THAN + mHingeDetect.getDiff4MMI()
                                + CURRENT_ANGEL_IS + mCurrentHallAngel + CURRENT_DETECT_ANGEL_IS
                                + mCurrentHingeDetectAngel);
                    } else {
                        int[] data = {mCurrentHingeDetectAngel, mCurrentHallAngel};
                        mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                        Log.i(TAG_SUB2, " Test Param4 Pass");
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.setCompatibleResponseResult(true);
                    }
                } else {
                    Log.i(TAG_SUB2, "Not RegisterListener Aeardly");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                }
            }
            break;
            // read the angle hall K and B parameters
            case 5936: {
                Log.i(TAG_SUB2, cmdDesc);
                Log.i(TAG_SUB2, "Angel Hall Get K And B");
                // The values come from the last LogSensor parameter event. If none has arrived,
                // all four are 0 and the command still passes.
                if (HallSensorListener.getInstance().isRegistered()) {
                    int[] data = new int[4];
                    data[0] = mFoldHallK1;
                    data[1] = mFoldHallB1;
                    data[2] = mFoldHallK2;
                    data[3] = mFoldHallB2;
                    // The four values are sent as named parameters under these keys as written,
                    // and also as packed data in the order K1, B1, K2, B2.
                    mMMiResponse.appendParameter("AngelHallK1", data[0]);
                    mMMiResponse.appendParameter("AngelHallB1", data[1]);
                    mMMiResponse.appendParameter("mFoldHallK2", data[2]);
                    mMMiResponse.appendParameter("mFoldHallB2", data[3]);
                    mMMiResponse.setCompatibleResponseData(Utils.toByteArray(data));
                    Log.i(TAG_SUB2, "K_AND_B Result = " + Arrays.toString(data));
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseResult(true);
                } else {
                    Log.i(TAG_SUB2, "Not RegisterListener Aeardly");
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                }
            }
            break;
            // Unknown commands set no result here, but the response built from the request is
            // still sent below.
            default:
                break;
        }
        // calibration tasks send their own response when they finish
        if (mNeedCurrentSendMMI) {
            // Sends every reply that is ready now, including precheck failures and unknown
            // commands.
            sendResponse(mMMiResponse);
        } else {
            // A calibration task owns this response. Resetting the flag makes the next command
            // send its reply before returning by default.
            mNeedCurrentSendMMI = true;
        }
    }

}
