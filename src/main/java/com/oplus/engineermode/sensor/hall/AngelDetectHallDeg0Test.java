/*
 * Runs a hinge-angle check at 0 degrees and, for config test types 4 and above, a
 * hinge-versus-hall comparison at a fourth configured angle. One listener takes events from the
 * hinge detect sensor and, when the feature option allows it, the log sensor. It keeps the latest
 * hinge and hall angles in fields that the param4 click handler later reads. onCreate registers
 * the listener, lays out the buttons from the configured test type, then arms 0° sampling, which
 * is judged on every fourth in-range event and either unlocks the param4 button or moves on to
 * AngelDetectHallTest. In model-test mode the outcome goes back through setResult instead: 1 for a
 * pass, 3 for a fail.
 */
package com.oplus.engineermode.sensor.hall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensornew.Constants.HallLogString;
import com.oplus.engineermode.sensornew.Constants.SensorType;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.sensornew.sensor.LogSensor;

import java.util.Arrays;
import java.util.Locale;

/**
 * Angel detect 0 deg Test
 */
public class AngelDetectHallDeg0Test extends Activity implements View.OnClickListener {

    public static final int HALL_TEST_0_DEG_DELTA_RANGE = 0;
    /**
     * Number of in-range angle samples kept before the 0° check is judged; it also sizes
     * mHingeDetectAngel.
     */
    public static final int SENSOR_EVENT_ANGEL_NUM = 3;
    private static final String TAG = "AngelDetectHallDeg0Test";
    /**
     * Package-visible static reference, set to the newest instance in onCreate and never cleared
     * here.
     */
    static AngelDetectHallDeg0Test mAngelDetectHallDeg0Test;
    private static final String PARAM4_DIFF = "PARAM4_DIFF";
    private TextView mTestMessageTv;
    private TextView mCurrentAngelTv;
    private TextView mTestResultTv;
    private TextView mTestTipsTv;
    private TextView mTest0Tv;
    private Button mTestParam1Btn;
    private Button mTestParam2Btn;
    private Button mTestParam3Btn;
    private Button mTestParam4Btn;
    private TextView mTestParam4Tv;
    private LinearLayout mTestParam4Lo;
    /**
     * Latest hinge angle, taken from the log sensor's raw-data record or the hinge sensor's first
     * value; onResume resets it to 360.
     */
    private int mCurrentHingeDetectAngel;
    /**
     * Assigned only from log events while the angle hall sensor feature is off; otherwise it keeps
     * its default 0, so the param4 diff equals the hinge angle.
     */
    private int mCurrentHallAngel;
    /**
     * Armed at the end of onCreate and cleared once the 0° samples pass, after which events only
     * refresh the angle fields and the display.
     */
    private boolean mTestStart0Deg = false;
    private HingeDetect mHingeDetect;
    private LogSensor mLogSensor;
    /**
     * Index of the last stored sample; -1 means none are stored yet.
     */
    private int mTestCount = -1;
    private int[] mHingeDetectAngel = new int[SENSOR_EVENT_ANGEL_NUM];
    private boolean mIsInModelTest = false;
    /**
     * Target angle, allowed hinge-minus-hall gap and last measured gap for the fourth test; only
     * config test type 4 fills the first two.
     */
    private int mTestParam4Deg;
    private int mTestParam4DegDelta;
    private int mTestParam4Diff;

    /**
     * Both registered sensors feed this one listener, so each event is classified by its payload
     * and sensor type rather than by which registration delivered it.
     */
    private final SensorEventListener mHingeDetectSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            // Events with fewer than eight values are ignored entirely, including for the
            // on-screen angle.
            if (event.values.length >= 8) {
                // Log sensor record: the first value names the hinge sensor and the second the
                // raw-data tag, and the angle sits at index 6.
                if ((int) event.values[0] == SensorType.SENSOR_TYPE_HINGE_DETECT.getType() &&
                        (int) event.values[1] == HallLogString.LOG_HINGE_DETECT_RAWDATA_GET.getType()) {
                    mCurrentHingeDetectAngel = (int) event.values[6];
                }
                // Events from the hinge detect sensor itself carry the angle in the first value,
                // but they still must pass the eight-value guard above.
                if (mHingeDetect != null && mHingeDetect.getSensorType() == event.sensor.getType()) {
                    mCurrentHingeDetectAngel = (int) event.values[0];
                }
                mCurrentAngelTv.setText(String.format(Locale.US, "angle = %d", mCurrentHingeDetectAngel));
                // Index 14 needs its own length check, because the outer guard only ensures eight
                // values.
                if (!SensorFeatureOptions.isAngelHallSensorSupport() && event.values.length > 14) {
                    mCurrentHallAngel = (int) event.values[14];
                }
                if (mTestStart0Deg) {
                    // An out-of-range event shows the warning but neither stores a sample nor
                    // resets mTestCount, so samples already collected carry over.
                    if (Math.abs(mCurrentHingeDetectAngel) > 5) {
                        mTestResultTv.setVisibility(View.VISIBLE);
                        mTestResultTv.setTextColor(Color.RED);
                        mTestResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    } else {
                        // Trace: in-range events raise mTestCount to 0, 1 and 2 and fill the three
                        // slots; the fourth raises it to 3, stores nothing and triggers the
                        // judgement below, then the count restarts at -1.
                        mTestCount++;
                        if (mTestCount < SENSOR_EVENT_ANGEL_NUM) {
                            mHingeDetectAngel[mTestCount] = mCurrentHingeDetectAngel;
                        } else if (mTestCount == SENSOR_EVENT_ANGEL_NUM) {
                            mTestCount = -1;
                            // This bound matches the gate above, which lets ±5 through, so a
                            // sample of exactly 5 or -5 is accepted; for example 0, 3, 5
                            // passes.
                            if (Math.abs(mHingeDetectAngel[0]) <= 5
                                    && Math.abs(mHingeDetectAngel[1]) <= 5
                                    && Math.abs(mHingeDetectAngel[2]) <= 5) {
                                mTestStart0Deg = false;
                                // Dims the 0° label with translucent white to mark that step as
                                // done.
                                mTest0Tv.setTextColor(0x30FFFFFF);
                                mTestResultTv.setVisibility(View.INVISIBLE);
                                mTestTipsTv.setVisibility(View.INVISIBLE);
                                // Config test types 4 and above go on to the param4 check on this
                                // screen; lower types continue in AngelDetectHallTest, or in
                                // model-test mode return result 1 at once.
                                if(!mIsInModelTest) {
                                    if (mHingeDetect.getConfigTestType() >= 4 &&
                                            mHingeDetect.getConfigTestType() != 0) {
                                        mTestParam4Btn.setEnabled(true);
                                    } else {
                                        mTestParam1Btn.setEnabled(true);
                                        Intent intent = new Intent();
                                        intent.setClass(AngelDetectHallDeg0Test.this,
                                                AngelDetectHallTest.class);
                                        startActivity(intent);
                                    }
                                } else if (mHingeDetect.getConfigTestType() < 4 ||
                                        mHingeDetect.getConfigTestType() == 0) {
                                    setResult(1);
                                    finish();
                                } else {
                                    mTestParam4Btn.setEnabled(true);
                                }
                            } else {
                                // On failure sampling stays armed, so the next four in-range
                                // events are judged again.
                                mTestResultTv.setVisibility(View.VISIBLE);
                                mTestResultTv.setTextColor(Color.RED);
                                mTestResultTv.setText(R.string.fail);
                                if (mIsInModelTest) {
                                    // Only records the failure code; unlike the pass path, the
                                    // activity stays open.
                                    setResult(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angel_detect_hall_test);
        mAngelDetectHallDeg0Test = this;
        mTestMessageTv = findViewById(R.id.angel_hall_test_message_tv);
        mCurrentAngelTv = findViewById(R.id.current_angel_tv);
        mTestResultTv = findViewById(R.id.test_result_tv);
        mTestTipsTv = findViewById(R.id.test_tips_tv);
        mCurrentAngelTv = findViewById(R.id.current_angel_tv);
        mTest0Tv = findViewById(R.id.angel_hall_0_test_tv);
        mTestParam1Btn = findViewById(R.id.angel_hall_test_param1_btn);
        mTestParam1Btn.setEnabled(false);
        mTestParam2Btn = findViewById(R.id.angel_hall_test_param2_btn);
        mTestParam2Btn.setEnabled(false);
        mTestParam3Btn = findViewById(R.id.angel_hall_test_param3_btn);
        mTestParam3Btn.setEnabled(false);
        mTestParam4Btn = findViewById(R.id.angel_hall_test_param4_btn);
        // Only the param4 button gets the click listener, so onClick only ever handles that
        // button.
        mTestParam4Btn.setOnClickListener(this);
        mTestParam4Btn.setEnabled(false);
        mTestParam4Tv = findViewById(R.id.angel_hall_test_param4_tv);
        mTestParam4Lo = findViewById(R.id.angel_hall_test_param4_lo);

        mTestTipsTv.setVisibility(View.VISIBLE);
        mTestTipsTv.setTextColor(Color.RED);
        mTestTipsTv.setText(R.string.angel_hall_0_test_message_tips);

        Intent intent = getIntent();
        // The model_test extra makes results end in setResult and finish instead of launching the
        // next screen.
        mIsInModelTest = intent.getBooleanExtra("model_test", false);

        // Must run before loadTestLayout, which reads mHingeDetect and does nothing while it is
        // null.
        registerListener();
        loadTestLayout();
        // Sampling starts only after the sensors are registered and the layout labels are set.
        mTestStart0Deg = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A placeholder far outside ±5, so events that don't update the hinge angle fail the 0°
        // gate until a real reading arrives.
        mCurrentHingeDetectAngel = 360;
        // Fetches the sensors again and re-registers the listener, undoing the unregister done in
        // onPause.
        registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Sets the instruction text and button labels from the configured test type. Type 3 shows
     * three configured angles; type 4 adds the fourth angle and stores its target and allowed gap;
     * type 0 uses the fixed 90, 150 and 160 strings. Any other type leaves the layout as inflated.
     */
    private void loadTestLayout() {
        if (mHingeDetect != null) {
            switch (mHingeDetect.getConfigTestType()) {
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
                    // The param4 row is hidden for types 3 and 0, while type 4 leaves it shown.
                    mTestParam4Lo.setVisibility(View.INVISIBLE);
                    break;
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
                    mTestParam4Deg = mHingeDetect.getTestParam4();
                    mTestParam4DegDelta = mHingeDetect.getDiff4();

                    break;
                case 0:
                    mTestMessageTv.setText(R.string.angel_hall_test_message);
                    mTestParam1Btn.setText(R.string.angel_hall_90_test_message);
                    mTestParam2Btn.setText(R.string.angel_hall_150_test_message);
                    mTestParam3Btn.setText(R.string.angel_hall_160_test_message);
                    mTestParam4Lo.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private void registerListener() {
        // Requests the hinge detect sensor on every call; the log sensor is added only when the
        // feature option allows it, and both feed the same listener.
        mHingeDetect = (HingeDetect) (
                EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.HingeDetect, true));
        if (SensorFeatureOptions.isLogSensorSupport()) {
            mLogSensor = (LogSensor) (
                    EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.LogSensor, true));
        }
        if (mLogSensor != null) {
            EngineerSensorManager.getInstance().registerListener(mHingeDetectSensorEventListener, mLogSensor,
                    2);
        }
        EngineerSensorManager.getInstance().registerListener(mHingeDetectSensorEventListener, mHingeDetect,
                100);
    }

    private void unregisterListener() {
        EngineerSensorManager.getInstance().unregisterListener(mHingeDetectSensorEventListener);
    }

    @Override
    public void onClick(View view) {
        // Disables the tapped view first so repeat taps are ignored during the check; the failing
        // branches re-enable it.
        view.setEnabled(false);
        if (view.getId() == R.id.angel_hall_test_param4_btn) {
            mTestParam4Btn.setEnabled(false);
            // The hinge must first be within getTestRange4 of the target; for example, target 120,
            // range 5 and hinge 118 pass because |118 - 120| = 2.
            if (Math.abs(mCurrentHingeDetectAngel - mTestParam4Deg) > mHingeDetect.getTestRange4()) {
                mTestParam4Btn.setEnabled(true);
                mTestResultTv.setVisibility(View.VISIBLE);
                mTestResultTv.setTextColor(Color.RED);
                mTestResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
            } else {
                // The signed gap is shown and, on a pass, handed on as PARAM4_DIFF; for example,
                // hinge 118 and hall 115 give 3, which passes an allowed gap of 5.
                mTestParam4Diff = mCurrentHingeDetectAngel - mCurrentHallAngel;
                mTestParam4Tv.setText(String.format(Locale.US, "Diff = %d", mTestParam4Diff));
                // A failure here re-enables the button for a retry in normal mode; in model-test
                // mode it returns result 3 and closes.
                if (Math.abs(mCurrentHingeDetectAngel - mCurrentHallAngel) > mTestParam4DegDelta) {
                    mTestParam4Btn.setEnabled(true);
                    mTestResultTv.setVisibility(View.VISIBLE);
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(R.string.fail);
                    if (mIsInModelTest) {
                        setResult(3);
                        finish();
                    }
                } else {
                    mTestParam4Btn.setEnabled(false);
                    if(!mIsInModelTest) {
                        Intent intent = new Intent();
                        intent.putExtra(PARAM4_DIFF, mTestParam4Diff);
                        intent.setClass(this, AngelDetectHallTest.class);
                        startActivity(intent);
                    }else {
                        setResult(1);
                        finish();
                    }
                    // Reached only on a pass; in model-test mode it runs after finish has already
                    // been requested.
                    mTestResultTv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
