/*
 * Runs a light-leak check on an RGB light sensor. Pressing start covers the screen with a
 * full-screen overlay that is black apart from a white strip at the top. Attaching the overlay
 * registers the sensor listener and sets the backlight to the chosen level. Detaching it
 * unregisters the listener and puts the saved brightness settings back. A four-second timer then
 * judges the last lux reading against the range 0 to 10 and removes the overlay. The three saved
 * brightness fields act as shared state between the register and unregister paths.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import java.util.Arrays;
import java.util.Locale;

public class RGBSensorLightLeakTest extends Activity implements View.OnClickListener {
    private static final String TAG = "RGBSensorLightLeakTest";

    /**
     * Sentinel for "no value": it marks both a lux that has not been read yet and a brightness
     * setting that has not been saved yet.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    /**
     * The overlay stays up for 4000 ms; the verdict is taken from whatever lux value arrived last
     * within that window.
     */
    private static final int SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 4000;

    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Intent extra keys that pick which sensor is tested; if both are true, the left one wins
     * because it is checked first.
     */
    private static final String MAIN_WISE_LEFT = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT = "MAIN_WISE_RIGHT";
    private TextView mLuxTv;
    private TextView mBrightnessTv;
    private int mMaxBrightness;
    private int mMinBrightness;

    /**
     * Written by the sensor callback and read by the timer's verdict; reset to -1 each time a new
     * overlay is built, so a stale reading from an earlier run cannot pass a new test.
     */
    private int mLux = INVALID_SETTING_PARAMETER;

    private CountDownTimer mCountDownTimer;
    private FloatRelativeLayout mFloatWindowView;
    private WindowManager mWindowManager;

    private EngineerSensor mRGBSensor;

    private TextView mTvResult;
    /**
     * Guards the listener against being registered twice, since register and unregister are driven
     * by both the attach/detach callbacks and onPause.
     */
    private boolean mIsSensorEventListenerRegistered;
    private Button mStartBtn;
    /**
     * Backlight level to apply during the test; set from the seek bar and applied only when the
     * overlay attaches and registers the sensor.
     */
    private int mCurrentBrightness;
    private SeekBar mBrightnessSeekBar;


    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    sensorEvent.sensor.getName(), Arrays.toString(sensorEvent.values)));
            // Ignores events from other sensor types and events with 10 or fewer values, because
            // the reading below uses index 9.
            if (mRGBSensor != null && mRGBSensor.getSensorType() == sensorEvent.sensor.getType() &&
                    sensorEvent.values.length > 10) {
                // The tenth value is truncated to an int and taken as the lux reading, e.g. 6.8
                // becomes 6.
                mLux = (int) sensorEvent.values[9];
                Log.i(TAG, "lux = " + mLux);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the current panel brightness on the UI thread at each event, so
                        // the overlay text shows the brightness actually in effect next to the lux
                        // value.
                        int brightness = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                                DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId());
                        if (mLuxTv != null) {
                            mLuxTv.setText(String.format(Locale.US, "brightness=%d\nlux=%d",
                                    brightness, mLux));
                        }
                    }
                });
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    private boolean mIsMainWiseLeft = false, mIsMainWiseRight = false;
    private LightsManager mLightsManager;
    /**
     * The three saved settings are captured once before the test changes them and restored
     * afterwards; -1 means nothing is saved or the value has already been restored.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mOldGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_leak_test);
        mStartBtn = findViewById(R.id.start_test);
        mTvResult = findViewById(R.id.light_sensor_test_result);
        mBrightnessSeekBar = findViewById(R.id.brightness_seekBar);
        mBrightnessTv = findViewById(R.id.brightness_tv);

        mStartBtn.setOnClickListener(this);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        mLightsManager = new LightsManager(this);
        // The brightness range bounds the seek bar, and the starting level comes from the lights
        // manager's twenty-percent level.
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mMinBrightness = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
        mCurrentBrightness = mLightsManager.getTwentyPercentBrightnessLevel();

        mIsMainWiseLeft = getIntent().getBooleanExtra(MAIN_WISE_LEFT, false);
        mIsMainWiseRight = getIntent().getBooleanExtra(MAIN_WISE_RIGHT, false);

        if (mIsMainWiseLeft) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.MainWiseRGBSensorLeft, true);
            Log.d(TAG, "MainWiseRGBSensorLeft");
        } else if (mIsMainWiseRight) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.MainWiseRGBSensorRight, true);
            Log.d(TAG, "MainWiseRGBSensorRight");
        } else {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.RGBSensor, true);
            Log.d(TAG, "RGBSensor");
        }

        // The seek bar runs from 0 to max minus min, so progress is an offset from the minimum.
        // For example, with min 1 and max 2047 the bar runs 0..2046, and progress 100 means
        // brightness 101.
        mBrightnessSeekBar.setMax(mMaxBrightness - mMinBrightness);
        mBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only records the level and refreshes the label; the backlight itself changes
                // only when a test starts.
                mCurrentBrightness = progress + mMinBrightness;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBrightness();
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Moves the bar to the starting level; this may also fire onProgressChanged, which sets
        // the same value again.
        mBrightnessSeekBar.setProgress(mCurrentBrightness - mMinBrightness);
        updateBrightness();


        // Without an underlying platform sensor the test cannot produce readings, so the start
        // button is disabled instead.
        if (((mRGBSensor != null) ? mRGBSensor.getSensor() : null) == null) {
            Log.e(TAG, "enable light sensor failed");
            mStartBtn.setEnabled(false);
        }
    }

    private void updateBrightness() {
        mBrightnessTv.setText(String.format(Locale.US, "%s%d  / %d ",
                getResources().getString(R.string.front_color_sensor_back_light),
                mCurrentBrightness, mMaxBrightness));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_test) {
            startTest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars on each resume; onPause resets them.
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Leaving the screen unregisters the listener, which also restores the saved brightness
        // settings.
        unregisterLightSensor();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    private void startTest() {
        Log.i(TAG, "startTest");
        // The overlay is black with half-transparent white text (alpha 0x80).
        addView(Color.BLACK, 0x80FFFFFF);
    }

    private void addView(int backgroundColor, int textColor) {
        Log.i(TAG, "addView");
        // Does nothing while an overlay already exists, so repeated clicks during a run neither
        // stack windows nor restart the timer.
        if (mFloatWindowView == null) {
            mFloatWindowView = new FloatRelativeLayout(this);
            mLux = INVALID_SETTING_PARAMETER;
            ImageView backImg = new ImageView(this);
            backImg.setBackgroundColor(Color.WHITE);
            // A white strip 155 px high across the full width, above the black background of the
            // rest of the overlay.
            RelativeLayout.LayoutParams backImgParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 155);
            backImgParams.getRules()[RelativeLayout.ALIGN_TOP] = 1;
            mFloatWindowView.addView(backImg, backImgParams);

            mLuxTv = new TextView(this);
            mLuxTv.setTextColor(textColor);
            mLuxTv.setBackgroundColor(backgroundColor);
            mLuxTv.setTextSize(30f);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = 50;
            textParams.bottomMargin = 50;
            // The lux/brightness readout sits at the bottom-left, 50 px in from each edge.
            textParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] = 1;
            textParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 1;
            mFloatWindowView.addView(mLuxTv, textParams);

            mFloatWindowView.setBackgroundColor(backgroundColor);
            // Ties the sensor's lifetime to the overlay: registration happens only once the window
            // is really attached, and any removal of the window unregisters the listener.
            mFloatWindowView.addOnAttachStateChangeListener
                    (new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                            Log.i(TAG, "onViewAttachedToWindow");
                            registerLightSensor(mRGBSensor, SensorManager.SENSOR_DELAY_UI);
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            Log.i(TAG, "onViewDetachedFromWindow");
                            unregisterLightSensor();
                        }
                    });

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.setTitle("LIGHT_SENSOR_CALIBRATION_VIEW");
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.format = PixelFormat.TRANSPARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // system window type not exposed by the public SDK
            params.type = 2021;
            // The window does not override screen brightness, so the level set through the lights
            // manager stays in effect.
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            try {
                mWindowManager.addView(mFloatWindowView, params);
                // The timer is created only after addView succeeds. onTick is empty, and after
                // 4000 ms onFinish gives the verdict.
                mCountDownTimer = new CountDownTimer(SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS,
                        ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "time's up, auto remove,and judge the result");
                                // Pass requires 0 <= lux <= 10. For example, lux 7 shows pass in
                                // green and lux 12 shows fail in red. If no usable event arrived,
                                // lux is still -1 and the test fails.
                                if ((mLux <= 10) && (mLux >= 0)) {
                                    mTvResult.setText(String.format(Locale.US, "%s,lux=%d",
                                            getString(R.string.pass), mLux));
                                    mTvResult.setTextColor(Color.GREEN);
                                } else {
                                    mTvResult.setText(String.format(Locale.US, "%s,lux=%d [0,10]",
                                            getString(R.string.fail), mLux));
                                    mTvResult.setTextColor(Color.RED);
                                }
                            }
                        });
                        // Removing the overlay triggers the detach callback, which unregisters the
                        // sensor and restores brightness.
                        removeView();
                    }
                };
                mCountDownTimer.start();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                // When the window cannot be added, the field is cleared so the next click builds
                // and tries a fresh overlay; no timer is running in that case.
                mFloatWindowView = null;
            }
        }
    }

    /**
     * Cancels the timer so it cannot fire on an overlay that is already gone. The view is removed
     * only if it is attached. The field is cleared in finally so a later start can create a new
     * overlay even when removal throws.
     */
    private void removeView() {
        Log.i(TAG, "removeView");
        if (null != mFloatWindowView) {
            try {
                if (null != mCountDownTimer) {
                    mCountDownTimer.cancel();
                }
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

    private void registerLightSensor(EngineerSensor lightSensor,
                                                                     int sensorRate) {
        Log.i(TAG, "registerLightSensor");
        if (!mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    lightSensor, sensorRate);
            // Saves the original settings before setLcdBackLightBrightness changes the mode and
            // level; reversing the order would save the test values instead.
            restoreBrightness();
            setLcdBackLightBrightness(mCurrentBrightness);
            mIsSensorEventListenerRegistered = true;
        }
    }

    private void unregisterLightSensor() {
        Log.i(TAG, "unregisterLightSensor");
        // Runs even when no listener is registered; the -1 checks inside make repeated calls, for
        // example from both detach and onPause, restore the settings only once.
        resetLcdBrightness();
        if (mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
    }

    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        // Each setting is captured only when nothing is saved yet, so a second registration cannot
        // overwrite the original value with a test value.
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
            // Marking each value unsaved after restoring lets the next test capture fresh
            // originals.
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

    /**
     * Forces the brightness mode and the global high-brightness mode to 0 where they differ, and
     * only then writes the requested level.
     */
    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this,
                    0);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }
}
