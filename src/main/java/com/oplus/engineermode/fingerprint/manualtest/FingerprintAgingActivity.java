/*
 * Runs a fingerprint sensor aging test. It picks a vendor-specific FingerprintAgingTask from the
 * sensor id string, starts and stops it from one button, and shows a timer plus pass/fail counts
 * reported through mFingerprintAgingCallback. Normal mode ties init/deinit to onResume/onPause and
 * keeps the screen on while running. Interference mode (AGING_MODE extra equal to
 * INTERFERENCE_AGING) initializes once in onCreate, runs across pauses, and holds a partial wake
 * lock and a key interceptor instead. mIsAging is the shared flag that clicks toggle and that
 * failure and teardown reset.
 */
package com.oplus.engineermode.fingerprint.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingOtherTask;
import com.oplus.engineermode.fingerprint.base.FingerprintAgingTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.goodix.GoodixFingerprintAgingTask;
import com.oplus.engineermode.fingerprint.base.goodixg5.GoodixG5FingerprintAgingTask;
import com.oplus.engineermode.fingerprint.base.goodixg5.GoodixG6FingerprintAgingTask;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Locale;

public class FingerprintAgingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "FP_APK FingerprintAgingActivity";
    private Button mSwitchAgingBtn;
    private Chronometer mTimerChronometer;
    private FingerprintAgingTask mFingerprintAgingTask;

    /**
     * True between a start click and the next stop click, failure callback, normal-mode pause or
     * destroy; it decides whether a click starts or stops.
     */
    private boolean mIsAging = false;
    private TextView mCounterTextView;
    private TextView mAgingFailTextView;
    private final KeyEventInterceptor mKeyEventInterceptor =
            new KeyEventInterceptor(this, TAG, null);
    /**
     * Set once from the launching intent and never changed; it selects the lifecycle-bound mode or
     * the long-running mode.
     */
    private boolean mInterferenceAging;
    private PowerManager.WakeLock mParticalWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_aging_layout);
        mTimerChronometer = findViewById(R.id.timer_chronometer);
        mTimerChronometer.setFormat(getString(R.string.fingerprint_aging_time) + "%s");
        mCounterTextView = findViewById(R.id.aging_counts);
        mAgingFailTextView = findViewById(R.id.aging_result);
        mSwitchAgingBtn = findViewById(R.id.switch_aging_btn);
        mSwitchAgingBtn.setOnClickListener(this);
        mInterferenceAging = "INTERFERENCE_AGING".equals(getIntent().getStringExtra("AGING_MODE"));
        Log.i(TAG, "mInterferenceAging = " + mInterferenceAging);
        // Created here but acquired only when interference aging starts, keeping the CPU awake
        // while the screen may be off.
        mParticalWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK, TAG);
        String fingerprintInfo = FingerprintHelper.getFingerprintId();
        if (!TextUtils.isEmpty(fingerprintInfo)) {
            // For example an id ending "_G5" gives the G5 task with false, "_G6", "_G6_7.0" or
            // "_G7" the G6 task, "_G5AREA" the G5 task with true, and any other "G_" id the
            // generic Goodix task.
            if (fingerprintInfo.startsWith("G_")) {
                if (fingerprintInfo.endsWith("_G5")) {
                    mFingerprintAgingTask = new GoodixG5FingerprintAgingTask(this,
                            Looper.getMainLooper(), false);
                } else if (fingerprintInfo.endsWith("_G6")
                        || fingerprintInfo.endsWith("_G6_7.0")
                        || fingerprintInfo.endsWith("_G7")) {
                    mFingerprintAgingTask = new GoodixG6FingerprintAgingTask(this,
                            Looper.getMainLooper(), false);
                } else if (fingerprintInfo.endsWith("_G5AREA")) {
                    mFingerprintAgingTask = new GoodixG5FingerprintAgingTask(this,
                            Looper.getMainLooper(), true);
                } else {
                    mFingerprintAgingTask = new GoodixFingerprintAgingTask(this, getMainLooper());
                }
            } else if (fingerprintInfo.startsWith("S_")
                    || fingerprintInfo.startsWith("E_")
                    || fingerprintInfo.startsWith("JIIOV_03")) {
                mFingerprintAgingTask = new FingerprintAgingOtherTask(this, getMainLooper());
            }

            // Checked after the chain, but a "Q_" id cannot match any earlier prefix, so this only
            // assigns the Goodix task for "Q_" sensors.
            if (fingerprintInfo.startsWith("Q_")) {
                mFingerprintAgingTask = new GoodixFingerprintAgingTask(this, getMainLooper());
            }
        }

        if (mFingerprintAgingTask != null) {
            // Interference aging keeps the task initialized across pause/resume.
            if (mInterferenceAging) {
                mFingerprintAgingTask.init(mFingerprintAgingCallback);
            }
        } else {
            Log.i(TAG, "unknown fingerprint type");
            // With no matching task the button stays disabled, since onResume re-enables it only
            // when a task exists.
            mSwitchAgingBtn.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs in both modes and releases everything a start may have taken: interceptor,
        // screen-on flag, wake lock, then the task is stopped before it is deinitialized.
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mParticalWakeLock != null && mParticalWakeLock.isHeld()) {
            mParticalWakeLock.release();
        }
        if (mFingerprintAgingTask != null) {
            mFingerprintAgingTask.stopAging();
            mFingerprintAgingTask.deinit();
            mIsAging = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a panel refresh setting while visible, using 3 on 120 Hz panels and 1 on 90 Hz
        // panels; onPause makes the matching false call with the same value.
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, true, 3);
        } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, true, 1);
        }
        // Normal mode re-inits on every resume because onPause deinits; interference mode was
        // initialized in onCreate and is skipped.
        if (!mInterferenceAging && mFingerprintAgingTask != null) {
            mSwitchAgingBtn.setEnabled(true);
            mSwitchAgingBtn.setText(R.string.fingerprint_start_aging);
            mFingerprintAgingTask.init(mFingerprintAgingCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interference mode is left running through a pause, whereas normal mode stops, deinits
        // and disables the button so the next resume starts from a fresh init.
        if (!mInterferenceAging) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mSwitchAgingBtn.setEnabled(false);
            if (mFingerprintAgingTask != null) {
                mFingerprintAgingTask.stopAging();
                mFingerprintAgingTask.deinit();
                mTimerChronometer.stop();
                mIsAging = false;
            }
        }
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, false, 3);
        } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, false, 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_aging_btn) {
            if (!mIsAging) {
                if (mFingerprintAgingTask != null) {
                    if (mInterferenceAging) {
                        // Interference mode registers the key interceptor and holds the CPU awake
                        // rather than keeping the screen on.
                        mKeyEventInterceptor.registerKeyEventInterceptor(2);
                        if (mParticalWakeLock != null && !mParticalWakeLock.isHeld()) {
                            mParticalWakeLock.acquire();
                        }
                    } else {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    mSwitchAgingBtn.setText(R.string.fingerprint_stop_aging);
                    mFingerprintAgingTask.startAging();
                    // The base is reset to now on every start, so the displayed time covers only
                    // the current run.
                    mTimerChronometer.setBase(SystemClock.elapsedRealtime());
                    mTimerChronometer.start();
                    mIsAging = true;
                }

            } else {
                if (mFingerprintAgingTask != null) {
                    if (mInterferenceAging) {
                        mKeyEventInterceptor.unregisterKeyEventInterceptor();
                        if (mParticalWakeLock != null && mParticalWakeLock.isHeld()) {
                            mParticalWakeLock.release();
                        }
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    mSwitchAgingBtn.setText(R.string.fingerprint_start_aging);
                    mFingerprintAgingTask.stopAging();
                    mTimerChronometer.stop();
                    mIsAging = false;
                }
            }
        }
    }

    private final FingerprintAgingCallback mFingerprintAgingCallback =
            new FingerprintAgingCallback() {
        @Override
        public void onAgingFailed(final int errorCode) {
            Log.i(TAG, "onAgingFailed errorCode = " + errorCode);
            // State and views change only inside runOnUiThread, so mIsAging and the widgets are
            // touched from the same thread as onClick.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failure ends the run like a stop click: flag cleared, task stopped, and
                    // interference resources released.
                    mIsAging = false;
                    if (mFingerprintAgingTask != null) {
                        mFingerprintAgingTask.stopAging();
                    }
                    if (mInterferenceAging) {
                        mKeyEventInterceptor.unregisterKeyEventInterceptor();
                        if (mParticalWakeLock != null && mParticalWakeLock.isHeld()) {
                            mParticalWakeLock.release();
                        }
                    }

                    // The resource release above still runs while finishing; only the view updates
                    // are skipped.
                    if (isFinishing()) {
                        return;
                    }
                    mAgingFailTextView.setVisibility(View.VISIBLE);
                    // Error code 96 has its own string resource; any other code is shown as a
                    // number, e.g. 5 reads "Test Fail with error code: 5".
                    if (errorCode == 96) {
                        mAgingFailTextView.setText(R.string.errorcode_0x60);
                    } else {
                        mAgingFailTextView.setText(
                                String.format(Locale.US, "Test Fail with error code: %d", errorCode));
                    }
                    mTimerChronometer.stop();
                    mSwitchAgingBtn.setText(R.string.fingerprint_start_aging);
                }
            });
        }

        @Override
        public void onAgingCountUpdate(final int count, final int errorCount) {
            Log.i(TAG, "onAgingCountUpdate count = " + count);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // For count 12 and errorCount 1 this shows "<label> PASS:12 : FAIL:1";
                    // Locale.US keeps the digits ASCII.
                    mCounterTextView.setText(String.format(Locale.US, "%s PASS:%d : FAIL:%d",
                            getString(R.string.fingerprint_aging_count), count, errorCount));
                }
            });
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // Attach and detach of the fingerprint icon view are only logged.
            Log.i(TAG, "fingerprint icon shown");
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            Log.i(TAG, "fingerprint icon hided");
        }
    };
}
