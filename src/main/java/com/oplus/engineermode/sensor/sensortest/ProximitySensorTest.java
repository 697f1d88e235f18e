/*
 * Runs an interactive proximity sensor test. It listens to the chosen proximity sensor and paints
 * the main layout green for near and black for far. A handler message reschedules itself every 200
 * ms on the main thread to poll raw readings. onCreate picks the target sensor (rear, fake,
 * infrared or standard) from intent extras and feature options, reads thresholds and calibration
 * data, and builds the listener; onResume enables raw data, registers the listener and starts
 * polling; onPause undoes all of this. The listener and the handler share the state, mean and pass
 * fields, and the test passes once both a near and a far condition have been seen.
 */
package com.oplus.engineermode.sensor.sensortest;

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
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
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
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximitySensorTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    /**
     * Key in the target sensor's calibration JSON, read in onCreate together with the parameter
     * key below to choose the calibration status text.
     */
    public static final String PROXIMITY_CALIBRATE_FLAG = "ps0_cali_flag";
    public static final String PROXIMITY_CALIBRATE_PARAM = "ps0_cali_para";
    /**
     * Value of the "SENSOR_TYPE" intent extra that selects the rear sensor; it also fixes the far
     * value compared against the state at 5.
     */
    private static final String SENSOR_TYPE = "REAR";
    private static final String TAG = "ProximitySensorTest";
    /**
     * The only message code the handler acts on. Each poll ends by re-posting it, so the poll
     * chain continues until onPause removes it.
     */
    private static final int UPDATE_ADC = 100001;
    /**
     * Delay between polls in milliseconds, as passed to sendEmptyMessageDelayed.
     */
    private static final int SAMPLE_DELAY = 200;
    /**
     * Flag values passed to sensorRawDataEnableDisable in onResume and onPause.
     */
    private static final int ENABLE_SENSOR = 1;
    private static final int DISABLE_SENSOR = 0;
    private TextView mProximityMeans;
    private TextView mProximityMeansTwo;
    private TextView mProximityDistanceOneTv;
    private TextView mProximityDistanceTwoTv;

    // calibration param
    private LinearLayout mProximityCalibrateParamLayout;

    // one LinearLayout view
    private LinearLayout mProximityDistanceOneLayout;

    // double LinearLayout view
    private LinearLayout mProximityMeansTwoLayout;
    private LinearLayout mProximityDistanceTwoLayout;
    private LinearLayout mCrossTalkTwoLayout;
    private TextView mProximityStateTv;
    private TextView mProximityMeansTile;

    private Chronometer mChronometer;
    private LinearLayout mLayout;
    private TextView mResult;

    private LinearLayout mNearThresholdLayout;
    private LinearLayout mFarThresholdLayout;
    private TextView mProximitySensorTypeTv;
    private TextView mNearThreshold;
    private TextView mFarThreshold;
    private TextView mCrossTalkTV;
    private TextView mCrossTalkTwoTV;
    private TextView mCrossTalkOneTile;
    private TextView mCalibrateParamTV;
    private SensorEventListener mProximityListener;
    private EngineerSensor mTargetSensor;
    private Sensor mSensor;
    private LogSensor mLogSensor;
    private String mSensorType;
    private boolean mListenerRegisted;
    /**
     * Near and far pass latches. No shown code sets them back to false, so once both are true the
     * pass branch runs on every later poll.
     */
    private boolean mNearPass = false;
    private boolean mFarPass = false;

    /**
     * Stays false until the first proximity event. Until then the poll and the light and log
     * sensor branches skip their work, so no mean is judged without a known near or far state.
     */
    private boolean mProximityStateInited = false;
    /**
     * When true, near and far pass on the reported state alone and the threshold rows are hidden.
     */
    private boolean mProximityTestIgnoreMean = false;
    /**
     * Latest raw mean. It is written by the poll (MTK paths), by the proximity event's second
     * value, or by light or log sensor events, depending on feature options.
     */
    private int mProximityMean = 0;
    /**
     * Filled from getProximityTestMeanRange indices 0, 1 and 2. They stay 0 if no range is
     * supplied.
     */
    private int mProximityNearThreshold;
    private int mProximityFarThreshold;
    private int mProximityInvalidMean;
    /**
     * Crosstalk read from calibration data on the 2.0 single-sensor path; -1 means the key could
     * not be read.
     */
    private int crossTalk_2_0 = -1;
    private int mProximityMeanTwo = 0;
    private int mProximityDistanceOne = 0;
    private int mProximityDistanceTwo = 0;
    /**
     * Calibration parameter number and done flag from calibration JSON. Together they select one
     * of four status strings.
     */
    private int proximityCaliParam = 1;
    private int proximityCaliFlag = 0;
    /**
     * First value of the latest proximity event. It equals the maximum range when the sensor
     * reports far.
     */
    private float mProximityState = 0;
    /**
     * Starts as the SensorManager UI rate constant and is replaced by 50000 or 100000
     * (microseconds) for TX power runs. onResume also uses these exact values to pick the
     * crosstalk offset key.
     */
    private int mSensorPollDelay = SensorManager.SENSOR_DELAY_UI;
    /**
     * Reading that counts as far; -1 until a sensor is found, and fixed to 5 for the rear sensor.
     */
    private float mProximityMaximumRange = -1;
    /**
     * Set in onResume and onPause. A poll that runs after pause returns at once instead of
     * touching views or re-posting.
     */
    private volatile boolean mTestExit;
    /**
     * Slot the PASS record is saved under; onCreate switches it for 150mA runs.
     */
    private ReserveTestResult mProximityTestMarkPosition = ReserveTestResult.PROXIMITY_SENSOR_TEST;
    /**
     * Bound to the main looper, so every poll can update views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);
            if (msg.what == UPDATE_ADC) {
                if (mTestExit) {
                    Log.i(TAG, "already exit test");
                    return;
                }

                // ignore updates until the first proximity event has arrived
                if (!mProximityStateInited) {
                    Log.d(TAG, "ignore UPDATE_ADC msg while proximity state not inited");
                    return;
                }

                // Final and assigned on every branch: platform proximity type, the rear sensor's
                // own type, or 0 for any other sensor type extra.
                final float rawData;
                // if SUPPORT_MTK_SENSOR_ARCHITECTURE_2_0 = 1
                if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                    if (TextUtils.isEmpty(mSensorType)) {
                        rawData = OplusSensorFeatureHelper.getSensorRawData(Sensor.TYPE_PROXIMITY);
                    } else if (SENSOR_TYPE.equals(mSensorType)) {
                        // raw data of the rear proximity sensor
                        rawData = OplusSensorFeatureHelper.getSensorRawData(
                                mTargetSensor.getSensorType());
                    } else {
                        rawData = 0;
                    }
                    // The float raw value is rounded to the displayed mean, for example 812.6
                    // becomes 813.
                    mProximityMean = Math.round(rawData);
                    Log.i(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT rawData: " + rawData
                            + ", mProximityMean: " + mProximityMean);
                } else if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()) {
                    // On the 1.0 architecture the mean is read straight from the helper. On other
                    // architectures it keeps whatever the listener last stored.
                    mProximityMean = OplusSensorFeatureHelper.getProximitySensorPs();
                }

                // The distance state is read on every poll whenever there are two sensors.
                if (SensorFeatureOptions.isDualProximitySensor()) {
                    // Read once here and split into two per-sensor distances just below.
                    mProximityDistanceOne = OplusSensorFeatureHelper.getProximitySensorPsState();
                }

                if (SensorFeatureOptions.isDualProximitySensor()) {
                    // Each helper returns a two-element array: index 0 belongs to the second
                    // sensor and index 1 to the first, so both fields are overwritten here.
                    int[] mProximityMeanTemep = ProximitySensor.getProximityMean(mProximityMean);
                    int[] mProximityDistanceTemp =
                            ProximitySensor.getProximityDistance(mProximityDistanceOne);
                    mProximityMeanTwo = mProximityMeanTemep[0];
                    mProximityMean = mProximityMeanTemep[1];
                    mProximityDistanceTwo = mProximityDistanceTemp[0];
                    mProximityDistanceOne = mProximityDistanceTemp[1];
                    mProximityMeans.setText(String.format(Locale.US, "%d", mProximityMean));
                    mProximityMeansTwo.setText(String.format(Locale.US, "%d", mProximityMeanTwo));
                    mProximityDistanceOneTv.setText(
                            String.format(Locale.US, "%d", mProximityDistanceOne));
                    mProximityDistanceTwoTv.setText(
                            String.format(Locale.US, "%d", mProximityDistanceTwo));
                } else {
                    mProximityMeans.setText(String.format(Locale.US, "%d", mProximityMean));
                }

                if (SensorFeatureOptions.isDualProximitySensor()) {
                    // With two sensors, near passes only when both report distance 1 and far only
                    // when both report 0. Either one may pass first, and the thresholds are not
                    // used.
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
                    // Exact float comparison against the maximum range decides far. Any other
                    // state value is treated as near.
                    if (mProximityState == mProximityMaximumRange) {
                        // Far needs near to have passed first, and a mean strictly between 0 and
                        // the far threshold. For example, with a far threshold of 500, a mean of
                        // 300 passes, while 0 or 500 does not.
                        if (!mProximityTestIgnoreMean && mNearPass && !mFarPass &&
                                mProximityMean > 0 && mProximityMean < mProximityFarThreshold) {
                            Log.d(TAG, "mFarPass : " + mProximityMean);
                            mFarPass = true;
                            mFarThreshold.setTextColor(Color.RED);
                        }

                        // When means are ignored, far passes on the first far state seen after
                        // near, with no value check.
                        if (mProximityTestIgnoreMean && mNearPass && !mFarPass) {
                            Log.d(TAG, "mFarPass");
                            mFarPass = true;
                        }
                    } else {
                        Log.d(TAG, "mProximityState=" + mProximityState + ", mProximityMaximumRange=" + mProximityMaximumRange);

                        // Near needs a mean strictly between the near threshold and the invalid
                        // mean. For example, with 800 and 4000, a mean of 1200 passes and 4500 is
                        // rejected as invalid.
                        if (!mProximityTestIgnoreMean && !mNearPass &&
                                mProximityMean < mProximityInvalidMean &&
                                mProximityMean > mProximityNearThreshold) {
                            Log.d(TAG, "mNearPass : " + mProximityMean);
                            mNearPass = true;
                            mNearThreshold.setTextColor(Color.RED);
                        }

                        // When means are ignored, any near state passes near.
                        if (mProximityTestIgnoreMean && !mNearPass) {
                            Log.d(TAG, "mNearPass");
                            mNearPass = true;
                        }
                    }
                }

                // Shows the pass text once both latches are set. Inside the model or extra test
                // flows it reports through onTestPassed; otherwise it saves a PASS record under
                // the chosen mark position.
                if (mNearPass && mFarPass) {
                    mResult.setText(R.string.pass);
                    mResult.setVisibility(View.VISIBLE);
                    if (isInModelTest() || isInExtraTest()) {
                        onTestPassed();
                    } else {
                        TestRecord record = new TestRecord(mProximityTestMarkPosition);
                        if (isInExtraTest()) {
                            record.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (isInModelTest()) {
                            record.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            record.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        record.setTestResult(TestResult.PASS);
                        TestRecordAssistant.saveTestRecord(record);
                    }
                }
                if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
                    if (SensorFeatureOptions.isDualProximitySensor()) {
                        Log.d(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT DOUBLE_PROXIMITY_FEATURE");
                    } else {
                        // if SUPPORT_MTK_SENSOR_ARCHITECTURE_2_0 = 1
                        if (mTargetSensor != null) {
                            // getInt throws JSONException when "ps0_offset" is absent, and the
                            // catch resets the crosstalk to -1 so the view shows -1.
                            final JSONObject calibrationDataTemp = mTargetSensor.getSensorCalibrationData();
                            try {
                                crossTalk_2_0 = calibrationDataTemp.getInt("ps0_offset");
                                Log.d(TAG, "MTK_SENSOR_ARCHITECTURE_2_0_SUPPORT CrossTalk:" + crossTalk_2_0);
                            } catch (JSONException e) {
                                Log.i(TAG, e.getMessage());
                                crossTalk_2_0 = -1;
                            }
                        }
                        // Shows the latest crosstalk, or -1 when it has never been read.
                        String crossTalk = Integer.toString(crossTalk_2_0);
                        Log.d(TAG, "CrossTalk_2_0:" + crossTalk);
                        if (crossTalk != null) {
                            mCrossTalkTV.setText(crossTalk);
                        }
                    }
                } else if (SensorFeatureOptions.isMtkSensorArchitecture_1_0()) {
                    // On 1.0 the crosstalk comes from the raw value. With two sensors it is split
                    // like the mean: index 1 goes to the first row and index 0 to the second.
                    int crossTalk = OplusSensorFeatureHelper.getProximitySensorPsRaw();
                    Log.d(TAG, "crossTalk:" + crossTalk);
                    if (SensorFeatureOptions.isDualProximitySensor()) {
                        int[] crossTalkTemp = ProximitySensor.getProximityCrosstalk(crossTalk);
                        int crossTalkOne = crossTalkTemp[1];
                        int crossTalkTwo = crossTalkTemp[0];
                        mCrossTalkTV.setText(String.format(Locale.US, "%d", crossTalkOne));
                        mCrossTalkTwoTV.setText(String.format(Locale.US, "%d", crossTalkTwo));
                    } else {
                        mCrossTalkTV.setText(String.format(Locale.US, "%d", crossTalk));
                    }
                }
                // Removing before re-posting keeps a single pending poll, even when a sensor event
                // has already posted an immediate one.
                mHandler.removeMessages(UPDATE_ADC);
                mHandler.sendEmptyMessageDelayed(UPDATE_ADC, SAMPLE_DELAY);
            }
        }
    };

    /**
     * Wires the views, chooses the target sensor, and sets the title, poll delay, thresholds and
     * far value. It then builds the listener that onResume registers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proximity_fun_test);
        // Whether rear proximity sensor exists
        mSensorType = getIntent().getStringExtra("SENSOR_TYPE");
        // The second-sensor views are bound even on single-sensor devices. They are only hidden
        // below, so later calls on them need no null checks.
        mProximityMeans = (TextView) findViewById(R.id.proximity_prox);

        mProximityMeansTwo = (TextView) findViewById(R.id.proximity_prox_two);
        mProximityDistanceOneTv = (TextView) findViewById(R.id.proximity_dis_one);
        mProximityDistanceTwoTv = (TextView) findViewById(R.id.proximity_dis_two);
        mProximityCalibrateParamLayout = (LinearLayout) findViewById(R.id.calibrate_param_lo);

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
        mCalibrateParamTV = (TextView) findViewById(R.id.proximity_sensor_calibrate_param_tv);
        mChronometer = (Chronometer) findViewById(R.id.countdown_chronometer);

        // On single-sensor devices the second-sensor rows are hidden and the first rows take the
        // single-sensor titles.
        if (!SensorFeatureOptions.isDualProximitySensor()) {
            mProximityDistanceOneLayout.setVisibility(View.GONE);
            mProximityMeansTwoLayout.setVisibility(View.GONE);
            mProximityDistanceTwoLayout.setVisibility(View.GONE);
            mCrossTalkTwoLayout.setVisibility(View.GONE);
            mProximityMeansTile.setText(R.string.proximity_sensor_mean);
            mCrossTalkOneTile.setText(R.string.proximity_sensor_ps_raw);
        }

        // set screen bright
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps the screen on and applies the default brightness ratio so the green and black
        // backgrounds stay visible during the test.
        LightsManager mLightsManager = new LightsManager(this);
        mLightsManager.setCurrentWindowBrightness(getWindow(),
                mLightsManager.getWindowManagerBrightnessOverrideDefaultRatio());

        // The pass, reset and fail buttons exist only inside the model test flow; elsewhere their
        // layout is hidden.
        if (!isInModelTest()) {
            // hidden buttons
            RelativeLayout judgetmentLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            judgetmentLayout.setVisibility(View.GONE);
        } else {
            initResources();
        }

        if (SensorFeatureOptions.isLogSensorSupport()) {
            // The log sensor is fetched here and is registered in registedListener only on QCOM
            // SEE builds.
            mLogSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
        }

        // The rear sensor path hides the calibration parameter row.
        if (SENSOR_TYPE.equals(mSensorType)) {
            mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.RearProximitySensor, true);
            setTitle(R.string.rear_proximity_sensor_function);
            mProximityCalibrateParamLayout.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mSensorType)) {
            // With no sensor type extra, a fake sensor takes priority over an infrared one, and
            // the standard sensor is the fallback.
            if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
                mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.FakeProximitySensor, true);
            } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
                mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.InfraredProximitySensor, true);
            } else {
                mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.ProximitySensor, true);
                if (mTargetSensor != null) {
                    // multi-params is necessary
                    if (mTargetSensor.isMultiParam()) {
                        if (mCalibrateParamTV != null) {
                            final JSONObject proximityData = mTargetSensor.getSensorCalibrationData();
                            try {
                                proximityCaliParam = proximityData.getInt(PROXIMITY_CALIBRATE_PARAM);
                                proximityCaliFlag = proximityData.getInt(PROXIMITY_CALIBRATE_FLAG);

                                if ((proximityCaliParam == 1) && (proximityCaliFlag == 0)) {
                                    mCalibrateParamTV.setText(getString(R.string.prox_distance_distance_param1_not_calibrated));
                                } else if ((proximityCaliParam == 1) && (proximityCaliFlag == 1)) {
                                    mCalibrateParamTV.setText(getString(R.string.prox_distance_distance_param1_calibrated_done));
                                } else if ((proximityCaliParam == 2) && (proximityCaliFlag == 0)) {
                                    mCalibrateParamTV.setText(getString(R.string.prox_distance_distance_param2_not_calibrated));
                                } else if ((proximityCaliParam == 2) && (proximityCaliFlag == 1)) {
                                    mCalibrateParamTV.setText(getString(R.string.prox_distance_distance_param2_calibrated_done));
                                }
                            } catch (JSONException e) {
                                // A missing key only logs. The values keep their defaults and the
                                // status text is left as laid out.
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    } else {
                        // multi params disable
                        mProximityCalibrateParamLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The "TX_POWER" extra sets the title and the sample period for fake, infrared or
        // native-with-fake sensors. Only 150mA changes the record slot.
        final String txPower = getIntent().getStringExtra("TX_POWER");
        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            if ("150mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_150ma_title);
                mSensorPollDelay = 50000; // 50ms
                mProximityTestMarkPosition = ReserveTestResult.FAKE_PROXIMITY_150MA_TEST;
            } else if ("100mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_100ma_title);
                mSensorPollDelay = 100000; // 100ms
            }
        } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
            if ("150mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_150ma_title);
                mSensorPollDelay = 50000; // 50ms
                mProximityTestMarkPosition = ReserveTestResult.FAKE_PROXIMITY_150MA_TEST;
            } else if ("100mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_100ma_title);
                mSensorPollDelay = 100000; // 100ms
            }
        } else if (SensorFeatureOptions.isNativeProximitySupportWithFake()) {
            if ("150mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_150ma_title);
                mSensorPollDelay = 50000; // 50ms
                mProximityTestMarkPosition = ReserveTestResult.FAKE_PROXIMITY_150MA_TEST;
            } else if ("100mA".equals(txPower)) {
                setTitle(R.string.fake_proximity_100ma_title);
                mSensorPollDelay = 100000; // 100ms
            }
        }

        if (mTargetSensor != null) {
            // The sensor module name goes into the type row, which turns red later if no mean
            // range is available.
            String mSensorModule = mTargetSensor.getSensorModule();
            if (mSensorModule != null) {
                mProximitySensorTypeTv.setText(mSensorModule);
            }
        }

        if (mTargetSensor != null) {
            mSensor = mTargetSensor.getSensor();
        }
        // Log if the sensor does not exist.
        if (mSensor == null) {
            Log.e(TAG, "sensor not found");
        } else {
            // The maximum range is the reading that counts as far. The rear sensor overrides it
            // with 5.
            mProximityMaximumRange = mSensor.getMaximumRange();
            if (SENSOR_TYPE.equals(mSensorType)) {
                mProximityMaximumRange = 5;
            }
            Log.i(TAG, "mProximityMaximumRange = " + mProximityMaximumRange);
        }

        // Thresholds for the near/far checks
        if (mTargetSensor != null) {
            // Ignore-mean builds hide both threshold rows. Otherwise only a ProximitySensor target
            // can supply the near, far and invalid thresholds; any other target leaves them at 0.
            if (SensorFeatureOptions.isProximityTestIgnoreMean()) {
                mProximityTestIgnoreMean = true;
                mNearThresholdLayout.setVisibility(View.GONE);
                mFarThresholdLayout.setVisibility(View.GONE);
            } else {
                if (mTargetSensor instanceof ProximitySensor) {
                    int[] proximityTestMeanRange = ((ProximitySensor) mTargetSensor).getProximityTestMeanRange();
                    if (proximityTestMeanRange != null) {
                        mProximityTestIgnoreMean = false;
                        mProximityNearThreshold = proximityTestMeanRange[0];
                        mProximityFarThreshold = proximityTestMeanRange[1];
                        mProximityInvalidMean = proximityTestMeanRange[2];
                        mNearThreshold.setText(Integer.toString(mProximityNearThreshold));
                        mFarThreshold.setText(Integer.toString(mProximityFarThreshold));
                    } else {
                        // With no range, the thresholds stay 0 and the type text turns red.
                        mProximitySensorTypeTv.setTextColor(Color.RED);
                    }
                }
            }
        }

        // One listener serves the proximity sensor, the light sensor and the log sensor, told
        // apart by event sensor type.
        mProximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Platform proximity events and events from the target's own type both count as
                // proximity, which covers the rear, fake and infrared types.
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY ||
                        (mTargetSensor != null && event.sensor.getType() == mTargetSensor.getSensorType())) {
                    if (event.values != null) {
                        // values[0] is the near/far state. On QCOM SEE builds without a log
                        // sensor, values[1] also carries the mean.
                        mProximityState = event.values[0];
                        if (event.values.length >= 2) {
                            int meanTmp = (int) event.values[1];
                            Log.d(TAG, "mean from proximity : " + meanTmp);
                            if (!SensorFeatureOptions.isLogSensorSupport() && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                                mProximityMean = meanTmp;
                            }
                        }
                    }
                    Log.d(TAG, "mProximityState = " + mProximityState);

                    // Far is an exact match with the maximum range, the same rule the poll uses
                    // for its pass checks.
                    if (mProximityState == mProximityMaximumRange) {
                        // 远场模式，远距离，黑屏
                        mLayout.setBackgroundColor(Color.BLACK);
                        mResult.setTextColor(Color.GREEN);
                        mProximityStateTv.setText("far");
                    } else {
                        // 近场模式，近距离，绿屏
                        mLayout.setBackgroundColor(Color.GREEN);
                        mResult.setTextColor(Color.WHITE);
                        mProximityStateTv.setText("near");
                    }

                    // The first event unlocks polling and the mean updates. The immediate message
                    // makes the display and pass checks react without waiting for the next
                    // scheduled poll.
                    mProximityStateInited = true;
                    mHandler.sendEmptyMessage(UPDATE_ADC);
                } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                    if (!mProximityStateInited) {
                        Log.d(TAG, "ignore mean from light sensor while proximity state not inited");
                        return;
                    }

                    // A light event with more than one value carries the proximity mean in
                    // values[1].
                    if (event.values != null && event.values.length > 1) {
                        mProximityMean = (int) event.values[1];
                        Log.d(TAG, "mProximityMean from lightsensor : " + mProximityMean);
                    }
                } else if (mLogSensor != null && SensorFeatureOptions.isLogSensorSupport() && event.sensor.getType() == mLogSensor.getSensorType()) {
                    if (!mProximityStateInited) {
                        Log.d(TAG, "ignore mean from light sensor while proximity state not inited");
                        return;
                    }

                    // Only log events with more than four values whose values[1] matches the
                    // ALGO_GET log type carry the mean, at values[4].
                    if (event.values.length > 4) {
                        if (AlsPsLogString.ALSPS_LOG_ALGO_GET.getType() == (int) event.values[1]) {
                            mProximityMean = (int) event.values[4];
                            Log.d(TAG, "mProximityMean from log sensor : " + mProximityMean);
                        }
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    /**
     * Enables raw data on 2.0 builds, resets the exit flag, starts the fake sensor countdown,
     * registers listeners, shows QCOM crosstalk and starts polling.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean ENABLE_SENSOR_is_OK = false;
        // Raw data is enabled only for the default or rear sensor. Any other sensor type extra
        // leaves the flag false.
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            if (TextUtils.isEmpty(mSensorType)) {
                ENABLE_SENSOR_is_OK =
                        OplusSensorFeatureHelper.sensorRawDataEnableDisable(Sensor.TYPE_PROXIMITY, ENABLE_SENSOR);
            } else if ((SENSOR_TYPE.equals(mSensorType))) {
                ENABLE_SENSOR_is_OK =
                        OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                                mTargetSensor.getSensorType(), ENABLE_SENSOR);
            }
            Log.i(TAG, "sensorRawDataEnableDisable ENABLE_SENSOR is OK ? " + ENABLE_SENSOR_is_OK);
        }

        // Cleared before polling restarts so the next poll is not discarded as an exit.
        mTestExit = false;

        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mChronometer.setVisibility(View.VISIBLE);

            // The base is set 10 seconds ahead. Each tick compares it with the current elapsed
            // time, so about 10 seconds after resume the test fails in model or extra flows, or
            // else just finishes.
            mChronometer.setBase(SystemClock.elapsedRealtime() + 10000);
            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long myBase = chronometer.getBase();
                    if (myBase <= SystemClock.elapsedRealtime()) {
                        Log.i(TAG, "time's up, auto quit!");
                        if (isInModelTest() || isInExtraTest()) {
                            onTestFailed();
                        } else {
                            finish();
                        }
                    }
                }
            });
            mChronometer.start();
        }

        // The guard flag inside keeps a repeated resume from registering the listener twice.
        registedListener();

        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            if (mTargetSensor != null) {
                final JSONObject calibrationData = mTargetSensor.getSensorCalibrationData();
                if (calibrationData != null) {
                    int crossTalk = -1;
                    if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
                        // The fake and infrared offset key follows the sample period set from TX
                        // power: 100000 reads "offset_1" and 50000 reads "offset_2". Any other
                        // period keeps -1.
                        if (mSensorPollDelay == 100000) {
                            // TX_POWER 100ma
                            crossTalk = calibrationData.optInt("offset_1", -1);
                        } else if (mSensorPollDelay == 50000) {
                            // TX_POWER 150ma
                            crossTalk = calibrationData.optInt("offset_2", -1);
                        }
                    } else if (SensorFeatureOptions.isInfraredProximitySensorSupport()) {
                        if (mSensorPollDelay == 100000) {
                            // TX_POWER 100ma
                            crossTalk = calibrationData.optInt("offset_1", -1);
                        } else if (mSensorPollDelay == 50000) {
                            // TX_POWER 150ma
                            crossTalk = calibrationData.optInt("offset_2", -1);
                        }
                    } else {
                        // The standard sensor adds an offset to "ps0_value". For example, an
                        // offset of 30 and a value of 120 show 150. If either getInt throws, the
                        // sum is never assigned and -1 is shown.
                        final String txPower = getIntent().getStringExtra("TX_POWER");
                        if ("100mA".equals(txPower)) {
                            try {
                                crossTalk = calibrationData.getInt("ps0_offset_lp")
                                        + calibrationData.getInt("ps0_value");
                            } catch (JSONException e) {
                                Log.i(TAG, e.getMessage());
                            }
                        } else {
                            try {
                                crossTalk = calibrationData.getInt("ps0_offset")
                                        + calibrationData.getInt("ps0_value");
                            } catch (JSONException e) {
                                Log.i(TAG, e.getMessage());
                            }
                        }
                    }
                    mCrossTalkTV.setText(Integer.toString(crossTalk));
                }
            }
        }

        // Starts the poll chain only if no poll is pending, so resume does not add a second chain.
        if (!mHandler.hasMessages(UPDATE_ADC)) {
            mHandler.sendEmptyMessageDelayed(UPDATE_ADC, SAMPLE_DELAY);
        }
    }

    /**
     * Disables raw data, stops polling and listening, and stops the countdown, in the reverse of
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        boolean DISABLE_SENSOR_is_OK = false;
        if (SensorFeatureOptions.isMtkSensorArchitecture_2_0()) {
            if (TextUtils.isEmpty(mSensorType)) {
                DISABLE_SENSOR_is_OK =
                        OplusSensorFeatureHelper.sensorRawDataEnableDisable(Sensor.TYPE_PROXIMITY, DISABLE_SENSOR);
            } else if ((SENSOR_TYPE.equals(mSensorType))) {
                DISABLE_SENSOR_is_OK =
                        OplusSensorFeatureHelper.sensorRawDataEnableDisable(
                                mTargetSensor.getSensorType(), DISABLE_SENSOR);
            }
            Log.i(TAG, "sensorRawDataEnableDisable DISABLE_SENSOR is OK ? " + DISABLE_SENSOR_is_OK);
        }
        // Set before the listener is removed so any poll that still runs returns without
        // re-posting.
        mTestExit = true;
        unregistedListener();
        mHandler.removeMessages(UPDATE_ADC);
        if (mChronometer != null) {
            mChronometer.stop();
        }
    }

    /**
     * Registers the shared listener for the target sensor at the chosen period. On QCOM SEE builds
     * with a log sensor, it also registers for the log sensor at UI rate.
     */
    private void registedListener() {
        Log.i(TAG, "registedListener");
        if (!mListenerRegisted) {
            mListenerRegisted = true;
            EngineerSensorManager.getInstance().registerListener(
                    mProximityListener, mTargetSensor, mSensorPollDelay);
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture() && SensorFeatureOptions.isLogSensorSupport()) {
                EngineerSensorManager.getInstance().registerListener(
                        mProximityListener, mLogSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Clears the flag so the next onResume registers again.
     */
    private void unregistedListener() {
        Log.i(TAG, "unregistedListener");
        if (mListenerRegisted) {
            EngineerSensorManager.getInstance().unregisterListener(mProximityListener);
            mListenerRegisted = false;
        }
    }

    /**
     * Only reached in model tests. The pass button is hidden because a pass comes from the sensor
     * checks, while reset and fail stay available.
     */
    private void initResources() {
        // pass
        Button passBtn = (Button) findViewById(R.id.pass);
        passBtn.setOnClickListener(this);
        passBtn.setVisibility(View.GONE);

        // reset
        Button resetBtn = (Button) findViewById(R.id.reset);
        resetBtn.setOnClickListener(this);

        // fail
        Button failBtn = (Button) findViewById(R.id.fail);
        failBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
        switch (view.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;

            case R.id.reset:
                setResult(2);
                finish();
                break;

            case R.id.fail:
                setResult(3);
                finish();
                break;

            default:
                break;
        }
    }
}
