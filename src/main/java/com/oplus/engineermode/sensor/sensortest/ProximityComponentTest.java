/*
 * Measures a proximity reading with the target far and then near, and judges the part by whether
 * the averaged near reading exceeds the far one by more than the sensor's delta threshold. The
 * live value mCurrentMean comes from one of two sources. On QCOM SEE builds it comes from sensor
 * events of the log sensor or light sensor type. On other builds a main-looper handler polls it
 * every 100 ms. The far and near buttons only sample whatever value mCurrentMean holds. onResume
 * resets results and registers, onPause unregisters, and the far button must be pressed before the
 * near button is enabled.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensornew.Constants.AlsPsLogString;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LogSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class ProximityComponentTest extends Activity implements View.OnClickListener {
    private static final String TAG = "ProximityComponentTest";

    /**
     * Self-posting poll message; its arrival is acted on only while the listener flag is set.
     */
    private static final int MSG_UPDATE_PROXIMITY_MEAN = 900001;
    private static final int MILLIS_UPDATE_PROXIMITY_MEAN_DELAY = 100;
    private static final int ENABLE_SENSOR = 1;
    private static final int DISABLE_SENSOR = 0;

    /**
     * True from registerListener until unRegisterListener; it both prevents double registration
     * and stops the polling loop once cleared.
     */
    private boolean mListenerRegisted = false;

    private Button mPsFarBtn;
    private Button mPsNearBtn;

    private TextView mCurrentMeanTv;
    private TextView mFarMeanTv;
    private TextView mNearMeanTv;
    private TextView mResultTv;

    private int mCurrentMean;
    /**
     * Second reading of a dual proximity part, stored only on the log sensor event path; the
     * polling path displays that value but does not store it here.
     */
    private int mCurrentMean2;

    private int mFarMean;
    private int mNearMean;

    private SensorManager mSensorManager;
    private ProximitySensor mProximitySensor;
    private LogSensor mLogSensor;

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Logs the first value of every event, whatever sensor sent it.
            Log.i(TAG, "proximity state = " + (int) event.values[0]);

            if (mLogSensor != null && mLogSensor.getSensorType() == event.sensor.getType()) {
                // Index 4 is read below, so shorter events are ignored rather than indexed out of
                // range.
                if (event.values.length > 4) {
                    // Only log records of the ALGO_GET type carry the reading; any other record
                    // returns without touching the displayed value.
                    if (AlsPsLogString.ALSPS_LOG_ALGO_GET.getType() != (int) event.values[1]) {
                        return;
                    }

                    mCurrentMean = (int) event.values[4];
                    mCurrentMeanTv.setText(Integer.toString(mCurrentMean));

                    if (SensorFeatureOptions.isDualProximitySensor()) {
                        // For dual parts the packed value is split: element 1 becomes the primary
                        // reading used for averaging and element 0 the second one, shown as
                        // "primary,second".
                        int[] data = ProximitySensor.getProximityMean(mCurrentMean);
                        mCurrentMean2 = data[0];
                        mCurrentMean = data[1];
                        mCurrentMeanTv.setText(String.format(Locale.US, "%d,%d", mCurrentMean,
                                mCurrentMean2));
                    }

                    Log.d(TAG, "mCurrentMean from log sensor : " + mCurrentMean);
                }
            } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // Index 1 is read, so the event needs at least two values.
                if (event.values.length > 1) {
                    mCurrentMean = (int) event.values[1];
                    mCurrentMeanTv.setText(Integer.toString(mCurrentMean));

                    Log.d(TAG, "mCurrentMean from lightsensor : " + mCurrentMean);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);

            switch (msg.what) {
                case MSG_UPDATE_PROXIMITY_MEAN:
                    // Ends the loop: once unregistered, the message is dropped without reposting.
                    if (!mListenerRegisted) {
                        return;
                    }

                    mCurrentMean = OplusSensorFeatureHelper.getProximitySensorPs();
                    // On MTK architecture 2.0 the helper reading is replaced by the value from
                    // getSensorRawData(8), rounded to the nearest int, e.g. 152.6 becomes 153.
                    if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        float rawData =
                                OplusSensorFeatureHelper.getSensorRawData(8);
                        mCurrentMean = Math.round(rawData);
                        Log.i(
                                TAG,
                                "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT rawData: "
                                        + rawData
                                        + ", mCurrentMean: "
                                        + mCurrentMean);
                    }
                    mCurrentMeanTv.setText(Integer.toString(mCurrentMean));

                    if (SensorFeatureOptions.isDualProximitySensor()) {
                        int[] data = ProximitySensor.getProximityMean(mCurrentMean);
                        mCurrentMean = data[1];
                        // Same display order as the event path: data[1] first, then data[0].
                        mCurrentMeanTv.setText(String.format(Locale.US, "%d,%d", data[1], data[0]));
                    }

                    // Reposts itself, so polling repeats every 100 ms until unRegisterListener
                    // removes the pending message.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROXIMITY_MEAN,
                            MILLIS_UPDATE_PROXIMITY_MEAN_DELAY);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proximity_component_test_layout);

        mCurrentMeanTv = (TextView) findViewById(R.id.current_mean_tv);
        mFarMeanTv = (TextView) findViewById(R.id.ps_far_mean_tv);
        mNearMeanTv = (TextView) findViewById(R.id.ps_near_mean_tv);
        mResultTv = (TextView) findViewById(R.id.ps_delta_result_tv);

        mPsFarBtn = (Button) findViewById(R.id.ps_far_btn);
        mPsFarBtn.setOnClickListener(this);

        mPsNearBtn = (Button) findViewById(R.id.ps_near_btn);
        mPsNearBtn.setOnClickListener(this);

        // If the service is missing, mProximitySensor stays null and onResume shows "Sensor Not
        // Found" with both buttons disabled.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (null != mSensorManager) {
            mProximitySensor =
                    (ProximitySensor)
                            EngineerSensorManager.getInstance()
                                    .getEngineerSensor(EngineerSensorType.ProximitySensor, true);

            // Without log sensor support mLogSensor stays null, so the log branch of the listener
            // never matches.
            if (SensorFeatureOptions.isLogSensorSupport()) {
                mLogSensor =
                        (LogSensor)
                                EngineerSensorManager.getInstance()
                                        .getEngineerSensor(EngineerSensorType.LogSensor, true);
            }
        } else {
            Log.e(TAG, "sensor service error");
        }
    }

    private void registerListener() {
        // Keeps a repeated onResume from adding a second registration or starting a second polling
        // loop.
        if (mListenerRegisted) {
            return;
        }

        mListenerRegisted = true;
        if (null != mSensorManager) {
            EngineerSensorManager.getInstance()
                    .registerListener(
                            mSensorEventListener, mProximitySensor, SensorManager.SENSOR_DELAY_UI);

            // On QCOM SEE the reading arrives as log sensor events; on other architectures the
            // handler loop supplies it instead.
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                if (SensorFeatureOptions.isLogSensorSupport()) {
                    EngineerSensorManager.getInstance()
                            .registerListener(
                                    mSensorEventListener,
                                    mLogSensor,
                                    SensorManager.SENSOR_DELAY_UI);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_UPDATE_PROXIMITY_MEAN);
            }
        }
    }

    private void unRegisterListener() {
        // Pending poll messages are removed before the guard, so none survives even when the flag
        // was already clear.
        mHandler.removeMessages(MSG_UPDATE_PROXIMITY_MEAN);

        if (!mListenerRegisted) {
            return;
        }

        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
        mListenerRegisted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raw data for argument 8 is enabled here and disabled again in onPause, bracketing the
        // handler's raw data reads.
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            boolean enbale =
                    OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                            8, ENABLE_SENSOR);
            Log.i(TAG, "sensorRawDataEnableDisable ENABLE_SENSOR is OK ? " + enbale);
        }
        // Both the wrapper and its underlying platform sensor must exist; otherwise the error text
        // is shown and neither button works.
        if (null != mProximitySensor && null != mProximitySensor.getSensor()) {
            mFarMean = 0;
            mNearMean = 0;
            mFarMeanTv.setText("");
            mNearMeanTv.setText("");

            mResultTv.setVisibility(View.GONE);
            mPsFarBtn.setEnabled(true);
            // Near stays disabled until a far value has been captured.
            mPsNearBtn.setEnabled(false);

            registerListener();
        } else {
            mResultTv.setVisibility(View.VISIBLE);
            mResultTv.setText("Sensor Not Found");
            mResultTv.setTextColor(Color.RED);
            mPsFarBtn.setEnabled(false);
            mPsNearBtn.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            boolean disable =
                    OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                            8, DISABLE_SENSOR);
            Log.i(TAG, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " + disable);
        }
        unRegisterListener();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ps_far_btn) {
            mResultTv.setVisibility(View.GONE);
            mPsFarBtn.setEnabled(false);
            mPsNearBtn.setEnabled(false);

            /* average far data */
            mFarMean = 0;
            // Near is reset here because the near branch adds into mNearMean without clearing it
            // first.
            mNearMean = 0;
            mFarMeanTv.setText("");
            mNearMeanTv.setText("");

            final int len = 3;
            for (int i = 0; i < len; i++) {
                SystemClock.sleep(150);
                // Sums three samples taken 150 ms apart; the integer division then truncates, e.g.
                // samples summing to 100 give 33.
                mFarMean += mCurrentMean;
            }
            mFarMean = mFarMean / len;
            mFarMeanTv.setText(Integer.toString(mFarMean));
            mPsNearBtn.setEnabled(true);
        } else if (v.getId() == R.id.ps_near_btn) {
            mPsNearBtn.setEnabled(false);

            /* average near data */
            final int len = 3;
            for (int i = 0; i < len; i++) {
                SystemClock.sleep(150);
                mNearMean += mCurrentMean;
            }
            mNearMean = mNearMean / len;
            mNearMeanTv.setText(Integer.toString(mNearMean));

            /* judge */
            if (null != mProximitySensor) {
                // Pass requires the near mean to exceed the far mean by strictly more than the
                // threshold: far 100, near 450, threshold 300 gives delta 350 and passes, while a
                // delta of exactly 300 fails.
                int delta = mNearMean - mFarMean;
                if (delta > mProximitySensor.getDeltaThreshold()) {
                    mResultTv.setVisibility(View.VISIBLE);
                    mResultTv.setText(R.string.pass);
                    mResultTv.setTextColor(Color.GREEN);
                } else {
                    mResultTv.setVisibility(View.VISIBLE);
                    mResultTv.setText(R.string.fail);
                    mResultTv.setTextColor(Color.RED);
                }
            }

            // Returns to the initial state, so a new far measurement is needed before the next
            // near one.
            mPsFarBtn.setEnabled(true);
            mPsNearBtn.setEnabled(false);
        }
    }
}
