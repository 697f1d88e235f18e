/*
 * Shows live readings from up to one colour sensor and one flicker sensor, picked by boolean
 * Intent extras, along with the colour sensor's stored calibration values. onCreate resolves both
 * sensors through the EngineerSensorManager singleton and binds the text views. onResume shows the
 * calibration JSON and registers both listeners, and onPause unregisters them. The listeners write
 * each event straight into the bound views, and the shared mALLSensorRegistered flag keeps
 * registration and unregistration paired across resume and pause cycles.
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
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FlickerSensor;
import com.oplus.engineermode.sensornew.sensor.RearFlickerSensor;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RGBSensorTest extends Activity {
    private static final String TAG = "RGBSensorTest";
    /**
     * Intent extra keys read in onCreate. Each is a boolean, and when several are true the one
     * checked last wins, because each block overwrites the sensor fields.
     */
    private static final String FRONT_TEST = "FRONT_TEST";
    private static final String BACK_TEST = "BACK_TEST";
    private static final String MAIN_WISE_LEFT = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT = "MAIN_WISE_RIGHT";
    private static final int FRONT = 1;
    private static final int BACK = 2;

    private SensorManager mSensorManager;
    private EngineerSensor mRGBSensor;
    private TextView mRData;
    private TextView mCCTMean;
    private TextView mGData;
    private TextView mBData;
    private TextView mCData;
    private TextView mWData;
    private TextView mFData;
    private TextView mIRrate;
    private TextView mLuxMean;
    private TextView mX;
    private TextView mY;
    private TextView mFlicker1;

    private TextView mRCali;
    private TextView mGCali;
    private TextView mBCali;
    private TextView mCCali;
    private TextView mWCali;
    private TextView mFCali;
    private TextView mFlicker2;
    /**
     * True between a registerRGBSensor call and the next unregisterRGBSensor call, so either can
     * run repeatedly without registering a listener twice or unregistering one that was never
     * added.
     */
    private boolean mALLSensorRegistered = false;
    /**
     * Selects which value layout the colour listener reads. It is set only by the two main-wise
     * extras.
     */
    private boolean mIswiseRGBSensor = false;

    /**
     * Holds either the front FlickerSensor or the RearFlickerSensor; the assignment in onCreate
     * shows RearFlickerSensor is a FlickerSensor subtype.
     */
    private FlickerSensor mFlickerSensor;

    /**
     * Events with 10 or fewer values are logged but ignored, so the views keep the last numbers
     * shown.
     */
    private SensorEventListener mRGBSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s", event.sensor.getName(), Arrays.toString(event.values)));
            if (event.values.length > 10) {
                if (!mIswiseRGBSensor) {
                    // Default layout: index 0 is CCT, 1 to 5 are R, G, B, C and W, 6 is the IR
                    // rate, 7 and 8 are x and y, and 9 is lux. Each float is cast to int, which
                    // truncates toward zero, so 4250.9 shows as 4250.
                    mCCTMean.setText("" + (int) event.values[0]);
                    mRData.setText("" + (int) event.values[1]);
                    mGData.setText("" + (int) event.values[2]);
                    mBData.setText("" + (int) event.values[3]);
                    mCData.setText("" + (int) event.values[4]);
                    mWData.setText("" + (int) event.values[5]);
                    mIRrate.setText("" + (int) event.values[6]);
                    mX.setText("" + (int) event.values[7]);
                    mY.setText("" + (int) event.values[8]);
                    mLuxMean.setText("" + (int) event.values[9]);
                } else {
                    // CCT, LUX, R, G, B, C
                    mCCTMean.setText("" + (int) event.values[0]);
                    // The wise layout still has to pass the length check above even though it only
                    // reads indices 0 to 5, and it leaves the W, IR, x and y views unchanged.
                    mLuxMean.setText("" + (int) event.values[1]);
                    mRData.setText("" + (int) event.values[2]);
                    mGData.setText("" + (int) event.values[3]);
                    mBData.setText("" + (int) event.values[4]);
                    mCData.setText("" + (int) event.values[5]);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };


    /**
     * Shows the first two values as raw floats without an int cast, so 120 appears as 120.0.
     * Events with fewer than two values are ignored.
     */
    private SensorEventListener mFlickerSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s", event.sensor.getName(), Arrays.toString(event.values)));
            if (event.values.length > 1) {
                mFlicker1.setText("" + event.values[0]);
                mFlicker2.setText("" + event.values[1]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_temperature_test);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The four extras are checked independently, not as else-if. With none set, both sensor
        // fields stay null, and onResume then shows the NULL markers and registers nothing.
        if (getIntent().getBooleanExtra(FRONT_TEST, false)) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
            mFlickerSensor = (FlickerSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FlickerSensor, true);
            Log.d(TAG, "RGBSensor");
        }
        if (getIntent().getBooleanExtra(BACK_TEST, false)) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
            mFlickerSensor = (RearFlickerSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearFlickerSensor, true);
            Log.d(TAG, "RearRGBSensor");
        }
        // Both main-wise variants pair their own colour sensor with the front flicker sensor and
        // switch the listener to the wise value layout.
        if (getIntent().getBooleanExtra(MAIN_WISE_LEFT, false)) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
            mFlickerSensor = (FlickerSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FlickerSensor, true);
            setTitle(R.string.main_wise_rgb_sensor_left_test);
            mIswiseRGBSensor = true;
            Log.d(TAG, "MainWiseRGBSensorLeft");
        }
        if (getIntent().getBooleanExtra(MAIN_WISE_RIGHT, false)) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
            mFlickerSensor = (FlickerSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FlickerSensor, true);
            setTitle(R.string.main_wise_rgb_sensor_right_test);
            mIswiseRGBSensor = true;
            Log.d(TAG, "MainWiseRGBSensorRight");
        }
        mRData = (TextView) findViewById(R.id.color_r_data);
        mRCali = (TextView) findViewById(R.id.color_r_cali);
        mGData = (TextView) findViewById(R.id.color_g_data);
        mGCali = (TextView) findViewById(R.id.color_g_cali);
        mBData = (TextView) findViewById(R.id.color_b_data);
        mBCali = (TextView) findViewById(R.id.color_b_cali);
        mCData = (TextView) findViewById(R.id.color_c_data);
        mCCali = (TextView) findViewById(R.id.color_c_cali);
        mWData = (TextView) findViewById(R.id.color_w_data);
        mWCali = (TextView) findViewById(R.id.color_w_cali);
        mFData = (TextView) findViewById(R.id.color_f_data);
        mFCali = (TextView) findViewById(R.id.color_f_cali);
        mLuxMean = (TextView) findViewById(R.id.color_lux_data);
        mIRrate = (TextView) findViewById(R.id.color_ir_rate);
        mCCTMean = (TextView) findViewById(R.id.color_cct_mean);

        mFlicker1 = (TextView) findViewById(R.id.color_flicker1);
        mFlicker2 = (TextView) findViewById(R.id.color_flicker2);
        mX = (TextView) findViewById(R.id.color_x);
        mY = (TextView) findViewById(R.id.color_y);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing sensor is reported in a view that would otherwise hold its data: the R
        // calibration field for the colour sensor, and the first flicker field for the flicker
        // sensor.
        if (mRGBSensor == null) {
            Log.i(TAG, "mRGBSensor is null ");
            mRCali.setText("RGBSensor NULL");
        }
        if (mFlickerSensor == null) {
            Log.i(TAG, "mFlickerSensor is null ");
            mFlicker1.setText("Flicker NULL");
        }
        // With neither sensor present nothing is registered, so mALLSensorRegistered stays false
        // and the unregister call in onPause does nothing.
        if (mRGBSensor == null && mFlickerSensor == null) {
            return;
        }
        if (mRGBSensor != null) {
            JSONObject calibrationData = mRGBSensor.getSensorCalibrationData();
            Log.d(TAG, "cali data is " + calibrationData.toString());
            // getInt throws JSONException when a key is missing or not numeric. Fields set before
            // the failing key keep their new values, the rest keep their earlier text, and the
            // listeners are still registered below.
            try {
                mRCali.setText(calibrationData.getInt("R_cali") + "");
                mGCali.setText(calibrationData.getInt("G_cali") + "");
                mBCali.setText(calibrationData.getInt("B_cali") + "");
                mCCali.setText(calibrationData.getInt("C_cali") + "");
                mWCali.setText(calibrationData.getInt("W_cali") + "");
                mFCali.setText(calibrationData.getInt("F_cali") + "");
            } catch (JSONException e) {
                Log.e(TAG, "JSONException ");
                Log.i(TAG, e.getMessage());
            }
        }
        registerRGBSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops fastest-rate event delivery while the activity is paused;
        // onResume registers again.
        unregisterRGBSensor();
    }


    /**
     * Registers each non-null sensor at SENSOR_DELAY_FASTEST and sets the flag even if only one of
     * the two was registered.
     */
    private void registerRGBSensor() {
        Log.i(TAG, "registerRGBSensor ");
        if (!mALLSensorRegistered) {
            if (mRGBSensor != null) {
                mSensorManager.registerListener(mRGBSensorEventListener, mRGBSensor.getSensor(), SensorManager.SENSOR_DELAY_FASTEST);
            }
            if (mFlickerSensor != null) {
                mSensorManager.registerListener(mFlickerSensorEventListener, mFlickerSensor.getSensor(), SensorManager.SENSOR_DELAY_FASTEST);
            }
            mALLSensorRegistered = true;
        }
    }

    /**
     * Removes each listener whose sensor is non-null. The sensor fields only change in onCreate,
     * so these are the same listeners the last register call added.
     */
    private void unregisterRGBSensor() {
        Log.i(TAG, "unregisterRGBSensor ");
        if (mALLSensorRegistered) {
            if (mRGBSensor != null) {
                mSensorManager.unregisterListener(mRGBSensorEventListener);
            }
            if (mFlickerSensor != null) {
                mSensorManager.unregisterListener(mFlickerSensorEventListener);
            }
            mALLSensorRegistered = false;
        }
    }
}
