/*
 * Checks the ambient light sensor for light leaking from the LCD by covering the screen with a
 * black overlay window at full window brightness and reading the lux. The start button disables
 * itself, clears the stored reading, and adds the overlay. Attaching the overlay registers the
 * sensor listener, which writes each reading to mAlsLux and to a white text view on the overlay.
 * After four seconds a timer judges the last reading, removes the overlay, and re-enables the
 * button. System brightness settings are not touched here; only the window's brightness override
 * is used.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;

import java.util.Arrays;
import java.util.Locale;

/**
 * The overlay window and the listener registration are shared state: addView creates them, and
 * removeView or the detach callback tears them down.
 */
public class LightSensorLCDLightLeakTest extends AutoTestItemActivity {
    private static final String TAG = "LightSensorLCDLightLeakTest";
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    private static final int LIGHT_SENSOR_LIGHT_LEAK_TIMEOUT_MILLIS = 4000;
    private FloatRelativeLayout mFloatWindowView;
    private CountDownTimer mCountDownTimer;
    private WindowManager mWindowManager;
    private Button mStartTestBtn;
    private TextView mLuxTv;
    private TextView mTvResult = null;
    private LightSensor mLightSensor;
    private boolean mIsSensorEventListenerRegistered;
    /**
     * Last lux reading, truncated to an int; -1 marks "no reading yet" and counts as a failure.
     */
    private int mAlsLux = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_sensor_lcd_light_leak_test);

        mStartTestBtn = findViewById(R.id.start_test);
        mTvResult = findViewById(R.id.light_leak_test_result);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.LightSensor, true);
        // A missing sensor leaves the button disabled, so no test can start.
        if (mLightSensor == null) {
            mStartTestBtn.setEnabled(false);
        }

        mStartTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled during a run and is re-enabled by removeView or by the
                // overlay's detach callback.
                v.setEnabled(false);
                // Clears any reading left from an earlier run before the new overlay attaches.
                mAlsLux = -1;
                addView(Color.BLACK, Color.WHITE);
            }
        });

        // Assigned here, before any registration can happen, because registration only follows a
        // button press and the overlay attaching.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(),
                        Arrays.toString(event.values)));
                if (mLightSensor != null && mLightSensor.getSensorType() == event.sensor.getType()) {
                    mAlsLux = (int) event.values[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLuxTv != null) {
                                mLuxTv.setText(String.format(Locale.US, "%d", mAlsLux));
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

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    private void registerLightSensor() {
        Log.i(TAG, "registerLightSensor");
        // The flag keeps a second attach from adding a duplicate registration.
        if (!mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mLightSensor,
                    SensorManager.SENSOR_DELAY_UI);
            mIsSensorEventListenerRegistered = true;
        }
    }

    private void unregisterLightSensor() {
        Log.i(TAG, "unregisterLightSensor");
        if (mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
    }

    private void addView(int backgroundColor, int textColor) {
        Log.i(TAG, "addView");
        // Guards against stacking overlays if addView is reached while one is still shown.
        if (mFloatWindowView == null) {
            mFloatWindowView = new FloatRelativeLayout(this);
            mLuxTv = new TextView(this);
            mLuxTv.setTextColor(textColor);
            mLuxTv.setBackgroundColor(backgroundColor);
            mLuxTv.setTextSize(30);
            RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayout.leftMargin = 50;
            textLayout.bottomMargin = 50;
            textLayout.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] = 1;
            textLayout.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] = 1;
            mFloatWindowView.addView(mLuxTv, textLayout);
            mFloatWindowView.setBackgroundColor(backgroundColor);
            mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    registerLightSensor();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    unregisterLightSensor();
                    // Re-enables start even when the overlay is removed by something other than
                    // the timer.
                    mStartTestBtn.setEnabled(true);
                }
            });

            WindowManager.LayoutParams lightSensorViewParam = new WindowManager.LayoutParams();
            lightSensorViewParam.setTitle("LIGHT_SENSOR_LIGHT_LEAK_TEST_VIEW");
            // Adds FLAG_TURN_SCREEN_ON, so the test can run from a dark screen.
            lightSensorViewParam.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lightSensorViewParam.format = PixelFormat.TRANSPARENT;
            lightSensorViewParam.width = WindowManager.LayoutParams.MATCH_PARENT;
            lightSensorViewParam.height = WindowManager.LayoutParams.MATCH_PARENT;
            // hidden system display overlay window type
            lightSensorViewParam.type = 2021;
            // A value of 1.0 overrides the window to full brightness for as long as the overlay is
            // shown, independent of the system setting.
            lightSensorViewParam.screenBrightness = 1.0f;
            try {
                // If this throws, the reference is cleared in the catch and no timer runs; the
                // button then stays disabled, since the detach callback never fires.
                mWindowManager.addView(mFloatWindowView, lightSensorViewParam);
                mCountDownTimer = new CountDownTimer(LIGHT_SENSOR_LIGHT_LEAK_TIMEOUT_MILLIS, ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onFinish() {
                        Log.i(TAG, "time's up, auto remove,and judge the result");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes when a reading arrived and it is at most 20 lux. For
                                // example, 20 passes, 21 fails, and -1 (no event) fails.
                                if (mAlsLux <= 20 && mAlsLux != -1) {
                                    mTvResult.setText(String.format(Locale.US, "%s,lux=%d",
                                            getString(R.string.pass), mAlsLux));
                                    mTvResult.setTextColor(Color.GREEN);
                                } else {
                                    mTvResult.setText(String.format(Locale.US, "%s,lux=%d",
                                            getString(R.string.fail), mAlsLux));
                                    mTvResult.setTextColor(Color.RED);
                                }
                            }
                        });
                        // Runs right after the result is posted; the detach listener then repeats
                        // the unregister and button re-enable, and the flag makes the second
                        // unregister a no-op.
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
        // These run before the null check, so they take effect even if the overlay was already
        // removed.
        unregisterLightSensor();
        mStartTestBtn.setEnabled(true);
        if (mFloatWindowView != null) {
            try {
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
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
     * Assigned in onCreate.
     */
    private SensorEventListener mSensorEventListener;
}
