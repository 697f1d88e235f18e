/*
 * Runs one camera diagnostic chosen by the TestID extra, delegates the work to an external
 * activity through CameraParameterManager, and reports the outcome to its own caller. A background
 * task handler pops request codes from mRequestList and posts each one to a main-looper handler,
 * which starts the external activity. onActivityResult turns each reply into a
 * CloudEepromSensorIdResult, stores it in mResultMap under its request code and triggers the next
 * pop. When the list is empty, setResultToCaller builds the caller's result, and the activity then
 * either finishes at once or shows the state and finishes five seconds later.
 */
package com.oplus.engineermode.camera.modeltest;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineercamera.stateverify.CloudEepromSensorIdResult;
import com.oplus.engineermode.R;
import com.oplus.engineermode.camera.CameraParameterManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CameraParametersTest extends ModelTestItemBaseActivity {
    private static final String TAG = "CameraParametersTest";

    private static final String FINISH_IMMEDIATELY = "FINISH_IMMEDIATELY";
    private static final String TEST_ID = "TestID";
    // unit: ms
    private static final int TIME_OUT_5S = 5 * 1000;
    /**
     * This is the default TEST_ID. As an int it loses the leading zero, so getDiagnosisId pads it
     * back to six digits to match the string ids.
     */
    private static final int IS_NORMAL_PARAMS_DIAGNOSIS_ID_INT = 70205; // 070205
    private static final String IS_NORMAL_PARAMS_DIAGNOSIS_ID = "070205";
    private static final String GET_SENSOR_ID_DIAGNOSIS_ID = "070206";
    private static final String BURN_FILE_DIAGNOSIS_ID = "070207";

    /**
     * Result values read from CloudEepromSensorIdResult.getResult. UNSUPPORTED_RESULT is also used
     * locally as the fallback whenever no result can be obtained.
     */
    private static final int NORMAL_RESULT = 1;
    private static final int ABNORMAL_RESULT = 0;
    private static final int UNSUPPORTED_RESULT = -1;
    private static final int UN_EXCEPT_RESULT = -9999;
    /**
     * Result codes handed back to this activity's caller through setResult.
     */
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    private static final String PHENOMENON_KEY = "PHENOMENON";
    private static final String PARAMETERS_ABNORMAL_ERROR_NO = "07020501";

    private TextView stateTv;
    private TextView suggestionTv;
    /**
     * Set in onCreate before initTasks. Its value decides which requests are queued, what is
     * reported to the caller, and whether a state is displayed.
     */
    private String mDiagnosisId = "";

    private static final int MSG_MAIN_START_ACTIVITY = 9001;
    private static final int MSG_MAIN_SHOW_RESULT = 9002;
    private static final int MSG_MAIN_FINISH_SELF = 9003;
    private static final int MSG_TASK_REQUEST_RESULT = 10001;
    private static final int MSG_TASK_RESULT_FAILED = 10002;
    private static final int MSG_TASK_RESULT_FINISH = 10003;

    private Handler mUiHandler = null;
    private HandlerThread mTaskThread;
    private Handler mTaskHandler = null;
    /**
     * Queue of request codes still to start, consumed from the front. mResultMap keeps one result
     * per request code, and a repeated code overwrites the earlier one.
     */
    private final List<Integer> mRequestList = new LinkedList<>();
    private final Map<Integer, CloudEepromSensorIdResult> mResultMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // The UI handler uses the main looper because starting activities and changing views must
        // happen there; the task thread is started before its looper is taken.
        mUiHandler = new UiHandler(Looper.getMainLooper());
        mTaskThread = new HandlerThread(TAG);
        mTaskThread.start();
        mTaskHandler = new TaskHandler(mTaskThread.getLooper());
        initView();
        mDiagnosisId = getDiagnosisId();
        initTasks(mDiagnosisId);
        // Starts the chain. If initTasks queued nothing, as with an unknown id, the task handler
        // goes straight to the finish step.
        mTaskHandler.sendEmptyMessage(MSG_TASK_REQUEST_RESULT);
    }

    /**
     * The sensor-ID diagnosis first queues only the health check; onReceivedResult appends the
     * sensor-ID request later, and only when that check returns ABNORMAL_RESULT. An unknown id
     * queues nothing.
     */
    private void initTasks(String diagnosisId) {
        switch (diagnosisId) {
            case IS_NORMAL_PARAMS_DIAGNOSIS_ID: {
                mRequestList.add(CameraParameterManager.IS_NORMAL_REQUEST_CODE);
                break;
            }
            case BURN_FILE_DIAGNOSIS_ID: {
                mRequestList.add(CameraParameterManager.BURN_FILE_REQUEST_CODE);
                break;
            }
            case GET_SENSOR_ID_DIAGNOSIS_ID: {
                mRequestList.add(CameraParameterManager.IS_NORMAL_REQUEST_CODE);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        Intent intent = new Intent();
        intent.putExtra(PHENOMENON_KEY, getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes pending UI messages, including a delayed finish, and quits the task thread so
        // that no handler touches the destroyed activity.
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;
        try {
            mTaskThread.quit();
        } catch (RuntimeException e) {
            Log.e(TAG, "task thread quit exception" + e.getMessage());
        }
        mTaskHandler = null;
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode
                + "  resultCode=" + resultCode + " intent=" + data);
        // Every reply is stored, even a cancelled one or one without data, because getResult
        // always returns a non-null result.
        CloudEepromSensorIdResult result = getResult(resultCode, data);
        Log.d(TAG, "onActivityResult: result=" + result);
        onReceivedResult(requestCode, result);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the result, cancels any pending failure message, may append a follow-up request,
     * then asks the task handler for the next request. Example: with id "070206", a health reply
     * of 0 appends 1002, so the sensor-ID screen starts next. A reply of 1 leaves the list empty,
     * so the finish step runs.
     */
    private void onReceivedResult(int requestCode, CloudEepromSensorIdResult result) {
        mResultMap.put(requestCode, result);
        mTaskHandler.removeMessages(MSG_TASK_RESULT_FAILED);
        if (TextUtils.equals(GET_SENSOR_ID_DIAGNOSIS_ID, mDiagnosisId)
                && requestCode == CameraParameterManager.IS_NORMAL_REQUEST_CODE
                && result.getResult() == ABNORMAL_RESULT) {
            mRequestList.add(CameraParameterManager.GET_SENSOR_ID_REQUEST_CODE);
        }
        mTaskHandler.sendEmptyMessage(MSG_TASK_REQUEST_RESULT);
    }

    class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "TaskHandler handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_TASK_REQUEST_RESULT:
                    // The head is removed once it has been posted, so each queued code starts
                    // exactly one activity.
                    if (mRequestList.size() > 0) {
                        Message message = mUiHandler.obtainMessage(MSG_MAIN_START_ACTIVITY);
                        message.arg1 = mRequestList.get(0);
                        mRequestList.remove(0);
                        mUiHandler.sendMessage(message);
                    } else {
                        mTaskHandler.sendEmptyMessage(MSG_TASK_RESULT_FINISH);
                    }
                    break;
                // A failed start is stored as UNSUPPORTED_RESULT through onReceivedResult, so the
                // queue advances as it would after a real reply.
                case MSG_TASK_RESULT_FAILED:
                    int requestCode = msg.arg1;
                    onReceivedResult(requestCode,
                            new CloudEepromSensorIdResult((byte) UNSUPPORTED_RESULT));
                    break;
                case MSG_TASK_RESULT_FINISH:
                    // The result is set before any finish message is posted, so it is in place
                    // when finish() runs.
                    setResultToCaller();
                    if (isFinishImmediately()) {
                        mUiHandler.sendEmptyMessage(MSG_MAIN_FINISH_SELF);
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_MAIN_SHOW_RESULT);
                        // Without FINISH_IMMEDIATELY, the state stays visible for TIME_OUT_5S
                        // before the activity closes itself.
                        mUiHandler.sendEmptyMessageDelayed(MSG_MAIN_FINISH_SELF, TIME_OUT_5S);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "UiHandler handleMessage: " + msg.what);
            switch (msg.what) {
                // If the external activity is missing, startCheck throws, and the catch turns this
                // into a failure message so the chain does not stall waiting for a reply.
                case MSG_MAIN_START_ACTIVITY:
                    int requestCode = msg.arg1;
                    try {
                        // start Activity
                        CameraParameterManager.getInstance().startCheck(
                                CameraParametersTest.this, requestCode);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "start activity failed:" + e.getMessage());
                        mTaskHandler.sendEmptyMessage(MSG_TASK_RESULT_FAILED);
                    }
                    break;
                case MSG_MAIN_SHOW_RESULT:
                    showResult();
                    break;
                case MSG_MAIN_FINISH_SELF:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        setContentView(R.layout.camera_parameters_test_layout);
        stateTv = findViewById(R.id.camera_parameters_tv);
        suggestionTv = findViewById(R.id.camera_parameters_suggestion_tv);
    }

    /**
     * show correct suggestion
     * @param res id
     */
    private void showSuggestion(int res) {
        suggestionTv.setVisibility(View.VISIBLE);
        suggestionTv.setText(res);
    }

    /**
     * update view
     * @param text the value returned by camera
     */
    private void changeState(int text) {
        // UNSUPPORTED_RESULT is displayed the same as NORMAL_RESULT. Values outside the listed
        // cases leave the view as it was.
        switch (text) {
            case NORMAL_RESULT:
            case UNSUPPORTED_RESULT:
                // camera health state: Normal
                stateTv.setText(R.string.camera_parameters_normal);
                stateTv.setTextColor(Color.GREEN);
                break;

            case ABNORMAL_RESULT:
                // camera health state: Abnormal
                stateTv.setText(R.string.camera_parameters_abnormal);
                stateTv.setTextColor(Color.RED);
                // show suggestion
                showSuggestion(R.string.camera_parameters_test_suggestion);
                break;

            case UN_EXCEPT_RESULT:
                // except result : UN_EXCEPT_RESULT
                stateTv.setText(R.string.camera_parameters_test_fail);
                stateTv.setTextColor(Color.RED);
                showSuggestion(R.string.camera_parameters_recheck);
                break;
            default:
                break;
        }
    }

    private Boolean isFinishImmediately() {
        return getIntent().getBooleanExtra(FINISH_IMMEDIATELY, false);
    }

    private String getDiagnosisId() {
        // Example: 70205 formats to "070205" and 70206 to "070206". An id with more than six
        // digits keeps all of them and matches no case.
        int id = getIntent().getIntExtra(TEST_ID, IS_NORMAL_PARAMS_DIAGNOSIS_ID_INT);
        // 070205
        String diagnosisId = String.format(Locale.ENGLISH, "%06d", id);
        Log.d(TAG, "diagnosisId: " + diagnosisId);
        return diagnosisId;
    }

    /**
     * With no reply intent, the result is built from resultCode narrowed to a byte, so codes
     * outside -128..127 wrap around.
     */
    private CloudEepromSensorIdResult getResult(int resultCode, Intent intent) {
        CloudEepromSensorIdResult cloudEeprom;
        if (intent == null) {
            return new CloudEepromSensorIdResult((byte) resultCode);
        }
        try {
            // The typed getParcelable lookup can fail with NoClassDefFoundError. That error, or a
            // missing extra, both end in UNSUPPORTED_RESULT.
            cloudEeprom = intent.getExtras().getParcelable(
                    CameraParameterManager.KEY_AFTERSALE_CLOUD_EEPROM_RESULT,
                    CloudEepromSensorIdResult.class);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "get cloudEeprom result error");
            cloudEeprom = null;
        }
        if (cloudEeprom == null) {
            cloudEeprom = new CloudEepromSensorIdResult((byte) UNSUPPORTED_RESULT);
        }
        return cloudEeprom;
    }

    /**
     * Only the sensor-ID and burn-file ids set a result here; any other id, including the
     * health-check id, only logs.
     */
    private void setResultToCaller() {
        int resultCode = RESULT_CODE_FAIL;
        switch (mDiagnosisId) {
            case GET_SENSOR_ID_DIAGNOSIS_ID:
                CloudEepromSensorIdResult sensorId = mResultMap.get(
                        CameraParameterManager.IS_NORMAL_REQUEST_CODE);
                if (sensorId == null) {
                    sensorId = new CloudEepromSensorIdResult((byte) UNSUPPORTED_RESULT);
                }
                String faultId = "";
                String sensors = "";
                int result = sensorId.getResult();
                CloudEepromSensorIdResult sensorIdResult;
                // Sensor IDs are reported only when the health result is not normal and a
                // sensor-ID reply was stored.
                if (result != NORMAL_RESULT
                        && (sensorIdResult = mResultMap.get(CameraParameterManager.GET_SENSOR_ID_REQUEST_CODE)) != null) {
                    sensors = getSensorId(sensorIdResult);
                }
                if (sensorId.getResult() == ABNORMAL_RESULT) {
                    faultId = PARAMETERS_ABNORMAL_ERROR_NO;
                }
                Intent intent = new Intent();
                intent.putExtra(PHENOMENON_KEY,
                        String.format(Locale.ENGLISH, "result=%s,faultId=%s,sensor_list=%s",
                        sensorId.getResult(), faultId, sensors));
                // Any health result other than ABNORMAL_RESULT passes, so UNSUPPORTED_RESULT (-1)
                // also reports RESULT_CODE_PASS.
                resultCode = result != ABNORMAL_RESULT ? RESULT_CODE_PASS : RESULT_CODE_FAIL;
                setResult(resultCode, intent);
                break;
            // 070207
            case BURN_FILE_DIAGNOSIS_ID:
                CloudEepromSensorIdResult programSensorId = mResultMap.get(
                        CameraParameterManager.BURN_FILE_REQUEST_CODE);
                if (programSensorId == null) {
                    programSensorId = new CloudEepromSensorIdResult((byte) UNSUPPORTED_RESULT);
                }
                // Unlike the sensor-ID case, the burn-file check passes only on NORMAL_RESULT; a
                // missing or unsupported reply fails.
                boolean isPass = programSensorId.getResult() == NORMAL_RESULT;
                Log.d(TAG, "burn file: " + isPass);
                Intent burnIntent = new Intent();
                burnIntent.putExtra(PHENOMENON_KEY, String.valueOf(programSensorId.getResult()));
                setResult(isPass ? RESULT_CODE_PASS : RESULT_CODE_FAIL, burnIntent);
                break;
            default:
                Log.e(TAG, "setResultToCaller: cases not match");
                break;
        }
    }

    /**
     * Joins the non-null IDs in a fixed order: first front, second front, then rear one to four.
     * Each ID is followed by "|", the last one included. If all are null, it returns "".
     */
    private String getSensorId(CloudEepromSensorIdResult resultBean) {
        String frontSensorId1 = resultBean.getFirstFrontCameraSensorId();
        String frontSensorId2 = resultBean.getSecondFrontCameraSensorId();
        String rearSensorId1 = resultBean.getFirstRearCameraSensorId();
        String rearSensorId2 = resultBean.getSecondRearCameraSensorId();
        String rearSensorId3 = resultBean.getThirdRearCameraSensorId();
        String rearSensorId4 = resultBean.getFourthRearCameraSensorId();
        StringBuilder sb = new StringBuilder();
        if (frontSensorId1 != null) {
            sb.append(frontSensorId1).append("|");
        }
        if (frontSensorId2 != null) {
            sb.append(frontSensorId2).append("|");
        }
        if (rearSensorId1 != null) {
            sb.append(rearSensorId1).append("|");
        }
        if (rearSensorId2 != null) {
            sb.append(rearSensorId2).append("|");
        }
        if (rearSensorId3 != null) {
            sb.append(rearSensorId3).append("|");
        }
        if (rearSensorId4 != null) {
            sb.append(rearSensorId4).append("|");
        }
        return sb.toString();
    }

    /**
     * Only the health-check id shows a state on screen; for other ids the screen stays unchanged
     * until the delayed finish.
     */
    private void showResult() {
        switch (mDiagnosisId) {
            case IS_NORMAL_PARAMS_DIAGNOSIS_ID:
                CloudEepromSensorIdResult sensorId = mResultMap.get(
                        CameraParameterManager.IS_NORMAL_REQUEST_CODE);
                if (sensorId == null) {
                    sensorId = new CloudEepromSensorIdResult((byte) UNSUPPORTED_RESULT);
                }
                int result = sensorId.getResult();
                changeState(result);
                break;
            default:
                break;
        }
    }
}
