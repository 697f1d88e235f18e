/*
 * Runs an interactive calibration for a three-position key read by a three-axis Hall sensor. A
 * button starts a worker thread that polls readings and classifies each one against configured
 * per-position windows. For each of four stages it collects five steady samples: up, middle
 * reached from up, middle reached from down, and down. The averaged up, middle (mean of the two
 * middle averages) and down triples are checked against X-axis spacing limits, saved through
 * OplusMiscHelper, and mirrored to a CSV file. Results go as messages to a background
 * HandlerThread, which updates views through runOnUiThread and, in diagnostic mode, returns a
 * result code and finishes; limits are loaded in onCreate, before any click can start a run.
 */
package com.oplus.engineermode.keyboad.modeltest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.keyboad.config.KeyboardConfigManager;
import com.oplus.engineermode.keyboad.config.SingleAxisTriStateConfig;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Stack;

/**
 * Single axis Tri-state HallCalibration.
 */
public class SingleAxisThreeHallCalibration extends ModelTestItemBaseActivity {
    private static final String TAG = "SingleAxisThreeHallCalibration";
    private static final String PHENOMENON = "PHENOMENON";
    /**
     * Upper bound on hall reads in one calibration run; reaching it without completing all four
     * stages reports a failure. It counts reads, not elapsed time.
     */
    private static final int TIME_OUT_COUNT = 400;
    /**
     * Type id passed to OplusMiscHelper.saveCalibrationData together with the UTF-8 bytes of the
     * nine-value result string.
     */
    private static final int SAVE_CALI_TYPE = 1000104;
    private static final int MSG_PASS = 0;
    private static final int MSG_FAIL = 1;

    /**
     * Reasons carried in arg1 of a MSG_FAIL message. An arg1 of 0, which matches none of these,
     * selects the generic failure text in the handler.
     */
    private static final int MSG_ARG1_DATA_NULL = -1;
    private static final int MSG_ARG1_VALUE_NOT_IN_RANGE = -2;
    private static final int MSG_ARG1_SAVE_DATA_FAIL = -3;
    private static final int MSG_X_DELTA_VALUE_NOT_IN_RANGE = -4;
    /**
     * Message codes that turn one stage label green once that stage's five samples have been
     * averaged.
     */
    private static final int MSG_UP = 16;
    private static final int MSG_UP_TO_MID = 17;
    private static final int MSG_DOWN_TO_MID = 18;
    private static final int MSG_DOWN = 19;
    /**
     * Positions that checkDataInRange writes into mKeyState; each fits in four bits, which the
     * history packing in stateShift relies on.
     */
    private static final int UP = 1;
    private static final int MID = 2;
    private static final int DOWN = 3;
    /**
     * Two-step history values of mHallState: 18 is 0x12, UP (1) followed by MID (2), and 50 is
     * 0x32, DOWN (3) followed by MID (2).
     */
    private static final int UP_MID = 18;
    private static final int DOWN_MID = 50;
    private static final String THREE_FORMAT = "%d,%d,%d";
    /**
     * Largest change allowed on each axis between consecutive readings for the newer reading to
     * count as steady.
     */
    private static final int DIFFERENCE_RANGE = 350;
    private static final String CALI_FILE_CREATE_FAIL = "calibration file create fail:";
    private static final String HALL_INFO_FILE_ABSOLUTE_PATH_DIR = "/sdcard/" + ".hall/";
    private static final String HALL_INFO_FILE_ABSOLUTE_PATH =
            HALL_INFO_FILE_ABSOLUTE_PATH_DIR + "hallcalibrationresult.csv";
    /**
     * Number of steady samples averaged per stage; also the row count of each sample array below.
     */
    private static final int COUNT_STATISTICS = 5;
    private TextView mHintText;
    private TextView mHallDataText;
    private TextView mHallcalibfailText;
    private TextView mCaliResultText;
    private TextView mResultUpText;
    private TextView mResultUpMidText;
    private TextView mResultDownMidText;
    private TextView mResultDownText;
    private Button mCaliButton;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private int mKeyState;
    private boolean mIsDiagnosticModelTest;
    private boolean mIsHallDataNull = false;
    /**
     * Rows are filled in arrival order, one steady sample per row as x, y, z; calculateAverage
     * sums all five rows.
     */
    private int[][] mUpCaliDataArray = new int [COUNT_STATISTICS][3];
    private int[][] mUpMidCaliDataArray = new int [COUNT_STATISTICS][3];
    private int[][] mDownMidCaliDataArray = new int [COUNT_STATISTICS][3];
    private int[][] mDownCaliDataArray = new int [COUNT_STATISTICS][3];
    /**
     * Exclusive [min, max] bounds for |x|+|y|; stays at zero if no config was loaded.
     */
    private int[] mSumLimit = new int[2];
    /**
     * Six exclusive bounds per position: x min, x max, y min, y max, |z| min, |z| max. They are
     * used as given when y is positive and mirrored otherwise.
     */
    private int[] mUpLimit = new int[6];
    private int[] mMidLimit = new int[6];
    private int[] mDownLimit = new int[6];
    /**
     * Minimum X separation of up and of down from middle, and maximum difference of |X| between up
     * and down; a parse failure sets them to 0, 0 and 10000.
     */
    private int mUpMidDeltaLimit = 0;
    private int mDownMidDeltaLimit = 0;
    private int mUpDownDeltaLimit = 0;
    /**
     * Partial middle averages from each approach direction, combined by checkMidDataAndCalculate
     * once both exist.
     */
    private int[] mUpToMidAverage = new int[3];
    private int[] mDownToMidAverage = new int[3];
    /**
     * Completion per stage: 0 up, 1 middle from up, 2 middle from down, 3 down. The worker loop
     * runs until all four are true or it gives up.
     */
    private boolean[] mThreeHallFlag = new boolean[4];
    private int[] mUpData = new int[3];
    private int[] mDownData = new int[3];
    private int[] mMidData = new int[3];
    /**
     * Recent position history, four bits per position with the newest in the low nibble; the
     * middle case compares it with UP_MID and DOWN_MID.
     */
    private byte mHallState= 0;
    /**
     * Holds at most one entry, the last position passed to stateShift.
     */
    private Stack stack = new Stack<>();
    /**
     * Each holds an "x,y,z" average; mAllFinalCaliInfo joins up, middle and down into the
     * nine-value string that is saved and displayed.
     */
    private String mUpFinalCaliInfo = new String();
    private String mMidFinalCaliInfo = new String();
    private String mDownFinalCaliInfo = new String();
    private String mAllFinalCaliInfo = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tri_state_calibration);
        // Controls whether setDiagnosticResult and onBackPressed return a result code and finish.
        mIsDiagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        mHintText = findViewById(R.id.hint);
        mHallDataText = findViewById(R.id.hall_data_show);
        mHallcalibfailText = findViewById(R.id.fail_reason_show);
        mCaliResultText = findViewById(R.id.fail_show);
        mResultUpText = findViewById(R.id.result_up_show);
        mResultUpMidText = findViewById(R.id.result_up_mid_show);
        mResultDownMidText = findViewById(R.id.result_down_mid_show);
        mResultDownText = findViewById(R.id.result_down_show);
        mCaliButton = findViewById(R.id.start_calibration);
        mHintText.setText(R.string.tri_state_hall_hint1);
        mCaliButton.setTextSize(50F);
        mCaliButton.setOnClickListener(new CaliListener());
        // Limits must be in place before the first click, since the worker classifies every
        // reading with them.
        SingleAxisTriStateConfig singleAxisTriStateConfig =
                KeyboardConfigManager.getInstance().loadSingleTriConfigJson();
        initConfigInfo(singleAxisTriStateConfig);

        // The handler is bound to this thread's looper, so message handling runs off the UI thread
        // and every view change is wrapped in runOnUiThread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        processMessages();
    }

    private void processMessages() {
        // Receives progress and result messages from the worker thread; the stage codes only
        // recolor labels, while PASS and FAIL also report a diagnostic result.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PASS:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Shows the nine averaged values that were saved.
                                mHallDataText.setText(mAllFinalCaliInfo);
                                mCaliResultText.setText(R.string.sar_cal_pass);
                                mCaliResultText.setTextColor(Color.GREEN);
                            }
                        });
                        // 80001 is the pass code; setDiagnosticResult ignores it unless started in
                        // diagnostic mode, where it also finishes the activity.
                        setDiagnosticResult(80001, getString(R.string.sar_cal_pass));
                        break;
                    case MSG_FAIL:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Only a failure re-enables the button, so after a pass a new run
                                // cannot be started from this screen.
                                mCaliButton.setEnabled(true);
                            }
                        });
                        // Set by the worker: DATA_NULL, VALUE_NOT_IN_RANGE and 0 come from the
                        // timeout path, SAVE_DATA_FAIL and X_DELTA from the completion path.
                        int exception = msg.arg1;
                        if (exception == MSG_ARG1_DATA_NULL) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCaliResultText.setText(R.string.tri_state_cal_fail);
                                    mHallcalibfailText.setText(R.string.single_axis_tri_state_calib_fail_reason1);
                                    mHallcalibfailText.setTextColor(Color.RED);
                                    mCaliResultText.setTextColor(Color.RED);
                                }
                            });
                            setDiagnosticResult(80002,
                                    getString(R.string.single_axis_tri_state_calib_fail_reason1));
                        } else if (exception == MSG_ARG1_VALUE_NOT_IN_RANGE) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCaliResultText.setText(R.string.tri_state_cal_fail);
                                    mHallcalibfailText.setText(R.string.tri_state_calib_fail_reason5);
                                    mHallcalibfailText.setTextColor(Color.RED);
                                    mCaliResultText.setTextColor(Color.RED);
                                }
                            });
                            setDiagnosticResult(80002,
                                    getString(R.string.tri_state_calib_fail_reason5));
                        } else if (exception == MSG_ARG1_SAVE_DATA_FAIL) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCaliResultText.setText(R.string.tri_state_cal_fail);
                                    mHallcalibfailText.setText(R.string.single_axis_save_data_fail);
                                    mHallcalibfailText.setTextColor(Color.RED);
                                    mCaliResultText.setTextColor(Color.RED);
                                }
                            });
                            setDiagnosticResult(80002,
                                    getString(R.string.single_axis_save_data_fail));
                        } else if (exception == MSG_X_DELTA_VALUE_NOT_IN_RANGE) {
                            // A spacing failure shows the nine computed values in red in place of
                            // a reason string.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mHallDataText.setText(mAllFinalCaliInfo);
                                    mHallDataText.setTextColor(Color.RED);
                                    mCaliResultText.setText(R.string.tri_state_cal_fail);
                                    mCaliResultText.setTextColor(Color.RED);
                                }
                            });
                            setDiagnosticResult(80002, getString(R.string.tri_state_cal_fail));
                        } else {
                            // Reached with arg1 0, i.e. the read limit was hit while some readings
                            // were in range but not all four stages completed.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCaliResultText.setText(R.string.tri_state_cal_fail);
                                    mHallcalibfailText.setText(R.string.tri_state_calib_fail_reason3);
                                    mHallcalibfailText.setTextColor(Color.RED);
                                    mCaliResultText.setTextColor(Color.RED);
                                }
                            });
                            setDiagnosticResult(80002,
                                    getString(R.string.tri_state_calib_fail_reason3));
                        }
                        break;
                    case MSG_UP:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mResultUpText.setTextColor(Color.GREEN);
                            }
                        });
                        break;
                    case MSG_UP_TO_MID:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mResultUpMidText.setTextColor(Color.GREEN);
                            }
                        });
                        break;
                    case MSG_DOWN_TO_MID:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mResultDownMidText.setTextColor(Color.GREEN);
                            }
                        });
                        break;
                    case MSG_DOWN:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mResultDownText.setTextColor(Color.GREEN);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Leaving early counts as a failure in diagnostic mode; setDiagnosticResult finishes the
        // activity before the default back handling runs.
        if (mIsDiagnosticModelTest) {
            setDiagnosticResult(80002,
                                getResources().getString(R.string.diagnostic_test_backpressed));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler's looper is the HandlerThread's, so this ends message processing; messages
        // the worker posts later are not handled.
        if (mHandler != null) {
            mHandler.getLooper().quitSafely();
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    /**
     * Starts one calibration run per click on a new worker thread, which reads, classifies and
     * averages samples and posts results to mHandler.
     */
    private class CaliListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Stays disabled until a failure, so this button starts at most one worker thread at a
            // time.
            mCaliButton.setEnabled(false);
            // Only the flags and labels are reset. Sample arrays, averages, the position stack and
            // mHallState keep their values from the previous run.
            Arrays.fill(mThreeHallFlag, false);
            mIsHallDataNull = false;
            mHallDataText.setText("");
            mHintText.setText("");
            mResultUpText.setText(R.string.up);
            mResultUpText.setTextColor(Color.RED);
            mResultUpMidText.setText(R.string.up_mid_location);
            mResultUpMidText.setTextColor(Color.RED);
            mResultDownMidText.setText(R.string.down_mid_location);
            mResultDownMidText.setTextColor(Color.RED);
            mResultDownText.setText(R.string.down_location);
            mResultDownText.setTextColor(Color.RED);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Baseline from the previous in-range reading, shared by all three position
                    // cases; the first reading of a stretch in one position overwrites it.
                    int x = 0;
                    int y = 0;
                    int z = 0;
                    int i = 0;
                    // For each position, the plain count counts in-range readings in the current
                    // stretch and the Cali count counts steady ones. Entering another position
                    // zeroes the others' counters, so a stage's samples come from one stretch with
                    // no other position in between.
                    int upCount = 0;
                    int upCaliCount = 0;
                    int midCount = 0;
                    int downCount = 0;
                    int midCaliCount = 0;
                    int downCaliCount = 0;
                    // Counts readings outside every window; it equals TIME_OUT_COUNT only when
                    // every read failed classification.
                    int errorCount = 0;
                    Intent intent = getIntent();
                    // Stops after TIME_OUT_COUNT reads or as soon as all four stages are complete.
                    while (i < TIME_OUT_COUNT && (!mThreeHallFlag[0] || !mThreeHallFlag[1]
                            || !mThreeHallFlag[2] || !mThreeHallFlag[3])) {
                        i++;
                        final String hallDataText = OplusMiscHelper.readHallData();
                        Log.i(TAG, "hallData = " + hallDataText);
                        // A null reading ends the run at once; i is set to the limit so the
                        // timeout branch below reports DATA_NULL.
                        if (hallDataText == null) {
                            mIsHallDataNull = true;
                            i = TIME_OUT_COUNT;
                            break;
                        }
                        // Expects at least three comma-separated integers in x, y, z order.
                        final String[] hallData = hallDataText.split(",");
                        final int data1 = Integer.parseInt(hallData[0].trim());
                        final int data2 = Integer.parseInt(hallData[1].trim());
                        final int data3 = Integer.parseInt(hallData[2].trim());
                        // checkDataInRange sets mKeyState as a side effect; stateShift runs next
                        // so mHallState reflects the new position before the switch uses it.
                        if (checkDataInRange(data1, data2, data3)) {
                            Log.i(TAG, "KEY_STATE: " + mKeyState);
                            stateShift(mKeyState);
                            switch (mKeyState) {
                                case UP:
                                    // Once up is complete, up readings are skipped, but the other
                                    // positions' counters are still cleared below.
                                    if (!mThreeHallFlag[0]) {
                                        upCount = upCount + 1;
                                        // The first up reading in a stretch only sets the baseline
                                        // and is not stored.
                                        if (1 == upCount) {
                                            x = Integer.parseInt(hallData[0].trim());
                                            y = Integer.parseInt(hallData[1].trim());
                                            z = Integer.parseInt(hallData[2].trim());
                                        } else {
                                            final int xData = Integer.parseInt(hallData[0].trim());
                                            final int yData = Integer.parseInt(hallData[1].trim());
                                            final int zData = Integer.parseInt(hallData[2].trim());
                                            // Example: baseline (1000, 2000, 300) and reading
                                            // (1200, 1900, 500) differ by 200, 100 and 200, all
                                            // within 350, so it counts. A reading 400 away on x
                                            // would not count, yet it still becomes the next
                                            // baseline.
                                            if (Math.abs(x - xData) <= DIFFERENCE_RANGE
                                                    && Math.abs(y - yData) <= DIFFERENCE_RANGE
                                                    && Math.abs(z - zData) <= DIFFERENCE_RANGE) {
                                                upCaliCount = upCaliCount + 1;
                                                if (upCaliCount <= COUNT_STATISTICS) {
                                                    mUpCaliDataArray[upCaliCount - 1][0] = xData;
                                                    mUpCaliDataArray[upCaliCount - 1][1] = yData;
                                                    mUpCaliDataArray[upCaliCount - 1][2] = zData;
                                                }
                                                // At exactly the fifth steady reading the stage is
                                                // averaged and flagged; the flag blocks further
                                                // collection for up.
                                                if (upCaliCount == COUNT_STATISTICS) {
                                                    calculateAverage(UP);
                                                    mThreeHallFlag[0] = true;
                                                    mHandler.sendEmptyMessage(MSG_UP);
                                                }
                                            }
                                            x = xData;
                                            y = yData;
                                            z = zData;
                                        }
                                    }
                                    // Leaving middle or down for up discards their partial
                                    // progress.
                                    midCount = 0;
                                    midCaliCount = 0;
                                    downCaliCount = 0;
                                    downCount = 0;
                                    break;
                                case MID:
                                    // Collects while either middle stage is open; mHallState
                                    // decides the target array, so middle reached from up fills
                                    // the up-mid rows and middle reached from down fills the
                                    // down-mid rows.
                                    if (!mThreeHallFlag[1] || !mThreeHallFlag[2]) {
                                        midCount = midCount + 1;
                                        if (1 == midCount) {
                                            x = Integer.parseInt(hallData[0].trim());
                                            y = Integer.parseInt(hallData[1].trim());
                                            z = Integer.parseInt(hallData[2].trim());
                                        } else {
                                            final int xData = Integer.parseInt(hallData[0].trim());
                                            final int yData = Integer.parseInt(hallData[1].trim());
                                            final int zData = Integer.parseInt(hallData[2].trim());
                                            if (Math.abs(x - xData) <= DIFFERENCE_RANGE
                                                    && Math.abs(y - yData) <= DIFFERENCE_RANGE
                                                    && Math.abs(z - zData) <= DIFFERENCE_RANGE) {
                                                midCaliCount = midCaliCount + 1;
                                                if (midCaliCount <= COUNT_STATISTICS) {
                                                    // If mHallState matches neither value, for example
                                                    // 0x02 when middle was the first position seen, the
                                                    // steady count still rises but nothing is stored.
                                                    if (mHallState == UP_MID && !mThreeHallFlag[1]) {
                                                        mUpMidCaliDataArray[midCaliCount - 1][0] = xData;
                                                        mUpMidCaliDataArray[midCaliCount - 1][1] = yData;
                                                        mUpMidCaliDataArray[midCaliCount - 1][2] = zData;
                                                    } else if (mHallState == DOWN_MID && !mThreeHallFlag[2]) {
                                                        mDownMidCaliDataArray[midCaliCount - 1][0] = xData;
                                                        mDownMidCaliDataArray[midCaliCount - 1][1] = yData;
                                                        mDownMidCaliDataArray[midCaliCount - 1][2] = zData;
                                                    }
                                                }
                                                Log.i(TAG, "mid_count = " + midCaliCount);
                                                if (midCaliCount == COUNT_STATISTICS) {
                                                    Log.i(TAG, "mid in");
                                                    // The flag is set before calculateAverage because
                                                    // checkMidDataAndCalculate combines the two
                                                    // directions only when both middle flags are true.
                                                    if (mHallState == UP_MID && !mThreeHallFlag[1]) {
                                                        Log.i(TAG, "up mid");
                                                        mThreeHallFlag[1] = true;
                                                        calculateAverage(UP_MID);
                                                        mHandler.sendEmptyMessage(MSG_UP_TO_MID);
                                                        // Zeroed after a completed stage so the counter
                                                        // restarts from the next steady reading.
                                                        midCaliCount = 0;
                                                    } else if (mHallState == DOWN_MID && !mThreeHallFlag[2]) {
                                                        Log.i(TAG, "down  mid");
                                                        mThreeHallFlag[2] = true;
                                                        calculateAverage(DOWN_MID);
                                                        mHandler.sendEmptyMessage(MSG_DOWN_TO_MID);
                                                        midCaliCount = 0;
                                                    }
                                                }
                                            }
                                            x = xData;
                                            y = yData;
                                            z = zData;
                                        }
                                    }
                                    // Leaving up or down for middle discards their partial
                                    // progress.
                                    upCount = 0;
                                    downCount = 0;
                                    upCaliCount = 0;
                                    downCaliCount = 0;
                                    break;
                                case DOWN:
                                    if (!mThreeHallFlag[3]) {
                                        downCount = downCount + 1;
                                        if (1 == downCount) {
                                            x = Integer.parseInt(hallData[0].trim());
                                            y = Integer.parseInt(hallData[1].trim());
                                            z = Integer.parseInt(hallData[2].trim());
                                        } else {
                                            final int xData = Integer.parseInt(hallData[0].trim());
                                            final int yData = Integer.parseInt(hallData[1].trim());
                                            final int zData = Integer.parseInt(hallData[2].trim());
                                            if (Math.abs(x - xData) <= DIFFERENCE_RANGE
                                                    && Math.abs(y - yData) <= DIFFERENCE_RANGE
                                                    && Math.abs(z - zData) <= DIFFERENCE_RANGE) {
                                                // Same steady-sample rule as up: each axis within
                                                // 350 of the previous reading.
                                                downCaliCount = downCaliCount + 1;
                                                if (downCaliCount <= COUNT_STATISTICS) {
                                                    mDownCaliDataArray[downCaliCount - 1][0] = xData;
                                                    mDownCaliDataArray[downCaliCount - 1][1] = yData;
                                                    mDownCaliDataArray[downCaliCount - 1][2] = zData;
                                                }
                                                if (downCaliCount == COUNT_STATISTICS) {
                                                    calculateAverage(DOWN);
                                                    mThreeHallFlag[3] = true;
                                                    mHandler.sendEmptyMessage(MSG_DOWN);
                                                }
                                            }
                                            x = xData;
                                            y = yData;
                                            z = zData;
                                        }
                                    }
                                    // Leaving up or middle for down discards their partial
                                    // progress, including a middle stage that had not reached
                                    // five.
                                    upCount = 0;
                                    midCount = 0;
                                    upCaliCount = 0;
                                    midCaliCount = 0;
                                    break;
                                default:
                                    break;
                            }
                            // Checked after every in-range reading, so the block below runs on the
                            // reading that sets the last flag, and the loop condition then ends
                            // the run.
                            boolean checkFlag = true;
                            for (boolean flag : mThreeHallFlag) {
                                if (!flag) {
                                    checkFlag = false;
                                    break;
                                }
                            }
                            // Only this extra decides whether the base class pass handling below
                            // is invoked.
                            boolean isModeltest = intent.getBooleanExtra("model_test", false);
                            if (checkFlag) {
                                mAllFinalCaliInfo = String.format(Locale.US, "%s,%s,%s",
                                                        mUpFinalCaliInfo, mMidFinalCaliInfo, mDownFinalCaliInfo);
                                // Example with limits 500, 500 and 300: up x 1200, middle x 400
                                // and down x -700 give 800 and 1100, both at least 500, but
                                // ||1200| - |-700|| = 500 exceeds 300, so the run fails.
                                final int upMidXDelta = Math.abs(mUpData[0] - mMidData[0]);
                                final int downMidXDelta = Math.abs(mDownData[0] - mMidData[0]);
                                final int upDownXDelta = Math.abs(Math.abs(mUpData[0]) - Math.abs(mDownData[0]));
                                if (upMidXDelta < mUpMidDeltaLimit
                                        || downMidXDelta < mDownMidDeltaLimit
                                        || upDownXDelta > mUpDownDeltaLimit) {
                                    Log.i(TAG, "upMidXDelta = " + upMidXDelta
                                            + " downMidXDelta = " + downMidXDelta + " upDownXDelta = " + upDownXDelta);
                                    // The break leaves the while loop; when i is below the limit,
                                    // the timeout branch below sends nothing more.
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = MSG_FAIL;
                                    msg.arg1 = MSG_X_DELTA_VALUE_NOT_IN_RANGE;
                                    mHandler.sendMessage(msg);
                                    break;
                                }
                                // Both stores must succeed: saveCalibrationData returns true and
                                // writeHallCliData does not return -1. The second store is skipped
                                // if the first one fails.
                                byte[] dataToCali = mAllFinalCaliInfo.getBytes(StandardCharsets.UTF_8);
                                if (OplusMiscHelper.saveCalibrationData(SAVE_CALI_TYPE,
                                                 dataToCali, dataToCali.length)
                                                 && OplusMiscHelper.writeHallCliData(mAllFinalCaliInfo) != -1) {
                                    mHandler.sendEmptyMessage(MSG_PASS);
                                    // The CSV copy is written after PASS is posted; its errors are
                                    // only logged and do not change the result.
                                    createMsgPathAndFile(HALL_INFO_FILE_ABSOLUTE_PATH_DIR,
                                            HALL_INFO_FILE_ABSOLUTE_PATH);
                                    writeMsgToFile(HALL_INFO_FILE_ABSOLUTE_PATH, mAllFinalCaliInfo);
                                    if (isModeltest) {
                                        // Runs only when launched with model_test, passing 2000L
                                        // to the base class's pass handling.
                                        onTestPassed(2000L);
                                    }
                                } else {
                                    // All flags are set here, so the loop ends after this failure
                                    // as well.
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = MSG_FAIL;
                                    msg.arg1 = MSG_ARG1_SAVE_DATA_FAIL;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } else {
                            errorCount++;
                        }
                    }
                    // Reached after TIME_OUT_COUNT reads without completing, or after a null read,
                    // which forces i to the limit.
                    if (i == TIME_OUT_COUNT || i > TIME_OUT_COUNT) {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_FAIL;
                            if (mIsHallDataNull) {
                                msg.arg1 = MSG_ARG1_DATA_NULL;
                            } else if (errorCount == TIME_OUT_COUNT) {
                                msg.arg1 = MSG_ARG1_VALUE_NOT_IN_RANGE;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Fills all limits from config strings. With a null config every limit stays 0, so |x|+|y| is
     * always <= 0 or >= 0, every reading fails, and the run times out with VALUE_NOT_IN_RANGE.
     */
    private void initConfigInfo(SingleAxisTriStateConfig triStateCalibration) {
        if (triStateCalibration != null) {
            Log.i(TAG, "config:" + triStateCalibration);
            String sumMinLimit = triStateCalibration.getSumMinLimit();
            mSumLimit[0] = Integer.parseInt(sumMinLimit);
            String sumMaxLimit = triStateCalibration.getSumMaxLimit();
            mSumLimit[1] = Integer.parseInt(sumMaxLimit);
            String upLimit = triStateCalibration.getUpLimit();
            // Comma-separated entries map to bounds by index; fewer than six entries leave the
            // rest at zero.
            String[] upData = upLimit.split(",");
            for (int i = 0; i < upData.length; i++) {
                mUpLimit[i] = Integer.parseInt(upData[i]);
            }
            Log.i(TAG, "mUpLimit = " + Arrays.toString(mUpLimit));
            String midLimit = triStateCalibration.getMidLimit();
            String[] midData = midLimit.split(",");
            for (int i = 0; i < midData.length; i++) {
                mMidLimit[i] = Integer.parseInt(midData[i]);
            }
            Log.i(TAG, "mMidLimit = " + Arrays.toString(mMidLimit));
            String downLimit = triStateCalibration.getDownLimit();
            String[] downData = downLimit.split(",");
            for (int i = 0; i < downData.length; i++) {
                mDownLimit[i] = Integer.parseInt(downData[i]);
            }
            Log.i(TAG, "mDownLimit = " + Arrays.toString(mDownLimit));
            // Any exception while parsing the three delta limits, including a missing value,
            // switches all three to the defaults.
            try {
                mUpMidDeltaLimit = Integer.parseInt(triStateCalibration.getUpMidLimit());
                mDownMidDeltaLimit = Integer.parseInt(triStateCalibration.getDownMidLimit());
                mUpDownDeltaLimit = Integer.parseInt(triStateCalibration.getUpDownLimit());
            } catch (Exception e) {
                Log.i(TAG, "init X delta limit failed, use default.");
                mUpMidDeltaLimit = 0;
                mDownMidDeltaLimit = 0;
                // A minimum of 0 accepts any middle spacing, and 10000 allows up and down |X| to
                // differ by up to that much.
                mUpDownDeltaLimit = 10000;
            }
            Log.i(TAG, "Delta Limit is " + mUpMidDeltaLimit + " " + mDownMidDeltaLimit + " " + mUpDownDeltaLimit);
        }
    }

    /**
     * Does nothing outside diagnostic mode. Otherwise it returns the code with the phenomenon text
     * in the PHENOMENON extra and finishes; callers run on the handler thread.
     */
    private void setDiagnosticResult(int result, String phenomenon) {
        if (mIsDiagnosticModelTest) {
            Log.i(TAG, "result =" + result + ", phenomenon = " + phenomenon);
            Intent intent = new Intent();
            switch (result) {
                case 80001:
                    intent.putExtra(PHENOMENON, phenomenon);
                    setResult(80001, intent);
                    finish();
                    break;
                case 80002:
                    intent.putExtra(PHENOMENON, phenomenon);
                    setResult(80002, intent);
                    finish();
                    break;
                // Returns the code without the extra; every call shown passes 80001 or 80002.
                default:
                    setResult(80002);
                    finish();
                    break;
            }
        }
    }

    /**
     * Records a position change by shifting the old history up four bits and adding the new
     * position; a repeat of the same position changes nothing. Example: UP (0x01) then MID gives
     * (0x01 << 4) | 2 = 0x12 = 18 = UP_MID; a later DOWN gives 0x123, cast to 0x23, and then MID
     * gives 0x32 = 50 = DOWN_MID.
     */
    private void stateShift(int key_state) {
        int head;
        // On the first call head is 0, which differs from every position 1 to 3, so the new entry
        // is replaced by itself and the history becomes that position alone.
        if (stack.empty()) {
            stack.push(key_state);
            head = 0;
        } else {
            head = (Integer) stack.peek();
        }
        if (head != key_state) {
            stack.pop();
            stack.push(key_state);
            // The byte cast keeps the low eight bits, so only the last two positions remain.
            mHallState = (byte)((mHallState << 4) | key_state);
            Log.i(TAG, "mHallState = " + mHallState);
        }
    }

    /**
     * Classifies a reading as UP, MID or DOWN and stores the result in mKeyState. It returns false
     * and leaves mKeyState unchanged when |x|+|y| is outside the sum window or no window matches.
     * All bounds are exclusive and windows are tried in order up, middle, down, so the first match
     * wins.
     */
    private boolean checkDataInRange(int data1, int data2, int data3) {
        boolean ret = false;
        int absNum = (Math.abs(data1) + Math.abs(data2));
        if (absNum <= mSumLimit[0] || absNum >= mSumLimit[1]) {
            Log.i(TAG, "|x|+|y| out of range: " + absNum);
            return false;
        }
        // Only the magnitude of z is compared, so z's sign never affects the position.
        int absZ = Math.abs(data3);
        int absX = Math.abs(data1);
        // Positive y uses the windows as configured. Zero or negative y mirrors them: up and down
        // negate and swap both the x and y bounds, while middle mirrors only y and keeps x as
        // configured; for example x bounds 100 and 500 become -500 < x < -100.
        if (data2 > 0) {
            if (data1 > mUpLimit[0] && data1 < mUpLimit[1] && data2 > mUpLimit[2]
                    && data2 < mUpLimit[3] && absZ > mUpLimit[4] && absZ < mUpLimit[5]) {
                mKeyState = UP;
                ret = true;
            } else if (data1 > mMidLimit[0] && data1 < mMidLimit[1] && data2 > mMidLimit[2]
                    && data2 < mMidLimit[3] && absZ > mMidLimit[4] && absZ < mMidLimit[5]) {
                mKeyState = MID;
                ret = true;
            } else if (data1 > mDownLimit[0] && data1 < mDownLimit[1] && data2 > mDownLimit[2]
                    && data2 < mDownLimit[3] && absZ > mDownLimit[4] && absZ < mDownLimit[5]) {
                mKeyState = DOWN;
                ret = true;
            }
        } else {
            if (data1 > -mUpLimit[1] && data1 < -mUpLimit[0] && data2 > -mUpLimit[3]
                    && data2 < -mUpLimit[2] && absZ > mUpLimit[4] && absZ < mUpLimit[5]) {
                mKeyState = UP;
                ret = true;
            } else if (data1 > mMidLimit[0] && data1 < mMidLimit[1] && data2 > -mMidLimit[3]
                    && data2 < -mMidLimit[2] && absZ > mMidLimit[4] && absZ < mMidLimit[5]) {
                mKeyState = MID;
                ret = true;
            } else if (data1 > -mDownLimit[1] && data1 < -mDownLimit[0] && data2 > -mDownLimit[3]
                    && data2 < -mDownLimit[2] && absZ > mDownLimit[4] && absZ < mDownLimit[5]) {
                mKeyState = DOWN;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Averages the five stored rows for one stage with integer division, which truncates toward
     * zero. For example x values 100, 101, 102, 103 and 104 sum to 510 and give 102, while -1, -1,
     * -1, -1 and -3 sum to -7 and give -1. UP and DOWN also format their final strings; the two
     * middle cases store partial averages and then try to combine them.
     */
    private void calculateAverage(int grade) {
        int xData = 0;
        int yData = 0;
        int zData = 0;
        switch (grade) {
            case UP:
                // Sums every row, so it is called only when five steady samples have been stored
                // for this stage.
                for (int[] data : mUpCaliDataArray) {
                    xData = xData + data[0];
                    yData = yData + data[1];
                    zData = zData + data[2];
                }
                xData = xData / COUNT_STATISTICS;
                yData = yData / COUNT_STATISTICS;
                zData = zData / COUNT_STATISTICS;
                mUpData[0] = xData;
                mUpData[1] = yData;
                mUpData[2] = zData;
                mUpFinalCaliInfo = String.format(Locale.US, THREE_FORMAT, xData, yData, zData);
                Log.i(TAG, String.format(Locale.US, "UP average data is: %s", mUpFinalCaliInfo));
                break;
            case UP_MID:
                for (int[] data : mUpMidCaliDataArray) {
                    xData = xData + data[0];
                    yData = yData + data[1];
                    zData = zData + data[2];
                    Log.i(TAG, "mUpMidCaliDataArray = " + Arrays.toString(data));
                }
                xData = xData / COUNT_STATISTICS;
                yData = yData / COUNT_STATISTICS;
                zData = zData / COUNT_STATISTICS;
                mUpToMidAverage[0] = xData;
                mUpToMidAverage[1] = yData;
                mUpToMidAverage[2] = zData;
                Log.i(TAG, "UP_MID = " + Arrays.toString(mUpToMidAverage));
                checkMidDataAndCalculate();
                break;
            case DOWN_MID:
                for (int[] data : mDownMidCaliDataArray) {
                    xData = xData + data[0];
                    yData = yData + data[1];
                    zData = zData + data[2];
                    Log.i(TAG, "mDownMidCaliDataArray = " + Arrays.toString(data));
                }
                xData = xData / COUNT_STATISTICS;
                yData = yData / COUNT_STATISTICS;
                zData = zData / COUNT_STATISTICS;
                mDownToMidAverage[0] = xData;
                mDownToMidAverage[1] = yData;
                mDownToMidAverage[2] = zData;
                Log.i(TAG, "DOWN_MID = " + Arrays.toString(mDownToMidAverage));
                checkMidDataAndCalculate();
                break;
            case DOWN:
                for (int[] data : mDownCaliDataArray) {
                    xData = xData + data[0];
                    yData = yData + data[1];
                    zData = zData + data[2];
                }
                xData = xData / COUNT_STATISTICS;
                yData = yData / COUNT_STATISTICS;
                zData = zData / COUNT_STATISTICS;
                mDownData[0] = xData;
                mDownData[1] = yData;
                mDownData[2] = zData;
                mDownFinalCaliInfo = String.format(Locale.US, THREE_FORMAT, xData, yData, zData);
                Log.i(TAG, String.format(Locale.US, "DOWN average data is: %s", mDownFinalCaliInfo));
                break;
            default:
                break;
        }
    }

    /**
     * Sets the middle values only once both middle stages are flagged; the first of the two calls
     * leaves them unchanged. Example: up-to-mid x 200 and down-to-mid x 301 give 501 / 2 = 250.
     */
    private void checkMidDataAndCalculate() {
        if (mThreeHallFlag[1] && mThreeHallFlag[2]) {
            final int xData = (mUpToMidAverage[0] + mDownToMidAverage[0]) / 2;
            final int yData = (mUpToMidAverage[1] + mDownToMidAverage[1]) / 2;
            final int zData = (mUpToMidAverage[2] + mDownToMidAverage[2]) / 2;
            mMidData[0] = xData;
            mMidData[1] = yData;
            mMidData[2] = zData;
            mMidFinalCaliInfo = String.format(Locale.US, THREE_FORMAT, xData, yData, zData);
            Log.i(TAG, String.format(Locale.US, "MID average data is: %s", mMidFinalCaliInfo));
        }
    }

    /**
     * Makes sure the directory and file exist and then empties the file, because FileWriter
     * without append truncates it; errors are only logged.
     */
    private void createMsgPathAndFile(String path, String filePath) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File calibrationInfoFile = new File(filePath);
        if (!calibrationInfoFile.exists()) {
            try {
                calibrationInfoFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(filePath))) {
            bw.write("");
            bw.flush();
        } catch (IOException e) {
            Log.e(TAG, CALI_FILE_CREATE_FAIL + e.getMessage());
        }
    }

    /**
     * Writes the string plus the platform line separator. Since FileWriter is opened without
     * append, this replaces any content, so the CSV holds only the latest result; a missing file
     * is just logged.
     */
    private void writeMsgToFile(String filePath, String strFile) {
        File calibrationInfoFile = new File(filePath);
        if (calibrationInfoFile.exists()) {
            try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath), 8192)) {
                out.write(strFile + System.getProperty("line.separator"));
                out.flush();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            Log.e(TAG, "calibration file write fail,file not exist");
        }
    }
}
