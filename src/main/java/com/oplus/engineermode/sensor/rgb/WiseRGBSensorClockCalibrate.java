/*
 * Runs clock calibration for one of three color sensors, picked by intent extras, and shows the
 * calibrated "clock" value with PASS or FAIL. Depending on the sensor, onCreate may first put the
 * panel into ADFR factory mode, set the LCM frequency, or switch to the sub display. onDestroy
 * undoes the ADFR mode and the display state. Each button press starts a new calibration task on
 * the chosen sensor, and its onPostExecute reads the calibration data back from that sensor. On
 * some architectures a no-op listener is also registered on the sensor for the activity's
 * lifetime.
 */
package com.oplus.engineermode.sensor.rgb;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensor.sensorselftest.SensorSelfTestAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WiseRGBSensorClockCalibrate extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "WiseRGBSensorClockCalibrate";
    /**
     * Intent extra keys; if both are true, the left sensor wins because it is checked first.
     */
    private static final String MAIN_WISE_LEFT = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT = "MAIN_WISE_RIGHT";

    private Button mCalibrationBtn;
    private TextView mClockValTv;
    private TextView mCalibrateResultTv;
    private boolean mIsMainWiseLeft = false;
    private boolean mIsMainWiseRight = false;
    /**
     * Static, so the last calibrated clock value is kept across instances of this activity in the
     * same process and shows again if a later read fails.
     */
    public static int mClockValVal;
    private EngineerSensor mWiseRGBSensor;
    /**
     * Set only on the front-sensor path when a dual display panel is supported; it gates the
     * switch to SUB_DISPLAY_ON further down.
     */
    private boolean mSwitchDisplayState = false;
    /**
     * Records whether onCreate changed the ADFR mode, so onDestroy knows to restore
     * mLastADFRFactoryMode.
     */
    private boolean mIsNeedClockCali60 = false;
    private boolean mLastADFRFactoryMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_temperature_wise_clock_cali);

        Intent intent = getIntent();
        mIsMainWiseLeft = intent.getBooleanExtra(MAIN_WISE_LEFT, false);
        mIsMainWiseRight = intent.getBooleanExtra(MAIN_WISE_RIGHT, false);

        if (mIsMainWiseLeft) {
            setTitle(R.string.main_wise_color_sensor_clock_left_calibration);
            // The returned sensor is cast to WiseRGBSensor, so the manager must hand back that
            // type for this key.
            mWiseRGBSensor =
                    (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
            Log.d(TAG, "MainWiseLightSensorLeft");
        } else if (mIsMainWiseRight) {
            setTitle(R.string.main_wise_color_sensor_clock_right_calibration);
            mWiseRGBSensor =
                    (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);

            // The same right sensor is fetched again as MainWiseRGBSensorRight, only to ask
            // whether it needs the 60 Hz clock setup.
            MainWiseRGBSensorRight mainWiseRGBSensorRight =
                    (MainWiseRGBSensorRight) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
            if (mainWiseRGBSensorRight != null && mainWiseRGBSensorRight.isNeedClockCali60HZ()) {
                mIsNeedClockCali60 = true;
                // The current mode is saved before switching, so onDestroy can put back exactly
                // what was there.
                mLastADFRFactoryMode = LcdRefreshRateManager.isInADFRFactoryMode(this);
                LcdRefreshRateManager.switchADFRFactoryMode(this, true);
                LcdRefreshRateManager.setLCMFrequency(this, true, 2);
                // Blocks the UI thread for 100 ms right after the refresh settings change.
                SystemClock.sleep(100);
                Log.d(TAG, "MainWiseLightSensorRight loadDisplaySetting adfr factory mode = " + mLastADFRFactoryMode);
            }

            Log.d(TAG, "MainWiseLightSensorRight");
        } else {
            setTitle(R.string.front_wise_color_sensor_clock_calibration);
            EngineerSensor engineerSensor;
            // On the front path a wise sensor is preferred. Otherwise an RGBSensor is used only if
            // it is supported, present and reports it needs clock calibration; if neither holds,
            // mWiseRGBSensor stays null.
            if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.WiseRGBSensor, true);
                if (((WiseRGBSensor) mWiseRGBSensor).isNeedClockCali60HZ()) {
                    mIsNeedClockCali60 = true;
                    mLastADFRFactoryMode = LcdRefreshRateManager.isInADFRFactoryMode(this);
                    LcdRefreshRateManager.switchADFRFactoryMode(this, true);
                    LcdRefreshRateManager.setLCMFrequency(this, true, 2);
                    SystemClock.sleep(100);
                    Log.d(TAG, "loadDisplaySetting adfr factory mode = " + mLastADFRFactoryMode);
                }
            } else if (SensorFeatureOptions.isRGBSensorSupport()
                    && (engineerSensor =
                    EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor,
                            true)) != null
                    && ((RGBSensor) engineerSensor).isNeedClockCaliRGBSensor()) {
                mWiseRGBSensor = engineerSensor;
                Log.d(TAG, "mtk RGBSensor");
            }

            // This is the only place mSwitchDisplayState becomes true, so the main-sensor paths
            // never switch displays.
            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                mSwitchDisplayState = true;
            }

            Log.d(TAG, "WiseRGBSensor");
        }

        // Switches only when the current state is not already SUB_DISPLAY_ON, which avoids a
        // redundant switch.
        if (mWiseRGBSensor != null && mSwitchDisplayState) {
            DisplayState currDisplayState = EngineerDisplayManager.getDisplayStateSetting(WiseRGBSensorClockCalibrate.this);
            if (!currDisplayState.equals(DisplayState.SUB_DISPLAY_ON)) {
                EngineerDisplayManager.switchDisplayState(WiseRGBSensorClockCalibrate.this, DisplayState.SUB_DISPLAY_ON);
            }
        }
        mClockValTv = findViewById(R.id.clcok_cali_value_data_tv);
        mCalibrateResultTv = findViewById(R.id.clock_cali_reslut_tv);
        mCalibrationBtn = findViewById(R.id.clock_cali_btn);
        mCalibrationBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled until onPostExecute re-enables it, so only one calibration runs
                        // at a time.
                        mCalibrationBtn.setEnabled(false);
                        SensorCalibrateAsyncTask calibtask =
                                new SensorCalibrateAsyncTask() {
                                    @Override
                                    protected void onPostExecute(Integer ret) {
                                        // On pass, "clock" is read from the sensor's calibration
                                        // data. If the key is missing, the JSONException is logged
                                        // and the previous mClockValVal is shown (0 on first run).
                                        // For example, {"clock":123} displays "123".
                                        if (ret == SensorSelfTestAsyncTask.SENSOR_CALIBRATE_RESULT_PASS) {
                                            if (mWiseRGBSensor != null) {
                                                JSONObject calibData = mWiseRGBSensor.getSensorCalibrationData();
                                                Log.d(TAG, "cali data is " + calibData.toString());
                                                try {
                                                    mClockValVal = calibData.getInt("clock");

                                                } catch (JSONException e) {
                                                    Log.i(TAG, e.getMessage());
                                                }
                                                mClockValTv.setText(String.format(Locale.US, "%d", mClockValVal));
                                            }
                                            // PASS is shown whenever the task returns the pass
                                            // code, even if no clock value could be read.
                                            mCalibrateResultTv.setText("PASS");
                                            mCalibrateResultTv.setTextColor(Color.GREEN);
                                        } else {
                                            Log.d(TAG, "calibrate clock fail ");
                                            mCalibrateResultTv.setText("FAIL");
                                            mCalibrateResultTv.setTextColor(Color.RED);
                                        }
                                        mCalibrationBtn.setEnabled(true);
                                    }
                                };
                        // A new task is created on every click. The sensor may be null here; the
                        // second argument is passed through unchanged.
                        calibtask.execute(mWiseRGBSensor, 2);
                    }
                });

        // Registered only off the SEE architecture and only with a sensor; onDestroy unregisters
        // under the same condition.
        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mWiseRGBSensor != null) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mWiseRGBSensor, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The display reset depends only on a sensor having been found, not on
        // mSwitchDisplayState.
        if (mWiseRGBSensor != null) {
            mSwitchDisplayState = false;
            EngineerDisplayManager.switchDisplayState(this, DisplayState.RESET_DISPLAY_STATE);
        }

        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mWiseRGBSensor != null) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
        }

        // Restores the ADFR factory mode saved in onCreate, and only if onCreate changed it.
        if (mIsNeedClockCali60) {
            mIsNeedClockCali60 = false;
            LcdRefreshRateManager.switchADFRFactoryMode(this, mLastADFRFactoryMode);
        }
    }

    /**
     * Empty; the calibration button uses its own anonymous listener instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Both callbacks ignore their input; the listener exists only to be passed to registerListener
     * and unregisterListener.
     */
    private final SensorEventListener mSensorEventListener =
            new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

}
