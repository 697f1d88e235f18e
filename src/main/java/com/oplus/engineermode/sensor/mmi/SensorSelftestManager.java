/*
 * Handles factory test commands for motion sensors: handleCommand picks a case by command number,
 * fills the shared MMIResponse and sends it, except for command 4866, whose answer is sent later.
 * Batch calibration runs through SubHandler on a background HandlerThread. startSensorSelftest
 * collects the sensors that support batch calibration and posts the first message. Each message
 * calibrates the sensor at mPosition through an async task, sets its mData entry, retries after a
 * delay on failure and finishes in processResult. Raw accelerometer reads use two listeners that
 * sum 45 scaled samples and store integer averages for later read commands. Start commands (218,
 * 4917, 4933) create the thread and reset state; stop commands (220, 4919, 4935) unregister
 * listeners and quit the looper.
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

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.core.sdk.utils.ScreenRotationSwitch;
import com.oplus.engineermode.sensor.sensorselftest.GyroscopeSensorCalibrateTask;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensor.sensorselftest.SensorStatus;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.AccelerometerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;
import com.oplus.engineermode.sensornew.sensor.SubAccelerometerSensor;
import com.oplus.engineermode.sensornew.sensor.SubGyroscopeSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All run state lives in instance fields that handleCommand, the handler thread and the
 * calibration and sensor callbacks share.
 */
public class SensorSelftestManager extends CommandExcutor {
    public static final String TAG = "SensorSelftestManager";

    /**
     * Log tags, one per command group; each handleCommand case logs under the tag of its group.
     */
    public static final String TAG_SUB1 = "SensorSelfMMI_Test_All";
    public static final String TAG_SUB2 = "SensorSelfMMI_GetCaliData_Acc";
    public static final String TAG_SUB3 = "SensorSelfMMI_GetCaliData_SubAcc";
    public static final String TAG_SUB4 = "SensorSelfMMI_GetCaliData_Gyro";
    public static final String TAG_SUB5 = "SensorSelfMMI_GetCaliData_SubGyro";
    public static final String TAG_SUB6 = "SensorSelfMMI_Test_Acc";
    public static final String TAG_SUB7 = "SensorSelfMMI_Test_Double_Acc";

    /**
     * A sensor that keeps failing is tried 6 times. mRetryCount is incremented before the check,
     * so counts 1 to 5 schedule a retry and count 6 ends the batch.
     */
    private static final int MODEL_CALIBRATION_RETRY_NUM = 6;
    /**
     * The only message SubHandler acts on; any other what value is ignored.
     */
    private static final int MSG_SENSOR_CALIBRATION = 1;
    private Context mContext;
    /**
     * Handler on the current background thread; null when no thread is running. Stop commands and
     * processResult quit its looper and clear it.
     */
    private SubHandler mSubHandler;
    /**
     * Response of the latest command. processResult and the calibration callbacks also read it, so
     * a newer command replaces the object a running batch will append to and check.
     */
    private MMIResponse mMMIResponse;
    private SensorEventListener mSensorEventListener;
    /**
     * Built on the first startSensorSelftest only and reused afterwards, so later runs keep the
     * first run's sensors and order.
     */
    private List<SensorStatus> mSensorList;
    /**
     * Index into mSensorList of the sensor being calibrated; it advances only on a successful
     * callback.
     */
    private int mPosition = 0;
    /**
     * Number of entries in mSensorList for the current run, which is also the length of mData.
     */
    private int mCount = 0;
    /**
     * Consecutive failed attempts for the sensor at mPosition; a success or a new run resets it.
     */
    private int mRetryCount = 0;

    private AccelerometerSensor mAccelerometerSensor;
    private SubAccelerometerSensor mSubAccelerometerSensor;
    // the number of raw data to a set.
    private static final int G_SENSOR_DATA_TOTAL_NUM = 45;
    /**
     * Events counted since the matching start command, including those after the averages were
     * computed; a value above 45 means the averages are ready.
     */
    private int mGsensorDataCount = 0;
    private int mSubGsensorDataCount = 0;
    /**
     * Sums of samples scaled by 10000. For example, 45 samples of 9.81 on one axis sum to 4414500.
     */
    private int mGsensorSumX = 0;
    private int mGsensorSumY = 0;
    private int mGsensorSumZ = 0;
    private int mSubGsensorSumX = 0;
    private int mSubGsensorSumY = 0;
    private int mSubGsensorSumZ = 0;
    /**
     * Integer averages of the 45 scaled samples, truncated by int division: a sum of 4414510 gives
     * 98100.
     */
    private int mGsensorAvergX = 0;
    private int mGsensorAvergY = 0;
    private int mGsensorAvergZ = 0;
    private int mSubGsensorAvergX = 0;
    private int mSubGsensorAvergY = 0;
    private int mSubGsensorAvergZ = 0;
    /**
     * -1 means not recorded. Command 218 stores the state read before switching rotation off.
     * Command 220 turns rotation back on only when that value was 1, then resets it to -1.
     */
    private int mScreenRotationState = -1;
    /**
     * While false, the matching listener ignores events, and the read commands answer FAIL.
     */
    private boolean mGsensorGetDataStartFlag = false;
    private boolean mSubGsensorGetDataStartFlag = false;
    /**
     * One entry per sensor in mSensorList order: 1 once that sensor's calibration succeeded,
     * otherwise 0. It is null until the first startSensorSelftest and replaced by each later one.
     */
    private int mData[];


    /**
     * Creates the do-nothing listener used for registration during batch calibration; no thread is
     * started until a command needs one.
     */
    public SensorSelftestManager(Context context) {
        super(context);
        mContext = context;
        mSensorEventListener = new SensorEventListenerImpl();
    }

    /**
     * Builds a fresh response from the request and runs the case for the command number. The
     * response is then sent once at the end. An unknown number falls to default and is sent with
     * whatever fromMMIRequest set.
     */
    @Override
    public void handleCommand(MMIRequest request) {
        mMMIResponse = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();
        // The command is logged in hex; for example, 4866 logs as cmd = 0x1302.
        String methodName = String.format(Locale.US, "handleCommand cmd = 0x%s",
                Integer.toHexString(cmd));

        switch (cmd) {
            // This uses return instead of break, so the shared sendResponse below is skipped. The
            // answer is sent from processResult when calibration finishes. A handler thread is
            // created here when none exists.
            case 4866:
                //sensorselftest + calibration, the response is sent when calibration finishes
                Log.i(TAG_SUB1, methodName);
                // Unlike 218, this path does not record the rotation state, so a later 220 turns
                // rotation back on only if an earlier 218 stored 1.
                ScreenRotationSwitch.switchOffScreenRotation(mContext);
                Log.i(TAG_SUB1, "Sensor Self Test And Cali");
                if (mSubHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("Sensor_SelfTest_MMI");
                    handlerThread.start();
                    mSubHandler = new SubHandler(handlerThread.getLooper());
                }
                // startSensorSelftest posts the first calibration message to mSubHandler; the
                // outcome arrives later through processResult.
                startSensorSelftest();
                return;
            case 218: {
                //sensorselftest init
                Log.i(TAG_SUB1, methodName);

                // This case replaces mSubHandler with a handler on a newly started thread, whether
                // or not one already exists.
                HandlerThread handlerThread = new HandlerThread("Sensor_SelfTest_MMI");
                handlerThread.start();
                mSubHandler = new SubHandler(handlerThread.getLooper());

                // The state must be read before the switch-off below; otherwise 220 would always
                // see rotation as off and never turn it back on.
                mScreenRotationState = ScreenRotationSwitch.getScreenRotationState(mContext);
                Log.i(TAG_SUB1, "mScreenRotationState = " + mScreenRotationState);

                //Close the screen rotation
                ScreenRotationSwitch.switchOffScreenRotation(mContext);

                Log.i(TAG_SUB1, "Sensor Self Test Start");
                startSensorSelftest();

                // PASS here only means the run was started; the per-sensor outcome is read later
                // with 219.
                mMMIResponse.setResult(MMICommandResult.PASS);
                mMMIResponse.setCompatibleResponseResult(true);
                break;
            }
            case 219:
                //get selftest result
                Log.i(TAG_SUB1, methodName);
                Log.i(TAG_SUB1, "Sensor Self Test Get Data");
                mMMIResponse.setResult(MMICommandResult.PASS);
                mMMIResponse.setCompatibleResponseResult(true);
                // mData comes from the latest startSensorSelftest and fills in while calibration
                // runs. For example, three sensors with only the first done give [1, 0, 0].
                mMMIResponse.setCompatibleResponseData(Utils.toByteArray(mData));
                mMMIResponse.appendParameter("cali_result", Arrays.toString(mData));

                break;
            case 220:
                //sensorselftest exit
                Log.i(TAG_SUB1, methodName);

                // startSensorSelftest registers mSensorEventListener only on these two
                // architectures, so unregistering uses the same check.
                if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()
                        || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                    EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
                }

                //Resume the screen rotation
                if (mScreenRotationState == 1) {
                    ScreenRotationSwitch.switchOnScreenRotation(mContext);
                    mScreenRotationState = -1;
                }
                Log.i(TAG_SUB1, "Sensor Self Test Exit");
                mMMIResponse.setResult(MMICommandResult.PASS);
                mMMIResponse.setCompatibleResponseResult(true);
                // Quitting the looper stops message handling for the run. The retry and
                // next-sensor paths check mSubHandler before posting, so they schedule nothing
                // once it is cleared.
                if (mSubHandler != null) {
                    mSubHandler.getLooper().quitSafely();
                    mSubHandler = null;
                }
                break;
            case 4915:
                //Get Offset Data
                Log.i(TAG_SUB2, methodName);
                // Stored in the field, which mAccelerometerSensorListener also reads, although
                // this case registers no listener.
                mAccelerometerSensor = (AccelerometerSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.AccelerometerSensor, true);
                if (mAccelerometerSensor != null) {
                    Log.i(TAG_SUB2, "Acc Sensor Get Cali Data");
                    JSONObject jsonObject;
                    double data_x;
                    double data_y;
                    double data_z;
                    // Stays {0, 0, 0} when no calibration JSON is returned or a key is missing;
                    // the response is still PASS in both cases because the JSONException is
                    // caught.
                    int[] acc_off_data = {0, 0, 0};
                    try {
                        jsonObject = mAccelerometerSensor.getSensorCalibrationData();
                        if (jsonObject != null){
                            data_x = jsonObject.getDouble("offset_x");
                            data_y = jsonObject.getDouble("offset_y");
                            data_z = jsonObject.getDouble("offset_z");
                            // Offsets are scaled by 1000000 and rounded, so offset_x 0.0123456
                            // becomes 12346 before the cast to int.
                            acc_off_data = new int[]{(int) Math.round((data_x * 1000000)),
                                    (int) Math.round((data_y * 1000000)),
                                    (int) Math.round((data_z * 1000000))};
                        }
                    } catch (JSONException e) {
                        Log.i(TAG_SUB2, e.getMessage());
                    }
                    mMMIResponse.setCompatibleResponseData(Utils.toByteArray(acc_off_data));
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    mMMIResponse.setCompatibleResponseResult(true);
                } else {
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    Log.i(TAG, "mAccelerometerSensor = null");
                }
                break;
            case 4916:
                //Get Offset Data
                Log.i(TAG_SUB3, methodName);
                // Same flow as 4915 for the secondary accelerometer: zeros when the JSON is null
                // or incomplete, otherwise offsets scaled by 1000000 and rounded.
                SubAccelerometerSensor subAccelerometerSensor = (SubAccelerometerSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.SubAccelerometerSensor, true);
                if (subAccelerometerSensor != null) {
                    Log.i(TAG_SUB3, "SubAcc Sensor Get Cali Data");
                    JSONObject jsonObject;
                    double data_x;
                    double data_y;
                    double data_z;
                    int[] sub_acc_off_data = {0, 0, 0};
                    try {
                        jsonObject = subAccelerometerSensor.getSensorCalibrationData();
                        if (jsonObject != null){
                            data_x = jsonObject.getDouble("offset_x");
                            data_y = jsonObject.getDouble("offset_y");
                            data_z = jsonObject.getDouble("offset_z");
                            sub_acc_off_data = new int[]{(int) Math.round((data_x * 1000000)),
                                    (int) Math.round((data_y * 1000000)),
                                    (int) Math.round((data_z * 1000000))};
                        }
                    } catch (JSONException e) {
                        Log.i(TAG_SUB3, e.getMessage());
                    }
                    mMMIResponse.setCompatibleResponseData(Utils.toByteArray(sub_acc_off_data));
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    mMMIResponse.setCompatibleResponseResult(true);
                } else {
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    Log.i(TAG_SUB3, "mSubAccelerometerSensor = null");
                }
                break;
            case 4931:
                //Get Offset Data
                Log.i(TAG_SUB4, methodName);
                // Same flow as 4915 for the gyroscope: a null JSON or a missing key leaves zeros
                // with a PASS result, and only a null sensor gives FAIL.
                GyroscopeSensor gyroscopeSensor = (GyroscopeSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.GyroscopeSensor, true);
                if (gyroscopeSensor != null) {
                    Log.i(TAG_SUB4, "GyroSensor Get Cali Data");
                    JSONObject jsonObject;
                    double data_x;
                    double data_y;
                    double data_z;
                    int[] gyro_off_data = {0, 0, 0};
                    try {
                        jsonObject = gyroscopeSensor.getSensorCalibrationData();
                        if (jsonObject != null){
                            data_x = jsonObject.getDouble("offset_x");
                            data_y = jsonObject.getDouble("offset_y");
                            data_z = jsonObject.getDouble("offset_z");
                            gyro_off_data = new int[]{(int) Math.round((data_x * 1000000)),
                                    (int) Math.round((data_y * 1000000)),
                                    (int) Math.round((data_z * 1000000))};
                        }
                    } catch (JSONException e) {
                        Log.i(TAG_SUB4, e.getMessage());
                    }
                    mMMIResponse.setCompatibleResponseData(Utils.toByteArray(gyro_off_data));
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    mMMIResponse.setCompatibleResponseResult(true);
                } else {
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    Log.i(TAG_SUB4, "mGyroscopeSensor = null");
                }
                break;
            case 4932:
                //Get Offset Data
                Log.i(TAG_SUB5, methodName);
                // Same flow as 4915 for the secondary gyroscope, with the same zero fallback and
                // scaling by 1000000.
                SubGyroscopeSensor subGyroscopeSensor = (SubGyroscopeSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.SubGyroscopeSensor, true);
                if (subGyroscopeSensor != null) {
                    Log.i(TAG_SUB5, "SubGyro Sensor Get Cali Data");
                    JSONObject jsonObject;
                    double data_x;
                    double data_y;
                    double data_z;
                    int[] gyro_off_data = {0, 0, 0};
                    try {
                        jsonObject = subGyroscopeSensor.getSensorCalibrationData();
                        if (jsonObject != null){
                            data_x = jsonObject.getDouble("offset_x");
                            data_y = jsonObject.getDouble("offset_y");
                            data_z = jsonObject.getDouble("offset_z");
                            gyro_off_data = new int[]{(int) Math.round((data_x * 1000000)),
                                    (int) Math.round((data_y * 1000000)),
                                    (int) Math.round((data_z * 1000000))};
                        }
                    } catch (JSONException e) {
                        Log.i(TAG_SUB5, e.getMessage());
                    }
                    mMMIResponse.setCompatibleResponseData(Utils.toByteArray(gyro_off_data));
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    mMMIResponse.setCompatibleResponseResult(true);
                } else {
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    Log.i(TAG_SUB5, "mSubGyroscopeSensor = null");
                }
                break;
            case 4917:
                //Get Raw Data Start
                Log.i(TAG_SUB6, methodName);
                mAccelerometerSensor = (AccelerometerSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.AccelerometerSensor, true);
                if (mAccelerometerSensor != null) {
                    Log.i(TAG_SUB6, "AccSensor Test Start");
                    // Each start creates its own thread and passes its handler to
                    // registerListener; 4919 unregisters the listener and quits that thread.
                    HandlerThread handlerThread = new HandlerThread("Sensor_Gsensor_MMI");
                    handlerThread.start();
                    mSubHandler = new SubHandler(handlerThread.getLooper());

                    EngineerSensorManager.getInstance().registerListener(mAccelerometerSensorListener,
                            mAccelerometerSensor, 0, mSubHandler);
                    // Resetting the count, sums and averages makes each start collect a fresh set
                    // of 45 samples; the listener ignores events until the flag is true.
                    mGsensorGetDataStartFlag = true;
                    mGsensorDataCount = 0;
                    mGsensorSumX = 0;
                    mGsensorSumY = 0;
                    mGsensorSumZ = 0;
                    mGsensorAvergX = 0;
                    mGsensorAvergY = 0;
                    mGsensorAvergZ = 0;
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    mMMIResponse.setCompatibleResponseResult(true);
                } else {
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    Log.i(TAG_SUB6, "mAccelerometerSensor = null");
                }
                break;
            case 4918:
                //Get Raw Data
                Log.i(TAG_SUB6, methodName);
                int[] acc_rawdata = {0, 0, 0};
                // PASS requires the start flag and the averages stored after 45 samples. Before
                // that the response is FAIL with no data.
                if (!mGsensorGetDataStartFlag || mGsensorDataCount <= G_SENSOR_DATA_TOTAL_NUM) {
                    Log.i(TAG_SUB6, "AccSensor Get Data Value Fail");
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    if (mGsensorGetDataStartFlag) {
                        Log.i(TAG_SUB6, "AccelerometerSensor sampling!");
                    } else {
                        Log.i(TAG_SUB6, "AccelerometerSensor sampling not start!");
                    }
                } else {
                    Log.i(TAG_SUB6, "AccSensor Get Data Value");
                    // The count passes 45 only after the 46th event has computed the averages.
                    // These values are therefore final for this run, and later events leave them
                    // unchanged.
                    acc_rawdata = new int[]{mGsensorAvergX, mGsensorAvergY, mGsensorAvergZ};
                    mMMIResponse.setCompatibleResponseData(Utils.toByteArray(acc_rawdata));
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    mMMIResponse.setCompatibleResponseResult(true);
                }
                break;
            case 4919:
                //Get Raw Data Stop
                Log.i(TAG_SUB6, methodName);
                // The listener is unregistered before its thread's looper is quit. Clearing the
                // flag afterwards also makes any late event ignored and puts 4918 back to FAIL.
                EngineerSensorManager.getInstance().unregisterListener(mAccelerometerSensorListener);
                mMMIResponse.setResult(MMICommandResult.PASS);
                mMMIResponse.setCompatibleResponseResult(true);
                if (mSubHandler != null) {
                    mSubHandler.getLooper().quitSafely();
                    mSubHandler = null;
                }
                Log.i(TAG_SUB6, "AccSensor Get Data Exit");
                mGsensorGetDataStartFlag = false;
                break;
            case 4933:
                //Get Double Raw Data Start
                Log.i(TAG_SUB7, methodName);
                // The thread is created before the sensor check, so it also exists when the
                // response is FAIL; 4935 quits it.
                HandlerThread handlerThread = new HandlerThread("Sensor_Gsensor_MMI");
                handlerThread.start();
                mSubHandler = new SubHandler(handlerThread.getLooper());
                mAccelerometerSensor = (AccelerometerSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.AccelerometerSensor, true);
                if (mAccelerometerSensor != null) {
                    Log.i(TAG_SUB7, "Double Gyro Sensor Get Data Start");

                    // Main Acc
                    EngineerSensorManager.getInstance().registerListener(mAccelerometerSensorListener,
                            mAccelerometerSensor, 0, mSubHandler);
                    // Same reset as 4917 for the main accelerometer, so its averages come from
                    // this start's first 45 events.
                    mGsensorGetDataStartFlag = true;
                    mGsensorDataCount = 0;
                    mGsensorSumX = 0;
                    mGsensorSumY = 0;
                    mGsensorSumZ = 0;
                    mGsensorAvergX = 0;
                    mGsensorAvergY = 0;
                    mGsensorAvergZ = 0;
                    // When the secondary sensor is not supported, the main sampling already
                    // started keeps running but the response is FAIL. The sub flag stays false, so
                    // 4934 answers FAIL.
                    if (SensorFeatureOptions.isSubAccelerometerSensorSupport()) {
                        //Sub Acc
                        mSubAccelerometerSensor = (SubAccelerometerSensor) EngineerSensorManager.getInstance()
                                .getEngineerSensor(EngineerSensorType.SubAccelerometerSensor, true);
                        EngineerSensorManager.getInstance().registerListener(mSubAccelerometerSensorListener,
                                mSubAccelerometerSensor, 0, mSubHandler);
                        // Resetting the secondary count, sums and averages starts its own set of
                        // 45 samples, independent of the main sensor's count.
                        mSubGsensorGetDataStartFlag = true;
                        mSubGsensorDataCount = 0;
                        mSubGsensorSumX = 0;
                        mSubGsensorSumY = 0;
                        mSubGsensorSumZ = 0;
                        mSubGsensorAvergX = 0;
                        mSubGsensorAvergY = 0;
                        mSubGsensorAvergZ = 0;
                        mMMIResponse.setResult(MMICommandResult.PASS);
                        mMMIResponse.setCompatibleResponseResult(true);
                    } else {
                        mMMIResponse.setResult(MMICommandResult.FAIL);
                        mMMIResponse.setCompatibleResponseResult(false);
                        Log.i(TAG_SUB7, "mSubAccelerometerSensor is not support");
                    }
                } else {
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    Log.i(TAG_SUB7, "mAccelerometerSensor = null");
                }
                break;
            case 4934:
                //Get Raw Data
                Log.i(TAG_SUB7, methodName);
                int[] acc_double_rawdata = {0, 0, 0, 0, 0, 0};
                if (!mSubGsensorGetDataStartFlag || !mGsensorGetDataStartFlag) {
                    Log.i(TAG_SUB7, "Double Gyro Sensor Get Data Fail");
                    mMMIResponse.setResult(MMICommandResult.FAIL);
                    mMMIResponse.setCompatibleResponseResult(false);
                    if (mGsensorGetDataStartFlag) {
                        Log.i(TAG_SUB7, "AccelerometerSensor sampling!");
                    } else {
                        Log.i(TAG_SUB7, "AccelerometerSensor sampling not start!");
                    }
                    if (mSubGsensorGetDataStartFlag) {
                        Log.i(TAG_SUB7, "SubAccelerometerSensor sampling!");
                    } else {
                        Log.i(TAG_SUB7, "SubAccelerometerSensor sampling not start!");
                    }
                } else {
                    Log.i(TAG_SUB7, "Double Gyro Sensor Get Data Value");
                    // Six values in order: main x, y, z, then secondary x, y, z. Each is an
                    // average of readings scaled by 10000, for example 98100 for 9.81.
                    acc_double_rawdata = new int[]{mGsensorAvergX, mGsensorAvergY, mGsensorAvergZ,
                            mSubGsensorAvergX, mSubGsensorAvergY, mSubGsensorAvergZ};
                    mMMIResponse.setCompatibleResponseData(Utils.toByteArray(acc_double_rawdata));
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    mMMIResponse.setCompatibleResponseResult(true);
                }
                break;
            case 4935:
                //Get Double Raw Data Stop
                Log.i(TAG_SUB7, methodName);
                // Both listeners are unregistered even when 4933 registered only the main one.
                EngineerSensorManager.getInstance().unregisterListener(mAccelerometerSensorListener);
                EngineerSensorManager.getInstance().unregisterListener(mSubAccelerometerSensorListener);
                mMMIResponse.setResult(MMICommandResult.PASS);
                mMMIResponse.setCompatibleResponseResult(true);
                if (mSubHandler != null) {
                    mSubHandler.getLooper().quitSafely();
                    mSubHandler = null;
                }
                Log.i(TAG_SUB7, "Double Gyro Sensor Get Data Exit");
                // Clearing both flags makes any late events ignored and returns 4934 to FAIL until
                // the next 4933.
                mSubGsensorGetDataStartFlag = false;
                mGsensorGetDataStartFlag = false;
                break;
            default:
                break;
        }
        // Reached by every case except 4866, which returned early and is answered from
        // processResult.
        sendResponse(mMMIResponse);
    }

    /**
     * Orders and registers the batch sensors, sizes mData and posts the first
     * MSG_SENSOR_CALIBRATION after 100 ms. mSubHandler must already exist. When it is null or no
     * sensor qualifies, nothing is posted and processResult is never called for this run.
     */
    private void startSensorSelftest() {
        List<EngineerSensorType> engineerSensorTypeList =
                EngineerSensorManager.getInstance().getFullSensorList();
        List<EngineerSensor> sensorList = new ArrayList<>();
        for (EngineerSensorType engineerSensorType : engineerSensorTypeList) {
            EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    engineerSensorType, true);
            // A sensor is kept only if the lookup returns it and it reports support for batch
            // calibration.
            if ((engineerSensor != null) && engineerSensor.isSupportBatchCali()) {
                sensorList.add(engineerSensor);
            }
        }
        // Only the first call builds mSensorList; the sensorList collected on later calls is not
        // used.
        if (mSensorList == null) {
            mSensorList = SensorStatus.createSensorList(sensorList);
        }
        // The comparator returns -1 only when the first argument's sensor is a GyroscopeSensor,
        // and 0 for every other pair.
        mSensorList.sort(new Comparator<SensorStatus>() {
            @Override
            public int compare(SensorStatus sensor1, SensorStatus sensor2) {
                if (sensor1.getSensor() instanceof GyroscopeSensor) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (SensorStatus status : mSensorList) {
            if (status != null) {
                Log.i(TAG_SUB1, status.getSensor().getSensorName());
                // Listener registration happens only on the two MTK architectures;
                // SensorEventListenerImpl does nothing with the events.
                boolean supportSensor = SensorFeatureOptions.isMtkSensorArchitecture_1_0()
                        || SensorFeatureOptions.isMtkSensorArchitecture_2_0();
                if (supportSensor) {
                    EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                            status.getSensor(), 0, mSubHandler);
                }
            }
        }

        mCount = mSensorList.size();
        mPosition = 0;
        Log.i(TAG_SUB1, "sensorList.size = " + mSensorList.size() + ", mPosition = " + mPosition);
        // mData is replaced on each run, so an earlier run's results are dropped; every entry
        // starts at 0.
        mData = new int[mCount];
        if (mSubHandler != null && mCount > 0) {
            // The retry counter resets so the first sensor gets all 6 attempts.
            mRetryCount = 0;
            mSubHandler.sendEmptyMessageDelayed(MSG_SENSOR_CALIBRATION, 100);
        }
    }

    /**
     * Ends a batch run. Only when the current response is still for 4866 is it marked PASS or FAIL
     * and sent. For a run started by 218 nothing is sent here, because that response already went
     * out. The looper is quit in every case.
     */
    private void processResult(boolean success) {
        if (mMMIResponse != null) {
            if (mMMIResponse.getMMICmd() == 4866) {
                mMMIResponse.setResult(success ? MMICommandResult.PASS : MMICommandResult.FAIL);
                sendResponse(mMMIResponse);
            }
        }
        if (mSubHandler != null) {
            mSubHandler.getLooper().quitSafely();
            mSubHandler = null;
        }
    }

    /**
     * Each MSG_SENSOR_CALIBRATION calibrates the sensor at mPosition: GyroscopeSensor gets
     * GyroscopeSensorCalibrateTask, every other sensor SensorCalibrateAsyncTask. The task's
     * callback decides whether to advance, retry or stop.
     */
    private class SubHandler extends Handler {
        SubHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_SENSOR_CALIBRATION: {
                    // mPosition is advanced only by a success callback, so a retry message
                    // recalibrates the same sensor.
                    SensorStatus sensorStatus = mSensorList.get(mPosition);
                    EngineerSensor sensor = sensorStatus.getSensor();
                    Log.d(TAG, "sensor" + mPosition + "selftest,sensor count:" + mCount);
                    if (sensor instanceof GyroscopeSensor) {
                        new GyroscopeSensorCalibrateTask() {
                            @Override
                            protected void onPostExecute(Integer result) {
                                // Incremented before the result is judged; success resets it, so
                                // it only counts consecutive failures of the current sensor.
                                mRetryCount++;
                                super.onPostExecute(result);
                                if (result == 0) {
                                    mRetryCount = 0;
                                    Log.i(TAG, "onPostExecute mPosition = " + mPosition);
                                    // With three sensors, success at index 0 sets mData[0] to 1
                                    // and posts the next message. Success at index 2 makes
                                    // mPosition 3, equal to mCount, so it resets to 0 and reports
                                    // PASS.
                                    mData[mPosition] = 1;
                                    mPosition++;
                                    if (mPosition == mCount) {
                                        mPosition = 0;
                                        processResult(true);
                                        Log.d(TAG, "sensor selftest success!");
                                    } else if (mSubHandler != null) {
                                        mSubHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                                    }
                                } else {
                                    if (mRetryCount < MODEL_CALIBRATION_RETRY_NUM) {
                                        if (mSubHandler != null) {
                                            // On failure, the same sensor is retried after 200 ms
                                            // while mRetryCount is below 6.
                                            mSubHandler.sendEmptyMessageDelayed(
                                                    MSG_SENSOR_CALIBRATION, 200);
                                            Log.i(TAG, "sensor is: " + sensor.getShortName()
                                                    + " retry calibration");
                                        }
                                    } else {
                                        mRetryCount = 0;
                                        // After the sixth consecutive failure, the sensor's short
                                        // name is added to the response with cali fail and the run
                                        // stops. Later sensors in the list are not calibrated and
                                        // keep 0 in mData.
                                        mMMIResponse.appendParameter(sensor.getShortName(),
                                                "cali fail");
                                        mPosition = 0;
                                        mRetryCount = 0;
                                        processResult(false);
                                        Log.d(TAG, "sensor selftest failed!");
                                    }
                                }
                            }
                        }.execute(sensor);
                    } else {
                        // Same success, retry and stop flow as the gyroscope branch, using
                        // SensorCalibrateAsyncTask for every other sensor type.
                        new SensorCalibrateAsyncTask() {
                            @Override
                            protected void onPostExecute(Integer result) {
                                mRetryCount++;
                                super.onPostExecute(result);
                                if (result == 0) {
                                    mRetryCount = 0;
                                    Log.i(TAG, "onPostExecute mPosition = " + mPosition);
                                    mData[mPosition] = 1;
                                    mPosition++;
                                    if (mPosition == mCount) {
                                        mPosition = 0;
                                        processResult(true);
                                        Log.d(TAG, "sensor selftest success!");
                                    } else if (mSubHandler != null) {
                                        mSubHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                                    }
                                } else {
                                    if (mRetryCount < MODEL_CALIBRATION_RETRY_NUM) {
                                        if (mSubHandler != null) {
                                            mSubHandler.sendEmptyMessageDelayed(
                                                    MSG_SENSOR_CALIBRATION, 200);
                                            Log.i(TAG, "sensor is: " + sensor.getShortName()
                                                    + " retry calibration");
                                        }
                                    } else {
                                        // Unlike the gyroscope branch, the counter is not reset
                                        // before appending, but both paths reset it before
                                        // processResult.
                                        mMMIResponse.appendParameter(sensor.getShortName(),
                                                "cali fail");
                                        mPosition = 0;
                                        mRetryCount = 0;
                                        processResult(false);
                                        Log.d(TAG, "sensor selftest failed!");
                                    }
                                }
                            }
                        }.execute(sensor);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Both callbacks are empty. startSensorSelftest registers this listener for each batch sensor
     * on MTK architectures, and 220 unregisters it.
     */
    class SensorEventListenerImpl implements SensorEventListener {
        public void onSensorChanged(SensorEvent event) {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Sums the first 45 matching events of the main accelerometer after scaling by 10000 and
     * computes the averages on the 46th. After that it only keeps counting.
     */
    private final SensorEventListener mAccelerometerSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (mAccelerometerSensor == null) {
                Log.e(TAG, "mAccelerometerSensor is null!");
                return;
            }
            // Events from a sensor of another type, or arriving before the start flag is set, are
            // ignored and do not advance the count.
            if (mGsensorGetDataStartFlag == true
                    && event.sensor.getType() == mAccelerometerSensor.getSensorType()) {
                int xAxisRawData;
                int yAxisRawData;
                int zAxisRawData;
                if (mGsensorDataCount < G_SENSOR_DATA_TOTAL_NUM) {
                    // Scale raw data by 10000 and round to the nearest integer
                    xAxisRawData = (int) Math.round((event.values[0] * 10000.0));
                    yAxisRawData = (int) Math.round((event.values[1] * 10000.0));
                    zAxisRawData = (int) Math.round((event.values[2] * 10000.0));
                    Log.i(TAG, "x raw data is: " + xAxisRawData + " y raw data is: " + yAxisRawData
                            + " z raw data is: " + zAxisRawData);

                    // For example, readings of 0.05, -0.02 and 9.81 add 500, -200 and 98100 to the
                    // sums.
                    mGsensorSumX = mGsensorSumX + xAxisRawData;
                    mGsensorSumY = mGsensorSumY + yAxisRawData;
                    mGsensorSumZ = mGsensorSumZ + zAxisRawData;
                } else if (mGsensorDataCount == G_SENSOR_DATA_TOTAL_NUM) {
                    // Integer division truncates toward zero: a sum of 4414510 gives 98100 and a
                    // sum of -9001 gives -200.
                    mGsensorAvergX = mGsensorSumX / G_SENSOR_DATA_TOTAL_NUM;
                    mGsensorAvergY = mGsensorSumY / G_SENSOR_DATA_TOTAL_NUM;
                    mGsensorAvergZ = mGsensorSumZ / G_SENSOR_DATA_TOTAL_NUM;
                    Log.i(TAG, "AccelerometerSensor Get Data end!");
                }
                // The count keeps rising after the averages are set, which keeps 4918's count
                // check passing until the next start resets it.
                mGsensorDataCount++;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Same sampling as the main listener for the secondary accelerometer. Here the sensor type is
     * matched before the start flag is checked, with the same effect.
     */
    private final SensorEventListener mSubAccelerometerSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (mSubAccelerometerSensor == null) {
                Log.e(TAG, "mSubAccelerometerSensor is null!");
                return;
            }
            if (mSubAccelerometerSensor.getSensorType() == event.sensor.getType()) {
                if (mSubGsensorGetDataStartFlag == false) {
                    return;
                }
                int xAxisRawData;
                int yAxisRawData;
                int zAxisRawData;
                if (mSubGsensorDataCount < G_SENSOR_DATA_TOTAL_NUM) {
                    // Scale raw data by 10000 and round to the nearest integer
                    xAxisRawData = (int) Math.round((event.values[0] * 10000.0));
                    yAxisRawData = (int) Math.round((event.values[1] * 10000.0));
                    zAxisRawData = (int) Math.round((event.values[2] * 10000.0));
                    Log.i(TAG, "mSubAccelerometerSensor: x raw data is: " + xAxisRawData + " y raw data is: " + yAxisRawData
                            + " z raw data is: " + zAxisRawData);

                    mSubGsensorSumX = mSubGsensorSumX + xAxisRawData;
                    mSubGsensorSumY = mSubGsensorSumY + yAxisRawData;
                    mSubGsensorSumZ = mSubGsensorSumZ + zAxisRawData;
                } else if (mSubGsensorDataCount == G_SENSOR_DATA_TOTAL_NUM) {
                    // Computed once, when the 46th matching event arrives; the values stay 0 from
                    // the reset until then.
                    mSubGsensorAvergX = mSubGsensorSumX / G_SENSOR_DATA_TOTAL_NUM;
                    mSubGsensorAvergY = mSubGsensorSumY / G_SENSOR_DATA_TOTAL_NUM;
                    mSubGsensorAvergZ = mSubGsensorSumZ / G_SENSOR_DATA_TOTAL_NUM;
                    Log.i(TAG, "mSubGsensorAvergX: " + mSubGsensorAvergX + "mSubGsensorAvergY: " + mSubGsensorAvergY + "mSubGsensorAvergZ: " + mSubGsensorAvergZ);
                    Log.i(TAG, "mSubAccelerometerSensor Get Data end!");
                }
                // Counted only for matching events after the start flag was set; 4933 resets it to
                // 0.
                mSubGsensorDataCount++;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
