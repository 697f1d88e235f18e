/*
 * Runs the DDR anti item as a timed two-hour activity. On creation it schedules the final result
 * check, starts a loop that moves a status label every 20 seconds, and hands the RF transmit work
 * to a pooled thread. That thread steps through the TxParam list passed in the intent and gives
 * each group an equal share of the two hours. When the time is up, the handler reads the log file
 * and reports pass or fail. onStop clears the shared isRun flag so the RF loop ends before its
 * next group, and onDestroy drops the pending handler messages.
 */
package com.oplus.engineermode.anti.anticase.ddr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.anticase.AntiCaseBase;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.RadioFrequencyTool;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.anti.utils.SPUtil;
import com.oplus.engineermode.anti.utils.ThreadPoolManager;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.io.File;
import java.util.ArrayList;

public class DDRAntiCase extends AntiCaseBase {
    private static final String TAG = "DDRAntiCase";
    /**
     * Relative path, read by the handler when TIME_END fires.
     */
    private static final String LOG_FILE_PATH = "data/engineermode/sat_log.txt";
    // 7200000=2h
    private static final int TIME_ALL = 2 * 60 * 60 * 1000;
    private static final String STATUS_FAIL = "Status: FAIL";
    /**
     * Handler codes: TIME_END triggers the final log check, while MOVE_DDR_TEXT_VIEW moves the
     * label and schedules itself again.
     */
    private static final int TIME_END = 1001;
    private static final int MOVE_DDR_TEXT_VIEW = 1002;
    private static final int SHOW_TEXT_DELAY_MILLIS = 20 * 1000;
    /**
     * Written to the sys.oplus_ftm_mode system property in startTest, right after the RF loop is
     * submitted.
     */
    private static final String START_DDR_ANTI = "997";
    private TextView mDDRTestingView;
    private RelativeLayout.LayoutParams mDDRTestlayoutParams;
    /**
     * Static, so every instance shares it: onCreate sets it true, onStop sets it false, and the RF
     * loop checks it before each group.
     */
    private static boolean isRun = true;
    private File logFile;
    private ArrayList<TxParam> mAllTestParams = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage message.what=" + msg.what);

            if (msg.what == TIME_END) {
                String log = FileOperationHelper.readFile(TAG, logFile.getAbsoluteFile());
                Log.d(TAG, "stressapptestlog : " + log);
                // A log that is empty or unreadable counts as a failure, as does any occurrence of
                // the FAIL status line.
                if (TextUtils.isEmpty(log) || log.contains(STATUS_FAIL)) {
                    onAntiFail();
                } else {
                    onAntiPass();
                }
                ChargerTestUtils.enableChargeFull();
            } else if (msg.what == MOVE_DDR_TEXT_VIEW) {
                // random is 0 to 9. For example, 3 gives a left margin of 240 and a top margin of
                // 750, so the label lands on one of ten diagonal positions.
                int random = (int) (Math.random() * 10) % 10;
                mDDRTestlayoutParams.leftMargin = 80 * random;
                mDDRTestlayoutParams.topMargin = 250 * random;
                mDDRTestingView.requestLayout();
                sendEmptyMessageDelayed(MOVE_DDR_TEXT_VIEW, SHOW_TEXT_DELAY_MILLIS);
            }
        }
    };

    @Override
    protected String getAntiItemName() {
        return DDRAntiItemSetting.getInstance().getAntiItemName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both messages stops the move loop and keeps a result from being reported after
        // the activity is gone.
        handler.removeMessages(MOVE_DDR_TEXT_VIEW);
        handler.removeMessages(TIME_END);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.oplus.engineermode.R.layout.activity_anti_ddr_test);
        mDDRTestingView = findViewById(R.id.ddr_testing_text);
        mDDRTestlayoutParams = (RelativeLayout.LayoutParams) mDDRTestingView.getLayoutParams();
        // Scheduled first, so the two hours count from onCreate however long the RF groups take.
        handler.sendEmptyMessageDelayed(TIME_END, TIME_ALL);
        handler.sendEmptyMessage(MOVE_DDR_TEXT_VIEW);
        logFile = new File(LOG_FILE_PATH);
        isRun = true;
        Intent intent = getIntent();
        // May be null when the intent has no list; then no RF group runs, and only the timed log
        // check decides the result.
        mAllTestParams = intent.getParcelableArrayListExtra("radio_txparam_list");
        if (mAllTestParams != null) {
            Log.i(TAG, "mAllTestParams.size:" + mAllTestParams.size());
        }
        ThreadPoolManager.getInstance().executeByFixed(new Runnable() {
            @Override
            public void run() {
                startTest();
            }
        });
    }

    /**
     * Runs on a pool thread. It submits the RF loop as another task and sets the system property
     * without waiting for that loop.
     */
    public void startTest() {
        Log.i(TAG, "startTest");
        ThreadPoolManager.getInstance().executeByFixed(new Runnable() {
            @Override
            public void run() {
                RadioFrequencyTool.getInstance(DDRAntiCase.this).exitCheck();
                for (int i = 0; mAllTestParams != null && i < mAllTestParams.size(); i++) {
                    // Checked only between groups, so a stop during a group's sleep still lets
                    // that group run its exit step.
                    if (!isRun) {
                        return;
                    }
                    final TxParam txParam;
                    int total = mAllTestParams.size();
                    int current = i + 1;
                    Log.i(TAG, "[total]" + total + ",[current]" + current);

                    txParam = mAllTestParams.get(i);
                    Log.i(TAG, "start txParam : " + txParam.getTxParamInfo());
                    RadioFrequencyTool.getInstance(DDRAntiCase.this).setRfTx(txParam);
                    Log.i(TAG, "end txParam : " + txParam.getTxParamInfo());

                    // The active TxParam is kept as JSON while it transmits, and is cleared to an
                    // empty string after setRfTxExit below.
                    SPUtil.getInstance().setRfTxExitTxParam(new Gson().toJson(txParam));
                    // initAlertDialog is posted to the handler instead of being called from the
                    // pool thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "run txParam : " + txParam.getTxParamInfo());
                            initAlertDialog(txParam);
                        }
                    });

                    try {
                        // Each group gets an equal slice of TIME_ALL. With 4 groups that is
                        // 1800000 ms, or 30 minutes each, and integer division drops any
                        // remainder.
                        long perGroupTime = TIME_ALL / mAllTestParams.size();
                        Thread.sleep(perGroupTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Log.i(TAG, "start RfTxExit");
                    RadioFrequencyTool.getInstance(DDRAntiCase.this).setRfTxExit(txParam);
                    SPUtil.getInstance().setRfTxExitTxParam("");
                    Log.i(TAG, "end RfTxExit");
                }
            }
        });
        SystemProperties.setAsSystemServer("sys.oplus_ftm_mode", START_DDR_ANTI);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "onBackPressed");
        onAntiSkip();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        isRun = false;
    }
}
