/*
 * Tests the magnetic sensor by watching its three axis readings move. onCreate binds the readout
 * views, hides the judgement buttons outside model test, and looks up the orientation and magnetic
 * sensors. onResume registers this activity for both at game rate, and onPause unregisters it.
 * Each magnetic event updates the X/Y/Z readouts and keeps the first reading as a baseline. Each
 * axis then latches a pass once it drifts more than 10 from that baseline, and when all three have
 * latched the test is reported passed, or the activity finishes with 80001. Orientation events
 * show the heading in degrees and as a compass label built by getOrientationResId.
 */
package com.oplus.engineermode.sensor.modeltest;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;

public class ModelMSensorAutoTest extends ModelTestItemBaseActivity implements
        View.OnClickListener, SensorEventListener {

    /**
     * Unicode degree sign, appended to the whole-degree heading readout.
     */
    private static final String DEGREESYMBOL = "\u00b0";
    private static final String TAG = "ModelMSensorAutoTest";
    private Sensor mOrientationSensor;
    private Sensor mMSensor;
    private TextView mTextViewX;
    private TextView mTextViewY;
    private TextView mTextViewZ;
    private TextView mTextViewO;
    private TextView mTextViewDir;
    private TextView mTextViewSens;
    /**
     * Per-axis pass flags; nothing in this class sets them back to false, so once an axis has
     * passed it stays passed.
     */
    private boolean xPass = false;
    private boolean yPass = false;
    private boolean zPass = false;
    /**
     * True until the first magnetic event has been stored as the baseline in mAngleX/Y/Z.
     */
    private boolean mFirstTime = true;
    /**
     * Despite the names, these hold the first magnetic reading per axis (not an angle), and every
     * later event is compared against them.
     */
    private float mAngleX;
    private float mAngleY;
    private float mAngleZ;
    private SensorManager mSensorManager;
    private RelativeLayout mButtonLayout;
    /**
     * An axis passes when the absolute change from baseline is strictly greater than this: with
     * baseline X = 20, a reading of 31.5 passes but 30 does not.
     */
    private static final float TEST_PASS_THRESHOLD = 10.0F;

    /**
     * Twelve labels, three per 90-degree quadrant q: index 3*q is the exact cardinal direction,
     * and 3*q+1 and 3*q+2 cover the first and second 45-degree halves of that quadrant.
     */
    private int[] mDirectionArray = {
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
        R.string.NorthWest };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the magnetic sensor's accuracy is shown; orientation accuracy changes are ignored.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mTextViewSens.setText(String.valueOf(accuracy));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            Log.i(TAG, "TYPE_MAGNETIC_FIELD : X=" + sensorEvent.values[0] + ", Y="
                + sensorEvent.values[1] + ", Z=" + sensorEvent.values[2]);
            mTextViewX.setText(String.valueOf(sensorEvent.values[0]));
            mTextViewY.setText(String.valueOf(sensorEvent.values[1]));
            mTextViewZ.setText(String.valueOf(sensorEvent.values[2]));

            // On the first event the baseline is taken from that same event, so the three checks
            // below see a zero difference and nothing passes yet.
            if (mFirstTime) {
                mAngleX = sensorEvent.values[0];
                mAngleY = sensorEvent.values[1];
                mAngleZ = sensorEvent.values[2];
                mFirstTime = false;
            }
            if (!mFirstTime && Math.abs(sensorEvent.values[0] - mAngleX) > TEST_PASS_THRESHOLD) {
                Log.i(TAG, "TYPE_MAGNETIC_FIELD X Pass");
                xPass = true;
            }
            if (!mFirstTime && Math.abs(sensorEvent.values[1] - mAngleY) > TEST_PASS_THRESHOLD) {
                Log.i(TAG, "TYPE_MAGNETIC_FIELD Y Pass");
                yPass = true;
            }
            if (!mFirstTime && Math.abs(sensorEvent.values[2] - mAngleZ) > TEST_PASS_THRESHOLD) {
                Log.i(TAG, "TYPE_MAGNETIC_FIELD Z Pass");
                zPass = true;
            }

            // isInModelTest and isInExtraTest are checked separately, so when both hold, both
            // onTestPassed and the 80001 finish happen.
            if (xPass && yPass && zPass) {
                if (isInModelTest()) {
                    onTestPassed();
                }
                if (isInExtraTest()) {
                    setResult(80001);
                    finish();
                }
            }

        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            Log.i(TAG, "TYPE_ORIENTATION : DIR=" + sensorEvent.values[0]);
            // The heading is truncated to whole degrees before the degree sign is added.
            mTextViewO.setText(((int) sensorEvent.values[0]) + DEGREESYMBOL);
            mTextViewDir.setText(getOrientationResId(sensorEvent.values[0]));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msensortest);

        mTextViewX = (TextView) findViewById(R.id.m_angle_x);
        mTextViewY = (TextView) findViewById(R.id.m_angle_y);
        mTextViewZ = (TextView) findViewById(R.id.m_angle_z);
        mTextViewO = (TextView) findViewById(R.id.m_angle_show);
        mTextViewSens = (TextView) findViewById(R.id.m_sensitivity_show);
        mTextViewDir = (TextView) findViewById(R.id.m_angle_dir);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The pass/fail/retry row is only kept in model test; elsewhere the screen is a readout
        // only.
        if (!isInModelTest()) {
            mButtonLayout = findViewById(R.id.judgetment_layout);
            mButtonLayout.setVisibility(View.GONE);
        }
        // Must run after setContentView, because it looks up the button views in that layout.
        initResources();

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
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
        // Each sensor is registered on its own, so a device without an orientation sensor still
        // runs the magnetic test.
        if (mSensorManager == null || mOrientationSensor == null) {
            Log.e(TAG, "SENSOR_SERVICE or OrientationSensor is invalid");
        } else {
            mSensorManager.registerListener(this, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        if (mSensorManager == null || mMSensor == null) {
            Log.e(TAG, "SENSOR_SERVICE or MSensor is invalid");
        } else {
            mSensorManager.registerListener(this, mMSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Unregistering the listener alone removes it from both sensors registered in
            // onResume.
            mSensorManager.unregisterListener(this);
        } else {
            Log.e(TAG, "SENSOR_SERVICE is invalid");
        }
    }

    /**
     * Returns the label text itself, not a resource id. Example: 100.7 gives degree (100+360)%360
     * = 100, which is not a multiple of 90, so the index is 3*1 + 10/45 + 1 = 4 (EastSouth),
     * followed by 100%45 = 10. An input of 90 gives index 3 (East) with no number. An input of -30
     * becomes 330, giving index 3*3 + 60/45 + 1 = 11 (NorthWest) followed by 15.
     */
    private String getOrientationResId(float val) {
        int degree = ((int) val + 360) % 360;
        String direction;
        int value;
        if (((degree % 90) == 0)) {
            value = mDirectionArray[3 * (degree / 90)];
            direction = getResources().getString(value);
        } else {
            value = mDirectionArray[3 * (degree / 90) + (degree % 90) / 45 + 1];
            direction = getResources().getString(value) + (degree % 45);
        }
        return direction;
    }

    private void initResources() {
        Button btnPass = (Button) findViewById(R.id.pass);
        btnPass.setOnClickListener(this);
        // Pass is hidden, so only fail and try-again can be chosen by hand; a pass comes from the
        // sensor check.
        btnPass.setVisibility(View.GONE);
        Button btnTryAgain = (Button) findViewById(R.id.reset);
        btnTryAgain.setOnClickListener(this);
        Button btnFail = (Button) findViewById(R.id.fail);
        btnFail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button ends the screen with a result code for the caller: 3 for fail, 1 for pass, 2
        // for try again.
        switch (v.getId()) {
            case R.id.fail:
                Log.i(TAG, "fail btn onClick");
                setResult(3);
                finish();
                break;
            case R.id.pass:
                Log.i(TAG, "pass btn onClick");
                setResult(1);
                finish();
                break;
            case R.id.reset:
                Log.i(TAG, "try again btn onClick");
                setResult(2);
                finish();
                break;
            default:
                break;
        }
    }
}
