/*
 * Runs the vibrator RAM test on a worker thread and shows its outcome. The thread writes 0x01
 * under "ram_test" through EngineerHidlHelper, reads the "ram_test" result back into
 * mRamTestResult, then posts the display to the UI thread. The start view stays disabled from the
 * click until that display step runs.
 */
package com.oplus.engineermode.vibrator.manualtest;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

public class RamTest extends AutoTestItemActivity {
    private static final String TAG = "RamTest";

    private TextView mStartBtn;
    private TextView mTestResult;
    /**
     * -1 means no value has been parsed. An unparseable result sets it back to -1, so a later
     * run does not show the previous value.
     */
    private int mRamTestResult = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_ram_test_layout);
        setTitle(R.string.vibrator_ramtest);

        mStartBtn = findViewById(R.id.start);
        mTestResult = findViewById(R.id.result);

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartBtn.setEnabled(false);
                startTest();
            }
        });
    }

    private void startTest() {
        mTestResult.setText(R.string.vibrator_in_Test);

        // Write, read and display run in this order on one new thread per click, which keeps the
        // HIDL calls off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EngineerHidlHelper.setVibratorCalibrateData("ram_test", 0x01);
                getRamTestResult();
                showTestResult();
            }
        }).start();
    }

    private void getRamTestResult() {
        EngineerHidlHelper.getVibratorCalibrateResult("ram_test", ((status, result) -> {
            try {
                // The reply is trimmed before parsing, so for example "0\n" gives 0.
                mRamTestResult = Integer.valueOf(result.trim());
            } catch (NumberFormatException e) {
                mRamTestResult = -1;
            }
        }));
    }

    private void showTestResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only exactly 0 passes. For example, 3, or the -1 from an unparseable reply,
                    // shows fail in red with that number.
                    boolean ramTestResult = (mRamTestResult == 0);
                    if (!isFinishing()) {
                        Resources resources = mTestResult.getContext().getResources();
                        mTestResult.setText("RamTest:" + (ramTestResult
                                ? resources.getText(R.string.vibrator_test_result_success)
                                : resources.getText(R.string.vibrator_test_result_fail))
                                + "\n value:" + mRamTestResult);
                        mTestResult.setTextColor(ramTestResult ? Color.GREEN : Color.RED);
                    }
                    // Re-enabled outside the isFinishing check, after every completed run.
                    mStartBtn.setEnabled(true);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        });

    }
}
