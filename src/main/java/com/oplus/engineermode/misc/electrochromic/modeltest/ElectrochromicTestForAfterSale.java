/*
 * Runs an after-sale self test of the electrochromic film. A click asks the film to go
 * transparent, then a task repeats every five seconds on one background thread. It checks the
 * reported state and voltage, switches the film to color, checks again and switches it back. Reads
 * and writes through OplusMiscHelper stay off the UI thread, while updateStatus and the
 * SelfTestCallback post every screen change back with runOnUiThread. mCount is shared by the ticks
 * and picks which half of the cycle a tick checks; mScheduledFuture, stored under the activity
 * lock, lets the callback and onDestroy stop the cycle.
 */
package com.oplus.engineermode.misc.electrochromic.modeltest;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlType;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlWriteType;
import com.oplus.engineermode.misc.sdk.utils.ElectrochromicManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.CompareUtils;
import com.oplus.engineermode.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ElectrochromicTestForAfterSale extends ModelTestItemBaseActivity {

    private static final String TAG = "ElectrochromicTestForAfterSale";

    // define view variable
    private TextView mStateTv;
    private TextView mVoltageTv;
    private TextView mResultInfoTv;

    // define button variable
    private Button mStartSelfTestBtn;

    // define other variable
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Handle of the repeating check task; the callback cancels it on failure or pass, and
     * onDestroy cancels it too.
     */
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Ticks completed since the last click; an even value checks the transparent state and an odd
     * value checks the color state.
     */
    private int mCount;

    /**
     * Holds the screen on while a test runs; it is set on click and cleared once a result is
     * shown.
     */
    private void keepScreenOn(boolean isOn) {
        if (isOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrochromic_as_test);

        mStateTv = findViewById(R.id.misc_state_info);
        mVoltageTv = findViewById(R.id.misc_voltage_info);
        mResultInfoTv = findViewById(R.id.misc_result_info);
        // The result line stays hidden until a run fails or passes.
        mResultInfoTv.setVisibility(View.INVISIBLE);

        // initialize button
        mStartSelfTestBtn = findViewById(R.id.misc_start_self_test_btn);
        mStartSelfTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click restarts the cycle at the transparent phase; disabling the button
                // keeps a second run from being scheduled until a failure re-enables it.
                mCount = 0;
                mStartSelfTestBtn.setEnabled(false);
                keepScreenOn(true);
                // Queued first on the single worker thread, so the film is asked to go transparent
                // before the first tick reads it.
                mScheduledExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        int status = OplusMiscHelper.readElectrochromicType();
                        String voltage = OplusMiscHelper.readElectrochromicVoltage();
                        updateStatus(voltage, status);
                        // switch state to TRANSPARENT before self test
                        if (status != ColorCtrlType.TRANSPARENT.getType()) {
                            OplusMiscHelper.writeElectrochromicType(
                                    ColorCtrlWriteType.TRANSPARENT_FTM);
                        }
                        Log.i(TAG, "ready");
                    }
                });
                // Holding the activity lock until the future is stored keeps the first tick, which
                // starts with no delay, from reaching mScheduledFuture while it is still null or
                // left over from a previous run.
                synchronized (ElectrochromicTestForAfterSale.this) {
                mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        // Waits until the click handler has stored this task's future.
                        synchronized (ElectrochromicTestForAfterSale.this) {
                        }
                        int status = OplusMiscHelper.readElectrochromicType();
                        String voltage = OplusMiscHelper.readElectrochromicVoltage();
                        updateStatus(voltage, status);
                        // Even tick, e.g. mCount 0: the film must read TRANSPARENT, and a voltage
                        // such as "-900" must fall in the transparent range, before COLOR_FTM is
                        // written; the next tick, five seconds later, checks the outcome.
                        if (mCount % 2 == 0) {
                            if (status != ColorCtrlType.TRANSPARENT.getType()) {
                                Log.i(TAG, "not TRANSPARENT type, error state");
                                mSelfTestCallback.onFailed("switch to TRANSPARENT failed");
                                mScheduledFuture.cancel(true);
                                return;
                            }
                            int voltageValue;
                            try {
                                // A null or empty voltage fails the run; onFailed also cancels the
                                // schedule, so the tick returns without counting.
                                if (TextUtils.isEmpty(voltage)) {
                                    Log.i(TAG, "transparent state invalid voltage");
                                    mSelfTestCallback.onFailed("transparent state invalid voltage");
                                    return;
                                }
                                // Trimming first lets a reading with surrounding whitespace parse;
                                // text that is not a number throws and is reported below.
                                voltageValue = Integer.parseInt(voltage.trim());
                                if (!CompareUtils.isInRange(
                                        ElectrochromicManager.getTransparentStateVoltageRange(),
                                        voltageValue)) {
                                    mSelfTestCallback.onFailed(
                                            "transparent state voltage out of range");
                                    return;
                                }
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage());
                                mSelfTestCallback.onFailed(
                                        "transparent state parse voltage failed");
                                return;
                            }
                            // switch state to COLOR
                            OplusMiscHelper.writeElectrochromicType(ColorCtrlWriteType.COLOR_FTM);
                        } else if (mCount % 2 == 1) {
                            if (status != ColorCtrlType.COLOR.getType()) {
                                Log.i(TAG, "not COLOR type, error state");
                                mSelfTestCallback.onFailed("switch to COLOR failed");
                                mScheduledFuture.cancel(true);
                                return;
                            }
                            int voltageValue;
                            try {
                                if (TextUtils.isEmpty(voltage)) {
                                    Log.i(TAG, "color state invalid voltage");
                                    mSelfTestCallback.onFailed("color state invalid voltage");
                                    return;
                                }
                                voltageValue = Integer.parseInt(voltage.trim());
                                if (!CompareUtils.isInRange(
                                        ElectrochromicManager.getColorStateVoltageRange(),
                                        voltageValue)) {
                                    mSelfTestCallback.onFailed(
                                            "color state voltage out of range");
                                    return;
                                }
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage());
                                mSelfTestCallback.onFailed(
                                        "color state parse voltage failed");
                                return;
                            }
                            // switch state to TRANSPARENT
                            OplusMiscHelper.writeElectrochromicType(
                                    ColorCtrlWriteType.TRANSPARENT_FTM);
                            mSelfTestCallback.onPass();
                        }
                        // Reached only when every check passed, so the next tick moves to the
                        // other phase.
                        mCount++;
                    }
                }, 0L, 5L, TimeUnit.SECONDS);
                }
            }
        });

        // initialize other variable
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shown state and voltage whenever the screen returns, keeping the reads off
        // the UI thread.
        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String voltage = OplusMiscHelper.readElectrochromicVoltage();
                int status = OplusMiscHelper.readElectrochromicType();
                updateStatus(voltage, status);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The future is null if the test was never started.
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }
        // shutdownNow interrupts a running tick and drops queued tasks.
        mScheduledExecutorService.shutdownNow();
    }

    /**
     * Receives results from the worker thread; each method stops the repeating task there and
     * moves the screen updates to the UI thread.
     */
    private final SelfTestCallback mSelfTestCallback = new SelfTestCallback() {
        @Override
        public void onFailed(final String reason) {
            // stop toggle switch state
            if (mScheduledFuture != null) {
                // Each tick waits until scheduleWithFixedDelay has returned and its future is
                // assigned.
                mScheduledFuture.cancel(true);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResultInfoTv.setVisibility(View.VISIBLE);
                    mResultInfoTv.setTextColor(Color.RED);
                    mResultInfoTv.setText(reason);
                    // Re-enabling the button lets the user run the test again after a failure.
                    mStartSelfTestBtn.setEnabled(true);
                    keepScreenOn(false);
                }
            });
        }

        @Override
        public void onPass() {
            // onPass is called only from a tick, which runs after the future has been stored, so
            // the future is not null here.
            mScheduledFuture.cancel(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResultInfoTv.setVisibility(View.VISIBLE);
                    mResultInfoTv.setTextColor(Color.GREEN);
                    mResultInfoTv.setText(R.string.pass);
                    keepScreenOn(false);
                    // Reports the pass to the base test activity.
                    onTestPassed();
                }
            });
        }
    };

    /**
     * Logs and shows the latest reading on the UI thread. The type code is shown by its
     * ColorCtrlType name, so an unlisted code shows as UNKNOWN, and a null or empty voltage clears
     * the voltage field.
     */
    private void updateStatus(final String voltage, final int type) {
        Log.i(TAG, "updateStatus, voltage = " + (voltage == null ? "" : voltage.trim())
                + ", type = " + ColorCtrlType.getName(type));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTv.setText(ColorCtrlType.getName(type));
                if (!TextUtils.isEmpty(voltage)) {
                    mVoltageTv.setText(voltage);
                } else {
                    mVoltageTv.setText("");
                }
            }
        });
    }

    /**
     * Outcome of one self-test run, called from the worker thread.
     */
    interface SelfTestCallback {
        void onFailed(String reason);

        void onPass();
    }
}
