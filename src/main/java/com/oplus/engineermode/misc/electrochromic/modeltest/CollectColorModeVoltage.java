/*
 * Measures the color-state voltage of an electrochromic part. It switches the part between
 * transparent and color states on a five-second background schedule, checks each reading against a
 * range, then averages the color samples (minus the first) and writes the average back. The start
 * button resets per-run state and schedules the polling task, which reads type and voltage,
 * mirrors them to the screen through updateStatus and reports progress through SampleCallback.
 * Pass or fail cancels the scheduled task and updates the result text on the UI thread. In
 * after-sale mode a confirm dialog first decides whether to sample at all or pass straight away.
 */
package com.oplus.engineermode.misc.electrochromic.modeltest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlType;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlWriteType;
import com.oplus.engineermode.misc.sdk.utils.ElectrochromicManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.CompareUtils;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CollectColorModeVoltage extends ModelTestItemBaseActivity {

    private static final String TAG = "CollectColorModeVoltage";
    /**
     * Used when isInExtraTest() is true; since the first sample is dropped, 5 samples give an
     * average of 4 readings.
     */
    private static final int SAMPLE_AMOUNT_FOR_AFTER_SALE = 5;
    private static final int DEFAULT_SAMPLE_AMOUNT = 10;
    private LinearLayout mSampleCountLo;
    private TextView mSampleCountTv;
    private TextView mVoltageTv;
    private TextView mStateTv;
    private Button mStartSampleBtn;
    private TextView mResultInfoTv;
    private TextView mColorVoltageTv;

    /**
     * Set on each start click; onPass subtracts it from the current time to show elapsed whole
     * seconds.
     */
    private long mStartSampleTimeStamp;
    /**
     * Counts completed phases of the current run: even values mean the next tick checks the
     * transparent state, odd values mean it samples the color state.
     */
    private int mCount;
    /**
     * False only on the first tick of a run, which may force the transparent state and return
     * without advancing mCount.
     */
    private boolean mInited;
    /**
     * False until the first transparent phase of a run passes, so that phase checks only the type
     * and skips the voltage range check.
     */
    private boolean mIgnoreOnceAlready;
    private int mTargetSampleAmount;
    /**
     * Accepted color-state voltages of the current run, in order; replaced by a new list on every
     * start click.
     */
    private List<Integer> mColorVoltageList;
    private ScheduledFuture<?> mScheduledFuture;
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Called from the scheduler thread, so every UI change is posted with runOnUiThread; onPass
     * and onFailed also cancel the periodic task from inside its own running tick.
     */
    private final SampleCallback mSampleCallback = new SampleCallback() {
        @Override
        public void onPass(List<Integer> colorVoltageList, int colorVoltage) {
            mScheduledFuture.cancel(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResultInfoTv.setVisibility(View.VISIBLE);
                    mResultInfoTv.setTextColor(Color.GREEN);
                    String colorVoltageStr = String.format(Locale.US, "%d", colorVoltage);
                    mColorVoltageTv.setText(colorVoltageStr);
                    final long currentTimeStamp = System.currentTimeMillis();
                    final String rstInfo = String.format(Locale.US,
                            "time : %ds\nColor Voltages : %s\nnew Color Voltage = %d",
                            (currentTimeStamp - mStartSampleTimeStamp) / 1000,
                            (colorVoltageList == null ? "null" : Arrays.toString(colorVoltageList.toArray())),
                            colorVoltage);
                    mResultInfoTv.setText(rstInfo);
                    CollectColorModeVoltage.this.onTestPassed(1000L);
                    keepScreenOn(false);
                }
            });
        }

        @Override
        public void onFailed(final String info) {
            Log.i(TAG, "onFailed info = " + info);
            mScheduledFuture.cancel(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResultInfoTv.setVisibility(View.VISIBLE);
                    mResultInfoTv.setTextColor(Color.RED);
                    mResultInfoTv.setText(info);
                    // Only failure re-enables the start button so another run can begin; onPass
                    // leaves it disabled.
                    mStartSampleBtn.setEnabled(true);
                    keepScreenOn(false);
                }
            });
        }

        @Override
        public void onSample(final int count) {
            Log.i(TAG, "onSample count = " + count);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Halving the phase count shows color samples taken: after the third color
                    // sample mCount is 6 and the text reads 3/10; after the next transparent phase
                    // mCount is 7 and it still reads 3/10.
                    mSampleCountTv.setText(String.format(Locale.US, "%d/%d", count / 2, mTargetSampleAmount));
                }
            });
        }
    };

    /**
     * Keeps the display awake while a run is in progress; cleared on pass, fail and destroy.
     */
    private void keepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_color_mode_voltage);
        mColorVoltageTv = findViewById(R.id.misc_color_voltage_info);
        mStateTv = findViewById(R.id.misc_state_info);
        mVoltageTv = findViewById(R.id.misc_voltage_info);
        mSampleCountTv = findViewById(R.id.misc_count_info);
        mSampleCountLo = findViewById(R.id.misc_count_info_lo);
        mResultInfoTv = findViewById(R.id.misc_result_info);
        // Progress and result views stay hidden until a run starts.
        mSampleCountLo.setVisibility(View.INVISIBLE);
        mResultInfoTv.setVisibility(View.INVISIBLE);
        mStartSampleBtn = findViewById(R.id.misc_start_sample_btn);

        if (isInExtraTest()) {
            mTargetSampleAmount = SAMPLE_AMOUNT_FOR_AFTER_SALE;
        } else {
            mTargetSampleAmount = DEFAULT_SAMPLE_AMOUNT;
        }
        Log.i(TAG, "mTargetSampleAmount = " + mTargetSampleAmount);

        setListenersForJudgeButtons();

        mStartSampleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets all per-run state before scheduling, so a restart after failure begins
                // again from the transparent check.
                mCount = 0;
                mInited = false;
                mIgnoreOnceAlready = false;
                mStartSampleTimeStamp = System.currentTimeMillis();
                mColorVoltageList = new ArrayList<>();
                mStartSampleBtn.setEnabled(false);
                mSampleCountLo.setVisibility(View.VISIBLE);
                mResultInfoTv.setVisibility(View.VISIBLE);
                mResultInfoTv.setTextColor(Color.WHITE);
                mResultInfoTv.setText(R.string.electrochromic_collecting_color_voltage);
                mSampleCountTv.setText(String.format(Locale.US, "%d/%d", mCount, mTargetSampleAmount));
                keepScreenOn(true);
                // Runs the first tick at once, then 5 seconds after each tick finishes; the
                // single-thread executor keeps ticks from overlapping. The executor is created
                // later in onCreate, before any click can be handled.
                mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "count = " + mCount);
                        int type = OplusMiscHelper.readElectrochromicType();
                        String voltage = OplusMiscHelper.readElectrochromicVoltage();
                        updateStatus(voltage, type);
                        // On the first tick, a part not yet transparent is switched and the tick
                        // ends without advancing mCount, so the next tick repeats phase 0. If it
                        // is already transparent, the same tick goes on into the even branch.
                        if (!mInited) {
                            mInited = true;
                            if (type != ColorCtrlType.TRANSPARENT.getType()) {
                                OplusMiscHelper.writeElectrochromicType(ColorCtrlWriteType.TRANSPARENT_FTM);
                                return;
                            }
                        }

                        // Even counts check the transparent state, odd counts sample the color state
                        if (mCount % 2 == 0) {
                            // Each even tick follows a write of the transparent state, so any
                            // other type means the switch did not take effect.
                            if (type != ColorCtrlType.TRANSPARENT.getType()) {
                                Log.i(TAG, "not TRANSPARENT type, error state");
                                mSampleCallback.onFailed("switch to TRANSPARENT failed");
                                return;
                            }
                            if (mIgnoreOnceAlready) {
                                try {
                                    if (TextUtils.isEmpty(voltage)) {
                                        Log.i(TAG, "transparent state invalid voltage");
                                        mSampleCallback.onFailed("transparent state invalid voltage");
                                        return;
                                    }
                                    // A non-numeric string throws here and is reported through the
                                    // catch below as a parse failure.
                                    int v = Integer.parseInt(voltage.trim());
                                    if (!CompareUtils.isInRange(ElectrochromicManager.getTransparentStateVoltageRange(), v)) {
                                        mSampleCallback.onFailed("transparent state voltage out of range");
                                        return;
                                    }
                                } catch (Exception e) {
                                    Log.i(TAG, e.getMessage());
                                    mSampleCallback.onFailed("transparent state parse voltage failed");
                                    return;
                                }

                            }
                            mIgnoreOnceAlready = true;
                            // Requests the color state; the next tick, now with an odd count,
                            // checks that it took effect and samples it.
                            OplusMiscHelper.writeElectrochromicType(ColorCtrlWriteType.COLOR_FTM);
                        } else if (mCount % 2 == 1) {
                            // The previous tick requested the color state, so any other type fails
                            // the run.
                            if (type != ColorCtrlType.COLOR.getType()) {
                                Log.i(TAG, "not COLOR type, error state");
                                mSampleCallback.onFailed("switch to COLOR failed");
                                return;
                            }
                            try {
                                if (TextUtils.isEmpty(voltage)) {
                                    Log.i(TAG, "color state invalid voltage");
                                    mSampleCallback.onFailed("color state invalid voltage");
                                    return;
                                }
                                int v = Integer.parseInt(voltage.trim());
                                if (!CompareUtils.isInRange(ElectrochromicManager.getColorStateVoltageRange(), v)) {
                                    mSampleCallback.onFailed("color state voltage out of range");
                                    return;
                                }
                                // Only readings inside the color range are kept; the run fails on
                                // the first bad one.
                                mColorVoltageList.add(v);
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage());
                                mSampleCallback.onFailed("color state parse voltage failed");
                                return;
                            }

                            // Switches back to transparent only when more samples are needed, so
                            // after the last sample the part stays in the color state.
                            if (mColorVoltageList != null && mColorVoltageList.size() < mTargetSampleAmount) {
                                OplusMiscHelper.writeElectrochromicType(ColorCtrlWriteType.TRANSPARENT_FTM);
                            }
                        }
                        // Advanced only after a phase succeeds; every failure path returns before
                        // this point.
                        mCount++;
                        mSampleCallback.onSample(mCount);
                        // Reached once the last color sample is added: with a target of 10 this
                        // happens when mCount becomes 20.
                        if (mColorVoltageList != null && mColorVoltageList.size() == mTargetSampleAmount) {
                            Log.i(TAG, "color voltage list : " + Arrays.toString(mColorVoltageList.toArray()));
                            // The first sample is dropped before averaging
                            mColorVoltageList.remove(0);
                            int sum = 0;
                            for (Integer v : mColorVoltageList) {
                                sum += v;
                            }
                            // The list now holds one fewer entry than the target. Example with
                            // target 5 and samples 100, 200, 210, 190, 200: 100 is dropped, the
                            // sum is 800 and the average is 200. Integer division truncates any
                            // remainder.
                            int average = sum / (mTargetSampleAmount - 1);
                            String colorVoltageStr = String.format(Locale.US, "%d", average);
                            // Pass is reported only if writing the average succeeds; otherwise the
                            // run fails with the list already trimmed.
                            if (OplusMiscHelper.writeColorCtrlAverageVoltage(colorVoltageStr)) {
                                mSampleCallback.onPass(mColorVoltageList, average);
                            } else {
                                mSampleCallback.onFailed("save voltage failed");
                            }
                        }
                    }
                }, 0, 5, TimeUnit.SECONDS);
            }
        });
        // Single thread shared with the sampling task; this first read is queued before any run,
        // so the screen shows the current state and voltage on entry.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String voltage = OplusMiscHelper.readElectrochromicVoltage();
                int type = OplusMiscHelper.readElectrochromicType();
                updateStatus(voltage, type);
            }
        });
        if (isInExtraTest()) {
            showConfirmDialog();
        }
        // Shows the average stored earlier, if any, before a new run replaces it.
        String currendCollectionAverageColorVoltage = OplusMiscHelper.readColorCtrlAverageVoltage();
        if (!TextUtils.isEmpty(currendCollectionAverageColorVoltage)) {
            mColorVoltageTv.setText(currendCollectionAverageColorVoltage);
        }
    }

    /**
     * Non-cancelable after-sale prompt. Yes enables the start button for sampling; No disables it
     * and reports the test as passed without sampling.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.electrochromic_test_after_sale_message)
                .setCancelable(false)
                .setPositiveButton(R.string.electrochromic_test_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mStartSampleBtn.setEnabled(true);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.electrochromic_test_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mStartSampleBtn.setEnabled(false);
                                dialog.dismiss();
                                onTestPassed();
                            }
                        });
        AlertDialog alert = builder.create();
        // Lets the prompt appear over the lock screen.
        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        alert.show();
    }


    /**
     * Cancels the periodic task and interrupts any running tick so no callbacks reach a destroyed
     * activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        keepScreenOn(false);
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }
        mScheduledExecutorService.shutdownNow();
    }

    /**
     * Called from the background thread; logs, then posts the type name and raw voltage to the UI,
     * showing blank text for a null or empty voltage.
     */
    private void updateStatus(final String voltage, final int type) {
        Log.i(TAG, "updateStatus, voltage = " + (voltage == null ? "" : voltage.trim()) + ", type = " + ColorCtrlType.getName(type));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTv.setText(ColorCtrlType.getName(type));
                if (TextUtils.isEmpty(voltage)) {
                    mVoltageTv.setText("");
                } else {
                    mVoltageTv.setText(voltage);
                }
            }
        });
    }

    /**
     * In model test the judge bar is shown with the pass button hidden, so only reset and fail can
     * be chosen by hand, finishing with result codes 2 and 3. Outside model test the bar is
     * hidden.
     */
    private void setListenersForJudgeButtons() {
        RelativeLayout judgeLayout = findViewById(R.id.judgetment_layout);
        if (isInModelTest()) {
            judgeLayout.setVisibility(View.VISIBLE);
            final Button passButton = findViewById(R.id.pass);
            passButton.setVisibility(View.GONE);
            Button resetButton = findViewById(R.id.reset);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(2);
                    finish();
                }
            });
            Button failButton = findViewById(R.id.fail);
            failButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(3);
                    finish();
                }
            });
        } else {
            judgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Progress and outcome hooks for the sampling task; onSample receives mCount after it has been
     * advanced.
     */
    interface SampleCallback {
        void onPass(List<Integer> colorVoltageList, int colorVoltage);

        void onFailed(String info);

        void onSample(int count);
    }
}
