/*
 * Runs calibration on every sensor that reports batch-calibration support, one sensor after
 * another, and returns a pass or fail result to the caller. All steps are driven by messages on a
 * main-looper Handler, so the list position, fail list and flags are only touched on the main
 * thread. Each step runs a SensorCalibrateAsyncTask; a gyroscope that calibrates with result 0
 * also needs a live-data check, in which the listener must see three in-range samples before a
 * 2000 ms timeout. onResume posts the first step after 2000 ms, onPause removes pending steps, and
 * setTestResult finishes the activity once the last sensor is done.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.utils.ScreenRotationSwitch;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensor.sensorselftest.SensorListAdapter;
import com.oplus.engineermode.sensor.sensorselftest.SensorListItemView;
import com.oplus.engineermode.sensor.sensorselftest.SensorStatus;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Row clicks either restart the batch sequence or, when mIsExtraModelTest is false, calibrate one
 * chosen sensor through the handler's default branch.
 */
public class SensorCalibration extends Activity {

    private static final String TAG = "SensorCalibration";
    /**
     * Used in three places: the pause before gyroscope verification, the delay before a clicked
     * sensor is calibrated, and the retry interval while a listener is still held in the default
     * branch.
     */
    private static final long TIME_TO_DELAY = 500;
    /**
     * Extra key for the failure detail in the result Intent; the pass result carries no extra.
     */
    private static final String KEY_RESULT_DETAIL = "PHENOMENON";
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;

    /**
     * The default branch treats any other msg.what as a sensor type, so these codes and
     * TEST_PASSED/TEST_FAILED must not equal a type of a listed sensor.
     */
    private static final int MSG_SENSOR_CALIBRATION = 900001;
    private static final int MSG_SENSOR_CALIBRATION_DONE = 900002;
    private static final int MSG_SENSOR_PROCESS_FAIL = 900003;
    private static final int MSG_UPDATE_CALIBRATION_RESULT = 900004;

    /**
     * Value optInt returns when the light calibration JSON lacks a key, so the row then shows -1.
     */
    private static final int DEFAULT_INT = -1;

    /**
     * One entry per failed sensor, in the form "TYPE:<type>,Error:<code>;". setTestResult fails
     * the run if the list is not empty and uses its toString as the detail.
     */
    private List<String> mFailList = new ArrayList<>();

    private ListView mListView;

    private List<SensorStatus> mSensorList;
    private SensorListAdapter mSensorListAdapter;
    private SensorManager mSensorManager;
    /**
     * mPosition is the index of the sensor the sequence works on next. mCount is -1 until onCreate
     * sets it to the list size, and the sequence ends when mPosition reaches it.
     */
    private int mPosition = 0;
    private int mCount = -1;

    /**
     * True while mSensorEventListener is registered, either for all sensors on MTK in onResume or
     * for one clicked sensor in the default branch; this prevents a second registration.
     */
    private boolean mEnabled = false;
    /**
     * A calibration step is ignored while this is false. onResume sets it, and onPause clears it.
     */
    private boolean mIsTestStrat = false;
    /**
     * True from the start of the sequence until the last sensor finishes; it blocks a row click
     * from starting a second run.
     */
    private boolean mSelfTesting = false;
    private boolean mIsInModelTest = true;

    private LightsManager mLightsManager;

    // gyroscope
    private static final int TEST_PASSED = 8001;
    private static final int TEST_FAILED = 8002;
    /**
     * Gyroscope check: samples arriving in the first TIME_800 ms are skipped, and
     * TARGET_PASS_COUNT in-range samples after that pass the sensor.
     */
    private static final int TARGET_PASS_COUNT = 3;
    private static final int TIME_800 = 800;
    private int mPassCount = 0;
    /**
     * elapsedRealtime at the start of gyroscope verification; the 800 ms warm-up is measured from
     * it.
     */
    private long mEnableSensorTime;
    /**
     * Per-axis limit on the absolute gyroscope reading, taken from the GyroscopeSensor in
     * onCreate.
     */
    private double mRadianThreshold;
    /**
     * Gate for the listener: gyroscope events are checked only while this is true.
     */
    private boolean mGyroscopeVerifyStart = false;
    private boolean mIsExtraModelTest = true;

    private SensorEventListener mSensorEventListener;

    /**
     * Every state change goes through this handler on the main looper, so a step, its result and
     * the next step never overlap.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_SENSOR_CALIBRATION:
                    if (!mIsTestStrat) {
                        Log.i(TAG, "MSG_SENSOR_CALIBRATION mIsTestStrat=" + mIsTestStrat);
                        return;
                    }
                    // With no sensors, or once every sensor has been handled, this step does
                    // nothing.
                    if (mCount > 0 && mPosition < mCount) {
                        mSelfTesting = true;
                        SensorListAdapter adapter = (SensorListAdapter) mListView.getAdapter();
                        SensorStatus sensorStatus = (SensorStatus) adapter.getItem(mPosition);
                        // getChildAt indexes the visible rows, so the first visible position is
                        // subtracted. A row that is off screen has no view.
                        final SensorListItemView sensorView = (SensorListItemView) mListView
                                .getChildAt(mPosition - mListView.getFirstVisiblePosition());
                        if (sensorView != null) {
                            sensorView.setStatus("Test Started", Color.YELLOW);
                        }
                        // Calibrates the sensor at mPosition. Result 0 counts as success, and any
                        // other value is recorded as that sensor's error code.
                        SensorCalibrateAsyncTask sensorCalibrateAsyncTask =
                                new SensorCalibrateAsyncTask() {
                                    @Override
                                    protected void onPostExecute(Integer result) {
                                        if (result.intValue() == 0) {
                                            EngineerSensor engineerSensor = getTargetSensor();
                                            // A gyroscope is not counted as passed yet; mPosition
                                            // advances only once MSG_UPDATE_CALIBRATION_RESULT or
                                            // MSG_SENSOR_PROCESS_FAIL ends the live check.
                                            if (engineerSensor != null
                                                    && engineerSensor.getSensorType() ==
                                                    Sensor.TYPE_GYROSCOPE) {
                                                // gyroscope
                                                mHandler.sendEmptyMessageDelayed(
                                                        MSG_SENSOR_CALIBRATION_DONE, TIME_TO_DELAY);
                                            } else {
                                                if (sensorView != null) {
                                                    sensorView.setStatus("Test PASSED", Color.GREEN);
                                                }
                                                // Advance, then either finish or queue the next
                                                // sensor. For example, with mCount 3, finishing the
                                                // third sensor makes mPosition 3, so setTestResult
                                                // runs.
                                                mPosition++;
                                                if (mPosition == mCount) {
                                                    mSelfTesting = false;
                                                    setTestResult();
                                                } else {
                                                    mHandler.sendEmptyMessage(
                                                            MSG_SENSOR_CALIBRATION);
                                                }
                                            }
                                        } else {
                                            // For example, a sensor of type 1 that returns 5 adds
                                            // "TYPE:1,Error:5;".
                                            mPosition++;
                                            if (getTargetSensor() != null) {
                                                mFailList.add("TYPE:"
                                                        + getTargetSensor().getSensorType()
                                                        + ",Error:" + result + ";");
                                            }
                                            if (sensorView != null) {
                                                sensorView.setStatus("Test FAILED. Error: " + result,
                                                        Color.RED);
                                            }
                                            if (mPosition == mCount) {
                                                mSelfTesting = false;
                                                setTestResult();
                                            } else {
                                                mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                                            }
                                        }
                                    }
                                };
                        sensorCalibrateAsyncTask.execute(sensorStatus.getSensor());
                    }
                    break;
                // On non-MTK platforms the gyroscope listener is registered here; on MTK, onResume
                // already registered every listed sensor. The 2000 ms timeout fails the step
                // unless the listener removes it first.
                case MSG_SENSOR_CALIBRATION_DONE: {
                    mGyroscopeVerifyStart = true;
                    if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        mSensorManager.registerListener(mSensorEventListener,
                                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                                SensorManager.SENSOR_DELAY_FASTEST);
                    }
                    mEnableSensorTime = SystemClock.elapsedRealtime();
                    mHandler.sendEmptyMessageDelayed(MSG_SENSOR_PROCESS_FAIL, 2000);
                    }
                    break;
                // Finish at once with the pass code and no detail.
                case TEST_PASSED:
                    setResult(RESULT_CODE_PASS);
                    finish();
                    break;
                // Finish at once with the fail code and the generic diagnostic failure text.
                case TEST_FAILED: {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_RESULT_DETAIL,
                            SensorCalibration.this.getResources().getString(R.string.diagnostic_test_fail));
                    setResult(RESULT_CODE_FAIL, intent);
                    finish();
                    }
                    break;
                // Reached when the 2000 ms timeout fires or when a sample is out of range.
                // Verification is turned off, the gyroscope is recorded as failed, and the
                // sequence moves on.
                case MSG_SENSOR_PROCESS_FAIL:
                    mGyroscopeVerifyStart = false;
                    if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        mSensorManager.unregisterListener(mSensorEventListener);
                    }
                    if (mPosition < mCount) {
                        SensorListItemView sensorListItemView = (SensorListItemView) mListView
                                .getChildAt(mPosition - mListView.getFirstVisiblePosition());
                        if (sensorListItemView != null) {
                            sensorListItemView.setStatus(
                                    "Test FAILED. Error: " + "Gyroscope Date Verify Fail", Color.RED);
                        }
                        mFailList.add("TYPE:" + Sensor.TYPE_GYROSCOPE
                                + ",Error:" + "Gyroscope Date Verify Fail" + ";");
                        mPosition++;
                        if (mPosition == mCount) {
                            mSelfTesting = false;
                            setTestResult();
                        } else {
                            mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                        }
                    }
                    break;
                // The gyroscope produced enough in-range samples: the listener is released, the
                // row is marked passed, and the sequence moves on.
                case MSG_UPDATE_CALIBRATION_RESULT:
                    if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        mSensorManager.unregisterListener(mSensorEventListener);
                    }
                    if (mPosition < mCount) {
                        SensorListItemView sensorListItemView = (SensorListItemView) mListView
                                .getChildAt(mPosition - mListView.getFirstVisiblePosition());
                        if (sensorListItemView != null) {
                            sensorListItemView.setStatus("Test PASSED", Color.GREEN);
                        }
                    }

                    mPosition++;
                    if (mPosition == mCount) {
                        mSelfTesting = false;
                        setTestResult();
                    } else {
                        mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                    }
                    break;
                // Single-sensor path started by a row click: msg.what is the sensor type and
                // msg.obj is the row view.
                default:
                    if (msg.obj instanceof SensorListItemView) {
                        final SensorListItemView view = (SensorListItemView) msg.obj;
                        final EngineerSensor sensor = view.getSensorStatus().getSensor();

                        // On MTK sensor architectures 1.0 and 2.0, only one listener registration
                        // is held at a time. A clicked calibration that arrives while mEnabled is
                        // true is re-posted every 500 ms until the previous task releases it.
                        if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                                SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                            if (mEnabled) {
                                Message newMsg = new Message();
                                // A copy is posted because the message being handled goes back to
                                // the pool after dispatch and cannot be sent again.
                                newMsg.copyFrom(msg);
                                mHandler.sendMessageDelayed(newMsg, TIME_TO_DELAY);
                                return;
                            } else {
                                mSensorManager.registerListener(mSensorEventListener,
                                        mSensorManager.getDefaultSensor(msg.what),
                                        SensorManager.SENSOR_DELAY_FASTEST);
                                mEnabled = true;
                            }
                        }

                        SensorCalibrateAsyncTask sensorCalibrateAsyncTask =
                                new SensorCalibrateAsyncTask() {
                                    @Override
                                    protected void onPostExecute(Integer result) {
                                        super.onPostExecute(result);
                                        if (result.intValue() == 0) {
                                            EngineerSensor engineerSensor = getTargetSensor();
                                            // For a light sensor the row also shows cali_lux and
                                            // cali_para from the calibration data; a missing key
                                            // shows -1.
                                            if (engineerSensor != null
                                                    && engineerSensor.getSensorType()
                                                    == Sensor.TYPE_LIGHT) {
                                                // light
                                                JSONObject jsonObject = engineerSensor
                                                        .getSensorCalibrationData();
                                                int cali_lux = jsonObject.optInt(
                                                        "cali_lux",
                                                        DEFAULT_INT);
                                                int cali_para = jsonObject.optInt(
                                                        "cali_para", DEFAULT_INT);
                                                view.setStatus(
                                                        "Test PASSED : ALS=" + cali_lux
                                                                + ", Para=" + cali_para,
                                                        Color.GREEN);
                                            } else {
                                                view.setStatus("Test PASSED", Color.GREEN);
                                            }
                                        } else {
                                            view.setStatus("Test FAILED. Error: " + result,
                                                    Color.RED);
                                        }
                                        // Releasing the listener lets a waiting clicked
                                        // calibration register on its next retry.
                                        if (mEnabled) {
                                            mSensorManager.unregisterListener(mSensorEventListener);
                                            mEnabled = false;
                                        }
                                    }
                                };
                        sensorCalibrateAsyncTask.execute(sensor);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the sensor list once. Only sensors that support batch calibration are listed, and
        // a gyroscope among them supplies the radian threshold.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_sensor_calibration);
        RelativeLayout relativeLayout = findViewById(R.id.judgetment_layout);
        relativeLayout.setVisibility(View.GONE);
        mLightsManager = new LightsManager(this);
        mListView = findViewById(R.id.sensor_listview);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<EngineerSensorType> fullSensorList =
                EngineerSensorManager.getInstance().getFullSensorList();
        List<EngineerSensor> engineerSensors = new ArrayList<>();
        for (EngineerSensorType type : fullSensorList) {
            EngineerSensor engineerSensor =
                    EngineerSensorManager.getInstance().getEngineerSensor(type, true);
            if (engineerSensor != null && engineerSensor.isSupportBatchCali()) {
                if (engineerSensor.getSensorType() == Sensor.TYPE_GYROSCOPE) {
                    mRadianThreshold = ((GyroscopeSensor) engineerSensor).getRadianStandard();
                }
                engineerSensors.add(engineerSensor);
            }
        }
        mSensorList = SensorStatus.createSensorList(engineerSensors);
        mCount = mSensorList.size();
        mSensorListAdapter = new SensorListAdapter(this, mSensorList);
        mListView.setAdapter(mSensorListAdapter);
        mListView.setOnItemClickListener(new SensorListClickListener());
        // With no sensors, mCount is 0, so the calibration step never runs, and the result text
        // says so.
        if (mCount < 1) {
            TextView tv = findViewById(R.id.result);
            tv.setText("Sensor is not exist!");
            tv.setTextColor(Color.RED);
        }
        mSensorEventListener = new SensorEventListenerImpl();
    }

    /**
     * Overrides onResume .
     */
    @Override
    protected void onResume() {
        // Sets the window brightness, locks rotation, allows steps to run, registers all listed
        // sensors on MTK, and schedules a step after 2000 ms. Steps resume from the current
        // mPosition.
        super.onResume();
        mLightsManager.setCurrentWindowBrightness(getWindow(),
                mLightsManager.getWindowManagerBrightnessOverrideDefaultRatio());
        ScreenRotationSwitch.switchOffScreenRotation(this);
        mIsTestStrat = true;
        // In MTK platform ，All sensor types are registered
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            // The mEnabled check keeps a repeated resume from registering the listener a second
            // time.
            if (!mEnabled && mSensorList != null) {
                for (int i = 0; i < mSensorList.size(); i++) {
                    mSensorManager.registerListener(mSensorEventListener,
                            mSensorManager.getDefaultSensor(
                                    mSensorList.get(i).getSensor().getSensorType()),
                            SensorManager.SENSOR_DELAY_FASTEST);
                }
                mEnabled = true;
            }
        }
        mHandler.sendEmptyMessageDelayed(MSG_SENSOR_CALIBRATION, 2000);
    }

    /**
     * Overrides onPause .
     */
    @Override
    protected void onPause() {
        // Pending steps, the gyroscope timeout and the verification start are removed so that none
        // fire while the activity is paused; rotation is unlocked again.
        super.onPause();
        if (mIsInModelTest) {
            mIsTestStrat = false;
            // In MTK platform ，All sensor types are unregistered
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK && mEnabled) {
                mSensorManager.unregisterListener(mSensorEventListener);
                mEnabled = false;
            }
        }
        mHandler.removeMessages(MSG_SENSOR_CALIBRATION);
        mHandler.removeMessages(MSG_SENSOR_PROCESS_FAIL);
        mHandler.removeMessages(MSG_SENSOR_CALIBRATION_DONE);
        ScreenRotationSwitch.switchOnScreenRotation(this);
    }

    /**
     * For example, two failures give a detail such as "[TYPE:1,Error:5;, TYPE:4,Error:Gyroscope
     * Date Verify Fail;]", with the fail code. An empty list gives the pass code.
     */
    private void setTestResult() {
        if (mFailList.size() > 0) {
            Log.d(TAG, "Fail list " + mFailList.toString());
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_DETAIL, mFailList.toString());
            setResult(RESULT_CODE_FAIL, intent);
            finish();
        } else {
            Log.d(TAG, "Test success");
            setResult(RESULT_CODE_PASS);
            finish();
        }
    }

    /**
     * Leaving with Back always reports failure, with the back-pressed text as the detail.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_DETAIL,
                this.getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, intent);
        finish();
    }

    /**
     * Only gyroscope events are checked, and only while verification is on; the MTK registration
     * of other sensors just keeps them active.
     */
    class SensorEventListenerImpl implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                if (!mGyroscopeVerifyStart) {
                    return;
                }
                Log.d(TAG, String.format(Locale.US, "onSensorChanged %3f:%3f:%3f", event.values[0],
                        event.values[1], event.values[2]));
                // For example, a sample at 650 ms after the start is skipped, and one at 900 ms is
                // checked.
                long mDeltaTime = SystemClock.elapsedRealtime() - mEnableSensorTime;
                if (mDeltaTime < TIME_800) {
                    return;
                } else {
                    // Any axis beyond the limit fails at once. With a threshold of 0.05, the
                    // values (0.01, -0.07, 0.0) fail because |-0.07| > 0.05. The timeout is
                    // removed first, so only one failure is sent.
                    if (!(Math.abs(event.values[0]) <= mRadianThreshold
                            && Math.abs(event.values[1]) <= mRadianThreshold
                            && Math.abs(event.values[2]) <= mRadianThreshold)) {
                        Log.i(TAG, "TEST FAIL");
                        mGyroscopeVerifyStart = false;
                        mHandler.removeMessages(MSG_SENSOR_PROCESS_FAIL);
                        mHandler.sendEmptyMessage(MSG_SENSOR_PROCESS_FAIL);
                    } else {
                        // A failing sample ends the check, so the three counted samples are
                        // consecutive readings after the warm-up.
                        mPassCount++;
                        Log.i(TAG, "mPassCount=" + mPassCount);
                        if (mPassCount >= TARGET_PASS_COUNT) {
                            // The gate is cleared before sending, so further events already in
                            // flight cannot send a second result.
                            mGyroscopeVerifyStart = false;
                            mHandler.removeMessages(MSG_SENSOR_PROCESS_FAIL);
                            mHandler.sendEmptyMessage(MSG_UPDATE_CALIBRATION_RESULT);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private class SensorListClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // mIsExtraModelTest is never cleared, so a click restarts the sequence at mPosition.
            // mSelfTesting and a pending step stop a second start while one is running.
            if (mIsExtraModelTest) {
                // hasMessages also covers the 2000 ms step that onResume schedules, so a click
                // during that wait is ignored.
                if (!mSelfTesting && !mHandler.hasMessages(MSG_SENSOR_CALIBRATION)) {
                    mSelfTesting = true;
                    mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                }
            } else {
                // Single-sensor mode: the row shows "Test Started", and the default branch gets a
                // message whose what is the sensor type and whose obj is this row.
                final SensorListItemView view = (SensorListItemView) arg1;
                SensorStatus sensorStatus = (SensorStatus) mSensorListAdapter.getItem(position);
                view.setStatus("Test Started", Color.YELLOW);
                if (sensorStatus != null) {
                    final EngineerSensor sensor = sensorStatus.getSensor();
                    if (sensor != null) {
                        // A second click on the same sensor is dropped while its message is still
                        // pending.
                        if (!mHandler.hasMessages(sensor.getSensorType())) {
                            Message msg = new Message();
                            msg.what = sensor.getSensorType();
                            msg.obj = arg1;
                            mHandler.sendMessageDelayed(msg, TIME_TO_DELAY);
                        }
                    }
                }
            }
        }
    }
}
