/*
 * Runs a hinge-angle calibration screen for a fold hall sensor: the user folds the device to up to
 * three target angles and taps one button per angle, and each tap checks the live hinge angle
 * against the target, then runs a calibration command on the sensor in the background. A sensor
 * listener keeps mCurrentAngel current from the hinge-detect sensor or, on the QCOM SEE path, from
 * log-sensor events, and every row handler reads that field before and after calibration. Buttons
 * unlock in order, row 1 first, and a pass on one row enables the next. When the sensor reports a
 * pocket layout, row states also go to FoldHallCaliStatePocket, a second copy of this activity can
 * be launched on the secondary display, and a self-reposting handler message redraws the rows from
 * that state every second. The backlight is saved and forced to maximum on create and written back
 * on destroy, and in model-test runs the screen reports through setResult and finishes itself.
 */
package com.oplus.engineermode.sensor.hall;

import android.app.ActivityOptions;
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
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.Constants.HallLogString;
import com.oplus.engineermode.sensornew.Constants.SensorType;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FoldHall;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.sensornew.sensor.LogSensor;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.testdata.data.foldhalltest.FoldHallCaliData;
import com.oplus.engineermode.testdata.data.foldhalltest.FoldHallCaliDetail;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;

/**
 * Activity that is also its own click listener; that onClick serves only the pocket layout's reset
 * and fail buttons, while the three calibration buttons get anonymous listeners in onCreate.
 */
public class FoldHallCalibration extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "FoldHallCalibration";
    /**
     * Message id for the pocket refresh loop; handleMessage reposts it with DELAY_TIME_1000, so it
     * repeats every second until onDestroy removes it.
     */
    private static final int POCKET_HALL_UPDATE_HALL_RESULT = 904002;
    private static final int DELAY_TIME_1000 = 1000;
    /**
     * Intent extra key; a true value marks the copy started by switchToSubDisplay, which registers
     * itself in the pocket state so destroySubActivity can finish it later.
     */
    private static final String POCKET_MODE = "pocket_mode";

    /**
     * Milliseconds switchToSubDisplay sleeps on the calling thread before it starts the copy on
     * the secondary display.
     */
    private static final int DELAY_START = 600;
    /**
     * Only looked up, then hidden, in the pocket layout when the base class reports a run outside
     * model test; null otherwise.
     */
    private RelativeLayout buttonLayout;

    private TextView mCaliDataParam1Tv;
    private TextView mCaliResultParam1Tv;
    private TextView mCaliTips;
    private TextView mCaliParam1Tips;
    private Button mCaliParam1Btn;
    /**
     * Target angle for row 1, compared with mCurrentAngel; only loadCaliLayout sets it, so it
     * stays 0 for config types outside 1 to 3.
     */
    private int mCaliParam1Range;
    /**
     * Command value passed with the sensor to SensorCalibrateAsyncTask for row 1; loadCaliLayout
     * assigns 0, 1 and 2 to rows 1 to 3.
     */
    private int mCaliParam1Comm;

    private TextView mCaliDataParam2Tv;
    private TextView mCaliResultParam2Tv;
    private TextView mCaliParam2Tips;
    private Button mCaliParam2Btn;
    /**
     * Row 2 target, set only for config types 2 and 3.
     */
    private int mCaliParam2Range;
    private int mCaliParam2Comm;

    private TextView mCaliDataParam3Tv;
    private TextView mCaliResultParam3Tv;
    private TextView mCaliParam3Tips;
    private Button mCaliParam3Btn;
    /**
     * Row 3 target, set only for config type 3.
     */
    private int mCaliParam3Range;
    private int mCaliParam3Comm;

    /**
     * Largest allowed gap between mCurrentAngel and a row's target; a gap strictly greater than
     * this fails the row. It comes from getCaliRangePocket or getCaliRange depending on the layout
     * and stays 0 when no sensor is found.
     */
    private int mCaliThresholdRange;
    private TextView mCurrentAngelTv;
    /**
     * Latest hinge angle, written by the sensor callback and read by the click handlers; onCreate
     * seeds it with 360 before registering, so a tap before any event compares 360 with the
     * target.
     */
    private int mCurrentAngel;

    private FoldHall mFoldHall;
    private HingeDetect mHingeDetect;
    /**
     * Read from the model_test intent extra; it gates every setResult-and-finish path in the row
     * handlers.
     */
    private boolean mIsInModelTest = false;
    /**
     * Set true on a row 1 pass and false on a failed calibration; an out-of-range result leaves it
     * as it was. The model-test finish checks read these three flags together.
     */
    private boolean mIsParam1Pass = false;
    private boolean mIsParam2Pass = false;
    private boolean mIsParam3Pass = false;

    private LightsManager mLightsManager;
    private int mMaxBrightness;
    private int mDefaultBrightness;
    private static final int MODE_0 = 0;
    private static final int PERIOUS_100 = 100;
    private static final int SLEEP_500 = 500;
    /**
     * Sentinel for no saved value; restoreBrightness fills the three fields below only while they
     * hold it, and resetLcdBrightness puts it back after writing each one.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mOldGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;
    /**
     * Main-looper handler that drives the pocket refresh: each POCKET_HALL_UPDATE_HALL_RESULT
     * message redraws the rows from the shared state and queues the next message a second later.
     * Only the pocket path of onCreate starts this loop.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the refresh message is handled; any other message id is ignored.
            if (msg.what == POCKET_HALL_UPDATE_HALL_RESULT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPocketCaliResultLayout();
                    }
                });
                // Reposting from inside the handler keeps the loop going; only removeMessages in
                // onDestroy ends it.
                mHandler.sendEmptyMessageDelayed(POCKET_HALL_UPDATE_HALL_RESULT, DELAY_TIME_1000);
            }
        }
    };
    /**
     * Set in registerListener only when the platform supports the log sensor; while it is null the
     * QCOM branch of the callback never updates the angle.
     */
    private LogSensor mLogSensor;

    /**
     * One listener serves both the hinge-detect sensor and the log sensor, because
     * registerListener attaches it to each, so the callback picks the angle out by matching the
     * event's sensor type.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s"
                    , event.sensor.getName(), Arrays.toString(event.values)));

            // Events with fewer than eight values are dropped on both branches, hinge-detect
            // events included, so the angle only updates from events that carry at least eight
            // floats.
            if (event.values.length < 8) {
                return;
            }

            // On the QCOM SEE path the angle comes from log-sensor events: values[0] must name the
            // hinge-detect type and values[1] the hinge raw-data log entry, and the angle is then
            // values[6]. On other platforms the hinge-detect sensor's values[0] is the angle.
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                if (mLogSensor != null && (int) event.values[0] == SensorType.SENSOR_TYPE_HINGE_DETECT.getType()
                        && mLogSensor.getSensorType() == event.sensor.getType()
                        && (int) event.values[1] == HallLogString.LOG_HINGE_DETECT_RAWDATA_GET.getType()) {
                    mCurrentAngel = (int) event.values[6];
                }
            } else {
                if (mHingeDetect.getSensorType() == event.sensor.getType()) {
                    mCurrentAngel = (int) event.values[0];
                }
            }

            // The label is refreshed on every event long enough to pass the check, even when
            // neither branch matched and the angle is unchanged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentAngelTv.setText(String.format(Locale.US,
                            "angle = %d", mCurrentAngel));
                }
            });
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Written by getDisplayState in onResume and read in onStop; keeps its last value when the
     * displays are not remapped.
     */
    private boolean isDefaultDisplay = false;

    private boolean mPocketMode = false;

    /**
     * Chooses the layout and tolerance from the sensor, saves and raises the backlight, binds
     * views and wires the three row buttons. It then either disables everything when no fold hall
     * sensor exists, or arms row 1, starts the angle listener and switches the display or starts
     * the pocket refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sensor may be null; the later uses in onCreate are guarded by that check, and in
        // that case the row buttons are disabled so their handlers cannot run.
        mFoldHall = (FoldHall) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FoldHall, true);
        if (mFoldHall != null) {
            // Pocket sensors get their own layout and tolerance; that layout also holds the reset
            // and fail buttons wired at the end of onCreate.
            if (mFoldHall.isPocketFoldHall()) {
                setContentView(R.layout.hall_effect_calibration_pocket);
                // isInModelTest() comes from the base class and is separate from the model_test
                // extra read into mIsInModelTest further down.
                if (!isInModelTest()) {
                    buttonLayout = findViewById(R.id.judgetment_buttons_fold_hall_pocket);
                    buttonLayout.setVisibility(View.GONE);
                }
                mCaliThresholdRange = mFoldHall.getCaliRangePocket();
            } else {
                setContentView(R.layout.hall_effect_calibration);
                mCaliThresholdRange = mFoldHall.getCaliRange();
            }
        } else {
            setContentView(R.layout.hall_effect_calibration);
        }

        mLightsManager = new LightsManager(this);
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mDefaultBrightness = mLightsManager.getLcdBacklightDefaultBrightnessLevel();

        // Saving has to come before the backlight change so the stored values are the settings in
        // force before this screen opened.
        restoreBrightness();
        setLcdBackLightBrightness(mMaxBrightness);

        Log.i(TAG, "mMaxBrightness = " + mMaxBrightness
                + ", mDefaultBrightness = " + mDefaultBrightness);

        mCaliDataParam1Tv = findViewById(R.id.hall_effect_cali_data_tv_param1);
        mCaliResultParam1Tv = findViewById(R.id.hall_effect_cali_result_tv_param1);
        mCaliDataParam2Tv = findViewById(R.id.hall_effect_cali_data_tv_param2);
        mCaliResultParam2Tv = findViewById(R.id.hall_effect_cali_result_tv_param2);
        mCaliDataParam3Tv = findViewById(R.id.hall_effect_cali_data_tv_param3);
        mCaliResultParam3Tv = findViewById(R.id.hall_effect_cali_result_tv_param3);
        mCaliTips = findViewById(R.id.hall_effect_cali_tips);
        mCaliParam1Tips = findViewById(R.id.hall_effect_cali_tips_param1);
        mCaliParam2Tips = findViewById(R.id.hall_effect_cali_tips_param2);
        mCaliParam3Tips = findViewById(R.id.hall_effect_cali_tips_param3);
        mCurrentAngelTv = findViewById(R.id.current_angel_tv);
        mCaliParam1Btn = findViewById(R.id.hall_effect_cali_param1_btn);
        mCaliParam2Btn = findViewById(R.id.hall_effect_cali_param2_btn);
        mCaliParam3Btn = findViewById(R.id.hall_effect_cali_param3_btn);
        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        mPocketMode = getIntent().getBooleanExtra(POCKET_MODE, false);
        Log.i(TAG, "mPocketMode = " + mPocketMode);
        // A copy launched with pocket_mode registers itself as the pocket state's activity;
        // switchToSubDisplay then sees a non-null activity and does not launch another.
        if (mPocketMode) {
            FoldHallCaliStatePocket caliState = FoldHallCaliStatePocket.newInstance();
            caliState.setActivity(this);
        }

        // Row 1 handler. It checks the live angle first: with target 90 and tolerance 5, angle 96
        // gives 6 > 5 and fails at once without calibrating, while 95 gives 5 and goes on. A
        // failure at this stage saves a FAIL record but never calls setResult or finish, even in
        // model test.
        mCaliParam1Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCaliParam1Btn.setEnabled(false);
                mCaliResultParam1Tv.setVisibility(View.INVISIBLE);

                if (Math.abs(mCurrentAngel - mCaliParam1Range) > mCaliThresholdRange) {
                    if (mFoldHall.isPocketFoldHall()) {
                        FoldHallCaliStatePocket.newInstance().setCaliParam1Stat(FoldHallCaliStatePocket.OUT_RANG);
                    }
                    mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                    mCaliResultParam1Tv.setTextColor(Color.RED);
                    mCaliResultParam1Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    mCaliParam1Btn.setEnabled(true);
                    // Each failure builds a new record under FOLD_HALL_CALIBRATE with the
                    // manual-test entrance, whatever mIsInModelTest holds.
                    TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                    mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                    mTestRecord.setTestResult(TestResult.FAIL);
                    TestRecordAssistant.saveTestRecord(mTestRecord);
                } else {
                    // The button stays disabled while the background calibration runs; every
                    // outcome in onPostExecute turns it back on.
                    view.setEnabled(false);
                    mCaliResultParam1Tv.setVisibility(View.INVISIBLE);

                    // Runs calibration command mCaliParam1Comm on the sensor through the async
                    // task; onPostExecute treats errorCode 0 as success and any other code as
                    // failure.
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPostExecute(Integer errorCode) {
                            super.onPostExecute(errorCode);
                            if (errorCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The reported value is read from the sensor's
                                            // calibration JSON under cali_para1. A missing key
                                            // throws JSONException, which is only logged, so the
                                            // data label keeps its old text and the pocket store
                                            // is skipped, but the angle check below still runs.
                                            String caliData = mFoldHall.getSensorCalibrationData().getString("cali_para1");
                                            mCaliDataParam1Tv.setText(getString(R.string.hall_effect_cali_data_string_param1,
                                                    String.format(Locale.US, "%d", mFoldHall.getCaliParam1()),
                                                    String.format(Locale.US, "%s", caliData)));
                                            if (mFoldHall.isPocketFoldHall()) {
                                                // The pocket state keeps the parsed number so the
                                                // FoldHallCaliDetail saved after row 3 can carry all
                                                // three values.
                                                FoldHallCaliStatePocket.newInstance().setCaliParam1(Integer.parseInt(caliData));
                                            }
                                        } catch (JSONException e) {
                                            Log.i(TAG, e.getMessage());
                                        }

                                        // The angle is checked again because the hinge may have
                                        // moved while the calibration ran; drifting past the
                                        // tolerance turns a successful command into an
                                        // out-of-range result.
                                        if (Math.abs(mCurrentAngel - mCaliParam1Range) > mCaliThresholdRange) {
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket.newInstance().setCaliParam1Stat(FoldHallCaliStatePocket.OUT_RANG);
                                            }
                                            mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam1Tv.setTextColor(Color.RED);
                                            mCaliResultParam1Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                            mCaliParam1Btn.setEnabled(true);
                                            TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                                            mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                            mTestRecord.setTestResult(TestResult.FAIL);
                                            TestRecordAssistant.saveTestRecord(mTestRecord);

                                            // In model test a failure reports result code 3; the
                                            // non-pocket screen closes at once, while the pocket
                                            // screen stays open.
                                            if (mIsInModelTest) {
                                                setResult(3);
                                                if (!mFoldHall.isPocketFoldHall()) {
                                                    finish();
                                                }
                                            }
                                        } else {
                                            mIsParam1Pass = true;
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket.newInstance().setCaliParam1Stat(FoldHallCaliStatePocket.CALI_PASS);
                                            }
                                            mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam1Tv.setTextColor(Color.GREEN);
                                            mCaliResultParam1Tv.setText(R.string.pass);
                                            mCaliParam1Btn.setEnabled(true);
                                            // A pass unlocks the next row, keeping the rows in
                                            // order.
                                            mCaliParam2Btn.setEnabled(true);

                                            // Config type 1 has a single row, so one pass is
                                            // enough to report result 1 and close in model test.
                                            if (mIsInModelTest && mIsParam1Pass
                                                    && mFoldHall.getConfigCaliType() == 1) {
                                                setResult(1);
                                                FoldHallCalibration.this.finish();
                                            }
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A nonzero code marks the row failed, clears its pass
                                        // flag and saves a FAIL record; the button is re-enabled
                                        // last so the row can be tried again.
                                        if (mFoldHall.isPocketFoldHall()) {
                                            FoldHallCaliStatePocket.newInstance().setCaliParam1Stat(FoldHallCaliStatePocket.CALI_FAIL);
                                        }
                                        mCaliResultParam1Tv.setVisibility(View.VISIBLE);
                                        mCaliResultParam1Tv.setTextColor(Color.RED);
                                        mCaliResultParam1Tv.setText(R.string.fail);
                                        mIsParam1Pass = false;
                                        TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                                        mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                        mTestRecord.setTestResult(TestResult.FAIL);
                                        TestRecordAssistant.saveTestRecord(mTestRecord);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                            if (!mFoldHall.isPocketFoldHall()) {
                                                finish();
                                            }
                                        }
                                        mCaliParam1Btn.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }.execute(mFoldHall, mCaliParam1Comm);
                }
            }
        });

        // Row 2 handler, the same flow as row 1 with key cali_para2, target mCaliParam2Range and
        // command mCaliParam2Comm. loadCaliLayout leaves this button disabled until a row 1 pass
        // enables it.
        mCaliParam2Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCaliParam2Btn.setEnabled(false);
                mCaliResultParam2Tv.setVisibility(View.INVISIBLE);

                if (Math.abs(mCurrentAngel - mCaliParam2Range) > mCaliThresholdRange) {
                    if (mFoldHall.isPocketFoldHall()) {
                        FoldHallCaliStatePocket.newInstance().setCaliParam2Stat(FoldHallCaliStatePocket.OUT_RANG);
                    }
                    mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                    mCaliResultParam2Tv.setTextColor(Color.RED);
                    mCaliResultParam2Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    mCaliParam2Btn.setEnabled(true);
                    TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                    mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                    mTestRecord.setTestResult(TestResult.FAIL);
                    TestRecordAssistant.saveTestRecord(mTestRecord);
                } else {
                    view.setEnabled(false);
                    mCaliResultParam2Tv.setVisibility(View.INVISIBLE);

                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPostExecute(Integer errorCode) {
                            super.onPostExecute(errorCode);
                            if (errorCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String caliData = mFoldHall.getSensorCalibrationData().getString("cali_para2");
                                            mCaliDataParam2Tv.setText(getString(R.string.hall_effect_cali_data_string_param2,
                                                    String.format(Locale.US, "%d", mFoldHall.getCaliParam2()),
                                                    String.format(Locale.US, "%s", caliData)));
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket.newInstance().setCaliParam2(Integer.parseInt(caliData));
                                            }
                                        } catch (JSONException e) {
                                            Log.i(TAG, e.getMessage());
                                        }

                                        if (Math.abs(mCurrentAngel - mCaliParam2Range) > mCaliThresholdRange) {
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket.newInstance().setCaliParam2Stat(FoldHallCaliStatePocket.OUT_RANG);
                                            }
                                            mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam2Tv.setTextColor(Color.RED);
                                            mCaliResultParam2Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                            mCaliParam2Btn.setEnabled(true);
                                            TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                                            mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                            mTestRecord.setTestResult(TestResult.FAIL);
                                            TestRecordAssistant.saveTestRecord(mTestRecord);

                                            if (mIsInModelTest) {
                                                setResult(3);
                                                if (!mFoldHall.isPocketFoldHall()) {
                                                    finish();
                                                }
                                            }
                                        } else {
                                            mIsParam2Pass = true;
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket.newInstance().setCaliParam2Stat(FoldHallCaliStatePocket.CALI_PASS);
                                            }
                                            mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam2Tv.setTextColor(Color.GREEN);
                                            mCaliResultParam2Tv.setText(R.string.pass);
                                            mCaliParam2Btn.setEnabled(true);
                                            // Unlocks row 3; for config type 2 that row is
                                            // invisible, so enabling it has no visible effect.
                                            mCaliParam3Btn.setEnabled(true);

                                            // Type 2 closes the model test after two passes, but
                                            // only when the platform reports no fold hall sensor
                                            // support; otherwise this branch does not finish the
                                            // screen.
                                            if (mIsInModelTest && !SensorFeatureOptions.isFoldHallSensorSupport() && mIsParam1Pass && mIsParam2Pass
                                                    && mFoldHall.getConfigCaliType() == 2) {
                                                setResult(1);
                                                FoldHallCalibration.this.finish();
                                            }
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFoldHall.isPocketFoldHall()) {
                                            FoldHallCaliStatePocket.newInstance().setCaliParam2Stat(FoldHallCaliStatePocket.CALI_FAIL);
                                        }
                                        mCaliResultParam2Tv.setVisibility(View.VISIBLE);
                                        mCaliResultParam2Tv.setTextColor(Color.RED);
                                        mCaliResultParam2Tv.setText(R.string.fail);
                                        mIsParam2Pass = false;
                                        TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                                        mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                        mTestRecord.setTestResult(TestResult.FAIL);
                                        TestRecordAssistant.saveTestRecord(mTestRecord);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                            if (!mFoldHall.isPocketFoldHall()) {
                                                finish();
                                            }
                                        }
                                        mCaliParam2Btn.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }.execute(mFoldHall, mCaliParam2Comm);
                }
            }
        });

        // Row 3 handler. Unlike rows 1 and 2 it does not disable the button a second time before
        // the task starts, and on a pass the pocket bookkeeping runs after the model-test finish
        // check.
        mCaliParam3Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCaliParam3Btn.setEnabled(false);
                mCaliResultParam3Tv.setVisibility(View.INVISIBLE);

                if (Math.abs(mCurrentAngel - mCaliParam3Range) > mCaliThresholdRange) {
                    if (mFoldHall.isPocketFoldHall()) {
                        FoldHallCaliStatePocket.newInstance().setCaliParam3Stat(FoldHallCaliStatePocket.OUT_RANG);
                    }
                    mCaliResultParam3Tv.setVisibility(View.VISIBLE);
                    mCaliResultParam3Tv.setTextColor(Color.RED);
                    mCaliResultParam3Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                    mCaliParam3Btn.setEnabled(true);
                    TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                    mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                    mTestRecord.setTestResult(TestResult.FAIL);
                    TestRecordAssistant.saveTestRecord(mTestRecord);
                } else {
                    new SensorCalibrateAsyncTask() {
                        @Override
                        protected void onPostExecute(Integer errorCode) {
                            super.onPostExecute(errorCode);
                            if (errorCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String caliData = mFoldHall.getSensorCalibrationData().getString("cali_para3");
                                            mCaliDataParam3Tv.setText(getString(R.string.hall_effect_cali_data_string_param3,
                                                    String.format(Locale.US, "%d", mFoldHall.getCaliParam3()),
                                                    String.format(Locale.US, "%s", caliData)));
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket.newInstance().setCaliParam3(Integer.parseInt(caliData));
                                            }
                                        } catch (JSONException e) {
                                            Log.i(TAG, e.getMessage());
                                        }

                                        if (Math.abs(mCurrentAngel - mCaliParam3Range) > mCaliThresholdRange) {
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket.newInstance().setCaliParam3Stat(FoldHallCaliStatePocket.OUT_RANG);
                                            }
                                            mCaliResultParam3Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam3Tv.setTextColor(Color.RED);
                                            mCaliResultParam3Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
                                            mCaliParam3Btn.setEnabled(true);
                                            TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                                            mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                            mTestRecord.setTestResult(TestResult.FAIL);
                                            TestRecordAssistant.saveTestRecord(mTestRecord);
                                            if (mIsInModelTest) {
                                                setResult(3);
                                                if (!mFoldHall.isPocketFoldHall()) {
                                                    finish();
                                                }
                                            }
                                        } else {
                                            // The flag is set before the check below, which needs
                                            // all three flags and config type 3.
                                            mIsParam3Pass = true;
                                            mCaliResultParam3Tv.setVisibility(View.VISIBLE);
                                            mCaliResultParam3Tv.setTextColor(Color.GREEN);
                                            mCaliResultParam3Tv.setText(R.string.pass);
                                            mCaliParam3Btn.setEnabled(true);

                                            if (mIsInModelTest && mIsParam1Pass && mIsParam2Pass && mIsParam3Pass
                                                    && mFoldHall.getConfigCaliType() == 3) {
                                                setResult(1);
                                                FoldHallCalibration.this.finish();
                                            }
                                            // Pocket path: row 3 stores its pass, sets caliFinish
                                            // false and saves a PASS record. Only when the shared
                                            // state shows all three rows passed are the stored
                                            // values saved as FoldHallCaliData and, in model test,
                                            // result 1 reported.
                                            if (mFoldHall.isPocketFoldHall()) {
                                                FoldHallCaliStatePocket caliState = FoldHallCaliStatePocket.newInstance();
                                                caliState.setCaliParam3Stat(FoldHallCaliStatePocket.CALI_PASS);
                                                // With caliFinish false the next onDestroy only
                                                // flips it to true instead of clearing the row
                                                // states, so the stored passes outlast one destroy.
                                                caliState.setCaliFinish(false);
                                                TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                                                mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                                // This PASS record is written on each row 3 pass of
                                                // a pocket sensor, before the other rows are
                                                // checked.
                                                mTestRecord.setTestResult(TestResult.PASS);
                                                TestRecordAssistant.saveTestRecord(mTestRecord);
                                                if (caliState.getCaliParam1Stat() == FoldHallCaliStatePocket.CALI_PASS
                                                        && caliState.getCaliParam2Stat() == FoldHallCaliStatePocket.CALI_PASS
                                                        && caliState.getCaliParam3Stat() == FoldHallCaliStatePocket.CALI_PASS) {
                                                    // The saved values are those stored through
                                                    // setCaliParam1 to setCaliParam3 by the row
                                                    // handlers; a row whose JSON read failed contributes
                                                    // whatever value was stored before.
                                                    FoldHallCaliDetail mFoldHallCaliDetail = new FoldHallCaliDetail(caliState.getCaliParam1(),
                                                            caliState.getCaliParam2(), caliState.getCaliParam3());
                                                    TestDataAssistant.saveTestData(new FoldHallCaliData(mFoldHallCaliDetail));
                                                    if (mIsInModelTest) {
                                                        setResult(1);
                                                        FoldHallCalibration.this.finish();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFoldHall.isPocketFoldHall()) {
                                            FoldHallCaliStatePocket.newInstance().setCaliParam3Stat(FoldHallCaliStatePocket.CALI_FAIL);
                                        }
                                        mCaliResultParam3Tv.setVisibility(View.VISIBLE);
                                        mCaliResultParam3Tv.setTextColor(Color.RED);
                                        mCaliResultParam3Tv.setText(R.string.fail);
                                        mIsParam3Pass = false;
                                        TestRecord mTestRecord = new TestRecord(ReserveTestResult.FOLD_HALL_CALIBRATE);
                                        mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                        mTestRecord.setTestResult(TestResult.FAIL);
                                        TestRecordAssistant.saveTestRecord(mTestRecord);
                                        if (mIsInModelTest) {
                                            setResult(3);
                                            if (!mFoldHall.isPocketFoldHall()) {
                                                finish();
                                            }
                                        }
                                        mCaliParam3Btn.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }.execute(mFoldHall, mCaliParam3Comm);
                }
            }
        });

        // With no sensor all three row buttons are disabled and row 1's result label shows the
        // unavailable message; the listener and display steps below are skipped.
        if (mFoldHall == null) {
            mCaliParam1Btn.setEnabled(false);
            mCaliParam2Btn.setEnabled(false);
            mCaliParam3Btn.setEnabled(false);
            mCaliResultParam1Tv.setText(R.string.hall_effect_unavailable_message);
            mCaliResultParam1Tv.setTextColor(Color.RED);
        } else {
            loadCaliLayout();
        }
        if (mFoldHall != null) {
            // Seeded before the listener starts so taps made before the first event measure
            // against 360.
            mCurrentAngel = 360;  // init curr angle as major value
            registerListener();
            if (!mFoldHall.isPocketFoldHall()) {
                // Non-pocket devices move the screen to the sub display; onDestroy resets that
                // display state.
                EngineerDisplayManager.switchDisplayState(FoldHallCalibration.this, DisplayState.SUB_DISPLAY_ON);
            } else {
                // Pocket layout: wires the reset and fail buttons to this activity's onClick and
                // starts the refresh loop with an immediate first message.
                Button resetBtn = findViewById(R.id.reset);
                Button failBtn = findViewById(R.id.fail);
                resetBtn.setOnClickListener(this);
                failBtn.setOnClickListener(this);
                mHandler.sendEmptyMessage(POCKET_HALL_UPDATE_HALL_RESULT);
            }

        }
    }


    /**
     * Refreshes isDefaultDisplay each time the screen comes to the front, so onStop decides with
     * the latest display state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDisplayState();
    }

    /**
     * When the main display was on and displays are remapped, starts the pocket copy on the
     * secondary display as this screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isDefaultDisplay && EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            switchToSubDisplay();
        }
    }

    /**
     * Restores the backlight first; for a found sensor it then sends the release command and
     * detaches the listener, resets the display state on non-pocket devices or updates the pocket
     * state, and at the end finishes any registered pocket copy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetLcdBrightness();
        if (mFoldHall != null) {
            unregisterListener();
            if (!mFoldHall.isPocketFoldHall()) {
                // Undoes the SUB_DISPLAY_ON switch made in onCreate.
                EngineerDisplayManager.switchDisplayState(FoldHallCalibration.this, DisplayState.RESET_DISPLAY_STATE);
            } else {
                // Two instances may share this pocket state. A destroy that finds caliFinish false
                // only flips it to true. A destroy that finds it true clears the three per-angle
                // states, so the next run starts with every result row hidden. Every destroy stops
                // this instance's refresh loop.
                FoldHallCaliStatePocket caliState = FoldHallCaliStatePocket.newInstance();
                if (caliState.getCaliFinish()) {
                    caliState.setCaliParam1Stat(FoldHallCaliStatePocket.NOT_CALI);
                    caliState.setCaliParam2Stat(FoldHallCaliStatePocket.NOT_CALI);
                    caliState.setCaliParam3Stat(FoldHallCaliStatePocket.NOT_CALI);
                } else {
                    caliState.setCaliFinish(true);
                }
                if (mHandler != null) {
                    mHandler.removeMessages(POCKET_HALL_UPDATE_HALL_RESULT);
                }
            }
        }
        // Runs on every destroy, including when no sensor was found.
        destroySubActivity();
    }

    /**
     * Finishes the activity stored in the pocket state and clears the slot, so a later
     * switchToSubDisplay may launch a fresh copy; does nothing when no copy is registered.
     */
    private void destroySubActivity() {
        Log.i(TAG, "destroySubActivity");
        FoldHallCaliStatePocket caliState = FoldHallCaliStatePocket.newInstance();
        if (caliState.getActivity() != null) {
            caliState.getActivity().finish();
            caliState.setActivity(null);
        }
    }

    /**
     * Launches this activity in a new task on the secondary display with pocket_mode true, so the
     * copy registers itself in its onCreate. It is skipped when a copy is already registered and
     * silently skipped when no secondary display is found.
     */
    private void switchToSubDisplay() {
        Log.i(TAG, "switchToSubDisplay");
        if (FoldHallCaliStatePocket.newInstance().getActivity() == null) {
            try {
                // Blocks the calling thread for DELAY_START ms before the launch; an interrupt is
                // only printed and the launch still goes ahead.
                Thread.sleep(DELAY_START);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(FoldHallCalibration.this, FoldHallCalibration.class);
            Display displayId = EngineerDisplayManager.MultiScreenAdapter.getSecondaryDisplay(this);
            if (displayId != null) {
                int id = displayId.getDisplayId();
                ActivityOptions options = ActivityOptions.makeBasic();
                if (options != null) {
                    options = options.setLaunchDisplayId(id);
                    if (options != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(POCKET_MODE, true);
                        startActivity(intent, options.toBundle());
                    }
                }
            }
        } else {
            Log.i(TAG, "Sub is start");
        }
    }

    /**
     * Sets isDefaultDisplay to whether the stored display state is MAIN_DISPLAY_ON, but only on
     * remapped multi-screen setups; otherwise the field is left untouched.
     */
    private void getDisplayState() {
        DisplayState displayState = EngineerDisplayManager.getDisplayStateSetting(this);
        if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
                isDefaultDisplay = true;
                Log.i(TAG, "isDefaultDisplayOn");
            } else {
                isDefaultDisplay = false;
                Log.i(TAG, "isDefaultDisplayOff");
            }
        }
    }

    /**
     * Disables all three buttons, then by config type sets targets, commands and tip texts and
     * enables only row 1, which starts the row-by-row order the handlers keep.
     */
    private void loadCaliLayout() {
        mCaliParam1Btn.setEnabled(false);
        mCaliParam2Btn.setEnabled(false);
        mCaliParam3Btn.setEnabled(false);

        if (mFoldHall != null) {
            // Type 1 enables only the param1 button. Type 2 hides the whole param3 row. Any
            // other type leaves every button disabled and every target at 0.
            switch (mFoldHall.getConfigCaliType()) {
                case 1: {
                    mCaliParam1Btn.setEnabled(true);
                    mCaliParam1Comm = 0;
                    mCaliParam1Range = mFoldHall.getCaliParam1();
                    break;
                }
                case 2: {
                    mCaliParam1Btn.setEnabled(true);
                    mCaliTips.setText(getString(R.string.hall_effect_cali_tips_v2)
                            + String.format(Locale.US, "%d, ", mFoldHall.getCaliParam1())
                            + String.format(Locale.US, "%d, ", mFoldHall.getCaliParam2())
                            + getString(R.string.hall_effect_cali_degree_message));
                    mCaliParam1Tips.setText(getString(R.string.hall_effect_cali_tips_param1,
                            String.format(Locale.US, "%d", mFoldHall.getCaliParam1())));
                    mCaliParam2Tips.setText(getString(R.string.hall_effect_cali_tips_param2,
                            String.format(Locale.US, "%d", mFoldHall.getCaliParam2())));
                    mCaliDataParam3Tv.setVisibility(View.INVISIBLE);
                    mCaliResultParam3Tv.setVisibility(View.INVISIBLE);
                    mCaliParam3Tips.setVisibility(View.INVISIBLE);
                    mCaliParam3Btn.setVisibility(View.INVISIBLE);

                    // Rows 1 and 2 get commands 0 and 1; the row 3 command stays 0 because that
                    // row is hidden.
                    mCaliParam1Comm = 0;
                    mCaliParam2Comm = 1;
                    mCaliParam1Range = mFoldHall.getCaliParam1();
                    mCaliParam2Range = mFoldHall.getCaliParam2();
                    break;
                }
                case 3: {
                    mCaliParam1Btn.setEnabled(true);
                    mCaliTips.setText(getString(R.string.hall_effect_cali_tips_v2)
                            + String.format(Locale.US, "%d, ", mFoldHall.getCaliParam1())
                            + String.format(Locale.US, "%d, ", mFoldHall.getCaliParam2())
                            + String.format(Locale.US, "%d", mFoldHall.getCaliParam3())
                            + getString(R.string.hall_effect_cali_degree_message));
                    // On the pocket layout the row 1 and row 3 tip strings swap: row 1 shows the
                    // param3 tip text filled with the param1 angle and row 3 the param1 tip text
                    // with the param3 angle, while the targets below stay in param order.
                    if (!mFoldHall.isPocketFoldHall()) {
                        mCaliParam1Tips.setText(getString(R.string.hall_effect_cali_tips_param1,
                                String.format(Locale.US, "%d", mFoldHall.getCaliParam1())));
                        mCaliParam2Tips.setText(getString(R.string.hall_effect_cali_tips_param2,
                                String.format(Locale.US, "%d", mFoldHall.getCaliParam2())));
                        mCaliParam3Tips.setText(getString(R.string.hall_effect_cali_tips_param3,
                                String.format(Locale.US, "%d", mFoldHall.getCaliParam3())));
                    } else {
                        mCaliParam1Tips.setText(getString(R.string.hall_effect_cali_tips_param3,
                                String.format(Locale.US, "%d", mFoldHall.getCaliParam1())));
                        mCaliParam2Tips.setText(getString(R.string.hall_effect_cali_tips_param2,
                                String.format(Locale.US, "%d", mFoldHall.getCaliParam2())));
                        mCaliParam3Tips.setText(getString(R.string.hall_effect_cali_tips_param1,
                                String.format(Locale.US, "%d", mFoldHall.getCaliParam3())));
                    }
                    // Type 3 gives rows 1 to 3 commands 0, 1 and 2.
                    mCaliParam1Comm = 0;
                    mCaliParam2Comm = 1;
                    mCaliParam3Comm = 2;
                    mCaliParam1Range = mFoldHall.getCaliParam1();
                    mCaliParam2Range = mFoldHall.getCaliParam2();
                    mCaliParam3Range = mFoldHall.getCaliParam3();
                    break;
                }
                default:
                    break;
            }
        }
    }

    // for pocket
    private void loadPocketCaliResultLayout() {
        // The handler reaches this method only on the pocket path, where mFoldHall is non-null;
        // the check keeps non-pocket sensors out.
        if (!mFoldHall.isPocketFoldHall()) {
            return;
        }
        FoldHallCaliStatePocket caliState = FoldHallCaliStatePocket.newInstance();

        if (caliState.getCaliParam1Stat() == FoldHallCaliStatePocket.NOT_CALI) {
            mCaliResultParam1Tv.setVisibility(View.INVISIBLE);
        } else if (caliState.getCaliParam1Stat() == FoldHallCaliStatePocket.OUT_RANG) {
            mCaliResultParam1Tv.setVisibility(View.VISIBLE);
            mCaliResultParam1Tv.setTextColor(Color.RED);
            mCaliResultParam1Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
            // Out of range re-enables the button; the CALI_FAIL branch leaves the button as the
            // click handler set it.
            mCaliParam1Btn.setEnabled(true);
        } else if (caliState.getCaliParam1Stat() == FoldHallCaliStatePocket.CALI_FAIL) {
            mCaliResultParam1Tv.setVisibility(View.VISIBLE);
            mCaliResultParam1Tv.setTextColor(Color.RED);
            mCaliResultParam1Tv.setText(R.string.fail);
            mIsParam1Pass = false;
        } else {
            try {
                // Only a pass state rereads the JSON, once per row each second while the loop
                // runs.
                String caliData = mFoldHall.getSensorCalibrationData().getString("cali_para1");
                mCaliDataParam1Tv.setText(getString(R.string.hall_effect_cali_data_string_param1,
                        String.format(Locale.US, "%d", mFoldHall.getCaliParam1()),
                        String.format(Locale.US, "%s", caliData)));
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
            mCaliResultParam1Tv.setVisibility(View.VISIBLE);
            mCaliResultParam1Tv.setTextColor(Color.GREEN);
            mCaliResultParam1Tv.setText(R.string.pass);
            mCaliParam1Btn.setEnabled(true);
            mCaliParam2Btn.setEnabled(true);
        }

        if (caliState.getCaliParam2Stat() == FoldHallCaliStatePocket.NOT_CALI) {
            mCaliResultParam2Tv.setVisibility(View.INVISIBLE);
        } else if (caliState.getCaliParam2Stat() == FoldHallCaliStatePocket.OUT_RANG) {
            mCaliResultParam2Tv.setVisibility(View.VISIBLE);
            mCaliResultParam2Tv.setTextColor(Color.RED);
            mCaliResultParam2Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
            mCaliParam2Btn.setEnabled(true);
        } else if (caliState.getCaliParam2Stat() == FoldHallCaliStatePocket.CALI_FAIL) {
            mCaliResultParam2Tv.setVisibility(View.VISIBLE);
            mCaliResultParam2Tv.setTextColor(Color.RED);
            mCaliResultParam2Tv.setText(R.string.fail);
            mIsParam2Pass = false;
        } else {
            try {
                String caliData = mFoldHall.getSensorCalibrationData().getString("cali_para2");
                mCaliDataParam2Tv.setText(getString(R.string.hall_effect_cali_data_string_param2,
                        String.format(Locale.US, "%d", mFoldHall.getCaliParam2()),
                        String.format(Locale.US, "%s", caliData)));
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
            mCaliResultParam2Tv.setVisibility(View.VISIBLE);
            mCaliResultParam2Tv.setTextColor(Color.GREEN);
            mCaliResultParam2Tv.setText(R.string.pass);
            mCaliParam2Btn.setEnabled(true);
            mCaliParam3Btn.setEnabled(true);
        }

        if (caliState.getCaliParam3Stat() == FoldHallCaliStatePocket.NOT_CALI) {
            mCaliResultParam3Tv.setVisibility(View.INVISIBLE);
        } else if (caliState.getCaliParam3Stat() == FoldHallCaliStatePocket.OUT_RANG) {
            mCaliResultParam3Tv.setVisibility(View.VISIBLE);
            mCaliResultParam3Tv.setTextColor(Color.RED);
            mCaliResultParam3Tv.setText(R.string.hall_effect_cali_angel_out_of_range);
            mCaliParam3Btn.setEnabled(true);
        } else if (caliState.getCaliParam3Stat() == FoldHallCaliStatePocket.CALI_FAIL) {
            mCaliResultParam3Tv.setVisibility(View.VISIBLE);
            mCaliResultParam3Tv.setTextColor(Color.RED);
            mCaliResultParam3Tv.setText(R.string.fail);
            mIsParam3Pass = false;
        } else {
            try {
                String caliData = mFoldHall.getSensorCalibrationData().getString("cali_para3");
                mCaliDataParam3Tv.setText(getString(R.string.hall_effect_cali_data_string_param3,
                        String.format(Locale.US, "%d", mFoldHall.getCaliParam3()),
                        String.format(Locale.US, "%s", caliData)));
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
            mCaliResultParam3Tv.setVisibility(View.VISIBLE);
            mCaliResultParam3Tv.setTextColor(Color.GREEN);
            mCaliResultParam3Tv.setText(R.string.pass);
            mCaliParam3Btn.setEnabled(true);
        }

        // With all three rows passed, result code 1 is set even outside model test, but the screen
        // only closes in model test; while it stays open the loop repaints and sets the result
        // again each second.
        if (caliState.getCaliParam1Stat() == FoldHallCaliStatePocket.CALI_PASS
                && caliState.getCaliParam2Stat() == FoldHallCaliStatePocket.CALI_PASS
                && caliState.getCaliParam3Stat() == FoldHallCaliStatePocket.CALI_PASS) {
            setResult(1);
            if (mIsInModelTest) {
                finish();
            }
        }
    }

    /**
     * Looks up the hinge-detect sensor and, where supported, the log sensor, and attaches the
     * shared listener to each; the hinge sensor gets the PERIOUS_100 rate argument and the log
     * sensor SENSOR_DELAY_UI.
     */
    private void registerListener() {
        mHingeDetect = (HingeDetect) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.HingeDetect, true);
        if (SensorFeatureOptions.isLogSensorSupport()) {
            mLogSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
        }
        EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mHingeDetect, PERIOUS_100);
        if (mLogSensor != null) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mLogSensor, SensorManager.SENSOR_DELAY_UI);
        }

        // On non-QCOM platforms sends command 5 to the fold hall sensor through the calibrate
        // task, logged under the MTK_FOLD_HALL_CLOSE_5_DEG_THRD name; unregisterListener sends
        // command 6 under the matching OPEN name. The outcome is only logged.
        if (mFoldHall != null && !SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPostExecute(Integer errorCode) {
                    super.onPostExecute(errorCode);
                    if (errorCode == 0) {
                        Log.i(TAG, "implement  MTK_FOLD_HALL_CLOSE_5_DEG_THRD success!");
                    } else {
                        Log.i(TAG, "implement  MTK_FOLD_HALL_CLOSE_5_DEG_THRD fail!");
                    }
                }
            }.execute(mFoldHall, 5);
        }
    }

    /**
     * Mirror of registerListener: on non-QCOM platforms it first sends command 6, then detaches
     * the shared listener.
     */
    private void unregisterListener() {

        if (mFoldHall != null && !SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPostExecute(Integer errorCode) {
                    super.onPostExecute(errorCode);
                    if (errorCode == 0) {
                        Log.i(TAG, "implement  MTK_FOLD_HALL_OPEN_5_DEG_THRD success!");
                    } else {
                        Log.i(TAG, "implement  MTK_FOLD_HALL_OPEN_5_DEG_THRD fail!");
                    }
                }
            }.execute(mFoldHall, 6);
        }

        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    /**
     * Handles the pocket layout's reset and fail buttons: reset reports result 2 and fail result
     * 3. Setting caliFinish true first makes the onDestroy that follows clear all three row
     * states.
     */
    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
        switch (view.getId()) {
            case R.id.reset:
                setResult(2);
                if (mFoldHall.isPocketFoldHall()) {
                    FoldHallCaliStatePocket.newInstance().setCaliFinish(true);
                }
                finish();
                return;
            case R.id.fail:
                setResult(3);
                if (mFoldHall.isPocketFoldHall()) {
                    FoldHallCaliStatePocket.newInstance().setCaliFinish(true);
                }
                finish();
                return;
            default:
                break;
        }
    }

    /**
     * Captures the current backlight level, brightness mode and global high brightness mode, each
     * only if not yet captured, so a second call keeps the first snapshot.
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

    /**
     * Writes each captured value back and returns its field to the sentinel, so a second call
     * changes nothing.
     */
    private void resetLcdBrightness() {
        Log.i(TAG, "resetLcdBrightness");
        if (mOldBrightness != INVALID_SETTING_PARAMETER) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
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
     * Sets brightness mode and global high brightness mode to MODE_0 when they differ, then writes
     * the level. Only a brightness-mode change triggers the SLEEP_500 pause, which blocks the
     * calling thread, the main thread when called from onCreate.
     */
    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        if (LightsManager.getLcdBrightnessMode(this) != MODE_0) {
            LightsManager.setLcdBrightnessMode(this, MODE_0);
            SystemClock.sleep(SLEEP_500);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != MODE_0) {
            LightsManager.setGlobalHighBrightnessMode(this, MODE_0);
        }
        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }
}
