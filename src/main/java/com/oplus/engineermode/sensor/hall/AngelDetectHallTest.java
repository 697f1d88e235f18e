/*
 * Runs a three-step hinge-angle check that compares the hinge angle with a hall-sensor angle on a
 * folding device, and reports pass or fail. The hinge listener keeps mCurrentHingeDetectAngel
 * current, and the hall angle comes either from the angle-hall listener on a background handler or
 * from the hinge event itself. Each button press in onClick first requires the hinge angle to be
 * near that step's target, then records hinge minus hall as a diff and fails if it exceeds that
 * step's allowed delta. Between step 2 and step 3 the device must sit near 180 degrees for several
 * hinge events. onStop stores the diffs and the final result.
 */
package com.oplus.engineermode.sensor.hall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.AngelHall;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.testdata.data.hallsensortest.AngelHallSensorTestData;
import com.oplus.engineermode.testdata.data.hallsensortest.AngelHallSensorTestDiff;

import java.util.Arrays;
import java.util.Locale;

public class AngelDetectHallTest extends Activity implements View.OnClickListener{
    private static final String TAG = "AngelDetectHallTest";
    /**
     * Intent extra key for a diff value passed in by the caller; it is only displayed, in the step
     * 4 row for config type 4.
     */
    private static final String PARAM4_DIFF = "PARAM4_DIFF";
    /**
     * Target angles for config type 0, where steps 1 to 3 are checked at 90, 150 and 160 degrees.
     */
    public static final int HALL_TEAT_90_RANGE = 90;
    public static final int HALL_TEAT_90_DEG_DELTA_RANGE = 30;
    public static final int HALL_TEAT_150_RANGE = 150;
    public static final int HALL_TEAT_150_DEG_DELTA_RANGE = 30;
    public static final int HALL_TEAT_160_RANGE = 160;
    public static final int HALL_TEAT_160_DEG_DELTA_RANGE = 15;
    public static final int HALL_TEAT_180_DEG_DELTA_RANGE = 180;
    private TextView mTestMessageTv;
    private TextView mCurrentAngelTv;
    private TextView mTestResultTv;
    private TextView mTestTipsTv;

    private Button mTestParam1Btn;
    private Button mTestParam2Btn;
    private TextView mTestParam2Tv;
    private Button mTestParam3Btn;
    private TextView mTestParam3Tv;
    private TextView mTestParam4Tv;
    private TextView mTestParam1Tv;
    private Button mTestParam4Btn;
    private LinearLayout mTestParam4Lo;
    private TextView mTest180Tv;
    private TextView mTest0Tv;
    /**
     * True between a passing step 2 and a passing 180-degree check; while true, the hinge listener
     * samples angles instead of only displaying them.
     */
    private boolean mTestStart180Deg = false;
    private boolean mIsNeedSwitchSubDisplay;
    /**
     * Index of the last stored 180-degree sample; -1 means nothing is stored yet, so the first
     * in-range event writes slot 0.
     */
    private int mTestCount = -1;
    /**
     * Latest whole-degree hinge angle. onResume sets it to 360 so a press before the first new
     * event usually fails the step's range check.
     */
    private int mCurrentHingeDetectAngel;
    /**
     * Written by whichever listener supplies the hall angle and read in onClick to compute each
     * step's diff.
     */
    private int mCurrentHallAngel;
    public static final int SENSOR_EVENT_ANGEL_NUM = 3;
    /**
     * Holds the three in-range hinge angles sampled during the 180-degree stage.
     */
    private int[] mHingeDetectAngel = new int[SENSOR_EVENT_ANGEL_NUM];
    private HingeDetect mHingeDetect;
    /**
     * True when launched with the "model_test" extra. Results are then reported through setResult
     * (1 for pass, 3 for fail) and the activity finishes on most outcomes.
     */
    private boolean mIsInModelTest = false;
    private int mTestParam4Diff;
    private int mTestParam3DegDelta;
    private int mTestParam3Deg;
    private int mTestParam3Diff;
    private int mTestParam2Diff;
    private int mTestParam2DegDelta;
    private int mTestParam2Deg;
    private int mTestParam1Deg;
    private int mTestParam1Diff;
    private int mTestParam1DegDelta;
    /**
     * Becomes true only when step 3 passes; any failed step sets it false. onStop saves it as the
     * overall result.
     */
    private boolean mTestResult = false;
    private AngelHall mAngelHall;
    /**
     * Handler on the "angel_hall_test" thread, so angle-hall events are not delivered through the
     * UI handler.
     */
    private Handler mDataHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angel_detect_hall_test);

        Intent intent = getIntent();
        // Defaults to 0 when the caller gives no diff.
        mTestParam4Diff = intent.getIntExtra(PARAM4_DIFF, 0);
        mIsInModelTest = intent.getBooleanExtra("model_test", false);
        // Outside model test, the activity held in AngelDetectHallDeg0Test's static field is
        // closed once this test opens.
        if (!mIsInModelTest) {
            AngelDetectHallDeg0Test.mAngelDetectHallDeg0Test.finish();
        }
        mTestMessageTv = findViewById(R.id.angel_hall_test_message_tv);
        mCurrentAngelTv = findViewById(R.id.current_angel_tv);
        mTestResultTv = findViewById(R.id.test_result_tv);
        mTestTipsTv = findViewById(R.id.test_tips_tv);
        mCurrentAngelTv = findViewById(R.id.current_angel_tv);
        mTest0Tv = findViewById(R.id.angel_hall_0_test_tv);
        mTestParam1Btn = findViewById(R.id.angel_hall_test_param1_btn);
        mTestParam1Btn.setOnClickListener(this);
        mTestParam1Btn.setEnabled(true);
        mTestParam1Tv = findViewById(R.id.angel_hall_test_param1_tv);
        mTestParam2Btn = findViewById(R.id.angel_hall_test_param2_btn);
        mTestParam2Btn.setOnClickListener(this);
        mTestParam2Btn.setEnabled(false);
        mTestParam2Tv = findViewById(R.id.angel_hall_test_param2_tv);
        mTest180Tv = findViewById(R.id.angel_hall_180_test_tv);
        mTestParam3Btn = findViewById(R.id.angel_hall_test_param3_btn);
        mTestParam3Btn.setOnClickListener(this);
        mTestParam3Btn.setEnabled(false);
        mTestParam3Tv = findViewById(R.id.angel_hall_test_param3_tv);
        mTestParam4Btn = findViewById(R.id.angel_hall_test_param4_btn);
        mTestParam4Btn.setEnabled(false);
        mTestParam4Tv = findViewById(R.id.angel_hall_test_param4_tv);

        // Alpha 48 greys out the 0-degree label; the same dim colour later marks the 180-degree
        // label once that stage passes.
        mTest0Tv.setTextColor(Color.argb(48, 255, 255, 255));

        mTestResultTv.setVisibility(View.INVISIBLE);
        mTestTipsTv.setVisibility(View.INVISIBLE);
        mTestParam4Lo = findViewById(R.id.angel_hall_test_param4_lo);
        mTestParam1Btn.setEnabled(true);

        // 支持角度霍尔传感器时才获取角度霍尔
        if (SensorFeatureOptions.isAngelHallSensorSupport()) {
            mAngelHall = (AngelHall) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.AngelHall, true);
        }

        // The thread is stopped in onDestroy by quitting its looper.
        HandlerThread handlerThread = new HandlerThread("angel_hall_test");
        handlerThread.start();
        mDataHandler = new Handler(handlerThread.getLooper());

        // registerListener must come first because it fills mHingeDetect. loadTestLayout returns
        // early while that is null, which would leave all targets and deltas at 0.
        registerListener();
        loadTestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsNeedSwitchSubDisplay is set only by config type 4 in loadTestLayout, which has
        // already run in onCreate before the first onResume.
        if (mIsNeedSwitchSubDisplay) {
            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.SUB_DISPLAY_ON);
        }
        // 设置一个无效值，等待第一个新传感器事件进来。
        mCurrentHingeDetectAngel = 360;
        // Also fetches mHingeDetect again, so the step ranges in onClick use the sensor obtained
        // at the latest resume.
        registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners come off before the display state is reset, so no events arrive while the
        // activity is paused.
        unregisterListener();
        if (mIsNeedSwitchSubDisplay) {
            EngineerDisplayManager.switchDisplayState(getApplication(),
                    DisplayState.RESET_DISPLAY_STATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Diffs are those of the last attempt at each step. A step never reached keeps 0, and the
        // step 4 diff is not saved.
        AngelHallSensorTestDiff angelHallSensorTestDiff = new AngelHallSensorTestDiff(
                mTestParam1Diff, mTestParam2Diff, mTestParam3Diff);
        AngelHallSensorTestData angelHallSensorTestData =  new AngelHallSensorTestData(
                "ANGEL_HALL_SENSOR_TEST", mTestResult, angelHallSensorTestDiff);
        TestDataAssistant.saveTestData(angelHallSensorTestData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the angle-hall thread started in onCreate; no more events can
        // reach mDataHandler after this.
        mDataHandler.getLooper().quit();
    }

    /**
     * Sets each step's target angle and allowed hinge-to-hall delta, plus the button labels, from
     * the hinge sensor's config type. Type 0 uses fixed targets; types 3 and 4 take targets from
     * the sensor config. All three types take the deltas from getDiff1 to getDiff3.
     */
    private void loadTestLayout() {
        if (mHingeDetect == null) {
            return;
        }
        switch (mHingeDetect.getConfigTestType()) {
            case 0:
                mTestMessageTv.setText(R.string.angel_hall_test_message);
                mTestParam1Btn.setText(R.string.angel_hall_90_test_message);
                mTestParam2Btn.setText(R.string.angel_hall_150_test_message);
                mTestParam3Btn.setText(R.string.angel_hall_160_test_message);
                mTestParam1Deg = HALL_TEAT_90_RANGE;
                mTestParam2Deg = HALL_TEAT_150_RANGE;
                mTestParam3Deg = HALL_TEAT_160_RANGE;
                mTestParam1DegDelta = mHingeDetect.getDiff1();
                mTestParam2DegDelta = mHingeDetect.getDiff2();
                mTestParam3DegDelta = mHingeDetect.getDiff3();
                mTestParam4Lo.setVisibility(View.INVISIBLE);
                break;
            // Type 3 shows the three configured angles in the message and hides the step 4 row.
            case 3:
                mTestMessageTv.setText(getString(R.string.angel_hall_test_message_v2,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam1()),
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam2()),
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam3())));
                mTestParam1Btn.setText(getString(R.string.angel_hall_test_param1_message,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam1())));
                mTestParam2Btn.setText(getString(R.string.angel_hall_test_param2_message,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam2())));
                mTestParam3Btn.setText(getString(R.string.angel_hall_test_param3_message,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam3())));
                mTestParam1Deg = mHingeDetect.getTestParam1();
                mTestParam2Deg = mHingeDetect.getTestParam2();
                mTestParam3Deg = mHingeDetect.getTestParam3();
                mTestParam1DegDelta = mHingeDetect.getDiff1();
                mTestParam2DegDelta = mHingeDetect.getDiff2();
                mTestParam3DegDelta = mHingeDetect.getDiff3();
                mTestParam4Lo.setVisibility(View.INVISIBLE);
                break;
            // Type 4 keeps the step 4 row visible, shows the passed-in diff there, and decides
            // whether the sub display is switched on during the test.
            case 4:
                mTestMessageTv.setText(getString(R.string.angel_hall_test_message_v2,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam1()),
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam2()),
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam3())));
                mTestParam1Btn.setText(getString(R.string.angel_hall_test_param1_message,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam1())));
                mTestParam2Btn.setText(getString(R.string.angel_hall_test_param2_message,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam2())));
                mTestParam3Btn.setText(getString(R.string.angel_hall_test_param3_message,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam3())));
                mTestParam4Btn.setText(getString(R.string.angel_hall_test_param4_message,
                        String.format(Locale.US, "%d", mHingeDetect.getTestParam4())));
                mTestParam4Tv.setText(String.format(Locale.US, "Diff = %d", mTestParam4Diff));
                mTestParam1Deg = mHingeDetect.getTestParam1();
                mTestParam2Deg = mHingeDetect.getTestParam2();
                mTestParam3Deg = mHingeDetect.getTestParam3();
                mTestParam1DegDelta = mHingeDetect.getDiff1();
                mTestParam2DegDelta = mHingeDetect.getDiff2();
                mTestParam3DegDelta = mHingeDetect.getDiff3();
                mIsNeedSwitchSubDisplay = mHingeDetect.isNeedSwitchSubDisplay();
                break;
            // Any other type leaves targets and deltas at 0. Step 1 then passes its range check
            // only within getTestRange1 of 0 degrees and needs an exact hinge-hall match.
            default:
                break;
        }
    }

    /**
     * Handles hinge events: updates the shown angle, optionally reads the hall angle from the same
     * event, and runs the 180-degree sampling once step 2 has passed.
     */
    private final SensorEventListener mHingeDetectSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            // 事件数据少于8个时忽略
            if (event.values.length < 8) {
                return;
            }
            // The cast truncates toward zero, so 179.7 becomes 179.
            mCurrentHingeDetectAngel = (int) event.values[0];
            mCurrentAngelTv.setText(String.format(Locale.US, "angle = %d", mCurrentHingeDetectAngel));
            // 不支持角度霍尔传感器时，从铰链数据中读取霍尔角度
            if (!SensorFeatureOptions.isAngelHallSensorSupport() && event.values.length > 14) {
                mCurrentHallAngel = (int) event.values[14];
            }

            // An event more than 5 degrees from 180 (for example 186) only shows the out-of-range
            // message. It does not reset mTestCount, so samples already taken are kept and later
            // in-range events continue the count.
            if (mTestStart180Deg) {
                if (Math.abs(mCurrentHingeDetectAngel - 180) > 5) {
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    return;
                }
                // In-range events fill slots 0, 1 and 2 as the count goes from -1 to 2. The fourth
                // in-range event is not stored; it triggers the check and resets the count, so
                // each round takes four events.
                mTestCount++;
                if (mTestCount < SENSOR_EVENT_ANGEL_NUM) {
                    mHingeDetectAngel[mTestCount] = (int) event.values[0];
                } else if (mTestCount == SENSOR_EVENT_ANGEL_NUM) {
                    mTestCount = -1;
                    // Matches the gate above, so a sample of exactly 185 or 175 passes.
                    boolean isPass = Math.abs(mHingeDetectAngel[0] - 180) <= 5
                            && Math.abs(mHingeDetectAngel[1] - 180) <= 5
                            && Math.abs(mHingeDetectAngel[2] - 180) <= 5;
                    // Passing ends the 180-degree stage and unlocks step 3.
                    if (isPass) {
                        mTestStart180Deg = false;
                        mTest180Tv.setTextColor(Color.argb(48, 255, 255, 255));
                        mTestParam3Btn.setEnabled(true);
                        mTestResultTv.setVisibility(View.INVISIBLE);
                        mTestTipsTv.setVisibility(View.INVISIBLE);
                    } else {
                        mTestResultTv.setVisibility(View.VISIBLE);
                        mTestResultTv.setTextColor(Color.RED);
                        mTestResultTv.setText(R.string.fail);
                        mTestResult = false;
                        if (mIsInModelTest) {
                            setResult(3);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Runs on mDataHandler's thread and only updates the hall angle; events with fewer than 5
     * values are ignored.
     */
    private final SensorEventListener mAngelHallSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            if (event.values.length < 5) {
                return;
            }
            // Index 3 carries the hall angle; it is truncated to whole degrees.
            mCurrentHallAngel = (int) event.values[3];

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Looks up both sensors each time and attaches the two listeners; only the angle-hall listener
     * gets the background handler.
     */
    private void registerListener() {
        mHingeDetect = (HingeDetect) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.HingeDetect, true);
        EngineerSensorManager.getInstance().registerListener(mHingeDetectSensorEventListener, mHingeDetect,
                100);
        AngelHall angelHall = (AngelHall) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.AngelHall, true);
        EngineerSensorManager.getInstance().registerListener(mAngelHallSensorEventListener, angelHall,
                2, mDataHandler);
    }

    private void unregisterListener() {
        EngineerSensorManager.getInstance().unregisterListener(mHingeDetectSensorEventListener);
        EngineerSensorManager.getInstance().unregisterListener(mAngelHallSensorEventListener);
    }

    /**
     * Each step runs only when the previous one passed, enforced by button enabling. Step 1
     * unlocks step 2, step 2 starts the 180-degree stage, and that stage unlocks step 3. Step 3's
     * pass or fail decides the result.
     */
    @Override
    public void onClick(View v) {
        // Disabling the pressed button at once blocks repeated presses; each case enables it again
        // on out-of-range or on failure so the step can be retried.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.angel_hall_test_param1_btn:
                mTestParam1Btn.setEnabled(false);
                // Example: target 90, hinge 97, range 5 gives |97-90| = 7 > 5, so no diff is
                // recorded and the step can be pressed again.
                if (Math.abs(mCurrentHingeDetectAngel - mTestParam1Deg) > mHingeDetect.getTestRange1()) {
                    mTestParam1Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    break;
                }
                // The signed diff is kept for display and saving; only its absolute value is
                // compared. For hinge 92 and hall 88 the diff is 4, which passes if the delta is 4
                // or more.
                mTestParam1Diff = mCurrentHingeDetectAngel - mCurrentHallAngel;
                mTestParam1Tv.setText(String.format(Locale.US, "Diff = %d", mTestParam1Diff));
                if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel) > mTestParam1DegDelta) {
                    mTestParam1Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.fail);
                    mTestResult = false;
                    if (mIsInModelTest) {
                        setResult(3);
                        // In model test a failing step ends the activity with result 3; otherwise
                        // the button stays enabled for another try.
                        finish();
                    }
                } else {
                    mTestParam1Btn.setEnabled(false);
                    // A passing step 1 moves control to step 2 only.
                    mTestParam2Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.angel_hall_test_param2_btn:
                mTestParam2Btn.setEnabled(false);
                if (Math.abs(mCurrentHingeDetectAngel - mTestParam2Deg) > mHingeDetect.getTestRange2()) {
                    mTestParam2Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    break;
                }
                mTestParam2Diff = mCurrentHingeDetectAngel - mCurrentHallAngel;
                mTestParam2Tv.setText(String.format(Locale.US, "Diff = %d", mTestParam2Diff));
                if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel) > mTestParam2DegDelta) {
                    mTestParam2Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.fail);
                    mTestResult = false;
                    if (mIsInModelTest) {
                        setResult(3);
                        finish();
                    }
                } else {
                    // Resetting to -1 makes the 180-degree stage start with an empty sample set
                    // even if an earlier round left the count part-way.
                    mTestCount = -1;
                    mTestParam2Btn.setEnabled(false);
                    mTest180Tv.setTextColor(Color.argb(255, 255, 255, 255));
                    mTestTipsTv.setVisibility(View.VISIBLE);
                    mTestTipsTv.setTextColor(Color.RED);
                    mTestTipsTv.setText(R.string.angel_hall_180_test_message_tips);
                    // From here the hinge listener gates on 180 plus or minus 5, and the user must
                    // unfold to 180 before step 3 is enabled.
                    mTestStart180Deg = true;
                }
                break;

            case R.id.angel_hall_test_param3_btn:
                mTestParam3Btn.setEnabled(false);
                if (Math.abs(mCurrentHingeDetectAngel - mTestParam3Deg) > mHingeDetect.getTestRange3()) {
                    mTestParam3Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    break;
                }
                mTestParam3Diff = mCurrentHingeDetectAngel - mCurrentHallAngel;
                mTestParam3Tv.setText(String.format(Locale.US, "Diff = %d", mTestParam3Diff));
                // The same signed-diff and delta rule as steps 1 and 2, using the step 3 delta.
                if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel) > mTestParam3DegDelta) {
                    mTestParam3Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.fail);
                    mTestResult = false;
                    if (mIsInModelTest) {
                        setResult(3);
                        finish();
                    }
                } else {
                    // Step 3 stays enabled after a pass, so a manual run can repeat it. A later
                    // failure turns mTestResult back to false before onStop saves it.
                    mTestParam3Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.GREEN);
                    mTestResultTv.setText(R.string.pass);
                    mTestResult = true;
                    if (mIsInModelTest) {
                        // Result 1 reports a pass to the caller in model test; the failure
                        // branches use 3.
                        setResult(1);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }
}
