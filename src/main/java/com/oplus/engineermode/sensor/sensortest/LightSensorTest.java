/*
 * Shows live ambient-light readings and stored calibration values for one chosen light sensor.
 * onCreate picks the sensor from feature flags and the SENSOR_POSITION extra, and hides the views
 * the platform does not use. onResume registers the shared listener, fills the calibration text
 * from the sensor's JSON and, on MTK platforms without a wise sensor, starts a handler loop that
 * polls a raw value every 200 ms. onPause stops that loop through mExit and removes pending
 * messages, turns the raw channel off and unregisters. Each sensor event updates the lux text and
 * sets the window brightness by comparing the reading with 25.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.Constants.SensorPosition;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorLeft;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorRight;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class LightSensorTest extends AutoTestItemActivity implements View.OnClickListener {
    private static final String TAG = "LightSensorTest";
    /**
     * ENABLE_SENSOR and DISABLE_SENSOR are the flag values passed to sensorRawDataEnableDisable in
     * onResume and onPause.
     */
    private static final int ENABLE_SENSOR = 1;
    private static final int DISABLE_SENSOR = 0;
    /**
     * What code of the self-posting polling message; DELAY is the gap in milliseconds between two
     * polls.
     */
    private static final int UPDATE_LUX = 10001;
    private static final int DELAY = 200;
    /**
     * Intent extra key; its value must be the exact name of a SensorPosition constant.
     */
    private static final String SENSOR_POSITION = "SENSOR_POSITION";
    private TextView mTvCalibrateParameter = null;//Sensor calibration parameters
    private TextView mTvBasicAls = null;
    private TextView mTvAls = null;//Ambient light value reported by the sensor
    private TextView mRedMaxTv;
    private TextView mGreenMaxTv;
    private TextView mBlueMaxTv;
    private TextView mWhiteMaxTv;
    private TextView mRowCoeTv;
    /**
     * Readings stay -1 until the first event or poll arrives.
     */
    private int mAls = -1;
    private int mScreenLightSensorAls = -1;
    private int mBasicAls = -1;
    /**
     * Volatile, set in onResume and onPause and read by the handler before it reposts.
     */
    private volatile boolean mExit;
    /**
     * Sensor whose events are shown and whose calibration is read; it starts as the plain light
     * sensor and may be replaced by a screen light sensor in onCreate.
     */
    private EngineerSensor mLightSensor;
    /**
     * Set only when one of the screen-sensor branches in onCreate matches; otherwise it stays
     * null.
     */
    private WiseLightSensor mScreenLightSensor;

    /**
     * Compared against the whole-lux value truncated from values[0].
     */
    private static final int LIGHT_INTENSITY_THRESHOLD = 25;

    private LightsManager mLightsManager;

    private SensorEventListener mSensorEventListener;
    /**
     * Null when the extra is missing or is not a valid constant name, which leads to the default
     * sensor choice.
     */
    private SensorPosition mSensorPosition;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage = " + msg.what);
            switch (msg.what) {
                case UPDATE_LUX:
                    // The raw float is rounded to the nearest int, for example 12.6 becomes 13; if
                    // neither MTK flag is set, mBasicAls keeps its last value.
                    if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        final float rawData = OplusSensorFeatureHelper
                                .getSensorRawData(5);
                        mBasicAls = Math.round(rawData);
                        Log.i(TAG,
                                "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT rawData: " + rawData
                                        + ", mBasicAls = " + mBasicAls);
                    } else if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()) {
                        mBasicAls = OplusSensorFeatureHelper.getLightSensorAls();
                    }
                    Log.i(TAG, "mBasicAls = " + mBasicAls);
                    mTvBasicAls.setText("" + mBasicAls);
                    // The loop reposts itself every DELAY ms until mExit is true; onPause sets the
                    // flag and also removes queued messages, so a message already running cannot
                    // start the loop again.
                    if (!mExit) {
                        sendEmptyMessageDelayed(UPDATE_LUX, DELAY);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.light_sensor_test_title);
        setContentView(R.layout.lightsensortest);
        String positionName = getIntent().getStringExtra(SENSOR_POSITION);
        // valueOf throws for an unknown name; the exception is only logged, and mSensorPosition
        // stays null.
        if (!TextUtils.isEmpty(positionName)) {
            try {
                mSensorPosition = SensorPosition.valueOf(positionName);
                Log.d(TAG, "mSensorPosition : " + mSensorPosition);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
        mTvCalibrateParameter = findViewById(R.id.tv_light_calibrate_show);
        mTvBasicAls = findViewById(R.id.tv_light_basic_show);
        mTvAls = findViewById(R.id.tv_light_after_show);
        mRedMaxTv = findViewById(R.id.r_max_tv);
        mGreenMaxTv = findViewById(R.id.g_max_tv);
        mBlueMaxTv = findViewById(R.id.b_max_tv);
        mWhiteMaxTv = findViewById(R.id.w_max_tv);
        mRowCoeTv = findViewById(R.id.row_coe_tv);

        Button buttonExit = findViewById(R.id.l_btn_exit_test);

        mLightsManager = new LightsManager(this);
        // Default choice, kept unless one of the branches below replaces it.
        mLightSensor = (LightSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.LightSensor, true);
        // A screen sensor is tried only when wise support exists or both left and right main-wise
        // sensors exist. RIGHT_TOP and LEFT_BOTTOM pick the matching main-wise sensor, and any
        // other position falls back to the wise sensor only when it is supported. Example: both
        // main-wise flags on, no wise flag and no extra keeps the plain sensor, and
        // mScreenLightSensor stays null.
        if (SensorFeatureOptions.isWiseLightSensorSupport()
        || (SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()
                && SensorFeatureOptions.isMainWiseRGBSensorRightSupport())) {
            if (SensorPosition.RIGHT_TOP.equals(mSensorPosition)) {
                // Both fields are assigned together, so events and calibration come from the same
                // sensor.
                mLightSensor = mScreenLightSensor = (MainWiseLightSensorRight) EngineerSensorManager
                        .getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseLightSensorRight, true);
            } else if (SensorPosition.LEFT_BOTTOM.equals(mSensorPosition)) {
                mLightSensor = mScreenLightSensor = (MainWiseLightSensorLeft) EngineerSensorManager
                        .getInstance()
                        .getEngineerSensor(EngineerSensorType.MainWiseLightSensorLeft, true);
            } else if (SensorFeatureOptions.isWiseLightSensorSupport()){
                mLightSensor = mScreenLightSensor = (WiseLightSensor) EngineerSensorManager
                        .getInstance()
                        .getEngineerSensor(EngineerSensorType.WiseLightSensor, true);
            }
        }

        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Log.i(TAG, String.format(Locale.US,"%s : %s",
                        event.sensor.getName(), Arrays.toString(event.values)));
                // The listener is shared through EngineerSensorManager, so events whose type
                // differs from the chosen sensor are ignored.
                if (mLightSensor != null
                        && mLightSensor.getSensorType() == event.sensor.getType()) {
                    // The fractional part is dropped by the cast, for example 24.9 lux becomes 24.
                    mAls = (int) event.values[0];
                    mTvAls.setText(String.format(Locale.US,"%d",mAls));
                    // With wise support, the second event value replaces the basic reading, so the
                    // basic field is fed by events instead of the MTK poll.
                    if (SensorFeatureOptions.isWiseLightSensorSupport()) {
                        mScreenLightSensorAls = (int) event.values[1];
                        mTvBasicAls.setText(
                                String.format(Locale.US,"%d", mScreenLightSensorAls));
                    }
                    // Below 25 the window uses the override dim ratio; at 25 or more it is set to
                    // full brightness 1.0. Example: 24 dims and 25 brightens.
                    if (mAls < LIGHT_INTENSITY_THRESHOLD){
                        mLightsManager.setCurrentWindowBrightness(
                                getWindow(),
                                mLightsManager.getWindowManagerBrightnessOverrideDimRatio());
                    } else {
                        mLightsManager.setCurrentWindowBrightness(getWindow(), 1.0f);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        // On QCOM SEE the basic row is hidden unless a wise sensor exists; on other platforms an
        // RGB sensor hides both the basic and calibration rows.
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            if (!SensorFeatureOptions.isWiseLightSensorSupport()) {
                View view = findViewById(R.id.tv_light_basic_layout);
                LinearLayout layout = (LinearLayout) view;
                layout.setVisibility(View.GONE);
            }
        } else {
            if (SensorFeatureOptions.isRGBSensorSupport()) {
                View basicView = findViewById(R.id.tv_light_basic_layout);
                LinearLayout layout = (LinearLayout) basicView;
                layout.setVisibility(View.GONE);
                View calibrateView = findViewById(R.id.tv_light_calibrate_layout);
                LinearLayout layoutCalibrate = (LinearLayout) calibrateView;
                layoutCalibrate.setVisibility(View.GONE);
            }
        }
        // The screen-sensor info table is hidden when there is no wise support, during auto aging
        // or auto test, or when secrecy is supported and getSecrecyState(4) returns true.
        if (!SensorFeatureOptions.isWiseLightSensorSupport()
                || checkIsAutoAging() || checkIsAutoTest()
                || (SecrecyServiceHelper.isSecrecySupported()
                                && SecrecyServiceHelper.getSecrecyState(4)
                )) {
            final TableLayout layout = findViewById(R.id.screen_light_sensor_info);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // The exit button is shown only in automated runs, where it is the way to call
        // endActivity.
        if (checkIsAutoAging() || checkIsAutoTest()) {
            buttonExit.setVisibility(View.VISIBLE);
            buttonExit.setOnClickListener(this);
        } else {
            buttonExit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l_btn_exit_test:
                endActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
	//calibration data is read from the sensor and displayed.
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
        // Registered at UI rate and paired with unregisterListener in onPause.
        EngineerSensorManager.getInstance()
                .registerListener(mSensorEventListener,
                        mLightSensor,
                        SensorManager.SENSOR_DELAY_UI);

        JSONObject jsonObject = null;

        // With wise support the R, G, B, W maxima and row_coe come from the screen sensor, and a
        // missing key shows as an empty value. When that sensor is null, only a red SENSOR NULL
        // label is shown and jsonObject stays null.
        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
            if (null != this.mScreenLightSensor) {
                jsonObject = this.mScreenLightSensor.getSensorCalibrationData();
                mRedMaxTv.setText(String.format(Locale.US, "R_MAX=%s",
                        jsonObject.optString("R_MAX","")));
                mGreenMaxTv.setText(String.format(Locale.US, "G_MAX=%s",
                        jsonObject.optString("G_MAX", "")));
                mBlueMaxTv.setText(String.format(Locale.US, "B_MAX=%s",
                        jsonObject.optString("B_MAX", "")));
                mWhiteMaxTv.setText(String.format(Locale.US, "W_MAX=%s",
                        jsonObject.optString("W_MAX", "")));
                mRowCoeTv.setText(String.format(Locale.US, "ROW_COE=%s",
                        jsonObject.optString("row_coe", "")));
            } else {
                mRedMaxTv.setText("SENSOR NULL");
                mRedMaxTv.setTextColor(Color.RED);
                Log.i(TAG, "achieve mScreenLightSensor failed");
            }
        } else {
            if (null != mLightSensor) {
                jsonObject = mLightSensor.getSensorCalibrationData();
            }
        }

        // For a main-wise position the calibration parameter shows a fixed 1000; in every other
        // case it shows cali_para, or -1 when the key is absent.
        if (jsonObject != null) {
            if (SensorFeatureOptions.isMainWiseRGBSensorRightSupport() ||
                    SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
                if (SensorPosition.RIGHT_TOP.equals(mSensorPosition)
                        || SensorPosition.LEFT_BOTTOM.equals(mSensorPosition)) {
                    mTvCalibrateParameter.setText(String.format(
                            Locale.US, "%d", 1000));
                } else {
                    mTvCalibrateParameter.setText(String.format(
                            Locale.US, "%d", jsonObject.optInt("cali_para", -1)));
                }
            } else {
                mTvCalibrateParameter.setText(String.format(
                        Locale.US, "%d", jsonObject.optInt("cali_para", -1)));
            }
        }

        // Polling runs only on MTK without a wise sensor; architecture 2.0 first enables its raw
        // channel, which onPause disables under the matching condition.
        if (!SensorFeatureOptions.isWiseLightSensorSupport()
                && (SensorFeatureOptions.isMtkSensorArchitecture_1_0()
                || SensorFeatureOptions.isMtkSensorArchitecture_2_0())) {
            if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                final boolean isOk = OplusSensorFeatureHelper
                        .sensorRawDataEnableDisable(5,
                                ENABLE_SENSOR);
                Log.i(TAG, "sensorRawDataEnableDisable ENABLE_SENSOR is OK ? "
                        + isOk);
            }
            // mExit is reset before the first message, or a resume after a pause would stop the
            // loop after one poll.
            mExit = false;
            mHandler.sendEmptyMessage(UPDATE_LUX);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
        // The flag is set before removing messages, so a poll that is running now does not repost.
        mExit = true;
        mHandler.removeMessages(UPDATE_LUX);
        if (!SensorFeatureOptions.isWiseLightSensorSupport()
                && SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            final boolean isOk = OplusSensorFeatureHelper
                    .sensorRawDataEnableDisable(5, DISABLE_SENSOR);
            Log.i(TAG, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " + isOk);
        }
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }
}
