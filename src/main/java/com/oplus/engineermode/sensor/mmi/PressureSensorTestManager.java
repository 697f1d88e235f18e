/*
 * Answers factory MMI commands for a pressure sensor by starting this app's pressure
 * hardware-test, calibration and test activities and by broadcasting read requests to them.
 * handleCommand builds a response from each request. Start-mode, enter and exit-mode commands
 * answer PASS at once, while exit-test and every calibration or test read only broadcast and leave
 * the reply to the onPressureCallBack held in mCallBack. The response object is shared state: each
 * command replaces it, and the callback fills and sends whichever one is current. Only the
 * exit-test, enter-calibration and enter-test commands register that callback with BasicActivity,
 * so one of them must come before the reads that depend on it.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.pressure.BasicActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Extends CommandExcutor, which supplies the mContext and sendResponse used throughout this class.
 */
public class PressureSensorTestManager extends CommandExcutor {

    /**
     * Log tag for the mode and test-side commands (5425–5427 and 5445–5461); the calibration
     * commands 5428–5444 log under TAG_SUB2.
     */
    private static final String TAG_SUB1 = "PressureSensorMMI_Test_Pressure";
    private static final String TAG_SUB2 = "PressureSensorMMI_Cali_Pressure";

    private String TAG = "PressureSensorTestManager";
    /**
     * These class names are paired with this app's own package name when the explicit intents are
     * built, so the activities must live in this same application.
     */
    private String PRESSURE_SENSOR_HW_ACTIVITY = "com.oplus.engineermode.pressure.hwtest.core.HwTestActivity";
    private String PRESSURE_SENSOR_CALI_ACTIVITY = "com.oplus.engineermode.pressure.calibration.core.CalibrateActivity";
    private String PRESSURE_SENSOR_TEST_ACTIVITY = "com.oplus.engineermode.pressure.test.core.TestActivity";

    /**
     * Actions broadcast by sendBroadcastForResult. Calibration reads share one action and test
     * reads share another, and the receivers tell them apart only by the extras.
     */
    public static final String PRESSURE_SENSOR_HW_EXIT = "com.oplus.engineermode.pressure.hwtest.exit";
    public static final String PRESSURE_SENSOR_CALI_ENTER = "com.oplus.engineermode.pressure.calibration.enter";
    public static final String PRESSURE_SENSOR_CALI_FORRESULT = "com.oplus.engineermode.pressure.calibration.forResult";

    public static final String PRESSURE_SENSOR_TEST_ENTER = "com.oplus.engineermode.pressure.test.enter";
    public static final String PRESSURE_SENSOR_TEST_FORRESULT = "com.oplus.engineermode.pressure.test.forResult";

    /**
     * Response for the most recent request. handleCommand sets it and the callback later completes
     * it, so at most one deferred reply can be pending at a time.
     */
    private MMIResponse mmiResponse;

    public PressureSensorTestManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // Replacing the shared response here means a callback that arrives after this point
        // answers this request, not any earlier one still waiting.
        mmiResponse = MMIResponse.fromMMIRequest(request);
        // The command code is logged in hex, for example 5426 becomes "handleCommand cmd =
        // 0x1532".
        String LogStr = String.format(Locale.US, "handleCommand cmd = 0x%s",
                Integer.toHexString(request.getMMICmd()));
        // When the shoulder feature is absent, every command gets NOT_SUPPORT and the switch is
        // never reached, so no activity starts and no broadcast goes out.
        if (!DevicesFeatureOptions.isShouderSupport()) {
            mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
            mmiResponse.setCompatibleResponseResult(false);
            sendResponse(mmiResponse);
            return;
        }
        switch (request.getMMICmd()) {
            // Start Mode needs no work on the device and is acknowledged immediately.
            case 5425:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Start Mode");
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            // PASS is sent once startActivity returns, not once the hardware-test activity is
            // actually running.
            case 5426: {
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Enter Test");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        mContext.getPackageName(), PRESSURE_SENSOR_HW_ACTIVITY));
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK removes whatever was already in that task, so repeated entry does not
                // stack screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            }
            case 5427:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Exit Test");
                // The callback is registered before the broadcast so the exit result can be
                // caught. No response is sent here; the callback's 5427 branch replies.
                BasicActivity.setPressureCallBack(mCallBack);
                sendBroadcastForResult(PRESSURE_SENSOR_HW_EXIT,
                        5427, -1, true);
                break;
            case 5428: {
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Enter Cali");
                // Registering here is what lets the later calibration reads 5429–5444 be answered,
                // because those cases broadcast without registering anything themselves.
                BasicActivity.setPressureCallBack(mCallBack);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        mContext.getPackageName(), PRESSURE_SENSOR_CALI_ACTIVITY));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction(PRESSURE_SENSOR_CALI_ENTER);
                mContext.startActivity(intent);
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            }

            // Each calibration read sends its own code as mmiId, a channel index 0–3 and a
            // before/after flag. For example, 5431 sends chNum 1 with isBefore true, and 5432
            // sends chNum 1 with isBefore false.
            case 5429:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali Before1");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5429, 0, true);
                break;

            case 5430:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali After1");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5430, 0, false);
                break;

            case 5431:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali Before2");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5431, 1, true);
                break;

            case 5432:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali After2");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5432, 1, false);
                break;

            case 5433:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali Before3");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5433, 2, true);
                break;

            case 5440:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali After3");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5440, 2, false);
                break;
            case 5441:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali Before4");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5441, 3, true);
                break;

            case 5442:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali After4");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5442, 3, false);
                break;

            // The overall calibration result uses channel index 4, and the write-and-exit command
            // below uses 5. In both cases the index does not name a sensor channel.
            case 5443:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Get Cali Result");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5443, 4, true);
                break;

            case 5444:
                Log.i(TAG_SUB2, LogStr);
                Log.i(TAG_SUB2, "Write Cali Param And Exit");
                sendBroadcastForResult(PRESSURE_SENSOR_CALI_FORRESULT,
                        5444, 5, true);
                break;

            // Registers the callback and opens the test activity with the test-enter action. This
            // step must come before the test reads 5446–5460.
            case 5445: {
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Enter Pressure Test");
                BasicActivity.setPressureCallBack(mCallBack);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        mContext.getPackageName(), PRESSURE_SENSOR_TEST_ACTIVITY));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction(PRESSURE_SENSOR_TEST_ENTER);
                mContext.startActivity(intent);
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            }

            // Every test read, 5446 through 5460, sends mmiId 5446 whatever code arrived. Only
            // chNum (0–4) and isBefore distinguish them, for example 5449 sends chNum 1 with
            // isBefore false.
            case 5446:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test Before1");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 0, true);
                break;

            case 5447:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test After1");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 0, false);
                break;

            case 5448:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test Before2");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 1, true);
                break;

            case 5449:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test After2");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 1, false);
                break;

            case 5456:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test Before3");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 2, true);
                break;

            case 5457:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test After3");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 2, false);
                break;
            case 5458:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test Before4");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 3, true);
                break;

            case 5459:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Test After4");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 3, false);
                break;

            // Channel index 4 requests the combined force result across all four channels.
            case 5460:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Get Force Test And Exit");
                sendBroadcastForResult(PRESSURE_SENSOR_TEST_FORRESULT,
                        5446, 4, true);
                break;

            case 5461:
                Log.i(TAG_SUB1, LogStr);
                Log.i(TAG_SUB1, "Exit Mode");
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            // Unknown codes get no response at all from this method.
            default:
                break;
        }

    }

    /**
     * Broadcasts a read request carrying the command id, channel index and before/after flag. The
     * permission argument limits delivery to receivers holding that permission. Nothing is
     * answered here; the reply arrives later through mCallBack.onDataChanged or isCalibrating.
     */
    private void sendBroadcastForResult(String cmdName, int mmiID, int channel, boolean isBefore) {
        Intent intent = new Intent(cmdName);
        intent.putExtra("mmiId", mmiID);
        intent.putExtra("chNum", channel);
        intent.putExtra("isBefore", isBefore);
        mContext.sendBroadcast(intent, "oplus.permission.engineermode.COMPONENT_SAFE");
    }

    /**
     * A timeout triggers no action here, so nothing is sent for a request that got no callback in
     * time.
     */
    @Override
    protected void onMMIRequestTimeout(MMIRequest request) {

    }

    /**
     * Handed to BasicActivity by the enter and exit commands. It writes the outcome into the
     * current mmiResponse and sends it, choosing checks by pressTestId.
     */
    private onPressureCallBack mCallBack = new onPressureCallBack() {
        @Override
        public void onDataChanged(int pressTestId, List<Integer> backData) {
            // A null or empty list fails at once with a fail cause, before any index is read.
            if (backData == null || backData.size() == 0) {
                mmiResponse.setResult(MMICommandResult.FAIL);
                mmiResponse.setCompatibleResponseResult(false);
                mmiResponse.setFailCause("backData error!");
                sendResponse(mmiResponse);
            } else {
                Log.i(TAG, "onReceive info - pressTestId = " + pressTestId + ", backData.size = " + backData.size());
                // Unboxed to an int array so each value can be logged and packed with
                // Utils.toByteArray.
                int[] arrays = backData.stream().mapToInt(Integer::intValue).toArray();
                Log.i(TAG, "add'log mmiId=" + pressTestId + ", arrays=" + Arrays.toString(arrays));

                switch (pressTestId) {
                    // calibration channel reads
                    case 5429:
                    case 5430:
                    case 5431:
                    case 5432:
                    case 5433:
                    case 5440:
                    case 5441:
                    case 5442: {
                        // Only the first value is judged. -1 is treated as a read error and 0 as
                        // an uncalibrated default; any other value passes and the whole array
                        // becomes the response data.
                        if (arrays[0] == -1) {
                            Log.i(TAG, "calibration signal error(fail), " + pressTestId + "return -1");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else if (arrays[0] == 0) {
                            Log.i(TAG, "calibration signal is default, please calibrate first");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else {
                            mmiResponse.setCompatibleResponseData(Utils.toByteArray(arrays));
                            mmiResponse.setResult(MMICommandResult.PASS);
                            mmiResponse.setCompatibleResponseResult(true);
                        }
                        break;
                    }

                    case 5443: {
                        // Any 100 in the list counts as a default coefficient, and otherwise any 0
                        // as a failed calibration. For example, [120, 95, 0, 110] fails. On
                        // success the first four values become CH1–CH4 parameters, so the data
                        // must hold at least four entries.
                        if (backData.contains(100)) {
                            Log.i(TAG, "calibration caliCoe is default 1, please calibrate first");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else if (backData.contains(0)) {
                            Log.i(TAG, "did not calibration success, please calibrate again");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else {
                            mmiResponse.appendParameter("CH1Cali", arrays[0]);
                            mmiResponse.appendParameter("CH2Cali", arrays[1]);
                            mmiResponse.appendParameter("CH3Cali", arrays[2]);
                            mmiResponse.appendParameter("CH4Cali", arrays[3]);
                            mmiResponse.setCompatibleResponseData(Utils.toByteArray(arrays));
                            mmiResponse.setResult(MMICommandResult.PASS);
                            mmiResponse.setCompatibleResponseResult(true);
                        }

                        break;
                    }

                    case 5444: {
                        // Only the first value matters, and 0 means writing the coefficients or
                        // calibration failed. No data or parameters are attached on either path.
                        if (arrays[0] == 0) {
                            Log.i(TAG, "write coe fail, or calibrate fail, please calibrate again");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else {
                            mmiResponse.setResult(MMICommandResult.PASS);
                            mmiResponse.setCompatibleResponseResult(true);
                        }
                        break;
                    }

                    // test channel reads
                    case 5446:
                    case 5447:
                    case 5448:
                    case 5449:
                    case 5456:
                    case 5457:
                    case 5458:
                    case 5459: {
                        // Uses the same rule as the calibration reads, judging only the first
                        // value: -1 means an error and 0 a default signal.
                        if (arrays[0] == -1) {
                            Log.i(TAG, "test signal error(fail), " + pressTestId + "return -1");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else if (arrays[0] == 0) {
                            Log.i(TAG, "test signal is default, please calibrate first");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else {
                            mmiResponse.setCompatibleResponseData(Utils.toByteArray(arrays));
                            mmiResponse.setResult(MMICommandResult.PASS);
                            mmiResponse.setCompatibleResponseResult(true);
                        }
                        break;
                    }

                    case 5460: {
                        // All four channel forces must be nonzero. For example, [300, 0, 280, 310]
                        // fails on CH2. On success each force is added as a named parameter and
                        // the array is also packed as response data.
                        if (arrays[0] == 0 || arrays[1] == 0 || arrays[2] == 0 || arrays[3] == 0) {
                            Log.i(TAG, "test force is default, please test first");
                            mmiResponse.setResult(MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(false);
                        } else {
                            mmiResponse.appendParameter("CH1Force", arrays[0]);
                            mmiResponse.appendParameter("CH2Force", arrays[1]);
                            mmiResponse.appendParameter("CH3Force", arrays[2]);
                            mmiResponse.appendParameter("CH4Force", arrays[3]);
                            mmiResponse.setCompatibleResponseData(Utils.toByteArray(arrays));
                            mmiResponse.setResult(MMICommandResult.PASS);
                            mmiResponse.setCompatibleResponseResult(true);
                        }
                        break;
                    }

                    case 5427: {
                        // The exit-test result is read only when exactly twelve values arrive:
                        // four offsets, four noise peaks and four noise standard deviations, in
                        // channel order. With any other length, no result or parameters are set
                        // here before the response goes out.
                        if (arrays.length == 12) {
                            mmiResponse.appendParameter("CH1Offset", arrays[0]);
                            mmiResponse.appendParameter("CH2Offset", arrays[1]);
                            mmiResponse.appendParameter("CH3Offset", arrays[2]);
                            mmiResponse.appendParameter("CH4Offset", arrays[3]);
                            mmiResponse.appendParameter("CH1NoisePeak", arrays[4]);
                            mmiResponse.appendParameter("CH2NoisePeak", arrays[5]);
                            mmiResponse.appendParameter("CH3NoisePeak", arrays[6]);
                            mmiResponse.appendParameter("CH4NoisePeak", arrays[7]);
                            mmiResponse.appendParameter("CH1NoiseStdDev", arrays[8]);
                            mmiResponse.appendParameter("CH2NoiseStdDev", arrays[9]);
                            mmiResponse.appendParameter("CH3NoiseStdDev", arrays[10]);
                            mmiResponse.appendParameter("CH4NoiseStdDev", arrays[11]);

                            mmiResponse.setCompatibleResponseData(Utils.toByteArray(arrays));
                            mmiResponse.setResult(MMICommandResult.PASS);
                            mmiResponse.setCompatibleResponseResult(true);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // One send covers every branch, including ids no case matches, so each non-empty
                // callback produces exactly one response.
                sendResponse(mmiResponse);
            }
        }

        @Override
        public void isCalibrating(int pressTestId) {
            Log.i(TAG, "in calibrating, please try command later");
            mmiResponse.setResult(MMICommandResult.FAIL);
            mmiResponse.setCompatibleResponseResult(false);
            mmiResponse.setFailCause("in calibrating, please try command later");
            sendResponse(mmiResponse);
        }
    };

    /**
     * Contract between this manager and the pressure activities. onDataChanged delivers a command
     * id with its raw values, and isCalibrating reports that the command could not run yet.
     */
    public interface onPressureCallBack {
        void onDataChanged(int pressTestId, List<Integer> backData);
        void isCalibrating(int pressTestId);
    }
}
