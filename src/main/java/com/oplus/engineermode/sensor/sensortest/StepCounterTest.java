/*
 * Runs a step counter check. On resume it may calibrate the engineer step counter sensor for the
 * detected sensor platform, then registers this activity as its listener. Each step counter event
 * adds the reported count to a 20-entry rolling history shown on screen. The third event marks the
 * test passed, sets a system property to "true" and, when the activity was started with the
 * "model_test" extra, returns result 1 and finishes. Pass, reset and fail buttons return results
 * 1, 2 and 3, and a broadcast carrying the exit action closes the activity from outside.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.StepCounterSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.sensornew.utils.SensorCalUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.LinkedList;
import java.util.Locale;

public class StepCounterTest extends Activity implements View.OnClickListener,
        SensorEventListener {
    private static final String TAG = "StepCounterTest";

    private static final int SLEEP_300_MILLIS = 300;
    /**
     * Number of step counter events needed to pass; the check uses equality, so the pass handling
     * runs once, on the third event.
     */
    private static final int STEP_COUNTER_TEST_PASS = 3;
    /**
     * Broadcast action that makes the activity finish; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private static final String STEPCOUNTER_ACTIVITY_EXIT = "com.oplus.autotest.stepcounter.activity.exit";

    private StepCounterSensor mStepCounterSensor;
    private TextView mStepCounterText;
    private TextView mPassTextView;

    /**
     * Counts step counter events since the activity was created; nothing resets it, so pausing and
     * resuming keeps earlier events toward the pass threshold.
     */
    private int mStepCountEventCount = 0;
    private Sensor mSensor;

    private FixLengthQueue<String> mFixLengthQueue;

    /**
     * Read once from the "model_test" extra; decides whether the judgement row is visible and
     * whether reaching the pass threshold ends the activity.
     */
    private boolean mIsInModelTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_counter_test);
        mStepCounterText  = findViewById(R.id.stepcouneer_show);
        mStepCounterText.setMovementMethod(new ScrollingMovementMethod());
        mPassTextView = findViewById(R.id.stepcouneer_pass);
        // Dismisses the keyguard, turns the screen on and keeps it on while the test runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A missing engineer sensor or a missing platform sensor both leave mSensor null, which
        // onResume checks before registering.
        mStepCounterSensor = (StepCounterSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.StepCounterSensor, true);
        if (mStepCounterSensor != null) {
            mSensor = mStepCounterSensor.getSensor();
        }
        if (mSensor == null) {
            Log.e(TAG, "sensor not found");
        }

        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        // Outside model test the pass, reset and fail row is hidden; initResources still wires the
        // buttons either way.
        if (!mIsInModelTest) {
            RelativeLayout buttonLineRelativeLayout = findViewById(R.id.judgetment_layout);
            buttonLineRelativeLayout.setVisibility(View.GONE);
        }
        initResources();
        // Keeps only the last 20 formatted counts for display.
        mFixLengthQueue = new FixLengthQueue<String>(20);

        IntentFilter filter = new IntentFilter();
        filter.addAction(STEPCOUNTER_ACTIVITY_EXIT);
        // Only senders holding the named permission can deliver the exit action; the null handler
        // means onReceive runs on the main thread.
        registerReceiver(mBroadcastReceiver, filter, "oplus.permission.engineermode.COMPONENT_SAFE", null);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void initResources() {
        Button passButton = findViewById(R.id.pass);
        passButton.setOnClickListener(this);
        // The pass button stays hidden, so a pass in model test comes from the third sensor event
        // rather than a tap.
        passButton.setVisibility(View.GONE);
        Button resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        Button failButton = findViewById(R.id.fail);
        failButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // Result codes are 1 for pass, 2 for reset and 3 for fail; each case then finishes the
        // activity.
        switch (v.getId())
        {
            case R.id.pass :
                setResult(1);
                finish();
                break;
            case R.id.reset :
                setResult(2);
                finish();
                break;
            case R.id.fail :
                setResult(3);
                finish();
                break;
            default :
                break;
        }

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "STEPCOUNTER_ACTIVITY_EXIT received");
            if (STEPCOUNTER_ACTIVITY_EXIT.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (mStepCounterSensor != null && mSensor != null) {
            // Calibration runs before registration on every resume: the QCOM path logs the
            // SensorCalUtils result, while the MTK paths log the helper's result and then sleep
            // 300 ms on the main thread before listening.
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                Log.i(TAG, "sensorcal result " + SensorCalUtils.calibrateSensor(mStepCounterSensor, 2));
            } else if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()
                    || SensorFeatureOptions.isMtkSensorArchitecture_1_0()) {
                Log.i(TAG, "doSensorCalibrate result = "
                        + OplusSensorFeatureHelper.doSensorCalibrate(mStepCounterSensor.getSensorType(), 6));
                SystemClock.sleep(SLEEP_300_MILLIS);
            }

            EngineerSensorManager.getInstance().registerListener(this, mStepCounterSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else if (mStepCounterText != null) {
            // With no sensor the text area shows the no-device string and no listener is
            // registered.
            mStepCounterText.setText(R.string.step_counter_no_device);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EngineerSensorManager.getInstance().unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            Log.i(TAG, "onSensorChanged = " + event.values[0]);
            // Each count is truncated to int and stored with a trailing newline, so a value of
            // 1523.0 becomes "1523\n".
            mFixLengthQueue.add(String.format(Locale.US, "%d\n", (int) event.values[0]));
            mStepCountEventCount++;
            if (mStepCountEventCount == STEP_COUNTER_TEST_PASS) {
                mPassTextView.setText(R.string.pass);
                mPassTextView.setTextColor(Color.GREEN);
                // Publishes the pass to the "sys.stepcounter.test.result" property.
                SystemProperties.setAsSystemServer("sys.stepcounter.test.result", "true");
                if (mIsInModelTest) {
                    setResult(1);
                    finish();
                }
            }

            // LinkedList.toString yields text such as "[12\n, 13\n]"; dropping the brackets and
            // commas leaves "12\n 13\n", so each count sits on its own line, with later lines
            // starting with a space.
            String showData = mFixLengthQueue.toString();
            mStepCounterText.setText(
                    showData.substring(1, showData.length() - 1).replace(",",""));
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * List that drops its oldest entries once it holds more than the given number of elements.
     */
    private static class FixLengthQueue<E> extends LinkedList<E> {
        private int mMaxLength;

        FixLengthQueue(int maxLength) {
            mMaxLength = maxLength;
        }

        /**
         * Appends at the tail, then removes from the head until the size is back within the limit,
         * so with a limit of 20 the 21st add drops the oldest entry; it always returns true.
         */
        @Override
        public boolean add(E e) {
            super.add(e);
            while (size() > mMaxLength) {
                super.remove();
            }
            return true;
        }
    }
}
