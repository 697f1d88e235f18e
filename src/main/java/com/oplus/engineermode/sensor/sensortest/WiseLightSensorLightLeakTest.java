/*
 * Runs a light-leak check for a wise light sensor. Clicking start covers the screen with a white
 * overlay at full brightness and reads the sensor while that overlay is attached. Each reading's
 * second value is compared with the calibrated W_MAX to get a percentage error. After four seconds
 * the timer judges the last error (at most 5 percent passes) and removes the overlay. The calls
 * must come in order: onCreate picks the sensor, onResume loads calibration, and a click starts a
 * run. The listener writes mErr and mErrString, which the timer later reads.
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
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.sensornew.Constants.SensorPosition;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorLeft;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorRight;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class WiseLightSensorLightLeakTest extends AutoTestItemActivity implements View.OnClickListener {
    private static final String TAG = "WiseLightSensorLightLeakTest";

    /**
     * Intent extra key; its value must name a SensorPosition constant.
     */
    private static final String SENSOR_POSITION = "SENSOR_POSITION";
    /**
     * Stays null when the extra is missing or not a valid constant name, which selects the generic
     * wise light sensor.
     */
    private SensorPosition mSensorPosition;

    private WiseLightSensor mWiseLightSensor;
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Length of one measurement run; the one-second tick interval does nothing because onTick is
     * empty.
     */
    private static final int SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 4000;
    private int mCalibrateData;
    private int mRowCoe;
    /**
     * Holds -1 until onResume reads calibration; 0 there means the sensor is uncalibrated and the
     * test is blocked.
     */
    private int mWhiteMax = -1;
    /**
     * Error percentage of the latest reading; -1 means no reading yet in this run, which the timer
     * treats as a failure.
     */
    private int mErr = -1;

    private Button mScreenLeakBtnStart;
    private CountDownTimer mCountDownTimer;
    private WindowManager mWindowManager;
    private FloatRelativeLayout mFloatWindowView;
    private TextView mWiseLightAndMAX;
    /**
     * Guards against registering the listener twice or unregistering it when it was never
     * registered.
     */
    private boolean mIsSensorEventListenerRegistered;
    private String mErrString;
    private TextView mTvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wise_light_sensor_light_leak_test);
        String sensorPostion = getIntent().getStringExtra(SENSOR_POSITION);
        if (!TextUtils.isEmpty(sensorPostion)) {
            try {
                // valueOf throws on an unknown name; the catch below keeps mSensorPosition null
                // instead of crashing.
                mSensorPosition = SensorPosition.valueOf(sensorPostion);
                Log.d(TAG, "mSensorPosition : " + mSensorPosition);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        mScreenLeakBtnStart = findViewById(R.id.screen_light_start_test);
        mTvResult = findViewById(R.id.light_sensor_test_result);
        mScreenLeakBtnStart.setOnClickListener(this);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // RIGHT_TOP and LEFT_BOTTOM get dedicated sensors; every other position, including
        // SUB_PANEL_RIGHT_TOP and null, falls back to the generic WiseLightSensor.
        if (SensorPosition.RIGHT_TOP.equals(mSensorPosition)) {
            mWiseLightSensor = (MainWiseLightSensorRight) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseLightSensorRight, true);
        } else if (SensorPosition.LEFT_BOTTOM.equals(mSensorPosition)) {
            mWiseLightSensor = (MainWiseLightSensorLeft) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseLightSensorLeft, true);
        } else {
            mWiseLightSensor = (WiseLightSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.WiseLightSensor, true);
        }
        if (mWiseLightSensor != null) {
            Log.i(TAG, "mWiseLightSensor type = " + mWiseLightSensor.getStringType());
        }
        // Disables the start button when either the engineer sensor or its platform Sensor is
        // missing.
        if ((mWiseLightSensor == null ? null : mWiseLightSensor.getSensor()) == null) {
            Log.e(TAG, "enable light sensor failed");
            mScreenLeakBtnStart.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.screen_light_start_test) {
            // A sub-panel test needs the sub display on; otherwise the result shows a prompt to
            // switch displays and no run starts.
            if (SensorPosition.SUB_PANEL_RIGHT_TOP.equals(mSensorPosition) && !EngineerDisplayManager.isSubDisplayOn(this)) {
                mTvResult.setTextColor(Color.RED);
                mTvResult.setText(R.string.switch_to_sub_display_message);
                Log.e(TAG, "sub display not on");
                return;
            }
            startScreenLeakTest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
        if (mWiseLightSensor != null) {
            JSONObject data = mWiseLightSensor.getSensorCalibrationData();

            // optInt returns the given default when a key is absent, so a missing W_MAX reads as 0
            // and blocks the test below.
            mCalibrateData = data.optInt("cali_para", 1000);
            mRowCoe = data.optInt("row_coe", -1);
            mWhiteMax = data.optInt("W_MAX", 0);
            // Disabling the button here also keeps the error formula from dividing by zero.
            if (mWhiteMax == 0) {
                // if wMax is zero, it shows that lightSensor has not been calibrated yet
                TextView testSummary = findViewById(R.id.test_summary);
                testSummary.setText(R.string.laser_focus_test_summary);
                mScreenLeakBtnStart.setEnabled(false);
            }
            Log.i(TAG, String.format(Locale.US, "caliPara=%d, rowCoe=%d, wMax=%d", mCalibrateData, mRowCoe, mWhiteMax));
        } else {
            Log.i(TAG, "achieve wiseLightSensor failed");
            mScreenLeakBtnStart.setEnabled(false);
            mTvResult.setText("SENSOR NULL");
            mTvResult.setTextColor(Color.RED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Stops sensor callbacks while the activity is not in the foreground; registration is
        // otherwise tied to the overlay's attach state.
        unregisterLightSensor();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    private void startScreenLeakTest() {
        Log.i(TAG, "startScreenLeakTest");
        addView(Color.WHITE, Color.BLACK);
    }

    private void addView(int backgroundColor, int textColor) {
        Log.i(TAG, "addView");
        // Ignores a second click while an overlay from a running test still exists.
        if (mFloatWindowView != null) {
            return;
        }
        // Clears the previous run's result so a run with no readings fails rather than reusing an
        // old value.
        mErr = -1;
        mErrString = "";

        mFloatWindowView = new FloatRelativeLayout(this);
        mWiseLightAndMAX = new TextView(this);

        mWiseLightAndMAX.setTextColor(textColor);
        mWiseLightAndMAX.setBackgroundColor(backgroundColor);
        mWiseLightAndMAX.setTextSize(30.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // LEFT_BOTTOM places the readout in the top-right corner; all other positions place it in
        // the bottom-left corner, 50 px from both edges.
        if (SensorPosition.LEFT_BOTTOM.equals(mSensorPosition)) {
            layoutParams.rightMargin = 50;
            layoutParams.topMargin = 50;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.leftMargin = 50;
            layoutParams.bottomMargin = 50;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        mFloatWindowView.addView(mWiseLightAndMAX, layoutParams);
        mFloatWindowView.setBackgroundColor(backgroundColor);
        // The sensor is registered only while the overlay is attached, so every reading is taken
        // under the white screen.
        mFloatWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.i(TAG, "onViewAttachedToWindow");
                registerLightSensor(mWiseLightSensor, SensorManager.SENSOR_DELAY_UI);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.i(TAG, "onViewDetachedFromWindow");
                unregisterLightSensor();
            }
        });

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.setTitle("LIGHT_SENSOR_CALIBRATION_VIEW");
        // Keeps the screen on and shows the overlay full screen, even over the lock screen.
        wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        wmParams.format = PixelFormat.TRANSPARENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // system window type above the keyguard
        wmParams.type = 2021;
        // Forces maximum panel brightness for the overlay so readings are taken against the
        // brightest white.
        wmParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;

        try {
            // If adding the window throws, no timer starts and mFloatWindowView is reset, so the
            // next click can retry.
            mWindowManager.addView(mFloatWindowView, wmParams);
            mCountDownTimer = new CountDownTimer(SCREEN_LIGHT_SENSOR_CALIBRATE_TIMEOUT_MILLIS, ONE_SECOND_IN_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "time's up, auto remove,and judge the result");
                            // Only the last computed error is judged: above 5 percent fails and 5
                            // or less passes. mErr is reset to -1 for each run, and -1 (no
                            // reading) fails.
                            if (mErr > 5 || mErr < 0) {
                                mTvResult.setText(String.format(Locale.US, "%s%s",
                                        getString(R.string.fail), mErrString));
                                mTvResult.setTextColor(Color.RED);
                            } else {
                                mTvResult.setText(R.string.pass);
                                mTvResult.setTextColor(Color.GREEN);
                            }
                        }
                    });

                    // Removing the overlay detaches it, which unregisters the sensor through the
                    // attach listener.
                    removeView();
                }
            };
            mCountDownTimer.start();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            mFloatWindowView = null;
        }
    }

    private void removeView() {
        Log.i(TAG, "removeView");
        if (mFloatWindowView != null) {
            try {
                // Cancelling first stops a pending timer from judging a run whose overlay is
                // already gone.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Avoids calling removeView on a view the window manager no longer holds.
                if (mFloatWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // Reset in finally so a later click can start a new run even if removal threw.
                mFloatWindowView = null;
            }
        }
    }

    private void registerLightSensor(EngineerSensor sensor, int delay) {
        Log.i(TAG, "registerLightSensor");
        if (!mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, sensor, delay);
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

    private int mData = -1;
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(), Arrays.toString(event.values)));
            if (mWiseLightSensor != null && mWiseLightSensor.getSensorType() == event.sensor.getType() && event.values.length > 1) {
                // Only events from the selected sensor type that carry at least two values are
                // used; values[1] is taken as the raw reading and truncated to int.
                mData = (int) event.values[1];
                // With W_MAX 1000, a reading of 1040 gives 40*100/1000 = 4 (pass) and 1060 gives 6
                // (fail). Integer division truncates, so 1059 gives 5 and passes. If W_MAX were
                // still -1, the result would be negative and would fail.
                if (mWhiteMax != 0) {
                    mErr = (Math.abs(mData - mWhiteMax)) * 100 / mWhiteMax;
                }
                Log.i(TAG, "mRawData=" + mData + ",mWhiteMax=" + mWhiteMax + ", mErr=" + mErr);
                // Saved with each reading so a failure message can show the last error.
                mErrString = "ERR=" + mErr + "%";
                // Sensor callbacks may come off the main thread, so the readout is updated on the
                // UI thread. The panel brightness is read again on each update.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int brightness = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                                DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId());
                        // The TextView is created in addView, so readings that arrive before the
                        // first run changes nothing on screen.
                        if (mWiseLightAndMAX != null) {
                            mWiseLightAndMAX.setText(String.format(Locale.US, "brightness=%d\nwise_light=%d,W_MAX=%d,%s",
                                    brightness, mData, mWhiteMax, mErrString));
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
