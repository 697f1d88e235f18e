/*
 * Runs a two-part flicker check on the rear flicker sensor: one run expects readings near 100 and
 * the other near 120. Each run is started by its own button, and onClick refuses to start one
 * while the other is active. A click resets that frequency's counters, registers one listener at
 * the fastest rate and marks the run active. Each sensor event then updates the active run's
 * reading, streak and total count. A run passes on 5 consecutive in-range readings and fails on
 * its 100th reading without such a streak; either outcome stops the run and re-enables its button.
 * A pass is reported only once both frequencies have passed, while a single failure is reported at
 * once, as an activity result in model-test mode or as a saved test record otherwise.
 */
package com.oplus.engineermode.sensor.rgb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FlickerSensor;
import com.oplus.engineermode.sensornew.sensor.RearFlickerSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FlickerTest extends ModelTestItemBaseActivity {
    /**
     * Length of the unbroken streak of in-range readings needed to pass a run; any out-of-range
     * reading restarts the streak at zero.
     */
    private static final int FLICKER_TEST_COUNT = 5;
    /**
     * Total readings one run may consume; the run fails on the reading whose count equals this
     * value unless it has already passed.
     */
    private static final int FLICKER_TEST_COUNT_ALL = 100;
    private static final String TAG = "FlickerTest";
    /**
     * Inclusive bounds for values[0] in the 100Hz run, that is 100 plus or minus 5; the float
     * reading is compared against these ints directly.
     */
    private static final int PASS_CONDITION_LOW_100HZ = 95;
    private static final int PASS_CONDITION_HIGH_100HZ = 105;
    /**
     * Inclusive bounds for the 120Hz run, 120 plus or minus 6, so a reading of 126.0 is in range
     * and 126.5 is not.
     */
    private static final int PASS_CONDITION_LOW_120HZ = 114;
    private static final int PASS_CONDITION_HIGH_120HZ = 126;
    private TextView mFlickerText100Hz;
    private TextView mFlickerText120Hz;
    private SensorManager mSensorManager;
    private FlickerSensor mFlickerSensor;
    /**
     * Guards the listener so that register and unregister each act only once, even though both
     * startTest and onResume try to register.
     */
    private boolean mFlickerSensorRegistered = false;
    /**
     * True while a run should keep receiving events; onPause and onResume use it to drop and
     * restore the registration, and stopTest clears it.
     */
    private boolean mHasStarted = false;
    /**
     * These flags pick which run consumes incoming events; onClick refuses to start one run while
     * the other flag is set, and stopTest clears both.
     */
    private boolean mClick100HzTest = false;
    private boolean mClick120HzTest = false;
    private Button mStartTest100Hz;
    private Button mStartTest120Hz;
    /**
     * Readings seen in the current run for each frequency, compared with FLICKER_TEST_COUNT_ALL to
     * end a run as failed.
     */
    private int mCount120hz;
    /**
     * Length of the current streak of consecutive in-range readings for each frequency, compared
     * with FLICKER_TEST_COUNT.
     */
    private int mPassCount100hz = 0;
    private int mPassCount120hz = 0;
    private boolean mIsInModelTest;
    private TextView mResultTextView100Hz;
    private TextView mResultTextView120Hz;
    private int mCount100hz = 0;
    /**
     * Pass flags persist after a run ends so that the other frequency's later pass can see them;
     * startTest clears only the flag of the run being restarted.
     */
    private boolean isPassed100Hz = false;
    private boolean isPassed120Hz = false;
    private List<Float> mValues = new ArrayList<Float>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flicker_test);

        mFlickerText100Hz = findViewById(R.id.sensor_value_100Hz);
        mFlickerText120Hz = findViewById(R.id.sensor_value_120Hz);
        mResultTextView100Hz = findViewById(R.id.test_result_100Hz);
        mResultTextView120Hz = findViewById(R.id.test_result_120Hz);
        mStartTest100Hz = findViewById(R.id.start_test_100Hz);
        mStartTest120Hz = findViewById(R.id.start_test_120Hz);
        Intent intent = getIntent();
        // The model_test extra selects how results are delivered: as an activity result followed
        // by finish, or as a saved TestRecord.
        mIsInModelTest = intent.getBooleanExtra("model_test", false);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The engineer sensor is cast to the rear variant; if this yields null, onClick shows a
        // message instead of starting a run and registerRGBSensor does nothing.
        mFlickerSensor = (RearFlickerSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.RearFlickerSensor, true);
        setListeners();
    }

    private void setListeners() {
        // One listener instance serves both buttons and tells them apart by view id.
        OnClick_class mOnClickListener = new OnClick_class();
        mStartTest100Hz.setOnClickListener(mOnClickListener);
        mStartTest120Hz.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers only while a run is active, so returning to the screen before any run or
        // after a run has ended starts no sensor delivery.
        if (mHasStarted) {
            registerRGBSensor();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops sensor delivery. onResume registers again, so a run that was
        // interrupted this way continues when the screen returns.
        if (mHasStarted) {
            unregisterRGBSensor();
        }
    }

    /**
     * Resets only the clicked frequency's counters and pass flag and disables its button until
     * stopTest, then registers the listener. The caller sets the matching click flag afterwards;
     * this runs in a click handler on the main thread, where sensor events are also delivered by
     * default, so no event is processed in between.
     */
    private void startTest(View v) {
        switch (v.getId()) {
            case R.id.start_test_100Hz:
                mStartTest100Hz.setEnabled(false);
                mCount100hz = 0;
                mPassCount100hz = 0;
                isPassed100Hz = false;
                Log.d(TAG, "startTest 100Hz");
                break;
            case R.id.start_test_120Hz:
                mStartTest120Hz.setEnabled(false);
                mCount120hz = 0;
                mPassCount120hz = 0;
                isPassed120Hz = false;
                Log.d(TAG, "startTest 120Hz");
                break;
        }
        registerRGBSensor();
        // Set after registering, so from now on onPause and onResume take over dropping and
        // restoring the registration.
        if (!mHasStarted) {
            mHasStarted = true;
        }
    }

    /**
     * Ends whichever run is active: clearing its click flag makes later events be ignored, its
     * button is enabled again and the registration is dropped. Pass flags and result views are
     * left alone, so the outcome stays on screen.
     */
    private void stopTest() {
        if (mClick100HzTest) {
            mClick100HzTest = false;
            mStartTest100Hz.setEnabled(true);
            Log.d(TAG, "stopTest 100Hz");
        }
        if (mClick120HzTest) {
            mClick120HzTest = false;
            mStartTest120Hz.setEnabled(true);
            Log.d(TAG, "stopTest 120Hz");
        }
        if (mHasStarted) {
            unregisterRGBSensor();
            mHasStarted = false;
            mValues.clear();
        }
    }

    private void registerRGBSensor() {
        Log.i(TAG, "registerRGBSensor ");
        // Skipped when already registered, so calls from both startTest and onResume cannot add
        // the listener twice; SENSOR_DELAY_FASTEST asks for readings as often as the sensor
        // allows.
        if (!mFlickerSensorRegistered && mFlickerSensor != null) {
            mSensorManager.registerListener(mFlickerSensorEventListener,
                    mFlickerSensor.getSensor(), SensorManager.SENSOR_DELAY_FASTEST);
            mFlickerSensorRegistered = true;
        }
    }

    private void unregisterRGBSensor() {
        Log.i(TAG, "unregisterRGBSensor ");
        // Unregisters only when the flag records a registration, keeping the flag and
        // SensorManager in step.
        if (mFlickerSensorRegistered) {
            mSensorManager.unregisterListener(mFlickerSensorEventListener);
            mFlickerSensorRegistered = false;
        }
    }

    private SensorEventListener mFlickerSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));
            // Events with fewer than two values are ignored, and only values[0] is used as the
            // measured frequency. The 100Hz branch is checked first, but onClick keeps at most one
            // click flag set, so each event feeds at most one run.
            if (event.values.length > 1) {
                if (mClick100HzTest) {
                    mCount100hz++;
                    mFlickerText100Hz.setText(String.format(Locale.US, "%f", event.values[0]));

                    Log.d(TAG, "mCount = " + mCount100hz + " event.values[0] = " + event.values[0]);
                    // Worked example: readings 100, 101, 90, 99, 100, 102, 98, 104 give streaks 1,
                    // 2, 0, 1, 2, 3, 4, 5, so the run passes on its 8th reading with mCount100hz
                    // at 8.
                    if (event.values[0] >= PASS_CONDITION_LOW_100HZ
                            && event.values[0] <= PASS_CONDITION_HIGH_100HZ) {
                        mPassCount100hz++;
                        if (FLICKER_TEST_COUNT == mPassCount100hz) {
                            isPassed100Hz = true;
                        }
                    } else {
                        mPassCount100hz = 0;
                    }

                    // The pass check comes before the count check, so a streak that completes on
                    // the 100th reading counts as a pass, not a fail.
                    if (isPassed100Hz) {
                        mResultTextView100Hz.setTextColor(Color.GREEN);
                        mResultTextView100Hz.setText(R.string.pass);
                        stopTest();
                        // A pass is reported or saved only after both frequencies have passed, in
                        // either order. A pass flag that was set earlier stays set until its run
                        // starts again.
                        if (isPassed100Hz && isPassed120Hz) {
                            if (mIsInModelTest) {
                                // Result code 1 is set only here and in the matching 120Hz branch,
                                // when both frequencies have passed; a pass on a single frequency
                                // sets no result and keeps the activity open.
                                setResult(1);
                                finish();
                            } else {
                                TestRecord testRecord = new TestRecord(ReserveTestResult.FLICKER_CALIBRATE);
                                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                testRecord.setTestResult(TestResult.PASS);
                                TestRecordAssistant.saveTestRecord(testRecord);
                            }
                        }
                    } else if (mCount100hz == FLICKER_TEST_COUNT_ALL) {
                        // The run fails on the 100th reading (FLICKER_TEST_COUNT_ALL) of this
                        // frequency if no streak of 5 has completed by then. This counter is reset
                        // when the run starts.
                        mResultTextView100Hz.setTextColor(Color.RED);
                        mResultTextView100Hz.setText(R.string.fail);
                        stopTest();
                        // Unlike a pass, one failed frequency ends the whole test: code 3 with
                        // finish in model-test mode, or a FAIL record otherwise, whatever the
                        // other frequency's state.
                        if (mIsInModelTest) {
                            setResult(3);
                            finish();
                        } else {
                            TestRecord testRecord = new TestRecord(ReserveTestResult.FLICKER_CALIBRATE);
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                            testRecord.setTestResult(TestResult.FAIL);
                            TestRecordAssistant.saveTestRecord(testRecord);
                        }
                    }
                } else if (mClick120HzTest) {
                    mCount120hz++;
                    mFlickerText120Hz.setText(String.format(Locale.US, "%f", event.values[0]));

                    Log.d(TAG, "mCount = " + mCount120hz + " event.values[0] = " + event.values[0]);
                    if (event.values[0] >= PASS_CONDITION_LOW_120HZ
                            && event.values[0] <= PASS_CONDITION_HIGH_120HZ) {
                        mPassCount120hz++;
                        if (FLICKER_TEST_COUNT == mPassCount120hz) {
                            isPassed120Hz = true;
                        }
                    } else {
                        mPassCount120hz = 0;
                    }

                    if (isPassed120Hz) {
                        mResultTextView120Hz.setTextColor(Color.GREEN);
                        mResultTextView120Hz.setText(R.string.pass);
                        stopTest();
                        // Same both-passed condition as the 100Hz branch, so whichever frequency
                        // passes second triggers the single pass report.
                        if (isPassed100Hz && isPassed120Hz) {
                            if (mIsInModelTest) {
                                setResult(1);
                                finish();
                            } else {
                                TestRecord testRecord = new TestRecord(ReserveTestResult.FLICKER_CALIBRATE);
                                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                testRecord.setTestResult(TestResult.PASS);
                                TestRecordAssistant.saveTestRecord(testRecord);
                            }
                        }
                    } else if (mCount120hz == FLICKER_TEST_COUNT_ALL) {
                        // Fails on the 100th reading of this run without a completed streak, as in
                        // the 100Hz branch, and reports the failure at once.
                        mResultTextView120Hz.setTextColor(Color.RED);
                        mResultTextView120Hz.setText(R.string.fail);
                        stopTest();
                        if (mIsInModelTest) {
                            setResult(3);
                            finish();
                        } else {
                            TestRecord testRecord = new TestRecord(ReserveTestResult.FLICKER_CALIBRATE);
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                            testRecord.setTestResult(TestResult.FAIL);
                            TestRecordAssistant.saveTestRecord(testRecord);
                        }
                    }
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }
    };

    private class OnClick_class implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_test_100Hz:
                    // Shows a toast instead of starting while the 120Hz run is active; restarting
                    // the 100Hz run during its own run is blocked only by its disabled button.
                    if (!mClick120HzTest) {
                        mResultTextView100Hz.setText(R.string.test_result);
                        mResultTextView100Hz.setTextColor(
                                getResources().getColor(R.color.gridview_alert_green));
                        // Without a sensor no run starts and the value view shows an error message
                        // instead of a reading.
                        if (mSensorManager != null && mFlickerSensor != null) {
                            mFlickerText100Hz.setText(String.format(Locale.US, "%f", 0f));
                            startTest(v);
                        } else {
                            Log.d(TAG, "mFlickerSensor is null");
                            mFlickerText100Hz.setText("null, please check sensor");
                        }
                        // Set after startTest, so events handled from now on feed this run.
                        mClick100HzTest = true;
                    } else {
                        Toast.makeText(FlickerTest.this,
                                getString(R.string.color_sensor_flicker_test_100Hz_error),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.start_test_120Hz:
                    // Mirror of the 100Hz case, blocked while the 100Hz run is active.
                    if (!mClick100HzTest) {
                        mResultTextView120Hz.setText(R.string.test_result);
                        mResultTextView120Hz.setTextColor(
                                getResources().getColor(R.color.gridview_alert_green));
                        if (mSensorManager != null && mFlickerSensor != null) {
                            mFlickerText120Hz.setText(String.format(Locale.US, "%f", 0f));
                            startTest(v);
                        } else {
                            Log.d(TAG, "mFlickerSensor is null");
                            mFlickerText120Hz.setText("null, please check sensor");
                        }
                        mClick120HzTest = true;
                    } else {
                        Toast.makeText(FlickerTest.this,
                                getString(R.string.color_sensor_flicker_test_120Hz_error),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

}
