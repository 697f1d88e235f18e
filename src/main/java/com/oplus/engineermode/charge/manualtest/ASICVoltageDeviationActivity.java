/*
 * Measures the battery voltage deviation while the phone charges and judges it against a threshold
 * typed into the screen. Starting a run registers a battery listener, and its updates are posted
 * to a main-thread handler. Once an update shows charger type 0 and battery status 2, the handler
 * takes a reading once a second. The run passes as soon as a reading is valid and below the
 * threshold, and fails after the retry count runs out. Stopping, whether by result or by the
 * button, tears down monitoring, writes the last reading to a file and saves a test record. When
 * launched with a TestMode extra, the activity starts a run by itself, shows the pass/reset/fail
 * panel and closes once the result is saved.
 */
package com.oplus.engineermode.charge.manualtest;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;

public class ASICVoltageDeviationActivity extends ModelTestItemBaseActivity implements
        View.OnClickListener {

    private static final String TAG = "ASICVoltageDeviationActivity";

    private static final String FILE_NAME = "voltageDeviation.txt";

    private TextView mChargerTypeShow;
    private TextView mVoltageDeviation;
    private EditText mDeviationStandard;
    private TextView mTestResult;
    private Button mTestState;

    /**
     * This flag is static, so every instance of this activity shares it. It gates the battery
     * listener and decides whether the button starts or stops a run; onDestroy clears it.
     */
    private static boolean sIsTesting = false;

    private static final int TEST_TIMES = 5;
    /**
     * Counts the readings compared in the current run, and stopTest resets it to 0. While it is 0
     * to 4, a valid reading below the threshold passes, and any other reading bumps it and
     * retries. Once it reaches TEST_TIMES, the next reading ends the run as fail, so a run takes
     * at most six readings.
     */
    private int mTestTimes = 0;

    /**
     * Holds the last value from BatteryMonitor, with -1 marking a failed read. It keeps its value
     * after a run ends, and saveResultToFile writes it out.
     */
    private int mVoltageDeviationValue = 0;
    private int mDeviationStandardValue = 0;

    private BatteryMonitor mBatteryMonitor;

    private boolean mIsInModelTest = false;
    /**
     * Set by the first charging update of a run, so that later updates don't start a second
     * reading loop; it is cleared on stop.
     */
    private boolean mHasStartJudge = false;
    /**
     * True from registering the listener and starting the monitor until the matching stop. This
     * makes setup happen once per run and lets onDestroy tear down only what was set up.
     */
    private boolean mHasRegister = false;

    private static final String TEST_MODE = "TestMode";

    /**
     * Flow of a run: START sets up monitoring, UPDATE_CHARGER carries battery updates and starts
     * the loop, NEXT takes one reading per pass, and STOP ends the run and saves the result.
     */
    private static final int MSG_START_TEST = 10000;
    private static final int MSG_STOP_TEST = 10001;
    private static final int MSG_TEST_NEXT = 10002;
    private static final int MSG_TEST_UPDATE_CHARGER = 10003;

    /**
     * Every message is handled on the main looper, so views and run state are only changed from
     * that thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "receive message:" + msg.what);
            switch (msg.what) {
                case MSG_START_TEST:
                    startTest();
                    break;
                case MSG_STOP_TEST:
                    // Cleared so that the next run can start judging again.
                    mHasStartJudge = false;
                    stopTest();
                    // Drops a pending retry or a queued update so that no reading happens after
                    // the stop.
                    mHandler.removeMessages(MSG_TEST_NEXT);
                    mHandler.removeMessages(MSG_TEST_UPDATE_CHARGER);
                    saveResultToFile();
                    // The message object is the attempt marker: 4 for a pass, 5 for running out
                    // of attempts or a button stop. A null object counts as 0.
                    int testTimes = 0;
                    if (msg.obj != null) {
                        testTimes = (int) msg.obj;
                    }

                    Log.d(TAG, "receive test times:" + testTimes);
                    TestRecord voltageTestRecord = new TestRecord(
                            ReserveTestResult.VOLTAGE_DEVIATION);
                    // The after-sale extra test takes precedence; otherwise the base class's
                    // model-test check chooses between the model and manual entrances.
                    if (isInExtraTest()) {
                        voltageTestRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                    } else {
                        if (!isInModelTest()) {
                            voltageTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        } else {
                            voltageTestRecord.setEntrance(TestEntrance.MODEL_TEST);
                        }
                    }

                    // Any marker below TEST_TIMES is saved as PASS.
                    if (testTimes < TEST_TIMES) {
                        voltageTestRecord.setTestResult(TestResult.PASS);
                        // Result codes used here and in onClick are 1 for pass, 2 for reset and 3
                        // for fail.
                        setResult(1);
                    } else {
                        voltageTestRecord.setTestResult(TestResult.FAIL);
                        setResult(3);
                    }
                    TestRecordAssistant.saveTestRecord(voltageTestRecord);

                    // Only model-test launches close by themselves; manual runs stay open to show
                    // the result.
                    if (mIsInModelTest) {
                        finish();
                    }
                    break;
                case MSG_TEST_NEXT:
                    Log.d(TAG, "remove MSG_TEST_UPDATE_CHARGER");
                    // Battery updates are not needed once readings begin. The monitor keeps
                    // running and mHasRegister stays true, so stopTest later finishes the
                    // teardown.
                    mBatteryMonitor.unregisterBatteryStatusListener();
                    mHandler.removeMessages(MSG_TEST_UPDATE_CHARGER);
                    mVoltageDeviationValue = BatteryMonitor.achieveVoltageDeviation();
                    Log.d(TAG, "mTestTimes:" + mTestTimes + ", mVoltageDeviationValue:"
                            + mVoltageDeviationValue + ", StandardValue:"
                            + mDeviationStandardValue);
                    if (mVoltageDeviationValue == -1) {
                        mVoltageDeviation.setText(R.string.fail);
                    } else {
                        mVoltageDeviation.setText(mVoltageDeviationValue + " mV");
                    }
                    if (mTestTimes < TEST_TIMES) {
                        mTestTimes++;
                        // The comparison is strict: with a standard of 20, a reading of 15 passes,
                        // while a reading of 20 goes to a retry.
                        if (mVoltageDeviationValue != -1
                                && mVoltageDeviationValue < mDeviationStandardValue) {
                            mTestResult.setTextColor(Color.GREEN);
                            mTestResult.setText(R.string.pass);
                            mHandler.obtainMessage(MSG_STOP_TEST, 4)
                                    .sendToTarget();
                        } else {
                            // Retries one second later; the counter has already grown for this
                            // attempt.
                            mHandler.sendEmptyMessageDelayed(MSG_TEST_NEXT, 1000);
                        }
                    } else {
                        Log.i(TAG, "test fail !!!");
                        mTestResult.setTextColor(Color.RED);
                        mTestResult.setText(R.string.fail);
                        mHandler.obtainMessage(MSG_STOP_TEST, 5)
                                .sendToTarget();
                    }
                    break;
                case MSG_TEST_UPDATE_CHARGER:
                    if (msg.obj != null) {
                        BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        // Judging starts only with charger type 0 and battery status 2. Any other
                        // charger type just shows the wrong-charger text and keeps waiting.
                        if (batteryProperties.mFastChargerType == 0) {
                            mChargerTypeShow.setText(getString(R.string.charger_test));
                            if (batteryProperties.mBatteryStatus == 2
                                    && !mHasStartJudge) {
                                mHasStartJudge = true;
                                mHandler.sendEmptyMessage(MSG_TEST_NEXT);
                            }
                        } else {
                            mChargerTypeShow.setText(getString(R.string.charger_wrong));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryProperty) {
            // Updates that arrive while no run is active are dropped.
            if (sIsTesting && batteryProperty != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TEST_UPDATE_CHARGER,
                        batteryProperty));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_deviation);

        String testMode = getIntent().getStringExtra(TEST_MODE);
        Log.d(TAG, "testMode:" + testMode);

        mChargerTypeShow = (TextView) findViewById(R.id.charger_type);
        mVoltageDeviation = (TextView) findViewById(R.id.vbat_deviation);
        mDeviationStandard = (EditText) findViewById(R.id.vbat_deviation_standard);
        mTestResult = (TextView) findViewById(R.id.test_result);

        mTestState = (Button) findViewById(R.id.test_state);
        mTestState.setOnClickListener(this);
        mBatteryMonitor = new BatteryMonitor();
        // Without a TestMode extra the screen is for manual use: the judgement panel is hidden and
        // the button starts a run. With the extra, the panel is wired up and a run starts at once.
        if (TextUtils.isEmpty(testMode)) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            relativeLayout.setVisibility(View.GONE);
        } else {
            mIsInModelTest = true;
            initResources();

            mHandler.sendEmptyMessage(MSG_START_TEST);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending retries and queued messages so that none of them reaches the activity
        // after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        sIsTesting = false;
        if (mHasRegister) {
            mBatteryMonitor.unregisterBatteryStatusListener();
            mBatteryMonitor.stopMonitor();
            mHasRegister = false;
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onclick:" + v.getId());

        switch (v.getId()) {
            // The fail and reset buttons record a MODEL_TEST entrance whatever the launch mode,
            // then close the screen.
            case R.id.fail:
                TestRecord voltageTestFailRecord = new TestRecord(ReserveTestResult.VOLTAGE_DEVIATION);
                voltageTestFailRecord.setEntrance(TestEntrance.MODEL_TEST);
                voltageTestFailRecord.setTestResult(TestResult.FAIL);
                TestRecordAssistant.saveTestRecord(voltageTestFailRecord);
                setResult(3);
                finish();
                break;
            case R.id.reset:
                TestRecord voltageTestResetRecord = new TestRecord(ReserveTestResult.VOLTAGE_DEVIATION);
                voltageTestResetRecord.setEntrance(TestEntrance.MODEL_TEST);
                voltageTestResetRecord.setTestResult(TestResult.PENDING);
                TestRecordAssistant.saveTestRecord(voltageTestResetRecord);
                setResult(2);
                finish();
                break;
            case R.id.test_state:
                if (!sIsTesting) {
                    mHandler.sendEmptyMessage(MSG_START_TEST);
                } else {
                    // Stopping by button sends TEST_TIMES, the same marker as running out of
                    // attempts.
                    mHandler.obtainMessage(MSG_STOP_TEST, TEST_TIMES)
                            .sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    private void startTest() {
        Log.d(TAG, "start test");
        sIsTesting = true;
        mTestResult.setText("");
        mTestState.setText(getResources().getString(R.string.stoptest));

        // Registers only once per run; stopTest sets mHasRegister back to false, so the next run
        // registers again.
        if (!mHasRegister) {
            mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
            mBatteryMonitor.startMonitor();
            mHasRegister = true;
        }
        // The field is locked so the threshold cannot change during a run; stopTest unlocks it.
        mDeviationStandard.setEnabled(false);

        // The standard field must hold an integer. Empty or non-numeric text stops the run again.
        try {
            mDeviationStandardValue
                    = Integer.parseInt(mDeviationStandard.getText().toString());
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid deviation standard");
            // A bad threshold ends the run before any reading is taken: stopTest resets the state
            // and queued updates are dropped. No test record is saved on this path.
            stopTest();
            mHandler.removeMessages(MSG_TEST_UPDATE_CHARGER);
        }
    }

    private void stopTest() {
        Log.d(TAG, "stop test");
        sIsTesting = false;
        mTestTimes = 0;
        mTestState.setText(getResources().getString(R.string.starttest));
        // Also runs after MSG_TEST_NEXT has unregistered the listener, because the flag is still
        // true then, and it stops the monitor.
        if (mHasRegister) {
            mBatteryMonitor.unregisterBatteryStatusListener();
            mBatteryMonitor.stopMonitor();
            mHasRegister = false;
        }
        mDeviationStandard.setEnabled(true);
    }

    private void initResources() {
        // The pass and fail buttons start disabled, while reset can be used at once.
        Button passButton = ((Button) findViewById(R.id.pass));
        passButton.setOnClickListener(this);
        passButton.setEnabled(false);

        Button resetButton = ((Button) findViewById(R.id.reset));
        resetButton.setOnClickListener(this);
        Button failButton = ((Button) findViewById(R.id.fail));
        failButton.setOnClickListener(this);
        failButton.setEnabled(false);
    }

    private void saveResultToFile() {
        // Without mounted external storage nothing is written, but the caller still saves the test
        // record.
        if (!EngineerEnvironment.isExternalStorageMounted()) {
            Log.e(TAG, "external storage not mounted");
            return;
        }
        File resultFile = new File(EngineerEnvironment.getExternalFilesDir("others"), FILE_NAME);

        // Any reading below 1, including a -1 failed read or the initial 0, is written as "0"; a
        // reading of 12 is written as "12".
        if (mVoltageDeviationValue < 1) {
            FileOperationHelper.writeStringToFile(TAG, resultFile.getAbsolutePath(), "0");
        } else {
            FileOperationHelper.writeStringToFile(TAG, resultFile.getAbsolutePath(),
                    Integer.toString(mVoltageDeviationValue));
        }
    }
}
