/*
 * Runs a light-leak check on the ambient light sensor at a backlight level the user picks with a
 * seek bar. Pressing start covers the screen with an overlay window: black, with a white strip 155
 * pixels tall and a text view for live readings. When the overlay attaches, the sensor listener is
 * registered, the current brightness settings are saved, and the panel is forced to manual mode at
 * the chosen level. Detaching the overlay or pausing the activity unregisters the listener and
 * writes the saved settings back. Each sensor event stores the latest lux in mData, and four
 * seconds after start a timer judges that last value and removes the overlay.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;

import java.util.Arrays;
import java.util.Locale;

/**
 * Only the start button is routed through onClick; the seek bar has its own listener.
 */
public class LightLeakTest extends AutoTestItemActivity implements View.OnClickListener {
    private static final String TAG = "LightLeakTest";
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    private static final int SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 4000;
    private static final int INVALID_SETTING_PARAMETER = -1;
    private LightsManager mLightsManager;
    private WindowManager mWindowManager;
    private int mMaxBrightness;
    private int mCurrentBrightness;
    private int mMinBrightness;
    /**
     * Last lux reading, truncated to an int; -1 means no event has arrived since the overlay was
     * created, and the judge treats that as a failure.
     */
    private int mData = INVALID_SETTING_PARAMETER;
    private FloatRelativeLayout mFloatWindowView;
    private CountDownTimer mCountDownTimer;
    private LightSensor mLightSensor;
    private Button mStartBtn;
    private TextView mLuxTv;
    /**
     * Guards against registering the listener twice and makes unregistering a no-op when nothing
     * is registered.
     */
    private boolean mIsSensorEventListenerRegistered;
    /**
     * These three hold the user's settings from before the test; -1 means nothing is saved, which
     * is how the reset step knows what to write back.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mOldGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;
    private TextView mTvResult;
    private TextView mBrightnessTv;
    private SeekBar mBrightnessSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_leak_test);
        mStartBtn = findViewById(R.id.start_test);
        mTvResult = findViewById(R.id.light_sensor_test_result);
        mBrightnessSeekBar = findViewById(R.id.brightness_seekBar);
        mBrightnessTv = findViewById(R.id.brightness_tv);
        mStartBtn.setOnClickListener(this);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mLightsManager = new LightsManager(this);
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mMinBrightness = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
        mCurrentBrightness = mLightsManager.getTwentyPercentBrightnessLevel();
        mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.LightSensor, true);
        // The seek bar counts from zero, so its range is shifted down by the minimum level; with
        // min 1 and max 2047 the bar runs 0 to 2046.
        mBrightnessSeekBar.setMax(mMaxBrightness - mMinBrightness);
        mBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Undoes the shift: progress 0 gives brightness min, and progress max-min gives
                // brightness max.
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
        // Starts the bar at the twenty-percent level. The new value reaches the panel only when
        // the overlay attaches, not now.
        mBrightnessSeekBar.setProgress(mCurrentBrightness - mMinBrightness);
        // Called directly because the listener does not fire when the progress is unchanged, for
        // example when the twenty-percent level equals the minimum and progress stays 0.
        updateBrightness();
        Sensor lightSensor = null;
        if (mLightSensor != null) {
            lightSensor = mLightSensor.getSensor();
        }
        // Without a hardware sensor the start button is disabled, so no overlay is ever added.
        if (lightSensor == null) {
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
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Also restores the saved brightness settings, even if the overlay is still on screen.
        unregisterLightSensor();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    private void startTest() {
        Log.i(TAG, "startTest");
        // black background, half-transparent white text
        addView(Color.BLACK, 0x80FFFFFF);
    }

    private void addView(int backgroundColor, int textColor) {
        Log.i(TAG, "addView");
        // A second press while the overlay is showing does nothing, so only one timer and one
        // overlay exist at a time.
        if (mFloatWindowView == null) {
            // Clears the previous run's reading so the judge cannot pass on a stale value.
            mData = INVALID_SETTING_PARAMETER;
            mFloatWindowView = new FloatRelativeLayout(this);
            ImageView lightSensor = new ImageView(this);
            lightSensor.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams lightSensorLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 155);
            // Sets the ALIGN_TOP rule by writing straight into the rules array, with 1 as the
            // anchor value.
            lightSensorLayout.getRules()[RelativeLayout.ALIGN_TOP] = 1;
            mFloatWindowView.addView(lightSensor, lightSensorLayout);
            mLuxTv = new TextView(this);
            mLuxTv.setTextColor(textColor);
            mLuxTv.setBackgroundColor(backgroundColor);
            mLuxTv.setTextSize(30);
            RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayout.leftMargin = 50;
            textLayout.bottomMargin = 50;
            textLayout.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] = 1;
            textLayout.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 1;
            mFloatWindowView.addView(mLuxTv, textLayout);
            mFloatWindowView.setBackgroundColor(backgroundColor);
            // Ties sensor registration to the overlay's lifetime, so the brightness change applies
            // only while the overlay is attached.
            mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    registerLightSensor(mLightSensor, SensorManager.SENSOR_DELAY_UI);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    unregisterLightSensor();
                }
            });

            WindowManager.LayoutParams lightSensorViewParam = new WindowManager.LayoutParams();
            lightSensorViewParam.setTitle("LIGHT_SENSOR_CALIBRATION_VIEW");
            lightSensorViewParam.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lightSensorViewParam.format = PixelFormat.TRANSPARENT;
            lightSensorViewParam.width = WindowManager.LayoutParams.MATCH_PARENT;
            lightSensorViewParam.height = WindowManager.LayoutParams.MATCH_PARENT;
            // hidden system display overlay window type
            lightSensorViewParam.type = 2021;
            // -1 means no per-window brightness override, so the level written to system settings
            // on attach decides how bright the panel is.
            lightSensorViewParam.screenBrightness = -1.0f;
            try {
                // If adding the window throws, the catch clears mFloatWindowView so a later press
                // can try again, and no timer is started.
                mWindowManager.addView(mFloatWindowView, lightSensorViewParam);
                // Four seconds with one-second ticks; only onFinish does any work.
                mCountDownTimer = new CountDownTimer(SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS,
                        ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "time's up, auto remove,and judge the result");
                                // Passes only when 0 <= lux <= 5. For example, 3 passes, while 6
                                // fails, and so does -1 from a run with no sensor event.
                                if (mData > 5 || mData < 0) {
                                    mTvResult.setText(String.format(Locale.US, "%s,lux=%d [0,5]",
                                            getString(R.string.fail), mData));
                                    mTvResult.setTextColor(Color.RED);
                                } else {
                                    mTvResult.setText(String.format(Locale.US, "%s,lux=%d",
                                            getString(R.string.pass), mData));
                                    mTvResult.setTextColor(Color.GREEN);
                                }
                            }
                        });
                        // Detaching the overlay fires the detach listener, which unregisters the
                        // sensor and restores brightness; the cancel inside removeView only
                        // affects a timer that has already finished.
                        removeView();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                };
                mCountDownTimer.start();
            } catch (Exception exp) {
                Log.i(TAG, exp.getMessage());
                mFloatWindowView = null;
            }
        }
    }

    private void removeView() {
        Log.i(TAG, "removeView");
        if (mFloatWindowView != null) {
            try {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // The remove step is skipped if the view never attached, and the finally block
                // still clears the reference.
                if (mFloatWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception exp) {
                Log.i(TAG, exp.getMessage());
            } finally {
                mFloatWindowView = null;
            }
        }
    }

    /**
     * The order matters: the current settings must be saved before setLcdBackLightBrightness
     * overwrites mode, high-brightness mode and level.
     */
    private void registerLightSensor(EngineerSensor sensor, int samplingPeriodUs) {
        Log.i(TAG, "registerLightSensor");
        if (!mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, sensor, samplingPeriodUs);
            // delete global high brightness and auto brightness
            restoreBrightness();
            setLcdBackLightBrightness(mCurrentBrightness);
            mIsSensorEventListenerRegistered = true;
        }
    }

    private void unregisterLightSensor() {
        Log.i(TAG, "unregisterLightSensor");
        // Runs whether or not the listener was registered, because each value is written back only
        // if it was saved.
        resetLcdBrightness();
        if (mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
    }

    /**
     * Despite the name, this only records the current level, mode and global high-brightness mode.
     * Each is read only when its field is still -1, so a repeat call keeps the first saved values.
     */
    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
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
            // Resetting to -1 after each write makes a second call do nothing, so onPause and the
            // detach listener can both call this.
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
     * Forces manual mode and turns global high-brightness mode off before setting the level,
     * writing each setting only when it differs, so the requested level is not overridden.
     */
    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        if (LightsManager.getLcdBrightnessMode(this) != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            LightsManager.setLcdBrightnessMode(this,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            // Ignores events from other sensor types that may reach the same listener.
            if (mLightSensor != null && mLightSensor.getSensorType() == event.sensor.getType()) {
                // Casting truncates the value, so 5.9 lux is stored as 5 and passes.
                mData = (int) event.values[0];
                Log.i(TAG, "lux = " + mData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the brightness the display panel reports next to the lux, so the
                        // user can check that the requested level really took effect.
                        int currentBrightness = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                                DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId());
                        if (mLuxTv != null) {
                            mLuxTv.setText(String.format(Locale.US, "brightness=%d\nlux=%d",
                                    currentBrightness, mData));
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
