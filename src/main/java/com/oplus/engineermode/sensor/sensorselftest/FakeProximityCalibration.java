/*
 * Runs a staged proximity calibration screen: an offset calibration first, then two distance
 * levels, each started by a button. A click posts a message to a main-looper Handler, which runs a
 * SensorCalibrateAsyncTask with a mode number chosen from SensorFeatureOptions; its Integer result
 * of 0 counts as success, and anything else fails the stage. Results update text views, per-stage
 * pass flags and saved test records. The CALIBRATE_DONE message, sent after every stage, saves one
 * PASS record only once all three flags are set. On MTK architectures a logging listener is
 * registered around each calibration and removed afterwards and in onDestroy.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.app.Activity;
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
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class FakeProximityCalibration extends Activity {
    private static final String TAG = "FakeProximityCalibration";

    /**
     * Distinct message codes for the Handler: the first three each launch one calibration stage,
     * and DONE checks whether all stages have passed.
     */
    private static final int MSG_FAKE_PROXIMITY_SENSOR_OFFSET_CALIBRATE = 90000;
    private static final int MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_LEVEL_ONE = 90001;
    private static final int MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_LEVEL_TWO = 90002;
    private static final int MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_DONE = 90003;

    /**
     * Chosen once in onCreate from the first matching feature option. It stays null if none
     * matches, and every calibration task and data refresh uses this same object.
     */
    private EngineerSensor mFakeProximitySensor;

    /**
     * Set only on the native-proximity-with-fake path. It switches the button, tip and result
     * texts to the 1cm/3cm wording instead of the default strings.
     */
    private boolean mNeedChangeTitle = false;
    /**
     * Stage outcome flags. Each is only ever set to true, so a later failed retry never clears an
     * earlier pass, and CALIBRATE_DONE requires all three.
     */
    private boolean mOffsetCalibrationPass = false;
    private boolean mCalibrateLevelOnePass = false;
    private boolean mCalibrateLevelTwoPass = false;

    /**
     * Guards register/unregister so that repeated calls from onPreExecute, onPostExecute and
     * onDestroy add or remove the listener at most once.
     */
    private boolean mFakeProximitySensorRegistered;

    private Button mCalibrateLevelOneBtn;
    private Button mCalibrateLevelTwoBtn;
    private TextView mCalibrateResultOneTv;
    private TextView mCalibrateResultTwoTv;
    private TextView mCalibrationTipTv;
    private TextView mProximityLevelOneOffsetTv;
    private TextView mProximityLevelTwoOffsetTv;
    private TextView mOffsetCalibrateResultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fake_proximity_calibration_layout);

        mProximityLevelOneOffsetTv = (TextView) findViewById(R.id.proximity_level_one_offset_tv);
        mProximityLevelTwoOffsetTv = (TextView) findViewById(R.id.proximity_level_two_offset_tv);
        mOffsetCalibrateResultTv = (TextView) findViewById(R.id.offset_calibrate_result_tv);
        mCalibrateResultOneTv = (TextView) findViewById(R.id.calibrate_result_one_tv);
        mCalibrateResultTwoTv = (TextView) findViewById(R.id.calibrate_result_two_tv);
        mCalibrationTipTv = (TextView) findViewById(R.id.calibration_tips_tv);
        mCalibrateLevelOneBtn = (Button) findViewById(R.id.proximity_level_one_calibrate_btn);
        // Until the offset stage passes, this button runs the offset calibration. After that it
        // runs level one. Both buttons are disabled first so that two tasks cannot run at once.
        mCalibrateLevelOneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalibrateLevelOneBtn.setEnabled(false);
                mCalibrateLevelTwoBtn.setEnabled(false);
                if (!mOffsetCalibrationPass) {
                    // A PENDING record is saved before the calibration starts, so a run that never
                    // finishes still leaves a non-pass entry. A pass or fail result later saves
                    // another record.
                    TestRecord record = new TestRecord(ReserveTestResult.FAKE_PROXIMITY_CALIBRATION);
                    record.setEntrance(TestEntrance.MANUAL_TEST);
                    record.setTestResult(TestResult.PENDING);
                    record.setFailCause("offset cali failed");
                    TestRecordAssistant.saveTestRecord(record);

                    mOffsetCalibrateResultTv.setText("");
                    mHandler.sendEmptyMessage(MSG_FAKE_PROXIMITY_SENSOR_OFFSET_CALIBRATE);
                } else {
                    mCalibrateResultOneTv.setText("");
                    mHandler.sendEmptyMessage(MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_LEVEL_ONE);
                }
            }
        });
        mCalibrateLevelTwoBtn = (Button) findViewById(R.id.proximity_level_two_calibrate_btn);
        // Level two becomes clickable only after an offset pass. Its own success is what
        // re-enables the level-one button, so the practical order is offset, then level two, then
        // level one.
        mCalibrateLevelTwoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestRecord record = new TestRecord(ReserveTestResult.FAKE_PROXIMITY_CALIBRATION);
                record.setEntrance(TestEntrance.MANUAL_TEST);
                record.setTestResult(TestResult.PENDING);
                record.setFailCause("offset cali failed");
                TestRecordAssistant.saveTestRecord(record);

                mCalibrateResultTwoTv.setText("");
                mCalibrateLevelOneBtn.setEnabled(false);
                mCalibrateLevelTwoBtn.setEnabled(false);
                mHandler.sendEmptyMessage(MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_LEVEL_TWO);
            }
        });

        // Sensor selection order is fake proximity, then infrared proximity, then the native
        // proximity sensor. Only the third case relabels the UI with 1cm/3cm texts.
        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mFakeProximitySensor = EngineerSensorManager.getInstance().
                    getEngineerSensor(EngineerSensorType.FakeProximitySensor, true);
        } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
            mFakeProximitySensor = EngineerSensorManager.getInstance().
                    getEngineerSensor(EngineerSensorType.InfraredProximitySensor, true);
        } else if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
            mNeedChangeTitle = true;
            mCalibrateLevelOneBtn.setText(R.string.proximity_level_one_calibrate_summary_1cm);
            mCalibrateLevelTwoBtn.setText(R.string.proximity_level_one_calibrate_summary_3cm);
            TextView tv = (TextView)findViewById(R.id.proximity_dis_one_id);
            tv.setText(R.string.proximity_level_one_offset_title_1cm);
            tv = (TextView)findViewById(R.id.proximity_dis_two_id);
            tv.setText(R.string.proximity_level_two_offset_title_3cm);
            mFakeProximitySensor = EngineerSensorManager.getInstance().
                    getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        }

        // On a new activity the flag still holds its false initializer. The screen therefore
        // always opens showing only the offset calibration action, with the level-two button
        // hidden.
        if (!mOffsetCalibrationPass) {
            mCalibrateLevelOneBtn.setText(R.string.proximity_offset_calibrate_summary);
            mCalibrateLevelTwoBtn.setVisibility(View.GONE);
        }
        // When no feature option matched, the sensor object is null and this check is skipped.
        // When the wrapper exists but has no platform Sensor, both buttons are disabled and a red
        // message is shown.
        if (mFakeProximitySensor != null) {
            if (mFakeProximitySensor.getSensor() == null) {
                mCalibrateLevelOneBtn.setEnabled(false);
                mCalibrateLevelTwoBtn.setEnabled(false);
                mCalibrateResultOneTv.setText("SENSOR Null");
                mCalibrateResultOneTv.setTextColor(Color.RED);
                Log.e(TAG, "sensor is null");
            }
        }
    }

    /**
     * Refreshes the two level readouts from the sensor's calibration JSON. The work is posted to
     * the main-looper Handler, so callers on any thread get the view updates on the UI thread.
     */
    private void updateFakeProximityCalibrationData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFakeProximitySensor != null) {
                    JSONObject calibrateData = mFakeProximitySensor.getSensorCalibrationData();
                    if (mProximityLevelOneOffsetTv != null) {
                        // Key choice, traced: native-with-fake on QCOM reads
                        // ps0_distance_1cm_value, native-with-fake elsewhere reads
                        // ps0_distance_1cm_delta, and the other sensors read threshold_1. A
                        // missing key shows -1.
                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                                mProximityLevelOneOffsetTv.setText(String.format(Locale.US, "%d",
                                        calibrateData.optInt("ps0_distance_1cm_value", -1)));
                            } else {
                                mProximityLevelOneOffsetTv.setText(String.format(Locale.US, "%d",
                                        calibrateData.optInt("ps0_distance_1cm_delta", -1)));
                            }
                        } else {
                            mProximityLevelOneOffsetTv.setText(String.format(Locale.US, "%d",
                                    calibrateData.optInt("threshold_1", -1)));
                        }
                    }
                    // Same selection as level one, using ps0_distance_value, ps0_distance_delta or
                    // threshold_2, with -1 shown when the key is absent.
                    if (mProximityLevelTwoOffsetTv != null) {
                        if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                                mProximityLevelTwoOffsetTv.setText(String.format(Locale.US, "%d",
                                        calibrateData.optInt("ps0_distance_value", -1)));
                            } else {
                                mProximityLevelTwoOffsetTv.setText(String.format(Locale.US, "%d",
                                        calibrateData.optInt("ps0_distance_delta", -1)));
                            }
                        } else {
                            mProximityLevelTwoOffsetTv.setText(String.format(Locale.US, "%d",
                                    calibrateData.optInt("threshold_2", -1)));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen re-reads the stored calibration values, so the readouts
        // reflect earlier runs and not just this session.
        updateFakeProximityCalibrationData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // for mtk-arch, we should unregister sensor listener when destroy;
        if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            unregisterFakeProximitySensor();
        }
    }

    /**
     * Only logs each event's sensor name and values. It exists so that the sensor can be
     * registered, and so kept active, during MTK calibrations.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Bound to the main looper, so stage tasks are started and their results applied on the UI
     * thread regardless of where the message was sent.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg = " + msg.what);
            switch (msg.what) {
                case MSG_FAKE_PROXIMITY_SENSOR_OFFSET_CALIBRATE:
                    // calibration mode handed to the sensor, depends on the sensor architecture
                    int calibrateMode = 0;
                    if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        calibrateMode = 2;
                    } else if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                        calibrateMode = 6;
                    }
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            // On MTK the sensor must have a registered listener during
                            // calibration. The 200 ms sleep gives the new registration that long
                            // before the calibration call begins.
                            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                                    SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                registerFakeProximitySensor();
                                SystemClock.sleep(200);
                            }
                            super.onPreExecute();
                        }
                        @Override
                        protected void onPostExecute(Integer calResut) {
                            super.onPostExecute(calResut);
                            Log.i(TAG, "calResut = " + calResut);
                            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                                    SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                // Unregistered before the result is examined, so the listener is
                                // removed whether the stage passed or failed.
                                unregisterFakeProximitySensor();
                            }
                            // A result of 0 marks the offset stage passed. It then relabels the
                            // level-one button, reveals and enables level two, and shows the 3cm
                            // or 4cm tip for the next step.
                            if (calResut == 0) {
                                mOffsetCalibrationPass = true;
                                if (mNeedChangeTitle) {
                                    mCalibrateLevelOneBtn.setText(R.string.proximity_level_one_calibrate_summary_1cm);
                                } else {
                                    mCalibrateLevelOneBtn.setText(R.string.proximity_level_one_calibrate_summary);
                                }
                                mCalibrateLevelTwoBtn.setVisibility(View.VISIBLE);
                                mCalibrateLevelTwoBtn.setEnabled(true);
                                if (mNeedChangeTitle) {
                                    mCalibrationTipTv.setText(R.string.fake_proxmity_3cm_calibration_info);
                                } else {
                                    mCalibrationTipTv.setText(R.string.fake_proxmity_4cm_calibration_info);
                                }
                                mOffsetCalibrateResultTv.setText(R.string.proximity_offset_calibrate_pass);
                            } else {
                                mOffsetCalibrateResultTv.setTextColor(Color.RED);
                                mOffsetCalibrateResultTv.setText(R.string.proximity_offset_calibrate_fail);
                                TestRecord record = new TestRecord(ReserveTestResult.FAKE_PROXIMITY_CALIBRATION);
                                record.setEntrance(TestEntrance.MANUAL_TEST);
                                record.setTestResult(TestResult.FAIL);
                                record.setFailCause("offset cali failed");
                                TestRecordAssistant.saveTestRecord(record);
                            }
                            // DONE is sent after both outcomes. It only saves a PASS record when
                            // every flag is already true, so an early-stage message does nothing.
                            mHandler.sendEmptyMessage(MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_DONE);
                        }
                    }.execute(mFakeProximitySensor, calibrateMode);
                    break;
                case MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_LEVEL_ONE:
                    // Reuses the calibrateMode local declared in the first case, since switch
                    // cases share one scope. Level-one mode is 0 on QCOM SEE, 7 on
                    // native-with-fake, otherwise 1.
                    calibrateMode = 1;
                    if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        calibrateMode = 0;
                    } else if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                        calibrateMode = 7;
                    }
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                                    SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                registerFakeProximitySensor();
                                SystemClock.sleep(200);
                            }
                            super.onPreExecute();
                        }
                        @Override
                        protected void onPostExecute(Integer calResut) {
                            super.onPostExecute(calResut);
                            Log.i(TAG, "calResut = " + calResut);
                            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                                    SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                unregisterFakeProximitySensor();
                            }
                            // Success refreshes the readouts so that the new level-one value
                            // appears at once. Failure shows red text, with literal "1cm Fail"
                            // wording in the native-with-fake layout, and saves a FAIL record.
                            if (calResut == 0) {
                                mCalibrateLevelOnePass = true;
                                mCalibrateResultOneTv.setText(R.string.proximity_level_one_calibrate_pass);
                                updateFakeProximityCalibrationData();
                            } else {
                                mCalibrateResultOneTv.setTextColor(Color.RED);
                                if (mNeedChangeTitle) {
                                    mCalibrateResultOneTv.setText("1cm Fail");
                                } else {
                                    mCalibrateResultOneTv.setText(R.string.proximity_level_one_calibrate_fail);
                                }
                                TestRecord record = new TestRecord(ReserveTestResult.FAKE_PROXIMITY_CALIBRATION);
                                record.setFailCause("1cm cali failed");
                                record.setEntrance(TestEntrance.MANUAL_TEST);
                                record.setTestResult(TestResult.FAIL);
                                TestRecordAssistant.saveTestRecord(record);
                            }
                            mHandler.sendEmptyMessage(MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_DONE);
                        }
                    }.execute(mFakeProximitySensor, calibrateMode);
                    break;
                case MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_LEVEL_TWO:
                    // Level-two mode, traced: QCOM SEE gives 3 with the 1cm/3cm layout and 1
                    // otherwise, native-with-fake off QCOM gives 8, and every other architecture
                    // gives 2.
                    calibrateMode = 1;
                    if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        if (mNeedChangeTitle) {
                            calibrateMode = 3;
                        }
                    } else if (!SensorFeatureOptions.isNativeProximitySupportWithFake()) {
                        calibrateMode = 2;
                    } else {
                        calibrateMode = 8;
                    }
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPreExecute() {
                            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                                    SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                registerFakeProximitySensor();
                                SystemClock.sleep(200);
                            }
                            super.onPreExecute();
                        }
                        @Override
                        protected void onPostExecute(Integer calResut) {
                            super.onPostExecute(calResut);
                            Log.i(TAG, "calResut = " + calResut);
                            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() ||
                                    SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                                unregisterFakeProximitySensor();
                            }
                            // Success re-enables the level-one button and switches the tip to the
                            // 1cm or 2cm instruction, making level one the next step. The readouts
                            // are then refreshed.
                            if (calResut == 0) {
                                mCalibrateLevelTwoPass = true;
                                mCalibrateLevelOneBtn.setEnabled(true);
                                if (mNeedChangeTitle) {
                                    mCalibrationTipTv.setText(R.string.fake_proxmity_1cm_calibration_info);
                                    mCalibrateResultTwoTv.setText("3cm PASS");
                                } else {
                                    mCalibrationTipTv.setText(R.string.fake_proxmity_2cm_calibration_info);
                                    mCalibrateResultTwoTv.setText(R.string.proximity_level_two_calibrate_pass);
                                }
                                updateFakeProximityCalibrationData();
                            } else {
                                mCalibrateResultTwoTv.setTextColor(Color.RED);
                                if (mNeedChangeTitle) {
                                    mCalibrateResultTwoTv.setText("3cm Fail");
                                } else {
                                    mCalibrateResultTwoTv.setText(R.string.proximity_level_two_calibrate_fail);
                                }
                                TestRecord record = new TestRecord(ReserveTestResult.FAKE_PROXIMITY_CALIBRATION);
                                record.setFailCause("3cm cali failed");
                                record.setEntrance(TestEntrance.MANUAL_TEST);
                                record.setTestResult(TestResult.FAIL);
                                TestRecordAssistant.saveTestRecord(record);
                            }
                            mHandler.sendEmptyMessage(MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_DONE);
                        }
                    }.execute(mFakeProximitySensor, calibrateMode);
                    break;
                case MSG_FAKE_PROXIMITY_SENSOR_CALIBRATE_DONE:
                    // Example: offset and level two have passed, and level one now returns 0. The
                    // third flag is set, so this branch shows a green pass, hides both per-level
                    // results and saves the PASS record.
                    if (mOffsetCalibrationPass && mCalibrateLevelOnePass
                            && mCalibrateLevelTwoPass) {
                        mOffsetCalibrateResultTv.setText(R.string.pass);
                        mOffsetCalibrateResultTv.setTextColor(Color.GREEN);
                        mCalibrateResultOneTv.setVisibility(View.GONE);
                        mCalibrateResultTwoTv.setVisibility(View.GONE);
                        TestRecord record = new TestRecord(ReserveTestResult.FAKE_PROXIMITY_CALIBRATION);
                        record.setEntrance(TestEntrance.MANUAL_TEST);
                        record.setTestResult(TestResult.PASS);
                        TestRecordAssistant.saveTestRecord(record);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers at the fastest delay through the engineer sensor manager. The flag makes a second
     * call a no-op until the listener has been unregistered.
     */
    private void registerFakeProximitySensor() {
        if (!mFakeProximitySensorRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    mFakeProximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
            mFakeProximitySensorRegistered = true;
        }
    }

    /**
     * Removes this activity's listener and clears the flag, so a later calibration can register
     * again. Calls without a prior registration do nothing.
     */
    private void unregisterFakeProximitySensor() {
        if (mFakeProximitySensorRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mFakeProximitySensorRegistered = false;
        }
    }
}
