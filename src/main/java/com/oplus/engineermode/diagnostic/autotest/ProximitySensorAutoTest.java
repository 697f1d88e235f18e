/*
 * Runs an automated proximity sensor pass/fail check. It registers one listener on an engineer
 * sensor chosen by feature flags, and each proximity event records near or far, where far means
 * the value equals the sensor's maximum range. Each event also posts an UPDATE_ADC message. The
 * main-thread handler reads a mean (ADC) value, which comes from the event, a light or log sensor
 * event, or platform helper calls. It then updates the screen, latches near and far passes against
 * thresholds and shows cross-talk from calibration JSON or helper reads. Once both passes are
 * latched it reports pass and finishes; otherwise it samples again every 200 ms until onPause sets
 * mTestExit and removes pending messages.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.Constants.AlsPsLogString;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LogSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximitySensorAutoTest extends ModelTestItemBaseActivity {
    private static final String TAG = "ProximitySensorAutoTest";
    /**
     * Passed as the second argument of sensorRawDataEnableDisable, enabling in onResume and
     * disabling in onPause, on the MTK 2.0 architecture only.
     */
    private static final int ENABLE_SENSOR = 1;
    private static final int DISABLE_SENSOR = 0;

    /**
     * Message code for the self-rescheduling sampling loop in mHandler.
     */
    private static final int UPDATE_ADC = 100001;
    /**
     * Used both for the first message posted from onResume and for each reschedule at the end of
     * handleMessage.
     */
    private static final int SAMPLE_DELAY = 200;// 200ms

    /**
     * Codes handed to setResult: pass when both near and far have latched, fail on back press or
     * on the fake-sensor timeout.
     */
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    private static final int RESULT_CODE_TIMEOUT = 3;

    /**
     * Latched flags: they start false, are only ever set to true, and the test passes once both
     * are true.
     */
    private boolean mNearPass = false;
    private boolean mFarPass = false;
    /**
     * Set by the first matching proximity event. Until then, the handler and the light/log
     * listener branches discard data, so no threshold is judged before a near/far state exists.
     */
    private boolean mProximityStateInited = false;
    /**
     * When true, single-sensor judgement uses only the near-then-far state sequence and ignores
     * the mean thresholds.
     */
    private boolean mProximityTestIgnoreMean = false;
    /**
     * In dual mode the helper reads produce a packed value, which the handler splits into the
     * One/Two pairs.
     */
    private int mProximityMean = 0;
    private int mProximityMeanTwo = 0;
    private int mProximityDistanceOne = 0;
    private int mProximityDistanceTwo = 0;
    /**
     * Filled from getProximityTestMeanRange as [0] near lower bound, [1] far upper bound and [2]
     * invalid upper bound; they stay 0 when no range is provided.
     */
    private int mProximityNearThreshold;
    private int mProximityFarThreshold;
    private int mProximityInvalidMean;
    /**
     * Last proximity value[0]; compared for exact equality with mProximityMaximumRange to decide
     * far versus near.
     */
    private float mProximityState = 0;
    private TextView mProximityMeans;
    private TextView mProximityMeansTwo;
    private TextView mProximityDistanceOneTv;
    private TextView mProximityDistanceTwoTv;
    private LinearLayout mProximityDistanceOneLayout;
    private LinearLayout mProximityMeansTwoLayout;
    private LinearLayout mProximityDistanceTwoLayout;
    private LinearLayout mCrossTalkTwoLayout;
    private TextView mProximityMeansTile;
    private TextView mProximityStateTv;
    private TextView mResult;
    private TextView mCrossTalkTV;
    private TextView mCrossTalkOneTile;
    private TextView mCrossTalkTwoTV;
    private LinearLayout mLayout;
    private LinearLayout mNearThresholdLayout;
    private LinearLayout mFarThresholdLayout;
    private TextView mNearThreshold;
    private TextView mFarThreshold;
    private boolean mListenerRegisted;
    /**
     * Rate passed to registerListener. The fake and infrared sensors replace it with 50000 or
     * 100000, and onResume compares against those exact values to choose the calibration key.
     */
    private int mSensorPollDelay = SensorManager.SENSOR_DELAY_UI;
    private EngineerSensor mTargetSensor;
    private TextView mProximitySensorTypeTv;
    private Sensor mSensor;
    /**
     * Stays -1 until onCreate reads getMaximumRange from the resolved Sensor.
     */
    private float mProximityMaximumRange = -1;
    /**
     * Written in onPause and onResume on the main thread and read in handleMessage. It makes a
     * message that is already being handled after pause do nothing.
     */
    private volatile boolean mTestExit;
    private LogSensor mLogSensor;

    /**
     * Bound to the main looper so handleMessage may update views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);
            switch (msg.what) {
                case UPDATE_ADC:
                    if (mTestExit) {
                        Log.i(TAG, "already exit test");
                        return;
                    }
                    // Guards against judging before any proximity event has arrived, including the
                    // first message posted by onResume.
                    if (!mProximityStateInited) {
                        Log.d(TAG, "ignore UPDATE_ADC msg while proximity state not inited");
                        return;
                    }

                    // On MTK 2.0 the mean is the raw-data read with the same argument as the
                    // enable call, rounded to the nearest int (12.6 becomes 13). On MTK 1.0 the
                    // mean comes from the PS helper. Other architectures keep whatever value the
                    // listener stored.
                    if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        float rawData = OplusSensorFeatureHelper.getSensorRawData(8);
                        mProximityMean = Math.round(rawData);
                        Log.i(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT rawData: " + rawData + ", mProximityMean: " + mProximityMean);
                    } else if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()) {
                        mProximityMean = OplusSensorFeatureHelper.getProximitySensorPs();
                        if (SensorFeatureOptions.isDualProximitySensor()) {
                            mProximityDistanceOne = OplusSensorFeatureHelper.getProximitySensorPsState();
                        }
                    }

                    // getProximityMean and getProximityDistance unpack two values each. Element
                    // [0] goes to the second sensor and [1] to the first, and the UI fields follow
                    // that mapping.
                    if (SensorFeatureOptions.isDualProximitySensor()) {
                        int[] mean = ProximitySensor.getProximityMean(mProximityMean);
                        int[] diatance = ProximitySensor.getProximityDistance(mProximityDistanceOne);
                        mProximityMeanTwo = mean[0];
                        mProximityMean = mean[1];
                        mProximityDistanceTwo = diatance[0];
                        mProximityDistanceOne = diatance[1];
                        mProximityMeans.setText(String.format(Locale.US, "%d", mProximityMean));
                        mProximityMeansTwo.setText(String.format(Locale.US, "%d", mProximityMeanTwo));
                        mProximityDistanceOneTv.setText(String.format(Locale.US, "%d", mProximityDistanceOne));
                        mProximityDistanceTwoTv.setText(String.format(Locale.US, "%d", mProximityDistanceTwo));
                    } else {
                        mProximityMeans.setText(String.format(Locale.US, "%d", mProximityMean));
                    }

                    // Dual mode: near latches when both distances are 1 and far when both are 0.
                    // Unlike single mode, no order is required between the two.
                    if (SensorFeatureOptions.isDualProximitySensor()) {
                        if (mProximityDistanceOne == 1 && mProximityDistanceTwo == 1) {
                            Log.d(TAG, "mNearPass : " + mProximityMean);
                            mNearPass = true;
                            mNearThreshold.setTextColor(Color.RED);
                        }
                        if (mProximityDistanceOne == 0 && mProximityDistanceTwo == 0) {
                            Log.d(TAG, "mFarPass : " + mProximityMean);
                            mFarPass = true;
                            mFarThreshold.setTextColor(Color.RED);
                        }
                    } else {
                        // Single mode, far state: far latches only after near has passed, with the
                        // mean strictly between 0 and the far threshold. Example: threshold 300
                        // and mean 120 passes; a mean of 0 or 300 does not.
                        if (mProximityState == mProximityMaximumRange) {
                            if (!mProximityTestIgnoreMean && mNearPass && !mFarPass && mProximityMean > 0 && mProximityMean < mProximityFarThreshold) {
                                Log.d(TAG, "mFarPass : " + mProximityMean);
                                mFarPass = true;
                                mFarThreshold.setTextColor(Color.RED);
                            }
                            // Without mean thresholds, the first far state seen after near has
                            // passed is enough.
                            if (mProximityTestIgnoreMean && mNearPass && !mFarPass) {
                                Log.d(TAG, "mFarPass");
                                mFarPass = true;
                            }
                        } else {
                            // Near state: the mean must lie strictly between the near threshold
                            // and the invalid mean. Example: with 800 and 4000, a mean of 1500
                            // passes, while 800 or 4000 does not.
                            Log.d(TAG, "mProximityState=" + mProximityState + ", mProximityMaximumRange=" + mProximityMaximumRange);
                            if (!mProximityTestIgnoreMean && !mNearPass && mProximityMean < mProximityInvalidMean && mProximityMean > mProximityNearThreshold) {
                                Log.d(TAG, "mNearPass : " + mProximityMean);
                                mNearPass = true;
                                mNearThreshold.setTextColor(Color.RED);
                            }
                            // Without mean thresholds, the first near state latches near.
                            if (mProximityTestIgnoreMean && !mNearPass) {
                                Log.d(TAG, "mNearPass");
                                mNearPass = true;
                            }
                        }
                    }

                    // After finish the rest of this message still runs and reschedules. onPause,
                    // which finishing leads to, then removes that pending message.
                    if (mNearPass && mFarPass) {
                        mResult.setText(R.string.pass);
                        mResult.setVisibility(View.VISIBLE);
                        setResult(RESULT_CODE_PASS);
                        finish();
                    }
                    // MTK 2.0 single sensor: reads ps0_offset from the calibration JSON on every
                    // tick and shows -1 when the key is missing. Dual mode only logs.
                    if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        if (SensorFeatureOptions.isDualProximitySensor()) {
                            Log.d(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT DOUBLE_PROXIMITY_FEATURE");
                        } else {
                            JSONObject calibrationData = mTargetSensor.getSensorCalibrationData();
                            int crossTalk = 0;
                            try {
                                crossTalk = calibrationData.getInt("ps0_offset");
                                Log.d(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT CrossTalk:" + crossTalk);
                            } catch (JSONException e) {
                                Log.i(TAG, e.getMessage());
                                crossTalk = -1;
                            }
                            String crossTalkText = Integer.toString(crossTalk);
                            Log.d(TAG, "crossTalk2:" + crossTalkText);
                            if (null != crossTalkText) {
                                mCrossTalkTV.setText(crossTalkText);
                            }
                        }
                    } else if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() || SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                        // MTK 1.0: the raw PS read is the cross-talk. In dual mode it is unpacked,
                        // with [1] shown in the first field and [0] in the second.
                        int crossTalk = OplusSensorFeatureHelper.getProximitySensorPsRaw();
                        if (SensorFeatureOptions.isDualProximitySensor()) {
                            int[] array = ProximitySensor.getProximityCrosstalk(crossTalk);
                            int prox01 = array[0];
                            int prox02 = array[1];
                            mCrossTalkTV.setText(String.format(Locale.US, "%d", prox02));
                            mCrossTalkTwoTV.setText(String.format(Locale.US, "%d", prox01));
                        } else {
                            Log.d(TAG, "CrossTalk:" + crossTalk);
                            mCrossTalkTV.setText(String.format(Locale.US, "%d", crossTalk));
                        }
                    }
                    // Each proximity event also posts an immediate UPDATE_ADC. Removing pending
                    // copies before the delayed resend keeps a single loop instead of starting
                    // another one per event.
                    mHandler.removeMessages(UPDATE_ADC);
                    mHandler.sendEmptyMessageDelayed(UPDATE_ADC, SAMPLE_DELAY);

                    break;
                default:
                    break;
            }
        }
    };
    private Chronometer mChronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proximity_fun_test);
        // Binds every view once; the handler and listener later update these fields without null
        // checks.
        mProximityMeans = (TextView) findViewById(R.id.proximity_prox);
        mProximityMeansTwo = (TextView) findViewById(R.id.proximity_prox_two);
        mProximityDistanceOneTv = (TextView) findViewById(R.id.proximity_dis_one);
        mProximityDistanceTwoTv = (TextView) findViewById(R.id.proximity_dis_two);
        mProximityDistanceOneLayout = (LinearLayout) findViewById(R.id.distance_lo_one);
        mProximityMeansTwoLayout = (LinearLayout) findViewById(R.id.mean_lo_two);
        mProximityDistanceTwoLayout = (LinearLayout) findViewById(R.id.distance_lo_two);
        mCrossTalkTwoLayout = (LinearLayout) findViewById(R.id.raw_lo_two);
        mProximityMeansTile = (TextView) findViewById(R.id.proximity_prox_change);
        mProximityStateTv = (TextView) findViewById(R.id.proximity_dis);
        mResult = (TextView) findViewById(R.id.sucess);
        mLayout = (LinearLayout) findViewById(R.id.proximity_main);
        mNearThresholdLayout = (LinearLayout) findViewById(R.id.near_threshold_lo);
        mFarThresholdLayout = (LinearLayout) findViewById(R.id.far_threshold_lo);
        mProximitySensorTypeTv = (TextView) findViewById(R.id.proximity_sensor_type);
        mNearThreshold = (TextView) findViewById(R.id.proximity_sensor_near_threshold);
        mFarThreshold = (TextView) findViewById(R.id.proximity_sensor_far_threshold);
        mCrossTalkTV = (TextView) findViewById(R.id.tv_ps_raw_one);
        mCrossTalkTwoTV = (TextView) findViewById(R.id.tv_ps_raw_two);
        mCrossTalkOneTile = (TextView) findViewById(R.id.tv_ps_raw_one_id);
        mChronometer = (Chronometer) findViewById(R.id.countdown_chronometer);

        // Single-sensor devices hide the second-sensor rows and retitle the mean and raw labels.
        if (!SensorFeatureOptions.isDualProximitySensor()) {
            mProximityDistanceOneLayout.setVisibility(View.GONE);
            mProximityMeansTwoLayout.setVisibility(View.GONE);
            mProximityDistanceTwoLayout.setVisibility(View.GONE);
            mCrossTalkTwoLayout.setVisibility(View.GONE);
            mProximityMeansTile.setText(R.string.proximity_sensor_mean);
            mCrossTalkOneTile.setText(R.string.proximity_sensor_ps_raw);
        }
        // Keeps the screen on and sets the window brightness to the lights manager's default
        // override ratio while testing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LightsManager mLightsManager = new LightsManager(ProximitySensorAutoTest.this);
        mLightsManager.setCurrentWindowBrightness(getWindow(), mLightsManager.getWindowManagerBrightnessOverrideDefaultRatio());
        ((RelativeLayout) findViewById(R.id.judgetment_layout)).setVisibility(View.GONE);

        // mLogSensor stays null unless log sensor support is on; the listener's log branch checks
        // for null.
        if (SensorFeatureOptions.isLogSensorSupport()) {
            mLogSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
        }
        // Sensor selection order is fake, then infrared, then standard proximity. For fake and
        // infrared, a TX_POWER extra of "150mA" selects the 50000 poll value; any other value,
        // including a missing one, selects 100000.
        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FakeProximitySensor, true);
            String sensorModule = mTargetSensor.getSensorModule();
            if (null != sensorModule) {
                mProximitySensorTypeTv.setText(sensorModule);
            }
            String txPower = getIntent().getStringExtra("TX_POWER");
            if ("150mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_150ma_title);
                mSensorPollDelay = 50000;
            } else {
                setTitle(R.string.fake_proximity_100ma_title);
                mSensorPollDelay = 100000;
            }
        } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
            mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.InfraredProximitySensor, true);
            String sensorModule = mTargetSensor.getSensorModule();
            if (null != sensorModule) {
                mProximitySensorTypeTv.setText(sensorModule);
            }
            String txPower = getIntent().getStringExtra("TX_POWER");
            if ("150mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_150ma_title);
                mSensorPollDelay = 50000;
            } else {
                setTitle(R.string.fake_proximity_100ma_title);
                mSensorPollDelay = 100000;
            }
        } else {
            // Only this branch checks the looked-up sensor for null before reading its module
            // name.
            mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.ProximitySensor, true);
            if (mTargetSensor != null) {
                String sensorModule = mTargetSensor.getSensorModule();
                if (null != sensorModule) {
                    mProximitySensorTypeTv.setText(sensorModule);
                }
            }
        }
        if (null != mTargetSensor) {
            mSensor = mTargetSensor.getSensor();
        }
        // Without a platform Sensor the maximum range stays -1 and the test simply waits for
        // events.
        if (mSensor == null) {
            Log.e(TAG, "sensor not found");
        } else {
            mProximityMaximumRange = mSensor.getMaximumRange();
            Log.i(TAG, "mProximityMaximumRange = " + mProximityMaximumRange);
        }
        // Threshold setup: the ignore-mean option hides the threshold rows. Otherwise a
        // ProximitySensor supplies the range, and a missing range turns the sensor type text red.
        if (null != mTargetSensor) {
            if (SensorFeatureOptions.isProximityTestIgnoreMean()) {
                mProximityTestIgnoreMean = true;
                mNearThresholdLayout.setVisibility(View.GONE);
                mFarThresholdLayout.setVisibility(View.GONE);
            } else if (mTargetSensor instanceof ProximitySensor) {
                int[] proximityTestMeanRange = ((ProximitySensor) mTargetSensor).getProximityTestMeanRange();
                if (null != proximityTestMeanRange) {
                    mProximityTestIgnoreMean = false;
                    mProximityNearThreshold = proximityTestMeanRange[0];
                    mProximityFarThreshold = proximityTestMeanRange[1];
                    mProximityInvalidMean = proximityTestMeanRange[2];
                    mNearThreshold.setText(Integer.toString(mProximityNearThreshold));
                    mFarThreshold.setText(Integer.toString(mProximityFarThreshold));
                } else {
                    mProximitySensorTypeTv.setTextColor(Color.RED);
                }
            }
        }
        // Created here but registered in onResume. One listener serves proximity, light and log
        // sensor events and dispatches on the event's sensor type.
        mProximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Proximity branch: value[0] is the state. On QCOM SEE without a log sensor,
                // value[1] is taken as the mean.
                if (null != mTargetSensor && mTargetSensor.getSensorType() == event.sensor.getType()) {
                    if (event.values != null) {
                        mProximityState = event.values[0];
                        if (event.values.length >= 2) {
                            int means = (int) event.values[1];
                            Log.d(TAG, "mean from proximity : " + means);
                            if (!SensorFeatureOptions.isLogSensorSupport() && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                                mProximityMean = means;
                            }
                        }
                    }
                    Log.d(TAG, "mProximityState = " + mProximityState);
                    // Far shows a black background and near a green one, so the operator can see
                    // each transition.
                    if (mProximityState == mProximityMaximumRange) {
                        mLayout.setBackgroundColor(Color.BLACK);
                        mResult.setTextColor(Color.GREEN);
                        mProximityStateTv.setText("far");
                    } else {
                        mLayout.setBackgroundColor(Color.GREEN);
                        mResult.setTextColor(Color.WHITE);
                        mProximityStateTv.setText("near");
                    }
                    // Posting immediately lets each state change be judged without waiting 200 ms.
                    mProximityStateInited = true;
                    mHandler.sendEmptyMessage(UPDATE_ADC);
                } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                    if (!mProximityStateInited) {
                        Log.d(TAG, "ignore mean from light sensor while proximity state not inited");
                        return;
                    }
                    if (null != event.values
                            && event.values.length > 1) {
                        mProximityMean = (int) event.values[1];
                        Log.d(TAG, "mProximityMean from lightsensor : " + mProximityMean);
                    }
                } else if (null != mLogSensor
                        && event.sensor.getType() == mLogSensor.getSensorType()) {
                    if (!mProximityStateInited) {
                        Log.d(TAG, "ignore mean from light sensor while proximity state not inited");
                        return;
                    }
                    if (event.values.length > 4) {
                        int logType = (int) event.values[1];
                        if (AlsPsLogString.ALSPS_LOG_ALGO_GET.getType() == logType) {
                            mProximityMean = (int) event.values[4];
                            Log.d(TAG, "mProximityMean from log sensor : " + mProximityMean);
                        }
                    }
                }
            }

            // Accuracy changes do not affect the test.
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so messages posted after resuming are processed again.
        mTestExit = false;
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            boolean isSuccess = OplusSensorFeatureHelper.sensorRawDataEnableDisable(8, ENABLE_SENSOR);
            Log.i(TAG, "sensorRawDataEnableDisable ENABLE_SENSOR is OK ? " + isSuccess);
        }
        // Fake sensor only: a 10 second countdown with the base set 10000 ms ahead. Started at T,
        // the tick at T+10000 finds base <= now. It sets fail with the timeout phenomenon in model
        // or extra test and finishes in every case.
        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mChronometer.setVisibility(View.VISIBLE);
            mChronometer.setBase(SystemClock.elapsedRealtime() + 10000L);
            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    long time = SystemClock.elapsedRealtime();
                    if (cArg.getBase() <= time) {
                        Log.i(TAG, "time's up, auto quit!");
                        if (isInModelTest()) {
                            Intent intent = new Intent();
                            intent.putExtra("PHENOMENON", getResources().getString(R.string.diagnostic_test_timeout));
                            setResult(RESULT_CODE_FAIL, intent);
                        } else if (isInExtraTest()) {
                            Intent it = new Intent();
                            it.putExtra("PHENOMENON", getResources().getString(R.string.diagnostic_test_timeout));
                            setResult(RESULT_CODE_FAIL, it);
                        }
                        finish();
                    }
                }
            });
            mChronometer.start();
        }
        // Registers before reading calibration, so events may start arriving while the cross-talk
        // text is still being set.
        registedListener();
        if (null != mTargetSensor) {
            // Cross-talk starts at -1. On QCOM SEE, fake and infrared sensors take offset_1 for
            // the 100000 poll value and offset_2 for 50000. The standard sensor sums ps0_offset
            // and ps0_value, so 20 and 150 give 170, and a missing key gives -1. MTK 1.0 single
            // sensor then overrides this with ps0_value.
            JSONObject calibrationData = mTargetSensor.getSensorCalibrationData();
            if (null != calibrationData) {
                int crossTalk = -1;
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
                        if (mSensorPollDelay == 100000) {
                            crossTalk = calibrationData.optInt("offset_1", -1);
                        } else if (mSensorPollDelay == 50000) {
                            crossTalk = calibrationData.optInt("offset_2", -1);
                        }
                    } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
                        if (mSensorPollDelay == 100000) {
                            crossTalk = calibrationData.optInt("offset_1", -1);
                        } else if (mSensorPollDelay == 50000) {
                            crossTalk = calibrationData.optInt("offset_2", -1);
                        }
                    } else {
                        try {
                            crossTalk = calibrationData.getInt("ps0_offset") +
                                    calibrationData.getInt("ps0_value");
                        } catch (JSONException e) {
                            Log.i(TAG, e.getMessage());
                            crossTalk = -1;
                        }
                    }
                }
                if (SensorFeatureOptions.isMtkSensorArchitecture_1_0() && !SensorFeatureOptions.isDualProximitySensor()) {
                    try {
                        crossTalk = calibrationData.getInt("ps0_value");
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                        crossTalk = -1;
                    }
                }
                mCrossTalkTV.setText(Integer.toString(crossTalk));
            }
        }

        // Only starts the loop if nothing is pending, so resuming does not add a second loop
        // beside one an early event already started.
        if (!mHandler.hasMessages(UPDATE_ADC)) {
            mHandler.sendEmptyMessageDelayed(UPDATE_ADC, SAMPLE_DELAY);
        }
    }

    @Override
    protected void onPause() {
        // Teardown order: disable raw data, set the exit flag, unregister, drop pending messages,
        // then stop the countdown.
        super.onPause();
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            boolean isSuccess = OplusSensorFeatureHelper.sensorRawDataEnableDisable(8, DISABLE_SENSOR);
            Log.i(TAG, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " + isSuccess);
        }
        mTestExit = true;
        unregistedListener();
        mHandler.removeMessages(UPDATE_ADC);
        if (mChronometer != null) {
            mChronometer.stop();
        }
    }

    /**
     * The flag prevents double registration across repeated resumes. On QCOM SEE with log support,
     * the same listener is also registered on the log sensor.
     */
    private void registedListener() {
        Log.i(TAG, "registedListener");
        if (!mListenerRegisted) {
            mListenerRegisted = true;
            EngineerSensorManager.getInstance().registerListener(mProximityListener, mTargetSensor, mSensorPollDelay);
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()
                    && SensorFeatureOptions.isLogSensorSupport()) {
                EngineerSensorManager.getInstance().registerListener(mProximityListener, mLogSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * The flag is cleared only when unregistering actually happens, so a later registedListener
     * call registers again.
     */
    private void unregistedListener() {
        Log.i(TAG, "unregistedListener");
        if (mListenerRegisted && null != mSensor) {
            EngineerSensorManager.getInstance().unregisterListener(mProximityListener);
            mListenerRegisted = false;
        }
    }

    /**
     * Back press reports fail with the back-pressed phenomenon before the default back handling
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("PHENOMENON", getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, intent);
        super.onBackPressed();
    }

    /**
     * Assigned at the end of onCreate, so it is non-null by the time onResume registers it.
     */
    private SensorEventListener mProximityListener;
}
