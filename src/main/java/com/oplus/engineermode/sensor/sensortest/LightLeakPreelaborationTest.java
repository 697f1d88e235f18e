/*
 * Runs a light leak check: it drives the display backlight to a chosen level and compares the
 * ambient light reading against a lux threshold kept in shared preferences (default 50). onResume
 * reads calibration scales, registers the sensor listener, saves the current brightness,
 * brightness mode and global high brightness mode, and then sets maximum brightness. onPause
 * restores the saved settings and unregisters the listener. The min button parses and stores a new
 * threshold, shows the result area and switches to the 20% level. From then on, each sensor event
 * updates the lux text and a pass/fail verdict.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SharedPreferencesHelper;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class LightLeakPreelaborationTest extends Activity implements View.OnClickListener {
    private static final String TAG = "LightLeakPreelaborationTest";

    private TextView mCurrBrightnessTv;
    private TextView mCurrLeakTv;
    private TextView mResultTv;
    private EditText mLeakMaxValueEt;
    private Button mMaxBrightnessBtn;
    private Button mMinBrightnessBtn;
    private static final int INVALID_SETTING_PARAMETER = -1;
    /**
     * Static, so one threshold is shared by every instance. onCreate loads it from preferences and
     * the min button overwrites it.
     */
    private static int min_light_leak_standard_value;
    /**
     * Last computed lux; it stays -1 until a matching event arrives.
     */
    private int mData = -1;
    /**
     * Scale factors in thousandths, filled in onResume. They are used only in the wise light
     * formula in onSensorChanged.
     */
    private int mCalibrateData;
    private int mRowCoe;
    /**
     * Prevents a second registration and a second brightness capture until unregisterLightSensor
     * clears it.
     */
    private boolean mIsSensorEventListenerRegistered = false;
    private LightSensor mLightSensor;
    private LightsManager mLightsManager;
    private SensorEventListener mSensorEventListener;


    private int mMaxBrightness;
    /**
     * INVALID_SETTING_PARAMETER marks "nothing saved". restoreBrightness fills these fields and
     * resetLcdBrightness writes them back and clears them.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mOldGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;

    private FloatRelativeLayout mFloatWindowView;
    private WindowManager mWindowManager;

    public LightLeakPreelaborationTest(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foreed_light_leak_test);
        mMaxBrightnessBtn = (Button) findViewById(R.id.max_brightness_btn);
        mMinBrightnessBtn = (Button) findViewById(R.id.min_brightness_btn);
        mCurrLeakTv = (TextView) findViewById(R.id.curr_leak_tv);
        mCurrBrightnessTv = (TextView) findViewById(R.id.curr_brightness_tv);
        mLeakMaxValueEt = (EditText) findViewById(R.id.leak_max_value_et);
        mResultTv = (TextView) findViewById(R.id.result_tv);

        mMaxBrightnessBtn.setOnClickListener(this);
        mMinBrightnessBtn.setOnClickListener(this);

        // Falls back to 50 when no value has been stored yet.
        min_light_leak_standard_value = SharedPreferencesHelper
                .getSharedPreferences(this).getInt("min_light_leak_standard_value", 50);
        mLeakMaxValueEt.setText("" + min_light_leak_standard_value);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mLightsManager = new LightsManager(LightLeakPreelaborationTest.this);
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();

        mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.LightSensor, true);
        // A missing sensor is only logged. The activity keeps running, and the null check in
        // onSensorChanged drops any events.
        Sensor sensor = mLightSensor != null ? mLightSensor.getSensor() : null;
        if (sensor == null) {
            Log.e(TAG, "enable light sensor failed");
        }

        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                        event.sensor.getName(), Arrays.toString(event.values)));
                if (mLightSensor != null &&
                        mLightSensor.getSensorType() == event.sensor.getType()) {
                    // The wise light path reads values[1]. If an event carries only one value,
                    // mData keeps its previous reading.
                    if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                        if (event.values.length > 1) {
                            // The cast applies to values[1] alone, and the rest is int arithmetic
                            // evaluated left to right with truncation at each division. For
                            // example, with values[1]=250.7, rowCoe=1200 and cali=900:
                            // 250*1200=300000, /1000=300, *900=270000, /1000=270.
                            mData = (int) event.values[1] * mRowCoe / 1000 * mCalibrateData / 1000;
                        }
                    } else {
                        mData = (int) event.values[0];
                    }

                    Log.i(TAG, "lux = " + mData);
                    // The runnable reads mData when it runs, not when it is posted, so it shows
                    // whatever value is current at that moment.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrLeakTv.setText(getString(R.string.curr_lux) + String.format(Locale.US, "%d", mData));
                            // Results are computed on every event, but the result view is shown
                            // only after the min button is pressed.
                            if (checkLeakValue(mData)) {
                                mResultTv.setText(R.string.pass);
                                mResultTv.setTextColor(0xFF00FF00);
                            } else {
                                mResultTv.setText("Failed, should <= " + min_light_leak_standard_value);
                                mResultTv.setTextColor(0xFFFF0000);
                            }

                        }
                    });
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

    }

    private boolean checkLeakValue(int lux) {
        Log.d(TAG, "checkLeakValue lux==" +  lux + " judge value: " + min_light_leak_standard_value);
        // The limit is inclusive: with a threshold of 50, a reading of 50 passes and 51 fails.
        if (lux <= min_light_leak_standard_value) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.max_brightness_btn:
                // Hides the verdict, because the limit is judged only at the lower brightness set
                // by the min button.
                mResultTv.setVisibility(View.INVISIBLE);
                setLcdBackLightBrightness(mMaxBrightness);
                break;
            case R.id.min_brightness_btn:
                // Empty or non-numeric text leaves the threshold and the brightness unchanged. The
                // value is stored before the brightness changes, so it survives later launches.
                try {
                    // Trimming the input before parsing lets " 40 " parse as 40.
                    min_light_leak_standard_value = Integer.parseInt(mLeakMaxValueEt.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Log.i(TAG, "invalid leak threshold input");
                    break;
                }
                SharedPreferencesHelper.updateIntSharedPreferences(this,
                        "min_light_leak_standard_value", min_light_leak_standard_value);

                mResultTv.setVisibility(View.VISIBLE);
                mResultTv.setText("");
                // LightsManager supplies the 20% level, so the value tracks that class's
                // brightness range rather than a fixed number.
                int brightness = mLightsManager.getTwentyPercentBrightnessLevel();
                setLcdBackLightBrightness(brightness);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(), getWindow().getDecorView(),
                getContentResolver());


        // get calibrate data of sensor
        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
            // Calibration is read from a separate WiseLightSensor lookup, while events are still
            // matched against mLightSensor.
            WiseLightSensor wiseLightSensor = (WiseLightSensor) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.WiseLightSensor, true);
            if (wiseLightSensor != null) {
                JSONObject sensorCalibraData = wiseLightSensor.getSensorCalibrationData();
                // Without a "cali_para" or "row_coe" key the scale is 1000, which leaves the
                // reading unchanged in the formula above.
                mCalibrateData = sensorCalibraData.optInt("cali_para", 1000);
                mRowCoe = sensorCalibraData.optInt("row_coe", 1000);
                // W_MAX is only logged and never used in the lux calculation.
                int wmax = sensorCalibraData.optInt("W_MAX", 0);
                Log.i(TAG, String.format(Locale.US, "caliPara=%d, rowCoe=%d, wMax=%d",
                        mCalibrateData, mRowCoe, wmax));
            }
        } else {
            if (mLightSensor != null) {
                // This value is only logged: the non-wise event path uses values[0] directly.
                mCalibrateData = mLightSensor.getSensorCalibrationData().optInt("cali_para", 1000);
                Log.i(TAG, String.format(Locale.US, "caliPara=%d", mCalibrateData));
            }
        }

        // Besides registering, this saves the current brightness settings and switches to maximum
        // brightness.
        registerLightSensor(mLightSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        // Brightness is restored before the listener is removed, so leaving the screen returns the
        // display to its saved state.
        unregisterLightSensor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // removeView acts only when a float view is set. The finally block clears the field
        // whether or not removal throws.
        removeView();
    }

    private void removeView() {
        Log.i(TAG, "removeView");
        if (mFloatWindowView != null) {
            try {
                if (mFloatWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                mFloatWindowView = null;
            }
        }
    }

    private void registerLightSensor(EngineerSensor sensor, int delay) {
        Log.i(TAG, "registerLightSensor");
        if (!mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, sensor, delay);
            // The current settings must be captured before setLcdBackLightBrightness switches the
            // modes and level. Otherwise the test values would be saved and later written back as
            // the originals.
            restoreBrightness();
            // Set the brightness to maximum at the beginning
            setLcdBackLightBrightness(mMaxBrightness);
            mIsSensorEventListenerRegistered = true;
        }
    }

    private void unregisterLightSensor() {
        Log.i(TAG, "unregisterLightSensor");
        // Runs even when no listener is registered. It then does nothing, because every saved
        // field is INVALID_SETTING_PARAMETER.
        resetLcdBrightness();
        if (mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
    }

    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        // Each setting is captured only when none is held, so a repeated call cannot overwrite the
        // originals with test values.
        if (mOldBrightness == INVALID_SETTING_PARAMETER) {
            mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
            Log.i(TAG, "mOldBrightness = " + mOldBrightness);
        }
        if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
            mOldBrightnessMode = LightsManager.getLcdBrightnessMode(this);
            Log.i(TAG, "mOldBrightnessMode = " + mOldBrightnessMode);
        }
        if (mOldGlobalHighBrightnessMode == INVALID_SETTING_PARAMETER) {
            mOldGlobalHighBrightnessMode = LightsManager.getGlobalHighBrightnessMode(this);
            Log.i(TAG, "mOldGlobalHighBrightnessMode = " + mOldGlobalHighBrightnessMode);
        }
    }

    private void resetLcdBrightness() {
        Log.i(TAG, "resetLcdBrightness");
        if (mOldBrightness != INVALID_SETTING_PARAMETER) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
            // Clearing to INVALID lets the next registerLightSensor capture fresh values.
            mOldBrightness = INVALID_SETTING_PARAMETER;
        }
        if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
            LightsManager.setLcdBrightnessMode(this, mOldBrightnessMode);
            mOldBrightnessMode = INVALID_SETTING_PARAMETER;
        }
        if (mOldGlobalHighBrightnessMode != INVALID_SETTING_PARAMETER) {
            LightsManager.setGlobalHighBrightnessMode(this, mOldGlobalHighBrightnessMode);
            mOldGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;
        }
    }

    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        // The label shows the requested level before any setting is written.
        mCurrBrightnessTv.setText(getString(R.string.brightness_level_value) + brightness);

        // Turn off auto and global high brightness modes before setting the level
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this, 0);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }
}
