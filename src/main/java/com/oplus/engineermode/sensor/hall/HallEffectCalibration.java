/*
 * Runs hall effect sensor calibration on a screen whose layout depends on the sensor kind. When
 * isHolsterHallSensor is true there is one step. Otherwise there are two steps, and each is
 * allowed only while the hinge angle from a HingeDetect listener is within getCaliRange of its
 * target angle (0, then 15); the second button unlocks only after the first step passes. Each step
 * runs a SensorCalibrateAsyncTask with the HallEffect and a step command, and on result 0 it shows
 * the stored calibration data. With the model_test extra, the activity finishes with result 1 on
 * overall pass or 3 on failure.
 */
package com.oplus.engineermode.sensor.hall;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HallEffect;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;

public class HallEffectCalibration extends Activity {
    private static final String TAG = "HallEffectCalibration";

    /**
     * Null when the engineer sensor manager has no hall effect sensor. In that case onCreate
     * disables every button and skips the layout and listener setup that would use it.
     */
    private HallEffect mHallEffect;
    private Handler mDetectHandler;
    /**
     * Command values passed to SensorCalibrateAsyncTask as its second argument. Only
     * loadCaliLayout sets them: for step 1, 0, or 1 on the QCOM SEE architecture in holster mode;
     * for step 2, 2.
     */
    private int mCaliParam1Comm;
    private int mCaliParam2Comm;
    /**
     * Latest hinge angle. It is written from sensor callbacks and read on the UI thread by the
     * click handlers and task callbacks. It starts at 360 in two-step mode, so until the first
     * hinge event arrives the 0-degree check sees a distance of 360.
     */
    private int mCurrentAngel;
    /**
     * Target angles for the two steps (0 and 15 in two-step mode). A step is allowed when
     * abs(mCurrentAngel - target) is not greater than getCaliRange.
     */
    private int mCaliParam1Range;
    private int mCaliParam2Range;
    /**
     * When true, each final outcome ends the activity with a result code instead of letting the
     * user retry.
     */
    private boolean mIsInModelTest = false;
    private TextView mCaliDataParam1Tv;
    private TextView mCaliResultParam1Tv;
    private TextView mCaliDataParam2Tv;
    private TextView mCaliResultParam2Tv;
    private TextView mCaliDataParam3Tv;
    private TextView mCaliResultParam3Tv;
    private TextView mCaliTips;
    private TextView mCaliParam1Tips;
    private TextView mCaliParam2Tips;
    private TextView mCaliParam3Tips;
    private TextView mCurrentAngelTv;
    private Button mCaliParam1Btn;
    private Button mCaliParam2Btn;
    private Button mCaliParam3Btn;
    /**
     * Pass flags for the two-step mode. In model test mode both must be true before result 1 is
     * returned.
     */
    private boolean mIsParam1Pass = false;
    private boolean mIsParam2Pass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hall_effect_calibration);
        mCaliDataParam1Tv = (TextView) findViewById(R.id.hall_effect_cali_data_tv_param1);
        mCaliResultParam1Tv = (TextView) findViewById(R.id.hall_effect_cali_result_tv_param1);
        mCaliDataParam2Tv = (TextView) findViewById(R.id.hall_effect_cali_data_tv_param2);
        mCaliResultParam2Tv = (TextView) findViewById(R.id.hall_effect_cali_result_tv_param2);
        mCaliDataParam3Tv = (TextView) findViewById(R.id.hall_effect_cali_data_tv_param3);
        mCaliResultParam3Tv = (TextView) findViewById(R.id.hall_effect_cali_result_tv_param3);
        mCaliTips = (TextView) findViewById(R.id.hall_effect_cali_tips);
        mCaliParam1Tips = (TextView) findViewById(R.id.hall_effect_cali_tips_param1);
        mCaliParam2Tips = (TextView) findViewById(R.id.hall_effect_cali_tips_param2);
        mCaliParam3Tips = (TextView) findViewById(R.id.hall_effect_cali_tips_param3);
        mCurrentAngelTv = (TextView) findViewById(R.id.current_angel_tv);
        mCaliParam1Btn = (Button) findViewById(R.id.hall_effect_cali_param1_btn);
        mCaliParam2Btn = (Button) findViewById(R.id.hall_effect_cali_param2_btn);
        mCaliParam3Btn = (Button) findViewById(R.id.hall_effect_cali_param3_btn);

        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);

        // Step 1 handler. Holster mode calibrates at once; two-step mode first checks the hinge
        // angle against mCaliParam1Range.
        mCaliParam1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start a second task. Every path below
                // enables it again once the outcome is known.
                mCaliParam1Btn.setEnabled(false);
                // Holster mode has no angle check. It calibrates directly with mCaliParam1Comm and
                // then reads the 180deg_data value.
                if (mHallEffect.isHolsterHallSensor()) {
                    mCaliResultParam1Tv.setVisibility(View.INVISIBLE);
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            // 0 means success; any other result is shown as fail.
                            if (result == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Wrapping the string in a one-element Object[] makes
                                            // String.format treat it as the varargs array, so %s
                                            // prints the string itself. A missing key throws
                                            // JSONException, which is only logged: the data line
                                            // keeps its old text, but pass is still shown.
                                            Object[] calibrationData = new Object[]{mHallEffect.getSensorCalibrationData().getString("180deg_data")};
                                            mCaliDataParam1Tv.setText(getString(R.string.hall_effect_cali_data_string_180degree,
                                                    String.format(Locale.US, "%s", calibrationData)));
                                        } catch (JSONException exception) {
                                            Log.i(TAG, exception.getMessage());
                                        }
                                        mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                        mCaliResultParam1Tv.setTextColor(Color.GREEN);
                                        mCaliResultParam1Tv.setText(R.string.pass);
                                        // Holster calibration has only this step, so in a model
                                        // test a pass ends the activity with result 1 right away.
                                        if (mIsInModelTest) {
                                            setResult(1);
                                            finish();
                                        }
                                        mCaliParam1Btn.setEnabled(true);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                        mCaliResultParam1Tv.setTextColor(Color.RED);
                                        mCaliResultParam1Tv.setText(R.string.fail);
                                        mIsParam1Pass = false;
                                        // A failed step ends a model test with result 3.
                                        if (mIsInModelTest) {
                                            setResult(3);
                                            finish();
                                        }
                                        mCaliParam1Btn.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }.execute(mHallEffect, mCaliParam1Comm);
                } else {
                    mCaliResultParam1Tv.setVisibility(View.INVISIBLE);
                    // Example: a target of 0 and an angle of 3 give a distance of 3. The task
                    // starts only if getCaliRange is at least 3; otherwise the out-of-range
                    // message is shown and no task runs.
                    if (Math.abs(mCurrentAngel - mCaliParam1Range) > mHallEffect.getCaliRange()) {
                        mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                        mCaliResultParam1Tv.setTextColor(Color.RED);
                        mCaliResultParam1Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                        mCaliParam1Btn.setEnabled(true);
                    } else {
                        v.setEnabled(false);
                        mCaliResultParam1Tv.setVisibility(View.INVISIBLE);
                        new SensorCalibrateAsyncTask() {
                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                if (result == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Object[] calibrationData = new Object[]{mHallEffect.getSensorCalibrationData().getString("0deg_data")};
                                                mCaliDataParam1Tv.setText(getString(R.string.hall_effect_cali_data_string_0degree,
                                                        String.format(Locale.US, "%s", calibrationData)));
                                            } catch (JSONException exception) {
                                                Log.i(TAG, exception.getMessage());
                                            }
                                            // The hinge can move while the task runs, so the angle
                                            // is checked again. Out of range here counts as a
                                            // failure even though the task returned 0.
                                            if (Math.abs(mCurrentAngel - mCaliParam1Range) > mHallEffect.getCaliRange()) {
                                                mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                                mCaliResultParam1Tv.setTextColor(Color.RED);
                                                mCaliResultParam1Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                                mCaliParam1Btn.setEnabled(true);
                                                if (mIsInModelTest) {
                                                    setResult(3);
                                                    finish();
                                                }
                                            } else {
                                                // Set before the combined check below so that check
                                                // sees it.
                                                mIsParam1Pass = true;
                                                mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                                mCaliResultParam1Tv.setTextColor(Color.GREEN);
                                                mCaliResultParam1Tv.setText(R.string.pass);
                                                mCaliParam1Btn.setEnabled(true);
                                                // Step 2 is enabled only after step 1 passes within
                                                // range.
                                                mCaliParam2Btn.setEnabled(true);
                                                // Result 1 needs both flags. After a plain step 1
                                                // pass in a model test, the activity stays open for
                                                // step 2.
                                                if (mIsInModelTest && mIsParam1Pass && mIsParam2Pass) {
                                                    setResult(1);
                                                    finish();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam1Tv.setTextColor(Color.RED);
                                            mCaliResultParam1Tv.setText(R.string.fail);
                                            mIsParam1Pass = false;
                                            if (mIsInModelTest) {
                                                setResult(3);
                                                finish();
                                            }
                                            mCaliParam1Btn.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }.execute(mHallEffect, mCaliParam1Comm);
                    }
                }
            }
        });

        // Step 2 handler. It follows the two-step step 1 flow but uses mCaliParam2Range and
        // mCaliParam2Comm. It can only be tapped after a step 1 pass has enabled its button.
        mCaliParam2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCaliParam2Btn.setEnabled(false);
                mCaliResultParam2Tv.setVisibility(View.INVISIBLE);
                // Example: a target of 15 and an angle of 12 give a distance of 3, which is
                // compared with getCaliRange as in step 1.
                if (Math.abs(mCurrentAngel - mCaliParam2Range) > mHallEffect.getCaliRange()) {
                    mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                    mCaliResultParam2Tv.setTextColor(Color.RED);
                    mCaliResultParam2Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    mCaliParam2Btn.setEnabled(true);
                } else {
                    view.setEnabled(false);
                    mCaliResultParam2Tv.setVisibility(View.INVISIBLE);
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            if (result == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Reads this step's stored value under the 20deg_data
                                            // key. JSON errors are handled as in step 1: logged,
                                            // with the label left unchanged.
                                            Object[] calibrationData = new Object[]{mHallEffect.getSensorCalibrationData().getString("20deg_data")};

                                            mCaliDataParam2Tv.setText(getString(R.string.hall_effect_cali_data_string_15degree,
                                                    String.format(Locale.US, "%s", calibrationData)));
                                        } catch (JSONException exception) {
                                            Log.i(TAG, exception.getMessage());
                                        }
                                        // Checked again after the task for the same reason as in
                                        // step 1.
                                        if (Math.abs(mCurrentAngel - mCaliParam2Range) > mHallEffect.getCaliRange()) {
                                            mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam2Tv.setTextColor(Color.RED);
                                            mCaliResultParam2Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                            mCaliParam2Btn.setEnabled(true);
                                            if (mIsInModelTest) {
                                                setResult(3);
                                                finish();
                                            }
                                        } else {
                                            mIsParam2Pass = true;
                                            mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam2Tv.setTextColor(Color.GREEN);
                                            mCaliResultParam2Tv.setText(R.string.pass);
                                            mCaliParam2Btn.setEnabled(true);
                                            mCaliParam3Btn.setEnabled(true);
                                            // In a model test every step 1 failure finishes the
                                            // activity, so mIsParam1Pass is already true whenever
                                            // this button can be used. An in-range pass here
                                            // therefore ends the activity with result 1.
                                            if (mIsInModelTest && mIsParam1Pass && mIsParam2Pass) {
                                                setResult(1);
                                                finish();
                                            }
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                                        mCaliResultParam2Tv.setTextColor(Color.RED);
                                        mCaliResultParam2Tv.setText(R.string.fail);
                                        // Clearing the flag keeps a later step 1 pass from
                                        // treating step 2 as done.
                                        mIsParam2Pass = false;
                                        if (mIsInModelTest) {
                                            setResult(3);
                                            finish();
                                        }
                                        mCaliParam2Btn.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }.execute(mHallEffect, mCaliParam2Comm);
                }
            }
        });

        // Starts a background looper for mDetectHandler. onDestroy quits it.
        HandlerThread thread = new HandlerThread("hall_effect_cali");
        thread.start();
        mDetectHandler = new Handler(thread.getLooper());
        // Fetched after both click listeners are attached. The handlers can only run once the
        // sensor is non-null, because the null branch below disables every button.
        mHallEffect = (HallEffect) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.HallEffect, true);
        if (mHallEffect == null) {
            mCaliParam1Btn.setEnabled(false);
            mCaliParam2Btn.setEnabled(false);
            mCaliParam3Btn.setEnabled(false);
            mCaliResultParam1Tv.setText(R.string.hall_effect_unavailable_message);
            mCaliResultParam1Tv.setTextColor(Color.RED);
        } else {
            loadCaliLayout();
        }
        // Only two-step mode tracks the hinge. It seeds mCurrentAngel, registers the HingeDetect
        // listener and switches the display to SUB_DISPLAY_ON. onDestroy undoes the last two under
        // the same condition.
        if (mHallEffect != null && !mHallEffect.isHolsterHallSensor()) {
            mCurrentAngel = 360;
            registerListener();
            EngineerDisplayManager.switchDisplayState(this, DisplayState.SUB_DISPLAY_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets button states, tips, step commands and target angles. All buttons are disabled first,
     * then only step 1 is enabled. Step 3 widgets are hidden in both modes, and step 2 widgets are
     * also hidden in holster mode.
     */
    private void loadCaliLayout() {
        mCaliParam1Btn.setEnabled(false);
        mCaliParam2Btn.setEnabled(false);
        mCaliParam3Btn.setEnabled(false);
        if (mHallEffect != null) {
            if (mHallEffect.isHolsterHallSensor()) {
                mCaliParam1Tips.setText(R.string.hall_effect_cali_tips_180degree);
                mCaliTips.setVisibility(View.INVISIBLE);
                mCaliParam1Btn.setEnabled(true);
                mCaliParam2Btn.setEnabled(false);
                mCaliParam2Btn.setVisibility(View.INVISIBLE);
                mCaliParam2Tips.setVisibility(View.INVISIBLE);
                mCaliResultParam2Tv.setVisibility(View.INVISIBLE);
                mCaliDataParam2Tv.setVisibility(View.INVISIBLE);
                mCaliParam3Btn.setEnabled(false);
                mCaliParam3Btn.setVisibility(View.INVISIBLE);
                mCaliParam3Tips.setVisibility(View.INVISIBLE);
                mCaliResultParam3Tv.setVisibility(View.INVISIBLE);
                mCaliDataParam3Tv.setVisibility(View.INVISIBLE);
                // The holster command depends on the sensor architecture: 1 on QCOM SEE, 0
                // otherwise.
                if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    mCaliParam1Comm = 0;
                } else {
                    mCaliParam1Comm = 1;
                }
            } else {
                mCaliTips.setText(R.string.hall_effect_cali_tips);
                mCaliParam1Tips.setText(R.string.hall_effect_cali_tips_0degree);
                mCaliParam2Tips.setText(R.string.hall_effect_cali_tips_15degree);
                mCaliParam1Btn.setEnabled(true);
                mCaliParam3Btn.setEnabled(false);
                mCaliParam3Btn.setVisibility(View.INVISIBLE);
                mCaliParam3Tips.setVisibility(View.INVISIBLE);
                mCaliResultParam3Tv.setVisibility(View.INVISIBLE);
                mCaliDataParam3Tv.setVisibility(View.INVISIBLE);
                // Two-step commands: 0 for the 0-degree step and 2 for the 15-degree step.
                mCaliParam1Comm = 0;
                mCaliParam2Comm = 2;
                mCaliParam1Range = 0;
                mCaliParam2Range = 15;
            }
        }
    }

    /**
     * Receives hinge events and keeps mCurrentAngel current for the range checks.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                event.sensor.getName(), Arrays.toString(event.values)));
            // Events with fewer than eight values are logged and otherwise ignored.
            if (event.values.length >= 8) {
                // The float angle is truncated toward zero before the range checks use it; for
                // example, 14.9 becomes 14.
                mCurrentAngel = (int) event.values[0];
                // The label update is posted to the UI thread because the view must be changed
                // there.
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
     * Subscribes mSensorEventListener to the HingeDetect engineer sensor. onDestroy removes it
     * through unregisterListener.
     */
    private void registerListener() {
        HingeDetect hingeDetect = (HingeDetect) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.HingeDetect, true);
        EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                hingeDetect, 100);
    }

    private void unregisterListener() {
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The looper is started in onCreate in every case, so it is quit here without a condition.
        mDetectHandler.getLooper().quit();
        // Same condition as in onCreate, so the listener and display state are undone only when
        // they were set up.
        if (mHallEffect != null && !mHallEffect.isHolsterHallSensor()) {
            unregisterListener();
            EngineerDisplayManager.switchDisplayState(this, DisplayState.RESET_DISPLAY_STATE);
        }
    }

}
