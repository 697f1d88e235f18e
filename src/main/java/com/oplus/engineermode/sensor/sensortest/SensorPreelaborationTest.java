/*
 * Runs factory calibration of the ambient light sensor and the proximity sensor, and judges each
 * result against min/max thresholds that can be edited on screen and are stored in shared
 * preferences. onResume loads the thresholds, registers live listeners and reads the current
 * proximity calibration values. Each calibration button parses its two thresholds, saves them and
 * runs a SensorCalibrateAsyncTask. The proximity steps then read the calibration data back on a
 * background thread and judge it on the UI thread. Proximity calibration is a two-step chain: a
 * passing offset calibration is the only thing that enables the distance button, and isProCali
 * hides live proximity readings while the chain runs.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SharedPreferencesHelper;
import com.oplus.engineermode.sensor.mmi.LightSensorResult;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FakeProximitySensor;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

public class SensorPreelaborationTest extends Activity implements View.OnClickListener {
    private static final String TAG = "SensorPreelaborationTest";

    private TextView mLightStateTv;
    private TextView mProxResultTv;
    private TextView mDistanceCaliResultTv;
    private TextView mLightResultTv;
    private TextView mOffsetStateTv;
    private TextView mDistanceStateTv;
    private TextView mCrossTalkTv;
    private EditText mLightCaliMinValue;
    private EditText mLightCaliMaxValue;
    private EditText mOffsetCaliMinValue;
    private EditText mOffsetCaliMaxValue;
    private EditText mDistanceCaliMinValue;
    private EditText mDistanceCaliMaxValue;
    private Button mLightCaliBtn;
    private Button mOffsetCaliBtn;
    private Button mDistanceCaliBtn;
    private Button mUnlockInputBtn;
    /**
     * Read by mProximitySensorListener; while true, incoming proximity events do not change the
     * screen.
     */
    private boolean isProCali;

    /**
     * Threshold pairs for the three checks. Each check uses exclusive bounds. The values come from
     * preferences in onResume and are overwritten when a button parses the edit fields.
     */
    private int min_light_cali_para;
    private int max_light_cali_para;
    private int min_ps_offset_cal_value;
    private int max_ps_offset_cal_value;
    private int min_distance_near_value;
    private int max_distance_delta_value;

    private SensorManager mSensorManager;
    private LinearLayout mContentLayout;

    private LightSensor mLightSensor;
    private Sensor mScreenLightSensorInstance;
    private WiseLightSensor mScreenLightSensor;

    private EngineerSensor mTargetProxSensor;
    /**
     * Written both by the light calibration result and by getLightData on every wise light event,
     * so the live readout can replace the value the calibration stored.
     */
    private int mLightCaliPara;
    /**
     * Filled from optInt with a default of -1, so -1 means not read yet or the key was absent.
     */
    private int mPsOffset = -1;
    private int mPsCal = -1;
    private int mPsDelta = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_foreend_test);
        mLightStateTv = findViewById(R.id.light_state);

        mLightResultTv = findViewById(R.id.light_cal_result_tv);
        mLightCaliMinValue = findViewById(R.id.light_cali_min_value_et);
        mLightCaliMaxValue = findViewById(R.id.light_cali_max_value_et);
        mLightCaliBtn = findViewById(R.id.light_calibration_btn);
        mOffsetCaliBtn = findViewById(R.id.offset_calibration_btn);
        mOffsetStateTv = findViewById(R.id.offset_state_tv);
        mCrossTalkTv = findViewById(R.id.ps_offset_tv);
        mProxResultTv = findViewById(R.id.offset_cali_result_tv);
        mOffsetCaliMinValue = findViewById(R.id.offset_cali_min_value_et);
        mOffsetCaliMaxValue = findViewById(R.id.offset_cali_max_value_et);
        mDistanceStateTv = findViewById(R.id.distance_state_tv);
        mDistanceCaliBtn = findViewById(R.id.distance_calibration_btn);
        mDistanceCaliResultTv = findViewById(R.id.distance_cali_result_tv);
        mDistanceCaliMinValue = findViewById(R.id.distance_cali_min_value_et);
        mDistanceCaliMaxValue = findViewById(R.id.distance_cali_max_value_et);

        mContentLayout = findViewById(R.id.factory_main_ly);
        mUnlockInputBtn = findViewById(R.id.sensor_preelaboration_unlock_btn);

        mLightCaliBtn.setOnClickListener(this);
        mOffsetCaliBtn.setOnClickListener(this);
        mDistanceCaliBtn.setOnClickListener(this);
        mUnlockInputBtn.setOnClickListener(this);
        // Stays disabled until refreshPsOffsetAndPsCalValueForJudge sees a passing offset result.
        mDistanceCaliBtn.setEnabled(false);

        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

        // Exactly one of mScreenLightSensor and mLightSensor is looked up, and the other stays
        // null. The light listener and onResume check both for null for this reason.
        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
            mScreenLightSensor = (WiseLightSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.WiseLightSensor, true);
            // Non-null only on the wise light path; onResume registers the raw Sensor for this
            // path directly with SensorManager.
            mScreenLightSensorInstance = mScreenLightSensor != null ?
                    mScreenLightSensor.getSensor() : null;
            Log.d(TAG, "WiseLightSensorSupport mScreenLightSensor = " + (mScreenLightSensor != null));
        }
        else {
            mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.LightSensor, true);
            Log.d(TAG, "LightSensor");
        }

        // Either sensor type is stored as the EngineerSensor base type, so every later proximity
        // call treats them the same.
        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mTargetProxSensor = (FakeProximitySensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.FakeProximitySensor, true);
        } else {
            mTargetProxSensor = (ProximitySensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        }

        Log.d(TAG, "mTargetProxSensor == null " + (mTargetProxSensor == null));

        // Threshold fields start locked, and only a passed verification in unlockParamInput
        // unlocks them.
        mLightCaliMinValue.setEnabled(false);
        mLightCaliMaxValue.setEnabled(false);
        mOffsetCaliMinValue.setEnabled(false);
        mOffsetCaliMaxValue.setEnabled(false);
        mDistanceCaliMinValue.setEnabled(false);
        mDistanceCaliMaxValue.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_calibration_btn:
                try {
                    // Both thresholds must parse before calibration runs. If only the second parse
                    // fails, min_light_cali_para already holds the new value, and the check stops
                    // without starting calibration.
                    min_light_cali_para = Integer.parseInt(mLightCaliMinValue.getText().toString().trim());
                    max_light_cali_para = Integer.parseInt(mLightCaliMaxValue.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Log.i(TAG, "invalid light threshold input");
                    break;
                }
                lightCaliTest();
                break;
            case R.id.offset_calibration_btn:
                try {
                    // Max is parsed first here, so a failed min parse leaves the new max assigned
                    // and skips offsetCali.
                    max_ps_offset_cal_value = Integer.parseInt(mOffsetCaliMaxValue.getText().toString().trim());
                    min_ps_offset_cal_value = Integer.parseInt(mOffsetCaliMinValue.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Log.i(TAG, "invalid offset threshold input");
                    break;
                }
                offsetCali();
                break;
            case R.id.distance_calibration_btn:
                try {
                    min_distance_near_value = Integer.parseInt(mDistanceCaliMinValue.getText().toString().trim());
                    max_distance_delta_value = Integer.parseInt(mDistanceCaliMaxValue.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Log.i(TAG, "invalid distance threshold input");
                    break;
                }
                distanceCali();
                break;
            case R.id.sensor_preelaboration_unlock_btn:
                // The button is re-enabled as soon as unlockParamInput returns.
                mUnlockInputBtn.setEnabled(false);
                unlockParamInput();
                mUnlockInputBtn.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored calibration off the UI thread and shows ps0_offset plus ps0_value. For
     * example, 120 and 300 show 420. If the data is null, the crosstalk view stays as it was.
     */
    private void refreshPsOffsetValue() {
        if (mTargetProxSensor != null) {
            CompletableFuture.supplyAsync(() -> mTargetProxSensor.getSensorCalibrationData()).
                    whenComplete(((calibrationData, throwable) -> {
                int totalCrossTalk;
                if (calibrationData != null) {
                    mPsOffset = calibrationData.optInt("ps0_offset", -1);
                    mPsCal = calibrationData.optInt("ps0_value", -1);

                    totalCrossTalk = mPsOffset + mPsCal;
                    runOnUiThread(() -> {
                        mCrossTalkTv.setVisibility(View.VISIBLE);
                        mCrossTalkTv.setText("PsOffset+PsCal:" + totalCrossTalk);
                    });
                }
            }));
        }
    }

    /**
     * Unlike refreshPsOffsetValue, this updates the label even when the data is null, so it then
     * shows the previous mPsDelta, which starts at -1.
     */
    private void refreshPsDeltaValue() {
        if (mTargetProxSensor != null) {
            CompletableFuture.supplyAsync(() -> mTargetProxSensor.getSensorCalibrationData()).
                    whenComplete(((calibrationData, throwable) -> {
                if (calibrationData != null) {
                    mPsDelta = calibrationData.optInt("ps0_distance_delta", -1);
                }
                runOnUiThread(() -> {
                    mDistanceStateTv.setVisibility(View.VISIBLE);
                    mDistanceStateTv.setText("3cm PsDelta: " + mPsDelta);
                });
            }));
        }
    }

    /**
     * The thresholds are saved before calibration starts, so they persist even when calibration
     * fails. The task runs on whichever light sensor onCreate chose.
     */
    private void lightCaliTest() {
        Log.d(TAG, "Start test lightCaliTest");
        SharedPreferencesHelper.updateIntSharedPreferences(this,
                "min_light_cali_para", min_light_cali_para);
        SharedPreferencesHelper.updateIntSharedPreferences(this,
                "max_light_cali_para", max_light_cali_para);
        mLightCaliBtn.setEnabled(false);

        new SensorCalibrateAsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                LightSensorResult mResult = new LightSensorResult();
                // A task result of 0 is treated as success. Only then, and only if getTargetSensor
                // returns a sensor, is the result marked 1 and cali_para read, defaulting to -1 if
                // the key is absent.
                if (integer == 0) {
                    EngineerSensor engineerSensor = getTargetSensor();
                    if (engineerSensor != null) {
                        mResult.mResult = 1;
                        mResult.mParameter = engineerSensor.getSensorCalibrationData().optInt("cali_para", -1);
                        mLightCaliPara = mResult.mParameter;
                    }
                } else {
                    mResult.mResult = 0;
                }
                Log.i(TAG, "result = " + (int) mResult.mResult + ", parameter = "
                        + mResult.mParameter);

                // A calibration can succeed and still fail here. With min 50 and max 4000,
                // cali_para 1000 passes, and cali_para 50 or 4000 fails.
                if (mResult.mResult == 1) {
                    if (isValidLightCaliPara(mLightCaliPara)) {
                        mLightResultTv.setText(R.string.light_calibrate_result);
                        mLightResultTv.append(" cali_para = " + mLightCaliPara);
                        mLightResultTv.setTextColor(Color.GREEN);
                    } else {
                        Log.d(TAG, "Start isValidLightCaliPara Fail");
                        mLightResultTv.setText(R.string.fail);
                        mLightResultTv.setTextColor(Color.RED);
                        mLightCaliBtn.setEnabled(true);
                    }
                } else {
                    Log.d(TAG, "Start Light Cali Fail");
                    mLightResultTv.setText("Cali Fail");
                    mLightResultTv.setTextColor(Color.RED);
                }
                // Runs on every path, so the light button always becomes usable again after a run.
                mLightCaliBtn.setEnabled(true);
            }
        }.execute(SensorFeatureOptions.isWiseLightSensorSupport() ? mScreenLightSensor : mLightSensor);
    }

    /**
     * Both bounds are exclusive, so a value equal to either threshold fails.
     */
    private boolean isValidLightCaliPara(int mLightCaliPara) {
        boolean result = false;
        Log.d(TAG, "Light value =" + mLightCaliPara
                + " min =" + min_light_cali_para + " max =" + max_light_cali_para);
        if (mLightCaliPara > min_light_cali_para && mLightCaliPara < max_light_cali_para) {
            result = true;
        }
        return result;
    }

    /**
     * Both proximity buttons stay disabled until this run is judged, which blocks a distance run
     * on stale offset data.
     */
    private void offsetCali() {
        Log.d(TAG, "Start offsetCali");
        SharedPreferencesHelper.updateIntSharedPreferences(this,
                "max_ps_offset_cal_value", max_ps_offset_cal_value);
        SharedPreferencesHelper.updateIntSharedPreferences(this,
                "min_ps_offset_cal_value", min_ps_offset_cal_value);
        mOffsetCaliBtn.setEnabled(false);
        mDistanceCaliBtn.setEnabled(false);

        // Set before the task starts. It is cleared after distanceCali finishes, when the offset
        // calibration task fails, or on the next onResume, so live proximity updates stay hidden
        // across both steps.
        isProCali = true;

        new SensorCalibrateAsyncTask() {
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // The success path leaves both buttons disabled. The asynchronous judge then
                // enables either the distance button on a pass or the offset button on a fail.
                if (integer == 0) {
                    Log.d(TAG, "offsetCali data = " +
                            mTargetProxSensor.getSensorCalibrationData().toString());
                    refreshPsOffsetAndPsCalValueForJudge();
                } else {
                    Log.d(TAG, "offset Cali Fail");
                    mProxResultTv.setText("Cali Fail");
                    mProxResultTv.setTextColor(Color.RED);
                    mOffsetCaliBtn.setEnabled(true);
                    isProCali = false;
                }
            }
        }.execute(mTargetProxSensor);
    }

    /**
     * Reads ps0_offset and ps0_value on the common pool, then posts the pass/fail verdict to the
     * UI thread. If the data is null, the previous mPsOffset and mPsCal are reused. With both at
     * -1 the sum is -2, which fails the default minimum of 50.
     */
    private void refreshPsOffsetAndPsCalValueForJudge() {
        if (mTargetProxSensor != null) {
            CompletableFuture.supplyAsync(() -> mTargetProxSensor.getSensorCalibrationData()).
                    whenComplete(((calibrationData, throwable) -> {
                        if (calibrationData != null) {
                            mPsOffset = calibrationData.optInt("ps0_offset", -1);
                            mPsCal = calibrationData.optInt("ps0_value", -1);
                        }

                        runOnUiThread(new Runnable() {
                            // This field initializer runs on the background thread when the
                            // Runnable is built, so the sum is fixed before run() executes on the
                            // UI thread.
                            int crossTalk = mPsOffset + mPsCal;
                            @Override
                            public void run() {
                                if (isValidPsOffsetAndPsCalValue(crossTalk)) {
                                    mProxResultTv.setText(R.string.prox_calibrate_result);
                                    mProxResultTv.setTextColor(Color.GREEN);
                                    mDistanceCaliBtn.setEnabled(true);
                                } else {
                                    mProxResultTv.setText(R.string.fail);
                                    mProxResultTv.setTextColor(Color.RED);
                                    mOffsetCaliBtn.setEnabled(true);
                                }
                                mCrossTalkTv.setVisibility(View.VISIBLE);
                                mCrossTalkTv.setText("PsOffset+PsCal: " + crossTalk);
                            }
                        });
                    }));
        }
    }

    /**
     * Exclusive range check. With the defaults 50 and 10000, a sum of 420 passes, and 50 or 10000
     * fails.
     */
    private boolean isValidPsOffsetAndPsCalValue(int crossTalk) {
        boolean result = false;
        Log.d(TAG, "PsOffset PsCal value=" + crossTalk + " max =" + max_ps_offset_cal_value
                + " min =" + min_ps_offset_cal_value);
        if ((crossTalk > min_ps_offset_cal_value)
                && (crossTalk < max_ps_offset_cal_value)) {
            result = true;
        }
        return result;
    }

    /**
     * Saves the distance thresholds, then runs calibration with an extra argument of 3, marked in
     * the code as 3cm, alongside the proximity sensor.
     */
    private void distanceCali() {
        Log.d(TAG, "Start distanceCali");
        SharedPreferencesHelper.updateIntSharedPreferences(this,
                "min_distance_near_value", min_distance_near_value);
        SharedPreferencesHelper.updateIntSharedPreferences(this,
                "max_distance_delta_value", max_distance_delta_value);
        mDistanceCaliBtn.setEnabled(false);
        mOffsetCaliBtn.setEnabled(false);

        int near = 3; //3cm
        new SensorCalibrateAsyncTask() {
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (integer == 0) {
                    Log.d(TAG, "distanceCali Data = " + mTargetProxSensor
                            .getSensorCalibrationData().toString());
                    refreshPsDeltaValueForJudge();
                } else {
                    mDistanceCaliResultTv.setText("Cali Fail");
                    mDistanceCaliResultTv.setTextColor(Color.RED);
                }
                // These run on success and failure alike. The offset button comes back and the
                // distance button is locked again, so each new distance run needs a fresh passing
                // offset run. Clearing isProCali lets live proximity readings show again while the
                // success-path judge still runs in the background.
                mOffsetCaliBtn.setEnabled(true);
                mDistanceCaliBtn.setEnabled(false);
                isProCali = false;
            }
        }.execute(mTargetProxSensor, near);
    }

    /**
     * Reads ps0_distance_delta in the background and judges it on the UI thread. When the data is
     * null, the previous mPsDelta is judged and displayed.
     */
    private void refreshPsDeltaValueForJudge() {
        if (mTargetProxSensor != null) {
            CompletableFuture.supplyAsync(() -> mTargetProxSensor.getSensorCalibrationData()).
                    whenComplete(((calibrationData, throwable) -> {
                        if (calibrationData != null) {
                            Log.d(TAG, "refreshPsDelta calibrationData:" + calibrationData.toString());
                            mPsDelta = calibrationData.optInt("ps0_distance_delta", -1);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isValidDeltaValue(mPsDelta)) {
                                    mDistanceCaliResultTv.setText(R.string.pass);
                                    mDistanceCaliResultTv.setTextColor(Color.GREEN);
                                } else {
                                    mDistanceCaliResultTv.setText(R.string.fail);
                                    mDistanceCaliResultTv.setTextColor(Color.RED);
                                }
                                mDistanceStateTv.setVisibility(View.VISIBLE);
                                mDistanceStateTv.setText("3cm PsDelta: " + mPsDelta);
                            }
                        });
                    }));
        }
    }

    /**
     * Exclusive range check. With the defaults 40 and 1000, a delta of 40 fails and 41 passes.
     */
    private boolean isValidDeltaValue(int deltaValue) {
        boolean result = false;
        Log.d(TAG, "mPsDelta value=" + deltaValue + " min=" + min_distance_near_value
                + " max=" + max_distance_delta_value);
        if ((deltaValue > min_distance_near_value)
                && (deltaValue < max_distance_delta_value)) {
            result = true;
        }
        return result;
    }

    /**
     * Scales the raw reading by row_coe/1000 and cali_para/1000, but only when both are positive.
     * Otherwise the reading is just truncated to int. For example, 200 with row_coe 1000 and
     * cali_para 1500 gives 300. It also stores cali_para in mLightCaliPara and dereferences
     * mScreenLightSensor, so callers must first confirm that sensor exists.
     */
    private int getLightData(final float data) {
        JSONObject jsonObject = mScreenLightSensor.getSensorCalibrationData();
        mLightCaliPara = jsonObject.optInt("cali_para", -1);
        final int caliItem = jsonObject.optInt("row_coe", 1000);
        int als = (int) data;

        if (mLightCaliPara > 0 && caliItem > 0) {
            als = (int) ((data * caliItem / 1000f * mLightCaliPara / 1000f));
        }
        return als;
    }

    /**
     * One listener serves both light paths and tells them apart by event sensor type. Only the
     * wise path applies the getLightData scaling; the plain path shows the raw float.
     */
    private SensorEventListener mLightSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            if (mScreenLightSensor != null &&
                    event.sensor.getType() == mScreenLightSensor.getSensorType()) {
                mLightStateTv.setText("Light: " + getLightData(event.values[0]) + " CaliPara:"
                        + mLightCaliPara);
            }
            if (mLightSensor != null && event.sensor.getType() == mLightSensor.getSensorType()) {
                mLightStateTv.setText("Light: " + (event.values[0]) + " CaliPara:" +
                        mLightCaliPara);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener mProximitySensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            // Events are ignored during the offset/distance chain. Otherwise the background is
            // black when values[0] is above 0 and green when it is 0 or below.
            if (!isProCali && mTargetProxSensor != null
                    && mTargetProxSensor.getSensorType() == event.sensor.getType()) {
                Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s", event.sensor.getName(), Arrays.toString(event.values)));
                mOffsetStateTv.setText("proximity state: " + event.values[0]);
                if (event.values[0] > 0) {
                    mContentLayout.setBackgroundColor(Color.BLACK);
                } else {
                    mContentLayout.setBackgroundColor(Color.GREEN);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Thresholds are reloaded from preferences on every resume, which overwrites any unsaved edits
     * in the fields with the stored values or the defaults.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = SharedPreferencesHelper.getSharedPreferences(this);
        min_light_cali_para = sp.getInt("min_light_cali_para", 50);
        max_light_cali_para = sp.getInt("max_light_cali_para", 4000);

        min_ps_offset_cal_value = sp.getInt("min_ps_offset_cal_value", 50);
        max_ps_offset_cal_value = sp.getInt("max_ps_offset_cal_value", 10000);

        min_distance_near_value = sp.getInt("min_distance_near_value", 40);
        max_distance_delta_value = sp.getInt("max_distance_delta_value", 1000);

        mLightCaliMinValue.setText(String.valueOf(min_light_cali_para));
        mLightCaliMaxValue.setText(String.valueOf(max_light_cali_para));
        mOffsetCaliMinValue.setText(String.valueOf(min_ps_offset_cal_value));
        mOffsetCaliMaxValue.setText(String.valueOf(max_ps_offset_cal_value));
        mDistanceCaliMinValue.setText(String.valueOf(min_distance_near_value));
        mDistanceCaliMaxValue.setText(String.valueOf(max_distance_delta_value));

        if (mScreenLightSensorInstance != null) {
            mSensorManager.registerListener(mLightSensorEventListener,
                    mScreenLightSensorInstance, SensorManager.SENSOR_DELAY_FASTEST);
            }
        if (mLightSensor != null) {
            mSensorManager.registerListener(mLightSensorEventListener,
                    mLightSensor.getSensor(), SensorManager.SENSOR_DELAY_FASTEST);
        }
        if (mTargetProxSensor != null) {
            // Proximity is registered through EngineerSensorManager rather than SensorManager,
            // matching the unregister call in onPause.
            EngineerSensorManager.getInstance().registerListener(mProximitySensorListener, mTargetProxSensor,
                    SensorManager.SENSOR_DELAY_UI);
        }

        refreshPsOffsetValue();
        refreshPsDeltaValue();
        // Resetting the flag here re-enables live proximity display even if a calibration chain
        // was still running before the pause.
        isProCali = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the light listener from every sensor it was registered on, whichever light path
        // was used.
        mSensorManager.unregisterListener(mLightSensorEventListener);
        EngineerSensorManager.getInstance().unregisterListener(mProximitySensorListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a verification dialog with key mode 0. Only a passed verification unlocks the six
     * threshold fields; a failed check only logs, and cancel or dismiss does nothing.
     */
    private void unlockParamInput() {

        ShowVerifyDialog showVerifyDialog = new ShowVerifyDialog(this);
        showVerifyDialog.setVerifyKeyMode(0);
        showVerifyDialog.setTitle(getString(R.string.preelaboration_unlock_botton_tips));
        showVerifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onPositiveClick(boolean isVerifyPass) {
                if (isVerifyPass) {
                    mLightCaliMinValue.setEnabled(true);
                    mLightCaliMaxValue.setEnabled(true);
                    mOffsetCaliMinValue.setEnabled(true);
                    mOffsetCaliMaxValue.setEnabled(true);
                    mDistanceCaliMinValue.setEnabled(true);
                    mDistanceCaliMaxValue.setEnabled(true);
                } else {
                    Log.i(TAG, "wrong passwd");
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

}
