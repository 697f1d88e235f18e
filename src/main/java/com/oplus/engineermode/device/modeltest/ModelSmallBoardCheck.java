/*
 * Runs four small-board checks once, shortly after the screen opens, and shows the outcome as
 * text. onCreate posts a delayed message to a main-looper handler, which runs the checks and
 * collects one line per supported board in a shared StringBuilder. When all checks pass in a model
 * test, the handler posts a second message that calls onTestPassed. With the AS_NEED_RESULT extra
 * set, the activity returns 1 or 0 and closes by itself. Otherwise the visible retry and fail
 * buttons end it with results 2 and 3.
 */
package com.oplus.engineermode.device.modeltest;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.base.SmallBoardCheckHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Locale;

public class ModelSmallBoardCheck extends ModelTestItemBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "ModelSmallBoardCheck";
    /**
     * Delay in milliseconds before the checks run, so onCreate returns before any check runs.
     */
    private static final int DELAY_CHECK = 100;
    private static final int MSG_START_JUDGE = 1;
    private static final String AS_NEED_RESULT = "AS_NEED_RESULT";
    /**
     * Posted only after a pass inside a model test; handling it calls onTestPassed.
     */
    private static final int MSG_TEST_PASS = 4;

    private TextView mTestResultTv;

    /**
     * One check runs per activity instance, so the builder is never cleared.
     */
    private StringBuilder mTestResultSB = new StringBuilder();
    private boolean mNeedResult = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.model_small_board_check);
        setTitle(R.string.small_board_check);
        mTestResultTv = findViewById(R.id.txt);
        mNeedResult = getIntent().getBooleanExtra(AS_NEED_RESULT, false);

        mTestResultTv.setText("Testing...");

        // Outside a model test the judgment buttons are hidden, leaving only the text result.
        if (!isInModelTest()) {
            RelativeLayout judgetmentLayout = findViewById(R.id.judgetment_layout);
            judgetmentLayout.setVisibility(View.GONE);
        }

        initResources();
        mHandler.sendEmptyMessageDelayed(MSG_START_JUDGE, DELAY_CHECK);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so the handler does not update views after the activity is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_START_JUDGE);
            mHandler.removeMessages(MSG_TEST_PASS);
        }
        super.onDestroy();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg=" + msg.what);
            if (msg.what == MSG_START_JUDGE) {
                // All four checks run whether or not their feature flags are on.
                byte aSmallBoard = SmallBoardCheckHelper.checkASmallBoard();
                byte uSmallBoard = SmallBoardCheckHelper.checkUSmallBoard();
                byte ySmallBoard = SmallBoardCheckHelper.checkYSmallBoard();
                byte sSmallBoard = SmallBoardCheckHelper.checkSSmallBoard();

                // Each flag only decides whether that board gets a line of text. It has no effect
                // on the pass decision below.
                checkSmallBoardResult(ProjectFeatureOptions.ASMALLBOARDCHECK_SUPPORTED, aSmallBoard
                        , R.string.a_small_board_fail, R.string.a_small_board_pass);
                checkSmallBoardResult(ProjectFeatureOptions.USMALLBOARDCHECK_SUPPORTED, uSmallBoard
                        , R.string.u_small_board_fail, R.string.u_small_board_pass);
                checkSmallBoardResult(ProjectFeatureOptions.YSMALLBOARDCHECK_SUPPORTED, ySmallBoard
                        , R.string.y_small_board_fail, R.string.y_small_board_pass);
                checkSmallBoardResult(ProjectFeatureOptions.S_BOARD_CHECK_SUPPORTED, sSmallBoard
                        , R.string.s_small_board_fail, R.string.s_small_board_pass);

                // Every result must equal 1, including boards whose check is not enabled. For
                // example, A=1, U=1, Y=0, S=1 shows FAIL even if the Y check is off.
                boolean testPass = (aSmallBoard == 1 && uSmallBoard == 1 && ySmallBoard == 1 && sSmallBoard == 1);
                if (testPass) {
                    mTestResultTv.setTextColor(Color.GREEN);
                    mTestResultTv.setText(String.format(Locale.US, "%sPASS!!!", mTestResultSB.toString()));
                    if (isInModelTest()) {
                        // Posted rather than called, so onTestPassed runs after this message
                        // finishes.
                        mHandler.sendEmptyMessage(MSG_TEST_PASS);
                    }
                    if (mNeedResult) {
                        setResult(1, null);
                        finish();
                        return;
                    }
                } else {
                    mTestResultTv.setTextColor(Color.RED);
                    mTestResultTv.setText(mTestResultSB.toString() + "FAIL!!!");
                    if (mNeedResult) {
                        setResult(0, null);
                        finish();
                        return;
                    }
                }
            } else if (msg.what == MSG_TEST_PASS) {
                onTestPassed();
            }
        }
    };

    private void checkSmallBoardResult(boolean isChecked, byte result, int fail, int pass) {
        if (isChecked) {
            try {
                // Only a result of 1 picks the pass string; any other value picks the fail string.
                int resourceResult = result == 1 ? pass : fail;
                mTestResultSB.append(getString(resourceResult)).append("\n");
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "checkSmallBoardResult Resources NotFoundException");
            }
        }
    }

    private void initResources() {
        final Button buttonPass = findViewById(R.id.pass);
        buttonPass.setOnClickListener(this);
        // The pass button is hidden, but its listener stays attached.
        buttonPass.setVisibility(View.GONE);
        final Button buttonRetry = findViewById(R.id.reset);
        buttonRetry.setOnClickListener(this);
        final Button buttonFail = findViewById(R.id.fail);
        buttonFail.setOnClickListener(this);

    }

    @Override
    public void onClick(View arg0) {
        Log.i(TAG, "onClick");
        // Result codes are 1 for pass, 3 for fail and 2 for retry. Each one closes the activity.
        switch (arg0.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
        }
    }
}
