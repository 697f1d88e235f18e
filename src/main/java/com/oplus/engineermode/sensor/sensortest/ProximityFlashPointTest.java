/*
 * Runs a manual display check in which each pass click raises a full-screen gray level by 5 until
 * it reaches 255, while the fail button ends the activity. For the FLASH_POINT type, or when no
 * type is given, the proximity or fake proximity sensor is registered from onResume to onPause,
 * although its listener takes no action on the data. The REMNANTS type skips the sensor and shows
 * different guidance text. System UI is hidden on resume and restored on pause.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

public class ProximityFlashPointTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "ProximityFlashPointTest";
    /**
     * Only index 1 is compared against the intent extra; any other or absent value keeps the
     * sensor path.
     */
    private static final String[] TEST_TYPE = {"FLASH_POINT", "REMNANTS"};
    private static final int COLOR_STEP = 5;
    private static final int COLOR_MAX_VALUE = 255;
    /**
     * Number of completed steps; the gray level shown is mClickCount * COLOR_STEP.
     */
    private int mClickCount = 0;

    private ImageView mImageView;
    private Button mPassButton;
    private Button mFailButton;
    private TextView mColorValueTx;
    private String mTestType = null;

    /**
     * Cleared in onCreate for the REMNANTS type, which makes registerSensor return early.
     */
    private boolean mNeedOpenSensor = true;
    private boolean mListenerRegistered = false;
    private EngineerSensor mTargetSensor;

    private SensorEventListener mProximityListener =
            new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    int sensorType = event.sensor.getType();
                    float[] values = event.values;
                    // Events from the platform proximity type or the target sensor's type fall
                    // into empty branches and every other event returns, so no event changes any
                    // state.
                    if (sensorType == Sensor.TYPE_PROXIMITY) {
                    } else if (mTargetSensor != null
                            && sensorType == mTargetSensor.getSensorType()) {
                    } else {
                        return;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    // Do nothing
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proximity_flash_point_layout);

        Intent intent = getIntent();
        mTestType = intent.getStringExtra("TEST_TYPE");

        // TextUtils.isEmpty covers a missing extra, which getStringExtra returns as null.
        if (!TextUtils.isEmpty(mTestType) && TEST_TYPE[1].equals(mTestType)) {
            mNeedOpenSensor = false;
            ((TextView) findViewById(R.id.guid_info_text))
                    .setText(R.string.fake_proximity_remnants_detect_info);
        }

        // Hides navigation and status bar at creation; onResume hides them again through
        // SystemUiVisibilityManager and onPause resets them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        mImageView = (ImageView) findViewById(R.id.image_view);
        mPassButton = (Button) findViewById(R.id.pass_button);
        mFailButton = (Button) findViewById(R.id.fail_button);
        mColorValueTx = (TextView) findViewById(R.id.color_value);

        mPassButton.setOnClickListener(this);
        mFailButton.setOnClickListener(this);

        // Fake proximity is preferred when supported; the chosen sensor is the one registerSensor
        // attaches to.
        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mTargetSensor =
                    EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.FakeProximitySensor, true);
        } else {
            mTargetSensor =
                    EngineerSensorManager.getInstance()
                            .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor();
        SystemUiVisibilityManager.getInstance()
                .hideSystemUiElement(
                        getWindow().getInsetsController(),
                        getWindow().getDecorView(),
                        getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    public void onClick(View v) {
        Log.d(TAG, "onClick view:" + v.getTransitionName());
        switch (v.getId()) {
            case R.id.pass_button:
                doTest();
                break;
            case R.id.fail_button:
                // The failure text is set and the step count cleared just before the activity
                // finishes.
                mColorValueTx.setText(R.string.test_failed);
                mColorValueTx.setTextColor(Color.RED);
                mClickCount = 0;
                finish();
                break;
            default:
                break;
        }
    }

    private void doTest() {
        // Steps while the current level is below 255: at mClickCount 50 the level 250 passes the
        // check and the 51st click paints 255; the 52nd click fails the check, resets the count
        // and shows the done text, leaving the image at 255 until the next click paints 5.
        if (mClickCount * COLOR_STEP < COLOR_MAX_VALUE) {
            mClickCount++;
            mImageView.setBackgroundColor(
                    Color.rgb(
                            mClickCount * COLOR_STEP,
                            mClickCount * COLOR_STEP,
                            mClickCount * COLOR_STEP));
            mColorValueTx.setText(
                    "("
                            + mClickCount * COLOR_STEP
                            + ","
                            + mClickCount * COLOR_STEP
                            + ","
                            + mClickCount * COLOR_STEP
                            + ")");
            mColorValueTx.setTextColor(Color.RED);
        } else {
            mClickCount = 0;
            mColorValueTx.setText(R.string.test_done);
            mColorValueTx.setTextColor(Color.GREEN);
        }
    }

    private void registerSensor() {
        // Skipped for REMNANTS and when already registered, so repeated resumes add no duplicate
        // listener.
        if (!mNeedOpenSensor || mListenerRegistered) {
            return;
        }
        Log.i(TAG, "registerSensor");
        EngineerSensorManager.getInstance()
                .registerListener(mProximityListener, mTargetSensor, 50000);
        mListenerRegistered = true;
    }

    private void unregisterListener() {
        Log.i(TAG, "unregisterListener");
        // Makes onPause a no-op when nothing was registered, as in REMNANTS mode.
        if (!mListenerRegistered) {
            return;
        }
        EngineerSensorManager.getInstance().unregisterListener(mProximityListener);
        mListenerRegistered = false;
    }
}
