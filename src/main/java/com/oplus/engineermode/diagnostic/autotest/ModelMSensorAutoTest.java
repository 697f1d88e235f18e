/*
 * Checks the magnetometer interactively: onResume registers this activity for orientation and
 * magnetic field events, and onPause unregisters it. Magnetic readings are shown per axis and
 * compared with the first reading, and once every axis has moved past the threshold the result is
 * set to pass and the activity finishes. Orientation events only drive the heading display, in
 * degrees and as a compass name. A back press returns the fail code with a reason extra.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;

public class ModelMSensorAutoTest extends ModelTestItemBaseActivity implements SensorEventListener {
    private static final String TAG = "ModelMSensorAutoTest";
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    private static final String DEGREESYMBOL = "\u00B0";
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    private Sensor mMSensor;
    private TextView mTextViewZ;
    private TextView mTextViewX;
    private TextView mTextViewY;
    private TextView mTextViewO;
    private TextView mTextViewSens;
    private boolean xPass = false;
    private boolean yPass = false;
    private boolean zPass = false;
    private float mAngleZ;
    private float mAngleY;
    private float mAngleX;
    /**
     * The first magnetic event becomes the baseline; the flag is never reset in onResume, so the
     * baseline is kept across pause and resume of the same instance.
     */
    private boolean mFirstTime = true;
    /**
     * Compared with a strict greater-than: with baseline X = 20, a reading of 31 passes X
     * (difference 11), while 30 does not (difference exactly 10).
     */
    private static final float TEST_PASS_THRESHOLD = 10;
    private TextView mTextViewDir;
    /**
     * Twelve entries in four groups of three, one per 90-degree quadrant: a cardinal point at
     * indices 0, 3, 6 and 9, followed by the two names for the first and second 45 degrees of that
     * quadrant.
     */
    private int[] mDirectionArray = new int[] {
        R.string.North,
        R.string.NorthEast,
        R.string.EastNorth,
        R.string.East,
        R.string.EastSouth,
        R.string.SouthEast,
        R.string.South,
        R.string.SouthWest,
        R.string.WestSouth,
        R.string.West,
        R.string.WestNorth,
        R.string.NorthWest,
    };
    private RelativeLayout mButtonLayout;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mTextViewSens.setText(String.valueOf(accuracy));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            Log.i(TAG, "TYPE_MAGNETIC_FIELD : X=" + event.values[0] + ", Y="
                    + event.values[1] + ", Z=" + event.values[2]);
            mTextViewX.setText(String.valueOf(event.values[0]));
            mTextViewY.setText(String.valueOf(event.values[1]));
            mTextViewZ.setText(String.valueOf(event.values[2]));
            // The comparisons below still run on this same event, but each difference is zero, so
            // no axis can pass on the baseline event.
            if (mFirstTime) {
                mAngleX = event.values[0];
                mAngleY = event.values[1];
                mAngleZ = event.values[2];

                mFirstTime = false;
            }
            if (!mFirstTime) {
                // Each axis flag latches once set, so the axes may pass at different times and in
                // any order.
                if (Math.abs(event.values[0] - mAngleX) > TEST_PASS_THRESHOLD) {
                    Log.i(TAG, "TYPE_MAGNETIC_FIELD X Pass");
                    xPass = true;
                }
            }
            if (!mFirstTime) {
                if (Math.abs(event.values[1] - mAngleY) > TEST_PASS_THRESHOLD) {
                    Log.i(TAG, "TYPE_MAGNETIC_FIELD Y Pass");
                    yPass = true;
                }
            }
            if (!mFirstTime) {
                if (Math.abs(event.values[2] - mAngleZ) > TEST_PASS_THRESHOLD) {
                    Log.i(TAG, "TYPE_MAGNETIC_FIELD Z Pass");
                    zPass = true;
                }
            }
            // Pass needs all three axes; if there is no magnetometer, this branch never runs and
            // the test cannot pass.
            if (xPass && yPass && zPass) {
                ModelMSensorAutoTest.this.setResult(RESULT_CODE_PASS);
                finish();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            Log.i(TAG, "TYPE_ORIENTATION : DIR=" + event.values[0]);
            // The int cast truncates the heading, so 359.7 is shown as 359 degrees.
            mTextViewO.setText(((int) event.values[0]) + DEGREESYMBOL);
            mTextViewDir.setText(getOrientationResId(event.values[0]));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostic_msensor_test);

        mTextViewX = (TextView) this.findViewById(R.id.m_angle_x);
        mTextViewY = (TextView) this.findViewById(R.id.m_angle_y);
        mTextViewZ = (TextView) this.findViewById(R.id.m_angle_z);
        mTextViewO = (TextView) this.findViewById(R.id.m_angle_show);
        mTextViewSens = (TextView) this.findViewById(R.id.m_sensitivity_show);
        mTextViewDir = (TextView) this.findViewById(R.id.m_angle_dir);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The judgement buttons are hidden unless running inside the model test flow.
        if (!isInModelTest()) {
            mButtonLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            mButtonLayout.setVisibility(View.GONE);
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mMSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        } else {
            Log.e(TAG, "SENSOR_SERVICE is invalid");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each sensor is registered separately, so a missing orientation sensor only loses the
        // heading display.
        if (mSensorManager != null && mOrientationSensor != null) {
            mSensorManager.registerListener(this, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            Log.e(TAG, "SENSOR_SERVICE or OrientationSensor is invalid");
        }

        if (mSensorManager != null && mMSensor != null) {
            mSensorManager.registerListener(this, mMSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            Log.e(TAG, "SENSOR_SERVICE or MSensor is invalid");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Removes this listener from both sensors in one call.
            mSensorManager.unregisterListener(this);
        } else {
            Log.e(TAG, "SENSOR_SERVICE is invalid");
        }
    }

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        backIntent.putExtra("PHENOMENON", getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, backIntent);
        super.onBackPressed();
        finish();
    }

    // Maps a heading in degrees to a compass direction name, followed by the offset within its 45-degree sector.
    private String getOrientationResId(float orientation) {
        // Truncates and wraps into 0..359, e.g. -30 becomes (-30 + 360) % 360 = 330.
        int orientationInt = ((int) orientation + 360) % 360;
        String result;
        if (orientationInt % 90 == 0) {
            // Exact multiples of 90 map to the cardinal entries with no offset, e.g. 180 gives
            // index 6, South.
            int resId = mDirectionArray[orientationInt / 90 * 3];
            result = getResources().getString(resId);
        } else {
            // Picks quadrant * 3 plus 1 or 2, depending on the 45-degree half; e.g. 100 gives 3 +
            // 0 + 1 = 4, EastSouth with offset 10, and 135 gives 3 + 1 + 1 = 5, SouthEast with
            // offset 0.
            int resId = mDirectionArray[3 * (orientationInt / 90) + (orientationInt % 90) / 45 + 1];
            String dir = getResources().getString(resId);
            result = dir + (orientationInt % 45);
        }

        return result;
    }
}
