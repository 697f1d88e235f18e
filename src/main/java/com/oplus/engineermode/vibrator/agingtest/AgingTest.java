/*
 * Runs endless vibrator aging tests in four patterns (short, long, mix and hyperthermia) and picks
 * one of three drive paths from the device feature flags. On V3 linear motors an AIDLThread plays
 * HAL effect ids with fixed block times, and a completion callback switches the motor off after
 * each effect. On V4 a periodic task on a single-thread executor switches the motor off and sets a
 * test mode through the Oplus HAL cache. Otherwise a VibrateThread walks an on/off timing waveform
 * through EngineerHidlHelper. Start buttons stay disabled until onVibrationFinish re-enables them
 * on the UI thread. cancelVibrate stops whichever path is running and is also called from onStop.
 */
package com.oplus.engineermode.vibrator.agingtest;

import android.hardware.vibrator.IVibratorCallback;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;
import com.oplus.engineermode.vibrator.base.VibratorHalCache;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AgingTest extends AutoTestItemActivity {
    private static final String TAG = "AgingTest";

    private TextView mShortStartBtn;
    private TextView mLongStartBtn;
    private TextView mMixStartBtn;
    private TextView mHyperthermiaStartBtn;

    private TextView mCancelBtn;
    private TextView mStatus;

    /**
     * Incremented by the HAL completion callback on a binder thread, and reset to zero by the
     * AIDLThread constructor and its cancel; volatile so those threads see each other's writes.
     */
    private volatile int mAgingCount;
    /**
     * Set true by each completed effect and reset to false when a new AIDLThread is built.
     */
    private volatile boolean mAgingOnceDone = false;

    /**
     * Replaced on every fallback start; cancelVibrate stops only the thread referenced here.
     */
    private volatile VibrateThread mThread;
    /**
     * The V3 effect thread, replaced by each startVibrate call and cancelled only when the V3 flag
     * is set.
     */
    private volatile AIDLThread mAIDLThread;

    /**
     * Single worker thread, so V4 periodic runs and the queued motor-off task in cancelVibrate
     * never overlap and run in submission order.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Handle of the current V4 periodic task; it is cancelled before a new one is scheduled, on
     * cancel and on destroy, so at most one runs at a time.
     */
    private ScheduledFuture<?> mScheduledFuture;

    private VibratorHalCache mVibratorHalCache;

    private OplusVibratorHalCache mOplusVibratorHalCache;

    /**
     * Passed to every perform call; the HAL calls onComplete when one effect finishes.
     */
    private final IVibratorCallback mIVibratorCallback = new IVibratorCallback.Stub() {
        @Override
        public void onComplete() throws RemoteException{
            Log.d(TAG,"Vibrator Complete, mAgingCount:" + mAgingCount);
            mAgingOnceDone = true;
            // Locks the stub object, not the activity, so concurrent completions update the count
            // one at a time.
            synchronized (this) {
                mAgingCount++;

                // On V3 motors the motor is switched off after every completed effect, before the
                // thread's block time for that step ends.
                if (DevicesFeatureOptions.isLinearVibratorV3() && mVibratorHalCache.getInstance() != null) {
                    try {
                        mVibratorHalCache.getInstance().off();
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException:" + e.getMessage());
                    } catch (IllegalArgumentException e1) {
                        Log.d(TAG, "IllegalArgumentException:" + e1.getMessage());
                    }

                }
            }
        }

        @Override
        public IBinder asBinder() {
            // Returns the stub itself, so the HAL talks to this object directly as the binder.
            return this;
        }

        @Override
        public String getInterfaceHash() throws RemoteException {
            return null;
        }

        @Override
        public int getInterfaceVersion() throws RemoteException {
            return 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_long_period_layout);
        setTitle(R.string.vibrator_long_period_test);

        // Created only here; onDestroy shuts it down, so it lives exactly as long as the activity.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        mShortStartBtn = findViewById(R.id.short_vibrate);
        mShortStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling all start buttons prevents a second test from starting; they are
                // enabled again only through onVibrationFinish.
                setBtnsEnable(false);
                startShortVibrate();
            }
        });

        mLongStartBtn = findViewById(R.id.long_vibrate);
        mLongStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnsEnable(false);
                startLongVibrate();
            }
        });

        mMixStartBtn = findViewById(R.id.mix_vibrate);
        mMixStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnsEnable(false);
                startMixVibrate();
            }
        });

        mHyperthermiaStartBtn = findViewById(R.id.hyperthermia_vibrate);
        mHyperthermiaStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnsEnable(false);
                startHyperthermiaVibrate();
            }
        });

        mCancelBtn = findViewById(R.id.cancel_vibrate);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the buttons alone; they come back when the stopped thread or the
                // queued motor-off task calls onVibrationFinish.
                cancelVibrate();
            }
        });

        mStatus = findViewById(R.id.vibrate_status);
        // Both HAL caches are created after the click listeners, which is safe because listeners
        // only run after onCreate returns.
        mVibratorHalCache = new VibratorHalCache();
        mOplusVibratorHalCache = new OplusVibratorHalCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts a run in progress, for example one blocked in SystemClock.sleep
        // during the mix pattern.
        if (null != mScheduledFuture) {
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
        // shutdown still runs the motor-off task that onStop queued, and the executor cannot be
        // reused afterwards. A new one is only created in onCreate.
        mScheduledExecutorService.shutdown();
    }

    /**
     * Short pulses: on V3 effect 8 with a 30 or 40 ms block, on V4 test mode 1 every 30 ms, and
     * otherwise a waveform of 10 ms on at amplitude 1 followed by 20 ms off, repeated from index
     * 0.
     */
    private void startShortVibrate() {
        long[] mTimings = {10, 20};
        int[] mAmplitudes = {1, 0};
        int index = 0;
        final int repeat = 10_000_000;

        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            String range = DevicesFeatureOptions.getLinearVibratorResonantFrequencyRange();
            Log.i(TAG, "range:" + range);
            // Only a frequency range string beginning with "[120," gets the longer 40 ms block;
            // every other range uses 30 ms.
            if (range.startsWith("[120,")) {
                long vibrateEachTime = 40;
                Log.i(TAG, "vibrateEachTime:" + vibrateEachTime);
                startVibrate(new int[] {8}, 2,
                                    repeat, new long[] {vibrateEachTime});
            } else {
                long vibrateEachTime = 30;
                Log.i(TAG, "vibrateEachTime:" + vibrateEachTime);
                startVibrate(new int[] {8}, 2,
                                    repeat, new long[] {vibrateEachTime});
            }
        } else if(DevicesFeatureOptions.isLinearVibratorV4()) {

            // Cancelling any earlier task first keeps two periodic tasks from driving the motor at
            // once.
            if(null != mScheduledFuture) {
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }
            // With a fixed delay, each wait starts when the previous run ends, so 10,000,000 runs
            // take at least 10,000,000 × 30 ms = 300,000 s, about 83 hours.
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
            new Runnable(){
                // Each scheduled Runnable has its own counter, so every start counts from zero.
                private int mRepeatCount;
                @Override
                public void run(){
                    if (mRepeatCount < repeat) {
                        // While the HAL instance is null, the run neither drives the motor nor
                        // advances the count, so the task keeps retrying at the same period.
                        if (mOplusVibratorHalCache.getInstance() != null) {
                            try {
                                mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                                mOplusVibratorHalCache.getInstance().setMotorOldTest(1);
                            } catch (RemoteException e) {
                                Log.i(TAG, e.getMessage());
                            } catch (IllegalArgumentException e1) {
                                Log.d(TAG, "IllegalArgumentException:" + e1.getMessage());
                            }
                            notifyProgress(repeat, ++mRepeatCount);
                        }
                    } else {
                        // Once the count reaches repeat, the motor is switched off, the UI is
                        // reset and the task cancels its own future so it stops rescheduling.
                        switchMotorOffAndFinish();
                        mScheduledFuture.cancel(true);
                    }
                }
            }, 0, 30, TimeUnit.MILLISECONDS);
        } else {
            // Repeat index 0 makes VibrateThread loop the whole pattern; repeat caps the number of
            // full cycles.
            startVibrateInner(new Waveform(mTimings, mAmplitudes, index), repeat);
        }
    }

    /**
     * Long pulses: on V3 effect 52 with a 3000 ms block, on V4 test mode 2 every 3 s, and
     * otherwise 2000 ms on at amplitude 2 followed by 1000 ms off, so each path has a 3 s cycle.
     */
    private void startLongVibrate() {
        long[] mTimings = {2000, 1000};
        int[] mAmplitudes = {2, 0};
        int index = 0;
        final int repeat = 1_000_000;

        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            startVibrate(new int[] {52},
                         2, repeat, new long[] {3000});
        } else if (DevicesFeatureOptions.isLinearVibratorV4()){
            if(null != mScheduledFuture) {
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }

            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                    new Runnable() {
                        private int mRepeatCount;

                        @Override
                        public void run() {
                            if (mRepeatCount < repeat) {
                                if (mOplusVibratorHalCache.getInstance() != null) {
                                    try {
                                        mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                                        mOplusVibratorHalCache.getInstance().setMotorOldTest(2);
                                    } catch (RemoteException e) {
                                        Log.i(TAG, e.getMessage());
                                    } catch (IllegalArgumentException e1) {
                                        Log.d(TAG, "IllegalArgumentException:" + e1.getMessage());
                                    }
                                    notifyProgress(repeat, ++mRepeatCount);
                                }
                            } else {
                                switchMotorOffAndFinish();
                                mScheduledFuture.cancel(true);
                            }
                        }
                    }, 0, 3, TimeUnit.SECONDS);
        } else {
            startVibrateInner(new Waveform(mTimings, mAmplitudes, index), repeat);
        }
    }

    private void startMixVibrate() {
        // One long segment, ten 10/20 ms short pulses and a 500 ms pause: 2000 + 1000 + 10 × 30 +
        // 500 = 3800 ms per cycle, 23 timings matched by 23 amplitudes.
        long[] mTimings = {2000, 1000,
                10, 20,
                10, 20,
                10, 20,
                10, 20,
                10, 20,
                10, 20,
                10, 20,
                10, 20,
                10, 20,
                10, 20,
                500};
        int[] mAmplitudes = {2, 0,
                1, 0,
                1, 0,
                1, 0,
                1, 0,
                1, 0,
                1, 0,
                1, 0,
                1, 0,
                1, 0,
                1, 0,
                0};
        int index = 0;

        final int repeat = 1_000_000;
        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            // Eleven effect ids match the eleven block times one for one, because AIDLThread uses
            // the same index into both arrays.
            startVibrate(new int[] {52, 8,
                    8, 8, 8,
                    8, 8, 8,
                    8, 8, 8},
                    2, repeat,
                    new long[]{3000, 30, 30, 30, 30, 30, 30, 30, 30, 30, 500});
        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
            if (null != mScheduledFuture) {
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }

            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                    new Runnable() {
                        private int mRepeatCount;

                        @Override
                        public void run() {
                            if (mRepeatCount < repeat) {
                                if (mOplusVibratorHalCache.getInstance() != null) {
                                    try {
                                        mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                                        mOplusVibratorHalCache.getInstance().setMotorOldTest(2);
                                        // The sleeps run on the executor thread, so one run takes
                                        // about 3000 + 10 × 30 = 3300 ms and, with the 500 ms
                                        // delay, a cycle takes about 3.8 s like the waveform.
                                        SystemClock.sleep(3000);
                                        for (int i = 0; i < 10; ++i) {
                                            mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                                            mOplusVibratorHalCache.getInstance().setMotorOldTest(1);
                                            SystemClock.sleep(30);
                                        }
                                    } catch (RemoteException e) {
                                        Log.i(TAG, e.getMessage());
                                    } catch (IllegalArgumentException e1) {
                                        Log.d(TAG, "IllegalArgumentException:" + e1.getMessage());
                                    }
                                    notifyProgress(repeat, ++mRepeatCount);
                                }
                            } else {
                                switchMotorOffAndFinish();
                                mScheduledFuture.cancel(true);
                            }
                        }
                    }, 0, 500, TimeUnit.MILLISECONDS);
        } else {
            startVibrateInner(new Waveform(mTimings, mAmplitudes, index), repeat);
        }
    }

    /**
     * Hyperthermia: 2000 ms on at amplitude 3 followed by 100 ms off, a 2100 ms cycle that matches
     * the V3 block time and the V4 delay.
     */
    private void startHyperthermiaVibrate() {
        long[] mTimings = {2000, 100};
        int[] mAmplitudes = {3, 0};
        int index = 0;
        final int repeat = 100_000_000;

        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            startVibrate(new int[]{51},
                         2, repeat, new long[]{2100});
        } else if (DevicesFeatureOptions.isLinearVibratorV4()){
            if(null != mScheduledFuture) {
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                    new Runnable() {
                        private int mRepeatCount;

                        @Override
                        public void run() {
                            if (mRepeatCount < repeat) {
                                if (mOplusVibratorHalCache.getInstance() != null) {
                                    try {
                                        mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                                        mOplusVibratorHalCache.getInstance().setMotorOldTest(3);
                                    } catch (RemoteException e) {
                                        Log.i(TAG, e.getMessage());
                                    } catch (IllegalArgumentException e1) {
                                        Log.d(TAG, "IllegalArgumentException:" + e1.getMessage());
                                    }
                                    notifyProgress(repeat, ++mRepeatCount);
                                }
                            } else {
                                switchMotorOffAndFinish();
                                mScheduledFuture.cancel(true);
                            }
                        }
                    }, 0, 2100, TimeUnit.MILLISECONDS);
        } else {
            startVibrateInner(new Waveform(mTimings, mAmplitudes, index), repeat);
        }
    }

    /**
     * Stops whichever of the three paths is active; called from the cancel button and from onStop.
     */
    private void cancelVibrate() {
        // The effect thread is cancelled only on V3 devices, the only path that starts it.
        if (DevicesFeatureOptions.isLinearVibratorV3() && null != mAIDLThread) {
            mAIDLThread.cancel();
        }
        if (null != mThread) {
            mThread.cancel();
        }

        if (null != mScheduledFuture) {
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
            // Queued on the same single-thread executor, so the motor is switched off after any
            // run that is still in progress.
            mScheduledExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    switchMotorOffAndFinish();
                }
            });
        }
    }

    /**
     * onVibrationFinish is called even when the HAL instance is null, so the UI is always reset.
     */
    private void switchMotorOffAndFinish() {
        if (mOplusVibratorHalCache.getInstance() != null) {
            try {
                mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
            } catch (RemoteException e) {
                Log.i(TAG, e.getMessage());
            } catch (IllegalArgumentException e1) {
                Log.d(TAG, "IllegalArgumentException:" + e1.getMessage());
            }
        }
        onVibrationFinish();
    }

    /**
     * Overwrites mThread, so only the most recent fallback thread can be cancelled.
     */
    private void startVibrateInner(Waveform mWaveform, int repeat) {
        mThread = new VibrateThread(mWaveform, repeat);
        mThread.start();
    }

    /**
     * Parameters are passed straight to AIDLThread, whose constructor resets the shared aging
     * counters before the thread starts.
     */
    private void startVibrate(int[] mEffectType, int mEffectStrength, int mMaxRepeatCount, long[] mBlockTime) {
        mAIDLThread = new AIDLThread(mEffectType, mEffectStrength, mMaxRepeatCount, mBlockTime);
        Log.d(TAG, mAIDLThread.toString());
        mAIDLThread.start();
    }

    /**
     * Only amplitudes 1 to 3 start the motor; any other value, including 0 for off segments, does
     * nothing. The duration is narrowed to int.
     */
    private void doVibratorOn(long mTiming, int amplitude) {
        switch (amplitude) {
            case 1:
            case 2:
            case 3:
                EngineerHidlHelper.startAgeVibrate((int) mTiming, amplitude);
                break;
        }
    }

    private void setBtnsEnable(boolean isEnabled) {
        mShortStartBtn.setEnabled(isEnabled);
        mLongStartBtn.setEnabled(isEnabled);
        mMixStartBtn.setEnabled(isEnabled);
        mHyperthermiaStartBtn.setEnabled(isEnabled);
    }

    /**
     * Posted to the UI thread because it is called from worker threads and the executor.
     */
    private void onVibrationFinish() {
        Log.d(TAG, "onVibrationFinish");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBtnsEnable(true);
                mStatus.setText("Not Start");
            }
        });
    }

    /**
     * Example: max 1,000,000 and progress 50 give 50 / 1,000,000 × 100 = 0.005, shown as "0.005%";
     * Locale.US keeps the decimal point a dot.
     */
    private void notifyProgress(int max, int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setText(String.format(Locale.US, "Total:%s\nCurrent:%s\nProgress:%.3f%%",
                        max, progress, 1.0f * progress / max * 100f));
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the test, and for V4 queues the motor-off task before onDestroy
        // shuts the executor down.
        cancelVibrate();
    }

    /**
     * Plays a Waveform cycle by cycle up to mMaxRepeatCount. Its own monitor guards mForceStop,
     * and waits inside that monitor let cancel wake a pending delay early.
     */
    private class VibrateThread extends Thread {
        /**
         * Written by cancel under the monitor; the run loop holds the monitor except while wait()
         * releases it, so the change is seen after each wait.
         */
        private boolean mForceStop;
        private int mMaxRepeatCount;

        /**
         * Counts completed passes through the pattern, not single segments.
         */
        private int mCurrentRepeatCount;

        private final Waveform mWaveform;

        VibrateThread(Waveform mWaveform, int mMaxRepeatCount) {
            this.mWaveform = mWaveform;
            this.mMaxRepeatCount = mMaxRepeatCount;
        }

        // Waits up to duration ms (or until stopped) and returns the time actually waited.
        private long delayLocked(long duration) {
            // The remaining time is recomputed from a fixed deadline, so spurious or interrupted
            // wakeups do not shorten the wait. Overshoot makes remaining negative: for a 20 ms
            // wait that ends at 22 ms the result is 22. The caller must hold this monitor because
            // wait() requires it.
            if (duration > 0) {
                final long bedtime = duration + android.os.SystemClock.uptimeMillis();
                long remaining = duration;
                do {
                    try {
                        this.wait(remaining);
                    } catch (InterruptedException e) {
                    }
                    if (mForceStop) {
                        break;
                    }
                } while ((remaining = bedtime - SystemClock.uptimeMillis()) > 0);
                return duration - remaining;
            }
            return 0;
        }

        @Override
        public void run() {
            // The monitor is held for the whole playback; cancel can only get it while delayLocked
            // is inside wait().
            synchronized (this) {
                long mTimings[] = mWaveform.getTimings();
                final int len = mTimings.length;
                long onDuration = 0;
                int[] mAmplitudes = mWaveform.getAmplitudes();
                int index = 0;
                // A negative repeat index means the pattern plays once; otherwise playback jumps
                // back to that index after the last segment.
                int repeat = mWaveform.getRepeatIndex();

                while (!mForceStop && mCurrentRepeatCount < mMaxRepeatCount) {
                    if (index < len) {
                        final int amplitude = mAmplitudes[index];
                        final long duration = mTimings[index++];
                        // Zero or negative durations are skipped without waiting or touching the
                        // motor.
                        if (duration <= 0) {
                            continue;
                        }
                        if (amplitude != 0) {
                            // The motor is started once for a whole run of consecutive nonzero
                            // segments, with their summed length. Each wait then subtracts from
                            // onDuration until it reaches zero. Example: in the short pattern
                            // index 0 gives 10 ms, one start, then a 10 ms wait leaves 0.
                            if (onDuration <= 0) {
                                onDuration = getTotalOnDuration(mTimings, mAmplitudes, index - 1, repeat);
                                doVibratorOn(onDuration, amplitude);
                            }
                        }
                        long waitTime = delayLocked(duration);
                        if (amplitude != 0) {
                            // Subtracting the time actually waited keeps onDuration in step with
                            // the motor even if a wait overshoots or is cut short.
                            onDuration -= waitTime;
                        }
                    } else {
                        // The end of the pattern ends one cycle: playback stops here for a
                        // negative repeat index, otherwise it wraps back and the cycle is counted.
                        if (repeat < 0) {
                            break;
                        } else {
                            index = repeat;
                        }

                        mCurrentRepeatCount++;
                        // Progress is posted on the first cycle, every 50th cycle and the last
                        // cycle, which limits UI posts.
                        if ((mCurrentRepeatCount % 50) == 0 || mCurrentRepeatCount == mMaxRepeatCount
                                || mCurrentRepeatCount == 1) {
                            notifyProgress(mMaxRepeatCount, mCurrentRepeatCount);
                        }
                    }
                }
            }
            // Called after the monitor is released, whether the loop ended by count, by cancel or
            // by a one-shot pattern.
            onVibrationFinish();
        }

        public void cancel() {
            synchronized (this) {
                // Sets the stop flag on the thread in mThread and wakes its wait so the delay ends
                // early.
                mThread.mForceStop = true;
                mThread.notify();
            }
        }

        /**
         * Sums consecutive nonzero-amplitude segments from startIndex, wrapping to repeatIndex at
         * the end, and stops at the first zero amplitude. Example: mix from index 0 gives 2000
         * because index 1 is off. A pattern with no off segment wraps back to startIndex and
         * returns 1000 instead of looping forever.
         */
        private long getTotalOnDuration(long[] pattern, int[] amplitudes, int startIndex, int repeatIndex) {
            int i = startIndex;
            long timing = 0;

            while (amplitudes[i] != 0) {
                timing += pattern[i++];
                if (i >= pattern.length) {
                    if (repeatIndex < 0) {
                        return timing;
                    }
                    i = repeatIndex;
                }
                if (i == startIndex) {
                    return 1000;
                }
            }
            return timing;
        }
    }

    /**
     * Immutable holder of a timing/amplitude pattern and its repeat index. The constructor copies
     * both arrays, but the getters return those copies directly.
     */
    public static class Waveform {
        private final long[] mTimings;
        private final int[] mAmplitudes;
        private final int mRepeat;

        public Waveform(long[] timings, int[] amplitudes, int repeat) {
            mTimings = new long[timings.length];
            System.arraycopy(timings, 0, mTimings, 0, timings.length);
            mAmplitudes = new int[amplitudes.length];
            System.arraycopy(amplitudes, 0, mAmplitudes, 0, amplitudes.length);
            mRepeat = repeat;
        }

        public int[] getAmplitudes() {
            return mAmplitudes;
        }

        public int getRepeatIndex() {
            return mRepeat;
        }

        public long[] getTimings() {
            return mTimings;
        }
    }

    /**
     * Plays each effect id in turn with a fixed strength and waits the matching block time; one
     * full pass counts as one cycle, up to mMaxRepeatCount passes. Its own monitor guards the stop
     * flag.
     */
    private class AIDLThread extends Thread {
        private boolean mAIDLForceStop;
        private int mMaxRepeatCount;
        private int mCurrentRepeatCount;
        private int[] mEffectType;
        private int mEffectStrength;
        private int mStepLength;

        private long[] mBlockTime;

        AIDLThread(int[] mEffectType, int mEffectStrength, int mMaxRepeatCount, long[] mBlockTime) {
            this.mEffectType = mEffectType;
            this.mEffectStrength = mEffectStrength;
            this.mMaxRepeatCount = mMaxRepeatCount;
            this.mBlockTime = mBlockTime;
            // Runs on the UI thread when the thread is built, so the shared counters start from
            // zero for each new test.
            mAgingCount = 0;
            mAgingOnceDone = false;
            mCurrentRepeatCount = mAgingCount;
            mStepLength = this.mEffectType.length;
            mAIDLForceStop = false;
        }

        // Waits the full duration ms and returns the time actually waited.
        private long delayLocked(long duration) {
            // The loop does not check the stop flag, so a notify from cancel only restarts the
            // wait and the current block time always runs out before a stop is seen.
            if (duration > 0) {
                final long bedtime = duration + SystemClock.uptimeMillis();
                long remaining = duration;
                do {
                    try {
                        this.wait(remaining);
                    } catch (InterruptedException ignored) {
                    }
                } while ((remaining = bedtime - SystemClock.uptimeMillis()) > 0);
                return duration - remaining;
            }
            return 0;
        }

        @Override
        public void run() {
            synchronized (this) {
                while (!mAIDLForceStop && mCurrentRepeatCount < mMaxRepeatCount) {
                    Log.d(TAG, "mCurrentRepeatCount:" + mCurrentRepeatCount + ", mMaxRepeatCount:" + mMaxRepeatCount);
                    int i;
                    try {
                        // Checking the flag per effect lets cancel skip the rest of the current
                        // pass.
                        for (i = 0; (i < mEffectType.length) && !this.mAIDLForceStop; i++) {
                            Log.d(TAG, "i:" + i + ", mEffectType[i]" + mEffectType[i]);
                            // With no HAL instance the effect is skipped but the block time is
                            // still waited, so the pass keeps its timing.
                            if (mVibratorHalCache.getInstance() != null) {
                                // Effect strength is narrowed to a byte for the HAL;
                                // mIVibratorCallback is notified when this effect completes.
                                mVibratorHalCache.getInstance().perform(mEffectType[i], (byte) mEffectStrength, mIVibratorCallback);
                            }
                            delayLocked(mBlockTime[i]);
                        }
                        mCurrentRepeatCount++;
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException:" + e.getMessage());
                    }
                    // Same reporting rule as VibrateThread: first, every 50th and last cycle.
                    if ((mCurrentRepeatCount % 50) == 0 || mCurrentRepeatCount == mMaxRepeatCount || mCurrentRepeatCount == 1) {
                        notifyProgress(mMaxRepeatCount, mCurrentRepeatCount);
                    }
                }
            }
            onVibrationFinish();
        }

        @Override
        public String toString() {
            return new String("AIDLThread: EffectType=" + Arrays.toString(mEffectType) +
                    ", EffectStrength=" + mEffectStrength + ", MaxRepeatCount=" + mMaxRepeatCount
                    + ", BlockTime=" + Arrays.toString(mBlockTime) + ", force stop=" + mAIDLForceStop);
        }

        /**
         * Resets the shared count and this thread's cycle count, sets the stop flag and notifies
         * mAIDLThread, all while holding this thread's monitor.
         */
        public void cancel() {
            synchronized (this) {
                mAgingCount = 0;
                mCurrentRepeatCount = mAgingCount;
                mAIDLForceStop = true;
                Log.i(TAG, "AIDLThread cancel");
                mAIDLThread.notify();
            }
        }
    }
}
