/*
 * Vibrates the motor for VIBRATE_TIME ms when the start view is clicked, choosing the driver by
 * vibrator version. V3 uses the standard vibrator HAL's on, and V4 calls setMotorOldTest(6) on the
 * Oplus HAL. Both queue a delayed message that makes the main-thread handler call cancelVibrate.
 * Other vibrators go through EngineerHidlHelper.startVibrate with the duration, and no stop is
 * queued. cancelVibrate also runs in onDestroy.
 */
package com.oplus.engineermode.vibrator.manualtest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;
import com.oplus.engineermode.vibrator.base.VibratorHalCache;

public class OneshotTest extends AutoTestItemActivity {
    private static final String TAG = "OneshotTest";

    /**
     * Used both as the vibration length in milliseconds and as the message code the handler
     * checks.
     */
    private static final int VIBRATE_TIME = 2000;

    /**
     * Runs on the main looper, so cancelVibrate is called on the UI thread. Messages with any
     * other code are only logged.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "MSG :" + msg.what);
            if (msg.what == VIBRATE_TIME) {
                cancelVibrate();
            }
        }
    };

    /**
     * Both caches are created once in onCreate. getInstance is called again before every call, and
     * a null instance skips that call.
     */
    private VibratorHalCache mVibratorHalCache;
    private OplusVibratorHalCache mOplusVibratorHalCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_oneshot_layout);
        setTitle(R.string.vibrator_oneshot_test);

        mVibratorHalCache = new VibratorHalCache();
        mOplusVibratorHalCache = new OplusVibratorHalCache();
        TextView startBtn = findViewById(R.id.start);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
    }

    private void startTest() {
        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            try {
                if (mVibratorHalCache.getInstance() != null) {
                    Log.d(TAG, "start vibrate time:" + VIBRATE_TIME);
                    mVibratorHalCache.getInstance().on(VIBRATE_TIME, null);
                    // Each click queues its own stop message, so two quick clicks give two off
                    // calls, each VIBRATE_TIME after its start. The stop is queued only if the
                    // start call returns without throwing.
                    mHandler.sendEmptyMessageDelayed(VIBRATE_TIME, VIBRATE_TIME);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "RemoteException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
            }
        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
            try {
                if (mOplusVibratorHalCache.getInstance() != null) {
                    mOplusVibratorHalCache.getInstance().setMotorOldTest(6);
                    mHandler.sendEmptyMessageDelayed(VIBRATE_TIME, VIBRATE_TIME);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "RemoteException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
            }
        } else {
            // This path has no matching branch in cancelVibrate, so neither the handler nor
            // onDestroy stops it.
            EngineerHidlHelper.startVibrate(VIBRATE_TIME, 1, 0xff);
        }
    }

    /**
     * Stops V3 through the standard HAL's off and V4 through linearmotorVibratorOff. Remote and
     * argument errors are logged and ignored.
     */
    private void cancelVibrate() {
        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            try {
                if (mVibratorHalCache.getInstance() != null) {
                    mVibratorHalCache.getInstance().off();
                }
            } catch (RemoteException e) {
                Log.d(TAG, "RemoteException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
            }
        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
            try {
                if (mOplusVibratorHalCache.getInstance() != null) {
                    mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                }
            } catch (RemoteException e) {
                Log.d(TAG, "RemoteException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a V3 or V4 vibration that is still running when the activity is destroyed.
        cancelVibrate();
    }
}
