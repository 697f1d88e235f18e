/*
 * Guides a hinge angle calibration on a foldable device: the hinge is placed at each configured
 * angle and the matching button is tapped, and calibration runs only when the live angle is within
 * that step's range. onCreate looks up the sensors and builds the layout from the hinge detector's
 * calibration type. onResume registers one listener for the angle hall, log and hinge sensors on a
 * background handler thread, and that listener keeps mCurrentAngel and the on-screen angle and
 * parameters current. onClick checks mCurrentAngel against the step target, runs
 * SensorCalibrateAsyncTask with a step command, and checks the angle again on the result. Steps
 * unlock in order, third then fourth, and in model test mode the activity returns 1 for a pass or
 * 3 for a failure to its caller.
 */
package com.oplus.engineermode.sensor.hall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.Constants.HallLogString;
import com.oplus.engineermode.sensornew.Constants.SensorType;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.AngelHall;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.sensornew.sensor.LogSensor;

import java.util.Arrays;
import java.util.Locale;

public class AngelHallCalibrationDeg0 extends Activity implements View.OnClickListener {
    private final static String TAG = "AngelHallCalibrationDeg0";

    private AngelHall mAngelHall;

    /**
     * Latest hinge angle from sensor events, truncated to an int. It is written on the handler
     * thread and read on the UI thread, both to show it and to gate each calibration step in
     * onClick.
     */
    private int mCurrentAngel = 0;
    private TextView mCaliTipsTv;
    private TextView mCaliResultTv;
    private TextView mCaliParaTv;
    private TextView mCurrentAngelTv;
    private Button mCaliParam1Btn;
    private Button mCaliParam2Btn;
    private Button mCaliParam3Btn;
    private Button mCaliParam4Btn;
    /**
     * Target angles for each step, read from the hinge detector in loadCaliLayout. They stay 0
     * when the calibration type is neither 3 nor 4, or when no hinge detector exists.
     */
    private int mParam1Angel;
    private int mParam2Angel;
    private int mParam3Angel;
    private int mParam4Angel;
    private LogSensor mLogSensor;
    private HingeDetect mHingeDetect;
    /**
     * Step commands passed to SensorCalibrateAsyncTask as its second argument. Step N uses N minus
     * 1, so the third step sends 2 and the fourth sends 3.
     */
    private int mcaliAngel1Comm;
    private int mcaliAngel2Comm;
    private int mcaliAngel3Comm;
    private int mcaliAngel4Comm;

    /**
     * Set only in the type 3 branch of loadCaliLayout. When true, onResume moves to the sub
     * display and onDestroy resets the display state, so other types never switch displays.
     */
    private boolean mIsNeedSwitchSubDisplay;
    /**
     * Handler on a private HandlerThread that receives the sensor callbacks instead of the UI
     * thread. Its looper is quit in onDestroy.
     */
    private Handler mHandler;
    /**
     * True when the activity is launched with the model_test extra. Only then are step results
     * returned to the caller through setResult.
     */
    private boolean mIsInModelTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angel_hall_calibration);

        mCaliTipsTv = findViewById(R.id.angel_hall_cali_message_tv);
        mCaliResultTv = findViewById(R.id.cali_result_tv);
        mCaliParaTv = findViewById(R.id.cali_para_tv);
        mCurrentAngelTv = findViewById(R.id.current_angel_tv);

        mCaliParam1Btn = findViewById(R.id.angel_hall_cali_param1_btn);
        mCaliParam1Btn.setOnClickListener(this);
        mCaliParam2Btn = findViewById(R.id.angel_hall_cali_param2_btn);
        mCaliParam2Btn.setOnClickListener(this);
        // Buttons two to four start disabled, and loadCaliLayout overrides these states for
        // calibration types 3 and 4.
        mCaliParam2Btn.setEnabled(false);
        mCaliParam3Btn = findViewById(R.id.angel_hall_cali_param3_btn);
        mCaliParam3Btn.setOnClickListener(this);
        mCaliParam3Btn.setEnabled(false);
        mCaliParam4Btn = findViewById(R.id.angel_hall_cali_param4_btn);
        mCaliParam4Btn.setOnClickListener(this);
        mCaliParam4Btn.setEnabled(false);

        Intent intent = getIntent();
        // A missing extra means a normal run in which no result is ever set.
        mIsInModelTest = intent.getBooleanExtra("model_test", false);

        // The angle hall sensor is looked up only when the feature is supported, so mAngelHall can
        // stay null. The calibration calls in onClick then pass mHingeDetect instead.
        if (SensorFeatureOptions.isAngelHallSensorSupport()) {
            mAngelHall = (AngelHall) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.AngelHall, true);
        }
        mLogSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
        mHingeDetect = (HingeDetect) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.HingeDetect, true);

        // Must run after the views and mHingeDetect are assigned, since it writes button labels
        // and reads calibration parameters.
        loadCaliLayout();

        // Sensor events are delivered on this thread's looper rather than the UI thread, so every
        // view update from the listener is posted with runOnUiThread.
        HandlerThread handlerThread = new HandlerThread("angel_hall_cali");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Sets the tips text, button labels, enabled states, targets and step commands from the hinge
     * detector's calibration type. Without a hinge detector, or for types other than 3 and 4, the
     * layout keeps its onCreate state and all targets stay 0.
     */
    private void loadCaliLayout() {
        if (null == mHingeDetect) {
            return;
        }
        int caliType = mHingeDetect.getConfigCaliType();
        switch (caliType) {
            // Type 3 uses three angles: the first two buttons only show their angles, the third is
            // the active step and the fourth is hidden. For example, with parameters 0, 90 and 180
            // the tips show the v2 message, then "0, 90, 180", then the degree suffix.
            case 3:
                mCaliTipsTv.setText(getString(R.string.angel_hall_cali_message_v2)
                        + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam1())
                        + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam2())
                        + String.format(Locale.US, "%d", mHingeDetect.getCaliParam3())
                        + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam1Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam1()) + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam2Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam2()) + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam3Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam3()) + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam1Btn.setEnabled(false);
                mCaliParam2Btn.setEnabled(false);
                mCaliParam3Btn.setEnabled(true);
                mCaliParam4Btn.setVisibility(View.INVISIBLE);
                mParam1Angel = mHingeDetect.getCaliParam1();
                mParam2Angel = mHingeDetect.getCaliParam2();
                mParam3Angel = mHingeDetect.getCaliParam3();
                // Each step's command is its index from zero.
                mcaliAngel1Comm = 0;
                mcaliAngel2Comm = 1;
                mcaliAngel3Comm = 2;
                mIsNeedSwitchSubDisplay = mHingeDetect.isNeedSwitchSubDisplay();
                break;
            case 4:
                mCaliTipsTv.setText(getString(R.string.angel_hall_cali_message_v2)
                        + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam1())
                        + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam2())
                        + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam3())
                        + String.format(Locale.US, "%d", mHingeDetect.getCaliParam4())
                        + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam1Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam1()) + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam2Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam2()) + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam3Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam3()) + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam4Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam4()) + getString(R.string.angel_hall_cali_degree_message));
                mCaliParam1Btn.setEnabled(false);
                mCaliParam2Btn.setEnabled(false);
                mCaliParam3Btn.setEnabled(true);
                // In type 4 only the third button is enabled here. The fourth button becomes
                // enabled only after a passing third step.
                mParam1Angel = mHingeDetect.getCaliParam1();
                mParam2Angel = mHingeDetect.getCaliParam2();
                mParam3Angel = mHingeDetect.getCaliParam3();
                mParam4Angel = mHingeDetect.getCaliParam4();
                mcaliAngel1Comm = 0;
                mcaliAngel2Comm = 1;
                mcaliAngel3Comm = 2;
                mcaliAngel4Comm = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Handles two event sources: log sensor records, tagged by values[0] with a sensor type and by
     * values[1] with a log kind, and direct hinge detector events. Events from any other sensor
     * are only logged.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));

            // Log records are filtered to hinge detect entries. A raw data record carries the
            // angle in values[6], and a parameter record carries k1, b1, k2 and b2 in values[2] to
            // values[5].
            if (null != mLogSensor && mLogSensor.getSensorType() == event.sensor.getType()) {
                if ((int) event.values[0] == SensorType.SENSOR_TYPE_HINGE_DETECT.getType()) {
                    if ((int) event.values[1] == HallLogString.LOG_HINGE_DETECT_RAWDATA_GET.getType()) {
                        // The float cast truncates toward zero, so 89.9 becomes 89.
                        mCurrentAngel = (int) event.values[6];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentAngelTv.setText(String.format(Locale.US, "angle = %d", mCurrentAngel));
                            }
                        });
                    } else if ((int) event.values[1] == HallLogString.LOG_ANGLE_HALL_PARA_GET.getType()) {
                        // The values are copied into locals so the posted runnable reads fixed
                        // numbers rather than the event array.
                        int k1 = (int) event.values[2];
                        int b1 = (int) event.values[3];
                        int k2 = (int) event.values[4];
                        int b2 = (int) event.values[5];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCaliParaTv.setText(String.format(Locale.US, "k1=%d, b1=%d\nk2=%d, b2=%d", k1, b1, k2, b2));
                            }
                        });
                    }
                }
            } else if (null != mHingeDetect && mHingeDetect.getSensorType() == event.sensor.getType()
                && event.values.length >= 8) {
                // Hinge detector events are used only when they carry at least eight values, and
                // values[0] is then taken as the angle. Shorter events are ignored.
                mCurrentAngel = (int) event.values[0];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentAngelTv.setText(String.format(Locale.US, "angle = %d", mCurrentAngel));
                    }
                });
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Registers the shared listener with delivery on mHandler. The angle hall sensor is added only
     * when it is supported and was found. This is called from onResume and paired with
     * unregisterListener in onPause.
     */
    private void registerListener() {
        if (mAngelHall != null && SensorFeatureOptions.isAngelHallSensorSupport()) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mAngelHall,
                        SensorManager.SENSOR_DELAY_UI, mHandler);
        }
        EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mLogSensor,
                SensorManager.SENSOR_DELAY_UI, mHandler);
        EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mHingeDetect,
                SensorManager.SENSOR_DELAY_UI, mHandler);
    }

    private void unregisterListener() {
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switches to the sub display only while the main display is on, so a resume while already
        // on the sub display changes nothing.
        if (mIsNeedSwitchSubDisplay
            && EngineerDisplayManager.getDisplayStateSetting(getApplication()).equals(DisplayState.MAIN_DISPLAY_ON)) {
            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.SUB_DISPLAY_ON);
        }
        registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsNeedSwitchSubDisplay) {
            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.RESET_DISPLAY_STATE);
        }
        // Quitting the looper ends the handler thread. The listener was already removed in
        // onPause, which runs before onDestroy.
        mHandler.getLooper().quit();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View view) {
        // The tapped button is disabled first so that a second tap cannot start another
        // calibration. Each failure path below re-enables that step's button.
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.angel_hall_cali_param3_btn:
                // Pre-check: with target 90, range 5 and a current angle of 97, the difference 7
                // exceeds 5, so the step is refused without calibrating and the button is
                // re-enabled. A difference equal to the range passes.
                if (Math.abs(mCurrentAngel - mParam3Angel) > mHingeDetect.getCaliRange3()) {
                    mCaliParam3Btn.setEnabled(true);
                    mCaliResultTv.setVisibility(View.VISIBLE);
                    mCaliResultTv.setTextColor(Color.RED);
                    mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    break;
                }
                mCaliResultTv.setVisibility(View.INVISIBLE);
                // The task gets the angle hall sensor when supported, otherwise the hinge
                // detector, together with this step's command. A result of 0 is treated as
                // success.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(final Integer integer) {
                        super.onPostExecute(integer);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (integer == 0) {
                                    // The angle is checked again because mCurrentAngel keeps
                                    // updating during calibration. If the hinge moved out of
                                    // range, the step counts as failed even though the calibration
                                    // returned 0.
                                    if (Math.abs(mCurrentAngel - mParam3Angel) > mHingeDetect.getCaliRange3()) {
                                        mCaliParam3Btn.setEnabled(true);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.RED);
                                        mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                        }
                                    } else {
                                        mCaliParam3Btn.setEnabled(false);
                                        // A pass unlocks the fourth step. In type 3 that button is
                                        // invisible, so the sequence ends here.
                                        mCaliParam4Btn.setEnabled(true);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.GREEN);
                                        mCaliResultTv.setText(R.string.pass);
                                        // For types 3 and 0, this step completes the calibration,
                                        // so the activity finishes with result 1. Type 4 stays
                                        // open for the fourth step.
                                        if (mIsInModelTest && (mHingeDetect.getConfigCaliType() == 3
                                                || mHingeDetect.getConfigCaliType() == 0)) {
                                            setResult(1);
                                            finish();
                                        }
                                    }
                                } else {
                                    // A nonzero calibration result re-enables the step so it can
                                    // be retried, and in model test mode it records result 3
                                    // without finishing.
                                    mCaliParam3Btn.setEnabled(true);
                                    mCaliResultTv.setVisibility(View.VISIBLE);
                                    mCaliResultTv.setTextColor(Color.RED);
                                    mCaliResultTv.setText(R.string.fail);
                                    mCaliResultTv.setText(R.string.fail);
                                    if (mIsInModelTest) {
                                        setResult(3);
                                    }
                                }
                            }
                        });
                    }
                }.execute(SensorFeatureOptions.isAngelHallSensorSupport() ? mAngelHall : mHingeDetect, mcaliAngel3Comm);
                break;

            case R.id.angel_hall_cali_param4_btn:
                // Same pre-check as the third step, using the fourth target and getCaliRange4.
                if (Math.abs(mCurrentAngel - mParam4Angel) > mHingeDetect.getCaliRange4()) {
                    mCaliParam4Btn.setEnabled(true);
                    mCaliResultTv.setVisibility(View.VISIBLE);
                    mCaliResultTv.setTextColor(Color.RED);
                    mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    break;
                }
                mCaliResultTv.setVisibility(View.INVISIBLE);
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(final Integer integer) {
                        super.onPostExecute(integer);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (integer == 0) {
                                    // Rechecked after calibration for the same reason as the third
                                    // step.
                                    if (Math.abs(mCurrentAngel - mParam4Angel) > mHingeDetect.getCaliRange4()) {
                                        mCaliParam4Btn.setEnabled(true);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.RED);
                                        mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                        }
                                    } else {
                                        mCaliParam4Btn.setEnabled(false);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.GREEN);
                                        mCaliResultTv.setText(R.string.pass);
                                        // Only type 4 finishes with result 1 after the fourth
                                        // step. For other types a pass only shows the green
                                        // result.
                                        if (mIsInModelTest
                                            && mHingeDetect.getConfigCaliType() == 4) {
                                            setResult(1);
                                            finish();
                                        }
                                    }
                                } else {
                                    mCaliParam4Btn.setEnabled(true);
                                    mCaliResultTv.setVisibility(View.VISIBLE);
                                    mCaliResultTv.setTextColor(Color.RED);
                                    mCaliResultTv.setText(R.string.fail);
                                    mCaliResultTv.setText(R.string.fail);
                                    if (mIsInModelTest) {
                                        setResult(3);
                                    }
                                }
                            }
                        });
                    }
                }.execute(SensorFeatureOptions.isAngelHallSensorSupport() ? mAngelHall : mHingeDetect, mcaliAngel4Comm);
                break;

            default:
                break;
        }
    }
}
