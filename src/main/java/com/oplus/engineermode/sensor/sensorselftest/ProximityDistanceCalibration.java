/*
 * Runs proximity sensor calibration from a screen. It picks the front or rear proximity sensor
 * from the launching Intent, shows stored calibration values each time the screen resumes, and
 * starts offset, distance and per-parameter calibrations as background SensorCalibrateAsyncTask
 * runs whose results come back on the main thread. Offset calibration has to pass before the
 * distance button is enabled, and each run disables the buttons while it starts. On MTK sensor
 * architectures a listener is registered while the screen is resumed, and a main-looper Handler
 * polls the current reading every 100 ms into the current-value field until onPause unregisters
 * it. On dual-sensor devices each value is shown as a comma-separated pair.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.sensor.RearProximitySensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONObject;

public class ProximityDistanceCalibration extends Activity implements View.OnClickListener {
    private static final String TAG = "ProximityDistanceCalibration";
    /**
     * This Intent extra value selects the rear sensor. An absent or empty extra selects the front
     * sensor, and any other value selects none, which onResume reports as "Sensor Not Found".
     */
    private static final String SENSOR_TYPE = "REAR";
    /**
     * These flags go to sensorRawDataEnableDisable. onResume enables and onPause disables, so
     * raw-data reporting is on only while the screen is resumed.
     */
    private static final int DISABLE_SENSOR = 0;
    private static final int ENABLE_SENSOR = 1;
    /**
     * Poll period of the handler loop, so the current value refreshes about ten times a second.
     */
    private static final int MILLIS_UPDATE_PROXIMITY_MEAN_DELAY = 100;
    private static final int MSG_UPDATE_PROXIMITY_MEAN = 900001;
    private TextView mPsCurrentTv;
    private TextView mPsOffsetTv;
    private TextView mPsCalTv;
    private TextView mPsDeltaTv;
    private TextView mPsNearTv;
    private TextView mCalibrateResultTv;
    private Button mOffsetCalibrateBtn;
    private Button mDistanceCalibrateBtn;
    private Button mCalibrateParam1Btn;
    private Button mCalibrateParam2Btn;

    /**
     * Values come from the sensor's stored calibration JSON, with -1 when a key is missing or not
     * numeric. Calibration and near values are reset to 0 on each onResume.
     */
    private int mPsCal;
    /**
     * Latest polled reading, written only by the handler loop.
     */
    private int mPsCurrent;
    private int mPsNear;
    private int mPsDelta;
    private int mPsOffset;
    private String mSensorType;
    /**
     * Keeps registration from happening twice and also keeps the polling loop alive, because
     * handleMessage reschedules only while this is true.
     */
    private boolean mListenerRegisted = false;
    private ProximitySensor mProximitySensor;
    public static final int CALIBRATE_RARAM_1 = 1;
    public static final int CALIBRATE_RARAM_2 = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.proximity_distance_calibration_layout);
        Intent intent = getIntent();
        // This is null when the extra is absent. TextUtils.isEmpty treats null and "" alike, so
        // both select the front sensor below.
        mSensorType = intent.getStringExtra("SENSOR_TYPE");
        mPsCurrentTv = findViewById(R.id.prox_mean_current);
        mPsOffsetTv = findViewById(R.id.prox_offset_tv);
        mPsCalTv = findViewById(R.id.prox_cal_mean);
        mPsNearTv = findViewById(R.id.prox_near_mean);
        mPsDeltaTv = findViewById(R.id.prox_mean_delta);
        mCalibrateResultTv = findViewById(R.id.calibrate_result_tv);

        // The mean readout section is hidden on QCOM SEE architecture.
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            findViewById(R.id.mean_layout).setVisibility(View.GONE);
        }

        mOffsetCalibrateBtn = findViewById(R.id.offset_calibrate_btn);
        mOffsetCalibrateBtn.setOnClickListener(this);
        mDistanceCalibrateBtn = findViewById(R.id.distance_calibrate_btn);
        mDistanceCalibrateBtn.setOnClickListener(this);
        mCalibrateParam1Btn = findViewById(R.id.distance_calibrate_param1_btn);
        mCalibrateParam1Btn.setOnClickListener(this);
        mCalibrateParam2Btn = findViewById(R.id.distance_calibrate_param2_btn);
        mCalibrateParam2Btn.setOnClickListener(this);

        // A missing or empty extra gives the front sensor and "REAR" gives the rear sensor. Any
        // other value leaves mProximitySensor null, which disables both calibration buttons in
        // onResume.
        if (TextUtils.isEmpty(mSensorType)) {
            mProximitySensor = (ProximitySensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        } else if (SENSOR_TYPE.equals(mSensorType)) {
            // The rear sensor is stored in the ProximitySensor field, so all later calls go
            // through the ProximitySensor API.
            mProximitySensor = (RearProximitySensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearProximitySensor, true);
            setTitle(R.string.rear_proxmity_distance_calibration);
        }

        // Per-parameter calibration buttons appear only for a found sensor that reports several
        // calibration parameters.
        if (mProximitySensor == null || !mProximitySensor.isMultiParam()) {
            mCalibrateParam1Btn.setVisibility(View.GONE);
            mCalibrateParam2Btn.setVisibility(View.GONE);
        }
    }

    /**
     * Events are only logged. The displayed value comes from the handler's polling, not from this
     * listener.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, "proximity state = " + (int) event.values[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Registers at most once, then starts the polling chain by posting the first update message.
     */
    private void registerListener() {
        if (!mListenerRegisted) {
            mListenerRegisted = true;
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mProximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_PROXIMITY_MEAN);
    }

    /**
     * Pending messages are removed first and then the flag is cleared, which stops the loop either
     * way. A queued message is dropped, and a message already being handled sees the flag false
     * and does not reschedule.
     */
    private void unRegisterListener() {
        mHandler.removeMessages(MSG_UPDATE_PROXIMITY_MEAN);
        if (mListenerRegisted) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mListenerRegisted = false;
        }
    }

    /**
     * Self-rescheduling poll on the main thread. Each update message reads the current value,
     * shows it, and posts the next message 100 ms later while the listener flag is set.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);
            if (MSG_UPDATE_PROXIMITY_MEAN == msg.what) {
                if (mListenerRegisted) {
                    mPsCurrent = OplusSensorFeatureHelper.getProximitySensorPs();
                    // On MTK 2.0 the helper reading is replaced by the rounded raw data of the
                    // front or rear sensor; for example, 123.5 becomes 124.
                    if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        float rawData = 0;
                        if (TextUtils.isEmpty(mSensorType)) {
                            rawData = OplusSensorFeatureHelper.getSensorRawData(Sensor.TYPE_PROXIMITY);
                        } else if (SENSOR_TYPE.equals(mSensorType)) {
                            rawData = OplusSensorFeatureHelper.getSensorRawData(mProximitySensor.getSensorType());
                        }
                        mPsCurrent = Math.round(rawData);
                        Log.i(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT rawData: " + rawData + ", mPsCurrent: " + mPsCurrent);
                    }
                    mPsCurrentTv.setText(Integer.toString(mPsCurrent));
                    // On dual-sensor devices the single value is replaced by the two elements from
                    // getProximityMean, element 1 first. "% 5d" adds a leading space and pads to
                    // width 5, so 42 and 7 show as "   42,7".
                    if (SensorFeatureOptions.isDualProximitySensor()) {
                        int[] valuesArray = ProximitySensor.getProximityMean(mPsCurrent);
                        mPsCurrentTv.setText(String.format(Locale.US, "% 5d,%d", valuesArray[1], valuesArray[0]));
                    }
                    // The chain ends only when unRegisterListener removes this message or clears
                    // the flag.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROXIMITY_MEAN, MILLIS_UPDATE_PROXIMITY_MEAN_DELAY);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Raw-data reporting is switched on for the same sensor that onPause switches off. For the
        // rear sensor this needs mProximitySensor, so a missing sensor leaves result false.
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            boolean result = false;
            if (TextUtils.isEmpty(mSensorType)) {
                result = OplusSensorFeatureHelper.sensorRawDataEnableDisable(Sensor.TYPE_PROXIMITY, ENABLE_SENSOR);
            } else if (SENSOR_TYPE.equals(mSensorType) && mProximitySensor != null) {
                result = OplusSensorFeatureHelper.sensorRawDataEnableDisable(mProximitySensor.getSensorType(), ENABLE_SENSOR);
            }
            Log.i(TAG, "sensorRawDataEnableDisable ENABLE_SENSOR is OK ? " + result);
        }

        // Calibration and near values are set only by a passing calibration, so they start at 0 on
        // every resume. Offset and delta stay 0 only when no sensor was found.
        mPsOffset = 0;
        mPsDelta = 0;
        mPsCal = 0;
        mPsNear = 0;
        if (null != mProximitySensor) {
            JSONObject data = mProximitySensor.getSensorCalibrationData();
            // optInt returns -1 when a key is missing or not numeric, so -1 on screen means no
            // usable stored value.
            mPsOffset = data.optInt("ps0_offset", -1);
            mPsDelta = data.optInt("ps0_distance_delta", -1);
            mPsOffsetTv.setText(Integer.toString(mPsOffset));
            mPsDeltaTv.setText(Integer.toString(mPsDelta));

            if (SensorFeatureOptions.isDualProximitySensor()) {
                int psOffset1 = data.optInt("ps1_offset", -1);
                int psDelta1 = data.optInt("ps1_distance_delta", -1);
                // "%d,% 5d" shows sensor 0 then sensor 1; for example, offsets 10 and 42 appear as
                // "10,   42".
                mPsOffsetTv.setText(String.format(Locale.US, "%d,% 5d", mPsOffset, psOffset1));
                mPsDeltaTv.setText(String.format(Locale.US, "%d,% 5d", mPsDelta, psDelta1));
            }

            // Near and calibration fields are cleared here and filled again only by passing
            // calibrations in onClick.
            mPsNearTv.setText("");
            mPsCalTv.setText("");
            mCalibrateResultTv.setVisibility(View.GONE);
            mOffsetCalibrateBtn.setEnabled(true);
            // Distance calibration stays disabled until an offset calibration passes in onClick.
            mDistanceCalibrateBtn.setEnabled(false);
            // Polling runs only on MTK 1.0 and 2.0 architectures. Elsewhere the current-value
            // field is not updated.
            if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                registerListener();
            }
        } else {
            Log.e(TAG, "can't get sensor");
            mCalibrateResultTv.setTextColor(Color.RED);
            mCalibrateResultTv.setText("Sensor Not Found");
            mCalibrateResultTv.setVisibility(View.VISIBLE);
            // With no sensor both main buttons stay disabled; the parameter buttons were already
            // hidden in onCreate.
            mOffsetCalibrateBtn.setEnabled(false);
            mDistanceCalibrateBtn.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so raw-data reporting is off whenever the screen is paused.
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            boolean result = false;
            if (TextUtils.isEmpty(mSensorType)) {
                result = OplusSensorFeatureHelper.sensorRawDataEnableDisable(Sensor.TYPE_PROXIMITY, DISABLE_SENSOR);
            } else if (SENSOR_TYPE.equals(mSensorType) && mProximitySensor != null) {
                result = OplusSensorFeatureHelper.sensorRawDataEnableDisable(mProximitySensor.getSensorType(), DISABLE_SENSOR);
            }
            Log.i(TAG, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " + result);
        }

        // Called in every case, even when polling never started; both of its steps do nothing
        // then.
        unRegisterListener();
    }

    @Override
    public void onClick(View v) {
        // Offset calibration passes no test type, so the task picks its own default. The result is
        // handled in onPostExecute on the main thread.
        if (v.getId() == R.id.offset_calibrate_btn) {
            mCalibrateResultTv.setVisibility(View.GONE);
            mOffsetCalibrateBtn.setEnabled(false);
            mDistanceCalibrateBtn.setEnabled(false);
            mCalibrateParam1Btn.setEnabled(false);
            mCalibrateParam2Btn.setEnabled(false);
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // On pass, offset and calibration values are re-read from stored data through
                    // getTargetSensor, which returns the sensor the task ran on, and the distance
                    // button is enabled. On fail only the red fail label appears and distance
                    // stays disabled.
                    if (result == SENSOR_CALIBRATE_RESULT_PASS) {
                        EngineerSensor engineerSensor = getTargetSensor();
                        if (engineerSensor != null) {
                            JSONObject data = engineerSensor.getSensorCalibrationData();
                            mPsOffset = data.optInt("ps0_offset", -1);
                            mPsCal = data.optInt("ps0_value", -1);
                            mPsOffsetTv.setText(Integer.toString(mPsOffset));
                            mPsCalTv.setText(Integer.toString(mPsCal));

                            if (SensorFeatureOptions.isDualProximitySensor()) {
                                int psOffset1 = data.optInt("ps1_offset", -1);
                                int psCal1 = data.optInt("ps1_value", -1);
                                mPsOffsetTv.setText(String.format(Locale.US, "%d,% 5d", mPsOffset, psOffset1));
                                mPsCalTv.setText(String.format(Locale.US, "%d,% 5d", mPsCal, psCal1));
                            }
                        }
                        mDistanceCalibrateBtn.setEnabled(true);
                    } else {
                        mCalibrateResultTv.setText(R.string.fail);
                        mCalibrateResultTv.setTextColor(Color.RED);
                        mCalibrateResultTv.setVisibility(View.VISIBLE);
                    }
                    // The offset button is re-enabled whatever the result, so the offset step can
                    // be repeated.
                    mOffsetCalibrateBtn.setEnabled(true);
                }
            }.execute(mProximitySensor);

            mCalibrateParam1Btn.setEnabled(true);
            mCalibrateParam2Btn.setEnabled(true);
        } else if (v.getId() == R.id.distance_calibrate_btn) {
            // Distance calibration runs with test type 3. A pass shows near value and delta with a
            // green pass label. A fail shows red and re-enables the distance button for a retry.
            // After a pass the button stays disabled until another offset pass.
            mOffsetCalibrateBtn.setEnabled(false);
            mDistanceCalibrateBtn.setEnabled(false);
            mCalibrateParam1Btn.setEnabled(false);
            mCalibrateParam2Btn.setEnabled(false);
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (result == SENSOR_CALIBRATE_RESULT_PASS) {
                        EngineerSensor engineerSensor = getTargetSensor();
                        if (engineerSensor != null) {
                            JSONObject data = engineerSensor.getSensorCalibrationData();
                            // Distance results use the ps0_distance_value and ps0_distance_delta
                            // keys, and ps1_* for the second sensor, with -1 when a key is
                            // missing.
                            mPsNear = data.optInt("ps0_distance_value", -1);
                            mPsDelta = data.optInt("ps0_distance_delta", -1);
                            mPsNearTv.setText(Integer.toString(mPsNear));
                            mPsDeltaTv.setText(Integer.toString(mPsDelta));

                            if (SensorFeatureOptions.isDualProximitySensor()) {
                                int psNear1 = data.optInt("ps1_distance_value", -1);
                                int psDelta1 = data.optInt("ps1_distance_delta", -1);
                                mPsNearTv.setText(String.format(Locale.US, "%d,% 5d", mPsNear, psNear1));
                                mPsDeltaTv.setText(String.format(Locale.US, "%d,% 5d", mPsDelta, psDelta1));
                            }
                            // The pass label is set only when getTargetSensor is non-null.
                            mCalibrateResultTv.setText(R.string.pass);
                            mCalibrateResultTv.setTextColor(Color.GREEN);
                        }
                    } else {
                        mCalibrateResultTv.setText(R.string.fail);
                        mCalibrateResultTv.setTextColor(Color.RED);
                        mDistanceCalibrateBtn.setEnabled(true);
                    }
                }
            }.execute(mProximitySensor, 3);

            mOffsetCalibrateBtn.setEnabled(true);
            mCalibrateParam1Btn.setEnabled(true);
            mCalibrateParam2Btn.setEnabled(true);
            mCalibrateResultTv.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.distance_calibrate_param1_btn) {
            // Parameter 1 runs test type 0 and parameter 2 runs test type 1. The other parameter
            // button's text is reset to white, so only the latest run shows its pass or fail
            // colour.
            mOffsetCalibrateBtn.setEnabled(false);
            mDistanceCalibrateBtn.setEnabled(false);
            mCalibrateParam1Btn.setEnabled(false);
            mCalibrateParam2Btn.setEnabled(false);

            mCalibrateParam2Btn.setTextColor(Color.WHITE);
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (result == SENSOR_CALIBRATE_RESULT_PASS) {
                        mCalibrateParam1Btn.setTextColor(Color.GREEN);
                    } else {
                        mCalibrateParam1Btn.setTextColor(Color.RED);
                    }

                    mOffsetCalibrateBtn.setEnabled(true);
                    // After a per-parameter run the distance button is disabled again, so distance
                    // calibration needs a fresh offset pass.
                    mDistanceCalibrateBtn.setEnabled(false);
                    mCalibrateParam1Btn.setEnabled(true);
                    mCalibrateParam2Btn.setEnabled(true);
                }
            }.execute(mProximitySensor, 0);
        } else if (v.getId() == R.id.distance_calibrate_param2_btn) {
            mOffsetCalibrateBtn.setEnabled(false);
            mDistanceCalibrateBtn.setEnabled(false);
            mCalibrateParam1Btn.setEnabled(false);
            mCalibrateParam2Btn.setEnabled(false);

            mCalibrateParam1Btn.setTextColor(Color.WHITE);
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (result == SENSOR_CALIBRATE_RESULT_PASS) {
                        mCalibrateParam2Btn.setTextColor(Color.GREEN);
                    } else {
                        mCalibrateParam2Btn.setTextColor(Color.RED);
                    }

                    mOffsetCalibrateBtn.setEnabled(true);
                    mDistanceCalibrateBtn.setEnabled(false);
                    mCalibrateParam1Btn.setEnabled(true);
                    mCalibrateParam2Btn.setEnabled(true);
                }
            }.execute(mProximitySensor, 1);
        }
    }
}
