/*
 * For test type "120201", starts a vibration that keeps repeating until stopAndRelease cancels it.
 * The vibrator service is fetched once in the constructor and checked for null before each use, so
 * a device without one does nothing. getResult reports nothing.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.utils.Log;

public class VibratorTest extends DiagnosticCommandExecutor {

    private static final String TAG = "VibratorTest";
    private static final String TYPE_VIBRATORTEST = "120201";
    /**
     * Checked for null before each use, so a device without a vibrator skips both vibrating and
     * cancelling.
     */
    private final Vibrator mVibrate;

    public VibratorTest(Context context, String testType, DiagnosticExecutorActivity executorActivity) {
        super(context, testType, executorActivity);
        mVibrate = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void doCommand() {
        if (mTestType.equals(TYPE_VIBRATORTEST)) {
            Log.d(TAG, "doCommand, start vibrate");
            if (mVibrate != null) {
                // Timings alternate off and on starting with off: 500 ms off, 1000 ms on, 500 ms
                // off. A repeat index of 0 loops the whole pattern from the start until it is
                // cancelled.
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(new long[] {500, 1000, 500}, 0);
                mVibrate.vibrate(vibrationEffect);
            }
        }
    }

    @Override
    public void stopAndRelease() {
        Log.d(TAG, "stopAndRelease, stop vibrate");
        if (mVibrate != null) {
            // Required, because the repeating waveform never stops on its own.
            mVibrate.cancel();
        }
    }

    @Override
    public void getResult() {

    }
}
