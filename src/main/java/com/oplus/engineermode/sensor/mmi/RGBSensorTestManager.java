/*
 * Runs factory MMI commands for the front, rear and wise RGB light sensors: it starts sensor
 * calibrations and reports their values, and it samples lux and colour temperature from sensor
 * events. handleCommand dispatches on the command number. Paired commands such as 293 then 294, or
 * 384 then 385, share state through fields: the start command registers the shared listener or
 * launches a calibration and replies at once, and the result command later reads mLux, mCCTValue,
 * mResult or the sensor's calibration data. Commands 4871–4877 each reply on their own, after the
 * calibration ends or after a one-second sample on the main looper. The response, sensor and
 * readings all live in fields, so each command's reply has to go out before the next command is
 * handled.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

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
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.RearRGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides handleCommand and onMMIRequestTimeout from CommandExcutor and uses its sendResponse.
 * The fields below carry state from one command to the next, so one instance has to serve a whole
 * start/result sequence.
 */
public class RGBSensorTestManager extends CommandExcutor {

    private static final String TAG = "RGBSensorTestManager";

    /**
     * Log tags, one per sub-test, so each flow can be filtered on its own. TAG_SUB1 to TAG_SUB4
     * serve both the 29x and the 487x calibration commands, and TAG_SUB10 serves the leak
     * commands.
     */
    private static final String TAG_SUB1 = "RGBSensorMMI_3000k_Cali_RGB";
    private static final String TAG_SUB2 = "RGBSensorMMI_6000k_Cali_RGB";
    private static final String TAG_SUB3 = "RGBSensorMMI_3000k_Cali_RearRGB";
    private static final String TAG_SUB4 = "RGBSensorMMI_6000k_Cali_RearRGB";
    private static final String TAG_SUB5 = "RGBSensorMMI_5000k_Test_RGB";
    private static final String TAG_SUB6 = "RGBSensorMMI_5000k_Test_RearRGB";
    private static final String TAG_SUB7 = "RGBSensorMMI_5000k_Test_FrontRGB";
    private static final String TAG_SUB8 = "RGBSensorMMI_5000k_Test_MainWiseLeftRGB";
    private static final String TAG_SUB9 = "RGBSensorMMI_5000k_Test_MainWiseRightRGB";
    private static final String TAG_SUB10 = "RGBSensorMMI_LeakTest_RGB";

    /**
     * Calibration type passed to the calibration task: 0 for the 3000K commands (293, 299) and 1
     * for the 6000K ones (295, 301). It is set just before execute.
     */
    private int mCaliType;
    /**
     * Last lux reading from the listener, truncated to int. It keeps its previous value (initially
     * 0) until an event with more than ten values arrives.
     */
    private int mLux;
    /**
     * Last colour-temperature reading, taken from index 0 of the event values, with the same
     * retention rule as mLux.
     */
    private int mCCTValue;

    /**
     * Response for the command being handled, replaced at the start of every handleCommand.
     * Delayed runnables and calibration callbacks write into whatever it holds when they run.
     */
    private MMIResponse mMMiResponse;

    /**
     * Guards the single listener so it is registered at most once and unregistered only while
     * registered.
     */
    private boolean mRGBSensorRegistered = false;
    /**
     * Sensor chosen by the last start command (a 29x start, 384, 386, 5653 or 5655). The
     * 294/296/300/302 result commands read calibration data from it, so it must stay set between
     * the pair.
     */
    private EngineerSensor mRGBSensor;
    /**
     * Outcome of the last 29x calibration; true only when the task returned 0. It is cleared when
     * a new task starts.
     */
    private boolean mResult = false;
    /**
     * True when the sensor being listened to is a wise RGB sensor, which changes the index
     * onSensorChanged reads lux from.
     */
    private boolean mIsWsieRGB = false;

    /**
     * Wait in milliseconds between registering the listener and reading mLux/mCCTValue for
     * commands 4873, 4874 and 4877.
     */
    private static final int SAMPLE_DELAY_IN_MILLIS = 1000;

    public RGBSensorTestManager(Context context) {
        super(context);
    }

    /**
     * Timeouts are ignored here, so a pending delayed sample or calibration callback still sends
     * its own reply later.
     */
    @Override
    protected void onMMIRequestTimeout(MMIRequest mmiRequest) {

    }

    /**
     * Builds a response from the request and dispatches on the command number. Start commands
     * reply at once and leave state in fields, result commands read that state, and 4871–4877
     * reply later on their own.
     */
    @Override
    public void handleCommand(MMIRequest mmiRequest) {
        mMMiResponse = MMIResponse.fromMMIRequest(mmiRequest);
        final int cmd = mmiRequest.getMMICmd();
        // Hex form of the command, logged under each sub-test tag; for example, 293 is logged as
        // 0x125.
        final String cmdHex = String.format(Locale.US,
                "handleCommand cmd = 0x%s", Integer.toHexString(cmd));
        switch (mmiRequest.getMMICmd()) {
            /* RGB_CALI_3000K, RGB_CALI_6000K, REAR_RGB_CALI_3000K, REAR_RGB_CALI_6000K */
            case 293:
            case 295:
            case 299:
            case 301:
                // Each calibration start logs under its own tag, so the same flow can be traced
                // per sensor and colour temperature.
                if (cmd == 293) {
                    Log.i(TAG_SUB1, cmdHex);
                } else if (cmd == 295) {
                    Log.i(TAG_SUB2, cmdHex);
                } else if (cmd == 299) {
                    Log.i(TAG_SUB3, cmdHex);
                } else if (cmd == 301) {
                    Log.i(TAG_SUB4, cmdHex);
                }

                if (cmd == 293 || cmd == 295) {
                    if (cmd == 293) {
                        Log.i(TAG_SUB1, "RGB 3000K Cali Start");
                    } else if (cmd == 295) {
                        Log.i(TAG_SUB2, "RGB 6000K Cali Start");
                    }
                    if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        if (cmd == 293) {
                            mCaliType = 0;
                        } else {
                            mCaliType = 1;
                        }
                    } else {
                        if (cmd == 293) {
                            mCaliType = 0;
                        } else {
                            mCaliType = 1;
                        }
                    }

                    // Front calibration uses the wise RGB sensor when the feature option reports
                    // it, otherwise the plain RGB sensor. mIsWsieRGB follows that choice so the
                    // listener reads lux from the matching index.
                    if (!SensorFeatureOptions.isWiseRGBSensorSupport()) {
                        mRGBSensor = (RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
                        mIsWsieRGB = false;
                    } else {
                        mRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.WiseRGBSensor, true);
                        mIsWsieRGB = true;
                    }
                } else if (cmd == 299 || cmd == 301) {
                    if (cmd == 299) {
                        Log.i(TAG_SUB3, "RearRGB 3000K Cali Start");
                        mCaliType = 0;
                    } else {
                        Log.i(TAG_SUB4, "RearRGB 6000K Cali Start");
                        mCaliType = 1;
                    }
                    // Rear calibration always targets the rear sensor, with lux read from index 9.
                    mRGBSensor = (RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
                    mIsWsieRGB = false;
                }
                // On the QCOM SEE architecture the calibration runs without this listener. On
                // others the listener is held for the whole calibration and released in
                // onPostExecute.
                if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    registerRGBSensor(mRGBSensor, cmd);
                }
                // Runs the calibration with the chosen sensor and mCaliType. The reply below is
                // sent before the calibration finishes, so its real outcome reaches the matching
                // result command later through mResult.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Clears the previous outcome, so a result query made before this run ends
                        // reads FAIL rather than an old PASS.
                        mResult = false;
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);

                        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                            // Released once the calibration ends, under the same architecture
                            // check that guarded the registration before execute.
                            unregisterRGBSensor(cmd);
                        }
                        if (cmd == 293) {
                            Log.i(TAG_SUB1, "calResut = " + integer);
                        } else if (cmd == 295) {
                            Log.i(TAG_SUB2, "calResut = " + integer);
                        } else if (cmd == 299) {
                            Log.i(TAG_SUB3, "calResut = " + integer);
                        } else if (cmd == 301) {
                            Log.i(TAG_SUB4, "calResut = " + integer);
                        }
                        // Only a return of 0 counts as a pass; any other code sets mResult false.
                        if (integer == 0) {
                            if (cmd == 293) {
                                Log.i(TAG_SUB1, "Cali is Pass");
                            } else if (cmd == 295) {
                                Log.i(TAG_SUB2, "Cali is Pass");
                            } else if (cmd == 299) {
                                Log.i(TAG_SUB3, "Cali is Pass");
                            } else if (cmd == 301) {
                                Log.i(TAG_SUB4, "Cali is Pass");
                            }
                            mResult = true;
                        } else {
                            if (cmd == 293) {
                                Log.i(TAG_SUB1, "Cali is Fail");
                            } else if (cmd == 295) {
                                Log.i(TAG_SUB2, "Cali is Fail");
                            } else if (cmd == 299) {
                                Log.i(TAG_SUB3, "Cali is Fail");
                            } else if (cmd == 301) {
                                Log.i(TAG_SUB4, "Cali is Fail");
                            }
                            mResult = false;
                        }
                    }
                }.execute(mRGBSensor, mCaliType);

                // PASS here only acknowledges that calibration started; the outcome is reported by
                // 294, 296, 300 or 302.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            /* RGB_CALI_RESULT_3000K, RGB_CALI_RESULT_6000K, RearRGB_CALI_RESULT_3000K, RearRGB_CALI_RESULT_6000K */
            case 294:
            case 296:
            case 300:
            case 302:
                // Six slots for the R, G, B, C, W and F calibration values. They stay 0 when no
                // sensor has been chosen yet or when a key is missing.
                int[] resultData = new int[]{0, 0, 0, 0, 0, 0};
                if (mRGBSensor != null) {
                    JSONObject calibrationData = mRGBSensor.getSensorCalibrationData();
                    try {
                        // getInt throws at the first missing or non-integer key, so values read
                        // before it are kept and the rest stay 0. For example, with no C_cali the
                        // array is [r, g, b, 0, 0, 0].
                        resultData[0] = calibrationData.getInt("R_cali");
                        resultData[1] = calibrationData.getInt("G_cali");
                        resultData[2] = calibrationData.getInt("B_cali");
                        resultData[3] = calibrationData.getInt("C_cali");
                        resultData[4] = calibrationData.getInt("W_cali");
                        resultData[5] = calibrationData.getInt("F_cali");
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
                String resultStr = "resultData = " + Arrays.toString(resultData);
                if (cmd == 294) {
                    Log.i(TAG_SUB1, cmdHex);
                    Log.i(TAG_SUB1, "RGB Cali 3000K Result");
                    Log.i(TAG_SUB1, "resultData = " + resultStr);
                } else if (cmd == 296) {
                    Log.i(TAG_SUB2, cmdHex);
                    Log.i(TAG_SUB2, "RGB Cali 6000K Result");
                    Log.i(TAG_SUB2, "resultData = " + resultStr);
                } else if (cmd == 300) {
                    Log.i(TAG_SUB3, cmdHex);
                    Log.i(TAG_SUB3, "RearRGB Cali 3000K Result");
                    Log.i(TAG_SUB3, "resultData = " + resultStr);
                } else if (cmd == 302) {
                    Log.i(TAG_SUB4, cmdHex);
                    Log.i(TAG_SUB4, "RearRGB Cali 6000K Result");
                    Log.i(TAG_SUB4, "resultData = " + resultStr);
                }
                // The same six values go out twice: as a byte array in the compatible response and
                // as text under cali_data.
                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(resultData));
                mMMiResponse.appendParameter("cali_data", Arrays.toString(resultData));
                // Pass or fail follows mResult from the last calibration task, not the data read
                // here. If the sensor gives no values after a successful run, zeros are sent with
                // PASS.
                mMMiResponse.setResult(mResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                mMMiResponse.setCompatibleResponseResult(mResult);
                break;
            /* RGB_LEAK_TEST */
            case 297: {
                Log.i(TAG_SUB10, cmdHex);
                Log.i(TAG_SUB10, "RGB Leak Start");
                // The leak test always listens to the front RGB sensor, with lux read from index
                // 9.
                mRGBSensor = (RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
                mIsWsieRGB = false;
                // The listener keeps running until 298 unregisters it, so mLux tracks the sensor
                // in between.
                registerRGBSensor(mRGBSensor, cmd);

                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
            }
            break;
            /* RGB_LEAK_TEST_RESULT */
            case 298: {
                Log.i(TAG_SUB10, cmdHex);
                Log.i(TAG_SUB10, "RGB Leak Result");
                // Unregistering stops further updates, so the lux sent is the last sample received
                // before this command.
                unregisterRGBSensor(cmd);

                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                // mLux is sent as it stands: 0 if no event with enough values has ever arrived, or
                // a value left from an earlier test.
                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(mLux));
                mMMiResponse.appendParameter("light_leak", mLux);
            }
            break;
            /* RGB 3000K calibration, result is reported with calibration data */
            case 4871: {
                Log.i(TAG_SUB1, cmdHex);
                Log.i(TAG_SUB1, "RGB 3000K Cali");
                // CaliRGBSensor sends the reply itself, including a FAIL when no sensor is found.
                CaliRGBSensor((RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true), 0, cmd);
            }
            break;
            /* RGB 6000K calibration, result is reported with calibration data */
            case 4872: {
                Log.i(TAG_SUB2, cmdHex);
                Log.i(TAG_SUB2, "RGB 6000K Cali");
                RGBSensor rgbSensor = (RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
                mIsWsieRGB = false;
                CaliRGBSensor(rgbSensor, 1, cmd);
            }
            break;
            /* RGB_SENSOR_5000K_TEST */
            case 4873: {
                Log.i(TAG_SUB5, cmdHex);
                Log.i(TAG_SUB5, "RGB 5000K Test");
                RGBSensor rgbSensor = (RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
                mIsWsieRGB = false;
                // Listens for one sample period before the delayed runnable below reads the latest
                // values.
                registerRGBSensor(rgbSensor, cmd);
                // Posted to the main looper. After SAMPLE_DELAY_IN_MILLIS it sends lux and cct
                // from the latest event and then releases the listener. If no event arrived in
                // that second, values left from an earlier command are sent.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.appendParameter("lux", mLux);
                        mMMiResponse.appendParameter("cct", mCCTValue);
                        sendResponse(mMMiResponse);
                        unregisterRGBSensor(cmd);
                    }
                }, SAMPLE_DELAY_IN_MILLIS);
            }
            break;
            /* RGB leak test, lux is reported after one sample period */
            case 4874: {
                Log.i(TAG_SUB10, cmdHex);
                Log.i(TAG_SUB10, "RGB Leak Test");
                RGBSensor rgbSensor = (RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
                mIsWsieRGB = false;
                // Same one-second sampling as 4873, but only lux is sent, under leak_lux.
                registerRGBSensor(rgbSensor, cmd);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.appendParameter("leak_lux", mLux);
                        sendResponse(mMMiResponse);
                        unregisterRGBSensor(cmd);
                    }
                }, SAMPLE_DELAY_IN_MILLIS);
            }
            break;
            /* RearRGB 3000K calibration, result is reported with calibration data */
            case 4875: {
                Log.i(TAG_SUB3, cmdHex);
                Log.i(TAG_SUB3, "RearRGB 3000K Cali");
                // A RearRGBSensor is passed where CaliRGBSensor expects an RGBSensor, so it must
                // be a subtype of RGBSensor.
                RearRGBSensor rearRGBSensor = (RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
                mIsWsieRGB = false;
                CaliRGBSensor(rearRGBSensor, 0, cmd);
            }
            break;
            /* RearRGB 6000K calibration, result is reported with calibration data */
            case 4876: {
                Log.i(TAG_SUB4, cmdHex);
                Log.i(TAG_SUB4, "RearRGB 6000K Cali");
                RearRGBSensor rearRGBSensor = (RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
                mIsWsieRGB = false;
                CaliRGBSensor(rearRGBSensor, 1, cmd);
            }
            break;
            /* REAR_RGB_SENSOR_5000K_TEST */
            case 4877: {
                Log.i(TAG_SUB6, cmdHex);
                Log.i(TAG_SUB6, "RearRGB 5000K Test");
                RearRGBSensor rearRGBSensor = (RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
                mIsWsieRGB = false;
                // Same one-second sampling and reply as 4873, but on the rear sensor.
                registerRGBSensor(rearRGBSensor, cmd);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMMiResponse.setResult(MMICommandResult.PASS);
                        mMMiResponse.appendParameter("lux", mLux);
                        mMMiResponse.appendParameter("cct", mCCTValue);
                        sendResponse(mMMiResponse);
                        unregisterRGBSensor(cmd);
                    }
                }, SAMPLE_DELAY_IN_MILLIS);
            }
            break;
            /* FRONT_RGB_SENSOR_SENSOR_5000K_TEST, REAR_RGB_SENSOR_5000K_TEST, LEFT_RGB_SENSOR_5000K_TEST, RIGHT_RGB_SENSOR_5000K_TEST */
            case 384:
            case 386:
            case 5653:
            case 5655:
                // Each branch picks the sensor for this test and whether lux comes from the wise
                // index. 386 falls to the last branch and uses the rear sensor.
                if (cmd == 384) {
                    Log.i(TAG_SUB7, cmdHex);
                    Log.i(TAG_SUB7, "FrontRGB Sensor 5000K Test Start");
                    mRGBSensor = (RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
                    mIsWsieRGB = false;
                } else if (cmd == 5653) {
                    Log.i(TAG_SUB8, cmdHex);
                    Log.i(TAG_SUB8, "MainWiseLeftRGB Sensor 5000K Test Start");
                    // Wise sensors are kept as EngineerSensor with no cast; only the lux index
                    // differs for them.
                    mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
                    mIsWsieRGB = true;
                } else if (cmd == 5655) {
                    Log.i(TAG_SUB9, cmdHex);
                    Log.i(TAG_SUB9, "MainWiseRightRGB Sensor 5000K Test Start");
                    mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                    mIsWsieRGB = true;
                } else {
                    Log.i(TAG_SUB6, cmdHex);
                    Log.i(TAG_SUB6, "RearRGB Sensor 5000K Test Start");
                    mRGBSensor = (RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
                    mIsWsieRGB = false;
                }
                // If a listener is still registered from an earlier start, this call only logs,
                // and the new sensor is not listened to until unregister runs.
                registerRGBSensor(mRGBSensor, cmd);

                // PASS only acknowledges the start; the readings come with 385, 387, 5654 or 5656.
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
            /* FRONT_RGB_SENSOR_SENSOR_5000K_TEST_RESULT, REAR_RGB_SENSOR_5000K_TEST_RESULT, LEFT_RGB_SENSOR_5000K_TEST_RESULT, RIGHT_RGB_SENSOR_5000K_TEST_RESULT */
            case 385:
            case 387:
            case 5654:
            case 5656:
                // CCT comes first, then lux, in both the byte data and the cali_data text; for
                // example, a reading of 4987 K and 312 lux gives [4987, 312].
                int[] values = new int[]{mCCTValue, mLux};
                TestRecord record;
                // Only 385 saves a front-sensor record; 387, 5654 and 5656 all save
                // REAR_RGB_SENSOR_TEST.
                if (mmiRequest.getMMICmd() == 385) {
                    record = new TestRecord(ReserveTestResult.RGB_SENSOR_TEST);
                } else {
                    record = new TestRecord(ReserveTestResult.REAR_RGB_SENSOR_TEST);
                }

                if (cmd == 385) {
                    Log.i(TAG_SUB7, cmdHex);
                    Log.i(TAG_SUB7, "FrontRGB 5000K Test Result");
                    Log.i(TAG_SUB7, "values = " + Arrays.toString(values));
                } else if (cmd == 5654) {
                    Log.i(TAG_SUB8, cmdHex);
                    Log.i(TAG_SUB8, "MainWiseLeftRGB Sensor Test Result");
                    Log.i(TAG_SUB8, "values = " + Arrays.toString(values));
                } else if (cmd == 5656) {
                    Log.i(TAG_SUB9, cmdHex);
                    Log.i(TAG_SUB9, "MainWiseRightRGB Sensor Test Result");
                    Log.i(TAG_SUB9, "values = " + Arrays.toString(values));
                } else {
                    Log.i(TAG_SUB6, cmdHex);
                    Log.i(TAG_SUB6, "RearRGB 5000K Test Result");
                    Log.i(TAG_SUB6, "values = " + Arrays.toString(values));
                }

                // The record is stored as PASS whatever the readings are; no limits are checked
                // here.
                record.setEntrance(TestEntrance.MMI_TEST);
                record.setTestResult(TestResult.PASS);
                TestRecordAssistant.saveTestRecord(record);

                // The readings were captured above, so unregistering here does not change what is
                // sent.
                unregisterRGBSensor(cmd);

                mMMiResponse.setCompatibleResponseData(Utils.toByteArray(values));
                mMMiResponse.appendParameter("cali_data", Arrays.toString(values));
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;
        }
        // The 48xx commands send their own reply once sampling or calibration ends.
        if (cmd < 4871 || cmd > 4877) {
            // A command matching no case also reaches this line and is sent as fromMMIRequest
            // built it, with no result set by this method.
            sendResponse(mMMiResponse);
        }
    }

    /**
     * Logs under the calling command's tag, then registers the shared listener at the fastest rate
     * unless one is already registered. A second call while registered leaves the first sensor in
     * place.
     */
    private void registerRGBSensor(EngineerSensor sensor, int cmd) {
        switch (cmd) {
            case 293:
            case 4871:
                Log.i(TAG_SUB1, "registerListener");
                break;
            case 295:
            case 4872:
                Log.i(TAG_SUB2, "registerListener");
                break;
            case 299:
            case 4875:
                Log.i(TAG_SUB3, "registerListener");
                break;
            case 301:
            case 4876:
                Log.i(TAG_SUB4, "registerListener");
                break;
            case 4873:
                Log.i(TAG_SUB5, "registerListener");
                break;
            case 297:
            case 4874:
                Log.i(TAG_SUB10, "registerListener");
                break;
            case 386:
            case 4877:
                Log.i(TAG_SUB6, "registerListener");
                break;
            case 384:
                Log.i(TAG_SUB7, "registerListener");
                break;
            case 5653:
                Log.i(TAG_SUB8, "registerListener");
                break;
            case 5655:
                Log.i(TAG_SUB9, "registerListener");
                break;
            default:
                Log.i(TAG, "registerListener ");
                break;
        }
        // Calls do not nest: repeated registrations collapse into one, and a single unregister
        // ends all listening.
        if (!mRGBSensorRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            mRGBSensorRegistered = true;
        }
    }

    /**
     * Logs under the stop or result command's tag, then removes the shared listener if it is
     * registered; otherwise it only logs.
     */
    private void unregisterRGBSensor(int cmd) {
        switch (cmd) {
            case 293:
            case 4871:
                Log.i(TAG_SUB1, "unregisterListener");
                break;
            case 295:
            case 4872:
                Log.i(TAG_SUB2, "unregisterListener");
                break;
            case 299:
            case 4875:
                Log.i(TAG_SUB3, "unregisterListener");
                break;
            case 301:
            case 4876:
                Log.i(TAG_SUB4, "unregisterListener");
                break;
            case 4873:
                Log.i(TAG_SUB5, "unregisterListener");
                break;
            case 298:
            case 4874:
                Log.i(TAG_SUB10, "unregisterListener");
                break;
            case 387:
            case 4877:
                Log.i(TAG_SUB6, "unregisterListener");
                break;
            case 385:
                Log.i(TAG_SUB7, "unregisterListener");
                break;
            case 5654:
                Log.i(TAG_SUB8, "unregisterListener");
                break;
            case 5656:
                Log.i(TAG_SUB9, "unregisterListener");
                break;
            default:
                Log.i(TAG, "unregisterListener");
                break;
        }
        if (mRGBSensorRegistered) {
            // unregisterListener takes only the listener, so whichever sensor it was registered on
            // stops reporting.
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mRGBSensorRegistered = false;
        }
    }

    /**
     * The single listener for every sensor in this class. It writes only mCCTValue and mLux, which
     * the result and delayed paths read.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.i(TAG, String.format(Locale.US, "%s : %s", sensorEvent.sensor.getName(), Arrays.toString(sensorEvent.values)));
            // Events with 10 or fewer values are dropped because lux may sit at index 9. A usable
            // sample has at least 11 values.
            if (sensorEvent.values.length <= 10) {
                return;
            }

            // The cast truncates toward zero, so a value of 5012.7 becomes 5012.
            mCCTValue = (int) sensorEvent.values[0];
            // Wise RGB sensors report lux at index 1, the others at index 9
            if (!mIsWsieRGB) {
                mLux = (int) sensorEvent.values[9];
            } else {
                mLux = (int) sensorEvent.values[1];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Runs one calibration for the 487x commands and replies when it ends. It sends FAIL with a
     * cause when the sensor is missing; otherwise it sends PASS with the six calibration values,
     * or FAIL when the task returns non-zero.
     */
    private void CaliRGBSensor(RGBSensor sensor, int caliType, int cmd) {
        // A null sensor ends the command at once; handleCommand does not reply for 4871–4877, so
        // this is the only answer in that case.
        if (sensor == null) {
            mMMiResponse.setResult(MMICommandResult.FAIL);
            mMMiResponse.appendParameter("fail_cause", "get RGB sensor fail");
            sendResponse(mMMiResponse);
            return;
        }
        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            registerRGBSensor(sensor, cmd);
        }
        new SensorCalibrateAsyncTask() {
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    unregisterRGBSensor(cmd);
                }
                // The log tag is chosen from the command held in mMMiResponse when the task ends.
                // That matches cmd as long as no other command has replaced the response in
                // between.
                if (mMMiResponse.getMMICmd() == 4871) {
                    Log.i(TAG_SUB1, "calResut = " + integer);
                } else if (mMMiResponse.getMMICmd() == 4872) {
                    Log.i(TAG_SUB2, "calResut = " + integer);
                } else if (mMMiResponse.getMMICmd() == 4875) {
                    Log.i(TAG_SUB3, "calResut = " + integer);
                } else if (mMMiResponse.getMMICmd() == 4876) {
                    Log.i(TAG_SUB4, "calResut = " + integer);
                }

                if (integer == 0) {
                    if (mMMiResponse.getMMICmd() == 4871) {
                        Log.i(TAG_SUB1, "Cali is Pass");
                    } else if (mMMiResponse.getMMICmd() == 4872) {
                        Log.i(TAG_SUB2, "Cali is Pass");
                    } else if (mMMiResponse.getMMICmd() == 4875) {
                        Log.i(TAG_SUB3, "Cali is Pass");
                    } else if (mMMiResponse.getMMICmd() == 4876) {
                        Log.i(TAG_SUB4, "Cali is Pass");
                    }
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    // Calibration values are read from the sensor after the task ends. A missing
                    // key stops the appending, but the values already added and the PASS result
                    // are kept.
                    JSONObject obj = sensor.getSensorCalibrationData();
                    try {
                        mMMiResponse.appendParameter("R_cali", obj.getInt("R_cali"));
                        mMMiResponse.appendParameter("G_cali", obj.getInt("G_cali"));
                        mMMiResponse.appendParameter("B_cali", obj.getInt("B_cali"));
                        mMMiResponse.appendParameter("C_cali", obj.getInt("C_cali"));
                        mMMiResponse.appendParameter("W_cali", obj.getInt("W_cali"));
                        mMMiResponse.appendParameter("F_cali", obj.getInt("F_cali"));
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                } else {
                    if (mMMiResponse.getMMICmd() == 4871) {
                        Log.i(TAG_SUB1, "Cali is Fail");
                    } else if (mMMiResponse.getMMICmd() == 4872) {
                        Log.i(TAG_SUB2, "Cali is Fail");
                    } else if (mMMiResponse.getMMICmd() == 4875) {
                        Log.i(TAG_SUB3, "Cali is Fail");
                    } else if (mMMiResponse.getMMICmd() == 4876) {
                        Log.i(TAG_SUB4, "Cali is Fail");
                    }
                    // A non-zero task result gives FAIL, and no calibration values are attached.
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                }
                // This is the only reply sent for a 487x calibration command once a sensor was
                // found.
                sendResponse(mMMiResponse);
            }
        }.execute(sensor, caliType);
    }
}
