/*
 * Runs a repeating vibration aging cycle inside the BaseTest lifecycle. runTest posts
 * START_VIBRATE to a main-looper handler. Each START cancels the current vibration, starts one
 * burst through the path chosen by the device feature flags, and reposts itself after cmdTime ms.
 * On the V3 HAL path it also schedules OFF_VIBRATE once the duration returned by the HAL has
 * passed. endTest breaks the loop by removing pending START messages, posting OFF_VIBRATE and
 * cancelling the framework vibrator.
 */
package com.oplus.engineermode.vibrator.agingtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;
import com.oplus.engineermode.vibrator.base.VibratorHalCache;

public class VibrateTest extends BaseTest {
    private static final String TAG = "VibrateTest";

    private Vibrator mVibrator;

    /**
     * Passed unchanged as the effect id and strength arguments of the V3 HAL perform call.
     */
    private static final int VIBRATE_TYPE = 0x33;
    private static final byte VIBRATE_STRENGTH = 0x02;

    /**
     * The default cycle period is VIRBATE_TIME + VIRBATE_INTERVAL, so 2000 + 1000 = 3000 ms
     * between START messages.
     */
    private static final int VIRBATE_INTERVAL = 1000;
    private static final int VIRBATE_TIME = 2000;

    /**
     * Both caches are built in onInit. getInstance is called again on every message, and a null
     * instance skips that HAL call.
     */
    private OplusVibratorHalCache mOplusVibratorHalCache;
    private VibratorHalCache mVibratorHalCache;

    /**
     * Bound to the main looper, so START and OFF messages are handled one at a time on the main
     * thread.
     */
    private final Handler mHandler = new VibratorHandler(Looper.getMainLooper());

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        mVibratorHalCache = new VibratorHalCache();
        mOplusVibratorHalCache = new OplusVibratorHalCache();
        setTitle(R.string.vibrate_test);
        setContentView(R.layout.simple_info);
        ((TextView)this.findViewById(R.id.info)).setText(R.string.vibrate_test_ing);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void runTest() {
        // Starts the loop. From here each START message schedules the next one itself.
        mHandler.sendEmptyMessage(VibratorHandler.START_VIBRATE);
    }

    @Override
    protected void endTest() {
        // Pending START messages must be dropped first. Otherwise a queued START would start a new
        // burst after OFF has run.
        mHandler.removeMessages(VibratorHandler.START_VIBRATE);
        mHandler.sendEmptyMessage(VibratorHandler.OFF_VIBRATE);
        if (mVibrator != null) {
            mVibrator.cancel();
        }
   }

    // Starts the vibration cycle repeatedly and switches the vibrator off on request
    private class VibratorHandler extends Handler {
        public static final int START_VIBRATE = 0x01;
        public static final int OFF_VIBRATE = 0x02;

        public VibratorHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive msg:" + msg.what);
            if (START_VIBRATE == msg.what) {
                if (mVibrator != null) {
                    mVibrator.cancel();
                    // Default period is 3000 ms. The V3 and linear-support branches below may
                    // change it.
                    long cmdTime = VIRBATE_TIME + VIRBATE_INTERVAL;
                    if (DevicesFeatureOptions.isLinearVibratorV3()) {
                        if (mVibratorHalCache.getInstance() != null) {
                            try {
                                long result = mVibratorHalCache.getInstance().perform(
                                        VIBRATE_TYPE, VIBRATE_STRENGTH, null);
                                // Stretches the period when the HAL reports a longer effect. A
                                // result of 4000 makes cmdTime 4000, while a result of 1500 leaves
                                // it at 3000.
                                if (cmdTime - result < 0) {
                                    cmdTime = result;
                                }
                                // Turns the HAL effect off once its reported duration has passed,
                                // independently of the next START.
                                mHandler.sendEmptyMessageDelayed(VibratorHandler.OFF_VIBRATE, result);
                            } catch (RemoteException e) {
                                Log.d(TAG, "RemoteException:" + e.getMessage());
                            } catch (IllegalArgumentException e) {
                                Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
                            }
                        }
                    } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                        if (mOplusVibratorHalCache.getInstance() != null) {
                            try {
                                // The motor is switched off before the aging mode is set, so each
                                // cycle begins from an idle motor.
                                mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                                mOplusVibratorHalCache.getInstance().setMotorOldTest(3);
                            } catch (RemoteException e) {
                                Log.d(TAG, "RemoteException:" + e.getMessage());
                            } catch (IllegalArgumentException e) {
                                Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
                            }
                        }
                    } else if (DevicesFeatureOptions.isLinearVibratorSupport()) {
                        EngineerHidlHelper.startAgeVibrate(VIRBATE_TIME, 3);
                        // The period becomes 2000 + 100 = 2100 ms, so the next burst follows 100
                        // ms after this one is due to end.
                        cmdTime = VIRBATE_TIME + 100;
                    } else {
                        // Timings {0, 2000} with repeat -1 vibrate at once for 2000 ms, once only,
                        // leaving 1000 ms idle before the next START.
                        VibrationEffect effect = VibrationEffect.createWaveform(
                                new long[]{0, VIRBATE_TIME}, -1);
                        mVibrator.vibrate(effect);
                    }
                    // Reached on every path, so the loop keeps running even when a HAL instance is
                    // null or a HAL call threw.
                    mHandler.sendEmptyMessageDelayed(VibratorHandler.START_VIBRATE, cmdTime);
                }
            } else if (OFF_VIBRATE == msg.what) {
                // Only the V3 and V4 paths need an explicit off. The other paths use timed
                // effects, and endTest's cancel covers them.
                if (DevicesFeatureOptions.isLinearVibratorV3()) {
                    if (mVibratorHalCache.getInstance() != null) {
                        try {
                            mVibratorHalCache.getInstance().off();
                        } catch (RemoteException e) {
                            Log.d(TAG, "RemoteException:" + e.getMessage());
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
                        }
                    }
                } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                    if (mOplusVibratorHalCache.getInstance() != null) {
                        try {
                            mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                        } catch (RemoteException e) {
                            Log.d(TAG, "RemoteException:" + e.getMessage());
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
