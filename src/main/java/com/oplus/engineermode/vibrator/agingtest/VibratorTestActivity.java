/*
 * Keeps the device vibrating while this screen exists, for an interference test. A looping
 * waveform is built in onCreate, started on every onResume and cancelled only in onDestroy.
 */
package com.oplus.engineermode.vibrator.agingtest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

public class VibratorTestActivity extends Activity {
    private static final String TAG = "VibratorTestActivity";

    private Vibrator mVibrator = null;

    private VibrationEffect mWaveEffect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Timings alternate 10 ms off and 5000 ms on, twice. Repeat index 0 loops from the start
        // until cancelled.
        mWaveEffect = VibrationEffect.createWaveform(new long[]{10, 5000, 10, 5000}, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_test_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVibrator != null) {
            Log.d(TAG, "interference test, onResume vibrator");
            // Runs on every resume, so returning to the screen restarts the same looping effect.
            mVibrator.vibrate(mWaveEffect);
        }
    }

    @Override
    protected void onPause() {
        // Vibration is not cancelled here, so it keeps running while the activity is paused or
        // stopped.
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // The looping effect has no end of its own, so this cancel is what stops it.
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}
