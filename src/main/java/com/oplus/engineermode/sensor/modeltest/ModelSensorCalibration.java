/*
 * Calibrates every sensor that supports batch calibration, either as an automatic run down the
 * list or one sensor per tapped row. onCreate collects those sensors, moves gyroscopes forward and
 * shows them through SensorListAdapter. In plain model test, onResume posts MSG_SENSOR_CALIBRATION
 * after 3 s, and the handler calibrates the row at mPosition with a gyroscope or generic async
 * task. Each task callback either advances to the next row, retries the same row, or stops on
 * failure; the last success reports the test or finishes with 80001. In extra test a row tap
 * starts the same run, and otherwise a tap queues a message keyed by sensor type that calibrates
 * just that row. On MTK sensor architectures a do-nothing listener is registered to keep sensors
 * enabled during calibration, with mEnabled tracking it.
 */
package com.oplus.engineermode.sensor.modeltest;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.utils.ScreenRotationSwitch;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensor.sensorselftest.GyroscopeSensorCalibrateTask;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensor.sensorselftest.SensorListAdapter;
import com.oplus.engineermode.sensor.sensorselftest.SensorListItemView;
import com.oplus.engineermode.sensor.sensorselftest.SensorStatus;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ModelSensorCalibration extends ModelTestItemBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "ModelSensorCalibration";
    private List<SensorStatus> mSensorStatusList;
    /**
     * Index of the row the automatic run is working on; it advances only after a successful
     * calibration.
     */
    private int mPosition = 0;
    /**
     * Number of listed sensors, set in onCreate; -1 before that, so the run does nothing until it
     * is set.
     */
    private int mCount = -1;
    private LightsManager mLightsManager;
    private ListView mListView;
    private static final int MSG_SENSOR_CALIBRATION = 900001;
    /**
     * Attempts per sensor in the run: the first failure takes mRetryCount to 1 and retries, and
     * the second takes it to 2 and stops the run.
     */
    private static final int MODEL_CALIBRATION_RETRY_NUM = 2;
    private int mRetryCount = 0;

    /**
     * Auto-rotation state saved in onResume before rotation is turned off; 1 means it must be
     * turned back on in onPause, and -1 means nothing to restore.
     */
    private int mScreenRotationState = -1;
    private SensorEventListener mSensorEventListener;
    private boolean mEnabled = false;
    private boolean mTestStart = false;
    /**
     * Set when an extra-test tap starts the run and cleared when the run ends, so further taps do
     * not start a second run.
     */
    private boolean mSelfTesting = false;
    /**
     * True while a run task is in flight, so onResume does not post another start on top of it.
     */
    private boolean mCalibrating = false;
    private SensorListAdapter mSensorListAdapter;
    /**
     * True in both model test and extra test.
     */
    private boolean mIsInModelTest = false;

    /**
     * Handles two kinds of message: MSG_SENSOR_CALIBRATION steps the automatic run, and any
     * message whose obj is a row view calibrates that single sensor. Both run on the main looper,
     * where the task callbacks also land.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what=" + msg.what);
            if (msg.what == MSG_SENSOR_CALIBRATION) {
                // mTestStart is false after onPause, so a run message arriving then is dropped.
                if (mTestStart) {
                    // With no sensors, or once mPosition has reached the end, the message does
                    // nothing.
                    if (mCount > 0 && mPosition < mCount) {
                        final SensorStatus sensorStatus = (SensorStatus) ((SensorListAdapter)
                                mListView.getAdapter()).getItem(mPosition);
                        // getChildAt indexes the rows currently laid out, so the index is taken
                        // from the first visible row. A row not laid out gives null.
                        final SensorListItemView sensorView =
                                (SensorListItemView) mListView.getChildAt(
                                        mPosition - mListView.getFirstVisiblePosition());
                        if (sensorView != null) {
                            sensorView.setStatus("Test Started", Color.YELLOW);
                        }
                        // Cleared at the start of each onPostExecute below, before that callback
                        // decides what comes next.
                        mCalibrating = true;
                        if (sensorStatus.getSensor() instanceof GyroscopeSensor) {
                            new GyroscopeSensorCalibrateTask() {
                                @Override
                                protected void onPostExecute(Integer result) {
                                    mCalibrating = false;
                                    // Counted before the result is checked; a success resets it to
                                    // 0 so the next sensor gets its own two attempts.
                                    mRetryCount++;
                                    if (result == 0) {
                                        mRetryCount = 0;
                                        if (sensorView != null) {
                                            sensorView.setStatus(
                                                    "Test PASSED", Color.GREEN);
                                        }
                                        mPosition++;
                                        // With three sensors, the third success makes mPosition 3,
                                        // equal to mCount, which ends the run.
                                        if (mPosition == mCount) {
                                            if (isInExtraTest()) {
                                                setResult(80001);
                                                finish();
                                            } else {
                                                onTestPassed();
                                            }
                                            // Lets a later extra-test tap start a new run.
                                            mSelfTesting = false;
                                        } else {
                                            mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                                        }
                                    } else if (mRetryCount < MODEL_CALIBRATION_RETRY_NUM) {
                                        mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                                        Log.i(TAG, "sensor is: " + sensorStatus.getSensor()
                                                + "retry calibration");
                                    } else {
                                        if (sensorView != null) {
                                            sensorView.setStatus("Test FAILED. Error: " + result,
                                                    Color.RED);
                                        }
                                        // mPosition stays on the failed row, so a new run starts
                                        // from that sensor with a fresh retry count.
                                        mSelfTesting = false;
                                        mRetryCount = 0;
                                    }
                                }
                            }.execute(sensorStatus.getSensor());
                        } else {
                            // Same pass, retry and fail flow as the gyroscope branch, using the
                            // generic calibration task.
                            new SensorCalibrateAsyncTask() {
                                @Override
                                protected void onPostExecute(Integer result) {
                                    mCalibrating = false;
                                    mRetryCount++;
                                    if (result == 0) {
                                        mRetryCount = 0;
                                        if (sensorView != null) {
                                            sensorView.setStatus(
                                                    "Test PASSED", Color.GREEN);
                                        }
                                        mPosition++;
                                        if (mPosition == mCount) {
                                            if (isInExtraTest()) {
                                                setResult(80001);
                                                finish();
                                            } else {
                                                onTestPassed();
                                            }
                                            mSelfTesting = false;
                                        } else {
                                            mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                                        }
                                    } else {
                                        if (mRetryCount < MODEL_CALIBRATION_RETRY_NUM) {
                                            mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                                            Log.i(TAG, "sensor is: " + sensorStatus.getSensor()
                                                    + "retry calibration");
                                        } else {
                                            if (sensorView != null) {
                                                sensorView.setStatus(
                                                        "Test FAILED. Error: " + result, Color.RED);
                                            }
                                            mSelfTesting = false;
                                            mRetryCount = 0;
                                        }
                                    }
                                }
                            }.execute(sensorStatus.getSensor());
                        }
                    }
                } else {
                    Log.i(TAG, "MSG_SENSOR_CALIBRATION test_start=" + mTestStart);
                    return;
                }
            }

            // Run messages are posted empty and carry no obj, so they skip this part; a tapped row
            // arrives here with its view as obj.
            if (msg.obj instanceof SensorListItemView) {
                final SensorListItemView view = (SensorListItemView) msg.obj;
                final EngineerSensor sensor = view.getSensorStatus().getSensor();
                if (sensor != null) {
                    if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                        SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        // If the listener is still registered for an earlier calibration, the
                        // request is put back 500 ms later instead of registering twice. A new
                        // copy is posted because the message being handled is recycled by the
                        // looper after dispatch.
                        if (mEnabled) {
                            final Message message = new Message();
                            message.copyFrom(msg);
                            mHandler.sendMessageDelayed(message, 500);
                            return;
                        } else {
                            EngineerSensorManager.getInstance().registerListener(
                                    mSensorEventListener, sensor, 0);
                            mEnabled = true;
                        }
                    }
                    // On other architectures there is no enable step, and the task starts at once.
                    if (sensor instanceof GyroscopeSensor) {
                        new GyroscopeSensorCalibrateTask() {
                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                if (result == 0) {
                                    view.setStatus(
                                            "Test PASSED", Color.GREEN);
                                } else {
                                    view.setStatus(
                                            "Test FAILED. Error: " + result, Color.RED);
                                }

                                // Releasing the listener here lets any request waiting in the 500
                                // ms loop above go ahead.
                                if (mEnabled) {
                                    EngineerSensorManager.getInstance()
                                            .unregisterListener(mSensorEventListener);
                                    mEnabled = false;
                                }
                            }
                        }.execute(sensor);
                    } else {
                        new SensorCalibrateAsyncTask() {
                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                if (result == 0) {
                                    view.setStatus(
                                            "Test PASSED", Color.GREEN);
                                } else {
                                    view.setStatus(
                                            "Test FAILED. Error: " + result, Color.RED);
                                }

                                if (mEnabled) {
                                    EngineerSensorManager.getInstance()
                                            .unregisterListener(mSensorEventListener);
                                    mEnabled = false;
                                }
                            }
                        }.execute(sensor);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.model_sensor_calibration);
        mLightsManager = new LightsManager(this);
        mListView = (ListView) findViewById(R.id.sensor_listview);
        mIsInModelTest = isInModelTest() || isInExtraTest();
        // The pass/fail/retry row is shown in plain model test only; outside model test and in
        // extra test it is hidden.
        if (!mIsInModelTest || isInExtraTest()) {
            RelativeLayout btnLayout = findViewById(R.id.judgetment_layout);
            btnLayout.setVisibility(View.GONE);
        }
        initResources();
        List<EngineerSensorType> types = EngineerSensorManager.getInstance().getFullSensorList();
        List<EngineerSensor> sensors = new ArrayList<EngineerSensor>();
        for (EngineerSensorType type : types) {
            EngineerSensor sensor = EngineerSensorManager.getInstance().getEngineerSensor(type, true);
            // Sensors that are absent, or that cannot be batch calibrated, are left out of the
            // list and the run.
            if (sensor != null && sensor.isSupportBatchCali()) {
                sensors.add(sensor);
            }
        }

        if (mSensorStatusList == null) {
            mSensorStatusList = SensorStatus.createSensorList(sensors);
        }
        // This comparator ranks a gyroscope row before whatever it is compared to and treats every
        // other pair as equal, which moves gyroscope rows toward the front so the run calibrates
        // them early.
        mSensorStatusList.sort(new Comparator<SensorStatus>() {
            @Override
            public int compare(SensorStatus o1, SensorStatus o2) {
                if (o1.getSensor() instanceof GyroscopeSensor) {
                    return -1;
                }
                return 0;
            }
        });
        for (SensorStatus sensorStatus : mSensorStatusList) {
            if (sensorStatus != null) {
                Log.i(TAG, sensorStatus.getSensor().getSensorName());
            }
        }

        // Fixed from here on; the run ends when mPosition reaches this count.
        mCount = mSensorStatusList.size();
        mSensorListAdapter = new SensorListAdapter(this, mSensorStatusList);
        mListView.setAdapter(mSensorListAdapter);
        // Tapping a row works outside model test and in extra test; in plain model test rows are
        // not clickable.
        if (!mIsInModelTest) {
            mListView.setOnItemClickListener(new SensorListClickListener());
            mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
            int dividerHeight = (int) (getResources().getDisplayMetrics().density * 20);
            mListView.setDividerHeight(dividerHeight);
        }
        if (isInExtraTest()) {
            mListView.setOnItemClickListener(new SensorListClickListener());
        }
        // With an empty list the screen shows this message, and a run message finds mCount = 0 and
        // does nothing.
        if (mCount < 1) {
            TextView result = findViewById(R.id.result);
            result.setText("Sensor is not exist!");
            result.setTextColor(Color.RED);
        }

        // Registering this listener keeps a sensor enabled during calibration; the events
        // themselves are ignored.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // DO NOTHING
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // DO NOTHING
            }
        };
    }

    private void initResources() {
        Button btnPass = findViewById(R.id.pass);
        btnPass.setOnClickListener(this);
        btnPass.setVisibility(View.GONE);
        Button btnTryAgain = findViewById(R.id.reset);
        btnTryAgain.setOnClickListener(this);
        Button btnFail = findViewById(R.id.fail);
        btnFail.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the window brightness to the LightsManager default ratio each time the screen
        // returns.
        mLightsManager.setCurrentWindowBrightness(getWindow(),
                mLightsManager.getWindowManagerBrightnessOverrideDefaultRatio());
        mScreenRotationState = ScreenRotationSwitch.getScreenRotationState(this);
        Log.i(TAG, "mScreenRotationState = " + mScreenRotationState);
        ScreenRotationSwitch.switchOffScreenRotation(this);
        if (mIsInModelTest) {
            mTestStart = true;
            // In model test every listed sensor gets the listener at once on MTK architectures,
            // and mEnabled guards against registering twice across resumes.
            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                if (!mEnabled && mSensorStatusList != null) {
                    for (int i = 0; i < mSensorStatusList.size(); i++) {
                        EngineerSensorManager.getInstance().registerListener(
                                mSensorEventListener, mSensorStatusList.get(i).getSensor(), 0);
                    }
                    mEnabled = true;
                }
            }
        }

        // Plain model test starts the batch by itself 3 s after resume. Extra test waits for a row
        // tap. A calibration task still running continues the batch by itself.
        if (mIsInModelTest && !isInExtraTest() && !mCalibrating) {
            // A fresh start gives the current row its full attempts.
            mRetryCount = 0;
            mHandler.sendEmptyMessageDelayed(MSG_SENSOR_CALIBRATION, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsInModelTest) {
            // Makes any run message still in flight return early, and tells the handler to stop
            // starting tasks.
            mTestStart = false;
            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
               SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                if (mEnabled) {
                    EngineerSensorManager.getInstance().unregisterListener(
                            mSensorEventListener);
                    mEnabled = false;
                }
            }
        }
        // Drops a pending run message so nothing starts while paused; messages queued for single
        // rows use the sensor type as what and are not removed here.
        mHandler.removeMessages(MSG_SENSOR_CALIBRATION);
        // restore auto-rotation only if it was on before this screen turned it off
        if (mScreenRotationState == 1) {
            ScreenRotationSwitch.switchOnScreenRotation(this);
            // Reset so a later pause does not turn rotation on again unless onResume saw it on.
            mScreenRotationState = -1;
        }
    }

    /**
     * Handles row taps; the tapped view is a SensorListItemView, and its status line shows
     * progress.
     */
    private class SensorListClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In extra test any row starts the whole run, and later taps are ignored until
            // mSelfTesting is cleared.
            if (isInExtraTest()) {
                if (!mSelfTesting) {
                    mSelfTesting = true;
                    mHandler.sendEmptyMessage(MSG_SENSOR_CALIBRATION);
                }
                return;
            }
            SensorStatus status = (SensorStatus) mSensorListAdapter.getItem(position);
            if (null != status) {
                SensorListItemView slv = (SensorListItemView) view;
                EngineerSensor sensor = status.getSensor();
                // sensor type 5 asks for verification before calibrating
                if (sensor != null && sensor.getSensorType() == 5) {
                    showInputDialog(sensor, slv);
                } else {
                    slv.setStatus("Test Started", Color.YELLOW);
                    // hasMessages keyed on the sensor type keeps a second tap within the 500 ms
                    // delay from queuing the same sensor twice.
                    if (sensor != null && !mHandler.hasMessages(sensor.getSensorType())) {
                        Message message = new Message();
                        message.what = sensor.getSensorType();
                        message.obj = view;
                        mHandler.sendMessageDelayed(message, 500);
                    }
                }
            }
        }
    }

    /**
     * Asks for verification before queuing the same single-sensor message a plain tap would. A
     * failed verification only logs, and cancel or dismiss leaves the row untouched.
     */
    private void showInputDialog(EngineerSensor sensor, SensorListItemView slv) {
        ShowVerifyDialog dialog = new ShowVerifyDialog(this);
        dialog.setVerifyKeyMode(0);
        dialog.setTitle(getString(R.string.device_calibration_warning));
        dialog.show(new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onPositiveClick(boolean verifyResult) {
                if (verifyResult) {
                    slv.setStatus("Test Started", Color.YELLOW);
                    if (sensor != null && !mHandler.hasMessages(sensor.getSensorType())) {
                        Message message = new Message();
                        message.what = sensor.getSensorType();
                        message.obj = slv;
                        mHandler.sendMessageDelayed(message, 500);
                    }
                } else {
                    Log.i(TAG, "wrong passwd");
                }
            }

            @Override
            public void onDismiss() {
                // DO NOTHING
            }

            @Override
            public void onNegativeClick() {
                // DO NOTHING
            }
        });
    }

    /**
     * Same result codes as the other model test screens: 3 for fail, 1 for pass, 2 for try again,
     * each ending the activity.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            default:
                break;
        }
    }

}
