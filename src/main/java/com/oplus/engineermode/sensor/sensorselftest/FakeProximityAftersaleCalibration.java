/*
 * Runs a three-stage calibration of a fake proximity sensor from one button press and shows the
 * stored thresholds. Each stage runs a SensorCalibrateAsyncTask whose onPostExecute posts a result
 * message to the main-looper handler. The handler's case for that stage starts the next task only
 * on success, so the stages run strictly in order: offset, then the "2cm" stage, then the "4cm"
 * stage. A failed stage stops the chain and turns the result text red; in diagnostic mode it also
 * finishes with result 80002 and a PHENOMENON extra. On MTK architectures a logging listener is
 * registered before the first stage and removed after the last stage or in onDestroy.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FakeProximitySensor;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class FakeProximityAftersaleCalibration extends Activity {

    private static final String TAG = "FakeProximityAftersaleCalibration";

    /**
     * Values for Message.arg1: 1 marks a stage whose task returned 0 (success) and 0 marks any
     * other result; arg2 is always 0.
     */
    private static final int HANDLER_MSG_ARG_0 = 0;
    private static final int HANDLER_MSG_ARG_1 = 1;

    /**
     * The what codes of the three stage-completion messages, which reach mHandler in this order
     * when every stage passes.
     */
    private static final int MSG_FAKE_PROXIMITY_OFFSET_CALIBRATE_DONE = 90000;
    private static final int MSG_FAKE_PROXIMITY_LEVEL_ONE_CALIBRATE_DONE = 90001;
    private static final int MSG_FAKE_PROXIMITY_LEVEL_TWO_CALIBRATE_DONE = 90002;

    /**
     * Shown in an offset view when threshold_1 or threshold_2 is absent from the calibration JSON.
     */
    private static final int JSON_GET_INT_DEFAULT_VALUSE = -1;

    private static final int TIME_SLEEP_200 = 200;
    private static final int TIME_SLEEP_1000 = 1000;

    /**
     * Guards register and unregister so the listener is added at most once and removed only if it
     * was added.
     */
    private boolean mFakeProximitySensorRegistered = false;

    /**
     * Both are read from intent extras in onCreate. Either flag makes a full pass finish the
     * activity automatically, but only the diagnostic flag lets setDiagnosticResult act.
     */
    private boolean mIsExtraModelTest;
    private boolean mIsDiagnosticModelTest;

    private Button mCalibrateBtn;
    private TextView mProximityLevelOneOffsetTv;
    private TextView mProximityLevelTwoOffsetTv;
    private TextView mCalibrateResultTv;

    /**
     * Looked up once in onCreate. If it is null, a click only saves the record, clears the text
     * and disables the button.
     */
    private FakeProximitySensor mFakeProximitySensor;

    /**
     * Only logs each event's sensor name and values. Registering this listener brackets the
     * calibration on MTK architectures.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s", event.sensor.getName(), Arrays.toString(event.values)));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Bound to the main looper, so stage results update views on the UI thread. Messages that
     * arrive after finish() has begun are dropped before any view is touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg = " + msg.what);
            if (isFinishing()) {
                Log.d(TAG, "activity is finishing");
                return;
            }
            switch (msg.what) {
                // On success the 2cm stage starts. The second execute argument depends on the
                // architecture: across the three stages QCOM SEE passes 2, 0, 1, while other
                // architectures pass 0, 1, 2.
                case MSG_FAKE_PROXIMITY_OFFSET_CALIBRATE_DONE:
                    if (msg.arg1 == HANDLER_MSG_ARG_1) {
                        mCalibrateResultTv.setText("Offset Calibrate PASS");
                        mCalibrateResultTv.setTextColor(Color.GREEN);
                        new SensorCalibrateAsyncTask() {
                            @Override
                            protected void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                                if (integer == 0) {
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FAKE_PROXIMITY_LEVEL_ONE_CALIBRATE_DONE,
                                            HANDLER_MSG_ARG_1, HANDLER_MSG_ARG_0));
                                } else {
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FAKE_PROXIMITY_LEVEL_ONE_CALIBRATE_DONE,
                                            HANDLER_MSG_ARG_0, HANDLER_MSG_ARG_0));
                                }
                            }
                        }.execute(mFakeProximitySensor, SensorFeatureOptions.isQCOMSensorSeeArchitecture() ? Integer.valueOf(0) : Integer
                                .valueOf(1));
                    } else {
                        mCalibrateResultTv.setText("Offset Calibrate FAIL");
                        mCalibrateResultTv.setTextColor(Color.RED);
                        setDiagnosticResult(80002, "Offset Calibrate FAIL");
                    }
                    break;
                // On success the line is appended, which keeps the earlier green "Offset Calibrate
                // PASS" text, and the final stage starts. On failure setTextColor turns all of the
                // accumulated text red.
                case MSG_FAKE_PROXIMITY_LEVEL_ONE_CALIBRATE_DONE:
                    if (msg.arg1 == HANDLER_MSG_ARG_1) {
                        mCalibrateResultTv.append("\n2cm Calibrate PASS");
                        new SensorCalibrateAsyncTask() {
                            @Override
                            protected void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                                if (integer == 0) {
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FAKE_PROXIMITY_LEVEL_TWO_CALIBRATE_DONE,
                                            HANDLER_MSG_ARG_1, HANDLER_MSG_ARG_0));
                                } else {
                                    mHandler.sendMessage(mHandler.obtainMessage(MSG_FAKE_PROXIMITY_LEVEL_TWO_CALIBRATE_DONE,
                                            HANDLER_MSG_ARG_0, HANDLER_MSG_ARG_0));
                                }
                            }
                        }.execute(mFakeProximitySensor, SensorFeatureOptions.isQCOMSensorSeeArchitecture() ? Integer.valueOf(1) : Integer
                                .valueOf(2));
                    } else {
                        mCalibrateResultTv.append("\n2cm Calibrate FAIL");
                        mCalibrateResultTv.setTextColor(Color.RED);
                        setDiagnosticResult(80002, "2cm Calibrate FAIL");
                    }
                    break;
                // The unregister runs before the result is checked, so the MTK listener is removed
                // whether the final stage passed or failed.
                case MSG_FAKE_PROXIMITY_LEVEL_TWO_CALIBRATE_DONE:
                    if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        unregisterFakeProximitySensor();
                    }
                    if (msg.arg1 == HANDLER_MSG_ARG_1) {
                        // Replaces the accumulated stage lines with the pass string; the colour
                        // stays green from the offset stage.
                        mCalibrateResultTv.setText(R.string.pass);
                        updateFakeProximityCalibrationData();
                        // In either automated mode this blocks the main thread for one second,
                        // then returns 80001 to the caller and finishes.
                        if (mIsExtraModelTest | mIsDiagnosticModelTest) {
                            SystemClock.sleep(TIME_SLEEP_1000);
                            setResult(80001);
                            finish();
                        }
                    } else {
                        mCalibrateResultTv.append("\n4cm Calibrate FAIL");
                        mCalibrateResultTv.setTextColor(Color.RED);
                        setDiagnosticResult(80002, "4cm Calibrate FAIL");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fake_proximity_aftersale_calibration_layout);

        mIsExtraModelTest = getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
        mIsDiagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        Log.d(TAG, "mIsDiagnosticModelTest:" + mIsDiagnosticModelTest);

        mProximityLevelOneOffsetTv = findViewById(R.id.proximity_level_one_offset_tv);
        mProximityLevelTwoOffsetTv = findViewById(R.id.proximity_level_two_offset_tv);
        mCalibrateResultTv = findViewById(R.id.calibrate_result_tv);
        mCalibrateBtn = findViewById(R.id.calibrate_btn);
        // Each press saves a PENDING manual-test record, clears the result text and disables the
        // button before starting the offset stage.
        mCalibrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestRecord testRecord = new TestRecord(ReserveTestResult.FAKE_PROXIMITY_CALIBRATION);
                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                testRecord.setTestResult(TestResult.PENDING);
                TestRecordAssistant.saveTestRecord(testRecord);

                mCalibrateResultTv.setText("");
                mCalibrateBtn.setEnabled(false);
                if (null != mFakeProximitySensor) {
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                registerFakeProximitySensor();
                                SystemClock.sleep(TIME_SLEEP_200);
                            }
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(Integer integer) {
                            super.onPostExecute(integer);
                            if (integer == 0) {
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_FAKE_PROXIMITY_OFFSET_CALIBRATE_DONE,
                                        HANDLER_MSG_ARG_1, HANDLER_MSG_ARG_0));
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_FAKE_PROXIMITY_OFFSET_CALIBRATE_DONE,
                                        HANDLER_MSG_ARG_0, HANDLER_MSG_ARG_0));
                            }
                        }
                    }.execute(mFakeProximitySensor, SensorFeatureOptions.isQCOMSensorSeeArchitecture() ? Integer.valueOf(2) : Integer
                            .valueOf(0));
                }
            }
        });

        // A wrapper whose underlying Sensor is null disables the button. A null wrapper leaves the
        // button enabled, but clicks then skip calibration.
        mFakeProximitySensor = (FakeProximitySensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.FakeProximitySensor, true);
        if (mFakeProximitySensor != null && mFakeProximitySensor.getSensor() == null) {
            mCalibrateBtn.setEnabled(false);
            Log.e(TAG, "sensor is null");
        }
    }

    /**
     * Posts to the handler rather than running inline, so the views are read and written on the
     * main looper after any messages already queued. For example, calibration data holding only
     * threshold_1 = 120 shows "120" and "-1".
     */
    private void updateFakeProximityCalibrationData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject calibrationData;
                if (null != mFakeProximitySensor) {
                    calibrationData = mFakeProximitySensor.getSensorCalibrationData();
                    if (null != mProximityLevelOneOffsetTv) {
                        mProximityLevelOneOffsetTv.setText(String.format(Locale.US, "%d",
                                calibrationData.optInt("threshold_1", JSON_GET_INT_DEFAULT_VALUSE)));
                    }
                    if (null != mProximityLevelTwoOffsetTv) {
                        mProximityLevelTwoOffsetTv.setText(String.format(Locale.US, "%d",
                                calibrationData.optInt("threshold_2", JSON_GET_INT_DEFAULT_VALUSE)));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the displayed thresholds each time the screen returns to the foreground, not
        // only after a full pass.
        updateFakeProximityCalibrationData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the MTK registration. The registered flag makes this a no-op if the last stage
        // already unregistered or no calibration ran.
        if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            unregisterFakeProximitySensor();
        }
    }

    @Override
    public void onBackPressed() {
        // In diagnostic mode this reports 80002 with the back-pressed text and finishes before the
        // default back handling runs; otherwise it only performs the default.
        setDiagnosticResult(80002,
                getResources().getString(R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    /**
     * Does nothing unless the activity was launched in diagnostic mode; then it always sets a
     * result and finishes. 80002 carries the phenomenon as a PHENOMENON extra. 80001 is set
     * without data, and any other code becomes a plain 80002.
     */
    private void setDiagnosticResult(int result, String phenomenon) {
        if (mIsDiagnosticModelTest) {
            switch (result) {
                case 80001:
                    setResult(80001);
                    finish();
                    break;
                case 80002:
                    Intent intent = new Intent();
                    intent.putExtra("PHENOMENON", phenomenon);
                    setResult(80002, intent);
                    finish();
                    break;
                default:
                    setResult(80002);
                    finish();
                    break;
            }
        }
    }

    /**
     * Registers through EngineerSensorManager at the fastest delay and sets the flag so later
     * calls skip.
     */
    private void registerFakeProximitySensor() {
        if (!mFakeProximitySensorRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mFakeProximitySensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            mFakeProximitySensorRegistered = true;
        }
    }

    /**
     * Clears the flag after unregistering, so a later register call in the next calibration run
     * adds the listener again.
     */
    private void unregisterFakeProximitySensor() {
        if (mFakeProximitySensorRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mFakeProximitySensorRegistered = false;
        }
    }
}
