/*
 * Runs a calibration of a three-position hall key: a button starts a worker thread that polls
 * left/right hall readings and classifies each by the difference of their magnitudes against
 * limits loaded from the keyboard config. Stable averages are captured for up, middle (reached
 * once from up and once from down) and down positions. The three pairs are then joined, saved to
 * the calibration store, passed to the helper and appended to a CSV file. The worker thread and
 * the main-looper handler share the capture fields: the thread posts SUCCESS or FAIL, and the
 * handler picks the fail reason from mTimes, mHallCalibrationData and mDistanceDone. In diagnostic
 * mode each outcome is returned through setResult, and the activity finishes.
 */
package com.oplus.engineermode.keyboad.modeltest;

import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.keyboad.config.KeyboardConfigManager;
import com.oplus.engineermode.keyboad.config.TriStateConfig;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TriStateHallCalibration extends ModelTestItemBaseActivity {
    private static final String PHENOMENON = "PHENOMENON";
    /**
     * Tags the delegated single-axis activity request, so that onActivityResult forwards only that
     * child's result code and data.
     */
    private static final int REQUEST_CODE = 123;
    protected static final String DIAGNOSTIC_MODEL_TEST = "DIAGNOSTIC_MODEL_TEST";
    private final String TAG = "TriStateHallCalibration";
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    /**
     * Record type passed with the joined calibration string to the calibration store.
     */
    private static final int DATATYPE = 1000104;
    private static final int TEXTSIZE50 = 50;
    /**
     * Minimum magnitude for each sensor; a reading below it on either side stops sampling at once.
     */
    private static final int HALLABS = 5;
    private static final int SLEEP50 = 50;
    private static final int SLEEP60 = 60;
    private static final int SLEEP150 = 150;
    private static final int TIMEOUT2000 = 2000;
    private static final int COUNT4 = 4;
    private static final int COUNT10 = 10;
    /**
     * Assigned to the loop counter to force the sampling loop to exit; the resulting mTimes of 255
     * is what selects reason5 in the handler.
     */
    private static final int DATASUM255 = 255;
    /**
     * Cap on sampling iterations; also the mTimes value the handler compares against to choose
     * between the fail reasons.
     */
    private static final int DATASUM250 = 250;
    private static final int DATASUM10 = 10;
    private static final int CALIBRATION_DATA0 = 0;
    private static final int CALIBRATION_DATA1 = 1;
    private static final int CALIBRATION_DATA2 = 2;
    private static final int CALIBRATION_DATA3 = 3;
    /**
     * Default minimum for |left|+|right|, used when no config is loaded or its sum limit is zero.
     */
    private static final int DATALIMIT = 130;
    /**
     * The directory is created and this file is truncated before each successful run, then a
     * header line and one data row are appended.
     */
    private final String mHallInfoFileAbsolutePath = "/sdcard/.hall/hallcalibrationresult.csv";
    private final String mHallInfoFileAbsolutePathDir = "/sdcard/.hall/";
    private Button mCaliButton;
    private TextView mHintText;
    private TextView mHallDataText;
    private TextView mCaliResultText;
    private TextView mResultUpText;
    private TextView mResultUpMidText;
    private TextView mResultDownMidText;
    private TextView mResultDownText;
    private TextView mHallcalibfailText;
    private String mHallCalibrationData = "";
    private String mUpHallData = "";
    private String mMiddleHallData = "";
    private String mDownHallData = "";
    private boolean mUpHallDone = false;
    private boolean mMiddleHallDone = false;
    /**
     * Set when the middle is captured after an up reading (index 1); the DONE1 flag below is set
     * after a down reading (index 2). Both must be set before the two middle captures are compared
     * and averaged.
     */
    private boolean mMiddleHallDone0 = false;
    private boolean mMiddleHallDone1 = false;
    private boolean mDownHallDone = false;
    private boolean mIsDiagnosticModelTest;
    /**
     * Starts true; the loop keeps sampling while it is false, and the FAIL handler shows reason4
     * when it is false.
     */
    private boolean mDistanceDone = true;
    /**
     * Layout: [0],[1] hold up left/right, [2],[3] the middle averages, [4],[5] down left/right.
     * This order is used for both the helper write and the CSV row.
     */
    private int[] mHallDataArray = new int[6];
    private int[] mHalldiff = new int[4];
    /**
     * Running sum of the two middle-capture left averages (right below); halved once both captures
     * agree, and reset to 0 when they disagree.
     */
    private int mLeftaver = 0;
    private int mRightaver = 0;
    private int mTimes = 0;
    /**
     * Counts readings whose sum fell below mDatalimit; once it passes 10, the loop is forced to
     * end with reason5.
     */
    private int mDatatimes = 0;
    private int mUpdiff = 0;
    private int mMiddiff = 0;
    private int mDowndiff = 0;
    /**
     * The four limits below come from config and stay 0 without one. A diff below mUplimitdate
     * means up, above mDownlimitdata means down, and strictly between mUpToMidLimit and
     * mDownToMidLimit means middle.
     */
    private int mUplimitdate = 0;
    private int mDownlimitdata = 0;
    private int mUpToMidLimit = 0;
    private int mDownToMidLimit = 0;
    private int mMidleft1 = 0;
    private int mMidright1 = 0;
    private int mMidleft2 = 0;
    private int mMidright2 = 0;
    private int mDatalimit = DATALIMIT;
    /**
     * Last sum found below the limit; the handler shows it for reason5.
     */
    private int mDataSum = 0;
    /**
     * Bound to the main looper, so the worker thread can post outcomes and colour changes that
     * touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    mHallDataText.setText(mHallCalibrationData);
                    mCaliResultText.setText(R.string.sar_cal_pass);
                    mCaliResultText.setTextColor(GREEN);
                    // In diagnostic mode this reports 80001 and finishes the activity.
                    if (mIsDiagnosticModelTest) {
                        setDiagnosticResult(80001,
                                getString(R.string.sar_cal_pass));
                    }
                    break;
                case FAIL:
                    // Branch order decides the reason. A null or weak read early on leaves mTimes
                    // at 0 and the data empty, giving reason1. A save or write failure happens
                    // after mHallCalibrationData is built, so it falls through to reason2. Running
                    // out of 250 reads sets mTimes=250, giving reason3. More than 10 low sums set
                    // mTimes=255, giving reason5.
                    if (mTimes < DATASUM250
                            && (mHallCalibrationData == null || mHallCalibrationData.isEmpty())) {
                        mCaliResultText.setText(R.string.tri_state_cal_fail);
                        mHallcalibfailText.setText(R.string.tri_state_calib_fail_reason1);
                        mHallcalibfailText.setTextColor(RED);
                        mCaliResultText.setTextColor(RED);
                        if (mIsDiagnosticModelTest) {
                            setDiagnosticResult(80002,
                                    getString(R.string.tri_state_calib_fail_reason1));
                        }
                    } else if (mTimes < DATASUM250 && !mDistanceDone) {
                        mCaliResultText.setText(R.string.tri_state_cal_fail);
                        mHallcalibfailText.setText(R.string.tri_state_calib_fail_reason4);
                        mHallcalibfailText.setTextColor(RED);
                        mCaliResultText.setTextColor(RED);
                        if (mIsDiagnosticModelTest) {
                            setDiagnosticResult(80002,
                                    getString(R.string.tri_state_calib_fail_reason4));
                        }

                    } else if (mTimes == DATASUM250) {
                        mCaliResultText.setText(R.string.tri_state_cal_fail);
                        mCaliResultText.setTextColor(RED);
                        mHallcalibfailText.setText(R.string.tri_state_calib_fail_reason3);
                        mHallcalibfailText.setTextColor(RED);
                        if (mIsDiagnosticModelTest) {
                            setDiagnosticResult(80002,
                                    getString(R.string.tri_state_calib_fail_reason3));
                        }
                    } else if (mTimes > DATASUM250) {
                        mHallDataText.setText(String.valueOf(mDataSum));
                        mCaliResultText.setText(R.string.tri_state_cal_fail);
                        mCaliResultText.setTextColor(RED);
                        mHallcalibfailText.setText(R.string.tri_state_calib_fail_reason5);
                        mHallcalibfailText.setTextColor(RED);
                        if (mIsDiagnosticModelTest) {
                            setDiagnosticResult(80002,
                                    getString(R.string.tri_state_calib_fail_reason5));
                        }

                    } else {
                        mHallDataText.setText(mHallCalibrationData);
                        mCaliResultText.setText(R.string.tri_state_cal_fail);
                        mCaliResultText.setTextColor(RED);
                        mHallcalibfailText.setText(R.string.tri_state_calib_fail_reason2);
                        mHallcalibfailText.setTextColor(RED);
                        if (mIsDiagnosticModelTest) {
                            setDiagnosticResult(80002,
                                    getString(R.string.tri_state_calib_fail_reason2));
                        }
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
        setContentView(R.layout.tri_state_calibration);
        mIsDiagnosticModelTest =
                        getIntent().getBooleanExtra(DIAGNOSTIC_MODEL_TEST, false);
        if (mIsDiagnosticModelTest
                && ProjectFeatureOptions.SINGLE_AXIS_THREE_STAGE_KEY_SUPPORTED) {
            Log.i(TAG, "SINGLE_AXIS_THREE_STAGE_KEY_SUPPORTED");
            Intent intent = new Intent(this, SingleAxisThreeHallCalibration.class);
            intent.putExtra("DIAGNOSTIC_MODEL_TEST", true);
            startActivityForResult(intent, REQUEST_CODE);
        }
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

        // If no config loads, every position limit stays 0 and only the sum limit takes its
        // default.
        TriStateConfig config = KeyboardConfigManager.getInstance().loadTriConfigJson();
        if (config != null) {
            Log.i(TAG, "config:" + config);
            mUplimitdate = config.getUpLimit();
            mDownlimitdata = config.getDownLimit();
            mUpToMidLimit = config.getUpToMidLimit();
            mDownToMidLimit = config.getDownToMidLimit();
            mDatalimit = config.getSumMinLimit();
            // A configured sum limit of 0 would accept every reading, so the default of 130
            // replaces it.
            if (mDatalimit == 0) {
                Log.w(TAG, "using default sum");
                mDatalimit = DATALIMIT;
            }
        }

        mCaliButton.setTextSize(TEXTSIZE50);
        mCaliButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so that only one sampling thread starts; nothing in this class enables
                // it again.
                mCaliButton.setEnabled(false);
                mHallDataText.setText("");
                mHintText.setText("");
                // Each position label resets to red and turns green when get_calibration_data
                // accepts that position.
                mResultUpText.setText(R.string.up_location);
                mResultUpText.setTextColor(RED);
                mResultUpMidText.setText(R.string.up_mid_location);
                mResultUpMidText.setTextColor(RED);
                mResultDownMidText.setText(R.string.down_mid_location);
                mResultDownMidText.setTextColor(RED);
                mResultDownText.setText(R.string.down_location);
                mResultDownText.setTextColor(RED);
                // Blocking reads and sleeps run off the main thread; every view change goes
                // through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        // keyLocation becomes 1 when an up reading follows the up capture, and 2
                        // when a down reading follows the down capture. This records which side
                        // the next middle is approached from.
                        int keyLocation = CALIBRATION_DATA0;
                        while (count < DATASUM250) {
                            count++;
                            String dataPairRetList = OplusMiscHelper.readHallData();
                            // A null read ends sampling with a FAIL message.
                            if (dataPairRetList == null) {
                                mHandler.sendEmptyMessage(FAIL);
                                break;
                            }
                            // The helper returns "left,right"; both parts are parsed as signed
                            // integers, and only their magnitudes are compared.
                            String[] dataPairRetListArray = dataPairRetList.split(",");
                            int leftHallData = Integer.parseInt(dataPairRetListArray[0].trim());
                            int rightHallData =
                                    Integer.parseInt(dataPairRetListArray[1].trim());

                            // A magnitude below 5 on either sensor ends sampling with a FAIL
                            // message. count is then below 250 and no data is built, so reason1 is
                            // shown.
                            if (Math.abs(leftHallData) < HALLABS || Math.abs(rightHallData) < HALLABS) {
                                mHandler.sendEmptyMessage(FAIL);
                                break;
                            }
                            // A low sum is only counted; the reading is still classified below
                            // unless it is the 11th such reading.
                            if (Math.abs(leftHallData) + Math.abs(rightHallData) < mDatalimit) {
                                mDataSum = 0;
                                mDatatimes++;
                                mDataSum = Math.abs(leftHallData) + Math.abs(rightHallData);
                                Log.d(TAG, "data is：" + mDataSum + " not satisfy the limit data:"
                                        + mDatalimit);
                                if (mDatatimes > 10) {
                                    // too many low readings: end the loop and report the sum
                                    count = DATASUM255;
                                    continue;
                                }
                            }
                            // Example: left -300, right 120 gives 300-120 = 180, which is compared
                            // against the configured limits.
                            int diff = (Math.abs(leftHallData) - Math.abs(rightHallData));
                            Log.d(TAG, "leftHallData : " + leftHallData);
                            Log.d(TAG, "rightHallData : " + rightHallData);
                            // The chain captures in order: up first; up again arms middle-from-up;
                            // middle from up; down then arms middle-from-down; middle from down.
                            // Once both middles exist, the consistency branch takes every reading
                            // not below the up limit, so no further capture happens there.
                            if (!mUpHallDone && diff < mUplimitdate) {
                                get_calibration_data(CALIBRATION_DATA0);
                            } else if (diff < mUplimitdate) {
                                keyLocation = CALIBRATION_DATA1;
                            } else if (mUpHallDone && keyLocation == CALIBRATION_DATA1
                                    && !mMiddleHallDone0 && diff < mDownToMidLimit
                                    && diff > mUpToMidLimit) {
                                get_calibration_data(CALIBRATION_DATA1);
                            } else if (mDownHallDone && keyLocation == CALIBRATION_DATA2
                                    && !mMiddleHallDone1 && diff < mDownToMidLimit
                                    && diff > mUpToMidLimit) {
                                get_calibration_data(CALIBRATION_DATA2);
                            } else if (mMiddleHallDone0 && mMiddleHallDone1) {
                                // Compares the left/right spread of the two middle captures. For
                                // example, (200,150) gives 50 and (190,170) gives 20, and 50-20 =
                                // 30 > 14, so both middles are discarded and must be captured
                                // again.
                                if (((Math.abs(mMidleft1 - mMidright1)) - (Math.abs(mMidleft2 - mMidright2))) > 14) {
                                    mMiddleHallDone = false;
                                    mMiddleHallDone0 = false;
                                    mMiddleHallDone1 = false;
                                    mLeftaver = 0;
                                    mRightaver = 0;
                                    setTextColorOnUi(mResultUpMidText, RED);
                                    setTextColorOnUi(mResultDownMidText, RED);
                                } else {
                                    // Halves the summed pair. For example, left averages 200 and
                                    // 190 give 390/2 = 195.
                                    mHallDataArray[2] = mLeftaver / 2;
                                    mHallDataArray[3] = mRightaver / 2;
                                    mMiddleHallData =
                                            String.format(Locale.US, "%s,%s", mHallDataArray[2],
                                                          mHallDataArray[3]);
                                    mMiddleHallDone = true;
                                    mMiddiff =  Math.abs(mHallDataArray[2]) -
                                          Math.abs(mHallDataArray[3]);
                                }

                            } else if (!mDownHallDone && diff > mDownlimitdata) {
                                get_calibration_data(CALIBRATION_DATA3);
                            } else if (diff > mDownlimitdata) {
                                keyLocation = CALIBRATION_DATA2;
                            }
                            // Sampling continues every 50 ms until up, middle and down are all
                            // captured; after that, the data is saved once and the loop ends.
                            if (!mUpHallDone || !mMiddleHallDone || !mDownHallDone
                                    || !mDistanceDone) {
                                try {
                                    Thread.sleep(SLEEP50);
                                } catch (InterruptedException e) {
                                    continue;
                                }
                            } else {
                                // Format: "upL,upR;midL,midR;downL,downR".
                                mHallCalibrationData = mUpHallData + ";" + mMiddleHallData
                                        + ";" + mDownHallData;
                                byte[] cmdData =
                                        mHallCalibrationData.getBytes(StandardCharsets.UTF_8);
                                // A save failure posts FAIL after the data string is already set,
                                // so with mTimes still below 250 the handler shows reason2.
                                if (OplusMiscHelper.saveCalibrationData(DATATYPE, cmdData,
                                        cmdData.length) == false) {
                                    Log.d(TAG, "save HallCalibrationData fail");
                                    mHandler.sendEmptyMessage(FAIL);
                                    break;
                                } else {
                                    Log.d(TAG, "save HallCalibrationData Pass");
                                }
                                // The CSV header is followed by the PCB number; the loop below
                                // then adds the six values, each followed by a comma.
                                String writeMsgToFile =
                                        "PCBN,DHUV,UHUV,DHMV,UHMV,DHDV,UHDV" + "\n"
                                        + ExternFunction.getPCBNumber() + ",";
                                // Passes the six values comma-separated in mHallDataArray order; a
                                // return of -1 is treated as failure.
                                int writMsg =
                                        OplusMiscHelper.writeHallCliData(String.format(Locale.US,
                                        "%s,%s,%s," + "%s,%s,%s",
                                        mHallDataArray[0], mHallDataArray[1], mHallDataArray[2],
                                        mHallDataArray[3], mHallDataArray[4], mHallDataArray[5]));
                                if (writMsg == -1) {
                                    Log.d(TAG, "write HallCalibrationData fail");
                                    mHandler.sendEmptyMessage(FAIL);
                                    break;
                                } else {
                                    for (int i = 0; i < 6; i++) {
                                        writeMsgToFile = writeMsgToFile + mHallDataArray[i] + ",";
                                    }
                                    // Truncates the file first, so after the append it holds only
                                    // this run's header and row.
                                    createMsgPathAndFile(mHallInfoFileAbsolutePathDir,
                                            mHallInfoFileAbsolutePath);
                                    writeMsgToFile(mHallInfoFileAbsolutePath, writeMsgToFile);
                                    mHandler.sendEmptyMessage(SUCCESS);
                                    Intent intent = getIntent();
                                    // When launched with model_test, the test is reported passed
                                    // with a 2000 ms delay.
                                    boolean testFlag = intent.getBooleanExtra("model_test", false);
                                    if (testFlag) {
                                        onTestPassed(TIMEOUT2000);
                                    }
                                    break;
                                }
                            }
                        }
                        // Reached after the cap or after the forced exit at 255. mTimes is
                        // recorded here, so the handler can tell these two apart from early
                        // failures.
                        if (count >= DATASUM250) {
                            mTimes = count;
                            mHandler.sendEmptyMessage(FAIL);
                        }
                    }

                }).start();
            }
        });
    }

    /**
     * Runs on the worker thread. After a 150 ms wait, it sums up to four readings taken 60 ms
     * apart; each must stay in the range for its index, or the attempt ends with no change. Only
     * if the final reading lies within ±9 of the average is the result stored and the label turned
     * green; otherwise the position's done flag is cleared so a later reading retries.
     */
    private void get_calibration_data(int index) {
        try {
            Thread.sleep(SLEEP150);
        } catch (InterruptedException e) {
        }

        int count = 0;
        int leftHallDataSort = 0;
        int rightHallDataSort = 0;
        String[] leftDataPairRetListArray;
        int leftHallData = 0;
        int rightHallData = 0;
        int countforthread = COUNT4;
        boolean outOfRange = false;
        // Sum up to four readings; stop without a result if one leaves the expected range
        while (count < countforthread) {

            count++;
            String dataPairRetList = OplusMiscHelper.readHallData();
            if (dataPairRetList == null) {
                outOfRange = true;
                break;
            }
            leftDataPairRetListArray = dataPairRetList.split(",");
            leftHallData = Integer.parseInt(leftDataPairRetListArray[0].trim());
            rightHallData = Integer.parseInt(leftDataPairRetListArray[1].trim());
            mHalldiff[index] = (Math.abs(leftHallData) - Math.abs(rightHallData));
            // These are the same ranges the caller used to pick the index. For example, with a
            // down limit of 100, a reading with diff 90 at index 3 aborts the attempt.
            if (!(index == CALIBRATION_DATA0 && mHalldiff[0] > mUplimitdate) &&
                !(index == CALIBRATION_DATA1 && (mHalldiff[1] > mDownToMidLimit
                    || mHalldiff[1] < mUpToMidLimit)) &&
                !(index == CALIBRATION_DATA2 && (mHalldiff[2] > mDownToMidLimit
                    || mHalldiff[2] < mUpToMidLimit)) &&
                !(index == CALIBRATION_DATA3 && mHalldiff[3] < mDownlimitdata)) {
                leftHallDataSort = leftHallDataSort + leftHallData;
                rightHallDataSort = rightHallDataSort + rightHallData;
                try {
                    Thread.sleep(SLEEP60);
                } catch (InterruptedException e) {
                }
            } else {
                outOfRange = true;
                break;
            }

        }
        if (!outOfRange) {
            // Dividing by 4 is correct because this is reached only after four in-range readings.
            // For example, lefts 200, 204, 198 and 202 sum to 804, giving 201.
            int left = leftHallDataSort / countforthread;
            int right = rightHallDataSort / countforthread;
            // Accept the average only if the last reading is close to it
            if (((left - leftHallData) < COUNT10 && (left - leftHallData) > -COUNT10) && ((right - rightHallData) < COUNT10 && (right - rightHallData) > -COUNT10)) {
                switch (index) {
                    case CALIBRATION_DATA0:
                        mHallDataArray[0] = left;
                        mHallDataArray[1] = right;
                        mUpHallData = String.format(Locale.US, "%s,%s", mHallDataArray[0], mHallDataArray[1]);
                        mUpHallDone = true;
                        mUpdiff =  Math.abs(mHallDataArray[0]) -
                                Math.abs(mHallDataArray[1]);
                        setTextColorOnUi(mResultUpText, GREEN);
                        break;
                    case CALIBRATION_DATA1:
                        mLeftaver = mLeftaver + left;
                        mRightaver = mRightaver + right;
                        mMiddleHallDone0 = true;
                        mMidleft1 = left;
                        mMidright1 = right;
                        setTextColorOnUi(mResultUpMidText, GREEN);
                        break;
                    case CALIBRATION_DATA2:
                        mLeftaver = mLeftaver + left;
                        mRightaver = mRightaver + right;
                        mMiddleHallDone1 = true;
                        mMidleft2 = left;
                        mMidright2 = right;
                        setTextColorOnUi(mResultDownMidText, GREEN);
                        break;
                    case CALIBRATION_DATA3:
                        mHallDataArray[4] = left;
                        mHallDataArray[5] = right;
                        mDownHallData = String.format(Locale.US, "%s,%s", mHallDataArray[4], mHallDataArray[5]);
                        mDownHallDone = true;
                        mDowndiff = Math.abs(mHallDataArray[4]) -
                                    Math.abs(mHallDataArray[5]);
                        setTextColorOnUi(mResultDownText, GREEN);
                        break;
                    default:
                        break;
                }
            } else {
                // Rejection leaves the position uncaptured, so the sampling loop can select the
                // same index again on a later reading.
                switch (index) {
                    case CALIBRATION_DATA0:
                        mUpHallDone = false;
                        break;
                    case CALIBRATION_DATA1:
                        mMiddleHallDone0 = false;
                        break;
                    case CALIBRATION_DATA2:
                        mMiddleHallDone1 = false;
                        break;
                    case CALIBRATION_DATA3:
                        mDownHallDone = false;
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Views may only be changed on the main thread, so the colour change is posted to the
     * main-looper handler.
     */
    private void setTextColorOnUi(final TextView view, final int color) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                view.setTextColor(color);
            }
        });
    }

    /**
     * Creates the directory if needed, then creates or truncates the file by writing an empty
     * string. Any IOException is only logged, in which case writeMsgToFile may find no file and
     * skip the write.
     */
    private void createMsgPathAndFile(String devNodePath, String mMessageFile) {
        File fp = new File(devNodePath);
        if (!fp.exists()) {
            fp.mkdirs();
        }
        File file = new File(mMessageFile);
        FileWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(file);
            writer.write("");
            writer.flush();

        } catch (IOException e) {
            Log.e(TAG, "calibration file create fail:" + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "calibration file create fail:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Opens the file in append mode and adds the platform line separator. If the file is missing,
     * it only logs and writes nothing.
     */
    private void writeMsgToFile(String mMessageFile, String writeMsg) {

        File file = new File(mMessageFile);
        FileWriter writer = null;
        try {
            if (!file.exists()) {
                Log.e(TAG, "calibration file write fail,file not exist");
            } else {
                writer = new FileWriter(file, true);
                writer.write(writeMsg + System.getProperty("line.separator"));
                writer.flush();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "calibration file write fail :" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsDiagnosticModelTest) {
            setDiagnosticResult(80002,
                    getResources().getString(R.string.diagnostic_test_backpressed));
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, String.format(Locale.US, "request=%d,result=%d,data=%s", requestCode,
                resultCode, data == null ? "" : data.getStringExtra(PHENOMENON)));
        if (requestCode == REQUEST_CODE) {
            setResult(resultCode, data);
        }
        finish();
    }

    /**
     * 80001 and 80002 return the phenomenon text as an extra; any other code returns 80002 with no
     * data. Every case finishes the activity, and nothing happens outside diagnostic mode.
     */
    private void setDiagnosticResult(int retCode, String phenomenon) {
        if (!mIsDiagnosticModelTest) {
            return;
        }
        switch (retCode) {
            case 80001: {
                Intent intent = new Intent();
                intent.putExtra(PHENOMENON, phenomenon);
                setResult(80001, intent);
                finish();
            }
            break;
            case 80002: {
                Intent intent = new Intent();
                intent.putExtra(PHENOMENON, phenomenon);
                setResult(80002, intent);
                finish();
            }
            break;
            default:
                setResult(80002);
                finish();
                break;
        }
    }
}
