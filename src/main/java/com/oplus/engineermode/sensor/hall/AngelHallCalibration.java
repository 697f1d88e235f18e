/*
 * Runs a step-by-step hinge angle calibration screen. onCreate fetches the sensors, and
 * loadCaliLayout turns the configured calibration type from HingeDetect into up to four target
 * angles, button labels and a per-step index. While the screen is resumed, one listener on a
 * background handler thread receives AngelHall, LogSensor and HingeDetect events, keeps
 * mCurrentAngel current and shows the fitted parameters. Each button press compares mCurrentAngel
 * with its target, runs a SensorCalibrateAsyncTask and checks the angle again, enabling the next
 * button only on success. Launched with the model_test extra, the screen reports result code 1
 * after the last configured point passes and 3 on any failure.
 */
package com.oplus.engineermode.sensor.hall;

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

/**
 * Buttons are meant to be pressed in order: only the first is enabled at start, and each
 * successful step enables the next, so a later point cannot be calibrated before the earlier ones
 * pass.
 */
public class AngelHallCalibration extends Activity implements View.OnClickListener {
    private static final String TAG = "AngelHallCalibration";
    private LogSensor mLogSensor;
    private HingeDetect mHingeDetect;

    private Button mCaliParam1Btn;
    private Button mCaliParam2Btn;
    private Button mCaliParam3Btn;
    private Button mCaliParam4Btn;
    private TextView mCaliTipsTv;
    private TextView mCaliResultTv;
    private TextView mCaliParaTv;
    private TextView mCurrentAngelTv;
    /**
     * Target angles in degrees for each button, filled by loadCaliLayout; any point the configured
     * type does not use stays 0.
     */
    private int mParam1Angel;
    private int mParam2Angel;
    private int mParam3Angel;
    private int mParam4Angel;
    /**
     * Latest hinge angle. The listener writes it on the handler thread, and onClick and the
     * post-calibration checks read it on the UI thread.
     */
    private int mCurrentAngel;

    /**
     * Index passed with the sensor to SensorCalibrateAsyncTask for each button. Types 1 to 4 use 0
     * to 3 in button order, while type 0 reverses them, so its 180, 150 and 60 degree buttons send
     * 2, 1 and 0.
     */
    private int mcaliAngel1Comm;
    private int mcaliAngel2Comm;
    private int mcaliAngel3Comm;
    private int mcaliAngel4Comm;

    /**
     * Set only when SensorFeatureOptions reports angle hall support; otherwise each calibration
     * runs against mHingeDetect instead.
     */
    private AngelHall mAngelHall;
    /**
     * Handler on the angel_hall_cali thread created in onCreate; sensor callbacks run here, off
     * the UI thread, and onDestroy quits its looper.
     */
    private Handler mHandler;
    /**
     * True when the activity is launched with the model_test extra; only then does the screen set
     * result codes and finish by itself.
     */
    private boolean mIsInModelTest = false;
    /**
     * Only calibration type 3 sets this flag from HingeDetect; it makes onResume turn the sub
     * display on and onDestroy reset the display state.
     */
    private boolean mIsNeedSwitchSubDisplay;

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
        // Later buttons start disabled; the success branch of the step before each one enables it.
        mCaliParam2Btn.setEnabled(false);
        mCaliParam3Btn = findViewById(R.id.angel_hall_cali_param3_btn);
        mCaliParam3Btn.setOnClickListener(this);
        mCaliParam3Btn.setEnabled(false);
        mCaliParam4Btn = findViewById(R.id.angel_hall_cali_param4_btn);
        mCaliParam4Btn.setOnClickListener(this);
        mCaliParam4Btn.setEnabled(false);

        Intent intent = getIntent();
        // A missing extra falls back to false, which gives a plain manual session.
        mIsInModelTest = intent.getBooleanExtra("model_test", false);

        if (SensorFeatureOptions.isAngelHallSensorSupport()) {
            mAngelHall = (AngelHall) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.AngelHall, true);
        }
        mLogSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
        mHingeDetect = (HingeDetect) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.HingeDetect, true);
        // This must run after mHingeDetect is fetched, because the layout and target angles come
        // from its configuration.
        loadCaliLayout();

        // Sensor callbacks are delivered on this thread so they do not block the UI thread; the
        // Handler exists before onResume registers listeners because onCreate always runs first.
        HandlerThread handlerThread = new HandlerThread("angel_hall_cali");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }


    /**
     * Does nothing if mHingeDetect is null, which leaves all targets at 0 and the buttons as the
     * layout defines them; a type outside 0 to 4 also passes through the switch with no changes.
     */
    private void loadCaliLayout() {
        if (mHingeDetect != null) {
            // The configured calibration type selects how many angle points are calibrated
            switch (mHingeDetect.getConfigCaliType()) {
                // One point: the tip lists just that angle and the other three buttons are hidden,
                // so a model-test run ends after the first step.
                case 1:
                    // Locale.US keeps the formatted digits ASCII whatever the device language.
                    mCaliTipsTv.setText(getString(R.string.angel_hall_cali_message_v2)
                            + String.format(Locale.US, "%d", mHingeDetect.getCaliParam1())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam1Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam1())
                                    + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam2Btn.setVisibility(View.INVISIBLE);
                    mCaliParam3Btn.setVisibility(View.INVISIBLE);
                    mCaliParam4Btn.setVisibility(View.INVISIBLE);
                    mParam1Angel = mHingeDetect.getCaliParam1();
                    mcaliAngel1Comm = 0;
                    break;
                // Two points. For example, configured angles 180 and 90 give a tip ending in "180,
                // 90" plus the degree suffix, and buttons three and four are hidden.
                case 2:
                    mCaliTipsTv.setText(getString(R.string.angel_hall_cali_message_v2)
                            + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam1())
                            + String.format(Locale.US, "%d", mHingeDetect.getCaliParam2())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam1Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam1())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam2Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam2())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam3Btn.setVisibility(View.INVISIBLE);
                    mCaliParam4Btn.setVisibility(View.INVISIBLE);
                    mParam1Angel = mHingeDetect.getCaliParam1();
                    mParam2Angel = mHingeDetect.getCaliParam2();
                    mcaliAngel1Comm = 0;
                    mcaliAngel2Comm = 1;
                    break;
                // Three points. Only this type reads isNeedSwitchSubDisplay, so no other type ever
                // switches displays.
                case 3:
                    mCaliTipsTv.setText(getString(R.string.angel_hall_cali_message_v2)
                            + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam1())
                            + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam2())
                            + String.format(Locale.US, "%d", mHingeDetect.getCaliParam3())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam1Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam1())
                                    + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam2Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam2())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam3Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam3())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam4Btn.setVisibility(View.INVISIBLE);
                    mParam1Angel = mHingeDetect.getCaliParam1();
                    mParam2Angel = mHingeDetect.getCaliParam2();
                    mParam3Angel = mHingeDetect.getCaliParam3();

                    mcaliAngel1Comm = 0;
                    mcaliAngel2Comm = 1;
                    mcaliAngel3Comm = 2;
                    mIsNeedSwitchSubDisplay = mHingeDetect.isNeedSwitchSubDisplay();
                    break;
                // Four points; all buttons stay visible and the indices run from 0 to 3.
                case 4:
                    mCaliTipsTv.setText(getString(R.string.angel_hall_cali_message_v2)
                            + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam1())
                            + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam2())
                            + String.format(Locale.US, "%d, ", mHingeDetect.getCaliParam3())
                            + String.format(Locale.US, "%d", mHingeDetect.getCaliParam4())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam1Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam1())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam2Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam2())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam3Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam3())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mCaliParam4Btn.setText(String.format(Locale.US, "%d", mHingeDetect.getCaliParam4())
                            + getString(R.string.angel_hall_cali_degree_message));
                    mParam1Angel = mHingeDetect.getCaliParam1();
                    mParam2Angel = mHingeDetect.getCaliParam2();
                    mParam3Angel = mHingeDetect.getCaliParam3();
                    mParam4Angel = mHingeDetect.getCaliParam4();

                    mcaliAngel1Comm = 0;
                    mcaliAngel2Comm = 1;
                    mcaliAngel3Comm = 2;
                    mcaliAngel4Comm = 3;
                    break;
                // Fixed layout whose 180, 150 and 60 degree targets are hard-coded with
                // string-resource labels; the fourth button is hidden and mParam4Angel is left at
                // 0.
                case 0:
                    mCaliTipsTv.setText(R.string.angel_hall_cali_message);
                    mCaliParam1Btn.setText(R.string.angel_hall_180_cali_message);
                    mCaliParam2Btn.setText(R.string.angel_hall_150_cali_message);
                    mCaliParam3Btn.setText(R.string.angel_hall_60_cali_message);
                    mCaliParam4Btn.setVisibility(View.INVISIBLE);

                    mParam1Angel = 180;
                    mParam2Angel = 150;
                    mParam3Angel = 60;

                    // Indices run in reverse here: the first button (180) sends 2 and the last
                    // (60) sends 0.
                    mcaliAngel1Comm = 2;
                    mcaliAngel2Comm = 1;
                    mcaliAngel3Comm = 0;
                    break;
            }
        }
    }

    /**
     * Registers the same listener for every sensor on mHandler at UI rate; AngelHall is skipped
     * when it is absent or unsupported.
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

    /**
     * Called from onPause and paired with registerListener in onResume, so no angle updates arrive
     * while the screen is not in front.
     */
    private void unregisterListener() {
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch repeats on every resume for the type 3 configurations that set this flag.
        if(mIsNeedSwitchSubDisplay){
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
        if(mIsNeedSwitchSubDisplay){
            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.RESET_DISPLAY_STATE);
        }
        // Stops the handler thread started in onCreate; onPause has already unregistered the
        // listeners, because it runs before onDestroy.
        mHandler.getLooper().quit();
    }

    @Override
    public void onClick(View view) {
        // Disabling the pressed button first blocks repeat taps while a calibration is pending;
        // every failure path enables it again so the step can be retried.
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.angel_hall_cali_param1_btn:
                // Pre-check against the target. For example, with target 180, range 10 and current
                // angle 165, |165 - 180| = 15 > 10, so the step is rejected and break leaves the
                // switch before any calibration starts.
                if (Math.abs(mCurrentAngel - mParam1Angel) > mHingeDetect.getCaliRange1()) {
                    mCaliParam1Btn.setEnabled(true);
                    mCaliResultTv.setVisibility(View.VISIBLE);
                    mCaliResultTv.setTextColor(Color.RED);
                    mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    // In model test a failure records result 3 but the activity stays open for a
                    // retry; a later passing final step replaces it with 1.
                    if (mIsInModelTest) {
                        setResult(3);
                    }
                    break;
                } else {
                    // Hides any earlier error before the calibration runs.
                    mCaliResultTv.setVisibility(View.INVISIBLE);
                }

                // Calibrates the AngelHall sensor when it is supported, otherwise HingeDetect,
                // with this button's index; a result of 0 counts as success and any other value as
                // failure.
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        // Result handling touches views, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (integer == 0) {
                                    // The angle is checked again because mCurrentAngel keeps
                                    // updating from sensor events while the task runs. A hinge
                                    // moved out of range during calibration fails the step even if
                                    // the task reported success.
                                    if (Math.abs(mCurrentAngel - mParam1Angel) > mHingeDetect.getCaliRange1()) {
                                        mCaliParam1Btn.setEnabled(true);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.RED);
                                        mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                        }
                                    } else {
                                        // Success locks this step and unlocks the next; in model
                                        // test a type 1 configuration ends here with result 1.
                                        mCaliParam1Btn.setEnabled(false);
                                        mCaliParam2Btn.setEnabled(true);
                                        if (mIsInModelTest && mHingeDetect.getConfigCaliType() == 1) {
                                            setResult(1);
                                            finish();
                                        }
                                    }
                                } else {
                                    mCaliParam1Btn.setEnabled(true);
                                    mCaliResultTv.setVisibility(View.VISIBLE);
                                    mCaliResultTv.setTextColor(Color.RED);
                                    mCaliResultTv.setText(R.string.fail);
                                    if (mIsInModelTest) {
                                        setResult(3);
                                    }
                                }
                            }
                        });
                    }
                }.execute(SensorFeatureOptions.isAngelHallSensorSupport() ? mAngelHall:mHingeDetect, mcaliAngel1Comm);
                break;
            case R.id.angel_hall_cali_param2_btn:
                // Same pre-check as the first point, using the second target and getCaliRange2.
                if (Math.abs(mCurrentAngel - mParam2Angel) > mHingeDetect.getCaliRange2()) {
                    mCaliParam2Btn.setEnabled(true);
                    mCaliResultTv.setVisibility(View.VISIBLE);
                    mCaliResultTv.setTextColor(Color.RED);
                    mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    if (mIsInModelTest) {
                        setResult(3);
                    }
                    break;
                } else {
                    mCaliResultTv.setVisibility(View.INVISIBLE);
                }
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (integer == 0) {
                                    if ((Math.abs(mCurrentAngel - mParam2Angel) > mHingeDetect.getCaliRange2())) {
                                        mCaliParam2Btn.setEnabled(true);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.RED);
                                        mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                        }
                                    } else {
                                        mCaliParam2Btn.setEnabled(false);
                                        mCaliParam3Btn.setEnabled(true);
                                        // In model test, type 2 ends after this point.
                                        if (mIsInModelTest && ((mHingeDetect.getConfigCaliType() == 2))) {
                                            setResult(1);
                                            finish();
                                        }

                                        // A third point near 0 degrees needs the dedicated 0 degree screen
                                        if((mHingeDetect.getConfigCaliType() > 2)
                                                && (mParam3Angel < 50)){
                                            // For example, a third target of 30 degrees on type 3
                                            // or 4 opens AngelHallCalibrationDeg0 on top of this
                                            // screen; type 0 fails the type check and is never
                                            // sent there.
                                            Intent intent = new Intent();
                                            intent.setClass(AngelHallCalibration.this, AngelHallCalibrationDeg0.class);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    mCaliParam2Btn.setEnabled(true);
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
                }.execute(SensorFeatureOptions.isAngelHallSensorSupport() ? mAngelHall:mHingeDetect, mcaliAngel2Comm);
                break;
            case R.id.angel_hall_cali_param3_btn:
                // Third point pre-check with getCaliRange3; for type 0 this is the 60 degree
                // target.
                if (Math.abs(mCurrentAngel - mParam3Angel) > mHingeDetect.getCaliRange3()) {
                    mCaliParam3Btn.setEnabled(true);
                    mCaliResultTv.setVisibility(View.VISIBLE);
                    mCaliResultTv.setTextColor(Color.RED);
                    mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    if (mIsInModelTest) {
                        setResult(3);
                    }
                    break;
                } else {
                    mCaliResultTv.setVisibility(View.INVISIBLE);
                }
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (integer == 0) {
                                    if ((Math.abs(mCurrentAngel - mParam3Angel) > mHingeDetect.getCaliRange3())) {
                                        mCaliParam3Btn.setEnabled(true);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.RED);
                                        mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                        }
                                    } else {
                                        // Unlike the first two steps, passing here shows a green
                                        // pass message, since this is the last point for types 0
                                        // and 3.
                                        mCaliParam3Btn.setEnabled(false);
                                        mCaliParam4Btn.setEnabled(true);
                                        mCaliResultTv.setVisibility(View.VISIBLE);
                                        mCaliResultTv.setTextColor(Color.GREEN);
                                        mCaliResultTv.setText(R.string.pass);
                                        // Types 3 and 0 both use three points, so in model test
                                        // either one finishes here.
                                        if (mIsInModelTest && ((mHingeDetect.getConfigCaliType() == 3)
                                                || (mHingeDetect.getConfigCaliType() == 0))) {
                                            setResult(1);
                                            finish();
                                        }
                                    }
                                } else {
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
                }.execute(SensorFeatureOptions.isAngelHallSensorSupport() ? mAngelHall:mHingeDetect, mcaliAngel3Comm);
                break;
            case R.id.angel_hall_cali_param4_btn:
                // Only type 4 leaves this button visible, so only that type reaches the fourth
                // point.
                if (Math.abs(mCurrentAngel - mParam4Angel) > mHingeDetect.getCaliRange4()) {
                    mCaliParam4Btn.setEnabled(true);
                    mCaliResultTv.setVisibility(View.VISIBLE);
                    mCaliResultTv.setTextColor(Color.RED);
                    mCaliResultTv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    if (mIsInModelTest) {
                        setResult(3);
                    }
                    break;
                } else {
                    mCaliResultTv.setVisibility(View.INVISIBLE);
                }
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (integer == 0) {
                                    if ((Math.abs(mCurrentAngel - mParam4Angel) > mHingeDetect.getCaliRange4())) {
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
                                        // Final step for type 4: in model test it finishes with
                                        // result 1.
                                        if (mIsInModelTest && (mHingeDetect.getConfigCaliType() == 4)) {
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
                }.execute(SensorFeatureOptions.isAngelHallSensorSupport() ? mAngelHall:mHingeDetect, mcaliAngel4Comm);
                break;
            default:
                break;
        }
    }

    /**
     * One listener is shared by every registered sensor; it tells sources apart by sensor type and
     * runs on mHandler's thread.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            // Each event is logged with its sensor name and all its values.
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(), Arrays.toString(event.values)));
            // LogSensor events carry the reporting sensor's type in values[0] and a log kind in
            // values[1], with the payload after them.
            if(mLogSensor != null && (mLogSensor.getSensorType() == event.sensor.getType())){
                // Angle hall log events need at least six values, because the four fitted
                // parameters sit at indices 2 to 5.
                if ((int)event.values[0] == SensorType.SENSOR_TYPE_ANGEL_HALL.getType() && event.values.length >= 6) {
                    if ((int)event.values[1] == HallLogString.LOG_ANGLE_HALL_PARA_GET.getType()) {
                        // These are copied into final locals so the posted Runnable can use them.
                        final int k1 = (int)event.values[2];
                        final int b1 = (int) event.values[3];
                        final int k2 = (int)event.values[4];
                        final int b2 = (int) event.values[5];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Parameters from the angle hall log are shown only for the type 0
                                // layout.
                                if(mHingeDetect.getConfigCaliType() == 0) {
                                    mCaliParaTv.setText(String.format(Locale.US, "k1=%d, b1=%d\nk2=%d, b2=%d", k1, b1, k2, b2));
                                }
                            }
                        });
                    }
                } else if ((int)event.values[0] == SensorType.SENSOR_TYPE_HINGE_DETECT.getType()) {
                    if ((int)event.values[1] == HallLogString.LOG_HINGE_DETECT_RAWDATA_GET.getType()) {
                        // In hinge raw-data logs the current angle sits at index 6; the field is
                        // written here on the handler thread and only displayed on the UI thread.
                        mCurrentAngel = (int) event.values[6];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentAngelTv.setText(String.format(Locale.US, "angle = %d", mCurrentAngel));
                            }
                        });
                    } else if ((int)event.values[1] == HallLogString.LOG_ANGLE_HALL_PARA_GET.getType()) {
                        final int k1 = (int)event.values[2];
                        final int b1 = (int) event.values[3];
                        final int k2 = (int)event.values[4];
                        final int b2 = (int) event.values[5];
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hinge-side parameters are shown for every calibration type.
                                mCaliParaTv.setText(String.format(Locale.US, "k1=%d, b1=%d\nk2=%d, b2=%d", k1, b1, k2, b2));
                            }
                        });
                    }

                }
            }else  if(mHingeDetect != null && (mHingeDetect.getSensorType() == event.sensor.getType())){
                // Direct HingeDetect events are used only when they carry at least eight values,
                // with the angle in values[0]; shorter events are ignored.
                if (event.values.length >= 8) {
                    mCurrentAngel = (int) event.values[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentAngelTv.setText(String.format(Locale.US, "angle = %d", mCurrentAngel));
                        }
                    });
                }
            }
        }

        // Accuracy changes play no part in calibration.
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };
}
