/*
 * Shows live readings and stored calibration gains from a rear spectrum sensor and its companion
 * flicker sensor on one test screen. onCreate binds the views and fetches both sensors from
 * EngineerSensorManager. onResume shows the module name and the per-channel gains read from the
 * spectrum sensor's calibration JSON, then registers listeners for both sensors at the fastest
 * rate; onPause unregisters them. The mALLSensorRegistered flag is shared between those two steps
 * so each registration is matched by one unregistration. Spectrum events are mapped by fixed array
 * position to channel views, and on platforms without the QCOM SEE architecture three channels are
 * first rescaled by a packed IR rate.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FlickerSensor;
import com.oplus.engineermode.sensornew.sensor.SpectrumSensor;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpectrumSensorTest extends Activity {

    private static final String TAG = "SpectrumSensorTest";

    private SensorManager mSensorManager;
    /**
     * Either sensor may be null when the device lacks it; onResume, registration and
     * unregistration each check before use.
     */
    private SpectrumSensor mSpectrumSensor;
    private FlickerSensor mFlickerSensor = null;
    /**
     * True between a registerSpectrumSensor call and the next unregisterSpectrumSensor call, even
     * if only one of the two sensors was present and registered.
     */
    private boolean mALLSensorRegistered = false;
    /**
     * The CaliGain views below are written only once per onResume, from the calibration JSON, and
     * are not touched by sensor events.
     */
    private TextView mXLCaliGain1;
    private TextView mXLCaliGain2;
    private TextView mYCaliGain1;
    private TextView mYCaliGain2;
    private TextView mZCaliGain1;
    private TextView mZCaliGain2;
    private TextView mF1CaliGain1;
    private TextView mF1CaliGain2;
    private TextView mF2CaliGain1;
    private TextView mF2CaliGain2;
    private TextView mF3CaliGain1;
    private TextView mF3CaliGain2;
    private TextView mF4CaliGain1;
    private TextView mF4CaliGain2;
    private TextView mF5CaliGain1;
    private TextView mF5CaliGain2;
    private TextView mF6CaliGain1;
    private TextView mF6CaliGain2;
    private TextView mF7CaliGain1;
    private TextView mF7CaliGain2;
    private TextView mF8CaliGain1;
    private TextView mF8CaliGain2;
    private TextView mNIRCaliGain1;
    private TextView mNIRCaliGain2;
    private TextView mVISCaliGain1;
    private TextView mVISCaliGain2;
    private TextView mFCaliGain1;
    private TextView mFCaliGain2;

    /**
     * The Data views below, plus mCCTMean and mLuxMean, are rewritten on every spectrum event;
     * mFlicker1 and mFlicker2 on every flicker event.
     */
    private TextView mXLData;
    private TextView mYData;
    private TextView mZData;
    private TextView mF1Data;
    private TextView mF2Data;
    private TextView mF3Data;
    private TextView mF4Data;
    private TextView mF5Data;
    private TextView mF6Data;
    private TextView mF7Data;
    private TextView mF8Data;
    private TextView mNIRData;
    private TextView mVISData;
    private TextView mFData;
    private TextView mFlicker1;
    private TextView mFlicker2;
    private TextView mCCTMean;
    private TextView mLuxMean;
    private TextView mIRrate;
    private TextView mDeviceModel;
    private TextView mX;
    private TextView mY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.back_spectrum_sensor_test);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Both lookups may return null, so every later use is guarded rather than assumed to
        // succeed.
        mSpectrumSensor = (SpectrumSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SpectrumSensor, true);
        mFlickerSensor = (FlickerSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearFlickerSensor, true);

        mDeviceModel = (TextView) findViewById(R.id.back_spectrum_sensor_device_model);

        mXLData = (TextView) findViewById(R.id.back_spectrum_sensor_XL_data);
        mXLCaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_XL_data_gain1);
        mXLCaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_XL_data_gain2);
        mYData = (TextView) findViewById(R.id.back_spectrum_sensor_Y_data);
        mYCaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_Y_data_gain1);
        mYCaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_Y_data_gain2);
        mZData = (TextView) findViewById(R.id.back_spectrum_sensor_Z_data);
        mZCaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_Z_data_gain1);
        mZCaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_Z_data_gain2);

        mF1Data = (TextView) findViewById(R.id.back_spectrum_sensor_F1_data);
        mF1CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F1_data_gain1);
        mF1CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F1_data_gain2);
        mF2Data = (TextView) findViewById(R.id.back_spectrum_sensor_F2_data);
        mF2CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F2_data_gain1);
        mF2CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F2_data_gain2);
        mF3Data = (TextView) findViewById(R.id.back_spectrum_sensor_F3_data);
        mF3CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F3_data_gain1);
        mF3CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F3_data_gain2);
        mF4Data = (TextView) findViewById(R.id.back_spectrum_sensor_F4_data);
        mF4CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F4_data_gain1);
        mF4CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F4_data_gain2);
        mF5Data = (TextView) findViewById(R.id.back_spectrum_sensor_F5_data);
        mF5CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F5_data_gain1);
        mF5CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F5_data_gain2);
        mF6Data = (TextView) findViewById(R.id.back_spectrum_sensor_F6_data);
        mF6CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F6_data_gain1);
        mF6CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F6_data_gain2);
        mF7Data = (TextView) findViewById(R.id.back_spectrum_sensor_F7_data);
        mF7CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F7_data_gain1);
        mF7CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F7_data_gain2);
        mF8Data = (TextView) findViewById(R.id.back_spectrum_sensor_F8_data);
        mF8CaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F8_data_gain1);
        mF8CaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F8_data_gain2);
        mNIRData = (TextView) findViewById(R.id.back_spectrum_sensor_NIR_data);
        mNIRCaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_NIR_data_gain1);
        mNIRCaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_NIR_data_gain2);
        mVISData = (TextView) findViewById(R.id.back_spectrum_sensor_VIS_data);
        mVISCaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_VIS_data_gain1);
        mVISCaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_VIS_data_gain2);
        mFData = (TextView) findViewById(R.id.back_spectrum_sensor_F_data);
        mFCaliGain1 = (TextView) findViewById(R.id.back_spectrum_sensor_F_data_gain1);
        mFCaliGain2 = (TextView) findViewById(R.id.back_spectrum_sensor_F_data_gain2);
        mFlicker1 = (TextView) findViewById(R.id.back_spectrum_sensor_Flicker1_data);
        mFlicker2 = (TextView) findViewById(R.id.back_spectrum_sensor_Flicker2_data);

        mXLData = (TextView) findViewById(R.id.back_spectrum_sensor_XL_data);
        mYData = (TextView) findViewById(R.id.back_spectrum_sensor_Y_data);
        mZData = (TextView) findViewById(R.id.back_spectrum_sensor_Z_data);
        mF1Data = (TextView) findViewById(R.id.back_spectrum_sensor_F1_data);
        mF2Data = (TextView) findViewById(R.id.back_spectrum_sensor_F2_data);
        mF3Data = (TextView) findViewById(R.id.back_spectrum_sensor_F3_data);
        mF4Data = (TextView) findViewById(R.id.back_spectrum_sensor_F4_data);
        mF5Data = (TextView) findViewById(R.id.back_spectrum_sensor_F5_data);
        mF6Data = (TextView) findViewById(R.id.back_spectrum_sensor_F6_data);
        mF7Data = (TextView) findViewById(R.id.back_spectrum_sensor_F7_data);
        mF8Data = (TextView) findViewById(R.id.back_spectrum_sensor_F8_data);
        mFData = (TextView) findViewById(R.id.back_spectrum_sensor_F_data);
        mNIRData = (TextView) findViewById(R.id.back_spectrum_sensor_NIR_data);
        mVISData = (TextView) findViewById(R.id.back_spectrum_sensor_VIS_data);
        // Lux and CCT views are bound only here, and the spectrum listener writes to them on every
        // event.
        mLuxMean = (TextView) findViewById(R.id.back_spectrum_sensor_Lux_mean_data);
        mCCTMean = (TextView) findViewById(R.id.back_spectrum_sensor_CCT_mean_data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing sensor or module name is shown as text in the device-model view, so the screen
        // still explains why no data appears.
        if (mSpectrumSensor == null) {
            Log.i(TAG, "mSpectrumSensor is null ");
            mDeviceModel.setText("SpectrumSensor NULL");
        } else {
            String module = mSpectrumSensor.getSensorModule();
            if (module == null) {
                module = "SpectrumSensor Module NULL";
            }
            mDeviceModel.setText(module);
        }
        // Only mFlicker1 gets the missing-sensor text; mFlicker2 keeps its layout default.
        if (mFlickerSensor == null) {
            Log.i(TAG, "mFlickerSensor is null ");
            mFlicker1.setText("Flicker NULL");
        }

        // With neither sensor present nothing is registered, mALLSensorRegistered stays false, and
        // the matching onPause call does nothing.
        if (mSpectrumSensor == null && mFlickerSensor == null) {
            return;
        }

        if (mSpectrumSensor != null) {
            // Each gain is read with getInt, so a missing or non-integer key throws JSONException;
            // views filled before that key keep the new values, and those after it keep whatever
            // they showed before.
            JSONObject sensorData = mSpectrumSensor.getSensorCalibrationData();
            Log.d(TAG, "cali data is " + sensorData.toString());
            try {
                mXLCaliGain1.setText(sensorData.getInt("XL_cali_gain1") + "");
                mXLCaliGain2.setText(sensorData.getInt("XL_cali_gain2") + "");
                mYCaliGain1.setText(sensorData.getInt("Y_cali_gain1") + "");
                mYCaliGain2.setText(sensorData.getInt("Y_cali_gain2") + "");
                mZCaliGain1.setText(sensorData.getInt("Z_cali_gain1") + "");
                mZCaliGain2.setText(sensorData.getInt("Z_cali_gain2") + "");

                mF1CaliGain1.setText(sensorData.getInt("F1_cali_gain1") + "");
                mF1CaliGain2.setText(sensorData.getInt("F1_cali_gain2") + "");
                mF2CaliGain1.setText(sensorData.getInt("F2_cali_gain1") + "");
                mF2CaliGain2.setText(sensorData.getInt("F2_cali_gain2") + "");
                mF3CaliGain1.setText(sensorData.getInt("F3_cali_gain1") + "");
                mF3CaliGain2.setText(sensorData.getInt("F3_cali_gain2") + "");
                mF4CaliGain1.setText(sensorData.getInt("F4_cali_gain1") + "");
                mF4CaliGain2.setText(sensorData.getInt("F4_cali_gain2") + "");
                mF5CaliGain1.setText(sensorData.getInt("F5_cali_gain1") + "");
                mF5CaliGain2.setText(sensorData.getInt("F5_cali_gain2") + "");
                mF6CaliGain1.setText(sensorData.getInt("F6_cali_gain1") + "");
                mF6CaliGain2.setText(sensorData.getInt("F6_cali_gain2") + "");
                mF7CaliGain1.setText(sensorData.getInt("F7_cali_gain1") + "");
                mF7CaliGain2.setText(sensorData.getInt("F7_cali_gain2") + "");
                mF8CaliGain1.setText(sensorData.getInt("F8_cali_gain1") + "");
                mF8CaliGain2.setText(sensorData.getInt("F8_cali_gain2") + "");

                mNIRCaliGain1.setText(sensorData.getInt("NIR_cali_gain1") + "");
                mNIRCaliGain2.setText(sensorData.getInt("NIR_cali_gain2") + "");
                mVISCaliGain1.setText(sensorData.getInt("VIS_cali_gain1") + "");
                mVISCaliGain2.setText(sensorData.getInt("VIS_cali_gain2") + "");
                mFCaliGain1.setText(sensorData.getInt("F_cali_gain1") + "");
                mFCaliGain2.setText(sensorData.getInt("F_cali_gain2") + "");
            } catch (JSONException e1) {
                Log.e(TAG, "JSONException ");
                Log.i(TAG, e1.getMessage());
            }
        }
        // Registration runs on every resume, after the calibration text, so data starts flowing
        // only once the screen is visible.
        registerSpectrumSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause stops fastest-rate delivery while the activity is hidden; the
        // flag lets the next onResume register again.
        unregisterSpectrumSensor();
    }

    private void registerSpectrumSensor() {
        // The flag check keeps a second resume without a pause from adding duplicate listener
        // registrations.
        if (!mALLSensorRegistered) {
            Log.i(TAG, "registerSpectrumSensor ");
            if (mSpectrumSensor != null) {
                mSensorManager.registerListener(mmSpectrumSensorEventListener, mSpectrumSensor.getSensor(),
                        SensorManager.SENSOR_DELAY_FASTEST);
            }

            if (mFlickerSensor != null) {
                mSensorManager.registerListener(mFlickerSensorEventListener, mFlickerSensor.getSensor(),
                        SensorManager.SENSOR_DELAY_FASTEST);
            }
            mALLSensorRegistered = true;
        }
    }

    private void unregisterSpectrumSensor() {
        // Each listener is unregistered only if its sensor exists, matching what
        // registerSpectrumSensor registered.
        if (mALLSensorRegistered) {
            Log.i(TAG, "unregisterSpectrumSensor ");
            if (mSpectrumSensor != null) {
                mSensorManager.unregisterListener(mmSpectrumSensorEventListener);
            }

            if (mFlickerSensor != null) {
                mSensorManager.unregisterListener(mFlickerSensorEventListener);
            }
            mALLSensorRegistered = false;
        }
    }

    /**
     * Receives spectrum samples and writes each array position to a fixed channel view; it only
     * reads the values and keeps no state between events.
     */
    private SensorEventListener mmSpectrumSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            // Events with zero or one value are only logged; longer events are read at positions 0
            // through 14.
            if (event.values.length > 1) {
                // On QCOM SEE platforms the values are shown as delivered: 0 is CCT, 1 is Z, 2 is
                // Y, 3 is XL, 4 is VIS, 5 is NIR, 6 to 13 are F1 to F8, and 14 is lux.
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    mCCTMean.setText(event.values[0] + "");
                    mZData.setText(event.values[1] + "");
                    mYData.setText(event.values[2] + "");
                    mXLData.setText(event.values[3] + "");

                    mVISData.setText(event.values[4] + "");
                    mNIRData.setText(event.values[5] + "");
                    mF1Data.setText(event.values[6] + "");
                    mF2Data.setText(event.values[7] + "");
                    mF3Data.setText(event.values[8] + "");
                    mF4Data.setText(event.values[9] + "");
                    mF5Data.setText(event.values[10] + "");
                    mF6Data.setText(event.values[11] + "");
                    mF7Data.setText(event.values[12] + "");
                    mF8Data.setText(event.values[13] + "");
                    mLuxMean.setText(event.values[14] + "");
                } else {
                    // Positions 2, 3 and 4 are cast to int because each holds a packed word: the
                    // low 16 bits are a raw count, and bits 16 to 23 of positions 2 and 3 carry
                    // the low and high bytes of the IR rate.
                    int[] data = new int[3];
                    data[0] = (int) (event.values[2]);
                    data[1] = (int) (event.values[3]);
                    data[2] = (int) (event.values[4]);

                    // IR rate is packed into the upper bits of the first two channel values
                    int IRRate = ((data[0] >> 16) & 0x00FF) | ((data[1] >> 8) & 0xFF00);

                    // Each raw count is multiplied by 512 and divided by the IR rate. A rate of
                    // zero is replaced by 0.5, which avoids dividing by zero and doubles the count
                    // times 512. The product is at most 65535 * 512 = 33553920, which fits in an
                    // int before the float conversion.
                    float y = (float) (((data[0]) & 0xFFFF) * 512) / (float) (IRRate == 0 ? 0.5 : IRRate);

                    // Worked example: position 2 = 0x00040100 gives rate low byte 4 and Y count
                    // 256; position 3 = 0x00000200 gives rate high byte 0 and XL count 512. The
                    // rate is 4, so y = 256*512/4 = 32768 and xl = 512*512/4 = 65536.
                    float xl = (float) (((data[1]) & 0xFFFF) * 512) / (float) (IRRate == 0 ? 0.5 : IRRate);

                    // VIS uses the same rate, but its own upper bits are not read, so only its low
                    // 16 bits count.
                    float vis = (float) (((data[2]) & 0xFFFF) * 512) / (float) (IRRate == 0 ? 0.5 : IRRate);
                    // Positions 0, 1 and 5 through 14 are shown unchanged here, with the same
                    // meaning as in the QCOM branch; only Y, XL and VIS are rescaled.
                    mCCTMean.setText(event.values[0] + "");
                    mZData.setText(event.values[1] + "");
                    mYData.setText(y + "");
                    mXLData.setText(xl + "");

                    mVISData.setText(vis + "");
                    mNIRData.setText(event.values[5] + "");
                    mF1Data.setText(event.values[6] + "");
                    mF2Data.setText(event.values[7] + "");
                    mF3Data.setText(event.values[8] + "");
                    mF4Data.setText(event.values[9] + "");
                    mF5Data.setText(event.values[10] + "");
                    mF6Data.setText(event.values[11] + "");
                    mF7Data.setText(event.values[12] + "");
                    mF8Data.setText(event.values[13] + "");
                    mLuxMean.setText(event.values[14] + "");
                }
            }

        }

        // Accuracy changes are ignored; the views change only when new samples arrive.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Receives flicker samples and shows the first two values; it only reads the values and keeps
     * no state between events.
     */
    private SensorEventListener mFlickerSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            // The length check ensures both positions 0 and 1 exist before they are read.
            if (event.values.length > 1) {
                mFlicker1.setText(event.values[0] + "");
                mFlicker2.setText(event.values[1] + "");
            }
        }

        // As with the spectrum listener, accuracy changes have no effect on the display.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
